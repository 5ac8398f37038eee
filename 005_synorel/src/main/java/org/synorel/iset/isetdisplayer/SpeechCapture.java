/*
 * Lays out a speech-response box and drives its timed preparation and recording phases.
 * executeInstruction stores the capture data, hands its instruction data to
 * executeSubInstructions, then turns the optional pre- and post-preparation directions into draw
 * objects. Label instructions add rows to a lazily built grid, and the timer applet instruction
 * adds a countdown/count-up display. getEventSequencer orders these parts: the box, the pre-prep
 * draws, a preparation runner when the preparation time is positive, the post-prep draws, and a
 * recording runner. The recording runner streams recorder audio into the response output through a
 * copier thread, then reports the copied byte count as the response.
 */
package org.synorel.iset.isetdisplayer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;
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
import org.synorel.iset.instructionset.SpeechCaptureData;
import org.synorel.iset.instructionset.TextData;
import org.synorel.iset.instructionset.TimeLabel;
import org.synorel.iset.instructionset.TimerAppletData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpeechCapture extends BoxDraw {
  /**
   * System property holding the longest allowed delay before recording starts, in milliseconds.
   * runRecordingPhase reads it with a default of 3000 and parses it with Integer.parseInt, so a
   * non-numeric value throws NumberFormatException.
   */
  public static final String PROPNAME_PRERECORD_TIMEOUT_MILLIS =
      "org.synorel.iset.isetdisplayer.SpeechCapture.preRecordTimeoutMillis";
  /**
   * Set by executeInstruction; the time getters and both runner phases read it, so it must be set
   * before any of them run.
   */
  private SpeechCaptureData captureData;
  private TimeLabel prepLabel;
  private TimeLabel responseLabel;
  private TimerAppletData timerAppletData;
  private TimerAppletDraw timerApplet;
  private TableGrid layoutGrid;
  /**
   * Stay null when the capture data has no matching direction, and getEventSequencer then leaves
   * them out of the sequence.
   */
  private Vector<ItemDraw> prePrepDraws;
  private Vector<ItemDraw> postPrepDraws;
  /**
   * Created by each startRecording call and read by stopRecording, resetDrawArea and the recording
   * runner, which runs on its own thread.
   */
  private AudioStreamCopier streamCopier;

  private static final Logger logger = LoggerFactory.getLogger(SpeechCapture.class);

  public SpeechCapture(int availableWidth) throws DisplayException {
    super(availableWidth);
  }

  private int getPreparationTime() {
    return captureData.getPreparationTime();
  }

  private int getResponseTime() {
    return captureData.getResponseTime();
  }

  /**
   * Is false when no timer applet instruction was seen, so runTimer then shows elapsed seconds
   * counting up.
   */
  private boolean isCountingDown() {
    return timerAppletData != null && !timerAppletData.isCountDirectionUp();
  }

  @Override
  public ChildSequence getEventSequencer() {

    EventSequencer sequencer = new EventSequencer(0);
    sequencer.addToSequenceList(this);

    if (prePrepDraws != null) {
      sequencer.addToSequenceList(prePrepDraws);
    }

    // A zero preparation time adds no preparation runner. The recording runner below is always
    // added, and with zero response time it only reports itself finished.
    if (getPreparationTime() > 0) {
      sequencer.addToSequenceList(new TimerAppletRunner(true));
    }

    if (postPrepDraws != null) {
      sequencer.addToSequenceList(postPrepDraws);
    }

    sequencer.addToSequenceList(new TimerAppletRunner(false));

    return sequencer;
  }

  @Override
  public int getDrawAreaAlignment() {
    return CENTER_ALIGN;
  }

  @Override
  public void executeSubInstruction(InstructionBase instruction) throws DisplayException {
    switch (instruction.getInstructionTask()) {
      case PAINT_PREPARATION_TIME:
        // The time value comes from captureData, which executeInstruction sets before
        // sub-instructions run.
        prepLabel = (TimeLabel) instruction;
        if (prepLabel.canDisplayInfoLabels()) {
          addLabelRow(prepLabel, getPreparationTime());
        }
        break;
      case PAINT_RESPONSE_TIME:
        responseLabel = (TimeLabel) instruction;
        if (responseLabel.canDisplayInfoLabels()) {
          addLabelRow(responseLabel, getResponseTime());
        }
        break;
      case PAINT_TIMER_APPLET:
        timerAppletData = (TimerAppletData) instruction;
        if (timerAppletData.canDisplayTimerApplet()) {
          timerApplet = new TimerAppletDraw();
          timerApplet.setParentDrawArea(this);
          timerApplet.setParentPanel(getParentPane());
          // The applet starts at zero with its time hidden; startPreparation and runRecordingPhase
          // switch the display on once a phase begins.
          timerApplet.setElapsedSeconds(0);
          // Applet texts are taken only from labels already processed, so label instructions must
          // come before the timer applet instruction to reach the applet.
          if (prepLabel != null) {
            timerApplet.setText(prepLabel.getAppletText());
          }
          if (responseLabel != null) {
            timerApplet.setAltText(responseLabel.getAppletText());
          }
          timerApplet.setShowTime(false);
          getDrawObjects().add(timerApplet);
        }
        break;
      default:
        break;
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public void executeInstruction(InstructionBase instruction) throws DisplayException {

    // Must be assigned before executeSubInstructions, because addLabelRow reads the preparation
    // and response times from it.
    captureData = (SpeechCaptureData) instruction;

    executeSubInstructions(instruction.getInstructionData());

    InstructionBase prePrepDirection = captureData.getPrePrepDirection();
    if (prePrepDirection != null) {
      // Elements of the raw Vector are cast to InstructionBase, so any other element type raises
      // ClassCastException. Each element yields one draw object in list order.
      Vector data = prePrepDirection.getInstructionData();
      prePrepDraws = new Vector<ItemDraw>();
      for (int i = 0; i < data.size(); ++i) {
        InstructionBase ib = (InstructionBase) data.elementAt(i);
        prePrepDraws.add(constructDrawObject(ib));
      }
    }

    InstructionBase postPrepDirection = captureData.getPostPrepDirection();
    if (postPrepDirection != null) {
      Vector data = postPrepDirection.getInstructionData();
      postPrepDraws = new Vector<ItemDraw>();
      for (int i = 0; i < data.size(); ++i) {
        InstructionBase ib = (InstructionBase) data.elementAt(i);
        postPrepDraws.add(constructDrawObject(ib));
      }
    }

    // Runs only after all label rows exist, so that cell sizes are aligned across the rows that
    // were added.
    if (layoutGrid != null) {
      layoutGrid.synchronizeCellDimensions();
    }
  }

  /*
   * Start the recording. Set up the dsp Listener, get the stream, create the stream copier
   * thread, and then set the stream reader thread priority.
   */
  private void startRecording(OutputStream recordOutputStream) {
    try {

      logger.info("Speech Capture ->Recording start called ");
      // The throw lands in this method's own catch, so a null stream is reported through
      // fatalError rather than escaping.
      if (recordOutputStream == null) {
        throw new IllegalStateException("Record out stream must not be null.");
      }

      // let the audio services supply the recorder dsp listener
      UtilityServices utilityServices = getRootDrawArea().getUtilityServices();
      if (utilityServices != null) {
        AudioServices audioServices = utilityServices.getAudioServices();
        if (audioServices != null) {
          AudioUtil.setRecorderDSPListener(
              (AudioDSPListener) audioServices.getDSPListener(3));
        }
      }

      // Recording has to be started before the recorder stream is fetched, since the copier reads
      // from that stream.
      AudioUtil.record(AudioUtil.AudioDataFormat.getDefaultRecordFormat());
      InputStream input = AudioUtil.getAudioDataStreamRecorder();
      streamCopier = new AudioStreamCopier(input, recordOutputStream);
      if (!AudioUtil.isSkipThreadPriorityRecord()) {
        streamCopier.setPriority(AudioUtil.getThreadPriorityRecord());
      }
      streamCopier.start();
      logger.info("Speech Capture ->Recording started ");
    } catch (Exception e) {
      // Failures are reported and not rethrown, so runRecordingPhase still goes on to time the
      // response and call stopRecording.
      getRootDrawArea().fatalError("Unable to start the recorder ", e);
    }
  }

  /**
   * Stops capture in escalating steps. Raising the stop flag before closing the recorder makes the
   * copier treat the resulting read IOException as expected. The method then waits up to 5 s for
   * the copier, clears its running flag and waits 2 s more, and finally interrupts it and reports
   * failure through fatalError.
   */
  private void stopRecording() {

    try {
      logger.info("Speech Capture ->Recording end called ");
      if (AudioUtil.isRunningRecorder()) {
        logger.debug("Closing Audio recorder");
        if (streamCopier != null) {
          streamCopier.requestStop();
        }
        AudioUtil.recorderClose();
      }

      // running stays true when the copier ended on end of stream or a read error, but join on a
      // finished thread returns at once.
      if (streamCopier != null && streamCopier.isRunning()) {
        logger.debug("Waiting for stream reader thread to complete");
        streamCopier.join(5000); // 5 seconds
        if (streamCopier.isAlive()) {
          logger.error("Audio Capture StreamReaderThread did not finish.");
          // Clearing the flag ends the loop only after the current read returns; a read that stays
          // blocked is left to the interrupt below.
          streamCopier.stopReading();
          streamCopier.join(2000);
          if (streamCopier.isAlive()) {
            streamCopier.interrupt();
            throw new Exception(
                "Unabled to stop stream reader thread.  Thread has been interrupted.");
          }
        }
      }
      logger.info("Speech Capture ->Recording ended ");
    } catch (Exception e) {
      getRootDrawArea().fatalError("Unable to stop the recording ", e);
    }
  }

  @Override
  public void resetDrawArea() {
    // A copier still running at reset is stopped first, so that its streams are closed before the
    // base class clears the draw area.
    if (streamCopier != null && streamCopier.isRunning()) {
      logger.error("Recorder was not closed before resetDrawArea()");
      stopRecording();
    }
    super.resetDrawArea();
  }

  private TextData createLabelText(TimeLabel tl) {
    return new TextData(
        1008,
        tl.getInstructionData(),
        tl.getForeColor(),
        tl.getBackColor(),
        tl.getItemFont(),
        tl.isBackColorTransparent(),
        tl.getBorderType(),
        tl.getBorderWidth(),
        tl.getBorderColor(),
        tl.getString(),
        tl.getPadding(),
        tl.getUnderLineType(),
        tl.isUnderline(),
        0,
        tl.getBookMarkString());
  }

  /**
   * Each call adds one grid row of two cells, the label text and the time text. The grid is
   * created on the first call, with a column gap of display point gap times unit width, truncated
   * (2.5 × 8 gives 20). The time cell gets whatever width the label leaves: with 400 available and
   * a 120-wide label it gets 280.
   */
  private void addLabelRow(TimeLabel tl, int time) throws DisplayException {
    if (layoutGrid == null) {
      layoutGrid = new TableGrid(getnAvailableWidth());
      layoutGrid.setParentDrawArea(this);
      layoutGrid.setParentPanel(getParentPane());
      layoutGrid.setColumnGap((int) (tl.getDisplayPointGap() * getUnitWidth()));
      getDrawObjects().add(layoutGrid);
    }

    layoutGrid.createRow();
    BaseCell labelCell = new BaseCell(getnAvailableWidth());
    labelCell.setEnableAlignment(false);
    labelCell.setTransparent(true);
    labelCell.setHorzAlignment(LEFT_ALIGN);
    labelCell.setParentDrawArea(this);
    labelCell.setParentPanel(getParentPane());
    labelCell.executeSubInstruction(createLabelText(tl));
    layoutGrid.addToLastRow(labelCell);
    int labelWidth = labelCell.getDrawAreaWidth();

    BaseCell timeCell = new BaseCell(getnAvailableWidth() - labelWidth);
    timeCell.setParentDrawArea(this);
    timeCell.setParentPanel(getParentPane());
    timeCell.executeSubInstruction(createTimeText(tl, time));
    layoutGrid.addToLastRow(timeCell);
  }

  /**
   * Shows the seconds count followed by the label's plural seconds text, for example 45 and
   * "seconds" give "45 seconds". Any exception is passed to fatalError and null is returned.
   */
  private TextData createTimeText(TimeLabel tl, int time) {
    try {
      TextData text =
          new TextData(
              1008,
              tl.getInstructionData(),
              tl.getForeColor(),
              tl.getBackColor(),
              tl.getFont(),
              false,
              15001,
              0,
              null,
              time + " " + tl.getPluralSecondsText(),
              0, // no padding
              13001,
              false,
              null);
      return text;
    } catch (Exception e) {
      getRootDrawArea().fatalError("Error in Speech capture ", e);
      return null;
    }
  }

  /**
   * Thread that copies recorder audio from input to output until end of stream, a read or write
   * error, or a cleared running flag. The finally block closes both streams on every one of those
   * exits.
   */
  private class AudioStreamCopier extends Thread {
    private final InputStream input;
    /**
     * Read and cleared through the synchronized accessors from other threads.
     */
    private boolean running = true;
    private final OutputStream output;
    /**
     * Atomic because the recording runner reads the total from another thread after stopRecording
     * has waited for this one.
     */
    private final AtomicLong bytesRead = new AtomicLong();
    /**
     * Set from another thread by requestStop; it marks a read IOException during shutdown as
     * expected.
     */
    private final AtomicBoolean stopRequested;

    private AudioStreamCopier(InputStream input, OutputStream output) {
      super("Speech Capture Thread");
      this.input = input;
      if (output == null) {
        throw new IllegalStateException("Record output stream must not be null.");
      }
      this.output = output;
      this.stopRequested = new AtomicBoolean(false);
    }

    public void requestStop() {
      stopRequested.set(true);
    }

    synchronized private void stopReading() {
      running = false;
    }

    synchronized private boolean isRunning() {
      return running;
    }

    public long getBytesRead() {
      return bytesRead.get();
    }

    @Override
    public void run() {
      byte[] buffer = new byte[AudioUtil.AudioDataFormat.getRecordBufferSize()];
      logger.info(
          "SpeechStreamReaderThread.run() entered. Priority: "
              + Thread.currentThread().getPriority()
              + "; buffer size: "
              + buffer.length);
      try {
        // The flag is checked only between reads, so clearing it cannot end a read that is already
        // blocked.
        while (isRunning()) {
          int read;
          try {
            read = input.read(buffer, 0, buffer.length);
          } catch (IOException e) {
            // A failed read is expected once a stop was requested, or when the stream reports
            // "Stream closed". Any other failure is fatal. Either way the return still passes
            // through finally.
            if (stopRequested.get() || "Stream closed".equals(e.getMessage())) {
              logger.debug("Safe IOException in stream reader.");
            } else {
              getRootDrawArea()
                  .fatalError("Exception while reading/writing captured stream", e);
            }
            return;
          }
          if (read == -1) {
            return;
          }
          // The bytes are counted before the write, so a failing write leaves them included in the
          // total.
          bytesRead.getAndAdd(read);
          try {
            output.write(buffer, 0, read);
          } catch (IOException e) {
            // After a write failure the input is closed and the loop flag cleared; finally then
            // closes input again and the output.
            try {
              input.close();
            } catch (IOException e1) {
              logger.error("Error closing speech Output Stream", e1);
            }
            running = false;
            getRootDrawArea().fatalError("Exception while writing to audio stream", e);
            return;
          }
        }
      } finally {
        try {
          logger.info("Closing speech capture inputstream.");
          input.close();
          logger.info("speech capture inputstream closed");

          logger.info("Closing speech Output Stream");
          output.close();
          logger.info("Speech Output Stream Closed");
        } catch (IOException e) {
          getRootDrawArea().fatalError("Exception while closing captured stream", e);
        }
      }
    }
  }

  /**
   * Sequencer child that runs one phase on its own thread: preparation when preparing is true,
   * otherwise recording. Activation starts the thread, and deactivation ends a running timer
   * early.
   */
  private class TimerAppletRunner extends Thread implements ChildSequence {
    private boolean preparing = true;
    private ParentSequence parentSequence;
    private boolean active;
    private IsetTimer timer;

    private TimerAppletRunner(boolean boolPreparing) {
      super("TimeApletRunner");
      preparing = boolPreparing;
    }

    @Override
    public void setSequenceParent(ParentSequence sequence) {
      parentSequence = sequence;
    }

    /**
     * start() may be called only once per Thread, so a second activation of the same runner throws
     * IllegalThreadStateException.
     */
    @Override
    synchronized public void setActive(boolean active) {
      if (active) {
        this.active = true;
        logger.debug("Timer Applet thread invoked ..");
        start();
      } else if (this.active) {
        this.active = false;
        if (timer != null && timer.isAlive()) {
          logger.debug("Killing Timer Applet thread ..");
          timer.endTimer();
          timer = null;
        }
      }
      this.active = active;
    }

    @Override
    synchronized public boolean isActive() {
      return active;
    }

    @Override
    public int getEventOrderNo() {
      return 0;
    }

    /**
     * Blocks the runner thread until the timer finishes; completion is detected by
     * blockUntilFinish returning, not by timerCompleted. Counting down from 30 with 12 seconds
     * elapsed shows 18, while counting up shows 12. Only the applet's bounds are repainted on each
     * update.
     */
    private void runTimer(final int seconds, final boolean countDown) {

      IsetTimer.TimerUpdateListner listener =
          new IsetTimer.TimerUpdateListner() {
            @Override
            public void timeUpdate(int elapsedSeconds) {
              if (timerApplet != null) {
                if (countDown) {
                  timerApplet.setElapsedSeconds(seconds - elapsedSeconds);
                } else {
                  timerApplet.setElapsedSeconds(elapsedSeconds);
                }
                getParentPane().repaint(timerApplet.getBounds());
              }
            }

            @Override
            public void timerCompleted() {}
          };

      timer = new IsetTimer(seconds, listener);
      timer.startTimer();
      timer.blockUntilFinish(); // Blocked until timer completes
      timer = null;
    }

    private void startPreparation() {
      logger.debug("Speech capture startPrep() entered");
      getRootDrawArea().startOfInstruction(InstructionListener.PREP_TIME, null);
      if (timerApplet != null) {
        timerApplet.setShowTime(true);
        timerApplet.setShowText(true);
      }
      // isCountingDown() is true when the applet counts down, and that value is passed as countDown.
      runTimer(getPreparationTime(), isCountingDown());
      logger.debug("Speech capture startPrep() exited");
    }

    private void endPreparation() {
      logger.debug("Speech capture endPrep() entered");

      // The stimulus replacement goes to the root before the end of the preparation instruction is
      // announced.
      if (captureData.getStimulusReplacement() != null) {
        ParagraphData newStim = captureData.getStimulusReplacement();
        getRootDrawArea().replaceSetLeaderStimulusData(newStim);
      }

      getRootDrawArea().endOfInstruction(InstructionListener.PREP_TIME, null);
      // Lets the sequencer go on to the post-preparation draws.
      parentSequence.childFinished(this);
      logger.debug("Speech capture endPrep() exited");
    }

    /**
     * Activity is checked again after the timer, so a runner deactivated during preparation
     * neither announces the end nor reports itself finished.
     */
    public void runPreparationPhase() {
      if (isActive()) {
        startPreparation();
      }
      if (isActive()) {
        endPreparation();
      }
    }

    /**
     * Announces an empty audio response, records for the response time, stops the recording, then
     * announces the response again with the byte count. A zero response time skips all of this and
     * only reports the child finished.
     */
    public void runRecordingPhase() {
      if (getResponseTime() > 0) {
        // Taken before the output stream is opened, so the delay measured below includes opening
        // the stream and starting the recorder.
        long preRecordMillis = System.currentTimeMillis();
        if (timerApplet != null) {
          timerApplet.setShowTime(true);
          timerApplet.setShowText(false);
        }

        // get Audio output stream from the plugin
        logger.info("SpeechCapture.playRecord() Opening the output stream");
        DataServices.DataOutput audioDataOutput =
            getRootDrawArea().getTokenResolver().getAudioResponseDataOutput();
        Object responseId = audioDataOutput.getDataId();
        // Registers the response id with zero bytes before any audio is written.
        AudioItemResponse userResp = new AudioItemResponse(responseId, 0L);
        BaseRespHandler baseHandler = getRootDrawArea().getResponseHandler();
        baseHandler.userResponseChanged(userResp);
        logger.info("SpeechCapture.playRecord() output stream Opened");

        startRecording(audioDataOutput.getOutputStream());

        getRootDrawArea().startOfInstruction(InstructionListener.RECORDING, null);

        // Record Elapsed time
        long allowedPreRecordMillis =
            Integer.parseInt(System.getProperty(PROPNAME_PRERECORD_TIMEOUT_MILLIS, "3000"));
        long preRecordElapsed = System.currentTimeMillis() - preRecordMillis;
        logger.debug(
            "PreRecord elapsed time: "
                + preRecordElapsed
                + " millis (limit: "
                + allowedPreRecordMillis
                + ")");
        // With the 3000 ms default, a 3400 ms delay is logged as an error and also sent to the
        // server when utility services exist; recording still continues.
        if (preRecordElapsed > allowedPreRecordMillis) {
          String err =
              "WARNING: PreRecord elapsed timeout ("
                  + allowedPreRecordMillis
                  + " millis) expired: "
                  + preRecordElapsed
                  + " millis";
          logger.error(err);
          UtilityServices utilityServices = getRootDrawArea().getUtilityServices();
          if (utilityServices != null) {
            utilityServices.logToServer(err);
          }
        }

        runTimer(getResponseTime(), isCountingDown());

        if (isActive()) {
          getRootDrawArea().endOfInstruction(InstructionListener.RECORDING, null);
        }

        // Runs even after deactivation so that the recorder and copier are shut down.
        stopRecording();

        if (isActive()) {
          // The byte total is final here because stopRecording has already waited for the copier.
          userResp = new AudioItemResponse(responseId, streamCopier.getBytesRead());
          baseHandler.userResponseChanged(userResp);
        }
      }
      if (isActive()) {
        parentSequence.childFinished(this);
      }
    }

    @Override
    public void run() {
      logger.debug("Timer Applet thread entered..");
      if (preparing) {
        runPreparationPhase();
      } else {
        runRecordingPhase();
      }
    }

    @Override
    public void setSequnceId(String id) {
    }

    @Override
    public String getSequenceId() {
      return "";
    }
  }
}
