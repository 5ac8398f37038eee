package org.synorel.iset.isetbuilder.xmlbuilder;

import java.util.HashMap;

import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceExplanatoryTextData;

public class ListData extends TableGridChoiceList {
	private int 			listType;
	private String			rowKey;
	/**
	 * The default style is 1, used when no 2249 attribute is read.
	 */
	private int listStyle = 1; // initialize to 1
	private HashMap<String, Integer> styleMap;
	private boolean readAttributes;
	private String parentTag;
	
	/** 
	 *	Default construction
	 */
	 
	public ListData() {
	}
	
	public ListData(XmlInstructionBase parentInstruction, ItemNode itemNode, ItemNode parentModel, InstructModel listmodel) throws Exception {
		// Set Instruction Object and Initialize List Data
		setInstructionTask(1061);
		setParent(parentInstruction);
		// The pushState and popState pair brackets the model lookups, so the caller's parentModel
		// position is restored once the list is built.
		parentModel.pushState();
		setPaneNumber(parentInstruction.getPaneNumber());
		setInstructModel(listmodel);
		updateData(itemNode,parentModel);
		parentModel.popState();
		
	}
	
	public ListData(XmlInstructionBase parentInstruction, ItemNode itemNode, ItemNode parentModel, int readAttribute) throws Exception {
														
		// Attributes are scanned in updateData only when this flag is set, and only this
		// constructor sets it, with 0 meaning "read". Every other constructor leaves it false, so
		// their list style comes from checkListStyles or keeps its default of 1.
		readAttributes = (readAttribute == 0);

		// Set Instruction Object and Initialize List Data
		setInstructionTask(1061);
		setParent(parentInstruction);
		parentModel.pushState();
		setPaneNumber(parentInstruction.getPaneNumber());
		setInstructModel(new ListModel(parentModel, getItemDataManager()));
		
		updateData(itemNode,parentModel);
		parentModel.popState();
	}
	
	/**
	 *	Constructs a list with a single row of given text 
	 *
	 * @param		parentInstruction			Instruction Object for List
	 * @param		rowString					Text of single row of List
	 * @param		itemNode					Item Node for List
	 *
	 */
	 
	public ListData(XmlInstructionBase parentInstruction, String rowString, ItemNode itemNode, ItemNode parentModel) throws Exception {
		// Set Instruction Object and Initialize List Data
		setInstructionTask(1061);
		setParent(parentInstruction);
		parentModel.pushState();
		setInstructModel(new ListModel(parentModel, getItemDataManager()));

		// The pane number comes from the list model when it has one. A pane of 0 falls back to the
		// parent instruction's pane.
		setPaneNumber(((ListModel) getInstructModel()).getPaneNumber());
		if ( getPaneNumber() == 0 ) {
			setPaneNumber(parentInstruction.getPaneNumber());
		}
		
		// Add Row to List
		addRow(rowString,itemNode,parentModel);
		
		// Pop ItemNode State
		parentModel.popState();
	}
	
	/**
	 *	Constructs an empty response list for an interactive or fill-in response
	 *
	 * @param		parentInstruction			Instruction Object for List
	 * @param		imageGraphic				Response Graphic of List
	 * @param		itemNode					Item Node for List
	 * @param		parentModel					Parent Item Node Model
	 *
	 */
	 
	public ListData(XmlInstructionBase parentInstruction, GraphicData imageGraphic, ItemNode itemNode, ItemNode parentModel, int listTaskType) throws Exception {
		// Set Instruction Object and Initialize List Data
		setInstructionTask(1108);
		setParent(parentInstruction);
		parentModel.pushState();
		setInstructModel(new ListModel(parentModel, getItemDataManager()));
		
		setPaneNumber(((ListModel) getInstructModel()).getPaneNumber());
		if ( getPaneNumber() == 0 ) {
			setPaneNumber(parentInstruction.getPaneNumber());
		}
						
		// Pop ItemNode State
		parentModel.popState();
	}
				
	/**
	 *	Constructs an empty list
	 *
	 * @param		parentInstruction			Instruction Object for List
	 *
	 */
	 
	public ListData(XmlInstructionBase parentInstruction, InstructModel listmodel) throws Exception {
		// Set Instruction Object and Initialize List Data
		setInstructionTask(1061);
		setInstructModel(listmodel);
		setParent(parentInstruction);
		setPaneNumber(parentInstruction.getPaneNumber());
	}
	
		/**
	 *	Constructs list data
	 *
	 * @param		parentInstruction			Instruction Object for List
	 * @param		itemNode					Item Node for List
	 * @param		parentModel					Parent Item Node Model
	 * @param		listordered					true if list is ordered
	 *
	 */
	 
	public ListData(XmlInstructionBase parentInstruction, ItemNode itemNode, ItemNode parentModel, boolean listordered) throws Exception {
		// The parent model's node name is stored as the tag that stand-alone code grids and tables
		// later return to.
		parentTag = new String(parentModel.getNodeName());
		setupList(parentInstruction, itemNode, parentModel, listordered);
	}
	
	public ListData(XmlInstructionBase parentInstruction, ItemNode itemNode, ItemNode parentModel, boolean listordered, String parentTag) throws Exception {
		this.parentTag = new String(parentTag);
		setupList(parentInstruction, itemNode, parentModel, listordered);
	}
	
