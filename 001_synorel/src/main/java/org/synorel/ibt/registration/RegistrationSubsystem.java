/*
 * Creates, updates, reads and deletes test registrations through the registration and test-session
 * access objects from ServerUtility. Cloud-mode branches read through a REST client, and after
 * creation they attach a results folder, mode-one attribute, region and access code to the
 * appointment. Outside cloud mode, creation increments a SITE_REG counter keyed by site code,
 * friendly package name and admin date. Update and delete first read the stored registration, so
 * they can move or decrement that counter using the friendly name determinePkgFriendlyName derives
 * from the same data. ATS updates are ordered by the transactiontime parsed from the extra
 * parameters string. Package schedules for a site merge roster entries, in-progress multi-day
 * appointments and quick launch packages; the quick launch packages are filtered through a lazily
 * loaded static map of site types per package prefix.
 */
package org.synorel.ibt.registration;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.model.cache.TestCodeMapCache;
import org.synorel.ibt.delivery.server.utility.Mode1TestUtil;
import org.synorel.ibt.delivery.server.utility.NDCRestServiceLookUp;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.ap.APExtraRegData;
import org.synorel.ibt.registration.ats.ATSExtraRegData;
import org.synorel.ibt2.cloud.common.util.Ibt2S3KeyUtil;
import org.synorel.ibt2.cloud.services.rds.service.Mode1TestService;
import org.synorel.ibt2.cloud.services.util.SpringServiceLookup;
import org.synorel.ibt2.gpo.dto.ModeOneTestAttributesDto;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegistrationSubsystem {

    private static Logger LOG = LoggerFactory.getLogger(RegistrationSubsystem.class);
    /**
     * Days added to a multi-day appointment's admin date when it is listed as a package schedule:
     * 7 + 1 gives 8, so an appointment administered on the 1st is scheduled as of the 9th.
     */
    public static final int ADMIN_DATE_ADJUSTMENT_FOR_MULTIDAY = 7 + 1;
    /**
     * Lower-case key looked up in the map from getExtraParametersMap, which lowercases every key,
     * so 'SubProgramCode' in the incoming string still matches.
     */
    private static final String SUBPROGRAMCODE_KEY = "subprogramcode";
    public static final String SUB_PROGRAM_CODE_XML_META_DATA = "subProgramCode";
    public static final String RP_VENDOR_CODE_XML_META_DATA = "RPVendorCode";

    /**
     * Returns 'ALC' for regIds starting with '0001' or '0002', 'QUICK' for regIds starting
     * with 'QL', and 'SIM' otherwise.
     *
     * @param apntmtId
     * @return
     */
    public String determineRegistrationSystemId(String apntmtId) {
        // The QL check runs last, but the prefixes are disjoint, so '0002...' gives ALC, 'QL...'
        // gives QUICK and anything else stays SIM. A null id throws NullPointerException at the
        // first startsWith.
        String regSysId = "SIM";
        if (apntmtId.startsWith("0001") || apntmtId.startsWith("0002")) {
            regSysId = "ALC";
        }
        if (apntmtId.startsWith("QL")) {
            regSysId = "QUICK";
        }
        LOG.info("Determined regSysId for regId={} to be regSysId={}", apntmtId, regSysId);
        return regSysId;

    }


    /**
     * This method will return regSysId based on passed regId
     * plus regSysId. The shared 'GRI' regSysId is mapped to 'GCP' for regIds
     * starting with '0004' and to 'NEA' otherwise; other regSysIds are returned as passed.
     *
     * @param apntmtId
     * @param passedRegSysId
     * @return
     */
    public static String determineRegistrationSystemId(String apntmtId, String passedRegSysId) {
        // Unlike the one-argument overload, this tolerates a null regId: with 'GRI' passed it
        // falls to 'NEA'. A null passedRegSysId comes back null, since equals is called on the
        // literal.
        String regSysId = passedRegSysId;
        if ("GRI".equals(passedRegSysId)) {
            if (apntmtId != null && apntmtId.startsWith("0004")) {
                regSysId = "GCP";
            } else {
                regSysId = "NEA";
            }
        }
        // The array fills the three placeholders in order.
        Object[] logParms = {apntmtId, passedRegSysId, regSysId};
        LOG.info("Determined regSysId for regId={},passedRegSysId={} -> regSysId={}", logParms);
        return regSysId;
    }


    /**
     * Modify the data for specific requirement.
     *
     * @param regData
     * @return
     */
    protected RegData adjustRegData(RegData regData) {
        // Mutates regData in place and returns the same object. Site types matching IT, APnC or
        // Strategic in any letter case are rewritten to that exact spelling; any other value, for
        // example 'remote', is kept as sent. A null test center throws here.
        RegData.TestCenterType testCenter = regData.getTestCenter();
        String origTstCntrType = regData.getTestCenter().getSiteType();

        // Normalize the case of the site type passed by the partner.
        if (null != origTstCntrType) {

            if (origTstCntrType.equalsIgnoreCase("IT")) {
                testCenter.setSiteType("IT");

            } else if (origTstCntrType.equalsIgnoreCase("APnC")) {
                testCenter.setSiteType("APnC");

            } else if (origTstCntrType.equalsIgnoreCase("Strategic")) {
                testCenter.setSiteType("Strategic");

            }

            regData.setTestCenter(testCenter);
        }

        // When Delivery Group Id is null, assign it "NA"
        if (null == regData.getDeliveryGroupId()) {
            regData.setDeliveryGroupId("NA");
        }

        //When not sent completed URL, assign default one.
        if (null == regData.getCompletedURL()) {
            // Defaults are applied only for null; an empty string sent by the partner is kept.
            regData.setCompletedURL("https://delivery.example/ibt/complete.jsp");
        }

        // When not sent incomplete URL, assign default one.
        if (null == regData.getIncompleteURL()) {
            regData.setIncompleteURL("https://delivery.example/ibt/incomplete.jsp");
        }

        return regData;
    }

    /**
     * Passes modifyCount true, so outside cloud mode the registration is counted in SITE_REG;
     * friendly name and misc properties are null.
     */
    public CreateRegistrationResponse createRegistration(RegData regData, ExtraRegData extraData) throws Exception {
        return createRegistration(regData, extraData, true);
    }

    /**
     * Identical to the two-argument createRegistration, so in cloud mode the mode-one attribute is
     * looked up with a null friendly name.
     */
    public CreateRegistrationResponse createMode1Registration(RegData regData, ExtraRegData extraData) throws Exception {
        return createRegistration(regData, extraData, true);
    }

    /**
     * All overloads funnel into the six-argument version; this one sends a null friendlyName and
     * misc properties, and fromATS false.
     */
    public CreateRegistrationResponse createRegistration(RegData regData, ExtraRegData extraData, boolean modifyCount) throws Exception {
        return createRegistration(regData, extraData, modifyCount, null, null, false);
    }

    /**
     * Leaves regMiscProp null.
     */
    public CreateRegistrationResponse createRegistration(RegData regData, ExtraRegData extraData, boolean modifyCount, String friendlyName, boolean fromATS) throws Exception {
        return createRegistration(regData, extraData, modifyCount, friendlyName, null, fromATS);
    }

    /**
     * Creates the registration and, outside cloud mode, increments the SITE_REG count.
     *
     * @throws Exception
     */
    public CreateRegistrationResponse createRegistration(RegData regData, ExtraRegData extraData, boolean modifyCount, String friendlyName, RegMiscProperties regMiscProp, boolean fromATS)
            throws Exception {
        CreateRegistrationResponse response = new CreateRegistrationResponse();
        LOG.info("createRegistration with regId ={}, regSysId={} for pkg={}, friendlyName = {}", regData.getAppointmentId(), regData.getRegistrationSystemId(), regData.getTestPackageCode(), friendlyName);

        // Every failure, including the null site code check below, is caught as Throwable and
        // rethrown wrapped in a plain Exception, so callers see the original only as the cause.
        try {

            // A null site code stops creation before anything is stored.
            String sitecode = regData.getTestCenter().getTestCenterCode();

            if (sitecode == null) {
                throw new Exception("TestCenterCode cannot be null for a registration");
            }

            // adjustRegData runs before the store call, so the data handed over already carries NA
            // and the default URLs where those were null.
            ServerUtility.getResult1AccessRegistration().createRegistration(
                    adjustRegData(regData), extraData, regMiscProp, fromATS);

            // Cloud mode replaces SITE_REG counting with appointment enrichment: the appointment
            // is read back, given its results folder, mode-one attribute id and region, optionally
            // an access code, and written again.
            if (ServerProperties.isServerCloudMode()) {

                /*
                 Get the mode1_test_id from friendly name and set to appointmentData before createOrUpdateAppointment()
                */
                String mode1TestAttrId = null;
                Mode1TestService mode1TestService = SpringServiceLookup.getMode1TestService();
                // A friendly name with no matching attribute leaves mode1TestAttrId null, and that
                // null is stored on the appointment as is.
                ModeOneTestAttributesDto modeOneTestAttributesDto = mode1TestService.findMessageAttributeByFriendlyName(friendlyName);

                if (modeOneTestAttributesDto != null) {
                    mode1TestAttrId = modeOneTestAttributesDto.getModeOneTestAttrId();
                }

                String resultsSubFolder = Mode1TestUtil.getS3ResultsLocation(regData.getRegistrationSystemId(), regData.getAppointmentId());
                // The appointment is read back after the registration is stored; a null result
                // makes the next line throw, and that surfaces as the wrapped exception.
                TestAppointmentData appointmentData =
                        ServerUtility.getResult1AccessTestSession().getAppointmentData(regData.getAppointmentId(),
                                regData.getRegistrationSystemId(), false);
                appointmentData.setResultDirectory(resultsSubFolder);
                appointmentData.setModeOneTestAttrId(mode1TestAttrId);
                appointmentData.setRegion(Ibt2S3KeyUtil.getRegionName());
                //Generate Access Code
                if (regData.isAccessCodeRequired()) {
                    Mode1TestUtil.generateAccessCode(appointmentData);
                }
                //Update appointment data & directory details
                ServerUtility.getResult1AccessTestSession().createOrUpdateAppointment(appointmentData, 1);
                // The code is read from appointmentData after the save, so the response fields are
                // filled whenever the object holds a code at that point. NewAccessCodeGenerated is
                // then set true even when isAccessCodeRequired was false.
                if (appointmentData.getAccessCode() != null) {
                    response.setAccessCode(appointmentData.getAccessCode());
                    response.setAccessCodeCreationDate(appointmentData.getAccessCodeCreationDate2().getTime());
                    response.setNewAccessCodeGenerated(true);
                    LOG.info("Access Code generated regId={}, regSysId={} ",
                            regData.getAppointmentId(), regData.getRegistrationSystemId());
                }
            } else {
                // Outside cloud mode the counter key is site code, friendly package name and admin
                // date; the formatted date string is used only in the log.
                String pkgId = regData.getTestPackageCode();
                Calendar date = regData.getAdminDate();
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                String dateString = sdf.format(date.getTime());

                // Update and delete derive the name the same way from stored data, so the
                // increment here and their later decrements address the same counter.
                pkgId = determinePkgFriendlyName(pkgId, extraData);

                // With modifyCount false the registration is stored without touching SITE_REG.
                if (modifyCount) {
                    int regCount =
                            ServerUtility.getResult1AccessRegistration().incrementPkgRegCountForSite(sitecode, pkgId,
                                    date);
                    LOG.info("Incrementing SITE_REG count for sitecode={}, pkgId={}, dateString={} to regCount={}", sitecode, pkgId, dateString, regCount);
                }
            }
            // The success response carries an empty error message rather than null.
            response.setStatus(RegistrationSubsystemResponse.SUCCESS.getStatus());
            response.setStatusDescription(RegistrationSubsystemResponse.SUCCESS.getStatusDescription());
            response.setAppointmentId(regData.getAppointmentId());
            response.setErrorMessage("");
            return response;
        } catch (Throwable e) {
            LOG.error("Error creating registration:", e);
            throw new Exception(e);
        }
    }

    /**
     * Resets the registration counters for the given sites.
     */
    public RegistrationSubsystemResponse siteRegistration(
            SiteRegistrationInfo[] siteRegData) {
        // Starts as SUCCESS and is replaced only on failure; an empty array leaves it SUCCESS.
        RegistrationSubsystemResponse retVal = new RegistrationSubsystemResponse();

        retVal.setStatus(RegistrationSubsystemResponse.SUCCESS.getStatus());
        retVal.setStatusDescription(RegistrationSubsystemResponse.SUCCESS
                .getStatusDescription());

        try {
            // Each entry sets, rather than adds to, the count for its site, package and admin
            // date. Entries are applied in order with no rollback: if the third of five fails, the
            // first two keep their new counts and the rest are not applied. A null array also ends
            // as FAILURE.
            for (SiteRegistrationInfo aSiteRegData : siteRegData) {
                SiteRegistrationInfo data = aSiteRegData;
                ServerUtility.getResult1AccessRegistration().setPkgRegCountForSite(data.getSitecode(), data.getPkgName(), data.getAdminDate(), data.getRegistrationCount());
            }
        } catch (Throwable t) {
            retVal = new RegistrationSubsystemResponse();
            retVal.setStatus(RegistrationSubsystemResponse.FAILURE.getStatus());
            retVal.setStatusDescription(RegistrationSubsystemResponse.FAILURE
                    .getStatusDescription());
            // The message may be null for exceptions created without one.
            retVal.setErrorMessage(t.getMessage());
            t.printStackTrace();
        }

        return retVal;
    }

    /**
     * Updates a registration coming from ATS, skipping appointments that are no longer registered.
     *
     * @param regData
     * @param extraData
     */
    public UpdateRegistrationResponse updateATSReg(RegData regData,
                                                   ExtraRegData extraData, boolean fromATS) throws Exception {
        // skipStatusCheck true: an appointment not in status 0 is left unchanged, and a SUCCESS
        // response is still returned.
        return updateReg(regData, extraData, true, fromATS);
    }

    public UpdateRegistrationResponse updateRegistration(RegData regData,
                                                         ExtraRegData extraData) throws Exception {
        // Non-ATS updates throw instead when the appointment has left status 0.
        return updateReg(regData, extraData, false, false);
    }

    private UpdateRegistrationResponse updateReg(RegData regData,
                                                 ExtraRegData extraData, boolean skipStatusCheck, boolean isATS) throws Exception {
        // Validation order is null data, then null appointment id, then null regSysId, then a
        // missing appointment, then status.
        if (regData == null) {
            throw new Exception("RegData is null");
        }

        String apntmtId = regData.getAppointmentId();
        String regSysId = regData.getRegistrationSystemId();

        if (apntmtId == null) {
            throw new Exception("AppointmentID is null");
        } else if (regSysId == null) {
            throw new Exception("RegSysId is null");
        }

        UpdateRegistrationResponse retVal = new UpdateRegistrationResponse();
        retVal.setStatus(RegistrationSubsystemResponse.SUCCESS.getStatus());
        retVal.setStatusDescription(RegistrationSubsystemResponse.SUCCESS
                .getStatusDescription());
        retVal.setAppointmentId(apntmtId);

        // The status comes from the test-session appointment, while the comparison below reads the
        // registration store; both must hold the record.
        TestAppointmentData apptData =
                ServerUtility.getResult1AccessTestSession()
                        .getAppointmentData(apntmtId, regSysId, false);

        if (apptData == null) {

            throw new Exception("Registration Not Found. [" + apntmtId + ","
                    + regSysId + "]");

        } else {
            int appointmentStatus = apptData.getStatusCode();
            if (skipStatusCheck) {
                // only ATS calls this; only appointments with status "0" (Registered) are updated.
                if (0 != appointmentStatus) {
                    LOG.error("Skipping update for appointment [{}] because status is [{}].", apntmtId, appointmentStatus);
                    // Returns the SUCCESS response built above even though nothing was updated.
                    return retVal;
                }
            } else if (appointmentStatus != 0) {
                throw new Exception("Cannot Delete/Change Launched Registration. ["
                        + apntmtId + "," + regSysId + "]");
            }
        }

        // Old data is read before the update because the counter move needs the previous site,
        // package and date; getRegistrationData and getExtraRegData each throw when their data is
        // missing.
        RegData oldRegData = getRegistrationData(apntmtId, regSysId);
        ExtraRegData oldExtraData = getExtraRegData(oldRegData);
        String oldSiteCode = oldRegData.getTestCenter().getTestCenterCode();
        String newSiteCode = regData.getTestCenter().getTestCenterCode();
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        Calendar oldDate = oldRegData.getAdminDate();
        Calendar newDate = regData.getAdminDate();
        String oldDateString = sdf.format(oldDate.getTime());
        String newDateString = sdf.format(newDate.getTime());
        boolean actionNeeded = false;
        // Runs before any counter or store change, so a stale ATS event aborts the update with an
        // exception and leaves everything untouched.
        checkEventSequence(oldExtraData, extraData);

        String oldPkgId =
                determinePkgFriendlyName(oldRegData.getTestPackageCode(), oldExtraData);
        String newPkgId =
                determinePkgFriendlyName(regData.getTestPackageCode(), extraData);

        // Only the old name is collapsed: any old friendly name starting with GRIGEN compares as
        // GRIGEN, so an old 'GRIGEN123' against a new 'GRIGEN' counts as no change.
        if (oldPkgId.matches("GRIGEN.*")) {
            oldPkgId = "GRIGEN";
        }

        // Compare packages, site codes, and date.
        if (!oldPkgId.equals(newPkgId)) {
            actionNeeded = true;
        }
        if (!oldSiteCode.equals(newSiteCode)) {
            actionNeeded = true;
        }
        if (!oldDate.equals(newDate)) {
            actionNeeded = true;
        }

        try {

            if (actionNeeded) {
                LOG.info(
                        "Change detected.\n[Package->{} to {}][ Site Code->{}to {}][Admin Date->{}to {}]",
                        oldPkgId, newPkgId, oldSiteCode, newSiteCode,
                        oldDateString, newDateString);
                // The increment comes before the decrement. A RegistrationException from either is
                // only logged, so the store update below still runs, possibly after the increment
                // alone.
                int regCount =
                        ServerUtility.getResult1AccessRegistration().incrementPkgRegCountForSite(newSiteCode,
                                newPkgId, newDate);
                LOG.info("Incrementing SITE_REG count for [{},{},{}] to [{}]", newSiteCode, newPkgId, newDateString, regCount);

                regCount =
                        ServerUtility.getResult1AccessRegistration().decrementPkgRegCountForSite(oldSiteCode,
                                oldPkgId, oldDate);
                LOG.info("Decrementing SITE_REG count for [{},{},{}] to [{}]", oldSiteCode, oldPkgId, oldDateString, regCount);
            } else {
                LOG.info("No changes that affect SITE_REG counts.");
            }
        } catch (RegistrationException re) {
            LOG.warn("Ignoring REG_NOT_FOUND while affecting SITE_REG count called by updateReg().");
        }

        try {
            // The store update happens after the counters; a failure here is wrapped and rethrown,
            // but the counter changes above stay.
            ServerUtility.getResult1AccessRegistration().updateRegistration(regData, extraData, isATS);
            LOG.info("Updated registration with regId={},regSysId={} for pkg ={} at site={}", regData.getAppointmentId(), regData.getRegistrationSystemId(), regData.getTestPackageCode(), regData.getTestCenter().getTestCenterCode());
        } catch (Throwable e) {
            LOG.error("{}Error:\n", e);
            throw new Exception(e);
        }

        return retVal;
    }

    /**
     * Applies only when the stored data came from ATS, and the new data must then also be
     * ATSExtraRegData or the cast throws ClassCastException. If either side has no extra
     * parameters the check is skipped. Equal times pass; a stored transactiontime of 1700 with an
     * incoming 1650 rejects the update.
     */
    private void checkEventSequence(ExtraRegData oldExtraData, ExtraRegData extraData)
            throws Exception {
        if (oldExtraData instanceof ATSExtraRegData) {
            HashMap<String, String> extraParameterMapOld = getExtraParametersMap((ATSExtraRegData) oldExtraData);
            HashMap<String, String> extraParameterMapNew = getExtraParametersMap((ATSExtraRegData) extraData);
            if (extraParameterMapOld == null || extraParameterMapNew == null)
                return;
            String transactionTimeOld = extraParameterMapOld.get("transactiontime");
            // Long.parseLong throws NumberFormatException for a non-numeric value, and that
            // propagates out of updateReg.
            long oldtransactionTime = Long.parseLong(transactionTimeOld);
            String transactionTimeNew = extraParameterMapNew.get("transactiontime");
            long newtransactionTime = Long.parseLong(transactionTimeNew);
            if (oldtransactionTime > newtransactionTime) {
                throw new Exception("This update arrived late, later update already arrived and processed.");
            }
        }
    }

    /**
     * Parses comma-separated key,value pairs, separated by semicolons, into a map with trimmed,
     * lower-cased keys and trimmed values: 'TransactionTime, 1700; SubProgramCode,X1' gives
     * {transactiontime=1700, subprogramcode=X1}. Returns null for a null or empty string. A later
     * duplicate key overwrites the earlier one.
     */
    public static HashMap<String, String> getExtraParametersMap(
            ATSExtraRegData extraRegData) throws Exception {
        String extraParameters = extraRegData.getExtraParameters();
        if (extraParameters == null || extraParameters.length() == 0)
            return null;

        HashMap<String, String> map = new HashMap<String, String>();

        try {
            // A pair without a comma throws ArrayIndexOutOfBoundsException, which is only logged:
            // pairs parsed before it stay in the map and later ones are dropped. Fields past the
            // second are ignored, so 'a,b,c' stores a=b.
            String[] splits = extraParameters.split(";");

            for (String split : splits) {
                String[] pair = split.split(",");
                map.put(pair[0].trim().toLowerCase(), pair[1].trim());
            }
        } catch (Exception e) {
            LOG.error(
                    "ExtraRegData extraParmeters format not expected. Expect 'a1,b1;a2,b2;a3,b3;...', received: {}",
                    extraParameters, e);
        }

        // any parsed pairs must include 'transactiontime'.
        if (map.size() != 0 && !map.keySet().contains("transactiontime")) {
            throw new Exception(
                    "Expecting 'transactiontime' in extraParameters from CRDS, received: "
                            + extraParameters);
        }

        return map;
    }

    /**
     * Returns the registration data, throwing if none can be found.
     *
     * @param apntmtId
     * @param regSysId
     */
    public RegData getRegistrationData(String apntmtId, String regSysId)
            throws Exception {
        // Both branches swallow every Throwable into an info log, so a lookup failure and a
        // missing record both end in the same exception below.
        RegData regData = null;
        LOG.info("Getting REG data for [{},{}]." , apntmtId, regSysId);
        try {
            if (ServerProperties.isServerCloudMode()) {
                LOG.info("entering cloud mode");
                // Cloud mode passes regSysId first to the REST client, the reverse of this
                // method's parameter order.
                CompleteRegistrationData compRegData = NDCRestServiceLookUp.getRegistrationRestClientServiceImpl().getRegistrationData(regSysId, apntmtId);
                regData = compRegData.getRegData();
            } else {
                regData = ServerUtility.getResult1AccessRegistration()
                        .getRegistrationData(apntmtId, regSysId);
            }
        } catch (Throwable ignore) {
            LOG.info(ignore.toString());
        }
        if (regData == null) {
            throw new Exception(
                    "RegSubsystem.getRegistrationData : Could not get REG data for ["
                            + apntmtId + "," + regSysId + "].");
        }
        LOG.info("Successfully retrieved regData");
        return regData;
    }

    /**
     * Returns the extra registration data for the given registration, or null if regData is null.
     */
    public ExtraRegData getExtraRegData(RegData regData) throws Exception {
        // Unlike getRegistrationData, lookup exceptions here are not caught and propagate as
        // thrown; only a null result is turned into the message below.
        if (regData == null) {
            return null;
        }
        String apntmtId = regData.getAppointmentId();
        String regSysId = regData.getRegistrationSystemId();
        LOG.info("Getting EXTRA data for regId={},regSysId={}." , apntmtId, regSysId);
        ExtraRegData extraData;
        if (ServerProperties.isServerCloudMode()) {
            // In cloud mode this fetches the complete record again, so getCompleteRegistrationData
            // makes two REST calls for the same registration.
            CompleteRegistrationData compRegData = NDCRestServiceLookUp.getRegistrationRestClientServiceImpl().getRegistrationData(regSysId, apntmtId);
            extraData = compRegData.getExtraRegData();
        } else {
            extraData =
                    ServerUtility.getResult1AccessRegistration()
                            .getExtraRegData(apntmtId, regSysId);
        }
        if (extraData == null) {
            throw new Exception(
                    "RegSubsystem.getExtraRegData : Could not get EXTRA data for [regId="
                            + apntmtId + ",regSysId=" + regSysId + "].");
        }
        LOG.info("Successfully retrieved Extra Reg Data");
        return extraData;
    }

    /**
     * Returns the registration data and extra registration data in one response.
     *
     * @param apntmtId
     * @param regSysId
     */
    public GetRegistrationResponse getCompleteRegistrationData(String apntmtId,
                                                               String regSysId) throws Exception {

        GetRegistrationResponse retVal = new GetRegistrationResponse();

        // Any failure, including missing registration or extra data, becomes a FAILURE response
        // with the exception message; since Throwable is caught, nothing is rethrown despite the
        // throws clause.
        try {
            LOG.info("Fetching all registration data for regId={},regSysId={}", apntmtId, regSysId);
            retVal.setRegData(this.getRegistrationData(apntmtId, regSysId));
            // The extra data is looked up with the ids of the regData just read, not with the
            // arguments.
            retVal.setExtraRegData(this.getExtraRegData(retVal.getRegData()));
            LOG.info("Done fetching all registration data for regId={},regSysId={}", apntmtId, regSysId);
            retVal.setStatus(RegistrationSubsystemResponse.SUCCESS.getStatus());
            retVal.setStatusDescription(RegistrationSubsystemResponse.SUCCESS.getStatusDescription());
        } catch (Throwable t) {
            LOG.error("Could not fetch all data", t);
            LOG.error("Exception Could not fetch all data for regId={},regSysId={}", apntmtId, regSysId);
            retVal.setStatus(RegistrationSubsystemResponse.FAILURE.getStatus());
            retVal.setStatusDescription(RegistrationSubsystemResponse.FAILURE.getStatusDescription());
            retVal.setErrorMessage(t.getMessage());
        }

        return retVal;
    }

    /**
     * Deletes the registration after checking its status.
     *
     * @param apntmtId
     * @param regSysId
     */
    public DeleteRegistrationResponse deleteRegistration(String apntmtId,
                                                         String regSysId) throws Exception {
        DeleteRegistrationResponse retVal;

        try {
            // deleteRegistrationWithCheck returns normally when it declines to delete a launched
            // registration, so that case is also reported as SUCCESS here.
            this.deleteRegistrationWithCheck(apntmtId, regSysId, true);
            retVal = new DeleteRegistrationResponse();
            retVal.setAppointmentId(apntmtId);
            retVal.setStatus(RegistrationSubsystemResponse.SUCCESS.getStatus());
            retVal.setStatusDescription(RegistrationSubsystemResponse.SUCCESS
                    .getStatusDescription());
        } catch (Throwable t) {
            // Failure responses still carry the appointment id.
            retVal = new DeleteRegistrationResponse();
            retVal.setAppointmentId(apntmtId);
            retVal.setStatus(RegistrationSubsystemResponse.FAILURE.getStatus());
            retVal.setStatusDescription(RegistrationSubsystemResponse.FAILURE
                    .getStatusDescription());
            retVal.setErrorMessage(t.getMessage());
        }

        return retVal;
    }

    /**
     * Deletes the recovery data and the registration, and decrements the SITE_REG count.
     * When checkStatusBeforeDelete is set, launched registrations of non-demo packages are left in place.
     *
     * @param apntmtId
     * @param regSysId
     * @param checkStatusBeforeDelete
     * @throws Throwable
     */
    public void deleteRegistrationWithCheck(String apntmtId, String regSysId,
                                            boolean checkStatusBeforeDelete) throws Throwable {

        try {
            RegData regData = null;
            ExtraRegData extraRegData = null;
            // Both reads happen first because the registration is deleted below, and the SITE_REG
            // decrement needs its site, package and date. A RegistrationException on the first
            // read leaves both null and skips the decrement. If only the extra data read fails,
            // regData stays set and the friendly name step below throws after the records are
            // deleted.
            try {
                regData =
                        ServerUtility.getResult1AccessRegistration()
                                .getRegistrationData(apntmtId, regSysId);
                extraRegData =
                        ServerUtility
                                .getResult1AccessRegistration()
                                .getExtraRegData(apntmtId, regSysId);

            } catch (RegistrationException re) {
                LOG.error("Ignoring REG_NOT_FOUND while getting old regData", re);
                LOG.error("Ignoring REG_NOT_FOUND while getting old regData regId={}, regSysId={}", apntmtId, regSysId);
            }

            // With checkStatusBeforeDelete false, no status or existence check is made before
            // deleting.
            if (checkStatusBeforeDelete) {
                TestAppointmentData apptData =
                        ServerUtility.getResult1AccessTestSession()
                                .getAppointmentData(apntmtId, regSysId, false);

                if (apptData == null) {
                    throw new Exception(
                            "Registration Not Found. [regId="
                                    + apntmtId
                                    + ",regSysId="
                                    + regSysId
                                    + "]");
                } else {

                    // launched registrations are not deleted, except for demo packages.
                    if (apptData.getStatusCode() != StatusBroker.STATUS_CODE_APPOINTMENT && (apptData.getPackageId() == null || !apptData.getPackageId().matches(".*DEMO.*"))) {
                        // Reached when the status differs from STATUS_CODE_APPOINTMENT and the
                        // package id is null or lacks DEMO: a launched 'PKG-DEMO-1' goes on to
                        // deletion, while a launched 'PKG-1' ends here.
                        String body =
                                "appt id = " + apntmtId + "\n"
                                        + "regSysid = " + regSysId + "\n"
                                        + "extAppointID = " + apptData.getExtAppointId() + "\n"
                                        + "status code = " + apptData.getStatusCode() + "\n"
                                        + "launch mode = " + apptData.getLaunchMode() + "\n"
                                        + "testCenterCode = " + apptData.getTestCenterCode() + "\n"
                                        + "packageId = " + apptData.getPackageId();

                        // Only the completed-without-XML-results status sends the alert; other
                        // launched statuses are just logged.
                        if (apptData.getStatusCode() == StatusBroker.STATUS_CODE_COMPLETED_WO_XML_RESULTS) {
                            ServerUtility.sendEmailAlert("delete appointment request after completed: " + apntmtId, body);
                        }

                        LOG.error(
                                "Cannot Delete or Change Launched Registration. ["
                                        + apntmtId
                                        + ","
                                        + regSysId
                                        + "]");
                        // Returns without throwing, so callers cannot tell a skipped delete from a
                        // completed one.
                        return;
                    }
                }
            }

            // Recovery data is removed before the registration; a failure here stops before the
            // registration is touched and is rethrown by the outer catch.
            ServerUtility
                    .getResult1AccessTestSession()
                    .deleteRecovery(apntmtId, regSysId, true);
            LOG.info("Deleted recovery for [{},{}]", apntmtId, regSysId);

            // A RegistrationException here is logged at debug level, and the counter decrement
            // still runs.
            try {
                ServerUtility
                        .getResult1AccessRegistration()
                        .deleteRegistration(
                                apntmtId, regSysId);

                LOG.info("Deleted registration for [{},{}]", apntmtId, regSysId);
            } catch (RegistrationException re) {
                LOG.debug("Ignoring REG_NOT_FOUND while deleting registration", apntmtId, regSysId);
            }

            // This section decrements the SITE_REG counter.
            try {
                // Decrements only when the registration was read at the start; the friendly name
                // is derived as at creation, so the counter that was incremented is the one
                // decremented.
                if (regData != null) {
                    String sitecode =
                            regData.getTestCenter().getTestCenterCode();
                    String pkgId =
                            regData.getTestPackageCode();
                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                    Calendar date = regData.getAdminDate();
                    String dateString = sdf.format(date.getTime());

                    pkgId = determinePkgFriendlyName(pkgId, extraRegData);

                    int regCount =
                            ServerUtility
                                    .getResult1AccessRegistration()
                                    .decrementPkgRegCountForSite(sitecode,
                                            pkgId, date);
                    LOG.info("Decremented SITE_REG count for [{},{},{}] to [{}]", sitecode, pkgId, dateString, regCount);
                }
            } catch (RegistrationException re) {
                LOG.debug("Ignoring REG_NOT_FOUND while decrementing SITE_REG count.");
            }
            // end of section that decrements the SITE_REG counter.
        } catch (Throwable e) {
            LOG.error("Error:\n", e);
            throw e;
        }
    }

    /**
     * Returns the packages that could be scheduled for the site: the packages of the
     * site's roster for targetDate, the packages of multi-day appointments still in
     * progress, and the quick launch packages valid for the site type.
     *
     * @param siteType
     */
    public Vector<PackageSchedule> getPackageScheduleListForSite(String sitecode, int siteType, Date targetDate) {
        // Passes isUnify true, so the QL:UNF quick launch package is included.
        return getPackageScheduleListForSite(sitecode, siteType, targetDate, true);
    }

    /**
     * Returns the packages that could be scheduled for the site: the packages of the
     * site's roster for targetDate, the packages of multi-day appointments still in
     * progress, and the quick launch packages valid for the site type. The unify
     * quick launch package is only added when isUnify is set.
     *
     * @param siteType
     */
    public Vector<PackageSchedule> getPackageScheduleListForSite(String sitecode, int siteType, Date targetDate, boolean isUnify) {

        LOG.info("getPackageScheduleList() for [{}] [{}] [{} {}]", sitecode, siteType, targetDate, isUnify);

        Vector<PackageSchedule> sitePkgList = new Vector<PackageSchedule>();
        RegSystemData[] regSystems = RegSystemData.getRegSystemList();
        HashMap<RegSystemData, String> uniqueRegSystems = new HashMap<RegSystemData, String>();
        for (RegSystemData regSystem : regSystems) {
            uniqueRegSystems.put(regSystem, "1");
        }

        // load the packages from the site's roster.
        try {
            // Roster failures are logged and the method continues with the other sources, so the
            // result may lack roster packages without any error reaching the caller.
            Roster dtRoster = new Roster(sitecode);
            dtRoster.loadFromDB();
            Vector<PackageSchedule> tempPackageList;
            tempPackageList = dtRoster.getPackageScheduleList(targetDate);
            logPackages(tempPackageList, sitecode + " - via loadFromDB()");
            sitePkgList.addAll(tempPackageList);
        } catch (Throwable thr) {
            LOG.error("ERROR:{}", thr.getMessage());
            thr.printStackTrace();
        }// try

        // add packages from the multi-day tests that are still in progress
        Timestamp startDateYesterday = new Timestamp(new Date().getTime() - (4 * (24L * 60 * 60 * 1000))); // 4 days ago.
        Timestamp endDate = new Timestamp(targetDate.getTime());

        List<TestAppointmentData> multidayAppointments = ServerUtility.getResult1AccessUtilities().getMultiDaysAppointment(sitecode, startDateYesterday, endDate);
        for (TestAppointmentData appointment : multidayAppointments) {
            // need to make sure that the appointment is not aborted or canceled.
            if (appointment.getStatusCode() < 500) {
                // Each kept appointment is listed with a schedule date 8 days after its admin
                // date, so an admin date on the 3rd becomes the 11th.
                Calendar tenDayLaterForMultiDay = Calendar.getInstance();
                tenDayLaterForMultiDay.setTime(new Date(appointment.getAdminDate().getTime() + (ADMIN_DATE_ADJUSTMENT_FOR_MULTIDAY * 24L * 60L * 60L * 1000L)));  // tweak the date to be sent ahead of the schedule

                try {
                    // The appointment's package id is resolved as a friendly name to a package
                    // code for its admin date, candidate, reg system and site. An appointment that
                    // cannot be resolved is logged and skipped without affecting the others.
                    String pkgCode = TestCodeMapCache.getInstance().
                            resolvePkgIdByFriendlyName(appointment.getPackageId(), appointment.getAdminDate().getTime(), appointment.getCandidateId(), appointment.getRegistrationSystemId(), appointment.getTestCenterCode());
                    PackageSchedule ps = new PackageSchedule(pkgCode, tenDayLaterForMultiDay);
                    // Added without a duplicate check, unlike the quick launch entries below.
                    sitePkgList.add(ps);
                    LOG.info("Added '{}' for multi-day appointment for site '{}'.", ps.getTestPackageCode(), sitecode);
                } catch (Exception e) {
                    Object[] logParams = {
                            appointment.getPackageId(),
                            appointment.getAdminDate()
                    };

                    LOG.error("Error translating pkg id: {} for admin date: {}", logParams, e);
                }
            }
        }

        try {
            Map<String, PackageSchedule> quickLaunchMap = TestCodeMapCache.getInstance().lookupAllQuickLaunchPackages();
            for (String friendlyName : quickLaunchMap.keySet()) {
                PackageSchedule pkgSchedule = quickLaunchMap.get(friendlyName);
                // The first three characters of the package code select the allowed site types. A
                // code shorter than three characters throws StringIndexOutOfBoundsException, which
                // ends the whole quick launch loop through the catch below.
                String prefix = pkgSchedule.getTestPackageCode().substring(0, 3);
                Object[] logParms = {prefix, sitecode, siteType};
                // The QL:UNF entry bypasses the prefix check and depends only on isUnify.
                if (friendlyName.equals("QL:UNF")) {
                    if (isUnify) {
                        // Duplicates are judged by PackageSchedule.equals against every entry
                        // collected so far.
                        if (!sitePkgList.contains(pkgSchedule)) {
                            sitePkgList.add(pkgSchedule);
                        }
                    }
                } else if (isPrefixValidForSiteType(prefix, siteType)) {
                    LOG.info("Prefix [{}] is valid for site [{}] since type is [{}], adding ...", logParms);
                    if (!sitePkgList.contains(pkgSchedule)) {
                        sitePkgList.add(pkgSchedule);
                    }
                } else {
                    LOG.info("Prefix [{}] is NOT valid for site [{}] since type is [{}], skipping ...", logParms);

                }
            }
        } catch (Exception e) {
            // A failure, including one while loading the prefix map, stops adding the remaining
            // quick launch packages but keeps those already added.
            LOG.error("Error while getting quick launch package list", e);
        }

        Vector<PackageSchedule> sitePkgListFiltered = new Vector<PackageSchedule>();
        for (PackageSchedule schedule : sitePkgList) {
            ServerUtility
                    .getPackageAdminData(schedule.getTestPackageCode());
            sitePkgListFiltered.add(schedule);
        }
        return sitePkgListFiltered;
    }

    /**
     * Logs a count and one line per entry; a null or empty list logs a single line saying no
     * packages were returned.
     */
    private void logPackages(Vector<PackageSchedule> pkgList, String pkgSource) {
        if (pkgList != null && pkgList.size() > 0) {
            LOG.info("{} packages loaded for {}", pkgList.size(), pkgSource);
            for (PackageSchedule pkgEntry : pkgList) {
                LOG.info("\t{}", pkgEntry);
            }
        } else {
            LOG.info("No packages were returned for {}.", pkgSource);
        }
    }

    /**
     * Static, so the prefix-to-site-type map is shared by all instances; it stays null until first
     * use or an explicit reload.
     */
    private static Map<String, List<Integer>> prefixMap;

    /**
     * Reloads the site types allowed for each package prefix from the program details.
     */
    public static synchronized void reloadPrefixMap() throws Exception {
        // Replaces the whole map in one assignment; if the load throws, the previous map stays.
        prefixMap = ServerUtility.getResult1AccessRegistration().getSiteTypeMapByPrefixFromPgmDetails();
    }

    /**
     * Loads the map on first call. Returns true only when the prefix maps to a non-empty list
     * containing siteType: prefix 'ABC' mapped to [1, 3] accepts site type 3 and rejects 2, and an
     * unknown prefix is rejected.
     */
    private synchronized boolean isPrefixValidForSiteType(String prefix, int siteType) throws Exception {
        if (prefixMap == null) {
            reloadPrefixMap();
        }
        List<Integer> codeMapPgm = prefixMap.get(prefix);
        boolean retVal = codeMapPgm != null && codeMapPgm.size() > 0 && codeMapPgm.contains(siteType);
        return retVal;
    }

    /**
     * Formats a friendly name for the package used by the SITE_REG counters.
     *
     * @param pkgId
     * @param extraData
     * @return Returns 'APX:###' where ### is the exam code for AP registrations.
     * If the pkgId is not an APxC package, will return pkgId or a name derived from it.
     * @throws Exception if no friendly name can be determined.
     */
    public String determinePkgFriendlyName(String pkgId, ExtraRegData extraData)
            throws Exception {
        // retVal keeps the id as passed, including anything after a comma, while the checks below
        // use only the part before the first comma: 'ABC,XYZ' is tested as 'ABC'. A null pkgId
        // throws NullPointerException on the indexOf.
        String retVal = pkgId;
        String code = "";
        pkgId = pkgId.indexOf(",") != -1 ? pkgId.substring(0, pkgId.indexOf(",")) : pkgId;
        // AP data ignores the package id: exam code '123' gives 'APX:123', and a null or empty
        // exam code throws below.
        if (extraData instanceof APExtraRegData) {
            code = ((APExtraRegData) extraData).getExamCode();
            retVal = "APX:" + code;
        } else if (extraData instanceof ATSExtraRegData) {  // this gets unique ids from ATS in various formats. ...
            // ATS ids that are not exactly 23 characters are returned as cut at the comma. Ids of
            // 23 characters are mapped by content, and one that matches none of the branches falls
            // through with an empty code and throws.
            if (pkgId.length() != 23) {
                return pkgId;
            }

            // The checks run in order, so an id containing GRIGEN is named GRIGEN even when it
            // also starts with one of the prefixes below.
            if (pkgId.matches(".*GRIGEN.*")) {
                return "GRIGEN";
            } else if (pkgId.matches(".*STARST.*")) {
                return "STARST";
            } else if (pkgId.startsWith("PRI") || pkgId.startsWith("GAT") || pkgId.startsWith("NOT") || pkgId.startsWith("TEL") || pkgId.startsWith("GRX")) {
                // no friendly names currently needed for GRE, so return the first six chars.
                return pkgId.substring(0, 6);
            } else if (pkgId.equals("TEX101DEMO1108000PKG002")) {
                return "PRIDEMDEM";
            } else if (pkgId.startsWith("HSE")) {
                return pkgId;
            } else if (pkgId.startsWith("TEM") || pkgId.startsWith("TEX")) {
                // TExES code does not need the more complex pkg friendly name as the GRE codes. return the first six chars.
                code = pkgId.substring(0, 6);
                return "TExES:" + code;
            }

        } else if (extraData instanceof ExtraRegData) { // this is for SIM regs. Just return the id.
            // Any other ExtraRegData takes the id as its code and returns retVal, the id as
            // originally passed. A null extraData matches no branch, leaves the code empty and
            // throws.
            code = pkgId;
        }

        if (code == null || "".equals(code)) {
            throw new Exception("Could not determine friendly name for [" + pkgId + "]");
        }

        return retVal;
    }

    /**
     * Returns null when there are no extra parameters or no subprogramcode key; the key matches in
     * any letter case because getExtraParametersMap lowercases keys. A non-empty map without
     * transactiontime makes getExtraParametersMap throw, so this throws too.
     */
    public static String getSubProgramCode(ATSExtraRegData extraRegData) throws Exception {
        String subProgramCode = null;
        HashMap<String, String> map = getExtraParametersMap(extraRegData);
        if (map != null) {
            subProgramCode = map.get(SUBPROGRAMCODE_KEY);
        }
        return subProgramCode;
    }
}
