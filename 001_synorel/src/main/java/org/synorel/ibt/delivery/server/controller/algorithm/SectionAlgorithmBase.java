/*
 * Holds shared logic for section delivery algorithms. It turns a section's items into a delivery
 * list in which each run of consecutive items with the same set id becomes one ItemSetData. The
 * section is tracked by its data, its cached tree and running counts of total, operational and
 * pretest items. initialize must run first, because sectionData and the section cache are read by
 * every later step. The inner PretestSpiraling class keeps a pool of pretest components and
 * decides when to mix them in among operational items, using a start position and a frequency
 * counter that callers move up and down.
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
import org.synorel.ibt.delivery.server.common.componentdata.SessionData;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.model.cache.SectionCache;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses supply the selection logic, and this base supplies list building and item labelling.
 * totalItems must be set before createItemList runs, because the count labels read it.
 */
public abstract class SectionAlgorithmBase extends AlgorithmBase implements SectionAlgorithmIF
{
    private final static Logger Log = LoggerFactory.getLogger(SectionAlgorithmBase.class);
    private static final long serialVersionUID = 6835512177811797540L;
    private SectionData sectionData;
    private SectionCache sectionTree;
    /**
     * totalOperational and totalPretest only grow inside createItemList and are never reset there,
     * so repeated calls add to the earlier counts.
     */
    private int totalItems, totalOperational, totalPretest;

    /**
     * Calls the parent first so getCandidateManager() is usable, then stores the node as
     * SectionData; a node of another type fails the cast. The section cache is looked up by
     * package id, test set id and a key of the form testCompId + ":" + section compId.
     */
    @Override
    public void initialize(CandidateManagerProcessIF candidateManager, NodeCompDataBase sectionData)
    {
        super.initialize(candidateManager, sectionData);
        this.sectionData = (SectionData)sectionData;
        sectionTree = candidateManager.getCacheAccess().getSectionCache(sectionData.getPkgId(),
                ((SectionData)sectionData).getTestSetCompId(), this.sectionData.getTestCompId() +
                ":" + sectionData.getCompId());
    }

    // This method doesn't apply to a section.
    @Override
    public void createSelectionList()
    {
        Log.error("The method createSelectionList() isn't applicable to the section");
        throw new CandidateProcessException("createSelectionList() isn't applicable to the section");
    }

    public SectionCache getSectionTree()
    {
        return sectionTree;
    }

    public void setSectionTree(SectionCache sectionTree)
    {
        this.sectionTree = sectionTree;
    }

    public int getTotalItemNum()
    {
        return totalItems;
    }

    public void setTotalItems(int totalItems)
    {
        this.totalItems = totalItems;
    }

    public void incTotalItems(int itemNum)
    {
        totalItems += itemNum;
    }

    @Override
    public int getTotalOperational()
    {
        return totalOperational;
    }

    public void setTotalOperational(int totalOperational)
    {
        this.totalOperational = totalOperational;
    }

    @Override
    public int getTotalPretest()
    {
        return totalPretest;
    }

    public void setTotalPretest(int totalPretest)
    {
        this.totalPretest = totalPretest;
    }

    public SectionData getSectionData()
    {
        return sectionData;
    }

