package org.synorel.ibt.external.services.iserstnevent;

import java.io.Serializable;

/**
 * Data of the ISER STN event outcome service.
 */
public class CommonRequestMessageType implements Serializable {

	private static final long serialVersionUID = 1L;
	private TransactionIdType transactionID;

	public TransactionIdType getTransactionID() {
		return transactionID;
	}

	public void setTransactionID(TransactionIdType transactionID) {
		this.transactionID = transactionID;
	}
}
