package org.synorel.iset.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A GenericItemResponse contains zero, one or many user responses
 */
public class GenericItemResponse extends ItemResponse implements Comparator<String> {
	/**
	 * Insertion order is kept unless isSorted is true, in which case every mutating call except
	 * removeAllResponses re-sorts by numeric value.
	 */
	private ArrayList<String> responses = new ArrayList<String>();
	/**
	 * When true, every stored response must parse as an int, or the next sort throws
	 * NumberFormatException.
	 */
	private boolean isSorted;

	/**
	 * Indicates number of response possible for request.
	 * This can be one or more.
	 */
	private int nNumOfReqResponses = 1;

	private boolean isPart;

	/**
	 * Indicates the required respond for the request
	 * It can be summative or formative
	 */
	private boolean isSummative;


	/**
	 * Leaves responseClass, responseType and timeCreated unset, and isSorted false.
	 */
	public GenericItemResponse () {
		// do nothing
	}

	/**
	 * Constructor
	 * @param responseClass
	 * @param responseType
	 * @param sortResponses
	 */
	public GenericItemResponse(int responseClass, int responseType, boolean sortResponses) {
		setResponseClass(responseClass);
		setResponseType(responseType);
		setTimeCreated(System.currentTimeMillis());
		isSorted = sortResponses;
	}

	/**
	 * Constructor
	 * @param responseClass
	 * @param responseType
	 * @param sortResponses
	 * @param numRequiredResponses
	 */
	public GenericItemResponse(int responseClass, int responseType, boolean sortResponses,  int numRequiredResponses) {
		setResponseClass(responseClass);
		setResponseType(responseType);
		setTimeCreated(System.currentTimeMillis());
		isSorted = sortResponses;
		// Zero keeps the default of 1, so a caller cannot set the required count to zero; negative
		// values are stored as given.
		if( numRequiredResponses != 0 ) {
			nNumOfReqResponses = numRequiredResponses;
		}
	}

	/**
	 * Gets the number of responses in this object
	 * @return int count of responses
	 */
	public int getResponseCount() {
		String resp;

		int count = 0;

		for( int i = 0; i < responses.size(); i++ ) {
			resp = responses.get(i);

			if( resp != null && resp.length() > 0 ) {
				count++;
			}
		}

		// Summative responses discard the count above and count empty strings too, because the
		// overload counts every non-null entry.
		if( getSummative() ) {
			return getResponseCount(true);
		}

		return count;
	}



	/**
	 * Gets the number of non-null responses in this object
	 * @return int count of responses
	 */
	public int getResponseCount( boolean bNoEmptyResponse ) {

		int count = 0;

		for(int i = 0; i < responses.size(); i++ ) {
			String temp_resp = responses.get( i );

			if ( temp_resp != null  ) {
				count++;
			}
		}
		return count;
	}


	/**
	 * Gets the number of responses in this object
	 * For inline choices response, empty strings and "0" are not counted as answers
	 * @return int count of responses
	 */
	public int getInlineChoicesResponseCount() {

		int count = 0;
		String resp;

		for(int i = 0; i < responses.size(); i++ ) {
			resp = responses.get( i );

			// "0" is treated as an unanswered blank, so ["0", "2", ""] counts 1.
			if ( ( resp != null) && resp.length() > 0 && !resp.equals("0") ) {
				count++;
			}
		}

		// As in getResponseCount, summative mode counts every non-null entry, so "0" and "" are
		// counted after all.
		if( getSummative() ) {
			return getResponseCount(true);
		}

		return count;
	}


	/**
	 * Gets the response value at the specified index
	 * @param index
	 * @return String value of the response
	 * @throws RuntimeException if the index is not valid
	 */
	public String getResponse ( int index ) {
		if( isValidResponseIndex (index) ) {
			return ( responses.get( index ) );
		}

		throw new RuntimeException("Not a valid response index " + index);
	}

