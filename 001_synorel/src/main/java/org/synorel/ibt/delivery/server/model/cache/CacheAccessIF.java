package org.synorel.ibt.delivery.server.model.cache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.Remote;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.componentdata.DependencyData;
import org.synorel.ibt.delivery.common.componentdata.GISData;
import org.synorel.ibt.delivery.common.componentdata.IbtStartParameters;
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
import org.synorel.ibt.delivery.server.common.exception.KeyRequestException;
import org.synorel.ibt.delivery.server.common.exception.PSDNotLoadedException;
import org.synorel.ibt.delivery.server.common.exception.PackageNotLoadedException;
import org.synorel.ibt.delivery.server.common.paramdata.AIDIData;
import org.synorel.ibt.delivery.server.common.paramdata.AIDIParam;
import org.synorel.ibt.delivery.server.common.paramdata.CMPStartParameter;
import org.synorel.ibt.delivery.server.common.paramdata.CombAssignData;
import org.synorel.ibt.delivery.server.common.paramdata.DirectionBehaviourData;
import org.synorel.ibt.delivery.server.common.paramdata.ExclusionData;
import org.synorel.ibt.delivery.server.common.paramdata.ExclusionParam;
import org.synorel.ibt.delivery.server.common.paramdata.ExclusionProgramData;
import org.synorel.ibt.delivery.server.common.paramdata.FormData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpLookupData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpScreenData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpSuppressedData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.PreBuildObjectData;
import org.synorel.ibt.delivery.server.common.paramdata.ScoreConfigData;
import org.synorel.ibt.delivery.server.common.paramdata.SessionParameters;
import org.synorel.ibt.delivery.server.common.paramdata.TestConfigData;
import org.synorel.ibt.delivery.server.model.common.FormRelationshipData;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.utilities.common.paramdata.URLData;
import org.synorel.skm.dbcache.SKMTestUnitComponents;
import org.synorel.skm.oasys.service.fieldscoring.ScoreConfigSession;

/**
 * The Interface CacheAccessIF.
 */
@Remote
public interface CacheAccessIF {

    /**
     * Checks if is package loaded.
     * 
     * @param pkgId
     *            the pkg id
     * 
     * @return true, if is package loaded
     */
    boolean isPackageLoaded(final String pkgId);

    /**
     * Gets the loaded packages.
     * 
     * @return the loaded packages
     */
    List<PackageAdminData> getLoadedPackages();

    /**
     * Gets the loaded packages.
     * 
     * @param applicationCodePacakgeName
     *            the application code pacakge name
     * 
     * @return the loaded packages
     */
    List<PackageAdminData> getLoadedPackages(
            final String applicationCodePacakgeName);

    /**
     * Gets the loaded package.
     * 
     * @param pkgId
     *            the pkg id
     * 
     * @return the loaded package
     */
    PackageAdminData getLoadedPackage(final String pkgId);

    /**
     * Checks if is allow synchronize.
     * 
     * @param pkgId
     *            the pkg id
     * @param testCodeList
     *            the test code list
     * @param periodHour
     *            the period hour
     * 
     * @return true, if is allow synchronize
     */
    boolean isAllowSynchronize(final String pkgId,
            final List<String> testCodeList, final Map<String, Long> periodHour);

    /**
     * Gets the package.
     * 
     * @param pkgId
     *            the pkg id
     * 
     * @return the package
     * 
     * @throws PackageNotLoadedException
     *             the package not loaded exception
     */
    HashMap<String, Object> getPackage(final String pkgId)
            throws PackageNotLoadedException;

    /**
     * Gets the package.
     * 
     * @param pkgId
     *            the pkg id
     * @param testCode
     *            the test code
     * @param accessCode
     *            the access code
     * @return the package
     * @throws PackageNotLoadedException
     *             the package not loaded exception
     */
    HashMap<String, Object> getPackage(final String pkgId,
            final String testCode, String accessCode)
            throws PackageNotLoadedException;

