package org.synorel.ibt.cf.server;

import java.util.Properties;

import org.synorel.util.lang.ThreadContext;

/**
 * This class is responsible for keeping the state information for a specific session.
 */
public class CFSessionContext
{
    /**
     * The key used for storing and retrieving the context from the thread context
     */
    public static final String CF_SESSION_CONTEXT = "CFSessionContext";

    /**
     * When set, it contains the session label, which is a shortened version of the session id
     * @see #ATTR_SESSION_ID
     */
    public static final String ATTR_SESSION_LABEL = "session.label";

    /**
     * When set, it contains the session id for the current session. Session id is constructed using this format:<code>
     * host-address-salt-counter
     * </code> where
     * <ul>
     *  <li><code>host-address</code> is the address of the host running the Common Foundation Server</li>
     *  <li><code>salt</code> is a random number that is generated during the initialization of the <code>CFStatefulRequestManager</code> class</li>
     *  <li><code>counter</code> is a number increased for each session that is  created</li>
     * </ul>
     */
    public static final String ATTR_SESSION_ID = "session.id";

    /**
     * Properties is a Hashtable, so a null key or value in any setter throws NullPointerException,
     * including a null session id.
     */
    private Properties attributes = new Properties();

    public CFSessionContext(String sessionId)
    {
        super();
        attributes.setProperty(ATTR_SESSION_ID, sessionId);
        String sessionLabel = sessionId;
        // produce a label that is no more than 12 characters long
        if (sessionId.length() > 12)
            sessionLabel = sessionId.substring(sessionId.length()-12, sessionId.length());
        attributes.setProperty(ATTR_SESSION_LABEL, sessionLabel);
    }

    /**
     * Properties.getProperty returns null for values that are not Strings, so objects stored with
     * setAttributeObject are only visible through getAttributeObject.
     */
    public String getAttribute(String key)
    {
        return attributes.getProperty(key);
    }

    public Object getAttributeObject(String key)
    {
        return attributes.get(key);
    }

    public void setAttribute(String key, String value)
    {
        attributes.setProperty(key, value);
    }

    public void setAttributeObject(String key, Object value)
    {
        attributes.put(key, value);
    }

    /**
     * Set the session label
     * @param label The label used to identify this session. This label will appear on every log message attributed to this session.
     */
    public void setLogLabel(String label)
    {
        // Updates both the stored label and the thread context entry used for log messages. The
        // latter affects only the calling thread.
        attributes.setProperty(ATTR_SESSION_LABEL, label);
        ThreadContext.set("log.label", label);
    }

    /**
     * @return the context associated with the current session
     */
    public static CFSessionContext getContext()
    {
        // Returns whatever the current thread stored under CF_SESSION_CONTEXT. The cast throws
        // ClassCastException if another type was stored there.
        return (CFSessionContext) ThreadContext.get(CF_SESSION_CONTEXT);
    }

}
