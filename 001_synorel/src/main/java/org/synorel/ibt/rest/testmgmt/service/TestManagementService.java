/*
 * Exposes test-session and content operations over JAX-RS under /TestManagement. Most endpoints
 * create a new TestManagementWFImpl per request and delegate to it, so this class keeps no state
 * between calls besides its logger. submitImage goes to TestManagementServiceUtility instead, and
 * callServerAPIs goes to CacheManager and ServerUtility. Failures caught in the endpoints are
 * turned by createException into a WebApplicationException carrying HTTP 500 with the failure's
 * message as the body. callServerAPIs runs a fixed sequence of master-data lookups and returns
 * their results as one text report.
 */
package org.synorel.ibt.rest.testmgmt.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.synorel.ibt.delivery.common.componentdata.ClientAuthenticatedResponse;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.server.common.paramdata.AIDIData;
import org.synorel.ibt.delivery.server.common.paramdata.AIDIParam;
import org.synorel.ibt.delivery.server.common.paramdata.ExclusionParam;
import org.synorel.ibt.delivery.server.common.paramdata.ExclusionProgramData;
import org.synorel.ibt.delivery.server.common.paramdata.LoadParam;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageSummaryData;
import org.synorel.ibt.delivery.server.common.paramdata.ProgramSpecificScreenData;
import org.synorel.ibt.delivery.server.model.cache.CacheManager;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.delivery.server.utility.TestManagementServiceUtility;
import org.synorel.ibt.registration.TestCodeMap;
import org.synorel.ibt.registration.TestCodeMapDataResponse;
import org.synorel.ibt2.model.ItemContentResponse;
import org.synorel.ibt2.model.ItemDependencyData;
import org.synorel.ibt2.model.MediaData;
import org.synorel.ibt2.model.SimpleItemContentResponse;
import org.synorel.mst.cache.AdminControlDef;
import org.jboss.resteasy.specimpl.ResponseBuilderImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/TestManagement")
public class TestManagementService {

	private static final Logger Log = LoggerFactory.getLogger(TestManagementService.class);

	/**
	 * Starts a normal session: the same workflow call as the GET variant, with review and
	 * deleteRecovery both false. Any Throwable, Errors included, is logged with both ids and
	 * rethrown as a 500 built by createException.
	 */
	@PUT
	@Path("/{regSysId}/{apptId}")
	@Produces("application/json")
	public ClientAuthenticatedResponse createSession(@PathParam("regSysId") String regSysId,
													 @PathParam("apptId") String apptId) {
		try {
			return new TestManagementWFImpl().createSession(regSysId, apptId, false, false);
		} catch (Throwable t) {
			Log.error("Authentication failed for:" + regSysId + ":" + apptId, t);
			throw createException(t.getMessage());
		}
	}
	
	/**
	 * Same as the plain PUT session endpoint, reached by appending /review, but with review set to
	 * true and deleteRecovery still false.
	 */
	@PUT
	@Path("/{regSysId}/{apptId}/review")
	@Produces("application/json")
	public ClientAuthenticatedResponse createSessionForReview(@PathParam("regSysId") String regSysId,
															  @PathParam("apptId") String apptId) {
		try {
			return new TestManagementWFImpl().createSession(regSysId, apptId, true, false);
		} catch (Throwable t) {
			Log.error("Authentication failed for:" + regSysId + ":" + apptId, t);
			throw createException(t.getMessage());
		}
	}

	/**
	 * Shares its path with the PUT endpoint and is told apart by HTTP method. Absent review or
	 * deleteRecovery query parameters bind to false, so a bare GET behaves like the plain PUT, and
	 * ?review=true makes the same call as the /review PUT.
	 */
	@GET
	@Path("/{regSysId}/{apptId}")
	@Produces("application/json")
	public ClientAuthenticatedResponse createSession(@PathParam("regSysId") String regSysId,
													 @PathParam("apptId") String apptId,
													 @QueryParam("review") boolean review,
													 @QueryParam("deleteRecovery") boolean deleteRecovery) {
		try {
			return new TestManagementWFImpl().createSession(regSysId, apptId, review, deleteRecovery);
		} catch (Throwable t) {
			Log.error("Authentication failed for:" + regSysId + ":" + apptId, t);
			throw createException(t.getMessage());
		}
	}

