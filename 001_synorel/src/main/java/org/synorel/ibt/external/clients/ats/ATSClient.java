/*
 * Builds appointment transactions that describe a candidate's test event outcome (no-show, bypass
 * or none) and submits them to the ATS SOAP service through locator and stub classes. A caller
 * either gets a shared client per service URL from getDefaultInstance or constructs one; the
 * constructor loads time-outs, pool size, the pooling flag and the eligibility code from a
 * Properties object kept in the system properties. Outcomes are posted on a worker thread that the
 * caller joins for at most the data time-out. One path builds the transaction inline in
 * setEventOutcomeImpl. The other builds it with createAppointmentTransaction and posts it through
 * postATSObject, which hands the transaction to the messaging queue when the post throws and
 * messaging is enabled. Service locators are either created fresh for each call or taken from a
 * fixed-size pool guarded by wait/notify on the free list, and every use returns its locator in a
 * finally block.
 */
package org.synorel.ibt.external.clients.ats;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.text.DateFormatter;

import org.apache.axis.types.Token;
import org.synorel.ibt.delivery.admin.common.STNCandidate;
import org.synorel.ibt.delivery.admin.common.SiteInfoData;
import org.synorel.ibt.delivery.common.programdata.CandidatePostingEventType;
import org.synorel.ibt.delivery.server.messages.IbtMessagingService;
import org.synorel.ibt.delivery.server.messages.IbtMessagingUtil;
import org.synorel.ibt.delivery.server.status.ServiceStatusMonitor;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.RegData;
import org.pojava.datetime.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is to post event outcomes to the ATS appointment transaction service.
 * <p>
 * All settable parameters can be loaded from properties at startup from
 * System.properties based on keys.
 */
public class ATSClient {
    private static final Logger LOG = LoggerFactory.getLogger(ATSClient.class);
	   
    /**
     * Formats activity times for the text built by getErrorDetailsAtsEmail as year.month.day,
     * 24-hour time and zone abbreviation; it is one static instance used by every caller.
     */
    private static DateFormatter DATE_FORMATTER = new DateFormatter(new SimpleDateFormat("yyyy.MM.dd HH:mm:ss z"));

	/**
	 * One status monitor used by every client instance; each Sender run reports a started request
	 * against its URL and an ended request with its success flag.
	 */
	private static ServiceStatusMonitor statusMonitor = new ServiceStatusMonitor("ATSService");

	
	/** Property key for status querying time-out */
	public static final String PROP_ISER_SETSTATUS_TIMEOUT =
		"ibt.external.clients.iser.setstatus.timeout";
	
	/** Property key for data-preload time-out */
	public static final String PROP_ISER_GETDATA_TIMEOUT =
		"ibt.external.clients.iser.getdata.timeout";
	
	/** Property key for max service locators */
	public static final String PROP_ISER_MAX_LOCATORS =
		"ibt.external.clients.iser.max.locators";

	/** Property key to see if using locator pool or not */
	public static final String PROP_ISER_USE_LOCATOR_POOL =
		"ibt.external.clients.iser.use.locator.pool";
	
        /** Property key for the ATS eligibility code */
        public static final String PROP_ISER_ATS_ELIGIBILITYCODE =
                "ibt.external.clients.ats.eligibilitycode";

	/**
	 * Holds one client per service URL. It is null until the first getDefaultInstance call and is
	 * set back to null as a whole by resetDefaultInstances.
	 */
	private static Hashtable<String,ATSClient> defaultInstances;
	
	/**
	 * SOAP endpoint used both as the locator's endpoint address and as the URL passed to
	 * getATSServiceSoap; the constructor leaves it null, so it must be set through setServiceURL
	 * before any post.
	 */
	private String serviceURL;

	/**
	 * Number of locators that resetPool creates when pooling is enabled; defaults to 10 unless the
	 * max-locators property overrides it.
	 */
	private int maxLocators = 10;    

	/**
	 * Free locators when pooling is on; the list is both the pool and the monitor for wait/notify.
	 * getLocator takes from index 0 and returnLocator appends, so locators cycle in FIFO order. It
	 * stays null when resetPool runs with pooling off.
	 */
	private Vector<ATSServiceLocator> freeLocators;

	/**
	 * Status-query time-out in milliseconds, default 2000, overridable through the setstatus
	 * time-out property.
	 */
	private int statusTimeout = 2000;    // 2 sec

	/**
	 * Data time-out in milliseconds, default 15000: the longest a caller waits in join for a
	 * sender thread, and also the time-out set on the SOAP stub.
	 */
	private int dataTimeout = 15000;    // 15 sec

	/**
	 * When false, each call gets a new locator and returnLocator does nothing. The field starts
	 * false, and initFromProps keeps the current value as its default, so pooling is off unless
	 * the property says true.
	 */
	private boolean poolEnabled;

	/**
	 * Copied into the special-accommodations block when the registration has ADA parameters; null
	 * when the property is absent.
	 */
	private String eligibilityCode;
	
	/**
	 * Properties are loaded before the pool is built so resetPool sees the configured pooling flag
	 * and size; with the calls reversed the pool would be built from the field defaults, which
	 * means pooling off and no pool at all.
	 */
	public ATSClient() {
          initFromProps();
          resetPool();
        }
        
        /**
          * This method can be used to get static instance of this class for a
          * specified URL of the ATS service.
          *
          * @param aServiceURL URL of the ATS service.
          * @return The instance of ATSClient class.
          */
         public static ATSClient getDefaultInstance(String aServiceURL) {
           // Creates the map on first use, and again after resetDefaultInstances has set it to
           // null.
           if (defaultInstances == null) {
             defaultInstances = new Hashtable<String,ATSClient>();
           }
           ATSClient retVal = defaultInstances.get(aServiceURL);
           // On a miss, a new client is created, its properties are loaded again and its URL is
           // set, then it is cached; later calls with the same URL get this instance and its
           // locator pool.
           if (retVal == null) {
             retVal = new ATSClient();
             retVal.initFromProps();
             retVal.setServiceURL(aServiceURL);
             defaultInstances.put(aServiceURL, retVal);
           }
     
           return retVal;
         }
    /**
     * Builds and posts the event outcome to ATS on a separate thread.
     */
    class SenderThread extends Thread {
        /**
         * Values are captured at construction so run() can still build and post the transaction on
         * its own thread after the caller's join has stopped waiting.
         */
        private String appointmentID;
        private String regSysId;
        private String progCode;
        private String eventCode;
        private Date activityTime;
        private STNCandidate candidate;
        private Hashtable<String, String> fieldsForAts;
        private String siteCode;
        private SiteInfoData siteInfo;

