/*
 * Builds a mail layout model by walking the children of an item node and keeping each recognised
 * child, chosen by its tag type, as a paragraph, list, margin, instruction, graphic or block
 * model. The constructor wraps updateData in pushState/popState so the caller's node position
 * comes back unchanged, and updateData and updateTitleAndGraphic do the same around their own
 * child walks. updateData sets the box's horizontal alignment before the walk, and a child with
 * tag type 3543 hands over to updateTitleAndGraphic, which replaces that alignment. The getters
 * return whatever the walk stored, or null for any tag that never appeared.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

public class MailModel extends BoxInstructModel {
  private GraphicModel standAloneGraphicModel;
  private ListModel memoHeaderModel;
  private ParagraphModel paraModel;
  private ParagraphModel senderModel;
  private ParagraphModel dateModel;
  private ParagraphModel salutationModel;
  private ParagraphModel closingModel;
  private ParagraphModel signModel;
  private ParagraphModel pscriptModel;
  private ListModel footerModel;
  private ParagraphModel personNameModel;
  private ParagraphModel personTitleModel;
  private ParagraphModel businessNameModel;
  private BlockModel titleModel;
  private ParagraphModel prefixModel;

  public MailModel() {
  }

  public MailModel(ItemNode inputNode) throws Exception {

    inputNode.pushState();
    this.updateData(inputNode);
    inputNode.popState();
  }

  @Override
  public void updateData(ItemNode inputNode) throws Exception {

    // An existing box model is kept, so calling updateData again replaces only its alignment model
    // and keeps margin and instruction settings from earlier calls.
    if (this.getBoxModel() == null) {
      this.setBoxModel(new BoxModel());
    }

		this.getBoxModel().setAlignmentModel (new AlignmentModel());
		this.getBoxModel().setHorizontalAlignmentType(6001);

    inputNode.pushState();
    // Only direct children are visited and unknown tag types are skipped. A repeated tag
    // overwrites the earlier model because each case assigns rather than collects.
    for (boolean hasNextTag = inputNode.setToChild(); hasNextTag;
                 hasNextTag = inputNode.setToNext()) {

      switch (inputNode.getTagType()) {
         case 3014:
           paraModel = new ParagraphModel(inputNode);
           break;
         case 2297:
           this.getBoxModel().setMarginModel (new MarginModel(inputNode));
           break;
         case 3090:
           this.getBoxModel().copyModel (new InstructionModel(inputNode));
           break;
         case 3543:
           // This child replaces the alignment model set above and switches the horizontal
           // alignment type from 6001 to 6002. Later children do not reset it, so a mail
           // containing this child always ends with 6002.
           updateTitleAndGraphic(inputNode);
           break;
         case 3544:
           senderModel = new ParagraphModel (inputNode);
           break;
         case 3545:
           dateModel = new ParagraphModel (inputNode);
           break;
         case 3546:
           salutationModel = new ParagraphModel (inputNode);
           break;
         case 3547:
           closingModel = new ParagraphModel (inputNode);
           break;
         case 3548:
           signModel = new ParagraphModel (inputNode);
           break;
         case 3549:
           pscriptModel = new ParagraphModel (inputNode);
           break;
         case 3551:
           memoHeaderModel = new ListModel (inputNode, null);
           break;
         case 3552:
           footerModel = new ListModel (inputNode, null);
           break;

         case 3555:
           personNameModel = new ParagraphModel (inputNode);
           break;
         case 3556:
           personTitleModel = new ParagraphModel (inputNode);
           break;
         case 3554:
           businessNameModel = new ParagraphModel (inputNode);
           break;
      }
    }
    inputNode.popState();
  }

  /**
   * Reached from updateData for tag type 3543 while inputNode points at that child, so the
   * children scanned here are the ones under it. The null check repeats updateData's, so the box
   * model exists even if this runs first.
   */
  private void updateTitleAndGraphic(ItemNode inputNode) throws Exception {

    if (this.getBoxModel() == null) {
      this.setBoxModel(new BoxModel());
    }
	  this.getBoxModel().setAlignmentModel (new AlignmentModel());
		this.getBoxModel().setHorizontalAlignmentType (6002);

    inputNode.pushState();
    for (boolean hasNextTag = inputNode.setToChild(); hasNextTag;
     hasNextTag = inputNode.setToNext()) {

      // Only tag types 3005 and 3277 are kept, and a second occurrence of either replaces the
      // first.
      switch (inputNode.getTagType()) {
        case 3005:
          this.standAloneGraphicModel = new GraphicModel(inputNode);
        break;

        case 3277:
          titleModel = new BlockModel (inputNode);
        break;
      }
    }
    inputNode.popState();
  }

  public GraphicModel getStandAloneGraphicModel() {
    return standAloneGraphicModel;
  }

  public ListModel getMemoHeaderModel() {
    return memoHeaderModel;
  }
  public ParagraphModel getParaModel() {
    return paraModel;
  }
  public ParagraphModel getBusinessNameModel() {
    return businessNameModel;
  }
  public ParagraphModel getClosingModel() {
    return closingModel;
  }
  public ParagraphModel getDateModel() {
    return dateModel;
  }
  public ListModel getFooterModel() {
    return footerModel;
  }
  public ParagraphModel getPersonNameModel() {
    return personNameModel;
  }
  public ParagraphModel getPersonTitleModel() {
    return personTitleModel;
  }
  public ParagraphModel getPscriptModel() {
    return pscriptModel;
  }
  public ParagraphModel getSalutationModel() {
    return salutationModel;
  }
  public ParagraphModel getSenderModel() {
    return senderModel;
  }

  public ParagraphModel getSignModel() {
    return signModel;
  }
  public BlockModel getTitleModel() {
    return titleModel;
  }
  public ParagraphModel getPrefixModel() {
    return prefixModel;
  }
}
