package org.synorel.ibt.external.clients.iser;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * The transaction id of an ISER request.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class TransactionIdType {

	private String transactionID;

	public String getTransactionID() {
		return transactionID;
	}

	public void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}
}
