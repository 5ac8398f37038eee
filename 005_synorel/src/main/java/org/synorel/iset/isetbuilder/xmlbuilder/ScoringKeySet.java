/*
 * Holds a scoring key's two float values and one int value. They are read from an item node's
 * attributes on top of what Scoring itself reads, and the copy constructor duplicates all three
 * after copying the Scoring state.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

public class ScoringKeySet extends Scoring{

    private float valueA = 0.0f;
    private float valueB = 0.0f;
    private int intValue = 0;

    public ScoringKeySet(ScoringKeySet thisOne) throws Exception {
        super(thisOne);
        valueA = thisOne.valueA;
        valueB = thisOne.valueB;
        intValue = thisOne.intValue;
    }
    public ScoringKeySet(ItemNode itemNodeScoringKeySet) throws Exception {
        // Scoring's own updateData runs first through super, and then this class's override reads
        // its own fields from the same node.
        super.updateData(itemNodeScoringKeySet);
        updateData(itemNodeScoringKeySet);
    }

    @Override
    public void updateData(ItemNode itemNodeScoringKeySet) throws Exception {

        ItemAttribute tempItemAttrib = itemNodeScoringKeySet.getFirstAttribute();
        while (tempItemAttrib!= null) {
            switch (tempItemAttrib.getTagType()) {
                // Only attributes of tag type 2275 are used, and their value tag type picks the
                // field. Any other attribute leaves all three fields at their previous values,
                // which start at zero.
                case 2275:
                    switch (tempItemAttrib.getValueTagType()) {
                        case 2407:
                            valueA = tempItemAttrib.getFloatValue();
                            break;
                        case 2415:
                            valueB = tempItemAttrib.getFloatValue();
                            break;
                        case 2416:
                            intValue = tempItemAttrib.getIntValue();
                            break;
                        default:
                    }
                    break;
                default:
            }
            tempItemAttrib = itemNodeScoringKeySet.getNextAttribute();
        }
        boolean hasNode = itemNodeScoringKeySet.setToChild();
        while(hasNode) {
            switch (itemNodeScoringKeySet.getTagType()) {

                default:
            }
            hasNode = itemNodeScoringKeySet.setToNext();
        }
    }
}
