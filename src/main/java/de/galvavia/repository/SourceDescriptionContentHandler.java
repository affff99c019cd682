package de.galvavia.repository;

import de.galvavia.exception.IncompleteRepositoryInitializationContainer;
import de.galvavia.repository.xml.AttributeElement;
import de.galvavia.repository.xml.CorrespondenceElement;
import de.galvavia.repository.xml.CorrespondenceElementList;
import de.galvavia.repository.xml.LogicalSourceElement;
import de.galvavia.repository.xml.LogicalSourceElementList;
import de.galvavia.repository.xml.MappingElement;
import de.galvavia.repository.xml.MappingResourceElement;
import de.galvavia.repository.xml.MappingTypeElement;
import de.galvavia.repository.xml.MappingTypeElementList;
import de.galvavia.repository.xml.ObjectTypeTree;
import de.galvavia.repository.xml.SourceMappingModelElement;
import de.galvavia.repository.xml.SourceMappingModelElementList;
import de.galvavia.utils.array.StringArray;

import java.util.StringTokenizer;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
  * The content handler parses source description documents and extracts 
  * the subsequent five elements:<ul>
  * <li>Source Names
  * <li>Mapping Elements
  * <li>Object Type Hierarchy 
  * <li>Correspondence Sets
  * <li>Source Mapping Models
  * </li></ul> 
  * Rejected elements are reported to the specified error container; the 
  * parsed elements are accessible through the getter methods.<br>
  * Objects:<ul>
  *  <li>LogicalSourceElementList
  *  <li>LogicalSourceElement
  *  <li>AttributeElement
  *  <li>ObjectTypeTree
  *  <li>MappingTypeElementList
  *  <li>MappingTypeElement
  *  <li>MappingResourceElement
  *  <li>CorrespondenceElementList
  *  <li>CorrespondenceElement
  *  <li>SourceMappingModelElementList
  *  <li>SourceMappingModelElement
  *  </li></ul>
  */
public class SourceDescriptionContentHandler implements ContentHandler {

  //Internal variables
  private StringBuffer elementText;

  //Object to hold the physical sources
  private StringArray localSourceList;
  private String currentSourceName;
  //Object types of the current correspondence set
  private String fromObjType, toObjType;
  //Object to hold the logical sources
  private LogicalSourceElementList logicalSourceElementList;
  private LogicalSourceElement logicalSourceElement;
  //Object to hold the object type hierarchy
  private ObjectTypeTree objectTypeTree;
  //Object to parse the attribute list
  private AttributeElement attributeElement;
  //Object to hold the mapping type list
  private MappingTypeElementList mappingTypeElementList;
  private MappingTypeElement mappingTypeElement;
  //Object to hold the current mapping
  private MappingElement mappingElement;
  //Object to hold the current mapping resource
  private MappingResourceElement mappingResourceElement;
  //Object to hold the correspondence list
  private CorrespondenceElementList correspondenceElementList;
  private CorrespondenceElement correspondenceElement;
  //Object to hold the SourceMappingModel List
  private SourceMappingModelElementList smmElementList;
  private SourceMappingModelElement smmElement;
  //Object to hold the error information
  private IncompleteRepositoryInitializationContainer errorContainer;

  //File information
  private String fileName;
  //Flags marking invalidated elements
  private boolean isSourceException; //invalidated Source
  private boolean isMappingTypeException;
  private boolean isObjectTypeException;
  private boolean isMappingException;
  private boolean isCorrespondenceSetException;
  private boolean isCorrespondenceException;
  private boolean isSmModelException;


  /**
   * Creates a new instance of this class.<br>
   * <i>Initializes a parser to extract elements from a source description 
   * document.</i>
   * @param container Contains all elements for the error protocol.
   * @param fileName The current processed file name
   * @param objectTypes Contains the object type hierarchy as a tree.
   */
  public SourceDescriptionContentHandler(
      IncompleteRepositoryInitializationContainer container, 
      String fileName, ObjectTypeTree objectTypes) {
    //Set the error container furthermore
    this.errorContainer = container;
    this.fileName = fileName;
    // The object type tree is kept across documents and only read, in parseObjectTypeAttributes,
    // to reject unknown object types.
    this.objectTypeTree = objectTypes;
  }

  /**
   * Called by XMLReader object to inform this content handler 
   * about the locator.<br>
   * <i>Method is not implemented.</i>
   * @param locator The locator.
   */
  public void setDocumentLocator(Locator locator) {
    //No implementation
  }


