package org.synorel.ibt.delivery.server.controller.component.tsobuilder;

import java.util.HashMap;

import org.synorel.ibt.delivery.common.instruction.clientinstruction.StartTimer;
import org.synorel.ibt.delivery.common.state.ClientTimerData;
import org.synorel.ibt.delivery.server.common.componentdata.BreakEmbeddedData;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.paramdata.TestStateExtension;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;

/**
 * Builds an embedded break: registers it in the parent's instance map and, when needed, starts its
 * client timer.
 */
public class BreakEmbeddedBuilder extends LeafCompBuilderBase
{
	private static final long serialVersionUID = -2727360139446483325L;

	/**
	 * compInitialization - initializes the embedded break component
	 * 
	 * @param cif
	 *            - CompIF
	 * @param cmpif
	 *            - CandidateManagerProcessIF
	 * @param cdb
	 *            - CompDataBase
	 */
	@Override
	public void compInitialization(CompIF cif, CandidateManagerProcessIF cmpif,
			CompDataBase cdb) {
		super.compInitialization(cif, cmpif, cdb);
	}

	/**
	 * buildBreak - registers the embedded break and starts its timer
	 * 
	 * @param tse
	 *            - TestStateExtension
	 * @param compLocationMap
	 *            - HashMap
	 */
	public void buildBreak(TestStateExtension tse,
			HashMap compLocationMap) {
		BreakEmbeddedData ecd = (BreakEmbeddedData) super.getCompData();
		// Marks the test state as built so it is not built a second time.
		ecd.setTestStateBuilt(true);

		// Takes the next component index and records this break under it in the parent node.
		int compId = getProcessData().getNextCompIndex();

		((NodeCompBuilderBase) getParentComp()).setInstCompMap(compId,
				(CompDataBase) ecd);

		// If the embedded break has a time into section
		if (ecd.getTimeIntoSection() > 0) {
			int timeLimit = ecd.getTimeIntoSection();
			String str = String.valueOf(getProcessData().getTimerId()) + " - "
					+ "Embedded Break Timer";

			// set the admin override for the item
			tse.getItem().setAdminOverrideGroupIndex(
					getProcessData().getPackageAdminOverrideIndex());

			// create the timer
			ClientTimerData cmtd = new ClientTimerData(
					str,
					11,
					timeLimit, null);
			// A recovery interval of -1 and no expiry message keep this timer client-side only.
			cmtd.setSaveRecoveryInterval(-1);
			cmtd.setSendServerTimeExpiredMessage(false);
			tse.addInstruction(new StartTimer(cmtd), false);
		}
	}
}
