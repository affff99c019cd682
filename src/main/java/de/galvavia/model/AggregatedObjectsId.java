/*
 * Groups object ids into numbered same groups and tracks which LDS id each object belongs to, as
 * four linked maps kept in step by addObjectInstance. Every add path goes through
 * addObjectInstance, which also raises maxSameId so that new ids can be taken as maxSameId + 1.
 * Groups can be copied from another grouping, compared with another grouping by equal, overlapping
 * or contained object sets, and merged when two groups hold the same objects, with fusedSameIds
 * recording where each removed id went. The rest turns groups and LDS ids into comma-separated
 * lists, chunked strings, per-LDS sets or sub-ranges.
 */
package de.galvavia.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class AggregatedObjectsId {
	public int objecttypeId;
	/**
	 * Starts at -1 and is copied along by the extract methods.
	 */
	public int attrVarId;
	
	/**
	 * An object can sit in several same groups and a group holds several objects; these two maps
	 * must stay the inverse of each other.
	 */
	public HashMap<Integer, HashSet<Integer>> object2Same;
	public HashMap<Integer, HashSet<Integer>> same2Object;
	/**
	 * One LDS id per object, the last one given; lds2Object maps the other way.
	 */
	public HashMap<Integer, Integer> object2LDS;
	public HashMap<Integer, HashSet<Integer>> lds2Object;
	/**
	 * Removed same id to the id it was merged into; when a target is itself merged away later,
	 * existing entries are redirected so no value is a removed id.
	 */
	public HashMap<Integer, Integer> fusedSameIds;
	
	public int maxSameId;
	
	public AggregatedObjectsId(int objecttype) {
		objecttypeId = objecttype;
		attrVarId = -1;
		maxSameId = 0;
		object2Same = new HashMap<Integer, HashSet<Integer>>();
		same2Object = new HashMap<Integer, HashSet<Integer>>();
		object2LDS = new HashMap<Integer, Integer>();
		lds2Object = new HashMap<Integer, HashSet<Integer>>();
		fusedSameIds = new HashMap<Integer, Integer>();
	}
	
	/**
	 * Returns true when any of the three sets changed, so re-adding a known object, same id and
	 * LDS id returns false.
	 */
	public boolean addObjectInstance(int objectId, int sameId, int ldsId) {
		boolean result = false;
		object2LDS.put(objectId, ldsId);
		HashSet<Integer> objects;
		objects = object2Same.get(objectId);
		if (objects == null) {
			objects = new HashSet<Integer>();
			object2Same.put(objectId, objects);
		}
		boolean add = objects.add(sameId);
		result |=add;
		
		objects = same2Object.get(sameId);
		if (objects == null) {
			objects = new HashSet<Integer>();
			same2Object.put(sameId, objects);
		}
		add = objects.add(objectId);
		result |= add;
		
		objects = lds2Object.get(ldsId);
		if (objects == null) {
			objects = new HashSet<Integer>();
			lds2Object.put(ldsId, objects);
		}
		add = objects.add(objectId);
		result |= add;
		
		// Keeps maxSameId at the largest id seen, so maxSameId + 1 is not yet in use.
		if (sameId > maxSameId) {
			maxSameId = sameId;
		}
		
		return result;
	}
	
	/**
	 * Copies whole groups from aggObjects; ids it lacks are skipped. With createNewSameId each
	 * copied group gets a fresh id: with maxSameId 10, two groups become 11 and 12, because the
	 * first copy raises maxSameId before the second id is chosen.
	 */
	public void addAggregatedObjects(AggregatedObjectsId aggObjects, 
		Set<Integer> sameIds, boolean createNewSameId) {
		for (Integer same : sameIds) {
			int sameId = same.intValue();
			if (aggObjects.same2Object.get(sameId) == null) continue;
			int newSameId = createNewSameId ? this.maxSameId+1 : sameId;
			for (Integer obj : aggObjects.same2Object.get(sameId)) {
				int objectId = obj.intValue();
				addObjectInstance(objectId, newSameId, aggObjects.object2LDS.get(objectId));
			}
		}
	}
	
	/**
	 * Returns the id of a group here holding exactly the same objects if there is one, otherwise
	 * copies the group and returns its id; -1 when aggObjects has no such group.
	 */
	public int addAggregatedObject(AggregatedObjectsId aggObjects, int sameId, boolean createNewSameId) {
		if (aggObjects.same2Object.get(sameId) == null) return -1;
		// Any equal group here must contain this one object, so only the groups of that object
		// need checking.
		int checkObjId = aggObjects.same2Object.get(sameId).iterator().next().intValue();
		HashSet<Integer> checkSameIds = this.object2Same.get(checkObjId);
		
		int checkSameId;
		if (checkSameIds != null)
		for(Iterator<Integer> sameIter = checkSameIds.iterator(); sameIter.hasNext(); ) {
			checkSameId = sameIter.next().intValue();
			if (this.same2Object.get(checkSameId).equals(aggObjects.same2Object.get(sameId)))
				return checkSameId;
		}
		
		int newSameId = createNewSameId ? this.maxSameId + 1 : sameId;
		// An id already in use is reported but still used, so the objects join that existing
		// group.
		if (this.same2Object.get(newSameId) != null) {
			System.out.println("Same Id gibts bereits!");
		}
		for (Integer obj : aggObjects.same2Object.get(sameId)) {
			int objectId = obj.intValue();
			addObjectInstance(objectId, newSameId, aggObjects.object2LDS.get(objectId));
		}
		return newSameId;
	}
	
	/**
	 * Copies group oldSameId under newSameId with no equality check; oldSameId must exist in
	 * aggObjects.
	 */
	public boolean addAggregatedObject(AggregatedObjectsId aggObjects, int oldSameId, int newSameId) {
		boolean result = false;
		for (Integer obj : aggObjects.same2Object.get(oldSameId)) {
			int objectId = obj.intValue();
			boolean add = addObjectInstance(objectId, newSameId, aggObjects.object2LDS.get(objectId));
			result |= add;
		}
		return result;
	}
	
	/**
	 * Example: groups 4 and 9 both hold {a,b}; the helper returns 9→{4}, group 4 is dropped from
	 * same2Object and object2Same, and fusedSameIds gets 4→9. LDS maps and maxSameId are left as
	 * they are.
	 */
	public void deleteDuplicateSameGroups() {
		HashMap<Integer, HashSet<Integer>> equalSameIds = getMultipleEqualSameIds(this);
		for (Integer leftSame : equalSameIds.keySet()) {
			int leftSameId = leftSame.intValue();
			for (Integer rightSame : equalSameIds.get(leftSame)) {
				int rightSameId = rightSame.intValue();
				// Re-checks existence and equality because an earlier step may already have
				// removed one of the two groups.
				if (leftSameId == rightSameId || same2Object.get(leftSameId) == null
						|| same2Object.get(rightSameId) == null) continue;
				if (!same2Object.get(leftSameId).equals(same2Object.get(rightSameId))) continue;
				HashSet<Integer> objects = same2Object.get(rightSameId);
				for(int objectId: objects) {
					object2Same.get(objectId).remove(rightSameId);
				}
				same2Object.remove(rightSameId);
				// Redirects earlier merges that pointed at the removed id before recording the new
				// one.
				fusedSameIds.replaceAll((fused, into) -> into == rightSameId ? leftSameId : into);
				fusedSameIds.put(rightSameId, leftSameId);
			}
		}
	}
	
	/**
	 * Maps each same id to the lower ids in compare whose object set equals its own, so each pair
	 * is recorded once under the larger id. Every group must be non-empty because one of its
	 * objects stands for it.
	 */
	private HashMap<Integer, HashSet<Integer>> getMultipleEqualSameIds(AggregatedObjectsId compare) {
		HashMap<Integer, HashSet<Integer>> result = new HashMap<Integer, HashSet<Integer>>();
		for (Iterator<Integer> sameIter = same2Object.keySet().iterator(); sameIter.hasNext(); ) {
			int sameId = sameIter.next().intValue();
			HashSet<Integer> objects = same2Object.get(sameId);
			int reprObjId = objects.iterator().next().intValue();
			HashSet<Integer> compareSameIds;
			int compareSameId;
			if ((compareSameIds = compare.object2Same.get(reprObjId)) != null) {
			for (Iterator<Integer> compareIter = compareSameIds.iterator(); compareIter.hasNext(); ) {
				compareSameId = compareIter.next().intValue();
				if (compareSameId >= sameId) continue;
				if (compare.same2Object.get(compareSameId).equals(objects)) {
					HashSet<Integer> equalSameIds;
					if ((equalSameIds = result.get(sameId)) == null) {
						equalSameIds = new HashSet<Integer>();
						result.put(sameId, equalSameIds);
					}
					equalSameIds.add(compareSameId);
				}
			}}
		}
		return result;
	}

	/**
	 * Maps each same id here to an id in compare with the same objects; when compare has several,
	 * the last one iterated wins.
	 */
	public HashMap<Integer, Integer> getEqualSameIds(AggregatedObjectsId compare) {
		HashMap<Integer, Integer> result = new HashMap<Integer, Integer>();
		
		
		for (Iterator<Integer> sameIter = same2Object.keySet().iterator(); sameIter.hasNext(); ) {
			int sameId = sameIter.next().intValue();
			HashSet<Integer> objects = same2Object.get(sameId);
			int reprObjId = objects.iterator().next().intValue();
			HashSet<Integer> compareSameIds;
			int compareSameId;
			if ((compareSameIds = compare.object2Same.get(reprObjId)) != null) {
			for (Iterator<Integer> compareIter = compareSameIds.iterator(); compareIter.hasNext(); ) {
				compareSameId = compareIter.next().intValue();
				if (compare.same2Object.get(compareSameId).equals(objects)) {
					result.put(sameId, compareSameId);
				}
			}}
		}
		return result;
	}
	
	
	
	/**
	 * Maps each same id to all compare ids that share at least one object with it; groups with no
	 * overlap get no entry.
	 */
	public HashMap<Integer, HashSet<Integer>> getJointSameIds(AggregatedObjectsId compare) {
		HashMap<Integer, HashSet<Integer>> result = new HashMap<Integer, HashSet<Integer>>();
		for (Iterator<Integer> sameIter = same2Object.keySet().iterator(); sameIter.hasNext(); ) {
			int sameId = sameIter.next();
			HashSet<Integer> objects = same2Object.get(sameId);
			HashSet<Integer> compareSameIds = new HashSet<Integer>();
			for (Iterator<Integer> objectIter = objects.iterator(); objectIter.hasNext(); ) {
				int objectId = objectIter.next().intValue();
				HashSet<Integer> compareObjects;
				if ((compareObjects = compare.object2Same.get(objectId)) == null) continue;
				int compareSameId;
				for (Iterator<Integer> compareSameIter = compareObjects.iterator(); 
				compareSameIter.hasNext(); ) {
					compareSameId = compareSameIter.next().intValue();
					compareSameIds.add(compareSameId);
				}
				if (compareSameIds.size() > 0) {
					result.put(sameId, compareSameIds);
				}
			}
		}
		return result;
	}
	
	
	/**
	 * Maps each same id to compare groups that share an object with it and lie wholly inside it.
	 * Example: for {a,b,c}, compare groups {a,b} and {a,b,c} both qualify when equal is true, only
	 * {a,b} when it is false.
	 */
	public HashMap<Integer, HashSet<Integer>> getSubsetSameIds(AggregatedObjectsId compare, 
	boolean equal) {
		HashMap<Integer, HashSet<Integer>> result = new HashMap<Integer, HashSet<Integer>>();
		for (Iterator<Integer> sameIter = same2Object.keySet().iterator(); sameIter.hasNext(); ) {
			int sameId = sameIter.next().intValue();
			HashSet<Integer> objects = same2Object.get(sameId);
			HashSet<Integer> subsetSameIds = new HashSet<Integer>();
			for (Iterator<Integer> objectIter = objects.iterator(); objectIter.hasNext(); ) {
				int objectId = objectIter.next().intValue();
				HashSet<Integer> compareObjects;
				if ((compareObjects = compare.object2Same.get(objectId)) == null) continue;
				int compareSameId;

				for (Iterator<Integer> compareSameIter = compareObjects.iterator(); 
				compareSameIter.hasNext(); ) {
					compareSameId = compareSameIter.next().intValue();
					if (objects.containsAll(compare.same2Object.get(compareSameId)) && 
					(equal || !objects.equals(compare.same2Object.get(compareSameId)))) {
						subsetSameIds.add(compareSameId);
					}
				}
				if (subsetSameIds.size() > 0) {
					result.put(sameId, subsetSameIds);
				}
			}
		}
		return result;
	}
	
	
	

	
	/**
	 * Comma-joined same ids, empty when there are no groups.
	 */
	public String getSameIdList() {
		StringBuffer result = new StringBuffer();
		boolean add = false;
		for (Iterator<Integer> sameIter = same2Object.keySet().iterator(); sameIter.hasNext(); ) {
			int sameId = sameIter.next().intValue();
			if (add) { result.append(","); }
			result.append(sameId);
			add = true;
		}
		return result.toString();
	}
	
	
	/**
	 * chunkSize must be positive. The array length is the ceiling of size over chunkSize: 5 ids
	 * with chunkSize 2 give three strings holding 2, 2 and 1 ids.
	 */
	public String[] getSameIdList(int chunkSize) {
		String[] result = new String[size() % chunkSize != 0 ? 
			(size() / chunkSize + 1) : 
			 size() / chunkSize];
		StringBuffer buf = new StringBuffer(chunkSize * 2);
		boolean add = false;
		int count = 0;
		int partition = 0;
		for (Iterator<Integer> sameIter = same2Object.keySet().iterator(); sameIter.hasNext(); ) {
			int sameId = sameIter.next().intValue();
			if (add) { buf.append(","); }
			buf.append(sameId);
			add = true;
			count++;
			if (count == chunkSize) {
				result[partition++] = buf.toString();
				buf = new StringBuffer(chunkSize * 2);
				add = false;
				count = 0;
			}
		}	
		// Stores the last partial chunk; a full last chunk was already stored inside the loop.
		if (count > 0) {
			result[partition] = buf.toString();
		}
		return result;
	}
	
	
	
	
	/**
	 * Comma-joined LDS ids, empty when no object was added.
	 */
	public String getLdsIdList() {
		StringBuffer buf = new StringBuffer(lds2Object.keySet().size() * 2);
		boolean add = false;
		for (Iterator<Integer> ldsIter = lds2Object.keySet().iterator(); ldsIter.hasNext(); ) {
			int ldsId = ldsIter.next().intValue();
			if (add) { buf.append(","); }
			buf.append(ldsId);
			add = true;
		}
		return buf.toString(); 
	}
	
	/**
	 * Per LDS id, its object ids as comma-joined strings of at most chunkSize ids; (size +
	 * chunkSize - 1) / chunkSize is the ceiling, e.g. 7 objects with chunkSize 3 give 3 strings.
	 */
	public HashMap<Integer, String[]> getIdList(int chunkSize) {
		HashMap<Integer, String[]> result = new HashMap<Integer, String[]>();
		for (Iterator<Integer> ldsIter = lds2Object.keySet().iterator(); ldsIter.hasNext(); ) {
			int ldsId = ldsIter.next().intValue();
			int size = lds2Object.get(ldsId).size();
			String[] resultLds = new String[(size + chunkSize - 1) / chunkSize];
			int chunkBlock = 0;
			int count = 0;
			StringBuffer resultBuf = new StringBuffer();
			boolean add = false;
			for (Iterator<Integer> idIter = lds2Object.get(ldsId).iterator(); idIter.hasNext(); ) {
				int id = idIter.next().intValue();
				count++;
				if (add) { resultBuf.append(","); }
				resultBuf.append(id);
				add = true;
				if (count == chunkSize) { 
					resultLds[chunkBlock] = resultBuf.toString();
					chunkBlock++; count = 0; resultBuf = new StringBuffer(); add = false;
				}
			}
			if (count > 0) {
				resultLds[chunkBlock] = resultBuf.toString();
			}
			result.put(ldsId, resultLds);
		}
		return result;
	}
	
	/**
	 * Counts same groups, not objects.
	 */
	public int size() {
		return same2Object.keySet().size();
	}

	
	
	
	
	/**
	 * One ObjectInstancesId per LDS id, in the key order of lds2Object, built from that LDS id's
	 * object set.
	 */
	public ObjectInstancesId[] disaggregateByLDS() {
		Set<Integer> allLDS = this.lds2Object.keySet();
		ObjectInstancesId[] result = new ObjectInstancesId[allLDS.size()];
		int count = 0;
		for (Iterator<Integer> ldsIter = allLDS.iterator(); ldsIter.hasNext(); ) {
			int ldsId = ldsIter.next().intValue();
			result[count] = new ObjectInstancesId(ldsId, this.lds2Object.get(ldsId));
			count++;
		}
		return result;
	}
	
	/**
	 * Skips the first from groups in key order and copies the next size groups with their ids
	 * kept; a size of zero or less copies all the rest.
	 */
	public AggregatedObjectsId extract( int from, int size) {
		AggregatedObjectsId result = new AggregatedObjectsId(this.objecttypeId);
		result.attrVarId = this.attrVarId;
		int count = 0;
		int added = 0;
		for (Iterator<Integer> sameIter = same2Object.keySet().iterator(); sameIter.hasNext(); ) {
			int sameId = sameIter.next().intValue();
			
			if (count >= from) {
				result.addAggregatedObject(this, sameId, sameId);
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
