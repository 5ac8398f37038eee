package org.synorel.iset.isetdisplayer;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import org.synorel.iset.common.ISETItemState;
import org.synorel.iset.common.IsetUtil;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.SubPane;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Draws an item stem that may carry both simplified and traditional Chinese data, choosing which
 * variant to draw and remembering the choice in the application state.
 */
public class AlternateItemStemDraw extends ItemDrawPanel {
    /**
     * Key under which the chosen language code is kept in the serialized ISETItemState; it is
     * shared by the stem and response areas, so both read and write the same entry.
     */
    public static final String CURRENT_LANGUAGE = "CURRENT_LANGUAGE";

    private static final Logger logger = LoggerFactory.getLogger(AlternateItemStemDraw.class);

    /**
     * Creates the alternate stem draw area.
     * 
     * @param newRootId
     *            The root id value.
     * @throws DisplayException
     *             An exception.
     */
    public AlternateItemStemDraw(int newRootId) throws DisplayException {
        super(newRootId);
        setStrSubPaneType("Alternate Stem");
    }

    /**
     * Overridden method for executing the basic instruction.
     * 
     * @param instructionToExecute
     *            is the InstructionBase with the instructions information (data) needed to execute.
     * @throws DisplayException
     *             when execution of any sub-instruction fails
     */
    @Override
    public void executeInstruction(InstructionBase instructionToExecute) throws DisplayException {
        setInstructionBase(instructionToExecute);
        // Only panes carrying both variants go through language selection; any other pane draws
        // its own data unchanged.
        if (((SubPane) getInstruction()).hasSimplifiedAndTraditonalData()) {
            // 190004 is simplified Chinese, 190003 traditional Chinese
            int languageType;
            // if language toggle is not present take the current language
            if (!getRootDrawArea().getTokenResolver().hasGlobalLanguageSetting()) {
                // With no global toggle, a language saved earlier in the application state wins
                // over the pane's own language.
                languageType = getCurLanguage();
            } else {
                // if toggle is present, take the global language
                if (getRootDrawArea().getTokenResolver().getDisplayChineseLanguage() == CHINESE_SIMPLIFIED) {
                    languageType = CHINESE_SIMPLIFIED;
                } else {
                    // With the global toggle on, any display language other than 190004 falls back
                    // to 190003.
                    languageType = CHINESE_TRADITIONAL;
                }
            }
            executeInstructionData(getStemData(languageType));
        } else {
            executeInstructionData(instructionToExecute);
        }
    }

    /**
     * Returns the pane itself when it is already in the requested language, else the matching
     * variant. Returns null for any code other than 190004 or 190003, and executeInstructionData
     * would then fail on that null.
     */
    SubPane getStemData(int languageType) {
        SubPane choiceList = (SubPane) getInstruction();
        // if this is the language type you want return choiceList
        if (choiceList.getLanguageType() == languageType) {
            return choiceList;
        } else {
            if (languageType == CHINESE_SIMPLIFIED) {
                return choiceList.getSimplifiedData();
            } else {
                if (languageType == CHINESE_TRADITIONAL) {
                    return choiceList.getTraditionalData();
                }
            }
            // no data for this language type
            return null;
        }
    }

    /**
     * Reads the language saved under CURRENT_LANGUAGE. Falls back to the pane's own language when
     * there are no dual variants, no state, no saved key, or when reading the state fails after
     * fatalError has been reported.
     */
    public int getCurLanguage() {
        SubPane choiceList = (SubPane) getInstruction();
        if (choiceList.hasSimplifiedAndTraditonalData()) {
            byte[] state = getRootDrawArea().getTokenResolver().getApplicationState();
            if (state != null) {
                try {
                    ISETItemState itemState = (ISETItemState) IsetUtil.unSerializeObject(state);
                    // check if state has this information
                    if (itemState.getState(CURRENT_LANGUAGE) != null) {
                        // The stored value must be an Integer; saveLanguage always writes one.
                        return ((Integer) itemState.getState(CURRENT_LANGUAGE)).intValue();
                    }
                } catch (IOException e) {
                    getRootDrawArea().fatalError("Error while reading language ", e);
                } catch (ClassNotFoundException e) {
                    getRootDrawArea().fatalError("Error while reading language ", e);
                }
            }
        }

        return choiceList.getLanguageType();
    }

    /**
     * Execute the instruction vector sent as data from the original instruction, no processing of
     * the type, etc. is done.
     * 
     * @param instructionToExecute
     *            is the InstructionBase with the instructions information (data) needed to execute
     * @throws DisplayException
     *             when execution of any sub-instruction fails
     */
    private void executeInstructionData(InstructionBase instructionToExecute) throws DisplayException {
        Vector instructionVector = instructionToExecute.getInstructionData();
        if ((instructionVector != null) && (instructionVector.size() > 0)) {
            executeSubInstructions(instructionVector);
        }
    }

    /**
     * Execute the sub instructions of the instruction sent as parameter.
     * 
     * @param subInstructions
     *            Contains an instruction vector of the sub instructions that are going to be
     *            executed in this area
     * @throws DisplayException
     *             if fails sub instructions execution
     */
    public void executeSubInstructions(Vector<?> subInstructions) throws DisplayException {
        // A null list draws nothing; an empty list loops zero times.
        if (subInstructions == null) {
            return;
        }
        for (Iterator it = subInstructions.iterator(); it.hasNext();) {
            InstructionBase instructionBase = (InstructionBase) it.next();
            executeSubInstruction(instructionBase);
        }
    }

    /**
     * Redraws the stem in the given language and returns true. Returns false when the pane has no
     * dual variants or the redraw throws.
     */
    public boolean switchLanguage(int languageType) {
        if (((SubPane) getInstruction()).hasSimplifiedAndTraditonalData()) {
            logger.info("Switching language to " + languageType);
            // reset the drawarea and then switch the language here
            // perform the necessary actions on subpane for stem
            try {
                // The area is cleared first so the old variant's objects are not drawn under the
                // new ones.
                resetDrawArea();
                executeInstructionData(getStemData(languageType));
                repaint();
                // save the current language value in the currentitemstate
                saveLanguage(languageType);
                return true;
            } catch (DisplayException e) {
                getRootDrawArea().fatalError("Unable to execute instruction", e);
            }
        }
        return false;
    }

    /**
     * Merges the language into the existing application state rather than replacing it, so other
     * keys survive; a fresh ISETItemState is made only when no state exists yet.
     */
    private void saveLanguage(int languageType) {
        byte[] state = getRootDrawArea().getTokenResolver().getApplicationState();
        try {
            ISETItemState itemState = null;
            if (state != null) {
                itemState = (ISETItemState) IsetUtil.unSerializeObject(state);
            } else {
                itemState = new ISETItemState();
            }
            // The old entry is removed before the new one is set, so exactly one value remains
            // under the key.
            itemState.removeState(CURRENT_LANGUAGE);
            itemState.setState(CURRENT_LANGUAGE, new Integer(languageType));
            state = IsetUtil.serializeObject(itemState);
            getRootDrawArea().getTokenResolver().setApplicationState(state);
        } catch (IOException e) {
            getRootDrawArea().fatalError("Error while saving language ", e);
        } catch (ClassNotFoundException e) {
            getRootDrawArea().fatalError("Error while saving language ", e);
        }
    }

}
