/*
 * Immutable serializable pair of section numbers, one named for the cache and one for TSP, both
 * fixed by the constructor.
 */
package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;

public class SectionNumbering implements Serializable {
	private static final long serialVersionUID = -7401509656401234699L;
	
	private int sectionNumCache;
	private int sectionNumTSP;
	
	public SectionNumbering(int sectionNumCache, int sectionNumTSP) {
		this.sectionNumCache = sectionNumCache;
		this.sectionNumTSP = sectionNumTSP;
	}
	
	public int getSectionNumCache() {
		return this.sectionNumCache;
	}
	
	public int getSectionNumTSP() {
		return this.sectionNumTSP;
	}
	
 }
