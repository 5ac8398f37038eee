package org.synorel.ibt.delivery.client.view.aidi;

import org.synorel.ibt.plugin.client.InstitutionResponse;

/**
 * Interface listener that informs the parent component about score recipient changes so that the component
 * can do the work required to handle the change.
 */
public interface ScoreRecipientChangeListener {
	
	/**
	 * Function called by maintenance panels to inform the parent component that a score recipient has been removed from
	 * the table and association score recipient list.
	 * @param response The recipient to which the selected scores were to be sent.  Once consumed, the client form should
	 * remove the recipient from the table and, by extension, the score recipient list.  If this method is called, a recipient
	 * has definitely been removed from the list.
	 */
	void removeScoreRecipient(InstitutionResponse response);
}
