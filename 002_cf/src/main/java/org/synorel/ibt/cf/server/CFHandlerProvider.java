/*
 * Pairs a request type with a handler class and passes each matching request to one handler
 * instance, built on first use through the no-argument constructor.
 * CFRequestManager.getHandlerProvider returns the first provider in its map whose canHandleThis
 * accepts the request. When handler statistics are on, each call's elapsed milliseconds go into a
 * moving average shared by all providers of the same handler class.
 */
package org.synorel.ibt.cf.server;

import java.io.Serializable;
import java.util.Hashtable;

import org.synorel.ibt.cf.common.CFAppException;
import org.synorel.ibt.cf.common.CFObject;
import org.synorel.util.statistics.MovingAverageDoubleStatistic;

/**
 * <code>CFHandlerProvider</code> connects a request type with the request
 * handler class that processes it (an entry of the Handler Map).
 *
 */
class CFHandlerProvider extends CFObject implements Serializable, Cloneable {

    private Class    handlerClass;
    private Class    parameterType;
    private CFRequestHandler handlerInstance;
    /**
     * Keyed by handler class name, so providers of one handler class feed a single statistic.
     */
    private static Hashtable<String, MovingAverageDoubleStatistic>
            handlerStats = new Hashtable<String,
                               MovingAverageDoubleStatistic>();
    /**
     * Static, and each constructor call overwrites it from the server property, so the latest
     * provider built decides for all.
     */
    private static boolean trackingHandlerStats;

    public CFHandlerProvider(final Class parameterType,
                             final Class handlerClass) {
        super();
        this.parameterType = parameterType;
        this.handlerClass = handlerClass;
        CFHandlerProvider.trackingHandlerStats =
                CFRequestManager.isTrackingHandlerStats();
        // Adds an entry once per handler class name; later providers of that class reuse the first
        // statistic.
        if (CFHandlerProvider.trackingHandlerStats &&
            !CFHandlerProvider.handlerStats
                .containsKey(handlerClass.getName())) {
            CFHandlerProvider.handlerStats
                    .put(handlerClass.getName(),
                            new MovingAverageDoubleStatistic(
                            CFRequestManager
                            .getStatsMovingAverageWindowLegth()));
        }
    }

    public boolean canHandleThis(final Object request) {
        // Also accepts subclasses and implementations; null is never accepted.
        return parameterType.isInstance(request);
    }

    protected CFRequestHandler getHandlerInstance() throws CFAppException {
        // Built once and reused for later calls until close clears it.
        if (handlerInstance == null) {
            try {
                handlerInstance = (CFRequestHandler) handlerClass
                        .newInstance();
            } catch (Exception ex) {
                // A missing no-argument constructor or a class that is not a CFRequestHandler also
                // ends up here, reported as a CFAppException naming the class.
                throw new CFAppException("Cannot create Handler Instance:"
                        + ' ' + handlerClass.getName() + ',' + ' '
                        + "with exception" + ' ' + ex.toString());
            }
        }
        return handlerInstance;
    }

    public Object handleRequest(final Object request) throws Exception {
        long startTime = System.currentTimeMillis();
        try {
            Object result = null;
            // A request of another type returns null without creating the handler.
            if (canHandleThis(request)) {
                result = getHandlerInstance().handleRequest(request);
            }
            return result;
        } finally {
            // Runs even when the handler throws, so failed calls are timed as well.
            if (CFHandlerProvider.trackingHandlerStats) {
                CFHandlerProvider.handlerStats
                        .get(handlerClass.getName())
                        .addEntry(System.currentTimeMillis() - startTime);
            }
        }
    }

    public void close() throws Exception {
        if (handlerInstance != null) {
            handlerInstance.close();
        }
        handlerInstance = null;
    }

    public Class getRequestClass() {
        return parameterType;
    }

    public Class getHandlerClass() {
        return handlerClass;
    }

    /**
     * @see java.lang.Object#clone()
     */
    @Override
    protected CFHandlerProvider clone() throws CloneNotSupportedException {
        // The copy shares both classes but builds its own handler instance on first use.
        return new CFHandlerProvider(parameterType, handlerClass);
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof CFHandlerProvider) {
            CFHandlerProvider provider = (CFHandlerProvider) obj;
            if (parameterType.equals(provider.parameterType)
                    && handlerClass.equals(provider.handlerClass)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Joins both hash codes as decimal text, e.g. 12 and 345 give the hash of "12345", so
        // equal providers hash equally.
        String s = ""  + parameterType.hashCode() + handlerClass.hashCode();
        return s.hashCode();
    }


    protected static Hashtable getHandlerStats() {
        return handlerStats;
    }
}
