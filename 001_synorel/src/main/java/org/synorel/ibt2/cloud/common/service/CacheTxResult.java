package org.synorel.ibt2.cloud.common.service;

import io.lettuce.core.TransactionResult;

/**
 * The result of a content cache transaction: how many commands ran, and whether the
 * transaction was discarded.
 */
public class CacheTxResult {

	private final TransactionResult result;

	public CacheTxResult(TransactionResult result) {
		this.result = result;
	}

	public int size() {
		return result.size();
	}

	public boolean isEmpty() {
		return result.isEmpty();
	}

	public boolean wasDiscarded() {
		return result.wasDiscarded();
	}
}
