/*
 * Holds ruby annotation text: a base text and a top text shown above it, each read from a 4003
 * child under its own wrapper tag and also added as child item data. The top text's model is
 * replaced with the item display's ruby text model, and parsing throws if that model is absent.
 * The copy constructor rebuilds both parts with fresh TextModel copies, and getString reports only
 * the base text.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

public class RubyTextData extends TextData
{
	private TextData rubyBaseText; //base text
	private TextData rubyTopText; //ruby text shown above the base
	
	public RubyTextData(XmlInstructionBase parent,ItemNode node,ItemNode instructModelNode) throws Exception
	{
		super(parent,null); //no text value
		// updateData runs before the task code is set.
		updateData(node, instructModelNode);
		setInstructionTask(1114);
	}
	
	/**
	 * Copy constructor
	 */
	public RubyTextData(RubyTextData source) throws Exception
	{
		super(source.getParent(),"");
		
		//deep copy instruction model
		rubyBaseText = new TextData(source.rubyBaseText, source.getItemDataManager());
		rubyBaseText.setInstructModel(new TextModel((TextModel)source.rubyBaseText.getInstructModel()));
		rubyBaseText.setParent(source.getParent());
		rubyTopText = new TextData(source.rubyTopText, source.getItemDataManager());
		rubyTopText.setInstructModel(new TextModel((TextModel)source.rubyTopText.getInstructModel()));
		rubyTopText.setParent(source.getParent());
		this.setInstructionTask(source.getInstructionTask());
		this.setParent(source.getParent());
	}

	public void updateData(ItemNode node,ItemNode instructModelNode) throws Exception
	{
		node.pushState();
		for(boolean result = node.setToChild(); result ; result = node.setToNext())
		{
			switch (node.getTagType())
			{
			case 4081: // ruby base
				//text data
				node.pushState();
				for(boolean childFound = node.setToChild(); childFound ; childFound = node.setToNext())
				{
					switch (node.getTagType())
					{
					case 4003: 
						rubyBaseText  = new TextData(this,node, instructModelNode);
						addItemData(rubyBaseText);
						break;
					}
				}
				node.popState();
				break;
			case 4082: // ruby top
				//text data
				node.pushState();
				for(boolean childFound = node.setToChild(); childFound ; childFound = node.setToNext())
				{
					switch (node.getTagType())
					{
					case 4003: 
						// Checked before the TextData is built, so a missing ruby model fails with
						// the tag name.
						if (getItemDataManager().getInfoModel().getItemDisplayModel().getRubyTextModel()==null){
							throw new Exception("Tag not found: rubytextmodel");
						}
						rubyTopText  = new TextData(this,node, instructModelNode);
						ItemDisplayModel itemDisplayModel = getItemDataManager().getInfoModel().getItemDisplayModel();
						rubyTopText.setInstructModel(itemDisplayModel.getRubyTextModel());
						addItemData(rubyTopText);
						break;
					}
					
				}
				node.popState();
				
				break;
			
			}//switch
			
		}
		node.popState();
	}
	/**
	 * @return the rubyBaseText
	 */
	public TextData getRubyBaseText() 
	{
		return rubyBaseText;
	}
	/**
	 * @return the rubyTopText
	 */
	public TextData getRubyTopText() 
	{
		return rubyTopText;
	}
	/**
	 * 
	 * @return String contained in ruby base text
	 */
	@Override
	public String getString(){
		// Null when no base text was parsed.
		if (rubyBaseText!=null){
			return rubyBaseText.getString();
		}else{
			return null;			
		}
	}

}
