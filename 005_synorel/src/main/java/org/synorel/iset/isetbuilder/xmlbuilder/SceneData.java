/*
 * Builds one scene instruction from an item node and its matching model node. The node's
 * attributes give the duration and scene type, and its child tags become sound scripts, visuals,
 * audio files, video, paragraphs, images, titles, tables and credit lines, each added as child
 * instruction data. Layout values such as pane template, scene number and position come from a
 * SceneStimulusModel that is built after the attributes are read, so it sees the final scene type.
 * Adding a stimulus child keeps a sorted list of child pane numbers, while adding a task child
 * replaces that list with the task's own.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;
import java.io.IOException;
import java.util.Vector;

public class SceneData extends XmlInstructionBase
{
	private Visual visual;
	private AudioFile audioFile;
	/**
	 * Kept in descending order without duplicates as stimulus children are added; a task child
	 * replaces the whole vector, and it stays null until either kind arrives.
	 */
	private Vector<Integer> childPaneNumbers;
	private int timeDuration;
	/**
	 * Defaults to 4065 until a 4063 attribute overrides it; this value decides
	 * canDisplayAudioProgressBar and is passed to SceneStimulusModel.
	 */
	private int sceneType = 4065;
    /**
     * Scratch list for one credit-line group, cleared and refilled on each updateCreditLines call.
     */
    private Vector<BlockData> blockDataList = new Vector<BlockData>();

	/**
	 * Copies the base state and builds a new Visual and AudioFile from the source's fields; the
	 * remaining fields keep their initial values.
	 */
	public SceneData(SceneData s) throws Exception
	{
		super(s);
		visual = new Visual(s.visual);
		audioFile = new AudioFile(s.audioFile);
		setHasSceneData(true);
	}

	/**
	 * The pane number given here is only a default: a positive pane number from the stimulus model
	 * replaces it, so an override of 2 with a model pane of 5 ends as 5, while a model pane of 0
	 * keeps 2.
	 */
	public SceneData(XmlInstructionBase parent, ItemNode theNode, ItemNode modelNode, int overrideScenePaneNumber) throws IOException, Exception
	{
		setParent(parent);
		setInstructionTask(1019);
		// Must run before the model is built, so that a 4063 attribute has already set sceneType.
		updateData(theNode, modelNode);


		setPaneNumber(overrideScenePaneNumber);
		setHasSceneData(true);
		parent.setHasSceneData(true);

		// The tag lookups below move the model node's cursor, and popState puts it back for the
		// caller.
		modelNode.pushState();
		// Each branch builds the model from wherever the lookup left the cursor; when neither tag
		// is found, the model is built from the position left after the failed lookups.
		if (modelNode.setCurrentTag("itemscenestimulusmodel"))
		{
			setInstructModel(new SceneStimulusModel(modelNode, sceneType));
			if (((SceneStimulusModel) getInstructModel()).getPaneNumber() > 0)
				setPaneNumber(((SceneStimulusModel) getInstructModel()).getPaneNumber());
		} else if (modelNode.setCurrentTag("itemresponsestimulusmodel"))
		{
			setInstructModel(new SceneStimulusModel(modelNode, sceneType));
			if (((SceneStimulusModel) getInstructModel()).getPaneNumber() > 0)
				setPaneNumber(((SceneStimulusModel) getInstructModel()).getPaneNumber());
		} else
		{
			setInstructModel(new SceneStimulusModel(modelNode, sceneType));
			if (((SceneStimulusModel) getInstructModel()).getPaneNumber() > 0)
				setPaneNumber(((SceneStimulusModel) getInstructModel()).getPaneNumber());
		}

		modelNode.popState();
	}

    /**
     * Constructor
     * @param parent
     * @param scenePaneNumber pane number of the scene, or -1 to skip the pane number check
     */
	public SceneData(XmlInstructionBase parent, int scenePaneNumber) throws Exception
	{
		setInstructionTask(1019);
		setParent(parent);
		setPaneNumber(scenePaneNumber);

		// Any other pane number is checked against the children already present, and a pane number
		// of 0 lets the first child's pane number be adopted.
		if (scenePaneNumber != -1)
			checkPaneNumbers();

		setHasSceneData(true);
		parent.setHasSceneData(true);
	}

	/**
	 * Attributes are walked before children, so timeDuration is already known when sound scripts
	 * are added and whether it is above 0 is passed along; unknown attribute and tag types are
	 * skipped.
	 */
	public void updateData(ItemNode theNode, ItemNode modelNode) throws IOException, Exception
	{
		theNode.setItemAttrib();
		ItemAttribute theAttrib = theNode.getFirstAttribute();
		while (theAttrib != null)
		{
			switch (theAttrib.getTagType())
			{
			case 2405:
				timeDuration = theAttrib.getIntValue();
				break;

			case 4063:
				sceneType = theAttrib.getValueTagType();
				break;

			default:

				break;
			}

			theAttrib = theNode.getNextAttribute();
		}

		theNode.pushState();
		boolean stayInLoop = theNode.setToChild();

		while (stayInLoop)
		{
			XmlInstructionBase instruct = null;

			switch (theNode.getTagType())
			{
			case 2403:
				addSoundScript(this, theNode, modelNode, (timeDuration > 0));
				break;

			case 2165:
				// Only the Visual's first child is kept, and only when extractEvent accepts its
				// task type; the Visual itself is not added.
				instruct = new Visual(this, theNode, modelNode);
				addItemData(extractEvent(instruct));
				break;

			case 2164:
                AudioFile audioData = new AudioFile(this, theNode, modelNode);
				// An audio tag without a file name adds nothing.
				if(audioData.getAudioFileName() != null)
					addItemData(audioData);
				break;
			case 2406:
				updateStimulusItems(theNode, modelNode);
			break;
			case 2803:
				VideoMediaSWFData videoData = new VideoMediaSWFData(this, theNode, modelNode);
				// Only the graphic part of the video data is added as a child.
				addItemData(videoData.getVideographicData());
				break;


			default:
				break;
			}
			stayInLoop = theNode.setToNext();
		}

		theNode.popState();
	}

	/**
	 * Walks the children of a stimulus node and adds one instruction per recognised tag; most
	 * cases wrap their model lookups in pushState and popState, so one child's lookup does not
	 * move the cursor for the next.
	 */
	private void updateStimulusItems(ItemNode theStimulusNode, ItemNode modelNode) throws Exception
	{
		theStimulusNode.pushState();
		boolean stayInLoop = theStimulusNode.setToChild();
		while (stayInLoop)
		{
			ParagraphData itemParagraph;
			switch (theStimulusNode.getTagType())
			{
			case 2123:
				modelNode.pushState();
				modelNode.setCurrentTag("introductionmodel");
				itemParagraph = new ParagraphData(this, theStimulusNode, modelNode);
				OuterSpaceModel aiObj = new OuterSpaceModel();
				aiObj.setVerticalLineSpacing(true);
				aiObj.setBottomSpacing(1f);
				// Box settings are read from introductionmodel only when it is found, but the
				// default alignments, an outer space with vertical line spacing and bottom spacing
				// 1, and indent 0 are applied either way.
				if (modelNode.setCurrentTag("introductionmodel"))
					 ((ParagraphModel) itemParagraph.getInstructModel()).getBoxModel().updateBaseBoxModel(modelNode);
				((ParagraphModel) itemParagraph.getInstructModel()).getBoxModel().setAlignmentModel(setDefaultAlignments());
				((ParagraphModel) itemParagraph.getInstructModel()).getBoxModel().setOuterSpaceModel(aiObj);
				((ParagraphModel) itemParagraph.getInstructModel()).setIndent(0);
				modelNode.popState();
				addItemData(itemParagraph);
				break;

			case 2159:
				modelNode.pushState();
				// A stand-alone graphic needs the standalonegraphicmodel tag; without it the whole
				// walk stops with an exception.
				if (modelNode.setCurrentTag("standalonegraphicmodel"))
					addItemData((new StandAloneImage(this, theStimulusNode, modelNode)).getGraphicData());
				else
					throw new Exception(" Node Not Found standalonegraphicmodel");
				modelNode.popState();
				break;
			case 2164:
                AudioFile audioData = new AudioFile(this, theStimulusNode, modelNode);
				if(audioData.getAudioFileName() != null)
					addItemData(audioData);
				break;
			case 2169:
				modelNode.pushState();
				modelNode.setCurrentTag("itemstimulusmodel");
				// Uses itemparagraphmodel under the current model node and falls back to
				// itemdefaultparagraphmodel.
				if (!modelNode.setCurrentTag("itemparagraphmodel", modelNode))
					modelNode.setCurrentTag("itemdefaultparagraphmodel");
				itemParagraph = new ParagraphData(this, theStimulusNode, modelNode);
				addItemData(itemParagraph);
				modelNode.popState();
				break;
			case 4021:
				modelNode.pushState();
				TitleData titleData = new TitleData(this, theStimulusNode, modelNode);
				// The title model from the item display model replaces the one TitleData built,
				// and then gets vertical line spacing and bottom spacing 1.
				titleData.setInstructModel(getItemDataManager().getInfoModel().getItemDisplayModel().getTitleModel());
				((BlockModel) titleData.getInstructModel()).setIsVerticalLineSpcing(true);
				((BlockModel) titleData.getInstructModel()).setBottomSpacing(1f);
				addItemData(titleData);
				modelNode.popState();
				break;
			case 2223:
				// A single credit line is added directly, while a 2741 group goes through
				// updateCreditLines.
				updateMandatoryCreditLine(theStimulusNode, modelNode);

				break;
			case 5001:
				modelNode.pushState();
				modelNode.setCurrentTag("itemstimulusmodel");
				TableWrapper twrapper = new TableWrapper(this, theStimulusNode, modelNode);
				addItemData(twrapper);
				modelNode.popState();
             break;
			case 2741:
				updateCreditLines(theStimulusNode, modelNode);

				break;

			default:
				break;
			}

			stayInLoop = theStimulusNode.setToNext();
		}
		theStimulusNode.popState();
	}

	/**
	 * Builds one block per 2223 child of a credit-line group, using the mandatory credit line font
	 * when the display model defines one and the component's own font otherwise; other child tags
	 * are ignored.
	 */
	private void updateCreditLines(ItemNode currentNode, ItemNode modelNode) throws Exception
	{

		// Counts only 2223 children, so index 0 marks the first credit line even when other tags
		// come before it.
		int index = -1;
		blockDataList.clear();
		currentNode.pushState();

		boolean stayInLoop = currentNode.setToChild();

		while (stayInLoop)
		{

			switch (currentNode.getTagType())
			{
			case 2223:
				index++;
				ItemDisplayModel itemDispModel = getItemDataManager().getInfoModel().getItemDisplayModel();

				ItemFont itemFontModel = getItemFont();
				if (itemDispModel != null)
					if (itemDispModel.getMandatoryCreditLineModel() != null)
						if (itemDispModel.getMandatoryCreditLineModel().getBoxModel() != null)
							if (itemDispModel.getMandatoryCreditLineModel().getBoxModel().getItemFont() != null)
								itemFontModel = itemDispModel.getMandatoryCreditLineModel().getBoxModel().getItemFont();
				modelNode.setCurrentTag("mandatorycreditlinemodel");
				BlockData theBlockData = new BlockData(this, currentNode, modelNode, itemFontModel);
				theBlockData.setInstructModel(new BlockModel(modelNode));
				// A block with no horizontal alignment gets type 6001.
				if (((BlockModel) theBlockData.getInstructModel()).getBoxModel().getHorizontalAlignment() == null)
					((BlockModel) theBlockData.getInstructModel()).getBoxModel().setHorizontalAlignmentType(6001);
				
				// only the first credit line gets the extra outer spacing
				if(index == 0)
				{
					// A missing outer space model is created first so the spacing can be set; the
					// top spacing then grows by 1 on top of any existing value, so 0.5 becomes
					// 1.5.
					if (((BlockModel) theBlockData.getInstructModel()).getBoxModel().getOuterSpaceModel() == null)
						 ((BlockModel) theBlockData.getInstructModel()).getBoxModel().setOuterSpaceModel(new OuterSpaceModel());

					 ((BlockModel) theBlockData.getInstructModel()).getBoxModel().getOuterSpaceModel().setVerticalLineSpacing(true);
					 ((BlockModel) theBlockData.getInstructModel()).getBoxModel().getOuterSpaceModel().setTopSpacing( ((BlockModel) theBlockData.getInstructModel()).getBoxModel().getOuterSpaceModel().getTopSpacing()+1.0f);
				}
				// Blocks are held back and appended together after the walk, straight into the
				// instruction data, so they skip the pane-number bookkeeping in addItemData.
				blockDataList.add(theBlockData);
				break;
			}
			stayInLoop = currentNode.setToNext();
		}
		// blockDataList holds only the blocks of this credit line group, as it is cleared at the
		// start.
		if(getInstructData() != null)
			getInstructData().addAll(blockDataList);

		currentNode.popState();
	}

	/**
	 * Adds a single credit-line block whose model is the display model's mandatory credit line
	 * model, given alignment type 6001 when none is set and vertical line spacing.
	 */
	public void updateMandatoryCreditLine(ItemNode currentNode, ItemNode modelNode) throws Exception
	{
		ItemDisplayModel itemDispModel = getItemDataManager().getInfoModel().getItemDisplayModel();
		ItemFont itemFontModel = getItemFont();
		if (itemDispModel != null)
			if (itemDispModel.getMandatoryCreditLineModel() != null)
				if (itemDispModel.getMandatoryCreditLineModel().getBoxModel() != null)
					if (itemDispModel.getMandatoryCreditLineModel().getBoxModel().getItemFont() != null)
						itemFontModel = itemDispModel.getMandatoryCreditLineModel().getBoxModel().getItemFont();

		BlockData theBlockData = new BlockData(this, currentNode, modelNode, itemFontModel);
		// The block is added before its model is assigned; the model changes below act on that
		// same block object.
		addItemData(theBlockData);

		theBlockData.setInstructModel(getItemDataManager().getInfoModel().getItemDisplayModel().getMandatoryCreditLineModel());
		if (((BlockModel) theBlockData.getInstructModel()).getBoxModel().getHorizontalAlignment() == null)
			((BlockModel) theBlockData.getInstructModel()).getBoxModel().setHorizontalAlignmentType(6001);
		if (((BlockModel) theBlockData.getInstructModel()).getBoxModel().getOuterSpaceModel() == null)
			 ((BlockModel) theBlockData.getInstructModel()).getBoxModel().setOuterSpaceModel(new OuterSpaceModel());

		 ((BlockModel) theBlockData.getInstructModel()).getBoxModel().getOuterSpaceModel().setVerticalLineSpacing(true);
		// Top spacing is raised to 1 only when it is 0, so 0 becomes 1.0 while an existing 2.0
		// stays; unlike updateCreditLines, it never adds to a non-zero value.
		if (((BlockModel) theBlockData.getInstructModel()).getBoxModel().getOuterSpaceModel().getTopSpacing() == 0)
			 ((BlockModel) theBlockData.getInstructModel()).getBoxModel().getOuterSpaceModel().setTopSpacing(( ((BlockModel) theBlockData.getInstructModel()).getBoxModel().getOuterSpaceModel().getTopSpacing()+1.0f));
	}

	/**
	 * Returns the first child instruction of the given instruction if it is of a supported task type,
	 * otherwise null.
	 */
	public XmlInstructionBase extractEvent(XmlInstructionBase i)
	{
		// An instruction with no children yields null.
		if (i.getInstructData().size() == 0)
			return null;
		switch (i.getInstructData().elementAt(0).getInstructionTask())
		{
		case 1008:
			return (i.getInstructData().elementAt(0));
		// A 1096 child is marked as not in-line before it is returned.
		case 1096:

			((GraphicData) i.getInstructData().elementAt(0)).setIsInLine(false);
			return (i.getInstructData().elementAt(0));
		case 1016:
			return (i.getInstructData().elementAt(0));
		default:
			return null;
		}
	}

	/**
	 * Every existing child must share the scene's pane number, and a scene at 0 first adopts the
	 * first child's number; children on panes 3, 3 and 5 set the scene to 3 and then fail on the
	 * third child.
	 */
	private void checkPaneNumbers() throws Exception
	{

		int theSceneNumber = getPaneNumber();

		if (getParent() == null)
			throw new Exception("null parent found in SceneData constructor");

		Vector v = getInstructData();
		for (int i = 0; i < v.size(); i++)
		{
			if (theSceneNumber == 0 && i == 0)
			{
				setPaneNumber(((XmlInstructionBase) v.elementAt(i)).getPaneNumber());
				theSceneNumber = getPaneNumber();
			}

			if (((XmlInstructionBase) v.elementAt(i)).getPaneNumber() != theSceneNumber)
				throw new Exception("Instruction " + v.elementAt(i).getClass() + " has pane Number "
						+ ((XmlInstructionBase) v.elementAt(i)).getPaneNumber() + ".  The Current scene has pane number "
						+ theSceneNumber + ".");
		}

		// Getting here with 0 means the first child also had pane 0, which is rejected whenever
		// any child exists.
		if (theSceneNumber == 0 && v.size() > 0)
			throw new Exception("Pane Number is not set for " + getParent().getClass());

	}

	public Vector<Integer> getChildPaneNumbers()
	{
		return childPaneNumbers;
	}

	/**
	 * After the base add, a TaskData child replaces childPaneNumbers with the task's own vector.
	 */
	@Override
	public void addItemData(XmlInstructionBase c) throws Exception
	{
		super.addItemData(c);

		if (c instanceof TaskData)
			childPaneNumbers = ((TaskData) c).getChildPaneNumbers();

		if (c instanceof StimulusData)
		{
			int i = 0;

			// keep the pane numbers unique and in descending order
			if (childPaneNumbers != null)
			{
				for (i = 0; i < childPaneNumbers.size(); i++)
				{
					if (childPaneNumbers.elementAt(i).intValue() == c.getPaneNumber())
						return;
					if (childPaneNumbers.elementAt(i).intValue() < c.getPaneNumber())
						break;
				}
			} else
				childPaneNumbers = new Vector<Integer>();

			// The loop leaves i at the first smaller entry or at the end: [7, 4, 2] with pane 5
			// stops at i = 1 and gives [7, 5, 4, 2], pane 1 runs off the end and is appended, and
			// pane 4 returns early.
			if (i >= childPaneNumbers.size())
				childPaneNumbers.addElement(Integer.valueOf(c.getPaneNumber()));
			else
				childPaneNumbers.insertElementAt(Integer.valueOf(c.getPaneNumber()), i);

		}

	}

	public int getTimeDuration()
	{
		return timeDuration;
	}

	public int getSceneType()
	{
		return sceneType;
	}

	/**
	 * Returns -1 when there is no model or its template is not positive.
	 */
	public int getPaneTemplate()
	{
		if (getInstructModel() != null)
			if (((SceneStimulusModel) getInstructModel()).getPaneTemplate() > 0)
				return ((SceneStimulusModel) getInstructModel()).getPaneTemplate();
		return -1;
	}

	/**
	 * Scene and event order numbers fall back to 0 when no model is set or the value is not
	 * positive.
	 */
	public int getSceneNumber()
	{
		if (getInstructModel() != null)
			if (((SceneStimulusModel) getInstructModel()).getSceneNumber() > 0)
				return ((SceneStimulusModel) getInstructModel()).getSceneNumber();
		return 0;
	}

	public int getEventOrderNumber()
	{
		if (getInstructModel() != null)
			if (((SceneStimulusModel) getInstructModel()).getEventOrderNumber() > 0)
				return ((SceneStimulusModel) getInstructModel()).getEventOrderNumber();
		return 0;
	}

	/**
	 * Position and width values pass through unchanged from the model, or are 0 without one.
	 */
	public int getLeftPercentage()
	{
		if (getInstructModel() != null)
			return ((SceneStimulusModel) getInstructModel()).getLeftPercentage();
		return 0;
	}

	public int getTopPercentage()
	{
		if (getInstructModel() != null)
			return ((SceneStimulusModel) getInstructModel()).getTopPercentage();
		return 0;
	}

	public int getPaneSpaceWidth()
	{
		if (getInstructModel() != null)
			return ((SceneStimulusModel) getInstructModel()).getPaneSpaceWidth();
		return 0;
	}

	/**
	 * Returns null when there is no model or no unused-pane colour was read.
	 */
	public Color getUnusedPaneColor()
	{
		if (getInstructModel() != null)
			if (((SceneStimulusModel) getInstructModel()).getUnusedPaneColor() != null)
				return ((SceneStimulusModel) getInstructModel()).getUnusedPaneColor().getColor();
		return null;
	}

	/**
	 * Only the default scene type 4065 allows the audio progress bar.
	 */
	public boolean canDisplayAudioProgressBar()
	{
		if (sceneType == 4065)
			return true;
		return false;
	}

}
