package org.synorel.ibt.delivery.server.common.componentdata;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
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
import org.synorel.ibt.delivery.server.model.common.TestSetResultData;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.plugin.client.InputTextLocale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class SessionData is the data object for Session component. It contains all runtime information
 * to be preserved in serialization (e.g. suspend) and persistence (e.g. writeState).
 * 
 * @see	    Session Compoment
 */

public class SessionData extends NodeCompDataBase implements ResultIF, MessageIF, HelpExtensionIF, ReviewIF
{
    private static final Logger Log = LoggerFactory.getLogger(SessionData.class);
    
	/**
	 * Maps a program code to the input text locale (IME) to use.
	 * Program code 4 is not in this map; it falls back to the entry of code 3.
	 */
	private static final HashMap<Integer, InputTextLocale> PROGRAM_CODE_IME_MAPPING; 
	static {
		// Keys 4 and 13 and above are not put here, so get() returns null for them.
		// getInputTextLocale() covers code 4 itself and leaves other missing codes as null.
		PROGRAM_CODE_IME_MAPPING = new HashMap<Integer, InputTextLocale>();
		
		PROGRAM_CODE_IME_MAPPING.put(0, InputTextLocale.US);
		PROGRAM_CODE_IME_MAPPING.put(1, InputTextLocale.CHINESE);
		PROGRAM_CODE_IME_MAPPING.put(2, InputTextLocale.JAPANESE);
		PROGRAM_CODE_IME_MAPPING.put(3, InputTextLocale.SPANISH);
		PROGRAM_CODE_IME_MAPPING.put(6, InputTextLocale.FRENCH);
		PROGRAM_CODE_IME_MAPPING.put(5, InputTextLocale.GERMAN);
		PROGRAM_CODE_IME_MAPPING.put(7, InputTextLocale.SPANISH);
		PROGRAM_CODE_IME_MAPPING.put(8, InputTextLocale.GERMAN);
		PROGRAM_CODE_IME_MAPPING.put(9, InputTextLocale.FRENCH);
		PROGRAM_CODE_IME_MAPPING.put(10, InputTextLocale.CHINESE);
		PROGRAM_CODE_IME_MAPPING.put(11, InputTextLocale.JAPANESE);
		PROGRAM_CODE_IME_MAPPING.put(12, InputTextLocale.RUSSIAN);
	}
	
    private static final long serialVersionUID = -3425218965076707513L;
    private String sessionId;
    private SessionResultData sessionResultData;
    private String title;
    private boolean demoScript;
    private int uiSchema;
    
    private boolean unTimedTest;
    private boolean researchInd;
    private int seatTime;
    
    private TestSetData currentTestSetData;
    
    private ArrayList<MessageCacheData> messageList = new ArrayList<MessageCacheData>();
    private ArrayList<HelpLookupData> helpOverrideList = new ArrayList<HelpLookupData>();
    private ArrayList<HelpScreenData> helpScreenList = new ArrayList<HelpScreenData>();
    private HelpSuppressedData helpSuppress; 
    private boolean skipAllTutorial;
    private int inputType;
    private String programDll;
    private String langCompID;
    private ReviewParameter reviewParam;
    
    private String adminCode;
    private int pkgCode;
    private String pkgCodeString;

    private String baseFormTemplate;
    
    private String pkgDesc; //PKG_DESC[1]
    private String adminDesc; //ADMIN_DESCRIPTION[2]
    private Calendar adminStartDate; //ADMIN_START_DATE[3]
    private Calendar adminEndDate; //ADMIN_END_DATE[4]
    private String formMapping;
    private int sectionDispForm = 2;
    private boolean isAllowQuiteTest;
    
    private ButtonAttributes	toolQuit;
    
    //ProgramCode, program code
    private int programCode;

	/**
	 * Target locale
	 */
    private String targetLocale;
	
	/**
	 * END-OF-SECTION drop item number prefix
	 */
	protected String itemNumberLabel = "of";
	
	/**
	 * END-OF-SECTION drop section number prefix
	 */
	protected String sectionNumberLabel = "of";
	
	/**
	 * Question items global text field
	 */
	protected String questionSampleLabel = "Question";
	
