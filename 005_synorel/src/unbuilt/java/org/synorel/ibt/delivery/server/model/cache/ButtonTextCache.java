package org.synorel.ibt.delivery.server.model.cache;

import java.util.HashMap;
import java.util.TreeMap;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This object contains a list of toolbar button text (ex: "Next") for a specific package. This is used to lookup the text based
 * on the icon field, and load into the button attribute object.
 * 
 */
public class ButtonTextCache extends CacheableImpl
{
    private static final Logger log              = LoggerFactory.getLogger(ButtonTextCache.class);

    /** Serial version UID */
    private static final long        serialVersionUID = -3636845656830858849L;

    /** Package ID */
    private String                   pkgId;

    /** Button text by button identifier */
    private HashMap<String, String>  buttonTextList   = new HashMap<String, String>();

    /** List of missing text schemes for buttons encountered in engine */
    private TreeMap<String, String>  missingTextList  = new TreeMap<String, String>();

    /** List of blank text schemes for buttons encountered in engine */
    private TreeMap<String, String>  blankTextList    = new TreeMap<String, String>();

    /**
     * Constructor
     * 
     * @param pkgId - Package ID
     */
    public ButtonTextCache(String pkgId)
    {
        this.pkgId = pkgId;
    }

    @Override
    public String getIdentifier()
    {
        return "BUTTON_TEXT";
    }

    @Override
    public boolean isLoaded()
    {
        // The cache counts as loaded once at least one button text has been added.
        return buttonTextList.isEmpty() ? false : true;
    }

    /**
     * Get the package ID.
     * 
     * @return Package ID
     */
    public String getPkgId()
    {
        return pkgId;
    }

    /**
     * Add a button text/identifier.
     * 
     * @param id - Button identifier (truncated to 20 characters)
     * @param text - Button text
     */
    public void addButtonText(String id, String text)
    {
        // Identifiers longer than 20 characters are truncated to their first 20 characters.
        if (id != null)
            buttonTextList.put(id.substring(0, Math.min(20, id.length())), text);
    }

    /**
     * Set the text value on the button attribute object based on the icon field value.
     * 
     * @param buttonAttr - Button attribute object
     */
    public void setButtonText(ButtonAttributes buttonAttr)
    {
        // Update the text value on the button attribute object
        if (buttonTextList.size() > 0 && buttonAttr != null)
        {
            // If the icon field is blank, record the button as missing
            if (buttonAttr.getIconID() == null || buttonAttr.getIconID().trim().length() == 0)
            {
                // A TreeMap keyed by the message keeps each missing entry once and prints the
                // entries in sorted order.
                String missing = "Button (" + buttonAttr.getToolbarButtonID().getText() + ", ID = " + buttonAttr.getToolbarButtonID() + ") is null or blank";
                // Buttons are tracked only when some text has been loaded; with an empty cache
                // nothing is recorded.
                missingTextList.put(missing, missing);
                return;
            }

            // Get the text based on the value in the icon field. Note that we are
            // maintaining only 20 character identifiers.
            String buttonText = buttonAttr.getIconID().substring(0, Math.min(20, buttonAttr.getIconID().length()));
            // Lookup uses the same 20-character prefix as addButtonText, so icon IDs that share
            // their first 20 characters get the same text.
            String text = buttonTextList.get(buttonText);

            // We found text...
            if (text != null)
            {
                // Make sure we have some text
                if (!text.equals(""))
                    buttonAttr.setText(text);
                else
                    blankTextList.put(buttonText, buttonText);
            }
            else
            {
                // Otherwise, record the fact that it is missing
                missingTextList.put(buttonText, buttonText);
            }
        }
    }

    /**
     * Check to see if there is any missing text schemes.
     * 
     * @return True if some text schemes are missing, false otherwise
     */
    public boolean isMissingText()
    {
        return missingTextList.size() > 0 ? true : false;
    }

    /**
     * Display any missing text schemes to the server log.
     */
    public void printMissingText()
    {
        // Prints the header even when nothing is missing; callers can check isMissingText first.
        log.info("Missing GIF/Text List ({}):", pkgId);
        
        for(String missing : missingTextList.values())
            log.info("  {}", missing);
    }

    /**
     * Display any blank text schemes to the server log.
     */
    public void printBlankText()
    {
        if(blankTextList.size() > 0)
        {
            log.info("Blank Text List ({}):", pkgId);
            
            for(String blank : blankTextList.values())
                log.info("  {}", blank);
        }
    }

    /**
     * Display button text lists to the server log.
     * 
     * @return Always true
     */
    public boolean printButtonTextList()
    {
        log.debug("Button text list:");

        for (String id : buttonTextList.keySet())
            log.debug("  ID = {}; Text = {}", id, buttonTextList.get(id));

        // Returning true lets this be called inside an assert, so the listing runs only when
        // assertions are enabled.
        return true;
    }
}
