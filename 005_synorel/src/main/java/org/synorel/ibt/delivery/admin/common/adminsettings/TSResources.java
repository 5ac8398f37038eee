/*
 * A step describing one resource requirement: a description, a quantity, per-seat and center
 * flags, ok and no display texts, a display order, a resource name and a sequence number. All of
 * these are set through setters after construction. The step name starts as "Resources" and is
 * kept apart from resourceName. myToString lists the settings so that TSStep's toString, equals
 * and hashCode reflect them.
 */
package org.synorel.ibt.delivery.admin.common.adminsettings;

import java.io.Serializable;

/***************************************************************************************
 * Resources format:<br>
 * name='Resources' <br>
 * 
 **************************************************************************************/

public class TSResources extends TSStep implements Serializable
{
  private String   description;
  /**
   * Starts at one item, and isForCenter likewise starts true. The remaining flags and numbers
   * start at false or zero, and the texts start null.
   */
  private int      quantity = 1;
  private boolean  isPerSeat;
  private String   displayOkText;
  private String   displayNoText;
  private boolean  isForCenter = true;
  private int      displayOrder;
  
  private static final long serialVersionUID = 3120808451699797571L;
  /**
   * Kept apart from the step name set in the constructor and left out of myToString, so two
   * resources that differ only here still compare equal.
   */
  private String resourceName;
  private int resourceSeq;
  
  public TSResources()
  {
    super( "Resources" );
  }
  
  public String getDescription()
  {
    return description;
  }
  
  public void setDescription( String description )
  {
    this.description = description;
  }
  
  public int getQuantity()
  {
    return quantity;
  }
  
  public void setQuantity( int quantity )
  {
    this.quantity = quantity;
  }
  
  public boolean isPerSeat()
  {
    return isPerSeat;
  }
  
  public void setPerSeat( boolean isPerSeat )
  {
    this.isPerSeat = isPerSeat;
  }
  
  public String getDisplayOkText()
  {
    return displayOkText;
  }
  
  public void setDisplayOkText( String displayOkText )
  {
    this.displayOkText = displayOkText;
  }
  
  public String getDisplayNoText()
  {
    return displayNoText;
  }
  
  public void setDisplayNoText( String displayNoText )
  {
    this.displayNoText = displayNoText;
  }
  
  public String getResourceName()
  {
    return resourceName;
  }
  
  public void setResourceName( String resourceName )
  {
    this.resourceName = resourceName;
  }
  
  public boolean isForCenter()
  {
    return isForCenter;
  }
  
  public void setForCenter( boolean isForCenter )
  {
    this.isForCenter = isForCenter;
  }
  
  public int getDisplayOrder()
  {
    return displayOrder;
  }
  
  public void setDisplayOrder( int displayOrder )
  {
    this.displayOrder = displayOrder;
  }
  
  public int getResourceSeq()
  {
    return resourceSeq;
  }
  
  public void setResourceSeq( int resourceSeq )
  {
    this.resourceSeq = resourceSeq;
  }
  
  public String getResponsible(){
    // Maps the flag to a label: true gives "Center" and false gives "Network".
    if( isForCenter ) return "Center";
    else return "Network";
  }
  
  /**************************************************************************************
   * @see org.synorel.ibt.delivery.admin.common.adminsettings.TSStep#myToString()
   **************************************************************************************/
  public String myToString()
  {
    // Every line here enters TSStep's equality and hash code, while resourceName does not, and
    // null texts print as the text null.
    StringBuffer buf = new StringBuffer();
    buf.append("\tdescription = ").append(this.description).append("\n");
    buf.append("\tquantity = ").append(this.quantity).append("\n");
    buf.append("\tisPerSeat = ").append(this.isPerSeat).append("\n");
    buf.append("\tdisplayOkText = ").append(this.displayOkText).append("\n");
    buf.append("\tdisplayNoText = ").append(this.displayNoText).append("\n");
    buf.append("\tisForCenter = ").append(this.isForCenter).append("\n");
    buf.append("\tdisplayOrder = ").append(this.displayOrder).append("\n");
    buf.append("\tresourceSeq = ").append(this.resourceSeq).append("\n");
    return buf.toString();
  }
}
