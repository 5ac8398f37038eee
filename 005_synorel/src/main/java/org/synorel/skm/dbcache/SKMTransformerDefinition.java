package org.synorel.skm.dbcache;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.synorel.skm.exception.SKM90DataFormatException;
import org.synorel.skm.exception.SKM90DataNotFoundException;
import org.synorel.skm.util.SKM90ID23;

/** Class implements tranformer definition.
 * When sourceID - sourPattern found (may use *, ?)
 * then sourID targ(check this value for *) pattern from targStart to targEnd
 */

public class SKMTransformerDefinition implements Serializable, TransformerDefinition {
	
	/**
	 * Number of transform steps; every per-step array below holds exactly this many entries,
	 * filled in database row order.
	 */
	private int 						iTransformerSequenceCount;
	private String						strComponentId23;
	private String						strarrEventTrigger;
	/**
	 * Source and target positions are zero-based and inclusive at both ends, so a stop of 22
	 * covers characters up to index 22.
	 */
	private int[] 						iarrSourceStartPosition;
	private int[] 						iarrSourceStopPosition;
	private int[] 						iarrTargetStartPosition;
	private int[] 						iarrTargetStopPosition;
	private String[] 					strarrSourcePattern;
	private String[] 					strarrTargetPattern;
	

	/**
	 * Loads the steps for this component and test unit from the database; a count query returning
	 * no row leaves zero steps, and the transform then returns its input unchanged.
	 */
	public SKMTransformerDefinition(Connection connection, String testUnitId23, String componentId23) 
	                            throws SKM90DataFormatException, SKM90DataNotFoundException {
		strComponentId23 = new String(componentId23);
		strarrEventTrigger=null;
		iTransformerSequenceCount=0;
		loadFromDatabase(connection, testUnitId23);
	}



	/**
	 * testing constructor
	 */
	public SKMTransformerDefinition(String componentId23, String targetPattern) 
	                            throws SKM90DataFormatException, SKM90DataNotFoundException {
		strComponentId23 = new String(componentId23);
		strarrEventTrigger=null;
		iTransformerSequenceCount=0;
		initDefaults(componentId23, targetPattern);
	}
	

	/**
	 * Loads data from datbase.
	 */
	private void loadFromDatabase(Connection connection, String testUnitId23) 
	                    throws SKM90DataFormatException, SKM90DataNotFoundException {
	    ResultSet resultSet = null;
	    Statement statement = null;
		try {
			int iRow = 0;
            // The count query must run first because its result sizes the arrays filled by the
            // second query.
            InterfaceSKMDbInterface iskmdi = new SKMDbInterface ();	//  Reference to the Database interface in order to handle  
            // 	all the direct data base activities

			// Find total number of sequences
            String countQuery = iskmdi.buildTransformerSequenceCountQuery(testUnitId23,
            															  strComponentId23);
			
			statement = connection.createStatement();
			resultSet = statement.executeQuery (countQuery);
			// A null result set is tolerated here, leaving the count at 0 and every array empty.
			if (null==resultSet)
			    ;	// Nothing - will leave default value for count as 0
	    	else if (resultSet.next())
	    	    iTransformerSequenceCount = resultSet.getInt(1);
						
			resultSet.close();
			
			// Now allocate arrays with this size and load them from database.
			iarrSourceStartPosition=new int[iTransformerSequenceCount];
			iarrSourceStopPosition=new int[iTransformerSequenceCount];
			iarrTargetStartPosition=new int[iTransformerSequenceCount];
			iarrTargetStopPosition=new int[iTransformerSequenceCount];
			strarrSourcePattern=new String[iTransformerSequenceCount];
			strarrTargetPattern=new String[iTransformerSequenceCount];			

            String transformerQuery = iskmdi.buildTransformerSequenceQuery(testUnitId23, 
			                                                               strComponentId23);
									
			// The same statement is reused, which is only possible because the count result set
			// was closed just above.
			resultSet = statement.executeQuery (transformerQuery);
			
			iRow=0;
			// Rows are stored in the order returned; if the second query gives more rows than the
			// count, writing the extra row throws ArrayIndexOutOfBoundsException.
			while ((null!=resultSet) && resultSet.next())
			{
			    // The first row with a non-null trigger sets the event trigger for the whole
			    // definition; later rows never change it.
			    if (strarrEventTrigger==null)
			    {
			        if (resultSet.getString(1) !=null)
			            strarrEventTrigger=new String(resultSet.getString(1));
			    }
			    
			    iarrSourceStartPosition[iRow]=resultSet.getInt(2);
			    iarrSourceStopPosition[iRow]=resultSet.getInt(3);
			    iarrTargetStartPosition[iRow]=resultSet.getInt(4);
			    iarrTargetStopPosition[iRow]=resultSet.getInt(5);
			    // Columns 6 and 7 must be non-null, or copying them throws NullPointerException.
			    strarrSourcePattern[iRow]=new String(resultSet.getString(6));
			    strarrTargetPattern[iRow]=new String(resultSet.getString(7));
			    
			    // update the row counter.
				++iRow;
			} // end of while loop
						
		} catch (SQLException e) {
			// SQL failures are rethrown as data-not-found, keeping the vendor error code in front
			// of the message.
			throw new SKM90DataNotFoundException(e.getErrorCode()+":"+e.getMessage());
		} // catch 
		finally { // resource clean up
		    // Closing is attempted even after an earlier close, and any close failure is dropped
		    // so it cannot hide the first error.
		    if (resultSet != null)
		        try {resultSet.close();} catch (Exception ex) {}
		    if (statement != null)
		        try {statement.close();} catch (Exception ex) {}
		}
	}


	
	/**
	 * Initialize class with hardcode values for testing
	 *
 	 */
	private void initDefaults(String strComponentId23, String targetPattern) 
	                    throws SKM90DataFormatException, SKM90DataNotFoundException {
		
		// Number of sequences
		iTransformerSequenceCount=2;
		// Takes the same value the constructor already set.
		this.strComponentId23=strComponentId23;
		
		iarrSourceStartPosition=new int[iTransformerSequenceCount];
		iarrSourceStopPosition=new int[iTransformerSequenceCount];
		iarrTargetStartPosition=new int[iTransformerSequenceCount];
		iarrTargetStopPosition=new int[iTransformerSequenceCount];
		strarrSourcePattern=new String[iTransformerSequenceCount];
		strarrTargetPattern=new String[iTransformerSequenceCount];
		
		// Two fixed steps: step 0 writes the target pattern over positions 6..19, and step 1
		// writes "%%%" over positions 20..22. Both apply to any input, because "*" always matches.
		strarrEventTrigger="TEST_ID";
		
		// first sequence
		iarrSourceStartPosition[0]=0;
		iarrSourceStopPosition[0]=22;
		iarrTargetStartPosition[0]=6;
		iarrTargetStopPosition[0]=19;
		strarrSourcePattern[0]="*";
		strarrTargetPattern[0]=targetPattern;
		
		// second sequence
		iarrSourceStartPosition[1]=0;
		iarrSourceStopPosition[1]=22;
		iarrTargetStartPosition[1]=20;
		iarrTargetStopPosition[1]=22;
		strarrSourcePattern[1]="*";
		strarrTargetPattern[1]="%%%";
		
	}
	
