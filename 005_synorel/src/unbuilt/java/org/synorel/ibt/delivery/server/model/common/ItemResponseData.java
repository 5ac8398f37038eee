/*
 * Holds one candidate's response to one item, extending ResultDataBase for its termination codes
 * and cloning. The candidate, session, test, section and item ids and the sequence number are
 * fixed at construction and have no setters. The response payload, its length, part, type, class,
 * essay entry mode and audio file details are filled in afterwards through setters. Until then
 * ints read 0, the audio size reads 0 and strings read null.
 */
package org.synorel.ibt.delivery.server.model.common;

public class ItemResponseData extends ResultDataBase
{
    private static final long serialVersionUID = -6458520683345076874L;

    private String            candidateId;
    private String            sessionCompId;
    private String            testCompId;
    private String            sectionCompId;
    private String            itemCompId;
    private String            partId;
    private int               partSeq;
    private int               sequenceNum;
    /**
     * Set independently of respData; nothing here keeps it equal to the payload's length.
     */
    private int               dataLen;
    private String            respData;
    private int               respType;
    private int               respClass;
    private String            essayEntryMode;
    private String            audioFileURL;
    private long              audioFileSize;

    /**
     * Fixes the identifying fields; every response detail starts at its default and must be set
     * separately.
     */
    public ItemResponseData(String candidateId, String sessionCompId,
                            String testCompId, String sectionCompId,
                            String itemCompId, int sequenceNum)
    {
        this.candidateId = candidateId;
        this.sessionCompId = sessionCompId;
        this.testCompId = testCompId;
        this.sectionCompId = sectionCompId;
        this.itemCompId = itemCompId;
        this.sequenceNum = sequenceNum;
    }

    public String getCandidateId()
    {
        return this.candidateId;
    }

    public int getDataLen()
    {
        return this.dataLen;
    }

    public void setDataLen(int dataLen)
    {
        this.dataLen = dataLen;
    }

    public String getItemCompId()
    {
        return this.itemCompId;
    }

    public String getPartId()
    {
        return this.partId;
    }

    public void setPartId(String partId)
    {
        this.partId = partId;
    }

    public int getPartSeq()
    {
        return this.partSeq;
    }

    /**
     * The parameter is named partSeqNum but fills partSeq.
     */
    public void setPartSeq(int partSeqNum)
    {
        this.partSeq = partSeqNum;
    }

    public String getRespData()
    {
        return this.respData;
    }

    public void setRespData(String respData)
    {
        this.respData = respData;
    }

    public int getRespType()
    {
        return this.respType;
    }

    public void setRespType(int respType)
    {
        this.respType = respType;
    }

    public int getRespClass()
    {
        return this.respClass;
    }

    public void setRespClass(int respClass)
    {
        this.respClass = respClass;
    }

    public int getSequenceNum()
    {
        return this.sequenceNum;
    }

    public String getSessionCompId()
    {
        return this.sessionCompId;
    }

    public String getTestCompId()
    {
        return this.testCompId;
    }

    public String getSectionCompId()
    {
        return this.sectionCompId;
    }

    public String getEssayEntryMode()
    {
        return this.essayEntryMode;
    }

    public void setEssayEntryMode(String essayEntryMode)
    {
        this.essayEntryMode = essayEntryMode;
    }

    public String getAudioFileURL()
    {
        return this.audioFileURL;
    }

    public void setAudioFileURL(String audioFileURL)
    {
        this.audioFileURL = audioFileURL;
    }

    public long getAudioFileSize()
    {
        return this.audioFileSize;
    }

    public void setAudioFileSize(long audioFileSize)
    {
        this.audioFileSize = audioFileSize;
    }
}