        SenderThread(String appointmentID, String regSysId, String progCode, String eventCode,
                STNCandidate aCandidate, SiteInfoData asiteInfo, String asiteCode, Date activityTime, Hashtable<String, String> fields){
            this.appointmentID = appointmentID;
            this.regSysId = regSysId;
            this.progCode = progCode;
            this.eventCode = eventCode;
            this.activityTime = activityTime;
            this.fieldsForAts = fields;
            this.candidate = aCandidate;
            this.siteCode = asiteCode;
            this.siteInfo = asiteInfo;
            this.fieldsForAts = fields;
        }
        /**
         * Builds the transaction only when a candidate is given. With a null candidate, or when
         * createAppointmentTransaction returns null, nothing is posted and only the log lines are
         * written. The result of postATSObject is only logged and never reaches setEventOutcome.
         */
        public void run() {
            LOG.info("EventOut to ATS: Submitter thread [{}] to [{}] for [{},{}]",
                     new Object[] { eventCode, getServiceURL(), appointmentID, regSysId });
            AppointmentTransaction stnCandidateTx = null;                    
            if (candidate != null) {
                stnCandidateTx = createAppointmentTransaction(appointmentID, regSysId, progCode, eventCode, candidate, siteInfo, siteCode, activityTime, fieldsForAts);
            } 
            LOG.info("EventOut to ATS (Submitter thread): Before Submitting [{}] to [{}] for [{},{}]",
                     new Object[] { eventCode, getServiceURL(), appointmentID, regSysId });
            if (stnCandidateTx != null) {
                boolean posted = postATSObject(stnCandidateTx);
                if (posted) {
                    LOG.info("EventOut to ATS: Successfully sent [{}] to [{}] for [{},{}]",
                            new Object[] { eventCode, getServiceURL(), appointmentID, regSysId });
                } else {
                    LOG.info("EventOut to ATS (Submitter thread): Posting failed [{}] to [{}] for [{},{}]",
                               new Object[] { eventCode, getServiceURL(), appointmentID, regSysId });
                }
            }
        }
    }
	/**
	 * This method is to send event outcome to schedule service.
	 * 
	 * @param fieldsForAts Data to fill ATS record for the candidate
	 * @return true if the sender thread was started and waited for.
	 */
	public boolean setEventOutcome(String appointmentID, String regSysId, String progCode, String eventCode, 
	        STNCandidate candidate, SiteInfoData siteInfo, String siteCode, Date activityTime, Hashtable<String, String> fieldsForAts) {
		// Returns true as soon as start and join return without throwing, whether or not the
		// sender has finished. After dataTimeout milliseconds the thread keeps running and may
		// post later, with its result only logged. The result is false only when starting or
		// joining throws, for example when the calling thread is interrupted during join.
		boolean bRet = false;                       
                SenderThread sender = new SenderThread(appointmentID, regSysId, progCode, eventCode, candidate, siteInfo, siteCode, activityTime, fieldsForAts);
                                                                         
                try {                                                              
                    sender.start();
                    sender.join(getDataTimeout());  // wait for given data time-out
                    bRet = true;
                } catch (Throwable t) {
                    LOG.error("Problem sending event outcome", t);
                }                   
                return bRet;
	}
	
	/**
	 * Runs setEventOutcomeImpl on a Sender thread and waits at most dataTimeout ms. timedOut
	 * starts true and is cleared only when the impl call returns, so the interrupt branch also
	 * runs when the call ended with an exception. A true successful flag returns true; any other
	 * case (post failed, thread still running, exception) throws ATSInterfaceException naming the
	 * appointment.
	 */
	public boolean setEventOutcome(String appointmentId, String registrationSystemId, String testingProgram, String outcome, Hashtable data, Date date) throws ATSInterfaceException {
		Sender s = new Sender(appointmentId, registrationSystemId, testingProgram, outcome, data, date);
		try {
			s.start();
			s.join(getDataTimeout());
			if (s.isTimedOut()) {
				LOG.error("ATSClient : Incomplete, timed-out");
				s.interrupt();
			}
		} catch (Throwable th) {
			// Exceptions from start or join are printed and not rethrown; the result then depends
			// only on what the sender has recorded by this point.
			th.printStackTrace();
		}
		if (s.isSuccessful()) {
			return true;
		} else {
			throw new ATSInterfaceException("Could not update event outcome for " + appointmentId);
		}
	}

