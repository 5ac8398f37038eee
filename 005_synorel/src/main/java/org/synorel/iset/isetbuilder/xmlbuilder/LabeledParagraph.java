/*
 * Paragraph built by ParagraphData that can carry a LabelData; the constructor sets parent and
 * task 1095, and the label is only attached through setLabelData.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

public class LabeledParagraph extends ParagraphData{
    private LabelData labelData;
    public LabeledParagraph(XmlInstructionBase parent,ItemNode itemNode,ItemNode formatNode) throws Exception{
       super(parent,itemNode,formatNode);
       setParent( parent );
       setInstructionTask( 1095);
    }
    public LabelData getLabelData (){
        return labelData;
    }
    public void setLabelData(LabelData labelData){
        this.labelData = labelData;
    }
}
