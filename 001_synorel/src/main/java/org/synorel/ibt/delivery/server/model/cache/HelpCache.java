package org.synorel.ibt.delivery.server.model.cache;

import java.util.HashMap;
import java.util.Iterator;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.state.HelpGroup;
import org.synorel.ibt.delivery.server.common.exception.PackageCacheException;
import org.synorel.ibt.delivery.server.common.paramdata.DirectionBehaviourData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpLookupData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpScreenData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpSuppressedData;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <code>HelpCache</code> cache all help information (Direction, Tool, Button)
 * indexed by component id.
 *
 */
public class HelpCache extends CacheableImpl {

  /** the class logger. */
  private static final Logger Log = LoggerFactory.getLogger(HelpCache.class);

  /** the serial version UID. */
  private static final long serialVersionUID = -1471064454907755528L;

  /** the package id in which the all help component is. */
  private String pkgId;

  /** the map of all direction data where key is the component id. */
  private HashMap<String, DirectionBehaviourData[]> directionMap = new HashMap<>();

  /** the map of all tool data where the key is the component id. */
  private HashMap<String, HashMap<Integer, HelpLookupData>> helpMap = new HashMap<>();

  /** the map of all help screen data where the key is the component id. */
  private HashMap<String, HelpScreenData[]> helpScreenMap = new HashMap<>();

  /** the map of all display attribute for calculator or notepad. */
  private HashMap<String, HelpGroup.Attribute> attributeMap = new HashMap<>();

  /** the map of all help suppression data where the key is the component id. */
  private HashMap<String, HelpSuppressedData> suppressedMap = new HashMap<>();

  /**
   * Construct a HelpCache object from the given package id.
   * 
   * @param pkgId
   *          the package id in which the help cache is apertained.
   */
  public HelpCache(String pkgId) {
    this.pkgId = pkgId;
  }

  /**
   * {@inheritDoc}
   *
   * @return "HELP".
   */
  @Override
  public String getIdentifier() {
    return "HELP";
  }

  /**
   * {@inheritDoc}
   *
   * @return <code>true</code> if the help cache is loaded; otherwise,
   *         <code>false</code>.
   */
  @Override
  public boolean isLoaded() {
    // Only tool help counts toward loaded; a cache holding directions or buttons but no tool help
    // still reports not loaded.
    return !helpMap.isEmpty();
  }

  public DirectionBehaviourData[] getAllDirection(String compId) {
    DirectionBehaviourData[] data = directionMap.get(compId);
    // Falls back to the part after the first colon, so "P:C" resolves to an entry stored under
    // "C". Only one colon is stripped: "A:B:C" retries with "B:C". A null compId throws here.
    if (data == null && compId.contains(":")) {
      compId = compId.substring(compId.indexOf(":") + 1);
      data = directionMap.get(compId);
    }
    return data;
  }

  /** -- Create Object Methods -- **/
  protected synchronized void setDirection(String compId, DirectionBehaviourData direction) {
    // First registration wins: a component already present is left untouched, so repeated loads
    // never replace or re-map data.
    if (compId == null || directionMap.get(compId) != null) {
      return;
    }
    // update direction id before it is used
    LatestCompIdCache cache = CacheLoader.getInstance().getLatestCompIdCache(pkgId);
    // The direction id is mapped to its latest component id before storing, so readers only ever
    // see mapped ids.
    direction.setDirectionId(cache.getLatestCompId(direction.getDirectionId()));
    DirectionBehaviourData[] dir = { direction };
    directionMap.put(compId, dir);
  }

