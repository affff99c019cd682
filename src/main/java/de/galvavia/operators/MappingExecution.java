/*
 * Runs mapping operators over plain object-instance sets and over aggregated same-id sets. Named
 * mappings, matchers and query generation go to MappingHandler. Same-mapping paths, instance
 * mappings and mappings by type come from ExecutionPlanner. Multi-step results are chained with
 * SetManipulation compose and union, and plain results are lifted into aggregated ones with
 * Aggregation. The cache comes from the Aggregation instance and is shared with the TypeChecker;
 * its objecttypes and datasources arrays are indexed by an LDS id. Public operators mostly rewrap
 * failures as OperatorExecutionException, keeping only the operator name and the cause's toString
 * text.
 */
package de.galvavia.operators;

import de.galvavia.exception.CacheExecutionException;
import de.galvavia.exception.MappingExecutionException;
import de.galvavia.exception.OperatorExecutionException;
import de.galvavia.exception.RepositoryOperationException;
import de.galvavia.exception.UnknownMappingException;
import de.galvavia.exception.UnknownSourceException;
import de.galvavia.exception.WrongTypeException;
import de.galvavia.mapping.CacheDB;
import de.galvavia.mapping.MappingHandler;
import de.galvavia.model.AggregatedMappingResultId;
import de.galvavia.model.AggregatedObjectsId;
import de.galvavia.model.CorrespondenceIds;
import de.galvavia.model.CorrespondenceMeta;
import de.galvavia.model.MappingResultId;
import de.galvavia.model.ObjectInstancesId;
import de.galvavia.repository.ExecutionPlanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Executes mapping operators.
 */
public class MappingExecution {
    // Helper types
    private TypeChecker             typeChecker;

    // Core Handlers
    private MappingHandler          mapHandler;
    /**
     * Supplies the same-mapping paths, instance mappings and type-to-mapping lookups used by
     * mapSame, getInstances and the aggregated string map2.
     */
    protected ExecutionPlanner      execPlanner;

    // Operator objects
    private SetManipulation         opsSet;
    private Aggregation             opsAgg;

    /**
     * Read through cache.objecttypes[ldsId] and cache.datasources[ldsId] to turn an LDS id into
     * the object type and data source names the planner expects.
     */
    private CacheDB                 cache;

    public MappingExecution(MappingHandler mapHandler, ExecutionPlanner execPlanner, SetManipulation opsSet,
            Aggregation opsAgg) {

        this.mapHandler = mapHandler;
        this.execPlanner = execPlanner;

        this.opsSet = opsSet;
        this.opsAgg = opsAgg;
        // The cache is taken from the Aggregation object rather than passed in, so a null opsAgg
        // fails here with a NullPointerException.
        this.cache = this.opsAgg.cache;

        // Must follow the cache assignment, because the checker receives this.cache; in the other
        // order it would be given null.
        this.typeChecker = new TypeChecker(this.cache);
    }

    // ---------- Complex Operators ----------------------------------------//
    public MappingResultId match(MappingResultId mapResult, String matcherName)
            throws OperatorExecutionException {
        try {
            // Any Exception, runtime ones included, is turned into an OperatorExecutionException
            // whose message carries only the cause's toString, not the cause itself.
            return this.mapHandler.executeMatcher(mapResult, matcherName);
        } catch (Exception e) {
            throw new OperatorExecutionException("OperatorExecutionException: operator match\n" + e.toString());
        }
    }

    public MappingResultId match(ObjectInstancesId leftObjects, ObjectInstancesId rightObjects, String matcherName)
            throws OperatorExecutionException {
        try {
            return this.mapHandler.executeMatcher(leftObjects, rightObjects, matcherName);
        } catch (Exception e) {
            throw new OperatorExecutionException("OperatorExecutionException: operator match\n" + e.toString());
        }
    }

