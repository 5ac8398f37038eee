/*
 * Holds the candidate response for one item and two listener lists. Set listeners are told when a
 * response is set through setResponse or on itemExecutionCompleted. Change listeners are told
 * through notifyResponseListeners, which subclasses call on user edits. The constructor builds an
 * empty GenericItemResponse from the item info, and itemExecutionCompleted pushes it to the set
 * listeners. resetHandler drops the listeners, the draw area and the item info. After that, the
 * item-info getters throw NullPointerException.
 */
package org.synorel.iset.isetdisplayer;

import java.util.Vector;

import org.synorel.iset.common.EssayItemResponse;
import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.common.ItemResponse;
import org.synorel.iset.instructionset.ItemInfoData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseRespHandler {
	/**
	 * Only recorded and reported; no method here consults it.
	 */
	private boolean responseLocked;

	private ItemInfoData itemInfoData;
	protected ItemRespAreaDraw respAreaDraw;
	private ItemResponse currentResponse;
	private Vector<ResponseChangeListener> responseChangeListeners = new Vector<ResponseChangeListener>();
	private Vector<ResponseChangeListener> setResponseListeners = new Vector<ResponseChangeListener>();

	private boolean itemExecutionComplete;

	public boolean isItemExecutionComplete() {
		return itemExecutionComplete;
	}

	public void itemExecutionCompleted() {
		logger.info("RespHandler:itemExecutionCompleted()");
		itemExecutionComplete = true;
		if (currentResponse != null) {
			setResponse(currentResponse);
		}
	}

	private static final Logger logger = LoggerFactory.getLogger(BaseRespHandler.class);

	public BaseRespHandler(ItemInfoData itemInfoData) {
		// create the corresponding response
		if (itemInfoData.getNumberOfRequiredResponses() > 0)
			currentResponse = new GenericItemResponse(
					itemInfoData.getResponseClass(), itemInfoData
					.getResponseType(), false, itemInfoData
					.getNumberOfRequiredResponses());
		else
			currentResponse = new GenericItemResponse(
					itemInfoData.getResponseClass(), itemInfoData
					.getResponseType(), false);
		this.itemInfoData = itemInfoData;
	}

	public void lockResponse() {
		responseLocked = true;
	}

	public void resetHandler() {
		// Leftover listeners are only logged, then cleared along with the rest.
		if (responseChangeListeners.size() > 0) {
			logger
					.info("Some Response listeners are not removed from response handler ");
		}
		if (setResponseListeners.size() > 0) {
			logger.info("Some Set listeners are not removed from response handler ");
		}
		responseChangeListeners.removeAllElements();
		setResponseListeners.removeAllElements();
		respAreaDraw = null;
		itemInfoData = null;
	}

	public void unlockResponse() {
		responseLocked = false;
	}

	public Vector<ResponseChangeListener> getSetResponseListeners() {
		return setResponseListeners;
	}

	public boolean isResponseLocked() {
		return responseLocked;
	}

	public void removeAllListeners() {
		responseChangeListeners.removeAllElements();
		setResponseListeners.removeAllElements();
	}

	public abstract ItemDrawPanel getRespPane();

	public abstract ItemDrawPanel getRespPane(boolean b);

	public void setResponse(ItemResponse resp) {
		currentResponse = resp;
		// A null response is stored but no listener is notified.
		if (currentResponse != null) {
			notifySetListeners(currentResponse);
		}
	}

	public void setScoringResponse(ItemResponse resp) throws DisplayException {
		// Forwards to the draw area only when both the draw area and the response are present.
		if ((respAreaDraw != null) && (resp != null)) {
			respAreaDraw.setResponse(resp);
		}
	}

	public abstract void clearResponses();

	public int getResponseClass() {
		return getItemInfoData().getResponseClass();
	}

	public Boolean isResponseCaptureAllowedItemLevelForItem() {
		return getItemInfoData().isResponseCaptureAllowedItemLevelForItem();
	}

	public int getResponseType() {
		return getItemInfoData().getResponseType();
	}

	public ItemResponse getCurrentResponse() {
		return currentResponse;
	}

	public abstract void userResponseChanged(Object aCell);

	protected void notifySetListeners(ItemResponse resp) {

		// Each notification restamps the creation time.
		resp.setTimeCreated(System.currentTimeMillis());

		ResponseChangeListener[] array = new ResponseChangeListener[setResponseListeners
		                                                          .size()];
		// Notifying from a copy lets a listener add or remove listeners during the loop without
		// disturbing the iteration.
		setResponseListeners.copyInto(array);

		for (ResponseChangeListener listener : array) {
			listener.responseChanged(resp);
		}
	}

	protected void notifyResponseListeners(ItemResponse resp) {
		if (resp instanceof GenericItemResponse) {
			// Part responses are neither stamped nor forwarded here.
			if (((GenericItemResponse) resp).isPart()) {
				logger
				.info("Not  Notifying for part GenericResponse.Will be taken care in CompositeHandler \t");
				return;
			}
		} else if (resp instanceof EssayItemResponse) {
			if (((EssayItemResponse) resp).isPart()) {
				logger
				.info("Not  Notifying for part EssayItemResponse .Will be taken care in CompositeHandler \t");
				return;
			}
		}

		resp.setTimeCreated(System.currentTimeMillis());
		ResponseChangeListener[] array = new ResponseChangeListener[responseChangeListeners
		                                                            .size()];
		responseChangeListeners.copyInto(array);

		for (ResponseChangeListener listener : array) {
			listener.responseChanged(resp);
		}
	}

	/**
	 * This returns whether the listener is in the set list.
	 */
	public boolean hasResponseChangeListener(ResponseChangeListener listener) {
		return setResponseListeners.contains(listener);
	}

	public void addSetResponseListener(ResponseChangeListener aListener) {
		setResponseListeners.addElement(aListener);
	}

	public boolean removeSetResponseListener(ResponseChangeListener listener) {
		return setResponseListeners.removeElement(listener);
	}

	public void addResponseChangeListener(ResponseChangeListener listener) {
		responseChangeListeners.addElement(listener);
	}

	public boolean removeResponseChangeListener(ResponseChangeListener listener) {
		return responseChangeListeners.removeElement(listener);
	}

	public ItemInfoData getItemInfoData() {
		return itemInfoData;
	}

	protected ItemRespAreaDraw getRespAreaDraw() {
		return respAreaDraw;
	}

	protected void setRespAreaDraw(ItemRespAreaDraw respAreaDraw) {
		this.respAreaDraw = respAreaDraw;
	}

	protected ItemResponse getCandidateResponse() {
		return currentResponse;
	}

	protected void setCandidateResponse(ItemResponse currentResponse) {
		this.currentResponse = currentResponse;
	}

	public abstract void userResponseChanged(Object change, String templateName,
			int row);

	public abstract ItemDrawPanel getRespPane(String string);

	public void addResponseChangeListener(ResponseChangeListener listener,
			String templateName) {
		// The template name is ignored; these overloads act like the plain versions.
		responseChangeListeners.addElement(listener);
	}

	public void addSetResponseListener(ResponseChangeListener aListener,
			String templateName) {
		setResponseListeners.addElement(aListener);
	}

	public boolean removeSetResponseListener(ResponseChangeListener listener,
			String templateName) {
		return setResponseListeners.removeElement(listener);
	}

	public boolean removeResponseChangeListener(ResponseChangeListener listener,
			String templateName) {
		return responseChangeListeners.removeElement(listener);
	}

	public void userResponseChanged(Object aCell, boolean isAppendResponse) {
	}

	public void userResponseChanged(Object data, String templateKey,
			int rowOffset, boolean isAppendResponse) {
	}
}
