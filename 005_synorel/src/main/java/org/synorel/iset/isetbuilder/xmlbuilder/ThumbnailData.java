package org.synorel.iset.isetbuilder.xmlbuilder;

import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceGraphicData;

/**
 * Instruction data for a thumbnail image, filled from an item node's attributes and children, with
 * an optional model built from tag data.
 */
public class ThumbnailData extends XmlInstructionBoxBase {

    private boolean thumbnail = true;
    private int zoomLevel;
    private String thumbnailSize;  //thumbnail XML size
    private ThumbnailModel model;
    private boolean interactive;
    private String name;
    private boolean fixedSize;
    private int baseLine;
    private int leftMinSpacing;
    private int rightMinSpacing;
    private int topSpacing;
    private int bottomSpacing;
    /**
     * -1 means no alignment was parsed, so getHorizontalAlignmentType falls back to the base class
     * value.
     */
    private int horizAlignment = -1;
    private int vertAlignment;
    private boolean drawnToScale;
    private int width;
    private int height;
    private boolean inline;
    /**
     * -1 means no underline type was taken from the model's text model.
     */
    private int nColumnNameUnderLineType = -1;

    /**
     * Copy constructor; the model is rebuilt through its own copy constructor rather than shared
     * with the source.
     */
    public ThumbnailData(ThumbnailData imgData) throws Exception {
        super(imgData);
        // The model stays null if the source was built without tag data.
        this.model = imgData.model != null ? new ThumbnailModel(imgData.model) : null;
        interactive = imgData.interactive;
        name = imgData.name;
        fixedSize = imgData.fixedSize;
        baseLine = imgData.baseLine;
        leftMinSpacing = imgData.leftMinSpacing;
        rightMinSpacing = imgData.rightMinSpacing;
        topSpacing = imgData.topSpacing;
        bottomSpacing = imgData.bottomSpacing;
        horizAlignment = imgData.horizAlignment;
        vertAlignment = imgData.vertAlignment;
        drawnToScale = imgData.drawnToScale;
        width = imgData.width;
        height = imgData.height;
        // thumbnail, zoomLevel, thumbnailSize and nColumnNameUnderLineType are not copied and keep
        // their field defaults in the copy.
        inline = imgData.inline;
    }

    public ThumbnailData() {
    }

    /**
     * Without tag data no model is set and nColumnNameUnderLineType stays -1.
     */
    public ThumbnailData(XmlInstructionBase parent, ItemNode itemData, ItemNode tagData) throws Exception {
        setParent(parent);
        setInstructionTask(1180);
        if (tagData != null) {
            model = new ThumbnailModel(tagData);
            if (model.getTextModel() != null) {
                this.nColumnNameUnderLineType = model.getTextModel().getUnderLineType();
            }
            setInstructModel(model);
        }

        // Attributes are parsed before inline and drawnToScale are forced to false, so nothing in
        // updateData can leave either flag set.
        this.updateData(itemData, tagData);
        inline = false;
        drawnToScale = false;
    }

    /**
     * Reads the item's attributes, then walks its direct children; the item node's cursor state is
     * saved and restored around the child walk so the caller's position is kept.
     */
    public void updateData(ItemNode itemData, ItemNode tagData) throws Exception {
        itemData.setItemAttrib();
        ItemAttribute itemAttribute = itemData.getFirstAttribute();
        int tagType = 0;

        while (itemAttribute != null) {
            tagType = itemAttribute.getTagType();
            switch (tagType) {
                case 2231:
                    // The flag is true only when the value maps to 4004; any other value clears
                    // it.
                    setInteractive(getNodeType(itemAttribute.getStringValue()) == 4004);
                    break;

                case 2232:
                    setFixedSize(getNodeType(itemAttribute.getStringValue()) == 4004);
                    break;

                case 4012:
                    setBaseLine(itemAttribute.getIntValue());
                    break;

                case 2233:
                    setLeftMinSpacing(itemAttribute.getIntValue());
                    break;

                case 2234:
                    setRightMinSpacing(itemAttribute.getIntValue());
                    break;

                case 2237:
                    // Only 4009, 4010 and 4011 are mapped; any other value leaves the previous
                    // horizontal alignment, -1 by default.
                    switch (getNodeType(itemAttribute.getStringValue())) {
                        case 4009:
                            setHorizAlignment(8005);
                            break;

                        case 4010:
                            setHorizAlignment(8004);
                            break;

                        case 4011:
                            setHorizAlignment(8003);
                            break;
                    }
                    break;

                case 4013:
                    setName(itemAttribute.getFileName());
                    break;

                case 4001:
                    // Width and height are stored directly; unlike the other attributes, no setter
                    // is called for them.
                    width = itemAttribute.getIntValue();
                    break;

                case 4002:
                    height = itemAttribute.getIntValue();
                    break;
            }

            itemAttribute = itemData.getNextAttribute();
        }

        itemData.pushState();
        boolean childFound = itemData.setToChild();
        // Only children of type 2719 are kept, as voice graphic items; other children are skipped.
        while (childFound) {
            tagType = itemData.getTagType();
            switch (tagType) {
                case 2719:
                    XmlVoiceGraphicData voiceItem = new XmlVoiceGraphicData(this, itemData);
                    this.addItemData(voiceItem);
                    break;
            }
            childFound = itemData.setToNext();
        }
        itemData.popState();
    }

