package org.synorel.iset.isetbuilder.xmlbuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * The display model of a whole item (tag iteminfomodel): the item display model, the models of
 * the panes (by pane number, from 1), the box around the item, the models of emphasised text, and
 * the set behaviour: whether a set member inherits its leader's display and the event order
 * numbers of leader and member.
 */
public class ItemInfoModel extends BoxInstructModel {

    /** Format tag of the model of each kind of emphasised data text. */
    private static final int[][] EMPHASIS_TAGS = {
        {2276, 3218}, {2277, 3221}, {2278, 3217}, {2279, 3029}, {2280, 3030}, {2671, 3512}
    };

    private ItemDisplayModel itemDisplayModel;
    private final Map<Integer, PaneModel> paneModels = new HashMap<Integer, PaneModel>();
    private OuterBoxModel outerBoxModel;
    private Map<Integer, EmphasisModel> emphasisModels = new HashMap<Integer, EmphasisModel>();
    private boolean inherit;
    private boolean setMember;
    private int maxEventOrderNumber;
    private int maxLeaderOrderNumber;

    public ItemInfoModel(ItemNode formatTree) throws Exception {
        formatTree.pushState();
        if (formatTree.getTagType() != 3343) {
            formatTree.setCurrentTag("iteminfomodel");
        }
        updateData(formatTree);
        formatTree.popState();
    }

    @Override
    public void updateData(ItemNode node) throws Exception {
        super.updateData(node);
        node.pushState();
        for (boolean more = node.setToChild(); more; more = node.setToNext()) {
            int tag = node.getTagType();
            switch (tag) {
                case 3097:
                    itemDisplayModel = new ItemDisplayModel(node);
                    break;
                case 3091:
                    PaneModel pane = new PaneModel(node, null);
                    paneModels.put(Integer.valueOf(pane.getPaneNumber() > 0 ? pane.getPaneNumber() : paneModels.size() + 1), pane);
                    break;
                case 3010:
                    outerBoxModel = new OuterBoxModel(node);
                    break;
                case 3269:
                    readSetDisplay(node);
                    break;
                case 3028:
                    readEmphasisModels(node);
                    break;
                default:
                    putEmphasisModel(tag, node);
                    break;
            }
        }
        node.popState();
    }

    private void readSetDisplay(ItemNode node) {
        node.setItemAttrib();
        for (ItemAttribute attr = node.getFirstAttribute(); attr != null; attr = node.getNextAttribute()) {
            int value = attr.getValueTagType();
            if (value == 3267) {
                inherit = true;
            } else if (value == 3268) {
                inherit = false;
            }
        }
    }

    private void readEmphasisModels(ItemNode node) throws Exception {
        node.pushState();
        for (boolean more = node.setToChild(); more; more = node.setToNext()) {
            putEmphasisModel(node.getTagType(), node);
        }
        node.popState();
    }

    private void putEmphasisModel(int formatTag, ItemNode node) throws Exception {
        for (int[] pair : EMPHASIS_TAGS) {
            if (pair[1] == formatTag) {
                emphasisModels.put(Integer.valueOf(pair[0]), new EmphasisModel(node));
            }
        }
    }

    /** Forgets the set state of an earlier build: event order numbers and set membership. */
    public void reset() {
        maxEventOrderNumber = 0;
        maxLeaderOrderNumber = 0;
        setMember = false;
    }

    public ItemDisplayModel getItemDisplayModel() {
        return itemDisplayModel;
    }

    public int getNumberofPanes() {
        return paneModels.size();
    }

    /** The model of the pane with the given number (from 1), or null. */
    public PaneModel getPaneModel(int paneNumber) {
        return paneModels.get(Integer.valueOf(paneNumber));
    }

    public OuterBoxModel getOuterBoxModel() {
        return outerBoxModel;
    }

    public void setOuterBoxModel(OuterBoxModel outerBoxModel) {
        this.outerBoxModel = outerBoxModel;
    }

    /** The model of the emphasised text with the given data tag, or null. */
    public EmphasisModel getEmphasisModel(int dataTag) {
        return emphasisModels.get(Integer.valueOf(dataTag));
    }

    public Map<Integer, EmphasisModel> getEmphasisModel() {
        return emphasisModels;
    }

    public void setEmphasisModel(Map<Integer, EmphasisModel> emphasisModels) {
        this.emphasisModels = emphasisModels;
    }

    /** True when a set member takes its display from the set leader. */
    public boolean isInherit() {
        return inherit;
    }

    public void setIsSetMember(boolean setMember) {
        this.setMember = setMember;
    }

    public boolean isSetMember() {
        return setMember;
    }

    public int getMaxEventOrderNumber() {
        return maxEventOrderNumber;
    }

    public void setMaxEventOrderNumber(int maxEventOrderNumber) {
        this.maxEventOrderNumber = maxEventOrderNumber;
    }

    /** The leader's highest event order number, which a set member's events come after. */
    public int getMaxLeaderOrderNumber() {
        return maxLeaderOrderNumber;
    }

    public void setMaxLeaderOrderNumber(int maxLeaderOrderNumber) {
        this.maxLeaderOrderNumber = maxLeaderOrderNumber;
    }
}
