/*
 * Holds an image box read from an item node: layout flags and sizes from its attributes, an
 * ImageModel built from a separate image node, and voice children stored as item data. The reading
 * constructor builds the ImageModel and registers it as the instruction model before updateData
 * reads the attributes of theItemNode and walks its children. The copy constructor copies every
 * field and builds a new ImageModel from the copy's model. The spacing getters always return this
 * class's own values, while horizontal alignment falls back to the base class as long as its field
 * is -1.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceGraphicData;

public class GraphicData extends XmlInstructionBoxBase
{
  private ImageModel graphicModel;
  private boolean interactive;
  private String name;
  private boolean fixedSize;
  private int baseLine;
  private int leftMinSpacing;
  private int rightMinSpacing;
  private int topSpacing;
  private int bottomSpacing;
  /**
   * Stays -1 unless attribute 2237 holds one of the three mapped values or setHorizAlignment is
   * called.
   */
  private int horizAlignment = -1;
  private int vertAlignment;
  private boolean drawnToScale;
  private int width;
  private int height;
  private boolean inline;
  /**
   * Stays -1 unless the image model has a text model or setNColumnNameCodeUnderLineType is called.
   */
  private int nColumnNameUnderLineType = -1;
  private int imagePosition;
  /**
   * Set only by updateData from attribute 2800 or by the copy constructor; getMimeType returns
   * "gif" in its place while it is null.
   */
  private String mimeType;

  /** Constructor */
  public GraphicData(final GraphicData theCopy) throws Exception
  {
    super(theCopy);
    // The graphic model is copied through x's copy constructor; imagePosition, mimeType and
    // nColumnNameUnderLineType are copied as well.
    graphicModel = new ImageModel(theCopy.graphicModel);
    interactive = theCopy.interactive;
    name = theCopy.name;
    fixedSize = theCopy.fixedSize;
    baseLine = theCopy.baseLine;
    leftMinSpacing = theCopy.leftMinSpacing;
    rightMinSpacing = theCopy.rightMinSpacing;
    topSpacing = theCopy.topSpacing;
    bottomSpacing = theCopy.bottomSpacing;
    horizAlignment = theCopy.horizAlignment;
    vertAlignment = theCopy.vertAlignment;
    drawnToScale = theCopy.drawnToScale;
    width = theCopy.width;
    height = theCopy.height;
    inline = theCopy.inline;
    nColumnNameUnderLineType = theCopy.nColumnNameUnderLineType;
    imagePosition = theCopy.imagePosition;
    mimeType = theCopy.mimeType;
  }

  /** Constructor */
  public GraphicData()
  {
    super();
  }

  /** Constructor */
  public GraphicData(XmlInstructionBase parent, ItemNode theItemNode, ItemNode imageNode) throws Exception
  {
    super();
    setParent(parent);
    setInstructionTask(1096);
    // Without an image node, graphicModel stays null and no instruction model is set, but the
    // attributes and children are still read.
    if (imageNode != null)
    {
      graphicModel = new ImageModel(imageNode);
      // Take the column name underline type from the graphic model's text model
      if (graphicModel.getTextModel() != null)
      {
        nColumnNameUnderLineType = graphicModel.getTextModel().getUnderLineType();
      }
      setInstructModel(graphicModel);
    }
    updateData(theItemNode, imageNode);
    inline = false;
    drawnToScale = false;

  }

  /** Constructor */
  public GraphicData(final int camera, ItemNode theItemNode) throws Exception
  {
    super();
  }

  /**
   * Each attribute overwrites whatever an earlier one with the same tag set, so the last
   * occurrence wins.
   */
  public void updateData(ItemNode theItemNode, ItemNode imageNode) throws Exception
  {
    theItemNode.setItemAttrib();
    ItemAttribute itemAttrib = theItemNode.getFirstAttribute();
    while (itemAttrib != null)
    {
      switch (itemAttrib.getTagType())
      {
      case 2231:
        // Any value that maps to something other than 4004 stores false, replacing any earlier
        // true; attribute 2232 follows the same rule for fixedSize.
        setInteractive(getNodeType(itemAttrib.getStringValue()) == 4004);
        break;
      case 2232:
        setFixedSize(getNodeType(itemAttrib.getStringValue()) == 4004);
        break;
      case 2233:
        setLeftMinSpacing(itemAttrib.getIntValue());
        break;
      case 2234:
        setRightMinSpacing(itemAttrib.getIntValue());
        break;
      case 2237:
        // Only three node types set an alignment; any other value leaves horizAlignment as it was,
        // so with the default of -1 the base class alignment still applies.
        switch (getNodeType(itemAttrib.getStringValue()))
        {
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
        // The name is read with getFileName rather than getStringValue.
        setName(itemAttrib.getFileName());
        break;
      case 2800:
        setMimeType(itemAttrib.getStringValue());
        break;
      case 4012:
        setBaseLine(itemAttrib.getIntValue());
        break;
      case 4001:
        width = itemAttrib.getIntValue();
        break;
      case 4002:
        height = itemAttrib.getIntValue();
        break;
      }
      itemAttrib = theItemNode.getNextAttribute();
    }

    // pushState before descending lets popState return theItemNode to the graphic node, so the
    // caller finds it where it was passed in.
    theItemNode.pushState();
    boolean isNode = theItemNode.setToChild();
    while (isNode)
    {
      switch (theItemNode.getTagType())
      {
      case 2719:
      {
        // Each tag 2719 child becomes its own XmlVoiceGraphicData with this object as parent,
        // appended in document order through addItemData.
        XmlInstructionBase itemData = new XmlVoiceGraphicData(this, theItemNode);
        addItemData(itemData);
        break;
      }
      }
      isNode = theItemNode.setToNext();
    }
    theItemNode.popState();
  }

  private void setMimeType(String mimeTypeName)
  {
    this.mimeType = mimeTypeName;
  }

  /**
   * @return the mimeType, "gif" if none was set
   */
  public String getMimeType()
  {
    if (mimeType != null)
    {
      return mimeType;
    }
    else
    {
      return "gif";
    }
  }

  /**
   * @return the interactive
   */
  public boolean getInteractive()
  {
    return interactive;
  }

  /**
   * @param interactive
   *          the interactive to set
   */
  public void setInteractive(boolean interactive)
  {
    this.interactive = interactive;
  }

  public void setName(String nameIn) throws Exception
  {
    name = nameIn;
  }

  public String getName()
  {
    return (name);
  }

  public boolean getFixedSize()
  {
    return fixedSize;
  }

  public void setFixedSize(boolean sizeIn)
  {
    fixedSize = sizeIn;
  }

  public int getBaseLine()
  {
    return (baseLine);
  }

  public void setBaseLine(int baseLineIn)
  {
    baseLine = baseLineIn;
  }

  public int getLeftMinSpacing()
  {
    return (leftMinSpacing);
  }

  public void setLeftMinSpacing(int leftMinSpacingIn)
  {
    leftMinSpacing = leftMinSpacingIn;
  }

  public int getRightMinSpacing()
  {
    return (rightMinSpacing);
  }

  public void setRightMinSpacing(int rightMinSpacingIn)
  {
    rightMinSpacing = rightMinSpacingIn;
  }

  public void setHorizAlignment(int horizAlignmentIn)
  {
    horizAlignment = horizAlignmentIn;
  }

  /*
   * (non-Javadoc)
   * @see
   * org.synorel.iset.isetbuilder.xmlbuilder.XmlInstructionBoxBase#getHorizontalAlignmentType
   * ()
   */
  @Override
  public int getHorizontalAlignmentType()
  {
    // -1 means no alignment of its own was set
    if (horizAlignment != -1)
    {
      return (horizAlignment);
    }
    else
    {
      return (super.getHorizontalAlignmentType());
    }
  }

  public void setVertAlignment(int vertAlignmentIn)
  {
    vertAlignment = vertAlignmentIn;
  }

  public int getWidth()
  {
    return (width);
  }

  public int getHeight()
  {
    return (height);
  }

  public boolean isInline()
  {
    return (inline);
  }

  /**
   * @param inline
   *          the inline to set
   */
  public void setIsInLine(boolean inline)
  {
    this.inline = inline;
  }

  public boolean isDrawnToScale()
  {
    return (drawnToScale);
  }

  public void setDrawnToScale(boolean drawnToScale)
  {
    this.drawnToScale = drawnToScale;
  }

  public void setTopSpacing(int topSpacing)
  {
    this.topSpacing = topSpacing;
  }

  public void setBottomSpacing(int bottomSpacing)
  {
    this.bottomSpacing = bottomSpacing;
  }

  /**
   * Returns this class's own topSpacing, 0 until setTopSpacing is called, in place of the base
   * class value; getOuterBottomSpacing below does the same for bottomSpacing.
   */
  @Override
  public float getOuterTopSpacing()
  {
    return topSpacing;
  }

  @Override
  public float getOuterBottomSpacing()
  {
    return bottomSpacing;
  }

  public int getNColumnNameUnderLineType()
  {
    return nColumnNameUnderLineType;
  }

  public void setNColumnNameCodeUnderLineType(int underLineType)
  {
    this.nColumnNameUnderLineType = underLineType;
  }

  /**
   * Set the image position.
   *
   * @param position The image position.
   */
  public void setImagePosition(int position)
  {
    imagePosition = position;
  }

  /**
   * Get the image position.
   *
   * @return The image position.
   */
  public int getImagePosition()
  {
    return imagePosition;
  }
}