  protected synchronized void setDirection(String[] parentId, String compId, DirectionBehaviourData direction) {
    if (parentId == null || compId == null || directionMap.get(compId) != null) {
      return;
    }

    // update direction id before it is used
    LatestCompIdCache cache = CacheLoader.getInstance().getLatestCompIdCache(pkgId);
    direction.setDirectionId(cache.getLatestCompId(direction.getDirectionId()));
    DirectionBehaviourData[] parentDirection = null;
    // The first parent id that already has a direction wins; later ids are not consulted, so
    // parents must be registered before children and listed in priority order.
    for (String id : parentId) {
      parentDirection = directionMap.get(id);
      if (parentDirection != null) {
        break;
      }
    }

    // With no registered parent the child is stored alone, exactly as the single-id overload would
    // do it.
    if (parentDirection == null) {
      setDirection(compId, direction);
    } else {
      // The child array keeps the parent's order and length; each slot is either the child's
      // direction of the same type or a clone of the parent's, so later changes to the child never
      // reach the parent's entries.
      DirectionBehaviourData[] dir = new DirectionBehaviourData[parentDirection.length];
      boolean isFound = false;
      try {
        for (int i = 0; i < parentDirection.length; i++) {
          // Every parent slot whose type matches gets the same child instance, so two parent
          // entries of one type end up sharing it.
          if (parentDirection[i].getDirectionType() == direction.getDirectionType()) {
            dir[i] = direction;
            isFound = true;
          } else {
            dir[i] = (DirectionBehaviourData) parentDirection[i].clone();
          }
        }
      } catch (CloneNotSupportedException e) {
        throw new RuntimeException(e);
      }

      // A direction type the parent lacks is appended at the end, e.g. a parent of length 2 gives
      // a child array of length 3.
      if (!isFound) {
        DirectionBehaviourData[] dir1 = new DirectionBehaviourData[dir.length + 1];
        System.arraycopy(dir, 0, dir1, 0, dir.length);
        dir1[dir1.length - 1] = direction;
        // components of type 103 are keyed with the first parent id as prefix
        if (ServerUtility.getCompType(compId) == 103) {
          compId = parentId[0] + ":" + compId;
        }
        directionMap.put(compId, dir1);
      } else {
        directionMap.put(compId, dir);
      }
    }
  }

  /**
   * Gets the help data from cache. For a tool help the compId maybe of
   * following format:<br>
   * TOOL id:<br>
   * Class:&lt;ID&gt;<br>
   * Unit:&lt;ID&gt;<br>
   * &lt;ID&gt;<br>
   * 
   * @param compId
   *          the component id of the tool.
   * @param helpId
   *          the help id of the help being fetched.
   * @return HelpLookupData
   */
  public HelpLookupData getHelp(String compId, int helpId) {
    HashMap<Integer, HelpLookupData> helps = helpMap.get(compId);
    if (helps != null) {
      return helps.get(helpId);
    } else {
      return null;
    }
  }

  /**
   * Returns the first entry of the requested type in hash-map iteration order, which is
   * unspecified when several entries share a type.
   */
  public HelpLookupData getRespHelp(String compId, int type) {
    HashMap<Integer, HelpLookupData> helps = helpMap.get(compId);
    if (helps != null) {
      for (HelpLookupData data : helps.values()) {
        if (data.getType() == type) {
          return data;
        }
      }
    }

    return null;
  }

  /**
   * Help entries are keyed by help id; duplicates within one array keep the last one. A null array
   * throws.
   */
  protected synchronized void setHelp(String compId, HelpLookupData[] help) {
    if (compId == null || helpMap.get(compId) != null) {
      return;
    }
    // update component ids before data is used
    LatestCompIdCache cache = CacheLoader.getInstance().getLatestCompIdCache(pkgId);
    HashMap<Integer, HelpLookupData> helps = new HashMap<Integer, HelpLookupData>();
    for (HelpLookupData data : help) {
      data.setCompId(cache.getLatestCompId(data.getCompId()));
      helps.put(data.getHelpId(), data);
    }
    helpMap.put(compId, helps);
  }

  protected synchronized void setHelp(String[] parentId, String compId, HelpLookupData[] help) {
    if (parentId == null || compId == null || helpMap.get(compId) != null) {
      return;
    }
    // update component ids before data is used
    LatestCompIdCache cache = CacheLoader.getInstance().getLatestCompIdCache(pkgId);
    // Ids are remapped before merging so that the child's entries, which override the parent's by
    // help id, are already current.
    for (HelpLookupData data : help) {
      data.setCompId(cache.getLatestCompId(data.getCompId()));
    }

    HashMap<Integer, HelpLookupData> parentToolHelp = null;
    for (String id : parentId) {
      parentToolHelp = helpMap.get(id);
      if (parentToolHelp != null) {
        break;
      }
    }
    if (parentToolHelp != null) {
      // Parent entries are cloned so the child's map can be changed without touching the parent's;
      // child entries with the same help id then replace them.
      HashMap<Integer, HelpLookupData> helps = new HashMap<Integer, HelpLookupData>();
      for (HelpLookupData data : parentToolHelp.values()) {
        try {
          helps.put(data.getHelpId(), (HelpLookupData) data.clone());
        } catch (CloneNotSupportedException e) {
          throw new PackageCacheException("HelpCache.setHelp()", e);
        }
      }
      // now add help from this tool
      for (HelpLookupData data : help) {
        helps.put(data.getHelpId(), data);
      }
      helpMap.put(compId, helps);
    } else {
      setHelp(compId, help);
    }
  }

