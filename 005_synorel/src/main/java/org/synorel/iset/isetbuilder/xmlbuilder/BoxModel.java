package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * BoxModel
 *
 */
public class BoxModel extends InstructionModel {
    /**
     * Alignment.
     */
    private AlignmentModel alignment;
    /**
     * Margin.
     */
    private MarginModel marginModel;
    /**
     * OuterSpaceModel.
     */
    private OuterSpaceModel outerSpaceModel;

    /**
     * Default constructor.
     *
     */
    public BoxModel() {
    }

    /**
     * Copy constructor given a BoxModel.
     *
     * @param boxModel BoxModel to copy from
     *
     * @exception Exception if something is wrong.
     */
    public BoxModel(final BoxModel boxModel) throws Exception {
        if (boxModel != null) { 
            // The new alignment is filled through its setters with the source's horizontal value and then
            // its vertical value; both go through getters that return null when the source has no
            // alignment.
            this.alignment = new AlignmentModel();
            this.alignment.setHorizontalAlignment(boxModel.getHorizontalAlignment());
            this.alignment.setVerticalAlignment(boxModel.getVerticalAlignment());

            // Margin and outer-space copies are always made, even when the source field is null;
            // how null is handled is up to the MarginModel and OuterSpaceModel copy constructors.
            this.marginModel = new MarginModel(boxModel.marginModel);

            this.setBackColor(boxModel.getBackColor());
            this.setForeColor(boxModel.getForeColor());

            this.setBoxBorder(new ItemBorder(boxModel.getBoxBorder()));
            this.setItemFont(new ItemFont(boxModel.getItemFont()));
            this.outerSpaceModel = new OuterSpaceModel(boxModel.outerSpaceModel);

            // assign size to content
            this.setSizeToContent(boxModel.isSizeToContent());

        }
    }

    /**
     * Copy constructor given a style model
     *
     * @param model style model to be copied from
     *
     * @exception Exception if something is wrong.
     */
    public BoxModel(final DirectionBoxModel model) throws Exception {
        // With a null source every field stays unset. In this and the following constructors only
        // one of margin and outer space is copied, and the other is set to null.
        if (model != null) {
            this.alignment = null;
            if (model.getBackColor() != null) {
                this.setBackColor(model.getBackColor());
            } else {
                this.setBackColor(null);
            }
            if (model.getForeColor() != null) {
                this.setForeColor(model.getForeColor());
            } else {
                this.setForeColor(null);
            }
            if (model.getBoxBorder() != null) {
                this.setBoxBorder(new ItemBorder(model.getBoxBorder()));
            } else {
                this.setBoxBorder(null);
            }

            if (model.getItemFont() != null) {
                this.setItemFont(new ItemFont(model.getItemFont()));
            } else {
                this.setItemFont(null);
            }

            if (model.getMarginModel() != null) {
                this.marginModel = new MarginModel(model.getMarginModel());
            } else {
                this.marginModel = null;
            }
            this.outerSpaceModel = null;

            // assign size to content
            this.setSizeToContent(model.isSizeToContent());

        }
    }

    /**
     * Copy constructor given a style model
     *
     * @param model style model to be copied from
     *
     * @exception Exception unexpected exception during run time
     */
    public BoxModel(final OuterBoxModel model) throws Exception {
        if (model != null) {
            // The alignment is copied from the source model, as in the other constructors.
            if (model.getAlignmentModel() != null) {
                this.alignment = new AlignmentModel();
                this.alignment.setHorizontalAlignment(model.getAlignmentModel().getHorizontalAlignment());
                if (model.getAlignmentModel().getVerticalAlignment() != null) {
                    this.alignment.setVerticalAlignment(new VerticalAlignment(model.getAlignmentModel().getVerticalAlignment()));
                }
            } else {
                this.alignment = null;
            }
            if (model.getBackColor() != null) {
                this.setBackColor(model.getBackColor());
            } else {
                this.setBackColor(null);
            }
            if (model.getForeColor() != null) {
                this.setForeColor(model.getForeColor());
            } else {
                this.setForeColor(null);
            }
            if (model.getBoxBorder() != null) {
                this.setBoxBorder(new ItemBorder(model.getBoxBorder()));
            } else {
                this.setBoxBorder(null);
            }
            if (model.getItemFont() != null) {
                this.setItemFont(new ItemFont(model.getItemFont()));
            } else {
                this.setItemFont(null);
            }
            if (model.getOuterSpaceModel() != null) {
                this.outerSpaceModel = new OuterSpaceModel(model.getOuterSpaceModel());
            } else {
                this.outerSpaceModel = null;
            }
            this.marginModel = null;

            // assign size to content
            this.setSizeToContent(model.isSizeToContent());

        }
    }

