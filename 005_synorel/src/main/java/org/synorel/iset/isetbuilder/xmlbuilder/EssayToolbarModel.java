package org.synorel.iset.isetbuilder.xmlbuilder;

import java.util.Vector;

/**
 * The toolbar of an essay response (tag extendedtexttoolbarmodel): its box and its buttons, the
 * word count button among them.
 */
public class EssayToolbarModel extends BoxModel {

    private final Vector<EssayButtonModel> buttons = new Vector<EssayButtonModel>();

    public EssayToolbarModel(ItemNode node) throws Exception {
        super(node);
        node.pushState();
        for (boolean more = node.setToChild(); more; more = node.setToNext()) {
            if (node.getTagType() == 3198) {
                buttons.add(new EssayButtonModel(node));
            } else if (node.getTagType() == 3192) {
                buttons.add(new EssayWordCountModel(node));
            }
        }
        node.popState();
    }

    public Vector<EssayButtonModel> getButtons() {
        return buttons;
    }
}
