/*
 * Binds each constant to a fixed key string beginning "x-amz-one-", which getValue() returns;
 * callers use the string, not the constant's name.
 */
package org.synorel.ibt.delivery.server.utility;

public enum OneCustomKeysEnum {
	TEST_CODE("x-amz-one-TestCode"),
   	PROGRAM_CODE("x-amz-one-ProgramCode"),
   	FROM("x-amz-one-From"),
   	TEST_DATE("x-amz-one-TestDate"),
   	TEST_TAKER_ID("x-amz-one-TestTakerId"),
   	AP_ID("x-amz-one-APID"),
   	REG_SYS_ID("x-amz-one-RegSysID");
	
	private OneCustomKeysEnum(String value) {
	    this.value = value;
	}
	
	private String value;
	
	public String getValue() {
	    return value;
	}
}
