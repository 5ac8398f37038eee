package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * A label of an audio response's timer (tag timelabelmodel): whether it labels the preparation
 * time (13004) or the response time (13005), its text, and the text of the timer applet.
 */
public class TimeLabelModel extends InstructModel {

    private int type = 13004;
    private String text;
    private String appletText;

    public TimeLabelModel(ItemNode node) throws Exception {
        updateData(node);
    }

    @Override
    public void updateData(ItemNode node) throws Exception {
        node.setItemAttrib();
        for (ItemAttribute attr = node.getFirstAttribute(); attr != null; attr = node.getNextAttribute()) {
            switch (attr.getTagType()) {
                case 3308:
                    if (attr.getValueTagType() == 4025) {
                        type = 13005;
                    } else if (attr.getValueTagType() == 4024) {
                        type = 13004;
                    }
                    break;
                case 2161:
                case 2168:
                    text = attr.getStringValue();
                    break;
                case 3311:
                    appletText = attr.getStringValue();
                    break;
                default:
                    break;
            }
        }
        if (text == null) {
            node.pushState();
            StringBuilder s = new StringBuilder();
            for (boolean more = node.setToChild(); more; more = node.setToNext()) {
                if (node.getTagType() == 4003) {
                    s.append(node.getNodeValue());
                }
            }
            node.popState();
            text = s.toString().trim();
        }
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getAppletText() {
        return appletText;
    }
}
