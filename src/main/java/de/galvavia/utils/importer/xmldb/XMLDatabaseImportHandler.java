package de.galvavia.utils.importer.xmldb;

import de.galvavia.utils.DatabaseConnectionData;
import de.galvavia.utils.XMLDatabaseHandler;

import java.io.File;

import org.xmldb.api.base.Collection;
import org.xmldb.api.base.Resource;
import org.xmldb.api.base.XMLDBException;
import org.xmldb.api.modules.CollectionManagementService;
import org.xmldb.api.modules.XMLResource;

/**
 * XML database class for importing stream or file documents into
 * the XML database.
 */
public class XMLDatabaseImportHandler {

    /** the XML database handler */
    protected XMLDatabaseHandler dbHandler;

    /** the base collection object */
    protected Collection baseCol;

    /**
     * Public constructor for class used for connecting to the target database.
     * The base collection for storing the uploaded stream or file documents
     * has to be set afterwards.
     *
     * @param dbConData
     * @throws java.lang.NullPointerException
     * @throws java.lang.IllegalAccessException
     * @throws org.xmldb.api.base.XMLDBException
     * @throws java.lang.ClassNotFoundException
     * @throws java.lang.InstantiationException
     */
    public XMLDatabaseImportHandler (DatabaseConnectionData dbConData)
        throws NullPointerException, IllegalAccessException, XMLDBException,
        ClassNotFoundException, InstantiationException
    {
        // check if connection data is given
        if (dbConData == null)
            throw new NullPointerException("Could not resolve the XML database connection data object.");

        // baseCol stays null until setBaseCollection is called. The resource create and delete
        // methods throw while it is null.
        baseCol = null;

        // set reference the the XML database connector handler
        dbHandler = new XMLDatabaseHandler(dbConData);

        // xml database connection established
        System.out.println("database connection established");

    } // end constructor

    /**
     * Delete the given collection.
     *
     * @param collectionName          the collection name to be deleted
     * @throws java.lang.NullPointerException if collectionName contains no data
     * @throws org.xmldb.api.base.XMLDBException in case of XMLDB problems
     */
    public void deleteCollection(String collectionName)
        throws NullPointerException, XMLDBException
    {
        // resolve the given collection name
        if (collectionName == null || collectionName.equals(""))
           throw new NullPointerException("XMLDatabaseImportHandler.deleteCollection(): Could not resolve the collection name.");

        // Get the root Collection
        Collection rootCol = dbHandler.getRootCollection();

        // Get the CollectionManagementService from the root collection
        CollectionManagementService mgtService = (CollectionManagementService)
            rootCol.getService("CollectionManagementService", "1.0");

        // check if collection exists
        if (!containsChildCollection(rootCol, collectionName))
            return;

        // Delete the XML collection
        System.out.print("removing collection ... ");
        // Existence is checked first, so deleting a missing collection returns quietly instead of
        // failing.
        mgtService.removeCollection(collectionName);
        System.out.println("OK");

    } // end deleteCollection()

    /**
     * Creates a new collection with the given collection name.
     * 
     * @param collectionName          the collection name to be created as a child collection to root collection
     * @return Collection             the new child collection with the given name
     * @throws java.lang.NullPointerException     if collectionName contains no data
     * @throws org.xmldb.api.base.XMLDBException  in case of XMLDB problems, duplicate collection etc.
     */
    public Collection createCollection(String collectionName)
        throws NullPointerException, XMLDBException
    {
        // resolve the given collection name
        if (collectionName == null || collectionName.equals(""))
           throw new NullPointerException("XMLDatabaseImportHandler.createCollection(): Could not resolve the collection name.");

        // Get the root Collection
        Collection rootCol = dbHandler.getRootCollection();

        // Get the CollectionManagementService from the root collection
        CollectionManagementService mgtService = (CollectionManagementService)
            rootCol.getService("CollectionManagementService", "1.0");

        // Create a new collection within the database
        System.out.print("create new collection ... ");
        rootCol.setProperty("createCollection", "true");
        Collection newCol = mgtService.createCollection(collectionName);

        // successful action output
        System.out.println("OK");

        // The new collection is only returned. Callers must pass it to setBaseCollection
        // themselves before storing resources.
        return newCol;

    } // end createCollection()

    /**
     * Set the current base collection for children resources storage, delete and get
     *
     * @param col      the base collection to be set in the database connection handler
     * @throws java.lang.NullPointerException
     */
    public void setBaseCollection(Collection col)
        throws NullPointerException
    {
        // Null is rejected, so once baseCol has been set it stays non-null.
        if(col == null)
            throw new NullPointerException("XMLDatabaseImportHandler.setBaseCollection(): Could not resolve the base collection.");

       baseCol = col;
    } // end setBaseCollection()