  /**
   * Gets the help screen data from cache. For a tool help the compId maybe of
   * following format:<br>
   * TOOL id:<br>
   * Class:&lt;ID&gt;<br>
   * Unit:&lt;ID&gt;<br>
   * &lt;ID&gt;<br>
   * 
   * @param compId
   *          the component id of the tool.
   * @return HelpScreenData[]
   */
  public HelpScreenData[] getAllHelpScreen(String compId) {
    return helpScreenMap.get(compId);
  }

  /**
   * Gets the help screen data from cache.
   *
   * @param compId
   *          the component id of the tool.
   * @param id
   *          the button id.
   * @return the help screen data for the input <code>id</code>.
   * @see #getAllHelpScreen(String)
   */
  public HelpScreenData getHelpScreen(String compId, int id) {
    // Matches on the numeric toolbar button id; a button or button id of null throws here.
    HelpScreenData[] helpScreen = helpScreenMap.get(compId);
    if (helpScreen != null) {
      for (HelpScreenData data : helpScreen) {
        if (data.getButton().getToolbarButtonID().getId() == id) {
          return data;
        }
      }
    }

    return null;
  }

  protected synchronized void setHelpScreen(String compId, HelpScreenData[] helpScreen) {
    if (compId == null || helpScreenMap.get(compId) != null) {
      return;
    }
    // update button component ids before data is used
    LatestCompIdCache cache = CacheLoader.getInstance().getLatestCompIdCache(pkgId);
    for (HelpScreenData data : helpScreen) {
      ButtonAttributes button = data.getButton();
      // Help screen buttons are always forced visible and enabled, whatever the loaded data says.
      button.setVisible(true);
      button.setEnabled(true);
      // Each icon and keyboard id is remapped only when present, since absent ones are left null.
      if (button.getKeyboardCompId() != null) {
        button.setKeyboardCompId(cache.getLatestCompId(button.getKeyboardCompId()));
      }
      if (button.getIconID() != null) {
        button.setIconID(cache.getLatestCompId(button.getIconID()));
      }
      if (button.getIconIDGray() != null) {
        button.setIconIDGray(cache.getLatestCompId(button.getIconIDGray()));
      }
      if (button.getIconIDOver() != null) {
        button.setIconIDOver(cache.getLatestCompId(button.getIconIDOver()));
      }
      if (button.getIconIDPressed() != null) {
        button.setIconIDPressed(cache.getLatestCompId(button.getIconIDPressed()));
      }
      // Button text is resolved through the package's button text cache after ids are remapped.
      CacheLoader.getInstance().getButtonTextCache(pkgId).setButtonText(button);
    }
    // The caller's array is stored as is, so later changes to it show up in the cache.
    helpScreenMap.put(compId, helpScreen);
  }

