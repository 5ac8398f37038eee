/*
 * Carries the registration data for one test appointment: identifiers, administration date, the
 * candidate's name, the test center, ADA accommodations, APIP preferences, completion URLs, the
 * test package and the delivery group. The nested PersonName, TestCenterType and ADAParameter
 * types hold the structured parts. The outer class and the first two nested types base equals and
 * hashCode on their toString text, so equality means the same rendered text and covers only the
 * fields that text shows. getDummyLaunchData builds a fully filled placeholder, and
 * setAdaParameters also sets the ADA candidate flag.
 */
package org.synorel.ibt.registration;

import java.io.File;
import java.io.FileInputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;

import org.synorel.util.str.StringHelper;

public class RegData implements java.io.Serializable {

    private String appointmentId;
    private String registrationSystemId;
    private Calendar adminDate;
    private String administrationId;
    private PersonName testTakerName;
    private TestCenterType testCenter;
    private ADAParameter[] adaParameters;
    private Properties apipPreferences;
    private boolean accessCodeRequired;
    /**
     * Both URLs start as empty strings rather than null, so toString prints them blank until they
     * are set.
     */
    private String completedURL = "";
    private String incompleteURL = "";
    private String testPackageCode;
    /**
     * Starts empty rather than null, like the URLs.
     */
    private String deliveryGroupId = "";

    /**
     * Becomes true when setAdaParameters gets a non-empty array; that path never sets it back to
     * false, so only this setter can clear it.
     */
    public boolean isAdaCandidate() {
        return adaCandidate;
    }

    public void setAdaCandidate(boolean adaCandidate) {
        this.adaCandidate = adaCandidate;
    }

    private boolean adaCandidate;
    private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public String getDeliveryGroupId() { return deliveryGroupId;  }

    /**
	 * @param deliveryGroupId the deliveryGroupId to set
	 */
	public void setDeliveryGroupId(String deliveryGroupId) {
		this.deliveryGroupId = deliveryGroupId;
	}

	public String getAdministrationId() { return administrationId;}


    public void setAdministrationId(String administrationId) {
        this.administrationId = administrationId;
    }


    /**
     * Delegates with a null center code, which the full form replaces with "00000".
     */
    public static RegData getDummyLaunchData(String appointmentId, String registrationSystemId, String testPackageCode) {
        return getDummyLaunchData(appointmentId, registrationSystemId, testPackageCode, null);
    }

    public static RegData getDummyLaunchData(String appointmentId, String registrationSystemId, String testPackageCode,
                      String testCenterCode) {
        // A null or empty test center code falls back to "00000".
        if (testCenterCode == null || testCenterCode.length() == 0) {
            testCenterCode = "00000";
        }

        RegData dummyLaunchData = new RegData();
        dummyLaunchData.setCompletedURL("CompleteURL");
        dummyLaunchData.setAppointmentId(appointmentId);
        dummyLaunchData.setRegistrationSystemId(registrationSystemId);
        dummyLaunchData.setTestPackageCode(testPackageCode);
        dummyLaunchData.setIncompleteURL("IncompleteURL");
        // The administration date is the moment of the call, in the default time zone.
        dummyLaunchData.setAdminDate(Calendar.getInstance()); // today

        TestCenterType center = new TestCenterType();
        // A single address line stays within the five-line limit that setAddress enforces.
        String[] addr = {"Sample Road"};
        center.setAddress(addr); 
        center.setCity("Springfield");
        center.setCountryCode("US");
        center.setStateProvince("NJ");
        center.setTestCenterCode(testCenterCode);
        center.setPostalCode("12345");
        center.setName("Internal Test Center");
        center.setTimeZone("EDT");
        dummyLaunchData.setTestCenter(center);
        // Every name part is "Undefined", so the name renders as "Undefined Undefined Undefined".
        PersonName name = new PersonName(); 
        name.setFirstName("Undefined");
        name.setMiddleName("Undefined");
        name.setLastName("Undefined");
        dummyLaunchData.setTestTakerName(name);

        return dummyLaunchData;
    }

