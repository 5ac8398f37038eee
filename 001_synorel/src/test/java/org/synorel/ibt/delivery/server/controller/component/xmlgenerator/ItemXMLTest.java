package org.synorel.ibt.delivery.server.controller.component.xmlgenerator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.delivery.server.common.componentdata.ItemData;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.model.common.ItemResultData;
import org.synorel.ibt.delivery.server.model.xmlwriter.ResultWriterIF;

/**
 * The item's start and end tags must pair up, also when the result is created after the start.
 */
class ItemXMLTest {

    @Test
    void noEndTagWhenTheResultAppearsAfterTheStart() {
        List<String> written = new ArrayList<String>();
        ResultWriterIF writer = (ResultWriterIF) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ResultWriterIF.class}, (p, m, a) -> {
                    written.add(m.getName());
                    return null;
                });
        CandidateManagerProcessIF cm = (CandidateManagerProcessIF) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {CandidateManagerProcessIF.class},
                (p, m, a) -> m.getName().equals("getResultWriter") ? writer : null);
        ItemData itemData = new ItemData();
        itemData.setPkgId("PKG");
        ItemXML itemXML = new ItemXML();
        itemXML.compInitialization(null, cm, itemData);

        itemXML.generateCompXMLStart();
        itemData.setResultData(new ItemResultData("C1", "S1", "T1", "SEC1", "ITEM1", 1));
        itemXML.generateCompXMLEnd();

        assertEquals(new ArrayList<String>(), written);
    }
}
