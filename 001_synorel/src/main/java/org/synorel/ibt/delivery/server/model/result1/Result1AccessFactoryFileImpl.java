/*
 * Implements Result1AccessFactoryIF for file-based storage, but supplies only registration access.
 * Each of the other seven getters returns null. Its getFileAccess handles storage types 3 and 6
 * only, while Result1AccessFactory.getFileAccess also accepts 8 and 9.
 */
package org.synorel.ibt.delivery.server.model.result1;

import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Result1AccessFactoryFileImpl implements Result1AccessFactoryIF {

    private static final Logger Log = LoggerFactory.getLogger(Result1AccessFactoryFileImpl.class);

    /**
     * Reads the storage type on each call and maps 3 to file-system access and 6 to cloud access.
     * Any other value, such as 8, throws a CandidateProcessException.
     */
    public static FileAccessIF getFileAccess() {
        switch (ServerProperties.getStorageType()) {
            case 3:
                return new FileAccessFileSystem();
            case 6:
                return new CloudFileAccess();
        }
        throw new CandidateProcessException("ServerUtility.getFileAccess(): Storage type is not specified");
    }

    /**
     * Returns null, so callers going through this factory get no admin object.
     */
    @Override
    public Result1AccessAdminIF getResult1AccessAdmin() {

        return null;
    }

    @Override
    public Result1AccessSiteMessageIF getResult1AccessSiteMessage() {
        return null;
    }

    /**
     * Builds a new file registration each time, so the storage type restriction of getFileAccess
     * applies here too.
     */
    @Override
    public Result1AccessRegistrationIF getResult1AccessRegistration() {
        return  new Result1AccessRegistrationFile(getFileAccess());
    }

    @Override
    public Result1AccessUtilitiesIF getResult1AccessUtilities() {
        return null;
    }

    @Override
    public Result1AccessTCMigrationIF getResult1AccessTCMigration() {
        return null;
    }

    @Override
    public Result1AccessTestCenterStaffActionIF getAccessTestCenterStaffAction() {
        return null;
    }


    /**
     * Returns null even though file-backed test sessions exist, so test sessions have to come from
     * Result1AccessFactory.
     */
    @Override
    public Result1AccessTestSessionIF getResult1AccessTestSession() {
        return null;
    }

    @Override
    public Result1AccessCPUtilitiesIF getResult1AccessCPUtilities() {
        return null;
    }
}