  /**
   * Called by XMLReader object when it starts to parse the document.<br>
   * <i>Initializes internal variables.</i>
   * @throws SAXException If any SAX error occurs.
   */
  public void startDocument() throws SAXException {

    //Generate a new string array that contains the local source list
    this.localSourceList = new StringArray();
    //Generate a new list that contains the logical sources
    this.logicalSourceElementList = new LogicalSourceElementList();
    //Generate a new list that contains the mapping types
    this.mappingTypeElementList = new MappingTypeElementList();

    // All rejection flags start cleared for each document, so a reused handler does not carry a
    // rejection over from the previous parse.
    this.isSmModelException = false;
    this.isCorrespondenceException = false;
    this.isCorrespondenceSetException = false;
    this.isMappingException = false;
    this.isMappingTypeException = false;
    this.isObjectTypeException = false;
    this.isSourceException = false;

    // Result lists are replaced per document. Lists obtained from the getters earlier keep the
    // previous document's results.
    this.correspondenceElementList = new CorrespondenceElementList();
    this.smmElementList = new SourceMappingModelElementList();
  }

  /**
   * Called by XMLReader object when it finished to parse the document.<br>
   * <i>Method is not implemented.</i>
   * @throws SAXException If any SAX error occurs.
   */
  public void endDocument() throws SAXException {
    // No implementation
  }

  /**
   * Called by XMLReader object when it encounters a processing 
   * instruction.<br>
   * <i>Method is not implemented.</i>
   * @param target The PI target.
   * @param data The content for this PI.
   * @throws SAXException If any SAX error occurs.
   */
  public void processingInstruction(String target, String data)
  throws SAXException {
    // No implementation
  }

  /**
   * Start declaration for a Namespace prefix.<br>
   * <i>Method is not implemented.</i>
   * @param prefix The Namespace prefix being declared.
   * @param uri The Namespace URI being declared.
   */
  public void startPrefixMapping(String prefix, String uri) {
    // No implementation
  }

  /**
   * End declaration for a Namespace prefix.<br>
   * <i>Method is not implemented.</i>
   * @param prefix The Namespace prefix being decleared.
   */
  public void endPrefixMapping(String prefix) {
    // No implementation
  }

  /**
   * Called by XMLReader object when it starts to parse an XML element.<br>
   * <i>The method delegates the different elements to each parsing method.</i>
   * @param nameSpaceURI The Namespace Uniform Resource Indicator or an empty 
   * string.
   * @param localName The element name.
   * @param rawName The elements raw name.
   * @param atts The element's attribute list.
   * @throws SAXException If any SAX error occurs.
   */
  public void startElement(String nameSpaceURI, String localName,
      String rawName, Attributes atts) throws SAXException {
    //Clears the buffer for the current element value
    elementText = new StringBuffer();

    // A Source start clears isSourceException, and the Source end clears it again. A rejected
    // source therefore blocks only its own nested elements, never the following ones.
    if (rawName.equals("Source")) {
      //Set boolean value to false, because of a new valid element
      this.isSourceException = false;
      parseSourceAttributes(atts);
    } 
    else if (rawName.equals("ObjectTypeList") 
    && this.isSourceException == false) {
      // Clearing the current logical source here keeps the first ObjectType of this list from
      // adding the previous list's last element a second time, since the previous ObjectTypeList
      // end already added it.
      this.logicalSourceElement = null;
    }
    else if (rawName.equals("ObjectType") 
    && this.isSourceException == false) {
      this.isObjectTypeException = false;
      parseObjectTypeAttributes(atts);
    } 
    else if (rawName.equals("Attribute")
    && this.isSourceException == false
    && this.isObjectTypeException == false) {
      parseAttributeAttributes(atts);
    } 
    else if (rawName.equals("MappingType")) {
      //Set boolean value to false, because of a new valid element
      this.isMappingTypeException = false;
      // MappingType start is not gated by isSourceException, but its end and its Mapping children
      // are. A mapping type inside a rejected source is parsed, counted and then not added.
      parseMappingTypeAttributes(atts);
    } 
    else if (rawName.equals("Mapping")
    && this.isSourceException == false 
    && this.isMappingTypeException == false) {
      //Set boolean value to false, because of a new valid element
      this.isMappingException = false;
      parseMappingAttributes(atts);
    }
    else if (rawName.equals("MappingResource") 
    && this.isSourceException == false
    && this.isMappingTypeException == false
    && this.isMappingException == false) {
      parseMappingResourceAttributes(atts);
    } 
    else if (rawName.equals("CorrespondenceSet") 
    && this.isSourceException == false) {
      //Set boolean value to false, because of a new valid element
      this.isCorrespondenceSetException = false;
      parseCorrespondenceSetAttributes(atts);
    } 
    else if (rawName.equals("Correspondence") 
    && this.isSourceException == false
    && this.isCorrespondenceSetException == false) {
      //Set boolean value to false, because of a new valid element
      this.isCorrespondenceException = false;
      parseCorrespondenceAttributes(atts);
    } 
    else if (rawName.equals("SourceMappingModel")) {
      //Set boolean value to false, because of a new valid element
      this.isSmModelException = false;
      // SourceMappingModel and its references are not gated by any source, mapping or
      // correspondence flag.
      parseSourceMappingModelAttributes(atts);
    } 
    else if (rawName.equals("MappingReference") 
    && this.isSmModelException != true) {
      // References always go to the most recently started source mapping model; the name is passed
      // on even when the attribute is absent.
      this.smmElement.addMappingName(atts.getValue("name"));
    } 
    else if (rawName.equals("LogicalSourceReference") 
    && this.isSmModelException != true) {
      this.smmElement.addLogicalSourceName(atts.getValue("name"));
    } 
    else if (rawName.equals("PhysicalSourceReference") 
    && this.isSmModelException != true) {
      this.smmElement.addPhysicalSourceName(atts.getValue("name"));
    }
  }

