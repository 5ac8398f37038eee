/*
 * Loads one conversion table, named by the component ID, from the database and keeps it in memory
 * for lookups. The constructor runs loadDefinition, which first reads the entry-spec rows for the
 * input side (item type 1) and the output side (item type 2). It then sizes the value arrays from
 * their counts and formats and fills them from a character query and a numeric query run on the
 * same statement. For numeric linear sides it replaces those values with a generated range and
 * computed outputs, and the getters only read the state left by construction.
 */
package org.synorel.skm.dbcache;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.synorel.skm.exception.SKM90DataNotFoundException;

public class SKMConversionTableDefinition implements Serializable, ConversionTableDefinition {

	/**
	 * Every query in loadDefinition is built from this identifier, and isComponentIdEqual compares
	 * against it without regard to case.
	 */
	private  String strComponentId23; //Conversion Table Name

    // Input entry spec (item type 1)
	private  Integer conversionMode = null; 
	/**
	 * Format codes are 1 for character and 2 for numeric, derived from column 5 of the entry-spec
	 * row for each side.
	 */
	private  Integer conversionOutputFormat = null; 
	private  Integer conversionInputFormat = null; 
	private  Boolean inputLinearFlag = null; 
	private  Boolean outputLinearFlag = null; 
	private  Boolean inputSortA = null; 
	private  Integer inputEntryCount = null;
	/**
	 * Per side only one array of each string/double pair is allocated, chosen by that side's
	 * format, so callers must use the getter matching the format.
	 */
	private  String [] strarrInputValues = null; //character input values
	private  double [] darrInputValues = null; //numeric input values
	private  Integer inputEntryWidth = null;
	private  Double inputLinearSlope = null;
	private  Double inputLinearOffset = null;
	private  String inputSortCode = null;
	private  Double inputMinValue = null;
	private  Double inputMaxValue = null;
	private  Double inputIncrementValue = null;

	private  String inputConversionFlag = null; 
	private  String inputMethodOfLocation = null; 

	// Output entry spec (item type 2)
	private  Integer outputEntryCount = null;
	private  String [] strarrOutputValues = null; //character output values
	private  double [] darrOutputValues = null; //numeric output values
	private String outputLowText = null;
	private String outputHighText = null;
	private String exactMatchNotFoundText = null;
	private Double outputLowNumber = null;
	private Double outputHighNumber = null;
	private Double exactMatchNotFoundNumber = null;
	private Integer outputEntryWidth = null;
	private Double outputLinearSlope = null;
	private Double outputLinearOffset = null;
	private String outputSortCode = null;
	private Double outputMinValue = null;
	private Double outputMaxValue = null;
	private Double outputIncrementValue = null;
	private String outputConversionFlag = null;
	private String outputMethodOfLocation = null;

	/**
	 * Throws SKM90DataNotFoundException when a SQL call fails or a linear range is invalid; a null
	 * strCompID fails at the String copy before any query runs.
	 */
	public SKMConversionTableDefinition(Connection con, String schema, String strCompID) throws SKM90DataNotFoundException
	{
		strComponentId23 = new String(strCompID);
		loadDefinition(con,schema);
	}
	