    /**
     * Copy constructor given a style model
     *
     * @param model style model to be copied from
     *
     * @exception Exception unexpected exception during run time
     */
    public BoxModel(final ResponseBoxModel model) throws Exception {
        if (model != null) {
            this.alignment = null;
            if (model.getBackColor() != null) {
                this.setBackColor(model.getBackColor());
            } else {
                this.setBackColor(null);
            }
            if (model.getForeColor() != null) {
                this.setForeColor(model.getForeColor());
            } else {
                this.setForeColor(null);
            }
            if (model.getBoxBorder() != null) {
                this.setBoxBorder(new ItemBorder(model.getBoxBorder()));
            } else {
                this.setBoxBorder(null);
            }
            if (model.getItemFont() != null) {
                this.setItemFont(new ItemFont(model.getItemFont()));
            } else {
                this.setItemFont(null);
            }
            if (model.getMarginModel() != null) {
                this.marginModel = new MarginModel(model.getMarginModel());
            } else {
                this.marginModel = null;
            }
            this.outerSpaceModel = null;

            // assign size to content
            this.setSizeToContent(model.isSizeToContent());

        }
    }

    /**
     * Copy constructor given a style model
     *
     * @param model style model to be copied from
     *
     * @exception Exception unexpected exception during run time
     */
    public BoxModel(final StimulusBoxModel model) throws Exception {
        if (model != null) {
            if (model.getHorizontalAlignment() != null) {
                this.alignment = new AlignmentModel();
                this.alignment.setHorizontalAlignment(model.getHorizontalAlignment());
                // Only the horizontal part comes from the source; the vertical part is explicitly
                // set to null.
                this.alignment.setVerticalAlignment((VerticalAlignment) null);
            } else {
                this.alignment = null;
            }

            if (model.getBackColor() != null) {
                this.setBackColor(model.getBackColor());
            } else {
                this.setBackColor(null);
            }
            if (model.getForeColor() != null) {
                this.setForeColor(model.getForeColor());
            } else {
                this.setForeColor(null);
            }
            if (model.getBoxBorder() != null) {
                this.setBoxBorder(new ItemBorder(model.getBoxBorder()));
            } else {
                this.setBoxBorder(null);
            }
            if (model.getItemFont() != null) {
                this.setItemFont(new ItemFont(model.getItemFont()));
            } else {
                this.setItemFont(null);
            }
            if (model.getMarginModel() != null) {
                this.marginModel = new MarginModel(model.getMarginModel());
            } else {
                this.marginModel = null;
            }
            this.outerSpaceModel = null;

            // assign size to content
            this.setSizeToContent(model.isSizeToContent());

        }
    }

    /**
     * Copy constructor given a style model
     *
     * @param model style model to be copied from
     *
     * @exception Exception unexpected exception during run time
     */
    public BoxModel(final StemBoxModel model) throws Exception {
        if (model != null) {

            if (model.getHorizontalAlignment() != null) {
                this.alignment = new AlignmentModel();
                this.alignment.setHorizontalAlignment(model.getHorizontalAlignment());
                this.alignment.setVerticalAlignment((VerticalAlignment) null);
            } else {
                this.alignment = null;
            }
            if (model.getBackColor() != null) {
                this.setBackColor(model.getBackColor());
            } else {
                this.setBackColor(null);
            }
            if (model.getForeColor() != null) {
                this.setForeColor(model.getForeColor());
            } else {
                this.setForeColor(null);
            }
            if (model.getBoxBorder() != null) {
                this.setBoxBorder(new ItemBorder(model.getBoxBorder()));
            } else {
                this.setBoxBorder(null);
            }
            if (model.getItemFont() != null) {
                this.setItemFont(new ItemFont(model.getItemFont()));
            } else {
                this.setItemFont(null);
            }
            if (model.getMarginModel() != null) {
                this.marginModel = new MarginModel(model.getMarginModel());
            } else {
                this.marginModel = null;
            }
            this.outerSpaceModel = null;

            // assign size to content
            this.setSizeToContent(model.isSizeToContent());

        }
    }