  /**
   * Called by XMLReader object when it ends to parse an XML element.<br>
   * <i>Adds different elements to the internal source element objects.</i>
   * @param nameSpaceURI The Namespace Uniform Resource Indicator or an empty 
   * string.
   * @param localName The element name.
   * @param rawName The elements raw name.
   * @throws SAXException If any SAX error occurs.
   */
  public void endElement(String nameSpaceURI, String localName,
      String rawName) throws SAXException {

    // An ObjectType end adds nothing, because adding is deferred (see parseObjectTypeAttributes
    // and the ObjectTypeList end).
    if (rawName.equals("ObjectType")) {
      //Do nothing
    } else if (rawName.equals("ObjectTypeList")
    && this.isSourceException == false
    && this.isObjectTypeException == false) {
      // Adds the last object type of the list, which no later ObjectType start will add. If that
      // last one was rejected, isObjectTypeException keeps it out.
      this.logicalSourceElementList.addLogicalSource(this.logicalSourceElement);
    } else if (rawName.equals("MappingType")
    && this.isSourceException == false
    && this.isMappingTypeException == false) {
      this.mappingTypeElementList.addMappingType(this.mappingTypeElement);
    } else if (rawName.equals("Mapping")
    && this.isSourceException == false
    && this.isMappingTypeException == false
    && this.isMappingException == false) {
      // Reached after the MappingResource end, so a resource rejected there has already set
      // isMappingException and the mapping is not added.
      this.mappingTypeElement.addMappingElement(this.mappingElement);
    } else if (rawName.equals("MappingResource") 
    && this.isSourceException == false
    && this.isMappingTypeException == false
    && this.isMappingException == false) {
      // The call text is parsed at the end tag because only then has characters() collected the
      // whole content. It is skipped when the resource attributes were already rejected.
      parseMappingResourceElement();
      this.mappingElement.setMappingResource(this.mappingResourceElement);
    } else if (rawName.equals("Correspondence") 
    && this.isSourceException == false
    && this.isCorrespondenceSetException == false
    && this.isCorrespondenceException == false) {
      // Correspondences go into one flat list; the set is not stored itself, and each
      // correspondence carries the set's object types instead.
      this.correspondenceElementList.addCorrespondence(
          this.correspondenceElement);
    } else if (rawName.equals("FromLdsExpression") 
    && this.isSourceException == false
    && this.isCorrespondenceSetException == false
    && this.isCorrespondenceException == false) {
      // elementText holds only the characters received since the most recent startElement. Text
      // before a nested child element is therefore lost.
      this.correspondenceElement.setFromAkExpression(
          elementText.toString());
    } else if (rawName.equals("ToLdsExpression") 
    && this.isSourceException == false
    && this.isCorrespondenceSetException == false
    && this.isCorrespondenceException == false) {
      this.correspondenceElement.setToAkExpression(elementText.toString());
    }
    else if (rawName.equals("SourceMappingModel") 
    && this.isSmModelException != true) {
      this.smmElementList.addElement(this.smmElement);
    }
    else if (rawName.equals("Source")) {
      //The elements after the source do not belong to it
      this.isSourceException = false;
    }
  }

