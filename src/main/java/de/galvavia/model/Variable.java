/*
 * Holds one named, typed script variable with its value, size and flags, starting with a null
 * value; a name starting with an underscore marks the variable temporary.
 */
package de.galvavia.model;

import de.galvavia.script.VariableDB;

public class Variable {

    public String name;
    public int type;
    public Object value;
    public long changed;
    public boolean store;
    public boolean temp;
    public int size;

    public Variable(String name, int type, int size) {
        super();

        this.name = name;
        this.type = type;
        this.value = null;
        this.changed = 0;
        this.store = false;
        this.temp = name.startsWith("_");
        this.size = size;
    }

    public String toString() {
        // type indexes VariableDB.types, so it must lie within that array's bounds or this throws.
        return name + "(type: " + VariableDB.types[type] + ", size: " + size + ")";
    }
}
