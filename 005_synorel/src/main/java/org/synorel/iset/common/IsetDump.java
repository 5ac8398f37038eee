/*
 * Writes an instruction tree to the log as one indented text line per instruction. dumpIset walks
 * a list and hands each element to dumpInstruction, which logs the line built by decodeInstruction
 * and then recurses into that instruction's own child list one level deeper. The two methods call
 * each other, so an instruction nested three levels down is logged after its ancestors with three
 * tabs of indentation. decodeInstruction appends a segment for every instruction type the object
 * matches. Private helpers turn colors, fonts and numeric codes into short labels, falling back to
 * null or the raw value.
 */
package org.synorel.iset.common;

import java.awt.Color;
import java.awt.Font;
import java.util.List;
import java.util.Vector;

import org.synorel.iset.instructionset.ChoiceList;
import org.synorel.iset.instructionset.DirectionData;
import org.synorel.iset.instructionset.GraphicData;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBox;
import org.synorel.iset.instructionset.InstructionBoxBase;
import org.synorel.iset.instructionset.PaneData;
import org.synorel.iset.instructionset.PaneTemplate;
import org.synorel.iset.instructionset.ParagraphData;
import org.synorel.iset.instructionset.PauseData;
import org.synorel.iset.instructionset.PlaceholderData;
import org.synorel.iset.instructionset.SceneData;
import org.synorel.iset.instructionset.SubPane;
import org.synorel.iset.instructionset.TableGridChoiceList;
import org.synorel.iset.instructionset.TargetData;
import org.synorel.iset.instructionset.TextData;
import org.synorel.iset.instructionset.TimerAppletData;
import org.synorel.iset.instructionset.voice.SayAsText;
import org.synorel.iset.instructionset.voice.VoiceInstructionBase;
import org.synorel.iset.instructionset.voice.VoiceTextData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dump a item set in human readable form
 */
public class IsetDump {

	private static final Logger log = LoggerFactory.getLogger(IsetDump.class);

	/**
	 * @param iset
	 * @param level
	 */
	public static void dumpIset( List<?> iset,  int level){
		int size = iset.size();

		for (int i = 0; i < size; i++) {
			// Each element must be an InstructionBase; any other element throws ClassCastException
			// and ends the dump at that point.
			InstructionBase inst = (InstructionBase) iset.get(i);

			dumpInstruction(inst, level);
		}
	}

	/**
	 * @param inst
	 * @param level
	 */
	public static void dumpInstruction( InstructionBase inst, int level) {

		String ind = "";
		ind += indentation(level);

		String str = "";

		str += ind;
		// The logged line is the indentation followed by the decoded description, so level 2 gives
		// two leading tab characters.
		str += decodeInstruction(inst);

		log.info(str);

		// A null child list marks a leaf; otherwise the children are dumped one tab deeper than
		// this instruction, before its next sibling is handled.
		Vector<?> iset = inst.getInstructionData();

		if (iset != null) {
			dumpIset(iset, level + 1);
		}
	}

	private static String indentation( int level )  {

		String ind = "";

		// One tab per level; a level of zero or less yields an empty prefix.
		for (int i = 0; i < level; i++) {
			ind += '\t';
		}

		return ind;
	}

