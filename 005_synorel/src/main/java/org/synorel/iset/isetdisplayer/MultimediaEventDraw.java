/*
 * Runs the scenes of a multimedia event one after another and can show an audio progress bar below
 * them. executeInstruction turns each scene instruction into an EventDraw queued in
 * childSequences, followed by the scene's timer if it has one, and sizes the bar from the total
 * PCM bytes of the audio in scenes that allow it. setActive starts the head of the queue after
 * dropping scenes the root draw area already records as done; childFinished removes the head,
 * marks the previous scene done and starts the next, or reports this object finished to its own
 * parent once the queue is empty. bytesRead and finishing sounds advance the bar, and draw centres
 * the current scene with the bar beneath.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JProgressBar;
import javax.swing.plaf.basic.BasicProgressBarUI;

import org.synorel.iset.audio.AudioUtil;
import org.synorel.iset.audio.ProgressListener;
import org.synorel.iset.common.IsetUtil;
import org.synorel.iset.instructionset.AudioFile;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBox;
import org.synorel.iset.instructionset.ProgressBarData;
import org.synorel.iset.instructionset.SceneData;
import org.synorel.isetviewer.tcs.FileDataResolver;

/**
 * Handles the top-level sequencing of the scenes of a multimedia event and
 * its audio progress bar.
 *
 *
 */
public class MultimediaEventDraw extends ItemDraw implements ProgressListener, ParentSequence {
	/**
	 * Queue of pending sequences; the head is the one running and is removed when it finishes.
	 */
	private Vector<ChildSequence> childSequences = new Vector<>(); // hold all the ChildSequence instructions
	private EventDraw currentEvent;
	private int maxEventHeight; //height of the largest member of the array
	private int maxEventWidth; //width of the largest member of the array

	private BoxDraw progressBox ;
	private ComponentDraw progressComponent ;
	private JProgressBar progressBar ;

	private ProgressBarData progressBarData;
	/**
	 * Bytes already shown on the bar, in the same PCM-byte unit as the bar's maximum.
	 */
	private long bytesDone;
	/**
	 * Bytes from the latest read report, added to bytesDone only on the next report or when a
	 * sound finishes.
	 */
	private int pendingBytes ;
	private ChildSequence activeSequence;
	/**
	 * Prefix for child ids; each child gets this prefix plus its 1-based queue position.
	 */
	private String sequenceId;

	public MultimediaEventDraw() {

	}

	/**
	 * Construct a new MultimediaEventDraw with specified available width.
	 *
	 * @param availableWidth width available to draw this object within.
	 * @throws DisplayException
	 */
	public MultimediaEventDraw(int availableWidth) throws DisplayException {
		super(availableWidth);
	}

	/**
	 * Duplicates are ignored; each new child starts inactive with this object as its parent, and
	 * with prefix "S" the third child added gets "S3".
	 */
	public void addToSequenceList(ChildSequence aSequenceObject) {
		if(!childSequences.contains(aSequenceObject)) {
			aSequenceObject.setActive(false);
			aSequenceObject.setSequenceParent(this);
			aSequenceObject.setSequnceId(sequenceId + ( childSequences.size() +1));
			childSequences.add(aSequenceObject);
		}
	}

	/**
	 * Resets the children and removes everything from the event sequences.
	 */
	public void resetDrawArea() {
		super.resetDrawArea();
		pendingBytes = 0 ;
		for(int i = 0; i < childSequences.size(); i++) {
			ChildSequence cs = childSequences.get(i);
			if (cs instanceof ItemDraw) {
				((ItemDraw)cs).resetDrawArea() ;
			}
		}
		// The bar component lives in the parent pane, not in this object, so it has to be removed
		// there.
		if(progressBar != null) {
			getParentPane().remove(progressBar);
		}
		childSequences.removeAllElements();
	}

	/**
	 * Indicates the number of bytes that we're currently reading.
	 */

	public void bytesRead(long pendingBytes) {
		// The bar lags one report: calls with 100 then 50 first show 0 and hold 100, then show 100
		// and hold 50; the last 50 is added when the sound finishes. Reports that arrive before a
		// bar exists are dropped.
		if(progressBar != null) {
			bytesDone += this.pendingBytes;
			progressBar.setValue((int)bytesDone);
			this.pendingBytes = (int)pendingBytes;
		}
	}

	/**
	 * resets the progress bar to zero.
	 */
	public void resetProgressBar() {
		if(progressBar != null) {
			bytesDone = 0;
			progressBar.setValue((int)bytesDone);
			pendingBytes = 0;
		}
	}

