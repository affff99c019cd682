package de.galvavia.utils.array;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Build-in String storage using java.util.ArrayList as root element to align
 * memory in arrays of size 2^x (memory allocation is optimized).
 * The root ArrayList uses <code>ARRAY_SIZE</code> as increment step to extend the
 * structure.
 */
public class StringArray {
  private final int DEFAULT_NUM = 7;
  /**
   * 2^7 = 128 entries per block, used when no usable capacity hint is given.
   */
  private final int DEFAULT_ARRAY_SIZE = (int)Math.pow(2, DEFAULT_NUM);

  /**
   * NUM and ARRAY_SIZE can differ per instance but always satisfy ARRAY_SIZE == 2^NUM, which the
   * shift and mask in get and set rely on.
   */
  private int NUM;
  private int ARRAY_SIZE;

  private ArrayList<String[]> root = null;

  /**
   * The current block is always the last one in root; arrayPtr is its fill count.
   */
  private String[] curArray = null;
  private int arrayPtr = 0;
  private int size = 0;

  /**
   * Building a StringArray with default size.
   */
  public StringArray() {

	  //--------------------------------------
	  // Set default size
	  //--------------------------------------
	  NUM = DEFAULT_NUM;
	  ARRAY_SIZE = DEFAULT_ARRAY_SIZE;
	  //--------------------------------------
	  
	  root = new ArrayList<String[]>();
	  newArray();
  }
  
  /**
   * Building a StringArray with default size and a first value.
   */
  public StringArray(String firstValue) {

	  //--------------------------------------
	  // Set default size
	  //--------------------------------------
	  NUM = DEFAULT_NUM;
	  ARRAY_SIZE = DEFAULT_ARRAY_SIZE;
	  //--------------------------------------
	  
	  root = new ArrayList<String[]>();
	  newArray();
	  // Goes through add, so size starts at 1.
	  this.add(firstValue);
  }  

  /**
   * Creating a new array with dynamic size. The size of the array 
   * is determined on basis of an initial capacity hint.
   * Note, that for performance reasons the actual capacity 
   * of the array is larger than the hint.
   * @param _initialCapacity Initial capacity hint.
   */
  public StringArray(int _initialCapacity) {
  	int i;
  	
  	//--------------------------------------
  	// Extract new NUM from init value
  	//--------------------------------------
  	if(_initialCapacity >= 1) {
  	  NUM = 0;
  	  // Picks the smallest power of two that is not below the hint: 100 gives NUM 7 and 128 slots,
  	  // 128 stays 128, and 1 gives NUM 0 with one slot per block.
  	  for(i = 0; (int)Math.pow(2, NUM) < _initialCapacity; i++)
  	    NUM++;
  	    
  	  ARRAY_SIZE = (int)Math.pow(2, NUM);
  	} else {
  	// Set default size if passed value is too small
	  NUM = DEFAULT_NUM;
	  ARRAY_SIZE = DEFAULT_ARRAY_SIZE;
  	}
  	//--------------------------------------
  
  	root = new ArrayList<String[]>();
	newArray();
  }  

  /**
   * Adds a new String array to the root ArrayList and
   * resets the <code>arrayPtr</code> to 0.
   */
  private void newArray() {
    root.add(curArray = new String[ARRAY_SIZE]);
    arrayPtr = 0;
  }

  /**
   * Extends, if necessary, the root ArrayList with a new
   * array and adds a value to the array.
   * @param _value The value to add.
   */
  public void add(String _value) {
    // Null values are stored like any other entry.
    if(arrayPtr == ARRAY_SIZE) newArray();

    curArray[arrayPtr++] = _value;
    size++;
  }

  /**
   * Converts this StringArray into one String[].
   * @return The created String[].
   */
  public String[] getArray() {
    String[] tmpArray = new String[size];
    int rootSize = root.size();
    int len = -1;
    int pos = 0;

    for(int i = 0; i < rootSize; i++) {
      // Only the last block can be partly filled; all earlier ones are full.
      len = (i + 1 == rootSize) ? arrayPtr : ARRAY_SIZE;
      System.arraycopy(root.get(i), 0, tmpArray, pos, len);
      pos += len;
    }
    return tmpArray;
  }

