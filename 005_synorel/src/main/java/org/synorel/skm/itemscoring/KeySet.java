package org.synorel.skm.itemscoring;

/**
 * One set of scoring keys of an item: the key values, the weight of a right answer, and how range
 * keys are written.
 */
public interface KeySet {

	int getKeyCount();

	String getKeyValue(int keyIndex) throws IndexOutOfBoundsException;

	double getRightWeight();

	boolean isRangeKeyFormat(int keyIndex);

	String getRangeKeyDelimiter();

	boolean isMinIncluded(int keyIndex);

	boolean isMaxIncluded(int keyIndex);

	boolean getFractionAllowed();
}
