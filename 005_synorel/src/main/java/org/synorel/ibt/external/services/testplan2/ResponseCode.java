/*
 * Outcome codes for an IBTResponse. AdminDataService returns InvalidParameter,
 * DataValidationFailure, ServerError or Success from these.
 */
package org.synorel.ibt.external.services.testplan2;

public enum ResponseCode
{
	_Success("Success"), _Duplicate("Duplicate"), _ClientError("ClientError"), _InvalidParameter("InvalidParameter"), _ServerError("ServerError"), _DataValidationFailure("DataValidationFailure");

	private final String code;

	private ResponseCode(String code)
	{
		this.code = code;
	}
}