	public static String decodeInstruction(InstructionBase inst)
	{
		String s = "";

		// Concatenating a Class object gives "class " followed by the fully qualified type name,
		// which starts every description.
		s += inst.getClass();

		s += " " + inst.getInstructionTask() + " ";

		// The type checks below are independent ifs, not else-ifs, so an object matching several
		// types gets every matching segment, in the order written here.
		if (inst instanceof ChoiceList)
		{
			s += " lay=" + ((ChoiceList)inst).getLayoutType();
			s += " hcg=" + ((ChoiceList)inst).getHorizontalCellGap();
			s += " vcg=" + ((ChoiceList)inst).getVerticalCellGap();
			s += " slg=" + ((ChoiceList)inst).getSecondLinePointGap();
			s += " cls=" + ((ChoiceList)inst).getChoiceLineSpacing();
			s += " cpg=" + ((ChoiceList)inst).getChoicePointGap();
			s += " ia=" + ((ChoiceList)inst).getIndicatorAction();
			s += " ipg=" + ((ChoiceList)inst).getIndicatorPointGap();
			s += " is=" + ((ChoiceList)inst).getIndicatorShape();
			s += " sc=" + colorName(((ChoiceList)inst).getSelectColor());
			s += " usc=" + colorName(((ChoiceList)inst).getUnSelectColor());
			s += " vch=" + ((ChoiceList)inst).isVariableCellHeight();
		}

		if (inst instanceof PaneData)
		{
			s += " ss=" + ((PaneData)inst).hasScrollStatus();
			s += " sb=" + ((PaneData)inst).hasStatusBar();
			s += " sm=" + ((PaneData)inst).hasStatusMessage();
		}

		// GraphicData adds nothing here; only TextData appends its string, directly and without a
		// label.
		if (inst instanceof TextData || inst instanceof GraphicData)
		{
			if (inst instanceof TextData)
				s += ((TextData)inst).getString();
		}

		if (inst instanceof TableGridChoiceList)
		{
			TableGridChoiceList tlg = (TableGridChoiceList) inst;

			s += " hcw = " + tlg.getHeaderCellWidth();
			s += " rcw = " + tlg.getResponseCellWidth();
			s += " hcg = " + tlg.getHorizontalCellGap();
			s += " vcg = " + tlg.getVeritcalCellGap();
		}

		if (inst instanceof DirectionData)
		{
			DirectionData dm = (DirectionData) inst;

			s += " isbottom=" + dm.isBottomDirection();
			s += " bookMarkString=" + dm.getBookMarkString();
		}

		if (inst instanceof SceneData)
		{
			s += describeScene( inst );
		}

		if (inst instanceof SubPane)
		{
			s += describeSubPane( inst );
		}

		if (inst instanceof ParagraphData)
		{
			s += " ll=" + ((ParagraphData)inst).getLineLeadingSpacing();
			s += " i=" + ((ParagraphData)inst).getIndent();
		}

		// An object that is both an InstructionBox and an InstructionBoxBase gets the alignment
		// and spacing segment first, then the color, border and font segment.
		if (inst instanceof InstructionBox)
		{
			s += describeInstructionBox( inst );
		}

		if (inst instanceof InstructionBoxBase)
		{
			s += describeInstructionBoxBase( inst );
		}

		if (inst instanceof TargetData)
		{
			s += " alignChar=" + ((TargetData)inst).getAlignCharacter();
			s += " ira=" + ((TargetData)inst).isReplacementAllowed();
			s += " ida=" + ((TargetData)inst).isTargetDragAllowed();

			s += " tbc=" + colorName(((TargetData)inst).getTargetBorderColor());
			s += " tbw=" + ((TargetData)inst).getTargetBorderWidth();
			s += " tbt=" + ((TargetData)inst).getTargetBorderType();

			s += " ssc=" + colorName(((TargetData)inst).getSourceShadeColor());
		}

		// The three voice describers each begin with the object's own toString, so that text is
		// embedded in the line before the labelled fields.
		if (inst instanceof SayAsText) {
			s += describeSayAsText((SayAsText) inst);
		}

		if (inst instanceof VoiceTextData) {
			s += describeVoiceTextData((VoiceTextData) inst);
		}

		if (inst instanceof VoiceInstructionBase) {
			s += describeVoiceInstruction((VoiceInstructionBase) inst);
		}
		if ( inst instanceof PlaceholderData ) {
			s += ", bookMarkString= "+((PlaceholderData)inst).getBookMarkString();
		}

		if ( inst instanceof PauseData ) {
			s += ", isResponseCaptureAllowed= "+((PauseData)inst).isResponseCaptureAllowed();
		}

		if ( inst instanceof TimerAppletData ) {
			s += ", nLeaderPrepTime="+((TimerAppletData)inst).getLeaderPrepTime();
		}
		if ( inst instanceof TimerAppletData ) {
			s += ", nPrepAppletText="+((TimerAppletData)inst).getAppletText();
		}

		// This second VoiceInstructionBase check adds isBeginInstruction at the end, after the
		// placeholder, pause and timer segments.
		if ( inst instanceof VoiceInstructionBase ) {
			s += ", isBeginInstruction="+((VoiceInstructionBase)inst).isBeginInstruction();
		}

		return s;
	}

