package org.synorel.mst.cache;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeSet;

import org.synorel.mst.componentdata.AssemblerUnitData;
import org.synorel.mst.componentdata.AssemblerUnitGroupData;
import org.synorel.mst.componentdata.AssemblerUnitGroupSelection;
import org.synorel.mst.exception.AdminDataSelectionException;
import org.synorel.mst.exception.TimeAdjustmentException;
import org.synorel.mst.process.ACDCellValidation;
import org.synorel.mst.util.MSTUtilities;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AdminControlDef contains the admin control definition of an administration.
 */
public class AdminControlDef extends AdminControlDefMatrix{
	private static final Logger Log = LoggerFactory.getLogger(AdminControlDef.class);
	
	/**
	 * Serial version identifier
	 */
	private static final long serialVersionUID = 4787320608832800333L;
	
	/**
	 * List of assemblerUnitGroups
	 */
	private HashMap<String, AssemblerUnitGroup>augList = new HashMap<String, AssemblerUnitGroup>();
	
	/**
	 * List of delivery templates
	 */
	private HashMap<String, DeliveryTemplate> delTempList = new HashMap<String, DeliveryTemplate>();
	
	/**
	 * AdminControlDef name
	 */
	private String acdName;
	
	/**
	 * AdminControlDef descriptions
	 */
	private String acdDesc;
	
	/**
	 * Admin code
	 */
	private String adminCode;
	
	/**
	 * Package Id
	 */
	private String pkgId;
	
	/**
	 * Program code
	 */
	private String programCode;
	
	/**
	 * Test code
	 */
	private String testCode;
	
	/**
	 * Start date
	 */
	private long startDate;
	
	/**
	 * End date
	 */
	private long endDate;
	
	/**
	 * Original start date 
	 */
	private long origStartDate;
	
	/**
	 * Original end date
	 */
	private long origEndDate;
	
	/**
	 * It stores a timestamp of loading into cache memory
	 */
	private long loadedTimestamp;
	
	/**
	 * Friend enemy rule instance
	 */
	private FriendEnemyRule friendEnemyRule = new FriendEnemyRule();
	
	/**
	 * Constructor
	 * 
	 * @param adminCode - admin code
	 */
	public AdminControlDef(String adminCode){
		this.adminCode = adminCode;
		
	}

	/**
	 * @return the adminCode
	 */
	public String getAdminCode() {
		return adminCode;
	}

	/**
	 * @return the pkgId
	 */
	public String getPkgId() {
		return pkgId;
	}

	/**
	 * @param pkgId the pkgId to set
	 */
	public void setPkgId(String pkgId) {
		this.pkgId = pkgId;
	}

	/**
	 * @return the acdName
	 */
	public String getACDName() {
		return acdName;
	}

	/**
	 * @param acdName the acdName to set
	 */
	public void setACDName(String acdName) {
		this.acdName = acdName;
	}

	/**
	 * @return the acdDesc
	 */
	public String getACDDesc() {
		return acdDesc;
	}

	/**
	 * @param acdDesc the acdDesc to set
	 */
	public void setACDDesc(String acdDesc) {
		this.acdDesc = acdDesc;
	}

	/**
	 * @return the programCode
	 */
	public String getProgramCode() {
		return programCode;
	}

	/**
	 * @param programCode the programCode to set
	 */
	public void setProgramCode(String programCode) {
		this.programCode = programCode;
	}

	/**
	 * @return the testCode
	 */
	public String getTestCode() {
		return testCode;
	}

	/**
	 * @param testCode the testCode to set
	 */
	public void setTestCode(String testCode) {
		this.testCode = testCode;
	}

	/**
	 * @return the startDate
	 */
	public long getStartDate() {
		return startDate;
	}

	/**
	 * @param startDate the startDate to set
	 */
	public void setStartDate(long startDate) {
		this.startDate = startDate;
		// The original bounds are set only here. adjustACDTimestamp and extendACD measure against
		// them, so both methods work from the dates last set here, not from dates they changed
		// earlier.
		origStartDate = startDate;
	}