	public String toString() {
		StringBuffer strBuf = new StringBuffer("GenericItemResponse Component ID = " + getComponentID() +
				"time created = " + getFormattedTimeCreated()
				);

		strBuf.append(", responses = [");
		for (String resp : responses){
			strBuf.append( resp + ",");
		}
		strBuf.append("]");
		return strBuf.toString();
	}


	/**
	 * Adds the given response at the end of the list
	 * @param response
	 */
	public void addResponse(String response) {
		responses.add(response);
		sortResponses();
	}

	/**
	 * Adds the given response at the beginning of the list
	 * @param response
	 */
	public void addResponseAtBeginning(String response) {
		responses.add( 0, response );
		sortResponses();
	}

	/**
	 *  Gets all the response in this objects
	 * @return ArrayList of responses.
	 */
	public ArrayList<String> getAllResponses() {
		return responses;
	}


	/**
	 * Is the response index valid?
	 * @param index
	 * @return
	 */
	public boolean isValidResponseIndex (int index) {
		return  (index >= 0 &&
				responses != null &&
				responses.size() > index);
	}

	/**
	 * Set the response at the a particular index with the given response
	 * @param index
	 * @param response
	 */
	public void setResponse(int index, String response ) {

		if (!isValidResponseIndex(index) ){
			throw new RuntimeException("Cannot set response, invalid index " + index );
		}
		responses.set(index, response);
		sortResponses();
	}

	/**
	 * Does the given response value exist in the current responses
	 * @param response
	 * @return boolean value
	 */
	public boolean isResponseExists(String response ) {
		return ( responses != null && ( responses.indexOf(response) != -1 ) );
	}

	/**
	 * Gets the left value given the right value
	 * It is assumed the the left and right values of the responses
	 * are seperated using a comma
	 * @param rightValue
	 * @return String value of the left response
	 */
	public String getLeftValue(String rightValue  ) {
		int size = responses.size();

		for( int i =0; i < size; i++ ) {
			String resp = responses.get(i);
			// Each entry is read as "left,right"; only the first two comma fields are used. Null
			// entries throw NullPointerException here and in the lookups below.
			String[] respSplit = resp.split(",");

			if( respSplit.length > 1 ) {
				// Matching is case-insensitive and returns the first hit in list order, which is
				// numeric order when sorted.
				if ( respSplit[1].equalsIgnoreCase(rightValue) ) {
					return respSplit[0];
				}
			}
		}

		return null;
	}

	public String getRightValue(String leftValue  ) {
		int size = responses.size();

		for( int i =0; i < size; i++ ) {
			String resp = responses.get(i);
			String[] respSplit = resp.split(",");

			// Unlike getLeftValue, a matching left value with no right part does not stop the
			// search; scanning continues.
			if( respSplit[0].equalsIgnoreCase(leftValue) )
				if(respSplit.length > 1)
					return respSplit[1];
		}

		return null;
	}

	public int getResponseIndexWithLeftValue(String leftValue  ) {
		int size = responses.size();

		for( int i =0; i < size; i++ ) {
			String resp = responses.get(i);
			String[] respSplit = resp.split(",");

			if( respSplit[0].equalsIgnoreCase(leftValue) )
				return i;
		}

		return -1;
	}

	public int getResponseIndexWithRightValue(String rightValue  ) {
		int size = responses.size();

		for( int i =0; i < size; i++ ) {
			String resp = responses.get(i);
			String[] respSplit = resp.split(",");
			if(respSplit.length > 1 ) {
				if( respSplit[1].equalsIgnoreCase(rightValue) )
					return i;
			}
		}

		return -1;
	}

	/**
	 * Gets the index of the response if an equivilent string is found
	 * @param resp
	 * @return int index of the response, -1 if not found
	 */
	public int getResponseIndex( String resp ) {
		int size = responses.size();

		for( int i =0; i < size; i++ ) {
			String response = responses.get(i);

			// The stored entry is the receiver, so a null stored entry throws, while a null
			// argument just never matches.
			if( response.equalsIgnoreCase(resp) )
				return i;
		}

		return -1;
	}

