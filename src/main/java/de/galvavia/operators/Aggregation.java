/*
 * Implements the aggregate, group, disAggregate and aggregateStep operators, which turn plain
 * objects and mapping results into aggregated groups keyed by same ids and project them back. The
 * public aggregate entry checks its arguments and wraps each plain O or MR operand into an AO or
 * AMR. It then unions the operands and merges each equivalence input into that union. A
 * mapping-result input is merged by iterating over its correspondences with an optional confidence
 * threshold; an AO input is merged by repeatedly joining paired groups. group folds
 * correspondences that share a domain or range id, disAggregate projects groups onto one LDS, and
 * aggregateStep performs one merge step without repetition.
 */
package de.galvavia.operators;

import de.galvavia.exception.OperatorExecutionException;
import de.galvavia.exception.UnknownSourceException;
import de.galvavia.exception.WrongTypeException;
import de.galvavia.mapping.CacheDB;
import de.galvavia.model.AggregatedMappingResultId;
import de.galvavia.model.AggregatedObjectsId;
import de.galvavia.model.CorrespondenceIds;
import de.galvavia.model.CorrespondenceMeta;
import de.galvavia.model.MappingResultId;
import de.galvavia.model.ObjectInstancesId;

import java.util.HashMap;
import java.util.HashSet;

public class Aggregation
{
    /**
     * Checks that two aggregated object sets have compatible object types; it is built on the
     * shared cache.
     */
    private TypeChecker typeChecker;
    /**
     * Supplies the union used to join several aggregate operands into one result.
     */
    private SetManipulation opsSet;
    /**
     * Only read in the constructor, to take over its cache.
     */
    private Query opsQuery;

    /**
     * Maps LDS ids to object type ids (objecttypesId) and type ids to type entries
     * (objecttypesById), and resolves a datasource name to an LDS id.
     */
    public CacheDB cache;

    /**
     * GROUPLEFT groups by the domain side of each correspondence and GROUPRIGHT by the range side;
     * group rejects any other value.
     */
    public final static int GROUPLEFT = 1;
    public final static int GROUPRIGHT = 2;
    
    /**
     * opsQuery must already hold its cache, since both this class and its TypeChecker are bound to
     * that instance.
     */
    public Aggregation(SetManipulation opsSet_in, Query opsQuery_in)
    {
        opsSet = opsSet_in;
        opsQuery = opsQuery_in;
        cache = opsQuery.cache;
        typeChecker = new TypeChecker(cache);
    }

    
    // AGGREGATION. Legal parameter: 
    // - O (one or more objects from the same LDS and objectType),  
    //   AO (aggregated objects, set directly),
    //   MR (mapping result),  
    //   AMR (aggregated mapping result, set directly)
    // - DS, MR or AO as equivalence input
    //   For MR parameters, object aggregation is done for ALL objects from the necessary sourceLDS 
    //   (i.e.: all elements, independent of whether they are in the domain or range of the MapResult)
    // - C (confidence value) -> Merge iteration is only done for same pairs with confidence >= C
    public Object aggregate(Object[] objects_in, Object[] equivMap, Object confidence_in) throws WrongTypeException
    {
        // CHECK PARAMETERS
        if (equivMap != null)
            for (int count=0; count<equivMap.length; count++)
                if ((!(equivMap[count] instanceof String)) && (!(equivMap[count] instanceof MappingResultId)) && (!(equivMap[count] instanceof AggregatedObjectsId)))
                    throw new WrongTypeException("WrongTypeException: Operator aggregate. 2nd parameter must be (a set of) DS, MR or AO.");
        // The first element decides the category: O or AO means object aggregation, and MR or AMR
        // means mapping aggregation. Every later element must fall in the same category, so a mix
        // such as {O, MR} raises WrongTypeException. An empty objects_in leaves isObject true.
        boolean isObject = true;
        for (int count=0; count<objects_in.length; count++)
                if ((!(objects_in[count] instanceof ObjectInstancesId)) && (!(objects_in[count] instanceof AggregatedObjectsId)))
                {
                    if (!((objects_in[count] instanceof MappingResultId)) && !((objects_in[count] instanceof AggregatedMappingResultId)))
                        throw new WrongTypeException("WrongTypeException: Operator aggregate. Unknown type of 1st parameter (must be O, MR, AO, AMR).");
                    else 
                    {
                        if (count==0)
                            isObject = false;
                        else if (isObject)
                            throw new WrongTypeException("WrongTypeException: Operator aggregate. 1st parameter must be (a set of) O|AO or (a set of) MR|AMR.");
                    }
                }
                else if (count==0)
                    isObject = true;
                else if (!isObject)
                    throw new WrongTypeException("WrongTypeException: Operator aggregate. 1st parameter must be (a set of) O|AO or (a set of) MR|AMR.");
        // -1 marks that no confidence was given; the merge with a mapping result then runs a
        // single forward pass. Integer and float inputs are both accepted, e.g. 1 becomes 1.0f.
        float confidence = -1;
        if (confidence_in != null)
        {
            if (!(confidence_in instanceof Number))
                throw new WrongTypeException("WrongTypeException: Operator aggregate. Unknown type of 3rd parameter (must be I or F).");
            else
                confidence = ((Number) confidence_in).floatValue();
        }
        
        if (isObject) 
            return aggregateO(objects_in, equivMap, confidence);
        else return aggregateMR(objects_in, equivMap, confidence);
    }
    
