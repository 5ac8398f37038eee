/*
 * Runs a timed preparation phase followed by a timed audio recording phase, and lays out the
 * labels and timer shown for them. executeInstruction stores the capture data. It builds the label
 * rows and the optional elapsed-time display through executeSubInstruction, and it builds draw
 * objects for the pre- and post-preparation directions. getEventSequencer then queues this box,
 * those draws, a preparation runner when preparation time is positive, and a recording runner. The
 * recording runner opens the audio response output and starts a SpeechStreamReader thread that
 * copies recorder bytes into it. It then counts down the response time, stops the reader and
 * reports the byte count to the response handler.
 */
package org.synorel.iset.isetdisplayer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.synorel.audiodsp.AudioDSPListener;
import org.synorel.ibt.plugin.client.AudioServices;
import org.synorel.ibt.plugin.client.DataServices;
import org.synorel.ibt.plugin.client.UtilityServices;
import org.synorel.iset.audio.AudioUtil;
import org.synorel.iset.common.AudioItemResponse;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.ParagraphData;
import org.synorel.iset.instructionset.TextData;
import org.synorel.iset.instructionset.TimeLabel;
import org.synorel.iset.instructionset.TimerAppletData;
import org.synorel.iset.instructionset.VideoCaptureData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is an implementation of the video capture.
 */
public class VideoCapture extends BoxDraw {
	/**
	 * System property holding the pre-record delay limit in milliseconds, read on each recording.
	 * When unset it defaults to 3000; a non-numeric value makes Integer.parseInt throw
	 * NumberFormatException inside playRecord.
	 */
	public static final String PROPNAME_PRERECORD_TIMEOUT_MILLIS =
		"org.synorel.iset.isetdisplayer.VideoCapture.preRecordTimeoutMillis";

	/**
	 * Set first in executeInstruction, before sub-instructions run, because the label rows read
	 * the preparation and response times from it.
	 */
	private VideoCaptureData captureData;
	/**
	 * Its applet text reaches timerDraw only if this label's sub-instruction is processed before
	 * the timer applet's.
	 */
	private TimeLabel preLabel;
	private TimeLabel postLabel;
	/**
	 * When null, the timer counts down, because isCountingUp returns false.
	 */
	private TimerAppletData timerApplet;
	/**
	 * Null when there is no displayable timer applet; the runners and the timer listener check for
	 * null before using it.
	 */
	private ElapsedTimeDraw timerDraw;
	/**
	 * Created lazily by the first addTimeLabelRow call and holds one row per displayed time label.
	 */
	private TableGrid tableGrid;
	/**
	 * Null when the capture data has no pre-preparation direction, in which case getEventSequencer
	 * queues nothing for it.
	 */
	private java.util.Vector<ItemDraw> prePrepDraws;
	private java.util.Vector<ItemDraw> postPrepDraws;
	/**
	 * Replaced on each startRecording. playRecord reads its byte count, and stopRecording and
	 * resetDrawArea use it to shut the copy thread down.
	 */
	private SpeechStreamReader streamReader = null;
	private static final Logger logger = LoggerFactory.getLogger(VideoCapture.class);




	/**
	 * One thread per phase: preRecord true runs the preparation countdown, false runs the
	 * recording. Deactivation ends the running IsetTimer so blockUntilFinish returns; the isActive
	 * checks that follow then skip the remaining steps and childFinished.
	 */
	private class RecordPhaseRunner extends Thread implements ChildSequence {
		private boolean preRecord = true;
		private ParentSequence parentSequence;
		private boolean active;
		private IsetTimer timer;

		private RecordPhaseRunner(boolean preRecord) {
			super("TimeApletRunner");
			this.preRecord = preRecord;
		}

		public void setSequenceParent(ParentSequence parentSequence) {
			this.parentSequence = parentSequence;
		}

		public void setSequnceId(String id) {
		}

		public String getSequenceId() {
			return "";
		}

