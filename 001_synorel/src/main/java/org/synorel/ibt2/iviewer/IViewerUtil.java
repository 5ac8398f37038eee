/*
 * Turns an item's control content into HTML by posting a transformation request to a remote
 * iViewer service over JAX-RS. The constructor hands the server properties to
 * ServerPropertyInjector and then runs readProperties and validateProperties, which copy the
 * iViewer settings from depProps into fields and reject missing ones. getHtmlItemContent then
 * builds the request: createRequestWithTrnsformnParams turns those fields into transformation
 * parameters, getFormatContents and buildSetLeader pull control and format text through a
 * DataResolver and the package dependency cache, and getTransformationTemplate picks the template
 * type. Static helpers read resource files and write files, by default under ./trace, which
 * getHtmlItemContent uses when trace logging is on.
 */
package org.synorel.ibt2.iviewer;

import com.fasterxml.jackson.jaxrs.json.JacksonJsonProvider;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

import org.apache.commons.io.IOUtils;
import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.map.ObjectMapper;
import org.synorel.ibt.delivery.common.componentdata.DependencyData;
import org.synorel.ibt.delivery.server.model.cache.CacheLoader;
import org.synorel.ibt.delivery.server.model.cache.CacheManager;
import org.synorel.ibt.delivery.server.model.cache.DependencyCache;
import org.synorel.ibt.delivery.server.model.cache.ItemInfoCache;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt2.iviewer.model.ContentFormat;
import org.synorel.ibt2.iviewer.model.ItemData;
import org.synorel.ibt2.iviewer.model.ObjectFactory;
import org.synorel.ibt2.iviewer.model.RequestDataElement;
import org.synorel.ibt2.iviewer.model.SetLeaderData;
import org.synorel.ibt2.iviewer.model.TransformationRequest;
import org.synorel.ibt2.iviewer.model.TransformationResponse;
import org.synorel.ibt2.iviewer.model.TransformationTemplate;
import org.synorel.ibt2.iviewer.model.TrnsformnParam;
import org.synorel.ibt2.server.ServerPropertyInjection;
import org.synorel.ibt2.server.ServerPropertyInjector;
import org.synorel.iset.instructionset.DataResolver;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * a utility class for all iviewer related operation
 */
public class IViewerUtil implements ServerPropertyInjection {
	private static final Logger LOG = LoggerFactory
			.getLogger(IViewerUtil.class);

	/**
	 * Holds the properties given to inject; every getIViewer* lookup reads from it, so it has to
	 * be set before readProperties runs or the first lookup throws NullPointerException.
	 */
	Properties depProps = null;

	// used when reading from source file
	public static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

	/**
	 * Folder name, relative to the working directory, used by the write helpers when no
	 * destination folder is given.
	 */
	private static final String DIR_TRACE = "trace";

	// supported comp type in iViewer
	public static final String COMP_TYPE_CTL = "CTL"; // control
	/**
	 * FMT names the child component type searched for a component's format file; CTL is the parent
	 * type whose presence makes a component a set-leader in getTransformationTemplate; MSG, HLP,
	 * GIS, DIR and REV form the default collateral list.
	 */
	public static final String COMP_TYPE_FMT = "FMT"; // format
	public static final String COMP_TYPE_HLP = "HLP"; // help
	public static final String COMP_TYPE_MSG = "MSG"; // message
	public static final String COMP_TYPE_GIS = "GIS"; // gis
	public static final String COMP_TYPE_DIR = "DIR"; // dir
	public static final String COMP_TYPE_REV = "REV"; // rev

	// iviewer related
	public static final String PROPERTY_UNIFY_PKG_LIST = "ibt2.server.unify.packages";

	/**
	 * Keys looked up in depProps by the getIViewer* methods; the enabled key must parse as true,
	 * or readProperties fails and the constructor throws.
	 */
	public static final String PROPERTY_IVIEWER_ENABLED = "ibt2.server.iviewer.enabled";
	public static final String PROPERTY_IVIEWER_SERVICE_URL = "ibt2.server.iviewer.service.url";
	public static final String PROPERTY_IVIEWER_CSS_PATH = "ibt2.server.iviewer.css.path";
	public static final String PROPERTY_IVIEWER_JS_PATH = "ibt2.server.iviewer.js.path";
	public static final String PROPERTY_IVIEWER_RESOURCE_PATH = "ibt2.server.iviewer.resource.path";
	public static final String PROPERTY_IVIEWER_FULL_HTML = "ibt2.server.iviewer.full.html";
	public static final String PROPERTY_IVIEWER_TARGET_DEVICE = "ibt2.server.iviewer.target.device";
	public static final String PROPERTY_IVIEWER_PROGRAM_NAME = "ibt2.server.iviewer.program.name";
	public static final String PROPERTY_IVIEWER_REQUESTOR_NAME = "ibt2.server.iviewer.requestor.name";
	public static final String PROPERTY_IVIEWER_SCREEN_WIDTH = "ibt2.server.iviewer.screen.width";
	public static final String PROPERTY_IVIEWER_SCREEN_HEIGHT = "ibt2.server.iviewer.screen.height";
	public static final String PROPERTY_IVIEWER_SERVICE_TIMEOUT = "ibt2.server.iviewer.service.timeout";
	public static final String PROPERTY_IVIEWER_COLLAT_TYPES = "ibt2.server.iviewer.collateral.types";
	public static final String PROPERTY_IVIEWER_INCLUDE_RATIONALE = "ibt2.server.iviewer.include.rationale";

