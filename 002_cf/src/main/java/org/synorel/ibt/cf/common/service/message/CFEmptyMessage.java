/*
 * Holds one shared instance of a message with no content; getInstance creates it on the first call
 * and is synchronized, so concurrent callers all get the same object.
 */
package org.synorel.ibt.cf.common.service.message;

public final class CFEmptyMessage
    extends CFMessageCenterMessage
{
    private static CFEmptyMessage instance;

    /**
     * Avoid instantiation. Use the static getInstance method.
     */
    protected CFEmptyMessage()
    {}

    public static synchronized CFEmptyMessage getInstance()
    {
        if (instance == null)
        {
            instance = new CFEmptyMessage();
        }
        return instance;
    }
}
