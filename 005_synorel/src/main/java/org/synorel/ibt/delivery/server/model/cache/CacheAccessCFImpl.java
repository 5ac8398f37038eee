/*
 * Serves cache queries by forwarding them to a remote cache service instead of reading local
 * memory. Each supported method builds a request object from its arguments, passes it to
 * sendCFRequest, and casts the returned Object to the type the interface promises. sendCFRequest
 * routes every request through one static map of client sessions keyed by URLData, so all
 * instances and callers share those sessions. Operations this implementation does not support
 * throw MethodNotImplementedException. A few methods reshape the reply before returning it: they
 * flatten nested package lists, unwrap an array, take the first score configuration, or wrap
 * single exclusion parameters in lists.
 */
package org.synorel.ibt.delivery.server.model.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.synorel.ibt.cf.client.CFClientSession;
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
import org.synorel.ibt.delivery.server.common.exception.MethodNotImplementedException;
import org.synorel.ibt.delivery.server.common.exception.PackageNotLoadedException;
import org.synorel.ibt.delivery.server.common.paramdata.AIDIData;
import org.synorel.ibt.delivery.server.common.paramdata.AIDIParam;
import org.synorel.ibt.delivery.server.common.paramdata.CombAssignData;
import org.synorel.ibt.delivery.server.common.paramdata.CMPStartParameter;
import org.synorel.ibt.delivery.server.common.paramdata.DirectionBehaviourData;
import org.synorel.ibt.delivery.server.common.paramdata.FormData;
import org.synorel.ibt.delivery.server.common.paramdata.ExclusionData;
import org.synorel.ibt.delivery.server.common.paramdata.ExclusionParam;
import org.synorel.ibt.delivery.server.common.paramdata.ExclusionProgramData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpLookupData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpScreenData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpSuppressedData;
import org.synorel.ibt.delivery.server.common.paramdata.LoadParam;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.PreBuildObjectData;
import org.synorel.ibt.delivery.server.common.paramdata.ProgramSpecificScreenData;
import org.synorel.ibt.delivery.server.common.paramdata.ScoreConfigData;
import org.synorel.ibt.delivery.server.common.paramdata.ServerExceptionData;
import org.synorel.ibt.delivery.server.common.paramdata.SessionParameters;
import org.synorel.ibt.delivery.server.common.paramdata.TestAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.TestConfigData;
import org.synorel.ibt.delivery.server.model.common.FormRelationshipData;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.TestCodeMap;
import org.synorel.ibt.utilities.common.paramdata.URLData;
import org.synorel.ibt.utilities.common.request.AllowSynchronize;
import org.synorel.ibt.utilities.common.request.EnsurePackageLoaded;
import org.synorel.ibt.utilities.common.request.FindFullFormCode;
import org.synorel.ibt.utilities.common.request.GetAIDIData;
import org.synorel.ibt.utilities.common.request.GetAIDIParam;
import org.synorel.ibt.utilities.common.request.GetAllAIDIProgramCode;
import org.synorel.ibt.utilities.common.request.GetAllDependencyData;
import org.synorel.ibt.utilities.common.request.GetAllForm;
import org.synorel.ibt.utilities.common.request.GetBlockForm;
import org.synorel.ibt.utilities.common.request.GetCMPStartParameter;
import org.synorel.ibt.utilities.common.request.GetDeliverableForm;
import org.synorel.ibt.utilities.common.request.GetFormExclusionData;
import org.synorel.ibt.utilities.common.request.GetFormExclusionParam;
import org.synorel.ibt.utilities.common.request.GetFormExclusionParams;
import org.synorel.ibt.utilities.common.request.GetFormExclusionProgramData;
import org.synorel.ibt.utilities.common.request.GetFormRelationship;
import org.synorel.ibt.utilities.common.request.GetItemInfoMap;
import org.synorel.ibt.utilities.common.request.GetKeyPassword;
import org.synorel.ibt.utilities.common.request.GetLoadedPackage;
import org.synorel.ibt.utilities.common.request.GetLoadedPackages;
import org.synorel.ibt.utilities.common.request.GetPackage;
import org.synorel.ibt.utilities.common.request.GetPackageData;
import org.synorel.ibt.utilities.common.request.GetPrebuiltObject;
import org.synorel.ibt.utilities.common.request.GetScoreConfig;
import org.synorel.ibt.utilities.common.request.GetScreenData;
import org.synorel.ibt.utilities.common.request.GetScreenParam;
import org.synorel.ibt.utilities.common.request.GetSessionParameters;
import org.synorel.ibt.utilities.common.request.GetTestCodeMap;
import org.synorel.ibt.utilities.common.request.GetTestConfiguration;
import org.synorel.ibt.utilities.common.request.IsPackageLoaded;
import org.synorel.ibt.utilities.common.request.PostExceptionData;
import org.synorel.ibt.utilities.common.request.RequestBase;
import org.synorel.ibt.utilities.common.request.SetPackageLoadDemand;
import org.synorel.skm.dbcache.SKMTestUnitComponents;
import org.synorel.skm.oasys.service.fieldscoring.ScoreConfigSession;

