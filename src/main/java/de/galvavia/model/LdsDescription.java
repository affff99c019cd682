/*
 * Holds one logical source description: source name, object type name, display attribute pattern,
 * id attribute and attribute list, kept in public fields that also have plain getters and setters.
 * Every constructor calls init first, so a field it does not set starts as an empty string or an
 * empty StringArray rather than null. print writes a summary to standard output but leaves the
 * attribute list out.
 */
package de.galvavia.model;

import de.galvavia.utils.array.StringArray;

/**
 * This class provides a container to hold Logical Source Descriptions
 *
 */
public class LdsDescription
{
    /**
     * Meta-Data
     */
    public String sourceName;
    public String objectTypeName;
    public String displayAttributePattern;
    public StringArray attributeList;
    public String idAttribute;
    
    /** create an empty description */
    public LdsDescription()
    {
        init();
    }
    
    /** create a new description with the given source, object type and display pattern */
    public LdsDescription(String sourceName, String objectTypeName, String displayPattern)
    {
        // Defaults come first, so idAttribute stays "" and attributeList stays an empty
        // StringArray, because this constructor does not take them.
        init();
        this.sourceName = sourceName;
        this.objectTypeName = objectTypeName;
        this.displayAttributePattern = displayPattern;
    }
    
    /** create a new description with the given values */
    public LdsDescription(String sourceName, String objectTypeName, String displayPattern, String idAttr,
            StringArray attrList)
    {
        init();
        this.sourceName = sourceName;
        this.objectTypeName = objectTypeName;
        this.displayAttributePattern = displayPattern;
        // Both values are stored as given, so a null attrList replaces the empty list that init
        // just created.
        this.idAttribute = idAttr;
        this.attributeList = attrList;
    }
    
    /**
     * Calling init later clears all five fields. It assigns a new StringArray instead of emptying
     * the old one, so a caller still holding the old list keeps its contents.
     */
    public void init()
    {
        sourceName = "";
        objectTypeName = "";
        displayAttributePattern = "";
        idAttribute = "";
        attributeList = new StringArray();
    }
    
    public StringArray getAttributeList() {
        return attributeList;
    }
        
    /**
     * The reference is stored, not copied, so later changes to the passed array show through this
     * description.
     */
    public void setAttributeList(StringArray attributeList) {
        this.attributeList = attributeList;
    }
    
    public String getDisplayAttributePattern() {
        return displayAttributePattern;
    }
        
    public void setDisplayAttributePattern(String displayAttributePattern) {
        this.displayAttributePattern = displayAttributePattern;
    }
        
    public String getObjectTypeName() {
        return objectTypeName;
    }
        
    public void setObjectTypeName(String objectTypeName) {
        this.objectTypeName = objectTypeName;
    }
        
    public String getSourceName() {
        return sourceName;
    }
        
    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }
        
    public String getIdAttribute() {
        return idAttribute;
    }
        
    public void setIdAttribute(String idAttr) {
        this.idAttribute = idAttr;
    }
    
    /**
     * prints this description  to standard output
     */
    public void print()
    {
        // The heading joins type and source with "@", e.g. objectTypeName "Paper" and sourceName
        // "Library" print as 'Paper@Library'.
        System.out.println("Logical Source Description for '" + objectTypeName + "@" + sourceName + "'");
        System.out.println("---------------------------------------------");
        System.out.println("Object Type name: " + objectTypeName);
        System.out.println("Source name: " + sourceName);
        System.out.println("Display Attribute Pattern: " + displayAttributePattern);
        System.out.println("Id Attribute name: " + idAttribute);
    }
}
