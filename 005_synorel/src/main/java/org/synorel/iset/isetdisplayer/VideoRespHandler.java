/*
 * Provides the response pane for a video capture item and passes response events on to the
 * listeners kept by BaseRespHandler. Only the no-argument getRespPane builds a pane, a
 * VideoCaptureRespDraw that is also stored as the response area; the boolean and title overloads
 * return null. Clearing sends a new GenericItemResponse built from the item's response class and
 * type.
 */
package org.synorel.iset.isetdisplayer;

import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.common.ItemResponse;
import org.synorel.iset.instructionset.ItemInfoData;

public class VideoRespHandler extends BaseRespHandler  {

    public VideoRespHandler(ItemInfoData itemInfoData) {
        super(itemInfoData);
        
    }

    @Override
    public ItemDrawPanel getRespPane(boolean multiowb) {
        return null;
    }

    @Override
    public ItemDrawPanel getRespPane(String Title) {
        return null;
    }

    @Override
    public ItemDrawPanel getRespPane() {
        VideoCaptureRespDraw pane = new VideoCaptureRespDraw(this);
        setRespAreaDraw(pane);
        return pane;
    }

    @Override
    public void userResponseChanged(Object userres) {
       // The object must be an ItemResponse, or the cast throws ClassCastException.
       notifyResponseListeners((ItemResponse) userres);
    }

    /**
     * The explanation and image count are dropped and no listener is notified.
     */
    @Override
    public void userResponseChanged(Object userres, String strExplainAnswer,
            int imgCount) {
        
    }

    @Override
    public void clearResponses() {
        notifySetListeners(new GenericItemResponse(
                getItemInfoData().getResponseClass(),
                getItemInfoData().getResponseType(), false));
    }
   
}
