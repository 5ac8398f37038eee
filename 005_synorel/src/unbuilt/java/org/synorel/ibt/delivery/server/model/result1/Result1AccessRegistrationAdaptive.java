/*
 * Implements Result1AccessRegistrationIF without touching any database or reading its arguments.
 * Lookups return null, verifyRegistration returns false, counters and sequence numbers return -1,
 * and methods without a result do nothing. Callers therefore must treat null and -1 as "no data"
 * when this implementation is in use.
 */
package org.synorel.ibt.delivery.server.model.result1;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.registration.CompleteRegistrationData;
import org.synorel.ibt.registration.ExtraRegData;
import org.synorel.ibt.registration.PackageMapping;
import org.synorel.ibt.registration.PackageSchedule;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.RegistrationException;

public class Result1AccessRegistrationAdaptive implements Result1AccessRegistrationIF
{

    /**
     * Always false, so no user and test pair counts as registered.
     */
    @Override
    public boolean verifyRegistration(String userName, String testCode)
        throws RegistrationException, DatabaseAccessException
    {
        return false;
    }

    /**
     * Returns null rather than an empty array, so callers must check for null before reading
     * bytes.
     */
    @Override
    public byte[] getPhoto(String userName, String testCode)
        throws RegistrationException, DatabaseAccessException
    {
        return null;
    }

    @Override
    public byte[] getPhotoLocal(String userName, String testCode) throws RegistrationException
    {
        return null;
    }

    @Override
    public String getResultSubDir(String userName, String testCode) throws RegistrationException
    {
        return null;
    }

    /**
     * photoBytes is discarded; nothing is stored, and a later getPhoto or getPhotoLocal still
     * returns null.
     */
    @Override
    public void savePhoto(String userName, String testCode, byte[] photoBytes)
        throws RegistrationException, DatabaseAccessException
    {

    }

    /**
     * Returns -1 on every call, so the value never advances the way a sequence would.
     */
    @Override
    public int getQuickLaunchNextSeqNumber() throws DatabaseAccessException
    {
        return -1;
    }

    /**
     * Does nothing with regData or extraRegData, and a later getRegistrationData still returns
     * null.
     */
    @Override
    public void createRegistration(RegData regData, ExtraRegData extraRegData)
        throws RegistrationException, DatabaseAccessException
    {

    }

    @Override
    public void updateRegistration(RegData regData, ExtraRegData extraRegData)
        throws RegistrationException, DatabaseAccessException
    {

    }

    @Override
    public RegData getRegistrationData(String userName, String qlId)
        throws RegistrationException, DatabaseAccessException
    {
        return null;
    }

    /**
     * Returns null rather than an empty array when asked for registrations.
     */
    @Override
    public CompleteRegistrationData[] findRegistrations(String qlId)
        throws RegistrationException, DatabaseAccessException
    {
        return null;
    }

    @Override
    public ExtraRegData getExtraRegData(String userName, String stnCode)
        throws RegistrationException, DatabaseAccessException
    {
        return null;
    }

    @Override
    public void deleteRegistration(String testCode, String retakeId)
        throws RegistrationException, DatabaseAccessException
    {

    }

    /**
     * Returns -1 for any site, package and date; decrement and set below behave the same, so no
     * count is ever kept.
     */
    @Override
    public int incrementPkgRegCountForSite(String siteId, String packageCode, Calendar currentDate)
        throws RegistrationException, DatabaseAccessException
    {

        return -1;
    }

    @Override
    public int decrementPkgRegCountForSite(String siteId, String packageCode, Calendar currentDate)
        throws RegistrationException, DatabaseAccessException
    {
        return -1;
    }

    @Override
    public int setPkgRegCountForSite(String siteId, String packageCode, Calendar currentDate,
                                     int registeredCandidates)
        throws RegistrationException, DatabaseAccessException
    {
        return -1;
    }

    /**
     * Returns null rather than an empty Vector of schedules.
     */
    @Override
    public Vector<PackageSchedule> getPackageSchedule(String siteId, Date testGroup)
        throws DatabaseAccessException
    {
        return null;
    }

	/**
	 * Returns null rather than an empty mapping list.
	 */
	@Override
	public ArrayList<PackageMapping> loadTestCodeMap()
			throws DatabaseAccessException {
		return null;
	}

	/**
	 * Returns null rather than an empty map, so lookups by prefix must check for null first.
	 */
	@Override
	public HashMap<String, String> getSiteTypeMapByPrefix()
			throws DatabaseAccessException {
		return null;
	}

}
