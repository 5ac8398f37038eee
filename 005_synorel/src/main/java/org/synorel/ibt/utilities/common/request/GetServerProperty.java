package org.synorel.ibt.utilities.common.request;

/**
 * Request for one server property, looked up by its name. The name is stored as given and is never
 * checked.
 */
public class GetServerProperty extends RequestBase {

    private String propertyName;

    /**
     * The serial UID.
     */
    private static final long serialVersionUID = -8989726443203801384L;

    /**
     * Creates a new GetServerProperty instance.
     * 
     * @param propertyName - the property name to be retrieved
     */
    public GetServerProperty(String propertyName) {
        this.propertyName = propertyName;
    }

    /**
     * Returns the property name.
     * 
     * @return property name
     */
    public String getPropertyName() {
        return propertyName;
    }
}
