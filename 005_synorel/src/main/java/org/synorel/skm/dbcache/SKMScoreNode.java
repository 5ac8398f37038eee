/*
 * Represents one score in a tree of scores, keyed by its score ID, with a parent link, a child
 * list and a link back to its owning tree. setParent and addChild are separate calls that don't
 * update each other, so a caller linking two nodes must make both calls. Null arguments to the
 * setters are rejected with an exception.
 */
package org.synorel.skm.dbcache;

import java.io.Serializable;
import java.util.Vector;

import org.synorel.skm.exception.SKM90ObjectTypeException;

public class SKMScoreNode implements Serializable{
  private String strScoreId23;
  private SKMScoreNode parent;
  private SKMScoreTree tree;
  private Vector children;

  public SKMScoreNode(String strId)
  {
    strScoreId23 = strId;
    parent = null;
    children = null;
    tree = null;
  }

  /**
   * Matches on score ID ignoring case; a null argument throws instead of returning false.
   */
  public boolean equals(SKMScoreNode p)
    throws SKM90ObjectTypeException
  {
    if (null == p)
      throw new SKM90ObjectTypeException("Invalid(null) parameter: SKM90ScoreNode expected");

    if (strScoreId23.equalsIgnoreCase(p.strScoreId23))
      return true;
    else
      return false;
  }

  public void setParent(SKMScoreNode n)
    throws SKM90ObjectTypeException
  {
    if (null == n)
      throw new SKM90ObjectTypeException("Invalid(null) parameter: SKM90ScoreNode expected");

    parent = n;
  }

  public void addChild(SKMScoreNode n)
    throws SKM90ObjectTypeException
  {
    if (null == n)
      throw new SKM90ObjectTypeException("Invalid(null) parameter: SKM90ScoreNode expected");

    // The list is created only on the first addChild, so isLeaf stays true until a child is added,
    // and getChildren returns null for a leaf.
    if (null == children)
    {
      children = new Vector();
    }

    children.add(n);
  }

  public boolean isRoot()
  {
    if (null == parent)   // root nodes have no parent
      return true;
    else
      return false;
  }

  public boolean isLeaf()
  {
    if (null == children) // leaf nodes have no children
      return true;
    else
      return false;
  }

  public Vector getChildren()
  {
    return children;
  }

  public void setTree(SKMScoreTree t)
    throws SKM90ObjectTypeException
  {
    if (null == t)
      throw new SKM90ObjectTypeException("Invalid(null) parameter: ScoreTree expected");

    tree = t;
  }

  public SKMScoreTree getTree()
  {
    return tree;
  }

  public String getScoreId23()
  {
    return strScoreId23;
  }

}