  protected synchronized void setHelpScreen(String[] parentId, String compId, HelpScreenData[] helpScreen) {
    if (parentId == null || compId == null || helpScreenMap.get(compId) != null) {
      return;
    }
    // Unlike the other setters, child buttons here are remapped only when they replace a parent
    // button, inside the loop below.
    HelpScreenData[] parentHelpScreen = null;
    for (String id : parentId) {
      parentHelpScreen = helpScreenMap.get(id);
      if (parentHelpScreen != null) {
        break;
      }
    }
    if (parentHelpScreen != null) {
      HelpScreenData[] childHelpScreen = new HelpScreenData[parentHelpScreen.length];
      for (int i = 0; i < parentHelpScreen.length; i++) {
        // Parent screens are cloned so the parent's array and entries stay unchanged when child
        // buttons replace them.
        childHelpScreen[i] = (HelpScreenData) parentHelpScreen[i].clone();
      }

      LatestCompIdCache cache = CacheLoader.getInstance().getLatestCompIdCache(pkgId);
      for (HelpScreenData data : helpScreen) {
        for (int j = 0; j < childHelpScreen.length; j++) {
          // A child button replaces the parent button with an equal toolbar button id; a child
          // button with no match in the parent is dropped and never stored.
          if (data.getButton().getToolbarButtonID().equals(childHelpScreen[j].getButton().getToolbarButtonID())) {
            childHelpScreen[j] = data;
            ButtonAttributes button = childHelpScreen[j].getButton();
            button.setVisible(true);
            button.setEnabled(true);
            if (button.getKeyboardCompId() != null) {
              button.setKeyboardCompId(cache.getLatestCompId(button.getKeyboardCompId()));
            }
            if (button.getIconID() != null) {
              button.setIconID(cache.getLatestCompId(button.getIconID()));
            }
            if (button.getIconIDGray() != null) {
              button.setIconIDGray(cache.getLatestCompId(button.getIconIDGray()));
            }
            if (button.getIconIDOver() != null) {
              button.setIconIDOver(cache.getLatestCompId(button.getIconIDOver()));
            }
            if (button.getIconIDPressed() != null) {
              button.setIconIDPressed(cache.getLatestCompId(button.getIconIDPressed()));
            }
            CacheLoader.getInstance().getButtonTextCache(pkgId).setButtonText(button);
            break;
          }
        }
      }
      helpScreenMap.put(compId, childHelpScreen);
    } else {
      setHelpScreen(compId, helpScreen);
    }
  }

  /**
   * Gets the attribute data from cache. For a tool help the compId maybe of
   * following format:<br>
   * TOOL id:<br>
   * Class:&lt;ID&gt;<br>
   * Unit:&lt;ID&gt;<br>
   * &lt;ID&gt;<br>
   * 
   * @param compId
   *          the component id of the tool.
   * @return Attribute
   */
  public HelpGroup.Attribute getAttribute(String compId) {
    return attributeMap.get(compId);
  }

  protected synchronized void setAttribute(String compId, HelpGroup.Attribute attribute) {
    if (compId == null || attributeMap.get(compId) != null) {
      return;
    }
    attributeMap.put(compId, attribute);
  }

  protected synchronized void setAttribute(String[] parentId, String compId, HelpGroup.Attribute attribute) {
    if (parentId == null || compId == null || attributeMap.get(compId) != null) {
      return;
    }
    HelpGroup.Attribute parentAttribute = null;
    for (String id : parentId) {
      parentAttribute = attributeMap.get(id);
      if (parentAttribute != null) {
        break;
      }
    }
    if (parentAttribute != null) {
      try {
        // The child starts from a clone of the parent's attributes and then applies its own on
        // top, leaving the parent's entry unchanged.
        HelpGroup.Attribute attributes = (HelpGroup.Attribute) parentAttribute.clone();
        attributes.setAttribute(attribute);
        attributeMap.put(compId, attributes);
      } catch (CloneNotSupportedException e) {
        throw new RuntimeException("Cloning problems", e);
      }
    } else {
      setAttribute(compId, attribute);
    }
  }

  /**
   * Gets the HelpSuppressedData data from cache. For a tool help the
   * compId maybe of following format:<br>
   * TOOL id:<br>
   * Class:&lt;ID&gt;<br>
   * Unit:&lt;ID&gt;<br>
   * &lt;ID&gt;<br>
   * 
   * @param compId
   *          the component id of the tool.
   * @return HelpSuppressedData
   */
  public HelpSuppressedData getHelpSuppress(String compId) {
    return suppressedMap.get(compId);
  }

  protected synchronized void setHelpSuppress(String compId, HelpSuppressedData helpSuppress) {
    if (compId == null || suppressedMap.get(compId) != null) {
      return;
    }
    suppressedMap.put(compId, helpSuppress);
  }

