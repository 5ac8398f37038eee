/*
 * Reads one item's response settings from the attributes of its item node into plain fields, which
 * callers read back through getters. updateData walks the attribute list once, maps each
 * recognised tag type to one field and skips all others. The constructors either run that walk or
 * copy another instance. Values are stored as read, with no range checks.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * Holds the response settings of one item, read from the attributes of its XML node. The copy
 * constructor copies the timing fields as well.
 */
public class Response extends XmlInstructionBase
{
	private boolean equivalentFlag;
	private int numberReqResp;
	private int numberPossResp;
	private int scoringMethod;
	private int timeLimit;
	private int timeWarning;
	private boolean timed;
	private String compositeId;
	private boolean responseRequired;

	/**
	Constructor for Response, pass over parent info. after that get local data
	@param p_oReqResp, Response to copy.
	*/
	public Response(Response p_oReqResp)throws Exception
	{
		super(p_oReqResp);	

		// These four values, the timing fields, the composite id and the required flag are copied.
		equivalentFlag = p_oReqResp.equivalentFlag;
		numberReqResp  = p_oReqResp.numberReqResp;
		numberPossResp = p_oReqResp.numberPossResp;
		scoringMethod  = p_oReqResp.scoringMethod;
		timeLimit      = p_oReqResp.timeLimit;
		timeWarning    = p_oReqResp.timeWarning;
		timed          = p_oReqResp.timed;
		compositeId    = p_oReqResp.compositeId;
		// The required flag is copied through requiresResponse() rather than the field, so a
		// subclass that overrides that method decides the copied value.
		setResponseRequired(p_oReqResp.requiresResponse());
	}

	/**
	 * Leaves every field at its Java default of false, 0 or null, so isTimed() returns false.
	 */
	public Response()
	{

	}

	public Response(ItemNode p_oParentXMLNode, int p_iViewType, int p_iScoreType) throws Exception
	{
		timed = false;
		updateData( p_oParentXMLNode,p_iViewType, p_iScoreType);
	}


	/**
	 * Fields whose attributes are absent keep their current values, so calling this again on a
	 * filled object overwrites only what the node carries; timed, once true, stays true.
	 */
	public void updateData(ItemNode p_oParentXMLNode, int p_iViewType, int p_iScoreType) throws Exception
	{
		p_oParentXMLNode.pushState();
		p_oParentXMLNode.setItemAttrib();
		ItemAttribute p_Attribute = p_oParentXMLNode.getFirstAttribute();

		while(p_Attribute != null)
		{
			switch(p_Attribute.getTagType())
			{
				case 2226:
				{
					setNumberReqResp(p_Attribute.getIntValue());
					break;
				}
				case 2225:
				{
					setNumberPossResp(p_Attribute.getIntValue());
					break;
				}
				case 2295:
				{
					setScoringMethod(p_Attribute.getIntValue());
					break;
				}
				case 2224:
				{
					// Only "yes" in any letter case gives true; "no", "Y" or any other text gives
					// false, and the equivalent flag below follows the same rule.
					setResponseRequired(p_Attribute.getStringValue().equalsIgnoreCase("yes"));
					break;
				}
				case 4024:
				{
					timeLimit = p_Attribute.getIntValue();
					// Either timing attribute alone marks the response as timed, while the other
					// value keeps its prior value, which is 0 on a new object.
					timed = true;
					break;
				}
				case 4025:
				{
					timeWarning = p_Attribute.getIntValue();
					timed = true;
					break;
				}
				case 2275:
				{
					setEquivalentFlag(p_Attribute.getStringValue().equalsIgnoreCase("yes"));
					break;
				}
			}
			p_Attribute = p_oParentXMLNode.getNextAttribute();
		}
		p_oParentXMLNode.popState();
	}

	public int getNumberReqResponses()
	{
		return numberReqResp;
	}

	public void setNumberReqResp(int p_iReqResp)
	{
		numberReqResp = p_iReqResp;
	}

	public boolean getEquivalentFlag()
	{
		return equivalentFlag;
	}

	public void setEquivalentFlag(boolean p_bEquivalent)
	{
		equivalentFlag = p_bEquivalent;
	}

	public boolean getResponseRequired()
	{
		return requiresResponse();
	}

	public void setResponseRequired(boolean p_bResponseRequired)
	{
		responseRequired = p_bResponseRequired;
	}

	public int getNumberPossResp()
	{
		return numberPossResp;
	}

	public void setNumberPossResp(int p_iPossResp)
	{
		numberPossResp = p_iPossResp;
	}

	public int getScoringMethod()
	{
		return scoringMethod;
	}

	public void setScoringMethod(int p_iScoringMethod)
	{
		scoringMethod = p_iScoringMethod;
	}

	protected boolean requiresResponse()
	{
		return responseRequired;
	}

	public boolean isTimed() {
		return timed;
	}

	public void setCompositeID(String p_sCompactedCompositeId)
	{
		compositeId = p_sCompactedCompositeId;
	}
}