    private AggregatedObjectsId aggregateO(Object[] objects_in, Object[] equivMap, float confidence) throws WrongTypeException
    {
        // STEP 1: PREJOIN ALL AO's from direct Object Set input (add them all, without merging them)
        AggregatedObjectsId result = null;
        for (int count=0;count<objects_in.length; count++)
        {
            // Plain objects get one group per object; AO operands are used as they are.
            AggregatedObjectsId aggObj = (objects_in[count] instanceof ObjectInstancesId) ?
                aggregate((ObjectInstancesId)objects_in[count]) : (AggregatedObjectsId) objects_in[count];
            result = (result == null) ? aggObj.extract(0, aggObj.size()) : opsSet.union(result, aggObj);  // a copy: the operands stay as they are
        }

        // Without an equivalence input, the result is the unmerged union of the operands.
        if (equivMap == null) return result;
        
        // STEP 2: MERGE AO's (besides AO's from input, all AO's from OSet Objects are attached due to LEFT join's with MR)
        for (int count=0; count < equivMap.length; count++)
            if (equivMap[count] instanceof MappingResultId)
                result = aggregate(result, (MappingResultId) equivMap[count], confidence);
            else if (equivMap[count] instanceof AggregatedObjectsId)
                result = aggregate(result, (AggregatedObjectsId) equivMap[count]);
        
        return result;
    }

    private AggregatedMappingResultId aggregateMR(Object[] mapResults, Object[] equivMap, float confidence) throws WrongTypeException
    {
        // STEP 1: PREJOIN ALL AMR's from direct MR input (add them all, without merging them)
        AggregatedMappingResultId result = null;
        for (int count=0;count<mapResults.length; count++)
        {
            AggregatedMappingResultId aggMap = (mapResults[count] instanceof MappingResultId) ?
                aggregate((MappingResultId)mapResults[count]) : (AggregatedMappingResultId) mapResults[count];
            if (result == null)  // a copy: the operands stay as they are, their groups keep their attributes
            {
                result = opsSet.union(aggMap, new AggregatedMappingResultId(aggMap.inputObjecttypeId, aggMap.outputObjecttypeId));
                // Only the first operand's attrVarId values are set here; operands joined later go
                // through the union in the else branch alone.
                result.inputObjects.attrVarId = aggMap.inputObjects.attrVarId;
                result.outputObjects.attrVarId = aggMap.outputObjects.attrVarId;
            }
            else result = opsSet.union(result, aggMap);
        }

        if (equivMap == null) return result;
        
        // STEP 2: MERGE AO's (besides AO's from input, all AO's from OSet Objects are attached due to LEFT join's with MR)
        for (int count=0; count < equivMap.length; count++)
            if (equivMap[count] instanceof MappingResultId)
                result = aggregate(result, (MappingResultId) equivMap[count], confidence);
            else if (equivMap[count] instanceof AggregatedObjectsId)
                result = aggregate(result, (AggregatedObjectsId) equivMap[count]);
        
        return result;
    }
    
