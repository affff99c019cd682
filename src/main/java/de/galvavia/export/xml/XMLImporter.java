/*
 * Reads the XML layouts the exporter writes back into ObjectInstances, MappingResult,
 * AggregatedObjects and AggregatedMappingResult containers, stores them through ObjectDB and
 * returns the id the ObjectDB hands back. Each public method runs a StAX pull loop that tracks
 * element depth in a level counter. START_ELEMENT raises the counter and decides by depth what the
 * element means; CHARACTERS stores text as an attribute value of the object being built;
 * END_ELEMENT, checked before the counter drops, attaches finished objects to their parent or
 * container. Id attributes come from the CacheDB, keyed by object type and data source. Containers
 * are created at the first finished object, and each method closes the parser but not the Reader.
 */
package de.galvavia.export.xml;

import de.galvavia.exception.CacheExecutionException;
import de.galvavia.exception.UnknownSourceException;
import de.galvavia.export.ObjectDB;
import de.galvavia.export.java.AggregatedMappingResult;
import de.galvavia.export.java.AggregatedObject;
import de.galvavia.export.java.AggregatedObjects;
import de.galvavia.export.java.MappingResult;
import de.galvavia.export.java.ObjectInstance;
import de.galvavia.export.java.ObjectInstances;
import de.galvavia.mapping.CacheDB;
import de.galvavia.model.AggregatedMappingResultId;
import de.galvavia.model.AggregatedObjectsId;
import de.galvavia.model.MappingResultId;
import de.galvavia.model.ObjectInstancesId;

import java.io.Reader;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * 
 * main class for XMLImporter
 * can used to import XML Files into an ObjectDB
 *
 */
public class XMLImporter {
	private CacheDB cache;
	private ObjectDB objectDB;
	
	public XMLImporter(ObjectDB objectDB, CacheDB cache) {
		this.objectDB = objectDB;
		this.cache = cache;
	}
	
	/**
	 * 
	 * @param in
	 * @return
	 * @throws XMLStreamException
	 * @throws UnknownSourceException
	 * @throws CacheExecutionException
	 */
	public ObjectInstancesId importObjectInstancesFromXML(Reader in) throws XMLStreamException, UnknownSourceException, CacheExecutionException {
		XMLInputFactory factory = XMLInputFactory.newInstance();
		// External entities are refused. Coalescing makes an element's text arrive as one
		// CHARACTERS event instead of fragments, so each value is stored with one setValue call.
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		factory.setProperty(XMLInputFactory.IS_COALESCING, true);
		XMLStreamReader parser = factory.createXMLStreamReader(in);
		
		ObjectInstances obj = null;
		ObjectInstance currO = null;				
		
		// level is the depth of the current element: 1 for the root, 2 for each object and 3 for
		// its attribute elements.
		int level = 0;
		String dataSource = null;
		String objectType = null;
		String idAttribute = null;
		String attrName = null;
	    
        while(parser.hasNext()){
         	int event = parser.next();
	        switch(event){
	            case XMLStreamConstants.START_ELEMENT:
	            	level++;
	            	switch(level) {
	            		case 1 : //the object type
	            			objectType = parser.getName().getLocalPart();
	            			break;
	            		case 2 : //the data set
	            			// Data source and id attribute are fixed by the first object element.
	            			// Later object elements reuse them whatever their own names, and the
	            			// cache lookup runs only once per document.
	            			dataSource = dataSource ==  null ? parser.getLocalName() : dataSource;
	            			idAttribute = idAttribute == null ? cache.idAttributes[cache.getLdsId(objectType, dataSource)] : idAttribute;
	            			currO = new ObjectInstance(objectType,dataSource, idAttribute);
	            			break;
	            		case 3 : //the attributes of the object instance
	            			attrName = parser.getLocalName();
	            			break;
	            	}	            
	            	
	                break;
	                
	            case XMLStreamConstants.CHARACTERS:
	                // Only text directly inside an attribute element is kept, so indentation at
	                // the other depths is dropped without a whitespace check.
	                if (level==3) {
	                	currO.setValue(attrName, parser.getText());
	                }
	                break;
	           
	            case XMLStreamConstants.END_ELEMENT:
	            	// This is tested before level is decremented, so level 2 means an object
	            	// element is closing and currO is complete.
	            	if(level == 2) {
	            		//create a new object instance container
	            		obj = obj == null ? new ObjectInstances(objectType,dataSource,idAttribute) : obj;
	            		//add the created object
	            		obj.objectInstances.add(currO);	            		
	            	}
	            	level--;
	                break;
	        }
        }
 	    parser.close();  	    
 	    // obj is still null here when the document held no object element.
 	    return objectDB.importObjectInstances2(obj,true);
	}
	
