package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

/**
 * 
 * Data object for the test administration data. It has the administration 
 * identifier, administration start date and end date, and a list of test 
 * configurations ({@link TestConfigData}).
 * 
 */
public class TestAdminData implements Serializable {
	private static final long serialVersionUID = 3582670343708268719L;
	
	private String adminCode;
	private long adminStartDate;
	private long adminEndDate;
	/**
	 * The list is stored and returned by reference and is null until set.
	 */
	private List<TestConfigData> testConfigList;
	
	/**
     * Method returns admin code.
     * @return String 
     */
	public String getAdminCode() {
		return adminCode;
	}
	/**
     * Method sets admin code.
     * @param adminCode
     */
	public void setAdminCode(String adminCode) {
		this.adminCode = adminCode;
	}
	/**
     * Method returns admin start date.
     * @return long 
     */
	public long getAdminStartDate() {
		return adminStartDate;
	}
	/**
     * Method returns admin start date in string format.
     * @return String 
     */
	
	public String getAdminStartDateString() {
		// Zero marks an unset date and gives an empty string; any other value is read as epoch
		// milliseconds, e.g. 1000 prints one second past the epoch in the local zone.
		if (adminStartDate == 0L) {
			return "";
		} else {
			return new Timestamp(adminStartDate).toString();
		}
		
	}
	
	/**
     * Method sets admin start date.
     * @param adminStartDate
     */
	public void setAdminStartDate(long adminStartDate) {
		this.adminStartDate = adminStartDate;
	}
	/**
     * Method returns admin end date.
     * @return long 
     */
	public long getAdminEndDate() {
		return adminEndDate;
	}
	
	/**
     * Method returns admin end date in string format.
     * @return String 
     */
	public String getAdminEndDateString() {
		if (adminEndDate == 0L) {
			return "";
		} else {
			return new Timestamp(adminEndDate).toString();
		}
		
	}
	
	/**
     * Method sets admin end date.
     * @param adminEndDate
     */
	public void setAdminEndDate(long adminEndDate) {
		this.adminEndDate = adminEndDate;
	}
	/**
     * Method returns test configuration list.
     * @return List<TestConfigData> 
     */
	public List<TestConfigData> getTestConfigList() {
		return testConfigList;
	}
	/**
     * Method sets test configuration data.
     * @param testConfigList
     */
	public void setTestConfigList(List<TestConfigData> testConfigList) {
		this.testConfigList = testConfigList;
	}	
}
