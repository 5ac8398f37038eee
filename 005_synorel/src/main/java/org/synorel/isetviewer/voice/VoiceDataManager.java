/*
 * Builds a tree of voice data objects for speech playback from a displayed item's drawing objects,
 * and holds the state those builders share. The createVoiceData overloads for panels, cells and
 * inline components check the runtime type, build the matching voice data object, recurse into
 * child drawing objects and call init. createVoiceDataEx covers the inline types the main overload
 * does not handle. Many builders record their newest object in currentVoiceData, and panel
 * building also keeps the stem, stimulus, direction and response panels for the selected-response
 * action. setMainItem must come before panel building or getNavigationMenu, since both read
 * mainItem.
 */
package org.synorel.isetviewer.voice;

import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.synorel.ibt.delivery.common.view.VoicedJMenuItem;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.isetdisplayer.BoxDraw;
import org.synorel.iset.isetdisplayer.Cell;
import org.synorel.iset.isetdisplayer.ChoiceListDraw;
import org.synorel.iset.isetdisplayer.ColumnarChoiceListDraw;
import org.synorel.iset.isetdisplayer.GraphicDraw;
import org.synorel.iset.isetdisplayer.GridCell;
import org.synorel.iset.isetdisplayer.InlineChoiceListDraw;
import org.synorel.iset.isetdisplayer.InlineComponent;
import org.synorel.iset.isetdisplayer.ItemDraw;
import org.synorel.iset.isetdisplayer.ItemDrawPanel;
import org.synorel.iset.isetdisplayer.LineDraw;
import org.synorel.iset.isetdisplayer.ListDraw;
import org.synorel.iset.isetdisplayer.PaneManager;
import org.synorel.iset.isetdisplayer.PassageDraw;
import org.synorel.iset.isetdisplayer.PassageSelectDraw;
import org.synorel.iset.isetdisplayer.PlaceHolderDraw;
import org.synorel.iset.isetdisplayer.ReviewSectionTableDraw;
import org.synorel.iset.isetdisplayer.TableGrid;
import org.synorel.iset.isetdisplayer.TableGridChoiceListDraw;
import org.synorel.iset.isetdisplayer.TextDraw;
import org.synorel.iset.isetdisplayer.TitleDraw;
import org.synorel.iset.isetdisplayer.ToggleChoiceDraw;
import org.synorel.iset.isetdisplayer.voice.VoiceBreak;
import org.synorel.iset.isetdisplayer.voice.VoiceEmphasisText;
import org.synorel.iset.isetdisplayer.voice.VoiceExplainatoryText;
import org.synorel.iset.isetdisplayer.voice.VoiceGender;
import org.synorel.iset.isetdisplayer.voice.VoiceSayAsText;
import org.synorel.iset.isetdisplayer.voice.VoiceText;
import org.synorel.iset.isetdisplayer.voice.VoiceTone;
import org.synorel.speech.base.TTSEngine;

/**
 * The VoiceDataManager creates voice data objects and manages action needed for playing voice data
 */