	/**
	 * 
	 * @param in
	 * @return
	 * @throws XMLStreamException
	 * @throws UnknownSourceException
	 * @throws CacheExecutionException
	 */
	public MappingResultId importMappingResultFromXML(Reader in) throws XMLStreamException, UnknownSourceException, CacheExecutionException {
		XMLInputFactory factory = XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		factory.setProperty(XMLInputFactory.IS_COALESCING, true);
		XMLStreamReader parser = factory.createXMLStreamReader(in);
		
		MappingResult map = null;
		ObjectInstance domainO = null;		
		ObjectInstance rangeO = null;			
	
		int level = 0;
		// These are the defaults for a correspondence without conf or occ attributes. They are
		// reset at each third-level element so values never carry over from the previous range
		// object.
		int occ = 1;
		float conf = 1.0f;
		String domainDataSource = null;
		String domainObjectType = null;
		String domainIdAttribute = null;
		String rangeDataSource = null;
		String rangeObjectType = null;
		String rangeIdAttribute = null;
		String attrName = null;
		// range records whether the current third-level element had fourth-level children. That is
		// what marks it as a range object rather than a domain attribute.
		boolean range = false;
		
	    
        while(parser.hasNext()){
         	int event = parser.next();
	        switch(event){
	            case XMLStreamConstants.START_ELEMENT:
	            	level++;
	            	switch(level) {
	            		case 1 : //the domain object type
	            			domainObjectType = parser.getName().getLocalPart();
	            			// The attribute name range is matched in any case. Without it the
	            			// range type is unknown and parsing stops with an XMLStreamException.
	            			for(int count=0; count < parser.getAttributeCount(); count++) {
	            				if (parser.getAttributeLocalName(count).equalsIgnoreCase("range")) {
	            					rangeObjectType = parser.getAttributeValue(count);
	            				}
	            			}
	            			if (rangeObjectType == null) {
	            				throw new XMLStreamException("XMLStreamException: no range object type specified!");
	            			}
	            			break;
	            		case 2 : //the domain data set
	            			// As in the plain object import, the domain data source and id
	            			// attribute are fixed by the first domain element.
	            			domainDataSource = domainDataSource ==  null ? parser.getLocalName() : domainDataSource;
	            			domainIdAttribute = domainIdAttribute == null ? cache.idAttributes[cache.getLdsId(domainObjectType, domainDataSource)] : domainIdAttribute;
	            			domainO = new ObjectInstance(domainObjectType,domainDataSource, domainIdAttribute);
	            			break;
	            		case 3 : //a domain attribute or the range data set
	            			// At depth 3 it is not yet known whether the element is a domain
	            			// attribute or a range object. So its name is kept both as attribute
	            			// name and as range data source, and conf and occ are read in case it
	            			// is a range.
	            			attrName = parser.getLocalName();
	            			rangeDataSource = parser.getLocalName();
	            			conf = 1.0f;
	            			occ = 1;
	            			for(int count=0; count < parser.getAttributeCount(); count++) {
	            				if (parser.getAttributeLocalName(count).equalsIgnoreCase("conf")) {
	            					// Float.valueOf and Integer.valueOf throw
	            					// NumberFormatException on a malformed value, which ends the
	            					// import.
	            					conf = Float.valueOf(parser.getAttributeValue(count));
	            				}
	            				if (parser.getAttributeLocalName(count).equalsIgnoreCase("occ")) {
	            					occ = Integer.valueOf(parser.getAttributeValue(count));
	            				}
	            			}
	            			break;
	            		case 4 : //the attributes of the range object instances
	            			attrName = parser.getLocalName();
	            			range = true;
	            			break;
	            	}	            
	            	
	                break;
	                
	            case XMLStreamConstants.CHARACTERS:
	                // Without this check, the indentation inside a range element, which is text at
	                // depth 3, would be stored on domainO under the range data source's name.
	                if (parser.isWhiteSpace()) break; // indentation between elements
	                switch(level) {
	                	case 3:
	                		domainO.setValue(attrName, parser.getText());
		                	break;
	                	case 4:
	                		// The range instance is created at its first non-whitespace text,
	                		// since only then is it certain that the third-level element is a
	                		// range object. Its id attribute is looked up for each range element.
	                		if (rangeO == null) {
	                			rangeIdAttribute = cache.idAttributes[cache.getLdsId(rangeObjectType, rangeDataSource)];
			    				rangeO = new ObjectInstance(rangeObjectType, rangeDataSource, rangeIdAttribute);
			    			}
	                		rangeO.setValue(attrName, parser.getText());
		                	break;
	                }
	                break;
	                
	            case XMLStreamConstants.END_ELEMENT:
	            	// Closing a third-level element that had range children completes one
	            	// correspondence. The container is created on the first, taking the range data
	            	// source and id attribute of that first range object, and the pair gets the
	            	// conf and occ read at its start.
	            	if(level == 3 && range) {
	            		//create a new mapping result container
	            		map = map == null ? new MappingResult(domainObjectType, domainDataSource, domainIdAttribute,
	            												rangeObjectType, rangeDataSource, rangeIdAttribute) : map;
	            		//add the created correspondence
	            		map.addPair(domainO, rangeO, conf, occ);	            		
	            		// Clearing both makes the next third-level element start as a possible
	            		// domain attribute and makes a new range instance get created.
	            		rangeO = null;
	            		range = false;
	            	}
	            	level--;
	                break;
	        }
        }
 	    parser.close();  	    
 	    return objectDB.importMappingResult2(map,true);
	}
	