	/**
	 * Set from the enabled property; readProperties throws when it is false, so after a successful
	 * readProperties it is true.
	 */
	private boolean iViewerEnabled = false;
	private String serviceUrl = null;
	private String cssPath = null;
	private String jsPath = null;
	private String resourcePath = null;
	/**
	 * Current screen size sent as transformation parameters; the setters may change it between
	 * requests while the default fields keep the configured values.
	 */
	private String screenWidth = null;
	private String screenHeight = null;
	private String defaultScreenWidth = null;
	private String defaultScreenHeight = null;
	/**
	 * readProperties replaces this initial value with the property value, null included, so
	 * validateProperties checks the property and not this default.
	 */
	private String fullHtml = "false";
	private String targetDevice = null;
	/**
	 * programName and testName are filled only through setProgramName and setTestName, which
	 * substitute defaults for null; readProperties does not touch them, so requests carry null for
	 * them until a setter runs.
	 */
	private String programName = null;
	private String testName = null;
	private String requestorName = null;
	private String serviceTimeout = null;
	/**
	 * Timeout for waiting on the service response; stays 180 seconds unless the timeout property
	 * holds a non-empty integer string, e.g. "30" makes future.get wait 30 seconds.
	 */
	private int serviceTimeoutSec = 180;
	/**
	 * Component type codes that make getTransformationTemplate choose the collateral template.
	 */
	private List<String> collateralTypes = null;
	/**
	 * Checked for presence at startup, but getHtmlItemContent overwrites it with "yes" or "no" on
	 * each call before it is copied into the request.
	 */
	private String includeRationale = "no";

	// keystroke logging switch passed to the iviewer service
	private String includeKeystroke = "no";

	/**
	 * Order matters: properties are handed to the injector first, then initialize reads and
	 * validates them; any missing or invalid setting, or a disabled iViewer, makes construction
	 * throw RuntimeException.
	 */
	public IViewerUtil(Properties props) {
		ServerPropertyInjector.inject(props, this);
		initialize();
	}

	@Override
	public void inject(Properties properties) {
		// Stores the reference only; the values are copied into fields later by readProperties.
		this.depProps = properties;
	}

	@Override
	public void validateProperties() {
		// Only the service URL, resource path, screen width and height, full-HTML flag, target
		// device, requestor name and rationale flag are required; CSS path, JS path, timeout and
		// collateral types may be absent.
		try {
			if (serviceUrl == null || serviceUrl.length() <= 0) {
				throw new Exception("Service url not found");
			}
			if (resourcePath == null || resourcePath.length() <= 0) {
				throw new Exception("Resource path not found");
			}
			if (screenWidth == null || screenWidth.length() <= 0) {
				throw new Exception("Screen width not found");
			}
			if (screenHeight == null || screenHeight.length() <= 0) {
				throw new Exception("Screen height not found");
			}
			if (fullHtml == null || fullHtml.length() <= 0) {
				throw new Exception("FullHtml not found");
			}
			if (targetDevice == null || targetDevice.length() <= 0) {
				throw new Exception("Target device not found");
			}
			if (requestorName == null || requestorName.length() <= 0) {
				throw new Exception("Requestor name not found");
			}
			if (includeRationale == null || includeRationale.length() <= 0) {
				throw new Exception("Include Rationale property not found");
			}
		}

		catch (Throwable t) {
			// Checks stop at the first missing value, and its message is folded into one
			// RuntimeException.
			throw new RuntimeException(
					"IViewer properties are not valid.  Error = "
							+ t.getMessage());
		}
	}

	@Override
	public void readProperties() {
		try {
			// Checked first so that a disabled iViewer aborts before any other property is read.
			this.iViewerEnabled = getIViewerEnabled();
			if (!iViewerEnabled) {
				throw new Exception("IViewer not enabled");
			}

			this.serviceUrl = getIViewerServiceUrl();
			this.cssPath = getIViewerCssPath();
			this.jsPath = getIViewerJsPath();
			this.resourcePath = getIViewerResourcePath();
			this.screenWidth = getIViewerScreenWidth();
			this.screenHeight = getIViewerScreenHeight();
			// Copies the configured size into the default fields so it stays readable after
			// setScreenWidth or setScreenHeight changes the current one.
			this.defaultScreenWidth = this.screenWidth;
			this.defaultScreenHeight = this.screenHeight;
			this.fullHtml = getIViewerFullHtml();
			this.targetDevice = getIViewerTargetDevice();
			this.requestorName = getIViewerRequestorName();
			this.serviceTimeout = getIViewerServiceTimeout();
			if (this.serviceTimeout != null
					&& this.serviceTimeout.length() > 0) {
				// A non-numeric value throws NumberFormatException, which the catch below turns
				// into a RuntimeException.
				this.serviceTimeoutSec = Integer
						.parseInt(this.serviceTimeout);
			}
			this.collateralTypes = getIViewerCollateralTypes();
			this.includeRationale = getIViewerIncludeRationale();
		} catch (Throwable t) {
			// Every failure here, the disabled case included, leaves the fields read so far set
			// and surfaces as one RuntimeException carrying the cause message.
			throw new RuntimeException(
					"IViewer properties can not be read.  Error = "
							+ t.getMessage());
		}
	}

