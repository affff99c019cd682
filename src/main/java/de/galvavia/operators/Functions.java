package de.galvavia.operators;

import de.galvavia.model.AbstractMappingResultId;
import de.galvavia.model.AggregatedMappingResultId;
import de.galvavia.model.AggregatedObjectsId;
import de.galvavia.model.CorrespondenceIds;
import de.galvavia.model.MappingResultId;
import de.galvavia.model.ObjectInstancesId;

import java.util.HashSet;

/**
 * This class contains functions counting objects and correspondences and
 * determining the cardinality of mapping results.
 * 
 */
public class Functions {

	/**
	 * Codes returned by cardinality; 1:N means some domain id repeats, N:1 means some range id
	 * repeats.
	 */
	public final static int CARD11 = 0x01;
	public final static int CARD1N = 0x02;
	public final static int CARDN1 = 0x03;
	public final static int CARDNM = 0x04;

	/**
	 * Returns the number objects of an object set.
	 * 
	 * @param objects
	 *            object set
	 * @return number of objects
	 */
	public Integer count(ObjectInstancesId objects) {
		return new Integer(objects.size());
	}

	/**
	 * Returns the number of correspondences of a mapping result.
	 * 
	 * @param mapResult
	 *            mapping result
	 * @return number of correspondences
	 */
	public Integer count(MappingResultId mapResult) {
		return new Integer(mapResult.correspondences.size());
	}

	/**
	 * Returns the number objects of an object set.
	 * 
	 * @param objects
	 *            object set
	 * @return number of objects
	 */
	public Integer count(AggregatedObjectsId objects) {
		return new Integer(objects.size());
	}

	/**
	 * Returns the number of aggregated objects consisting of exactly nOI
	 * objects.
	 * 
	 * @param objects
	 *            object set
	 * @param nOI
	 *            number of objects within the aggregated object
	 * @return number of objects
	 */
	public Integer count(AggregatedObjectsId objects, int nOI) {
		// Counts same ids whose group has exactly nOI members; a negative nOI always gives 0.
		int n = 0;
		for (int sameId : objects.same2Object.keySet())
			if (objects.same2Object.get(sameId).size() == nOI) n++;
		return n;
	}

	/**
	 * Returns the number of correspondences of a mapping result.
	 * 
	 * @param mapResult
	 *            mapping result
	 * @return number of correspondences
	 */
	public Integer count(AggregatedMappingResultId mapResult) {
		return new Integer(mapResult.correspondences.size());
	}

	/**
	 * Returns the number of correspondences of a mapping result.
	 * 
	 * @param mapResult
	 *            mapping result
	 * @param nDomainOI
	 *            number of objects on the domain side
	 * @param nRangeOI
	 *            number of objects on the range side
	 * @return number of correspondences
	 */
	public Integer count(AggregatedMappingResultId mapResult, int nDomainOI, int nRangeOI) {
		int n = 0;
		for (CorrespondenceIds corr : mapResult.correspondences.keySet()) {
			// Both sides must match exactly; every domain and range id of a correspondence needs
			// an entry in the matching same2Object map.
			if (mapResult.inputObjects.same2Object.get(corr.domainId).size() == nDomainOI &&
				mapResult.outputObjects.same2Object.get(corr.rangeId).size() == nRangeOI)
				n++;
		}
		return n;
	}

	/**
	 * Returns the cardinality of the mapping result.
	 * 
	 * @param mapResult
	 *            mapping result
	 * @return cardinality, i.e., 1:1 (0x01), 1:N (0x02), N:1 (0x03) or N:M (0x04)
	 */
	public Integer cardinality(AbstractMappingResultId mapResult) {
		boolean[] duplicate = new boolean[2];
		// Pass 0 looks for a repeated domain id, pass 1 for a repeated range id; each pass stops
		// at its first repeat. E.g. {(1,2),(1,3)} repeats domain 1 and gives CARD1N.
		for (int count = 0; count < 2; count++) {
			HashSet<Integer> objects = new HashSet<Integer>();
			for (CorrespondenceIds ids : mapResult.correspondences.keySet()) {
				int id = (count == 0?ids.domainId:ids.rangeId);
				if (objects.contains(id)) {
					duplicate[count] = true;
					break;
				}
				objects.add(id);
			}
		}
		// An empty mapping result has no repeats and counts as 1:1.
		if (!duplicate[0] && !duplicate[1]) return CARD11;
		else if (duplicate[0] && !duplicate[1]) return CARD1N;
		else if (!duplicate[0] && duplicate[1]) return CARDN1;
		else if (duplicate[0] && duplicate[1]) return CARDNM;
		// Not reached, since the four cases above cover every combination.
		return null;
	}
}