	/**
	 * 
	 * @param in
	 * @return
	 * @throws XMLStreamException
	 * @throws UnknownSourceException
	 * @throws CacheExecutionException
	 */
	public AggregatedObjectsId importAggregatedObjectsFromXML(Reader in) throws XMLStreamException, UnknownSourceException, CacheExecutionException {
		XMLInputFactory factory = XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		factory.setProperty(XMLInputFactory.IS_COALESCING, true);
		XMLStreamReader parser = factory.createXMLStreamReader(in);
		
		AggregatedObjects obj = null;
		AggregatedObject currAO = null;
		ObjectInstance currO = null;				
		
		int level = 0;
		String dataSource = null;
		String objectType = null;
		String idAttribute = null;
		String attrName = null;
	    
        while(parser.hasNext()){
         	int event = parser.next();
	        switch(event){
	            case XMLStreamConstants.START_ELEMENT:
	            	level++;
	            	switch(level) {
	            		case 1 : //the object type
	            			objectType = parser.getName().getLocalPart();
	            			break;
	            		case 2 : //the aggregate object
	            			// Depth 2 must be an agg element, matched in any case.
	            			if (!parser.getLocalName().equalsIgnoreCase("agg")) {
                				throw new XMLStreamException("XMLStreamException: Could not find aggregate (agg) tag.");
                			}
	            			currAO = new AggregatedObject(objectType);
	            			// sameId numbers aggregates from 1 in document order. The first sees
	            			// obj still null and gets 1; later ones get obj.size() + 1, because
	            			// obj is filled as each agg closes.
	            			currAO.sameId = (obj == null ? 0 : obj.size()) + 1;
	            			break;
	            		case 3 : //the data set
	            			// Unlike importObjectInstancesFromXML, the data source and id
	            			// attribute are looked up again for every instance.
	            			dataSource = parser.getLocalName();
	            			idAttribute = cache.idAttributes[cache.getLdsId(objectType, dataSource)];
	            			currO = new ObjectInstance(objectType,dataSource, idAttribute);
	            			break;
	            		case 4 : //the attributes of the object instance
	            			attrName = parser.getLocalName();
	            			break;
	            	}	            
	            	
	                break;
	                
	            case XMLStreamConstants.CHARACTERS:
	                // Text is stored only at depth 4, so indentation at shallower depths needs no
	                // whitespace check.
	                if (level==4) {
	                	currO.setValue(attrName, parser.getText());
	                }
	                break;
	           
	            case XMLStreamConstants.END_ELEMENT:
	            	// level is still the depth of the closing element. An instance (3) joins its
	            	// aggregate; an agg (2) joins the container, which is created on the first
	            	// one.
	            	switch(level) {
	            		case 2 :
	            			//create a new object instance container
		            		obj = obj == null ? new AggregatedObjects(objectType) : obj;
		            		//add the created object
		            		obj.objects.add(currAO);	
		            		break;
	            		case 3 :
	            			currAO.objectInstances.add(currO);
		            		break;
	            	}
	            	level--;
	                break;
	        }
        }
 	    parser.close();  	    
 	    return objectDB.importAggregatedObjects(obj,true);
	}
		
