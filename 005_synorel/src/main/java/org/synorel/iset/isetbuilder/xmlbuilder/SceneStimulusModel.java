/*
 * Holds a scene's pane layout values read from model-node attributes: pane number, space width,
 * top and left percentages, pane template, event order, scene number and an unused-pane colour.
 * The constructor picks which model nodes to read based on the scene type. updateData may run on
 * several nodes in turn, and later values overwrite earlier ones, except the scene number, which
 * keeps the first non-zero value.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SceneStimulusModel extends InstructModel
{

	private int paneTemplate;
	private int paneNumber;
	private int sceneNumber;
	private int topPercentage;
	private int leftPercentage;
	private int paneSpaceWidth;
	private int eventOrderNumber;

	private ColorModel unusedPaneColor;

	private static final Logger logger = LoggerFactory.getLogger(SceneStimulusModel.class);

	public SceneStimulusModel(InstructModel r)
	{
		super(r);
	}

	/**
	 * Scene type 3035 reads itemresponsestimulusmodel if present, and otherwise the response and
	 * stimulus models with their inpanesequencenumber children; other types read the stimulus
	 * model only when setNode finds no matching child. The final updateData always runs on
	 * whichever node is left current.
	 */
	public SceneStimulusModel(ItemNode i, int sceneType) throws Exception
	{
		i.pushState();

		if (sceneType == 3035)
		{

			if (!i.setCurrentTag("itemresponsestimulusmodel"))
			{
				logger.info("Nodeitemresponsestimulusmodel not found.");
				i.setCurrentTag("itemresponsemodel");

				i.setCurrentTag("inpanesequencenumber", i.getCurrentNode());
				updateData(i);

				i.setCurrentTag("itemstimulusmodel");

				i.setCurrentTag("inpanesequencenumber", i.getCurrentNode());
				updateData(i);
				i.setCurrentTag("itemstimulusmodel");
			} else
			{
				i.pushState();
				i.setCurrentTag("inpanesequencenumber", i.getCurrentNode());
				updateData(i);
				i.popState();

			}
		} else
		{
			if (!setNode(i.getParentNode(), sceneType))
			{
				i.setCurrentTag("itemstimulusmodel");
				i.setCurrentTag("inpanesequencenumber", i.getCurrentNode());
				updateData(i);
				i.setCurrentTag("itemstimulusmodel");
			}
		}
		updateData(i);
		i.popState();
	}

	/**
	 * Returns true at the first 4068 child that carries a 4063 attribute equal to what, leaving
	 * the node's cursor on that child; it returns false once all children have been checked.
	 */
	public boolean setNode(ItemNode i, int what)
	{
		i.setItemAttrib();
		boolean subtree = i.setToChild();
		while (subtree)
		{
			if (i.getTagType() == 4068)
			{

				i.setItemAttrib();
				ItemAttribute attrib = i.getFirstAttribute();
				while (attrib != null)
				{
					switch (attrib.getTagType())
					{
					case 4063:
						if (attrib.getValueTagType() == what)
							return true;
						break;

					}

					attrib = i.getNextAttribute();
				}
			}
			subtree = i.setToNext();
		}
		return false;
	}

	@Override
	public void updateData(ItemNode i) throws Exception
	{
		ItemAttribute attrib;
		i.setItemAttrib();
		attrib = i.getFirstAttribute();
		while (attrib != null)
		{

			switch (attrib.getTagType())
			{
			case 3093:
				paneNumber = attrib.getIntValue();
				break;
			case 3094:
				paneSpaceWidth = attrib.getIntValue();
				break;
			case 3139:
				topPercentage = attrib.getIntValue();
				break;
			case 3140:
				leftPercentage = attrib.getIntValue();
				break;
			case 3141:
				// Value tags 3142 to 3148 each map to one template code, so 3143 gives 12005; any
				// other value leaves paneTemplate as it was.
				switch (attrib.getValueTagType())
				{
				case 3142:
					paneTemplate = 12001;
					break;
				case 3143:
					paneTemplate = 12005;
					break;
				case 3144:
					paneTemplate = 12004;
					break;
				case 3145:
					paneTemplate = 12002;
					break;
				case 3146:
					paneTemplate = 12007;
					break;
				case 3147:
					paneTemplate = 12006;
					break;
				case 3148:
					paneTemplate = 12003;
					break;
				}
				break;
			case 3332:
				eventOrderNumber = attrib.getIntValue();
				break;
			case 4062:
				// Keeps the first non-zero scene number across repeated updateData calls.
				if (sceneNumber == 0)
					sceneNumber = attrib.getIntValue();
				break;
			default:
				break;
			}
			attrib = i.getNextAttribute();
		}
		i.pushState();
		boolean subtree = i.setToChild();
		while (subtree)
		{
			switch (i.getTagType())
			{
			case 4070:
				// Moves into the colour tag's first child to build the colour, and popState after
				// the loop restores the cursor.
				i.setToChild();
				unusedPaneColor = new ColorModel(i);
				break;
			default:
				break;
			}
			subtree = i.setToNext();
		}
		i.popState();
	}

	public int getPaneNumber()
	{
		return paneNumber;
	}

	public int getPaneTemplate()
	{
		return paneTemplate;
	}

	public int getLeftPercentage()
	{
		return leftPercentage;
	}

	public int getTopPercentage()
	{
		return topPercentage;
	}

	public int getPaneSpaceWidth()
	{
		return paneSpaceWidth;
	}

	public int getSceneNumber()
	{
		return sceneNumber;
	}

	public int getEventOrderNumber()
	{
		return eventOrderNumber;
	}

	public ColorModel getUnusedPaneColor()
	{
		return unusedPaneColor;
	}

}
