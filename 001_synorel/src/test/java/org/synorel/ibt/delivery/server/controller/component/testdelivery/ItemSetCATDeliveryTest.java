package org.synorel.ibt.delivery.server.controller.component.testdelivery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.delivery.common.componentdata.IbtStartParameters;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.GetNextComponent;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetItemProperties;
import org.synorel.ibt.delivery.server.common.componentdata.ItemData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemSetData;
import org.synorel.ibt.delivery.server.common.instruction.TestStateGoto;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.candidate.ProcessData;
import org.synorel.ibt.delivery.server.controller.common.DataBundle;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.model.cache.CacheAccessIF;

/**
 * An adaptive item set whose listed items have all been delivered completes when its last item is left.
 */
public class ItemSetCATDeliveryTest {

    /** Stands in for the delivered item. */
    public static class StubDelivery extends LeafCompDeliveryBase {
        @Override
        public void processEvent(DataBundleIF dataBundle) {
        }
    }

    @Test
    void setCompletesWhenItsLastItemIsLeft() {
        List<String> seen = new ArrayList<String>();
        SectionCATDelivery section = new SectionCATDelivery() {
            @Override
            public void buildItemInstruction(ArrayList instList, Vector cacheList, ItemData itemData,
                    SetItemProperties itemProperties, String setLeaderId) {
            }

            @Override
            public void processEvent(DataBundleIF dataBundle) {
                seen.add("event passed up");
            }

            @Override
            public void childCompleted(DataBundleIF dataBundle) {
                seen.add("set completed");
            }
        };
        ProcessData processData = new ProcessData(null);
        processData.setIbtParam(new IbtStartParameters());
        processData.getIbtParam().setReviewLaunch(true);
        CacheAccessIF cache = (CacheAccessIF) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {CacheAccessIF.class}, (p, m, a) -> null);
        CandidateManagerProcessIF cm = (CandidateManagerProcessIF) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {CandidateManagerProcessIF.class}, (p, m, a) -> m.getName().equals("getCacheAccess")
                        ? cache : m.getName().equals("getProcessData") ? processData
                        : m.getReturnType() == boolean.class ? false : null);
        ItemData item = new ItemData();
        item.setPkgId("PKG");
        item.setCompClassName("org.synorel.ibt.delivery.server.controller.component.ItemSetCATDeliveryTest$Stub");
        ItemSetData itemSet = new ItemSetData();
        itemSet.setPkgId("PKG");
        itemSet.addCompList(item);
        ItemSetCATDelivery delivery = new ItemSetCATDelivery();
        delivery.compInitialization(section, cm, itemSet);

        delivery.processEvent(new DataBundle(new GetNextComponent()));
        delivery.childCompleted(new DataBundle(new TestStateGoto(99, "Next", 0L, null)));

        assertEquals(List.of("set completed"), seen);
    }
}
