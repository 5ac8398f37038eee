/*
 * Request type carrying no data; only its class and version id distinguish it.
 */
package org.synorel.ibt.utilities.common.request;

public class GetRegSystemData extends RequestBase {
    private static final long serialVersionUID = 4763209258493570650L;
}
