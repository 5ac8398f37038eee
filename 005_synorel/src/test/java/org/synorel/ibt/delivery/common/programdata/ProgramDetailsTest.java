package org.synorel.ibt.delivery.common.programdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.delivery.common.SiteTypeAttributes;

class ProgramDetailsTest {

	@Test
	void theShippedProgramDetailsGiveTheProgramMapsOfTheServer() throws Exception {
		File file = new File(getClass().getResource("/properties/" + ProgramDetails.FILE_PROGRAM_DETAILS).toURI());
		ProgramDetails pd = ProgramDetails.loadData(file);

		assertEquals("TOEFL", pd.createIbtProgramCodeMap(pd.createAllPrograms()).get("TOEFL").getProgramCode());
		Map<String, String> regSys = pd.createRegSysCodeMapAll();
		assertEquals("RR1", regSys.get("RR"));
		assertEquals("RR1", regSys.get("RR1"));
		assertEquals(Arrays.asList("http://localhost:8001/ibt/checkin"), pd.createEventTypeUrlMap().get("TOEFL.checkin.post"));
		assertEquals(Arrays.asList("http://localhost:8001/ibt/checkin"), pd.createEventOutcomeUrlMap().get("TOEFL.rr"));

		SiteTypeAttributes site = pd.parseSiteInfo().get("STN");
		assertTrue(site.isPrometric());
		assertTrue(site.isRegular());
	}

	@Test
	void overridingAStringListKeepsItsPlainValues() throws Exception {
		ProgramDetails pd = new ProgramDetails();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("XML.TEC", "TEC");
		pd.setXmlOverridingPropertiesMap(map);
		ProgramXml program = new ProgramXml();
		program.setStnProgramCodes(new ArrayList<String>(Arrays.asList("TOEFL", "${XML.TEC}")));

		pd.overrideOrValidateXmlProperties(program, ProgramDetails.XML_OVERRIDE);

		assertEquals(Arrays.asList("TOEFL", "TEC"), program.getStnProgramCodes());
	}
}
