/*
 * Extends the correspondence set with the two object groupings its ids refer to: domain ids are
 * same ids in inputObjects and range ids are same ids in outputObjects. Pairs are added through
 * addCorrespondence, which merges a repeated pair by occurrence-weighted confidence.
 * fuseDuplicateCorrespondences rewrites pairs after same groups were merged, using each grouping's
 * fusedSameIds. split and extract cut the set into pieces in insertion order, split sharing the
 * groupings and extract copying only the groups its pairs use.
 */
package de.galvavia.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class AggregatedMappingResultId extends AbstractMappingResultId {
	public AggregatedObjectsId inputObjects;
	public AggregatedObjectsId outputObjects;
	
	public int inputObjecttypeId;
	public int outputObjecttypeId;

	/**
	 * Starts with empty groupings for the two object types.
	 */
	public AggregatedMappingResultId(int inputObjecttypeId, int outputObjecttypeId) {
		this.inputObjecttypeId = inputObjecttypeId;
		this.outputObjecttypeId = outputObjecttypeId;
		this.inputObjects = new AggregatedObjectsId(inputObjecttypeId);
		this.outputObjects = new AggregatedObjectsId(outputObjecttypeId);
	}

	/**
	 * Uses the given groupings themselves rather than building new ones; the type ids are read
	 * from them.
	 */
	public AggregatedMappingResultId(AggregatedObjectsId inputObjects, AggregatedObjectsId outputObjects) {
		this.inputObjecttypeId = inputObjects.objecttypeId;
		this.outputObjecttypeId = outputObjects.objecttypeId;
		this.inputObjects = inputObjects;
		this.outputObjects = outputObjects;
	}

	/**
	 * Builds a new grouping holding only the input groups that some pair refers to, with their
	 * same ids kept; ids missing from inputObjects are skipped.
	 */
	public AggregatedObjectsId domain() {
		AggregatedObjectsId result = new AggregatedObjectsId(this.inputObjecttypeId);
		result.attrVarId = this.inputObjects.attrVarId;
		HashSet<Integer> sameIds = new HashSet<Integer>();
		for(CorrespondenceIds ids : correspondences.keySet()) {
			sameIds.add(ids.domainId);
		}
		result.addAggregatedObjects(this.inputObjects, sameIds , false);
		return result;
	}
	
	/**
	 * Counterpart of domain for range ids and outputObjects.
	 */
	public AggregatedObjectsId range() {
		AggregatedObjectsId result = new AggregatedObjectsId(this.outputObjecttypeId);
		result.attrVarId = this.outputObjects.attrVarId;
		HashSet<Integer> sameIds = new HashSet<Integer>();
		for(CorrespondenceIds ids : correspondences.keySet()) {
			sameIds.add(ids.rangeId);
		}
		result.addAggregatedObjects(this.outputObjects, sameIds , false);
		return result;
	}
	
	
	public void fuseDuplicateCorrespondences() {
		// Loops over a copy because pairs are removed from correspondences inside the loop.
		HashMap<CorrespondenceIds, CorrespondenceMeta> loop = new HashMap<CorrespondenceIds, CorrespondenceMeta>();
		loop.putAll(correspondences);
		for (CorrespondenceIds corr : loop.keySet()) {
			Integer newDomainId = inputObjects.fusedSameIds.get(corr.domainId);
			Integer newRangeId = outputObjects.fusedSameIds.get(corr.rangeId);
			// Pairs whose ids were not merged away keep their key.
			if (newDomainId == null && newRangeId == null) {
				continue;
			}
			int domainId = newDomainId == null ? corr.domainId : newDomainId.intValue();
			int rangeId = newRangeId == null ? corr.rangeId : newRangeId.intValue();
			// Re-adds under the surviving ids first, so a pair already stored there is merged with
			// this one, then drops the old key.
			addCorrespondence(domainId, rangeId, correspondences.get(corr).confidence, 
					correspondences.get(corr).occurrence);
			correspondences.remove(corr);
		}
	}
	
	/**
	 * Example: stored confidence 0.8 with occurrence 2, adding 0.5 with occurrence 1 gives (1.6 +
	 * 0.5) / 3 = 0.7 and occurrence 3. A new metadata object replaces the stored one.
	 */
	public void addCorrespondence(int domainId, int rangeId, float confidence, int occurrence) {
		float conf = confidence;
		int occ = occurrence;
		CorrespondenceMeta meta = correspondences.get(new CorrespondenceIds(domainId, rangeId));
		if (meta != null) {
			conf = (meta.occurrence * meta.confidence + occurrence * confidence) /
				(meta.occurrence + occurrence);
			occ = meta.occurrence + occurrence;
		}
		this.correspondences.put(new CorrespondenceIds(domainId, rangeId), 
			new CorrespondenceMeta(conf, occ, -1));
	}
	
	
	/**
	 * A chunkSize of zero or less returns this object itself as the only element. Chunks share the
	 * groupings and the metadata objects with this one.
	 */
	public ArrayList<AggregatedMappingResultId> split(int chunkSize, boolean perObject) {
		ArrayList<AggregatedMappingResultId> result = new ArrayList<AggregatedMappingResultId>();
		if (chunkSize <= 0) {
			result.add(this); return result;
		}
		AggregatedMappingResultId current = null;
		int noOfCorr = 0;
		int count = 0;
		int size = this.size();
		for (CorrespondenceIds id: this.correspondences.keySet()) {
			if (noOfCorr == 0) {
				current = new AggregatedMappingResultId(inputObjects, outputObjects);
			}
			count++;
			// perObject counts the product of the object counts behind both ids, e.g. 2 input and
			// 3 output objects add 6, so a chunk can exceed chunkSize; each id must then be a key
			// in its grouping's same2Object.
			if (perObject) {
				noOfCorr += inputObjects.same2Object.get(id.domainId).size() * 
					outputObjects.same2Object.get(id.rangeId).size(); 
			} else {
				noOfCorr++;
			}
			current.correspondences.put(id, this.correspondences.get(id));
			// count == size closes the final chunk even when it is not full.
			if (noOfCorr >= chunkSize || count == size) {
				result.add(current); noOfCorr = 0;
			}
		}
		return result;
	}
	
	/**
	 * Skips the first from pairs in insertion order and copies the next size pairs; since added is
	 * checked after it is raised, a size of zero or less copies all the rest.
	 */
	public AggregatedMappingResultId extract(int from, int size) {
		AggregatedMappingResultId result = 
			new AggregatedMappingResultId(inputObjecttypeId, outputObjecttypeId);
		result.inputObjects.attrVarId = this.inputObjects.attrVarId;
		result.outputObjects.attrVarId = this.outputObjects.attrVarId;
		int count = 0;
		int added = 0;
		for (CorrespondenceIds corr : this.correspondences.keySet()) {
			if (count >= from) {
				result.correspondences.put(corr, correspondences.get(corr));
				// Copies each object group only once, under its own same id.
				if (result.inputObjects.same2Object.get(corr.domainId) == null) {
					result.inputObjects.addAggregatedObject(this.inputObjects, corr.domainId, corr.domainId);
				}
				if (result.outputObjects.same2Object.get(corr.rangeId) == null) {
					result.outputObjects.addAggregatedObject(this.outputObjects, corr.rangeId, corr.rangeId);
				}
				added++;
				if (added == size) {
					return result;
				}
			}
			count++;
		}
		return result;
	}

	

}