	/**
	 * initialize information for this util class
	 */
	public void initialize() {
		// read all iviewer related properties
		readProperties();

		// validate properties value
		validateProperties();
	}

	/**
	 * read data from file, utilty method for accessing resource file
	 * 
	 * @param path
	 * @return
	 * @throws IOException
	 */
	public static String readFile(String path, Charset encoding)
			throws IOException, URISyntaxException {
		// Resolves path through the system class loader; when the resource is absent
		// getSystemResource returns null and toURI throws NullPointerException. The whole file is
		// read into memory and decoded with the given charset.
		byte[] encoded = Files.readAllBytes(Paths.get(ClassLoader
				.getSystemResource(path).toURI()));
		return new String(encoded, encoding);
	}

	/**
	 * read data from file
	 * 
	 * @param file
	 * @return
	 * @throws IOException
	 */
	public static String readFile(File file, Charset encoding)
			throws IOException, URISyntaxException {
		byte[] encoded = Files.readAllBytes(file.toPath());
		return new String(encoded, encoding);
	}

	/**
	 * write string to file
	 * 
	 * @param fileName
	 * @param strContents
	 */
	public static void writeStrToFile(String fileName, String strContents) {
		// A null folder sends the file into ./trace under the working directory.
		writeStrToFile(fileName, strContents, null);
	}

