package org.synorel.ibt.cf.client.service;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Random;

import org.synorel.ibt.cf.common.CFObject;
import org.synorel.ibt.cf.common.service.CFCallbackProxy;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is base class for object that is passed by client to a service 
 * and is used by the service to request calls to be made to objects on the client side.
 * 
 * When passed to a service, the object is replaced by its CFCallbackProxy; requests
 * arriving for the proxy are dispatched to this object by method name via reflection.
 */
public abstract class CFCallbackObject extends CFObject {

	private static Logger logger = LoggerFactory.getLogger(CFCallbackObject.class);
    private long objectId;

    protected CFCallbackObject () {
    	// Id is current time in ms plus a random 0..99999, e.g. 1000000 + 42 = 1000042; two
    	// objects can still collide.
    	objectId = System.currentTimeMillis() + new Random().nextInt(100000);
    }
    
    public long getObjectId() {
		return objectId;
	}
    
    public abstract CFCallbackProxy  getProxy ();
  
    public Object makeRequest (String methodName, Object[] args) throws Exception  {
		Object returnValue = null;
		try {
			Class[] argTypes = new Class[0];
			if (args!= null) {
				argTypes = new Class[args.length];
				for (int i=0; i < args.length; i++) {
					// A null argument has no type; it is recorded as null and matches any
					// reference parameter.
					argTypes [i] = args[i] == null ? null : args[i].getClass();
				}
			}
			logger.debug("Making request for:{} with args:{}", methodName, StringHelper.toString(argTypes) );
			// Find a public method with the same name and compatible parameter types
			Method method = findMethod(this.getClass(), methodName, argTypes);			
			returnValue = method.invoke(this, args);
		} catch (NoSuchMethodException e) {
			logger.error("Exception in CFServerServerBase.makeRequest()", e);
			throw new RuntimeException("NoSuchMethodException Exception in CFServerServerBase.makeRequest():", e);
		} catch (SecurityException e) {
			logger.error("Exception in CFServerServerBase.makeRequest()", e);
			throw new RuntimeException("Exception in CFServerServerBase.makeRequest():", e);
		} catch (IllegalAccessException e) {
			logger.info("Exception in CFServerServerBase.makeRequest()", e);
			throw new RuntimeException("Exception in CFServerServerBase.makeRequest():", e);
		} catch (IllegalArgumentException e) {
			logger.error("Exception in CFServerServerBase.makeRequest()", e);
			throw new RuntimeException("Exception in CFServerServerBase.makeRequest():", e);
		} catch (InvocationTargetException e) {
			logger.error("Application Exception in CFServerServerBase.makeRequest()", e.getCause());
			if (e.getCause() instanceof Exception) {
				// Checked and runtime exceptions thrown by the target method reach the caller
				// unwrapped; Errors are wrapped.
				throw (Exception)e.getCause();
			} else {
				throw new RuntimeException("Exception in CFServerServerBase.makeRequest():", e);
			}
		}

		return returnValue;
    }


    private static Method findMethod(Class type, String name, Class[] argTypes) throws NoSuchMethodException {
		Method[] methods = type.getMethods();
		for (int i = 0; i<methods.length; i++) {
			if (methods[i].getName().equals(name)) {
				Class[] parameters = methods[i].getParameterTypes();			
				// argTypes is empty when args is null, so a no-argument method matches a null
				// argument array.
				if (parameters.length == argTypes.length) {
					boolean match = true;
					for (int j = 0; j < parameters.length; j++) {
						if (argTypes[j] == null ? parameters[j].isPrimitive() : !wrap(parameters[j]).isAssignableFrom(argTypes[j])) {
							match = false;
						} 
					}
					if(match) {
						return methods[i];
					}
				}
			}	
		}
		String signature = type.getName() + "."+ name + "(";
		for (int j = 0; j < argTypes.length; j++) {
			if (j >0) {
				signature += ","; 
			}
			signature += argTypes[j] == null ? "null" : argTypes[j].getName();
		}
		signature += ")";
		throw new NoSuchMethodException("Cannot find method:" + signature);
	}	

	private static Class wrap(Class type) {
		if (type.isPrimitive()) {
			return Array.get(Array.newInstance(type, 1), 0).getClass();
		}
		return type;
	}

}
