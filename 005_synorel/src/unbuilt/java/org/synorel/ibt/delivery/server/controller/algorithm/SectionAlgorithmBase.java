/*
 * Prepares the items of one test section for delivery. initialize stores the section's component
 * data and looks up its section cache. createItemList turns an item array into a delivery list in
 * which each run of consecutive items with the same set id is replaced by one cached item set, and
 * it keeps running totals of operational and pretest items. Each item's counter text comes from
 * the section's display mode and totalItems. The inner PretestSpiraling class builds a pretest
 * pool through createItemList, picks a start position and a delivery countdown, and hands out pool
 * entries in list order or by weighted random draw. Its subclasses decide how the item index
 * advances and how the previous item is recorded.
 */
package org.synorel.ibt.delivery.server.controller.algorithm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.ItemData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemSetData;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.SectionData;
import org.synorel.ibt.delivery.server.common.componentdata.SectionNonOpDiscreteData;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.model.cache.SectionCache;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SectionAlgorithmBase extends AlgorithmBase implements SectionAlgorithmIF {
	
	private static final Logger logger = LoggerFactory
			.getLogger(SectionAlgorithmBase.class);
	
	/** serialVersionUID */
	private static final long serialVersionUID = 6835512177811797540L;

	private SectionData        sectionData;

	private SectionCache       sectionTree;

	private int                totalItems;

	private int                totalOperational;

	private int                totalPretest;

	public SectionAlgorithmBase() {
	}

	@Override
	public void initialize(CandidateManagerProcessIF candidateProcess,
			NodeCompDataBase compData) {
		super.initialize(candidateProcess, compData);
		// The cast requires the node data passed in to be a SectionData; any other type throws
		// ClassCastException before the cache lookup.
		sectionData = (SectionData)compData;
		// The cache key is the test component id and this section's component id, joined with ":".
		sectionTree = candidateProcess.getCacheAccess().getSectionCache(
				compData.getPkgId(), sectionData.getTestSetCompId(),
				sectionData.getTestCompId() + ":" + compData.getCompId());
	}

	@Override
	public void createSelectionList() {
		// Sections never build a selection list this way, so every call logs the error and throws.
		logger.error("The method createSelectionList() isn't applicable to the section");
		throw new CandidateProcessException("createSelectionList() isn't applicable to the section");
	}

	/**
	 * @return the sectionTree
	 */
	public SectionCache getSectionTree() {
		return sectionTree;
	}

	/**
	 * @param sectionTree
	 *            the sectionTree to set
	 */
	public void setSectionTree(SectionCache sectionTree) {
		this.sectionTree = sectionTree;
	}

	/**
	 * @return the totalItems
	 */
	public int getTotalItemNum() {
		return totalItems;
	}

	/**
	 * @param totalItems
	 *            the totalItems to set
	 */
	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
	}

	
	/**
	 * Unlike setTotalItems this adds to the current total, so several pools can each contribute
	 * their delivery count.
	 */
	public void incTotalItems(int items) {
		this.totalItems += items;
	}
	
	@Override
	public int getTotalOperational() {
		return totalOperational;
	}

	public void setTotalOperational(int totalOperational) {
		this.totalOperational = totalOperational;
	}

	/**
	 * @return the totalPretest
	 */
	@Override
	public int getTotalPretest() {
		return totalPretest;
	}

	/**
	 * @param totalPretest
	 *            the totalPretest to set
	 */
	public void setTotalPretest(int totalPretest) {
		this.totalPretest = totalPretest;
	}

	/**
	 * @return the sectionData
	 */
	public SectionData getSectionData() {
		return sectionData;
	}

	/**
	 * Create item list in section selection
	 */
	protected CompDataBase[] createItemList(ItemData[] itemDatas) {

		try {
			// The operational and pretest totals only grow here; calling createItemList again adds
			// to the counts from earlier calls.
			ItemData[] tempDatas = new ItemData[itemDatas.length];
			for (int i = 0; i < tempDatas.length; i++) {
				tempDatas[i] = (ItemData) itemDatas[i].clone();
				if (tempDatas[i].isOperational()) {
					totalOperational++;
				} else {
					totalPretest++;
				}
			}
			ArrayList<CompDataBase> list = new ArrayList<CompDataBase>();
			String packageId = getCandidateManager().getIbtStartParameter().getPackageId();
			// The index i also skips forward inside the set branch, so each member of a set is
			// handled once, under its set.
			for (int i = 0; i < tempDatas.length; i++) {
				setItemData(tempDatas[i], i);
				String setId = tempDatas[i].getSetCompId();
				// A null or empty set id marks a standalone item, which goes into the list
				// directly.
				if (setId == null || setId.equals("")) {
					list.add(tempDatas[i]);
				} else {
					// The cached set's timer settings are overwritten with the section's, so a set
					// follows the timing of the section it is delivered in.
					ItemSetData tempSet = getCandidateManager().getCacheAccess()
							.getItemSetCacheData(packageId, setId);
					tempSet.getTimerParam().setTimeInitShow(
							sectionData.getTimerParam().getTimeInitShow());
					tempSet.getTimerParam().setDeferTimeout(
							sectionData.getTimerParam().getDeferTimeout());
					tempSet.getTimerParam().setTimeoutSaveResponse(
							sectionData.getTimerParam().getTimeoutSaveResponse());
					int startIndex = i;
					// The first member of a run gets set number 0, and every member records the
					// one-based position of that first member.
					tempDatas[i].setSetNumber(0);
					tempDatas[i].setFirstSetNumber(startIndex + 1);
					tempDatas[i].setSetParaphrase(tempSet.getParaphrase());
					ArrayList<CompDataBase> setList = new ArrayList<CompDataBase>();
					setList.add(tempDatas[i]);
					int index = 1;
					// Scans the consecutive items that follow. Example: items A, B(s1), C(s1),
					// D(s1), E with i at B gives startIndex 1. C and D get set numbers 1 and 2,
					// and index ends at 3. At E the run stops: i becomes 3, so the outer loop
					// resumes at E, and each member's set total is 3.
					for (int k = startIndex + 1; k < tempDatas.length; k++) {
						String setId1 = tempDatas[k].getSetCompId();
						if (setId1 == null || !setId1.equals(setId)) {
							// Points i at the last member of the run; the outer loop's i++ then
							// moves to the first item after the set.
							i = startIndex + index - 1;
							tempSet.setCompList(setList);
							for (int j = 0; j < tempSet.getCompList().length; j++) {
								((ItemData)tempSet.getCompList()[j]).setSetTotalNumber(tempSet.getCompList().length);
							}
							break;
						}
						setItemData(tempDatas[k], k);
						tempDatas[k].setSetNumber(index++);
						tempDatas[k].setFirstSetNumber(startIndex + 1);
						tempDatas[k].setSetParaphrase(tempSet.getParaphrase());
						setList.add(tempDatas[k]);
					}

					// This is reached when the run lasts to the end of the array, so the break
					// branch never ran. It also covers a set whose only member is the last item
					// (index stays 1). Example: a run from startIndex 3 to the end of a five-item
					// array gives index 2, and 3 + 2 >= 5.
					if (startIndex + index >= tempDatas.length) {
						i = startIndex + index - 1;
						
						tempSet.setCompList(setList);
						
						Object setNumberField = null;
						for (int j = 0; j < tempSet.getCompList().length; j++) {
							((ItemData)tempSet.getCompList()[j]).setSetTotalNumber(tempSet.getCompList().length);
						}	
					}
					// The set is added once, in place of all its members.
					list.add(tempSet);
				}
			}
			// An empty input array falls through to return null, not an empty array.
			if (list.size() > 0) {
				CompDataBase[] items = new CompDataBase[list.size()];
				list.toArray(items);
				// Logging runs only when assertions are enabled, because the call is the assert
				// expression.
				assert logComponentList(items);
				return items;
			}
		} catch (Exception e) {
			// Any failure, including a missing cached set, is logged and rethrown wrapped in
			// CandidateProcessException.
			logger.error("createItemList()", e);
			throw new CandidateProcessException(
					"SectionAlgorithmBase.createItemList()", e);
		}
		return null;
	}

	/**
	 * Logs the component list; always returns true so it can be used in an assert.
	 */
	private boolean logComponentList(CompDataBase[] compList) {
		logger.debug("Component list:");
		for (int i = 0; i < compList.length; i++) {
			if (compList[i] instanceof ItemSetData) {
				logger.debug("  {} ItemSet - {}", i + 1, compList[i].getCompId());
				CompDataBase[] items = ((ItemSetData)compList[i]).getCompList();
				for (int j = 0; j < items.length; j++) {
					logger.debug("    Item {} - {}", j + 1, items[j].getCompId());
				}
			} else {
				logger.debug("  {} Item - {}", i + 1, compList[i].getCompId());
			}
		}
		return true;
	}

	/**
	 * The counter text uses the one-based position i + 1, while itemCount stores the zero-based i.
	 */
	protected void setItemData(ItemData itemData, int i) {
		itemData.setSessionCompId(sectionData.getSessionCompId());
		itemData.setTestCompId(sectionData.getTestCompId());
		itemData.setSectionCompId(sectionData.getCompId());
		itemData.setItemCountDisplayForm(getItemCountString(i + 1));
		itemData.setItemCount(i);
		itemData.setCompleted(true);
	}

	/**
	 * Maps the section's item display mode to the counter text. Example: order 3 with totalItems
	 * 20 in mode 0 gives "3 of 20". Mode 1 gives "3", mode 2 an empty string, mode 3 "Sample", and
	 * any other mode returns null.
	 */
	protected String getItemCountString(int order) {
		String itemCountStr = null;
		String tempStr = String.valueOf(order);
		switch (sectionData.getItemDisp()) {
		case 0:
			itemCountStr = new StringBuffer().append(tempStr).append(" of ")
					.append(totalItems).toString();
			break;
		case 1:
			itemCountStr = tempStr;
			break;
		case 2:
			itemCountStr = "";
			break;
		case 3:
			itemCountStr = "Sample";
			break;
		default:
			break;
		}
		return itemCountStr;
	}

	/**
	 * Joins the entries with ", ", so ["a", "b"] becomes "a, b". A null array gives null, and the
	 * first element is read without a length check.
	 */
	protected String createAttributePrintList(String[] attPrintList) {
		if (attPrintList == null) {
			return null;
		}
		StringBuffer sbuf = new StringBuffer().append(attPrintList[0]);
		for (int i = 1; i < attPrintList.length; i++) {
			sbuf.append(", ").append(attPrintList[i]);
		}
		return sbuf.toString();
	}

	
	/**
	 * Holds the pretest pool and delivery state for a section. Subclasses implement
	 * increaseItemIndex and setPreviousItem.
	 */
	protected abstract class PretestSpiraling implements Serializable {

		private SectionNonOpDiscreteData pretestParameter;

		/**
		 * Counts delivered pretest items; a set adds all of its members at once.
		 */
		private int totalPretestItemDeliveied;

		/**
		 * Before the first delivery the start position governs when pretest items appear; after
		 * it, the frequency countdown does.
		 */
		private boolean isFirstPretestItemDeliveried;

		/**
		 * Set by pickNextItem and cleared by removePreviousItemFromPool. Until it is removed, a
		 * non-random pick returns the same entry again.
		 */
		private String currentDeliveredItemId;
		
		/**
		 * When false, pickNextItem reuses the stored pretestRandomIndex instead of drawing a new
		 * one.
		 */
		private boolean isRecoveryCompleted = true;

		/**
		 * The map and the id list hold the same entries; the list order drives head-of-list picks,
		 * the weight array and the logged order.
		 */
		private HashMap<String, CompDataBase> preItemPool;

		private ArrayList<String> preItemPoolCompId;

		private int pretestStartPos;

		/**
		 * A countdown: decreaseFrequency lowers it, and getNextPretestItem(int) delivers when it
		 * reaches 0.
		 */
		private int pretestDeliveryFrequency;

		private int pretestRandomIndex;

		public PretestSpiraling(SectionNonOpDiscreteData pretestParameter) {
			this.pretestParameter = pretestParameter;
		}
		
		public boolean printRecoveredData(){
			logItemPool("Pretest item pool:", "  ");
			logger.debug("Pretest parameters (specified within TSP):");
			logger.debug("  Frequency = {}", pretestParameter.getFrequency());
			logger.debug("  Frequency min = {}", pretestParameter
					.getFreqRangeMin());
			logger.debug("  Frequency max = {}", pretestParameter
					.getFreqRangeMax());
			logger.debug("  Range min = {}", pretestParameter
					.getStartPosRangeMin());
			logger.debug("  Range max = {}", pretestParameter
					.getStartPosRangeMax());
			logger.debug("  Item selection - isRandom = {}", sectionData.isNonOpRandom());
			return true;
		}

		/**
		 * build pretest item pool
		 * 
		 * @param pretestItems
		 */
		public void buildCompList(ItemData[] pretestItems) {
			// The pretest delivery count is added before createItemList runs, so the "n of total"
			// texts built there already include pretest items.
			incTotalItems(pretestParameter.getDeliveryNonOpNum());
			CompDataBase[] pretestCompList = createItemList(pretestItems);

			preItemPool = new HashMap<String, CompDataBase>();
			preItemPoolCompId = new ArrayList<String>();
			for (int i = 0; pretestCompList != null && i < pretestCompList.length; i++) {
				preItemPool.put(pretestCompList[i].getCompId(),
						pretestCompList[i]);
				preItemPoolCompId.add(pretestCompList[i].getCompId());
			}

			// A nonzero fixed start position wins. Otherwise the start is the range min plus
			// RandomMethods.getElement(max - min).
			if (pretestParameter.getDeliveryStartPos() != 0) {
				pretestStartPos = pretestParameter.getDeliveryStartPos();
			} else {
				int range = pretestParameter.getStartPosRangeMax()
						- pretestParameter.getStartPosRangeMin();
				pretestStartPos = pretestParameter.getStartPosRangeMin()
						+ RandomMethods.getElement(range);
			}

			logger.debug("Pretest parameters (specified within TSP):");
			logger.debug("  Item pool size = {}", getPoolSize());
			logger.debug("  pretest items to be delivered = {}",
					pretestParameter.getDeliveryNonOpNum());
			logger.debug("  Start position = {}", pretestStartPos);
			logger.debug("  Frequency = {}", pretestParameter.getFrequency());
			logger.debug("  Frequency min = {}", pretestParameter
					.getFreqRangeMin());
			logger.debug("  Frequency max = {}", pretestParameter
					.getFreqRangeMax());
			logger.debug("  Range min = {}", pretestParameter.getStartPosRangeMin());
			logger.debug("  Range max = {}", pretestParameter.getStartPosRangeMax());
			logger.debug("  Item selection - isRandom = {}", sectionData.isNonOpRandom());
			logItemPool("Pretest item pool:", "");
			// Starts a new countdown and clears the first-delivery flag, so the first pretest item
			// waits for the start position.
			resetDeliveryFrequency();
			isFirstPretestItemDeliveried = false;
		}

		/**
		 * Set recovery data
		 */
		public void setRecoveredData(ItemData preItem, int start) {
			// A standalone item counts once. A set member counts only when it is the last of its
			// set, and then the whole set is counted, so a partly recovered set adds nothing.
			logger.debug("  Delivered pretest item ({}): {}", start + 1, preItem.getCompId());
			// count the recovered pretest item or completed item set
			if(preItem.getSetCompId() == null){
				increaseItemIndex(1);
				totalPretestItemDeliveied++;
			}else if(preItem.isLastItemInSet()){
				increaseItemIndex(preItem.getSetTotalNumber());
				totalPretestItemDeliveied += preItem
				.getSetTotalNumber();
			}
			
			setPreviousItem(preItem);

			if (preItem.getSetCompId() == null || preItem.isLastItemInSet()) {
				isFirstPretestItemDeliveried = true;
			}
		}

		/**
		 * pick next pretest item
		 */
		public CompDataBase getNextPretestItem() {
			// The check runs before a pick, so delivering a set can take the total past the
			// configured count.
			if (totalPretestItemDeliveied >= pretestParameter.getDeliveryNonOpNum()) {
				logger.debug("getNextPretestItem() - there is no more pretest item");
				return null;
			}
			
			// Unlike the positional overload, this delivers whenever items remain, with no
			// start-position or countdown check.
			CompDataBase deliveryItem = pickNextItem();
			if (deliveryItem == null) {
				return null;
			}
			isFirstPretestItemDeliveried = true;
			
			if (deliveryItem instanceof ItemSetData) {
				ItemSetData tempSet = (ItemSetData)deliveryItem;
				logger.debug("Deliveried pretest ItemSet: {}", tempSet.getCompId());
				logger.debug("  Frequency: {}", pretestDeliveryFrequency);
				CompDataBase[] items = tempSet.getCompList();
				totalPretestItemDeliveied += items.length;
				for (int i = 0; i < items.length; i++) {
					logger.debug("  Item ID in ItemSet: {}", items[i].getCompId());
				}
			}else{
				logger.debug("Delivered pretest item: {}", deliveryItem.getCompId());
				logger.debug("  Frequency: {}", pretestDeliveryFrequency);
				totalPretestItemDeliveied++;
			}
			logger.debug("  Total Pretest item delivered: {}", totalPretestItemDeliveied);
			logItemPool("Pretest items in the pool:", "  ");
			return deliveryItem;
		}

		/**
		 * Returns the next pretest item if one should be delivered at the given position, else null
		 * 
		 * @param order
		 */
		public CompDataBase getNextPretestItem(int order) {
			if (totalPretestItemDeliveied >= pretestParameter.getDeliveryNonOpNum()) {
				logger.debug("getNextPretestItem() - there is no more pretest item");
				return null;
			}
			// order is zero-based and the start position is one-based: with start position 5, the
			// first pretest item comes at order 4. After that, delivery waits for the countdown to
			// reach 0.
			if ((!isFirstPretestItemDeliveried && order >= pretestStartPos - 1)
					|| (isFirstPretestItemDeliveried && pretestDeliveryFrequency == 0)) {
				CompDataBase deliveryItem = pickNextItem();
				if (deliveryItem == null) {
					return null;
				}
				isFirstPretestItemDeliveried = true;
				if (deliveryItem instanceof ItemSetData) {
					ItemSetData tempSet = (ItemSetData)deliveryItem;
					logger.debug("Delivered pretest ItemSet: {}", tempSet.getCompId());
					logger.debug("  Frequency: {}", pretestDeliveryFrequency);
					CompDataBase[] items = tempSet.getCompList();
					totalPretestItemDeliveied += items.length;
					for (int i = 0; i < items.length; i++) {
						logger.debug("  Item ID in ItemSet: {}", items[i].getCompId());
					}
				}else{
					logger.debug("Delivered pretest item: {}", deliveryItem.getCompId());
					logger.debug("  Frequency: {}", pretestDeliveryFrequency);
					totalPretestItemDeliveied++;
				}
				logger.debug("  Total Pretest item delivered: {}", totalPretestItemDeliveied);
				logItemPool("Pretest items in the pool:", "  ");
				return deliveryItem;
			}

			return null;
		}

		/**
		 * Removing the delivered entry starts a fresh countdown for the gap before the next
		 * pretest item.
		 */
		public void removePreviousItemFromPool() {
			if (currentDeliveredItemId != null) {
				preItemPoolCompId.remove(currentDeliveredItemId);
				preItemPool.remove(currentDeliveredItemId);
				resetDeliveryFrequency();
				currentDeliveredItemId = null;
			}
		}

		public void increaseFrequency() {
			pretestDeliveryFrequency++;
			// The countdown is capped at the configured frequency, or at the range max when the
			// frequency is 0 and a range is used.
			int maxFrequency = pretestParameter.getFrequency() != 0 ? pretestParameter
					.getFrequency() : pretestParameter.getFreqRangeMax();
			if (pretestDeliveryFrequency > maxFrequency) {
				pretestDeliveryFrequency = maxFrequency;
			}
		}

		public void decreaseFrequency() {
			// The countdown only runs after the first pretest delivery; before that, timing
			// depends on the start position.
			if (isFirstPretestItemDeliveried) {
				pretestDeliveryFrequency--;
			}
		}

		public abstract void increaseItemIndex(int increment);

		public abstract void setPreviousItem(ItemData preItem);

		/**
		 * Pick next item from item pool
		 */
		private CompDataBase pickNextItem() {
			// In random mode the index is drawn from the pool entries' weights; otherwise the head
			// of the id list is taken. With an empty pool neither branch runs, and after a removal
			// the result is null.
			if (sectionData.isNonOpRandom() && preItemPoolCompId.size() > 0) {
				if(isRecoveryCompleted){
					pretestRandomIndex = RandomMethods.getElement(getItemWeights());
				}
				currentDeliveredItemId = preItemPoolCompId.get(pretestRandomIndex);
			} else if (preItemPoolCompId.size() > 0){
				currentDeliveredItemId = preItemPoolCompId.get(0);
			}
			isRecoveryCompleted = true;
			CompDataBase selectedItem = null;
			
			if (currentDeliveredItemId != null) {
				selectedItem = preItemPool.get(currentDeliveredItemId);
			}
			
			return selectedItem;
		}

		private void resetDeliveryFrequency() {
			// A nonzero fixed frequency is used as is; otherwise the countdown starts at the range
			// min plus RandomMethods.getElement(max - min).
			if (pretestParameter.getFrequency() != 0) {
				pretestDeliveryFrequency = pretestParameter.getFrequency();
			} else {
				int range = pretestParameter.getFreqRangeMax()
						- pretestParameter.getFreqRangeMin();
				pretestDeliveryFrequency = pretestParameter.getFreqRangeMin()
						+ RandomMethods.getElement(range);
			}
		}

		private double[] getItemWeights() {
			int i = 0;
			double[] weights = null;
			// The weights follow the order of preItemPoolCompId, on which the drawn index is used.
			if (!preItemPoolCompId.isEmpty()) {
				weights = new double[preItemPoolCompId.size()];
				for (String compId : preItemPoolCompId) {
					weights[i++] = preItemPool.get(compId).getWeight();
				}
			}
			// Returns null for an empty pool, but pickNextItem calls this only when the pool is
			// not empty.
			return weights;
		}
		
		/**
		 * Set entries also list their member ids, one level deeper.
		 */
		private void logItemPool(String message, String indent){
			logger.debug(indent + message);
			for (int i = 0; i < preItemPoolCompId.size(); i++) {
				String compId = preItemPoolCompId.get(i);
				logger.debug(indent + "  Item ID ({}): {}", i + 1, compId);
				int compType = ServerUtility.getCompType(compId);
				// 113 is the item set component type
				if (compType == 113) {
					CompDataBase[] itemSet = ((ItemSetData)preItemPool.get(compId)).getCompList();
					for (int j = 0; j < itemSet.length; j++) {
						logger.debug(indent + "    Item ID {}: {}", j + 1, itemSet[j].getCompId());
					}
				}
			}
		}
		
		/**
		 * Counts items, not pool entries: a pool holding one item and a three-item set has size 4.
		 */
		private int getPoolSize() {
			Collection<CompDataBase> itemSet = preItemPool.values();
			if (itemSet.isEmpty()) {
				return 0;
			}

			int size = 0;
			for (CompDataBase compData : itemSet) {
				if (compData instanceof ItemSetData) {
					size += ((ItemSetData)compData).getCompList().length;
				}else {
					size++;
				}
			}
			return size;
		}

	}

}