	private void setupList(XmlInstructionBase parentInstruction, ItemNode itemNode, ItemNode parentModel, boolean listordered) throws Exception {
		int tagId;
		
		// Set Instruction Object and Initialize List Data
		setInstructionTask(1061);
		setParent(parentInstruction);
		parentModel.pushState();
		setPaneNumber(parentInstruction.getPaneNumber());
			
		tagId = parentModel.getTagType();
		if ( tagId == 3339 )
		listType = 3339;
		else if ( tagId == 3340 )
		listType = 3340;
		else if ( tagId == 3355 )
		listType = 3355;
		else if ( tagId == 3356 )
		listType = 3356;
		else if ( tagId == 3440 )
		listType = 3440;
		else if ( tagId == 3532 )
		listType = 3532;
		else  {
		// Any unrecognised parent tag type is treated as a plain list of type 3338. It must then
		// have a listmodel tag and an ordered or unordered child that matches listordered, or
		// construction fails naming the missing tag.
		tagId = 3338;
		listType = tagId;
		if ( !parentModel.setCurrentTag("listmodel", parentModel.getCurrentNode()) )
		throw new Exception("Missing Required Tag: listmodel");
		
		if ( listordered ) {
		if ( !parentModel.setCurrentTag("orderedlistmodel", parentModel.getCurrentNode()) )
		throw new Exception("Missing Required Tag: orderedlistmodel");
		}
		else {
		if ( !parentModel.setCurrentTag("unorderedlistmodel", parentModel.getCurrentNode()) )
		throw new Exception("Missing Required Tag: unorderedlistmodel");
		}
		
		}
		
		// Check CTL list styles
		checkListStyles(itemNode, parentModel);

		setInstructModel(new ListModel(parentModel, listordered, getItemDataManager()));
		
		updateData(itemNode,parentModel);
		parentModel.popState();
	}

	/**
	 *	Updates the list data from the given item node
	 *
	 * @param		itemNode					Item Node for List
	 * @param		parentModel					Parent Item Node Model
	 *
	 */
	 
	@Override
	public void updateData(ItemNode itemNode, ItemNode parentModel) throws Exception {
		int tagId;
		ItemAttribute attr;
		
		// The row is kept across children, so score (2079) and score range (2080) cells attach to
		// the most recent row made by an earlier child. It is null if no such child came before
		// them.
		GridChoiceRow grc = null;
		
		// Check Attributes
		
		if ( readAttributes ) {
			itemNode.setItemAttrib();
			for ( attr = itemNode.getFirstAttribute(); attr != null; attr = itemNode.getNextAttribute() ) {
			tagId = attr.getTagType();
			switch ( tagId ) {
				case 2249:
					listStyle = readStyle(attr);
					break;
				default:
					break;
				}
			}
		}
	 
		// Get pane number from the list model
		if ( getInstructModel() != null){
			// This re-reads the pane from the list model, overriding the value set by the
			// constructor.
			setPaneNumber(((ListModel) getInstructModel()).getPaneNumber());
		}
		// The itemNode state is saved so that walking the children leaves itemNode on the list
		// node afterwards.
		itemNode.pushState();
		
		// Now Process Tagged Data
		if ( itemNode.setToChild() ) {
			do {
				tagId = itemNode.getTagType();
				
				switch (tagId) {
				
					case 2080: // score range
					parentModel.pushState();
					
					if ( !parentModel.setCurrentTag("scoredatamodel", parentModel.getCurrentNode()) )
					throw new Exception("Tag not Found: scoredatamodel");
					if ( getInstructModel() != null ) {
					((ListModel) getInstructModel()).updateData(parentModel, getItemDataManager());
					}
					
					if ( !parentModel.setCurrentTag("scorerangemodel", parentModel.getCurrentNode()) )
						throw new Exception("Tag not Found: scorerangemodel");
						
					addScoreRow(grc, itemNode, parentModel);
				
					parentModel.popState();
					break;
				
				
				
				case 2079: // score
					parentModel.pushState();
					
					if ( !parentModel.setCurrentTag("scoredatamodel", parentModel.getCurrentNode()) )
					throw new Exception("Tag not Found: scoredatamodel");
					if ( getInstructModel() != null ) {
					((ListModel) getInstructModel()).updateData(parentModel, getItemDataManager());
					}
					
					if ( !parentModel.setCurrentTag("scoremodel", parentModel.getCurrentNode()) )
						throw new Exception("Tag not Found: scoremodel");
						
					updateRow(grc, itemNode, parentModel, "score");
				
					parentModel.popState();
					break;
				
				case 2087:
				case 2089:
				case 2086:
					grc = new GridChoiceRow(this, itemNode, parentModel);
					
					if ("examinee_id".equals(itemNode.getNodeName())) rowKey = "examinee_id";
					else if ("examinee_name".equals(itemNode.getNodeName())) rowKey = "examinee_name";
					else if ("current_test_name".equals(itemNode.getNodeName())) rowKey = "current_test_name";
					updateRow(grc, itemNode, parentModel, rowKey);
					addItemData(grc);
					break;
				
				case 2078: // test name
					parentModel.pushState();
					if ( !parentModel.setCurrentTag("testnamemodel", parentModel.getCurrentNode()) )
						throw new Exception("Tag not Found: testnamemodel");
						
					grc = new GridChoiceRow(this, itemNode, parentModel);
					updateRow(grc, itemNode, parentModel, "current_test_name");
					addItemData(grc);
					
					parentModel.popState();
					break;
					
				case 2331:
					// Interactive state is added only when the child's 2146 attribute matches the
					// current item's accession number. Otherwise the child adds nothing.
					if (hasAccessionNumber(itemNode)) {
						addItemData(new InteractiveState(this, true, itemNode, parentModel));					
					}
					break;

				case 2332:
					if (hasAccessionNumber(itemNode)) {
						addItemData(new InteractiveState(this, false, itemNode, parentModel));
					}
					break;
					
				case 2088: // date
					parentModel.pushState();
										
					grc = new GridChoiceRow(this, itemNode, parentModel);
					updateRow(grc, itemNode, parentModel, "current_date");
					addItemData(grc);
					
					
					if ( !parentModel.setCurrentTag("sessioninformationdatamodel", parentModel.getCurrentNode()) )
						throw new Exception("Tag not found: sessioninformationdatamodel");
						
					CellData cd = new CellData(grc, 1062);
					
					parentModel.pushState();
					parentModel.popState();
					
					// The date placeholder has a fixed width of 10, the same as the birth date
					// placeholder below.
					cd.addItemData(new PlaceholderData(cd, 15008, "current_date", 10, null));
					cd.setInstructModel(new CellModel(parentModel));
					grc.addItemData(cd);
					
					// Pop ItemNode State
					parentModel.popState();
					break;
					
				case 2884:
					parentModel.pushState();
										
					grc = new GridChoiceRow(this, itemNode, parentModel);
					updateRow(grc, itemNode, parentModel, "birth_date");
					addItemData(grc);
					
					
					if ( !parentModel.setCurrentTag("sessioninformationdatamodel", parentModel.getCurrentNode()) )
						throw new Exception("Tag not found: sessioninformationdatamodel");
						
					CellData cell = new CellData(grc, 1062);

					parentModel.pushState();
					parentModel.popState();
										
					cell.setInstructModel(new CellModel(parentModel));
					// Unlike the current date, the birth date placeholder carries the cell's date
					// format and separator.
					cell.addItemData(new PlaceholderData(cell, 15008, "birth_date", 10, null, cell.getDateFormat(), cell.getDateSeparator()));
					grc.addItemData(cell);
					
					// Pop ItemNode State
					parentModel.popState();
					break;
				
				case 2419:
				case 2649:
					grc = new GridChoiceRow(this, itemNode, parentModel);
					
					parentModel.pushState();
					
					CellData dc = new CellData(grc, 1070);
								
					dc.updateData(itemNode, parentModel);
					
					parentModel.popState();
					
					grc.addItemData(dc);
					addItemData(grc);
					
					break;
					
				case 4074:
				case 2289:
				case 2805:
					grc = new GridChoiceRow(this, itemNode, parentModel);
					
					parentModel.pushState();
					
					CellData cd1 = new CellData(grc, 1070);
								
					cd1.updateData(itemNode, parentModel);
					
					parentModel.popState();
					
					grc.addItemData(cd1);
					addItemData(grc);
					break;
				case 2714: // ExplanatoryText
					addItemData(new XmlVoiceExplanatoryTextData(this, 1119, itemNode));
					break;
				case 4021: // Title
					TitleData titleData = new TitleData(this, itemNode, parentModel);
					titleData.setInstructModel(getItemDataManager().getInfoModel().getItemDisplayModel().getTitleModel());
					((BlockModel) titleData.getInstructModel()).setIsVerticalLineSpcing(true);
					((BlockModel) titleData.getInstructModel()).setBottomSpacing(1.0f);

					// The title is added to the parent instruction, not to this list, so it
					// renders outside the list rows.
					getParent().addItemData(titleData);
					break;
				
				case 2072: // header
					parentModel.pushState();
					if (!parentModel.setCurrentTag("listheadermodel")) {
						parentModel.setCurrentTag("itemdefaultparagraphmodel");
					}
					
					// Add Paragraph Data to the parent Instruction Object
					ParagraphData pd = new ParagraphData(this, itemNode, parentModel);
					// Like the title, the header paragraph goes to the parent instruction. When
					// there is no listheadermodel it uses the default paragraph model.
					getParent().addItemData(pd);
					
					parentModel.popState();
					break;
				case 2861:
					addStandAloneRows(itemNode, parentModel);
				default:
					break;
				}
			} while ( itemNode.setToNext() );
		}
		
		itemNode.popState();

		// The final model update is skipped when the parent model is PoetryModel or VerseModel,
		// compared ignoring case. For every other parent the list model must be present here.
		if ( !(parentModel.getNodeName().equalsIgnoreCase("PoetryModel")
				|| parentModel.getNodeName().equalsIgnoreCase("VerseModel")) ) {
			((ListModel) getInstructModel()).updateData(parentModel, getItemDataManager());
		}
	}