public class VoiceDataManager {
    /**
     * Ctrl+R, Ctrl+Q, Ctrl+A, Ctrl+D and Ctrl+K shortcuts for the voice commands. Within this
     * class, only KEY_VOICE_SELECTED_RESPONSE is bound (in setMainItem) and unbound (in reset).
     */
    public static final KeyStroke KEY_VOICE_STIMULUS = KeyStroke.getKeyStroke(KeyEvent
            .VK_R,
            Event.CTRL_MASK);
    public static final KeyStroke KEY_VOICE_STEM = KeyStroke.getKeyStroke(KeyEvent.VK_Q,
            Event.CTRL_MASK);
    public static final KeyStroke KEY_VOICE_ANSWER_CHOICES = KeyStroke
            .getKeyStroke(KeyEvent.VK_A,
                    Event
                            .CTRL_MASK);
    public static final KeyStroke KEY_VOICE_DIRECTION = KeyStroke.getKeyStroke(KeyEvent
            .VK_D,
            Event.CTRL_MASK);
    public static final KeyStroke KEY_VOICE_SELECTED_RESPONSE = KeyStroke
            .getKeyStroke(KeyEvent
                    .VK_K, Event.CTRL_MASK);
    /**
     * Command names used as action-map keys. CMD_VOICE_SELECTED_RESPONSE is also the name given to
     * the action built by createResponseAction, and reset unregisters it by that name.
     */
    public static final String CMD_VOICE_STIMULUS = "VOICE_STIMULUS";
    public static final String CMD_VOICE_SELECTED_RESPONSE = "Voice Selected Responses";
    public static final String CMD_VOICE_STEM = "VOICE_STEM";
    public static final String CMD_VOICE_ANSWER_CHOICES = "VOICE_ANSWER_CHOICES";
    public static final String CMD_KEY_VOICE_DIRECTION = "VOICE_DIRECTION";
    /**
     * The most recently built voice data object; many create methods overwrite it, and reset sets
     * it to null.
     */
    private VoiceData currentVoiceData;
    private PaneManager mainItem;
    /**
     * Voice names chosen by extractGender and stored as the VOICE property by
     * createGenderVoiceData.
     */
    public static final String MALE1 = "Microsoft mike"; // Male
    public static final String MALE2 = "Microsoft sam"; // Male
    public static final String FEMALE1 = "Microsoft mary"; // female
    public static final String FEMALE2 = "LH Michelle"; // female

    /**
     * Set by createGenderVoiceData when a gender component is met, so later readers of
     * getCurVoiceGender see the most recent one; reset clears it.
     */
    private String curVoiceGender;
    /**
     * Name of the panel currently being built, set by createVoiceData(ItemDrawPanel). Passage
     * segments are named from it, e.g. a panel named "p1" gives "p1.passage".
     */
    private String context = "";
    /**
     * Returned by getSubContext; it keeps this initial value because no shown method assigns it.
     */
    private String subContext = "";
    private TTSEngine ttsEngine;
    private SpeechManager speechManager;

    // Panels used by the selected-response action.
    private StemVoiceData stemVoiceData;
    /**
     * Set whenever a response panel is built; read by the selected-response action as its last
     * choice.
     */
    private ResponsePanelVoiceData responsePanelVoiceData;
    /**
     * Set for stimulus panels; the selected-response action prefers it when it contains passage
     * selections and the stem has no response placeholder.
     */
    private StimulusPanelVoiceData stimulusPanelVoiceData;
    private DirVoiceData dirVoiceData;
    /**
     * Resets the state of current voice data.
     */
    public void reset() {
        // Clears the current voice data, stem voice data and gender and removes the
        // selected-response key binding; speechManager must be set, or this throws a
        // NullPointerException.
        this.currentVoiceData = null;
        // Only the stem reference is cleared here; the stimulus, response-panel and direction
        // references keep their last values.
        this.stemVoiceData = null;
        this.curVoiceGender = null;
        this.speechManager.unRegisterKeyResponse(KEY_VOICE_SELECTED_RESPONSE);
        this.speechManager.unRegisterActionMap(CMD_VOICE_SELECTED_RESPONSE);
    }

    /**
     * Returns the voice gender of the voice data which is currently processing.
     */
    public String getCurVoiceGender() {
        return this.curVoiceGender;
    }

    /**
     * The speech manager is needed before setMainItem or reset, because both call it directly.
     */
    public VoiceDataManager(SpeechManager speechManager) {
        this.speechManager = speechManager;
    }

    public SpeechManager getSpeechManager() {
        return this.speechManager;
    }

    public void setSpeechManager(SpeechManager voicePlayer) {
        this.speechManager = voicePlayer;
    }

    public TTSEngine getTtsEngine() {
        return this.ttsEngine;
    }

    public void setTtsEngine(TTSEngine ttsEngine) {
        this.ttsEngine = ttsEngine;
    }

