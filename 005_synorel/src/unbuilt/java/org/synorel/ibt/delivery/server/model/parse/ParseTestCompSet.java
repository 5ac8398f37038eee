package org.synorel.ibt.delivery.server.model.parse;

import java.util.ArrayList;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.exception.InvalidDataException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses a test comp set node, whose header tag must be 19; its only children are component units
 * from tag 210.
 */
public class ParseTestCompSet extends ParseNodeBase {

	private static final Logger logger = LoggerFactory.getLogger(ParseTestCompSet.class);

	private static final long serialVersionUID = -566327023592962106L;

	/** Constructor with package ID **/
	public ParseTestCompSet(String packageID, byte[] rawData) {
		super(packageID);
		setRawData(rawData);
	}

	/** Check test comp set data **/
	@Override
	protected void isValidData() throws InvalidDataException {
		int tag = parseTag();
		setCurrentPosition(getCurrentPosition() + 2);
		if (tag != 19) {
			throw new InvalidDataException("Invalid Test Comp Set Tag: " + tag);
		}
	}

	/** Parse TCS tag data **/
	@Override
	protected void parseTagData() {

		// get total data size for parsing data
		setRawDataSize(parseTagSize());

		// create new TCS comp list
		ArrayList compDataList = new ArrayList<>();

		// start parsing TCS data
		while (getRawDataSize() > 0) {
			int tag = parseTag();
			switch (tag) {
			case 210:
				// parse component data
				CompDataBase compData = parseCompUnit(this);
				// A null component is not added, so the list holds only parsed units.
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

	/** Parse TCS parameters **/
	@Override
	protected void parseTagParam() {

	}
}
