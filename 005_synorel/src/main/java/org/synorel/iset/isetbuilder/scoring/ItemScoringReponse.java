/*
 * Holds a snapshot of an item's responses for scoring. The constructor copies each response by
 * index from a GenericItemResponse into this object's own Vector, and the getters read them back
 * by index.
 */
package org.synorel.iset.isetbuilder.scoring;

import java.io.Serializable;
import java.util.Vector;

import org.synorel.iset.common.GenericItemResponse;
import org.synorel.skm.itemscoring.ScoringResponse;

public class ItemScoringReponse implements Serializable, ScoringResponse{
	private Vector<String> responses = new Vector<String>();
	
	public ItemScoringReponse(GenericItemResponse response)
	{
		for (int ii = 0; ii < response.getResponseCount(); ii++)
			responses.add(response.getResponse(ii));
	}
	
	public int getResponseCount() 
	{
		return responses.size();
	}

	public String getResponse(int index) 
	{
		return responses.get(index);
	}
	
	public String toString()
	{
		String str = "";
		for (int ii = 0; ii < this.getResponseCount(); ii++)
		{	
			// Responses are joined with ", " and a null entry adds nothing, so the responses a,
			// null, c give "a, , c".
			if (ii > 0) str += ", ";
			if (this.getResponse(ii) != null) 
				str += this.getResponse(ii);
		}

		return str;
	}
}
