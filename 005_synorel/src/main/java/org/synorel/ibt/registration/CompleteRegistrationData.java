/*
 * Wraps one candidate's core registration data with its extra registration data, a status number,
 * and a date-of-birth string worked out once in the constructor from whichever extra-data subtype
 * is supplied. For ATS data the string is built from separate day, month and year parts, or else
 * from a Calendar, and is stored as upper-case dd-MMM-yyyy. For Clep data the string is taken as
 * given. getDateOfBirthStringFormatted later parses the stored string with the pattern for its
 * subtype and renders it again in a pattern the caller chooses.
 */
package org.synorel.ibt.registration;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.synorel.ibt.registration.ats.ATSExtraRegData;
import org.synorel.ibt.registration.clep.ClepExtraRegData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompleteRegistrationData implements java.io.Serializable {

    private static final Logger logger = LoggerFactory.getLogger(CompleteRegistrationData.class);
    /**
     * Indexed by month number minus one, so month "3" selects "Mar".
     */
    private static transient String[] MONTH_NAMES = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    private RegData regData;
    private ExtraRegData extraRegData;
    private int status;
    public final static String DEFAULT_DOB = "(Not Available)";

    /**
     * Separate day, month and year parts take priority over the Calendar whenever the day is
     * non-empty, and the Calendar is used only otherwise. For day "7", month "3" and year "1990"
     * the result is "07-Mar-1990". Any failure, such as a non-numeric part or a month outside 1 to
     * 12, is logged and the default "(Not Available)" is returned, because temp is replaced only
     * after the whole string has been built.
     */
    private String formatDob(ATSExtraRegData atsExtraRegData) {

        String temp = DEFAULT_DOB;
        String day = atsExtraRegData.getDobDay();
        Calendar dob = atsExtraRegData.getDateOfBirth();

        try {

            if (day != null && 0 != day.compareToIgnoreCase("")) {
                int iMonth = Integer.parseInt(atsExtraRegData.getDobMonth());
                String year = atsExtraRegData.getDobYear();
                DecimalFormat twoPlaces = new DecimalFormat("00");
                String tempDay = twoPlaces.format(Integer.parseInt(day));
                temp = tempDay + "-" + MONTH_NAMES[iMonth - 1] + "-" + year;
            } else {
                if (dob != null) {
                    SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy");
                    temp = format.format(new Date(dob.getTimeInMillis())).toUpperCase();
                }
            }

        } catch (Throwable th) {
            logger.error("Problem getting DOB for customer # {}. Error:\n", atsExtraRegData.getCustomerNumber(),th);
        }

        return temp;
    }

    /**
     * Field initializers run before the constructor body, so this default stays when the extra
     * data is null or is neither ATS nor Clep.
     */
    private String dateOfBirthString ="(Not Available)";

    public CompleteRegistrationData(RegData regData, ExtraRegData extraRegData) {
        this.regData = regData;
        this.extraRegData = extraRegData;

        if (extraRegData instanceof ATSExtraRegData) {
            // Upper-casing makes both ATS branches agree, so the example above is stored as
            // "07-MAR-1990".
            dateOfBirthString = formatDob((ATSExtraRegData) extraRegData).toUpperCase();
        } else if (extraRegData instanceof ClepExtraRegData) {
            ClepExtraRegData clepData = (ClepExtraRegData) extraRegData;
            dateOfBirthString = clepData.getDob();
        }
    }

    public RegData getRegData() {
        return regData;
    }

    public void setRegData(RegData regData) {
        this.regData = regData;
    }

    public ExtraRegData getExtraRegData() {
        return extraRegData;
    }

    public void setExtraRegData(ExtraRegData extraRegData) {
        this.extraRegData = extraRegData;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDateOfBirthString() {
        return dateOfBirthString;
    }

    public void setDateOfBirthString(String dateOfBirthString) {
        this.dateOfBirthString = dateOfBirthString;
    }

    /**
     * The stored string is parsed with the pattern for its subtype and formatted again with the
     * caller's pattern. For example, ATS "07-MAR-1990" with "MM/dd/yyyy" gives "03/07/1990", and
     * Clep "19900307" gives the same. The default marker is returned unchanged. A parse failure, a
     * bad pattern, a null stored string or any other subtype yields an empty string.
     */
    public String getDateOfBirthStringFormatted(String format) {
        String result = "";
        try {

            if (dateOfBirthString.equals(DEFAULT_DOB))
                result = dateOfBirthString;
            else if (extraRegData instanceof ATSExtraRegData) {
                SimpleDateFormat sdfInput = new SimpleDateFormat("dd-MMM-yyyy");
                Date date = sdfInput.parse(dateOfBirthString);
                SimpleDateFormat sdfRequired = new SimpleDateFormat(format);
                result = sdfRequired.format(date);
            } else if (extraRegData instanceof ClepExtraRegData) {
                SimpleDateFormat sdfInput = new SimpleDateFormat("yyyyMMdd");
                Date date = sdfInput.parse(dateOfBirthString);
                SimpleDateFormat sdfRequired = new SimpleDateFormat(format);
                result = sdfRequired.format(date);
            }
        } catch (Exception e) {
            logger.error("Could not get the DOB string {} in the specified format: {}", dateOfBirthString, format);
        }
        return result;
    }
}
