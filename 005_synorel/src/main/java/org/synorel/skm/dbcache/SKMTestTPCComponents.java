/*
 * Loads the collection, transformer and score definitions of one score template and orders each
 * trigger index's non-primary scores so that dependencies come before the scores that use them.
 * Every public constructor first fills the parallel ID and definition arrays, through plain
 * database queries or through virtual IDs built from score specs. It then calls
 * buildOrderedSecondaryScoreVectors, which reads ScoreData and must run after loading. Lookups are
 * linear scans bounded by the count fields. Only the virtual-key path fills the new and extra
 * component lists, and only the plain path fills qcSimulations.
 */
package org.synorel.skm.dbcache;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.synorel.skm.exception.SKM90DataFormatException;
import org.synorel.skm.exception.SKM90DataNotFoundException;
import org.synorel.skm.exception.SKM90DataValueException;
import org.synorel.skm.exception.SKM90Exception;
import org.synorel.skm.exception.SKM90ObjectTypeException;

/**
 * Holds the loaded state of one template; a public constructor fills it once and the remaining
 * methods only read it.
 */
public class SKMTestTPCComponents implements Serializable 
{
	/**
	 * Template component ID used in the load queries and in every not-found message; the
	 * virtual-key constructor sets it to the first requested score ID.
	 */
	protected String TPCID23;

	/**
	 * Each ID array runs parallel to its definition array, so the definition at index i is built
	 * from the ID at index i.
	 */
	protected String strarrCollectionComponentId23s[];
	private String strarrTransformerComponentId23s[];
	private String strarrScoreComponentId23s[];

    protected CollectionDefinition CollectionData[];
    private TransformerDefinition TransformerData[];
    private ScoreDefinition ScoreData[];

    /**
     * These counts, not the array lengths, bound every lookup loop; the virtual-key path
     * recomputes them after dropping skipped entries.
     */
    protected int  iCollectionComponentCount;
    private int  iTransformerComponentCount;
    private int  iScoreComponentCount;

	/**
	 * Six vectors, one per trigger index 0 to 5, each holding that trigger's non-primary score IDs
	 * in evaluation order.
	 */
	private Vector[] varrstrOrderedSecondaryScoreId23List;	
	private Vector vstrAllPrimaryScoreId23s;
	/**
	 * Working tree shared by buildOrderedSecondaryScores and buildScoreTree; it is set for one
	 * root at a time and cleared afterwards, so buildScoreTree works only while a root is being
	 * processed.
	 */
	private SKMScoreTree tree = null;
	/**
	 * NewScore23List entries plus component IDs derived from collection table refs and transformer
	 * attribute refs; the extra list keeps only the derived IDs that NewScore23List lacks.
	 */
	private Vector newComponentList = null;
	private Vector extraComponentList = null;
 
 	 /**
 	  * QC simulation score pairs; only loadComponents fills this.
 	  */
 	 public SKMQCSimulations qcSimulations;

	/**
	 * Leaves the arrays null and the counts zero and runs neither loading nor ordering.
	 */
	protected SKMTestTPCComponents()
	{
	}
    public SKMTestTPCComponents( Connection connection, String strTemplateId, String TPCId23)
			throws SKM90DataNotFoundException, SKM90DataFormatException
	{
		// Set before loading because every template query and the QC simulation query read
		// TPCID23.
		TPCID23 = new String(TPCId23);
	
		CollectionData = null;
	   	TransformerData = null;
		ScoreData = null;
		
		iCollectionComponentCount = 0;
		iTransformerComponentCount = 0;
		iScoreComponentCount = 0;
		
		varrstrOrderedSecondaryScoreId23List = null;
		vstrAllPrimaryScoreId23s = null;

		// A null score filter selects the unfiltered score queries in loadComponents.
		loadComponents( connection, strTemplateId, null);
		// Ordering reads ScoreData, so it has to follow the load.
		buildOrderedSecondaryScoreVectors();
	}
        public SKMTestTPCComponents( Connection connection, String strTemplateId, String TPCId23, String[] Score23)
			throws SKM90DataNotFoundException, SKM90DataFormatException
	{
		TPCID23 = new String(TPCId23);
	
		CollectionData = null;
	   	TransformerData = null;
		ScoreData = null;
		
		iCollectionComponentCount = 0;
		iTransformerComponentCount = 0;
		iScoreComponentCount = 0;
		
		varrstrOrderedSecondaryScoreId23List = null;
		vstrAllPrimaryScoreId23s = null;

		// The Score23 array is passed to the query builders to restrict which score components are
		// counted and listed.
		loadComponents( connection, strTemplateId, Score23);
		buildOrderedSecondaryScoreVectors();
	}    
    /**
     * Builds the components from score specs with virtual IDs instead of reading them per
     * component; Score23List must be non-empty because its first entry becomes TPCID23.
     */
    public SKMTestTPCComponents(  Connection connection, String strTemplateId,String[] Score23List, String[] NewScore23List, ItemTableDefinition[] ItemTables,CTEParametersDefinition[] cteParameters, String[] TestLetters)
    		throws SKM90DataNotFoundException, SKM90DataFormatException, SKM90DataValueException
   	{
		TPCID23 = new String(Score23List[0]);
	
		CollectionData = null;
	   	TransformerData = null;
		ScoreData = null;
		
		iCollectionComponentCount = 0;
		iTransformerComponentCount = 0;
		iScoreComponentCount = 0;
		
		varrstrOrderedSecondaryScoreId23List = null;
		vstrAllPrimaryScoreId23s = null;
	
		loadComponentsWithVirtualKeys( connection,  strTemplateId, Score23List,NewScore23List, ItemTables, cteParameters, TestLetters);
		buildOrderedSecondaryScoreVectors();
	}private Vector getPrimaryScoreIds()
	{
		Vector primaryScoreIds = new Vector();

		for (int index=0; index < iScoreComponentCount; index++)
		{
			if (ScoreData[index].getPrimaryScore() == true)
			{	
				primaryScoreIds.addElement(ScoreData[index].getComponentId23());
			}
		}
		
		return primaryScoreIds; 
	}

