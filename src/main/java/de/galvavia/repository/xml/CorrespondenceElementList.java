/*
 * Keeps correspondences in the order they are added, reached by an index from 0 to size() minus
 * one.
 */
package de.galvavia.repository.xml;

import java.util.ArrayList;

/**
 * CorrespondenceElementList.java
 * The attribute correspondences read from the source descriptions.
 *
 */

public class CorrespondenceElementList {

	private ArrayList<CorrespondenceElement> list = new ArrayList<CorrespondenceElement>();

	public void addCorrespondence(CorrespondenceElement element)
	{
		list.add(element);
	}

	public CorrespondenceElement get(int index)
	{
		return list.get(index);
	}

	/**
	 * Later entries shift down one index, so a forward loop that removes must not step past the
	 * gap.
	 */
	public void remove(int index)
	{
		list.remove(index);
	}

	public int size()
	{
		return list.size();
	}
}
