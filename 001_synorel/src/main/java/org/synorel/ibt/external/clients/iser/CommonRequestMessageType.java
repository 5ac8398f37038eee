package org.synorel.ibt.external.clients.iser;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * The common header of an ISER request.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CommonRequestMessageType {

	private TransactionIdType transactionID;

	public TransactionIdType getTransactionID() {
		return transactionID;
	}

	public void setTransactionID(TransactionIdType transactionID) {
		this.transactionID = transactionID;
	}
}
