/*
 * Renders one assessment item into a Swing panel of panes and relays its lifecycle to an
 * InstructionListener. showItem clears all per-item state, then loads an instruction vector whose
 * first element is the item info and whose remaining elements are the pane instructions. Those
 * instructions are either loaded into the panes at once, or played scene by scene through a
 * SceneSorter and EventSequencer, with childFinished scheduling the next scene on the event
 * dispatch thread. An end-of-instruction with id 7 leads to finishItem, which releases a held
 * timer instruction, signals completion and tells the response handler or its part handlers that
 * the item has finished. Response access goes through a handler built from the item info, and
 * flags keep fatal errors, shutdown and the uninterrupt and video notifications from being
 * forwarded more than once.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.io.IOException;
import java.io.NotSerializableException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.swing.JPanel;
import javax.swing.JRootPane;

import org.synorel.ibt.plugin.client.UtilityServices;
import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.common.ISETItemState;
import org.synorel.iset.common.IsetUtil;
import org.synorel.iset.common.ItemResponse;
import org.synorel.iset.instructionset.AudioFile;
import org.synorel.iset.instructionset.Choice;
import org.synorel.iset.instructionset.ChoiceList;
import org.synorel.iset.instructionset.DataResolver;
import org.synorel.iset.instructionset.DisplayConstants;
import org.synorel.iset.instructionset.HyperlinkData;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.ItemInfoData;
import org.synorel.iset.instructionset.ItemPartData;
import org.synorel.iset.instructionset.PaneTemplate;
import org.synorel.iset.instructionset.ParagraphData;
import org.synorel.iset.instructionset.PassageData;
import org.synorel.iset.instructionset.StimulusData;
import org.synorel.iset.instructionset.SubPane;
import org.synorel.iset.instructionset.voice.VoiceInstructionBase;
import org.synorel.util.gui.GUIUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as its own root draw area and sequence parent, so draws and sequencers created for the
 * item call back into this instance for listeners, state and responses.
 */
