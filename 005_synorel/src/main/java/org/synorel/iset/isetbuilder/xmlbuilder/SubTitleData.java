/*
 * Builds subtitle instruction data: finds the "subtitlemodel" tag in the instruction-model node,
 * wraps it in a BlockModel, takes the parent's pane number when there is a parent, and hands the
 * item node to the inherited updateData.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

public class SubTitleData extends TitleData {
  public SubTitleData(XmlInstructionBase parent, ItemNode node, ItemNode instructModelNode) throws Exception {
    instructModelNode.pushState();
    setInstructionTask(1066);
    // Searches from the current node first and retries with the one-argument form, failing only
    // when both miss.
    boolean out = instructModelNode.setCurrentTag("subtitlemodel", instructModelNode.getCurrentNode());
    if (!out) {
      out = instructModelNode.setCurrentTag("subtitlemodel");
    }
    if (!out) {
      throw new Exception("Tag not found: subtitlemodel");
    }
    setInstructModel(new BlockModel(instructModelNode));
    setParent(parent);
    if (parent != null) {
      setPaneNumber(parent.getPaneNumber());
    }
    updateData(node, instructModelNode);
    instructModelNode.popState();
  }
}