	public AggregatedMappingResultId importAggregatedMappingResultFromXML(Reader in) throws XMLStreamException, UnknownSourceException, CacheExecutionException {
		XMLInputFactory factory = XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		factory.setProperty(XMLInputFactory.IS_COALESCING, true);
		XMLStreamReader parser = factory.createXMLStreamReader(in);
		
		AggregatedMappingResult map = null;
		AggregatedObject domainAO = null;
		AggregatedObject rangeAO = null;
		ObjectInstance domainO = null;
		ObjectInstance rangeO = null;			
	
		int level = 0;
		int occ = 1;
		float conf = 1.0f;
		String domainDataSource = null;
		String domainObjectType = null;
		String domainIdAttribute = null;
		String rangeDataSource = null;
		String rangeObjectType = null;
		String rangeIdAttribute = null;
		String attrName = null;
		// range tells whether the current depth-3 element is the nested range agg. It decides how
		// depth-4 elements and closing tags are read, and it stays set until the next depth-3
		// element starts.
		boolean range = false;
		
	    
        while(parser.hasNext()){
         	int event = parser.next();
	        switch(event){
	            case XMLStreamConstants.START_ELEMENT:
	            	level++;
	            	switch(level) {
	            		case 1 : //the domain object type
	            			domainObjectType = parser.getName().getLocalPart();
	            			for(int count=0; count < parser.getAttributeCount(); count++) {
	            				if (parser.getAttributeLocalName(count).equalsIgnoreCase("range")) {
	            					rangeObjectType = parser.getAttributeValue(count);
	            				}
	            			}
	            			if (rangeObjectType == null) {
	            				throw new XMLStreamException("XMLStreamException: no range object type specified!");
	            			}
	            			break;
	            		case 2 : //the aggregated object
	            			if (!parser.getLocalName().equalsIgnoreCase("agg")) {
                				throw new XMLStreamException("XMLStreamException: Could not find aggregate (agg) tag.");
                			}
	            			domainAO = new AggregatedObject(domainObjectType);
	            			break;
	            		case 3 : //the domain or range object
	            			// A nested agg at depth 3 is a range aggregate with its own conf and
	            			// occ, defaulting to 1.0 and 1. Any other name is the data source of a
	            			// domain instance.
	            			if (parser.getLocalName().equalsIgnoreCase("agg")) {
	            				range = true;
	            				rangeAO = new AggregatedObject(rangeObjectType);
	            				conf = 1.0f;
	            				occ = 1;
		            			for(int count=0; count < parser.getAttributeCount(); count++) {
		            				if (parser.getAttributeLocalName(count).equalsIgnoreCase("conf")) {
		            					conf = Float.valueOf(parser.getAttributeValue(count));
		            				}
		            				if (parser.getAttributeLocalName(count).equalsIgnoreCase("occ")) {
		            					occ = Integer.valueOf(parser.getAttributeValue(count));
		            				}
		            			}
		            			break;
	            			}
	            			domainDataSource = parser.getLocalName();
	            			range = false;
	            			// The id attribute is looked up for each domain instance from its own
	            			// data source.
	            			domainIdAttribute = cache.idAttributes[cache.getLdsId(domainObjectType, domainDataSource)];
	            			domainO = new ObjectInstance(domainObjectType,domainDataSource, domainIdAttribute);
	            			break;
	            		case 4 : //the attribute of the domain object or the range data set
	            			// Depth 4 holds an attribute of a domain instance or, inside a range
	            			// agg, a range instance named after its data source.
	            			if (!range) {
	            				attrName = parser.getLocalName();
	            			}
	            			else {
	            				rangeDataSource = parser.getLocalName();
	            				rangeIdAttribute = cache.idAttributes[cache.getLdsId(rangeObjectType, rangeDataSource)];
	            				rangeO = new ObjectInstance(rangeObjectType, rangeDataSource, rangeIdAttribute);     				
	            			}
	            			break;
	            		case 5: //the attributes of the range object
	            			attrName = parser.getLocalName();
	            			break;
	            	}	            
	            	
	                break;
	                
	            case XMLStreamConstants.CHARACTERS:
	                // Inside a range agg, the indentation around range instances is text at depth
	                // 4. It would otherwise be written into domainO under the last domain
	                // attribute name.
	                if (parser.isWhiteSpace()) break; // indentation between elements
	                switch(level) {
	                	case 4:
	                		domainO.setValue(attrName, parser.getText());
		                	break;
	                	case 5:
	                		rangeO.setValue(attrName, parser.getText());
		                	break;
	                }
	                break;
	                
	            case XMLStreamConstants.END_ELEMENT:
	            	// Closing a domain instance (depth 3, range false) adds it to the current
	            	// domain aggregate.
	            	if(level == 3 && !range) {
	            		domainAO.add(domainO);
	            		domainO = null;	            		
	            	}
	            	// Closing the range agg adds one correspondence with the current domainAO. The
	            	// container is created at the first one from the two type names only.
	            	if(level == 3 && range) {
	            		//create a new mapping result container
	            		map = map == null ? new AggregatedMappingResult(domainObjectType, rangeObjectType) : map;
	            		//add the created correspondence
	            		map.addPair(domainAO, rangeAO, conf, occ);	            		
	            		rangeAO = null;
	            	}
	            	// Closing a range instance adds it to the range agg. Depth-4 ends with range
	            	// false are domain attribute elements and need nothing.
	            	if(level == 4 && range) {
	            		rangeAO.add(rangeO);
	            		rangeO = null;;
	            	}
	            	level--;
	                break;
	        }
        }
 	    parser.close();  	    
 	    // map is still null here when no range agg was found.
 	    return objectDB.importAggregatedMappingResult2(map,true);
	}
}
