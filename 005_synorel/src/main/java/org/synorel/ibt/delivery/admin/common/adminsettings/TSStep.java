/*
 * Base for named steps. The final toString joins a name line with the subclass's myToString text,
 * and the final equals and hashCode compare that text, so any two steps that print the same text
 * are equal. The constructor is package-private, so subclasses must live in this package.
 */
package org.synorel.ibt.delivery.admin.common.adminsettings;

import java.io.Serializable;

public abstract class TSStep implements Serializable
{
  private String name;
  
  TSStep( String name )
  {
    this.name = name;
  }
  
  public abstract String myToString();
  
  public String getName()
  {
    return this.name;
  }
  
  public final String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append( "\tname = " ).append( this.name ).append( "\n" );
    buf.append( myToString() ).append( "\n" );
    return buf.toString();
  }

  /**
   * Renaming changes toString and the hash code, so a step renamed while it sits in a hash-based
   * collection may no longer be found there.
   */
  public void setName( String name )
  {
    this.name = name;
  }
  
  public final boolean equals( Object obj )
  {
    if ( obj == null
      || ! (obj instanceof TSStep) )
    {
      return false;
    }
    else
    {
      return obj.toString().compareTo( this.toString() ) == 0;
    }
  }
  
  public final int hashCode()
  {
    return this.toString().hashCode();
  }

}