    /**
     * Clones each input item, counts it as operational or pretest, stamps section ids and counters
     * on it, and groups each run of items that share a non-empty set id into the cached
     * ItemSetData for that id. Returns the mixed list of single items and ItemSets, or null when
     * the input is empty. For example, with items A, S, S, B where S marks set members, the result
     * is A, set(S, S), B. Any exception is logged and rethrown as CandidateProcessException.
     */
    protected CompDataBase[] createItemList(ItemData[] items)
    {
        try
        {
            CompDataBase[] compData;
            ItemData[] itemDataList = new ItemData[items.length];
            for(int i = 0; i < itemDataList.length; i++)
            {
                // Clones are edited from here on, so the input array's items keep their original
                // fields.
                itemDataList[i] = (ItemData)items[i].clone();
                if(itemDataList[i].isOperational())
                    totalOperational++;
                else
                    totalPretest++;
            }

            ArrayList<CompDataBase> itemList = new ArrayList<CompDataBase>();
            String packageId = getCandidateManager().getIbtStartParameter().getPackageId();
            for(int i = 0; i < itemDataList.length; i++)
            {
                // The index passed is the position in the flat list, so numbering counts each set
                // member, not each ItemSet.
                setItemData(itemDataList[i], i);
                String setCompId = itemDataList[i].getSetCompId();
                // This is ItemSet
                if(null != setCompId && !setCompId.equals(""))
                {
                    // The set header is read from the cache by package id and set id, and its
                    // timer values are then overwritten with the section's values.
                    ItemSetData itemSetData =
                        getCandidateManager().getCacheAccess().getItemSetCacheData(packageId, setCompId);
                    itemSetData.getTimerParam().setTimeInitShow(sectionData.getTimerParam().getTimeInitShow());
                    itemSetData.getTimerParam().setDeferTimeout(sectionData.getTimerParam().getDeferTimeout());
                    itemSetData.getTimerParam().setTimeoutSaveResponse
                        (sectionData.getTimerParam().getTimeoutSaveResponse());
                    // The first member gets set number 0, and firstSetNumber is its 1-based
                    // position. In the A, S, S, B example, i is 1, so firstSetNumber is 2, the
                    // second S gets set number 1, and both S items store firstSetNumber 2.
                    int firstSetNumber = i + 1;
                    itemDataList[i].setSetNumber(0);
                    itemDataList[i].setFirstSetNumber(firstSetNumber);
                    itemDataList[i].setSetParaphrase(itemSetData.getParaphrase());
                    ArrayList<CompDataBase> compList = new ArrayList<CompDataBase>();
                    compList.add(itemDataList[i]);
                    // The scan stops at the first item with a different set id, so only adjacent
                    // members join this set. A later member of the same set starts a new group.
                    int j = firstSetNumber;
                    for(; j < itemDataList.length; j++)
                    {
                        String nextSetCompId = itemDataList[j].getSetCompId();
                        if(null != nextSetCompId && nextSetCompId.equals(setCompId))
                        {
                            setItemData(itemDataList[j], j);
                            itemDataList[j].setSetNumber(j - i);
                            itemDataList[j].setFirstSetNumber(firstSetNumber);
                            itemDataList[j].setSetParaphrase(itemSetData.getParaphrase());
                            compList.add(itemDataList[j]);
                            continue;
                        }
                        // Jump back to the last item of the same ItemSet at the outer loop.
                        i = j - 1;
                        // Once the run ends, every member is told the set's size. In the example,
                        // both S items get a total of 2, and i becomes 2 so that the outer i++
                        // resumes at B.
                        itemSetData.setCompList(compList);
                        for(int k = 0; k < itemSetData.getCompList().length; k++)
                        {
                            ItemData data = (ItemData)itemSetData.getCompList()[k];
                            data.setSetTotalNumber(itemSetData.getCompList().length);
                        }
                        break;
                    }
                    // The last item is an ItemSet
                    if(j >= itemDataList.length)
                    {
                        itemSetData.setCompList(compList);
                        ItemData data = null;
                        for(int k = 0; k < itemSetData.getCompList().length; k++)
                        {
                            data = (ItemData)itemSetData.getCompList()[k];
                            data.setSetTotalNumber(itemSetData.getCompList().length);
                        }
                        itemList.add(itemSetData);
                        break;
                    }
                    // Reached after the inner loop broke on a different item. That item is handled
                    // by the next pass of the outer loop.
                    itemList.add(itemSetData);
                }
                // Individual items
                else
                    itemList.add(itemDataList[i]);
            }

            if(itemList.size() > 0)
            {
                compData = new CompDataBase[itemList.size()];
                itemList.toArray(compData);
                // Logging runs only when assertions are on, since logCompList is called only
                // inside an assert.
                assert logCompList(compData);
            }
            else
            {
                compData = null;
            }

            return compData;
        }
        catch(Exception e)
        {
            Log.error("createItemList()", e);
            throw new CandidateProcessException("SectionAlgorithmBase.createItemList()", e);
        }
    }

