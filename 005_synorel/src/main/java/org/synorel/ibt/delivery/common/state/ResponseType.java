package org.synorel.ibt.delivery.common.state;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;
import org.synorel.util.classutil.ConstantObject;

/**
 * ResponseType is a type safe enumeration on an item's response type.
 * ResponseClass and ResponseType describe the kind of response an item
 * expects.
 */
public final class ResponseType extends ConstantObject implements Serializable {
    private static final long serialVersionUID = -887337727922242667L;

    /**  The respresentative constants for a Multiple Choice response. */
    public static final ResponseType MULTIPLE_CHOICE =
                              new ResponseType("MULTIPLE_CHOICE", 1);

    /**  The respresentative constants for a Scale response. */
    public static final ResponseType SCALE =
                              new ResponseType("SCALE", 2);

    /**  The respresentative constants for a Histogram response. */
    public static final ResponseType HISTOGRAM =
                              new ResponseType("HISTOGRAM", 3);

    /**  The respresentative constants for a Grid response. */
    public static final ResponseType GRID =
                              new ResponseType("GRID", 4);

    /**  The respresentative constants for a Numeric Entry response. */
    public static final ResponseType NUMERIC_ENTRY =
                              new ResponseType("NUMERIC_ENTRY", 5);

    /**  The respresentative constants for a Essay response. */
    public static final ResponseType ESSAY =
                             new ResponseType("ESSAY", 6);

    /**  The respresentative constants for a Fraction response. */
    public static final ResponseType FRACTION =
                              new ResponseType("FRACTION", 7);

    /**  The respresentative constants for a Zone response. */
    public static final ResponseType ZONES =
                              new ResponseType("ZONES", 8);

    /**  The respresentative constants for a Ordering response. */
    public static final ResponseType ORDERING =
                              new ResponseType("ORDERING", 9);

    /**  The respresentative constants for a InsertText response. */
    public static final ResponseType INSERT_TEXT =
                              new ResponseType("INSERT_TEXT", 10);

    /**  The respresentative constants for a FH response. */
    public static final ResponseType FH =
                              new ResponseType("FH", 11);

    /**  The respresentative constants for a Canvas response. */
    public static final ResponseType CANVAS =
                              new ResponseType("CANVAS", 12);

    /**  The respresentative constants for a AIDI response. */
    public static final ResponseType AIDI =
                              new ResponseType("AIDI", 13);

    /**  The respresentative constants for a MNE response. */
    public static final ResponseType MNE =
                              new ResponseType("MNE", 14);

    /**  The respresentative constants for a Drag response. */
    public static final ResponseType DRAG =
                              new ResponseType("DRAG", 15);

    /**  The respresentative constants for a Shade response. */
    public static final ResponseType SHADE =
                              new ResponseType("SHADE", 16);

    /**  The respresentative constants for a MathR response. */
    public static final ResponseType MATHR =
                              new ResponseType("MATHR", 17);

    /**  The respresentative constants for a Alpha response. */
    public static final ResponseType ALPHA =
                              new ResponseType("ALPHA", 18);

    /**  The respresentative constants for a MAlpha response. */
    public static final ResponseType MALPHA =
                              new ResponseType("MALPHA", 19);

    /**  The respresentative constants for a RESSAY response. */
    public static final ResponseType RESSAY =
                              new ResponseType("RESSAY", 20);
    /**  The respresentative constants for a SPEECHCAPTURE response. */
    public static final ResponseType SPEECHCAPTURE =
                                    new ResponseType("SPEECHCAPTURE", 21);
    /**  The respresentative constants for a COMPLEX_TABLE_GRID response. */
    public static final ResponseType COMPLEX_TABLE_GRID =
                                    new ResponseType("COMPLEX_TABLE_GRID", 22);

    /** The representative constants for a short answer response. */
    public static final ResponseType SHORTANSWER =
                                    new ResponseType("SHORTANSWER", 23);

    /** The representative constants for a multiple short answer response. */
    public static final ResponseType MULTIPLESHORTANSWER =
                                    new ResponseType("MULTIPLESHORTANSWER", 24);

    /** The representative constants for inline choices response.*/
    public static final ResponseType INLINE_CHOICES =
            								new ResponseType("INLINE_CHOICES", 25);


    /** Response types of newer item kinds, by their ISET numbers. */
    public static final ResponseType HANDWRITTEN_DRAWING = new ResponseType("HANDWRITTEN_DRAWING", 26);
    public static final ResponseType GENERIC_STRING = new ResponseType("GENERIC_STRING", 31);
    public static final ResponseType GRAPH_STRING = new ResponseType("GRAPH_STRING", 32);
    public static final ResponseType COMPOSITE_CR = new ResponseType("COMPOSITE_CR", 33);
    public static final ResponseType COMPOSITE = new ResponseType("COMPOSITE", 34);
    public static final ResponseType MATCH = new ResponseType("MATCH", 35);
    public static final ResponseType VIDEO_RESPONSE = new ResponseType("VIDEO_RESPONSE", 36);
    public static final ResponseType ACTION = new ResponseType("ACTION", 37);
    public static final ResponseType GENERIC_STRING_CR = new ResponseType("GENERIC_STRING_CR", 39);
    public static final ResponseType TEXTEXTRACTION = new ResponseType("TEXTEXTRACTION", 40);
    public static final ResponseType ASSOCIATE_RESPONSE = new ResponseType("ASSOCIATE_RESPONSE", 42);

    /**  The respresentative constants for a GridIn response. */
    public static final ResponseType GRID_IN =
                                    new ResponseType("GRID_IN", 50);



	/**
	 * The ISET constant value for this ResponseType object.
	 */
	private int isetConstantValue;

	/**
	 * This is the constructor for this class specifying the name and the ISET
	 * constant value.
	 *
	 * @param name                 The String name for this constant object.
	 * @param isetConstantValueValue The ISET constant value of the new constant object.
	 */
	@JsonCreator
	private ResponseType(@JsonProperty("name") String name, @JsonProperty("isetConstantValue") int isetConstantValueValue) {
		// Jackson uses this constructor to build a fresh instance from the name and
		// isetConstantValue properties, so a deserialized value is not the same object as the
		// matching constant. Compare such values by name or number, not by identity.
		super(name);
		// The numbers run from 1 to 25 and then jump to 50 for GRID_IN, so code must not assume
		// they are contiguous.
		this.isetConstantValue = isetConstantValueValue;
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
