/*
 * Fills a TestSetData component by parsing its XML into a TssComponentDataObject, turning each
 * child object into component data and adding every non-null result to the set's component list in
 * child order.
 */
package org.synorel.ibt.delivery.server.model.xmlparse;

import java.util.List;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.TestSetData;
import org.synorel.ibt.delivery.server.common.exception.XMLParseException;
import org.synorel.ibt.delivery.server.model.xmlparser.ChildComponentObject;
import org.synorel.ibt.delivery.server.model.xmlparser.TssComponentDataObject;

public class ParseXMLTestSet extends ParseXMLBase {

    private static final long serialVersionUID = -3096159653477031154L;

    public ParseXMLTestSet(String mypackageId, String xml) {
        super(mypackageId, xml);
    }

    @Override
    public void parseXML(final NodeCompDataBase comp) throws XMLParseException {

        // If the XML parses to another type, this cast throws ClassCastException.
        final TssComponentDataObject tae = (TssComponentDataObject) this.initial(this.getXML());

        final TestSetData tc = (TestSetData) comp;
        // parse for children

        final List<ChildComponentObject> children = tae.getChildList();
        if (children != null) {
            for (ChildComponentObject cobject : children) {
                final CompDataBase comps = this.parseChildComponent(tc, cobject);

                // Children that parseChildComponent maps to null are skipped.
                if (comps != null)
                {
                    tc.addCompList(comps);
                }
            }

        }

    }

}
