package org.synorel.skm.dbcache;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.synorel.skm.exception.SKM90DataFormatException;
import org.synorel.skm.exception.SKM90DataNotFoundException;
import org.synorel.skm.exception.SKM90DataValueException;

/**
  * This class contains information for all of the scoring spec steps
  * defined for an exam
  *
  * It uses the db connection and skm tables to populate itself.
  */

public class SKMScoreSpec
{
	private final int maxSpecCount        = 1000;
	private int size;

	private String[]		id23s;
	private String[]		names;
	private String[]		nameLabels;
	private String[]		descs;
	private String[]		reportFlags;
	private SKMScoreSpecStep[]		specSteps;		// Ref: entire score spec hierarchy

    // Constructor for use by DB Cache Data Architecture
    public SKMScoreSpec(Connection conn, String prdCde, String[] scrSpecId23, String[] auxSpecId23, ItemTableDefinition[] stbdef, CTEParametersDefinition[] ctbdef, String[] coneStepNos)
    throws SKM90DataNotFoundException, SKM90DataFormatException, SKM90DataValueException
	{
        // The check uses >= so at most 999 spec ids are accepted, though the temporary arrays hold
        // 1000.
        if (scrSpecId23.length >= maxSpecCount)
        {
            throw new SKM90DataValueException("too many specs, max is " + maxSpecCount);
        }

		// temporary arrays
		String[] strarrId23    = new String[maxSpecCount];
		String[] strarrName     = new String[maxSpecCount];
		String[] strarrNLbl    = new String[maxSpecCount];
		String[] strarrDesc     = new String[maxSpecCount];
		String[] strarrRptFlag  = new String[maxSpecCount];
		String[] strarrRptLblCde  = new String[maxSpecCount];
		SKMScoreSpecStep [] SpecStep = new  SKMScoreSpecStep[maxSpecCount];

		PreparedStatement s = null;
		ResultSet rs = null;
		int ix;

        try
		{
			// Get Spec details for each Program, Form, Level, Section
			String strQuery;

			// Rows are fetched one spec id at a time with the same prepared statement, so the
			// cached arrays follow the order of scrSpecId23, not the order by clause.
			strQuery = "select scr_spec_id23, name, descrp, rpt_flg, rpt_lbl_cde  from skr.scr_spec ";
			strQuery += "where scr_spec_id23 = ? ";
			strQuery += "order by scr_spec_id23 ";

			s = conn.prepareStatement(strQuery);

			size = 0;
			for (ix = 0; ix < scrSpecId23.length; ix++)
			{
				s.setString(1, scrSpecId23[ix]);

				rs = s.executeQuery();

				// The return value of next() is not checked; a spec id with no row makes the
				// getString calls below throw SQLException, which is reported as
				// SKM90DataNotFoundException.
				rs.next();		// only the first row is used

				strarrId23[size] = rs.getString("scr_spec_id23");
				strarrName[size] = rs.getString("name");
				strarrRptLblCde[size] = rs.getString("rpt_lbl_cde");
				strarrDesc[size] = rs.getString("descrp");
				strarrRptFlag[size] = rs.getString("rpt_flg");

                // Set our name label table
                strarrNLbl[size] = getNameLabel(strarrRptLblCde[size]);

                // The result set is closed on every pass because executeQuery is called again on
                // the next pass; the finally block closes only the last one.
                rs.close();

				// Create the step bean
				SpecStep[size] = new SKMScoreSpecStep(conn, prdCde, scrSpecId23[ix], strarrNLbl[size], strarrDesc[size], auxSpecId23, stbdef, ctbdef);

				size++;
			}
		}
		catch(SQLException sqle)
		{
			// Every SQL failure, including a missing row, reaches callers as
			// SKM90DataNotFoundException carrying the vendor error code and message.
			throw new SKM90DataNotFoundException(sqle.getErrorCode() + ":" + sqle.getMessage());
		}
		finally
		{
			if (rs != null) try {rs.close();} catch(Exception ignore){}
			if (s != null)  try {s.close();}  catch(Exception ignore){}
		}

		// now copy results to real arrays
		id23s = new String[size];
		names = new String[size];
		nameLabels = new String[size];
		descs = new String[size];
   		reportFlags = new String[size];
		specSteps = new SKMScoreSpecStep[size];

		for (ix = 0; ix < size; ix++)
		{
			id23s[ix] = strarrId23[ix];
			names[ix] = strarrName[ix];
			nameLabels[ix] = strarrNLbl[ix];
			descs[ix] = strarrDesc[ix];
			reportFlags[ix] = strarrRptFlag[ix];

			// A spec whose id holds one of coneStepNos at characters 14 to 16 is always marked
			// reportable with flag "1", whatever rpt_flg held in the table.
			if (coneStepNos != null)
			{
				for (int i=0; i<coneStepNos.length; i++)
				{
					// Spec ids shorter than 17 characters throw StringIndexOutOfBoundsException
					// here.
					if (id23s[ix].substring(14, 17).equalsIgnoreCase(coneStepNos[i]))
					{
						reportFlags[ix] = "1";
					}
				}
			}
			specSteps[ix]=SpecStep[ix];
		}

		//	Null out the temporary arrays
		strarrId23 = null;
		strarrName = null;
		strarrNLbl = null;
		strarrDesc = null;
		strarrRptFlag = null;
		strarrRptLblCde = null;
		SpecStep = null;
	}