	 public void updateRow(GridChoiceRow grc, 
	                           ItemNode itemNode, 
							   ItemNode parentModel,
							   String rowKey) throws Exception {
		
		String str;
		int tagId;
		CellData cd2;
		StringBuffer stb;
		ItemAttribute attr;
		
		
		itemNode.setItemAttrib();
		for ( attr = itemNode.getFirstAttribute(); attr != null; attr = itemNode.getNextAttribute() ) {
		
		tagId = attr.getTagType();
		
		switch (tagId) {
			case 2729:
				// Set current model to scoredatamodel
				parentModel.pushState();
				
				if ( !parentModel.setCurrentTag("scoredatamodel", parentModel.getCurrentNode()) )
				throw new Exception("Tag not Found: scoredatamodel");
				if ( getInstructModel() != null ) {
				((ListModel) getInstructModel()).updateData(parentModel, getItemDataManager());
				}
				
				if ( !parentModel.setCurrentTag("scoremodel", parentModel.getCurrentNode()) )
				throw new Exception("Tag not Found: scoremodel");
				
				CellData cd1 = new CellData(grc, 1062);
				cd1.setInstructModel(new CellModel(parentModel));
				str = attr.getStringValue();
				// The placeholder width equals the attribute text length, so a score string of
				// "ABC" gives a field 3 wide.
				int len = str.length();
				cd1.addItemData(new PlaceholderData(cd1, 15010, str, len, null));
				grc.addItemData(cd1);
				
				// Pop ItemNode State
				parentModel.popState();
				break;
			case 2082: // datalength
				parentModel.pushState();
				// Only a 3356 list switches to sessioninformationdatamodel. Other list types build
				// the placeholder from whatever model is current.
				if ( listType == 3356 )
				if ( !parentModel.setCurrentTag("sessioninformationdatamodel", parentModel.getCurrentNode()) )
				throw new Exception("Tag not found: sessioninformationdatamodel");
				
				CellData cell = new CellData(grc, 1062);
				
				cell.setInstructModel(new CellModel(parentModel));
				
				int field_len = attr.getIntValue();
				
				// The placeholder width comes from the datalength attribute, and its key is the
				// rowKey passed in. For example, a datalength of 9 on an examinee_id row gives a
				// 9-wide examinee_id field.
				cell.addItemData(new PlaceholderData(cell, 15008, rowKey, field_len, null));
				grc.addItemData(cell);
				
				// Pop ItemNode State
				parentModel.popState();
				break;
			case 2133:
				parentModel.pushState();
				// The label model is chosen by list type: 3356 uses sessioninformationlabelmodel,
				// 3355 uses testnamemodel, and any other type uses the current model.
				if ( listType == 3356 )
				if ( !parentModel.setCurrentTag("sessioninformationlabelmodel", parentModel.getCurrentNode()) )
				throw new Exception("Tag not found: sessioninformationlabelmodel");
				if ( listType == 3355 )
				if ( !parentModel.setCurrentTag("testnamemodel", parentModel.getCurrentNode()) )
				throw new Exception("Tag not Found: testnamemodel");
				
				cd2 = new CellData(grc, 1062);
				cd2.setInstructModel(new CellModel(parentModel));
				
				stb = new StringBuffer(attr.getStringValue());
				cd2.addItemData(new TextData(cd2, stb.toString(), parentModel));
				// The label is inserted at index 0, so it comes before the data cell whatever
				// order the attributes arrive in.
				grc.addItemData(cd2, 0);
				
				// Pop ItemNode State
				parentModel.popState();
				
				
				break;
			default:
				break;
			}
		}
	}
	
