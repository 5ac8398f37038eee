/*
 * Holds the registration systems listed in the program details, loaded once in a static
 * initializer from GlobalServerDataSingleton. Each system is stored in a static map under its id
 * and under each of its aliases, so an alias resolves to the same instance. A static array holds
 * one entry per map key, sorted by key. lookup and getProgNameFromRegSysId read the map.
 * getRegSystemData turns the array into RegSysData objects sorted by id.
 */
package org.synorel.ibt.registration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.synorel.ibt.delivery.common.GlobalServerDataSingleton;
import org.synorel.ibt.delivery.common.programdata.ProgramDetails;
import org.synorel.ibt.delivery.common.programdata.RegistrationSystem;
import org.synorel.ibt.delivery.server.common.paramdata.RegSysData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegSystemData implements Serializable {
  protected static final Logger LOG = LoggerFactory.getLogger(RegSystemData.class);

  public static final String REG_SYSTEM_ID_SYS = "SYS";
  public static final String REG_SYSTEM_ID_DUAL = "DUAL";
  public static final String REG_SYSTEM_REVIEW = "_RV";

  /**
   * A key is either a system id or an alias, so several keys can point to the same instance.
   */
  private static HashMap<String, RegSystemData> regSystemHash = new HashMap<String, RegSystemData>();
  /**
   * Left null when the map is empty, because the static block allocates it only for a non-empty
   * map.
   */
  private static RegSystemData[] regSystemList;
  private String regSysId;
  private String description;
  private String url;
  private String progName;
  private boolean urlForStatusOnly;

  static {
    // Runs once when the class loads; the RuntimeException from loadRegSystemHash would make class
    // initialization fail.
    regSystemHash = loadRegSystemHash(GlobalServerDataSingleton.getInstance().getProramDetails());
    if (regSystemHash.size() > 0) {
      regSystemList = new RegSystemData[regSystemHash.size()];
      // Alias keys are included, so a system appears once per key: keys "A", "A1" (alias of A) and
      // "B" give [A, A, B].
      String[] regSysIdList = regSystemHash.keySet().toArray(new String[0]);
      Arrays.sort(regSysIdList);
      for (int i = 0; i < regSysIdList.length; i++) {
        regSystemList[i] = regSystemHash.get(regSysIdList[i]);
      }
    }
  }

  public RegSystemData(String regSysId) {
    this.regSysId = regSysId;
  }

  public String getRegistrationSystemId() {
    return regSysId;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * Used in the alias log message, giving text such as "description - id".
   */
  public String toString() {
    return description + " - " + regSysId;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getProgName() {
    return progName;
  }

  public void setProgName(String progName) {
    this.progName = progName;
  }

  public boolean isUrlForStatusOnly() {
    return urlForStatusOnly;
  }

  public void setUrlForStatusOnly(boolean urlForStatusOnly) {
    this.urlForStatusOnly = urlForStatusOnly;
  }

  public static RegSystemData[] getRegSystemList() {
    return regSystemList;
  }

  public static RegSystemData lookup(String regSysId) {
    return regSystemHash.get(regSysId);
  }

  /**
   * Utility method to create a RegSysData list of all the supported registration systems, sorted by id
   */
  public static ArrayList<RegSysData> getRegSystemData() {
    // Keyed by each entry's own id rather than its map key, so alias duplicates collapse: [A, A,
    // B] gives two RegSysData, ordered A then B.
    TreeMap<String, RegSysData> sortedMap = new TreeMap<String, RegSysData>();
    for (RegSystemData regSysData : regSystemList) {
      RegSysData regSysAdminData = new RegSysData(regSysData.getRegistrationSystemId(), regSysData.getDescription(), regSysData.getUrl());
      sortedMap.put(regSysAdminData.getRegSysId(), regSysAdminData);
    }
    RegSysData[] regSysDataArray = new RegSysData[sortedMap.size()];
    // Values come out in ascending key order and are copied into a new, modifiable list.
    return new ArrayList<RegSysData>(Arrays.asList(sortedMap.values().toArray(regSysDataArray)));
  }

  /**
   * Extract the progName of the given registration system.
   *
   * @param regSystemId
   * @return progName, or an empty string if the registration system is unknown
   */
  public static String getProgNameFromRegSysId(String regSystemId) {
    // An unknown id returns "", while a known system returns its stored progName as is.
    String progName = "";
    RegSystemData regSystemData = regSystemHash.get(regSystemId);
    if (regSystemData != null) {
      progName = regSystemData.getProgName();
    }
    return progName;
  }

  /**
   * Loads list of registration systems for the given program
   *
   * @param pd Program details
   * @return map of registration system ids and aliases to RegSystemData objects
   */
  public static HashMap<String, RegSystemData> loadRegSystemHash(ProgramDetails pd) {
    HashMap<String, RegSystemData> regSystemHash = new HashMap<String, RegSystemData>();
    try {
      List<RegistrationSystem> regSysList = pd.getRegSystemList();
      RegSystemData regSysData = null;
      RegSystemData aliasRegSysData = null;
      for (RegistrationSystem regSysDetails : regSysList) {
        regSysData = new RegSystemData(regSysDetails.getId());
        regSysData.setDescription(regSysDetails.getDescription());
        regSysData.setUrl(regSysDetails.getUrl());
        regSysData.setProgName(regSysDetails.getProgram());
        // Compared to "true" ignoring case; any other text gives false. A null value throws, and
        // the catch below handles it.
        regSysData.setUrlForStatusOnly(regSysDetails.getStatusOnly().equalsIgnoreCase("true"));
        // Stored under the id first and then under each alias; a later system or alias with the
        // same key replaces the earlier mapping.
        regSystemHash.put(regSysDetails.getId(), regSysData);
        LOG.info("Added support for Reg. System [{}]", regSysDetails.getId());
        // The raw cast lets the list be iterated as strings; a non-String element would throw
        // ClassCastException during the loop, which is caught below.
        List<String> aliasInfo = (List<String>) (List) regSysDetails.getAliasList();
        for (String alias : aliasInfo) {
          regSystemHash.put(alias, regSysData);
          LOG.info("Added support for Reg. System ALIAS [{}], pointing to[{}]", alias, regSysData);
        }
      }
      return regSystemHash;
    }
    catch (Throwable t) {
      // Any failure, including a null ProgramDetails, becomes a RuntimeException that carries only
      // the original message, not the cause.
      throw new RuntimeException("Error while loading registration systems.  Error = " + t.getMessage());
    }
  }
}
