package de.galvavia.utils.importer.xml;

import de.galvavia.utils.array.StringArray;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Holds the values of one XML entity by element path and turns them, through the mapping, into one
 * INSERT per target row.
 */
public class ImportableEntity {
	
	// a list of xml-paths and corresponding values
	// xml-paths are stored in a hashtable (as KEYs), 
	//  the values can be multiple for every path, hence collected in a StringArray 
	Hashtable elementNames = null;
	
	// optional
	ArrayList elementValue = null;
	
	// optional
	int imenSize;
	
	// ImportableEntities' may have a key field
	//  the key-fields' name is found in config 'importableEntity.keyName' and may not
	//  be imported as normal attribute
	String keyfieldName;
	/**
	 * When both key fields are set, constructStatements puts this pair into every statement of the
	 * entity.
	 */
	String keyfieldValue;
	
	
	public ImportableEntity(){
		elementNames = new Hashtable();
		elementValue = new ArrayList();
		imenSize = 0;
		keyfieldName = null;
		keyfieldValue = null;
	}
	
	public String getKeyfieldName() {
		return keyfieldName;
	}

	public void setKeyfieldName(String keyfieldName) {
		this.keyfieldName = keyfieldName;
	}

	public String getKeyfieldValue() {
		return keyfieldValue;
	}

	public void setKeyfieldValue(String keyfieldValue) {
		this.keyfieldValue = keyfieldValue;
	}
	public void setKeyfield(String e, String v){
		keyfieldName = e;
		keyfieldValue = v;
	}
	

	/**
	 * A repeated path keeps all its values under one key instead of overwriting them; imenSize
	 * grows by one per call, repeats included.
	 */
	public void addElementAndValue(String e, String v){
		if (this.elementNames.containsKey(e)){
			// in case this element has already been found, store this value 
			//  in the StringArray-object
			StringArray valuesArray = (StringArray) this.elementNames.get(e);
			valuesArray.add(v);
		}else
		{
			// elsewise a new StringArray has to bee created, containing this value
			this.elementNames.put(e, new StringArray(v));
		}
		
		this.imenSize++;
	}

	public ImportableEntity getImportableEntity(){
		return this;
	}
	
	public Hashtable getElementNames(){
		return elementNames;
	}
	
	public ArrayList getElementValueArray(){
		return elementValue;
	}
	
	public void doMappedImport(Connection conn, Hashtable xmlDbMap){
		// the map's keys are either the full element path or "//" followed by
		//  the last term of the element path;
		// the map's values are comma-separated lists of tableName.attributeName;
		//  a table name starting with "*" stores the element path itself instead of its values
		
		// --> now store all [TABLE].[ATT] [VALUE]-tuples in an AList and flush them into db.
		ArrayList statementsList = new ArrayList();
		
		ArrayList tavList = new ArrayList();
		
		Enumeration e = elementNames.keys();
		while(e.hasMoreElements()){
			
			String key = (String) e.nextElement();			
			StringArray values = (StringArray) elementNames.get(key);
			
			// take the last item (with I mean all between / and both ends...) as possible access-candidate for xmlToDbMapping

			String[] keys = key.split("/");
			// Attribute keys contain no "/", so their last element is the name itself.
			String keyLastElement = keys[ keys.length-1 ];
			
			// The exact path wins, and "//" plus the last segment is the fallback:
			// "record/address/city" falls back to "//city". An exact entry that is empty defers to
			// the "//" entry, which then has to exist.
			if(xmlDbMap.containsKey(key) || xmlDbMap.containsKey("//"+keyLastElement)){
				String targets = (String)xmlDbMap.get(key);
				if ( targets==null || targets.equalsIgnoreCase("") ){
					targets = (String)xmlDbMap.get("//"+ keyLastElement);
				}
				// Targets are separated by exactly ", ": "person.name, log.text" gives two
				// targets, while "person.name,log.text" stays one.
				String[] targetTableAndAttributeArray = targets.split(", ");
							
				for (int j=0; j<targetTableAndAttributeArray.length; j++){
					String tableAndAttribute = targetTableAndAttributeArray[j];
					// Each target needs a dot: "a.b.c" gives table "a" and attribute "b", and a
					// target without a dot throws ArrayIndexOutOfBoundsException.
					String[] tableAndAttributeArray = tableAndAttribute.split("\\.");
					String tablename= tableAndAttributeArray[0];
					String attribute = tableAndAttributeArray[1];
					StringArray targetValues = values;
					// "*log.path" writes the element path itself to table "log", for example
					// "record/name", once however many values the path has.
					if( tablename.startsWith("*")){
						tablename = tablename.substring(1);
						targetValues = new StringArray(key);
					}
					tavList.add(new TableAttributeValue(tablename, attribute, targetValues));
				}
			}	
		}
		
		
		
		// since TableAttribute objects implement the Comparable-interface,
		//  the values may be sorted easily
		Collections.sort(tavList);
		// The sort order decides which statement a value reaches, since constructStatements fills
		// the first matching statements.
		Iterator it = tavList.iterator();
		
		while(it.hasNext()){
			TableAttributeValue tav = (TableAttributeValue) it.next();
			
			// Every value is placed separately, so a repeated path can open further rows.
			String[] valuesArray = tav.values.getArray();
			
			for (int k=0; k<valuesArray.length; k++){
				String value = valuesArray[k];

				this.constructStatements(statementsList, tav.getTable(), tav.getAttribute(), value);
			}
		}
		
		
		
		/*
		 * Now execute all statements
		 */
		
		// until now, only the ImportableStatement-objects (incl their hashtables) are constructed, 
		// so we now need the stuff for preparedStatements to have
		Iterator i = statementsList.iterator();
		Object[] psValues;
		String psString;
		// Each statement is prepared and run on its own; a failing one is printed and the rest
		// still run.
		while(i.hasNext()){
			ImportableStatement ones = (ImportableStatement) i.next(); 
			psString = ones.getPreparedStatementString();
			psValues = ones.getValuesArray();
			try{
			PreparedStatement ps = conn.prepareStatement(psString);
			
			for(int k=0; k<psValues.length; k++){
				// Values are bound as strings in the order of getValuesArray, which must match the
				// column order of the SQL string.
				ps.setString(k+1, (String)psValues[k]);
			}
			ps.execute();
			ps.close();
			}catch(SQLException sqle){
				sqle.printStackTrace();
			}
		}
			
	}
	
