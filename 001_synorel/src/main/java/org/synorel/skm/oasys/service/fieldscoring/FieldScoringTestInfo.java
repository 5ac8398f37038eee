package org.synorel.skm.oasys.service.fieldscoring;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What a score configuration belongs to: program, test, package, admin and the versions of the
 * scoring data. Built with {@link Builder}.
 */
public class FieldScoringTestInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String programCode;
	private String testCode;
	private String packageCode;
	private String adminCode;
	private int adminScoringVersion;
	private int formatVersion;
	private String eSKMReleaseVersion;
	private String originatingServer;
	private boolean suppressedScaleScores;
	private List<String> subForms = new ArrayList<String>();

	public String getAdminCode() {
		return adminCode;
	}

	public int getAdminScoringVersion() {
		return adminScoringVersion;
	}

	public int getFormatVersion() {
		return formatVersion;
	}

	public String getESKMReleaseVersion() {
		return eSKMReleaseVersion;
	}

	public List<String> getSubForms() {
		return subForms;
	}

	@Override
	public String toString() {
		return id + ":" + programCode + testCode + "/" + packageCode + "/" + adminCode + "." + adminScoringVersion
				+ "; " + eSKMReleaseVersion + "." + formatVersion + " from " + originatingServer
				+ (suppressedScaleScores ? " (scale scores suppressed)" : "");
	}

	public static class Builder {
		private final FieldScoringTestInfo info = new FieldScoringTestInfo();

		public Builder setId(String id) {
			info.id = id;
			return this;
		}

		public Builder setProgramCode(String programCode) {
			info.programCode = programCode;
			return this;
		}

		public Builder setTestCode(String testCode) {
			info.testCode = testCode;
			return this;
		}

		public Builder setPackageCode(String packageCode) {
			info.packageCode = packageCode;
			return this;
		}

		public Builder setAdminCode(String adminCode) {
			info.adminCode = adminCode;
			return this;
		}

		public Builder setScoringVersion(int scoringVersion) {
			info.adminScoringVersion = scoringVersion;
			return this;
		}

		public Builder setFormatVersion(int formatVersion) {
			info.formatVersion = formatVersion;
			return this;
		}

		public Builder setReleaseVersion(String releaseVersion) {
			info.eSKMReleaseVersion = releaseVersion;
			return this;
		}

		public Builder setOriginatingServer(String originatingServer) {
			info.originatingServer = originatingServer;
			return this;
		}

		public Builder setSuppressedScaleScores(boolean suppressedScaleScores) {
			info.suppressedScaleScores = suppressedScaleScores;
			return this;
		}

		public Builder setSubForms(List<String> subForms) {
			info.subForms = subForms;
			return this;
		}

		public FieldScoringTestInfo build() {
			return info;
		}
	}
}