    /**
     * Ensure package loaded.
     * 
     * @param packageName
     *            the package name
     * @param regData
     *            the reg data
     * @param onDemand
     *            whether the package is loaded on demand
     * @throws KeyRequestException
     *             the key request exception
     * @throws PackageNotLoadedException
     *             the package not loaded exception
     */
    void ensurePackageLoaded(final String packageName, final RegData regData,
            final boolean onDemand) throws KeyRequestException,
            PackageNotLoadedException;

    /**
     * Test package is loaded
     * @param pkgId String
     * @param needUpdate  Set the load timestamp even if the package is already loaded
     */
    void ensurePackageLoaded(String pkgId, boolean needUpdate)
            throws PackageNotLoadedException;

    /**
     * Ensure psd loaded.
     * 
     * @param adminData
     *            the admin data
     * @throws PSDNotLoadedException
     */
    void ensurePSDLoaded(final PackageAdminData adminData)
            throws PSDNotLoadedException;

    /**
     * Ensure ACD cell loaded.
     * 
     * @param params
     *            the params
     * @param regData
     *            the reg data
     * @throws PackageNotLoadedException
     *             the package not loaded exception
     */
    void ensureACDCellLoaded(final IbtStartParameters params,
            final RegData regData) throws PackageNotLoadedException;

    /**
     * Sets the package load demand.
     * 
     * @param pkgId
     *            the pkg id
     * @param username
     *            the username
     * @param localTimestamp
     *            the local timestamp
     * @param isOnDemand
     *            the is on demand
     * @throws PackageNotLoadedException
     *             the package not loaded exception
     */
    void setPackageLoadDemand(final String pkgId, final String username,
            final long localTimestamp, final boolean isOnDemand)
            throws PackageNotLoadedException;

    /**
     * This method returns package contents from cache.
     * 
     * @param pkgId
     *            Package Id. of the requested package
     * @param userName
     *            Name of the user
     * 
     * @return PackageData Object contains all the package contents
     * 
     * @throws PackageNotLoadedException
     *             the package not loaded exception
     */
    PackageData getPackageData(final String pkgId, final String userName)
            throws PackageNotLoadedException;

    /**
     * Gets the session param.
     * 
     * @param pkgId
     *            the pkg id
     * 
     * @return the session param
     * 
     * @throws PackageNotLoadedException
     *             the package not loaded exception
     */
    SessionParameters getSessionParameters(final String pkgId)
            throws PackageNotLoadedException;

    /**
     * Gets the next component index.
     * 
     * @param pkgId
     *            the pkg id
     * @param username
     *            the username
     * @param compindex
     *            the compindex
     * 
     * @return the next component index
     * 
     * @throws PackageNotLoadedException
     *             the package not loaded exception
     */
    int getNextComponentIndex(final String pkgId, final String username,
            final int compindex) throws PackageNotLoadedException;

    /**
     * Gets the section cache.
     * 
     * @param pkgId
     *            the pkg id
     * @param username
     *            the username
     * @param sectionId
     *            the section id
     * 
     * @return the section cache
     * 
     * @throws PackageNotLoadedException
     *             the package not loaded exception
     */
    SectionCache getSectionCache(final String pkgId, final String username,
            final String sectionId) throws PackageNotLoadedException;

    /**
     * Gets the message.
     * 
     * @param pkgId
     *            the pkg id
     * @param username
     *            the username
     * @param mIdx
     *            the m idx
     * 
     * @return the message
     * 
     * @throws PackageNotLoadedException
     *             the package not loaded exception
     */
    MessageCacheData getMessage(final String pkgId, final String username,
            final int mIdx) throws PackageNotLoadedException;

    /**
     * Gets the all help screen.
     * 
     * @param pkgId
     *            the pkg id
     * @param username
     *            the username
     * 
     * @return the all help screen
     * 
     * @throws PackageNotLoadedException
     *             the package not loaded exception
     */
    HelpScreenData[] getAllHelpScreen(final String pkgId, final String username)
            throws PackageNotLoadedException;

