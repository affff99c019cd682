package de.galvavia.operators;

import de.galvavia.exception.OperatorExecutionException;
import de.galvavia.exception.WrongTypeException;
import de.galvavia.log.PerformanceLogger;
import de.galvavia.mapping.CacheDB;
import de.galvavia.model.AbstractMappingResultId;
import de.galvavia.model.AggregatedMappingResultId;
import de.galvavia.model.AggregatedObjectsId;
import de.galvavia.model.CorrespondenceIds;
import de.galvavia.model.CorrespondenceMeta;
import de.galvavia.model.MappingResultId;
import de.galvavia.model.ObjectInstancesId;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * SetManipulation.java
 * The set operators on object sets (O), mapping results (MR), aggregated objects (AO) and aggregated
 * mapping results (AMR): union, intersect, diff, compose, domain, range, inverse, deleteRedundant.
 * They work in main memory and never change their inputs.<br>
 * A correspondence found in both inputs of union or intersect gets the confidence of a combining function
 * (the constants of the script language); the two-argument forms weight both confidences by their
 * occurrences, and the occurrences add up. Aggregated objects are matched by equal same groups.
 *
 */

public class SetManipulation
{
	// combining functions (ParserCC: %MINIMUM ... %KAPPA)
	private final static int MINIMUM = 1;
	private final static int MAXIMUM = 2;
	private final static int WEIGHTED = 3;
	private final static int OCCURENCE = 4;
	private final static int AVERAGE = 5;
	private final static int LEFTFRACT = 6;
	private final static int RIGHTFRACT = 7;
	private final static int COUNT = 8;
	private final static int SUMLEFT = 9;
	private final static int SUMRIGHT = 10;
	private final static int SUMBOTH = 11;
	private final static int LEFTWEIGHT = 14;
	private final static int RIGHTWEIGHT = 15;
	private final static int MERGEMINIMUM = 17;
	private final static int MERGEMAXIMUM = 18;
	private final static int MERGEAVERAGE = 19;
	private final static int RELATIVELEFT = 21;
	private final static int RELATIVERIGHT = 22;
	private final static int RELATIVEBOTH = 23;
	private final static int RELATIVEMIN = 26;
	private final static int CONTIGUITY = 50;
	private final static int JACCARD = 51;
	private final static int KOSINUS = 52;
	private final static int KAPPA = 53;

	private PerformanceLogger performanceLog;
	private TypeChecker typeChecker;

	public SetManipulation(CacheDB cache, PerformanceLogger performanceLog)
	{
		this.performanceLog = performanceLog;
		this.typeChecker = new TypeChecker(cache);
	}

	// ---------- object sets ----------

	public ObjectInstancesId union(ObjectInstancesId left, ObjectInstancesId right) throws WrongTypeException
	{
		typeChecker.typeCheck("Operator union: incompatible object sets", left, right);
		ObjectInstancesId result = new ObjectInstancesId(left.ldsId == -1 ? right.ldsId : left.ldsId, left.objects);
		result.objects.addAll(right.objects);
		return result;
	}

	public ObjectInstancesId intersect(ObjectInstancesId left, ObjectInstancesId right) throws WrongTypeException
	{
		typeChecker.typeCheck("Operator intersect: incompatible object sets", left, right);
		ObjectInstancesId result = new ObjectInstancesId(left.ldsId == -1 ? right.ldsId : left.ldsId, left.objects);
		result.objects.retainAll(right.objects);
		return result;
	}

	public ObjectInstancesId diff(ObjectInstancesId left, ObjectInstancesId right) throws WrongTypeException
	{
		typeChecker.typeCheck("Operator diff: incompatible object sets", left, right);
		ObjectInstancesId result = new ObjectInstancesId(left.ldsId, left.objects);
		result.objects.removeAll(right.objects);
		return result;
	}

	// ---------- mapping results ----------

	public MappingResultId union(MappingResultId left, MappingResultId right) throws WrongTypeException, OperatorExecutionException
	{
		return merge("union", left, right, true, WEIGHTED, 1, 1);
	}

