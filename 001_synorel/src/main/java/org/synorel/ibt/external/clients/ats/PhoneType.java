package org.synorel.ibt.external.clients.ats;

import java.io.Serializable;

/**
 * A phone number (the text of the element).
 */
public class PhoneType implements Serializable {

	private static final long serialVersionUID = 1L;
	private String _value;

	public String get_value() {
		return _value;
	}

	public void set_value(String _value) {
		this._value = _value;
	}
}
