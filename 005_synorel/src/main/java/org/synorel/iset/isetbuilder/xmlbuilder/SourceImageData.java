package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;
import java.awt.Point;
import java.util.Vector;

/**
 * Adds functionality to hold multiple source hot spot for use with image/images
 * @see GraphicData
 */
public class SourceImageData extends GridChoiceCell
{
    private Vector<Point> sourcePoints = new Vector<Point>();
    
    /**
     * Constructor
     */
    public SourceImageData(){        
    }
    
    /**
     * Constructor for input from XML parser
     * @param parent <code>XmlInstructionBase</code> which contains this data
     * @param ItemNode itemNodeSourceCell - The source area cell node
     * @param ItemNode itemNodeModel - The model information/attributes for the data
     * @throws <code>Exception</code>
     */
    public SourceImageData(XmlInstructionBase parent, ItemNode itemNodeSourceCell, ItemNode itemNodeModel) throws Exception
    {
        setParent(parent);
        // Model creation runs between a push and a pop so reading the model leaves the model
        // cursor where it was.
        setInstructionTask(1173);       
        
        itemNodeModel.pushState();        
        setInstructModel(new CellModel(itemNodeModel));
        itemNodeModel.popState();

        updateData(itemNodeSourceCell, itemNodeModel);
    }
    
    /**
     * Update model from XML parser
     * @param itemNodeSource - <code>ItemNode</code> which contains the selection source area
     * @param itemNodeModel - <code>ItemNode</code> which contains the model information
     */
    @Override
    public void updateData(ItemNode itemNodeSource, ItemNode itemNodeModel) throws Exception
    {
        // The numeric ID comes from the cell node's own attributes and is set before its children
        // are walked.
        setIdFromAttributes(itemNodeSource);
        itemNodeSource.pushState();
        boolean hasNode = itemNodeSource.setToChild();
        while(hasNode)
        {
            switch(itemNodeSource.getTagType())
            {                            
            // Each point child adds one point; a missing x or y attribute leaves that coordinate
            // at 0, and points keep the order of the children.
            case 2303:
                Point pt = new Point();
                ItemAttribute attr = itemNodeSource.getFirstAttribute();
                while (attr != null) {
                    switch (attr.getTagType()) {
                        case 2300: pt.x = attr.getIntValue(); break;
                        case 2301: pt.y = attr.getIntValue(); break;
                    }
                    attr = itemNodeSource.getNextAttribute();
                }    
                sourcePoints.add(pt);  
                break;
            case 4018:                   
                GraphicData graphicData = new GraphicData(this, itemNodeSource, itemNodeModel);
                // A graphic inside a source cell is always set as not in-line.
                graphicData.setIsInLine(false);  //Prevents any text from being placed next to image
                addItemData(graphicData);                                    
                break;                 
            }
            hasNode = itemNodeSource.setToNext();
        }
        itemNodeSource.popState();
    }
    
    /**
     * Returns the Vector of source points defining the cell area bounds or the graphic map
     * @return Vector of source points   
     */
    public Vector getSourcePoints()
    {
        // The live vector is returned, so callers that change it change this cell's points.
        return sourcePoints;
    }
    
    /**
     * Sets the numeric ID from the node's attributes
     * @param node <code>ItemNode</code> for the image cell
     */
    private void setIdFromAttributes(ItemNode node) 
    {
        ItemAttribute tempItemAttribute = node.getFirstAttribute();
        while (tempItemAttribute != null) {
            switch (tempItemAttribute.getTagType()) {
            case 2304:                
                this.setNumericID(tempItemAttribute.getIntValue());
                break;
            }
            tempItemAttribute  = node.getNextAttribute();
        }    
    }  
   
    /**
     * Source images have no response indicator
     * @return Response indicator type (-1)
     */
    public int getResponseIndicatorType()
    {
        return -1;
    }
    
    /**
     * Get the preselected flag
     * @return <code>Boolean</code> for preselected image
     */
    public boolean isPreselected()
    {
        return false;
    }
    
    /**
     * Retrieve the color which will be used to shading source items
     * @return <code>Color</code> for shading
     */
    public Color getSourceShadeColor()
    {
        // Returns null when there is no model, when it is not the expected model type, or when it
        // gives no shade color.
        if(getInstructModel()!=null && getInstructModel() instanceof CellModel)
            if(((CellModel)getInstructModel()).getSourceShadeColor()!=null)
                return ((CellModel)getInstructModel()).getSourceShadeColor();
            else
                return null;
        else
            return null;
    }
}
