/*
 * Result returned by the admin data web service: a ResponseCode outcome, optional ErrorInfo and a
 * description text. The three-argument constructor fills all fields at once, while the empty
 * constructor and the setters build one field by field. AdminDataService puts the failing field
 * and its value into the description, for example "Program Code:AB".
 */
package org.synorel.ibt.external.services.testplan2;

public class IBTResponse
{
	private ResponseCode responseCode;

	private ErrorInfo errorInfo;

	private String description;

	public IBTResponse()
	{
	}

	public IBTResponse(ResponseCode code, ErrorInfo errorInfo, String description)
	{
		this.responseCode = code;
		this.description = description;
		this.errorInfo = errorInfo;
	}

	public ResponseCode getResponseCode()
	{
		return responseCode;
	}

	public void setResponseCode(ResponseCode responseCode)
	{
		this.responseCode = responseCode;
	}

	public ErrorInfo getErrorInfo()
	{
		return errorInfo;
	}

	public void setErrorInfo(ErrorInfo errorInfo)
	{
		this.errorInfo = errorInfo;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String statusDescription)
	{
		this.description = statusDescription;
	}
}
