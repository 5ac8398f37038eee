/*
 * A choice table is turned into voice data. init adds one ToggleChoiceResponseData per row with at
 * least one column, filling it with voice data for that row's BaseCell cells, and then runs the
 * parent initialisation.
 */
package org.synorel.isetviewer.voice;

import org.synorel.iset.isetdisplayer.BaseCell;
import org.synorel.iset.isetdisplayer.Cell;
import org.synorel.iset.isetdisplayer.ColumnarChoiceListDraw;
import org.synorel.iset.isetdisplayer.TableGrid;

public class ColumnarChoiceListVoiceData extends PassageVoiceData {
	private ColumnarChoiceListDraw choiceListDraw;

	public ColumnarChoiceListVoiceData(ColumnarChoiceListDraw obj,
			VoiceDataManager voiceDataManager, VoiceData parentVoiceData) throws Exception {
		super(parentVoiceData);
		setVoiceDataManager(voiceDataManager);
		this.choiceListDraw = obj;

	}

	public void init() throws Exception {
		TableGrid tableGrid = choiceListDraw.getTableGrid();
		int numRows = tableGrid.getTotalRows();
		// Every row is scanned across the grid's total column count; the per-row count is used
		// only to skip empty rows.
		int columns = tableGrid.getTotalColumns();
		for (int i = 0; i < numRows; i++) {
			int rowCol = tableGrid.getNoOfColumns(i);
			if (rowCol <= 0)
				continue;
			ToggleChoiceResponseData data = new ToggleChoiceResponseData(i,
					null, getVoiceDataManager(), this);
			for (int j = 0; j < columns; j++) {
				Cell cell = tableGrid.getCellAt(i, j);
				if (cell instanceof BaseCell) {
					BaseCell baseCell = (BaseCell) cell;
					VoiceData d = getVoiceDataManager().createVoiceData(
							(Cell) baseCell, this);
					
					data.addChild(d);
				}
			}
			
			// Each row node is initialised before it is attached to this node.
			data.init();
			this.addChild(data);
		}
		// The parent's init runs after all rows are added.
		super.init();
	}

}