	/**
	 * Removes a particular response specified by the String
	 * @param response
	 * @return boolean True if the removal was success
	 * False otherwise
	 */
	public boolean removeResponse( String response  ) {
		if ( responses == null )
			return false;

		// indexOf uses equals, so this removal is case-sensitive, unlike getResponseIndex.
		int resp = responses.indexOf( response );

		//if response not found
		if ( resp == -1 ) {
			return false;
		}

		responses.remove( resp );
		sortResponses();

		return true;
	}

	/**
	 * Removes a particular response specified by the index
	 * @param index
	 * @return boolean
	 * @throws RuntimeException if the index is not valid
	 */
	public boolean removeResponse( int index ) {
		if (!isValidResponseIndex(index) ){
			throw new RuntimeException("Cannot remove response, invalid index " + index );
		}

		responses.remove( index );
		sortResponses();

		return true;
	}

	/**
	 * Always returns true, even when the response was absent.
	 */
	public boolean removeParticularResponse( String response  ) {

		responses.remove( response );
		sortResponses();

		return true;
	}

	/**
	 * Removes all the response associated with this object
	 *
	 */
	public void removeAllResponses() {
		responses.clear();
	}

	/**
	 * The responses of this GenericItemResponse is to be sorted?
	 * @return
	 */
	public boolean isSorted() {
		return isSorted;
	}

	/**
	 * After a responses change, we have to sort them if necessary
	 */
	private void sortResponses() {
		if (isSorted) {
			Collections.sort(responses, this);
		}
	}

	@Override
	public int compare(String first, String second) {
		// Numeric, not lexical, order: "10" sorts after "9". Subtraction can overflow for operands
		// of opposite sign far apart, e.g. Integer.MIN_VALUE - 1 wraps to a positive value and
		// inverts the result.
		return Integer.parseInt(first) - Integer.parseInt(second);
	}

	public void setSorted(boolean sorted) {
		isSorted = sorted;
	}

	/**
	 * Checks whether a response contains duplication
	 * @return <code>true</code> if the response has duplicated values
	 */
	public boolean containsDuplicateResponses() {
		// This lock only excludes other code that synchronizes on the same list; the mutators here
		// do not.
		synchronized(responses) {
			if ( responses.size() < 2 ) {
				return false;
			}

			//Compare every response with other response
			for(int i = 0; i < responses.size() - 1; i++ ) {
				for ( int j = i + 1 ; j < responses.size() ; j++ ) {
					// Comparison is case-sensitive and throws on a null first element.
					if ( responses.get(i).equals(responses.get(j)) ) {
						return true;
					}
				}
			}

			return false;
		}
	}

	@Override
	public String getDescription() {
		String response;
		int numberOfReponses = this.getResponseCount();

		StringBuffer strBuf = new StringBuffer(100);

		if( getComponentID() != null )
			strBuf.append("compID="+getComponentID());

		strBuf.append( "\ntime created = " + getFormattedTimeCreated() );

		strBuf.append("\nCount = " + numberOfReponses + ", ");

		// Loops by count, not size, so if empty or null entries precede the rest, later entries
		// are skipped, and a count that includes nulls can still fall below the size.
		for ( int i = 0; i < numberOfReponses; i++ ) {
			strBuf.append("\n response" + ( i + 1 ) + " = " + getResponse(i) + ", ");
		}

		return strBuf.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if ( obj == null ) {
			return false;
		}

		if ( this == obj ) {
			return true;
		}

		if ( obj instanceof GenericItemResponse ) {
			if ( !super.equals(obj) ) {
				return false;
			}

			return responses.equals(((GenericItemResponse)obj).responses);
		}

		return false;
	}