  /**
   * Called by XMLReader object when it receives character data.<br>
   * <i>Joins the element's character data.</i>
   * @param ch The data as a character array.
   * @param start The starting position in the array.
   * @param length The number of charcters to use in the array.
   * @throws SAXException If any SAX error occurs.
   */
  public void characters(char[] ch, int start, int length)
  throws SAXException {
    //Creates a string from the received data
    this.elementText.append(new String(ch, start, length));
  }

  /**
   * Called by XMLReader object when it receives ignorable whitespace.<br>
   * <i>Method is not implemented.</i>
   * @param ch The data as a character array.
   * @param start The starting position in the array.
   * @param length The number of charcters to use in the array.
   * @throws SAXException If any SAX error occurs.
   */
  public void ignorableWhitespace(char[] ch, int start, int length)
  throws SAXException {
    // No implementation
  }

  /**
   * Called by XMLReader object when it skips an entity.<br>
   * <i>Method is not implemented.</i>
   * @param name The name of the skipped entity.
   * @throws SAXException If any SAX error occurs.
   */
  public void skippedEntity(String name) throws SAXException {
    // No implementation
  }

  /**
   * Returns the string list with all physical sources.<br>
   * <i>The objects holds all source names that occur in mappings 
   * and the physical source element.</i>
   * @return The string list with all physical sources.
   */
  public StringArray getSourceList() {
    // Valid only after a parse has started. Before startDocument this returns null.
    return this.localSourceList;
  }

  /**
   * Returns the logical source element list with all logical sources.<br>
   * <i>The objects holds all LogicalSourceElements that occur in the source 
   * description document.</i>
   * @return The logical source element list with all logical sources.
   */
  public LogicalSourceElementList getObjectTypeList() {
    return this.logicalSourceElementList;
  }

  /**
   * Returns the mapping type element list with all mapping types and 
   * mappings.<br>
   * <i>The objects holds all MappingTypeElements and mappings.</i>
   * @return The mapping type element list with all mapping types and 
   * mappings.
   */
  public MappingTypeElementList getMappingTypeList() {
    return this.mappingTypeElementList;
  }

  /**
   * Returns the correspondence element list with all correspondences.<br>
   * <i>The objects holds all CorrespondenceElement.</i>
   * @return The correspondence element list with all correspondences.
   */
  public CorrespondenceElementList getCorrespondenceList() {
    return this.correspondenceElementList;
  }

  /**
   * Returns the SMModelElement List, which contains all source mapping model 
   * elements of the processed document.<br>
   * @return The SMModelElementList with all source mapping model elements.
   */
  public SourceMappingModelElementList getSourceMappingModelList() {
    return this.smmElementList;
  }


  /**
   * Parses the source element.<br> 
   * <i>It collects following information:<ul>
   *  <li>Source name
   *  </li></ul>
   * The information is stored in the local source list.</i>
   * @param atts The element's attribute list.
   */
  private void parseSourceAttributes(Attributes atts) {
    // Counted before validation, so the total includes rejected sources.
    this.errorContainer.incTotalSources();

    //Add a new source name
    this.currentSourceName = atts.getValue("name");
    if (this.currentSourceName == null 
    || this.currentSourceName.equals("")) {
      // A rejected source name leaves currentSourceName null or empty. Later error reports for its
      // children use that value.
      this.isSourceException = true;
      this.errorContainer.addRevisedSource("N/A", this.fileName,
      "Could not resolve the source name 'null'.");
      return;
    }

    //Store physical source if there are not already stored
    if (!this.localSourceList.contains(this.currentSourceName)) {
      // Each name is stored at most once. The list also collects mapping input and output sources
      // (see parseMappingAttributes).
      this.localSourceList.add(this.currentSourceName);
    }
  }


