package org.synorel.ibt.rs.util;

/**
 * NdcRestServiceThreadLocalContextHolder.
 */
public class NdcRestServiceThreadLocalContextHolder {
}