	private void loadDefinition(Connection con, String schema) throws SKM90DataNotFoundException
	{
		ResultSet rset = null;
		Statement stmt = null;

		try 
		{
			stmt = con.createStatement();
			
			InterfaceSKMDbInterface skmdbi = new SKMDbInterface();
			rset = stmt.executeQuery(skmdbi.buildEntrySpecQuery(schema,strComponentId23));
			int itemTypeNumber = 0;
			// Each row describes one side, keyed by item type in column 1; rows of other types are
			// ignored, and a later row of the same type overwrites the non-null columns of an
			// earlier one. Columns 2 to 13 share one layout for both sides.
			while ((null != rset) && (rset.next()))
			{
				itemTypeNumber = rset.getInt(1);
				if (itemTypeNumber == 1)
				{
					if (rset.getString(2) != null)
						inputEntryCount = new Integer(rset.getString(2));
					if (rset.getString(3) != null)
						inputConversionFlag = new String(rset.getString(3));
					if (rset.getString(4) != null)
					{
						// Both "L" and "Y" mark the side as linear, without regard to case; any
						// other non-null value clears the flag, and an empty column leaves the
						// side non-linear.
						if ((rset.getString(4).trim().equalsIgnoreCase("L")) || (rset.getString(4).trim().equalsIgnoreCase("Y")))
							inputLinearFlag = new Boolean(true);
						else
							inputLinearFlag = new Boolean(false);
					}
					// Only a trimmed value starting with an upper-case "C" selects character (1);
					// every other non-null value, including "c" or blanks, selects numeric (2).
					// Example: "CHAR" gives 1, "NUM" gives 2.
					if (rset.getString(5) != null)
					{
						if (rset.getString(5).trim().startsWith("C")) //Character
							conversionInputFormat = new Integer(1);
						else //Numeric
							conversionInputFormat = new Integer(2);
					}
					if (rset.getString(6) != null)
						inputMethodOfLocation = new String(rset.getString(6));
					if (rset.getString(7) != null)
						inputEntryWidth = new Integer(rset.getString(7));
					if (rset.getString(8) != null)
						inputLinearSlope = new Double(rset.getString(8));
					if (rset.getString(9) != null)
						inputLinearOffset = new Double(rset.getString(9));
					// Only a trimmed "A", in either case, marks the input as sorted ascending and
					// any other code stores false; a generated linear range later forces it to
					// true.
					if (rset.getString(10) != null)
					{
						inputSortCode = new String(rset.getString(10));
						if (inputSortCode.trim().equalsIgnoreCase("A"))
							inputSortA = new Boolean(true);
						else
							inputSortA = new Boolean(false);
					}
					if (rset.getString(11) != null)
						inputMinValue = new Double(rset.getString(11));
					if (rset.getString(12) != null)
						inputMaxValue = new Double(rset.getString(12));
					if (rset.getString(13) != null)
						inputIncrementValue = new Double(rset.getString(13));
					}
				else if(itemTypeNumber == 2)
				{
					if (rset.getString(2) != null)
						outputEntryCount = new Integer(rset.getString(2));
					if (rset.getString(3) != null)
						outputConversionFlag = new String(rset.getString(3));
					if (rset.getString(4) != null)
					{
						if ((rset.getString(4).trim().equalsIgnoreCase("L")) || (rset.getString(4).trim().equalsIgnoreCase("Y")))
							outputLinearFlag = new Boolean(true);
						else
							outputLinearFlag = new Boolean(false);
					}
					if (rset.getString(5) != null)
					{	
						if (rset.getString(5).trim().startsWith("C")) //Character
							conversionOutputFormat = new Integer(1);
						else //Numeric
							conversionOutputFormat = new Integer(2);
					}
					// The output method-of-location text doubles as the conversion mode, parsed as
					// an integer after trimming; non-numeric text throws NumberFormatException,
					// which the SQLException handler does not catch.
					if (rset.getString(6) != null)
					{
						outputMethodOfLocation = new String(rset.getString(6));
						conversionMode = new Integer(outputMethodOfLocation.trim());
					}
					if (rset.getString(7) != null)
						outputEntryWidth = new Integer(rset.getString(7));
					if (rset.getString(8) != null)
						outputLinearSlope = new Double(rset.getString(8));
					if (rset.getString(9) != null)
						outputLinearOffset = new Double(rset.getString(9));
					if (rset.getString(10) != null)
						outputSortCode = new String(rset.getString(10)); //unused
					if (rset.getString(11) != null)
						outputMinValue = new Double(rset.getString(11));
					if (rset.getString(12) != null)
						outputMaxValue = new Double(rset.getString(12));
					if (rset.getString(13) != null)
						outputIncrementValue = new Double(rset.getString(13));
				}
			}
			rset.close();
			
			// Both counts read above must be present here; the hint covers every row the two value
			// queries can return.
			stmt.setFetchSize((inputEntryCount.intValue()+outputEntryCount.intValue()+3)); //entries plus the 3 special values

			//Set the columns for the input values for string or numeric
			if (conversionInputFormat.intValue() == 2)
				darrInputValues = new double[(inputEntryCount.intValue()+1)];
			else
				strarrInputValues = new String[(inputEntryCount.intValue()+1)];

			//Set the columns for the output values for string or numeric
			if (conversionOutputFormat.intValue() == 2)
				darrOutputValues = new double[(outputEntryCount.intValue()+1)];
			else 
				strarrOutputValues = new String[(outputEntryCount.intValue()+1)];
			
			// The value arrays above have count + 1 slots, so entry positions running from 1 to
			// the count index them directly.
			String strsql = null;
			int icounter=0;
			int itype =0;

			// Pass 0 runs the character query and pass 1 the numeric one; the pass, not the column
			// type, decides whether a row lands in a string or a double array, so each side's rows
			// must come from the query matching its format.
			for (int i=0; i<2; i++)
			{
				if (i==0)
					strsql = skmdbi.buildCharEntryQuery(schema,strComponentId23);
				else
					strsql = skmdbi.buildNumEntryQuery(schema,strComponentId23);
				rset = stmt.executeQuery(strsql);

				while ((null != rset) && (rset.next()))
				{
					itype = rset.getInt(1);
					// Column 2 is the position: the array index for input and output entries, or
					// 1, 2, 3 for the low, high and exact-match-not-found specials.
					icounter = rset.getInt(2);

					switch (itype)
					{
						case 0: //Special output values: low, high, exact match not found
							if (i==0) //Character
							{ 
								String strValue = rset.getString(3) ;
								// A null character value is stored as a single space, so returned
								// rows never leave null text in the arrays or special texts.
								if (strValue == null)
									strValue =  " ";
								if(icounter ==1)
									outputLowText = new String(strValue); 
								else if(icounter ==2)
									outputHighText = new String(strValue);
								else if(icounter ==3)
									exactMatchNotFoundText = new String(strValue);
							} 
							else //Numeric 
							{ 
								if(icounter==1)
									outputLowNumber = new Double(rset.getString(3));
								else if(icounter ==2)
									outputHighNumber = new Double(rset.getString(3));
								else if(icounter ==3)
									exactMatchNotFoundNumber = new Double(rset.getString(3));
							}
							break;
						case 1 : //Input Values
							if (i==0) //Character
							{ 
								String strValue = rset.getString(3) ;
								if (strValue == null)
									strValue =  " ";
								strarrInputValues[icounter] = new String(strValue); 
							} 
							else //Numeric
							{ 
								darrInputValues[icounter] = rset.getDouble(3); 
							}	
							break;
						case 2: //Output Values
							if (i==0) //Character
							{ 
								String strValue = rset.getString(3) ;
								if (strValue == null)
									strValue =  " ";
								strarrOutputValues[icounter] =new String(strValue) ; 
							}
							else //Numeric
							{ 
								darrOutputValues[icounter] = rset.getDouble(3);
							}
							break;
					}// end switch
				}//end while	
				rset.close();
			}//end for

			stmt.close();
			
			// A numeric linear input side discards the loaded input values and generates them from
			// min, max and increment. Missing bounds, min above max or a non-positive step throw
			// here, since with such a step the loop below would never pass max.
			if ((2 == conversionInputFormat.intValue()) && Boolean.TRUE.equals(inputLinearFlag))
			{
				if ((inputMinValue == null) || (inputMaxValue == null) || (inputIncrementValue == null)
						|| (inputMinValue.doubleValue() > inputMaxValue.doubleValue()) || inputIncrementValue <= 0.0)
					throw new SKM90DataNotFoundException("Invalid(conflicting) data for conversion table "+strComponentId23);
				double dmin = inputMinValue.doubleValue();
				double dmax = inputMaxValue.doubleValue();
				double dinc = inputIncrementValue.doubleValue();
				// Example: min 0, max 10, increment 2.5 gives (10 - 0) / 2.5 + 1 = 5 entries;
				// increment 3 gives 4.33, truncated to 4 (0, 3, 6, 9).
				Double dval = new Double(((dmax - dmin)/dinc)+1.0); //both ends inclusive
				inputEntryCount = new Integer(dval.intValue());
				// The array leaves slot 0 unused and one slot beyond the estimated count, because
				// the loop steps by repeated addition and its real length is recounted afterwards.
				darrInputValues = new double[(inputEntryCount.intValue()+2)];
				for(icounter=1;dmin <=dmax;icounter++)
				{
					darrInputValues[icounter] = dmin;
					dmin = dmin + inputIncrementValue.doubleValue();
				}
				// The loop leaves icounter one past the last filled slot; for 0 to 10 by 2.5 it
				// fills slots 1 to 5 and stops at 6, giving a count of 5.
				inputEntryCount = new Integer(icounter-1);
				inputSortA = new Boolean(true);
			}
			// A numeric linear output side gets one value per input entry as input * slope +
			// offset, e.g. slope 2 and offset 1 turn 2.5 into 6. It reads darrInputValues, so the
			// input side must be numeric and slope and offset must have been loaded.
			if ((2 == conversionOutputFormat.intValue()) && Boolean.TRUE.equals(outputLinearFlag))
			{
				outputEntryCount = inputEntryCount;
				darrOutputValues = new double[(outputEntryCount.intValue()+1)];
				 for(icounter=1;icounter <=inputEntryCount.intValue();icounter++)
					 darrOutputValues[icounter] = (darrInputValues[icounter] * outputLinearSlope.doubleValue()) + outputLinearOffset.doubleValue();
 			}

		}catch (SQLException e) {
			// Any SQLException becomes SKM90DataNotFoundException carrying the vendor error code
			// and message.
			throw new SKM90DataNotFoundException(e.getErrorCode()+":"+e.getMessage());
		}finally{
			// Closing again runs on every path; closing an already closed JDBC object has no
			// effect, and close errors are swallowed so they cannot replace an exception already
			// in flight.
			if (rset != null) 
			{
				try{
					rset.close();
				}catch (Exception ignore){}
			}
			if (stmt != null)
			{
				try{
					stmt.close();
				}catch(Exception ignore){}	
			}
		}
	}//end method
	