	/**
	 * Sends the JSON-bound ServerInstruction to the session for these ids and returns the
	 * workflow's client instructions as a JSON array.
	 */
	@POST
	@Path("/{regSysId}/{apptId}")
	@Produces("application/json")
	@Consumes("application/json")
	public ClientInstruction[] postInstruction(@PathParam("regSysId") String regSysId,
			@PathParam("apptId") String apptId, ServerInstruction inst) {
		try {
			return new TestManagementWFImpl().postInstruction(regSysId, apptId, inst);
		} catch (Throwable t) {
			Log.error("Error while posting the instruction for:" + regSysId + ":" + apptId, t);
			throw createException(t.getMessage());
		}
	}

	@DELETE
	@Path("/{regSysId}/{apptId}")
	public void removeSession(@PathParam("regSysId") String regSysId, @PathParam("apptId") String apptId) {
		// This endpoint has no catch, so a failure here reaches the JAX-RS runtime without
		// createException's 500 wrapping. A normal void return gives an empty 204 response.
		new TestManagementWFImpl().removeSession(regSysId, apptId);
	}

	/**
	 * Returns the exception rather than throwing it, so each caller writes throw
	 * createException(...) and its catch block ends there. The built response carries status 500
	 * with the given message as its entity.
	 */
	public WebApplicationException createException(String message) {
		ResponseBuilderImpl builder = new ResponseBuilderImpl();
		builder.status(Response.Status.INTERNAL_SERVER_ERROR);
		builder.entity(message);
		return new WebApplicationException(builder.build());
	}


	@POST
	@Path("/media/{regSysId}/{apptId}/{compId}")
	@Consumes("application/json")
	public Response postMediaData(@PathParam("regSysId") String regSysId,
								  @PathParam("apptId") String apptId,
								  @PathParam("compId") String compId,
								  MediaData mediaData) {
		// Holds the reply text from the workflow, which is sent back as the body.
		String retMessage = null;
		try {
			retMessage = new TestManagementWFImpl().postMediaData(regSysId, apptId, compId, mediaData);
			// Replies 202 Accepted rather than 200, with a text/plain body. The type is set here
			// because the method declares no @Produces.
			return Response.status(Response.Status.ACCEPTED).entity(retMessage).type("text/plain").build();

		} catch (Throwable t) {
			Log.error("Error while uploading the media for:" + regSysId + ":" + apptId, t);
			throw createException(t.getMessage());
		}
	}

	@GET
	@Path("/content/{packageId}/{componentId}")
	@Produces("application/json")
	public Response getItemContent(@PathParam("packageId") String packageId,
								   @PathParam("componentId") String componentId) {
		Response result = null;
		try {
			// Fetches the item content together with its dependencies for the given package and
			// component. The catch below maps any failure to a 500 without logging it.
			ItemContentResponse response = new TestManagementWFImpl().getItemContentWithDependencies(packageId, componentId);
			result = Response.ok().entity(response).type(MediaType.APPLICATION_JSON).build();
			return result;
		} catch (Throwable t) {
			throw createException(t.getMessage());
		}
	}

	@GET
	@Path("/simple-content/{packageId}/{componentId}")
	@Produces("application/json")
	public Response getSimpleItemContent(@PathParam("packageId") String packageId,
									   @PathParam("componentId") String componentId) {
		Response result = null;
		try {
			// Same flow as getItemContent, but it returns the SimpleItemContentResponse form.
			SimpleItemContentResponse response = new TestManagementWFImpl().getSimpleItemContent(packageId, componentId);
			result = Response.ok().entity(response).type(MediaType.APPLICATION_JSON).build();
			return result;
		} catch (Throwable t) {
			throw createException(t.getMessage());
		}
	}

	@GET
	@Path("/dependency/{packageId}/{componentId}/{dependencyId}")
	@Produces("application/json")
	public Response getItemDependencyData(@PathParam("packageId") String packageId,
										  @PathParam("componentId") String componentId,
										  @PathParam("dependencyId") String dependencyId) {
		try {
			// Looks up a single dependency of one component in one package, identified by all
			// three path segments.
			ItemDependencyData response = new TestManagementWFImpl().getItemDependencyData(packageId, componentId,
					dependencyId);
			return Response.ok().entity(response).type(MediaType.APPLICATION_JSON).build();
		} catch (Throwable t) {
			throw createException(t.getMessage());
		}
	}

