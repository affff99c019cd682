package de.galvavia.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * This class provides a container to hold mapping results in main memory in one mapping direction. If both
 * mapping directions are needed, an additional instance of this class is required for the opposite direction.
 * A CorrespondenceIds object holds an entire correspondence linking two objects with an additional
 * confidence value.
 *
 */
public class MappingResultId extends AbstractMappingResultId
{
    /**
     * ID of the logical source containing the domain objects of this mapping result */
    public int inputLDSId;
    /**
     * ID of the logical source containing the range objects of this mapping result */
    public int outputLDSId;

    public MappingResultId( int inputLDSId, int outputLDSId )
    {
        super();

        this.inputLDSId = inputLDSId;
        this.outputLDSId = outputLDSId;
    }

    /**
     * this method creates an ObjectInstancesId instance which contains the domain objects of all
     * correspondences of this mapping result.
     */
    public ObjectInstancesId domain()
    {
        ObjectInstancesId result = new ObjectInstancesId( inputLDSId );
        // Ids go into a set, so a domain object in several correspondences appears once.
        Iterator<CorrespondenceIds> itr = correspondences.keySet().iterator();
        
        while( itr.hasNext() )
        {
            result.addId( itr.next().domainId );
        }
        
        return result;
    }
    
    /**
     * this method creates an ObjectInstancesId instance which contains the range objects of all
     * correspondences of this mapping result.
     */
    public ObjectInstancesId range()
    {
        ObjectInstancesId result = new ObjectInstancesId( outputLDSId );
        Iterator<CorrespondenceIds> itr = correspondences.keySet().iterator();
        
        while( itr.hasNext() )
        {
            result.addId( itr.next().rangeId );
        }
        
        return result;
    }
    
    /**
     * this method splits this MappingResultId into chunks with at most chunkSize elements each and
     * returns a list of MappingResultId objects.<br>
     * if chunkSize is less or equal 0, one chunk with this object will be returned.
     */
    public ArrayList<MappingResultId> split( int chunkSize )
    {
        ArrayList<MappingResultId> result = new ArrayList<MappingResultId>();
        
        // This object itself is returned, not a copy, so changes to that chunk change this result.
        if( chunkSize <= 0 )
        {
            result.add( this );
            return (result);
        }

        MappingResultId current = null;
        Iterator<CorrespondenceIds> itr = correspondences.keySet().iterator();
        // size is read once, and count == size flushes the last partial chunk. Five
        // correspondences with chunkSize 2 give chunks of 2, 2 and 1. No correspondences give an
        // empty list.
        int noOfCorr = 0, count = 0, size = size();
        CorrespondenceIds id;
        
        while( itr.hasNext() )
        {
            if( noOfCorr == 0 )
            {
                // A chunk is created only when an element needs it, so no trailing empty chunk
                // appears when size divides evenly.
                current = new MappingResultId( inputLDSId, outputLDSId );
            }
            
            id = itr.next();
            count++; noOfCorr++;
            // Chunks share the same CorrespondenceMeta objects with this result.
            current.correspondences.put( id, correspondences.get( id));
            
            if( (noOfCorr == chunkSize) || (count == size) )
            {
                result.add( current );
                noOfCorr = 0;
            }
        }

        return (result);
    }
    
    /**
     * this method extracts a chunk out of this MappingResultId object and returns it as a new MappingResultId.<br>
     * the chunk begins at position from and has at most the given size.
     */
    public MappingResultId extract( int from, int size )
    {
        // from counts positions in key iteration order. A from at or beyond the size gives an
        // empty result. A size of 0 or less never equals ++added, so everything from that position
        // on is taken.
        MappingResultId result = new MappingResultId( inputLDSId, outputLDSId );
        Iterator<CorrespondenceIds> itr = correspondences.keySet().iterator();
        CorrespondenceIds corr;
        int count = 0, added = 0;
 
        while( itr.hasNext() )
        {
            corr = itr.next();
            if( count >= from )
            {
                result.correspondences.put( corr, correspondences.get( corr) );

                if( ++added == size )
                {
                    return result;
                }
            }

            count++;
        }

        return result;
    }
    
