/*
 * Fills an ItemTableData from an item-table XML object obtained through the inherited
 * initial(getXML()). Item sets and item groups are built first and registered on the table under
 * derived component ids. Each child item is then parsed through parseChildComponent, stamped with
 * table details and linked to any set or group found on the table. Sets and groups must be
 * registered before the item loop runs, because that loop looks them up on itbData.
 */
package org.synorel.ibt.delivery.server.model.xmlparse;

import java.util.List;

import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.common.componentdata.ItemData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemGroupData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemSetData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemTableData;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;
import org.synorel.ibt.delivery.server.common.exception.XMLParseException;
import org.synorel.ibt.delivery.server.model.xmlparser.ChildComponentObject;
import org.synorel.ibt.delivery.server.model.xmlparser.CtlUnit;
import org.synorel.ibt.delivery.server.model.xmlparser.Directions;
import org.synorel.ibt.delivery.server.model.xmlparser.ItbComponentDataObject;
import org.synorel.ibt.delivery.server.model.xmlparser.ItemGroupUnit;
import org.synorel.ibt.delivery.server.model.xmlparser.ItemSetUnit;

/**
 * 
 * Parse <itbComponentDataObject> object
 * 
 * 
 */
public class ParseXMLItemTable extends ParseXMLBase {

	/**
	 * Default serial version UID
	 */
	private static final long serialVersionUID = -4843163759060595094L;

	/**
	 * Constructor
	 * 
	 * @param pkgId
	 * @param xml
	 */
	public ParseXMLItemTable(String pkgId, String xml) {
		super(pkgId, xml);
	}

	/**
	 * parseXML
	 * 
	 * Parse <itbComponentDataObject> node
	 * 
	 * @throws XMLParseException
	 */
	public void parseXML(NodeCompDataBase compData) throws XMLParseException {

		// The cast assumes the XML passed to the constructor unmarshals to an
		// ItbComponentDataObject; any other root type throws ClassCastException.
		ItbComponentDataObject itbXML = (ItbComponentDataObject) initial(getXML());

		// Callers must pass an ItemTableData; pkgId and compId are read from it below.
		ItemTableData itbData = (ItemTableData) compData;

		// Get itemSetUnit
		List<ItemSetUnit> iscXMLList = itbXML.getItemSets();

		// A missing set list is skipped, so a table with no sets simply registers none.
		if (iscXMLList != null) {
			for (ItemSetUnit iscXML : iscXMLList) {
				ItemSetData itemSetData = new ItemSetData();

				itemSetData.setPkgId(itbData.getPkgId());

				String setLeaderId = iscXML.getSetLeaderComponentId();
				// Characters 17 to 19 of the leader id are replaced with "ISC" and the rest is
				// kept. For example, a 23-character id keeps its first 17 and last 3 characters
				// around "ISC". An id shorter than 20 characters throws
				// StringIndexOutOfBoundsException.
				String compId = setLeaderId.substring(0, 17) + "ISC"
						+ setLeaderId.substring(20);
				itemSetData.setCompId(compId);
				itemSetData.setParaphrase(iscXML.getParaphrase());
				itemSetData.setDirection(constructDirection(iscXML
						.getSetDirections()));
				itemSetData.setSetLeaderID(setLeaderId);
				itemSetData.setDisplayStimulusBar(iscXML.isStimulusBar());
				// The set-leader toolbar button is created only when the dismissal button is to be
				// shown; otherwise the set has no leader button.
				if (iscXML.isDisplayDismissalButton()) {
					itemSetData.setSetLeaderButton(constructButton(iscXML
							.getSetBtnIcon(), ToolbarButton.SET_LEADER));
				}
				itemSetData.setMemberSet(iscXML.getSetMembers());

				// Sets are keyed by the derived id, so a second set deriving the same id is passed
				// to addItemSetData under the same key.
				itbData.addItemSetData(compId, itemSetData);
			}
		}

		// Get itemGroupUnit
		List<ItemGroupUnit> igcXMLList = itbXML.getItemGroups();

		if (igcXMLList != null) {
			for (ItemGroupUnit igcXML : igcXMLList) {
				ItemGroupData itemGroupData = new ItemGroupData();

				itemGroupData.setPkgId(itbData.getPkgId());

				Directions groupDirection = igcXML.getGroupDirections();
				// The group id is built from the direction's component id with the same 17..20
				// replacement, here using "IGC".
				String compId = groupDirection.getDirCompntId().substring(0, 17)
						+ "IGC" + groupDirection.getDirCompntId().substring(20);

				itemGroupData.setCompId(compId);
				itemGroupData.setParaphrase(igcXML.getParaphrase());
				itemGroupData.setDirection(constructDirection(groupDirection));
				// The display flag is the inverse of the XML's suppress flag, so directions show
				// unless suppression is set.
				itemGroupData.setDisplayDirection(!igcXML
						.isSuppressDirectionInTest());
				itemGroupData.setMemberGroup(igcXML.getGroupMembers());

				itbData.addItemGroupData(compId, itemGroupData);
			}
		}

		// Get ctlUnit
		List<ChildComponentObject> itemXMLList = itbXML.getChildList();

		// Unlike sets and groups, the child list is iterated without a null check. Each child is
		// cast to CtlUnit, so a child of any other type throws ClassCastException.
		for (ChildComponentObject childXML : itemXMLList) {
			CtlUnit itemXML = (CtlUnit) childXML;

			ItemData itemData = (ItemData) parseChildComponent(itbData, itemXML);

			itemData.setItemTableNumber(itemXML.getSequenceNumber());
			itemData.setCalculatorOn(!itemXML.isCalculatorOff());
			itemData.setTimeLimit(itemXML.getItemTimeSecs());
			itemData.setItbCompId(itbData.getCompId());

			// The item is added to the table before its set and group links are resolved.
			itbData.addCompList(itemData);

			// Find associative ISC group
			ItemSetData iscData = itbData.getItemSetData(itemData.getCompId());

			// When no set is registered under the item's component id, setSetCompId is not called
			// for that item.
			if (iscData != null)
				itemData.setSetCompId(iscData.getCompId());

			// Find associative IGC group
			ItemGroupData igcData = itbData.getItemGroupData(itemData
					.getCompId());

			if (igcData != null) {
				// The item receives a new ItemGroupData holding only the group's id, not the
				// registered object. Changes to the item's group data therefore leave the table's
				// group untouched.
				ItemGroupData data = new ItemGroupData();
				data.setCompId(igcData.getCompId());
				itemData.setItemGroupData(data);
			}
		}
	}

}