	/**
	 * Removes entries from the front of the queue: any entry that is not an EventDraw, such as a
	 * timer, goes outright, and a scene only if the root draw area records it as done; it stops at
	 * the first unfinished scene.
	 */
	private void pruneFinishedSequences() {
		EventDraw draw;

		while(childSequences.size() > 0)
		{
			draw = null;

			ChildSequence sequence = childSequences.get(0);
			if(sequence instanceof EventDraw) {
				draw = (EventDraw) sequence;
				if(!isEventDone(draw))
					break;
			}
			childSequences.remove(0);
		}
	}
	/* (non-Javadoc)
	 * @see org.synorel.iset.isetdisplayer.ItemDraw#setActive(boolean)
	 */
	@Override
	public synchronized void setActive(boolean active) {
		// Activation resumes at the first unfinished scene, so a scene completed in an earlier
		// pass is not replayed; if nothing is left, this object reports itself finished to its
		// parent at once.
		if(active) {
			super.setMemberActive(true);//make sure that we don't call super.setActive() without testing state first.
			pruneFinishedSequences();
			ChildSequence sequence;

			if(childSequences.size() > 0) {
				sequence = childSequences.get(0);
				if(sequence instanceof EventDraw)
					currentEvent = (EventDraw) sequence;

				activeSequence = sequence;

				sequence.setActive(active);
			}
			else if(this.getParentSequence() != null)
				this.getParentSequence().childFinished(this);
		}
		else {
			// Only acts when currently active: it empties the queue, so a later activation has
			// nothing to run until instructions are executed again, and it stops the running
			// child.
			if(isActive()) {
				super.setMemberActive(false);//make sure that we don't call super.setActive() without testing state first.
				childSequences.removeAllElements();
				if(activeSequence != null) {
					activeSequence.setActive(false);
				}
			}
		}
		super.setMemberActive(active);//make sure that we don't call super.setActive() without testing state first.
	}

	private boolean isEventDone(EventDraw draw) {
		Boolean eventState;
		// Done state is kept in the root draw area keyed by sequence id, so it outlives this
		// queue; only an exact TRUE counts as done.
		eventState = (Boolean) getRootDrawArea().getStateOfEvent(draw.getSequenceId());
		if(eventState == null || !eventState.equals(Boolean.TRUE))
			return false;

		return true;
	}

	private void markEventDone(EventDraw draw) {
		getRootDrawArea().setStateOfEvent(currentEvent.getSequenceId(), Boolean.TRUE);
	}

	/* (non-Javadoc)
	 * @see org.synorel.iset.isetdisplayer.ParentSequence#childFinished(org.synorel.iset.isetdisplayer.ChildSequence)
	 */
	@Override
	public synchronized void childFinished(ChildSequence childSequence) {
		// Completions that arrive while inactive are ignored, which also covers children stopped
		// by setActive(false).
		if (!(isActive()))
			return;

		ChildSequence nextSequence;

		// A finished sound flushes its pending bytes so the bar covers the sound's full length.
		if(childSequence instanceof SoundDraw) {
			if(progressBar != null){
				bytesDone += pendingBytes ;
				progressBar.setValue((int)bytesDone);
				pendingBytes=0 ;
			}
		}
		if(childSequences.size() > 0)
		{
			nextSequence = null;
			// The head is removed whichever child reported, so completions must arrive in queue
			// order.
			childSequences.remove(0);

			childSequence.setSequenceParent(null);

			if(childSequences.size() > 0) {
				nextSequence = childSequences.get(0);
				// The previous scene is marked done only when the next entry is a scene, so in a
				// queue of scene, timer, scene the first scene is marked when the timer ends.
				if(nextSequence instanceof EventDraw) {
					if(currentEvent != null)
						markEventDone(currentEvent);
					currentEvent = (EventDraw) nextSequence;

				}
				activeSequence = nextSequence;
				nextSequence.setActive(true);
				this.getParentPane().repaint(this.getBounds());
			}
			else if(getParentSequence() != null) {
				activeSequence = null;
				this.getParentSequence().childFinished(this);
			}
		}
	}

	public int getDrawAreaWidth() {

		int totalWidth = maxEventWidth;

		if (progressBox != null) {
			int pbWidth = progressBox.getDrawAreaWidth() ;
			totalWidth = Math.max(totalWidth,pbWidth);
		}
		return totalWidth;
	}

	/**
	 * With a tallest scene of 300, a spacing of 2 lines and a unit line height of 15, the height
	 * is 300 + 30 plus the box height.
	 */
	public int getDrawAreaHeight() {

		int totalHeight = maxEventHeight;

		if (progressBox != null) {
			// add the bar...

			totalHeight += progressBarData.getVerticalLineSpacing()*getUnitLineHeight() ;
			totalHeight += progressBox.getDrawAreaHeight();
		}
		return totalHeight;
	}