    // Locate drawing objects within inline drawing object.
    public void findItemDrawObjects(Vector<?> content, Class<?> classRef, Vector<ItemDraw> found) {
        if (content == null) {
            return; // No draw objects.
        }
        for (int i = 0; i < content.size(); i++) {
            Object obj = content.elementAt(i);
            if (obj.getClass() == classRef) {
                found.add((ItemDraw) obj);
            } else {
                // Recursion here handles nesting of any depth, e.g. a line inside a box inside the
                // content vector.
                if (obj instanceof ItemDraw) {
                    this.findItemDrawObjects(((ItemDraw) obj).getDrawObjects(), classRef, found);
                }
            }
        }
    }

    public void setCurVoiceGender(String voiceGender) {
        this.curVoiceGender = voiceGender;

    }

    public PaneManager getMainItem() {
        return this.mainItem;
    }

    /**
     * Sets the main item and registers the selected-response key with the speech manager.
     *
     * @param mainItem The main item.
     */
    public void setMainItem(PaneManager mainItem) {
        this.mainItem = mainItem;
        // The binding is made each time the main item changes. It pairs the shortcut, the command
        // name and a new action instance, which reset later removes by the same key and name.
        this.speechManager.registerKeyResponse(KEY_VOICE_SELECTED_RESPONSE,
                CMD_VOICE_SELECTED_RESPONSE, this.createResponseAction());
    }

