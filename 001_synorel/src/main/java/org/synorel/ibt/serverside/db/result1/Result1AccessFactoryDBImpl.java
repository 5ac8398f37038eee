package org.synorel.ibt.serverside.db.result1;

import java.sql.Connection;

import org.synorel.ibt.delivery.server.model.result1.Result1AccessAdminIF;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessCPUtilitiesIF;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessFactoryIF;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessLamdbaDB;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessRegistrationIF;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessRegistrationLambda;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessSiteMessageIF;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessSiteMessageLambda;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessTCMigrationIF;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessTestCenterStaffActionIF;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessTestSessionIF;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessUtilitiesIF;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessUtilitiesLambda;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;

/**
 * Database factory that Result1AccessFactory loads by name: hands out the database access classes on the server's
 * result1 connection pool and schema. TC migration and test center staff actions have no database access; those
 * getters return null, as the factory contract allows for parts an implementation does not support.
 */
public class Result1AccessFactoryDBImpl implements Result1AccessFactoryIF {

    @Override
    public Result1AccessAdminIF getResult1AccessAdmin() {
        return new Result1AccessAdmin();
    }

    @Override
    public Result1AccessTestSessionIF getResult1AccessTestSession() {
        return new TestSession();
    }

    @Override
    public Result1AccessSiteMessageIF getResult1AccessSiteMessage() {
        return new SiteMessage();
    }

    @Override
    public Result1AccessRegistrationIF getResult1AccessRegistration() {
        return new Registration();
    }

    @Override
    public Result1AccessUtilitiesIF getResult1AccessUtilities() {
        return new Utilities();
    }

    @Override
    public Result1AccessTCMigrationIF getResult1AccessTCMigration() {
        return null;
    }

    @Override
    public Result1AccessTestCenterStaffActionIF getAccessTestCenterStaffAction() {
        return null;
    }

    @Override
    public Result1AccessCPUtilitiesIF getResult1AccessCPUtilities() {
        return new Result1AccessCPUtilitiesDB();
    }

    // The database classes read their connection from the serverless registry and their schema from a system
    // property; in the server both come from the server's settings (pool name, schema name with its dot).

    static class TestSession extends Result1AccessLamdbaDB {
        private static final long serialVersionUID = 1L;

        /** Status updates that name no instance are recorded under this server's id. */
        TestSession() {
            setAppName(ServerProperties.getServerId());
        }

        @Override
        public Connection getConnection() {
            return ServerUtility.getResult1DBConnection();
        }

        @Override
        public String getSchemaName() {
            return ServerProperties.getResult1SchemaName();
        }
    }

    static class SiteMessage extends Result1AccessSiteMessageLambda {
        private static final long serialVersionUID = 1L;

        @Override
        public Connection getConnection() {
            return ServerUtility.getResult1DBConnection();
        }

        @Override
        public String getSchemaName() {
            return ServerProperties.getResult1SchemaName();
        }
    }

    static class Registration extends Result1AccessRegistrationLambda {
        private static final long serialVersionUID = 1L;

        @Override
        public Connection getConnection() {
            return ServerUtility.getResult1DBConnection();
        }

        @Override
        public String getSchemaName() {
            return ServerProperties.getResult1SchemaName();
        }
    }

    static class Utilities extends Result1AccessUtilitiesLambda {
        private static final long serialVersionUID = 1L;

        @Override
        public Connection getConnection() {
            return ServerUtility.getResult1DBConnection();
        }

        @Override
        public String getSchemaName() {
            return ServerProperties.getResult1SchemaName();
        }
    }
}
