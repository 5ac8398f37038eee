package org.synorel.iset.isetdisplayer;

/**
 * Size, position and panel number of an image inside wrapped text. startHeight is the only field
 * that can change after construction.
 */
public class WrappedTextImage
{
    
    private int position;
    
    private int imgWidth;
    
    private int imgHeight;
    
    /**
     * Left at 0 until setStartHeight is called.
     */
    private int startHeight;
    
    private int imgPanelNumber;
    
    public WrappedTextImage(int position, int imgWidth, int imgHeight, int imgPanelNumber)
    {
        this.position = position;
        this.imgWidth = imgWidth;
        this.imgHeight = imgHeight;
        this.imgPanelNumber = imgPanelNumber;
    }

    /**
     * Returns the position.
     * 
     * @return the position
     */
    public int getPosition()
    {
        return position;
    }

    /**
     * Returns the imgWidth.
     * 
     * @return the imgWidth
     */
    public int getImgWidth()
    {
        return imgWidth;
    }

    /**
     * Returns the imgHeight.
     * 
     * @return the imgHeight
     */
    public int getImgHeight()
    {
        return imgHeight;
    }

    /**
     * Sets a value to startHeight.
     * 
     * @param startHeight the startHeight to set
     */
    public void setStartHeight(int startHeight)
    {
        this.startHeight = startHeight;
    }

    /**
     * Returns the startHeight.
     * 
     * @return the startHeight
     */
    public int getStartHeight()
    {
        return startHeight;
    }

    /**
     * Returns the imgPanelNumber.
     * 
     * @return the imgPanelNumber
     */
    public int getImgPanelNumber()
    {
        return imgPanelNumber;
    }
    
}
