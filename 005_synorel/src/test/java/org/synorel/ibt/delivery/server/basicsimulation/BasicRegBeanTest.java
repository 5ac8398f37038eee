package org.synorel.ibt.delivery.server.basicsimulation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessRegistrationIF;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.RegData;

/**
 * What BeanTester does: the simulated registration bean creates appointments numbered on from the
 * first id, kept (storage 3) as encrypted files in the result directory, and they read back.
 */
class BasicRegBeanTest {

    @TempDir
    Path resultDir;

    @BeforeEach
    void localServerSettings() {
        Properties props = new Properties();
        props.putAll(ServerProperties.getServerProperties());
        props.setProperty("ibt.delivery.server.storage", "3");
        props.setProperty("ibt.delivery.standalone.result.dir", resultDir.toString());
        System.getProperties().put("ibt.server.properties", props);
    }

    @AfterEach
    void shippedSettings() {
        System.getProperties().remove("ibt.server.properties");
    }

    @Test
    void registrationsAreNumberedOnAndReadBack() throws Exception {
        BasicRegBean bean = new BasicRegBean();
        bean.setRegSysId("SIM");
        bean.setPkgId("TELXMLDEMO0905000PKG005");
        bean.setApntmtId("9989201305171098");
        bean.setNumberOfAppointments("3");
        bean.createRegistrations();

        assertTrue(bean.getResponseString().startsWith("Created 9989201305171098"), bean.getResponseString());
        Result1AccessRegistrationIF registrations = ServerUtility.getResult1AccessRegistration();
        for (String id : new String[] { "9989201305171098", "9989201305171099", "9989201305171100" }) {
            assertTrue(new File(resultDir.toFile(), "SIM-" + id + File.separator + "RegData.xml").isFile(), id);
            RegData regData = registrations.getRegistrationData(id, "SIM");
            assertEquals(id, regData.getAppointmentId());
            assertEquals("TELXMLDEMO0905000PKG005", regData.getTestPackageCode());
        }
        assertNull(registrations.getRegistrationData("9989201305171101", "SIM"));
    }
}