		/**
		 * Activating calls Thread.start, and a Thread can be started only once, so each runner may
		 * be activated a single time. Deactivating an active runner ends a live timer so the
		 * blocked runner thread can continue.
		 */
		public synchronized void setActive(boolean active) {
			if (active) {
				this.active = true;
				logger.debug("Timer Applet thread invoked ..");
				start();
			}
			else if (this.active) {
				this.active = false;
				if ((timer != null) && timer.isAlive()) {
					logger.debug("Killing Timer Applet thread ..");
					timer.endTimer();
					timer = null;
				}
			}
			this.active = active;
		}

		/**
		 * Synchronized so the runner thread sees the flag set from the sequencer's calls.
		 */
		public synchronized boolean isActive() {
			return this.active;
		}

		public int getEventOrderNo() {
			return 0;

		}

		/**
		 * Blocks the calling runner thread for the duration given in seconds, or until
		 * setActive(false) ends the timer. Each tick updates and repaints the timer display.
		 */
		private void runTimer(final int duration,
					 	final boolean countUp) {
			IsetTimer.TimerUpdateListner listner =
				new IsetTimer.TimerUpdateListner() {
					public void timeUpdate(int seconds) {
						if (timerDraw != null) {
							if (countUp) {
								// When counting up, the shown value is duration minus the reported
								// seconds: with a 60 second duration and 45 reported, 15 is shown.
								timerDraw.setElapsedSeconds(duration - seconds);
							}
							else {
								timerDraw.setElapsedSeconds(seconds);
							}
							// Repaints only the timer's bounds instead of the whole pane.
							getParentPane().repaint(timerDraw.getBounds());
						}
					}

					public void timerCompleted() {
					}
				};
			timer = new IsetTimer(duration, listner);
			timer.startTimer();
			timer.blockUntilFinish();
			// Cleared so a later setActive(false) does not try to end a timer that has already
			// finished.
			timer = null;
		}

		private void runPreparation() {
			logger.debug("Speech capture startPrep() entered");
			getRootDrawArea().startOfInstruction(InstructionListener.PREP_TIME, null);
			if (timerDraw != null) {
				// During preparation both the time and the text are shown; the recording phase
				// hides the text.
				timerDraw.setShowTime(true);
				timerDraw.setShowText(true);
			}
			runTimer(preparationTime(), isCountingUp());
			logger.debug("Speech capture startPrep() exited");
		}

		private void endPreparation() {
			logger.debug("Speech capture endPrep() entered");
			// The stimulus replacement is applied before the PREP_TIME end notification is sent.
			if (captureData.getStimulusReplacement() != null) {
				ParagraphData pData = captureData.getStimulusReplacement();
				getRootDrawArea().replaceSetLeaderStimulusData(pData);
			}
			getRootDrawArea().endOfInstruction(InstructionListener.PREP_TIME, null);
			// Tells the parent sequence that this child is done so the next queued item can run.
			parentSequence.childFinished(this);
			logger.debug("Speech capture endPrep() exited");
		}

		/**
		 * Rechecks isActive between steps, so deactivation during the countdown skips
		 * endPreparation and the childFinished call.
		 */
		public void runSegment() {
			if (isActive()) {
				runPreparation();
			}
			if (isActive()) {
				endPreparation();
			}
		}