  /**
   * Parses the object type element.<br> 
   * <i>It collects following information:<ul>
   *  <li>Object type name
   *  <li>Display type
   *  </li></ul>
   * The information is stored in the logical source element instance.</i>
   * @param atts The element's attribute list.
   */
  private void parseObjectTypeAttributes(Attributes atts) {
    // Counted before validation; the total includes rejected object types.
    this.errorContainer.incTotalLogicalSources();

    //Add the last logical source to the list 
    if (this.logicalSourceElement != null) {
      // Each logical source is added to the list only when the next ObjectType starts, or at the
      // ObjectTypeList end. This lets its Attribute children be attached first.
      this.logicalSourceElementList.addLogicalSource(
          this.logicalSourceElement);
      this.logicalSourceElement = null;
    }

    //Create a new instance of the logical source element object
    //Stores the object type name into the object type element
    String objectTypeName = atts.getValue("name");
    if (objectTypeName == null || objectTypeName.equals("")) {
      // Any rejection leaves logicalSourceElement null, so nothing is added later and its
      // Attribute children are skipped by isObjectTypeException.
      this.isObjectTypeException = true;
      this.errorContainer.addRevisedLogicalSource(this.currentSourceName, 
          "N/A", this.fileName, 
          "Could not resolve the object type name 'null'.");
      return;
    } else if (this.objectTypeTree.containsObjectTypeNode(objectTypeName) 
    == false) {
      this.isObjectTypeException = true;
      this.errorContainer.addRevisedLogicalSource(this.currentSourceName, 
          objectTypeName, this.fileName, "The resolved object type '" 
          + objectTypeName + "'" + "is currently not described "
          + "in the object type hierarchy. The logical source has been "
          + "rejected.");
      return;
    } else if (this.logicalSourceElementList.contains(
        this.currentSourceName,objectTypeName)) {
      this.isObjectTypeException = true;
      this.errorContainer.addRevisedLogicalSource(this.currentSourceName, 
          objectTypeName, this.fileName, "The resolved logical source of '" 
          + objectTypeName + "'" + " (object type) and '"
          + this.currentSourceName + "'" + " (physical source) occurs "
          + "multiple times and therefore has been rejected.");
      return;
    } else {
      this.logicalSourceElement = new LogicalSourceElement();
      this.logicalSourceElement.setObjectTypeName(objectTypeName);

      //Stores the physical source name into the object type element
      this.logicalSourceElement.setPhysicalSourceName(this.currentSourceName);

      //Stores the display information into the object type element
      this.logicalSourceElement.setDisplayPattern(atts.getValue("display"));
    }
  }

  /**
   * Parses the mapping Type element.<br> 
   * <i>It collects following information:<ul>
   *  <li>Mapping Type name
   *  <li>From object type
   *  <li>To object type
   * </li></ul>
   * The information is stored in the mapping type element instance.</i>
   * @param atts The element's attribute list.
   */
  private void parseMappingTypeAttributes(Attributes atts) {
    // Counted before validation; the total includes rejected mapping types.
    this.errorContainer.incTotalMappingTypes();

    String mappingTypeName = atts.getValue("name");
    String fromObjectTypeName = atts.getValue("fromObjectType");
    String toObjectTypeName = atts.getValue("toObjectType");

    // Name, input type and output type are checked in that order; only the first missing value is
    // reported.
    if (mappingTypeName == null || mappingTypeName.equals("")) {
      this.isMappingTypeException = true;
      this.errorContainer.addRevisedMappingType("N/A", this.fileName,
      "Could resolve the mapping type name 'null'.");
      return;
    } else if (fromObjectTypeName == null 
    || fromObjectTypeName.equals("")) {
      this.isMappingTypeException = true;
      this.errorContainer.addRevisedMappingType(mappingTypeName, 
          this.fileName,
      "Could resolve the input object type name 'null'.");
      return;
    } else if (toObjectTypeName == null 
    || toObjectTypeName.equals("")) {
      this.isMappingTypeException = true;
      this.errorContainer.addRevisedMappingType(mappingTypeName, 
          this.fileName,
      "Could resolve the output object type name 'null'.");
      return;
    } else {
      this.mappingTypeElement = new MappingTypeElement();
      this.mappingTypeElement.setMappingTypeName(mappingTypeName);
      this.mappingTypeElement.setFromObjectType(fromObjectTypeName);
      this.mappingTypeElement.setToObjectType(toObjectTypeName);

      //isSameMapping information
      if (atts.getValue("isSameMapping") != null 
      && (atts.getValue("isSameMapping").toLowerCase().equals("true")
      || atts.getValue("isSameMapping").toLowerCase().equals("yes"))) {
        // Only "true" or "yes", ignoring case, set the flag; any other or missing value leaves the
        // element's default. The same rule applies to every yes/no attribute in this handler.
        this.mappingTypeElement.setSameMapping();
      }
    }
  }

