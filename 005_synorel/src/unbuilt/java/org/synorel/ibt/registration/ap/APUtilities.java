package org.synorel.ibt.registration.ap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;


public class APUtilities {	
	
 private static final Logger logger = LoggerFactory.getLogger(APUtilities.class);
 
 
 /**
  * Validates an 8-digit AP number whose last digit is a mod-11 check digit over the first seven. A
  * null argument throws, and a non-digit character makes parseInt throw NumberFormatException.
  */
 public static boolean verifyAPNumber( final String APNumberStr) {
	 boolean retVal = true;
	 if ((APNumberStr.length() != 8) )
   	 {
		 retVal = false;
   	 }
     else
     {
   	  final int APNumber[] = new int [8];
   	  
   	  for (int i = 0; i < 8; i++)
   	  {	      
   		  APNumber[i] = (Integer.parseInt(APNumberStr.substring(i, i+1))); 
   	  }
        /* compute check digit */
   	  int i = 0;
   	  final int modFactor = 11;
   	  // Weights for digits 1 to 7 from the left.
   	  final int modTable[] = { 2, 7, 6, 5, 4,
   	                     3, 2};
        /* Sum term by term from left to right with Column C digit         
         * multiplied by row i digit. (7 digits)
        */
        int sum = 0;
        
        while (i < 7)
        {
            sum += (APNumber[i]) * modTable[i];
            i++;
        }
        /* Let r = sum mod 11.  If r > 1, the check digit is 11 - r, 
         * otherwise it is 1 - r.
        */
        if ((sum % modFactor) > 1)
        {
            // Example: weighted sum 100 gives r = 1, so the check digit is 1 - 1 = 0; a sum of 96
            // gives r = 8 and check digit 3.
            sum = 11 - (sum % modFactor);
        }
        else 
        {
            sum = 1 - (sum % modFactor);
        }
        // After the loop i is 7, so this compares against the eighth digit.
        if (sum != APNumber[i])
          retVal = false;
   	 
     }
	 return retVal;
 }
	
}
