package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * A row of the admin list of a package: the admin code and the dates the admin is open.
 */
public class TestPackageAdminData implements Serializable {
	private static final long serialVersionUID = 765186106103270472L;

	private String packageCode;
	private Timestamp loadDate;
	private long adminListId;
	private Timestamp adminStartDate;
	private Timestamp adminEndDate;
	private String adminCode;
	private String adminExtensionFlag;

	public TestPackageAdminData(String packageCode, Timestamp loadDate, long adminListId, Timestamp adminStartDate, Timestamp adminEndDate, String adminCode, String adminExtensionFlag) {
		this.packageCode = packageCode;
		this.loadDate = loadDate;
		this.adminListId = adminListId;
		this.adminStartDate = adminStartDate;
		this.adminEndDate = adminEndDate;
		this.adminCode = adminCode;
		this.adminExtensionFlag = adminExtensionFlag;
	}

	public String getPackageCode() {
		return packageCode;
	}

	public Timestamp getLoadDate() {
		return loadDate;
	}

	public long getAdminListId() {
		return adminListId;
	}

	public Timestamp getAdminStartDate() {
		return adminStartDate;
	}

	public Timestamp getAdminEndDate() {
		return adminEndDate;
	}

	public String getAdminCode() {
		return adminCode;
	}

	public String getAdminExtensionFlag() {
		return adminExtensionFlag;
	}

	/**
	 * @return the given time cut back to midnight of its day, in the local time zone
	 */
	public static Timestamp convertTimestampToStartOfDay(Timestamp time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time.getTime());
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return new Timestamp(cal.getTimeInMillis());
	}
}
