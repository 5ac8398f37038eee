/*
 * Applies a score-update message to the cache proxy. The queued message is unwrapped, and its
 * admin key, candidate id, RegSysId, score flag and score map are passed unchanged to
 * updateScoreFields, which does all of the work.
 */
package org.synorel.ibt.delivery.admin.cp.msgcommand;

import org.synorel.ibt.delivery.admin.common.message.SetTestScoreMsg;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;

public class SetTestScoreMsgCommand extends AsynchMessageCommand {
    private static final long serialVersionUID = -5414748799805655641L;

    /**
     * Constructor for SetTestScoreMsgCommand.
	 * @param msg SetTestScoreMsg
     * @param cacheProxy CacheProxyMode5
     */
    public SetTestScoreMsgCommand(SetTestScoreMsg msg, CacheProxyMode5 cacheProxy) {
        super(msg, cacheProxy);
    }
    
    @Override
    protected void commandSpecificExecute() {
        // The cast matches the only message type the constructor accepts.
        SetTestScoreMsg msg = (SetTestScoreMsg)getAsynchMessage();
        getCacheProxy().updateScoreFields(msg.getProgramAdminKey(), msg.getCandidateId(),
                msg.getRegSysId(), msg.getScoreFlag(), msg.getTestScoreMap());
    }

}
