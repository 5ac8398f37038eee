/*
 * Builds a message content instruction. The constructor installs the contentmodel found in
 * varNode, and updateData then appends one instruction for each recognised child of inputNode in
 * document order. These cover paragraphs, lists, tables, text, images, voice switches, explanatory
 * text and a score-report placeholder. For text children, addTextItem turns the text tag's
 * attributes into a TextModel carrying font, italic, bold, underline and background. varNode is
 * restored after construction and inputNode after each walk.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;

import org.synorel.iset.instructionset.voice.VoiceInstructionBase;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceExplanatoryTextData;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceInstructionBase;

public class MessageContent extends XmlInstructionBoxBase {
  private boolean underline;
  /**
   * Adds 1 for bold and 2 for italic, so 3 means both, and addTextItem tests these sums.
   */
  private int styleFlags;
  private boolean inheritBold = true;
  private boolean inheritItalic = true;
  private boolean inheritFaceName = true;
  private boolean grayBackground;
  private String fontName;

  public MessageContent() {
  }

  public MessageContent(XmlInstructionBase parentItem, ItemNode inputNode,
                        ItemNode varNode) throws Exception {
    this.setParent(parentItem);
    this.setInstructionTask(1069);

    varNode.pushState();
    // If no contentmodel is found from the current node, construction fails with an exception. In
    // that case varNode stays pushed.
    if (varNode.setCurrentTag("contentmodel",varNode.getCurrentNode())){
      setInstructModel(new ContentModel (varNode, this.getItemDataManager()) );
      if (parentItem != null) {
        // The pane number is copied only when there is a parent, otherwise the default is kept.
        setPaneNumber(parentItem.getPaneNumber());
      }
    } else {
      throw new Exception("Tag not found: contentmodel");
    }

    this.updateData(inputNode, varNode);

    varNode.popState();
  }

  public void updateData(ItemNode inputNode, ItemNode varNode) throws Exception {

    inputNode.pushState();
    boolean hasChild = inputNode.setToChild();
    while (hasChild){

      switch (inputNode.getTagType()){
        case 2291:
          varNode.pushState();
          // The item-specific paragraph model is used when present, otherwise the default one. The
          // pop afterwards lets the next child start from the same varNode position.
          if (varNode.setCurrentTag("itemparagraphmodel",varNode.getCurrentNode())==false){
            varNode.setCurrentTag("itemdefaultparagraphmodel");
          }
          this.addItemData(new ParagraphData(this, inputNode, varNode));
          varNode.popState();
          break;
        case 2104:
          this.addItemData(new ListData(this, inputNode, varNode, true));
          break;
        case 2105:
          this.addItemData(new ListData(this, inputNode, varNode, false));
          break;
        case 2334:
          this.addItemData(new TableData(this, inputNode, varNode));
          break;
        case 2745:
          this.addTextItem(inputNode, varNode);
          break;
        case 2159:
          // Only the graphic data produced by the StandAloneImage is added, not the image object
          // itself.
          this.addItemData(new StandAloneImage(this, inputNode, varNode).getGraphicData());
          break;
        case 2698:
          //add the voice instruction matching the gender
          XmlVoiceInstructionBase vd = new XmlVoiceInstructionBase(this,
                  1115);
          vd.updateVoiceAttributes(inputNode);
          if (vd.getVoiceGender()==VoiceInstructionBase.VoiceGenderEnum.TestingVoice)
            this.addItemData(new XmlVoiceInstructionBase(this,
                    1125));
          else if(vd.getVoiceGender()==VoiceInstructionBase.VoiceGenderEnum.DirectionsVoice)
            this.addItemData(new XmlVoiceInstructionBase(this,
                    1126));
          else if(vd.getVoiceGender()==VoiceInstructionBase.VoiceGenderEnum.AnswersChoiceVoice)
            this.addItemData(new XmlVoiceInstructionBase(this,
                    1127));
          break;
        case 2714:
          this.addItemData(new XmlVoiceExplanatoryTextData(this,
                    1119, inputNode));
          break;
        case 4091:
          // The placeholder uses -1 and an empty TextModel.
          this.addItemData(new PlaceholderData( this, 15010,
                  "score_report",-1,new TextModel() ) );
          break;
    }
      hasChild = inputNode.setToNext();
    }
    inputNode.popState();
  }

  private void addTextItem (ItemNode inputNode, ItemNode varNode) throws Exception {
    TextData textData;
    // Only these four values are reset for each text child. The three inherit flags keep whatever
    // earlier calls left in them.
    underline = false;
    grayBackground = false;
    styleFlags = 0;
    fontName = null;

    // Attributes are read while inputNode is still on the text tag, before it moves to the child.
    for (ItemAttribute att = inputNode.getFirstAttribute(); att != null;
    att = inputNode.getNextAttribute()) {
        switch(att.getTagType()) {
            case 2746:
                // Only the value "underline", compared without regard to case, turns underlining
                // on.
                if(!att.getStringValue().equalsIgnoreCase("") && att.getStringValue().equalsIgnoreCase("underline")) {
                    underline = true;
                }
                break;

            case 2747:
                // Italic value 3155 adds 2. Value 3444 adds 0 but still turns inheritance off, and
                // the check below turns it back on when the running sum is still 0. The sum
                // includes bold, so order matters. If bold 3153 came first (sum 1) and italic is
                // then 3444, inheritItalic stays false and italic is not forced.
                switch(att.getValueTagType()) {
                    case 3155:
                        styleFlags +=2;
                        inheritItalic = false;
                        break;
                    case 3444:
                        styleFlags +=0;
                        inheritItalic = false;
                        break;
                }

                if(styleFlags == 0)
                	inheritItalic = true;
                break;

            case 2748:
                switch(att.getValueTagType()) {
                    // With italic 3155 followed by bold 3153 the sum is 3, so both italic and bold
                    // are forced true further down.
                    case 3153:
                        styleFlags +=1;
                        inheritBold = false;
                        break;
                    case 3444:
                        styleFlags +=0;
                        inheritBold = false;
                        break;
                }

                if(styleFlags == 0)
                	inheritBold = true;
                break;

            case 2810:
                switch (att.getValueTagType()) {
                  case 2813:
                    fontName = "Arial";
                    inheritFaceName = false;
                    break;
                  case 2814:
                    fontName = "Times New Roman";
                    inheritFaceName = false;
                    break;
                  case 2812:
                    fontName = "Courier";
                    inheritFaceName = false;
                    break;
                }
                break;

            case 2811:
                if (att.getValueTagType() == 4004) {
                    grayBackground = true;
                }
                break;
        }
    }

    inputNode.pushState();
    // TextData is built from the first child of the text tag, and the result of setToChild is not
    // checked.
    inputNode.setToChild();
    textData = new TextData(this, inputNode, varNode);

    TextModel tmodel = new TextModel(varNode);
    // A new ItemFont is built from the name, style and size of the TextData font and becomes the
    // model's font.
    ItemFont mfont= new ItemFont(textData.getItemFont().getFontName(),
      textData.getItemFont().getStyle(), textData.getItemFont().getSize());
    tmodel.setItemFont(mfont);

    // A null face name is inherited. The font attribute replaces the name only when TextData
    // supplied one.
    if(tmodel.getItemFont().getFontName()==null) {
       tmodel.getItemFont().setInheritFaceName(true);
    }else{
      if (this.fontName != null) {
        tmodel.getItemFont().setFontName(fontName);
        tmodel.getItemFont().setInheritFaceName(false);
      }
    }

    // A size of -1 marks the size as inherited.
    if(tmodel.getItemFont().getSize()==-1) {
      tmodel.getItemFont().setInheritSize(true);
    }

    // When inheriting, italic comes from the TextData font. Otherwise it is forced true only for
    // sums 2 or 3 and is left unchanged for others.
    if (inheritItalic)
      tmodel.getItemFont().setFontItalic(mfont.isItalic());
    else{
      if (styleFlags == 2 || styleFlags == 3)
        tmodel.getItemFont().setFontItalic(true);
    }

    // Bold follows the same rule, forced true only for sums 1 or 3.
    if (inheritBold)
      tmodel.getItemFont().setFontBold(mfont.isBold());
    else{
      if (styleFlags == 1 || styleFlags == 3)
        tmodel.getItemFont().setFontBold(true);
    }

      if (underline == true){
              tmodel.setUnderLineModel (new UnderLineModel(13002));
      }

    if (grayBackground==true){
      // A gray-background value of 4004 sets a light gray background colour.
      tmodel.setBackColor(Color.LIGHT_GRAY);
    }

        textData.setInstructModel(tmodel);
        this.addItemData( textData);
        inputNode.popState();
  }
}
