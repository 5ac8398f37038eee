package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * The model of one kind of emphasised text (stressed text, published title, non-base language,
 * science/math constant): its format node, from which text models are read, and its text model.
 */
public class EmphasisModel extends InstructModel {

    private final ItemNode modelNode;
    private final TextModel textModel;

    public EmphasisModel(ItemNode node) throws Exception {
        modelNode = new ItemNode(node);
        textModel = new TextModel(new ItemNode(node));
    }

    /** A cursor on the emphasis model's format node, free for the caller to move. */
    public ItemNode getModelNode() {
        return new ItemNode(modelNode);
    }

    public TextModel getTextModel() {
        return textModel;
    }
}
