package org.synorel.ibt.delivery.admin.common.cpr;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "", propOrder = { "month", "day", "year", "time" })
public class CPRDate {

	private String month;

	private String day;

	private String year;

	private String time;

	private SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a",
			Locale.US);

	public CPRDate() {
	}

	public CPRDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		month = padTwoDigits(cal.get(Calendar.MONTH) + 1);
		day = padTwoDigits(cal.get(Calendar.DAY_OF_MONTH));
		year = String.valueOf(cal.get(Calendar.YEAR));
		time = timeFormat.format(cal.getTime());

	}

	public String getMonth() {
		return month;
	}

	public String getDay() {
		return day;
	}

	public String getYear() {
		return year;
	}

	public String getTime() {
		return time;
	}

	public void setMonth(String newVal) {
		month = newVal;
	}

	public void setDay(String newVal) {
		day = newVal;
	}

	public void setYear(String newVal) {
		year = newVal;
	}

	public void setTime(String newVal) {
		time = newVal;
	}

	private String padTwoDigits(int i) {
		StringBuffer resultBuffer = new StringBuffer(String.valueOf(i));

		if (resultBuffer.length() == 1) {
			resultBuffer = resultBuffer.insert(0, '0');
		}

		return resultBuffer.toString();
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer("CPRDate:\n");

		buffer.append("\tmonth = " + month + " \n");
		buffer.append("\tday = " + day + " \n");
		buffer.append("\tyear = " + year + " \n");
		buffer.append("\ttime = " + time + " \n");
		return buffer.toString();
	}

}