    public String getCompletedURL() { return completedURL; }
    
    public String getAppointmentId() { return appointmentId; }
    
    public String getIncompleteURL() { return incompleteURL; }
    
    public Calendar getAdminDate() { return adminDate; }
    
    public TestCenterType getTestCenter() { return testCenter; }
    
    public String getTestPackageCode() { return testPackageCode; }
        
    public PersonName getTestTakerName() { return testTakerName; }
    
    public void setCompletedURL(String value) {
        completedURL = value;
    }

    public void setAppointmentId(String value) {
        appointmentId = value;
    }

    public void setIncompleteURL(String value) {
        incompleteURL = value;
    }

    public void setAdminDate(Calendar value) {
        adminDate = value;
    }

    public void setTestCenter(TestCenterType value) {
        testCenter = value;
    }

    public void setTestPackageCode(String value) {
        testPackageCode = value;
    }

    public void setTestTakerName(PersonName value) {
        testTakerName = value;
    }
    
    /**
     * Takes the site type from the test center, or returns APnC with a console message when no
     * center is set. The center's own site type also defaults to APnC, so both paths give "APnC"
     * unless setSiteType was called.
     */
    public String getSiteType() {
    	String siteType;
    	TestCenterType testCenter = getTestCenter();
    	if (testCenter != null) {
    		siteType = testCenter.getSiteType();
    	} else {
    		siteType = TestCenterType.SITE_TYPE_APNC;
    		System.out.println("Returning default site type of \"" + siteType + "\" ...");
    	}
    	return siteType;
    }

    public String[] getErrors()  {
        return null;
    }

    /**
     * toString joins the parts that are present with single spaces and skips null ones: first
     * "Ann", middle null and last "Lee" render as "Ann Lee". Because equals compares that text,
     * first "Ann Lee" with the other parts null equals the pair above.
     */
    public static class PersonName implements java.io.Serializable {
        
        public String getFirstName() { return this.firstName; }
        public String getLastName() { return this.lastName; }
        public String getMiddleName() { return this.middleName; }
        
        public void setFirstName(String value) { firstName = value; }
        public void setLastName(String value) { lastName = value; }
        public void setMiddleName(String value) { middleName = value; }
        
        public String toString() {
            StringBuilder ret = new StringBuilder();
            ret.append(getFirstName() != null ? getFirstName() : "");
            ret.append(getMiddleName() != null ? " " + getMiddleName() : "");
            ret.append(getLastName() != null ? " " + getLastName() : "");
            return ret.toString();
        }
        
        /**
         * Accepts any object whose toString text matches, not only a PersonName.
         */
        public boolean equals(Object o) {
            return this.toString().equals(o.toString());
        }
        
        public int hashCode() {
            return this.toString().hashCode();
        }
        
        private String firstName;    
        private String middleName;
        private String lastName;

    } 

    

    /**
     * Site type starts as APnC; the other two constants are the alternatives that setSiteType can
     * store.
     */
    public static class TestCenterType implements java.io.Serializable {
        
        public static final String SITE_TYPE_IT = "IT";

        public static final String SITE_TYPE_APNC = "APnC";

        public static final String SITE_TYPE_STRATEGIC = "Strategic";

        public TestCenterType() {}

        public boolean isInterruptedFlag() {
            return interruptedFlag;
        }

        public void setInterruptedFlag(boolean interruptedFlag) {
            this.interruptedFlag = interruptedFlag;
        }
        public boolean isCacheProxyServer() {
            return cacheProxyServer;
        }

        public void setCacheProxyServer(boolean cacheProxyServer) {
            this.cacheProxyServer = cacheProxyServer;
        }

        public String getPrometricTestCenterCode() {
            return prometricTestCenterCode;
        }

        public void setPrometricTestCenterCode(String prometricTestCenterCode) {
            this.prometricTestCenterCode = prometricTestCenterCode;
        }
        