    // MERGE an EquivMap into AggregatedObjects
    private AggregatedObjectsId aggregate(AggregatedObjectsId aggObj, MappingResultId equivMap, float confidence) throws WrongTypeException
    {
        // Both checks compare the AO type with the map's input type and with its output type, so
        // only maps within one object type pass.
        typeChecker.typeCheck("Operator aggregate: Incompatible object types (AO vs. map input object type) ", aggObj, new AggregatedObjectsId(cache.objecttypesId[equivMap.inputLDSId]));
        typeChecker.typeCheck("Operator aggregate: Incompatible object types (AO vs. map output object type) ", aggObj, new AggregatedObjectsId(cache.objecttypesId[equivMap.outputLDSId]));

        boolean inverse = false;
        // Reset to an empty map at the start of each merge.
        aggObj.fusedSameIds = new HashMap<Integer, Integer>();
        
        float conf;
        boolean objectAdded;
        HashMap<CorrespondenceIds, Float> confs = new HashMap<CorrespondenceIds, Float>();  // the squared confidences, equivMap stays as it is
        // Rounds alternate direction. A forward round adds each range object to every group
        // holding its domain object, and an inverse round adds domain objects to groups holding
        // the range object. After each inverse round the stored confidence is squared, so 0.9 is
        // used as 0.9 in rounds 1 and 2, as 0.81 in rounds 3 and 4, and as 0.6561 from round 5 on.
        // With confidence 0.7, that pair stops contributing in round 5.
        do {
            objectAdded = false;
            for (CorrespondenceIds id : equivMap.correspondences.keySet())
            {
                conf = confs.containsKey(id) ? confs.get(id) : equivMap.correspondences.get(id).confidence;
                // Pairs below the threshold add nothing, but their confidence is still squared in
                // inverse rounds.
                if (conf >= confidence)
                {
                    int leftObjectId = inverse ? id.rangeId : id.domainId;
                    int rightObjectId = inverse ? id.domainId : id.rangeId;
                    HashSet<Integer> leftSameIds = aggObj.object2Same.get(leftObjectId);
                    if (leftSameIds != null)
                        for (int sameId : leftSameIds)
                        {
                            // The object is tagged with the LDS of the side it comes from: the
                            // map's output LDS in forward rounds and its input LDS in inverse
                            // ones.
                            boolean add = aggObj.addObjectInstance(rightObjectId, sameId, inverse ? equivMap.inputLDSId : equivMap.outputLDSId);
                            objectAdded = objectAdded || add;
                        }
                }

                // "PROPAGTION OF STRONG OBJECTS": IMPROVE CONFIDENCE (FOR EVERY 2ND ROUND)
                // IT IS ONLY BASED ON SAME ID, NO TSEP FOR EXCEPIONS PROVIDING OBJECT IDS DIRECTLY!
                if (inverse)
                    confs.put(id, conf*conf);
            }
            // Groups that became equal through additions are collapsed before the next round.
            aggObj.deleteDuplicateSameGroups();
            // Flipping here lets the loop test see the next direction. A finished forward round
            // always leads to an inverse round; after an inverse round, the loop goes on only if
            // that round added an object. With confidence -1, the loop ends after the first
            // forward round.
            inverse = !inverse;
        } while (((!(confidence < 0)) && ((objectAdded) || (inverse))));  // iterate only with a given confidence; leave iteration after last inverse if the last has not added any objects
            
        return aggObj;
    }

