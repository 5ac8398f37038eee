/*
 * Holds one package's help data, keyed by component id: direction behaviours, help lookups keyed
 * by help id, help-screen toolbar buttons, help-group attributes and help-suppression entries
 * keyed by question id. Each setter writes a key only once, and later calls for the same key are
 * ignored. The overloads that take parent ids build the child's entry from the first parent that
 * already has one and lay the child's own data over it. When no parent has an entry, they fall
 * back to the plain setter. Component ids inside stored objects are rewritten through the
 * package's LatestCompIdCache, and button text comes from its ButtonTextCache, so both must be
 * reachable through CacheLoader before any setter runs.
 */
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
 * Setters are synchronized on this instance; getters read the maps without taking the lock.
 */
public class HelpCache extends CacheableImpl {
    private static final long serialVersionUID = -1471064454907755528L;
    private static final Logger logger = LoggerFactory.getLogger(HelpCache.class);
    /**
     * Selects which package's LatestCompIdCache and ButtonTextCache CacheLoader returns to the
     * setters.
     */
    private String pkgId;
    /**
     * Keyed by component id, or by "parentId:compId" for components that setDirection stores with
     * a parent prefix.
     */
    private HashMap<String, DirectionBehaviourData[]> directionMap = new HashMap<String, DirectionBehaviourData[]>();
    /**
     * Outer key is the component id and inner key is the help id, autoboxed from the int that
     * getHelpId returns.
     */
    private HashMap<String, HashMap<Integer, HelpLookupData>> helpMap = new HashMap<String, HashMap<Integer, HelpLookupData>>();
    private HashMap<String, HelpScreenData[]> helpScreenMap = new HashMap<String, HelpScreenData[]>();
    private HashMap<String, HelpGroup.Attribute> attributeMap = new HashMap<String, HelpGroup.Attribute>();
    /**
     * Keyed by question id; the parent-aware setter also looks up parent component ids in this
     * same map.
     */
    private HashMap<String, HelpSuppressedData> suppressedMap = new HashMap<String, HelpSuppressedData>();

    public HelpCache(String pkgId) {
        super();
        this.pkgId = pkgId;
    }

    @Override
    public String getIdentifier() {
        return "HELP";
    }

    @Override
    public boolean isLoaded() {
        // Only help lookups count, so a cache holding directions or screens but no help lookup
        // reports itself as not loaded.
        return !helpMap.isEmpty();
    }

    /**
     * Tries the exact key first and then the part after the first colon, so "P:C" falls back to
     * "C" when "P:C" is absent. compId must not be null, because a failed lookup calls contains on
     * it.
     */
    public DirectionBehaviourData[] getAllDirection(String compId) {
        DirectionBehaviourData[] result = directionMap.get(compId);

        // Only the text after the first colon is kept, so "A:B:C" is retried as "B:C".
        if ((result == null) && compId.contains(":")) {
            compId = compId.substring(compId.indexOf(":") + 1);
            result = directionMap.get(compId);
        }

        return result;
    }

    /**
     * Unlike getAllDirection, this method uses the exact key with no colon fallback, and it
     * returns the first entry whose direction type equals directionType, or null.
     */
    public DirectionBehaviourData getDirection(String compId,
        int directionType) {
        DirectionBehaviourData result = null;
        DirectionBehaviourData[] directionData = directionMap.get(compId);

        if (directionData != null) {
            for (int i = 0; i < directionData.length; i++) {
                if (directionData[i].getDirectionType() == directionType) {
                    result = directionData[i];

                    break;
                }
            }
        }

        return result;
    }

    /**
     * The first write for a key wins. The passed object is modified in place: its direction id is
     * replaced by the latest component id before it is wrapped in a one-element array.
     */
    protected synchronized void setDirection(String compId,
        DirectionBehaviourData directionData) {
        if (compId == null) {
            return;
        }

        if (directionMap.get(compId) == null) {
            directionData.setDirectionId(((LatestCompIdCache) CacheLoader.getInstance()
                                                                         .getLatestCompIdCache(pkgId)).getLatestCompId(directionData.getDirectionId()));

            DirectionBehaviourData[] directions = new DirectionBehaviourData[] { directionData };

            directionMap.put(compId, directions);
        }
    }

