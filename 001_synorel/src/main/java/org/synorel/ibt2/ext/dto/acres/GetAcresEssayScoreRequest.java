package org.synorel.ibt2.ext.dto.acres;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Request or response of the ACRES essay scoring service.
 */
public class GetAcresEssayScoreRequest implements Serializable {

	private static final long serialVersionUID = 1L;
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
}
