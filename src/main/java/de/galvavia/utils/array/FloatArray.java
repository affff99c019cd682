package de.galvavia.utils.array;

import java.util.ArrayList;

/**
 * Build-in float storage.
 * The root ArrayList uses <code>ARRAY_SIZE</code> as increment step to extend the structure.
 */
public class FloatArray {
  private final int NUM = 7;
  /**
   * 2^7 = 128 floats per block. get and set rely on this being a power of two, so that index >>
   * NUM selects the block and index & (ARRAY_SIZE - 1) the offset.
   */
  protected final int ARRAY_SIZE = (int) Math.pow(2, NUM);

  protected ArrayList<float[]> root = null;
  /**
   * Always the last block in root; arrayPtr counts how many of its slots are used.
   */
  protected float[] curArray = null;
  protected int arrayPtr = 0;
  protected int size = 0;


  public FloatArray() {
    root = new ArrayList<float[]>();
    newArray();
  }

  /**
   * Adds a new float array to the root ArrayList and
   * resets the <code>arrayPtr</code> to 0.
   */
  protected void newArray() {
    root.add(curArray = new float[ARRAY_SIZE]);
    arrayPtr = 0;
  }

  /**
   * Extends, if necessary, the root ArrayList with a new array and adds a value
   * to the array.
   * @param _value The value to add.
   */
  public void add(float _value) {
    if(arrayPtr == ARRAY_SIZE) newArray();

    curArray[arrayPtr++] = _value;
    size++;
  }

  /**
   * Converts this FloatArray into one float[] ans returns it.
   * @return The created float[].
   */
  public float[] getArray() {
    float[] tmpArray = new float[size];
    int rootSize = root.size();
    int len = -1;
    int pos = 0;

    for(int i = 0; i < rootSize; i++) {
      // Only the last block is partly filled. Every earlier block is full, because add and addAll
      // open a new block only when the current one is full.
      len = (i + 1 == rootSize) ? arrayPtr : ARRAY_SIZE;
      System.arraycopy(root.get(i), 0, tmpArray, pos, len);
      pos += len;
    }
    return tmpArray;
  }

  /**
   * Sets the FloatArray as a custom float[].
   * @param array The custom float[] to be set.
   */
  public void setArray(float[] array) {
    root = new ArrayList<float[]>();
    newArray();
    size = 0;

    for(int i = 0; i < array.length; i++) {
      add(array[i]);
    }
  }

  /**
   * Returns the value of this array at the specified position.
   * @param _index The position of the returned value.
   * @return The value.
   */
  public float get(int _index) {
    if(_index < 0 || _index >= size) throw new IndexOutOfBoundsException("Index: "
        + _index + " Size: " + size);
    // "-" binds tighter than "&", so the mask is ARRAY_SIZE - 1 = 127. Index 300 maps to block 300
    // >> 7 = 2, offset 300 & 127 = 44.
    float[] target = root.get(_index >> NUM);
    return target[_index & ARRAY_SIZE - 1];
  }

  /**
   * Replaces the value of this array at the specified position
   * with <code>_value</code>.
   * @param _index The position to be changed.
   * @param _value The new value.
   */
  public void set(int _index, float _value) {
    if(_index < 0 || _index >= size) throw new IndexOutOfBoundsException("Index: "
        + _index + " Size: " + size);

    float[] target = root.get(_index >> NUM);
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
   * Returns the position of the specified element within this array,
   * or -1 if this array does not contain the element.
   * @param _v The value to test.
   * @return The position of the value.
   */
  public float indexOf(float _v) {
    int pos = -1;
    int targetLength = 0;

    if(size == 0) return -1;

    search:
    for(int i = 0; i <= (size-1) >>> NUM; i++) {
      float[] target = root.get(i);
      // last target array?
      targetLength = ( i == (size-1) >>> NUM && size % ARRAY_SIZE != 0) ?
          (size % ARRAY_SIZE) : ARRAY_SIZE;

      for(int j = 0; j < targetLength; j++) {

        if(target[j] == _v) {
          pos = i * ARRAY_SIZE + j;
          break search;
        }
      }
    }

    return pos;
  }

  /**
   * Returns true if this array contains the specified element.
   * @param v The value to test.
   * @return The truth of the test.
   */
  public boolean contains(float v) {
    return (indexOf(v) != -1);
  }

  /**
   * Appends all of the float number of a FloatArray to the end of this array.
   * @param _list The FloatArray containing elements to be added to this array.
   */
  public void addAll(FloatArray _list) {
    int pos = 0;
    int len = 0;

    // The source flattens into one array first, so the copy works whatever the source's block
    // layout.
    if(_list.size() > ARRAY_SIZE - arrayPtr) {
      float[] array = _list.getArray();
      int times;

      // fill current array and set pos for next copy operation
      pos = ARRAY_SIZE - arrayPtr;
      if(pos > 0) System.arraycopy(array, 0, curArray, arrayPtr, pos);

      // Example with arrayPtr 100 and 300 source values: 28 fill the current block, (300 - 28) /
      // 128 = 2 full blocks follow, and the last 16 go into a fresh block.
      times = (array.length - pos) / ARRAY_SIZE;
      for(int i = 0; i < times; i++) {
        newArray();
        System.arraycopy(array, pos, curArray, arrayPtr, ARRAY_SIZE);
        pos += ARRAY_SIZE;
      }

      // calc length of remaining array slice
      // and copy it to a new array
      len = array.length - pos;
      // Marks the last block as full, so getArray copies all of it and the next add opens a new
      // block.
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
   * Returns a string containing the elements of the array in a comma seperated list.
   * @return The comma seperated list.
   */
  public String toCommaList() {
    if(size == 0) return "";
    // The capacity is only a hint; it grows as needed when values print longer than one character.
    StringBuffer result = new StringBuffer(2 * size - 1); // estimated size

    int targetLength = 0;
    for(int i = 0; i <= (size-1) >>> NUM; i++) {
      float[] target = root.get(i);
      // last target array?
      targetLength = (i == (size-1) >>> NUM && size % ARRAY_SIZE != 0) ?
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
