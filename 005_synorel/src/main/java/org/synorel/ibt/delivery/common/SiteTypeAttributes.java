package org.synorel.ibt.delivery.common;

/**
 * The attributes of a kind of test site, as held in the server's map of site code prefixes: the
 * {@link SiteAttributes} built from the test sites of program-details.xml.
 */
public class SiteTypeAttributes extends SiteAttributes {

    private static final long serialVersionUID = 1L;
}