	/**
	 * The result is a byte count, not a time: the PCM byte length of each audio file in the list,
	 * the same unit bytesRead reports. Files the resolver cannot supply are skipped, and any read
	 * failure becomes a DisplayException naming the file.
	 */
	public int getTotalDurationOfAudioData(Vector events) throws DisplayException {
		int duration = 0;
		for (int n = 0; n < events.size(); n++) {
			InstructionBase inst = (InstructionBase) events.elementAt(n);
			if (inst.getInstructionTask() == PLAY_MEDIA) {
				AudioFile aFile = (AudioFile) inst;
				String audioFileName = aFile.getAudioFileName();
				try {
					Object aStrm = getRootDrawArea().getDataResolver().getData(audioFileName);
					if (aStrm != null) {
						if (aFile.getAudioFormat() != WAV_DATA) { // read the resolved data into memory
							byte[] audioData = IsetUtil.readAllData(getRootDrawArea().getDataResolver().getData(audioFileName));
							duration += (int)AudioUtil.getPCMTotalBytes(SoundDraw.getAudioFormat(aFile), audioData);
						} else { // measure the file from the working directory
							// WAV files are measured from the file under the process working
							// directory, using its length instead of loading it into memory.
							FileDataResolver resolver = new FileDataResolver(System.getProperty("user.dir"));
							File theFile = resolver.getDataFile(audioFileName);
							duration += (int)AudioUtil.getPCMTotalBytes(SoundDraw.getAudioFormat(aFile),
									new BufferedInputStream(new FileInputStream(theFile)), theFile.length());
						}
					}
				} catch (Exception e) {
					throw new DisplayException("Unable to read audio Stream " + audioFileName,e);
				}
			}
		}
		return duration;
	}

	/**
	 * Only scenes whose data allow a progress bar contribute, so the bar's maximum matches the
	 * audio it will track.
	 */
	private int sumAudioProgressDuration(Vector events) throws DisplayException {
		int totalDuration = 0 ;
		Enumeration eventsE = events.elements();
		while (eventsE.hasMoreElements()) {
			InstructionBase inst = (InstructionBase) eventsE.nextElement();
			if (inst.getInstructionTask() == PAINT_SCENE) {
				SceneData sceneData = (SceneData) (Object) inst;
				if(!sceneData.canDisplayAudioProgressBar()){
					continue ;
				}
				totalDuration += getTotalDurationOfAudioData(inst.getInstructionData());
			}
		}
		return totalDuration;
	}

	public void executeInstruction(InstructionBase instruction)
			throws DisplayException {
		// Marks the object inactive while the queue is built, without running setActive's start
		// logic.
		super.setMemberActive(false);//make sure that we don't call super.setActive() without testing state first.
		// keep track in an internal vector.
		// This must be maintained in time-order
		Vector instructions = instruction.getInstructionData();
		Enumeration instrE = instructions.elements();
		while (instrE.hasMoreElements()) {
			InstructionBase inst = (InstructionBase) instrE.nextElement();
			switch (inst.getInstructionTask()) {
			case PAINT_SCENE:
			{
				// add as a new sequence.
				EventDraw event = new EventDraw(getnAvailableWidth()-getLeftMargin()-getRightMargin());
				event.setParentDrawArea(this);
				event.setParentPanel(this.getParentPane());
				event.setParentEvent(this);
				event.setActive(false);
				event.setSequenceParent(this);
				addToSequenceList(event);

				event.executeInstruction(inst);
				// The largest scene sizes reserve the same area for every scene, so switching
				// scenes does not move the progress bar.
				maxEventHeight = Math.max(maxEventHeight, event.getDrawAreaHeight());
				maxEventWidth = Math.max(maxEventWidth, event.getDrawAreaWidth());
				getDrawObjects().add(event);
				// a scene may provide a timer that runs as its own sequence.
				ChildSequence timer = event.getSceneTimer();
				if (timer != null) {
					addToSequenceList(timer);
				}

			}
			break ;
			case PAINT_PROGRESS_BAR:
				// The sum covers the whole instruction list, so scenes listed after this
				// instruction still count; with no measurable audio no bar is built and
				// progressBox stays null, which keeps the bar out of size and draw calculations.
				progressBarData = (ProgressBarData) (Object) inst;
				// find the total audio duration
				int progressBarDuration = sumAudioProgressDuration(instructions) ;
				if (progressBarDuration != 0) {
					createProgressBar(progressBarDuration) ;
				}
			}
		}

	}


