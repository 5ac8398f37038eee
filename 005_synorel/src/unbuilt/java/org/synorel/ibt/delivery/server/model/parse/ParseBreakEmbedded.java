/*
 * Decodes a block of embedded break definitions from a byte array into a list of
 * BreakEmbeddedData, one per counted entry. parseData reads a header of tag, size and count, then
 * checks that the size matches the count. It then reads five two-byte fields per entry. Every
 * entry gets the same component and parent IDs that were given to the constructor.
 */
package org.synorel.ibt.delivery.server.model.parse;

import java.util.ArrayList;

import org.synorel.ibt.delivery.server.common.componentdata.BreakEmbeddedData;
import org.synorel.ibt.delivery.server.common.exception.InvalidDataException;

public class ParseBreakEmbedded extends ParseLeafBase {

	private static final long serialVersionUID = 3850579105163484676L;

	private String compID;

	private String parentID;

	public ParseBreakEmbedded(String pkgId, byte[] rawData, String parentCompId,
			String compId) {
		super(pkgId);
		setRawData(rawData);

		this.parentID = parentCompId;
		this.compID = compId;
	}

	public ArrayList<BreakEmbeddedData> parseData() throws InvalidDataException {

		// skip tag field
		setCurrentPosition(getCurrentPosition() + 2);

		// parse the data size
		setRawDataSize(ParseUtility.byteToInt(getRawData(),
				getCurrentPosition()));
		setCurrentPosition(getCurrentPosition() + 2);

		// parse count field
		int count = ParseUtility.byteToInt(getRawData(), getCurrentPosition());
		setCurrentPosition(getCurrentPosition() + 2);

		// Each entry is five two-byte fields, so 10 bytes per entry plus a fixed 6. For example,
		// count 3 needs a size of 36, and count 0 needs 6 and returns an empty list.
		int expectedSize =
				(10 * count) // size of definition * quantity
						+ 4
						+ 2;

		// A mismatch throws before any entry is read, so no partial list is ever returned.
		if (expectedSize != getRawDataSize()) {
			throw new InvalidDataException(
					"ParseEmbeddedBreak.getData() - EmbeddedBreak data is "
							+ getRawDataSize() + ", but should be "
							+ expectedSize + ".");
		}

		ArrayList<BreakEmbeddedData> result = new ArrayList<BreakEmbeddedData>();
		for (int i = 0; i < count; i++) {
			// create item obj
			int breakIdentifier = ParseUtility.byteToInt(getRawData(),
					getCurrentPosition());
			setCurrentPosition(getCurrentPosition() + 2);

			// periodic flag
			int tagData = ParseUtility.byteToInt(getRawData(),
					getCurrentPosition());
			setCurrentPosition(getCurrentPosition() + 2);

			// Any value above zero counts as set; only zero gives false. The same rule applies to
			// the two flags below.
			boolean isPeriodic = (tagData > 0);

			// time limit
			tagData = ParseUtility.byteToInt(getRawData(), getCurrentPosition());
			setCurrentPosition(getCurrentPosition() + 2);

			// The stored value is in minutes; for example, 5 becomes 300 seconds.
			int timeLimit = tagData * 60;// convert min. to sec.

			// mandatory flag
			tagData = ParseUtility.byteToInt(getRawData(), getCurrentPosition());
			setCurrentPosition(getCurrentPosition() + 2);

			boolean isMandatory = (tagData > 0);

			// leave break on interruption flag
			tagData = ParseUtility.byteToInt(getRawData(), getCurrentPosition());
			setCurrentPosition(getCurrentPosition() + 2);

			boolean isLeavingBreakOnInterruption = (tagData > 0);

			BreakEmbeddedData breakEmbeddedData =
					new BreakEmbeddedData(breakIdentifier, timeLimit,
							isPeriodic, isMandatory, isLeavingBreakOnInterruption);
			// All entries share the constructor's IDs, so breakIdentifier is the only thing that
			// tells them apart.
			breakEmbeddedData.setCompId(compID);
			breakEmbeddedData.setParentCompId(parentID);

			result.add(breakEmbeddedData);
		}

		return result;
	}

}
