package org.synorel.ibt.delivery.server.model.parse;

import java.util.ArrayList;
import java.util.List;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.exception.InvalidDataException;

/**
 * Parses an item table set node, tag 10, collecting its units into the component list.
 */
public class ParseItemTableSet extends ParseNodeBase {

	private static final long serialVersionUID = 2258705241911581377L;

	public ParseItemTableSet(String id, byte[] data) {
		super(id);
		super.setRawData(data);
	}

	@Override
	protected void isValidData() throws InvalidDataException {
		int tag = super.parseTag();
		// Step past the two-byte tag
		setCurrentPosition(getCurrentPosition() + 2);

		if (tag != 10) {
			throw new InvalidDataException("Invalid Item Table Set Tag: " + tag);
		}
	}

	@Override
	protected void parseTagData() {

		super.setRawDataSize(parseTagSize());
		List<CompDataBase> unitList = new ArrayList<CompDataBase>();

		// Only tag 210 is read here; any other tag is skipped as a whole section.
		while (super.getRawDataSize() > 0) {
			switch (super.parseTag()) {
				case 210:
					CompDataBase unit = parseCompUnit(this);
					unitList.add(unit);

					break;
				default:
					skipUnknowSection();
					break;
			}
		}

		super.getCompData().setCompList(unitList);
	}

	@Override
	protected void parseTagParam() {
	}

}