	/**
	 * Builds an appointment transaction directly from the data map and submits it on the calling
	 * thread. It returns true once submitAppointmentTransaction returns, whatever response code
	 * ATS sends, and any throwable is logged and gives false. The locator goes back in finally
	 * even when getLocator failed and l is still null, which returnLocator accepts.
	 */
	public boolean setEventOutcomeImpl(String appointmentId, String registrationSystemId, String testingProgram, String outcome, Hashtable<String, String> data, Date date) throws ATSInterfaceException {
		boolean r = false;
		ATSServiceLocator l = null;
		// The caller's date is used as both the profile activity date and the transaction date. A
		// null date makes setTime throw before the try, so that exception reaches the caller
		// instead of producing false.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		try {
			l = getLocator();
			// Points the named port at serviceURL, then asks for the stub at the same URL, so both
			// routes use the configured endpoint.
			l.setEndpointAddress("ATSServiceSoap12", serviceURL);
			ATSServiceSoapStub stub = (ATSServiceSoapStub) l.getATSServiceSoap(new URL(serviceURL));
			AppointmentTransaction ts = new AppointmentTransaction();
			AppointmentTransactionCandidate ac = new AppointmentTransactionCandidate();

			// The candidate ID and the profile ID both take the same CandidateProfileId value from
			// the map.
			ac.setCandidateID(new org.apache.axis.types.Token(data.get("CandidateProfileId")));
			CandidateProfileType cp = new CandidateProfileType();
			cp.setID(new org.apache.axis.types.Token(data.get("CandidateProfileId")));
			// Activity becomes 'Updated' only for outcome 'None' in any letter case; NoShow and
			// Bypass leave it as 'None'.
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
			// If parsing the birth-date text throws, the outer catch logs it and the method
			// returns false without posting.
			cp.setBirthDate(new org.pojava.datetime.DateTime(data.get("Date of Birth")).toDate());
			String gender = data.get("Gender");
			// Gender is matched ignoring case: 'm' or 'M' gives Male, 'f' or 'F' gives Female, and
			// any other value, including 'Male', leaves gender unset.
			if ("M".equalsIgnoreCase(gender)) {
				cp.setGender(org.synorel.ibt.external.clients.ats.GenderType.Male);
			} else if ("F".equalsIgnoreCase(gender)) {
				cp.setGender(org.synorel.ibt.external.clients.ats.GenderType.Female);
			}
			CandidateProfileTypeContactInformation ci = new CandidateProfileTypeContactInformation();

			AddressType[] address = new AddressType[1];
			address[0] = new AddressType();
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

			// Three phone entries and three email slots are always sent, holding null values for
			// keys missing from the map.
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

			// Outcome text is compared ignoring case. 'NoShow' and 'Bypass' set their enum value
			// and mark set. 'None' sets None without marking. Any other text leaves the type's
			// value unset, but the type is still attached to the transaction.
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

			// Only NoShow and Bypass get the DeliveryMode=CBT identifier; for example, outcome
			// 'bypass' sets Bypass, set becomes true and one identifier is attached.
			if (set) {
				GenericIdentifierType[] gids = new GenericIdentifierType[1];
				gids[0] = new GenericIdentifierType();
				gids[0].setIdentifier("DeliveryMode");
				gids[0].setValue("CBT");
				ts.setGenericIdentifier(gids);
			}

			AppointmentTransactionAppointments ata = new AppointmentTransactionAppointments();
			ata.setMasterAppointment(appointmentId);

			// A single appointment, matching setNumberOfAppointments(1) below; the master
			// appointment and the appointment ID are both the given appointmentId.
			AppointmentType[] at = new AppointmentType[1];
			at[0] = new AppointmentType();
			at[0].setTestingProgram(testingProgram);
			at[0].setTestName(data.get("TestName"));
			at[0].setAlternateTestID(data.get("AlternateTestId"));
			// AdminDate is parsed and reformatted as a date only (yyyy-MM-dd) in the JVM's default
			// time zone, whereas createAppointmentTransaction also sends the time of day.
			org.pojava.datetime.DateTime dt = new org.pojava.datetime.DateTime(data.get("AdminDate"));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			at[0].setAppointmentDate(sdf.format(dt.toDate()));
			at[0].setAppointmentID(appointmentId);
			// Here the site region takes the SiteName value, and the site address carries only the
			// country, read from the 'SiteCountry' key.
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
			LOG.info("Content of Appointment Transaction for CRDS/ATS:\n{}",ServerUtility.toXML(ts));
			// The stub gets the same dataTimeout that the caller waits in join; because the join
			// started earlier, the caller may stop waiting before the stub times out.
			stub.setTimeout(getDataTimeout());
			org.synorel.ibt.external.clients.ats.Response response = stub.submitAppointmentTransaction(ts);
			// submit the transaction to ATS
			LOG.debug("Response Code : [ '{}' ]", response.getResponseCode());
			LOG.debug("Response Message : [ '{}' ]", response.getMessage());
			// Success here means only that the call returned; the response code and message are
			// logged at debug level and not checked.
			r = true;
		} catch (Throwable th) {
			LOG.error("ATSClient : Error : " + th.getMessage());
			th.printStackTrace();
		} finally {
			returnLocator(l);
		}
		return r;
	}

	/**
	 * Worker for the Hashtable-based setEventOutcome. Only run writes successful and timedOut, and
	 * the caller reads them after join.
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
		 * Starts true, so a thread that has not yet returned from setEventOutcomeImpl, or that
		 * ended with an exception, reads as timed out.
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
				// requestStarted here and requestEnded in finally form a pair, so the shared
				// monitor sees an end for every start, with successful still false when the impl
				// call threw.
				statusMonitor.requestStarted(serviceURL);
				LOG.info("ATSClient.Sender : Sending status : Appt [ '{}' ] , RegSysId [ '{}' ]", appointmentId, registrationSystemId);
				LOG.info("ATSClient.Sender : ( at [ '{}' ] )", serviceURL);

				successful = setEventOutcomeImpl(appointmentId, registrationSystemId, testingProgram, outcome, data, date);

				LOG.info("ATSClient.Sender : Response [ '{}' ]", successful);
				timedOut = false;

			} catch (Exception e) {
				LOG.error("ATSClient.Sender : Error : [ '{}' ,  '{}' ]", e.getClass(), e.getMessage().replaceAll("\n", " "));
			} finally {
				statusMonitor.requestEnded(successful);
			}
		}

	}

	/**
	 * Drops the whole map so the next getDefaultInstance builds new clients that re-read
	 * properties and rebuild their pools. Instances callers already hold are not changed and keep
	 * their own pools.
	 */
	public static void resetDefaultInstances() {
	    LOG.debug("ATSClient : Starting to reset default Instances ...");
	    if (defaultInstances != null) {
	        Collection<ATSClient> clients = defaultInstances.values();

	        for (ATSClient client : clients) {
	           client = null;
	        }
	    }
            defaultInstances = null;
	    LOG.debug("ATSClient : Default Instances have been reset.");
	}
	
        /**
         * Builds a transaction from the field map without posting it. tx is created first inside
         * the try, so a failure at any later step is logged and a partly filled transaction is
         * returned; null comes back only if the constructor throws. fields and activityTime must
         * be non-null because both are used before the try.
         */
        public AppointmentTransaction createAppointmentTransaction(String appointmentID, String regSysId, String progCode, String eventCode, Hashtable<String, String> fields, Date activityTime) {
	    AppointmentTransaction tx = null;
	    Calendar eventTime = Calendar.getInstance();
	    eventTime.setTime(activityTime);

	    LOG.debug("EventOutcome fields received for appointment [{}]:\n[{}]", 
                    		   appointmentID,
				   fields.toString());

	    try {
		tx = new AppointmentTransaction();

                // Candidate data              
		AppointmentTransactionCandidate candidate = new AppointmentTransactionCandidate();                                   
                // The candidate ID and the profile ID both come from 'CandidateProfileId'.
                candidate.setCandidateID(new Token(fields.get("CandidateProfileId")));
                
		CandidateProfileType profile = new CandidateProfileType();
		profile.setID(new Token(fields.get("CandidateProfileId")));
	    	profile.setActivity("None");
		if ("None".equalsIgnoreCase(eventCode)) {
		    profile.setActivity("Updated");
		}
		profile.setActivityDate(eventTime);
		profile.setSchemaVersion("1.0");

		NameType name = new NameType();
		name.setFirstName(fields.get("First Name"));
		name.setMiddleName(fields.get("Middle Name"));
		name.setLastName(fields.get("Last Name"));
		name.setPrefix(fields.get("Name Prefix"));
		name.setSuffix(fields.get("Name Suffix"));
		profile.setCandidateName(name);

		DateTime dateTime = new DateTime(fields.get("Date of Birth"));
		profile.setBirthDate(dateTime.toDate());
		
		String gender = fields.get("Gender");
		if ("M".equalsIgnoreCase(gender)) {
		    profile.setGender(GenderType.Male);
		} else if ("F".equalsIgnoreCase(gender)) {
		    profile.setGender(GenderType.Female);
		}

		CandidateProfileTypeContactInformation ci
		  = new CandidateProfileTypeContactInformation();

		// Address
		AddressType[] address = new AddressType[1];
		address[0] = new AddressType();
                // Same five-slot address array as in setEventOutcomeImpl, with missing keys kept
                // as null entries.
                Vector<String> addressLines = new Vector<String>();
                addressLines.addElement(fields.get("Address Line 1"));
                addressLines.addElement(fields.get("Address Line 2"));
                addressLines.addElement(fields.get("Address Line 3"));
                addressLines.addElement(fields.get("Address Line 4"));
                addressLines.addElement(fields.get("Address Line 5"));
		String[] addressline = addressLines.toArray(new String[addressLines.size()]);
                address[0].setAddressLine(addressline);
		address[0].setCity(fields.get("City"));
		address[0].setStateProvince(fields.get("State"));
		address[0].setCounty(fields.get("County"));
		address[0].setPostalCode(fields.get("Zip/Postal Code"));
		address[0].setCountryCode(fields.get("Country"));
		ci.setAddress(address);

		PhoneType[] phone = new PhoneType[3];
		phone[0] = new PhoneType();
		phone[0].set_value(fields.get("Telephone 1"));
		phone[1] = new PhoneType();
		phone[1].set_value(fields.get("Telephone 2"));
		phone[2] = new PhoneType();
		phone[2].set_value(fields.get("Telephone 3"));
		ci.setPhoneNumber(phone);

		String[] email = new String[3];
		email[0] = fields.get("Email 1");
		email[1] = fields.get("Email 2");
		email[2] = fields.get("Email 3");
		ci.setEmailAddress(email);
		profile.setContactInformation(ci);
		candidate.setProfile(profile);

		tx.setCandidate(candidate);

		// Event 
		boolean bSetDeliveryMode = false;
		TransactionTypeType txtype = new TransactionTypeType();
		// NoShow and Bypass are matched, ignoring case, against the names from
		// CandidatePostingEventType; 'None' and unknown codes behave as in setEventOutcomeImpl,
		// and only the first two attach the CBT delivery mode.
		if (CandidatePostingEventType.NO_SHOW.getName().equalsIgnoreCase(
		        eventCode)) {
		    txtype.set_value(TransactionEnumType.NoShow);
		    bSetDeliveryMode = true;
		}
		if (CandidatePostingEventType.BY_PASS.getName().equalsIgnoreCase(
		        eventCode)) {
		    txtype.set_value(TransactionEnumType.Bypass);
		    bSetDeliveryMode = true;
		}
		if ("None".equalsIgnoreCase(eventCode)) {
		    txtype.set_value(TransactionEnumType.None);
		}
		tx.setTransactionType(txtype);

		tx.setRegistrationMethod("InPerson");

		if (bSetDeliveryMode) {
		    // set delivery mode (CBT) for NS/BP
		    GenericIdentifierType[] dit = new GenericIdentifierType[1];
		    dit[0] = new GenericIdentifierType();
		    dit[0].setIdentifier("DeliveryMode");
		    dit[0].setValue("CBT");  // currently it is only for CBT
		    tx.setGenericIdentifier(dit);
		}

		// Appointment
		AppointmentTransactionAppointments ata =
		  new AppointmentTransactionAppointments();

		ata.setMasterAppointment(appointmentID);

		AppointmentType[] at = new AppointmentType[1];
		at[0] = new AppointmentType();
		at[0].setTestingProgram(progCode);
		at[0].setTestName(fields.get("TestName"));
		at[0].setAlternateTestID(fields.get("AlternateTestId"));

		// AdminDate is sent with both date and time of day, formatted in the JVM's default zone;
		// for example, an admin time of 2:30 PM yields a string ending in T14:30:00.
		dateTime = new DateTime(fields.get("AdminDate"));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		at[0].setAppointmentDate(sdf.format(dateTime.toDate()));
		at[0].setAppointmentID(appointmentID);

		// Site
		SiteType site = new SiteType();
		site.setID(fields.get("Sitecode"));
		site.setName(fields.get("SiteName"));
		site.setRegion("Unknown"); // not provided at this time currently
		site.setTimeZoneOffset(fields.get("TimeZone"));
		// This address, which holds only the country, is replaced by the full site address below;
		// only the second setAddress call reaches the transaction.
		site.setAddress(new AddressType());
		site.getAddress().setCountryCode(fields.get("Site Country"));

		// Site address lines follow the candidate address pattern: always five entries, with null
		// for each missing 'Site Address Line n' key.
		AddressType siteAddress = new AddressType();
                Vector<String> siteAddressLines = new Vector<String>();
                siteAddressLines.addElement(fields.get("Site Address Line 1"));
                siteAddressLines.addElement(fields.get("Site Address Line 2"));
                siteAddressLines.addElement(fields.get("Site Address Line 3"));
                siteAddressLines.addElement(fields.get("Site Address Line 4"));
                siteAddressLines.addElement(fields.get("Site Address Line 5"));
		String[] siteAddressLine = siteAddressLines.toArray(new String[siteAddressLines.size()]);
                siteAddress.setAddressLine(siteAddressLine);
		siteAddress.setCity(fields.get("Site City"));
		siteAddress.setStateProvince(fields.get("Site State"));
		siteAddress.setCounty(fields.get("Site County"));
		siteAddress.setPostalCode(fields.get("Site Zip/Postal Code"));
		siteAddress.setCountryCode(fields.get("Site Country"));
		site.setAddress(siteAddress);

		at[0].setSite(site);

                // ADA data is optional; failures here are only logged
                try {
                    // Special Accomodations
                    RegData reg = ServerUtility.getResult1AccessRegistration()
                            .getRegistrationData(appointmentID, regSysId);
                    // Registration data is looked up by appointment and registration system. Each
                    // ADA parameter becomes one accommodation with its code as a token and its
                    // description, so two parameters give a two-element array. The block, with the
                    // configured eligibility code, is attached only when at least one parameter
                    // exists. A failed lookup leaves the appointment without accommodations, but
                    // the transaction is still built.
                    RegData.ADAParameter[] adaParams = reg.getAdaParameters();
                    if (reg.getAdaParameters() != null
                            && reg.getAdaParameters().length > 0) {
                        SpecialAccomodationsType sat = new SpecialAccomodationsType();
                        SpecialAccomodationsTypeAccomodation[] sata = new SpecialAccomodationsTypeAccomodation[reg
                                .getAdaParameters().length];

                        for (int i = 0; i < reg.getAdaParameters().length; i++) {
                            Token token = new Token(adaParams[i].getCode());
                            sata[i] = new SpecialAccomodationsTypeAccomodation();
                            sata[i].setAccomodationCode(token);
                            sata[i].setDescription(adaParams[i]
                                    .getDescription());
                        }
                        sat.setAccomodation(sata);
                        sat.setEligibilityCode(eligibilityCode);
                        at[0].setSpecialAccomodations(sat);
                    }
                } catch (Exception e) {
                    LOG.error("Error Occured while updating ADA data. ", e);
                }

		ata.setAppointment(at);
		tx.setAppointments(ata);

		// Registration Sys Code
		tx.setRegistrationSystemCode(regSysId);

		tx.setTransactionDate(eventTime);

		tx.setNumberOfAppointments(1);  // no multiple appointment at this time
		tx.setSchemaVersion("1.0");
	    } catch (Throwable t) {
		// Errors outside the ADA block end here; everything set before the failing step stays in
		// tx, which is still returned.
		LOG.error("ATSClient Error:\n", t);
	    }
            return tx;
        }    
        	    
        /**
         * Fixed profile ID that the candidate-based builder sends as both the candidate ID and the
         * profile ID, in place of any value from the fields map.
         */
        private static String PROFILE_ID = "DummyPID";
        /**
         * Candidate-based builder used by SenderThread. It has the same layout as the field-map
         * version, with three differences: the profile ID is the constant PROFILE_ID, gender
         * matching differs, and aCandidate is read only for the debug log. aCandidate and
         * activityTime must be non-null because both are used before the try.
         */
        public AppointmentTransaction createAppointmentTransaction(String appointmentID, String regSysId, String progCode, String eventCode,
                STNCandidate aCandidate, SiteInfoData siteInfo, String siteCode, Date activityTime, Hashtable<String, String> fields) {
            AppointmentTransaction tx = null;
            Calendar eventTime = Calendar.getInstance();
            eventTime.setTime(activityTime);

            LOG.debug("EventOutcome fields received for appointment [{}]:\n{}:\n{}:\nfields{}]", appointmentID, aCandidate.getApptTime(),
                    aCandidate.getCountry());

            try { 
                tx = new AppointmentTransaction();

                // Candidate data
                AppointmentTransactionCandidate candidate = new AppointmentTransactionCandidate();
                // a fixed placeholder profile id is sent for the candidate
                candidate.setCandidateID(new Token(PROFILE_ID));

                CandidateProfileType profile = new CandidateProfileType();
                profile.setID(new Token(PROFILE_ID));
                profile.setActivity("None");
                if ("None".equalsIgnoreCase(eventCode)) {
                    profile.setActivity("Updated");
                }
                profile.setActivityDate(eventTime);
                profile.setSchemaVersion("1.0");
                
                NameType name = new NameType();
                name.setFirstName(fields.get("First Name"));
                name.setMiddleName(fields.get("Middle Name"));
                name.setLastName(fields.get("Last Name"));
                name.setPrefix(fields.get("Name Prefix"));
                name.setSuffix(fields.get("Name Suffix"));
                profile.setCandidateName(name);

                DateTime dateTime = new DateTime(fields.get("Date of Birth"));
                profile.setBirthDate(dateTime.toDate());

                String gender = fields.get("Gender");
                // A null gender is skipped. 'M' is a case-sensitive prefix test, while 'F' must
                // equal the whole value ignoring case: 'Male' gives Male, 'male' gives nothing,
                // 'f' gives Female and 'Female' gives nothing.
                if (gender != null) {
                    if (gender.startsWith("M")) {
                        profile.setGender(GenderType.Male);
                    } else if ("F".equalsIgnoreCase(gender)) {
                        profile.setGender(GenderType.Female);
                    }
                }
                
                CandidateProfileTypeContactInformation ci = new CandidateProfileTypeContactInformation();

                // Address
                AddressType[] address = new AddressType[1];
                address[0] = new AddressType();
                Vector<String> addressLines = new Vector<String>();
                addressLines.addElement(fields.get("Address Line 1"));
                addressLines.addElement(fields.get("Address Line 2"));
                addressLines.addElement(fields.get("Address Line 3"));
                addressLines.addElement(fields.get("Address Line 4"));
                addressLines.addElement(fields.get("Address Line 5"));
                String[] addressline = addressLines.toArray(new String[addressLines.size()]);
                address[0].setAddressLine(addressline);
                address[0].setCity(fields.get("City"));
                address[0].setStateProvince(fields.get("State"));
                address[0].setCounty(fields.get("County"));
                address[0].setPostalCode(fields.get("Zip/Postal Code"));
                address[0].setCountryCode(fields.get("Country"));
                ci.setAddress(address);

                PhoneType[] phone = new PhoneType[3];
                phone[0] = new PhoneType();
                phone[0].set_value(fields.get("Telephone 1"));
                phone[1] = new PhoneType();
                phone[1].set_value(fields.get("Telephone 2"));
                phone[2] = new PhoneType();
                phone[2].set_value(fields.get("Telephone 3"));
                ci.setPhoneNumber(phone);

                String[] email = new String[3];
                email[0] = fields.get("Email 1");
                email[1] = fields.get("Email 2");
                email[2] = fields.get("Email 3");
                ci.setEmailAddress(email);
                profile.setContactInformation(ci);
                candidate.setProfile(profile);

                tx.setCandidate(candidate);

                // Event
                boolean bSetDeliveryMode = false;
                TransactionTypeType txtype = new TransactionTypeType();
                if (CandidatePostingEventType.NO_SHOW.getName().equalsIgnoreCase(eventCode)) {
                    txtype.set_value(TransactionEnumType.NoShow);
                    bSetDeliveryMode = true;
                }
                if (CandidatePostingEventType.BY_PASS.getName().equalsIgnoreCase(eventCode)) {
                    txtype.set_value(TransactionEnumType.Bypass);
                    bSetDeliveryMode = true;
                }
                if ("None".equalsIgnoreCase(eventCode)) {
                    txtype.set_value(TransactionEnumType.None);
                }
                tx.setTransactionType(txtype);

                tx.setRegistrationMethod("InPerson");

                if (bSetDeliveryMode) {
                    // set delivery mode (CBT) for NS/BP
                    GenericIdentifierType[] dit = new GenericIdentifierType[1];
                    dit[0] = new GenericIdentifierType();
                    dit[0].setIdentifier("DeliveryMode");
                    dit[0].setValue("CBT"); // currently it is only for CBT
                    tx.setGenericIdentifier(dit);
                }

                // Appointment
                AppointmentTransactionAppointments ata = new AppointmentTransactionAppointments();

                ata.setMasterAppointment(appointmentID);

                AppointmentType[] at = new AppointmentType[1];
                at[0] = new AppointmentType();
                at[0].setTestingProgram(progCode);
                at[0].setTestName(fields.get("TestName"));
                at[0].setAlternateTestID(fields.get("AlternateTestId"));

                // Same format as the other builder: date and time of day in the JVM's default
                // zone.
                dateTime = new DateTime(fields.get("AdminDate"));
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                at[0].setAppointmentDate(sdf.format(dateTime.toDate()));
                at[0].setAppointmentID(appointmentID);

                // Site
                SiteType site = new SiteType();
                site.setID(fields.get("Sitecode"));
                site.setName(fields.get("SiteName"));
                site.setRegion("Unknown"); // not provided at this time currently
                site.setTimeZoneOffset(fields.get("TimeZone"));
                site.setAddress(new AddressType());
                site.getAddress().setCountryCode(fields.get("Site Country"));

                AddressType siteAddress = new AddressType();
                Vector<String> siteAddressLines = new Vector<String>();
                siteAddressLines.addElement(fields.get("Site Address Line 1"));
                siteAddressLines.addElement(fields.get("Site Address Line 2"));
                siteAddressLines.addElement(fields.get("Site Address Line 3"));
                siteAddressLines.addElement(fields.get("Site Address Line 4"));
                siteAddressLines.addElement(fields.get("Site Address Line 5"));
                String[] siteAddressLine = siteAddressLines.toArray(new String[siteAddressLines.size()]);
                siteAddress.setAddressLine(siteAddressLine);
                siteAddress.setCity(fields.get("Site City"));
                siteAddress.setStateProvince(fields.get("Site State"));
                siteAddress.setCounty(fields.get("Site County"));
                siteAddress.setPostalCode(fields.get("Site Zip/Postal Code"));
                siteAddress.setCountryCode(fields.get("Site Country"));
                site.setAddress(siteAddress);

                at[0].setSite(site);

                // ADA data is optional; failures here are only logged
                try {
                    // Special Accomodations
                    RegData reg = ServerUtility.getResult1AccessRegistration().getRegistrationData(appointmentID, regSysId);
                    // Same ADA handling as the field-map builder; the eligibility code comes from
                    // this client's configuration.
                    RegData.ADAParameter[] adaParams = reg.getAdaParameters();
                    if (reg.getAdaParameters() != null && reg.getAdaParameters().length > 0) {
                        SpecialAccomodationsType sat = new SpecialAccomodationsType();
                        SpecialAccomodationsTypeAccomodation[] sata = new SpecialAccomodationsTypeAccomodation[reg.getAdaParameters().length];
                        for (int i = 0; i < reg.getAdaParameters().length; i++) {
                            Token token = new Token(adaParams[i].getCode());
                            sata[i] = new SpecialAccomodationsTypeAccomodation();
                            sata[i].setAccomodationCode(token);
                            sata[i].setDescription(adaParams[i].getDescription());
                        }
                        sat.setAccomodation(sata);
                        sat.setEligibilityCode(eligibilityCode);
                        at[0].setSpecialAccomodations(sat);
                    }
                } catch (Exception e) {
                    LOG.error("Error Occured while updating ADA data. ", e);
                }
                ata.setAppointment(at);
                tx.setAppointments(ata);

                // Registration Sys Code
                tx.setRegistrationSystemCode(regSysId);

                tx.setTransactionDate(eventTime);

                tx.setNumberOfAppointments(1); // no multiple appointment at this time
                tx.setSchemaVersion("1.0");
            } catch (Throwable t) {
                LOG.error("ATSClient Error:\n", t);
            }
            return tx;
        }
        
	/**
	 * Turns a GMT-style zone name into an offset. 'GMT' in any case gives '+00:00', and
	 * 'GMT+05:30' gives '+05:30' by dropping the first three characters. Anything else, including
	 * null and 'gmt+05:30' (the prefix test is case-sensitive), is returned unchanged.
	 */
	private String getTimeZone(String timeZone)
	{
		String returnTimeZone = timeZone;
		if (timeZone != null && timeZone.equalsIgnoreCase("GMT"))
			returnTimeZone = "+00:00";
		else if(timeZone != null && timeZone.startsWith("GMT"))
			returnTimeZone = timeZone.substring(3);
		
		return returnTimeZone;
	}

	/**
	 * Reads the testing program of the first appointment. A null transaction, missing appointments
	 * or an empty array throws inside the try, which is logged and yields null.
	 */
	public static String getProgramCode(AppointmentTransaction transaction) {
	    String programCode = null;
	    try {
		AppointmentTransactionAppointments ata =
		  transaction.getAppointments();
		AppointmentType[] at = ata.getAppointment();
		programCode = at[0].getTestingProgram();
	    } catch (Throwable t) {
		LOG.error("Error while getting program code. Error:\n", t);		
	    }
	    return programCode;
	}
	
	/**
	 * Submits a transaction that is already built. The method is synchronized on the client, so
	 * one post per instance runs at a time. It returns true once the service answers, even with a
	 * non-Success code, which is only logged. It returns false when anything throws, after
	 * optionally handing the transaction to the messaging queue.
	 */
	public synchronized boolean postATSObject(
	  AppointmentTransaction atsObject) {
	    ATSServiceLocator locator = null;
	    boolean posted = false;
	    try { 
		locator = getLocator();

		locator.setEndpointAddress("ATSServiceSoap12", serviceURL);
		ATSServiceSoapStub stub = (ATSServiceSoapStub)
		  locator.getATSServiceSoap(new URL(serviceURL));
		LOG.debug("XML content of appointment transaction about to be posted to CRDS/ATS:\n{}",
				ServerUtility.toXML(atsObject));
                // The summary follows nested getters without checks, so a null transaction type,
                // appointments container, profile contact information or activity date throws here
                // and takes the failure path without submitting.
                StringBuffer sb = new StringBuffer("Partial content of appointment transaction about to be posted to CRDS/ATS:\n");
                if (atsObject.getTransactionType().get_value() != null)
                  sb.append("<transactionType>").append(atsObject.getTransactionType().get_value()).append("</transactionType>").append("\n");
                if (atsObject.getAppointments().getAppointment(0) != null) {
                  sb.append("<appointmentID>").append(atsObject.getAppointments().getAppointment(0).getAppointmentID()).append("</appointmentID>").append("\n");
                  sb.append("<appointmentDate>").append(atsObject.getAppointments().getAppointment(0).getAppointmentDate()).append("</appointmentDate>").append("\n");
                  sb.append("<testingProgram>").append(atsObject.getAppointments().getAppointment(0).getTestingProgram()).append("</testingProgram>").append("\n");
                  sb.append("<testingName>").append(atsObject.getAppointments().getAppointment(0).getTestName()).append("</testingName>").append("\n");
                  sb.append("<alternateTestID>").append(atsObject.getAppointments().getAppointment(0).getAlternateTestID()).append("</alternateTestID>").append("\n");
                  if (atsObject.getAppointments().getAppointment(0).getSite() != null) {
                    sb.append("<siteCode>").append(atsObject.getAppointments().getAppointment(0).getSite().getID()).append("</siteCode>").append("\n");
                    sb.append("<siteName>").append(atsObject.getAppointments().getAppointment(0).getSite().getName()).append("</siteName>").append("\n");
                    sb.append("<offset>").append(atsObject.getAppointments().getAppointment(0).getSite().getTimeZoneOffset()).append("</offset>").append("\n");
                  }
                  
                }
                if (atsObject.getCandidate() != null) {
                  sb.append("<candidateID>").append(atsObject.getCandidate().getCandidateID()).append("</candidateID>").append("\n");
                  if (atsObject.getCandidate().getProfile() != null) {
                    sb.append("<activity>").append(atsObject.getCandidate().getProfile().getActivity()).append("</activity>").append("\n");
                    sb.append("<activityDate>").append(atsObject.getCandidate().getProfile().getActivityDate().getTime()).append("</activityDate>").append("\n");
                    sb.append("<countryCode>").append(atsObject.getCandidate().getProfile().getContactInformation().getAddress(0).getCountryCode()).append("</countryCode>").append("\n");
                  }
                }
                if (atsObject.getAppointments() != null)
                  sb.append("<multiDay>").append(atsObject.getAppointments().isMultiDay()).append("</multiDay>").append("\n");
                sb.append("<regSysID>").append(atsObject.getRegistrationSystemCode()).append("</regSysID>").append("\n");
                LOG.info(sb.toString());
		stub.setTimeout(getDataTimeout());
		Response response =
		  stub.submitAppointmentTransaction(atsObject);
                LOG.info("Response Code: [{}]", response.getResponseCode());
                LOG.info("Response Message: [{}]", response.getMessage());
		posted = true;
                // posted is already true at this point: a rejection by ATS still counts as posted,
                // and only the error log, keyed by the master appointment, records it.
                if (response.getResponseCode() != ResponseResponseCode.Success) {
                	LOG.error("Unsuccessful post for ATS event outcome for the appointment id: [{}]", atsObject.getAppointments().getMasterAppointment());
                }
		return posted;
	    } catch (Throwable t) {
		LOG.error("ATSClient.postATSObject() Error:\n", t);
		//Send the ATS Message to the queue
			if(IbtMessagingService.getInstance().isIbtMessagingEnabled()){
				try {
					IbtMessagingUtil ibtMessagingUtil = new IbtMessagingUtil();					
					ibtMessagingUtil.sendAtsMessage(atsObject);
					LOG.info("EventOutcome [{}] failed and sent to queue", atsObject.getAppointments().getMasterAppointment());
				}catch (Throwable thr) {
					LOG.error("[{}] failed while sending to queue.  Error = [{}]", atsObject.getAppointments().getMasterAppointment(), thr);
				}
			}
		return posted;	
	    } finally {
	        // Runs after either return, so the locator goes back to the pool on both success and
	        // failure; a null locator from a failed getLocator is accepted there.
	        returnLocator(locator);
	    }
	}
	 /**
	  * Builds a CRLF-separated text block that describes a transaction for an error mail. Lines
	  * are appended in order, so a failing getter stops the build and the lines gathered so far
	  * are returned; for example, a null candidate profile drops only the final activityTime line.
	  * The transaction type maps to 'NoShow', 'Bypass', or 'None' when it is None or unset.
	  */
	 public static String getErrorDetailsAtsEmail(AppointmentTransaction atsObject){
    	 String text = "ATS Error:\r\n";	    		
    	try{	    		
    		text += "appointmentID =  " + atsObject.getAppointments().getAppointment(0).getAppointmentID() + "\r\n";
    		text += "regSysId = " + atsObject.getRegistrationSystemCode() + "\r\n";
    		text += "progCode = " + getProgramCode(atsObject) + "\r\n";
    		String eventCode="None";
    		if (atsObject.getTransactionType().get_value() == TransactionEnumType.NoShow) {
    			eventCode = "NoShow";
    			} else if (atsObject.getTransactionType().get_value() == TransactionEnumType.Bypass) {
    			eventCode = "Bypass";
    			}else if (atsObject.getTransactionType().get_value() == TransactionEnumType.None) {
    			eventCode = "None";
    			}
    		text += "eventCode = " + eventCode + "\r\n";    			
    		// The activity time is rendered through DATE_FORMATTER as year.month.day,
    		// hours:minutes:seconds and zone.
    		text += "activityTime = " + DATE_FORMATTER.valueToString(atsObject.getCandidate().getProfile().getActivityDate().getTime()) + "\r\n"; 
    	 }catch(Throwable t){
    		 LOG.error("Error while generating error details for ATS failure.  Error = [{}]", t); 
    	 }
    	 return text;
    }


	// methods of pool management
	
	public void setServiceURL(String newServiceURL) {
		// Takes effect on the next post, since each post reads serviceURL again when it sets the
		// endpoint.
		serviceURL = newServiceURL;
	}

	public String getServiceURL() {
		return serviceURL;
	}

	public boolean isPoolEnabled() {
		return poolEnabled;
	}

	public void setPoolEnabled(boolean newPoolEnabled) {
		// Changing the flag does not rebuild the pool. getLocator and returnLocator read the flag
		// on each call, so after turning pooling on, resetPool must run to create freeLocators.
		poolEnabled = newPoolEnabled;
	}

	public String getEligibilityCode() {
		return eligibilityCode;
	}

	public void setEligibilityCode(String eligibilityCode) {
		this.eligibilityCode = eligibilityCode;
	}

	/**
	 * This changes the pool-size.  Note that the change will only take effect from the
	 * next the resetPool() is invoked.  A call to resetPool(aMaxLocators) can be made to
	 * achieve similar impact along with pool-size change.
	 * 
	 * @param newMaxLocators
	 */
	public void setMaxLocators(int newMaxLocators) {
		maxLocators = newMaxLocators;
		LOG.debug("ATSClient : Locator pool size set to [{}]", Integer.valueOf(maxLocators));
	}
	
	public int getMaxLocators() {
		return maxLocators;
	}

	public void setDataTimeout(int newDataTimeout) {
		// Applies to later joins and stub calls; a join already in progress keeps the value it was
		// given.
		dataTimeout = newDataTimeout;
	}
	
	public int getDataTimeout() {
		return dataTimeout;
	}

	public void setStatusTimeout(int newStatusTimeout) {
		statusTimeout = newStatusTimeout;
	}
	
	public int getStatusTimeout() {
		return statusTimeout;
	}

	private void returnLocator(ATSServiceLocator locator) {
	    // With pooling off, locators come fresh from getLocator and are simply dropped here.
	    if (!isPoolEnabled()) {
	        // nothing to do
	        return;
	    }
	    
	    if (locator == null) {
	        LOG.debug("ATSClient: cannot return NULL locator to pool; please check ...");
	        return;
	    }
	    
	    // The explicit lock on freeLocators is required for notify; one added locator wakes one
	    // thread waiting in getLocator.
	    synchronized (freeLocators) {
	        freeLocators.addElement(locator);
	        freeLocators.notify();
	        LOG.debug("ATSClient: returned locator [ '{}' ] to pool and sent notify(), free size now [ '{}' ]",
	                locator,
	                Integer.valueOf(freeLocators.size()));
	    }
	}
	
	/**
	 * This could be used to see how many free locators are currently available in
	 * the pool.
	 * 
	 * @return count of free locators available
	 */
	public int getFreeLocatorCount() {
	    // Reads the current pool size without locking, so the count can change right after it is
	    // read; it requires resetPool to have built the pool.
	    return freeLocators.size();
	}
	
	private ATSServiceLocator getLocator() throws Throwable {
	    if (!isPoolEnabled()) {
	        // create and return a new instance right away
	        return new ATSServiceLocator();
	    }
	    
	    ATSServiceLocator locator;
	    // Blocks while the pool is empty until returnLocator appends and notifies. The while loop
	    // checks the size again after each wake-up, so if another thread takes the locator first,
	    // this thread goes back to waiting. The wait has no time-out.
	    synchronized(freeLocators) {
	        while (freeLocators.size() == 0) {
	            LOG.debug("ATSClient: waiting for locator ...");
	            freeLocators.wait();
	        }
	        locator = freeLocators.remove(0);
	        LOG.debug("ATSClient: fetched locator [{}] from pool, free size now [{}]",
	                locator,
	                Integer.valueOf(freeLocators.size()));
	    }
	    return locator;
        }

	/**
	 * This will reset the pool to its default settings.
	 *
	 */
	public void resetPool() {
	    LOG.debug("ATSClient : Starting to reset locator pool...");
	    // A new list is created and filled only when pooling is on; for example, maxLocators 10
	    // gives ten locators with session maintenance off. The previous list is replaced, not
	    // merged.
	    if (isPoolEnabled()) {
                freeLocators = new Vector<ATSServiceLocator>(maxLocators);

                for (int i = 0; i < maxLocators; i++) {
                    ATSServiceLocator locator = new ATSServiceLocator();
                    locator.setMaintainSession(false);
                    freeLocators.addElement(locator);
                }
            }
	    LOG.debug("ATSClient : Locator pool has been reset.");
	}
	
	/**
	 * This method can be used to set a new maximum pool-size and then reset the pool as
	 * well.  Since we already have a resetPool() method, users can do this on their own
	 * instead of having a method like this, but since there could be some ambiguity over
	 * whether resetPool() respects or ignores the new pool size if set and others can get 
	 * confused whether they even need to call resetPool() after changing the size, it helps
	 * avoid any ambiguity by having this method if needed.
	 *  
	 * @param newMaxPoolSize
	 */
	public void resetPool(int newMaxPoolSize) {
	    // The size is set first so the reset that follows builds that many locators.
	    setMaxLocators(newMaxPoolSize);
	    resetPool();
	}
	/**
	 * This loads the basic IBT properties set, if any, from the global System.properties.
	 * Values should have been loaded in at server start-up.
	 * <p>
	 * This can be called explicitly if needed or will get called automatically from the
	 * constructor.
	 */
	public void initFromProps() {
		try {
			// The settings live in a Properties object stored as a value under
			// 'ibt.server.properties' in the system properties, not as separate system properties.
			// If it is absent, props is null, the first access throws, the error is logged and
			// every setting keeps its current value.
			Properties props = (Properties) System.getProperties().get("ibt.server.properties");
			// Each value defaults to the field's current value, so a missing key changes nothing.
			// Settings are applied in order and a non-numeric value stops the rest; for example, a
			// bad data time-out leaves max locators, the pool flag and the eligibility code
			// unloaded.
			setStatusTimeout(Integer.parseInt(props.getProperty(PROP_ISER_SETSTATUS_TIMEOUT, ""+ getStatusTimeout())));
			setDataTimeout(Integer.parseInt(props.getProperty(PROP_ISER_GETDATA_TIMEOUT, ""+ getDataTimeout())));
			setMaxLocators(Integer.parseInt(props.getProperty(PROP_ISER_MAX_LOCATORS, ""+ getMaxLocators())));
			// Boolean.valueOf gives true only for 'true' in any letter case; any other text turns
			// pooling off.
			setPoolEnabled(Boolean.valueOf(props.getProperty(PROP_ISER_USE_LOCATOR_POOL, ""+ isPoolEnabled())));
			// There is no default here: a missing key sets the eligibility code to null, replacing
			// any earlier value.
			setEligibilityCode(props.getProperty(PROP_ISER_ATS_ELIGIBILITYCODE));
		} catch (Throwable t) {
			LOG.error(
					"ATSClient : Error in initializing : {}",
					t.getMessage());
		}
	}

}
