package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * The display model of a thumbnail image (tag graphicmodel of a thumbnail): as an image.
 */
public class ThumbnailModel extends ImageModel {

    public ThumbnailModel(ThumbnailModel copy) throws Exception {
        super(copy);
    }

    public ThumbnailModel(ItemNode node) throws Exception {
        super(node);
    }
}
