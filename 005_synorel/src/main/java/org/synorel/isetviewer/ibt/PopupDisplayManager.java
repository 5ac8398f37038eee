/*
 * Renders an item in a PaneManager panel and turns that pane's instruction callbacks into
 * ViewEvents for the item display controller. showItem records the item id as pending, flushes the
 * display manager's last response, fetches the item bytes from DataServices and schedules
 * rendering on the Swing dispatch thread, creating speech support first when voicing is required.
 * The pane reports numeric instruction codes through instruction, startOfInstruction and
 * endOfInstruction. Each known code becomes a ViewEvent that dispatchViewEvent wraps in a task and
 * hands to ItemDisplayManager.executeEvent, and an unknown code is reported through fatalError.
 * Render start (code 13) makes the pending id current, and delivery end (code 10) rebuilds the
 * speech menu inside the navigation menu from getNavigationMenu.
 */
package org.synorel.isetviewer.ibt;

import java.awt.Dimension;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

import org.synorel.ibt.plugin.client.ControllerException;
import org.synorel.ibt.plugin.client.DataServices;
import org.synorel.ibt.plugin.client.ItemDisplayController;
import org.synorel.ibt.plugin.client.ItemDisplayException;
import org.synorel.ibt.plugin.client.ItemDisplayView;
import org.synorel.ibt.plugin.client.Response;
import org.synorel.ibt.plugin.client.ReviewData;
import org.synorel.ibt.plugin.client.ToolbarElement;
import org.synorel.ibt.plugin.client.UtilityServices;
import org.synorel.ibt.plugin.client.ViewEvent;
import org.synorel.ibt.plugin.client.ViewException;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.TextData;
import org.synorel.iset.isetdisplayer.InstructionListener;
import org.synorel.iset.isetdisplayer.PaneManager;
import org.synorel.iset.isetdisplayer.TokenResolver;
import org.synorel.isetviewer.voice.SpeechManager;
import org.synorel.util.gui.GUIUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Display manager that shows an item in a popup rather than transitioning
 * into it.
 */
