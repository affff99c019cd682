package de.galvavia.utils.array;

import java.util.ArrayList;

/**
 * Build-in int storage using java.util.ArrayList as root element to align
 * memory in arrays of size 2^NUM (memory allocation is optimized).
 */
public class IntArray {
	/**
	 * 2^7 = 128 ints per block. The bit arithmetic in get and set depends on ARRAY_SIZE being a
	 * power of two.
	 */
	private final int NUM = 7;
	protected final int ARRAY_SIZE = (int)Math.pow(2, NUM);
	
	protected ArrayList<int[]> root = null;
	/**
	 * The block currently being filled is always the last one in root; arrayPtr is its fill count.
	 */
	protected int[] curArray = null;
	protected int arrayPtr = 0;
	protected int size = 0;
	
	
	public IntArray() {
		root = new ArrayList<int[]>();
		newArray();
	}

	/**
	 * Adds a new integer array to the root ArrayList and 
	 * resets the arrayPtr to 0.
	 */
	protected void newArray() {
		root.add(curArray = new int[ARRAY_SIZE]);
		arrayPtr = 0;
	}	

	/**
	 * Extends, if necessary, the root ArrayList with a new 
	 * array and adds a value to the array.
	 * @param _value Int value to add.
	 */
	public void add(int _value) {
		if(arrayPtr == ARRAY_SIZE) newArray();
		
		curArray[arrayPtr++] = _value; 
		size++;
	}
	
	
	/**
	 * Converts this IntArray into one int[].
	 * @return Int array created.
	 */
	public int[] getArray() {
		int[] tmpArray = new int[size];
		int rootSize = root.size();
		int len = -1;
		int pos = 0;
		
		for(int i = 0; i < rootSize; i++) {
			// MAYDO: add speedup when only one array is present
			len = (i + 1 == rootSize) ? arrayPtr : ARRAY_SIZE;
			
			System.arraycopy(root.get(i), 0, tmpArray, pos, len);
			pos += len;
		}		
		return tmpArray;
	}		
	
	
	/**
	 * Sets this IntArray as a custom int array.
	 * @param array Custom int array to be set.
	 */
	public void setArray(int[] array) {
		root = new ArrayList<int[]>();
		newArray();
		
		for(int i = 0; i < array.length; i++)
			add(array[i]);		
	}				
	
	/**
	 * Returns the value of this array at the specified position.
	 * @param _index Index of value to return.
	 * @return Int value to return.
	 */
	public int get(int _index) {
		if(_index < 0 || _index >= size)
			throw new IndexOutOfBoundsException("Index: " + _index + " Size: " + size);		
						
		// The mask is ARRAY_SIZE - 1, since "-" binds tighter than "&". Index 300 gives block 2,
		// offset 44.
		int[] target = root.get(_index >> NUM);				
		return target[_index & ARRAY_SIZE - 1];		
	}		
	
	/**
	 * Replaces the value at the specified position in this array with the specified value.
	 * @param _index Index of value to replace.
	 * @param _value Int value to set.
	 */
	public void set(int _index, int _value) {
		if(_index < 0 || _index >= size) 
			throw new IndexOutOfBoundsException("Index: " + _index + " Size: " + size);
		
		int[] target = root.get(_index >> NUM); 				
		target[_index & ARRAY_SIZE - 1] = _value;
	}				

	
	/**
	 * Returns the number of elements in this array.
	 * @return Size of the array.
	 */
	public int size() {
		return size;		
	}
	