	/**
	 * Fills one ordered vector for each trigger index from 0 to 5; a score whose trigger index
	 * lies outside that range appears in none of them.
	 */
	public void buildOrderedSecondaryScoreVectors()
		throws SKM90DataNotFoundException
	{
		vstrAllPrimaryScoreId23s = getPrimaryScoreIds();

		varrstrOrderedSecondaryScoreId23List = new Vector[6];

		for ( int index = 0; index <= 5; index++)
			varrstrOrderedSecondaryScoreId23List[index] = buildOrderedSecondaryScores (index);
	}
	/**
	 * True when the score has no SCR dependencies or all of them are primary; for dependencies [P1
	 * primary, S2 not primary] it returns false on reaching S2. getScoreDefinition throws if a
	 * dependency ID is not loaded.
	 */
	private boolean hasOnlyPrimaryDependencies ( int nScoreIndex)
		throws SKM90DataNotFoundException
	{
		Vector ScrIDSubList = ScoreData[nScoreIndex].getDependencyID23s("SCR");
		if (ScrIDSubList == null)
			return ( true);
	
		for ( int SubIndex = 0 ; SubIndex < ScrIDSubList.size(); SubIndex++)
		{
			ScoreDefinition scrDefinition = getScoreDefinition( (String)ScrIDSubList.elementAt( SubIndex));
			if ( scrDefinition.getPrimaryScore() == false)
				return ( false); // a non-primary was found.
		}

		return ( true);
	}
	/**
	 * Scans every loaded score, including this one, for a child link to this score's ID; a single
	 * match means it is not a root.
	 */
	private boolean isNotChildOfAnyScore ( int nIndex)
		throws SKM90DataNotFoundException
	{
		String strScoreId23 = ScoreData[nIndex].getComponentId23();

		for ( int index = 0; index < iScoreComponentCount; index++)
			if ( ScoreData[index].isThisScoreID23AChild( strScoreId23) == true)
				return ( false);	
		return ( true);
	}
	/**
	 * Splits the trigger's non-primary scores three ways: those that depend only on primaries go
	 * straight into the result, unreferenced ones become tree roots, and the rest wait in a
	 * candidate list. Each root's SCR dependency tree is then walked from its deepest generation
	 * upward. Any non-primary ID not already present is appended, so scores found deeper in the
	 * tree enter the result before those above them. IDs are compared case-insensitively, so "s1"
	 * and "S1" count once.
	 */
	private Vector buildOrderedSecondaryScores( int nTrigIndex)

