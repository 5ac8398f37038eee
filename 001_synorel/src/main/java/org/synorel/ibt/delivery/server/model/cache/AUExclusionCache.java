/*
 * A singleton exclusion cache that supplies ExclusionCacheBase with a file prefix from server
 * properties and a line parser. Each non-blank comma-separated line becomes an ExclusionData
 * record, filed by appointment ID and then by test code.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.util.HashMap;
import java.util.Map;

import org.synorel.ibt.delivery.server.common.paramdata.ExclusionData;
import org.synorel.ibt.delivery.server.common.paramdata.ExclusionProgramData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cache used for the AU exclusion (blocking) data
 * 
 */
public class AUExclusionCache extends ExclusionCacheBase {

	private static final Logger Log = LoggerFactory.getLogger(AUExclusionCache.class);
	private static final long serialVersionUID = -7991024531243898124L;
	private static AUExclusionCache auCache;

	private AUExclusionCache() { }

	public static AUExclusionCache getInstance() {
		if (auCache == null) {
			auCache = new AUExclusionCache();
		}
		return auCache;
	}

	@Override
	protected String getFilePrefix(String programCode) {
		return ServerProperties.getAUBlockingFilePrefix(programCode);
	}

	@Override
	protected void parseLine(String fileNameToRead, String line, ExclusionProgramData formData) throws Throwable {
		try {
			if (line.trim().length() > 0) {
				String[] s = line.split(",");
				ExclusionData data = new ExclusionData();
				data.setFileName(fileNameToRead);
				String testCode = s[0].trim();
				// The program code is the first three characters of the test code, so a shorter
				// test code throws here.
				data.setProgramCode(testCode.substring(0, 3));
				data.setTestCode(testCode);
				data.setSiteCode(s[1].trim());
				data.setAppointmentId(s[2].trim());
				data.setAdminDate(s[3].trim());
				String aus = "";
				// Fields from the fifth one onward are trimmed and rejoined, so "ABC1, S, A, D, x
				// , y" gives "x,y". A line with only four fields leaves this empty, and the
				// substring below throws.
				for (int i = 4; i < s.length; i++) {
					aus += s[i].trim() + ",";
				}
				aus = aus.substring(0, aus.length() - 1);
				data.addForm(aus, false);
				Map<String, Map<String, ExclusionData>> map = formData.getExclusionMap();
				Map<String, ExclusionData> map1 = map.get(data.getAppointmentId());
				if (map1 == null) {
					map1 = new HashMap<String, ExclusionData>();
					map.put(data.getAppointmentId(), map1);
				}
				ExclusionData data1 = map1.get(testCode);
				if (data1 == null) {
					map1.put(testCode, data);
				} else {
					data1.addFormList(data.getFormList(), false);
				}
			}
		} catch (Throwable e) {
			Log.error("{}", "parseLine(): file = " + fileNameToRead + "; line = " + line, e);
			throw e;
		}
	}
}
