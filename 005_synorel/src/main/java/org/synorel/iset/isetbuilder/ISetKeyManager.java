package org.synorel.iset.isetbuilder;

import org.synorel.iset.common.DisplayerResponse;
import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.common.ItemResponse;
import org.synorel.iset.instructionset.DataResolver;
import org.synorel.iset.isetbuilder.scoring.ScoringData;

/**
 * This class extends the ISetDataManger class and associates it with the
 * InstructionSetKeyPlayer class to be able to fetch the correct data structures
 * used to build a response.
 */
public class ISetKeyManager extends ISetDataManager
{
	public ISetKeyManager()
	{
		super();
	}

	public ISetKeyManager(final DataResolver resolver)
	{
		super(resolver, ISetDataManager.XML_TYPE);
	}

	/**
	 * This method calls the getCorrectItemResponse(selectionIndex) with
	 * selectIndex=0
	 * @return ItemResponse object
	 */
	public ItemResponse getCorrectItemResponse()
	{
		return this.getCorrectItemResponse(0);
	}

	/**
	 * Return the correct ItemResponse for the scored item.
	 * selectIndex is used when en element contains multiple groups. Usually only the
	 * first is used.
	 * @param selectIndex - selection index
	 * @return ItemResponse response object
	 */
	public ItemResponse getCorrectItemResponse(int selectIndex)
	{
		ScoringData sdo = getScoringInformation();

		// Scoring Data and group check
		if ((sdo != null) && (selectIndex < sdo.getKeysetCount()))
		{
			ItemResponse ir;
			DisplayerResponse dr;
			GenericItemResponse gir;

			dr = new DisplayerResponse(
				sdo.getKeyset(selectIndex), sdo.getResponseClass(),
				sdo.getResponseType(), sdo.isResponseSortAllowed());

			// Copy over the info to create a generic object
			gir = new GenericItemResponse( sdo.getResponseClass(),
				 sdo.getResponseType(), sdo.isResponseSortAllowed());

			for (int i=0; i<dr.getResponseCount(); i++)
			{
				gir.addResponse(dr.getResponse(i));
			}

			ir = gir;

			return ir;
		}
		else
		{
			return null;
		}
	}
}