	public boolean isComponentIdEqual(String strCompID)
	{
		// A null argument returns false.
		return strComponentId23.equalsIgnoreCase(strCompID);
	}
	
	public String getComponentId23() { 
		return strComponentId23; }
	
	public Integer getConversionMode() { 
		return conversionMode; }
	
	public Integer getConversionOutputFormat() { 
		return conversionOutputFormat; }  //1 Char, 2 Numeric
	
	public Integer getConversionInputFormat() { 
		return conversionInputFormat; }  //1 Char, 2 Numeric

	public Boolean getInputSortA() { 
		return inputSortA; } 
	
	public Integer getInputEntryCount() { 
		return inputEntryCount; } 
	
	/**
	 * Offsets index the arrays as filled during loading; generated linear values start at 1. Pick
	 * this or the double getter by getConversionInputFormat.
	 */
	public String getStringInputValues(int iOffset) { 
		return strarrInputValues[iOffset]; } 

	public double getDoubleInputValues(int iOffset) { 
		return darrInputValues[iOffset]; } 
	
	public Integer getOutputEntryCount() { 
		return outputEntryCount; } 
	
	public String getStringOutputValues(int iOffset) { 
		return strarrOutputValues[iOffset]; } 
	
	public double getDoubleOutputValues(int iOffset) { 
		return darrOutputValues[iOffset]; } 
	
	public String getOutputLowText() { 
		return outputLowText; } 
	
	public String getOutputHighText() { 
		return outputHighText; } 
	
	public String getExactMatchNotFoundText() { 
		return exactMatchNotFoundText; } 
	
	public Double getOutputLowNumber() { 
		return outputLowNumber; } 

	public Double getOutputHighNumber() { 
		return outputHighNumber; } 
	
	public Double getExactMatchNotFoundNumber() { 
		return exactMatchNotFoundNumber; } 

	public Double getOutputMinValue() { 
		return outputMinValue; }
	
	public Double getOutputMaxValue() { 
		return outputMaxValue; } 
	
	public Integer getOutputEntryWidth() { 
		return outputEntryWidth; } 

}