	public int getSize() { return(size); }
	public String getId23(int occur) { return(id23s[occur]);}
	public String getName(int occur) { return(names[occur]);}
	public String getNameLabel(int occur) { return(nameLabels[occur]);}
	public String getDesc(int occur) { return(descs[occur]);}
	public String getReportFlag(int occur) { return(reportFlags[occur]);}

	// Return total # of Score Spec Step objects for this object
	public int getSpecStepCount()
	{
			int ct = 0;

			for(int i=0; i<getSize(); i++)
			 {
				if(getSpecStep(i)!=null)
					ct += getSpecStep(i).getSize();
			 }
			return(ct);
	 }

	public SKMScoreSpecStep getSpecStep(int occur) { return(specSteps[occur]);}

	// Return total # of Score Collection objects for this object
	public int getCollectionCount()
	{
			int ct = 0;

			for(int i=0; i<getSize(); i++)
			 {
				if(getSpecStep(i)!=null)
				 {
					 for(int j=0; j<getSpecStep(i).getSize(); j++)
					  {
						if(getSpecStep(i).getScoreSpecCol(j)!=null)
							ct += getSpecStep(i).getScoreSpecCol(j).getSize();
					  }
				 }
			 }

			return(ct);
	 }

	// Return total # of Score Filter Attribute objects for this object
	public int getFilterAttributeCount()
	{
			int ct = 0;

			for(int i=0; i<getSize(); i++)
				if(getSpecStep(i)!=null)
					for(int j=0; j<getSpecStep(i).getSize(); j++)
						if(getSpecStep(i).getScoreSpecCol(j)!=null)
							for(int k=0; k<getSpecStep(i).getScoreSpecCol(j).getSize(); k++)
								if(getSpecStep(i).getScoreSpecCol(j).getFilAttr(k)!=null)
									ct += getSpecStep(i).getScoreSpecCol(j).getFilAttr(k).getSize();

			return(ct);
	 }

	// Return # of tranformers in use for this object
	public int getTransformerTrnCount()
	{
			int ct = 0;

			for(int i=0; i<getSize(); i++)
				if(getSpecStep(i)!=null)
					for(int j=0; j<getSpecStep(i).getSize(); j++)
						if(getSpecStep(i).getScoreSpecTrn(j)!=null)
							for(int k=0; k<getSpecStep(i).getScoreSpecTrn(j).getSize(); k++)
								if(getSpecStep(i).getScoreSpecTrn(j).getVirtId(k)!=null)
									ct ++;

			return(ct);
	 }

	// Return total # of transformers for this ScoreSpec obj
	public int getTransformerCount()
	{
			int ct = 0;

			for(int i=0; i<getSize(); i++)
				if(getSpecStep(i)!=null)
					for(int j=0; j<getSpecStep(i).getSize(); j++)
						if(getSpecStep(i).getScoreSpecTrn(j)!=null)
							ct += getSpecStep(i).getScoreSpecTrn(j).getSize();

			return(ct);
	 }

