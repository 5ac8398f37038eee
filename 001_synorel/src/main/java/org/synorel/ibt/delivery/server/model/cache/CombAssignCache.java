package org.synorel.ibt.delivery.server.model.cache;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.synorel.ibt.delivery.server.common.paramdata.CombAssignData;
import org.synorel.ibt.delivery.server.controller.algorithm.RandomMethods;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.util.classutil.ReflectionUtil;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Elements Comb Assign cache class.
 */
public class CombAssignCache extends CacheableImpl
{
    private final static Logger Log = LoggerFactory.getLogger(CombAssignCache.class);

    private static final long serialVersionUID = -3565216681936128284L;

    private String pkgId;

    /**
     * This maps each form code to its candidate combinations, in file order. One line of the CSV
     * file is one entry.
     */
    private Map<String, List<CombAssignData>> formCombMap = new HashMap<String, List<CombAssignData>>();

    public CombAssignCache(String pkgId)
    {
        this.pkgId = pkgId;
    }

    @Override
    public String getIdentifier()
    {
        return (TYPE_COMB_ASSIGN);
    }

    @Override
    public boolean isLoaded()
    {
        // This always reports true, even when no data was loaded. Use getStatusMessage to tell
        // whether the cache is empty.
        return true;
    }

    @Override
    public String getStatusMessage()
    {
        if (formCombMap.isEmpty())
        {
            return "Loaded/No Data";
        }

        return "Loaded";
    }

    /**
     * @return the formCombMap
     */
    public Map<String, List<CombAssignData>> getFormCombMap()
    {
        return formCombMap;
    }

    /**
     * This method selects a particular formCode and assigned avatar record at random.
     * 
     * @param formCode the formCode to query
     * @return a copy of a CombAssignData record for specified formCode
     */
    public CombAssignData selectCombAssignData(String formCode)
    {
        List<CombAssignData> combAssignList = formCombMap.get(formCode);
        if (combAssignList == null)
        {
            return null;
        }

        // using random method to select
        int index = RandomMethods.getElement(combAssignList.size());
        CombAssignData data = combAssignList.get(index);

        // we need to create a clone
        try
        {
            // A clone is returned so callers can modify the record without changing the cached
            // list. A clone failure yields null, the same as an unknown form code.
            return (CombAssignData) ReflectionUtil.clone(data);
        }
        catch (Exception e)
        {
            Log.error("selectCombAssignData(): could not clone CombAssignData");
            return null;
        }
    }

    /**
     * @param formCombMap the formCombMap to set
     */
    public void setFormCombMap(Map<String, List<CombAssignData>> formCombMap)
    {
        this.formCombMap = formCombMap;
    }

    /**
     * This method loads form Combination assignment data from the package's CSV file on disk into the form combination map.
     * Nothing is loaded if the file does not exist.
     */
    public void loadFormAssignData()
    {
        File fileToRead = new File(ServerProperties.getFormAssignmentFileLocation(), pkgId + ".csv");

        if (!fileToRead.exists())
        {
            // nothing to load if the file does not exist
            Log.info("{}, Disk file = {} does not exist!", fileToRead.getName());
            return;
        }

        try (FileInputStream fin = new FileInputStream(fileToRead))
        {
            List<CombAssignData> list;
            for (String line = StringHelper.readLine(fin); line != null; line = StringHelper.readLine(fin))
            {
                // parse data
                String[] parts = line.split(",");
                // The line format is formCode,combId,avatar1,avatar2,... For example, "F1,C7,A,B"
                // gives form F1, comb C7 and avatars A and B. A line with no comma throws, and the
                // catch below stops the whole load.
                String formCode = parts[0];

                list = formCombMap.get(formCode);
                if (list == null)
                {
                    list = new ArrayList<CombAssignData>();
                    // Loading appends to any existing map. Calling this twice duplicates every
                    // entry.
                    formCombMap.put(formCode, list);
                }

                String combId = parts[1];
                CombAssignData combAssignData = new CombAssignData(formCode, combId);
                for (int i = 2; i < parts.length; i++)
                {
                    combAssignData.addAssignAvatar(parts[i]);
                }

                list.add(combAssignData);
            }

            Log.info("{} is loaded successfully", fileToRead.getName());
        }
        catch (Throwable e)
        {
            Log.error("Failed to read the file {}", fileToRead.getName(), e);
        }
    }

}
