/*
 * Holds one target table and a column-to-value hashtable, and renders them as a parameterized
 * INSERT statement plus its bind values.
 */
package de.galvavia.utils.importer.xml;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class ImportableStatement extends ArrayList{
	
	// serial version UID
	private static final long serialVersionUID = -1796198437950802981L;
	String tablename;
	
	// the values are taken from the ImportableEntity attributes -- if keyfield matches and [table].[att] (=equal)
	Hashtable attValues = null;
	
	
	
	public ImportableStatement(String tablename, Hashtable attValues){
		this.tablename = tablename;
		this.attValues = attValues;
	}

	String line = "";

	String line0 = "INSERT INTO ";

	String line1 = " (";

	String line2 = ") VALUES (";

	String line3 = ");";

	
	public String toString(){
		return tablename + ": " + attValues;
	}

	/**
	 * One pass over the keys builds columns and placeholders together, so keys a and b on table t
	 * give INSERT INTO t (a, b) VALUES (?, ?);
	 */
	public String getPreparedStatementString(){
		String psString = line0;
		psString += tablename;
		psString += line1;
		
		String questionmarks = "";
		Enumeration e = attValues.keys();
		while(e.hasMoreElements()){
			String attribute = (String)e.nextElement();
			psString += attribute;
			questionmarks += "?";
			if(e.hasMoreElements()){
				psString += ", ";
				questionmarks += ", ";
			}
		}
		psString += line2;
		psString += questionmarks;
		psString += line3;

		return psString;
	}
	
	/**
	 * Callers bind these by position, in the order returned here.
	 */
	public Object[] getValuesArray(){
		return attValues.values().toArray(); 
	}
	
	/**
	 * Returns the live table, so entries that callers add appear in the statement built later.
	 */
	public Hashtable getAttValues(){
		return attValues;
	}
	
	public void setAttValues(Hashtable attValues){
		this.attValues = attValues;
	}
	
	public String getTablename() {
		return tablename;
	}

	public void setTablename(String tablename) {
		this.tablename = tablename;
	}

}
