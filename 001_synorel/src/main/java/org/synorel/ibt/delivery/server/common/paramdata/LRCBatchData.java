/*
 * Copies a TestSessionData's identity, sizes, timestamp and last batch sequence, then collects
 * server instructions in the order they are added and returns them as an array.
 */
package org.synorel.ibt.delivery.server.common.paramdata;

import java.util.ArrayList;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;

public class LRCBatchData extends TestSessionData {
	
	private static final long serialVersionUID = -6820612138462511966L;
	/**
	 * Raw list that holds only ServerInstruction entries, because addBacthList is its sole writer.
	 */
	private ArrayList batchList = new ArrayList();

	public LRCBatchData(TestSessionData data) {		
		super(data.getCandidateId(), data.getRegistrationSystemId(),
		    data.getDataType(), data.getRecordSeq());
		super.setCompressedSize(data.getCompressedSize());
		super.setUncompressedSize(data.getUncompressedSize());
		super.setTimestamp(data.getTimestamp());
		super.setLastBatchSeq(data.getLastBatchSeq());
	}

	
	/**
	 * Returns null rather than an empty array when nothing was added; otherwise returns a new
	 * array in insertion order.
	 */
	public ServerInstruction[] getBacthList() {
		ServerInstruction[] dataList = null;
		
		if ( batchList.size() > 0 ) {
			dataList = new ServerInstruction[batchList.size()];
			batchList.toArray( dataList );
		}

		return dataList;
	}

	public void addBacthList( ServerInstruction inst ) { 
		batchList.add(inst);
	}
}
