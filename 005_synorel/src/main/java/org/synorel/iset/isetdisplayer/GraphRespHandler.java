package org.synorel.iset.isetdisplayer;

import java.util.StringTokenizer;

import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.instructionset.ItemInfoData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for handling the user response when he interacts
 * with the Graph displayed, that is when user inputs respose by plotting on the
 * grid. The responsibilities include handling any user input, constructing an
 * appropriate {@link Response} object and notifying {@link ResponseListener}
 * objects of changes in the Response. This class also acts as a container for
 * various responses found while parsing the stimulus
 */

public class GraphRespHandler extends BaseRespHandler {

	private GenericItemResponse responseToBeRestored;

	// Logger instances
	private static final Logger logger = LoggerFactory
			.getLogger(GraphRespHandler.class);

	/**
	 * Constructs the GraphRespHandler object with specific ItemInfoData Object
	 *
	 * @param itemInfoData
	 *            the ItemInfoData Object
	 *
	 */
	public GraphRespHandler(ItemInfoData itemInfoData) {
		// The candidate response starts sorted; it is switched to unsorted before plotted points
		// are added, so their order is kept.
		super(itemInfoData);
		((GenericItemResponse) getCandidateResponse()).setSorted(true);
	}

	/**
	 * Not supported by this handler.
	 *
	 * @return always null
	 */
	@Override
	public ItemDrawPanel getRespPane(boolean ignoreGroup) {

		return null;
	}

	/**
	 * This method is used to return a pointer to the response pane that is
	 * displayed to the user. The pane is created on first use.
	 *
	 * This method is overriden from {@link BaseRespHandler}
	 *
	 * @return the response panel that is displayed to the user.
	 */
	@Override
	public ItemDrawPanel getRespPane() {

		ItemDrawPanel retval = null;

		if (getRespAreaDraw() == null) {
			setRespAreaDraw(new GraphDraw(this));
		}

		retval = getRespAreaDraw();
		return retval;

	}

	/**
	 * this method is invoked whenever response is changed from the GUI, it
	 * constructs a response object and passes this object to any registered
	 * listeners who are interested in response changes This method is
	 * overriden from {@link ItemResponseHandler}.
	 *
	 * @return void
	 */
	@Override
	public void userResponseChanged(Object newResp) {
		logger.info("GraphRespHandler called: user response=" + newResp);
		if (isResponseLocked())
			return;

		// A null or empty value is ignored before the lock is taken, so the lock is never left
		// held on this path.
		if ((newResp == null) || (newResp.toString().length() == 0))
			return;
		// The lock keeps listener callbacks triggered by setResponse or notifyResponseListeners
		// from re-entering this method; every path past this point reaches unlockResponse.
		lockResponse();

		StringBuilder sb = new StringBuilder(newResp.toString());
		// Only one outer bracket pair is removed, and only when it encloses the whole value, e.g.
		// "[1,2;3,4]" becomes "1,2;3,4".
		if (sb.indexOf("[") == 0 && sb.indexOf("]") == (sb.length() - 1)) {
			sb = new StringBuilder(sb.substring(1, sb.length() - 1));
		}
		String duplicateArray[] = sb.toString().trim().split(";");
		// StringTokenizer skips empty tokens, so "a;;b" yields only "a" and "b"; a token of a
		// single space is stored below as an empty entry.
		StringTokenizer newRespTok = new StringTokenizer(sb.toString(), ";");

		GenericItemResponse currentResp = (GenericItemResponse) getCurrentResponse();

		// The current response is emptied and marked summative before the candidate is filled, so
		// listeners never see stale points mixed with new ones.
		currentResp.setSorted(false);
		currentResp.removeAllResponses();
		currentResp.setSummative(true);

		GenericItemResponse candidateResp = (GenericItemResponse) getCandidateResponse();
		boolean spaces = false;
		while (newRespTok.hasMoreElements()) {
			Object ele = newRespTok.nextElement();
			if (ele.equals(" ")) {
				spaces = true;
				candidateResp.addResponse("");
			} else
				candidateResp.addResponse(ele.toString());
		}
		logger.info("GraphRespHandler: isAnswered()="
				+ candidateResp.isAnswered() + "\t" + candidateResp);
		// A response holding only blank entries is still published, so a cleared plot reaches the
		// listeners even when it does not count as answered.
		if (candidateResp.isAnswered() || spaces) {
			logger.info(candidateResp.toString());
			setResponse(candidateResp);
			notifyResponseListeners(candidateResp);

			for (int i = 0; i < candidateResp.getResponseCount(); i++) {

				String response = candidateResp.getResponse(i);
				System.err
						.println("==================Println getResponse \t"
								+ response);

			}

		}
		if (duplicateArray != null && duplicateArray.length > 0) {
		}
		unlockResponse();

	}

	/**
	 * This method clears all the responses that have been entered into the
	 * system.
	 *
	 * This method has been overriden from {@link ItemResponseHandler}
	 *
	 * @return void
	 */
	@Override
	public void clearResponses() {
		logger.info("*** ENTERED clearResponse() in GraphRespHandler***");
		GenericItemResponse resp = new GenericItemResponse(getItemInfoData()
				.getResponseClass(), getItemInfoData().getResponseType(), false);

		setResponse(resp);
		notifyResponseListeners(resp);
		logger.info("*** In clearResponse() in GraphRespHandler***:" + resp);
	}

	@Override
	public void userResponseChanged(Object newResp, String partId, int cardID) {
		logger.info("User Response changed for Partid " + partId);
		userResponseChanged(newResp);
	}

	@Override
	public ItemDrawPanel getRespPane(String partId) {
		ItemDrawPanel retval = null;

		if (getRespAreaDraw() == null) {
			setRespAreaDraw(new GraphDraw(this, partId));
		}

		retval = getRespAreaDraw();
		return retval;

	}

	/**
	 * @return the responseToBeRestored
	 */
	public GenericItemResponse getResponseToBeRestored() {
		return responseToBeRestored;
	}

	/**
	 * @param newResp
	 *            the serialized response to restore
	 */
	public void setResponseToBeRestored(String newResp) {
		// Same outer-bracket removal as in userResponseChanged; a null value fails here with a
		// NullPointerException.
		StringBuilder sb = new StringBuilder(newResp.toString());
		if (sb.indexOf("[") == 0 && sb.indexOf("]") == (sb.length() - 1)) {
			sb = new StringBuilder(sb.substring(1, sb.length() - 1));
		}

		// Unlike the live path, split keeps empty entries between separators, although trailing
		// empty entries are dropped, so "a;;b" restores as three entries.
		String duplicateArray[] = sb.toString().split(";");
		GenericItemResponse currentResp = (GenericItemResponse) getCurrentResponse();

		GenericItemResponse candidateResp = (GenericItemResponse) getCandidateResponse();

		candidateResp.setSorted(false);
		candidateResp.removeAllResponses();

		for (String res : duplicateArray) {

			candidateResp.addResponse(res);
		}
		this.responseToBeRestored = candidateResp;
		// Needs the draw area created first by getRespPane, otherwise getRespAreaDraw returns null
		// here.
		getRespAreaDraw().getRootDrawArea().setStateOfEvent(
				"ResponseToRestore", newResp, true);
		getRespAreaDraw().getRootDrawArea().saveStateOfEvents();

	}

}
