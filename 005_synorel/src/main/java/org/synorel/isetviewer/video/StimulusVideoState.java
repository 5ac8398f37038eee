/*
 * Holds, in one shared instance, the settings and status of the current stimulus video, and
 * broadcasts video and choice-button events to observers. Callers fill the fields through setters
 * and read them back. videoEnded, updateChoiceButtons and resetChoiceButtons each wrap a
 * one-letter event code in a Notification and push it to every registered Observer; for 'b' the
 * clicked button is the argument. Observers tell events apart by comparing getEvent with the
 * Notification constants.
 */
package org.synorel.isetviewer.video;

import java.util.Observable;

import javax.swing.JButton;

/**
 * Singleton holding the state of the current stimulus video.
 *
 */
public class StimulusVideoState extends Observable {
	
	  /**
	   * Payload passed as the arg of Observer.update; event holds one of the char constants, and
	   * arg stays null unless the two-argument constructor was used.
	   */
	  public static class Notification {
	    public static final char BUTTON_CLICKED = 'b';
	    public static final char RESET_BUTTONS = 'r';
	    public static final char VIDEO_ENDED = 'e';
	    private char event;
	    private Object arg;
	    public Notification(char event) {
	      this.event = event;
	    }
	    public Notification(char event, Object arg) {
	      this.event = event;
	      this.arg = arg;
	    }
	    public char getEvent() {
	      return event;
	    }
	    public void setEvent(char event) {
	      this.event = event;
	    }
	    public Object getArg() {
	      return arg;
	    }
	    public void setArg(Object arg) {
	      this.arg = arg;
	    }
	    @Override
	    public String toString() {
	      return "Notification [event=" + event + ", arg=" + arg + "]";
	    }
	  }
	
  /**
   * Created eagerly during class initialization, so object() always returns this same instance.
   */
  private static final StimulusVideoState instance = new StimulusVideoState();
  
  public static StimulusVideoState object() {
    return instance;
  }
  private StimulusVideoState() {}
    
  private boolean stimulusVideoExist;
  /**
   * -1 marks a replay count that has not been set; interruptType uses the same default.
   */
  private int replayCount=-1;
  private String progressBar;
  private int width;
  private int height;
  private String htmlName;
  private WebBrowser browser;
  private boolean videoPlayed;
  private boolean autoPlay;
  private int interruptType=-1;
  
  
  public boolean isStimulusVideoExist() {
	return stimulusVideoExist;
  }
  public void setStimulusVideoExist(boolean stimulusVideoExist) {
	this.stimulusVideoExist = stimulusVideoExist;
  }
  public WebBrowser getBrowser() {
	return browser;
  }
  public void setBrowser(WebBrowser browser) {
	this.browser = browser;
  }
  public int getWidth() {
	  return width;
  }
  public void setWidth(int width) {
	this.width = width;
  }
  public int getInterruptType() {
	  return interruptType;
  }
  public void setInterruptType(int interruptType) {
	this.interruptType = interruptType;
  }
  public int getHeight() {
	return height;
  }
  public void setHeight(int height) {
	this.height = height;
  }
  public int getReplayCount() {
	return replayCount;
  }
  public void setReplayCount(int replayCount) {
	this.replayCount = replayCount;
  }
  public String getProgressBar() {
	return progressBar;
  }
  public void setProgressBar(String progressBar) {
	// Null, empty or whitespace-only input is stored as "hide", so after any call getProgressBar
	// is non-null; for example "  " becomes "hide".
	if(progressBar==null || progressBar.trim().length()==0)
		this.progressBar = "hide";
	else
		this.progressBar = progressBar;
  }
  public String getHtmlName() {
	return htmlName;
  }
  public void setHtmlName(String htmlName) {
	this.htmlName = htmlName;
  }
   
  public boolean isVideoPlayed() {
	return videoPlayed;
  }
  public void setVideoPlayed(boolean videoPlayed) {
	this.videoPlayed = videoPlayed;
  }
  public boolean isAutoPlay() {
	return autoPlay;
  }
  public void setAutoPlay(boolean autoPlay) {
	this.autoPlay = autoPlay;
  }
  
  public void videoEnded() {
	    // setChanged must come first because Observable.notifyObservers delivers nothing unless
	    // the changed flag is set; notifyObservers clears the flag itself, and clearChanged
	    // repeats that.
	    setChanged();
	    notifyObservers(new Notification('e'));
	    clearChanged();
	  }
  public void updateChoiceButtons(JButton checkedButton)
  {
    setChanged();
    // The clicked button travels as the Notification argument, so observers can tell which choice
    // was picked.
    notifyObservers(new Notification('b', checkedButton));
    clearChanged();
  }
  public void resetChoiceButtons() {
    setChanged();
    notifyObservers(new Notification('r'));
    clearChanged();
  }
}
