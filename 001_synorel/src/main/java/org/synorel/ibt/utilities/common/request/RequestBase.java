/*
 * Abstract serializable base for the request classes; it adds no state or behaviour.
 */
package org.synorel.ibt.utilities.common.request;

import java.io.Serializable;

public abstract class RequestBase implements Serializable {
    private static final long serialVersionUID = -7108770783169753390L;
}