/**
 * Instances hold no fields of their own. The only shared state is the static cfSession map, so
 * separately created instances reuse the same sessions, and every answer except getExclusionData
 * costs a remote round trip.
 */
public class CacheAccessCFImpl implements CacheAccessIF 
{
	/************************************* Package Level *******************************************/

	public boolean isPackageLoaded(String pkgId)
	{
		// The Boolean reply is unboxed, so a null reply throws NullPointerException here. A reply
		// of any other type throws ClassCastException.
		return (Boolean) sendCFRequest(new IsPackageLoaded(pkgId));
	}

	/**
	 * The reply is a list whose elements are either single PackageAdminData objects or nested
	 * lists of them. It is flattened one level: a reply of [A, [B, C]] yields [A, B, C]. Any
	 * element that is not PackageAdminData is cast to List, so other element types fail with
	 * ClassCastException, and a null reply fails at the loop.
	 */
	public List<PackageAdminData> getLoadedPackages() 
	{
		ArrayList<?> response = (ArrayList<?>) sendCFRequest(new GetLoadedPackages());
		ArrayList<PackageAdminData> dataList = new ArrayList<PackageAdminData>();
		
		for(Object obj : response) 
		{
			if(obj instanceof PackageAdminData) 
			{
				dataList.add((PackageAdminData) obj);
			} 
			else 
			{
				dataList.addAll((List<PackageAdminData>) obj);
			}
		}

		return dataList;
	}

	/**
	 * Same one-level flattening as the no-argument overload, but the request is limited to the
	 * given instance, so only that instance's packages come back.
	 */
	@Override
	public List<PackageAdminData> getLoadedPackages(String instance) 
	{
		ArrayList<?> response = (ArrayList<?>) sendCFRequest(new GetLoadedPackages(instance));
		ArrayList<PackageAdminData> dataList = new ArrayList<PackageAdminData>();
		
		for(Object obj : response) 
		{
			if(obj instanceof PackageAdminData) 
			{
				dataList.add((PackageAdminData) obj);
			} 
			else 
			{
				dataList.addAll((List<PackageAdminData>) obj);
			}
		}

		return dataList;
	}

	/**
	 * The reply is cast directly with no check, so a null reply passes through to the caller as
	 * null.
	 */
	public PackageAdminData getLoadedPackage(String pkgId) 
	{
		return (PackageAdminData) sendCFRequest(new GetLoadedPackage(pkgId));
	}

	/**
	 * The package list and the last-access timestamps travel in one AllowSynchronize request. Both
	 * setters must run before sendCFRequest, because the request carries only what was set before
	 * it is sent. The Boolean answer is unboxed as in isPackageLoaded.
	 */
	@Override
	public boolean isAllowSynchronize(String instance, List<String> pkgList, Map<String, Long> pkgTimestamp) 
	{
		AllowSynchronize req = new AllowSynchronize(instance);
		req.setLastAccessMap(pkgTimestamp);
		req.setURLList(pkgList);
		return (Boolean) sendCFRequest(req);
	}

	@SuppressWarnings("unchecked")
	public HashMap<String, Object> getPackage(String pkgId) 
	{
		// The package contents come back as a string-keyed map. The cast is unchecked, so wrong
		// value types only surface when a caller reads an entry.
		return (HashMap<String, Object>) sendCFRequest(new GetPackage(null, null, pkgId));
	}

