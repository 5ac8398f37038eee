package org.synorel.ibt.delivery.server.model.cache;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Any object from MOTS package which is cacheable should implement this interface.
 */
public interface Cacheable
    extends Serializable {

    //------------------------------------------------------------------------------------------
    //---- All object types which need to be cached
    //------------------------------------------------------------------------------------------
    public static final String TYPE_PACKAGE = "PACKAGE";
    /**
     * These identifiers are returned by getIdentifier() to tell the kinds of cached object apart.
     */
    public static final String TYPE_PACKAGE_INFO = "PACKAGE_INFO";
    public static final String TYPE_PACKAGE_SEMAPHORE = "PACKAGE_SEMAPHORE";
    public static final String TYPE_TEST_SET = "TEST_SET";
    public static final String TYPE_SECTION = "SECTION";
    public static final String TYPE_MESSAGE = "MESSAGE";
    public static final String TYPE_HELP = "HELP";
    public static final String TYPE_COMP_BLOCK = "COMP_BLOCK";
    public static final String TYPE_INXCLUSION_RULE = "INXCLUSION_RULE";
    public static final String TYPE_LATEST_COMP_ID = "LATEST_COMP_ID";
    public static final String TYPE_REFERENCE = "REFERENCE";
    public static final String TYPE_GIS = "GIS";
    public static final String TYPE_DEPENDENCY = "DEPENDENCY";
    public static final String TYPE_REVIEW = "REVIEW";
    public static final String TYPE_ITEM_INFO = "ITEM_INFO";
    public static final String TYPE_SKM = "SKM";
    public static final String TYPE_ESKM = "eSKM";
    public static final String TYPE_ITEM_GROUP = "ITEM_GROUP";
    public static final String TYPE_ITEM_SET = "ITEM_SET";
    public static final String TYPE_PRE_BUILT_OBJECT  = "PRE_BUILT_OBJECT";
    public static final String TYPE_TEST_CONFIGURATION  = "TEST_CONFIGURATION";
    public static final String TYPE_ADMIN = "ADMIN";
    public static final String TYPE_FORM_MAPPING = "FORM_MAPPING";
    public static final String TYPE_BUTTON_TEXT = "BUTTON_TEXT";
    public static final String TYPE_ACD = "ADMIN_CONTROL_DEFINITION";
    public static final String TYPE_MST_COMP = "MST COMPONENT";
    public static final String TYPE_FORM_RELATIONSHIP = "FORM RELATIONSHIP";


    /**
     * Get the unique identifier of this object.
     * @return String
     */
    public String getIdentifier();

    /**
     * Flag of whether this object has been loaded from MOTS package.
     * @return boolean
     */
    public boolean isLoaded();


    /**
     * Get the timestamp when this object is loaded from MOTS package.
     * @return java.sql.Timestamp
     */
    public Timestamp getLoadTimestamp();

    /**
     * Get the message of loading into memory
     * @return String
     */
    public java.lang.String getStatusMessage();
}
