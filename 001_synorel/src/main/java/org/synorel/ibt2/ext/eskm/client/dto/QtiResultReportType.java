package org.synorel.ibt2.ext.eskm.client.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the request of the eSKM essay combined score service (a QTI result report).
 */
public class QtiResultReportType implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<ResultType> result;

	public List<ResultType> getResult() {
		if (result == null) {
			result = new ArrayList<>();
		}
		return result;
	}

	public void setResult(List<ResultType> result) {
		this.result = result;
	}
}