	@GET
	@Path("/tcm")
	@Produces("application/json")
	public Response getTestCodeMap() {
		try {
			// Takes no parameters and returns the whole test code map as JSON.
			TestCodeMapDataResponse response = new TestManagementWFImpl().getTestCodeMap();
			return Response.ok().entity(response).type(MediaType.APPLICATION_JSON).build();
		} catch (Throwable t) {
			throw createException(t.getMessage());
		}
	}
	
	@POST
	@Path("/submitImage/{regSysId}/{apptId}")
	@Consumes("application/json")
	public Response submitImage(@PathParam("regSysId") String regSysId,
					 @PathParam("apptId") String apptId, MediaData mediaData) {
		String retMessage = null;
		try {
			// Delegates to the static utility instead of a workflow instance. The returned message
			// becomes a 202 text/plain body, as in postMediaData.
			retMessage = TestManagementServiceUtility.submitImage(regSysId, apptId, mediaData);
			return Response.status(Response.Status.ACCEPTED).entity(retMessage).type("text/plain").build();

		} catch (Throwable t) {
			Log.error("Error while posting the image for:" + regSysId + ":" + apptId, t);
			throw createException(t.getMessage());
		}
	}
 
	/**
	 * Diagnostic endpoint that calls each master-data lookup in turn and appends one section per
	 * call to a single string. An exception from any lookup aborts the whole run, discards the
	 * text built so far, and returns only the error message in a 500.
	 */
	@GET
	@Path("/servertest")
	@Produces("application/json")
	public Response callServerAPIs() {
		Log.debug("callServerAPIs() : called ... ");
		// Separator written before and after each section's API line.
		final String COL_V = "\r\n##############################################\r\n";
		String response = "";
		String responseError = "";
		try {
			response = response + ("called callServerAPIs ...\r\n");

    		// Each summary holds a list of master packages, and the loop below flattens them into
    		// padList. padList drives the per-package cache sections and the ACD sections later
    		// on; for example, summaries with 2 and 3 packages give five entries in padList.
    		List<PackageSummaryData> psdList = CacheManager.getInstance().getPackageAdminDataListFromMaster2();
    		
    		List<PackageAdminData> padList = new ArrayList<PackageAdminData>(); 
    		for(PackageSummaryData psd: psdList){
    			padList.addAll(psd.getMasterPackageList());
    		}
    		
    		response = response + COL_V;
    		response = response + "API = getPackageAdminDataListFromMaster()\r\n";
    		response = response + COL_V;
    		// The reported "Pad size" counts summaries, not flattened packages, so the example
    		// above prints 2.
    		if (psdList != null && psdList.size() > 0) {
    			Log.info("Pad size = [{}]", psdList.size());
    			response = response + "RESULT = " + psdList + "\r\n";
    			response = response + ("Pad size = " + psdList.size() + "\r\n");
    		} else {
    			response = response + "RESULT = NOT FOUND \r\n";
    		}
    		
    		// Reports the test code map fetched with argument 0L. Its size line counts the entries
    		// returned by getTestCodeMapping().
    		TestCodeMap tcm = CacheManager.getInstance().getTestCodeMapFromMaster(0L);
    		response = response + COL_V;
    		response = response + "API = getTestCodeMapFromMaster()\r\n";
    		response = response + COL_V;
    		if (tcm != null) {
    			Log.info("Package mapping size  = [{}]", (tcm == null? 0: tcm.getTestCodeMapping().size()));
    			response = response + "RESULT = " + tcm + "\r\n";
    			response = response + ("Package mapping size  = " + (tcm == null? 0: tcm.getTestCodeMapping().size())  + "\r\n");
    		} else {
    			response = response + "RESULT = NOT FOUND \r\n";
    		}
    		
    		Map<String, Object> packageCache = null;
    		// Writes one section per flattened package, holding the map returned for that package
    		// and its size.
    		for(PackageAdminData admin: padList){
    			packageCache = CacheManager.getInstance().getPackageFromMaster(admin);
    			Log.info("Package cache dependency size  = [{}] for the package : [{}]", packageCache.size(), admin.getPkgId());
        		response = response + COL_V;
        		response = response + "API = getPackageFromMaster()\r\n";
        		response = response + COL_V;
    			response = response + "RESULT = " + packageCache + "\r\n";
    			response = response + ("Package cache dependency size  = " + packageCache.size()  + " for the package : " + admin.getPkgId() + "\r\n");
    		}

    		Map<String, List<AdminControlDef>> acdMap = null;
    		List<AdminControlDef> acdList = null;
    		// Only packages whose structure string equals "MST" get an ACD section, and all others
    		// add nothing. The ACD list is read from the returned map under the key "ACD".
    		for(PackageAdminData admin: padList){
				if(admin.getPkgStructure().equals("MST")){
					response = response + COL_V;
					response = response + "API = getACDListFromMaster()\r\n";
					response = response + COL_V;
					acdMap = CacheManager.getInstance().getACDListFromMaster(admin);
					acdList = acdMap.get("ACD");
					// A missing "ACD" key and an empty list both print NOT FOUND.
					if (acdList != null && acdList.size() > 0) {
						Log.info("ACD List size = [{}] for the package : [{}]", acdList.size(), admin.getPkgId());
						response = response + "RESULT = " + acdList.toString() + "\r\n";
						response = response + ("ACD List size = " + acdList.size() + " for the package : " + admin.getPkgId()  + "\r\n");
					} else {
						response = response + "RESULT = NOT FOUND \r\n";
					}
				}
			}

    		// The list sections that follow share one pattern: a header, then the list and its
    		// size, or NOT FOUND when the list is null or empty.
    		List<AIDIData> listAIDI = CacheManager.getInstance().getAIDIDataListFromMaster();
    		response = response + COL_V;
    		response = response + "API = getAIDIDataListFromMaster()\r\n";
    		response = response + COL_V;
    		if (listAIDI != null && listAIDI.size() > 0) {
    			Log.info("AIDI List size = [{}]", listAIDI.size());
    			response = response + "RESULT = " + listAIDI.toString() + "\r\n";
    			response = response + ("AIDI List size = " + listAIDI.size() + " \r\n");
    		} else {
    			response = response + "RESULT = NOT FOUND \r\n";
    		}
    		
    		
    		List<AIDIParam> listAiDiParam = CacheManager.getInstance().getAIDIProgramParamListFromMaster();
    		response = response + COL_V;
    		response = response + "API = getAIDIProgramParamListFromMaster()\r\n";
    		response = response + COL_V;
    		if (listAiDiParam != null && listAiDiParam.size() > 0) {
    			Log.info("AIDI Param List size = [{}]", listAiDiParam.size());
    			response = response + "RESULT = " + listAiDiParam.toString() + "\r\n";
    			response = response + ("AIDI List size = " + listAiDiParam.size() + " \r\n");
    		} else {
    			response = response + "RESULT = NOT FOUND \r\n";
    		}
    		
    		// The header is written once before the loop, so an empty param list leaves the header
    		// with no RESULT lines. Each param's program code drives one lookup and one line.
    		response = response + COL_V;
    		response = response + "API = getAIDIDataFromMaster()\r\n";
    		response = response + COL_V;
    		AIDIData data = null;
    		for (AIDIParam param : listAiDiParam) {
    			data = CacheManager.getInstance().getAIDIDataFromMaster(param.getProgramCode());
    			response = response + "RESULT for prog-code " +  param.getProgramCode() + " = " + data.toString() + "\r\n";
    		}
    		
    		List<ExclusionProgramData> listFormExc = CacheManager.getInstance().getFormExclusionDataListFromMaster();
    		response = response + COL_V;
    		response = response + "API = getFormExclusionDataListFromMaster()\r\n";
    		response = response + COL_V;
    		if (listFormExc != null && listFormExc.size() > 0) {
    			Log.info("Form Exclusion size = [{}]", listFormExc.size());
    			response = response + "RESULT = " + listFormExc.toString() + "\r\n";
    			response = response + ("Form Exclusion size = " + listFormExc.size() + " \r\n");
    		} else {
    			response = response + "RESULT = NOT FOUND \r\n";
    		}
    		
    		List<ExclusionParam> listFormExcParam = CacheManager.getInstance().getExclusionParamListFromMaster();
    		response = response + COL_V;
    		response = response + "API = getFormExclusionParamListFromMaster()\r\n";
    		response = response + COL_V;
    		if (listFormExcParam != null && listFormExcParam.size() > 0) {
    			Log.info("Form Exclusion Param size = [{}]", listFormExcParam.size());
    			response = response + "RESULT = " + listFormExcParam.toString() + "\r\n";
    			response = response + ("Form Exclusion size = " + listFormExcParam.size() + " \r\n");
    		} else {
    			response = response + "RESULT = NOT FOUND \r\n";
    		}
    		
    		// Same per-program pattern, keyed by the exclusion params listed just above.
    		response = response + COL_V;
    		response = response + "API = getFormExclusionDataFromMaster()\r\n";
    		response = response + COL_V;
    		ExclusionProgramData dataFe = null;
    		for (ExclusionParam param : listFormExcParam) {
    			dataFe = CacheManager.getInstance().getFormExclusionDataFromMaster(param.getProgramCode());
    			response = response + "RESULT for prog-code " +  param.getProgramCode() + " = " + dataFe.toString() + "\r\n";
    		}
    		
    		List<ProgramSpecificScreenData> listScreenData = CacheManager.getInstance().getProgramSpecificScreenDataFromMaster();
    		response = response + COL_V;
    		response = response + "API = getProgramSpecificScreenDataFromMaster()\r\n";
    		response = response + COL_V;
    		if (listScreenData != null && listScreenData.size() > 0) {
    			Log.info("ProgramSpecificScreenData size = [{}]", listScreenData.size());
    			response = response + "RESULT = " + listScreenData.toString() + "\r\n";
    			response = response + ("FProgramSpecificScreenData size = " + listScreenData.size() + " \r\n");
    		} else {
    			response = response + "RESULT = NOT FOUND \r\n";
    		}
    		
    		List<LoadParam> listPsp = CacheManager.getInstance().getProgramSpecificScreenParamListFromMaster();
    		response = response + COL_V;
    		response = response + "API = getProgramSpecificScreenParamListFromMaster()\r\n";
    		response = response + COL_V;
    		if (listPsp != null && listPsp.size() > 0) {
    			Log.info("Program Specific Screen Param size = [{}]", listPsp.size());
    			response = response + "RESULT = " + listPsp.toString() + "\r\n";
    			response = response + ("Program Specific Screen Param size = " + listPsp.size() + " \r\n");
    		} else {
    			response = response + "RESULT = NOT FOUND \r\n";
    		}
    		
    		// The header repeats the earlier list API's name, but this loop calls the one-argument
    		// overload once per program code from the LoadParam list.
    		response = response + COL_V;
    		response = response + "API = getProgramSpecificScreenDataFromMaster()\r\n";
    		response = response + COL_V;
    		ProgramSpecificScreenData dataPs = null;
    		for (LoadParam param : listPsp) {
    			dataPs = CacheManager.getInstance().getProgramSpecificScreenDataFromMaster(param.getProgramCode());
    			response = response + "RESULT for prog-code " +  param.getProgramCode() + " = " + dataPs.toString() + "\r\n";
    		}
    		
    		response = response + COL_V;
    		response = response + "API = ServerUtility.getSiteCodesForAppointments()\r\n";
    		response = response + COL_V;
    		// The arguments 2, 200 and false are passed straight to ServerUtility.
    		Set<String> siteCodes = ServerUtility.getSiteCodesForAppointments(2, 200, false);
    		String[] arrSites = siteCodes.toArray(new String[siteCodes.size()]);
    		response = response + "All Site Codes : [\r\n";
    		// Each site code is followed by a comma and a line break, the last one included, so
    		// sites A and B give "[\r\nA,\r\nB,\r\n]".
    		for (String site: siteCodes) {
    			response = response + site + ",\r\n";
    		}
    		response = response + "]\r\n";
    		
			// Status 200 is returned only after every section has been built.
			return Response.ok().entity(response).type(MediaType.APPLICATION_JSON).build();

		} catch (Throwable t) {
			// The log line carries no details. The failure's message reaches the client in the 500
			// body, prefixed with "Error Details : ".
			Log.error("callServerAPIs request failed");
			responseError = "Error Details : "+ t.getMessage();
			throw createException(responseError);
		}
	}
}