    /**
     * Inherits the direction array of the first listed parent that has one, replacing the entry of
     * the same direction type or appending a new one. The child's directionData itself is stored,
     * not a copy.
     */
    protected synchronized void setDirection(String[] parentCompIds,
        String compId, DirectionBehaviourData directionData) {
        if ((parentCompIds == null) || (compId == null)) {
            return;
        }

        if (directionMap.get(compId) == null) {
            directionData.setDirectionId(((LatestCompIdCache) CacheLoader.getInstance()
                                                                         .getLatestCompIdCache(pkgId)).getLatestCompId(directionData.getDirectionId()));

            DirectionBehaviourData[] parentDirections = null;

            // Parents are tried in array order, and the first non-null entry stops the search.
            for (int i = 0; i < parentCompIds.length; i++) {
                parentDirections = directionMap.get(parentCompIds[i]);

                if (parentDirections != null) {
                    break;
                }
            }

            // No parent has directions, so the plain setter stores a one-element array.
            if (parentDirections == null) {
                setDirection(compId, directionData);
            } else {
                // For example, parent types [1, 2] with new type 2 give [clone of 1, new]; new
                // type 3 gives [clone of 1, clone of 2] here and [clone of 1, clone of 2, new]
                // after the append below.
                DirectionBehaviourData[] directions = new DirectionBehaviourData[parentDirections.length];
                boolean replaced = false;

                try {
                    for (int i = 0; i < parentDirections.length; i++) {
                        if (parentDirections[i].getDirectionType() == directionData.getDirectionType()) {
                            directions[i] = directionData;
                            replaced = true;
                        } else {
                            directions[i] = (DirectionBehaviourData) parentDirections[i].clone();
                        }
                    }
                } catch (CloneNotSupportedException cnse) {
                    // A clone failure is rethrown unchecked, so nothing is stored for compId.
                    throw new RuntimeException(cnse);
                }

                // No parent entry had the same type, so the array is grown by one and the new data
                // goes last.
                if (!replaced) {
                    DirectionBehaviourData[] temp = new DirectionBehaviourData[directions.length +
                        1];

                    System.arraycopy(directions, 0, temp, 0, directions.length);
                    temp[temp.length - 1] = directionData;
                    directions = temp;

                    // Item group components are keyed together with their parent ID
                    if (ServerUtility.getCompType(compId) == 103) {
                        // The prefix is always parentCompIds[0], even when the inherited array
                        // came from a later parent. Callers reading it must pass the same
                        // "parent:comp" form to getAllDirection.
                        compId = parentCompIds[0] + ":" + compId;
                    }

                    directionMap.put(compId, directions);
                } else {
                    directionMap.put(compId, directions);
                }
            }
        }
    }

    /**
     * Returns null when either the component or the help id is unknown.
     */
    public HelpLookupData getHelp(String compId, int helpId) {
        HelpLookupData helpLookupData = null;
        HashMap map = helpMap.get(compId);

        if (map != null) {
            helpLookupData = (HelpLookupData) map.get(helpId);
        }

        return helpLookupData;
    }

    /**
     * Scans every help entry of the component and returns the first whose type matches. HashMap
     * iteration order is unspecified, so when several entries share a type, which one is returned
     * is not defined.
     */
    public HelpLookupData getRespHelp(String compId, int type) {
        HelpLookupData helpLookupData = null;
        HashMap map = helpMap.get(compId);

        if (map != null) {
            Iterator itr = map.values().iterator();

            while (itr.hasNext()) {
                HelpLookupData val = (HelpLookupData) itr.next();

                if (val.getType() == type) {
                    helpLookupData = val;

                    break;
                }
            }
        }

        return helpLookupData;
    }

