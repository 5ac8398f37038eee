/*
 * A CIStep named "Verify Identification" that holds two lists of GovernmentIdData, one for US
 * citizens and one for non-citizens. The lists are stored as passed and returned as is.
 */
package org.synorel.ibt.delivery.admin.common.adminsettings;

import java.io.Serializable;
import java.util.List;

import org.synorel.ibt.delivery.admin.common.GovernmentIdData;

/***************************************************************************************
 * Verify Photo Id format:<br>
 * name='Verify Identification'<br>
 * 
 **************************************************************************************/
public class CIVerifyId extends CIStep implements Serializable
{
   private List<GovernmentIdData> usCitizenIdList;
   private List<GovernmentIdData> nonCitizenIdList;
   
   public CIVerifyId(List<GovernmentIdData>  usCitizenIdList, List<GovernmentIdData> nonCitizenIdList)
   {
      super( "Verify Identification" );
      this.usCitizenIdList = usCitizenIdList;
      this.nonCitizenIdList = nonCitizenIdList;
   }
      
   
   
   /**
    * @return the nonCitizenIdList
    */
   public List<GovernmentIdData> getNonCitizenIdList()
   {
     return this.nonCitizenIdList;
   }



  
   /**
    * @return the usCitizenIdList
    */
   public List<GovernmentIdData> getUsCitizenIdList()
   {
     return this.usCitizenIdList;
   }



   /**************************************************************************************
    * @return the sizes of the id lists
    **************************************************************************************/
   public String myToString()
   {
      // Only the list sizes are printed, so two steps whose lists hold different entries but the
      // same counts compare equal under CIStep.equals. For 3 and 2 entries this gives
      // "\tusCitizenIdList=3\n\tnonCitizenIdList=2\n", and a null list adds no line.
      StringBuffer buf = new StringBuffer();
      if(usCitizenIdList!=null)
         buf.append( "\tusCitizenIdList=" + usCitizenIdList.size() +"\n" );
      if(nonCitizenIdList!=null)
         buf.append( "\tnonCitizenIdList=" + nonCitizenIdList.size() +"\n" );
      return buf.toString();
   }   
}
