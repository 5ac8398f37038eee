package org.synorel.ibt.utilities.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.synorel.ibt.delivery.client.collector.Dumper;
import org.synorel.ibt.delivery.common.collector.Payload;
import org.synorel.ibt.delivery.localserver.client.LSServiceClient;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.internal.services.ibis.draftpkg.rest.DraftPackageRestServiceIT;
import org.synorel.ibt.plugin.client.Progress;
import org.synorel.ibt.registration.RegistrationServiceIT;
import org.synorel.util.encryption.EncryptionHelper;

/**
 * The admin pages, reached as their forms and links reach them, on data made the way the server gets it: appointments
 * of the registration service, result folders uploaded as a cache proxy does and processed by the result process page
 * (folder date 20261212, test start 12/12/2026 noon), collector dumps of a client, the installers the server's S3
 * store holds. The S3 store's own address (S3Proxy, for a media file) is ibt.s3.url, the program screen folder
 * ibt.screen.data.dir.
 */
class AdminPagesIT {

	private static final String SERVER = System.getProperty("ibt.server.url", "http://localhost:8080");
	private static final String S3 = System.getProperty("ibt.s3.url", "http://localhost:7000");
	private static final String SCREEN_DIR = System.getProperty("ibt.screen.data.dir", "/tmp/ibt/screen");
	private static final String DATE = "20261212";
	private static final String[] UPLOADED = new String[2];

