package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * Horizontal alignment: left (6001), center (6002), right (6003), optionally on a character.
 */
public class HorizontalAlignment extends InstructModel {

    private int alignmentType = 6002;
    private Character alignCharacter;

    public HorizontalAlignment() {
    }

    public HorizontalAlignment(int alignmentType, Character alignCharacter) {
        this.alignmentType = alignmentType;
        this.alignCharacter = alignCharacter;
    }

    public HorizontalAlignment(HorizontalAlignment copy) {
        if (copy != null) {
            alignmentType = copy.alignmentType;
            alignCharacter = copy.alignCharacter;
        }
    }

    public HorizontalAlignment(ItemNode node) throws Exception {
        updateData(node);
    }

    @Override
    public void updateData(ItemNode node) throws Exception {
        node.setItemAttrib();
        for (ItemAttribute attr = node.getFirstAttribute(); attr != null; attr = node.getNextAttribute()) {
            switch (attr.getTagType()) {
                case 3128:
                case 3129:
                    switch (getNodeType(attr.getStringValue())) {
                        case 4009:
                            alignmentType = 6002;
                            break;
                        case 4010:
                            alignmentType = 6001;
                            break;
                        case 4011:
                            alignmentType = 6003;
                            break;
                        default:
                            break;
                    }
                    break;
                case 4076:
                    String s = attr.getStringValue();
                    alignCharacter = (s != null && s.length() > 0) ? Character.valueOf(s.charAt(0)) : null;
                    break;
                default:
                    break;
            }
        }
    }

    public int getAlignmentType() {
        return alignmentType;
    }

    public void setAlignmentType(int alignmentType) {
        this.alignmentType = alignmentType;
    }

    public Character getAlignCharacter() {
        return alignCharacter;
    }

    @Override
    public String toString() {
        return "[horizontal " + alignmentType + (alignCharacter != null ? " on '" + alignCharacter + "'" : "") + "]";
    }
}
