package org.synorel.iset.isetdisplayer;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import org.synorel.iset.common.ISETItemState;
import org.synorel.iset.common.IsetUtil;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.SubPane;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class ItemStemDraw is a subpanel which extends the ItemDrawPanel. This class
 * is responsible for rendering the instructions under the subpane Stem
 */
public class ItemStemDraw extends ItemDrawPanel {
  
  public static final String CURRENT_LANGUAGE = "CURRENT_LANGUAGE";
  
  private static final Logger logger = LoggerFactory.getLogger(ItemStemDraw.class);

  /**
   * Constructor for ItemStemDraw.
   * default ctr
   * @param paneType (int)
   * 
   * @throws DisplayException
   */
  public ItemStemDraw(int paneType) throws DisplayException {
    super(paneType);
    setStrSubPaneType("Stem");
  }
  
  /**
   * Constructor for ItemStemDraw.
   * This constructor is used for knowing if this is part stem or choice stem
   * @param paneType (int)
   * @param partID
   * @throws DisplayException
   */
  public ItemStemDraw(int paneType, String partID) throws DisplayException {
    super(paneType);
    super.setCompositePartID(partID);
    setStrSubPaneType("Stem");
  }

  /**
   * For the part pane do language specific handling
   * 
   * @param instructionBase (InstructionBase)
   * @throws DisplayException
   */
  @Override
  public void executeInstruction(InstructionBase instructionBase)
      throws DisplayException {
    setInstructionBase(instructionBase);
    SubPane basePart = (SubPane) getInstruction();
    if (basePart.hasSimplifiedAndTraditonalData()) {
      int language;

      // An item-level language comes from the saved state. A global setting overrides it: any
      // value other than 190004 falls back to 190003.
      if (!getRootDrawArea().getTokenResolver().hasGlobalLanguageSetting()) {
        language = getCurLanguage();
      }
      else {
        int globalLang = getRootDrawArea().getTokenResolver()
            .getDisplayChineseLanguage();
        if (globalLang == CHINESE_SIMPLIFIED) {
          language = CHINESE_SIMPLIFIED;
        }
        else {
          language = CHINESE_TRADITIONAL;
        }
      }

      // getStemData returns null for a language that is neither the base language nor
      // 190003/190004, and executeInstructionData would then fail on null.
      SubPane stemData = getStemData(language);
      executeInstructionData(stemData);
    }
    else {
      executeInstructionData(instructionBase);
    }

    executeEndOfInstructions();
  }

  SubPane getStemData(int language) {
    SubPane basePart = (SubPane) getInstruction();
    // The base instruction is used as-is when its language already matches, avoiding the lookup of
    // the alternate variant.
    if (basePart.getLanguageType() == language) {
      return basePart;
    }
    else if (language == CHINESE_SIMPLIFIED) {
      return basePart.getSimplifiedData();
    }
    else if (language == CHINESE_TRADITIONAL) {
      return basePart.getTraditionalData();
    }
    return null;
  }

  /**
   * Return the current language
   * 
   * @return the language stored in the application state, or the language
   *         type of the stem instruction
   */
  public int getCurLanguage() {
    SubPane basePart = (SubPane) getInstruction();
    if (basePart.hasSimplifiedAndTraditonalData()) {
      byte[] appStateData = getRootDrawArea().getTokenResolver()
          .getApplicationState();

      if (appStateData != null) {
        ISETItemState state;
        try {
          // The language saved by saveCurrentLanguage takes priority. On a read error fatalError
          // is called, and the method then falls through to the instruction's language type.
          state = (ISETItemState) IsetUtil.unSerializeObject(appStateData);
          if (state.getState(ItemStemDraw.CURRENT_LANGUAGE) != null) {
            return ((Integer) state.getState(ItemStemDraw.CURRENT_LANGUAGE))
                .intValue();
          }
        }
        catch (IOException e) {
          getRootDrawArea().fatalError("Error while reading language ", e);
        }
        catch (ClassNotFoundException e) {
          getRootDrawArea().fatalError("Error while reading language ", e);
        }       
      }
    }
    // Also used when the stem has only one language variant.
    return basePart.getLanguageType();
  }

  /**
   * Executes the instruction data of the given instruction.
   * 
   * @param instructionBase (InstructionBase)
   * @throws DisplayException
   */
  private void executeInstructionData(InstructionBase instructionBase)
      throws DisplayException {
    Vector ereInstruction = instructionBase.getInstructionData();
    // An empty or null instruction list executes nothing.
    if (ereInstruction != null && ereInstruction.size() > 0) {
      executeSubInstructions(ereInstruction);
    }
  }

  /**
   * This method executes the instructions
   * 
   * @param ereInstruction (Vector) list of instruction to be executed
   */
  public void executeSubInstructions(Vector ereInstruction)
      throws DisplayException {
    if (ereInstruction == null) {
      return;
    }
    for (Iterator i = ereInstruction.iterator(); i.hasNext();) {
      InstructionBase instBase = (InstructionBase) i.next();
      executeSubInstruction(instBase);
    }
  }

  public boolean switchLanguage(int language) {
    boolean isSwitched = false;
    SubPane basePart = (SubPane) getInstruction();
    // Returns false without touching the display when there is only one language variant.
    if (!basePart.hasSimplifiedAndTraditonalData()) {
      return isSwitched;
    }
    logger.info("Switching language to " + language);

    try {
      // The area is cleared before re-executing, otherwise the old content would remain under the
      // new language.
      resetDrawArea();
      executeInstructionData(getStemData(language));
      repaint();
      isSwitched = true;
      // The language is saved only after successful rendering, so a failed switch leaves the
      // stored language unchanged.
      saveCurrentLanguage(language);
    }
    catch (DisplayException de) {
      getRootDrawArea().fatalError("Unable to execute instruction", de);
    }
    return isSwitched;
  }

  private void saveCurrentLanguage(int language) {
    // store the language in the application state
    byte[] appStateData = this.getRootDrawArea().getTokenResolver()
        .getApplicationState();

    try {
      ISETItemState state = null;
      if (appStateData != null) {
        state = (ISETItemState) IsetUtil.unSerializeObject(appStateData);
      }
      else {
        state = new ISETItemState();
      }

      // Existing state is read back and updated, so other keys in the application state are
      // preserved.
      state.removeState(ItemStemDraw.CURRENT_LANGUAGE);
      state.setState(ItemStemDraw.CURRENT_LANGUAGE, new Integer(language));

      byte[] newAppStateData = IsetUtil.serializeObject(state);
      this.getRootDrawArea().getTokenResolver()
          .setApplicationState(newAppStateData);
    }
    catch (IOException e) {
      getRootDrawArea().fatalError("Error while saving language ", e);
    }
    catch (ClassNotFoundException e) {
      getRootDrawArea().fatalError("Error while saving language ", e);
    }
  }
}
