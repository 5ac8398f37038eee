package org.synorel.iset.isetbuilder.xmlbuilder;

import java.util.Vector;

/**
 * The display model of a response area (tag itemresponsemodel): its paragraphs, the models of the
 * lists, poems, code blocks and graphics that response choices may hold, and the list header.
 */
public class ResponseModel extends PaneModel {

    private final Vector<ListModel> orderedListModels = new Vector<ListModel>();
    private final Vector<ListModel> unorderedListModels = new Vector<ListModel>();
    private final Vector<ListModel> labeledListModels = new Vector<ListModel>();
    private final Vector<PoetryModel> poetryModels = new Vector<PoetryModel>();
    private final Vector<CodeModel> codeModels = new Vector<CodeModel>();
    private ParagraphModel listHeaderModel;
    private GraphicModel standAloneGraphicModel;
    private boolean responseFrame;
    private String responseKey;

    public ResponseModel(ItemNode node, ParagraphModel defaultParagraphModel) throws Exception {
        this(node, null, defaultParagraphModel);
    }

    public ResponseModel(ItemNode node, ItemDataManager dataManager, ParagraphModel defaultParagraphModel) throws Exception {
        this(node, dataManager, defaultParagraphModel, false, null);
    }

    public ResponseModel(ItemNode node, ItemDataManager dataManager, ParagraphModel defaultParagraphModel,
            boolean responseFrame) throws Exception {
        this(node, dataManager, defaultParagraphModel, responseFrame, null);
    }

    /**
     * @param responseFrame true for the response area of a set member or alternate response
     * @param responseKey the key of the response this area belongs to, or null
     */
    public ResponseModel(ItemNode node, ItemDataManager dataManager, ParagraphModel defaultParagraphModel,
            boolean responseFrame, String responseKey) throws Exception {
        this.responseFrame = responseFrame;
        this.responseKey = responseKey;
        updateData(node, dataManager);
        readParagraphModels(node, defaultParagraphModel);
        node.pushState();
        for (boolean more = node.setToChild(); more; more = node.setToNext()) {
            switch (node.getTagType()) {
                case 3340:
                    orderedListModels.add(new ListModel(node, true, dataManager));
                    break;
                case 3339:
                    unorderedListModels.add(new ListModel(node, false, dataManager));
                    break;
                case 3440:
                    labeledListModels.add(new ListModel(node, dataManager));
                    break;
                case 3530:
                    poetryModels.add(new PoetryModel(node, true));
                    break;
                case 3567:
                    codeModels.add(new CodeModel(node));
                    break;
                case 3386:
                    listHeaderModel = new ParagraphModel(node, defaultParagraphModel);
                    break;
                case 3005:
                case 3215:
                    standAloneGraphicModel = new GraphicModel(node);
                    break;
                case 3226:
                    setBoxModel(new BoxModel(new ResponseBoxModel(node)));
                    break;
                default:
                    break;
            }
        }
        node.popState();
    }

    public Vector<ListModel> getOrderedListModels() {
        return orderedListModels;
    }

    public Vector<ListModel> getUnorderedListModels() {
        return unorderedListModels;
    }

    public Vector<ListModel> getLabeledListModels() {
        return labeledListModels;
    }

    public Vector<PoetryModel> getPoetryModels() {
        return poetryModels;
    }

    public Vector<CodeModel> getCodeModels() {
        return codeModels;
    }

    public ParagraphModel getListHeaderModel() {
        return listHeaderModel;
    }

    public GraphicModel getStandAloneGraphicModel() {
        return standAloneGraphicModel;
    }

    public boolean isResponseFrame() {
        return responseFrame;
    }

    public String getResponseKey() {
        return responseKey;
    }
}
