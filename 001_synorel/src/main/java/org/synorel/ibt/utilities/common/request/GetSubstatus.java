/*
 * Request with no fields of its own; only the class itself is carried.
 */
package org.synorel.ibt.utilities.common.request;

public class GetSubstatus extends RequestBase {
    private static final long serialVersionUID = -8996095355249149020L;
}
