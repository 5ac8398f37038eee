package org.synorel.ibt.delivery.server.controller.algorithm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.delivery.common.componentdata.IbtStartParameters;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.ItemData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemTableData;
import org.synorel.ibt.delivery.server.common.componentdata.PackageData;
import org.synorel.ibt.delivery.server.common.componentdata.SectionData;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.candidate.ProcessData;
import org.synorel.ibt.delivery.server.model.cache.CacheAccessIF;

/**
 * A linear section's item list, built from its item tables, with pretest items spiraled in among the operational
 * ones when the section asks for it.
 */
class SectionLinearTest {

	@Test
	void pretestPoolSmallerThanItsDeliveryCountIsSpiraledInWhole() {
		SectionData section = spiralingSection(3);

		buildCompList(section, itemTable(true, "OP1", "OP2"), itemTable(false, "PT1"));

		assertEquals(3, section.getCompList().length);
	}

	@Test
	void spiralingSectionWithOnlyOperationalTablesKeepsItsItems() {
		SectionData section = spiralingSection(1);

		buildCompList(section, itemTable(true, "OP1", "OP2"));

		assertEquals(2, section.getCompList().length);
	}

	@Test
	void spiralingSectionWithAnEmptyPretestTableKeepsItsItems() {
		SectionData section = spiralingSection(1);

		buildCompList(section, itemTable(true, "OP1", "OP2"), itemTable(false));

		assertEquals(2, section.getCompList().length);
	}

	private static SectionData spiralingSection(int pretestCount) {
		SectionData section = new SectionData();
		section.setCompId("CT2SECTION");
		section.setItemDisp(2);
		section.setNonOpRef("CT2PRETEST");
		section.getNonOperationDisData().setDeliveryStartPos(1);
		section.getNonOperationDisData().setFrequency(1);
		section.getNonOperationDisData().setDeliveryNonOpNum(pretestCount);
		return section;
	}

	private static ItemTableData itemTable(boolean operational, String... itemIds) {
		ItemTableData table = new ItemTableData();
		table.setOperational(operational);
		CompDataBase[] items = new CompDataBase[itemIds.length];
		for (int i = 0; i < items.length; i++) {
			items[i] = new ItemData();
			items[i].setCompId(itemIds[i]);
		}
		table.setCompList(items);
		return table;
	}

	private static void buildCompList(SectionData section, ItemTableData... tables) {
		ProcessData processData = new ProcessData(null);
		processData.setPackageData(new PackageData());
		IbtStartParameters start = new IbtStartParameters("CT2CAND", "SIM", "CT2PKG", false, null);
		CacheAccessIF cache = (CacheAccessIF) Proxy.newProxyInstance(CacheAccessIF.class.getClassLoader(),
				new Class<?>[] { CacheAccessIF.class }, (proxy, method, args) -> null);
		CandidateManagerProcessIF cm = (CandidateManagerProcessIF) Proxy.newProxyInstance(
				CandidateManagerProcessIF.class.getClassLoader(), new Class<?>[] { CandidateManagerProcessIF.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getProcessData": return processData;
					case "getCacheAccess": return cache;
					case "getIbtStartParameter": return start;
					default: return null;
					}
				});
		SectionLinear linear = new SectionLinear();
		linear.initialize(cm, section);
		linear.buildCompList(tables);
	}
}
