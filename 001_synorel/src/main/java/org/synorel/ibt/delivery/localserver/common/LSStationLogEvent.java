/*
 * Serializable event that carries one log message string, set at construction and never changed
 * afterward.
 */
package org.synorel.ibt.delivery.localserver.common;

import java.io.Serializable;

public class LSStationLogEvent implements Serializable{

	private String logMessage;
	
	public LSStationLogEvent(String logMessage){
		this.logMessage=logMessage;
	}
	
	public String getLogMessage(){
		return this.logMessage;
	}
}