    /**
     * this method filters this MappingResultId by appliing a given filter
     * condition on the confidence values of the correspondences.
     * @param compare the operation to perform the filtering for the confidence values
     *                (1: less, 2: less or equal, 3: equal, 4: greater or equal, 5: greater)
     * @param compareConf reference value for the confidence values
     * @return this method returns a filtered MappingResultId
     */
    public MappingResultId filterByConf( int compare, float compareConf )
    {
        MappingResultId result = new MappingResultId( inputLDSId, outputLDSId );
        CorrespondenceIds corr;
        float conf;
        boolean add;

        for( Iterator<CorrespondenceIds> itr = correspondences.keySet().iterator(); itr.hasNext(); )
        {
            corr = itr.next();
            conf = correspondences.get( corr).confidence;
            add = false;
            
            // A compare value that no case matches leaves add false, so the result is empty.
            switch( compare )
            {
                case LT: { add = (conf < compareConf); break; }
                case LE: { add = (conf <= compareConf); break; }
                case EQ: { add = (conf == compareConf); break; }
                case GE: { add = (conf >= compareConf); break; }
                case GT: { add = (conf > compareConf); break; }
            }
            
            if( add)
            {
                result.correspondences.put( corr, correspondences.get( corr) );
            }
        }

        return result;
    }
    
    /**
     * this method filters this MappingResultId by appliing given filter conditions on the
     * delta-top value of the correspondences.<br>
     * The delta-top value for one correspondence is the difference between the best confidence
     * value of a mapping result for one domain element and the confidence value of the correspondence.
     * @param compare the operation to perform the filtering for the delta-top values
     *                (1: less, 2: less or equal, 3: equal, 4: greater or equal, 5: greater)
     * @param compareDeltaConf reference value for the delta-top values
     * @return this method returns the filtered MappingResultId
     */
    public MappingResultId filterByTopDelta( int compare, float compareDeltaConf )
    {
        MappingResultId result = new MappingResultId( inputLDSId, outputLDSId );
        // The delta is measured within each key group of this map, against that group's best
        // confidence.
        HashMap<Integer, HashSet<CorrespondenceIds>> map = getHashMap( true);
        float conf, maxConf, deltaConf;
        CorrespondenceIds corr;
        boolean add;

        for( Iterator<Integer> itr = map.keySet().iterator(); itr.hasNext(); )
        {
            int domain = itr.next();
            Iterator<CorrespondenceIds> itr1 = map.get( domain ).iterator();

            // maxConf starts at 0, so in a group whose confidences are all negative the delta is
            // measured from 0.
            maxConf = 0;
            while( itr1.hasNext() )
            {
                corr = itr1.next();
                conf = correspondences.get( corr).confidence;
                maxConf = (maxConf < conf) ? conf : maxConf;
            }

            for( itr1 = map.get( domain ).iterator(); itr1.hasNext(); )
            {
                corr = itr1.next();
                // A best confidence of 0.9 and a correspondence at 0.7 give a delta of about 0.2.
                // Float rounding means EQ may not match exactly. The best correspondence always
                // has delta 0, so LE with 0 keeps only the top ones per group.
                deltaConf = maxConf - correspondences.get( corr).confidence;
                add = false;
                
                switch( compare )
                {
                    case LT: { add = (deltaConf < compareDeltaConf); break; }
                    case LE: { add = (deltaConf <= compareDeltaConf); break; }
                    case EQ: { add = (deltaConf == compareDeltaConf); break; }
                    case GE: { add = (deltaConf >= compareDeltaConf); break; }
                    case GT: { add = (deltaConf > compareDeltaConf); break; }
                }
                
                if( add)
                {
                    result.correspondences.put( corr, correspondences.get( corr) );
                }
            }
        }

        return result;
    }
}
