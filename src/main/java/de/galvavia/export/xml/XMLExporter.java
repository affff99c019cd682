/*
 * Writes object instances, mapping results, aggregated objects and aggregated mapping results from
 * an ObjectDB to a Writer as XML, using a StAX stream writer. Each public method names the root
 * element after an object type looked up in the CacheDB and fetches the data from the ObjectDB in
 * batches sized by batchSize. Each object becomes an element named after its data source, and its
 * attributes become child elements through the two private exportToXML helpers. Mapping results
 * add a range attribute to the root and nest each correspondence, with conf and occ attributes,
 * under its domain object. Every method ends the document and flushes both the StAX writer and the
 * caller's Writer, but closes neither.
 */
package de.galvavia.export.xml;

import de.galvavia.exception.CacheExecutionException;
import de.galvavia.exception.UnknownVariableException;
import de.galvavia.export.ObjectDB;
import de.galvavia.export.java.AggregatedCorrespondence;
import de.galvavia.export.java.AggregatedObject;
import de.galvavia.export.java.AggregatedObjects;
import de.galvavia.export.java.Correspondence;
import de.galvavia.export.java.ObjectInstance;
import de.galvavia.export.java.ObjectInstances;
import de.galvavia.mapping.CacheDB;
import de.galvavia.model.AggregatedMappingResultId;
import de.galvavia.model.AggregatedObjectsId;
import de.galvavia.model.CorrespondenceIds;
import de.galvavia.model.MappingResultId;
import de.galvavia.model.ObjectInstancesId;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.HashSet;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * 
 * xml exporting for mapping results and object instances
 *
 */
public class XMLExporter {
	private ObjectDB objectDB;
	private int batchSize;
	private CacheDB cache;
	
	public XMLExporter(ObjectDB objectDB, CacheDB cache) {
		this.objectDB = objectDB;
		// Read once here. The id-walking loops step by this value, so it must be positive, or a
		// loop over a non-empty input never advances.
		this.batchSize = objectDB.batchSize;
		this.cache = cache;
	}
	
	/**
	 * export the specified object Instances in xml format
	 * 
	 * @param obj
	 * @param out
	 * @throws FactoryConfigurationError
	 * @throws CacheExecutionException 
	 */
	public void exportObjectInstancesToXML(ObjectInstancesId obj, Writer out) throws IOException, XMLStreamException, CacheExecutionException {
		XMLOutputFactory factory = XMLOutputFactory.newInstance();
		XMLStreamWriter writer = factory.createXMLStreamWriter(out);	
				
		// The declaration only names ISO-8859-1; the characters go to out, and the Writer's own
		// encoding decides the bytes.
		writer.writeStartDocument("ISO-8859-1", "1.0");
		
		// The root element is named after the type stored in cache.objecttypes at obj.ldsId.
		writer.writeStartElement(cache.objecttypes[obj.ldsId]);
		int size = obj.size();
		// Walks the ids in windows. With size 250 and batchSize 100, from takes 0, 100 and 200, so
		// three batches are fetched from the ObjectDB.
		for(int from=0; from<size; from=from+batchSize) {
			ObjectInstances curr = objectDB.exportObjectInstances2(obj.extract(from, batchSize));
			for(ObjectInstance o : curr.objectInstances) {
				writer.writeStartElement(o.getDatasource());
				exportToXML(o, writer);
				writer.writeEndElement();
			}	
		}
		writer.writeEndElement();
		
		writer.writeEndDocument();	
		// Flushing the StAX writer first and then out pushes all buffered text through without
		// closing the caller's Writer.
		writer.flush();
		out.flush();
	}
	