  protected synchronized void setHelpSuppress(String[] parentId, String compId, HelpSuppressedData helpSuppress) {
    if (parentId == null || compId == null || suppressedMap.get(compId) != null) {
      return;
    }
    HelpSuppressedData parentHelpSuppress = null;
    for (String id : parentId) {
      parentHelpSuppress = suppressedMap.get(id);
      if (parentHelpSuppress != null) {
        break;
      }
    }
    if (parentHelpSuppress != null) {
      try {
        // As with attributes, the child's suppression is merged onto a clone of the parent's so
        // the parent's entry is not changed.
        HelpSuppressedData suppress = (HelpSuppressedData) parentHelpSuppress.clone();
        suppress.setHelpSuppress(helpSuppress);
        suppressedMap.put(compId, suppress);
      } catch (CloneNotSupportedException e) {
        throw new RuntimeException(e);
      }
    } else {
      setHelpSuppress(compId, helpSuppress);
    }
  }

  /**
   * Gathers information about the input parameters and based on those returns
   * the corresponding response type.
   * 
   * @param respClass
   *          the class of the response.
   * @param respType
   *          the type of the response.
   * @param respSubType
   *          the sub type of the response.
   * @param respDevice
   *          the response device.
   * @return the type of response.
   */
  private int getHelpType(String respClass, String respType, String respSubType, String respDevice) {
    // Single and multiple class are delegated as a whole; every other class is matched on all four
    // strings exactly, and any combination not listed gives 0. A null argument throws.
    if (respClass.equals("CLASS_SINGLE")) {
      return getHelpTypeClassSingle(respType, respSubType, respDevice);
    } else if (respClass.equals("CLASS_MULTIPLE")) {
      return getHelpTypeClassMultiple(respType, respSubType, respDevice);
    } else if (respClass.equals("NULL") && respType.equals("TYPE_HISTOGRAM") && respSubType.equals("NULL") && respDevice.equals("NULL")) {
      return 8;
    } else if (respClass.equals("NULL") && respType.equals("TYPE_NUMERIC_ENTRY") && respSubType.equals("NUM_STANDARD") && respDevice.equals("NULL")) {
      return 9;
    } else if (respClass.equals("NULL") && respType.equals("TYPE_NUMERIC_ENTRY") && respSubType.equals("NUM_SAT") && respDevice.equals("NULL")) {
      return 25;
    } else if (respClass.equals("NULL") && respType.equals("TYPE_ORDERING") && respSubType.equals("NULL") && respDevice.equals("NULL")) {
      return 11;
    } else if (respClass.equals("NULL") && respType.equals("TYPE_SCALE") && respSubType.equals("NULL") && respDevice.equals("NULL")) {
      return 12;
    } else if (respClass.equals("NULL") && respType.equals("TYPE_FH") && respSubType.equals("NULL") && respDevice.equals("NULL")) {
      return 13;
    } else if (respClass.equals("NULL") && respType.equals("TYPE_SHADE") && respSubType.equals("NULL") && respDevice.equals("NULL")) {
      return 16;
    } else if (respClass.equals("NULL") && respType.equals("TYPE_FRACTION") && respSubType.equals("NULL") && respDevice.equals("NULL")) {
      return 10;
    } else if (respClass.equals("NULL") && respType.equals("TYPE_GRID") && respSubType.equals("NULL") && respDevice.equals("NULL")) {
      return 17;
    } else if (respClass.equals("NULL") && respType.equals("TYPE_ZONES") && respSubType.equals("NULL") && respDevice.equals("NULL")) {
      return 18;
    } else if (respClass.equals("NULL") && respType.equals("TYPE_MNE") && respSubType.equals("NULL") && respDevice.equals("NULL")) {
      // Several combinations share a type, e.g. TYPE_MNE and standard numeric entry both give 9.
      return 9;
    } else if (respClass.equals("NULL") && respType.equals("TYPE_DRAG") && respSubType.equals("NULL") && respDevice.equals("NULL")) {
      return 19;
    } else if (respClass.equals("NULL") && respType.equals("TYPE_MATHR") && respSubType.equals("NULL") && respDevice.equals("NULL")) {
      return 20;
    } else if (respClass.equals("NULL") && respType.equals("TYPE_RESSAY") && respSubType.equals("RESSAY_USEMOUSE1") && respDevice.equals("USEMOUSE")) {
      return 23;
    } else if (respClass.equals("NULL") && respType.equals("TYPE_RESSAY") && respSubType.equals("RESSAY_USEMOUSE2") && respDevice.equals("USEMOUSE")) {
      return 22;
    } else if (respClass.equals("NULL") && respType.equals("TYPE_RESSAY") && respSubType.equals("NULL") && respDevice.equals("KEYBOARD")) {
      return 24;
    } else if (respClass.equals("NULL") && respType.equals("TYPE_INSERT_TEXT") && respSubType.equals("NULL") && respDevice.equals("NULL")) {
      return 21;
    } else if (respClass.equals("NULL") && respType.equals("TYPE_ALPHA") && respSubType.equals("NULL") && respDevice.equals("USEMOUSE")) {
      return 14;
    } else if (respClass.equals("NULL") && respType.equals("TYPE_ALPHA") && respSubType.equals("NULL") && respDevice.equals("KEYBOARD")) {
      return 15;
    } else if (respClass.equals("CLASS_FREE_RESPONSE") && respType.equals("TYPE_MATHR") && respSubType.equals("NULL") && respDevice.equals("NULL")) {
      return 20;
    } else if (respClass.equals("CLASS_FREE_RESPONSE") && respType.equals("TYPE_ALPHA") && respSubType.equals("NULL") && respDevice.equals("USEMOUSE")) {
      return 14;
    } else if (respClass.equals("CLASS_FREE_RESPONSE") && respType.equals("TYPE_NUMERIC_ENTRY") && respSubType.equals("NUM_REGULAR") && respDevice.equals("NULL")) {
      return 9;
    } else if (respClass.equals("CLASS_FREE_RESPONSE") && respType.equals("TYPE_MNE") && respSubType.equals("NULL") && respDevice.equals("NULL")) {
      return 9;
    } else if (respClass.equals("CLASS_FREE_RESPONSE") && respType.equals("TYPE_NUMERIC_ENTRY") && respSubType.equals("NUM_SLASH") && respDevice.equals("NULL")) {
      return 25;
    } else if (respClass.equals("CLASS_FREE_RESPONSE") && respType.equals("TYPE_FH") && respSubType.equals("NULL") && respDevice.equals("NULL")) {
      return 13;
    } else if (respClass.equals("CLASS_FREE_RESPONSE") && respType.equals("TYPE_FRACTION") && respSubType.equals("NULL") && respDevice.equals("NULL")) {
      return 10;
    } else if (respClass.equals("CLASS_FREE_RESPONSE") && respType.equals("TYPE_RESSAY") && respSubType.equals("RESSAY_USEMOUSE1") && respDevice.equals("USEMOUSE")) {
      return 23;
    } else {
      return 0;
    }
  }