	/**
	 * @param func combining function for a correspondence of both inputs: %MINIMUM, %MAXIMUM, %AVERAGE (a missing
	 *        confidence counts 0), %WEIGHTED (by occurrence), %OCCURENCE (share of the inputs holding it),
	 *        %LEFTWEIGHT, %RIGHTWEIGHT (that input's confidence, the other's if missing), %MERGEMINIMUM,
	 *        %MERGEMAXIMUM, %MERGEAVERAGE (of the confidences present)
	 */
	public MappingResultId union(MappingResultId left, MappingResultId right, int func) throws WrongTypeException, OperatorExecutionException
	{
		return merge("union", left, right, true, func, 1, 1);
	}

	/**
	 * Union with the weighted average <code>(leftWeight*left + rightWeight*right)/(leftWeight+rightWeight)</code>,
	 * a missing confidence counting 0.
	 */
	public MappingResultId union(MappingResultId left, MappingResultId right, float leftWeight, float rightWeight) throws WrongTypeException, OperatorExecutionException
	{
		return merge("union", left, right, true, AVERAGE, leftWeight, rightWeight);
	}

	public MappingResultId intersect(MappingResultId left, MappingResultId right) throws WrongTypeException, OperatorExecutionException
	{
		return merge("intersect", left, right, false, WEIGHTED, 1, 1);
	}

	public MappingResultId intersect(MappingResultId left, MappingResultId right, int func) throws WrongTypeException, OperatorExecutionException
	{
		return merge("intersect", left, right, false, func, 1, 1);
	}

	public MappingResultId intersect(MappingResultId left, MappingResultId right, float leftWeight, float rightWeight) throws WrongTypeException, OperatorExecutionException
	{
		return merge("intersect", left, right, false, AVERAGE, leftWeight, rightWeight);
	}

	/**
	 * @return the correspondences of left that are not in right, with their confidences
	 */
	public MappingResultId diff(MappingResultId left, MappingResultId right) throws WrongTypeException
	{
		checkMappings("diff", left, right);
		MappingResultId result = new MappingResultId(left.inputLDSId, left.outputLDSId);
		for (CorrespondenceIds id : left.correspondences.keySet())
			if (!right.correspondences.containsKey(id))
				result.correspondences.put(id, copy(left.correspondences.get(id)));
		return result;
	}

	public ObjectInstancesId domain(MappingResultId mapResult)
	{
		return mapResult.domain();
	}

	public ObjectInstancesId range(MappingResultId mapResult)
	{
		return mapResult.range();
	}

	public MappingResultId inverse(MappingResultId mapResult)
	{
		MappingResultId result = new MappingResultId(mapResult.outputLDSId, mapResult.inputLDSId);
		for (CorrespondenceIds id : mapResult.correspondences.keySet())
			result.correspondences.put(new CorrespondenceIds(id.rangeId, id.domainId), copy(mapResult.correspondences.get(id)));
		return result;
	}

	/**
	 * compose(left, right, %AVERAGE, 1, 1, %AVERAGE, 0)
	 */
	public MappingResultId compose(MappingResultId left, MappingResultId right) throws WrongTypeException, OperatorExecutionException
	{
		return compose(left, right, AVERAGE, 1, 1, AVERAGE, 0);
	}

