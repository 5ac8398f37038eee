package org.synorel.iset.isetdisplayer;

import java.util.Timer;
import java.util.TimerTask;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.synorel.iset.common.EssayItemResponse;
import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.common.ItemResponse;
import org.synorel.iset.instructionset.ItemInfoData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to handle the Essay response for the Essay item.It also maintains the
 * last saved response and performs periodic saving of responses
 *
 */
public class EssayRespHandler extends BaseRespHandler {
    private long savePeriod = -1L;
    private javax.swing.text.Document document;
    private EssayItemResponse lastSentResponse;
    private Timer saveTimer;
    private EssaySaveTask saveTask;
    private String responseKey;

    private static final Logger logger = LoggerFactory.getLogger(EssayRespHandler.class);

    public EssayRespHandler(ItemInfoData loaderObject) {
        super(loaderObject);
        
        logger.info("EssayRespHandler: constructor.");
        setCandidateResponse(null);
    }

    /**
     * Method to get the ItemDrawPanel for the essay. Output based on the
     * isInteractive of the itemInfoData.
     */
    @Override
    public ItemDrawPanel getRespPane() {
        logger.info("EssayRespHandler: building respPane.");

        boolean isInterActive = false;
        if (getItemInfoData() != null && getItemInfoData().isbInteractive()) {
            isInterActive = true;
        }
        if (isInterActive) {
            ItemDrawPanel iwrd = null;
            iwrd = new InteractiveWithResponseDraw(this);
            setRespAreaDraw((ItemRespAreaDraw) iwrd);
            return iwrd;
        } else {
            ItemDrawPanel ritd = new EssayRespAreaDraw(this);
            setRespAreaDraw((ItemRespAreaDraw) ritd);
            return ritd;
        }
    }

    /**
     * Save any pending response and stop the save timer.
     */
    @Override
    public void resetHandler() {
        logger.info("EssayRespHandler: resetting handler.");
        sendResponseChange();
        stopSaveTimer();
        super.resetHandler();
        responseKey = null;
        logger.info("EssayRespHandler: handler reset.");
    }

    public Document getDocument() {
        return document;
    }

    public void setEssayDocument(javax.swing.text.Document document) {
        logger.info("EssayRespHandler: setting document");
        this.document = document;

        startSaveTimer(getSavePeriod());
    }

    /**
     * This returns the response available from the text document.
     */
    public ItemResponse getCurrentResponse() {
        if (document != null) {
            return buildResponseFromDocument();
        }

        return null;
    }

    /**
     * Method to get the candidate response.
     */
    public ItemResponse getCandidateResponse() {
        return getCurrentResponse();
    }

    /**
     * Set the response in the document in the the respAreaDraw.
     */
    synchronized public void setResponse(ItemResponse response) {

        logger.info("EssayRespHandler: setting response.");

        setCandidateResponse(response);
        setLastSentResponse((EssayItemResponse) response);

        if (isItemExecutionComplete()) {
            EssayRespAreaDraw ritd = (EssayRespAreaDraw)getRespAreaDraw();
            if (ritd != null) {
                ritd.setResponse(response);
            }
        }
    }

    public void timeRemaining(int minutes) {

    }

    /**
     * This method is not supported.
     */
    public void userResponseChanged(Object item) {
        throw new RuntimeException("This method is not implemented.");
    }

    public void blockOperation() {

    }

    /**
     * Called when the essay is interrupted; sends the current response.
     */
    public void essayInterrupted() {
        logger.info("EssayRespHandler: essay interrupted, sending the response.");

        sendResponseChange();
    }

    /**
     * Called to determine if the text in the editor needs to be sent and, if so,
     * notify response listeners. Synchronized so that multiple requests to send
     * the data won't happen.
     */
    synchronized public void sendResponseChange() {
        logger.info("EssayRespHandler.sendResponseChange - checking if response needs to be sent...");

        // make sure document has been set
        if (document != null) {
            EssayItemResponse response = buildResponseFromDocument();

            if(responseKey == null) {

                // Don't send response if it didn't change.
                if ((lastSentResponse == null)
                    || (lastSentResponse.getCompleteText() == null)
                    || (!lastSentResponse.getCompleteText().equals(
                        response.getCompleteText()))) {

                    logger.info("EssayRespHandler: sending updated response.");

                    // Notify response listeners
                    notifyResponseListeners(response);
                    setLastSentResponse(response);
                } else {
                    logger.info("EssayRespHandler: last response sent contains identical text as current document, ignoring send.");
                }
            } else {
                ((EssayRespAreaDraw)getRespAreaDraw())
                    .getRootDrawArea()
                    .getResponseHandler()
                    .userResponseChanged(response, responseKey, 0);
                return; //no other else to do
            }
        } else {
            logger.info("EssayRespHandler.sendResponseChange - document is not set yet, ignoring sendResponseChange");
        }
    }

