package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * Line-number settings read from the line model, with fixed defaults when no model is set.
 */
public class LineNumberData extends XmlInstructionBoxBase {

    private boolean omittedLine;

    public LineNumberData(XmlInstructionBase parent, Y lineModel) {
        setParent(parent);
        setInstructModel(lineModel);
    }
    public int getLineNumberBracketType() {
        if(getInstructModel()!=null){
        return ((Y)getInstructModel()).d();
        }
        // Without a model, the defaults are bracket type 10004, gap 0, interval 5, start 5, no
        // heading, and the last line unnumbered.
        return 10004;
    }

    
    public int getLineNumberPointGap() {
        if(getInstructModel()!=null){
        return ((Y)getInstructModel()).a();
        }
        return 0;
    }

    
    public int getLineNumberingInterval() {
        if(getInstructModel()!=null){
        return ((Y)getInstructModel()).b();
        }        
        return 5;
    }

    
    public String getLineNumberHeading() {
        if(getInstructModel()!=null){
        return ((Y)getInstructModel()).a_2();
        }
        return null;
    }

    
    public boolean isLastLineNumbered() {
        if(getInstructModel()!=null){
        return ((Y)getInstructModel()).a_3();
        }
        return false;
    }

    
    public int getLineStartNumber() {
        if(getInstructModel()!=null){
            return ((Y)getInstructModel()).c();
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
