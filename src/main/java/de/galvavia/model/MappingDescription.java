/*
 * Holds the settings of one mapping: names, type and class, behaviour flags, input and output
 * source, object type and id attribute, execution data, and a parameter string split into
 * name/value properties. Constructors call reset, which sets the compared strings to "", the flags
 * to false and safePointSize to -1. Only the named constructor also calls setParamString, so after
 * the no-argument constructor paramString and paramProperties stay null. setParamString is the
 * only method that fills paramProperties.
 */
package de.galvavia.model;

import java.util.Hashtable;

/**
 * This class is used to hold Mapping Descriptions.
 */
public class MappingDescription
{
    /**
     * Meta-Data
     */
    public String mappingType;
    public String mappingName;
    public String mappingClass;
    public boolean isSameMapping;
    public boolean isBulkMapping;
    public boolean requiresOnlyId;
    public boolean isIdOutputOnly;
    public boolean isMatchAll;
    public String inputSource;
    public String inputObjectType;
    public String inputIdAttribute;
    public String outputSource;
    public String outputObjectType;
    public String outputIdAttribute;
    public String executionType;
    public String mappingCall; 
    public int safePointSize;
    public String tempDir;
    public String paramString;
    /**
     * Each "name=value" pair found by setParamString; a name that appears again later overwrites
     * the earlier value.
     */
    public Hashtable<String, String> paramProperties;
    
    /**
     * Create a new empty mapping description.
     */
    public MappingDescription()
    {
        // reset does not touch tempDir, paramString or paramProperties, so here they remain null.
        reset();
    }
    
    /**
     * Create a new mapping description with a specific Name
     */
    public MappingDescription(String mappingName)
    {
        reset();
        this.mappingName = mappingName;
        // Passing "" leaves paramString null and paramProperties an empty table, so properties can
        // be looked up without a null check.
        this.setParamString("");
    }
    
    /**
     * Compares two mapping descriptions and returns true if both are
     * equal. False otherwise.
     * 
     * @param md the mapping description to compare this one against
     * @return true if both md and this mapping description are equal
     */
    public boolean equals(MappingDescription md)
    {
        // The parameter type is MappingDescription, not Object, so this overloads Object.equals,
        // and calls through an Object reference or hash-based collections still use identity.
        // safePointSize, tempDir, paramString and paramProperties are not compared. A null md, or
        // a null string field on this object, throws NullPointerException; a null field only on md
        // just yields false.
        if( mappingName.equals(md.mappingName) &&
            mappingType.equals( md.mappingType) &&
            mappingClass.equals( md.mappingClass) &&
            isSameMapping == md.isSameMapping &&
            isBulkMapping == md.isBulkMapping && 
            requiresOnlyId == md.requiresOnlyId && 
            isIdOutputOnly == md.isIdOutputOnly &&
            isMatchAll == md.isMatchAll &&
            inputSource.equals( md.inputSource) && 
            inputObjectType.equals( md.inputObjectType) && 
            inputIdAttribute.equals( md.inputIdAttribute) && 
            outputSource.equals( md.outputSource) && 
            outputObjectType.equals( md.outputObjectType) && 
            outputIdAttribute.equals( md.outputIdAttribute) && 
            executionType.equals( md.executionType) && 
            mappingCall.equals( md.mappingCall)  )
        {
            return true;
        }
        return false;        
    }
    
    /**
     * Print this description to standard output.
     */
    public void print()
    {
        // tempDir, paramString and paramProperties are not printed; the "Mapping binding" line
        // shows executionType.
        System.out.println("Mapping Description for Mapping '" + mappingName + "'");
        System.out.println("---------------------------------------------");
        System.out.println("Mapping type: " + mappingType);
        System.out.println("Mapping class: " + mappingClass);
        System.out.println("is Same-Mapping: " + isSameMapping);
        System.out.println("is bulk mapping: " + isBulkMapping);
        System.out.println("requires input Id: " + requiresOnlyId);
        System.out.println("is only id output: " + isIdOutputOnly);
        System.out.println("is match all: " + isMatchAll);
        System.out.println("Input source: " + inputSource);
        System.out.println("Input object type: " + inputObjectType);
        System.out.println("Input Id Attribute: " + inputIdAttribute);
        System.out.println("Output source: " + outputSource);
        System.out.println("Output object type: " + outputObjectType);
        System.out.println("Output Id Attribute: " + outputIdAttribute);
        System.out.println("Mapping binding: " + executionType);
        System.out.println("Safe point size: " + safePointSize);
        System.out.println("Mapping call and execution parameters: " + mappingCall + "\n\n");
    }
        
    /**
     * clears all information from this description, so a new
     * description can be parsed with this object.
     */
    public void reset()
    {
        // Leaves tempDir, paramString and paramProperties as they were, so a reused object keeps
        // its old parameters until setParamString is called again.
        mappingType = "";
        mappingName = "";
        mappingClass = "";
        isSameMapping = false;
        isBulkMapping = false;
        requiresOnlyId = false;
        isIdOutputOnly = false;
        isMatchAll = false;
        inputSource = "";
        inputObjectType = "";
        inputIdAttribute = "";
        outputSource = "";
        outputObjectType = "";
        outputIdAttribute = "";
        executionType = "";
        mappingCall = "";
        safePointSize = -1;
    }

    /**
     * this method parses the param String into a number of Properties
     * @param paramString the String to parse
     */
    public void setParamString(String paramString)
    {
        // Both are cleared before the null check, so a null argument leaves paramString null and
        // an empty new table instead of values from an earlier call.
        this.paramString = null;
        paramProperties = new Hashtable<String, String>();
        
        if( paramString == null)
            return;
        
        // The limit 2 cuts at the first "|" only. The part before it becomes paramString (null if
        // empty), and both parts are then scanned for properties. E.g. "k=v|z=3" gives paramString
        // "k=v" and properties k=v and z=3. In "a|b=1|2" the later "|" stays inside the value, so
        // b maps to "1|2".
        String[] paramStrings = paramString.split( "\\|", 2);
        this.paramString = (paramStrings[0].length() == 0) ? null : paramStrings[0];
                
        for( int i = 0; i < paramStrings.length; i++ )
        {
            String[] singleProperties = paramStrings[i].split(";");
            
            for( int count = 0; count < singleProperties.length; count++ )
            {
                // The limit 2 keeps further "=" in the value, so "q=a=b" gives name q and value
                // "a=b". An entry without "=" is dropped, and names and values are not trimmed.
                String[] nameValue = singleProperties[count].split( "=", 2);
                if( nameValue.length >= 2)
                {
                    paramProperties.put( nameValue[0], nameValue[1]);
                }
            }
        }
    }
}
