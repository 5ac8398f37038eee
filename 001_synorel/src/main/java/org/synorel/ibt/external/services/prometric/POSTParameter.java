/*
 * Pairs a named value with a regex and an empty-allowed flag; verify rejects null always, rejects
 * empty unless allowed, and applies the regex only to values with non-whitespace content.
 */
package org.synorel.ibt.external.services.prometric;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * 
 * POST parameter.
 * 
 */
public class POSTParameter implements Serializable {

    /**
     * Defaults canBeEmpty to false, so an empty value fails verify.
     */
    public POSTParameter(String paramName, String regex) {
        this(paramName, regex, false);
    }

    public POSTParameter(String paramName, String regex, boolean canBeEmpty) {
        this.paramName = paramName;
        this.regex = regex;
        this.canBeEmpty = canBeEmpty;
    }

    public String getParamName() {
        return paramName;
    }

    public void setParamName(String newParamName) {
        paramName = newParamName;
    }

    public String getParamValue() {
        return paramValue;
    }

    public void setParamValue(String newParamValue) {
        paramValue = newParamValue;
    }

    public String getRegex() {
        return regex;
    }

    public void setRegex(String newRegex) {
        regex = newRegex;
    }

    public void verify() throws Exception {
        // validate the desired parameter's value conforms to it's allowable
        // format
        if (paramValue == null) {
            throw new Exception("Value for parameter [" + paramName
                    + "] cannot be null.");
        }
        if ("".equals(paramValue) && !canBeEmpty) {
            throw new Exception("Value for parameter [" + paramName
                    + "] cannot be empty.");
        }
        // A blank value skips the regex: with regex ^\S+$ and canBeEmpty false, two spaces are not
        // the empty string and so pass verify.
        if ((paramValue != null) && paramValue.trim().length() > 0
                && !checkRegEx(paramValue, regex)) {
            throw new Exception("Value [" + paramValue + "] for parameter ["
                    + paramName
                    + "] does not conform to valid format.");
        }
    }

    /**
     * Pattern.matches must match the whole value; a malformed or null pattern throws here and
     * becomes false, so verify reports a format error.
     */
    private boolean checkRegEx(String value, String pattern) {
        boolean result;
        try {
            result = Pattern.matches(pattern, value);
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    private String paramName;
    private String paramValue;
    private String regex;
    /**
     * Has no setter, so it is fixed at construction.
     */
    private boolean canBeEmpty;
}