    public MappingResultId mapSame(ObjectInstancesId inputObjects, String targetDataSource)
            throws OperatorExecutionException {
        try {
            // Each row is one path, an ordered array of mapping names, from the input's object
            // type and data source towards the target source.
            String[][] mappingPaths = this.execPlanner.getSameMappingPaths(
                    this.cache.objecttypes[inputObjects.ldsId], this.cache.datasources[inputObjects.ldsId],
                    targetDataSource);

            MappingResultId result = null;
            MappingResultId pathResult = null;
            for (int count = 0; count < mappingPaths.length; count++) {
                // Empty paths are skipped
                if (mappingPaths[count].length > 0) {
                    pathResult = map2(inputObjects, mappingPaths[count]);
                    // Path results are unioned, so for paths [[a,b],[],[c]] the result is
                    // union(map2(input,[a,b]), map2(input,[c])) and the empty row is ignored.
                    result = (result == null) ? pathResult : this.opsSet.union(result, pathResult);
                }
            }

            if (result == null) {
                // Thrown inside the try, so the catch below rewraps it and the caller sees it
                // nested under the mapSame message.
                throw new Exception("No mapping path to " + targetDataSource + " found.");
            }
            return result;

        } catch (Exception e) {
            throw new OperatorExecutionException("OperatorExecutionException: operator mapSame\n" + e.toString());
        }
    }

    public ObjectInstancesId traverse(ObjectInstancesId inputObjects, Object[] mappings)
            throws OperatorExecutionException {
        try {
            // Applies the mapping chain and keeps only the range, i.e. the objects reached after
            // the last step.
            return map2(inputObjects, mappings).range();
        } catch (Exception e) {
            throw new OperatorExecutionException("OperatorExecutionException: operator traverse\n" + e.toString());
        }
    }

    public AggregatedObjectsId traverse(AggregatedObjectsId inputObjects, Object[] mappings)
            throws OperatorExecutionException {
        try {
            return map2(inputObjects, mappings).range();
        } catch (Exception e) {
            throw new OperatorExecutionException("OperatorExecutionException: operator traverse\n" + e.toString());
        }
    }

    /**
     * Traverse same mappings
     * 
     * @return 
     *         <ul>
     *         <li> r from o || s <->same* R({s|s.type == r.type &&
     *         s.lds==toLDSId})
     */
    public ObjectInstancesId traverseSame(ObjectInstancesId inputObjects, String targetDataSource)
            throws OperatorExecutionException {
        try {
            // A failure in mapSame already arrives as an OperatorExecutionException and is wrapped
            // a second time here.
            return this.opsSet.range(this.mapSame(inputObjects, targetDataSource));
        } catch (Exception e) {
            throw new OperatorExecutionException("OperatorExecutionException: operator traverseSame\n" + e.toString());
        }
    }

    /**
     * Map using mapping of type instance
     * 
     * @param inputObjects
     * @return
     *         <ul>
     *         <li> o from o || instance* ObjectTypeof(o), original LDS
     *         <li> b from b || instance* ObjectTypeof(b), original LDS
     *         <li> mr from mr || instance* ObjectTypeOf(mr.domain),
     *         mr.inLDSId || instance* ObjectTypeOf(mr.range), mr.outLDSId
     */
    public ObjectInstancesId getInstances(ObjectInstancesId inputObjects) throws OperatorExecutionException {
        String[] instanceMappings;
        try {
            // Looks up the instance mappings registered for the input's object type and data
            // source.
            instanceMappings = this.execPlanner.getInstanceMapping(this.cache.objecttypes[inputObjects.ldsId],
                    this.cache.datasources[inputObjects.ldsId]);
        } catch (Exception e) {
            throw new OperatorExecutionException("OperatorExecutionException: "
                    + "Could not get instance mappings for objecttype " + this.cache.objecttypes[inputObjects.ldsId]
                    + " and datasource" + this.cache.datasources[inputObjects.ldsId] + ".\n" + e.toString());
        }

        // A null answer means no instance mapping applies, and the input is handed back unchanged.
        if (instanceMappings == null) {
            return inputObjects;
        }

        for (int count = 0; count < instanceMappings.length; count++) {
            try {
                // The returned mapping result is discarded and the input is returned as is, so
                // this call matters only for what executeIdMapping2 does beyond its return value.
                // The first failing mapping stops the loop after earlier ones have already run.
                this.mapHandler.executeIdMapping2(inputObjects, instanceMappings[count]);
            } catch (Exception e) {
                throw new OperatorExecutionException("OperatorExecutionException: operator getInstances (O), "
                        + "could not execute mapping " + instanceMappings[count] + "\n" + e.toString());
            }
        }

        return inputObjects;
    }

