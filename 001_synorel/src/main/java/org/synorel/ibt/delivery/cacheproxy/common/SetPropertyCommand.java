package org.synorel.ibt.delivery.cacheproxy.common;

/**
 * Tells the cache proxy to set one of its configuration properties.
 */
public class SetPropertyCommand implements CacheProxyCommand {

    private static final long serialVersionUID = 1L;

    private final String propertyName;
    private final String propertyValue;

    public SetPropertyCommand(String propertyName, String propertyValue) {
        this.propertyName = propertyName;
        this.propertyValue = propertyValue;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public String getPropertyValue() {
        return propertyValue;
    }

    /**
     * Has no effect; the receiver sets the property.
     */
    @Override
    public void execute() {
        // Not used
    }
}