	/**
	 * Composes left: X-&gt;Y and right: Y-&gt;Z to X-&gt;Z. Each path x-&gt;y-&gt;z gets the confidence
	 * <code>funcHor</code> of its two confidences: %MINIMUM, %MAXIMUM, %AVERAGE (weighted with leftWeight and
	 * rightWeight), %WEIGHTED (by occurrence), %LEFTWEIGHT, %RIGHTWEIGHT (the left or right one).
	 * The n paths of a pair (x,z) are combined with <code>funcVer</code>: %MINIMUM, %MAXIMUM, %AVERAGE of the
	 * path confidences; %COUNT n; %SUMLEFT, %SUMRIGHT, %SUMBOTH the sum of the path confidences divided by the
	 * summed confidences of x's correspondences, of z's, or by the mean of both; %LEFTFRACT, %RIGHTFRACT the sum
	 * divided by |Y(x)| or |Y(z)|, the objects of Y linked to x or z; %RELATIVELEFT n/|Y(x)|, %RELATIVERIGHT
	 * n/|Y(z)|, %RELATIVEBOTH 2n/(|Y(x)|+|Y(z)|), %RELATIVEMIN n/min(|Y(x)|,|Y(z)|); %JACCARD, %KOSINUS,
	 * %KAPPA and %CONTIGUITY (contingency coefficient) of the 2x2 table of Y by linked to x and linked to z.
	 * The result's occurrence is n; pairs below minConf are dropped.
	 */
	public MappingResultId compose(MappingResultId left, MappingResultId right, int funcHor, float leftWeight, float rightWeight, int funcVer, float minConf) throws WrongTypeException, OperatorExecutionException
	{
		typeChecker.typeCheck("Operator compose: range of the first and domain of the second mapping result differ",
			new ObjectInstancesId(left.outputLDSId), new ObjectInstancesId(right.inputLDSId));
		MappingResultId result = new MappingResultId(left.inputLDSId, right.outputLDSId);
		compose(left, right, funcHor, leftWeight, rightWeight, funcVer, minConf, result);
		return result;
	}

	// ---------- aggregated objects ----------

	/**
	 * @return the same groups of both, a group of right that equals one of left only once
	 */
	public AggregatedObjectsId union(AggregatedObjectsId left, AggregatedObjectsId right) throws WrongTypeException
	{
		typeChecker.typeCheck("Operator union: incompatible aggregated objects", left, right);
		AggregatedObjectsId result = new AggregatedObjectsId(left.objecttypeId == -1 ? right.objecttypeId : left.objecttypeId);
		result.addAggregatedObjects(left, left.same2Object.keySet(), false);
		addGroups(result, right);
		return result;
	}

	/**
	 * @return the same groups of left that right holds too
	 */
	public AggregatedObjectsId intersect(AggregatedObjectsId left, AggregatedObjectsId right) throws WrongTypeException
	{
		typeChecker.typeCheck("Operator intersect: incompatible aggregated objects", left, right);
		return copy(left, left.getEqualSameIds(right).keySet());
	}

	/**
	 * @return the same groups of left that right does not hold
	 */
	public AggregatedObjectsId diff(AggregatedObjectsId left, AggregatedObjectsId right) throws WrongTypeException
	{
		typeChecker.typeCheck("Operator diff: incompatible aggregated objects", left, right);
		HashSet<Integer> sameIds = new HashSet<Integer>(left.same2Object.keySet());
		sameIds.removeAll(left.getEqualSameIds(right).keySet());
		return copy(left, sameIds);
	}

	// ---------- aggregated mapping results ----------

	public AggregatedMappingResultId union(AggregatedMappingResultId left, AggregatedMappingResultId right) throws WrongTypeException
	{
		checkAggregatedMappings("union", left, right);
		AggregatedMappingResultId result = new AggregatedMappingResultId(union(left.inputObjects, new AggregatedObjectsId(right.inputObjecttypeId)),
			union(left.outputObjects, new AggregatedObjectsId(right.outputObjecttypeId)));
		HashMap<Integer, Integer> domainIds = addGroups(result.inputObjects, right.inputObjects);
		HashMap<Integer, Integer> rangeIds = addGroups(result.outputObjects, right.outputObjects);
		for (CorrespondenceIds id : left.correspondences.keySet())
			result.correspondences.put(id, copy(left.correspondences.get(id)));
		for (CorrespondenceIds id : right.correspondences.keySet())
		{
			CorrespondenceMeta meta = right.correspondences.get(id);
			result.addCorrespondence(domainIds.get(id.domainId), rangeIds.get(id.rangeId), meta.confidence, meta.occurrence);
		}
		return result;
	}

	public AggregatedMappingResultId intersect(AggregatedMappingResultId left, AggregatedMappingResultId right) throws WrongTypeException
	{
		return restrict("intersect", left, right, true);
	}

	public AggregatedMappingResultId diff(AggregatedMappingResultId left, AggregatedMappingResultId right) throws WrongTypeException
	{
		return restrict("diff", left, right, false);
	}

