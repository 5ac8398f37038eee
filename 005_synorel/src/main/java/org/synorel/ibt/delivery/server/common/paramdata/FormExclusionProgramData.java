package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class FormExclusionProgramData implements Serializable{

	private static final long serialVersionUID = -6393872356917886828L;
	/**
	 * Keyed by appointment key. A lookup for a missing key returns null.
	 */
	private Map<String, FormExclusionData> formExclusionMap = new HashMap<String, FormExclusionData>();
	private FormExclusionParam param;
	
	public Map<String, FormExclusionData> getFormExclusionMap() {
		return formExclusionMap;
	}
	public void setFormExclusionMap(Map<String, FormExclusionData> formExclusionMap) {
		this.formExclusionMap = formExclusionMap;
	}

	public FormExclusionParam getParam() {
		return param;
	}
	public void setParam(FormExclusionParam param) {
		this.param = param;
	}

	public FormExclusionData getFormExclusionData(String appointmentKey){
		return formExclusionMap.get(appointmentKey);
	}
	
}
