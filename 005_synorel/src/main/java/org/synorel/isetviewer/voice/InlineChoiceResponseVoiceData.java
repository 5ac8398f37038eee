/*
 * Gives spoken access to an inline choice item, where each blank is a column of an answer table
 * and each row is one choice. Choices are lettered A, B, C and so on, running down one column
 * before moving to the next. While the panel is built, the answer table draw is turned into a
 * choice table, and that choice table is placed in the tree. Each cell of the choice table reads
 * "Choice X", then "selected" if it is chosen, then the choice text. init registers letter keys
 * and navigation keys that drive the response handler. responseChanged speaks what changed against
 * a stored previous response and then rebuilds the choice table.
 */
package org.synorel.isetviewer.voice;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.synorel.ibt.delivery.common.view.VoicedJMenuItem;
import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.common.ItemResponse;
import org.synorel.iset.isetdisplayer.BaseRespHandler;
import org.synorel.iset.isetdisplayer.ItemDraw;
import org.synorel.iset.isetdisplayer.ItemDrawPanel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * For Inline Choice Response
 */
public class InlineChoiceResponseVoiceData extends ResponsePanelVoiceData {

    /**
     * Built from the draw whose instruction task is 1039 and kept out of the tree. It supplies the
     * choice texts and the row and column counts that every letter mapping depends on. It stays
     * null until addDrawVoiceData sees such a draw.
     */
    private TableVoiceData answerTable;
    /**
     * The spoken copy of answerTable that is added to the tree. It is created once, and each later
     * buildChoiceTable call refills its cells in place.
     */
    private TableVoiceData choiceTable;
    /**
     * Nodes bookmarked as response placeholders, collected afresh on each buildResponseText call;
     * entry i is filled from blank (column) i.
     */
    private ArrayList<VoiceData> responsePlaceholders = new ArrayList<VoiceData>();
    private static final Logger logger = LoggerFactory.getLogger(InlineChoiceResponseVoiceData.class);

    public InlineChoiceResponseVoiceData(VoiceData parent) {
        super(parent);
    }

    public InlineChoiceResponseVoiceData(ItemDrawPanel idp, VoiceDataManager voiceDataManager, VoiceData parent) {
        super(idp, voiceDataManager, parent);
    }

    /**
     * builds the table to be used for the response choices
     * @param answerTable the answer table, whose voice/visual data is used to build the choice table
     */
    private void buildChoiceTable(TableVoiceData answerTable) {
        // The table is reused after the first build, so a rebuild overwrites cells of the node
        // already added as a child rather than replacing that node.
        if (choiceTable == null) {
            choiceTable = new TableVoiceData(answerTable.getNoOfRows(), answerTable.getNoOfColumns(), getVoiceDataManager(), this);
            choiceTable.setSegmentName(getVoiceDataManager().getContext() + ".table");
        }
        // Response slot i holds the 1-based row chosen in column i, or "0" when nothing is chosen.
        GenericItemResponse response = (GenericItemResponse) getVoiceDataManager().getMainItem().getResponseHandler().getCurrentResponse();
        int noOfColumns = answerTable.getNoOfColumns();
        int noOfRows = answerTable.getNoOfRows();
        // Putting columns in the outer loop keeps the lettering running down one column before it
        // moves to the next.
        for (int i = 0; i < noOfColumns; i++) {
            for (int j = 0; j < noOfRows; j++) {
                StringBuffer textBuffer = new StringBuffer();
                boolean isCurrentResponse = false;
                if (response != null && response.isValidResponseIndex(i)) {
                    // Example: slot 1 holding "2" marks row 1 of column 1 as selected.
                    isCurrentResponse = Integer.parseInt(response.getResponse(i)) - 1 == j;
                }
                // A failure on one cell is logged, and the remaining cells are still built.
                try {
                    appendChoice(j, i, noOfRows, textBuffer, isCurrentResponse, answerTable);
                } catch (Exception e) {
                    logger.error("Error", e);
                }
            }
        }
        choiceTable.setVoiceProperty("VOICE", answerTable.getVoiceProperty("VOICE"));
    }