		/**
		 * A response time of zero or less skips recording entirely; the runner then only reports
		 * that it has finished.
		 */
		public void playRecord()
		{
			if (responseTime() > 0) {

				// Taken before the output stream is opened, so the measured delay covers opening
				// the stream, the first response report and starting the recorder.
				final long preRecordStartTime = System.currentTimeMillis();

				//----- Timer Start
				if (timerDraw != null) {
					timerDraw.setShowTime(true);
					timerDraw.setShowText(false);
				}

				logger.info("VideoCapture.playRecord() Opening the output stream");
				DataServices.DataOutput outStream =
						getRootDrawArea().getTokenResolver().getAudioResponseDataOutput();
				Object responseId = outStream.getDataId();
				// Registers the response id with a zero byte count before any audio is captured.
				AudioItemResponse resp = new AudioItemResponse(responseId, 0L);
				BaseRespHandler responseHandler = getRootDrawArea().getResponseHandler();
				responseHandler.userResponseChanged(resp);
				logger.info("VideoCapture.playRecord() output stream Opened");

				// Failures inside startRecording go to fatalError, and the method returns
				// normally.
				startRecording(outStream.getOutputStream());



				//----- Timer Run
				getRootDrawArea().startOfInstruction(InstructionListener.RECORDING, null);


				// warn when opening the recorder took longer than the configured limit
				final int prerecordTimeoutMillis = Integer.parseInt(
						System.getProperty(PROPNAME_PRERECORD_TIMEOUT_MILLIS, "3000"));
				// For example, 3500 ms elapsed against the default 3000 ms limit logs an error
				// and, when utility services exist, also sends it to the server.
				final long preRecordElapsedMillis = System.currentTimeMillis() - preRecordStartTime;
				logger.debug("PreRecord elapsed time: " + preRecordElapsedMillis + " millis (limit: " + prerecordTimeoutMillis + ")");
				if (preRecordElapsedMillis > prerecordTimeoutMillis) {
					final String errMsg = "WARNING: PreRecord elapsed timeout (" + prerecordTimeoutMillis + " millis) expired: " + preRecordElapsedMillis + " millis";
					logger.error(errMsg);
					final UtilityServices uts = getRootDrawArea().getUtilityServices();
					if (uts != null) {
						uts.logToServer(errMsg);
					}
				}

				runTimer(responseTime(), isCountingUp());
				// The RECORDING end notification and the final byte count are only sent when the
				// phase was not deactivated.
				if (isActive()) {
					getRootDrawArea().endOfInstruction(InstructionListener.RECORDING, null);
				}

				//----- Stop Recording
				stopRecording();

				if (isActive()) {
					// The second response carries the total number of bytes the reader copied
					// under the same response id.
					responseHandler.userResponseChanged(new AudioItemResponse(responseId, streamReader.getBytesRead()));
				}

			}
			if (isActive()) {
				parentSequence.childFinished(this);
			}
		}

		public void run() {
			logger.debug("Timer Applet thread entered..");
			if (preRecord) {
				runSegment();
			}
			else {
				playRecord();
			}
		}
	}


	/**
	 * Counts down unless a timer applet exists and asks for counting up.
	 */
	private boolean isCountingUp() {
		return (timerApplet == null) ? false
				: timerApplet.isCountDirectionUp();
	}

	/**
	 * Seconds, as passed to runTimer and to the label row; requires captureData to be set.
	 */
	private int preparationTime() {
		return captureData.getPreparationTime();
	}

	private int responseTime() {
		return captureData.getResponseTime();
	}

	public VideoCapture(int nLimitWidth) throws DisplayException {
		super(nLimitWidth);
	}
	
	public int getDrawAreaAlignment() {
		return CENTER_ALIGN;
	}

	/**
	 * Handles the two time-label tasks and the timer-applet task; any other task is ignored.
	 */
	public void executeSubInstruction(InstructionBase parsedData)
			throws DisplayException {

		switch (parsedData.getInstructionTask()) {
			case PAINT_PREPARATION_TIME:
				preLabel = (TimeLabel) parsedData;
				if (preLabel.canDisplayInfoLabels()) {
					addTimeLabelRow(preLabel, preparationTime());
				}
				break;
			case PAINT_RESPONSE_TIME:
				postLabel = (TimeLabel) parsedData;
				if (postLabel.canDisplayInfoLabels()) {
					addTimeLabelRow(postLabel, responseTime());
				}
				break;
			case PAINT_TIMER_APPLET:
				timerApplet = (TimerAppletData) parsedData;
				if (timerApplet.canDisplayTimerApplet()) {
					timerDraw = new ElapsedTimeDraw();
					timerDraw.setParentDrawArea(this);
					timerDraw.setParentPanel(getParentPane());
					timerDraw.setElapsedSeconds(0);
					// The labels' applet texts are copied only if those labels were already
					// processed; later labels do not update timerDraw.
					if (preLabel != null) {
						timerDraw.setText(preLabel.getAppletText());
					}
					if (postLabel != null) {
						timerDraw.setAltText(postLabel.getAppletText());
					}
					// The time stays hidden until a phase runner switches it on.
					timerDraw.setShowTime(false);
					getDrawObjects().add(timerDraw);
				}
				break;
		}
	}