        public String[] getAddress() { return this.address; }
        public String getCity() { return this.city; }
        public String getCountryCode() { return this.countryCode; }
        public String getName() { return this.name; }
        public String getPostalCode() { return this.postalCode; }
        public String getStateProvince() { return this.stateProvince; }
        public String getTestCenterCode() { return this.testCenterCode; }
        public String getTimeZone() { return this.timeZone; }
        
        /**
         * Rejects more than five lines with a RuntimeException, and a null array fails on the
         * length check. Otherwise the given array itself is stored.
         */
        public void setAddress(String[] value) {
            if(value.length > 5) {
                throw new RuntimeException("Too many lines of address");
            }
            else {
                address = value;
            }
        }

        public void setCity(String value) { city = value; }

        public void setCountryCode(String value) { this.countryCode = value; }

        public void setName(String value) { name = value; }

        public void setPostalCode(String value) { postalCode = value; }

        public void setStateProvince(String value) { stateProvince = value; }

        public void setTestCenterCode(String value) { testCenterCode = value; }


        public void setTimeZone(String value) { timeZone = value; }
        
        /**
         * Lists every field, including the Prometric code, both flags and the site type, so equals
         * and hashCode depend on all of them.
         */
        public String toString() {
            StringBuilder ret = new StringBuilder();
            ret.append("\n\t\t\t\t TestCenterCode : ").append(getTestCenterCode());
            ret.append("\n\t\t\t\t PrometricCenterCode : ").append(getPrometricTestCenterCode());
            ret.append("\n\t\t\t\t Name : ").append(getName());
            ret.append("\n\t\t\t\t Address : ").append(StringHelper.toString(getAddress()));
            ret.append("\n\t\t\t\t City : ").append(getCity());
            ret.append("\n\t\t\t\t StateProvince : ").append(getStateProvince());
            ret.append("\n\t\t\t\t CountryCode : ").append(getCountryCode());
            ret.append("\n\t\t\t\t PostalCode : ").append(getPostalCode());
            ret.append("\n\t\t\t\t TimeZone : ").append(getTimeZone());
            ret.append("\n\t\t\t\t InterruptedFlag : ").append(isInterruptedFlag());
            ret.append("\n\t\t\t\t CacheProxyServer : ").append(isCacheProxyServer());
            ret.append("\n\t\t\t\t SiteType : ").append(getSiteType());
            return ret.toString();
        }
        
        public boolean equals(Object o) {
            return this.toString().equals(o.toString());
        }
        
        public int hashCode() {
            return this.toString().hashCode();
        }
        
        private String testCenterCode;
        private String prometricTestCenterCode;
        private String name;
        private String[] address;
        private String city;
        private String stateProvince;
        private String countryCode;
        private String postalCode;
        private String timeZone;
        private boolean interruptedFlag;
        private boolean cacheProxyServer;
        /**
         * Shares its default with RegData.getSiteType, so centers whose site type was never set
         * report the same value as a missing center.
         */
        private String siteType = SITE_TYPE_APNC;

        public String getSiteType() {
            return siteType;
        }

        public void setSiteType(String siteType) {
            this.siteType = siteType;
        }
    } 
   
    /**
     * Requires a non-null admin date, because getTime is called on it. ADA entries are numbered
     * from one, as "# 1", each followed by that parameter's own multi-line text. The registration
     * system id, APIP preferences, access code flag and ADA candidate flag are not rendered, so
     * two objects that differ only in those fields are equal.
     */
    public String toString() {
        String s = "";
        StringBuilder ret = new StringBuilder();
        ret.append("\n\t AppointmentId    : ").append(getAppointmentId());
        ret.append("\n\t Admin Date       : ").append(getAdminDate().getTime());
        ret.append("\n\t AdministrationId : ").append(getAdministrationId());
        ret.append("\n\t Name             : ").append(getTestTakerName());
        ret.append("\n\t TestCenter       : ").append(getTestCenter());
        if (getAdaParameters() != null) {
            for (int i=0; i<getAdaParameters().length; i++) {
                ret.append("\n\t ADA Option       : ").append("# " + (i+1)).append(getAdaParameters()[i]); 

            }
        }   
        ret.append("\n\t CompletedURL     : ").append(getCompletedURL());
        ret.append("\n\t IncompleteURL    : ").append(getIncompleteURL());
	    ret.append("\n\t TestPackage      : ").append(getTestPackageCode());
        ret.append("\n\t DeliveryGroup    : ").append(getDeliveryGroupId());
        ret.append("\n\t SiteType         : ").append(getSiteType());
        return ret.toString();
                
    }
    