	@SuppressWarnings("unchecked")
	public HashMap<String, Object> getPackage(String pkgId, String instance, String lastAccessTimestamp) {
		return (HashMap<String, Object>) sendCFRequest(new GetPackage(pkgId, instance, lastAccessTimestamp));
	}

	/**
	 * Always throws. The remote ways to request a load are ensurePackageLoaded(String, boolean)
	 * and setPackageLoadDemand.
	 */
	public void loadPackage(String pkgId) 
	{
		throw new MethodNotImplementedException("CacheAccessCFImpl.loadPackage():  Not supported in CacheAccessCFImpl");
	}

	/**
	 * The overload taking RegData always throws. Only the two-argument overload below reaches the
	 * remote service.
	 */
	@Override
	public void ensurePackageLoaded(String pkgId, RegData regData, boolean isLoadContents)
	{
		throw new MethodNotImplementedException("CacheAccessCFImpl.ensurePackageLoaded(pkgId, adminCode, isLoadContents):  " + 
				"Not supported in CacheAccessCFImpl");
	}

	/**
	 * The reply is discarded, so this method reports nothing about the load beyond what
	 * sendCFRequest itself does.
	 */
	@Override
	public void ensurePackageLoaded(String pkgId, boolean isLoadContents) 
	{
		sendCFRequest(new EnsurePackageLoaded(pkgId, isLoadContents));
	}
	
	/**
	 * pkgId and isLoadContents go through the constructor, while instance and timestamp are set
	 * afterwards. All four must be set before the request is sent.
	 */
	@Override
	public void setPackageLoadDemand(String pkgId, String instance, long lastAccessTimestamp, boolean isLoadContents)
	{
		SetPackageLoadDemand demand = new SetPackageLoadDemand(pkgId, isLoadContents);
		demand.setInstance(instance);
		demand.setLastAccessTimestamp(lastAccessTimestamp);
		sendCFRequest(demand);
	}

	/**
	 * Asks for the test code map without naming a package. The overload below narrows it to one
	 * package.
	 */
	public TestCodeMap getTestCodeMap() 
	{
		return (TestCodeMap) sendCFRequest(new GetTestCodeMap());
	}

	public TestCodeMap getTestCodeMap(String pkgId) 
	{
		return (TestCodeMap) sendCFRequest(new GetTestCodeMap(pkgId));
	}

	/**
	 * Returns the package data for one package and admin code, cast without a check.
	 */
	@Override
	public PackageData getPackageData(String pkgId, String adminCode) 
	{
		return (PackageData) sendCFRequest(new GetPackageData(pkgId, adminCode));
	}

	/**
	 * Always throws, so component indexes cannot be allocated through this implementation.
	 */
	@Override
	public int getNextComponentIndex(String pkgId, String adminCode, int compType) 
	{
		throw new MethodNotImplementedException("CacheAccessCFImpl.getNextComponentIndex():  Not supported in CacheAccessCFImpl");
	}

	/**************************************  Form Level ******************************************/
	
	public SectionCache getSectionCache(String pkgId, String adminCode, String sectionId)
	{
		throw new MethodNotImplementedException("CacheAccessCFImpl.getSectionCache():  Not supported in CacheAccessCFImpl");
	}

	/************************************* Support Level *******************************************/

	public MessageCacheData getMessage(String pkgId, String adminCode, int messageId) 
	{
		throw new MethodNotImplementedException("CacheAccessCFImpl.getMessage():  Not supported in CacheAccessCFImpl");
	}

	@Override
	public HelpScreenData[] getAllHelpScreen(String pkgId, String adminCode) {
		throw new MethodNotImplementedException("CacheAccessCFImpl.getAllHelpScreen():  Not supported in CacheAccessCFImpl");
	}
	
	@Override
	public DirectionBehaviourData[] getAllDirection(String pkgId, String adminCode) 
	{
		throw new MethodNotImplementedException("CacheAccessCFImpl.getAllDirection():  Not supported in CacheAccessCFImpl");
	}
	
