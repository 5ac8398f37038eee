/*
 * A JAX-RS endpoint checks the draft-package load request, starts a background thread and returns
 * 200 at once, before any loading happens. The thread calls the shared DraftPackageLoadService
 * singleton. After a success it waits 10 minutes and then reports "Loaded" to IBIS, and on any
 * exception it reports "Error" instead. Each report is an XML event built by filling placeholders
 * with escaped values and sent through a SOAP stub that MSTUtil creates.
 */
package org.synorel.ibt.internal.services.ibis.draftpkg.rest;

import javax.ws.rs.QueryParam;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.external.clients.ibis.IBISServicesSoapBindingStub;
import org.synorel.ibt.internal.services.ibis.draftpkg.DraftPackageLoadService;
import org.synorel.ibt.internal.services.ibis.draftpkg.mst.MSTUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class DraftPackageRestServiceImpl implements DraftPackageRestService {

    /**
     * The singleton is fetched once per instance and shared by all requests and background
     * threads, including the in-progress check below.
     */
    DraftPackageLoadService service = DraftPackageLoadService.getInstance();

    private static final Logger LOG = LoggerFactory.getLogger(DraftPackageRestServiceImpl.class);
    @Override
	public Response loadDraftPackage(@QueryParam("package-id") String packageId,
									 @QueryParam("ibis-env-type") String envType,
									 @QueryParam("ibis-url") String statusUrl,
									 @QueryParam("ibis-request-id") String requestId,
									 @QueryParam("admin-code") String adminCode,
									 @QueryParam("mst-required") boolean mstRequired) throws Exception {

    	LOG.info("Draft package load received: packageId:{}, envType:{}, ibis_url:{}, mstRquired:{}, adminCode:{}",
                packageId, envType, statusUrl, mstRequired, adminCode);
        // Checks run in this order: loading enabled (409), package id, admin code, load already in
        // progress (409), environment type, status URL. The first failure decides the response.
        if (!ServerProperties.isDraftPkgLoadAllowed()) {
            return Response.status(Response.Status.CONFLICT).type(MediaType.APPLICATION_JSON).entity(
                    "Draft package loading is not allowed")
                    .build();
        }

        // Needs at least 23 characters after trim, because the thread below takes substrings up to
        // index 14. The default id "CLIBIOSTP00001000PKG001" is exactly 23 characters long.
        if(packageId == null || packageId.trim().length() < 23) {
            return Response.status(Response.Status.BAD_REQUEST).type(MediaType.APPLICATION_JSON).entity(
                    "Invalid package code")
                    .build();
        }

        if(adminCode == null || adminCode.trim().length() == 0) {
            return Response.status(Response.Status.BAD_REQUEST).type(MediaType.APPLICATION_JSON).entity(
                    "Invalid admin code")
                    .build();
        }

        if(service.isPackageLoadingInProgress(packageId)) {
        	return Response.status(Response.Status.CONFLICT).type(MediaType.APPLICATION_JSON).entity(
                    "Draft package loading is already in progress")
                    .build();
        }
        
        if(envType == null || envType.trim().equals("")) {
            return Response.status(Response.Status.BAD_REQUEST).type(MediaType.APPLICATION_JSON).entity(
                    "ibis-env-type is not valid")
                    .build();
        }
        
        // Only "prod" or "non-prod" are accepted, ignoring case. Any accepted value other than
        // prod uses the dev property group in MSTUtil.
        if(!(envType.trim().equalsIgnoreCase("prod") || envType.trim().equalsIgnoreCase("non-prod"))) {
            return Response.status(Response.Status.BAD_REQUEST).type(MediaType.APPLICATION_JSON).entity(
                    "ibis-env-type is not valid")
                    .build();
        }
        
        if(statusUrl == null || statusUrl.trim().equals("")) {
            return Response.status(Response.Status.BAD_REQUEST).type(MediaType.APPLICATION_JSON).entity(
                    "ibis-status-url is not valid")
                    .build();
        }


        boolean ibisProd = false;
        if(envType.equalsIgnoreCase("prod")) {
        	ibisProd = true;
        }
        // The anonymous Runnable can capture only effectively final locals, hence this copy.
        final boolean ibisProdInternal = ibisProd;
        // A new thread is started per accepted request, and the HTTP response does not wait for
        // it.
        Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// Substrings come from the untrimmed id. For "CLIBIOSTP00001000PKG001" the program
				// code is "CLI" and the package number, indices 8 to 13, is "P00001".
				String programCode = packageId.substring(0, 3);
            	String pkgNo = packageId.substring(8, 14);
				try {		
					service.loadPackage(packageId.trim(), mstRequired, statusUrl.trim(), statusUrl.trim(), adminCode.trim(), ibisProdInternal);
					LOG.info("Draft package: {} loaded successfully", packageId.trim());
					try {
						LOG.info("sleeping for 10 minutes before sending success status for pkg:{}", packageId);
						// 10 * 60 * 1000 = 600,000 ms. If the sleep is interrupted, that is logged
						// and the "Loaded" notification is still sent.
						Thread.sleep(10*60*1000);
					}catch (Exception e) {
						LOG.error("Exception in thread sleep", e);
					}
					notifyIBIS(programCode, adminCode, pkgNo, requestId, "Loaded",
                        "Loaded Package " + packageId, statusUrl.trim(), ibisProdInternal);
				}
				catch(Exception e) {
					LOG.error("Erro loading draft package: {}", packageId, e);
					notifyIBIS(programCode, adminCode, pkgNo, requestId, "Error",
			                e.getMessage() + packageId, statusUrl.trim(), ibisProdInternal);
				}
			}
        	
        });
        t.start();
        // A 200 here means accepted, not loaded. The outcome reaches IBIS only through notifyIBIS.
        return Response.ok().build();
    }

    /**
     * Fills the event template, builds a fresh stub for the given status URL and environment, and
     * sends the XML with sendEventAlert. Failures while creating the stub or sending are logged
     * and not rethrown, so the background thread ends normally.
     */
    private void notifyIBIS(String prgramCode, String adminCode,
            String pkgNo, String reqId, String status, String statusMsg, String ibisEnvUrl, boolean isIBISProd) {

        String programCodeIdentifier = "_PGMCODE_";
        String adminCodeIdentifier = "_ADMINCODE_";
        String pkgNoIdentifier = "_PACKAGENO_";
        String reqIdIdentifier = "_REQID_";
        String statusIdentifier = "_STATUS_";
        String detailsIdentifier = "_DETAILS_";

        String xmlStr = "<questestinterop><qticomment>Event Notification XML</qticomment>"
                + "<context><generic_identifier><type_label>SourceName</type_label>"
                + "<identifier_string>Unify</identifier_string>"
                + "</generic_identifier>"
                + "<generic_identifier><type_label>EventName</type_label>"
                + "<identifier_string>PackagePreviewStatus</identifier_string>"
                + "</generic_identifier>"
                + "<generic_identifier><type_label>ProgramCode</type_label>"
                + "<identifier_string>" + programCodeIdentifier + "</identifier_string>"
                + "</generic_identifier>"
                + "<generic_identifier><type_label>AdminCode</type_label>"
                + "<identifier_string>" + adminCodeIdentifier + "</identifier_string>"
                + "</generic_identifier>"
                + "<generic_identifier><type_label>PackageNo</type_label>"
                + "<identifier_string>" + pkgNoIdentifier + "</identifier_string>"
                + "</generic_identifier>"
                + "<generic_identifier><type_label>RequestId</type_label>"
                + "<identifier_string>" + reqIdIdentifier + "</identifier_string>"
                + "</generic_identifier>"
                + "<generic_identifier><type_label>PreviewStatus</type_label>"
                + "<identifier_string>" + statusIdentifier + "</identifier_string>"
                + "</generic_identifier>"
                + "<generic_identifier><type_label>Details</type_label>"
                + "<identifier_string>" + detailsIdentifier + "</identifier_string>"
                + "</generic_identifier>"
                + "</context></questestinterop>";

        // Each placeholder appears once in the template, so each replace fills exactly one
        // identifier_string element.
        xmlStr = xmlStr.replace(programCodeIdentifier, escapeXml(prgramCode));
        xmlStr = xmlStr.replace(adminCodeIdentifier, escapeXml(adminCode));
        xmlStr = xmlStr.replace(pkgNoIdentifier, escapeXml(pkgNo));
        xmlStr = xmlStr.replace(reqIdIdentifier, escapeXml(reqId));
        xmlStr = xmlStr.replace(statusIdentifier, escapeXml(status));
        xmlStr = xmlStr.replace(detailsIdentifier, escapeXml(statusMsg));

        try {
            IBISServicesSoapBindingStub stub = MSTUtil.createIBISServices(ibisEnvUrl, isIBISProd);
            String retStr = stub.sendEventAlert(xmlStr);
            LOG.info("Sent status to IBIS for requestId = {}, adminCode = {}, packageNo = {}, msg = {}",
                    reqId, adminCode, pkgNo, statusMsg);
            LOG.info("Return xml {}", retStr);
        }
        catch (Exception e) {
           LOG.error("Error sending status to IBIS for requestId = {}, adminCode = {}, packageNo = {}, msg = {}",
                    reqId, adminCode, pkgNo, statusMsg, e);
        }
    }

    // Escapes XML special characters so request values cannot alter the notification structure
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // "&" is replaced first so the ampersands added by later replacements are not escaped
        // again. For example, "<" becomes "&lt;" and not "&amp;lt;".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
    
    /**
     * Asks a delivery server to load a draft package (a client of this service).
     * <p>
     * Arguments: {@code [packageId [adminCode [serviceUrl [ibisUrl]]]]}; by default package
     * CLIBIOSTP00001000PKG001, admin 20141009A, at http://localhost:8001/rs/internal/services/v1/draft-package/load,
     * IBIS at https://ibis-host.example/IBIS/services/IBISServices5_5?wsdl.
     * The response status is logged; a failed call is logged as an error.
     */
    public static void main(String[] args) {
		Client client = null;
		String packageId = (args.length > 0) ? args[0] : "CLIBIOSTP00001000PKG001";
		String adminCode = (args.length > 1) ? args[1] : "20141009A";
	    try {
	    	client = ClientBuilder.newBuilder().build();
	        String uri = (args.length > 2) ? args[2] : "http://localhost:8001/rs/internal/services/v1/draft-package/load";
			WebTarget echoEndpointTarget = ClientBuilder.newClient()
			        .target(uri)
			        .queryParam("ibis-request-id", "111")
			        .queryParam("ibis-env-type", "prod")
			        .queryParam("ibis-url", (args.length > 3) ? args[3] : "https://ibis-host.example/IBIS/services/IBISServices5_5?wsdl")
			        .queryParam("mst-required", "true")
			        .queryParam("package-id", packageId)
			        .queryParam("admin-code", adminCode);
			// All inputs travel as query parameters, and the POST body is empty text.
			Response response = echoEndpointTarget.request(MediaType.APPLICATION_JSON).post(Entity.text(""));
			LOG.info("status:" +response.getStatus());
			if(response.getStatus() == 200) {
				String s = response.readEntity(String.class);
			}
	    }
	    catch (Exception e) {
	    	LOG.error("Error", e);
	    	
	    }
	}
}