	// This method interates through the SKMScoreSpecStep objects in order to resolve
	// referential (I & X) keys with the proper virtual id.
	public void resolveReferences() throws SKM90DataValueException
	{
        String err = null;

		for(int i=0; i<getSize(); i++)
		 {
		 	// There are no null checks here, unlike the count methods, so a null step or a null
		 	// reference list throws NullPointerException.
		 	for(int j=0; j<specSteps[i].getSize(); j++)
			 {
				if(specSteps[i].getScoreSpecRef(j).getSize()>0)
				 {
					for(int k=0; k<specSteps[i].getScoreSpecRef(j).getSize(); k++)
					 {
						// Resolve an internal reference...
						if(specSteps[i].getScoreSpecRef(j).getRefType(k).equals("I"))
						 {
							// Resolve internal reference
							err = findVirtId(specSteps[i].getId23(j), specSteps[i].getScoreSpecRef(j).getRefNo(k), specSteps);

							// Despite its name, err holds the resolved virtual id, and null means
							// nothing matched.
							if(err==null)
								throw new SKM90DataValueException("Could not resolve: " + specSteps[i].getId23(j) + ", " +
																  specSteps[i].getScoreSpecRef(j).getRefNo(k));
							else
								specSteps[i].getScoreSpecRef(j).setScoreRefVirt(k, err);
						 }
						else if(specSteps[i].getScoreSpecRef(j).getRefType(k).equals("X"))
						 {
							// Resolve an external reference
							err = findLastVirtIdByStep(specSteps[i].getScoreSpecRef(j).getRefNo(k), specSteps);

							if(err==null)
								throw new SKM90DataValueException("Could not resolve: " + specSteps[i].getId23(j) + ", " +
															  specSteps[i].getScoreSpecRef(j).getRefNo(k));
							else
								specSteps[i].getScoreSpecRef(j).setScoreRefVirt(k, err);
						 }
					 }

				 }
			 }
		 }
	}

	/**
	 * Returns the first match in array order, or null when none matches.
	 */
	private String findVirtId(String id23, String step, SKMScoreSpecStep[] specSteps) throws SKM90DataValueException
	 {
		for(int i=0; i<specSteps.length; i++)
		 {
			for(int j=0; j<specSteps[i].getSize(); j++)
			 {
				if(specSteps[i].getId23(j).equals(id23) &&
				   specSteps[i].getStep(j).equals(step))
					return(specSteps[i].getId23Virt(j));
			 }
		 }

		return(null);
	 }

	/**
	 * Spec steps are searched in order, but within each one from its last entry back, so the first
	 * spec step with a match decides the result.
	 */
	private String findLastVirtIdByStep(String step, SKMScoreSpecStep[] specSteps) throws SKM90DataValueException
	 {
	 	// This method will return the last virt id within a spec step that matches the passed step number
		String strTestStep;

		// Within each spec step, iterate backward looking for the last acceptable step
		for(int i=0; i<specSteps.length; i++)
		 {
			for(int j=(specSteps[i].getSize() - 1); j>=0; j--)
			 {
				// Chop out the step number (chars 14-16 of the id) and compare.
				strTestStep = specSteps[i].getId23(j).substring(14, 17);

				// Step number matches!
				if(strTestStep.equals(step))
				 {
					return(specSteps[i].getId23Virt(j));
				 }
			 }
		 }

		return(null);
	 }