	public String getScoreTokenName(String token, String label) {;
		// This returns the canonical upper-case token for a recognised label, for example
		// "total_ss" gives "TOTAL_SS". Any other label returns the token passed in unchanged.
		if (label.equalsIgnoreCase("VBL00RPT"))
			token = "VBL00RPT";
		else if (label.equalsIgnoreCase("QNT00RPT"))
			token = "QNT00RPT";
		else if (label.equalsIgnoreCase("TOTAL_SS"))
			token = "TOTAL_SS";
		else if (label.equalsIgnoreCase("READ_NRT"))
			token = "READ_NRT";
		else if (label.equalsIgnoreCase("MATH_NRT"))
			token = "MATH_NRT";
		else if (label.equalsIgnoreCase("SCIE_NRT"))
			token = "SCIE_NRT";
		else if (label.equalsIgnoreCase("SOCI_NRT"))
			token = "SOCI_NRT";
		else if (label.equalsIgnoreCase("ARTS_NRT"))
			token = "ARTS_NRT";
		else if (label.equalsIgnoreCase("GENE_NRT"))
			token = "GENE_NRT";
		return token;
	}
	

	/**
	 *	Adds a score range cell to the given row
	 *
	 */
	private void addScoreRow(GridChoiceRow grc, ItemNode itemNode, ItemNode parentModel) throws Exception {
		int tagId;
	int start = 0;
	int end = 0;
	String to = "to";
		
		itemNode.pushState();
		for ( boolean m = itemNode.setToChild(); m; m = itemNode.setToNext() ) {
		tagId = itemNode.getTagType();
		switch (tagId) {
		
		case 2083:
		// Start and end widths each come from the 2082 attribute of the 2083 and 2084 children. A
		// missing child leaves its width at 0.
		start = getLengthAttribute(itemNode);
		break;
		case 2084:
		end = getLengthAttribute(itemNode);
		break;
		
		default:
		break;
		}
		}
		
		itemNode.popState();
		
		if ( getInstructModel() != null ) {
		((ListModel) getInstructModel()).updateData(parentModel, getItemDataManager());
		to = " " + ((ListModel) getInstructModel()).getRangeConnective() + " ";
		} 
	
		CellData cd1 = new CellData(grc, 1062);
		
		// Both placeholders go into one cell, so the minimum comes before the maximum within the
		// row.
		cd1.addItemData(new PlaceholderData(cd1, 15008, "score_min", start, null));
		cd1.addItemData(new PlaceholderData(cd1, 15008, "score_max", end, null));
		
		cd1.setInstructModel(new CellModel(parentModel));
		grc.addItemData(cd1);
	
	}
	 
	 public int getLengthAttribute (ItemNode itemNode) {
			int tagId = 0;
			int i = 0;
			
			itemNode.setItemAttrib();
			  for ( ItemAttribute attr = itemNode.getFirstAttribute(); attr != null; attr = itemNode.getNextAttribute() ) {
				tagId = attr.getTagType();
				
				  switch ( tagId ) {
					   case 2082:
						i = attr.getIntValue();
						break;
							default:
								break;
					}
				}
			// When 2082 appears more than once the last one wins, and 0 is returned when it is
			// absent.
			return i;
			}
	 

	
	/**
	 *	Get whether list should be all upper case
	 *
	 * @return			true if list should be all upper case
	 */
	 
	public boolean isUpperCase() {
		if ( getInstructModel() != null ) {
			return ((ListModel) getInstructModel()).isUpperCase();
		}
		else {
			return false;
		}
	}

	/**
	 *	Get whether list should be ordered numerically
	 *
	 * @return			true if list should be ordered
	 */
	 
	public boolean isOrdered() {
		if ( getInstructModel() != null ) {
			return ((ListModel) getInstructModel()).isOrdered();
		}
		else {
			return false;
		}
	}

	/**
	 *	Get whether list is filled in
	 *
	 * @return			true if list is filled in
	 */
	 
	public boolean isFilled() {
		if ( getInstructModel() != null ) {
			return ((ListModel) getInstructModel()).isFilled();
		}
		else {
			return false;
		}
	}

