/*
 * Fills an ItemData by walking tagged sections over the whole raw byte array until the remaining
 * size reaches zero. Tag 1 carries the item reference, made up of the component ID and optional
 * attributes. Other tags set the set ID, time limit, calculator, item group and view buttons, and
 * unknown tags are skipped. Image tags 829 to 832 attach to the most recent view button, so a
 * button tag must come before its images.
 */
package org.synorel.ibt.delivery.server.model.parse;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.common.componentdata.ItemData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemGroupData;
import org.synorel.ibt.delivery.server.common.exception.InvalidDataException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses data for an Item component.
 */
public class ParseItem extends ParseLeafBase {
	
	/**
	 * Logger for this class
	 */
	private static final Logger logger = LoggerFactory.getLogger(ParseItem.class);

	private static final long serialVersionUID = -1875534509205571838L;

	public ParseItem(String pkgId, byte[] data) {
		super(pkgId);

		setRawData(data);
	}

	protected void parseData(ItemData itemData, boolean mst)
			throws InvalidDataException {

		if (itemData == null) {
			throw new InvalidDataException("ParseItem.getData() - itemData is null");
		}

		// The whole array counts as this item's data.
		setRawDataSize(getRawData().length);
		
		ButtonAttributes buttonAttributes = null;
		
		// Holds the last button tag seen (843 or 844). It stays 0 when mst is true, and image tags
		// are then skipped.
		int buttonType = 0;

		while (getRawDataSize() > 0) {
			// parse tag ID
			int tag = parseTag();
			
			// button image tags
			if((tag >= 829) && (tag <= 832)){
				switch(buttonType){
				case 843:
				case 844:
					parseButtonImages(tag, buttonAttributes);
					break;
				default:
					skipUnknowSection();
				}
				continue;
			}

			switch (tag) {
			case 1:
				// The reference size is read at the cursor, and then four bytes are passed before
				// the ID.
				int itemRefSize = ParseUtility.byteToInt(getRawData(), getCurrentPosition());

				// skip item reference size
				setCurrentPosition(getCurrentPosition() + 4);

				// skip item reference ID
				ParseUtility.byteToInt(getRawData(), getCurrentPosition());
				setCurrentPosition(getCurrentPosition() + 2);

				// parse data string
				itemData.setCompId(parseCompID().getData());

				// Attributes are parsed only while the cursor is still short of itemRefSize.
				if (getCurrentPosition() < itemRefSize) {
					// step back over the tag ID size
					setCurrentPosition(getCurrentPosition() - 2);

					String[] attributeString = parseAttribute();

					itemData.setAttribute(attributeString);
				}

				// This branch moves the cursor itself, so the remaining size is lowered by the
				// whole reference block in one step.
				setRawDataSize(getRawDataSize() - itemRefSize);
				break;

			case 29:
				StrTagData strTagData = parseStrDataSection();

				itemData.setSetCompId(strTagData.getData());
				break;

			case 390:
				IntTagData intData = parseIntDataSection();
				itemData.setTimeLimit(intData.getData());
				break;

			case 379:
				// Inverted: a stored 0 turns the calculator on, and any other value turns it off.
				itemData.setCalculatorOn((parseIntDataSection().getData() == 0));
				break;

			case 843:
				parseIntDataSection();
				// With mst set, the value is still read, but no button is created and buttonType
				// stays unchanged.
				if(!mst){
					buttonAttributes = new ButtonAttributes(ToolbarButton.TOOL_VIEW_TEXT);
					itemData.setViewText(buttonAttributes);
					buttonType = 843;					
				}
				break;

			case 844:
				parseIntDataSection();
				if(!mst){
					buttonAttributes = new ButtonAttributes(ToolbarButton.TOOL_VIEW_QUESTION);
					itemData.setViewQuestion(buttonAttributes);
					buttonType = 844;
				}
				break;
				
			case 28:
				StrTagData strData = parseStrDataSection();
				
				// The group carries only its component ID here.
				ItemGroupData itemGroupData = new ItemGroupData();
				itemGroupData.setCompId(strData.getData());
				
				itemData.setItemGroupData(itemGroupData);
				break;

			default:
				logger.info("Skipping Unsupported Item Tag: {}", tag);
				skipUnknowSection();
				break;
				
			}
		}
	}

}