    // MERGE an AggregatedObjects into AggregatedObjects until no more objects are added
    private AggregatedObjectsId aggregate(AggregatedObjectsId aggObj, AggregatedObjectsId equivObj) throws WrongTypeException
    {
        // Both AOs must share an object type.
        typeChecker.typeCheck("Operator aggregate: Incompatible object types (AO vs. AO) ", aggObj, equivObj);
        
        boolean objectAdded;
        
        do {
            objectAdded = false;
            // Recomputed each round, because enlarged groups can pair with further groups of
            // equivObj. It maps a same id of aggObj to the equivObj same ids paired with it, and
            // each paired equivObj group is added into that aggObj group.
            HashMap<Integer, HashSet<Integer>> jointSameIds = aggObj.getJointSameIds(equivObj);
            for (int leftSameId : jointSameIds.keySet())
                for (int rightSameId : jointSameIds.get(leftSameId))
                {
                    boolean add = aggObj.addAggregatedObject(equivObj, rightSameId, leftSameId);
                    objectAdded |= add;
                }
            aggObj.deleteDuplicateSameGroups();
        } while (objectAdded);
        return aggObj;
    }
    
    
    // MERGE an EquivMap into AggregatedMappingResult
    private AggregatedMappingResultId aggregate(AggregatedMappingResultId aggMapResult, MappingResultId equivMap, float confidence) throws WrongTypeException
    {
        // IN PRINCIPLE, CHECKING RGAINST O'S FROM EQUIVMAPS DS BELONGING TO AMR IS NOT NECESSARY, BUT EASY TO DO
        if (aggMapResult.inputObjects.objecttypeId == cache.objecttypesId[equivMap.inputLDSId])   // LEFT JOIN, NO SKIPPING OF CORRESPONDENCES
            aggMapResult.inputObjects = aggregate(aggMapResult.inputObjects, equivMap, confidence);
        // A side is merged only when its object type matches. If both sides match, each is merged
        // with its own iteration over the map.
        if (aggMapResult.outputObjects.objecttypeId == cache.objecttypesId[equivMap.outputLDSId])
            aggMapResult.outputObjects = aggregate(aggMapResult.outputObjects, equivMap, confidence);
        aggMapResult.fuseDuplicateCorrespondences();  // NOT REALLY NECESSARY, BUT TO BE SURE!
        return aggMapResult;
    }

    // MERGE an AggregatedObjects into AggregatedMappingResult
    private AggregatedMappingResultId aggregate(AggregatedMappingResultId aggMapResult, AggregatedObjectsId equivObj) throws WrongTypeException
    {
        // IN PRINCIPLE, CHECKING RGAINST O'S FROM EQUIVMAPS DS BELONGING TO AMR IS NOT NECESSARY, BUT EASY TO DO
        if (aggMapResult.inputObjects.objecttypeId == equivObj.objecttypeId)   // LEFT JOIN, NO SKIPPING OF CORRESPONDENCES
            aggMapResult.inputObjects = aggregate(aggMapResult.inputObjects, equivObj);
        // Compared against the same equivObj type as the input side, so when input and output
        // types are equal, both sides are merged.
        if (aggMapResult.outputObjects.objecttypeId == equivObj.objecttypeId)
            aggMapResult.outputObjects = aggregate(aggMapResult.outputObjects, equivObj);
        aggMapResult.fuseDuplicateCorrespondences();  // NOT REALLY NECESSARY, BUT TO BE SURE!
        return aggMapResult;
    }
    
    protected AggregatedObjectsId aggregate(ObjectInstancesId objects)
    {
        // Each object gets its own group, with same ids counting up from 1: objects {7, 9} give
        // groups 1 = {7} and 2 = {9}, in set iteration order.
        AggregatedObjectsId result = new AggregatedObjectsId(cache.objecttypesId[objects.ldsId]);
        int sameId = 1;
        for (int id : objects.objects)
            result.addObjectInstance(id, sameId++, objects.ldsId);
        return result;
    }
    
