package org.synorel.iset.isetdisplayer;

import java.awt.Graphics;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import org.synorel.iset.common.ISETItemState;
import org.synorel.iset.common.IsetUtil;
import org.synorel.iset.instructionset.ChoiceList;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.SubPane;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Response area for a multiple-choice item with optional simplified and traditional Chinese choice
 * lists. It builds the layout-specific choice list draw, starts the item timer, and clears
 * selections when the language switches.
 */
public class AlternateMultipleChoiceRespDraw extends ItemRespAreaDraw {
    // ChoiceList of responses
    private ChoiceListDraw choicelistDraw;
    private ChoiceList choiceList;
    /**
     * Same key as the stem area, so a switch made in either area is seen by the other through the
     * shared application state.
     */
    public static final String CURRENT_LANGUAGE = "CURRENT_LANGUAGE";

    private static final Logger logger = LoggerFactory.getLogger(AlternateMultipleChoiceRespDraw.class);

    /**
     * Default constructor for the AlternateMultipleChoiceRespDraw.
     * 
     */
    public AlternateMultipleChoiceRespDraw() {
        super();
    }

    /**
     * Constructor for the AlternateMultipleChoiceRespDraw with a BaseRespHandler.
     * 
     * @param newRespHandler
     *            The response handler.
     */
    public AlternateMultipleChoiceRespDraw(BaseRespHandler newRespHandler) {
        super(newRespHandler);
    }

    /**
     * Constructor for the AlternateMultipleChoiceRespDraw.
     * 
     * @param newRootId
     *            The root id value.
     * @throws DisplayException
     *             An exception.
     */
    public AlternateMultipleChoiceRespDraw(int newRootId) throws DisplayException {
        super(newRootId);
    }

