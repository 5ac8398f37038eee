/*
 * Builds the instruction data for an interactive element by walking its XML node with one ItemNode
 * cursor (itemNode) and matching it against a second cursor over the layout model (itemRes).
 * updateData picks the instruction task from the element name and dispatches the file and
 * parameter children. Each other update or add method builds one child (a paragraph, standalone
 * statement, requirement list, data sufficiency list, image or script text) and appends it to this
 * object's instruction data through addItemData. Most methods bracket their walk with pushState
 * and popState so the caller's cursor position is unchanged afterwards. A lazily built map
 * converts list style names to numbers and back.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

public class InteractivenodeData extends InteractiveBaseData {
	private int nspaceSize;
	/**
	 * Starts at 17001 and changes only through setnUnits; getnUnits overrides the base class value
	 * with it.
	 */
	private int nUnits = 17001;
	private boolean brkspace;
	private TextData prevTextData;
	private HashMap<String, Integer> styleAttribMap;
	/**
	 * Reset to 1 at the start of every checkListStyles call and then overwritten by the style
	 * attribute, if one is present.
	 */
	private int nCTLstyleType = 1;
	private int nlistPara;
	private int languageType;
	private boolean formattedTextUnderlined;
	private int fontStyle;

	private boolean containsResponse;
	
	private boolean bInheritWeight = true;
	private boolean bInheritStyle = true;
	private boolean bInheritName = true;
	
	private boolean formattedTextHighlighted;
	private String faceName;
	private String name;
	private int width;
	private int height;
	private String externalFileName;
	private String mimeType;
	private String deliveryMode;
	private int timeDuration;
	
	/**
	 * Stays -1 unless a setter runs; the three-argument constructor sets it to 6002 before
	 * parsing.
	 */
	private int horizontalAlignmentType = -1;

	@Override
	public int getHorizontalAlignmentType() {
		return horizontalAlignmentType;
	}

	public void setHorizontalAlignmentType(int horizontalAlignmentType) {
		this.horizontalAlignmentType = horizontalAlignmentType;
	}

	public InteractivenodeData(InteractivenodeData parentData) throws Exception {
		super(parentData);
	}

	/**
	 * The parent and the alignment are set before updateData runs, so both are already in place
	 * while the children are parsed and added.
	 */
	public InteractivenodeData(XmlInstructionBase parentData, ItemNode itemNode, ItemNode itemRes) throws IOException, Exception {
	     super();
	     setParent(parentData);
		 this.setHorizontalAlignmentType(6002);
	     updateData(itemNode, itemRes);
	}

	/**
	 * Expects itemNode to sit on the interactive element. The name, compared without regard to
	 * case, selects task 1168 (with response) or 1167 (without); any other name leaves the task
	 * unchanged. Only children tagged 2853 or 2854 are handed on, and popState returns the cursor
	 * to the element.
	 */
	public void updateData(ItemNode itemNode, ItemNode itemRes) throws IOException, Exception {
		itemNode.pushState();
		setContainsResponse(false);
		
		// containsResponse is cleared first, so a reused object does not keep true from an earlier
		// call when the name is plain interactive or unrecognised.
		if (itemNode.getCurrentNode().getNodeName().equalsIgnoreCase("interactive_with_response")){
			setInstructionTask(1168);
			setContainsResponse(true);
		}else if (itemNode.getCurrentNode().getNodeName().equalsIgnoreCase("interactive")){
			setInstructionTask(1167);
			setContainsResponse(false);
		}
		
		for (boolean b = itemNode.setToChild(); b; b = itemNode.setToNext()) {
			switch (itemNode.getTagType()) {
			case 2853:
				addInteractiveFile(this, itemNode, itemRes);
				break;
			case 2854:
				addInteractiveParameters(this, itemNode, itemRes);
				break;
			default:
				// ignore unsupported tags
			}
		}
		itemNode.popState();
	}
	
	/**
	 * Reads the list style attribute (tag 2249) from the current element; getStyleValue accepts
	 * names such as "2b" or plain numbers, and the value is 1 when the attribute is absent. A
	 * value of 0 skips every check. Otherwise the labeled list check runs only when itemRes sits
	 * on a tag of type 3440: itemRes must select the matching prose style under its parent's
	 * labeledlistmodel, or an exception is thrown.
	 */
	public void checkListStyles(ItemNode itemNode, ItemNode itemRes) throws Exception
	{
		   nCTLstyleType = 1;
		   itemNode.setItemAttrib();
		   for (ItemAttribute attr = itemNode.getFirstAttribute(); attr != null; attr = itemNode.getNextAttribute()) {
		    	switch (attr.getTagType()) {
				case 2249:
					nCTLstyleType = getStyleValue(attr);
					break;
				default: 
					//invalid tag
		    	}		   
		   }
		   if (nCTLstyleType != 0)
		   {
			   String templateStyle = styleName(nCTLstyleType);
			   if (templateStyle.length() > 0)
			   {
				   if (itemRes.getTagType() == 3440)
					  if (!itemRes.setCurrentLabeledListProseStyleTag("labeledlistmodel", itemRes.getParentNode().getCurrentNode(), templateStyle))
						   throw new Exception("Labeled List styles do not match");
			   }
			   else
				   throw new Exception("Style attribute is missing");
		   }
	}

	/**
	 * Reverse lookup of the style map, returning the key whose number equals nCTLstyle; for
	 * example, 6 gives "2b". A number with no entry comes back as its decimal text, so 12 gives
	 * "12". The result is never null.
	 */
	private String styleName(int nCTLstyle){
		if (styleAttribMap == null)
			initStyleAttribMap();
		
		String styleString = null;
		boolean bExists = false;
		// In the map built by initStyleAttribMap the values are distinct, so at most one key
		// matches. With a map replaced through setStyleAttribMap that holds duplicates, the last
		// match in HashMap order wins.
		for (Object key : styleAttribMap.keySet()) {
			int value = styleAttribMap.get(key.toString());
            if (value == nCTLstyle)
            {
            	bExists = true;
            	styleString = key.toString();
            }
		}
		if (!bExists)
			styleString = Integer.toString(nCTLstyle);
		return styleString;
	}
	
	/**
	 * Moves itemRes to itemstemmodel, throwing if it is absent, then to its itemparagraphmodel
	 * child, falling back to the itemdefaultparagraphmodel tag. The paragraph is built from
	 * itemNode against that model, has placeholders inserted between adjacent interactive states,
	 * and is appended to this object and returned.
	 */
	public ParagraphData updateParagraph(ItemNode itemNode, ItemNode itemRes,
			boolean bUseLabeledListClass, ParagraphData headerLabeledList)
			throws IOException, Exception {

		if (!itemRes.setCurrentTag("itemstemmodel")){
			throw new Exception(" Node Not Found itemstemmodel");
		}
		if (!itemRes.setCurrentTag("itemparagraphmodel", itemRes
					.getCurrentNode()))
			itemRes.setCurrentTag("itemdefaultparagraphmodel");
		
		ParagraphData paraData = new ParagraphData(this, itemNode, itemRes);
		
		int size = paraData.getInstructData().size();
		
		// One placeholder object with task 1113 is created here, and that same instance is
		// inserted at every gap.
		PlaceholderData ph = new PlaceholderData(this, 1113, 17006, 4, true);
		
		// separate adjacent interactive states with a placeholder
		for (int i = 0; i < size; i++)
		{
			// After an insertion, the next pass compares the placeholder with the following entry,
			// so no gap is filled twice, and size++ keeps the bound on the grown list. Example:
			// [S,S,S] gets P at 1, giving [S,P,S,S] with size 4, then at 3, giving [S,P,S,P,S].
			if (i < size - 1)
			{			
				if (paraData.getInstructData().get(i) instanceof InteractiveState && paraData.getInstructData().get(i + 1) instanceof InteractiveState)
				{
					paraData.addItemData(ph, i + 1); 
					size++;
				}	
			}		
		}
		
        addItemData(paraData);
        return paraData;
	}
	/**
	 * Requires this object's instruct model to be a StemModel. The paragraph is parsed first and
	 * only then given the standalone statement model, or the default paragraph model when that
	 * model is null; it is then appended to this object.
	 */
	public void updateStandaloneStatement(ItemNode itemNode, ItemNode itemRes) throws IOException, Exception
	{
		ParagraphData paraData = new ParagraphData(this, itemNode, itemRes);
		if (((StemModel)getInstructModel()).getStandAloneStatementModel() == null) {
			paraData.setInstructModel(this.getDefaultParagraphModel());
		} else {
			paraData.setInstructModel(((StemModel)getInstructModel()).getStandAloneStatementModel());
		}
		this.addItemData(paraData);
	}	
	
	/**
	 * Like the overload above, but asks for the standalone statement model selected by
	 * standAloneStatement, with the same fallback to the default paragraph model when the lookup
	 * gives null.
	 */
	public void updateStandaloneStatement(ItemNode itemNode, ItemNode itemRes, int standAloneStatement) throws IOException, Exception
	{
		ParagraphData paraData = new ParagraphData(this, itemNode, itemRes);

		if (((StemModel)getInstructModel()).getStandAloneStatementModel(standAloneStatement) == null) {
			paraData.setInstructModel(this.getDefaultParagraphModel());
		} else {
			paraData.setInstructModel(((StemModel)getInstructModel()).getStandAloneStatementModel(standAloneStatement));
		}
		this.addItemData(paraData);
	}	
	
	/**
	 * Fixed table from list style name to number: "1" to "4" map to 1 to 4, and "1b" to "4b" map
	 * to 5 to 8. getStyleValue reads it by name and styleName by number.
	 */
	private void initStyleAttribMap()
	{
		styleAttribMap = new HashMap<String, Integer>(8);
		styleAttribMap.put("1", 1);
		styleAttribMap.put("2", 2);
		styleAttribMap.put("3", 3);
		styleAttribMap.put("4", 4);
		styleAttribMap.put("1b", 5);
		styleAttribMap.put("2b", 6);
		styleAttribMap.put("3b", 7);
		styleAttribMap.put("4b", 8);
	}
	
	/**
	 * Looks the raw attribute text up in the style map first, so "3b" gives 7. Text that is not a
	 * key is parsed as an integer, so "9" gives 9. Text that is neither throws
	 * NumberFormatException from Integer.parseInt.
	 */
	private int getStyleValue(ItemAttribute attr) throws Exception
	{
		if (styleAttribMap == null)
		{
			initStyleAttribMap();
		}
		String stringStyle = attr.getStringValue();
		int nStyleValue = -1;
		Integer nValue = styleAttribMap.get(stringStyle);
		if (nValue == null)
			nStyleValue = attr.getIntValue();
		else
			nStyleValue = nValue.intValue();
		return nStyleValue;
	}

	/**
	 * Only itemNode's position is saved and restored; itemRes is left on
	 * itemresponserequirementmodel after the call. itemNode moves to its requirements_list child
	 * and the list is built with a ListModel read from itemRes. When paraData is given and the
	 * list has a box model, the box gets an outer top spacing of 1.0 with vertical line spacing
	 * turned on.
	 */
	public void updateResponseRequirements(ItemNode itemNode, ItemNode itemRes, ListData headerLabeledList, ParagraphData paraData) throws IOException, Exception
	{
		itemNode.pushState();
		if (!itemRes.setCurrentTag("itemresponserequirementmodel"))
			throw new Exception("Missing Required Tag: itemresponserequirementmodel");
		itemNode.setCurrentTag("requirements_list", itemNode.getCurrentNode());
		ListData listData = null; 
		
		listData = new ListData(this, itemNode, itemRes, new ListModel(itemRes, getItemDataManager()));
	 
		if (paraData != null && listData.getInstructModel() != null && ((ListModel)listData.getInstructModel()).getBoxModel() != null) {
			((ListModel)listData.getInstructModel()).getBoxModel().setOuterIsVerticalLineSpacing(true);
			((ListModel)listData.getInstructModel()).getBoxModel().setOuterTopSpacing(1.0f);
		}
		
		addItemData(listData);
		itemNode.popState();
	}
	
	/**
	 * Both cursors are saved and restored. Punctuation type 10005 and bullet type 5 are set on the
	 * model before it is passed to ListData. Box alignment 6002, spacing type 6007 and top spacing
	 * 1.5 are applied afterwards, and the casts require the list's model to be a BoxInstructModel
	 * with a box model.
	 */
	public void updateDataSufficiencyList(ItemNode itemNode, ItemNode itemRes) throws Exception
	{
		itemNode.pushState();
		itemRes.pushState();

		if (!itemRes.setCurrentTag("datasufficiencymodel"))
			throw new Exception("Missing tag: datasufficiencymodel");

		
		ListModel ListModel = new ListModel(itemRes, true, getItemDataManager());
		ListModel.setPunctuationType(10005);
		ListModel.setBulletType(5);		
		
		ListData listData = new ListData(this, itemNode, itemRes, ListModel);
	
		((BoxInstructModel)
       			listData.getInstructModel()).getBoxModel().getHorizontalAlignment().setAlignmentType(6002);
		((BoxInstructModel)
				listData.getInstructModel()).getBoxModel().setOuterVerticalSpacingType(6007);
		((BoxInstructModel)
				listData.getInstructModel()).getBoxModel().setOuterTopSpacing(1.5f);
		
		addItemData(listData);
		itemRes.popState();
		itemNode.popState();
	}
	
	/**
	 * Both model tags must be found, or an exception is thrown before anything is built. Only the
	 * graphic data of the StandAloneImage is appended, not the wrapper itself.
	 */
	public void addStandAloneImage( ItemNode itemNode,  ItemNode itemRes) throws Exception
	{
		if (!itemRes.setCurrentTag("itemstemmodel"))
			throw new Exception(" Node Not Found itemstemmodel");
		if (!itemRes.setCurrentTag("standalonegraphicmodel", itemRes.getCurrentNode())) {
			throw new Exception(" Node Not Found standalonegraphicmodel within itemstemmodel");
		}
		
		StandAloneImage imgData = new StandAloneImage(this, itemNode, itemRes); 
		addItemData(imgData.getGraphicData());
	}

	/**
	 * Walks up the parent chain to the nearest ancestor with task 1002, which must be an
	 * ItemInfoData. If that ancestor's response object is an InsertTextResponse, it receives
	 * textData. The walk stops at that first ancestor either way, and nothing happens when no such
	 * ancestor exists.
	 */
	public void addTextToResponseObject(Vector textData)  throws Exception
	{
		XmlInstructionBase itemBase = getParent();

		while (itemBase != null)
		{
			if (itemBase.getInstructionTask() == 1002)
			{
				ItemInfoData itemInfo = (ItemInfoData) itemBase;
				if (itemInfo.getResponseObject() instanceof InsertTextResponse)
				{
					((InsertTextResponse) itemInfo.getResponseObject()).setInsertTextData(textData);
				}
				break;
			}
			else
				itemBase = itemBase.getParent();
		}
	}
	
	/**
	 * Reads only the first child; if it is a text tag (4003), it becomes a TextData with task
	 * nScriptType. The text joins the last entry when that entry has task 1008. When the last
	 * entry has task 1113 (the placeholder task used in updateParagraph), the text joins the entry
	 * before it if that one has task 1008 or 1097. In every other case, including an empty list,
	 * the text goes to this object.
	 */
	@Override
	public void updateScriptData(int nScriptType, ItemNode itemNode, ItemNode itemRes) throws Exception
	{
		itemNode.pushState();
        if (itemNode.setToChild()) {
           	switch (itemNode.getTagType()) {
           		case 4003:
					TextData td = new TextData(this, itemNode, itemRes);
					td.setInstructionTask(nScriptType);
					if (this.getInstructData().size() > 0)	{
						Vector instructData = this.getInstructData();
						XmlInstructionBase xmlBase = (XmlInstructionBase) instructData.get(instructData.size() - 1);
						// when the last entry has task 1113, the text goes to the entry before it
						if (xmlBase.getInstructionTask() == 1113) {
							// When the 1113 entry is the only entry, there is nothing before it to
							// take the text, so it falls to this object.
							if (instructData.size() > 1){
								xmlBase = (XmlInstructionBase) instructData.get(instructData.size() - 2);
								if (xmlBase.getInstructionTask() == 1008
										|| xmlBase.getInstructionTask() == 1097 ) {
									// The text's parent is set explicitly to the entry that
									// received it, replacing this object.
									xmlBase.addItemData(td);
									td.setParent(this.getInstructData().get(this.getInstructData().size() -2));
								} else {
									this.addItemData(td);
								}
							} else {
								this.addItemData(td);
							}
						}else if (xmlBase.getInstructionTask() == 1008){
							xmlBase.addItemData(td);
							td.setParent(this.getInstructData().get(this.getInstructData().size() - 1));
						} else {
							this.addItemData(td);
						}
					} else {
						this.addItemData(td);
					}
					break;
				default:
					//unknown tag
            }
        }
        itemNode.popState();
	}
	
	/**
	 * Empty override, so no space attributes are read from itemRes for this node.
	 */
	@Override
	public void updateSpaceAttributes(ItemNode itemRes)
	{
	}

	/**
	 * A fixed answer that does not depend on any field, like getInteractive, isInline, getBaseLine
	 * and the media flags further down.
	 */
	public boolean isResponse() {
		return false;
	}

	/**
	 * Both getItemFont overrides only delegate to the base class.
	 */
	@Override
	public ItemFont getItemFont() {
		return super.getItemFont();
	}

	@Override
	public ItemFont getItemFont(int attrType) {
		return super.getItemFont(attrType);
	}

	public void setLanguageType(int nLanguageType) {
		this.languageType = nLanguageType;
	}

	public int getLanguageType() {
		return languageType;
	}

	@Override
	public int getNspaceSize() {
		return nspaceSize;
	}

	public void setNspaceSize(int nspaceSize) {
		this.nspaceSize = nspaceSize;
	}

	@Override
	public int getnUnits() {
		return nUnits;
	}

	public void setnUnits(int nUnits) {
		this.nUnits = nUnits;
	}

	@Override
	public boolean isBrkspace() {
		return brkspace;
	}

	public void setBrkspace(boolean brkspace) {
		this.brkspace = brkspace;
	}

	public TextData getPrevTextData() {
		return prevTextData;
	}

	public void setPrevTextData(TextData prevTextData) {
		this.prevTextData = prevTextData;
	}

	public HashMap<String, Integer> getStyleAttribMap() {
		return styleAttribMap;
	}

	public void setStyleAttribMap(HashMap<String, Integer> styleAttribMap) {
		this.styleAttribMap = styleAttribMap;
	}

	public int getnCTLstyleType() {
		return nCTLstyleType;
	}

	public void setnCTLstyleType(int nCTLstyleType) {
		this.nCTLstyleType = nCTLstyleType;
	}

	public int getNlistPara() {
		return nlistPara;
	}

	public void setNlistPara(int nlistPara) {
		this.nlistPara = nlistPara;
	}

	/**
	 * Alias pair: getNlanguageType/setNlanguageType and getLanguageType/setLanguageType read and
	 * write the same languageType field.
	 */
	public int getNlanguageType() {
		return languageType;
	}

	public void setNlanguageType(int nlanguageType) {
		this.languageType = nlanguageType;
	}
	
	public boolean getInteractive() {
		return false;
	}

	public boolean isInline() {
		return false;
	}
	
	public boolean isFormattedTextUnderlined() {
		return formattedTextUnderlined;
	}

	public void setFormattedTextUnderlined(boolean formattedTextUnderlined) {
		this.formattedTextUnderlined = formattedTextUnderlined;
	}

	public int getFontStyle() {
		return fontStyle;
	}

	public void setFontStyle(int fontStyle) {
		this.fontStyle = fontStyle;
	}

	public boolean isContainsResponse() {
		return containsResponse;
	}

	public void setContainsResponse(boolean containsResponse) {
		this.containsResponse = containsResponse;
	}

	public int getBaseLine() {
		return 0;
	}

	public int getNColumnNameUnderLineType() {
		return 0;
	}

	public boolean isbInheritWeight() {
		return bInheritWeight;
	}

	public void setbInheritWeight(boolean bInheritWeight) {
		this.bInheritWeight = bInheritWeight;
	}

	public boolean isbInheritStyle() {
		return bInheritStyle;
	}

	public void setbInheritStyle(boolean bInheritStyle) {
		this.bInheritStyle = bInheritStyle;
	}

	public boolean isbInheritName() {
		return bInheritName;
	}

	public void setbInheritName(boolean bInheritName) {
		this.bInheritName = bInheritName;
	}

	public boolean isFormattedTextHighlighted() {
		return formattedTextHighlighted;
	}

	public void setFormattedTextHighlighted(boolean formattedTextHighlighted) {
		this.formattedTextHighlighted = formattedTextHighlighted;
	}

	public String getFaceName() {
		return faceName;
	}

	public void setFaceName(String faceName) {
		this.faceName = faceName;
	}

	public boolean isAutoplayxmlbuilder() {
		return false;
	}

	public int getReplaycountxmlbuilder() {
		return 0;
	}
	
	public boolean isMediacontrolsxmlbuilder() {
		return false;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getExternalFileName() {
		return externalFileName;
	}

	public void setExternalFileName(String externalFileName) {
		this.externalFileName = externalFileName;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getDeliveryMode() {
		return deliveryMode;
	}

	public void setDeliveryMode(String deliveryMode) {
		this.deliveryMode = deliveryMode;
	}

	public int getTimeDuration() {
		return timeDuration;
	}

	public void setTimeDuration(int timeDuration) {
		this.timeDuration = timeDuration;
	}
}
