package de.galvavia.model;

import de.galvavia.utils.array.FloatArray;
import de.galvavia.utils.array.IntArray;

/**
 * This class provides a container to hold a list of object ids.
 *
 */
public class ObjectListId
{
    // data structure holding object ids
    protected IntArray objects;
    // data structure rating object ids (if needed)
    protected FloatArray confidences;

    /**
     * creates a new empty ObjectListId
     */
    public ObjectListId()
    {
        super();
        // objects and confidences are parallel lists: index i in both refers to the same entry.
        // Every addition must append to both to keep them aligned.
        objects = new IntArray();
        confidences = new FloatArray();
    }

    /**
     * adds a new id to this ObjectListId
     * @param newId id to add
     */
    public void addId( int newId )
    {
        // An id added without a rating gets confidence 1.
        addId( newId, 1 );
    }

    /**
     * adds a new id to this ObjectListId
     * @param newId id to add
     * @param confidence confidence value of ObjectInstance
     */
    public void addId( int newId, float confidence )
    {
        // Existing ids are not checked for, so the same id can appear more than once.
        objects.add( newId );
        confidences.add( confidence );
    }

    /**
     * adds all ids from a given ObjectListId addObjects to this ObjectListId.
     * @param addObjects ObjectListId containing object ids to add
     */
    public void add( ObjectListId addObjects )
    {
        // Both lists are appended together so the indices stay aligned with those of addObjects.
        objects.addAll( addObjects.objects );
        confidences.addAll( addObjects.confidences );
    }

    /**
     * gets the id with the given index
     * @param index index of id to get
     * @return id at position index
     */
    public int getId( int index )
    {
        return (objects.get( index ));
    }

    /**
     * gets the confidence value of the ObjectInstance with the given index
     * @param index index of id which shall be rated
     * @return confidence value of id at position index
     */
    public float getConfidence( int index )
    {
        return (confidences.get( index ));
    }

    /**
     * sets the confidence value of the ObjectInstance with the given index
     * @param index index of id which shall be rated
     * @param confidence confidence value to assign to object at index
     */
    public void setConfidence( int index, float confidence )
    {
        // Only the rating changes. The index must already exist, because no id is added here.
        confidences.set( index, confidence );
    }

    /**
     * this method returns the object id list of this object as one String with comma separated
     * list of id values.
     * @see Object#toString()
     */
    @Override
    public String toString()
    {
        return (objects.toCommaList());
    }

    public String getIdList()
    {
        return (objects.toCommaList());
    }

    public int size()
    {
        return (objects.size());
    }

    public boolean contains( int id )
    {
        return (objects.contains( id ));
    }

    public int indexOf( int id )
    {
        return (objects.indexOf( id ));
    }
}
