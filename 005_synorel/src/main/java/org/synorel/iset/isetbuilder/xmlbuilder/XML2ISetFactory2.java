/*
 * Converts the parsed XML builder objects of this package into the matching
 * org.synorel.iset.instructionset objects. Each static method reads one builder object's getters
 * and passes them, or fixed defaults, to the target constructor. Several methods call back into
 * InstructionConverter: convert for nested children such as graphics, passages, multimedia and
 * language variants, prepareData on child lists before they are wrapped, processAudioProgressBar
 * for audio bars, and addStimulus, which is how updateStimulus delivers its result instead of
 * returning it. Where a font is copied, most methods first call setInheritValues on the builder
 * font with its owner and only then read name, style and size into a new ItemFont.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.io.File;
import java.util.Vector;

import org.synorel.iset.instructionset.DisplayConstants;
import org.synorel.iset.instructionset.EssayButtonData;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBox;
import org.synorel.iset.instructionset.InstructionBoxBase;
import org.synorel.iset.instructionset.InteractiveMediaNodeData;
import org.synorel.iset.instructionset.PaneTemplate;
import org.synorel.iset.instructionset.ProgressBarData;
import org.synorel.iset.instructionset.TargetData;
import org.synorel.iset.instructionset.voice.SayAsText;
import org.synorel.iset.instructionset.voice.VoiceInstructionBase;
import org.synorel.iset.instructionset.voice.VoiceTextData;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.SayAsElement;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceInstructionBase;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceTextData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no state of its own; the only field is the logger, and every conversion method is static
 * and works on its arguments alone.
 */
public class XML2ISetFactory2 {
	/**
	 * Used only by updateScene, which logs the untimed-multimedia flag of the default stimulus and
	 * of the copy built from it.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(XML2ISetFactory2.class);
	/**
	 * Chooses the output by the input's instruction task: 1009 and 1175 return early with line or
	 * code-cell boxes, 1184 with a table grid returns a fully styled box, and every other task,
	 * including 1020 and 1042 after their extra steps, falls through to the default box at the
	 * end. The progressBarData argument is only null-checked here and is not passed on.
	 */
	public static InstructionBase updateMultiMedia(XmlInstructionBase multiMediaData,ProgressBarData progressBarData) throws Exception{
		// Any input carrying task 1009 is cast to LineData, so it must be one or a
		// ClassCastException ends the conversion.
		if(multiMediaData.getInstructionTask()==1009 ){
			LineData lineData = (LineData)multiMediaData;
			int alignment = lineData.getHorizontalAlignmentType();
			int l = lineData.getLineIndent();
			boolean isOmitted = lineData.isOmittedLine();
			// Styling is fixed (default colours and font, opaque, border 15010 of width 1,
			// vertical 6002); only the horizontal alignment, indent and omitted flag come from the
			// line. The trailing null, indent and flag follow the zero spacing values in the
			// constructor's order.
			return new InstructionBox(multiMediaData.getInstructionTask(),multiMediaData.getInstructData(),  DisplayConstants.DEFAULT_FORE_COLOR,  DisplayConstants.DEFAULT_BACK_COLOR,
					DisplayConstants.DEFAULT_FONT,
					false,
					15010,
					1, DisplayConstants.DEFAULT_BACK_COLOR,
					6002,
					alignment,
					0.0f, 0.0f, 0.0f, 0.0f, false, false, false, false,
					0.0f, 0.0f, 0, 0,null,l,isOmitted);
		}
		// Task 1175 produces a code cell when the input is a CodeCellData and otherwise falls back
		// to a plain box built from a LineData.
		if(multiMediaData.getInstructionTask()==1175 ){
			// The type test comes before any cast, so a task 1175 input that is a LineData but not
			// a CodeCellData still converts through the else branch.
			if (multiMediaData instanceof CodeCellData){
				CodeCellData lineData = (CodeCellData)multiMediaData;
				int alignment = lineData.getHorizontalAlignmentType();
				int l = lineData.getLineIndent();
				boolean isOmitted = lineData.isOmittedLine();
				boolean inddentLabel = lineData.isIndentAfterLabel();
				boolean label = lineData.isLabel();
				CodeGridRow codeData = lineData.getGridRow();
				// When a grid row is attached, its colours, font, border and vertical alignment
				// replace the defaults; the horizontal alignment still comes from the cell itself,
				// not the row. Without a row the defaults below are used, but indent, omitted,
				// label flags and label string are copied in both cases.
				if(codeData != null)
					return new org.synorel.iset.instructionset.CodeCellData(multiMediaData.getInstructionTask(),multiMediaData.getInstructData(),  codeData.getForeColor(),  codeData.getBackColor(),
							new org.synorel.iset.instructionset.ItemFont(codeData.getItemFont().getFontName(),
									codeData.getItemFont().getStyle(),
									codeData.getItemFont().getSize()),
							codeData.isBackColorTransparent(),
							codeData.getBorderType(),
							codeData.getBorderWidth(), 
							codeData.getBackColor(),
							codeData.getVerticalAlignmentType(), 
							alignment,
							0.0f, 0.0f, 0.0f, 0.0f, false, false, false, false,
							0.0f, 0.0f, 0, 0,null,l,isOmitted,inddentLabel,label, 
							lineData.getCodeLabelStr());
				else

					return new org.synorel.iset.instructionset.CodeCellData(multiMediaData.getInstructionTask(),multiMediaData.getInstructData(),  DisplayConstants.DEFAULT_FORE_COLOR,  DisplayConstants.DEFAULT_BACK_COLOR,
							DisplayConstants.DEFAULT_FONT,
							false,
							15010,
							1, DisplayConstants.DEFAULT_BACK_COLOR,
							6002,
							alignment,
							0.0f, 0.0f, 0.0f, 0.0f, false, false, false, false,
							0.0f, 0.0f, 0, 0,null,l,isOmitted,inddentLabel,label, 
							lineData.getCodeLabelStr());
			} else {
				// Fallback for task 1175 inputs that are not code cells; compared with the 1009
				// branch it also passes the indent-after-label flag, but unlike the code-cell path
				// it carries no label flag or label string.
				LineData lineData = (LineData)multiMediaData;
				int alignment = lineData.getHorizontalAlignmentType();
				int l = lineData.getLineIndent();
				boolean isOmitted = lineData.isOmittedLine();
				boolean inddentLabel = lineData.isIndentAfterLabel();
				return new InstructionBox(multiMediaData.getInstructionTask(),multiMediaData.getInstructData(),  DisplayConstants.DEFAULT_FORE_COLOR,  DisplayConstants.DEFAULT_BACK_COLOR,
						DisplayConstants.DEFAULT_FONT,
						false,
						15010,
						1, DisplayConstants.DEFAULT_BACK_COLOR,
						6002,
						alignment,
						0.0f, 0.0f, 0.0f, 0.0f, false, false, false, false,
						0.0f, 0.0f, 0, 0,null,l,isOmitted,inddentLabel);
			}
		}
		// Task 1020 does not return here: after the progress bar scan it continues to the default
		// box at the end with pane code 6005.
		if(multiMediaData.getInstructionTask()==1020){
			// The input must be a MultiMediaData when its task is 1020, otherwise the cast throws.
			MultiMediaData mediaData = (MultiMediaData)multiMediaData;
			if(mediaData.getInstructData()!=null){
				// Scans the children in order and acts on the first AudioProgressBar only.
				for(int i=0;i<mediaData.getInstructData().size();i++){
					if(mediaData.getInstructData().get(i) instanceof AudioProgressBar){

						// The bar child itself is what gets processed; progressBarData only
						// decides whether processing happens.
						if(progressBarData !=null ){
							InstructionConverter.processAudioProgressBar(mediaData.getInstructData().get(i));
						}
						// Stops at the first bar whether or not it was processed, so later bars in
						// the same list are never looked at.
						break;
					}
				}
			}
		}
		// ETS multimedia boxes switch to the display-only pane code when their model asks for it
		int paneCode = 6005;
		// Only task 1042 can change paneCode; for example a 1042 input whose ModelWithPane has a
		// pane with code 6022 yields 6022, while a null pane or any other code leaves 6005.
		if(multiMediaData.getInstructionTask()==1042){
			// The ModelWithPane test wins: a model of that type is never also checked for a flag,
			// even if it had one.
			if(multiMediaData.getInstructModel() instanceof ModelWithPane ){
				if(((ModelWithPane)multiMediaData.getInstructModel()).getPane()!=null &&
						((ModelWithPane)multiMediaData.getInstructModel()).getPane().getCode()==6022){
					paneCode = 6022;
				}
			}else 	if(multiMediaData.getInstructModel() instanceof ModelWithFlag ){
				if(((ModelWithFlag)multiMediaData.getInstructModel()).isFlagged() ){
					paneCode = 6022;
				}
			}
		}
		// Both the task and the runtime type must match; a task 1184 input of another type gets
		// the default box below.
		if(multiMediaData.getInstructionTask()==1184 && multiMediaData instanceof TableCodeGrid){
			//Table Code Grid
			XmlInstructionBoxBase tableGridData = (XmlInstructionBoxBase)multiMediaData;
			// Unlike the other boxes here, all colours, font, border, spacing and bookmark come
			// from the grid itself. Because this branch needs task 1184, the 1042 block above did
			// not run and paneCode is always 6005 at this point.
			return  new InstructionBox(multiMediaData.getInstructionTask(),
					tableGridData.getInstructData(),  
					tableGridData.getForeColor(),
					tableGridData.getBackColor(),
					new org.synorel.iset.instructionset.ItemFont(tableGridData.getItemFont().getFontName(),
							tableGridData.getItemFont().getStyle(),
							tableGridData.getItemFont().getSize()),
							tableGridData.isBackColorTransparent(),
							tableGridData.getBorderType(),
							tableGridData.getBorderWidth(), 
							tableGridData.getBackColor(), 
							paneCode,
							tableGridData.getHorizontalAlignmentType(),
							tableGridData.getInnerTopSpacing(), 
							tableGridData.getInnerBottomSpacing(),
							tableGridData.getRightMarginPoints(), 
							tableGridData.getLeftMarginPoints(), 
							tableGridData.isInnerLineSpacing(), 
							tableGridData.isInnerPointSpacing(), 
							tableGridData.isOuterLineSpacing(), 
							tableGridData.isOuterPointSpacing(), 
							tableGridData.getOuterTopSpacing(), 
							tableGridData.getOuterBottomSpacing(), 
							tableGridData.getOuterHrzRightPointSpacing(), 
							tableGridData.getOuterHrzLeftPointSpacing(), 
							tableGridData.getBookMarkString()); 
			//End Table Code Grid
		}
		// Default box for every remaining task: fixed styling, vertical alignment from paneCode
		// (6005, or 6022 for a qualifying 1042 input) and horizontal alignment 6001, with zero
		// spacing and a null final argument.
		return new InstructionBox(multiMediaData.getInstructionTask(),multiMediaData.getInstructData(),  DisplayConstants.DEFAULT_FORE_COLOR,  DisplayConstants.DEFAULT_BACK_COLOR,
				DisplayConstants.DEFAULT_FONT,
				false,
				15010,
				1, DisplayConstants.DEFAULT_BACK_COLOR,
				paneCode,
				6001,
				0.0f, 0.0f, 0.0f, 0.0f, false, false, false, false,
				0.0f, 0.0f, 0, 0,null );
	}
	