	@Override
	public boolean isComponentIdEqual(final String componentId23) {
		// Compares case-insensitively; a null argument gives false.
		return strComponentId23.equalsIgnoreCase(componentId23);
	}

	
	@Override
	public String getEventTriggerId() {
		return strarrEventTrigger;
	}

	/**
	 * Transform if applicable.
	 */
	@Override
	public String transformId23(final String id23) 
				  throws SKM90DataFormatException, SKM90DataNotFoundException {
		SKM90ID23 workId23 = null;
		String transformedId23 = null;
		
		// Built only for the checks done by its constructor, which may throw; the value is not
		// used afterwards.
		workId23 = new SKM90ID23(id23);
		transformedId23=new String(id23);
		 
		
		// Steps run in order, and each one works on the result of the step before it, so later
		// positions refer to the already changed string.
		for(int i=0; i<iTransformerSequenceCount; i++)
		{
			// Validate source Id field to see if transform is needed.
			String sourcePart=transformedId23.substring(iarrSourceStartPosition[i], iarrSourceStopPosition[i]+1);
			if (matchesPattern(strarrSourcePattern[i], sourcePart)==true)
			{				
				// Replaces positions start..stop inclusive with the pattern. Example: start 6,
				// stop 19 and a 14-character pattern keep the length unchanged; a pattern of any
				// other length moves every later position.
				String resultId = "";
				resultId = transformedId23.substring(0,iarrTargetStartPosition[i])+
						strarrTargetPattern[i]+
						transformedId23.substring(iarrTargetStopPosition[i]+1, transformedId23.length());

				transformedId23 = new String(resultId);
			}
		}	
				
		return transformedId23;		
	} // end transformId23
	
	
	/** Comparator for Pattern matching.
		@params: pattern to use (use * anf ? for placegolders)
		@params: check sequence
		@returns true for match and false for no match
	 */
	private boolean matchesPattern(String strPattern, String strSequence)
	{
		String current;
		// Set by '*' so that the next literal in the pattern searches ahead for its first
		// case-insensitive occurrence.
		boolean nextShoulBeCompared=false;
		
		// A failed '?', a failed search after '*' or a literal that does not match returns false.
		boolean retValue=true;					// return value. Default is: understand as match
		
		// Check that input strings are set
		if ((null!=strPattern)  && (null!=strSequence))
		{
			// ok set
			if (strPattern.equalsIgnoreCase("*"))		// * = always match
				retValue=true;
			else		// other values require tests
			{
				int sPtr=0;							// Sequence pointer
				// Walks the pattern by sequence length and stops at the end of a shorter pattern.
				for (int i=0; i<strSequence.length() && i<strPattern.length(); i++)
				{
					current=strPattern.substring(i,i+1);
					// Once sPtr reaches the end of the sequence, this read gives an empty string.
					String current1=(sPtr<strSequence.length()) ? strSequence.substring(sPtr, sPtr+1) : "";

					if (current.equalsIgnoreCase("*"))
					{
						nextShoulBeCompared=true;
					}  
					else if (current.equalsIgnoreCase("?"))
					{
						// Check if last one
						if (strSequence.length()==sPtr)		// not found
							return false;
						sPtr++;							// skip one and expect match
						nextShoulBeCompared=false;
					}
					else		// regular compare mode
					{
						if (nextShoulBeCompared==true)		// find first fit
						{
							nextShoulBeCompared=false;
							boolean couldBeFound=false;
							
							for (; sPtr<strSequence.length(); sPtr++)
							{
								current1=strSequence.substring(sPtr, sPtr+1);
								if (current1.equalsIgnoreCase(current))
								{
									couldBeFound=true;
									break;
								}
							}
							// On a find, sPtr is moved past the matched character.
							if (couldBeFound==true)		// found something to match, so skip. This way we move sPtr
							{
								sPtr++;
								continue;
							}
							else
								return false;			// not found
						}
						else		// advance the sequence pointer on a match
						{
							if (current.equalsIgnoreCase(current1))
								sPtr++;
							else
								return false;
						}
					}
					
				}
			}
			
		} // end of both not equal null
		else		// if any of them is not set, then treat as match
			retValue=true;
		
		return retValue;
	} // end of patter match

}
