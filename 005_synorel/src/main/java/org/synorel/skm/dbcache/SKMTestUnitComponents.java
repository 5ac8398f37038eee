package org.synorel.skm.dbcache;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.synorel.skm.dbtable.TestUnit;
import org.synorel.skm.exception.SKM90DataFormatException;
import org.synorel.skm.exception.SKM90DataNotFoundException;
import org.synorel.skm.exception.SKM90DataValueException;
import org.synorel.skm.exception.SKM90Exception;
import org.synorel.skm.util.StringInput;

/*
 * This class provides an in-memory cache of all the components associated with a Test Unit.
 * This cache class exposes 'getter' methods that retrieve pieces of this information.
 */

public class SKMTestUnitComponents implements Serializable, TestUnitCache
{
  private static final long serialVersionUID = 0L;
  private String sTUNID23;
  private String sPKGID23;
  private String[] strarrTestComponentId23List;
  protected ItemTableDefinition[] ItemTableData;
    private CTEParametersDefinition[] CTEData;
    private IRTParametersDefinition[] IRTData;
  private WeightedTableDefinition[] WTBData;
    private ConversionTableDefinition[] CNVData;
    private CATBlob[] CATData;
    private StatExtractDefinition[] StatExtract;
    private CRScoringRule[] ScoringRule;
  protected SKMTestTPCComponents TPCData;
  private SKMPPTTableDefinition PPTTableData;
  private String[] parmSpecs;
  private boolean loadBlobComponents=true;
  private List DNSItems;
  private boolean qcLock;
  private String PINId;
  protected Map sessionFormSectionComponents;

  /*
   * Protected Default Constructor
   */
  protected SKMTestUnitComponents()
  {
  }

  /*
   * Class Constructor
   *
   * Description:
   *   This function loads the component data into the cache
   *
   * Parameter List:
   *   Connection conn - database connection
   *   String strSchemaName - database schema name
   *   String TUNID23 - Test Unit ID
   *   boolean loadBlobComponents - whether XSE and XCR components are loaded
   *
   */
  public SKMTestUnitComponents (Connection conn, String strSchemaName,
				String TUNID23, boolean loadBlobComponents) throws
				SKM90DataNotFoundException,
				SKM90DataFormatException,
			        SKM90DataValueException
  {
  
      // The flag must be set before cacheComponents runs, because it decides whether XSE and XCR
      // components are counted and loaded.
      this.loadBlobComponents=loadBlobComponents;
      // sTUNID23 must be set first, since every query in cacheComponents is built from it.
      setPKG_TUNId(conn, strSchemaName, TUNID23);

      strarrTestComponentId23List= null;
      ItemTableData = null;
      CTEData = null;
      IRTData = null;
      WTBData = null;
      CNVData = null;
      TPCData = null;
      CATData = null;
      StatExtract = null;
      DNSItems = null;
      PPTTableData = null;
      cacheComponents(conn,strSchemaName,null);
  }//end constructor

  
/*
 * Class Constructor
 *
 * Description:
 *   This function loads the component data into the cache
 *
 * Parameter List:
 *   Connection conn - database connection
 *   String strSchemaName - database schema name
 *   String TUNID23 - Test Unit ID
 *
 */
public SKMTestUnitComponents (Connection conn, String strSchemaName,
				                     String TUNID23) throws SKM90DataNotFoundException,
					SKM90DataFormatException,
				                    SKM90DataValueException
{
this(conn, strSchemaName, TUNID23, true);
}//end constructor
  
  @Override
  public boolean equals(Object obj) {
	  // Equality and hashCode use only the test unit ID, so two caches for the same unit are equal
	  // even if they were loaded with different options. A non-SKMTestUnitComponents argument
	  // throws ClassCastException.
	  return sTUNID23.equals(((SKMTestUnitComponents)obj).sTUNID23);
  }

  @Override
  public int hashCode() {
	  return sTUNID23.hashCode();
  }
  
  @Override
  public String toString() {
	  return "SKMTestUnitComponents: TUN ID=" + sTUNID23 + ", PKG ID=" + sPKGID23; 
  }