	/**
	 * @return the endDate
	 */
	public long getEndDate() {
		return endDate;
	}

	/**
	 * @param endDate the endDate to set
	 */
	public void setEndDate(long endDate) {
		this.endDate = endDate;
		// Keeps origEndDate paired with the end date for the span checks in adjustACDTimestamp and
		// extendACD.
		origEndDate = endDate;
	}

	/**
	 * @return the friendEnemyRule
	 */
	public FriendEnemyRule getFriendEnemyRule() {
		return friendEnemyRule;
	}

	/**
	 * @param friendEnemyRule the friendEnemyRule to set
	 */
	public void setFriendEnemyRule(FriendEnemyRule friendEnemyRule) {
		this.friendEnemyRule = friendEnemyRule;
	}

	/**
	 * Get assembler unit group
	 * 
	 * @param augId - assemblerUnitGroup Id
	 * @return assemblerUnitGroup
	 */
	public AssemblerUnitGroup getAssemblerUnitGroup(String augId){
		return augList.get(augId);
	}
	
	/**
	 * Add AUG to AUGList
	 * 
	 * @param aug - assemblerUnitGroup
	 */
	public void addAssemblerUnitGroup(AssemblerUnitGroup aug){
		augList.put(aug.getAUGId(), aug);
	}

	/**
	 * Get assemblerUinitGroup list
	 * 
	 * @return the augList
	 */
	public HashMap<String, AssemblerUnitGroup> getAUGList() {
		return augList;
	}

	/**
	 * Set assembler unit group list 
	 * 
	 * @param augList the augList to set
	 */
	public void setAUGList(HashMap<String, AssemblerUnitGroup> augList) {
		this.augList = augList;
	}

	/**
	 * Get delivery template
	 * 
	 * @param delTempId - delivery template id
	 * @return dileverTemplate
	 */
	public DeliveryTemplate getDeliveryTemplate(String delTempId){
		return delTempList.get(delTempId);
	}
	
	/**
	 * Add delivery template to delivery template list
	 * 
	 * @param delTemp - delivery template
	 */
	public void addDeliveryTemplate(DeliveryTemplate delTemp){
		delTempList.put(delTemp.getDeliveryTemplateId(),delTemp);
	}
	
	/**
	 * Get loaded timestamp
	 * 
	 * @return the loadedTimestamp
	 */
	public long getLoadedTimestamp() {
		return loadedTimestamp;
	}