  /**
   * Sets this StringArray as a custom String[].
   * @param array The custom String[] to be set.
   */
  public void setArray(String[] array) {
   	//-----------------------------------------------
   	// Set size of array and reset array map (root)
  	// depending on this StringArray's length
	 	//-----------------------------------------------
  	int _initialCapacity = array.length;
  	// Re-derives the block size from the new length, so the whole content fits into a single
  	// block. An empty array falls back to 128.
  	int i;
  	
  	if(_initialCapacity >= 1) {
  	  NUM = 0;
  	  for(i = 0; (int)Math.pow(2, NUM) < _initialCapacity; i++)
  	    NUM++;
  	    
  	  ARRAY_SIZE = (int)Math.pow(2, NUM);
  	} else {
  	 	// Set default size
		  NUM = DEFAULT_NUM;
		  ARRAY_SIZE = DEFAULT_ARRAY_SIZE;
  	}
  	//-----------------------------------------------
  	
    root = new ArrayList<String[]>();
    newArray();
    // Cleared before refilling, since add increments size.
    size = 0;

    for(i = 0; i < array.length; i++)
      add(array[i]);
  }

  /**
   * Returns the value of this array at the specified position.
   * @param _index The position of the returned value.
   * @return The value.
   */
  public String get(int _index) {
    if(_index < 0 || _index >= size)
    		throw new IndexOutOfBoundsException("Index: " + _index + " Size: " + size);
	    		
    String[] target = root.get(_index >> NUM);
    // The mask is ARRAY_SIZE - 1, because "-" binds tighter than "&". With NUM 7, index 300 is
    // block 2, offset 44.
    return target[_index & ARRAY_SIZE - 1];
  }

  /**
   * Replaces the value of this array at the specified position
   * with <code>_value</code>.
   * @param _index The position to be changed.
   * @param _value The new value.
   */
  public void set(int _index, String _value) {
    if(_index < 0 || _index >= size)
    		throw new IndexOutOfBoundsException("Index: " + _index + " Size: " + size);

    String[] target = root.get(_index >> NUM);
    target[_index & ARRAY_SIZE - 1] = _value;
  }

  /**
   * Returns the number of elements in this array.
   * @return The size.
   */
  public int size() {
    return size;
  }
  
  
  /**
   * Returns the position of the specified element within this array 
   * depending on a boolean parameter, if or if not the methods should 
   * ignore the case of the object's name. Returns 
   * -1 if this array does not contain the element.
   * @param _s The value to test.
   * @param _ignoreCase Truth of the test, specifies, 
   * if or if not the method should ignore case.
   * @return The position of the value.
   */
  public int indexOf(String _s, boolean _ignoreCase) {
    int pos = -1;
    int targetLength = 0;

    // A null query returns -1 even when null entries are stored.
    if(_s == null) return pos;
    if(size == 0) return pos;

    search:
    for(int i = 0; i <= (size-1) >>> NUM; i++) {

      String[] target = root.get(i);
      // last target array?
      targetLength = ( i == (size-1) >>> NUM && size % ARRAY_SIZE != 0) ?
          (size % ARRAY_SIZE) : ARRAY_SIZE;

      for(int j = 0; j < targetLength; j++) {
        // Stored nulls never match, since equals and equalsIgnoreCase return false for a null
        // argument.
        if(_ignoreCase && _s.equalsIgnoreCase(target[j])
          || !_ignoreCase && _s.equals(target[j])) {
          pos = i * ARRAY_SIZE + j;
          break search;
        }
      }
    }

    return pos;
  }

  /**
   * Returns the index in this array of the specified element,
   * or -1 if this array does not contain this element.
   * (Method uses case sensitive search.
   * For case-insensitive search use <code>containsIgnoreCase()</code>.)
   * @param _s String to search for.
   * @return The index of the string or -1.
   */
  public int indexOf(String _s) {
  	return indexOf(_s, false);
  }

  /**
   * Returns true if this array contains the specified element.
   * (Method uses case sensitive search.
   * For case-insensitive search use <code>containsIgnoreCase()</code>.)
   * @param _s The value to test.
   * @return The truth of the test.
   */
  public boolean contains(String _s) {
    return (indexOf(_s) != -1);
  }

