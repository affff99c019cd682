package de.galvavia.utils.importer.xmldb;

import de.galvavia.utils.FileHandler;

/**
 * The XML node count class for xml document.
 *
 * @see DocumentCountSaxParser
 * @see DocumentCountContentHandler
  */
public class DocumentCounter {

    /**
     * Public constructor - start document split count process.
     * In order to quickly resolve the total number of similiar nodes in a huge xml file.
     * 
     * @param fileNameLoc the local file name to hold the document for processing
     * @param objectRootPath the XPath expression to the unique document root node
     */
    public DocumentCounter(String fileNameLoc, String objectRootPath)
    {
        // create file and SAX parser handler objects
        FileHandler f = new FileHandler(fileNameLoc);
        // The constructor does all the work. An exception from counting is printed and not
        // rethrown, so the caller gets no sign of failure.
        DocumentCountSaxParser parser = new DocumentCountSaxParser(f);

        // try to start the count
        try {
           // start processing parser
            System.out.println("The file " + 
                f.getAbsolutePathName() + 
                " contains " + parser.countNodes(objectRootPath) + " nodes on level " + objectRootPath);
        }
        // Catch any exception which could occur
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Main entry point for the node count. Reads in the local XML file name
     * and the element node path and starts the count process.
     *
     * @param args command line parameter
     */
    public static void main(String[] args)
    {
        // check number of input arguments
        if (args != null && args.length > 2) {
            // More than two arguments is rejected before the -h check, so "-h x y" prints this
            // error and not the help text.
            System.out.println("Error: Too many arguments. Please see the usage using 'DocumentSplitCounter -h'");
            return;
        }

        // check if -h is choosen for usage or no argument is given
        if (args == null || args.length == 0 || args[0].equals("-h")) {
            // Reached when there are no arguments or the first argument is -h, even if a second
            // argument follows.
            System.out.println("usage: DocumentSplitCounter <option> [<file-name-location> <element-node-path>]");
            System.out.println("       option: -h  - views this help");
            return;
        }

         // correct set of parameter, start count process
        if (args != null && args.length == 2) {
            // ok, input set of parameters is allright, start count process
            new DocumentCounter(args[0], args[1]);
        }
        // wrong number of parameter set
        else {
            // Reached only for a single argument other than -h.
            System.out.println("Error: Wrong set of arguments. Please see the help using 'DocumentSplitCounter -h'");
        }

    } // end main()

}
