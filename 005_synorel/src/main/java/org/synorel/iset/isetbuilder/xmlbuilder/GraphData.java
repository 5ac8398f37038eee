/*
 * Reads a graph description from an item node tree into layout fields, axis settings, tic label
 * lists and a list of GraphObject entries. The constructor first builds the instructionset
 * GraphData from the box settings present at that moment. It then calls updateData, which finds
 * child tag 2829, takes width and height from its attributes and hands its children to updateAxes.
 * updateAxes reads axis attributes from tags 2832 and 2839 and passes each of those nodes to
 * updateAxis, and sends tag 2840 to readGraphObjects. Each descent is wrapped in pushState and
 * popState on the same ItemNode, so the caller's sibling walk resumes where it left off.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.util.ArrayList;
import java.util.List;

import org.synorel.iset.instructionset.GraphObject;

public class GraphData extends XmlInstructionBoxBase
{ 
  private boolean interactive;
  private String name;
  private boolean fixedSize;
  private int baseLine;
  private int leftMinSpacing;
  private int rightMinSpacing;     
  private int topSpacing;
  private int bottomSpacing;
  /**
   * Starts at -1 so that getHorizontalAlignmentType defers to the base class until
   * setHorizAlignment stores a value of its own.
   */
  private int horizAlignment = -1;
  private int vertAlignment;
  private boolean drawnToScale;
  private int width;
  private int height;
  private boolean inline;
  private int nColumnNameUnderLineType = -1;
  private String title;  
  private String subTitle;
  
  /**
   * Horizontal axis settings, filled from the attributes of the tag 2832 node; the v fields below
   * take the same attribute tags from the tag 2839 node.
   */
  private int hTicSpacing;
  private int hTicCount;
  private float hTicStep;
  private float hTicMinValue;
  private int hTicOrigin;
  private String hLabel;
  private int vTicSpacing;
  private int vTicCount;
  private float vTicStep;
  private float vTicMinValue;
  private int vTicOrigin;
  private String vLabel;

  /**
   * The tic label lists stay null until updateAxis meets a tag 2848 node for that axis; the
   * setters store a fresh copy of the list they are given.
   */
  private ArrayList<String> hTicLabels;
  private ArrayList<String> vTicLabels;
  
  /**
   * Built once in the constructor; setGraphData can replace it afterwards.
   */
  private org.synorel.iset.instructionset.GraphData graphData;

  /**
   * Null until readGraphObject creates it for the first graph object read.
   */
  private ArrayList<GraphObject> graphObjectList;

  /** Constructor */
  public GraphData(XmlInstructionBase parent, ItemNode graphNode, ItemNode imageNode) throws Exception
  { 
    super();
    setParent(parent);
    setInstructionTask(1166);
    
    // The instructionset GraphData is built before updateData runs, so it takes the colors, font,
    // border, alignment and spacing present at that point. getHorizontalAlignmentType,
    // getOuterTopSpacing and getOuterBottomSpacing are this class's overrides, so here they give
    // the base alignment and 0 spacing, because nothing has been set yet.
    graphData = new org.synorel.iset.instructionset.GraphData(getInstructionTask(), (getInstructData()), getForeColor(), getBackColor(), new org.synorel.iset.instructionset.ItemFont(getItemFont().getFontName(), getItemFont().getStyle(), getItemFont().getSize()), isBackColorTransparent(), getBorderType(), getBorderWidth(), getBorderColor(), getVerticalAlignmentType(), getHorizontalAlignmentType(), getInnerTopSpacing(), getInnerBottomSpacing(), getRightMarginPoints(), getLeftMarginPoints(), isInnerLineSpacing(), isInnerPointSpacing(), isOuterLineSpacing(), isOuterPointSpacing(),  getOuterTopSpacing(), getOuterBottomSpacing(), getOuterHrzRightPointSpacing(), getOuterHrzLeftPointSpacing(), getBookMarkString());
    updateData(graphNode, imageNode);
    // inline and drawnToScale are set false after reading; updateData sets neither of them.
    inline = false;
    drawnToScale = false;         
  }  

  /**
   * Only direct children of theItemNode with tag 2829 are read, and other children are skipped.
   * Width and height come from attributes 4001 and 4002 of that node, and then its own children go
   * to updateAxes.
   */
  public void updateData(ItemNode theItemNode, ItemNode imageNode) throws Exception
  { 
    boolean isNode = theItemNode.setToChild();

    while (isNode)
    {
      switch (theItemNode.getTagType())
      {        
        case 2829:
        {
          theItemNode.setItemAttrib();
          ItemAttribute itemAttrib = theItemNode.getFirstAttribute();
          while (itemAttrib != null)
          {
            switch (itemAttrib.getTagType())
            {
              case 4001:
                setWidth(itemAttrib.getIntValue());
                break;
              case 4002:
                setHeight(itemAttrib.getIntValue());
                break;
            }
            itemAttrib = theItemNode.getNextAttribute();
          }
          
          // pushState keeps the position on the tag 2829 node, so after updateAxes descends,
          // popState brings it back and setToNext moves on to the next sibling.
          theItemNode.pushState();
          updateAxes(theItemNode, imageNode);
          theItemNode.popState();
          break;
        }
      }
      isNode = theItemNode.setToNext();
    } 
  }
  
  /**
   * Both axis nodes use the same attribute tags; only the node tag decides whether the h or v
   * fields are set.
   */
  private void updateAxes(ItemNode theItemNode, ItemNode imageNode)
  {
    boolean isNode = theItemNode.setToChild();

    while (isNode)
    {
      switch (theItemNode.getTagType())
      {        
        case 2832:
        {
          theItemNode.setItemAttrib();
          ItemAttribute itemAttrib = theItemNode.getFirstAttribute();
          while (itemAttrib != null)
          {
            switch (itemAttrib.getTagType())
            {
              case 2133:
                sethLabel(itemAttrib.getStringValue());
                break;
              case 2013:
                sethTicSpacing(itemAttrib.getIntValue());
                break;
              case 2834:
                sethTicCount(itemAttrib.getIntValue());
                break;
              case 2835:
                sethTicStep(itemAttrib.getFloatValue());
                break;
              case 2836:
                sethTicMinValue(itemAttrib.getFloatValue());
                break;
              case 2837:
                sethTicOrigin(itemAttrib.getIntValue());
                break;                
            }
            itemAttrib = theItemNode.getNextAttribute();
          }
          
          // updateAxis runs after the attribute loop, so a label it reads from a tag 2847 child
          // overwrites the value taken from attribute 2133.
          theItemNode.pushState();
          updateAxis(theItemNode, imageNode, "horizontal");
          theItemNode.popState();
          break;
        }
        case 2839:
        {
          theItemNode.setItemAttrib();
          ItemAttribute itemAttrib = theItemNode.getFirstAttribute();
          while (itemAttrib != null)
          {
            switch (itemAttrib.getTagType())
            {
              case 2133:
                setvLabel(itemAttrib.getStringValue());
                break;
              case 2013:
                setvTicSpacing(itemAttrib.getIntValue());
                break;
              case 2834:
                setvTicCount(itemAttrib.getIntValue());
                break;
              case 2835:
                setvTicStep(itemAttrib.getFloatValue());
                break;
              case 2836:
                setvTicMinValue(itemAttrib.getFloatValue());
                break;
              case 2837:
                setvTicOrigin(itemAttrib.getIntValue());
                break;                
            }
            itemAttrib = theItemNode.getNextAttribute();
          }
          
          theItemNode.pushState();
          updateAxis(theItemNode, imageNode, "vertical");
          theItemNode.popState();
          break;
        }
        // Tag 2840 holds the graph objects, which are appended to graphObjectList in document
        // order.
        case 2840:
        {          
          theItemNode.pushState();
          readGraphObjects(theItemNode, imageNode);
          theItemNode.popState();
          break;
        }
      }
      isNode = theItemNode.setToNext();
    }    
  }

  
  /**
   * Any axis value other than "horizontal" (compared ignoring case) is treated as vertical. Tag
   * 2847 gives the label text from its first child's node value, and tag 2848 gives the tic
   * labels.
   */
  private void updateAxis(ItemNode theItemNode, ItemNode imageNode, String axis)
  {
    boolean isNode = theItemNode.setToChild();

    while (isNode)
    {
      switch (theItemNode.getTagType())
      {        
        case 2847:
        {
          // The state is pushed before stepping into the child, so popState returns to the 2847
          // node for setToNext.
          theItemNode.pushState();
          theItemNode.setToChild();
          if (axis.equalsIgnoreCase("horizontal"))
          {
            sethLabel(theItemNode.getNodeValue());
          }
          else
          {
            setvLabel(theItemNode.getNodeValue());
          }
          
          theItemNode.popState();
          break;
        }
        case 2848:
        {
          theItemNode.pushState();
          
          if (axis.equalsIgnoreCase("horizontal"))
          {
            // Each call replaces the whole list, so a second tag 2848 node for the same axis
            // discards the labels read from the first.
            sethTicLabels(readTicLabels(theItemNode, imageNode));
          }
          else
          {
            setvTicLabels(readTicLabels(theItemNode, imageNode));
          }
          
          theItemNode.popState();
          break;
        }
      }
      isNode = theItemNode.setToNext();
    }   
  }
  
  /**
   * Collects one label for each child with tag 2849, reading the node value two levels down: first
   * the 2849 node's first child, then that child's first child. An axis node with no such children
   * yields an empty list, never null.
   */
  private List<String> readTicLabels(ItemNode theItemNode, ItemNode imageNode)
  {
    ArrayList<String> ticLabels = new ArrayList<String>();
    
    boolean isNode = theItemNode.setToChild();
    
    while (isNode)
    {
      switch(theItemNode.getTagType())
      {
        case 2849:
          // Two nested push/pop pairs undo both descents, leaving the cursor on the 2849 node so
          // that setToNext reaches its next sibling.
          theItemNode.pushState();
          theItemNode.setToChild();
          theItemNode.pushState();
          theItemNode.setToChild();
          ticLabels.add(theItemNode.getNodeValue());
          theItemNode.popState();
          theItemNode.popState();
          break;
      }
      isNode = theItemNode.setToNext();
    }
    
    return ticLabels;
  }

  /**
   * Children with tags 2842, 2843 and 2844 become GraphObject entries typed "point", "line" and
   * "polyline"; all other children are skipped.
   */
  private void readGraphObjects(ItemNode theItemNode, ItemNode imageNode)
  {
    boolean isNode = theItemNode.setToChild();
    GraphObject graphObject = null;
    while (isNode)
    {
      // Reset on each pass so that a child with an unmatched tag is not added again as the
      // previous object.
      graphObject = null;
      switch(theItemNode.getTagType())
      {
        case 2842:
          graphObject = readGraphObject(theItemNode, "point");
          break;
        case 2843:
          graphObject = readGraphObject(theItemNode, "line");
          break;
        case 2844:
          graphObject = readGraphObject(theItemNode, "polyline");
          break;
      }
      
      if (graphObject != null)
      {
        // The list is not null here, because readGraphObject creates it before it returns its
        // first object.
        getGraphObjectList().add(graphObject);
      }
      
      isNode = theItemNode.setToNext();
    }
  }
  
  /**
   * Attributes 2304 and 2846 are passed through as strings, and attribute 2892 becomes the static
   * flag.
   */
  private GraphObject readGraphObject(ItemNode theItemNode, String type)
  {
    GraphObject graphObject = new GraphObject();
    graphObject.setType(type);
    theItemNode.setItemAttrib();
    ItemAttribute itemAttribute = theItemNode.getFirstAttribute();
    while (itemAttribute != null)
    {
      switch(itemAttribute.getTagType())
      {
        case 2304:
          graphObject.setNumericIdentifier(itemAttribute.getStringValue());
          break;
        case 2846:
          graphObject.setInitialLocation(itemAttribute.getStringValue());
          break;
        case 2892:
          String staticValue = itemAttribute.getStringValue();
          boolean isStatic = false;
          // Only a value equal to "yes" after trimming, ignoring case, makes the object static: "
          // YES " gives true, while "no" or a missing value gives false.
          if (staticValue != null && "yes".equalsIgnoreCase(staticValue.trim()))
          {
            isStatic = true;
          }
          graphObject.setStaticObject(isStatic);
          break;
        default:
          break;
      }
      
      itemAttribute = theItemNode.getNextAttribute();
    }
    
    // Created lazily here, so graphObjectList stays null for a graph with no tag 2842, 2843 or
    // 2844 children.
    if (getGraphObjectList() == null)
    {
      setGraphObjectList(new ArrayList<GraphObject>());
    }
    
    theItemNode.pushState();
    // Only the first child is checked; its label is taken when that child has tag 2845, from the
    // child's own first child.
    theItemNode.setToChild();

    switch (theItemNode.getTagType())
    {
    case 2845:
      theItemNode.pushState();
      theItemNode.setToChild();
      graphObject.setLabel(theItemNode.getNodeValue());
      theItemNode.popState();
      break;
    }
    
    theItemNode.popState();
    
    return graphObject;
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

  public int getVertAlignment()
  {
    return (vertAlignment);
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
   * Returns this class's own topSpacing, which is 0 until setTopSpacing is called, in place of the
   * base class value; getOuterBottomSpacing does the same with bottomSpacing.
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

  public void setNColumnNameUnderLineType(int underLineType)
  {
    this.nColumnNameUnderLineType = underLineType;
  }

  public org.synorel.iset.instructionset.GraphData getGraphData()
  {
    return graphData;
  }

  public void setGraphData(org.synorel.iset.instructionset.GraphData graphData)
  {
    this.graphData = graphData;
  }
  
  public String getTitle()
  {
    return title;
  }


  public void setTitle(String title)
  {
    this.title = title;
  }


  public String getSubTitle()
  {
    return subTitle;
  }


  public void setSubTitle(String subTitle)
  {
    this.subTitle = subTitle;
  }


  public void setHeight(int height)
  {
    this.height = height;
  }


  public void setWidth(int width)
  {
    this.width = width;
  }


  public int gethTicSpacing()
  {
    return hTicSpacing;
  }


  public void sethTicSpacing(int hTicSpacing)
  {
    this.hTicSpacing = hTicSpacing;
  }


  public int gethTicCount()
  {
    return hTicCount;
  }


  public void sethTicCount(int hTicCount)
  {
    this.hTicCount = hTicCount;
  }


  public float gethTicStep()
  {
    return hTicStep;
  }


  public void sethTicStep(float hTicStep)
  {
    this.hTicStep = hTicStep;
  }


  public float gethTicMinValue()
  {
    return hTicMinValue;
  }


  public void sethTicMinValue(float hTicMinValue)
  {
    this.hTicMinValue = hTicMinValue;
  }


  public int gethTicOrigin()
  {
    return hTicOrigin;
  }


  public void sethTicOrigin(int hTicOrigin)
  {
    this.hTicOrigin = hTicOrigin;
  }


  public String gethLabel()
  {
    return hLabel;
  }


  public void sethLabel(String hLabel)
  {
    this.hLabel = hLabel;
  }


  public int getvTicSpacing()
  {
    return vTicSpacing;
  }


  public void setvTicSpacing(int vTicSpacing)
  {
    this.vTicSpacing = vTicSpacing;
  }


  public int getvTicCount()
  {
    return vTicCount;
  }


  public void setvTicCount(int vTicCount)
  {
    this.vTicCount = vTicCount;
  }


  public float getvTicStep()
  {
    return vTicStep;
  }


  public void setvTicStep(float vTicStep)
  {
    this.vTicStep = vTicStep;
  }


  public float getvTicMinValue()
  {
    return vTicMinValue;
  }


  public void setvTicMinValue(float vTicMinValue)
  {
    this.vTicMinValue = vTicMinValue;
  }


  public int getvTicOrigin()
  {
    return vTicOrigin;
  }


  public void setvTicOrigin(int vTicOrigin)
  {
    this.vTicOrigin = vTicOrigin;
  }


  public String getvLabel()
  {
    return vLabel;
  }


  public void setvLabel(String vLabel)
  {
    this.vLabel = vLabel;
  }

  public ArrayList<GraphObject> getGraphObjectList()
  {
    return graphObjectList;
  }

  public void setGraphObjectList(ArrayList<GraphObject> graphObjectList)
  {
    this.graphObjectList = graphObjectList;
  }


  public List<String> gethTicLabels()
  {
    return hTicLabels;
  }


  /**
   * Copies the given entries into a new list, so later changes to the argument do not reach
   * hTicLabels; a null argument makes addAll throw NullPointerException.
   */
  public void sethTicLabels(List<String> ticLabels)
  {
    hTicLabels = new ArrayList<String>();
    hTicLabels.addAll(ticLabels);
  }


  public List<String> getvTicLabels()
  {
    return vTicLabels;
  }


  /**
   * Follows the same copy rule as sethTicLabels, for the vertical axis.
   */
  public void setvTicLabels(List<String> ticLabels)
  {
    vTicLabels = new ArrayList<String>();
    vTicLabels.addAll(ticLabels);
  }

}