	/**
	 * Box colours, font, border and alignment all come from DisplayConstants and fixed values, not
	 * from the zone; only the outline widths and colours, shade colours, zone actions,
	 * default-outline flag and bookmark are taken from the input. The pre-selection zone action
	 * getter is read twice, in the two action slots after the default and pre-select outline
	 * widths.
	 */
	public static org.synorel.iset.instructionset.ZoneData updateZone(org.synorel.iset.isetbuilder.xmlbuilder.ZoneData zoneData) {
		return new org.synorel.iset.instructionset.ZoneData(zoneData.getInstructionTask(), 
				zoneData.getInstructData(), 
				DisplayConstants.DEFAULT_FORE_COLOR,
				DisplayConstants.DEFAULT_BACK_COLOR, 
				DisplayConstants.DEFAULT_FONT,
				 false, 
				 15010, 
				 1, 
				 DisplayConstants.DEFAULT_FORE_COLOR,
				 6002,
				 6002,
				 0.0f , 
		 0.0f, 
		 0.0f, 
		 0.0f, 
		 false, 
		 false, 
		 false, 
		 false,
		 0.0f, 0.0f, 
			0, 0,
			0, 
			0,
			0,
			0,
			0,
			0.0f, 
			DisplayConstants.DEFAULT_FORE_COLOR,
			DisplayConstants.DEFAULT_BACK_COLOR ,
			 false,
			 zoneData.getOutLineWidth(),
			 zoneData.getZoneAction(),
			 zoneData.getDefOutLineWidth(),
			 zoneData.getPreSelZoneAction(),
			 zoneData.getPreSelectOutLineWidth(),
			 zoneData.getPreSelZoneAction(),
			 zoneData.getOutLineColor(), 
			 zoneData.getShadeColor(),
			 zoneData.getDefOutLineColor(),
			 zoneData.getPreSelOutLineColor(),
			 zoneData.getPreSelShadeColor(),
			 zoneData.isDefOutLine(),
			 zoneData.getBookMarkString());
	}
	
	/**
	 * Scene type 3035 is wrapped: the scene ends up inside a converted multimedia box, which sits
	 * inside a new stimulus, and that stimulus is returned. Any other scene type is converted
	 * directly into a SceneData. Only the 3035 path reads itemInfoData, so other callers may pass
	 * whatever they have there.
	 */
	public static InstructionBase updateScene(org.synorel.iset.isetbuilder.xmlbuilder.SceneData sceneData, ItemInfoData itemInfoData) throws Exception{
		InstructionBase sd = null;
		// This path needs a parent that is a MultiMediaData and a default stimulus from
		// InstructionConverter; a missing or wrongly typed parent makes the cast below throw.
		if(sceneData.getSceneType() == 3035){
			// For 3035 the pane template comes from itemInfoData rather than the scene, with fixed
			// 17004 and -1, and the scene kind constant is fixed at 30004.
			sd = new org.synorel.iset.instructionset.SceneData(sceneData.getInstructionTask(), 
					sceneData.getInstructData(),new PaneTemplate(
							17004,
							-1,
							itemInfoData.getPaneTemplate(),
							itemInfoData.getLeftPercentage(),
							itemInfoData.getTopPercentage()), 
							sceneData.getPaneNumber(), 
							sceneData.getTimeDuration(), 
							sceneData.getUnusedPaneColor(), 
							sceneData.canDisplayAudioProgressBar(), 
							30004, 
							sceneData.getBookMarkString());
			// The default stimulus serves as a template: its layout and flags are copied, but it
			// is not modified here.
			org.synorel.iset.instructionset.StimulusData stimulusData  = InstructionConverter.getDefaultStimulus();
			LOG.info("updateScene, stimulusData.isUntimedMultimedia()"+stimulusData.isUntimedMultimedia());
			// A fresh empty Vector is used so the template's children are not carried over; event
			// order number and scene number come from the scene, everything else from the
			// template.
			org.synorel.iset.instructionset.StimulusData stim = new org.synorel.iset.instructionset.StimulusData(stimulusData.getInstructionTask(),
					new Vector(), 
					stimulusData.getForeColor(), stimulusData.getBackColor(), 
					stimulusData.getItemFont(), stimulusData.isBackColorTransparent(), 
					stimulusData.getBorderType(), stimulusData.getBorderWidth(), stimulusData.getBorderColor(), 
					stimulusData.getVerticalAlignmentType(), stimulusData.getHorizontalAlignmentType(), 
					stimulusData.getInnerTopSpacing(), stimulusData.getInnerBottomSpacing(), 
					stimulusData.getRightMarginPoints(), stimulusData.getLeftMarginPoints(), 
					stimulusData.isInnerLineSpacing(), stimulusData.isInnerPointSpacing(), 
					stimulusData.isOuterLineSpacing(), stimulusData.isOuterPointSpacing(), 
					stimulusData.getOuterTopSpacing(), stimulusData.getOuterBottomSpacing(), 
					stimulusData.getOuterHrzRightPointSpacing(), stimulusData.getOuterHrzLeftPointSpacing(), 
					stimulusData.getPaneNumber(), sceneData.getEventOrderNumber(), 
					stimulusData.isMultiMedia(), stimulusData.isUntimedMultimedia(), stimulusData.hasSceneData(), 
					sceneData.getSceneNumber(), stimulusData.isSizeToContent(), 
					stimulusData.isResponse(), stimulusData.hasLineNumbers(), 
					stimulusData.getLineNumberData(), stimulusData.isSetLeader(), stimulusData.getPaneTemplate(), 
					stimulusData.getBookMarkString(), stimulusData.isComplexStimulus(), stimulusData.getTraditionalStimulus(), 
					stimulusData.getSimplifiedStimulus(), stimulusData.getLanguageType());
			// These two values are not constructor arguments, so they are copied by setter after
			// construction to keep the copy consistent with the template.
			stim.setHasParagraphNumbering(stimulusData.isHasParagraphNumbering());
			stim.setcomplextStimulusStyle(stimulusData.getComplexStimulusStyle());
			LOG.info("updateScene,stim.isUntimedMultimedia()"+stim.isUntimedMultimedia()+", stimulusData.isUntimedMultimedia()="+stimulusData.isUntimedMultimedia());

			// The scene's parent is copied into a new MultiMediaData so the converter works on a
			// copy of the parent object rather than on the parent itself.
			XmlInstructionBase multimediaData = new MultiMediaData((MultiMediaData)sceneData.getParent());

			// Nesting order matters: the scene is added to the converted multimedia box first,
			// then that box becomes a child of the stimulus, giving stimulus, multimedia, scene
			// from the outside in.
			InstructionBase converterdMd = InstructionConverter.convert(multimediaData );
			converterdMd.getInstructionData().add(sd);
			stim.getInstructionData().add(converterdMd);
			// The caller receives the stimulus, not the scene; the scene is reachable only through
			// the nested child lists.
			sd = stim;
		}else{
			// A pane template of -1 from the scene means none is built and null is passed instead.
			PaneTemplate pt = null;
			if (sceneData.getPaneTemplate()!=-1){
				pt = new PaneTemplate(
						17004,
						-1,
						sceneData.getPaneTemplate(),
						sceneData.getLeftPercentage(),
						sceneData.getTopPercentage());
			}
			// Scene kind is derived from the scene type: 4064 gives 30003, 2114 gives 30002, and
			// any other type that reaches this branch gives 30001.
			sd = new org.synorel.iset.instructionset.SceneData(sceneData.getInstructionTask(), 
					sceneData.getInstructData(),
					pt,
					sceneData.getPaneNumber(), 
					sceneData.getTimeDuration(), 
					sceneData.getUnusedPaneColor(), 
					sceneData.canDisplayAudioProgressBar(), 
					(sceneData.getSceneType() == 4064? 30003 : 
					sceneData.getSceneType() == 2114? 30002:
					sceneData.getSceneType() == 3035? 30004:30001), 
							sceneData.getBookMarkString());

		}
		// Either the plain scene or, for type 3035, the wrapping stimulus.
		return sd;
	}
	
	/**
	 * Builds a toolbar box, an optional word-count text box and entry box, and a list of button
	 * descriptors from the essay's mixed button list, then passes all of them with the essay's own
	 * layout to the EssayData constructor.
	 */
	public static org.synorel.iset.instructionset.EssayData updateEssay(org.synorel.iset.isetbuilder.xmlbuilder.EssayData inputData) {
		InstructionBoxBase toolBar;

		// The toolbar keeps only colours, border and bookmark; task 0, null children and null font
		// are fixed.
		toolBar = new InstructionBoxBase(
				0, null, 
				inputData.getToolBarForeColor(), inputData.getToolBarBackColor(), null, false, 
				inputData.getToolBarBorderType(), inputData.getToolBarBorderWidth(), 
				inputData.getToolBarBorderColor(),inputData.getBookMarkString());

		// Both stay null when no word-count model is present, and countEntry also stays null when
		// the model has no count model.
		InstructionBoxBase countEntry = null;
		InstructionBoxBase  countText = null;
		Vector buttons = inputData.getButtons();
		Vector<EssayButtonData> buttonDataVector = new Vector<EssayButtonData>();
		EssayWordCountModel wcModel;
		// Items that are neither word-count models nor button models are skipped without error.
		for(int i=0; i<buttons.size();i++){
			Object o = buttons.elementAt(i);

			// Tested first, so an item that is a word-count model is handled only here and never
			// also in the plain button branch.
			if(o instanceof EssayWordCountModel){
				wcModel = (EssayWordCountModel)o; 
				// A word-count model contributes a button with the fixed action type 9005 besides
				// its text and entry boxes; later word-count models overwrite countText, so the
				// last one in the list wins.
				buttonDataVector.add (
						new EssayButtonData(
								9005, 
								wcModel.getJustification(), 
								wcModel.getButtonLabel(), 
								wcModel.getButtonImage()));	
				if (wcModel!=null){
					wcModel.getBoxBorder();
					// The count text box takes the model's colours with the default font, border
					// 15001 and width 0, and an empty child list.
					countText =	new InstructionBoxBase(
							0, 
							new Vector(), 
							wcModel.getForeColor(), 
							wcModel.getBackColor(), 
							DisplayConstants.DEFAULT_FONT, 
							false, 
							15001, 
							0, null, null);

					// countEntry is replaced only when this model has a count model, so an earlier
					// model's entry box can survive a later model without one.
					CountModel cm = wcModel.getCountModel();
					if (cm!=null){
						cm.getBoxBorder();
						// Unlike countText, the entry box gets a null child list.
						countEntry = new InstructionBoxBase(
								0, null, 
								cm.getForeColor(),  
								cm.getBackColor(), 
								DisplayConstants.DEFAULT_FONT,  
								false, 
								15001, 
								0, null,null);
					}
				}				
			}
			else if(o instanceof EssayButtonModel){
				// Plain buttons keep their own action type, justification, label and image.
				EssayButtonModel button = (EssayButtonModel)o;
				buttonDataVector.add (
						new EssayButtonData(
								button.getButtonActionType(),
								button.getJustification(), 
								button.getButtonLabel(), 
								button.getButtonImage()));	
			}
		}
		
		// Inheritance is applied before the font fields are read, so the copied ItemFont reflects
		// whatever values setInheritValues fills in from the essay.
		inputData.getItemFont().setInheritValues(inputData);
		return new org.synorel.iset.instructionset.EssayData(inputData.getInstructionTask(), 
				(Vector) inputData.getInstructData(), 
				inputData.getForeColor(), 
				inputData.getBackColor(), 
				new org.synorel.iset.instructionset.ItemFont(inputData.getItemFont().getFontName(),
						inputData.getItemFont().getStyle(),
						inputData.getItemFont().getSize()),
						inputData.isBackColorTransparent(), 
						inputData.getBorderType(), 
						inputData.getBorderWidth(), 
						inputData.getBorderColor(), 
						inputData.getVerticalAlignmentType(), 
						inputData.getHorizontalAlignmentType(), 
						inputData.getInnerTopSpacing(), 
						inputData.getInnerBottomSpacing(), 
						inputData.getRightMarginPoints(), 
						inputData.getLeftMarginPoints(), 
						inputData.isInnerLineSpacing(), 
						inputData.isInnerPointSpacing(), 
						inputData.isOuterLineSpacing(), 
						inputData.isOuterPointSpacing(), 
						inputData.getOuterTopSpacing(), 
						inputData.getOuterBottomSpacing(), 
						inputData.getOuterHrzRightPointSpacing(), 
						inputData.getOuterHrzLeftPointSpacing(),
						toolBar,
						countEntry, 
						countText, 
						buttonDataVector,
						inputData.getResponseTime(),
						inputData.getBookMarkString(),
						inputData.getInputLanguageType());
	}
	
