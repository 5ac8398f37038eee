/*
 * Holds a simulated CP's settings as String fields that default to empty: cpSiteCode, cpID,
 * aopass, ipAd, the debug line separator and the response string. The constructor fills them by
 * reflection from basic-cp-bean.properties beside the class. The BasicLoadable methods then read
 * or write any declared field by its name, so a property key works only if it matches a field name
 * exactly.
 */
package org.synorel.ibt.delivery.server.basicsimulation;

import java.lang.reflect.Field;
import java.util.Properties;

public class BasicCpBean implements BasicLoadable {
	public String getCpSiteCode() {
		return cpSiteCode;
	}
	public void setCpSiteCode(String cpSiteCode) {
		this.cpSiteCode = cpSiteCode;
	}
	public String getCpID() {
		return cpID;
	}
	public void setCpID(String cpID) {
		this.cpID = cpID;
	}
	public String getAopass() {
		return aopass;
	}
	public void setAopass(String aopass) {
		this.aopass = aopass;
	}
	public String getIpAd() {
		return ipAd;
	}
	public void setIpAd(String ipAd) {
		this.ipAd = ipAd;
	}



	private String cpSiteCode = "";
	private String cpID = "";
	private String aopass = "";
	private String ipAd = "";

		//comes from prop file
	private String debugLineSep = "";
	private String responseString = "";
	
	@Override
	public String getDebugLineSep() {
		return debugLineSep;
	}
	@Override
	public void setDebugLineSep(String debugLineSep) {
		this.debugLineSep = debugLineSep;
	}
	
	@Override
	public String getResponseString() {
		return responseString;
	}
	@Override
	public void setResponseString(String responseString) {
		this.responseString = responseString;
	}

	/**
	 * Load failures are printed and swallowed. A missing properties file makes load throw, which
	 * leaves every field at its empty default.
	 */
	public BasicCpBean(){
		  Properties props = new Properties();
			try {
				loadProperties();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	// Fills String fields from basic-cp-bean.properties, matched by field name
	private void loadProperties() {
		Properties props = new Properties();
		try {
			props.load(this.getClass().getResourceAsStream("basic-cp-bean.properties"));
			// getDeclaredFields returns only fields declared on the runtime class, so inherited
			// fields are never filled.
			Field[] fields = BasicCpBean.this.getClass().getDeclaredFields();
			String tempString = "";
			for (int i = 0; i < fields.length; i++) {
				if ( props.containsKey(fields[i].getName())
                        && (fields[i].getType() == String.class)) {
					fields[i].set(this, props.getProperty(fields[i].getName()));
				}

			}		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public String getFieldValues(){
		String returnVal = "";
		Properties props = new Properties();
		try {
			StringBuffer b = new StringBuffer("");
			// The file is reloaded only to choose which fields to list. Values come from the live
			// fields, so changes made through setFieldValue appear here.
			props.load(this.getClass().getResourceAsStream("basic-cp-bean.properties"));
			Field[] fields = BasicCpBean.this.getClass().getDeclaredFields();
			String tempString = "";
            b.append("LIST CP FIELD NAMES" + this.getDebugLineSep());

			for (int i = 0; i < fields.length; i++) {
				if ( props.containsKey(fields[i].getName()) ) {
					Object innerObj = fields[i].get(this);
                    // Each entry is name:value followed by debugLineSep. With the empty default
                    // separator, all entries run together on one line.
                    b.append( fields[i].getName() + ":" + innerObj + this.getDebugLineSep());
				}
			}		
            b.append("END LIST CP FIELD NAMES" + this.getDebugLineSep());
			returnVal = b.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnVal;
	}
	
	@Override
	public String getFieldValue(String fieldName){
		Object obj = null;
		try {
			
			Field[] fields = BasicCpBean.this.getClass().getDeclaredFields();
				for (int i = 0; i < fields.length; i++) {
					// Names match exactly and case-sensitively, and the search stops at the first
					// match.
					if ( fields[i].getName().equals(fieldName) ) {
						obj = fields[i].get(this);
						break;
					}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return obj.toString();
	}	
	
	
	@Override
	public void setFieldValue(String fieldName, String val){
		Object obj = null;
		try {
			Field[] fields = BasicCpBean.this.getClass().getDeclaredFields();
				for (int i = 0; i < fields.length; i++) {
					if ( fields[i].getName().equals(fieldName) ) {
						// A name that matches no field leaves every field unchanged and raises no
						// error.
						fields[i].set(this, val);
						break;
					}
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}

	}	
	
	
	/**
	 * Builds one bean only to run property loading, and the instance is not used further.
	 */
	public static void main(String[] args) {
		try {
			BasicCpBean cpb = new BasicCpBean();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
