package org.synorel.ibt.delivery.common.state;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.componentdata.UIData;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.UIInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.UpdateTimerData;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.util.str.StringHelper;

/**
 * The client timer data required to be CRUD by the UI.<br>
 * Note that seconds are used for integration with the server and administration
 * tool but the InBrowser uses milliseconds.
 */
public class ClientTimerData implements Serializable
{
  private static final long serialVersionUID = -8030316029767844256L;

  /** This is the value of "timerId" for an item timer. */
  public final static String ITEM_TIMER_ID = "ITEM_TIMER";

  /** Postfix added to the timerId for the normal break timer. */
  public final static String BREAK_TIMER_NORMAL_SUFFIX = " - Break Timer";

  /** Postfix added to the timerId for the lock break timer. */
  public final static String BREAK_TIMER_LOCK_SUFFIX = " - Break Lock Timer";

  /** Default save and recovery interval in seconds. */
  public final static int DEFAULT_SAVE_RECOVERY_INTERVAL = 30;

  /** Timer covering the entire session seat while an assessment is in progress */
  public final static int SESSION_SEAT_TIMER = 1;

  /** Timer covering the time limit of a section or testlet while the student is in it. */
  public final static int SECTION_TIMER = 2;

  /** Timer covering a group of items in which to answer a certain number of them. */
  public final static int ITEMSET_TIMER = 3;

  /** Timer covering the time test takers have to respond to an item. */
  public final static int ITEM_TIMER = 4;

  /** Timer covering the time test takers have to read and click on a message. */
  public final static int MESSAGE_TIMER = 5;

  /** Timer covering the time test takers have to answer a GIS item. */
  public final static int GIS_TIMER = 6;

  /** Timer covering the time that test takers are supposed to be on break. */
  public final static int BREAK_TIMER = 7;

  /** Timer covering the time test takers spend reading directions. */
  public final static int DIRECTION_TIMER = 8;

  /** Timer used to limit the time to display an item, return results, or display
   * feedback to a test taker based on an admin option.  Meant for manual form
   * tests.  The item  timeout instructions should send results to the server.  The
   * server should also handle updating response results if
   * the timer is allowed to run out.
   */
  public final static int CLIENT_ITEM_TIMER = 9;

  /** Timer covering the time test takers have to respond to a ScoreReport and a CLICK_REPORT button
   * to get to SCR page.
   */
  public final static int SCORE_REPORT_TIMER = 10;

  /** This timer is being used only for the JS, it is not sent to the server to initiate.  It is used in place
   * of the client side Timer object for items that have TIMER_TIMEOUT <ProcessResponse> elements and not time limit, but
   * only a minimum time.
   */
  public final static int TIMER_NO_PROCESS = 11;

  /** A string identifying the timer to the JS. */
  private String timerId;

  /** The type of timer. */
  private int type;

  /** The maximum time limit for this timer in seconds or -1 if not time limit. */
  private int timeLimit;

  /** The instructions on getting the client to execute the timeout code. */
  private ClientInstruction[] timeoutInstructions;

  /** A boolean that lets the JS know if a timer should show up and
   * if the client should keep track of the timer. */
  private boolean isTimerDisplayed = true;

  /** A boolean that indicates whether the amount of time initially remaining
   *  can be displayed or not
   */
  private boolean timeInitialyDisplayable = true;

  /** The time in seconds that will trigger the last threshold code. */
  private int lastThresholdTime = -1;

  /** The instructions on getting the client to execute the last threshold code. */
  private ClientInstruction[] lastThresholdInstructions;

  /** If the user should be allowed to disable the timer with a
   * menu option after the lastThreshold is reached.  <i>Specific content</i> */
  private boolean allowDisableAfterThreshold;

  /** Indicates to the client side that if the time runs out, it should defer to the server
   * to show its popup message or redirect with processResponse instruction.
   */
  private boolean deferTimeout;

