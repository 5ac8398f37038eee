package org.synorel.iset.common;

import java.util.Vector;

import org.synorel.skm.itemscoring.KeySet;

/**
 * 
 * Responses for Displayer answers
 */
public class DisplayerResponse extends GenericItemResponse {

	/**
	 * Constructor with given responses
	 * @param answer
	 * @param rclass
	 * @param rtype
	 * @param autoscr
	 */
	public DisplayerResponse(KeySet answer, int rclass, int rtype, boolean autoscr) {

		super(rclass, rtype, autoscr);
		
		setResponse(answer);
	}
	
	public DisplayerResponse() {
		super();
	}

	/**
	 * Set the specific responses based on the structures of given answer 
	 * @param answer
	 */
	public void setResponse(KeySet answer) {
		
		Vector<String> hsh = new Vector<String>();
		Vector<String> shs = new Vector<String>();
			
		for(int i=0; i<answer.getKeyCount(); i++) {

			// Types 9 and 35 append the 1-based key position to each value; for example, value "A"
			// at index 0 becomes "A,1".
			if(getResponseType() == 9) {
				addResponse(answer.getKeyValue(i)+ "," + (i+1));
				
			} else if (getResponseType() == 35) {
				addResponse(answer.getKeyValue(i)+ "," + (i+1));

			} else if(getResponseType() == 22) {
				
				// Type 22 values are comma pairs. A value with no comma has no temp[1] and throws.
				String temp[] = answer.getKeyValue(i).split(",");
				
				// skip pairs whose first or second part was already added
				boolean isRep = true;
				// Keeps a pair only if its first part and its second part have both not been seen
				// before; the earliest pair wins.
				for(int k=0; k<shs.size(); k++) {
					
					if(temp[0].equals(shs.get(k))) {

						isRep = false;
						break;
					}
				}
				
				if(isRep)
					for(int k=0; k<hsh.size(); k++) {
						
						if(temp[1].equals(hsh.get(k))) {
							isRep = false;
							break;
						}
					}
				
				if(isRep) {
					addResponse(answer.getKeyValue(i));
					shs.add(temp[0]);
					hsh.add(temp[1]);
				}
			} else {
				addResponse(answer.getKeyValue(i));
			}
		}
	}
}
