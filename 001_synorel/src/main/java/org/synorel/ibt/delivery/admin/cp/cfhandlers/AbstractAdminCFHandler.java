package org.synorel.ibt.delivery.admin.cp.cfhandlers;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Abstract super class for Admin Server CF Handlers. This provides
 * utils methods that works with all handlers
 *
 */
public abstract class AbstractAdminCFHandler {

	protected AbstractAdminCFHandler() {
		super();

	}
	
	/**
	 * Process an instruction.
	 * 
	 * @return the response for the instruction
	 * @throws Exception
	 */
	public abstract Object processRequest() throws Exception;
	
	
	/**
    *
    * utility method to get JSON String
    *
    */
   public static String convertToJSON(Object obj){

       // The mapper reads fields directly of any visibility and ignores getters, so the JSON
       // reflects stored state even for fields without accessors.
       ObjectMapper mapper = new ObjectMapper()
           .setVisibility(JsonMethod.FIELD, JsonAutoDetect.Visibility.ANY)
           .setVisibility(JsonMethod.GETTER, JsonAutoDetect.Visibility.NONE)
           .setVisibility(JsonMethod.IS_GETTER, JsonAutoDetect.Visibility.NONE);
       String strJSONRequest = "";

       // Serialization failures are swallowed and yield an empty string, so callers never see an
       // exception from this method.
       try {
           strJSONRequest = mapper.writeValueAsString(obj);
       } catch (Exception e) {
           e.printStackTrace();
       }

       return strJSONRequest;
   }

}
