package org.synorel.ibt.delivery.server.model.parse;

import java.util.ArrayList;
import java.util.List;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.exception.InvalidDataException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses an MST node, tag 23, into a list of units.
 */
public class ParseMST extends ParseNodeBase {

	private static final Logger logger = LoggerFactory.getLogger(ParseMST.class);
	private static final long serialVersionUID = -5092061520415506522L;

	public ParseMST(String id, byte[] data) {
		super(id);
		super.setRawData(data);
	}

	@Override
	protected void isValidData() throws InvalidDataException {

		int tag = parseTag();
		// Step past the two-byte tag
		setCurrentPosition(getCurrentPosition() + 2);

		if (tag != 23) {
			throw new InvalidDataException("Invalid MST Tag: " + tag);
		}
	}

	@Override
	protected void parseTagData() {

		// Any parsing failure is logged and swallowed, so the component list may be left unset.
		try {

			setRawDataSize(parseTagSize());
			List<CompDataBase> unitList = new ArrayList<CompDataBase>();

			while (super.getRawDataSize() > 0) {
				switch (parseTag()) {
				case 210:
					CompDataBase unit = parseCompUnit(this);
					unitList.add(unit);

					break;
				default:
					super.skipUnknowSection();
					break;
				}
			}

			super.getCompData().setCompList(unitList);

		} catch (Exception e) {

			logger.error("parseTagData()", e);
		}
	}

	@Override
	protected void parseTagParam() {

		setRawDataSize(parseTagSize());

		while (super.getRawDataSize() > 0) {
			switch (parseTag()) {
			// These three tags carry item metadata that is skipped, not stored.
			case 639:
			case 640:
			case 641:

				logger.info("    Skip MST item meta data");

				super.skipUnknowSection();

				break;
			default:
				super.skipUnknowSection();
				break;
			}
		}
	}
}