    // Always returns true so that it can be called from an assert.
    private boolean logCompList(CompDataBase[] compDataList)
    {
        Log.debug("Component list:");
        for(int i = 0; i < compDataList.length; i++)
        {
            if(compDataList[i] instanceof ItemSetData)
            {
                Log.debug("  {} ItemSet - {}", (i + 1), compDataList[i].getCompId());
                CompDataBase[] data = ((ItemSetData)compDataList[i]).getCompList();
                for(int j = 0; j < data.length; j++)
                {
                    Log.debug("    Item {} - {}", (j + 1), data[j].getCompId());
                }
            }
            else
            {
                Log.debug("  {} Item - {}", (i + 1), compDataList[i].getCompId());
            }
        }
        return true;
    }

    /**
     * Copies the section's session, test set, test and section ids onto the item, and marks it
     * completed. index is 0-based: the stored item count is index, and the display label uses
     * index + 1.
     */
    protected void setItemData(ItemData item, int index)
    {
        item.setSessionCompId(sectionData.getSessionCompId());
        item.setTestSetCompId(sectionData.getTestSetCompId());
        item.setTestCompId(sectionData.getTestCompId());
        item.setSectionCompId(sectionData.getCompId());
        item.setItemCountDisplayForm(getItemCountString(index + 1));
        item.setItemCount(index);
        item.setCompleted(true);
    }

    /**
     * Builds the item count label from the section's itemDisp mode, using the first session's
     * labels. Mode 0 gives the question label, the number, the item number label and totalItems;
     * mode 1 gives the label and number only; mode 2 gives an empty string; mode 3 gives "Sample".
     * For example, mode 0 with index 3 and totalItems 20 gives questionLabel + " 3 " + itemLabel +
     * " 20".
     */
    protected String getItemCountString(int index)
    {
        String current = String.valueOf(index);
        SessionData sessionData = getProcessData().getPackageData().getFirstSessionData();
        String retValue = null;
        switch(this.sectionData.getItemDisp())
        {
            case 0:
                retValue =
                    sessionData.getQuestionSampleLabel() + " " + current + " " +
                            sessionData.getItemNumberLabel() + " " + totalItems;
            break;
            case 1:
                retValue = sessionData.getQuestionSampleLabel() + " " + current;
            break;
            case 2:
                retValue = "";
            break;
            case 3:
                retValue = "Sample";
            break;
            // Any other itemDisp value leaves the label null.
            default:
            break;
        }
        return retValue;
    }

    /**
     * Joins the values with ", ", so {"a", "b"} becomes "a, b". A null array gives null.
     */
    protected String createAttributePrintList(String[] attribute)
    {
        if(attribute == null)
            return null;

        String s = attribute[0];
        for(int i = 1; i < attribute.length; i++)
        {
            s += ", " + attribute[i];
        }

        return s;
    }
    
    /**
     * Handles pretest delivery. buildCompList fills the pool; getNextPretestItem picks a
     * component; removePreviousItemFromPool drops the last pick and resets the frequency.
     * Subclasses advance their own item index and record the previous item through the two
     * abstract hooks.
     */
    protected abstract class PretestSpiraling implements Serializable
    {
        private SectionNonOpDiscreteData pretestParameter;
        /**
         * Counts individual items, so a delivered ItemSet adds its member count. A whole set is
         * added at once, so the total can pass the delivery quota.
         */
        private int totalPretestItemDelivered;
        /**
         * Until this is true, the start position decides delivery. After that, the frequency
         * counter decides.
         */
        private boolean isFirstPretestItemDelivered;
        /**
         * Holds the id of the last component picked from the pool. It stays in the pool until
         * removePreviousItemFromPool runs.
         */
        private String currentDeliveredItemId;
        /**
         * While false, random selection reuses the stored pretestRandomIndex instead of drawing a
         * new one.
         */
        private boolean isRecoveryCompleted = true;
        private HashMap<String, CompDataBase> preItemPool;
        /**
         * Ordered ids of the pool. Random and first-item selection index into this list, while
         * preItemPool maps an id to its component.
         */
        private ArrayList<String> preItemPoolCompId;
        /**
         * This is a 1-based operational position: with 3, the first pretest comes once 2
         * operational items have been delivered.
         */
        private int pretestStartPos;
        /**
         * A countdown: a pretest is delivered when it reaches 0 after the first one. Subclasses
         * move it with decreaseFrequency and increaseFrequency.
         */
        private int pretestDeliveryFrequency; 
        private int pretestRandomIndex;       