  /*
   * Class Constructor with parm specs
   *
   * Description:
   *   This function loads the component data into the cache
   *
   * Parameter List:
   *   Connection conn - database connection
   *   String strSchemaName - database schema name
   *   String TUNID23 - Test Unit ID
   *   String[] parmSpecs - parm specs
   *
   */
  public SKMTestUnitComponents (Connection conn, String strSchemaName,
				                     String TUNID23, String [] parmSpecs) throws SKM90DataNotFoundException,
					SKM90DataFormatException,
				                    SKM90DataValueException
  {
    // This constructor leaves loadBlobComponents at its default of true, so XSE and XCR components
    // are always loaded.
    setPKG_TUNId(conn, strSchemaName, TUNID23);

    strarrTestComponentId23List= null;
    ItemTableData = null;
    CTEData = null;
    IRTData = null;
    WTBData = null;
    CNVData = null;
    TPCData = null;
    CATData = null;
    StatExtract=null;
    PPTTableData=null;
    cacheComponents(conn,strSchemaName,parmSpecs);
  }//end constructor

  
  /**
   * Sets the test unit id, package id and QC lock from the test unit record.
   * Subclasses may override this.
   * @param conn
   * @param strSchemaName
   * @param TUNID23
   * @throws SKM90DataNotFoundException
   * @throws SKM90DataFormatException
   * @throws SKM90DataValueException
   */
  protected void setPKG_TUNId(Connection conn, String strSchemaName,String TUNID23)
  	throws SKM90DataNotFoundException,SKM90DataFormatException, SKM90DataValueException
  {
	try {
		TestUnit tu = new TestUnit(conn, strSchemaName, TUNID23);
		sTUNID23 = tu.getTUNId();
		sPKGID23 = tu.getPKGId();
		qcLock = tu.isQCLockON();
	} catch (SQLException e) {
		// Any database error while reading the test unit record is reported as not-found and keeps
		// the SQL error code in the message.
		throw new SKM90DataNotFoundException(e.getErrorCode() + ":" + e.getMessage());
	}
  }
  
/*
 * Method Name: cacheComponents
 *
 * Description:
 *   This private function loads the component data into appropriate
 *   arrays.
 *
 * @param conn- Database connection parameter
 * @param strSchemaName - Schema Name parameter
 * @param parmSpecs - Parm Specs parameter
 * @throws SKM90DataFormatException
 * @throws SKM90DataNotFoundException
 * @throws SKM90DataValueException
 */
private void cacheComponents(Connection conn, String strSchemaName, String [] parmSpecs)
	throws SKM90DataFormatException,
	SKM90DataNotFoundException,
	SKM90DataValueException
{
  int itbcount = 0;
  int ctecount = 0;
  int irtcount = 0;
  int wtbcount = 0;
  int cnvcount = 0;
  int catcount = 0;
  int xsecount = 0;
  int xcrcount = 0;
  int ppcount = 0;
  ResultSet rs = null;
  Statement stmt = null;

  this.parmSpecs=parmSpecs;

  try
  {
    int TestComponentCount = 0;
    InterfaceSKMDbInterface idb = new SKMDbInterface();
    final String strSQLCMD =idb.buildTestUnitComponentListCountQuery(strSchemaName, sTUNID23);

    stmt = conn.createStatement();
    rs = stmt.executeQuery(strSQLCMD);

    if((null != rs) && (rs.next()))
    {
        TestComponentCount = rs.getInt(1);
    }

    rs.close();

    // Slot 0 always holds the test unit's own ID, so the array has one more slot than the count
    // query returned; the component rows fill slots 1 onward.
    strarrTestComponentId23List = new String[TestComponentCount + 1];
    strarrTestComponentId23List[0] = sTUNID23;
    stmt.setFetchSize(strarrTestComponentId23List.length-1);
    rs = stmt.executeQuery(idb.buildTestUnitComponentListQuery(strSchemaName, sTUNID23));

    int pos = 1;

    // If the list query returns more rows than the count query reported, pos runs past the array
    // end and throws ArrayIndexOutOfBoundsException, which the SQLException handler below does not
    // catch.
    while((null != rs) && (rs.next()))
    {
      strarrTestComponentId23List[pos] = new String( rs.getString(1) );
      // Characters 17 to 19 of a 23-character component ID carry the component type, for example
      // "ITB" or "CNV". A shorter ID throws StringIndexOutOfBoundsException, which is not caught
      // here.
      String strCmpType = strarrTestComponentId23List[pos].substring(17,20);
      
      // This first pass only counts each type so the typed arrays can be sized exactly before any
      // component is built. CTB and ITB share one count because both go into ItemTableData.
      if (strCmpType.equalsIgnoreCase("CTB") || strCmpType.equalsIgnoreCase("ITB")) itbcount++;
      else if (strCmpType.equalsIgnoreCase("CTE")) ctecount++;
      else if (strCmpType.equalsIgnoreCase("IRT")) irtcount++;
      else if (strCmpType.equalsIgnoreCase("WTB")) wtbcount++;
      else if (strCmpType.equalsIgnoreCase("CNV")) cnvcount++;
      else if (strCmpType.equalsIgnoreCase("CAT")) catcount++;
      else if (strCmpType.equalsIgnoreCase("XSE")) {
	  // XSE and XCR are counted only when blob loading is on, so their arrays stay empty
	  // otherwise; the second pass must keep the same condition or it would write past the end.
	  if (loadBlobComponents) xsecount++;
       } else if (strCmpType.equalsIgnoreCase("XCR")) {
          if (loadBlobComponents) xcrcount++;
      }  else if (strCmpType.equalsIgnoreCase("PPT")) ppcount++;
     pos++;
    }

  }
  catch(SQLException sqle)
  {
    throw new SKM90DataNotFoundException( sqle.getErrorCode() + ":" + sqle.getMessage() );
  }
  finally
  {
    if (rs != null) try { rs.close(); } catch (Exception ignore) { }
    if (stmt != null) try { stmt.close(); } catch (Exception ignore) { }
  }

  // At most one stat extract and one PPT table are allowed per test unit; getStatExtract returns
  // only the first element, and PPTTableData holds a single object.
  if (xsecount >1 ) throw new SKM90DataValueException("Found " + Integer.toString(xsecount)+" StatExtractDefinition components.");
  if (ppcount>1) throw new SKM90DataValueException("Found "+ppcount+" PPT Table components.");
  ItemTableData = new ItemTableDefinition[itbcount];
  CTEData = new CTEParametersDefinition[ctecount];
  IRTData = new IRTParametersDefinition[irtcount];
  WTBData = new WeightedTableDefinition[wtbcount];
  CNVData = new ConversionTableDefinition[cnvcount];
  CATData = new CATBlob[catcount];
  StatExtract=new StatExtractDefinition [xsecount];
  ScoringRule = new CRScoringRule[xcrcount];

  int itbloc = 0;
  int cteloc = 0;
  int irtloc = 0;
  int wtbloc = 0;
  int cnvloc = 0;
  int catloc = 0;
  int xseloc = 0;
  int xcrloc = 0;
  Vector scorespeclist = null;//non-null means Score Spec
  // Slot 0 is the test unit ID itself, so its type is matched here like any other entry; a "TUN"
  // type falls through every branch and builds nothing.
  for(int i = 0; i < strarrTestComponentId23List.length; i++)
  {
    try
    {
      // Each array index advances only for its own type, so after the loop every index equals its
      // count from the first pass unless the list changed in between.
      String strCmpType = strarrTestComponentId23List[i].substring(17,20);
      if (strCmpType.equalsIgnoreCase("CTB") || strCmpType.equalsIgnoreCase("ITB"))
      {
        ItemTableData[itbloc] = new SKMItemTableDefinition (conn, strSchemaName, sTUNID23, strarrTestComponentId23List[i]);
        itbloc++;
      }
        else if (strCmpType.equalsIgnoreCase("CTE"))
        {
          CTEData[cteloc] = new SKMCTEParametersDefinition (conn, strSchemaName, strarrTestComponentId23List[i]);
          cteloc++;
        }
      else if (strCmpType.equalsIgnoreCase("IRT"))
      {
          IRTData[irtloc] = new SKMIRTParametersDefinition (conn, strSchemaName, strarrTestComponentId23List[i]);
          irtloc++;
      }
      else if (strCmpType.equalsIgnoreCase("CAT"))
      {
          CATData[catloc] = new SKMCATBlob(conn, strSchemaName, strarrTestComponentId23List[i]);
	  catloc++;
      }
      else if (strCmpType.equalsIgnoreCase("XSE"))
      {
	 if (loadBlobComponents) {
		  StatExtract[xseloc] = new SKMStatExtractDefinition(conn, strSchemaName, strarrTestComponentId23List[i]);
		  xseloc++;
	  }
      }
      else if (strCmpType.equalsIgnoreCase("XCR")) 
      {
	 if (loadBlobComponents) {
		ScoringRule[xcrloc]=new SKMCRScoringRule(conn, strSchemaName, sTUNID23, strarrTestComponentId23List[i]);
		xcrloc++;
	  }
      }
      else if (strCmpType.equalsIgnoreCase("WTB"))
      {
          WTBData[wtbloc] = new SKMWeightedTableDefinition (conn, strSchemaName, strarrTestComponentId23List[i]);
          wtbloc++;
      }
      else if (strCmpType.equalsIgnoreCase("CNV"))
      {
          CNVData[cnvloc] = new SKMConversionTableDefinition (conn, strSchemaName, strarrTestComponentId23List[i]);
          cnvloc++;
      }
      else if (strCmpType.equalsIgnoreCase("TPC"))
      {
    	//TPCData will be in the list only if Score Template. Score Spec has no TPC in the list.
    	//in Score Spec case, the constructor creates TPC components from SR, SS, FCT and so on.
        TPCData = new SKMTestTPCComponents (conn, strSchemaName, strarrTestComponentId23List[i],parmSpecs);
      }
      else if (strCmpType.equalsIgnoreCase("SPC")) 
      {
    	  // Score Spec IDs are only collected here; they are turned into TPC components after the
    	  // loop, once item tables and CTE data are loaded, because that constructor takes them as
    	  // inputs.
    	  if (scorespeclist==null) scorespeclist=new Vector();
    	  scorespeclist.add(strarrTestComponentId23List[i]);
      }
      else if (strCmpType.equalsIgnoreCase("PPT")) {
   	  PPTTableData = new SKMPPTTableDefinition(conn, strSchemaName, strarrTestComponentId23List[i]);
      } else if (strCmpType.equalsIgnoreCase("SES") || strCmpType.equalsIgnoreCase("TST") || strCmpType.equalsIgnoreCase("TSP")) {
    	   // SES, TST and TSP definitions go into a map keyed by component ID, which the form and
    	   // section lookups below search later.
    	   loadSessionFormSectionComponents(conn, strSchemaName, strarrTestComponentId23List[i]);
      }
       
    } 
    catch(SKM90Exception ex)
    {
      // Every failure while building one component is reported as data-not-found and names that
      // component, so the whole cache fails if any single component cannot load.
      throw new SKM90DataNotFoundException( "Unable to cache Component: " + strarrTestComponentId23List[i] + " : " +  ex.getMessage());
    }
    catch(Exception ex)
    {
      throw new SKM90DataNotFoundException( "Unable to cache Component: " + strarrTestComponentId23List[i] + " : " +  ex.getMessage());
    }
  }
  
  //if TPC is null, it must be in Score Spec;
  if (TPCData==null && scorespeclist==null) throw new SKM90DataNotFoundException("No Scoring Template or Score Spec Associated to Test Unit "+sTUNID23);
  // Score Spec path: a TPC is assembled from the collected specs, and the component list is
  // replaced by the one it returns, so later lookups by ID see the new list.
  if (TPCData==null && scorespeclist!=null) {	//Help Score Spec
	//We need Navigate the Primary and Seconary relationships from TPC
	//based on dependencies sections and relations sections.
	String[] speclist=new String[scorespeclist.size()];
		for (int i=0; i<scorespeclist.size();i++) speclist[i]=new String((String)scorespeclist.get(i));
		TPCData = new SKMTestTPCComponents (conn, strSchemaName, speclist
				, strarrTestComponentId23List                , ItemTableData, CTEData, parmSpecs);
		// strarrTestComponentId23List is reassigned here, so methods that scan it, such as
		// getTransformedComponent, search the extended list rather than the one read from the
		// database.
		strarrTestComponentId23List = TPCData.getNewComponentList();
		TPCData.buildOrderedSecondaryScoreVectors();
		//now add weight table and conversiontable to WTBData and CNVData;
		String [] extralist=TPCData.getExtraComponeList();
		// Extra components are counted first so the weighted and conversion arrays can be grown
		// once by exactly that many.
		int tmpwtbcount=0;
		int tmpcnvcount=0;
		for (int k=0; k<extralist.length; k++)
		{
			String strCmpType = extralist[k].substring(17,20);
			if (strCmpType.equalsIgnoreCase("WTB")) tmpwtbcount ++;
			if (strCmpType.equalsIgnoreCase("SPC")) {
			}
			if (strCmpType.equalsIgnoreCase("CNV")) tmpcnvcount ++;			
		}
		// The new arrays keep the existing entries in their first slots, and the extra tables are
		// written after them. For example, with 2 loaded WTBs and 1 extra, tempwtb has length 3
		// and the extra goes to index 2.
		WeightedTableDefinition[] tempwtb=new WeightedTableDefinition[WTBData.length+tmpwtbcount];
		ConversionTableDefinition[] tempcnv= new ConversionTableDefinition[CNVData.length+tmpcnvcount];
		// Writing starts at wtbloc and cnvloc, which equal the current lengths of WTBData and
		// CNVData after the main loop, so the appended tables do not overwrite the copied ones.
		int curwtb=wtbloc;	
		int curcnv=cnvloc;	
		for (int k=0; k<extralist.length; k++)
		{
			String strCmpType = extralist[k].substring(17,20);
	      	  if (strCmpType.equalsIgnoreCase("WTB"))
	  	      {
	  	    	  tempwtb[curwtb] = new SKMWeightedTableDefinition (conn, strSchemaName, extralist[k]);
	  	    	  curwtb++;
	  	      }
			if (strCmpType.equalsIgnoreCase("CNV"))
	  	      {
	  	    	  tempcnv[curcnv] = new SKMConversionTableDefinition (conn, strSchemaName, extralist[k]);
	  	    	  curcnv++;
	  	      }
		}//end extra list
		// The old arrays are replaced only when extras were found; otherwise the original arrays,
		// possibly empty, are kept.
		if (tempwtb.length>WTBData.length) {
			for (int k=0; k<WTBData.length; k++) tempwtb[k]=WTBData[k];
			WTBData=tempwtb;
		}
		if (tempcnv.length>CNVData.length) {
			for (int k=0; k<CNVData.length; k++) tempcnv[k]=CNVData[k];
			CNVData=tempcnv;
		}
	} // end help score spec
  	// The PIN lookup runs after all components are cached, and it runs for both the template path
  	// and the score-spec path.
  	PINId = findPinComponentId(conn, strSchemaName);
  }



/**
 * Description:
 *   Checks if String is the same as the Test Unit ID
 *
 * @param strtunid - Test Unit ID
 * @return boolean
 */
public boolean isTestUnitIdEqual(String strtunid)
{
	// The type is read from characters 17 to 19. A TUN ID is compared ignoring case, while a PKG
	// ID is compared exactly; any other type never matches.
	String tnttyp = strtunid.substring(17,20);

	if (tnttyp.equals("TUN"))
		return (sTUNID23.equalsIgnoreCase(strtunid));
	else if (tnttyp.equals("PKG"))
	{
		if (sPKGID23 == null)
			return false;
		return sPKGID23.equals(strtunid);
	}
	else
		return false;
}

/*
 * Method Name: getMatchingWeightedSumTable
 *
 * Description:
 *   This function checks the cached Weighted Sum Tables to see
 *   if any of them match the input parameter.
 *
 * Parameter List:
 *   String componentId - Component ID
 *
 * Throws SKM90DataNotFoundException
 */
public WeightedTableDefinition getMatchingWeightedSumTable(String componentId)
    throws SKM90DataNotFoundException
{
  for(int i = 0; i < WTBData.length; i++)
  {
    if ( WTBData[i].isComponentIdEqual(componentId) )
    {
       return WTBData[i];
    }
  }

  return null;
}

/*
 * Method Name: getCTEParameters
 *
 * Description:
 *   This function checks the cached CTE Component objects to see
 *   if any of them match the input parameter.
 *
 * Parameter List:
 *   String componentId - Component ID
 *
 * Throws SKM90DataNotFoundException
 */
public CTEParametersDefinition getCTEParameters(String componentId)
     throws SKM90DataNotFoundException
{
  for(int i = 0; i < CTEData.length; i++)
  {
    if ( CTEData[i].isComponentIdEqual(componentId) )
    {
        return CTEData[i];
    }
  }
 return null;
}


/*
 * Method Name: getCATBlob
 *
 * Description:
 *   This function checks the cached CATBlob objects to see
 *   if any of them match the input parameter.
 *
 * Parameter List:
 *   String componentId - Component ID
 *
 * Throws SKM90DataNotFoundException
 */
public CATBlob getCATBlob(String componentId)
     throws SKM90DataNotFoundException
{
  for(int i = 0; i < CATData.length; i++)
  {
    if ( CATData[i].isComponentIdEqual(componentId) )
    {
        return CATData[i];
    }
  }
 return null;
}

public StatExtractDefinition getStatExtract() throws SKM90DataNotFoundException
{ //at most only one
  // Returns null when no stat extract was loaded, including when blob loading was turned off.
  if (StatExtract.length==0) return null;
  return StatExtract[0];
}

public CRScoringRule [] getScoringRules() throws SKM90DataNotFoundException
{ //can be empty
  return ScoringRule;
}


public String [] getParmSpecs() throws SKM90DataNotFoundException {

  return parmSpecs;
}
 
public SKMPPTTableDefinition getPPTData() throws SKM90DataNotFoundException {
	return PPTTableData;
}

/**
 * getIRTParameters
 *
 * This function checks the cached IRT objects to see
 * if any of them match the input parameter.
 *
 * @param componentId - Component ID
 * @return IRTParametersDefinition
 * @throws SKM90DataNotFoundException
 * @throws SKM90DataFormatException
 */
public IRTParametersDefinition getIRTParameters(String componentId)
         throws SKM90DataNotFoundException,
                       SKM90DataFormatException
{
  for(int i = 0; i < IRTData.length; i++)
  {
    if ( IRTData[i].isComponentIdEqual(componentId) )
    {
      return IRTData[i];
    }
  }

 return null;
}


/*
 * Method Name: getCNVParameters
 *
 * Description:
 *   This function checks the cached CNV objects to see
 *   if any of them match the input parameter.
 *
 * Parameter List:
 *   String componentId - Component ID
 *
 * Throws SKM90DataNotFoundException
 */
public ConversionTableDefinition getCNVParameters(String componentId)
     throws SKM90DataNotFoundException
{
  for(int i = 0; i < CNVData.length; i++)
  {
    if ( CNVData[i].isComponentIdEqual(componentId) )
    {
      return CNVData[i];
    }
  }

 return null;
}

/*
 * Method Name: getItemTableParameters
 *
 * Parameter List:
 *   String componentId - Component ID
 *
 * Throws SKM90DataNotFoundException
 */
public ItemTableDefinition getItemTableParameters
  (String componentId) throws SKM90DataNotFoundException
{
  for(int i = 0; i < ItemTableData.length; i++)
  {
    if ( ItemTableData[i].isComponentIdEqual(componentId) )
    {
      return ItemTableData[i];
    }
  }
  // Unlike the other lookups, which return null when nothing matches, item table lookups throw, so
  // the attribute-pair methods below never see null.
  throw new SKM90DataNotFoundException( componentId + " was not found in " + this.getTestUnitID23());
}

/**
 * getItemTableComponentId23 - returns CTB or ITB component id 23
 *
 * @param componentId
 * @return String
 * @throws SKM90DataNotFoundException
 */
public String getItemTableComponentId23(String componentId) 
    throws SKM90DataNotFoundException
{
    for(int i = 0; i < ItemTableData.length; i++)
        {
                if ( ItemTableData[i].isComponentNameEqual(componentId) )
                {
                   return ItemTableData[i].getComponentId23();
                }
        }

      throw new SKM90DataNotFoundException(
   	    "Item Table Name " + componentId + " was not found in TUN " + this.getTestUnitID23());
}

public ItemTableDefinition [] getAllItemTableParameters() throws SKM90DataNotFoundException {
  // The cached array itself is returned, so a caller's changes alter this cache.
  return ItemTableData;	//this is obj. not copy.
}

public int getAllItemTableIDsSize(){
	if(ItemTableData==null) return 0;
	return ItemTableData.length;
}
public String [] getAllItemTableIDs() {
    if(ItemTableData==null) return null;
  
    String [] idarr=new String [ItemTableData.length];

    for(int i = 0; i < ItemTableData.length; i++)
      idarr[i]=ItemTableData[i].getComponentId23();
  
  	return idarr;
}


/*
 * Method Name: getItemTableAttrValuePairs
 *
 * Description
 *   This function retrieves the Attribute Value 
 *   Pairs from the associated Item Table.
 *
 * Parameter List:
 *   String componentId - Component ID
 *
 * Throws SKM90DataNotFoundException
 */
public Vector getItemTableAttrValuePairs
  (String componentId) throws SKM90DataNotFoundException
{
  return getItemTableParameters(componentId).getAttrValuePairs();
}

/*
 * Method Name: getItemAttrValuePairs
 *
 * Description
 *   This function retrieves the Attribute Value 
 *   Pairs for an individual Item on an Item Table.
 *
 * Parameter List:
 *   String componentId - Component ID
 *   String strItemId - Item Name
 *
 * Throws SKM90DataNotFoundException
 */
public Vector getItemAttrValuePairs(String componentId,String strItemId)
          throws SKM90DataNotFoundException
{
  return getItemTableParameters(componentId).getItemAttrValuePairs(strItemId);
}

/*
 * Method Name: getScoreTemplateID23
 *
 * Description
 *   This function retrieves the locally locate Scoring Template 
 *   associated with this Test Unit.
 *
 * Throws SKM90DataNotFoundException
 */
public String getScoreTemplateID23() throws SKM90DataNotFoundException
{
  for(int i = 0; i < strarrTestComponentId23List.length; i++)
  {
    String cmptyp = strarrTestComponentId23List[i].substring(17,20);
    if(cmptyp.equalsIgnoreCase("TPC"))
      return strarrTestComponentId23List[i];
  }

  throw new SKM90DataNotFoundException
       ( "Unable to find Score Template in Test Unit " + sTUNID23);
}

/*
 * Method Name: getTransformedComponent
 *
 * Description
 *   This function retrieves the component ID of a transformed
 *   component, first by the whole wildcard ID, then by its
 *   first 20 characters followed by a wildcard.
 *
 * Parameter List:
 *  strComponentId - the whole TRF/SPC wilcard ID to be transformed
 *  Throws SKM90DataNotFoundException
 */
public String getTransformedComponent(String strComponentId)
    throws SKM90DataNotFoundException
{
  StringInput sCid = new StringInput(strComponentId);
  for (int i=0; i<strarrTestComponentId23List.length; i++) {

	  if (sCid.isWildcardMatched(strarrTestComponentId23List[i])) 
		  return  strarrTestComponentId23List[i];
  }
  // The fallback keeps the first 20 characters of the ID and replaces the last three with a
  // wildcard. The argument must be at least 20 characters long.
  sCid = new StringInput(strComponentId.substring(0,20)+"%%%");
  for (int i=0; i<strarrTestComponentId23List.length; i++) {

	  if (sCid.isWildcardMatched(strarrTestComponentId23List[i])) 
		  return  strarrTestComponentId23List[i];
  }
  throw new SKM90DataNotFoundException( "Unable to find Transformer Component "
    + strComponentId + " in Test Unit " + sTUNID23);
}
  /*
 * getOrderedSecondaryScores
 * Returns the ordered secondary scores for the given primary score
 **/
public Vector getOrderedSecondaryScores(int primary)
   throws  SKM90DataNotFoundException 
{
      return TPCData.getOrderedSecondaryScores(primary);
}


public Vector getPrimaryScoreIDsbyCollectionID(String cltn_id) throws SKM90DataNotFoundException {
    return  TPCData.getPrimaryScoreIDsbyCollectionID(cltn_id);	
}
public String getAISThetaScoreIDbyCollectionID(String cltn_id) throws SKM90DataNotFoundException {
     return  TPCData.getAisThetaScoreIDbyCollectionID(cltn_id);
}

public ScoreDefinition getScoreDefinition(String scoreid) 
	throws SKM90DataNotFoundException
{
	return TPCData.getScoreDefinition(scoreid);
}
	
public CollectionDefinition getCollectionDefinition(String cltid) throws SKM90DataNotFoundException
{
	return TPCData.getCollectionDefinition(cltid);
}

public TransformerDefinition getTransformerDefinition(String trfid) throws SKM90DataNotFoundException	
{
	return TPCData.getTransformerDefinition(trfid);
}


public String [] getCollectionGatewayId23s() {
	return TPCData.getCollectionGatewayId23s();
}

public int getCollectionGatewayCount(){
	return TPCData.getCollectionGatewayCount();
}

public SKMQCSimulations getQCSimulationScrs(){
	return TPCData.getQCSimulationScrs();
}


public String getTestUnitID23() {
	return sTUNID23;
}

public ScoreDefinition getScoreDefinitionByScoreNum(String scrnum)
throws SKM90DataNotFoundException{
	return TPCData.getScoreDefinitionByScoreNum(scrnum);
}

public String getOriginTestPkgId23() {
	return sPKGID23;
}

/*
 * getComponentId23FromTestUnit
 * Description:
 *    This gets the componentid23 of any component
 *    on this test unit if it exists.
 * @param componentIdt - Component ID
 * @param componentType - Component type
 * @return String
 */
public String getComponentId23FromTestUnit(String componentIdt, String componentType)
throws SKM90DataNotFoundException{
	// Characters 6 to 13 hold the short component ID compared here, and characters 17 to 19 hold
	// the type; both comparisons ignore case.
	for (int i=0; i< strarrTestComponentId23List.length;i ++)
		if (componentType.equalsIgnoreCase(strarrTestComponentId23List[i].substring(17,20)) &&
			componentIdt.equalsIgnoreCase(strarrTestComponentId23List[i].substring(6,14)))
			return strarrTestComponentId23List[i];
			throw new SKM90DataNotFoundException("Unable to locate "+componentIdt +
					" of type "+componentType+" in test unit "+getTestUnitID23());
}

/**
 * @return Returns the dNSItems.
*/
public List getDNSItems() {
	return DNSItems;
}

/* returns true if the QC lock of this test unit is on */ 
public boolean isTestUnitQCLockON() {
	return qcLock;
}

/**
 * Description:
 *   Returns ID PIN component 
 */
public String getPinId() {
  return PINId;
}

/*
 * This gets available FORM component id for given section
 * by searching among TST objects for one containing it.
 */
public String getFormComponentId23ForSection(String sectionid) {
	return findSessionComponentId("TST",sectionid);
}

/*
 * This gets available SECTION PARENT component id for given item table
 * by searching among TSP objects for one containing it.
 */
public String getSectionComponentId23ForItemTable(String itmtblid) {
	return findSessionComponentId("TSP",itmtblid);
}

private String findSessionComponentId(String comptyp, String kid) {
	String formsecid=null;
	if (sessionFormSectionComponents != null) {
		Iterator itr = sessionFormSectionComponents.keySet().iterator();
		while (itr.hasNext()) {
			formsecid = (String) itr.next();
			// HashMap order is not defined, so when several parents contain the child, which one
			// is returned is not fixed; getParentIdsForChildId returns all of them.
			if (formsecid.substring(17,20).equals(comptyp) && ((ComponentDefinition) sessionFormSectionComponents.get(formsecid)).isChild(kid)) {
				return formsecid;
			}
		}
	}
	return null;
}

public ArrayList getParentIdsForChildId(String comptyp, String kid) {
	String formid=null;
	ArrayList parentids = new ArrayList();
	if (sessionFormSectionComponents != null) {
		Iterator itr = sessionFormSectionComponents.keySet().iterator();
		while (itr.hasNext()) {
			formid = (String) itr.next();
			if (formid.substring(17,20).equals(comptyp) && ((ComponentDefinition) sessionFormSectionComponents.get(formid)).isChild(kid)) {
				parentids.add(formid);
			}
		}
	}
	return parentids;
}
/**
 * Description:
 *   sets the DNS Items associated with the PIN, if there is a PIN
 * @param conn
 * @param strSchemaName
 */
protected void loadDNSItemsForPIN(Connection conn, String strSchemaName)
throws SQLException
{

Statement stmt = null;
ResultSet rs = null;


try
{
//get PIN for the TUN
	SKMDbInterface idb = new SKMDbInterface();
idb.setSKRSchemaName(strSchemaName);
final String strSQLCMD = idb.buildTestUnitPinComponentListQuery(strSchemaName, sTUNID23);
stmt = conn.createStatement();
rs = stmt.executeQuery(strSQLCMD);
String pinId = null;
// Only the last row is kept, so with several PINs the one chosen depends on query order. This
// differs from findPinComponentId, which picks the highest number.
while(rs.next())
{
pinId = rs.getString(1);
}
rs.close();
stmt.close();
//only check for DNS items if there is a PIN
if (pinId != null){
//parse the DNS items from the PIN
final String strSQLCMD2 = idb.getDNSItemsForPIN("'"+pinId+"'");
stmt = conn.createStatement();
rs = stmt.executeQuery(strSQLCMD2);
String DNSItemString = null;
while(rs.next())
{
DNSItemString = rs.getString(1);
}
rs.close();
stmt.close();
//create the array of DNS Items if we got some
if (DNSItemString != null){
//parse DNS items string into a list of items
DNSItems = new ArrayList();
// The list is split on commas, for example "A,B,C" becomes A, B and C. A leading comma makes
// indexOf return 0 and ends the loop early, so the rest is added as one item.
int index = DNSItemString.indexOf(",");
while (index > 0){
String item = DNSItemString.substring(0,index);
DNSItemString = DNSItemString.substring(index+1);
DNSItems.add(item);
index = DNSItemString.indexOf(",");
}
if (index < 0){
//add the last item.
DNSItems.add(DNSItemString);
}
}//end if there are DNS Items in the PIN
}//end if this test unit contains a PIN
}
finally
{
if (rs != null) try { rs.close(); } catch (Exception ignore) { }
if (stmt != null) try { stmt.close(); } catch (Exception ignore) { }
}
}

/*
 * Returns the PIN component id with the highest number, or null if there is none.
 */
private String findPinComponentId(Connection conn, String strSchemaName)
	throws SKM90DataNotFoundException
{
	String sPinId23=null;
	 int pinmaxnum =0;
	 int tempmaxn =0;
	 String tmpid=null;
	  ResultSet rs = null;
	  Statement stmt = null;

	  try
	  {
	    InterfaceSKMDbInterface idb = new SKMDbInterface();
	    final String strSQLCMD =idb.buildTestUnitPinComponentListQuery(strSchemaName, sTUNID23);

	    stmt = conn.createStatement();
	    rs = stmt.executeQuery(strSQLCMD);

	    while((null != rs) && (rs.next()))
	    {
	    	tmpid = new String( rs.getString(1) );
	    	// Characters 20 to 22 must be digits; the PIN with the largest number wins. A PIN
	    	// numbered 0 is never chosen, because the running maximum starts at 0.
	    	tempmaxn=new Integer(tmpid.substring(20,23));
	    	if (tempmaxn>pinmaxnum){
	    		pinmaxnum=tempmaxn;
	    		sPinId23=tmpid;
	    	}
	    } //end while
	  }
	  catch(SQLException sqle)
	  {
	    throw new SKM90DataNotFoundException( sqle.getErrorCode() + ":" + sqle.getMessage() );
	  }
	  finally
	  {
	    if (rs != null) try { rs.close(); } catch (Exception ignore) { }
	    if (stmt != null) try { stmt.close(); } catch (Exception ignore) { }
	  }
	  return sPinId23;
}

protected void loadSessionFormSectionComponents(Connection conn, String schemaname, String componentId23) 
	throws SQLException 
{
// The map is created lazily, so it stays null when the unit has no SES, TST or TSP components; the
// lookups above check for that.
if (sessionFormSectionComponents == null)
	sessionFormSectionComponents = new HashMap();
ComponentDefinition componentD = new ComponentDefinition(conn, schemaname, componentId23);
sessionFormSectionComponents.put(componentId23, componentD);
}

}//end SKMTestUnitComponents
