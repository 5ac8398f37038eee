/*
 * Shows test items in a Swing panel and reports what happens during their delivery to an
 * ItemDisplayController. For each item id, the bytes are read through a DataResolver and rendered
 * by a PaneManager. The pane can be swapped for a second set-leader pane through the text-question
 * toggle. The panes call back into the manager with numbered instruction events, which become
 * ViewEvents and are queued on one daemon executor thread, so the controller receives them in
 * order. Response changes reach the controller through an inner listener that accepts only
 * responses for the current item. The pendingItemId and currentItemId fields, the timer, the
 * toolbar state and the transition flag are shared across these paths. The expected order is
 * construction, then showItem or showReview per item, with startTransition and endTransition
 * around item changes, and shutdown once at the end.
 */
package org.synorel.isetviewer.ibt;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.synorel.ibt.plugin.client.ControllerException;
import org.synorel.ibt.plugin.client.DataFormat;
import org.synorel.ibt.plugin.client.DataServices;
import org.synorel.ibt.plugin.client.InputTextLocale;
import org.synorel.ibt.plugin.client.ItemDisplayController;
import org.synorel.ibt.plugin.client.ItemDisplayException;
import org.synorel.ibt.plugin.client.ItemDisplayView;
import org.synorel.ibt.plugin.client.LanguageToolbarController;
import org.synorel.ibt.plugin.client.Response;
import org.synorel.ibt.plugin.client.ReviewData;
import org.synorel.ibt.plugin.client.ToolbarElement;
import org.synorel.ibt.plugin.client.ToolbarException;
import org.synorel.ibt.plugin.client.UtilityServices;
import org.synorel.ibt.plugin.client.ViewEvent;
import org.synorel.ibt.plugin.client.ViewException;
import org.synorel.ibt.plugin.client.ViewType;
import org.synorel.iset.audio.AudioUtil;
import org.synorel.iset.common.AudioItemResponse;
import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.common.ISETItemState;
import org.synorel.iset.common.IsetUtil;
import org.synorel.iset.common.ItemResponse;
import org.synorel.iset.instructionset.DataResolver;
import org.synorel.iset.instructionset.ItemInfoData;
import org.synorel.iset.isetdisplayer.BaseRespHandler;
import org.synorel.iset.isetdisplayer.DisplayException;
import org.synorel.iset.isetdisplayer.EssayRespHandler;
import org.synorel.iset.isetdisplayer.InstructionListener;
import org.synorel.iset.isetdisplayer.IsetTimer;
import org.synorel.iset.isetdisplayer.PaneManager;
import org.synorel.iset.isetdisplayer.ResponseChangeListener;
import org.synorel.iset.isetdisplayer.TokenResolver;
import org.synorel.iset.isetdisplayer.ZoomImagePanel;
import org.synorel.isetviewer.video.VideoNativeSwingManager;
import org.synorel.isetviewer.voice.SpeechManager;
import org.synorel.util.gui.GUIUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plays three roles: the controller drives it as an ItemDisplayView, both panes call it back as an
 * InstructionListener, and it serves item token lookups as a TokenResolver by asking the
 * controller.
 */
public final class ItemDisplayManager implements ItemDisplayView, InstructionListener, TokenResolver {
    private PaneManager mainPane;
    /**
     * Static, and overwritten by every constructor call, so getMainItemEx returns the main pane of
     * the most recently built manager.
     */
    private static PaneManager sharedMainPane;
    /**
     * Filled only by toggle, which loads the set leader of the current item into this pane and
     * swaps it into itemPanel.
     */
    private PaneManager setLeaderPane;
    private ItemDisplayController displayController;
    private ResponseChangeListenerImpl responseListener;
    private final UtilityServices utilityServices;
    private JPanel itemPanel;
    private final DataServices dataServices;
    private DataResolver dataResolver;
    /**
     * True while itemPanel holds the set-leader pane; toggle flips it, and resetItemState clears
     * the leader draw area when it is set.
     */
    private boolean showingSetLeader;
    /**
     * Mirrors whether the toolbar shows the text-question toggle; updateTextQuestionToggle acts
     * only when the requested value differs, so the toggle listener is never added twice.
     */
    private boolean textQuestionVisible;
    private ToolbarControlImpl toolBar;
    /**
     * One instance is kept for the whole manager life so that the remove calls find the same
     * listener object that was added.
     */
    private final ActionListener textQuestionToggleListener = new ToggleActionListener();
    private ReviewData reviewData;
    /**
     * Final zero, so getCurrentReviewSelection always returns 0.
     */
    private final int currentReviewSelection = 0;
    private IsetTimer itemTimer;
    /**
     * Stays -1 until a full redisplay in showItem or showItemForUrl stores the caller's value; the
     * review paths pass -1.
     */
    private int itemRemainingTime = -1;
    /**
     * Id of the item now shown. It is updated inside the dispatch-thread runnables after display,
     * and again at render start from pendingItemId.
     */
    private String currentItemId;
    /**
     * Set at the start of each showItem call, before loading, and promoted to currentItemId when
     * the pane reports render start (start instruction 13).
     */
    private String pendingItemId;
    /**
     * Records that a start event for an uninterruptible section was sent without its end;
     * resetItemState sends the missing end event so the controller always sees the pair closed
     * before the next item.
     */
    private boolean uninterruptSectionStarted;
    private boolean uninterruptTimedStarted;
    /**
     * True between startTransition and endTransition; while set, the response listener drops every
     * response that is not an AudioItemResponse.
     */
    private final AtomicBoolean transitioning = new AtomicBoolean(false);
    /**
     * Set by instruction 4 and cleared in resetItemState; isScrollCompleted consults it only when
     * the pane has a scrollbar.
     */
    private boolean scrollCompleted;
    /**
     * Read and written only inside the shutdownLock block of shutdown, so a second shutdown call
     * is detected.
     */
    private boolean shutdownFlag;
    private final Object shutdownLock = new Object();
    /**
     * Static, so thread numbers keep rising across all managers in the JVM.
     */
    private static int threadCounter = 0;
    /**
     * Created lazily and cached, so add and remove calls on the toolbar always pass the same
     * listener instance.
     */
    private ActionListener simplifiedLanguageListener;
    private ActionListener traditionalLanguageListener;
    private SpeechManager speechManager;
    /**
     * Assigned only by getNavigationMenu when voicing is required; refreshSpeechMenu replaces its
     * contents.
     */
    private JMenu navigationMenu;



    private boolean reviewMode;
    /**
     * Drives getDisplayChineseLanguage; set through setChineseLanguageSettings.
     */
    private boolean chineseSimplified;
    private boolean pinyinInputOnly;
    /**
     * When true, displayItem skips applyChineseToolbar and leaves the per-item Chinese toolbar
     * hidden.
     */
    private boolean globalLanguageSetting;

    /**
     * Stored by setUrl and only returned by the getters below.
     */
    private boolean urlMode;
    private String codeBase;
    private String sessionId;

    private final static Logger LOG =
            LoggerFactory.getLogger(ItemDisplayManager.class);

