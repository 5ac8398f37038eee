package org.synorel.isetviewer.voice;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.isetdisplayer.GridCell;
import org.synorel.iset.isetdisplayer.ItemDraw;
import org.synorel.iset.isetdisplayer.ItemDrawPanel;
import org.synorel.iset.isetdisplayer.PaneManager;
import org.synorel.iset.isetdisplayer.TableGridResponseHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Response panel for table-grid items. Each changeable cell gets a letter key, and its spoken text
 * is built from its row and column headers.
 */
public class TableGridResponsePanelVoiceData extends ResponsePanelVoiceData{
	
	private TableVoiceData tableData;
	private static final Logger logger = LoggerFactory.getLogger(TableGridResponsePanelVoiceData.class);

	
	public TableGridResponsePanelVoiceData(VoiceData parent) {
		super(parent);
	}

	public TableGridResponsePanelVoiceData(ItemDrawPanel drawPanel,
			VoiceDataManager voiceDataManager, VoiceData parent) {
		super(drawPanel, voiceDataManager, parent);
	}
	
	@Override
	public void init() throws Exception{
		super.init();
		TableGridResponseHandler tableRH = (TableGridResponseHandler) getBaseRespHandler();
		int rows = tableRH.getNoOfRows();
		int columns = tableRH.getNoOfColumns();
		for(int i =0; i < rows; i++){
			for(int j = 0; j < columns; j++){
				GridCell gridCell = (GridCell) tableRH.getCellAt(i,j);
				if(gridCell.canChangeState())
					registerKeyResponse(KeyStroke.getKeyStroke(65+gridCell.getId()-1, 0), "response_action", getActionResponseSelection());
			}
		}
		
		// Runs after the cell keys are registered and again on every setModified, so "selected"
		// reflects the current response.
		addCellChoiceText();
	}
	
	private void addCellChoiceText() throws Exception{
		PaneManager mainItem = getVoiceDataManager().getMainItem();
		TableGridResponseHandler tableRH = (TableGridResponseHandler) mainItem.getResponseHandler();
		InputMap inputMap = mainItem.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		int rows = tableRH.getNoOfRows();
		int columns = tableRH.getNoOfColumns();
		GenericItemResponse response = (GenericItemResponse) tableRH.getCurrentResponse();
		
		// tableData stays null unless a draw with the table-grid instruction task was added. In
		// that case no choice text is built.
		if(tableData != null){
			for(int i =0; i < rows; i++){
				for(int j =0; j < columns; j++){
					VoiceData data = getResponseVoiceData(i, j);
					GridCell gridCell = (GridCell) tableRH.getCellAt(i, j);
					
					if(gridCell.canChangeState()){
						boolean isSelected = false;
						if(response != null)
							isSelected = response.isResponseExists(String.valueOf(gridCell.getId()));
						// Same id-to-letter mapping as the registered keys, spoken letter by
						// letter: id 2 gives "Choice B".
						char charId = (char) (65+gridCell.getId()-1);
						
						// Inserted at index 0 so the choice letter is spoken before the row and
						// column headers.
						data.addChild(new InlineVoiceData("Choice <SPELL>"+charId+"</SPELL>"+" "+(isSelected ? "selected ":""), this, getVoiceDataManager()),0);
						tableData.setData(i,j, data);
					}
				}
			}
		}
	}
	
	/**
	 * Returns the VoiceData of the response selected by the User on the table. The returned data is a compound ParagraphVoiceData
	 * which contains the '<em>Row Title+Column Title</em>'.
	 * 
	 * @param row Row of the response
	 * @param col Column of the table
	 * @return VoiceData for response.
	 * @throws Exception
	 */
	public VoiceData getResponseVoiceData(int row, int col) throws Exception{
		// For row or column -1 an empty, uninitialised paragraph is returned.
		ParagraphVoiceData panelVoice = new ParagraphVoiceData(this);
		panelVoice.setVoiceDataManager(getVoiceDataManager());
		// The voice property is set before init().
		if(row != -1 && col != -1){
			VoiceData headerRowVod = tableData.getHeaderRowData(row);
			VoiceData headerColVod = tableData.getHeaderColumnData(col);
			if(headerRowVod != null)
				panelVoice.addChild(headerRowVod);
			if(headerColVod != null)
				panelVoice.addChild(headerColVod);
			
			
			panelVoice.setVoiceProperty("VOICE",getVoiceProperty("VOICE"));
			panelVoice.init();
			
		}
		return panelVoice;
	}

