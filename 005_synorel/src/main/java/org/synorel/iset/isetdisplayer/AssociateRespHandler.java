package org.synorel.iset.isetdisplayer;

import org.synorel.iset.instructionset.ItemInfoData;

/**
 * Response handler of the associate response class (42), where the test taker joins pairs of
 * choices. Each response is one pair; the handler keeps the pairs as a generic item response,
 * and {@link #isSingleSelection()} tells the drawing whether a choice may take part in one pair
 * only.
 * <p>
 * Interactive associate items get the interactive response area, as every generic response.
 * The native associate drawing (lines between choice boxes) is not part of this build, so a
 * non-interactive associate item gets a plain response area that shows the response
 * instructions without the pairing lines.
 */
public class AssociateRespHandler extends GenericRespHandler {

	public AssociateRespHandler(ItemInfoData itemInfoData) {
		super(itemInfoData);
	}

	@Override
	public ItemDrawPanel getRespPane() {
		ItemDrawPanel pane = super.getRespPane();
		if (pane == null) {
			setRespAreaDraw(new ItemRespAreaDraw(this));
			pane = getRespAreaDraw();
		}
		return pane;
	}

	@Override
	public ItemDrawPanel getRespPane(boolean withResourcePool) {
		return getRespPane();
	}
}
