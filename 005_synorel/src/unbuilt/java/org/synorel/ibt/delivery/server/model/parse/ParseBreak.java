/*
 * Reads one fixed-size break record from a byte array into a BreakUnitData, moving a shared cursor
 * forward two bytes for each field it reads. parseData checks the stored size and the time limit
 * and throws InvalidDataException when either is out of range. When it throws, the data object may
 * already hold its component ID.
 */
package org.synorel.ibt.delivery.server.model.parse;

import org.synorel.ibt.delivery.server.common.componentdata.BreakUnitData;
import org.synorel.ibt.delivery.server.common.exception.InvalidDataException;

public class ParseBreak extends ParseLeafBase {

	private static final long serialVersionUID = -1588687703658548352L;

	private String breakPart;

	public ParseBreak(String pkgId, byte[] rawData, String breakPart) {
		super(pkgId);
		setRawData(rawData);
		// Suffix added after "ETSBRK" to form the component ID; for example, "1" gives "ETSBRK1".
		this.breakPart = breakPart;
	}

	public void parseData(BreakUnitData data) throws InvalidDataException {
		if (data == null) {
			throw new InvalidDataException(
					"ParseBreak.getData() - BreakUnitData is null");
		}

		data.setCompId("ETSBRK" + breakPart);

		// Moves past the two bytes that come before the size field.
		setCurrentPosition(getCurrentPosition() + 2);

		// parse the data size
		setRawDataSize(ParseUtility.byteToInt(getRawData(),
				getCurrentPosition()));
		setCurrentPosition(getCurrentPosition() + 2);

		// The payload must be exactly 8 bytes. The two fields read below take four of them, and
		// the last step skips the other four (8 - 4).
		if (getRawDataSize() != 8) {
			throw new InvalidDataException("ParseBreak.getData() - Break data is "
					+ getRawDataSize() + ", but should be 8.");
		}

		// Parse time limit
		int timeLimit = ParseUtility.byteToInt(getRawData(),
				getCurrentPosition());
		setCurrentPosition(getCurrentPosition() + 2);

		// A time limit of zero or less is rejected, and data then keeps its component ID but gets
		// no time limit.
		if (timeLimit <= 0) {
			throw new InvalidDataException(
					"ParseBreak.getData() - break time limit is "
							+ timeLimit
							+ " but should be an integer value greater than 0");
		}
		data.setTimeLimit(timeLimit);

		// Parse "mandatory" attribute
		int mandatoryValue = ParseUtility.byteToInt(getRawData(),
				getCurrentPosition());
		setCurrentPosition(getCurrentPosition() + 2);

		// Only a stored value of exactly 1 means mandatory; 0, 2 or any other value gives false.
		data.setMandatory((mandatoryValue == 1));

		// skip any remaining data
		setCurrentPosition(getCurrentPosition() + (getRawDataSize() - 4));
	}

}