    protected AggregatedMappingResultId aggregate(MappingResultId mapResult)
    {
        // Domain and range are wrapped separately, so same ids start at 1 on each side.
        AggregatedMappingResultId result = new AggregatedMappingResultId(aggregate(mapResult.domain()), aggregate(mapResult.range()));

        // TRANSFER ALL CORRESPONDENCES
        for (CorrespondenceIds ids : mapResult.correspondences.keySet())
        {
            // Objects wrapped above each get a group of their own, so the first same id found is
            // taken as the object's group; the lookup expects domain() and range() to contain
            // every id used by a correspondence.
            int leftSameId = result.inputObjects.object2Same.get(ids.domainId).iterator().next();
            int rightSameId = result.outputObjects.object2Same.get(ids.rangeId).iterator().next();
            CorrespondenceMeta meta = mapResult.correspondences.get(ids);  // a copy: the mapping result keeps its own
            result.correspondences.put(new CorrespondenceIds(leftSameId, rightSameId), new CorrespondenceMeta(meta.confidence, meta.occurrence, meta.mapId));
        }
        return result;
    }
    
    public AggregatedMappingResultId group(MappingResultId mapResult, int groupType) throws OperatorExecutionException
    {
        // Input and output types come from the map's LDSs, whatever groupType is.
        AggregatedMappingResultId result = new AggregatedMappingResultId(cache.objecttypesId[mapResult.inputLDSId], cache.objecttypesId[mapResult.outputLDSId]);
        if ((groupType != GROUPLEFT) && (groupType != GROUPRIGHT)) 
            throw new OperatorExecutionException("OperatorExecutionException: Operator group. Unknown group type (must bei %GROUPLEFT or %GROUPRIGHT).");

        // GROUP TARGET ELEMENTS 
        HashMap<Integer, AggregatedObjectsId> groups = new HashMap<Integer, AggregatedObjectsId>();
        // With GROUPLEFT, each domain object collects all range objects it maps to, keyed by the
        // domain object id; GROUPRIGHT does the reverse. For example, (1,10), (1,11) and (2,10)
        // with GROUPLEFT give groups 1 = {10, 11} and 2 = {10}.
        for (CorrespondenceIds corr : mapResult.correspondences.keySet())
        {
            int sameId = groupType == GROUPLEFT ? corr.domainId : corr.rangeId;
            AggregatedObjectsId agg = groups.get(sameId);
            if (agg == null)
            {
                agg = new AggregatedObjectsId(cache.objecttypesId[groupType == GROUPLEFT ? mapResult.outputLDSId : mapResult.inputLDSId]);
                groups.put(sameId, agg);
            }
            agg.addObjectInstance(groupType == GROUPLEFT ? corr.rangeId : corr.domainId, sameId, groupType == GROUPLEFT ? mapResult.outputLDSId : mapResult.inputLDSId);
        }
        // Each key becomes one correspondence between a one-object group for the key object and
        // the group collected on the other side. The two groups are linked through the same ids
        // that addAggregatedObject returns. A default CorrespondenceMeta is used, so confidence
        // and occurrence are not carried over; the example yields {1} to {10, 11} and {2} to {10}.
        for (int sameId: groups.keySet())
        {
            if (groupType == GROUPLEFT)
            {
                AggregatedObjectsId agg = new AggregatedObjectsId(cache.objecttypesId[mapResult.inputLDSId]);
                agg.addObjectInstance(sameId, sameId, mapResult.inputLDSId);
                result.correspondences.put(new CorrespondenceIds(
                        result.inputObjects.addAggregatedObject(agg, sameId, true), result.outputObjects.addAggregatedObject(groups.get(sameId), sameId, true)),
                        new CorrespondenceMeta());
            }
            else
            {
                // Mirror of the left case: the key is a range object, and the collected group sits
                // on the input side.
                AggregatedObjectsId agg = new AggregatedObjectsId(cache.objecttypesId[mapResult.outputLDSId]);
                agg.addObjectInstance(sameId, sameId, mapResult.outputLDSId);
                result.correspondences.put(new CorrespondenceIds(
                        result.inputObjects.addAggregatedObject(groups.get(sameId), sameId, true), result.outputObjects.addAggregatedObject(agg, sameId, true)),
                        new CorrespondenceMeta());
            }
        }
        return result;
    }
    
    
    // the groupType parameter selects whether correspondences are grouped by their domain or their range same id
    public AggregatedMappingResultId group(AggregatedMappingResultId mapResult, int groupType) throws OperatorExecutionException
    {
        AggregatedMappingResultId result = new AggregatedMappingResultId(mapResult.inputObjecttypeId, mapResult.outputObjecttypeId);
        if ((groupType != GROUPLEFT) && (groupType != GROUPRIGHT)) 
            throw new OperatorExecutionException("OperatorExecutionException: Operator group. Unknown group type (must bei %GROUPLEFT or %GROUPRIGHT).");

        // Each correspondence copies its domain group into the input side and its range group into
        // the output side, both under the same id of the chosen side, so all correspondences
        // sharing that id fold into one pair. For example, GROUPLEFT with (1,5) and (1,6) puts
        // range groups 5 and 6 together under output same id 1 and records correspondence (1,1).
        for (CorrespondenceIds corr : mapResult.correspondences.keySet())
        {
            int sameId = (groupType == GROUPLEFT) ? corr.domainId : corr.rangeId;
            result.inputObjects.addAggregatedObject(mapResult.inputObjects, corr.domainId, sameId);
            result.outputObjects.addAggregatedObject(mapResult.outputObjects, corr.rangeId, sameId);
            CorrespondenceMeta meta = mapResult.correspondences.get(corr);
            // Correspondences sharing a same id all call addCorrespondence for the same (sameId,
            // sameId) pair, each with its own confidence and occurrence.
            result.addCorrespondence(sameId, sameId, meta.confidence, meta.occurrence);
        }
        return result;
    }
    

