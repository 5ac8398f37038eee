package org.synorel.skm.dbcache;

import java.io.Serializable;
import java.util.Vector;

import org.synorel.skm.exception.SKM90DataValueException;
import org.synorel.skm.exception.SKM90ObjectTypeException;

/**
 * Class that represents tree structure of ScoreId23s used in ScoreSpec.
 * The tree holds on data structures representing a breadth first traversal 
 * path:
 * <P>Generation(Vector) 1 { Node(SKM90ScoreNode) }
 * <P>Generation 2 { Node, Node, Node }
 * <P>Generation 3 { Node, Node, Node }
 * <P>.
 * <P>.
 * <P>.
 * <P>Generation N { Node }
 */
public class SKMScoreTree implements Serializable
{
  // Depth of the tree
  private int genCount;
  // Tree root
  private SKMScoreNode rootNode = null;
  // Travers path
  private Vector nodeBag = null;

  /** The class constructor.
   */
  public SKMScoreTree() 
  {
    // The tree stays empty until setRoot is called. Until then nodeBag is null and every
    // generation lookup gives null.
    this.genCount = 0;
  }
  
  /** Method to create root node of and ScoreSpec tree. Can be invoked only once.
   *  @param node SKM90ScoreNode.
   *  @exception SKM90ObjectTypeException in case of any problems with parameters.
   *  @exception SKM90DataValueException if SKM90ScoreTree already has root.
   */
  public void setRoot(SKMScoreNode node)
    throws SKM90ObjectTypeException,
           SKM90DataValueException
  {
    if( null != rootNode )
    {
      throw new SKM90DataValueException("Cannot reset a new root: SKM90ScoreTree isn't empty");
    }
    
    if( null == node )
    {
      throw new SKM90ObjectTypeException("Invalid(null) parameter: SKM90ScoreNode expected");
    }
    
    rootNode = node;
    // The root becomes generation 1, so getGeneration is 1-based.
    rootNode.setTree(this);
    nodeBag = new Vector();
    Vector firstGeneration = new Vector();
    // At startup. Start adding nodes.
    firstGeneration.add(rootNode);
    nodeBag.add(firstGeneration);
    genCount ++;
  }
  
  /** Checks if given SKM90ScoreNode is root node of this SKM90ScoreTree. 
   *  @param node SKM90ScoreNode.
   *  @return true if SKM90ScoreNode is root node of SKM90ScoreTree.
   *  @exception SKM90ObjectTypeException in case of any problems with parameters.
   */
  public boolean isRoot(SKMScoreNode node)
    throws SKM90ObjectTypeException
  {
    if(null == node )
    {
      throw new SKM90ObjectTypeException("Invalid(null) parameter: SKM90ScoreNode expected");
    }
    if( null != rootNode )
    {
      return rootNode.equals(node);
    }
    return false;
  }
  
  /** Method to add SKM90ScoreNode to SKM90ScoreTree.
   *  @param parent  SKM90ScoreNode.
   *  @param child SKM90ScoreNode.
   *  @exception SKM90ObjectTypeException in case of any problems with parameters.
   *  @exception SKM90DataValueException if SKM90ScoreTree is empty or nodes are bad
   */
  public void addNode(SKMScoreNode parent, SKMScoreNode child)
    throws SKM90ObjectTypeException,
           SKM90DataValueException
  {
    if( null == parent )
    {
      throw new SKM90ObjectTypeException("Invalid(null) parameter parent: SKM90ScoreNode expected");
    }
     
    if( null == child )
    {
      throw new SKM90ObjectTypeException("Invalid(null) parameter child: SKM90ScoreNode expected");
    }
    
    // Score ids are compared without regard to case, so a parent and child differing only in case
    // are rejected.
    if( parent.getScoreId23().equalsIgnoreCase(child.getScoreId23()) )
    {
      throw new SKM90DataValueException("Invalid parameter combination: parent and child cannot represent the same score");
    }
    
    if( null == nodeBag )
    {
      throw new SKM90DataValueException("Cannot add a node to empty tree");
    }
    
    for(int i = 0; i <nodeBag.size(); i ++ )
    {
      Vector list = (Vector)nodeBag.elementAt(i);
      for (int j = 0; j < list.size(); j ++ )
      {
        if(parent.equals((SKMScoreNode)list.elementAt(j)))
        {
          child.setParent((SKMScoreNode)list.elementAt(j));
          // A parent in the deepest generation opens a new generation after the last one.
          // Otherwise generation i+1 already exists.
          if(i + 1 == nodeBag.size())
          {
            Vector vg = new Vector();
            child.setTree(this);
            vg.add(child);
            nodeBag.add(vg);
            genCount ++;
          }
          else
          {
            // Generation i+1 exists and the child is added to it.
            Vector vg = (Vector)nodeBag.elementAt(i + 1);
            child.setTree(this);
            vg.add(child);
          }
          ((SKMScoreNode)list.elementAt(j)).addChild(child);
          return;
        }
      }
    }
    
    throw new SKM90DataValueException("Invalid parameter(no such parent): score ID " + parent.getScoreId23());
  }
  
  /** Returns number of generations in SKM90ScoreTree.
   *  @return total number of generations.
   */
  public int getGenerationCount()
  {
    return genCount;
  }

  /** Returns all SKM90ScoreNodes in requested generation.
   *  @return Vector of SKM90ScoreNodes stored as Objects.
   */
  public Vector getGeneration(int i)
  {
    // Any index outside 1 to genCount returns null rather than throwing.
    if( i > 0 && i <= genCount )
    {
      return (Vector)nodeBag.elementAt(i - 1);
    }
    return null;
  }
  
}