	public void executeInstruction(InstructionBase parsedData)
			throws DisplayException {

		captureData = (VideoCaptureData) parsedData;
		executeSubInstructions(parsedData.getInstructionData());
		InstructionBase prePrepDirection = captureData.getPrePrepDirection();
		if (prePrepDirection != null) {
			java.util.Vector subinstr = prePrepDirection.getInstructionData();
			prePrepDraws = new java.util.Vector<ItemDraw>();
			for (int i = 0; i < subinstr.size(); i++) {
				InstructionBase subIns =
						(InstructionBase) subinstr.elementAt(i);
				// Each sub-instruction of the direction becomes one draw object, kept in the same
				// order.
				prePrepDraws.add(constructDrawObject(subIns));
			}
		}

		InstructionBase postPrepDirection = captureData.getPostPrepDirection();
		if (postPrepDirection != null) {
			java.util.Vector subinstr = postPrepDirection.getInstructionData();
			postPrepDraws = new java.util.Vector<ItemDraw>();
			for (int i = 0; i < subinstr.size(); i++) {
				InstructionBase subIns =
						(InstructionBase) subinstr.elementAt(i);
				postPrepDraws.add(constructDrawObject(subIns));
			}
		}
		// Runs after every label row has been added, so the cells of all rows are sized together.
		if (tableGrid != null) {
			tableGrid.synchronizeCellDimensions();
		}
	}

	/**
	 * Builds a new sequencer with new runners on each call. The preparation runner is omitted when
	 * preparation time is zero or less, while the recording runner is always queued.
	 */
	public ChildSequence getEventSequencer() {
		EventSequencer sequencer = new EventSequencer(0);
		sequencer.addToSequenceList(this);
		if (prePrepDraws != null) {
			sequencer.addToSequenceList(prePrepDraws);
		}

		if (preparationTime() > 0) {
			sequencer.addToSequenceList(new RecordPhaseRunner(true));
		}

		if (postPrepDraws != null)
			sequencer.addToSequenceList(postPrepDraws);

		sequencer.addToSequenceList(new RecordPhaseRunner(false));
		return sequencer;
	}

	/**
	 * A null stream throws inside the try block and, like every failure here, is reported through
	 * fatalError instead of being thrown to the caller.
	 */
	private void startRecording(OutputStream out) {
		try {
			logger.info("Speech Capture ->Recording start called ");
			if (out == null) {
				throw new IllegalStateException("Record out stream must not be null.");
			}
			final UtilityServices utilityServices = getRootDrawArea().getUtilityServices();
			if (utilityServices != null) {
				final AudioServices audioServices = utilityServices.getAudioServices();
				if (audioServices != null) {
					// The recorder's DSP listener is set only when both utility and audio services
					// are available.
					AudioUtil.setRecorderDSPListener((AudioDSPListener) audioServices.getDSPListener(3));
				}
			}
			// The recorder is started in the default format before its data stream is fetched and
			// handed to the reader thread.
			AudioUtil.record(AudioUtil.AudioDataFormat.getDefaultRecordFormat());
			InputStream in = AudioUtil.getAudioDataStreamRecorder();

			streamReader = new SpeechStreamReader(in, out);
			if (!AudioUtil.isSkipThreadPriorityRecord()) {
				streamReader.setPriority(AudioUtil.getThreadPriorityRecord());
			}
			streamReader.start();
			logger.info("Speech Capture ->Recording started ");
		}
		catch (Exception exc) {
			getRootDrawArea().fatalError("Unable to start the recorder ", exc);
		}
	}

