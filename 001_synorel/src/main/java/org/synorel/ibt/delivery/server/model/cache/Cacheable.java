package org.synorel.ibt.delivery.server.model.cache;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Presents any object that can be cached in server.
 */
public interface Cacheable extends Serializable
{
    /**
     * These strings are the values returned by getIdentifier(), so changing one changes how
     * existing callers match that cache type. Note that some values differ from their constant
     * names or contain spaces.
     */
    static final String TYPE_PACKAGE = "PACKAGE";
    static final String TYPE_PACKAGE_INFO = "PACKAGE_INFO";
    static final String TYPE_DELIVERY_CONTENT_PACKAGE = "DELIVERY_CONTENT_PACKAGE";
    static final String TYPE_TEST_SET = "TEST_SET";
    static final String TYPE_SECTION = "SECTION";
    static final String TYPE_MESSAGE = "MESSAGE";
    static final String TYPE_HELP = "HELP";
    static final String TYPE_COMP_BLOCK = "COMP_BLOCK";
    static final String TYPE_INXCLUSION_RULE = "INXCLUSION_RULE";
    static final String TYPE_LATEST_COMP_ID = "LATEST_COMP_ID";
    static final String TYPE_REFERENCE = "REFERENCE";
    static final String TYPE_GIS = "GIS";
    static final String TYPE_DEPENDENCY = "DEPENDENCY";
    static final String TYPE_REVIEW = "REVIEW";
    static final String TYPE_ITEM_INFO = "ITEM_INFO";
    static final String TYPE_SKM = "SKM";
    /**
     * This is the only lower-case value in the set. Comparisons against it must keep the exact
     * case.
     */
    static final String TYPE_ESKM = "eSKM";
    static final String TYPE_ITEM_GROUP = "ITEM_GROUP";
    static final String TYPE_ITEM_SET = "ITEM_SET";
    static final String TYPE_PRE_BUILT_OBJECT = "PRE_BUILT_OBJECT";
    static final String TYPE_TEST_CONFIGURATION = "TEST_CONFIGURATION";
    static final String TYPE_ADMIN = "ADMIN";
    static final String TYPE_FORM_MAPPING = "FORM_MAPPING";
    static final String TYPE_BUTTON_TEXT = "BUTTON_TEXT";
    /**
     * The constant name is abbreviated, but its value is the full spelled-out form.
     */
    static final String TYPE_ACD = "ADMIN_CONTROL_DEFINITION";
    static final String TYPE_MST_COMP = "MST COMPONENT";
    static final String TYPE_FORM_RELATIONSHIP = "FORM RELATIONSHIP";
    static final String TYPE_COMB_ASSIGN = "COMB ASSIGN";
    static final String TYPE_COMPONENT = "COMPONENT";

    /**
     * Returns the identifier of the cacheable object.
     */
    public String getIdentifier();

    /**
     * Indicates whether the object has been loaded.
     */
    public boolean isLoaded();

    /**
     * Indicates when was the object loaded.
     */
    public Timestamp getLoadTimestamp();

    /**
     * The status of this cache element. It contains simple informative message about the cache element. For instance: "loaded",
     * "Loaded/No Data". It is not intended for message of any kind, except for instance required a very simple/brief message.
     * 
     */
    public String getStatusMessage();

}