    // DISAGGREGATES AGGREGATED OBJECTS TO AN INSTANCE OF THE WIDE LDS SPECIFIED
    public ObjectInstancesId disAggregate(AggregatedObjectsId objects, String datasource) throws OperatorExecutionException, UnknownSourceException
    {
        // The LDS is resolved from the AO's object type together with the datasource name.
        int ldsId = cache.getLdsId(cache.objecttypesById[objects.objecttypeId], datasource);
        ObjectInstancesId result = new ObjectInstancesId(ldsId);
        HashSet<Integer> objectIds = objects.lds2Object.get(ldsId);
        // An LDS with no objects in the AO yields an empty ObjectInstancesId rather than an error.
        if (objectIds != null) result.objects.addAll(objectIds);
        return result;
    }
    
    // DISAGGREGATES AGGREGATED MAPPING RESULTS TO A MAPPING RESULT BETWEEN TWO SPECIFIED WIDE LDSs
    public MappingResultId disAggregate(AggregatedMappingResultId mapResult, String domainDatasource, String rangeDatasource) throws OperatorExecutionException, UnknownSourceException
    {
        int domainLdsId = cache.getLdsId(cache.objecttypesById[mapResult.inputObjects.objecttypeId], domainDatasource);
        int rangeLdsId = cache.getLdsId(cache.objecttypesById[mapResult.outputObjects.objecttypeId], rangeDatasource);
        MappingResultId result = new MappingResultId(domainLdsId, rangeLdsId);
        // Each aggregated correspondence expands to the cross product of its domain group members
        // in domainLdsId and its range group members in rangeLdsId. For example, groups {3 in A, 4
        // in B} and {8 in C, 9 in C}, disaggregated to A and C, give (3,8) and (3,9). All expanded
        // pairs share the aggregated correspondence's meta object, and a pair produced twice keeps
        // the meta put last.
        for (CorrespondenceIds ids : mapResult.correspondences.keySet())
            for (int domainObjId : mapResult.inputObjects.same2Object.get(ids.domainId))
            {
                if (mapResult.inputObjects.object2LDS.get(domainObjId) == domainLdsId)
                    for (int rangeObjId : mapResult.outputObjects.same2Object.get(ids.rangeId))
                    {
                        if (mapResult.outputObjects.object2LDS.get(rangeObjId) == rangeLdsId)
                            result.correspondences.put(new CorrespondenceIds(domainObjId,rangeObjId), mapResult.correspondences.get(ids));
                    }
            }
        return result;
    }
    