    /**
     * The first write wins. Each lookup's component id is replaced in place by the latest id.
     * Entries with the same help id overwrite earlier ones, so the last in the array is kept. An
     * empty array stores an empty map, which still makes isLoaded true.
     */
    protected synchronized void setHelp(String compId,
        HelpLookupData[] helpLookupArray) {
        if (compId == null) {
            return;
        }

        if (helpMap.get(compId) == null) {
            LatestCompIdCache latestIdCache = (LatestCompIdCache) CacheLoader.getInstance()
                                                                             .getLatestCompIdCache(pkgId);
            HashMap currentMap = new HashMap();

            for (int i = 0; i < helpLookupArray.length; i++) {
                helpLookupArray[i].setCompId(latestIdCache.getLatestCompId(
                        helpLookupArray[i].getCompId()));
                currentMap.put(helpLookupArray[i].getHelpId(),
                    helpLookupArray[i]);
            }

            helpMap.put(compId, currentMap);
        }
    }

    /**
     * Copies the first parent help map found, cloning each entry, then puts the child's lookups
     * over it by help id. Parent entries whose help id the child does not supply are kept.
     */
    protected synchronized void setHelp(String[] parentCompIds,
        String compId, HelpLookupData[] helpLookupArray) {
        if ((parentCompIds == null) || (compId == null)) {
            return;
        }

        if (helpMap.get(compId) == null) {
            LatestCompIdCache latestIdCache = (LatestCompIdCache) CacheLoader.getInstance()
                                                                             .getLatestCompIdCache(pkgId);

            // Component ids are rewritten before the parent search, and this happens even on the
            // fallback path.
            for (int i = 0; i < helpLookupArray.length; i++) {
                helpLookupArray[i].setCompId(latestIdCache.getLatestCompId(
                        helpLookupArray[i].getCompId()));
            }

            HashMap parentMap = null;

            for (int i = 0; i < parentCompIds.length; i++) {
                parentMap = helpMap.get(parentCompIds[i]);

                if (parentMap != null) {
                    break;
                }
            }

            if (parentMap != null) {
                HashMap currentMap = new HashMap();
                Iterator iter = parentMap.values().iterator();

                while (iter.hasNext()) {
                    HelpLookupData hld = (HelpLookupData) iter.next();

                    try {
                        // The parent's entries are cloned so that the child's map never shares
                        // objects with the parent's map; a clone failure becomes a
                        // PackageCacheException.
                        currentMap.put(hld.getHelpId(), (HelpLookupData) hld.clone());
                    } catch (CloneNotSupportedException cnse) {
                        throw new PackageCacheException("HelpCache.setHelp()",
                            cnse);
                    }
                }

                // Child entries replace same-id parent clones. For example, parent ids {1, 2} and
                // child id {2} give {1: clone, 2: child}.
                for (int i = 0; i < helpLookupArray.length; i++) {
                    currentMap.put(((HelpLookupData) helpLookupArray[i]).getHelpId(),
                        helpLookupArray[i]);
                }

                helpMap.put(compId, currentMap);

                parentMap = null;
            } else {
                setHelp(compId, helpLookupArray);
            }
        }
    }

    public HelpScreenData[] getAllHelpScreen(String compId) {
        HelpScreenData[] hsdArr = helpScreenMap.get(compId);

        return hsdArr;
    }

    /**
     * Matches on the numeric id of the button's toolbar id and returns the first match, or null.
     */
    public HelpScreenData getHelpScreen(String compId, int buttonIdInteger) {
        HelpScreenData helpScreenData = null;
        HelpScreenData[] helpScreenData2 = helpScreenMap.get(compId);

        if (helpScreenData2 != null) {
            for (int i = 0; i < helpScreenData2.length; i++) {
                if ((helpScreenData2[i].getButton().getToolbarButtonID()).getId() == buttonIdInteger) {
                    helpScreenData = helpScreenData2[i];

                    break;
                }
            }
        }

        return helpScreenData;
    }

