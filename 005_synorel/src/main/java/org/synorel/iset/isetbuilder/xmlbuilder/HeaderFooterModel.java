package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * The display model of a page header or footer (tags headermodel, footermodel): its box and
 * paragraphs.
 */
public class HeaderFooterModel extends PaneModel {

    public HeaderFooterModel(ItemNode node, ParagraphModel defaultParagraphModel) throws Exception {
        super(node, null);
        readParagraphModels(node, defaultParagraphModel);
    }
}
