/*
 * Holds a fixed catalogue of toolbar buttons, button groups, display elements and message-dialog
 * buttons as immutable id and text pairs. Each pair is created as a static constant and registered
 * in the static map buttonsById while the class initializes. Callers then resolve a button by
 * numeric or string id, by field name through reflection, or by a packaging position offset by
 * 200. The map must be declared before every constant, and the MSG_BUTTON constants before the
 * BTN_ID constants that copy their text, because static fields initialize in textual order.
 * Equality and hashing depend on text plus id, not on object identity.
 */
package org.synorel.ibt.delivery.common.view;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

import org.synorel.ibt.plugin.client.ToolbarElement;
import org.synorel.util.classutil.ReflectionUtil;

/**
 * Identifies a toolbar button or toolbar element by its id and display text.
 * Every instance is registered by id so it can be looked up again.
 *
 */
public final class ToolbarButton implements Serializable,
                                            Cloneable,
                                            ToolbarElement {
  //------------------------------------------------------------
  static private final Map<Integer,ToolbarButton> buttonsById = new TreeMap<Integer,ToolbarButton>();
  //------------------------------------------------------------

  /**
   * Toolbar buttons for Directions System
   */
  public static final ToolbarButton DIRECTION_QUESTION       		 = new ToolbarButton(  0, "Question Directions"        );
  /**
   * Direction ids run 0 to 8, then 18 and 19. Through findByPackagePosition they need negative
   * positions, e.g. -199 for this id 1. Id 0 is unreachable there, since position -200 yields 0
   * and fails the lower bound.
   */
  public static final ToolbarButton DIRECTION_SECTION        		 = new ToolbarButton(  1, "Section Directions"         );
  public static final ToolbarButton DIRECTION_GENERAL        		 = new ToolbarButton(  2, "Test Directions"            );
  public static final ToolbarButton DIRECTION_HOW_TO_SCROLL  		 = new ToolbarButton(  3, "How To Scroll"              );
  public static final ToolbarButton DIRECTION_TESTING_TOOL   		 = new ToolbarButton(  4, "Testing Tools"              );
  public static final ToolbarButton DIRECTION_HOW_TO_ANSWER  		 = new ToolbarButton(  5, "How To Answer"              );
  public static final ToolbarButton DIRECTION_RETURN_TO_WHERE_I_WAS  = new ToolbarButton(  6, "Return"                     );
  public static final ToolbarButton DIRECTION_ITEM_SET       		 = new ToolbarButton(  7, "Set Directions"             );
  public static final ToolbarButton DIRECTION_MORE_INFORMATION       = new ToolbarButton(  8, "More Information"           );
  public static final ToolbarButton DIRECTION_DISMISS                = new ToolbarButton( 18, "Dismiss Directions"         );
  public static final ToolbarButton GIS_DISMISS                      = new ToolbarButton( 19, "Dismiss"         		   );  

  //------------------------------------------------------------
  /**
   * Toolbar buttons for testing tools
   */
  //------------------------------------------------------------
  public static final ToolbarButton TOOL_CALCULATOR = new ToolbarButton(201, "CALCULATOR");
  /**
   * Constants need not be declared in id order, as 224 here comes before 202. The TreeMap keeps
   * its entries sorted by id either way, and lookups do not depend on declaration order.
   */
  public static final ToolbarButton TOOL_CHECK      = new ToolbarButton(224, "CHECK");
  public static final ToolbarButton TOOL_CONFIRM    = new ToolbarButton(202, "CONFIRM");
  public static final ToolbarButton TOOL_ERASE      = new ToolbarButton(203, "ERASE");
  public static final ToolbarButton TOOL_EXIT       = new ToolbarButton(204, "EXIT");
  public static final ToolbarButton TOOL_EXPLAIN    = new ToolbarButton(223, "EXPLAIN");
  public static final ToolbarButton TOOL_HELP       = new ToolbarButton(205, "HELP");
  public static final ToolbarButton TOOL_MARK       = new ToolbarButton(206, "MARK");
  public static final ToolbarButton TOOL_NEXT       = new ToolbarButton(207, "NEXT");
  public static final ToolbarButton TOOL_PLAY       = new ToolbarButton(301, "PLAY");
  public static final ToolbarButton TOOL_PREVIOUS   = new ToolbarButton(209, "PREVIOUS");
  public static final ToolbarButton TOOL_QUIT       = new ToolbarButton(212, "QUIT");
  public static final ToolbarButton TOOL_REFERENCE  = new ToolbarButton(260, "REFERENCE");
  public static final ToolbarButton TOOL_REVIEW     = new ToolbarButton(213, "REVIEW With");
  /**
   * findByID(214) returns this constant. findByPackagePosition, however, maps position 14 (this id
   * minus 200) to TOOL_REVIEW instead, so a package position never yields it.
   */
  public static final ToolbarButton TOOL_REVIEWWO   = new ToolbarButton(214, "REVIEW Without Paraphrase");
  public static final ToolbarButton TOOL_SAVE       = new ToolbarButton(222, "SAVE");
  public static final ToolbarButton TOOL_VIEW_TEXT = new ToolbarButton(302, "View Text");
  public static final ToolbarButton TOOL_VIEW_QUESTION = new ToolbarButton(303, "View Question");

  public static final ToolbarButton TOOL_TIMER      = new ToolbarButton(216, "TIMER"  );
  public static final ToolbarButton TOOL_VOLUME     = new ToolbarButton(266, "VOLUME" );
  public static final ToolbarButton TOOL_VIEW_CH_SIMPLIFIED =
		  new ToolbarButton(267, "View Chinese simplified" );
  public static final ToolbarButton TOOL_VIEW_CH_TRADITIONAL =
		  new ToolbarButton(268, "View Chinese Traditional" );

  public static final ToolbarButton TOOL_QUIT_WITH_SAVE		= new ToolbarButton(269, "Quit With Save");
  /** shows the rationale of an item (review of a practice test) */
  public static final ToolbarButton TOOL_DISPLAY_RATIONAL	= new ToolbarButton(270, "Rationale");

  //------------------------------------------------------------
  /**
   * Toolbar buttons related to the Timer
   */
  public static final ToolbarButton TIME_SHOW = new ToolbarButton( 306, "Show" );
  /**
   * Id 307 is exempt from the constructor's duplicate check, so a second constant with 307 would
   * replace this one in buttonsById rather than stop class initialization.
   */
  public static final ToolbarButton TIME_HIDE = new ToolbarButton( 307, "Hide" );

  /**
   * Toolbar buttons related to the Accessibility Options
   */
  public static final ToolbarButton ADA_OPTIONS = new ToolbarButton( 308, "Accessibility Settings" );
  public static final ToolbarButton ADA_BREAK	= new ToolbarButton( 309, "Break" );

  /**
   * Toolbar buttons related to the Score Report Elements
   */
  public static final ToolbarButton ELEMENT_SCORE = new ToolbarButton( 317, "Score Display" );
  
  /**
   * View Correct Answer/ My Answer Buttons
   */
  public static final ToolbarButton TOOL_VIEW_CORRECT_ANSWER = 
		  new ToolbarButton( 318, "View Correct Answer");
  public static final ToolbarButton TOOL_VIEW_MY_ANSWER = 
		  new ToolbarButton( 319, "View My Answer");

  /**
   * Toolbar for zoom
   */
  public static final ToolbarButton ZOOM_PLUS	 = new ToolbarButton( 315, "Increase" );
  public static final ToolbarButton ZOOM_MINUS	 = new ToolbarButton( 316, "Decrease" );

  /**
   * Toolbar buttons for Groups
   */
  public static final ToolbarButton GROUP_ADA		= new ToolbarButton( 320, "Accessibility" );
  public static final ToolbarButton GROUP_TEST_NAME	= new ToolbarButton( 321, "Test Name" );
  public static final ToolbarButton GROUP_TEST_SECTION	= new ToolbarButton( 322, "Test Section" );
  public static final ToolbarButton GROUP_QUESTION	= new ToolbarButton( 323, "Question" );
  public static final ToolbarButton GROUP_TIME		= new ToolbarButton( 324, "Time" );
  public static final ToolbarButton GROUP_DIRECTIONS= new ToolbarButton( 325, "Direction Tools" );
  public static final ToolbarButton GROUP_HELP		= new ToolbarButton( 326, "Help" );
  public static final ToolbarButton GROUP_MESSAGE_TOOLS = new ToolbarButton( 328, "Message Tools" );
  public static final ToolbarButton GROUP_TESTING_TOOLS = new ToolbarButton( 329, "Testing Tools" );
  public static final ToolbarButton GROUP_LOGO		= new ToolbarButton( 330, "Company Logo" );


  public static final ToolbarButton ELEMENT_TEST_SECTION = new ToolbarButton( 350, "" );
  public static final ToolbarButton ELEMENT_QUESTION	  = new ToolbarButton( 351, "" );
  public static final ToolbarButton ELEMENT_TIME		  = new ToolbarButton( 352, "Time Remaining" );
  public static final ToolbarButton ELEMENT_TEST		  = new ToolbarButton( 353, "" );
  public static final ToolbarButton ELEMENT_LOGO		  = new ToolbarButton( 354, "" );
  public static final ToolbarButton ELEMENT_FAKE		  = new ToolbarButton( 355, "" );
  public static final ToolbarButton ELEMENT_WHERE_AM_I	  = new ToolbarButton( 356, "" );

  /**
   * Tools for Messages
   */
  public static final ToolbarButton MSG_BUTTON_CANCEL_SCORES		= new ToolbarButton( 100, "Cancel Scores" );
  public static final ToolbarButton MSG_BUTTON_CANCEL_BREAK			= new ToolbarButton( 101, "Cancel the Break" );
  public static final ToolbarButton MSG_BUTTON_DONT_RECORD_ANSWER	= new ToolbarButton( 102, "Do Not Record Answer" );
  public static final ToolbarButton MSG_BUTTON_END_OF_BREAK			= new ToolbarButton( 103, "End the Break" );
  public static final ToolbarButton MSG_BUTTON_ENTER				= new ToolbarButton( 104, "Enter" );
  public static final ToolbarButton MSG_BUTTON_EXIT					= new ToolbarButton( 105, "Exit" );
  public static final ToolbarButton MSG_BUTTON_EXIT_RETURN_LATER	= new ToolbarButton( 106, "Exit Return Later" );
  public static final ToolbarButton MSG_BUTTON_EXIT_SECTION			= new ToolbarButton( 107, "Exit Section" );
  public static final ToolbarButton MSG_BUTTON_HAND_WRITE_ANSWER	= new ToolbarButton( 108, "Handwrite Answer" );
  public static final ToolbarButton MSG_BUTTON_INFO_IS_CORRECT		= new ToolbarButton( 109, "Information is Correct" );
  public static final ToolbarButton MSG_BUTTON_LEAVE_ROOM_FOR_BREAK	= new ToolbarButton( 120, "Leave the Room" );
  public static final ToolbarButton MSG_BUTTON_NEXT_QUESTION		= new ToolbarButton( 121, "Next Question" );
  public static final ToolbarButton MSG_BUTTON_NO					= new ToolbarButton( 122, "No" );
  public static final ToolbarButton MSG_BUTTON_NO_CONTINUE			= new ToolbarButton( 123, "NO-Continue" );
  public static final ToolbarButton MSG_BUTTON_PROCEED				= new ToolbarButton( 124, "Proceed" );
  public static final ToolbarButton MSG_BUTTON_PROCEED_NO_PAUSE		= new ToolbarButton( 125, "Proceed-No Pause" );
  public static final ToolbarButton MSG_BUTTON_QUIT_TEST			= new ToolbarButton( 126, "Quit Test" );
  public static final ToolbarButton MSG_BUTTON_RECORD_ANSWER		= new ToolbarButton( 127, "Record Answer" );
  public static final ToolbarButton MSG_BUTTON_REMAIN_IN_ROOM_FOR_BREAK	= new ToolbarButton( 128, "Remain in Room" );
  public static final ToolbarButton MSG_BUTTON_REPLACE				= new ToolbarButton( 129, "Replace" );
  public static final ToolbarButton MSG_BUTTON_REPORT_SCORES		= new ToolbarButton( 140, "Report Scores" );
  public static final ToolbarButton MSG_BUTTON_RETURN_TO_DIRECTION	= new ToolbarButton( 141, "Return to Directions" );
  public static final ToolbarButton MSG_BUTTON_RETURN_TO_PASSAGE	= new ToolbarButton( 142, "Return to Passage" );
  public static final ToolbarButton MSG_BUTTON_RETURN_TO_QUESTION	= new ToolbarButton( 143, "Return to Question" );
  public static final ToolbarButton MSG_BUTTON_RETURN_TO_WHERE_I_WAS = new ToolbarButton( 144, "Return To Where I Was" );
  public static final ToolbarButton MSG_BUTTON_REVIEW				= new ToolbarButton( 145, "Review" );
  public static final ToolbarButton MSG_BUTTON_SAVE					= new ToolbarButton( 146, "Save" );
  public static final ToolbarButton MSG_BUTTON_SKIP_ALL				= new ToolbarButton( 147, "Skip All" );
  public static final ToolbarButton MSG_BUTTON_TYPE_ON_COMPUTER		= new ToolbarButton( 148, "Type on Computer" );
  public static final ToolbarButton MSG_BUTTON_VIEW					= new ToolbarButton( 149, "View" );
  public static final ToolbarButton MSG_BUTTON_YES					= new ToolbarButton( 150, "Yes" );
  public static final ToolbarButton MSG_BUTTON_YES_BREAK			= new ToolbarButton( 151, "YES-Break" );
  public static final ToolbarButton MSG_BUTTON_NO_ACTION			= new ToolbarButton( 152, "No Action" );

  /**
   * Each BTN_ID constant copies its text from an MSG_BUTTON constant declared above. Static fields
   * initialize top to bottom, so moving these lines above their source constant would call getText
   * on null and fail class initialization. Same text with a different id still gives a separate
   * button, e.g. "No Action" under 49 and under 152.
   */
  public static final ToolbarButton BTN_ID_BAD				 = new ToolbarButton( 49, MSG_BUTTON_NO_ACTION.getText() );
  public static final ToolbarButton BTN_ID_RET_TO_DIR		 = new ToolbarButton( 50, MSG_BUTTON_RETURN_TO_DIRECTION.getText() );
  public static final ToolbarButton BTN_ID_PROCEED			 = new ToolbarButton( 51, MSG_BUTTON_PROCEED.getText() );
  public static final ToolbarButton BTN_ID_RET_TO_WHERE		 = new ToolbarButton( 52, MSG_BUTTON_RETURN_TO_WHERE_I_WAS.getText() );
  public static final ToolbarButton BTN_ID_REVIEW			 = new ToolbarButton( 53, MSG_BUTTON_REVIEW.getText() );
  public static final ToolbarButton BTN_ID_EXIT_SEC			 = new ToolbarButton( 54, MSG_BUTTON_EXIT_SECTION.getText() );
  public static final ToolbarButton BTN_ID_QUIT_TST			 = new ToolbarButton( 55, MSG_BUTTON_QUIT_TEST.getText() );
  public static final ToolbarButton BTN_ID_RET_TO_QUEST		 = new ToolbarButton( 56, MSG_BUTTON_RETURN_TO_QUESTION.getText() );
  public static final ToolbarButton BTN_ID_NEXT_QUEST		 = new ToolbarButton( 57, MSG_BUTTON_NEXT_QUESTION.getText() );
  public static final ToolbarButton BTN_ID_PROCEED_NO_PAUSE  = new ToolbarButton( 58, MSG_BUTTON_PROCEED_NO_PAUSE.getText() );
  public static final ToolbarButton BTN_ID_YES_BRK			 = new ToolbarButton( 59, MSG_BUTTON_YES_BREAK.getText() );
  public static final ToolbarButton BTN_ID_NO_CONTINUE		 = new ToolbarButton( 60, MSG_BUTTON_NO_CONTINUE.getText() );
  public static final ToolbarButton BTN_ID_INFO_CORRECT		 = new ToolbarButton( 61, MSG_BUTTON_INFO_IS_CORRECT.getText() );
  public static final ToolbarButton BTN_ID_SAVE				 = new ToolbarButton( 62, MSG_BUTTON_SAVE.getText() );
  public static final ToolbarButton BTN_ID_REPLACE			 = new ToolbarButton( 63, MSG_BUTTON_REPLACE.getText() );
  public static final ToolbarButton BTN_ID_ENTER			 = new ToolbarButton( 64, MSG_BUTTON_ENTER.getText() );
  public static final ToolbarButton BTN_ID_REPORT_SCR		 = new ToolbarButton( 65, MSG_BUTTON_REPORT_SCORES.getText() );
  public static final ToolbarButton BTN_ID_CANCEL_SCR		 = new ToolbarButton( 66, MSG_BUTTON_CANCEL_SCORES.getText() );
  public static final ToolbarButton BTN_ID_RECORD_ANSW		 = new ToolbarButton( 67, MSG_BUTTON_RECORD_ANSWER.getText() );
  public static final ToolbarButton BTN_ID_NOT_RECORD_ANSW	 = new ToolbarButton( 68, MSG_BUTTON_DONT_RECORD_ANSWER.getText() );
  public static final ToolbarButton BTN_ID_EXT_RET_LATER	 = new ToolbarButton( 69, MSG_BUTTON_EXIT_RETURN_LATER.getText() );
  public static final ToolbarButton BTN_ID_EXIT				 = new ToolbarButton( 70, MSG_BUTTON_EXIT.getText() );
  public static final ToolbarButton BTN_ID_SKIP_ALL		 	 = new ToolbarButton( 71, MSG_BUTTON_SKIP_ALL.getText() );
  public static final ToolbarButton BTN_ID_VIEW			 	 = new ToolbarButton( 72, MSG_BUTTON_VIEW.getText() );
  public static final ToolbarButton BTN_ID_YES				 = new ToolbarButton( 73, MSG_BUTTON_YES.getText() );
  public static final ToolbarButton BTN_ID_NO				 = new ToolbarButton( 74, MSG_BUTTON_NO.getText() );
  public static final ToolbarButton BTN_ID_TYPE_ON_COMP	 	 = new ToolbarButton( 75, MSG_BUTTON_TYPE_ON_COMPUTER.getText() );
  public static final ToolbarButton BTN_ID_HNDWRT_ANSW	 	 = new ToolbarButton( 76, MSG_BUTTON_HAND_WRITE_ANSWER.getText() );
  public static final ToolbarButton BTN_ID_CANCEL_BRK		 = new ToolbarButton( 78, MSG_BUTTON_CANCEL_BREAK.getText() );
  public static final ToolbarButton BTN_ID_REMAIN_INROOM 	 = new ToolbarButton( 79, MSG_BUTTON_REMAIN_IN_ROOM_FOR_BREAK.getText() );
  public static final ToolbarButton BTN_ID_LEAVE_ROOM		 = new ToolbarButton( 80, MSG_BUTTON_LEAVE_ROOM_FOR_BREAK.getText() );
  public static final ToolbarButton BTN_ID_END_BRK			 = new ToolbarButton( 81, MSG_BUTTON_END_OF_BREAK.getText() );
  
  /**
   * Buttons for Review/Item Selection Dialog
   */
  public static final ToolbarButton REVIEW_GOTO_QUESTION			 = new ToolbarButton( 400, "Go To Question" );
  public static final ToolbarButton REVIEW_RETURN_TO_WHERE_I_WAS= new ToolbarButton( 401, "Return to where I was" );
  
  //Volume Slider
  public static final ToolbarButton VOLUME_SLIDER = new ToolbarButton( 450, "Volume slider" );
  public static final ToolbarButton VOLUME_SLIDER_KNOB = new ToolbarButton( 451, "Volume slider knob" );
  

  /**
   * Ids stay below ELEMENT_MAX_ID, which findByPackagePosition also uses as its upper bound.
   */
  public static final ToolbarButton SET_LEADER = new ToolbarButton( 410, "SET LEADER" );
  
  /**
   * Toolbar buttons for Test-Mode toolbar.
   */
  public static final ToolbarButton GROUP_TEST_MODE		= new ToolbarButton( 501, "Test-Mode Tools" );
  public static final ToolbarButton TEST_SHOW_INFO		= new ToolbarButton( 502, "INFO"  );
  /**
   * Shares the text "EXIT" with TOOL_EXIT. The two are kept apart in the map by id, and equality
   * compares the hashes of the distinct strings "EXIT503" and "EXIT204".
   */
  public static final ToolbarButton TEST_TOOL_EXIT		= new ToolbarButton( 503, "EXIT" );
  public static final ToolbarButton TEST_TOOL_PREV		= new ToolbarButton( 504, "PREV"    );
  public static final ToolbarButton TEST_TOOL_NEXT		= new ToolbarButton( 505, "NEXT"    );

  /**
   * Toolbar buttons for both Silk and Test-Mode toolbar.
   */
  public static final ToolbarButton GROUP_SILK_TEST_MODE 
                                            = new ToolbarButton( 510, "Silk Test-Mode Tools" );
  public static final ToolbarButton TEST_TOOL_SET_RESPONSE 
                                            = new ToolbarButton( 511, "RESP"  );
  public static final ToolbarButton TEST_TOOL_INVOKE_AO 
                                            = new ToolbarButton( 512, "AO"        );

  //------------------------------------------------------------
  // MAXIMUM DELIVERY ELEMENT ID
  //------------------------------------------------------------
  public static final int ELEMENT_MAX_ID = 550;

  /**
   * Both fields are final and set only by the two private constructors, so a button never changes
   * after creation. The id is also the key under which the instance is registered.
   */
  final private int    id;
  final private String text;
  //------------------------------------------------------------
  private ToolbarButton(ToolbarButton button){
    // The copy constructor skips both the uniqueness check and the map. A copy with an id already
    // in use is therefore allowed, and buttonsById keeps pointing at the original constant.
    id   = button.getId();
    text = button.getText();
  }

  //------------------------------------------------------------
  private ToolbarButton (final int id, final String text){
    // The id and text are assigned before registration, so the instance placed in buttonsById is
    // already complete. This step needs buttonsById to exist already, which holds because the map
    // is declared above every constant.
    this.id   = id;
    this.text = text;
    // check the uniqueness of button ID (the TIME_HIDE id 307 is exempt)
    if(id != 307 && buttonsById.get(id)!=null){
      // Thrown during static initialization, this surfaces as an ExceptionInInitializerError and
      // leaves the whole class unusable. A clashing id therefore shows up at the first use of
      // ToolbarButton.
      throw new RuntimeException("ToolbarButton: button id " + id +
                                 " is already in map!");
    }
    // Every constant passes through here, so findByID covers all of them. The TreeMap boxes the
    // int key and keeps entries ordered by id.
    buttonsById.put(id, this);
  }

   //------------------------------------------------------------
  public boolean equals(Object o){
    // Two buttons are equal when both are ToolbarButton instances with the same hashCode. This
    // makes a clone or a deserialized copy equal to its registered constant even though == fails.
    // Because the class is final, o.hashCode() always runs the formula below, and a null o fails
    // instanceof and gives false.
    return o instanceof ToolbarButton && o.hashCode()==this.hashCode();
  }

  //------------------------------------------------------------
  public int hashCode(){
    // Hashes the text followed by the id digits, so TOOL_HELP hashes the string "HELP205". Since
    // equals relies on this value, changing the formula changes equality too.
    return (this.text+this.id).hashCode();
  }

  //------------------------------------------------------------
  public Object clone(){
    // Builds a new button through the copy constructor instead of super.clone(). The copy is equal
    // to the original but is not registered, so findByID still returns the original.
    return new ToolbarButton(this);
  }

  //------------------------------------------------------------
  public static ToolbarButton findByName(String name) throws NoSuchFieldException, IllegalAccessException {
        // Resolves a constant by its field name, e.g. "TOOL_HELP", through ReflectionUtil, and
        // casts the result to ToolbarButton.
        return (ToolbarButton) ReflectionUtil.getField(ToolbarButton.class,name);
  }

  //------------------------------------------------------------
  public static ToolbarButton findByID(int id){
    // Returns the registered constant for the id, or null when no constant was registered under
    // it, e.g. 208, which no constant here uses.
    return buttonsById.get(id);
  }
  //------------------------------------------------------------
  public static ToolbarButton findByID(String id){
    // Parses the string with Integer.valueOf, so "205" gives TOOL_HELP. Null, blank or non-numeric
    // text throws NumberFormatException before the map is read. It accepts the output of toString,
    // which is the id alone.
    return buttonsById.get(Integer.valueOf(id));
  }

  /**
   * finds a toolbar button by position number corresponding to that used
   * by delivery packaging software
   *
   * The button id is the position plus 200.
   * The position of Review Without Paraphrase returns Review with Paraphrase.
   *
   * @param position int
   * @return ToolbarButton
   */
  public static ToolbarButton findByPackagePosition(int position) {
	  // Worked cases: position 5 gives id 205, TOOL_HELP; position 14 gives 214 and returns
	  // TOOL_REVIEW; position 8 gives 208, passes the range check and returns null. Position 350
	  // gives 550 and throws, as does position -200, giving 0. A position near Integer.MAX_VALUE
	  // wraps to a negative id here and also throws.
	  int id = position+200;
	  // Only in-range ids reach findByID. Ids at or below 0, or at or above ELEMENT_MAX_ID, raise
	  // a NullPointerException with the computed id in its message rather than returning null.
	  if (id == TOOL_REVIEWWO.getId())
		  return TOOL_REVIEW;
	  else if ( id>0 && id<ELEMENT_MAX_ID )
		  return findByID(id);
	  else
		  throw new NullPointerException("No Toolbar addressed by position "+id);
  }


  //------------------------------------------------------------
  public int getId(){
    return id;
  }
  //-----------------------------------------------------------
  public String getText(){
    return text;
  }

  //------------------------------------------------------------
  public String toString(){
    // Returns only the id as text, e.g. "205" for TOOL_HELP, leaving out the display text. The
    // result can be passed back to findByID(String).
    return Integer.toString(getId());
  }

}