public final class PopupDisplayManager implements ItemDisplayView,
		InstructionListener, TokenResolver {

	/**
	 * Passed unchanged to PaneManager.showItem as the drawing size for each item.
	 */
	private final Dimension size;

	/**
	 * Built once in the constructor and reused for every item; it is also the Swing component
	 * returned by getComponent.
	 */
	private final PaneManager paneManager;

	private final DataServices dataServices;

	private final UtilityServices utilityServices;

	/**
	 * Current item id, set by showItem and again from pendingItemId when rendering starts; read by
	 * the logging in dispatched event tasks.
	 */
	private String itemId;

	private final ItemDisplayManager itemDisplayManager;

	/**
	 * Read and written only inside the synchronized block on lock in shutdown, so just one caller
	 * gets past the check.
	 */
	private boolean shutDown;

	private final Object lock = new Object();

	private ItemDisplayController itemDisplayController;

	/**
	 * Created lazily on the dispatch thread, and only when voicing is required; the same instance
	 * then serves every later item.
	 */
	private SpeechManager speechManager;

	/**
	 * Set to true when the pane reports instruction code 4.
	 */
	private boolean scrollCompleted;

	/**
	 * Id given to the latest showItem call, copied into itemId when the pane reports render start
	 * (code 13).
	 */
	private String pendingItemId;

	/**
	 * Menu handed out by the most recent getNavigationMenu call with voicing on; updateSpeechMenu
	 * refills it after each delivery.
	 */
	private JMenu navigationMenu;

	private static final Logger logger = LoggerFactory
			.getLogger(PopupDisplayManager.class);

	public PopupDisplayManager(ItemDisplayManager itemDisplayManager,
			ItemDisplayController itemDisplayController,
			DataServices dataServices, UtilityServices utilityServices,
			Dimension size) {
		this.itemDisplayManager = itemDisplayManager;
		this.size = size;
		this.utilityServices = utilityServices;
		this.dataServices = dataServices;
		// This object is passed twice because it implements both InstructionListener and
		// TokenResolver, so the pane's callbacks come back to the methods below.
		this.paneManager = new PaneManager(new IBTDataResolver(dataServices),
				this, utilityServices, this);
		this.itemDisplayController = itemDisplayController;
	}

	public void showItem(final String itemId, Response response,
			final byte[] itemData, final boolean interactive, int mode)
			throws ItemDisplayException {
		logger.info("PopupDisplayManager.showPopupItem()...entered ->" + itemId);
		setItemId(itemId);
		this.pendingItemId = itemId;

		// Called before the item data is fetched, so it runs even when the fetch fails or returns
		// null.
		getItemDisplayManager().flushLastResponse();
		try {
			final byte[] data = dataServices.getData(itemId);
			// A null result renders nothing and reports no error; the method still logs and
			// returns normally.
			if (data != null) {
				// Swing components must be touched on the dispatch thread. Exceptions there cannot
				// reach this caller, so they go to fatalError instead.
				GUIUtil.runOnDispatchThread(new Runnable() {

					public void run() {
						try {
							initSpeechManager();
							paneManager.showItem(data, null, size,
									interactive, null);
						} catch (Exception e) {
							utilityServices
									.fatalError(
											"Failed to show popup item on event thread",
											e);
						}

					}
				});

			}
			logger.info("PopupDisplayManager.showPopupItem()...leaving ->"
					+ itemId);

		} catch (Exception e) {
			// Failures from getData are reported through fatalError rather than thrown as
			// ItemDisplayException, so callers see a normal return.
			utilityServices
					.fatalError(
							"PopupDisplayManager:showPopupItem() Error while displaying an item",
							e);

		}
		logger.info("PopupDisplayManager.showPopupItem()...exited ->" + itemId);

	}

	private void initSpeechManager() {
		if (isVoicingRequired()) {
			// Guarded so that repeated items never replace an existing speech manager.
			if (speechManager == null) {
				speechManager = new SpeechManager(paneManager);
			}
		}

	}

	public void showReview(String itemId, ReviewData reviewData)
			throws ItemDisplayException {
		throw new UnsupportedOperationException();
	}

	public int getSelectedReviewItemPositionInTest()
			throws ItemDisplayException {
		throw new UnsupportedOperationException();
	}

	public void clearDisplay() {
		if (paneManager != null) {
			paneManager.resetDrawArea();
		}
	}

	public boolean hasNumberRequiredResponses() throws ItemDisplayException {
		throw new UnsupportedOperationException();
	}

	public boolean isScrollCompleted() {
		return false;
	}

	public void shutdown() throws ViewException {
		// The check and set happen under the lock so concurrent or repeated calls shut the pane
		// down at most once. The pane shutdown itself runs after the lock is released.
		synchronized (lock) {
			if (isShutDown()) {
				logger.error("Shutdown popup display manager called again!");
				return;
			} else {
				setShutDown(true);
			}
		}

		if (paneManager != null) {
			paneManager.shutDown();
		}
	}

	private void setShutDown(boolean shutDown) {
		this.shutDown = shutDown;
	}

	private boolean isShutDown() {
		return shutDown;
	}

	public void startTransition() throws ViewException {
	}

	public void endTransition() throws ViewException {
	}

	public boolean isTransition() {
		return false;
	}

	public void setVisible(boolean visible) {
	}

	public boolean isVisible() {
		return false;
	}

	public Object getTokenValue(String token) {
		return null;
	}

	public int getItemRemainingTime() {
		return 0;
	}

	public int getCurrentReviewSelection() {
		return 0;
	}

	public ReviewData getReviewData() {
		return null;
	}

	public DataServices.DataOutput getAudioResponseDataOutput() {
		return null;
	}

	public ToolbarElement[] getVisibleHelpTools() {
		return null;
	}

	/**
	 * dispatching the ISET events
	 */
	private void dispatchViewEvent(final ViewEvent event) {
		// The controller call happens inside this task, and ItemDisplayManager.executeEvent
		// decides when and on which thread it runs.
		Runnable task = new Runnable() {

			public void run() {
				try {

					// Captured once so the entered and exited logs show the same id, even if
					// showItem or render start changes itemId during the call.
					String currentItemId = itemId;
					logger.debug("Iset event = " + event + " itemId = "
							+ currentItemId + " entered...");
					itemDisplayController.fireViewEvent(event);
					logger.debug("Iset event = " + event + " itemId = "
							+ currentItemId + " exited...");
				} catch (ControllerException e) {
					utilityServices.fatalError("Fatal Error in SendEvent->", e);
				}
			}
		};
		getItemDisplayManager().executeEvent(task, event);
	}

	/**
	 * Implementation for Instruction Listener to dispatch ISET events
	 */
	public void instruction(int instructionEvent, Object parameters) {
		logger.debug("iset event" + ", " + " event type=" + instructionEvent
				+ " parameters=" + parameters + " entered...");
		try {
			// Codes 4, 8 and 10 are acted on and 11, 12 and 14 are ignored. Any other code throws
			// a RuntimeException that the catch below passes to fatalError, so the pane never sees
			// it; code 9, for example, yields "UnKnown  instruction event->9".
			switch (instructionEvent) {

			case 4:
				// scroll completed
				logger.info("Scroll completed for " + itemId);
				scrollCompleted = true;
				break;
			case 8:
				dispatchViewEvent(ViewEvent.AUDIO_CAPTURE_SAVED);
				break;

			case 10:
				dispatchViewEvent(ViewEvent.ITEM_DELIVERY_ENDED);
				// The delivery-ended event is only queued through executeEvent, so this menu
				// rebuild is not ordered after the controller has handled it.
				updateSpeechMenu();

				break;
			case 11:
			case 12:
			case 14:
				// known events that need no handling
				break;

			default:
				throw new RuntimeException(
						"UnKnown  instruction event->" + instructionEvent);
			}
		} catch (RuntimeException e) {
			utilityServices.fatalError("Fatal Error in SendEvent->", e);
		} catch (Exception e) {
			utilityServices.fatalError("Fatal Error in SendEvent->", e);
		}

		logger.debug("iset event exited...");
	}

	private void updateSpeechMenu() {
		GUIUtil.runOnDispatchThread(new Runnable() {

			public void run() {
				// If getNavigationMenu was never called while voicing was on, navigationMenu is
				// null and only itemChanged runs. The menu is emptied before the new voicing menu
				// is added, so older voicing menus never pile up.
				if (isVoicingRequired()) {
					if (speechManager != null) {
						speechManager.itemChanged();
						JMenu voicingMenu = speechManager.createPopupMenu();

						if (navigationMenu != null) {

							navigationMenu.removeAll();
							if (voicingMenu != null) {
								navigationMenu.add(voicingMenu);
							}
						}

					}
				}

			}
		});
	}

	private boolean isVoicingRequired() {
		return utilityServices.getViewProperty().isVoicingRequired();
	}

	/**
	 * Implementation for Instruction Listener to dispatch ISET events
	 */
	public void startOfInstruction(int instructionEvent, Object parameters) {

		try {
			logger.debug("iset event entered... type " + instructionEvent
					+ " params " + parameters);
			// Codes 2, 3, 5, 6 and 7 all open an uninterruptible section; endOfInstruction closes
			// it for the same five codes.
			switch (instructionEvent) {
			case 2:
			case 3:
			case 5:
			case 6:
			case 7:
				dispatchViewEvent(ViewEvent.UNINTERRUPTABLE_SECTION_STARTED);
				break;

			case 1:

				dispatchViewEvent(ViewEvent.AUDIO_PLAYBACK_STARTED);
				break;

			case 13:
				// The item id becomes the pending id recorded by showItem when rendering starts,
				// so RENDER_STARTED and later events log that id.
				itemId = pendingItemId;
				dispatchViewEvent(ViewEvent.RENDER_STARTED);
				break;

			default:
				throw new RuntimeException(
						"UnKnown start of instruction event->" + instructionEvent);
			}
		} catch (RuntimeException e) {
			utilityServices.fatalError("Fatal Error in SendEvent->", e);
		} catch (Exception e) {
			utilityServices.fatalError("Fatal Error in SendEvent->", e);
		}
		logger.debug("iset event exited...");
	}

	/**
	 * Implementation for Instruction Listener to dispatch ISET events
	 */
	public void endOfInstruction(int instructionEvent, Object parameters) {

		logger.debug("iset event entered... type " + instructionEvent
				+ " params " + parameters);
		try {
			// Mirrors startOfInstruction code for code, so each start event has a matching end
			// event; unknown codes likewise go to fatalError.
			switch (instructionEvent) {
			case 2:
			case 3:
			case 5:
			case 6:
			case 7:
				dispatchViewEvent(ViewEvent.UNINTERRUPTABLE_SECTION_ENDED);
				break;

			case 1:
				dispatchViewEvent(ViewEvent.AUDIO_PLAYBACK_ENDED);
				break;

			case 13:
				dispatchViewEvent(ViewEvent.RENDER_ENDED);
				break;

			default:
				throw new RuntimeException(
						"UnKnown end of instruction event->" + instructionEvent);
			}
		} catch (RuntimeException e) {
			utilityServices.fatalError("Fatal Error in SendEvent->", e);
		} catch (Exception e) {
			utilityServices.fatalError("Fatal Error in SendEvent->", e);
		}
		logger.debug("ItemDisplayManager.endOfInstruction: " + "iset event"
				+ " exited...");
	}

	/**
	 * @return Returns the panel.
	 */
	private JPanel getPaneComponent() {
		if (paneManager != null) {
			// PaneManager is itself a JPanel, so the pane is returned directly.
			return paneManager;
		} else {
			return null;
		}
	}

	public JComponent getComponent() throws ViewException {
		if (getPaneComponent() != null) {
			return getPaneComponent();
		} else {
			throw new ViewException("Component is null");
		}
	}

	public JMenu getNavigationMenu() throws ViewException {
		logger.info("getNavigationMenu().. ");

		// Each call with voicing on creates a fresh menu and replaces navigationMenu, so only the
		// latest menu receives speech items.
		if (isVoicingRequired()) {

			navigationMenu = new JMenu("Popup Message");
			return navigationMenu;
		} else {
			return new JMenu("popup message (not supported)");
		}

	}

	public String getItemId() {
		return itemId;
	}

	private void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public void setResponse(Response response) throws ItemDisplayException {
		throw new ItemDisplayException(
				"Method setResponse is currently not implemented!");

	}

	public void setResponse(Response response, boolean ignoreTransition)
			throws ItemDisplayException {
		throw new ItemDisplayException(
				"Method setResponse with ignore transition for GRE review mode is currently not implemented!");

	}

	public void transferCalculatorDisplay(Object display) {
		String calculatorString = (String) display;
		throw new IllegalStateException(
				"Jordan, MorganB - need to add logic here for calc transfer display?");
	}

	public void setChineseLanguageSettings(boolean displayChineseLanguage,
			boolean pinyinOnly, boolean hasGlobalLanguageSetting) {
	}

	public void showHyperlinkItem(String itemId, Icon[] icons, String[] labels,
			boolean addLabels) throws ItemDisplayException {
	}

	/**
	 * @return Returns the itemDisplayManager.
	 */
	private ItemDisplayManager getItemDisplayManager() {
		return itemDisplayManager;
	}

	/**
	 * Returns the title of the currently-delivered item.
	 */
	public String getItemTitle() {
		return parseSimpleTitle(paneManager.getInstructSet());
	}

	/**
	 * Parses the simple text title, if any.
	 * 
	 * @param instructionSet
	 *            The instruction set.
	 * @return The top-level text title for the item, or <code>null</code> if
	 *         there is none.
	 */
	public static String parseSimpleTitle(List instructionSet) {
		// Scans the top-level list in order and returns the first title found. A 1107 instruction
		// with data yields the text of its first entry as TextData. A 1107 with empty data is
		// skipped and the scan continues. A 1058 instruction ends the scan with whatever its
		// nested list yields, even null. For example, [other, 1058 containing [1107 with "Title"]]
		// returns "Title", and any sibling after the 1058 is never examined.
		for (final Iterator it = instructionSet.iterator(); it.hasNext();) {
			final InstructionBase instruction = (InstructionBase) it.next();
			int eventType = instruction.getInstructionTask();
			if (eventType == 1107) {
				// The first data entry holds the title text.
				Vector pages = instruction.getInstructionData();
				if (pages.size() >= 1) {
					return ((TextData) pages.get(0)).getString();
				}
			}
			if (eventType == 1058) {
				// Search the nested instructions.
				return parseSimpleTitle(instruction.getInstructionData());
			}
		}

		return null;
	}

	public void setTimeMultiplier(int accomodationFactor) {

	}

	public byte[] getApplicationState() {
		return null;
	}

	public void setApplicationState(byte[] state) {

	}

	public Locale getInputLocale() {
		return null;
	}

	public void setIMEVisible(boolean visible) {

	}

	public void setWindowPosition(int x, int y) {

	}

	public void createLanguageToolbar(JTextComponent owner) {

	}

	public int getDisplayChineseLanguage() {
		return 0;
	}

	public boolean isPinyinInputOnly() {
		return false;
	}

	public boolean hasGlobalLanguageSetting() {
		return false;
	}

	public void logIsetDisplayEvent(String msg) {

	}

	/**
	 * Not supported by the popup display manager.
	 * 
	 * @return always false
	 */
	public boolean applyVolumeForVideo(int volumeLevel) {
		logger.info("PopupDisplayManager->applyVolumeForVideo() - call not made");
		return false;
	}

}
