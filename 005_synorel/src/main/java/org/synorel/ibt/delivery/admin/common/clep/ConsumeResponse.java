/*
 * Consume response with no fields of its own; the second constructor hands error info up to
 * ClepResponse.
 */
package org.synorel.ibt.delivery.admin.common.clep;

import java.io.Serializable;

public class ConsumeResponse extends ClepResponse implements Serializable
{
    private static final long serialVersionUID = -3572503135568415188L;

    public ConsumeResponse()
    {
        super();
    }

    public ConsumeResponse(CompleteErrorInfo ci)
    {
        super(ci);
    }
}