	/**
	 * Returns the index in this array of the specified element, 
	 * or -1 if this array does not contain this element.
	 * @param _v Value to test.
	 * @return Position of the value or -1.
	 */
	public int indexOf(int _v) {
		int pos = -1;
		int targetLength = 0;
		int[] target = null;
		
		if(size == 0) return pos;
		
		search:
		for(int i = 0; i <= (size-1) >>> NUM; i++) {
			target = root.get(i);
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
	 * @param v Value to test.
	 * @return Truth of the test.
	 */
	public boolean contains(int v) {
		return (indexOf(v) != -1);
	}
	
	
	/**
	 * Returns true, if integer content of this array equals integer content of _iArray
	 * @param _iArray. IntArray to test.
	 * @return True, if int content of this array equals int content of int array _iArray
	 */
	public boolean equals(IntArray _iArray) {
		if(size != _iArray.size()) return false;
		for(int i = 0; i < size; i++) {
			if(get(i) != _iArray.get(i)) return false;
		}
		return true;
	}
 	
	
	/**
	 * Appends all of the int number of a IntArray to the end of this array.
	 * @param _list IntArray containing elements to be added to this array.
	 */		
	public void addAll(IntArray _list) {
		int pos = 0;
		int len = 0;
		
		// case 1: _list has more elements than the current array has left
		if(_list.size() > ARRAY_SIZE - arrayPtr) {
			int[] array = _list.getArray();
			int times;
		
			// fill current array and set pos for next copy operation
			pos = ARRAY_SIZE - arrayPtr;
			if(pos > 0) System.arraycopy(array, 0, curArray, arrayPtr, pos);

			times = (array.length - pos) / ARRAY_SIZE;
			for(int i = 0; i < times; i++) {
				newArray();
				System.arraycopy(array, pos, curArray, arrayPtr, ARRAY_SIZE);
				pos += ARRAY_SIZE;		
			}

			// calc length of remaining array slice
			// and copy it to a new array
			len = array.length - pos;
			// Records the last block as full, so getArray copies it whole and the next add starts
			// a new block.
			if(len == 0) arrayPtr = ARRAY_SIZE; // trigger "newArray()"
			if(len > 0) {
				newArray();
				System.arraycopy(array, pos, curArray, arrayPtr, len);
				arrayPtr = len;
			}
			
			size += array.length;
		} else {
		// case 2: _list has fewer elements than current array has left
			// copy all (source has less or equal length than target)
			System.arraycopy(_list.getArray(), 0, curArray, arrayPtr, _list.size());
			arrayPtr += _list.size();
			size += _list.size();
		}
	}	
		
	

	/**
	 * Returns a string containing the elements of the array in a comma seperated list.
	 * @return Comma seperated list of int values.
	 */		
	public String toCommaList() {
		if(size == 0) return "";
		StringBuffer result = new StringBuffer(2 * size - 1); // estimated size
		
		int targetLength = 0;
		int[] target = null;
		
		for(int i = 0; i <= (size-1) >>> NUM; i++) {
			target = root.get(i);
			// last target array?
			targetLength = ( i == (size-1) >>> NUM && size % ARRAY_SIZE != 0) ? 
          			(size % ARRAY_SIZE) : ARRAY_SIZE;
		
			for(int j = 0; j < targetLength; j++) {
				// Each value is preceded by a comma; the first comma is cut off below.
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

	
	//=============================================================
	/**
	 * Create a new array based on this array and sort elements ascending. 
	 * @return An array containing sorted elements of this array.
	 */
	public int[] getAscendingSortedArray() {		
		// Returns a new sorted array; this IntArray is left unchanged.
		int[] array = getArray();
		
		if(array == null || array.length <= 0) 
			return new int[0];
		
		return mergeSort(array, 0, array.length-1);		
	}
	
	
	/**
	 * Divide and conquer algorithm for sorting
	 * an array of integer values in ascending order.
	 * @param _array Array to sort.
	 * @param _start Start of the array to sort.
	 * @param _end End of the array to sort.
	 * @return Sorted array.
	 */
	private int[] mergeSort(int[] _array, int _start, int _end) {		
		// termination condition
		if(_end - _start == 0) return new int[]{_array[_start]};

		// recursive steps of the algorithm
		int[] a = mergeSort(_array, _start, _start + (_end-_start)/2);
		// The left half takes the middle element. For the range 0..4, that is 0..2 and 3..4.
		int[] b = mergeSort(_array, _start + (_end-_start)/2 + 1 , _end);
		int[] result = new int[a.length + b.length];
				
		// sort ascending
		int x = 0;
		int y = 0;
		int z = 0;
		
		// outer loop for a		
		for(int i = x; i < a.length; i++) {
			for(int j = y; j < b.length; j++) {
				// On equal values, b's element is taken first. That is harmless for ints, but it
				// makes the merge unstable.
				if(a[i] < b[j]) {
					// copy a
					result[z++] = a[i];
					// x and y count the elements already taken from a and b. When b runs out
					// inside the inner loop, a[i] stays uncopied and is picked up by the remainder
					// loop below.
					x++;
					break;
				} else {
					// copy b
					result[z++] = b[j];	
					y++;
				}					
			}
		}
		
		// copy remaining entries of a
		for(int i = x; i < a.length; i++) {
			result[z++] = a[i];
		}

		// copy remaining entries of b
		for(int j = y; j < b.length; j++) {
			result[z++] = b[j];
		}
		
		return result;
	}		
	//=============================================================	
}
