/*
 * Only validates a component unit header: it reads the tag, moves past two size bytes, and throws
 * unless the tag is 210. Both parse hooks are empty, so no component data is filled in.
 */
package org.synorel.ibt.delivery.server.model.parse;

import org.synorel.ibt.delivery.server.common.exception.InvalidDataException;

public class ParseCmpUnit extends ParseNodeBase {

	private static final long serialVersionUID = 3443627929446137862L;

	public ParseCmpUnit(String pkgId, byte[] data) {
		super(pkgId);

		setRawData(data);
	}

	@Override
	protected void parseTagParam() {

	}

	@Override
	protected void isValidData() throws InvalidDataException {

		// parse tag ID
		int tag = parseTag();

		// skip the size of unit data
		setCurrentPosition(getCurrentPosition() + 2);

		if (tag != 210) {
			throw new InvalidDataException("Invalid Component Unit Tag");
		}
	}

	@Override
	protected void parseTagData() {

	}

}
