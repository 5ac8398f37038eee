package org.synorel.iset.isetdisplayer;

import java.util.HashMap;
import java.util.Set;

import org.synorel.iset.common.CompositeItemResponse;
import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.common.ItemResponse;
import org.synorel.iset.instructionset.ItemInfoData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This  class extends  <code> BaseRespHandler</code> : A composite type of
 * response handler that keeps one response handler per part. Response changes
 * of a part are routed to that part's handler, and the composite response is
 * updated and passed on to its <code> Response</code> change listeners.
 */
public class CompositeRespHandler extends BaseRespHandler {

    private CompositeItemResponse itemResponse;
    private int partResponseType;
    private int partResponseClass;
    private ItemInfoData itemInfoData;
    private String partId;
    private HashMap<String, CompositeRespPartHandlers> partHandlersMap = new HashMap<String, CompositeRespPartHandlers>(15);
    private CompositeRespPartHandlers currentPartHandlers;
    private boolean partFlag;
    private String partTag;

    private static final Logger logger = LoggerFactory.getLogger(CompositeRespHandler.class);
    /**
     * The composite response is built with the required-response count only when that count is
     * positive; zero or a negative count uses the constructor without it.
     */
    public CompositeRespHandler(ItemInfoData itemInfoData) {
        super(itemInfoData);
        if (itemInfoData.getNumberOfRequiredResponses() > 0) {
            itemResponse = new CompositeItemResponse(itemInfoData.getResponseClass(), itemInfoData.getResponseType(), false, itemInfoData.getNumberOfRequiredResponses());
        } else {
            itemResponse = new CompositeItemResponse(itemInfoData.getResponseClass(), itemInfoData.getResponseType(), false);
        }
        this.itemInfoData = itemInfoData;
    }

    /**
     * A composite has no single pane of its own; callers must ask for a part's pane by part id.
     */
    @Override
    public ItemDrawPanel getRespPane() {
        return null;
    }

    @Override
    public ItemDrawPanel getRespPane(String partId) {
        // Throws NullPointerException when partId has no entry in the map, since there is no null
        // check here.
        return partHandlersMap.get(partId).getPartRespHandler().getRespPane(partId);
    }

    @Override
    public void userResponseChanged(Object userResponse, String partId, int partRespClass, boolean partFlag) {
        // Same flow as the three-argument overload, but passes partFlag on to the part handler.
        logger.info(getClass().getName() + " 1. userResponse changed for InlineCombo part \t" + partId);
        // Unlike the three-argument overload, this does not check that the map holds partId, so an
        // unknown id throws NullPointerException rather than being ignored.
        if ((partId != null) && (partHandlersMap.size() > 0) && (partHandlersMap.get(partId).getPartRespHandler() != null)) {
            // Retrieve the underlying responseHandler, and invoke the original notification on the part's responseHandler
            //  -- Eg., it will be InlineComboRespHandler, and it will invoke the userResponsechanged eventually
            GenericItemResponse response = (GenericItemResponse) partHandlersMap.get(partId).getPartRespHandler().getCandidateResponse();
            // The part's candidate response is marked as a part before the part handler updates
            // it.
            response.setPart(true);
            partHandlersMap.get(partId).getPartRespHandler().userResponseChanged(userResponse, partId, partHandlersMap.get(partId).getPartResponseClass(), partFlag);
            // Retrieve the part's Response again, and add to composite
            BaseRespHandler partRespHandler = partHandlersMap.get(partId).getPartRespHandler();
            if (partRespHandler != null) {
                GenericItemResponse candidateResponse = (GenericItemResponse) partRespHandler.getCandidateResponse();
                // The part response is stored again after the part handler has updated it, so the
                // composite holds the latest state. The timestamp is then refreshed and composite
                // listeners are notified.
                itemResponse.setPartResponse(partId, candidateResponse);
                itemResponse.setTimeCreated(System.currentTimeMillis());
                logger.info(getClass().getName() + " 2. Routing to the compositeResponse - for part \t" + partId + "\t" + candidateResponse);
                notifyResponseListeners(itemResponse);
            }
        }
    }

    /**
     * Handles the userResponse which come from the part responses and updates itself.
     * @param userResponse
     * @param partId
     * @param partResponseClass
     */
    @Override
    public void userResponseChanged(Object userResponse, String partId, int partResponseClass) {
        // An unknown partId, or a part with no handler, is ignored without notifying anyone.
        if ((partId != null) && (partHandlersMap.size() > 0) && (partHandlersMap.get(partId) != null) && (partHandlersMap.get(partId).getPartRespHandler() != null)) {
            logger.info(getClass().getName() + " 1. userResponse changed for part \t" + partId);

            // get the response for the part and set the part response
            GenericItemResponse response = (GenericItemResponse) partHandlersMap.get(partId).getPartRespHandler().getCandidateResponse();
            response.setPart(true);

            // invoke the partHandlers userResponseChange
            partHandlersMap.get(partId).getPartRespHandler().userResponseChanged(userResponse, partId, partHandlersMap.get(partId).getPartResponseClass());
            // Retrieve the part's Response again, and add to composite
            BaseRespHandler partRespHandler = partHandlersMap.get(partId).getPartRespHandler();
            if (partRespHandler != null) {
                GenericItemResponse candidateResponse = (GenericItemResponse) partRespHandler.getCandidateResponse();
                itemResponse.setPartResponse(partId, candidateResponse);
                itemResponse.setTimeCreated(System.currentTimeMillis());
                logger.info(getClass().getName() + " 2. Routing to the compositeResponse - for part \t" + partId + "\t" + candidateResponse);
                notifyResponseListeners(itemResponse);
            }
        }
    }

