/*
 * Fills an MSTData from a multi-table XML object. Every child must be an item table: each one is
 * parsed through the shared parseChildComponent, marked as belonging to an MST, given the child's
 * component id, and collected into a list that replaces the MST's component list.
 */
package org.synorel.ibt.delivery.server.model.xmlparse;

import java.util.ArrayList;
import java.util.List;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.ItemTableData;
import org.synorel.ibt.delivery.server.common.componentdata.MSTData;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;
import org.synorel.ibt.delivery.server.common.exception.XMLParseException;
import org.synorel.ibt.delivery.server.model.xmlparser.ChildComponentObject;
import org.synorel.ibt.delivery.server.model.xmlparser.ComponentType;
import org.synorel.ibt.delivery.server.model.xmlparser.MstComponentDataObject;

/**
 * 
 * Parse <mstComponentDataObject> object
 * 
 * 
 */
public class ParseXMLMST extends ParseXMLBase {

	/**
	 * Default serial version UID
	 */
	private static final long serialVersionUID = 2341081918232315558L;

	/**
	 * Constructor
	 * 
	 * @param pkgId
	 * @param xml
	 */
	public ParseXMLMST(String pkgId, String xml) {
		super(pkgId, xml);
	}

	/**
	 * parseXML
	 * 
	 * Parse <mstComponentDataObject> node
	 * 
	 * @throws XMLParseException
	 */
	public void parseXML(NodeCompDataBase compData) throws XMLParseException {

		// The cast requires the XML to unmarshal to an MstComponentDataObject.
		MstComponentDataObject mstXML = (MstComponentDataObject) initial(getXML());

		MSTData mstData = (MSTData) compData;

		// Find <childList>
		List<ChildComponentObject> ibtList = mstXML.getChildList();

		// With no child list, setCompList is never called. An empty child list still sets an empty
		// list.
		if (ibtList != null) {
			ArrayList<CompDataBase> compList = new ArrayList<CompDataBase>();

			for (ChildComponentObject childComp : ibtList) {

				// The type is checked before the cast below, so a non-ITB child fails with an
				// XMLParseException naming its type instead of a ClassCastException. Children
				// parsed before it are not stored on mstData, because the list is set only after
				// the loop.
				if (!childComp.getType().equals(ComponentType.ITB)) {
					throw new XMLParseException(
							"ParseXMLMST: "
									+ "MST component contains a wrong type = "
									+ childComp.getType());
				}

				ItemTableData itemTableData = (ItemTableData) parseChildComponent(
						mstData, childComp);

				itemTableData.setMST(true);
				// The component id is set from the XML child after parsing, overwriting whatever
				// parseChildComponent assigned.
				itemTableData.setCompId(childComp.getComponentId());

				compList.add(itemTableData);
			}
			
			mstData.setCompList(compList);
		}
	}

}
