/*
 * Sends appointment registrations and cancellations as JSON over HTTP POST to one configured
 * endpoint and parses the JSON reply. Each public post method first builds a request object, then
 * opens a fresh connection for every attempt. It adds a Basic authorization header from
 * setUsernamePassword, writes the Gson-serialized body and reads the whole reply into the shared
 * response model. The endpoint URL, user name and key come from a Properties object stored among
 * the system properties under ibt.cacheproxy.properties. A failed attempt is retried at once, up
 * to four attempts in all, before a generic Exception is thrown.
 */
package org.synorel.ibt.rest.client;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.apache.commons.codec.binary.Base64;
import org.synorel.ibt.note.mursion.model.Address;
import org.synorel.ibt.note.mursion.model.Appointment;
import org.synorel.ibt.note.mursion.model.AppointmentTransaction;
import org.synorel.ibt.note.mursion.model.Candidate;
import org.synorel.ibt.note.mursion.model.CandidateName;
import org.synorel.ibt.note.mursion.model.MursionRegistrationRequest;
import org.synorel.ibt.note.mursion.model.MursionRegistrationResponse;
import org.synorel.ibt.note.mursion.model.Site;
import org.synorel.ibt.note.mursion.model.cancel.MursionRegistrationCancelRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegistrationToMursionRestClient
{

	private final static Logger logger = LoggerFactory.getLogger(RegistrationToMursionRestClient.class);

	/**
	 * These three fields read a Properties object stored as a system property; if that entry is
	 * missing, construction throws NullPointerException, and if it is not a Properties,
	 * construction throws ClassCastException.
	 */
	private String mursionRsURL = ((Properties) System.getProperties().get("ibt.cacheproxy.properties"))
			.getProperty("noteapi.mursioninsertcandidatedataservice");

	private String mursionRsUsername = ((Properties) System.getProperties().get("ibt.cacheproxy.properties"))
			.getProperty("noteapi.mursionRsUsername");

	private String mursionRsAuthKey = ((Properties) System.getProperties().get("ibt.cacheproxy.properties"))
			.getProperty("noteapi.mursionRsAuthKey");

	private static String POST = "POST";

	private static String CONTENT_TYPE = "Content-Type";

	private static String ACCEPT = "Accept";

	private static String APPLICATION_JSON = "application/json";

	/**
	 * Fixed values placed in every registration request: the site address, candidate name and
	 * candidate id never vary, and only the appointment number, date, site code and registration
	 * system id come from the caller.
	 */
	private static String ADDRESS_LINE1 = "100 Example Ave";

	private static String ADDRESS_CITY = "Sampletown";

	private static String ADDRESS_COUNTRY = "USA";

	private static String ADDRESS_ZIPCODE = " 00000";

	private static String ADDRESS_STATE = "NJ";

	private static String FIRST_NAME = "RoundTrip";

	private static String LAST_NAME = "Demo";

	private static String MIDDLE_NAME = "A";

	private static String CANDIDATE_ID = "10936803";

	private static String SITE_NAME = "Example Ave - testing company";

	private static String TESTING_CODE = "001";

	private static String PROGRAM_CODE = "NOT";

	private static String MESSAGE_ID = "0000000";

	private static String REG_METHOD = "Web";

	/**
	 * Transaction type strings sent in the body to tell a new registration from a cancellation.
	 */
	private static String TRANSACTION_TYPE_NEW	= "new";
	
	private static String TRANSACTION_TYPE_CANCEL	= "cancel";
	

	public RegistrationToMursionRestClient()
	{
		super();
		// The constructor reads the same three settings again after the field initializers have
		// read them; both reads happen during construction, so later changes to the system
		// properties are not seen by this instance.
		this.mursionRsURL = ((Properties) System.getProperties().get("ibt.cacheproxy.properties"))
				.getProperty("noteapi.mursioninsertcandidatedataservice");

		this.mursionRsUsername = ((Properties) System.getProperties().get("ibt.cacheproxy.properties"))
				.getProperty("noteapi.mursionRsUsername");

		this.mursionRsAuthKey = ((Properties) System.getProperties().get("ibt.cacheproxy.properties"))
				.getProperty("noteapi.mursionRsAuthKey");
	}

	/**
	 * The request is built once and reused on every retry, so each attempt sends the same body,
	 * and its transaction date is the time the request was built, not the time of the attempt.
	 */
	public MursionRegistrationResponse postRegistrationToMursion(String appointmentNo, Date apptDate, String siteCode,
			String regSysId) throws Exception
	{
		MursionRegistrationRequest request = this.populateCandidateData(appointmentNo, apptDate, siteCode, regSysId,TRANSACTION_TYPE_NEW);
		// retryCount counts failures already retried: it goes 0, 1, 2, 3 across four attempts, and
		// the fourth failure, which finds 3, throws.
		int retryCount = 0;

		while (true)
		{
			OutputStream os = null;
			HttpURLConnection conn = null;
			InputStream is = null;
			BufferedReader br = null;
			try
			{
				URL url = new URL(mursionRsURL);
				conn = (HttpURLConnection) url.openConnection();
				conn.setDoOutput(true);
				conn.setRequestMethod(POST);
				conn.setRequestProperty(CONTENT_TYPE, APPLICATION_JSON);
				conn.setRequestProperty(ACCEPT, APPLICATION_JSON);
				// Connecting and reading the reply each time out after the same interval.
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setUseCaches(false);
				// The header must be set before getOutputStream opens the connection, because
				// request properties cannot be changed after that.
				setUsernamePassword(conn, mursionRsUsername, mursionRsAuthKey);
				Gson gson = new Gson();
				String requestBody = gson.toJson(request);
				logger.debug("CreateMursionSessionRestClient: while retryCount try requestBody : {}", requestBody);
				os = conn.getOutputStream();
				// getBytes uses the platform default charset, so how non-ASCII characters in the
				// body are encoded depends on the JVM's setting.
				os.write(requestBody.getBytes());
				os.flush();
				is = conn.getInputStream();
				// An HTTP error status makes the getInputStream call above throw IOException, so a
				// rejection by the server is retried just like a network failure.
				br = new BufferedReader(new InputStreamReader((is)));
				StringBuffer sb = new StringBuffer();
				String line = "";
				// readLine drops line terminators, so a multi-line reply is joined into one
				// string, which Gson still parses as the same JSON.
				while ((line = br.readLine()) != null)
				{
					sb.append(line);
				}
				// Gson returns null for an empty reply, so callers can receive a null response.
				MursionRegistrationResponse response = gson.fromJson(sb.toString(), MursionRegistrationResponse.class);
				return response;
			}
			catch (Exception ex)
			{
				logger.error(" [RegistrationToMursionRestClient] [postRegistrationToMursion] [Error : ] ", ex);
				logger.error(" [RegistrationToMursionRestClient] [postRegistrationToMursion] [Error : ]  "
						+ ex.getMessage());
				// Attempts follow one another with no delay; each can wait up to 30 s to connect
				// and 30 s to read, so four failing attempts can take about 240 s before the
				// exception.
				if (retryCount < 3)
				{
					retryCount = retryCount + 1;
					continue;
				}
				// The thrown Exception carries no cause; the last failure appears only in the log
				// lines above.
				throw new Exception("[RegistrationToMursionRestClient] [postRegistrationToMursion] [Error]");
			}
			finally
			{
				// Runs after every attempt, including the successful return, so each connection is
				// released before the next try; a failing close is logged at info level and does
				// not change the result.
				try
				{

					if (br != null)
					{
						br.close();
					}
					if (is != null)
					{
						is.close();
					}
					if (os != null)
					{
						os.close();
					}
					if (conn != null)
					{
						conn.disconnect();
					}
				}
				catch (Exception ex)
				{
					logger.info(
							"[RegistrationToMursionRestClient] [postRegistrationToMursion] [Error : in closing connection objects]",
							ex);
				}

			}
		}
	}
	
	
	/**
	 * Cancels an appointment using the same connection, header, retry and parsing steps as the
	 * registration post; only the request body differs, and the reply goes into the same response
	 * type.
	 */
	public MursionRegistrationResponse postRegistrationCancelToMursion(String appointmentNo,  String siteCode,
			String regSysId) throws Exception
	{
		MursionRegistrationCancelRequest request = this.populateCancelAppointmentData(appointmentNo, siteCode, regSysId,TRANSACTION_TYPE_CANCEL);
		int retryCount = 0;

		while (true)
		{
			OutputStream os = null;
			HttpURLConnection conn = null;
			InputStream is = null;
			BufferedReader br = null;
			try
			{
				URL url = new URL(mursionRsURL);
				conn = (HttpURLConnection) url.openConnection();
				conn.setDoOutput(true);
				conn.setRequestMethod(POST);
				conn.setRequestProperty(CONTENT_TYPE, APPLICATION_JSON);
				conn.setRequestProperty(ACCEPT, APPLICATION_JSON);
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setUseCaches(false);
				setUsernamePassword(conn, mursionRsUsername, mursionRsAuthKey);
				Gson gson = new Gson();
				String requestBody = gson.toJson(request);
				logger.debug("CreateMursionSessionRestClient: while retryCount try requestBody : {}", requestBody);
				os = conn.getOutputStream();
				os.write(requestBody.getBytes());
				os.flush();
				is = conn.getInputStream();
				br = new BufferedReader(new InputStreamReader((is)));
				StringBuffer sb = new StringBuffer();
				String line = "";
				while ((line = br.readLine()) != null)
				{
					sb.append(line);
				}
				return gson.fromJson(sb.toString(), MursionRegistrationResponse.class);
			}
			catch (Exception ex)
			{
				logger.error(" [RegistrationToMursionRestClient] [postRegistrationCancelToMursion] [Error : ] ", ex);
				logger.error(" [RegistrationToMursionRestClient] [postRegistrationCancelToMursion] [Error : ]  "
						+ ex.getMessage());
				if (retryCount < 3)
				{
					retryCount = retryCount + 1;
					continue;
				}
				throw new Exception("[RegistrationToMursionRestClient] [postRegistrationCancelToMursion] [Error]");
			}
			finally
			{
				try
				{

					if (br != null)
					{
						br.close();
					}
					if (is != null)
					{
						is.close();
					}
					if (os != null)
					{
						os.close();
					}
					if (conn != null)
					{
						conn.disconnect();
					}
				}
				catch (Exception ex)
				{
					logger.info(
							"[RegistrationToMursionRestClient] [postRegistrationCancelToMursion] [Error : in closing connection objects]",
							ex);
				}

			}
		}
	}

	/**
	 * Nests the parts as address into site, site into appointment, and appointment plus candidate
	 * into the transaction; the site time zone offset is fixed at -04:00 whatever siteCode is
	 * given, while the dates are formatted in the JVM's default zone.
	 */
	private MursionRegistrationRequest populateCandidateData(String appointmentNo, Date apptDate, String siteCode,
			String regSysId, String transactionType)
	{
		MursionRegistrationRequest mursionRegistrationRequest = new MursionRegistrationRequest();
		AppointmentTransaction appointmentTransaction = new AppointmentTransaction();
		Address address = new Address();
		Site site = new Site();
		Appointment appointment = new Appointment();
		Candidate candidate = new Candidate();

		CandidateName candidateName = new CandidateName();

		String[] strAddressArray =
		{ ADDRESS_LINE1 };
		address.setAddressLine(strAddressArray);
		address.setCity(ADDRESS_CITY);
		address.setCountryCode(ADDRESS_COUNTRY);
		address.setPostalCode(ADDRESS_ZIPCODE);
		address.setStateProvince(ADDRESS_STATE);

		site.setCenterId(siteCode);
		site.setName(SITE_NAME);
		site.setTimeZoneOffset("-04:00");
		site.setAddress(address);

		appointment.setAppointmentDate(getStringDate(apptDate));
		appointment.setAppointmentID(appointmentNo);
		appointment.setSite(site);
		appointment.setTestingCode(TESTING_CODE);
		appointment.setProgramCode(PROGRAM_CODE);

		appointmentTransaction.setAppointment(appointment);

		candidateName.setFirstName(FIRST_NAME);
		candidateName.setLastName(LAST_NAME);
		candidateName.setMiddleName(MIDDLE_NAME);

		candidate.setCandidateID(CANDIDATE_ID);
		candidate.setCandidateName(candidateName);

		appointmentTransaction.setCandidate(candidate);
		appointmentTransaction.setMessageID(MESSAGE_ID);
		appointmentTransaction.setRegistrationMethod(REG_METHOD);
		appointmentTransaction.setRegistrationSystemCode(regSysId);
		// The transaction date is the build time, formatted the same way as the appointment date.
		appointmentTransaction.setTransactionDate(getStringDate(new Date()));
		appointmentTransaction.setTransactionType(transactionType);

		mursionRegistrationRequest.setAppointmentTransaction(appointmentTransaction);

		return mursionRegistrationRequest;
	}
	
	/**
	 * Cancel requests use their own model classes, which carry only the candidate id, appointment
	 * id and transaction fields, with the appointment nested under the candidate instead of beside
	 * it.
	 */
	private MursionRegistrationCancelRequest populateCancelAppointmentData(String appointmentNo,  String siteCode,
			String regSysId, String transactionType){
		MursionRegistrationCancelRequest mursionRegistrationCancelRequest = new MursionRegistrationCancelRequest();
		org.synorel.ibt.note.mursion.model.cancel.AppointmentTransaction appointmentTransaction = new org.synorel.ibt.note.mursion.model.cancel.AppointmentTransaction();
		org.synorel.ibt.note.mursion.model.cancel.Appointment appointment = new org.synorel.ibt.note.mursion.model.cancel.Appointment();
		org.synorel.ibt.note.mursion.model.cancel.Candidate candidate = new org.synorel.ibt.note.mursion.model.cancel.Candidate();
		candidate.setCandidateID(CANDIDATE_ID);		
		appointment.setAppointmentID(appointmentNo);
		candidate.setAppointment(appointment);
		appointmentTransaction.setCandidate(candidate);
		appointmentTransaction.setMessageID(MESSAGE_ID);
		appointmentTransaction.setRegistrationMethod(REG_METHOD);
		appointmentTransaction.setRegistrationSystemCode(regSysId);
		appointmentTransaction.setTransactionDate(getStringDate(new Date()));
		appointmentTransaction.setTransactionType(transactionType);
		mursionRegistrationCancelRequest.setAppointmentTransaction(appointmentTransaction);
		return mursionRegistrationCancelRequest;
	}

	/**
	 * Produces year-month-day, then a T, then hour-minute-second, with no fraction or zone offset;
	 * a new formatter is made on every call because SimpleDateFormat keeps mutable state and is
	 * not thread-safe.
	 */
	private String getStringDate(Date date)
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String strTemp = dateFormat.format(date);
		strTemp = strTemp.replace(' ', 'T');
		return strTemp;
	}

	/**
	 * Builds a Basic header from the base64 of user:password, so user u with password p gives
	 * "Basic dTpw"; a missing property is concatenated as the text null. The same connection is
	 * returned, but both callers ignore the return value.
	 */
	private URLConnection setUsernamePassword(URLConnection urlConnection, String username, String password)
			throws IOException
	{
		String authString = username + ":" + password;
		String authStringEnc = new String(Base64.encodeBase64String(authString.getBytes()));
		urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
		return urlConnection;
	}

}