	public void constructStatementsXX (ArrayList statementsList, String tablename, String attribute, StringArray values){
		//case: multiple values
		System.out.println(": " + tablename + "." + attribute);
		String[] valuesArray = values.getArray();
		for (int k=0; k<valuesArray.length; k++){
			String value = valuesArray[k];
			
			
			System.out.println(k + ": " + tablename + "." + attribute + "=" + value);
			
			// create new statement ...
			Hashtable tempHash = new Hashtable();
			// ... with the key and [att]=[value]
			tempHash.put( this.getKeyfieldName() , this.getKeyfieldValue());
			tempHash.put(attribute, value);
			
			// now check, if statementsList contains a statement with the same table-name and attribute ...
			if ( statementsList.isEmpty() || k>0 ){ // in case the arraylist is still empty, or this is not the first value
				ImportableStatement newOne = new ImportableStatement(tablename, tempHash);
				statementsList.add( newOne );
			}else { // otherwise conduct check		
				// now go through this list and search for any matching tables
				Iterator i = statementsList.iterator();
				while (i.hasNext()){
					ImportableStatement ones = (ImportableStatement) i.next();
					
					if ( ones.getTablename().equalsIgnoreCase(tablename) ){
					// okay, table-names equal
						Hashtable attributesValues = ones.getAttValues();
						if ( attributesValues.containsKey(attribute) ) {
							// this is a different row
							ImportableStatement newOne = new ImportableStatement(tablename, tempHash);
							statementsList.add( newOne );
							break;
						} else {
							// we can add the attribute and it's value to this entry - given the keyfield is the same
							// should be the same ...
							attributesValues.put(attribute, value);
						}
					}else{
						// relevant table couldn't be found - hence the iterator has reached its end
						if ( !i.hasNext() ){
							ImportableStatement newOne = new ImportableStatement(tablename, tempHash);
							statementsList.add( newOne );
							break;
						}
					}
				} // end loop through statementsList
			} // end condition for creation
		}
	}

