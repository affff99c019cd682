package de.galvavia.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringSimilarityTest {

	@Test
	public void trigramIsDiceOfPaddedTrigrams()
	{
		// Padding with two spaces on each side gives a word of length n exactly n + 2 trigrams:
		// "AB" gives 4.
		assertArrayEquals(new String[] {"  A", " AB", "AB ", "B  "}, StringSimilarity.generateNGrams("AB", 3));
		// "AB": {  A, AB , AB , B  }; "AC": {  A, AC , AC , C  }; one common of 4 + 4
		assertEquals(0.25f, StringSimilarity.computeTrigramSimilarity("AB", "AC"), 1e-6);
		// Dice is 2 * common / (n + m): 2 * 1 / 8 = 0.25 above, 2 * 2 / 10 = 0.4 below. Equal
		// strings give 1.
		assertEquals(1f, StringSimilarity.computeTrigramSimilarity("DATA", "DATA"), 1e-6);
		String[] a = StringSimilarity.generateNGrams("ABC", 3), b = StringSimilarity.generateNGrams("ABD", 3);
		// 5 grams each, common "  A", " AB"
		assertEquals(0.4f, StringSimilarity.computeNGramSimilarity("ABC", "ABD", 3,
			StringSimilarity.generateNGramId(a), StringSimilarity.generateNGramId(b)), 1e-6);
	}

	@Test
	public void editDistanceAndAffix()
	{
		// kitten -> sitting: 3 edits, max length 7
		assertEquals(1f - 3f / 7f, StringSimilarity.computeEditDistanceSimilarity("KITTEN", "SITTING"), 1e-6);
		// Two empty strings count as equal and give 1.
		assertEquals(1f, StringSimilarity.computeEditDistanceSimilarity("", ""), 1e-6);
		// common prefix DATA (4) of max length 8
		assertEquals(0.5f, StringSimilarity.computeAffixSimilarity("DATABASE", "DATAFLOW"), 1e-6);
		// common suffix ING (3) of max length 6
		assertEquals(0.5f, StringSimilarity.computeAffixSimilarity("SING", "STRING"), 1e-6);
		// With no common prefix or suffix the similarity is 0.
		assertEquals(0f, StringSimilarity.computeAffixSimilarity("ABC", "XYZ"), 1e-6);
	}
}
