/*
 * Parses a test set node, which is accepted only with opening tag 6. parseTagData reads tags until
 * the remaining size is used up. It gathers the units found under tag 210 into a list that
 * replaces the component data's list, and logs and skips anything else. parseTagParam walks the
 * parameter section only to consume it: the string values of tags 601 and 632 are read and
 * dropped, and other tags are skipped.
 */
package org.synorel.ibt.delivery.server.model.parse;

import java.util.ArrayList;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.exception.InvalidDataException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is to handle Test Set tag.
 * 
 */
public class ParseTestSet extends ParseNodeBase {

	/******************************************************************************
	 * Member Variables of class
	 *******************************************************************************/

	private static final Logger Log = LoggerFactory
			.getLogger(ParseTestSet.class);

	private static final long serialVersionUID = 980867991873795847L;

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
	public ParseTestSet(String pkgId, byte[] data) {
		super(pkgId);
		setRawData(data);
	}

	/**
	 * Check that data stored is valid Test Set.
	 * 
	 */
	@Override
	protected void isValidData() throws InvalidDataException {
		int tag = parseTag();
		// Moves past the two bytes after the tag before the check, so the position moves even on
		// failure.
		setCurrentPosition(this.getCurrentPosition() + 2);
		if (tag != 6) {
			throw new InvalidDataException("Invalid Test Set Tag: " + tag);
		}
	}

	/**
	 * parse Test set tag.
	 * 
	 */
	@Override
	protected void parseTagData() {
		int tagInt = 0;
		setRawDataSize(parseTagSize());
		ArrayList<CompDataBase> compList = new ArrayList<CompDataBase>();

		while (getRawDataSize() > 0) {
			tagInt = parseTag();

			switch (tagInt) {
			case 210:
				// Units that parse to null are left out of the list.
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
	 * parse test set parameter tags.
	 * 
	 */
	@Override
	protected void parseTagParam() {
		int tagInt = 0;
		setRawDataSize(parseTagSize());

		while (getRawDataSize() > 0) {
			tagInt = parseTag();

			switch (tagInt) {
			case 601:
				// The string values of tags 601 and 632 are read only to move past them. Nothing
				// is stored.
				parseStrDataSection();
				break;

			case 632:
				parseStrDataSection();
				break;

			default:
				Log.info("Skipping Unsupported TSS Tag: {}", tagInt);
				skipUnknowSection();
			}
		}
	}
}
