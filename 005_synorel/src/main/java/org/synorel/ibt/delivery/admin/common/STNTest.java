package org.synorel.ibt.delivery.admin.common;

import java.io.Serializable;

/**
 * Metadata for an exam.
 *
 */

public class STNTest implements  Serializable {

	private int testSeq;
	private String stnTestId;
	private String stnTestName;
	
	/**
	 * Default serial id for Serializable.
	 */
	private static final long serialVersionUID = -2095005688951368174L;

	/** The public- constructor for this class. */
	public STNTest(final int testSeq, final String stnTestId, final String stnTestName) {
		super();
		this.testSeq = testSeq;
		this.stnTestId = stnTestId;
	    this.stnTestName = stnTestName;	
	}
	
	/**
  * @return int testSeq
  */
 public int getTestSequenceNum() {
   return testSeq;
 }

 /**
  * @return String stnTestId
  */
 public String getStnTestId() {
   return stnTestId;
 }

 /**
  * @return String stnTestName
  */
 public String getStnTestName() {
   return stnTestName;
 }
	
	/**
	 * Method to test for equality.
	 * 
	 * @param obj -  Object
	 * @return  boolean equals
	 */
	public boolean equals(final Object obj) {
		if (!(obj instanceof STNTest)) {
			return false;
		}

		final STNTest p = (STNTest) obj;
		// Throws when this test's stnTestId or stnTestName is null; instanceof makes a null
		// argument return false.
		return testSeq == p.getTestSequenceNum() && stnTestId.equals(p.getStnTestId())
		     && stnTestName.equals(p.getStnTestName());
		
	}

	/**
	 * Method to get the hashCode.
	 * 
	 * @return int hashcode
	 */
	public int hashCode() {
		// toString covers the same three fields equals compares, so equal tests hash equally.
		return this.toString().hashCode();
	}

	/**
	 * Method to convert to human-readable form.
	 * 
	 * @return String readableString
	 */
	public String toString() {
		return "[" + testSeq + ", " + stnTestId + ", " + stnTestName + "]";
	}
}
