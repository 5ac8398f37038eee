/*
 * Pairs a program code with an admin code for use as a lookup key. Equality and hashing both go
 * through the toString text, so two keys match exactly when the program code, a colon and the
 * admin code line up, and a null field adds the text "null".
 */
package org.synorel.ibt.delivery.common;

public class STNProgramAdminKey {
	private String stnAdminCode;
	private String stnProgramCode;
	
	/**
	 * The program code comes first and the admin code second, the same order toString uses.
	 */
	public STNProgramAdminKey(String stnProgramCode, String stnAdminCode) {
		super();
		this.stnProgramCode = stnProgramCode;
		this.stnAdminCode = stnAdminCode;
	}
	
	/**
	 * Both codes stay null until the setters run, and toString then gives "null:null".
	 */
	public STNProgramAdminKey() {
		
	}
	
	public String getStnAdminCode() {
		return stnAdminCode;
	}
	public void setStnAdminCode(String stnAdminCode) {
		this.stnAdminCode = stnAdminCode;
	}
	public String getStnProgramCode() {
		return stnProgramCode;
	}
	public void setStnProgramCode(String stnProgramCode) {
		this.stnProgramCode = stnProgramCode;
	}
	
	/**
	 * Equal keys share the same "program:admin" string, and hashCode is derived from it.
	 */
	public boolean equals(Object obj) {
		if(obj instanceof STNProgramAdminKey) {
			if(obj != null) {
				return (obj.toString().compareTo(toString()) == 0);
			} else {
				return false;
			}		
		}
		return false;
	}
	
	public int hashCode() {
		return toString().hashCode();
	}
	
	public String toString() {
		return stnProgramCode + ":" + stnAdminCode;
	}
}
