package org.synorel.ibt.delivery.server.model.parse;

import java.util.ArrayList;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.exception.InvalidDataException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses a test set node, whose header tag must be 6; its children are component units from tag
 * 210.
 */
public class ParseTestSet extends ParseNodeBase {

	private static final Logger logger = LoggerFactory.getLogger(ParseTestSet.class);

	private static final long serialVersionUID = 980867991873795847L;

	/** Constructor with package ID **/
	public ParseTestSet(String packageID, byte[] rawData) {
		super(packageID);
		setRawData(rawData);
	}

	/** Check test set data **/
	@Override
	protected void isValidData() throws InvalidDataException {
		int tag = parseTag();
		setCurrentPosition(getCurrentPosition() + 2);
		if (tag != 6) {
			throw new InvalidDataException("Invalid Test Set Tag: " + tag);
		}
	}

	/** Parse TSS tag data **/
	@Override
	protected void parseTagData() {

		// get total data size for parsing data
		setRawDataSize(parseTagSize());

		// create new TSS comp list
		ArrayList compDataList = new ArrayList<>();

		// start parsing TSS data
		while (getRawDataSize() > 0) {
			int tag = parseTag();
			switch (tag) {
			case 210:
				// parse component data
				CompDataBase compData = parseCompUnit(this);
				// A null component is left out of the list.
				if (compData != null) {
					compDataList.add(compData);
				}
				break;
			default:
				// skip unknown data or unsupported tag
				logger.info("Skipping Unsupported Test Set Tag: {}", tag);
				skipUnknowSection();
			}
		}

		// save component data
		getCompData().setCompList(compDataList);
	}

	/** Parse tag parameters **/
	@Override
	protected void parseTagParam() {
		// get total data size for parsing data
		setRawDataSize(parseTagSize());

		// start parsing TSS param data
		while (getRawDataSize() > 0) {
			int tag = parseTag();
			switch (tag) {
			case 601:
				// value ignored
				parseStrDataSection();
				break;
			case 632:
				// value ignored
				parseStrDataSection();
				break;
			default:
				logger.info("Skipping Unsupported TSS Tag: {}", tag);
				// Unknown tags skip their whole section, so parsing can go on with the tags that
				// follow.
				skipUnknowSection();
			}
		}
	}
}