    /**
     * Build a response from the text in the document.
     *
     * @return - The response
     */
    EssayItemResponse buildResponseFromDocument() {

        EssayItemResponse responseToSend = null;
        try {
            String value = document.getText(0, document.getLength());
            if(value != null && value.length() > 0) {
                if(value.indexOf('\u0000') != -1) {
                    logger.info("EssayRespHandler: found a null character in text returned from document.  Replacing null with space");
                    value = value.replace('\u0000',' ');
                }
            }
            responseToSend = new EssayItemResponse(value);
        } catch (BadLocationException e) {
            throw new RuntimeException("Failed to get essay text", e);
        }

        return responseToSend;
    }

    /**
     * Get the save period. Value returned by
     * getUtilityServices().getViewProperty().getEssaySavePeriod(), if it is not
     * specified then the save period is 20 seconds.
     * 
     * @return - The save period in milliseconds.
     */
    long getSavePeriod() {

        if (savePeriod < 0) {
            // get the save period.
            if (getRespAreaDraw() != null) {
                savePeriod = getRespAreaDraw().getRootDrawArea().getUtilityServices().getViewProperty()
                    .getEssaySavePeriod();
            }

            if (savePeriod < 0) {
                savePeriod = 20 * 1000;
            }
        }
        return savePeriod;
    }

    EssayItemResponse getLastSentResponse() {
        return this.lastSentResponse;
    }

    public void clearResponses() {
        // Nothing sent yet: an empty essay text.
        setLastSentResponse(new EssayItemResponse(""));
    }

    private void setLastSentResponse(EssayItemResponse lastSentResponse) {
        this.lastSentResponse = lastSentResponse;
    }

    EssaySaveTask getSaveTask() {
        return saveTask;
    }

    Timer getSaveTimer() {
        return saveTimer;
    }

    /**
     * Start the save timer to schedule an EssaySaveTask to execute. If there is
     * already an existing task, it is cancelled.
     */
    void startSaveTimer(long period) {

        stopSaveTimer();

        logger.info("EssayRespHandler: creating essay save timer tasks with save period = "
            + period);

        saveTask = new EssaySaveTask();
        if (saveTimer == null) {
            saveTimer = new Timer("EssayRespHandler Save Timer");
        }

        long newPeriod = period - 2000;
        if (newPeriod < 0) {
            newPeriod = period;
        }

        saveTimer.schedule(saveTask, newPeriod, period);
    }

    /**
     * Stop the save timer and release the task. This is called from resetHandler and
     * startSaveTimer.
     */
    void stopSaveTimer() {

        logger.info("EssayRespHandler: stopping essay save timer tasks.");

        if (saveTask != null) {
            saveTask.cancel();
            saveTask = null;
        }

        if (saveTimer != null) {
            saveTimer.cancel();
            saveTimer = null;
        }
    }

    /**
     * Override to clean up save timer task when object destroyed in garbage
     * collection.
     */
    @Override
    protected void finalize() throws Throwable {

        super.finalize();

        if (saveTimer != null) {
            saveTimer.cancel();
        }
    }

    class EssaySaveTask extends TimerTask {
        @Override
        public void run() {
            logger.info("EssayRespHandler.EssaySaveTimerTask: time to check if essay needs saving.");

            sendResponseChange();
        }

    }

    // this is not applicable here
    public ItemDrawPanel getRespPane(boolean forceLazy){

      return null;

    }

    @Override
    public void userResponseChanged(Object responseObj, String responseKey, int status) {

        EssayItemResponse response = (EssayItemResponse)responseObj;

        if ((lastSentResponse == null)
                || (lastSentResponse.getCompleteText() == null)
                || (!lastSentResponse.getCompleteText().equals(
                    response.getCompleteText()))) {

                logger.info("EssayRespHandler: sending updated response.");

                // Notify response listeners
                notifyResponseListeners(response);
                setLastSentResponse(response);
            } else {
                logger.info("EssayRespHandler: last response sent contains identical text as current document, ignoring send.");
            }

    }

    @Override
    public ItemDrawPanel getRespPane(String responseKey) {
        logger.info("EssayRespHandler: building respPane.");

        boolean isInterActive = false;
        if (getItemInfoData() != null && getItemInfoData().isbInteractive()) {
            isInterActive = true;
        }
        if (isInterActive) {
            ItemDrawPanel iwrd = null;
            iwrd = new InteractiveWithResponseDraw(this);
            setRespAreaDraw((ItemRespAreaDraw) iwrd);
            return iwrd;
        } else {

            this.responseKey = responseKey;
            ItemDrawPanel ritd = new EssayRespAreaDraw(this);
            setRespAreaDraw((ItemRespAreaDraw) ritd);
            return ritd;
        }

    }

}
