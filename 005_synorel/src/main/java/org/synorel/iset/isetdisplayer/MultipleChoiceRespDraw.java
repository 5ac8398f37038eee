package org.synorel.iset.isetdisplayer;

import java.awt.Graphics;
import java.io.IOException;
import java.util.Vector;

import org.synorel.iset.common.ISETItemState;
import org.synorel.iset.common.IsetUtil;
import org.synorel.iset.instructionset.ChoiceList;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.SubPane;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * <pre>
 *
 * Creates a Response Area for Multiple choice response handler.
 * Items with traditional/simplified Chinese data can switch between the two languages.
 *
 * </pre>
 *
 *
 * @see ItemRespAreaDraw
 */
public class MultipleChoiceRespDraw extends ItemRespAreaDraw {
    /**
     * ChoiceListDraw object
     */
    private ChoiceListDraw choicelistDraw;

    /**
     * ChoiceList object
     */
    private ChoiceList choiceList;

    /**
     * Partial ID for composite item.
     */
    private String partID;

    /**
     * Key under which the chosen Chinese variant is kept in the serialized item state, written by
     * saveLanguage and read back by getCurLanguage.
     */
    public final static String CURRENT_LANGUAGE = "CURRENT_LANGUAGE";

    private static final Logger logger = LoggerFactory.getLogger(MultipleChoiceRespDraw.class);
    /**
     * Constructs a MultipleChoiceRespDraw.
     */
    public MultipleChoiceRespDraw() {
    }

    /**
     * Constructs a MultipleChoiceRespDraw with a response handler.
     *
     * @param respHandler response handler of the type BaseRespHandler.
     */
    public MultipleChoiceRespDraw(BaseRespHandler respHandler) {
        super(respHandler);

    }

    /**
     * Constructs a MultipleChoiceRespDraw.
     *
     * @param drawType
     * @throws DisplayException
     */
    public MultipleChoiceRespDraw(int drawType) throws DisplayException {
        super(drawType);
    }

    public MultipleChoiceRespDraw(BaseRespHandler respHandler, String partId) {
        super(respHandler);
        partID = partId;

    }

    /**
     * Paints the component.
     */
    @Override
    public void paintComponent(Graphics g) {

        super.paintComponent(g);

    }

    private void reportResponseTime() {
        // report response time data for display if it was set
        if (choiceList!=null) {
            int itemTimeInSecs = choiceList.getResponseTime();
            logger.info("item time = " + itemTimeInSecs);

            if (itemTimeInSecs > 0) {
                // The authored time is scaled by the view's time multiplier and cast to int, so
                // any fraction of a second is dropped.
                int time = (int) (itemTimeInSecs * getRootDrawArea().getUtilityServices().getViewProperty().getTimeMultiplier());
                int currentItemRemainingTime = getRootDrawArea().getTokenResolver().getItemRemainingTime();
                // A remaining time of zero or more from the token resolver replaces the scaled
                // item time, so a resumed item keeps its countdown instead of restarting it; a
                // negative value means none was supplied.
                if (currentItemRemainingTime >= 0) {
                    time = currentItemRemainingTime;
                    logger.info("Item time overridden with remaining time of " + time);
                }
                logger.info("Item Response Time final " + time);
                // Nothing is reported when the final time is zero, for example when the remaining
                // time has run out.
                if (time > 0)
                    getRootDrawArea().instruction(11, new Integer(time)); // response time
            }
        }

    }

