/*
 * Builds a response instruction from a parsed item document by walking two cursors: itemNode holds
 * the response content and optionsNode holds the matching display models. Each constructor sets
 * the parent, task code and response model, then calls updateData, which reads attributes and
 * creates one child data object for each recognised child tag. Table and complex target areas are
 * not added to this object; they become RespAreaData attached to the enclosing task or item part,
 * found through getInstruction. Inline content, styled text, space placeholders and inline choice
 * passages are read by the other update methods, and the class also stores dropdown combo data for
 * InlineChoiceSupport.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Vector;

import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceExplanatoryTextData;

public class RespData extends XmlInstructionBoxBase implements InlineChoiceSupport {

	/**
	 * Filled from attribute 2286 of the response node in updateData, or through the copy
	 * constructor and setScoringKey.
	 */
	private String scoringKey;
	/**
	 * spaceValue, placeholderType and spaceFlag are scratch values: updateSpaceAttributes resets
	 * and refills them for each 2689 element, and updateMixedDataContent reads them straight away
	 * to build a placeholder.
	 */
	private int spaceValue;
	private int placeholderType = 17001;
	private boolean spaceFlag;
	/**
	 * Passed to EssayData only when no Response object was supplied; only the isRespFrame
	 * constructor sets it, so it is 0 otherwise.
	 */
	private int essayType;
	/**
	 * choiceModel, sharedModel, itemModel, zoneModel and zoneOptions are set only by the two
	 * shared-model constructors; elsewhere sharedModel stays false and ChoiceList and ZoneData
	 * build their own models.
	 */
	private ChoiceListModel choiceModel;
	private boolean sharedModel;
	private ResponseModel itemModel;
	private ZoneModel zoneModel;
	private ZoneLabelModel zoneOptions;
	/**
	 * underline, styleFlags, the inherit flags, highlight and fontFaceName are working state for
	 * updateTextStyle; styleFlags adds 1 for bold and 2 for italic, so 3 means both.
	 */
	private boolean underline;
	private int styleFlags;
	private boolean inheritBold = true;
	private boolean inheritItalic = true;
	private boolean inheritFaceName = true;
	private boolean highlight;
	private String fontFaceName;
	/**
	 * response and responseKey are set only by the distractor constructor; a non-null responseKey
	 * makes table targets attach to the item part (1179) instead of the task (1003).
	 */
	private Response response;
	private String responseKey;
    private int dropdownId;
    private Vector<ComboBoxData> comboBoxData = new Vector<ComboBoxData>();
	/**
	 * Stays -1 unless the choice-count constructor sets it; updateData uses the count-taking
	 * ChoiceList constructor only when the value is above zero.
	 */
	private int choiceCount = -1;
	
	public RespData(RespData theSrc) throws Exception
	{
		// The base class copies the inherited state; only scoringKey is copied here.
		super(theSrc);
		scoringKey = theSrc.scoringKey;		
	}
	
	/**
	 * Constructor for RespData
	 */
	public RespData(
		XmlInstructionBase theParent,
		ItemNode itemNode,
		ItemNode optionsNode)
		throws IOException, Exception
	{
		super();
		// The parent is set before the model is created, and updateData runs last because the
		// child switch reads the fields set by the constructor.
		setParent(theParent);
		
		setInstructionTask(1014);
		
		// The response model is built from the options node, and the pane number is taken from
		// that model.
		setInstructModel(new ResponseModel(optionsNode, getItemDataManager(), getDefaultParagraphModel()));
			if (getInstructModel() != null)
			{
				setPaneNumber(((ResponseModel)getInstructModel()).getPaneNumber());
			}
		updateData(itemNode, optionsNode);		
	}
	
	// Constructor using shared choice and zone models
	public RespData(XmlInstructionBase theParent,
			ItemNode itemNode,
			ItemNode optionsNode,
			ResponseModel actModel,
			ChoiceListModel choiceModel,
			boolean sharedModel,
			ZoneModel zoneModel,
			ZoneLabelModel zoneOptions)
			throws IOException, Exception
	{
		super();
		setParent(theParent);
		
		setInstructionTask(1014);
		
		// The caller-supplied model is stored both as the instruction model and as itemModel,
		// which is later handed to shared ChoiceList instances.
		setInstructModel(actModel);
		this.itemModel = actModel;
		this.choiceModel = choiceModel;
		this.sharedModel = sharedModel;
		this.zoneModel = zoneModel;
		this.zoneOptions = zoneOptions;
		updateData(itemNode, optionsNode);
	}

	// Constructor using shared choice and zone models with a choice count
	public RespData(XmlInstructionBase theParent,
			ItemNode itemNode,
			ItemNode optionsNode,
			ResponseModel actModel,
			ChoiceListModel choiceModel,
			boolean sharedModel,
			ZoneModel zoneModel,
			ZoneLabelModel zoneOptions,
			int choiceCount)
			throws IOException, Exception
	{
		super();
		setParent(theParent);
		
		setInstructionTask(1014);
		
		setInstructModel(actModel);
		this.itemModel = actModel;
		this.choiceModel = choiceModel;
		this.sharedModel = sharedModel;
		this.zoneModel = zoneModel;
		this.zoneOptions = zoneOptions;
		// With choiceCount 3, a 2171 or 2672 child is built with a count of 3; with 0 or -1 the
		// constructor without a count is used.
		this.choiceCount = choiceCount;
		updateData(itemNode, optionsNode);
	}
	
	/**
	 * Constructor for RespData
	 */
	public RespData(XmlInstructionBase theParent, ItemNode theData, ItemNode theOptions, boolean isRespFrame, int essayType) throws IOException, Exception
	{
		super();
		setParent(theParent);
		
		this.essayType = essayType;
		
		setInstructionTask(1014);
		
		// Same as the basic constructor, except that isRespFrame is forwarded to the
		// ResponseModel.
		setInstructModel(new ResponseModel(theOptions, getItemDataManager(), getDefaultParagraphModel(), isRespFrame));
			if (getInstructModel() != null)
			{
				setPaneNumber(((ResponseModel)getInstructModel()).getPaneNumber());
			}
		updateData(theData, theOptions);		
	}
	
	/**
	 * Constructor for RespData with a response and a distractor response key
	 */
	public RespData(XmlInstructionBase theParent, ItemNode theData, ItemNode theOptions, Response response, String distractorResponseKey) throws IOException, Exception
	{
		super();
		setParent(theParent);
		
		setInstructionTask(1014);
		
		setInstructModel(new ResponseModel(theOptions, getItemDataManager(), getDefaultParagraphModel()));
		
		// response and responseKey must be assigned before updateData, since the essay branch and
		// the table target branches read them.
		this.response = response;

		this.responseKey = distractorResponseKey;
				
			if (getInstructModel() != null)
			{
				setPaneNumber(((ResponseModel)getInstructModel()).getPaneNumber());
			}
		updateData(theData, theOptions);		
	}
	
	/**
	 * Reads the response attributes and its child elements.
	 */
	public void updateData(ItemNode itemNode, ItemNode optionsNode) throws IOException, Exception
	{		itemNode.pushState();
			itemNode.setCurrentTag("item_response");	
		
		itemNode.setItemAttrib();
		for (ItemAttribute currAttrib = itemNode.getFirstAttribute(); currAttrib != null; currAttrib = itemNode.getNextAttribute())
		{
			switch(currAttrib.getTagType())
			{
				case 2724:
					setBookMarkString(currAttrib.getStringValue());
					break;
			}
		}
		itemNode.popState();
		
		// The second pass reads the node's own attributes; because it runs later, a 2724 bookmark
		// found here replaces one read from item_response.
		itemNode.setItemAttrib();
		for (ItemAttribute currAttrib = itemNode.getFirstAttribute(); currAttrib != null; currAttrib = itemNode.getNextAttribute())
		{
			switch(currAttrib.getTagType())
			{
				case 2286:
					scoringKey = currAttrib.getStringValue();
					break;
				case 2724:
					setBookMarkString(currAttrib.getStringValue());
					break;
			}
		}
		// Children with tag types not listed in the switch are skipped without error.
		itemNode.pushState();
		for (boolean bMore = itemNode.setToChild(); bMore; bMore = itemNode.setToNext())
		{
			switch(itemNode.getTagType())
			{
				case 2171:
				case 2672:
					// For shared models, choiceCount > 0 picks the count-taking constructor, so -1
					// and 0 both fall back to the one without a count.
					if(sharedModel == true)
					{
						if (choiceCount>0)
						{
							addItemData(new ChoiceList(this, itemNode, optionsNode, choiceModel, sharedModel, itemModel, choiceCount));
						}
						else
						{
							addItemData(new ChoiceList(this, itemNode, optionsNode, choiceModel, sharedModel, itemModel));
						}
					}
					else
					{
						addItemData(new ChoiceList(this, itemNode, optionsNode));
					}
					
					break;
				case 2115:
					updateTableChoiceList(itemNode, optionsNode);
					break;
				case 2128:
					// The order-match model is tried first and the plain match model second; if
					// neither tag is present, parsing stops with an exception.
					if (!optionsNode.setCurrentTag("itemordermatchresponsemodel") && !optionsNode.setCurrentTag("itemmatchresponsemodel"))
						throw new Exception("Missing Required Tag: itemordermatchresponsemodel or itemmatchresponsemodel");
					updateTableChoiceList(itemNode, optionsNode);
					break;
				case 2214:
					// each child is a paragraph
					itemNode.pushState();
					for (boolean bMorePara = itemNode.setToChild(); bMorePara; bMorePara = itemNode.setToNext())
					{
						addItemData(new ParagraphData(this, itemNode, optionsNode));
					}
					itemNode.popState();
					break;
				case 2348:
					// The options cursor is saved and restored around the grid model lookup, so
					// later children see the options node unchanged.
					optionsNode.pushState();
					if (optionsNode.setCurrentTag("itemtablegridresponsemodel"))
					{
						addItemData(new TableGridChoiceList(this, itemNode, optionsNode));
					}
					else
						throw new Exception("Missing Required Tag: itemtablegridresponsemodel");
						
					optionsNode.popState();
					break;
				case 2198:
					updateInlineVariable(itemNode, optionsNode);
					break;
					
				case 2448:	
					addItemData(new BarHistogramChoiceList(this, itemNode, optionsNode));
					break;
				
				case 2859: 
					if (optionsNode.setCurrentTag("itemordermatchimagemapmodel"))addItemData(new OrderMatchImageData(this, itemNode, optionsNode));
					else throw new Exception ("Missing Required Tag: itemordermatchimagemapmodel");
					
					break;
				case 2016: 
						addItemData(new ScaleChoiceList(this, itemNode, optionsNode));
					break;
				case 2901:
					addItemData(new AssociateChoiceListData(this, itemNode, optionsNode));
					break;
					
				case 2885:
					addItemData(new TermResponseImageMapData(this, itemNode, optionsNode));
					break;
				case 2344:
					// The TaskData ancestor is checked before the capture data is created, so a
					// missing task throws before anything is added; once it is found, the task is
					// marked as multimedia.
					TaskData theParent = (TaskData)getInstruction(1003);
					if(theParent==null)
					{
						throw new Exception("Required Instruction: TaskData was not found.");
					}
					SpeechCaptureData scData = new SpeechCaptureData(this, itemNode, optionsNode);
					addItemData(scData);
					theParent.setIsMultiMedia(true);
					break;
				case 2215:
					TaskData taskData = (TaskData)getInstruction(1003);
					if(taskData==null)
					{
						throw new Exception("Required Instruction: TaskData was not found.");
					}
					VideoCaptureData vidData = new VideoCaptureData(this, itemNode, optionsNode);
					addItemData(vidData);
					taskData.setIsMultiMedia(true);
					break;
				case 2298:
					// Shared zones receive the zone model and label options from the constructor;
					// the null argument is passed in both forms.
					if(sharedModel == true)
					{
						addItemData(new ZoneData(this, itemNode, optionsNode, null, zoneModel, zoneOptions, true));	
					}
					else
					{
						addItemData(new ZoneData(this, itemNode, optionsNode, null));
					}					
					break;
				
				case 2307:
				{
					// With no Response, the essay uses essayType; with a Response it uses that
					// response and the distractor key.
					if(response == null)
					{
						addItemData(new EssayData(this, itemNode, optionsNode, essayType));
					}
					else
					{
						addItemData(new EssayData(this, itemNode, optionsNode, response, responseKey));
					}					
					break;
				}
				
				case 2851:
					// The cursor is saved around GraphData construction, so the outer loop resumes
					// from the graph element.
					itemNode.pushState();
					addItemData(new GraphData(this, itemNode, optionsNode));
					itemNode.popState();
					break;
				case 2345:
					addItemData(new ParagraphData(this, itemNode, optionsNode));
					break;
					
				case 3448:
					addItemData(new ParagraphData(this, itemNode, optionsNode));
					break;
				case 2667:
					updateInlineChoicesPassage(itemNode, optionsNode);
					break;

				case 2714:
					// Explanatory voice text is created with instruction code 1119 from the
					// current child; updateTableChoiceList and updateInlineChoicesPassage use the
					// same pattern.
					addItemData(new XmlVoiceExplanatoryTextData(this, 1119, itemNode));
					break;
			}
		}
		itemNode.popState();
	}

	/**
	 * Sets the scoringKey
	 * @param theScoringKey The scoringKey to set
	 */
	public void setScoringKey(String theScoringKey)
	{
		scoringKey = theScoringKey;
	}
	
	/**
	 * Gets the scoringKey
	 * @return Returns a String
	 */
	public String getScoringKey()
	{
		return scoringKey;
	}
	/**
	 * Always reports true, marking this instruction as a response.
	 */
	public boolean isResponse() {
		return true;
	}

	// Reads the target and source areas of a table response
	public void updateTableChoiceList(ItemNode theData, ItemNode theOptions) throws Exception {
		// caParent, targetTaskParent, respAreaData and targetList start as null and are filled
		// only by a 2136 child; a 2116 child before any 2136 gets them as null.
		XmlInstructionBase caParent = null;
			
		XmlInstructionBase targetTaskParent = null;
		// Both cursors are pushed here and popped at the end, so the caller's loop over children
		// is not disturbed.
		theOptions.pushState();
		
		theData.pushState();
		RespAreaData respAreaData = null;
		TargetList targetList = null;
		
	    for (boolean bMore = theData.setToChild(); bMore; bMore = theData.setToNext()) 
	    {
	    	switch(theData.getTagType())
	    	{
	    		case 2116:
	    		{
	    			// Java passes these references by value, so values assigned inside
	    			// updateComplexTargetList do not change the locals here.
	    			updateComplexTargetList(theData, theOptions, respAreaData, targetTaskParent, caParent, targetList);
	    			break;
	    		}
	    		case 2137:
	    		{
					// The source list reads its display model from the sourceareamodel tag; a
					// missing tag throws.
					if(theOptions.setCurrentTag("sourceareamodel"))
						{
							addItemData(new SourceList(this, theData, theOptions));
						
						}
					else
						{
							throw new Exception("Required Tag: <sourceareamodel> missing.");
						}
					break;
	    		}
	    		case 2136:
	    		{
	    			theOptions.pushState();
					
					if (theOptions.setCurrentTag("targetareamodel"))
					{
						// A null responseKey means a normal response, attached to the nearest
						// ancestor with task 1003; otherwise it is a distractor, attached to the
						// nearest ancestor with task 1179.
						if(responseKey==null)// in case of response
						{
							targetTaskParent = getInstruction(1003);
							if(targetTaskParent==null)
							{
								throw new Exception("Required Instruction: TaskData was not found.");
							}
						}
						else//in case of distractor
						{
							caParent = getInstruction(1179);
							if(caParent==null)
							{
								throw new Exception("Required Instruction: ItemPartData was not found.");
							}
						}
						// The new response area is built from this object's parent, which must be
						// a RespAreaData for the cast to succeed, and is then re-parented to the
						// task or the item part.
						respAreaData = new RespAreaData((RespAreaData)this.getParent());
						if (responseKey!=null)
							respAreaData.setParent(caParent);
						else
							respAreaData.setParent(targetTaskParent);
						
						targetList = new TargetList((XmlInstructionBase)respAreaData ,theData,theOptions);
						Vector targetListVector = targetList.getInstructData();
						boolean targetsHavePara = false;
						// A single ParagraphData among the targets switches to the flattened
						// layout below.
						for(int i=0; i < targetListVector.size(); i++){
							if(targetListVector.get(i) instanceof ParagraphData){
								targetsHavePara=true;
								break;
							}
						}
						// Without paragraphs the whole TargetList is added as one child; with
						// paragraphs, each target is added directly to the response area.
						if (targetsHavePara == false){
							respAreaData.addItemData(targetList);
							
							theOptions.pushState();
							
							// In both layouts the options cursor is moved to the composite model
							// for distractors or the item model for responses before the
							// ResponseModel is built from it.
							if (responseKey!=null)
							{
								if (theOptions.setCurrentTag("itemcompositeresponsemodel"))
								{
								}
								else
								{
									throw new Exception("Missing required tag: <itemcompositeresponsemodel>.");	
								}
							}
							else
							{
								if (theOptions.setCurrentTag("itemresponsemodel"))
								{
								}
								else
								{
									throw new Exception("Missing required tag: <itemresponsemodel>.");	
								}
							}
							
						}
						else{
							for(int m=0; m < targetListVector.size(); m++){
								respAreaData.addItemData((XmlInstructionBase)targetListVector.get(m));
							}
							theOptions.pushState();
							
							if (responseKey!=null)
							{
								if (theOptions.setCurrentTag("itemcompositeresponsemodel"))
								{
								}
								else
								{
									throw new Exception("Missing required tag: <itemcompositeresponsemodel>.");	
								}
							}
							else
							{
								if (theOptions.setCurrentTag("itemresponsemodel"))
								{
								}
								else
								{
									throw new Exception("Missing required tag: <itemresponsemodel>.");	
								}
							}
						}
						
						ResponseModel caModel = new ResponseModel(theOptions, getItemDataManager(), getDefaultParagraphModel());
						
						respAreaData.setInstructModel(caModel);
						
						// Each paragraph target gets the area model's paragraph model, or the
						// default paragraph model when the area model has none.
						for(int m=0; m< targetListVector.size(); m++){
							 if(targetListVector.get(m) instanceof  ParagraphData)
								 {
								 if(caModel.getParagraphModel() != null)
									 ((ParagraphData)targetListVector.get(m)).setInstructModel(caModel.getParagraphModel());
								 else
									 ((ParagraphData)targetListVector.get(m)).setInstructModel(getDefaultParagraphModel());
								 }
						}
						
						// This pop matches the push made in either layout branch; the pop after
						// the if matches the push at the start of this case.
						theOptions.popState();
						
						// the response area takes its pane and event order from the target list
						respAreaData.setPaneNumber(targetList.getPaneNumber());
						respAreaData.setInPaneSeqNumber(targetList.getInPaneSeqNumber());
						respAreaData.setEventOrder(targetList.getAbsoluteEventOrderNumber());
						
						if(responseKey==null)// in case of response
						{
							// The area is added to the task or the item part found above, not to
							// this RespData.
							targetTaskParent.addItemData(respAreaData);
						}
						else//in case of distractor
						{
							caParent.addItemData(respAreaData);
						}
					}
					else
					{
						throw new Exception("Required Tag: <targetareamodel> missing.");
					}
					
					theOptions.popState();
					break;
	    		}
	    		
	    		case 2714:
					addItemData(new XmlVoiceExplanatoryTextData(this, 1119, theData));
					break;
	    	}
	    }
	
		theData.popState();
		theOptions.popState();
	}  

	/**
	 * Reads a complex target area and adds its response area to the task or item part.
	 */
	public void updateComplexTargetList(ItemNode theData,
			ItemNode theOptions, RespAreaData theRespAreaData, XmlInstructionBase theTargetTaskParent,
			XmlInstructionBase theCaParent, TargetList theTargetList) throws Exception {
		
		theOptions.pushState();
		// The complex target model is tried first and the cloze response model second; the lookup
		// is done after pushState so the pop at the end undoes it.
		if(theOptions.setCurrentTag("complextargetareamodel") || theOptions.setCurrentTag("itemclozeresponsemodel"))
			{
				// For a distractor, theTargetTaskParent still holds the 1003 lookup, but only
				// theCaParent is used to attach the area.
				theTargetTaskParent = getInstruction(1003);
				if(responseKey==null)// in case of response
				{
					theTargetTaskParent = getInstruction(1003);
					if(theTargetTaskParent==null)
					{
						throw new Exception("Required Instruction: TaskData was not found.");
					}
				}
				else//in case of distractor
				{
					theCaParent = getInstruction(1179);
					if(theCaParent==null)
					{
						throw new Exception("Required Instruction: ItemPartData was not found.");
					}
				}
				
				RespAreaData cardOutsiderData = new RespAreaData((RespAreaData)this.getParent());
				
				if (responseKey!=null)
					cardOutsiderData.setParent(theCaParent);
				else
					cardOutsiderData.setParent(theTargetTaskParent);
				
				TargetList cardOutsiderList = new TargetList((XmlInstructionBase)cardOutsiderData ,theData,theOptions);
				Vector targetListVector = cardOutsiderList.getInstructData();
				boolean targetsHavePara = false;
				for(int i=0; i < targetListVector.size(); i++){
					if(targetListVector.get(i) instanceof ParagraphData){
						targetsHavePara=true;
						break;
					}
				}
				// As in updateTableChoiceList, paragraphs among the targets are added one by one;
				// here, though, the model then comes from clozetargetareamodel, not from the
				// response or composite model.
				if (targetsHavePara == false){
					cardOutsiderData.addItemData(cardOutsiderList);
					
					theOptions.pushState();
					
					if (responseKey!=null)
					{
						if (theOptions.setCurrentTag("itemcompositeresponsemodel"))
						{
						}
						else
						{
							throw new Exception("Missing required tag: <itemcompositeresponsemodel>.");	
						}
					}
					else
					{
						if (theOptions.setCurrentTag("itemresponsemodel"))
						{
						}
						else
						{
							throw new Exception("Missing required tag: <itemresponsemodel>.");	
						}
					}
					
				}
				else{
					for(int m=0; m < targetListVector.size(); m++){
						cardOutsiderData.addItemData((XmlInstructionBase)targetListVector.get(m));
					}
					theOptions.pushState();
					
					if (theOptions.setCurrentTag("clozetargetareamodel"))
					{
					}
					else
					{
						throw new Exception("Missing required tag: <clozetargetareamodel>.");	
					}
				}
				
				
				// The model is built wherever the options cursor now points, and the pop that
				// follows undoes the push made in the chosen branch.
				cardOutsiderData.setInstructModel(new ResponseModel(theOptions, getItemDataManager(), getDefaultParagraphModel()));
				theOptions.popState();
				
				// the response area takes its pane and event order from the target list
				if(targetsHavePara == false){cardOutsiderData.setPaneNumber(cardOutsiderList.getPaneNumber());
				cardOutsiderData.setInPaneSeqNumber(cardOutsiderList.getInPaneSeqNumber());
				cardOutsiderData.setEventOrder(cardOutsiderList.getAbsoluteEventOrderNumber());}
				
				if(responseKey==null)// in case of response
				{
					theTargetTaskParent.addItemData(cardOutsiderData);
				}
				else//in case of distractor
				{
					theCaParent.addItemData(cardOutsiderData);
				}
				
			}
			else
				throw new Exception("Required Tag: <complextargetareamodel> or <itemclozeresponsemodelmissing.");
			
			theOptions.popState();
	}
	/**
	 * Walks up the parent chain from this object and returns the first instruction whose task code
	 * matches, or null. The walk ends on a null parent or on a node that is its own parent, which
	 * prevents endless looping at the root. Because this object is checked first, asking for 1014
	 * returns this object itself.
	 */
	public XmlInstructionBase getInstruction(int theType)
	{
		XmlInstructionBase theInstruct = this;
		XmlInstructionBase theParent = null;
		while(theInstruct != null)
		{
			if(theInstruct.getInstructionTask() == theType)
			{
				return theInstruct;
				
			}
			theParent = theInstruct.getParent();
			if (theParent == theInstruct)
			{
				break;
			}
			theInstruct = theParent;
		}
		
		return null;
	}
	@Override
	public void updateMixedDataContent(ItemNode theData, ItemNode theOptions)
		throws Exception
	{
		// Handles inline content; tags not listed are skipped, and the pushed state brings the
		// cursor back to the parent element.
		theData.pushState();
		for (boolean bMore = theData.setToChild(); bMore; bMore = theData.setToNext()) 
		{
			switch (theData.getTagType()) 
			{			
				case 2196:
					updateInlineImage(theData, theOptions);
					break;
				
				case 2198:
					updateInlineVariable(theData, theOptions);
					break;
					
				// All six emphasis tag types share one handler.
				case 2276:
				case 2277:
				case 2278:
				case 2279:
				case 2280:
				case 2671:
					updateEmphasisType(theData,theOptions);
					break;
					
				
				case 4003:
					addItemData(new TextData(this, theData, theOptions));
					break;

				case 2333:
					addItemData(new ReferencedTerm(this, theData, theOptions));
					break;
				case 4046:
					// The placeholder uses type 17006 with no space value and the flag set; the
					// emphasis content is then read with the extra true argument.
					addItemData(new PlaceholderData(this, 1113, 17006, 0, true));
					updateEmphasisType(theData,theOptions, true);
					break;
				case 4078:
					PlaceholderData ph = new PlaceholderData(this, 1113, 17006, 0, true);
					addItemData(ph);
					updateEmphasisType(theData,theOptions);
					addItemData(ph);
					break;

				case 2689:
					// The space attributes must be read first, because the placeholder is built
					// from the fields that updateSpaceAttributes has just reset and filled.
					updateSpaceAttributes(theData);
					addItemData(new PlaceholderData(this, 1113, placeholderType, spaceValue, spaceFlag));
					break;
					
				case 2806:;
					addItemData(new FormattedLineBreakData(this, theData, null));
					break;
				case 4019:
					// The two script tags differ only in the instruction code passed on: 1037 or
					// 1038.
					updateScriptData(1037, theData, theOptions);
					break;
				case 4020:
					updateScriptData(1038, theData, theOptions);
					break;					
				case 2199:
					updateInlineCode(this, theData, theOptions);
					break;										
			}
		}
		theData.popState();
	}
	
	// Reads inline code content: images, styled text and plain text
	private void updateInlineCode(RespData theCodeInData, ItemNode theData, ItemNode theOptions) throws Exception {
		theOptions.pushState();		
		theData.pushState();
		// Space-separator ignoring is switched off while the inline code children are read and
		// switched back on afterwards; the call is made with true whatever the earlier setting
		// was.
		theData.ignoreSpaceSeperator(false);
		for(boolean bMore = theData.setToChild();bMore;bMore=theData.setToNext())
		{
			
			switch (theData.getTagType())
			{
			 case 2196:
				updateInlineImage(theData, theOptions);
				break;
			 case 2745:
		 		updateTextStyle(theData, theOptions);
         	    break;
			case 4003:
				// Plain text inside inline code requires the inlinecodemodel tag, and each text
				// gets its own TextModel built from it; the push at the start restores the options
				// cursor afterwards.
				if (theOptions.setCurrentTag("inlinecodemodel")){
					TextModel mdl = new TextModel(theOptions);
					TextData txtData = new TextData(this,theData,theOptions);
					txtData.setInstructModel(mdl);
					addItemData(txtData);
				}
				else throw new Exception(" Node Not Found inlinecodemodel");
				break;			
			
			}
		}
		theData.ignoreSpaceSeperator(true);
		theData.popState();
		theOptions.popState();
	}

		
	private void updateTextStyle(ItemNode pNode, ItemNode mNode) throws Exception
				{
				// The underline, highlight, style and face values are reset for each styled
				// element; the inherit flags are only changed by the style attributes.
				underline = false;
				highlight = false;
				styleFlags = 0;
				fontFaceName = null;
			
				for(ItemAttribute linkAttr = pNode.getFirstAttribute();(linkAttr != null);linkAttr = pNode.getNextAttribute())
				{
					switch (linkAttr.getTagType())
					{
					case 2746:
							if((!linkAttr.getStringValue().equalsIgnoreCase(""))&&linkAttr.getStringValue().equalsIgnoreCase("underline"))
							{
								underline = true;
							}
						break;
					case 2747:
							// Value 3155 adds 2 and 3444 adds 0; if the running total is still
							// zero afterwards, italic inheritance is turned back on, so 3444 alone
							// leaves inheritItalic true.
							switch (linkAttr.getValueTagType())
				         	{
				              case 3155:
				                  styleFlags += 2;
				                  inheritItalic = false;
				                  break;
				              case 3444:
				                  styleFlags += 0;
				                  inheritItalic = false;
				             }
							if (styleFlags == 0)
				               inheritItalic = true;
						break;
					case 2748:
							// Value 3153 adds 1 to styleFlags. For example, an italic attribute
							// 3155 followed by a bold attribute 3153 gives 3, so both bold and
							// italic are forced on later.
							switch (linkAttr.getValueTagType())
				         	{
				              case 3153:
				                  styleFlags += 1;
				                  inheritBold = false;
				                  break;
				              case 3444:
				                  styleFlags += 0;
				                  inheritBold = false;
				             }
							if (styleFlags == 0)
				               inheritBold = true;
						break;
					case 2810:
						switch (linkAttr.getValueTagType()) {
			      			case 2813:
			      				      fontFaceName = "Arial";
			      				      inheritFaceName = false;
			      				      break;
			      			case 2814:
			                          fontFaceName = "Times New Roman";
			                          inheritFaceName = false;
			                          break;
			      			case 2812:
			      				      fontFaceName = "Courier";
			      				      inheritFaceName = false;
			      				      break;
						}
						break;
					case 2811:
							// Only value 4004 turns on highlight, which later sets a light gray
							// background.
							if(linkAttr.getValueTagType() == 4004)
							highlight = true;
						break;
					}
				}
				pNode.pushState();
				// TextData is built from the first child of the styled element, and the push and
				// pop restore the cursor to the element itself.
				pNode.setToChild();
				TextData textData = new TextData(this, pNode, mNode);
				TextModel txtModel = new TextModel(mNode);
				
				ItemFont oldFont = textData.getItemFont();
				// The font is copied into a new ItemFont before being placed on the model, so
				// changes below affect the model's font, not the object returned by textData.
				ItemFont newFont = new ItemFont(oldFont.getFontName(), oldFont.getStyle(), oldFont.getSize());
				txtModel.setItemFont(newFont);
				
				 // A null font name means the face is inherited; a parsed face name is applied
				 // only when the text already has a font name.
				 if(txtModel.getItemFont().getFontName() == null)
					 txtModel.getItemFont().setInheritFaceName(true);
		           else {
		             if(fontFaceName != null)
		             {
		            	 txtModel.getItemFont().setFontName(fontFaceName);
		            	 txtModel.getItemFont().setInheritFaceName(false);
 		             }
		           }
 
				 // A size of -1 marks an inherited size.
				 if(txtModel.getItemFont().getSize() == -1)
						txtModel.getItemFont().setInheritSize(true);
					// When the flag is inherited, the copied font's own setting is kept; otherwise
					// styleFlags 2 or 3 forces italic and 1 or 3 forces bold.
					if(inheritItalic)                   
						  txtModel.getItemFont().setFontItalic(newFont.isItalic());
					else if(styleFlags == 2 || styleFlags == 3)
						  txtModel.getItemFont().setFontItalic(true);
					if(inheritBold)
						  txtModel.getItemFont().setFontBold(newFont.isBold());
					else if(styleFlags == 1 || styleFlags == 3)
			            txtModel.getItemFont().setFontBold(true);
				if(underline)
					txtModel.setUnderLineModel(new UnderLineModel(13002));
				 if(highlight)
					 txtModel.setBackColor(Color.LIGHT_GRAY);
				 
				textData.setInstructModel(txtModel);
				addItemData(textData);
				pNode.popState();
			}

	@Override
	public void updateSpaceAttributes(ItemNode pNode) {
		// With no attributes the result is type 17001, value 0 and flag false; with 2690=5, 2691
		// of value 2692 and 2694 of value 4004 it is type 17006, value 5 and flag true.
		pNode.setItemAttrib();
		// spaceFlag, spaceValue and placeholderType are reset per element to their defaults.
		spaceFlag = false;
		spaceValue = 0;
		placeholderType = 17001;
		for(ItemAttribute spaceAttr = pNode.getFirstAttribute();(spaceAttr != null);spaceAttr = pNode.getNextAttribute())
		{
			switch (spaceAttr.getTagType())
	        {
      			case 2690:
      				    spaceValue = spaceAttr.getIntValue();
      				    break;
      			case 2691:
      				if(spaceAttr.getValueTagType() == 2692)
		                  placeholderType = 17006;
		                break;
      			case 2694:
							spaceFlag = (spaceAttr.getValueTagType() == 4004);
      				    break;
	        }
		}
	
	}
	

	// Reads an inline choices passage; later paragraphs share the first paragraph's choice list
	public void updateInlineChoicesPassage(ItemNode theData,
			ItemNode theOptions) throws IOException, Exception  {
		// inlineData holds the choice list of the first passage paragraph, and every later
		// paragraph is built with that same list.
		TableGridChoiceList	inlineData = null;
		ParagraphData paraData = null;
		int index = 0;
		theData.pushState();
		for (boolean bMore = theData.setToChild(); bMore; bMore = theData.setToNext())
		{
			switch(theData.getTagType())
	    	{
				case 2668:
						// index counts only 2668 paragraphs and is passed to addItemData as the
						// position, so the paragraphs get positions 0, 1, 2 and so on; voice text
						// and titles use the plain addItemData.
						if(index == 0)
						{
						 paraData = new ParagraphData(this, theData, theOptions);
						 inlineData = paraData.getChoiceList();
						}
						else
						{
						 paraData = new ParagraphData(this, theData, theOptions, inlineData);
						 }
						addItemData(paraData, index);
						index++;
						break;
						
	    		case 2714:
					addItemData(new XmlVoiceExplanatoryTextData(this, 1119, theData));
					break;
				case 4021:
					TitleData title = new TitleData(this,theData,theOptions);
					// The title takes its model from the item display model's title model, with
					// vertical line spacing turned on and bottom spacing set to 1.0.
					title.setInstructModel(getItemDataManager().getInfoModel().getItemDisplayModel().getTitleModel());
					((BlockModel)title.getInstructModel()).setIsVerticalLineSpcing(true);
					((BlockModel)title.getInstructModel()).setBottomSpacing(1.0f);
					this.addItemData(title);
					break;
	    	}
		}
		theData.popState();
	}

	@Override
	public int getDropdownID() {
		return dropdownId;
	}
	
	@Override
	public void setDropdowID(int id) {
		this.dropdownId=id;
	}

	@Override
	public void addComboData(ComboBoxData newData) {
		// Combo data is kept in the order it is added, and duplicates are kept.
		comboBoxData.add(newData);
		
	}

	@Override
	public Collection<ComboBoxData> getAllComboData() {		
		// The unmodifiable view blocks changes through the returned collection but still shows
		// combo data added later.
		return Collections.unmodifiableCollection(comboBoxData);
	}
}
