package org.synorel.ibt2.ext.dto.acres;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Request or response of the ACRES essay scoring service.
 */
public class GetAcresEssayScoreRequest implements Serializable {

	private static final long serialVersionUID = 1L;
	private String item_id;
	private String service;
	private String client_tag;
	private String client_id;
	private List<GetAcresEssayResponsesRequest> responses;
	private String item_acsn_id;

	public List<GetAcresEssayResponsesRequest> getResponses() {
		if (responses == null) {
			responses = new ArrayList<>();
		}
		return responses;
	}

	public void setResponses(List<GetAcresEssayResponsesRequest> responses) {
		this.responses = responses;
	}

	public String getItem_acsn_id() {
		return item_acsn_id;
	}

	public void setItem_acsn_id(String item_acsn_id) {
		this.item_acsn_id = item_acsn_id;
	}

	public String getClient_id() {
		return client_id;
	}

	public void setClient_id(String client_id) {
		this.client_id = client_id;
	}

	public String getClient_tag() {
		return client_tag;
	}

	public void setClient_tag(String client_tag) {
		this.client_tag = client_tag;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getItem_id() {
		return item_id;
	}

	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}
}
