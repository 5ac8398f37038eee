/*
 * Label box whose content is one or more LineData children and whose look comes from a LabelModel.
 * Three constructors make a label with no line, with a line read from the item XML, or with a line
 * built from a plain string. Each copies the parent's pane number when a parent is given. The
 * color and font getters prefer the model's box settings and fall back to the parent's, so a label
 * without full box settings needs a parent.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;
import java.io.IOException;

/**
 * Description: This class contains data for an item label.
 * </p>
 */
public class LabelData extends  XmlInstructionBoxBase {

  public LabelData(LabelData labelData) throws Exception {
    super(labelData);
  }
    protected LabelData() {
    }
    public LabelData(XmlInstructionBase parent, ItemNode itemNodeInfo) throws Exception {
    // The pane number is inherited; the model is built only when an item node is given.
    if (parent!=null) {
      setPaneNumber(parent.getPaneNumber());
    }
    if (itemNodeInfo!=null) {
      setInstructModel(new LabelModel(itemNodeInfo));
    }
    setParent(parent);
    setInstructionTask(1034);
  }

  /**
   * Creates this label and reads its line data.
   * @param parent the root parent
   * @param itemNodeInfo the item node for the item
   * @param nodeInfo the format node for the label model
   * @throws Exception if the data cannot be read
   */
  public LabelData(XmlInstructionBase parent, ItemNode itemNodeInfo, ItemNode nodeInfo) throws IOException, Exception {
    if (parent!=null) {
      setPaneNumber(parent.getPaneNumber());
    }
    if (nodeInfo!=null) {
      setInstructModel(new LabelModel(nodeInfo));
    }
    setParent(parent);
    // Reads the line before setting the task number.
    updateData(itemNodeInfo,nodeInfo);
    setInstructionTask(1034);
  }
  public LabelData(XmlInstructionBase parent, String labelValue, ItemNode nodeInfo) throws Exception{
     if (parent!=null) {
         setPaneNumber(parent.getPaneNumber());
     }
     if (nodeInfo!=null) {
          setInstructModel(new LabelModel(nodeInfo));
     }
     setParent(parent);
     // The line is built from the given text instead of from the item XML.
     addItemData(new LineData(this, labelValue, nodeInfo));
     setInstructionTask(1034);
   }


  public void updateData(ItemNode itemNodeInfo, ItemNode nodeInfo) throws IOException, Exception {
    addItemData(new LineData(this, itemNodeInfo, nodeInfo));
  }

 /**
  * Uses the box foreground color when the model, box model and color all exist; otherwise the
  * parent's color is used.
  */
 public Color getForeColor() {
     if (getInstructModel()!=null && ((BoxInstructModel)getInstructModel()).getBoxModel()!=null && ((BoxInstructModel)getInstructModel()).getBoxModel().getForeColor()!=null) {
       return ((BoxInstructModel)getInstructModel()).getBoxModel().getForeColor();
     }else{
       return getParent().getForeColor();
     }
  }
  public Color getBackColor() {
   if (getInstructModel()!=null && ((BoxInstructModel)getInstructModel()).getBoxModel()!=null) {
     // A transparent box returns null rather than the parent's color.
     if (((BoxInstructModel)getInstructModel()).getBoxModel().isBackColorTransparent()) {
       return null;
     }else{
       if (((BoxInstructModel)getInstructModel()).getBoxModel().getBackColor()!=null) {
         return ((BoxInstructModel)getInstructModel()).getBoxModel().getBackColor();
       }
     }
   }
   return getParent().getBackColor();
  }

  public ItemFont getItemFont() {
    if (getInstructModel()!=null) {
      BoxModel boxModel = ((BoxInstructModel)getInstructModel()).getBoxModel();

      if (boxModel!=null) {
        ItemFont itemFont = boxModel.getItemFont();
        // A box font counts only when it has a font name; otherwise the parent's font is used.
        if (itemFont!=null && itemFont.getFontName()!=null) {
          return itemFont;
        }
      }
    }
    return getParent().getItemFont();
  }

}
