package org.synorel.ibt.delivery.server.model.xmlwriter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

/**
 * This class holds all the timing information for the JPD XML at all levels.
 */
public class Calculations {

    /**
     * Component ID for this time sample component.
     */
    private String componentId;
    /**
     * Component start Date/Time
     */
    private Calendar componentStartDateTime;
    /**
     * Component end Date/Time
     */
    private Calendar componentEndDateTime;
    /**
     * Elapsed time
     */
    private JPDDuration elapsedTime = new JPDDuration();
    /**
     * Time spent on reviews
     */
    private JPDDuration reviewTime = new JPDDuration();
    /**
     * Scheduled break time
     */
    private JPDDuration scheduledBreakTime = new JPDDuration();
    /**
     * Unscheduled break time
     */
    private JPDDuration unscheduledBreakTime = new JPDDuration();
    /**
     * Help time
     */
    private JPDDuration helpTime = new JPDDuration();
    /**
     * Reference material time.
     */
    private JPDDuration referenceTime = new JPDDuration();
    /**
     * Time spent in all GIS sessions
     */
    private JPDDuration gisTime = new JPDDuration();
    /**
     * Calculator time.
     */
    private JPDDuration calculatorTime = new JPDDuration();
    /**
     * Test direction time.
     */
    private JPDDuration testDirectionTime = new JPDDuration();
    /**
     * Section direction time.
     */
    private JPDDuration sectionDirectionTime = new JPDDuration();
    /**
     * Set Direction time
     */
    private JPDDuration setDirectionTime = new JPDDuration();
    /**
     * Group Direction time
     */
    private JPDDuration groupDirectionTime = new JPDDuration();
    /**
     * Audio playback direction time
     */
    private JPDDuration audioPlaybackDirectionTime = new JPDDuration();
    /**
     * Audio record direction time
     */
    private JPDDuration audioRecordDirectionTime = new JPDDuration();
    /**
     * Time spent on stimulus audio play back
     */
    private JPDDuration stimulusTime = new JPDDuration();
    /**
     * Initial item exposure time.
     */
    private JPDDuration initialItemExposureTime = new JPDDuration();
    /**
     * Time spent on dialog for interruption and restart
     */
    private JPDDuration restartTime = new JPDDuration();
    /**
     * Computer Working Time
     */
    private JPDDuration computerWorkingTime = new JPDDuration();

    // Counts
    /**
     * Total number of items visited
     */
    private int itemVisitCount;
    /**
     * Total number of help windows visited
     */
    private int helpVisitCount;
    /**
     * Total number of items revisited during review
     */
    private int reviewCount;
    /**
     * Number of reference uses.
     */
    private int referenceCount;
    /**
     * Number of calculator uses.
     */
    private int calculatorUsageCount;
    /**
     * Total number of restarts done (Interruptions)
     */
    private int restartCount;
    /**
     * Total number of items revised during review
     */
    private int itemRevisedCount;
    /**
     * Total number of volume adjustments
     */
    private int volumeControlCount;
    /**
     * Total number of breaks taken
     */
    private int totalBreakCount;
    /**
     * Item Set timing data
     */
    private Hashtable<String, ItemSetTimings> itemSetTimings = new Hashtable<String, ItemSetTimings>();

    /**
     * Constructor.
     * 
     * @param componentId Id of the component that this class holds time sample
     * data for.
     */
    public Calculations(String componentId) {
        // Every duration starts at a fresh JPDDuration and every count at zero, so the add methods
        // work without any setup.
        this.componentId = componentId;
    }

    /**
     * Component ID for this time sample component.
     * 
     * @return Get the component ID.
     */
    public String getComponentId() {
        return componentId;
    }

    /**
     * Add item Set time.
     * 
     * @param compID    Component ID for item set
     * @param timeSpan  Set time to add
     */
    public void addItemSetTime(String compID,
                               JPDDuration timeSpan) {

        // Timings are keyed by component id, and repeated calls for the same id accumulate into
        // one entry.
        ItemSetTimings iset = itemSetTimings.get(compID);

        if (iset == null) {
            iset = new ItemSetTimings(compID, timeSpan);
            itemSetTimings.put(compID, iset);
        } else {
            iset.addElapsedTime(timeSpan);
        }
    }

