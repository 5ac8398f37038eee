/*
 * Walks one delivery template for a candidate, block by block and step by step, and picks the
 * assembler units for each step. moveToNextDeliveryBlock advances the block cursor and resets the
 * step cursor. getNextAssemblerUnit then reads the step at both cursors and asks that step to
 * select units. It records them in the shared selection, queues a start-step callback and advances
 * the step cursor. Selections build up across steps, so each later selection and the final summary
 * see the earlier picks.
 */
package org.synorel.ibt.delivery.server.controller.candidate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.synorel.ibt.delivery.common.instruction.clientinstruction.ServerCallback;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.StartDeliveryStep;
import org.synorel.ibt.delivery.server.common.exception.ShutdownException;
import org.synorel.ibt.delivery.server.common.paramdata.MSTDeliveryData;
import org.synorel.mst.cache.DeliveryBlock;
import org.synorel.mst.cache.DeliveryStep;
import org.synorel.mst.componentdata.AssemblerUnitData;
import org.synorel.mst.componentdata.AssemblerUnitSelection;
import org.synorel.mst.componentdata.DeliveryTemplateData;
import org.synorel.mst.exception.AdminDataSelectionException;
import org.synorel.skm.oasys.service.fieldscoring.FieldScoringException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeliveryTemplateProcess implements Serializable {
	private static final Logger Log = LoggerFactory.getLogger(DeliveryTemplateProcess.class);
	private static final long serialVersionUID = -759582971490943125L;
	private CandidateManagerProcessMST candidateManager;
	private DeliveryTemplateData deliveryTemplateData;
	/**
	 * Block cursor, starting at zero and raised by one on each moveToNextDeliveryBlock call; with
	 * a block size of 2 the calls return true (index becomes 1), true (index 2), then false (index
	 * 3).
	 */
	private int nextDBIndex;
	/**
	 * Index of the next step within the current block; set back to zero on each block move.
	 */
	private int nextDSIndex;
	/**
	 * Holds the units picked so far, keyed by step number; it is passed into each new selection
	 * and printed in the summary.
	 */
	private AssemblerUnitSelection auSelection = new AssemblerUnitSelection();

	public DeliveryTemplateProcess(CandidateManagerProcessMST parent, DeliveryTemplateData deliveryTemplateData) {
		this.candidateManager = parent;
		this.deliveryTemplateData = deliveryTemplateData;
	}

	public DeliveryTemplateData getDeliveryTemplateData() {
		return deliveryTemplateData;
	}

	// next delivery block, will set next delivery step index to first step
	public boolean moveToNextDeliveryBlock() {
		// The check is taken before the increment, so the call that moves past the last block
		// returns false, since < rejects an index already equal to the block count.
		boolean b = (nextDBIndex < deliveryTemplateData.getDeliveryBlockSize());
		nextDBIndex++;	// move to next delivery block or end of blocks
		nextDSIndex = 0; // move to the first delivery step
		return b;
	}

	/**
	 * True only when the block cursor equals the block count and the step cursor equals that
	 * block's step count, which is after every step of the final block has been handed out.
	 */
	public boolean isLastDeliveryStep() {
		return (nextDBIndex == deliveryTemplateData.getDeliveryBlockSize()) &&
				(nextDSIndex == deliveryTemplateData.getDeliveryBlock(nextDBIndex).getDeliveryStepSize());
	}
	
	// next delivery step of current delivery block
	public MSTDeliveryData getNextAssemblerUnit(String testSetId) throws AdminDataSelectionException {
		try {
			DeliveryBlock db = deliveryTemplateData.getDeliveryBlock(nextDBIndex);
			// Past the block's last step, this returns null and leaves both cursors and the
			// callback queue untouched.
			if (nextDSIndex >= db.getDeliveryStep().size()) {
				return null;
			}
			DeliveryStep ds = db.getDeliveryStep().get(nextDSIndex);
			Log.info("getNextAssemblerUnit(): block = {}, step = {} (Index = {})", nextDBIndex, ds.getStepNum(), nextDSIndex);

			// Excluded units are looked up by the first six characters of the test set id, so an
			// id shorter than six characters throws StringIndexOutOfBoundsException.
			Map<String,Integer>  exAUMap = candidateManager.getProcessData().getIbtParam().getExcludeAUs(testSetId.substring(0, 6));
			Log.info("getNextAssemblerUnit(): AU blocking = {}", exAUMap);
			List<AssemblerUnitData> auList = ds.selectAssemblerUnit(deliveryTemplateData.getAssemblerUnitGroup(), 
					deliveryTemplateData.getFriendEnemyRule(), 
					candidateManager.getESKMScoreSession(testSetId),
					auSelection, exAUMap);
			// Recorded before returning so that the next step's selection sees these units.
			auSelection.addAUData(ds.getStepNum(), auList);

			StartDeliveryStep startInst = new StartDeliveryStep(testSetId, ds.getStepNum());
			for (AssemblerUnitData aud : auList) {
				// Each unit adds a three-entry list in fixed order: group id, unit id, then its
				// sequence within the group as text.
				ArrayList<String> auParam = new ArrayList<String>();
				auParam.add(aud.getAUGId());
				auParam.add(aud.getAUId());
				auParam.add(String.valueOf(aud.getSequenceInAUG()));
				startInst.addAUParam(auParam);
			}
			candidateManager.getProcessData().getTestStateExtension().geteSKMInstructions().
					add(new ServerCallback(startInst));
			// Raised only after the callback is queued; if selection throws, the cursor stays on
			// the same step.
			nextDSIndex++;	// move to next delivery step
			return new MSTDeliveryData(auList, ds.getAdministerParam());
		} catch (FieldScoringException e) {
			Log.info("{}: routing score exception", candidateManager.getProcessData().getCandidateId(), e);
			throw new ShutdownException(candidateManager.getProcessData().getCandidateId() + 
					": There is scoring exception. Test session is not recoverable.", e);
		} catch (AdminDataSelectionException e) {
			Log.info("{}", auSelection.toString());
			throw new ShutdownException(candidateManager.getProcessData().getCandidateId() + 
					": There is MST data selection exception. Test session is not recoverable.", e);
		}
	}

	public String generateTestDeliverySummary() {
		// Template text is followed directly by "Selected AUs: " and the accumulated selection,
		// with no separator between them.
		StringBuffer sf = new StringBuffer(deliveryTemplateData.toString());
		sf.append("Selected AUs: ").append(auSelection.toString());
		return sf.toString();
	}
	
	public int getNextDeliveryBlockIndex() {
		return nextDBIndex;
	}
}
