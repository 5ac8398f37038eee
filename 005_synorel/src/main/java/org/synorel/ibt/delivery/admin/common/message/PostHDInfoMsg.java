/*
 * Carries a machine ID and a map from Program to SystemCheck results. getCacheProxyId returns
 * machineId, and getHDInfo returns the map itself rather than a copy.
 */
package org.synorel.ibt.delivery.admin.common.message;

import java.io.Serializable;
import java.util.HashMap;

import org.synorel.ibt.delivery.admin.common.SystemCheck;
import org.synorel.ibt.delivery.common.componentdata.Program;

public class PostHDInfoMsg extends AsynchMessageBase implements Serializable {
	private String machineId;
	private HashMap<Program, SystemCheck> hdCheckInfo;

	public PostHDInfoMsg(String aMachineId,
			HashMap<Program, SystemCheck> aHDInfo) {
		super();
		this.machineId = aMachineId;
		this.hdCheckInfo = aHDInfo;
	}

	/**
	 * @return the machineId
	 */
	public String getCacheProxyId() {
		return machineId;
	}

	/**
	 * @return the hdCheckInfo
	 */
	public HashMap<Program, SystemCheck> getHDInfo() {
		return hdCheckInfo;
	}

	@Override
	public String myToString() {
		StringBuffer sb = new StringBuffer("PostHDInfoMsg:");
		sb.append("\tmachineId = ").append(machineId).append("\n");
		// The map must not be null. An empty map prints one None line; otherwise there is one line
		// per Program key in the map's iteration order, and SystemCheck values are not printed.
		if (hdCheckInfo.size() == 0) {
			sb.append("\thdCheckInfo = None\n");
		} else {
			for (Program p : hdCheckInfo.keySet()) {
				sb.append("\thdCheckInfo = ").append(p).append("\n");
			}
		}
		return sb.toString();
	}
}
