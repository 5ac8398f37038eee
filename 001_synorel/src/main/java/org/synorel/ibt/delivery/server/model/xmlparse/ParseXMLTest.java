/*
 * Fills a TestData record from a test component's XML. parseXML turns the XML into one of two
 * binding objects through initial. A TstComponentDataObject supplies test-level settings, base
 * form codes, directions, and message, help and review overrides. Any other result is cast to
 * EcsComponentDataObject and supplies only the direction, message, help and review parts. Either
 * branch then yields a child list, and each child becomes component data through
 * parseChildComponent; break and GIS children are filled further before all are appended to the
 * test in child-list order.
 */
package org.synorel.ibt.delivery.server.model.xmlparse;

import java.util.List;
import java.util.StringTokenizer;

import org.synorel.ibt.delivery.server.common.componentdata.BreakUnitData;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.GisData;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.TestData;
import org.synorel.ibt.delivery.server.common.exception.XMLParseException;
import org.synorel.ibt.delivery.server.model.xmlparser.BreakUnit;
import org.synorel.ibt.delivery.server.model.xmlparser.ChildComponentObject;
import org.synorel.ibt.delivery.server.model.xmlparser.EcsComponentDataObject;
import org.synorel.ibt.delivery.server.model.xmlparser.GisUnit;
import org.synorel.ibt.delivery.server.model.xmlparser.TstComponentDataObject;

public class ParseXMLTest extends ParseXMLBase {

    private static final long serialVersionUID = 8252408497409024907L;

    public ParseXMLTest(final String pkgId,
                        final String xml) {
        super(pkgId, xml);
    }

    @Override
    public void
            parseXML(final NodeCompDataBase compData) throws XMLParseException {

        Object obj = initial(getXML());

        // The caller must pass a TestData; any other NodeCompDataBase fails this cast with
        // ClassCastException.
        TestData testData = (TestData) compData;

        List<ChildComponentObject> childList;
        if (obj instanceof TstComponentDataObject) {

            TstComponentDataObject tstXML =
                    (TstComponentDataObject) initial(getXML());
            testData.setNumSection(tstXML.getNumSections());
            testData.setScoreTest(tstXML.isScoreTestUnit());
            testData.setTstLogicName(tstXML.getTuln());
            testData.setContainEssay(tstXML.isSectionContainsEssayItems());
            testData.setBaseFormTemplate(tstXML.getMpBaseFormTemplateName());
            String baseFormCodeList = tstXML.getIbisBaseFormCode();
            if (baseFormCodeList != null) {
                // Codes are comma-separated and each is trimmed, so "F1, F2" adds "F1" and "F2".
                // StringTokenizer yields no empty token between adjacent commas, so "F1,,F2" adds
                // the same two codes. A null list adds nothing.
                StringTokenizer st = new StringTokenizer(baseFormCodeList, ",");
                while (st.hasMoreTokens()) {
                    testData.addBaseFormCode(st.nextToken().trim());
                }
            }
            testData.setDirection(constructDirection(tstXML.getGenDirections()));
            testData.setMessageOverride(constructMessage(tstXML.getMessages()));
            testData.setHelpOverride(constructHelpLookupData(tstXML.getHelpSelection()));
            testData.setHelpScreen(constructHelpScreen(tstXML.getHelpButtons()));
            testData.setReviewParam(constructReview(tstXML.getReview()));
            childList = tstXML.getChildList();
        } else {
            // Any parse result that is not a TstComponentDataObject is cast here. On this path the
            // section count, scoring flag, logical name, essay flag, template and base form codes
            // stay untouched.
            EcsComponentDataObject tstXML = (EcsComponentDataObject) initial(getXML());
            testData.setDirection(constructDirection(tstXML.getGenDirections()));
            testData.setMessageOverride(constructMessage(tstXML.getMessages()));
            testData.setHelpOverride(constructHelpLookupData(tstXML.getHelpSelection()));
            testData.setHelpScreen(constructHelpScreen(tstXML.getHelpButtons()));
            testData.setReviewParam(constructReview(tstXML.getReview()));
            childList = tstXML.getChildList();
        }

        // A null child list leaves the test with no child components added.
        if (childList != null) {

            for (ChildComponentObject child : childList) {
                // A null result means the child produced no component data, so it is skipped
                // rather than added.
                CompDataBase data = parseChildComponent(testData, child);
                if (data != null) {
                    if (data instanceof BreakUnitData) {
                        BreakUnit breakXML = (BreakUnit) child;
                        BreakUnitData breakData = (BreakUnitData) data;
                        // The break takes the parent test's package id before constructBreak runs.
                        // The child is cast to BreakUnit because break data is expected to come
                        // only from break XML.
                        breakData.setPkgId(testData.getPkgId());
                        constructBreak(breakData, breakXML);
                    } else if (data instanceof GisData) {
                        constructGis((GisData) data, (GisUnit) child);
                    }
                    // Both plain and further-filled children are appended here, in the order of
                    // the child list.
                    testData.addCompList(data);
                }
            }
        }
    }
}
