package org.synorel.iset.isetdisplayer;

import java.awt.Graphics;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InteractiveMediaNodeData;
import org.synorel.iset.instructionset.model.InteractiveFile;
import org.synorel.isetviewer.tcs.InputArguments;
import org.synorel.isetviewer.video.IETSFlashPlayer;
import org.synorel.isetviewer.video.VideoNativeSwingManager;
import org.synorel.isetviewer.video.WebBrowser;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class responsible for displaying interactive media. Zip content is shown
 * in a web browser as HTML5, other content in a Flash player. The media
 * component is added to the parent pane and positioned when drawn.
 */
public class InteractiveMediaDraw extends BoxDraw {
     /**The image width of Flash/HTML.*/
     private int imageWidth;
      /**The image height of Flash/HTML.*/
    private int imageHeight;

    /**
     * Groups the helper threads that make the Flash player visible.
     */
    private final ThreadGroup waitingThreads =
            new ThreadGroup("InteractiveMediaDraw Waiting Threads Group");

     /**The Flash Player object for displaying Flash content.*/
    private IETSFlashPlayer flashPlayer;

    /**The WebBrowser object for displaying HTML content.*/
    private WebBrowser browser;

    /**
     * Chooses the cleanup and draw path: true for the browser (zip content), false for Flash.
     */
    private boolean useBrowser;

    /**Key under which the media source is registered with the web server.*/
    private String sourceKey;

    /**
     * -1 until an instruction sets the alignment.
     */
    private int horizontalAlignment = -1;

    /**
     * Logger interface.
     */
    private static final Logger logger = LoggerFactory.getLogger(InteractiveMediaDraw.class);

    /**
     * Constructor for the class.
     */
    public InteractiveMediaDraw() {

    }
     /**
     * Constructor passing the given value to the BoxDraw constructor.
     * @param nAvailableWidth Value passed to the BoxDraw constructor.
     * @throws DisplayException If an error occurs during construction.
     */
    public InteractiveMediaDraw(final int nAvailableWidth)
    throws DisplayException {
        super(nAvailableWidth);
    }

/**
     * Method responsible for enabling the inverting of this object's colors.
     * @param isInvert flag indicating that this object's colors should be
     * inverted.
     */
    public void invertColor(final boolean isInvert) {
        setInvertColor(isInvert);
    }

     /**
     * Releases the browser or closes the Flash player and unregisters the
     * media source.
     */
    public void resetDrawArea() {
        logger.info("In InteractiveMediaDraw.resetDrawArea() : Cleaning up...");
        if (useBrowser) {
            // Nulling the browser makes the pending invokeLater task skip adding and navigating.
            browser = null;
        }  else if (flashPlayer != null) {
            // executeInstruction creates the Flash player only with the CBT file; otherwise it is
            // null here.
            flashPlayer.close();
        }
        ETSWebServer.getSourceMap().remove(sourceKey);
        logger.info("InteractiveMediaDraw.resetDrawArea() finish");
    }
    /**
     * Method is responsible for reporting the width of this component.
     * @return The width to be used in layout.
     */
    public int getDrawAreaWidth() {
        return getnImageWidth();
    }
    /**
     * Method is responsible for reporting the height of this component.
     * @return The height to be used in layout.
     */
    public int getDrawAreaHeight() {
        return getnImageHeight();
    }

    @Override
    public int getDrawAreaAlignment() {
        return horizontalAlignment;
    }


    /**
     * Does nothing; this draw area executes no sub-instructions.
     * @param subInst The sub-instruction.
     * @throws DisplayException if there is a problem displaying the
     * content.
     */
    public void executeSubInstruction(final InstructionBase subInst) throws DisplayException {
    }

