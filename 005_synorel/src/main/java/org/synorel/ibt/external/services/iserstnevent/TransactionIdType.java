package org.synorel.ibt.external.services.iserstnevent;

/**
 * TransactionIdType.
 */
public class TransactionIdType {
}