  /**
   * Parses the attribute elements within an object type element.<br> 
   * <i>It collects following information:<ul>
   *  <li>Attribute name
   *  <li>Key attribute
   *  <li>Mandatory attribute
   *  </li></ul>
   * The information is stored in the logical source element instance.</i>
   * @param atts The element's attribute list.
   */
  private void parseAttributeAttributes(Attributes atts) {
    // Counted before validation; the total includes rejected attributes.
    this.errorContainer.incTotalAttributes();

    String attributeName = atts.getValue("name");
    if (attributeName == null || attributeName.equals("")) {
      // A rejected attribute sets no flag. The other attributes of the same object type are still
      // kept.
      this.errorContainer.addRevisedAttribute("N/A", "", this.fileName,
      "Could not resolve the attribute name 'null'.");
    } else {
      this.attributeElement = new AttributeElement();
      this.attributeElement.setName(attributeName);

      //Stores the information about the key attribute in the 
      //attribute element
      if (atts.getValue("isKeyAttribute") != null 
      && (atts.getValue("isKeyAttribute").toLowerCase().equals("true") 
      || atts.getValue("isKeyAttribute").toLowerCase().equals("yes"))) {
        this.attributeElement.setKeyAttribute();
      }

      //Stores the information about the mandatory attribute in the 
      //attribute element
      if (atts.getValue("isMandatory") != null && 
          (atts.getValue("isMandatory").toLowerCase().equals("true")
      || atts.getValue("isMandatory").toLowerCase().equals("yes"))) {
        this.attributeElement.setMandatoryAttribute();
      }

      //Finally inserts the attribute element into the object type element
      this.logicalSourceElement.addAttributeElement(this.attributeElement);
    }
  }

  /**
   * Parses the mapping element.<br> 
   * <i>It collects following information:<ul>
   *  <li>Mapping name
   *  <li>Mapping input source name
   *  <li>Mapping output source name
   *  <li>Mapping class 
   *  </li></ul>
   * The information is stored in the mapping element instance.</i>
   * @param atts The element's attribute list.
   */
  private void parseMappingAttributes(Attributes atts) {
    // Counted before validation; the total includes rejected mappings.
    this.errorContainer.incTotalMappings();

    String mappingName = atts.getValue("name");
    String inputSourceName = atts.getValue("inputSource");
    String outputSourceName = atts.getValue("outputSource");
    String mappingClass = atts.getValue("mappingClass");

    if (mappingName == null || mappingName.equals("")) {
      this.isMappingException = true;
      // mappingTypeElement is not null here because startElement only calls this while
      // isMappingTypeException is false.
      this.errorContainer.addRevisedMapping("N/A", 
          this.mappingTypeElement.getMappingTypeName(),
          this.fileName, "Could not resolve the mapping name 'null'.");
      return;
    } else if (inputSourceName == null || inputSourceName.equals("")) {
      this.isMappingException = true;
      this.errorContainer.addRevisedMapping("N/A", 
          this.mappingTypeElement.getMappingTypeName(), 
          this.fileName, "Could not resolve the mapping input source 'null'.");
      return;
    } else if (outputSourceName == null || outputSourceName.equals("")) {
      this.isMappingException = true;
      this.errorContainer.addRevisedMapping("N/A", 
          this.mappingTypeElement.getMappingTypeName(), 
          this.fileName, "Could not resolve the mapping output source 'null'.");
      return;
    } else if (!MappingElement.isOfMappingClass(mappingClass)) {
      this.isMappingException = true;
      this.errorContainer.addRevisedMapping(mappingName, 
          this.mappingTypeElement.getMappingTypeName(), 
          this.fileName, "Could not resolve a correct mapping class");
      return;
    } else {
      //right mapping element. add values
      this.mappingElement = new MappingElement();
      this.mappingElement.setMappingName(mappingName);
      this.mappingElement.setMappingInputSource(inputSourceName);
      this.mappingElement.setMappingOutputSource(outputSourceName);
      this.mappingElement.setMappingClass(mappingClass);

      //Checks whether the sources are incorporated in the local source list
      if (!this.localSourceList.contains(inputSourceName)) {
        // Sources named by a mapping are added only after every check above has passed. A rejected
        // mapping contributes no source names.
        this.localSourceList.add(inputSourceName);
      }
      if (!this.localSourceList.contains(outputSourceName)) {
        this.localSourceList.add(outputSourceName);
      }

      //isRequiresOnlyID information
      if (atts.getValue("requiresOnlyId") != null 
      && (atts.getValue("requiresOnlyId").toLowerCase().equals("true")
      || atts.getValue("requiresOnlyId").toLowerCase().equals("yes"))) {
        this.mappingElement.setRequiresOnlyId();
      }

      //isOutputOnlyId information
      if (atts.getValue("isOutputIdOnly") != null 
      && (atts.getValue("isOutputIdOnly").toLowerCase().equals("true") 
      || atts.getValue("isOutputIdOnly").toLowerCase().equals("yes"))) {
        this.mappingElement.setOutputsOnlyId();
      }

      //isAllPair information
      if (atts.getValue("isAll") != null 
      && (atts.getValue("isAll").toLowerCase().equals("true")
      || atts.getValue("isAll").toLowerCase().equals("yes"))) {
        this.mappingElement.setMatchAll();
      }

      //safePointSize information
      if (atts.getValue("safePointSize") != null 
      && (atts.getValue("safePointSize")).matches("[0-9]+")) {
        // Only digit strings are accepted; a sign, space or other character leaves the safe point
        // size at its default.
        this.mappingElement.setSafePointSize(
            Integer.parseInt(atts.getValue("safePointSize")));
      }
    }
  }


