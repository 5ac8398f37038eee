/*
 * Table instruction data whose constructor only sets task 1061 and the parent; everything else is
 * inherited from TableGridChoiceList.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

public class TableData extends TableGridChoiceList {
  public TableData() {}

  public TableData(XmlInstructionBase parent, ItemNode currentNode, ItemNode instructModelNode) throws Exception {
    setInstructionTask(1061);
    setParent(parent);
  }
}
