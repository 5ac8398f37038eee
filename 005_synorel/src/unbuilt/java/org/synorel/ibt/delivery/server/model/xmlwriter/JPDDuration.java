/*
 * Mutable millisecond counter used for timing totals; add and subtract change it in place, and
 * getDuration converts it to an XML Duration through XMLGenUtility for output.
 */
package org.synorel.ibt.delivery.server.model.xmlwriter;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JPDDuration
{
  private static final Logger logger = LoggerFactory.getLogger(JPDDuration.class);
  /**
   * Starts at 0 with the no-argument constructor and can go negative through subtract.
   */
  private long millis;

  public JPDDuration()
  {
  }

  public JPDDuration(JPDDuration other)
  {
    this(other.getMillis());
  }

  public JPDDuration(long millis)
  {
    this.millis = millis;
  }

  /**
   * Returns null when XMLGenUtility throws DatatypeConfigurationException; the error is only
   * logged.
   */
  public Duration getDuration()
  {
    Duration duration = null;
    try
    {
      duration = XMLGenUtility.getDuration(millis);
    }
    catch (DatatypeConfigurationException e)
    {
      logger.error("Error creating a Duration object.", e);
    }

    return duration;
  }

  public long getMillis()
  {
    return millis;
  }

  public void add(JPDDuration other)
  {
    millis += other.getMillis();
  }

  public void add(long millis)
  {
    this.millis += millis;
  }

  public void subtract(JPDDuration other)
  {
    millis -= other.getMillis();
  }

  public String toStringForXML()
  {
    return getDuration().toString();
  }
}
