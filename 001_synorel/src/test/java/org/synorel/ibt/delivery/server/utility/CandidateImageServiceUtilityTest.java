package org.synorel.ibt.delivery.server.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.delivery.common.serverdata.ProgramData;
import org.synorel.ibt.delivery.common.serverdata.ProgramDataProvider;

/**
 * A candidate's photo submitted for a registration system that the program data does not know.
 */
class CandidateImageServiceUtilityTest {

	@Test
	void photoForAnUnknownRegistrationSystemIsAnInvalidAppointment() throws Exception {
		ProgramData previous = ProgramDataProvider.getInstance().getData();
		Map<String, String> regSysCodes = new HashMap<String, String>();
		regSysCodes.put("SIM", "SIM");
		ProgramData programData = new ProgramData();
		programData.setREGSYS_CODE_MAP_ALL(regSysCodes);
		ProgramDataProvider.getInstance().setData(programData);
		try {
			byte[] jpeg = { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 0 };

			assertEquals(1, CandidateImageServiceUtility.submitImage("1234567812345678", "XYZ", jpeg, null));
		} finally {
			ProgramDataProvider.getInstance().setData(previous);
		}
	}
}
