/*
 * Holds one candidate's accommodation settings: an extended-time multiplier, extra break time, and
 * two display flags. The constructor sets all four, and setters can change each one later.
 * Equality and hashing are both computed from the toString text, so two instances compare equal
 * when their printed forms are identical.
 */
package org.synorel.ibt.delivery.admin.common;

import java.io.Serializable;

public class ADAOptions implements Serializable
{
  private boolean isAdjustableColor;
  private boolean isZoomText;
  
  private double additionalBreakTime; 
  
  private double extendedTimeMult; 

  public ADAOptions(double extendedTimeMult, 
                    double additionalBreakTime,
                    boolean isAdjustableColor, 
                    boolean isZoomText )
  {
    this.extendedTimeMult = extendedTimeMult;
    this.additionalBreakTime = additionalBreakTime;
    this.isAdjustableColor = isAdjustableColor;
    this.isZoomText = isZoomText;
  }

  public boolean isAdjustableColor()
  {
    return this.isAdjustableColor;
  }
  public void setAdjustableColor(boolean isAdjustableColor)
  {
    this.isAdjustableColor = isAdjustableColor;
  }
  public boolean isZoomText()
  {
    return this.isZoomText;
  }
  public void setZoomText(boolean isZoomText)
  {
    this.isZoomText = isZoomText;
  }
  public double getAdditionalBreakTime()
  {
    return this.additionalBreakTime;
  }
  public void setAdditionalBreakTime(double additionalBreakTime)
  {
    this.additionalBreakTime = additionalBreakTime;
  }
  public double getExtendedTimeMult()
  {
    return this.extendedTimeMult;
  }
  public void setExtendedTimeMult(double extendedTimeMult)
  {
    this.extendedTimeMult = extendedTimeMult;
  }

  /**
   * This text is the basis of equals and hashCode, so changing its format, or adding or removing a
   * printed field, changes which instances count as equal.
   */
  public String toString()
  {
    StringBuffer buffer = new StringBuffer("ADA Options:\n");
    buffer.append("\tisAdjustableColor = " + this.isAdjustableColor + " \n");
    buffer.append("\tisZoomText = " + this.isZoomText + " \n");
    buffer.append("\tadditionalBreakTime = " + this.additionalBreakTime + " \n");
    buffer.append("\tadditionalBreakTime = " + this.additionalBreakTime + " \n");
    buffer.append("\textendedTimeMult = " + this.extendedTimeMult + " \n");
    return buffer.toString();
  }

  /**
   * Compares the toString text of the other object with this one, so an object of any class whose
   * toString yields the same text is equal; a null argument gives false.
   */
  public final boolean equals(Object obj)
  {
    return ((obj != null) && (obj.toString().compareTo(toString()) == 0));
  }

  /**
   * Hashing the same string that equals compares keeps the two consistent. Both methods are final,
   * so a subclass cannot override one without the other.
   */
  public final int hashCode()
  {
    return toString().hashCode();
  }
}
