package org.synorel.iset.isetbuilder.xmlbuilder.voice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.synorel.iset.instructionset.DataResolver;
import org.synorel.iset.isetbuilder.ISetDataManager;

/**
 * Voice emphasis in an item built by the item builder.
 */
class XmlVoiceInstructionBaseTest {

	private static final String ITEM = "<!DOCTYPE item []><item><item_information accession_number=\"V1\""
			+ " cbt_format=\"voice\" response_type=\"multiple_choice\" response_class=\"single_selection\">"
			+ "<item_response_information/><item_scoring_information max_points=\"1\" key_set_format=\"integer\">"
			+ "<keyset><integer_key value=\"1\"/></keyset></item_scoring_information></item_information><item_content><task><item_stem><paragraph>"
			+ "Time left <voice_emphasis><time_placeholder/></voice_emphasis></paragraph></item_stem>"
			+ "<item_response><response_choices><choice_list><choice>A</choice></choice_list>"
			+ "</response_choices></item_response></task></item_content></item>";

	private static final String FORMAT = "<!DOCTYPE itemmodel []><itemmodel><iteminfomodel>"
			+ "<itemdisplaymodel itempanetemplate=\"singlepane\"><itemfont fontname=\"arial\" fontsize=\"14\"/>"
			+ "<timeplaceholdermodel/></itemdisplaymodel><itempanemodel panenumber=\"1\"/></iteminfomodel>"
			+ "<itemstemmodel><inpanesequencenumber panenumber=\"1\" sequencenumber=\"1\"/></itemstemmodel>"
			+ "<itemresponsemodel><inpanesequencenumber panenumber=\"1\" sequencenumber=\"2\"/></itemresponsemodel>"
			+ "</itemmodel>";

	@Test
	void timePlaceholderWithoutDisplayFormatIsBuilt() throws Exception {
		DataResolver files = name -> new ByteArrayInputStream(
				(name.endsWith(".fmt") ? FORMAT : ITEM).getBytes(StandardCharsets.UTF_8));
		ISetDataManager idm = new ISetDataManager(files);
		idm.buildIset(files.getData("V1.ctl"));
		assertEquals(3, idm.getIsetVector().size());
	}
}
