package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;
import java.sql.Date;

/**
 * Block settings for one component within a package, with block type, weight and an optional date
 * range.
 */
public class CompBlockData implements Serializable 
{
	public static final int NOT_BLOCKED = 0;
	public static final int BLOCKED = 10;
	public static final int BLOCKED_NO_SCORE = 1;
	public static final int BLOCKED_SCORE_RIGHT_ANSWERED = 2;
	public static final int BLOCKED_SCORE_RIGHT_SEEN = 3;
	public static final int BLOCKED_REMOVE_FROM_THETA = 4;
	
	private static final long serialVersionUID = 1229562716155247165L;
	private String pkgId;
	private String compId;
    private String parentCompId;
	private java.sql.Date startDate;
	private java.sql.Date endDate; 
    /**
     * Weight defaults to 100 and block type defaults to BLOCKED, so an unset instance counts as
     * blocked.
     */
    private int weight = 100;
    private int blockType = BLOCKED;
	
    
    public int getBlockType() 
	{
		return blockType;
	}
    
    /**
     * Returns the code written to direction logs for the block type.
     * @return block type code
     */
    public String getBlockTypeLog()
    {
    	// NOT_BLOCKED and BLOCKED_REMOVE_FROM_THETA have no log code and fall to "NULL", as does
    	// any unknown value.
    	switch (blockType)
    	{
    	case BLOCKED:
    		return "7";
    	case BLOCKED_SCORE_RIGHT_SEEN:
    		return "9";
    	case BLOCKED_SCORE_RIGHT_ANSWERED:
    		return "10";
    	case BLOCKED_NO_SCORE:
    		return "8";
    	default:
    		return "NULL";
    	}
    }
    
	public void setBlockType(int blockType) 
	{
		this.blockType = blockType;
	}

	/**
	 * Returns the description of a given block type.
	 * 
	 * @param type the type of block (one of the constant types defined)
	 * @return a string describing the given block type
	 */
	public static String getBlockDesc(int type) 
	{
		// BLOCKED_REMOVE_FROM_THETA has no case here, so it is described as "Not Defined".
		switch(type)
		{
		case BLOCKED_SCORE_RIGHT_ANSWERED:
			return "Score Right - Answered";
		case BLOCKED_SCORE_RIGHT_SEEN:
			return "Score Right-Seen";
		case BLOCKED_NO_SCORE:
			return "Not Score";
		case BLOCKED:
			return "Blocked";
		case NOT_BLOCKED:
			return "Available";
		default:
			return "Not Defined";
		}
	}
	
	/**
	 * Converts the "old" block type values to the "new" values.  The old block types and their new values
	 * are as follows:
	 * 1 = Blocked
	 * 2 = Blocked and Score as Right Seen
	 * 3 = Blocked and Score as Right Answered
	 * 4 = Remove from Theta
	 * 5 = Blocked and Not Score
	 * @param oldValue the old block type value
	 * @return the new block type value
	 */
	public static int convertBlockType(String oldValue)
	{
		// The old codes do not keep their order: "2" maps to right-seen (3) and "3" maps to
		// right-answered (2). A null argument throws NullPointerException.
		if (oldValue.equals("1"))
		{
			return BLOCKED;
		}
		else if (oldValue.equals("2"))
		{
			return BLOCKED_SCORE_RIGHT_SEEN;
		}
		else if (oldValue.equals("3"))
		{
			return BLOCKED_SCORE_RIGHT_ANSWERED;
		}
		else if (oldValue.equals("4"))
		{
			return BLOCKED_REMOVE_FROM_THETA;
		}
		else if (oldValue.equals("5"))
		{
			return BLOCKED_NO_SCORE;
		}
		// Any string other than "1" to "5", including an empty one, counts as not blocked.
		return NOT_BLOCKED;
	}
	
	public String getPkgId() 
	{
		return pkgId;
	}
	
	public void setPkgId(String pkgId) 
	{
		this.pkgId = pkgId;
	}
	
	public String getCompId() 
	{
		return compId;
	}
	
	public void setCompId(String compId) 
	{
		this.compId = compId;
	}
    
	public String getParentCompId()
    {
        return parentCompId;
    }

    public void setParentCompId(String parentCompId)
    {
        this.parentCompId = parentCompId;
    }

    public Date getStartDate() 
	{
		return startDate;
	}
	
	public void setStartDate(Date startDate) 
	{
		this.startDate = startDate;
	}
	
	public Date getEndDate() 
	{
		return endDate;
	}
	
	public void setEndDate(Date endDate) 
	{
		this.endDate = endDate;
	}

    /**
     * @return Returns the weight.
     */
    public int getWeight()
    {
        return weight;
    }

    /**
     * @param weight The weight to set.
     */
    public void setWeight(int weight)
    {
        this.weight = weight;
    }
}