    /**
     * Used to create an action to build response text.
     */
    Action createResponseAction() {
        // The action reads the panel fields when it fires, not when it is created, so it always
        // uses the panels from the most recent build.
        Action action = new AbstractAction(CMD_VOICE_SELECTED_RESPONSE) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The order sets the priority. A stem with a response placeholder wins, then a
                // stimulus with passage selections, then any response panel. If none applies, the
                // key press does nothing.
                if (stemVoiceData != null && stemVoiceData.hasResponsePlaceholder()) {
                    stemVoiceData.buildResponseText();
                } else if (stimulusPanelVoiceData != null && stimulusPanelVoiceData
                        .isContainsPassageSelections()) {
                    stimulusPanelVoiceData.buildResponseText();
                } else if (responsePanelVoiceData != null) {
                    responsePanelVoiceData.buildResponseText();
                }
            }
        };
        return action;
    }

    /**
     * Creates voice data for a table cell.
     */
    public VoiceData createVoiceData(Cell item, VoiceData parent) throws Exception {
        VoiceData data;
        // A grid cell becomes a GridChoiceCell, which needs an explicit init after construction. A
        // BoxDraw cell is passed to the inline builder; other cell types, including null, give
        // null.
        if (item instanceof GridCell) {
            data = new GridChoiceCell((GridCell) item, this, parent);
            ((GridChoiceCell) data).init();
            return data;
        }
        if (item instanceof BoxDraw) {
            // The cast picks the InlineComponent overload, which handles BoxDraw through
            // createVoiceDataEx as a paragraph.
            return this.createVoiceData((BoxDraw) item, parent);
        }
        return null;
    }

    public String getContext() {
        return context;
    }

    public String getSubContext() {
        return subContext;
    }

    /**
     * Creates voice data for an item panel based on the task of its instruction.
     */
    public VoiceData createVoiceData(ItemDrawPanel item, VoiceData parent) throws Exception {
        // Recorded before building, so passages built during this panel's init get segment names
        // based on this panel.
        this.context = item.getName();
        VoiceData data = null;
        // response panel
        if (item.getInstruction().getInstructionTask() == 1005) {
            switch (this.mainItem.getResponseHandler().getResponseType()) {
                case 4:
                    responsePanelVoiceData = new TableGridResponsePanelVoiceData(item, this,
                            parent);
                    currentVoiceData = responsePanelVoiceData;
                    data = currentVoiceData;
                    break;
                case 25:
                    responsePanelVoiceData = new InlineChoiceResponseVoiceData(item, this,
                            parent);
                    currentVoiceData = responsePanelVoiceData;
                    data = currentVoiceData;
                    break;
                case 6:
                    responsePanelVoiceData = new EssayPanelVoiceData(item, this, parent);
                    currentVoiceData = responsePanelVoiceData;
                    data = currentVoiceData;
                    break;

                case 1:
                default:
                    responsePanelVoiceData = new ResponsePanelVoiceData(item, this, parent);
                    currentVoiceData = responsePanelVoiceData;
                    data = currentVoiceData;
                    break;
            }
        } else {
            // Every other task gets a specific class for each listed code. Stem, direction and
            // stimulus panels are also stored in their own fields, while review and default panels
            // are kept only in currentVoiceData.
            switch (item.getInstruction().getInstructionTask()) {
                case 1004:
                    stemVoiceData = new StemVoiceData(item, this, parent);
                    currentVoiceData = stemVoiceData;
                    data = currentVoiceData;
                    break;
                case 1007:
                    this.dirVoiceData = new DirVoiceData(item, this, parent);
                    currentVoiceData = dirVoiceData;
                    data = currentVoiceData;
                    break;
                case 1006:
                    this.stimulusPanelVoiceData = new StimulusPanelVoiceData(item, this, parent);
                    currentVoiceData = this.stimulusPanelVoiceData;
                    data = currentVoiceData;
                    break;
                case 1106:
                    currentVoiceData = new ReviewPanelVoiceData(item, this, parent);
                    data = currentVoiceData;
                    break;
                default:
                    currentVoiceData = new PanelVoiceData(item, this, parent);
                    data = currentVoiceData;
            }
        }
        // currentVoiceData has just been assigned in every branch above, so init runs once on the
        // panel that was built.
        if (currentVoiceData != null) {
            currentVoiceData.init();
        }
        return data;
    }

    /**
     * Used to create list of menu item.
     */
    public ArrayList<JMenuItem> getNavigationMenu() {
        ArrayList<JMenuItem> menuList = new ArrayList<>();
        // A new action instance is built here, separate from the one bound to the shortcut, but it
        // reads the same panel fields. mainItem must be set for the utility services.
        menuList.add(new VoicedJMenuItem(createResponseAction(), this.mainItem
                .getUtilityServices()));
        return menuList;
    }

    /**
     * Creates voice data from the remaining inline component types.
     */
    public VoiceData createVoiceDataEx(InlineComponent item, VoiceData parent) throws Exception {
        VoiceData data = null;
        // The order of checks decides the type used when an item matches several. Anything
        // unmatched that has no voice text ends in the exception below.
        if (item instanceof VoiceTone) {
            VoiceTone toneItem = (VoiceTone) item;
            data = new VoiceToneData(parent, this, toneItem);
            data.init();
            return data;
        } else if (item instanceof VoiceBreak) {
            return createBreakVoiceData(item, parent);
        } else if (item instanceof PlaceHolderDraw) {
            return this.createPlaceHolderVoiceData(item, parent);
        } else if (item instanceof VoiceEmphasisText) {
            return this.createEmphasisVoiceData(item, parent);
        } else if (item instanceof VoiceSayAsText) {
            return this.createSayAsVoiceData(item, parent);
        } else if (item instanceof VoiceExplainatoryText) {
            // Explanatory text is wrapped twice: the generic container goes into a line, and the
            // line goes into a paragraph. Each wrapper gets the manager before init, and the
            // paragraph is returned in place of the inner container.
            VoiceData inline = createExplanatoryVoiceData(item, parent);
            LineVoiceData line = new LineVoiceData(parent);
            line.setVoiceDataManager(this);
            line.addChild(inline);
            line.init();

            // Wrap the line in a paragraph.
            ParagraphVoiceData paragraph = new ParagraphVoiceData(parent);
            paragraph.setVoiceDataManager(this);
            paragraph.addChild(line);
            paragraph.init();
            return paragraph;
        } else if (item instanceof VoiceGender) {
            return createGenderVoiceData(item, parent);
        } else if (item instanceof BoxDraw) {
            // A box becomes a paragraph and also becomes the current voice data.
            data = new ParagraphVoiceData((BoxDraw) item, this, parent);
            currentVoiceData = data;
            data.setVoiceDataManager(this);
            data.init();
            return data;
        } else if (item.getVoiceText() != null) {
            data = new InlineVoiceData(item.getVoiceText(), parent, this);
            data.setVoiceDataManager(this);
            data.init();
            return data;
        }
        // The message includes the item's string form to show which component could not be
        // converted.
        throw new Exception("Unknown Data " + item);
    }

    private InlineVoiceData createBreakVoiceData(InlineComponent item, VoiceData parent) throws
            Exception {
        // A break is spoken through its own voice text, like any other inline text.
        VoiceBreak breakItem = (VoiceBreak) item;
        InlineVoiceData data = new InlineVoiceData(breakItem.getVoiceText(), parent, this);
        data.setVoiceDataManager(this);
        data.init();
        return data;
    }

    private InlineVoiceData createSayAsVoiceData(InlineComponent item, VoiceData parent) throws
            Exception {
        InlineVoiceData data = new InlineVoiceData(item.getVoiceText(), parent, this);
        data.setVoiceDataManager(this);
        data.init();
        return data;
    }

    private InlineVoiceGenericContainer createExplanatoryVoiceData(InlineComponent item,
                                                                   VoiceData parent) throws
            Exception {
        VoiceExplainatoryText explainatory = (VoiceExplainatoryText) item;
        InlineVoiceGenericContainer inline = new InlineVoiceGenericContainer(explainatory, this,
                parent);
        currentVoiceData = inline;
        inline.init();
        return inline;
    }

    private VoiceData createGenderVoiceData(InlineComponent item, VoiceData parent) throws
            Exception {
        VoiceData data;
        VoiceGender voiceGender = (VoiceGender) item;
        String voiceGenderName = this.extractGender(voiceGender);
        // The returned object carries no speech; its only role is the VOICE property, which
        // switches the voice for playback. The chosen name is also kept as the current gender.
        data = new InlineVoiceData("", parent, this);
        data.setVoiceProperty("VOICE", voiceGenderName);
        curVoiceGender = voiceGenderName;
        return data;
    }

    private InlineVoiceData createPlaceHolderVoiceData(InlineComponent item, VoiceData parent)
            throws Exception {
        InlineVoiceData data;
        PlaceHolderDraw draw = (PlaceHolderDraw) item;
        InstructionBase ins = draw.getInstruction();
        data = new InlineVoiceData(draw.getVoiceText(), parent, this);
        data.setVoiceDataManager(this);
        data.init();
        // The bookmark comes from the placeholder's instruction and is set after init.
        data.setBookMark(ins.getBookMarkString());
        return data;
    }

    private InlineVoiceGenericContainer createEmphasisVoiceData(InlineComponent item,
                                                                VoiceData parent) throws
            Exception {
        VoiceEmphasisText emphasis = (VoiceEmphasisText) item;
        InlineVoiceGenericContainer inline = new InlineVoiceGenericContainer(emphasis, this,
                parent);
        // Each nested component is built through the main dispatcher with the container as parent,
        // so emphasis may hold any inline type, including nested emphasis. Children are added
        // before init, and strong emphasis is set after init.
        Vector components = emphasis.getInlineComponents();
        for (int j = 0; j < components.size(); j++) {
            InlineComponent comp = (InlineComponent) components.elementAt(j);
            VoiceData data = createVoiceData(comp, inline);
            inline.addChild(data);
        }
        inline.init();
        inline.setVoiceProperty("EMPHASIS", "strong");
        return inline;

    }

    /**
     * Create voice data object based on the voice text.
     */
    public VoiceData createVoiceData(InlineComponent item, VoiceData parent) throws Exception {

        VoiceData data = null;
        // The order of checks matters wherever a type extends another. For example,
        // ColumnarChoiceListDraw is tested before ChoiceListDraw, so it gets its own voice data if
        // it is also a ChoiceListDraw.
        if (item instanceof PassageDraw) {
            currentVoiceData = new PassageVoiceData((PassageDraw) item, this, parent);
            // The segment name joins the current panel context with a fixed suffix.
            currentVoiceData.setSegmentName(context + ".passage");
            data = currentVoiceData;
            data.init();
            return data;
        } else if (item instanceof PassageSelectDraw) {
            data = new PassageSelectVoiceData((PassageSelectDraw) item, parent, this);
            data.init();
            return data;
        } else if (item instanceof ReviewSectionTableDraw) {
            return this.createReviewSectionVoiceData(item, parent);
        } else if (item instanceof ToggleChoiceDraw) {
            return this.createToggleChoiceVoiceData(item, parent);
        } else if (item instanceof TitleDraw) {
            TitleDraw title = (TitleDraw) item;
            // A title is voiced with the passage class, but unlike a real passage it gets no
            // segment name and does not become the current voice data.
            PassageVoiceData passageData = new PassageVoiceData(title, this, parent);
            data = passageData;
            data.init();
            return data;
        } else if (item instanceof ColumnarChoiceListDraw) {
            ColumnarChoiceListDraw columnarList = (ColumnarChoiceListDraw) item;
            currentVoiceData = new ColumnarChoiceListVoiceData(columnarList, this, parent);
            data = currentVoiceData;
            data.init();
            return data;
        } else if (item instanceof ChoiceListDraw) {
            ChoiceListDraw choiceList = (ChoiceListDraw) item;
            Vector content = choiceList.getDrawObjects();
            // A plain choice list is voiced as a passage built from its draw objects.
            currentVoiceData = new PassageVoiceData(content, this, parent);
            data = currentVoiceData;
            currentVoiceData.init();
            return data;
        } else if (item instanceof TableGridChoiceListDraw) {
            currentVoiceData = new TableVoiceData((TableGridChoiceListDraw) item, this, parent);
            data = currentVoiceData;
            data.init();
            return data;

        } else if (item instanceof InlineChoiceListDraw) {
            return this.createInlineChoiceListVoiceData(item, parent);
        } else if (item instanceof ListDraw) {
            // That is unstructured table or list draw.
            return createListVoiceData(item, parent);
        } else if (item instanceof LineDraw) {
            LineDraw ld = (LineDraw) item;
            data = new LineVoiceData(ld, this, parent);
            data.init();
            return data;
        }
        // A graphic without a voice object falls through to the checks below.
        if (item instanceof GraphicDraw) {
            GraphicDraw gdraw = (GraphicDraw) item;
            ItemDraw graphicVoice = gdraw.getVoiceObject();
            if (graphicVoice != null) {
                data = createVoiceData(graphicVoice, parent);
                this.currentVoiceData = data;
                data.init();
                return data;
            }
        }
        if (item instanceof TextDraw.TextInlineComponent) {
            if (item.getVoiceText() != null) {
                // Tabs are removed before the length check. A text of only tabs, e.g. "\t\t",
                // becomes empty and yields null, so callers may receive null children.
                String voiceText = item.getVoiceText().replaceAll("\t",
                        "");
                if (voiceText.length() > 0) {
                    data = new InlineVoiceData(parent, this);
                    ((InlineVoiceData) data).setText(voiceText);
                    data.setVoiceDataManager(this);
                    data.init();
                    return data;
                } else {
                    return null;
                }
            }
        } else if (item instanceof VoiceText) {
            return this.createVoiceTextContainer(item, parent);
        } else {
            return createVoiceDataEx(item, parent);
        }
        // Reached only for text components whose voice text is null.
        return null;
    }

    private InlineVoiceGenericContainer createVoiceTextContainer(InlineComponent item,
                                                                 VoiceData parent) throws
            Exception {
        VoiceData data;
        VoiceText voiceItem = (VoiceText) item;

        // create data voice object
        InlineVoiceData audioData;
        // The component's own voice text is the container's first child, spoken before its draw
        // objects.
        audioData = new InlineVoiceData(voiceItem.getVoiceText(), parent, this);
        audioData.setVoiceDataManager(this);
        audioData.init();

        InlineVoiceGenericContainer textContainer;
        textContainer = new InlineVoiceGenericContainer(parent, this);

        currentVoiceData = textContainer;
        textContainer.addChild(audioData);
        Vector content = voiceItem.getDrawObjects();
        for (int i = 0; i < content.size(); i++) {
            // Nested draw objects are built with the caller's parent, not the container, although
            // they are added to the container.
            data = createVoiceData((ItemDraw) content.elementAt(i), parent);
            textContainer.addChild(data);
        }
        textContainer.init();
        return textContainer;
    }

    private TableVoiceData createListVoiceData(InlineComponent item, VoiceData parent) throws
            Exception {
        VoiceData data;
        ListDraw list = (ListDraw) item;
        // The table is sized from the list before filling. Cells are then built row by row through
        // the cell overload, so each slot holds a GridChoiceCell, a paragraph, or null for other
        // cell types. A 2x3 list makes six setData calls, from (0,0) to (1,2).
        data = new TableVoiceData(list.getTotalRows(), list.getTotalColumns(), this, null);
        TableVoiceData tableData = (TableVoiceData) data;
        int rowCount = list.getTotalRows();
        int colCount = list.getTotalColumns();

        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < colCount; j++) {
                Cell cell = list.getCellAt(i, j);
                data = createVoiceData(cell, parent);
                tableData.setData(i, j, data);
            }
        }
        // The table becomes current only after all cells are built, since building cells can
        // overwrite currentVoiceData.
        currentVoiceData = tableData;
        tableData.init();
        return tableData;
    }

    private VoiceData createInlineChoiceListVoiceData(InlineComponent item, VoiceData parent)
            throws Exception {
        // Return table voice data object
        InlineChoiceListDraw list = (InlineChoiceListDraw) item;
        // The response cells are a vector of row vectors. The column count comes from the first
        // row, so at least one row is expected, and every row is read up to that width.
        Vector rows = list.getResponseCells();
        int rowCount = rows.size();
        int colCount = ((Vector) rows.elementAt(0)).size();
        VoiceData data = new TableVoiceData(rowCount, colCount, this, parent);
        // The table becomes current before its cells are built, so a cell that sets
        // currentVoiceData replaces it.
        currentVoiceData = data;
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < colCount; j++) {
                Cell drawItem = list.getResponseCell(i, j);
                // Cells are built with the table as their parent.
                VoiceData voiceData = this.createVoiceData(drawItem, data);
                ((TableVoiceData) data).setData(i, j, voiceData);
            }
        }
        data.init();
        return data;
    }

    private VoiceData createToggleChoiceVoiceData(InlineComponent item, VoiceData parent) throws
            Exception {
        VoiceData data;
        ToggleChoiceDraw toggleItem = (ToggleChoiceDraw) item;
        Vector content = toggleItem.getContentBox().getDrawObjects();
        // The toggle is voiced from its content box's draw objects, tagged with its id, and
        // bookmarked from its instruction before init.
        data = new ToggleChoiceResponseData(toggleItem.getId(), content, this, parent);
        ((BaseVoiceData) data).setBookMark(toggleItem.getInstruction()
                .getBookMarkString());
        currentVoiceData = data;
        data.init();
        return data;
    }

    private VoiceData createReviewSectionVoiceData(InlineComponent item, VoiceData parent) throws
            Exception {
        VoiceData data;
        ReviewSectionTableDraw sectionTable = (ReviewSectionTableDraw) item;
        TableGrid sectionGrid = sectionTable.getSectionTable();
        data = new TableVoiceData(sectionGrid.getTotalRows(), sectionGrid.getTotalColumns(), this,
                parent);
        TableVoiceData tableData = (TableVoiceData) data;
        this.currentVoiceData = tableData;
        for (int i = 0; i < sectionGrid.getTotalRows(); i++) {
            for (int j = 0; j < sectionGrid.getTotalColumns(); j++) {

                // Null grid cells are skipped, so those positions in the table are never set.
                Cell cell = sectionGrid.getCellAt(i, j);
                if (cell != null) {
                    data = createVoiceData(cell, tableData);
                    tableData.setData(i, j, data);
                }
            }
        }
        tableData.init();
        return tableData;
    }

    public String extractGender(VoiceGender gender) {
        // FEMALE1 is the default, so a gender value without a case here, such as any gender not in
        // the three cases, gets that voice. For example, ANSWER_CHOICE gives MALE2.
        String voiceGenderName = FEMALE1;
        switch (gender.getGender()) {
            case TESTING:
                voiceGenderName = MALE1;
                break;
            case DIRECTIONS:
                voiceGenderName = FEMALE1;
                break;
            case ANSWER_CHOICE:
                voiceGenderName = MALE2;
                break;
        }
        return voiceGenderName;
    }
}
