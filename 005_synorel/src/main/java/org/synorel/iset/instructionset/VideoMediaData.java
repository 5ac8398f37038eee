/*
 * Extends InteractiveMediaNodeData with playback settings: an autoplay flag, a media-controls
 * flag, a progress bar string, a replay count, two interrupt flags and an int named newTemp. The
 * constructor passes most of its arguments, including the autoplay, media-control and replay
 * values, to the parent and also keeps copies of several of them here. Every field here has a
 * setter, so these values can change after construction. No equals or hashCode is declared, so the
 * parent's versions apply.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.HashMap;
import java.util.Vector;

import org.synorel.iset.instructionset.model.InteractiveFile;

public class VideoMediaData extends InteractiveMediaNodeData {
	/**
	 * This value is stored here as well as in the parent; the overridden getter and setter below
	 * read and write this copy.
	 */
	private boolean autoplayparameter;

	private boolean mediacontrols;
	
	private String progressbar;

	private int replaycount;
	
	private boolean interruptTimedRequired;
	
	private boolean interruptTimedRequiredAndSent;
	
	  /**
	   * The -1 initializer is always replaced, because the constructor assigns the temp argument.
	   */
	  private int newTemp = -1;
	

	/**
	 * selfReplayCount goes only to the parent, while progressbar, the two interrupt flags and temp
	 * are kept only in this class.
	 */
	public VideoMediaData(int nID, Vector vGroupIDs,
			Color foregroundColor, Color backgroundColor, Color borderColor,
			ItemFont font, String strName, boolean useBorder, boolean hasVideo,
			boolean hasAudio, boolean hasAutoVolume, boolean hasFullScreen,
			float videoHeight, float videoWidth, float videoTop,
			float videoLeft, float audioHeight, float audioWidth,
			int nBorderWidth, int nVideoPadding, int nPosition,
			int nBorderStyle, int nBorderRadius, int nBorderIncl,
			int nShadowDownThick, int nShadowRightThick,
			HashMap<String, String> mediaLabels, String mediaAutoplayaudio,
			String MediaAutostartbinparameter, String MediaAutoplayvideo,
			String mediaStart, Vector<InteractiveFile> media,
			int nMediaEventType, int fullscreen, boolean autoplayparameter,
			 String contentTimeEndpoint, boolean straightAutoAudioMedia,
			boolean aAISTimerFinished, boolean infoLabelPress, boolean mediacontrol,int replaycount,int selfReplayCount,String progressbar, boolean interruptTimedRequired,
			boolean interruptTimedRequiredAndSent, int temp) {
		super(nID, vGroupIDs, foregroundColor, backgroundColor, borderColor,
				font, strName, useBorder, hasVideo, hasAudio, hasAutoVolume,
				hasFullScreen, videoHeight, videoWidth, videoTop, videoLeft,
				audioHeight, audioWidth, nBorderWidth, nVideoPadding, nPosition,
				nBorderStyle, nBorderRadius, nBorderIncl, nShadowDownThick,
				nShadowRightThick, mediaLabels, mediaAutoplayaudio,
				MediaAutostartbinparameter, MediaAutoplayvideo, mediaStart,
				media, nMediaEventType, fullscreen, autoplayparameter,
				contentTimeEndpoint, straightAutoAudioMedia, aAISTimerFinished,
				infoLabelPress,mediacontrol,replaycount,selfReplayCount);
		this.autoplayparameter = autoplayparameter;
		this.mediacontrols=mediacontrol;
		this.replaycount=replaycount;
		this.progressbar=progressbar;
		this.interruptTimedRequired=interruptTimedRequired;
		this.interruptTimedRequiredAndSent=interruptTimedRequiredAndSent;
		this.newTemp = temp;
	}
	 public int getReplaycount() {
	        return replaycount;
	    }

	    public void setReplaycount(int replaycount) {
	        this.replaycount = replaycount;
	    }
	    public boolean isMediacontrols() {
	        return mediacontrols;
	    }

	    public void setMediacontrols(boolean mediacontrols) {
	        this.mediacontrols = mediacontrols;
	    }
	   
	    public String getProgressbar() {
	        return progressbar;
	    }

	    public void setProgressbar(String progressbar) {
	        this.progressbar = progressbar;
	    }

		/**
		 * This overrides the parent's accessor to return this class's copy, so callers see the
		 * value set here even through a parent-typed reference.
		 */
		@Override
		public boolean isAutoplayparameter() {
			return autoplayparameter;
		}

		@Override
		public void setAutoplayparameter(boolean autoplayparameter) {
			this.autoplayparameter = autoplayparameter;
		}
		 public boolean isInterruptTimedRequired() {
	            return interruptTimedRequired;
	       }

	       public void setInterruptTimedRequired(boolean interruptTimedRequired) {
	            this.interruptTimedRequired = interruptTimedRequired;
	       }

	       /**
	        * This flag is set apart from interruptTimedRequired; nothing here keeps the two in
	        * step.
	        */
	       public boolean isInterruptTimedRequiredAndSent() {
	            return interruptTimedRequiredAndSent;
	       }

	       public void setInterruptTimedRequiredAndSent(boolean interruptTimedRequiredAndSent) {
	            this.interruptTimedRequiredAndSent = interruptTimedRequiredAndSent;
	       }
	       public int getNewTemp() {
				return newTemp;
			}

			public void setNewTemp(int temp) {
				this.newTemp = temp;
			}
}
