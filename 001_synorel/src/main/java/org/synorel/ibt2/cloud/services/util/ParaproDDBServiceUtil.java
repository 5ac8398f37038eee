package org.synorel.ibt2.cloud.services.util;

/**
 * ParaproDDBServiceUtil.
 */
public class ParaproDDBServiceUtil {
}