  /** Indicates to the client side that if the time runs out (and the client processes the end of timer)
   * first quietly send the response to the server, so the response will be saved even if the client hangs
   * and the stored response gets deleted.
   */
  private boolean timeoutSavesResponse;

  /** The time interval specified in seconds to periodically save the timer state for recovery. */
  private int saveRecoveryInterval = DEFAULT_SAVE_RECOVERY_INTERVAL;

  /** The time remaining in milliseconds to look at the saved timer state for recovery. */
  private long remainingTime;

  /** Indicates whether or not the timer is currently paused and not being counted down. */
  private boolean paused;

  /** A button is required for break timers so they can be hidden once the timer is done. */
  private ToolbarButton timerGroupToHideOnTimeout;

  /** This indicates to the client to send a message to the server when the time expires for the client,
   * so the server can stop responses etc from being accepted immediately.
   */
  private boolean sendServerTimeExpiredMessage = true;

  /** The minimum time limit for this timer in seconds. */
  private int minTime;

  /** The instructions on getting the client to execute the timeout code when the minimum time has been reached. */
  private ClientInstruction[] minTimeInstructions;

  /**
   * Creates an instance of this class.
   * @param type the type of timer
   * @param timerId a unique Id for this timer.
   * @param timeLimit The maximum time limit for this timer.
   * @param finishCode The actions that indicate if the timer finished.
   * @param timerGroupToHideOnTimeout a button group to hide on a timeout
   */
  public ClientTimerData(String timerId, int type, int timeLimit, ClientInstruction[] finishCode, ToolbarButton timerGroupToHideOnTimeout)
  {
    // timerGroupToHideOnTimeout must be assigned before setTimeoutInstructions runs, because that
    // setter reads it to decide whether to prepend the hide instruction. Reordering these lines
    // would silently drop the hide step.
    this.timerId = timerId;
    this.type = type;
    this.timeLimit = timeLimit;
    this.timerGroupToHideOnTimeout = timerGroupToHideOnTimeout;
    setTimeoutInstructions(finishCode);
  }

  /**
   * Creates an instance of this class without a button group to hide on a timeout.
   * @param timerId a unique Id for this timer.
   * @param type the type of timer
   * @param timeLimit The maximum time limit for this timer.
   * @param finishCode The actions that indicate if the timer finished.
   */
  public ClientTimerData(String timerId, int type, int timeLimit, ClientInstruction[] finishCode)
  {
    // A null button group means setTimeoutInstructions stores finishCode unchanged, with no hide
    // instruction added.
    this(timerId, type, timeLimit, finishCode, null);
  }

  /**
   * Constructor needed for Beans.
   */
  public ClientTimerData()
  {
  }

  /**
   * Return the ID of this timer.
   * @return the ID of this timer.
   */
  public String getTimerId()
  {
    return timerId;
  }

  /**
   * Returns the type of timer.
   * @return the type of timer.
   */
  public int getType()
  {
    return type;
  }

  /**
   * Returns the maximum time limit for this timer in seconds or -1 if not time limit..
   * @return the maximum time limit for this timer in seconds or -1 if not time limit.
   */
  public int getTimeLimit()
  {
    return timeLimit;
  }

  /**
   * Sets the maximum time limit for this timer in seconds or -1 if not time limit..
   * @param limits the maximum time limit for this timer in seconds or -1 if not time limit.
   */
  public void setTimeLimit(int limits)
  {
    this.timeLimit = limits;
  }

  /**
   * Returns the code to execute when the timer runs out.
   * @return the code to execute when the timer runs out.
   */
  public ClientInstruction[] getTimeoutInstructions()
  {
    return timeoutInstructions;
  }

