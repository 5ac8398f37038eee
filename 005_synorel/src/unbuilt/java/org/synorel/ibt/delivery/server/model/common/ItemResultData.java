/*
 * Holds one candidate's scored result for one item, extending ResultDataBase for termination codes
 * and cloning. The candidate, session, test, section and item ids and the sequence number are
 * fixed by the constructor. Every scoring, timing, interaction and audio detail is set afterwards.
 * The edit code is stored raw and turned into display text only on request. The revision counter
 * starts below zero and is advanced only by incItemRevisedCount, never set directly. toString
 * dumps every field, one per line, for logging.
 */
package org.synorel.ibt.delivery.server.model.common;

public class ItemResultData extends ResultDataBase
{
    private static final long serialVersionUID = -6394673458261608868L;

    private String     candidateId;
    private String     sessionCompId;
    private String     testCompId;
    private String     sectionCompId;
    private String     compId;
    private int        sequenceNum;
    private String     itemTableCompId;
    private int        itemTableSeqNum;
    private String     itemSetCompId;
    private String     scoreTypeCode;
    private String     respTypeCode;
    private String     respFormatCode;
    private int        itemDeliverySeq;
    /**
     * A double kept separately from scoreValue; each is set by its own setter and read back
     * unchanged.
     */
    private double     thetaScore;
    // 0 - Incorrect
    // 1 - Correct
    // 2 - Omit
    // 3 - Not Seen
    // any other value - No Score
    private String     editCode;
    private int        respCount;
    private int        remainingTime;
    private int        mouseClickCount;
    private String     itemMarked;
    /**
     * Starts at -1 with no setter, so the first increment brings it to 0; three increments give 2.
     */
    private int        itemRevisedCount = -1;
    private String     essayEntryModeCode;
    private double     scoreValue;
    private int        itemType;
    private int        simulationPoolItemNo;
    private int        respType;
    private String     audioFileURL;
    private long       audioFileSize;

    /**
     * Sets only the identifying fields; the revision count begins at -1 and other numbers at 0.
     */
    public ItemResultData(String candidateId, String sessionCompId,
                          String testCompId, String sectionCompId,
                          String compId, int sequenceNum)
    {
        this.candidateId = candidateId;
        this.sessionCompId = sessionCompId;
        this.testCompId = testCompId;
        this.sectionCompId = sectionCompId;
        this.compId = compId;
        this.sequenceNum = sequenceNum;
    }

    public String getCandidateId()
    {
        return this.candidateId;
    }

    public String getCompId()
    {
        return this.compId;
    }

    public String getEditCode()
    {
        return this.editCode;
    }

    /**
     * Matches exact strings, so "01" or " 1" fall through to "No Score" just like "7". A null code
     * returns an empty string rather than "No Score", so an unset code can be told apart from an
     * unknown one.
     */
    public String getEditCodeText()
    {
        if (this.editCode != null)
        {
            if (this.editCode.equals("0"))
            {
                return "Incorrect";
            }
            else if (this.editCode.equals("1"))
            {
                return "Correct";
            }
            else if (this.editCode.equals("2"))
            {
                return "Omit";
            }
            else if (this.editCode.equals("3"))
            {
                return "Not Seen";
            }
            else
            {
                return "No Score";
            }
        }

        return "";
    }

    /**
     * Takes any string without checking it; getEditCodeText decides how it is shown.
     */
    public void setEditCode(String editCode)
    {
        this.editCode = editCode;
    }

    public String getEssayEntryModeCode()
    {
        return this.essayEntryModeCode;
    }

    public void setEssayEntryModeCode(String essayEntryModeCode)
    {
        this.essayEntryModeCode = essayEntryModeCode;
    }

    public int getItemDeliverySeq()
    {
        return this.itemDeliverySeq;
    }

    public void setItemDeliverySeq(int itemDeliverySeq)
    {
        this.itemDeliverySeq = itemDeliverySeq;
    }

    public String getItemMarked()
    {
        return this.itemMarked;
    }

    public void setItemMarked(String value)
    {
        this.itemMarked = value;
    }

    /**
     * Reads -1 while incItemRevisedCount has never been called.
     */
    public int getItemRevisedCount()
    {
        return this.itemRevisedCount;
    }

    /**
     * The only way to change the counter; there is no reset.
     */
    public void incItemRevisedCount()
    {
        this.itemRevisedCount++;
    }

    public String getItemSetCompId()
    {
        return this.itemSetCompId;
    }

    public void setItemSetCompId(String itemSetCompId)
    {
        this.itemSetCompId = itemSetCompId;
    }

    public String getItemTableCompId()
    {
        return this.itemTableCompId;
    }

    public void setItemTableCompId(String itemTableCompId)
    {
        this.itemTableCompId = itemTableCompId;
    }

    public int getItemTableSeqNum()
    {
        return this.itemTableSeqNum;
    }

    public void setItemTableSeqNum(int itemTableSeqNum)
    {
        this.itemTableSeqNum = itemTableSeqNum;
    }

    public int getItemType()
    {
        return this.itemType;
    }

    public void setItemType(int itemType)
    {
        this.itemType = itemType;
    }

