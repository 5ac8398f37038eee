package org.synorel.ibt.delivery.server.controller.common;

import java.io.Serializable;
import java.util.HashMap;

/**
 * An email alert whose text refers to images: content id vs image file, sent as parts of the mail.
 */
public class MultipartEmailAlertData extends EmailAlertData implements Serializable {
	private static final long serialVersionUID = 30968264719706778L;

	private HashMap<String, String> imageMap = new HashMap<String, String>();

	public HashMap<String, String> getImageMap() {
		return imageMap;
	}
}
