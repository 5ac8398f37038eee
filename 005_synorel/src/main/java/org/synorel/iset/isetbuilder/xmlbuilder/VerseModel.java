/*
 * Holds the model for verse text, read from a tag node. updateData makes sure a box model exists
 * and resets its alignment to 6001. It then reads margins and two alignment settings, one for the
 * whole verse and one for individual lines, from child tags. parseHorizontalAlignmentType maps a
 * 3129 attribute to an alignment type, or -1 when none matches. Line-numbering state is set only
 * through its setters.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

public class VerseModel extends TextModel {

    private float bottomSpacing;
    private float topSpacing;
    /**
     * -1 means no alignment was parsed; the two getters treat it differently.
     */
    private int poemLineHorizontalAlignment = -1;
    private int poemVerseHorizontalAlignment = -1;
    private boolean hasLineNumbers;
    private LineNumberingModel lineNumberModel;
    
    /**
     * Constructor
     */
    public VerseModel() {
    }

    /**
     * Constructor
     *
     * @param tagData The tagData
     * @throws Exception The exception
     */
    public VerseModel(ItemNode tagData) throws Exception {
        this.updateData(tagData);
    }

    /**
     * Update data.
     *
     * @param tagData The tagData
     * @throws Exception The exception
     */
    @Override
    public void updateData(ItemNode tagData) throws Exception {

        // An existing box model is kept, but its alignment model is replaced on every call, so any
        // earlier alignment is discarded.
        if (this.getBoxModel() == null) {
            this.setBoxModel(new BoxModel());
        }

        this.getBoxModel().setAlignmentModel(new AlignmentModel());
        this.getBoxModel().setHorizontalAlignmentType(6001);

        tagData.pushState();
        boolean childFound = tagData.setToChild();
        while (childFound) {
            int tagtype = tagData.getTagType();

            switch (tagtype) {

                case 2297:
                    this.getBoxModel().setMarginModel(new MarginModel(tagData));
                    break;

                // A direct 3128 child sets the verse alignment, while a 3128 nested inside a 3531
                // sets the line alignment. When a tag repeats, the last value wins.
                case 3128:
                    poemVerseHorizontalAlignment = this.parseHorizontalAlignmentType(tagData);
                    break;

                // alignment of the individual poem lines
                case 3531:
                    // The nested walk has its own save and restore, so the outer setToNext resumes
                    // from the 3531 node.
                    tagData.pushState();
                    boolean childFoundIn = tagData.setToChild();
                    while (childFoundIn) {
                        int tagtypeIn = tagData.getTagType();

                        switch (tagtypeIn) {
                            case 3128:
                                poemLineHorizontalAlignment = this.parseHorizontalAlignmentType(tagData);
                                break;
                        }
                        childFoundIn = tagData.setToNext();
                    }
                    tagData.popState();
                    break;
            }
            childFound = tagData.setToNext();
        }
        tagData.popState();
    }

    /**
     * Parse horizontal alignment type.
     *
     * @param tagData The tagData
     * @return The horizontal alignment type
     */
    public int parseHorizontalAlignmentType(ItemNode tagData) {
        // Returns at the first 3129 attribute whose value maps: 4009 gives 6002, 4010 gives 6001
        // and 4011 gives 6003. An unmapped value keeps the scan going, and -1 is returned if
        // nothing matches.
        tagData.setItemAttrib();
        ItemAttribute itemAttribute = tagData.getFirstAttribute();

        while (itemAttribute != null) {
            int tagType = itemAttribute.getTagType();
            switch (tagType) {
                case 3129:
                    switch (getNodeType(itemAttribute.getStringValue())) {
                        case 4009:
                            return 6002;
                        case 4010:
                            return 6001;
                        case 4011:
                            return 6003;
                    }
                    break;
            }
            itemAttribute = tagData.getNextAttribute();
        }
        return -1;
    }

    /**
     * Gets top spacing.
     *
     * @return The top spacing
     */
    public float getTopSpacing() {
        return topSpacing;
    }

    /**
     * Gets bottom spacing.
     *
     * @return The bottom spacing
     */
    public float getBottomSpacing() {
        return bottomSpacing;
    }

    /**
     * Gets poem line horizontal alignment type.
     *
     * @return The poem line horizontal alignment type
     */
    public int getPoemLineHorizontalAlignment() {
        // Unset line alignment defaults to 6001. For example, a verse with no 3531 child reports
        // 6001 here.
        if (poemLineHorizontalAlignment == -1) {
            return 6001;
        }
        return poemLineHorizontalAlignment;
    }

    /**
     * Gets poem verse horizontal alignment type.
     *
     * @return The poem verse horizontal alignment type
     */
    public int getPoemVerseHorizontalAlignment() {
        // Unlike the line alignment, this can return -1 when no direct 3128 child was found.
        return poemVerseHorizontalAlignment;
    }

    /**
     * The line-number flag and model are never read from tags by updateData; they change only
     * through these setters.
     */
    public void setHasLineNumbers(boolean hasLineNumbers) {
        this.hasLineNumbers = hasLineNumbers;
    }
    
    public void setLineNumberModel(LineNumberingModel lineNumberModel) {
        this.lineNumberModel = lineNumberModel;
    }
    
    public boolean hasPoemLineNumbers() {
        return this.hasLineNumbers;
    }
    
    public LineNumberingModel getPoemlineNumberModel() {
        return this.lineNumberModel;
    }
}
