/*
 * Fills a TestData component from its XML. The parse result from the base class's initial() picks
 * the path. A TstComponentDataObject supplies test-only fields plus directions, messages, help and
 * review settings. Any other result is read as ECS data, which supplies only the shared settings.
 * Each child object then goes through parseChildComponent, gets break or GIS construction where
 * its type calls for it, and is appended to the test's component list.
 */
package org.synorel.ibt.delivery.server.model.xmlparse;

import java.util.List;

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

    public ParseXMLTest(String mypackageId, String xml) {
        super(mypackageId, xml);
    }

    @Override
    public void parseXML(final NodeCompDataBase comp) throws XMLParseException {

        // Parses once only to see which kind of object the XML yields; each branch below parses
        // again through initial() and casts that second result.
        final Object gparse = this.initial(this.getXML());
        List<ChildComponentObject> children = null;
        final TestData mycomp = (TestData) comp;

        if (gparse instanceof TstComponentDataObject) {
            final TstComponentDataObject testObject = (TstComponentDataObject) this.initial(this.getXML());

            mycomp.setNumSection(testObject.getNumSections());
            mycomp.setScoreTest(testObject.isScoreTestUnit());
            mycomp.setTstLogicName(testObject.getTuln());
            mycomp.setContainEssay(testObject.isSectionContainsEssayItems());
            mycomp.setBaseFormTemplate(testObject.getMpBaseFormTemplateName());
            mycomp.setBaseFormCode(String.valueOf(testObject.getIbisBaseFormCode()));

            mycomp.setDirection(this.constructDirection(testObject.getGenDirections()));
            mycomp.setMessageOverride(this.constructMessage(testObject.getMessages()));
            mycomp.setHelpOverride(this.constructHelpLookupData(testObject.getHelpSelection()));
            mycomp.setHelpScreen(this.constructHelpScreen(testObject.getHelpButtons()));
            mycomp.setReviewParam(this.constructReview(testObject.getReview()));
            children = testObject.getChildList();
        } else { // ECS Data
            // Any result that is not a TstComponentDataObject is taken as ECS data: another type
            // makes this cast throw ClassCastException, and this branch leaves test-only fields
            // such as section count and base form unset.
            final EcsComponentDataObject ecsObject = (EcsComponentDataObject) this.initial(this.getXML());
            mycomp.setDirection(this.constructDirection(ecsObject.getGenDirections()));
            mycomp.setMessageOverride(this.constructMessage(ecsObject.getMessages()));
            mycomp.setHelpOverride(this.constructHelpLookupData(ecsObject.getHelpSelection()));
            mycomp.setHelpScreen(this.constructHelpScreen(ecsObject.getHelpButtons()));
            mycomp.setReviewParam(this.constructReview(ecsObject.getReview()));
            children = ecsObject.getChildList();
        }

        // parse for children

        if (children != null) {
            // A null child list leaves the component list untouched; otherwise children are
            // handled, and appended, in list order.
            for (ChildComponentObject cobject : children) {
                final CompDataBase comps = this.parseChildComponent(mycomp, cobject);
                if (comps != null) {
                    if (comps instanceof BreakUnitData) {
                        // The cast assumes that a child whose data is BreakUnitData is itself a
                        // BreakUnit, else ClassCastException; the test's package id is copied onto
                        // the break data before constructBreak runs.
                        final BreakUnit bunit = (BreakUnit) cobject;
                        final BreakUnitData bu = (BreakUnitData) comps;
                        bu.setPkgId(mycomp.getPkgId());
                        this.constructBreak(bu, bunit);

                    } else if (comps instanceof GisData) {
                        this.constructGis((GisData) comps, (GisUnit) cobject);
                    }

                    // Each non-null component is added only after any break or GIS construction,
                    // so the list holds the finished object.
                    mycomp.addCompList(comps);
                }
            }
        }
    }
}