    /**
     * Gets the all direction.
     * 
     * @param pkgId
     *            the pkg id
     * @param username
     *            the username
     * 
     * @return the all direction
     * 
     * @throws PackageNotLoadedException
     *             the package not loaded exception
     */
    DirectionBehaviourData[] getAllDirection(final String pkgId,
            final String username) throws PackageNotLoadedException;

    /**
     * Gets the help.
     * 
     * @param pkgId
     *            the pkg id
     * @param username
     *            the username
     * @param compindex
     *            the compindex
     * 
     * @return the help
     * 
     * @throws PackageNotLoadedException
     *             the package not loaded exception
     */
    HelpLookupData getHelp(final String pkgId, final String username,
            final int compindex) throws PackageNotLoadedException;

    /**
     * Gets the help suppress.
     * 
     * @param pkgId
     *            the pkg id
     * @param username
     *            the username
     * 
     * @return the help suppress
     * 
     * @throws PackageNotLoadedException
     *             the package not loaded exception
     */
    HelpSuppressedData getHelpSuppress(final String pkgId,
            final String username) throws PackageNotLoadedException;

    /**
     * Gets the resp help.
     * 
     * @param pkgId
     *            the pkg id
     * @param username
     *            the username
     * @param compindex
     *            the compindex
     * 
     * @return the resp help
     * 
     * @throws PackageNotLoadedException
     *             the package not loaded exception
     */
    HelpLookupData getRespHelp(final String pkgId, final String username,
            final int compindex) throws PackageNotLoadedException;

    /**
     * Gets the help attribute.
     * 
     * @param pkgId
     *            the pkg id
     * @param username
     *            the username
     * 
     * @return the help attribute
     * 
     * @throws PackageNotLoadedException
     *             the package not loaded exception
     */
    HelpGroup.Attribute getHelpAttribute(final String pkgId,
            final String username) throws PackageNotLoadedException;

    /**
     * Gets the inxclusion rule.
     * 
     * @param pkgId
     *            the pkg id
     * @param username
     *            the username
     * 
     * @return the inxclusion rule
     * 
     * @throws PackageNotLoadedException
     *             the package not loaded exception
     */
    List<InxclusionCacheData> getInxclusionRule(final String pkgId,
            final String username) throws PackageNotLoadedException;

    /**
     * Gets the inxclusion print text.
     * 
     * @param applicationCode
     *            the application code
     * 
     * @return the inxclusion print text
     * 
     * @throws PackageNotLoadedException
     *             the package not loaded exception
     */
    String getInxclusionPrintText(final String applicationCode)
            throws PackageNotLoadedException;

    /**
     * Gets the latest comp id.
     * 
     * @param pkgId
     *            the pkg id
     * @param username
     *            the username
     * 
     * @return the latest comp id
     * 
     * @throws PackageNotLoadedException
     *             the package not loaded exception
     */
    String getLatestCompId(final String pkgId, final String username)
            throws PackageNotLoadedException;

    /**
     * Gets the reference.
     * 
     * @param pkgId
     *            the pkg id
     * @param username
     *            the username
     * 
     * @return the reference
     * 
     * @throws PackageNotLoadedException
     *             the package not loaded exception
     */
    ReferenceGroup getReference(final String pkgId, final String username)
            throws PackageNotLoadedException;

    /**
     * Gets the gIS.
     * 
     * @param pkgId
     *            the pkg id
     * @param username
     *            the username
     * 
     * @return the gIS
     * 
     * @throws PackageNotLoadedException
     *             the package not loaded exception
     */
    GISData getGIS(final String pkgId, final String username)
            throws PackageNotLoadedException;

    /**
     * Gets the dependency data.
     * 
     * @param pkgId
     *            the pkg id
     * @param packType
     *            the pack type
     * 
     * @return the dependency data
     * 
     * @throws PackageNotLoadedException
     *             the package not loaded exception
     */
    DependencyData getDependencyData(final String pkgId, final String packType)
            throws PackageNotLoadedException;
    