	/**
	 * Produces no return value: the finished stimulus is handed to
	 * InstructionConverter.addStimulus, and the panes list passed in is changed in place.
	 * Line-number settings, phrase texts, language variants and the paneTemplate argument all feed
	 * into that single stimulus.
	 */
	public static void updateStimulus(StimulusData inputStimData, ItemInfoData ii, Vector<org.synorel.iset.instructionset.PaneData> panes,int paneTemplate) throws Exception {

		org.synorel.iset.instructionset.LineNumberData lnd = null; 
		// Line numbering is optional; when it is absent lnd stays null and the stimulus is built
		// without line-number styling.
		LineNumberData tinputLineNumberData = inputStimData.getLineNumberData();
		if(tinputLineNumberData != null){
			// Font inheritance runs before the font is copied so the line-number font reflects
			// what setInheritValues fills in from its owner.
			tinputLineNumberData.getItemFont().setInheritValues(tinputLineNumberData);
			
			// Task 0 and null children are fixed; the rest is the bracket type, point gap,
			// interval, start number, alignment, heading and last-line flag of the input.
			lnd = new org.synorel.iset.instructionset.LineNumberData(
					0, 
					null, 
					tinputLineNumberData.getForeColor(),
		    		tinputLineNumberData.getBackColor(), 
		    		new org.synorel.iset.instructionset.ItemFont(tinputLineNumberData.getItemFont().getFontName(),
		    					 tinputLineNumberData.getItemFont().getStyle(),
		    					 tinputLineNumberData.getItemFont().getSize()),
		    		tinputLineNumberData.isBackColorTransparent(), 
		    		tinputLineNumberData.getBorderType(), 
		    		tinputLineNumberData.getBorderWidth(), 
		    		tinputLineNumberData.getBorderColor(),
		    		tinputLineNumberData.getLineNumberBracketType(),
		    		tinputLineNumberData.getLineNumberPointGap(), 
		    		tinputLineNumberData.getLineNumberingInterval(), 
		    		tinputLineNumberData.getLineStartNumber(), 
		    		tinputLineNumberData.getHorizontalAlignmentType(), 
		    		tinputLineNumberData.getLineNumberHeading(), 
		    		tinputLineNumberData.isLastLineNumbered(),
		    		tinputLineNumberData.getBookMarkString());
			
		}
		// The three phrase texts are prepared before the pane loop because the same objects are
		// then attached to every pane.
		InstructionConverter.prepareData(inputStimData.getSinglePhraseText());
		InstructionConverter.prepareData(inputStimData.getDoublePhraseText());
		InstructionConverter.prepareData(inputStimData.getRangePhraseText());
		
		// Each pane is replaced in place by a copy that adds status-bar settings and the phrase
		// texts; the list keeps its size and order.
		for(int i=0; i<panes.size();i++){
			org.synorel.iset.instructionset.PaneData pd = panes.get(i);
			// Status flags use a 1-based pane number, so the pane at index 0 asks ii about pane 1.
			// Right and left margins are passed twice, the second time cast to int, so a margin of
			// 12.7 points also appears as 12.
			panes.set(i, new org.synorel.iset.instructionset.PaneData(pd.getInstructionTask(), pd.getInstructionData(), pd.getForeColor(), pd.getBackColor(), pd.getItemFont(), 
					pd.isBackColorTransparent(), pd.getBorderType(), pd.getBorderWidth(), pd.getBorderColor(), pd.getVerticalAlignmentType(), 
					pd.getHorizontalAlignmentType(), pd.getInnerTopSpacing(), pd.getInnerBottomSpacing(), pd.getRightMarginPoints(), pd.getLeftMarginPoints(), 
					pd.isInnerLineSpacing(), pd.isInnerPointSpacing(), pd.isOuterLineSpacing(), pd.isOuterPointSpacing(), pd.getOuterTopSpacing(), pd.getOuterBottomSpacing(),
					(int)pd.getRightMarginPoints(),(int)pd.getLeftMarginPoints(),pd.getInterComponentSpacing(),ii.isStatusBar(i+1),ii.isStatusMessageVisible(i+1),ii.isScrollStatusVisible(i+1),
					inputStimData.getSinglePhraseText(),
					inputStimData.getDoublePhraseText(),
					inputStimData.getRangePhraseText(),
					inputStimData.getBookMarkString()));
		}
		// Each language variant is converted only when present and not excluded by the language
		// type: 190004 skips the simplified one and 190003 skips the traditional one. Otherwise
		// the variant stays null.
		org.synorel.iset.instructionset.StimulusData simplifiedStimulus = null;
		org.synorel.iset.instructionset.StimulusData traditionalStimulus = null;
		if(inputStimData.getSimplifiedStimulusData() != null && inputStimData.getLanguageType()!=190004){
			InstructionConverter.prepareData(inputStimData.getSimplifiedStimulusData().getInstructData());
			simplifiedStimulus = (org.synorel.iset.instructionset.StimulusData) InstructionConverter.convert(inputStimData.getSimplifiedStimulusData());
		}
		// Its children are prepared before convert runs, the same order as for the simplified
		// variant above.
		if(inputStimData.getTraditionalStimulusData() != null && inputStimData.getLanguageType()!=190003){
			InstructionConverter.prepareData(inputStimData.getTraditionalStimulusData().getInstructData());
			traditionalStimulus = (org.synorel.iset.instructionset.StimulusData) InstructionConverter.convert(inputStimData.getTraditionalStimulusData());
		}
		// Inheritance must run before the font is read for the new ItemFont below.
		inputStimData.getItemFont().setInheritValues(inputStimData);
		
		// The fixed false sits between isSizeToContent and hasLineNumbers, in the slot where
		// updateScene passes the template's isResponse, and paneTemplate comes from the argument
		// rather than the input.
		org.synorel.iset.instructionset.StimulusData stimData = new org.synorel.iset.instructionset.StimulusData(
				inputStimData.getInstructionTask(), 
				inputStimData.getInstructData(), 
		inputStimData.getForeColor(), 
		inputStimData.getBackColor(), 
		new org.synorel.iset.instructionset.ItemFont(inputStimData.getItemFont().getFontName(),
				inputStimData.getItemFont().getStyle(),
				inputStimData.getItemFont().getSize()),
		inputStimData.isBackColorTransparent(), 
		inputStimData.getBorderType(), 
		inputStimData.getBorderWidth(), 
		inputStimData.getBorderColor(),
		inputStimData.getVerticalAlignmentType(), 
		inputStimData.getHorizontalAlignmentType(), 
		inputStimData.getInnerTopSpacing(), 
		inputStimData.getInnerBottomSpacing(), 
		inputStimData.getRightMarginPoints(), 
		inputStimData.getLeftMarginPoints(), 
		inputStimData.isInnerLineSpacing(), 
		inputStimData.isInnerPointSpacing(), 
		inputStimData.isOuterLineSpacing(), 
		inputStimData.isOuterPointSpacing(), 
		inputStimData.getOuterTopSpacing(), 
		inputStimData.getOuterBottomSpacing(), 
		inputStimData.getOuterHrzRightPointSpacing(), 
		inputStimData.getOuterHrzLeftPointSpacing(),
		
		inputStimData.getPaneNumber(), 
		inputStimData.getEventOrder(), 
		inputStimData.isMultiMedia(),
		inputStimData.isUntimedMultimedia(), inputStimData.hasSceneData(), inputStimData.getSceneNumber(), 
		inputStimData.isSizeToContent(), 
		false, 
		inputStimData.hasLineNumbers(), 
		lnd, 
		inputStimData.isSetLeader(), 
		paneTemplate,inputStimData.getBookMarkString(),
		inputStimData.isComplexStimulus(), 
		traditionalStimulus, 
		simplifiedStimulus, 
		inputStimData.getLanguageType(), 
		inputStimData.getvSIPPartInfo()); 
		
		// Set after construction because the constructor has no parameters for them; they must be
		// in place before the stimulus is handed over below.
		stimData.setHasParagraphNumbering(inputStimData.hasParagraphNumbers());
		stimData.setcomplextStimulusStyle(inputStimData.getComplexStimulusStyle());
		// This call is the only output of the method.
		InstructionConverter.addStimulus(stimData);
		
	}
	
	/**
	 * Prepares the graphic's children when there are any, applies font inheritance, and copies
	 * layout, name, interactive and inline flags, baseline, image position, size and MIME type
	 * into a GraphicData.
	 */
	public static org.synorel.iset.instructionset.GraphicData updateGraphicData(org.synorel.iset.isetbuilder.xmlbuilder.GraphicData inputGraphicData) throws Exception{
		// The prepare step is skipped when the graphic or its child list is null; the font access
		// below still needs a non-null graphic.
		if(inputGraphicData != null)
			if(inputGraphicData.getInstructData()!=null){
			InstructionConverter.prepareData(inputGraphicData.getInstructData());
		}
		// Runs before the font fields are read so the copied ItemFont reflects the inherited
		// values.
		inputGraphicData.getItemFont().setInheritValues(inputGraphicData);
		return new org.synorel.iset.instructionset.GraphicData(inputGraphicData.getInstructionTask(), 
												inputGraphicData.getInstructData(), 
		inputGraphicData.getForeColor(), 
		inputGraphicData.getBackColor(), 
		new org.synorel.iset.instructionset.ItemFont(inputGraphicData.getItemFont().getFontName(),
					 inputGraphicData.getItemFont().getStyle(),
					 inputGraphicData.getItemFont().getSize()),
		inputGraphicData.isBackColorTransparent(), 
		inputGraphicData.getBorderType(), 
		inputGraphicData.getBorderWidth(), 
		inputGraphicData.getBorderColor(),
		inputGraphicData.getVerticalAlignmentType(), 
		inputGraphicData.getHorizontalAlignmentType(), 
		inputGraphicData.getInnerTopSpacing(), 
		inputGraphicData.getInnerBottomSpacing(), 
		inputGraphicData.getRightMarginPoints(), 
		inputGraphicData.getLeftMarginPoints(), 
		inputGraphicData.isInnerLineSpacing(), 
		inputGraphicData.isInnerPointSpacing(), 
		inputGraphicData.isOuterLineSpacing(), 
		inputGraphicData.isOuterPointSpacing(), 
		inputGraphicData.getOuterTopSpacing(), 
		inputGraphicData.getOuterBottomSpacing(), 
		inputGraphicData.getOuterHrzRightPointSpacing(), 
		inputGraphicData.getOuterHrzLeftPointSpacing(),
		inputGraphicData.getName(),
		inputGraphicData.getInteractive(),
		inputGraphicData.isInline(), 
		inputGraphicData.getBaseLine(),
		inputGraphicData.getBookMarkString(),
		inputGraphicData.getNColumnNameUnderLineType(),
		inputGraphicData.getImagePosition(),
		inputGraphicData.getWidth(),
		inputGraphicData.getHeight(),inputGraphicData.getMimeType());
	}
	
