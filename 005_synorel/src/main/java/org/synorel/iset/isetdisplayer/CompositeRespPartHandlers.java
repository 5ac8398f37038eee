/*
 * Bundles one part's id, response type and response class with a response handler built for that
 * part, and serves as the value in CompositeRespHandler's part map keyed by part id. The
 * constructor stores the settings first and then creates the handler through
 * ResponseHandlerFactory, so the handler exists as soon as the object does.
 */
package org.synorel.iset.isetdisplayer;

import org.synorel.iset.instructionset.ItemInfoData;

public class CompositeRespPartHandlers {

    private String partId;
    private int partResponseType;
    private int partResponseClass;
    private ItemInfoData itemInfoData;
    private BaseRespHandler partRespHandler;
    private boolean partFlag;
    private String partTag;


    /**
     * The handler is built right away from itemInfoData and partResponseType. Later setters do
     * not rebuild it.
     */
    public CompositeRespPartHandlers(String partId, int partResponseType, int partResponseClass, ItemInfoData itemInfoData, boolean partFlag, String partTag) {
        this.partId = partId;
        this.partResponseType = partResponseType;
        this.partResponseClass = partResponseClass;
        this.itemInfoData = itemInfoData;
        this.partFlag = partFlag;
        this.partTag = partTag;
        createPartHandler();
    }

    /**
     * Creates the corresponding part response handler
     */
    private void createPartHandler() {
        // Only the item data and the part's response type reach the factory. The part's response
        // class stays in this object, and CompositeRespHandler reads it back through
        // getPartResponseClass when it forwards a user response to this handler.
        this.partRespHandler = ResponseHandlerFactory.createResponseHandler(  itemInfoData,
                 partResponseType);

    }

    public int getPartResponseClass() {
        return partResponseClass;
    }

    public void setPartResponseClass(int partResponseClass) {
        this.partResponseClass = partResponseClass;
    }

    public int getPartResponseType() {
        return partResponseType;
    }

    public void setPartResponseType(int partResponseType) {
        this.partResponseType = partResponseType;
    }

    public BaseRespHandler getPartRespHandler() {
        return partRespHandler;
    }

    public void setPartRespHandler(BaseRespHandler partRespHandler) {
        this.partRespHandler = partRespHandler;
    }

    public String getPartId() {
        return partId;
    }

}