	/**
	 * Sit loaded timestamp
	 * 
	 * @param timestamp the loadedTimestamp to set
	 */
	public void setLoadedTimestamp(long timestamp) {
		this.loadedTimestamp = timestamp;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////// 
	// Scheduling related                                                                              //
	/////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * This procedure will adjust the original start and end date to the new start and end date. 
	 * All student's test days in the ACD matrix will get daytime adjustment 
	 * </p>
	 * The adjustment only occures if the new day difference equals to the orginal day difference>
	 * If the original day difference doesn't match the new day difference, the differences are logged
	 * and an exception is thrown.
	 * </p>
	 * If the new start date is the same as original one, then no adustment. 
	 * 
	 * @param start - new start date
	 * @param end - new end date
	 * 
	 * @throws TimeAdjustmentException - if day difference is different
	 */
	public void adjustACDTimestamp(long start, long end) throws TimeAdjustmentException{
		// The new and original spans must be equal to the millisecond. A shift is allowed, but a
		// stretch is not; extendACD handles longer spans.
		long diffTimes = end - start;
		long origTimes = origEndDate - origStartDate;
		
		if(diffTimes != origTimes){
			Log.info("ACD admin start = {}, admin end = {}, diff = {}",MSTUtilities.formatTimestamp(origStartDate),
					MSTUtilities.formatTimestamp(origEndDate), origTimes);
			Log.info("Adjusted admin start = {}, admin end = {}, diff = {}",MSTUtilities.formatTimestamp(start),
					MSTUtilities.formatTimestamp(end), diffTimes);
			Log.info("Adjusted - ACD = {}",(diffTimes-origTimes));
			throw new TimeAdjustmentException("The new day difference does not match orginal day difference");
		}
		long startDiff = start - origStartDate;
		// The shift is measured from the original start, so every cell moves by the same amount
		// and keeps its offset from the admin start. For example, an original start of day 1 and a
		// new start of day 4 move each cell three days later.
		for (TreeSet<AdminControlDefCell> acdRow : acdMatrix.values()) {
			for (AdminControlDefCell acdCell : acdRow) {
				// set test start and end time of ACD cell
				AdminControlDefCell.TimeRange timeRange = new AdminControlDefCell.TimeRange();
				timeRange.setStartTime(acdCell.getTimeRange().getStartTime().getTime()+startDiff);
				timeRange.setEndTime(acdCell.getTimeRange().getEndTime().getTime()+startDiff);
				acdCell.setTimeRange(timeRange);
			}
		}
		
		startDate = start;
		endDate = end;
		Log.info("ACD dates have been adjusted successfully");
	}
	
	/**
	 * This method extends ACD dates and times by repeating the original ACD period.
	 * An exception is thrown if the new period is shorter than the original one, or if the
	 * extension is not a whole number of days.
	 * 
	 * If each row has a single cell, that cell's time range becomes the new start and end.
	 * Otherwise the cells are moved to the new start date and extended time ranges are added
	 * while they fit before the new end.
	 * 
	 * @param start - start timestamp
	 * @param end - end timestamp
	 * @throws TimeAdjustmentException 
	 */
	public void extendACD(long start, long end) throws TimeAdjustmentException{
		long diffTimes = end - start;
		long origDiffTimes = origEndDate - origStartDate;
		
		if(diffTimes<origDiffTimes){
			Log.info("ACD can't be extended");
			
			Log.info("ACD admin start = {}, admin end = {}, diff = {}",MSTUtilities.formatTimestamp(origStartDate),
					MSTUtilities.formatTimestamp(origEndDate), origDiffTimes);
			Log.info("Extend admin start = {}, admin end = {}, diff = {}",MSTUtilities.formatTimestamp(start),
					MSTUtilities.formatTimestamp(end), diffTimes);
			throw new TimeAdjustmentException("ACD can't be extended - extended period is less original ACD period");
		}
		
		// The extra length must be whole days. For example, an original span of 5 days extended to
		// 12 days gives 7 days and a remainder of 0, but 12.5 days is rejected.
		long remainder = (diffTimes-origDiffTimes)%MSTUtilities.ONE_DAY_MILLISECOND;
		
		if(remainder!=0){
			Log.info("ACD can't be extended - extended time must be multiple of days");
			
			Log.info("ACD admin start = {}, admin end = {}, remainder = {}",MSTUtilities.formatTimestamp(origStartDate),
					MSTUtilities.formatTimestamp(origEndDate), remainder);
			Log.info("Extend admin start = {}, admin end = {}, remainder = {}",MSTUtilities.formatTimestamp(start),
					MSTUtilities.formatTimestamp(end), remainder);
			throw new TimeAdjustmentException("ACD can't be extended - extended time must be multiple of days");
		}
		
		if(acdMatrix.size()>0){
			List<String> constraintList = getConstraint();
			
			// The first row decides the layout for every row. A single cell per row means each
			// cell is stretched to cover the whole new period, and no extended ranges are added.
			if(acdMatrix.get(constraintList.get(0)).size()==1){
				for (String constraint : constraintList) {
					// set test start and end time of ACD cell
					AdminControlDefCell acdCell = acdMatrix.get(constraint).first();
					AdminControlDefCell.TimeRange timeRange = new AdminControlDefCell.TimeRange();
					timeRange.setStartTime(start);
					timeRange.setEndTime(end);
					acdCell.setTimeRange(timeRange);
				}
			}else{
				long newEndDate = start + origDiffTimes;
				
				// Cells are first shifted to the new start while keeping the original span, so
				// adjustACDTimestamp's equal-span check always passes here. The extra time is then
				// covered by extended ranges.
				adjustACDTimestamp(start, newEndDate);
				
				long extTimes = diffTimes-origDiffTimes;
				
				if(extTimes>0){
					for (TreeSet<AdminControlDefCell> acdRow : acdMatrix.values()) {
						// This is the number of whole original periods that fit in the extension.
						// The loop below runs multiple + 1 times, and the end check drops any copy
						// that would not finish before end.
						long multiple = extTimes/origDiffTimes;
						Iterator<AdminControlDefCell> it = acdRow.iterator();
						
						long dt = origDiffTimes;
						
						// round the period step up to whole days
						if(dt%MSTUtilities.ONE_DAY_MILLISECOND>0){
							// For example, an original span of 36 hours gives a step of 48 hours,
							// so repeated copies land on the same time of day as the originals.
							dt = (dt/MSTUtilities.ONE_DAY_MILLISECOND+1)*MSTUtilities.ONE_DAY_MILLISECOND;
						}
						
						while(it.hasNext()){
							AdminControlDefCell acdCell = it.next();
							for(int i=0;i<=multiple;i++){
								if(acdCell.getTimeRange().getEndTime().getTime()+(i+1)*dt<end){
									AdminControlDefCell.TimeRange timeRange = new AdminControlDefCell.TimeRange();
									// Copy i + 1 is offset from the cell's own shifted range by (i
									// + 1) steps. Copies go into the extended list, and the cell's
									// primary range is left unchanged.
									timeRange.setStartTime(acdCell.getTimeRange().getStartTime().getTime()+(i+1)*dt);
									timeRange.setEndTime(acdCell.getTimeRange().getEndTime().getTime()+(i+1)*dt);
									acdCell.addExtendedTimeRange(timeRange);
								}
							}
							
						}
					}
				}
			}
		}
		
		startDate = start;
		endDate = end;
		Log.info("ACD dates have been successfully extended, start = {}, end = {}",start,end);
	}

	/**
	 * Get list of timestamps (start bound, end bound)
	 * 
	 * @return list of timestamps
	 */
	public List<Timestamp[]> getACDTimestamp(){
		List<Timestamp[]> resultList = new ArrayList<Timestamp[]>();
		// Only the first row is read. Its cells and extended ranges are taken as the admin's time
		// slots.
		Iterator<TreeSet<AdminControlDefCell>> iterator = acdMatrix.values().iterator();
		
		if(iterator.hasNext()){
			TreeSet<AdminControlDefCell> acdRow = iterator.next();
			for(AdminControlDefCell acdCell : acdRow){
				Timestamp[] timestamps = new Timestamp[2];
				timestamps[0] = acdCell.getTimeRange().getStartTime();
				timestamps[1] = acdCell.getTimeRange().getEndTime();
				resultList.add(timestamps);
				
				for(AdminControlDefCell.TimeRange timeRange : acdCell.getExtendedTimeRange()){
					Timestamp[] ts = new Timestamp[2];
					ts[0] = timeRange.getStartTime();
					ts[1] = timeRange.getEndTime();
					resultList.add(ts);
				}
			}
		}
		
		// Extended ranges are added after their base cell, so sorting by start time puts all slots
		// into date order.
		Collections.sort(resultList, new Comparator<Timestamp[]>(){
		    public int compare(Timestamp[] o1, Timestamp[] o2) {
		        return o1[0].compareTo(o2[0]);
		    }
		});
		
		return resultList;
	}
	
	/**
	 * Get delivery template list.
	 * 
	 * @return list of delivery template ids
	 */
	public List<String> getDeliveryTemplateList(){
		List<String> dtList = new ArrayList<String>();
		
		for(DeliveryTemplate dt : delTempList.values()){
			dtList.add(dt.getDeliveryTemplateId());
		}
		
		return dtList;
	}

    /**
     * Get test day timestamp
     *
     * @param constraint - (del_grp, ses)
     * @return start times of the cells for the constraint
     */
    public List<Long> getTimestamp(String constraint){
        ArrayList<Long> timestampList = new ArrayList<Long>();

        List<AdminControlDefCell> acdCellList = getAdminControlDefCell(constraint);

        for(AdminControlDefCell acdCell : acdCellList){
            timestampList.add(acdCell.getTimeRange().getStartTime().getTime());
        }

        return timestampList;
    }

	/**
	 * Select a delivery template of the given usage category
	 * <p>
	 * Selection: random choice proportional to weight
	 * </p>
	 * 
	 * @param usageCat - usage category 
	 * @return delivery template object 
	 */
	public DeliveryTemplate selectDeliveryTemplate(String usageCat){
		ArrayList<DeliveryTemplateWeighted> dtList = new ArrayList<DeliveryTemplateWeighted>();
		
		for(DeliveryTemplate dt : delTempList.values()){
			if(dt.isUsageCategory(usageCat)){
				// Only templates of the requested usage category are candidates.
				dtList.add(new DeliveryTemplateWeighted(dt.getDeliveryTemplateId()));
			}
		}
		
		return selectDeliveryTemplate(dtList);
	}
	
	/**
	 * Select a delivery template from the list of weighted delivery templates. 
	 *  <p>
	 * Selection is based on weight.
	 * This method can be used to select from a qualified candidate list
	 * </p>
	 * 
	 * @param dtList - list of delivery template
	 * @return delivery template object
	 */
	public DeliveryTemplate selectDeliveryTemplate(List<DeliveryTemplateWeighted> dtList){
		ArrayList<WeightedIF> list = new ArrayList<WeightedIF>(dtList);
		// randomSelection picks by weight. A null result, such as when no template matches, is
		// passed on as null.
		DeliveryTemplateWeighted delTemp = (DeliveryTemplateWeighted) MSTUtilities.randomSelection(list);
		
		if(delTemp!=null){
			return this.getDeliveryTemplate(delTemp.getDeliveryTemplateId());
		}else{
			return null;
		}
	}
	
	/**
	 * Select one AUG for each AUG selection rule in delivery template, taking into account different rules
	 * <p>
	 * AUG selection: random choice proportional to AUG weight
	 * </p>
	 * 
	 * @param delTemp - delivery template
	 * @return list of assemblerUnitGroupData list
	 */
	public List<AssemblerUnitGroupData> selectAssemblerUnitGroup(DeliveryTemplate delTemp) throws AdminDataSelectionException{
		List<AssemblerUnitGroupWeighted> augList = new ArrayList<AssemblerUnitGroupWeighted>();
		
		// Every AUG in this ACD becomes a candidate.
		for(AssemblerUnitGroup aug : this.augList.values()){
			augList.add(new AssemblerUnitGroupWeighted(aug.getAUGId()));
		}
		
		return selectAssemblerUnitGroup(delTemp, augList);
	}
	
	/**
	 * Select one AUG for each AUG selection rule in delivery template, taking into account different rules
	 * <p>
	 * Candidates are taken from the list given in the parameter
	 * </p>
	 * <p>
	 * AUG selection: random choice proportional to AUG weight
	 * </p>
	 * 
	 * @param delTemp - delivery template
	 * @param augList - list of assemblerUnitGroupWeighted
	 * @return list of assemblerUnitGroupData list
	 * @throws AdminDataSelectionException 
	 */
	public List<AssemblerUnitGroupData> selectAssemblerUnitGroup(DeliveryTemplate delTemp, 
			List<AssemblerUnitGroupWeighted> augList) throws AdminDataSelectionException{
		HashMap<String, AssemblerUnitGroupData> augs = new HashMap<String, AssemblerUnitGroupData>();
		FriendEnemyRule feRule = null;
		
		if(friendEnemyRule!=null){
			// The rule is cloned so that setRule calls during one selection do not change the
			// shared friend-enemy rule used by later selections.
			feRule = (FriendEnemyRule)MSTUtilities.clone(friendEnemyRule.getFriendEnemyAUGRule());
		}
		
		// Rules are processed in delivery-template order. Each rule picks exactly one AUG, and an
		// AUG picked by an earlier rule is not offered again.
		for(SelectionRule augRule : delTemp.getAUGSelRule()){
			List<AssemblerUnitGroupData> augSelList = new ArrayList<AssemblerUnitGroupData>();
			
			for(AssemblerUnitGroupWeighted augw : augList){
				// Zero or negative weights are skipped here, because getAssemblerUnitGroup returns
				// null for them.
				if(augw.getWeight()>0){
					AssemblerUnitGroupData augd = getAssemblerUnitGroup(augw);
					if(augd==null) throw new AdminDataSelectionException(
							"The AUG = " + augw.getAUGId() + "/" + augw.getWeight() + " is null");
					
					// check if item is excluded
					if(augd.isRuleMatched(augRule)){
						if(augs.get(augd.getAUGId())==null){
							// not selected yet, list it as an item for selection
							augSelList.add(augd);
						} // if-else already selected 
					} // if-else does not match any rule in augRule
				} // if-else zero weight
			}
			
			if(feRule!=null){
				// The friend-enemy filter runs after the rule match, so it only narrows the
				// already-matching candidates.
				augSelList = (List<AssemblerUnitGroupData>)feRule.applyFriendEnemyRule(augSelList);
			}
			
			// An empty candidate list for any rule fails the whole selection. The state is logged
			// first so the cause can be traced.
			if(augSelList.size()==0){
				Log.info("AUG selection details:\n");
				Log.info("{}",augRule.generateLog("  "));
				for(AssemblerUnitGroupWeighted augw : augList){
					AssemblerUnitGroupData augd = getAssemblerUnitGroup(augw);
					if(augd!=null){
						Log.info("{}", augd.generateLog("  "));
					}
				}
				
				if(feRule!=null){
					Log.info("{}",feRule.generateLog("  "));
				}
				
				throw new AdminDataSelectionException("AUG selection error: no AUG is selected");
			}
			
			AssemblerUnitGroupData augd = (AssemblerUnitGroupData) MSTUtilities.randomSelection(augSelList);
			// The chosen AUG's rule id is recorded so that later rules are filtered against it.
			if(feRule!=null) feRule.setRule(augd.getRuleId());
			augd.setDeliveryStepAUGIndex(augRule.getAUGIndex());
			// Keyed by AUG id, which makes this map also the "already selected" check above.
			augs.put(augd.getAUGId(), augd);
		}
		
		List<AssemblerUnitGroupData> results = new ArrayList<AssemblerUnitGroupData>(augs.values());
		
		// sort results based on delStepAugIndex
		Collections.sort(results, new Comparator<AssemblerUnitGroupData>(){
			public int compare(AssemblerUnitGroupData aug1, AssemblerUnitGroupData aug2){
				return new Integer(aug1.getDeliveryStepAUGIndex()).compareTo(new Integer(aug2.getDeliveryStepAUGIndex()));
			}
		});
		
		return results;
	}
	
	/**
	 * Enumerate all AUG combinations that satisfy the selection rules
	 * <p>
	 * Selection rules are taken one by one from the selection; every matching AUG starts its own branch.
	 * Additional branches are added to the result list.
	 * </p>
	 * <p>
	 * Friend-enemy rules are applied if the selection has one
	 * </p>
	 * 
	 * @param augSelection - current AUG selection info
	 * @param resultList - selection result
	 * @param validateCell - ACD cell validation result
	 * 
	 * @throws AdminDataSelectionException
	 */
	public void selectAssemblerUnitGroup(AssemblerUnitGroupSelection augSelection,
			List<AssemblerUnitGroupSelection> resultList, ACDCellValidation validateCell) 
					throws AdminDataSelectionException{
		
		// This is the recursion's end. Each branch stops once its selection rules are used up.
		if(augSelection.isSelectionRuleEmpty()) return; // all selection rules is satisfied => return
		
		// Popping consumes the rule from this selection, so each recursive call handles the next
		// rule.
		SelectionRule augRule = augSelection.popSelectionRule();
		List<AssemblerUnitGroupData> augSelList = new ArrayList<AssemblerUnitGroupData>();
			
		for(AssemblerUnitGroupData aug : augSelection.getAUGSourceList()){
			if(aug.isRuleMatched(augRule) && !augSelection.isAUGSelected(aug.getAUGId())){
				augSelList.add(aug);
			}
		}
			
		if(augSelection.getFriendEnemyRule()!=null){
				augSelList = (List<AssemblerUnitGroupData>)augSelection.getFriendEnemyRule().applyFriendEnemyRule(augSelList);
		}
					
		if(augSelList.size()==0){
			Log.info("AUG selection details:");
			validateCell.log("AUG selection details:");
			
			String s = "";
			for(AssemblerUnitGroupData aug : augSelection.getAUGResultList()){
				s +="["+aug.getAUGId()+"]";
			}
			Log.info("Selected AUGs: {}", s);
			validateCell.log("Selected AUGs: " + s);
			
			Log.info("{}",augRule.generateLog("  "));
			validateCell.log(augRule.generateLog("  "));
			
			for(AssemblerUnitGroupData aug : augSelection.getAUGSourceList()){
				Log.info("{}", aug.generateLog("  "));
				validateCell.log(aug.generateLog("  "));
			}
			
			if(augSelection.getFriendEnemyRule()!=null){
				Log.info("{}",augSelection.getFriendEnemyRule().generateLog("  "));
				validateCell.log(augSelection.getFriendEnemyRule().generateLog("  "));
			}
			
			throw new AdminDataSelectionException("AUG selection error: no AUG is selected");
		}
		
		// The snapshot is taken before any branch changes augSelection. Branches after the first
		// start from this same pre-choice state, not from the first branch's results.
		AssemblerUnitGroupSelection copy = (AssemblerUnitGroupSelection) MSTUtilities.clone(augSelection);
		
		for(int i=0;i<augSelList.size();i++){
			AssemblerUnitGroupData aug = augSelList.get(i);
			
			// This sets the index on the candidate object itself, which is shared by every branch
			// that lists it.
			aug.setDeliveryStepAUGIndex(augRule.getAUGIndex());
			
			AssemblerUnitGroupSelection augSel;
			
			// The first candidate continues in the caller's instance. Every other candidate
			// becomes a new selection appended to resultList, so resultList ends up holding one
			// entry per extra combination.
			if(i==0){
				augSel = augSelection; // save effort, use the available instance
			}else{
				augSel = (AssemblerUnitGroupSelection) MSTUtilities.clone(copy);
				resultList.add(augSel);
			}
			
			augSel.addAUGResult(aug.getAUGId(), aug);
			// The rule is set per branch, so each branch's friend-enemy state reflects only its
			// own choices.
			if(augSel.getFriendEnemyRule()!=null)
				augSel.getFriendEnemyRule().setRule(aug.getRuleId());
			
			// Depth-first: this branch is fully enumerated before the next candidate is tried.
			selectAssemblerUnitGroup(augSel, resultList, validateCell);
		}
	}
	
	/**
	 * Build AUG data from a weighted AUG; returns null if the weight is not positive
	 * 
	 * @param augw
	 */
	public AssemblerUnitGroupData getAssemblerUnitGroup(AssemblerUnitGroupWeighted augw){
		
		if(augw.getWeight()>0){
			// A weighted entry whose id is not in augList gives a null group here.
			AssemblerUnitGroup aug = getAssemblerUnitGroup(augw.getAUGId());
			AssemblerUnitGroupData augd = new AssemblerUnitGroupData();
			augd.setWeight(augw.getWeight());
			augd.setAUG(aug);
			
			// A non-empty AU list restricts the group to the listed AUs, each with its own weight.
			// Listed ids not found in the group are skipped.
			if(augw.getAUList().size()>0){
				for(AssemblerUnitWeighted auw : augw.getAUList()){
					for(AssemblerUnit au : aug.getAUList()){
						if(au.getAUId().equals(auw.getAUId())){
							AssemblerUnitData aud = new AssemblerUnitData();
							aud.setWeight(auw.getWeight());
							aud.setAU(au);
							augd.addAUData(aud);
							break;
						}
					}
				}
			}else{
				// With no AU list, every AU of the group is included, and no weight is set on the
				// AU data.
				for(AssemblerUnit au : aug.getAUList()){
					AssemblerUnitData aud = new AssemblerUnitData();
					aud.setAU(au);
					augd.addAUData(aud);
				}
			}
			
			return augd;
		}else{
			return null;
		}
	}
	
	/**
	 * Log the ACD matrix
	 */
	public void printACDMatrix(){
		if(acdMatrix.size()==0){
			Log.info("ACD matrix is empty; admin code = {}",adminCode);
			return;
		}
		
		StringBuffer st = new StringBuffer("Delivery Groups: ");
		
		for(String constraint : getConstraint()){
			st.append(constraint).append(" ");
		}
		
		Log.info("{}",st.toString() + "\n");
		
		// Dates are taken from the first constraint's row, as in getACDTimestamp.
		List<AdminControlDefCell> acdCellList = getAdminControlDefCell(getConstraint().get(0));
		
		st = new StringBuffer("Dates: ");
		
		for(AdminControlDefCell acdCell : acdCellList){
			// Dates are formatted in GMT, so the printed day does not depend on the server's time
			// zone.
			st.append(MSTUtilities.formatTimestamp(
					acdCell.getTimeRange().getStartTime().getTime(), 
					TimeZone.getTimeZone("GMT"), 
					"MM/dd/yy")).append(" ");
		}
		
		Log.info("{}",st.toString() + "\n");
	}

	/**
	 * The matrix of this admin control definition, which is the definition itself (it extends
	 * AdminControlDefMatrix), for the callers that reach the matrix through the definition.
	 */
	public AdminControlDef getACDMatrix() {
		return this;
	}

	/**
	 * Takes over the id, version and cells of the matrix given.
	 */
	public void setACDMatrix(AdminControlDefMatrix acdm) {
		updateAdminControlDefMatrix(acdm);
	}

	/**
	 * A copy of this definition without its cells (an empty matrix).
	 */
	public AdminControlDef getAdminControlDefEmptyCell() {
		AdminControlDef acd = (AdminControlDef) MSTUtilities.clone(this);
		acd.setACDMap(new HashMap<String, TreeSet<AdminControlDefCell>>());
		return acd;
	}

	/**
	 * A copy of this definition without its test data (no assembler unit groups).
	 */
	public AdminControlDef getAdminControlDefEmptyTestData() {
		AdminControlDef acd = (AdminControlDef) MSTUtilities.clone(this);
		acd.setAUGList(new HashMap<String, AssemblerUnitGroup>());
		return acd;
	}

	/**
	 * Adds the cells of the update (e.g. the cells of another delivery group or day) to this
	 * definition and takes over its version.
	 */
	public void updateAdminControlDef(AdminControlDef update) {
		for (TreeSet<AdminControlDefCell> row : update.getACDMap().values()) {
			for (AdminControlDefCell cell : row) {
				addAdminControlDefCell(cell);
			}
		}
		setACDVersion(update.getACDVersion());
	}
}
