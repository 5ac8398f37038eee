/*
 * Keeps the candidate response as a sorted set of cell-id strings and toggles entries when grid
 * clicks arrive as {row, column}. The grids table comes from the drawing side, and the exclusivity
 * mode decides which other entries are cleared before a new one is added. After each handled click
 * both response listeners and set listeners are notified, and the grid redraws from the set
 * notification. getRespPane chooses an interactive or a plain table-grid drawing area.
 */
package org.synorel.iset.isetdisplayer;

import java.util.Vector;

import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.instructionset.DisplayConstants;
import org.synorel.iset.instructionset.ItemInfoData;

public class TableGridResponseHandler extends BaseRespHandler implements DisplayConstants {
    private Vector grids; // vector of vectors - each row holds the ToggleState cells of one grid row
    /**
     * Holds one of the *_EXCLUSIVE constants. Any other value leaves the response unchanged, but
     * listeners are still notified.
     */
    private int exclusivity;

    public TableGridResponseHandler(ItemInfoData itemInfoData) {
        super(itemInfoData);
        ((GenericItemResponse)getCandidateResponse()).setSorted(true);
    }

    public void setExclusivity(int exclusivity) {
        this.exclusivity = exclusivity;
    }

    public int getExclusivity() {
        return this.exclusivity;
    }

    public void setGrids(Vector grids) {
        this.grids = grids;
    }

    public int getNoOfRows() {
        if (grids != null)
            return grids.size();
        else
            return 0;
    }

    /**
     * Counts only the first row's cells, and deselectRow walks that many columns in whichever row
     * it is given.
     */
    public int getNoOfColumns() {
        if (grids != null && grids.size() > 0)
            return ((Vector)grids.get(0)).size();
        else
            return 0;
    }

    /**
     * Returns null when the row or column is past the end. Negative indices reach Vector.get,
     * which throws.
     */
    public ToggleState getCellAt(int row, int col) {
        ToggleState result = null;
        if (grids != null && grids.size() > row) {
            Vector r = (Vector)grids.get(row);
            if (r.size() > col)
                result = (ToggleState)r.get(col);
        }
        return result;
    }

    /**
     * Removes the id of each cell in column col, row by row, from the candidate response.
     */
    private void deselectColumn(int col) {
        int nRows = getNoOfRows();
        GenericItemResponse cr = (GenericItemResponse)getCandidateResponse();
        for (int i = 0; i < nRows; i++) {
            ToggleState gc = getCellAt(i, col);
            int id = gc.getId();
            if (cr.isResponseExists(String.valueOf(id)))
                cr.removeResponse(String.valueOf(id));
        }
    }

    private void deselectRow(int row) {
        GenericItemResponse cr = (GenericItemResponse)getCandidateResponse();
        int nCols = getNoOfColumns();
        for (int i = 0; i < nCols; i++) {
            ToggleState gc = getCellAt(row, i);
            int id = gc.getId();
            if (cr.isResponseExists(String.valueOf(id)))
                cr.removeResponse(String.valueOf(id));
        }
    }

    private void clearAllSelections() {
        GenericItemResponse cr = (GenericItemResponse)getCandidateResponse();
        cr.removeAllResponses();
    }

    public void userResponseChanged(Object obj)
    {
        // Expects an int array whose first two entries are the row and the column.
        int[] data = (int[])obj;
        applySelection(data[0], data[1]);
    }

    /**
     * A locked response returns at once and notifies no one. In every mode, clicking a selected
     * cell only removes it. Clicking an unselected cell clears entries by mode and then adds it.
     * For example, in ROW_EXCLUSIVE with row cells 5, 6 and 7 and cell 6 selected, clicking 7
     * removes 6 and adds 7, and clicking 7 again leaves the row empty.
     */
    private void applySelection(int row, int col)
    {
        if (isResponseLocked()) return;
        GenericItemResponse cr = (GenericItemResponse)getCandidateResponse();
        int cellID;
        switch (exclusivity) {

            case ROW_EXCLUSIVE:
                cellID = getCellAt(row, col).getId();
                if (cr.isResponseExists(String.valueOf(cellID)))
                    cr.removeResponse(String.valueOf(cellID));
                else
                {
                    deselectRow(row);
                    cr.addResponse(String.valueOf(cellID));
                }
                break;

            case COLUMN_EXCLUSIVE:
                cellID = getCellAt(row, col).getId();
                if (cr.isResponseExists(String.valueOf(cellID)))
                    cr.removeResponse(String.valueOf(cellID));
                else
                {
                    deselectColumn(col);
                    cr.addResponse(String.valueOf(cellID));
                }
                break;

            case BOTH_EXCLUSIVE:
                cellID = getCellAt(row, col).getId();
                if (cr.isResponseExists(String.valueOf(cellID)))
                    cr.removeResponse(String.valueOf(cellID));
                else
                {
                    deselectRow(row);
                    deselectColumn(col);
                    cr.addResponse(String.valueOf(cellID));
                }
                break;

            case TABLE_EXCLUSIVE:
                cellID = getCellAt(row, col).getId();
                if (cr.isResponseExists(String.valueOf(cellID)))
                    cr.removeResponse(String.valueOf(cellID));
                else
                {
                    clearAllSelections();
                    cr.addResponse(String.valueOf(cellID));
                }
                break;
            case NONE_EXCLUSIVE:
                cellID = getCellAt(row, col).getId();
                if (cr.isResponseExists(String.valueOf(cellID)))
                    cr.removeResponse(String.valueOf(cellID));
                else
                {
                    cr.addResponse(String.valueOf(cellID));
                }
                break;
            default:
                break;
        }
        // The set notification reaches the grid drawing's responseChanged, which redraws the cell
        // states.
        notifyResponseListeners(cr);
        notifySetListeners(cr);
    }

    /**
     * Interactive items get an InteractiveWithResponseDraw; all others get a TableGridRespDraw
     * without a part ID. Either one is registered with setRespAreaDraw before it is returned.
     */
    public ItemDrawPanel getRespPane() {
        ItemDrawPanel respPanel = null;
        boolean isInteractive = false;
        if (getItemInfoData() != null && getItemInfoData().isbInteractive())
            isInteractive = true;
        if (isInteractive) {
            respPanel = new InteractiveWithResponseDraw(this);
            setRespAreaDraw((ItemRespAreaDraw)respPanel);
        } else {
            respPanel = new TableGridRespDraw(this);
            setRespAreaDraw((ItemRespAreaDraw)respPanel);
        }
        return respPanel;
    }

    /**
     * Sends set listeners a newly built response; the candidate response held here is not
     * modified.
     */
    public void clearResponses() {
        notifySetListeners(new GenericItemResponse(getItemInfoData().getResponseClass(), getItemInfoData().getResponseType(), false));

    }

    @Override
    public ItemDrawPanel getRespPane(boolean async) {
        return null;
    }

    @Override
    public void userResponseChanged(Object obj, String partID, int nFlags) {
        int[] data = (int[])obj;
        applySelection(data[0], data[1]);

    }

    @Override
    public ItemDrawPanel getRespPane(String partID) {
        ItemDrawPanel respPanel = null;
        boolean isInteractive = false;
        if (getItemInfoData() != null && getItemInfoData().isbInteractive())
            isInteractive = true;
        if (isInteractive) {
            respPanel = new InteractiveWithResponseDraw(this);
            setRespAreaDraw((ItemRespAreaDraw)respPanel);
        } else {
            respPanel = new TableGridRespDraw(this, partID);
            setRespAreaDraw((ItemRespAreaDraw)respPanel);
        }
        return respPanel;
    }
}
