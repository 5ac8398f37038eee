package org.synorel.iset.isetbuilder.xmlbuilder;

import java.util.Vector;

/**
 * The display model of an item part shown in a pane (stimulus, stem, response, direction ...):
 * its pane number, its place in the pane (in-pane sequence number), its event order and scene,
 * and the models of the paragraphs and other content it holds.
 */
public class PaneModel extends BoxInstructModel {

    private int paneNumber;
    private int paneSequenceNumber;
    private int eventOrderNumber;
    private int sceneNumber;
    private int verticalAlignmentType = 6005;
    private boolean statusBar;
    private boolean statusMessageVisible = true;
    private boolean scrollStatusVisible = true;
    private float innerComponentSpacing;
    private ItemBorder border;
    private MarginModel innerSpacing;
    private final Vector<InstructModel> models = new Vector<InstructModel>();
    private final Vector<ParagraphModel> paragraphModels = new Vector<ParagraphModel>();

    public PaneModel() {
    }

    public PaneModel(PaneModel copy) throws Exception {
        super(copy);
        if (copy != null) {
            paneNumber = copy.paneNumber;
            paneSequenceNumber = copy.paneSequenceNumber;
            eventOrderNumber = copy.eventOrderNumber;
            sceneNumber = copy.sceneNumber;
            verticalAlignmentType = copy.verticalAlignmentType;
            statusBar = copy.statusBar;
            statusMessageVisible = copy.statusMessageVisible;
            scrollStatusVisible = copy.scrollStatusVisible;
            innerComponentSpacing = copy.innerComponentSpacing;
            border = copy.border;
            innerSpacing = copy.innerSpacing;
            models.addAll(copy.models);
            paragraphModels.addAll(copy.paragraphModels);
        }
    }

    public PaneModel(ItemNode node, ItemDataManager dataManager) throws Exception {
        updateData(node, dataManager);
    }

    /**
     * Reads the pane number attribute, the box model and the in-pane sequence number of the node.
     */
    public void updateData(ItemNode node, ItemDataManager dataManager) throws Exception {
        node.setItemAttrib();
        for (ItemAttribute attr = node.getFirstAttribute(); attr != null; attr = node.getNextAttribute()) {
            switch (attr.getTagType()) {
                case 3093:
                    paneNumber = attr.getIntValue();
                    break;
                case 3006:
                    switch (attr.getValueTagType()) {
                        case 4006: verticalAlignmentType = 6005; break;
                        case 4007: verticalAlignmentType = 6006; break;
                        case 4009: verticalAlignmentType = 6002; break;
                        default: break;
                    }
                    break;
                case 3008:
                    statusBar = attr.getValueTagType() == 4004;
                    break;
                case 3516:
                    statusMessageVisible = attr.getValueTagType() != 4005;
                    break;
                case 3517:
                    scrollStatusVisible = attr.getValueTagType() != 4005;
                    break;
                case 3007:
                    innerComponentSpacing = attr.getFloatValue();
                    break;
                default:
                    break;
            }
        }
        super.updateData(node);
        node.pushState();
        for (boolean more = node.setToChild(); more; more = node.setToNext()) {
            switch (node.getTagType()) {
                case 3001:
                    parseInPaneSequenceNumber(node, dataManager);
                    break;
                case 3161:
                    border = new ItemBorder(node);
                    break;
                case 2297:
                    innerSpacing = new MarginModel(node);
                    break;
                default:
                    break;
            }
        }
        node.popState();
    }

    /**
     * Reads an inpanesequencenumber node: the pane, the sequence number in the pane, the event
     * order number and the scene. The item's highest event order number is kept in its info model.
     */
    public void parseInPaneSequenceNumber(ItemNode node, ItemDataManager dataManager) throws Exception {
        node.setItemAttrib();
        for (ItemAttribute attr = node.getFirstAttribute(); attr != null; attr = node.getNextAttribute()) {
            switch (attr.getTagType()) {
                case 3093:
                    paneNumber = attr.getIntValue();
                    break;
                case 4032:
                    paneSequenceNumber = attr.getIntValue();
                    break;
                case 3332:
                    eventOrderNumber = attr.getIntValue();
                    break;
                case 4062:
                    sceneNumber = attr.getIntValue();
                    break;
                default:
                    break;
            }
        }
        if (dataManager != null && eventOrderNumber > 0) {
            ItemInfoModel info = dataManager.getInfoModel();
            if (info != null && eventOrderNumber > info.getMaxEventOrderNumber()) {
                info.setMaxEventOrderNumber(eventOrderNumber);
            }
        }
    }

    public int getPaneNumber() {
        return paneNumber;
    }

    public void setPaneNumber(int paneNumber) {
        this.paneNumber = paneNumber;
    }

    public int getPaneSequenceNumber() {
        return paneSequenceNumber;
    }

    public void setSeqNumber(int sequenceNumber) {
        this.paneSequenceNumber = sequenceNumber;
    }

    /**
     * The event order within the whole set: a set member's events come after its leader's, so
     * the leader's highest number is added to the member's own.
     */
    public int getEventOrderNumber(ItemDataManager dataManager) {
        if (eventOrderNumber > 0 && dataManager != null) {
            ItemInfoModel info;
            try {
                info = dataManager.getInfoModel();
            } catch (Exception e) {
                // no item info: the item's own numbering stands
                info = null;
            }
            if (info != null) {
                return eventOrderNumber + info.getMaxLeaderOrderNumber();
            }
        }
        return eventOrderNumber;
    }

    /** The event order number as the item gives it. */
    public int getAbsoluteEventOrderNumber() {
        return eventOrderNumber;
    }

    public void setEventOrderNumber(int eventOrderNumber) {
        this.eventOrderNumber = eventOrderNumber;
    }

    /** Vertical alignment of the components in the pane: 6005 top, 6002 center, 6006 bottom. */
    public int getVerticalAlignmentType() {
        return verticalAlignmentType;
    }

    public boolean isStatusBar() {
        return statusBar;
    }

    public boolean isStatusMessageVisible() {
        return statusMessageVisible;
    }

    public boolean isScrollStatusVisible() {
        return scrollStatusVisible;
    }

    public float getInnerComponentSpacing() {
        return innerComponentSpacing;
    }

    public ItemBorder getBorder() {
        return border;
    }

    public MarginModel getInnerSpacing() {
        return innerSpacing;
    }

    public int getSceneNumber() {
        return sceneNumber;
    }

    public void addModel(InstructModel model) {
        models.add(model);
    }

    public Vector<InstructModel> getModels() {
        return models;
    }

    public void addParagraphModel(ParagraphModel model) {
        paragraphModels.add(model);
    }

    /** The first paragraph model of the part, or null. */
    /** Adds a paragraph model for each itemparagraphmodel child, with parent as its defaults. */
    protected void readParagraphModels(ItemNode node, ParagraphModel parent) throws Exception {
        node.pushState();
        for (boolean more = node.setToChild(); more; more = node.setToNext()) {
            if (node.getTagType() == 3014) {
                addParagraphModel(new ParagraphModel(node, parent));
            }
        }
        node.popState();
    }

    public ParagraphModel getParagraphModel() {
        return paragraphModels.isEmpty() ? null : paragraphModels.firstElement();
    }

    @Override
    public String toString() {
        return "[pane " + paneNumber + ", sequence " + paneSequenceNumber + ", event " + eventOrderNumber + ", "
                + super.toString() + "]";
    }
}
