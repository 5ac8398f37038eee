/*
 * Builds and holds one 23-character virtual filter id, spliced from fixed slices of a component id
 * and a UUID with the literal FIL between them, and hands it back through getFilterIdVirt.
 */
package org.synorel.skm.dbcache;

import java.io.Serializable;

import org.synorel.skm.exception.SKM90DataFormatException;
import org.synorel.skm.exception.SKM90DataNotFoundException;
import org.synorel.skm.exception.SKM90DataValueException;

public class SKMScoreSpecFilter implements Serializable
   {
   ///////////////////////////////////////
   // Define 23 char
   // virtual filter-id
   // Composition:
   // 0,..5   first 6 chars of component id
   // 6,..16  first 11 chars of UUID
   // 17,..19 FIL
   // 20,..22 chars 14..16 of component id
   ///////////////////////////////////////
   private  String  filterId23Virt;


   ///////////////////////////////////////
   // Filter ID
   ///////////////////////////////////////
   public SKMScoreSpecFilter()
      {
      // Leaves the id null, so getFilterIdVirt returns null for an instance built this way.
      return;
      }
   /**
    * Needs a component id of at least 17 characters and a UUID of at least 11, or substring throws
    * StringIndexOutOfBoundsException; when it succeeds the slices always total 6 + 11 + 3 + 3 = 23
    * characters.
    */
   public SKMScoreSpecFilter(String strScrCmpntId23, String strAttrValue, String strUUID)
      throws SKM90DataNotFoundException, SKM90DataFormatException, SKM90DataValueException
      {

      ///////////////////////////////////////
      // Defines the virtual ID for scr-spec-filter
      ///////////////////////////////////////

      filterId23Virt = new String(strScrCmpntId23.substring(0,6) +
                                 strUUID.substring(0,11) +
                                 "FIL" +
                                 strScrCmpntId23.substring(14,17));


      }

   ///////////////////////////////////////
   // getFilterIdVirt()
   //
   //
   ///////////////////////////////////////
   public String getFilterIdVirt()
   {
       return(filterId23Virt);
   }
   }
