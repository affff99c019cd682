package de.galvavia.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * This class provides a container to hold a list of object ids belonging to one logical source.
 */
public class ObjectInstancesId
{
    /**
     * This is the ID of the logical source the object ids belong to */
    public int ldsId;
    /**
     * This is a HashSet storing the Integer ids of object instances */
    public HashSet<Integer> objects; 
    
    public ObjectInstancesId( int ldsId )
    {
        this.ldsId = ldsId;
        // LinkedHashSet drops duplicate ids and keeps insertion order, which split, extract and
        // getIdList follow.
        objects = new LinkedHashSet<Integer>();
    }

    /**
     * This constructor may be used if you have a set of Integer instances holding object ids which shall be
     * used to construct this object. The ids are copied to a new container.
     */
    public ObjectInstancesId( int ldsId, HashSet<Integer> objects )
    {
        this.ldsId = ldsId;
        // This copy uses a plain HashSet, so insertion order is not kept for these ids.
        this.objects = new HashSet<Integer>();

        for( Iterator<Integer> itr = objects.iterator(); itr.hasNext(); )
        {
            this.objects.add( itr.next() );
        }
    }

    public void addId( int id )
    {
        objects.add( id );
    }

    public int size()
    {
        return (objects.size());
    }

    /**
     * This method returns the object id list of this object as one String with comma separated
     * list of id values.
     */
    public String getIdList()
    {
        StringBuffer result = new StringBuffer();
        boolean add = false;
        
        for( Iterator<Integer> itr = objects.iterator(); itr.hasNext(); )
        {
            int id = itr.next();

            if( add)
                result.append( "," );
            result.append( id );
            add = true;
        }
        
        return (result.toString());
    }

    /**
     * This method returns the object id list of this object as one String array. Each
     * entry of the array will contain at most chunkSize id values.
     * @param chunkSize length of chunks to use
     * @return String array containing chunks of the id list
     */
    public String[] getIdList( int chunkSize )
    {
        int size = objects.size();
        // The chunk count rounds up: 5 ids with chunkSize 2 give "a,b", "c,d" and "e". When ids
        // exist, chunkSize 0 throws ArithmeticException. An empty set gives one empty string.
        String[] result = new String[( size == 0 ) ? 1 : (size + chunkSize - 1) / chunkSize ];

        if( size == 0 )
        {
            result[0] = "";
            return( result );
        }

        int chunkBlock = 0, count = 0;
        StringBuffer resultBuf = new StringBuffer();
        boolean add = false;
        int id;

        for( Iterator<Integer> itr = objects.iterator(); itr.hasNext(); )
        {
            id = itr.next();
            count++;
            
            if( add)
                resultBuf.append( "," );
            
            resultBuf.append( id );
            add = true;
            
            if( count == chunkSize )
            {
                result[chunkBlock] = resultBuf.toString();
                chunkBlock++;
                count = 0;
                resultBuf = new StringBuffer();
                add = false;
            }
        }
        
        // This flushes the final partial chunk. When the size divides evenly, add is false and
        // nothing is written.
        if( add)
            result[chunkBlock] = resultBuf.toString();
        
        return (result);
    }

    /**
     * This method splits this ObjectInstancesId into chunks with at most chunkSize elements each and
     * returns a list of ObjectInstancesId objects.<br>
     * if chunkSize is less or equal 0, one chunk with this object will be returned.
     */
    public ArrayList<ObjectInstancesId> split( int chunkSize )
    {
        ArrayList<ObjectInstancesId> result = new ArrayList<ObjectInstancesId>();

        if( chunkSize <= 0 )
        {
            // This object itself is returned, not a copy.
            result.add( this );
            return (result);
        }

        ObjectInstancesId current = null;
        int noOfObjects = 0, count = 0, size = size();

        for( Iterator<Integer> itr = objects.iterator(); itr.hasNext(); )
        {
            int id = itr.next();

            if( noOfObjects == 0 )
            {
                // A chunk is created only on demand, so no empty chunk follows an exact multiple.
                current = new ObjectInstancesId( ldsId );
            }

            count++;
            noOfObjects++;
            current.objects.add(id);

            if( (noOfObjects == chunkSize ) || (count == size) )
            {
                result.add( current );
                noOfObjects = 0;
            }
        }

        return (result);
    }

    /**
     * this method extracts a chunk out of this object and returns it as a new ObjectInstancesId.<br>
     * the chunk begins at position from and has at most the given size.
     */
    public ObjectInstancesId extract( int from, int size )
    {
        // from counts positions in iteration order. A size of 0 or less never equals ++added, so
        // all ids from that position on are taken.
        ObjectInstancesId result = new ObjectInstancesId( ldsId );
        int count = 0, added = 0;

        for( Iterator<Integer> itr = objects.iterator(); itr.hasNext(); )
        {
            int id = itr.next();
            if( count >= from )
            {
                result.addId( id );

                if( ++added == size )
                {
                    return (result);
                }
            }

            count++;
        }

        return (result);
    }

    /**
     * removes all elements from this object
     */
    public void clear()
    {
        // ldsId is kept. Only the ids are removed.
        objects.clear();
    }
}
