package de.galvavia.utils.importer.xmldb;

import de.galvavia.properties.PropertyIniReader;
import de.galvavia.utils.DatabaseConnectionData;
import de.galvavia.utils.FileHandler;
import de.galvavia.utils.XMLDatabaseHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmldb.api.base.XMLDBException;

/**
 * This class is used for exporting XQuery results to a file, executing the XQuery
 * against an XMLDB in blocks of query instances.
 */
public class XMLDBQueryExporter {
   
  // the XML database connection handler
  private XMLDatabaseHandler dbHandler;

  // xml query to be parsed
  private String xmlQuery;

  // Array containing the query instances
  private ArrayList<String> queryInstancesList;

  /**
   * Public constructor. The database connection is created from the ini-file settings
   * 
   * @param iniFileNameLoc String the name of the database ini-file to be used
   * @throws java.io.IOException
   * @throws java.lang.ClassNotFoundException
   * @throws org.xmldb.api.base.XMLDBException
   * @throws java.lang.InstantiationException
   * @throws java.lang.IllegalAccessException
   */
  public XMLDBQueryExporter (String iniFileNameLoc)
      throws IOException, IllegalAccessException, ClassNotFoundException, XMLDBException, InstantiationException
  {
    // read database properties from ini-file
    PropertyIniReader reader = new PropertyIniReader(iniFileNameLoc);
    // Only the "database" section is used. A key missing from it yields null from getProperty.
    Properties props = reader.getSection("database");

    // create database connection handler
    DatabaseConnectionData dbConData = new DatabaseConnectionData();
    dbConData.setDatabaseDriver(props.getProperty("Driver"));
    dbConData.setDatabaseUrl(props.getProperty("URL"));
    dbConData.setDatabaseUser(props.getProperty("User"));
    dbConData.setDatabasePw(props.getProperty("Password"));

    // create XMLDB-database connection
    this.dbHandler = new XMLDatabaseHandler(dbConData);

    // Defaults are an empty query and no instances. An export with nothing set creates the file
    // and writes nothing to it.
    this.xmlQuery = "";
    this.queryInstancesList = new ArrayList<String>();

  } // end constructor

  /**
   * Cleanup the object. Disconnect from XML dabase
   */
  public void finalization()
      throws XMLDBException
  {
     // the XML database connection handler
    dbHandler.closeDatabaseConnection();
  } // end finalization()

  /**
   * Set the list containing the query instances
   *
   * @param list
   */
  public void setIdentifierList(ArrayList<String> list)
  {
    // The list is kept by reference. Later changes made by the caller show up in the next export.
    this.queryInstancesList = list;
  } // end setIdentifierList()

  /**
   * Set the XQuery
   * @param xQuery
   */
  public void setXQuery(String xQuery) {
    this.xmlQuery = xQuery;
  } // end setXQuery()
  

  /**
 * Read in the list of query instances, one per non-empty line
 *
 * @param fileNameLoc String the name of the file containing the query instances
 * @throws IOException 
 */
  public void readInQueryInstances(String fileNameLoc)
          throws IOException {

      // open file for reading
    this.queryInstancesList = new ArrayList<String>();
      FileHandler f = new FileHandler(fileNameLoc);
      f.createInputFile();
      String line;
      // read in line-by-line from file
      while ((line = f.fileReaderHandler.readLine()) != null) {
        // Lines are trimmed before the emptiness test and before they are stored. Whitespace-only
        // lines are dropped, and duplicates are kept.
        if (!(line.trim()).equals("")) {
          this.queryInstancesList.add(line.trim());
        }
      }

      // close file reader
      f.closeInputFile();

  } // end

  /**
   * Execute the XQuery for all query instances in blocks of 128 and write the results into the export file
   *
   * @param exportFileNameLoc           String the local filename in which the query results should be stored
   * @throws java.io.IOException
   * @throws org.xmldb.api.base.XMLDBException
   */
  public void exportXQueryMatchResult (String exportFileNameLoc)
      throws IOException, XMLDBException 
  {
    // idx is declared outside the loop because the remainder block uses its final value as the
    // start of the last slice.
    int idx = 0;
    
    // create file for matched results
    FileHandler f = new FileHandler (exportFileNameLoc);
    f.createOutputFile();

    try {
      // execute XQuery on XMLDB
      System.out.print("exporting ");

    
      // Only full blocks run here. For 300 instances idx takes the values 0 and 1, which covers
      // items 0..255.
      for (idx = 0; idx < (queryInstancesList.size()/128) ; idx++) {
          f.fileWriterHandler.print(
              // export query results
              dbHandler.getXMLResultStream(
                  dbHandler.executeXQuery(
                      rewriteXQueryMatch(
                          this.xmlQuery,
                          queryInstancesList.subList(idx*128, (idx+1)*128).toArray(new String[128]
                          )
                      )
                  )
              )           
          );

          // One dot is printed per executed block as progress.
          System.out.print(".");
      }
    
      // For 300 instances, 300 % 128 = 44, so items 256..299 go out as one more query. An exact
      // multiple of 128, or zero, skips this block.
      if((queryInstancesList.size()%128) != 0) {
          f.fileWriterHandler.print(dbHandler.getXMLResultStream(
                  // write XQuery results to file
                  dbHandler.executeXQuery(
                      // rewrite xQquery
                      rewriteXQueryMatch(
                         xmlQuery,
                         queryInstancesList.subList(idx*128, queryInstancesList.size()).
                              toArray(new String[queryInstancesList.size() - (idx*128)]
                         )
                      )
                  )
          ));
        
          System.out.print(".");
      }
    } finally {
      // The file is closed even when a query fails midway. Blocks written before the failure stay
      // in it.
      f.closeOutputFile();
    }

  } // end exportXQueryMatchResult()

  /**
   * Add all elements names into the XQuery for later usage
   *
   * @param xmlQuery String the original XQuery
   * @param instances String[] splitted set of element arrays for rewriting the Xquery
   * @return String containing the new xQuery concatenating all elements
   */
  public String rewriteXQueryMatch (String xmlQuery, String[] instances) {

    // The capacity is only a starting size; the buffer grows as needed.
    StringBuffer elementString = new StringBuffer(instances.length * 2);

    // concatenate all elements into the XQuery
    for (int i = 0; i < instances.length; i++) {
      elementString.append(instances[i]);

      // The separator goes only between items, so ["a","b","c"] gives "a|b|c".
      if (i < (instances.length - 1)) {
        elementString.append("|");
      }
    }
    // Every [[Elements]] placeholder, in any letter case, is replaced. quoteReplacement keeps $
    // and \ in the instances literal. A query without the placeholder comes back unchanged.
    xmlQuery = Pattern.compile("\\[\\[Elements\\]\\]", Pattern.CASE_INSENSITIVE).matcher(xmlQuery).
                  replaceAll(Matcher.quoteReplacement(elementString.toString()));

    return xmlQuery;

  } // end rewriteXQueryMatch()

} // end class
