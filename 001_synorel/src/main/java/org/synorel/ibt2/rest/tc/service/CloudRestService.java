package org.synorel.ibt2.rest.tc.service;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.synorel.ibt.delivery.common.collector.FlushResult;
import org.synorel.ibt.delivery.common.collector.Payload;
import org.synorel.ibt.delivery.server.auth.SiteAuth;
import org.synorel.ibt.external.services.prometric.CacheProxyLaunchService;
import org.synorel.ibt2.common.rs.dto.AuthenticationRequest;
import org.synorel.ibt2.common.rs.dto.PrometricAuthRequest;

/**
 * All endpoints of this interface are served under the /cp path.
 */
@Path("/cp")
public interface CloudRestService {

	/**
	 * Key of the error message in a failure response.
	 */
	public static final String ERROR_MSG = "error_msg";

	/**
	 * Launch request for the cache proxy. The servlet request is injected by the container.
	 */
	@POST
	@Path("/launchcp")
	Response launchCacheProxy(AuthenticationRequest authRequest, @Context HttpServletRequest request) throws Exception;
	
	/**
	 * prometric Cache proxy
	 * @param authRequest
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@POST
	@Path("/launchprometriccp")
	Response launchPrometricCacheProxy(PrometricAuthRequest authRequest, @Context HttpServletRequest request) throws Exception;

	/**
	 * Returns the authentication type for the site, used to display the
	 * appropriate login page
	 * 
	 * @param request
	 * @param siteCode
	 * @return
	 * @throws Exception
	 */
	@GET
	@Path("/getAuthenticateType/{siteCode}")
	Response getAuthenticateType(@Context HttpServletRequest request, @PathParam("siteCode") final String siteCode)
			throws Exception;
	
	/**
	 * The log payload arrives as the raw request body bytes. All descriptive fields come as query
	 * parameters, and any of them may be missing and so be null.
	 */
	@POST
	@Path("/uploadlogs")
	Response uploadLogs(@QueryParam(value = "regSysId") String regSysId,
			@QueryParam(value = "payloadType") String payloadType,
			@QueryParam(value = "siteCode") String siteCode,
			@QueryParam(value = "candidateId") String candidateId,
			@QueryParam(value = "sentFromIP") String sentFromIP, 
			@QueryParam(value = "guid") String guid,
			@QueryParam(value = "sentFromHostName") String sentFromHostName, 
			@Context HttpServletRequest request,
			byte[] payload)throws Exception;
	
	
	/**
	 * This overload and the next carry no HTTP method annotation, so JAX-RS does not expose them
	 * as endpoints. Callers inside the server use them directly.
	 */
	FlushResult uploadLogs(HttpServletRequest request,byte[] payload);
	
	FlushResult uploadLogs(HttpServletRequest request,Payload payload) throws IOException;
	
	/**
	 * Service to get the product version
	 * @return
	 * @throws Exception
	 */
	@GET
	@Path("/version")
	@Produces(MediaType.TEXT_PLAIN)
	Response getVersion() throws Exception;
	
	/**
	 * get a site code for load test.
	 * 
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@GET
	@Path("/sitecodeforloadtest")
	Response getSiteForLoadTest(@Context HttpServletRequest request) throws Exception;
	
	/**
	 * 
	 * @param request
	 * @param siteCode
	 * @return
	 * @throws Exception
	 */
	@GET
	@Path("/sitecodeforloadtest/{siteCode}")
	Response getSiteForLoadTest(@Context HttpServletRequest request, @PathParam("siteCode") String siteCode) throws Exception;
	
	/**
	 * 
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@GET
	@Path("/regIDforWFCPerfTest")
	Response getRegIdForPerformanceTest(@Context HttpServletRequest request) throws Exception;
	
	/**
	 * For the initialisation of all the properties relevant to the CP and which are passed to the application in the form of a Properties object
	 * 
	 * @param request
	 * @param cpTestCode
	 * @param siteCode
	 * @param isSingleLaunch
	 * @param isLinearView
	 * @param siteAuth
	 * @param jnpProps
	 * @param regSysId
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public Properties populateCpProperties(HttpServletRequest request, String cpTestCode, String siteCode,
			boolean isSingleLaunch, boolean isLinearView, SiteAuth siteAuth, Properties jnpProps, String regSysId)
			throws NoSuchAlgorithmException, FileNotFoundException, IOException;
	
	/**
	 * For the initialisation of all the properties relevant to the Prometric CP and which are passed to the application
	 * 
	 * @param request
	 * @param jnpProps
	 * @param registrationSystem
	 * @param launchService
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public Properties populatePrometricCpProperties(HttpServletRequest request, Properties jnpProps,
			String registrationSystem, CacheProxyLaunchService launchService)
			throws NoSuchAlgorithmException, FileNotFoundException, IOException;
}