  /**
   * Sets the code to execute when the timer runs out.
   * @param timeoutInstructions the code to execute when the timer runs out.
   */
  public void setTimeoutInstructions(ClientInstruction[] timeoutInstructions)
  {
    // With the bean constructor this field stays null, so a timer built that way never gets the
    // hide instruction, whatever instructions are passed here.
    if(timerGroupToHideOnTimeout != null)
    {
      UIData uiData = new UIData();
      ButtonAttributes breakTimerButtonAttributes = new ButtonAttributes(timerGroupToHideOnTimeout);
      breakTimerButtonAttributes.setVisible(false);
      uiData.addToolbarButton(breakTimerButtonAttributes);
      UIInstruction breakTimerUIInstruction = new UIInstruction(uiData);

      // The hide instruction is prepended to the array passed in, not to the stored one. Passing
      // the result of getTimeoutInstructions back in would therefore add a second hide
      // instruction.
      if(timeoutInstructions != null)
      {
        // Put the break timer instruction at the beginning of the array so that the break timer
        // group is hidden on a timeout.
        ArrayList<ClientInstruction> arrayList = new ArrayList<ClientInstruction>(Arrays.asList(timeoutInstructions));
        // Index 0 puts the hide step ahead of the caller's instructions, so the buttons are hidden
        // before any other timeout action runs. For example, [A, B] becomes [hide, A, B].
        arrayList.add(0, breakTimerUIInstruction);
        // A new array is built for the result, so the caller's array is never changed by the
        // insert.
        this.timeoutInstructions = arrayList.toArray(new ClientInstruction[arrayList.size()]);
      }
      else
      {
        // No other instructions to add to the timeout except the break timer hide buttons
        this.timeoutInstructions = new ClientInstruction[]{breakTimerUIInstruction};
      }
    }
    else
    {
      // The button doesn't need to be hidden so just set the instructions to what was passed in.
      this.timeoutInstructions = timeoutInstructions;
    }
  }

  /**
   * Gets the time interval specified in seconds to periodically save the timer state for recovery.
   * @return the time interval specified in seconds to periodically save the timer state for recovery.
   */
  public int getSaveRecoveryInterval()
  {
    return saveRecoveryInterval;
  }

  /**
   * Sets the time interval specified in seconds to periodically save the timer state for recovery.
   * @param interval the time interval specified in seconds to periodically save the timer state for recovery.
   */
  public void setSaveRecoveryInterval(int interval)
  {
    this.saveRecoveryInterval = interval;
  }

  /**
   * Gets the time remaining in milliseconds to look at the saved timer state for recovery.
   * @return the time remaining in milliseconds to look at the saved timer state for recovery.
   */
  public long getRemainingTime()
  {
    return this.remainingTime;
  }

  /**
   * Sets the time remaining in milliseconds to look at the saved timer state for recovery.
   * @param remainingTime the time remaining in milliseconds to look at the saved timer state for recovery.
   */
  public void setRemainingTime(long remainingTime)
  {
    this.remainingTime = remainingTime;
  }

  /**
   * Returns whether or not the timer is currently paused and not being counted down.
   * @return whether or not the timer is currently paused and not being counted down.
   */
  public boolean isPaused()
  {
    return this.paused;
  }

  /**
   * Sets whether or not the timer is currently paused and not counting down.
   * @param paused set to <code>true</code> when the timer is paused and not counting down.
   */
  public void setPaused(boolean paused)
  {
    this.paused = paused;
  }

  /**
   * Returns the isTimerDisplayed.
   * @return the isTimerDisplayed.
   */
  public boolean isTimerDisplayed()
  {
    return isTimerDisplayed;
  }

  /**
   * Sets the isTimerDisplayed to <var>b</var>.
   * @param b The isTimerDisplayed to set.
   */
  public void setTimerDisplayed(boolean b)
  {
    this.isTimerDisplayed = b;
  }

  /**
   * Returns the lastThresholdTime.
   * @return the lastThresholdTime.
   */
  public int getLastThresholdTime()
  {
    return lastThresholdTime;
  }