    /**
     * appends the text for a the given choice to the given buffer
     * @param rowIndex the row index of the current choice
     * @param colIndex the column index of the current choice
     * @param noOfRows the number of rows in the table
     * @param textBuffer the text buffer to which, the choice text has to be appended
     * @param isCurrentResponse indicates if the current choice is the response choice
     * @param answerTable the answer table used to get the choice text
     */
    private void appendChoice(int rowIndex, int colIndex, int noOfRows, StringBuffer textBuffer, boolean isCurrentResponse, TableVoiceData answerTable) throws Exception {
        // This is the zero-based position in column-major order. With 3 rows, row 1 of column 2
        // gives 1 + 2*3 = 7, which is spoken as letter H.
        int choiceIndex = rowIndex + (colIndex * noOfRows);
        textBuffer.append("Choice ");
        textBuffer.append("<SPELL>").append((char) (65 + choiceIndex)).append("</SPELL>");
        textBuffer.append(isCurrentResponse ? " selected " : "");
        textBuffer.append("<SILENCE MSEC='250'/>");

        VoiceData data = answerTable.getVoiceData(rowIndex, colIndex);
        // Cells with no answer table data get no new paragraph here.
        if (data != null) {
            textBuffer.append(data.getVoiceText());
            textBuffer.append("<SILENCE MSEC='250'/>");
            // Each cell gets a fresh paragraph that carries the answer cell's voice and holds the
            // whole built text as a single inline leaf.
            ParagraphVoiceData choice = new ParagraphVoiceData(choiceTable);
            choice.setVoiceDataManager(getVoiceDataManager());
            choice.setVoiceProperty("VOICE", data.getVoiceProperty("VOICE"));
            choice.addChild(new InlineVoiceData(textBuffer.toString(), choice, getVoiceDataManager()));
            choiceTable.setData(rowIndex, colIndex, choice);
        }
        choiceTable.setVoiceTextByColumn(true);
    }

    @Override
    public void init() throws Exception {
        // registerChoiceKeys reads answerTable, so it must stay after super.init(). If no draw
        // with task 1039 has been added by then, answerTable is still null.
        super.init();
        setupKeyResponses();
        BaseRespHandler rhandler = getVoiceDataManager().getMainItem().getResponseHandler();
        // This replaces the baseline created in setupKeyResponses, so the one built here with
        // false is what responseChanged compares against.
        setPrevResponse(new GenericItemResponse(rhandler.getResponseClass(), rhandler.getResponseType(), false));
        registerChoiceKeys();
    }

    @Override
    protected void addDrawVoiceData(ItemDraw draw) throws Exception {
        // Only the draw with instruction task 1039 is diverted; its voice data feeds the choice
        // table, which is added to the tree in its place.
        if (draw.getInstruction().getInstructionTask() == 1039) {
            // the answer table should not be a part of the tree
            answerTable = (TableVoiceData) getVoiceDataManager().createVoiceData(draw, this);
            buildChoiceTable(answerTable);
            addChild(choiceTable);
        } else {
            addChild(getVoiceDataManager().createVoiceData(draw, this));
        }
    }

    /*
     * sets up the keyboard responses for jumping to the choices and to the stem
     */
    private void setupKeyResponses() {
        BaseRespHandler rhandler = getVoiceDataManager().getMainItem().getResponseHandler();
        setPrevResponse(new GenericItemResponse(rhandler.getResponseClass(), rhandler.getResponseType(), true));
        // Both key registrations are removed under the same names by unregisterChoiceKeys.
        registerKeyResponse(VoiceDataManager.KEY_VOICE_ANSWER_CHOICES, "VOICE_ANSWER_CHOICES", getResponseAction());
        registerKeyResponse(VoiceDataManager.KEY_VOICE_STEM, "VOICE_STEM", getVoiceQuestionAction());
    }

    /**
     * action that jumps to the question text
     * @return the action object to be used for jumping to question text
     */
    public Action getVoiceQuestionAction() {
        return new AbstractAction("Question") {
            @Override
            public void actionPerformed(ActionEvent e) {
                getVoiceDataManager().getSpeechManager().jumpToNamedSegment("response");
            }
        };
    }