	public AggregatedObjectsId domain(AggregatedMappingResultId mapResult)
	{
		return mapResult.domain();
	}

	public AggregatedObjectsId range(AggregatedMappingResultId mapResult)
	{
		return mapResult.range();
	}

	public AggregatedMappingResultId inverse(AggregatedMappingResultId mapResult)
	{
		AggregatedMappingResultId result = new AggregatedMappingResultId(copy(mapResult.outputObjects, mapResult.outputObjects.same2Object.keySet()),
			copy(mapResult.inputObjects, mapResult.inputObjects.same2Object.keySet()));
		for (CorrespondenceIds id : mapResult.correspondences.keySet())
			result.correspondences.put(new CorrespondenceIds(id.rangeId, id.domainId), copy(mapResult.correspondences.get(id)));
		return result;
	}

	public AggregatedMappingResultId compose(AggregatedMappingResultId left, AggregatedMappingResultId right) throws WrongTypeException, OperatorExecutionException
	{
		return compose(left, right, AVERAGE, 1, 1, AVERAGE, 0);
	}

	/**
	 * Composes as for mapping results; a same group of right's domain joins the equal same group of left's range.
	 */
	public AggregatedMappingResultId compose(AggregatedMappingResultId left, AggregatedMappingResultId right, int funcHor, float leftWeight, float rightWeight, int funcVer, float minConf) throws WrongTypeException, OperatorExecutionException
	{
		typeChecker.typeCheck("Operator compose: range of the first and domain of the second aggregated mapping result differ",
			left.outputObjects, right.inputObjects);
		HashMap<Integer, Integer> sameIds = right.inputObjects.getEqualSameIds(left.outputObjects);
		AggregatedMappingResultId joined = new AggregatedMappingResultId(-1, -1);
		for (CorrespondenceIds id : right.correspondences.keySet())
		{
			Integer sameId = sameIds.get(id.domainId);
			CorrespondenceMeta meta = right.correspondences.get(id);
			// a domain group that left's range does not hold still counts for right's statistics, under an id of its own
			joined.addCorrespondence(sameId != null ? sameId : -1 - id.domainId, id.rangeId, meta.confidence, meta.occurrence);
		}
		AggregatedMappingResultId result = new AggregatedMappingResultId(left.inputObjects, right.outputObjects);
		compose(left, joined, funcHor, leftWeight, rightWeight, funcVer, minConf, result);
		result.inputObjects = result.domain();
		result.outputObjects = result.range();
		return result;
	}

	/**
	 * Deletes a correspondence whose domain and range groups are contained in those of another correspondence,
	 * one of them properly.
	 */
	public AggregatedMappingResultId deleteRedundant2(AggregatedMappingResultId mapResult)
	{
		HashMap<Integer, HashSet<Integer>> domainSubsets = mapResult.inputObjects.getSubsetSameIds(mapResult.inputObjects, false);
		HashMap<Integer, HashSet<Integer>> rangeSubsets = mapResult.outputObjects.getSubsetSameIds(mapResult.outputObjects, false);
		HashSet<CorrespondenceIds> redundant = new HashSet<CorrespondenceIds>();
		for (CorrespondenceIds id : mapResult.correspondences.keySet())
		{
			HashSet<Integer> domainIds = subsets(domainSubsets, id.domainId);
			HashSet<Integer> rangeIds = subsets(rangeSubsets, id.rangeId);
			for (int domainId : domainIds)
				for (int rangeId : rangeIds)
					if (domainId != id.domainId || rangeId != id.rangeId)
						redundant.add(new CorrespondenceIds(domainId, rangeId));
		}
		AggregatedMappingResultId result = new AggregatedMappingResultId(mapResult.inputObjects, mapResult.outputObjects);
		for (CorrespondenceIds id : mapResult.correspondences.keySet())
			if (!redundant.contains(id))
				result.correspondences.put(id, copy(mapResult.correspondences.get(id)));
		result.inputObjects = result.domain();
		result.outputObjects = result.range();
		return result;
	}

	// ---------- numbers ----------


	// ---------- helpers ----------