	/**
	 * export the specified mapping result in xml format
	 * 
	 * @param map
	 * @param out
	 * @throws IOException
	 * @throws XMLStreamException
	 */
	public void exportMappingResultToXML(MappingResultId map, Writer out) throws IOException, XMLStreamException, CacheExecutionException {
		XMLOutputFactory factory = XMLOutputFactory.newInstance();
		XMLStreamWriter writer = factory.createXMLStreamWriter(out);
		
		// Groups the correspondence ids by domain object id, so all correspondences of one domain
		// can go into the same batch.
		HashMap<Integer,HashSet<CorrespondenceIds>> mapHash = map.getHashMap(true);
		
		writer.writeStartDocument("ISO-8859-1", "1.0");
		
		// The importer rejects a root that has no range attribute, so this attribute is required
		// for reading the file back.
		writer.writeStartElement(cache.objecttypes[map.inputLDSId]);
		writer.writeAttribute("range", cache.objecttypes[map.outputLDSId]);
		
		//this is needed to exploit batch processing
		int currSize=0;
		// count tracks the domains visited. When it reaches size, the last, possibly small, batch
		// is forced out.
		int count = 0;
		int size = mapHash.size();
		// Collects the correspondences of whole domains until at least batchSize are gathered. A
		// domain is never split, so a batch can exceed batchSize: with batchSize 100 and domains
		// of 60 and 50 correspondences, the first stays pending and both are written together as
		// 110. An empty mapHash writes only the empty root.
		MappingResultId currMap = new MappingResultId(map.inputLDSId,map.outputLDSId);
		for(int domainId : mapHash.keySet()) {
			count++;
			for(CorrespondenceIds corr : mapHash.get(domainId)) {
				currMap.correspondences.put(corr,map.correspondences.get(corr));
				currSize++;
			}
			if (currSize >= this.batchSize || count == size) {
				HashMap<ObjectInstance, HashSet<Correspondence>> curr = objectDB.exportMappingResult2Hash(currMap);
				for(ObjectInstance domain : curr.keySet()) {
					//TODO: allow two different object types as domains with the same datasource		
					writer.writeStartElement(domain.getDatasource());
					exportToXML(domain, writer);
							
					for(Correspondence corr : curr.get(domain)) {
						writer.writeStartElement(corr.getOutputObject().getDatasource());
						// Formats the confidence with two decimals. 0.857 rounds to 86 and prints
						// 0.86; 0.05 gives 5 and the padding zero yields 0.05; 1.0 gives 100 and
						// prints 1.00.
						int conf =  Math.round(corr.getConfidence() * 100);
						writer.writeAttribute("conf", String.valueOf(conf/100)+"."+(conf%100 < 10 ? "0" : "")+String.valueOf(conf%100));
						writer.writeAttribute("occ", String.valueOf(corr.getOccurence()));
						exportToXML(corr.getOutputObject(), writer);
						writer.writeEndElement();
					}
					writer.writeEndElement();
				}
				// A new batch object, rather than the old one, keeps the correspondences already
				// written from being sent again.
				currMap = new MappingResultId(map.inputLDSId,map.outputLDSId);
				currSize = 0;
			}
		}
		writer.writeEndElement();
		
		writer.writeEndDocument();	
		writer.flush();
		out.flush();
	}
	
	/**
	 * export the specified aggregated objects in xml format
	 * 
	 * @param obj
	 * @param out
	 * @throws IOException
	 * @throws XMLStreamException
	 * @throws CacheExecutionException 
	 */
	public void exportAggregatedObjectsToXML(AggregatedObjectsId obj, Writer out) throws IOException, XMLStreamException, CacheExecutionException, UnknownVariableException {
		XMLOutputFactory factory = XMLOutputFactory.newInstance();
		XMLStreamWriter writer = factory.createXMLStreamWriter(out);	
				
		writer.writeStartDocument("ISO-8859-1", "1.0");
		
		// Aggregated exports look the type name up by object type id in objecttypesById, not by
		// ldsId.
		writer.writeStartElement(cache.objecttypesById[obj.objecttypeId]);
		int size = obj.size();
		for(int from=0; from<size; from=from+batchSize) {
			AggregatedObjects curr = objectDB.exportAggregatedObjects2(obj.extract(from, batchSize));
			for(AggregatedObject ao : curr.objects) {
				writer.writeStartElement("agg");
				// StAX accepts attributes only before the first child of an element. So the
				// instances with an empty data source are written as agg attributes in this first
				// pass and skipped in the second.
				for(ObjectInstance o : ao.objectInstances)
					if (o.getDatasource().isEmpty()) // the fused attributes, as attributes of agg
						for (String name : o.attributes.keySet())
							writer.writeAttribute(name, o.attributes.get(name));
				for(ObjectInstance o : ao.objectInstances) {
					if (o.getDatasource().isEmpty()) continue;
					writer.writeStartElement(o.getDatasource());
					exportToXML(o, writer);
					writer.writeEndElement();
				}
				writer.writeEndElement();
			}	
		}
		writer.writeEndElement();
		
		writer.writeEndDocument();	
		writer.flush();
		out.flush();
	}
	