    /**
     * action that jumps to the choices (table)
     * @return the action object to be used for jumping to the choices
     */
    @Override
    public Action getResponseAction() {
        return new AbstractAction(getSegmentName()) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Targets the choice table's segment, named context + ".table"; the answer table
                // is not part of the tree.
                getVoiceDataManager().getSpeechManager().jumpToNamedSegment(choiceTable.getSegmentName());
            }
        };
    }

    /**
     * gets the voice data (text) for a given choice
     * @param colIndex the column index of the required choice
     * @param choiceIndex the choice index, to be used in the row index
     * @return the voice data for the required choice
     */
    private VoiceData getChoiceVoiceData(int colIndex, int choiceIndex) {
        // choiceIndex is 1-based, matching the row numbers stored in responses, so "3" in column 0
        // reads row 2.
        return answerTable.getVoiceData(choiceIndex - 1, colIndex);
    }

    /**
     * registers the letter keys for selecting each choice
     */
    private void registerChoiceKeys() {
        int colCount = answerTable.getNoOfColumns();
        int rowCount = answerTable.getNoOfRows();
        for (int col = 0; col < colCount; col++) {
            for (int row = 0; row < rowCount; row++) {
                // This is a 1-based index in column-major order, and the key letter is 'A' plus
                // the index minus one. With 2 rows, row 0 of column 1 gives index 3 and key C.
                int choiceIndex = row + (col * rowCount) + 1;
                // Each action name carries its index, so every key is registered separately and
                // can be unregistered under the same name.
                registerKeyResponse(KeyStroke.getKeyStroke((char) (65 + choiceIndex - 1), 0), "response_action" + choiceIndex, getActionResponseSelection(choiceIndex));
            }
        }
    }

    @Override
    public void responseChanged(ItemResponse response) {

        String selectedString = "You have selected choice ";
        String deselectedSting = "You have dee selected choice ";
        GenericItemResponse gir = (GenericItemResponse) response;
        // The baseline is padded with "0" (no choice) entries when the new response has more
        // slots, so getResponse(i) below has a value to compare.
        if (getPrevResponse().getResponseCount() < gir.getResponseCount()) {
            for (int i = 0; i < gir.getResponseCount(); i++) {
                getPrevResponse().addResponse("0");
            }
        }
        GenericItemResponse iresponse = (GenericItemResponse) response;
        boolean responseChanged = false;
        // This parentless paragraph only collects the announcement text and is never added to the
        // tree.
        ParagraphVoiceData voiceData = new ParagraphVoiceData(null);
        voiceData.setVoiceDataManager(getVoiceDataManager());
        voiceData.setVoiceProperty("VOICE", getVoiceProperty("VOICE"));
        for (int i = 0; i < iresponse.getResponseCount(); i++) {
            try {
                String newResponseVal = iresponse.getResponse(i);
                // Each slot falls into one of three cases: newly chosen (old value "0"), cleared
                // (new value "0"), or moved to another row. A move announces the new choice first
                // and then the old one as deselected. The baseline is updated in every case, so
                // the next event compares against this one.
                if (!iresponse.getResponse(i).equals(getPrevResponse().getResponse(i))) {
                    if (getPrevResponse().getResponse(i).equals("0")) {
                        appendChoiceText(voiceData, selectedString, newResponseVal, i);
                        getPrevResponse().setResponse(i, newResponseVal);
                        responseChanged = true;
                    } else if (iresponse.getResponse(i).equals("0")) {
                        appendChoiceText(voiceData, deselectedSting, getPrevResponse().getResponse(i), i);
                        getPrevResponse().setResponse(i, newResponseVal);
                        responseChanged = true;
                    } else {
                        appendChoiceText(voiceData, selectedString, iresponse.getResponse(i), i);
                        appendChoiceText(voiceData, deselectedSting, getPrevResponse().getResponse(i), i);
                        getPrevResponse().setResponse(i, newResponseVal);
                        responseChanged = true;
                    }
                }
            } catch (Exception e) {
                // A failing slot is logged and skipped, and the slots after it are still
                // announced.
                logger.error("Error ", e);
            }

        }
        try {
            // This runs even when no slot changed.
            speakText(voiceData.getVoiceTextComplete());
        } catch (Exception e) {
            logger.info("Error ", e);
        }
        // setModified rebuilds the choice table, so the "selected" words follow the new response.
        if (responseChanged) {
            setModified(true);
        }
    }

    @Override
    public void setModified(boolean flag) {
        if (flag) {
            // Setting the flag to true rebuilds the choice table from the current response before
            // the flag is passed on, which needs answerTable to be set.
            buildChoiceTable(answerTable);
        }
        super.setModified(flag);
    }

    @Override
    protected void appendChoiceText(VoiceData voiceData, String preMessage, String responseVal, int colIndex) throws Exception {
        voiceData.addChild(new InlineVoiceData(preMessage,
                voiceData, getVoiceDataManager()));
        // Unlike the base version, this adds the column offset. For value "2" in column 1 with 3
        // rows, the letter is 2 + 3 - 1 = 4 past 'A', which is E.
        int choice = Integer.parseInt(responseVal);
        char c = (char) (65 + (choice + (colIndex * answerTable.getNoOfRows())) - 1);
        voiceData.addChild(new InlineVoiceData("<SPELL>" + c + "</SPELL>",
                voiceData, getVoiceDataManager()));
        voiceData.addChild(new InlineVoiceData("<SILENCE MSEC='250'/>",
                voiceData, getVoiceDataManager()));
        // The choice text is looked up from answerTable; if that cell has no data, only the letter
        // and a pause are spoken.
        VoiceData data = getChoiceVoiceData(colIndex, choice);
        if (data != null) {
            voiceData.addChild(new InlineVoiceData(data.getVoiceTextComplete(),
                    voiceData, getVoiceDataManager()));
            voiceData.addChild(new InlineVoiceData("<SILENCE MSEC='250'/>",
                    voiceData, getVoiceDataManager()));
        }
    }

    @Override
    protected void createVoiceDataSubMenu(JMenu menu, ArrayList<JMenuItem> speechItemList) {
        // One "Select Choice X" item is built per cell, using the same letter mapping and actions
        // as registerChoiceKeys.
        int colCount = answerTable.getNoOfColumns();
        int rowCount = answerTable.getNoOfRows();
        for (int col = 0; col < colCount; col++) {
            for (int row = 0; row < rowCount; row++) {
                int choiceIndex = row + (col * rowCount) + 1;
                char c = (char) (65 + choiceIndex - 1);
                VoicedJMenuItem item = new VoicedJMenuItem(getActionResponseSelection(choiceIndex), getUtilityServices());
                item.setText("Select Choice " + c);
                // When no menu is given, the items go into speechItemList for the caller to place.
                if (menu != null) {
                    menu.add(item);
                } else {
                    speechItemList.add(item);
                }
            }
        }
    }

    /**
     * unregisters the choice selection keys and the navigation keys
     */
    private void unregisterChoiceKeys() {
        // Letter keys exist only if answerTable was set, but the navigation keys are removed in
        // either case.
        if (answerTable != null) {
            int colCount = answerTable.getNoOfColumns();
            int rowCount = answerTable.getNoOfRows();
            for (int col = 0; col < colCount; col++) {
                for (int row = 0; row < rowCount; row++) {
                    int choiceIndex = row + (col * rowCount) + 1;
                    unRegisterKeyResponse(KeyStroke.getKeyStroke((char) (65 + choiceIndex - 1), 0), "response_action" + choiceIndex);
                }
            }
        }
        unRegisterKeyResponse(VoiceDataManager.KEY_VOICE_ANSWER_CHOICES, "VOICE_ANSWER_CHOICES");
        unRegisterKeyResponse(VoiceDataManager.KEY_VOICE_STEM, "VOICE_STEM");
    }

    /**
     * action for selecting a given choice as the response choice
     * @param choiceIndex the choice
     * @return the action object
     */
    public Action getActionResponseSelection(final int choiceIndex) {
        return new AbstractAction(getSegmentName()) {
            @Override
            public void actionPerformed(ActionEvent e) {
                BaseRespHandler rhandler = getVoiceDataManager().getMainItem().getResponseHandler();
                // This turns the 1-based letter index back into a column and a 1-based row. With 3
                // rows, index 8 (H) gives column 7 / 3 = 2 and row 7 % 3 + 1 = 2, so {2, 2} is
                // passed.
                int rowIndex = (choiceIndex - 1) % answerTable.getNoOfRows() + 1;
                int colIndex = (choiceIndex - 1) / answerTable.getNoOfRows();
                rhandler.userResponseChanged(new int[]{colIndex, rowIndex});
            }
        };
    }

    @Override
    public String getVoiceText() {
        return super.getVoiceText();
    }

    @Override
    protected void buildResponseText() {
        // The reading is rebuilt from the panel's draw objects, leaving out the answer table draw
        // and collecting the placeholder nodes along the way.
        Vector v = getItemDrawPanel().getDrawObjects();
        try {
            ParagraphVoiceData paraData = new ParagraphVoiceData(null);
            responsePlaceholders.clear();
            for (int i = 0; i < v.size(); i++) {
                ItemDraw d = (ItemDraw) v.elementAt(i);
                if (d.getInstruction().getInstructionTask() != 1039) {
                    VoiceData vd = getVoiceDataManager().createVoiceData(d, this);
                    paraData.addChild(vd);
                    vd.getChildrenByBookMark("response_placeholder", responsePlaceholders);
                }
            }
            // fill the placeholders with the selected choices
            for (int i = 0; i < responsePlaceholders.size(); i++) {
                InlineVoiceData placeholder = (InlineVoiceData) responsePlaceholders.get(i);
                // Placeholder i is matched to response slot i and to column i; a missing slot or a
                // "0" reads as "BLANK ".
                String responseVal = getPrevResponse().isValidResponseIndex(i) ? getPrevResponse().getResponse(i) : "0";
                VoiceData data = null;
                if (responseVal.equals("0")) {
                    data = new InlineVoiceData("BLANK ", paraData, getVoiceDataManager());
                } else {
                    data = getChoiceVoiceData(i, Integer.parseInt(responseVal));
                }
                placeholder.setText(data.getVoiceTextComplete());
            }
            speakText(paraData.getVoiceTextComplete());
        } catch (Exception e) {
            // Any failure here, such as a placeholder that is not an InlineVoiceData, is printed,
            // and the paragraph is not spoken.
            e.printStackTrace();
        }
    }

    @Override
    public void resetVoiceData() {
        super.resetVoiceData();
        // Key bindings are removed after the base reset has run.
        unregisterChoiceKeys();
    }
}
