/*
 * Item data with five extra fields: an item index, a set-membership flag, a theta value and two
 * string caches. The constructor builds one from a plain ItemData by passing each inherited
 * property through its setter. getItemData goes the other way and builds a fresh ItemData from the
 * same properties. Neither direction carries the five fields declared here, so a round trip
 * through getItemData drops the index, flag, theta and caches.
 */
package org.synorel.ibt.delivery.server.common.componentdata;

public class CatItemData extends ItemData {

	private static final long serialVersionUID = -6912871869539964519L;

	/**
	 * getItemIndex and setItemIndex are overridden to use this field, so any index held by a
	 * superclass is not read through them. The constructor does not copy the source's index, so a
	 * new instance starts at 0.
	 */
	private int itemIndex;
    private boolean isItemInSet;
    private double theta;
    private String[] itemCache;
    private String[] itemCacheClean;
    
    /**
     * Properties are carried one setter call at a time. A property added to ItemData is not
     * transferred unless a matching line is added here and in getItemData.
     */
    public CatItemData(ItemData itemData){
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
        setTestSetCompId(itemData.getTestSetCompId());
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
    
    public ItemData getItemData() {
        // Builds a new ItemData rather than returning this, so the caller gets a plain ItemData
        // without the fields declared in this class.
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
        // Like the constructor, this copies the session comp id, so that value is
        // carried back.
        itemData.setTestCompId(getTestCompId());
        itemData.setSessionCompId(getSessionCompId());
        itemData.setTestSetCompId(getTestSetCompId());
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
    
    @Override
    public boolean isLastItemInSet() {
        // True only when the item is flagged as in a set and its set number equals totalItemInITB
        // - 1. For example, with 10 items a set number of 9 gives true and 8 gives false, and both
        // give false when isItemInSet is false.
        return isItemInSet && getSetNumber() == (getTotalItemInITB() - 1);
    }
}
