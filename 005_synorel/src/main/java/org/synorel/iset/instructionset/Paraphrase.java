/*
 * Extends SubPane with one extra reference, a choice list held as InstructionBase. Every other
 * constructor argument, including the four aux values and four aux flags, goes straight to
 * SubPane. The choice list is returned as stored and plays no part in the hash.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

public class Paraphrase extends SubPane{

	private InstructionBase choiceList;
	
	/**
	 * choiceList is stored as given, so it may be null, in which case getChoiceList returns null.
	 */
	public Paraphrase(int nId, Vector vContent, Color colorBackground, Color colorBorder,ItemFont font, boolean bBorderVisible, int nMarginLeft, int nMarginTop,Color colorText,int nPaddingLeft,int nPaddingTop,float fSpacingLeft,float fSpacingTop,float fSpacingRight,float fSpacingBottom,boolean bEnabled, boolean bVisible, boolean bEditable, boolean bFocusable, float fWidth, float fHeight, int nLayer, int nAlignment,int nAuxValue1, int nAuxValue2, boolean bAuxFlag1, boolean bAuxFlag2, int nAuxValue3,boolean bAuxFlag3,boolean bAuxFlag4,InstructionBase choiceList , int nAuxValue4,String sName){		
        super(nId,vContent,colorBackground,colorBorder,font,bBorderVisible,nMarginLeft,nMarginTop,colorText,nPaddingLeft,nPaddingTop,fSpacingLeft,fSpacingTop,fSpacingRight,fSpacingBottom,bEnabled,bVisible,bEditable,bFocusable,fWidth, fHeight, nLayer, nAlignment, nAuxValue1,  nAuxValue2,  bAuxFlag1,  bAuxFlag2,  nAuxValue3, bAuxFlag3, bAuxFlag4,nAuxValue4,sName);
		this.choiceList = choiceList;
    }
	
	public InstructionBase getChoiceList(){
		return choiceList;
	}  
	
	/**
	 * The hash is SubPane's, as equality is.
	 */
	public int hashCode(){ return super.hashCode(); }
	
}
