package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

/**
 * ThumbnailData class holds the instruction data for the thumbnail images that are
 * embedded within a testlet. This class maintains the style attributes of the thumbnail
 * image as rendered within the instruction window of the interface.
 * 
 * @see InstructionBase
 * @see InstructionBoxBase
 * @see LinkData
 */
public class ThumbnailData extends GraphicData {

    /** This member holds the zoom level for the interface instruction window */
    private int zoomLevel;
    
    /** This member holds the size of the thumbnail image */
    private String thumbnailSize;
    
    /** This member holds the text to display in the caption */
    private String captionText;

    /**
     * ThumbnailData constructor method
     * @param gImage        - Graphic data to render image in the instruction preview window
     * @param nZoomLevel    - Zoom level for the interface instruction window
     * @param size          - Size of the image to render within the window
     * @param caption       - caption text in the interface instruction window
     */
    public ThumbnailData (GraphicData gImage, int nZoomLevel, String size, String caption)
    {
        // Copies every style attribute from the given graphic; only the zoom, size and caption are
        // new.
        super(gImage.getInstructionTask(), gImage.getInstructionData(),
                        gImage.getForeColor(), gImage.getBackColor(), gImage.getItemFont(),
                        gImage.isBackColorTransparent(), gImage.getBorderType(),
                        gImage.getBorderWidth(), gImage.getBorderColor(), gImage.getVerticalAlignmentType(),
                        gImage.getHorizontalAlignmentType(), gImage.getInnerTopSpacing(), gImage.getInnerBottomSpacing(),
                        gImage.getRightMarginPoints(), gImage.getLeftMarginPoints(),
                        gImage.isInnerLineSpacing(), gImage.isInnerPointSpacing(),
                        gImage.isOuterLineSpacing(), gImage.isOuterPointSpacing(),
                        gImage.getOuterTopSpacing(), gImage.getOuterBottomSpacing(),
                        gImage.getOuterHrzRightPointSpacing(), gImage.getOuterHrzLeftPointSpacing(),
                        gImage.getImageName(), gImage.bInteractive(), gImage.isInline(),
                        gImage.getBaseLine(), gImage.getBookMarkString(), gImage.getNColumnNameUnderLineType());
        zoomLevel = nZoomLevel;
        thumbnailSize = size;
        captionText = caption;
    }