    /**
     * Gets the all dependency data.
     * 
     * @param pkgId
     *            the pkg id
     * 
     * @return the all dependency data
     * 
     * @throws PackageNotLoadedException
     *             the package not loaded exception
     */
    DependencyData[] getAllDependencyData(final String pkgId)
            throws PackageNotLoadedException;

    /**
     * Gets the review parameter.
     * 
     * @param pkgId
     *            the pkg id
     * @param username
     *            the username
     * 
     * @return the review parameter
     * 
     * @throws PackageNotLoadedException
     *             the package not loaded exception
     */
    ReviewParameter getReviewParameter(final String pkgId, final String username)
            throws PackageNotLoadedException;

    /**
     * Gets the item info cache data.
     * 
     * @param pkgId
     *            the pkg id
     * @param SkmItemId
     *            the skm item id
     * 
     * @return the item info cache data
     * 
     * @throws PackageNotLoadedException
     *             the package not loaded exception
     */
    ItemInfoCacheData getItemInfoCacheData(final String pkgId,
            final String SkmItemId) throws PackageNotLoadedException;

    /**
     * Gets the item info map.
     * 
     * @param pkgId
     *            the pkg id
     * @param compId
     *            the comp id
     * 
     * @return the item info map
     * 
     * @throws PackageNotLoadedException
     *             the package not loaded exception
     */
    Map<String, ItemInfoCacheData> getItemInfoMap(final String pkgId,
            final int compId) throws PackageNotLoadedException;

    /**
     * Gets the item set cache data.
     * 
     * @param pkgId
     *            the pkg id
     * @param skmItemSetId
     *            the skm item set id
     * 
     * @return the item set cache data
     * 
     * @throws PackageNotLoadedException
     *             the package not loaded exception
     */
    ItemSetData getItemSetCacheData(final String pkgId,
            final String skmItemSetId) throws PackageNotLoadedException;

    /**
     * Gets the item group data.
     * 
     * @param pkgId
     *            the pkg id
     * @param skmItemGroupId
     *            the skm item group id
     * 
     * @return the item group data
     * 
     * @throws PackageNotLoadedException
     *             the package not loaded exception
     */
    ItemGroupData getItemGroupData(final String pkgId,
            final String skmItemGroupId) throws PackageNotLoadedException;

    /**
     * Default implementation that always returns null, so implementing classes need not provide
     * this method. Callers must be ready for null even when the package is loaded, and no
     * PackageNotLoadedException is ever thrown unless an implementation overrides this.
     */
    default SKMTestUnitComponents getSKMTestUnitComponent(final String pkgId)
            throws PackageNotLoadedException {
        // A null result here does not mean the package lacks test unit components; it is only the
        // fallback when the implementation does not override.
        return null;
    }

    /**
     * Gets the pre build object.
     * 
     * @param pkgId
     *            the pkg id
     * @param pkgVersion
     *            the pkg version
     * @param formIndex
     *            the form index
     * @param testConfiguration
     *            the test configuration
     * 
     * @return the pre build object
     * 
     * @throws PackageNotLoadedException
     *             the package not loaded exception
     */
    PreBuildObjectData getPreBuildObject(final String pkgId,
            final String pkgVersion, final int formIndex,
            final String testConfiguration) throws PackageNotLoadedException;

    /**
     * Gets the pre build object.
     * 
     * @param pkgId
     *            the pkg id
     * @param pkgVersion
     *            the pkg version
     * @param adminCode
     *            the admin code
     * @param formCode
     *            the form code
     * @return the pre build object
     * @throws PackageNotLoadedException
     *             the package not loaded exception
     */
    PreBuildObjectData getPreBuildObject(final String pkgId,
            final String pkgVersion, final String adminCode,
            final String formCode) throws PackageNotLoadedException;