    /**
     * The first write wins. Every button is forced visible and enabled, its keyboard and icon ids
     * that are not null are mapped to the latest ids, and its text is set from ButtonTextCache,
     * all on the caller's objects.
     */
    protected synchronized void setHelpScreen(String compId,
        HelpScreenData[] helpScreenArray) {
        if (compId == null) {
            return;
        }

        if (helpScreenMap.get(compId) == null) {
            LatestCompIdCache latestIdCache = (LatestCompIdCache) CacheLoader.getInstance()
                                                                             .getLatestCompIdCache(pkgId);
            ButtonAttributes buttonAttributes = null;

            for (int i = 0; i < helpScreenArray.length; i++) {
                buttonAttributes = helpScreenArray[i].getButton();
                buttonAttributes.setVisible(true);
                buttonAttributes.setEnabled(true);
                
                if(buttonAttributes.getKeyboardCompId()!=null)
                {
                    buttonAttributes.setKeyboardCompId(latestIdCache.getLatestCompId(buttonAttributes.getKeyboardCompId()));
                }

                if (buttonAttributes.getIconID() != null) {
                    buttonAttributes.setIconID(latestIdCache.getLatestCompId(
                            buttonAttributes.getIconID()));
                }

                if (buttonAttributes.getIconIDGray() != null) {
                    buttonAttributes.setIconIDGray(latestIdCache.getLatestCompId(
                            buttonAttributes.getIconIDGray()));
                }

                if (buttonAttributes.getIconIDOver() != null) {
                    buttonAttributes.setIconIDOver(latestIdCache.getLatestCompId(
                            buttonAttributes.getIconIDOver()));
                }

                if (buttonAttributes.getIconIDPressed() != null) {
                    buttonAttributes.setIconIDPressed(latestIdCache.getLatestCompId(
                            buttonAttributes.getIconIDPressed()));
                }

                // The text lookup runs after the id rewrites, so ButtonTextCache sees the final
                // attributes.
                CacheLoader.getInstance().getButtonTextCache(pkgId).setButtonText(buttonAttributes);
            }

            // The passed array itself is stored, so later changes the caller makes to it appear in
            // the cache.
            helpScreenMap.put(compId, helpScreenArray);
        }
    }

    /**
     * Starts from clones of the first parent's screens and replaces those whose toolbar button id
     * equals a child button's. Child screens whose button matches no parent button are not added,
     * so the result always has the parent's length.
     */
    protected synchronized void setHelpScreen(String[] parentItemGroupCompIds, String compId, HelpScreenData[] helpScreenArray) {
        if ((parentItemGroupCompIds == null) || (compId == null)) {
            return;
        }

        if (helpScreenMap.get(compId) == null) {
            HelpScreenData[] parentHelpScreenArray = null;

            for (int i = 0; i < parentItemGroupCompIds.length; i++) {
                parentHelpScreenArray = helpScreenMap.get(parentItemGroupCompIds[i]);

                if (parentHelpScreenArray != null) {
                    break;
                }
            }

            if (parentHelpScreenArray != null) {
                HelpScreenData[] tempHelpScreenArray = new HelpScreenData[parentHelpScreenArray.length];

                for (int i = 0; i < parentHelpScreenArray.length; i++) {
                    // The clone result is cast directly without a try, so this clone() declares no
                    // checked exception, unlike the clones in the other setters.
                    tempHelpScreenArray[i] = (HelpScreenData) parentHelpScreenArray[i].clone();
                }

                LatestCompIdCache latestIdCache = (LatestCompIdCache) CacheLoader.getInstance().getLatestCompIdCache(pkgId);

                for (int i = 0; i < helpScreenArray.length; i++) {
                    for (int j = 0; j < tempHelpScreenArray.length; j++) {
                        // Compares toolbar ids with equals, while getHelpScreen compares their
                        // numeric ids. The inner loop stops at the first matching parent slot.
                        if ((helpScreenArray[i].getButton().getToolbarButtonID()).equals((tempHelpScreenArray[j].getButton().getToolbarButtonID()))) {
                            tempHelpScreenArray[j] = helpScreenArray[i];

                            ButtonAttributes buttonAttributes = tempHelpScreenArray[j].getButton();

                            buttonAttributes.setVisible(true);
                            buttonAttributes.setEnabled(true);

                            // Replace the icon and keyboard IDs with the latest component IDs:
                            if (buttonAttributes.getIconID() != null) {
                                buttonAttributes.setIconID(latestIdCache.getLatestCompId(buttonAttributes.getIconID()));
                            }

                            if (buttonAttributes.getIconIDGray() != null) {
                                buttonAttributes.setIconIDGray(latestIdCache.getLatestCompId(buttonAttributes.getIconIDGray()));
                            }

                            if (buttonAttributes.getIconIDOver() != null) {
                                buttonAttributes.setIconIDOver(latestIdCache.getLatestCompId(buttonAttributes.getIconIDOver()));
                            }

                            if (buttonAttributes.getIconIDPressed() != null) {
                                buttonAttributes.setIconIDPressed(latestIdCache.getLatestCompId(buttonAttributes.getIconIDPressed()));
                            }

                            if (buttonAttributes.getKeyboardCompId() != null) {
                                buttonAttributes.setKeyboardCompId(latestIdCache.getLatestCompId(buttonAttributes.getKeyboardCompId()));
                            }

                            // Set the button text from the cache:
                            ((ButtonTextCache) CacheLoader.getInstance().getButtonTextCache(pkgId)).setButtonText(buttonAttributes);

                            break;
                        }
                    }
                }

                // Only replaced slots get the visible, enabled, id and text updates here;
                // inherited clones keep the parent's values.
                helpScreenMap.put(compId, tempHelpScreenArray);

                parentHelpScreenArray = null;
                tempHelpScreenArray = null;
            } else {
                setHelpScreen(compId, helpScreenArray);
            }
        }
    }