	// Maps a skr.scr_spec.rpt_lbl_cde value to its name label
	private String getNameLabel(String rptLblCde)
	{
		// Codes that are not assigned here, such as 19 to 50, map to null just as out-of-range
		// codes do.
		String strNLbl[] = new String[100];

		strNLbl[0]  = "Reportable Score";
		strNLbl[1]  = "Number Right";
		strNLbl[2]  = "Number Wrong";
		strNLbl[3]  = "Number Omit";
		strNLbl[4]  = "Number Not Reached";
		strNLbl[5]  = "Partial Credit";
		strNLbl[6]  = "Weighted Item Sum";
		strNLbl[7]  = "Theta Estimate";
		strNLbl[8]  = "Smallest Score";
		strNLbl[9]  = "Largest Score";
		strNLbl[10] = "Composite Score";
		strNLbl[11] = "Converted Score";
		strNLbl[12] = "Converted Text";
		strNLbl[13] = "External Score";
		strNLbl[14] = " ";
		strNLbl[15] = " ";
		strNLbl[16] = " ";
		strNLbl[17] = " ";
		strNLbl[18] = " ";

		strNLbl[51] = "Percent Right";
		strNLbl[52] = "Percent Wrong";
		strNLbl[53] = "Percent Omit";
		strNLbl[54] = "Percent Not Reached";
		strNLbl[55] = "Formula Score";
		strNLbl[56] = "Number Right True Scores";
		strNLbl[57] = "Formula True Score";

		strNLbl[98] = "Optimizer Spec";
		strNLbl[99] = "Unable to compute score";

		if(rptLblCde==null)
			return(null);

	 	// A non-numeric code throws NumberFormatException, which is not caught here.
	 	int i = Integer.parseInt(rptLblCde);

		// Range check this
		if(i<0 || i>=100)
		 {
		 	return(null);
		 }

	 	return(strNLbl[i]);
	}