    /**
     * ThumbnailData constructor method
     * @param nTask        - Task to be performed which is RENDERTASK for rendering instruction
     * @param vData         - instruction data
     * @param originalForeColor - original foreground color of the instruction
     * @param originalBackColor - original background color of the  instruction
     * @param itemFont          - font used to render the instruction
     * @param bBackColorTransparent - True if the background color of the instruction should be transparent
     *                      otherwise False
     * @param borderType        - Border type places a border around the instruction at that location
     * @param BorderWidth       - If a border has been placed around the object this width value will defined
     *                      the thickness of the line
     * @param originalBorderColor - Border color of the instruction
     * @param vType             - Vertical alignment type of the instruction
     * @param hType             - Horizontal alignment type of the instruction
     * @param topSpacing        - Number of line spaces above the instruction
     * @param bottomSpacing     - Number of line spaces below the instruction
     * @param rightMarign       - x point positioning dictated by the user for Freeform layout
     * @param leftMargin        - y point positioning dictated by the user for Freeform layout
     * @param innerLineSpacing  - If inner spacing style formatting is present this flag
     *                      is True
     * @param innerPointSpacing - this flag is True if innerspacing value belongs to a freeform instruction
     * @param outerLineSpacing  - If outer spacing style formatting is present this flag
     *                      is True
     * @param outerPointSpacing - this flag is True if outerspacing value belongs to a freeform instruction
     * @param outerTopSpacing   - Defines the number of spacing defined for inline objects
     * @param outerBottomSpacing    - Defines the number of spacing defined for inline objects
     * @param hrzLeftPtSpacing      - Defines the point spacing defined from the left for inline objects
     * @param hrzRightPtSpacing     - Defines the point spacing defined from the right for inline objects
     * @param instructionImageName  - Image name of the sametime image associated with this object
     * @param bInteractive          - Used internally to determined if a graphic is interactive
     * @param bInline               - This indicates if an object is treated as an inline object
     *                                  True indicates inline object
     *                                  False indicates object is on its own line
     * @param baseline              - This value id the baseline value used to determined if an inline object
     *                              should be adjusted
     * @param sBookmarkString       - Book mark string used to uniquely identify the object
     *                             in relation to other objects in the test questions
     * @param columnType            - This the default option to be selected in table cell context menu
     */
    public ThumbnailData (int nTask, Vector vData, Color originalForeColor, Color originalBackColor,
                    ItemFont itemFont, boolean bBackColorTransparent, int borderType,
                    int BorderWidth, Color originalBorderColor, int vType, int hType,
                    float topSpacingPoints, float bottomSpacingPoints, float rightSpacingPoints,
                    float leftSpacingPoints , boolean innerLineSpacing, boolean innerPointSpacing,
                    boolean outerLineSpacing, boolean outerPointSpacing ,float outerTopSpacing,
                    float outerBottomSpacing, int outerHrzRightPointSpacing , int outerHrzLeftPointSpacing ,
                    String instructionImageName, boolean bInteractive, boolean bInline, int baseline ,
                    String sBookmarkString, int columnType, int nZoomLevel, String size)
    {
        super(nTask, vData, originalForeColor, originalBackColor,
                itemFont, bBackColorTransparent, borderType, BorderWidth, originalBorderColor,
                vType, hType, topSpacingPoints, bottomSpacingPoints, rightSpacingPoints, leftSpacingPoints,
                innerLineSpacing, innerPointSpacing, outerLineSpacing, outerPointSpacing,
                outerTopSpacing, outerBottomSpacing, outerHrzRightPointSpacing,
                outerHrzLeftPointSpacing, instructionImageName, bInteractive, bInline,
                baseline, sBookmarkString,columnType);

        // Unlike the copy constructor, this one leaves captionText null.
        zoomLevel = nZoomLevel;
        thumbnailSize = size;
    }