	@Override
	public int hashCode() {
		// Derived from the fields that equals compares.
		return 31 * super.hashCode() + (responses != null ? responses.hashCode() : 0);
	}

	/**
	 *	Tool idenfies an item as answered if at least one response is made to that item
	 *	For inline choices response type if there are multiple blanks, and any of the blanks are
	 * 	responsed then the item is considered answered
	 * @return boolean
	 */
	public boolean isAnswered() {

		// In summative mode an entry of "" counts, so the item is answered.
		if ( getResponseCount() > 0 )
			return true;

		return false;
	}


	/**
	 *	Checks whether both the numerator and denominator fields of a fraction response are filled in
	 */
	public boolean isFractionResponseComplete( ) {

		String strNumerator = "" ;
		String strDenominator = "" ;

		boolean bNegativeNumber = false;
		boolean bIsFractionComplete = true;

		if ( isValidResponseIndex(0) ){
			String response = getResponse(0);
			// Expects "numerator/denominator"; with no '/' the whole text becomes the numerator
			// and the denominator stays empty.
			String[] fieldValues = response.split("/");

			if ( fieldValues.length > 0 ) {
				if (( fieldValues[0].length() > 0 ) && (fieldValues[0].charAt(0) == '-'))
				{
					bNegativeNumber = true;
					// A lone "-" yields an empty numerator; otherwise the sign is kept in the
					// numerator text.
					strNumerator = ( fieldValues[0].substring(1).length() != 0  ? fieldValues[0].substring(0) : "" );
				}
				else
					strNumerator = fieldValues[0];

				if (fieldValues.length > 1) {
					strDenominator = fieldValues[1];
				}
			}
		}

		// Both branches apply the same test, so a negative fraction is complete under the same
		// rule: both parts non-empty. "-/4" and "3/" are incomplete.
		if ( bNegativeNumber && ( strNumerator.length() == 0 ||
				strDenominator.length() == 0)
		){
			bIsFractionComplete = false;
		}
		else if ( strNumerator.length() == 0 ||
				strDenominator.length() == 0 ) {
			bIsFractionComplete = false;
		}

		return bIsFractionComplete;
	}

	/**
	 * 	Tool idenfies an item as partially answered if one or more ( but not all ) choice items within a DD-Seq are filled in
	 * For Inline Choices resposne type it indentifies difference between question of
	 *	exact 1 response and more than one resposne
	 * @return boolean
	 */
	public boolean isPartiallyAnswered() {

		boolean bIsPartiallyAns = false;
		int numberOfReponses = 0;

		if ( isAnswered() ) {

			// response type 7: fraction
			if ( getResponseType() == 7 ) {
				bIsPartiallyAns = !isFractionResponseComplete();
			}
			// response type 1: drag and drop sequence, 25: inline choices
			else if ( ( ( getResponseType() == 1 ) ||
					( getResponseType() == 25 ) ) && ( getResponseClass() == 2 ) ) {

				if ( getResponseType() == 25 )
					numberOfReponses = getInlineChoicesResponseCount();
				else
					numberOfReponses = getResponseCount();

				// Only items needing more than one response can be partial; with 3 required and 2
				// given, this returns true.
				if ( ( getNNumOfReqResponses() > 1 ) && ( numberOfReponses != nNumOfReqResponses) )
					bIsPartiallyAns = true;

			}
		}

		return bIsPartiallyAns;
	}

	/**
	 * @return the nNumOfReqResponses
	 */
	public int getNNumOfReqResponses() {
		return nNumOfReqResponses;
	}

	/**
	 * @return the isPart
	 */
	public boolean isPart() {
		return isPart;
	}

	/**
	 * @param isPart the isPart to set
	 */
	public void setPart(boolean isPart) {
		this.isPart = isPart;
	}

	public void setSummative(boolean isSummative)
	{
		this.isSummative = isSummative;
	}

	public boolean getSummative()
	{
		return isSummative;
	}
}