    /**
     * Constructor given a model node.
     *
     * @param model Item node with BoxModel information.
     *
     * @exception Exception exception from children method calls
     */
    public BoxModel(final ItemNode model) throws Exception {
        this.updateData(model);
    }

    /**
     * Update base box model.
     *
     * @param model Item node with information about BoxModel.
     *
     * @exception Exception unexpected exception during run time
     */
    public void updateBaseBoxModel(final ItemNode model) throws Exception {
        super.updateData(model);
    }

    /**
     * Update data represented by this object.
     *
     * @param model Item node with block text information.
     *
     * @exception Exception unexpected exception during run time
     */
    @Override
    public void updateData(final ItemNode model) throws Exception {
        model.pushState();
        // Child tags set each part in turn: 2297 margin, 3090 base box data, 3120/3127 alignment,
        // 3222 outer space. A repeated tag replaces the earlier value, and other tags are ignored.
        boolean hasItem = model.setToChild();
        while (hasItem) {
            switch (model.getTagType()) {
                case 2297: {
                    this.marginModel = new MarginModel(model);
                    break;
                }
                case 3090: {
                    super.updateData(model);
                    break;
                }
                case 3120:
                case 3127: {
                    this.alignment = new AlignmentModel(model);
                    break;
                }
                case 3222: {
                    this.outerSpaceModel = new OuterSpaceModel(model);
                    break;
                }
            }
            hasItem = model.setToNext();
        }
        model.popState();
    }

    /**
     * Gets horizontal alignment.
     *
     * @return horizontal alignment of this instance.
     */
    public HorizontalAlignment getHorizontalAlignment() {
        // if an instruction does not get alignment model upon creating, its
        // default alignment type is unspecified
        if (this.alignment != null) {
            return this.alignment.getHorizontalAlignment();
        } else {
            return null;
        }
    }

    /**
     * Gets vertical alignment.
     *
     * @return vertical alignment of this object.
     */
    public VerticalAlignment getVerticalAlignment() {
        if (this.alignment != null) {
            return this.alignment.getVerticalAlignment();
        } else {
            return null;
        }
    }

    /**
     * Gets margin model instance.
     *
     * @return margin model of this instance.
     */
    public MarginModel getMarginModel() {
        return this.marginModel;
    }

    /**
     * Gets outer space model.
     *
     * @return outer space model.
     */
    public OuterSpaceModel getOuterSpaceModel() {
        return this.outerSpaceModel;
    }

    /**
     * Sets outer space model given to this object.
     *
     * @param outerSpaceModel Outer space model.
     */
    public void setOuterSpaceModel(final OuterSpaceModel outerSpaceModel) {
        this.outerSpaceModel = outerSpaceModel;
    }

    /**
     * Update object to default values.
     */
    @Override
    public void updateDefaultData() {
        // Every part is replaced with a new default object, so no value from the old model is
        // kept.
        this.alignment = new AlignmentModel();
        this.marginModel = new MarginModel();
        this.setBackColor(DEFAULT_BACK_COLOR);
        this.setForeColor(DEFAULT_FORE_COLOR);
        this.setBoxBorder(new ItemBorder());
        this.setItemFont(new ItemFont());
        this.outerSpaceModel = new OuterSpaceModel();
    }

    /**
     * sets inner space model to this object.
     *
     * @param newMarginModel: margin model
     */
    public void setMarginModel(final MarginModel newMarginModel) {
        this.marginModel = newMarginModel;
    }