	private void checkMappings(String op, MappingResultId left, MappingResultId right) throws WrongTypeException
	{
		typeChecker.typeCheck("Operator " + op + ": incompatible domains", new ObjectInstancesId(left.inputLDSId), new ObjectInstancesId(right.inputLDSId));
		typeChecker.typeCheck("Operator " + op + ": incompatible ranges", new ObjectInstancesId(left.outputLDSId), new ObjectInstancesId(right.outputLDSId));
	}

	private void checkAggregatedMappings(String op, AggregatedMappingResultId left, AggregatedMappingResultId right) throws WrongTypeException
	{
		typeChecker.typeCheck("Operator " + op + ": incompatible domains", left.inputObjects, right.inputObjects);
		typeChecker.typeCheck("Operator " + op + ": incompatible ranges", left.outputObjects, right.outputObjects);
	}

	private MappingResultId merge(String op, MappingResultId left, MappingResultId right, boolean union, int func, float leftWeight, float rightWeight) throws WrongTypeException, OperatorExecutionException
	{
		checkMappings(op, left, right);
		MappingResultId result = new MappingResultId(left.inputLDSId == -1 ? right.inputLDSId : left.inputLDSId,
			left.outputLDSId == -1 ? right.outputLDSId : left.outputLDSId);
		HashSet<CorrespondenceIds> ids = new HashSet<CorrespondenceIds>(left.correspondences.keySet());
		if (union)
			ids.addAll(right.correspondences.keySet());
		else
			ids.retainAll(right.correspondences.keySet());
		for (CorrespondenceIds id : ids)
			result.correspondences.put(id, combine(op, left.correspondences.get(id), right.correspondences.get(id), func, leftWeight, rightWeight));
		return result;
	}

	/**
	 * @return the meta data of a correspondence of left, right or both (a missing one is null)
	 */
	private CorrespondenceMeta combine(String op, CorrespondenceMeta left, CorrespondenceMeta right, int func, float leftWeight, float rightWeight) throws OperatorExecutionException
	{
		float l = left == null ? 0 : left.confidence;
		float r = right == null ? 0 : right.confidence;
		int lOcc = left == null ? 0 : left.occurrence;
		int rOcc = right == null ? 0 : right.occurrence;
		float conf;
		switch (func)
		{
			case MINIMUM: conf = Math.min(l, r); break;
			case MAXIMUM: conf = Math.max(l, r); break;
			case WEIGHTED: conf = (lOcc * l + rOcc * r) / (lOcc + rOcc); break;
			case OCCURENCE: conf = ((left == null ? 0 : 1) + (right == null ? 0 : 1)) / 2f; break;
			case AVERAGE: conf = (leftWeight * l + rightWeight * r) / (leftWeight + rightWeight); break;
			case LEFTWEIGHT: conf = left == null ? r : l; break;
			case RIGHTWEIGHT: conf = right == null ? l : r; break;
			case MERGEMINIMUM: conf = left == null ? r : right == null ? l : Math.min(l, r); break;
			case MERGEMAXIMUM: conf = left == null ? r : right == null ? l : Math.max(l, r); break;
			case MERGEAVERAGE: conf = left == null ? r : right == null ? l : (l + r) / 2; break;
			default: throw new OperatorExecutionException("OperatorExecutionException: Operator " + op + ": unknown combining function " + func);
		}
		int mapId = left == null ? right.mapId : (right == null || right.mapId == left.mapId) ? left.mapId : -1;
		return new CorrespondenceMeta(conf, lOcc + rOcc, mapId);
	}

	private float horizontal(int func, CorrespondenceMeta left, CorrespondenceMeta right, float leftWeight, float rightWeight) throws OperatorExecutionException
	{
		switch (func)
		{
			case MINIMUM: return Math.min(left.confidence, right.confidence);
			case MAXIMUM: return Math.max(left.confidence, right.confidence);
			case AVERAGE: return (leftWeight * left.confidence + rightWeight * right.confidence) / (leftWeight + rightWeight);
			case WEIGHTED: return (left.occurrence * left.confidence + right.occurrence * right.confidence) / (left.occurrence + right.occurrence);
			case LEFTWEIGHT: return left.confidence;
			case RIGHTWEIGHT: return right.confidence;
			default: throw new OperatorExecutionException("OperatorExecutionException: Operator compose: unknown horizontal function " + func);
		}
	}