	public HelpLookupData getHelp(String pkgId, String adminCode, int helpId) 
	{
		throw new MethodNotImplementedException("CacheAccessCFImpl.getHelp():  Not supported in CacheAccessCFImpl");
	}

	public HelpSuppressedData getHelpSuppress(String pkgId, String adminCode) 
	{
		throw new MethodNotImplementedException("CacheAccessCFImpl.getHelpSuppress():  Not supported in CacheAccessCFImpl");
	}
	
	@Override
	public HelpLookupData getRespHelp(String pkgId, String adminCode, int helpId)
	{
		throw new MethodNotImplementedException("CacheAccessCFImpl.getRespHelp():  Not supported in CacheAccessCFImpl");
	}
	
	@Override
	public HelpGroup.Attribute getHelpAttribute(String pkgId, String adminCode) 
	{
		throw new MethodNotImplementedException("CacheAccessCFImpl.getHelpAttribute():  Not supported in CacheAccessCFImpl");
	}
	
	public List<InxclusionCacheData> getInxclusionRule(String pkgId, String itemCode) 
	{
		throw new MethodNotImplementedException("CacheAccessCFImpl.getInxclusionRule():  Not supported in CacheAccessCFImpl");
	}

	public String getInxclusionPrintText(String pkgId)
	{
		throw new MethodNotImplementedException("CacheAccessCFImpl.getInxclusionPrintText():  Not supported in CacheAccessCFImpl");
	}

	public String getLatestCompId(String pkgId, String adminCode)
	{
		throw new MethodNotImplementedException("CacheAccessCFImpl.getLatestCompId():  Not supported in CacheAccessCFImpl");
	}

	@Override
	public ReferenceGroup getReference(String pkgId, String adminCode) {
		throw new MethodNotImplementedException("CacheAccessCFImpl.getReference():  Not supported in CacheAccessCFImpl");
	}

	public GISData getGIS(String pkgId, String adminCode) {
		throw new MethodNotImplementedException("CacheAccessCFImpl.getGIS():  Not supported in CacheAccessCFImpl");
	}

	public DependencyData getDependencyData(String pkgId, String groupId) 
	{
		throw new MethodNotImplementedException("CacheAccessCFImpl.getDependencyData():  Not supported in CacheAccessCFImpl");
	}

	/**
	 * Returns all dependency data for the package in one request. The reply must be a
	 * DependencyData array, or the cast throws.
	 */
	@Override
	public DependencyData[] getAllDependencyData(String pkgId) 
	{
		return (DependencyData[]) sendCFRequest(new GetAllDependencyData(pkgId));
	}

	public ReviewParameter getReviewParameter(String pkgId, String adminCode) 
	{
		throw new MethodNotImplementedException("CacheAccessCFImpl.getReviewParameter():  Not supported in CacheAccessCFImpl");
	}

	/************************************* Unit Level *******************************************/

	public ItemInfoCacheData getItemInfoCacheData(String pkgId, String itemCode) 
	{
		throw new MethodNotImplementedException("CacheAccessCFImpl.getItemInfoCacheData():  Not supported in CacheAccessCFImpl");
	}

	/**
	 * The screenReader flag is passed through unchanged in the request. The reply map is cast
	 * without checking its key or value types.
	 */
	public Map<String, ItemInfoCacheData> getItemInfoMap(String pkgId, int screenReader) throws PackageNotLoadedException 
	{
		return (Map<String, ItemInfoCacheData>) sendCFRequest(new GetItemInfoMap(pkgId, screenReader));
	}

	@Override
	public ItemSetData getItemSetCacheData(String pkgId, String setId) 
	{
		throw new MethodNotImplementedException("CacheAccessCFImpl.getItemSetCacheData():  Not supported in CacheAccessCFImpl");
	}

	@Override
	public ItemGroupData getItemGroupData(String pkgId, String groupId) 
	{
		throw new MethodNotImplementedException("CacheAccessCFImpl.getItemGroupData():  Not supported in CacheAccessCFImpl");
	}

	@Override
	public SKMTestUnitComponents getSKMTestUnitComponent(String pkgId) 
	{
		throw new MethodNotImplementedException("CacheAccessCFImpl.getSKMTestUnitComponent():  Not supported in CacheAccessCFImpl");
	}