    /**
     * Subtract item Set time.
     * 
     * @param compId    Component ID for item set
     * @param timeSpan  Set time to subtract
     */
    public void subtractItemSetTime(String compId,
                                    JPDDuration timeSpan) {

        // A null id is ignored here.
        if (compId != null) {
            ItemSetTimings iset = itemSetTimings.get(compId);
            if (iset == null) {
                // With no existing entry, the set starts at the negated span, for example
                // subtracting 500 ms gives -500 ms.
                iset = new ItemSetTimings(compId, new JPDDuration(0L - timeSpan.getMillis()));
                itemSetTimings.put(compId, iset);
            } else {
                iset.subtractElapsedTime(timeSpan);
            }
        }
    }

    /**
     * Set Component Start date/time.
     * 
     * @param componentStartDateTime Component start date/time
     */
    public void setComponentStartDateTime(Calendar componentStartDateTime) {
        this.componentStartDateTime = componentStartDateTime;
    }

    /**
     * Set Component end date/time.
     * 
     * @param componentEndDateTime Component end date/time
     */
    public void setComponentEndDateTime(Calendar componentEndDateTime) {
        this.componentEndDateTime = componentEndDateTime;
    }

    /**
     * Set Component elapsed time.
     * 
     * @param elapsedTime Component Elapsed time
     */
    public void setElapsedTime(JPDDuration elapsedTime) {
        // This replaces the duration object, so later addElapsedTime calls change the object
        // passed in here.
        this.elapsedTime = elapsedTime;
    }

    /**
     * Set Restart Count.
     * 
     * @param restartCount Number of restarts
     */
    public void setRestartCount(int restartCount) {
        // This overwrites the count, whereas addRestartCount adds to it.
        this.restartCount = restartCount;
    }

    /**
     * Set initial Item exposure time.
     * 
     * @param initialItemExposureTime Initial item exposure time
     */
    public void setInitialItemExposureTime(JPDDuration initialItemExposureTime) {
        this.initialItemExposureTime = initialItemExposureTime;
    }

    /**
     * Get Component Start date/time.
     * 
     * @return  Return Component start date/time
     */
    public Calendar getComponentStartDateTime() {
        return componentStartDateTime;
    }

    /**
     * Get Component end date/time.
     * 
     * @return  Return Component end date/time
     */
    public Calendar getComponentEndDateTime() {
        return componentEndDateTime;
    }

    /**
     * Get Elapsed Time.
     * 
     * @return Component Elapsed time
     */
    public JPDDuration getElapsedTime() {
        return elapsedTime;
    }

    /**
     * Get Review Time.
     * 
     * @return Component Review time
     */
    public JPDDuration getReviewTime() {
        return reviewTime;
    }

    /**
     * Get Scheduled break time.
     * 
     * @return Component Scheduled break time
     */
    public JPDDuration getScheduledBreakTime() {
        return scheduledBreakTime;
    }

    /**
     * Get unscheduled break time.
     * 
     * @return Component Un scheduled break time
     */
    public JPDDuration getUnscheduledBreakTime() {
        return unscheduledBreakTime;
    }

    /**
     * Get Help Time.
     * 
     * @return Help time
     */
    public JPDDuration getHelpTime() {
        return helpTime;
    }

    /**
     * Get reference time.
     * 
     * @return Return reference time
     */
    public JPDDuration getReferenceTime() {
        return referenceTime;
    }

    /**
     * Get GIS time.
     * 
     * @return  Return GIS time
     */
    public JPDDuration getGisTime() {
        return gisTime;
    }

    /**
     * Get Calculator Time.
     * 
     * @return  Return Calculator time
     */
    public JPDDuration getCalculatorTime() {
        return calculatorTime;
    }

    /**
     * Get Test Direction Time.
     * 
     * @return  Return test direction time
     */
    public JPDDuration getTestDirectionTime() {
        return testDirectionTime;
    }

    /**
     * Get Section Direction Time.
     * 
     * @return  Return section direction time
     */
    public JPDDuration getSectionDirectionTime() {
        return sectionDirectionTime;
    }

    /**
     * Get Set Direction Time.
     * 
     * @return  Return set direction time
     */
    public JPDDuration getSetDirectionTime() {
        return setDirectionTime;
    }

    /**
     * Get Group Direction Time.
     * 
     * @return  Return group direction time
     */
    public JPDDuration getGroupDirectionTime() {
        return groupDirectionTime;
    }

    /**
     * Get Audio Playback Direction Time.
     * 
     * @return  Return audio playback direction time
     */
    public JPDDuration getAudioPlaybackDirectionTime() {
        return audioPlaybackDirectionTime;
    }