    public int getMouseClickCount()
    {
        return this.mouseClickCount;
    }

    public void setMouseClickCount(int mouseClickCount)
    {
        this.mouseClickCount = mouseClickCount;
    }

    public int getRemainingTime()
    {
        return this.remainingTime;
    }

    public void setRemainingTime(int remainingTime)
    {
        this.remainingTime = remainingTime;
    }

    public int getRespCount()
    {
        return this.respCount;
    }

    public void setRespCount(int respCount)
    {
        this.respCount = respCount;
    }

    public String getRespFormatCode()
    {
        return this.respFormatCode;
    }

    public void setRespFormatCode(String respFormatCode)
    {
        this.respFormatCode = respFormatCode;
    }

    public String getRespTypeCode()
    {
        return this.respTypeCode;
    }

    public void setRespTypeCode(String respTypeCode)
    {
        this.respTypeCode = respTypeCode;
    }

    public String getScoreTypeCode()
    {
        return this.scoreTypeCode;
    }

    public void setScoreTypeCode(String scoreTypeCode)
    {
        this.scoreTypeCode = scoreTypeCode;
    }

    public double getScoreValue()
    {
        return this.scoreValue;
    }

    public void setScoreValue(double scoreValue)
    {
        this.scoreValue = scoreValue;
    }

    public String getSectionCompId()
    {
        return this.sectionCompId;
    }

    public int getSequenceNum()
    {
        return this.sequenceNum;
    }

    public String getSessionCompId()
    {
        return this.sessionCompId;
    }

    public int getSimulationPoolItemNo()
    {
        return this.simulationPoolItemNo;
    }

    public void setSimulationPoolItemNo(int simulationPoolItemNo)
    {
        this.simulationPoolItemNo = simulationPoolItemNo;
    }

    public String getTestCompId()
    {
        return this.testCompId;
    }

    public double getThetaScore()
    {
        return this.thetaScore;
    }

    public void setThetaScore(double thetaScore)
    {
        this.thetaScore = thetaScore;
    }

    public int getRespType()
    {
        return this.respType;
    }

    public void setRespType(int respType)
    {
        this.respType = respType;
    }

    public long getAudioFileSize()
    {
        return this.audioFileSize;
    }

    public void setAudioFileSize(long audioFileSize)
    {
        this.audioFileSize = audioFileSize;
    }

    public String getAudioFileURL()
    {
        return this.audioFileURL;
    }

    public void setAudioFileURL(String audioFileURL)
    {
        this.audioFileURL = audioFileURL;
    }

    /**
     * Each line is a tab, the field name, " = ", the value and a newline, after an
     * "ItemResultData:" header. Unset strings print as "null". getEditCodeText is not used here,
     * so the raw edit code appears.
     */
    @Override
    public String toString()
    {
        StringBuffer buf = new StringBuffer("ItemResultData:\n");

        buf.append("\tcandidateId = ").append(this.candidateId).append("\n");
        buf.append("\tsessionCompId = ").append(this.sessionCompId).append("\n");
        buf.append("\ttestCompId = ").append(this.testCompId).append("\n");
        buf.append("\tsectionCompId = ").append(this.sectionCompId).append("\n");
        buf.append("\tcompId = ").append(this.compId).append("\n");
        buf.append("\tsequenceNum = ").append(this.sequenceNum).append("\n");
        buf.append("\titemTableCompId = ").append(this.itemTableCompId).append("\n");
        buf.append("\titemTableSeqNum = ").append(this.itemTableSeqNum).append("\n");
        buf.append("\titemSetCompId = ").append(this.itemSetCompId).append("\n");
        buf.append("\tscoreTypeCode = ").append(this.scoreTypeCode).append("\n");
        buf.append("\trespTypeCode = ").append(this.respTypeCode).append("\n");
        buf.append("\trespFormatCode = ").append(this.respFormatCode).append("\n");
        buf.append("\titemDeliverySeq = ").append(this.itemDeliverySeq).append("\n");
        buf.append("\teditCode = ").append(this.editCode).append("\n");
        buf.append("\trespCount = ").append(this.respCount).append("\n");
        buf.append("\tremainingTime = ").append(this.remainingTime).append("\n");
        buf.append("\tmouseClickCount = ").append(this.mouseClickCount).append("\n");
        buf.append("\titemMarked = ").append(this.itemMarked).append("\n");
        buf.append("\titemRevisedCount = ").append(this.itemRevisedCount).append("\n");
        buf.append("\tessayEntryModeCode = ").append(this.essayEntryModeCode).append("\n");
        buf.append("\tscoreValue = ").append(this.scoreValue).append("\n");
        buf.append("\titemType = ").append(this.itemType).append("\n");
        buf.append("\tsimulationPoolItemNo = ").append(this.simulationPoolItemNo).append("\n");
        buf.append("\trespType = ").append(this.respType).append("\n");
        buf.append("\taudioFileURL = ").append(this.audioFileURL).append("\n");
        buf.append("\taudioFileSize = ").append(this.audioFileSize).append("\n");

        return buf.toString();
    }
}
