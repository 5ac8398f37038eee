/*
 * Fills an MSTData from the object that initial builds out of the stored XML. Each child must be
 * an item table; each is parsed by parseChildComponent, flagged as belonging to an MST, given its
 * component id and collected. The list then replaces the MST's component list.
 */
package org.synorel.ibt.delivery.server.model.xmlparse;

import java.util.ArrayList;
import java.util.List;

import org.synorel.ibt.delivery.server.common.componentdata.ItemTableData;
import org.synorel.ibt.delivery.server.common.componentdata.MSTData;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;
import org.synorel.ibt.delivery.server.common.exception.XMLParseException;
import org.synorel.ibt.delivery.server.model.xmlparser.ChildComponentObject;
import org.synorel.ibt.delivery.server.model.xmlparser.ComponentType;
import org.synorel.ibt.delivery.server.model.xmlparser.MstComponentDataObject;

public class ParseXMLMST extends ParseXMLBase {
    private static final long serialVersionUID = 2341081918232315558L;

    public ParseXMLMST(String testId, String xml) {
        super(testId, xml);
    }

    @Override
    public void parseXML(NodeCompDataBase compdata) throws XMLParseException {
        MstComponentDataObject mstcomp = (MstComponentDataObject) initial(getXML());
        MSTData mst = (MSTData) compdata;
        List<ChildComponentObject> children = mstcomp.getChildList();
        // With no child list the MST's component list is left as it was and nothing is thrown.
        if (children != null) {
            ArrayList<ItemTableData> itbInfo = new ArrayList<ItemTableData>();
            for (ChildComponentObject child : children) {
                // Any child that is not ITB aborts the whole parse, so setCompList is never
                // reached and a partly built list is dropped.
                if (!child.getType().equals(ComponentType.ITB)) {
                    throw new XMLParseException("ParseXMLMST: MST component contains a wrong type = " + child.getType());
                }
                // The cast relies on the check above; flag and id are set after parsing so they
                // override whatever parseChildComponent produced.
                ItemTableData cd = (ItemTableData) parseChildComponent(mst, child);
                cd.setMST(true);
                cd.setCompId(child.getComponentId());
                itbInfo.add(cd);
            }
            // Called once after the loop, so the MST sees either every table or none.
            mst.setCompList(itbInfo);
        }

    }

}