    /**
     * Create the given string content into the base collection resource.
     *
     * @param id          the proposed id for the new created resource
     * @param resourceContent          the string content to go into the resource
     * @throws java.lang.NullPointerException if the base collection or resource
     *                                        content does not contain any data
     * @throws org.xmldb.api.base.XMLDBException in case of XMLDB problems
     */
    public void createXMLResource(String id, String resourceContent)
        throws NullPointerException, XMLDBException
    {
        // baseCollection should be not empty
        if (baseCol == null)
            throw new NullPointerException("XMLDatabaseImportHandler.createXMLResource(): Could not resolve the base collection. Create first the base collection.");

        // resource content string should be not empty
        if (resourceContent == null || resourceContent.equals(""))
            throw new NullPointerException("XMLDatabaseImportHandler.createXMLResource(): Could not resolve the resource content");

        // create new XMLResource; an id will be
        // assigned to the new resource
        Resource res = baseCol.createResource(id, "XMLResource");
        res.setContent(resourceContent);

        // Store the resource to the previous choosen collection
        baseCol.storeResource(res);

   } // end createXMLResource()

    /**
     * Create the given file content into the base collection resource.
     *
     * @param id the proposed id for the new created resource
     * @param f                       the file to go into the newly created resource
     * @throws java.lang.NullPointerException if the base collection or resource
     *                                        file content does not contain any data
     * @throws XMLDBException in case of XMLDB problems
     */
    public void createXMLResource(String id, File f)
        throws NullPointerException, XMLDBException
    {
        // baseCollection should be not empty
        if (baseCol == null)
            throw new NullPointerException("XMLDatabaseImportHandler.createXMLResource(): Could not resolve the base collection. Create first the base collection.");

        // the given file should not be null
        if (f == null)
            throw new NullPointerException("XMLDatabaseImportHandler.createXMLResource(): Could not resolve the file to be uploaded.");
        // try to access the given file
        if (!f.canRead())
            throw new NullPointerException("XMLDatabaseImportHandler.createXMLResource(): Could not read from the file to be uploaded.");

        // create new XMLResource; an id will be
        // assigned to the new resource
        XMLResource res = (XMLResource)baseCol.createResource(id, "XMLResource");
        res.setContent(f);

        // Store the resource to the previous choosen collection
        baseCol.storeResource(res);

    } // end createXMLResource()

    /**
     * Delete the given resource from the base collection.
     *
     * @param id                      the resource name to be deleted from the base collection
     * @throws java.lang.NullPointerException if the resource identifier does not contain any data
     * @throws org.xmldb.api.base.XMLDBException in case of XMLDB problems
     */
    public void deleteXMLResource(String id)
        throws NullPointerException, XMLDBException
    {
        // baseCollection should be not empty
        if (baseCol == null)
            throw new NullPointerException("XMLDatabaseImportHandler.deleteXMLResource(): Could not resolve the base collection. Create firstly the base collection.");

        // check if id path contains any data
        if (id == null || id.equals(""))
            throw new NullPointerException("XMLDatabaseImportHandler.deleteXMLResource(): Could not resolve the resource identifier");

        // fetch the resource based on given id
        Resource res = baseCol.getResource(id);
        
        // An absent id is not an error: deleting it returns quietly, as deleteCollection does for
        // a missing collection.
        if (res == null) {
            return;
        }

        // remove the resource from the previous choosen collection
        baseCol.removeResource(res);

    } // end deleteXMLResource()
 
    /**
     * Closes the connection to XML dabase manager
     * 
     * @throws org.xmldb.api.base.XMLDBException  in case of XMLDB problems
     */
    public void closeXMLDatabaseConnection()
        throws XMLDBException
    {
        // Deregister the database
        this.dbHandler.deregisterDatabase();

    } // end closeXMLDatabaseConnection()

    /**
     * Return true if collection contains a child collection with the given name. <br/>
     * Access to the child collections names via collection reference col.
     *
     * @param col            the collection to be checked
     * @param colName        the collection name to be looked for existance
     * @return boolean       true if exists a child with the given name
     * @throws org.xmldb.api.base.XMLDBException in case of XMLDB problems
     */
    private boolean containsChildCollection(Collection col, String colName)
        throws XMLDBException
    {
        // Get the array of child collection names
        String[] childCols = col.listChildCollections();

        // Check each collection name for a match
        for (int i = 0; i < childCols.length; i++) {
            // The match is exact and case-sensitive and covers direct children only. Nested
            // collections are not searched.
            if (childCols[i].equals(colName))
                return true;
        }

        // name not found
        return false;

    } // end containsChildCollection()

}