    /**
     * Sets alignment to this object.
     *
     * @param alignmentConfig: alignment configuration to be associated with this instance
     */
    public void setAlignmentModel(final AlignmentModel alignmentConfig) {
        this.alignment = alignmentConfig;
    }

    /**
     * gets alignment instance.
     *
     * @return alignment instance
     */
    public AlignmentModel getAlignmentModel() {
        return this.alignment;
    }

    /**
     * String whch represents this object.
     *
     * @return string representation of this object
     */
    @Override
    public String toString() {
        return "\t\t\t  [Alignment: \n" + "\t\t\t\t  " + ((this.alignment == null) ? "null" : this.alignment.toString()) + "\n" + "\t\t\t  "
                + " MarginModel: " + ((this.marginModel == null) ? "null" : this.marginModel.toString()) + "\n" + "\t\t\t  " + " ForeColor: "
                + ((this.getForeColor() == null) ? "null" : this.getForeColor().toString()) + "\n" + "\t\t\t  " + " BackColor: "
                + ((this.getBackColor() == null) ? "null" : this.getBackColor().toString()) + "\n" + "\t\t\t  " + " BoxBorder: "
                + ((this.getBoxBorder() == null) ? "null" : this.getBoxBorder().toString()) + "\n" + "\t\t\t  " + " ItemFont: "
                + ((this.getItemFont() == null) ? "null" : this.getItemFont().toString()) + "\n" + "\t\t\t  " + " OuterSpaceModel: "
                + ((this.outerSpaceModel == null) ? "null" : this.outerSpaceModel.toString()) + "]";
    }

    /**
     * Sets horizontal alignment type
     *
     * @param alignmentType horizontal alignment type; should be one of {HorizontalAlignEnum}
     */
    public void setHorizontalAlignmentType(final int alignmentType) {
        // The setters below create the alignment, margin or outer-space model on first use, so
        // they never fail on a model with that part unset.
        if (this.alignment == null) {
            this.alignment = new AlignmentModel();
        }
        this.alignment.setHorizontalAlignmentType(alignmentType);
    }

    /**
     * set horizontal alignment type. Always link alignment to character if
     * 'alignOnCharacter' is true
     *
     * @param alignmentType      horizontal alignment type; should be one of {HorizontalAlignEnum}.
     * @param alignOnCharacter link this alignment to character.
     */
    public void setHorizontalAlignmentType(final int alignmentType, final Character alignOnCharacter) {
        if (this.alignment == null) {
            this.alignment = new AlignmentModel();
        }
        this.alignment.setHorizontalAlignmentType(alignmentType, alignOnCharacter);
    }

    /**
     * set vertial alignment type.
     *
     * @param alignmentType vertical alignment type; should be one of {VerticalAlignmentEnum}.
     */
    public void setVerticalAlignmentType(final int alignmentType) {
        if (this.alignment == null) {
            this.alignment = new AlignmentModel();
        }
        this.alignment.setVerticalAlignmentType(alignmentType);
    }

    /**
     * sets inner vertical spacing type.
     *
     * @param spacingType      spacing type; should be one of {VerticalSpacingType}.
     */
    public void setInnerVerticalSpacingType(final int spacingType) {
        if (this.marginModel == null) {
            this.marginModel = new MarginModel();
        }
        this.marginModel.setVerticalSpacingType(spacingType);
    }

    /**
     * Updating the inner vertical line spacing.
     *
     * @param value to indicate whether adding the inner vertical line spacing
     */
    public void setInnerIsVerticalLineSpacing(final boolean value) {
        if (this.marginModel == null) {
            this.marginModel = new MarginModel();
        }
        this.marginModel.setVerticalLineSpacing(value);
    }

    /**
     * Sets inner top spacing.
     *
     * @param topSpacing: top margin of a block element
     */
    public void setInnerTopSpacing(final float topSpacing) {
        if (this.marginModel == null) {
            this.marginModel = new MarginModel();
        }
        this.marginModel.setTopSpacing(topSpacing);
    }

