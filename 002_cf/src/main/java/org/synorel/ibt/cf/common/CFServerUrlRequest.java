/*
 * Serializable class with no instance state; it only carries five public string constants used as
 * dotted keys for several access URLs.
 */
package org.synorel.ibt.cf.common;

import java.io.Serializable;

public class CFServerUrlRequest implements Serializable {
  public static final String FRONT_URL_LABEL = "ibt.front.access.url";
  public static final String SECURE_URL_LABEL = "ibt.secure.access.url";
  public static final String NONSECURE_URL_LABEL = "ibt.nonsecure.access.url";
  public static final String LOCAL_URL_LABEL = "ibt.local.access.url";
  public static final String RESOURCE_URL_LABEL = "ibt.resource.access.url";
}
