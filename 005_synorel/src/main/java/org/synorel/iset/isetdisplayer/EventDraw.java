/*
 * Lays out one scene as a box of drawn items and timed children. executeInstruction keeps the
 * SceneData and passes each sub-instruction to executeSubInstruction. That method adds drawable
 * items to this area's draw list, registers timed items with the parent sequence, or defers to
 * BoxDraw. Timer applets and video are built here rather than by ItemDrawFactory. The two inner
 * sequences record completion in the root draw area's event state under their sequence id, so
 * reactivating a finished one only reports it finished again. sceneData is dereferenced by
 * canDisplayAudioProgressBar, so executeInstruction must run first.
 */
package org.synorel.iset.isetdisplayer;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.SceneData;
import org.synorel.iset.instructionset.TimerAppletData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventDraw extends BoxDraw {

    private MultimediaEventDraw parentEvent;
    private String sequenceId;

    /**
     * The sceneData corresponding to this event
     */
    private SceneData sceneData;
    
	private static final Logger LOGGER = LoggerFactory
			.getLogger(EventDraw.class);
	
	public EventDraw(int i) throws DisplayException {
		super(i);
	}

	public void setParentEvent(MultimediaEventDraw parentEvent) {
		this.parentEvent = parentEvent;
	}

	/**
	 * The width is at least the available width
	 */
	public int getDrawAreaWidth() {
		// The width never drops below the available width; for example 300 from the superclass
		// with 500 available gives 500.
		return Math.max(super.getDrawAreaWidth(), getnAvailableWidth());
	}
	
	public boolean canDisplayAudioProgressBar() {
		return sceneData.canDisplayAudioProgressBar();
	}
	
	
	/* Sequence items for Scene timers */	
	
	/**
	 * Returns the scene duration in seconds
	 */
	public int getSceneDuration() {
		// The scene time is scaled by the view's time multiplier and truncated; for example 30
		// seconds at 1.5 gives 45. Before a scene is set the result is 0.
		int duration = 0;
		if (sceneData != null) {
			duration = (int) (sceneData.getTimeDuration() * getRootDrawArea()
					.getUtilityServices().getViewProperty().getTimeMultiplier());
		}
		return duration;
	}

	public ChildSequence getSceneTimer() {
		// Returns null when the duration is 0 or less, so callers must be ready to get no timer.
		SceneTimerSequence duration = null;
		if (getSceneDuration() > 0) {
			duration = new SceneTimerSequence(getSceneDuration());
		}
		return duration;
	}

	public void executeInstruction(InstructionBase instruction)
			throws DisplayException {

		// Stored before the sub-instructions run, because the PLAY_MEDIA case reads it through
		// canDisplayAudioProgressBar.
		sceneData = (SceneData) instruction;
		
		executeSubInstructions(instruction.getInstructionData());
	}

	public int getBottomSpacing() {
		return 0;
	}

	public int getTopSpacing() {
		return 0;
	}

	public int getLeftMargin() {
		return 0;
	}

	public int getRightMargin() {
		return 0;
	}

	public void executeSubInstruction(InstructionBase subInstruction)
			throws DisplayException {

		ItemDraw itemObject = null;
		// Timer applets and video media are built here rather than by the factory
		if ((subInstruction.getInstructionTask() != PAINT_TIMER_APPLET)
				&& (subInstruction.getInstructionTask() != VIDEO_PLAYBACK_TASK)) {
			itemObject = ItemDrawFactory.createItemDraw(subInstruction,
					getnAvailableWidth(), this, getParentPane());
		}

		// itemObject stays null for the timer applet and video cases, so those branches build
		// their own objects.
		switch (subInstruction.getInstructionTask()) {
		case PLAY_PAUSE:
			itemObject.setSequenceParent(getParentSequence());
			getParentSequence().addToSequenceList(itemObject);
			break;

		// Adding items that 'can' be draw directly onto this area to
		// the list
		case PAINT_PARAGRAPH:
		case PAINT_TITLE:
			getDrawObjects().add(itemObject);
			setLastLineObject(null);
			break;

		case PLAY_MEDIA:

			// The cast relies on the factory giving a SoundDraw for PLAY_MEDIA; progress goes to
			// the event set through setParentEvent.
			if(canDisplayAudioProgressBar()) {
				((SoundDraw) itemObject).setProgressListener(parentEvent);
			}
			itemObject.setSequenceParent(getParentSequence());
			getParentSequence().addToSequenceList(itemObject);
			break;

		case PAINT_BLOCK:

			// The instruction is drawn inside its own box
			BoxDraw box;
			// The nested box is as wide as the widest item already drawn in this area, or the
			// available width when nothing has been drawn yet.
			int w = ItemDrawUtil.getMaxWidthOf(getDrawObjects());
			box = new BoxDraw(w > 0 ? w : getnAvailableWidth());
			box.setParentDrawArea(this);
			box.setParentPanel(getParentPane());

			box.executeInstruction(subInstruction);

			getDrawObjects().add(box);
			break;

		case PAINT_TIMER_APPLET:

			TimerAppletData appletData = (TimerAppletData) subInstruction;

			TimerAppletDraw appletDraw = new TimerAppletDraw();
			appletDraw.setParentDrawArea(this);
			appletDraw.setParentPanel(getParentPane());
			// The applet starts at zero; AppletLeaderSequence then feeds it timer updates.
			appletDraw.setElapsedSeconds(0);
			appletDraw.setText(appletData.getAppletText());

			getDrawObjects().add(appletDraw);

			AppletLeaderSequence appletLeaderSequence = new AppletLeaderSequence(
					appletDraw, appletData);
			appletDraw.setShowTime(true);
			getParentSequence().addToSequenceList(appletLeaderSequence);
			break;

		case PAINT_TABLE_WRAPPER:
			getDrawObjects().add(itemObject);
			break;

		case VIDEO_PLAYBACK_TASK:
			VideoMediaDraw videoDraw = new VideoMediaDraw();
			videoDraw.setParentDrawArea(this);
			videoDraw.setParentPanel(getParentPane());
			videoDraw.executeInstruction(subInstruction);
			getDrawObjects().add(videoDraw);
			videoDraw.setSequenceParent(getParentSequence());
			getParentSequence().addToSequenceList(videoDraw);
			break;

		default:
			super.executeSubInstruction(subInstruction);
		}
	}



	class AppletLeaderSequence implements ChildSequence,
			IsetTimer.TimerUpdateListner {
		private boolean running;
		private ParentSequence parentSequence;
		private IsetTimer timer;
		private String sequenceId;
		private TimerAppletDraw appletDraw;
		private TimerAppletData appletData;

		public AppletLeaderSequence(TimerAppletDraw appletDraw,
				TimerAppletData appletData) {
			this.appletDraw = appletDraw;
			this.appletData = appletData;
			// The timer runs for the leader preparation time and calls back timeUpdate and
			// timerCompleted on this object.
			timer = new IsetTimer(appletData.getLeaderPrepTime(), this);
		}

		public synchronized void timeUpdate(int timeRemainingInSeconds) {
			// Shows the seconds remaining that the timer reports, and repaints only the applet's
			// bounds.
			appletDraw.setElapsedSeconds(timeRemainingInSeconds);
			getParentPane().repaint(appletDraw.getBounds());
		}

		public synchronized void timerCompleted() {
			// A timer that completes after deactivation neither marks the event done nor notifies
			// the parent.
			if (isActive()) {
				running = false;
				getRootDrawArea().setStateOfEvent(sequenceId, Boolean.TRUE);
				// parent sequence manages all events at this level
				parentSequence.childFinished(this);
			}
		}

		public int getEventOrderNo() {
			return 0;
		}

		public synchronized boolean isActive() {
			return running;
		}

		public void setSequnceId(String sequnceId) {
			this.sequenceId = sequnceId;
		}

		public String getSequenceId() {
			return sequenceId;
		}

		public void setSequenceParent(ParentSequence parent) {
			this.parentSequence = parent;
		}

		public void setActive(boolean run) {
			if (run) {
				// Completion state is kept per sequence id in the root draw area.
				Boolean state = (Boolean) getRootDrawArea().getStateOfEvent(
						sequenceId);

				// If this event has already completed, do not run it again
				if ((state != null) && (state.equals(Boolean.TRUE))) {

					parentSequence.childFinished(this);
					return;
				}

				// Marked running before the timer starts so a quick completion callback passes the
				// isActive check.
				running = true;
				timer.startTimer();
			} else {
				// Stopping the timer on deactivation also ends its callbacks.
				timer.endTimer();
			}
			running = run;
		}

	}

	/**
	 * Runs a scene level timer and notifies the parent sequence when the
	 * scene duration has elapsed.
	 */
	class SceneTimerSequence implements Runnable, ChildSequence {

		private boolean running;
		private ParentSequence parentSequence;
		private IsetTimer timer;
		private int durationSeconds;
		private String sequenceId;

		/**
		 * The timer has no listener; run waits on blockUntilFinish instead of taking callbacks.
		 */
		SceneTimerSequence(int timeInSeconds) {
			durationSeconds = timeInSeconds;
			// No interface specified for this case
			timer = new IsetTimer(timeInSeconds, null);
		}

		public void run() {
			LOGGER.info("Scene Timer Started for " + durationSeconds
					+ " Seconds");

			// Tells the root draw area's instruction listeners that a scene of this many seconds
			// has begun.
			getRootDrawArea().startOfInstruction(
					InstructionListener.SCENE,
					new Integer(durationSeconds));

			timer.startTimer();

			// Blocks until the timer finishes or is ended
			timer.blockUntilFinish();
			// If setActive(false) ended the timer, running is already false, so nothing is
			// recorded or reported.
			if (isActive()) {
				running = false;
				getRootDrawArea().setStateOfEvent(sequenceId, Boolean.TRUE);
				getRootDrawArea().endOfInstruction(
						InstructionListener.SCENE, null);

				LOGGER.info("Scene Timer Ended");
				// parent sequence manages all events at this level
				parentSequence.childFinished(this);
			}

		}

		public void setSequenceParent(ParentSequence parent) {
			this.parentSequence = parent;

		}

		public synchronized void  setActive(boolean run) {
			if (run) {

				Boolean state = (Boolean) getRootDrawArea().getStateOfEvent(
						sequenceId);

				// If this event has already completed, do not run it again
				if ((state != null) && (state.equals(Boolean.TRUE))) {

					parentSequence.childFinished(this);
					return;
				}

				running = true;
				// Hands this Runnable to the root draw area to execute, so the blocking wait
				// happens in run, not in setActive.
				getRootDrawArea().execute(this);
			} else {
				// The timer is ended only while the sequence is running; an inactive one is left
				// untouched.
				if (isActive())
					timer.endTimer();
			}
			running = run;
		}

		public int getEventOrderNo() {
			return 0;
		}

		public synchronized boolean isActive() {
			return running;
		}

		public void setSequnceId(String sequnceId) {
			this.sequenceId = sequnceId;
		}

		public String getSequenceId() {
			return sequenceId;
		}

	}
	/**
	 * Identifies this event in the root draw area's completion state.
	 */
	public void setSequnceId(String sequnceId) {
		sequenceId = sequnceId;
	}

	public String getSequenceId() {
		return sequenceId;
	}
}
