package org.synorel.ibt.delivery.server.controller.common;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.synorel.ibt.delivery.common.instruction.clientinstruction.CommitAll;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ServerCallback;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.LogEvent;
import org.synorel.ibt.delivery.common.state.Item;
import org.synorel.ibt.delivery.common.state.TestState;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.ItemTableData;
import org.synorel.ibt.delivery.server.common.componentdata.PackageData;
import org.synorel.ibt.delivery.server.common.paramdata.TestStateExtension;
import org.synorel.ibt.delivery.server.controller.rule.InxclusionIF;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.utilities.common.paramdata.CacheCompData;
import org.synorel.ibt.utilities.common.paramdata.ItemParameters;
import org.synorel.util.classutil.ReflectionUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestStateWrapper implements Serializable {
	private static final Logger logger = LoggerFactory.getLogger(TestStateWrapper.class);
	private static final long serialVersionUID = 1384185435647658170L;
	private int objectId; // server identity for this object
	private TestStateExtension testState;
	private PackageData packageData;
	private double compositeWeight;
	private Timestamp startDate, endDate;
	private InxclusionIF inxclusion;
	private int compIdCount, parentId;
	private String testSetId;
	// information to be saved in this testState
	private HashMap<ArrayList<String>, ArrayList<Integer>> cloneList = new HashMap<ArrayList<String>, ArrayList<Integer>>();
	private HashMap<String, ArrayList<CacheCompData>> cacheList = new HashMap<String, ArrayList<CacheCompData>>();
	private ArrayList<String> attributeList = new ArrayList<String>();
	private HashMap<String, Integer> compIdList = new HashMap<String, Integer>();
	private HashMap<String, ArrayList<ItemTableData>> itemTableList = new HashMap<String, ArrayList<ItemTableData>>();
	private HashMap<String, ItemParameters> itemParamList = new HashMap<String, ItemParameters>();

	/**
	 * Constructor
	 * 
	 * @param objectId
	 * @param accId
	 * @param compId
	 */
	public TestStateWrapper(int objectId, String accId, String compId) {
		this.objectId = objectId;
		testState = new TestStateExtension(new TestState(accId, compId)); // create
																			// new
																			// test
																			// state
																			// for
																			// this
																			// accession
		TestStateWrapper.initializeTestState(testState, null);
		// Component order numbers start at 1, because the counter is pre-incremented from 0.
		// getItemTableId and printCompIdList sort by these numbers.
		compIdList.put(compId, ++compIdCount);
	}

	/**
	 * Deep clone this object
	 * 
	 * @param childObjId
	 * @return
	 * @throws CloneNotSupportedException
	 */
	public TestStateWrapper clone(int childObjId) throws CloneNotSupportedException {
		TestStateWrapper obj = null;
		try {
			// deep clone
			obj = (TestStateWrapper) ReflectionUtil.clone(this);

			// reset the object id
			obj.setObjectId(childObjId);
			// Recording the parent id lets addCloneList pass clone information up the chain of
			// parents. A parentId of 0 marks the root.
			obj.setParentId(this.objectId);

			// set deep cloned test state object
			obj.getTestStateExtension().getTestState().initialize();
		} catch (Exception e) {
			// The reflection failure is wrapped, so callers only need to handle
			// CloneNotSupportedException. Only the message is kept, not the stack trace.
			throw new CloneNotSupportedException("Could not clone:" + e.getMessage());
		}

		return obj;
	}

	public int getObjectId() {
		return objectId;
	}

	public void setObjectId(int objectId) {
		this.objectId = objectId;
	}

	public HashMap<String, ArrayList<CacheCompData>> getCacheList() {
		return cacheList;
	}

	public TestStateExtension getTestStateExtension() {
		return testState;
	}

	/**
	 * Get attribute list in this test state. <br>
	 * Please note that this attribute list should contain attribute name prefix
	 * with it's accession name
	 * 
	 * @return
	 */
	public String[] getAttributeList() {
		// This returns null, not an empty array, when no attributes were added, so callers must
		// check for null.
		String attribList[] = null;

		if (attributeList.size() > 0) {
			attribList = new String[attributeList.size()];
			attributeList.toArray(attribList);
		}

		return attribList;
	}

	/**
	 * Add attribute list to this test state
	 * 
	 * @param accId
	 * @param attribList
	 */
	public void addAttribute(String accId, String attribList[]) {
		if (attribList != null && attribList.length > 0) {
			for (String attrib : attribList) {
				// Each stored attribute has the form "accessionName:attrib", so attributes from
				// different accessions cannot collide.
				this.attributeList.add(ServerUtility.getAccessionName(accId) + ":" + attrib);
			}
		}
	}

	public PackageData getPackageData() {
		return packageData;
	}

	public void setPackageData(PackageData packageData) {
		this.packageData = packageData;
	}

	public double getCompositeWeight() {
		return compositeWeight;
	}

	public void setCompositeWeight(double compositeWeight) {
		// convert percentage
		if (compositeWeight > 1) {
			compositeWeight = compositeWeight / 100;
		}

		// combine composite weight by multiplication
		if (this.compositeWeight == 0) {
			this.compositeWeight = compositeWeight;
		} else {
			this.compositeWeight = this.compositeWeight * compositeWeight;
		}
	}

	public Timestamp getEndDate() {
		return endDate;
	}

	public void setEndDate(Timestamp endDate) {
		this.endDate = endDate;
	}

	public Timestamp getStartDate() {
		return startDate;
	}

	public void setStartDate(Timestamp startDate) {
		this.startDate = startDate;
	}

	public InxclusionIF getInxclusion() {
		return inxclusion;
	}

	public void setInxclusion(InxclusionIF inxclusion) {
		this.inxclusion = inxclusion;
	}

	public HashMap<String, ItemParameters> getItemParamList() {
		return itemParamList;
	}

	public ItemTableData[] getItemTableList(String accId) {
		// This returns null for an unknown accession, and an array copy otherwise.
		if (itemTableList.get(accId) == null) {
			return null;
		}

		ArrayList<ItemTableData> itemTableList = this.itemTableList.get(accId);
		ItemTableData data[] = new ItemTableData[itemTableList.size()];
		itemTableList.toArray(data);

		return data;
	}

	/**
	 * Add item table data if it does not exist in this test state
	 * 
	 * @param accId
	 * @param itemTableData
	 */
	public void addItemTable(String accId, ItemTableData itemTableData) {
		// The list is created lazily. Duplicates are detected with ItemTableData.equals, so adding
		// the same data again has no effect.
		if (this.itemTableList.get(accId) == null) {
			this.itemTableList.put(accId, new ArrayList<ItemTableData>());
		}
		ArrayList<ItemTableData> itemTableList = this.itemTableList.get(accId);
		boolean found = false;

		for (ItemTableData data : itemTableList) {
			if (data.equals(itemTableData)) {
				found = true;
				break;
			}
		}

		if (!found) {
			itemTableList.add(itemTableData);
		}
	}

	/**
	 * Check if all components exist in this test state
	 * 
	 * @param compList
	 * @return
	 */
	public boolean isTestState(ArrayList<String> compList) {
		// An empty compList returns true.
		boolean isExist = true;

		// check if all component exist in package
		for (String checkComp : compList) {
			if (compIdList.get(checkComp) == null) {
				isExist = false;
				break;
			}
		}
		return isExist;
	}

	public void addCompId(String compId) {
		// A component that is already registered keeps its original order number. Only new ones
		// take the next count.
		if (compIdList.get(compId) == null) {
			compIdList.put(compId, ++compIdCount);
		}
	}

	/**
	 * Get component data by filtering through the list
	 * 
	 * @param tmpData
	 * @return
	 */
	public CompDataBase[] getCompData(CompDataBase tmpData[]) {
		ArrayList<CompDataBase> data = new ArrayList<>();
		CompDataBase compData[] = null;

		// tmpData must not be null. The result keeps the input order and is null when nothing
		// matches.
		for (CompDataBase dataBase : tmpData) {
			if (this.compIdList.get(dataBase.getCompId()) != null) {
				data.add(dataBase);
			}
		}
		// get data
		if (data.size() > 0) {
			compData = new CompDataBase[data.size()];
			data.toArray(compData);
		}

		return compData;
	}

	/**
	 * Get item table id list in this test state. It is sorted based on the
	 * component id count
	 * 
	 * @return
	 */
	public List<String> getItemTableId() {
		List<String> accIdList = new ArrayList<String>();

		// An empty list is returned instead of null, unlike the other getters.
		if (compIdList.size() == 0) {
			return accIdList;
		}

		// The TreeMap is keyed by order number, so accession names come out in the order their
		// components were added.
		TreeMap<Integer, String> map = new TreeMap<Integer, String>(); // accession
																		// name
		for (String compId : compIdList.keySet()) {
			// 107 is the item table component type
			if (ServerUtility.getCompType(compId) == 107) {
				map.put(compIdList.get(compId), ServerUtility.getAccessionName(compId));
			}
		}
		accIdList.addAll(map.values());

		return accIdList;
	}

	/**
	 * Return clone list based on passes component id
	 * 
	 * @param compId
	 * @return
	 */
	public int[] getCloneList(String compId) {
		ArrayList<Integer> objIdList = new ArrayList<Integer>();

		// The key lists are matched by content, because ArrayList equals compares elements. Object
		// ids from every key list that contains compId are merged, and duplicates may remain.
		for (ArrayList<String> compIdList : cloneList.keySet()) {
			for (String cacheCompId : compIdList) {
				if (cacheCompId.equals(compId)) {
					objIdList.addAll(cloneList.get(compIdList));
					break;
				}
			}
		}

		int objId[] = null;
		if (objIdList.size() > 0) {
			objId = new int[objIdList.size()];

			for (int i = 0; i < objIdList.size(); i++) {
				objId[i] = objIdList.get(i);
			}

		}

		// This returns null when compId appears in no clone entry.
		return objId;
	}

	/**
	 * Add clone information to this test state. It also recursively add this
	 * clone information to it's parent test state
	 * 
	 * @param tsObjList
	 * @param compIdList
	 * @param TsoObjList
	 */
	public void addCloneList(HashMap<Integer, TestStateWrapper> tsObjList, ArrayList<String> compIdList,
			ArrayList<Integer> TsoObjList) {
		// Each test state stores its own copy of TsoObjList. Later addAll calls on the same key
		// change only this test state's list.
		if (this.cloneList.get(compIdList) == null) {
			this.cloneList.put(compIdList, new ArrayList<Integer>(TsoObjList)); // save clone
														// information in
														// this test
														// state
		} else {
			this.cloneList.get(compIdList).addAll(TsoObjList);
		}

		// add this information in it's parent test state
		if (this.parentId != 0) {
			// The parent must already be present in tsObjList, or this throws
			// NullPointerException. The recursion stops at the root, whose parentId is 0.
			tsObjList.get(this.parentId).addCloneList(tsObjList, compIdList, TsoObjList);
		}
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getTestSetId() {
		return testSetId;
	}

	public void setTestSetId(String testSetId) {
		this.testSetId = testSetId;
	}

	/**
	 * Initialize test state base on information in order and package completing
	 * this information registrationData can be null
	 * 
	 * @param testState
	 */
	public static void initializeTestState(TestState testState, RegData registrationData) {
		// create starting item for the test
		testState.setStartItem(new Item());
		// Fresh start and end items replace any existing ones, so calling this again does not
		// stack duplicate instructions.
		testState.setEndItem(new Item());
		Item item = testState.getStartItem();
		item.setComponentId("Start Item");
		item.addInstruction(new ServerCallback(new LogEvent(23, testState.getTestPackageCode())));

		// create ending item for the test
		item = testState.getEndItem();
		item.setComponentId("End Item");
		// The end item commits everything before it logs event 24, so the commit comes first in
		// the item's instruction list.
		item.addInstruction(new CommitAll());
		item.addInstruction(new ServerCallback(new LogEvent(24, testState.getTestPackageCode())));

		// set built in token
		if (registrationData != null) {
			// The name token is set only when registration data is given. The id token is always
			// set, taken from the test state.
			testState.setItemTokenValue("examinee_name", registrationData.getTestTakerName().getFirstName() + " "
					+ registrationData.getTestTakerName().getLastName());
		}
		testState.setItemTokenValue("examinee_id", testState.getCandidateId());
	}

	/**
	 * Convenience method to initialize the wrapped TestState of given
	 * TestStateExtension
	 * 
	 * @param tmepTestState
	 * @param registrationData
	 */
	public static void initializeTestState(TestStateExtension tmepTestState, RegData registrationData) {
		TestState testState = tmepTestState.getTestState();
		initializeTestState(testState, registrationData);
	}

	/**
	 * Print component id list which is a map of component id and it's order.
	 */
	public boolean printCompIdList() {
		TreeMap<Integer, String> compIdList = new TreeMap<>();

		for (String compId : this.compIdList.keySet()) {
			// The map is inverted so the debug output lists components in the order they were
			// added. It always returns true, so it can be used inside an assert.
			compIdList.put(this.compIdList.get(compId), compId);
		}

		logger.debug("Component list ({}):", compIdList.size());
		for (String compId : compIdList.values()) {
			logger.debug("  {}", compId);
		}

		return true;
	}

	/**
	 * Print item table data
	 * 
	 * @return
	 */
	public boolean logItemTableData() {
		logger.debug("Item Table Data:");

		for (String accId : this.itemTableList.keySet()) {
			logger.debug("  {}", accId);
			for (ItemTableData data : this.itemTableList.get(accId)) {
				logger.debug("    {}", data.getCompId());
			}
		}
		// This always returns true, so it can be used inside an assert.
		return true;
	}
}
