/*
 * Receives audio analysis events, remembers the most recent non-final one, mutes the mic monitor
 * when severe "C2" problems repeat, and turns selected events into collector payloads. Each dump
 * writes the event text to a temp file, adds any attachment from getAttachment, classifies the
 * payload by event type and hands it to Dumper.flush, which uploads on a background thread. A
 * DETECTION_COMPLETED event marks detection as done and dumps the last event seen before it.
 */
package org.synorel.ibt.delivery.client.collector;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.synorel.audiodsp.AudioDSPEvent;
import org.synorel.audiodsp.AudioDSPListener;
import org.synorel.ibt.delivery.common.collector.CollectorException;
import org.synorel.ibt.delivery.common.collector.Payload;
import org.synorel.ibt.delivery.common.componentdata.CandidateKey;
import org.synorel.ibt.plugin.client.Progress;
import org.synorel.iset.audio.AudioMixer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioDSPListenerImpl implements AudioDSPListener {
  private static final Logger log = LoggerFactory.getLogger(AudioDSPListenerImpl.class);
  private boolean dumpSuppressed = false;
  private CandidateKey candidateKey;
  private Progress progress;
  private boolean dumpOnEvent = false;

  public AudioDSPListenerImpl() {
  }

  protected void setCandidateKey(CandidateKey candidate) {
    candidateKey = candidate;
  }

  protected void setProgress(Progress progress) {
    this.progress = progress;
  }


  /**
   * Hook for subclasses; because it returns null here, each dump carries only the event text file.
   */
  protected File getAttachment(AudioDSPEvent ev) {
    return null;
  }

  /**
   * Set once detection completes; it is atomic, so reads through isDetectionCompleted on other
   * threads see the update.
   */
  private final AtomicBoolean detectionCompleted = new AtomicBoolean(false);

  private AudioDSPEvent getLastEvent() {
    return lastEvent;
  }

  private AudioDSPEvent lastEvent;

  public final boolean isDetectionCompleted() {
    return detectionCompleted.get();
  }

  // number of severe "C2" events tolerated before the mic monitor is muted
  private int feedbackCount = 0;

  /**
   * The first severe C2 event only raises feedbackCount to 1; the second and every later one (the
   * count is never reset) tries to mute the mic monitor and dumps the event. A DETECTION_COMPLETED
   * event with no earlier event throws IllegalStateException; otherwise the stored last event, not
   * the completion event, is dumped.
   */
  public final void analyzed(AudioDSPEvent event) {
    if (dumpOnEvent) dumpEvent(event);
    if (!event.getType().equals(AudioDSPEvent.Type.DETECTION_COMPLETED)) {
      lastEvent = event;
      if (AudioDSPEvent.Type.PROBLEM_SEVERE.equals(event.getType())) {
        if ("C2".equals(event.getResultProblemClass())) {
          if (feedbackCount < 1) {
            ++feedbackCount;

          } else {
            try {
              if (AudioMixer.hasMicPlayControl()) {
                AudioMixer.setMuteMicPlay(true);
                log.warn("Mic Monitor muted due to possible feedback.");
              }
            } catch (AudioMixer.AudioMixerException e) {
              log.error("Possible feedback detected. Error muting mic monitor.", e);
            }
            dumpEvent(event);
          }
        }
      }
    } else {
      if (getLastEvent() != null) {
        detectionCompleted.set(true);
        dumpEvent(getLastEvent());
      } else {
        throw new IllegalStateException("DSP Event arrived after the final event was delivered; new event: " + event + "; lastEvent: "+ getLastEvent());
      }
    }
  }

  /**
   * If the temp file cannot be written, the dump stops without flushing. A missing candidate key
   * is resolved once through DumperServicesImpl and cached in the field, so later dumps reuse it.
   * Events other than the three problem types are sent as INFO_AUDIO.
   */
  private void dumpEvent(AudioDSPEvent ev) {
    if (dumpSuppressed) return;
    File tempfile;
    try {
      tempfile = File.createTempFile("dspEvent-", ".txt");
      tempfile.deleteOnExit();
      FileWriter fw = new FileWriter(tempfile);
      fw.write(ev.toString());
      fw.close();
    } catch (IOException ioe) {
      log.warn("AudioDSP Dump Failed", ioe);
      return;
    }

    File attachment = getAttachment(ev);

    File files[];
    if (attachment == null) {
      files = new File[]{tempfile};
    } else {
      files = new File[]{tempfile, attachment};
    }
    Payload.Type type;
    if (AudioDSPEvent.Type.PROBLEM_SEVERE.equals(ev.getType())) {
      type = Payload.Type.AUDIO_PROBLEM_SEVERE;
    } else if (AudioDSPEvent.Type.PROBLEM_WARNING.equals(ev.getType())) {
      type = Payload.Type.AUDIO_PROBLEM_WARNING;
    } else if (AudioDSPEvent.Type.PROBLEM_NOT_AVAILABLE.equals(ev.getType())) {
      type = Payload.Type.AUDIO_PROBLEM_NOT_AVAILABLE;
    } else {
      type = Payload.Type.INFO_AUDIO;
    }
    log.debug("dumpDSPEvent pre _candidateId: '{}' ", candidateKey == null ? null : candidateKey.getCandidateId());
    CandidateKey cand = candidateKey;
    if(cand == null) {
      cand = DumperServicesImpl.resolveCandidateKey(null, null);
      candidateKey = cand;
    }

    log.debug("dumpDSPEvent _candidateId: " + cand);
      try {
        Dumper.flush(Payload.create(type, files, cand), progress);
      } catch (CollectorException e) {
        log.warn("AudioDSP Dump Failed", e);
      }

  }

}
