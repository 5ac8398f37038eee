package org.synorel.ibt.delivery.server.model.parse;

import java.util.ArrayList;
import java.util.List;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.ItemData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemTableData;
import org.synorel.ibt.delivery.server.common.exception.InvalidDataException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses an item table node, tag 9, into an ItemTableData whose component list holds one ItemData
 * per item entry.
 */
public class ParseItemTable extends ParseNodeBase {

	private static final long serialVersionUID = 1822689946500700372L;
	private static final Logger logger = LoggerFactory.getLogger(ParseItemTable.class);

	public ParseItemTable(String id, byte[] data) {
		super(id);

		setRawData(data);
	}

	@Override
	protected void isValidData() throws InvalidDataException {

		// The tag is read first and the position advanced past it before checking, so the cursor
		// moves even when the tag is rejected.
		int tag = super.parseTag();
		// Step past the two-byte tag
		setCurrentPosition(getCurrentPosition() + 2);

		if (tag != 9) {

			throw new InvalidDataException("Invalid Item Table Tag: " + tag);

		}
	}

	@Override
	protected void parseTagData() throws InvalidDataException {

		super.setRawDataSize(parseTagSize());
		List<CompDataBase> itemList = new ArrayList<CompDataBase>();
		ItemTableData itemTable = (ItemTableData) super.getCompData();

		// The loop relies on each branch consuming its section and lowering the remaining size; a
		// branch that consumes nothing would spin forever.
		while (super.getRawDataSize() > 0) {

			int tag = super.parseTag();

			switch (tag) {

			case 221:

				CompDataBase item = new ItemData();
				item.setParentCompId(super.getCompData().getCompId());

				// Items are parsed from the sub-unit data, not this node's own raw bytes.
				ParseItem p1 = new ParseItem(super.getPkgId(),
						super.getSubUnitData());
				// The MST flag of the parent table is passed down so each item is parsed in that
				// mode.
				p1.parseData((ItemData) item, itemTable.isMST());
				itemList.add(item);

				break;

			default:

				// Unknown tags are skipped rather than rejected, so newer sections do not fail the
				// table.
				logger.info("Skipping Unsupported ITB Tag: {}", Integer.valueOf(tag));

				super.skipUnknowSection();

				break;
			}
		}

		itemTable.setCompList(itemList);
	}

	@Override
	protected void parseTagParam() {
	}
}
