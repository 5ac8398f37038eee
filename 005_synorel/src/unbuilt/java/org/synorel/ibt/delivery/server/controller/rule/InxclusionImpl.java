package org.synorel.ibt.delivery.server.controller.rule;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.synorel.ibt.delivery.server.common.cachedata.InxclusionCacheData;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;

/**
 * Holds one package's inclusion and exclusion rules, keyed by upper-cased rule name, each mapped
 * to either the section it was added in or the marker "Across Section".
 */
public class InxclusionImpl implements InxclusionIF {

  private static final long serialVersionUID = -9119824730110070270L;

  private String              pkgId;

  /**
   * Maps the upper-cased rule name to its section name or to "Across Section"; Hashtable rejects
   * null keys and values, so addRule must never put a null.
   */
  private Hashtable<String, String> exclusionList;

  private Hashtable<String, String> inclusionList;

  private CandidateManagerProcessIF candidateManager;

  /**
   * This constructor prepares the empty inclusion and exclusion rules of the
   * given package.
   * 
   * @param candidateManager
   * @param pkgId
   * @throws CandidateProcessException
   */
  public InxclusionImpl( CandidateManagerProcessIF candidateManager, String pkgId )
  {
    // A null or empty package ID is rejected here because every rule lookup in addRule is scoped
    // by pkgId.
    if( pkgId == null || pkgId.equals( "" ) )
      throw new CandidateProcessException( "The package ID may be null or blank" );

    this.candidateManager = candidateManager;
    this.pkgId = pkgId;
    this.exclusionList = new Hashtable();
    this.inclusionList = new Hashtable();
  }

  /**
   * This method is using for checking whether the category parameter will be
   * out of consideration when a item has this category in its inClusionId
   * property. <br>
   * 
   * @param currentSection
   * @param inClusionId
   * @return true if this item is excluded
   */
  public boolean isExcluded( String currentSection, String inClusionId )
  {
    // Reserved keywords, and null, never take part in rules, so they can never be excluded.
    if( isReservedKeyword( inClusionId ) )
      return false;

    // Keys are stored upper-cased, so the lookup matching is case-insensitive; "abc" finds a rule
    // added as "ABC".
    String exclusionSection = exclusionList.get( inClusionId.toUpperCase() );
    if( exclusionSection == null )
      return false;
    // A rule applies either in every section ("Across Section") or only in the section where it
    // was added.
    if( exclusionSection.equals( "Across Section" ) || exclusionSection.equals( currentSection ) )
      return true;
    else
      return false;
  }

  /**
   * Returns true as soon as any one ID is excluded; an empty array gives false.
   */
  public boolean isExcluded( String currentSection, String[] inClusionIds )
  {
    // No exclusion list
    if( inClusionIds == null )
      return false;

    for( String inClusionId : inClusionIds )
    {
      if( isExcluded( currentSection, inClusionId ) )
        return true;
    }

    return false;
  }

  /**
   * This method is using for checking whether the category parameter is the
   * only category apply and will affect the selection if multiple inclusion
   * rules are existing. <br>
   * 
   * @param currentSection
   * @param inClusionId
   * @return true if this item is inlcuded
   */
  public boolean isIncluded( String currentSection, String inClusionId )
  {
    // Reserved keywords, and null, are never treated as included.
    if( isReservedKeyword( inClusionId ) )
      return false;

    String inclusionSection = inclusionList.get( inClusionId.toUpperCase() );
    if( inclusionSection == null )
      return false;
    if( inclusionSection.equals( "Across Section" ) || inclusionSection.equals( currentSection ) )
      return true;
    else
      return false;
  }

  /**
   * Returns true on the first included ID; an empty array gives false.
   */
  public boolean isIncluded( String currentSection, String[] inClusionIds )
  {
    // No inclusion concern
    if( inClusionIds == null )
      return false;

    // search all inClusionId, return true to stop if one is included
    for( String inClusionId : inClusionIds )
    {
      if( isIncluded( currentSection, inClusionId ) )
        return true;
    }

    return false;
  }

  /**
   * This method is using for removing the category from inclusion rule when
   * wrapper decided to do so; <br>
   * 
   * @param currentSection
   * @param inClusionIds
   */
  public void removeInclusion( String currentSection, String[] inClusionIds )
  {
    if( inClusionIds == null )
      return;

    for( String inClusionId : inClusionIds )
    {
      // An entry is removed only when it applies to currentSection, so a rule bound to another
      // section stays in place.
      if( isIncluded( currentSection, inClusionId ) )
        inclusionList.remove( inClusionId.toUpperCase() );
    }
  }