        public abstract void increaseItemIndex(int step);

        public abstract void setPreviousItem(ItemData itemData);

        public PretestSpiraling(SectionNonOpDiscreteData pretestParameter)
        {
            this.pretestParameter = pretestParameter;
        }

        /**
         * Logs the pool and parameters after recovery. Returns true so it can be used inside an
         * assert.
         */
        public boolean printRecoveredData()
        {
            printPretestPool("Pretest item pool:", "  ");
            Log.debug("Pretest parameters (specified within TSP):");
            Log.debug("  Frequency = {}", pretestParameter.getFrequency());
            Log.debug("  Frequency min = {}", pretestParameter.getFreqRangeMin());
            Log.debug("  Frequency max = {}", pretestParameter.getFreqRangeMax());
            Log.debug("  Range min = {}", pretestParameter.getStartPosRangeMin());
            Log.debug("  Range max = {}", pretestParameter.getStartPosRangeMax());
            Log.debug("  Item selection - isRandom = {}",
                sectionData.isNonOpRandom());

            return true;
        }

        /**
         * Builds the pool and must be called before any pretest delivery, because the pool fields
         * are created only here. It picks a fixed or random start position and sets the first
         * frequency.
         */
        public void buildCompList(ItemData[] itemList)
        {
            // Runs before createItemList so the item labels it builds count the pretest items to
            // be delivered in totalItems.
            incTotalItems(pretestParameter.getDeliveryNonOpNum());
            CompDataBase[] compList = createItemList(itemList);
            preItemPool = new HashMap<String, CompDataBase>();
            preItemPoolCompId = new ArrayList<String>();
            for(int i = 0; compList != null && i < compList.length; i++)
            {
                preItemPool.put(compList[i].getCompId(), compList[i]);
                preItemPoolCompId.add(compList[i].getCompId());
            }
            // A start position of 0 means none was fixed, so one is chosen at random above the
            // range minimum.
            if(pretestParameter.getDeliveryStartPos() != 0)
                pretestStartPos = pretestParameter.getDeliveryStartPos();
            else
            {
                int range = pretestParameter.getStartPosRangeMax() - pretestParameter.getStartPosRangeMin();
                pretestStartPos = pretestParameter.getStartPosRangeMin() + RandomMethods.getElement(range);
            }
            Log.debug("Pretest parameters (specified within TSP):");
            Log.debug("  Item pool size = {}", getPretestPoolSize());
            Log.debug("  pretest items to be delivered = {}",
                pretestParameter.getDeliveryNonOpNum());
            Log.debug("  Start position = {}", pretestStartPos);
            Log.debug("  Frequency = {}", pretestParameter.getFrequency());
            Log.debug("  Frequency min = {}", pretestParameter.getFreqRangeMin());
            Log.debug("  Frequency max = {}", pretestParameter.getFreqRangeMax());
            Log.debug("  Range min = {}", pretestParameter.getStartPosRangeMin());
            Log.debug("  Range max = {}", pretestParameter.getStartPosRangeMax());
            Log.debug("  Item selection - isRandom = {}",
                sectionData.isNonOpRandom());
            printPretestPool("Pretest item pool:", "");
            setPretestItemDeliveryFrequency();
            isFirstPretestItemDelivered = false;
        }

        /**
         * Replays one already-delivered pretest item during recovery. A single item adds 1 to the
         * index and the count. Set members count only on the last item of the set, which adds the
         * set size once. For example, a set of 3 adds 3 when its third member is replayed.
         */
        public void setRecoveredData(ItemData itemData, int pos)
        {
            Log.debug("  Delivered pretest item ({}): {}", (pos + 1), itemData.getCompId());
            if(itemData.getSetCompId() == null)
            {
                increaseItemIndex(1);
                ++totalPretestItemDelivered;
            }
            else 
            {   if(itemData.isLastItemInSet())
                {
                    increaseItemIndex(itemData.getSetTotalNumber());
                    totalPretestItemDelivered += itemData.getSetTotalNumber();
                }
            }
            setPreviousItem(itemData);
            // A set counts as started only after its last member is replayed, so an interrupted
            // set does not switch on frequency-based delivery.
            if(itemData.getSetCompId() == null || itemData.isLastItemInSet())
                isFirstPretestItemDelivered = true;
        }

