package org.synorel.ibt.external.clients.ats;

import java.io.Serializable;

/**
 * The kind of an appointment transaction (the text of the element).
 */
public class TransactionTypeType implements Serializable {

	private static final long serialVersionUID = 1L;
	private TransactionEnumType _value;

	public TransactionEnumType get_value() {
		return _value;
	}

	public void set_value(TransactionEnumType _value) {
		this._value = _value;
	}
}
