/*
 * Draws one stand-alone image, either as a thumbnail or as a full graphic. executeInstruction
 * chooses thumbnail mode when the thumbnail size is neither null nor empty, then runs the same
 * instruction as a sub-instruction. That builds a ThumbNailDraw or a GraphicDraw for
 * PAINT_STD_ALONE_IMG and adds it to the draw objects. The reported size follows the chosen child.
 */
package org.synorel.iset.isetdisplayer;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.StandAloneImage;
import org.synorel.iset.instructionset.ThumbnailData;

public class StandAloneImgDraw extends BoxDraw {

  private StandAloneImage standAloneImage;
  private boolean thumbnailMode;
  private BoxDraw graphicDraw;

  public StandAloneImgDraw() {
    super();
  }

  public StandAloneImgDraw(int borderWidth) throws DisplayException {
    super(borderWidth);
  }

  @Override
  public void executeInstruction(InstructionBase instruction) throws DisplayException {
    standAloneImage = (StandAloneImage) instruction;
    // equalsIgnoreCase against the empty string only tests for emptiness; a blank size made of
    // spaces still turns thumbnail mode on.
    if (standAloneImage.getThumbNailSize() != null
        && !"".equalsIgnoreCase(standAloneImage.getThumbNailSize())){
      thumbnailMode = true;
    }
    setInstruction(instruction);
    executeSubInstruction(instruction);
  }

  @Override
  public void executeSubInstruction(InstructionBase instruction) throws DisplayException {
    int task=instruction.getInstructionTask();
    StandAloneImage sImgData=(StandAloneImage)instruction;
    sImgData.getGraphicData();

    // Only PAINT_STD_ALONE_IMG produces a child; any other task adds nothing.
    switch(task){
    case PAINT_STD_ALONE_IMG:
      if (thumbnailMode){
        ThumbNailDraw thumbNail=new ThumbNailDraw();
        ThumbnailData thumbData=new ThumbnailData(sImgData.getGraphicData(),sImgData.getMaxZoom(),
          sImgData.getThumbNailSize(),sImgData.getCaptionText());
        thumbNail.setMaxZoom(sImgData.getMaxZoom());
        thumbNail.setParentDrawArea(this);
        thumbNail.setParentPanel(getParentPane());
        thumbNail.executeInstruction(thumbData);
        getDrawObjects().add(thumbNail);
      } else{
        graphicDraw=new GraphicDraw();
        graphicDraw.setParentDrawArea(this);
        graphicDraw.setParentPanel(getParentPane());
        graphicDraw.executeInstruction(sImgData.getGraphicData());
        getDrawObjects().add(graphicDraw);
      }
    }
  }

  /**
   * In thumbnail mode the size comes from the thumbnail size string, not from a built child.
   * Before a graphic exists, 30 is returned.
   */
  @Override
  public int getDrawAreaWidth() {
    if (thumbnailMode)
      return ZoomImagePanelUtil.getWidthorHeight(standAloneImage.getThumbNailSize());
    else if (graphicDraw !=null)
      return graphicDraw.getDrawAreaWidth();
    else
      return 30;
  }

  /**
   * Follows the same choice as getDrawAreaWidth, so a thumbnail is sized from one value for both
   * width and height.
   */
  @Override
  public int getDrawAreaHeight() {
    if (thumbnailMode)
      return ZoomImagePanelUtil.getWidthorHeight(standAloneImage.getThumbNailSize());
    else if (graphicDraw !=null)
      return graphicDraw.getDrawAreaHeight();
    else
      return 30;
  }
}