	@Override
	public void setModified(boolean isModified){
		try{
			addCellChoiceText();
		}catch(Exception e){
			logger.info("Error", e);
		}
		super.setModified(isModified);
	}
	
	@Override
	public String getResponseVoiceText(int respId) throws Exception{
		String retVal = "";
		// Both searches take the first cell with this id in row-major order. Without a match the
		// result is "", not null.
		int row = findRowOfCell(respId);
		int col = findColumnOfCell(respId);
		if(row != -1 && col != -1){
			VoiceData responseData = getResponseVoiceData(row,col);
			retVal = responseData.getVoiceTextComplete();
		}
		
		return retVal;
	}
	
	/**
	 * Returns the row of the cell. Searches the table for the occurrence of the cell 
	 * 
	 * @param cellId id of the TableGridDraw cell.
	 * @return Zero-based row where the cell is located, or -1 if it is not found
	 */
	int findRowOfCell(int cellId){
		TableGridResponseHandler tableRH = (TableGridResponseHandler) getVoiceDataManager().getMainItem().getResponseHandler();
		int rows = tableRH.getNoOfRows();
		int cols = tableRH.getNoOfColumns();
		for(int i =0; i < rows; i++)
			for(int j =0; j < cols; j++){
				if(tableRH.getCellAt(i, j).getId() == cellId)return i;
			}
		return -1;
	}
	
	/**
	 * Returns the column of the cell. Searches the table for the occurrence of the cell. 
	 * 
	 * @param cellId id of the TableGridDraw cell.
	 * @return Zero-based column where the cell is located, or -1 if it is not found
	 */
	int findColumnOfCell(int cellId){
		TableGridResponseHandler tableRH = (TableGridResponseHandler) getVoiceDataManager().getMainItem().getResponseHandler();
		int rows = tableRH.getNoOfRows();
		int cols = tableRH.getNoOfColumns();
		for(int i =0; i < rows; i++)
			for(int j =0; j < cols; j++){
				if(tableRH.getCellAt(i, j).getId() == cellId)return j;
			}
		return -1;
	}
	
	@Override
	public String getVoiceText(){
		
		return super.getVoiceText();
	}
	
	/**
	 * Returns the action required to respond to the response handler.
	 * 
	 * @return Response Action for responding to the cell of the table.
	 */
	public Action getActionResponseSelection(){
		return new AbstractAction(){
			public void actionPerformed(ActionEvent ae) {
				int cellId =-1;
				// Matches the action command to a letter case-insensitively: "c" or "C" gives cell
				// id 3. Any other command leaves cellId at -1 and changes nothing.
				for(char i=0; i < 26; i++){
					String alphabet = ""+(char)('a'+i);
					if(ae.getActionCommand().equalsIgnoreCase(alphabet)){
						cellId = i+1;
						break;
					}
				}
				TableGridResponseHandler tableRH = (TableGridResponseHandler) getVoiceDataManager().getMainItem().getResponseHandler();
				if(cellId != -1){
					int row = findRowOfCell(cellId);
					int col = findColumnOfCell(cellId);
					if(row != -1 && col != -1)
						tableRH.userResponseChanged(new int[]{row,col});
				}
					
				logger.info(ae.getActionCommand());
			}
		};
	}

	@Override
	public void resetVoiceData() {
		// Mirrors init: the same changeable cells and key codes are unregistered before the
		// superclass reset.
		TableGridResponseHandler tableRH = (TableGridResponseHandler) getBaseRespHandler();
		int rows = tableRH.getNoOfRows();
		int columns = tableRH.getNoOfColumns();
		for(int i =0; i < rows; i++){
			for(int j = 0; j < columns; j++){
				GridCell gridCell = (GridCell) tableRH.getCellAt(i,j);
				if(gridCell.canChangeState())
					unRegisterKeyResponse(KeyStroke.getKeyStroke(65+gridCell.getId()-1, 0), "response_action");
			}
		}		
		super.resetVoiceData();
	}

	@Override
	protected void addDrawVoiceData(ItemDraw draw) throws Exception{
		// 1039 is the table grid instruction task
		if(draw.getInstruction().getInstructionTask() == 1039){
			tableData = (TableVoiceData) getVoiceDataManager().createVoiceData(draw, this);
			addChild(tableData);
		}else
			addChild(getVoiceDataManager().createVoiceData(draw,this));
	}
}