	public ScoreConfigData getScoreConfig(String pkgId, String adminCode) 
	{
		throw new MethodNotImplementedException("CacheAccessCFImpl.getScoreConfig():  Not supported in CacheAccessCFImpl");
	}

	public void addSKMTestUnitComponent(String pkgId, String key, Object companent) 
	{
		throw new MethodNotImplementedException("CacheAccessCFImpl.addSKMTestUnitComponent():  Not supported in CacheAccessCFImpl");
	}

	/**
	 * The request is built from pkgId, objectId and instance. The reply is cast to
	 * PreBuildObjectData.
	 */
	@Override
	public PreBuildObjectData getPreBuildObject(String pkgId, String testSetId, int objectId, String instance) 
	{
		return (PreBuildObjectData) sendCFRequest(new GetPrebuiltObject(pkgId, objectId, instance));
	}
	
	@Override
	public PreBuildObjectData getPreBuildObject(String pkgId, String adminCode, String instance, String dataKey) {
		return null;
	}

	@Override
	public PreBuildObjectData getPreBuildObject(String pkgId, String testSetId, String constraint, String adminCode,
			long adminTime, List<String> excludeForms, String instance) {
		return null;
	}

	/**
	 * Returns the deliverable form codes for the package, test set and admin code as an unchecked
	 * list.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<String> getDeliverableForm(String pkgId, String testSetId, String adminCode) {
		return (List<String>) sendCFRequest(new GetDeliverableForm(pkgId, testSetId, adminCode));
	}

	/**
	 * Returns every form code of the package, cast to a list of strings.
	 */
	@SuppressWarnings("unchecked")
	public List<String> getAllForm(String pkgId) {
		return (List<String>) sendCFRequest(new GetAllForm(pkgId));
	}
	
	@Override
	public FormData getForm(String pkgId, String testSetId, List<String> formCodeList) {
		return null;
	}

	public String[] getTestletId(final String pkgId, final String adminCode) {
		return null;
	}

	public HashMap getFormIdMapping(String pkgId) {
		return null;
	}

	/**
	 * The instance is part of the request, so the configuration can come from that instance rather
	 * than from a default.
	 */
	@Override
	public TestConfigData getTestConfigData(String instance, String pkgId, String testSetId, String adminCode) {
		return (TestConfigData) sendCFRequest(new GetTestConfiguration(instance, pkgId, testSetId, adminCode));
	}

	/**
	 * The reply map is cast without checking its keys or values, so a wrong type appears only when
	 * an entry is used.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Map<String, TestConfigData> getBlockForms(String instance, String pkgId, String testSetId) {
		return (Map<String, TestConfigData>) sendCFRequest(new GetBlockForm(instance, pkgId, testSetId));
	}

	/**
	 * The request carries pkgId, adminCode and the partial code. The reply is the list of matching
	 * full codes.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<String> findFullFormCode(String pkgId, String testSetId, String adminCode, String partialFormCode) 
	{
		return (List<String>) sendCFRequest(new FindFullFormCode(pkgId, adminCode, partialFormCode));
	}

	/**
	 * Reuses the multi-version request with a null instance and a one-element immutable list. For
	 * example, scoreVersion "2" sends ["2"], and a reply of [cfgA, cfgB] returns cfgA. A null or
	 * empty reply returns null.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public ScoreConfigData getScoreConfigData(String pkgId, String testSetId, String adminCode, String scoreVersion) 
	{
		List<ScoreConfigData> data = (List<ScoreConfigData>) sendCFRequest(
				new GetScoreConfig(null, pkgId, testSetId, adminCode, java.util.Collections.singletonList(scoreVersion)));
		
		if(data != null && data.size() > 0) 
		{
			return data.get(0);
		} 
		else 
		{
			return null;
		}
	}
	
	/**
	 * Passes the instance and the version list straight through and returns the reply list as is,
	 * including null.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<ScoreConfigData> getScoreConfigData(String instance, String pkgId, String testSetId, String adminCode, List<String> scoreVersions) 
	{
		return (List<ScoreConfigData>) sendCFRequest(new GetScoreConfig(instance, pkgId, testSetId, adminCode, scoreVersions));
	}

	/**
	 * Sends the exception data and ignores the reply, so nothing comes back to confirm it was
	 * recorded.
	 */
	public void postExceptionData(ServerExceptionData data) 
	{
		sendCFRequest(new PostExceptionData(data));
	}

