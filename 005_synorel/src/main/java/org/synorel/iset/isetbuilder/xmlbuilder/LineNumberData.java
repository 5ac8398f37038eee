/*
 * Holds a line-numbering entry whose settings come from the LineNumberingModel given to its
 * constructor. Each getter reads that model and, when none is set, returns a fixed default:
 * bracket type 10004, gap 0, interval 5, start number 5, no heading and last line not numbered.
 * The omitted-line flag is the only state kept outside the model and is set by callers.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

public class LineNumberData extends XmlInstructionBoxBase {

    private boolean omittedLine;

    /**
     * A null lineModel leaves every getter on its fixed default.
     */
    public LineNumberData(XmlInstructionBase parent, LineNumberingModel lineModel) {
        setParent(parent);
        setInstructModel(lineModel);
    }
    public int getLineNumberBracketType() {
        if(getInstructModel()!=null){
        return ((LineNumberingModel)getInstructModel()).getLineNumberBracketType();
        }
        return 10004;
    }

    
    public int getLineNumberPointGap() {
        if(getInstructModel()!=null){
        return ((LineNumberingModel)getInstructModel()).getLineNumberPointGap();
        }
        return 0;
    }

    
    public int getLineNumberingInterval() {
        if(getInstructModel()!=null){
        return ((LineNumberingModel)getInstructModel()).getLineNumberingInterval();
        }        
        return 5;
    }

    
    public String getLineNumberHeading() {
        if(getInstructModel()!=null){
        return ((LineNumberingModel)getInstructModel()).getLineNumberHeading();
        }
        return null;
    }

    
    public boolean isLastLineNumbered() {
        if(getInstructModel()!=null){
        return ((LineNumberingModel)getInstructModel()).isLastLineNumbered();
        }
        return false;
    }

    
    public int getLineStartNumber() {
        if(getInstructModel()!=null){
            return ((LineNumberingModel)getInstructModel()).getLineStartNumber();
        }
        return 5;
    }

    public boolean isOmittedLine() {
        return omittedLine;
    }

    public void setOmittedLine(boolean b) {
        omittedLine = b;
    }
}
