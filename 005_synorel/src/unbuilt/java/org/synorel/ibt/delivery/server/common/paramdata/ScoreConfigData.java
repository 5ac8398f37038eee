package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;
import java.sql.Timestamp;

import org.synorel.skm.oasys.service.fieldscoring.ScoreConfig;

/**
 * Score configuration data. The data includes the
 * Score engine configuration object as well as some additional information relevant to the administration
 * of the scoring configuration. 
 * 
 */
public class ScoreConfigData implements Serializable {
	private static final long serialVersionUID = -1137357497710126626L;
	
	private ScoreConfig scoreConfig;
	private Timestamp createTimestamp;
	private String scoreVersion;
	
	// ======================================================================
	// extra fields for reporting data
	private String adminCode;
	
	private long adminStartDate;
	
	private long adminEndDate;
	
	private long adminLoadDate;
	
	private long adminExpDate;
	
	private long adminCreateTime;
	
	/**
     * Method returns score configuration.
     * @return ScoreConfig
     */
	public ScoreConfig getScoreConfig() {
		return scoreConfig;
	}

	/**
     * Method sets score version and configuration.
     * @param scoreConfig
     */
	public void setScoreConfig(ScoreConfig scoreConfig) {
		// The version is cached from the config so that getScoringVersion still answers after the
		// config is cleared to null.
		this.scoreConfig = scoreConfig;
		if (scoreConfig != null) {
			// The config must carry test info, or this line throws NullPointerException.
			scoreVersion = scoreConfig.getTestInfo().getScoringVersion();
		}
	}

	/**
     * Method returns score version.
     * @return String
     */
	public String getScoringVersion() {
		// A present config always wins over the cached or separately set version, so
		// setScoringVersion has effect only while the config is null.
		if (scoreConfig != null) {
			return scoreConfig.getTestInfo().getScoringVersion();
		} else {
			return scoreVersion;
		}
	}

	/**
     * Method sets score version.
     * @param scoreVersion
     */
	public void setScoringVersion(String scoreVersion) {
		this.scoreVersion = scoreVersion;
	}

	/**
     * Method returns score version number.
     * @return int
     */
	public int getScoringVersionNum() {
		// Takes the text after the first dot as the number, so "3.12" gives 12 and a version with
		// no dot parses whole, "7" giving 7.
		String scoreVersion = getScoringVersion();
		// Throws NullPointerException when no version is known and NumberFormatException when the
		// tail is not an integer, such as "1.2.3".
		return Integer.parseInt(scoreVersion.substring(scoreVersion.indexOf(".")+1));
	}

	/**
     * Method returns create timestamp. 
     * @return Timestamp
     */
	public Timestamp getCreateTimestamp() {
		return createTimestamp;
	}

	/**
     * Method sets create timestamp.
     * @param createTimestamp
     */
	public void setCreateTimestamp(Timestamp createTimestamp) {
		this.createTimestamp = createTimestamp;
	}
	
	/**
     * Method returns eskm release version.
     * @return String 
     */
	public String getESKMReleaseVersion() {
		// Unlike getScoringVersion this has no null guard, so it throws when no config is set.
		return scoreConfig.getTestInfo().getESKMReleaseVersion();
	}

	//=====================================================================
	// the following are extra fields for reporting test title info
	/**
     * Method returns admin code.
     * @return String 
     */
	public String getAdminCode() {
		return adminCode;
	}

	/**
     * Method sets admin code.
     * @param adminCode
     */
	public void setAdminCode(String adminCode) {
		this.adminCode = adminCode;
	}

	/**
     * Method returns admin start date.
     * @return long 
     */
	public long getAdminStartDate() {
		return adminStartDate;
	}
	
	public String getAdminStartDateString() {
		// Zero means the date is unset and prints as an empty string, so a real instant at the
		// epoch cannot be shown.
		if (adminStartDate == 0L) {
			return "";
		} else {
			return new Timestamp(adminStartDate).toString();
		}
		
	}

	/**
     * Method sets admin start date.
     * @param adminStartDate
     */
	public void setAdminStartDate(long adminStartDate) {
		this.adminStartDate = adminStartDate;
	}

	/**
     * Method returns admin end date.
     * @return long 
     */
	public long getAdminEndDate() {
		return adminEndDate;
	}
	
	public String getAdminEndDateString() {
		if (adminEndDate == 0L) {
			return "";
		} else {
			return new Timestamp(adminEndDate).toString();
		}
		
	}

	/**
     * Method sets admin end date.
     * @param adminEndDate
     */
	public void setAdminEndDate(long adminEndDate) {
		this.adminEndDate = adminEndDate;
	}

	/**
     * Method returns admin load date.
     * @return long 
     */
	public long getAdminLoadDate() {
		return adminLoadDate;
	}
	
	public String getAdminLoadDateString() {
		if (adminLoadDate == 0L) {
			return "";
		} else {
			return new Timestamp(adminLoadDate).toString();
		}
		
	}

	/**
     * Method sets admin load date.
     * @param adminLoadDate 
     */
	public void setAdminLoadDate(long adminLoadDate) {
		this.adminLoadDate = adminLoadDate;
	}

	/**
     * Method returns admin expired date.
     * @return long 
     */
	public long getAdminExpDate() {
		return adminExpDate;
	}
	
	public String getAdminExpDateString() {
		if (adminExpDate == 0L) {
			return "";
		} else {
			return new Timestamp(adminExpDate).toString();
		}
		
	}

	/**
     * Method sets admin expired date.
     * @param adminExpDate
     */
	public void setAdminExpDate(long adminExpDate) {
		this.adminExpDate = adminExpDate;
	}

	/**
     * Method returns admin create time.
     * @return long 
     */
	public long getAdminCreateTime() {
		return adminCreateTime;
	}

	public String getAdminCreateTimeString() {
		if (adminCreateTime == 0L) {
			return "";
		} else {
			return new Timestamp(adminCreateTime).toString();
		}
		
	}
	
	/**
     * Method sets admin create time.
     * @param adminCreateTime
     */
	public void setAdminCreateTime(long adminCreateTime) {
		this.adminCreateTime = adminCreateTime;
	}
	
	/**
	 * Fields are comma separated in a fixed order; a null admin code or version prints as "null",
	 * and unset dates leave empty slots such as ",,".
	 */
	public String getScoreConfigDataLog() {
		StringBuffer rv = new StringBuffer("ScoreConfigData: ");
		rv.append(adminCode).append(",");
		// This reads the cached field rather than getScoringVersion, so it can differ from the
		// version of the current config.
		rv.append(scoreVersion).append(",");
		rv.append(getAdminStartDateString()).append(",");
		rv.append(getAdminEndDateString()).append(",");
		rv.append(getAdminLoadDateString()).append(",");
		rv.append(getAdminExpDateString()).append(",");
		rv.append(getAdminCreateTimeString());
		
		return rv.toString();
	}

    
}