  /**
   * Parses the mapping resource element.<br> 
   * <i>It collects following information:<ul>
   *  <li>Mapping execution type 
   * </li></ul>
   * The information is stored in the mapping resource element instance.</i>
   * @param atts The element's attribute list.
   */
  private void parseMappingResourceAttributes(Attributes atts) {
    String resourceType = atts.getValue("executionType");
    if (resourceType == null || resourceType.equals("")) {
      // Rejecting the resource marks the whole mapping as rejected, so the Mapping end does not
      // add it.
      this.isMappingException = true;
      this.errorContainer.addRevisedMapping(this.mappingElement.getMappingName(), 
          this.mappingTypeElement.getMappingTypeName(), 
          this.fileName, "Could not resolve the mapping resource type 'null'.");
      return;
    } else if (MappingResourceElement.isOfCorrectType(
        resourceType) != true) {
      this.isMappingException = true;
      this.errorContainer.addRevisedMapping(this.mappingElement.getMappingName(),
          this.mappingTypeElement.getMappingTypeName(),
          this.fileName, "Could not resolve a correct mapping resource type' " 
          + resourceType + "'.");
      return;
    } else {
      //right resource element. add values
      this.mappingResourceElement = new MappingResourceElement();
      this.mappingResourceElement.setMappingExecutionType(resourceType);

      //compute isBulk information
      if (atts.getValue("isBulkMapping") != null 
      && (atts.getValue("isBulkMapping").toLowerCase().equals("true")
      || atts.getValue("isBulkMapping").toLowerCase().equals("yes"))) {
        this.mappingResourceElement.setBulkObjectMapping();
      }

    }
  }


  /**
   * Parses the content of the mapping resource element (mapping call).<br>
   * <i>Adds the resource element to the mapping element.</i>
   */
  private void parseMappingResourceElement() {
    // Tabs become spaces but line breaks are dropped without a space, so "a\nb" joins into "ab".
    // Example: "\tcall a = 1;\n  b" becomes "call a = 1;  b" after trim.
    String text =  elementText.toString().replaceAll("\t", " ");
    text = text.replaceAll("\n", "");
    text = text.replaceAll("\r", "");
    text = text.trim();

    // Splitting on single spaces and re-joining with one space collapses runs of spaces.
    // Continuing the example, the tokens call, a, =, 1;, b give "call a = 1; b ".
    StringTokenizer token = new StringTokenizer(text, " ");
    // The token count only sets the initial capacity; the buffer grows as tokens are appended.
    StringBuffer buf = new StringBuffer(token.countTokens());

    while (token.hasMoreTokens()) {
      String tempVal = token.nextToken();
      if (tempVal.trim().length() == 0) {
        continue;
      } else {
        buf = buf.append(tempVal).append(" ");
      }
    }
    String str = buf.toString();
    // Only the space after "=" or ";" is removed, not the one before. The example ends as "call a
    // =1;b" once trimmed.
    str = str.replaceAll("= ", "=");
    str = str.replaceAll("; ", ";");

    this.mappingResourceElement.setMappingCall(str.trim());

    // An empty or all-whitespace call sets isMappingException. Because the Mapping end tag comes
    // after this one and checks that flag, the whole mapping is dropped, not just its resource.
    if (str.trim().length()!= 0 ) {
      this.mappingElement.setMappingResource(this.mappingResourceElement);
    } else {
      this.isMappingException = true;
      this.errorContainer.addRevisedMapping(this.mappingElement.getMappingName(), 
          this.mappingTypeElement.getMappingTypeName(),
          this.fileName, "Could not resolve the mapping call 'null'.");
    }
  }

