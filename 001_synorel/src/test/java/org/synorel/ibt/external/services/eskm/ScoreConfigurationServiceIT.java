package org.synorel.ibt.external.services.eskm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ObjectInputStream;
import java.net.URL;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.external.clients.eskm.ScoreConfigurationServiceBindingStub;
import org.synorel.ibt.external.clients.eskm.ScoreConfigurationServiceServiceLocator;
import org.synorel.ibt.external.services.IbtWSHelpers;
import org.synorel.ibt.ws.data.ErrorCodeType;
import org.synorel.ibt.ws.data.IBTEntryType;
import org.synorel.ibt.ws.data.IBTResponseType;
import org.synorel.ibt.ws.data.ReturnCodeType;
import org.synorel.ibt.ws.data.ScoreConfigUpdateType;
import org.synorel.skm.oasys.service.fieldscoring.FieldScoringSerialization;
import org.synorel.skm.oasys.service.fieldscoring.ScoreConfig;

/**
 * The re-poster's post of its sample score configuration to the hosted service, through the re-poster's SOAP client.
 */
class ScoreConfigurationServiceIT {

	private static final String URL = System.getProperty("ibt.server.url", "http://localhost:8080")
			+ "/internal/services/ScoreConfigurationService";

	@Test
	void samplePostedToAPackageTheServerDoesNotHoldIsAnsweredAsUnresolved() throws Exception {
		ScoreConfig sc;
		try (ObjectInputStream in = new ObjectInputStream(
				getClass().getResourceAsStream("GRIGENAUO00045000PKG001.20190111D.4.sc.inflated"))) {
			sc = (ScoreConfig) in.readObject();
		}
		ScoreConfigurationServiceServiceLocator locator = new ScoreConfigurationServiceServiceLocator();
		locator.setScoreConfigurationServicePortEndpointAddress(URL);
		ScoreConfigurationServiceBindingStub stub = (ScoreConfigurationServiceBindingStub) locator
				.getScoreConfigurationServicePort(new URL(URL));
		ScoreConfigUpdateType update = new ScoreConfigUpdateType();
		update.setPackageCode("GRIGENAUO00045000PKG001");
		update.setProgramCode("GRI");
		update.setTestCode("GEN");
		update.setAdminCode("20190111D");
		update.setCfgVersion("4");
		update.setCfgData(FieldScoringSerialization.serialize(sc));
		IBTEntryType entry = new IBTEntryType();
		entry.setScoreConfigUpdateRequest(update);

		String answer = stub.setScoreConfig(ScoreConfigurationServiceReposter.createXMLFromObj(entry));

		IBTResponseType response = IbtWSHelpers.getIBTRootNode(answer).getResponse();
		assertEquals(ReturnCodeType.ERROR, response.getReturnCode());
		assertEquals(ErrorCodeType.DATA_VALIDATION_ERROR, response.getError());
		assertTrue(response.getDescription().contains("pkgId = GRIGENAUO00045000PKG001, testSetId = null"),
				response.getDescription());
	}
}