   			throws SKM90DataNotFoundException
   	{
	   	Vector varrstrOrderedSecondaryScoreId23s = new Vector();
	
	   	Vector varrstrPrimaryCandidatesId23s = new Vector();
	   	Vector varrstrTreeCandidateRootsId23s = new Vector();
	   	
	   	
	   	for ( int index = 0; index <  iScoreComponentCount; index++)
	   	{
		   	if ((ScoreData[index].getTriggerIndex() == nTrigIndex) &&
			   	(!ScoreData[index].getPrimaryScore()))
			{
				if (hasOnlyPrimaryDependencies(index) == true)
				{
					// It's a secondary score. 
					varrstrOrderedSecondaryScoreId23s.addElement (ScoreData[index].getComponentId23());
				}
				else
				{
					// It could be a root for a Tree but some other score is pointing at it
					// therefore it is not a root derived from that particular tree. This happens in the case of nested tree.
					// one tree is a subset of another tree.
					// Therefore it can be confirmed as a tree-root only if it is not a child of another score. 
					if ( isNotChildOfAnyScore( index) == true)
						varrstrTreeCandidateRootsId23s.addElement (ScoreData[index].getComponentId23()); 	
					else
						varrstrPrimaryCandidatesId23s.addElement (ScoreData[index].getComponentId23()); 	
				}
			}
	   	}

	   	// Consider the Trees
	   	for ( int treecount = 0; treecount < varrstrTreeCandidateRootsId23s.size(); treecount++)
	   	{
	   		// A fresh tree per root, held in the field because buildScoreTree adds nodes to it.
	   		tree = new SKMScoreTree();
			SKMScoreNode rootNode = new SKMScoreNode( (String)varrstrTreeCandidateRootsId23s.elementAt( treecount));
	
			try
			{
		   		tree.setRoot( rootNode);
		   		// Now recursively build the whole tree.
		   		buildScoreTree( rootNode);
	   		}
	   		catch ( SKM90Exception e)
		   	{
			   	// Any failure while building the tree is re-thrown as not-found, tagged with the
			   	// root ID.
			   	throw new SKM90DataNotFoundException ("Exception in Constructing Score Tree for " + varrstrTreeCandidateRootsId23s.elementAt( treecount) + ":" + e.getMessage());
	   		}
		   	int count = tree.getGenerationCount();
		   	// Generations run from getGenerationCount down to 1, so deeper dependencies are
		   	// appended first.
		   	for (int index = count; index > 0; index--)
		   	{
			   	Vector generation = tree.getGeneration(index);
			   	if ( null != generation)
			   	{
				   	for (int indexChild = 0; indexChild < generation.size(); indexChild++)
				   	{
					   	boolean bIsNew = true;
		
					   	String strScoreId23 = ((SKMScoreNode)generation.elementAt(indexChild)).getScoreId23();
					   	// Primary scores are never placed in the secondary ordering.
					   	if (getScoreDefinition(strScoreId23).getPrimaryScore() == false)
					   	{
					   		for (int index2=0; index2 < varrstrOrderedSecondaryScoreId23s.size(); index2++)
	
						   		if ( strScoreId23.equalsIgnoreCase( (String)varrstrOrderedSecondaryScoreId23s.elementAt( index2)))
							   	{
								   	bIsNew = false;
								   	break;
							   	}
	
						   	if (bIsNew)
						   	{
						   	   	varrstrOrderedSecondaryScoreId23s.addElement (strScoreId23);
						   	   	// Once placed through a tree, the ID leaves the candidate list.
						   	   	varrstrPrimaryCandidatesId23s.removeElement( strScoreId23); /* Just In Case It existed*/	   	   
						   	}
						}
				   	}
			   	}
		   	}
		   	// Cleared so that no root's nodes reach the next tree.
		   	tree = null;
	   	} // each tree root			

	   	return (varrstrOrderedSecondaryScoreId23s);
	}
	/**
	 * Adds each SCR dependency as a child node and recurses depth-first. Recursion stops only at
	 * scores with no SCR dependencies, so dependency chains are expected to be acyclic. A score
	 * reached through two parents is added under each of them.
	 */
	private void buildScoreTree( SKMScoreNode rootNode)
		throws SKM90ObjectTypeException, SKM90DataNotFoundException, SKM90DataFormatException,
			   SKM90DataValueException
	{
		if ( null == rootNode)
		{
			throw new SKM90ObjectTypeException("Invalid (null) parameter: ScoreNode expected");
		}
	
		ScoreDefinition scoredef = getScoreDefinition( rootNode.getScoreId23());
		Vector scrIDSubList = scoredef.getDependencyID23s( "SCR");
		if ( null == scrIDSubList)
			return;
	
		for ( int index = 0; index < scrIDSubList.size(); index++)
		{
			String childScoreID = (String)scrIDSubList.elementAt( index);
			SKMScoreNode childNode = new SKMScoreNode( childScoreID);
			tree.addNode( rootNode, childNode);
			buildScoreTree( childNode);
		}
	   
		return;
	}
	/**
	 * For each component type (COL, TRF, SCR), a count query sizes the ID array and a list query
	 * fills it. QC simulation pairs are then read. Last, one definition per ID is built, each
	 * given the connection. A list query must not return more rows than its count query reported,
	 * or the array write goes out of bounds.
	 */
	private void loadComponents(Connection con, String tpcid, String[] Score23)
		 throws SKM90DataNotFoundException, SKM90DataFormatException
	{
		ResultSet rs = null;
		Statement stmt = null;
		InterfaceSKMDbInterface dbInterface = null;
		String query;
		int index;
			
		int QCSimulationCount = 0;
		try 
		{
			dbInterface = new SKMDbInterface();
			// One Statement serves every query, so each ResultSet is closed before the next
			// executeQuery.
			stmt = con.createStatement();
			query = dbInterface.buildScoreTemplateComponentTypeCountQuery(tpcid, TPCID23, "COL");
		 	rs = stmt.executeQuery(query);

		 	if (null != rs)
		    	if (rs.next())
            		iCollectionComponentCount= rs.getInt(1);
		 	rs.close();
			strarrCollectionComponentId23s = new String[iCollectionComponentCount];	 
		  	// The fetch size is only a hint, set to the expected row count.
		  	stmt.setFetchSize(iCollectionComponentCount);
		  
		 	query = dbInterface.buildScoreTemplateComponentTypeQuery (tpcid, TPCID23, "COL");
		 	rs = stmt.executeQuery(query);

		 	index = 0;
		 	while (null != rs)
		 	{
		     	if (rs.next())
			 		strarrCollectionComponentId23s[index++] = new String(rs.getString(1));
		 		else
		     		break;	
		 	}
		 	rs.close();
		
		 	query = dbInterface.buildScoreTemplateComponentTypeCountQuery(tpcid, TPCID23, "TRF");
		 	rs = stmt.executeQuery(query);

		 	if (null != rs)
		    	if (rs.next())
				    iTransformerComponentCount= rs.getInt(1);
		 	rs.close();
			strarrTransformerComponentId23s = new String[iTransformerComponentCount];	 
		  	stmt.setFetchSize(iTransformerComponentCount);
		  
		 	query = dbInterface.buildScoreTemplateComponentTypeQuery (tpcid, TPCID23, "TRF");
		 	rs = stmt.executeQuery(query);

		 	index = 0;
		 	while (null != rs)
		 	{
		     	if (rs.next())
			 		strarrTransformerComponentId23s[index++] = new String(rs.getString(1));
		 		else
		     		break;	
		 	}
		 	rs.close();
                     // A null Score23 uses the unfiltered count and list queries; otherwise both
                     // are filtered by it.
                     if(Score23 == null)
                    {    
		 	query = dbInterface.buildScoreTemplateComponentTypeCountQuery(tpcid, TPCID23, "SCR");
		 	rs = stmt.executeQuery(query);

		 	if (null != rs)
		    	if (rs.next())
            		iScoreComponentCount = rs.getInt(1);
		 	rs.close();
			strarrScoreComponentId23s = new String[iScoreComponentCount];	 
		  	stmt.setFetchSize(iScoreComponentCount);
		  
			query = dbInterface.buildScoreTemplateComponentTypeQuery (tpcid, TPCID23, "SCR");
		 	rs = stmt.executeQuery(query);

		 	index = 0;
		 	while (null != rs)
		 	{
		     	if (rs.next())
			 		strarrScoreComponentId23s[index++] = new String(rs.getString(1));
		 		else
		     		break;	
		 	}
		 	rs.close();
                   } 
                    else
                    {
                       query = dbInterface.buildScoreTemplateComponentTypeCountQuery(tpcid, TPCID23, "SCR",Score23);
		 	rs = stmt.executeQuery(query);

		 	if (null != rs)
		    	if (rs.next())
            		iScoreComponentCount = rs.getInt(1);
		 	rs.close();
			strarrScoreComponentId23s = new String[iScoreComponentCount];	 
		  	stmt.setFetchSize(iScoreComponentCount);
		  	query = dbInterface.buildScoreTemplateComponentTypeQuery (tpcid, TPCID23, "SCR",Score23);
		 	rs = stmt.executeQuery(query);

		 	index = 0;
		 	while (null != rs)
		 	{
		     	if (rs.next())
			 		strarrScoreComponentId23s[index++] = new String(rs.getString(1));
		 		else
		     		break;	
		 	}
		 	rs.close();
                    }                   
                    qcSimulations = new SKMQCSimulations()  ;
		 	
		 	// The query is keyed by the template ID and the first six characters of TPCID23, so
		 	// TPCID23 must be at least six characters long.
		 	query = dbInterface.buildQCSimulationsQuery  ( tpcid,TPCID23.substring(0,6));
		 	rs = stmt.executeQuery(query);
		 	
		 	// First pass only counts rows; each pair takes two rows, so for example 7 rows give
		 	// Count 3.
		 	while (null != rs)
		 	{
		 		if (rs.next())
		 		QCSimulationCount =QCSimulationCount +1;
		 		else
		 		break;
		 	}
		 	rs.close();
		 	int Count= QCSimulationCount / 2 ;
              qcSimulations.setCount(Count)   ;
		  
		 	// The same query is run again for the second pass that reads the pairs.
		 	rs = stmt.executeQuery(query);
		 	
		 	float nGroupSequence = 0;
		 	float nScoreIsPrimary = 0;
		 	String strScoreID23 = null;
		 	String strPrimeScrID =null;
	        String strSecondScrID =null;
	        int m = 0;
	        int nPrimarySeq = 0;
	        int nSecondarySeq = 0;
	        int nPrimaryRcd =0;
 	        int nSecondaryRcd =0;
		 	// Each row holds a group sequence, a score ID and a primary flag. Once one primary and
		 	// one secondary are held, their sequences must match, and they are stored as pair m.
		 	// Rows (1,A,1),(1,B,0) give pair 0 = A,B, while (1,A,1),(2,B,0) print an
		 	// out-of-sequence message and stop. A second primary read before any secondary
		 	// replaces the first.
		 	while (null != rs)
		 	{
		     	if (rs.next())
		     	{
		     		// Reading stops with a message as soon as m exceeds Count.
		     		if (m > Count)
		     		{
		     	     	System.out.println("Error: Too many results--greater than count.");
		     	     	break;
		     	    }
			 		nGroupSequence = rs.getFloat(1);

		     	    // A null score ID is stored as an empty string.
		     	    if ( rs.getString(2) != null)
			 	 	  strScoreID23 = new String(rs.getString(2));
		     	    else
		     	       strScoreID23 = new String("");
		     	     	
		     	    // The flag is truncated to an int, so 1.7 counts as primary and 0.9 does not.
		     	    nScoreIsPrimary = (int)rs.getFloat(3);
	 		     	if (nScoreIsPrimary == 1)
	 		     	{
	 		     		strPrimeScrID = strScoreID23;
	                    nPrimaryRcd = 1;
	                    nPrimarySeq =(int) nGroupSequence;
	 		     	}
	 		     	else
	 		     	{
	                     strSecondScrID = strScoreID23;
	                     nSecondaryRcd = 1;
	                     nSecondarySeq =(int) nGroupSequence;	 		     		
	 		     	}
                    
	                 if (nPrimaryRcd == 1 && nSecondaryRcd ==1)
	                 {
	                 	if (nPrimarySeq == nSecondarySeq)
		 		     	{
		 		     		qcSimulations.addScoreIds ( m,strPrimeScrID  , strSecondScrID   );
                         m+=1;
	                        nPrimaryRcd=0;
	 		                nSecondaryRcd=0;
		 		     		}
		 		     	else
	 		     		{
	 		     			 System.out.println("Error: pair " + m + " out of sequence");
	                         break;
	 		     		}	                	                    	 
	                    }  		     			 			
                  
		 	 	}
		 		else
		     		break;	
		 	}
			// Definitions are built only after all ID queries finish, and each definition
			// constructor receives the connection.
			CollectionData = new CollectionDefinition[iCollectionComponentCount];
  			for ( index = 0; index < iCollectionComponentCount; index++)
	  			CollectionData[index] = new SKMCollectionDefinition (con, tpcid, strarrCollectionComponentId23s[index]);
	
  			TransformerData = new TransformerDefinition[iTransformerComponentCount];
	  		for ( index = 0; index < iTransformerComponentCount; index++)
		  		TransformerData[index] = new SKMTransformerDefinition( con, tpcid, strarrTransformerComponentId23s[index]);

			ScoreData = new ScoreDefinition[iScoreComponentCount];
  			for ( index = 0; index < iScoreComponentCount; index++)
	  			ScoreData[index] = new SKMScoreDefinition (con, tpcid, strarrScoreComponentId23s[index]);
		}
		catch (SQLException sqle)
		{
	 		// SQL failures are re-thrown as not-found, with the vendor error code prefixed to the
	 		// message.
	 		throw new SKM90DataNotFoundException( sqle.getErrorCode() + ":" + sqle.getMessage());
		}
		finally
		{
	 		// Close failures are ignored here so they cannot hide an exception already in flight.
	 		if (rs != null)
			{
				try
				{
					rs.close();
				}
				catch (Exception e)
				{
				}
			}
	
	 		if (stmt != null)
			{
				try
				{
					stmt.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}
	/**
	 * Builds the requested score IDs and adds every score they reference, directly or through
	 * others. It assigns virtual IDs to the scores of each spec step, marks duplicates, and then
	 * pulls score, collection, filter-attribute and transformer data from the spec map into the
	 * arrays. It also derives the new and extra component lists. The definitions are built from
	 * this in-memory data.
	 */
	private void loadComponentsWithVirtualKeys(Connection con, String strTemplateId,String[] Score23List,String[] NewScore23List,ItemTableDefinition[] ItemTables,CTEParametersDefinition[] cteParameters, String[] TestLetters)
		 throws SKM90DataNotFoundException, SKM90DataFormatException, SKM90DataValueException
	{
		 int index;
		 String Score23s[] = null;
		 
		 Vector extraScore23s= new Vector();
		 String tpc_prefix=null;	
		// With test letters, each ID keeps characters 0-13 and 17-22 of the first listed ID and
		// puts the letter in between; letters {"AAA","BBB"} give two IDs that differ only in
		// characters 14-16.
		if(TestLetters!=null && TestLetters.length>0)
		{
			Score23s = new String[TestLetters.length];
			String tpc = Score23List[0].substring(0,14);
			String form = Score23List[0].substring(17,23);
			for(int q=0;q<TestLetters.length;q++)
			{
				Score23s[q] = tpc + TestLetters[q] + form; 
			}
		}
		else
			Score23s = Score23List;
			
		// Collects the referenced scores of every requested ID, each added once.
		for(int i = 0;i < Score23s.length; i++){
		    tpc_prefix=Score23s[i].substring(0,14);
		    String scoreID23_suffix=Score23s[i].substring(17,23);
		    Vector extra= getReferencedScoreIds(con,Score23s[i]);
		    for(int p=0;p<extra.size();p++)
			{
				if(!extraScore23s.contains(extra.get(p)))
			    		extraScore23s.add(extra.get(p));
		    	}
		 }
		 
		// Drops referenced IDs that were also requested, so no ID appears twice in the complete
		// list.
		for(int i = 0;i < Score23s.length; i++){
		    for(int p=0;p<extraScore23s.size();p++)
			{
				if(Score23s[i].equals(extraScore23s.get(p)))
			    		extraScore23s.remove((String)extraScore23s.get(p));
		    	}
		    	
		}
		// Requested IDs come first, followed by the extra referenced ones.
		String[] completeScore23s = new String[Score23s.length+extraScore23s.size()];
		int counter=0;
		for(int t=0;t<Score23s.length;t++)
		{
			completeScore23s[counter]=Score23s[t];
			counter=counter+1;
		}
		for(int t=0;t<extraScore23s.size();t++)
		{
			completeScore23s[counter]=(String)extraScore23s.get(t);
			counter=counter+1;
		}
				
		SKMVirtualKey m_KeyMap=null;
		try
		{		
			m_KeyMap= new SKMVirtualKey(completeScore23s);
		}
		catch(Exception e)
		{
			// Any failure building the key map is re-thrown as not-found.
			throw new SKM90DataNotFoundException("Could not intialize virtual score spec map: " + e.getMessage());
		}

		SKMScoreSpec m_SpecMap=null;
	 	try
	 	{
	     	m_SpecMap = new SKMScoreSpec(con,strTemplateId,completeScore23s, NewScore23List, ItemTables,cteParameters,TestLetters);
	 	}
	 	catch(Exception e)
	 	{
			throw new SKM90DataNotFoundException("Could not cache score specs: " + e.getMessage());
		}
		
			//Actual ScoreID23 mapping begins here		
			String strNewKEY=null;
				
			// In each step, every score except the last gets a fresh key; its virtual ID is
			// characters 0-13, the key, "SCR", then characters 14-16, and the mapping is recorded.
			// The last score keeps characters 0-16, adds "SCR" and characters 20-22, and takes the
			// step's report flag. In a three-score step, indexes 0 and 1 get new keys.
			for (int i=0;i<m_SpecMap.getSize();i++)
			{  
	     		for(int l=0; l<m_SpecMap.getSpecStep(i).getSize()-1; l++)
	   	        {			          
	     			strNewKEY = m_KeyMap.getNextFreeKey();
				 	String strVirtualScoreID23 = new String( m_SpecMap.getSpecStep(i).getId23(l).substring(0,14) + strNewKEY + "SCR"+ m_SpecMap.getSpecStep(i).getId23(l).substring(14,17));
	         	 	m_SpecMap.getSpecStep(i).setId23Virt( l, strVirtualScoreID23);            
				 	m_KeyMap.mapKey ( strNewKEY, strVirtualScoreID23, m_SpecMap.getSpecStep(i).getId23(l), null);
			    }
			    
			    int nLastIndex = m_SpecMap.getSpecStep(i).getSize()-1; 
				String strVirtualScoreID23 = new String( m_SpecMap.getSpecStep(i).getId23(nLastIndex).substring(0,17) + "SCR"+ m_SpecMap.getSpecStep(i).getId23(nLastIndex).substring(20,23));
		        m_SpecMap.getSpecStep(i).setId23Virt( nLastIndex, strVirtualScoreID23);        
		        m_SpecMap.getSpecStep(i).setReportFlag(nLastIndex,m_SpecMap.getReportFlag(i));
	
			}
	
	     	// Runs after all virtual IDs are set; the duplicate marks it leaves are what the later
	     	// loops test to skip entries.
	     	m_SpecMap.resolveReferences();
         	m_SpecMap.markDupFilterAttributes();
	        m_SpecMap.markDupTransformerAttributes();
			
			// Now work with each Spec Step and load the arrays of data to create the Collection Definitions and Score Definitions
	       
			// Score Definitions first - we need the definition to get the number of filter sets.  
			// scores are straight process
			
			iScoreComponentCount = m_SpecMap.getSpecStepCount();
		 	strarrScoreComponentId23s = new String[iScoreComponentCount];

		 	index = 0;
		 	for ( int i = 0; i < m_SpecMap.getSize(); i++)
		 	{
				if (m_SpecMap.getSpecStep(i) != null)
				for (int j =0; j < m_SpecMap.getSpecStep(i).getSize(); j++)
			    	strarrScoreComponentId23s[index++] = m_SpecMap.getSpecStep(i).getId23Virt( j); 
		 	}
				   		
		   	// Get The collection Component Count
		   	iCollectionComponentCount = m_SpecMap.getCollectionCount();
			int nFilterCount = iCollectionComponentCount;
			strarrCollectionComponentId23s = new String[iCollectionComponentCount];
		   		
		   	String[] strarrCollectionVirtGws = new String [nFilterCount];
		   	String[] strarrCollectionFlts = new String [nFilterCount];
		   	boolean[] barrCollectionItemList = new boolean[iCollectionComponentCount];
		   		
		   	index = 0;
		   	for ( int i = 0; i < m_SpecMap.getSize(); i++)
		   	{
				if (m_SpecMap.getSpecStep(i) != null)
					for (int j = 0; j < m_SpecMap.getSpecStep(i).getSize();j++)
				   		if (m_SpecMap.getSpecStep(i).getScoreSpecCol(j)!=null) // some spec steps have no collection spec for j
			   			{
		            		for(int k =0 ;k < m_SpecMap.getSpecStep(i).getScoreSpecCol(j).getSize(); k++)
		           	        {
					            	if(!m_SpecMap.getSpecStep(i).getScoreSpecCol(j).isDupColAtr())
					            	{
					           	    	strarrCollectionVirtGws[index]= m_SpecMap.getSpecStep(i).getScoreSpecCol(j).getCollectionVirt(k);
					               		strarrCollectionFlts[index]= m_SpecMap.getSpecStep(i).getScoreSpecCol(j).getFilterVirt(k);
		                       			if(m_SpecMap.getSpecStep(i).getScoreSpecCol(j).getFilAttr(k)!=null)
		                           			barrCollectionItemList[index]= m_SpecMap.getSpecStep(i).getScoreSpecCol(j).getFilAttr(k).isItemList();
	                			        if(strarrCollectionVirtGws[index]!= null)
	                			            index++;
            				}
            			}
			   		}
			}
			// Only the entries actually kept are counted.
			iCollectionComponentCount= index;
            nFilterCount = index;
            strarrCollectionComponentId23s = new String[iCollectionComponentCount];
		   		 
            String[] strarrCollectionVirtFlts = new String [nFilterCount];
            boolean[] barrItemListFlags = new boolean[iCollectionComponentCount];
            int indexnew = 0;
            
            // Every slot below the first-pass index already holds a gateway, so this pass copies
            // them in order and indexnew ends equal to the count.
            for(index=0; index < iCollectionComponentCount; index++)
            {
    		   	if (strarrCollectionVirtGws[index] != null )
    		   	{
   		        	strarrCollectionComponentId23s[ indexnew] = strarrCollectionVirtGws[ index];
   		            strarrCollectionVirtFlts[ indexnew] = strarrCollectionFlts[index];
   		            barrItemListFlags[ index] = barrCollectionItemList[index];
   		            indexnew++;
    		   	}
            }
            iCollectionComponentCount = indexnew;
	     		
            // We need the number of filter attributes
	     	int m_nFilterAttributeCount = 0;
	     		
	     	m_nFilterAttributeCount = m_SpecMap.getFilterAttributeCount();
             
            // Rows start at index -1 and advance once per non-duplicate collection entry; columns
            // start from 0 in each row.
            String strarrFilterIdAttributes [][] = new String[ iCollectionComponentCount][m_nFilterAttributeCount];
            int indexRow = -1;
           	int indexAttr = 0;
           	int nMaxAttr = 0;
		 
	    	// Now we loop through it again to get the subscript of Attributes - now the Virtual component has its own list which is a copy standard Filter Attributes
           	for ( int i=0; i < m_SpecMap.getSize(); i++)
            {
	            {
	            	if (m_SpecMap.getSpecStep(i) != null)
	            		for (int j=0; j < m_SpecMap.getSpecStep(i).getSize();j++)
	               		if (m_SpecMap.getSpecStep(i).getScoreSpecCol(j)!=null) // some spec steps have no collection spec for j
	            		{
						 	for(int k=0; k < m_SpecMap.getSpecStep(i).getScoreSpecCol(j).getSize(); k++)
	            	  	 	{
					          	if(!m_SpecMap.getSpecStep(i).getScoreSpecCol(j).isDupColAtr())
					            {
				                 	indexRow++;
				                 	indexAttr = 0;
					            	 	if(m_SpecMap.getSpecStep(i).getScoreSpecCol(j).getFilAttr(k)!=null)
					                	{			                
								            for(int l=0;l<m_SpecMap.getSpecStep(i).getScoreSpecCol(j).getFilAttr(k).getSize();l++)
								            {
					                		 	strarrFilterIdAttributes[indexRow][indexAttr]= m_SpecMap.getSpecStep(i).getScoreSpecCol(j).getFilAttr(k).getFilterAttribute(l);
					                		 	indexAttr++;
					                		 	// nMaxAttr records the widest row actually filled.
					                		 	if (indexAttr > nMaxAttr)
					                		 		nMaxAttr = indexAttr;
					       	         		}
                 	         		   	} //if getfilattr null
			                 	}
            		        } //for k
            
	   		        } //for j
            	 	}
       	  	}
			// Columns are trimmed to the widest used row; a spec count of 10 with a widest row of
			// 3 gives 3 columns.
			m_nFilterAttributeCount=nMaxAttr;
		            
            String strFilterAttributes [][] = new String[ iCollectionComponentCount][m_nFilterAttributeCount];	        
            
            for ( int i=0; i < iCollectionComponentCount; i++)
            {
	        	for(int k=0; k < m_nFilterAttributeCount; k++)
               	{   
	        		strFilterAttributes[i][k]=strarrFilterIdAttributes[i][k];
	        	}
	        		
	        }
		
	    	strarrFilterIdAttributes = null;
	    	
            // For each score with a transformer spec, the theta type is copied onto the step, and
            // then the ID and attribute ref of each non-null, non-duplicate entry are collected.
            iTransformerComponentCount = m_SpecMap.getTransformerTrnCount();
	     	String[] strarrTransformerVirtIds = new String[ iTransformerComponentCount];
		    String[] strarrTransformerVirtAttrRef = new String[ iTransformerComponentCount];
	     	
			
	     	index = 0;
	     	for (int i = 0; i < m_SpecMap.getSize(); i++)
			{
		    	if (m_SpecMap.getSpecStep(i) != null)
					for (int j =0; j < m_SpecMap.getSpecStep(i).getSize(); j++)
					if ( m_SpecMap.getSpecStep(i).getScoreSpecTrn(j) != null)
			    	{
		            	int theta=m_SpecMap.getSpecStep(i).getScoreSpecTrn(j).getThetaType(3);
			    		m_SpecMap.getSpecStep(i).setThetaType(j,theta);	    		
			    		for(int k=0; k < m_SpecMap.getSpecStep(i).getScoreSpecTrn(j).getSize(); k++)
		            	{
		            		if(m_SpecMap.getSpecStep(i).getScoreSpecTrn(j).getVirtId(k)!= null)
		            		{
			            	   	if(!m_SpecMap.getSpecStep(i).getScoreSpecTrn(j).isTrnDup(k))
		    	         	 	{				            		
				            		strarrTransformerVirtIds[index] = m_SpecMap.getSpecStep(i).getScoreSpecTrn(j).getVirtId(k);
				      	            strarrTransformerVirtAttrRef[index] = m_SpecMap.getSpecStep(i).getScoreSpecTrn(j).getAtrId(k);
				                  	index=index+1;
				                 }
				              
			             	}
		             	}    		
			    	}
			}

			// Compacting keeps the order, and every collected slot already holds an ID.
			iTransformerComponentCount=index;
			strarrTransformerComponentId23s = new String[ iTransformerComponentCount];
		    String[] strarrVirtTransformerAttrs = new String[ iTransformerComponentCount];
			    
		    index = 0;
		    for (int i =0;i<iTransformerComponentCount;i++)
			{
		    	if(strarrTransformerVirtIds[i]!=null)
		    	{
			    	strarrTransformerComponentId23s[index]=strarrTransformerVirtIds[i];
		            strarrVirtTransformerAttrs[index]= strarrTransformerVirtAttrRef[i];
		            index=index+1;
		       	}
			}
		    
		    iTransformerComponentCount=index;
		 	
	        newComponentList = new Vector();
	        extraComponentList = new Vector();
	        
	        // Derived component IDs are the first six characters of NewScore23List[0], then a
	        // table or attribute ref, then "001"; NewScore23List must be non-empty.
	        tpc_prefix= new String( NewScore23List[0].substring(0,6));
	        
	        for(int u=0;u<NewScore23List.length;u++)
	        {
	        	newComponentList.add(NewScore23List[u]);
	        }
	        
	     	for ( int i = 0; i < m_SpecMap.getSize(); i++)
	     	   	if (m_SpecMap.getSpecStep(i) != null)
	     	   	{

	     		 	for (int j = 0; j < m_SpecMap.getSpecStep(i).getSize(); j++)
			     	{
				     	if (m_SpecMap.getSpecStep(i).getScoreSpecCol(j) != null)
				     	{
				     		for(int k=0; k<m_SpecMap.getSpecStep(i).getScoreSpecCol(j).getSize();k++)
	     		        	{	
						        if(!m_SpecMap.getSpecStep(i).getScoreSpecCol(j).isDupColAtr())
			     		        {
				     		  		if(m_SpecMap.getSpecStep(i).getScoreSpecCol(j).getTableRef(k) != null )
					     		 	{
				     					String strComponentID23=tpc_prefix+m_SpecMap.getSpecStep(i).getScoreSpecCol(j).getTableRef(k)+"001";
				     					// An ID goes to the extra list only if neither list holds
				     					// it yet, and it is added to the new list at most once.
				     					if(!newComponentList.contains(strComponentID23) && !extraComponentList.contains(strComponentID23))
				     					{
				     	   	 	 	 			extraComponentList.add(strComponentID23);
				     					}
				     					if(!newComponentList.contains(strComponentID23))
				     					 		newComponentList.add(strComponentID23);		
					     		  	}
				     			}//IsDUplicate condition
				      		}
				      		
				      	}
			     	}

	     	   	}
	     	
	     	// Transformer attribute refs produce component IDs by the same rule as table refs.
	     	for(int h=0;h<strarrVirtTransformerAttrs.length;h++)
	     	{
	     		String strComponentID23=tpc_prefix+strarrVirtTransformerAttrs[h]+"001";
	     	    if(!newComponentList.contains(strComponentID23) && !extraComponentList.contains(strComponentID23))
	     	     	extraComponentList.add(strComponentID23);
				if(!newComponentList.contains(strComponentID23))
	     	     	newComponentList.add(strComponentID23);
	     	}
	     		
	    	// This part populates the definitions.  
	    	
	     	CollectionData = new CollectionDefinition[iCollectionComponentCount];
	     		
	     	int Count = 0;
			// Each row was filled from column 0 upward, so its non-null filter attributes are at
			// the front, and copying the first Count columns takes exactly those.
			for (int i=0;i<iCollectionComponentCount; i++)
		    {
			   	Count = 0;
				for ( int k=0; k < strFilterAttributes[i].length; k++)
				   	if (strFilterAttributes[i][k] != null)
			   	    	Count++;

			   	String[] strarrFilterAttrs = new String[Count];

			   	for ( int k=0; k < Count; k++)
			   	  	strarrFilterAttrs[k] = strFilterAttributes[i][k];
	
			   	CollectionData[i] = new SKMCollectionDefinition(strarrCollectionComponentId23s[i], strarrCollectionVirtFlts[i], strarrFilterAttrs, barrItemListFlags[i]);
		    }

	     	TransformerData = new TransformerDefinition[iTransformerComponentCount];
			for (int q=0;q<iTransformerComponentCount; q++)
	  			TransformerData[q] = new SKMTransformerDefinition(strarrTransformerComponentId23s[q],strarrVirtTransformerAttrs[q]);
	     		
	     	ScoreData = new ScoreDefinition[iScoreComponentCount];

	     		
	     	// Score definitions follow the same step and position order as
	     	// strarrScoreComponentId23s, each built from its step and its position j.
	     	index = 0;
	     	for ( int i = 0; i < m_SpecMap.getSize(); i++)
	     	{
	     		for (int j = 0; j < m_SpecMap.getSpecStep(i).getSize(); j++)
	     			ScoreData[index++] = new SKMScoreDefinition( m_SpecMap.getSpecStep(i).getId23Virt(j), m_SpecMap.getSpecStep(i), j);
	     	}
		
	}
	/**
	 * Returns the first score whose ID matches by isComponentIdEqual, or throws naming the
	 * template.
	 */
	public ScoreDefinition getScoreDefinition (String Score23)
		throws SKM90DataNotFoundException
	{
		for ( int index = 0; index < iScoreComponentCount; index++)
			if ( ScoreData[index].isComponentIdEqual(Score23) == true)
				return ScoreData[index];

		throw new SKM90DataNotFoundException ("Score Component " + Score23 + " was not found in Score Template " + TPCID23);
	}
	/**
	 * A null value or one not exactly three characters long returns null instead of throwing;
	 * otherwise characters 14-16 of each score ID are compared, so "007" matches the first ID with
	 * 007 in that position.
	 */
	public ScoreDefinition getScoreDefinitionByScoreNum (String strScoreNum)
		throws SKM90DataNotFoundException
	{
		if ((null == strScoreNum) || (strScoreNum.length() != 3))
			return ( null);	

		for ( int index = 0; index < iScoreComponentCount; index++)
			if ( ScoreData[index].getComponentId23().substring(14,17).equals(strScoreNum.substring(0,3)) == true)
				return ScoreData[index];

		throw new SKM90DataNotFoundException ("Score Number " + strScoreNum + " was not found in Score Template " + TPCID23);

	}

	/**
	 * Same first-match scan over collections, throwing when none matches.
	 */
	public CollectionDefinition getCollectionDefinition (String Score23)
		throws SKM90DataNotFoundException
	{
		for ( int index = 0; index < iCollectionComponentCount; index++)
			if ( CollectionData[index].isComponentIdEqual(Score23) == true)
				return CollectionData[index];
			
		
		throw new SKM90DataNotFoundException ("Collection Component " + Score23 + " was not found in Score Template " + TPCID23);

	}
	/**
	 * Same first-match scan over transformers, throwing when none matches.
	 */
	public TransformerDefinition getTransformerDefinition ( String Score23)

		throws SKM90DataNotFoundException
	{
		for ( int index = 0; index < iTransformerComponentCount; index++)
			if ( TransformerData[index].isComponentIdEqual(Score23) == true)
				return TransformerData[index];

		throw new SKM90DataNotFoundException ("Transformer Component " + Score23 + " was not found in Score Template " + TPCID23);
	}

	public Vector getOrderedSecondaryScores(int TriggerIndex)
		throws SKM90DataNotFoundException
   	{
	   	// TriggerIndex must be 0 to 5; any other value throws ArrayIndexOutOfBoundsException.
	   	return varrstrOrderedSecondaryScoreId23List[TriggerIndex];
   	}

   	/**
   	 * Returns the non-theta scores tied to the collection, or null rather than an empty vector
   	 * when there are none.
   	 */
   	public Vector getPrimaryScoreIDsbyCollectionID ( String Score23)
   		throws SKM90DataNotFoundException
   	{
	   	Vector varrstrScoreIDs = null;

	   	for ( int index = 0; index < iScoreComponentCount; index++)
		{
		   	if (ScoreData[index].isCollectionEqual(Score23)== true)
		   	{
			   	if (ScoreData[index].getAISThetaScore() == false)
		   		{
				   	if (varrstrScoreIDs == null)
					   	varrstrScoreIDs = new Vector();		

			   		varrstrScoreIDs.addElement( ScoreData[index].getComponentId23());
				}
		   	}
		}

	   	return varrstrScoreIDs;
   	}

	/**
	 * Returns the single theta score of the collection, null when there is none, and throws on a
	 * second.
	 */
	public String getAisThetaScoreIDbyCollectionID ( String Score23)
		throws SKM90DataNotFoundException
	{
		String strScoreId23 = null;

		for ( int index = 0; index < iScoreComponentCount; index++)
		{
		   	if (ScoreData[index].isCollectionEqual(Score23)== true)
		   	{
			   	if (ScoreData[index].getAISThetaScore() == true)
			   	{
				   	if (strScoreId23 != null)
				   	{
					   	// Multiple Theta Definitions are NOT allowed in the template.
					   	throw new SKM90DataNotFoundException ( "Multiple Theta AIS Score Definitions detected in Collection " + Score23);
				   	}

				   	strScoreId23 = new String ( ScoreData[index].getComponentId23());
				}
			}
		}

		return strScoreId23;
	}


	public String[] getCollectionGatewayId23s()
	{
		// The internal array itself is returned, so any change a caller makes alters this object.
		return strarrCollectionComponentId23s;
	}

	public int getCollectionGatewayCount()
	{
		return iCollectionComponentCount;
	}
	 /**
	  * Copies the list into a new array; the list exists only after the virtual-key load.
	  */
	 public String[] getNewComponentList(){
	
	  String[] components = new String[newComponentList.size()];
		 
	  for(int i = 0; i < newComponentList.size(); i++) {
	   components[i] = (String)newComponentList.get(i);
	  }
	  return components;
	 }
	 public int getNewComponentListCount(){
	  return newComponentList.size();
	 }
	 public String[] getExtraComponeList(){
	  
	  String[] components = new String[extraComponentList.size()];
		 
	  for(int i = 0; i < extraComponentList.size(); i++) {
	   components[i] = (String)extraComponentList.get(i);
	  }
	  return components;
	 }
	 public int getExtraComponentListCount(){
	  return extraComponentList.size();
	 }
	 /**
	  * Filled only by loadComponents.
	  */
	 public SKMQCSimulations getQCSimulationScrs(){        
		  return qcSimulations;
	  }
	/**
	 * Queries the distinct type-X reference numbers of a score, formatted as three digits with
	 * leading zeros, so ref_no 7 becomes "007". Each number is placed between the score's
	 * characters 0-13 and 17-22 to form a referenced ID, which is added once and then queried the
	 * same way. The recursion ends only where no references remain, so reference chains are
	 * expected to be acyclic.
	 */
	private Vector getReferencedScoreIds(Connection conn,String scoreID)
		throws SKM90DataNotFoundException
	{ 
		ResultSet rs = null; 
		PreparedStatement stmt = null; 
		String query= null; 
		Vector v= new Vector(); 
		String tpc_prefix=scoreID.substring(0,14); 
		String scoreID23_suffix=scoreID.substring(17,23); 
				 
		try{ 
			query="select distinct to_char(ref_no,'FM099') as ref_no from skr.scr_spec_ref where scr_spec_id23 = ? " 
					+ "and ref_typ = 'X' "; 
			stmt= conn.prepareStatement(query); 
			stmt.setString(1, scoreID); 
			
			rs= stmt.executeQuery(); 
			while (null != rs) { 
				if (rs.next()) { 
					String refNo= rs.getString("ref_no");
					String referec= new String(tpc_prefix + refNo + scoreID23_suffix); 
					if(!v.contains(referec))
						v.add(referec); 
					// The nested call opens its own statement while this result set is still open.
					Vector tempRef= getReferencedScoreIds(conn,referec); 
					for(int q=0;q<tempRef.size();q++)
					{if(!v.contains(tempRef.get(q)))
				    		v.add(tempRef.get(q)); 
					}
				} 
				else { 
					break; 
				} 
			} 
		} 
		catch (SQLException sqle) { 
			throw new SKM90DataNotFoundException(sqle.getErrorCode() + ":" + sqle.getMessage()); 
		} 
		finally { 
			if (rs != null) { 
				try { 
					rs.close(); 
				} 
				catch (Exception e) { 
				} 
			} 

			if (stmt != null) { 
				try { 
					stmt.close(); 
				} 
				catch (Exception e) { 
				} 
			} 

		} 
		return v; 
	} 	 
}
