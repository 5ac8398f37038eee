package org.synorel.iset.isetdisplayer;

import org.synorel.iset.instructionset.ItemInfoData;

/** Factory that creates and returns response handlers for the item.
 * 
 */
public final class ResponseHandlerFactory
{
	/**
	 * Create an instance of {@link BaseRespHandler} for given response type.
	 * @param itemInfoData Item data required to initialize the response handler.
	 * @return Response handler for given response type, or null for an unknown type.
	 */
	public static BaseRespHandler createResponseHandler(ItemInfoData   itemInfoData)
	{
		// Stays null for response types not listed below, and callers must handle that.
		BaseRespHandler responseHandler = null;
		
		switch(itemInfoData.getResponseType())
		{
			case 1 : responseHandler = new MultiChoiceRespHandler(itemInfoData);
					 break;
			case 2 : responseHandler = new ScaleChoiceListRespHandler(itemInfoData);
					 break;
			case 3 : responseHandler = new HistogramChoiceRespHandler(itemInfoData);
					 break;
			case 4 : responseHandler = new TableGridResponseHandler(itemInfoData);
					 break;
			case 5 : responseHandler = new NumericRespHandler(itemInfoData);
					 break;
			case 6 : responseHandler = new EssayRespHandler(itemInfoData);
					 break;
			case 7 : responseHandler = new FractionEntryRespHandler(itemInfoData);
					 break;
			case 8 : responseHandler = new ZoneChoiceRespHandler(itemInfoData);
					 break;
			case 9 : responseHandler = new DragDropRespHandler(itemInfoData);
					 break;
			case 10 : responseHandler = new InsertTextRespHandler(itemInfoData);
					  break;
			case 14 : responseHandler = new MultipleNumericRespHandler(itemInfoData);
					  break;
			case 21 : responseHandler = new SpeechCaptureRespHandler(itemInfoData);
					  break;
			case 22 : responseHandler = new ComplexTableRespHandler(itemInfoData);
					  break;
			// Types 23 and 24 share one handler, as do 31 and 39; 9 and 35 both map to the
			// drag-and-drop handler.
			case 23 : // fall through
			case 24 : responseHandler = new FillinBlankRespHandler(itemInfoData);
					  break;
			case 25 : responseHandler = new InlineChoiceResponseHandler(itemInfoData);
					  break;
			case 31 : // fall through
			case 39 : responseHandler = new GenericRespHandler(itemInfoData);
					  break;
			case 32 : responseHandler = new GraphRespHandler(itemInfoData);
					  break;
			case 33 : responseHandler = new CompositeCRRespHandler(itemInfoData);
					  break;
			case 34 : responseHandler = new CompositeRespHandler(itemInfoData);
					  break;
			case 35 : responseHandler = new DragDropRespHandler(itemInfoData);
					  break;
			case 36 : responseHandler = new VideoRespHandler(itemInfoData);
					  break;
			case 42 : responseHandler = new AssociateRespHandler(itemInfoData);
					  break;
			default : break;
		}
		return responseHandler;
    }
	
	/**  Generate a response handler for the given responseType
	 * @param itemInfoData Data related to the item for which requires the response handler object
	 * @param responseType Response type. This may be not the same than the one of the complete item
	 * @return response handler, or null for an unknown type
	 */
	public static BaseRespHandler createResponseHandler(ItemInfoData   itemInfoData , int responseType)
	{
		// Same mapping as the single-argument version, but keyed on an explicit type so a
		// composite part can use a type different from its item's.
		BaseRespHandler responseHandler = null;
		
		switch(responseType)
		{
			case 1 : responseHandler = new MultiChoiceRespHandler(itemInfoData);
					 break;
			case 2 : responseHandler = new ScaleChoiceListRespHandler(itemInfoData);
					 break;
			case 3 : responseHandler = new HistogramChoiceRespHandler(itemInfoData);
					 break;
			case 4 : responseHandler = new TableGridResponseHandler(itemInfoData);
					 break;
			case 5 : responseHandler = new NumericRespHandler(itemInfoData);
					 break;
			case 6 : responseHandler = new EssayRespHandler(itemInfoData);
					 break;
			case 7 : responseHandler = new FractionEntryRespHandler(itemInfoData);
					 break;
			case 8 : responseHandler = new ZoneChoiceRespHandler(itemInfoData);
					 break;
			case 9 : responseHandler = new DragDropRespHandler(itemInfoData);
					 break;
			case 10 : responseHandler = new InsertTextRespHandler(itemInfoData);
					  break;
			case 14 : responseHandler = new MultipleNumericRespHandler(itemInfoData);
					  break;
			case 21 : responseHandler = new SpeechCaptureRespHandler(itemInfoData);
					  break;
			case 22 : responseHandler = new ComplexTableRespHandler(itemInfoData);
					  break;
			case 23 : // fall through
			case 24 : responseHandler = new FillinBlankRespHandler(itemInfoData);
					  break;
			case 25 : responseHandler = new InlineChoiceResponseHandler(itemInfoData);
					  break;
			case 31 : // fall through
			case 39 : responseHandler = new GenericRespHandler(itemInfoData);
					  break;
			case 32 : responseHandler = new GraphRespHandler(itemInfoData);
					  break;
			case 33 : responseHandler = new CompositeCRRespHandler(itemInfoData);
					  break;
			case 34 : responseHandler = new CompositeRespHandler(itemInfoData);
					  break;
			case 35 : responseHandler = new DragDropRespHandler(itemInfoData);
					  break;
			case 36 : responseHandler = new VideoRespHandler(itemInfoData);
					  break;
			case 42 : responseHandler = new AssociateRespHandler(itemInfoData);
					  break;
			default : break;
		}
		return responseHandler;
	}
}
