package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * The display model of a focus reference (tag focusreferenceplaceholdermodel): the words for one
 * and several lines, the bracket around the reference, the separator of several lines, and
 * whether it refers to line numbers, to text, or to nothing.
 */
public class FocusReferenceModel extends BoxInstructModel {

    private String singularText = "line";
    private String pluralText = "lines";
    private int bracketType = 10004;
    private String lineSeparator = "-";
    private String referenceType = "line";

    public FocusReferenceModel(ItemNode node) throws Exception {
        updateData(node);
    }

    @Override
    public void updateData(ItemNode node) throws Exception {
        super.updateData(node);
        node.setItemAttrib();
        for (ItemAttribute attr = node.getFirstAttribute(); attr != null; attr = node.getNextAttribute()) {
            switch (attr.getTagType()) {
                case 3316:
                    singularText = attr.getStringValue();
                    break;
                case 3317:
                    pluralText = attr.getStringValue();
                    break;
                case 3394:
                    switch (attr.getValueTagType()) {
                        case 3076: bracketType = 10001; break;
                        case 3395: bracketType = 10002; break;
                        case 3396: bracketType = 10003; break;
                        case 4015: bracketType = 10004; break;
                        default: break;
                    }
                    break;
                case 3393:
                    lineSeparator = attr.getStringValue();
                    break;
                case 2054:
                case 4016:
                    referenceType = attr.getStringValue().toLowerCase();
                    break;
                default:
                    break;
            }
        }
    }

    public String getSingularText() {
        return singularText;
    }

    public String getPluralText() {
        return pluralText;
    }

    public int getBracketType() {
        return bracketType;
    }

    public String getLineSeparator() {
        return lineSeparator;
    }

    public boolean isLineNumberReference() {
        return "line".equals(referenceType);
    }

    public boolean isTextReference() {
        return "text".equals(referenceType);
    }

    public boolean isNoneReference() {
        return "none".equals(referenceType);
    }
}