    // performs a aggregation-step
    public AggregatedObjectsId aggregateStep(AggregatedObjectsId aggObj, MappingResultId equivMap) throws WrongTypeException
    {
        // Same type requirement as the iterated merge.
        typeChecker.typeCheck("Operator aggregate: Incompatible object types (AO vs. map input object type) ", aggObj, new AggregatedObjectsId(cache.objecttypesId[equivMap.inputLDSId]));
        typeChecker.typeCheck("Operator aggregate: Incompatible object types (AO vs. map output object type) ", aggObj, new AggregatedObjectsId(cache.objecttypesId[equivMap.outputLDSId]));

        // Starts from all groups of aggObj, then applies one forward pass with no confidence
        // filter and no repetition.
        AggregatedObjectsId result = new AggregatedObjectsId(aggObj.objecttypeId);
        result.addAggregatedObjects(aggObj, aggObj.same2Object.keySet(), true);

        // For each correspondence, every group containing the domain object gets a copy extended
        // by the range object, which is added back under that same id. The range object is tagged
        // with the map's output LDS.
        for (CorrespondenceIds id : equivMap.correspondences.keySet())
        {
            HashSet<Integer> leftSameIds = aggObj.object2Same.get(id.domainId);
            if (leftSameIds == null) continue;
            for (int sameId : leftSameIds)
            {
                AggregatedObjectsId add = new AggregatedObjectsId(aggObj.objecttypeId);
                add.addAggregatedObject(aggObj, sameId, sameId);
                add.addObjectInstance(id.rangeId, sameId, equivMap.outputLDSId);
                result.addAggregatedObject(add, sameId, true);
            }
        }
        // Collapses groups that ended up identical.
        result.deleteDuplicateSameGroups();
        
        return result;
    }
    
    // performs a aggregation-step
    public AggregatedMappingResultId aggregateStep(AggregatedMappingResultId aggMapResult, MappingResultId equivMap, boolean left) throws WrongTypeException
    {
        // The result starts with aggMapResult's groups and all its correspondences, so the old
        // correspondences stay next to the new ones.
        AggregatedMappingResultId result = new AggregatedMappingResultId(aggMapResult.inputObjects, aggMapResult.outputObjects);
        result.correspondences.putAll(aggMapResult.correspondences);
        
        for (CorrespondenceIds id : equivMap.correspondences.keySet())
        {
            // left picks the side whose groups are extended; on either side, the correspondence's
            // domainId is the object looked up.
            HashSet<Integer> sameIds2 = left ? aggMapResult.inputObjects.object2Same.get(id.domainId) : aggMapResult.outputObjects.object2Same.get(id.domainId);
            if ((sameIds2 == null) || (sameIds2.size() == 0)) continue;
            // Iterating a copy keeps the loop's set fixed even if adding groups below changes the
            // object2Same entries.
            HashSet<Integer> sameIds = new HashSet<Integer>();
            sameIds.addAll(sameIds2);
            for (int sameId : sameIds)
            {
                // Every aggregated correspondence whose same id on the chosen side equals sameId
                // gets a new correspondence. It runs from the extended group, under the id
                // addAggregatedObject returns, to its unchanged other end, and it reuses the old
                // meta.
                for (CorrespondenceIds aggId : aggMapResult.correspondences.keySet())
                {
                    if (left)
                    {
                        if (aggId.domainId != sameId) continue;
                        AggregatedObjectsId add = new AggregatedObjectsId(aggMapResult.inputObjecttypeId);
                        add.addAggregatedObject(aggMapResult.inputObjects, sameId, sameId);
                        add.addObjectInstance(id.rangeId, sameId, equivMap.outputLDSId);
                        int newSameId = result.inputObjects.addAggregatedObject(add, sameId, true);
                        result.correspondences.put(new CorrespondenceIds(newSameId, aggId.rangeId), aggMapResult.correspondences.get(aggId));
                    }
                    else
                    {
                        if (aggId.rangeId != sameId) continue;
                        AggregatedObjectsId add = new AggregatedObjectsId(aggMapResult.outputObjecttypeId);
                        add.addAggregatedObject(aggMapResult.outputObjects, sameId, sameId);
                        // The added object is tagged with the map's output LDS on either side.
                        add.addObjectInstance(id.rangeId, sameId, equivMap.outputLDSId);
                        int newSameId = result.outputObjects.addAggregatedObject(add, sameId, true);
                        result.correspondences.put(new CorrespondenceIds(aggId.domainId, newSameId), aggMapResult.correspondences.get(aggId));
                    }
                }
                
                
            }
        }
        return result;
    }

