package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * The display model of a media script or visual (tag itemmediascriptmodel): its pane and box.
 */
public class MediaScriptModel extends PaneModel {

    public MediaScriptModel(ItemNode node) throws Exception {
        super(node, null);
    }
}