	/**
	 * Requests the stop before closing the recorder, so the reader treats the IOException caused
	 * by the close as expected. It waits up to 5 s for the reader, then clears its running flag
	 * and waits 2 s more. If the reader is still alive, it interrupts it and reports a fatal
	 * error.
	 */
	private void stopRecording() {
		try {
			logger.info("Speech Capture ->Recording end called ");
			if (AudioUtil.isRunningRecorder()) {
				logger.debug("Closing Audio recorder");
				if (streamReader != null) {
					streamReader.requestStop();
				}
				AudioUtil.recorderClose();
			}
			if ((streamReader != null) && streamReader.isRunning()) {
				logger.debug("Waiting for stream reader thread to complete");
				streamReader.join(5 * 1000L);
				if (streamReader.isAlive()) {
					logger.error("Audio Capture StreamReaderThread did not finish.");
					streamReader.stopReading();
					streamReader.join(2 * 1000L);
					if (streamReader.isAlive()) {
						streamReader.interrupt();
						throw new Exception("Unabled to stop stream reader thread.  Thread has been interrupted.");
					}
				}
			}
			logger.info("Speech Capture ->Recording ended ");
		}
		catch (Exception exc) {
			getRootDrawArea().fatalError("Unable to stop the recording ", exc);
		}
	}


	/**
	 * A recorder left running is stopped before the base reset.
	 */
	public void resetDrawArea() {
		if ((streamReader != null) && streamReader.isRunning()) {
			logger.error("Recorder was not closed before resetDrawArea()");
			stopRecording();
		}
		super.resetDrawArea();
	}


	



	/**
	 * Copies the label's colours, font, border, padding, underline and string into a new TextData.
	 */
	private TextData createLabelText(TimeLabel label) {

		return new TextData(1008, label.getInstructionData(),
				label.getForeColor(), label.getBackColor(), label.getItemFont(),
				label.isBackColorTransparent(), label.getBorderType(), label.getBorderWidth(),
				label.getBorderColor(), label.getString(), label.getPadding(),
				label.getUnderLineType(), label.isUnderline(), 0, label.getBookMarkString());
	}

	/**
	 * Copies recorder input into the response output until it is stopped, reaches end of stream or
	 * hits an error. The finally block closes both streams in every case.
	 */
	private class SpeechStreamReader extends Thread {
		private final InputStream input;
		/**
		 * Checked only before each read, so clearing it does not unblock a read already in
		 * progress.
		 */
		private boolean running = true;
		private final OutputStream output;
		/**
		 * Atomic because playRecord reads the count from a different thread.
		 */
		private final AtomicLong bytesRead = new AtomicLong();
		/**
		 * Set by requestStop before the recorder is closed, so a read failure after that point
		 * ends the thread quietly.
		 */
		private final AtomicBoolean stopRequested;




		private SpeechStreamReader(InputStream in, OutputStream out) {
			super("Speech Capture Thread");
			this.input = in;
			if (out == null) {
				throw new IllegalStateException("Record output stream must not be null.");
			}
			this.output = out;
			this.stopRequested = new AtomicBoolean(false);
		}

		public void requestStop() {
			stopRequested.set(true);
		}
		private synchronized void stopReading() {
			running = false;
		}

		private synchronized boolean isRunning() {
			return running;
		}

		public long getBytesRead() {
			return bytesRead.get();
		}

