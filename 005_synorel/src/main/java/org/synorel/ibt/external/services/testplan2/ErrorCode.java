/*
 * Error categories an ErrorInfo can carry, each keeping its text code in a private field.
 */
package org.synorel.ibt.external.services.testplan2;

public enum ErrorCode
{
	_AuthenticationError("AuthenticationError"), _DatabaseError("DatabaseError"), _ApplicationError("ApplicationError");

	private final String code;

	private ErrorCode(String code)
	{
		this.code = code;
	}
}
