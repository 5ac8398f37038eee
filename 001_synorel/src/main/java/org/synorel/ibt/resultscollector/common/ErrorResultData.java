package org.synorel.ibt.resultscollector.common;

import org.synorel.ibt.delivery.common.collector.Payload;

/**
 * An error report (collector payload) of a test session.
 */
public class ErrorResultData extends ResultData {

	private static final long serialVersionUID = 1L;

	public ErrorResultData(String candidateID, String regSysId, String packageCode, Payload payload) {
		super(0, candidateID, regSysId, packageCode, payload);
	}
}
