/*
 * Handles responses for speech items. getRespPane builds and registers a new
 * SpeechCaptureRespDraw. Response changes are cast to ItemResponse and forwarded to the response
 * listeners. clearResponses notifies set listeners with a generic response built from the item's
 * response class and type and false. The read-only and rubric pane variants return null, and the
 * three-argument change does nothing.
 */
package org.synorel.iset.isetdisplayer;

import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.common.ItemResponse;
import org.synorel.iset.instructionset.ItemInfoData;

public class SpeechCaptureRespHandler extends BaseRespHandler {

  public SpeechCaptureRespHandler(ItemInfoData itemInfoData) {
    super(itemInfoData);
  }

  @Override
  public ItemDrawPanel getRespPane() {
    // Each call creates and registers a fresh pane, replacing the one registered before.
    SpeechCaptureRespDraw scrd = new SpeechCaptureRespDraw(this);
    setRespAreaDraw(scrd);
    return scrd;
  }

  @Override
  public void userResponseChanged(Object newResponse) {
    notifyResponseListeners((ItemResponse)newResponse);
  }

  @Override
  public void clearResponses() {
    notifySetListeners(new GenericItemResponse(getItemInfoData().getResponseClass(),getItemInfoData().getResponseType(),false));
  }

  @Override
  public ItemDrawPanel getRespPane(boolean readOnly) {
    return null;
  }

  @Override
  public void userResponseChanged(Object arg0, String arg1, int arg2) {
  }

  @Override
  public ItemDrawPanel getRespPane(String withRubric) {
    return null;
  }
}
