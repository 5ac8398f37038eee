package org.synorel.iset.isetdisplayer;

import org.synorel.iset.common.ItemResponse;

/** This interface should be used for those screen components which require
 * to show or display the current response of the user.
 */
public interface ResponseChangeListener
{
    /** Called when the user response changes.
     * 
     * @param itemResponse a ItemResponse object representing the current user response.
     */
	    public void responseChanged(ItemResponse itemResponse);
}
