/*
 * Parses one say-as node into the text to be spoken and two settings read from its attributes. The
 * node's own attributes set interpretAs and voiceSpellAs. Its children then pick sayAsText: either
 * the literal value of a 4003 child, or a string from the item display model chosen by a 2463 or
 * 2462 child. Each later match overwrites sayAsText, so the last qualifying child wins. The
 * superclass constructor already calls updateData through dynamic dispatch, and this constructor
 * calls it again, so the node is parsed twice and the second pass leaves the final values.
 */
package org.synorel.iset.isetbuilder.xmlbuilder.voice;

import java.io.IOException;

import org.synorel.iset.isetbuilder.xmlbuilder.ItemAttribute;
import org.synorel.iset.isetbuilder.xmlbuilder.ItemFont;
import org.synorel.iset.isetbuilder.xmlbuilder.ItemNode;
import org.synorel.iset.isetbuilder.xmlbuilder.TextData;
import org.synorel.iset.isetbuilder.xmlbuilder.XmlInstructionBase;

public class SayAsElement extends XmlVoiceTextData {
    /**
     * Stays null when no child matches. Otherwise it holds the last match; a string taken from the
     * display model gets a font with the same name and size and style argument 1.
     */
    private TextData sayAsText;
    private String interpretAs;
    /**
     * True only when the last tag 2725 attribute has value tag 4004, and false for any other
     * value. With no such attribute it keeps its prior value.
     */
    private boolean voiceSpellAs;
    
    public SayAsElement(int aInstructionTask, XmlInstructionBase aParent, ItemNode itemNode) throws Exception {
        super(aInstructionTask, aParent, itemNode);
        updateData(itemNode);
        setParent(aParent);
    }
    
    @Override
    public void updateData(ItemNode aNode) throws Exception {
        TextData lTextData = null;
        for(ItemAttribute tempAttrib = aNode.getFirstAttribute(); tempAttrib != null; tempAttrib = aNode.getNextAttribute()) {
            switch(tempAttrib.getTagType()) {
                case 2705:
                    interpretAs = tempAttrib.getStringValue();
                    break;
                case 2725:
                    voiceSpellAs = (tempAttrib.getValueTagType() == 4004);
                    break;
                default:
                    break;
            }
        }

        // Paired with popState at the end, this brackets the child walk, which moves aNode through
        // setToChild and setToNext.
        aNode.pushState();
        for(boolean retFlag = aNode.setToChild(); retFlag; retFlag = aNode.setToNext()) {
            switch(aNode.getTagType()) {
                case 2463:
                    updateTermData(aNode, lTextData);
                    break;
                case 2462:
                    updateStemEnding(aNode);
                    break;
                case 4003:
                    sayAsText = new TextData (this, aNode.getNodeValue());                    
                    break;
                default:
                    break;
            }
        }
        aNode.popState();        
    }

    public TextData getSayAsText() {
        return sayAsText;
    }

    public String getInterpretAsText() {
        return interpretAs;
    }

    public boolean isVoiceSpellAs() {
        return voiceSpellAs;
    }    
    
    /**
     * Sets the say-as text from the term type of a term data node.
     * @param aNode
     * @param aTextData
     * @throws java.io.IOException
     * @throws Exception
     */
    private void updateTermData(ItemNode aNode, TextData aTextData) throws IOException, Exception {
        // Only attribute 4016 matters here. Value 2464 selects the analogy term separator and 2466
        // the sentence-completion term ending; other values leave sayAsText unchanged.
        aNode.setItemAttrib();
        for(ItemAttribute tempAttrib = aNode.getFirstAttribute(); tempAttrib != null; tempAttrib = aNode.getNextAttribute()) {
            switch(tempAttrib.getTagType()) {
                case 4016:
                    switch(tempAttrib.getValueTagType()) {
                        case 2464:
                            sayAsText = new TextData (this, getItemDataManager().getInfoModel().getItemDisplayModel().getAnalogyTermSeparator());
                            sayAsText.setSpecialFont(new ItemFont(sayAsText.getItemFont().getFontName(), 1, sayAsText.getItemFont().getSize()));
                            break;
                        case 2466:
                            sayAsText = new TextData (this, getItemDataManager().getInfoModel().getItemDisplayModel().getSentenceCompletionTermEnding());
                            sayAsText.setSpecialFont(new ItemFont(sayAsText.getItemFont().getFontName(), 1, sayAsText.getItemFont().getSize()));
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Works like updateTermData but with stem endings: under attribute 4016, value 2464 selects
     * the analogy stem ending and 2465 the antonym stem ending. So 2464 yields a different string
     * here than in a 2463 term node.
     */
    public void updateStemEnding(ItemNode aNode) throws Exception {
        aNode.setItemAttrib();
        for(ItemAttribute tempAttrib = aNode.getFirstAttribute(); tempAttrib != null; tempAttrib = aNode.getNextAttribute()) {
            switch(tempAttrib.getTagType()) {
                case 4016:
                    switch(tempAttrib.getValueTagType()) {
                        case 2464:
                            sayAsText = new TextData (this, getItemDataManager().getInfoModel().getItemDisplayModel().getAnalogyStemEnding());
                            sayAsText.setSpecialFont(new ItemFont(sayAsText.getItemFont().getFontName(), 1, sayAsText.getItemFont().getSize()));
                            break;
                        case 2465:
                            sayAsText = new TextData (this, getItemDataManager().getInfoModel().getItemDisplayModel().getAntonymStemEnding());
                            sayAsText.setSpecialFont(new ItemFont(sayAsText.getItemFont().getFontName(), 1, sayAsText.getItemFont().getSize()));
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }        
    }
    
}
