/*
 * Places one video item on the item pane and releases it again, using an embedded browser for ogg
 * and webm mime types and a flash player for every other type. executeInstruction sizes the area,
 * picks an interrupt type from the replay count, autoplay, progress bar and saved event state,
 * reports the start of the video to the root draw area, and registers entries under a newly
 * generated sourceKey in the ETSWebServer source and video-state maps. The component is added to
 * the parent pane on the Swing event thread, and draw only moves and resizes it. resetDrawArea
 * depends on the usesHtml5 and sourceKey values left by executeInstruction to remove the same
 * entries and release the browser or player. Current panel, browser and stimulus settings are
 * shared with other code through the objects returned by VideosHouse.object() and
 * StimulusVideoState.object().
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Graphics;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.VideoMediaData;
import org.synorel.isetviewer.tcs.InputArguments;
import org.synorel.isetviewer.video.HTML5Helper;
import org.synorel.isetviewer.video.IETSFlashPlayer;
import org.synorel.isetviewer.video.StimulusVideoState;
import org.synorel.isetviewer.video.VideoNativeSwingManager;
import org.synorel.isetviewer.video.VideosHouse;
import org.synorel.isetviewer.video.WebBrowser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoMediaDraw extends BoxDraw {

    /**
     * Reported as the draw area size, so they stay zero until executeInstruction runs; the HTML5
     * path adds the controller margin, the flash path may substitute 100 for a zero size and add
     * 30 for a progress bar.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * Holds the waiter threads, one started for each flash video load.
     */
    private final ThreadGroup waitingThreadGroup = new ThreadGroup("VideoMediaDraw Waiting Threads Group");
    private IETSFlashPlayer flashPlayer;
    /**
     * Handed to VideoNativeSwingManager before each flash panel is requested.
     */
    private final String flashPlayerFileName = "FLVVideoPlayer.swf";
    /**
     * Fetched lazily from VideosHouse.object() by the four helper methods below.
     */
    private VideosHouse videosHouse;
    private WebBrowser browser;
    /**
     * Set to true only on the ogg/webm branch; resetDrawArea and draw read it to choose between
     * the browser and the flash player.
     */
    private boolean usesHtml5;
    /**
     * True for the no-argument and alignment constructors; only stimulus instances publish state
     * to StimulusVideoState and clear its exists flag on reset.
     */
    private boolean isStimulus = true;
    /**
     * Stays -1 until executeInstruction copies the instruction's alignment type.
     */
    private int horizontalAlignment = -1;
    /**
     * A new key is generated on each executeInstruction; it names both map entries and the
     * html5_video.html resource path, and resetDrawArea removes by it.
     */
    private String sourceKey; // the resource 'key' for web server.
    private final static Logger logger = LoggerFactory.getLogger(VideoMediaDraw.class);

    public VideoMediaDraw() {
    }

    /**
     * The panel comes from VideosHouse and may have been stored by another draw; resetDrawArea
     * uses a null result to skip clearAllVideos.
     */
    public IETSFlashPlayer getVideoPanelFrom() {
        if (videosHouse == null) {
            videosHouse = VideosHouse.object();
        }
        return videosHouse.getVideoPanel();
    }

    public void setVideoPanelFrom(IETSFlashPlayer video) {
        if (videosHouse == null) {
            videosHouse = VideosHouse.object();
        }
        videosHouse.setVideoPanel(video);
    }

    /**
     * Set to true once the browser is added on the event thread and back to false on reset.
     */
    public void setVideoBrowsersetHTML5(boolean html5) {
        if (videosHouse == null) {
            videosHouse = VideosHouse.object();
        }
        videosHouse.setHTML5(html5);
    }

    /**
     * Stores the browser in VideosHouse; resetDrawArea passes null.
     */
    public void setVideoBrowserHTML5(WebBrowser bvideo) {
        if (videosHouse == null) {
            videosHouse = VideosHouse.object();
        }
        videosHouse.setVideoBrowser(bvideo);
    }

    public VideoMediaDraw(boolean isForStimulus) {
        // use this boolean to distinguish between stimulus Media Draw and other
        // draw like question Draw.
        this.isStimulus = isForStimulus;
    }

    /**
     * Only the alignment reaches BoxDraw; isStimulus keeps its default of true and
     * horizontalAlignment stays -1 until executeInstruction.
     */
    public VideoMediaDraw(int alignment) throws DisplayException {
        super(alignment);
    }

    /**
     * Only records the flag; nothing is repainted here.
     */
    @Override
    public void invertColor(boolean currentinvertcolor) {
        setInvertColor(currentinvertcolor);
    }

    /**
     * Frees what executeInstruction registered. The web server maps are cleared on both paths; on
     * the flash path close() is skipped while flashPlayer is not set.
     */
    @Override
    public void resetDrawArea() {
        logger.info("VideoMediaDraw.resetDrawArea() start");
        // Clears the stimulus flag before anything else, so question draws never touch
        // StimulusVideoState.
        if (isStimulus) {
            logger.info("isStimulus");
            StimulusVideoState.object().setStimulusVideoExist(false);
        }
        // Drops the entries executeInstruction put under this key, on both the HTML5 and the flash
        // path.
        ETSWebServer.getSourceMap().remove(sourceKey);
        ETSWebServer.getVideoStateMap().remove(sourceKey);
        
        if (usesHtml5) {
            logger.info("isHTML5");
            // Nulling the field makes a still pending invokeLater runnable from executeInstruction
            // return without adding or navigating the browser.
            browser = null;
            if (isStimulus) {
                StimulusVideoState.object().setBrowser(null);
            }
            setVideoBrowserHTML5(null);
            setVideoBrowsersetHTML5(false);
        } else {
            logger.info("Not HTML5");
            if (flashPlayer != null) {
                flashPlayer.close();
            }
            // Whatever panel VideosHouse holds, not only this draw's flashPlayer, triggers
            // clearAllVideos.
            if (getVideoPanelFrom() == null) {
                logger.info("**********VideoMediaDraw VideoPanel is null");
            } else {
                logger.info("VideoMediaDraw clearAllVideos");
                VideosHouse.object().clearAllVideos();
            }
        }
    }

    /**
     * Width and height both come from the image size fields set in executeInstruction.
     */
    @Override
    public int getDrawAreaWidth() {
        return getnImageWidth();
    }

    @Override
    public int getDrawAreaHeight() {
        return getnImageHeight();
    }

    @Override
    public int getDrawAreaAlignment() {
        return horizontalAlignment;
    }

    /**
     * Sub-instructions are ignored for video items.
     */
    @Override
    public void executeSubInstruction(InstructionBase subinstruction) throws DisplayException {
    }

    /**
     * setInstruction runs before the cast to VideoMediaData, so another instruction type is stored
     * and then throws ClassCastException.
     */
    @Override
    public void executeInstruction(InstructionBase instructionBase) throws DisplayException {
        logger.info("Exec Instr");
        setInstruction(instructionBase);

        VideoMediaData vmd = (VideoMediaData) instructionBase;
        String videoName = vmd.getName();

        // The root area's data resolver is handed to ETSWebServer before any source entry for this
        // video is registered.
        ETSWebServer.setDataResolver(getRootDrawArea().getDataResolver());

        int iReplaycount = vmd.getReplaycount();
        setHorizontalAlignmentType(vmd.getHorizontalAlignmentType());
        boolean bSendInterruptApplicable = false;
        boolean bIsFirstTime = false;
        // Zero means no type was chosen, e.g. a video already played with no replays left, and is
        // passed on unchanged.
        int Interrupt = 0; // 1 timed interrupt, 2 un-interrupted, 3 replay

        // Only ogg and webm, in any case, take the browser branch; on Mac a dialog is shown but
        // loading still continues.
        if ("ogg".equalsIgnoreCase(vmd.getMimetype()) || "webm".equalsIgnoreCase(vmd.getMimetype())) {
            logger.info("OGG or WEBM");
            if (VideoNativeSwingManager.isMac()) {
                JOptionPane.showMessageDialog(null,
                        "Video type ogg, webm are not supported on "
                        + "Mac, use mp4 or flv instead.", "Error",
                        JOptionPane.ERROR_MESSAGE);
            }
            usesHtml5 = true;
            // 20 is height and width of media controller
            setnImageWidth(vmd.getWidth() + 20);
            setnImageHeight(vmd.getHeight() + 20);
            // The key prefix differs between the browser and flash branches.
            sourceKey = ETSWebServer.genSourceKey("html5_video_type");

            try {
                String videoFileName = HTML5Helper.checkVideoFileName(vmd.getMimetype(), videoName);
                logger.info("Video Name is " + videoFileName);
                browser = VideoNativeSwingManager.getInstance().getMozillaBrowser();

                // Setting Root draw Area for the browser in VideoMediaDraw
                browser.setRootItemDrawArea(getRootDrawArea());
                browser.setVideoName(vmd.getName());

                boolean bVideoPlayed = false;
                int iStimulusVideoReplayCount = iReplaycount;

                // A saved count keyed by video name overrides the instruction's, e.g. instruction
                // count 2 with saved value 1 uses 1; a saved value that is not an Integer throws
                // ClassCastException, which the catch below reports as fatal.
                Object oStateOfEvent = getRootDrawArea().getStateOfEvent("VideoReplayCount-" + vmd.getName());
                if (oStateOfEvent != null) {
                    logger.info("VideoReplayCount-" + vmd.getName() + " = " + oStateOfEvent);
                    iStimulusVideoReplayCount = (Integer) oStateOfEvent;
                }

                // VideoPlayed-<name> records an earlier display and must hold a Boolean.
                oStateOfEvent = getRootDrawArea().getStateOfEvent("VideoPlayed-" + vmd.getName());
                if (oStateOfEvent != null) {
                    logger.info("VideoReplayCount-" + vmd.getName() + " = " + oStateOfEvent);
                    bVideoPlayed = (Boolean) oStateOfEvent;
                }

                if (isStimulus) {
                    logger.info("   replayCount [" + iStimulusVideoReplayCount + "]");
                    // Type 3 needs both an earlier play and replays left; a played video with
                    // count 0 keeps type 0 and reports no start of instruction.
                    if (bVideoPlayed && iStimulusVideoReplayCount > 0) {
                        Interrupt = 3;
                        logger.info(" displaying second time - interruptType - new [" + Interrupt + "]");
                    }
                    logger.info(" displaying first time - replayCount " + iStimulusVideoReplayCount);
                    String strAutoplay = vmd.isAutoplayparameter() ? "yes": "no";
                    String strProgressbartype1 = vmd.getProgressbar() + "";
                    // On a first display, count 0 with autoplay and a hide or show bar reports
                    // UN_INTERRUPT without a name (type 2); e.g. count 1 or autoplay off reports
                    // UN_INTERRUPT_TIMED with the video name (type 1).
                    if (!bVideoPlayed) {
                        logger.info(" displaying first time");
                        if (iStimulusVideoReplayCount == 0
                                && strAutoplay.equalsIgnoreCase("yes")
                                && strProgressbartype1 != null
                                && (strProgressbartype1.equalsIgnoreCase("hide")
                                || strProgressbartype1.equalsIgnoreCase("show"))) {
                            logger.info("-- UN_INTERRUPT start");
                            getRootDrawArea().startOfVideoInstruction(InstructionListener.UN_INTERRUPT, null);
                            Interrupt = 2;
                            logger.info("   interruptType 2 - new [" + Interrupt + "]");
                        } else {
                            logger.info("-- UN_INTERRUPT_TIMED start");
                            getRootDrawArea().startOfVideoInstruction(InstructionListener.UN_INTERRUPT_TIMED, videoName);
                            Interrupt = 1;
                            logger.info("   interruptType 1 - new [" + Interrupt + "]");
                        }
                    }
                    // Only stimulus draws publish their browser, page path and settings here.
                    StimulusVideoState.object().setBrowser(browser);
                    StimulusVideoState.object().setHtmlName(sourceKey + "/html5_video.html");
                    StimulusVideoState.object().setStimulusVideoExist(true);
                    StimulusVideoState.object().setProgressBar(vmd.getProgressbar());
                    StimulusVideoState.object().setReplayCount(iStimulusVideoReplayCount);
                    StimulusVideoState.object().setWidth(vmd.getWidth());
                    StimulusVideoState.object().setHeight(vmd.getHeight());
                    StimulusVideoState.object().setVideoPlayed(bVideoPlayed);
                    StimulusVideoState.object().setAutoPlay(vmd.isAutoplayparameter());
                    StimulusVideoState.object().setInterruptType(Interrupt);
                    logger.info("All Props set in StimulusVideoState");

                }

                // register a source stream for html5/mozilla video element in web server 
                ETSWebServer.getSourceMap().put(
                        sourceKey,
                        HTML5Helper.createVideoURL(vmd, videoFileName, iStimulusVideoReplayCount, bVideoPlayed)
                );

                // The state entry holds the video name and a duration in which a zero time
                // duration becomes 30.
                ETSWebServer.getVideoStateMap().put(
                        sourceKey,
                        new ETSWebServer.VideoState(vmd.getName(), vmd.getTimeduration() == 0 ? 30 : vmd.getTimeduration())
                );

                // Adding and navigating run on the event thread and load the html5_video.html page
                // served under the key whose source entry was put above.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        if (browser == null) {
                            return;
                        }
                        getParentPane().add(browser);
                        setVideoBrowserHTML5(browser);
                        setVideoBrowsersetHTML5(true);
                        browser.navigate(ETSWebServer.getDefaultWebServer()
                                .getResourcePathURL(sourceKey, "/html5_video.html"));

                    }
                });

            } catch (Exception e) {
                // Any failure in the browser setup is both reported through fatalError and logged.
                getRootDrawArea().fatalError("error in loading html5 video", e);
                logger.error("error in loading html5 video", e);
            }

        } else {// ******  Replay Count Logic Start

            // Flash branch: settings are gathered as strings because the player takes them as
            // strings.
            sourceKey = ETSWebServer.genSourceKey("flash_video_type");
            setnImageWidth(vmd.getWidth());
            setnImageHeight(vmd.getHeight());
            String strAutoplay = vmd.isAutoplayparameter() ? "yes" : "no";
            String strReplaycount = vmd.getReplaycount() + "";
            String strTimeduration = vmd.getTimeduration() + "";
            String strShowError = InputArguments.getInstance().isShowError() ? "1" : "0";
            String strMediacontrols = vmd.isMediacontrols() ? "yes" : "no";
            String strMimetype = vmd.getMimetype() + "";
            String strProgressbartype = vmd.getProgressbar() + "";
            String strWidth = vmd.getWidth() + "";
            String strHeight = vmd.getHeight() + "";

            // A zero width or height becomes 100 in both the area size and the value sent to the
            // player, e.g. 0x240 becomes 100x240.
            if (strWidth.equals("0")) {
                setnImageWidth(100);
                strWidth = "100";
            }
            if (strHeight.equals("0")) {
                setnImageHeight(100);
                strHeight = "100";
            }

            // Show and interactive bars add 30 to the area height only; e.g. 320x240 with show
            // gives an area height of 270 while strHeight stays "240".
            if (strProgressbartype != null && (strProgressbartype.equalsIgnoreCase("show")
                    || strProgressbartype.equalsIgnoreCase("interactive"))) {
                setnImageHeight(getnImageHeight() + 30);
            }

            Object oStateOfEvent = null;
            try {
                // Any saved item state, even one without a value for this video, sets
                // bIsFirstTime, which here marks an earlier display and so suppresses the
                // start-of-instruction report below.
                oStateOfEvent = getRootDrawArea().getStateOfEvent("savedItemState");
                if (oStateOfEvent == null) {
                    logger.info(">> No video previous State");
                }
                if (oStateOfEvent != null) {
                    logger.info(">> video previous State-" + oStateOfEvent.toString());
                    String valueForThisFile = InteractiveUtil.getValueForThisFile(oStateOfEvent.toString(), videoName);
                    logger.info(" ValueForThisvideo-" + valueForThisFile);
                    logger.info("   displayedOnce - old [" + bIsFirstTime + "]");
                    bIsFirstTime = true;
                    logger.info("   displayedOnce - new [" + bIsFirstTime + "]");
                    // A saved value of -10 turns autoplay off.
                    if (valueForThisFile != null && valueForThisFile.equals("-10") && strAutoplay.equalsIgnoreCase("yes")) {
                        strAutoplay = "no";
                        logger.info(" strAutoplay modified " + strAutoplay);
                    }
                    try {
                        // Any saved value for this video turns autoplay off when the bar is
                        // interactive or show.
                        if (valueForThisFile != null && strProgressbartype != null
								&& strAutoplay.equalsIgnoreCase("yes")
                                && (strProgressbartype.equalsIgnoreCase("interactive")
                                || strProgressbartype.equalsIgnoreCase("show"))) {
                            strAutoplay = "no";
                            logger.info(" strAutoplay modified1 " + strAutoplay);
                        }
                        // For hide and show the saved value is taken as replays left: e.g. saved 3
                        // sends "2" and allows interrupt type 3; 0 or a negative value sends
                        // "-10". A value that does not parse throws NumberFormatException, which
                        // is only logged and leaves the instruction's count in place.
                        if (valueForThisFile != null && strProgressbartype != null
                                && (strProgressbartype.equalsIgnoreCase("hide")
                                || strProgressbartype.equalsIgnoreCase("show"))) {

                            int iOldReplayCount = new Integer(valueForThisFile);
                            if (iOldReplayCount > 0) {
                                logger.info("   oldValue - [" + iOldReplayCount + "]");
                                strReplaycount = iOldReplayCount - 1 + "";
                                logger.info("   New strReplaycount1 - [" + strReplaycount + "]");
                                logger.info("   bSendInterruptApplicable - old [" + bSendInterruptApplicable + "]");
                                bSendInterruptApplicable = true;
                                logger.info("   bSendInterruptApplicable - new [" + bSendInterruptApplicable + "]");
                            }
                            if (iOldReplayCount == 0) {
                                strReplaycount = "-10";
                                logger.info("   New strReplaycount2 - [" + strReplaycount + "]");
                            }
                            if (iOldReplayCount < 0) {
                                strReplaycount = "-10";
                                logger.info("   New strReplaycount3 - [" + strReplaycount + "]");
                            }
                        }
                    } catch (Exception e) {
                        logger.info(">> Exception hide " + e);
                    }
                    logger.info(">>iReplayCount drawing completed ");
                }
                oStateOfEvent = null;
            } catch (Exception e) {
                // A failure reading saved state is only logged; the video still loads with the
                // instruction's values.
                logger.info(">> Exception getStateOfEvent saved" + e);
            }

            // No item state is passed to the player.
            java.util.HashMap<String, String> item_state = null;

            // An interactive bar forces 9999 after the saved-state rules, overriding any count
            // they set.
            if (strProgressbartype != null && strProgressbartype.equalsIgnoreCase("interactive")) {
                strReplaycount = "9999";
            }
            // Type 3 requires a positive saved replay count, which already implies saved state was
            // found.
            if (bSendInterruptApplicable == true && bIsFirstTime == true) {
                Interrupt = 3;
                logger.info("   interruptType - new [" + Interrupt + "]");
            }
        //****** Replay Count Logic end

            if (!bIsFirstTime) {
                logger.info(" This is displayed first time");
                
                
                logger.info(" strReplaycount " + strReplaycount + ".");
                // Same rule as the browser branch, but the count is compared as text, so only an
                // exact "0" (not "-10") can give UN_INTERRUPT.
                if (strReplaycount.equals("0") && strAutoplay.equalsIgnoreCase("yes") && strProgressbartype != null && (strProgressbartype.equalsIgnoreCase("hide") || strProgressbartype.equalsIgnoreCase("show"))) {
                	logger.info("-- UN_INTERRUPT start");
                	 getRootDrawArea().startOfVideoInstruction(InstructionListener.UN_INTERRUPT, null);
                	 Interrupt = 2;
                    logger.info("   interruptType 2 - new [" + Interrupt + "]");
                } else {
                    logger.info("-- UN_INTERRUPT_TIMED start");
                    getRootDrawArea().startOfVideoInstruction(InstructionListener.UN_INTERRUPT_TIMED, videoName);
                    Interrupt = 1;
                    logger.info("   interruptType 1 - new [" + Interrupt + "]");
                }
            }
            // The duration flag is always sent as "yes".
            String strDuration = "yes";
            // These settings are placed on VideoNativeSwingManager before getFlashPanelOnly is
            // called below.
            VideoNativeSwingManager.getInstance().setFileNameSwf(flashPlayerFileName);
            VideoNativeSwingManager.getInstance().setStrMimetype(strMimetype);
            VideoNativeSwingManager.getInstance().setStrProgressbartype(strProgressbartype);

            // shouldSendInterrupt reads only the instruction's own values, not the saved-state
            // adjustments above.
            boolean bSendInterrupt = shouldSendInterrupt(instructionBase);
            final String str = videoName;
            final boolean sendInterrupt = bSendInterrupt;
            getRootDrawArea().isetDisplayEvent(" Loading video - "
                    + videoName + "-Interrupt"
                    + bSendInterrupt);
            // Media ready Signal Wait for Thread will be Started from here 
            try {

                logger.info(" flashPlayer_instance VideoMediaDraw.hashcode() - " + hashCode());
                // The player gets the area size, which may include the progress bar height, and
                // separately the plain video width and height strings.
                flashPlayer = VideoNativeSwingManager.getInstance().getFlashPanelOnly(videoName, getnImageWidth(),
                        getnImageHeight(), strAutoplay, strReplaycount,
                        strTimeduration, bSendInterrupt, strShowError,
                        strDuration, strProgressbartype, strWidth,
                        strHeight, item_state, sourceKey, Interrupt);

                // Setting Root draw Area for flash player in VideoMediaDraw 
                flashPlayer.setVideoName(videoName);
                flashPlayer.setRootItemDrawArea(getRootDrawArea());
                // Makes this player the panel that resetDrawArea later checks before
                // clearAllVideos.
                setVideoPanelFrom(flashPlayer);
                 // The preloader is added on the calling thread, while the player component itself
                 // is added later on the event thread.
                 getParentPane().add(flashPlayer.getPreloader());
                 logger.info(" ********* *" + flashPlayer.getJFlashPlayer().hashCode());
                 SwingUtilities.invokeLater(new Runnable() {
                     @Override
                     public void run() {
                         getParentPane().add(flashPlayer.getJFlashPlayer());
                     }
                 });                  

                // Locks the player component, sets the send-interrupt flag when applicable, then
                // waits up to 100 ms or until notified on that object; if the player is still
                // hidden afterwards it is made visible and a display event is reported.
                Runnable waiter = new Runnable() {
                    @Override
                    public void run() {
                        synchronized (flashPlayer.getJFlashPlayer()) {

                            try {
                                logger.info(" SendInterrupt1 - " + sendInterrupt + " str " + str + " ** " + flashPlayer.getJFlashPlayer().hashCode());
                                if (sendInterrupt) {
                                    flashPlayer.setNeedToSendInterrupt(sendInterrupt);
                                }
                                flashPlayer.getJFlashPlayer().wait(100);
                            } catch (InterruptedException e) {
                                logger.info("InterruptedException ignore it");
                            }
                        }
                        if (!flashPlayer.getJFlashPlayer().isVisible()) {
                            flashPlayer.getJFlashPlayer().setVisible(true);
                            logger.info(" SendInterrupt3 - " + sendInterrupt);
                            if (sendInterrupt) {
                                logger.info(" endOfInstruction");
                            }
                            getRootDrawArea().isetDisplayEvent(" No Media Ready Event Came. FlashPlayer  became visible after 15 seconds wait..");
                            logger.info("--No Media Ready Event Came. FlashPlayer became visible after 15 seconds wait..");
                        }
                    }
                };
                // A new thread is started for every flash load, all in the shared group.
                Thread t = new Thread(waitingThreadGroup, waiter, "xx seconds Waiting Thread");
                t.start();
            } catch (Exception e) {
                // Failures on the flash branch go to fatalError without a log entry.
                getRootDrawArea().fatalError("Unable to getFlashPanelAndButtons2 flashvidSwfpanel", e);
            }
        }
    }

    /**
     * Decides from the instruction alone: replay count above 1 with a show bar gives false, an
     * interactive bar gives false, otherwise autoplay decides; e.g. count 1, show, autoplay on
     * gives true, and hide with any count and autoplay on gives true.
     */
    private boolean shouldSendInterrupt(InstructionBase instructionBase) {
        VideoMediaData vmd = (VideoMediaData) instructionBase;
        String strAutoplay = vmd.isAutoplayparameter() ? "yes" : "no";

        String strReplaycount = vmd.getReplaycount() + "";
        String strProgressbartype = vmd.getProgressbar() + "";
        if (strProgressbartype == null) {
            strProgressbartype = "";
        }

        if (strProgressbartype.equalsIgnoreCase("interactive")) {
            strReplaycount = "9999";
        }
        int iReplayCount = new Integer(strReplaycount);
        boolean bSendInterruptApplicable = false;
        if (iReplayCount > 1 && strProgressbartype.equalsIgnoreCase("show")) {
            bSendInterruptApplicable = false;
            logger.info("sendInterrupt() false - replay count >1 and progressbar is show");
            return bSendInterruptApplicable;
        }

        if (strProgressbartype.equalsIgnoreCase("interactive")) {
            bSendInterruptApplicable = false;
            logger.info("sendInterrupt() false - progressbar is interactive");
            return bSendInterruptApplicable;
        }

        if (strAutoplay.equalsIgnoreCase("yes")) {
            bSendInterruptApplicable = true;
            logger.info("sendInterrupt true - auto play is yes");
        } else {
            logger.info("sendInterrupt false - default is false");
        }

        return bSendInterruptApplicable;
    }

    /**
     * Ignored; the area width always follows imageWidth.
     */
    @Override
    public void setDrawAreaWidth(int width) {

    }

    /**
     * Nothing is painted with g; it only places and sizes the component, so executeInstruction
     * must have set browser or flashPlayer first or this throws NullPointerException.
     */
    @Override
    public void draw(Graphics g) {
        if (usesHtml5) {
            browser.setLocation(getPtStartPoint());
            browser.setSize(getDrawAreaWidth(), getDrawAreaHeight());
        } else {
            flashPlayer.getPreloader().setLocation(getPtStartPoint());
            flashPlayer.getPreloader().setSize(getDrawAreaWidth(), getDrawAreaHeight());
            flashPlayer.getJFlashPlayer().setLocation(getPtStartPoint());
            flashPlayer.getJFlashPlayer().setSize(getDrawAreaWidth(), getDrawAreaHeight());
        }
    }

    public IETSFlashPlayer getFlashvidSwfpanel() {
        return flashPlayer;
    }

    public int getnImageWidth() {
        return imageWidth;
    }

    public void setnImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getnImageHeight() {
        return imageHeight;
    }

    public void setnImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    /**
     * Replaces the player that resetDrawArea closes and draw positions.
     */
    public void setFlashvidSwfpanel(IETSFlashPlayer flashvidSwfpanel) {
        this.flashPlayer = flashvidSwfpanel;
    }

    /**
     * Only stored; getDrawAreaAlignment returns it.
     */
    public void setHorizontalAlignmentType(int alignmentType) {
        horizontalAlignment = alignmentType;
    }

}
