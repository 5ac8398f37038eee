/*
 * Request type with no state of its own beyond its serialization version id.
 */
package org.synorel.ibt.utilities.common.request;

public class GetPropertyData extends RequestBase {
    private static final long serialVersionUID = -5364412800389944415L;
}