    public MappingResultId getInstances(MappingResultId inputMapping) throws OperatorExecutionException {
        try {
            // Domain and range are handled one after another, each with its own LDS lookup; the
            // mapping result itself is returned unchanged.
            getInstances(inputMapping.domain());
            getInstances(inputMapping.range());
            return inputMapping;
        } catch (OperatorExecutionException e) {
            throw new OperatorExecutionException("OperatorExecutionException: operator getInstances (MR).\n"
                    + e.toString());
        }
    }

    public AggregatedObjectsId getInstances(AggregatedObjectsId inputObjects) throws OperatorExecutionException {
        try {
            // Split into one instance set per LDS, because the plain overload resolves object type
            // and data source from a single ldsId.
            ObjectInstancesId[] instances = inputObjects.disaggregateByLDS();
            for (int count = 0; count < instances.length; count++) {
                getInstances(instances[count]);
            }

            return inputObjects;
        } catch (OperatorExecutionException e) {
            throw new OperatorExecutionException("OperatorExecutionException: operator getInstances (AO).\n"
                    + e.toString());
        }
    }

    public AggregatedMappingResultId getInstances(AggregatedMappingResultId inputMapping)
            throws OperatorExecutionException {
        try {
            // Both sides reuse the aggregated-objects overload, which splits each side by LDS
            // again.
            getInstances(inputMapping.inputObjects);
            getInstances(inputMapping.outputObjects);

            return inputMapping;
        } catch (OperatorExecutionException e) {
            throw new OperatorExecutionException("OperatorExecutionException: operator getInstances (AMR).\n"
                    + e.toString());
        }
    }

    public void setCache(int cacheValue) {
        // Passes the value straight to the handler; nothing here interprets it.
        this.mapHandler.setCache(cacheValue);
    }

    // --------------------- Mappings ----------------------------------------//

    /**
     * Identity Mapping
     * 
     * @param objects
     * @return
     *         <ul>
     *         <li> r->r for all r from inputObjects=objects
     */
    public MappingResultId map(ObjectInstancesId objects) {
        // Input and output use the same LDS, and each id maps to itself with fresh metadata:
        // objects {3,7} give 3->3 and 7->7, and an empty set gives an empty result.
        MappingResultId result = new MappingResultId(objects.ldsId, objects.ldsId);
        for (int id : objects.objects) {
            result.correspondences.put(new CorrespondenceIds(id, id), new CorrespondenceMeta());
        }

        return result;
    }

    /**
     * Identity Mapping
     * 
     * @param objects
     * @return
     *         <ul>
     *         <li> {s->s| for all s from Same(Obj)}->{s->s| for all s from
     *         Same(Obj)}
     */
    public AggregatedMappingResultId map(AggregatedObjectsId objects) {
        AggregatedMappingResultId result = new AggregatedMappingResultId(objects, objects);
        // Every same id in the key set of same2Object becomes a self-correspondence, whatever
        // objects it groups.
        for (int sameId : objects.same2Object.keySet()) {
            result.correspondences.put(new CorrespondenceIds(sameId, sameId), new CorrespondenceMeta());
        }

        return result;
    }

    public MappingResultId map2(ObjectInstancesId inputObjects, Object[] mappings) throws OperatorExecutionException,
            UnknownMappingException, WrongTypeException, UnknownSourceException {
        // Placeholder with LDS ids -1; an empty mappings array returns it unchanged.
        MappingResultId result = new MappingResultId(-1, -1);
        MappingResultId mapResult = null;

        try {
            for (int count = 0; count < mappings.length; count++) {
                // From the second step on, the input is the range of the chain so far. For ["a",
                // mr], step 0 gives r0 = map2(input,"a"), step 1 filters mr to r0.range(), and the
                // result is compose(r0, filtered).
                inputObjects = (count == 0) ? inputObjects : result.range();
                mapResult = null;

                if (mappings[count] instanceof String) {
                    mapResult = map2(inputObjects, (String) mappings[count]);
                }
                // The two instanceof tests exclude each other, so at most one branch sets
                // mapResult per element.
                if (mappings[count] instanceof MappingResultId) {
                    mapResult = map2(inputObjects, (MappingResultId) mappings[count]);
                }

                // Any other element type leaves mapResult null and ends the chain with this error.
                if (mapResult == null) {
                    throw new OperatorExecutionException(
                            "OperatorExecutionException: Operator map. Mapping '" + mappings[count]
                                    + "' is neither a mappings name nor a MR.");
                }

                result = (count == 0) ? mapResult : this.opsSet.compose(result, mapResult);
            }

            return result;
        } catch (MappingExecutionException e) {
            // Only MappingExecutionException is rewrapped here; the other declared exceptions
            // propagate as they are.
            throw new OperatorExecutionException("OperatorExecutionException. Operator map.\n" + e.toString());
        }
    }