    /**
     * Sets inner bootom spacing.
     *
     * @param bottomSpacing: bottom margin of a text unit
     */
    public void setInnerBottomSpacing(final float bottomSpacing) {
        if (this.marginModel == null) {
            this.marginModel = new MarginModel();
        }
        this.marginModel.setBottomSpacing(bottomSpacing);
    }

    /**
     * Sets inner left margin.
     *
     * @param leftMargin: left margin of a text unit
     */
    public void setInnerLeftMargin(final float leftMargin) {
        if (this.marginModel == null) {
            this.marginModel = new MarginModel();
        }
        this.marginModel.setLeftPoints(leftMargin);
    }

    /**
     * Sets inner right margin.
     *
     * @param rightMargin: right margin of a text unit
     */
    public void setInnerRightMargin(final float rightMargin) {
        if (this.marginModel == null) {
            this.marginModel = new MarginModel();
        }
        this.marginModel.setRightPoints(rightMargin);
    }

    /**
     * sets outer vertical spacing type.
     *
     * @param spacingType      spacing type; should be one of {VerticalSpacingType}.
     */
    public void setOuterVerticalSpacingType(final int spacingType) {
        if (this.outerSpaceModel == null) {
            this.outerSpaceModel = new OuterSpaceModel();
        }
        this.outerSpaceModel.setVerticalSpacingType(spacingType);
    }

    /**
     * Updating the outer vertical line spacing.
     *
     * @param value to indicate whether adding the coter vertical line spacing
     */
    public void setOuterIsVerticalLineSpacing(final boolean value) {
        if (this.outerSpaceModel == null) {
            this.outerSpaceModel = new OuterSpaceModel();
        }
        this.outerSpaceModel.setVerticalLineSpacing(value);
    }

    /**
     * sets outer top spacing.
     *
     * @param topSpacing: top margin
     */
    public void setOuterTopSpacing(final float topSpacing) {
        if (this.outerSpaceModel == null) {
            this.outerSpaceModel = new OuterSpaceModel();
        }
        this.outerSpaceModel.setTopSpacing(topSpacing);
    }

    /**
     * Sets outer bottom spacing.
     *
     * @param bottomSpacing: bottom margin
     */
    public void setOuterBottomSpacing(final float bottomSpacing) {
        if (this.outerSpaceModel == null) {
            this.outerSpaceModel = new OuterSpaceModel();
        }
        this.outerSpaceModel.setBottomSpacing(bottomSpacing);
    }

    /**
     * Sets outer left margin.
     *
     * @param leftMargin: left margin
     */
    public void setOuterLeftMargin(final int leftMargin) {
        if (this.outerSpaceModel == null) {
            this.outerSpaceModel = new OuterSpaceModel();
        }
        // The outer left and right margins take ints and use setLeftPoints(int) and setRightPoints(int), unlike the float
        // setters for the inner margins.
        this.outerSpaceModel.setLeftPoints(leftMargin);
    }

    /**
     * Sets outer right margin.
     *
     * @param rightMargin: right margin
     */
    public void setOuterRightMargin(final int rightMargin) {
        if (this.outerSpaceModel == null) {
            this.outerSpaceModel = new OuterSpaceModel();
        }
        this.outerSpaceModel.setRightPoints(rightMargin);
    }


    /**
     * Reads the horizontal alignment (attribute horizontaltype) of a node.
     *
     * @param node node with the alignment attribute
     * @return 6001 left, 6002 center, 6003 right, or -1 when the node gives none
     */
    public int parseHorizontalAlignmentType(final ItemNode node) {
        node.setItemAttrib();
        for (ItemAttribute attr = node.getFirstAttribute(); attr != null; attr = node.getNextAttribute()) {
            if (attr.getTagType() == 3129 || attr.getTagType() == 3128) {
                switch (getNodeType(attr.getStringValue())) {
                    case 4009:
                        return 6002;
                    case 4010:
                        return 6001;
                    case 4011:
                        return 6003;
                    default:
                        break;
                }
            }
        }
        return -1;
    }
}