	/**
	 * write string to file
	 * 
	 * @param fileName
	 * @param strContents
	 * @param destFolder
	 */
	public static void writeStrToFile(String fileName, String strContents,
			File destFolder) {
		BufferedOutputStream bs = null;
		File outFile = null;
		try {
			// With no folder the ./trace directory is created if missing and the name is joined to
			// it; with a folder the name is joined to its absolute path. An existing file of that
			// name is overwritten.
			if (destFolder == null) {
				// create trace directory for writing debug data
				File folderTrace = new File("." + File.separator + DIR_TRACE);
				folderTrace.mkdirs();
				fileName = "." + File.separator + IViewerUtil.DIR_TRACE
						+ File.separator + fileName;
				outFile = new File(fileName);
			} else {
				fileName = destFolder.getAbsolutePath() + File.separator
						+ fileName;
				outFile = new File(fileName);

			}

			// Always encodes as UTF-8, independent of the platform default charset.
			byte[] contents = strContents.getBytes(UTF8_CHARSET);
			if (contents == null) {
				throw new RuntimeException("Content is null.  File '"
						+ fileName + "' can not be created");
			}

			FileOutputStream fs = new FileOutputStream(outFile);
			bs = new BufferedOutputStream(fs);
			bs.write(contents);
			bs.close();
			// Clearing bs after a successful close keeps the finally block from closing it a
			// second time; it closes there only when an exception hit before this point.
			bs = null;
		} catch (Exception e) {
			// Any failure is printed and rethrown unchecked, so callers need not handle
			// IOException.
			e.printStackTrace();
			throw new RuntimeException("File could not be crated.  Error = "
					+ e.getMessage());
		} finally {
			if (bs != null) {
				try {
					bs.close();
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * write byte array to file
	 * 
	 * @param fileName
	 * @param contents
	 */
	public static void writeByteArrayToFile(String fileName, byte[] contents) {
		writeByteArrayToFile(fileName, contents, null);
	}

	/**
	 * write byte array to file
	 * 
	 * @param fileName
	 * @param contents
	 * @param destFolder
	 */
	public static void writeByteArrayToFile(String fileName, byte[] contents,
			File destFolder) {
		BufferedOutputStream bs = null;
		File outFile = null;
		try {
			// Null content is rejected before any folder or file is created.
			if (contents == null) {
				throw new RuntimeException("Content is null.  File '"
						+ fileName + "' can not be created");
			}

			if (destFolder == null) {
				// create trace directory for writing debug data
				File folderTrace = new File("." + File.separator + DIR_TRACE);
				folderTrace.mkdirs();
				fileName = "." + File.separator + IViewerUtil.DIR_TRACE
						+ File.separator + fileName;
				outFile = new File(fileName);
			} else {
				fileName = destFolder.getAbsolutePath() + File.separator
						+ fileName;
				outFile = new File(fileName);

			}

			FileOutputStream fs = new FileOutputStream(outFile);
			bs = new BufferedOutputStream(fs);
			bs.write(contents);
			bs.close();
			bs = null;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("File could not be crated.  Error = "
					+ e.getMessage());
		} finally {
			if (bs != null) {
				try {
					bs.close();
				} catch (Exception ex) {
				}
			}
		}
	}

	private String getFormatContents(String pkgId, String compId,
			DataResolver resolver) throws IOException {
		// Finds the format component as the FMT child of compId in the package dependency data,
		// fetches its bytes through the resolver and decodes them as UTF-8; a component without a
		// format throws RuntimeException. The stream is closed in finally even when decoding
		// fails.
		InputStream is = null;
		try {
			// get format file content
			DependencyCache cache = getDependencyCache(pkgId);
			DependencyData dependencyData = cache.getDependencyData(compId);

			String formatId = dependencyData.getChildComponentId(compId,
					COMP_TYPE_FMT);

			if (formatId == null) {
				throw new RuntimeException("Format file not found for compId = " + compId);
			}

			is = resolver.getData(formatId);
			return IOUtils.toString(is, UTF8_CHARSET);
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}

	/**
	 * If iViewer is enabled, get the html for the item content
	 * 
	 * @param pkgId
	 * @param compId
	 * @param contents
	 * @param resolver
	 * @param includeKeystroke
	 * @return
	 */
	public byte[] getHtmlItemContent(String pkgId, String compId,
			byte[] contents, DataResolver resolver, String includeKeystroke, boolean includeRationalePkgLevel) {
		// Builds one transformation request from the item's control bytes, its format file and the
		// control and format of each set-leader, posts it to the service and returns the HTML text
		// as UTF-8 bytes. Returns null when the service answers with an error entry; any other
		// failure, including a timeout, is rethrown as RuntimeException naming compId.
		byte[] htmlData = null;

		Client client = null;
		Response response = null;
		try {
			String accNum = ServerUtility.getAccessionName(compId);
			LOG.info("AccNum for pkgId-compId {}-{} is {}", pkgId, compId,
					accNum);
			// Without an accession name the item cannot be named in the request, so the call fails
			// before any lookup or network work.
			if (accNum == null) {
				throw new RuntimeException(
						"AccNum can not be found for component id : " + compId);
			}

			// get ctl and fmt file contents
			String contentsCtl = new String(contents, UTF8_CHARSET);

			ItemInfoCache cache = getItemInfoCache(pkgId);
			String includeRationale = "no";
			// Rationale is requested only when the caller allows it at package level and the
			// item-info cache reports a rationale for this component; a missing cache or entry
			// leaves it at "no".
			if (includeRationalePkgLevel && cache != null && cache.getItemInfoCacheData(compId) != null && 
					cache.getItemInfoCacheData(compId).hasRationale()) {
				includeRationale = "yes";
				LOG.info("Pass 'includeRationale' ==> [{}] for compId {}",
						includeRationale, compId);
			}

			// Both flags have to be stored before createRequestWithTrnsformnParams below, which
			// copies these fields into the request parameters.
			this.setIncludeRationale(includeRationale);
			
			this.includeKeystroke = includeKeystroke;

			LOG.debug("Before generating payload-content type={} contents for pkg-id={}, comp-id={}",
					IViewerUtil.COMP_TYPE_FMT,
					pkgId, compId);
			String contentsFmt = getFormatContents(pkgId, compId, resolver);
			LOG.debug("After generating payload-content type={} contents for pkg-id={}, comp-id={}",
					IViewerUtil.COMP_TYPE_FMT,
					pkgId, compId);

			// build transformation request
			org.synorel.ibt2.iviewer.model.ObjectFactory objfactory = new org.synorel.ibt2.iviewer.model.ObjectFactory();

			// add transformation parameters
			TransformationRequest request = createRequestWithTrnsformnParams(objfactory);
			request.setContentFormat(ContentFormat.ETSXML);

			// set item data
			ItemData item = objfactory.createItemData();
			item.setProgram(programName);
			item.setTest(testName);
			// getTransformationTemplate reads the same dependency data as the set-leader lookup
			// below to pick I, SL, SM, CSM or CLTL.
			item.setType(getTransformationTemplate(pkgId, compId));
			item.setName(accNum);
			request.setItem(item);

			// add item data - CTL
			List<ItemData.Data> listItemData = item.getData();
			ItemData.Data content = objfactory.createItemDataData();
			content.setKey(RequestDataElement.contentFile);
			content.setValue(contentsCtl);
			listItemData.add(content);

			// add item data - FMT
			ItemData.Data format = objfactory.createItemDataData();
			format.setKey(RequestDataElement.formatFile);
			format.setValue(contentsFmt);
			listItemData.add(format);

			// build the data structure for set-leader data
			DependencyCache dependencyCache = getDependencyCache(pkgId);
			DependencyData dependencyData = dependencyCache
					.getDependencyData(compId);
			// Each leader id adds one SetLeaderData to the request, in list order; an empty list
			// adds none.
			List<String> setLeaderList = dependencyData
					.getSetLeaderComponentId(compId);

			LOG.debug(
					"Before resolving contents for set-leader list={}, pkg-id={}, comp-id={}",
					setLeaderList.toString(), pkgId, compId);
			// build set-leader list
			for (String setLeaderCompId : setLeaderList) {
				buildSetLeader(request, pkgId, setLeaderCompId, resolver);
			}
			LOG.debug(
					"After resolving contents for set-leader list={}, pkg-id={}, comp-id={}",
					setLeaderList.toString(), pkgId, compId);

			// write request to file for debug
			ObjectMapper mapper = new ObjectMapper().setVisibility(
					JsonMethod.FIELD, JsonAutoDetect.Visibility.ANY)
					.setVisibility(JsonMethod.GETTER,
							JsonAutoDetect.Visibility.NONE)
					.setVisibility(JsonMethod.IS_GETTER,
							JsonAutoDetect.Visibility.NONE);
			// These visibility settings serialize fields directly and ignore getters; this string
			// feeds only the trace file, while the POST body is written by the client's registered
			// JSON provider.
			String strJSONRequest = mapper.writeValueAsString(request);
			if (LOG.isTraceEnabled()) {
				IViewerUtil.writeStrToFile(pkgId + "_" + compId + ".json",
						strJSONRequest);
			}

			// access iviewer service
			LOG.debug(
					"Before establishing IViewer connection for pkg-id={}, comp-id={}",
					pkgId, compId);
			// A new client is built for each call and closed in finally; registering
			// JacksonJsonProvider lets Entity.json write the request as JSON.
			client = ClientBuilder.newBuilder().build()
					.register(JacksonJsonProvider.class);
			WebTarget resourceTarget = client.target(serviceUrl);
			// submit sends the POST asynchronously, and the wait below caps it at
			// serviceTimeoutSec.
			Future<Response> future = resourceTarget.request("application/json")
					.buildPost(javax.ws.rs.client.Entity.json(request))
					.submit();
			response = null;
			String responseBody = "";

			try {
				// A timeout throws TimeoutException, which is logged here and rethrown to the
				// outer catch.
				response = future.get(serviceTimeoutSec, TimeUnit.SECONDS);
				LOG.debug(
						"After receiving response from IViewer for pkg-id={}, comp-id={}",
						pkgId, compId);
			} catch (Exception exp) {
				LOG.error("Service exception. compId = {}", compId, exp);
				throw exp;
			}

			StringBuffer output = new StringBuffer();
			String line = null;
			if ((response != null) && response.hasEntity()) {
				LOG.debug(
						"Before reading response from IViewer for pkg-id={}, comp-id={}",
						pkgId, compId);
				responseBody = response.readEntity(String.class);
				// Lines are concatenated without separators, so line breaks in the body are
				// dropped before JSON parsing; getBytes and InputStreamReader both use the
				// platform default charset, so the text round-trips unchanged.
				ByteArrayInputStream bis = new ByteArrayInputStream(
						responseBody.getBytes());
				InputStreamReader is = new InputStreamReader(bis);
				BufferedReader br = new BufferedReader(is);
				while ((line = br.readLine()) != null) {
					output.append(line);
				}

				if (br != null) {
					br.close();
				}
				if (is != null) {
					is.close();
				}
				if (bis != null) {
					bis.close();
				}
			} else {
				// Reached when the response has no entity: status 500 gets its own message, any
				// other status is reported with its code. A response with an entity is parsed
				// whatever its status.
				int statusCode = response.getStatus();
				if (statusCode == 500) {
					throw new Exception("HTTP error from service");
				}
				throw new Exception("Unknown error from service.  Status Code="
						+ response.getStatus());
			}

			// Only the first data entry is used; an empty data list throws and ends in the outer
			// catch.
			ObjectMapper objMapper = new ObjectMapper();
			TransformationResponse dataResponse = objMapper.readValue(
					output.toString(), TransformationResponse.class);
			TransformationResponse.Data data = dataResponse
					.getData().get(0);

			LOG.debug(
					"After reading response from IViewer for pkg-id={}, comp-id={}",
					pkgId, compId);

			if (LOG.isTraceEnabled()) {
				IViewerUtil.writeStrToFile(pkgId + "_" + compId + ".html",
						data.getText());
			}

			// extract response data
			if (!data.getText().equalsIgnoreCase("ERROR") && 
					data.getType().equalsIgnoreCase("ITEMDATA")) {
				// Success needs text other than "ERROR", compared ignoring case, and type
				// ITEMDATA; e.g. type ITEMDATA with HTML text is returned as UTF-8 bytes, while
				// text "error" takes the else branch.
				htmlData = data.getText().getBytes(UTF8_CHARSET);

				if (LOG.isTraceEnabled()) {
					IViewerUtil.writeStrToFile(pkgId + "_" + compId + ".ctl",
							contentsCtl);
					IViewerUtil.writeStrToFile(pkgId + "_" + compId + ".fmt",
							contentsFmt);
					IViewerUtil.writeStrToFile(pkgId + "_" + compId
							+ "_iviewer_request_json.json",
							objMapper.writeValueAsString(request));
				}

				LOG.trace(
						"IViewer-transformation template set for 'item' comp-id [{}] with [{}]",
						compId, item.getType());
			} else {
				LOG.error(
						"IVIEWER return error for the package-id='{}', component-id='{}'",
						pkgId, compId);
				LOG.error(
						"IVIEWER Error Info : error-code='{}', error-text ='{}', package-id='{}', component-id='{}'",
						data.getCode(), data.getText(), pkgId, compId);
				LOG.error(
						"IVIEWER Transformation Request Info - JSON : [{}]",
						objMapper.writeValueAsString(request));
				// A service-side error is not thrown: null is returned and logged after finally,
				// and the caller decides what to do.
				htmlData = null;

				if (LOG.isTraceEnabled()) {
					IViewerUtil.writeStrToFile(
							pkgId + "_" + compId + "_error.ctl", contentsCtl);
					IViewerUtil.writeStrToFile(
							pkgId + "_" + compId + "_error.fmt", contentsFmt);
					IViewerUtil.writeStrToFile(pkgId + "_" + compId
							+ "_iviewer_request_json.json",
							objMapper.writeValueAsString(request));
				}
			}
		} catch (Throwable t) {
			LOG.error(
					"getHtmlItemContent() : Error while accessing the IViewer Service.  Error = ",
					t);
			// Every failure inside the try, checked or not, becomes one RuntimeException with
			// compId and the cause message; the full stack trace appears only in the log.
			throw new RuntimeException(
					"Fatal error.  Error while accessing the IViewer Service for component : "
							+ compId + ".  Error = " + t.getMessage());
		} finally {
			// Response and client are closed on every path, success or failure.
			if (response != null) {
				response.close();
			}

			// closing the client
			if (client != null) {
				client.close();
			}
		}

		if (htmlData == null) {
			LOG.info(
					"getHtmlItemContent() returning 'NULL' for comp-id [{}] - Fail package loading",
					compId);
		}
		return htmlData;
	}

	/**
	 * build set-leader data
	 * 
	 * @param request
	 * @param pkgId
	 * @param setLeaderCompId
	 */
	private void buildSetLeader(TransformationRequest request, String pkgId,
			String setLeaderCompId, DataResolver resolver) throws IOException {

		// get control data for set-leader
		InputStream is = resolver.getData(setLeaderCompId);
		// Reads the leader's control text through the resolver as UTF-8, then its format via
		// getFormatContents, which throws when the leader has no FMT child.
		String txtContent = IOUtils.toString(is, UTF8_CHARSET);
		is.close();
		if (txtContent == null) {
			throw new RuntimeException(
					"Content data for set-leader not found for the set-leader-id : "
							+ setLeaderCompId);
		}

		// get format data for set-leader
		String txtFormat = getFormatContents(pkgId, setLeaderCompId, resolver);
		if (txtFormat == null) {
			throw new RuntimeException(
					"Format data for set-leader not found for the set-leader-id : "
							+ setLeaderCompId);
		}

		// add set-leader data to the request
		List<SetLeaderData> listSetLeader = request.getSetLeaders();
		org.synorel.ibt2.iviewer.model.ObjectFactory objFactory = new org.synorel.ibt2.iviewer.model.ObjectFactory();
		SetLeaderData setLeader = objFactory
				.createSetLeaderData();

		// Each leader carries template SL, the current program and test names and its own
		// accession name, followed by its control and format entries in that order.
		setLeader.setProgram(this.programName); 
		setLeader.setTest(this.testName);
		setLeader.setType(TransformationTemplate.SL);
		String accNumSetLeader = ServerUtility
				.getAccessionName(setLeaderCompId);
		setLeader.setName(accNumSetLeader);
		listSetLeader.add(setLeader);
		LOG.trace(
				"IViewer-transformation template set for 'set-leader' set-leader-id [{}] with [{}]",
				setLeaderCompId, setLeader.getType());

		List<SetLeaderData.Data> slDataList = setLeader.getData();
		SetLeaderData.Data slDataContent = objFactory.createSetLeaderDataData();
		slDataContent.setKey(RequestDataElement.contentFile);
		slDataContent.setValue(txtContent);
		slDataList.add(slDataContent);

		SetLeaderData.Data slDataFormat = objFactory.createSetLeaderDataData();
		slDataFormat.setKey(RequestDataElement.formatFile);
		slDataFormat.setValue(txtFormat);
		slDataList.add(slDataFormat);
	}

	/**
	 * constructs the transformation parameters for a transormation request
	 * 
	 * @param objfactory
	 * @return
	 */
	public TransformationRequest createRequestWithTrnsformnParams(
			org.synorel.ibt2.iviewer.model.ObjectFactory objfactory) {

		// Copies the configured fields into nine key/value parameters in a fixed order: CSS, JS
		// and resource paths, screen width and height, full-HTML flag, target device, rationale
		// flag and keystroke switch. Values go in as they stand, so an absent CSS or JS path is
		// sent as null, and the current screen size, not the default, is used.
		TransformationRequest request = objfactory
				.createTransformationRequest();

		List<TransformationRequest.TrnsformnParams> entryList = request.getTrnsformnParams();

		// add cssPath
		TransformationRequest.TrnsformnParams hVarEntry1 = objfactory
				.createTransformationRequestTrnsformnParams();
		hVarEntry1.setKey(TrnsformnParam.cssPath);
		hVarEntry1.setValue(this.cssPath);
		entryList.add(hVarEntry1);

		// add jsPath
		TransformationRequest.TrnsformnParams hVarEntry2 = objfactory
				.createTransformationRequestTrnsformnParams();
		hVarEntry2.setKey(TrnsformnParam.jsPath);
		hVarEntry2.setValue(this.jsPath);
		entryList.add(hVarEntry2);

		// add resourcePath
		TransformationRequest.TrnsformnParams hVarEntry3 = objfactory
				.createTransformationRequestTrnsformnParams();
		hVarEntry3.setKey(TrnsformnParam.resourcePath);
		hVarEntry3.setValue(this.resourcePath);
		entryList.add(hVarEntry3);

		// add screenWidth
		TransformationRequest.TrnsformnParams hVarEntry4 = objfactory
				.createTransformationRequestTrnsformnParams();
		hVarEntry4.setKey(TrnsformnParam.screenWidth);
		hVarEntry4.setValue(this.screenWidth);
		entryList.add(hVarEntry4);

		// add screenHeight
		TransformationRequest.TrnsformnParams hVarEntry5 = objfactory
				.createTransformationRequestTrnsformnParams();
		hVarEntry5.setKey(TrnsformnParam.screenHeight);
		hVarEntry5.setValue(this.screenHeight);
		entryList.add(hVarEntry5);

		// add fullHTML
		TransformationRequest.TrnsformnParams hVarEntry6 = objfactory
				.createTransformationRequestTrnsformnParams();
		hVarEntry6.setKey(TrnsformnParam.fullHTML);
		hVarEntry6.setValue(this.fullHtml);
		entryList.add(hVarEntry6);

		// add targetDevice
		TransformationRequest.TrnsformnParams hVarEntry7 = objfactory
				.createTransformationRequestTrnsformnParams();
		hVarEntry7.setKey(TrnsformnParam.targetDevice);
		hVarEntry7.setValue(this.targetDevice);
		entryList.add(hVarEntry7);

		// add includeRationale
		TransformationRequest.TrnsformnParams hVarEntry8 = objfactory
				.createTransformationRequestTrnsformnParams();
		hVarEntry8.setKey(TrnsformnParam.includeRationale);
		hVarEntry8.setValue(this.includeRationale);
		entryList.add(hVarEntry8);

		// add includeKeystroke switch
		TransformationRequest.TrnsformnParams hVarEntry9 = objfactory
				.createTransformationRequestTrnsformnParams();
		hVarEntry9.setKey(TrnsformnParam.keyStrokeLoggingSwitch);
		hVarEntry9.setValue(this.includeKeystroke);
		entryList.add(hVarEntry9);

		// add requestor
		request.setRequestor(requestorName);

		return request;
	}

	/**
	 * get the transformation template type
	 * 
	 * @param compId
	 * @return
	 */
	public TransformationTemplate getTransformationTemplate(String pkgId,
			String compId) {
		// Throws NullPointerException when neither cache layer knows pkgId, since the result is
		// dereferenced directly.
		DependencyCache dependencyCache = getDependencyCache(pkgId);
		DependencyData dependencyData = dependencyCache
				.getDependencyData(compId);

		// the transformation type is based on the collateral type and the
		// set-leader relations of the component
		String type = compId.substring(17, 20);
		// The three characters at indices 17 to 19 of compId are matched against collateralTypes;
		// a shorter compId throws StringIndexOutOfBoundsException. Precedence is collateral
		// (CLTL), then a CTL parent (SL), then the set-leader count: one gives SM, more gives CSM,
		// none keeps I; e.g. a non-collateral id with no CTL parent and two leaders yields CSM.
		TransformationTemplate template = TransformationTemplate.I;

		// check whether collateral type
		if (collateralTypes.contains(type)) {
			template = TransformationTemplate.CLTL;
		} else if (dependencyData.getParentComponentId(compId,
				IViewerUtil.COMP_TYPE_CTL) != null) {
			// component is itself a set-leader
			template = TransformationTemplate.SL;
		} else {
			List<String> leaderList = dependencyData
					.getSetLeaderComponentId(compId);
			if (leaderList.size() == 1) {
				template = TransformationTemplate.SM;
			} else if (leaderList.size() > 1) {
				template = TransformationTemplate.CSM;
			}

		}

		return template;
	}

	public boolean getIViewerEnabled() {
		// Boolean.parseBoolean gives true only for "true" in any case; a missing key or any other
		// text means disabled. This and the other lookups use Hashtable.get, so defaults held by
		// the Properties object are not consulted and a non-String value fails the cast.
		String enabled = (String) depProps.get(PROPERTY_IVIEWER_ENABLED);
		return Boolean.parseBoolean(enabled);
	}

	public String getIViewerServiceUrl() {
		return (String) depProps.get(PROPERTY_IVIEWER_SERVICE_URL);
	}

	public String getIViewerCssPath() {
		return (String) depProps.get(PROPERTY_IVIEWER_CSS_PATH);
	}

	public String getIViewerJsPath() {
		return (String) depProps.get(PROPERTY_IVIEWER_JS_PATH);
	}

	public String getIViewerResourcePath() {
		return (String) depProps.get(PROPERTY_IVIEWER_RESOURCE_PATH);
	}

	public String getIViewerFullHtml() {
		return (String) depProps.get(PROPERTY_IVIEWER_FULL_HTML);
	}

	public String getIViewerTargetDevice() {
		return (String) depProps.get(PROPERTY_IVIEWER_TARGET_DEVICE);
	}

	public String getIViewerProgramName(String packageId) {

		// Takes the first three characters of packageId, e.g. "ABCDEF01" gives "ABC"; a null or
		// shorter id is caught, logged and yields null.
		String progName = null;
		try {
			// program name is the first three characters of the package id
			progName = packageId.substring(0, 3);
		} catch (Throwable t) {
			LOG.info("Program Name cannot be read from Pkg ID , Error", t);
		}
		return progName;
	}

	public String getIViewerTestName(String packageId) {
		// For "ABCDEF01" this returns "DEF"; an id shorter than six characters gives null after
		// logging.
		String testName = null;
		try {
			// test name is characters 3 to 5 of the package id
			testName = packageId.substring(3, 6);
		} catch (Throwable t) {
			LOG.info("Test Name cannot be read from Pkg ID , Error", t);
		}
		return testName;
	}

	public String getIViewerRequestorName() {
		return (String) depProps.get(PROPERTY_IVIEWER_REQUESTOR_NAME);
	}

	public String getIViewerScreenWidth() {
		return (String) depProps.get(PROPERTY_IVIEWER_SCREEN_WIDTH);
	}

	public String getIViewerScreenHeight() {
		return (String) depProps.get(PROPERTY_IVIEWER_SCREEN_HEIGHT);
	}

	public String getIViewerServiceTimeout() {
		return (String) depProps.get(PROPERTY_IVIEWER_SERVICE_TIMEOUT);
	}

	/**
	 * get collateral types
	 * 
	 * @return
	 */
	public List<String> getIViewerCollateralTypes() {
		List<String> collateralList = null;
		// A present value is passed to StringHelper.getList with a comma separator; a missing
		// value or any failure falls back to the five default collateral types.
		try {
			String list = (String) depProps.get(PROPERTY_IVIEWER_COLLAT_TYPES);
			if (list != null) {
				collateralList = StringHelper.getList(list, ",");
			} else {
				// Arrays.asList yields a fixed-size list, so callers cannot add to the default.
				collateralList = Arrays.asList(COMP_TYPE_MSG, // message
						COMP_TYPE_HLP, // help
						COMP_TYPE_GIS, // gis
						COMP_TYPE_DIR, // dir
						COMP_TYPE_REV // rev
				);
			}
		} catch (Throwable t) {
			collateralList = Arrays.asList(COMP_TYPE_MSG, // message
					COMP_TYPE_HLP, // help
					COMP_TYPE_GIS, // gis
					COMP_TYPE_DIR, // dir
					COMP_TYPE_REV // rev
			);
		}

		return collateralList;
	}

	/**
	 * get the screen width setting
	 * @return
	 */
	public String getScreenWidth() {
		return screenWidth;
	}

	/**
	 * set the screen width
	 * @param screenWidth
	 */
	public void setScreenWidth(String screenWidth) {
		// Changes the size sent with later requests; the default fields keep the configured value.
		this.screenWidth = screenWidth;
	}

	/**
	 * get screen height setting
	 * @return
	 */
	public String getScreenHeight() {
		return screenHeight;
	}

	/**
	 * set screen height
	 * @param screenHeight
	 */
	public void setScreenHeight(String screenHeight) {
		this.screenHeight = screenHeight;
	}

	/**
	 * get the default screen width
	 * @return
	 */
	public String getDefaultScreenWidth() {
		return defaultScreenWidth;
	}

	/**
	 * set the default screen width, default settings
	 * @param defaultScreenWidth
	 */
	public void setDefaultScreenWidth(String defaultScreenWidth) {
		this.defaultScreenWidth = defaultScreenWidth;
	}

	/**
	 * get the default screen height
	 * @return
	 */
	public String getDefaultScreenHeight() {
		return defaultScreenHeight;
	}

	/**
	 * set the default screen height
	 * @param defaultScreenHeight
	 */
	public void setDefaultScreenHeight(String defaultScreenHeight) {
		this.defaultScreenHeight = defaultScreenHeight;
	}

	public String getIViewerIncludeRationale() {
		return (String) depProps.get(PROPERTY_IVIEWER_INCLUDE_RATIONALE);
	}

	/**
	 * set the service url
	 * @param serviceUrl
	 */
	public void setServiceUrl(String serviceUrl) {
		// Overrides the configured URL for later calls without passing it through
		// validateProperties.
		this.serviceUrl = serviceUrl;
	}
    
	/**
	 * set whether rationale will be included in engine result or not
	 * @param includeRationale
	 */    
    public void setIncludeRationale(String includeRationale) {
    	// getHtmlItemContent overwrites this on each call, so a value set here reaches only
    	// requests built directly through createRequestWithTrnsformnParams.
    	this.includeRationale = includeRationale;
    }
	
	// Utility methods
	private DependencyCache getDependencyCache(String pkgId) {
		DependencyCache dependencyCache = null;
		// The CacheManager entry is preferred; CacheLoader is asked only when it has none, and its
		// result may still be null, so the package must be known to one of them.
		dependencyCache = CacheManager.getInstance().getDependencyCache(pkgId);
		if (dependencyCache != null) {
			return dependencyCache;
		}
		dependencyCache = CacheLoader.getInstance().getDependencyCache(pkgId);
		return dependencyCache;
	}
	
	private ItemInfoCache getItemInfoCache(String pkgId) {
		ItemInfoCache itemInfoCache = null;
		// Same lookup order as getDependencyCache; a null result is tolerated by
		// getHtmlItemContent, which then sends no rationale.
		itemInfoCache = CacheManager.getInstance().getItemInfoCache(pkgId);
		if (itemInfoCache != null) {
			return itemInfoCache;
		}
		itemInfoCache = CacheLoader.getInstance().getItemInfoCache(pkgId);
		return itemInfoCache;
	}

	/**
	 * @return the programName
	 */
	public String getProgramName() {
		return programName;
	}

	/**
	 * @param programName the programName to set
	 */
	public void setProgramName(String programName) {
		this.programName = programName;
		// A null name is replaced by the fixed default, so getProgramName returns non-null once
		// this setter has run.
		if (this.programName == null) {
			this.programName = "IBT2-PROGRAM";
		}
	}

	/**
	 * @return the testName
	 */
	public String getTestName() {
		return testName;
	}

	/**
	 * @param testName the testName to set
	 */
	public void setTestName(String testName) {
		this.testName = testName;
		
		// Null falls back to "XML", so getTestName returns non-null once this setter has run.
		if (this.testName == null) {
			this.testName = "XML";
		}
	}
}
