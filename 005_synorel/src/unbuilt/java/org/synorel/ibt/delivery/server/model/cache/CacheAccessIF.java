/*
 * Declares the remote interface for reading data cached from packages. It covers load state and
 * admin status, triggers for loading and load demand, and lookups of sections, messages, help,
 * inclusion rules, items, forms, scoring configuration and program-specific parameters. Most
 * methods take a package id first and declare PackageNotLoadedException, so callers must handle
 * that case on nearly every call. The status queries, the test code map, postExceptionData and the
 * AIDI, screen and form-exclusion methods at the end declare no checked exception.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.Remote;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.componentdata.DependencyData;
import org.synorel.ibt.delivery.common.componentdata.GISData;
import org.synorel.ibt.delivery.common.state.HelpGroup;
import org.synorel.ibt.delivery.common.state.ReferenceGroup;
import org.synorel.ibt.delivery.common.state.ReviewParameter;
import org.synorel.ibt.delivery.server.common.cachedata.InxclusionCacheData;
import org.synorel.ibt.delivery.server.common.cachedata.ItemInfoCacheData;
import org.synorel.ibt.delivery.server.common.cachedata.MessageCacheData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemGroupData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemSetData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemTableData;
import org.synorel.ibt.delivery.server.common.componentdata.PackageData;
import org.synorel.ibt.delivery.server.common.exception.PackageNotLoadedException;
import org.synorel.ibt.delivery.server.common.paramdata.AIDIData;
import org.synorel.ibt.delivery.server.common.paramdata.CMPStartParameter;
import org.synorel.ibt.delivery.server.common.paramdata.DirectionBehaviourData;
import org.synorel.ibt.delivery.server.common.paramdata.FormData;
import org.synorel.ibt.delivery.server.common.paramdata.FormExclusionData;
import org.synorel.ibt.delivery.server.common.paramdata.FormExclusionParam;
import org.synorel.ibt.delivery.server.common.paramdata.FormExclusionProgramData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpLookupData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpScreenData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpSuppressedData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.PreBuildObjectData;
import org.synorel.ibt.delivery.server.common.paramdata.ProgramSpecificScreenData;
import org.synorel.ibt.delivery.server.common.paramdata.ScoreConfigData;
import org.synorel.ibt.delivery.server.common.paramdata.ServerExceptionData;
import org.synorel.ibt.delivery.server.common.paramdata.SessionParameters;
import org.synorel.ibt.delivery.server.common.paramdata.TestAdminData;
import org.synorel.ibt.delivery.server.model.common.FormRelationshipData;
import org.synorel.ibt.registration.TestCodeMap;
import org.synorel.ibt.utilities.common.paramdata.URLData;
import org.synorel.skm.dbcache.SKMTestUnitComponents;
import org.synorel.skm.oasys.service.fieldscoring.ScoreConfigSession;

/**
 * As an EJB remote business interface, its parameter and return types, including the HashMap
 * results and the data classes, must be serializable when calls cross JVMs.
 */
@Remote
public interface CacheAccessIF {

     /**
      * Check whether the specified package is loaded into memory
      * @param pkgId String
      * @return boolean
      */
    boolean isPackageLoaded(String pkgId);

    /**
     * Get all loaded packages
     * @return List<PackageAdminData>
     */
    List<PackageAdminData> getLoadedPackages();

    /**
     * Get the loaded packages which the URL associated packageIds
     * @param url String
     * @return List<PackageAdminData>
     */
    List<PackageAdminData> getLoadedPackages(String url);

    /**
     * Provide a simple method to get loaded package status
     * @param pkgId String
     * @return PackageAdminData
     */
    PackageAdminData getLoadedPackage(String pkgId);

    /**
     * Check whether the packages are allowed to be synchronized
     * @param pkgId String
     * @param formCodes List<String>
     * @param itemSets Map<String, Long>
     * @return boolean
     */
    boolean isAllowSynchronize(String pkgId, List<String> formCodes, Map<String, Long> itemSets);

    /**
     * Get the package contents
     * @param pkgId String
     * @return HashMap<String, Object>
     * @throws PackageNotLoadedException
     */
    HashMap<String, Object> getPackage(String pkgId) throws PackageNotLoadedException;

    /**
     * Overload of getPackage that adds a schema name and an item set id to the package id as
     * lookup arguments, with the same checked exception.
     */
    HashMap<String, Object> getPackage(String pkgId, String schemaName, String itemSetId)
            throws PackageNotLoadedException;

    /**
     * Load the whole package
     * @param pkgId String
     */
    void loadPackage(String pkgId) throws PackageNotLoadedException;

