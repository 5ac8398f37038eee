/*
 * Parses a test component set node, which is accepted only with opening tag 19. parseTagData
 * collects the units found under tag 210 into the component data's list, logs and skips any other
 * tag, and stores the list even when it is empty. parseTagParam reads nothing for this node.
 */
package org.synorel.ibt.delivery.server.model.parse;

import java.util.ArrayList;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.exception.InvalidDataException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is to handle Test component set tag.
 * 
 */
public class ParseTestCompSet extends ParseNodeBase {

	/******************************************************************************
	 * Member Variables of class
	 *******************************************************************************/

	private static final Logger Log = LoggerFactory
			.getLogger(ParseTestCompSet.class);

	private static final long serialVersionUID = -566327023592962106L;

	/******************************************************************************
	 * Member Functions of class
	 *******************************************************************************/

	/**
	 * Constructor.
	 * 
	 * @param pkgId
	 *            String
	 * @param data
	 *            byte[]
	 */
	public ParseTestCompSet(String pkgId, byte[] data) {
		super(pkgId);
		setRawData(data);
	}

	/**
	 * check data.
	 * 
	 */
	@Override
	protected void isValidData() throws InvalidDataException {
		int tag = parseTag();
		// Moves past the two bytes after the tag before checking it, so the position moves even
		// when the tag is rejected.
		setCurrentPosition(this.getCurrentPosition() + 2);
		if (tag != 19) {
			throw new InvalidDataException("Invalid Test Comp Set Tag: " + tag);
		}
	}

	@Override
	protected void parseTagData() {
		int tagInt = 0;
		setRawDataSize(parseTagSize());
		ArrayList<CompDataBase> compList = new ArrayList<CompDataBase>();

		while (getRawDataSize() > 0) {
			tagInt = parseTag();

			switch (tagInt) {
			case 210:
				// A null unit result is dropped from the list.
				CompDataBase compDataUnit = parseCompUnit(this);
				if (compDataUnit != null) {
					compList.add(compDataUnit);
				}
				break;

			default:
				Log.info("Skipping Unsupported Test Set Tag: {}", tagInt);
				skipUnknowSection();
			}
		}
		getCompData().setCompList(compList);
	}

	/**
	 * Reads nothing, so the read position stays where it was.
	 */
	@Override
	protected void parseTagParam() {
	}

}
