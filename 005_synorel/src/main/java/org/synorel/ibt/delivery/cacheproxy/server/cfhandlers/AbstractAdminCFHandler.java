package org.synorel.ibt.delivery.cacheproxy.server.cfhandlers;

/**
 * Abstract class that all Admin specific CF request Handlers have to extend
 */

public abstract class AbstractAdminCFHandler {
	/**
	 * Subclasses need a public constructor that takes exactly their message class, because the
	 * dispatcher finds it by reflection.
	 */
	protected AbstractAdminCFHandler() {
		
	}
	
	/**
	 * Method that will do all the work
	 * @throws Exception
	 */
	public abstract Object processRequest() throws Exception;
}