    /**
     * Composite responses only change per part, so a change with no part id is ignored.
     */
    @Override
    public void userResponseChanged(Object userResponse) {
    }

    /**
     * Adds the input ResponseChangeListener to the list of
     * ResponseChangeListeners.
     * 
     * @param lis
     *            is the ResponseChangeListener to add.
     */
    @Override
    public void addResponseChangeListener(ResponseChangeListener lis, String partId) {

        // get the corresponding partHandler, and add the listener on that part's response change
        if ((partId != null) && (partHandlersMap.size() > 0) && (partHandlersMap.get(partId).getPartRespHandler() != null)) {
            partHandlersMap.get(partId).getPartRespHandler().addResponseChangeListener(lis);
        }
    }

    @Override
    public void clearResponses() {
    }

    /**
     * Adds the input ResponseChangeListener to the list of
     * ResponseChangeListeners.
     * 
     * @param lis
     *            is the ResponseChangeListener to add.
     */
    @Override
    public void addSetResponseListener(ResponseChangeListener lis, String partId) {

        // get the corresponding partHandler, and add the listener on that part's response change
        if ((partId != null) && (partHandlersMap.size() > 0) && (partHandlersMap.get(partId).getPartRespHandler() != null)) {
            partHandlersMap.get(partId).getPartRespHandler().addSetResponseListener(lis);
        }
    }

    /**
     * Removes the input ResponseChangeListener from the list of
     * ResponseChangeListeners.
     * 
     * @param lis
     *            is the ResponseChangeListener to remove.
     */
    @Override
    public boolean removeSetResponseListener(ResponseChangeListener lis, String partId) {

        // get the corresponding partHandler, and remove the listener on that part's response change
        if ((partId != null) && (partHandlersMap.size() > 0) && (partHandlersMap.get(partId).getPartRespHandler() != null)) {
            return partHandlersMap.get(partId).getPartRespHandler().removeSetResponseListener(lis);
        } else {
            return false;
        }
    }

    /**
     * Removes the input ResponseChangeListener from the list of
     * ResponseChangeListeners.
     * 
     * @param lis
     *            is the ResponseChangeListener to remove.
     */
    @Override
    public boolean removeResponseChangeListener(ResponseChangeListener lis, String partId) {

        // get the corresponding partHandler, and remove the listener on that part's response change
        if ((partId != null) && (partHandlersMap.size() > 0) && (partHandlersMap.get(partId).getPartRespHandler() != null)) {
            return partHandlersMap.get(partId).getPartRespHandler().removeResponseChangeListener(lis);
        } else {
            return false;
        }
    }

    /**
     * Registers a part, or replaces its handlers. If a part's handler is a DragDropRespHandler, it
     * is kept and not rebuilt. The part's empty candidate response, stamped with the part's type
     * and class, is then put into the composite map.
     */
    public void setPartInfo(String partId, int partResponseType, int partResponseClass, ItemInfoData itemInfoData, boolean partFlag, String partTag) {
        this.partId = partId;
        this.partResponseType = partResponseType;
        this.partResponseClass = partResponseClass;
        this.partFlag = partFlag;
        this.partTag = partTag;

        // Check if part Responses are already exists, if not exists create new ones
        if ((partHandlersMap.size() > 0) && (partHandlersMap.get(partId) != null)) {
            // if partHandlers is a DragDropRespHandler then do not create the part handler again as it will overwrite the responseHandler
            // of the part that is already set up 
            currentPartHandlers = partHandlersMap.get(partId);
            if (!((partHandlersMap.get(partId).getPartRespHandler()) instanceof DragDropRespHandler)) {
                currentPartHandlers = new CompositeRespPartHandlers(partId, partResponseType, partResponseClass, itemInfoData, partFlag, partTag);
                partHandlersMap.put(partId, currentPartHandlers);
            }
        } else {
            currentPartHandlers = new CompositeRespPartHandlers(partId, partResponseType, partResponseClass, itemInfoData, partFlag, partTag);
            partHandlersMap.put(partId, currentPartHandlers);
        }

        // update part map with empty part response
        if (currentPartHandlers != null) {
            BaseRespHandler partRespHandler = currentPartHandlers.getPartRespHandler();
            if (partRespHandler != null) {
                logger.info("1) Setting part map with Empty partResponse for partID\t" + partId + ":" + "Part R-Type:-" + partResponseType + " Part R-Class:-" + partResponseClass);
                ItemResponse candidateResponse = partRespHandler.getCandidateResponse();
                if (candidateResponse != null) {
                    candidateResponse.setResponseClass(partResponseClass);
                    candidateResponse.setResponseType(partResponseType);
                    itemResponse.setPartResponse(partId, candidateResponse);
                    logger.info("==Setting empty response for Part==" + partId + " : " + candidateResponse + " IsAnswered:-" + candidateResponse.isAnswered());
                } else {
                    logger.info("==Setting NULL response for Part==" + partId);
                }
            } else {
                logger.info("1) Unable to update part map with partResponse for partID\t" + partId);
            }
        } else {
            logger.info("2) Unable to update part map with partResponse for partID\t" + partId);
        }

    }