    /**
     * Overrides the Draw.paintComponent() method. This method is called by the local paint routine to
     * allow the Draw to paint itself.
     * 
     * @param g
     *            is the Graphics of the calling class's draw.
     */
    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);

    }

    /**
     * Start the item timer.
     */
    private void startItemTimer() {
        // Does nothing until a 1017 choice list has been run.
        if (choiceList != null) {
            int timeLimit = choiceList.getResponseTime();
            logger.info("item time = " + timeLimit);
            // A non-positive authored time means there is no timer, and the remaining-time
            // override is then never consulted.
            if (timeLimit > 0) {
                // Scales the authored time, e.g. 60 with a multiplier of 1.5 gives 90; the cast
                // truncates toward zero.
                timeLimit = (int) (timeLimit * getRootDrawArea().getUtilityServices()
                        .getViewProperty().getTimeMultiplier());
                int newLimit = getRootDrawArea().getTokenResolver().getItemRemainingTime();
                // A non-negative remaining time, such as one carried over from an earlier visit,
                // replaces the scaled limit; a negative value means there is none.
                if (newLimit >= 0) {
                    timeLimit = newLimit;
                    logger.info("Item time overridden with remaining time of " + timeLimit);
                }
                logger.info("Item Response Time final " + timeLimit);
                // A remaining time of 0 starts no timer.
                if (timeLimit > 0) {
                    getRootDrawArea().instruction(11, new Integer(timeLimit));
                }
            }
        }
    }

    /**
     * Override method for the base class method. Will get execute the sub-instruction based on the
     * type. The types are:
     * <ul>
     * <li>1014 A set of instructions, each executed in turn
     * <li>1017 List of Choices for student to select
     * </ul>
     * 
     * @param subInstructionToExecute
     *            The sub-instruction that is going to be executed.
     * @throws DisplayException
     *             An exception.
     */
    @Override
    public void executeSubInstruction(InstructionBase subInstructionToExecute) throws DisplayException {
        switch (subInstructionToExecute.getInstructionTask()) {
        case PAINT_RESPONSE:
            // Nested sets recurse into this same switch, so 1017 entries found at any depth are
            // handled here.
            Vector subInstructions = subInstructionToExecute.getInstructionData();
            for (Iterator it = subInstructions.iterator(); it.hasNext();) {
                InstructionBase instructionBase = (InstructionBase) it.next();
                executeSubInstruction(instructionBase);
            }
            break;

        // choiceList (list of choices for student to select)
        case PAINT_CHOICE_LIST:
            // save this choiceList away since there is no instruction for it
            choiceList = (ChoiceList) subInstructionToExecute;

            // start the item timer
            startItemTimer();

            // setting the specific choiceListDraw
            switch (((ChoiceList) subInstructionToExecute).getLayoutType()) {
            // Every layout width is the available width minus both margins. 7004 is columnar, 7002
            // and 7003 are linear, and any other code gets the base draw.
            case COLUMNAR_LAYOUT:
                setChoicelistDraw(new ColumnarChoiceListDraw(
                        getnAvailableWidth() - getLeftMargin() - getRightMargin()));
                break;
            case HORIZONTAL_LAYOUT:
                setChoicelistDraw(new LinearChoiceListDraw(getnAvailableWidth() - getLeftMargin()
                        - getRightMargin()));
                break;
            case TABULAR_LAYOUT:
                setChoicelistDraw(new LinearChoiceListDraw(getnAvailableWidth() - getLeftMargin()
                        - getRightMargin()));
                break;
            default:
                setChoicelistDraw(new ChoiceListDraw(getnAvailableWidth() - getLeftMargin()
                        - getRightMargin()));
                break;
            }

            // Parents are set before executeInstruction, and choices are divided only after the
            // choices have been built.
            getChoicelistDraw().setParentDrawArea(this);
            getChoicelistDraw().setParentPanel(this);
            getChoicelistDraw().executeInstruction(subInstructionToExecute);
            getChoicelistDraw().divideChoices();
            getDrawObjects().add(getChoicelistDraw());
            break;

        default:
            super.executeSubInstruction(subInstructionToExecute);
            break;
        }
    }

    /**
     * Method that returns the <code>choiceListDraw</code> associated to this instance.
     * 
     * @return the Choice list draw value.
     */
    ChoiceListDraw getChoicelistDraw() {
        return choicelistDraw;
    }

    /**
     * Method that sets <code>choiceListDraw</code> to a specific ChoiceListDraw.
     * 
     * @param newChoiceListDraw
     *            The new choice list draw.
     */
    void setChoicelistDraw(ChoiceListDraw newChoiceListDraw) {
        choicelistDraw = newChoiceListDraw;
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
        if (((SubPane) getInstruction()).hasSimplifiedAndTraditonalData()) {
            // 190004 is simplified Chinese, 190003 traditional Chinese
            int languageType;
            // if language toggle is not present take the current language
            if (!getRootDrawArea().getTokenResolver().hasGlobalLanguageSetting()) {
                languageType = getCurLanguage();
            } else {
                // if toggle is present, take the global language
                if (getRootDrawArea().getTokenResolver().getDisplayChineseLanguage() == CHINESE_SIMPLIFIED) {
                    languageType = CHINESE_SIMPLIFIED;
                } else {
                    languageType = CHINESE_TRADITIONAL;
                }
            }
            executeInstructionData(getRespData(languageType));
        } else {
            executeInstructionData(instructionToExecute);
        }
    }

    /**
     * Same rule as the stem's lookup: the pane itself if it is already in this language, else the
     * variant; null for an unknown code.
     */
    SubPane getRespData(int languageType) {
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

    public int getCurLanguage() {
        SubPane choiceList = (SubPane) getInstruction();
        if (choiceList.hasSimplifiedAndTraditonalData()) {
            byte[] state = getRootDrawArea().getTokenResolver().getApplicationState();
            if (state != null) {
                try {
                    ISETItemState itemState = (ISETItemState) IsetUtil.unSerializeObject(state);
                    // check if state has this information
                    if (itemState.getState(CURRENT_LANGUAGE) != null) {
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
        if (subInstructions == null) {
            return;
        }
        for (Iterator it = subInstructions.iterator(); it.hasNext();) {
            InstructionBase instructionBase = (InstructionBase) it.next();
            executeSubInstruction(instructionBase);
        }
    }

    public boolean switchLanguage(int languageType) {
        // go ahead and toggle the choice list
        if (((SubPane) getInstruction()).hasSimplifiedAndTraditonalData()) {
            logger.info("Switching language to " + languageType);
            // reset the drawarea and then switch the language here
            try {
                resetDrawArea();
                executeInstructionData(getRespData(languageType));

                // After a switch the old selection points at choices that are no longer drawn, so
                // it is cleared. This assumes the handler is a MultiChoiceRespHandler; the cast
                // throws otherwise.
                if ((getRespHandler() != null)
                        && (((MultiChoiceRespHandler) getRespHandler()).getSelectedResponse() != null)) {
                    ((MultiChoiceRespHandler) getRespHandler()).getSelectedResponse().removeAllResponses();
                }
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

    private void saveLanguage(int languageType) {
        byte[] state = getRootDrawArea().getTokenResolver().getApplicationState();
        try {
            ISETItemState itemState = null;
            if (state != null) {
                itemState = (ISETItemState) IsetUtil.unSerializeObject(state);
            } else {
                itemState = new ISETItemState();
            }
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

    /**
     * Rebuilds in the current language, using the language variant when there is one, and removes
     * any selected responses. Execution errors are reported through fatalError, but the selections are
     * still cleared and the area repainted.
     */
    public void clearResponses() {
        SubPane subPane = (SubPane) getInstruction();
        if (subPane.hasSimplifiedAndTraditonalData()) {
            subPane = getRespData(getCurLanguage());
        }
        // reset the drawarea and execute the current data again
        resetDrawArea();
        try {
            executeInstructionData(subPane);
        } catch (DisplayException e) {
            getRootDrawArea().fatalError("Unable to execute instruction", e);
        }
        if ((getRespHandler() != null)
                && (((MultiChoiceRespHandler) getRespHandler()).getSelectedResponse() != null)) {
            ((MultiChoiceRespHandler) getRespHandler()).getSelectedResponse().removeAllResponses();
        }
        repaint();
    }
}
