/*
 * Holds paragraph formatting: indent, line leading, margins, alignment, fonts, inner spacing and
 * border. A model can start from a parent model, whose indent, line leading, alignment and margins
 * are copied while its colours, border, font and outer spacing are cleared. It can then be
 * overwritten from an item node's attributes and children. A default model can be attached to
 * supply a default indent.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;

public class ParagraphModel extends BoxInstructModel
{

	/**
	 * Read from attribute 3066 and copied from a parent model.
	 */
	private int fIndent;
	private ParagraphModel defaultModel;

	private float lineLeadingSpacing;

	private boolean autoLineLeading;

	private boolean evenSpaceLineLeading;

	private ItemBorder paragraphBorder;
	private boolean hasBorder;
	private ItemFont speakerFont;// spkrfont
	private TextModel textModel;
	

	public ParagraphModel(ParagraphModel parent) throws Exception
	{
		// The box font is cleared, so the paragraph has no font of its own unless the node sets
		// one; the node-only constructor keeps the BoxModel's own font instead.
		setBoxModel(new BoxModel());
		getBoxModel().setItemFont(null);
		if (parent != null) updateData(parent);
	}

	public ParagraphModel(ItemNode iNode, ParagraphModel parentModel) throws Exception
	{
		setBoxModel(new BoxModel());
		getBoxModel().setItemFont(null);
		if (parentModel != null)
		{
			updateData(parentModel);
		}
		// Node values are read after the parent copy, so they override it.
		updateData(iNode);
	}

	public ParagraphModel(ItemNode iNode) throws Exception
	{
		setBoxModel(new BoxModel());
		updateData(iNode);
	}

	public void updateData(ItemNode iNode) throws Exception
	{
		iNode.setItemAttrib();

		for (ItemAttribute iAttribute = iNode.getFirstAttribute(); iAttribute!= null;iAttribute = iNode.getNextAttribute())
		{
			switch (iAttribute.getTagType())
			{
				case 3066:
					fIndent = iAttribute.getIntValue();
					break;
					
				case 4034:// providing autolinespace
					// "auto" and "evenspace", in any case, each set one flag and clear the other;
					// any other value clears both flags and is read as a fixed float spacing, so
					// "1.5" gives 1.5 with both flags false.
					if (iAttribute.getStringValue().equalsIgnoreCase("auto"))
					{
						autoLineLeading = true;
						evenSpaceLineLeading = false;
					}
					else if(iAttribute.getStringValue().equalsIgnoreCase("evenspace")){
						evenSpaceLineLeading = true;
						autoLineLeading = false;
					}
					else
					{
						autoLineLeading = false;
						evenSpaceLineLeading = false;
						lineLeadingSpacing = iAttribute.getFloatValue();
					}
					break;
			}
		}
		iNode.pushState();

		boolean more = iNode.setToChild();
		while (more)
		{
			switch (iNode.getTagType())
			{
				case 2297:
					getBoxModel().setMarginModel(new MarginModel(iNode));
					break;
					
				// The 3122 and 3123 attributes of this element set the box's inner top and bottom
				// spacing.
				case 3011:
					iNode.setItemAttrib();

					for (ItemAttribute iAttribute = iNode.getFirstAttribute(); iAttribute!= null;iAttribute = iNode.getNextAttribute())
					{
						switch (iAttribute.getTagType())
						{
							case 3122:
								getBoxModel().setInnerTopSpacing(iAttribute.getFloatValue());
								break;
																
							case 3123:
								getBoxModel().setInnerBottomSpacing(iAttribute.getFloatValue());
								break;
								
						}
					}
					// falls through to read child fonts as well
					
				case 3541:
					iNode.pushState();

					boolean children = iNode.setToChild();
					while (children)
					{
						switch (iNode.getTagType())
						{
							case 3152:
								speakerFont = new ItemFont(iNode);
								break;
						}
						children = iNode.setToNext();
					}
					iNode.popState();
					break;
					
				// The nested element is read with the same rules, so its attributes and children
				// override what was read before it.
				case 3014:					
					iNode.pushState();
					updateData(iNode);
					iNode.popState();
					break;
					
				case 3128:// align
					// A fresh alignment model replaces any earlier one before the horizontal type
					// is parsed.
					getBoxModel().setAlignmentModel(new AlignmentModel());
					getBoxModel().setHorizontalAlignmentType(getBoxModel().parseHorizontalAlignmentType(iNode));
					break;
					
				case 3152:
					getBoxModel().setItemFont(new ItemFont(iNode));
					break;
					
				// Once hasBorder is set it stays true, and copying from a parent does not change
				// it.
				case 3161:
					paragraphBorder = new ItemBorder(iNode);
					hasBorder = true;
					break;
			}
			more = iNode.setToNext();
		}
		iNode.popState();
	}// end updateData

	public int getIndent()
	{
		return fIndent;
	}

	public void setIndent(int value)
	{
		fIndent = value;
	}

	public int getDefaultIndent()
	{
		// Returns 0 when no default model has been attached.
		if (defaultModel != null)
		{
			return defaultModel.getIndent();
		}
		return 0;
	}

	/**
	 * Only indent, line leading, alignment and margins are taken from the parent; border, speaker
	 * font, text model and default model are left as they are. A parent with an alignment model
	 * gives a new one with the parent's horizontal alignment copied and no vertical alignment;
	 * otherwise alignment becomes null.
	 */
	public void updateData(ParagraphModel parent)
	{
		if (parent != null)
		{
			fIndent = parent.fIndent;
			autoLineLeading = parent.autoLineLeading;
			evenSpaceLineLeading = parent.evenSpaceLineLeading;
			lineLeadingSpacing = parent.lineLeadingSpacing;
			getBoxModel().setBackColor(null);
			getBoxModel().setForeColor(null);
			getBoxModel().setBoxBorder(null);
			getBoxModel().setItemFont(null);
			getBoxModel().setOuterSpaceModel(null);

			if (parent.getBoxModel().getAlignmentModel() != null)
			{
				getBoxModel().setAlignmentModel(new AlignmentModel());
				getBoxModel().getAlignmentModel().setVerticalAlignment((VerticalAlignment) null);
				getBoxModel().getAlignmentModel().setHorizontalAlignment(new HorizontalAlignment(parent.getBoxModel().getHorizontalAlignment()));

			}
			else
			{
				getBoxModel().setAlignmentModel(null);
			}

			if (parent.getBoxModel().getMarginModel() != null)
			{
				getBoxModel().setMarginModel(new MarginModel(parent.getBoxModel().getMarginModel()));
			}
			else
			{
				getBoxModel().setMarginModel(null);
			}
		}
	}

	public void setForecolor(Color c)
	{
		// Creates the box model on demand so that a colour can be set even when there is no box
		// yet.
		if (getBoxModel() == null) setBoxModel(new BoxModel());
		getBoxModel().setForeColor(c);
	}

	public void setBackcolor(Color c)
	{
		if (getBoxModel() == null) setBoxModel(new BoxModel());
		getBoxModel().setBackColor(c);
	}

	public void setDefaultParagraphModel(ParagraphModel model)
	{
		defaultModel = model;
	}

	public boolean isAutoLineLeading()
	{
		return autoLineLeading;
	}
	
	public boolean isEvenSpaceLineLeading() {
		return evenSpaceLineLeading;
	}

	public float getLineLeadingSpacing()
	{
		return lineLeadingSpacing;
	}

	@Override
	public String toString()
	{
		return "[BoxModel:\n " + (getBoxModel() != null ? getBoxModel().toString() : "null") + ",\n" + " indent: " + fIndent + "]";
	}

	public ItemBorder getParagraphBorder() {
		return paragraphBorder;
	}

 
	public boolean hasBorder() {
		return hasBorder;
	}

	public ItemFont getSpeakerFont()
	{
		return speakerFont;
	}

	/** The model of the text of this paragraph, when the format gives one. */
	public TextModel getTextModel()
	{
		return textModel;
	}

	public void setTextModel(TextModel textModel)
	{
		this.textModel = textModel;
	}
}
