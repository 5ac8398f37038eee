/*
 * Contract for requests that expose a remote URL through a single getter.
 */
package org.synorel.ibt.utilities.common.request;

import org.synorel.ibt.utilities.common.paramdata.URLData;

public interface RemoteRequestIF {
    URLData getRemoteURL();
}