  /**
   * Parses the correspondence set element.<br> 
   * <i>Stores the from and to object types for the contained 
   * correspondences.</i>
   * @param atts The element's attribute list.
   */
  private void parseCorrespondenceSetAttributes(Attributes atts) {
    // Kept in fields so each following Correspondence copies them. They are overwritten by the
    // next CorrespondenceSet even if that set is rejected.
    this.fromObjType = atts.getValue("fromObjectType");
    this.toObjType = atts.getValue("toObjectType");

    // A rejected set only sets isCorrespondenceSetException; startElement then skips all its
    // Correspondence children.
    if (this.fromObjType == null || this.fromObjType.equals("")) {
      this.isCorrespondenceSetException = true;
      this.errorContainer.addRevisedCorrespondenceSet(this.fromObjType, 
          this.toObjType, this.fileName, "Could not resolve fromObjectType.");
      return;
    } else if (this.toObjType == null || this.toObjType.equals("")) {
      this.isCorrespondenceSetException = true;
      this.errorContainer.addRevisedCorrespondenceSet(this.fromObjType, 
          this.toObjType, this.fileName, "Could not resolve toObjectType.");
      return;
    }

  }


  /**
   * Parses the correspondence element.<br> 
   * <i>Collects the input and output source, the direct and equal flags 
   * and the evidence.</i>
   * @param atts The element's attribute list.
   */
  private void parseCorrespondenceAttributes(Attributes atts) {
    // The element is created before validation. On rejection it stays unadded because
    // isCorrespondenceException blocks the Correspondence end, FromLdsExpression and
    // ToLdsExpression.
    this.correspondenceElement = new CorrespondenceElement();

    //set the fromObjectType and the toObjectType of the CorrespondenceElement
    this.correspondenceElement.setFromObjectType(this.fromObjType);
    this.correspondenceElement.setToObjectType(this.toObjType);

    String inSource = atts.getValue("inputSource");
    String outSource = atts.getValue("outputSource");

    if (inSource == null || inSource.equals("")) {
      // Input source is checked before output source, so only the first missing one is reported.
      this.isCorrespondenceException = true;
      this.errorContainer.addRevisedCorrespondence(this.fromObjType, 
          inSource, "N/A", this.toObjType, outSource, "N/A", 
          this.fileName, "Could not resolve the input source.");
      return;
    } else {
      this.correspondenceElement.setInputSource(inSource);

      if (outSource == null || outSource.equals("")) {
        this.isCorrespondenceException = true;
        this.errorContainer.addRevisedCorrespondence(this.fromObjType, 
            inSource, "N/A", this.toObjType, outSource, "N/A", 
            this.fileName, "Could not resolve the output source.");
        return;
      } else {
        this.correspondenceElement.setOutputSource(outSource);
      }
    }

    String temp = atts.getValue("isDirect");
    if (temp != null && (temp.toLowerCase().equals("yes") 
    || temp.toLowerCase().equals("true"))) {
      this.correspondenceElement.setDirectCorrespondence();
    }
    temp = atts.getValue("isEqual");
    if (temp != null && (temp.toLowerCase().equals("yes") 
    || temp.toLowerCase().equals("true"))) {
      this.correspondenceElement.setEqualCorrespondence();
    }
    this.correspondenceElement.setEvidence(atts.getValue("evidence"));
  }


  /**
   * Parses the source mapping model element.<br> 
   * <i>Creates the source mapping model element and sets its loaded 
   * flag.</i>
   * @param atts The element's attribute list.
   */
  private void parseSourceMappingModelAttributes(Attributes atts) {
    // The model name is passed as given and may be null. No check marks a model as rejected here.
    this.smmElement = new SourceMappingModelElement(atts.getValue("name"));

    if (atts.getValue("isLoaded") != null
    && (atts.getValue("isLoaded").equalsIgnoreCase("yes") 
    || atts.getValue("isLoaded").equalsIgnoreCase("true"))) {
      this.smmElement.setLoaded();
    }
  }
}
