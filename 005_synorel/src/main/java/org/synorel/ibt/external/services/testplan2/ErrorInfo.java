/*
 * Carries error details for an IBTResponse: an ErrorCode category, a short message and a longer
 * detail message, all set through setters. Every IBTResponse built in AdminDataService passes null
 * for it.
 */
package org.synorel.ibt.external.services.testplan2;

public class ErrorInfo
{
	private ErrorCode errorCode;

	private String errorMessage;

	private String detailErrorMessage;

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}

	public String getDetailErrorMessage()
	{
		return detailErrorMessage;
	}

	public void setDetailErrorMessage(String detailErrorMessage)
	{
		this.detailErrorMessage = detailErrorMessage;
	}

	public ErrorCode getErrorCode()
	{
		return errorCode;
	}

	public void setErrorCode(ErrorCode errorCode)
	{
		this.errorCode = errorCode;
	}

}
