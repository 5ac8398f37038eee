/*
 * Base for named steps. Each subclass passes a fixed name to the constructor and supplies extra
 * text through myToString, and the final toString joins the two. equals and hashCode are final and
 * built on that text, so two steps match whenever their text is identical, whatever their
 * subclasses.
 */
package org.synorel.ibt.delivery.admin.common.adminsettings;

import java.io.Serializable;

public abstract class CIStep implements Serializable
{
   private String name;
   
   public CIStep( String name )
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
      // The name line comes first and myToString's text follows, with a newline added after it
      // even when myToString returns empty.
      buf.append( "\tname = " + this.name + "\n" );
      buf.append( this.myToString() + "\n" );
      return buf.toString();
   }
   
   public final boolean equals( Object obj )
   {
      if ( obj == null
            || ! (obj instanceof CIStep) )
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
