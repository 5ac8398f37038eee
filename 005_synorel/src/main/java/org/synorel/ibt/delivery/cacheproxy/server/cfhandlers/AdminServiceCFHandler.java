package org.synorel.ibt.delivery.cacheproxy.server.cfhandlers;

import java.lang.reflect.Constructor;

import org.synorel.ibt.cf.common.CFAppException;
import org.synorel.ibt.cf.server.CFRequestHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the very basic Catalyst framework handler that will handle incoming
 * requests and dispatch them to specific Catalyst handlers
 */

public class AdminServiceCFHandler implements CFRequestHandler {
	
	private static Logger logger = LoggerFactory.getLogger(AdminServiceCFHandler.class);
	private static final long serialVersionUID = -4484117495105616000L;

	@Override
	public Object handleRequest(Object msg) throws Exception {
		
		//Derive the handler class to be instantiated by replacing
		//the last bit of this classname with the message type plus 
		// "CFHandler" appended in the end
		//For example if the message class is LSLoginRequest then
		//the handler class to be instantiated is LSLoginRequestCFHandler
		//in the package of this class
		
		//get the package of this handler
		String thisClassName = this.getClass().getName();
		// The package comes from this object's runtime class name, so a subclass of this
		// dispatcher looks for handlers in its own package.
		int lastIndexOf = thisClassName.lastIndexOf(".");
		
		String handlerPackage = thisClassName.substring(0, lastIndexOf);
		
		//construct the target handler class
		String messageType = msg.getClass().getName();
		lastIndexOf = messageType.lastIndexOf(".");
		// The substring keeps the leading dot. For example, a message class a.b.LSClepCancel
		// becomes <handler package>.LSClepCancelCFHandler. The constructor is then looked up by
		// the exact message class, not by a supertype.
		String targetHandlerClassName = handlerPackage + messageType.substring(lastIndexOf) + "CFHandler";

		// Get a Class object for the target class
		Class targetHandlerClass = Class.forName(targetHandlerClassName);

		// Get a Constructor object for the target constructor
		final Constructor cons = targetHandlerClass.getConstructor(new Class[]{msg.getClass()});
		if (cons == null) {
			throw new CFAppException("AdminServiceCFHandler.handleRequest(): Unable to to construct " + targetHandlerClassName);
		}
		
		// Construct the target handler
		try {
			// Only failures inside this try are logged and wrapped in CFAppException. A missing
			// class or constructor above propagates unwrapped.
			AbstractAdminCFHandler concreteHandler = (AbstractAdminCFHandler) cons.newInstance(new Object[] { msg });
			return concreteHandler.processRequest();
		} catch (Exception e) {
			logger.error("Error calling CF handler for " + targetHandlerClassName, e);
			throw new CFAppException("Error calling CF handler for " + targetHandlerClassName, e);
		}
	}

	@Override
	public void close() throws Exception {
	}
}
