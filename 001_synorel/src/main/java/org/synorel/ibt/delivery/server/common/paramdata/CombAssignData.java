package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A classroom assignment combination of a form: the avatars a candidate is given, in order, each
 * for an IBIS test measure.
 */
public class CombAssignData implements Serializable {
	private static final long serialVersionUID = 5530296480162375911L;

	private String formCode;
	private String combId;
	private List<AssignAvatarData> assignAvatarList = new ArrayList<AssignAvatarData>();

	public CombAssignData(String formCode, String combId) {
		this.formCode = formCode;
		this.combId = combId;
	}

	public String getFormCode() {
		return formCode;
	}

	public String getCombId() {
		return combId;
	}

	public void setCombId(String combId) {
		this.combId = combId;
	}

	/**
	 * Adds an avatar that serves any test measure.
	 */
	public void addAssignAvatar(String avatar) {
		AssignAvatarData data = new AssignAvatarData();
		data.setAvatar(avatar);
		assignAvatarList.add(data);
	}

	public void addAssignAvatar(AssignAvatarData data) {
		assignAvatarList.add(data);
	}

	/**
	 * Takes the next avatar assigned to the given test measure (or to any measure) out of the
	 * list.
	 *
	 * @return the avatar, or null when none is left
	 */
	public String getNextAssignAvatar(String ibisTestMeasure) {
		for (Iterator<AssignAvatarData> it = assignAvatarList.iterator(); it.hasNext();) {
			AssignAvatarData data = it.next();
			if (data.getIbisTestMeasure() == null || data.getIbisTestMeasure().equals(ibisTestMeasure)) {
				it.remove();
				return data.getAvatar();
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return "CombAssignData [" + formCode + ", " + combId + ", " + assignAvatarList + "]";
	}

	/**
	 * One assignment: a description, the IBIS test measure it is for and the avatar.
	 */
	public static class AssignAvatarData implements Serializable {
		private static final long serialVersionUID = -1873360713734405772L;

		private String desc;
		private String ibisTestMeasure;
		private String avatar;

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public String getIbisTestMeasure() {
			return ibisTestMeasure;
		}

		public void setIbisTestMeasure(String ibisTestMeasure) {
			this.ibisTestMeasure = ibisTestMeasure;
		}

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		@Override
		public String toString() {
			return desc + "|" + ibisTestMeasure + "|" + avatar;
		}
	}
}
