/*
 * Serializable bean that describes one web link by url, name and description, with two independent
 * display flags, isAdminDisplay and isWksDisplay, which start out false. toString writes all five
 * fields on tab-indented lines under a header line.
 */
package org.synorel.ibt.delivery.admin.common;

import java.io.Serializable;

public class WebLinkData implements Serializable
{
  private String url;
	private String name;
	private String description;
	private boolean isAdminDisplay;
	private boolean isWksDisplay;
	
	private static final long serialVersionUID = 1950643828533681691L;

  public String getUrl()
  {
    return url;
  }

  public void setUrl( String url )
  {
    this.url = url;
  }

  public String getName()
  {
    return name;
  }

  public void setName( String name )
  {
    this.name = name;
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription( String description )
  {
    this.description = description;
  }

  public boolean isAdminDisplay()
  {
    return isAdminDisplay;
  }

  public void setAdminDisplay( boolean isAdminDisplay )
  {
    this.isAdminDisplay = isAdminDisplay;
  }

  public boolean isWksDisplay()
  {
    return isWksDisplay;
  }

  public void setWksDisplay( boolean isWksDisplay )
  {
    this.isWksDisplay = isWksDisplay;
  }
  
  public String toString()
  {
    // Null fields print as the text null rather than failing, because StringBuffer.append accepts
    // null strings.
    StringBuffer sb = new StringBuffer( "WebLinkData:\n" );
    sb.append( "\turl = " ).append( this.url ).append( "\n" );
    sb.append( "\tname = " ).append( this.name ).append( "\n" );
    sb.append( "\tdescription = " ).append( this.description ).append( "\n" );
    sb.append( "\tisAdminDisplay = " ).append( this.isAdminDisplay ).append( "\n" );
    sb.append( "\tisWksDisplay = " ).append( this.isWksDisplay ).append( "\n" );
    return sb.toString();
  }
  
}
