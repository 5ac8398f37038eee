/*
 * Builds a standalone image instruction from an item node and its model node. The constructor
 * loads an ImageModel from the "standalonegraphicmodel" tag and then calls updateData. updateData
 * reads the attributes for scale, zoom, thumbnail size and position, and then walks the child
 * elements. Titles, attributions, explanatory text, captions and credit lines are collected in
 * itemDataList, while the graphic child becomes graphicData. After the walk the collected items
 * are appended to the graphic's instruction data, and the graphic gets the model's alignment and
 * spacing. Attributes have to be read before the children, because the graphic copies drawnToScale
 * and imagePosition at the moment it is built.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.io.IOException;
import java.util.Vector;

public class StandAloneImage extends XmlInstructionBoxBase {

    private boolean drawnToScale;
    private String thumbNailSize;
    /**
     * -1 means no zoom attribute was seen, and 0 means the zoom value could not be parsed.
     */
    private int maxZoom = -1;
    private GraphicData graphicData;
    private String captionText;
    /**
     * Collects child items in document order; they reach graphicData only at the end of
     * updateData, and only if a graphic child was found.
     */
    private Vector<XmlInstructionBoxBase> itemDataList = new Vector<XmlInstructionBoxBase>();
    /**
     * Scratch list for a single credit group; it is emptied after each group is copied into
     * itemDataList.
     */
    private Vector<XmlInstructionBoxBase> creditDataList = new Vector<XmlInstructionBoxBase>();
    /**
     * Stays 0 unless attribute 3039 is exactly "right" or "left".
     */
    private int imagePosition;

    /**
     * Copies the base state and drawnToScale, clones graphicData, and then sets its spacing from
     * this copy's model; thumbnail size, zoom, caption and the item lists keep their field
     * defaults.
     */
    public StandAloneImage(StandAloneImage drawingData) throws Exception {
        super(drawingData);
        drawnToScale = drawingData.drawnToScale;
        graphicData = new GraphicData(drawingData.graphicData);
        // The int cast truncates the spacing, so 4.7 points become 4.
        graphicData.setTopSpacing((int) drawingData.getOuterTopSpacing());
        graphicData.setBottomSpacing((int) drawingData.getOuterBottomSpacing());
    }

    public StandAloneImage(XmlInstructionBase parent, ItemNode objNode, ItemNode modelNode)
            throws IOException, Exception {
        setParent(parent);
        setInstructionTask(1022);

        drawnToScale = false;

        /* update the drawing model */
        modelNode.pushState(); // save state
        // If the tag is absent, no model is set, so the alignment and spacing getters below return
        // their defaults of 6002 and 0.
        if (modelNode.setCurrentTag("standalonegraphicmodel")) {
            setInstructModel(new ImageModel(modelNode));
        }
        modelNode.popState(); // restore
        updateData(objNode, modelNode);
    }

    public GraphicData getGraphicData() {
        return graphicData;
    }

    public void setGraphicData(final GraphicData graphicData) {
        this.graphicData = graphicData;
    }
    
    /**
     * Reads this element's attributes into fields, then walks its children. The attributes must
     * come first because the graphic child takes drawnToScale and imagePosition when it is built.
     */
    public void updateData(ItemNode objNode, ItemNode modelNode) throws IOException, Exception {
        int attrCode;
        // parse the attributes
        objNode.setItemAttrib();

        ItemAttribute tagItemAttr = objNode.getFirstAttribute();
        while (tagItemAttr != null) {
            attrCode = tagItemAttr.getTagType();
            switch (attrCode) {
                case 2158: // whether it is drawn to
                    // scale is determined
                    // from this value
                    switch (getNodeType(tagItemAttr.getStringValue())) {
                        // Only node type 4004 sets drawnToScale; any other value clears it, so the
                        // last such attribute decides.
                        case 4004:
                            drawnToScale = true;
                            break;
                        default:
                            drawnToScale = false;
                            break;
                    }
                    break;
                case 2880: // maximum zoom, optionally suffixed with "x"
                {
                    String maxZoomStr = tagItemAttr.getStringValue();
                    // A trailing "x" is dropped before parsing: "4x" gives 4, "abc" gives 0, and
                    // an empty string fails to parse and also gives 0.
                    if (maxZoomStr.endsWith("x")) {
                        maxZoomStr = maxZoomStr.substring(0, maxZoomStr.length() - 1);
                    }
                    try {
                        maxZoom = Integer.parseInt(maxZoomStr);
                    } catch (NumberFormatException e) {
                        maxZoom = 0;
                    }
                }
                break;
                case 2879:
                    // Stored as given, without checking or conversion.
                    thumbNailSize = tagItemAttr.getStringValue();
                    break;
                case 3039: // image position relative to the text: left or right
                {
                    String alignKey = tagItemAttr.getStringValue();
                    // Any value other than "right" or "left" leaves itemAlign at 0, which matches
                    // neither case below, so imagePosition keeps its earlier value.
                    int itemAlign = 0;
                    if (alignKey.equals("right")) {
                        itemAlign = 6003;
                    } else if (alignKey.equals("left")) {
                        itemAlign = 6001;
                    }
                    getNodeType(tagItemAttr.getStringValue());
                    switch (itemAlign) {
                        case 6003:
                            imagePosition = 6003;
                            break;
                        case 6001:
                            imagePosition = 6001;
                            break;
                    }
                    break;
                }
            }
            tagItemAttr = objNode.getNextAttribute();
        }
        // The matching popState at the end of the method returns the object node to this element
        // after the child walk moves it.
        objNode.pushState();
        boolean hasNext = objNode.setToChild();
        while (hasNext) {
            int objType = objNode.getTagType();
            switch (objType) {
                case 4021:
                    // The title's own model is replaced by the shared title model from the item
                    // display model.
                    TitleData objTitle = new TitleData(this, objNode, modelNode);

                    objTitle.setInstructModel((getItemDataManager().getInfoModel().getItemDisplayModel()
                            .getTitleModel()));

                    itemDataList.add(objTitle);
                    break;
                case 2239: {
                    AttributionData objAttribution = new AttributionData(this, objNode, modelNode);
                    itemDataList.add(objAttribution);
                    break;
                }
                case 2238: {
                    // The explanatory text takes its font from the box model when both the box
                    // model and its font exist; otherwise it uses the inherited font.
                    BoxModel blockModel = getItemDataManager().getInfoModel().getItemDisplayModel()
                            .getExplanatoryTextModel().getBoxModel();
                    ItemFont itemFont = getItemFont();
                    if ((blockModel != null) && (blockModel.getItemFont() != null)) {
                        itemFont = blockModel.getItemFont();
                    }
                    BlockData objTextBlock = new BlockData(this, objNode, modelNode, itemFont);

                    // handle explanatory text positioning
                    objTextBlock.setInstructModel((getItemDataManager().getInfoModel().getItemDisplayModel()
                            .getExplanatoryTextModel()));

                    // Placement 8006 gives vertical alignment 6005, and anything else gives 6006.
                    // The box model comes from the display model, so every later user of that
                    // object sees the change.
                    if (getItemDataManager().getInfoModel().getItemDisplayModel().getExplanatoryTextModel()
                            .getPlacement() == 8006) {
                        blockModel.setVerticalAlignmentType(6005);
                    } else {
                        blockModel.setVerticalAlignmentType(6006);
                    }
                    itemDataList.add(objTextBlock);
                    break;
                }
                case 4018:
                    // Each graphic child replaces graphicData with a null model node, but each is
                    // also passed to addItemData, so with several graphics only the last one
                    // receives the collected items.
                    graphicData = new GraphicData(this, objNode, null);
                    // Uses the values read from the attributes above, which is why the attribute
                    // loop has to run first.
                    graphicData.setDrawnToScale(drawnToScale);
                    graphicData.setIsInLine(false);
                    graphicData.setImagePosition(imagePosition);
                    graphicData.setTopSpacing((int) getOuterTopSpacing());
                    graphicData.setBottomSpacing((int) getOuterBottomSpacing());
                    addItemData(graphicData);
                    break;
                case 4023: {
                    BoxModel blockModel = getItemDataManager().getInfoModel().getItemDisplayModel()
                            .getCaptionModel().getBoxModel();
                    ItemFont itemFont = getItemFont();
                    if (blockModel != null) {
                        itemFont = blockModel.getItemFont();
                    }
                    BlockData objCaption = new BlockData(this, objNode, modelNode, itemFont);
                    // captionText holds the string from the last caption that has text data.
                    if (objCaption.getTextData() != null) {
                        captionText = objCaption.getTextData().getString();
                    }

                    // handle caption positioning
                    objCaption.setInstructModel((getItemDataManager().getInfoModel().getItemDisplayModel()
                            .getCaptionModel()));

                    if (getItemDataManager().getInfoModel().getItemDisplayModel().getCaptionModel()
                            .getPlacement() == 8006) {
                        blockModel.setVerticalAlignmentType(6005);
                    } else {
                        blockModel.setVerticalAlignmentType(6006);
                    }
                    itemDataList.add(objCaption);
                    break;
                }
                // A credit line placed directly under the image goes straight into itemDataList,
                // with the same font and placement rules as the explanatory text.
                case 2223: {
                    // a standalone graphic may contain image credit lines

                    BoxModel blockModel = getItemDataManager().getInfoModel().getItemDisplayModel()
                            .getMandatoryCreditLineModel().getBoxModel();
                    ItemFont itemFont = getItemFont();
                    if ((blockModel != null) && (blockModel.getItemFont() != null)) {
                        itemFont = blockModel.getItemFont();
                    }
                    BlockData objMandatoryCreditLine = new BlockData(this, objNode, modelNode, itemFont);
                    objMandatoryCreditLine.setInstructModel((getItemDataManager().getInfoModel().getItemDisplayModel()
                            .getMandatoryCreditLineModel()));

                    if (getItemDataManager().getInfoModel().getItemDisplayModel().getMandatoryCreditLineModel()
                            .getPlacement() == 8006) {
                        blockModel.setVerticalAlignmentType(6005);
                    } else {
                        blockModel.setVerticalAlignmentType(6006);
                    }
                    itemDataList.add(objMandatoryCreditLine);

                    break;
                }
                // Walks the children of a credit group. The push and pop let the outer loop
                // continue from the group element's next sibling, even though hasNext is reused
                // and ends false here.
                case 2741: {
                    objNode.pushState();
                    hasNext = objNode.setToChild();
                    while (hasNext) {
                        objType = objNode.getTagType();
                        switch (objType) {
                            case 2223: {
                                BoxModel blockModel = getItemDataManager().getInfoModel().getItemDisplayModel()
                                        .getMandatoryCreditLineModel().getBoxModel();
                                ItemFont itemFont = getItemFont();
                                if ((blockModel != null) && (blockModel.getItemFont() != null)) {
                                    itemFont = blockModel.getItemFont();
                                }

                                BlockData objTextBlock = new BlockData(this, objNode, modelNode, itemFont);
                                objTextBlock.setInstructModel((getItemDataManager().getInfoModel().getItemDisplayModel()
                                        .getMandatoryCreditLineModel()));

                                if (getItemDataManager().getInfoModel().getItemDisplayModel()
                                        .getMandatoryCreditLineModel().getPlacement() == 8006) {
                                    blockModel.setVerticalAlignmentType(6005);
                                } else {
                                    blockModel.setVerticalAlignmentType(6006);
                                }
                                creditDataList.add(objTextBlock);
                                break;
                            }
                            // Children of the group other than credit lines are skipped.
                            default:
                                break;

                        }
                        hasNext = objNode.setToNext();
                    }
                    // creditDataList is cleared after each group, so only this group's credit
                    // lines are added.
                    itemDataList.addAll(creditDataList);
                    creditDataList.clear();
                    objNode.popState();
                }
                break;
            }
            hasNext = objNode.setToNext();
        }

        // With no graphic child, the collected items are not attached to anything.
        if (graphicData != null) {
            graphicData.getInstructData().addAll(itemDataList);
            // Falls back to 6002 when no image model was loaded.
            graphicData.setHorizAlignment(getHorizontalAlignmentType());
            graphicData.setTopSpacing((int) getOuterTopSpacing());
            graphicData.setBottomSpacing((int) getOuterBottomSpacing());
        }
        objNode.popState();
    }

    /**
     * Set the default properties (alignment, etc) for this data.
     */
    @Override
    public AlignmentModel setDefaultAlignments() {
        // The default alignment has only a horizontal part, of type 6001.
        AlignmentModel alignments = new AlignmentModel();
        HorizontalAlignment defaultHaz = new HorizontalAlignment();
        defaultHaz.setAlignmentType(6001);
        alignments.setHorizontalAlignment(defaultHaz);
        return alignments;
    }

    /**
     * Get the horizontal alignment type.
     */
    @Override
    public int getHorizontalAlignmentType() {
        if (getInstructModel() != null) {
            // The cast assumes the model set by the constructor is an ImageModel.
            return ((ImageModel) getInstructModel()).getHorizontalAlignmentType();
        }
        return 6002;
    }

    /**
     * Get the top spacing for this standalone image
     */
    @Override
    public float getOuterTopSpacing() {
        // Returns 0 when there is no model or no spacing model; the bottom spacing below follows
        // the same rule.
        if (getInstructModel() != null) {
            OuterSpaceModel spaceModel = ((ImageModel) getInstructModel()).getSpacing();
            if (spaceModel != null) {
                return spaceModel.getTopSpacing();
            }
        }
        return 0f;
    }

    /**
     * Get the bottom spacing for this standalone image
     */
    @Override
    public float getOuterBottomSpacing() {
        if (getInstructModel() != null) {
            OuterSpaceModel spaceModel = ((ImageModel) getInstructModel()).getSpacing();
            if (spaceModel != null) {
                return spaceModel.getBottomSpacing();
            }
        }
        return 0f;
    }

    public String getThumbNailSize() {
        return thumbNailSize;
    }

    public void setThumbNailSize(String thumbNailSize) {
        this.thumbNailSize = thumbNailSize;
    }

    public int getMaxZoom() {
        return maxZoom;
    }

    public void setMaxZoom(int maxZoom) {
        this.maxZoom = maxZoom;
    }

    public String getCaptionText() {
        return captionText;
    }

    public void setCaptionText(String captionText) {
        this.captionText = captionText;
    }


}
