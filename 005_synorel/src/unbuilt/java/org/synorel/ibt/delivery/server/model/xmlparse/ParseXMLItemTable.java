/*
 * Fills an ItemTableData from item-table XML in three passes: item sets, then item groups, then
 * the CTL child units that become ItemData. The order matters because each child looks up its set
 * and group in the table by its own comp id, so both must be registered first. The argument must
 * be an ItemTableData and the XML root an ItbComponentDataObject, or the casts throw.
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

public class ParseXMLItemTable extends ParseXMLBase
{

	private static final long serialVersionUID = -4843163759060595094L;
	
	public ParseXMLItemTable(String pkgId, String xmlString) {
		super(pkgId, xmlString);
	}

	@Override
	public void parseXML(NodeCompDataBase data) throws XMLParseException
	{
		ItbComponentDataObject itb = (ItbComponentDataObject) initial(getXML());

		ItemTableData itemTableData = (ItemTableData) data;
		List<ItemSetUnit> itemSets = itb.getItemSets();
		if (itemSets != null) {
			for (ItemSetUnit itemSet : itemSets) {
				ItemSetData itemSetData = new ItemSetData();
				itemSetData.setPkgId(itemTableData.getPkgId());
				String compId = itemSet.getSetLeaderComponentId();
				// The set id is derived from the leader id: it keeps the first 17 characters, puts
				// ISC in place of characters 17 to 19 and keeps the rest. The leader id must
				// therefore be at least 20 characters long, and it is still stored unchanged via
				// setSetLeaderID.
				compId = compId.substring(0, 17) + "ISC"
						+ compId.substring(20);
				itemSetData.setCompId(compId);
				itemSetData.setParaphrase(itemSet.getParaphrase());
				itemSetData.setDirection(constructDirection(itemSet
						.getSetDirections()));

				itemSetData.setSetLeaderID(itemSet.getSetLeaderComponentId());
				itemSetData.setDisplayStimulusBar(itemSet.isStimulusBar());
				if (itemSet.isDisplayDismissalButton()) {
					itemSetData.setSetLeaderButton(constructButton(
							itemSet.getSetBtnIcon(), ToolbarButton.SET_LEADER));
				}

				itemSetData.setMemberSet(itemSet.getSetMembers());
				itemTableData.addItemSetData(compId, itemSetData);
			}
		}

		List<ItemGroupUnit> itemGroups = itb.getItemGroups();
		if (itemGroups != null) {
			for (ItemGroupUnit groupUnit : itemGroups) {
				ItemGroupData groupData = new ItemGroupData();
				groupData.setPkgId(itemTableData.getPkgId());
				Directions direction = groupUnit.getGroupDirections();
				// Group ids are derived the same way from the group direction id with IGC, so
				// every group needs directions whose id is at least 20 characters long.
				String dirId = direction.getDirCompntId().substring(0, 17)
						+ "IGC"
						+ direction.getDirCompntId().substring(20);

				groupData.setCompId(dirId);
				groupData.setParaphrase(groupUnit.getParaphrase());

				groupData.setDirection(constructDirection(direction));
				// Direction display is the inverse of the suppress flag.
				groupData.setDisplayDirection(!groupUnit
						.isSuppressDirectionInTest());

				groupData.setMemberGroup(groupUnit.getGroupMembers());
				itemTableData.addItemGroupData(dirId, groupData);
			}
		}

		List<ChildComponentObject> childList = itb.getChildList();
		// Each child must be a CtlUnit whose type makes parseChildComponent return ItemData,
		// otherwise the casts fail.
		for (ChildComponentObject child : childList) {
			CtlUnit unit = (CtlUnit) child;
			ItemData itemData = (ItemData) this.parseChildComponent(
					itemTableData, unit);
			itemData.setItemTableNumber(unit.getSequenceNumber());
			itemData.setCalculatorOn(!unit.isCalculatorOff());
			itemData.setTimeLimit(unit.getItemTimeSecs());
			itemTableData.addCompList(itemData);

			ItemSetData temp = itemTableData.getItemSetData(itemData
					.getCompId());
			if (temp != null) {
				itemData.setSetCompId(temp.getCompId());
			}

			ItemGroupData groupData = itemTableData.getItemGroupData(itemData
					.getCompId());
			if (groupData != null) {
				// Only a fresh ItemGroupData carrying the group's comp id is attached, not the
				// shared group object from the table.
				ItemGroupData cloneData = new ItemGroupData();
				cloneData.setCompId(groupData.getCompId());
				itemData.setItemGroupData(cloneData);
			}
		}
	}
}
