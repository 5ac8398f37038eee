package org.synorel.ibt.external.services.prometric;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.synorel.ibt.delivery.cacheproxy.client.localserver.Result1AccessRegistrationLocalServer;
import org.synorel.ibt.delivery.common.programdata.ProgramDetails;
import org.synorel.ibt.delivery.common.serverdata.ProgramData;
import org.synorel.ibt.delivery.common.serverdata.ProgramDataProvider;

/**
 * The cache proxy's local server (container type 3) records a mode 1 token of an appointment whose
 * candidate photo is there, so the token can be looked up as the appointment's.
 */
class TestTokenManagerImpTest {

	@Test
	void mode1TokenOfCandidateWithPhotoIsRecorded(@TempDir File launchDir) throws Exception {
		Properties settings = new Properties();
		settings.setProperty("ibt.delivery.server.ContainerType", "3");
		settings.setProperty("ibt.delivery.server.storage", "3");
		settings.setProperty("ibt.delivery.server.testlaunch.dir", launchDir.getAbsolutePath());
		settings.setProperty("ibt.cache.server.encryption.key.secret", "photo-key");
		System.getProperties().put("ibt.server.properties", settings);
		// the program details the server hands the cache proxy (its registration systems)
		ProgramData programData = new ProgramData();
		programData.setProgramDetails(ProgramDetails.loadData(new File(getClass().getResource("/properties/" + ProgramDetails.FILE_PROGRAM_DETAILS).toURI())));
		ProgramDataProvider.getInstance().setData(programData);
		try {
			new Result1AccessRegistrationLocalServer().savePhoto("1234567812345678", "SIM", new byte[] {1, 2, 3});

			TestTokenManagerImp manager = new TestTokenManagerImp();
			String token = manager.getMode1Token("1234567812345678", "SIM");

			assertEquals("1234567812345678", manager.lookupToken(token));
		} finally {
			System.getProperties().remove("ibt.server.properties");
		}
	}
}
