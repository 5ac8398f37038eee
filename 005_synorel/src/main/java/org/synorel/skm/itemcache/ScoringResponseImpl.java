package org.synorel.skm.itemcache;

import java.io.Serializable;

import org.synorel.skm.itemscoring.ScoringResponse;

public class ScoringResponseImpl implements Serializable, ScoringResponse {

	Integer iResponseCount;

	String[] strarrResponse;

	boolean bOmittedResponse;

	boolean bNotSeenResponse;

	protected final static String strDelimiter = ",";

	// constructor

	public ScoringResponseImpl(String response)
	{
		this.iResponseCount = new Integer(1);
		// A single response is stored as a one-element list, so a null or blank value counts as
		// omitted, not as not seen.
		strarrResponse = new String[1];
		this.strarrResponse[0] = response;

		// if all responses are null or spaces only we need to deem it
		// as omitted
		this.setOmitAndNotSeen();
	}

	public ScoringResponseImpl(int start, int responseCount,
			String[] responseArray)
	{
		this.storeResponses(start, responseCount, responseArray);
		this.setOmitAndNotSeen();
	}

	protected void storeResponses(int startFrom, int total,
			String[] respListArray)
	{

		// be sure to only retrieve responses which are actually specified.
		// (iResponseCount).
		this.iResponseCount = new Integer(total);
		// The caller must make sure start plus total is at most the array length, or
		// ArrayIndexOutOfBoundsException is thrown. A negative total throws
		// NegativeArraySizeException.
		this.strarrResponse = new String[total];

		for (int i = 0; i < this.iResponseCount.intValue(); i++, startFrom++)
		{
			this.strarrResponse[i] = respListArray[startFrom];
		}
	}

	protected void setOmitAndNotSeen()
	{
		// know when we have a response list or not:
		if (this.iResponseCount.intValue() == 0)
		{
			// An empty list is marked not seen only. The omitted flag keeps its default of false.
			this.bNotSeenResponse = true;
			return;
		}

		// know that we have a response list. now to know if it should be
		// treated as if Omit was specified:
		this.bNotSeenResponse = false;
		// The response is treated as omitted until some entry is found that is non-null and not
		// all whitespace.
		this.bOmittedResponse = true;

		for (int idx = 0; idx < this.iResponseCount.intValue(); idx++)
		{
			if (this.strarrResponse[idx] != null
					&& this.strarrResponse[idx].trim().length() > 0)
			{
				this.bOmittedResponse = false;
				return;
			}
		}
	}

	/**
	 * Returns the response count associated to a response
	 */
	public int getResponseCount()
	{
		return this.iResponseCount.intValue();
	}

	/**
	 * Returns the response at the given index
	 */
	public String getResponse(int respIndex) throws IndexOutOfBoundsException
	{
		// Only the upper bound is checked. A negative index fails on the array access instead.
		if (respIndex > this.iResponseCount.intValue() - 1)
			throw new IndexOutOfBoundsException("");

		return this.strarrResponse[respIndex];
	}

	// returns true if all responses are null or blank
	public boolean isResponseOmitted()
	{
		return this.bOmittedResponse;
	}

	// returns true if there are no responses
	public boolean isResponseNotSeen()
	{
		return this.bNotSeenResponse;
	}
}