    /**
     * ThumbnailData constructor method
     * @param nTask        - Task to be performed which is RENDERTASK for rendering instruction
     * @param vData         - instruction data
     * @param originalForeColor - original foreground color of the instruction
     * @param originalBackColor - original background color of the  instruction
     * @param itemFont          - font used to render the instruction
     * @param bBackColorTransparent - True if the background color of the instruction should be transparent
     *                      otherwise False
     * @param borderType        - Border type places a border around the instruction at that location
     * @param BorderWidth       - If a border has been placed around the object this width value will defined
     *                      the thickness of the line
     * @param originalBorderColor - Border color of the instruction
     * @param vType             - Vertical alignment type of the instruction
     * @param hType             - Horizontal alignment type of the instruction
     * @param topSpacingPoints  - Number of line spaces above the instruction
     * @param bottomSpacingPoints   - Number of line spaces below the instruction
     * @param rightSpacingPoints    - x point positioning dictated by the user for Freeform layout
     * @param leftSpacingPoints     - y point positioning dictated by the user for Freeform layout
     * @param innerLineSpacing  - If inner spacing style formatting is present this flag
     *                      is True
     * @param innerPointSpacing - this flag is True if innerspacing value belongs to a freeform instruction
     * @param outerLineSpacing  - If outer spacing style formatting is present this flag
     *                      is True
     * @param outerPointSpacing - this flag is True if outerspacing value belongs to a freeform instruction
     * @param outerTopSpacing   - Defines the number of spacing defined for inline objects
     * @param outerBottomSpacing    - Defines the number of spacing defined for inline objects
     * @param hrzLeftPtSpacing      - Defines the point spacing defined from the left for inline objects
     * @param hrzRightPtSpacing     - Defines the point spacing defined from the right for inline objects
     * @param instructionImageName  - Image name of the sametime image associated with this object
     * @param bInteractive          - Used internally to determined if a graphic is interactive
     * @param bInline               - This indicates if an object is treated as an inline object
     *                                  True indicates inline object
     *                                  False indicates object is on its own line
     * @param baseline              - This value id the baseline value used to determined if an inline object
     *                              should be adjusted
     * @param columnType            - integer value passed on to the graphic data
     * @param nOption               - integer value passed on to the graphic data
     * @param sBookmarkString       - Book mark string used to uniquely identify the object
     *                             in relation to other objects in the test questions
     */
    public ThumbnailData (int nTask, Vector vData, Color originalForeColor, Color originalBackColor,
                    ItemFont itemFont, boolean bBackColorTransparent, int borderType,
                    int BorderWidth, Color originalBorderColor, int vType, int hType,
                    float topSpacingPoints, float bottomSpacingPoints, float rightSpacingPoints,
                    float leftSpacingPoints , boolean innerLineSpacing, boolean innerPointSpacing,
                    boolean outerLineSpacing, boolean outerPointSpacing ,float outerTopSpacing,
                    float outerBottomSpacing, int outerHrzRightPointSpacing , int outerHrzLeftPointSpacing ,
                    String instructionImageName, boolean bInteractive, boolean bInline, int baseline,
                    int columnType, int nOption, String sBookmarkString)
    {
        // Passes the column type and option on to the superclass; zoom level and thumbnail size
        // stay 0 and null.
        super(nTask, vData, originalForeColor, originalBackColor,
                itemFont, bBackColorTransparent, borderType, BorderWidth, originalBorderColor,
                vType, hType, topSpacingPoints, bottomSpacingPoints, rightSpacingPoints, leftSpacingPoints,
                innerLineSpacing, innerPointSpacing, outerLineSpacing, outerPointSpacing,
                outerTopSpacing, outerBottomSpacing, outerHrzRightPointSpacing,
                outerHrzLeftPointSpacing, instructionImageName, bInteractive, bInline,
                baseline, columnType, nOption, sBookmarkString);
    }//end of ThumbnailData constructor

    public boolean equals(Object obj) {

        if (this == obj) { return true; }

        // captionText is not compared, so thumbnails that differ only in caption count as equal.
        if (!(obj instanceof ThumbnailData)) { return false; }
        if (!super.equals(obj)) { return false; }

        ThumbnailData thumbnailData = (ThumbnailData)obj;
        // A null thumbnailSize matches only a null thumbnailSize on the other side.
        if(thumbnailSize == null ? thumbnailData.getThumbnailSize() != null
                : !thumbnailSize.equals( thumbnailData.getThumbnailSize())){
            return false;
        }

        if(zoomLevel!=thumbnailData.getZoomLevel()){
            return false;
        }

        return true;
    }

    public int hashCode() {
        // Built from the fields that equals compares.
        return 31 * (31 * super.hashCode() + zoomLevel) + (thumbnailSize != null ? thumbnailSize.hashCode() : 0);
    }

    /**
     * Gets the zoom level in the interface instruction window
     * @return value indicating the zoom level for the instruction window
     */
    public int getZoomLevel() {
        return zoomLevel;
    }

    /**
     * Sets the zoom level in the interface instruction window
     * @param nZoomLevel - value indicating the zoom level for the instruction window
     */
    public void setZoomLevel(int nZoomLevel) {
        zoomLevel = nZoomLevel;
    }

    /**
     * Gets the thumbnail image size
     * @return the size of the thumbnail being displayed
     */
    public String getThumbnailSize() {
        return thumbnailSize;
    }

    /**
     * Sets the thumbnail image size
     * @param size - the size of the thumbnail image to be displayed
     */
    public void setThumbnailSize(String size) {
        thumbnailSize = size;
    }

    /**
     * Gets the caption text
     * @return the text to display in the caption
     */
    public String getCaptionText() {
        return captionText;
    }

    /**
     * Sets the caption text
     * @param caption - the text to display in the caption
     */
    public void setCaptionText(String caption) {
        captionText = caption;
    }
}
