package org.synorel.ibt.delivery.server.model.cache;

import java.util.HashMap;
import java.util.TreeMap;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains a cache of button text from .gif files used in a Package.
 *
 */
public class ButtonTextCache extends CacheableImpl {

    private static final Logger Log = LoggerFactory.getLogger(ButtonTextCache.class);
    private static final long serialVersionUID = -3636845656830858849L;

    private String pkgId;
    private HashMap<String, String> buttonTextList = new HashMap<String, String>();
    private TreeMap<String, String> missingTextList = new TreeMap<String, String>();
    private TreeMap<String, String> blankTextList = new TreeMap<String, String>();

    public ButtonTextCache(String pkgId) {
        this.pkgId = pkgId;
    }

    /**
     * Get the identifier String for this cached object. This string may appear in log and display messages.
     * @return a String containing the identifier
     */
    @Override
    public String getIdentifier() {
        return "BUTTON_TEXT";
    }

    /**
     * Is the specified Cache loaded or not!
     * @return true if cache is loaded, false otherwise
     */
    @Override
    public boolean isLoaded() {
        // Return false, if buttonTextList is an empty list!
        return !buttonTextList.isEmpty();
    }

    public String getPkgId() {
        return pkgId;
    }

    /**
     * Add a cell to the cache of button text.
     * @param compId The Component ID
     * @param text text of button
     */
    public void addButtonText(String compId, String text) {
        if (compId != null) {
            // Keys are cut to at most 20 characters. Two ids that share their first 20 characters
            // overwrite each other, and the last one added wins.
            buttonTextList.put(compId.substring(0, Math.min(20, compId.length())), text);
        }
    }

    /**
     * Set the text of a button with the attributes supplied.
     * @param button ButtonAttributes
     */
    public void setButtonText(ButtonAttributes button) {
        // With an empty cache nothing is recorded as missing, so isMissingText stays false when no
        // text was loaded at all.
        if (buttonTextList.size() > 0) {
            if (button != null) {
                if (button.getIconID() != null && button.getIconID().trim().length() > 0) {
                    // the icon ID is looked up truncated to 20 characters, as the keys are stored
                    String id = button.getIconID().substring(0, Math.min(20, button.getIconID().length()));
                    String text = buttonTextList.get(id);
                    if (text != null) {
                        // An empty stored text is logged as blank instead of being applied, so the
                        // button keeps its existing text.
                        if (!text.equals("")) {
                            button.setText(text);
                        } else {
                            blankTextList.put(id, id);
                        }
                    } else {
                        missingTextList.put(id, id);
                    }
                } else {
                    // A button with no icon id is recorded under a descriptive message. The
                    // TreeMap keeps each message only once and sorts them for printing.
                    String s = "Button (" + button.getToolbarButtonID().getText() + ", ID = " + button.getToolbarButtonID() + ") is null or blank";
                    missingTextList.put(s, s);
                }
            }
        }
    }

    /**
     * Check if missing text
     * @return true if missing text, false otherwise
     */
    public boolean isMissingText() {
        return missingTextList.size() > 0;
    }

    /**
     * Print the list of .gif files which has missing texts.
     */
    public void printMissingText() {
        Log.info("Missing GIF/Text List ({}):", pkgId);
        for (String id : missingTextList.values()) {
            Log.info("  {}", id);
        }
    }

    /**
     * Print the list of .gif files which has a blank texts.
     */
    public void printBlankText() {
        if (blankTextList.size() > 0) {
            Log.info("Blank Text List ({}):", pkgId);
            for (String id : blankTextList.values()) {
                Log.info("  {}", id);
            }
        }
    }

    /**
     * Print the list of gif file/text.  For debug purpose.
     * @return always true
     */
    public boolean printButtonTextList() {
        Log.debug("Button text list:");
        for (String key : buttonTextList.keySet()) {
            Log.debug("  ID = {}; Text = {}", key, buttonTextList.get(key));
        }
        return true;
    }

}
