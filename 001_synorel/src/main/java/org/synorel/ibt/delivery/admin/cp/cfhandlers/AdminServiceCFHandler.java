package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import java.lang.reflect.Constructor;

import org.synorel.ibt.cf.common.CFAppException;
import org.synorel.ibt.cf.server.CFRequestHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Request Handler for all request that comes to admin/cp server. This acts
 * a dispatcher to call relevant request handler based on the incoming instructions.
 *
 */
public class AdminServiceCFHandler implements CFRequestHandler {

    private static Logger LOGGER = LoggerFactory.getLogger(AdminServiceCFHandler.class);

    @Override
    public void close() throws Exception {

    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public Object handleRequest(Object conParam) throws Exception {
        //get the package name where the handler implementations are there, i.e. the package of this class
        String name = this.getClass().getName();
        // Strips the simple class name, leaving this package, where every handler must live.
        name = name.substring(0, name.lastIndexOf("."));
        String source = conParam.getClass().getName();
        // The substring keeps the leading dot, so an instruction "a.b.GetCPList" yields "<this
        // package>.GetCPListCFHandler".
        int index = source.lastIndexOf(".");
        String className = name.concat(source.substring(index).concat("CFHandler"));
        Class target = Class.forName(className);

        // getConstructor throws NoSuchMethodException rather than returning null, and needs a
        // public constructor taking exactly the instruction's runtime class, not a supertype.
        Constructor constructor = target.getConstructor(new Class[] { conParam.getClass() });
        if (constructor == null) {
            throw new CFAppException("AdminServiceCFHandler.handleRequest(): Unable to to construct " + className);
        }

        // Only construction and processing failures are logged and wrapped; lookup failures above
        // propagate unwrapped.
        try {
            AbstractAdminCFHandler handler = (AbstractAdminCFHandler) constructor.newInstance(conParam);
            return handler.processRequest();
        }
        catch (Exception e) {
            LOGGER.error("Error calling CF handler for " + className, e);
            throw new CFAppException("Local server error: " + e.getMessage(), e);
        }
    }

    public void timeout() throws Exception {
    }
}
