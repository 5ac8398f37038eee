/*
 * Shows one play button for a choice video on a 100 by 100 white panel added to the parent pane.
 * Instances register with the shared StimulusVideoState on construction and unregister in
 * resetDrawArea, which also drops the web server entries under their source key. A click does
 * several things. For ogg or webm media, it publishes an HTML page and a video state under the
 * source key. It then uses up one allowed replay and stores the remaining count as event state.
 * Finally, it tells the shared state which button is playing and points the shared browser at the
 * page. State notifications change the button's icon and enabled state.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.VideoMediaData;
import org.synorel.isetviewer.video.HTML5Helper;
import org.synorel.isetviewer.video.StimulusVideoState;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Button that plays a choice video.
 */

public class VideoChoiceDraw extends BoxDraw implements Observer {	

	private int imageWidth;
	private int imageHeight;
	private JPanel panel;
	private JButton button = new JButton();
	/**
	 * -1 means no replay limit: it is never decremented and never disables the button. It stays -1
	 * for interactive progress bars or a negative configured count.
	 */
	private int replayCount = -1;
	/**
	 * Generated on the first ogg or webm click and reused for later clicks and for the removals in
	 * resetDrawArea.
	 */
	private String sourceKey;
	

	private final static Logger logger = LoggerFactory.getLogger(VideoChoiceDraw.class);

	public VideoChoiceDraw() {
		StimulusVideoState.object().addObserver(this);
	}


	public void invertColor(boolean trueValue) {
		this.setInvertColor(trueValue);
	}

	public void resetDrawArea() {
		logger.info("VideoChoiceDraw.resetDrawArea() start");
		StimulusVideoState.object().deleteObserver(VideoChoiceDraw.this);
		ETSWebServer.getSourceMap().remove(sourceKey);
		ETSWebServer.getVideoStateMap().remove(sourceKey);
	}

	public int getDrawAreaWidth() {
		return getnImageWidth();
	}

	public int getDrawAreaHeight() {
		return getnImageHeight();
	}

	public void executeSubInstruction(InstructionBase parsedData)
	throws DisplayException {
	}

	public void executeInstruction(InstructionBase parsedData)
	throws DisplayException {
		setInstruction(parsedData);
		final VideoMediaData media = (VideoMediaData)parsedData;
		
        // A stored event state wins over the configured count, so remaining replays carry over.
        // Without one, a configured 0 becomes 1, allowing a single play.
        if(!"interactive".equalsIgnoreCase(media.getProgressbar()) && media.getReplaycount() >= 0){
            replayCount = media.getReplaycount();
            String countEventID = "VideoReplayCount-" + media.getName();
            Object stateOfEvent = getRootDrawArea().getStateOfEvent(countEventID);
            if (stateOfEvent != null) {
                logger.info(countEventID + " = " + stateOfEvent);
                replayCount = (Integer)stateOfEvent;
            }
            else if(replayCount == 0){
                replayCount++;
            }
        }

		setnImageWidth(100);
		setnImageHeight(100);

		panel = new JPanel();
		panel.setBackground(Color.WHITE);
		panel.setLayout(null);

		button.setIcon(InteractiveUtil.NOT_IN_PLAY_ICON);
		// Placed 2 pixels in and made 2 pixels wider than the not-playing icon.
		button.setBounds(2, 0, InteractiveUtil.NOT_IN_PLAY_ICON.getIconWidth() + 2, InteractiveUtil.NOT_IN_PLAY_ICON.getIconHeight());
		button.setBorder(null);
		button.setBackground(Color.WHITE);
		// Enabled only after the stimulus video has been played, and only if the progress bar is
		// interactive or replays remain.
		if (StimulusVideoState.object().isVideoPlayed() && ("interactive".equalsIgnoreCase(media.getProgressbar()) || (replayCount != 0)))
			button.setEnabled(true);
		else
			button.setEnabled(false);

		button.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				try {
					String type = media.getMimetype();
					if ("ogg".equalsIgnoreCase(type) || "webm".equalsIgnoreCase(type)) {

						if (sourceKey == null)
							sourceKey = ETSWebServer.genSourceKey("html5_video_type");
						
						String htmlFilename = HTML5Helper.checkVideoFileName(
								media.getMimetype(),
								media.getName());
						ETSWebServer.getSourceMap().put(sourceKey,
								HTML5Helper.createChoiceVideoHTML(media, htmlFilename));
						ETSWebServer.getVideoStateMap().put(
								sourceKey, 
								new ETSWebServer.VideoState(
										media.getName(), 
										(media.getTimeduration() == 0)? 30:media.getTimeduration()
								)
						);
					}

					button.setIcon(InteractiveUtil.IN_PLAY_ICON);
					// For example, a count of 2 becomes 1 and is saved; the next click makes it 0
					// and disables the button.
					if (replayCount > 0){
					    replayCount--;
					    logger.info("VideoReplayCount-" + media.getName() + " = " + replayCount);
	                    getRootDrawArea().setStateOfEvent("VideoReplayCount-" + media.getName(), replayCount, true);
                        getRootDrawArea().saveStateOfEvents();
					}

					if (replayCount == 0)
						button.setEnabled(false);

					StimulusVideoState.object().updateChoiceButtons(button);

					StimulusVideoState.object().getBrowser().navigate(
							ETSWebServer.getDefaultWebServer().getResourcePathURL(sourceKey, "html5_video.html"));
				} catch (Exception err) {
					logger.error(err.getMessage(), err);
				}
			}
		});
		panel.add(button);
		getParentPane().add(panel);
	}

	public void setDrawAreaWidth(int nDrawAreaWidth) {
	}

	/**
	 * Only positions and sizes the panel; Swing paints the panel and button itself.
	 */
	public void draw(Graphics g) {
		panel.setLocation(getPtStartPoint());
		panel.setSize(getDrawAreaWidth(), getDrawAreaHeight());
	}

	public int getnImageWidth() {
		return imageWidth;
	}

	public void setnImageWidth(int nImageWidth) {
		this.imageWidth = nImageWidth;
	}

	public int getnImageHeight() {
		return imageHeight;
	}

	public void setnImageHeight(int nImageHeight) {
		this.imageHeight = nImageHeight;
	}

	/**
	 * The argument is cast to StimulusVideoState.Notification. On 'b', every button except the one
	 * carried in the notification goes back to the not-playing icon. On 'e', the button is
	 * re-enabled if replays remain. On 'r', the icon is reset.
	 */
	public void update( Observable o, Object arg )
	{
		logger.info("arg " + arg);

		switch (((StimulusVideoState.Notification)arg).getEvent()) {
		case 'b':
			if (button != ((StimulusVideoState.Notification)arg).getArg()) {
				button.setIcon(InteractiveUtil.NOT_IN_PLAY_ICON);
			}
			break;
		case 'e':
			if (replayCount != 0) {
				button.setEnabled(true);
			}
			break;
		case 'r':
			button.setIcon(InteractiveUtil.NOT_IN_PLAY_ICON);
			break;

		default:
			logger.error("Observable event not supported : " + arg );
			break;
		}

	}

}
