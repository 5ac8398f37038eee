package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * How lines are numbered (tag linenumberingmodel): the first number, every how many lines a
 * number shows, whether the last line gets one, the heading, the gap to the text and the bracket.
 */
public class LineNumberingModel extends BoxInstructModel {

    private int lineStartNumber = 1;
    private int interval = 5;
    private boolean lastLineNumbered;
    private String heading;
    private int pointGap;
    private int bracketType = 10004;

    public LineNumberingModel(ItemNode node) throws Exception {
        updateData(node);
    }

    @Override
    public void updateData(ItemNode node) throws Exception {
        super.updateData(node);
        node.setItemAttrib();
        for (ItemAttribute attr = node.getFirstAttribute(); attr != null; attr = node.getNextAttribute()) {
            switch (attr.getTagType()) {
                case 3404:
                    lineStartNumber = attr.getIntValue();
                    break;
                case 4027:
                    interval = attr.getIntValue();
                    break;
                case 3405:
                    lastLineNumbered = attr.getValueTagType() == 4004;
                    break;
                case 3403:
                    heading = attr.getStringValue();
                    break;
                case 3402:
                    pointGap = attr.getIntValue();
                    break;
                case 3394:
                    switch (attr.getValueTagType()) {
                        case 3076: bracketType = 10001; break;
                        case 3395: bracketType = 10002; break;
                        case 3396: bracketType = 10003; break;
                        default: bracketType = 10004; break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public int getLineStartNumber() {
        return lineStartNumber;
    }

    public int getLineNumberingInterval() {
        return interval;
    }

    public boolean isLastLineNumbered() {
        return lastLineNumbered;
    }

    public String getLineNumberHeading() {
        return heading;
    }

    public int getLineNumberPointGap() {
        return pointGap;
    }

    public int getLineNumberBracketType() {
        return bracketType;
    }
}