	/**
	 * Fetches the session parameters for the package and casts the reply.
	 */
	@Override
	public SessionParameters getSessionParameters(String pkgId) 
	{
		return (SessionParameters) sendCFRequest(new GetSessionParameters(pkgId));
	}

	/**
	 * Always reports false without contacting the service.
	 */
	@Override
	public boolean isPackageRestartable(String pkgId) 
	{
		return false;
	}

	/**
	 * Fetches the CMP start parameter for the package and casts the reply.
	 */
	@Override
	public CMPStartParameter getCMPStartParameter(String pkgId) 
	{
		return (CMPStartParameter) sendCFRequest(new GetCMPStartParameter(pkgId));
	}

	/**
	 * Always throws, so button text cannot be changed through this implementation.
	 */
	@Override
	public void setButtonText(String pkgId, ButtonAttributes attribute) 
	{
		throw new MethodNotImplementedException("CacheAccessCFImpl.setButtonText():  Not supported in CacheAccessCFImpl");
	}

	/**
	 * The key password comes back as a plain String reply.
	 */
	@Override
	public String getKeyPassword(String pkgId) throws PackageNotLoadedException 
	{
		return (String) sendCFRequest(new GetKeyPassword(pkgId));
	}

	/**
	 * Both score-session overloads always throw.
	 */
	@Override
	public ScoreConfigSession getScoreConfigSession(String pkgId, String instance, String adminCode, String scoreVersion) throws PackageNotLoadedException 
	{
		throw new MethodNotImplementedException("CacheAccessCFImpl.getScoreConfigSession():  Not supported in CacheAccessCFImpl");
	}

	@Override
	public ScoreConfigSession getScoreConfigSession(String pkgId, String instance, String adminCode) throws PackageNotLoadedException 
	{
		throw new MethodNotImplementedException("CacheAccessCFImpl.getScoreConfigSession():  Not supported in CacheAccessCFImpl");
	}

	@Override
	public ItemTableData getItemTableData(String pkgId, String adminCode) throws PackageNotLoadedException 
	{
		throw new MethodNotImplementedException("CacheAccessCFImpl.getItemTableData():  Not supported in CacheAccessCFImpl");
	}

