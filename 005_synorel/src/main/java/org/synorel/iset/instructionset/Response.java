package org.synorel.iset.instructionset;

/**
 * Base class for all responses.
 */
public class Response extends InstructionBase
{	
	/*
	 * members
	 */
	private boolean equivalentFlag;
	private int numberReqResp;
	private int numberPossResp;
	private int scoringMethod;
	private boolean responseRequired; // if candidate must enter at least one response


    /**
     * Every field keeps its Java default: no response required, zero required and possible
     * responses, scoring method 0.
     */
    public Response()
    {
    }


    /**
     * Copies only the fields declared here; the InstructionBase state is left at whatever the
     * no-argument superclass constructor sets, so the copy may not equal the source.
     */
    public Response(Response response) throws Exception
    {
		this.equivalentFlag = response.equivalentFlag;
		this.numberReqResp = response.numberReqResp;
		this.numberPossResp = response.numberPossResp;
		this.scoringMethod = response.scoringMethod;
		this.responseRequired = response.responseRequired;
    }

	/**
	 * Returns the number of required responses
	 */
	public int getNumberReqResponses()
	{
		return numberReqResp;
	}


    /**
     * Get the total possible responses.
     *
     * @return int total possible responses
     */
    public int getNumberPossResp()
    {
        return numberPossResp;
    }

    /**
     * Get the scoring method. Applies when there are more possible responses than required responses.
     *
     * @return int scoring method
     */
    public int getScoringMethod()
    {
        return scoringMethod;
    }

    /**
     * Set the number of responses required for this response area.
     *
     * @param numberReqResp the number of responses required
     */
    public void setNumberReqResp(int numberReqResp)
    {
        this.numberReqResp = numberReqResp;
    }

    /**
     * Return the equivalent flag
     *
     * @return boolean equivalent flag
     */
    public boolean getEquivalentFlag()
    {
        return this.equivalentFlag;
    }

    /**
     * Sets the equivalent flag
     *
     * @param newFlag on/off value
     */
    public void setEquivalentFlag(boolean newFlag)
    {
        this.equivalentFlag = newFlag;
    }

    /**
     * Return whether or not to candidate must enter a response
     *
     * @return boolean response is required
     */
    public boolean getResponseRequired()
    {
        return this.responseRequired;
    }

    /**
     * Method to force a candidate to enter at least one response
     *
     * @param newFlag on/off value
     */
    public void setResponseRequired(boolean newFlag)
    {
        this.responseRequired = newFlag;
    }


	/**
	 * Sets the total number of possible responses accepted.
	 *
	 * @param numberPossResp total possible responses
	 */
	public void setNumberPossResp(int numberPossResp)
	{
		this.numberPossResp = numberPossResp;
	}

	/**
	 * Sets the scoring rule applied when there are more possible responses than
	 * required responses.
	 *
	 * @param scoringMethod scoring rule
	 */
	public void setScoringMethod(int scoringMethod)
	{
		this.scoringMethod = scoringMethod;
	}

    /**
     * Equality covers the superclass state plus all five response settings; a copy made by the
     * copy constructor is equal only if the base parts match as well.
     */
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof Response)) return false;
        if (!super.equals(o)) return false;

        final Response response = (Response) o;

        if (equivalentFlag != response.equivalentFlag) return false;
        if (numberPossResp != response.numberPossResp) return false;
        if (numberReqResp != response.numberReqResp) return false;
        if (responseRequired != response.responseRequired) return false;
        if (scoringMethod != response.scoringMethod) return false;

        return true;
    }

    /**
     * The hash is built from fields that equals compares.
     */
    public int hashCode()
    {
        return 31 * (31 * (31 * super.hashCode() + numberReqResp) + numberPossResp) + scoringMethod;
    }
}
