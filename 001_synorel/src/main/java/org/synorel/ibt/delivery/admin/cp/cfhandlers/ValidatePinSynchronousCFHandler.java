package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.ValidatePinSynchronous;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.ValidatePinSynchronousResponse;
import org.synorel.ibt.delivery.cacheproxy.client.PinCache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to process ValidatePinSynchronous messages.
 */
public class ValidatePinSynchronousCFHandler extends AbstractAdminCFHandler {

    /** The logger. */
    private static final Logger LOGGER = LoggerFactory.getLogger(ValidatePinSynchronousCFHandler.class);

    /** The validate pin instruction to be processed. */
    private ValidatePinSynchronous inst;

    /**
     * Class constructor.
     * 
     * @param inst Instruction to be processed
     */
    public ValidatePinSynchronousCFHandler(ValidatePinSynchronous inst) {
        this.inst = inst;
    }

    /**
     * Processes the request and returns a ValidatePinSynchronousResponse as a result.
     * 
     * @throws Exception problem processing the request.
     * @return ValidatePinSynchronousResponse the result of processing the request.
     */
    @Override
    public ValidatePinSynchronousResponse processRequest() throws Exception {
        // Only the user id is logged.
        LOGGER.info("ValidatePinSynchronousCFHandler:ValidatePin " + inst.getUserId());

        // PinCache does the validation, and its response is returned as is.
        return PinCache.getInstance().validatePin(inst);

    }

}