	private static String describeInstructionBoxBase(InstructionBase inst) {
		String s = "";

		InstructionBoxBase ibb = (InstructionBoxBase) inst;
		s += " fclr=" + colorName(ibb.getForeColor());
		s += " bclr=" + colorName(ibb.getBackColor());
		s += " bw=" + ibb.getBorderWidth();
		s += " bt=" + borderTypeName(ibb.getBorderType());
		s += " bc=" + colorName(ibb.getBorderColor());

		// A null font omits the whole " font= " segment instead of printing a null name.
		if (ibb.getFont() != null)
		{
			s += " font= " + fontName(ibb.getFont());
		}
		return s;
	}

	private static String describeInstructionBox(InstructionBase inst) {
		String s = "";

		InstructionBox ib = (InstructionBox) inst;
		s += " h=" + horizontalAlignName(ib.getHorizontalAlignmentType());
		s += " v=" + verticalAlignName(ib.getVerticalAlignmentType());

		s += " il=" + ib.getLeftMarginPoints();
		s += " ir=" + ib.getRightMarginPoints();
		s += " it=" + ib.getInnerTopSpacing();
		s += " ib=" + ib.getInnerBottomSpacing();

		s += " l=" + ib.getOuterHrzLeftPointSpacing();
		s += " r=" + ib.getOuterHrzRightPointSpacing();
		s += " t=" + ib.getOuterTopSpacing();
		s += " b=" + ib.getOuterBottomSpacing();
		return s;
	}

	private static String describeSubPane(InstructionBase inst) {
		String s = "";

		SubPane sp = (SubPane) inst;
		s += " pn=" + sp.getPaneNumber();
		s += " sn=" + sp.getSceneNumber();
		s += " ev=" + sp.getEventOrder();
		s += " sc=" + sp.isSizeToContent();
		return s;
	}

	private static String describeScene(InstructionBase inst) {

		String s = "";

		SceneData sd = (SceneData) inst;
		s += " pn=" + sd.getPaneNumber();
		s += " st=" + sd.getTimeDuration();
		s += " pc=" + colorName(sd.getUnusedPaneColor());
		s += " pb=" + sd.canDisplayAudioProgressBar();
		s += " ty=" + sd.getSceneType();
		s += describePaneTemplate(sd.getPaneTemplate());

		return s;
	}


	private static String fontName( Font font ) {

		String fontName = null;

		if (font != null)
		{
			// Built as name, style and size joined by commas; a bold, size 12 font named Dialog
			// gives "Dialog,bold,12".
			fontName = font.getName() + "," + styleName(font.getStyle()) + "," + font.getSize();
		}
		return fontName;
	}


	private static String styleName( int styleScint ) {

		String name = "plain";

		// The style bits are tested in turn: bold alone gives "bold", bold and italic give
		// "bolditalic", and italic alone appends to the default, giving "plainitalic".
		if ((styleScint & Font.BOLD) == Font.BOLD)
		{
			name = "bold";
		}

		if ((styleScint & Font.ITALIC) == Font.ITALIC)
		{
			name += "italic";
		}

		return name;
	}

	private static String borderTypeName( int bt ) {

		String n = null;

		// A code matching none of the cases leaves n null, which shows up as "null" in the logged
		// line; the two alignment helpers below behave the same way.
		if (bt == 15002)
		{
			n = "line";
		}

		if (bt == 15001)
		{
			n = "empty";
		}

		if (bt == 15007)
		{
			n = "round";
		}

		if (bt == 15006)
		{
			n = "compound";
		}

		return n;
	}