    /**
     * Ensure that the package is loaded and store the load timestamp if it is loaded
     * @param pkgId String
     * @param compId String
     * @param needUpdate boolean  Set the load timestamp even if the package is already loaded
     */
    void ensurePackageLoaded(String pkgId, String compId, boolean needUpdate)
            throws PackageNotLoadedException;

    /**
     * Test package is loaded
     * @param pkgId String
     * @param needUpdate  Set the load timestamp even if the package is already loaded
     */
    void ensurePackageLoaded(String pkgId, boolean needUpdate)
            throws PackageNotLoadedException;

    /**
     *
     * @param pkgId String
     * @param schemaName String
     * @param demandTime long
     * @param needUpdate boolean
     */
    void setPackageLoadDemand(String pkgId, String schemaName,
                              long demandTime, boolean needUpdate)
            throws  PackageNotLoadedException;

    /**
     * get full testCodeMap
     * @return TestCodeMap
     */
    TestCodeMap getTestCodeMap();

    /**
     * get testCodeMap by program code
     * @param programCode
     */
    TestCodeMap getTestCodeMap(String programCode);

    /**
     * Get the PackageData
     * @param pkgId String
     * @return PackageData
     */
    PackageData getPackageData(String pkgId, String schemaName)
            throws PackageNotLoadedException;

    /**
     * From here on, each lookup takes the package id first and declares PackageNotLoadedException,
     * so callers handle that case on every call.
     */
    SessionParameters getSessionParameters(String pkgId)
            throws PackageNotLoadedException;

    /**
     * Takes a component id and the caller's current index and answers with an int index rather
     * than a data object.
     */
    int getNextComponentIndex(String pkgId, String compId, int currIndex)
            throws PackageNotLoadedException;

    /**
     * Scoped by schema name as well as package id, like getPackageData, whereas most lookups here
     * take the package id alone.
     */
    SectionCache getSectionCache(String pkgId, String schemaName, String sectionId)
            throws PackageNotLoadedException;

    /**
     * The language is an int code passed with the message id, so one message id is looked up per
     * language.
     */
    MessageCacheData getMessage(String pkgId, String msgId, int language)
            throws PackageNotLoadedException;

    /**
     * Returns every help screen for a help id as an array; getHelp below selects a single screen
     * by number.
     */
    HelpScreenData[] getAllHelpScreen(String pkgId, String helpId)
            throws PackageNotLoadedException;

    /**
     * Array form for all direction behaviour entries under one direction id.
     */
    DirectionBehaviourData[] getAllDirection(String pkgId, String directionId)
            throws PackageNotLoadedException;

    /**
     * Selects one help screen by help id and screen number.
     */
    HelpLookupData getHelp(String pkgId, String helpId, int screenNumber)
            throws PackageNotLoadedException;

    HelpSuppressedData getHelpSuppress(String pkgId, String helpId)
            throws PackageNotLoadedException;

    /**
     * Same return type and screen number as getHelp, but keyed by a response id instead of a help
     * id.
     */
    HelpLookupData getRespHelp(String pkgId, String respId, int screenNumber)
             throws PackageNotLoadedException;

    public HelpGroup.Attribute getHelpAttribute(String pkgId, String helpId)
            throws PackageNotLoadedException;

    /**
     * Returns a list for one rule id; getInxclusionPrintText below is package-wide and takes no
     * rule id.
     */
    List<InxclusionCacheData> getInxclusionRule(String pkgId, String irId)
            throws PackageNotLoadedException;

    String getInxclusionPrintText(String pkgId)
            throws PackageNotLoadedException;

    String getLatestCompId(String pkgId, String irId)
            throws PackageNotLoadedException;

    ReferenceGroup getReference(String pkgId, String refId)
            throws PackageNotLoadedException;

    GISData getGIS(String pkgId, String gisId)
            throws PackageNotLoadedException;

    /**
     * Single record by component id; getAllDependencyData below returns the whole package as an
     * array.
     */
    DependencyData getDependencyData(String pkgId, String compId)
            throws PackageNotLoadedException;

    DependencyData[] getAllDependencyData(String pkgId)
            throws PackageNotLoadedException;

    ReviewParameter getReviewParameter(String pkgId, String reviewId)
            throws PackageNotLoadedException;

    ItemInfoCacheData getItemInfoCacheData(String pkgId, String itemID)
            throws PackageNotLoadedException;

    /**
     * Takes an int PIN version id and returns a map with String keys, not a single record.
     */
    Map<String, ItemInfoCacheData> getItemInfoMap(String pkgId, int pinVersionID)
            throws PackageNotLoadedException;