    @Override
    public ItemDrawPanel getRespPane(boolean multiplePart) {
        return null;
    }

    /**
     * Returns the respHandler of the part specified by the parameter.
     * @param partId
     * @return
     */
    public BaseRespHandler getPartRespHandler(String partId) {
        // Returns null for a null id, an empty map or an id missing from the map.
        if ((partId != null) && (partHandlersMap.size() > 0) && (partHandlersMap.get(partId) != null) && (partHandlersMap.get(partId).getPartRespHandler() != null)) {
            return partHandlersMap.get(partId).getPartRespHandler();
        } else {
            return null;
        }
    }

    /**
     * Returns the live map itself, so callers' changes affect routing.
     */
    public HashMap<String, CompositeRespPartHandlers> getPartHandlersMap() {
        return partHandlersMap;
    }

    @Override
    protected void notifySetListeners(ItemResponse response) {
        logger.info("--------------> Entering notifySetresponse()  <----------------");
        CompositeItemResponse compositeResponse = null;
        if ((response instanceof CompositeItemResponse)) {
            // Update the composite response with the newly acquired partResponse set 
            compositeResponse = (CompositeItemResponse) response;
            // The incoming part map replaces the composite's own map. Responses that are not
            // composite are ignored.
            itemResponse.setPartresponseMap(compositeResponse.getPartresponseMap());

            // retrieve the responsemap in the response
            HashMap responseMap = this.itemResponse.getPartresponseMap();
            if (responseMap != null) {
                logger.info("--------------> Entering notifySetresponse() -Composite Response is not null  -Size<----------------" + responseMap.size());
                // Iterate through the responseMap and update the repective partHandlers
                for (String partId : (Set<String>) responseMap.keySet()) {
                    //get the partHandler,and invoke partHandler's notifySetListeners with individual partresponse
                    BaseRespHandler partRespHandler = this.getPartRespHandler(partId);
                    if (partRespHandler == null)
                        continue;
                    ItemResponse indPartResponse = (ItemResponse) responseMap.get(partId);
                    logger.info("--------------> notifySetresponse() -invoking PartHandler's notifyResponse  <----------------" + partId + "Response class\t" + ((Object) indPartResponse).getClass().getName() + " \t" + indPartResponse);
                    partRespHandler.notifySetListeners(indPartResponse);
                }
            } else {
                logger.info("--------------> notifySetresponse() responseMap is null <----------------");
            }
        }
    }

    @Override
    public void setResponse(ItemResponse response) {
        logger.info("--------------> Entering setResponse <----------------");
        CompositeItemResponse compositeResponse = null;
        if ((response instanceof CompositeItemResponse)) {
            // Update the composite response with the newly acquired partResponse set 
            compositeResponse = (CompositeItemResponse) response;
            // Like notifySetListeners, this replaces the part map, then gives each part handler
            // its own part response.
            itemResponse.setPartresponseMap(compositeResponse.getPartresponseMap());

            // retrieve the responsemap in the response
            HashMap responseMap = this.itemResponse.getPartresponseMap();
            if (responseMap != null) {
                logger.info("--------------> Entering setResponse() -Composite Response is not null  -Size<----------------" + responseMap.size());
                // Iterate through the responseMap and update the repective partHandlers
                for (String partId : (Set<String>) responseMap.keySet()) {
                    //get the partHandler,and invoke partHandler's setResponse with individual partresponse
                    BaseRespHandler partRespHandler = this.getPartRespHandler(partId);
                    if (partRespHandler == null)
                        continue;
                    logger.info("--------------> handler class\t" + partRespHandler.getClass().getName());
                    ItemResponse indPartResponse = (ItemResponse) responseMap.get(partId);
                    logger.info("--------------> setResponse() -invoking PartHandler's setResponse  <----------------" + partId + "Response class\t" + ((Object) indPartResponse).getClass().getName() + " \t" + indPartResponse);
                    partRespHandler.setResponse(indPartResponse);
                }
            } else {
                logger.info("--------------> setResponse() responseMap is null <----------------");
            }
        }
    }
}