	/**
	 * Converts the outer image box, then converts its nested graphic through updateGraphicData and
	 * attaches it, so the returned image carries both its own layout and a converted graphic.
	 */
	public static org.synorel.iset.instructionset.StandAloneImage updateStandAloneImageData(org.synorel.iset.isetbuilder.xmlbuilder.StandAloneImage inputStandAlongImageData) throws Exception{
		if(inputStandAlongImageData != null)
			if(inputStandAlongImageData.getInstructData()!=null){
			InstructionConverter.prepareData(inputStandAlongImageData.getInstructData());
		}
		// Font inheritance precedes the font copy in the constructor call below.
		inputStandAlongImageData.getItemFont().setInheritValues(inputStandAlongImageData);
		// Thumbnail size, maximum zoom and caption come first in this constructor, before the
		// usual task, children and box layout.
		org.synorel.iset.instructionset.StandAloneImage outputStandAlongImageData = new org.synorel.iset.instructionset.StandAloneImage(
				inputStandAlongImageData.getThumbNailSize(),
				inputStandAlongImageData.getMaxZoom(),
				inputStandAlongImageData.getCaptionText(),
				inputStandAlongImageData.getInstructionTask(), 
																		inputStandAlongImageData.getInstructData(), 
		inputStandAlongImageData.getForeColor(), 
		inputStandAlongImageData.getBackColor(), 
		new org.synorel.iset.instructionset.ItemFont(inputStandAlongImageData.getItemFont().getFontName(),
				inputStandAlongImageData.getItemFont().getStyle(),
				inputStandAlongImageData.getItemFont().getSize()),
		inputStandAlongImageData.isBackColorTransparent(), 
		inputStandAlongImageData.getBorderType(), 
		inputStandAlongImageData.getBorderWidth(), 
		inputStandAlongImageData.getBorderColor(),
		inputStandAlongImageData.getVerticalAlignmentType(), 
		inputStandAlongImageData.getHorizontalAlignmentType(), 
		inputStandAlongImageData.getInnerTopSpacing(), 
		inputStandAlongImageData.getInnerBottomSpacing(), 
		inputStandAlongImageData.getRightMarginPoints(), 
		inputStandAlongImageData.getLeftMarginPoints(), 
		inputStandAlongImageData.isInnerLineSpacing(), 
		inputStandAlongImageData.isInnerPointSpacing(), 
		inputStandAlongImageData.isOuterLineSpacing(), 
		inputStandAlongImageData.isOuterPointSpacing(), 
		inputStandAlongImageData.getOuterTopSpacing(), 
		inputStandAlongImageData.getOuterBottomSpacing(), 
		inputStandAlongImageData.getOuterHrzRightPointSpacing(), 
		inputStandAlongImageData.getOuterHrzLeftPointSpacing(),
		
		inputStandAlongImageData.getBookMarkString());
		
		// updateGraphicData reads the nested graphic's font, so the nested graphic is expected to
		// be present.
		outputStandAlongImageData.setGraphicData(updateGraphicData(inputStandAlongImageData.getGraphicData()));
										
		return outputStandAlongImageData;
	}
	/**
	 * Same pattern as updateGraphicData: prepare children when present, apply font inheritance,
	 * then copy layout plus zoom level and thumbnail size.
	 */
	public static org.synorel.iset.instructionset.ThumbnailData updateThumbnailData(org.synorel.iset.isetbuilder.xmlbuilder.ThumbnailData tdata) throws Exception{

		// Preparation is skipped when the thumbnail or its children are null.
		if(tdata != null)
			if(tdata.getInstructData()!=null){
			InstructionConverter.prepareData(tdata.getInstructData());
		
		}	
		tdata.getItemFont().setInheritValues(tdata);
		// Compared with updateGraphicData there are no image position, width, height or MIME type
		// arguments; zoom level and thumbnail size take their place.
		return  new org.synorel.iset.instructionset.ThumbnailData(tdata.getInstructionTask(), tdata.getInstructData() , tdata.getForeColor(), 
				tdata.getBackColor(), new org.synorel.iset.instructionset.ItemFont(tdata.getItemFont().getFontName(),
						tdata.getItemFont().getStyle(),
						tdata.getItemFont().getSize()), 
						tdata.isBackColorTransparent(), tdata.getBorderType(), tdata.getBorderWidth(), tdata.getBorderColor(), 
						tdata.getVerticalAlignmentType(), tdata.getHorizontalAlignmentType(), tdata.getInnerTopSpacing(), tdata.getInnerBottomSpacing(), 
						tdata.getRightMarginPoints(), tdata.getLeftMarginPoints(), tdata.isInnerLineSpacing(), tdata.isInnerPointSpacing(), 
						tdata.isOuterLineSpacing(), tdata.isOuterPointSpacing(), tdata.getOuterTopSpacing(), tdata.getOuterBottomSpacing(), 
						tdata.getOuterHrzRightPointSpacing(), tdata.getOuterHrzLeftPointSpacing(),tdata.getName(),
						tdata.getInteractive(),	
						tdata.isInline(),
						tdata.getBaseLine(),
						tdata.getBookMarkString(), tdata.getNColumnNameUnderLineType(),
						tdata.getZoomlevel(),
						tdata.getThumbnailSize()) ;


	}
	/**
	 * Converts up to ten optional state graphics through InstructionConverter.convert and pairs
	 * each with its matching text before building the column.
	 */
	public static org.synorel.iset.instructionset.ReviewColumnData updateReviewColumn(org.synorel.iset.isetbuilder.xmlbuilder.ReviewColumnData reviewColumnData) throws Exception{
		org.synorel.iset.instructionset.GraphicData answeredNA, markedQ, unMarkedQ, seenQ, unseenQ, incompleteS, rightAS, wrongAS, omittedAS, blankAS;
		// Each graphic follows the same rule: null stays null, otherwise it is converted and cast
		// to GraphicData, so a converter result of another type throws.
		answeredNA = reviewColumnData.getAnsweredGraphic() == null? null : (org.synorel.iset.instructionset.GraphicData)  InstructionConverter.convert(reviewColumnData.getAnsweredGraphic());
		markedQ = reviewColumnData.getMarkedGraphic() == null? null : (org.synorel.iset.instructionset.GraphicData)  InstructionConverter.convert(reviewColumnData.getMarkedGraphic());
		unMarkedQ = reviewColumnData.getUnmarkedGraphic() == null?       null : (org.synorel.iset.instructionset.GraphicData) InstructionConverter.convert(reviewColumnData.getUnmarkedGraphic());
		seenQ = reviewColumnData.getSeenGraphic() == null? null : (org.synorel.iset.instructionset.GraphicData)  InstructionConverter.convert(reviewColumnData.getSeenGraphic());
		unseenQ = reviewColumnData.getUnseenGraphic() == null?       null : (org.synorel.iset.instructionset.GraphicData) InstructionConverter.convert(reviewColumnData.getUnseenGraphic());
		incompleteS = reviewColumnData.getIncompleteGraphic() == null?null : (org.synorel.iset.instructionset.GraphicData) InstructionConverter.convert(reviewColumnData.getIncompleteGraphic());
		rightAS = reviewColumnData.getCorrectScoreGraphic() == null? null :  (org.synorel.iset.instructionset.GraphicData) InstructionConverter.convert(reviewColumnData.getCorrectScoreGraphic());
		wrongAS = reviewColumnData.getIncorrectScoreGraphic() == null?null : (org.synorel.iset.instructionset.GraphicData) InstructionConverter.convert(reviewColumnData.getIncorrectScoreGraphic());
		omittedAS = reviewColumnData.getOmitScoreGraphic() == null?   null :  (org.synorel.iset.instructionset.GraphicData) InstructionConverter.convert(reviewColumnData.getOmitScoreGraphic());
		// The blank slot is filled from the unseen-score graphic, matching the unseen-score string
		// it is paired with below.
		blankAS = reviewColumnData.getUnseenScoreGraphic() == null?   null :  (org.synorel.iset.instructionset.GraphicData) InstructionConverter.convert(reviewColumnData.getUnseenScoreGraphic());
		

		// Strings and graphics alternate in the constructor, each state's text followed by its
		// graphic, after the column type, cell width and column order.
		return  new org.synorel.iset.instructionset.ReviewColumnData(reviewColumnData.getInstructionTask(), reviewColumnData.getInstructData(), reviewColumnData.getColumnType(), 
				reviewColumnData.getCellWidth(), reviewColumnData.getColumnOrder(), reviewColumnData.getAnsweredString(), answeredNA, 
				reviewColumnData.getMarkedString(), markedQ, reviewColumnData.getUnmarkedString(), unMarkedQ,
				reviewColumnData.getSeenString(),seenQ,reviewColumnData.getUnseenString(), unseenQ, 
				reviewColumnData.getIncompleteString(), incompleteS,reviewColumnData.getCorrectScoreString(),rightAS,reviewColumnData.getIncorrectScoreString(),
				wrongAS, reviewColumnData.getOmitScoreString(),omittedAS,reviewColumnData.getUnseenScoreString(),
				 blankAS, reviewColumnData.getBookMarkString()) ;
	}
	/**
	 * Used for plain text runs and also by updateSayAs for the spoken text; besides the text box
	 * it copies label settings and, for inline code partners, a partner font.
	 */
	public static org.synorel.iset.instructionset.TextData updateSubscript(org.synorel.iset.isetbuilder.xmlbuilder.TextData subscriptData){
		// Inheritance is applied only when a font exists; the font copy below then reads the same
		// font object.
		if(subscriptData.getItemFont() != null)
			subscriptData.getItemFont().setInheritValues(subscriptData);
		// The final flag records whether a browser version was found on the input.
		org.synorel.iset.instructionset.TextData textData = new org.synorel.iset.instructionset.TextData(subscriptData.getInstructionTask(), 
				subscriptData.getInstructData(), 
				subscriptData.getForeColor(), 
				subscriptData.getBackColor(), 
				new org.synorel.iset.instructionset.ItemFont(subscriptData.getItemFont().getFontName(),
						subscriptData.getItemFont().getStyle(),
						subscriptData.getItemFont().getSize()),
						subscriptData.isBackColorTransparent(), 
						subscriptData.getBorderType(), 
						subscriptData.getBorderWidth(), 
						subscriptData.getBorderColor(), 
						subscriptData.getString(), 
						subscriptData.getPadding(), 
						subscriptData.getUnderLineType(), 
						subscriptData.isUnderline(),
						subscriptData.getBookMarkString(),
						subscriptData.isBrowserVersionFound());
		
		// Label settings are not constructor arguments, so they are set afterwards on every
		// converted text.
		textData.setLabel(subscriptData.isLabel());
		textData.setLabelAlign(subscriptData.getLabelAlign());
		
		// The partner flag is copied only when true; otherwise the output keeps whatever its
		// constructor set.
		if(subscriptData.isInlineCodePartner()) {
			textData.setInlineCodePartner(subscriptData.isInlineCodePartner());
			// The partner font is copied only when present, so a partner without its own font
			// keeps the output's default.
			if(subscriptData.getPartneritemFont() != null)
				textData.setPartneritemFont(
						new org.synorel.iset.instructionset.ItemFont(subscriptData.getPartneritemFont().getFontName(),
							subscriptData.getPartneritemFont().getStyle(),
							subscriptData.getPartneritemFont().getSize()));
		}
		return textData;
	}
	
	/**
	 * Copies the full box layout plus selection data; the fixed false sits between isKey and
	 * isOval, where updateCellData passes isPreselected.
	 */
	public static org.synorel.iset.instructionset.GridChoiceCell updateGridChoiceCell(org.synorel.iset.isetbuilder.xmlbuilder.GridChoiceCell gridChoice){
		gridChoice.getItemFont().setInheritValues(gridChoice);
		// Selectability, indicator type, numeric ID, key, oval, empty flag and select colours
		// follow the layout values in this order.
		return new org.synorel.iset.instructionset.GridChoiceCell(
									gridChoice.getInstructionTask(), 
									gridChoice.getInstructData(), 
									gridChoice.getForeColor(), 
									gridChoice.getBackColor(), 
									new org.synorel.iset.instructionset.ItemFont(gridChoice.getItemFont().getFontName(),
													gridChoice.getItemFont().getStyle(),
													gridChoice.getItemFont().getSize()),
									gridChoice.isBackColorTransparent(), 
									gridChoice.getBorderType(), 
									gridChoice.getBorderWidth(), 
									gridChoice.getBorderColor(),
									gridChoice.getVerticalAlignmentType(), 
									gridChoice.getHorizontalAlignmentType(), 
									gridChoice.getInnerTopSpacing(), 
									gridChoice.getInnerBottomSpacing(), 
									gridChoice.getRightMarginPoints(), 
									gridChoice.getLeftMarginPoints(), 
									gridChoice.isInnerLineSpacing(), 
									gridChoice.isInnerPointSpacing(), 
									gridChoice.isOuterLineSpacing(), 
									gridChoice.isOuterPointSpacing(), 
									gridChoice.getOuterTopSpacing(), 
									gridChoice.getOuterBottomSpacing(), 
									gridChoice.getOuterHrzRightPointSpacing(), 
									gridChoice.getOuterHrzLeftPointSpacing(),
									gridChoice.getSelectability(), 
									gridChoice.getIndicatorType(), 
									gridChoice.getNumericID(), 
									gridChoice.isKey(),
									false,
									gridChoice.isOval(),
									gridChoice.isEmpty(),
									gridChoice.getSelectColor(),
									gridChoice.getUnselectColor(),gridChoice.getBookMarkString());
	}
	