	/**
	 * The AIDI lookups each send one request and cast the reply: data per package, parameters per
	 * package, and all program codes without any argument.
	 */
	@Override
	public AIDIData getAIDIData(String pkgId)
	{
		return (AIDIData) sendCFRequest(new GetAIDIData(pkgId));
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<String> getAllAIDIProgramCode()
	{
		return (List<String>) sendCFRequest(new GetAllAIDIProgramCode());
	}

	@Override
	public AIDIParam getAIDIParam(String pkgId) 
	{
		return (AIDIParam) sendCFRequest(new GetAIDIParam(pkgId));
	}

	/**
	 * Screen data and screen parameters are fetched with separate requests and cast to their own
	 * types.
	 */
	public ProgramSpecificScreenData getScreenData(String pkgId) 
	{
		return (ProgramSpecificScreenData) sendCFRequest(new GetScreenData(pkgId));
	}

	public LoadParam getScreenParam(String pkgId) 
	{
		return (LoadParam) sendCFRequest(new GetScreenParam(pkgId));
	}
	
	@Override
	public ExclusionData getExclusionData(String pkgStruct, String programCode, String testCode, String appointmentId, URLData url)
	{
		new GetFormExclusionData(programCode, appointmentId).setRemoteURL(url);
		// The lookup runs in the process-wide FormExclusionCache, keyed by programCode, testCode
		// and appointmentId. pkgStruct and url play no part in the result.
		return FormExclusionCache.getInstance().getExclusionData(programCode, testCode, appointmentId);
	}
	
	/**
	 * The caller's URLData is set on the request before it is sent, so the request is tied to that
	 * URL.
	 */
	@Override
	public ExclusionProgramData getExclusionProgramData(String pkgStruct, String programCode, String siteCode, URLData url)
	{
		GetFormExclusionProgramData req = new GetFormExclusionProgramData(programCode, siteCode);
		req.setRemoteURL(url);
		
		Object ret = sendCFRequest(req);
		
		// the response may arrive wrapped in an array
		if(!(ret instanceof ExclusionProgramData)) {
			// Takes element 0 of the array. An empty array throws ArrayIndexOutOfBoundsException.
			// A null reply also reaches this line, because null is not an instance of
			// ExclusionProgramData, and indexing the null array throws NullPointerException.
			return (ExclusionProgramData) ((Object []) ret)[0];
		}
		return (ExclusionProgramData) ret;
	}
	
	/**
	 * Only programCode goes into the request. pkgStruct is not used.
	 */
	@Override
	public ExclusionParam getExclusionParam(String pkgStruct, String programCode) 
	{
		return (ExclusionParam) sendCFRequest(new GetFormExclusionParam(programCode));
	}
	
	/**
	 * The service returns one ExclusionParam per package id, and each is wrapped in its own list
	 * to fit the interface. For example, {"P1": x} becomes {"P1": [x]}. A null reply throws
	 * NullPointerException at entrySet. The returned map and lists are new mutable collections.
	 */
	@Override
	public Map<String, List<ExclusionParam>> getExclusionParam(List<String> pkgIdList)
	{
		Map<String, ExclusionParam> params = (Map<String, ExclusionParam>) sendCFRequest(new GetFormExclusionParams(pkgIdList));
		Map<String, List<ExclusionParam>> map = new HashMap<String, List<ExclusionParam>>();
		for (Map.Entry<String, ExclusionParam> entry : params.entrySet()) {
			List<ExclusionParam> list = new ArrayList<ExclusionParam>();
			list.add(entry.getValue());
			map.put(entry.getKey(), list);
		}
		return map;
	}

	
	/**
	 * The ACD cell, PSD, base template, form-to-AU map and combination-assignment methods below
	 * all throw.
	 */
	@Override
	public void ensureACDCellLoaded(IbtStartParameters params, RegData regData)
	{
		throw new MethodNotImplementedException("CacheAccessCFImpl.ensureACDCellLoaded():  Not supported in CacheAccessCFImpl");
	}

	@Override
	public void ensurePSDLoaded(PackageAdminData adminData)
	{
		throw new MethodNotImplementedException("CacheAccessCFImpl.ensurePSDLoaded():  Not supported in CacheAccessCFImpl");
	}

	@Override
	public String getBaseFormTemplate(String pkgId, String testSetId, String baseFormCode)
	{
		throw new MethodNotImplementedException("CacheAccessCFImpl.getBaseFormTemplate():  Not supported in CacheAccessCFImpl");
	}

	@Override
	public Map<FormData, String> getFormToAUMap(String pkgId, String testSetId)
	{
		throw new MethodNotImplementedException("CacheAccessCFImpl.getFormToAUMap():  Not supported in CacheAccessCFImpl");
	}

	@Override
	public CombAssignData selectCombAssignData(String pkgId, String testSetId, String formCode)
	{
		throw new MethodNotImplementedException("CacheAccessCFImpl.selectCombAssignData():  Not supported in CacheAccessCFImpl");
	}

	/**
	 * The map is static, so one set of sessions serves the whole class loader. Its URLData keys
	 * decide, through their equals and hashCode, whether two requests share a session. The map
	 * itself is handed to ServerUtility on every request.
	 */
	private static HashMap<URLData, CFClientSession> cfSession = new HashMap<URLData, CFClientSession>();

	/**
	 * Returns the form relationships for the package and admin code as an unchecked list.
	 */
	@Override
	public List<FormRelationshipData> getFormRelationship(String pkgId, String adminCode) {
		return (List<FormRelationshipData>) sendCFRequest(new GetFormRelationship(pkgId, adminCode));
	}
	
	/**
	 * Public and static, so code outside this class can send requests through the same session
	 * map. Every request uses the same fixed arguments -1, 0 and 15000, so changing them affects
	 * all operations at once. The raw Object reply is returned for the caller to cast.
	 */
	public static Object sendCFRequest(RequestBase req) {
		return ServerUtility.sendCFRequest(cfSession, -1, 0, 15000, req);
	}
}
