package org.synorel.iset.isetbuilder.xmlbuilder;

import java.util.Vector;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBox;
import org.synorel.iset.instructionset.PaneTemplate;
import org.synorel.iset.instructionset.ProgressBarData;
import org.synorel.iset.instructionset.SubPane;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.SayAsElement;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceInstructionBase;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceTextData;

/**
 * Turns the instructions the builder read from an item's XML into the instruction set the
 * displayer draws. Children are converted before their parents, so a converted instruction holds
 * converted children. The item information is converted first and gives the panes the stimulus
 * is placed in; the last converted stimulus is the default one scenes take their look from. The
 * parts of a pane (stimulus, stem, response area, task, direction, item part ...) become the
 * sub-panes the item panes draw.
 */
public final class InstructionConverter {

    /**
     * The items are laid out in one pane template, so every pane part names template 1; the
     * pane number says which pane of it the part goes to.
     */
    private static final int PANE_TEMPLATE = 1;

    private static ItemInfoData itemInfo;
    private static Vector<org.synorel.iset.instructionset.PaneData> panes = new Vector<org.synorel.iset.instructionset.PaneData>();
    private static org.synorel.iset.instructionset.StimulusData defaultStimulus;
    private static ProgressBarData progressBarData;
    private static InstructionBase reviewData;

    private InstructionConverter() {
    }

