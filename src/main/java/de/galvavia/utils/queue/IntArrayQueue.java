/*
 * Keeps queued ints in a circular array where head is the oldest slot and size the count, so each
 * new value goes to (head + size) modulo the length.
 */
package de.galvavia.utils.queue;

/**
 * IntArrayQueue.java
 * A FIFO queue of ints.
 *
 */

public class IntArrayQueue {

	private int[] elements;
	private int head;
	private int size;

	public IntArrayQueue(int capacity)
	{
		// A capacity of 0 or below becomes 1, so doubling never stays at length 0.
		elements = new int[Math.max(capacity, 1)];
	}

	public void enter(int value)
	{
		if (size == elements.length)
		{
			int[] bigger = new int[elements.length * 2];
			// Unrolls the ring when it grows: with length 4, head 3 and size 4, slots 3, 0, 1 and
			// 2 land at 0 to 3.
			for (int i = 0; i < size; i++)
				bigger[i] = elements[(head + i) % elements.length];
			elements = bigger;
			head = 0;
		}
		elements[(head + size) % elements.length] = value;
		size++;
	}

	public int leave()
	{
		int value = elements[head];
		head = (head + 1) % elements.length;
		size--;
		return value;
	}

	public boolean isEmpty()
	{
		return size == 0;
	}
}
