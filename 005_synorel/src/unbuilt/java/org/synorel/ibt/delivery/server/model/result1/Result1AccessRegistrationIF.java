/*
 * Declares the registration access operations: checking a registration, storing and fetching
 * candidate photos, finding the result subdirectory, taking the next quick-launch sequence number,
 * creating, updating, reading, finding and deleting registrations, and keeping package
 * registration counts and schedules per site and date. Most lookups take a code paired with a
 * candidate id, and every method declares RegistrationException, DatabaseAccessException or both.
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

public interface Result1AccessRegistrationIF
{
	public boolean verifyRegistration(String pQLPrefix,String pFullCode) throws RegistrationException,DatabaseAccessException;
	public byte[] getPhoto(String pQLPrefix, String pFullCode) throws RegistrationException,DatabaseAccessException;
	/**
	 * Unlike getPhoto, this takes a candidate id rather than a full code;
	 * Result1AccessRegistrationFileWriter returns null from both photo getters.
	 */
	public byte[] getPhotoLocal(String pQLPrefix,String pCandidateId) throws RegistrationException, DatabaseAccessException;
	public String getResultSubDir(String pQuickCode,String pCandidateId) throws RegistrationException;
	public void savePhoto(String pQuickCode,String pCandidateId,byte photo[]) throws RegistrationException,DatabaseAccessException;
	public int getQuickLaunchNextSeqNumber() throws DatabaseAccessException;
	public void createRegistration(RegData regData,ExtraRegData extraRegData) throws RegistrationException,DatabaseAccessException;
	public void updateRegistration(RegData regData,ExtraRegData extraRegData) throws RegistrationException,DatabaseAccessException;
	/**
	 * Result1AccessRegistrationFileWriter reads this from RegData.xml in the candidate's result
	 * directory. It decrypts the file with a key derived from that directory's name and parses it
	 * as clear XML if decryption fails.
	 */
	public RegData getRegistrationData(String pQuickCode,String pCandidateId) throws RegistrationException,DatabaseAccessException;
	public CompleteRegistrationData[] findRegistrations(String pCandidateId) throws RegistrationException,DatabaseAccessException;
	public ExtraRegData getExtraRegData(String pQuickCode,String pCandidateId) throws RegistrationException,DatabaseAccessException;
	public void deleteRegistration(String pQuickCode,String pCandidateId) throws RegistrationException,DatabaseAccessException;

	/**
	 * Result1AccessRegistrationFileWriter returns -1 from this and the two count methods below, so
	 * a negative result there is not a real count.
	 */
	public int incrementPkgRegCountForSite(String site, String packageName, Calendar date) throws RegistrationException, DatabaseAccessException;

	public int decrementPkgRegCountForSite(String site, String packageName, Calendar date) throws RegistrationException, DatabaseAccessException;

	public int setPkgRegCountForSite(String site, String packageName, Calendar date, int newCount) throws RegistrationException, DatabaseAccessException;

	public Vector<PackageSchedule> getPackageSchedule(String qlPrefix, Date date) throws DatabaseAccessException;
	
	public ArrayList<PackageMapping> loadTestCodeMap() throws DatabaseAccessException;
	
	public HashMap<String, String> getSiteTypeMapByPrefix()throws DatabaseAccessException;
}