    /**
     * Equality is text equality of toString, so it carries the admin-date requirement and ignores
     * the fields that toString leaves out.
     */
    public boolean equals(Object o) {
        return this.toString().equals(o.toString());
    }
    
    public int hashCode() {
        return this.toString().hashCode();
    }

	/**
	 * Codes are strings, not numbers. The IBT-only codes are the prefix followed by two digits, so
	 * CODE_GIS_TIME is "1000" + "01" = "100001".
	 */
	public static class ADAParameter implements java.io.Serializable {

		public static final String CODE_HEAD_MASTER_MOUSE = "1";
		public static final String CODE_ADJUSTABLE_HEIGHT_TABLE = "2";
		public static final String CODE_ENLARGED_KEYBOARD = "3";
		public static final String CODE_ADJUSTABLE_SWIVEL_ARM = "4";
		public static final String CODE_KENSINGTON_TRACKBALL_MOUSE = "5";
		public static final String CODE_SEPERATE_ROOM = "6";
		public static final String CODE_WHEELCHAIR_ACCESS = "7";
		public static final String CODE_MAGIC_ARM = "8";
		public static final String CODE_SCRACH_PATPER = "9";
		public static final String CODE_ERGONOMIC_KEYBOARD = "10";
		public static final String CODE_QUILL_MOUSE = "11";
		public static final String CODE_TOUCH_PAD_KEYBOARD = "12";
		public static final String CODE_TOUCH_PAD_MOUSE = "13";
		public static final String CODE_ZOOMTEXT = "20";
		public static final String CODE_COLORFILTER = "21";
		public static final String CODE_VOICED = "22";
		public static final String CODE_UUB = "32";
		public static final String CODE_SCREEN_MAGNIFIER = "35";
		public static final String CODE_21_INCH_MONITOR = "36";
		public static final String CODE_PROMETRIC_ANTI_GLARE_SCREEN = "37";
		public static final String CODE_READER = "40";
		public static final String CODE_RECORDER = "41";
		public static final String CODE_SIGN_LANGUAGE_INTERPRETER = "42";
		public static final String CODE_ORAL_INTERPRETER_INST_ONLY = "44";
		public static final String CODE_ETS_SUPPLIED_READER = "45";
		public static final String CODE_BRAILLE = "54";
		public static final String CODE_AUDIO_ONLY = "55";
		public static final String CODE_ORAL_INTERPRETER = "56";
		public static final String CODE_LARGE_PRINT = "57";
		public static final String CODE_REGULAR_PRINT = "58";
		public static final String CODE_RULER = "61";
		public static final String CODE_MAGNIFYING_GLASS = "62";
		public static final String CODE_COLOR_OVERLAYS = "63";
		public static final String CODE_SPELL_CHECKER = "64";
		public static final String CODE_CANDIDATE_ANTI_GLARE_SCREEN = "66";
		public static final String CODE_PERKINS_BRAILLER = "67";

		public static final String CODE_BRAILLE_SLATE = "68";
		public static final String CODE_MULTI_DAY = "83";
		public static final String CODE_SECTION_TIME = "84";
		public static final String CODE_OTHER = "90";

		public static final String CODE_PBT_PACKAGE_CHOICE = "91";

		public static final String CODE_IBT_PACKAGE_CHOICE = "92";

                /**
                 * Prefix of the IBT only ADA codes.
                 */
                public static final String IBT_ONLY_ADA_CODE_PREFIX = "1000";

