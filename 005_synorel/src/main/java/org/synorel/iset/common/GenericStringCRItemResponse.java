package org.synorel.iset.common;

import java.util.ArrayList;

/**
 * Constructed (not auto-scored) response of a generic string item: zero, one or many strings
 * kept in the order they were added.
 */
public class GenericStringCRItemResponse extends ItemResponse {

	private ArrayList<String> responses = new ArrayList<String>();

	public GenericStringCRItemResponse() {
		setTimeCreated(System.currentTimeMillis());
	}

	public int getResponseClass() {
		return 3;
	}

	public int getResponseType() {
		return 39;
	}

	/**
	 * Adds the given response at the end of the list
	 * @param response
	 */
	public void addResponse(String response) {
		responses.add(response);
	}

	/**
	 * @return all the responses, in the order added
	 */
	public ArrayList<String> getAllResponses() {
		return responses;
	}

	/**
	 * @return number of responses in this object
	 */
	public int getResponseCount() {
		return responses.size();
	}

	/**
	 * Gets the response value at the specified index
	 * @param index
	 * @return String value of the response
	 * @throws RuntimeException if the index is not valid
	 */
	public String getResponse(int index) {
		if (index >= 0 && index < responses.size()) {
			return responses.get(index);
		}
		throw new RuntimeException("Not a valid response index " + index);
	}

	/**
	 * @return true if any response is a non-empty string
	 */
	public boolean isAnswered() {
		for (String resp : responses) {
			if (resp != null && resp.length() > 0) {
				return true;
			}
		}
		return false;
	}

	public boolean isPartiallyAnswered() {
		return false;
	}

	@Override
	public String getDescription() {
		StringBuffer strBuf = new StringBuffer(100);
		if (getComponentID() != null)
			strBuf.append("compID=" + getComponentID());
		strBuf.append("\ntime created = " + getFormattedTimeCreated());
		strBuf.append("\nCount = " + getResponseCount() + ", ");
		for (int i = 0; i < getResponseCount(); i++) {
			strBuf.append("\n response" + (i + 1) + " = " + getResponse(i) + ", ");
		}
		return strBuf.toString();
	}
}
