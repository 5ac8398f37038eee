package org.synorel.ibt.cf.common.service;

import java.io.Serializable;

import org.synorel.ibt.cf.common.CFObject;

/**
 * A call of a named service's method: the server finds the service class by name and invokes the
 * method that matches the arguments' types.
 */
public class CFServiceRequest extends CFObject implements Serializable {
    private String serviceName;
    private String methodName;
    private Object[] arguments;

    public CFServiceRequest(String serviceName, String methodName, Object[] arguments) {
        super();
        this.serviceName = serviceName;
        this.methodName = methodName;
        this.arguments = arguments;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getMethodName() {
        return methodName;
    }

    public Object[] getArguments() {
        return arguments;
    }

    @Override
    public String toString() {
        return "CFServiceRequest:" + serviceName + "." + methodName;
    }
}