public final class PaneManager extends JPanel implements InstructionListener,
		ItemDrawArea, ParentSequence, RootItemDrawArea, DisplayConstants {

	/**
	 * Holds the loaded instruction set without its first element, the item info;
	 * requiresSceneSorting and checkIfMediaControlIsOn cast each element to SubPane.
	 */
	private final Vector<Object> instructSet = new Vector<Object>();
	private DataResolver dataResolver;
	private TokenResolver tokenResolver;
	private InstructionListener instructionListener;
	private UtilityServices utilityServices;
	private boolean isAudioSuppressed;
	private ISETItemState itemState;
	private ItemPanes itemPanes;
	private SceneSorter sceneSorter = new SceneSorter();
	private EventSequencer eventSequencer = new EventSequencer();
	private BaseRespHandler respHandler;
	/**
	 * Each once-only flag is read and set under its own lock object, so when two threads race only
	 * one of them passes the check.
	 */
	private boolean fatalErrorAlreadyCalled;
	private final Object fatalErrorAlreadyCalledLock = new Object();
	private boolean shutdownAlreadyCalled;
	private final Object shutdownAlreadyCalledLock = new Object();
	private ItemInfoData itemInfo;
	/**
	 * Shared by all instances and used only to give executor threads distinct names.
	 */
	private static int threadCount = 0;
	/**
	 * Set when the first id 7 end-of-instruction passes with media controls off; until then, id 11
	 * instructions are held in timerParam and not forwarded.
	 */
	private boolean isUnterruptSent = false;

	/**
	 * Video start and end flags work as a pair, so each forwarded video start allows at most one
	 * forwarded end.
	 */
	private boolean isUnterruptEndSent = false;
	private boolean isUnterruptStartSent = false;
	/**
	 * Object of the last held id 11 instruction; a later id 11 overwrites it, and finishItem
	 * forwards it.
	 */
	private Object timerParam;

	/**
	 * Built by setBaseData from voice instructions, split by isBeginInstruction; null until an
	 * item with instruction data is loaded and again after a reset.
	 */
	private ArrayList<ItemDraw> voiceObjectsBefore;
	private ArrayList<ItemDraw> voiceObjectsAfter;
	/**
	 * Part IDs of every ItemPartData in the loaded vector; composite response handlers are
	 * addressed once per entry.
	 */
	private Vector partIDs;

	private static final Logger logger = LoggerFactory.
			getLogger(PaneManager.class);

	/**
	 * Daemon threads, so a pending task does not keep the JVM running.
	 */
	private final ThreadFactory threadFactoryPaneManager = new ThreadFactory() {

		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "PaneManager Thread: "
					+ PaneManager.threadCount++);
			thread.setDaemon(true);
			return thread;
		}
	};
	/**
	 * A single worker thread runs the tasks passed to execute one at a time, in the order they
	 * were submitted.
	 */
	private final ExecutorService queuedExecutor = Executors
			.newSingleThreadExecutor(threadFactoryPaneManager);
	/**
	 * Keeps the images of an item from being saved again once a save has succeeded; cleared by
	 * resetDrawArea.
	 */
	private boolean imageSaved;

	/**
	 * Calls the private constructor first so the panes and layout exist before the collaborators
	 * are stored. utilityServices must be non-null or IllegalArgumentException is thrown. A null
	 * listener silently drops notifications, and a null token resolver raises a fatal error in
	 * getTokenResolver.
	 */
	public PaneManager(DataResolver dataResolver,
			TokenResolver tokenResolver, UtilityServices utilityServices,
			InstructionListener instructionListener) {
		this();
		this.dataResolver = dataResolver;
		this.tokenResolver = tokenResolver;
		if (utilityServices == null) {
			throw new IllegalArgumentException("null utility services");
		}
		this.utilityServices = utilityServices;
		this.instructionListener = instructionListener;
		partIDs = new Vector();
		imageSaved = false;
	}

	public void execute(Runnable runnable) {
		queuedExecutor.execute(runnable);
	}

	/**
	 * The first call sets the flag under the lock and then reports to utilityServices outside it.
	 * Every later call logs and throws a RuntimeException, wrapping the throwable when one is
	 * given, and nothing clears the flag, so an instance reports at most one fatal error.
	 */
	public void fatalError(String string, Throwable throwable) {
		synchronized (fatalErrorAlreadyCalledLock) {
			if (isFatalErrorAlreadyCalled()) {
				logger.error("Fatal error called again! Message: " + string);
				if (throwable != null) {
					throw new RuntimeException("Fatal error called again! Message: "
							+ string, throwable);
				}
				throw new RuntimeException("Fatal error called again! Message: "
						+ string);
			}
			setFatalErrorAlreadyCalled(true);
		}
		if (throwable != null) {
			utilityServices.fatalError(string, throwable);
		} else {
			utilityServices.fatalError(string);
		}
	}

	public ArrayList<ItemDraw> getVoiceObjectsBefore() {
		return voiceObjectsBefore;
	}

	public ArrayList<ItemDraw> getVoiceObjectsAfter() {
		return this.voiceObjectsAfter;
	}

	/**
	 * A second call only logs. Listeners are removed before the reset so they hear no events from
	 * it, and a failure in the reset is logged rather than thrown so the collaborators are still
	 * released. shutdownNow then stops the executor and interrupts a running task.
	 */
	public void shutDown() {
		synchronized (shutdownAlreadyCalledLock) {
			if (isShutdownAlreadyCalled()) {
				logger.error("Shutdown pane manager called again!");
				return;
			}
			setShutdownAlreadyCalled(true);
		}

		logger.debug("Shutting down pane manager...");

		if (containsResponse()) {
			getResponseHandler().removeAllListeners();
		}
		try {
			resetDrawArea();
		} catch (Exception e) {
			logger.error("Error resetting draw area during shutdown", e);
		}

		utilityServices = null;
		dataResolver = null;
		respHandler = null;
		instructionListener = null;
		eventSequencer = null;

		queuedExecutor.shutdownNow();
		logger.debug("Done shutting down pane manager.");
	}

	private void setFatalErrorAlreadyCalled(boolean b) {
		fatalErrorAlreadyCalled = b;
	}

	private boolean isFatalErrorAlreadyCalled() {
		return fatalErrorAlreadyCalled;
	}

	private void setShutdownAlreadyCalled(boolean b) {
		shutdownAlreadyCalled = b;
	}

	private boolean isShutdownAlreadyCalled() {
		return shutdownAlreadyCalled;
	}

	public void resetGlossory() {
		itemPanes.resetGlossory();
	}

	public ItemPane[] getPanes() {
		return itemPanes.getItemPanes();
	}

	public int getNoOfPanes() {
		return itemPanes.getNoOfPanes();
	}

	/**
	 * Field initializers have already run, so eventSequencer exists here; the panes are added with
	 * no constraint, which places them in the BorderLayout centre.
	 */
	private PaneManager() {
		eventSequencer.setSequenceParent(this);
		itemPanes = new ItemPanes(this);
		this.setLayout(new BorderLayout());
		this.add(itemPanes);
	}

	/**
	 * If this is the first fatal error, fatalError returns and null is still returned to the
	 * caller.
	 */
	public TokenResolver getTokenResolver() {
		if (tokenResolver == null) {
			fatalError("Token resolver is null", null);
		}
		return tokenResolver;
	}

	public void setInstructionListener(InstructionListener instructionListener) {
		this.instructionListener = instructionListener;
	}

	public void setDataResolver(DataResolver dataResolver) {
		this.dataResolver = dataResolver;
	}

	public void startOfInstruction(int id, Object object) {
		if (instructionListener != null) {
			instructionListener.startOfInstruction(id, object);
		}
	}

	/**
	 * When the instruction set has media controls, id 7 is not deduplicated and passes every time.
	 * Otherwise only the first id 7 per item is forwarded; for example, two calls with id 7
	 * forward and finish the item once, and the second returns here. Any id 7 that gets through is
	 * forwarded first and then finishes the item.
	 */
	public void endOfInstruction(int id, Object object) {
		

		if (checkIfMediaControlIsOn(instructSet)) {
			logger.info(":::  Skipping the condition ");			
		} else if (id == 7) {
			if (isUnterruptSent) {
				return;
			}
			isUnterruptSent = true;
		}
		

		if (instructionListener != null) {
			instructionListener.endOfInstruction(id, object);
		}
		if (id == 7) {
			finishItem();
		}

	}

	/**
	 * Forwards a start only when no video start is pending, and clears the end flag so the
	 * matching end can pass.
	 */
	public void startOfVideoInstruction(int id, Object object) {
		logger.info("-- PaneManager startOfVideoInstruction  task = " + id
				+ " isUnterruptStartSent " + isUnterruptStartSent);
		if (isUnterruptStartSent == true) {
			logger.info("-- not sending startOfInstruction");
			return;
		}
		logger.info("-- isUnterruptStartSent[" + isUnterruptStartSent
				+ "], isUnterruptEndSent [" + isUnterruptEndSent + "]");
		isUnterruptStartSent = true;
		isUnterruptEndSent = false;
		logger.info("-- new isUnterruptStartSent[" + isUnterruptStartSent
				+ "], isUnterruptEndSent [" + isUnterruptEndSent + "]");

		if (instructionListener != null) {
			logger.info("-- sending now startOfInstruction");
			instructionListener.startOfInstruction(id, object);
		}

		logger.info("-- PaneManager startOfVideoInstruction complete");
	}

	/**
	 * Drops an end that has no pending start, and an extra end after start and end were both sent.
	 * For example, start, end, end forwards one end, and an end with no start forwards nothing.
	 * After forwarding, a set leader item is finished here.
	 */
	public void endOfVideoInstruction(int id, Object object) {
		logger.info("-- PaneManager endOfVideoInstruction  task = " + id
				+ " isUnterruptEndSent " + isUnterruptEndSent);

		if ((isUnterruptStartSent == true) && (isUnterruptEndSent == true)) {
			logger.info("-- not sending endOfInstruction - start and end is sent - this is extra end");
			return;
		}

		if (!isUnterruptStartSent) {
			logger.info("-- not sending endOfInstruction - start is not sent - cannot send end");
			return;
		}

		// The two checks above leave only a pending start with no end, so the flags always flip
		// here, pairing this end with the last start.
		if ((isUnterruptStartSent == true) && (isUnterruptEndSent == false)) {
			logger.info("-- sending endOfInstruction - start is sent and end is not sent");		
			
			logger.info("-- old isUnterruptStartSent [" + isUnterruptStartSent
					+ "], isUnterruptEndSent [" + isUnterruptEndSent + "]");
			isUnterruptStartSent = false;
			isUnterruptEndSent = true;
			logger.info("-- new isUnterruptStartSent [" + isUnterruptStartSent
					+ "], isUnterruptEndSent [" + isUnterruptEndSent + "]");
		}

		if (instructionListener != null) {
			logger.info("-- sending now endOfInstruction");
			instructionListener.endOfInstruction(id, object);
		}

		if (itemInfo != null) {
			logger.info("--endOfVideoInstruction itemInfo!=null itemInfo.isSetLeader "
					+ itemInfo.isSetLeader());
		}
		if (itemInfo != null && itemInfo.isSetLeader()) {
			logger.info("--sending endOfItem() now");
			finishItem();
		}
		logger.info("-- endOfVideoInstruction complete ");
	}

	/**
	 * An id 11 that arrives before the uninterrupt end is kept for finishItem rather than
	 * forwarded. With no listener, nothing is forwarded or held.
	 */
	public void instruction(int id, Object object) {

		if (instructionListener != null) {
			if (id == 11 && !isUnterruptSent) {
				timerParam = object;
				return;
			}
			instructionListener.instruction(id, object);
		}
	}

	public DataResolver getDataResolver() {
		return dataResolver;
	}

	/**
	 * Stops the running sequence, clears the scenes, panes and response handler, and resets every
	 * per-item flag, the held timer instruction, the instruction set, the part IDs and SoundDraw.
	 * It is synchronized like the loading methods, so a reset and a load cannot interleave on this
	 * instance.
	 */
	public synchronized void resetDrawArea() {
		logger.debug("PaneManager->resetDrawArea.....entered");

		if (eventSequencer != null) {
			if (eventSequencer.isActive()) {
				logger.debug("PaneManager->resetDrawArea.....interrupting event sequencer");
				eventSequencer.setActive(false);
			}
		}
		eventSequencer.emptySequnceList();
		sceneSorter.reset();
		logger.debug("PaneManager->resetDrawArea.....reseting panes..");
		itemPanes.reset();
		if (respHandler != null) {
			respHandler.resetHandler();
		}
		respHandler = null;

		isAudioSuppressed = false;
		itemState = null;
		isUnterruptSent = false;
		isUnterruptEndSent = false;
		isUnterruptStartSent = false;
		timerParam = null;
		instructSet.removeAllElements();

		voiceObjectsBefore = null;
		voiceObjectsAfter = null;
		partIDs.removeAllElements();
		SoundDraw.clear();
		imageSaved = false;
		logger.debug("PaneManager->resetDrawArea.....exited");
	}

	public void lockResponse() {
		if (respHandler != null) {
			respHandler.lockResponse();
		}
	}

	public void unlockResponse() {
		if (respHandler != null) {
			respHandler.unlockResponse();
		}
	}

	public void addToSequenceList(ChildSequence child) {

	}

	public boolean hasScrollbar() {
		return itemPanes.hasScrollbar();
	}

	public void showGlossory(HyperlinkData glossoryData, int glossoryID) {
		itemPanes.showGlossory(glossoryData, glossoryID, this);
	}

	/**
	 * checkResponseHandler throws DisplayException when the item has no response handler, so the
	 * null test after it always holds.
	 */
	public void setResponse(ItemResponse response) throws DisplayException {
		checkResponseHandler();
		if (respHandler != null) {
			respHandler.setResponse(response);
		}
	}

	public void setScoringResponse(ItemResponse response)
			throws DisplayException {
		checkResponseHandler();
		if (respHandler != null) {
			respHandler.setScoringResponse(response);
		}
	}

	/**
	 * A null response clears the handler's responses instead of setting one.
	 */
	public void setResponse(ItemResponse response, boolean isRespInReviewMode)
			throws DisplayException {
		checkResponseHandler();
		if (respHandler != null) {
			if (response == null) {
				logger.info("response is null, invoking clearresponses() in review mode");
				respHandler.clearResponses();
			} else {
				logger.info(" response in not null, setting the response in review mode");
				respHandler.setResponse(response);
			}
		}
	}

	private void checkResponseHandler() throws DisplayException {
		if (respHandler == null) {
			throw new DisplayException("Item does not have response");
		}
	}

	/**
	 * Composite handlers get the listener once per part ID and once at handler level; for two
	 * parts that makes three registrations. Other handlers get one.
	 */
	public void addResponseChangeListener(ResponseChangeListener changeListener)
			throws DisplayException {
		checkResponseHandler();
		if (respHandler instanceof CompositeRespHandler
				|| respHandler instanceof CompositeCRRespHandler) {
			if (partIDs.size() > 0) {
				for (int i = 0; i < partIDs.size(); i++) {
					respHandler.addResponseChangeListener(changeListener,
							partIDs.get(i).toString());
				}
			}
			respHandler.addResponseChangeListener(changeListener);
		} else {
			respHandler.addResponseChangeListener(changeListener);
		}
	}

	/**
	 * Each removal is called before the result is OR-ed in, so no short-circuit skips a removal;
	 * the result is true if any registration was removed.
	 */
	public boolean removeResponseChangeListener(
			ResponseChangeListener changeListener) throws DisplayException {
		checkResponseHandler();
		boolean removed = false;
		if ((respHandler instanceof CompositeRespHandler || respHandler instanceof CompositeCRRespHandler)
				&& partIDs.size() > 0) {
			for (int i = 0; i < partIDs.size(); i++) {
				removed = respHandler.removeResponseChangeListener(changeListener,
						partIDs.get(i).toString()) || removed;
			}
		}
		return respHandler.removeResponseChangeListener(changeListener) || removed;
	}

	public void setItemDimension(Dimension dim) {
		itemPanes.setItemDimension(dim);
	}

	/**
	 * Reads the info through getInfoData, so itemInfo must be set first; containsResponse then
	 * reports whether the factory returned a handler.
	 */
	private void createResponseHandler() {
		respHandler = ResponseHandlerFactory.createResponseHandler(getInfoData());
	}

	public boolean containsResponse() {
		return respHandler != null;
	}

	public ItemResponse getCurrentResponse() throws DisplayException {
		checkResponseHandler();
		return respHandler.getCurrentResponse();
	}

	/**
	 * Requires a response handler even though the count comes from the item info.
	 */
	public int getNoOfRequiredResponses() throws DisplayException {
		checkResponseHandler();
		return getInfoData().getNumberOfRequiredResponses();
	}

	public ItemInfoData getInfoData() {
		return itemInfo;
	}

	/**
	 * Stores the info before creating the handler because the factory reads it. Each voice
	 * instruction becomes an ItemDraw with this as its draw area. Without instruction data, the
	 * voice lists keep their previous values.
	 */
	public void setBaseData(ItemInfoData data) throws DisplayException {
		itemInfo = data;
		createResponseHandler();
		itemPanes.setBaseData(data);
		if (data.getInstructionData() != null) {
			voiceObjectsBefore = new ArrayList<ItemDraw>();
			voiceObjectsAfter = new ArrayList<ItemDraw>();

			Vector instructionVector = data.getInstructionData();
			for (int i = 0; i < instructionVector.size(); i++) {
				InstructionBase base = (InstructionBase) instructionVector
						.elementAt(i);
				if (base instanceof VoiceInstructionBase) {
					if (((VoiceInstructionBase) base).isBeginInstruction()) {
						voiceObjectsBefore.add(ItemDrawFactory
								.createItemDraw(base,
										1, null, this));
					} else {
						voiceObjectsAfter.add(ItemDrawFactory.createItemDraw(
								base, 1, null, this));
					}
				}
			}

		}
	}

	/**
	 * Moves to the event dispatch thread to run the next scene, and turns any failure into a fatal
	 * error.
	 */
	public void childFinished(ChildSequence sequence) {
		GUIUtil.runOnDispatchThread(new Runnable() {

			public void run() {
				try {
					executeNextScene();
				} catch (Exception exception) {
					fatalError("Failed to execute on the event thread",
							exception);
				}
			}
		});
	}

	public RootItemDrawArea getRootDrawArea() {
		return this;
	}

	public void replaceSetLeaderStimulusData(ParagraphData pData) {
		try {
			itemPanes.replaceSetLeaderStimulusData(pData);
		} catch (DisplayException dE) {
			fatalError("Could not replace stimulus data", dE);
		}
	}

	public JRootPane getRootPane() {
		return this.itemPanes.getRootPane();
	}

	/**
	 * Forwards the held timer instruction straight to the listener, bypassing the hold check in
	 * instruction. It then sends instruction 8 for response types 21 and 36 and 10 for all others,
	 * and notifies the response handler or, for composite handlers, each part handler. Images are
	 * saved only while an earlier save has not succeeded.
	 */
	private void finishItem() {
		if (timerParam != null) {
			instructionListener.instruction(11, timerParam);
		}
		switch (itemInfo.getResponseType()) {
		case 21:
		case 36: {
			instruction(8, null);
			break;
		}
		default: {
			instruction(10, null);
		}
		}
		if (respHandler != null) {
			if (respHandler instanceof CompositeRespHandler
					|| respHandler instanceof CompositeCRRespHandler) {

				if (partIDs.size() > 0) {
					for (int i = 0; i < partIDs.size(); i++) {
						notifyPartsCompleted(i);
					}
				}
			} else {
				respHandler.itemExecutionCompleted();
			}
			if (!imageSaved && itemPanes.saveAllImages()) {
				imageSaved = true;
			}
		}
	}

	/**
	 * Looks up the part handler for the ID at index i and skips parts that have no handler.
	 */
	private void notifyPartsCompleted(int i) {
		if (respHandler instanceof CompositeRespHandler) {
			if (((CompositeRespHandler) respHandler).getPartRespHandler(partIDs
					.get(i).toString()) != null) {
				((CompositeRespHandler) respHandler).getPartRespHandler(
						partIDs.get(i).toString()).itemExecutionCompleted();
			}
		} else if (respHandler instanceof CompositeCRRespHandler) {
			if (((CompositeCRRespHandler) respHandler)
					.getPartRespHandler(partIDs.get(i).toString()) != null) {
				((CompositeCRRespHandler) respHandler).getPartRespHandler(
						partIDs.get(i).toString()).itemExecutionCompleted();
			}
		}
	}

	/**
	 * Does nothing after the sorter is reset. At the last scene it sends the uninterrupt end,
	 * saves images and event state, and stops. Otherwise it switches to the scene's template and,
	 * on the first scene with media controls off, starts the uninterrupt. It then queues the draws
	 * of every pane the scene uses in event order and starts the sequencer; childFinished later
	 * calls this again.
	 */
	private void executeNextScene() throws DisplayException {
		if (sceneSorter.isReset()) {
			return;
		}
		if (sceneSorter.isLastScene()) {
			endOfInstruction(InstructionListener.UN_INTERRUPT, null);
			itemPanes.saveAllImages(true);
			
			logger.info("FIX FOR REPLAY AUDIO ISSUE- -- IN PANEMANAGER CLASS _ : In LoadPanesData: METHOD -  Calling saveStaetOfEvents()");		
			getRootDrawArea().saveStateOfEvents();
			
			return;
		}
		List nextScene = sceneSorter.getNextScene();
		PaneTemplate template = sceneSorter.getPaneTemplate();
		itemPanes.changeTemplate(template);
		logger.debug("Executing scene " + sceneSorter.getCurSceneIndex());

		logger.info("sceneSorter.isUntimedMultimedia() = "
				+ sceneSorter.isUntimedMultimedia());
		if (sceneSorter.isFirstScene()) {

			
			if (!checkIfMediaControlIsOn(instructSet)) {
				logger.info("Media Controls are OFF; Sending Uninterrupt");
				startOfInstruction(InstructionListener.UN_INTERRUPT, null);
				sceneSorter.setUnInteruptIssued(true);

				
			} else {
				logger.info("Media Controls are ON; Not sending Uninterrupt");
			}
		}

		Vector draws = new Vector();
		eventSequencer.emptySequnceList();
		// Sequence IDs are 1-based: scene index 0 gives "1".
		eventSequencer.setSequnceId(String.valueOf(sceneSorter
				.getCurSceneIndex() + 1));
		boolean paneExists[] = itemPanes.executeSceneInstructions(nextScene);
		for (int i = 0; i < getNoOfPanes(); i++) {
			if (paneExists[i]) {
				itemPanes.addEventSequencer(i, draws);
			} else if (sceneSorter.getUnUsedPaneBackColor() != null) {
				itemPanes.getItemPanes()[i].setBackground(sceneSorter
						.getUnUsedPaneBackColor());
			}
		}
		Collections.sort(draws, new EventOrderComparator());
		eventSequencer.addToSequenceList(draws);
		eventSequencer.setActive(true);

		// Images are saved during scene playback only for set leaders or response type 6, and only
		// until one save succeeds.
		if (((!imageSaved && itemInfo.isSetLeader())
				|| (!imageSaved && (itemInfo.getResponseType() == 6))) && itemPanes
						.saveAllImages()) {
			imageSaved = true;
		}
		logger.debug("Executing scene..exited ");
	}

	/**
	 * Response types 21, 36 and 6 are always scene sorted; any other type is sorted if some pane
	 * has scene data or multimedia.
	 */
	private boolean requiresSceneSorting() {
		if (itemInfo.getResponseType() != 21
				&& itemInfo.getResponseType() != 36
				&& itemInfo.getResponseType() != 6) {
			for (int i = 0; i < instructSet.size(); i++) {
				SubPane subPane = (SubPane) instructSet.get(i);
				if (subPane.hasSceneData() || subPane.isMultiMedia()) {
					return true;
				}
			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Null bytes raise a fatal error, and execution still continues to deserialization. A
	 * ClassNotFoundException becomes a fatal error, while an IOException propagates to the caller.
	 * The given state is kept for the state-of-event methods.
	 */
	private synchronized void loadPanesData(byte[] isetData,
			ISETItemState itemState) throws java.io.IOException,
			DisplayException {
		Vector instructSet;
		if (isetData == null) {
			fatalError("PaneManager:loadPanesData -> bytes are null", null);
		}
		try {
			instructSet = (Vector) IsetUtil.unSerializeObject(isetData);
			this.itemState = itemState;
			loadInstructionVector(instructSet);

		} catch (ClassNotFoundException e) {
			fatalError("PaneManager:loadPanesData Unable to deserialize"
					+ " the object", e);
		}
	}

	/**
	 * Element 0 must be ItemInfoData, and an empty or null vector throws. The item render start
	 * and end bracket the load. Scene-sorted items run their first scene here, and childFinished
	 * drives the later ones. Other items are loaded at once and finished immediately, except a set
	 * leader containing video, which endOfVideoInstruction finishes instead.
	 */
	private synchronized void loadInstructionVector(Vector instructSet)
			throws DisplayException {
		if (instructSet == null || instructSet.size() == 0) {
			throw new DisplayException("ISet is null or has size 0");
		}
		startOfInstruction(InstructionListener.ITEM_RENDER, null);
		this.instructSet.removeAllElements();
		setBaseData((ItemInfoData) instructSet.get(0));
		// The loop starts at 1 so that the item info is left out of the pane instructions.
		for (int i = 1; i < instructSet.size(); i++) {			
			this.instructSet.add(instructSet.get(i));
		}

		if (instructSet.size() > 0) {
			for (int i = 0; i < instructSet.size(); i++) {
				if (instructSet.get(i) instanceof ItemPartData) {
					partIDs.add(((ItemPartData) instructSet.get(i)).getPartID());
				}
			}
		}
		Object params = null;
		if (requiresSceneSorting()) {
			sceneSorter.setIsCombinedSet(itemInfo.getIsCombinedSet());
			sceneSorter.setNoOfCSL(itemInfo.getNoOfCSL());
			sceneSorter.init(this.instructSet);
			endOfInstruction(InstructionListener.ITEM_RENDER, null); // end of item begin
			executeNextScene();
		} else {
			logger.info("PaneManager->Loading instruction set...");
			itemPanes.loadInstructSet(this.instructSet);
			endOfInstruction(InstructionListener.ITEM_RENDER, null); // end of item begin
			InteractiveUtilDisplayer utilDisplayer = new InteractiveUtilDisplayer();
			if (itemInfo != null) {
				logger.info("--1/2 isSetLeader() " + itemInfo.isSetLeader());
			}
			if (itemInfo != null && itemInfo.isSetLeader()
					&& utilDisplayer.checkIfContainsVideo(this.instructSet)) {
				logger.info("--2/2 - it contains the video item");

			} else {
				finishItem();

			}
			logger.info("PaneManager.loadPanesData() Loading Panes...completed");
		}

	}

	public List getInstructSet() {
		return this.instructSet;
	}

	public int getUnitWidth() {
		return itemPanes.getUnitWidth();
	}

	public int getUnitLineHeight() {
		return itemPanes.getUnitLineHeight();
	}

	public int getUnitPointHeight() {
		return itemPanes.getUnitPointHeight();
	}

	public int getDrawAreaAlignment() {
		return itemInfo.getHorizontalAlignmentType();
	}

	public void setParentDrawArea(ItemDrawArea drawArea) {
	}

	public int getDrawAreaHeight() {
		return 0;
	}

	public int getDrawAreaWidth() {
		return 0;
	}

	public void setDrawAreaWidth(int width) {
	}

	public BaseRespHandler getResponseHandler() {
		return respHandler;
	}

	public boolean isAudioSuppressed() {
		return isAudioSuppressed;
	}

	public void setAudioSuppressed(boolean value) {
		isAudioSuppressed = value;
	}

	/**
	 * Creates the item state on first use; a state value that cannot be serialized raises a fatal
	 * error.
	 */
	public void setStateOfEvent(String id, Object state) {
		if (itemState == null) {
			itemState = new ISETItemState();
		}
		try {
			itemState.setState(id, state);
		} catch (NotSerializableException nE) {
			fatalError("Cannot set the state ", nE);
		}
	}

	/**
	 * With reset, an existing entry for the ID is removed before the new value is stored; a newly
	 * created state has nothing to remove.
	 */
	public void setStateOfEvent(String id, Object state, boolean reset) {
		if (itemState == null) {
			itemState = new ISETItemState();
		} else if (reset) {
			itemState.removeState(id);
		}
		try {
			itemState.setState(id, state);
		} catch (NotSerializableException nE) {
			fatalError("Cannot set the state ", nE);
		}
	}

	public Object getStateOfEvent(String id) {
		return (itemState != null) ? itemState.getState(id) : null;
	}

	/**
	 * Sent as instruction 12 through instruction, so it is dropped when there is no listener.
	 */
	public void saveStateOfEvents() {
		if (itemState != null) {

			instruction(12, itemState);
		}
	}

	public UtilityServices getUtilityServices() {
		return utilityServices;
	}

	public Color getBackColor() {
		if (itemInfo != null) {
			return itemInfo.getBackColor();
		}
		return null;
	}

	/**
	 * Resets first so that nothing from the previous item leaks in. The response is applied last
	 * because the response handler only exists after the item info has been loaded.
	 */
	public void showItem(byte[] isetData, ItemResponse response,
			Dimension itemDim, boolean isAudioSuppressed, ISETItemState state)
			throws java.io.IOException, DisplayException {
		resetDrawArea();
		setItemDimension(itemDim);
		setAudioSuppressed(isAudioSuppressed);
		loadPanesData(isetData, state);
		if (response != null) {
			setResponse(response);
		}
	}

	/**
	 * Same sequence as the byte variant, but no item state is supplied, so event state starts
	 * empty after the reset.
	 */
	public void showItem(Vector instructSet, ItemResponse response,
			Dimension itemDim, boolean isAudioSuppressed)
			throws DisplayException {
		resetDrawArea();
		setItemDimension(itemDim);
		setAudioSuppressed(isAudioSuppressed);
		loadInstructionVector(instructSet);
		if (response != null) {
			setResponse(response);
		}
	}

	public boolean isSetLeader() {
		return getInfoData().isSetLeader();
	}

	public boolean isToggleToSetLeader() {
		return getInfoData().isToggleToSetLeader();
	}

	/**
	 * Returns an empty string when no item is loaded.
	 */
	public String getAccessionNumber() {
		ItemInfoData infoData = getInfoData();
		String accNumber = "";
		if (infoData != null) {
			accNumber = infoData.getAccessionNumber();
		}
		return accNumber;
	}

	public String getSetAccessionNumber() {
		ItemInfoData infoData = getInfoData();
		String setAccNumber = "";
		if (infoData != null) {
			setAccNumber = infoData.getSetAccessionNumber();
		}
		return setAccNumber;
	}

	/**
	 * Returns 0 for no response or for response types 6 and 21; any other type is cast to
	 * GenericItemResponse for its count.
	 */
	public int getCurrentNoOfResponses() throws DisplayException {
		ItemResponse currResponse = getCurrentResponse();
		if (currResponse == null || currResponse.getResponseType() == 6
				|| currResponse.getResponseType() == 21) {
			return 0;
		}
		return ((GenericItemResponse) currResponse).getResponseCount();
	}

	public boolean switchLanguage(int languageType) {
		return itemPanes.switchLanguage(languageType);
	}

	/**
	 * With a stimulus instruction, the result is true if the stimulus has both simplified and
	 * traditional text, and otherwise depends on the passage. Without a stimulus, a stem counts
	 * only if both the stem and the response area have both forms. With neither, the result is
	 * false.
	 */
	public boolean isChineseLanguageSets() {
		boolean isChineseLanguageSets = false;

		InstructionBase stimulusInstruction = IsetUtil.findInstruction(
				instructSet, PAINT_STIMULUS);
		InstructionBase stimulus2Instruction = IsetUtil.findInstruction(
				instructSet, PAINT_STEM);
		InstructionBase passageCSLInstruction = IsetUtil.findInstruction(
				instructSet, PAINT_RESPAREA);

		if (stimulusInstruction != null) {
			if (((StimulusData) stimulusInstruction)
					.hasSimplifiedAndTraditonalStimulus()) {
				isChineseLanguageSets = true;
			} else {
				InstructionBase passgaeCSLInstruction = IsetUtil
						.findInstruction(instructSet,
								PAINT_PASSAGE);
				if (passgaeCSLInstruction != null) {
					isChineseLanguageSets = ((PassageData) passgaeCSLInstruction)
							.hasSimplifiedAndTraditonalPassages();
				}
			}
		} else if (stimulus2Instruction != null) {
			boolean hasSimplifiedAndTraditonal = false;
			if (passageCSLInstruction != null) {
				hasSimplifiedAndTraditonal = ((SubPane) passageCSLInstruction)
						.hasSimplifiedAndTraditonalData();
			}
			if (((SubPane) stimulus2Instruction)
					.hasSimplifiedAndTraditonalData() && hasSimplifiedAndTraditonal) {
				isChineseLanguageSets = true;
			}
		}
		return isChineseLanguageSets;
	}

	public int getCurLanguageType() {
		return itemPanes.getCurLanguageType();
	}

	public void isetDisplayEvent(String encryptKey) {

	}

	public void logIsetDisplayEvent(String encryptKey) {

	}

	
	/**
	 * Returns true at the first AudioFile with media controls in a pane's instruction data, or at
	 * a nested SubPane whose chain of first instructions ends in one. Scanning stops entirely at
	 * the first pane with null or empty data. Any exception, such as an element that is not a
	 * SubPane, yields false.
	 */
	public boolean checkIfMediaControlIsOn(Vector<Object> instructSet) {

		logger.info("  checkIfMediaControlIsOn() ");
		test = false;
		int paneNumber = 0;
		int vectorNumber = 0;
		int i = 0;
		Object iSetObject = null;
		Object object = null;
		Vector vector = null;
		if (instructSet == null) {
			logger.info("   input parameter instructSet is null returning false");
			return false;
		}
		try {
		
			for (paneNumber = 0; paneNumber < instructSet.size(); paneNumber++) {
				vector = ((SubPane) instructSet.get(paneNumber))
						.getInstructionData();
			
				if (vector == null || vector.size() <= 0) {

					logger.info("   checkIfMediaControlIsOn() Vector is null");
					break;
				}
			
				Enumeration enumer = vector.elements();
			
				while (enumer.hasMoreElements()) {
				
					object = enumer.nextElement();
					if (object instanceof AudioFile) {
				
						if (((AudioFile) object).isMediaControls()) {
							logger.info("::::::::::Media is on");
							return true;
						} 
					} else if (object instanceof SubPane) {
						if (checkFirstInstructionForAudio(object)) {
							return true;
						}
					}
					i++;
					object = null;
				}
			}

		} catch (Exception excetpion) {
			logger.info("   checkIfMediaControlIsOn - exception occured - "
					+ excetpion.getMessage());

			return false;
		}

		return false;
	}

	/**
	 * Carries the result of checkFirstInstructionForAudio out of its recursion;
	 * checkIfMediaControlIsOn resets it before each scan.
	 */
	private boolean test = false;

	/**
	 * Only the first instruction is examined at each level, descending through SubPane, ChoiceList
	 * and Choice containers. The deepest AudioFile sets test, and every level returns that field.
	 */
	private boolean checkFirstInstructionForAudio(Object object) {
		Vector vector = null;
		if (object instanceof SubPane) {
			vector = ((SubPane) object).getInstructionData();
		} else if (object instanceof ChoiceList) {
			vector = ((ChoiceList) object).getInstructionData();
		} else if (object instanceof Choice) {
			vector = ((Choice) object).getInstructionData();
		}
		if (vector == null) {
			return false;
		}

		Iterator it = vector.iterator();
		int count = 0;
		if (it.hasNext()) {
			count++;
			object = it.next();
			if (object instanceof AudioFile) {
				test = ((AudioFile) object).isMediaControls();
			} else {
				checkFirstInstructionForAudio(object);
			}
		}
		return test;
	}
	
}
