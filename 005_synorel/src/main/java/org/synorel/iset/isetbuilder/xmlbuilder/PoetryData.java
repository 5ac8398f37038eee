/*
 * Builds a poetry instruction (task 1139) from item markup and its format model, turning verses,
 * headings, attributions, credit lines, images and titles into child instructions in document
 * order. The constructors save the model cursor, create a PoetryModel from it, run parseItems and
 * restore the cursor, so callers keep their model position. Each verse's formatting is chosen by
 * the poem's style, used as a 1-based index into the PoetryModel's verse models. The shared-choice
 * constructor can replace those models with an external list.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.util.HashMap;
import java.util.Vector;

public class PoetryData extends XmlInstructionBoxBase {
	
	private int poetryStyle = 1;
	private HashMap<String,Integer> styleIds;
	private LineNumberData lineNumberData;
	private boolean hasPoemLineNumber;
	private Vector<XmlInstructionBase> creditLines = new Vector<XmlInstructionBase>();
	private Vector models;
	private boolean sharedChoice;

	public PoetryData( PoetryData poetryData ) throws Exception {
		super( poetryData );
	}
	
	/**
	 * Constructor for PoetryData
	 * @param parent
	 * @param itemData
	 * @param modelData
	 */
	public PoetryData(XmlInstructionBase parent, ItemNode itemData, ItemNode modelData) throws Exception
	{		
		//set the instruction task so that the handler will know what to do with this instruction
		setInstructionTask(1139);	
		setParent(parent);
		modelData.pushState();
		
		// The parent is dereferenced for its pane number, so a null parent fails here.
		setPaneNumber(parent.getPaneNumber());
		//set the instruction model 
		setInstructModel(new PoetryModel(modelData));
		//fetch the data from the xml file
		parseItems(itemData, modelData);
		
		modelData.popState();
	}
	
	public PoetryData( XmlInstructionBase parent, ItemNode itemData, ItemNode modelData, Vector models, boolean sharedChoice) throws Exception
	{		
		//set the instruction task so that the handler will know what to do with this instruction
		setInstructionTask(1139);	
		setParent(parent);
		modelData.pushState();
		
		setPaneNumber(parent.getPaneNumber());
		//set the instruction model 
		setInstructModel(new PoetryModel(modelData));
		// The shared list is stored before parsing because parseItems reads it for every verse
		// when sharedChoice is true.
		this.models = models;
		this.sharedChoice = sharedChoice;
		//fetch the data from the xml file
		parseItems(itemData, modelData);
		
		modelData.popState();
	}
	
	/**
	 * Attributes are read before children so that poetryStyle is known when the first verse picks
	 * its model. The item cursor is pushed before descending into the children and popped at the
	 * end, so the caller's position is restored.
	 */
	private void parseItems(ItemNode itemData, ItemNode modelData) throws Exception {
		hasPoemLineNumber = false;
		itemData.setItemAttrib();
		ItemAttribute attribute = itemData.getFirstAttribute();
		
		while(attribute != null)
		{
			switch(attribute.getTagType())
			{
				case 2249:
					poetryStyle = parseStyle(attribute);
					break;
					
			
				default :
					break;
			
			}//switch
			
			attribute = itemData.getNextAttribute();
		}
		itemData.pushState();
		boolean hasChild = itemData.setToChild();
		while(hasChild)
		{
			switch(itemData.getTagType())
			{	
				case 2738:
					VerseModel verseModel;
					modelData.pushState();     // push the state for the stimulus model
					if (sharedChoice) {
						// With a shared choice an empty list is an error. Otherwise the poetry
						// model's own verse models are replaced by the shared ones before the
						// lookup.
						if (models.size() == 0) {
							throw new Exception("Set Member Missing Required Tag in Response Model: poetrymodel");
						}
						((PoetryModel)this.getInstructModel()).setPoetryModels(models);
						
					}
					// The style acts as a 1-based index: "2b" maps to 6 and selects the sixth
					// verse model. A style beyond the list size makes the lookup fail.
					verseModel = ((PoetryModel)this.getInstructModel()).getPoetryModel(poetryStyle);
					ParagraphData verseData = new ParagraphData(this, itemData, modelData, verseModel, 1140); //generate VerseInstruction
					if (verseModel.hasPoemLineNumbers()) {
						hasPoemLineNumber = true;
					}
					// Only the first verse model that offers a poem line-number model creates
					// lineNumberData, and later verses leave it as it is.
					if (lineNumberData ==null&& verseModel.getPoemlineNumberModel() != null) {
						lineNumberData = new LineNumberData(this, verseModel.getPoemlineNumberModel());
					}
					addItemData(verseData);
					modelData.popState();
					break;
				case 2782:
					itemData.pushState();
					// Only children tagged 2783 become headings. They use the headingblockmodel
					// format and are forced to horizontal alignment 6002.
					boolean headingHasChild = itemData.setToChild();
					while(headingHasChild)
					{
						switch(itemData.getTagType())
						{
							case 2783:
								modelData.setCurrentTag("headingblockmodel");
								ParagraphData headingData = new ParagraphData(this, itemData, modelData);
								((ParagraphModel)headingData.getInstructModel()).getBoxModel().setHorizontalAlignmentType(6002);
								addItemData(headingData);
							
						}
						headingHasChild = itemData.setToNext();
					}
					itemData.popState();
					break;
				case 2239:
					AttributionData attributionData = new AttributionData(this, itemData, modelData);
					addItemData(attributionData);
					break;
				case 2223:
					updateMandatoryCreditLine(itemData, modelData);
					break;
				case 2741:
					addCreditLines(itemData, modelData);
					break;
				case 2159:
					// The image's graphic data, not the image wrapper, becomes the child
					// instruction.
					StandAloneImage image = new StandAloneImage(this, itemData, modelData);
					GraphicData graphicData = image.getGraphicData();
					addItemData(graphicData);
					break;
				case 4021:
					TitleData titleData = new TitleData(this,itemData, modelData);
					titleData.setInstructModel(getItemDataManager().getInfoModel().getItemDisplayModel().getTitleModel());
					((BlockModel )titleData.getInstructModel()).setIsVerticalLineSpcing(true);
					((BlockModel)titleData.getInstructModel()).setBottomSpacing(1);
					addItemData(titleData);
					break;
			}
			hasChild = itemData.setToNext();
		}
		itemData.popState();
	}
	
	/**
	 * Maps style strings to ids: "1" to "4" give 1 to 4, and the "b" forms give 5 to 8.
	 */
	private void initStyleIds() {
		styleIds = new HashMap<String,Integer>(8);
		styleIds.put("1",new Integer(1));
		styleIds.put("2",new Integer(2));
		styleIds.put("3",new Integer(3));
		styleIds.put("4",new Integer(4));
		styleIds.put("1b",new Integer(5));
		styleIds.put("2b",new Integer(6));
		styleIds.put("3b",new Integer(7));
		styleIds.put("4b",new Integer(8));
	}
	
	/**
	 * The map is built on first use. A string not in the map falls back to the attribute's integer
	 * value, so "5" returns 5 while "2b" returns 6.
	 */
	private int parseStyle( ItemAttribute attr ) throws Exception {
		if( styleIds == null )
			initStyleIds();
		
		int id = -1;
		String styleString = attr.getStringValue();
		if(styleIds.get(styleString) == null){
			id = attr.getIntValue();
		} else {
			id = styleIds.get(styleString).intValue();
		}
			
		return id;
	}
	
	private void addCreditLines(ItemNode itemData, ItemNode modelData) throws Exception {
		// Starting at -1 makes the first 2223 child count as 0. Only that first credit line gets
		// vertical line spacing and 1 added to its top spacing, so a model top spacing of 2
		// becomes 3.
		int creditLinesCount = -1;
		itemData.pushState();
		boolean hasChild = itemData.setToChild();
		while(hasChild)
		{
			switch(itemData.getTagType())
			{
				case 2223:
					creditLinesCount++;
					// The font defaults to this poem's font. It is replaced by the mandatory
					// credit line model's box font when the display model supplies one.
					ItemDisplayModel itemDisplay = getItemDataManager().getInfoModel().getItemDisplayModel();
					ItemFont itemfont = getItemFont();
					if (itemDisplay != null && itemDisplay.getMandatoryCreditLineModel() != null)
					{
						if( itemDisplay.getMandatoryCreditLineModel().getBoxModel() != null && itemDisplay.getMandatoryCreditLineModel().getBoxModel().getItemFont() != null)
							itemfont = itemDisplay.getMandatoryCreditLineModel().getBoxModel().getItemFont();
					}
					modelData.setCurrentTag("mandatorycreditlinemodel");
					BlockData creditLineData = new BlockData(this, itemData, modelData, itemfont);
					// Each credit line gets a new BlockModel read from the
					// mandatorycreditlinemodel tag. Its alignment falls back to 6001 when the
					// model sets none.
					creditLineData.setInstructModel(new BlockModel(modelData));
					
					if(((BlockModel)creditLineData.getInstructModel()).getBoxModel().getHorizontalAlignment() == null)
						((BlockModel)creditLineData.getInstructModel()).getBoxModel().setHorizontalAlignmentType(6001);
					
					if(creditLinesCount == 0) {
						if(((BlockModel)creditLineData.getInstructModel()).getBoxModel().getOuterSpaceModel() == null)
							((BlockModel)creditLineData.getInstructModel()).getBoxModel().setOuterSpaceModel(new OuterSpaceModel());
						((BlockModel)creditLineData.getInstructModel()).getBoxModel().getOuterSpaceModel().setVerticalLineSpacing(true);
						((BlockModel)creditLineData.getInstructModel()).getBoxModel().getOuterSpaceModel().setTopSpacing(((BlockModel)creditLineData.getInstructModel()).getBoxModel().getOuterSpaceModel().getTopSpacing()+1.0f);
					}
					creditLines.add(creditLineData);
					break;
			}
			hasChild = itemData.setToNext();
		}
		
		// add credit lines to any already existing instruction data
		if( getInstructData() != null ) {
			getInstructData().addAll(creditLines); 
			creditLines.clear();
		}
		itemData.popState();
	}
	
	/**
	 * Adds one mandatory credit line that takes the display model's mandatory credit line model
	 * instead of reading one from modelData. Alignment defaults to 6001 and vertical line spacing
	 * is switched on. Top spacing becomes 1 only when it was 0, so a nonzero spacing such as 2 is
	 * left unchanged.
	 */
	public void updateMandatoryCreditLine(ItemNode itemData, ItemNode modelData) throws Exception {
		ItemDisplayModel itemDisplay = getItemDataManager().getInfoModel().getItemDisplayModel();
		ItemFont itemfont = getItemFont();
		if (itemDisplay != null && itemDisplay.getMandatoryCreditLineModel() != null)
		{
			if( itemDisplay.getMandatoryCreditLineModel().getBoxModel() != null && itemDisplay.getMandatoryCreditLineModel().getBoxModel().getItemFont() != null)
				itemfont = itemDisplay.getMandatoryCreditLineModel().getBoxModel().getItemFont();
		}
		BlockData mandatoryCreditLineData = new BlockData(this,itemData,modelData, itemfont);
		addItemData(mandatoryCreditLineData);
		mandatoryCreditLineData.setInstructModel(getItemDataManager().getInfoModel().getItemDisplayModel().getMandatoryCreditLineModel());
		
		if(((BlockModel)mandatoryCreditLineData.getInstructModel()).getBoxModel().getHorizontalAlignment() == null)
			((BlockModel)mandatoryCreditLineData.getInstructModel()).getBoxModel().setHorizontalAlignmentType(6001);
		
		if(((BlockModel)mandatoryCreditLineData.getInstructModel()).getBoxModel().getOuterSpaceModel() == null)
			((BlockModel)mandatoryCreditLineData.getInstructModel()).getBoxModel().setOuterSpaceModel(new OuterSpaceModel());
		((BlockModel)mandatoryCreditLineData.getInstructModel()).getBoxModel().getOuterSpaceModel().setVerticalLineSpacing(true);
		
		if(((BlockModel)mandatoryCreditLineData.getInstructModel()).getBoxModel().getOuterSpaceModel().getTopSpacing() == 0)
			((BlockModel)mandatoryCreditLineData.getInstructModel()).getBoxModel().getOuterSpaceModel().setTopSpacing(((BlockModel)mandatoryCreditLineData.getInstructModel()).getBoxModel().getOuterSpaceModel().getTopSpacing()+1.0f);		
	}

	public LineNumberData getLineNumberData() {
		return lineNumberData;
	}
	
	public boolean hasPoemLineNumber() {
		return hasPoemLineNumber;
	}

	public void setHasPoemLineNumber(boolean hasPoemLineNumber) {
		this.hasPoemLineNumber = hasPoemLineNumber;
	}
	
	public boolean isSharedChoice() {
		return sharedChoice;
	}
}
