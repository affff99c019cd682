/*
 * Holds a set of correspondences between domain ids and range ids, each pair mapped to its
 * metadata, and derives figures from that set. The map is a LinkedHashMap, so every loop here
 * walks pairs in insertion order. computeJointDistribution fills the four JD values of each
 * metadata entry from confidence times occurrence and then clears updateJD. getHashMap groups
 * pairs by domain or range id, and getHashMapBlock splits that grouping into blocks of a fixed
 * number of ids.
 */
package de.galvavia.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;

public abstract class AbstractMappingResultId {


	
	
	/**
	 * Keyed by id pair, so storing the same domain and range id again replaces the metadata;
	 * insertion order is kept, which split and extract rely on.
	 */
	public HashMap<CorrespondenceIds, CorrespondenceMeta> correspondences = 
		new LinkedHashMap<CorrespondenceIds, CorrespondenceMeta>();
	
	
	/**
	 * Cleared by computeJointDistribution once the JD values match the current pairs.
	 */
	public boolean updateJD; 
	
	public final int JD00 = 0;
	public final int JD01 = 1;
	public final int JD10 = 2;
	public final int JD11 = 3;
	
	public static final int LT = 1;
	public static final int LE = 2;
	public static final int EQ = 3;
	public static final int GE = 4;
	public static final int GT = 5;
	
	/**
	 * Gives "(d: r" followed by the metadata text and "), " for each pair, so the last pair is
	 * also followed by a separator.
	 */
	public String toString() {
		StringBuffer result = new StringBuffer();
		for (CorrespondenceIds ids : correspondences.keySet()) {
			result.append("(");
			result.append(ids);
			result.append(correspondences.get(ids));
			result.append("), ");
		}
		
		return result.toString();
	}

	
	/**
	 * Gives the pairs joined by commas, e.g. "(1,5),(2,7)"; the first flag keeps a comma off the
	 * front, and no pairs give an empty string.
	 */
	public String getIdList() {
		StringBuffer result = new StringBuffer();
		boolean first = true;
		for (Iterator<CorrespondenceIds> corrIter = correspondences.keySet().iterator(); corrIter.hasNext(); ) {
			CorrespondenceIds c = corrIter.next();
			if (!first) { result.append(","); }
			result.append("(");
			result.append(c.domainId);
			result.append(",");
			result.append(c.rangeId);
			result.append(")");
			first = false;
		}
		
		return result.toString();
	}


	public int size() {
		return correspondences.size();
	}

	

	/**
	 * Two passes: the first sets each weight to confidence times occurrence and sums it per domain
	 * id, per range id and overall; the second divides. Example with weights (1,a)=2, (1,b)=2,
	 * (2,a)=4: domain sums 1→4 and 2→4, range sums a→6 and b→2, total 8; for (1,a) JD11=2/4=0.5,
	 * JD10=0.5, JD01=(6-2)/(8-4)=1, JD00=0.
	 */
	public void computeJointDistribution() {
		HashMap<Integer,Float> weightDomain = new HashMap();
		HashMap<Integer,Float> weightRange = new HashMap();
		float sumWeight = 0f;
		
		for (Iterator<CorrespondenceIds> iter = correspondences.keySet().iterator(); iter.hasNext(); ) {
			CorrespondenceIds corrIds = iter.next();
			CorrespondenceMeta corrMeta = correspondences.get(corrIds);
			corrMeta.weight = corrMeta.confidence * corrMeta.occurrence;
			float weight = weightDomain.get(corrIds.domainId) == null ? 0f : weightDomain.get(corrIds.domainId);
			weightDomain.put(corrIds.domainId, weight + corrMeta.weight);
			weight = weightRange.get(corrIds.rangeId) == null ? 0f : weightRange.get(corrIds.rangeId);
			weightRange.put(corrIds.rangeId, weight + corrMeta.weight);
			sumWeight += corrMeta.weight;
		}
		
		for (Iterator<CorrespondenceIds> iter = correspondences.keySet().iterator(); iter.hasNext(); ) {
			CorrespondenceIds corrIds = iter.next();
			CorrespondenceMeta corrMeta = correspondences.get(corrIds);
			// Both lookups succeed because the first pass put every id of every pair into these
			// maps.
			float weightD = weightDomain.get(corrIds.domainId);
			float weightR = weightRange.get(corrIds.rangeId);
			// A zero domain sum would divide by zero, so JD11 is set to 1 in that case.
			corrMeta.JD11 = weightD == 0f ? 1f : corrMeta.weight / weightD;
			corrMeta.JD10 = 1f - corrMeta.JD11;
			// Weight of this range id coming from other domain ids, divided by all weight outside
			// this domain id; zero when this domain id holds the whole weight, which would
			// otherwise divide by zero.
			corrMeta.JD01 = sumWeight == weightD ? 0f : (weightR - corrMeta.weight)/(sumWeight - weightD);
			corrMeta.JD00 = 1f - corrMeta.JD01; 
		}
		
		updateJD = false;
	}
	
	/**
	 * Maps each domain id, or each range id when domain is false, to the set of pairs carrying it.
	 */
	public HashMap<Integer,HashSet<CorrespondenceIds>> getHashMap(boolean domain) {
		HashMap<Integer,HashSet<CorrespondenceIds>> hashMap = new HashMap<Integer,HashSet<CorrespondenceIds>>();
		HashSet<CorrespondenceIds> obj;
		for (CorrespondenceIds id : correspondences.keySet()) {
			obj = hashMap.get(domain ? id.domainId : id.rangeId);
			if (obj == null) {
				obj = new HashSet<CorrespondenceIds>();
				hashMap.put(domain ? id.domainId : id.rangeId, obj);
			}
			obj.add(id);
		}
		return hashMap;
	}
	
	/**
	 * blockSize must be positive since it divides the id count. Example: 5 ids with blockSize 2
	 * give blocks of 2, 2 and 1 ids; nBlocks only sizes the list.
	 */
	public ArrayList<HashMap<Integer,HashSet<CorrespondenceIds>>> getHashMapBlock(boolean domain, int blockSize) {
		HashMap<Integer,HashSet<CorrespondenceIds>> hashAll = getHashMap(domain);
		int nBlocks = hashAll.size() / blockSize + (hashAll.size() % blockSize != 0 ? 1 : 0);
		ArrayList<HashMap<Integer,HashSet<CorrespondenceIds>>> hashMapArray = 
			new ArrayList<HashMap<Integer,HashSet<CorrespondenceIds>>>(nBlocks);
		HashMap<Integer,HashSet<CorrespondenceIds>> blockHash = 
			new HashMap<Integer,HashSet<CorrespondenceIds>>();
		int id;
		int cnt = 0;
		for (Iterator<Integer> idIter = hashAll.keySet().iterator(); idIter.hasNext(); ) {
			id = idIter.next().intValue();
			// cnt reaching blockSize means the current block is full; the new block restarts the
			// count at 1 because the current id goes into it.
			if (cnt++ == blockSize) {
				hashMapArray.add(blockHash);
				blockHash = new HashMap<Integer,HashSet<CorrespondenceIds>>();
				cnt = 1;
			}
			blockHash.put(id, hashAll.get(id));
		}
		// Adds the last, possibly partial, block; with no pairs the list stays empty.
		if (!blockHash.isEmpty()) {
			hashMapArray.add(blockHash);
		}
		return hashMapArray;
	}




}