    /**
     * @param compId        Item ID for which require the details.
     * @return              HelpGroup.Attribute cache.
     */
    public HelpGroup.Attribute getAttribute(String compId) {
        HelpGroup.Attribute attribute = (HelpGroup.Attribute) attributeMap.get(compId);

        return attribute;
    }

    protected synchronized void setAttribute(String compId,
        HelpGroup.Attribute attribute) {
        if (compId == null) {
            return;
        }

        // The first write wins; a null attribute is stored too, but the next call then sees null
        // and may overwrite it.
        if (attributeMap.get(compId) == null) {
            attributeMap.put(compId, attribute);
        }
    }

    /**
     * Clones the first parent attribute found and applies the child's attribute onto the copy
     * through setAttribute, leaving the parent's stored object unchanged.
     */
    protected synchronized void setAttribute(String[] parentCompIds,
        String compId, HelpGroup.Attribute attribute) {
        if ((parentCompIds == null) || (compId == null)) {
            return;
        }

        if (attributeMap.get(compId) == null) {
            HelpGroup.Attribute parentAttribute = null;

            for (int i = 0; i < parentCompIds.length; i++) {
                parentAttribute = (HelpGroup.Attribute) attributeMap.get(parentCompIds[i]);

                if (parentAttribute != null) {
                    break;
                }
            }

            if (parentAttribute != null) {
                HelpGroup.Attribute currentAttribute;

                try {
                    currentAttribute = (HelpGroup.Attribute) parentAttribute.clone();
                    currentAttribute.setAttribute(attribute);
                    attributeMap.put(compId, currentAttribute);
                } catch (CloneNotSupportedException cnse) {
                    throw new RuntimeException("Cloning problems", cnse);
                }

                parentAttribute = null;
                currentAttribute = null;
            } else {
                setAttribute(compId, attribute);
            }
        }
    }

    /**
     * Looks up by question id; returns null when nothing was stored.
     */
    public HelpSuppressedData getHelpSuppress(String questionId) {
        HelpSuppressedData val = (HelpSuppressedData) suppressedMap.get(questionId);

        return val;
    }

    protected synchronized void setHelpSuppress(String questionId,
        HelpSuppressedData helpSupp) {
        if (questionId == null) {
            return;
        }

        if (suppressedMap.get(questionId) == null) {
            suppressedMap.put(questionId, helpSupp);
        }
    }

