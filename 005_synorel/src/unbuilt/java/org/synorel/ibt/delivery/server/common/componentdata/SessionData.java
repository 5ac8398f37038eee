/*
 * Holds the configuration of one test session as a node component, and gives it the Session
 * component class and the Linear selection algorithm on its base. Message, help-override and
 * help-screen entries are collected in lists. Their getters return a fresh array, or null when the
 * list is empty. Help suppression and review parameters are created on first read. A
 * pipe-delimited package string is split into template, descriptions and administration dates. The
 * program code selects an input locale, which decides whether IME input is needed.
 * getSessionParameters copies the main settings into a new SessionParameters object.
 */
package org.synorel.ibt.delivery.server.common.componentdata;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.state.ReviewParameter;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.common.cachedata.MessageCacheData;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.paramdata.HelpLookupData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpScreenData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpSuppressedData;
import org.synorel.ibt.delivery.server.common.paramdata.SessionParameters;
import org.synorel.ibt.delivery.server.model.common.ResultDataBase;
import org.synorel.ibt.delivery.server.model.common.SessionResultData;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.plugin.client.InputTextLocale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionData extends NodeCompDataBase implements HelpExtensionIF, MessageIF, ResultIF, ReviewIF {

    private static final Logger logger = LoggerFactory.getLogger(SessionData.class);
    /**
     * Shared lookup from program code to input locale, filled once by the static block below.
     * Several codes share a locale: 3 and 7 both give SPANISH, and 5 and 8 both give GERMAN. Code
     * 4 is absent here and is redirected in getInputTextLocale. Any other unmapped code yields
     * null.
     */
    private static final HashMap<Integer, InputTextLocale> localeByProgramCode = new HashMap<Integer, InputTextLocale>();
    private static final long serialVersionUID = -3425218965076707513L;
    private String sessionId;
    private String title;
    private boolean demoScript;
    private int uiSchema;
    private boolean unTimedTest;
    private boolean researchInd;
    private int seatTime;
    // Holders for the extension data
    private ArrayList<MessageCacheData> messageList = new ArrayList<MessageCacheData>();
    private ArrayList<HelpLookupData> helpOverrideList = new ArrayList<HelpLookupData>();
    private ArrayList<HelpScreenData> helpScreenList = new ArrayList<HelpScreenData>();
    private HelpSuppressedData helpSuppress;

    // Tutorial related
    private boolean skipAllTutorial;

    private int inputType;

    private String programDll;

    private String langCompID; // Keyed component id of Lang NodeComp

    private ReviewParameter reviewParam;

    private String adminCode;
    private int pkgCode;
    private String pkgCodeString;
    private String baseFormTemplate;
    private String pkgDesc;
    private String adminDesc;
    private Calendar adminStartDate;
    private Calendar adminEndDate;
    private String formMapping;
    /**
     * Starts at 2 until setSectionDispForm overrides it.
     */
    private int sectionDispForm = 2;
    // Locale specific information
    private int programCode;
    private boolean isAllowQuiteTest;
    private ButtonAttributes toolQuit;

    /**
     * Returned as the live list by getMSTComp, so callers that change it change this session's
     * data.
     */
    private List<MSTData> mstCompList = new ArrayList<MSTData>();
    
    private SessionResultData sessionResultData;

    private ArrayList<ButtonAttributes> programSpecificButton = new ArrayList<ButtonAttributes>();

    static {
        localeByProgramCode.put(0, InputTextLocale.US);
        localeByProgramCode.put(1, InputTextLocale.CHINESE);
        localeByProgramCode.put(2, InputTextLocale.JAPANESE);
        localeByProgramCode.put(3, InputTextLocale.SPANISH);
        localeByProgramCode.put(6, InputTextLocale.FRENCH);
        localeByProgramCode.put(5, InputTextLocale.GERMAN);
        localeByProgramCode.put(7, InputTextLocale.SPANISH);
        localeByProgramCode.put(8, InputTextLocale.GERMAN);
        localeByProgramCode.put(9, InputTextLocale.FRENCH);
        localeByProgramCode.put(10, InputTextLocale.CHINESE);
    }

    /**
     * Only the component class and selection algorithm are set here. All other fields keep their
     * defaults until the setters or setPackageInfo fill them.
     */
    public SessionData() {
        super.setCompClassName("org.synorel.ibt.delivery.server.controller.component.Session");
        super.setSelAlgName("org.synorel.ibt.delivery.server.controller.algorithm.Linear");
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String argVal) {
        sessionId = argVal;
    }

    public ResultDataBase getResultData() {
        return sessionResultData;
    }

    /**
     * Accepts only a SessionResultData. Any other type, and also null (instanceof is false for
     * null), is logged and raises CandidateProcessException, and the stored result is left
     * unchanged.
     */
    public void setResultData(ResultDataBase argVal) {
        if (argVal instanceof SessionResultData) {
            sessionResultData = (SessionResultData) argVal;
        } else {
            logger.info("{} - result isn't the type of SessionResultData", super.getCompId());
            throw new CandidateProcessException("SessionData.setResultData(): result isn't the type of SessionResultData");
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String argVal) {
        title = argVal;
    }

    public boolean isDemoScript() {
        return demoScript;
    }

    public void setDemoScript(boolean argVal) {
        demoScript = argVal;
    }

    public int getUISchema() {
        return uiSchema;
    }

    public void setUISchema(int argVal) {
        uiSchema = argVal;
    }

    public boolean isUnTimedTest() {
        return unTimedTest;
    }

    public void setUnTimedTest(boolean argVal) {
        unTimedTest = argVal;
    }

    public boolean isResearchInd() {
        return researchInd;
    }

    public void setResearchInd(boolean argVal) {
        researchInd = argVal;
    }

    public int getSeatTime() {
        return seatTime;
    }

    public void setSeatTime(int argSeatTime) {
        seatTime = argSeatTime;
    }

    public boolean hasMessageOverride() {
        return messageList.size() > 0;
    }

    /**
     * Returns a new array of the current entries, or null rather than an empty array when there
     * are none. Callers should check hasMessageOverride first or handle null.
     */
    public MessageCacheData[] getMessageOverride() {
        MessageCacheData[] msgOverr = null;

        if (messageList.size() > 0) {
            msgOverr = new MessageCacheData[messageList.size()];
            messageList.toArray(msgOverr);
        }
        return msgOverr;
    }

    public void addMessageOverride(MessageCacheData argMsgData) {
        messageList.add(argMsgData);
    }

    /**
     * Replaces the list reference itself. The argument must be non-null, because
     * hasMessageOverride and getMessageOverride call size() on it.
     */
    public void setMessageOverride(ArrayList<MessageCacheData> argList) {
        messageList = argList;
    }

    public boolean hasHelpOverride() {
        return helpOverrideList.size() > 0;
    }

    /**
     * Same contract as getMessageOverride: a copy in an array, or null when no help override has
     * been added.
     */
    public HelpLookupData[] getHelpOverride() {
        HelpLookupData[] hlpData = null;

        if (helpOverrideList.size() > 0) {
            hlpData = new HelpLookupData[helpOverrideList.size()];
            helpOverrideList.toArray(hlpData);
        }
        return hlpData;
    }

    public void addHelpOverride(HelpLookupData argHelpData) {
        helpOverrideList.add(argHelpData);
    }

    public void setHelpOverride(ArrayList<HelpLookupData> argList) {
        helpOverrideList = argList;
    }

    public boolean hasHelpScreen() {
        return helpScreenList.size() > 0;
    }

    /**
     * A fresh array of help screens, or null when the list is empty.
     */
    public HelpScreenData[] getHelpScreen() {
        HelpScreenData[] hlpData = null;

        if (helpScreenList.size() > 0) {
            hlpData = new HelpScreenData[helpScreenList.size()];
            helpScreenList.toArray(hlpData);
        }
        return hlpData;
    }

    public void addHelpScreen(HelpScreenData argHelpData) {
        helpScreenList.add(argHelpData);
    }

    public void setHelpScreen(ArrayList<HelpScreenData> argList) {
        helpScreenList = argList;
    }

    public boolean hasHelpSuppress() {
        return helpSuppress != null;
    }

    /**
     * Creates an empty HelpSuppressedData on first call. After any call, hasHelpSuppress reports
     * true, so check hasHelpSuppress first if you only want to test for presence.
     */
    public HelpSuppressedData getHelpSuppress() {
        if (helpSuppress == null) {
            helpSuppress = new HelpSuppressedData();
        }
        return helpSuppress;
    }

    public boolean isSkipAllTutorial() {
        return skipAllTutorial;
    }

    public void setSkipAllTutorial(boolean argVal) {
        skipAllTutorial = argVal;
    }

    public int getInputType() {
        return inputType;
    }

    public void setInputType(int argInputType) {
        inputType = argInputType;
    }

    public String getProgramDll() {
        return programDll;
    }

    public void setProgramDll(String argProgramDll) {
        programDll = argProgramDll;
    }

    public String getLangCompID() {
        return langCompID;
    }

    public void setLangCompID(String argLangCompID) {
        langCompID = argLangCompID;
    }

    public boolean hasReviewParam() {
        return reviewParam != null;
    }

    /**
     * Lazily creates a default ReviewParameter. Once this has been called, hasReviewParam returns
     * true even if nothing was configured.
     */
    public ReviewParameter getReviewParam() {
        if (reviewParam == null) {
            reviewParam = new ReviewParameter();
        }
        return reviewParam;
    }

    public void setReviewParam(ReviewParameter argParam) {
        reviewParam = argParam;
    }

    public String getAdminCode() {
        return adminCode;
    }

    public void setAdminCode(String argCode) {
        adminCode = argCode;
    }

    public int getPkgCode() {
        return pkgCode;
    }

    public void setPkgCode(int argCode) {
        pkgCode = argCode;
    }

    public String getPkgCodeString() {
        return pkgCodeString;
    }

    public void setPkgCodeString(String argCode) {
        pkgCodeString = argCode;
    }

    // Expected format: baseFormTemplate|pkgDesc|adminDesc|adminStartDate|adminEndDate
    public void setPackageInfo(String argValue) {
        // A null argument leaves every package field untouched. Fields are taken in order, and a
        // missing trailing token leaves the earlier value in place: "T1|Desc|Admin" sets only the
        // template and the two descriptions. StringTokenizer skips empty tokens, so "T1||Admin"
        // puts "Admin" into pkgDesc.
        if (argValue != null) {
            StringTokenizer st = new StringTokenizer(argValue, "|");

            if (st.hasMoreTokens()) {
                baseFormTemplate = st.nextToken();
            }
            if (st.hasMoreTokens()) {
                pkgDesc = st.nextToken();
            }
            if (st.hasMoreTokens()) {
                adminDesc = st.nextToken();
            }

            try {
                if (st.hasMoreTokens()) {
                    // The start date is assigned before the end date is parsed. So if the end
                    // token fails, adminStartDate already holds the new value when the exception
                    // is thrown.
                    adminStartDate = ServerUtility.parseSimpleDateFormat(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    adminEndDate = ServerUtility.parseSimpleDateFormat(st.nextToken());
                }
            } catch (ParseException pe) {
                logger.error("Package info has an invalid format: {}", argValue);
                // The ParseException is wrapped so callers see the same CandidateProcessException
                // type as the other failures in this class.
                throw new CandidateProcessException("Session.setPackageInfo()", pe);
            }
        }
    }

    public String getBaseFormTemplate() {
        return baseFormTemplate;
    }

    public String getPkgDesc() {
        return pkgDesc;
    }

    public String getAdminDesc() {
        return adminDesc;
    }

    public Calendar getAdminStartDate() {
        return adminStartDate;
    }

    public Calendar getAdminEndDate() {
        return adminEndDate;
    }

    public String getFormMapping() {
        return formMapping;
    }

    // The form code is the part of the form mapping before the first ':'
    public String getMSTFormCode() {
        String formCode = null;

        if (formMapping != null) {
            int delimIx = formMapping.indexOf(":");

            // Uses > 0 rather than >= 0, so a mapping that starts with ':' is returned whole, just
            // like one with no ':'. For example, "F12:abc" gives "F12" and ":abc" gives ":abc". A
            // null mapping gives null.
            if (delimIx > 0) {
                formCode = formMapping.substring(0, delimIx);
            } else {
                formCode = formMapping;
            }
        }
        return formCode;
    }

    public void setFormMapping(String argFormMapping) {
        formMapping = argFormMapping;
    }

    public int getSectionDispForm() {
        return sectionDispForm;
    }

    public void setSectionDispForm(int argForm) {
        sectionDispForm = argForm;
    }

    public int getProgramCode() {
        return programCode;
    }

    public void setProgramCode(int argCode) {
        programCode = argCode;
    }

    public boolean isAllowQuiteTest() {
        return isAllowQuiteTest;
    }

    public void setAllowQuiteTest(boolean argValue) {
        isAllowQuiteTest = argValue;
    }

    public ButtonAttributes getToolQuit() {
        return toolQuit;
    }

    public void setToolQuit(ButtonAttributes argValue) {
        toolQuit = argValue;
    }

    public InputTextLocale getInputTextLocale() {
        
        // Code 4 has no entry of its own and borrows the locale of code 3 (SPANISH). A code absent
        // from the map, such as 11, returns null.
        if (programCode == 4) {
            return localeByProgramCode.get(3);
        }
        return localeByProgramCode.get(programCode);        
    }

    public boolean isIMERequired() {
        InputTextLocale inputTextLocale = getInputTextLocale();
        // True only for CHINESE or JAPANESE, which covers program codes 1, 2 and 10. A null locale
        // compares false, so unmapped codes need no IME.
        boolean bRequired = (inputTextLocale == InputTextLocale.CHINESE || inputTextLocale == InputTextLocale.JAPANESE);
        return bRequired;
    }

    public List<MSTData> getMSTComp() {
        return mstCompList;
    }

    public void addMSTComp(MSTData argData) {
        mstCompList.add(argData);
    }

    /**
     * Copies the buttons into a new array, or returns null when none were added.
     */
    public ButtonAttributes[] getProgramSpecificButton() {
        ButtonAttributes[] buttons = null;

        if (programSpecificButton.size() > 0) {
            buttons = new ButtonAttributes[programSpecificButton.size()];
            programSpecificButton.toArray(buttons);
        }
        return buttons;
    }

    public void addProgramSpecificButton(ButtonAttributes argData) {
        programSpecificButton.add(argData);
    }

    /**
     * Scans in insertion order and returns the first button whose toolbar ID is the same reference
     * as argTb. Later duplicates are never reached, and null means this session defines no such
     * button.
     */
    public ButtonAttributes getButtonAttributes(ToolbarButton argTb) {
        Iterator<ButtonAttributes> iter = programSpecificButton.iterator();

        while (iter.hasNext()) {
            ButtonAttributes bnTb = iter.next();
            if (bnTb.getToolbarButtonID() == argTb) return bnTb;
        }
        return null;
    }

    public SessionParameters getSessionParameters() {
        // A new object is built on every call. IME need and locale are derived from programCode at
        // that moment, so calls made before setProgramCode reflect the default code 0. Fields such
        // as title, sessionId and seatTime are not carried over.
        SessionParameters sessParam = new SessionParameters();

        sessParam.setUISchema(uiSchema);
        sessParam.setIMERequired(this.isIMERequired());
        sessParam.setAdminCode(adminCode);
        sessParam.setAdminDesc(adminDesc);
        sessParam.setAdminStartDate(adminStartDate);
        sessParam.setAdminEndDate(adminEndDate);
        sessParam.setPkgCode(pkgCode);
        sessParam.setPkgDesc(pkgDesc);
        sessParam.setBaseFormTemplate(this.baseFormTemplate);
        sessParam.setFormMapping(formMapping);
        sessParam.setDemoScript(demoScript);
        sessParam.setInputTextLocale(getInputTextLocale());
        return sessParam;
    }
}