    /**
     * Converts every instruction of the vector in place, children first.
     */
    public static synchronized void prepareData(Vector data) throws Exception {
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            Object o = data.get(i);
            if (o instanceof XmlInstructionBase) {
                XmlInstructionBase x = (XmlInstructionBase) o;
                if (x instanceof ItemInfoData) {
                    reviewData = null;
                    progressBarData = null;
                    startItem((ItemInfoData) x);
                }
                prepareData(x.getInstructData());
                data.set(i, convert(x));
            }
        }
    }

    /**
     * Converts one instruction whose children are already converted.
     */
    public static synchronized InstructionBase convert(XmlInstructionBase x) throws Exception {
        if (x instanceof ItemInfoData) {
            return convertItemInfo((ItemInfoData) x);
        }
        if (x instanceof StimulusData) {
            XML2ISetFactory2.updateStimulus((StimulusData) x, itemInfo, panes, PANE_TEMPLATE);
            return defaultStimulus;
        }
        if (x instanceof ChoiceList) {
            return convertChoiceList((ChoiceList) x);
        }
        if (x instanceof DirectionData) {
            return convertDirection((DirectionData) x);
        }
        if (x instanceof ItemPartData) {
            return convertItemPart((ItemPartData) x);
        }
        if (x instanceof Paraphrase) {
            return convertParaphrase((Paraphrase) x);
        }
        if (x instanceof StemData) {
            StemData stem = (StemData) x;
            return convertSubPane(stem, false, (SubPane) convertVariant(stem.getTraditionalStemData()),
                    (SubPane) convertVariant(stem.getSimplifiedStemData()), stem.getLanguageType());
        }
        if (x instanceof RespAreaData) {
            RespAreaData resp = (RespAreaData) x;
            return convertSubPane(resp, true, (SubPane) convertVariant(resp.getTraditionalRespData()),
                    (SubPane) convertVariant(resp.getSimplifiedRespData()), resp.getLanguageType());
        }
        if (isPaneTask(x.getInstructionTask())) {
            return convertSubPane(x, false, null, null, 0);
        }
        if (x instanceof SceneData) {
            return XML2ISetFactory2.updateScene((SceneData) x, itemInfo);
        }
        if (x instanceof ZoneData) {
            return XML2ISetFactory2.updateZone((ZoneData) x);
        }
        if (x instanceof EssayData) {
            return XML2ISetFactory2.updateEssay((EssayData) x);
        }
        if (x instanceof StandAloneImage) {
            return XML2ISetFactory2.updateStandAloneImageData((StandAloneImage) x);
        }
        if (x instanceof ThumbnailData) {
            return XML2ISetFactory2.updateThumbnailData((ThumbnailData) x);
        }
        if (x instanceof GraphicData) {
            return XML2ISetFactory2.updateGraphicData((GraphicData) x);
        }
        if (x instanceof ReviewColumnData) {
            return XML2ISetFactory2.updateReviewColumn((ReviewColumnData) x);
        }
        if (x instanceof CellData) {
            CellData cell = (CellData) x;
            return cell.getInstructModel() instanceof ClozeTargetAreaModel ? XML2ISetFactory2.updateTargetData(cell)
                    : XML2ISetFactory2.updateCellData(cell);
        }
        if (x instanceof GridChoiceCell) {
            return XML2ISetFactory2.updateGridChoiceCell((GridChoiceCell) x);
        }
        if (x instanceof ScaleChoice) {
            return XML2ISetFactory2.updateScaleChoice((ScaleChoice) x);
        }
        if (x instanceof Choice) {
            return XML2ISetFactory2.updateChoice((Choice) x);
        }
        if (x instanceof BlockChoiceData) {
            return XML2ISetFactory2.updateBlockChoice((BlockChoiceData) x);
        }
        if (x instanceof ScaleChoiceList) {
            return XML2ISetFactory2.updateScaleChoiceList((ScaleChoiceList) x);
        }
        if (x instanceof BarHistogramChoiceList) {
            return XML2ISetFactory2.updateBarHistogramChoiceList((BarHistogramChoiceList) x);
        }
        if (x instanceof BarHistogramChartData) {
            return XML2ISetFactory2.updateBarHistogramChart((BarHistogramChartData) x);
        }
        if (x instanceof LabelData) {
            return XML2ISetFactory2.updateLabel((LabelData) x);
        }
        if (x instanceof TicAxisData) {
            return XML2ISetFactory2.updateTicAxis((TicAxisData) x);
        }
        if (x instanceof AudioProgressBar) {
            processAudioProgressBar(x);
            return progressBarData;
        }
        if (x instanceof AudioFile) {
            return XML2ISetFactory2.getAudioFileData((AudioFile) x, progressBarData);
        }
        if (x instanceof InteractivenodeData) {
            InteractivenodeData node = (InteractivenodeData) x;
            return node.isContainsResponse() ? XML2ISetFactory2.updateInteractiveRespData(node)
                    : XML2ISetFactory2.updateInteractiveData(node);
        }
        if (x instanceof VideoMediaData) {
            return XML2ISetFactory2.updatevideoGraphicData((VideoMediaData) x);
        }
        if (x instanceof GraphData) {
            return XML2ISetFactory2.updateGraphData((GraphData) x);
        }
        if (x instanceof BarAxisData) {
            return XML2ISetFactory2.updateBarAxis((BarAxisData) x);
        }
        if (x instanceof BarData) {
            return XML2ISetFactory2.updateBar((BarData) x);
        }
        if (x instanceof TicData) {
            return XML2ISetFactory2.updateTicData((TicData) x);
        }
        if (x instanceof PassageData) {
            return XML2ISetFactory2.updatePassageData((PassageData) x);
        }
        if (x instanceof ProseData) {
            return XML2ISetFactory2.updateProseData((ProseData) x);
        }
        if (x instanceof NumericEntryData || x instanceof FractionEntryData) {
            return XML2ISetFactory2.updateNumericEntry(x);
        }
        if (x instanceof ResponseEntryData) {
            return XML2ISetFactory2.updateResponseEntry(x);
        }
        if (x instanceof MathMLData) {
            return XML2ISetFactory2.updateMathML((MathMLData) x);
        }
        if (x instanceof FocusReferenceData) {
            return XML2ISetFactory2.updateFocusReference((FocusReferenceData) x);
        }
        if (x instanceof StimulusBlockData) {
            return XML2ISetFactory2.updateStimulusBlock((StimulusBlockData) x);
        }
        if (x instanceof AssociateChoice) {
            return XML2ISetFactory2.updateAssociateChoice((AssociateChoice) x);
        }
        if (x instanceof DictionaryData) {
            return XML2ISetFactory2.updateDictionary((DictionaryData) x);
        }
        if (x instanceof SayAsElement) {
            return XML2ISetFactory2.updateSayAs(x);
        }
        if (x instanceof XmlVoiceTextData) {
            return XML2ISetFactory2.updateExplanatoryText((XmlVoiceTextData) x);
        }
        if (x instanceof XmlVoiceInstructionBase) {
            return XML2ISetFactory2.updateVoice((XmlVoiceInstructionBase) x);
        }
        switch (x.getInstructionTask()) {
            case 1009:
            case 1175:
            case 1020:
            case 1042:
            case 1184:
                return XML2ISetFactory2.updateMultiMedia(x, progressBarData);
            default:
                break;
        }
        if (x instanceof TextData) {
            return XML2ISetFactory2.updateSubscript((TextData) x);
        }
        if (x instanceof ParagraphData) {
            return convertParagraph((ParagraphData) x);
        }
        if (x instanceof XmlInstructionBoxBase) {
            return convertBox((XmlInstructionBoxBase) x);
        }
        InstructionBase converted = new InstructionBase(x.getInstructionTask(), x.getInstructData(), x.getBookMarkString());
        if (x.getInstructionTask() == 1103) {
            reviewData = converted;
        }
        return converted;
    }

    /**
     * The review table of the last converted item: review instructions (task 1103) are collected
     * into it, or null.
     */
    public static InstructionBase getReviewData() {
        return reviewData;
    }

    /** The last converted stimulus of the item. */
    public static org.synorel.iset.instructionset.StimulusData getDefaultStimulus() {
        return defaultStimulus;
    }

    public static void addStimulus(org.synorel.iset.instructionset.StimulusData stimulus) {
        defaultStimulus = stimulus;
    }

    /**
     * Starts the progress bar of a multimedia block; the block's audio files add their length
     * to it as they are converted.
     */
    public static void processAudioProgressBar(XmlInstructionBase bar) {
        progressBarData = XML2ISetFactory2.updateProgressBar((AudioProgressBar) bar);
    }


    /** Tasks the item panes show as parts of a pane (ItemPane.executeInstruction). */
    private static boolean isPaneTask(int task) {
        switch (task) {
            case 1003: case 1004: case 1005: case 1058: case 1060: case 1067: case 1071: case 1076:
            case 1078: case 1100: case 1105: case 1106: case 1144: case 1145:
                return true;
            default:
                return false;
        }
    }

    private static InstructionBase convertVariant(XmlInstructionBase x) throws Exception {
        if (x == null) {
            return null;
        }
        prepareData(x.getInstructData());
        return convert(x);
    }

    /**
     * A part of a pane (stem, response area, task, direction ...): its box, the pane it goes to
     * and its place in the event order.
     */
    private static SubPane convertSubPane(XmlInstructionBase x, boolean response, SubPane traditional,
            SubPane simplified, int languageType) {
        if (x instanceof XmlInstructionBoxBase) {
            XmlInstructionBoxBase b = (XmlInstructionBoxBase) x;
            return new SubPane(b.getInstructionTask(), b.getInstructData(), b.getForeColor(), b.getBackColor(), font(b),
                    b.isBackColorTransparent(), b.getBorderType(), b.getBorderWidth(), b.getBorderColor(),
                    b.getVerticalAlignmentType(), b.getHorizontalAlignmentType(), b.getInnerTopSpacing(),
                    b.getInnerBottomSpacing(), b.getRightMarginPoints(), b.getLeftMarginPoints(), b.isInnerLineSpacing(),
                    b.isInnerPointSpacing(), b.isOuterLineSpacing(), b.isOuterPointSpacing(), b.getOuterTopSpacing(),
                    b.getOuterBottomSpacing(), b.getOuterHrzRightPointSpacing(), b.getOuterHrzLeftPointSpacing(),
                    paneNumber(b), b.getEventOrder(), b.isMultiMedia(), b.isUntimedMultimedia(), b.hasSceneData(),
                    b.getSceneNumber(), b.isSizeToContent(), response, PANE_TEMPLATE, b.getBookMarkString(),
                    traditional, simplified, languageType);
        }
        return new SubPane(x.getInstructionTask(), x.getInstructData(), x.getForeColor(), x.getBackColor(), font(x),
                x.isBackColorTransparent(), 15001, 0, x.getBackColor(), 6005, x.getHorizontalAlignmentType(), 0, 0, 0,
                0, false, false, false, false, 0, 0, 0, 0, paneNumber(x), 0, x.isMultiMedia(),
                x.isUntimedMultimedia(), x.hasSceneData(), 0, true, response, PANE_TEMPLATE, x.getBookMarkString(),
                traditional, simplified, languageType);
    }

    /** The pane a part goes to: its own, else its parent's, else the first. */
    private static int paneNumber(XmlInstructionBase x) {
        for (XmlInstructionBase p = x; p != null; p = p.getParent()) {
            if (p.getPaneNumber() > 0) {
                return p.getPaneNumber();
            }
        }
        if (x.getInstructData() != null) {
            for (Object child : x.getInstructData()) {
                if (child instanceof SubPane && ((SubPane) child).getPaneNumber() > 0) {
                    return ((SubPane) child).getPaneNumber();
                }
            }
        }
        return 1;
    }

    private static org.synorel.iset.instructionset.DirectionData convertDirection(DirectionData x) {
        return new org.synorel.iset.instructionset.DirectionData(x.getInstructionTask(), x.getInstructData(),
                x.getForeColor(), x.getBackColor(), font(x), x.isBackColorTransparent(), x.getBorderType(),
                x.getBorderWidth(), x.getBorderColor(), x.getVerticalAlignmentType(), x.getHorizontalAlignmentType(),
                x.getInnerTopSpacing(), x.getInnerBottomSpacing(), x.getRightMarginPoints(), x.getLeftMarginPoints(),
                x.isInnerLineSpacing(), x.isInnerPointSpacing(), x.isOuterLineSpacing(), x.isOuterPointSpacing(),
                x.getOuterTopSpacing(), x.getOuterBottomSpacing(), x.getOuterHrzRightPointSpacing(),
                x.getOuterHrzLeftPointSpacing(), paneNumber(x), x.getEventOrder(), x.isMultiMedia(), x.hasSceneData(),
                x.getSceneNumber(), x.isSizeToContent(), x.isResponse(), x.isBottomDirection(), x.isIncluded(),
                PANE_TEMPLATE, x.getBookMarkString());
    }

    private static org.synorel.iset.instructionset.ItemPartData convertItemPart(ItemPartData x) {
        return new org.synorel.iset.instructionset.ItemPartData(x.getInstructionTask(), x.getInstructData(),
                x.getForeColor(), x.getBackColor(), font(x), x.isBackColorTransparent(), x.getBorderType(),
                x.getBorderWidth(), x.getBorderColor(), x.getVerticalAlignmentType(), x.getHorizontalAlignmentType(),
                x.getInnerTopSpacing(), x.getInnerBottomSpacing(), x.getRightMarginPoints(), x.getLeftMarginPoints(),
                x.isInnerLineSpacing(), x.isInnerPointSpacing(), x.isOuterLineSpacing(), x.isOuterPointSpacing(),
                x.getOuterTopSpacing(), x.getOuterBottomSpacing(), x.getOuterHrzRightPointSpacing(),
                x.getOuterHrzLeftPointSpacing(), paneNumber(x), x.getEventOrder(), x.isMultiMedia(), x.hasSceneData(),
                x.getSceneNumber(), x.isSizeToContent(), false, PANE_TEMPLATE, x.getBookMarkString(),
                x.getResponseType(), x.getResponseClass(), x.getPartID(), x.getPartName(), x.isItemTimed());
    }

    private static org.synorel.iset.instructionset.Paraphrase convertParaphrase(Paraphrase x) throws Exception {
        InstructionBase choiceList = null;
        if (x.getChoiceList() != null) {
            choiceList = x.getChoiceList() instanceof XmlInstructionBase ? convertVariant(x.getChoiceList()) : null;
        }
        return new org.synorel.iset.instructionset.Paraphrase(x.getInstructionTask(), x.getInstructData(),
                x.getForeColor(), x.getBackColor(), font(x), x.isBackColorTransparent(), x.getBorderType(),
                x.getBorderWidth(), x.getBorderColor(), x.getVerticalAlignmentType(), x.getHorizontalAlignmentType(),
                x.getInnerTopSpacing(), x.getInnerBottomSpacing(), x.getRightMarginPoints(), x.getLeftMarginPoints(),
                x.isInnerLineSpacing(), x.isInnerPointSpacing(), x.isOuterLineSpacing(), x.isOuterPointSpacing(),
                x.getOuterTopSpacing(), x.getOuterBottomSpacing(), x.getOuterHrzRightPointSpacing(),
                x.getOuterHrzLeftPointSpacing(), paneNumber(x), x.getEventOrder(), x.isMultiMedia(), x.hasSceneData(),
                x.getSceneNumber(), x.isSizeToContent(), false, choiceList, PANE_TEMPLATE, x.getBookMarkString());
    }

    /**
     * A choice list, laid out and marked as the item's choice response (its model and indicator)
     * says; without one, the choices are listed one under the other with round indicators.
     */
    private static org.synorel.iset.instructionset.ChoiceList convertChoiceList(ChoiceList x) {
        XmlInstructionBase root = x;
        while (root.getParent() != null) {
            root = root.getParent();
        }
        MultiChoiceResponse r = new MultiChoiceResponse();
        if (root instanceof ItemInfoData && ((ItemInfoData) root).getResponseObject() instanceof MultiChoiceResponse) {
            r = (MultiChoiceResponse) ((ItemInfoData) root).getResponseObject();
        }
        return new org.synorel.iset.instructionset.ChoiceList(x.getInstructionTask(), x.getInstructData(),
                x.getForeColor(), x.getBackColor(), font(x), x.isBackColorTransparent(), x.getBorderType(),
                x.getBorderWidth(), x.getBorderColor(), x.getVerticalAlignmentType(), x.getHorizontalAlignmentType(),
                x.getInnerTopSpacing(), x.getInnerBottomSpacing(), x.getRightMarginPoints(), x.getLeftMarginPoints(),
                x.isInnerLineSpacing(), x.isInnerPointSpacing(), x.isOuterLineSpacing(), x.isOuterPointSpacing(),
                x.getOuterTopSpacing(), x.getOuterBottomSpacing(), x.getOuterHrzRightPointSpacing(),
                x.getOuterHrzLeftPointSpacing(), r.getIndicatorAction(), r.getIndicatorShape(), r.getIndicatorPointGap(), r.getChoicePointGap(), 0,
                r.getChoiceLineSpacing(), r.getSelectColor(), r.getUnSelectColor(), r.getChoiceLayout(), r.isLinear(),
                r.getMinColnNameCellWidth(), r.getMinChoiceCellWidth(), r.getVerticalCellGap(),
                r.getHorizontalCellGap(), r.getLayoutType(), r.isVariableCellHeight(), x.getResponseTime(),
                x.getBookMarkString(), x.getIsIntroPresent());
    }

    private static org.synorel.iset.instructionset.ItemFont font(XmlInstructionBase x) {
        ItemFont f = x.getItemFont();
        if (f == null) {
            return org.synorel.iset.instructionset.DisplayConstants.DEFAULT_FONT;
        }
        f.setInheritValues(x);
        return new org.synorel.iset.instructionset.ItemFont(f.getFontName(), f.getStyle(), f.getSize());
    }

    private static InstructionBox convertBox(XmlInstructionBoxBase x) {
        return new InstructionBox(x.getInstructionTask(), x.getInstructData(), x.getForeColor(), x.getBackColor(), font(x),
                x.isBackColorTransparent(), x.getBorderType(), x.getBorderWidth(), x.getBorderColor(),
                x.getVerticalAlignmentType(), x.getHorizontalAlignmentType(), x.getInnerTopSpacing(),
                x.getInnerBottomSpacing(), x.getRightMarginPoints(), x.getLeftMarginPoints(), x.isInnerLineSpacing(),
                x.isInnerPointSpacing(), x.isOuterLineSpacing(), x.isOuterPointSpacing(), x.getOuterTopSpacing(),
                x.getOuterBottomSpacing(), x.getOuterHrzRightPointSpacing(), x.getOuterHrzLeftPointSpacing(),
                x.getBookMarkString());
    }

    private static org.synorel.iset.instructionset.ParagraphData convertParagraph(ParagraphData x) {
        return new org.synorel.iset.instructionset.ParagraphData(x.getInstructionTask(), x.getInstructData(),
                x.getForeColor(), x.getBackColor(), font(x), x.isBackColorTransparent(), x.getBorderType(),
                x.getBorderWidth(), x.getBorderColor(), x.getVerticalAlignmentType(), x.getHorizontalAlignmentType(),
                x.getInnerTopSpacing(), x.getInnerBottomSpacing(), x.getRightMarginPoints(), x.getLeftMarginPoints(),
                x.isInnerLineSpacing(), x.isInnerPointSpacing(), x.isOuterLineSpacing(), x.isOuterPointSpacing(),
                x.getOuterTopSpacing(), x.getOuterBottomSpacing(), x.getOuterHrzRightPointSpacing(),
                x.getOuterHrzLeftPointSpacing(), x.getIndent(), x.hasLineNumbers(), null, 0,
                x.getLineLeadingSpacing(), x.isAutoLineLeading(), x.isEvenSpaceLineLeading(), x.getBookMarkString(),
                x.isOmittedLine());
    }

    /**
     * Converts the item information, with one pane for each pane of the item's display.
     */
    private static org.synorel.iset.instructionset.ItemInfoData convertItemInfo(ItemInfoData x) {
        if (itemInfo != x) {
            startItem(x);
        }
        Vector<PaneTemplate> templates = new Vector<PaneTemplate>();
        templates.add(new PaneTemplate(0, 0, x.getPaneTemplate(), x.getLeftPercentage(), x.getTopPercentage()));
        return new org.synorel.iset.instructionset.ItemInfoData(x.getInstructionTask(), (Vector) x.getInstructData(),
                x.getForeColor(), x.getBackColor(), font(x), x.isBackColorTransparent(), x.getBorderType(),
                x.getBorderWidth(), x.getBorderColor(), x.getVerticalAlignmentType(), x.getHorizontalAlignmentType(),
                x.getInnerTopSpacing(), x.getInnerBottomSpacing(), x.getRightMarginPoints(), x.getLeftMarginPoints(),
                x.isInnerLineSpacing(), x.isInnerPointSpacing(), x.isOuterLineSpacing(), x.isOuterPointSpacing(),
                x.getOuterTopSpacing(), x.getOuterBottomSpacing(), x.getOuterHrzRightPointSpacing(),
                x.getOuterHrzLeftPointSpacing(), x.getResponseClass(), x.getResponseType(), templates,
                x.getPaneSpaceWidth(), x.getNumberofPanes(), panes, x.getAccessionNumber(), x.getsetLeaderAccNum(),
                x.isToggleTosetLeader(), x.getItemParaphrase(),
                x.getResponseObject() == null ? 0 : x.getResponseObject().getNumberReqResponses(), x.getItemName(),
                x.isSetMember(), x.isResponseCaptureAllowedItemLevel(), x.isbInteractive(),
                x.getInteractiveMembersList(), x.getMemberSeqNo(), x.getIsCombinedSet(), x.getNoOfCSL(),
                x.isSummativeItem());
    }

    /** Sets up the item information, the panes and the default stimulus of a new item. */
    private static void startItem(ItemInfoData x) {
        itemInfo = x;
        defaultStimulus = null;
        panes = new Vector<org.synorel.iset.instructionset.PaneData>();
        for (int p = 1; p <= x.getNumberofPanes(); p++) {
            panes.add(new org.synorel.iset.instructionset.PaneData(1001, new Vector(), x.getForeColor(p), x.getBackColor(p),
                    paneFont(x, p), false, x.getBorderType(p), x.getBorderWidth(p), x.getBorderColor(p),
                    x.getVerticalAlignmentType(p), x.getHorizontalAlignmentType(p), x.getInnerTopSpacing(p),
                    x.getInnerBottomSpacing(p), x.getRightMarginPoints(p), x.getLeftMarginPoints(p),
                    x.isInnerLineSpacing(p), x.isInnerPointSpacing(p), false, false, x.getTopSpacing(p),
                    x.getBottomSpacing(p), 0, 0, x.getInnerComponentSpacing(p), x.isStatusBar(p),
                    x.isStatusMessageVisible(p), x.isScrollStatusVisible(p), null, null, null, null));
        }
    }

    private static org.synorel.iset.instructionset.ItemFont paneFont(ItemInfoData x, int pane) {
        ItemFont f = x.getItemFont(pane);
        return f == null ? org.synorel.iset.instructionset.DisplayConstants.DEFAULT_FONT
                : new org.synorel.iset.instructionset.ItemFont(f.getFontName(), f.getStyle(), f.getSize());
    }
}
