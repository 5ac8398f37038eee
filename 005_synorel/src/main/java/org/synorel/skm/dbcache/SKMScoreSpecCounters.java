/*
 * Keeps three process-wide counters, colCount, filCount and trnCount, each advanced and returned
 * by its inc method and set back to zero by its reset method. All six methods are static
 * synchronized and so share the class lock, which means two concurrent callers never receive the
 * same count between resets.
 */
package org.synorel.skm.dbcache;

import java.io.Serializable;

public class SKMScoreSpecCounters implements Serializable
   {
      private static int colCount=0;
      private static int filCount=0;
      private static int trnCount=0;
      
      /**
       * Increments before returning, so the first call after a reset yields 1.
       */
      public static synchronized int incCol()
         {
         colCount++;
         return colCount;
         }
      
      public static synchronized void resetCol()
         {
         colCount = 0;
         return;
         }

      public static synchronized int incFil()
         {
         filCount++;
         return filCount;
         }
      
      public static synchronized void resetFil()
         {
         filCount = 0;
         return;
         }

      public static synchronized int incTrn()
         {
         trnCount++;
         return trnCount;
         }
      
      public static synchronized void resetTrn()
         {
         trnCount = 0;
         return;
         }

   }