    /**
     * Get Audio record direction time.
     * 
     * @return  Return audio record direction time
     */
    public JPDDuration getAudioRecordDirectionTime() {
        return audioRecordDirectionTime;
    }

    /**
     * Get Stimulus time.
     * 
     * @return  Return stimulus time
     */
    public JPDDuration getStimulusTime() {
        return stimulusTime;
    }

    /**
     * Get initial item exposure time.
     * 
     * @return  Return initial item exposure time.
     */
    public JPDDuration getInitialItemExposureTime() {
        return initialItemExposureTime;
    }

    /**
     * Get Restart time.
     * 
     * @return  Return restart time
     */
    public JPDDuration getRestartTime() {
        return restartTime;
    }

    /**
     * Get Computer working time.
     * 
     * @return  Return computer working time
     */
    public JPDDuration getComputerWorkingTime() {
        return computerWorkingTime;
    }

    /**
     * Get ItemSet timings.
     * 
     * @return  Return item set timings, or null if there are none
     */
    public ArrayList<ItemSetTimings> getItemSetTimings() {

        // Callers must handle null when no item set was recorded, because no empty list is
        // returned.
        ArrayList<ItemSetTimings> itemSetList = null;
        if (itemSetTimings.size() > 0) {
            itemSetList = new ArrayList<ItemSetTimings>();

            // Hashtable iteration order is unspecified, so the list order does not follow
            // insertion.
            for (ItemSetTimings data : itemSetTimings.values()) {
                itemSetList.add(data);
            }
        }
        return itemSetList;
    }

    /**
     * Get total item revised count during review.
     * 
     * @return  Return total item revised count
     */
    public int getItemRevisedCount() {
        return itemRevisedCount;
    }

    /**
     * Get total restart count.
     * 
     * @return  Return restart count
     */
    public int getRestartCount() {
        return restartCount;
    }

    /**
     * Get Calculator usage count.
     * 
     * @return  Return calculator usage count
     */
    public int getCalculatorUsageCount() {
        return calculatorUsageCount;
    }

    /**
     * Get reference usage count.
     * 
     * @return  Return reference count
     */
    public int getReferenceCount() {
        return referenceCount;
    }

    /**
     * Get review count.
     * 
     * @return  Return review count
     */
    public int getReviewCount() {
        return reviewCount;
    }

    /**
     * Get help visit count.
     * 
     * @return  Return help visit count
     */
    public int getHelpVisitCount() {
        return helpVisitCount;
    }

    /**
     * Get item visit count.
     * 
     * @return  Return item visit count
     */
    public int getItemVisitCount() {
        return itemVisitCount;
    }

    /**
     * Get volume control count.
     * 
     * @return  Return volume control count
     */
    public int getVolumeControlCount() {
        return volumeControlCount;
    }

    /**
     * Get total break count.
     * 
     * @return  Return total break count
     */
    public int getTotalBreakCount() {
        return totalBreakCount;
    }

    /**
     * Add elapsed time in milliseconds.
     * 
     * @param millis  millisecond to add
     */
    public void addElapsedTime(long millis) {
        // The add and subtract methods change the shared JPDDuration in place, and getters return
        // that same object.
        elapsedTime.add(millis);
    }

    /**
     * Add elapsed time.
     * 
     * @param durationTime  time to add
     */
    public void addElapsedTime(JPDDuration durationTime) {
        elapsedTime.add(durationTime);
    }

    /**
     * Subtract elapsed time.
     * 
     * @param durationTime  time to subtract
     */
    public void subtractElapsedTime(JPDDuration durationTime) {
        // Elapsed time can go below zero if more is subtracted than was added.
        elapsedTime.subtract(durationTime);
    }

    /**
     * Add Computer working time.
     * 
     * @param durationTime  time to add
     */
    public void addComputerWorkingTime(JPDDuration durationTime) {
        computerWorkingTime.add(durationTime);
    }

    /**
     * Add Review time.
     * 
     * @param durationTime  time to add
     */
    public void addReviewTime(JPDDuration durationTime) {
        reviewTime.add(durationTime);
    }

    /**
     * Add Scheduled break time.
     * 
     * @param durationTime  Break time to add
     */
    public void addScheduledBreakTime(JPDDuration durationTime) {
        scheduledBreakTime.add(durationTime);
    }