	private static String verticalAlignName( int bt ) {

		String n = null;

		if (bt == 6005)
		{
			n = "top";
		}

		if (bt == 6006)
		{
			n = "bottom";
		}

		if (bt == 6002)
		{
			n = "center";
		}


		if (bt == 6022)
		{
			n = "baseline";
		}
		return n;
	}

	private static String horizontalAlignName( int bt ) {

		String n = null;

		if (bt == 6001)
		{
			n = "left";
		}

		if (bt == 6003)
		{
			n = "right";
		}

		if (bt == 6002)
		{
			n = "center";
		}

		if (bt == 8011)
		{
			n = "character";
		}

		return n;
	}

	private static String describePaneTemplate(PaneTemplate pt)
	{
		String s = "";

		// A scene without a pane template prints " tt = null" and skips the percentages.
		if (pt == null)
		{
			s += " tt = null";
		}
		else
		{
			s += " tp=" + pt.getTopPercentage();
			s += " lp=" + pt.getLeftPercentage();

			s += " tt=";

			// Any template type outside the listed cases is printed as "un".
			switch (pt.getPaneTemplateType())
			{
			case 12001:
				s += "sp";
				break;
			case 12002:
				s += "thpbs";
				break;
			case 12003:
				s += "thpls";
				break;
			case 12004:
				s += "twplr";
				break;
			case 12005:
				s += "twpts";
				break;
			case 12006:
				s += "thprs";
				break;
			case 12007:
				s += "thpts";
				break;
			default:
				s += "un";
				break;
			}
		}

		return s;
	}

	private static String colorName(Color color)
	{
		// A null color is reported as "transparent" rather than causing an exception.
		if (color == null)
			return "transparent";

		// Two parallel rows: a color in row 0 and its label in row 1 share the same index.
		Object[][] colors = {{Color.black, Color.white,	Color.blue, Color.cyan, Color.darkGray, Color.gray,
			Color.green, Color.lightGray, Color.magenta, Color.orange, Color.pink, Color.red, Color.yellow}
			,
			{"black", "white", "blue", "cyan", "darkgray", "gray", "green", "lightGray", "magenta",
				"orange", "pink", "red", "yellow"
			}};

		// Unmatched colors keep Color.toString, which prints the RGB components; Color.equals
		// compares the full RGBA value, so a translucent black does not match "black".
		String s = color.toString();

		for (int i = 0; i < colors[0].length; i++)
		{
			if (colors[0][i].equals(color) )
			{
				s = (String) colors[1][i];
			}
		}

		return s;
	}


	private static String describeSayAsText( SayAsText sayAs ) {

		String s = sayAs.toString();

		// The result of getSayAsText() is dereferenced directly, so a SayAsText without it throws
		// NullPointerException and stops the dump.
		s += ", sayAs=" + sayAs.getSayAsText().getString();
		s += ", interpretAs=" + sayAs.getInterpretAsText();
		s += ", isSpellAs=" + sayAs.isVoiceSpellAs();

		return s;
	}

	private static String describeVoiceTextData( VoiceTextData voiceTextData ) {

		String s = voiceTextData.toString();

		s += ", text="+voiceTextData.getText();
		s += ", bookMarkString=" + voiceTextData.getBookMarkString();

		return s;
	}

	private static String describeVoiceInstruction( VoiceInstructionBase voiceInstructionBase ) {

		String s = voiceInstructionBase.toString();

		s += ",bookMarkString=" + voiceInstructionBase.getBookMarkString();
		s += ",gender=" + voiceInstructionBase.getVoicGender();
		s += ",emphasis=" + voiceInstructionBase.getVoiceEmphasis();
		s += ",tonetype=" + voiceInstructionBase.getToneType();
		s += ",breaktime=" + voiceInstructionBase.getBreakTime();

		return s;
	}

}
