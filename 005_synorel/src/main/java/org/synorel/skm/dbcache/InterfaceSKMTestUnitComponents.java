package org.synorel.skm.dbcache;

/***********************************************************************************
*
* Defines methods to control ordered and nested components of test units.
*
***********************************************************************************/
	public interface InterfaceSKMTestUnitComponents {

		// gets the TestUnitID for this category (or test).
		public String	getTestUnitID23();
		
		// Returns whether or not the TestUnitID passed matches this category (or test).
		public boolean	isTestUnitIdEqual(String sTrgTestUnitId23);

		// return the target test package id for which these test units reside
		public String	getOriginTestPkgId23();
		
	};
