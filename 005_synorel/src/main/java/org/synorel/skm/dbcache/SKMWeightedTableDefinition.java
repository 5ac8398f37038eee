package org.synorel.skm.dbcache;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.synorel.skm.exception.SKM90DataFormatException;
import org.synorel.skm.exception.SKM90DataNotFoundException;

/** 
 * Class implements a weighted sum table which does not support collection Ids.
 * IMPORTANT- The WeightedTable is an array indexed at 1..n. There is no item index 0.
 */
public class SKMWeightedTableDefinition implements Serializable, WeightedTableDefinition 
{
    /**
     * Component this weight table belongs to; matched case-insensitively.
     */
    private String strComponentId23;            // Weighted Sum Component IDs
    /**
     * Items are indexed from 1; slot 0 is never written and stays 0.0.
     */
    private double[] darrWeightedSum=null;      // Array containing the Weighted Sums.
    private int iWeightSumCount=0;              // number of total weights loaded for the componentID

    public SKMWeightedTableDefinition(Connection connection, 
            String testUnitId23, String componentId23)
            throws SKM90DataNotFoundException 
    {
        strComponentId23 = new String(componentId23);
        iWeightSumCount = 0;
        loadWeights(connection, testUnitId23);
    }

    
    /**
     * Loads the item weights for this component from the database.
     */
    private void loadWeights(Connection connection, String testUnitId23)
            throws SKM90DataNotFoundException 
    {
        ResultSet resultSet = null; // SQL Query result set.
        Statement statement = null; // SQL Query statement.

        try {

            statement = connection.createStatement();

            // Reference to the Database interface in order to handle
            // all the direct data base activities
            InterfaceSKMDbInterface iskmdi = new SKMDbInterface();

            // Retrieve the total number of Weight entries defined for this ComponentID
            // to be used later for the size of weight array 
            resultSet = statement.executeQuery(iskmdi.buildNumEntrySequenceCountQuery(testUnitId23, strComponentId23, 1));

            // With no count row the size stays 0, leaving only the unused slot 0.
            if (null != resultSet && resultSet.next())
            {
                // Retrieve the total number of Weight entries defined for this ComponentID
                // to be used later for the size of weight array 
                iWeightSumCount = resultSet.getInt(1);
            }
                
            resultSet.close();

            // Fetch size is only a hint to the driver; it is taken from the count so the rows can
            // come back in one round.
            statement.setFetchSize(iWeightSumCount);

            // allocate the size of the Array for Weighted Sum
            // This will be +1 of the size for 1,2,n equals 1..n count. 0 is unused
            darrWeightedSum = new double[iWeightSumCount + 1];


            // 	Query all the entries defined for this test unit for this componentID
            // and load them into array in memory.
            resultSet = statement.executeQuery(iskmdi.buildNumEntryQuery(testUnitId23, strComponentId23));

            int index = 0;

            int count = 0;

            while (null != resultSet && resultSet.next())
            {  
                // Only rows whose first column is 1 are loaded; the count query is also made with
                // 1.
                if (resultSet.getInt(1) == 1)
                {
                	// Retrieve Item index position
                	int itemIndex=resultSet.getInt(2);
                	
                    // Load sum into the array at the item index position
                	darrWeightedSum[itemIndex] = resultSet.getDouble(3);
                }
            }
        }
        catch (SQLException e)
        {
            throw new SKM90DataNotFoundException(e.getErrorCode() + ":" + e.getMessage());
        } // catch 
        finally
        { // resource clean up
            if (resultSet != null)
                try {
                    resultSet.close();
                } catch (Exception ex) {}
            if (statement != null)
                try {
                    statement.close();
                } catch (Exception ex) {}
        } // finally
    }


    /**
     * Return the weight for a specific item position in the weight array.
     * @params int itemIndex - Array index position +1 starting at 1,2,3 not 0
     * @returns TheItem weight as Double
     * @throws SKM90DataNotFoundException
     * @throws SKM90DataFormatException
     */
	@Override
	public Double getItemWeight(int itemIndex) throws SKM90DataNotFoundException,
													  SKM90DataFormatException
	{
		Double retValue=null;
		// Only the upper bound is checked: index 0 returns 0.0, and a negative index throws
		// ArrayIndexOutOfBoundsException.
		if (itemIndex<darrWeightedSum.length)
		{
			retValue=new Double(darrWeightedSum[itemIndex]);
		}
		else
		{
			throw new SKM90DataNotFoundException ("Item index="+itemIndex+" is not in Weighted Sum range");
		}
		return retValue;
	}


    /**
     * Check to see if the Component Id 23's match
     * @params String componentID23
     * @returns true if the input ComponentID23 matches the internal ComponentID23.
     */ 
	@Override
	public boolean isComponentIdEqual (final String componentId23)
	{
	    return strComponentId23.equalsIgnoreCase (componentId23);
	}


    /**
     * @method getComponentId23 method used to obtain the component id in the object based on the
     * interface call
     * @returns the String component id.
     */ 
	@Override
	public String getComponentId23() 
	{
		return strComponentId23;
	}



}
