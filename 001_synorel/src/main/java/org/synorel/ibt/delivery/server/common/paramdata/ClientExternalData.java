package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The client external data of one program: for each data code, its name/value pairs, with the parameters of the files it was read from.
 */
public class ClientExternalData implements Serializable {
	private static final long serialVersionUID = 783999826849034063L;

	private String programCode;
	private Map<String, Map<String, String>> dataMap = new HashMap<String, Map<String, String>>();
	private LoadParam loadParam;

	public ClientExternalData(String programCode) {
		this.programCode = programCode;
	}

	public String getProgramCode() {
		return programCode;
	}

	public LoadParam getLoadParam() {
		return loadParam;
	}

	public void setLoadParam(LoadParam loadParam) {
		this.loadParam = loadParam;
	}

	public void setData(String code, Map<String, String> data) {
		dataMap.put(code, data);
	}

	public Map<String, String> getData(String code) {
		return dataMap.get(code);
	}
}