	/**
	 *	Gets the type of bullet where applicable
	 *
	 * @return		Bullet type code
	 */
	 
	public int getBulletType() {
		if ( getInstructModel() != null ) {
			return ((ListModel) getInstructModel()).getBulletType();
		}
		else {
			// With no model, these getters return fixed defaults: bullet 13023, gap 1, variable
			// height true, line spacing 1.0 and alignment 6002.
			return 13023;
		}
	}

	/**
	 *	Gets the interval used if ordered such as 5,10,15, 20..., 2,4,6,8,...
	 *
	 * @return		Interval for Ordered List. Default = 1
	 */
	 
	public int getPointGap() {
			if ( getInstructModel() != null ) {
				return ((ListModel) getInstructModel()).getPointGap();
			}
			else {
				return 1;
			}
		}

	/**
	 *	Is true if the height of the cells should be determined by their entries
	 *
	 * @return		true if height should be determined by entries
	 */
	 
	public boolean isVariableCellHeight() {
		if ( getInstructModel() != null ) {
			return ((ListModel) getInstructModel()).isVariableCellHeight();
		}
		else {
			return true;
		}
	}

	/**
	 *	Returns the color for this data object or when appropriate the default color
	 *
	 * @return		Color object, may be NULL
	 */
	 
	public java.awt.Color getColor() {
		if ( getInstructModel() != null && ((ListModel) getInstructModel()).getBoxModel() != null &&
			 ((ListModel) getInstructModel()).getBoxModel().getForeColor() != null) {
			return ((ListModel) getInstructModel()).getBoxModel().getForeColor();
		}
		else {
			return null;
		}
	}

	/**
	 *	Gets the multiple to multiply font height to supply the height between lines
	 *
	 * @return		Spacing Multiple. Default = 1.0f
	 */
	 
	public float getLineSpacing()  {
		if ( getInstructModel() != null ) {
			return ((ListModel) getInstructModel()).getLineSpacing();
		}
		else {
			return 1.0f;
		}
	}
	 
	/**
	 *	Get the alignment of this table in case it is not as wide as page width
	 *
	 * @return		Alignment type
	 */
	  
	@Override
	public int getHorizontalAlignmentType() {
		if ( getInstructModel() != null ) {
			BoxModel bm = ((BoxInstructModel) getInstructModel()).getBoxModel();
			if ( bm != null && bm.getHorizontalAlignment() != null ) {
				return bm.getHorizontalAlignment().getAlignmentType();
			}
		}
		return 6002;
	}

	/**
	 *	Gets the minimum width of columns of this table in inches
	 *
	 *	@param		n		Column number
	 *
	 * @return		allowable minimum width.
	 */
	 
	public float getMinimumCellWidth(int n) {
		if ( getInstructModel() != null ) {
			switch ( n ) {
				case 0: // Column 0
					return ((ListModel) getInstructModel()).getLabelCellWidth();
				case 1: // Column 1
					return ((ListModel) getInstructModel()).getTextCellWidth();
				default:
					break;
			}
		}

		// Only columns 0 and 1 have a model minimum width. Any other column, or a list with no
		// model, returns -1.
		return -1.0f;
	}
	 
	/**
	 *	Adds a new row to this grid from an item node under a xml-ent tableheader node
	 *
	 *
	 * @param		instruction			Instruction object of row
	 * @param		itemNode			Item Node of tableheader node under xml_ent
	 * @param		parentModel				itemNode model
	 * @return							CellData for column text
	 */
	public CellData addRow(XmlInstructionBase instruction, ItemNode itemNode, ItemNode parentModel) throws Exception {
		// Push State and Initialize Row Object
		parentModel.pushState();
		// The row is added before its cell. The given instruction becomes the cell's only content.
		GridChoiceRow grc = new GridChoiceRow(this, itemNode, parentModel);
		addItemData(grc);
		parentModel.popState();

		// Add Cell
		CellData cellData = new CellData(grc, 1062);
		grc.addItemData(cellData);


		cellData.addItemData(instruction);
		
		return cellData;
	}

	/**
	 *	Adds a new row to this list
	 *
	 */
	public void addRow(String data, ItemNode itemNode, ItemNode parentModel) throws Exception {
		// Push State and Initialize Row Object
		parentModel.pushState();
		GridChoiceRow grc = new GridChoiceRow(this, itemNode, parentModel);
		parentModel.popState();

		// Add Cell for Text
		parentModel.pushState();
		// The imagecellmodel tag is required even when data is null. In that case no text cell is
		// added, and the row holds only the description cell.
		if (!parentModel.setCurrentTag("imagecellmodel", parentModel.getCurrentNode()) ) {
			throw new Exception("Tag not found: imagecellmodel");
		}
		CellData cellData = new CellData(grc, 1062);
		if ( data != null ) {
			grc.addItemData(cellData);
			TextData textData = new TextData(this, data);
			cellData.addItemData(textData);
			cellData.setInstructModel(new CellModel(parentModel));
		}
		parentModel.popState();

		// Add Cell for Description
		parentModel.pushState();
		if (!parentModel.setCurrentTag("descriptioncellmodel", parentModel.getCurrentNode()) )
		throw new Exception("Tag not found: descriptioncellmodel");
		CellData cellData2 = new CellData(grc, 1062);
		cellData2.setInstructModel(new CellModel(parentModel));
		parentModel.popState();

		// Push State and Initialize ParagraphData Object
		parentModel.pushState();
		if (!parentModel.setCurrentTag("itemparagraphmodel", parentModel.getCurrentNode()) ) {
			// Use Defaults
			parentModel.setCurrentTag("itemdefaultparagraphmodel");
		}
		ParagraphData pData = new ParagraphData(cellData2, itemNode, parentModel);

		parentModel.popState();

		// Add Paragraph Data
		cellData2.addItemData(pData);
		grc.addItemData(cellData2);

		// The row is added last, after both cells, so it joins the list fully built.
		addItemData(grc);

	}