    /**
     * The ThreadFactory used for all event-producing threads. These events are
     * dispatched through a SINGLE-THREADED executor (no parallel events).
     */
    private final ThreadFactory threadFactory = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {

            // The name uses the counter value before it is incremented, so the first thread is
            // named "ISet Event Thread-0" and the next "ISet Event Thread-1".
            final Thread t = new Thread(r,
                    "ISet Event Thread-" + threadCounter++);
            // A daemon thread does not keep the JVM alive once all other threads have ended.
            t.setDaemon(true); // this prevents it from hanging the JVM
            return t;

        }
    };

    /**
     * Single threaded executor that handles fired events. Initialized on declaration.
     */
    private static final class EventExecutor {
        /**
         * Created once per EventExecutor and ended only through shutdownAndDrain.
         */
        private final ExecutorService executor;

        private EventExecutor(ThreadFactory factory) {
            executor = Executors.newSingleThreadExecutor(factory);
        }


        /**
         * After shutdown, events are logged with their description and dropped instead of being
         * handed to the stopped executor.
         */
        public void execute(Runnable command, String description) {
            if (!executor.isShutdown()) {
                executor.execute(command);
            } else {
                LOG.warn("Executor is shutdown. Skipping event: " + description);
            }
        }

        /**
         * shutdownNow interrupts the running task and returns the queued tasks that never started;
         * shutdown logs that list.
         */
        List shutdownAndDrain() {
            return executor.shutdownNow();
        }

    }

    /**
     * One instance per manager. Every task from dispatchViewEvent, logDisplayEvent, startItemTimer
     * and pushItemState runs here, one at a time and in the order it was queued.
     */
    private final EventExecutor eventExecutor = new EventExecutor(threadFactory);

    /**
     * Set once the delivery of the current set member has ended; cleared when
     * a new item is displayed.
     */
    private final AtomicBoolean readyForResponse = new AtomicBoolean(false);

    /**
     * The controller null check comes after the assignment, but the constructor throws before the
     * instance can be used. Both panes share one resolver, built over the data services, and are
     * given this manager as their callback. The panel uses a vertical BoxLayout, and showPane
     * keeps exactly one pane in it.
     */
    ItemDisplayManager(final ItemDisplayController controller,
                       final DataServices dataServices,
                       final UtilityServices utilityServices) {
        this.displayController = controller;
        this.utilityServices = utilityServices;
        if (controller == null) {
            throw new RuntimeException("ItemDisplayController is null, "
                    + "must be valid");
        }

        this.dataServices = dataServices;
        if (this.dataServices == null) {
            throw new RuntimeException("Data resolver is null, "
                    + "Cannot create item display Panel");
        }

        //Create a Data Resolver
        this.dataResolver = new IBTDataResolver(dataServices);

        // Create a responseListener
        this.responseListener = new ResponseChangeListenerImpl(controller);

        //The main PaneManager
        this.itemPanel = new JPanel();
        // Must exist before itemPanel receives a pane; displayItem shows it through showPane.
        this.mainPane = new PaneManager(this.dataResolver, this,
                this.utilityServices, this);
        // Publishes this pane for the static getMainItemEx accessor.
        sharedMainPane = this.mainPane;

        this.setLeaderPane = new PaneManager(this.dataResolver, this,
                this.utilityServices, this);
        this.itemPanel.setLayout(new BoxLayout(this.itemPanel,
                BoxLayout.Y_AXIS));
    }

    /**
     * Returns null after shutdown, because shutDownPanes clears itemPanel; getComponent turns that
     * case into a ViewException.
     */
    public JComponent getItemDisplayPanel() {
        return this.itemPanel;
    }

    @SuppressWarnings("unused")
    void setItemPanel(final JPanel itemPanel) {
        this.itemPanel = itemPanel;
    }


    private ItemDisplayController getController() {
        return this.displayController;
    }

    /**
     * Delegates to the controller. A ControllerException is reported as fatal and null is
     * returned.
     */
    @Override
    public Object getTokenValue(final String token) {
        try {
            return this.displayController.getItemTokenValue(token);
        } catch (ControllerException e) {
            this.utilityServices.fatalError("Token Error ", e);
        }
        return null;
    }

    @Override
    public int getItemRemainingTime() {
        return this.itemRemainingTime;
    }

    @Override
    public int getCurrentReviewSelection() {
        return this.currentReviewSelection;
    }

    @Override
    public ReviewData getReviewData() {
        return this.reviewData;
    }



    /**
     * Maps AudioUtil's default record format to the matching DataFormat before opening the output.
     * A format outside the three handled ones throws IllegalArgumentException, and no output is
     * opened.
     */
    @Override
    public DataServices.DataOutput getAudioResponseDataOutput() {
        final DataFormat dataFormat;
        final AudioUtil.AudioDataFormat defaultFormat = AudioUtil.AudioDataFormat.getDefaultRecordFormat();
        if (AudioUtil.AudioDataFormat.SPEEX.equals(defaultFormat)) {
            dataFormat = DataFormat.SPEEX;
        } else if (AudioUtil.AudioDataFormat.VORBIS.equals(defaultFormat)) {
            dataFormat = DataFormat.VORBIS;
        }  else if (AudioUtil.AudioDataFormat.PCM.equals(defaultFormat)) {
            dataFormat = DataFormat.PCM;
        } else {
            throw new IllegalArgumentException("Invalid record AudioDataFormat: " + defaultFormat);
        }
        return this.dataServices.openDataOutput(dataFormat);
    }


    /**
     * Any failure from the controller, checked or not, is wrapped in a DisplayException.
     */
    @Override
    public ToolbarElement[] getVisibleHelpTools() throws DisplayException {
        try {
            return this.displayController.getTestingToolsForHelpScreen();
        } catch (Exception e) {
            throw new DisplayException("Unable to get testing tools for help",
                    e);
        }
    }


    /**
     * The response must be an ItemResponse or null because of the casts. In review mode, the pane
     * receives the review flag and the listener is notified only for a non-null response. Outside
     * review mode both calls always happen. The listener still drops the change when its item id
     * differs from the controller's current component. A DisplayException is rethrown as an
     * ItemDisplayException.
     */
    public void setResponse(Response response) throws  ItemDisplayException {
        try {
            if ( isReviewMode()) {
                LOG.info("setResponse() called in review mode...");
                this.getMainItem().setResponse((ItemResponse)response,reviewMode);
                if ( response != null) {
                    LOG.info("response not NULL, so calling the responseChanged method....");
                    this.responseListener.responseChanged((ItemResponse)response);

                }
            } else {
                LOG.info("setResponse() called in NON review mode...");
                this.getMainItem().setResponse((ItemResponse)response);
                this.responseListener.responseChanged((ItemResponse)response);
            }
        } catch (DisplayException e) {
             throw new ItemDisplayException("Item");
        }
    }

    public void setResponse(Response itemresp, boolean b) throws  ItemDisplayException {


    }
    /**
     * Allows transfer of valid calculator answer to validated text.
     * Will only work on valid response type (Text).
     * 
     * @param result standard calculator result - a string, 
     * possible with formatting symbols
     */
    public void transferCalculatorDisplay(final Object result) {
        // Commas are stripped before the value is stored, so "1,234.5" becomes "1234.5". The new
        // GenericItemResponse takes the current item's response class and type and goes through
        // setResponse, so both the pane and the controller see it. A non-String result throws
        // IllegalArgumentException, and any response type other than 5 is only logged.
        LOG.info("transferCalculatorDisplay  = " + result);
        final ItemInfoData ibtinfo = getMainItem().getInfoData();
        if (ibtinfo.getResponseType() == 5) {
            if ( result instanceof String) {
                final String output = ((String) result).
                    replaceAll(",", "");
                final GenericItemResponse generic = 
                new GenericItemResponse(
                        ibtinfo.getResponseClass(),
                        ibtinfo.getResponseType(), false);
                generic.addResponse(output);
                try {
                    setResponse(generic);
                } catch (Exception e) {
                    // Failures inside setResponse are not rethrown; the user gets an error dialog
                    // placed over the main pane.
                    JOptionPane.showMessageDialog(
                            getMainItem(),
                            "\"Error\" display will not be transferred.",
                            "Unable to Transfer", JOptionPane.ERROR_MESSAGE);
                    LOG.info("Unable to tranfser display ", e);
                }
            } else {
                LOG.info("Object passed is should be string.");
                throw new IllegalArgumentException(
                        "Object passed is should be string.");
            }
        } else {
            LOG.info("transferCalculatorDisplay  =  " 
                    + "invalid response type, cannot transfer.");
        }

    }

    public PaneManager getMainItem() {
        return this.mainPane;
    }
    
    /**
     * Static access to the main pane of the newest manager, for callers that hold no manager
     * reference.
     */
    public static PaneManager getMainItemEx() {
        return sharedMainPane;
    }

    
    /**
     * Runs on the dispatch thread through the runnables in showItem and showItemForUrl. The order
     * is: dispose the language toolbar, reset timer, toggle, Chinese tools and open sections, put
     * the main pane in the panel, give the pane the item-scoped resolver, then render. Every
     * exception ends in fatalError instead of reaching the caller.
     */
    void displayItem(final byte[] buffer, final Response lastResponse,
                     final boolean isReviewFlow, final ISETItemState startingState,
                     final DataResolver dataRes) {

        try {
            // Clean up the previous state of dislay
            destroyLanguageToolbar();
            this.resetItemState();

            this.showPane(this.mainPane);

            // Logged only; the response is still passed to the pane below.
            if (lastResponse instanceof GenericItemResponse) {
                final GenericItemResponse genericResponse =
                        (GenericItemResponse) lastResponse;
                LOG.info("showItem ---"
                        + "Response change for teststate is at item "
                        + " response is ignored = " + genericResponse.toString());
            }
            // Set before showItem so that resources the item refers to are resolved through the
            // resolver for this item id.
            this.mainPane.setDataResolver(dataRes);
            this.mainPane.showItem(buffer,(ItemResponse)lastResponse, null, isReviewFlow, startingState );
            // Handle the set leader specifics
            LOG.debug("IsSetLeader " + this.mainPane.isSetLeader());
            LOG.debug("contains Response " + this.mainPane.containsResponse());
            // Set leaders never get the response listener here, and items that the pane reports as
            // having no response do not get it either.
            if ((!this.mainPane.isSetLeader() && this.responseListener != null)) {
                try {
                    //add a response Listner
                    if (this.mainPane.containsResponse()) {
                        LOG.debug("adding response listener "
                            );
                        this.mainPane.addResponseChangeListener(this.responseListener);

                    }
                } catch (DisplayException e) {
                    this.utilityServices.fatalError("Unable to set response listner for "
                            + this.mainPane.getAccessionNumber() + ".ctl");
                }
            }
            // toggle is only relevant for non set leader
            if (!this.mainPane.isSetLeader()) {
                // Items that can toggle to their set leader start on the item view, with the
                // toggle visible and its listener attached.
                if (this.mainPane.isToggleToSetLeader()) {
                    this.showingSetLeader = false;
                    this.updateTextQuestionToggle(true);

                }
            }


            // A global language setting takes precedence over the per-item Chinese toolbar.
            if ( this.hasGlobalLanguageSetting() == false) {
                LOG.info("No Global setting, so take the old route....");
                this.applyChineseToolbar();
            }


        } catch (Exception e) {
            this.utilityServices.fatalError(
                    " ItemDisplayManager:showItem() Error while displaying an item ",e);
        }
    }

    /**
     * Acts only when the pane reports Chinese language sets. A current language type of 190004
     * shows the traditional tools, and any other value shows the simplified ones.
     */
    private void applyChineseToolbar() throws ToolbarException, ControllerException {
        if (this.mainPane.isChineseLanguageSets() == true ) {
            final int languageType = this.mainPane.getCurLanguageType();

            if (languageType == 190004) {
                this.showTraditionalToolbar();
            } else {
                this.showSimplifiedToolbar();
            }

        }
    }

    public boolean isReadyForResponse() {
        return this.readyForResponse.get();
    }

    /**
     * Does nothing when the state is unchanged. For example, two calls with true add the toggle
     * listener only once, and a false call removes it only if it had been added.
     */
    private void updateTextQuestionToggle(final boolean visible)
            throws ControllerException, ToolbarException{
        if (visible != this.textQuestionVisible) {
            this.textQuestionVisible = visible;
            if (this.textQuestionVisible) {
                this.getToolBar().setViewTextVisible();
            } else {
                this.getToolBar().hideTextQuestionToggle();
            }
            if (this.textQuestionVisible) {
                this.getToolBar().
                        addActionListenerTextQuestionToggle(this.
                                textQuestionToggleListener);
            } else {
                this.getToolBar().
                        removeActionListenerTextQuestionToggle(this.
                                textQuestionToggleListener);
            }
        }
    }

    /**
     * @param remainingTime the remainingTime to set
     */
    public void setItemRemainingTime(final int remainingTime) {
        this.itemRemainingTime = remainingTime;
    }

    /**
     * Synchronized, so concurrent callers update pendingItemId and load data one after another;
     * rendering itself is deferred to the dispatch thread. Items in the same interactive set as
     * the shown item only update the pane in place, and all other items get a full redisplay. A
     * null buffer displays nothing, because loadItemData has already reported the failure.
     */
    public synchronized void showItem(final String id,
                                      final Response lastResponse,
                                      final byte[] itemSessionData,
                                      final boolean isReviewFlow,
                                      final int remainingTime
    ) {
        try {
            // Any open zoom window belongs to the previous item.
            if(ZoomImagePanel.getInstance() != null) ZoomImagePanel.getInstance().close();

            if (lastResponse instanceof GenericItemResponse) {
                final GenericItemResponse genericResponse =
                        (GenericItemResponse) lastResponse;
                LOG.info("ItemDisplayManager.showItem()...entered"
                        + " printing response->"+ genericResponse.toString());
            }
            final String itemId = id;

            // Recorded before loading so the render-start instruction and the log lines can name
            // the requested item.
            this.pendingItemId = itemId;
            LOG.info("ItemDisplayManager.showItem()...entered" +
                    "->" + this.pendingItemId);
            // Read on the calling thread, so the dispatch thread does no stream I/O.
            final byte[] buffer = this.loadItemData(itemId);
            final ISETItemState startingState =
                    (ISETItemState) IsetUtil.
                            unSerializeObject(itemSessionData);
            LOG.info("ItemDisplayManager.showItem()...entered"
                    + "->" + this.pendingItemId);

            // currentItemId still names the previous item here, because the runnables below update
            // it only after display. The check therefore asks whether the previous item belongs to
            // the new item's interactive set.
            if ((buffer != null) && (this.containsInteractiveData(buffer) == true)
                    && (this.isSameSetInteractive(
                        buffer, false, itemId, this.currentItemId
            ) == true)) {
                LOG.info(" *************************************************");
                LOG.info(" This belongs to same interactive "
                        + "with response set that was already processed");
                LOG.info(" *");
                LOG.info(" *");
                LOG.info(" *");
                // Captured now so the runnable uses the resolver in force at call time.
                final DataResolver def = this.dataResolver;

                GUIUtil.runOnDispatchThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final ItemDataResolver partItemRes =
                                    new ItemDataResolver(itemId, def,
                                            ItemDisplayManager.this.
                                                    utilityServices
                            );

                            ItemDisplayManager.this.
                                    showItemWithoutRefresh(
                                            itemId, lastResponse,
                                            buffer, partItemRes
                            );
                            // The id and the listener's id change only after the pane holds the
                            // new item, so response changes are then credited to it.
                            ItemDisplayManager.this.currentItemId = itemId;
                            ItemDisplayManager.this.responseListener
                                    .setItemID(itemId);
                            LOG.info("ItemDisplayManager."
                                    + "showItem()...leaving"
                                    + " ->" + ItemDisplayManager.this.pendingItemId
                            );

                        }
                        catch (final Throwable t) {
                            ItemDisplayManager.this.utilityServices.
                                    fatalError(
                                            "Failed to show item on event thread",
                                            t);
                        }
                    }
                }
                );
                return;
            }

            // Only the full-redisplay path stores the remaining time; the in-place path keeps the
            // previous value.
            this.itemRemainingTime = remainingTime;
            if (buffer != null) {
                // Set up the resolver
                final ItemDataResolver itemDRS = new ItemDataResolver(itemId,
                        this.dataResolver, this.utilityServices);
                GUIUtil.runOnDispatchThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                                ItemDisplayManager.this.
                                        displayItem(buffer, lastResponse,
                                                isReviewFlow,
                                                startingState, itemDRS);
                            ItemDisplayManager.this.currentItemId = itemId;
                            ItemDisplayManager.this.responseListener
                                    .setItemID(itemId);
                            LOG.info("ItemDisplayManager."
                                    + "showItem()...leaving"
                                    + " ->" + ItemDisplayManager.this.pendingItemId
                            );

                        }   catch (final Throwable t) {
                                ItemDisplayManager.this.utilityServices.
                                        fatalError(
                                                "Failed to show item on event thread",
                                                t);
                        }
                    }
                });
            }

        } catch(final Throwable t) {
            this.utilityServices.fatalError("Error in showItem() ", t);
        }
    }

    /**
     * Delegates the test for interactive items with response data to InteractiveUtilViewer.
     */
    private boolean containsInteractiveData(final byte[] byteStream) {
        final InteractiveUtilViewer util = new InteractiveUtilViewer();
        return util.isInteractiveWithResponseData(byteStream);

    }

    /**
     * Reads the response type from the unserialized item vector. Any failure, including a cast
     * failure, is logged and returns -1.
     */
    private int parseResponseType(final byte[] byteStream) {
        int iResponseType = -1;
        try {
            final Vector vLocal =
                    (Vector) IsetUtil.unSerializeObject(byteStream);
            final InteractiveUtilViewer util = new InteractiveUtilViewer();
            iResponseType = util.getResponseTyp(vLocal);
            LOG.info("   getResponseTyp - " + iResponseType);
            return iResponseType;
        } catch (Exception e) {
            LOG.info(" getResponseTyp Exception " + e);
            e.printStackTrace();
        }

        return iResponseType;
    }

    /**
     * Keeps the pane's rendered content and swaps only the item-specific parts. The pane's info
     * data takes the new item's response type and class, the last response is applied if present,
     * and the interactive panel is told which member replaces the old one. The third argument
     * receives the item bytes that showItem loaded. Failures are logged, not treated as fatal,
     * except when the listener cannot be re-attached.
     */
    private void showItemWithoutRefresh(final String id,
                                        final Response lastResponse,
                                        final byte[] itemSessionData,
                                        final DataResolver dataRes) {
        LOG.info("   ***showItemWithoutRefresh next (" + id
            + "] old (" + this.currentItemId + "]");
        try {
            LOG.info("  not needed  mainItem.getRootDrawArea().saveStateOfEvents ");
            final ItemInfoData baseData = this.mainPane.getInfoData();

            final int responseType = this.parseResponseType(itemSessionData);
            final int responseClass = this.parseResponseClass(itemSessionData);


            // The values come from the new item's bytes; when parsing fails, -1 is stored.
            baseData.setResponseType(responseType);
            baseData.setResponseClass(responseClass);
            LOG.info("   new ResponseType - " + baseData.getResponseType()
                    + ", ResponseClass-" + baseData.getResponseClass());
            this.mainPane.setBaseData(baseData);
            if (lastResponse == null) {
                LOG.info("   response is empty");
            } else {
                LOG.info("   response is set " + lastResponse.hashCode()
                        + " : " + lastResponse.getComponentID());
                this.mainPane.setResponse((ItemResponse) lastResponse);
            }
            final String strInteractiveMembersList =
                    baseData.getInteractiveMembersList();

            try {
                String strLeadByCaller = null;

                final String strCurItemID_ToUse;
                // Keeps the part before the first dot, so "A123.CTL" becomes "A123". An id with no
                // dot, or whose first dot is at index 0, is used whole.
                if (this.currentItemId.indexOf(".") > 0) {
                    strCurItemID_ToUse =
                            this.currentItemId.substring(0, this.currentItemId.indexOf("."));
                } else {
                    strCurItemID_ToUse = this.currentItemId;
                }

                String strMmber2BeLed = null;
                final String strCurItemID_New;
                if (id.indexOf(".") > 0) {
                    strCurItemID_New =  id.substring(0, id.indexOf("."));
                } else {
                    strCurItemID_New = id;
                }
                final InteractiveUtilViewer util = new InteractiveUtilViewer();

                // A null result is logged and the item switch continues.
                final String sendResult =
                        util.makeInteractivePanelCalls(strInteractiveMembersList,strCurItemID_ToUse,strCurItemID_New);
                if (sendResult == null) {
                    LOG.info(" Unable to make successful call to InteractivePanel");
                }
            } catch (Exception e) {
                LOG.info(" Exception makeInteractivePanelCalls " + e.getMessage());
            }
            this.mainPane.setDataResolver(dataRes);


            LOG.debug(" IsSetLeader " + this.mainPane.isSetLeader());
            LOG.debug(" contains Response " + this.mainPane.containsResponse());
            // The listener is re-attached whenever the pane holds a response; this path has no
            // set-leader check.
            if(this.responseListener != null){
            try {
                //add a response Listner
                if(this.mainPane.containsResponse()){
                    LOG.debug("adding response listener3 " );
                    this.mainPane.addResponseChangeListener(this.responseListener);


                }
            } catch (DisplayException e) {
                    this.utilityServices.fatalError("Unable to set response listner for " + this.mainPane.getAccessionNumber() + ".ctl");
            }
            }
        } catch (Exception e) {
            LOG.info(" Exception2 " + e.getMessage());
        }


        LOG.info("   ***showItemWithoutRefresh complete ");
    }

    /**
     * Same pattern as parseResponseType, but for the response class; returns -1 on any failure.
     */
    private int parseResponseClass(final byte[] byteStream) {
        int iResponseClass = -1;

        try {
            final Vector vLocal =
                    (Vector) IsetUtil.unSerializeObject(byteStream);
            final InteractiveUtilViewer util = new InteractiveUtilViewer();
            iResponseClass = util.getResponseClas(vLocal);
            LOG.info("   getResponseClas iResponseClas - " + iResponseClass);
            return iResponseClass;

        } catch (Exception e) {
            LOG.info(" getResponseClas Exception " + e);
            e.printStackTrace();
        }
        return iResponseClass;

    }

    /**
     * Returns true only when the previous item id is found in the new item's interactive members
     * list. Review flow, an unreadable vector and a vector without ItemInfoData all return false.
     * strCurrentItemId is used only in log output.
     */
    private boolean isSameSetInteractive(final byte[] itemData,
                                        final boolean isReviewFlow,
                                        final String strCurrentItemId,
                                        final String strPrevItemId)
    {
        int iSetMemberIndex = -1;

        LOG.info("   checkSameSetIntRespMember - isReviewFlow - "
            + isReviewFlow
            + " strCurrentItemId - " + strCurrentItemId
            + " strPrevItemId - " + strPrevItemId);

        if (isReviewFlow) {
            LOG.info("   This is review mode. Refresh the item. returning false");
            return false;
        }

        Vector vLocal = null;
        final InteractiveUtilViewer util = new InteractiveUtilViewer();
        ItemInfoData itemInfoLocal = null;

        try {
            vLocal = (Vector) IsetUtil.unSerializeObject(itemData);
            LOG.info(" *************** vLocal.size1 " + vLocal.size()
                    + "");
            // If the vector holds more than one ItemInfoData, the loop keeps the last one.
            if (vLocal.size() > 0) {
                for (int i = 0; i < vLocal.size(); i++) {
                    if (vLocal.get(i) instanceof ItemInfoData) {
                        itemInfoLocal = (ItemInfoData) vLocal.get(i);
                    }
                }
            }
        } catch (IOException e) {
            LOG.info(" checkSameSetIntRespMember IOException " + e);
            e.printStackTrace();
            return false;
        } catch (ClassNotFoundException e) {
            LOG.info(" checkSameSetIntRespMember ClassNotFoundException "
                    + e);
            e.printStackTrace();
            return false;
        }
        if (itemInfoLocal == null) {
            LOG.info("checkSameSetIntRespMember itemInfoLocal"
                    + " is null returning false");
            return false;
        }
        // The delivery-mode string appears only in the log line at the end, but an exception while
        // reading it still makes the method return false.
        String strDeliverymodeinfo = "";
        try {
            LOG.info(
                    " *************** vLocal.size "
                    + vLocal.size() + "");
            strDeliverymodeinfo =
                util.getDeliverymodeinfoTo(vLocal,
                    "ABCThisSetisAlreadyProcessed");
            LOG.info("   strDeliverymodeinfo value - "
                    + strDeliverymodeinfo);
            if (strDeliverymodeinfo == null) {
                strDeliverymodeinfo = "";
            }

        } catch (Exception e) {
            LOG.info(" check Exception " + e);
            e.printStackTrace();
            return false;
        }
        final String strIntMembersList =
                itemInfoLocal.getInteractiveMembersList();
        LOG.info(" *************** check3");
        
        iSetMemberIndex = -1;
        iSetMemberIndex =
                util.getMemberIndexInSet(strIntMembersList,
                        strPrevItemId
                );

        LOG.info("   Flag " + iSetMemberIndex);
        // An index of 0 or more means the previous item is a member of this set, so the pane
        // already shows the set.
        if (iSetMemberIndex >= 0) {
            LOG.info("   This set is already displayed");
            return true;
        } else {
            LOG.info("   This set is to be displayed as the previous item is not belonging to this set");                                                         
        }

        LOG.info(" *InteractiveResp type manipulated check-3...false - "
                + strDeliverymodeinfo);
        return false;
    }

    /**
     * Same flow as showItem, except that the bytes come from loadItemDataForUrl with the code base
     * and session token, and no incoming GenericItemResponse is logged.
     */
    public synchronized void showItemForUrl(final String id,
                                      final String codeBase,
                                      final String sessionToken, 
                                      final Response lastResponse,
                                      final byte[] itemSessionData,
                                      final boolean isReviewFlow,
                                      final int remainingTime
    ) {
        try {
            if(ZoomImagePanel.getInstance() != null) ZoomImagePanel.getInstance().close();
            
            final String itemId = id;

            this.pendingItemId = itemId;
            LOG.info("ItemDisplayManager.showItemForUrl()...entered" +
                    "->" + this.pendingItemId);
            final byte[] buffer = this.loadItemDataForUrl(itemId, codeBase, sessionToken);
            final ISETItemState startingState =
                    (ISETItemState) IsetUtil.
                            unSerializeObject(itemSessionData);

            // Same in-set test as in showItem, against the item displayed before this call.
            if ((buffer != null) && (this.containsInteractiveData(buffer) == true)
                    && (this.isSameSetInteractive(
                        buffer, false, itemId, this.currentItemId
            ) == true)) {
                LOG.info(" This belongs to same interactive "
                        + "with response set that was already processed");

                final DataResolver def = this.dataResolver;
                GUIUtil.runOnDispatchThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ItemDisplayManager.this.showItemWithoutRefresh(
                                    itemId, lastResponse, buffer,
                                    new ItemDataResolver(
                                            itemId, def, ItemDisplayManager.this.utilityServices
                                    )
                            );
                            ItemDisplayManager.this.currentItemId = itemId;
                            ItemDisplayManager.this.responseListener
                                    .setItemID(itemId);
                            LOG.info("ItemDisplayManager."
                                    + "showItemWithoutRefresh()...leaving"
                                    + " ->" + ItemDisplayManager.this.pendingItemId
                            );
                        } catch (final Throwable t) {
                            ItemDisplayManager.this.utilityServices.
                                    fatalError(
                                            "Failed to show item on event thread",
                                            t);
                        }
                    }
                });
                return;
            }

            // As in showItem, only the full redisplay stores the remaining time.
            this.itemRemainingTime = remainingTime;
            if (buffer != null) {
                // Set up the resolver
                final ItemDataResolver itemDRS = new ItemDataResolver(itemId,
                        this.dataResolver, this.utilityServices);
                GUIUtil.runOnDispatchThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                                ItemDisplayManager.this.
                                        displayItem(buffer, lastResponse,
                                                isReviewFlow,
                                                startingState, itemDRS);
                            ItemDisplayManager.this.currentItemId = itemId;
                            ItemDisplayManager.this.responseListener
                                    .setItemID(itemId);
                            LOG.info("ItemDisplayManager."
                                    + "showItemForUrl()...leaving"
                                    + " ->" + ItemDisplayManager.this.pendingItemId
                            );

                        }   catch (final Throwable t) {
                                ItemDisplayManager.this.utilityServices.
                                        fatalError(
                                                "Failed to show item on event thread",
                                                t);
                        }
                    }
                });
            }

        } catch(final Throwable t) {
            this.utilityServices.fatalError("Error in showItem() ", t);
        }
    }


    /**
     * Sends a view event to the controller on the event executor and
     * enables or disables the language switch button accordingly.
     */
    private void dispatchViewEvent(final ViewEvent event) {
        // Reads currentItemId when the task runs, not when it is queued. Start events, or any
        // event while the item timer is alive, disable the language switch. End events, or a
        // completed timer, enable it. The disable branch is tested first, so an
        // AUDIO_PLAYBACK_ENDED that arrives while the timer is alive keeps the button disabled. A
        // toolbar failure is only logged, and the event is still fired.
        executeEvent(new Runnable() {
            @Override
            public void run() {
                try {
                    final String itemId = ItemDisplayManager.this.currentItemId;
                    LOG.debug("Iset event = " + event + " itemId = " + itemId
                            + " entered...");
                    try {
                        if (event == ViewEvent.AUDIO_CAPTURE_STARTED
                                || event == ViewEvent.AUDIO_PLAYBACK_STARTED
                                || event == ViewEvent.PREP_TIME_STARTED
                                || event == ViewEvent.AUDIO_CAPTURE_STARTED
                                || event == ViewEvent.UNINTERRUPTABLE_SECTION_STARTED
                                || event == ViewEvent.UNINTERRUPTABLE_SECTION_TIMED_STARTED 
                                || (ItemDisplayManager.this.itemTimer != null 
                                    && ItemDisplayManager.this.itemTimer.isAlive())
                                || event == ViewEvent.PAUSE_TIME_STARTED) {
                            ItemDisplayManager.this
                                .getToolBar()
                                .setSwithLanguageButtonEnabled(false);
                        } else if (event == ViewEvent.AUDIO_CAPTURE_ENDED
                                || event == ViewEvent.AUDIO_PLAYBACK_ENDED
                                || event == ViewEvent.PREP_TIME_ENDED
                                || event == ViewEvent.AUDIO_CAPTURE_ENDED
                                || event == ViewEvent.UNINTERRUPTABLE_SECTION_ENDED
                                || event == ViewEvent.UNINTERRUPTABLE_SECTION_TIMED_ENDED
                                || event == ViewEvent.SET_LEADER_ENDED
                                || (ItemDisplayManager.this.itemTimer != null 
                                    && ItemDisplayManager.this.itemTimer.isTimerCompleted())
                                || event == ViewEvent.PAUSE_TIME_ENDED) {
                            
                            ItemDisplayManager.this
                                    .getToolBar()
                                    .setSwithLanguageButtonEnabled(true);
                        }
        
                    } catch (ToolbarException e) {
                        LOG.debug("Could not enable/disable the Chinese switch button");
                    }
                    // Fired after the toolbar update, on the executor thread. A
                    // ControllerException becomes fatalError.
                    ItemDisplayManager.this.displayController.fireViewEvent(event);
                    LOG.debug("Iset event = " + event + " itemId = " + itemId
                        + " exited...");

                } catch (ControllerException e) {
                    ItemDisplayManager.this.utilityServices.fatalError(
                            "Fatal Error in SendEvent->", e);
                }
            }
        }, event);
    }

    /**
     * The event's toString is used only as the description logged when the executor is already
     * shut down.
     */
    public void executeEvent(Runnable command, ViewEvent event) {
        this.eventExecutor.execute(command, event.toString());
    }

    @Override
    public void logIsetDisplayEvent(String eventName){
    	
    	logDisplayEvent(eventName);
    }
    
    /**
     * Queues a task that writes only entered and exited log lines, so they appear in order with
     * the other queued events.
     */
    private void logDisplayEvent(final String eventName) {
    	final Runnable runnable = new Runnable() {
            @Override
            public void run() {
            	 try {
                     LOG.info("displayController-> " 
                     + "startlogIsetDisplayEvent...entered");                   
                     LOG.info("displayController-> " + "startlogIsetDisplayEvent...exited");
                     }catch (Exception e) {
                     ItemDisplayManager.this.utilityServices.fatalError(
                             "Fatal Error in startlogIsetDisplayEvent");
                 }
            }
        };
        this.eventExecutor.execute(runnable, "type: item startlogIsetDisplayEvent");
    }
    
    /**
     * Codes come from the panes. An unknown code throws RuntimeException, which is caught below
     * and reported as fatal, as is any other exception. For code 10 the speech menu is refreshed
     * first, then the end of the set leader or set member is signalled. In review mode, the
     * response is locked only when readyForResponse was set, which only endOfSetMember does.
     */
    @Override
    public void instruction(final int event, final Object obj) {
        LOG.debug("iset event,  event type=" + event + " parameters="
                + obj + " entered...");
        try {
            switch (event) {
            case 4: // scroll completed
                LOG.info("Scroll completed for " + this.currentItemId);
                this.scrollCompleted = true;
                break;

            case 8: // audio capture saved
                this.dispatchViewEvent(ViewEvent.AUDIO_CAPTURE_SAVED);
                break;

            case 10: // instruction set completed
                this.refreshSpeechMenu();
                // Set leaders report SET_LEADER_ENDED, subject to the toggle check; members report
                // ITEM_DELIVERY_ENDED and become ready for a response.
                if (this.mainPane.isSetLeader()) {
                    this.endOfSetLeader();
                } else {
                    this.endOfSetMember();
                }
                if (this.isReviewMode()) {
                    if (this.isReadyForResponse()) {
                        this.mainPane.lockResponse();
                    }
                }
                break;

            case 11: // start item timer
                this.startItemTimer(obj);
                break;

            case 12: // set item state
                this.pushItemState(obj);
                break;

            case 14: // calculator transfer enabled/disabled
                // obj must be a Boolean; a null or a different type ends in fatalError through the
                // catch blocks below.
                this.fireCalculatorTransfer((Boolean) obj);
                break;
            default:
                throw new RuntimeException("UnKnown  instruction event->" + event);
                }
            
            
        } catch (RuntimeException e) {
            this.utilityServices.fatalError("Fatal Error in SendEvent->", e);
        } catch (Exception e) {
            this.utilityServices.fatalError("Fatal Error in SendEvent->", e);
        }
        LOG.debug("iset event exited...");
    }


    /**
     * Runs on the dispatch thread because it edits a Swing menu. With voicing on and a speech
     * manager present, the speech manager is told the item changed, and the navigation menu is
     * emptied and refilled with a fresh popup.
     */
    private void refreshSpeechMenu() {
        GUIUtil.runOnDispatchThread(new Runnable() {
            @Override
            public void run() {
               if ( isVoicingRequired() == true )  {
                if ( ItemDisplayManager.this.speechManager != null )  {
                    ItemDisplayManager.this.speechManager.itemChanged();
                    final JMenu speechMenu = speechManager.createPopupMenu();
                    if ( navigationMenu != null ) {
                        navigationMenu.removeAll();
                        if ( speechMenu != null ) {
                            navigationMenu.add(speechMenu);
                        }
                    }
                    }               
                }
            }
          });
    }
    
    /**
     * The seconds value is forwarded to the controller from the executor thread, in order with the
     * other queued events.
     */
    private void startItemTimer(final Object seconds) {
        Runnable timerTask = new Runnable() {
            @Override
            public  void run() {
                try {
                    LOG.info("displayController-> " 
                              + "startItemTimer...entered");
                    ItemDisplayManager.this.displayController.startItemTimer((Integer)seconds);
                    LOG.info("displayController-> " 
                              + "startItemTimer...exited");  
                    } catch (ControllerException e) {
                    ItemDisplayManager.this.utilityServices.fatalError(
                            "Fatal Error in startItemTimer");
                }
     
            }
        };

        this.eventExecutor.execute(timerTask, "type: item timer");

    }

    /**
     * The state is serialized on the calling thread, so the bytes reflect it at instruction time;
     * an IOException reaches instruction and is reported as fatal. The task reads the pane's info
     * data when it runs. Interactive set members and leaders pass the set accession number
     * followed by the members. For example, set "S1" with members " A1 A2 " gives [S1, A1, A2].
     */
    private void pushItemState(final Object state) throws IOException {
        final byte[] itemSessionData = IsetUtil.serializeObject(state);

        Runnable stateTask = new Runnable() {
            @Override
            public void run() {
                try {
                    LOG.info("displayController-> " 
                        + "setItemState...entered");
                ItemInfoData info = ItemDisplayManager.this.mainPane.getInfoData();
                if (info != null) {
                    final String interMembers = info.getInteractiveMembersList();
                    if (info.isbInteractive() && interMembers != null
                            && (info.isSetMember() || info.isSetLeader())) {
                        // The list is trimmed and split on single spaces, and the set accession
                        // number goes at index 0.
                        final String[] parts = interMembers.trim().split(" ");
                        final ArrayList<String> newStrings =
                                new ArrayList<String>(Arrays.asList(parts));
                        newStrings.add(0, info.getSetAccessionNumber());
                        LOG.info("displayController->setItemState "
                                + state + " for: " + newStrings);
                        ItemDisplayManager.this.displayController.setItemState(
                                itemSessionData, newStrings);
                    } else {
                        ItemDisplayManager.this.displayController.setItemState(
                                itemSessionData);
                    }
                } else {
                    ItemDisplayManager.this.displayController.setItemState(
                            itemSessionData);
                }
                    LOG.info("displayController-> " + "setItemState...exited");
                } catch (ControllerException e) {
                    ItemDisplayManager.this.utilityServices.fatalError(
                            "Fatal Error in setItemState");
                }

            }
        };
        this.eventExecutor.execute(stateTask, "type: item state");


    }


    /**
     * Turns the pane's flag into one of two calculator-transfer events.
     */
    private void fireCalculatorTransfer(final boolean enabled) {

        if (enabled) {
            this.dispatchViewEvent(ViewEvent.CALCULATOR_TRANSFER_ENABLED);
        } else {
            this.dispatchViewEvent(ViewEvent.CALCULATOR_TRANSFER_DISABLED);
        }

    }

    /**
     * Codes come from the panes and unknown ones end in fatalError. Code 1 retitles a frame named
     * "TCSFrame" when the parameter is a String; with item A1 and parameter "clip1" the title
     * becomes "ItemDisplayer - A1  (clip1)". Code 6 requires an Integer number of seconds. Codes 7
     * and 19 set the flags that resetItemState uses to close open sections.
     */
    @Override
    public void startOfInstruction(final int event, final Object parameters) {
        try {
            LOG.debug("iset event entered... type " + event + " params "
                    + parameters);
            switch (event) {
            case 1: // audio delivery started
                // Returns the window that owns the item panel, or the shared owner frame when none
                // is found.
                final Frame f = JOptionPane.getFrameForComponent(this.itemPanel);
                 
                if ((f != null) && (f.getName().equals("TCSFrame")) 
                    && (parameters instanceof String )
                   ) { 
                    final StringBuffer sb = new StringBuffer();
                    sb.append("ItemDisplayer - ")
                      .append(this.currentItemId)
                      .append("  (").append(parameters)
                      .append(")");
                    f.setTitle(sb.toString());
                }
                this.dispatchViewEvent(ViewEvent.AUDIO_PLAYBACK_STARTED);
                break;
            case 2:
                this.dispatchViewEvent(ViewEvent.PREP_TIME_STARTED);
                break;
            case 3:
                this.dispatchViewEvent(ViewEvent.AUDIO_CAPTURE_STARTED);
                break;
            case 5:
                this.dispatchViewEvent(ViewEvent.MICROPHONE_CHECK_STARTED);
                break;
            case 6: // show timer
                this.showTimer(((Integer) parameters).intValue());
                break;
            case 7:
                this.dispatchViewEvent(ViewEvent.UNINTERRUPTABLE_SECTION_STARTED);
                // Set after the start event is queued, so a reset before the end instruction sends
                // the end event.
                this.uninterruptSectionStarted = true;
                break;
            case 13: // draw area render started
                // Promoting the pending id here gives RENDER_STARTED and the later events the new
                // item's id.
                this.currentItemId = this.pendingItemId;
                this.dispatchViewEvent(ViewEvent.RENDER_STARTED);
                break;
            case 15:
                this.dispatchViewEvent(ViewEvent.PAUSE_TIME_STARTED);
                break;
            case 19:
                this.dispatchViewEvent(ViewEvent.UNINTERRUPTABLE_SECTION_TIMED_STARTED);
                this.uninterruptTimedStarted = true;
                break;
            default:
                 throw new RuntimeException("UnKnown start of instruction event->"
                         + event);
                 }


            
        } catch (RuntimeException e) {
            this.utilityServices.fatalError("Fatal Error in SendEvent->", e);
        } catch (Exception e) {
            this.utilityServices.fatalError("Fatal Error in SendEvent->", e);
        }
        LOG.debug("iset event exited...");
    }

    /**
     * Mirrors startOfInstruction. Code 5 needs a Boolean result, code 6 tears the timer down, and
     * codes 7 and 19 clear the section flags after queueing their end events.
     */
    @Override
    public void endOfInstruction(final int event, final Object parameters) {
        LOG.debug("iset event entered... type " + event + " params "
                + parameters);
        try {
            switch (event) {
            case 1: // audio delivery ended

                this.dispatchViewEvent(ViewEvent.AUDIO_PLAYBACK_ENDED);
                break;
            case 2:
                this.dispatchViewEvent(ViewEvent.PREP_TIME_ENDED);
                break;
            case 3:
                this.dispatchViewEvent(ViewEvent.AUDIO_CAPTURE_ENDED);
                break;
            case 5: // microphone check ended
                this.fireMicrophoneCheck(((Boolean)parameters).booleanValue());
                break;
            case 6: // timer ended
                this.hideTimer();
                break;
            case 7:
                this.dispatchViewEvent(ViewEvent.UNINTERRUPTABLE_SECTION_ENDED);
                this.uninterruptSectionStarted = false;
                break;
            case 13:
                this.dispatchViewEvent(ViewEvent.RENDER_ENDED);
                break;
            case 15:
                this.dispatchViewEvent(ViewEvent.PAUSE_TIME_ENDED);
                break;
            case 19:
                this.dispatchViewEvent(ViewEvent.UNINTERRUPTABLE_SECTION_TIMED_ENDED);
                this.uninterruptTimedStarted = false;
                break;
            default:
                throw new RuntimeException("UnKnown end of instruction event->"
                        + event);
            }
        } catch (RuntimeException e) {
            this.utilityServices.fatalError("Fatal Error in SendEvent->", e);
        } catch (Exception e) {
            this.utilityServices.fatalError("Fatal Error in SendEvent->", e);
        }
        LOG.debug("ItemDisplayManager.endOfInstruction: iset event exited...");
    }

    /**
     * Runs before the transition flag is set, so the last essay change still passes the listener's
     * transition filter. The essay handler sends its pending change, and then the listener is
     * detached so later edits in this pane do not reach the controller. Any failure is fatal.
     */
    public void flushLastResponse() {
        // Only essay responses are flushed.
        try {
            if ((this.responseListener != null)
                    && (this.mainPane.getInfoData() != null)) {
                final BaseRespHandler rh = this.mainPane.getResponseHandler();

                if ((this.mainPane.getInfoData().getResponseType() == 6)
                        && (rh != null)) {
                    LOG.debug("ItemDisplayManager, sending the last "
                            + "essay response");
                    if (rh instanceof EssayRespHandler) {
                        ((EssayRespHandler) rh).
                                sendResponseChange();
                    }
                    if (rh.hasResponseChangeListener(this.responseListener)) {
                        this.mainPane.removeResponseChangeListener(
                                this.responseListener);
                    }
                }
            }
        } catch (Exception e) {
            this.utilityServices.fatalError("Error in getting cur Response", e);
        }
    }

    /**
     * Reads the whole stream for the id. A null result or an IOException is reported as fatal and
     * null is returned, and callers display nothing for null.
     */
    private byte[] loadItemData(final String itemId) {
        byte[] buffer = null;
        final InputStream stream = this.dataResolver.
                                             getData(itemId);
        try {
            buffer = IsetUtil.readAllData(stream);
            if (buffer == null) {
                this.utilityServices.fatalError("No data on stream: " + itemId);
            }
        } catch (final IOException e) {
            this.utilityServices.fatalError("Error reading data", e);
        }
        return buffer;
    }
    
    /**
     * Reads the item bytes through the data resolver by id, with the same null and IOException
     * handling as loadItemData.
     */
    private byte[] loadItemDataForUrl(final String itemId, 
                            final String codeBase, final String sessionToken) {
        byte[] buffer = null;
        final InputStream stream = this.dataResolver.getData(itemId);
        try {
            buffer = IsetUtil.readAllData(stream);

            if (buffer == null) {
                this.utilityServices.fatalError("No data on stream: " + itemId);
            }
        } catch (final IOException e) {
            this.utilityServices.fatalError("Error reading data", e);
        }
        return buffer;
    }

    /**
     * Clears the main pane's drawing on the dispatch thread; without a main pane it does nothing.
     */
    public void clearDisplay() {
        if (this.mainPane != null) {
            GUIUtil.runOnDispatchThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ItemDisplayManager.this.mainPane.resetDrawArea();
                    }  catch (final Exception e) {
                        ItemDisplayManager.this.utilityServices.fatalError(
                                "Failed to clear display",
                                e
                        );
                    }
                }
            });
        }

    }


    private boolean isTextQuestionVisible() {
        return this.textQuestionVisible;
    }
    
    

    /**
     * Called by displayItem before every full redisplay. The old timer is ended and hidden, a
     * shown set leader is cleared, the text toggle and Chinese tools are hidden, and any open
     * uninterruptible section is closed toward the controller. The speech manager is created if
     * voicing needs one.
     */
    private void resetItemState() throws ControllerException, ToolbarException {
        this.scrollCompleted = false;
        this.readyForResponse.set(false);
        //Check to see if the timer is running, if so stop and close it
        if (this.itemTimer != null) {
            this.itemTimer.endTimer();
            this.itemTimer = null;
            LOG.info("ItemDisplayManager->Hiding timer");
            this.getToolBar().setTimerVisible(false);
        }

        //Reset the toggle display
        if (this.showingSetLeader) {
            //unload set leader
            this.setLeaderPane.resetDrawArea();
        }

        //hide the toggle leader
        this.updateTextQuestionToggle(false);

        //Reset the interstates
        this.hideChineseToolbar();
        // The end event is queued before the next item's events, so the controller sees the
        // section closed first.
        if (this.uninterruptSectionStarted) {
            this.dispatchViewEvent(ViewEvent.UNINTERRUPTABLE_SECTION_ENDED);
            this.uninterruptSectionStarted = false;
        }
        if (this.uninterruptTimedStarted) {
            this.dispatchViewEvent(ViewEvent.UNINTERRUPTABLE_SECTION_TIMED_ENDED);
            this.uninterruptTimedStarted = false;
        }
        
        this.createSpeechManager();

    }
    
    /**
     * Created at most once per manager and bound to the main pane, which is reused for every item.
     */
    private void createSpeechManager() {
        if ( this.isVoicingRequired() == true && this.speechManager == null ) {
            this.speechManager = new SpeechManager(this.mainPane);
        }
    }
    
    public SpeechManager getSpeechManager() {
        return this.speechManager;
    }


    private boolean isVoicingRequired() {
        return this.utilityServices.getViewProperty().isVoicingRequired();
    }

    /**
     * Positions above zero become a GenericItemResponse holding the position as text, so index 3
     * yields "3". Index 0 passes no response. The item is shown with no session data, no review
     * flow and remaining time -1. Afterwards a later Swing task detaches the response listener, so
     * changes on the review screen do not reach the controller.
     */
    public void showReview(final String id, final ReviewData rData)
            throws ItemDisplayException {
        final int itemPosition = rData.getCurrentItemIndex();

        LOG.info("ItemDisplayManager.showReview() " +  id);
        this.reviewData = rData;
        //Simulate the question number to show
        GenericItemResponse dummyResponse = null;
        if (itemPosition > 0) {
            dummyResponse = new GenericItemResponse(1, 1, false);
            dummyResponse.addResponse(String.valueOf(itemPosition));
        }
        this.showItem(id,
                dummyResponse, null, false, -1);

        // Queued with invokeLater, so it runs on the Swing event queue after showItem returns.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                //remove the response Listner
                if (ItemDisplayManager.this.mainPane.containsResponse()
                        && ItemDisplayManager.this.responseListener != null) {
                    ItemDisplayManager.this.mainPane.getResponseHandler().
                            removeResponseChangeListener(
                                    ItemDisplayManager.this.responseListener);
                }
            }
        });

    }

    /**
     * Same as showReview, but the item is loaded through showItemForUrl with the code base and
     * session token.
     */
    public void showReviewForUrl(final String id, final ReviewData rData, final String codeBase,
                                 final String sessionToken)
            throws ItemDisplayException {
        final int itemPosition = rData.getCurrentItemIndex();

        LOG.info("ItemDisplayManager.showReviewForUrl() " +  id);
        this.reviewData = rData;
        //Simulate the question number to show
        GenericItemResponse dummyResponse = null;
        if (itemPosition > 0) {
            dummyResponse = new GenericItemResponse(1, 1, false);
            dummyResponse.addResponse(String.valueOf(itemPosition));
        }
        this.showItemForUrl(id,codeBase, sessionToken,
                dummyResponse, null, false, -1);

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                //remove the response Listner
                if (ItemDisplayManager.this.mainPane.containsResponse()
                        && ItemDisplayManager.this.responseListener != null) {
                    ItemDisplayManager.this.mainPane.getResponseHandler().
                            removeResponseChangeListener(
                                    ItemDisplayManager.this.responseListener);
                }
            }
        });

    }

    /**
     * Reads back the number that showReview stored. The response must be a GenericItemResponse,
     * and its first entry is parsed as an int, so "3" gives 3. No entries give 0. A
     * DisplayException is reported as fatal and 0 is returned.
     */
    public int getSelectedReviewItemPositionInTest() {
        final ItemResponse itemResp;
        int position = 0;

        try {
            itemResp = this.mainPane.getCurrentResponse();
            if (((GenericItemResponse)itemResp).getResponseCount() > 0) {
                position = Integer.parseInt((
                        (GenericItemResponse)itemResp).getResponse(0)
                );
            }
        } catch (DisplayException e) {
            this.utilityServices.fatalError("Failed to get selected review item position", e);
        }
        return position;
    }

    /**
     * Turns the check result into the success or failure event.
     */
    private void fireMicrophoneCheck(final boolean success) {
        if (success) {
            this.dispatchViewEvent(ViewEvent.MICROPHONE_CHECK_SUCCESS);
        } else {
            this.dispatchViewEvent(ViewEvent.MICROPHONE_CHECK_FAILED);
        }
    }



    /**
     * The toolbar expects milliseconds, so 30 seconds is shown as 30000. Each tick from IsetTimer
     * passes the remaining count, which is multiplied the same way. Completion needs no action
     * here, because end instruction 6 calls hideTimer.
     */
    private void showTimer(final int timerVal) {
        LOG.info("ItemDisplayManager->Showing timer");
        try {
            this.getToolBar().setTimerValue(timerVal * 1000, true);
            this.getToolBar().setTimerVisible(true);
        } catch (Exception e) {
            this.utilityServices.fatalError("Unable to set the timer value", e);
        }
        final IsetTimer.TimerUpdateListner list = new IsetTimer.TimerUpdateListner() {
            @Override
            public void timeUpdate(final int count) {
                try {
                    ItemDisplayManager.this.getToolBar().
                            setTimerValue(count * 1000, true);
                } catch (Exception e) {
                    ItemDisplayManager.this.utilityServices.
                            fatalError("Unable to set the timer value", e);
                }
            }

            @Override
            public void timerCompleted() {
            }

        };

        this.itemTimer = new IsetTimer(timerVal, list);
        this.itemTimer.startTimer();

    }

    /**
     * Ends the timer only if it is still running, but always drops the reference and hides the
     * toolbar timer.
     */
    private void hideTimer() {
        if ((this.itemTimer != null) && (this.itemTimer.isAlive())) {
            this.itemTimer.endTimer();
        }
        LOG.info("ItemDisplayManager->Hiding timer");
        this.itemTimer = null;
        try {
            this.getToolBar().setTimerVisible(false);
        } catch (Exception e) {
            this.utilityServices.fatalError("Unable to hide the timer", e);
        }
    }

    /**
     * Keeps exactly one pane in itemPanel; validate lays out the new child.
     */
    private void showPane(final PaneManager pane) {
        this.itemPanel.removeAll();
        this.itemPanel.add(pane);
        this.itemPanel.validate();
    }


    /**
     * Switches between the item and its set leader. Going to the leader needs a set accession
     * number, otherwise the failure is reported as fatal. Accession "S100" loads "S100.CTL" and
     * renders it with no response or state. Going back clears the leader's draw area and shows the
     * main pane again. Any exception is reported as fatal.
     */
    public void toggle() {
        try {
            LOG.info("ItemDisplaManager->toggle() entered....");
            if (this.showingSetLeader) {
                //Display text items
                this.getToolBar().setViewTextVisible();
                this.setLeaderPane.resetDrawArea();
                this.showPane(this.mainPane);
                this.showingSetLeader = false;

                this.mainPane.repaint();
            } else {
                //Display set leaders
                this.getToolBar().setViewQuestionVisible();
                if (this.mainPane.getSetAccessionNumber() == null) {
                    this.utilityServices.fatalError("ItemDisplayManager: toggle() Set leader "
                            + "is NULL for item " + this.mainPane.getAccessionNumber() + ".CTL");
                    return;
                }
                final String fileid  = this.mainPane.
                                                getSetAccessionNumber();
                LOG.info("ItemDisplaManager.toggle()-> " +
                        "displaying set leader " + fileid);
                // The flag and the panel change before loading, so a failed load still leaves the
                // leader pane shown.
                this.showingSetLeader = true;
                this.showPane(this.setLeaderPane);
                final byte[]  buffer = this.loadItemData(fileid +
                        ".CTL");
                if ((buffer != null)) {
                    this.setLeaderPane.showItem(buffer, null, null, false, null);
                }
                this.setLeaderPane.repaint();

            }
            LOG.info("ItemDisplaManager->toggle() exited....");
        } catch (Exception e) {
            this.utilityServices.fatalError("ItemDisplayManager: toggle() failed for  "
                    + this.mainPane.getAccessionNumber() + ".CTL", e);
        }

    }

    /**
     * Registered and removed through updateTextQuestionToggle and removeTextQuestionListener.
     */
    private final class ToggleActionListener implements ActionListener {
        @Override
        public void actionPerformed(final ActionEvent e) {
            ItemDisplayManager.this.toggle();
        }

    }

    /**
     * The executor is drained first, so no queued event reaches the controller during teardown.
     * Audio, the native video interface, the speech manager, the toggle listener, the timer and
     * the panes are closed after that. The references are cleared last, which is why methods that
     * use the controller or the panel must not be called after shutdown.
     */
    public void shutdown() {

        // Stop all queued tasks; events fired after this point are dropped.
        // The events that never ran are logged.

        final List unfinishedEvents = this.eventExecutor.shutdownAndDrain();
        if (unfinishedEvents != null) {
            LOG.warn("ISet Events that didn't run before shutdown: "
                    + unfinishedEvents.toString());
        }


        // prevent thread from racing into shutdown twice

        synchronized(shutdownLock) {
            // The check and the set happen under one lock, so only one thread continues past this
            // block.
            if (isShutdown()) {
                LOG.error("Shutdown item display manager called again!");
                return;
            } else {
                markShutdown();
            }
        }

        LOG.debug("Shutting down item display manager...");
        closeAudio();

        if (VideoNativeSwingManager.isNativeInterfaceInitialized()) {
            LOG.debug("flashPlayer_instance closing");
            VideoNativeSwingManager.getInstance().closeInterface();
        }

        // Speech cleanup runs on the dispatch thread with the other Swing work.
        GUIUtil.runOnDispatchThread(new Runnable() {
            @Override
            public void run() {
                closeSpeechManager();
            }
        });


        // Runs while toolBar is still set; it is cleared a few steps later.
        removeTextQuestionListener();

        // Stop the timer
        if ((this.itemTimer != null) && (this.itemTimer.isAlive())) {
            this.itemTimer.endTimer();
            this.itemTimer = null;
        }

        shutDownPanes();


        this.displayController = null;
        this.toolBar = null;
        this.reviewData = null;
        this.responseListener = null;
        LOG.debug("Done shutting down item display manager.");


    }

    /**
     * Removes the listener only when the toggle is visible, which is exactly when
     * updateTextQuestionToggle added it.
     */
    private void removeTextQuestionListener() {
        if (isTextQuestionVisible()) {
            try {
                this.getToolBar().
                        removeActionListenerTextQuestionToggle(this.
                                textQuestionToggleListener);
            } catch (ControllerException e) {
                LOG.error("Error getting toolbar controller during shutdown", e);
            }
        }
    }

    private void closeSpeechManager() {

        if (this.speechManager != null) {
            LOG.debug("Closing speech manager");
            this.speechManager.cleanUp();
            LOG.debug("Speech manager closed.");
        }


    }

    /**
     * A failure while closing audio is logged so that the rest of shutdown still runs.
     */
    private void closeAudio() {
        try {
            LOG.debug("Closing audio...");
            AudioUtil.closeAllAndRestoreState();
            LOG.debug("Done closing audio.");
        } catch (AudioUtil.AudioUtilException e) {
            LOG.error("Error while closing audio", e);
        }
    }

    /**
     * Clearing itemPanel makes getComponent throw, setVisible do nothing and isVisible return
     * false from then on.
     */
    private void shutDownPanes() {
        if (this.mainPane != null) {
            LOG.debug("Shutting down main item display...");
            this.mainPane.shutDown();
            LOG.debug("Done shutting down main item display.");
        }

        if (this.setLeaderPane != null) {
            LOG.debug("Shutting down set leader display...");
            this.setLeaderPane.shutDown();
            LOG.debug("Done shutting down set leader display.");
        }

        if (this.itemPanel != null) {
            this.itemPanel.removeAll();
            this.itemPanel = null;
        }
    }


    private void markShutdown() {
        this.shutdownFlag = true;

    }

    private boolean isShutdown() {
        return this.shutdownFlag;
    }


    /**
     * Reached from instruction 10 for set leaders; the event is queued on the executor.
     */
    public void endOfSetLeader() {
        // The set leader end is only reported when the text question toggle is not shown.
        if (!isTextQuestionVisible()) {
            this.dispatchViewEvent(ViewEvent.SET_LEADER_ENDED);
        }
    }

    /**
     * The event is queued, but the flag is set at once on the caller's thread, so
     * isReadyForResponse can return true before the controller has handled ITEM_DELIVERY_ENDED.
     */
    public void endOfSetMember() {
        this.dispatchViewEvent(ViewEvent.ITEM_DELIVERY_ENDED);
        this.readyForResponse.set(true);
    }


    public String getItemId() {
        return this.currentItemId;
    }


    /**
     * Later item loads read through the new resolver, and the main pane gets it as well; the
     * set-leader pane keeps the resolver it was built with.
     */
    public void setDataResolver(final DataResolver resolver) {
        this.dataResolver = resolver;

        if (this.mainPane != null) {
            this.mainPane.setDataResolver(this.dataResolver);

        }

    }
    public boolean isUnInterruptStartSent() {
        return this.uninterruptSectionStarted;
    }


    /**
     * True only for exact equality, so 2 of 2 gives true and 1 or 3 of 2 give false. Pane failures
     * become ItemDisplayException with the cause attached.
     */
    public boolean hasNumberRequiredResponses() throws ItemDisplayException {
        try {
            return this.mainPane.getCurrentNoOfResponses() == this.mainPane.getNoOfRequiredResponses();
        } catch (DisplayException e) {
            throw new ItemDisplayException(e.getMessage(), e);
        }

    }

    /**
     * An item without a scrollbar counts as scrolled; otherwise instruction 4 must have arrived
     * since the last reset.
     */
    public boolean isScrollCompleted() {
        if (this.mainPane.hasScrollbar()) {
            LOG.info("ItemDisplayManager->isScrollCompleted() scrollbar = yes scrolled = "
                            + this.scrollCompleted);
            return this.scrollCompleted;
        }
        LOG.info("ItemDisplayManager->isScrollCompleted() scrollbar = no scrolled = N/A");
        return true;
    }


    /**
     * Converts a 0 to 100 level into a 0.0 to 1.0 fraction: 45 becomes 0.45, 0 or less becomes 0,
     * and anything above 100 becomes 1.0. Failures are logged, and the method always returns true.
     */
    public boolean applyVolumeForVideo( int levelVol)
    {
        LOG.info("#########952-check1/5 ItemDisplayManager->applyVolumeForVideo() - [" + levelVol + "]");


        try {
            double levelVolume = 0;
            if ( levelVol <= 0 ) {
                LOG.info(" levelVolume is invalid");
                levelVolume = 0;
            }



            if ( levelVol > 0 && levelVol <= 100 )
            {
                levelVolume = (levelVol * 1.000) / 100.00 ;
            }

            if ( levelVol > 100 ) {
                LOG.info(" input levelVolume4 - " + levelVol);
                levelVolume = 1.000;
                LOG.info(" new levelVolume4 - " + levelVolume);
            }

            LOG.info(" adjusted new levelVolume *** - [" + levelVolume + "]");

            applyVolumeToPlugin(levelVolume);

        }
        catch ( Exception e )
        {
            e.printStackTrace();
            LOG.info(" exception occured - could not set the volume level for video - HTML5 or Flash - " + e.getMessage());
        }
        LOG.info("ItemDisplayManager->applyVolumeForVideo() completed");
        return true;
    }

    /**
     * Sends the fraction through InteractiveUtilViewer and logs the returned text; failures are
     * only logged.
     */
    private void applyVolumeToPlugin( double volumeVal )
    {

        try
        {
            LOG.info("############952-check1 3/5 setVolumeForVideoPlugin ["+volumeVal+"]");
            String sendResult = "";
            InteractiveUtilViewer util = new InteractiveUtilViewer();

            sendResult = util.makeVolumeForVideoPlugin(volumeVal);
            LOG.info(" volume call - 952 - " + sendResult);


        } catch ( Exception e )
        {
            e.printStackTrace();
            LOG.info(" could not set the volume level for Video plug in " + e.getMessage());
        }


    }

    /**
     * The flush comes before the flag is set, so the flushed essay response is still forwarded.
     * Every non-audio response after that is dropped until endTransition.
     */
    public void startTransition() throws ViewException{
        this.mainPane.resetGlossory();
        this.flushLastResponse();
        this.transitioning.set(true);
    }
    
    public void endTransition() throws ViewException{
        this.transitioning.set(false);
    }
    
    public boolean isTransition(){
        return this.transitioning.get();
    }
    
    @Override
    public void setVisible(boolean b) {
        if(this.itemPanel != null){
            this.itemPanel.setVisible(b);
        }
    }
    
    public boolean isVisible(){
        if(this.itemPanel != null){
            return this.itemPanel.isVisible();
        }
        return false;
    }
    /**
     * Created on first use from the controller's ITEM toolbar view and registered with the
     * controller once. The same wrapper is returned until shutdown clears it.
     */
    public ToolbarControlImpl getToolBar() throws ControllerException {
        if (this.toolBar == null) {
            this.toolBar = new ToolbarControlImpl(
                    this.displayController.getToolbarView(ViewType.ITEM));
            this.getController().addToolbarController(this.toolBar);

        }
        return this.toolBar;
    }
    

    /**
     * Listens for response events from the View and
     * forwards them to the controller
     */
    public final class ResponseChangeListenerImpl implements
            ResponseChangeListener {
        /**
         * Given by the enclosing constructor, so it is the controller the manager was built with.
         */
        private final ItemDisplayController controller;
        /**
         * Replaced through setItemID after each item is displayed; responses are compared with
         * this id.
         */
        private  String itemId = "";
        private ResponseChangeListenerImpl(final ItemDisplayController controller) {
            this.controller = controller;
        }

        /**
         * Forwards a change only when this listener's item id equals the controller's current
         * component id. For example, with the listener on "A1" and the controller on "A2", the
         * change is logged and dropped. During a transition only AudioItemResponse passes. The
         * component id is stamped on the response before forwarding, and any exception is rethrown
         * unchecked.
         */
        @Override
        public void responseChanged(final ItemResponse response) {
            try {
                final String curItemId = this.controller.getCurrentComponentId();

                if (response instanceof GenericItemResponse) {
                    final GenericItemResponse genericResponse =
                            (GenericItemResponse) response;
                    LOG.info(" Response change for " + this.itemId + "occurred when "
                            +"teststate is at item " + curItemId
                            + " response is ignored = " + genericResponse.toString());
                }
                if (this.itemId.equals(curItemId)) {
                    if (ItemDisplayManager.this.isTransition()
                            && !((response) instanceof AudioItemResponse)) {
                        LOG.info("response change occurred during transition, "
                                + "ignored response = " + response); 
                            } else {
                                response.setComponentID(this.itemId);              	 
                                    this.controller.responseChanged(this.itemId, response);
                                    LOG.info("Response change for " + this.itemId
                                    	+ "occurred when "
                                        + "teststate is at item " + curItemId 
                                        + " response is ignored = " + response);
                            }
                } else {
                    LOG.info("Response change for " + this.itemId
                            + "occurred when "
                            + "teststate is at item " + curItemId
                            + " response is ignored = " + response);
                }
            } catch (Exception e) {
                throw new RuntimeException("Fatal error", e);
            }

        }

        /**
         * Set the current item id on the the response change listner
         * @param id the current item id
         */
        public void setItemID (final String id) {
            this.itemId = id;
        }

    }

    /**
     * Fails with ViewException once the panel is gone, which happens after shutdown.
     */
    public JComponent getComponent() throws ViewException {
        if (this.getItemDisplayPanel() != null) {
            return this.getItemDisplayPanel();
        }
        throw new ViewException("Component is null");
    }

    /**
     * Each call with voicing on creates a new menu and keeps it, so refreshSpeechMenu fills the
     * most recently returned one. Without voicing a placeholder menu is returned and not stored.
     */
    public JMenu getNavigationMenu() throws ViewException {
        LOG.info("getNavigationMenu().. ");
        if ( this.isVoicingRequired() == true ) {
            this.navigationMenu =  new JMenu("Item Displayer");
            return this.navigationMenu;
        } else {
           return new JMenu("item displayer menu (not supported)");
        }
    }

    public void showHyperlinkItem(final String id,
                                  final Icon[] icon,
                                  final String[] hyperlinks,
                                  final boolean forceAttempt)
                                  throws ItemDisplayException {
        // not supported, do nothing
    }

    public String getItemTitle() {
        return null;
    }



    public void setTimeMultiplier(final int multiplier) {
        //not supported nothing todo
    }

    /**
     * Passes 190004 to the pane. When the pane switches, the toolbar shows the traditional control
     * and this listener is detached. When it does not, the toolbar stays as it was.
     */
    private ActionListener getSimplifiedListener() {

        if (this.simplifiedLanguageListener == null) {

            this.simplifiedLanguageListener = new ActionListener() {


                @Override
                public void actionPerformed(final ActionEvent actionEvent) {
                    LOG.info("ItemdisplayManager: simplified clicked");
                    final boolean switched = ItemDisplayManager.this.mainPane.switchLanguage(190004);
                    if (switched)  {
                           try {
                                 ItemDisplayManager.this.showTraditionalToolbar();
                           }  catch (final Exception e) {
                                 ItemDisplayManager.this.utilityServices.fatalError("Unable to invoke action ", e);
                        }
                    } else {
                        LOG.info("Item did not switch to CHINESE_TRADITIONAL");
                    }
                }
            };
        }
        return this.simplifiedLanguageListener;
    }

    /**
     * Passes 190003 to the pane. On success the toolbar goes back to the simplified control, and
     * on failure it is unchanged.
     */
    private ActionListener getTraditionalListener() {
        if (this.traditionalLanguageListener == null) {
            this.traditionalLanguageListener = new ActionListener() {

                @Override
                public void actionPerformed(final ActionEvent arg0) {
                    LOG.info("ItemdisplayManager: traditional clicked");
                    final boolean satus = ItemDisplayManager.this.mainPane.
                            switchLanguage(190003);
                  if (satus == true) {
                        try {
                                 ItemDisplayManager.this.showSimplifiedToolbar();
                        } catch (final Exception e) {
                                 ItemDisplayManager.this.utilityServices.fatalError("Unable to invoke action ", e);
                        }
                    } else {
                        LOG.info("Item did not switch to CHINESE_SIMPLIFIED");
                    }
                }


            };
        }
        return this.traditionalLanguageListener;
    }




    /**
     * The cached listeners make remove and add pairs match, so each visible control has exactly
     * its own listener attached.
     */
    private void showSimplifiedToolbar() throws ControllerException, ToolbarException  {
        this.getToolBar().setChSimplifiedVisible();
        this.getToolBar().removeActionListenerToChTraditional(getTraditionalListener());
        this.getToolBar().addActionListenerToChSimplified(getSimplifiedListener());

    }

    private void showTraditionalToolbar() throws ControllerException, ToolbarException {
        this.getToolBar().setChTraditionalVisible();
        this.getToolBar().addActionListenerToChTraditional(getTraditionalListener());
        this.getToolBar().removeActionListenerToChSimplified(getSimplifiedListener());
    }

    /**
     * Called on every reset; removing both listeners leaves no stale handler when the next item
     * shows Chinese tools again.
     */
    private void hideChineseToolbar() throws ControllerException, ToolbarException {
        this.getToolBar().hideChLanguageTools();
        this.getToolBar().removeActionListenerToChSimplified(getSimplifiedListener());
        this.getToolBar().removeActionListenerToChTraditional(getTraditionalListener());

    }




    /**
     * Fetches the saved state from the controller; a failure is reported as fatal and null is
     * returned.
     */
    @Override
    public byte[] getApplicationState() {
        try {
            LOG.info("getDisplayState entered..");
            return this.displayController.getDisplayState();
        } catch (ControllerException e) {
            this.utilityServices.fatalError("Fatal Error in getDisplayState ", e);
        }
        return null;
    }

    /**
     * Hands the state bytes to the controller; a failure is reported as fatal.
     */
    @Override
    public void setApplicationState(final byte[] state) {
      try {
            LOG.info("setDisplayState entered..");
            this.displayController.setDisplayState(state);
            LOG.info("setDisplayState exited..");
        } catch (ControllerException e) {
            this.utilityServices.fatalError("Fatal Error in setApplicationState ", e);
        }
    }

    /**
     * Maps the controller's input locale to a java.util.Locale. Chinese, Japanese and US use the
     * Locale constants, and the other three build a Locale from the language word. A null or
     * unmatched value returns null.
     */
    @Override
	public Locale getInputLocale() {
    	InputTextLocale inputTextLocale = this.displayController.getInputTextLocale();
        if (inputTextLocale != null) {
            if (inputTextLocale.equals(InputTextLocale.CHINESE)) {
                return(Locale.CHINESE);                       
            } else if (inputTextLocale.equals(InputTextLocale.JAPANESE)) {
                return(Locale.JAPANESE);
            } else if (inputTextLocale.equals(InputTextLocale.US)) {
                return(Locale.US);
            } else if (inputTextLocale.equals(InputTextLocale.SPANISH)) {
            	return(new Locale("SPANISH"));
            } else if (inputTextLocale.equals(InputTextLocale.FRENCH)) {
            	return(new Locale("FRENCH"));
            } else if (inputTextLocale.equals(InputTextLocale.GERMAN)) {
            	return(new Locale("GERMAN"));
            }
        }
        return null;
	}

    /**
     * Passed through to the ITEM toolbar view; both failure types end in fatalError.
     */
    @Override
    public void setIMEVisible(boolean visible) {
        try {
            LOG.info("setIMEVisible() " + visible);
            this.displayController.getToolbarView(ViewType.ITEM).setIMEVisible(visible);
        } catch (ToolbarException e) {
            this.utilityServices.fatalError("Fatal Error in setIMEVisible ", e);
        } catch (ControllerException e) {
            this.utilityServices.fatalError("Fatal Error in setIMEVisible  ", e);
        }
    }

    /**
     * Passed through to the ITEM toolbar view, with the same fatal handling as setIMEVisible.
     */
    @Override
    public void setWindowPosition(int x, int y) {
        try {
            LOG.info("setWIndowPos(): "+ x + "," + y);
            this.displayController.getToolbarView(ViewType.ITEM).setWindowPosition(x, y);
        } catch (ToolbarException e) {
            this.utilityServices.fatalError("Fatal Error in setIMEVisible ", e);
        } catch (ControllerException e) {
            this.utilityServices.fatalError("Fatal Error in setIMEVisible  ", e);
        }
    }

    public UtilityServices getUtilityServices() {
        return this.utilityServices;
    }



    /**
     * A null text component does nothing. If the controller lookup fails, the failure is fatal and
     * no toolbar is created. Otherwise the toolbar is built for the controller's input locale.
     */
    @Override
    public void createLanguageToolbar (JTextComponent textComponent) {
        if ( textComponent != null ) {
            LanguageToolbarController langToolbarcontroller = null;
            LOG.info("Language toolbar displaying....");

            try {
                langToolbarcontroller =this.displayController.getToolbarView(ViewType.ITEM).getLanguageToolbarController();
             } catch ( Exception e ) {
                this.utilityServices.fatalError("Unable to get Language Toolbar", e);
             }
            if ( langToolbarcontroller != null ) {
                try {
                    langToolbarcontroller.create(this.displayController.getInputTextLocale(), textComponent);
                } catch (ToolbarException e) {
                    this.utilityServices.fatalError("Unable to create Language Toolbar", e);
                }
            }
        }
    }

    /**
     * Called at the start of every full redisplay, so a language toolbar never outlives its item.
     */
    public void destroyLanguageToolbar () {
        LOG.info("Disposing language toolbar....");
        LanguageToolbarController langToolbarcontroller = null;
        try {
            langToolbarcontroller =this.displayController.getToolbarView(ViewType.ITEM).getLanguageToolbarController();
         } catch ( Exception e ) {
            this.utilityServices.fatalError("Unable to get language toolbar", e);
         }
        if ( langToolbarcontroller != null ) {
            try {
                langToolbarcontroller.destroy();
            } catch (ToolbarException e) {
                this.utilityServices.fatalError("Unable to destroy language toolbar", e);
            }
         }
    }

    public boolean isReviewMode() {
        return this.reviewMode;
    }
    public void setReviewMode(boolean reviewMode) {
        this.reviewMode = reviewMode;
    }



    @Override
    public boolean hasGlobalLanguageSetting() {
          return this.globalLanguageSetting;
    }

    /**
     * The simplified flag decides what getDisplayChineseLanguage returns, and the global flag
     * stops displayItem from applying the per-item Chinese toolbar.
     */
    public void setChineseLanguageSettings(final boolean simplified,
                                           final boolean isPinyinInputOnly,
                                           final boolean globalLanguageSetting) {
        this.chineseSimplified = simplified;
        this.globalLanguageSetting = globalLanguageSetting;
        this.setPinyinInputOnly(isPinyinInputOnly);
        LOG.info("Display setting isSimplified: " + simplified);
        LOG.info("isPinyinInputOnly: "+ isPinyinInputOnly);
        LOG.info("hasGlobal Setting true for PRX Mandarin only!!: " + globalLanguageSetting );
    }

    public void setPinyinInputOnly(boolean pinyinInputOnly) {
        this.pinyinInputOnly = pinyinInputOnly;
    }


    @Override
    public boolean isPinyinInputOnly() {
         return this.pinyinInputOnly;
    }

    /**
     * Returns 190004 when the simplified setting is on, and 190003 otherwise.
     */
    @Override
    public int getDisplayChineseLanguage() {
        if ( this.chineseSimplified == true ) {
            return 190004;
        } else {
            return 190003;
        }
    }

    public boolean isUnInterruptTimedStartSent() {
        return this.uninterruptTimedStarted;
    }
    public void setUnInterruptTimedStartSent(boolean uninterruptTimedStarted) {
        this.uninterruptTimedStarted = uninterruptTimedStarted;
    }
    
    public boolean isUrl(){
        return this.urlMode;
    }
    
    /**
     * Stores the URL-mode values, which are only returned by the getters below.
     */
    public void setUrl(boolean urlMode,String codeBase,String sessionId){
        this.urlMode = urlMode;
        this.codeBase = codeBase;
        this.sessionId = sessionId;
    }
    public String getCodeBase() {
        return this.codeBase;
    }
    public String getSessionId() {
        return this.sessionId;
    }
    
    
}
