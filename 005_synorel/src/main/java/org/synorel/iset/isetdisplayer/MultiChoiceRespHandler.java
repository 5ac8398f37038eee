package org.synorel.iset.isetdisplayer;

import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.instructionset.ItemInfoData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles multiple choice questions.  It has an overriden response panel class (getRespPane)
 * to add interactive items to response pane.
 *
 *
 */
public class MultiChoiceRespHandler extends BaseRespHandler {
	/**
	 * This holds the response that was last build  when a user selected a response.
	 * last response is the response that the user selected LAST.
	 */
	private GenericItemResponse lastResponse; //the response that was most recently selected by the user

	private static final Logger logger = LoggerFactory.getLogger(MultiChoiceRespHandler.class);

	/**
	 * Construct a multiple choice response handler
	 *
	 * @param itemData the object holding the information needed to construct the response handler
	 */
	public MultiChoiceRespHandler(ItemInfoData itemData) {
		// The cast assumes the base class holds a GenericItemResponse as the candidate response;
		// any other type throws ClassCastException here.
		super(itemData);
		((GenericItemResponse) getCandidateResponse())
				.setSorted(true);
	}

	// In review mode a fresh alternate response draw is always created.
	public ItemDrawPanel getRespPane(boolean isReviewMode) {

		// This builds the response drawing lazily and caches it; later calls get the cached
		// drawing.
		ItemDrawPanel itemDrawPanel = null;
		boolean isITSItem = false;

		if (isReviewMode) {
			// Because the cached drawing is cleared first, the null check below always passes and
			// review mode gets a new AlternateMultipleChoiceRespDraw on every call.
			setRespAreaDraw(null);
			if (getRespAreaDraw() == null) {
				setRespAreaDraw(new AlternateMultipleChoiceRespDraw(this));
			}
			itemDrawPanel = getRespAreaDraw();
		} else {
			// Interactive items get InteractiveWithResponseDraw; all others get
			// MultipleChoiceRespDraw, unless a drawing is already cached.
			if (getItemInfoData() != null && getItemInfoData().isbInteractive()) {
				isITSItem = true;
			}
			if (isITSItem == true) {
				if (getRespAreaDraw() == null) {
					setRespAreaDraw(new InteractiveWithResponseDraw(this));
				}
				itemDrawPanel = getRespAreaDraw();
			} else {
				if (getRespAreaDraw() == null) {
					setRespAreaDraw(new MultipleChoiceRespDraw(this));
				}
				itemDrawPanel = getRespAreaDraw();
			}
		}

		return itemDrawPanel;

	}

	/**
	 * The drawing type is fixed by whichever getRespPane call first fills the cache. A drawing
	 * left by review mode is returned here unchanged.
	 */
	public ItemDrawPanel getRespPane() {
		boolean isITSItem = false;
		ItemDrawPanel itemDrawPanel = null;
		if (getItemInfoData() != null && getItemInfoData().isbInteractive()) {
			isITSItem = true;
		}
		if (isITSItem == true) {
			if (getRespAreaDraw() == null) {
				setRespAreaDraw(new InteractiveWithResponseDraw(this));
			}
			itemDrawPanel = getRespAreaDraw();
		} else {
			if (getRespAreaDraw() == null) {
				setRespAreaDraw(new MultipleChoiceRespDraw(this));
			}
			itemDrawPanel = getRespAreaDraw();
		}
		return itemDrawPanel;
	}

	/**
	 * For multiple choice items, either there is a single selection for the
	 * whole item, or many selections.
	 *
	 * @return true if the item's response class allows a single selection only.
	 */
	public boolean isSingleSelection() {
		// Response class 1 is the single selection case; userResponseChanged(Object) uses the same
		// test.
		return (getItemInfoData().getResponseClass() == 1);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.synorel.iset.isetdisplayer.UserResponseListener#userResponseChanged(java.lang.Object)
	 */
	public void userResponseChanged(Object obj) {
		// ignore changes while the response is locked.
		if (isResponseLocked()) {
			return;
		}
		// Listeners are notified while the lock is held, so a change they trigger during
		// notification is dropped by the check above.
		lockResponse();

		String userResponse = new String(obj.toString());
		lastResponse = (GenericItemResponse) getCandidateResponse();

		// This is a toggle: a response already present is removed, which deselects it. Only a new
		// response is added.
		if (lastResponse.removeResponse(userResponse) == false) {
			// In single selection every earlier choice is cleared first, so at most one response
			// remains.
			if (getItemInfoData().getResponseClass() == 1) {
				lastResponse.removeAllResponses();
			}
			lastResponse.addResponse(userResponse);
		}
		// Response listeners are always notified before set listeners.
		notifyResponseListeners(lastResponse);
		notifySetListeners(lastResponse);
		unlockResponse();
	}

	// overload that takes the selection mode from the caller.
	public void userResponseChanged(Object obj, String optionStatus, int selectionStatus) {
		if (isResponseLocked()) {
			return;
		}
		lockResponse();

		String userResponse = new String(obj.toString());
		lastResponse = (GenericItemResponse) getCandidateResponse();

		if (lastResponse.removeResponse(userResponse) == false) {
			// A selectionStatus of 1 acts like single selection here, whatever the item's own
			// response class is.
			if (selectionStatus == 1) {
				lastResponse.removeAllResponses();
			}
			lastResponse.addResponse(userResponse);
		}
		notifyResponseListeners(lastResponse);
		notifySetListeners(lastResponse);
		unlockResponse();
	}

	public void clearResponses() {
		// make a new empty candidate response and notify
		// listeners about this new empty response.
		logger.info("*** ENTERED clearResponse() in MultiChoiceRespHandler for review mode***");

		// The candidate response and lastResponse are left as they are; only set listeners receive
		// this new empty response.
		GenericItemResponse response = new GenericItemResponse(
				getItemInfoData().getResponseClass(), getItemInfoData()
				.getResponseType(), false);

		logger.info("*** In clearResponse() in MultiChoiceRespHandler for review mode***:" + response);

		notifySetListeners(response);
	}

	public GenericItemResponse getSelectedResponse() {
		// This is null until the first userResponseChanged call.
		return lastResponse;
	}

	/* (non-Java doc)
	 * @see org.synorel.iset.isetdisplayer.BaseRespHandler#getRespPane(java.lang.String)
	 */
	public ItemDrawPanel getRespPane(String VIEWER_MODE_CONTINUE) {
		boolean isITSItem = false;
		ItemDrawPanel itemDrawPanel = null;
		if (getItemInfoData() != null && getItemInfoData().isbInteractive()) {
			isITSItem = true;
		}
		if (isITSItem == true) {
			if (getRespAreaDraw() == null) {
				setRespAreaDraw(new InteractiveWithResponseDraw(this));
			}
			itemDrawPanel = getRespAreaDraw();
		} else {
			// The viewer mode only reaches a newly built MultipleChoiceRespDraw; a cached or
			// interactive drawing ignores it.
			if (getRespAreaDraw() == null) {
				setRespAreaDraw(new MultipleChoiceRespDraw(this,
						VIEWER_MODE_CONTINUE));
			}
			itemDrawPanel = getRespAreaDraw();
		}
		return itemDrawPanel;
	}

}