    /**
     * Creates the objects related to a particular type of Set instruction
     * choicelist.
     *
     * @param instruction
     * @see InstructionBase
     * @throws DisplayException
     */
    @Override
    public void executeSubInstruction(InstructionBase instruction)
    throws DisplayException {
        switch (instruction.getInstructionTask()) {
        case PAINT_RESPONSE: // object list
            // The instruction data is an untyped Vector and each element is treated as an
            // InstructionBase, so a non-instruction element fails with a ClassCastException in the
            // loop.
            Vector v = instruction.getInstructionData();

            for (InstructionBase objInstr: (java.util.Vector<InstructionBase>)v) {
                executeSubInstruction(objInstr);
            }
            break;
        case PAINT_CHOICE_LIST: // choice list

            // Kept so that reportResponseTime can read the response time from it.
            choiceList = (ChoiceList) instruction;

            // report the item response time before the choices are built
            reportResponseTime();
            // Layouts 7002 and 7003 share the linear drawer, 7004 uses the columnar one, and any
            // other code falls back to the base ChoiceListDraw. Each drawer gets the available
            // width minus both margins.
            switch (((ChoiceList) instruction).getLayoutType()) {
            case 7002: // one to one
            case 7003: // horizontal
                setChoicelistDraw(new LinearChoiceListDraw(
                        getnAvailableWidth() - getLeftMargin()
                        - getRightMargin(), partID));
                break;
            case 7004: // columnar
                setChoicelistDraw(new ColumnarChoiceListDraw(
                        getnAvailableWidth() - getLeftMargin()
                        - getRightMargin(), partID));
                break;
            default:
                setChoicelistDraw(new ChoiceListDraw(getnAvailableWidth()
                        - getLeftMargin() - getRightMargin(), partID));
                break;
            }
            getChoicelistDraw().setParentDrawArea(this);
            getChoicelistDraw().setParentPanel(this);
            getChoicelistDraw().executeInstruction(instruction);
            // Choices are divided only after executeInstruction has loaded them, and the drawer is
            // added to the draw objects last so it is painted once it is fully built.
            getChoicelistDraw().divideChoices();
            getDrawObjects().add(getChoicelistDraw());
            break;
        /*
         * Calls ItemRespAreaDraw for all the other cases.
         */
        default:
            // The part ID is only passed up for composite items, and this happens before every
            // delegated instruction.
            if (partID != null)
                super.setCompositePartID(partID);
            super.executeSubInstruction(instruction);
            break;
        }
    }

    /**
     * Gets the choicelistDraw object.
     *
     * @return choicelistDraw
     */
    ChoiceListDraw getChoicelistDraw() {
        return choicelistDraw;
    }

    /**
     * Sets the choicelist draw.
     *
     * @param choicelistDraw
     */
    void setChoicelistDraw(ChoiceListDraw choicelistDraw) {
        this.choicelistDraw = choicelistDraw;
    }

    /**
     * Executes Instruction. Overrides executeInstruction method of ItemDraw
     * in order to handle multiple language choices
     */
    @Override
    public void executeInstruction(InstructionBase instruction)
    throws DisplayException {
        setInstructionBase(instruction);

        // Items without both Chinese variants run the instruction as given, with no language
        // lookup.
        if ( ((SubPane)getInstruction()).hasSimplifiedAndTraditonalData()) {
            int curLanguage;
            
            // Without a global setting, the language comes from the saved attempt state or the
            // pane's own type. With one, any value other than 190004 is shown as 190003.
            if (!getRootDrawArea().getTokenResolver().hasGlobalLanguageSetting()) {
                curLanguage = getCurLanguage();
            } else {
                int language = getRootDrawArea().getTokenResolver().getDisplayChineseLanguage();
                // 190004: simplified Chinese, 190003: traditional Chinese
                if (language == CHINESE_SIMPLIFIED)
                    curLanguage = CHINESE_SIMPLIFIED;
                else
                    curLanguage = CHINESE_TRADITIONAL;
            }
            executeInstructionData(getRespData(curLanguage));
        }
        else {
            executeInstructionData(instruction);
        }
        executeEndOfInstructions();
    }

    SubPane getRespData(int select) {
        SubPane subRespPane = (SubPane) getInstruction();
        // The pane's own data is used when it is already in the requested language; otherwise the
        // matching variant is fetched.
        if (subRespPane.getLanguageType() == select)
            return subRespPane;

        if (select == CHINESE_SIMPLIFIED) { // simplified Chinese
            return subRespPane.getSimplifiedData();
        } else if (select == CHINESE_TRADITIONAL) { // traditional Chinese
            return subRespPane.getTraditionalData();
        }

        // Any code other than the two Chinese values gives null, and passing that to
        // executeInstructionData fails with a NullPointerException.
        return null;
    }

