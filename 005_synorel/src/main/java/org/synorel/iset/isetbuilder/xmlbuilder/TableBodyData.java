/*
 * Reads a table body under a parent instruction. The body's vertical-alignment attribute is
 * translated into an output code, and each 2352 child of the item node becomes a TableRowData with
 * this body as its parent. The pane number comes from the parent, and the instruction-model node's
 * position is saved and restored around the parse.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

public class TableBodyData extends XmlInstructionBase {
  private int tBodyRowsVerticalAlignment;

  public TableBodyData(XmlInstructionBase parent, ItemNode currentNode, ItemNode instructModelNode)
      throws Exception {
    setInstructionTask(1135);
    setParent(parent);
    instructModelNode.pushState();
    // parent is dereferenced here, so it must not be null.
    setPaneNumber(parent.getPaneNumber());
    parseBody(currentNode, instructModelNode);
    instructModelNode.popState();
  }

  private void parseBody(ItemNode currentNode, ItemNode instructModelNode) throws Exception {
    ItemAttribute atr = currentNode.getFirstAttribute();
    while (atr != null) {
      switch (atr.getTagType()) {
        // vertical alignment of the body rows
        case 5020:
          // Value tags 4006, 4007 and 5031 give 6005, 6006 and 409. Any other value, or no 5020
          // attribute at all, leaves the field at 0.
          switch (atr.getValueTagType()) {
            case 4006:
              tBodyRowsVerticalAlignment = 6005;
              break;
            case 4007:
              tBodyRowsVerticalAlignment = 6006;
              break;
            case 5031:
              tBodyRowsVerticalAlignment = 409;
              break;
          }
          break;
      }
      atr = currentNode.getNextAttribute();
    }
    currentNode.pushState();
    boolean moreNodes = currentNode.setToChild();
    while (moreNodes) {
      switch (currentNode.getTagType()) {
        case 2352:
          // Rows are built with this body as parent and the same instruction-model node.
          addItemData(new TableRowData(this, currentNode, instructModelNode));
          break;
      }
      moreNodes = currentNode.setToNext();
    }
    currentNode.popState();
  }

  public int getTBodyRowsVerticalAlignment() {
    return tBodyRowsVerticalAlignment;
  }
}
