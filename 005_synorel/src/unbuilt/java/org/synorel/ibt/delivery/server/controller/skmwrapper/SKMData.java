/*
 * Serializable holder for one scoring event: the event type code and component ID are set at
 * construction, and the other fields are filled by setters only for the events that use them.
 * toString turns codes 1 to 13 into labelled text, adding operational and pretest counts for code
 * 7 and edit code, score and choice for code 13. Boxed fields stay null until set and then print
 * as "null".
 */
package org.synorel.ibt.delivery.server.controller.skmwrapper;

import java.io.Serializable;

public class SKMData implements Serializable {

  private static final long serialVersionUID = 8661456516215640963L;

  /**
   * Plain int code read by toString; only the values 1 through 13 produce any text.
   */
  private int      eventType;                      // All event type

  private String   compId;                         // All event type

  // For ITEMDELIVERED event
  private int      itemDeliveredMax;
  /**
   * Neither delivered bound is printed by toString, and both default to 0 when never set.
   */
  private int      itemDeliveredMin;

  // For ITEM event
  private Double   itemScore;                      // ITEM score, double for
                                                    // WR or 0-1 for OBJ.
  private Integer  itemEditCode;                   // ITEM edit code
  /**
   * Printed only for event code 7.
   */
  private Integer  totalOperational;               // SECTION opertioal number
  private Integer  totalPretest;                   // SECTION pretest number
  private Integer  itemChoice;                     // ITEM choice, 0: omit, 1-n:
                                                    // choice, -1: not back

  /**
   * Only for the constructor
   * 
   * @param eventType
   * @param compId
   * 
   */
  public SKMData( int eventType, String compId ) {
    // Neither argument is checked, so a null compId prints as "null" and any int is accepted as a
    // code.
    this.eventType = eventType;
    this.compId = compId;
  }

  public String toString()
  {
    StringBuffer strbuf = new StringBuffer();

    // Each case prefixes compId with a fixed label, e.g. code 4 with compId "S1" gives
    // "SESSION_END (Session Stop Event): S1".
    switch( eventType )
    {
    case 1:
      strbuf.append( "TEST_UNIT_START (Test Unit Start Event): " + compId );
      break;
    case 2:
      strbuf.append( "TEST_UNIT_END (Test Unit Stop Event): " + compId );
      break;
    case 3:
      strbuf.append( "SESSION_START (Session Start Event): " + compId );
      break;
    case 4:
      strbuf.append( "SESSION_END (Session Stop Event): " + compId );
      break;
    case 5:
      strbuf.append( "TEST_START (Form Start Event): " + compId );
      break;
    case 6:
      strbuf.append( "TEST_END (Form Stop Event): " + compId );
      break;
    case 7:
      // For code 7 with compId "SEC1", 12 operational and 3 pretest this builds "SECTION_START
      // (Section Start Event): SEC1, Operational count = 12, Pretest count = 3".
      strbuf.append( "SECTION_START (Section Start Event): " + compId + ", " );
      strbuf.append( "Operational count = " + totalOperational + ", " );
      strbuf.append( "Pretest count = " + totalPretest );
      break;
    case 8:
      strbuf.append( "SECTION_END (Section Stop Event): " + compId );
      break;
    case 9:
      strbuf.append( "TABLE_START (Table Start Event): " + compId );
      break;
    case 10:
      strbuf.append( "TABLE_END (Table Stop Event): " + compId );
      break;
    case 11:
      strbuf.append( "SET_START (Set Start Event): " + compId );
      break;
    case 12:
      strbuf.append( "SET_END (Set Stop Event): " + compId );
      break;
    case 13:
      // For code 13 with compId "Q5", edit code 0, score 1.0 and choice 2 the text is "ITEM (Item
      // Event): Q5, Edit code = 0, Score = 1.0, Choice count = 2".
      strbuf.append( "ITEM (Item Event): " + compId + ", " );
      strbuf.append( "Edit code = " + itemEditCode + ", " );
      strbuf.append( "Score = " + itemScore + ", " );
      strbuf.append( "Choice count = " + itemChoice );
      break;
    // Codes outside 1 to 13 append nothing, so toString returns an empty string.
    default:
    }

    return strbuf.toString();
  }

  public int getEventType()
  {
    return eventType;
  }

  /**
   * Changing the code after construction changes which extra fields toString prints.
   */
  public void setEventType( int eventType )
  {
    this.eventType = eventType;
  }

  public String getCompId()
  {
    return compId;
  }

  public void setCompId( String compId )
  {
    this.compId = compId;
  }

  public int getItemDeliveredMax()
  {
    return itemDeliveredMax;
  }

  public void setItemDeliveredMax( int itemDeliveredMax )
  {
    this.itemDeliveredMax = itemDeliveredMax;
  }

  public int getItemDeliveredMin()
  {
    return itemDeliveredMin;
  }

  public void setItemDeliveredMin( int itemDeliveredMin )
  {
    this.itemDeliveredMin = itemDeliveredMin;
  }

  public Double getItemScore()
  {
    return itemScore;
  }

  public void setItemScore( Double itemScore )
  {
    this.itemScore = itemScore;
  }

  public Integer getItemEditCode()
  {
    return itemEditCode;
  }

  public void setItemEditCode( Integer itemEditCode )
  {
    this.itemEditCode = itemEditCode;
  }

  public Integer getTotalOperational()
  {
    return totalOperational;
  }

  public void setTotalOperational( Integer totalOperational )
  {
    this.totalOperational = totalOperational;
  }

  public Integer getTotalPretest()
  {
    return totalPretest;
  }

  public void setTotalPretest( Integer totalPretest )
  {
    this.totalPretest = totalPretest;
  }

  public Integer getItemChoice()
  {
    return itemChoice;
  }

  public void setItemChoice( Integer itemChoice )
  {
    this.itemChoice = itemChoice;
  }

}