	/**
	 * export the specified aggregated mapping result in xml format
	 * 
	 * @param map
	 * @param out
	 * @throws IOException
	 * @throws XMLStreamException
	 */
	public void exportAggregatedMappingResultToXML(AggregatedMappingResultId map, Writer out) throws IOException, XMLStreamException, CacheExecutionException {
		XMLOutputFactory factory = XMLOutputFactory.newInstance();
		XMLStreamWriter writer = factory.createXMLStreamWriter(out);	
				
		HashMap<Integer,HashSet<CorrespondenceIds>> mapHash = map.getHashMap(true);
		
		writer.writeStartDocument("ISO-8859-1", "1.0");
		
		writer.writeStartElement(cache.objecttypesById[map.inputObjecttypeId]);
		writer.writeAttribute("range", cache.objecttypesById[map.outputObjecttypeId]);
		
		//this is needed to exploit batch processing
		int currSize=0;
		int count = 0;
		int size = mapHash.size();
		AggregatedMappingResultId currMap = new AggregatedMappingResultId(map.inputObjecttypeId,map.outputObjecttypeId);
		for(int domainId : mapHash.keySet()) {
			count++;
			for(CorrespondenceIds corr : mapHash.get(domainId)) {
				currMap.correspondences.put(corr,map.correspondences.get(corr));
				// Besides the correspondence, the batch receives the domain aggregate and the
				// range aggregate it refers to, taken by id from map.inputObjects and
				// map.outputObjects.
				currMap.inputObjects.addAggregatedObject(map.inputObjects, domainId, domainId);				
				currMap.outputObjects.addAggregatedObject(map.outputObjects, corr.rangeId, corr.rangeId);
				currSize++;
			}
			if (currSize >= this.batchSize || count == size) {
				HashMap<AggregatedObject, HashSet<AggregatedCorrespondence>> curr = objectDB.exportAggregatedMappingResult2Hash(currMap);
				for(AggregatedObject domain : curr.keySet()) {
	
					// Domain and range are both agg elements. The range agg sits inside the domain
					// agg after the domain's data-source elements, and the aggregated importer
					// tells the two apart by the name agg at the third level.
					writer.writeStartElement("agg");
					exportToXML(domain, writer);
							
					for(AggregatedCorrespondence corr : curr.get(domain)) {
						writer.writeStartElement("agg");
						int conf =  Math.round(corr.getConfidence() * 100);
						writer.writeAttribute("conf", String.valueOf(conf/100)+"."+(conf%100 < 10 ? "0" : "")+String.valueOf(conf%100));
						writer.writeAttribute("occ", String.valueOf(corr.getOccurence()));
						exportToXML(corr.getOutputObject(), writer);
						writer.writeEndElement();
					}
					writer.writeEndElement();
				}
				currMap = new AggregatedMappingResultId(map.inputObjecttypeId,map.outputObjecttypeId);
				currSize = 0;
			}
		}
		writer.writeEndElement();
		
		writer.writeEndDocument();	
		writer.flush();
		out.flush();
	}
	
	private void exportToXML(ObjectInstance obj, XMLStreamWriter writer) throws XMLStreamException {
		for (String name : obj.attributes.keySet()) {
			// XML element names may not start with a digit, so such attributes cannot become
			// elements and are left out.
			if (!name.matches("^\\d.*")) {
				//skip attributes whose names start with a digit
				writer.writeStartElement(name);
				writer.writeCharacters(obj.attributes.get(name));
				writer.writeEndElement();
			}
		}
	}
	
	/**
	 * Writes each member instance as an element named after its data source, holding its attribute
	 * elements.
	 */
	private void exportToXML(AggregatedObject obj, XMLStreamWriter writer) throws XMLStreamException {
		for(ObjectInstance o : obj.objectInstances) {
			writer.writeStartElement(o.getDatasource());
			exportToXML(o, writer);
			writer.writeEndElement();
		}
	}
	
}