    public ArrayList<String> queryGen(ObjectInstancesId inputObjects, String mapping) throws UnknownMappingException,
            CacheExecutionException, OperatorExecutionException {
        try {
            // Delegates query generation for one named mapping over the given objects.
            return this.mapHandler.executeQueryGenMapping(inputObjects, mapping);
        } catch (MappingExecutionException e) {
            throw new OperatorExecutionException("OperatorExecutionException. Operator queryGen.\n" + e.toString());
        }
    }

    private MappingResultId map2(ObjectInstancesId inputObjects, String mapping) throws MappingExecutionException,
            UnknownMappingException, UnknownSourceException {
        // Get MR
        return this.mapHandler.executeIdMapping2(inputObjects, mapping);
    }

    /**
     * Type-checks the objects against the mapping result's input LDS, then keeps only the
     * correspondences whose domain id is among the objects, reusing each metadata object: {1->5,
     * 2->6} restricted to {1} gives {1->5}.
     */
    private MappingResultId map2(ObjectInstancesId objects, MappingResultId mapResult) throws WrongTypeException {
        // Typecheck
        this.typeChecker.typeCheck("Operator compose: Incompatible mapping results", objects, new ObjectInstancesId(
                mapResult.inputLDSId));

        // Apply MR::JoinOps
        MappingResultId result = new MappingResultId(mapResult.inputLDSId, mapResult.outputLDSId);
        for (CorrespondenceIds ids : mapResult.correspondences.keySet()) {
            if (objects.objects.contains(ids.domainId)) {
                result.correspondences.put(ids, mapResult.correspondences.get(ids));
            }
        }

        return result;
    }

    /**
     * Aggregated counterpart of the plain chain: plain mapping results are aggregated before use,
     * aggregated ones are used directly, and each later step starts from the previous
     * outputObjects.
     */
    public AggregatedMappingResultId map2(AggregatedObjectsId inputObjects, Object[] mappings)
            throws OperatorExecutionException,
            UnknownMappingException,
            WrongTypeException,
            UnknownSourceException {
        AggregatedMappingResultId result = new AggregatedMappingResultId(-1, -1);
        AggregatedMappingResultId mapResult = null;

        try {
            for (int count = 0; count < mappings.length; count++) {
                // Chaining uses the output side of the accumulated aggregated result in place of a
                // range call.
                inputObjects = (count == 0) ? inputObjects : result.outputObjects;
                mapResult = null;

                if (mappings[count] instanceof String) {
                    mapResult = map2(inputObjects, (String) mappings[count]);
                }
                if (mappings[count] instanceof MappingResultId) {
                    mapResult = map2(inputObjects, this.opsAgg.aggregate((MappingResultId) mappings[count]));
                }
                if (mappings[count] instanceof AggregatedMappingResultId) {
                    mapResult = map2(inputObjects, (AggregatedMappingResultId) mappings[count]);
                }

                if (mapResult == null) {
                    throw new OperatorExecutionException(
                            "OperatorExecutionException: Operator map. Mapping '" + mappings[count]
                                    + "' is neither a mappings name nor a MR.");
                }

                result = (count == 0) ? mapResult : this.opsSet.compose(result, mapResult);
            }

            return result;
        } catch (MappingExecutionException e) {
            throw new OperatorExecutionException("OperatorExecutionException. Operator map.\n" + e.toString());
        }
    }