  /**
   * Gathers information about the input parameters and based on those returns
   * the corresponding response type.
   * 
   * @param respType
   *          the type of the response.
   * @param respSubType
   *          the sub type of the response.
   * @param respDevice
   *          the response device.
   * @return the type of response.
   */
  private int getHelpTypeClassSingle(String respType, String respSubType, String respDevice) {
    // Multiple choice with no markers depends on the device: VGARESOLUTION gives 2 and
    // HIGHRESOLUTION gives 1.
    if (respType.equals("TYPE_MULTIPLE_CHOICE") && respSubType.equals("MULTI_NONE") && respDevice.equals("VGARESOLUTION")) {
      return 2;
    } else if (respType.equals("TYPE_MULTIPLE_CHOICE") && respSubType.equals("MULTI_ELLIPSE") && respDevice.equals("NULL")) {
      return 3;
    } else if (respType.equals("TYPE_MULTIPLE_CHOICE") && respSubType.equals("MULTI_ELLIPSE_ARROW") && respDevice.equals("USEMOUSE")) {
      return 4;
    } else if (respType.equals("TYPE_MULTIPLE_CHOICE") && respSubType.equals("MULTI_ELLIPSE_ARROW") && respDevice.equals("KEYBOARD")) {
      return 5;
    } else if (respType.equals("TYPE_MULTIPLE_CHOICE") && respSubType.equals("MULTI_NONE") && respDevice.equals("HIGHRESOLUTION")) {
      return 1;
    } else if (respType.equals("TYPE_SCALE") && respSubType.equals("NULL") && respDevice.equals("NULL")) {
      return 12;
    } else if (respType.equals("TYPE_HISTOGRAM") && respSubType.equals("NULL") && respDevice.equals("NULL")) {
      return 8;
    } else if (respType.equals("TYPE_ORDERING") && respSubType.equals("NULL") && respDevice.equals("NULL")) {
      return 11;
    } else if (respType.equals("TYPE_SHADE") && respSubType.equals("NULL") && respDevice.equals("NULL")) {
      return 16;
    } else if (respType.equals("TYPE_ZONES") && respSubType.equals("NULL") && respDevice.equals("NULL")) {
      return 18;
    } else if (respType.equals("TYPE_DRAG") && respSubType.equals("NULL") && respDevice.equals("NULL")) {
      return 19;
    } else if (respType.equals("TYPE_INSERT_TEXT") && respSubType.equals("NULL") && respDevice.equals("NULL")) {
      return 21;
    } else {
      return 0;
    }
  }

