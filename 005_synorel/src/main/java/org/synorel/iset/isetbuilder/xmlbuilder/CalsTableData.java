/*
 * Builds a table instruction (task 1131) from a table node. The table's own attributes fill the
 * table-level fields. Each title child becomes a TitleData, and each tgroup child becomes a body
 * instruction (task 1132) holding colspec, header and body items. Tgroup attributes overwrite the
 * tgroup fields for every tgroup, so after construction those fields hold the values of the last
 * tgroup read. The item node and the root node are saved with pushState and restored with popState
 * around each walk.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

public class CalsTableData extends XmlInstructionBase {


	private int frameType; 
	/**
	 * Stays -1 when no tgroup has the attribute; a later tgroup without it keeps the earlier
	 * tgroup's value.
	 */
	private int tgroupColSep = -1; // Tgroup Colsep Style
	private int tableColSep = -1;
	private int tgroupRowSep = -1; //Tgroup RowSep
	private int tableRowSep = -1;
	private int pgWide; 
	private int tgroupHorzAlignment;
	private int numberOfCols;
	/**
	 * Counts the colspec children of the tgroup being read and is reset to 0 at each tgroup, so
	 * after construction it holds the last tgroup's count.
	 */
	private int numberOfColSpecs;
	private String calsTableType;
	private String tgroupAlignCharacter;
	private int tgroupCharOff;
	/**
	 * Set once any tgroup has a colspec and never cleared, so it gates the colspec check for every
	 * later tgroup too.
	 */
	private boolean hasColSpecs;

	//Copy Constructor
	public CalsTableData(CalsTableData copysrc) throws Exception {
		// Base state comes from the base copy constructor; the fields below are assigned one by
		// one, and the two strings share the source's references.
		super(copysrc);

		frameType = copysrc.frameType;
		tgroupColSep=copysrc.tgroupColSep;
		tgroupRowSep=copysrc.tgroupRowSep;
		pgWide=copysrc.pgWide ;
		tableColSep=copysrc.tableColSep ;
		tableRowSep=copysrc.tableRowSep ;
		tgroupHorzAlignment=copysrc.tgroupHorzAlignment;
		numberOfCols=copysrc.numberOfCols ;
		numberOfColSpecs=copysrc.numberOfColSpecs ;
		calsTableType=  copysrc.calsTableType;
		tgroupAlignCharacter = copysrc.tgroupAlignCharacter;
		tgroupCharOff = copysrc.tgroupCharOff;
		hasColSpecs=  copysrc.hasColSpecs ;
	}

        /**
         * The root node's position is saved before the children are built and restored after, so
         * any repositioning of it during the build is undone.
         */
        public CalsTableData(XmlInstructionBase parent, ItemNode currNode,
                        ItemNode rootNode) throws Exception {
                setInstructionTask(1131);

				setParent(parent);
				rootNode.pushState();
				// The pane number must be taken from the parent before buildChildren runs, because
				// each title copies it from this table.
				setPaneNumber(parent.getPaneNumber());
				buildChildren(currNode, rootNode);

				rootNode.popState();

	}

	private void buildChildren(ItemNode currNode, ItemNode rootNode)
			throws Exception {

		// Table attributes are read from the table node itself before the walk moves to its
		// children.
		readTableAttributes(currNode);
		currNode.pushState();
		boolean isDone = currNode.setToChild();
		while (isDone) {

			switch (currNode.getTagType()) {
			case 4021:
				TitleData title = new TitleData(this, currNode, rootNode);
				title.setPaneNumber(this.getPaneNumber());
				addItemData(title);
				title.setPaneNumber(this.getPaneNumber());
				break;

			case 5003:

				// Colspec, header and body items are collected in this separate body instruction,
				// though each is built with the table as its parent; the body joins the table only
				// after all its children are read.
				XmlInstructionBase body = new XmlInstructionBase();
				body.setParent(this);
				body.setInstructionTask(1132);
				//table -> tgroupelement.getattrib		
				readTgroupAttributes(currNode);
				currNode.pushState();
				numberOfColSpecs = 0;
				boolean issubDone = currNode.setToChild();
				while (issubDone) {

					switch (currNode.getTagType()) {
					case 5004:
						// Colspecs are counted per tgroup, matching numberOfCols, which holds
						// the current tgroup's value.
						numberOfColSpecs++;
						hasColSpecs = true ;
						body.addItemData(new TableColumnsData(this, currNode,
								rootNode));
						break;
					case 5005:
						body.addItemData(new TableHeaderData(this, currNode,
								rootNode));
						break;
					case 5006:
						body.addItemData(new TableBodyData(this, currNode,
								rootNode));
						break;
					default:
						break;
					}
					issubDone = currNode.setToNext();
				}

				// Example: a tgroup with cols=3 and four colspec children gives 4 > 3 and throws
				// before the body is added. Without a cols attribute, numberOfCols keeps its
				// earlier value (0 for the first tgroup), so any colspec fails the check.
				if (hasColSpecs && numberOfColSpecs > numberOfCols)
					throw new Exception("Number of ColSpecs cannot be greater than number of Cols");
				this.addItemData(body);
				currNode.popState();
				break;
			}

			isDone = currNode.setToNext();
		}

		// Repeats the check with the last tgroup's counts; with no tgroup child hasColSpecs stays
		// false and nothing is thrown.
		if(hasColSpecs)
		{
			if(numberOfColSpecs>numberOfCols)
			throw new Exception("Number of ColSpecs cannot be greater than number of Cols");
		}

		currNode.popState();
	}

        private void readTgroupAttributes(ItemNode currNode) {
		currNode.setItemAttrib();
		ItemAttribute currAttribute = currNode.getFirstAttribute();
		while (currAttribute != null) {

			switch (currAttribute.getTagType()) {
			case 5010:

				tgroupColSep = currAttribute.getIntValue();
				break;
			case 5011:
				tgroupRowSep = currAttribute.getIntValue();
				break;
			case 5013:
				numberOfCols = currAttribute.getIntValue();
				break;
			case 5018:
				tgroupAlignCharacter= currAttribute.getStringValue();
				break;
			case 5019:
				tgroupCharOff = currAttribute.getIntValue();
				break;
			case 2679:

				// maps the tgroup align value to the horizontal alignment type
				switch (currAttribute.getValueTagType()) {
				
				case 4009:
					tgroupHorzAlignment = 6002;
					break;
				case 4010:
					tgroupHorzAlignment = 6001;
					break;
				case 4011:
				    tgroupHorzAlignment = 6003;
				    break;
				case 5018:
					tgroupHorzAlignment = 8011;
					break;
					
				case 5033:
					tgroupHorzAlignment = 408;
					break;	

				}

				break;
			case 2249:
				calsTableType = currAttribute.getStringValue();
				break;
			}

			currAttribute = currNode.getNextAttribute();
		}
	}

        private void readTableAttributes(ItemNode currNode) {

		currNode.setItemAttrib();
		ItemAttribute currAttribute = currNode.getFirstAttribute();
		while (currAttribute != null) {

			switch (currAttribute.getTagType()) {
			case 5010:
				tableColSep = currAttribute.getIntValue();
				break;
			case 5011:
				tableRowSep = currAttribute.getIntValue();
				break;
			case 5012:
				pgWide = currAttribute.getIntValue();
				break;
			case 5009:

				// maps the frame attribute value to the frame type
				switch (currAttribute.getValueTagType()) {
				case 3500:
					frameType = 405;
					break;
				case 4006:
					frameType = 402;
					break;
				case 4007:
					frameType = 403;
					break;
				case 4015:
					frameType = 407;
					break;
				case 5026:
					frameType = 404;
					break;
				case 5028:
					frameType = 406;
					break;

				}

				break;

			}

			currAttribute = currNode.getNextAttribute();
		}

	}
        public int getTgroupColSep() {
		return tgroupColSep;
	}
        public int getTgroupRowSep() {
		return tgroupRowSep;
	}

	public int getTableRowSep() {
		return tableRowSep;
	}

	public int getTableColSep() {
		return tableColSep;
	}

	public int getPgWide() {
		return pgWide;
	}

	public int getTgroupHorzAlignment() {
		return tgroupHorzAlignment;
	}

	/**
	 * Returns the cols value of the last tgroup that carried one.
	 */
	public int getNumberofCols() {
		return numberOfCols;
	}

	public int getFrameType() {
		return frameType; // TABLE_FRAMES
	}
	
	public int getNumberofColsSpec() {
		return numberOfColSpecs;
	}
	
	public String getCalsTableType() {
		return calsTableType;
	}

	 
	 
	public int getNtgroupCharOff() {
		return tgroupCharOff;
	}

	public String getStrtgroupAlignCharacter() {
		return tgroupAlignCharacter;
	}
}
