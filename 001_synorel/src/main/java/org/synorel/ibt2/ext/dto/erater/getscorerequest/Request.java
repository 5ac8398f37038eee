package org.synorel.ibt2.ext.dto.erater.getscorerequest;

import java.io.Serializable;

/**
 * Request of the e-rater essay scoring service.
 */
public class Request implements Serializable {

	private static final long serialVersionUID = 1L;
	private String clientpromptid;
	private String essaytext;

	public String getClientpromptid() {
		return clientpromptid;
	}

	public void setClientpromptid(String clientpromptid) {
		this.clientpromptid = clientpromptid;
	}

	public String getEssaytext() {
		return essaytext;
	}

	public void setEssaytext(String essaytext) {
		this.essaytext = essaytext;
	}
}