  /**
   * Gathers information about the input parameters and based on those returns
   * the corresponding response type.
   * 
   * @param respType
   *          the type of the response.
   * @param respSubType
   *          the sub type of the response.
   * @param respDevice
   *          the response device.
   * @return the type of response.
   */
  private int getHelpTypeClassMultiple(String respType, String respSubType, String respDevice) {
    if (respType.equals("TYPE_MULTIPLE_CHOICE") && respSubType.equals("MULTI_NONE") && respDevice.equals("NULL")) {
      return 2;
    } else if (respType.equals("TYPE_MULTIPLE_CHOICE") && respSubType.equals("MULTI_RECTANGLE") && respDevice.equals("NULL")) {
      return 7;
    } else if (respType.equals("TYPE_GRID") && respSubType.equals("NULL") && respDevice.equals("NULL")) {
      return 17;
    } else if (respType.equals("TYPE_ORDERING") && respSubType.equals("NULL") && respDevice.equals("NULL")) {
      return 11;
    } else if (respType.equals("TYPE_SHADE") && respSubType.equals("NULL") && respDevice.equals("NULL")) {
      return 16;
    } else {
      return 0;
    }
  }

  /**
   * Writes the cache significant data to the debug log.
   * 
   * @return always <code>true</code>.
   */
  public boolean printHelpCache() {
    // Only writes at debug level; the result is always true, so it can run inside an assert and be
    // skipped when assertions are off.
    Iterator it = directionMap.keySet().iterator();
    Log.debug("Direction:");
    while (it.hasNext()) {
      String key = (String) it.next();
      DirectionBehaviourData[] direction = directionMap.get(key);
      for (DirectionBehaviourData data : direction) {
        Log.debug("  {} - {}", key, data.getDirectionId());
      }
    }

    it = helpMap.keySet().iterator();
    Log.debug("Tool:");
    while (it.hasNext()) {
      String key = (String) it.next();
      HashMap<Integer, HelpLookupData> helps = helpMap.get(key);
      for (HelpLookupData data : helps.values()) {
        Log.debug("  {} - {}", key, data.getCompId());
      }
    }

    it = helpScreenMap.keySet().iterator();
    Log.debug("Button:");
    while (it.hasNext()) {
      String key = (String) it.next();
      HelpScreenData[] screenList = helpScreenMap.get(key);
      for (HelpScreenData data : screenList) {
        Log.debug("  {} - {}", key, data.getButton().getText());
      }
    }

    it = attributeMap.keySet().iterator();
    Log.debug("Attribute:");
    while (it.hasNext()) {
      String key = (String) it.next();
      HelpGroup.Attribute attribute = attributeMap.get(key);
      Log.debug("  {} - isKeyboard: {}", key, attribute.isKeyboard());
      Log.debug("  {} - isTyping: {}", key, attribute.isTyping());
      Log.debug("  {} - isHighResolution:{}", key, attribute.isHighResolution());
      Log.debug("  {} - CalcType:{}", key, attribute.getCalcType());
      Log.debug("  {} - Timelimit:{}", key, attribute.getTimelimit());
      Log.debug("  {} - isPlayAudio:{}", key, attribute.isPlayAudio());
    }
    return true;
  }

}
