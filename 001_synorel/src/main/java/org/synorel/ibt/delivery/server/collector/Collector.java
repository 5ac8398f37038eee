package org.synorel.ibt.delivery.server.collector;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.synorel.ibt.cf.server.CFRequestManager;
import org.synorel.ibt.delivery.common.collector.CollectorException;
import org.synorel.ibt.delivery.common.collector.FlushResult;
import org.synorel.ibt.delivery.common.collector.Payload;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collector class. This is the front end interface for the server side of the collection utility. This is the
 * gatekeeper class to load the implementation class to handle logging data received from the client
 * side of the Collection utility.
 */
public abstract class Collector {

    /**
     * Logger.
     */
    private static final Logger LOG = LoggerFactory.getLogger(Collector.class);

    /**
     * The default implementation class name for this class.
     */
    private static final String DEFAULT_IMPL_CLASSNAME = CollectorImpl.class.getName();

    /**
     * Classname for the object that implements this class.
     */
    private static String _implClassname = DEFAULT_IMPL_CLASSNAME;

    /**
     * Package-private constructor to allow subclassing.
     */
    Collector() {
    }

    /**
     * Allows the implementation class name to be overridden.
     *
     * @param  implClassname  Name of the implementation class to use when instantiating objects.
     */
    static final synchronized void setImplementationClassName(String implClassname) {

        if (implClassname == null) {
            throw new IllegalArgumentException("implClassname parameter must not be null.");
        }

        _implClassname = implClassname;

    }

    /**
     * Returns the name of the <code>Collector</code> implementation class.
     *
     * @return  The fully qualified name of the implementation class.
     */
    private static synchronized String getImplementationClassname() {
        return _implClassname;
    }

    /**
     * Returns a new instance of <code>Collector</code>.
     *
     * @return  An instance that implements <code>Collector</code>.
     * @exception  CollectorException  Thrown if the class could not be created.
     */
    public static final synchronized Collector getInstance() throws CollectorException {
        return createInstance();
    }

    /**
     * Instantiates an object, using reflection, that implements <code>Collector</code>. The class name is the one
     * set by <em>setImplementationClassName(java.lang.String)</em>, or the default implementation otherwise.
     *
     * @return  A <code>Collector</code> instance that implements the client interface.
     * @exception  CollectorException  Thrown if the implementation class name is undefined or if there is an error
     * creating, loading, or instantiating the implementation class.
     */
    private static synchronized Collector createInstance() throws CollectorException {

        if (getImplementationClassname() == null) {
            throw new CollectorException(new IllegalStateException("Missing implementation class name."));
        }

        Class clazz;
        try {
            clazz = Class.forName(getImplementationClassname());
        } catch (ClassNotFoundException e) {
            throw new CollectorException(e);
        }

        Constructor constructor;
        try {
            constructor = clazz.getConstructor();
        } catch (NoSuchMethodException e) {
            throw new CollectorException(e);
        }

        try {
            return (Collector) constructor.newInstance();
        } catch (InstantiationException e) {
            throw new CollectorException(e);
        } catch (IllegalAccessException e) {
            throw new CollectorException(e);
        } catch (IllegalArgumentException e) {
            throw new CollectorException(e);
        } catch (InvocationTargetException e) {
            throw new CollectorException(e);
        }
    }

    /**
     * Reads a payload from the given stream and stores it.
     *
     * @param payloadInputStream inputStream containing the serialized payload
     * @param receivedFromIP remote client IP
     *
     * @return flush result including success flag, flush session time, if any, and cause, if appropriate, of failure.
     *
     */
    public static final FlushResult store(InputStream payloadInputStream, String receivedFromIP) {
        if (payloadInputStream == null) {
            LOG.error("Null Payload inputStream in Store.");
            return FlushResult.create(false, 0, FlushResult.ClogCause.SERVER_SIDE_FAILURE);
        }

        try {
            Payload payload = getPayLoadFromInputStream(payloadInputStream);
            if(payload == null){
                 LOG.error("Null Payload in Store.");
                 return  FlushResult.create(false, 0, FlushResult.ClogCause.SERVER_SIDE_FAILURE);
            }
            return store(payload, receivedFromIP);
        } catch (Throwable e) {
            LOG.error("Error in Store.", e);
            return FlushResult.create(false, 0, FlushResult.ClogCause.SERVER_SIDE_FAILURE);
        }
    }

    public static Payload getPayLoadFromInputStream(InputStream payloadInputStream) throws IOException, ClassNotFoundException {
        LOG.info("Entering getPayLoadFromInputStream");
        Payload payload = null;
        ObjectInputStream objIn = null;
        try {
            // Only JDK and project classes are read, so uploaded bytes cannot name other classes.
            objIn = new ObjectInputStream(payloadInputStream) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!CFRequestManager.isAllowedClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in uploaded data");
                    }
                    return super.resolveClass(desc);
                }
            };
            payload = (Payload) objIn.readObject();
        } finally {
            if (objIn != null) {
                objIn.close();
            }
        }
        return payload;
    }

    /**
     * Stores the given payload using the implementation instance.
     *
     * @param payload payload (assumed non-null) to be stored
     * @param receivedFromIP remote client IP
     * @return flush result including success flag, flush session time, if any, and cause, if appropriate, of failure.
     */
    public static final FlushResult store(Payload payload, String receivedFromIP) {
        try {
            LOG.info("Entering store {}", receivedFromIP);
            LOG.info("Payload info before uploading - receivedFromIPserver = {} Type = {} GUID = {} sentFromHostName = {} sentFromIP = {} sentFromMAC = {} receivedFromIPclient = {} candidateKey = {}",
                    receivedFromIP, payload.getType(), payload.getGUID(), payload.getSentFromHostName(), payload.getSentFromIP(),
                    payload.getSentFromMAC(), payload.getReceivedFromIP(), payload.getCandidateKey());

            payload.setReceivedFromIP(receivedFromIP);
            return getInstance().storeImpl(payload);
        } catch (Throwable e) {
            LOG.error("Error in Store.", e);
            return FlushResult.create(false, 0, FlushResult.ClogCause.SERVER_SIDE_FAILURE);
        }

    }

    /**
     * Store the given payload to the collection directory on the server filesystem.
     * 
     * @param payload
     *            the payload to store to the collection directory
     */
    abstract FlushResult storeImpl(Payload payload);


}