  /**
   * Sets the lastThresholdTime to <var>b</var>.
   * @param b The lastThresholdTime to set.
   */
  public void setLastThresholdTime(int b)
  {
    // The check runs against the current timeLimit, so setTimeLimit must be called first. With the
    // bean constructor timeLimit is 0, so any positive threshold throws. With a limit of -1, any
    // threshold of 0 or more throws. A threshold equal to the limit is accepted, e.g. limit 60 and
    // threshold 60.
    if (b > timeLimit)
    {
      throw new IllegalArgumentException("lastThresholdTime muat be < timeLimit");
    }
    this.lastThresholdTime = b;
  }

  /**
   * Returns the lastThresholdInstructions.
   * @return the lastThresholdInstructions.
   */
  public ClientInstruction[] getLastThresholdInstructions()
  {
    return lastThresholdInstructions;
  }

  /**
   * Sets the lastThresholdInstructions to <var>b</var>.
   * @param b The lastThresholdInstructions to set.
   */
  public void setLastThresholdInstructions(ClientInstruction[] b)
  {
    this.lastThresholdInstructions = b;
  }

  /**
   * @return the allowDisableAfterThreshold.
   */
  public boolean isAllowDisableAfterThreshold()
  {
    return allowDisableAfterThreshold;
  }

  /**
   * @param allowDisableAfterThreshold The allowDisableAfterThreshold to set.
   */
  public void setAllowDisableAfterThreshold(boolean allowDisableAfterThreshold)
  {
    this.allowDisableAfterThreshold = allowDisableAfterThreshold;
  }

  /**
   * @return the deferTimeout.
   */
  public boolean isDeferTimeout()
  {
    return deferTimeout;
  }

  /**
   * @param deferTimeout The deferTimeout to set.
   */
  public void setDeferTimeout(boolean deferTimeout)
  {
    this.deferTimeout = deferTimeout;
  }

  /**
   * @return the timeoutSavesResponse.
   */
  public boolean isTimeoutSavesResponse()
  {
    return timeoutSavesResponse;
  }

  /**
   * @param timeoutSavesResponse The timeoutSavesResponse to set.
   */
  public void setTimeoutSavesResponse(boolean timeoutSavesResponse)
  {
    this.timeoutSavesResponse = timeoutSavesResponse;
  }

  /**
   * Update this timer data from a {@link UpdateTimerData} message.
   * @param updateTimerData the message to update the timer.
   */
  public void update(UpdateTimerData updateTimerData)
  {
    // The update carries milliseconds into remainingTime, unlike the second-based limit fields.
    // Only the remaining time and the paused flag are refreshed; every other setting stays as
    // configured.
    setRemainingTime(updateTimerData.getTimeRemaining());
    setPaused(updateTimerData.isPaused());
  }

  /**
   * @return the timeInitialyDisplayable.
   */
  public boolean isTimeInitialyDisplayable()
  {
    return timeInitialyDisplayable;
  }

  /**
   * @param timeInitialyDisplayable The timeInitialyDisplayable to set.
   */
  public void setTimeInitialyDisplayable(boolean timeInitialyDisplayable)
  {
    this.timeInitialyDisplayable = timeInitialyDisplayable;
  }

  /**
   * Returns whether or not the client should send a message to the server when the
   * timer expires on the client.
   * @return whether or not the client should send a message to the server when the
   * timer expires on the client.
   */
  public boolean isSendServerTimeExpiredMessage()
  {
    return this.sendServerTimeExpiredMessage;
  }

  /**
   * Sets whether or not the client should send a message to the server when the
   * timer expires on the client.
   * @param sendServerTimeExpiredMessage set to <code>false</code> if the client should not
   * send a message to the server when the timer expires on the client and <code>true</code>
   * otherwise.
   */
  public void setSendServerTimeExpiredMessage(boolean sendServerTimeExpiredMessage)
  {
    this.sendServerTimeExpiredMessage = sendServerTimeExpiredMessage;
  }

