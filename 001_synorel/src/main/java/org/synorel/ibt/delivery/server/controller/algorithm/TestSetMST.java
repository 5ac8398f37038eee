package org.synorel.ibt.delivery.server.controller.algorithm;

import java.util.Map;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.TestData;
import org.synorel.ibt.delivery.server.common.componentdata.TestSetData;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.controller.candidate.DeliveryTemplateProcess;

/**
 * Selects the single child test whose base form template matches the
 * delivery template currently set for the candidate.
 */
public class TestSetMST extends AlgorithmBase {
	private static final long serialVersionUID = 4566891129543194099L;

	/**
	 * Puts only the child test matching the candidate's delivery template in the
	 * selection list.
	 */
	public void createSelectionList() {
		TestSetData tssData = (TestSetData) getCompData();
		Map baseFormMap = getCandidateManager().getBaseFormTemplateMap();
		// No base form template entry for this test set means there is nothing to match, so the
		// selection list is left untouched.
		if (baseFormMap.get(tssData.getCompId()) == null)
			return;
		DeliveryTemplateProcess dtProcess = getCandidateManager()
				.getDeliveryTemplateProcess(tssData.getCompId());

		// This is the delivery template id that is currently set for this
		// candidate
		String delTempId = dtProcess.getDeliveryTemplateData().getDelTempId();
		CompDataBase[] compList = getCompData().getCompList();
		
		// if there is no current testlet selected, select nothing
		if (delTempId == null)
			return;
		
		// if there are no children, select nothing
		if(compList == null || compList.length == 0){
			return;
		}

		// The index survives the loop: it stops on the first TestData whose base form template
		// equals the delivery template id ignoring case, or ends at compList.length when none
		// matches.
		int i = 0;
		for (; i < compList.length; i++) {
			if (compList[i] instanceof TestData) {
				if (((TestData) compList[i]).getBaseFormTemplate()
						.equalsIgnoreCase(delTempId))
					break;
			}
		}
		// Having a delivery template but no matching child is an error, unlike the empty cases
		// above, which quietly select nothing.
		if (i >= compList.length)
			throw new CandidateProcessException(
					"createSelectionList(): no matched delivery template - "
							+ delTempId);
	
		int[] list = { i };
		super.sortCompList(list);
	}
}