	/**
	 * Rule per table: a statement lacking the attribute receives it and the scan goes on, so every
	 * such statement gets it. A statement holding a different value, compared case-insensitively,
	 * makes a new row, and an equal value is dropped as a duplicate. Example: name "A", then name
	 * "B", then city "X" gives rows {name=A, city=X} and {name=B, city=X}.
	 */
	public void constructStatements (ArrayList statementsList, String tablename, String attribute, String value){
		// create new statement ...
		Hashtable tempHash = new Hashtable();
		// ... with the key (if the entity has one) and [att]=[value]
		if ( this.getKeyfieldName() != null && this.getKeyfieldValue() != null )
			tempHash.put( this.getKeyfieldName() , this.getKeyfieldValue());
		// Hashtable rejects null keys and values, which is why the key pair above is added only
		// when both parts are set.
		tempHash.put(attribute, value);
		
		// now check, if statementsList contains a statement with the same table-name and attribute ...
		if ( !statementsList.isEmpty() ){ // in case the arraylist already contains statements ...
			// now go through this list and search for any matching tables
			Iterator i = statementsList.iterator();
			// A statement for a new table is appended only at the last list entry, and only if no
			// statement of that table was seen.
			boolean tableFound = false;
			while (i.hasNext()){
				ImportableStatement ones = (ImportableStatement) i.next();
				
				if ( ones.getTablename().equalsIgnoreCase(tablename) ){
				// okay, table-names equal
					tableFound = true;
					Hashtable attributesValues = ones.getAttValues();
					if ( attributesValues.containsKey(attribute) ) {
						if ( !((String)attributesValues.get(attribute)).equalsIgnoreCase(value) ){
							// plausibility-check: if this is another entry, 
							//   then this can be added with the values
							//  -- possibly fail with key-constraints...
							//   otherwise ignore this (probably duplicate) entry
							ImportableStatement newOne = new ImportableStatement(tablename, tempHash);
							// Break right after adding: advancing the iterator after the list
							// changed would throw ConcurrentModificationException.
							statementsList.add( newOne );
							break;
						}
						
					} else {
						// we can add the attribute and it's value to this entry - given the keyfield is the same
						// should be the same ...
						attributesValues.put(attribute, value);
					}
				}else{
					// relevant table couldn't be found - hence the iterator has reached its end
					if ( !i.hasNext() && !tableFound ){
						ImportableStatement newOne = new ImportableStatement(tablename, tempHash);
						statementsList.add( newOne );
						break;
					}
				}
			} // end loop through statementsList
		} else {
			// The first statement of an empty list needs no search.
			ImportableStatement newOne = new ImportableStatement(tablename, tempHash);
			statementsList.add( newOne );
		} // end condition for creation
	}

	public void constructStatementsDeprecated (ArrayList statementsList, String tablename, String attribute, String value){
		System.out.println(tablename + "." + attribute + "=" + value);
		
		// create new statement ...
		Hashtable tempHash = new Hashtable();
		// ... with the key and [att]=[value]
		tempHash.put( this.getKeyfieldName() , this.getKeyfieldValue());
		tempHash.put(attribute, value);
		
		// now check, if statementsList contains a statement with the same table-name and attribute ...
		if ( statementsList.isEmpty() ){ // in case the arraylist is still empty ...
			ImportableStatement newOne = new ImportableStatement(tablename, tempHash);
			statementsList.add( newOne );
		} else {
			// now go through this list and search for any matching tables
			Iterator i = statementsList.iterator();
			while (i.hasNext()){
				ImportableStatement ones = (ImportableStatement) i.next();
				
				if ( ones.getTablename().equalsIgnoreCase(tablename) ){
				// okay, table-names equal
					Hashtable attributesValues = ones.getAttValues();
					if ( attributesValues.containsKey(attribute) ) {
						// this is a different row
						ImportableStatement newOne = new ImportableStatement(tablename, tempHash);
						statementsList.add( newOne );
						break;
					} else {
						// we can add the attribute and it's value to this entry - given the keyfield is the same
						// should be the same ...
						attributesValues.put(attribute, value);
					}
				}else{
					// relevant table couldn't be found - hence the iterator has reached its end
					if ( !i.hasNext() ){
						ImportableStatement newOne = new ImportableStatement(tablename, tempHash);
						statementsList.add( newOne );
						break;
					}
				}
			} // end loop through statementsList
		} // end condition for creation
	}
	
	static String join(String[] array, String delim) {
		return join(array, delim, new StringBuffer()).toString();
	}

	static StringBuffer join(String[] array, String delim, StringBuffer sb) {
		for (int i = 0; i < array.length; i++) {
			if (i != 0) {
				sb.append(delim);
			}
			sb.append(array[i]);
		}
		return sb;
	}

	public static void main (String argv[]){
		System.out.println ("test.");
		ImportableEntity imen = new ImportableEntity();
		ArrayList ments = new ArrayList();
		
		imen.setKeyfield("key", "val");
		
		
		
		StringArray values2 = new StringArray("val1");
		values2.add("val2");
		values2.add("val3");
		System.out.println(values2.getArray().length);
		
		Iterator i = ments.iterator();
		while(i.hasNext()){
			ImportableStatement ones = (ImportableStatement )i.next();
			System.out.println(ones.getPreparedStatementString());
		}
	}
	
}