    /**
     * Gets interactive.
     *
     * @return The interactive
     */
    public boolean getInteractive() {
        return interactive;
    }

    /**
     * Sets interactive.
     *
     * @param value The interactive
     */
    public void setInteractive(boolean value) {
        interactive = value;
    }

    /**
     * Sets name.
     *
     * @param value The name
     * @throws Exception The exception
     */
    public void setName(String value) throws Exception {
        name = value;
    }

    /**
     * Gets name.
     *
     * @return The name
     */
    public String getName() {
        return this.name;
    }

    /**
     * Gets fixed size.
     *
     * @return The fixed size
     */
    public boolean getFixedSize() {
        return fixedSize;
    }

    /**
     * Sets fixed size.
     *
     * @param value The fixed size
     */
    public void setFixedSize(boolean value) {
        fixedSize = value;
    }

    /**
     * Gets base line.
     *
     * @return The base line
     */
    public int getBaseLine() {
        return baseLine;
    }

    /**
     * Sets base line.
     *
     * @param value The base line
     */
    public void setBaseLine(int value) {
        baseLine = value;
    }

    /**
     * Gets left min spacing.
     *
     * @return The left min spacing
     */
    public int getLeftMinSpacing() {
        return leftMinSpacing;
    }

    /**
     * Sets left min spacing.
     *
     * @param value The left min spacing
     */
    public void setLeftMinSpacing(int value) {
        leftMinSpacing = value;
    }

    /**
     * Gets right min spacing.
     *
     * @return The right min spacing
     */
    public int getRightMinSpacing() {
        return rightMinSpacing;
    }

    /**
     * Sets right min spacing.
     *
     * @param value The right min spacing
     */
    public void setRightMinSpacing(int value) {
        rightMinSpacing = value;
    }

    /**
     * Sets horiz alignment.
     *
     * @param value The horiz alignment
     */
    public void setHorizAlignment(int value) {
        horizAlignment = value;
    }

    /**
     * Gets horizontal alignment type.
     *
     * @return The horizontal alignment type
     */
    @Override
    public int getHorizontalAlignmentType() {
        // An alignment parsed in updateData overrides the inherited one.
        if (horizAlignment != -1) {
            return horizAlignment;
        }
        return super.getHorizontalAlignmentType();
    }

    /**
     * Sets vert alignment.
     *
     * @param value The vert alignment
     */
    public void setVertAlignment(int value) {
        vertAlignment = value;
    }

    /**
     * Gets width.
     *
     * @return The width
     */
    public int getWidth() {
        return this.width;
    }

    /**
     * Gets height.
     *
     * @return The height
     */
    public int getHeight() {
        return this.height;
    }

    /**
     * @return Returns the inline.
     */
    public boolean isInline() {
        return inline;
    }

    /**
     * @param inline The inline to set.
     */
    public void setIsInLine(boolean inline) {
        this.inline = inline;
    }

    /**
     * Is drawn to scale boolean.
     *
     * @return The boolean
     */
    public boolean isDrawnToScale() {
        return drawnToScale;
    }

    /**
     * Sets drawn to scale.
     *
     * @param value The drawn to scale
     */
    public void setDrawnToScale(boolean value) {
        drawnToScale = value;
    }

    /**
     * Sets top spacing.
     *
     * @param value The top spacing
     */
    public void setTopSpacing(int value) {
        topSpacing = value;
    }

    /**
     * Sets bottom spacing.
     *
     * @param value The bottom spacing
     */
    public void setBottomSpacing(int value) {
        bottomSpacing = value;
    }

    /**
     * Gets outer top spacing.
     *
     * @return The outer top spacing
     */
    @Override
    public float getOuterTopSpacing() {
        return topSpacing;
    }

    /**
     * Gets outer bottom spacing.
     *
     * @return The outer bottom spacing
     */
    @Override
    public float getOuterBottomSpacing() {
        return bottomSpacing;
    }

    public int getNColumnNameUnderLineType() {
        return this.nColumnNameUnderLineType;
    }

    public void setNColumnNameCodeUnderLineType(int nDropdownUnderLineCode) {
        this.nColumnNameUnderLineType = nDropdownUnderLineCode;
    }

    public boolean isThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(boolean thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getZoomlevel() {
        return zoomLevel;
    }

    public void setZoomlevel(int zoomlevel) {
        this.zoomLevel = zoomlevel;
    }

    public String getThumbnailSize() {
        return thumbnailSize;
    }

    public void setThumbnailSize(String thumbnailSize) {
        this.thumbnailSize = thumbnailSize;
    }
    
}
