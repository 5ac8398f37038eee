/*
 * A serializable pair of a component id and its timings string. Both are set once by the
 * constructor and are exposed only through getters, with no setters.
 */
package org.synorel.ibt.utilities.common.paramdata;

import java.io.Serializable;

public class GeneratedTimingsNode implements Serializable {

	private static final long serialVersionUID = -1580894513528346945L;

	private String componentID;
	private String timings;
	
	public GeneratedTimingsNode(String componentID, String timings) {
		super();
		this.componentID = componentID;
		this.timings = timings;
	}

	public String getComponentID() {
		return componentID;
	}

	public String getTimings() {
		return timings;
	}
}