	private void createProgressBar(int progressBarDuration) throws DisplayException {
		// The maximum is the total PCM byte count, so bytesDone maps straight onto the bar's
		// value.
		progressBar = new JProgressBar(0, progressBarDuration) ;

		progressBar.setBorderPainted(false) ;
		getParentPane().add(progressBar) ;
		// Zero cell spacing keeps the filled part of the bar continuous.
		BasicProgressBarUI aProgressBarUI = new BasicProgressBarUI()
		{
			protected int getCellSpacing() {
				return 0 ;
			}
		};

		progressBar.setBorderPainted(true) ;
		progressBar.setForeground(progressBarData.getBarForeColor());
		progressBar.setBackground(progressBarData.getBarBackColor());
		progressBar.setUI(aProgressBarUI) ;
		int barGap = progressBarData.getBarGap() ;

		// box around the bar, padded by the bar gap
		InstructionBox pbInst = new InstructionBox(0,null,Color.black, progressBarData.getPaneBackColor(), null, false, 15002,
				2,Color.black,0,0,barGap,barGap,barGap,barGap,false,true,false,true,0,0,0,0,null);

		// The box spans the same width as the scenes and holds the bar as its only draw object.
		progressBox = new GradientBox(getnAvailableWidth()-getLeftMargin()-getRightMargin()) ;
		progressBox.setParentDrawArea(this);
		progressBox.setParentPanel(this.getParentPane());
		progressBox.executeInstruction(pbInst);

		progressComponent = new ComponentDraw(progressBar) ;
		progressComponent.setParentDrawArea(this);
		progressComponent.setParentPanel(getParentPane()) ;

		// Bar width and height come in units and are scaled here by the unit width.
		progressComponent.setCompWidth(progressBarData.getBarWidth()*getUnitWidth());
		progressComponent.setCompHeight(progressBarData.getBarHeight()*getUnitWidth());
		progressComponent.setAscent(progressBarData.getBarHeight()*getUnitWidth());
		progressComponent.setDescent(0);
		progressBox.addDrawObject(progressComponent);

		bytesDone = 0;
	}


	public void draw(Graphics g) {
		if(!canDraw())
					return ;
		// drawWidth is at least the widest scene, so the centring offsets below are never
		// negative.
		int drawWidth = getDrawAreaWidth() ;

		if (currentEvent != null) {
			// With drawWidth 400, maxEventHeight 300 and a scene 300 wide and 240 high, the scene
			// starts at x + 50 and y + 30.
			int eventHeight = currentEvent.getDrawAreaHeight() ;
			int eventWidth = currentEvent.getDrawAreaWidth() ;
			// Center the events on the drawing area...
			currentEvent.setStartPoint(getPtStartPoint().x + (drawWidth-eventWidth)/2,getPtStartPoint().y + (maxEventHeight-eventHeight)/2) ;
			currentEvent.draw(g);

			// Space for the bar is reserved below the tallest scene, but the bar is drawn only for
			// scenes that allow it.
			if (progressBox != null && currentEvent.canDisplayAudioProgressBar()) {
				int verticalLineSpacing =  progressBarData.getVerticalLineSpacing()*getUnitLineHeight() ;
				int pbWidth = progressBox.getDrawAreaWidth() ;

				int pbY = getPtStartPoint().y + maxEventHeight + verticalLineSpacing ;
				int pbX = getPtStartPoint().x + (drawWidth-pbWidth)/2 ;
				progressBox.setStartPoint(pbX,pbY);
				progressBox.draw(g) ;
			}

		}
	}

	public String getVoiceText() {
		return null;
	}
	/**
	 * Renumbers every queued child, so ids given by addToSequenceList before the prefix was set
	 * are replaced.
	 */
	public void setSequnceId(String sequenceId) {
		this.sequenceId = sequenceId;
		for(int i = 0; i < childSequences.size(); i++) {
			ChildSequence cs = childSequences.get(i);
			cs.setSequnceId(this.sequenceId + (i+1));
		}

	}
	public String getSequenceId() {
		return sequenceId;
	}

	/**
	 * Box that fills its bounds with the progress bar's gradient before drawing.
	 *
	 *
	 */
	private class GradientBox extends BoxDraw {
		public GradientBox(int drawWidth) throws DisplayException {
			super (drawWidth) ;
		}

		public void draw(Graphics g) {
			// Paints a left-to-right gradient over the box bounds, restores the previous paint,
			// then marks the box transparent before the normal box drawing.
			if (progressBarData.isGradient()) {
				Rectangle pbBounds = this.getBounds();
			    	Point p1 = new Point((int) pbBounds.getX(), (int) pbBounds.getY());
			    	Point p2 = new Point((int) pbBounds.getX() + pbBounds.width, (int) pbBounds.getY());
			    	GradientPaint paint = new GradientPaint(p1, progressBarData.getGradientStartColor(), p2, progressBarData.getGradientEndColor());
			    	Paint oldPaint = ((Graphics2D) g).getPaint();
			    	((Graphics2D) g).setPaint(paint);
			    	((Graphics2D) g).fill(pbBounds);
			    	((Graphics2D) g).setPaint(oldPaint);
			    	this.setTransparent(true);
			}
			super.draw(g);
		}
	}

}