	/**
	 * Section items global text field
	 */
	protected String sectionSampleLabel = "Section";
    
    private List<MSTData> mstCompList = new ArrayList<MSTData>();
    
    private ArrayList<ButtonAttributes>		programSpecificButton = new ArrayList<ButtonAttributes>();
    
    public SessionData()
    {
        super.setCompClassName("org.synorel.ibt.delivery.server.controller.component.Session");
        super.setSelAlgName("org.synorel.ibt.delivery.server.controller.algorithm.Linear");
    }
    
    /**
     * Get the session Id
     * 
     * @return The session Id
     */
    
    public String getSessionId()
    {
        return sessionId;
    }
    
    /**
     * Set session Id
     * 
     * @param sessionId The session Id
     */
    
    public void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }
    
    /*
     * (non-Javadoc)
     * @see ResultIF#getResultData()
     */
    
    @Override
    public ResultDataBase getResultData()
    {
        return sessionResultData;
    }
    
    /*
     * (non-Javadoc)
     * @see ResultIF#setResultData()
     */
    
    @Override
    public void setResultData(ResultDataBase result)
    {
        if (!(result instanceof SessionResultData)) {
        	Log.info("{} - result isn't the type of SessionResultData", getCompId());
            throw new CandidateProcessException(
                    "SessionData.setResultData(): result isn't the type of SessionResultData");
        }
        this.sessionResultData = (SessionResultData) result;
    }
    
    /**
     * Get test title
     * 
     * @return The test title
     */
    
    public String getTitle()
    {
        return title;
    }
    
    /**
     * Set test title
     * 
     * @param title The string containing admin title to be assigned to the test session data object
     */
    
    public void setTitle(String title)
    {
        this.title = title;
    }
    
    /**
	 * Check if demo script
     */
    public boolean isDemoScript()
    {
        return demoScript;
    }
    
    /**
     * Set demo script
     */
    public void setDemoScript(boolean demoScript)
    {
        this.demoScript = demoScript;
    }
    
    /**
     * Get UI Schema
     * 
     * @return Flag indicating UI Schema
     */
    
    public int getUISchema()
    {
        return uiSchema;
    }
    
    /**
     * Set UI Schema
     * 
     * @param uiSchema The flag indicating UI Schema
     */
    
    public void setUISchema(int uiSchema)
    {
        this.uiSchema = uiSchema;
    }
    
    /**
     * Get untimed test
     * 
     * @return True if untimed;otherwise false
     */
    
    public boolean isUnTimedTest()
    {
        return unTimedTest;
    }
    
    /**
     * Set untimed flag
     * 
     * @param unTimedTest The flag that indicates if untimed
     */
    
    public void setUnTimedTest(boolean unTimedTest)
    {
        this.unTimedTest = unTimedTest;
    }
    
    /**
     * Check if research
     * 
     * @return True if research indicator is true
     */
    
    public boolean isResearchInd()
    {
        return researchInd;
    }
    
    /**
     * Set research indicator
     * 
     * @param researchInd The research indicator
     */
    
    public void setResearchInd(boolean researchInd)
    {
        this.researchInd = researchInd;
    }
    
    /**
     * Get the seat time
     * 
     * @return The seat time
     */
    
    public int getSeatTime()
    {
        return seatTime;
    }
    
    /**
     * Set seat time
     * 
     * @param seatTime The seat time
     */
    
    public void setSeatTime(int seatTime)
    {
        this.seatTime = seatTime;
    }
    
    /**
     * The method returns the current TestSetData
     * 
     * @return The TestSetData that is the current TestSetData
     */
    
    public TestSetData getCurrentTestSetData()
    {
        // Calling this the first time also sets the current TestSet, because getNextTestSetData()
        // stores the first TestSetData child when none is current yet. If there are no TestSet
        // children it returns null.
        if (currentTestSetData != null) {
            return currentTestSetData;
        } else { 
            return getNextTestSetData();
        }
        
    }
    
    /**
     * This method gets TestSetData specified by the TestSet Id
     * 
     * @param tssId The TestSet Id
     * @return The TestSetData specified by the TestSet Id
     */
    
    public TestSetData getTestSetData(String tssId)
    {
        // This is a linear search by component id, and the first match wins. A null tssId never
        // matches, and a TestSetData with a null id throws NullPointerException.
        CompDataBase compData[] = getCompList();
        
        for (CompDataBase currentCompData : compData) {
            if (currentCompData instanceof TestSetData) {
                TestSetData tmpTestSetData = (TestSetData) currentCompData;
                if (tmpTestSetData.getCompId().equals(tssId))
                    return tmpTestSetData;
            }
        }
        
        return null;
    }
    
    /**
	 * This method returns the next TestSetData
	 * 
     * @return The next TestSetData
     */
    
    public TestSetData getNextTestSetData()
    {
        // With a current TestSet this moves the cursor to the next TestSetData after it in child
        // order. With none it picks the first one. Either way the new value is stored in
        // currentTestSetData as well as returned.
        if (currentTestSetData != null) {
            int index = -1;
            CompDataBase compData[] = getCompList();
            for (int i = 0; i < compData.length; i++) {
                if (compData[i] instanceof TestSetData
                    && compData[i].getCompId().equals(currentTestSetData.getCompId())) {
                    index = i;
                    break;
                }
            }
            
            // If the current TestSet is no longer in the child list, or is the last one, the
            // method returns null and currentTestSetData keeps its old value. Later calls
            // therefore keep returning null instead of starting again from the first TestSet.
            if (index != -1) {
                for (int i = index + 1; i < compData.length; i++) {
                    if (compData[i] instanceof TestSetData) {
                        currentTestSetData = (TestSetData) compData[i];
                        return currentTestSetData;
                    }
                }
            }
            
            return null;
        } else { 
            CompDataBase compData[] = getCompList();
            for (CompDataBase currentCompData : compData) {
                if (currentCompData instanceof TestSetData) {
                    this.currentTestSetData = (TestSetData) currentCompData;
                    return this.currentTestSetData;
                }
            }
        }

        return null;
    }
    
    /*
     * (non-Javadoc)
     * @see MessageIF#hasMessageOverride()
     */
    
    @Override
    public boolean hasMessageOverride()
    {
        return (messageList.size() > 0) ? true : false;
    }
    
    /*
     * (non-Javadoc)
     * @see MessageIF#getMessageOverride()
     */
    
    @Override
    public MessageCacheData[] getMessageOverride()
    {
        // The result is null rather than an empty array when there are no overrides, so callers
        // have to check for null. hasMessageOverride() gives the same answer without building the
        // array.
        MessageCacheData[] messageData = null;
        
        if (messageList.size() > 0) {
            messageData = new MessageCacheData[messageList.size()];
            
            messageList.toArray(messageData);
        }
        return messageData;
    }
    
    /*
     * (non-Javadoc)
     * @see MessageIF#addMessageOverride()
     */
    
    @Override
    public void addMessageOverride(MessageCacheData messageData)
    {
        messageList.add(messageData);
    }
    
    /*
     * (non-Javadoc)
     * @see MessageIF#setMessageOverride()
     */
    
    @Override
    public void setMessageOverride(ArrayList<MessageCacheData> list)
    {
        // The list passed in is stored by reference, so later adds through either reference change
        // the same list. Passing null makes hasMessageOverride() and addMessageOverride() throw
        // NullPointerException.
        messageList = list;
    }
    
    /*
     * (non-Javadoc)
     * @see HelpExtensionIF#hasHelpOverride()
     */
    
    @Override
    public boolean hasHelpOverride()
    {
        return (helpOverrideList.size() > 0) ? true : false;
    }
    
    /*
     * (non-Javadoc)
     * @see HelpExtensionIF#getHelpOverride()
     */
    
    @Override
    public HelpLookupData[] getHelpOverride()
    {
        // The result is null, not an empty array, when the list is empty.
        HelpLookupData[] helpOverride = null;
        if (helpOverrideList.size() > 0) {
            helpOverride = new HelpLookupData[helpOverrideList.size()];
            
            helpOverrideList.toArray(helpOverride);
        }
        
        return helpOverride;
    }
    
    /*
     * (non-Javadoc)
     * @see HelpExtensionIF#addHelpOverride()
     */
    
    @Override
    public void addHelpOverride(HelpLookupData helpOverride)
    {
        helpOverrideList.add(helpOverride);
    }
    
    /*
     * (non-Javadoc)
     * @see HelpExtensionIF#setHelpOverride()
     */
    
    @Override
    public void setHelpOverride(ArrayList<HelpLookupData> helpData)
    {
        // This stores the caller's list by reference. A null list makes the has and add methods
        // throw NullPointerException.
        helpOverrideList = helpData;
    }
    
    /*
     * (non-Javadoc)
     * @see HelpExtensionIF#hasHelpScreen()
     */
    
    @Override
    public boolean hasHelpScreen()
    {
        return (helpScreenList.size() > 0) ? true : false;
    }
    
    /*
     * (non-Javadoc)
     * @see HelpExtensionIF#getHelpScreen()
     */
    
    @Override
    public HelpScreenData[] getHelpScreen()
    {
        // The result is null, not an empty array, when there are no help screens.
        HelpScreenData[] helpScreen = null;
        if (helpScreenList.size() > 0) {
            helpScreen = new HelpScreenData[helpScreenList.size()];
            
            helpScreenList.toArray(helpScreen);
        }
        
        return helpScreen;
    }
    
    /*
     * (non-Javadoc)
     * @see HelpExtensionIF#addHelpScreen()
     */
    
    @Override
    public void addHelpScreen(HelpScreenData helpScreenData)
    {
        helpScreenList.add(helpScreenData);
    }
    
    /**
     * Set the help screen list
     */
    
    public void setHelpScreen(ArrayList<HelpScreenData> helpScreenList)
    {
        this.helpScreenList = helpScreenList;
    }
    
    /*
     * (non-Javadoc)
     * @see HelpExtensionIF#hasHelpSuppress()
     */
    
    @Override
    public boolean hasHelpSuppress()
    {
        return (helpSuppress != null) ? true : false;
    }
    
    /*
     * (non-Javadoc)
     * @see HelpExtensionIF#getHelpSuppress()
     */
    
    @Override
    public HelpSuppressedData getHelpSuppress()
    {
        // The object is created lazily on first access. After that hasHelpSuppress() returns true,
        // so even a read marks suppression as present.
        if (helpSuppress == null) {
            helpSuppress = new HelpSuppressedData();
        }
        
        return helpSuppress;
    }
    
    /**
     * Check if the tutorial is to be skipped
     * 
     * @return True if skipped;otherwise false
     */
    
    public boolean isSkipAllTutorial()
    {
        return skipAllTutorial;
    }
    
    /**
     * Set skip tutorial flag
     * 
     * @param skipAllTutorial The flag that indicates to skip tutorial
     */
    
    public void setSkipAllTutorial(boolean skipAllTutorial)
    {
        this.skipAllTutorial = skipAllTutorial;
    }
    
    /**
     * Get the input type
     * 
     * @return Flag that indicates the type of input
     */
    
    public int getInputType()
    {
        return inputType;
    }
    
    /**
     * Set the input type
     * 
     * @param inputType The flag that indicates type of input
     */
    
    public void setInputType(int inputType)
    {
        this.inputType = inputType;
    }
    
    /**
     * Get program DLL
     * 
     * @return DLL name of the program
     */
    
    public String getProgramDll()
    {
        return programDll;
    }
    
    /**
     * Set program DLL
     * 
     * @param programDll The DLL name of the program
     */
    
    public void setProgramDll(String programDll)
    {
        this.programDll = programDll;
    }
    
    /**
     * Get the language component id
     * 
     * @return The language component id
     */
    
    public String getLangCompID()
    {
        return langCompID;
    }
    
    /**
     * Set the language component id
     * 
     * @param langCompID The language component id
     */
    
    public void setLangCompID(String langCompID)
    {
        this.langCompID = langCompID;
    }
    
    /*
     * (non-Javadoc)
     * @see ReviewIF#hasReviewParam()
     */
    
    @Override
    public boolean hasReviewParam()
    {
        return (reviewParam != null) ? true : false;
    }
    
    /*
     * (non-Javadoc)
     * @see ReviewIF#getReviewParam()
     */
    
    @Override
    public ReviewParameter getReviewParam()
    {
        // The object is created lazily on first access, and hasReviewParam() turns true from then
        // on. Callers that only want to test for it should call hasReviewParam() first.
        if (reviewParam == null) {
            reviewParam = new ReviewParameter();
        }
        
        return reviewParam;
    }
    
    /*
     * (non-Javadoc)
     * @see ReviewIF#setReviewParam()
     */
    
    @Override
    public void setReviewParam(ReviewParameter reviewParam)
    {
        this.reviewParam = reviewParam;
    }
    
    /**
     * Get the admin code
     * 
     * @return String that contains the administration code
     */
    
    public String getAdminCode()
    {
        return adminCode;
    }
    
    /**
     * Set the administration code
     * 
     * @param adminCode String that contains the administration code
     */
    
    public void setAdminCode(String adminCode)
    {
        this.adminCode = adminCode;
    }
    
    /**
     * Get package code
     * 
     * @return The package code
     */
    
    public int getPkgCode()
    {
        return pkgCode;
    }
    
    /**
     * Set package code
     * 
     * @param pkgCode The package code
     */
    
    public void setPkgCode(int pkgCode)
    {
        this.pkgCode = pkgCode;
    }
    
    /**
     * Gets package code as string
     * 
     * @return String that contains the package code
     */

    public String getPkgCodeString()
	{
		return pkgCodeString;
	}
    
    /**
     * Sets package code as string
     * 
     * @param pkgCodeString String that contains the package code
     */

    public void setPkgCodeString(String pkgCodeString)
	{
		this.pkgCodeString = pkgCodeString;
	}
    
    /**
     * Set package information
     * 
     * @param pkgInfo String that contains package information
     */
    
    public void setPackageInfo(String pkgInfo)
    {
        // The fields are read in order from a "|"-separated string: base form template, package
        // description, admin description, start date and end date. StringTokenizer skips empty
        // tokens, so an empty field such as "a||b" moves every later value into the wrong field.
        // Missing trailing tokens leave their fields unchanged, and a null argument changes
        // nothing.
        if (pkgInfo != null) {
            StringTokenizer st = new StringTokenizer(pkgInfo, "|");
            if (st.hasMoreTokens()) {
            	baseFormTemplate = st.nextToken();
            }
            if (st.hasMoreTokens()) {
                pkgDesc = st.nextToken();
            }
            if (st.hasMoreTokens()) {
                adminDesc = st.nextToken();
            }
            
            // If the end date does not parse, the start date has already been set when the
            // exception is thrown. The earlier text fields are also set by then.
            try {
                if (st.hasMoreTokens()) {
                    adminStartDate = ServerUtility.parseSimpleDateFormat(st.nextToken());
                }
                if (st.hasMoreTokens()) {
                    adminEndDate = ServerUtility.parseSimpleDateFormat(st.nextToken());
                }
            } catch (ParseException pe) {
                Log.error("Package info has an invalid format: {}", pkgInfo);
                throw new CandidateProcessException("Session.setPackageInfo()", pe);
            }
        }
    }
    
    public String getBaseFormTemplate()
    {
        return baseFormTemplate;
    }
    
    public String getPkgDesc()
    {
        return pkgDesc;
    }
    
    /**
     * Each administration may have one or more descriptions. The value to use depends on the purpose
     * of the field that it is going to display. In some cases, adminTitle is one of them.
     * 
     * @return The administration description
     */
    
    public String getAdminDesc()
    {
        return adminDesc;
    }
    
    /**
     * @return The administration start date
     */
    
    public Calendar getAdminStartDate()
    {
        return adminStartDate;
    }
    
    /**
     * @return The administration end date
     */
    
    public Calendar getAdminEndDate()
    {
        return adminEndDate;
    }
    
    /**
     * @return the form mapping string
     */
    
    public String getFormMapping()
    {
        return formMapping;
    }
    
    /**
	 * Get MST Form Code. If the mapping string contains ':' after its first character,
	 * the part before the ':' is returned; otherwise the whole mapping string is returned.
	 * Without a mapping string, the MST form code of the matching TestSet is returned.
	 * 
     * @param	testSetId	The TestSet Id (the caller's TestSetCompId)
     * @return 	the String of MSTformCode
     */
    
	public String getMSTFormCode(String testSetId)
    {
        // When the mapping is non-blank, only the part before ':' is returned, for example "F1:X"
        // gives "F1". A ':' at index 0, or no ':' at all, returns the whole mapping string
        // unchanged. When the mapping is blank, the TestSet with the matching id supplies the
        // code. If none matches, the blank or null mapping is returned.
        if ((formMapping != null) && (formMapping.trim().length() > 0)) {
            int p = formMapping.indexOf(":");
            
            if (p > 0)
                return formMapping.substring(0, p);

        } else {
            CompDataBase compData[] = getCompList();
            for (CompDataBase currentCompData : compData) {
                if (currentCompData instanceof TestSetData) {
                    if (currentCompData.getCompId().equals(testSetId)) {
                        TestSetData testSetData = (TestSetData) currentCompData;
                        return testSetData.getMSTFormCode();
                    }
                }
            }
        }
        return formMapping;
    }
    
    /**
     * Set form mapping
     * 
     * @param formMapping A String containing the form mapping
     */
    
    public void setFormMapping(String formMapping)
    {
        this.formMapping = formMapping;
    }
    
    /**
	 * A flag indicating the section display form.
     * 
     * @return The flag indicating the section display form
     */
    
    public int getSectionDispForm()
    {
    	return sectionDispForm;
    }
    
    /**
	 * Set section display form
     * 
     * @param sectionDispForm The flag indicating the section display form
     */
    
    public void setSectionDispForm(int sectionDispForm)
    {
    	this.sectionDispForm = sectionDispForm;
    }

    /**
     * @return Program code
     */
    public int getProgramCode()
    {
        return programCode;
    }

    /**
	 * Set program code
     */
    public void setProgramCode(int programCode)
    {
        this.programCode = programCode;
    }

    /**
	 * Allow quiteTest vs Test specification
     */
    public boolean isAllowQuiteTest()
    {
        return isAllowQuiteTest;
    }

    public void setAllowQuiteTest(boolean isAllowQuiteTest)
    {
        this.isAllowQuiteTest = isAllowQuiteTest;
    }

    /**
	 * ToolbarButton: Toolbar quit button's attributes
     */
    public ButtonAttributes getToolQuit()
    {
        return toolQuit;
    }

    public void setToolQuit(ButtonAttributes toolQuit)
    {
        this.toolQuit = toolQuit;
    }

    /**
	 * Gets the target Locale
     * @return the String of TargetLocale
     */
    public String getTargetLocale()
    {
        return targetLocale;
    }

    /**
	 * Sets the target Locale
     */
    public void setTargetLocale(String targetLocale)
    {
        this.targetLocale = targetLocale;
    }

    /**
	 * END-OF-SECTION drop item number prefix
	 */
	public String getItemNumberLabel() {
		return itemNumberLabel;
	}

	/**
	 * END-OF-SECTION drop item number prefix
	 */
	public void setItemNumberLabel(String itemNumberLabel) {
		this.itemNumberLabel = itemNumberLabel;
	}
	
	/**
	 * END-OF-SECTION drop section number prefix
	 */
	public String getSectionNumberLabel() {
		return sectionNumberLabel;
	}

	/**
	 * END-OF-SECTION drop section number prefix
	 */
	public void setSectionNumberLabel(String sectionNumberLabel) {
		this.sectionNumberLabel = sectionNumberLabel;
	}
	
	/**
	 * Question items global text field
	 */
	public String getQuestionSampleLabel() {
		return questionSampleLabel;
	}
	
	/**
	 * Set Question items global text field
	 */
	public void setQuestionSampleLabel(String questionSampleLabel) {
		this.questionSampleLabel = questionSampleLabel;
	}

	/**
	 * Section items global text field
	 */
	public String getSectionSampleLabel() {
		return sectionSampleLabel;
	}
	
	/**
	 * Set Section items global text field
	 */
	public void setSectionSampleLabel(String sectionSampleLabel) {
		this.sectionSampleLabel = sectionSampleLabel;
	}
	
	/**
	 * Codes that are not mapped, including negative codes and codes of 13 or more, return null.
	 */
	public InputTextLocale getInputTextLocale(){
		//program code 4 uses the IME of program code 3 (SPANISH) as its default
		if( this.programCode == 4 ) {
			return PROGRAM_CODE_IME_MAPPING.get(3);
		}
		return PROGRAM_CODE_IME_MAPPING.get(this.programCode);
	}
	
	/**
	 * Only CHINESE and JAPANESE need an IME. A null locale for an unmapped program code gives
	 * false.
	 */
	public boolean isIMERequired(){

		InputTextLocale inputLocale = this.getInputTextLocale() ;
		
        if ( inputLocale == InputTextLocale.CHINESE || inputLocale ==InputTextLocale.JAPANESE) {	
        	
        	return true;

        }else{
        	
        	return false;
        	
        } 
		
	}

	/**
	 * This returns the live list, so a caller's changes alter this session's data.
	 */
	public List<MSTData> getMSTComp()
	{
		return mstCompList;
	}
	
	public void addMSTComp(MSTData mstData)
	{
		mstCompList.add(mstData);
	}
	
	/**
	 * The result is null when no buttons have been added, not an empty array.
	 */
	public ButtonAttributes[]	getProgramSpecificButton(){
		
		ButtonAttributes[] retVal = null;
		
		if (programSpecificButton.size() > 0)
        {
			retVal = new ButtonAttributes[programSpecificButton.size()];
        	programSpecificButton.toArray(retVal);
        } 
        
		return retVal;
	}
	
	
	
	public void addProgramSpecificButton(ButtonAttributes buttonAttribute){

		this.programSpecificButton.add(buttonAttribute);
		
	}
	
	/**
	 * This compares by identity, which holds for enum constants. When several entries share an id,
	 * the first one added wins. It returns null when there is no match.
	 */
	public ButtonAttributes getButtonAttributes(ToolbarButton toolbarBtnID){
		
		for( ButtonAttributes ba : this.programSpecificButton){
			
			if( ba.getToolbarButtonID() == toolbarBtnID)
				return ba;
			
		}
		
		return null;
		
	}
	
	/**
	 * A new snapshot is built on each call. The IME flag and the input locale are computed from
	 * programCode at this moment and do not follow later changes.
	 */
	public SessionParameters getSessionParameters(){
		SessionParameters result = new SessionParameters();
		
		result.setUISchema(uiSchema);
		result.setIMERequired(isIMERequired());
		result.setAdminCode(adminCode);
		result.setAdminDesc(adminDesc);
		result.setAdminStartDate(adminStartDate);
		result.setAdminEndDate(adminEndDate);
		result.setPkgCode(pkgCode);
		result.setPkgDesc(pkgDesc);
		result.setBaseFormTemplate(baseFormTemplate);
		result.setFormMapping(formMapping);
		result.setDemoScript(demoScript);
		
		result.setInputTextLocale(getInputTextLocale());

		return result;
	}
	
	/**
	 * Set the MST ScoreReportCancelCode to SessionResultData
	 * 
	 * @param scoreReportCancelCode 
	 */
	public void setScoreReportCancelCode(int scoreReportCancelCode){
		// Nothing is set, not even on the TestSets, until the session result data exists. Inside
		// the loop, TestSets with no result data are skipped one by one. A non-null result is cast
		// to TestSetResultData, so any other type throws ClassCastException.
		if(sessionResultData==null){
			Log.info("setScoreReportCancelCode(): SessionResultData has not been initialized, can't set value");
		} else{
			sessionResultData.setScoreReportCancelCode(scoreReportCancelCode);
			
			CompDataBase compData[] = getCompList();
			for (CompDataBase currentCompData : compData) {
				if(currentCompData instanceof TestSetData){
					TestSetData testSetData = (TestSetData)currentCompData;
					if(testSetData.getResultData() == null){
						Log.info("setScoreReportCancelCode(): TestSetResultData has not been initialized, can't set value");
					} else {
						((TestSetResultData)testSetData.getResultData()).setScoreReportCancelCode(scoreReportCancelCode);
					}
				}
			}
		}
	}

}
