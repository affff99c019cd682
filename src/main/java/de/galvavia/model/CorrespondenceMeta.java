package de.galvavia.model;

/**
 * This class provides meta data for one correspondence.<br>
 * It contains the following values:<br>
 * <ul>
 *   <li>confidence: a confidence value for the correspondence</li>
 *   <li>occurrence: a correspondence can come from more than one mapping result (this value
 *       gives the number of different mappings that contain it)</li>
 *   <li>weight: a weight value for the correspondence (i.e. confidence * occurrence)</li>
 *   <li>mapId: id of a mapping</li>
 *   <li>JD...: values for various similarity joins</li>
 * </ul>
 */
public class CorrespondenceMeta
{
    
    /** the confidence value for the correspondence */
    public float confidence;
    
    /** the number of different mappings that contain the correspondence */
    public int occurrence;
    
    /** the weight value for the correspondence */
    public float weight;
    
    /** the id of a mapping */
    public int mapId;

    /** the value of the join distance (optional: -1 if not used) */
    public float JD00;
    
    /** the value of the join distance (optional: -1 if not used) */
    public float JD01;
    /** the value of the join distance (optional: -1 if not used) */
    public float JD10;
    
    /** the value of the join distance (optional: -1 if not used) */
    public float JD11;
    
    /**
     * empty constructor, creates a correspondence with confidence 1.0, occurrence 1
     * and weight 1.0
     */
    public CorrespondenceMeta()
    {
        // mapId -1 is passed on; confidence 1 and occurrence 1 give the weight of 1.0 stated
        // above.
        this(1, 1, -1);
    }
    
    /**
     * constructor, creates a correspondence with the given meta data
     */
    public CorrespondenceMeta(float confidence, int occurrence, int mapId)
    {
        this.confidence = confidence;
        this.occurrence = occurrence;
        // The weight is computed only here, so later changes to confidence or occurrence do not
        // update it. For example, confidence 0.5 and occurrence 3 give weight 1.5.
        this.weight = (confidence * occurrence);
        this.mapId = mapId;
        // Every constructor path ends here, so all join distances start at -1, the "not used"
        // value.
        this.JD00 = -1;
        this.JD01 = -1;
        this.JD10 = -1;
        this.JD11 = -1;
    }
    
    @Override
    public String toString()
    {
        // Only confidence, occurrence and mapId are printed. The weight and the join distances are
        // left out.
        StringBuffer result = new StringBuffer();
        
        result.append("<");
        result.append(confidence);
        result.append(", ");
        result.append(occurrence);
        result.append(", ");
        result.append(mapId);
        result.append(">");
        
        return (result.toString());
    }
}
