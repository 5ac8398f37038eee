/*
 * Splits a flat list of SubPanes into ordered screens and hands them out one at a time. init()
 * validates scene numbers and event orders, then buildSceneList() sorts the panes by scene number.
 * It also splits any stimulus whose first child holds several differing scene groups into one
 * stimulus copy per group. Finally it groups the panes into the scenes vector. getNextScene()
 * advances curSceneIndex through that vector, and the getters for the current scene read the first
 * SceneData found under its stimulus pane. reset() discards everything, so init() must run again
 * before getNextScene() or getNoOfScenes().
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import org.synorel.iset.common.IsetDump;
import org.synorel.iset.common.IsetUtil;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBox;
import org.synorel.iset.instructionset.ItemPartData;
import org.synorel.iset.instructionset.PaneTemplate;
import org.synorel.iset.instructionset.SceneData;
import org.synorel.iset.instructionset.StimulusData;
import org.synorel.iset.instructionset.SubPane;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SceneSorter {
  /**
   * One entry per screen, each holding its panes in display order; null after reset(), which is
   * how isReset() and ensureInitialized() detect the uninitialized state.
   */
  private java.util.Vector<ArrayList<SubPane>> scenes;
  private java.util.Vector<SubPane> panes;
  /**
   * Starts at -1 so that the first getNextScene() call yields index 0.
   */
  private int curSceneIndex = -1;
  private boolean isCombinedSet;
  /**
   * Recomputed by every buildSceneList() run; true when at least one pane is multimedia but not
   * untimed.
   */
  private boolean timedMultimedia;
  private boolean unInteruptIssued;
  /**
   * Only read by checkEventOrder() when the combined flag is set, to size the event table.
   */
  private int noOfCSL;

  /**
   * Scene numbers must lie in 1..MAX_SCENES; the number minus one indexes the first dimension of
   * the event table.
   */
  public static final int MAX_SCENES = 7;
  public static final int MAX_EVENTS = 15;
  private static final Logger log = LoggerFactory.getLogger(SceneSorter.class);

  /**
   * Initializes the scene sorter with a list of subPanes.
   * @param panes the panes to sort
   * @throws DisplayException if scene numbers or event ordering are invalid
   */
  public void init(java.util.Vector panes) throws DisplayException {
    // setIsCombinedSet() and setNoOfCSL() must be called before init(), since checkEventOrder()
    // reads both.
    this.panes = panes;
    this.scenes = new java.util.Vector<ArrayList<SubPane>>();
    //Validate the scene info of the panes.
    validateScenes();
    // Runs after validateScenes(), so every non-ItemPartData scene number minus one is a valid row
    // index in the event table.
    checkEventOrder();
    //Build scene list
    buildSceneList();
  }

  /**
   * After this, isReset() is true and getNextScene(), getNoOfScenes() and isLastScene() throw
   * IllegalStateException until init() runs again.
   */
  public void reset() {
    scenes = null;
    panes = null;
    curSceneIndex = -1;
  }

  public boolean isReset() {
    return scenes == null;
  }

  public int getCurSceneIndex() {
    return curSceneIndex;
  }
  /**
   * Returns null without moving the index once the scenes are used up. With 3 scenes, successive
   * calls return indexes 0, 1 and 2 and then null, with curSceneIndex left at 2.
   */
  public List getNextScene() {
    List list = null;
    ensureInitialized();
    if (hasScene(curSceneIndex + 1)) {
      list = getScene(curSceneIndex + 1);
      curSceneIndex++;
    }
    return list;
  }

  public boolean isFirstScene() {
    return curSceneIndex == 0;
  }

  public boolean isUntimedMultimedia() {
    log.info("isFirstScene() && !timedMultimedia = " + isFirstScene() + "," + !timedMultimedia);
    return isFirstScene() && !timedMultimedia;
  }

  public boolean isUnInteruptIssued() {
    return unInteruptIssued;
  }

  public void setUnInteruptIssued(boolean unInteruptIssued) {
    this.unInteruptIssued = unInteruptIssued;
  }

  /**
   * True once the index reaches the last entry, for example index 2 of 3 scenes (3 == 2 + 1).
   */
  public boolean isLastScene() {
    return getNoOfScenes() == curSceneIndex + 1;
  }

  private boolean hasScene(int index) {
    if (scenes != null) {
      return scenes.size() > index;
    } else {
      return false;
    }
  }

  private void ensureInitialized() {
    if (scenes == null) {
      throw new IllegalStateException("No scenes exists, init() must be called");
    }
  }

  public int getNoOfScenes() {
    ensureInitialized();
    return scenes.size();
  }

  /**
   * ItemPartData panes are exempt from the range check, and checkEventOrder() skips them as well.
   */
  private void validateScenes() throws DisplayException {
    for (int i = 0; i < panes.size(); i++) {
      SubPane p = panes.get(i);
      if (p instanceof ItemPartData) {
        continue;
      }
      if (p.getSceneNumber() <= 0 || p.getSceneNumber() > MAX_SCENES) {
        throw new DisplayException("Invalid Scene number -> " + p.getSceneNumber());
      }
    }
  }

  /**
   * Returns null before the first getNextScene() or after reset(). Otherwise it scans the current
   * screen for a task-1006 pane and returns the first task-1019 entry, cast to SceneData, under
   * that pane's first child. Only the first matching pane with such an entry counts.
   */
  public SceneData getCurSceneData() {
    if (!hasScene(curSceneIndex)) {
      return null;
    }
    List scene = getScene(curSceneIndex);
    for (int i = 0; i < scene.size(); i++) {
      SubPane pane = (SubPane) scene.get(i);
      if (pane.getInstructionTask() == 1006) {
        Vector data = pane.getInstructionData();
        if (data != null && data.size() > 0) {
          InstructionBase box = (InstructionBase) data.elementAt(0);
          data = box.getInstructionData();
          for (int j = 0; j < data.size(); j++) {
            InstructionBase base = (InstructionBase) data.elementAt(j);
            if (base.getInstructionTask() == 1019) {
              return (SceneData) base;
            }
          }
        }
      }
    }
    return null;
  }


  /**
   * Gets the scene pane template info.
   *
   */
  public PaneTemplate getPaneTemplate() {
    SceneData sceneData = getCurSceneData();
    if (sceneData != null) {
      return sceneData.getPaneTemplate();
    }
    return null;
  }
  /**
   * Returns the color used to fill any empty or nonused panes.
   *
   */
  public Color getUnUsedPaneBackColor() {
    SceneData sceneData = getCurSceneData();
    if (sceneData != null) {
      return sceneData.getUnusedPaneColor();
    }
    return null;
  }
  /**
   * Marks each (scene, event order) pair in a boolean table and throws on the second occurrence of
   * a pair; in the non-combined path the table is MAX_SCENES by MAX_EVENTS.
   */
  private void checkEventOrder() throws DisplayException {
    boolean eventOrder[][] = new boolean[MAX_SCENES][MAX_EVENTS];
    for (int i = 0; i < panes.size(); i++) {
      SubPane pane = panes.get(i);
      if (pane instanceof ItemPartData) {
        continue;
      }
      int sNo = pane.getSceneNumber() - 1;
      // The event order is used directly as a column index, so in the non-combined path it must
      // lie in 0..MAX_EVENTS-1 or the array access throws.
      int eventNo = pane.getEventOrder();
      if (this.isCombinedSet()) {
        eventOrder = new boolean[MAX_SCENES][(this.getNoOfCSL() + 1) * 3 + 1];
        if (eventOrder[sNo][eventNo]) {
          throw new DisplayException("Duplicate Event order numbers have been assigned for scene " + pane.getSceneNumber());
        } else {
          eventOrder[sNo][eventNo] = true;
        }
      } else if (eventOrder[sNo][eventNo]) {
        throw new DisplayException("Duplicate Event order numbers have been assigned for scene " + pane.getSceneNumber());
      } else {
        eventOrder[sNo][eventNo] = true;
      }
    }
  }
  private void dumpScenes(java.util.List<ArrayList<SubPane>> scenes, int teb) {
    Object tmpElement;
    int scenesSz = scenes.size();
    for (int i = 0; i < scenesSz; i++) {
      tmpElement = scenes.get(i);
      if (tmpElement instanceof java.util.List) {
        log.debug("Screen " + i);
        IsetDump.dumpIset((List) tmpElement, teb + 1);
      } else {
        IsetDump.dumpInstruction((InstructionBase) tmpElement, teb + 1);
      }
    }
  }
  /**
   * No bounds or null check; callers use hasScene() first, and an out-of-range index makes
   * Vector.elementAt throw ArrayIndexOutOfBoundsException.
   */
  public List<?> getScene(int scene) {
    return scenes.elementAt(scene);
  }

  /**
   * Orders panes by ascending scene number using integer subtraction.
   */
  private class SceneNumberComparator implements Comparator<Object> {
    public int compare(Object a, Object b) {
      SubPane aa = (SubPane) a;
      SubPane bb = (SubPane) b;
      return aa.getSceneNumber() - bb.getSceneNumber();
    }
  }
  private void buildSceneList() {
    //Clear old scenes
    scenes.removeAllElements();
    timedMultimedia = false;
    //Sort the panes
    java.util.List sortedPanes;
    sortedPanes = new java.util.ArrayList(panes);
    // Collections.sort is stable, so panes sharing a scene number keep their original relative
    // order.
    Collections.sort(sortedPanes, new SceneNumberComparator());
    // Iterate through panes and expand (if needed) all StimulusData
    // objects into a series of copied StimulusData objects that only
    // cover one scene.
    List<Object> newPanes = new ArrayList<Object>();
    for (int i = 0; i < sortedPanes.size(); i++) {
      SubPane pane = (SubPane) sortedPanes.get(i);
      // Only task-1006 panes are cast to StimulusData and possibly expanded; every other pane
      // passes through unchanged.
      if (pane.getInstructionTask() != 1006) {
        newPanes.add(pane);
      } else {
        StimulusData stim = (StimulusData) pane;
        List<SubPane> list = expandStimulus(stim);
        newPanes.addAll(list);
      }
    }

    //Now group into scenes.
    int lastSceneNo = 0;
    boolean lastHadScene = false;
    ArrayList<SubPane> curScreen = null;
    for (int i = 0; i < newPanes.size(); i++) {
      SubPane pane = (SubPane) newPanes.get(i);

      // If the pane has timed multimedia, set timedMultimedia to true
      if (pane instanceof StimulusData) {
        StimulusData stim = (StimulusData) pane;
        log.info("buildSceneList, stim.isUntimedMultimedia()" + stim.isUntimedMultimedia());
      }
      log.info("subPane.isMultiMedia()=" + pane.isMultiMedia());
      // timedMultimedia is cleared at the start of buildSceneList and set to true here when any
      // pane has timed multimedia.
      if (pane.isMultiMedia() && !pane.isUntimedMultimedia()) {
        log.info("Setting timedMultimedia to true");
        if (pane instanceof StimulusData) {
          StimulusData stim = (StimulusData) pane;
          log.info("buildSceneList, stim.isUntimedMultimedia()" + stim.isUntimedMultimedia());
        }
        timedMultimedia = true;
      }
      int sceneNumber = pane.getSceneNumber();
      // A pane counts as holding a scene when getSceneCount() finds at least one task-1019 entry
      // under it.
      boolean hasScene = getSceneCount(pane) > 0;

      // Start a new screen when consecutive panes both hold scenes
      // or when the scene number changes.
      if (lastHadScene && hasScene) {
        curScreen = null;
      } else if (lastSceneNo != sceneNumber) {
        curScreen = null;
      }
      lastSceneNo = sceneNumber;
      lastHadScene = hasScene;

      if (curScreen == null) {
        curScreen = new ArrayList<SubPane>();
        scenes.add(curScreen);
      }

      curScreen.add(pane);
    }
    dumpScenes(scenes, 1);
  }

  /**
   * Builds a new StimulusData carrying every attribute of inst, except that its contents are the
   * single newInst. Its pane number is taken from the first SceneData in newInst, or -1 if newInst
   * has none.
   */
  private StimulusData copyStimulusWithInstruction(StimulusData inst, InstructionBase newInst) {
    Vector contents = new Vector();
    contents.add(newInst);

    return new StimulusData(
        inst.getInstructionTask(),
        contents,
        inst.getForeColor(),
        inst.getBackColor(),
        inst.getItemFont(),
        inst.isBackColorTransparent(),
        inst.getBorderType(),
        inst.getBorderWidth(),
        inst.getBorderColor(),
        inst.getVerticalAlignmentType(),
        inst.getHorizontalAlignmentType(),
        inst.getInnerTopSpacing(),
        inst.getInnerBottomSpacing(),
        inst.getRightMarginPoints(),
        inst.getLeftMarginPoints(),
        inst.isInnerLineSpacing(),
        inst.isInnerPointSpacing(),
        inst.isOuterLineSpacing(),
        inst.isOuterPointSpacing(),
        inst.getOuterTopSpacing(),
        inst.getOuterBottomSpacing(),
        inst.getOuterHrzRightPointSpacing(),
        inst.getOuterHrzLeftPointSpacing(),
        getFirstScenePaneNumber(newInst),
        inst.getEventOrder(),
        inst.isMultiMedia(),
        inst.isUntimedMultimedia(),
        inst.hasSceneData(),
        inst.getSceneNumber(),
        inst.isSizeToContent(),
        inst.isResponse(),
        inst.hasLineNumbers(),
        inst.getLineNumberData(),
        inst.isSetLeader(),
        inst.getPaneTemplate(),
        inst.getBookMarkString(),
        inst.isComplexStimulus(),
        inst.getTraditionalStimulus(),
        inst.getSimplifiedStimulus(),
        inst.getLanguageType());
  }

  /**
   * A null on either side gives false, so the first SceneData seen always starts a new group. The
   * template comparison is null-safe: two null templates count as equal.
   */
  private boolean isSameScene(SceneData a, SceneData b) {
    if (a == null || b == null) {
      return false;
    }
    if (a.getSceneType() != b.getSceneType()) {
      return false;
    }
    if (a.getPaneTemplate() != null ? !a.getPaneTemplate().equals(b.getPaneTemplate()) : b.getPaneTemplate() != null) {
      return false;
    }
    if (a.getPaneNumber() != b.getPaneNumber()) {
      return false;
    }
    if (a.canDisplayAudioProgressBar() != b.canDisplayAudioProgressBar()) {
      return false;
    }
    return true;
  }

  /**
   * Only adjacent equal SceneData entries share a group. For S1, S1, S2, S1 the result is [S1,
   * S1], [S2], [S1]. Entries whose task is not 1019 are ignored here.
   */
  private List<ArrayList<InstructionBase>> groupScenesByInstruction(InstructionBase utilBox) {
    List<ArrayList<InstructionBase>> groupList = new ArrayList<ArrayList<InstructionBase>>();
    SceneData lastData = null;
    ArrayList<InstructionBase> currentGroup = null;
    Vector data = utilBox.getInstructionData();
    for (int i = 0; i < data.size(); i++) {
      InstructionBase base = (InstructionBase) data.elementAt(i);
      if (base.getInstructionTask() == 1019) {
        SceneData scene = (SceneData) base;
        if (isSameScene(scene, lastData)) {
          currentGroup.add(base);
        } else {
          currentGroup = new ArrayList<InstructionBase>();
          groupList.add(currentGroup);
          currentGroup.add(scene);
        }
        lastData = scene;
      }
    }
    return groupList;
  }

  /**
   * Each new box gets every non-scene item in its original order, followed by one group's
   * SceneData. For [T, S1, S2] with S1 and S2 differing, the result is [T, S1] and [T, S2].
   */
  private List<InstructionBox> splitInstructionBox(InstructionBase utilBox) {
    List<InstructionBox> newBoxes = new ArrayList<InstructionBox>();
    //Get items that cannot be put into groups
    Vector data = utilBox.getInstructionData();
    Vector normalItems = new Vector();
    for (int i = 0; i < data.size(); i++) {
      InstructionBase base = (InstructionBase) data.elementAt(i);
      if (base.getInstructionTask() != 1019) {
        normalItems.add(base);
      }
    }
    //Build the groups data to build each new one
    List groups = groupScenesByInstruction(utilBox);
    //Convert groups to new boxes
    for (int i = 0; i < groups.size(); i++) {
      List tmpGroup = (List) groups.get(i);
      Vector newData = new Vector(normalItems);
      newData.addAll(tmpGroup);
      // utilBox is cast to InstructionBox here, so callers must pass a box instance.
      InstructionBox newBox = IsetUtil.cloneInstructionBox((InstructionBox) utilBox, newData);
      newBoxes.add(newBox);
    }

    return newBoxes;
  }

  /**
   * Calculates the number of scenes in the instruction tree.
   * @param inst the instruction to count
   * @return number of scenes
   */
  public static int getSceneCount(InstructionBase inst) {
    int returnSceneCount = 0;
    Vector data;
    // Task-1006 nodes sum the counts of their children recursively. Any other node counts only its
    // direct task-1019 children, not deeper ones. Null or empty data gives 0.
    if (inst.getInstructionTask() == 1006) {
      Vector children = inst.getInstructionData();

      if (children == null || children.isEmpty()) {
        return 0;
      }
      for (int j = 0; j < children.size(); j++) {
        returnSceneCount += getSceneCount((InstructionBase) children.elementAt(j));
      }
    } else {
      data = inst.getInstructionData();
      if (data == null || data.isEmpty()) {
        return 0;
      }
      for (int i = 0; i < data.size(); i++) {
        InstructionBase base = (InstructionBase) data.elementAt(i);
        if (base.getInstructionTask() == 1019) {
          returnSceneCount++;
        }
      }
    }

    return returnSceneCount;
  }

  /**
   * Returns the pane number of the first task-1019 entry, or -1 when there is none.
   */
  private int getFirstScenePaneNumber(InstructionBase utilBox) {
    Vector data = utilBox.getInstructionData();
    for (int i = 0; i < data.size(); i++) {
      InstructionBase base = (InstructionBase) data.elementAt(i);
      if (base.getInstructionTask() == 1019) {
        return ((SceneData) base).getPaneNumber();
      }
    }
    return -1;

  }
  /**
   * A stimulus with no data, or whose first child holds at most one scene, is returned as the
   * single element of the list. Otherwise it becomes one copy per scene group, each keeping the
   * original scene number and event order.
   */
  private List<SubPane> expandStimulus(StimulusData stim) {
    List<SubPane> newStims = new ArrayList<SubPane>();
    Vector data = stim.getInstructionData();
    if (data != null && data.size() > 0) {
      // Only the first child is inspected; any further children are not counted or split.
      InstructionBase child = (InstructionBase) data.elementAt(0);
      int count = getSceneCount(child);
      if (count > 1) {
        List<InstructionBox> newBoxes = splitInstructionBox(child);
        for (int i = 0; i < newBoxes.size(); i++) {
          newStims.add(copyStimulusWithInstruction(stim, (InstructionBase) newBoxes.get(i)));
        }
      } else {
        //Make no changes
        newStims.add(stim);
      }
    } else {
      //Keep the original
      newStims.add(stim);
    }
    return newStims;
  }


  /**
   * Specifies if the current item is Combined.
   * @param isCombinedSet indicates if Combined or not
   * */
  public void setIsCombinedSet(boolean isCombinedSet) {
    this.isCombinedSet = isCombinedSet;
  }

  /**
   * Read only by checkEventOrder(); set from outside through setIsCombinedSet().
   */
  private boolean isCombinedSet() {
    return isCombinedSet;
  }

  /**
   * Sets the number of common stems.
   * @param noOfCSL number of CSL's
   * */
  public void setNoOfCSL(int noOfCSL) {
    this.noOfCSL = noOfCSL;
  }

  /**
   * Gets the number of common stems.
   * @return number of CSL's
   * */
  public int getNoOfCSL() {
    return noOfCSL;
  }
}
