/*
 * Holds a program's Test Setup configuration and derives from it the ordered list of Test Setup
 * steps. The configuration covers the ID-check mode, the audio, multimedia and image-capture
 * flags, a per-step biometric flag map, and per-step resource lists. setResource stores the
 * resource map and immediately rebuilds the step list. Because that rebuild reads the
 * image-capture and biometric settings, those must be set before setResource, or
 * createTestSetupStepList called again, for their steps to appear. cloneProgramSpecific copies
 * only some scalar fields into a fresh instance whose maps and step list start empty.
 */
package org.synorel.ibt.delivery.admin.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.synorel.ibt.delivery.admin.common.adminsettings.TSAccommodations;
import org.synorel.ibt.delivery.admin.common.adminsettings.TSBiometrics;
import org.synorel.ibt.delivery.admin.common.adminsettings.TSCamera;
import org.synorel.ibt.delivery.admin.common.adminsettings.TSFinish;
import org.synorel.ibt.delivery.admin.common.adminsettings.TSInfo;
import org.synorel.ibt.delivery.admin.common.adminsettings.TSInstructions;
import org.synorel.ibt.delivery.admin.common.adminsettings.TSPersonnel;
import org.synorel.ibt.delivery.admin.common.adminsettings.TSResources;
import org.synorel.ibt.delivery.admin.common.adminsettings.TSSeats;
import org.synorel.ibt.delivery.admin.common.adminsettings.TSStep;
import org.synorel.ibt.delivery.admin.common.adminsettings.TSWorkstations;
import org.synorel.util.str.StringHelper;

/**
 * This class contains the configuration parameters needed in Test Setup
 *
 */
public class AdminConfigParam implements Serializable
{
  /**
   * These are the intended values of idCheckOption. setIdCheckOption does not check its argument,
   * so any int can be stored.
   */
  public static final int ID_CHECK_OPTION_SKIP = 1;
  public static final int ID_CHECK_OPTION_SINGLE_ID = 2;
  public static final int ID_CHECK_OPTION_MULTIPLE_ID = 3;


  private int 			            programSeq;			//Program sequence value
  private boolean			          isCollectConfStatm;
  private int				            idCheckOption;		//1=Skip, 2=Single ID, 3=Multiple ID
  private boolean			          isAudioCheck;		  // AudioCheck during TestSetup
  /**
   * Both default to false and are not copied by cloneProgramSpecific.
   */
  private boolean               isAudioPlayOnlyCheck = false; 
  private boolean               isMultimediaCheck = false; 
  private boolean			          isImageCapture;		//Indicates whether the camera step is part of TestSetup
  /**
   * Keys are biometric step names, and a true value marks that step as enabled. The setter
   * replaces the map reference and the getter returns the live map, so outside changes to it
   * affect isBiometricsEnabled and the next step-list rebuild.
   */
  private Map<String,Boolean>	  biometricFlagMap = new HashMap<String,Boolean>();

  private Map<String,ArrayList<TSResources>> resourceMap = new HashMap<String,ArrayList<TSResources>>();

  /**
   * Stays empty until createTestSetupStepList runs, directly or through setResource.
   */
  private List<TSStep> testSetupStepList  = new ArrayList<TSStep>();

  private static final long serialVersionUID = 2518629959171489018L;
  
  public int getProgramSequenceNum()
  {            
    return programSeq;
  }
  
  public void setProgramSequenceNum(int programSeq)
  {
    this.programSeq = programSeq;
  }
  
  public boolean isCollectConfStatement()
  {
    return isCollectConfStatm;
  }
  
  public void setCollectConfStatement(boolean isCollectConfStatm)
  {
    this.isCollectConfStatm = isCollectConfStatm;
  }

  public int getIdCheckOption()
  {
    return idCheckOption;
  }

  public void setIdCheckOption(int idCheckOption)
  {
    this.idCheckOption = idCheckOption;
  }

  /**
   * @return if ImageCaptureTS enabled
   */
  public boolean isImageCapture()
  {
    return this.isImageCapture;
  }