    /**
     * Treats the string as a mapping name when the handler knows it, and otherwise as a mapping
     * type resolved per data source of each LDS part.
     */
    private AggregatedMappingResultId map2(AggregatedObjectsId inputObjects, String mapping)
            throws MappingExecutionException, UnknownMappingException, OperatorExecutionException,
            WrongTypeException, UnknownSourceException {

        AggregatedMappingResultId mapResult = null;
        ObjectInstancesId[] objects = inputObjects.disaggregateByLDS();
        String[] mappings = null;

        // Check if mapping is a mapping
        int ldsId = -1;
        // Resolved once, before the loop, so every part is tested against the same answer.
        boolean isMapping = this.mapHandler.containsMapping(mapping);
        if (isMapping) {
            ldsId = this.mapHandler.getMapping(mapping).inputLDSId;
            // For a known mapping this result is non-null before the loop. If no part has the
            // mapping's input LDS, the type lookups below are unioned onto it, and the null check
            // after the loop cannot fire.
            mapResult = new AggregatedMappingResultId(inputObjects.objecttypeId, this.mapHandler.getMapping(mapping).outputObjecttypeId);
        }

        // Step 1: Execute mapping functions
        int count = 0;
        try {
            for (count = 0; count < objects.length; count++) {
                // Case: String is mapping, then execute it for the LDS of
                // the mapping's input
                if (isMapping && objects[count].ldsId == ldsId) {
                    // Only the part whose LDS equals the mapping's input LDS is mapped. Its
                    // aggregated result is filtered against the whole input and returned at once,
                    // so any remaining parts are not visited.
                    mapResult = map2(inputObjects, this.opsAgg.aggregate(map2(objects[count], mapping)));
                    return mapResult;
                }

                // Case: String is type, then execute all mappings
                mappings = this.execPlanner.getMappingsByType(this.cache.datasources[objects[count].ldsId], mapping);
                if (mappings != null) {
                    for (int mapcount = 0; mapcount < mappings.length; mapcount++) {
                        AggregatedMappingResultId result = this.opsAgg.aggregate(map2(objects[count], mappings[mapcount]));
                        // Results from all parts and all matching mappings are merged by union
                        // into one aggregated result.
                        mapResult = (mapResult == null) ? result : this.opsSet.union(mapResult, result);
                    }
                }
            }
        } catch (RepositoryOperationException e) {
            // Only planner failures are rewrapped here; other declared exceptions leave unchanged.
            throw new OperatorExecutionException("OperatorExecutionException: operator aggregateMap\n" + e.toString());
        }

        // Step 2: Return result or error if no mapping is found
        if (mapResult == null) {
            throw new OperatorExecutionException("OperatorExecutionException: no mapping of type " + mapping
                    + " found.");
        }
        // The merged result is filtered once more against the full input, so only correspondences
        // reachable from its same ids remain.
        return map2(inputObjects, mapResult);
    }

    /**
     * Type-checks the input against the result's input side, then rewrites each correspondence
     * onto the input's same ids, producing a result from the given objects to the mapping's output
     * objects.
     */
    private AggregatedMappingResultId map2(
            AggregatedObjectsId inputObjects,
            AggregatedMappingResultId aggMapResult)
            throws MappingExecutionException, UnknownMappingException, OperatorExecutionException, WrongTypeException {
        // Typecheck
        this.typeChecker.typeCheck("Operator map: Incompatible mapping results", inputObjects,
                aggMapResult.inputObjects);

        AggregatedMappingResultId result = new AggregatedMappingResultId(inputObjects, aggMapResult.outputObjects);

        // Get intersection between object and mapresult domain
        HashMap<Integer, HashSet<Integer>> jointSameIds = aggMapResult.inputObjects.getJointSameIds(inputObjects);

        // Traverse mapping
        for (CorrespondenceIds corr : aggMapResult.correspondences.keySet()) {
            // Correspondences whose domain has no joint input id are dropped.
            if (jointSameIds.get(corr.domainId) == null) {
                continue;
            }

            // Each correspondence fans out to every joined input id: joint {10 -> {1,2}} with
            // 10->20 gives 1->20 and 2->20, sharing one metadata object.
            for (int leftSameId : jointSameIds.get(corr.domainId)) {
                result.correspondences.put(new CorrespondenceIds(leftSameId, corr.rangeId),
                        aggMapResult.correspondences.get(corr));
            }
        }

        return result;
    }
}
