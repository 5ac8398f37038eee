/*
 * Form-blocking version of the exclusion cache, kept as one lazily created instance. Its file
 * prefix comes from the form-blocking server setting. Each non-blank line holds a test code, site
 * code, appointment id and admin date, followed by form names, all separated by commas. Parsed
 * rows are grouped by appointment id and then test code, and forms from repeated rows are merged
 * into one entry.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.synorel.ibt.delivery.server.common.paramdata.ExclusionData;
import org.synorel.ibt.delivery.server.common.paramdata.ExclusionProgramData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FormExclusionCache extends ExclusionCacheBase {
    private static final Logger Log = LoggerFactory.getLogger(FormExclusionCache.class);
    private static final long serialVersionUID = 2751070752718544717L;
    private static FormExclusionCache formCache;

    private FormExclusionCache() {
    }

    /**
     * Created on the first call and returned unchanged afterwards.
     */
    public static FormExclusionCache getInstance() {
        if (formCache == null) {
            formCache = new FormExclusionCache();
        }
        return formCache;
    }

    @Override
    protected String getFilePrefix(String programCode) {
        return ServerProperties.getFormBlockingFilePrefix(programCode);
    }

    @Override
    protected void parseLine(String fileNameToRead, String line, ExclusionProgramData formData) throws Throwable {
        try {
            if (line.trim().length() > 0) {
                String[] s = line.split(",");
                ExclusionData data = new ExclusionData();
                data.setFileName(fileNameToRead);
                String testCode = s[0].trim();
                data.setProgramCode(testCode.substring(0, 3));
                data.setTestCode(testCode);
                data.setSiteCode(s[1].trim());
                data.setAppointmentId(s[2].trim());
                data.setAdminDate(s[3].trim());

                for (int i = 4; i < s.length; i++) {
                    String form = s[i].trim();
                    if (form.length() == 0)
                        break;
                    data.addForm(form, true);
                }

                Map<String, Map<String, ExclusionData>> map = formData.getExclusionMap();
                Map<String, ExclusionData> map1 = map.get(data.getAppointmentId());
                if (map1 == null) {
                    map1 = new HashMap<String, ExclusionData>();
                    map.put(data.getAppointmentId(), map1);
                }
                // A later row for the same appointment and test code only adds its forms; the site
                // code and date of the first row are kept.
                ExclusionData data1 = map1.get(testCode);
                if (data1 == null)
                    map1.put(testCode, data);
                else
                    data1.addFormList(data.getFormList(), true);
            }
        } catch (Throwable e) {
            Log.error("{}", "parseLine(): file = " + fileNameToRead + "; line = " + line, e);
            throw e;
        }
    }

    /**
     * Returns a new list of the cached program codes, empty when nothing is cached.
     */
    public List<String> getAllFormExclusionDataPgmCodes() {
        List<String> proCodeList = new ArrayList<String>();
        if (exclusionMap.size() > 0) {
            proCodeList.addAll(exclusionMap.keySet());
        }
        return proCodeList;
    }

    /**
     * Returns the cached object directly, the same as calling the base method with a null site
     * code.
     */
    public ExclusionProgramData getExclusionProgramData(String programCode) {
        return exclusionMap.get(programCode);
    }
}
