package org.synorel.ibt.delivery.common.remoteproctor;

import java.io.Serializable;

/**
 * A request of the remote proctoring service to stop a running exam; the exam id is
 * "appointmentId-regSysId_...". Mapped from JSON.
 */
public class KillSwitchRequestData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String examId;

	public String getExamId() {
		return examId;
	}

	public void setExamId(String examId) {
		this.examId = examId;
	}
}
