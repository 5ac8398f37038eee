package org.synorel.ibt.delivery.server.controller.candidate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.delivery.common.componentdata.IbtStartParameters;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.registration.RegData;

/**
 * The ADA parameters sent to the client for an ADA candidate, built from what registration supplies.
 */
class ADAProcessTest {

	private static ADAProcess adaProcess(RegData regData) {
		IbtStartParameters start = new IbtStartParameters();
		start.setRegistrationSystemId("DUAL");
		RegistrationProcess[] registration = new RegistrationProcess[1];
		CandidateManagerProcessIF cm = (CandidateManagerProcessIF) Proxy.newProxyInstance(
				CandidateManagerProcessIF.class.getClassLoader(), new Class<?>[] { CandidateManagerProcessIF.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getIbtStartParameter": return start;
					case "getRegistrationProcess": return registration[0];
					default: return null;
					}
				});
		registration[0] = new RegistrationProcess(cm, regData);
		return new ADAProcess(cm, true);
	}

	@Test
	void adaCandidateWithOnlyApipPreferencesGetsTheDefaultItemTimeMultiplier() {
		RegData regData = new RegData();
		Properties apip = new Properties();
		apip.setProperty("spoken", "101");
		regData.setApipPreferences(apip);

		assertEquals(1.0, adaProcess(regData).getClientADAParameters().getItemTimeMultiplier());
	}

	@Test
	void apipSectionMultiplierAloneSetsTheItemTimeMultiplier() {
		RegData regData = new RegData();
		Properties apip = new Properties();
		apip.setProperty("sectionMult", "84");
		apip.setProperty("sectionMult.timeMultiplier", "1.5");
		regData.setApipPreferences(apip);

		assertEquals(1.5, adaProcess(regData).getClientADAParameters().getItemTimeMultiplier());
	}

	@Test
	void itemTimeCodeWithoutAMultiplierGetsTheServerAdaDefault() {
		RegData regData = new RegData();
		regData.setAdaParameters(new RegData.ADAParameter[] { new RegData.ADAParameter("100004") });
		ServerProperties.getServerProperties().setProperty("ibt.ada.timeMultiplier.default", "1.5");
		try {
			assertEquals(1.5, adaProcess(regData).getClientADAParameters().getItemTimeMultiplier());
		} finally {
			ServerProperties.getServerProperties().remove("ibt.ada.timeMultiplier.default");
		}
	}
}