	private static HttpURLConnection open(String path) throws Exception {
		HttpURLConnection page = (HttpURLConnection) new URL(SERVER + path).openConnection();
		page.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("level4:level4pw".getBytes()));
		page.setInstanceFollowRedirects(false);
		return page;
	}

	/** an admin page of /ibt (BASIC login level4), posted the form if one is given */
	private static String adminPage(String path, String form) throws Exception {
		HttpURLConnection page = open("/ibt/" + path);
		if (form != null) {
			page.setDoOutput(true);
			page.getOutputStream().write(form.getBytes(StandardCharsets.ISO_8859_1));
		}
		assertEquals(200, page.getResponseCode(), path);
		return new String(page.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
	}

	/** two appointments tested on 12/12/2026 whose folders a cache proxy uploaded, processed by the result process page */
	@BeforeAll
	static void uploadedAndProcessedResults() throws Exception {
		LSServiceClient client = new LSServiceClient(SERVER + "/ibt");
		try {
			String token = RegistrationServiceIT.soap("/ibt/services/prometric/CacheProxyTokenService", true,
					"http://prometric.services.external.ibt.synorel.org/",
					"<p:getCPToken><cacheProxyId>CPADMIN</cacheProxyId><siteCode>LOCAL01</siteCode><labCode>1</labCode></p:getCPToken>")
					.replaceAll(".*<return>(.*)</return>.*", "$1");
			Properties settings = (Properties) client.authenticateAndGetSiteAttributes(token,
					new HashMap<String, String>(Map.of("system.version", "1")), Boolean.FALSE, Integer.valueOf(0)).get(0);
			String secret = settings.getProperty("ibt.cache.server.encryption.key.secret");
			for (int i = 0; i < UPLOADED.length; i++) {
				String appointment = UPLOADED[i] = RegistrationServiceIT.register();
				TestAppointmentData data = new TestAppointmentData(appointment, "SIM", 1, 500);
				data.setTestStartDate(Timestamp.valueOf("2026-12-12 12:00:00"));
				byte[] appointmentBin = ServerUtility.convertObjectToByte(EncryptionHelper.encryptObject(data,
						EncryptionHelper.generateSecretKey(ServerUtility.generateKeyPassword(appointment, secret))));
				String candDir = "1/" + DATE + "/LOCAL01/SIM-" + appointment;
				@SuppressWarnings("unchecked")
				HashMap<String, Object>[] upload = new HashMap[] { uploadFile(candDir + "/appointment.bin", appointmentBin),
						uploadFile(candDir + "/status.txt", "500".getBytes()) };
				assertTrue(client.uploadData(upload));
			}
		} finally {
			client.closeSession();
		}
		String form = "submit_type=PROCESS&appointment=&rg_sys=All&date=&status=All&version=1&sort=a.APNTMT_NO&sort_order=ASC";
		for (String appointment : UPLOADED) {
			form += "&check_process=" + DATE + "/LOCAL01/SIM-" + appointment;
		}
		assertTrue(adminPage("LocalServerResultProcessServlet", form).contains("Result Processed"));
	}

	private static HashMap<String, Object> uploadFile(String name, byte[] data) {
		HashMap<String, Object> file = new HashMap<String, Object>();
		file.put("DataType", "File");
		file.put("FileName", name);
		file.put("Data", data);
		return file;
	}

	@Test
	void resultProcessListsTheFoldersOfADateAndTheirLog() throws Exception {
		String list = adminPage("LocalServerResultProcessServlet?submit_type=GET_DATA&appointment=&rg_sys=All&date=" + DATE
				+ "&status=All&version=1&sort=a.APNTMT_NO&sort_order=ASC", null);
		assertFalse(list.contains(">0 Records"), list);
		Matcher log = Pattern.compile("openLog\\('" + UPLOADED[1] + "','SIM',(\\d+)\\)").matcher(list);
		assertTrue(list.contains(DATE + "/LOCAL01/SIM-" + UPLOADED[0]) && log.find(), list);

		String logPage = adminPage("LocalServerResultProcessLogServlet?candidate_id=" + UPLOADED[1] + "&rg_id=SIM&sequence="
				+ log.group(1), null);
		assertTrue(logPage.contains(DATE + "/LOCAL01/SIM-" + UPLOADED[1]) && logPage.contains("<pre>"), logPage);
	}

	@Test
	void mediaFilesOfACandidateAreListedAndDownloaded() throws Exception {
		// a spoken response as the server keeps it in its S3 store: media/<test date>/<regsys>-<appointment>/
		String key = DATE + "/SIM-" + UPLOADED[0] + "/SIM-" + UPLOADED[0] + "-SECTION1.ogg";
		byte[] audio = "OggS sample".getBytes();
		HttpURLConnection put = (HttpURLConnection) new URL(S3 + "/ibt_results/media/" + key).openConnection();
		put.setRequestMethod("PUT");
		put.setDoOutput(true);
		put.getOutputStream().write(audio);
		assertEquals(200, put.getResponseCode());

		String list = adminPage("MediaFileServlet?candidate_id=" + UPLOADED[0] + "&regid=SIM", null);
		assertTrue(list.contains("<a href=\"DownloadMediaServlet?fileName=" + key + "\">"), list);
		HttpURLConnection download = open("/ibt/DownloadMediaServlet?fileName=" + key);
		assertEquals(200, download.getResponseCode());
		assertArrayEquals(audio, download.getInputStream().readAllBytes());
	}

	@Test
	void noteFormAllocationListsAppointmentsAndTakesTheirFormCodes() throws Exception {
		String appointment = RegistrationServiceIT.register();
		String today = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
		String search = "NoteFormAllocationServlet?version=1&admin_start_date=" + today + "&admin_end_date=" + today;
		assertTrue(adminPage(search + "&searchType=packages&packageCode=GRE", null).contains("\"GREPPTPP100001000PKG001\""));
		String csv = adminPage(search + "&searchType=download&packagecode=GREPPTPP100001000PKG001", null);
		String row = csv.lines().filter(line -> line.contains(appointment + "-SIM")).findFirst().orElse("");
		assertTrue(row.contains(",GREPPTPP100001000PKG001,LOCAL01,"), csv);

		// the downloaded file with a form code filled in, uploaded as the page's file form sends it
		HttpURLConnection upload = open("/ibt/NoteFormAllocationServlet?searchType=uploadfile");
		upload.setDoOutput(true);
		upload.setRequestProperty("Content-Type", "multipart/form-data; boundary=AdminPagesIT");
		try (OutputStream out = upload.getOutputStream()) {
			out.write(("--AdminPagesIT\r\nContent-Disposition: form-data; name=\"file\"; filename=\"form.csv\"\r\n\r\n"
					+ csv.lines().findFirst().get() + "\n" + row.substring(0, row.lastIndexOf(',')) + ",FORM01\n\r\n--AdminPagesIT--\r\n")
					.getBytes(StandardCharsets.ISO_8859_1));
		}
		assertEquals(302, upload.getResponseCode());
		HttpURLConnection result = open(new URL(upload.getHeaderField("Location")).getPath());
		result.setRequestProperty("Cookie", upload.getHeaderField("Set-Cookie").split(";")[0]);
		assertTrue(new String(result.getInputStream().readAllBytes()).contains("File Uploaded Successfully"));

		String status = adminPage(search + "&searchType=status&packagecode=GREPPTPP100001000PKG001", null);
		assertTrue(status.matches("(?s).*" + appointment + ".*FORM01.*"), status);
	}

	@Test
	void noteFormAllocationTakesARowWhosePackageCenterAndFormCellsAreEmpty() throws Exception {
		String appointment = RegistrationServiceIT.register();
		String today = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
		String csv = adminPage("NoteFormAllocationServlet?version=1&admin_start_date=" + today + "&admin_end_date=" + today
				+ "&searchType=download&packagecode=GREPPTPP100001000PKG001", null);
		String row = csv.lines().filter(line -> line.contains(appointment + "-SIM")).findFirst().orElse("");

		HttpURLConnection upload = open("/ibt/NoteFormAllocationServlet?searchType=uploadfile");
		upload.setDoOutput(true);
		upload.setRequestProperty("Content-Type", "multipart/form-data; boundary=AdminPagesIT");
		try (OutputStream out = upload.getOutputStream()) {
			out.write(("--AdminPagesIT\r\nContent-Disposition: form-data; name=\"file\"; filename=\"form.csv\"\r\n\r\n"
					+ csv.lines().findFirst().get() + "\n" + row.substring(0, row.indexOf(",GREPPTPP100001000PKG001,")) + ",,,\n\r\n--AdminPagesIT--\r\n")
					.getBytes(StandardCharsets.ISO_8859_1));
		}
		assertEquals(302, upload.getResponseCode());
		HttpURLConnection result = open(new URL(upload.getHeaderField("Location")).getPath());
		result.setRequestProperty("Cookie", upload.getHeaderField("Set-Cookie").split(";")[0]);
		assertTrue(new String(result.getInputStream().readAllBytes()).contains("File Uploaded Successfully"));
	}

	@Test
	void collectorUploadSearchFindsTheDumpsOfTheDay(@TempDir Path dir) throws Exception {
		System.setProperty("ibt.collector.servlet.url", SERVER + "/collector/CollectorServlet");
		AtomicBoolean flushed = new AtomicBoolean();
		Progress progress = (Progress) Proxy.newProxyInstance(Progress.class.getClassLoader(),
				new Class<?>[] { Progress.class }, (p, method, args) -> {
					if (method.getName().equals("ended")) {
						flushed.set((Boolean) args[0]);
					}
					return method.getReturnType() == int.class ? 0 : null;
				});
		File log = Files.writeString(dir.resolve("client.log"), "admin pages test log line\n").toFile();
		Dumper.resetSingleton();
		Dumper.flush(Payload.create(new File[] { log }, null), progress);
		Dumper.getFlushThread().join(60000);
		assertTrue(flushed.get());

		String today = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
		String page = adminPage("CollectorUploadSearchServlet?searchType=search&start_date=" + today + "&end_date=" + today
				+ "&regsysid=SYS&sort_by=UPLD_DTM&order=DESC", null);
		assertFalse(page.contains("Total number of rows returned: 0"), page);
		assertTrue(page.contains("Total number of rows returned: ") && page.contains(">ZipFile<"), page);
	}

	@Test
	void cdnContentRedirectsToTheInstallerTheIniFileNames() throws Exception {
		HttpURLConnection page = open("/ibt/CDNContentServlet?inifileKey=iaswks_ini&component=IASWKS");
		assertEquals(302, page.getResponseCode());
		assertTrue(page.getHeaderField("Location").matches("https://.*/ibt_results/installer/wks/1/iaswks-setup\\.txt"),
				page.getHeaderField("Location"));
	}

	@Test
	void programSpecificScreenRefreshLoadsTheScreenFilesOfTheProgram() throws Exception {
		Path screen = Paths.get(SCREEN_DIR, "gre", "policy_screen_1.txt");
		Files.createDirectories(screen.getParent());
		Files.writeString(screen, "<p>Policy</p>");
		try {
			String page = adminPage("ProgramSpecificDataServlet", "psd_type=PROGRAM+SPECIFIC+SCREEN+REFRESH");
			assertTrue(page.matches("(?s).*CLEP Policy Screen.*>GRE<.*\\.poli<.*"), page);
		} finally {
			Files.delete(screen);
		}
	}

	@Test
	void adminDataOfTheMstSampleLinksToTheAdjustedDatesOfItsAcd() throws Exception {
		String testSet = "CLIHUMSTP00002000TSS001";
		String admin = DraftPackageRestServiceIT.ADMIN;
		int version = DraftPackageRestServiceIT.loadedDraft().getTestSetAdminData(testSet).getACDVersion(admin);
		String content = adminPage("AdminDataContentServlet?package=" + DraftPackageRestServiceIT.PACKAGE + "&test_set_id="
				+ testSet, null);
		Matcher link = Pattern.compile("<a href='(AdminDataDetailServlet\\?[^']*)'>").matcher(content);
		assertTrue(content.contains("<option value='" + admin + "'>") && link.find(), content);
		assertTrue(link.group(1).endsWith("&admin_code=" + admin + "&xml=ACDDATE&acd_version=" + version), link.group(1));

		// the ACD's one relative day of 20 days, moved to the start of the draft's admin
		String detail = adminPage(link.group(1), null);
		assertTrue(detail.matches("(?s).*>\\d{4}-\\d\\d-\\d\\d 00:00:00\\.0<.*>\\d{4}-\\d\\d-\\d\\d 23:59:59\\.999<.*"), detail);
	}

	@Test
	void serverUtilitiesFramesShowTheNamedPageAndItsTitle() throws Exception {
		HttpURLConnection frames = (HttpURLConnection) new URL(SERVER + "/data/index.jsp?page=CacheManagerServlet").openConnection();
		String index = new String(frames.getInputStream().readAllBytes());
		assertTrue(index.contains("name='title'") && index.contains("src='/ibt/CacheManagerServlet'"), index);
		assertTrue(adminPage("CacheManagerServlet", null).contains("iBT Server Cache Management"));
		HttpURLConnection title = (HttpURLConnection) new URL(SERVER
				+ "/ibt/server_util/title.jsp?header=iBT%20Server%20Utilities%20-%20Master%20Package%20List").openConnection();
		assertTrue(new String(title.getInputStream().readAllBytes()).contains("<b>iBT Server Utilities - Master Package List</b>"));
	}
}
