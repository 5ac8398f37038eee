/*
 * Placeholder ItemScore that holds no data: score 0, edit code -1, key set storage size 0, null
 * from every array and precise-score getter, and setters that discard their input.
 */
package org.synorel.ibt.delivery.server.controller.skmwrapper;

import java.io.Serializable;

import org.synorel.skm.itemscoring.ItemScore;
import org.synorel.skm.itemscoring.KeySetStorage;

/**
 * Stub implementation of ItemScore that only returns default values.
 */
public class ItemScoreLocalImpl implements Serializable, ItemScore {

	/**
	 * Serial version UID of the Serializable class
	 * 
	 */
	private static final long serialVersionUID = 7128330061848875029L;

	public int getEditCode() {
		return -1;
	}

	public String getPreciseScore() {
		return null;
	}

	public double getScore() {
		return 0;
	}

	public Integer[] getEditcodes() {
		return null;
	}

	public String[] getPreciseScores() {
		return null;
	}

	public Double[] getScores() {
		return null;
	}

	public void setScore(int index, double score, int editCode) {
		;
	}

	public KeySetStorage[] getKeySetStorage() {
		return null;
	}
	
	public int getKeySetStorageSize() {
		return 0;
	}

	public void setKeySetStorage(KeySetStorage[] ksArr) {
		;
	}
	
	/**
	 * Always false, so an instance is not equal even to itself; hashCode stays identity-based.
	 */
	public boolean equals(Object obj) {
		return false;
	}
	
	public int hashCode() {
		return super.hashCode();
	}
}