  /**
   * Returns true if this array contains the specified element.
   * (Method uses case-insensitive search.)
   * @param _s The value to test.
   * @return The truth of the test.
   */
  public boolean containsIgnoreCase(String _s) {
    return (indexOf(_s, true) != -1);
  }

  /**
   * Returns true, if string content of this array equals string content of
   * parameter <code>_sArray</code>.
   * @param _sArray The StringArray to test.
   * @return True, if string content of this array equals string content
   * of the StringArray <code>_sArray</code>.
   */
  public boolean equals(StringArray _sArray) {
    if(size != _sArray.size()) return false;
	    for(int i = 0; i < size; i++) {
	      	if(!Objects.equals(get(i), _sArray.get(i))) return false;
	    }
    return true;
  }


  /**
   * Appends all objects of a StringArray to the end of this array.
   * @param _list The StringArray containing elements to be added to this array.
   */
  public void addAll(StringArray _list) {
    int pos = 0;
    int len = 0;

    // The capacity check uses this array's ARRAY_SIZE. The source is flattened first, so its own
    // block size does not matter.
    if(_list.size() > ARRAY_SIZE - arrayPtr) {
      String[] array = _list.getArray();
      int times;

      // fill current array and set pos for next copy operation
      pos = ARRAY_SIZE - arrayPtr;
      if(pos > 0) System.arraycopy(array, 0, curArray, arrayPtr, pos);

      // Example with ARRAY_SIZE 128, arrayPtr 100 and 300 entries: 28 fill the current block, 2
      // full blocks follow, and 16 start a new block.
      times = (array.length - pos) / ARRAY_SIZE;
      for(int i = 0; i < times; i++) {
        newArray();
        System.arraycopy(array, pos, curArray, arrayPtr, ARRAY_SIZE);
        pos += ARRAY_SIZE;
      }

      // calc length of remaining array slice
      // and copy it to a new array
      len = array.length - pos;
      // Marks the last block as full for getArray, and so that the next add opens a new block.
      if(len == 0) arrayPtr = ARRAY_SIZE; // trigger "newArray()"
      if(len > 0) {
        newArray();
        System.arraycopy(array, pos, curArray, arrayPtr, len);
        arrayPtr = len;
      }

      size += array.length;
    } else {
      // copy all (source has less or equal length than target)
      System.arraycopy(_list.getArray(), 0, curArray, arrayPtr, _list.size());
      arrayPtr += _list.size();
      size += _list.size();
    }
  }
  
  
  /**
   * Adds the entries of a StringArray to the end of this array.
   * If an entry is already in this array, the entry will be 
   * discarded.
   * @param _list The StringArray containing elements to be added to this array.
   */  
  public void mergeList(StringArray _list) {
  	// Return if list is null (no action)
  	if(_list == null) return;
  	
  	// Append entries
  	for(int i=0; i<_list.size(); i++) {
  		// Only add a list entry if array does not already contain the entry
  		if(!contains(_list.get(i)))
  			this.add(_list.get(i));
  	}
  }

  
  /**
   * Returns a string containing the elements of the array in a comma seperated list.
   * @return The comma seperated list.
   */
  public String toCommaList() {
    if(size == 0) return "";
    // The capacity is only a hint. Null entries print as "null", and commas inside entries are not
    // escaped.
    StringBuffer result = new StringBuffer(2 * size - 1); // estimated size

    for(int i = 0,targetLength = 0; i <= (size-1) >>> NUM; i++) {
      String[] target = root.get(i);
      // last target array?
      targetLength = ( i == (size-1) >>> NUM && size % ARRAY_SIZE != 0) ?
          (size % ARRAY_SIZE) : ARRAY_SIZE;

      for(int j = 0; j < targetLength; j++) {
        result.append(",").append(target[j]);
      }
    }

    // Remove leading comma before returning string
    return result.substring(1).toString();
  }

  /* (non-Javadoc)
     * @see java.lang.Object#toString()
   */
  public String toString() {
    return toCommaList();
  }
}
