/*
 * Accumulates timing figures and counters for one component id. Most durations start as a fresh
 * JPDDuration and grow through add methods that call add on the held object. A few have setters
 * that replace the object instead. Integer counters grow by the amounts passed in. Per-item-set
 * times live in a Hashtable keyed by item-set id: an entry is created on its first add or subtract
 * and adjusted after that.
 */
package org.synorel.ibt.delivery.server.model.xmlwriter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class Calculations {
	
	private String componentId;
	
	/**
	 * Start and end are kept as the given Calendar objects, not copies, so later changes to those
	 * objects show here.
	 */
	private Calendar componentStartDateTime;
	private Calendar componentEndDateTime;
	/**
	 * Each duration field holds one object that the add methods act on; the getters hand out that
	 * same object, so a caller that changes it changes the total here.
	 */
	private JPDDuration elapsedTime=new JPDDuration();
	private JPDDuration reviewTime=new JPDDuration();
	private JPDDuration scheduledBreakTime=new JPDDuration();
	private JPDDuration unscheduledBreakTime=new JPDDuration();
	private JPDDuration helpTime=new JPDDuration();
	private JPDDuration referenceTime=new JPDDuration();
	private JPDDuration gisTime=new JPDDuration();
	private JPDDuration calculatorTime=new JPDDuration();
	private JPDDuration testDirectionTime=new JPDDuration();
	private JPDDuration sectionDirectionTime=new JPDDuration();
	private JPDDuration setDirectionTime=new JPDDuration();
	private JPDDuration groupDirectionTime=new JPDDuration();
	private JPDDuration audioPlaybackDirectionTime=new JPDDuration();
	private JPDDuration audioRecordDirectionTime=new JPDDuration();
	private JPDDuration stimulusTime=new JPDDuration();
	private JPDDuration initialItemExposureTime=new JPDDuration();
	private JPDDuration restartTime=new JPDDuration();
	private JPDDuration computerWorkingTime=new JPDDuration();
	
	/**
	 * Counters are plain ints: they start at zero, accept negative amounts and wrap on overflow as
	 * Java int arithmetic does.
	 */
	private int itemVisitCount;	
	private int helpVisitCount;
	private int reviewCount;
	private int referenceCount;
	private int calculatorUsageCount;
	private int restartCount;
	private int itemRevisedCount;
	private int volumeControlCount;	
	private int totalBreakCount;

	/**
	 * Hashtable rejects null keys, so addItemSetTime with a null id throws NullPointerException,
	 * while subtractItemSetTime checks for null and returns.
	 */
	private Hashtable<String, ItemSetTiming> itemSetTimings=new Hashtable<String, ItemSetTiming>();
	
	public Calculations(String componentId) {
		this.componentId=componentId;
	}
	
	public String getComponentId() {
		return componentId;
	}
	
	/**
	 * Example: adding 5000 ms and then 3000 ms for "S1" first stores an ItemSetTiming built with
	 * the 5000 ms duration, then calls addTime with the 3000 ms one, leaving a single entry.
	 */
	public void addItemSetTime(String itemSetId, JPDDuration jpdDuration) {
		ItemSetTiming ist=itemSetTimings.get(itemSetId);		
		if (ist==null) {
			ist=new ItemSetTiming(itemSetId,jpdDuration);
			itemSetTimings.put(itemSetId, ist);			
		} else {
			ist.addTime(jpdDuration);
		}
	}
	
	public void subtractItemSetTime(String itemSetId, JPDDuration jpdDuration) {
		if (itemSetId==null)
			return;
		
		ItemSetTiming ist=itemSetTimings.get(itemSetId);		
		if (ist==null) {
			// With no entry yet, the entry starts at the negated amount: subtracting 4000 ms
			// creates an ItemSetTiming of 0 - 4000 = -4000 ms.
			ist=new ItemSetTiming(itemSetId,new JPDDuration(0-jpdDuration.getMillis()));
			itemSetTimings.put(itemSetId, ist);			
		} else {
			ist.subtractTime(jpdDuration);
		}
	}
	
	public void setComponentStartDateTime(Calendar startDate) {
		this.componentStartDateTime=startDate;
	}
	
	public void setComponentEndDateTime(Calendar endDate) {
		this.componentEndDateTime=endDate;		
	}
	
	/**
	 * Replaces the duration object; later addElapsedTime and subtractElapsedTime calls act on the
	 * passed object, which the caller still holds.
	 */
	public void setElapsedTime(JPDDuration jpdDuration) {
		elapsedTime=jpdDuration;
	}
	
	/**
	 * Overwrites the count, unlike addRestartCount, which adds to it.
	 */
	public void setRestartCount(int count) {
		restartCount = count;
	}
	
	/**
	 * Replaces the object just as setElapsedTime does; no add method exists for this duration.
	 */
	public void setInitialItemExposureTime(JPDDuration jpdDuration) {
		initialItemExposureTime = jpdDuration;
	}
	
	public Calendar getComponentStartDateTime() {
		return componentStartDateTime;
	}

	public Calendar getComponentEndDateTime() {
		return componentEndDateTime;
	}

	public JPDDuration getElapsedTime() {
		return elapsedTime;
	}

	public JPDDuration getReviewTime() {
		return reviewTime;
	}

	public JPDDuration getScheduledBreakTime() {
		return scheduledBreakTime;
	}

	public JPDDuration getUnscheduledBreakTime() {
		return unscheduledBreakTime;
	}

	public JPDDuration getHelpTime() {
		return helpTime;
	}

	public JPDDuration getReferenceTime() {
		return referenceTime;
	}

	public JPDDuration getGisTime() {
		return gisTime;
	}

	public JPDDuration getCalculatorTime() {
		return calculatorTime;
	}

	public JPDDuration getTestDirectionTime() {
		return testDirectionTime;
	}

	public JPDDuration getSectionDirectionTime() {
		return sectionDirectionTime;
	}

	public JPDDuration getSetDirectionTime() {
		return setDirectionTime;
	}

	public JPDDuration getGroupDirectionTime() {
		return groupDirectionTime;
	}

	public JPDDuration getAudioPlaybackDirectionTime() {
		return audioPlaybackDirectionTime;
	}

	public JPDDuration getAudioRecordDirectionTime() {
		return audioRecordDirectionTime;
	}
	
	public JPDDuration getStimulusTime() {
		return stimulusTime;
	}

	public JPDDuration getInitialItemExposureTime() {
		return initialItemExposureTime;
	}
	
	public JPDDuration getRestartTime() {
		return restartTime;
	}
	
	public JPDDuration getComputerWorkingTime() {
		return computerWorkingTime;
	}
	
	/**
	 * Returns null, not an empty list, when no item set has a time; otherwise a new list of the
	 * stored entries in the Hashtable's iteration order, which need not match insertion order.
	 */
	public ArrayList<ItemSetTiming> getItemSetTimings() {
		ArrayList<ItemSetTiming> itemSetTimingList = null;
		
		if (itemSetTimings.size()>0) {
			itemSetTimingList = new ArrayList<ItemSetTiming>();
			
			Set<String> keys=itemSetTimings.keySet();
			for (Iterator<String> it=keys.iterator();it.hasNext();) {
				String key=it.next();
				ItemSetTiming ist=(ItemSetTiming)itemSetTimings.get(key);
				itemSetTimingList.add(ist);
			}
		}
		
		return itemSetTimingList;
	}

	public int getItemRevisedCount() {
		return itemRevisedCount;
	}

	public int getRestartCount() {
		return restartCount;
	}

	public int getCalculatorUsageCount() {
		return calculatorUsageCount;
	}

	public int getReferenceCount() {
		return referenceCount;
	}

	public int getReviewCount() {
		return reviewCount;
	}

	public int getHelpVisitCount() {
		return helpVisitCount;
	}

	public int getItemVisitCount() {
		return itemVisitCount;
	}

	public int getVolumeControlCount() {
		return volumeControlCount;
	}

	public int getTotalBreakCount() {
		return totalBreakCount;
	}
	
	/**
	 * Both overloads, raw milliseconds and a duration, act on whatever object elapsedTime holds at
	 * the time of the call.
	 */
	public void addElapsedTime(long millis) {
		elapsedTime.add(millis);		
	}
	
	public void addElapsedTime(JPDDuration d) {
		elapsedTime.add(d);		
	}

	/**
	 * Nothing here stops the elapsed total from going negative.
	 */
	public void subtractElapsedTime(JPDDuration d) {
		elapsedTime.subtract(d);
	}

	public void addComputerWorkingTime(JPDDuration d) {
		computerWorkingTime.add(d);
	}
	
	public void addReviewTime(JPDDuration d) {
		reviewTime.add(d);
	}
	
	public void addScheduledBreakTime(JPDDuration d) {
		scheduledBreakTime.add(d);
	}

	public void addUnscheduledBreakTime(JPDDuration d) {
		unscheduledBreakTime.add(d);
	}

	public void addHelpTime(JPDDuration d) {
		helpTime.add(d);
	}

	public void addReferenceTime(JPDDuration d) {
		referenceTime.add(d);
	}

	public void addGisTime(JPDDuration d) {
		gisTime.add(d);
	}

	public void addCalculatorTime(JPDDuration d) {
		calculatorTime.add(d);
	}

	public void addTestDirectionTime(JPDDuration d) {
		testDirectionTime.add(d);
	}

	public void addSectionDirectionTime(JPDDuration d) {
		sectionDirectionTime.add(d);
	}
	
	public void addGroupDirectionTime(JPDDuration d) {
		groupDirectionTime.add(d);
	}
	
	public void addAudioPlaybackDirectionTime(JPDDuration d) {
		audioPlaybackDirectionTime.add(d);
	}
	
	public void addAudioRecordDirectionTime(JPDDuration d) {
		audioRecordDirectionTime.add(d);
	}
	
	public void addStimulusTime(JPDDuration d) {
		stimulusTime.add(d);
	}
	
	public void addRestartTime(JPDDuration d) {
		restartTime.add(d);
	}
	
	/**
	 * Every add...Count method adds its argument as given, so a negative argument lowers the
	 * count.
	 */
	public void addVolumeControlCount(int c) {
		volumeControlCount += c;
	}
	
	public void addRestartCount(int c) {
		restartCount += c;
	}

	public void addCalculatorUsageCount(int c) {
		calculatorUsageCount += c;
	}

	public void addReferenceCount(int c) {
		referenceCount += c;
	}

	public void addReviewCount(int c) {
		reviewCount += c;
	}

	public void addHelpVisitCount(int c) {
		helpVisitCount += c;
	}	
	
	public void addItemVisitCount(int c) {
		itemVisitCount += c;
	}	
	
	public void addTotalBreakCount(int t) {
		totalBreakCount += t;
	}
	
	public void addItemRevisedCount(int i) {
		itemRevisedCount += i;
	}
}
