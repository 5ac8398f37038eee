package org.synorel.ibt.delivery.server.model.result1;

import java.util.List;

/**
 * Database access for TC Migration
 *
 */
public interface Result1AccessTCMigrationIF {

	/**
	 * This method is to check if the given site is marked for migration.
	 * 
	 * If site is marked for migration or is already migrated - return true;
	 * otherwise return false.
	 */
	public boolean isSiteMarkedForMigration(String piadatf, int dataVersion);

	/**
	 * Finds the candidates whose biometric records need to be migrated.
	 * 
	 * @param siteCode
	 * @param dataVersion
	 */
	public List<String> getBiometricModeList(String siteCode, int dataVersion, String timezone);

	/**
	 * Marks biometrics/results migrated
	 */
	public boolean markBiometricMigrated(String siteCode, int dataVersion);

	/**
	 * Marks Site as migrated, after both results and biometrics have been
	 * migrated
	 * 
	 * @param siteCode
	 * @param dataVersion
	 */
	public boolean migrateSite(String siteCode, int dataVersion);

	/**
	 * Checks if site is migrated
	 * 
	 * @param siteCode
	 */
	public boolean isSiteMigrated(String siteCode);

}
