/*
 * Collects the answers to a composite item in which each part has its own response handler, and
 * keeps one combined response for the whole item. setPartInfo must run for each part first: it
 * registers the part's handlers in the part map and seeds the combined response with that part's
 * starting response. After that, user changes are routed by part id to the part's handler, and the
 * part's updated candidate is copied into the combined response before the composite's listeners
 * are notified. Stored responses move the other way: they are split by part id and handed to each
 * registered part handler.
 */
package org.synorel.iset.isetdisplayer;

import java.util.HashMap;
import java.util.Iterator;

import org.synorel.iset.common.CompositeItemResponse;
import org.synorel.iset.common.EssayItemResponse;
import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.common.ItemResponse;
import org.synorel.iset.instructionset.ItemInfoData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompositeCRRespHandler extends BaseRespHandler
{
	/**
	 * Combined response for the whole item, holding one entry per part id, keyed the same way as
	 * partHandlers.
	 */
	private CompositeItemResponse compositeResponse;

	/**
	 * Part type, class, id, flag and label are overwritten by each setPartInfo call, so they hold
	 * the values of the most recent part only.
	 */
	private int partResponseType;

	private int partResponseClass;

	// Current part information.
	private String partId;

    /**
     * Handlers of the part named in the latest setPartInfo call; the seeding step there reads
     * them.
     */
    private CompositeRespPartHandlers currentPartHandlers;

	private boolean partFlag;

    private String partLabel;

	// This is not the current part information but the part mapping of all the parts of the composite item.
	private HashMap<String, CompositeRespPartHandlers> partHandlers = new HashMap<String, CompositeRespPartHandlers>(15);

	private ItemInfoData itemInfoData;

	private static final Logger logger = LoggerFactory.getLogger(CompositeCRRespHandler.class);

	/**
	 * If the item needs one or more responses, the combined response is built with that count; a
	 * count of zero or less uses the overload without a count.
	 */
	public CompositeCRRespHandler(ItemInfoData infoData)
	{
		super(infoData);
		if(infoData.getNumberOfRequiredResponses() > 0)
			this.compositeResponse=new CompositeItemResponse(infoData.getResponseClass(), infoData.getResponseType(), false,infoData.getNumberOfRequiredResponses());
		else
			this.compositeResponse=new CompositeItemResponse(infoData.getResponseClass(), infoData.getResponseType(), false);
		itemInfoData=infoData;
	}

    public ItemDrawPanel getRespPane()
    {
        return null;
    }

    /**
     * Looks up the part's handler and asks it for its pane, passing the part id on; a null part id
     * gives null.
     */
    public ItemDrawPanel getRespPane(String partId)
    {
        if(partId != null)
        {
            BaseRespHandler partHandler = partHandlers.get(partId).getPartRespHandler();
            return partHandler.getRespPane(partId);
        }

        return null;
    }

    public ItemDrawPanel getRespPane(boolean hasFocus)
    {
        return null;
    }

    /**
     * Only a CompositeItemResponse is handled, and any other response type is ignored. Its part
     * map replaces the one in the combined response, and each entry is then handed to the handler
     * registered for that part id.
     */
    public void setResponse(ItemResponse response)
    {
    	logger.info("--------------> Entering setResponse <----------------");
    	if(response instanceof CompositeItemResponse)
    	{
    		CompositeItemResponse tmpCompositeResponse = (CompositeItemResponse) response;
	    	//Move the partMap into compositeResponse
	    	this.compositeResponse.setPartresponseMap(tmpCompositeResponse.getPartresponseMap());

	    	// Now pass each part response on to its part handler.
	    	HashMap<String, ItemResponse> partResponseMap = compositeResponse.getPartresponseMap();
	    	if(partResponseMap != null)
	    	{
	    		logger.info("--------------> Entering setResponse() -Composite Response is not null  -Size<----------------"+partResponseMap.size());
		    	for(String partID: partResponseMap.keySet())
		    	{
		    		// A part id in the map with no registered handler is skipped.
		    		BaseRespHandler partHandler = getPartRespHandler(partID);
		    		if(partHandler == null)
		    			continue;
		    		logger.info("--------------> handler class\t"+partHandler.getClass().getName());
		    		ItemResponse partResponse = partResponseMap.get(partID);
		    		// The log line calls getClass on the part response, so each map entry that has
		    		// a handler is expected to be non-null.
		    		logger.info("--------------> setResponse() -invoking PartHandler's setResponse  <----------------"+partID + "Response class\t" + partResponse.getClass().getName() + " \t" +partResponse);
		    		partHandler.setResponse(partResponse);
		    	}
	    	}
	    	else
	    	{
	    		logger.info("--------------> setResponse() responseMap is null <----------------");

	    	}
    	}


    }

    /**
     * Follows the same steps as setResponse: it takes over the part map in the same way, but calls
     * notifySetListeners on each part handler instead of setResponse.
     */
    protected void notifySetListeners(ItemResponse response)
    {
    	logger.info("--------------> Entering notifySetresponse() 1 <----------------");
    	if(response instanceof CompositeItemResponse)
    	{
    		CompositeItemResponse tmpCompositeResponse = (CompositeItemResponse) response;
	    	//Move the partMap into compositeResponse
	    	this.compositeResponse.setPartresponseMap(tmpCompositeResponse.getPartresponseMap());

	    	// Now pass each part response on to its part handler.
	    	HashMap<String, ItemResponse> partResponseMap = compositeResponse.getPartresponseMap();
	    	if(partResponseMap != null)
	    	{
	    		logger.info("--------------> Entering notifySetresponse() -Composite Response is not null  -Size<----------------"+partResponseMap.size());
		    	for(String partID: partResponseMap.keySet())
		    	{
		    		BaseRespHandler partHandler = getPartRespHandler(partID);
		    		if(partHandler == null)
		    			continue;
		    		ItemResponse partResponse = partResponseMap.get(partID);
		    		logger.info("--------------> notifySetresponse() -invoking PartHandler's notifyResponse  <----------------"+partID + "Response class\t" + partResponse.getClass().getName() + " \t" +partResponse);
		    		partHandler.notifySetListeners(partResponse);
		    	}
	    	}
	    	else
	    	{
	    		logger.info("--------------> notifySetresponse() responseMap is null <----------------");

	    	}
    	}
    }

    public void clearResponses()
    {

    }

    public void userResponseChanged(Object newResponse)
    {

    }

    /**
     * @param partId to which this response refers
     */
    public void userResponseChanged(Object newResponse, String partId, int newRespClass, boolean grading)
    {
    	// If a part id is given and handlers exist, the part's candidate is marked as a part
    	// before the change is forwarded. The forwarded call uses the part's registered response
    	// class in place of newRespClass. The updated candidate is then stored under the part id,
    	// the combined response gets the current time, and the composite's listeners receive the
    	// whole combined response.
    	logger.info(this.getClass().getName() + " 1. userResponse changed for InlineCombo part \t" + partId);

    	if(partId != null && partHandlers.size() > 0)
    		if(partHandlers.get(partId).getPartRespHandler() != null)
    		{
    			((GenericItemResponse)partHandlers.get(partId).getPartRespHandler().getCandidateResponse()).setPart(true);
    			partHandlers.get(partId).getPartRespHandler().userResponseChanged(newResponse, partId, partHandlers.get(partId).getPartResponseClass(), grading);
                BaseRespHandler partRespHandler = partHandlers.get(partId).getPartRespHandler();

                if(partRespHandler != null)
        		{
                	GenericItemResponse partResponse = (GenericItemResponse) partRespHandler.getCandidateResponse();
		    		compositeResponse.setPartResponse(partId, partResponse);

			    	compositeResponse.setTimeCreated(System.currentTimeMillis());
			    	logger.info(this.getClass().getName() + " 2. Routing to the compositeResponse - for part \t" + partId + "\t" + partResponse);
			    	notifyResponseListeners(compositeResponse);

        		}
    		}
    }

    public void userResponseChanged(Object newResponse, String partId, int newRespClass)
    {
    	// Same routing as the grading overload, but it first checks the type of the candidate:
    	// generic and essay candidates each take their own branch, and a candidate of any other
    	// type is neither forwarded nor recorded.
    	logger.info(this.getClass().getName() + " 1. userResponse changed for part \t" + partId);

    	if(partId != null && partHandlers.size() > 0)
    		if(partHandlers.get(partId).getPartRespHandler() != null)
    		{
    			BaseRespHandler partRespHandler = partHandlers.get(partId).getPartRespHandler();

    			if(partRespHandler.getCandidateResponse() instanceof GenericItemResponse)
    			{
    	    		GenericItemResponse currentResp = (GenericItemResponse) partRespHandler.getCandidateResponse();
    	    		if(currentResp != null)
    	    		{
    	    			currentResp.setPart(true);
		    			partHandlers.get(partId).getPartRespHandler().userResponseChanged(newResponse, partId, partHandlers.get(partId).getPartResponseClass());

		                // The handler is looked up again after forwarding, and its candidate at
		                // that point is the one copied into the combined response.
		                partRespHandler = partHandlers.get(partId).getPartRespHandler();

		                if(partRespHandler != null)
		        		{
		                	GenericItemResponse partResponse = (GenericItemResponse) partRespHandler.getCandidateResponse();
				    		compositeResponse.setPartResponse(partId, partResponse);

					    	compositeResponse.setTimeCreated(System.currentTimeMillis());
					    	logger.info(this.getClass().getName() + " 2. Routing to the compositeResponse - for part \t" + partId + "\t" + partResponse);
					    	notifyResponseListeners(compositeResponse);

		        		}
    	    		}
    			}
    			else if(partRespHandler.getCandidateResponse() instanceof EssayItemResponse)
    			{
    	    		// Essay parts are recorded as EssayItemResponse rather than
    	    		// GenericItemResponse, so they need their own cast and branch.
    	    		EssayItemResponse currentResp = (EssayItemResponse) partRespHandler.getCandidateResponse();
    	    		if(currentResp != null)
    	    		{
    	    			currentResp.setPart(true);
    	    			logger.info("Component ID\t" + currentResp.getComponentID());
		    			partHandlers.get(partId).getPartRespHandler().userResponseChanged(newResponse, partId, partHandlers.get(partId).getPartResponseClass());

		                partRespHandler = partHandlers.get(partId).getPartRespHandler();

		                if(partRespHandler != null)
		        		{
		                	EssayItemResponse partResponse = (EssayItemResponse) partRespHandler.getCandidateResponse();
				    		compositeResponse.setPartResponse(partId, partResponse);

					    	compositeResponse.setTimeCreated(System.currentTimeMillis());
					    	logger.info(this.getClass().getName() + " 2. Routing to the compositeResponse - for ESSAY part \t" + partId + "\t" + partResponse);
					    	notifyResponseListeners(compositeResponse);

		        		}
    	    		}
    			}
    		}

    }

    /**
     * After the base reset, only part handlers that are EssayRespHandler are reset; handlers of
     * other part types keep their state.
     */
    public void resetHandler()
    {
    	super.resetHandler();

    	if(partHandlers != null)
    	{
    		// Reset the essay part handlers as well
        	Iterator iter  = partHandlers.keySet().iterator();
        	while(iter.hasNext())
        	{
        		Object partId = iter.next();
        		CompositeRespPartHandlers partHandler = partHandlers.get(partId);
        		if(partHandler != null)
        		{
        			if(partHandler.getPartRespHandler() instanceof EssayRespHandler)
        				((EssayRespHandler) partHandler.getPartRespHandler()).resetHandler();
        		}
        	}
    	}

    }

    /**
     * Listener registration is routed to the part's handler; nothing happens if the part id is
     * null, no parts are registered, or the part has no handler.
     */
    public void addResponseChangeListener(ResponseChangeListener l, String partId)
    {
        if(partId != null && partHandlers.size() > 0)
            if(partHandlers.get(partId).getPartRespHandler() != null)
                partHandlers.get(partId).getPartRespHandler().addResponseChangeListener(l);
    }

    public void addSetResponseListener(ResponseChangeListener l, String partId)
    {

        if(partId != null && partHandlers.size() > 0)
            if(partHandlers.get(partId).getPartRespHandler() != null)
                partHandlers.get(partId).getPartRespHandler().addSetResponseListener(l);
    }

    /**
     * Returns the part handler's result, or false if the part id is null, no parts are registered,
     * or the part has no handler.
     */
    public boolean removeResponseChangeListener(ResponseChangeListener l, String partId)
    {
        if(partId != null && partHandlers.size() > 0)
            if(partHandlers.get(partId).getPartRespHandler() != null)
                return partHandlers.get(partId).getPartRespHandler().removeResponseChangeListener(l);
        return false;
    }

    /**
     * Routed the same way as removeResponseChangeListener, with the same false result when the
     * part cannot be reached.
     */
    public boolean removeSetResponseListener(ResponseChangeListener l, String partId)
    {

        if(partId != null && partHandlers.size() > 0)
            if(partHandlers.get(partId).getPartRespHandler() != null)
                return partHandlers.get(partId).getPartRespHandler().removeSetResponseListener(l);
        return false;
    }

    /**
     * Returns the response handler registered for the given part, or null if there is none.
     */
    public BaseRespHandler getPartRespHandler(String partId)
    {
        if(partId != null && partHandlers.size() > 0)
            if(partHandlers.get(partId) != null && partHandlers.get(partId).getPartRespHandler() != null)
                return partHandlers.get(partId).getPartRespHandler();
        return null;
    }

    /**
     * Records the part's details, registers its handlers, and puts the part's starting response
     * into the combined response, so the part has an entry before any user change arrives.
     */
    public void setPartInfo(String partId, int partResponseType,
        int partResponseClass, ItemInfoData modifiedInfoData, boolean partFlag, String partLabel)
    {

       this.partId = partId;
       this.partResponseType = partResponseType;
       this.partResponseClass = partResponseClass;
       this.partFlag = partFlag;
       this.partLabel = partLabel;

       // Register new handlers for the part unless a drag-drop handler is already registered for it
       if(partHandlers.size() > 0 && partHandlers.get(partId) != null)
       {
    	   // A part already held by a drag-drop handler keeps it, and its handlers become the
    	   // current ones for the seeding below.
    	   currentPartHandlers = partHandlers.get(partId);
    	   if( !(partHandlers.get(partId).getPartRespHandler() instanceof DragDropRespHandler))
	       {
	           // A part already registered with a handler that is not drag-drop has its handlers
	           // replaced by new ones, so calling this again for such a part starts it afresh.
	           currentPartHandlers = new CompositeRespPartHandlers(partId, partResponseType,
	                                partResponseClass, modifiedInfoData, partFlag, partLabel);
	           partHandlers.put(partId, currentPartHandlers);
	       }
       }
       else
       {
           // First registration of this part id.
           currentPartHandlers = new CompositeRespPartHandlers(partId, partResponseType,
                              partResponseClass, modifiedInfoData, partFlag, partLabel);
           partHandlers.put(partId, currentPartHandlers);
       }


       if(currentPartHandlers != null)
       {
            BaseRespHandler partHandler = currentPartHandlers.getPartRespHandler();
            if(partHandler != null)
            {
           	   logger.info("1) Setting part map with Empty partResponse for partID:-"+partId + ":Part R-Type:-" + partResponseType+" Part R-Class:-"+partResponseClass);
                 ItemResponse partResponse= partHandler.getCandidateResponse();
                // This is the same object as the handler's candidate, so the class and type set
                // below change that candidate directly, except for essay parts.
                ItemResponse emptyPartResponse=partResponse;

                 // For essay parts, an empty essay response is put into the map instead
                  if(partHandler instanceof EssayRespHandler)
                 	 emptyPartResponse	=new EssayItemResponse((String) null);

                 if(emptyPartResponse != null)
                 {
                	 emptyPartResponse.setResponseClass(partResponseClass);
                	 emptyPartResponse.setResponseType(partResponseType);
                	 compositeResponse.setPartResponse(partId, emptyPartResponse);
                     logger.info("==Setting empty response for Part=="+partId + " : " + emptyPartResponse + " IsAnswered:-"+emptyPartResponse.isAnswered());
                 }
                 else
                 {
                	 // A part whose handler has no candidate gets no entry in the combined
                	 // response.
                	 logger.info("==Setting NULL response for Part=="+partId );
                 }
            }
            else
            {
                logger.info("1) Unable to update part map with partResponse for partID\t" + partId);
            }
       }
       else
       {
           logger.info("2) Unable to update part map with partResponse for partID\t" + partId);
       }

    }

  }