		public void run() {
			// Sized from the record format's buffer size; each read fills at most one buffer.
			final byte[] buffer = new byte[AudioUtil.AudioDataFormat.getRecordBufferSize()];

			logger.info("SpeechStreamReaderThread.run() entered. Priority: " + Thread.currentThread().getPriority() + "; buffer size: " + buffer.length);
			try {
				while (isRunning()) {
					int nBytesRead;
					try {
						nBytesRead = input.read(buffer, 0, buffer.length);
					}
					catch (IOException ie) {
						// Closing the input stream will trigger an IOException that we should ignore
						if (stopRequested.get() || "Stream closed".equals(ie.getMessage())) {
							logger.debug("Safe IOException in stream reader.");
							return;
						}
						else {
							getRootDrawArea().fatalError("Exception while reading/writing captured stream", ie);
							return;
						}
					}
					// A read result of -1 means end of stream; returning lets the finally block
					// close both streams.
					if (nBytesRead != -1) {
						// Counted before the write, so bytes from a failed write are still
						// included in the total.
						bytesRead.getAndAdd(nBytesRead);
						try {
							output.write(buffer, 0, nBytesRead);
						}
						catch (IOException ie) {
							try {
								input.close();
							}
							catch (IOException ie2) {
								logger.error("Error closing speech Output Stream", ie2);
							}
							running = false;
							getRootDrawArea().fatalError("Exception while writing to audio stream", ie);
							return;
						}
					}
					else {
						return;
					}
				}
			}
			finally {
				try {
					logger.info("Closing speech capture inputstream.");
					input.close();
					logger.info("speech capture inputstream closed");
					logger.info("Closing speech Output Stream");
					output.close();
					logger.info("Speech Output Stream Closed");
				}
				catch (IOException ie) {
					// A failure while closing either stream is reported through fatalError.
					getRootDrawArea().fatalError("Exception while closing captured stream", ie);
				}
			}
		}
	}

 

	/**
	 * On the first call, creates the table and sets its column gap from that label's display point
	 * gap times the unit width. Each call adds a row with a left-aligned label cell and a count
	 * cell sized to the remaining width. For example, with 400 available and a 120-wide label, the
	 * count cell gets 280.
	 */
	private void addTimeLabelRow(TimeLabel label, int seconds) throws DisplayException {
		if (tableGrid == null) {
			tableGrid = new TableGrid(getnAvailableWidth());
			tableGrid.setParentDrawArea(this);
			tableGrid.setParentPanel(getParentPane());
			tableGrid.setColumnGap((int)(label.getDisplayPointGap() * this.getUnitWidth()));
			getDrawObjects().add(tableGrid);
		}
		tableGrid.createRow();
		BaseCell labelCell = new BaseCell(getnAvailableWidth());
		labelCell.setEnableAlignment(false);
		labelCell.setTransparent(true);
		labelCell.setHorzAlignment(LEFT_ALIGN);
		labelCell.setParentDrawArea(this);
		labelCell.setParentPanel(getParentPane());
		labelCell.executeSubInstruction(createLabelText(label));
		tableGrid.addToLastRow(labelCell);
		int textWidth = labelCell.getDrawAreaWidth();
		BaseCell textCell = new BaseCell(getnAvailableWidth() - textWidth);
		textCell.setParentDrawArea(this);
		textCell.setParentPanel(getParentPane());
		textCell.executeSubInstruction(createCountText(label, seconds));
		tableGrid.addToLastRow(textCell);
	}

	/**
	 * Builds text such as "30 " followed by the label's plural seconds text. On any exception it
	 * reports a fatal error and returns null.
	 */
	private TextData createCountText(TimeLabel label, int seconds) {

		try {
			return new TextData(1008, label.getInstructionData(),
					label.getForeColor(), label.getBackColor(), label.getFont(),
					false, 15001, 0, null, seconds 
					+ " " + label.getPluralSecondsText(), 0, 13001, 
					false, null);
		}
		catch (Exception exc) {
			getRootDrawArea().fatalError("Error in Speech capture ", exc);
			return null;
		}

	}


}
