package org.synorel.ibt.external.services.prometric;

import java.util.regex.Pattern;

/**
 * Represents a specification for a parameter that can be extracted from a POST
 * request. The parameter checks the requested value against its regular
 * expression when a non-empty value has been assigned.
 * 
 */
public class POSTParameter {
	/**
	 * Creates a new POSTParameter with the specified name and regular
	 * expression
	 * 
	 * @param name
	 *            The given parameter name
	 * @param regex
	 *            The regular expression that will be used to evaluate that the
	 *            parameter value in the request meets the requirement
	 */
	public POSTParameter(String name, String regex) {
		// An empty value is rejected by default.
		this(name, regex, false);
	}

	/**
	 * Creates a new POSTParameter with the specified name, regular expression,
	 * and also whether empty value is allowed or not
	 * 
	 * @param name
	 *            The given parameter name
	 * @param regex
	 *            The regular expression that will be used to evaluate that the
	 *            parameter value in the request meets the requirement
	 * @param allowEmpty
	 *            Whether or not an empty value can be assigned for the
	 *            evaluation
	 */
	public POSTParameter(String name, String regex, boolean allowEmpty) {
		this.paramName = name;
		this.regex = regex;
		this.allowEmpty = allowEmpty;
	}

	/**
	 * Get the parameter name
	 * 
	 * @return The parameter name as a string
	 */
	public String getParamName() {
		return paramName;
	}

	/**
	 * Set the parameter name value
	 * 
	 * @param paramName
	 *            The parameter name as a string
	 */
	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	/**
	 * Get the parameter value
	 * 
	 * @return The parameter value as a string
	 */
	public String getParamValue() {
		return paramValue;
	}

	/**
	 * Set the parameter value
	 * 
	 * @param paramValue
	 *            The parameter value as a string
	 */
	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}

	/**
	 * Get the regular expression to evaluate the parameter's values
	 * 
	 * @return Regular expression to evaluate the parameter's values
	 */
	public String getRegex() {
		return regex;
	}

	/**
	 * Set the regular expression to evaluate the parameter's values
	 * 
	 * @param regex
	 *            Regular expression to evaluate the parameter's values
	 */
	public void setRegex(String regex) {
		this.regex = regex;
	}

	/**
	 * Checks that the given parameter complies with the data that has been
	 * setup for the object. If the parameter does not complies with the
	 * requirements an exception will be thrown.
	 * 
	 * @throws Exception
	 *             An Exception will be thrown if the parameter does not comply
	 *             with the needed requirement
	 */
	public void verify() throws Exception {

		/*
		 * Is the parameter value a valid string? if not, it can be null, so
		 * raise an exception.
		 */
		if (paramValue == null) {
			// A null value is always rejected, even when allowEmpty is set.
			throw new Exception("Value for parameter [" + paramName
					+ "] cannot be null.");
		}

		/*
		 * If the parameter is valid but there are no values for it to assign,
		 * then check if this was allowed or not. If it is not allowed then
		 * raise an exception.
		 */
		if ("".equals(paramValue) && !allowEmpty) {
			// Only the exact value "" counts as empty here. A value such as "  " passes this check
			// and also skips the regex check below, because its trimmed length is 0.
			throw new Exception("Value for parameter [" + paramName
					+ "] cannot be empty.");
		}

		/* Evaluate value against regular expression to verify if it's valid */
		if (paramValue != null && paramValue.trim().length() > 0
				&& !matchesRegex(paramValue, regex)) {
			/*
			 * If the parameter value does not match the regular expression to
			 * validate, then raise an exception.
			 */
			throw new Exception("Value [" + paramValue + "] for parameter ["
					+ paramName + "] " + "does not conform to valid format.");
		}
	}

	private boolean matchesRegex(String value, String regEx) {
		boolean result = false;
		try {
			// The regex must match the entire value. An invalid regex gives false rather than a
			// PatternSyntaxException.
			result = Pattern.matches(regEx, value);
		} catch (Exception exception) {
			result = false;
		}
		return result;
	}

	private String paramName;

	private String paramValue;

	private String regex;

	private boolean allowEmpty;

}
