package org.synorel.iset.isetdisplayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.plugin.client.UtilityServices;
import org.synorel.iset.instructionset.DataResolver;
import org.synorel.iset.instructionset.ItemInfoData;
import org.synorel.iset.instructionset.SubPane;
import org.synorel.iset.isetbuilder.ISetDataManager;
import org.synorel.skm.itemscoring.ScoringResponse;
import org.synorel.skm.itemscoring.impl.ItemScoringImplTCS;

/**
 * The item viewer's sample items, built by the item builder and drawn by the displayer.
 */
class SampleItemDisplayTest {

	static {
		System.setProperty("java.awt.headless", "true");
	}

	private static final DataResolver SAMPLE = name -> SampleItemDisplayTest.class
			.getResourceAsStream("/org/synorel/isetviewer/sample/" + name);

	private static ISetDataManager build(String item) throws Exception {
		ISetDataManager idm = new ISetDataManager(SAMPLE);
		idm.buildIset(SAMPLE.getData(item));
		return idm;
	}

	@SuppressWarnings("unchecked")
	private static <T> T anything(Class<T> type) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			Class<?> r = method.getReturnType();
			return r == boolean.class ? Boolean.FALSE : r == int.class ? Integer.valueOf(-1) : null;
		});
	}

	@Test
	void stimulusAndMultipleChoiceItemIsDrawnAsItsPaneParts() throws Exception {
		Vector<?> iset = build("SAMPLE01.ctl").getIsetVector();

		assertEquals(1, ((ItemInfoData) iset.get(0)).getPaneTemplates().size());
		List<Integer> tasks = new ArrayList<Integer>();
		for (Object part : iset.subList(1, iset.size())) {
			tasks.add(((SubPane) part).getInstructionTask());
			assertEquals(1, ((SubPane) part).getPaneTemplate());
			assertEquals(1, ((SubPane) part).getPaneNumber());
		}
		assertEquals(List.of(1006, 1004, 1005), tasks);

		PaneManager display = new PaneManager(SAMPLE, anything(TokenResolver.class), anything(UtilityServices.class),
				anything(InstructionListener.class));
		display.showItem(build("SAMPLE01.ctl").getIsetByteArray(), null, new Dimension(1024, 686), true, null);

		assertEquals(1, display.getNoOfPanes());
		List<String> drawn = new ArrayList<String>();
		for (ItemDrawPanel panel : display.getPanes()[0].getSubPaneList()) {
			drawn.add(panel.getName());
		}
		assertEquals(List.of("Stimulus", "stem", "response"), drawn);
		assertTrue(display.getResponseHandler() instanceof MultiChoiceRespHandler);
		MultipleChoiceRespDraw response = (MultipleChoiceRespDraw) display.getPanes()[0].getSubPaneList().get(2);
		assertEquals(4, response.getChoicelistDraw().getDrawObjects().size());
	}

	@Test
	void keyedChoiceScoresTheItemsPoint() throws Exception {
		ISetDataManager idm = build("SAMPLE03.ctl");
		assertEquals(1.0, new ItemScoringImplTCS().scoreItem(answer("3"), idm.getScoringInformation()).getScore());
		assertEquals(0.0, new ItemScoringImplTCS().scoreItem(answer("1"), idm.getScoringInformation()).getScore());
	}

	@Test
	void serializedItemIsReadBack() throws Exception {
		byte[] bytes = build("SAMPLE01.ctl").getIsetByteArray();
		ISetDataManager idm = new ISetDataManager(SAMPLE, ISetDataManager.SERIALIZED_ISET_TYPE);
		idm.buildIset(new ByteArrayInputStream(bytes));
		assertEquals(4, idm.getIsetVector().size());
	}

	private static ScoringResponse answer(String choice) {
		return new ScoringResponse() {
			public int getResponseCount() {
				return 1;
			}

			public String getResponse(int index) {
				return choice;
			}
		};
	}
}
