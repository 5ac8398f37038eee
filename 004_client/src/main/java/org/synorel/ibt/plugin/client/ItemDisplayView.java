/*
 * Declares the display surface for test items. It shows an item, a review screen or a hyperlink
 * item, reports review selection and required-response status, accepts response updates and
 * applies timing, language and video volume settings.
 */
package org.synorel.ibt.plugin.client;

import javax.swing.Icon;

public interface ItemDisplayView extends ViewComponent {

  public void showItem(String itemId, Response response, byte[] itemState, boolean isReviewMode,
      int itemPosition) throws ItemDisplayException;

  public void showReview(String profileId, ReviewData reviewData) throws ItemDisplayException;

  public void showHyperlinkItem(String itemId, Icon[] icons, String[] labels, boolean noAccess)
      throws ItemDisplayException;

  public int getSelectedReviewItemPositionInTest() throws ItemDisplayException;

  public void clearDisplay();

  public boolean hasNumberRequiredResponses() throws ItemDisplayException;

  public boolean isScrollCompleted();

  public String getItemId();

  public String getItemTitle();

  public void setTimeMultiplier(int timeMultiplier);

  public void setResponse(Response response) throws ItemDisplayException;

  /**
   * The overload adds a flag for message mode.
   */
  public void setResponse(Response response, boolean isMessageMode) throws ItemDisplayException;

  public void transferCalculatorDisplay(Object calculatorDisplayState);

  public void setChineseLanguageSettings(boolean isSimplified, boolean isTraditional,
      boolean showEssayTab);

  public boolean applyVolumeForVideo(int percentValue);
}