     /**
     * Method checks to see whether passed in collection has interactiveMedia with the delivery mode.
     * @param interactiveFileList Media collection to be checked.
     * @param deliveryModeInfo Delivery mode to be searched for.
     * @return True if the interactiveMedia within interactiveFileList has the
     * desired delivery mode, false otherwise.
     */
    private boolean containsDeliveryMode(final Vector<InteractiveFile> interactiveFileList,
                                      final String deliveryModeInfo) {
        for (InteractiveFile interactiveFile : interactiveFileList) {
            if (interactiveFile.getDeliveryModeInfo() != null
                    && (interactiveFile.getDeliveryModeInfo().equals(deliveryModeInfo)
                    || interactiveFile.getDeliveryModeInfo().equals("ABCThisSetisAlreadyProcessed"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Method returns the interactive file with given delivery mode.
     * @param interactiveFileList Media list to search in.
     * @param deliveryModeInfo Delivery mode to be searched for.
     * @return InteractiveFile with given delivery mode. Null if not
     * found.
     */
    private InteractiveFile findDeliveryFile(final Vector<InteractiveFile> interactiveFileList,
                                          final String deliveryModeInfo) {
        for (InteractiveFile interactiveFile : interactiveFileList) {
            if (interactiveFile.getDeliveryModeInfo() != null
                    && (interactiveFile.getDeliveryModeInfo().equals(deliveryModeInfo)
                    || interactiveFile.getDeliveryModeInfo().equals("ABCThisSetisAlreadyProcessed"))) {
                return interactiveFile;
            }
        }
        return null;
    }

    /**
     * Executes the interactive media instruction in order to initialize
     * content for later display.
     * @param inst The instruction being executed.
     * @throws DisplayException if there is a problem displaying the
     * content.
     */
    public void executeInstruction(final InstructionBase inst) throws DisplayException {
        setInstruction(inst);

        InteractiveMediaNodeData interactiveData = (InteractiveMediaNodeData) inst;
        boolean blnCBTYesOrNo = containsDeliveryMode(interactiveData.getInteractiveFileList(), "CBT");
        logger.info("blnCBTYesOrNo is contained : " + blnCBTYesOrNo);
        HashMap<String, String> initialParams = null;
        if (blnCBTYesOrNo) {
            InteractiveFile interactiveFile = findDeliveryFile(interactiveData.getInteractiveFileList(), "CBT");
            // Set first so the browser JSON and Flash setup below read these sizes.
            setnImageWidth(interactiveFile.getWidth());
            setnImageHeight(interactiveFile.getHeight());
            setHorizontalAlignmentType(interactiveData.getHorizontalAlignmentType());
            String txtImageFileName = interactiveFile.getName();
            String durationString =  interactiveFile.getTimeDurationInfo() + "";
            String mimeType = interactiveFile.getMimetype() + "";
            // The names are swapped: strImageHeight holds the width and strImageWidth the height,
            // and the zero checks follow that swap.
            String strImageHeight = interactiveFile.getWidth() + "";
            String strImageWidth = interactiveFile.getHeight() + "";
            String isError = InputArguments.getInstance().isShowError() ? "1" : "0";
            // A zero size falls back to 100 pixels, for both the layout value and the string
            // passed on.
            if (strImageHeight.equals("0")) {
                setnImageWidth(100);
                strImageHeight = "100";
            }
            if (strImageWidth.equals("0")) {
                setnImageHeight(100);
                strImageWidth = "100";
            }
            //pass the mimetype to the manager
            VideoNativeSwingManager.getInstance().setStrMimetype(mimeType);
            int FlashIndex = 0;

            //store initial parameters
            try {
               if (interactiveData.doesHaveInitialParameters()) {
                    initialParams = interactiveData.getInteractiveParameters();
               }
            } catch (Exception e) {
                getRootDrawArea().fatalError("Unable to read and send the initial parameters", e);
            }



            try {

                ETSWebServer.setDataResolver(getRootDrawArea().getDataResolver());
                if ("zip".equalsIgnoreCase(mimeType)) {
                    sourceKey = ETSWebServer.genSourceKey("html5_interactive");
                    ETSWebServer.getSourceMap().put(sourceKey, interactiveFile.getName());

                    useBrowser = true;

                    browser = VideoNativeSwingManager.getInstance().getMozillaBrowser();
                    browser.setRootItemDrawArea(getRootDrawArea());
                    JSONObject json = new JSONObject();

                    json.put("runMode", isError);
                    json.put("width", getDrawAreaWidth());
                    json.put("height", getDrawAreaHeight());
                    if ((initialParams != null) && (initialParams.size() > 0)) {
                        //send also the initial parameters
                        for (String key : initialParams.keySet()) {
                            json.put(key, initialParams.get(key));
                        }
                    }
                    //send "showResponse" parameter the same time with width and height
                    if (InputArguments.getInstance().isShowError()) {
                        json.put("showResponse", "1");
                    }
                    browser.setJson(json);
                    // Added on the event thread; the browser null check covers a reset that runs
                    // before this task.
                    SwingUtilities.invokeLater(new Runnable() {
                                 public void run() {
                                     if (browser == null) {
                                         //we started clean up already, do not add browser and not load more contents.
                                         return;
                                     }
                                     getParentPane().add(browser);
                                     browser.navigate(ETSWebServer.getDefaultWebServer().getResourcePathURL(sourceKey, "main.html"));

                                 }
                    });
                } else {
                    sourceKey = ETSWebServer.genSourceKey("flash_interactive");
                    ETSWebServer.getSourceMap().put(sourceKey, interactiveFile.getName());

                    logger.info(" flashPlayer_instance InteractiveMediaDraw.hashcode() - " + this.hashCode());
                    flashPlayer = VideoNativeSwingManager.getInstance().getFlashPanelOnly(
                            txtImageFileName, getnImageWidth(), getnImageHeight(),
                            "no", "0", durationString, false,
                            isError, "hide",
                            "hide", strImageHeight,
                            strImageWidth, initialParams, sourceKey, FlashIndex);
                    flashPlayer.setRootItemDrawArea(getRootDrawArea());
                    getParentPane().add(flashPlayer.getPreloader());
                    SwingUtilities.invokeLater(new Runnable() {
                                 public void run() {
                                     getParentPane().add(flashPlayer.getJFlashPlayer());
                                }
                    });
                    Runnable runnableWaitingThread = new Runnable() {
                        public void run() {
                           synchronized (flashPlayer.getJFlashPlayer()) {
                              try {
                                logger.info("eventevent3 blnNeedToSendInterrupt - " + flashPlayer.hashCode());
                                // Waits at most 100 ms, then forces the player visible if no ready
                                // event has already shown it.
                                flashPlayer.getJFlashPlayer().wait(100L);

                              } catch (InterruptedException interruptedException) {
                                 logger.info("InterruptedException ignore it..");
                              }
                           }
                           if (!flashPlayer.getJFlashPlayer().isVisible()) {
                              //the visible flag is not set yet, so set it here
                              flashPlayer.getJFlashPlayer().setVisible(true);
                              logger.info("No Media Ready Event Came. " + "FlashPlayer became visible after 15 seconds wait..");
                           }
                        }
                    };
                    Thread waitingThread = new Thread(waitingThreads, runnableWaitingThread,
                                            "xx seconds Waiting Thread");
                    waitingThread.start();
                }
            } catch(Exception e) {
               getRootDrawArea().fatalError(
                                "Unable to getFlashPanelAndButtons2 flashvidSwfpanel", e);
            }
        }
    }

    public void setStdImageBaseLine(int baseLine) {

    }

    public void setImageHeight(int imageHeight) {

    }

    public void setDrawAreaWidth(int width) {
    }

    /**
     * Positions and sizes the browser or the Flash player at the start point.
     * @param g the graphics object.
     */
    public void draw(final Graphics g) {
        if (useBrowser) {
            // Swing children are placed here at draw time rather than painted with g.
            browser.setLocation(getPtStartPoint());
            browser.setSize(getDrawAreaWidth(), getDrawAreaHeight());
        } else if (flashPlayer != null) {
            flashPlayer.getJFlashPlayer().setLocation(getPtStartPoint());
            flashPlayer.getJFlashPlayer().setSize(getDrawAreaWidth(), getDrawAreaHeight());
        }
    }
	
	
 /**
     * Get IETSFlashPlayer for manipulating outside this class.
     *
     * @return IETSFlashPlayer
     */
    public IETSFlashPlayer getFlashvidSwfpanel() {
        return flashPlayer;
    }


    /**
     * @return the nImageWidth
     */
    public int getnImageWidth() {
        return imageWidth;
    }

    /**
     * @param nImageWidth the nImageWidth to set
     */
    public void setnImageWidth(int nImageWidth) {
        this.imageWidth = nImageWidth;
    }

    /**
     * @return the nImageHeight
     */
    public int getnImageHeight() {
        return imageHeight;
    }

    /**
     * @param nImageHeight the nImageHeight to set
     */
    public void setnImageHeight(int nImageHeight) {
        this.imageHeight = nImageHeight;
    }

    /**
     * @param flashvidSwfpanel the flashvidSwfpanel to set
     */
    public void setFlashvidSwfpanel(IETSFlashPlayer flashvidSwfpanel) {
        this.flashPlayer = flashvidSwfpanel;
    }

    public void setHorizontalAlignmentType(int horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
    }
}