	/**
	 * @param paths number n, sum, minimum and maximum of the path confidences of a pair (x,z)
	 * @param left |Y(x)| and the summed confidences of x's correspondences
	 * @param right |Y(z)| and the summed confidences of z's correspondences
	 * @param sizeY number of objects in Y
	 */
	private float vertical(int func, float[] paths, float[] left, float[] right, int sizeY) throws OperatorExecutionException
	{
		float n = paths[0], sum = paths[1];
		float a = n, b = left[0] - n, c = right[0] - n, d = sizeY - a - b - c;
		switch (func)
		{
			case MINIMUM: return paths[2];
			case MAXIMUM: return paths[3];
			case AVERAGE: return sum / n;
			case COUNT: return n;
			case SUMLEFT: return sum / left[1];
			case SUMRIGHT: return sum / right[1];
			case SUMBOTH: return 2 * sum / (left[1] + right[1]);
			case LEFTFRACT: return sum / left[0];
			case RIGHTFRACT: return sum / right[0];
			case RELATIVELEFT: return n / left[0];
			case RELATIVERIGHT: return n / right[0];
			case RELATIVEBOTH: return 2 * n / (left[0] + right[0]);
			case RELATIVEMIN: return n / Math.min(left[0], right[0]);
			case JACCARD: return a / (a + b + c);
			case KOSINUS: return (float) (a / Math.sqrt((a + b) * (a + c)));
			case KAPPA:
			{
				float po = (a + d) / sizeY;
				float pe = ((a + b) * (a + c) + (c + d) * (b + d)) / ((float) sizeY * sizeY);
				return pe == 1 ? 1 : (po - pe) / (1 - pe);
			}
			case CONTIGUITY:
			{
				double margins = (double) (a + b) * (c + d) * (a + c) * (b + d);
				double chi2 = margins == 0 ? 0 : sizeY * Math.pow(a * d - b * c, 2) / margins;
				return (float) Math.sqrt(chi2 / (chi2 + sizeY));
			}
			default: throw new OperatorExecutionException("OperatorExecutionException: Operator compose: unknown vertical function " + func);
		}
	}

	/**
	 * Puts the composition of left and right into result.
	 */
	private void compose(AbstractMappingResultId left, AbstractMappingResultId right, int funcHor, float leftWeight, float rightWeight, int funcVer, float minConf, AbstractMappingResultId result) throws OperatorExecutionException
	{
		// reject unknown functions before any work
		CorrespondenceMeta one = new CorrespondenceMeta();
		horizontal(funcHor, one, one, 1, 1);
		vertical(funcVer, new float[] { 1, 1, 1, 1 }, new float[] { 1, 1 }, new float[] { 1, 1 }, 1);
		performanceLog.setStartPoint();

		HashMap<Integer, HashSet<CorrespondenceIds>> leftByDomain = left.getHashMap(true);
		HashMap<Integer, HashSet<CorrespondenceIds>> rightByDomain = right.getHashMap(true);
		HashSet<Integer> objectsY = new HashSet<Integer>(left.getHashMap(false).keySet());
		objectsY.addAll(rightByDomain.keySet());
		HashMap<Integer, float[]> rightStats = new HashMap<Integer, float[]>();
		for (CorrespondenceIds id : right.correspondences.keySet())
			add(rightStats, id.rangeId, right.correspondences.get(id).confidence);

		for (int domainId : leftByDomain.keySet())
		{
			float[] leftStats = new float[2];
			HashMap<Integer, float[]> pathStats = new HashMap<Integer, float[]>();
			for (CorrespondenceIds leftId : leftByDomain.get(domainId))
			{
				CorrespondenceMeta leftMeta = left.correspondences.get(leftId);
				leftStats[0]++;
				leftStats[1] += leftMeta.confidence;
				if (rightByDomain.get(leftId.rangeId) != null)
					for (CorrespondenceIds rightId : rightByDomain.get(leftId.rangeId))
						add(pathStats, rightId.rangeId, horizontal(funcHor, leftMeta, right.correspondences.get(rightId), leftWeight, rightWeight));
			}
			for (int rangeId : pathStats.keySet())
			{
				float[] paths = pathStats.get(rangeId);
				float conf = vertical(funcVer, paths, leftStats, rightStats.get(rangeId), objectsY.size());
				if (conf >= minConf)
					result.correspondences.put(new CorrespondenceIds(domainId, rangeId), new CorrespondenceMeta(conf, (int) paths[0], -1));
			}
		}
		performanceLog.setEndPoint("Operator compose (size = " + result.size() + ")");
	}

