package org.synorel.iset.instructionset;

import java.io.Serializable;

/**
 * Serializable bean describing one object placed on a graph; every field starts null or false
 * until set.
 */
public class GraphObject implements Serializable {

    /**
     * Fixed version ID. Changing it makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -6249985656913762918L;
    private String initialLocation;
    private String label;
    /**
     * Held as a String, not a number, and never parsed here.
     */
    private String numericIdentifier;
    private String type;
    private boolean staticObject;


    /**
     * @return Returns the initialLocation.
     */
    public String getInitialLocation() {
        return initialLocation;
    }

    /**
     * @param initialLocation The initialLocation to set.
     */
    public void setInitialLocation(String initialLocation) {
        this.initialLocation = initialLocation;
    }

    /**
     * @return Returns the label.
     */
    public String getLabel() {
        return label;
    }

    /**
     * @param label The label to set.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * @return Returns the type.
     */
    public String getType() {
        return type;
    }

    /**
     * @param type The type to set.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getNumericIdentifier() {
        return numericIdentifier;
    }

    public void setNumericIdentifier(String numericIdentifier) {
        this.numericIdentifier = numericIdentifier;
    }

    public boolean isStaticObject() {
        return staticObject;
    }

    public void setStaticObject(boolean staticObject) {
        this.staticObject = staticObject;
    }

}