  /**
   * Loads the cached rules for this package and ID and records each one in the exclusion or
   * inclusion map. A later put with the same name replaces the earlier section, so the last rule
   * added wins.
   */
  public void addRule( String currentSection, String inClusionId )
  {
    // No side effects on the reserved kewords.
    if( isReservedKeyword( inClusionId ) )
      return;

    // This looks up the rules by the original ID, not the upper-cased one; only the stored keys
    // are upper-cased.
    List rules = this.candidateManager.getCacheAccess().getInxclusionRule( pkgId, inClusionId );

    // No rules found be so far
    if( rules == null )
      return;

    InxclusionCacheData ruleData;
    Iterator iter = rules.iterator();
    while( iter.hasNext() )
    {
      ruleData = (InxclusionCacheData) iter.next();

      // Non-across rules are bound to the section that was current when they were added, not to
      // the section the rule data names.
      if( ruleData.isExclusion() )
      {
        if( ruleData.isAcrossSection() )
          exclusionList.put( ruleData.getRule().toUpperCase(), "Across Section" );
        else
          exclusionList.put( ruleData.getRule().toUpperCase(), currentSection );
      }
      else
      {
        if( ruleData.isAcrossSection() )
          inclusionList.put( ruleData.getRule().toUpperCase(), "Across Section" );
        else
          inclusionList.put( ruleData.getRule().toUpperCase(), currentSection );
      }
    }
  }

  /**
   * Adds the rules for each ID in the order given, so when two IDs define the same rule name, the
   * later ID wins.
   */
  public void addRule( String currentSection, String[] inClusionIds )
  {
    // No inclusion ids given
    if( inClusionIds == null )
      return;

    // add the rules of every inClusionId
    for( String inClusionId : inClusionIds )
    {
      addRule( currentSection, inClusionId );
    }
  }
  
  /**
   * True once any exclusion rule has been added and not removed.
   */
  public boolean hasExclusionRule(){
	  return exclusionList.size()>0;
  }
  public boolean hasInclusionRule(){
	  return inclusionList.size()>0;
  }
  /**
   * Null counts as reserved, so callers can skip null IDs with no separate check. The match
   * ignores case.
   */
  private boolean isReservedKeyword( String ruleName )
  {
    if( ruleName == null )
      return true;

    /* For the keywords */
    if( ruleName.equalsIgnoreCase( "RANDOM" ) )
      return true;
    else if( ruleName.equalsIgnoreCase( "ROUND ROBIN" ) )
      return true;
    else if( ruleName.equalsIgnoreCase( "PRETEST" ) )
      return true;
    else if( ruleName.equalsIgnoreCase( "SAMPLE" ) )
      return true;

    /* For the content codes */
    else if( ruleName.equalsIgnoreCase( "SR" ) )
      return true;
    else if( ruleName.equalsIgnoreCase( "RP" ) )
      return true;
    else if( ruleName.equalsIgnoreCase( "ES" ) )
      return true;
    else if( ruleName.equalsIgnoreCase( "IM" ) )
      return true;

    /* For the categories */
    else if( ruleName.equalsIgnoreCase( "AI" ) )
      return true;
    else if( ruleName.equalsIgnoreCase( "DI" ) )
      return true;
    else if( ruleName.equalsIgnoreCase( "AI2" ) )
      return true;
    else if( ruleName.equalsIgnoreCase( "DI2" ) )
      return true;

    /* For the prexisiting tag */
    else if( ruleName.equalsIgnoreCase( "PRXUM" ) )
      return true;
    else if( ruleName.equalsIgnoreCase( "PRXGM" ) )
      return true;
    else if( ruleName.equalsIgnoreCase( "PRXCA" ) )
      return true;
    else if( ruleName.equalsIgnoreCase( "PRXAI" ) )
      return true;
    else if( ruleName.equalsIgnoreCase( "PRXDI" ) )
      return true;

    /* For the other tags */
    else if( ruleName.equalsIgnoreCase( "MNCHOICE" ) )
      return true;
    else if( ruleName.equalsIgnoreCase( "ADAGIS" ) )
      return true;
    else if( ruleName.equalsIgnoreCase( "PRXBIQ" ) )
      return true;

    // For the responsiblity code
    else if( ruleName.equalsIgnoreCase( "RESPCODE" ) )
      return true;

    else if( ruleName.equalsIgnoreCase( "MORERACE" ) )
      return true;

    else
      return false;
  }

}