  public void setBiometricFlagMap(Map<String,Boolean> biometricFlagMap)
  {
    this.biometricFlagMap = biometricFlagMap;
  }

  public Map<String,Boolean> getBiometricFlagMap()
  {
    return biometricFlagMap;
  }

  /**
   * @return if BiometricTS enabled at any step
   */
  public boolean isBiometricsEnabled()
  {
    // Returns on the first enabled step it finds; an empty map yields false, so no biometrics step
    // is added to the setup list.
    for (String biometricsStep : biometricFlagMap.keySet())
    {//return true if any biometrics step is enabled
      if (biometricFlagMap.get(biometricsStep))
      {
        return true;
      }
    }
    return false;
  }
  
  /**
   * @return if given BiometricTS enabled
   */
  public boolean isBiometricsEnabled(String biometricTS)
  {
    //return true if this biometrics step is enabled
    Boolean isEnabled = biometricFlagMap.get(biometricTS);
    // A step name absent from the map is treated as disabled rather than as an error.
    if (isEnabled == null )
      return false;
    return isEnabled;
  }

  public void setImageCapture(boolean isImageCapture)
  {
    this.isImageCapture = isImageCapture;
  }

  public boolean isAudioCheck()
  {
    return this.isAudioCheck;
  }

  public void setAudioCheck(boolean isAudioCheck)
  {
    this.isAudioCheck = isAudioCheck;
  }

  public boolean isAudioPlayOnlyCheck()
  {
    return this.isAudioPlayOnlyCheck;
  }

  public void setAudioPlayOnlyCheck(boolean isAudioPlayOnlyCheck)
  {
    this.isAudioPlayOnlyCheck = isAudioPlayOnlyCheck;
  }

  public boolean isMultimediaCheck()
  {
    return this.isMultimediaCheck;
  }

  public void setMultimediaCheck(boolean isMultimediaCheck)
  {
    this.isMultimediaCheck = isMultimediaCheck;
  }

  public List<TSStep> getTestSetupStepList()
  {
    return testSetupStepList;
  }

  public Map<String,ArrayList<TSResources>> getResourceMap()
  {
    return resourceMap;
  }

  /**
   * This method sets the resources that are needed in Test Setup and merge with other data
   *
   * @param resourceMap A mapping of steps to resources
   */
  public void setResource(Map<String,ArrayList<TSResources>> resourceMap)
  {
    // Stores the caller's map itself, then rebuilds testSetupStepList so the step list always
    // reflects the latest resource map.
    this.resourceMap = resourceMap;

    createTestSetupStepList();
  }


  /**
   * The copy leaves out isAudioPlayOnlyCheck, isMultimediaCheck, the biometric map, the resource
   * map and the step list. Its step list therefore stays empty until setResource is called on it.
   */
  public AdminConfigParam cloneProgramSpecific()
  {
    AdminConfigParam adminConfigParam  = new AdminConfigParam();
    adminConfigParam.programSeq        = programSeq;
    adminConfigParam.isCollectConfStatm = isCollectConfStatm;
    adminConfigParam.idCheckOption     = idCheckOption;
    adminConfigParam.isAudioCheck      = isAudioCheck;
    adminConfigParam.isImageCapture    = isImageCapture;
    return adminConfigParam;
  }