	/**
	 *	Adds a graphic row to this list
	 *
	 * @param		graphicObject		Graphic to be added
	 * @param		itemNode				Item Node of parent XML object
	 * @param		parentModel				ItemNode Model
	 */
	public CellData addRow(GraphicData graphicObject, ItemNode itemNode, ItemNode parentModel, int listTaskType) throws Exception {
		// Push State and Initialize Row Object
		parentModel.pushState();
		GridChoiceRow grc = new GridChoiceRow(this, itemNode, parentModel);
		parentModel.popState();

		// Add Cell for Graphic
		parentModel.pushState();
		if (!parentModel.setCurrentTag("imagecellmodel", parentModel.getCurrentNode()) ) {
			throw new Exception("Tag not found: imagecellmodel");
		}
		CellData cellData = new CellData(grc, 1062);
		if ( graphicObject != null ) {
			// The row's task type is set only when a graphic is present. A row without a graphic
			// keeps its default task.
			grc.setInstructionTask(listTaskType);
			grc.addItemData(cellData);
			cellData.addItemData(graphicObject);
			cellData.setInstructModel(new CellModel(parentModel));
		}
		parentModel.popState();

		// Add Cell for Description
		parentModel.pushState();
		if (!parentModel.setCurrentTag("descriptioncellmodel", parentModel.getCurrentNode()) )
		throw new Exception("Tag not found: descriptioncellmodel");
		CellData cellData2 = new CellData(grc, 1062);
		cellData2.setInstructModel(new CellModel(parentModel));
		parentModel.popState();

		// Push State and Initialize ParagraphData Object
		parentModel.pushState();
		if ( !parentModel.setCurrentTag("itemparagraphmodel", parentModel.getCurrentNode()) ) {
			parentModel.setCurrentTag("itemdefaultparagraphmodel");
		}
		ParagraphData pData = new ParagraphData(cellData2, itemNode, parentModel);

		parentModel.popState();

		// Add Paragraph Data
		cellData2.addItemData(pData);
		grc.addItemData(cellData2);

		addItemData(grc);
		
		// The description cell is returned so the caller can add further content beside the
		// graphic.
		return cellData2;
	}

	/**
	 *	Gets the horizontal cell-cell gap
	 *
	 * @return		Cell-cell gap in pixels
	 */
	
	@Override
	public int getHorizontalCellGap() {
		if ( getInstructModel() != null ) {
			return ((ListModel) getInstructModel()).getHorizontalCellGap();
		}
		else {
			return -1;
		}
	}
	 
	/**
	 *	Gets the punctuation type for ordered lists
	 *
	 * @return		Punctuation type code
	 */
	 
	public int getPunctuationType() {
		if ( getInstructModel() != null ) {
			return ((ListModel) getInstructModel()).getPunctuationType();
		}
		else {
			// The default punctuation type is 10004, and the punctuation string is null when there
			// is no model.
			return 10004;
		}
	}
	 
	/**
	 *	Tests whether item matches specified accession number
	 *
	 * @param			itemNode				Item Node of data
	 * @return			true if item matches
	 */
	private boolean hasAccessionNumber(ItemNode itemNode) {
		int tagID = 0;
		ItemAttribute itemAttribute;
		String itemAccession;

		itemNode.setItemAttrib();
		for (itemAttribute = itemNode.getFirstAttribute(); itemAttribute != null; itemAttribute = itemNode.getNextAttribute() ) {
			tagID = itemAttribute.getTagType();
			switch ( tagID ) {
				case 2146:
					getParent();
					itemAccession = getItemDataManager().getItemInfoData().getAccessionNumber();					
					// The match ignores case, and it fails whenever either accession value is
					// null.
					if ( itemAccession != null && itemAttribute.getStringValue() != null && 
						itemAttribute.getStringValue().compareToIgnoreCase(itemAccession) == 0 ) {
						return true;
					}
					break;
				default:
					break;
			}
		}
		return false;
	}
	

	/**
	 *	Gets the punctuation string that follows the list numbers when alphabetic or numeric
	 *
	 * @return		Punctuation string following numbers
	 */
	 
	public String getPunctuationString() {
		if ( getInstructModel() != null ) {
			return ((ListModel) getInstructModel()).getPunctuationString();
		}
		else {
			return null;
		}
	}
	 
	/**
	 *	Gets the font to use with label punctuation
	 *
	 *	@return			Font for label punctuation
	 */
	 
	public ItemFont getLabelPunctuationFont() {
		ItemFont listPunctuationFont;
		// With no model font, the list's own font is used unchanged.
		listPunctuationFont = super.getItemFont();
		if ( getInstructModel() != null && ((ListModel) getInstructModel()).getLabelPunctuationFont() != null )  {
			listPunctuationFont = ((ListModel) getInstructModel()).getLabelPunctuationFont();

			// Apply Inherit Abilities
			if ( listPunctuationFont.isInheritFaceName() && super.getItemFont().getFontName() != null ) {
				listPunctuationFont.setFontName(super.getItemFont().getFontName());
			}
			if ( listPunctuationFont.isInheritSize() && super.getItemFont().getSize() != -1 ) {
				listPunctuationFont.setFontSize(super.getItemFont().getSize());
			}
			if ( listPunctuationFont.isInheritStyle() ) {
				listPunctuationFont.setFontItalic(super.getItemFont().isItalic());
			}
			if ( listPunctuationFont.isInheritWeight() ) {
				listPunctuationFont.setFontBold(super.getItemFont().isBold());
			}
		}
		return listPunctuationFont;
	}
	 
	/**
	 *	Gets the minimum spacing between ordered list items
	 *
	 * @return		Minimum list spacing in pixels,  default is 5.
	 */
	 