    /**
     * Add Un scheduled break time.
     * 
     * @param durationTime  Break time to add
     */
    public void addUnscheduledBreakTime(JPDDuration durationTime) {
        unscheduledBreakTime.add(durationTime);
    }

    /**
     * Add Help time.
     * 
     * @param durationTime  Help time to add
     */
    public void addHelpTime(JPDDuration durationTime) {
        helpTime.add(durationTime);
    }

    /**
     * Add reference time.
     * 
     * @param durationTime  Reference time to add
     */
    public void addReferenceTime(JPDDuration durationTime) {
        referenceTime.add(durationTime);
    }

    /**
     * Add GIS time.
     * 
     * @param durationTime  GIS time to add
     */
    public void addGisTime(JPDDuration durationTime) {
        gisTime.add(durationTime);
    }

    /**
     * Add Calculator time.
     * 
     * @param durationTime  Calculator time to add
     */
    public void addCalculatorTime(JPDDuration durationTime) {
        calculatorTime.add(durationTime);
    }

    /**
     * Add Test direction time.
     * 
     * @param durationTime  Test direction time to add
     */
    public void addTestDirectionTime(JPDDuration durationTime) {
        testDirectionTime.add(durationTime);
    }

    /**
     * Add Section direction time.
     * 
     * @param durationTime  Section direction time to add
     */
    public void addSectionDirectionTime(JPDDuration durationTime) {
        sectionDirectionTime.add(durationTime);
    }

    /**
     * Add group direction time.
     * 
     * @param durationTime  Group direction time to add
     */
    public void addGroupDirectionTime(JPDDuration durationTime) {
        groupDirectionTime.add(durationTime);
    }

    /**
     * Add Audio playback direction time.
     * 
     * @param durationTime  Audio playback direction time to add
     */
    public void addAudioPlaybackDirectionTime(JPDDuration durationTime) {
        audioPlaybackDirectionTime.add(durationTime);
    }

    /**
     * Add Audio record direction time.
     * 
     * @param durationTime  Audio record direction time to add
     */
    public void addAudioRecordDirectionTime(JPDDuration durationTime) {
        audioRecordDirectionTime.add(durationTime);
    }

    /**
     * Add Stimulus time.
     * 
     * @param durationTime  Stimulus time to add
     */
    public void addStimulusTime(JPDDuration durationTime) {
        stimulusTime.add(durationTime);
    }

    /**
     * Add Restart time.
     * 
     * @param durationTime  Restart time to add
     */
    public void addRestartTime(JPDDuration durationTime) {
        restartTime.add(durationTime);
    }

    /**
     * Add Volume control count.
     * 
     * @param count    Volume control count to add
     */
    public void addVolumeControlCount(int count) {
        // The int counters have no overflow check, and negative counts are accepted and reduce the
        // total.
        this.volumeControlCount = this.volumeControlCount + count;
    }

    /**
     * Add Restart count.
     * 
     * @param count    Restart count to add
     */
    public void addRestartCount(int count) {
        this.restartCount = this.restartCount + count;
    }

    /**
     * Add calculator usage count.
     * 
     * @param count    Calculator usage count to add
     */
    public void addCalculatorUsageCount(int count) {
        this.calculatorUsageCount = this.calculatorUsageCount + count;
    }

    /**
     * Add reference count.
     * 
     * @param count    Reference count to add
     */
    public void addReferenceCount(int count) {
        this.referenceCount = this.referenceCount + count;
    }

    /**
     * Add review count.
     * 
     * @param count    Review count to add
     */
    public void addReviewCount(int count) {
        this.reviewCount = this.reviewCount + count;
    }

    /**
     * Add help window visit count.
     * 
     * @param count    help window visit count to add
     */
    public void addHelpVisitCount(int count) {
        this.helpVisitCount = this.helpVisitCount + count;
    }

    /**
     * Add item visit count.
     * 
     * @param count    item visit count to add
     */
    public void addItemVisitCount(int count) {
        this.itemVisitCount = this.itemVisitCount + count;
    }

    /**
     * Add break count.
     * 
     * @param count    break count to add
     */
    public void addTotalBreakCount(int count) {
        this.totalBreakCount = this.totalBreakCount + count;
    }

    /**
     * Add item revised count.
     * 
     * @param count    review item count to add
     */
    public void addItemRevisedCount(int count) {
        this.itemRevisedCount = this.itemRevisedCount + count;
    }

}
