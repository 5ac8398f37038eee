package org.synorel.ibt.delivery.common.state;

import java.io.Serializable;

import org.synorel.util.classutil.ConstantObject;

/**
 * ResponseClass is a type safe enumeration on an item's response class.
 * ResponseClass and ResponseType describe the kind of response an item
 * expects.
 */
public final class ResponseClass extends ConstantObject implements Serializable {
    private static final long serialVersionUID = 5254528790353164270L;

    /**  The representative constant for a single selection response. */
    public static final ResponseClass SINGLE_SELECTION =
                    new ResponseClass("SINGLE_SELECTION", 1);

    /**  The representative constant for a multiple selection response. */
    public static final ResponseClass MULTIPLE_SELECTION =
                    new ResponseClass("MULTIPLE_SELECTION", 2);

    /**  The representative constant for a free response. */
    public static final ResponseClass FREE_RESPONSE =
                    new ResponseClass("FREE_RESPONSE", 3);

    /**  The representative constants for an external and a composite response. */
    public static final ResponseClass EXTERNAL_RESPONSE =
                    new ResponseClass("EXTERNAL_RESPONSE", 4);
    public static final ResponseClass COMPOSITE_RESPONSE =
                    new ResponseClass("COMPOSITE_RESPONSE", 8);

    /**
     * The ISET constant value for this ResponseClass object.
     */
    private int isetConstantValue;

    /**
     * Constructor which creates an item response class with the given name and
     * isetConstantValue.
     * @param name The String name for this constant object.
     * @param isetConstantValueValue The ISET constant value of the new constant object.
     */
    private ResponseClass(String name, int isetConstantValueValue) {
        // The name goes to ConstantObject, and the number is kept separately for
        // getIsetConstantValue.
        super(name);
        this.isetConstantValue = isetConstantValueValue;
    }

    /**
     * No-argument constructor with an empty name.
     *
     */
    public ResponseClass() {
        // This creates an instance with an empty name and an ISET value of 0, which matches none
        // of the constants above. Identity comparison against those constants therefore fails for
        // such an instance.
        super("");
    }

    /**
     * This will return the value of the ISETConstantValue attribute for this
     * object.
     *
     * @return The value of the ISETConstantValue attribute for this object.
     */
    public int getIsetConstantValue() {
        return isetConstantValue;
    }
}