	public int getMinSpacing() {
		if ( getInstructModel() != null ) {
			return ((ListModel) getInstructModel()).getMinSpacing();
		}
		else {
			// The defaults here are a minimum spacing of 5 and a long-name multiple of 8.
			return 5;
		}
	}

	/**
	 *	Gets the minimum multiple for adding long alphabetical names to the list spacing
	 *
	 * @return		Multiple for long names. Default is 8
	 */
	 
	public int getMinLongName() {
		if ( getInstructModel() != null ) {
			return ((ListModel) getInstructModel()).getMinLongName();
		}
		else {
			return 8;
		}
	}

	/**
	 *	Gets the header cell width
	 *
	 * @return		Always 0
	 */
	
	@Override
	public float getHeaderCellWidth() {
		return 0.0f;
	}
	
	/**
	 *	Gets the response cell width
	 *
	 * @return		Always 0
	 */
	
	@Override
	public float getResponseCellWidth() {
		return 0.0f;
	}
	
	/**
	 *	Gets the extra spacing between lines within the same cell
	 *
	 * @return		Extra line leading
	 */
	public float getLineLeadingSpacing() {
		if ( getInstructModel() != null ) {
			return ((ListModel) getInstructModel()).getLineLeadingSpacing();
		}
		else {
			return 0.0f;
		}
	}

	/**
	 *	Tests whether to automatically determine the line leading
	 *
	 * @return		true if to automatically determine
	 */
	public boolean isAutoLineLeading() {
		if ( getInstructModel() != null ) {
			return ((ListModel) getInstructModel()).isAutoLineLeading();
		}
		else {
			// With no model, automatic and even line leading both default to true, and extra
			// leading defaults to 0.
			return true;
		}
	}

	/**
	 *	Tests whether to evenly space line leading within each cell
	 *
	 * @return		true if to evenly space line leading
	 */
	public boolean isEvenSpaceLineLeading() {
		if ( getInstructModel() != null ) {
			return ((ListModel) getInstructModel()).isEvenSpaceLineLeading();
		}
		else {
			return true;
		}
	}
	 
	/**
	 *	Gets the color for border lines
	 *
	 * @return		Color for border lines, or the default color
	 */
	
	@Override
	public java.awt.Color getBorderColor() {
		if ( getInstructModel() != null && ((ListModel) getInstructModel()).getBorder() != null ) {
			return ((ListModel) getInstructModel()).getBorder().getColor();
		}
		else {
			// With no border model, the border falls back to the default back colour, width 1 and
			// type 15001, and hasBorder() returns false.
			return DEFAULT_BACK_COLOR;
		}
	}
	 
	/**
	 *	Get width of border lines 
	 *
	 * @return			Border line width
	 */
	
	@Override
	public int getBorderWidth() {
		if ( getInstructModel() != null && ((ListModel) getInstructModel()).getBorder() != null ) {
			return ((ListModel) getInstructModel()).getBorder().getWidth();
		}
		else {
			return 1;
		}
	}
	 
	/**
	 *	Gets the type of border around this table
	 *
	 * @return			border type
	 */
	
	@Override
	public int getBorderType() {
		if ( getInstructModel() != null && ((ListModel) getInstructModel()).getBorder() != null ) {
			return ((ListModel) getInstructModel()).getBorder().getBorderType();
		}
		else {
			return 15001;
		}
	}
	 
	/**
	 *	Tests whether this element has a border around it
	 *
	 * @return			true if this element has a border
	 */
	
	@Override
	public boolean hasBorder() {
		if ( getInstructModel() != null && ((ListModel) getInstructModel()).getBorder() != null ) {
			return ((ListModel) getInstructModel()).hasBorder();
		}
		return false;
	}

	/**
	 *	Tests whether the cells overlap along the left border
	 *
	 * @return			true if cells overlap along the left border
	 */
	@Override
	public boolean isLeft() {
		return false;
	}
	 
	/**
	 *	Tests whether the cells overlap along the right border
	 *
	 * @return			true if cells overlap along the right border
	 */
	  
	@Override
	public boolean isRight() {
		return false;
	}

	/**
	 *	Gets the hanging indent
	 *
	 * @return			Hanging Indent
	 */
	 
	public float getHangingIndent() {
		if ( getInstructModel() != null ) {
			return ((ListModel) getInstructModel()).getHangingIndent();
		}
		else {
			return 0.0f;
		}
	}

	/**
	 *	Gets the vertical cell-cell gap
	 *
	 * @return		Cell-cell gap in pixels
	 */
	@Override
	public int getVeritcalCellGap() {
		return -1;
	}

	/**
	 *	Returns whether content should be placed at the bottom of the cell
	 *
	 * @return		Always false
	 */
	@Override
	public boolean isBottom() {
		return false;
	}

	/**
	 *	Gets the CTL list style type for this list object
	 *
	 * @return		CTL list style type
	 */
	
	public int getnCTLstyleType() {
		return listStyle;
	}

	public void checkListStyles(ItemNode itemNode, ItemNode parentModel) throws Exception {
		int tagId;
		ItemAttribute attr;
		String styleString;
		
		// Process Attributes
		itemNode.setItemAttrib();
		for ( attr = itemNode.getFirstAttribute(); attr != null; attr = itemNode.getNextAttribute() ) {
			tagId = attr.getTagType();
			switch ( tagId ) {
			case 2249:
					listStyle = readStyle(attr);
					break;
				default:
					break;
			}
		}
		
		// A style of 0 skips matching, so the generic list model stays current.
		if (listStyle != 0) {
			
			styleString = styleName(listStyle);
	
			if (styleString.length() <= 0) throw new Exception("Style attribute is missing");
			
			if (parentModel.getTagType() == 3339) {
				// The style-specific model is looked up among the children of the parent node's
				// current node. The list fails if no ordered or unordered model carries this style
				// name.
				if (!parentModel.setCurrentTag("unorderedlistmodel", parentModel.getParentNode().getCurrentNode(), styleString)) {
					throw new Exception("Unordered List styles do not match");
				}
			} else if (parentModel.getTagType() == 3340) {
				if (!parentModel.setCurrentTag("orderedlistmodel", parentModel.getParentNode().getCurrentNode(), styleString)) {
					throw new Exception("Ordered List styles do not match");
				}
			}
		}
	
	}
	
