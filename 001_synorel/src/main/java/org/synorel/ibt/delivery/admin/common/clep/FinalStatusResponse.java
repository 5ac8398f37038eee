package org.synorel.ibt.delivery.admin.common.clep;

/**
 * The result of reporting a CLEP ticket's final status: nothing, or an error.
 */
public class FinalStatusResponse extends ClepResponse {

    private static final long serialVersionUID = 1L;


    public FinalStatusResponse() {
    }

    public FinalStatusResponse(CompleteErrorInfo completeErrorInfo) {
        super(completeErrorInfo);
    }
}
