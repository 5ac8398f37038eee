package org.synorel.iset.isetbuilder.xmlbuilder;

import java.util.Vector;

/**
 * The display model of an item stem (tag itemstemmodel): its paragraphs and the models of its
 * standalone statements, one unstyled and one per style.
 */
public class StemModel extends PaneModel {

    private ParagraphModel standAloneStatementModel;
    private final Vector<ParagraphModel> styledStatementModels = new Vector<ParagraphModel>();
    private boolean international;

    public StemModel(ItemNode node, ItemDataManager dataManager, ParagraphModel defaultParagraphModel) throws Exception {
        this(node, dataManager, defaultParagraphModel, false);
    }

    public StemModel(ItemNode node, ItemDataManager dataManager, ParagraphModel defaultParagraphModel,
            boolean international) throws Exception {
        this.international = international;
        updateData(node, dataManager);
        readParagraphModels(node, defaultParagraphModel);
        node.pushState();
        for (boolean more = node.setToChild(); more; more = node.setToNext()) {
            switch (node.getTagType()) {
                case 3525:
                    ParagraphModel statement = null;
                    int style = -1;
                    node.setItemAttrib();
                    for (ItemAttribute a = node.getFirstAttribute(); a != null; a = node.getNextAttribute()) {
                        if (a.getTagType() == 2249) {
                            style = a.getIntValue();
                        }
                    }
                    node.pushState();
                    for (boolean c = node.setToChild(); c; c = node.setToNext()) {
                        if (node.getTagType() == 3014) {
                            statement = new ParagraphModel(node, defaultParagraphModel);
                        }
                    }
                    node.popState();
                    if (statement != null && style > 0) {
                        if (styledStatementModels.size() < style) {
                            styledStatementModels.setSize(style);
                        }
                        styledStatementModels.set(style - 1, statement);
                    } else {
                        standAloneStatementModel = statement;
                    }
                    break;
                case 3224:
                    setBoxModel(new BoxModel(new StemBoxModel(node)));
                    break;
                default:
                    break;
            }
        }
        node.popState();
    }

    /** The model of an unstyled standalone statement, or null. */
    public ParagraphModel getStandAloneStatementModel() {
        return standAloneStatementModel;
    }

    /** The model of a standalone statement of the given style (from 1), or null. */
    public ParagraphModel getStandAloneStatementModel(int style) {
        return style > 0 && style <= styledStatementModels.size() ? styledStatementModels.get(style - 1) : null;
    }

    public boolean isInternational() {
        return international;
    }
}
