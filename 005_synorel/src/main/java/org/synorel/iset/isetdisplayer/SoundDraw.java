/*
 * Displays and plays one audio clip from an instruction set. executeInstruction must run first: it
 * loads the audio data, reads the clip's flags and restores its persisted autoplay and replay
 * state. When media controls apply, it also builds a play/stop button and a progress bar. Playback
 * runs as a FutureTask handed to the root draw area. The task waits on playbackStarted until
 * audioUpdate reports START, and a FINISHED event sends processEndOfMedia to the dispatch thread.
 * Who is playing, autoplaying and interruptible is shared through AudioSingleton, which also calls
 * update on every instance. Per-instance state is stored under keys built from instanceIndex, and
 * under sequenceId once the clip has played.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JProgressBar;
import javax.swing.plaf.basic.BasicProgressBarUI;

import org.synorel.iset.audio.AudioUtil;
import org.synorel.iset.audio.AudioUtil.AudioDataFormat;
import org.synorel.iset.audio.AudioUtil.UpdateEvent;
import org.synorel.iset.audio.AudioUtil.UpdateListener;
import org.synorel.iset.audio.AudioUtil.UpdateListenerAdapter;
import org.synorel.iset.audio.ProgressListener;
import org.synorel.iset.common.IsetUtil;
import org.synorel.iset.instructionset.AudioFile;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBox;
import org.synorel.iset.isetdisplayer.audio.AudioSingleton;
import org.synorel.isetviewer.tcs.FileDataResolver;
import org.synorel.util.gui.GUIUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoundDraw extends BoxDraw implements ActionListener, Observer, //
		UpdateListener, ProgressListener {

	/**
	 * Shared by all instances and reset to 0 by clear(). A rebuilt set of displays therefore gets
	 * the same indexes again, so the "autoplay" and "persistedReplayCount" keys built from the
	 * index find the earlier state.
	 */
	private static int instanceCounter = 0;

	/**
	 * Suffix of the persisted state keys and the only thing equals compares; -1 until a
	 * constructor assigns it.
	 */
	private int	instanceIndex = -1;

	private String				audioFileName;

	private boolean mediaControls;

	/**
	 * Static, so it holds the media-controls flag of whichever instance ran executeInstruction
	 * most recently.
	 */
	public static boolean pubMediaControl;

	private boolean				autoPlay;
	// -2: unlimited plays, -1: no plays left, >= 0: remaining plays
	private int					replayCount;
	private boolean				loopable;
	/**
	 * Receives byte counts from AudioUtil.play; set to this instance in media-control mode,
	 * otherwise supplied through setProgressListener.
	 */
	private ProgressListener	progressListener;
	private UpdateListenerAdapter	updateListenerAdapter;
	/**
	 * Used for PCM playback; audioData then holds only the first 512 header bytes. Other non-MP3
	 * formats play from audioData, which then holds the whole clip.
	 */
	private InputStream				audioStream;
	private byte[]					audioData;
	private String					sequenceId;
	/**
	 * stopPlayer calls get() on this task, so it blocks until the player task has finished its
	 * start handshake.
	 */
	private FutureTask<String>			playerTask;
	/**
	 * Flag plus monitor for the handshake: the player task waits on it and audioUpdate sets it and
	 * notifies when START arrives.
	 */
	private final AtomicBoolean		playbackStarted = new AtomicBoolean(false);

	private final static Logger log = LoggerFactory.getLogger(SoundDraw.class);


	private JButton		mediaButton;
	private ImageIcon	playIcon;
	private ImageIcon	playPressedIcon;
	private ImageIcon	stopIcon;
	private ImageIcon	stopDisabledIcon;
	private JButton		playStopButton;

	public SoundDraw() {
		// The no-argument constructor takes the counter value before incrementing it, so the first
		// index it gives out is 0.
		AudioSingleton.getInstance().addObserver(this);

		if(instanceIndex==-1){
			log.info("incrementing instance counter...");
			instanceIndex = 	instanceCounter++ ;
			log.info("Created object with instance index =" +instanceIndex);
		}
	}
	/**
	 * Resets the index counter and, if something is playing, closes the shared player and clears
	 * the singleton's playing and autoplaying state. Errors from closing are only printed.
	 */
	public static void clear(){
		instanceCounter = 0;
		if (AudioSingleton.getInstance().isPlaying())
		{
			try
			{
				AudioUtil.playerClose();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			AudioSingleton.getInstance().setPlaying(false, true, null);
			AudioSingleton.getInstance().setAutoPlaying(false);
		}
	}

	/**
	 * Creates a SoundDraw object.
	 */
	public SoundDraw(int nWidth) throws DisplayException {
		super(nWidth);
		AudioSingleton.getInstance().addObserver(this);
		log.info("incrementing instance counter...instanceCounter="+instanceCounter);

		// The counter is incremented before assignment here, so the first instance built with this
		// constructor gets index 1.
		instanceCounter++;
		instanceIndex = 	instanceCounter;
		log.info("New value...instanceCounter="+instanceCounter);
		log.info("Created object with instance index =" +instanceIndex);
	}

	@Override
	public int getWidth() {
		// Only usable once executeInstruction has created the media button.
		return playStopButton.getWidth();
	}

	/**
	 * Finds the width needed to draw DrawArea.
	 *
	 * @return the needed width.
	 */
	@Override
	public int getDrawAreaWidth() {
		// The 5 pixels match the gap that draw leaves between the button and the progress area.
		// For example, a 26-pixel button and a 200-pixel progress area need 231.
		if ((null != playStopButton) && (null != progressDrawArea))
			return playStopButton.getWidth() + progressDrawArea.getDrawAreaWidth() + 5;
		else if (null != playStopButton)
			return playStopButton.getWidth() + 5;
		else if (null != progressDrawArea)
			return progressDrawArea.getDrawAreaWidth() + 5;
		else
			return 5;
	}

	@Override
	public int getDrawAreaHeight() {
		// Returns the taller of the button and the progress area, or 0 when neither exists.
		if ((null != playStopButton) && (null != progressDrawArea))
			return Math.max(playStopButton.getHeight(), progressDrawArea.getDrawAreaHeight());
		else if (null != playStopButton)
			playStopButton.getHeight();
		else if (null != progressDrawArea)
			return progressDrawArea.getDrawAreaHeight();
		return 0;
	}

	private boolean isLoopable() {
		return loopable;
	}


	/**
	 * Executes Instructions related to Displays. Audio Instructions are
	 * contained in AudioFile
	 *
	 * @param ibEntry The AudioFile object that was extracted from InstructionSet.
	 * @throws DisplayException all exception is wrapped in DisplayException.
	 */
	@Override
	public void executeInstruction(InstructionBase ibEntry) throws DisplayException {

		AudioFile af = (AudioFile) ibEntry;
		String stateOfEvent;
		// The stored instruction is what currentAudioFormat later reads, so it must be set before
		// prepareAudioData runs.
		setInstruction(af);

		audioFileName = af.getAudioFileName();
		log.debug(audioFileName + " entered..");

		try {
			prepareAudioData();
			log.debug(audioFileName + " exited..");

			super.setMemberActive(false);

			mediaControls = af.isMediaControls();
						pubMediaControl = mediaControls;

			autoPlay = af.isAutoPlay();
			loopable = af.isLoopable();
			log.info("Reading autoplay with key autoplay"+instanceIndex);
			// If this index's autoplay was already marked "played" (by draw), autoplay is turned
			// off, so returning to the item does not start the clip again.
			stateOfEvent = (String) getRootDrawArea().getStateOfEvent("autoplay"+instanceIndex);
			if(autoPlay){
				if("played".equalsIgnoreCase(stateOfEvent))
				{
					log.info("Found persisted  value for autoplay, resetting autoplay value to false ");
					autoPlay=false;
				}
			}
			replayCount = af.getReplayCount();

			try
			{
				log.info("Reading ReplayCount = "+replayCount+ " with key =persistedReplayCount"+instanceIndex );

				// A persisted count overrides the instruction's count. Integer.parseInt throws
				// NumberFormatException for a missing (null) value too, so the catch simply keeps
				// the instruction's value.
				stateOfEvent = (String) getRootDrawArea().getStateOfEvent("persistedReplayCount"+instanceIndex);
				int  countFound = Integer.parseInt(stateOfEvent);
				log.info("Found persisted  value for Replay Count, resetting replay_count value to "+countFound);
				replayCount= countFound;
			}
			catch(NumberFormatException ne)
			{
				log.info("There is no persisted  value for Replay Count.");
			}

			// Controls are built only when the parent is not an item stimulus or event. In that
			// mode looping is switched off and a count of -10 is turned into -2, unlimited plays.
			if (mediaControls && !isParentStimulusOrEvent())
			{

				if (loopable)
				{
					loopable = false;
				}

				if (replayCount == -10)
				{
					replayCount = -2;
				}

				mediaButton = createPlayButton();
				mediaButton.setVisible(false);
				getParentPane().add(mediaButton);
				setupProgressBar(af.getDuration(getRootDrawArea().getDataResolver()));

				// Routes byte counts to this instance's own progress bar; setProgressListener
				// leaves this value unchanged while controls are shown.
				progressListener = this;
			}

		} catch (Exception e) {
			// Any failure is reported through fatalError instead of being rethrown to the caller.
			getRootDrawArea().fatalError("Execution Of Audio Instruction Failed ", e);
		}
	}


	private boolean isParentStimulusOrEvent()
	{
		// Compares exact class names, so a subclass of either parent type does not match.
		return (getParentDrawArea().getClass().getName().equals("org.synorel.iset.isetdisplayer.ItemStimulusDraw")
				|| (getParentDrawArea().getClass().getName().equals("org.synorel.iset.isetdisplayer.EventDraw")));
	}
	/**
	 * Called right after a play starts. Trace with replayCount 0: the text reads "Play left:1",
	 * the count drops to -1 and is saved at once. resetProgressBar then leaves the button
	 * disabled, and the text becomes "Play left:0".
	 */
	private void persistReplayCount(){

		updateProgressText();
		if (replayCount >= 0)  // a limited number of plays: disable while playing
		{
			playStopButton.setEnabled(false);
		}

		if (replayCount >= 0) // unlimited plays are not counted down
		{
			replayCount--;
		}

		log.info("Persisting new value for ReplayCount = "+ replayCount + " with key ="+"persistedReplayCount"+instanceIndex);

		getRootDrawArea().setStateOfEvent("persistedReplayCount"+instanceIndex,""+replayCount,true);
		getRootDrawArea().saveStateOfEvents();

	}
	private JButton createPlayButton()
	{
		// The icons come from the classpath; loadIcon returns null for any file it cannot find.
		playIcon = loadIcon("/resources/images/Play.png");
		playPressedIcon = loadIcon("/resources/images/Play3.png");
		stopIcon = loadIcon("/resources/images/stop.png");
		stopDisabledIcon = loadIcon("/resources/images/stop_disabled.png");

		playStopButton = new JButton(playIcon);
		playStopButton.setPressedIcon(playPressedIcon);
		// A disabled button shows the stop-disabled icon, which is what users see during a limited
		// play.
		playStopButton.setDisabledIcon(stopDisabledIcon);
		playStopButton.setBorder(BorderFactory.createLineBorder((Color) null, 0));
		playStopButton.setSize(26, 31);
		playStopButton.setActionCommand("playStop");
		// A count of -1 can come from persisted state when a limited clip has used up its plays.
		if (replayCount == -1)
		{
			// no plays left
			playStopButton.setEnabled(false);
		}
		else
		{
			playStopButton.setEnabled(true);
		}
		playStopButton.addActionListener(this);
		return playStopButton;
	}

	/** Returns an ImageIcon, or null if the path was invalid. */
	private static ImageIcon loadIcon(String path) {
		// The leading slash makes the lookup absolute from the classpath root.
		URL imgURL = SoundDraw.class.getResource(path);
		if (imgURL != null)
		{
			return new ImageIcon(imgURL);
		}
		else
		{
			System.err.println("Couldn't find file: " + path);
			return null;
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {

		if ("playStop".equals(event.getActionCommand()))
		{
			handlePlayStop();
		}
	}

	/**
	 * Box container that holds the progress bar component so it can be laid out and drawn like
	 * other draw objects.
	 */
	private class ProgressDraw extends BoxDraw {
		public ProgressDraw(int width) throws DisplayException {
			super(width);
		}

		@Override
		public void draw(Graphics grDest) {
			super.draw(grDest);
		}
	}

	/**
	 * Records which uninterruptible start was signalled, so processEndOfMedia ends the matching
	 * one. NOT_SET means no un-interrupt end is sent.
	 */
	MediaEventType	mediaEventType	= MediaEventType.NOT_SET;

	private BoxDraw progressDrawArea;

	private ComponentDraw progressComponent;

	private JProgressBar  progressBar;

	/**
	 * Running total shown on the bar; see bytesRead for the one-call lag.
	 */
	private long progressBytes;

	private int lastBytesRead;

	/**
	 * Handles a press of the play/stop button.
	 */
	private void handlePlayStop()
	{
			log.info("Media control Play button.");
			// Presses are ignored while any clip is autoplaying, so autoplay cannot be interrupted
			// from the button.
			if (!AudioSingleton.getInstance().isAutoPlaying())
			{
				log.info("AudioSingleton isAutoPlaying is false");
				if (AudioSingleton.getInstance().isPlaying())
				{
					log.info("AudioSingleton isPlaying is true");
					handlePlayingStop();
				}
				else if (AudioSingleton.getInstance().isInterruptible())
				{
					log.info("AudioSingleton isInterruptible");
					// Unlimited plays start a timed uninterruptible section. Limited plays start a
					// non-timed one and use up one play via persistReplayCount.
					if (replayCount == -2)
					{
						AudioSingleton.getInstance().setPlaying(true, true, this);
						mediaEventType = MediaEventType.TIMED;
						getRootDrawArea().startOfInstruction(InstructionListener.UN_INTERRUPT_TIMED, null);
						startPlayerThread();
					}
					else if (replayCount == -1)
					{
						// we should have already disabled the button...
						log.warn("Can not replay this audio.");
					}
					else if (replayCount == 0 || replayCount > 0)
					{
						AudioSingleton.getInstance().setPlaying(true, false, this);
						mediaEventType = MediaEventType.NOT_TIMED;
						getRootDrawArea().startOfInstruction(InstructionListener.UN_INTERRUPT, null);
						startPlayerThread();
						persistReplayCount();
					}
				}
			}
	}

	private void handlePlayingStop() {
		log.info("SingletonPlaying ");
		// Only the owner of an unlimited play stops itself. Otherwise, if the singleton is
		// interruptible, this press starts this instance's own playback.
		SoundDraw owner = AudioSingleton.getInstance ().getOwner ();
		if (owner != null && owner.equals (this) && replayCount == -2)
		{
			if (AudioSingleton.getInstance().isInterruptible())
			{
				AudioSingleton.getInstance().setPlaying(false, true, this);
				stopPlayer();
				closeAudioStream();
			}
		}
		else if (AudioSingleton.getInstance().isInterruptible())
		{
			if (replayCount == -2)
			{
				AudioSingleton.getInstance().setPlaying(true, true, this);
				startPlayerThread();

			}
			else if (replayCount == -1)
			{
				// we should have already disabled the button...
				log.warn("Can not replay this video.");
			}
			else if (replayCount == 0 || replayCount > 0)
			{
				AudioSingleton.getInstance().setPlaying(true, false, this);
				startPlayerThread();
				persistReplayCount();
			}
		}
	}

	private void prepareAudioData() throws DisplayException, IOException
	{
		// MP3 data is never loaded, because canPlay refuses MP3 and the player task skips it.
		if ((currentAudioFormat() == AudioDataFormat.PCM) || (currentAudioFormat() == AudioDataFormat.MP3))
		{
			if (currentAudioFormat() != AudioDataFormat.MP3)
			{
				// PCM files are resolved from the working directory, not through the root draw
				// area's resolver.
				String pathName = System.getProperty("user.dir");
				FileDataResolver standAloneDataResolver = new FileDataResolver(pathName);
				audioStream = standAloneDataResolver.getData(audioFileName);
				if (audioStream == null)
				{
					throw new DisplayException("Data resolver failed to resolve data " + audioFileName);
				}
				// Keeps the first 512 bytes as a header for getAudioFormatInfo. The stream is then
				// closed and reopened so that playback starts from the beginning.
				audioData = new byte[512];
				audioStream.read(audioData, 0, 512);
				audioStream.close();

				// now reopen it, after reading the header
				log.info("Opening file stream " + audioFileName);
				audioStream = standAloneDataResolver.getData(audioFileName);
			}
		}
		else
		{
			// The full data is read only once; audioStream is cleared because playback uses the
			// byte array.
			if (audioData == null)
			{
				audioStream = getRootDrawArea().getDataResolver().getData(audioFileName);
				if (audioStream == null)
				{
					throw new DisplayException("Data resolver failed to resolve data " + audioFileName);
				}
				audioData = IsetUtil.readAllData(audioStream);
				audioStream = null;
			}
		}
	}

	private AudioDataFormat currentAudioFormat()
	{
		return getAudioFormat( (AudioFile) getInstruction() );
	}

	/**
	 * Gives the audio format of the current data.
	 *
	 * @return the audio format
	 */
	public static AudioDataFormat getAudioFormat(AudioFile aFile)
	{
		// WAV, AU and OGG are mapped explicitly. Every other format, unknown ones included, counts
		// as MP3, which this class never plays.
		AudioDataFormat audioFormat = null;

		switch (aFile.getAudioFormat())
		{
		case WAV_DATA :
		{
			audioFormat = AudioDataFormat.PCM;
			break;
		}
		case AU_DATA :
		{
			audioFormat = AudioDataFormat.AU;
			break;
		}
		case OGG_DATA :
		{
			audioFormat = AudioDataFormat.VORBIS;
			break;
		}
		default :
		{
			audioFormat = AudioDataFormat.MP3;
			break;
		}
		}
		return audioFormat;
	}

	public void setProgressListener(ProgressListener progressListener)
	{
		// Outside listeners are accepted only when this instance does not drive its own progress
		// bar.
		if (!mediaControls || isParentStimulusOrEvent())
		{
			this.progressListener = progressListener;
		}
	}

	@Override
	public void resetDrawArea()
	{
		// setActive(false) stops playback only if the clip is active; the stream is closed in
		// either case.
		setActive(false);
		closeAudioStream();
	}

	private void closeAudioStream()
	{
		if (audioStream != null)
		{
			try
			{
				audioStream.close();
				log.info("Closing file stream " + audioFileName);
			}
			catch (IOException e)
			{
				log.error("Unable to close audio stream ", e);
			}
			audioStream = null;
		}
	}

	private void stopPlayer()
	{
		try {

			// A null result means the player task failed, and then nothing is closed. The wait is
			// bounded by the task's own one-minute start timeout.
			if(playerTask!=null && playerTask.get()!=null) {



			log.debug("entered..");
			try {
				removeUpdateListener();
				log.debug("Closing the player..");
				// The play icon and an empty bar come back before the shared player is closed.
				if (mediaControls && !isParentStimulusOrEvent())
				{
					playStopButton.setIcon(playIcon);
					resetProgressBar();
				}

				AudioUtil.playerClose();
				getRootDrawArea().unlockResponse();
				log.debug("player closed..");
			} catch (Exception pe) {
				getRootDrawArea().fatalError("Unable to stop the player  ", pe);
				return;
			}
			log.debug(" exited..");
		}} catch (InterruptedException e) {
			log.error("Audio player thread interrupted",e);
		} catch (ExecutionException e) {
			getRootDrawArea().fatalError("Unable to stop the player  ", e);
		}
	}

	private void startPlayerThread(){
		log.debug("invoking thread");

		// The task returns once playback has been reported as started, not when the clip ends; the
		// end is handled by audioUpdate.
		Callable<String> playerThread = new Callable<String>() {
			public String runPlayback() throws Exception {
				try
				{
					AudioDataFormat currentAudioFormat = currentAudioFormat();
					log.debug("thread entered..");
					addUpdateListener();
					log.debug("invoking AudioUtil.play() for "+audioFileName);
					// Clears the flag before play so that only a START produced by this play can
					// release the wait below.
					synchronized(playbackStarted) {
						playbackStarted.set(false);
					}
					log.debug("after set isStarted for "+audioFileName);

					if ((currentAudioFormat == AudioDataFormat.PCM)
							|| (currentAudioFormat == AudioDataFormat.MP3))
					{
						if (currentAudioFormat != AudioDataFormat.MP3)
						{
							// The stream is null after an earlier play or closeAudioStream, so it
							// is reopened here.
							if (audioStream == null)
							{
								prepareAudioData();
							}
							AudioUtil.play(currentAudioFormat, audioStream, progressListener);
						}
					}
					else
					{
						AudioUtil.play(currentAudioFormat, audioData, progressListener);
					}
					if (currentAudioFormat != AudioDataFormat.MP3)
					{
						// wait up to a minute for the player to report the start
						synchronized (playbackStarted) {
							if(!playbackStarted.get()) {
								// Waits once, for up to 60 seconds. If START arrived before this
								// point, the flag is already true and no wait happens.
								playbackStarted.wait(60 * 1000);
							}
						}
						if (!playbackStarted.get()) {
							throw new Exception("Audio did not start");
						} else {
							String infoText = audioFileName + ": ";
							// For PCM this describes the 512 header bytes; for other formats it
							// describes the whole clip.
							if (audioData != null){
								infoText += " " + AudioUtil.getAudioFormatInfo(audioData);
							}
							getRootDrawArea().startOfInstruction(InstructionListener.AUDIO, infoText);
							if(getRootDrawArea()!=null) {
								if(getRootDrawArea().getResponseHandler() != null)
								{
								// Response capture is locked during playback unless the item-level
								// setting is explicitly true. A null setting or a missing handler
								// also locks.
								Boolean isItemLevelResponseCaptureAllowed = getRootDrawArea().getResponseHandler().isResponseCaptureAllowedItemLevelForItem();
								if(isItemLevelResponseCaptureAllowed != null)
								{
									if(!isItemLevelResponseCaptureAllowed){
										log.info("MRB1198 - Response capture not allowed while the background process is running.");
										getRootDrawArea().lockResponse();
									}else{
										log.info("MRB1198 - Response capture  allowed while the background process is running.");
										getRootDrawArea().unlockResponse();
									}
								}else{
									log.info("MRB1198 - ItemLevelResponsecapture allowed is null or false- fallback on old logic.");
									getRootDrawArea().lockResponse();
								}
								}else{
									log.info("MRB1198 - null - fallback on old logic.");
									getRootDrawArea().lockResponse();
								}
							}
						}
					}
				}

				catch (Exception exce)
				{
					// Returning null makes stopPlayer skip closing the player for this task.
					setMemberActive(false);

					exce.printStackTrace();
					getRootDrawArea().fatalError("Play Audio Failed ", exce);
					return null;
				}
				log.debug("SoundDraw :player thread exited..");
				return "Success";
			}
			@Override
			public String call() throws Exception {
				return runPlayback();
			}
		};

		playerTask = new FutureTask<String>(playerThread);
		if (mediaControls && !isParentStimulusOrEvent())
		{
			// The icon changes before the task is queued, so the button shows stop even before
			// audio starts.
			playStopButton.setIcon(stopIcon);
		}
		getRootDrawArea().execute(playerTask);

	}

	/**
	 * Playback is refused for MP3, when audio is suppressed, or when sequenceId is already marked
	 * "played", which processEndOfMedia records.
	 */
	private boolean canPlay() {
		boolean canPlay = true;

		if (currentAudioFormat() == AudioDataFormat.MP3) {
			canPlay = false;
		}
		else
		{
			if (getRootDrawArea().isAudioSuppressed())
			{
				canPlay = false;
			}

			String stateOfEvent = (String) getRootDrawArea().getStateOfEvent(sequenceId);
			if(stateOfEvent != null && "played".equalsIgnoreCase(stateOfEvent))
			{
				log.info("Read sequenceId="+ sequenceId + " for audio. already played.");
				canPlay = false;
			}
		}

		log.info("Returning canPlay="+ canPlay +" for sequenceId=" + sequenceId );
		return canPlay;
	}


	@Override
	public synchronized void setActive(boolean bActiveFlag) {

		if (bActiveFlag) {
			// A clip that cannot play still calls drawFinished, so whatever waits on this draw
			// area goes on.
			if (!canPlay())
			{
				log.info("Cannot play, just return");
				closeAudioStream();
				drawFinished();
				return;
			}

			super.setMemberActive(true);

			// Without own controls, playback starts at once as autoplay. With controls, it waits
			// for draw's autoplay or a button press.
			if (!mediaControls || isParentStimulusOrEvent())
			{
				log.info("No Media Controls are there. EventDraw Class is parent. Playing the audio again...");
				AudioSingleton.getInstance().setAutoPlaying(true);
				AudioSingleton.getInstance().setPlaying(true, false, this);
				startPlayerThread();
			}

		} else {
			// Deactivation only acts on an active clip: it unlocks responses, stops the player,
			// closes the stream and ends the AUDIO instruction.
			if (isActive()) {
				super.setMemberActive(false);

				log.info("Audio interrupted");
				getRootDrawArea().unlockResponse();
				// Unload the audio
				stopPlayer();
				closeAudioStream();
				getRootDrawArea().endOfInstruction(InstructionListener.AUDIO, null);
				log.info("end Audio interrupted");
			}
		}
	}

	private void addUpdateListener()
	{
		log.info("addUpdateListener().. entered");
		try
		{
			// The adapter is kept so removeUpdateListener can unregister exactly this
			// registration; it routes START and FINISHED to audioUpdate.
			updateListenerAdapter = AudioUtil.createUpdateListenerAdapter(this);
			AudioUtil.addPlayerUpdateAdapter(updateListenerAdapter);
		}
		catch (Exception pe)
		{
			getRootDrawArea().fatalError("Unable to add update listener  ", pe);
			return;
		}
		log.info("addUpdateListener()...exited");
	}

	/**
	 * Removes the update listener from the player, if one was added.
	 */
	private void removeUpdateListener()
	{
		// Does nothing if no adapter is registered, so calling it twice is harmless.
		if(updateListenerAdapter != null){
			log.debug("removeUpdateListener()..entered");
			try
			{
				AudioUtil.removePlayerUpdateAdapter(updateListenerAdapter);
				updateListenerAdapter=null;
			}
			catch (Exception pe)
			{
				getRootDrawArea().fatalError("Unable to remove update listener  ", pe);
				return;
			}
			log.debug("removeUpdateListener()...exited");
		}
	}



	/**
	 * Synchronized on this instance, like setActive, so end-of-media handling and activation
	 * changes do not interleave. The AUDIO instruction ends before the matching uninterruptible
	 * section.
	 */
	private synchronized void processEndOfMedia() throws Exception {

		getRootDrawArea().unlockResponse();
		log.info("Process end of media");
		closeAudioStream();

		getRootDrawArea().endOfInstruction(InstructionListener.AUDIO, null);

		if (mediaEventType == MediaEventType.TIMED)
			{
				getRootDrawArea().endOfInstruction(InstructionListener.UN_INTERRUPT_TIMED, null);
			}
			else if (mediaEventType == MediaEventType.NOT_TIMED)
			{
				getRootDrawArea().endOfInstruction(InstructionListener.UN_INTERRUPT, null);
			}
		mediaEventType = MediaEventType.NOT_SET;

		// isLoopable() returns loopable: a loopable clip reloads its data and plays again rather than
		// being marked as played.
		if ( isLoopable() )
		{
			log.info("SetActive again");
			// Reopens the PCM stream closed above. sequenceId is not yet marked "played", so
			// canPlay lets the clip start again.
			prepareAudioData();
			setActive(true);
		}
		else
		{
			super.setMemberActive(false);

			log.info("Audio Done. Saving State of sequenceId="+ sequenceId);
			// Marking the clip as played makes canPlay refuse it on later activations.
			getRootDrawArea().setStateOfEvent(sequenceId, "played", true);

			drawFinished();
		}

		log.info("End of Process end of media");
	}

	/**
	 * Gets image boundaries.
	 *
	 * @return image boundaries.
	 */
	@Override
	public Rectangle getBounds() {
		return null;
	}

	/**
	 * The button sits at the start point and the progress area 5 pixels to its right, matching
	 * getDrawAreaWidth.
	 */
	@Override
	public void draw(Graphics grDest) {
		if (mediaControls && !isParentStimulusOrEvent())
		{
			mediaButton.setVisible(true);
			mediaButton.setLocation(getPtStartPoint());
			progressDrawArea.setStartPoint(getPtStartPoint().x + mediaButton.getWidth() + 5, getPtStartPoint().y); // pad 5 pixels
			progressDrawArea.draw(grDest);

			if (autoPlay)
			{
				log.info("Persisting new value for AutoPlay with key ="+"autoplay"+instanceIndex);
				// Saved before playing so that a later executeInstruction for this index finds
				// "played" and turns autoplay off.
				getRootDrawArea().setStateOfEvent("autoplay"+instanceIndex, "played", true);

				// persisted so that the audio is not auto played again when moving back
				autoPlay = false;

				// Setting autoplaying makes handlePlayStop ignore presses until audioUpdate clears
				// it. An autoplay also uses up a replay.
				AudioSingleton.getInstance().setAutoPlaying(true);
				AudioSingleton.getInstance().setPlaying(true, false, this);
				playStopButton.setEnabled(false); // disable right away
				startPlayerThread();

				persistReplayCount();
			}
		}
	}


	/**
	 * Called by the player through the update adapter, for this instance only.
	 */
	public void audioUpdate(UpdateEvent e) {
		if (e.getType().equals(UpdateEvent.FINISHED))
		{
			log.info("Recieved Audio event for instance="+ instanceIndex + " : AudioUtil.UpdateEvent.FINISHED");
			// Shared state and controls are reset right away, and listener removal comes before
			// the end-of-media work is sent to the dispatch thread.
			AudioSingleton.getInstance().setPlaying(false, true, this);
			if(AudioSingleton.getInstance().isAutoPlaying())
			{
				AudioSingleton.getInstance().setAutoPlaying(false);
			}

			if (mediaControls && !isParentStimulusOrEvent())
			{
				playStopButton.setIcon(playIcon);
				resetProgressBar();
				AudioSingleton.getInstance().setInterruptible(true);
			}

			removeUpdateListener();

			Thread thr = new Thread("processEndOfMediaEventThread") {
				@Override
				public void run()
				{
					log.debug("Calling processEndOfMediaEvent.. ");

					try
					{
						processEndOfMedia();
					}
					catch (Exception exce)
					{
						getRootDrawArea().fatalError("processEndOfMediaEvent failed", exce);
					}
				}
			};
			thr.setPriority(Thread.NORM_PRIORITY);
			GUIUtil.runOnDispatchThread(thr);
		}
		else if (e.getType().equals(UpdateEvent.START))
		{
			log.info("Recieved Audio event for instance="+ instanceIndex + " : AudioUtil.UpdateEvent.START");
			// Sets the flag under the monitor before notifying, so the player task either sees
			// true before waiting or is woken.
			synchronized(playbackStarted) {
				playbackStarted.set(true);
				playbackStarted.notifyAll();
			}
			log.info("Playback started flag set");
		}
	}

	@Override
	public void setSequnceId(String id)
	{
		sequenceId = id;
	}

	@Override
	public String getSequenceId()
	{
		return sequenceId;
	}

	@Override
	public String getVoiceText() {
		return "audio";
	}
	@Override
	public void update(Observable o, Object arg)
	{
		// Called through AudioSingleton. If the instance it passes equals this one and audio is
		// playing, an unlimited play is stopped here.
		if (arg instanceof SoundDraw)
		{
			SoundDraw sd = (SoundDraw) arg;

			if(sd != null)
			{
				if (this.equals(sd))
				{
					if(AudioSingleton.getInstance().isPlaying())
					{
						if(replayCount == -2)
						{
							stopPlayer();
							closeAudioStream();
						}
					}
				}
			}
		}

		// Keeps the button in step with the singleton. A -1 count is never re-enabled here.
		if (playStopButton != null)
		{
			if (!AudioSingleton.getInstance().isInterruptible())
			{
				playStopButton.setEnabled(false);
			}
			// we've already disabled the button for one-time play at an earlier stage
			else if (replayCount == -2 || replayCount >= 0)
			{
				playStopButton.setEnabled(true);
			}
		}
	}

	/**
	 * The bar advances by the previous call's count. Calls with 100 and 200 leave the bar at 0 and
	 * then at 100.
	 */
	public void bytesRead(long bytesRead)
	{
		if (progressBar != null)
		{
			progressBytes += lastBytesRead;
			progressBar.setValue( (int) progressBytes);
			lastBytesRead = (int) bytesRead;
		}
	}

	public void resetProgressBar()
	{
		if (progressBar != null)
		{
			progressBytes = 0L;
			progressBar.setValue( (int) progressBytes);
			lastBytesRead = 0;

			updateProgressText();

			// Limited clips get the button back only after playback ends; a -1 count stays
			// disabled.
			if (replayCount >= 0)
			{
				playStopButton.setEnabled(true);
			}
		}
	}

	/**
	 * don't decrement the replay count here.
	 */
	private void updateProgressText()
	{
		// -2 shows no text and -1 shows zero plays left. A count n of 0 or more shows n+1, because
		// persistReplayCount updates the text before decrementing.
		if (replayCount == -2)
		{
			progressBar.setString("");
		}
		else if (replayCount == -1)
		{
			progressBar.setString("Play left:0");
		}
		else
		{
			progressBar.setString("Play left:" + (replayCount+1));
		}

	}

	private void setupProgressBar(int max) throws DisplayException
	{

		// The range runs from 0 to the clip duration reported by the instruction; bytesRead sets
		// the value.
		progressBar = new JProgressBar(0, max);
		progressBar.setBorderPainted(false);
		progressBar.setStringPainted(true);
		updateProgressText();

		getParentPane().add(progressBar);

		// Zero cell spacing makes the bar fill without gaps between cells.
		BasicProgressBarUI ui = new BasicProgressBarUI()
		{
			@Override
			protected int getCellSpacing()
			{
				return 0;
			}
		};

		progressBar.setBorderPainted(true);
		progressBar.setForeground(new Color(0, 174, 239));
		progressBar.setBackground(new Color(187, 238, 255));
		progressBar.setUI(ui);

		int zero = 0;
		// Invisible white box that serves as the container for the progress component.
		InstructionBox ib = new InstructionBox(zero, null, Color.WHITE, Color.WHITE, null, false,
				15002, 0, Color.WHITE, zero, zero,
				zero, zero, zero, zero, false, true, false, true, 0.0f, 0.0f,
				0, zero, null);
		// Takes the available width minus both margins.
		progressDrawArea = new ProgressDraw(getnAvailableWidth() - getLeftMargin() - getRightMargin());
		progressDrawArea.setParentDrawArea(this);
		progressDrawArea.setParentPanel(getParentPane());
		progressDrawArea.executeInstruction(ib);

		progressComponent = new ComponentDraw(progressBar);
		progressComponent.setParentDrawArea(this);
		progressComponent.setParentPanel(getParentPane());
		// The bar is sized in units: 10 wide and 2 high, resting fully above the baseline.
		progressComponent.setCompWidth(10 * getUnitWidth());
		progressComponent.setCompHeight(2 * getUnitWidth());
		progressComponent.setAscent(2 * getUnitWidth());
		progressComponent.setDescent(0);
		progressDrawArea.addDrawObject(progressComponent);

		progressBytes = 0L;
	}



	@Override
	public boolean equals(Object ref)
	{
		// Identity is the instance index alone; update and handlePlayingStop rely on it to
		// recognise the owning instance.
		if(ref instanceof SoundDraw){
			SoundDraw img = (SoundDraw)ref;
			if(this.instanceIndex== img.instanceIndex)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		return false;
	}
}