  /**
   * Builds the test setup step list from the fixed steps and the unique
   * named resources, ordered by resource sequence.
   */
  @SuppressWarnings("unchecked")
  public void createTestSetupStepList()
  {
    // Collapses resources with the same name across all map entries, keeping the first one met.
    // HashMap iteration order is unspecified, so when two entries share a name, which one survives
    // is not fixed.
    List uniqueResSeqMapList = new ArrayList();
    Map  uniqueResNameMap    = new HashMap();
    for (String tsResourcesKey : resourceMap.keySet())
  	{
      List tempTSResources = (List) resourceMap.get(tsResourcesKey);
  	  for (Iterator iter = tempTSResources.iterator(); iter.hasNext();)
      {
  	    TSResources tsResources = (TSResources) iter.next();
  	    String resourceName = tsResources.getResourceName();
  	    // Null or blank resource names are skipped, so unnamed resources never become setup steps.
  	    if (resourceName != null && !resourceName.trim().equals("")
  	    		&& !uniqueResNameMap.containsKey(resourceName))
  	    {
  	    	uniqueResNameMap.put(resourceName, tsResources);
  	    }
      }
  	}
    uniqueResSeqMapList.addAll(uniqueResNameMap.values());
    // Sorts by resourceSeq in ascending order. Resources with equal sequence numbers keep the
    // unspecified order in which the HashMap yielded them.
    Collections.sort(uniqueResSeqMapList, new ResourceSeqComparator());
    // Builds a new list rather than clearing the old one, so a list obtained earlier from
    // getTestSetupStepList is not updated. For example, with image capture on, no biometric step
    // enabled, and resources A (seq 2) and B (seq 1), the result is Instructions, Info, Camera, B,
    // A, Seats, Accommodations, Personnel, Workstations, Finish.
    testSetupStepList = new ArrayList<TSStep>();
    testSetupStepList.add(new TSInstructions());
    testSetupStepList.add(new TSInfo());
    if (isImageCapture())
    {
      testSetupStepList.add(new TSCamera());
    }
    if (isBiometricsEnabled())
    {
      testSetupStepList.add(new TSBiometrics());
    }
    for(Iterator iter = uniqueResSeqMapList.iterator(); iter.hasNext();)
     {
      TSResources r = (TSResources)iter.next();
      testSetupStepList.add(r);
    }
    testSetupStepList.add(new TSSeats());
    testSetupStepList.add(new TSAccommodations());
    testSetupStepList.add(new TSPersonnel());
    testSetupStepList.add(new TSWorkstations());
    testSetupStepList.add(new TSFinish());
  }
  /**
   * Orders resources by ascending resourceSeq. Integer.compareTo avoids the overflow that
   * subtracting two extreme ints could cause.
   */
  private class ResourceSeqComparator implements Comparator
  {
	  public int compareResources(TSResources r1, TSResources r2)
	  {
		  Integer intVal1 = new Integer(r1.getResourceSeq());
		  Integer intVal2 = new Integer(r2.getResourceSeq());
		  return intVal1.compareTo(intVal2);
	  }

    public int compare(Object o1, Object o2)
    {
      return compareResources((TSResources)o1,(TSResources)o2);
    }
  }

  /**
   * Returns a String representation of the AdminConfigParam.
   * @return a String representation representation of this message.
   */
  public String toString()
  {
	  StringBuffer sb = new StringBuffer("\tAdminConfigParam:");
	  sb.append("\tprogramSeq = ").append(this.programSeq).append("\n");
	  sb.append("\tisCollectConfStatm = ").append(this.isCollectConfStatm).append("\n");
	  sb.append("\tidCheckOption = ").append(this.idCheckOption).append("\n");
	  sb.append("\tisAudioCheck = ").append(this.isAudioCheck).append("\n");
    sb.append("\tisAudioPlayOnlyCheck = ").append(this.isAudioPlayOnlyCheck).append("\n");
    sb.append("\tisMultimediaCheck = ").append(this.isMultimediaCheck).append("\n");
	  sb.append("\tisImageCapture = ").append(this.isImageCapture).append("\n");
	  sb.append("\tBiometricsFlagMap Read from the STN database\n");
	  sb.append("\t").append(StringHelper.hashToString("BiometricFlagMap", this.biometricFlagMap)+ "\n");
	  sb.append("\tResourceMap Read from the STN database\n");
	  for(String tsResourcesKey : this.resourceMap.keySet())
	  {
		  sb.append("\t").append(StringHelper.listToString(tsResourcesKey,this.resourceMap.get(tsResourcesKey)) + "\n");
	  }
	  sb.append("\tComplete final TestSetupData after Merging\n");
	  sb.append("\t").append(StringHelper.listToString("testSetupStepList", this.testSetupStepList));
	  return sb.toString();
  }
}
