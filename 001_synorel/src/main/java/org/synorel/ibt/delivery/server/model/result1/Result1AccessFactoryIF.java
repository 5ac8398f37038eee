/*
 * Lists the eight access objects that a result-storage factory supplies: admin, test session, site
 * message, registration, utilities, TC migration, staff action and CP utilities.
 */
package org.synorel.ibt.delivery.server.model.result1;

public interface Result1AccessFactoryIF {

    Result1AccessAdminIF getResult1AccessAdmin();

    Result1AccessTestSessionIF getResult1AccessTestSession();

    Result1AccessSiteMessageIF getResult1AccessSiteMessage();

    Result1AccessRegistrationIF getResult1AccessRegistration();

    Result1AccessUtilitiesIF getResult1AccessUtilities();

    Result1AccessTCMigrationIF getResult1AccessTCMigration();

    Result1AccessTestCenterStaffActionIF getAccessTestCenterStaffAction();

    Result1AccessCPUtilitiesIF getResult1AccessCPUtilities();
}