	/**
	 * Applies font inheritance, then copies the box layout, selection settings, source ID and
	 * hanging indent into a CellData.
	 */
	public static org.synorel.iset.instructionset.CellData updateCellData(org.synorel.iset.isetbuilder.xmlbuilder.CellData cellData){
		cellData.getItemFont().setInheritValues(cellData);
		// The oval flag fills both slots after isPreselected; the constructor's order decides what
		// each slot means.
		return new org.synorel.iset.instructionset.CellData(cellData.getInstructionTask(), 
								cellData.getInstructData(), 
								cellData.getForeColor(), 
								cellData.getBackColor(), 
								new org.synorel.iset.instructionset.ItemFont(cellData.getItemFont().getFontName(),
												cellData.getItemFont().getStyle(),
												cellData.getItemFont().getSize()),
								cellData.isBackColorTransparent(), 
								cellData.getBorderType(), 
								cellData.getBorderWidth(), 
								cellData.getBorderColor(),
								cellData.getVerticalAlignmentType(), 
								cellData.getHorizontalAlignmentType(), 
								cellData.getInnerTopSpacing(), 
								cellData.getInnerBottomSpacing(), 
								cellData.getRightMarginPoints(), 
								cellData.getLeftMarginPoints(), 
								cellData.isInnerLineSpacing(), 
								cellData.isInnerPointSpacing(), 
								cellData.isOuterLineSpacing(), 
								cellData.isOuterPointSpacing(), 
								cellData.getOuterTopSpacing(), 
								cellData.getOuterBottomSpacing(), 
								cellData.getOuterHrzRightPointSpacing(), 
								cellData.getOuterHrzLeftPointSpacing(),
								cellData.getSelectability(), 
								cellData.getIndicatorType(), 
								cellData.getNumericID(),
								cellData.isKey(),
								cellData.isPreselected(),
								cellData.isOval(),
								cellData.isOval(),
								cellData.getSelectColor(),
								cellData.getUnselectColor(),
								cellData.getSourceID(),
								cellData.getHangingIndent(),cellData.getBookMarkString());
	}
	
	/**
	 * Builds a TargetData from the same builder cell type as updateCellData, adding
	 * target-specific border, drag, replace, alignment-character and shading settings.
	 */
	public static org.synorel.iset.instructionset.TargetData updateTargetData(org.synorel.iset.isetbuilder.xmlbuilder.CellData cellData){
		cellData.getItemFont().setInheritValues(cellData);
		// Takes getResponseIndicatorType right after selectability and getIndicatorType further
		// on, next to the hanging indent; keep both in these positions when changing the call.
		return new org.synorel.iset.instructionset.TargetData(cellData.getInstructionTask(), 
								cellData.getInstructData(), 
								cellData.getForeColor(), 
								cellData.getBackColor(), 
								new org.synorel.iset.instructionset.ItemFont(cellData.getItemFont().getFontName(),
												cellData.getItemFont().getStyle(),
												cellData.getItemFont().getSize()),
								cellData.isBackColorTransparent(), 
								cellData.getBorderType(), 
								cellData.getBorderWidth(), 
								cellData.getBorderColor(),
								cellData.getVerticalAlignmentType(), 
								cellData.getHorizontalAlignmentType(), 
								cellData.getInnerTopSpacing(), 
								cellData.getInnerBottomSpacing(), 
								cellData.getRightMarginPoints(), 
								cellData.getLeftMarginPoints(), 
								cellData.isInnerLineSpacing(), 
								cellData.isInnerPointSpacing(), 
								cellData.isOuterLineSpacing(), 
								cellData.isOuterPointSpacing(), 
								cellData.getOuterTopSpacing(), 
								cellData.getOuterBottomSpacing(), 
								cellData.getOuterHrzRightPointSpacing(), 
								cellData.getOuterHrzLeftPointSpacing(),
								cellData.getSelectability(), 
								cellData.getResponseIndicatorType(), 
								cellData.getNumericID(),
								cellData.isKey(),
								cellData.isPreselected(),
								cellData.isOval(),
								cellData.isOval(),
								cellData.getSelectColor(),
								cellData.getUnselectColor(),
								cellData.getSourceID(),
								cellData.getDeselectionClickType(),
								cellData.getMinimumTargetCellWidth(),
								cellData.getIndicatorType(), cellData.getHangingIndent(),
								cellData.istargetReplace(),
								cellData.getAlignCharacter(),
								cellData.getTargetBorderType(),
								cellData.getTargetBorderWidth(),
								cellData.getTargetBorderColor(),
								cellData.isTargetDragAllowed(),
								cellData.getSourceShadeColor(),
								cellData.getBookMarkString());
	}
	
	/**
	 * Only colours, font, transparency and bookmark come from the choice; border 15001 width 1,
	 * default fore colour, alignments 6002 and 6001 and zero spacing are fixed.
	 */
	public static org.synorel.iset.instructionset.Choice updateChoice(org.synorel.iset.isetbuilder.xmlbuilder.Choice  choice){
		choice.getItemFont().setInheritValues(choice);
		return new org.synorel.iset.instructionset.Choice(choice.getInstructionTask(), 
								choice.getInstructData(), 
								choice.getForeColor(), 
								choice.getBackColor(), 
								new org.synorel.iset.instructionset.ItemFont(choice.getItemFont().getFontName(),
												choice.getItemFont().getStyle(),
												choice.getItemFont().getSize()),
								choice.isBackColorTransparent(), 
								15001, 
								1, 
								DisplayConstants.DEFAULT_FORE_COLOR,
								6002,
								6001,
								0.0f, 
								0.0f, 
								0.0f, 
								0.0f, 
								false, 
								false, 
								false, 
								false, 
								0.0f, 
								0.0f, 
								0, 
								0,choice.getBookMarkString());		
	}
	
	/**
	 * Same fixed layout as updateChoice, with the block's baseline added as a final argument.
	 */
	public static org.synorel.iset.instructionset.Choice updateBlockChoice(org.synorel.iset.isetbuilder.xmlbuilder.BlockChoiceData  choice){
		choice.getItemFont().setInheritValues(choice);
		return new org.synorel.iset.instructionset.Choice(choice.getInstructionTask(), 
				choice.getInstructData(), 
				choice.getForeColor(), 
				choice.getBackColor(), 
				new org.synorel.iset.instructionset.ItemFont(choice.getItemFont().getFontName(),
						choice.getItemFont().getStyle(),
						choice.getItemFont().getSize()),
				choice.isBackColorTransparent(), 
				15001, 
				1, 
				DisplayConstants.DEFAULT_FORE_COLOR,
				6002,
				6001,
				0.0f, 
				0.0f, 
				0.0f, 
				0.0f, 
				false, 
				false, 
				false, 
				false, 
				0.0f, 
				0.0f, 
				0, 
				0,choice.getBookMarkString(),choice.getBaseLine());		
	}
	
	/**
	 * Copies colours, font and border from the label but passes 0 for both alignments, zero
	 * spacing and a null final argument.
	 */
	public static InstructionBox updateLabel(org.synorel.iset.isetbuilder.xmlbuilder.LabelData  labelData){
		labelData.getItemFont().setInheritValues(labelData);
		return new InstructionBox(labelData.getInstructionTask(),
									labelData.getInstructData(),
									labelData.getForeColor(),
									labelData.getBackColor(),
									new org.synorel.iset.instructionset.ItemFont(labelData.getItemFont().getFontName(),
													labelData.getItemFont().getStyle(),
													labelData.getItemFont().getSize()),
									labelData.isBackColorTransparent(),
									labelData.getBorderType(),
									labelData.getBorderWidth(),
									labelData.getBorderColor(),
									0, 
									0,
									0f, 
									0f, 
									0f, 
									0f, 
									false, 
									false, 
									false, 
									false, 
									0f,0f,0,0,null);
	}
	
	
	/**
	 * Straight copy of the axis settings; no font handling or child preparation happens here.
	 */
	public static org.synorel.iset.instructionset.TicAxisData updateTicAxis(org.synorel.iset.isetbuilder.xmlbuilder.TicAxisData ticAxisData) throws Exception{
		return new org.synorel.iset.instructionset.TicAxisData(ticAxisData.getInstructionTask(),
				ticAxisData.getInstructData(),
				ticAxisData.getUnitSpacing(),
				ticAxisData.getRefLineType(),
				ticAxisData.getRefLineThickness(),
				ticAxisData.getAxisLineThickness(),
				ticAxisData.getLineLength(),
				ticAxisData.getTicLength(),
				ticAxisData.getTicThickness(),
				ticAxisData.getLabelOrientation(),
				ticAxisData.getLineType(),
				ticAxisData.getNumberofUnits(),
				ticAxisData.getLineThickness(),
				ticAxisData.getShowReferenceLines(),
				ticAxisData.hasStartArrow(),
				ticAxisData.hasEndArrow(),
				ticAxisData.getAxisLineColor(),
				ticAxisData.getRefLineColor(),
				ticAxisData.getTicLineColor(),
				ticAxisData.getLineColor(),
				ticAxisData.getBookMarkString());
	}
	
	
	
	/**
	 * Sizes and colours come from the bar; the fresh empty child list and the values 256, 0, 8006
	 * and 1 are fixed for every progress bar.
	 */
	public static org.synorel.iset.instructionset.ProgressBarData updateProgressBar(AudioProgressBar audioProgressBar) {
		return new org.synorel.iset.instructionset.ProgressBarData(audioProgressBar.getInstructionTask(),
				new Vector(),
				256,
				0,
				8006,
				1,
				audioProgressBar.getBarWidth(),
				audioProgressBar.getBarHeight(),
				audioProgressBar.getBarGap(), 
				audioProgressBar.getProgressPaneBackgroundColor(),
				audioProgressBar.getBarForegroundColor(),
				audioProgressBar.getBarBackgroundColor(),
				audioProgressBar.getBorderColor(),
				audioProgressBar.getGradientStartColor(),
				audioProgressBar.getGradientEndColor(),
				audioProgressBar.isGradient(),
				audioProgressBar.getBookMarkString()

		);
	}
	
	
	
	/**
	 * Unlike most converters here, the constructor takes back colour, border colour and fore
	 * colour in that order, and the font is copied without calling setInheritValues first.
	 */
	public static org.synorel.iset.instructionset.InteractiveMediaNodeData updateInteractiveData(org.synorel.iset.isetbuilder.xmlbuilder.InteractivenodeData inData) throws Exception{
		// Horizontal alignment is the only alignment taken from the input; the other alignment and
		// size slots are 0, and the media-specific slots after the parameters are null or false
		// apart from the file list.
		return new InteractiveMediaNodeData(	
							inData.getInstructionTask(),
							inData.getInstructData(),
							inData.getBackColor(), 
							inData.getBorderColor(),
							inData.getForeColor(), 
							new org.synorel.iset.instructionset.ItemFont(inData.getItemFont().getFontName(),
									inData.getItemFont().getStyle(),
									inData.getItemFont().getSize()),
							inData.getBookMarkString(),
							inData.isInnerLineSpacing(),
							inData.isInnerPointSpacing(),
							inData.isOuterLineSpacing(),
							inData.isOuterPointSpacing(),
							false,
							inData.getInnerBottomSpacing(),
							inData.getInnerTopSpacing(),
							inData.getLeftMarginPoints(),
							inData.getOuterBottomSpacing(),
							inData.getOuterTopSpacing(),
							inData.getRightMarginPoints(),0,
							0,
							inData.getHorizontalAlignmentType(),
							0,
							inData.getOuterHrzRightPointSpacing(),
							inData.getOuterHrzLeftPointSpacing(),0,0,
							inData.getInteractiveParameters(),
							null,
							null,
							null,
							null,
							inData.getInteractiveFileList(),0,0,false,null,false,false,false,false,0,0);
	}
	
