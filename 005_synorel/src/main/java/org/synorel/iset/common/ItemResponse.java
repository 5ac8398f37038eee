/*
 * Abstract base for item responses, carrying a response class, a response type code, a creation
 * time and a component ID. Jackson writes a "type" property naming the concrete subclass, so the
 * listed subclasses round-trip through JSON. getCompleteResponseData Java-serialises the whole
 * object through IsetUtil, and equality and hashing use only the class and type codes.
 */
package org.synorel.iset.common;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonTypeInfo;
import org.synorel.ibt.plugin.client.Response;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
		@JsonSubTypes.Type(value = GenericItemResponse.class, name = "GenericItemResponse"),
		@JsonSubTypes.Type(value = AudioItemResponse.class, name = "AudioItemResponse"),
		@JsonSubTypes.Type(value = CompositeItemResponse.class, name = "CompositeItemResponse"),
		@JsonSubTypes.Type(value = EssayItemResponse.class, name = "EssayItemResponse"),
		@JsonSubTypes.Type(value = GenericStringCRItemResponse.class, name = "GenericStringCRItemResponse"),
		@JsonSubTypes.Type(value = DisplayerResponse.class, name = "DisplayerResponse") }


)
public abstract class ItemResponse implements Serializable, Response {

	private int responseClass;
	private int responseType;
	// Milliseconds since the epoch; if left at 0 it formats as the epoch instant.
	private long timeCreated;
	private String componentID;

	public int getResponseClass() {
		return responseClass;
	}

	public long getTimeCreated() {
		return timeCreated;
	}

	public String getFormattedTimeCreated() {
		// A new formatter is built on each call because SimpleDateFormat is not thread-safe, and
		// the Date is rendered in the default time zone.
		return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SSS z")
				.format(new Date(getTimeCreated()));

	}

	public void setTimeCreated(long timeCreated) {
		this.timeCreated = timeCreated;
	}

	public int getResponseType() {
		return responseType;
	}

	public String getComponentID() {
		return componentID;
	}

	public void setComponentID(String componentID) {
		this.componentID = componentID;
	}

	public int getResponseFormat() {
		int ret = 0;

		// Maps type codes to a format: the first listed group gives 1, types 5, 7 and 14 give 2,
		// and any other code, such as 11, falls through to 0.
		switch (this.getResponseType()) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 6:
		case 8:
		case 9:
		case 10:
		case 16:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 39:
			ret = 1;
			break;

		case 5:
		case 7:
		case 14:
			ret = 2;
			break;
		}
		return ret;

	}

	public abstract String getDescription();

	public void setResponseClass(int responseClass) {
		this.responseClass = responseClass;
	}

	public void setResponseType(int responseType) {
		this.responseType = responseType;
	}

	/*
	 * These two methods identify ItemResponses.
	 */
	public boolean equals(Object instance) {

		if (instance == this) {
			return true;
		}
		if (!(instance instanceof ItemResponse)) {
			return false;
		}
		ItemResponse obj = (ItemResponse) instance;
		// Two responses with the same class and type are equal even if their creation times or
		// component IDs differ.
		return ((responseClass == obj.responseClass)
				&& (responseType == obj.responseType) ? true : false);

	}

	public int hashCode() {
		// Matches equals by combining only the two codes; class 2 with type 5 hashes to 67.
		return 31 * responseClass + responseType;
	}

	/**
	 * @return the serialized implementation of ItemResponse for storage
	 */
	public byte[] getCompleteResponseData() {
		try {
			// Any serialization failure, such as a non-serializable field in a subclass, becomes
			// an unchecked exception without the original cause attached.
			return IsetUtil.serializeObject(this);
		} catch (Exception ex) {
			throw new RuntimeException("Serialization Failure");

		}
	}

	/**
	 * By default, get partial response data just calls complete response data
	 * 
	 * @return the serialized implementation of ItemResponse for storage
	 */
	public byte[] getPartialResponseData() {
		return getCompleteResponseData();
	}

}