    /**
     * Overload of getPreBuildObject that also takes an offline form limit, the forms already
     * loaded and a user id. Callers pass loadedForms so the result can be weighed against what is
     * already held. The meaning and unit of offlineFormLimit depend on the implementation.
     */
    PreBuildObjectData getPreBuildObject(final String pkgId,
            final String pkgVersion, final String adminCode,
            final String formCode, final long offlineFormLimit,
            final List<String> loadedForms, String userId)
            throws PackageNotLoadedException;

    /**
     * Gets the deliverable form.
     * 
     * @param pkgId
     *            the pkg id
     * @param username
     *            the username
     * @param adminCode
     *            the admin code
     * 
     * @return the deliverable form
     * 
     * @throws PackageNotLoadedException
     *             the package not loaded exception
     */
    List<String> getDeliverableForm(final String pkgId, final String username,
            final String adminCode) throws PackageNotLoadedException;

    /**
     * Gets the form.
     * 
     * @param pkgId
     *            the pkg id
     * @param username
     *            the username
     * @param formCodes
     *            the form codes
     * 
     * @return the form
     * 
     * @throws PackageNotLoadedException
     *             the package not loaded exception
     */
    FormData getForm(final String pkgId, final String username,
            final List<String> formCodes) throws PackageNotLoadedException;

    /**
     * Gets the form to au map.
     * 
     * @param pkgId
     *            the pkg id
     * @param username
     *            the username
     * 
     * @return the form to au map
     * 
     * @throws PackageNotLoadedException
     *             the package not loaded exception
     */
    Map<FormData, String> getFormToAUMap(final String pkgId,
            final String username) throws PackageNotLoadedException;

    /**
     * Gets the base form.
     * 
     * @param pkgId
     *            the pkg id
     * @param username
     *            the username
     * @param format
     *            the format
     * 
     * @return the base form
     * 
     * @throws PackageNotLoadedException
     *             the package not loaded exception
     */
    String getBaseFormTemplate(final String pkgId, final String username,
            final String format) throws PackageNotLoadedException;

    /**
     * Gets the test config data.
     * 
     * @param pkgId
     *            the pkg id
     * @param newAccessCode
     *            the new access code
     * @param oldAccessCode
     *            the old access code
     * @param formCode
     *            the form code
     * 
     * @return the test config data
     * 
     * @throws PackageNotLoadedException
     *             the package not loaded exception
     */
    TestConfigData getTestConfigData(final String pkgId,
            final String newAccessCode, final String oldAccessCode,
            final String formCode) throws PackageNotLoadedException;

    /**
     * Returns the block forms for the given admin code.
     * 
     * @param pkgId
     *            the pkg id
     * @param newAccessCode
     *            the new access code
     * @param adminCode
     *            the admin code
     * @return map of block forms
     * @throws PackageNotLoadedException
     *             the package not loaded exception
     */
    Map<String, TestConfigData> getBlockForms(final String pkgId,
            final String newAccessCode, final String adminCode)
            throws PackageNotLoadedException;

    /**
     * Declared public, which an interface method already is. Returns a list, so one form code may
     * resolve to several full form codes, or to none.
     */
    public List<String> findFullFormCode(String pkgId, String accessCode,
            String formCode, String testId) throws PackageNotLoadedException;

    /**
     * Gets the score config data.
     * 
     * @param pkgId
     *            the pkg id
     * @param newAccessCode
     *            the new access code
     * @param oldAccessCode
     *            the old access code
     * @param formCode
     *            the form code
     * 
     * @return the score config data
     * 
     * @throws PackageNotLoadedException
     *             the package not loaded exception
     */
    ScoreConfigData getScoreConfigData(String pkgId, String newAccessCode,
            String oldAccessCode, String formCode)
            throws PackageNotLoadedException;

    /**
     * List form of getScoreConfigData, narrowed by admin code and a list of item codes. The
     * single-value overload above takes an old access code instead. These overloads differ in
     * meaning, not only in how many results they return.
     */
    List<ScoreConfigData> getScoreConfigData(String pkgId,
            String newAccessCode, String adminCode, String formCode,
            List<String> itemCodeList) throws PackageNotLoadedException;

