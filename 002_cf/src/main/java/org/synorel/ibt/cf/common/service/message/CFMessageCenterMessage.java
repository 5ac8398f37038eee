package org.synorel.ibt.cf.common.service.message;

import org.synorel.ibt.cf.common.service.CFMessage;

/**
 * Base type for messages exchanged through the message center; cannot be instantiated directly.
 */
public abstract class CFMessageCenterMessage
    extends CFMessage
{
    /**
     * Protected to avoid instantiation. Only subclasses may be instantiated.
     */
    protected CFMessageCenterMessage()
    {}
}
