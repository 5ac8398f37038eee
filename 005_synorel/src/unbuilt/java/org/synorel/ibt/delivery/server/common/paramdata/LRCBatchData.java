package org.synorel.ibt.delivery.server.common.paramdata;

import java.util.ArrayList;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;

/**
 * A TestSessionData that also holds an ordered batch of server instructions.
 */
public class LRCBatchData extends TestSessionData
{
  private static final long serialVersionUID = -6820612138462511966L;

  /*
   * Contains the list of server instructions in the order they were added
   */
  private ArrayList batchList = new ArrayList();

  /**
   *Takes in a TestSessionData and gets the relevant data to instantiate a
   * LRCBatchData object.
   * 
   */
  public LRCBatchData(TestSessionData dataObj)
  {
    // Copies the identity fields and the size, timestamp and last-batch data from the source. The
    // batch list starts empty and is not copied.
    super(dataObj.getCandidateId(), dataObj.getRegistrationSystemId(),
        dataObj.getDataType(), dataObj.getRecordSeq());
    //also get all the information already stored in the tsd object
    super.setCompressedSize(dataObj.getCompressedSize());
    super.setUncompressedSize(dataObj.getUncompressedSize());
    super.setTimestamp(dataObj.getTimestamp());
    super.setLastBatchSeq(dataObj.getLastBatchSeq());
  }

  /**
   * Returns an array of ServerInstructions stored in this LRC Batch data object,
   * or null if there are none
   */
  public ServerInstruction[] getBacthList()
  {
    ServerInstruction[] serverInsts = null;

    // An empty batch gives null rather than an empty array, so callers must check for null.
    if (batchList.size() > 0)
    {
      serverInsts = new ServerInstruction[batchList.size()];
      batchList.toArray(serverInsts);
    }

    return serverInsts;
  }

  /**
   * adds a ServerInstruction to the batch list
   */
  public void addBacthList(ServerInstruction serverInst)
  {
    // Null instructions are not filtered out, and they will show up in the returned array.
    batchList.add(serverInst);
  }
}