        /**
         * Delivers the next pool component if the quota and the pool allow, ignoring start
         * position and frequency. It does not remove the component, so calling it again before
         * removePreviousItemFromPool returns the same choice in non-random mode.
         */
        public CompDataBase getNextPretestItem()
        {
            if(totalPretestItemDelivered >= pretestParameter.getDeliveryNonOpNum())
            {
                Log.debug("getNextPretestItem() - there is no more pretest item");
                return null;
            }
            CompDataBase itemData = getNextPretestItemFromPool();
            if(itemData == null)
            {
                Log.debug("getNextPretestItem() - the pretest item pool is empty");
                return null;
            }
            isFirstPretestItemDelivered = true;
            if(itemData instanceof ItemSetData)
            {
                ItemSetData data = (ItemSetData)itemData;
                Log.debug("Delivered pretest ItemSet: {}", data.getCompId());
                Log.debug("  Frequency: {}", pretestDeliveryFrequency);
                CompDataBase[] list = data.getCompList();
                totalPretestItemDelivered += list.length;
                for(int i = 0; i < list.length; i++)
                    Log.debug("  Item ID in ItemSet: {}", list[i].getCompId());
            }
            else
            {
                Log.debug("Delivered pretest item: {}", itemData.getCompId());
                Log.debug("  Frequency: {}", pretestDeliveryFrequency);
                ++totalPretestItemDelivered;
            }
            Log.debug("  Total Pretest item delivered: {}", totalPretestItemDelivered);
            printPretestPool("Pretest items in the pool:", "  ");
            return itemData;
        }

        /**
         * Same as the version without arguments, but it only delivers at the right slot. The first
         * pretest comes when totalOperationalDelivered >= pretestStartPos - 1; after that, only
         * when the frequency counter is 0. For example, with start 4, it returns null until 3
         * operational items are done. Otherwise it returns null.
         */
        public CompDataBase getNextPretestItem(int totalOperationalDelivered)
        {
            if(totalPretestItemDelivered >= pretestParameter.getDeliveryNonOpNum())
            {
                Log.debug("getNextPretestItem() - there is no more pretest item");
                return null;
            }
            CompDataBase itemData;
            if((!isFirstPretestItemDelivered && totalOperationalDelivered >= pretestStartPos - 1) ||
                (isFirstPretestItemDelivered && pretestDeliveryFrequency == 0))
            {
                itemData = getNextPretestItemFromPool();
                if(itemData == null)
                {
                    Log.debug("getNextPretestItem() - the pretest item pool is empty");
                    return null;
                }
                isFirstPretestItemDelivered = true;
                if(itemData instanceof ItemSetData)
                {
                    ItemSetData data = (ItemSetData)itemData;
                    Log.debug("Delivered pretest ItemSet: {}", data.getCompId());
                    Log.debug("  Frequency: {}", pretestDeliveryFrequency);
                    CompDataBase[] list = data.getCompList();
                    totalPretestItemDelivered += list.length;
                    for(int i = 0; i < list.length; i++)
                        Log.debug("  Item ID in ItemSet: {}", list[i].getCompId());
                }
                else
                {
                    Log.debug("Delivered pretest item: {}", itemData.getCompId());
                    Log.debug("  Frequency: {}", pretestDeliveryFrequency);
                    ++totalPretestItemDelivered;
                }
                Log.debug("  Total Pretest item delivered: {}", totalPretestItemDelivered);
                printPretestPool("Pretest items in the pool:", "  ");
            }
            else
                itemData = null;

            return itemData;
        }

        /**
         * Drops the last picked component from both the id list and the map, then draws a new
         * frequency. It does nothing if nothing was picked since the last removal.
         */
        public void removePreviousItemFromPool()
        {
            if(currentDeliveredItemId != null)
            {
                preItemPoolCompId.remove(currentDeliveredItemId);
                preItemPool.remove(currentDeliveredItemId);
                // Resetting here makes the countdown start again after each pretest delivery.
                setPretestItemDeliveryFrequency();
                currentDeliveredItemId = null;
            }
        }

