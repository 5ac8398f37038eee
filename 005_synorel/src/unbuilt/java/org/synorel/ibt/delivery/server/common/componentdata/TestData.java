/*
 * Holds the settings of one test inside a session, and gives it the Test component class and the
 * Linear selection algorithm on its base. It links to its session and test-set components by ID.
 * It keeps optional direction data, which is stamped with the base package ID on each read. It
 * also keeps message, help-override and help-screen lists, whose getters return a fresh array or
 * null when empty. Help suppression and review parameters are created on first read. Result data
 * must be a TestResultData, and score results are stored as a separate array.
 */
package org.synorel.ibt.delivery.server.common.componentdata;

import java.util.ArrayList;

import org.synorel.ibt.delivery.common.state.ReviewParameter;
import org.synorel.ibt.delivery.server.common.cachedata.MessageCacheData;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.paramdata.HelpLookupData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpScreenData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpSuppressedData;
import org.synorel.ibt.delivery.server.model.common.ResultDataBase;
import org.synorel.ibt.delivery.server.model.common.ScoreResultData;
import org.synorel.ibt.delivery.server.model.common.TestResultData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestData extends NodeCompDataBase implements DirectionIF, HelpExtensionIF, MessageIF, ResultIF, ReviewIF {

    private static final Logger logger = LoggerFactory.getLogger(TestData.class);
    private static final long serialVersionUID = 7819147999790809884L;
    private String sessionCompId;
    private String testSetCompId;
    private DirectionData directionData;
    private int numSection;
    /**
     * Raw lists, but the add and set methods below only admit the matching element type. That
     * keeps the typed toArray calls in the getters consistent.
     */
    private ArrayList messageList = new ArrayList();
    private ArrayList helpOverrideList = new ArrayList();
    private ArrayList helpScreenList = new ArrayList();
    private HelpSuppressedData helpSuppress;
    private boolean scoreTest;
    private TestResultData testResultData;
    /**
     * The setter stores the passed array reference itself, and the getter hands that same array
     * back.
     */
    private ScoreResultData[] testScoreResultData;
    private String tstLogicName;
    private ReviewParameter reviewParam;
    private boolean isContainEssay;

    private String baseFormTemplate;
    private String baseFormCode;

    public TestData() {
        super.setCompClassName("org.synorel.ibt.delivery.server.controller.component.Test");
        super.setSelAlgName("org.synorel.ibt.delivery.server.controller.algorithm.Linear");
    }

    public String getSessionCompId() {
        return sessionCompId;
    }

    public void setSessionCompId(String argComp) {
        sessionCompId = argComp;
    }

    public String getTestSetCompId() {
        return testSetCompId;
    }

    public void setTestSetCompId(String argComp) {
        testSetCompId = argComp;
    }

    public boolean hasDirection() {
        return directionData != null;
    }

    /**
     * Copies the base package ID into the direction data on every read, so the direction always
     * carries this test's current package ID. When no direction is set, null is returned and
     * nothing is stamped.
     */
    public DirectionData getDirection() {
        if (directionData != null) directionData.setPkgId(super.getPkgId());
        return directionData;
    }

    public void setDirection(DirectionData argDirData) {
        directionData = argDirData;
    }

    public ResultDataBase getResultData() {
        return testResultData;
    }

    /**
     * Only a TestResultData is kept. Any other type, or null, is logged and raises
     * CandidateProcessException without changing the stored result.
     */
    public void setResultData(ResultDataBase argResultData) {
        if (argResultData instanceof TestResultData) {
            testResultData = (TestResultData) argResultData;
        } else {
            logger.info("{} - result isn't the type of TestResultData", super.getCompId());
            throw new CandidateProcessException("TestData.setResultData(): result isn't the type of TestResultData");
        }
    }

    public ScoreResultData[] getTestScoreResultData() {
        return testScoreResultData;
    }

    public void setTestScoreResultData(ScoreResultData[] scoreResult) {
        testScoreResultData = scoreResult;
    }

    public int getNumSection() {
        return numSection;
    }

    public void setNumSection(int argNumSect) {
        numSection = argNumSect;
    }

    public boolean isScoreTest() {
        return scoreTest;
    }

    public void setScoreTest(boolean argVal) {
        scoreTest = argVal;
    }

    public boolean hasMessageOverride() {
        return messageList.size() > 0;
    }

    /**
     * Returns a new array of overrides, or null when the list is empty. Pair this with
     * hasMessageOverride.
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
     * The replacement list must be non-null, since the has and get methods call size() on it.
     */
    public void setMessageOverride(ArrayList<MessageCacheData> argList) {
        messageList = argList;
    }

    public boolean hasHelpOverride() {
        return helpOverrideList.size() > 0;
    }

    /**
     * A copy of the help overrides in an array, or null when there are none.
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

    public HelpSuppressedData getHelpSuppress() {
        // Lazy creation means that after this call hasHelpSuppress returns true.
        if (helpSuppress == null) helpSuppress = new HelpSuppressedData();
        return helpSuppress;
    }

    public String getTstLogicName() {
        return tstLogicName;
    }

    public void setTstLogicName(String argName) {
        tstLogicName = argName;
    }

    public boolean hasReviewParam() {
        return reviewParam != null;
    }

    public ReviewParameter getReviewParam() {
        // A default ReviewParameter is made on first read. From then on hasReviewParam is true.
        if (reviewParam == null) reviewParam = new ReviewParameter();
        return reviewParam;
    }

    public void setReviewParam(ReviewParameter argParam) {
        reviewParam = argParam;
    }

    public boolean isContainEssay() {
        return isContainEssay;
    }

    public void setContainEssay(boolean argVal) {
        isContainEssay = argVal;
    }

    public String getBaseFormTemplate() {
        return baseFormTemplate;
    }

    public void setBaseFormTemplate(String argFormMapping) {
        baseFormTemplate = argFormMapping;
    }

    public String getBaseFormCode() {
        return baseFormCode;
    }

    public void setBaseFormCode(String argCode) {
        baseFormCode = argCode;
    }
}
