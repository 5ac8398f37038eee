package org.synorel.ibt.delivery.server.common.beanbase;

import java.io.Serializable;

/**
 * Base of the server's bean implementation classes (cache access, admin cache access, startup,
 * package load, candidate managers, server properties access).
 */
public abstract class ClassBase implements Serializable {
	private static final long serialVersionUID = 3217489611432104461L;

	/**
	 * @return the name of the implementation class, for messages
	 */
	protected String getClassName() {
		return getClass().getSimpleName();
	}
}
