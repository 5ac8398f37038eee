package org.synorel.skm.driver;

import org.synorel.skm.event.InterfaceSKMScoreResult;
import org.synorel.skm.event.SKMTestEvent;
import org.synorel.skm.exception.SKM90Exception;
import org.synorel.skm.scoring.InterfaceSkmItemSelection;

/**
 * The SKM 9.0 scoring driver: the test events of a session are posted to it in order, and it
 * gives the scores of each level and the CAT item selection. SKM is no longer supported, so the
 * server never creates one (SKMScoreWrapper.createSKMProcess).
 */
public interface SKMJavaDriver {

	void postEvent(SKMTestEvent event) throws SKM90Exception;

	InterfaceSKMScoreResult[] getAllItemScores() throws SKM90Exception;

	InterfaceSKMScoreResult[] getAllSetScores() throws SKM90Exception;

	InterfaceSKMScoreResult[] getAllTableScores() throws SKM90Exception;

	InterfaceSKMScoreResult[] getAllSectionScores() throws SKM90Exception;

	InterfaceSKMScoreResult[] getAllFormScores() throws SKM90Exception;

	InterfaceSKMScoreResult[] getAllTestScores() throws SKM90Exception;

	/** The interim theta (ability) score after the last item, or null. */
	Double getLastItemInterimThetaScore() throws SKM90Exception;

	InterfaceSkmItemSelection getItemSelectionTree(SKMTestEvent event, int treeLevel) throws SKM90Exception;

	InterfaceSKMRecovery getSKMRecoveryData() throws SKM90Exception;
}
