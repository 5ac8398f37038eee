/*
 * Holds one candidate's response to an item, located by session, test, section and item component
 * ids plus a sequence number. Those identifying values are fixed by the constructor and have no
 * setters. Other fields are filled in through setters and stay null or 0 until then: the response
 * text, its length, type and class, the part id and sequence, the essay entry mode, the audio file
 * location and size, and the essay keystroke bytes.
 */
package org.synorel.ibt.delivery.server.model.common;

public class ItemResponseData extends ResultDataBase {

  private static final long serialVersionUID = -6458520683345076874L;

  private String candidateId;
  private String sessionCompId;
  private String testCompId;
  private String sectionCompId;
  private String itemCompId;
  private String partId;
  private int partSeq;
  private int sequenceNum;
  /**
   * Set separately from respData; nothing here computes it from the text.
   */
  private int dataLen;
  private String respData;
  private int respType;
  private int respClass;

  private String essayEntryMode;
  
  private String audioFileURL;
  private long audioFileSize;
  
  /**
   * Kept as the array passed in, not copied, so the caller and this object share it.
   */
  private byte[] essayKeystroke;
  

  public ItemResponseData(String candidateId, String sessionCompId,
          String testCompId, String sectionCompId, String itemCompId,
          int sequenceNum) {
    this.candidateId = candidateId;
    this.sessionCompId = sessionCompId;
    this.testCompId = testCompId;
    this.sectionCompId = sectionCompId;
    this.itemCompId = itemCompId;
    this.sequenceNum = sequenceNum;
  }

  public String getCandidateId() {
    return candidateId;
  }

  public int getDataLen() {
    return dataLen;
  }
  public void setDataLen(int dataLen) {
    this.dataLen = dataLen;
  }

  public String getItemCompId() {
    return itemCompId;
  }

  public String getPartId() {
    return partId;
  }
  public void setPartId(String partId) {
    this.partId = partId;
  }

  public int getPartSeq() {
    return partSeq;
  }
  public void setPartSeq(int partSeq) {
    this.partSeq = partSeq;
  }

  public String getRespData() {
    return respData;
  }
  public void setRespData(String respData) {
    this.respData = respData;
  }

  public int getRespType() {
    return respType;
  }
  public void setRespType(int respType) {
    this.respType = respType;
  }

  public int getRespClass() {
    return respClass;
  }
  public void setRespClass(int respClass) {
    this.respClass = respClass;
  }

  public int getSequenceNum() {
    return sequenceNum;
  }

  public String getSessionCompId() {
    return sessionCompId;
  }

  public String getTestCompId() {
    return testCompId;
  }

  public String getSectionCompId() {
    return sectionCompId;
  }

  public String getEssayEntryMode() {
    return essayEntryMode;
  }

  public void setEssayEntryMode(String essayEntryMode) {
    this.essayEntryMode = essayEntryMode;
  }

  public String getAudioFileURL() {
    return audioFileURL;
  }

  public void setAudioFileURL(String audioFileURL) {
    this.audioFileURL = audioFileURL;
  }


    public long getAudioFileSize() {
        return audioFileSize;
    }


    public void setAudioFileSize(long audioFileSize) {
        this.audioFileSize = audioFileSize;
    }


    public byte[] getEssayKeystroke() {
        return essayKeystroke;
    }


    /**
     * Stores the given array reference as is; passing null clears it.
     */
    public void setEssayKeystroke(byte[] keystroke) {
        this.essayKeystroke = keystroke;
    }

}