	/**
	 * Differs from updateInteractiveData in two arguments only: horizontal alignment is passed as
	 * 0 rather than the input's value, and the third of the four booleans after the null is true.
	 */
	public static org.synorel.iset.instructionset.InteractiveMediaNodeData updateInteractiveRespData(org.synorel.iset.isetbuilder.xmlbuilder.InteractivenodeData inData) throws Exception{
		return new InteractiveMediaNodeData(	
							inData.getInstructionTask(),
							inData.getInstructData(),
							inData.getBackColor(), 
							inData.getBorderColor(),
							inData.getForeColor(), 
							new org.synorel.iset.instructionset.ItemFont(inData.getItemFont().getFontName(),
									inData.getItemFont().getStyle(),
									inData.getItemFont().getSize()),
							inData.getBookMarkString(),
							inData.isInnerLineSpacing(),
							inData.isInnerPointSpacing(),
							inData.isOuterLineSpacing(),
							inData.isOuterPointSpacing(),
							false,
							inData.getInnerBottomSpacing(),
							inData.getInnerTopSpacing(),
							inData.getLeftMarginPoints(),
							inData.getOuterBottomSpacing(),
							inData.getOuterTopSpacing(),
							inData.getRightMarginPoints(),
							0,
							0,
							0,
							0,
							inData.getOuterHrzRightPointSpacing(),
							inData.getOuterHrzLeftPointSpacing(),
							0,0,
							inData.getInteractiveParameters(),
							null,
							null,
							null,
							null,
							inData.getInteractiveFileList(),0,0,false,null,false,false,true,false,0,0);
	}
	
	
	
	
	/**
	 * Optionally adds the audio file's size to the progress bar, then copies playback settings and
	 * box layout into an AudioFile; the font is copied without inheritance.
	 */
	public static org.synorel.iset.instructionset.AudioFile getAudioFileData( 
			org.synorel.iset.isetbuilder.xmlbuilder.AudioFile audioData, org.synorel.iset.instructionset.ProgressBarData progressBarData) throws Exception{
		// The duration is only updated when a progress bar is supplied, so callers without one
		// skip the file lookup.
		if(progressBarData!=null){
			// The value added is File.length of the working directory joined by a backslash to the
			// file name, in bytes; a file that does not exist at that path returns 0 and adds
			// nothing.
			progressBarData.addDuration(new File(System.getProperty("user.dir")+"\\"+audioData.getAudioFileName()).length());
		}
		// Playback values (name, volume, format, loop, controls, autoplay, replay count) come
		// before the usual task, children and layout arguments.
		return new org.synorel.iset.instructionset.AudioFile(audioData.getAudioFileName(), 
				audioData.getDefaultVolume(), 
				audioData.getAudioFormat(), 
				audioData.isLoopable(), 
				audioData.isMediaControls(), 
				audioData.isAutoPlay()
				,audioData.getReplayCount(),
				audioData.getInstructionTask(),
				audioData.getInstructData(),
				audioData.getForeColor(),
				audioData.getBackColor(),
				new org.synorel.iset.instructionset.ItemFont(audioData.getItemFont().getFontName(),
						audioData.getItemFont().getStyle(),
						audioData.getItemFont().getSize()),
	    		audioData.isBackColorTransparent(), 
	    		audioData.getBorderType(), 
	    		audioData.getBorderWidth(), 
	    		audioData.getBorderColor(),
	    		audioData.getVerticalAlignmentType(), 
	    		audioData.getHorizontalAlignmentType(), 
	    		audioData.getInnerTopSpacing(), 
	    		audioData.getInnerBottomSpacing(), 
	    		audioData.getRightMarginPoints(), 
	    		audioData.getLeftMarginPoints(), 
	    		audioData.isInnerLineSpacing(), 
	    		audioData.isInnerPointSpacing(), 
	    		audioData.isOuterLineSpacing(), 
	    		audioData.isOuterPointSpacing(), 
	    		audioData.getOuterTopSpacing(), 
	    		audioData.getOuterBottomSpacing(), 
	    		audioData.getOuterHrzRightPointSpacing(), 
	    		audioData.getOuterHrzLeftPointSpacing(),
	    		audioData.getBookMarkString());
	}
	
	/**
	 * Uses the same back, border, fore colour order as the interactive converters; the file name,
	 * name, size, autoplay, MIME type, controls, replay count, duration, progress bar and
	 * interrupt flags come from the input, and the font is copied without inheritance.
	 */
	public static org.synorel.iset.instructionset.VideoMediaData updatevideoGraphicData(org.synorel.iset.isetbuilder.xmlbuilder.VideoMediaData inputGraphicData) throws Exception{
		return new org.synorel.iset.instructionset.VideoMediaData(inputGraphicData.getInstructionTask(),
				inputGraphicData.getInstructData(),
				inputGraphicData.getBackColor(), 
				inputGraphicData.getBorderColor(),
				inputGraphicData.getForeColor(), 
				new org.synorel.iset.instructionset.ItemFont(inputGraphicData.getItemFont().getFontName(),
						inputGraphicData.getItemFont().getStyle(),
						inputGraphicData.getItemFont().getSize()),
				inputGraphicData.getBookMarkString(),
				inputGraphicData.isInnerLineSpacing(),
				inputGraphicData.isInnerPointSpacing(),
				inputGraphicData.isOuterLineSpacing(),
				inputGraphicData.isOuterPointSpacing(),
				false,
				inputGraphicData.getInnerBottomSpacing(),
				inputGraphicData.getInnerTopSpacing(),
				inputGraphicData.getLeftMarginPoints(),
				inputGraphicData.getOuterBottomSpacing(),
				inputGraphicData.getOuterTopSpacing(),
				inputGraphicData.getRightMarginPoints(),
				0,
				0,
				inputGraphicData.getHorizontalAlignmentType(),
				0,
				inputGraphicData.getOuterHrzRightPointSpacing(),
				inputGraphicData.getOuterHrzLeftPointSpacing(),
				0,0,
				null,
				inputGraphicData.getExternalfilenamexmlbuilder(),
				null,
				inputGraphicData.getName(),null,null,
				inputGraphicData.getHeight(),
				inputGraphicData.getWidth(),
				inputGraphicData.isAutoplayxmlbuilder(),
				inputGraphicData.getMimetype(),
				false,false,
				false,
				inputGraphicData.isMediacontrolsxmlbuilder(),
				inputGraphicData.getReplaycountxmlbuilder(), 
				inputGraphicData.getTimedurationxmlbuilder(),
				inputGraphicData.getProgressbarxmlbuilder(),
				inputGraphicData.isInterruptTimedRequired(),
				inputGraphicData.isInterruptTimedRequiredAndSent(),
				inputGraphicData.getNewTemp());
	}
	/**
	 * Constructs the graph with its box layout first and then copies size, axis and object
	 * settings by setter, since the constructor has no parameters for them.
	 */
	public static org.synorel.iset.instructionset.GraphData updateGraphData(org.synorel.iset.isetbuilder.xmlbuilder.GraphData inputGraphicData) throws Exception{
		
		
		// No setInheritValues call precedes this, so the font is copied as it stands on the input.
		org.synorel.iset.instructionset.GraphData graphData=new org.synorel.iset.instructionset.GraphData(inputGraphicData.getInstructionTask(),
												inputGraphicData.getInstructData(), 
		inputGraphicData.getForeColor(), 
		inputGraphicData.getBackColor(), 
		new org.synorel.iset.instructionset.ItemFont(inputGraphicData.getItemFont().getFontName(),
					 inputGraphicData.getItemFont().getStyle(),
					 inputGraphicData.getItemFont().getSize()),
		inputGraphicData.isBackColorTransparent(), 
		inputGraphicData.getBorderType(), 
		inputGraphicData.getBorderWidth(), 
		inputGraphicData.getBorderColor(),
		inputGraphicData.getVerticalAlignmentType(), 
		inputGraphicData.getHorizontalAlignmentType(), 
		inputGraphicData.getInnerTopSpacing(), 
		inputGraphicData.getInnerBottomSpacing(), 
		inputGraphicData.getRightMarginPoints(), 
		inputGraphicData.getLeftMarginPoints(), 
		inputGraphicData.isInnerLineSpacing(), 
		inputGraphicData.isInnerPointSpacing(), 
		inputGraphicData.isOuterLineSpacing(), 
		inputGraphicData.isOuterPointSpacing(), 
		inputGraphicData.getOuterTopSpacing(), 
		inputGraphicData.getOuterBottomSpacing(), 
		inputGraphicData.getOuterHrzRightPointSpacing(), 
		inputGraphicData.getOuterHrzLeftPointSpacing(),
		inputGraphicData.getBookMarkString());
		
		// Height and width are set before the axis settings; none of the setters depend on each
		// other.
		graphData.setHeight(inputGraphicData.getHeight());
		graphData.setWidth(inputGraphicData.getWidth());
		
		// Horizontal axis settings: spacing, count, step, minimum, origin, label and tick labels,
		// copied one for one.
		graphData.sethTicSpacing(inputGraphicData.gethTicSpacing());
		graphData.sethTicCount(inputGraphicData.gethTicCount());
		graphData.sethTicStep(inputGraphicData.gethTicStep());
		graphData.sethTicMinValue(inputGraphicData.gethTicMinValue());
		graphData.sethTicOrigin(inputGraphicData.gethTicOrigin());
		graphData.sethLabel(inputGraphicData.gethLabel());
		graphData.sethTicLabels(inputGraphicData.gethTicLabels());
		
		// Vertical axis settings mirror the horizontal ones above.
		graphData.setvTicSpacing(inputGraphicData.getvTicSpacing());
		graphData.setvTicCount(inputGraphicData.getvTicCount());
		graphData.setvTicStep(inputGraphicData.getvTicStep());
		graphData.setvTicMinValue(inputGraphicData.getvTicMinValue());
		graphData.setvTicOrigin(inputGraphicData.getvTicOrigin());
		graphData.setvLabel(inputGraphicData.getvLabel());
		graphData.setvTicLabels(inputGraphicData.getvTicLabels());
		
		// The object list is handed over as returned by the input, not converted.
		graphData.setGraphObjectList(inputGraphicData.getGraphObjectList());
		
		return graphData;
		
	}
	/**
	 * Straight copy of spacing, bar width and orientations; no font or layout values are involved.
	 */
	public static org.synorel.iset.instructionset.BarAxisData updateBarAxis(org.synorel.iset.isetbuilder.xmlbuilder.BarAxisData barAxisData){
		return new org.synorel.iset.instructionset.BarAxisData(barAxisData.getInstructionTask(), 
								barAxisData.getInstructData(),
								barAxisData.getUnitSpacing(),
								barAxisData.getBarWidth(), 
								barAxisData.getBarOrientation(), 
								barAxisData.getLabelOrientation(),barAxisData.getBookMarkString());
	}
	
