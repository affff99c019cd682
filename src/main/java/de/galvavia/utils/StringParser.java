package de.galvavia.utils;

import java.util.ArrayList;

/**
 * Splits item at each occurrence of pattern and returns the pieces in order, e.g. "a+b" split on
 * "+" with includePattern gives ["a", "+", "b"]. Returns null for null or empty input, and when no
 * piece is left.
 */
public class StringParser {	
	public static ArrayList splitRetain(String item, String pattern, boolean includePattern, 
		boolean expandWord, String wordDelims) {
	
		if(item == null || item.length() == 0) return null;

		// fill in retained patterns and remaining substrings
		ArrayList itemList = new ArrayList();
		String newItem = item;
		boolean change = true;
		do {
			int i = newItem.indexOf(pattern);
			if(i >= 0) {
				// first part
				String secondPart;
				// The text before the match is always added, even when it is empty. A pattern at
				// the very start gives "" as the first entry.
				String firstPart = newItem.substring(0,i);
				firstPart = firstPart.trim();

				// second part: pattern (or word around pattern)
				int j = i + pattern.length(); 
				// Grows the match up to the next delimiter character, so wordDelims must be
				// non-null here. For "x = $foo bar" with pattern "$" and delimiter " ", this gives
				// "$foo", and the remainder is "bar".
				if(expandWord) {
					while(j<newItem.length() && wordDelims.indexOf(newItem.charAt(j)) == -1) j++;;
					secondPart = newItem.substring(i,j);
					secondPart = secondPart.trim();
				} else
					secondPart = pattern;
				
				// add things to list
				itemList.add(firstPart);
				if(includePattern)
					itemList.add(secondPart);

				// prepare next step
				if(j < newItem.length()) {
					String thirdPart = "";
					// Skips one character after the word: the delimiter that stopped the scan is
					// dropped.
					if(expandWord) 
						thirdPart = newItem.substring(j+1);
					else
						thirdPart = newItem.substring(j);
					newItem = thirdPart;
				} else 
					newItem = "";
			}
			else {
				// Only the trailing remainder is dropped when blank. An empty remainder left by a
				// match at the end adds nothing.
				newItem = newItem.trim(); // cut off whitespaces at both ends of string
				if(newItem.length()>0) itemList.add(newItem);
				change = false;
			}
		} while(change);
		
		if(itemList.isEmpty()) return null;
		else
			return itemList;
	}
}