                public static final String CODE_GIS_TIME = IBT_ONLY_ADA_CODE_PREFIX + "01";
                public static final String CODE_BREAK_TIME = IBT_ONLY_ADA_CODE_PREFIX + "02";
                public static final String CODE_DIRECTION_TIME = IBT_ONLY_ADA_CODE_PREFIX + "03";
                public static final String CODE_ITEM_TIME = IBT_ONLY_ADA_CODE_PREFIX + "04";

                /**
                 * A cache shared by all instances and filled on the first description lookup. It
                 * is assigned only after a load succeeds, so a failed load leaves it null and the
                 * next setCode tries again.
                 */
                private static Properties adaProperties;

		public ADAParameter() {
		}

                public ADAParameter(String code) {
                  this.code = code;
                }

		/**
		 * A nullable Float; setCode leaves it untouched, so it stays null unless set here.
		 */
		public Float getTimeMultiplier() {
		    return timeMultiplier;
		}

		public void setTimeMultiplier(Float timeMultiplier) {
		    this.timeMultiplier = timeMultiplier;
		}

		public String getCode() {
		    return code;
                }

		/**
		 * The code is stored before the lookup. The first call loads ada.properties from the
		 * properties folder under the directory named by the jboss.ibt.conf.dir system property.
		 * The description key is "ada.desc." plus the code, so code "7" reads "ada.desc.7". A
		 * missing key throws, but the code stays stored and the description becomes null.
		 */
		public void setCode(String code) throws Exception {
		    this.code = code;
		    //We will find the description from a local file
		    if (adaProperties == null) {
			Properties loaded = new Properties();
			loaded.load(new FileInputStream(System.getProperty("jboss.ibt.conf.dir") + File.separator + "properties" + File.separator + "ada.properties"));
			adaProperties = loaded;
		    }
		    description = adaProperties.getProperty("ada.desc." + this.code);
		    if (description == null) {
			throw new Exception("RegData.ADAParameter.setCode():  cannot find description for ADA code '" + this.code + "' in ada.properties");
		    }
		}

		/**
		 * @param lookupDescription false to set the code only, for callers that set the description
		 *                          themselves
		 */
		public void setCode(String code, boolean lookupDescription) throws Exception {
		    // With false only the code changes, and any description set earlier is kept.
		    if (lookupDescription) {
			setCode(code);
		    } else {
			this.code = code;
		    }
		}

		public String getDescription() {
		    return description;
		}

		public void setDescription(String description) {
		    this.description = description;
		}
		
		public String toString() {
			StringBuilder ret = new StringBuilder();
			ret.append("\n\t\t\t\t code           : ").append(code);
			ret.append("\n\t\t\t\t description : ").append(description);
			ret.append("\n\t\t\t\t timeMultiplier : ").append(timeMultiplier);
			return ret.toString();
		}
		
		private String code;
		private String description;
		private Float timeMultiplier;
	}

    public ADAParameter[] getAdaParameters() {
        return adaParameters;
    }

    /**
     * The APIP (accessibility) preferences of the candidate, or null.
     */
    public Properties getApipPreferences() {
        return apipPreferences;
    }

    public void setApipPreferences(Properties apipPreferences) {
        this.apipPreferences = apipPreferences;
    }

    /**
     * Whether the candidate needs an access code to start the test.
     */
    public boolean isAccessCodeRequired() {
        return accessCodeRequired;
    }

    public void setAccessCodeRequired(boolean accessCodeRequired) {
        this.accessCodeRequired = accessCodeRequired;
    }

    /**
     * A null array fails on the length check. An empty array is stored but leaves the ADA
     * candidate flag as it was, and a non-empty one sets it to true.
     */
    public void setAdaParameters(ADAParameter[] adaParameters) {
        this.adaParameters = adaParameters;
        if (adaParameters.length != 0)
            setAdaCandidate(true);
    }

    public String getRegistrationSystemId() {
        return registrationSystemId;
    }

    public void setRegistrationSystemId(String value) {
        this.registrationSystemId = value;
    }
}