	/**
	 * Straight copy of selectability, identifier, key and bar sizes and the two colours.
	 */
	public static org.synorel.iset.instructionset.BarData updateBar (org.synorel.iset.isetbuilder.xmlbuilder.BarData barData){
		return new org.synorel.iset.instructionset.BarData(barData.getInstructionTask(),
								barData.getInstructData(),
								barData.isSelectable(),
								barData.getNumericIdentifier(), 
								barData.getKeySize(),
								barData.getBarSize(),
								barData.getFillColor(),
								barData.getOutlineColor(),
								barData.getBookMarkString());
	}
	/**
	 * Straight copy of visibility, identifier and bookmark.
	 */
	public static org.synorel.iset.instructionset.TicData updateTicData(org.synorel.iset.isetbuilder.xmlbuilder.TicData ticData){
		return new org.synorel.iset.instructionset.TicData(ticData.getInstructionTask(), 
								ticData.getInstructData(), 
								ticData.isVisible(),
								ticData.getNumericIdentifier(),ticData.getBookMarkString());
	}
	
	
	/**
	 * Like updateGraphicData but with null fore and back colours, no child preparation, and
	 * without image position, width, height or MIME type.
	 */
	public static org.synorel.iset.instructionset.GraphicData createSortGraphic(org.synorel.iset.isetbuilder.xmlbuilder.GraphicData inputGraphicData){
		inputGraphicData.getItemFont().setInheritValues(inputGraphicData);
		return new org.synorel.iset.instructionset.GraphicData(
				inputGraphicData.getInstructionTask(), 
				inputGraphicData.getInstructData(), 
				null, 
				null, 
				new org.synorel.iset.instructionset.ItemFont(inputGraphicData.getItemFont().getFontName(),
						inputGraphicData.getItemFont().getStyle(),
						inputGraphicData.getItemFont().getSize()),
						inputGraphicData.isBackColorTransparent(), 
						inputGraphicData.getBorderType(), 
						inputGraphicData.getBorderWidth(), 
						inputGraphicData.getBorderColor(),
						inputGraphicData.getVerticalAlignmentType(), 
						inputGraphicData.getHorizontalAlignmentType(), 
						inputGraphicData.getInnerTopSpacing(), 
						inputGraphicData.getInnerBottomSpacing(), 
						inputGraphicData.getRightMarginPoints(), 
						inputGraphicData.getLeftMarginPoints(), 
						inputGraphicData.isInnerLineSpacing(), 
						inputGraphicData.isInnerPointSpacing(), 
						inputGraphicData.isOuterLineSpacing(), 
						inputGraphicData.isOuterPointSpacing(), 
						inputGraphicData.getOuterTopSpacing(), 
						inputGraphicData.getOuterBottomSpacing(), 
						inputGraphicData.getOuterHrzRightPointSpacing(), 
						inputGraphicData.getOuterHrzLeftPointSpacing(),
						inputGraphicData.getName(),
						inputGraphicData.getInteractive(),
						inputGraphicData.isInline(), 
						inputGraphicData.getBaseLine(),
						inputGraphicData.getBookMarkString(),
						inputGraphicData.getNColumnNameUnderLineType());
	}
	/**
	 * Recursive: each language variant of the passage is converted by calling this method again,
	 * so a variant with variants of its own is handled the same way.
	 */
	public static org.synorel.iset.instructionset.PassageData updatePassageData(org.synorel.iset.isetbuilder.xmlbuilder.PassageData passData) throws Exception{
		org.synorel.iset.instructionset.PassageData simplifiedPassageData = null;
		org.synorel.iset.instructionset.PassageData traditionalPassageData = null;
		// The simplified variant is skipped when the language type is 190004, the traditional one
		// when it is 190003; a skipped variant is passed on as null.
		if(passData.getSimplifiedPassageData() != null && passData.getLanguageType()!=190004){
			InstructionConverter.prepareData(passData.getSimplifiedPassageData().getInstructData());
			// Children are prepared before the recursive call, matching the order used for
			// stimulus variants.
			simplifiedPassageData = updatePassageData(passData.getSimplifiedPassageData());
		}
		if(passData.getTraditonalPassageData() != null && passData.getLanguageType()!=190003){
			InstructionConverter.prepareData(passData.getTraditonalPassageData().getInstructData());
			traditionalPassageData = updatePassageData(passData.getTraditonalPassageData());
		}
		// Inheritance runs after both variants are converted but before this passage's font is
		// read.
		passData.getItemFont().setInheritValues(passData);
		// The background image, when present, goes through InstructionConverter.convert and must
		// come back as a GraphicData.
		return new org.synorel.iset.instructionset.PassageData(
				passData.getInstructionTask(), 
				passData.getInstructData(), 
				passData.getForeColor(), 
				passData.getBackColor(), 
				new org.synorel.iset.instructionset.ItemFont(passData.getItemFont().getFontName(),
									passData.getItemFont().getStyle(),
									passData.getItemFont().getSize()),
				passData.isBackColorTransparent(), 
				passData.getBorderType(), 
				passData.getBorderWidth(), 
				passData.getBorderColor(), 
				passData.getVerticalAlignmentType(), 
				passData.getHorizontalAlignmentType(), 
				passData.getInnerTopSpacing(), 
				passData.getInnerBottomSpacing(), 
				passData.getRightMarginPoints(), 
				passData.getLeftMarginPoints(), 
				passData.isInnerLineSpacing(), 
				passData.isInnerPointSpacing(), 
				passData.isOuterLineSpacing(), 
				passData.isOuterPointSpacing(), 
				passData.getOuterTopSpacing(), 
				passData.getOuterBottomSpacing(), 
				passData.getOuterHrzRightPointSpacing(), 
				passData.getOuterHrzLeftPointSpacing(),
				passData.getBackgroundImage() == null? null : (org.synorel.iset.instructionset.GraphicData) InstructionConverter.convert(passData.getBackgroundImage()),
				passData.getLanguageType(), 
				simplifiedPassageData, 
				traditionalPassageData, 
				passData.getBookMarkString(),
				passData.isSetLeaderNavigationEnable());
	}
	/**
	 * Copies the box layout, bookmark and border flag; the font is copied without a
	 * setInheritValues call.
	 */
	public static org.synorel.iset.instructionset.ProseData updateProseData(org.synorel.iset.isetbuilder.xmlbuilder.ProseData passData)throws Exception{
		return new org.synorel.iset.instructionset.ProseData(
				passData.getInstructionTask(), 
				passData.getInstructData(), 
				passData.getForeColor(), 
				passData.getBackColor(), 
				new org.synorel.iset.instructionset.ItemFont(passData.getItemFont().getFontName(),
						passData.getItemFont().getStyle(),
						passData.getItemFont().getSize()),
				passData.isBackColorTransparent(), 
				passData.getBorderType(), 
				passData.getBorderWidth(), 
				passData.getBorderColor(), 
				passData.getVerticalAlignmentType(), 
				passData.getHorizontalAlignmentType(), 
				passData.getInnerTopSpacing(), 
				passData.getInnerBottomSpacing(), 
				passData.getRightMarginPoints(), 
				passData.getLeftMarginPoints(), 
				passData.isInnerLineSpacing(), 
				passData.isInnerPointSpacing(), 
				passData.isOuterLineSpacing(), 
				passData.isOuterPointSpacing(), 
				passData.getOuterTopSpacing(), 
				passData.getOuterBottomSpacing(), 
				passData.getOuterHrzRightPointSpacing(), 
				passData.getOuterHrzLeftPointSpacing(),
				passData.getBookMarkString(),
				passData.hasBorder()
				);
	}
	
	/**
	 * Anything that is not a FractionEntryData is treated as a NumericEntryData, so another type
	 * throws ClassCastException at the cast in the else branch.
	 */
	public static InstructionBase  updateNumericEntry(XmlInstructionBase i) {
		// Fractions keep only digits, commas and sign settings; border type and width are 0 and
		// the border colour is the fore colour.
		if(i instanceof FractionEntryData) {
			FractionEntryData fractionData = (FractionEntryData)i;
			fractionData.getItemFont().setInheritValues(fractionData);
			return new org.synorel.iset.instructionset.FractionEntryData(
					fractionData.getInstructionTask(), 
					fractionData.getInstructData(),  
					fractionData.getForeColor(),  
					fractionData.getBackColor(),
					new org.synorel.iset.instructionset.ItemFont(fractionData.getItemFont().getFontName(),
									fractionData.getItemFont().getStyle(),
									fractionData.getItemFont().getSize()),
					fractionData.isBackColorTransparent(),
					0,
					0, fractionData.getForeColor(),
					fractionData.getNumberOfDigits(),fractionData.getCommasInserted(),
					fractionData.getSignedFlag(),
					
					fractionData.getBookMarkString() ) ;
		} else {

			// Numeric entries get the same zero border and fore-colour border colour, plus
			// baseline, ID, border flag, fraction, decimal and leading-zero rules and the
			// calculator transfer flag.
			NumericEntryData numericData = (NumericEntryData)i;
			numericData.getItemFont().setInheritValues(numericData);
			return new org.synorel.iset.instructionset.NumericEntryData(
					numericData.getInstructionTask(), 
					numericData.getInstructData(),  
					numericData.getForeColor(),  
					numericData.getBackColor(),
					new org.synorel.iset.instructionset.ItemFont(numericData.getItemFont().getFontName(),
							numericData.getItemFont().getStyle(),
							numericData.getItemFont().getSize()),
					numericData.isBackColorTransparent(),
					0,
					0, numericData.getForeColor(),
					numericData.getNumberOfDigits(), 
					numericData.getBaseLinePosition(),
					numericData.getNumericID(),
					numericData.getSignedFlag(),
					numericData.hasBorder(), 
					numericData.getCommasInserted(), 
					numericData.getFractionAllowed(),
					numericData.getDecimalsAllowed(),
					numericData.getLeadingZeroesAllowed(),
					
					numericData.getBookMarkString(),
					numericData.isCalculatorTransferAllowed()) ;
		}
	}
	/**
	 * The argument must be a ResponseEntryData; border type and width are 0, the border colour is
	 * the fore colour, and only character count and numeric ID are added.
	 */
	public static InstructionBase  updateResponseEntry(XmlInstructionBase i) {
			ResponseEntryData responseEntryData = (ResponseEntryData)i;
			responseEntryData.getItemFont().setInheritValues(responseEntryData);
			return new org.synorel.iset.instructionset.ResponseEntryData(
					responseEntryData.getInstructionTask(), 
					responseEntryData.getInstructData(),  
					responseEntryData.getForeColor(),  
					responseEntryData.getBackColor(),
					new org.synorel.iset.instructionset.ItemFont(responseEntryData.getItemFont().getFontName(),
										responseEntryData.getItemFont().getStyle(),
										responseEntryData.getItemFont().getSize()),
					responseEntryData.isBackColorTransparent(),
					0,
					0, responseEntryData.getForeColor(),
					responseEntryData.getNumberOfChars(),
					responseEntryData.getNumericID()
					) ;
	}
	
	/**
	 * The font size is passed twice, once inside the new ItemFont and again after the stand-alone
	 * flag, both read after inheritance; border 15010 width 1 and default fore colour are fixed.
	 */
	public static org.synorel.iset.instructionset.MathMLData updateMathML(MathMLData inputdata) {
		inputdata.getItemFont().setInheritValues(inputdata);
		return new org.synorel.iset.instructionset.MathMLData(inputdata.getInstructionTask(), 
															inputdata.getInstructData(),
															inputdata.getForeColor(),
															inputdata.getBackColor(),
															new org.synorel.iset.instructionset.ItemFont(inputdata.getItemFont().getFontName(),
																		 inputdata.getItemFont().getStyle(),
																		 inputdata.getItemFont().getSize()),
															inputdata.isBackColorTransparent(),
															15010,
															1,
															DisplayConstants.DEFAULT_FORE_COLOR,
															inputdata.getMathMLString(),
															inputdata.isStandAlone(),
															inputdata.getItemFont().getSize(),
															inputdata.getBookMarkString());
	}
	
	/**
	 * Copies the text box fields shared with updateSubscript, then the focus ID, singular and
	 * plural texts, separator, bracket type and the three reference flags.
	 */
	public static org.synorel.iset.instructionset.FocusReferenceData updateFocusReference(FocusReferenceData inputdata){
		inputdata.getItemFont().setInheritValues(inputdata);
		
		
		return new org.synorel.iset.instructionset.FocusReferenceData(
				inputdata.getInstructionTask(), 
				inputdata.getInstructData(), 
				inputdata.getForeColor(), 
				inputdata.getBackColor(), 
				new org.synorel.iset.instructionset.ItemFont(inputdata.getItemFont().getFontName(),
						inputdata.getItemFont().getStyle(),
						inputdata.getItemFont().getSize()),
				inputdata.isBackColorTransparent(), 
				inputdata.getBorderType(), 
				inputdata.getBorderWidth(), 
				inputdata.getBorderColor(), 
				inputdata.getString(), 
				inputdata.getPadding(), 
				inputdata.getUnderLineType(), 
				inputdata.isUnderline(),
				
				inputdata.getFocusID(),inputdata.getSingularText(),inputdata.getPluralText(),
				inputdata.getLineSeparator(),inputdata.getBracketType(),inputdata.getBookMarkString(),
				inputdata.isNoneReference(), inputdata.hasParens(),inputdata.hasParensAttrib());
		}
	
