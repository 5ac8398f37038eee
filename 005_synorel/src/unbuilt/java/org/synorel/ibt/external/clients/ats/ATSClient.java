/*
 * Sends a candidate's appointment outcome to a SOAP service by building an AppointmentTransaction
 * from a flat key/value map and submitting it through an Axis stub. setEventOutcome runs the work
 * on a Sender thread, waits at most dataTimeout milliseconds and turns any failure or timeout into
 * ATSInterfaceException. Locators are created fresh for each call or taken from an optional
 * fixed-size pool guarded by the pool vector's monitor. Settings come from a Properties object
 * held in the system properties, and getDefaultInstance keeps one shared client per service URL.
 */
package org.synorel.ibt.external.clients.ats;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.apache.axis.types.Token;
import org.synorel.ibt.delivery.server.status.ServiceStatusMonitor;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.pojava.datetime.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ATSClient {

	private static final Logger logger = LoggerFactory.getLogger(ATSClient.class);

	/**
	 * Static, so every client and every Sender thread reports to this one monitor.
	 */
	private static ServiceStatusMonitor statusMonitor = new ServiceStatusMonitor("ATSService");

	/**
	 * Keys read by initFromProps: the two timeouts in milliseconds, the pool size and the pooling
	 * flag.
	 */
	public static final String PROP_ISER_SETSTATUS_TIMEOUT = "ibt.external.clients.iser.setstatus.timeout";
	public static final String PROP_ISER_GETDATA_TIMEOUT = "ibt.external.clients.iser.getdata.timeout";

	public static final String PROP_ISER_MAX_LOCATORS = "ibt.external.clients.iser.max.locators";
	public static final String PROP_ISER_USE_LOCATOR_POOL = "ibt.external.clients.iser.use.locator.pool";

	/**
	 * Maps a service URL to its shared client; built lazily and cleared by resetDefaultInstances.
	 */
	private static Hashtable<String, ATSClient> defaultInstances = null;
	public String getServiceURL() {
		return serviceURL;
	}

	public void setServiceURL(String serviceURL) {
		this.serviceURL = serviceURL;
	}

	private String serviceURL;
	/**
	 * Holds free locators only; stays null unless resetPool ran while pooling was enabled.
	 */
	private Vector<ATSServiceLocator> locatorPool;
	private int statusTimeout = 2000; // milliseconds
	/**
	 * Bounds both the Sender join and the stub's SOAP timeout.
	 */
	private int dataTimeout = 15000; // milliseconds
	private boolean poolEnabled = false; // default FALSE
	
	public boolean isPoolEnabled() {
		return poolEnabled;
	}
	
	public void setPoolEnabled(boolean poolEnabled) {
		this.poolEnabled = poolEnabled;
	}

	private int maxLocators = 10; // default is 10 ...

	public int getMaxLocators() {
		return maxLocators;
	}

	public void setMaxLocators(int maxLocators) {
		this.maxLocators = maxLocators;
		logger.debug("ATSClient : Locator pool size set to [{}]", this.maxLocators);
	}

	/**
	 * Properties are read first so that the configured size and flag decide what pool resetPool
	 * builds.
	 */
	public ATSClient() {
		initFromProps();
		resetPool();
	}

	public void resetPool() {
		logger.debug("ATSClient : Starting to reset locator pool...");
		if (isPoolEnabled() == true) {
			// reset the locators ...
			locatorPool = new Vector<ATSServiceLocator>(maxLocators);
			for (int i = 0; i < maxLocators; i++) {
				ATSServiceLocator locator = new ATSServiceLocator();
				locator.setMaintainSession(false);
				locatorPool.addElement(locator);
			}
		}
		logger.debug("ATSClient : Locator pool has been reset.");
	}

	public void resetPool(int i) {
		setMaxLocators(i);
		resetPool();
	}

	public void initFromProps() {
		try {
			// The Properties object is stored as a value in the system properties, so get is used
			// rather than getProperty; if it is absent, the resulting exception is logged below.
			Properties properties = (Properties) System.getProperties().get("ibt.server.properties");
			// Current values act as defaults, so a missing key keeps the field; since fields are
			// set in order, a bad number such as max.locators set to ten updates both timeouts but
			// leaves the pool size and flag unchanged.
			setStatusTimeout(Integer.parseInt(properties.getProperty(PROP_ISER_SETSTATUS_TIMEOUT, getStatusTimeout() + "")));
			setDataTimeout(Integer.parseInt(properties.getProperty(PROP_ISER_GETDATA_TIMEOUT, getDataTimeout() + "")));
			setMaxLocators(Integer.parseInt(properties.getProperty(PROP_ISER_MAX_LOCATORS, getMaxLocators() + "")));
			// Boolean.valueOf gives true only for the text true in any case, so any other value
			// turns pooling off.
			setPoolEnabled(Boolean.valueOf(properties.getProperty(PROP_ISER_USE_LOCATOR_POOL, isPoolEnabled() + "")));
		} catch (Throwable th) {
			logger.error("ATSClient : Error in initializing : {}", th.getMessage());
		}
	}

	/**
	 * Creates, configures and caches a client on first use of a URL; Hashtable rejects a null URL
	 * with NullPointerException.
	 */
	public static ATSClient getDefaultInstance(String serviceURL) {
		if (defaultInstances == null) {
			defaultInstances = new Hashtable<String, ATSClient>();
		}
		ATSClient client = (ATSClient) defaultInstances.get(serviceURL);
		if (client == null) {
			client = new ATSClient();
			client.initFromProps();
			client.setServiceURL(serviceURL);
			defaultInstances.put(serviceURL, client);
		}
		return client;
	}

	public static void resetDefaultInstances() {
		logger.debug("ATSClient : Starting to reset default Instances ...");
		if (defaultInstances != null) {
			for (Object element : defaultInstances.values()) {
				element = null;
			}
		}
		// With the table gone, the next getDefaultInstance call for any URL builds a new client
		// with freshly read properties.
		defaultInstances = null;
		logger.debug("ATSClient : Default Instances have been reset.");
	}

	/**
	 * Never returns false: an unsuccessful result, an error in the thread or a run still going
	 * after dataTimeout milliseconds all end in ATSInterfaceException.
	 */
	public boolean setEventOutcome(String appointmentId, String registrationSystemId, String testingProgram, String outcome, Hashtable data, Date date) throws ATSInterfaceException {
		Sender s = new Sender(appointmentId, registrationSystemId, testingProgram, outcome, data, date);
		try {
			s.start();
			s.join(getDataTimeout());
			// timedOut stays true both when the thread is still running and when it ended by an
			// exception; interrupting a finished thread has no effect.
			if (s.isTimedOut()) {
				logger.error("ATSClient : Incomplete, timed-out");
				s.interrupt();
			}
		} catch (Throwable th) {
			th.printStackTrace();
		}
		// A Sender still running after the join has not set successful, so this reads false and
		// the exception is thrown.
		if (s.isSuccessful()) {
			return true;
		} else {
			throw new ATSInterfaceException("Could not update event outcome for " + appointmentId);
		}
	}

	/**
	 * Returns true only when the SOAP call returns without error; any Throwable inside the try is
	 * logged and gives false, while a null date fails in setTime before the try and propagates.
	 */
	public boolean setEventOutcomeImpl(String appointmentId, String registrationSystemId, String testingProgram, String outcome, Hashtable<String, String> data, Date date) throws ATSInterfaceException {
		boolean r = false;
		ATSServiceLocator l = null;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		try {
			// If borrowing fails, l stays null and the finally block's returnLocator ignores it.
			l = borrowLocator();
			l.setEndpointAddress("ATSServiceSoap12", serviceURL);
			ATSServiceSoapStub stub = (ATSServiceSoapStub) l.getATSServiceSoap(new URL(serviceURL));
			AppointmentTransaction ts = new AppointmentTransaction();
			AppointmentTransactionCandidate ac = new AppointmentTransactionCandidate();

			ac.setCandidateID(new org.apache.axis.types.Token(data.get("CandidateProfileId")));
			CandidateProfileType cp = new CandidateProfileType();
			cp.setID(new org.apache.axis.types.Token(data.get("CandidateProfileId")));
			// Activity is Updated only for outcome None, and None for any other outcome.
			cp.setActivity("None");
			if ("None".equalsIgnoreCase(outcome)) {
				cp.setActivity("Updated");
			}
			cp.setActivityDate(calendar);
			cp.setSchemaVersion("1.0");
			NameType cpname = new NameType();
			cpname.setFirstName(data.get("First Name"));
			cpname.setMiddleName(data.get("Middle Name"));
			cpname.setLastName(data.get("Last Name"));
			cpname.setPrefix(data.get("Name Prefix"));
			cpname.setSuffix(data.get("Name Suffix"));
			cp.setCandidateName(cpname);
			cp.setBirthDate(new org.pojava.datetime.DateTime(data.get("Date of Birth")).toDate());
			// Only M or F, in any case, sets a gender; anything else, including a missing key,
			// leaves it unset.
			String gender = data.get("Gender");
			if ("M".equalsIgnoreCase(gender)) {
				cp.setGender(org.synorel.ibt.external.clients.ats.GenderType.Male);
			} else if ("F".equalsIgnoreCase(gender)) {
				cp.setGender(org.synorel.ibt.external.clients.ats.GenderType.Female);
			}
			CandidateProfileTypeContactInformation ci = new CandidateProfileTypeContactInformation();

			AddressType[] address = new AddressType[1];
			address[0] = new AddressType();
			// Hashtable.get returns null for a missing key and Vector accepts nulls, so the array
			// always holds five entries, some possibly null.
			Vector addressLines = new Vector();
			addressLines.addElement(data.get("Address Line 1"));
			addressLines.addElement(data.get("Address Line 2"));
			addressLines.addElement(data.get("Address Line 3"));
			addressLines.addElement(data.get("Address Line 4"));
			addressLines.addElement(data.get("Address Line 5"));
			String[] arr = (String[]) addressLines.toArray(new String[0]);
			address[0].setAddressLine(arr);
			address[0].setCity(data.get("City"));
			address[0].setStateProvince(data.get("State"));
			address[0].setCounty(data.get("County"));
			address[0].setPostalCode(data.get("Zip/Postal Code"));
			address[0].setCountryCode(data.get("Country"));

			ci.setAddress(address);

			// Likewise three phone and three email entries are always sent, with null values for
			// missing keys.
			PhoneType[] phoneNumber = new PhoneType[3];
			phoneNumber[0] = new PhoneType();
			phoneNumber[0].set_value(data.get("Telephone 1"));
			phoneNumber[1] = new PhoneType();
			phoneNumber[1].set_value(data.get("Telephone 2"));
			phoneNumber[2] = new PhoneType();
			phoneNumber[2].set_value(data.get("Telephone 3"));
			ci.setPhoneNumber(phoneNumber);

			String[] emailAddress = new String[3];
			emailAddress[0] = data.get("Email 1");
			emailAddress[1] = data.get("Email 2");
			emailAddress[2] = data.get("Email 3");
			ci.setEmailAddress(emailAddress);

			cp.setContactInformation(ci);

			ac.setProfile(cp);
			ts.setCandidate(ac);

			boolean set = false;

			// Example: outcome NoShow sets the NoShow value and set, which adds the DeliveryMode
			// CBT identifier; None sets the None value with no identifier; any other outcome
			// leaves the type without a value and adds no identifier.
			TransactionTypeType ttt = new TransactionTypeType();
			if ("NoShow".equalsIgnoreCase(outcome)) {
				ttt.set_value(TransactionEnumType.NoShow);
				set = true;
			}
			if ("Bypass".equalsIgnoreCase(outcome)) {
				ttt.set_value(TransactionEnumType.Bypass);
				set = true;
			}
			if ("None".equalsIgnoreCase(outcome)) {
				ttt.set_value(TransactionEnumType.None);
			}

			ts.setTransactionType(ttt);

			ts.setRegistrationMethod("InPerson");

			if (set) {
				GenericIdentifierType[] gids = new GenericIdentifierType[1];
				gids[0] = new GenericIdentifierType();
				gids[0].setIdentifier("DeliveryMode");
				gids[0].setValue("CBT");
				ts.setGenericIdentifier(gids);
			}

			AppointmentTransactionAppointments ata = new AppointmentTransactionAppointments();
			ata.setMasterAppointment(appointmentId);

			AppointmentType[] at = new AppointmentType[1];
			at[0] = new AppointmentType();
			at[0].setTestingProgram(testingProgram);
			at[0].setTestName(data.get("TestName"));
			at[0].setAlternateTestID(data.get("AlternateTestId"));
			// The AdminDate text is parsed by pojava and rewritten as a year-month-day string.
			org.pojava.datetime.DateTime dt = new org.pojava.datetime.DateTime(data.get("AdminDate"));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			at[0].setAppointmentDate(sdf.format(dt.toDate()));
			at[0].setAppointmentID(appointmentId);
			SiteType st = new SiteType();
			st.setID(data.get("Sitecode"));
			st.setName(data.get("SiteName"));
			st.setRegion(data.get("SiteName"));
			st.setTimeZoneOffset(data.get("TimeZone"));

			st.setAddress(new AddressType());
			st.getAddress().setCountryCode(data.get("SiteCountry"));
			at[0].setSite(st);
			ata.setAppointment(at);

			ts.setAppointments(ata);

			ts.setRegistrationSystemCode(registrationSystemId);

			ts.setTransactionDate(calendar);
			ts.setNumberOfAppointments(1);
			ts.setSchemaVersion("1.0");
			logger.info("Content of Appointment Transaction for CRDS/ATS:\n{}",ServerUtility.toXML(ts));
			// Uses the same limit as the Sender join, so the SOAP call and the caller's wait
			// expire around the same time.
			stub.setTimeout(getDataTimeout());
			org.synorel.ibt.external.clients.ats.Response response = stub.submitAppointmentTransaction(ts);
			// submit the transaction to ATS
			logger.debug("Response Code : [ '{}' ]", response.getResponseCode());
			logger.debug("Response Message : [ '{}' ]", response.getMessage());
			// Reached only when submitAppointmentTransaction returns; the response code and
			// message are logged, not checked.
			r = true;
		} catch (Throwable th) {
			logger.error("ATSClient : Error : " + th.getMessage());
			th.printStackTrace();
		} finally {
			// Runs on success and failure alike, so a borrowed pooled locator goes back and wakes
			// one waiting borrower.
			returnLocator(l);
		}
		return r;
	}

	/**
	 * Inner class, so run uses the enclosing client's serviceURL and setEventOutcomeImpl.
	 */
	class Sender extends Thread {
		private String appointmentId;
		private String registrationSystemId;
		private String testingProgram;
		private String outcome;
		private Hashtable data;
		private Date date;
		private boolean successful;
		/**
		 * Starts true and is cleared only after setEventOutcomeImpl returns.
		 */
		private boolean timedOut = true;

		public boolean isSuccessful() {
			return successful;
		}

		public boolean isTimedOut() {
			return timedOut;
		}

		Sender(String appointmentId, String registrationSystemId, String testingProgram, String outcome, Hashtable data, Date date) {
			this.appointmentId = appointmentId;
			this.registrationSystemId = registrationSystemId;
			this.testingProgram = testingProgram;
			this.outcome = outcome;
			this.data = data;
			this.date = date;
		}

		@Override
		public void run() {
			try {
				statusMonitor.requestStarted(serviceURL);
				logger.info("ATSClient.Sender : Sending status : Appt [ '{}' ] , RegSysId [ '{}' ]", appointmentId, registrationSystemId);
				logger.info("ATSClient.Sender : ( at [ '{}' ] )", serviceURL);

				successful = setEventOutcomeImpl(appointmentId, registrationSystemId, testingProgram, outcome, data, date);

				logger.info("ATSClient.Sender : Response [ '{}' ]", successful);
				timedOut = false;

			} catch (Exception e) {
				logger.error("ATSClient.Sender : Error : [ '{}' ,  '{}' ]", e.getClass(), e.getMessage().replaceAll("\n", " "));
			} finally {
				// Passes false after an exception, because successful is then never set.
				statusMonitor.requestEnded(successful);
			}
		}

	}

	/**
	 * @return Returns the dataTimeout.
	 */
	public int getDataTimeout() {
		return dataTimeout;
	}

	/**
	 * @param dataTimeout
	 *            The dataTimeout to set.
	 */
	public void setDataTimeout(int dataTimeout) {
		this.dataTimeout = dataTimeout;
	}

	/**
	 * @return Returns the statusTimeout.
	 */
	public int getStatusTimeout() {
		return statusTimeout;
	}

	/**
	 * @param statusTimeout
	 *            The statusTimeout to set.
	 */
	public void setStatusTimeout(int statusTimeout) {
		this.statusTimeout = statusTimeout;
	}

	/**
	 * @return Returns the statusMonitor.
	 */
	public static ServiceStatusMonitor getStatusMonitor() {
		return statusMonitor;
	}

	/**
	 * With pooling off, borrowLocator hands out fresh locators, so there is nothing to keep.
	 */
	private void returnLocator(ATSServiceLocator l) {

		if (isPoolEnabled() == false) {
			return;
		}
		if (l == null) {
			logger.debug("ATSClient: cannot return NULL locator to pool; please check ...");
			return;
		}
		synchronized (locatorPool) {
			locatorPool.addElement(l);
			// Wakes at most one thread waiting in borrowLocator, matching the one locator added.
			locatorPool.notify();
			logger.debug("ATSClient: returned locator [ '{}' ] to pool and sent notify(), free size now [ '{}' ]", l, locatorPool.size());
		}
	}

	public int getFreeLocatorCount() {
		return locatorPool.size();
	}

	/**
	 * Without pooling, returns a new locator with default session settings; with pooling, takes
	 * the oldest free locator, waiting on the vector's monitor while none is free.
	 */
	private ATSServiceLocator borrowLocator() throws Throwable {

		if (isPoolEnabled() == false) {
			return new ATSServiceLocator();
		}

		ATSServiceLocator l = null;
		synchronized (locatorPool) {
			// Rechecked after each wake-up because another borrower may take the locator first or
			// the wait may end spuriously.
			while (locatorPool.size() == 0) {
				logger.debug("ATSClient: waiting for locator ...");
				locatorPool.wait();
			}
			l = (ATSServiceLocator) locatorPool.remove(0);
			logger.debug("ATSClient: fetched locator [ '{}' ] from pool, free size now [ '{}' ]", l, locatorPool.size());
		}
		return l;
	}
}
