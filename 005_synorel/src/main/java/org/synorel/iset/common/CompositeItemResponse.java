package org.synorel.iset.common;

import java.util.LinkedHashMap;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Extend the functionality of GenericItemResponse to allow for composite
 * responses
 */
public class CompositeItemResponse extends GenericItemResponse  {
    private static final long serialVersionUID = -7715014029891106826L;
    /**
     * Maps the response to the key
     */
    private LinkedHashMap <String, ItemResponse> partresponseMap = new LinkedHashMap<String, ItemResponse>();

	private static final Logger logger = LoggerFactory.getLogger(CompositeItemResponse.class);

	/**
	 * Constructor with given response inputs
	 * @param respClass
	 * @param respType
	 * @param autoScr
	 */
	public CompositeItemResponse(int respClass, int respType, boolean autoScr) {
        super(respClass, respType, autoScr);
    }

	public CompositeItemResponse() {
		super();
	}

	/**
	 * Returns true of any of the responses has been answered
	 * It finds all the keys on the hash map that has a response
	 * and if any are found, it returns true, if none are found, it returns false
	 */
	@Override
	public boolean isAnswered() {
		// Answered if at least one part has a non-null response; an empty map counts as
		// unanswered.
		Set<String> keys = partresponseMap.keySet();
		if(keys != null)
			for (Object s: keys)
				if (partresponseMap.get(s) != null) // just one needs to be answered for the composite response to be answered
					return true;
		return false;
	}

	/**
	 * Constructor with one extra user id
	 * @param respclass
	 * @param rType
	 * @param autoScr
	 * @param userId The user_id of the item response
	 */
	public CompositeItemResponse(int respclass, int rType,
			boolean autoScr, int userId) {
		super(respclass, rType, autoScr, userId);
	}
	
	@Override
	public boolean isPartiallyAnswered() {
		// Partially answered means exactly the same as answered here.
		return isAnswered();
	}

	/**
	 * Get the structure of key and response map for composite response parts
	 */
	public LinkedHashMap<String, ItemResponse> getPartresponseMap() {
		// Returns the live map, so changes made by callers affect this response.
		return partresponseMap;
	}

	/**
	 * Set the structure of key and response map for composite response parts
	 * @param partResponseMap
	 */
	public void setPartresponseMap(LinkedHashMap<String, ItemResponse> partResponseMap) {

		// Merges into the existing map rather than replacing it. Keys that are already present are
		// overwritten, and no keys are removed.
		Set<String> set = partResponseMap.keySet();
        for (Object object : set) {
            String key = object.toString();
            partresponseMap.put(key, partResponseMap.get(key));
        }	
	}

	/**
	 * Set the key and corresponding response for composite response parts
	 * @param key
	 * @param partRsp
	 */
	public void setPartResponse(String key, ItemResponse partRsp) {
	partresponseMap.put(key,partRsp);
	}
	
	/**
	 * Get the corresponding response with the given key for composite response parts
	 * @param key
	 */
	public ItemResponse getPartResponse(String key) {
		return partresponseMap.get(key);
	}
	
	/**
	 * Write debugging information to the logger
	 */
	public void printResponse() {
		
        for (Object object : partresponseMap.keySet()) {
            String key = object.toString();
            String value = partresponseMap.get(key) == null ? "null" : partresponseMap.get(key).toString();
            logger.info("====compositeResponse Map for Key Vs response \t" + key + " " + value);
        }
	}
	
	public String toString(){
		StringBuffer retVal= new StringBuffer("CompositeItemResponse Component ID = " + getComponentID()+ "time created = "
				+ getFormattedTimeCreated()+"RType -" +getResponseType());

		retVal.append(", responses = [\n");
        for (String key : partresponseMap.keySet()) {
			key =key.toString();
			ItemResponse responseValue=partresponseMap.get(key);
			// Null parts are listed as errors instead of causing a NullPointerException on
			// getResponseType.
			if(responseValue==null){
				retVal.append("====Key Vs response "+ key +"\t== ERROR-Part Response is null" +"\n");
			}else{
				    String value = partresponseMap.get(key) == null ? "null" : responseValue.toString();
					retVal.append("==== Key Vs response "+ key +" "+ value + "\t==Res.Type\t" +responseValue.getResponseType()+"\n");
			}
		}
		retVal.append("]");
		return retVal.toString();
	}
}