    // This method finds duplicates and marks them for extraction by the application
    // via calls to "isDup" for SKMScoreSpecFilterAttribute
    //
    // NOTE: only the filter attribute nodes after the current one are compared and marked
    //
    public void markDupFilterAttributes()
    {
        int specid, stepid, filtid, keysz;

        // Get each filter attribute
        for(specid=0; specid<getSize(); specid++)
        {
            if(getSpecStep(specid)!=null)
            {
                for(stepid=0; stepid<getSpecStep(specid).getSize(); stepid++)
                {
                    if(getSpecStep(specid).getScoreSpecCol(stepid)!=null)
                    {
                        for(filtid=0; filtid<getSpecStep(specid).getScoreSpecCol(stepid).getSize(); filtid++)
                        {
                            // Need to make sure row fils att is not null
                            if(getSpecStep(specid).getScoreSpecCol(stepid).getFilAttr(filtid)!=null)
                            {
                                // Compare to every other filt attribute node other than this one
                                String[] strarrKey = new String[getSpecStep(specid).getScoreSpecCol(stepid).getFilAttr(filtid).getSize()];

                                for(keysz=0; keysz<getSpecStep(specid).getScoreSpecCol(stepid).getFilAttr(filtid).getSize(); keysz++)
                                    strarrKey[keysz] = getSpecStep(specid).getScoreSpecCol(stepid).getFilAttr(filtid).getFilterAttribute(keysz);

                                // Compare with every other filt att node until hit this position
                                markDuplicateFilter(strarrKey, getSpecStep(specid).getScoreSpecCol(stepid).getCollectionVirt(filtid), specid, stepid, filtid);

                                // Each key array is built fresh for each node and handed off, so
                                // none of them is shared between calls.
                                strarrKey = null;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The scan runs from the last node backward and returns on reaching the calling node, so only
     * later nodes can be marked as duplicates of it.
     */
    private void markDuplicateFilter(String[] filter, String strCollVirt, int specid, int stepid, int filtid)
    {
        int i, j, k;

        // Compare to every other filt attribute node other than this one
        boolean bSet = false;

        for(i=(getSize() - 1); i>=0; i--)
        {
            if(getSpecStep(i)!=null)
            {
                for(j=(getSpecStep(i).getSize() - 1); j>=0; j--)
                {
                    if(getSpecStep(i).getScoreSpecCol(j)!=null)
                    {
                        for(k=(getSpecStep(i).getScoreSpecCol(j).getSize() - 1); k>=0; k--)
                        {
                            // Bail out if on current node
                            if(i==specid && j==stepid && k==filtid)
                                return;

                            if(getSpecStep(i).getScoreSpecCol(j).getFilAttr(k)!=null)
                            {
                                // set the key and void the flag
                                String[] strarrKey = new String[getSpecStep(i).getScoreSpecCol(j).getFilAttr(k).getSize()];
                                int zz;

                                for(zz=0; zz<getSpecStep(i).getScoreSpecCol(j).getFilAttr(k).getSize(); zz++)
                                    strarrKey[zz] = getSpecStep(i).getScoreSpecCol(j).getFilAttr(k).getFilterAttribute(zz);

                                // The flag is reset for each candidate, so the result depends only
                                // on the key being compared.
                                bSet = false;

                                // A different key length skips this node
                                if(filter.length != strarrKey.length)
                                    continue;

                                // check to see if all elements are identical
                                for(zz=0; zz<filter.length && zz<strarrKey.length; zz++)
                                {
                                    if(filter[zz]!=null && strarrKey[zz]!=null)
                                    {
                                        if(filter[zz].equals(strarrKey[zz]))
                                           bSet = true;
                                        else
                                        {
                                            bSet = false;
                                            break;
                                        }

                                    }
                                    else
                                    {
                                        // A null element matches only a null element; otherwise
                                        // the pair is not a duplicate.
                                        if(filter[zz]!=null || strarrKey[zz]!=null)
                                        {
                                            bSet = false;
                                            break;
                                        }
                                    }
                                }

                                // ALL MUST BE IDENTICAL...
                                if(bSet==true && getSpecStep(i).getScoreSpecCol(j).isDupColAtr()==false)
                                {
                                    getSpecStep(i).getScoreSpecCol(j).getFilAttr(k).setDup();
                                    getSpecStep(i).getScoreSpecCol(j).getFilAttr(k).setNonDupId(strCollVirt);
                                    getSpecStep(i).getScoreSpecCol(j).setDupColAtr();
                                    getSpecStep(i).getScoreSpecCol(j).setNonDupColAtrId(strCollVirt);
                                }

                                strarrKey = null;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
      * This method marks transformers that have matching atr ids with the
      * virt id of the original so that the framework will not generate them twice.
      */
    public void markDupTransformerAttributes()
    {
        int trn, i, j;

        // Need to mark duplicate transformers using the atrid and virt id
        for(trn=0; trn<4; trn++)
        {
            for(i=0; i<getSize(); i++)
            {
                if(getSpecStep(i)!=null)
                {
                    for(j=0; j<getSpecStep(i).getSize(); j++)
                    {
                        // we got a transformer to deal with
                        if(getSpecStep(i).getScoreSpecTrn(j)!=null)
                        {
                            // set the test values
                            String virt = getSpecStep(i).getScoreSpecTrn(j).getVirtId(trn);
                            String atr = getSpecStep(i).getScoreSpecTrn(j).getAtrId(trn);

                            if(atr!=null)
                                markDuplicateTransformer(atr, virt, i, j, trn);
                        }
                    }
                }
            }
        }
    }

    private void markDuplicateTransformer(String atr, String virt, int specid, int stepid, int trnid)
    {
        int i, j;

        // As with filters, only nodes that follow the calling step are marked; the same slot index
        // is compared, and the first original found wins.
        for(i=(getSize() - 1); i>=0; i--)
        {
            if(getSpecStep(i)!=null)
            {
                for(j=(getSpecStep(i).getSize() - 1); j>=0; j--)
                {
                    // Bail out if on current node
                    if(i==specid && j==stepid)
                        return;

                    // we got a transformer to deal with
                    if(getSpecStep(i).getScoreSpecTrn(j)!=null)
                    {
                        // set the test values
                        String tmpAtr = getSpecStep(i).getScoreSpecTrn(j).getAtrId(trnid);

                        // Mark not within the same step, we know the ids are NOT the same here
                        if(atr!=null && atr.equals(tmpAtr))
                        {
                            if(getSpecStep(i).getScoreSpecTrn(j).isTrnDup(trnid)==false)
                            {
                                // Validation passed, mark as dup and set ref to orig
                                getSpecStep(i).getScoreSpecTrn(j).setTrnIsDup(trnid);
                                getSpecStep(i).getScoreSpecTrn(j).setNonDupVirtId(trnid, virt);
                            }
                        }
                    }
                }
            }
        }
    }

}
