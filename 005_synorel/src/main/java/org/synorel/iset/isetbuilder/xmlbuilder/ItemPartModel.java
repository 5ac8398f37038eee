package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * Description: This class contains the models for every item part.
 * </p>
 */
public class ItemPartModel extends PaneModel {


  public ItemPartModel(ItemPartModel instructionTypeModel) throws Exception {
    super(instructionTypeModel);
  }
  /**
   * Moves the format node to itempartmodel before the base class reads the model from it.
   */
  public ItemPartModel(ItemNode instructionTypeModelData,ItemDataManager dataManager) throws Exception {
    instructionTypeModelData.setCurrentTag("itempartmodel");
    super.updateData(instructionTypeModelData, dataManager);
  }

}
