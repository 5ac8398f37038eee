package org.synorel.ibt.delivery.client.control.viewevent;

public class HyperlinkScreenDisplayedCommand extends ViewEventCommand {

    /**
     * No action is taken when the hyperlink screen is shown.
     */
    @Override
    protected void commandSpecificExecute() throws Exception {
        // Nothing to do when the hyperlink screen is displayed.
    }
}
