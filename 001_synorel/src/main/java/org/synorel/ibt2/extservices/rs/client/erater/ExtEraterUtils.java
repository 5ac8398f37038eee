package org.synorel.ibt2.extservices.rs.client.erater;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.synorel.ibt2.ext.dto.erater.getscorerequest.Request;

/**
 * Builds e-rater essay score requests: a new request, and the JSON text that is sent.
 */
public class ExtEraterUtils {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	/** A request whose essay text is Base64 encoded unless the caller says otherwise. */
	public static Request getInitialEraterRequest() {
		Request request = new Request();
		request.setBase64encoded("true");
		return request;
	}

	public static String getFinalEraterRequestString(Request request) throws JsonProcessingException {
		return MAPPER.writeValueAsString(request);
	}
}