	/**
	 * This is a reverse lookup in the style map, so 5 gives "1b" and 3 gives "3". A value not in
	 * the map falls back to its decimal text, so 9 gives "9".
	 */
	private String styleName(int counter) {
		String style = null;
		
		if ( styleMap == null ) initStyleMap();
		
		boolean found = false;
		for ( Object keyObj: styleMap.keySet()) {
			String key;
			key = keyObj.toString();
			if (styleMap.get(key).intValue() == counter) {
				found = true;
				style = key;
			}
		}
		if (!found) {
			style = Integer.toString(counter);
		}
		
		return style;
	}
	
	
	private void initStyleMap() {
		
		// Codes 1 to 4 are the plain styles and 5 to 8 are their "b" variants, covering eight
		// entries in all.
		styleMap = new HashMap<String, Integer>(8);
		styleMap.put("1", 1);
		styleMap.put("2", 2);
		styleMap.put("3", 3);
		styleMap.put("4", 4);
		styleMap.put("1b", 5);
		styleMap.put("2b", 6);
		styleMap.put("3b", 7);
		styleMap.put("4b", 8);
		
	}
	
	private int readStyle(ItemAttribute attr) throws Exception {
		int style;
		
		if ( styleMap == null ) initStyleMap();
		
		String str = attr.getStringValue();
		// Named styles map to their codes, so "2b" gives 6. Any other text is read as a plain
		// integer, so "12" gives 12.
		if (styleMap.get(str) == null) {
			style = -1;
			style = attr.getIntValue();
		} else {
			style = styleMap.get(str).intValue();
		}
		
		return style;
	}
	
	
	/**
	 * Each recognised child becomes its own row holding a single cell of kind 1070. Unrecognised
	 * children are skipped.
	 */
	protected void addStandAloneRows(ItemNode itemNode, ItemNode parentModel) throws Exception {

		int tagID;
		itemNode.pushState();

		// Now Process Tagged Data
		if (itemNode.setToChild()) {
			do {
				tagID = itemNode.getTagType();
				switch (tagID) {
					case 2419:
						GridChoiceRow grcbut = new GridChoiceRow(this, itemNode, parentModel);
						parentModel.pushState();
						CellData dcb = new CellData(grcbut, 1070);
						dcb.updateData(itemNode, parentModel);
						parentModel.popState();
						grcbut.addItemData(dcb);
						addItemData(grcbut);
						break;
					case 2292: // code grid
						parentModel.pushState();
						GridChoiceRow gcg = new GridChoiceRow(this, itemNode, parentModel);
						CellData dcg = new CellData(gcg, 1070);
						parentModel.pushState();
						// The code grid is built under the model named by parentTag, or
						// itemdisplaymodel when that is missing.
						setCurrentParent(parentModel, parentTag);

						dcg.addItemData(new TableCodeGrid(this, itemNode, parentModel));
						gcg.addItemData(dcg);
						addItemData(gcg);
						parentModel.popState();
						parentModel.popState();
						break;
					case 2159: // image

						GridChoiceRow grcim = new GridChoiceRow(this, itemNode, parentModel);

						parentModel.pushState();
						CellData dcim = new CellData(grcim, 1070);

						dcim.addItemData(new StandAloneImage(this, itemNode, parentModel).getGraphicData());
					
						parentModel.popState();

						grcim.addItemData(dcim);
						addItemData(grcim);
						break;
					case 5001: // Table
						parentModel.pushState();
						updateTable(this, itemNode, parentModel);
						parentModel.popState();
						break;
					default:
						break;
				}
			} while (itemNode.setToNext());
		}
		itemNode.popState();
	}

	public void updateStandAloneCode(ListData inst, 
	                                  ItemNode itemNode, 
									   ItemNode parentModel) throws Exception {

		// Push item node parentModel for later recall
		parentModel.pushState();
				
				
		GridChoiceRow gcg = new GridChoiceRow(this, itemNode, parentModel);
		CellData dcg = new CellData(gcg, 1070);
		setCurrentParent(parentModel, parentTag);
		dcg.addItemData(new CodeData(this, itemNode, parentModel));
		gcg.addItemData(dcg);
		addItemData(gcg);
			
		parentModel.popState();
	}

	public void updateTable(ListData inst, 
	                                   ItemNode itemNode, 
									    ItemNode parentModel) throws Exception {

		// Push item node parentModel for later recall
		parentModel.pushState();
				
		GridChoiceRow gcg = new GridChoiceRow(this, itemNode, parentModel);
		CellData dcg = new CellData(gcg, 1070);
		// The table is built under the model named by getParentTag(), with the same fallback to
		// itemdisplaymodel.
		setCurrentParent(parentModel, getParentTag());
		dcg.addItemData(new TableWrapper(this, itemNode, parentModel));
		gcg.addItemData(dcg);
		addItemData(gcg);
		parentModel.popState();
	}
	public void setCurrentParent(ItemNode parentModel, String tag) throws Exception {
		
		// The given tag is tried first, then itemdisplaymodel. The call throws only when both are
		// missing or the tag is null with no display model.
		if ((tag != null && parentModel.setCurrentTag(tag)) || parentModel.setCurrentTag("itemdisplaymodel")) {
			// ok
		} else {
			throw new Exception("Tag not found: " + tag);
		}
	}
	
	public String getParentTag() {
		return parentTag;
	}

}
