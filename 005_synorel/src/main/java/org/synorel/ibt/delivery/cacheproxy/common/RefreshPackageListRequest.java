package org.synorel.ibt.delivery.cacheproxy.common;

import java.io.Serializable;

/**
 * Class sent from the TST back to the Cache Proxy to indicate that it would
 * like to receive an updated list of packages installed on the CP
 *
 */
public class RefreshPackageListRequest implements Serializable {
	/**
	 * The request carries no data; its type alone is the request.
	 */
	private static final long serialVersionUID = -8020947754571471316L;

	public RefreshPackageListRequest() {
		super();
	}
}
