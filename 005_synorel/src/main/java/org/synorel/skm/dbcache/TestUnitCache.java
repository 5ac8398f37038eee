/*
 * Declares the lookups that a cache for one test unit offers: given a component, form, score,
 * section or table id, it returns definition objects such as weighted tables, IRT, CTE and
 * conversion parameters, item tables, scores, transformers and collections. Most lookups signal a
 * failed search with SKM90DataNotFoundException. isTestUnitIdEqual lets code that holds several
 * caches choose this one, after which the other methods resolve ids within that test unit.
 */
package org.synorel.skm.dbcache;

import java.util.List;
import java.util.Vector;

import org.synorel.skm.exception.SKM90DataFormatException;
import org.synorel.skm.exception.SKM90DataNotFoundException;

public interface TestUnitCache extends InterfaceSKMTestUnitComponents 
{
	/** System calls this to compare if it owns this testUnitID or not.
	 */
	@Override
	abstract public boolean isTestUnitIdEqual(final String testUnitId);
		
	/**
	 * SKMWeightedTableDefinition implements the returned type, and its weights are indexed from 1,
	 * not 0.
	 */
	abstract public WeightedTableDefinition getMatchingWeightedSumTable(final String tableId23) throws SKM90DataNotFoundException;

    abstract public CTEParametersDefinition getCTEParameters(String itemDsrForItemAdminId23) throws SKM90DataNotFoundException;

    abstract public CATBlob getCATBlob(String formId23) throws SKM90DataNotFoundException;

    /**
     * This is the only lookup here that also declares SKM90DataFormatException.
     */
    abstract public IRTParametersDefinition getIRTParameters(String scoringId23) throws SKM90DataNotFoundException, SKM90DataFormatException;

	abstract public ConversionTableDefinition getCNVParameters(String scoringId23) throws SKM90DataNotFoundException;

	abstract public ItemTableDefinition getItemTableParameters(final String itemTableId23) throws SKM90DataNotFoundException;

	abstract public String getItemTableComponentId23(final String itemTableId23) throws SKM90DataNotFoundException;

	abstract public ItemTableDefinition[] getAllItemTableParameters()
                                                    throws SKM90DataNotFoundException;

	/**
	 * The raw Vector leaves the element type undeclared, so callers must cast each element.
	 */
	abstract public Vector getItemTableAttrValuePairs(String itemTableId23)
                                                    throws SKM90DataNotFoundException;
        
        abstract public Vector getItemAttrValuePairs(String itemTableId23, String itemId23) throws SKM90DataNotFoundException;

	/**
	 * Returns a String, unlike getTransformerDefinition, which returns the transformer object for
	 * a component id.
	 */
	abstract public String getTransformedComponent(final String componentId23) throws SKM90DataNotFoundException;

	/** given score number search and return all scores > than requested value
	 */
	public abstract Vector getOrderedSecondaryScores(int first) throws SKM90DataNotFoundException;

    abstract public Vector getPrimaryScoreIDsbyCollectionID(String firstFourId23) throws SKM90DataNotFoundException;

	abstract public String getAISThetaScoreIDbyCollectionID (String firstFourId23) throws SKM90DataNotFoundException;

	abstract public ScoreDefinition getScoreDefinition(String startTestUnitId23) throws SKM90DataNotFoundException;

	abstract public CollectionDefinition getCollectionDefinition(String testUnitId23) throws SKM90DataNotFoundException;
	
	/**
	 * SKMTransformerDefinition implements the returned type and rewrites an id23 by its source and
	 * target pattern sequences.
	 */
	abstract public TransformerDefinition getTransformerDefinition (final String componentId23) throws SKM90DataNotFoundException;

	abstract public StatExtractDefinition getStatExtract()  throws SKM90DataNotFoundException;	
	
	abstract public CRScoringRule[] getScoringRules() throws SKM90DataNotFoundException;

	/**
	 * Neither this method nor getCollectionGatewayCount declares a checked exception.
	 */
	abstract public String[] getCollectionGatewayId23s();

	abstract public int getCollectionGatewayCount();

    @Override
    abstract public String getTestUnitID23 ();
    abstract public String getComponentId23FromTestUnit(String itemId23_1, String componentType) throws SKM90DataNotFoundException;

	abstract public List getDNSItems();

	@Override
	abstract public String getOriginTestPkgId23();

	abstract public boolean isTestUnitQCLockON();

	abstract public String getScoreTemplateID23() throws SKM90DataNotFoundException;

	/**
	 * Looks up a score by its score number string, while getScoreDefinition looks one up by id23.
	 */
	abstract public ScoreDefinition getScoreDefinitionByScoreNum (String scoreNum) throws SKM90DataNotFoundException;
	
	abstract public String getSectionComponentId23ForItemTable(String itemTableId23);
	
	abstract public String getFormComponentId23ForSection(String sectionId23);	
}
