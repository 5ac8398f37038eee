package org.synorel.ibt.external.clients.prometric;

import java.io.Serializable;

/**
 * A list of strings of the Prometric admin message service.
 */
public class ArrayOfString implements Serializable {

	private static final long serialVersionUID = 1L;
	private String[] string;

	public ArrayOfString() {
	}

	public ArrayOfString(String[] string) {
		this.string = string;
	}

	public String[] getString() {
		return string;
	}

	public void setString(String[] string) {
		this.string = string;
	}

	public String getString(int i) {
		return string[i];
	}

	public void setString(int i, String value) {
		string[i] = value;
	}
}
