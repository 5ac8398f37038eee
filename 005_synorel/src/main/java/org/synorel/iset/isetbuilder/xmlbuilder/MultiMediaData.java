package org.synorel.iset.isetbuilder.xmlbuilder;

import java.io.IOException;

/**
 * MultiMediaData.java
 * 
 * The class represents the multimedia instruction of an item.
 */
public class MultiMediaData extends XmlInstructionBoxBase {
  /**
   * Built in both constructors, so getMultiMediaPane's null branch only matters if construction
   * failed part way.
   */
  private MultiMediaModel model;

  /**
   * Copy constructor that marks both this box and its parent, if there is one, as multimedia.
   */
  public MultiMediaData(MultiMediaData org_mData) throws Exception {
    super(org_mData);
    model = new MultiMediaModel(org_mData.model);
    setIsMultiMedia(true);
    if (getParent() != null) {
      getParent().setIsMultiMedia(true);
    }
  }

  /**
   * Constructor of MultiMediaData. the data collected from the parent document.
   * 
   * @param parent Pointer to the parent document object
   * @param pData Pointer to parent document data
   * @param multiMediaNode multimedia model node
   * @param itemType Int indicating the type of the item.
   */
  public MultiMediaData(XmlInstructionBase parent, ItemNode pData, ItemNode multiMediaNode,
      int itemType) throws IOException, Exception {
    // The parent must be set first, because updateData calls getParent() when it finds a scene.
    setParent(parent);

    // The progress bar is added before the scenes, so when present it is element 0 of the
    // instruction data, where addDuration looks for it.
    addAudioProgressBar(multiMediaNode);
    updateData(pData, multiMediaNode, itemType);
    setInstructionTask(1020);
    model = new MultiMediaModel(multiMediaNode, getItemDataManager());
    setInstructModel(model.getDisplayModel());
    setIsMultiMedia(true);

    // This parent is dereferenced with no null check, unlike the one in the copy constructor.
    parent.setIsMultiMedia(true);
  }

  /**
   * method to collect the scene data.
   * 
   * @param pData node holding the scene tags
   * @param headerMultimedia multimedia model node
   * @param itemType Item type.
   */
  public void updateData(ItemNode pData, ItemNode headerMultimedia, int itemType)
      throws IOException, Exception {
    SceneData sdata = null;

    pData.pushState();

    boolean t_ok = pData.setToChild();
    while (t_ok) {
      switch (pData.getTagType()) {
        case 2170:
        case 2172:
          sdata = new SceneData(this, pData, headerMultimedia, itemType);
          addItemData(sdata);
          setHasSceneData(true);
          getParent().setHasSceneData(true);
          break;
        default:
          break;
      } // end switch

      t_ok = pData.setToNext();
    } // end while
    pData.popState();
  }

  public int getMultiMediaPane() {
    if (model != null) {
      return model.getPaneNumber();
    } else {
      return 0;
    }
  }

  /**
   * method to read off the audio progress bar information.
   * 
   * @param pData
   */

  void addAudioProgressBar(ItemNode pData) throws Exception {
    pData.pushState();
    boolean readAudioProgessBar = false;
    if (pData.setCurrentTag("audioprogressbar")) {
      pData.setItemAttrib();
      ItemAttribute satt = pData.getFirstAttribute();
      while (satt != null) {
        switch (satt.getTagType()) {
          case 2015:
            readAudioProgessBar = satt.getValueTagType() == 4004;
            break;
        } // end swtich
        satt = pData.getNextAttribute();
      } // end while

      if (readAudioProgessBar) {
        AudioProgressBar p = new AudioProgressBar(this, null, pData);
        addItemData(p);
      }
    }
    pData.popState();
  }

  /**
   * add the duration to the audio progress bar information.
   * 
   * @param t the duration to add.
   */

  public void addDuration(int t) {
    if (getInstructData().get(0) instanceof AudioProgressBar) {
      ((AudioProgressBar) getInstructData().get(0)).addDuration(t);
    }
  }
}
