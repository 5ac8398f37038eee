/*
 * Builds the data-access objects for candidate results and registrations, choosing them by the
 * numeric storage type from ServerProperties. Admin, site message, utilities, TC migration, staff
 * action and CP utilities access always come from a factory class loaded by name through
 * reflection. Registration, test session and file access instead switch on the storage type, and
 * registration also checks the container type. For test sessions, types 6, 8 and 9 pair a
 * file-backed session, built over getFileAccess, with a database-side object inside a combining
 * wrapper. Every call loads and instantiates the factory class again, or constructs new access
 * objects.
 */
package org.synorel.ibt.delivery.server.model.result1;

import org.synorel.ibt.delivery.cacheproxy.client.localserver.Result1AccessRegistrationLocalServer;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.utility.S3ResultsAccessLambda;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Result1AccessFactory {

    private static final Logger Log = LoggerFactory.getLogger(Result1AccessFactory.class);

    private static Result1AccessFactoryIF factoryImpl;

    /**
     * Resolved only at runtime by getFactoryDBImpl, so this class has no compile-time reference to
     * the database implementation.
     */
    private static final String FACTORY_CLASS_NAME_DATABASE = "org.synorel.ibt.serverside.db.result1.Result1AccessFactoryDBImpl";

    private static final String FACTORY_CLASS_NAME_FILE = "org.synorel.ibt.delivery.server.model.result1.Result1AccessFactoryFileImpl";

    private static final String FACTORY_CLASS_NAME_ADAPTIVE = "org.synorel.ibt.delivery.server.model.result1.Result1AccessFactoryAdaptiveImpl";

    /**
     * Loads the database factory by class name and calls its no-argument constructor through
     * newInstance. On ClassNotFoundException, InstantiationException or IllegalAccessException it
     * logs at info, prints the stack trace and returns null. Exceptions thrown inside the
     * constructor itself propagate through newInstance unchanged.
     */
    private static Result1AccessFactoryIF getFactoryDBImpl() {

        try {
            Class classDefinition = Class.forName(FACTORY_CLASS_NAME_DATABASE);

            return (Result1AccessFactoryIF) classDefinition.newInstance();

        } catch (ClassNotFoundException | InstantiationException |
                IllegalAccessException e) {

            Log.info("Unable to instantiate FactoryImpl " + e.getMessage());

            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same reflective pattern as getFactoryDBImpl, applied to the file-based factory class, and it
     * also returns null when loading fails.
     */
    private static Result1AccessFactoryIF getFactoryFileImpl() {

        try {
            Class classDefinition = Class.forName(FACTORY_CLASS_NAME_FILE);

            return (Result1AccessFactoryIF) classDefinition.newInstance();

        } catch (ClassNotFoundException | InstantiationException |
                IllegalAccessException e) {

            Log.info("Unable to instantiate FactoryImpl " + e.getMessage());

            e.printStackTrace();
        }

        return null;
    }

    /**
     * Uses the database factory whatever the storage type is.
     */
    public static Result1AccessAdminIF getResult1AccessAdmin() {
        return getFactoryDBImpl().getResult1AccessAdmin();
    }

    public static Result1AccessSiteMessageIF getResult1AccessSiteMessage() {
        return getFactoryDBImpl().getResult1AccessSiteMessage();
    }

    /**
     * Storage types 1 and 6 delegate to the database factory, 2 and 5 give the adaptive object, 8
     * gives a file registration, 9 gives the lambda variant, and any other value throws. For type
     * 3 with container type 3 it returns the local-server object. For type 3 with, say, container
     * type 2, getFileAccess sees type 3 and the result is a Result1AccessRegistrationFile over
     * FileAccessFileSystem.
     */
    public static Result1AccessRegistrationIF getResult1AccessRegistration() {
        int storageType = ServerProperties.getStorageType();
        Log.info("In getResult1AccessRegistration- storageType={}", storageType);
        switch (ServerProperties.getStorageType()) {
            case 1:
                return getFactoryDBImpl().getResult1AccessRegistration();
            case 2:
                return new Result1AccessRegistrationAdaptive();
            case 3:
                if (ServerProperties.getContainerType() == 3) {
                    try {
                        Log.info("Result1AccessFactory.getResult1AccessRegistration(): returning an instance of Result1AccessRegistrationLocalServer");
                        return new Result1AccessRegistrationLocalServer();
                    } catch (Exception e) {
                        Log.info("Result1AccessFactory.getResult1AccessRegistration(): Failed to instantiate local server registration object.");
                        throw new CandidateProcessException("ServerUtility.getResult1AccessRegistration(): Failed to instantiate local server registration object.");
                    }
                } else {
                    Log.info("Result1AccessFactory.getResult1AccessRegistration(): returning an instance of Result1AccessRegistrationFile");
                    return new Result1AccessRegistrationFile(getFileAccess()); //can be run in the device or local server, depending on container type
                }
            case 5:
                return new Result1AccessRegistrationAdaptive();
            case 6:
                return  getFactoryDBImpl().getResult1AccessRegistration();
            case 8:
                // With storage type 8, getFileAccess supplies an S3ResultsAccessLambda, so this
                // file registration reads and writes through it.
                return new Result1AccessRegistrationFile(getFileAccess());
            case 9:
                return new Result1AccessRegistrationLambda();
            // Covers every value outside 1, 2, 3, 5, 6, 8 and 9, for example 0, 4 or 7.
            default:
                throw new CandidateProcessException("ServerUtility.getResult1AccessRegistration(): Storage type is not specified");
        }
    }

    public static Result1AccessUtilitiesIF getResult1AccessUtilities() {
        return getFactoryDBImpl().getResult1AccessUtilities();
    }

    public static Result1AccessTCMigrationIF getResult1AccessTCMigration() {
        return getFactoryDBImpl().getResult1AccessTCMigration();
    }

    /**
     * Runs one registration lookup, which logs the configured storage type and constructs the
     * matching object; the result is discarded.
     */
    public static void main(String[] args) {
        getResult1AccessRegistration();
    }

    /**
     * Types 3 and 6 map to file-system and cloud access, and 8 and 9 both map to
     * S3ResultsAccessLambda. Any other type falls out of the switch to the exception below. The
     * registration and test-session methods call this only for types where it succeeds.
     */
    public static FileAccessIF getFileAccess() {
        int storageType = ServerProperties.getStorageType();
        Log.debug("In getFileAccess - storageType={}", storageType);
        switch (storageType) {
            case 3:
                return new FileAccessFileSystem();
            case 6:
                return new CloudFileAccess();
            case 8:
                return new S3ResultsAccessLambda();
            case 9:
                return new S3ResultsAccessLambda();
        }
        throw new CandidateProcessException("ServerUtility.getFileAccess(): Storage type is not specified");
    }

    public static Result1AccessTestCenterStaffActionIF getResult1TestCenterStaffAction() {
        return getFactoryDBImpl().getAccessTestCenterStaffAction();
    }


    /**
     * Types 1, 2, 3 and 5 return a single object, while 6, 8 and 9 combine a file-backed session
     * with a database-side one. The exception below covers every unlisted type.
     */
    public static Result1AccessTestSessionIF getResult1AccessTestSession() {
        int storageType = ServerProperties.getStorageType();
        Log.debug("In getResult1AccessTestSession- storageType={}", storageType);
        switch (storageType) {
            case 1:
                return getFactoryDBImpl().getResult1AccessTestSession();

            case 2:
                return new Result1AccessTestSessionAdaptive();

            case 3:
                return new Result1AccessTestSessionFile(getFileAccess());

            case 5:
                return new Result1AccessTestSessionAdaptive();

            // With storage type 6, the file session sits over CloudFileAccess, and the database
            // factory supplies the second half of the Mode1 pair.
            case 6:
                Result1AccessTestSessionFile fileSession = new Result1AccessTestSessionFile(getFileAccess());
                Result1AccessTestSessionIF dbSession = getFactoryDBImpl().getResult1AccessTestSession();
                return new Result1AccessTestSessionMode1(fileSession, dbSession);
            // Type 8 pairs a file session over S3ResultsAccessLambda with a new
            // Result1AccessLamdbaDB. Type 9 builds the same pair but wraps it in the hybrid class.
            case 8:
                Result1AccessLamdbaDB lambdaDB = new Result1AccessLamdbaDB();
                Result1AccessTestSessionFile lambdaS3 = new Result1AccessTestSessionFile(getFileAccess());
                return new Result1AccessTestSessionLambda(lambdaS3, lambdaDB);
            case 9:
                Result1AccessLamdbaDB lambdaHybridDB = new Result1AccessLamdbaDB();
                Result1AccessTestSessionFile lambdaHybridS3 = new Result1AccessTestSessionFile(getFileAccess());
                return new Result1AccessTestSessionLambdaHybrid(lambdaHybridS3, lambdaHybridDB);
        }
        throw new CandidateProcessException("ServerUtility.getResult1AccessTestSession(): Storage type is not specified");
    }

    /**
     * Uses the database factory whatever the storage type is.
     */
    public static Result1AccessCPUtilitiesIF getResult1AccessCPUtilities() {
        return getFactoryDBImpl().getResult1AccessCPUtilities();
    }
}
