package org.synorel.ibt.external.services.iserstnevent;

import java.io.Serializable;

/**
 * Data of the ISER STN event outcome service.
 */
public class TransactionIdType implements Serializable {

	private static final long serialVersionUID = 1L;
	private String transactionID;

	public String getTransactionID() {
		return transactionID;
	}

	public void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}
}