    // performs a aggregation-step
    public AggregatedMappingResultId aggregateStep(AggregatedMappingResultId aggMapResult, AggregatedMappingResultId equivMap) throws WrongTypeException
    {
        // Seeded the same way as the single-map step.
        AggregatedMappingResultId result = new AggregatedMappingResultId(aggMapResult.inputObjects, aggMapResult.outputObjects);
        result.correspondences.putAll(aggMapResult.correspondences);
        
        // equalSameIds pairs each input same id of aggMapResult with the input same ids of
        // equivMap that getJointSameIds returns. Both correspondence maps come from
        // getHashMap(true) and are read here by an input same id.
        HashMap<Integer, HashSet<Integer>> equalSameIds = aggMapResult.inputObjects.getJointSameIds(equivMap.inputObjects);
        HashMap<Integer, HashSet<CorrespondenceIds>> equivMapHash = equivMap.getHashMap(true);
        HashMap<Integer, HashSet<CorrespondenceIds>> aggMapHash = aggMapResult.getHashMap(true);
    
        System.out.println("Groesse "+aggMapHash.keySet().size());
        int count = 0;
        for (int domainId : aggMapHash.keySet()) 
        {
            System.out.println(++count);
            HashSet<Integer> sameIds2 = equalSameIds.get(domainId);
            if ((sameIds2 == null) || (sameIds2.size() == 0)) continue;
            // A copy, as in the single-map step, so the loop set stays fixed.
            HashSet<Integer> sameIds = new HashSet<Integer>();
            sameIds.addAll(sameIds2);
            for (int sameId : sameIds)
            {
                HashSet<CorrespondenceIds> equivCorr = equivMapHash.get(sameId);
                if ((equivCorr == null) || (equivCorr.size() == 0)) continue;
                // For every pair of an aggMapResult correspondence and an equivMap correspondence,
                // the aggMapResult input group is joined under sameId with the equivMap output
                // group of that correspondence. The merged group gets a new correspondence to the
                // original range same id, with the original meta. For example, one aggregated
                // correspondence and two equivMap ones give two new correspondences.
                for (CorrespondenceIds aggId : aggMapHash.get(domainId))
                    for (CorrespondenceIds equivId : equivCorr)
                    {
                        AggregatedObjectsId add = new AggregatedObjectsId(aggMapResult.inputObjecttypeId);
                        add.addAggregatedObject(aggMapResult.inputObjects, domainId, sameId);
                        add.addAggregatedObject(equivMap.outputObjects, equivId.rangeId, sameId);
                        int newSameId = result.inputObjects.addAggregatedObject(add, sameId, true);
                        result.correspondences.put(new CorrespondenceIds(newSameId, aggId.rangeId), aggMapResult.correspondences.get(aggId));
                    }
            }
        }
        return result;
    }
}