	/**
	 * Counts a confidence into the statistics of key: number, sum, minimum, maximum.
	 */
	private void add(HashMap<Integer, float[]> stats, int key, float conf)
	{
		float[] values = stats.get(key);
		if (values == null)
			stats.put(key, new float[] { 1, conf, conf, conf });
		else
		{
			values[0]++;
			values[1] += conf;
			values[2] = Math.min(values[2], conf);
			values[3] = Math.max(values[3], conf);
		}
	}

	/**
	 * Adds the same groups of groups to result, each one that result does not hold yet under a new same id.
	 * @return same id in groups -&gt; same id in result
	 */
	private HashMap<Integer, Integer> addGroups(AggregatedObjectsId result, AggregatedObjectsId groups)
	{
		HashMap<Integer, Integer> sameIds = new HashMap<Integer, Integer>();
		for (int sameId : groups.same2Object.keySet())
			sameIds.put(sameId, result.addAggregatedObject(groups, sameId, true));
		return sameIds;
	}

	/**
	 * @return the given same groups of objects under their same ids, with the objects' fused attributes
	 */
	private AggregatedObjectsId copy(AggregatedObjectsId objects, Set<Integer> sameIds)
	{
		AggregatedObjectsId result = new AggregatedObjectsId(objects.objecttypeId);
		result.attrVarId = objects.attrVarId;
		result.addAggregatedObjects(objects, sameIds, false);
		return result;
	}

	private CorrespondenceMeta copy(CorrespondenceMeta meta)
	{
		return new CorrespondenceMeta(meta.confidence, meta.occurrence, meta.mapId);
	}

	/**
	 * @return sameId and the same ids of its proper subsets
	 */
	private HashSet<Integer> subsets(HashMap<Integer, HashSet<Integer>> subsets, int sameId)
	{
		HashSet<Integer> result = new HashSet<Integer>();
		if (subsets.get(sameId) != null)
			result.addAll(subsets.get(sameId));
		result.add(sameId);
		return result;
	}

	/**
	 * Intersect (keep) or diff (drop) the correspondences of left whose same groups right holds with a
	 * correspondence between equal groups.
	 */
	private AggregatedMappingResultId restrict(String op, AggregatedMappingResultId left, AggregatedMappingResultId right, boolean intersect) throws WrongTypeException
	{
		checkAggregatedMappings(op, left, right);
		HashMap<Integer, Integer> domainIds = left.inputObjects.getEqualSameIds(right.inputObjects);
		HashMap<Integer, Integer> rangeIds = left.outputObjects.getEqualSameIds(right.outputObjects);
		AggregatedMappingResultId result = new AggregatedMappingResultId(left.inputObjects, left.outputObjects);
		for (CorrespondenceIds id : left.correspondences.keySet())
		{
			CorrespondenceMeta meta = left.correspondences.get(id);
			Integer domainId = domainIds.get(id.domainId);
			Integer rangeId = rangeIds.get(id.rangeId);
			CorrespondenceMeta other = (domainId == null || rangeId == null) ? null
				: right.correspondences.get(new CorrespondenceIds(domainId, rangeId));
			if (intersect && other != null)
			{
				result.addCorrespondence(id.domainId, id.rangeId, meta.confidence, meta.occurrence);
				result.addCorrespondence(id.domainId, id.rangeId, other.confidence, other.occurrence);
			}
			else if (!intersect && other == null)
				result.correspondences.put(id, copy(meta));
		}
		result.inputObjects = result.domain();
		result.outputObjects = result.range();
		return result;
	}
}