	/**
	 * The fore colour fills three of the four colour slots after the arrows and the back colour
	 * the other one; the line colour follows them, and 17001 is fixed before the bookmark.
	 */
	public static org.synorel.iset.instructionset.ScaleChoiceList updateScaleChoiceList(ScaleChoiceList inputData){
		inputData.getItemFont().setInheritValues(inputData);
		return new org.synorel.iset.instructionset.ScaleChoiceList(
				inputData.getInstructionTask(),
				inputData.getInstructData(),
				inputData.getForeColor(),
				inputData.getBackColor(), 
				new org.synorel.iset.instructionset.ItemFont(inputData.getItemFont().getFontName(),
						inputData.getItemFont().getStyle(),
						inputData.getItemFont().getSize()),
				inputData.isBackColorTransparent(),
				inputData.getBorderType(),
				inputData.getBorderWidth(),
				inputData.getBorderColor(),
				inputData.getVerticalAlignmentType(),
				inputData.getHorizontalAlignmentType(),
				inputData.getInnerTopSpacing(),
				inputData.getInnerBottomSpacing(),
				inputData.getRightMarginPoints(),
				inputData.getLeftMarginPoints(),
				inputData.isInnerLineSpacing(),
				inputData.isInnerPointSpacing(),
				inputData.isOuterLineSpacing(),
				inputData.isOuterPointSpacing(),
				inputData.getOuterTopSpacing(),
				inputData.getOuterBottomSpacing(),
				inputData.getOuterHrzRightPointSpacing(),
				inputData.getOuterHrzLeftPointSpacing(),
				inputData.getScaleSize(),
				inputData.getScaleType(),
				inputData.getChoiceIndicator(),
				inputData.getLabelOrientation(),
				inputData.hasStartArrow(),
				inputData.hasEndArrow(),
				inputData.getForeColor(),
				inputData.getBackColor(),
				inputData.getForeColor(),
				inputData.getLineColor(),
				inputData.getLineThickness(),
				inputData.getMaxTicLength(),
				inputData.getNumberOfChoices(),
				inputData.getSmallTicThickness(),
				inputData.getMediumTicThickness(),
				inputData.getLargeticThickness(),
				17001,
				inputData.getBookMarkString());
			
	}
	
	/**
	 * Only colours, font, key, orientation, identifier and tick sizes come from the choice; border
	 * 10004 width 1, alignments 6005 and 6002, zero spacing and the spacing flags false, true,
	 * false, true are fixed.
	 */
	public static org.synorel.iset.instructionset.ScaleChoice updateScaleChoice(ScaleChoice inputData){
		inputData.getItemFont().setInheritValues(inputData);
		return new org.synorel.iset.instructionset.ScaleChoice(
				inputData.getInstructionTask(),
				inputData.getInstructData(),
				inputData.getForeColor(),
				inputData.getBackColor(), 
				new org.synorel.iset.instructionset.ItemFont(inputData.getItemFont().getFontName(),
						inputData.getItemFont().getStyle(),
						inputData.getItemFont().getSize()),
				inputData.isBackColorTransparent(),
				10004,
				1,
				inputData.getForeColor(),
				inputData.isKey(),
				inputData.getLabelOrientation(),
				inputData.getNumericIdentifier(),
				inputData.getTicThickness(),
				inputData.getTicLength(),
				inputData.getMaxTicLength(),
				6005,
				6002,
				0.0f,
				0.0f,
				0.0f,
				0.0f,
				false,
				true,
				false, 
				true, 
				0,
				0,
				0,0,
				null);
	}
	
	/**
	 * Copies the box layout and the two cell width percentages; the slots after the layout are a
	 * null and the fixed values 0, 1, 0, 0 followed by the fore colour.
	 */
	public static org.synorel.iset.instructionset.BarHistogramChoiceList updateBarHistogramChoiceList(BarHistogramChoiceList inputData){
		inputData.getItemFont().setInheritValues(inputData);
		return new org.synorel.iset.instructionset.BarHistogramChoiceList(
				inputData.getInstructionTask(),
				inputData.getInstructData(),
				inputData.getForeColor(),
				inputData.getBackColor(), 
				new org.synorel.iset.instructionset.ItemFont(inputData.getItemFont().getFontName(),
						inputData.getItemFont().getStyle(),
						inputData.getItemFont().getSize()),
				inputData.isBackColorTransparent(),
				inputData.getBorderType(),
				inputData.getBorderWidth(),
				inputData.getBorderColor(),
				inputData.getVerticalAlignmentType(),
				inputData.getHorizontalAlignmentType(),
				inputData.getInnerTopSpacing(),
				inputData.getInnerBottomSpacing(),
				inputData.getRightMarginPoints(),
				inputData.getLeftMarginPoints(),
				inputData.isInnerLineSpacing(),
				inputData.isInnerPointSpacing(),
				inputData.isOuterLineSpacing(),
				inputData.isOuterPointSpacing(),
				inputData.getOuterTopSpacing(),
				inputData.getOuterBottomSpacing(),
				inputData.getOuterHrzRightPointSpacing(),
				inputData.getOuterHrzLeftPointSpacing(),
				null,
				0,
				1,
				0,
				0,
				inputData.getForeColor(),inputData.getLeftCellWidthPercentage(),inputData.getRightCellWidthPercentage(),inputData.getBookMarkString());
	}
	
	/**
	 * The nested graphic is converted through InstructionConverter and must come back as a
	 * GraphicData; the box layout is fixed apart from the alignments.
	 */
	public static org.synorel.iset.instructionset.BarHistogramChartData updateBarHistogramChart(BarHistogramChartData inputData) throws Exception{
		inputData.getItemFont().setInheritValues(inputData);
		return new org.synorel.iset.instructionset.BarHistogramChartData(
				inputData.getInstructionTask(),
				inputData.getInstructData(),
				inputData.getForeColor(),
				inputData.getBackColor(), 
				new org.synorel.iset.instructionset.ItemFont(inputData.getItemFont().getFontName(),
						inputData.getItemFont().getStyle(),
						inputData.getItemFont().getSize()),
				inputData.isBackColorTransparent(),
				15010,
				1,
				DisplayConstants.DEFAULT_BACK_COLOR,
				inputData.getVerticalAlignType(),
				inputData.getHorizontalAlignmentType(),
				0.0f, 
				0.0f, 
				0.0f, 
				0.0f, 
				false, 
				false, 
				false, 
				false, 
				0.0f,
				0.0f,
				0,
				0, 
				(org.synorel.iset.instructionset.GraphicData) InstructionConverter.convert(inputData.getGraphicData()),
				inputData.getBarOrientation(),
				inputData.getAxisLineThickness(),
				inputData.getRefLineType(),
				inputData.getRefLineThickness(),
				inputData.getRefLineColor(),inputData.getBookMarkString());
	}
	
	/**
	 * Copies voice gender, emphasis, tone, break time and begin flag; no font is involved.
	 */
	public static InstructionBase updateVoice(XmlVoiceInstructionBase i) throws Exception {
		return new VoiceInstructionBase(i.getInstructionTask(), i.getInstructData(),
				i.getVoiceGender(), i.getVoiceEmphasis(), i.getToneType(), 
				i.getBookMarkString(),i.getBreakTime(),i.isBeginInstruction());
	}
	
	/**
	 * The argument must be a SayAsElement; its spoken text goes through updateSubscript, so that
	 * text is converted with the same font and label handling as other text runs.
	 */
	public static InstructionBase updateSayAs(XmlInstructionBase i) {
		SayAsElement sayAs = (SayAsElement)i;
		return new SayAsText(sayAs.getInstructionTask(), sayAs.getInstructData(),
				sayAs.getBookMarkString(),
				updateSubscript(sayAs.getSayAsText()),
				sayAs.getInterpretAsText(),
				sayAs.isVoiceSpellAs()
		);
	}
	
	/**
	 * Copies only task, children, bookmark and text.
	 */
	public static InstructionBase updateExplanatoryText(XmlVoiceTextData i) {
		
		return new VoiceTextData(i.getInstructionTask(), i.getInstructData(), 
				i.getBookMarkString(),i.getText());
	}
	
	/**
	 * Copies the full box layout; the font is copied without a setInheritValues call.
	 */
	public static InstructionBase updateStimulusBlock(StimulusBlockData i) {
		StimulusBlockData stimulusBlockData = i;
		return new org.synorel.iset.instructionset.StimulusBlockData(stimulusBlockData.getInstructionTask(),
				stimulusBlockData.getInstructData(), 
				stimulusBlockData.getForeColor(), stimulusBlockData.getBackColor(), 
				new org.synorel.iset.instructionset.ItemFont(stimulusBlockData.getItemFont().getFontName(),
						stimulusBlockData.getItemFont().getStyle(),
						stimulusBlockData.getItemFont().getSize()), 
						stimulusBlockData.isBackColorTransparent(),
						stimulusBlockData.getBorderType(), stimulusBlockData.getBorderWidth(), 
						stimulusBlockData.getBorderColor(), 
						stimulusBlockData.getVerticalAlignmentType(), stimulusBlockData.getHorizontalAlignmentType(), 
						stimulusBlockData.getInnerTopSpacing(), stimulusBlockData.getInnerBottomSpacing(), 
						stimulusBlockData.getRightMarginPoints(), stimulusBlockData.getLeftMarginPoints(), 
						stimulusBlockData.isInnerLineSpacing(), stimulusBlockData.isInnerPointSpacing(), 
						stimulusBlockData.isOuterLineSpacing(), stimulusBlockData.isOuterPointSpacing(),
						stimulusBlockData.getOuterTopSpacing(), stimulusBlockData.getOuterBottomSpacing(), 
						stimulusBlockData.getOuterHrzRightPointSpacing(), stimulusBlockData.getOuterHrzLeftPointSpacing(),
						stimulusBlockData.getBookMarkString()
		);	
	}
	
	/**
	 * Applies font inheritance, then copies the complete box layout, including alignments and all
	 * spacing values, into an InstructionBox.
	 */
	public static InstructionBox updateDictionary(XmlInstructionBoxBase i) {
		i.getItemFont().setInheritValues(i);
		return new InstructionBox(
														i.getInstructionTask(),
														i.getInstructData(), 
														i.getForeColor(), 
														i.getBackColor(), 
														new org.synorel.iset.instructionset.ItemFont(i.getItemFont().getFontName(),
																	i.getItemFont().getStyle(),
																	i.getItemFont().getSize()),
														i.isBackColorTransparent(), 
														i.getBorderType(), 
														i.getBorderWidth(), 
														i.getBorderColor(),
														i.getVerticalAlignmentType(), 
														i.getHorizontalAlignmentType(), 
														i.getInnerTopSpacing(), 
														i.getInnerBottomSpacing(), 
														i.getRightMarginPoints(), 
														i.getLeftMarginPoints(), 
														i.isInnerLineSpacing(), 
														i.isInnerPointSpacing(), 
														i.isOuterLineSpacing(), 
														i.isOuterPointSpacing(), 
														i.getOuterTopSpacing(), 
														i.getOuterBottomSpacing(), 
														i.getOuterHrzRightPointSpacing(), 
														i.getOuterHrzLeftPointSpacing(),
														i.getBookMarkString()	);
	}
	
	/**
	 * Uses the same fixed border, alignment and zero spacing as updateChoice, adds the numeric ID,
	 * and copies the font without calling setInheritValues.
	 */
	public static InstructionBase updateAssociateChoice(org.synorel.iset.isetbuilder.xmlbuilder.AssociateChoice  i){
		org.synorel.iset.isetbuilder.xmlbuilder.AssociateChoice choice = i;
		return new org.synorel.iset.instructionset.AssociateChoice(choice.getInstructionTask(), 
								choice.getInstructData(), 
								choice.getForeColor(), 
								choice.getBackColor(), 
								new org.synorel.iset.instructionset.ItemFont(choice.getItemFont().getFontName(),
												choice.getItemFont().getStyle(),
												choice.getItemFont().getSize()),
								choice.isBackColorTransparent(), 
								15001, 
								1, 
								DisplayConstants.DEFAULT_FORE_COLOR,
								6002,
								6001,
								0.0f, 
								0.0f, 
								0.0f, 
								0.0f, 
								false, 
								false, 
								false, 
								false, 
								0.0f, 
								0.0f, 
								0, 
								0,choice.getBookMarkString(),choice.getnNumericID());
	}
}