    public int getCurLanguage() {
        SubPane subRespPane = (SubPane) getInstruction();
        if ( !subRespPane.hasSimplifiedAndTraditonalData())
            return subRespPane.getLanguageType();

        // A language saved earlier in the attempt state takes precedence over the pane's default.
        byte[] serializedAttemptState = getRootDrawArea().getTokenResolver().getApplicationState();
        if (serializedAttemptState != null) {
            ISETItemState isetItemState = null;
            try {
                isetItemState = (ISETItemState) IsetUtil.unSerializeObject(serializedAttemptState);
                if (isetItemState.getState(CURRENT_LANGUAGE) != null) {
                    return ((Integer) isetItemState.getState(CURRENT_LANGUAGE)).intValue();
                }
            } catch (IOException e) {
                // After a deserialization failure has been reported, execution falls through to
                // the pane's default language.
                getRootDrawArea().fatalError("Error while reading language ", e);
            } catch (ClassNotFoundException e) {
                getRootDrawArea().fatalError("Error while reading language ", e);
            }
        }

        return subRespPane.getLanguageType();
    }

    /**
     * Executes instruction data.
     *
     * @param instruction
     *            the instruction object for a set or modify type.
     * @see InstructionBase
     * @throws DisplayException
     */

    private void executeInstructionData(InstructionBase instruction)
    throws DisplayException {
        // Runs the sub instructions of this instruction, if there are any.

        Vector views = instruction.getInstructionData();
        if (views != null && views.size() > 0) {
            executeSubInstructions(views);
        }
    }

    /**
     * Call the executeSubInstruction method for each instruction object in the
     * views vector to dive into the sub-instructions.
     *
     * @param instruction the vector of instructions to handle.
     * @throws DisplayException
     */
    public void executeSubInstructions(Vector instruction)
    throws DisplayException {
        if (instruction == null) {
            return;
        }

        for (InstructionBase instr : (Vector<InstructionBase>) instruction) {
            executeSubInstruction(instr);
        }

    }

    /**
     * Switch language
     *
     * @param select
     */

    public boolean switchLanguage(int select) {
        // check if the item has more than one language once more.
        if ( !((SubPane)getInstruction()).hasSimplifiedAndTraditonalData())
            return false;

        logger.info("Switching language to " + select);
        boolean switched = false;

        try {
            // The area is cleared before the new language's data is executed, so the old and new
            // choices never appear together.
            resetDrawArea();

            // get the data of the specified language.
            executeInstructionData(getRespData(select));

            // clear the old response since the skeleton may be
            // different for different language.
            if (getRespHandler() != null
                    && ((MultiChoiceRespHandler) getRespHandler())
                    .getSelectedResponse() != null)
                ((MultiChoiceRespHandler) getRespHandler())
                .getSelectedResponse().removeAllResponses();

            repaint();

            switched = true;
            // The language is saved only after the switch succeeds, so a DisplayException leaves
            // the stored language unchanged.
            saveLanguage(select);
        } catch (DisplayException e) {
            getRootDrawArea().fatalError("Unable to execute instruction", e);
        }

        return switched;
    }

    /**
     * Keep the language in the unserialized attempt state.
     *
     */
    private void saveLanguage(int select) {
        byte[] serializedAttemptState = getRootDrawArea().getTokenResolver()
        .getApplicationState();

        ISETItemState isetItemState = null;
        try {
            if (serializedAttemptState != null) {
                isetItemState = (ISETItemState) IsetUtil
                .unSerializeObject(serializedAttemptState);
            } else {
                // When there is no saved state yet, a fresh one is created so the language can
                // still be stored.
                isetItemState = new ISETItemState();
            }

            // The old entry is removed before the new one is set, so only one CURRENT_LANGUAGE
            // value is kept.
            isetItemState.removeState(CURRENT_LANGUAGE);
            isetItemState.setState(CURRENT_LANGUAGE, new Integer(select));
            byte[] serializedData = IsetUtil.serializeObject(isetItemState);
            getRootDrawArea().getTokenResolver().setApplicationState(
                    serializedData);

        } catch (IOException e) {
            getRootDrawArea().fatalError("Error while saving language ", e);
        } catch (ClassNotFoundException e) {
            getRootDrawArea().fatalError("Error while saving language ", e);
        }

    }
}