    /**
     * Checks if is package restartable.
     * 
     * @param packageId
     *            the package id
     * @return true, if is package restartable
     */
    boolean isPackageRestartable(final String packageId)
            throws PackageNotLoadedException;

    /**
     * Gets the CMP start parameter.
     * 
     * @param username
     *            the username
     * 
     * @return the CMP start parameter
     */
    CMPStartParameter getCMPStartParameter(final String username)
            throws PackageNotLoadedException;

    /**
     * Sets the button text.
     * 
     * @param pkgId
     *            the pkg id
     * @param buttonAttributes
     *            the button attributes
     * @throws PackageNotLoadedException
     *             the package not loaded exception
     */
    void setButtonText(final String pkgId,
            final ButtonAttributes buttonAttributes)
            throws PackageNotLoadedException;

    /**
     * Gets the key password
     *
     * @param pkgId
     *            the pkg id
     *
     * @return the key password
     * @throws PackageNotLoadedException
     *             the package not loaded exception
     */
    String getKeyPassword(final String pkgId) throws PackageNotLoadedException;

    /**
     * Returns the scoring configuration session for the package, user and access code. The
     * overload below also narrows it by form name.
     */
    ScoreConfigSession getScoreConfigSession(final String pkgId,
            final String username, final String accessCode)
            throws PackageNotLoadedException;

    /**
     * The same lookup narrowed to one form. It throws PackageNotLoadedException like the other
     * package-keyed lookups.
     */
    ScoreConfigSession getScoreConfigSession(final String pkgId,
            final String username, final String accessCode,
            final String formName) throws PackageNotLoadedException;

    /**
     * Gets the item table data.
     * 
     * @param pkgId
     *            the pkg id
     * @param userId
     *            the user id
     * @return the item table data
     * @throws PackageNotLoadedException
     *             the package not loaded exception
     */
    ItemTableData getItemTableData(String pkgId, String userId)
            throws PackageNotLoadedException;

    /**
     * Gets the form relationships.
     * 
     * @param pkgId
     *            the pkg id
     * @param version
     *            the version
     * @return the form relationships
     * @throws PackageNotLoadedException
     *             the package not loaded exception
     */
    List<FormRelationshipData> getFormRelationship(String pkgId, String version)
            throws PackageNotLoadedException;

    /**
     * @param programCode
     *            program-code
     * @return the AIDI data
     */
    AIDIData getAIDIData(String programCode);

    /**
     * Returns every program code that has AIDI data. Unlike the package lookups, the AIDI and
     * exclusion methods below are keyed by program code and declare no checked exception.
     */
    List<String> getAllAIDIProgramCode();

    /**
     * AIDI parameters for one program code, kept apart from the AIDI data returned by getAIDIData.
     */
    AIDIParam getAIDIParam(String programCode);

    /**
     * Exclusion lookup keyed by program, event, form and access code, with extra request values
     * carried in URLData.
     */
    ExclusionData getExclusionData(String programCode, String eventCode, String formCode, String accessCode,
            URLData inputParameter);

    /**
     * Program-level form of the exclusion lookup. It takes no access code.
     */
    ExclusionProgramData getExclusionProgramData(String programCode, String eventCode, String formCode,
            URLData inputParameter);

    /**
     * Get single exclusion appliction code info
     * 
     * @param programCode
     *            program-code
     * @param eventCode
     *            event-code
     * @return exclusionParam
     */
    ExclusionParam getExclusionParam(String programCode, String eventCode);

    /**
     * Get in-bound type exclusion params
     * 
     * @param programCodes
     * @return exclusionParam map
     */
    Map<String, List<ExclusionParam>> getExclusionParam(List<String> programCodes);

    /**
     * Get combination assignment exclusion data
     * 
     * @param programCode
     * @param eventCode
     * @param inputParameter
     * @return the combination assignment data
     */
    CombAssignData selectCombAssignData(String programCode, String eventCode, String inputParameter);
}