  /**
   * Returns the minimum time limit in seconds for this timer.
   * @return the minimum time limit in seconds for this timer.
   */
  public int getMinTime()
  {
    return this.minTime;
  }

  /**
   * Sets the minimum time limit in seconds for this timer.
   * @param minTime the minimum time limit in seconds for this timer.
   */
  public void setMinTime(int minTime)
  {
    this.minTime = minTime;
  }

  /**
   * Returns the code to execute when the timer passes the minimum amount of time allowed.
   * @return the code to execute when the timer passes the minimum amount of time allowed.
   */
  public ClientInstruction[] getMinTimeInstructions()
  {
    return this.minTimeInstructions;
  }

  /**
   * Sets the code to execute when the timer passes the minimum amount of time allowed.
   * @param minTimeInstructions the code to execute when the timer passes the minimum amount of time allowed.
   */
  public void setMinTimeInstructions(ClientInstruction[] minTimeInstructions)
  {
    this.minTimeInstructions = minTimeInstructions;
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    // equals and hashCode are built from this text. A field left out of this method is ignored by
    // both, and a change to the format changes equality.
    StringBuffer buf = new StringBuffer("ClientTimerData: timerId = " + timerId + "\n");
    buf.append("\tallowDisableAfterThreshold = " + this.allowDisableAfterThreshold + "\n");
    buf.append("\tdeferTimeout = " + this.deferTimeout + "\n");
    buf.append("\tlastThresholdTime = " + this.lastThresholdTime + "\n");
    buf.append("\tminTime = " + this.minTime + "\n");
    buf.append("\tpaused = " + this.paused + "\n");
    buf.append("\tremainingTime = " + this.remainingTime + "\n");
    buf.append("\tsaveRecoveryInterval = " + this.saveRecoveryInterval + "\n");
    buf.append("\tsendServerTimeExpiredMessage = " + this.sendServerTimeExpiredMessage + "\n");
    buf.append("\ttimerGroupToHideOnTimeout = " + this.timerGroupToHideOnTimeout + "\n");
    buf.append("\ttimeInitialyDisplayable = " + this.timeInitialyDisplayable + "\n");
    buf.append("\ttimeLimit = " + this.timeLimit + "\n");
    buf.append("\ttimeoutSavesResponse = " + this.timeoutSavesResponse + "\n");
    buf.append("\tisTimerDisplayed = " + this.isTimerDisplayed + "\n");
    buf.append("\ttype = " + this.type + "\n");
    // The instruction arrays take part in equality only through the text StringHelper produces for
    // them.
    buf.append("\t" + StringHelper.arrayToString("lastThresholdInstructions", this.lastThresholdInstructions) + "\n");
    buf.append("\t" + StringHelper.arrayToString("timeoutInstructions", this.timeoutInstructions) + "\n");
    buf.append("\t" + StringHelper.arrayToString("minTimeInstructions", this.minTimeInstructions) + "\n");

    return buf.toString();
  }

  /**
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj)
  {
    if (obj == null)
    {
      return false;
    }
    // Any object whose string form matches is treated as equal, even one of another class.
    String s1 = obj.toString();
    System.out.println("s1 = " + s1);
    // remove the timerId from the equals test
    s1 = s1.replaceFirst("timerId = .*\n", "");
    System.out.println("s1replaced = " + s1);
    String s2 = this.toString();
    s2 = s2.replaceFirst("timerId = .*\n", "");
    // compareTo returning 0 means the two strings match character for character.
    return s1.compareTo(s2) == 0;
  }


  /** @see java.lang.Object#hashCode() */
  @Override
  public int hashCode()
  {
    // remove the timerId from the hashCode result
    String s = this.toString();
    // The id line is stripped the same way as in equals, so equal objects produce equal hash
    // codes. An id change does not move an instance between hash buckets.
    s = s.replaceFirst("timerId = .*\n", "");
    return s.hashCode();
  }

}
