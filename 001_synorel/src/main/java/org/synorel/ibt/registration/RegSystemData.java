/*
 * Builds a registry of registration systems from the program details that ProgramDataProvider
 * supplies, when the class is first loaded. loadRegSystemHash maps each system ID, and each of its
 * aliases, to one RegSystemData object per system. The static block then builds an array from that
 * map, ordered by sorted map key. lookup and getProgNameFromRegSysId read the map, while
 * getRegSystemList and getRegSystemData read the sorted array.
 */
package org.synorel.ibt.registration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.synorel.ibt.delivery.common.programdata.ProgramDetails;
import org.synorel.ibt.delivery.common.programdata.RegistrationSystem;
import org.synorel.ibt.delivery.common.serverdata.ProgramDataProvider;
import org.synorel.ibt.delivery.server.common.paramdata.RegSysData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegSystemData implements Serializable {
  protected static final Logger LOG = LoggerFactory.getLogger(RegSystemData.class);
  public static final String REG_SYSTEM_ID_SYS = "SYS";
  public static final String REG_SYSTEM_ID_DUAL = "DUAL";

  public static final String REG_SYSTEM_REVIEW = "_RV";

  /**
   * Alias keys hold the same object as their system's ID key, so a lookup by an alias returns the
   * entry of the system it points to.
   */
  private static HashMap<String, RegSystemData> supportedRegSystemsHash = new HashMap<String, RegSystemData>();
  /**
   * Stays null when the configuration lists no systems, so getRegSystemList then returns null.
   */
  private static RegSystemData[] supportedRegSystems = null;

  static {
    ProgramDetails pd = ProgramDataProvider.getInstance().getData().getProgramDetails();
    supportedRegSystemsHash = loadRegSystemHash(pd);

    // Load the ordered list by sorting on map keys - registration system IDs
    if (supportedRegSystemsHash.size() > 0) {
      supportedRegSystems = new RegSystemData[supportedRegSystemsHash.size()];
      String[] sortedKeys = supportedRegSystemsHash.keySet()
        .toArray(new String[0]);
      Arrays.sort(sortedKeys);
      for (int i = 0; i < sortedKeys.length; ++i) {
        supportedRegSystems[i] = supportedRegSystemsHash
          .get(sortedKeys[i]);
      }
    }
  }

  
  private String regSysId; // reg. system ID
  private String description; // description of Reg. System
  private String progName;
  
  public RegSystemData(String regSysId) {
    this.regSysId = regSysId;
  }

  public String getRegistrationSystemId() {
    return this.regSysId;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * toString returns "<description> - <regsysId>"
   * 
   * @return
   */
  public String toString() {
    // A missing description prints as "null - ID".
    return description + " - " + regSysId;
  }

  public String getProgName() {
	return progName;
  }

  public void setProgName(String newProgName) {
	  this.progName = newProgName;
  }

  public static RegSystemData[] getRegSystemList() {
    return supportedRegSystems;
  }

  public static RegSystemData lookup(String regSysId) {
    return (supportedRegSystemsHash.get(regSysId));
  }

  public static ArrayList<RegSysData> getRegSystemData() {
    RegSysData[] dataList;

    // Load the ordered list by sorting on RegSysData.regSysId
    TreeMap<String, RegSysData> tree = new TreeMap<String, RegSysData>();
    // The loop reads the sorted array, so with no systems loaded it meets null and throws
    // NullPointerException. The TreeMap is keyed by each entry's real ID, so alias duplicates from
    // the array collapse into one element per system, sorted by ID.
    for (RegSystemData rsd : supportedRegSystems) {
      RegSysData data = new RegSysData(rsd.getRegistrationSystemId(),
        rsd.getDescription());
      tree.put(data.getRegSysId(), data);
    }
    dataList = new RegSysData[tree.size()];
    tree.values().toArray(dataList);

    return new ArrayList<RegSysData>(Arrays.asList(dataList));
  }

  public static String getProgNameFromRegSysId(String regSysId) 
  {
	// An unknown ID gives an empty string, but a known system whose configured program is null
	// returns null.
	String retVal = "";
	RegSystemData rsd = supportedRegSystemsHash.get(regSysId);
	if (rsd != null) {
		retVal = rsd.getProgName();
	}
	return(retVal);
  }

  /**
   * Returns a new map and leaves the static registry untouched; a later ID or alias equal to an
   * earlier key replaces it. Any failure is rethrown as a RuntimeException that carries only the
   * original message. When the static block calls this, such a failure stops the class from
   * initializing.
   */
  public static HashMap<String, RegSystemData> loadRegSystemHash(ProgramDetails pd) {
    HashMap<String, RegSystemData> supportedRegSystemsHash = new HashMap<String, RegSystemData>();
    try {
      List<RegistrationSystem> listRegSystems = pd.getRegSystemList(); 
      RegSystemData rsd = null;
      RegistrationSystem rsConfig=null;
      Iterator<RegistrationSystem> regListIterator = listRegSystems.iterator();
      while (regListIterator.hasNext()) {
        rsConfig = regListIterator.next();
        rsd = new RegSystemData(rsConfig.getId());
        rsd.setDescription(rsConfig.getDescription());
        rsd.setProgName(rsConfig.getProgram());
        supportedRegSystemsHash.put(rsConfig.getId(), rsd);
        LOG.info("Added support for Reg. System [{}]", rsConfig.getId());
		List<String> listAlias = rsConfig.getAliasList();
		Iterator<String> aliasIterator = listAlias.iterator();
		while (aliasIterator.hasNext()) {
		  String alias = aliasIterator.next();
          supportedRegSystemsHash.put(alias, rsd);
		  LOG.info("Added support for Reg. System ALIAS [{}], pointing to[{}]", alias, rsd);
		}
      }
    } catch (Throwable t) {
      throw new RuntimeException(
        "Error while loading registration systems.  Error = "
        + t.getMessage());
    }
    return supportedRegSystemsHash;
  }
}
