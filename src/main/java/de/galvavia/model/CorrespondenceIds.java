/*
 * Pair of a domain id and a range id used as the key of correspondence maps; two pairs are equal
 * when both ids match, and the hash is the product of the two ids.
 */
package de.galvavia.model;

public class CorrespondenceIds {
	public int domainId;
	public int rangeId;

	public CorrespondenceIds(int domainId, int rangeId) {
		this.domainId = domainId;
		this.rangeId = rangeId;
	}

	public boolean equals(Object o) {
		CorrespondenceIds c = (CorrespondenceIds)o;
		if (domainId == c.domainId && rangeId == c.rangeId)
			return true;
		return false;
	}

	public int hashCode() {
		return domainId*rangeId;
	}

	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append(domainId);
		result.append(": ");
		result.append(rangeId);
		return result.toString();
	}

}
