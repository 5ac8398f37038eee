package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ExclusionProgramData implements Serializable{

	private static final long serialVersionUID = -6393872356917886828L;
	/**
	 * Keyed by appointment id, then by test code. A lookup for a missing key returns null.
	 */
	private Map<String, Map<String, ExclusionData>> exclusionMap = new HashMap<String, Map<String, ExclusionData>>();
	private ExclusionParam param;
	
	public Map<String, Map<String, ExclusionData>> getExclusionMap() {
		return exclusionMap;
	}
	public void setExclusionMap(Map<String, Map<String, ExclusionData>> exclusionMap) {
		this.exclusionMap = exclusionMap;
	}

	public ExclusionParam getParam() {
		return param;
	}
	public void setParam(ExclusionParam param) {
		this.param = param;
	}

	public ExclusionData getExclusionData(String testCode, String appointmentId){
		Map<String, ExclusionData> map = exclusionMap.get(appointmentId);
		return map == null ? null : map.get(testCode);
	}
	
}