    /**
     * Follows the same first-parent, clone-and-overlay pattern as setAttribute. Parent ids are
     * looked up in the map that is keyed by question id.
     */
    protected synchronized void setHelpSuppress(String[] parentCompIds,
        String questionId, HelpSuppressedData helpSupp) {
        if ((parentCompIds == null) || (questionId == null)) {
            return;
        }

        if (suppressedMap.get(questionId) == null) {
            HelpSuppressedData parentHelpSuppData = null;

            for (int i = 0; i < parentCompIds.length; i++) {
                parentHelpSuppData = (HelpSuppressedData) suppressedMap.get(parentCompIds[i]);

                if (parentHelpSuppData != null) {
                    break;
                }
            }

            if (parentHelpSuppData != null) {
                HelpSuppressedData currentHelpSuppData;

                try {
                    currentHelpSuppData = (HelpSuppressedData) parentHelpSuppData.clone();
                    // The child's data is merged into the clone, so the parent's stored entry is
                    // not modified.
                    currentHelpSuppData.setHelpSuppress(helpSupp);
                    suppressedMap.put(questionId, currentHelpSuppData);
                } catch (CloneNotSupportedException cnse) {
                    throw new RuntimeException(cnse);
                }

                parentHelpSuppData = null;
                currentHelpSuppData = null;
            } else {
                setHelpSuppress(questionId, helpSupp);
            }
        }
    }

    /**
     * Logs directions, help lookups, help-screen buttons and attributes at debug level, but not
     * suppression entries. It always returns true.
     */
    public boolean printHelpCache() {
        Iterator iter = directionMap.keySet().iterator();
        String key;
        DirectionBehaviourData[] direction = null;
        logger.debug("Direction:");

        while (iter.hasNext()) {
            key = (String) iter.next();
            direction = (DirectionBehaviourData[]) directionMap.get(key);

            for (int i = 0; i < direction.length; i++) {
                // Passing an Object[] fills both placeholders with the key and the value.
                logger.debug("  {} - {}", new Object[] {key,direction[i].getDirectionId()});
            }
        }

        iter = null;
        key = null;
        direction = null;

        iter = helpMap.keySet().iterator();

        HashMap map = null;
        logger.debug("Tool:");

        while (iter.hasNext()) {
            key = (String) iter.next();
            map = helpMap.get(key);

            Iterator iterTemp = map.values().iterator();

            while (iterTemp.hasNext()) {
                HelpLookupData helpLookupData = (HelpLookupData) iterTemp.next();

                logger.debug("  {} - {}", new Object[] {key,helpLookupData.getCompId()});
            }
        }

        iter = null;
        key = null;
        map = null;

        iter = helpScreenMap.keySet().iterator();

        HelpScreenData[] helpScreenData2 = null;
        logger.debug("Button:");

        while (iter.hasNext()) {
            key = (String) iter.next();
            helpScreenData2 = (HelpScreenData[]) helpScreenMap.get(key);

            for (int i = 0; i < helpScreenData2.length; i++) {
                logger.debug("  {} - {}", new Object[] {key,helpScreenData2[i].getButton().getText()});
            }
        }

        iter = null;
        key = null;
        helpScreenData2 = null;

        iter = attributeMap.keySet().iterator();

        HelpGroup.Attribute helpArr = null;
        logger.debug("Attribute:");

        while (iter.hasNext()) {
            key = (String) iter.next();
            helpArr = (HelpGroup.Attribute) attributeMap.get(key);
            logger.debug("  {} - isKeyboard: {}", new Object[] {key,helpArr.isKeyboard()});
            logger.debug("  {} - isTyping: {}", new Object[] {key,helpArr.isTyping()});
            logger.debug("  {} - isHighResolution:{}", new Object[] {key,helpArr.isHighResolution()});
            logger.debug("  {} - CalcType:{}", new Object[] {key,helpArr.getCalcType()});
            logger.debug("  {} - Timelimit:{}", new Object[] {key,helpArr.getTimelimit()});
            logger.debug("  {} - isPlayAudio:{}", new Object[] {key,helpArr.isPlayAudio()});
        }

        iter = null;
        key = null;
        helpArr = null;

        return true;
    }
}
