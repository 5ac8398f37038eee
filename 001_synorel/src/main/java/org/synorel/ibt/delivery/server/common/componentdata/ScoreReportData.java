package org.synorel.ibt.delivery.server.common.componentdata;

public class ScoreReportData extends LeafCompDataBase {

  private static final long serialVersionUID = 3560059107991248661L;

  /**
   * Value used by specialHandle for essay handling.
   */
  public static final int ENGLISH_COMP_ESSAY_SCORE = 1;

  /**
   * Value used by specialHandle when the score was not reached.
   */
  public static final int SCORE_NOT_REACHED = 2;

  /** display or not. */
  private boolean display;

  /** allow cancel or not. */
  private boolean allowCancel;

  /** cancel option. */
  private int cancelOption;

  /** message time out. */
  private int timeout;

  /** scoreable or not. */
  private boolean isScoreable;

  /** score message ids. */
  private String[] scoreMsgId;

  /** special handle. */
  private int specialHandle = -1;

  /** constructor. */
  public ScoreReportData() {
    // Every score report is bound to the ScoreReport controller class. specialHandle starts at -1,
    // which means no special handling.
    super();
    super.setCompClassName("org.synorel.ibt.delivery.server.controller.component.ScoreReport");
  }

  /**
   * is display.
   * 
   * @return boolean - is display.
   */
  public boolean isDisplay() {
    return display;
  }

  /**
   * set display.
   * 
   * @param display
   *          - display.
   */
  public void setDisplay(boolean display) {
    this.display = display;
  }

  /**
   * is allow cancel.
   * 
   * @return boolean - is allow cancel.
   */
  public boolean isAllowCancel() {
    return allowCancel;
  }

  /**
   * set allow cancel.
   * 
   * @param allClk
   *          allow cancel.
   */
  public void setAllowCancel(boolean allClk) {
    this.allowCancel = allClk;
  }

  /**
   * get cancel option.
   * 
   * @return int - cancel option.
   */
  public int getCancelOption() {
    return cancelOption;
  }

  /**
   * set cancel option.
   * 
   * @param cancelOption
   *          cancel option.
   */
  public void setCancelOption(int cancelOption) {
    this.cancelOption = cancelOption;
  }

  /**
   * get message time out.
   * 
   * @return int - message time out.
   */
  public int getTimeout() {
    return timeout;
  }

  /**
   * set message time out.
   * 
   * @param timeout
   *          - the message time out.
   */
  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  /**
   * is scoreable.
   * 
   * @return boolean - is scoreable.
   */
  public boolean isScoreable() {
    return isScoreable;
  }

  /**
   * set scoreable or not.
   * 
   * @param scr
   *          the scoreable.
   */
  public void setScoreable(boolean scr) {
    this.isScoreable = scr;
  }

  /**
   * get score message id.
   * 
   * @return String[] - score message id.
   */
  public String[] getScoreMsgId() {
    return scoreMsgId;
  }

  /**
   * set score message id.
   * 
   * @param scoreMsgId
   *          the score message id.
   */
  public void setScoreMsgId(String[] scoreMsgId) {
    this.scoreMsgId = scoreMsgId;
  }

  /**
   * get special handle field. -1: none, 1: ESSAY, 2: SCORE NOT REACHED
   * 
   * @return int - special handle.
   */
  public int getSpecialHandle() {
    return specialHandle;
  }

  /**
   * set special handle field. -1: none, 1: ESSAY, 2: SCORE NOT REACHED
   * 
   * @param specialHandle
   *          - special handle.
   */
  public void setSpecialHandle(int specialHandle) {
    // Expected values are -1, ENGLISH_COMP_ESSAY_SCORE or SCORE_NOT_REACHED; other values are
    // stored without any check.
    this.specialHandle = specialHandle;
  }
}
