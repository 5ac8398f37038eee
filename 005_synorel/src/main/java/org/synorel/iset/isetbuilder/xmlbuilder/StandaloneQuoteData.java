/*
 * Builds a standalone quote instruction. The constructor loads a StandaloneQuoteModel of variant
 * 2, so the border element is read, and then buildQuoteItems walks the object node's children.
 * Paragraphs, credit lines, attributions and credit groups are gathered into one ProseData, which
 * is added as a single item after the walk. Each credit line is aligned to the quote box's left or
 * right margin, and it is given top spacing when it has none. The border and margin getters read
 * the quote model, not the fields that the setters write. updateMandatoryCreditLine adds one more
 * credit block outside that walk.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;
import java.io.IOException;
import java.util.Vector;

public class StandaloneQuoteData extends XmlInstructionBoxBase {

    /**
     * Written only by the setters below; getnBorderType, getnBorderWidth and getBorderColor read
     * the quote model's box border instead.
     */
    int nBorderType;
    int nBorderWidth;
    Color cBorderColor;
    int nHorzAlignmentType;
    private Vector<XmlInstructionBase> instructionItems = new Vector<XmlInstructionBase>();

    /**
     * Leaves the model unset; getSaQIndent returns 0 in this state, while the border and margin
     * getters cast the model directly.
     */
    public StandaloneQuoteData() {
    }

    public StandaloneQuoteData(XmlInstructionBase parent, ItemNode objNode, ItemNode modelNode)
            throws IOException, Exception {
        setParent(parent);
        setInstructionTask(1186);
        // Places the object node on the standalone_quote tag before its children are walked.
        objNode.setCurrentTag("standalone_quote");

        // The model node is saved across model construction and the item walk, because the group
        // branch moves it with setCurrentTag; popState puts it back for the caller.
        modelNode.pushState(); // save state
        // Variant 2 lets the model read the border element, since only variant 1 skips it.
        setInstructModel(new StandaloneQuoteModel(modelNode, 2));

        buildQuoteItems(objNode, modelNode);

        modelNode.popState(); // restore
    }

    /**
     * Collects every recognised child into one ProseData and adds it once after the loop. The push
     * and pop keep the object node's position for the caller.
     */
    private void buildQuoteItems(ItemNode objNode, ItemNode modelNode) throws Exception {
        objNode.pushState();
        boolean hasNext = objNode.setToChild();

        ProseData data = new ProseData();

        // Keeps the most recent paragraph, so that a later attribution can copy its right margin.
        ParagraphData cmdrparagraph = null;
        while (hasNext) // scroll through the tag list
        {
            int objType = objNode.getTagType();
            switch (objType) {
                // Both tag types build a paragraph indented by the model's saqIndent. The model
                // node is saved around the build so each paragraph starts from the same model
                // position.
                case 2144:
                case 3169:

                    modelNode.pushState(); // save the model state
                    cmdrparagraph = new ParagraphData(this, objNode, modelNode);
                    cmdrparagraph.setSaqIndent(getSaQIndent());

                    data.addItemData(cmdrparagraph);

                    modelNode.popState(); // restore the model state
                    break;
                case 2223: // the mandatory credit line
                {
                    int alignType;

                    ItemDisplayModel itemModel = getItemDataManager().getInfoModel()
                            .getItemDisplayModel();
                    ItemFont itemFont = getItemFont();
                    // The font comes from the credit-line box model only when the display model,
                    // the credit-line model, its box model and its font are all present; otherwise
                    // the inherited font is used.
                    if ((itemModel != null && itemModel.getMandatoryCreditLineModel() != null)
                            && (itemModel.getMandatoryCreditLineModel().getBoxModel() != null) && (itemModel.getMandatoryCreditLineModel().getBoxModel().getItemFont() != null)) {
                        itemFont = itemModel.getMandatoryCreditLineModel().getBoxModel().getItemFont();
                    }

                    BlockData objData = new BlockData(this, objNode, modelNode, itemFont);
                    // This is the display model's own credit-line model, so the alignment, margin
                    // and spacing changes below apply to that shared object.
                    objData.setInstructModel((getItemDataManager().getInfoModel().getItemDisplayModel()
                            .getMandatoryCreditLineModel()));

                    // Setting a default of 6001 here makes sure the alignment read on the next
                    // statement is not null.
                    if (((BlockModel) objData.getInstructModel()).getBoxModel().getHorizontalAlignment() == null) {
                        // default left
                        ((BlockModel) objData.getInstructModel()).getBoxModel().setHorizontalAlignmentType(6001);
                    }
                    // align the credit line with the quote's margins
                    alignType = ((BlockModel) objData.getInstructModel()).getBoxModel().getHorizontalAlignment().getAlignmentType();
                    // A left-aligned line takes the quote's left margin as its inner left margin;
                    // for example, a quote margin of 18 points gives 18. A right-aligned line
                    // takes the right margin. Other alignment types keep their margins.
                    if (alignType == 6001) {
                        ((BlockModel) objData.getInstructModel()).getBoxModel().setHorizontalAlignmentType(
                                6001);
                        ((BlockModel) objData.getInstructModel()).getBoxModel().setInnerLeftMargin(
                                ((StandaloneQuoteModel) getInstructModel()).getBoxModel().getMarginModel().getLeftPoints());
                    } else if (alignType == 6003) {
                        ((BlockModel) objData.getInstructModel()).getBoxModel().setHorizontalAlignmentType(
                                6003);
                        ((BlockModel) objData.getInstructModel()).getBoxModel().setInnerRightMargin(
                                ((StandaloneQuoteModel) getInstructModel()).getBoxModel().getMarginModel().getRightPoints());
                    }

                    data.addItemData(objData);

                    // Top spacing of 0 becomes 1 and other values stay as they are; because the
                    // model is shared, a second credit line already finds 1.
                    if (((BlockModel) objData.getInstructModel()).getBoxModel().getOuterSpaceModel().getTopSpacing() == 0.f) {
                        ((BlockModel) objData.getInstructModel()).getBoxModel().getOuterSpaceModel().setTopSpacing(
                                ((BlockModel) objData.getInstructModel()).getBoxModel().getOuterSpaceModel().getTopSpacing() + 1.0f);
                    }

                }
                break;

                case 2239: {
                    // get the attribution information
                    ItemBorder quoteBorder = new ItemBorder();
                    quoteBorder.setBorderType(15001);
                    AttributionData attrib = new AttributionData(this, objNode, modelNode, true);
                    // The right margin is copied only when a paragraph came before this
                    // attribution.
                    if (cmdrparagraph != null) {
                        ((BlockModel) attrib.getInstructModel()).getBoxModel().setInnerRightMargin(
                                cmdrparagraph.getRightMarginPoints());
                    }
                    ((BlockModel) attrib.getInstructModel()).getBoxModel().setItemFont(
                            ((BlockModel) attrib.getInstructModel()).getBoxModel().getItemFont());
                    ((BlockModel) attrib.getInstructModel()).getBoxModel().setBoxBorder(quoteBorder);

                    data.addItemData(attrib);

                }
                break;

                case 2741: {
                    int alignType;
                    // Starting at -1 means the first credit line raises the count to 0, which
                    // marks it for extra spacing.
                    int creditLineCount = -1;

                    objNode.pushState();
                    hasNext = objNode.setToChild();
                    while (hasNext) {
                        objType = objNode.getTagType();
                        switch (objType) {
                            case 2223: {
                                creditLineCount++;

                                ItemDisplayModel itemModel = getItemDataManager().getInfoModel().getItemDisplayModel();

                                ItemFont itemFont = getItemFont();
                                if ((itemModel != null && itemModel.getMandatoryCreditLineModel() != null) && (itemModel.getMandatoryCreditLineModel().getBoxModel() != null) && (itemModel.getMandatoryCreditLineModel().getBoxModel().getItemFont() != null)) {
                                    itemFont = itemModel.getMandatoryCreditLineModel().getBoxModel().getItemFont();
                                }

                                // Moves the model node to the credit-line model tag and builds a
                                // new BlockModel from it for each line, rather than using the
                                // display model's shared credit-line model.
                                modelNode.setCurrentTag("mandatorycreditlinemodel");
                                BlockData objData = new BlockData(this, objNode, modelNode, itemFont);
                                objData.setInstructModel((new BlockModel(modelNode)));

                                // Check for a missing alignment before it is read.
                                if (((BlockModel) objData.getInstructModel()).getBoxModel().getHorizontalAlignment() == null) {
                                    // default left
                                    ((BlockModel) objData.getInstructModel()).getBoxModel().setHorizontalAlignmentType(6001);
                                }
                                // align the credit line with the quote's margins
                                alignType = ((BlockModel) objData.getInstructModel()).getBoxModel().getHorizontalAlignment().getAlignmentType();
                                if (alignType == 6001) {
                                    ((BlockModel) objData.getInstructModel()).getBoxModel().setHorizontalAlignmentType(6001);
                                    ((BlockModel) objData.getInstructModel()).getBoxModel().setInnerLeftMargin(((StandaloneQuoteModel) getInstructModel()).getBoxModel().getMarginModel().getLeftPoints());
                                } else if (alignType == 6003) {
                                    ((BlockModel) objData.getInstructModel()).getBoxModel().setHorizontalAlignmentType(6003);
                                    ((BlockModel) objData.getInstructModel()).getBoxModel().setInnerRightMargin(((StandaloneQuoteModel) getInstructModel()).getBoxModel().getMarginModel().getRightPoints());
                                }
                                // add line spacing to first one
                                if (creditLineCount == 0) {
                                    if (((BlockModel) objData.getInstructModel()).getBoxModel().getOuterSpaceModel() == null) {
                                        ((BlockModel) objData.getInstructModel()).getBoxModel().setOuterSpaceModel(new OuterSpaceModel());
                                    }

                                    ((BlockModel) objData.getInstructModel()).getBoxModel().getOuterSpaceModel().setVerticalLineSpacing(true);
                                    ((BlockModel) objData.getInstructModel()).getBoxModel().getOuterSpaceModel().setTopSpacing(((BlockModel) objData.getInstructModel()).getBoxModel().getOuterSpaceModel().getTopSpacing() + 1.0f);

                                }

                                data.addItemData(objData);
                            }
                            break;
                        }

                        hasNext = objNode.setToNext();
                    }

                    // Runs after each group and appends instructionItems to this instruction's
                    // data.
                    if (getInstructData() != null) {
                        getInstructData().addAll(instructionItems);
                    }

                    objNode.popState();
                }
                break;
            }
            hasNext = objNode.setToNext();
        } // end of loop
        // Added even when no children were recognised, in which case the ProseData is empty.
        addItemData(data);

        objNode.popState();
    }

    /**
     * Returns the border type from the quote model's box border, or 15001 when there is no border.
     */
    public int getnBorderType() {
        if (((StandaloneQuoteModel) getInstructModel()).getBoxModel().getBoxBorder() != null) {
            return ((StandaloneQuoteModel) getInstructModel()).getBoxModel().getBoxBorder().getBorderType();
        }
        return 15001;
    }

    public float getLeftMargin() {
        return ((StandaloneQuoteModel) getInstructModel()).getBoxModel().getMarginModel().getLeftPoints();
    }

    public float getRightMargin() {
        return ((StandaloneQuoteModel) getInstructModel()).getBoxModel().getMarginModel().getRightPoints();
    }

    public void setnBorderType(int nBorderType) {
        this.nBorderType = nBorderType;
    }

    /**
     * Returns 0 when the box has no border.
     */
    public int getnBorderWidth() {
        if (((StandaloneQuoteModel) getInstructModel()).getBoxModel().getBoxBorder() != null) {
            return ((StandaloneQuoteModel) getInstructModel()).getBoxModel().getBoxBorder().getWidth();
        }
        return 0;
    }

    public void setnBorderWidth(int nBorderWidth) {
        this.nBorderWidth = nBorderWidth;
    }

    @Override
    public Color getBorderColor() {
        if (((StandaloneQuoteModel) getInstructModel()).getBoxModel().getBoxBorder() != null) {
            return ((StandaloneQuoteModel) getInstructModel()).getBoxModel().getBoxBorder().getColor();
        }
        return Color.white;
    }

    public void setBorderColor(Color cBorderColor) {
        this.cBorderColor = cBorderColor;
    }

    public int getnHorzAlignmentType() {
        return nHorzAlignmentType;
    }

    public void setnHorzAlignmentType(int nHorzAlignmentType) {
        this.nHorzAlignmentType = nHorzAlignmentType;
    }

    /**
     * Returns 0 when no model is set or the model is not a StandaloneQuoteModel.
     */
    public int getSaQIndent() {
        if (getInstructModel() != null && getInstructModel() instanceof StandaloneQuoteModel) {
            return ((StandaloneQuoteModel) getInstructModel()).getSaqIndent();
        }
        return 0;
    }

    /**
     * Builds one credit block with the display model's credit-line model. It defaults the
     * alignment to 6001, makes sure an outer space model exists, turns on vertical line spacing
     * and raises top spacing from 0 to 1. It does not align the block to the quote margins.
     */
    public void updateMandatoryCreditLine(ItemNode objNode, ItemNode modelNode)
            throws Exception {
        // displays the creditline and the footnote text..

        ItemDisplayModel itemModel = getItemDataManager().getInfoModel().getItemDisplayModel();

        ItemFont itemFont = getItemFont();

        if ((itemModel != null && itemModel.getMandatoryCreditLineModel() != null) && (itemModel.getMandatoryCreditLineModel().getBoxModel() != null) && (itemModel.getMandatoryCreditLineModel().getBoxModel().getItemFont() != null)) {
            itemFont = itemModel.getMandatoryCreditLineModel().getBoxModel().getItemFont();
        }

        BlockData objData = new BlockData(this, objNode, modelNode, itemFont);
        // The block is added before its model is set, and the changes below still apply to the
        // same block object.
        addItemData(objData);

        objData.setInstructModel(getItemDataManager().getInfoModel().getItemDisplayModel().getMandatoryCreditLineModel());

        if (((BlockModel) objData.getInstructModel()).getBoxModel().getHorizontalAlignment() == null) {
            // default left
            ((BlockModel) objData.getInstructModel()).getBoxModel().setHorizontalAlignmentType(6001);
        }
        // make sure an outer spacing model exists
        if (((BlockModel) objData.getInstructModel()).getBoxModel().getOuterSpaceModel() == null) {
            ((BlockModel) objData.getInstructModel()).getBoxModel().setOuterSpaceModel(new OuterSpaceModel());
        }

        ((BlockModel) objData.getInstructModel()).getBoxModel().getOuterSpaceModel().setVerticalLineSpacing(true);

        if (((BlockModel) objData.getInstructModel()).getBoxModel().getOuterSpaceModel().getTopSpacing() == 0.f) {
            ((BlockModel) objData.getInstructModel()).getBoxModel().getOuterSpaceModel().setTopSpacing(((BlockModel) objData.getInstructModel()).getBoxModel().getOuterSpaceModel().getTopSpacing() + 1.0f);
        }
    }
}
