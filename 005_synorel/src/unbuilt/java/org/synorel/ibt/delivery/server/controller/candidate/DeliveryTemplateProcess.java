package org.synorel.ibt.delivery.server.controller.candidate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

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

/**
 * DeliveryTemplateProcess records processing data for a test delivery template. It selects AU based on the delivery
 * template. It also provides the MST selected components when Start Section is called.
 * 
 */
public class DeliveryTemplateProcess implements Serializable {

	private static final Logger logger = LoggerFactory.getLogger(DeliveryTemplateProcess.class);

	private static final long serialVersionUID = -759582971490943125L;

	private CandidateManagerProcessMST candidateManager;

	private DeliveryTemplateData deliveryTemplateData;

	private int nextDBIndex;

	private int nextDSIndex;

	private AssemblerUnitSelection auSelection;

	/**
	 * The constructor of delivery template processing data. This processing data provides MST delivery data, i.e., AU
	 * items and administration parameter, for each "Start section" call of client delivery player.
	 * 
	 * @param candidateManager
	 *            the candidate manager of this test session.
	 * @param deliveryTemplateData
	 *            the selected delivery template of this test session.
	 */
	public DeliveryTemplateProcess(CandidateManagerProcessMST candidateManager,
			DeliveryTemplateData deliveryTemplateData) {
		auSelection = new AssemblerUnitSelection();
		this.candidateManager = candidateManager;
		this.deliveryTemplateData = deliveryTemplateData;
	}

	/**
	 * Get the selected delivery template data.
	 * 
	 * @return delivery template of this test session.
	 */
	public DeliveryTemplateData getDeliveryTemplateData() {
		return deliveryTemplateData;
	}

	/**
	 * Move to next delivery block and reset the delivery step index.
	 * 
	 * @return true if the block index before the move did not exceed the delivery block size.
	 */
	public boolean moveToNextDeliveryBlock() {
		// The returned flag is computed before the increment, so it reflects the block being left.
		// Because the comparison is <=, it is still true when the index equals the block size, one
		// past a zero-based last index.
		boolean stop = nextDBIndex <= deliveryTemplateData.getDeliveryBlockSize();
		nextDBIndex = nextDBIndex + 1;
		// Every new block starts again at its first delivery step.
		nextDSIndex = 0;
		return stop;
	}

	/**
	 * Check if the last delivery step of the last delivery block has been reached.
	 * 
	 * @return true if it is the last step of the last block.
	 */
	public boolean isLastDeliveryStep() {
		// Both indexes point past what has been delivered, so this holds only after the final step
		// of the block at index getDeliveryBlockSize() has been handed out.
		return nextDBIndex == deliveryTemplateData.getDeliveryBlockSize()
				&& nextDSIndex == deliveryTemplateData.getDeliveryBlock(nextDBIndex).getDeliveryStepSize();
	}

	/**
	 * This method will select an AU according to the delivery template. It will be called when a Start Section is
	 * received. If all steps of the current block have been delivered, null is returned.
	 * 
	 * The method also records the selected AU information and queues a server callback for the delivery step.
	 * 
	 * @return the delivery data, i.e., AU and administration, or null if the current block has no more steps.
	 * @throws AdminDataSelectionException
	 *             declared for callers; selection failures are rethrown as ShutdownException.
	 * @throws ShutdownException
	 *             if routing scoring or AU selection fails.
	 */
	public MSTDeliveryData getNextAssemblerUnit() throws AdminDataSelectionException {

		try {
			DeliveryBlock deliveryBlock = deliveryTemplateData.getDeliveryBlock(nextDBIndex);
			// An exhausted block yields null and leaves both indexes unchanged; the caller is
			// expected to advance with moveToNextDeliveryBlock.
			if (nextDSIndex >= deliveryBlock.getDeliveryStep().size())
				return null;

			DeliveryStep deliveryStep = (DeliveryStep) deliveryBlock.getDeliveryStep().get(nextDSIndex);

			logger.debug("getNextAssemblerUnit(): block = {}, step = {} (Index = {})", nextDBIndex,
					deliveryStep.getStepNum(), nextDSIndex);

			// Selection receives auSelection, which holds the AUs already chosen for earlier
			// steps, so each step can be chosen with the previous choices in view.
			List auList = deliveryStep.selectAssemblerUnit(deliveryTemplateData.getAssemblerUnitGroup(),
					deliveryTemplateData.getFriendEnemyRule(), candidateManager.getESKMScoreSession(), auSelection);

			// Recorded before the step index advances, so a failure later in this method still
			// leaves the choice visible in the summary and in the error log below.
			auSelection.addAUData(deliveryStep.getStepNum(), auList);

			StartDeliveryStep startDeliveryStep = new StartDeliveryStep(deliveryStep.getStepNum());

			for (AssemblerUnitData auData : (List<AssemblerUnitData>) auList) {
				// Each AU becomes three strings in a fixed order: group ID, AU ID, then sequence
				// within the group. The receiver of the callback depends on this order.
				ArrayList params = new ArrayList<String>();
				params.add(auData.getAUGId());
				params.add(auData.getAUId());
				params.add(String.valueOf(auData.getSequenceInAUG()));
				startDeliveryStep.addAUParam(params);
			}
			candidateManager.getProcessData().getTestStateExtension().geteSKMInstructions()
					.add(new ServerCallback(startDeliveryStep));

			// load next DS index
			nextDSIndex += 1;
			return new MSTDeliveryData(auList, deliveryStep.getAdministerParam());

		} catch (FieldScoringException e) {
			logger.info("{}: routing score exception", candidateManager.getProcessData().getCandidateId(), e);
			// Both failures end the session, because scoring or selection state cannot be rebuilt
			// part way through a block.
			throw new ShutdownException(candidateManager.getProcessData().getCandidateId()
					+ ": There is scoring exception. Test session is not recoverable.", e);
		} catch (AdminDataSelectionException e) {
			// The selections made so far are logged so the state that led to the failure can be
			// traced.
			logger.info("{}", auSelection.toString());
			throw new ShutdownException(candidateManager.getProcessData().getCandidateId()
					+ ": There is MST data selection exception. Test session is not recoverable.", e);
		}
	}

	/**
	 * Generate test delivery summary including selected delivery template and AU.
	 * 
	 * @return the delivery summary as text.
	 */
	public String generateTestDeliverySummary() {
		StringBuffer sb = new StringBuffer(deliveryTemplateData.toString());
		sb.append("Selected AUs: ").append(auSelection.toString());
		return sb.toString();
	}

	/**
	 * Get the block index of the next block to be delivered.
	 * 
	 * @return the delivery block index of the next block to be delivered.
	 */
	public int getNextDeliveryBlockIndex() {
		return nextDBIndex;
	}

}