        /**
         * For example, with a fixed frequency of 3 and the counter at 3, a call leaves it at 3.
         */
        public void increaseFrequency()
        {
            // Capped at the fixed frequency, or at the range max when the frequency is 0 (a random
            // range).
            ++pretestDeliveryFrequency;
            int maxFrequency = pretestParameter.getFrequency() != 0 ? pretestParameter.getFrequency()
                : pretestParameter.getFreqRangeMax();
            // there is no extra frequency to spiral more than allowed
            if(pretestDeliveryFrequency > maxFrequency)
                pretestDeliveryFrequency = maxFrequency;
        }

        /**
         * Lowers the countdown only after the first pretest has gone out, so operational items
         * before the start position don't use up the gap.
         */
        public void decreaseFrequency()
        {
            if(isFirstPretestItemDelivered)
                --pretestDeliveryFrequency;
        }

        /**
         * Chooses by weight in random mode, otherwise takes the first id in the list. Returns null
         * when the pool is empty and nothing was picked before.
         */
        private CompDataBase getNextPretestItemFromPool()
        {
            if(sectionData.isNonOpRandom() && (preItemPoolCompId.size() > 0))
            {
                // when recovery not completed, don't do randomization here
                if(isRecoveryCompleted)
                    pretestRandomIndex = RandomMethods.getElement(getWeight());
                // The index refers to preItemPoolCompId, whose order matches the weights from
                // getWeight.
                currentDeliveredItemId = preItemPoolCompId.get(pretestRandomIndex);
            }
            else if(preItemPoolCompId.size() > 0)
                currentDeliveredItemId = preItemPoolCompId.get(0);

            // Any later random pick draws a new index.
            isRecoveryCompleted = true;
            CompDataBase data = null;
            if(currentDeliveredItemId != null)
                data = preItemPool.get(currentDeliveredItemId);
            return data;
        }

        /**
         * A nonzero fixed frequency is used as is. Otherwise a value is drawn above freqRangeMin
         * from the range width.
         */
        private void setPretestItemDeliveryFrequency()
        {
            if(pretestParameter.getFrequency() != 0)
                pretestDeliveryFrequency = pretestParameter.getFrequency();
            else
            {
                int range = pretestParameter.getFreqRangeMax() - pretestParameter.getFreqRangeMin();
                pretestDeliveryFrequency = pretestParameter.getFreqRangeMin() + RandomMethods.getElement(range);
            }
        }

        // Weights in the same order as preItemPoolCompId, so a selected index maps to the same item.
        private double[] getWeight()
        {
            double[] weight = null;
            int i;
            // Returns null for an empty pool. The only caller checks the size first.
            if(!preItemPoolCompId.isEmpty())
            {
                i = 0;
                Iterator<String> it = preItemPoolCompId.iterator();
                weight = new double[preItemPoolCompId.size()];
                while(it.hasNext()) 
                    weight[i++] = preItemPool.get(it.next()).getWeight();
            }
            return weight;
        }

        /**
         * Lists each pooled id. An id whose component type is 113 is treated as an ItemSet, and
         * its members are listed as well.
         */
        private void printPretestPool(String title, String space)
        {
            Log.debug(space + title);
            for(int i = 0; i < preItemPoolCompId.size(); i++)
            {
                String compId = preItemPoolCompId.get(i);
                Log.debug(space + "  Item ID ({}): {}", (i + 1), compId);
                if(ServerUtility.getCompType(compId) == 113)
                {
                    CompDataBase[] list = ((ItemSetData)preItemPool.get(compId)).getCompList();
                    for(int j = 0; j < list.length; j++)
                        Log.debug(space + "    Item ID {}: {}", (j + 1), list[j].getCompId());
                }
            }
        }

        /**
         * Counts individual items, expanding each ItemSet into its members. For example, two
         * single items and one set of 3 give 5.
         */
        private int getPretestPoolSize()
        {
            int i;
            Collection coll = preItemPool.values();
            if(coll.isEmpty())
                i = 0;
            else
            {
                i = 0;
                Iterator it = coll.iterator();
                while(it.hasNext())
                {
                    CompDataBase comp = (CompDataBase)it.next();
                    if(comp instanceof ItemSetData)
                        i += ((ItemSetData)comp).getCompList().length;
                    else
                        i++;
                }
            }
            return i;
        }
    }
}
