package org.synorel.ibt2.ext.dto.erater.getscorerequest;

import java.io.Serializable;

/**
 * The body of an e-rater essay score request: the client, the prompt, the client tag (registration system
 * and candidate) and the essay text.
 */
public class Request implements Serializable {

	private static final long serialVersionUID = 1L;
	private String clientid;
	private String base64encoded;
	private String promptid;
	private String clientpromptid;
	private String clienttag;
	private String essaytext;

	public String getClientid() {
		return clientid;
	}

	public void setClientid(String clientid) {
		this.clientid = clientid;
	}

	public String getBase64encoded() {
		return base64encoded;
	}

	public void setBase64encoded(String base64encoded) {
		this.base64encoded = base64encoded;
	}

	public String getPromptid() {
		return promptid;
	}

	public void setPromptid(String promptid) {
		this.promptid = promptid;
	}

	public String getClientpromptid() {
		return clientpromptid;
	}

	public void setClientpromptid(String clientpromptid) {
		this.clientpromptid = clientpromptid;
	}

	public String getClienttag() {
		return clienttag;
	}

	public void setClienttag(String clienttag) {
		this.clienttag = clienttag;
	}

	public String getEssaytext() {
		return essaytext;
	}

	public void setEssaytext(String essaytext) {
		this.essaytext = essaytext;
	}
}