    ItemSetData getItemSetCacheData(String pkgId, String compId)
            throws PackageNotLoadedException;

    ItemGroupData getItemGroupData(String pkgId, String compId)
            throws PackageNotLoadedException;

    SKMTestUnitComponents getSKMTestUnitComponent(String pkgId)
            throws PackageNotLoadedException;

    /**
     * First of three getPreBuildObject overloads: this one selects by an int seed and an object id
     * without a schema name.
     */
    PreBuildObjectData getPreBuildObject(String pkgId, int seed, String objectId)
            throws PackageNotLoadedException ;

    /**
     * Selects by schema name, object id and download type.
     */
    PreBuildObjectData getPreBuildObject(String pkgId, String schemaName, String objectId, String itemDownloadType)
            throws PackageNotLoadedException;

    /**
     * Adds an explicit list of item ids to the schema-based lookup.
     */
    PreBuildObjectData getPreBuildObject(String pkgId, String schemaName, String itemDownloadId, List<String> itemIds, String itemDownloadType)
            throws PackageNotLoadedException;

    List<String> getDeliverableForm(String pkgId, String testCode)
            throws PackageNotLoadedException;

    FormData getForm(String pkgId, List<String> formCodes)
            throws PackageNotLoadedException;

    String[] getTestletId(String pkgId, String formCode)
            throws PackageNotLoadedException;

    List<String> getAllForm(String pkgId)
            throws PackageNotLoadedException;

    /**
     * Returns a raw HashMap, so entry types are not checked at compile time and callers must cast.
     */
    HashMap getFormIdMapping(String pkgId)
            throws PackageNotLoadedException;


    TestAdminData getTestConfigData(String pkgId, String adminDataId, String formCode)
            throws PackageNotLoadedException;

    Map<String, TestAdminData>  getBlockForms(String pkgId, String blockName)
            throws PackageNotLoadedException;

    List<String> findFullFormCode(String pkgId, String testCode, String formCode)
            throws PackageNotLoadedException;

    ScoreConfigData getScoreConfigData(String pkgId, String formCode, String sectionId)
            throws PackageNotLoadedException;

    /**
     * List overload of getScoreConfigData: takes an item set id and several item ids instead of a
     * section id.
     */
    List<ScoreConfigData> getScoreConfigData(String pkgId,String itemSetId,String formCode,List<String> itemIDs)
            throws PackageNotLoadedException;

    /**
     * Takes no package id and declares no checked exception, unlike the lookups around it.
     */
    void postExceptionData(ServerExceptionData exceptionData);

    boolean isPackageRestartable(String packageId) throws PackageNotLoadedException;

    CMPStartParameter getCMPStartParameter(String pkgId) throws PackageNotLoadedException;

    /**
     * Writes rather than reads: passes ButtonAttributes for a package and declares
     * PackageNotLoadedException like the lookups.
     */
    void setButtonText(String pkgId, ButtonAttributes data) throws PackageNotLoadedException;

    String getKeyPassword(String pkgId) throws PackageNotLoadedException;

    ScoreConfigSession getScoreConfigSession(String pkgId, String itemSetId) throws PackageNotLoadedException;

    /**
     * Overload of getScoreConfigSession that adds a form code to the item set id.
     */
    ScoreConfigSession getScoreConfigSession(String pkgId, String itemSetId, String formCode)
                throws PackageNotLoadedException;

    ItemTableData getItemTableData(String pkgId, String tableId) throws PackageNotLoadedException;

    List<FormRelationshipData> getFormRelationship(String pkgId,String testCode)
            throws PackageNotLoadedException;

    /**
     * These AIDI, screen and form-exclusion methods declare no checked exception.
     */
    public AIDIData getAIDIData(String pkgId);

    public List<String> getAllAIDIProgramCode();

    /**
     * Returns the nested LoadParam type of AIDIData for a package.
     */
    public AIDIData.LoadParam getAIDIParam(String pkgId);

    public ProgramSpecificScreenData getScreenData(String pkgId);

    public ProgramSpecificScreenData.LoadParam getScreenParam(String pkgId);

    /**
     * Form exclusion lookups take URLData along with package id and form code.
     */
    public FormExclusionData getFormExclusionData(String pkgId, String formCode, URLData urlData);
    public FormExclusionProgramData getFormExclusionProgramData(String pkgId, String formCode, URLData urlData);

    public FormExclusionParam  getFormExclusionParam(String pkgId);
    /**
     * Batch form: takes a list of package ids and returns a map with String keys.
     */
    public Map<String, FormExclusionParam> getFormExclusionParam(List<String> pkgId);
}
