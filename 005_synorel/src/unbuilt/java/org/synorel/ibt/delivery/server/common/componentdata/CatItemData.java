/*
 * Extends ItemData with an item index, an in-set flag, a theta value and two string-array caches,
 * and converts to and from a plain ItemData. The constructor copies a fixed list of properties
 * from a source ItemData, and getItemData copies the same list onto a new ItemData, so both lists
 * must change together when a property is added. Neither conversion carries over any ItemData
 * property left off the list, nor the fields added in this class.
 */
package org.synorel.ibt.delivery.server.common.componentdata;

public class CatItemData extends ItemData {
    private static final long serialVersionUID = -6912871869539964519L;

    private int itemIndex;
    private boolean isItemInSet;
    private double theta;
    private String[] itemCache;
    private String[] itemCacheClean;

    /**
     * Copies 25 properties from itemData through its getters; a null argument throws
     * NullPointerException on the first call. The fields declared in this class are not set here,
     * so they begin at 0, false, 0.0 and null.
     */
    public CatItemData(ItemData itemData) {
        setPkgId(itemData.getPkgId());
        setCompId(itemData.getCompId());
        setResultData(itemData.getResultData());
        setItemRespData(itemData.getItemRespData());
        setItemGroupData(itemData.getItemGroupData());
        setSetCompId(itemData.getSetCompId());
        setTimeLimit(itemData.getTimeLimit());
        setItemCount(itemData.getItemCount());
        setItemCountDisplayForm(itemData.getItemCountDisplayForm());
        setTestCompId(itemData.getTestCompId());
        setSessionCompId(itemData.getSessionCompId());
        setSectionCompId(itemData.getSectionCompId());
        setItemDesc(itemData.getItemDesc());
        setItemTableNumber(itemData.getItemTableNumber());
        setTotalItemInITB(itemData.getTotalItemInITB());
        setSetNumber(itemData.getSetNumber());
        setSetParaphrase(itemData.getSetParaphrase());
        setItemType(itemData.getItemType());
        setScore(itemData.getScore());
        setRespDirId(itemData.getRespDirId());
        setCompleted(itemData.isCompleted());
        setSetTotalNumber(itemData.getSetTotalNumber());
        setNumChoice(itemData.getNumChoice());
        setCalculatorOn(itemData.isCalculatorOn());
        setItemInfo(itemData.getItemInfo());
    }

    /**
     * Returns a new ItemData rather than this object, so setter calls on the result leave this one
     * unchanged; the index, in-set flag, theta and caches of this class are dropped.
     */
    public ItemData getItemData() {
        ItemData itemData = new ItemData();
        itemData.setPkgId(getPkgId());
        itemData.setCompId(getCompId());
        itemData.setResultData(getResultData());
        itemData.setItemRespData(getItemRespData());
        itemData.setItemGroupData(getItemGroupData());
        itemData.setSetCompId(getSetCompId());
        itemData.setTimeLimit(getTimeLimit());
        itemData.setItemCount(getItemCount());
        itemData.setItemCountDisplayForm(getItemCountDisplayForm());
        itemData.setTestCompId(getTestCompId());
        itemData.setSessionCompId(getSessionCompId());
        itemData.setSectionCompId(getSectionCompId());
        itemData.setItemDesc(getItemDesc());
        itemData.setItemTableNumber(getItemTableNumber());
        itemData.setTotalItemInITB(getTotalItemInITB());
        itemData.setSetNumber(getSetNumber());
        itemData.setSetParaphrase(getSetParaphrase());
        itemData.setItemType(getItemType());
        itemData.setScore(getScore());
        itemData.setRespDirId(getRespDirId());
        itemData.setCompleted(isCompleted());
        itemData.setSetTotalNumber(getSetTotalNumber());
        itemData.setNumChoice(getNumChoice());
        itemData.setCalculatorOn(isCalculatorOn());
        itemData.setItemInfo(getItemInfo());
        return itemData;
    }

    /**
     * Reads the itemIndex field declared in this class, so the index stored through setItemIndex
     * on this object is kept apart from any inherited index.
     */
    @Override
    public int getItemIndex() {
        return itemIndex;
    }

    @Override
    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    public boolean isItemInSet() {
        return isItemInSet;
    }

    public void setItemInSet(boolean isItemInSet) {
        this.isItemInSet = isItemInSet;
    }

    @Override
    public boolean isLastItemInSet() {
        // Requires both the in-set flag and a set number one below the total item count in ITB.
        // With a total of 10, set number 9 gives true and 8 gives false. With the flag false, the
        // result is false whatever the numbers.
        return isItemInSet && (getSetNumber() == getTotalItemInITB() - 1);
    }

    public double getTheta() {
        return theta;
    }

    public void setTheta(double theta) {
        this.theta = theta;
    }

    public String[] getItemCache() {
        return itemCache;
    }

    public void setItemCache(String[] itemCache) {
        this.itemCache = itemCache;
    }

    public String[] getItemCacheClean() {
        return itemCacheClean;
    }

    public void setItemCacheClean(String[] itemCacheClean) {
        this.itemCacheClean = itemCacheClean;
    }
}
