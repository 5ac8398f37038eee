/*
 * Reads components of a delivery package through two subclass hooks: readCompData for one blob and
 * readCompDataXref for the list of rows behind a component. getComponent parses a node component,
 * resolves child ids to their latest versions and applies the package's block cache, removing
 * children marked BLOCKED. buildDependencyData loads every pane behind a component, builds
 * DisplayComp entries and, for item panes, item info, then stores a DependencyData in the
 * package's dependency cache. All caches come from the CacheLoader singleton keyed by package id,
 * so dependency data that already exists is not rebuilt.
 */
package org.synorel.ibt.delivery.server.model.pkgreader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.synorel.ibt.delivery.common.componentdata.DependencyData;
import org.synorel.ibt.delivery.common.componentdata.DisplayComp;
import org.synorel.ibt.delivery.server.common.beanbase.DataBaseAccessBase;
import org.synorel.ibt.delivery.server.common.cachedata.ItemInfoCacheData;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.ItemBlockData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemBlockSetData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemSetData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemTableData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemTableSetData;
import org.synorel.ibt.delivery.server.common.componentdata.LeafCompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.SectionData;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.paramdata.CompBlockData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.model.cache.CacheLoader;
import org.synorel.ibt.delivery.server.model.cache.CompBlockCache;
import org.synorel.ibt.delivery.server.model.cache.ComponentCache;
import org.synorel.ibt.delivery.server.model.cache.DependencyCache;
import org.synorel.ibt.delivery.server.model.common.ComponentData;
import org.synorel.ibt.delivery.server.model.common.ComponentKey;
import org.synorel.ibt.delivery.server.model.common.ComponentParserIF;
import org.synorel.ibt.delivery.server.model.common.Panes;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.iset.common.DisplayerResponse;
import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.isetbuilder.ISetKeyManager;
import org.synorel.iset.isetbuilder.scoring.Key;
import org.synorel.iset.isetbuilder.scoring.ScoringData;
import org.synorel.iset.isetbuilder.scoring.ScoringKeySet;
import org.synorel.skm.itemscoring.KeySet;
import org.synorel.util.qti.QtiKeyManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ReaderBase extends DataBaseAccessBase {
	private static final Logger Log =  LoggerFactory.getLogger(ReaderBase.class);
	
	private static final long serialVersionUID = 2021485877259566594L;
	
	/**
	 * convertBlobToPanes calls size() on the returned list, so implementations must return an
	 * empty list rather than null when nothing is found.
	 */
	protected abstract List<ComponentData> readCompDataXref(ComponentKey key);
	/**
	 * A null result makes getComponent fail with a DatabaseAccessException; getBlob hands the
	 * result back as is.
	 */
	protected abstract ComponentData readCompData(ComponentKey key);
	
	/**
	 * Parsing fills a clone of compData rather than the argument. A false result from the parser
	 * yields null. Any exception, including the null-blob one below, is logged and rethrown
	 * wrapped in a DatabaseAccessException.
	 */
	public NodeCompDataBase getComponent(NodeCompDataBase compData, ComponentParserIF parser) {
		Log.debug("getComponent(NodeCompDataBase): starting...");
		if (compData == null) {
			throw new DatabaseAccessException(getClassName()+ ".getComponent(NodeCompDataBase) contains null compData argument");
		}
		try {
			ComponentKey compKey = new ComponentKey(compData.getPkgId(), compData.getCompId());	
			ComponentData componentData = readCompData(compKey);
			if (null==componentData) throw new DatabaseAccessException(getClassName()+ ".getComponent(NodeCompDataBase): the blob data is null - " + compData.getPkgId()+ "/" + compData.getCompId());

			NodeCompDataBase parsedCompData = (NodeCompDataBase) compData.clone();
			if (!parser.parseCompData(compKey, componentData, parsedCompData))
				return null;
			
			CompBlockCache compBlockCache = CacheLoader.getInstance().getCompBlockCache(parsedCompData.getPkgId());
			
			// For a section, the operational, non-operational and direction references are each
			// cleared only when the block entry for their latest id has type BLOCKED; other block
			// types leave them in place.
			if (parsedCompData instanceof SectionData) {
				SectionData sectionData = (SectionData)parsedCompData;
				String opId = getLatestCompId(compKey.getPkgId(), sectionData.getOperationalCompId());
				String nonOpId = getLatestCompId(compKey.getPkgId(), sectionData.getNonOpRef());
				CompBlockData blockData = compBlockCache.getCompBlockData(opId);
				if ((blockData != null) && (blockData.getBlockType() == CompBlockData.BLOCKED)) {
					sectionData.setOperationalCompId(null);
				}
				blockData = compBlockCache.getCompBlockData(nonOpId);
				if ((blockData != null) && (blockData.getBlockType() == CompBlockData.BLOCKED)) {
					sectionData.setNonOpRef(null);
				}
				if (sectionData.getDirection() != null) {
					String dirId = getLatestCompId(compKey.getPkgId(), sectionData.getDirection().getCompId());
					blockData =  compBlockCache.getCompBlockData(dirId);
					if ((blockData != null) && (blockData.getBlockType() == CompBlockData.BLOCKED)) {
						sectionData.setDirection(null);
					}
				}
			}
			else if (parsedCompData instanceof ItemSetData) {
				ItemSetData itemSetData = (ItemSetData)parsedCompData;
				if (itemSetData.hasDirection()) {
					String dirId = getLatestCompId(compKey.getPkgId(), itemSetData.getDirection().getCompId());
					CompBlockData blockData = compBlockCache.getCompBlockData(dirId);
					if ((blockData != null) && (blockData.getBlockType() == CompBlockData.BLOCKED)) {
						itemSetData.setDirection(null);
					}
				}
			}
			else if ((parsedCompData instanceof ItemBlockSetData) || (parsedCompData instanceof ItemBlockData)
					|| (parsedCompData instanceof ItemTableSetData) || (parsedCompData instanceof ItemTableData)) {
				// For block and table containers, the node's own block type and weight come from
				// the block cache; the loop below then passes that block type down to every child.
				String compId = getLatestCompId(compKey.getPkgId(), parsedCompData.getCompId());
				CompBlockData blockData = compBlockCache.getCompBlockData(compId);
				if (blockData != null) {
					parsedCompData.setBlockType(blockData.getBlockType());
					parsedCompData.setWeight(blockData.getWeight());
				}
			}
			if (parsedCompData.getCompList() != null)
			{
				// Arrays.asList gives a fixed-size list, so it is copied into an ArrayList because
				// blocked children are removed from it below.
				ArrayList<CompDataBase> compList = new ArrayList<CompDataBase>( Arrays.asList( parsedCompData.getCompList()));
				// Table numbers are assigned before any removal, so they keep original positions;
				// with three items where the middle one is blocked, the remaining two keep numbers
				// 0 and 2.
				if (parsedCompData instanceof ItemTableData) {
					for (int i = 0; i < compList.size(); i++) {
						CompDataBase data = compList.get(i);
						if (data instanceof ItemData)
							((ItemData)data).setItemTableNumber(i);
					}
				}
				ArrayList<CompBlockData> blockedList = new ArrayList<CompBlockData>();
				int i = 0;
				// The index advances only when a child is kept, because remove shifts later
				// children down. For [A,B,C] with B blocked: A is kept and i becomes 1; B is
				// removed and C moves to index 1; i stays 1; C is kept and i becomes 2.
				while (i < compList.size())
				{
					CompDataBase data = compList.get(i);
					data.setCompId(getLatestCompId(compKey.getPkgId(), data.getCompId()));
					// Each child first inherits the parent's block type; its own block-cache
					// entry, if any, then overrides it.
					data.setBlockType(parsedCompData.getBlockType());
					CompBlockData blockData = compBlockCache.getCompBlockData(data.getCompId());
					if(blockData != null )
					{
						// Every child with a cache entry is recorded, not only the removed BLOCKED
						// ones.
						blockedList.add(blockData);
						Log.debug("  getComponent(NodeCompDataBase): {} is blocked; type = {}", data.getCompId(), CompBlockData.getBlockDesc(blockData.getBlockType()));
						if (blockData.getBlockType() == CompBlockData.BLOCKED) {
							compList.remove(i);
						} else {
							data.setBlockType(blockData.getBlockType());
							data.setWeight(blockData.getWeight());
							i++;
						}
					} else
						i++;
				}
				// The node's list is replaced only when at least one child had a block entry;
				// otherwise the array from getCompList is left as it was.
				if (blockedList.size() > 0) {
					CompBlockData[] blockedData = new CompBlockData[blockedList.size()];
					blockedData = blockedList.toArray(blockedData);
					parsedCompData.setBlockedCompList(blockedData);
					parsedCompData.setCompList(compList);
				}
			}
			
			Log.debug("  getComponent(NodeCompDataBase): successful");
			return parsedCompData;
		}
		catch (Exception e) {
			Log.error("getComponent(NodeCompDataBase): {}", compData.getCompId(), e);
			throw new DatabaseAccessException(getClassName()+ ".getComponent(NodeCompDataBase): " + compData.getCompId(),e);
		}
		
	}
	
	/**
	 * Only ItemData gets an accession id, derived from its ITB component id; other leaf types pass
	 * null as auId.
	 */
	public void buildDependencyData(LeafCompDataBase compData) {

		if (compData  == null) 
			throw new DatabaseAccessException(getClassName()+ ".buildDependencyData(LeafCompDataBase) contains null compData argument");
		
		String auId = null;
		if (compData instanceof ItemData) {
			auId = ServerUtility.getAccessionName(((ItemData)compData).getItbCompId());
		}
		buildDependencyData(compData.getPkgId(), auId, compData.getCompId());
	}
	
	public void buildDependencyData(String pkgId,String compId) {
		buildDependencyData(pkgId, null, compId);
	}
	/**
	 *  build renderer information
	 * @param compId - item compId
	 */
	public void buildDependencyData(String pkgId, String auId, String compId) {
		
		// The existence check uses the latest id, but panes are loaded with the id as given, so a
		// request for an older id is skipped once its latest version is cached.
		DependencyCache depCache = CacheLoader.getInstance().getDependencyCache(pkgId);
		
		String latestId = getLatestCompId(pkgId,compId);
		if (depCache.isDependencyDataExist(latestId))
			return;
		
		try {
			
			// Load up all of the data on the page
			ArrayList<Panes> panesList = convertBlobToPanes(new ComponentKey(pkgId, compId));
			// Nothing is cached when no rows exist, so a later call for the same component repeats
			// the load.
			if ((panesList == null) || (panesList.size() == 0)) {
				Log.debug("buildDependencyData(): no data loaded");
				return;
			}
			
			// Some nodes may contain duplicate for one item.
			Map<String, DisplayComp> displayCompMap = new HashMap<String, DisplayComp>();
			// Build the renderer information
			for (Panes pane : panesList) {
				// Panes that repeat a component under the same parent overwrite each other in the
				// map, leaving one DisplayComp per parent/component pair.
				buildDisplayComponent(pkgId, compId, pane, displayCompMap);		
			}
			
			// A DependencyData is stored only when at least one DisplayComp was built, so an
			// all-leader result leaves the cache empty for this id.
			if (displayCompMap.size() > 0) {

				ArrayList<DisplayComp> displayCompList = new ArrayList<DisplayComp>(displayCompMap.values());
				DependencyData dependencyData = new DependencyData(latestId, displayCompList);
				dependencyData.setAuId(auId);
				depCache.addDependencyData(dependencyData);
			}
			
		}
		catch (Exception e) {
			Log.info("buildDependencyData(): {}", compId, e);
			throw new DatabaseAccessException("buildDependencyData(): " + compId + "\n" + e.getMessage(), e);
		}
	}
	
	/**
	 * Builds the DisplayComp of a pane and adds it to displayCompMap;
	 * for items, also caches the item info
	 * @param pkgId
	 * @param compId
	 * @param pane
	 * @param displayCompMap
	 */
	private void buildDisplayComponent(String pkgId, String compId, Panes pane, Map<String, DisplayComp> displayCompMap) {
		try {
			// Panes whose component type is not 110 add only their DisplayComp; item info is
			// gathered only for type 110.
			if (ServerUtility.getCompType(pane.getCompId()) != 110) {
				DisplayComp data = pane.getDisplayComp();
				// The map key is parentId followed by compId, so "P1"+"C1" and "P2"+"C1" stay
				// separate entries.
				displayCompMap.put(data.getParentId() + data.getCompId(), data);
				return;
			}
			PackageAdminData pkgAdminData = CacheLoader.getInstance().getLoadedPackage(pkgId);
			// Packages whose XML type is "Q" read item details with QtiKeyManager and return
			// early; every other type takes the ISetKeyManager path below.
			if(pkgAdminData.getXMLType().equals("Q")) {
				QtiKeyManager qtiKeyManager = new QtiKeyManager(pane.getPaneData());
				ItemInfoCacheData itemInfoData = new ItemInfoCacheData();
				itemInfoData.setItemClass(qtiKeyManager.getResponseClass());
				itemInfoData.setItemType(qtiKeyManager.getResponseType());
				itemInfoData.setHelpId(qtiKeyManager.getHelpId());
				itemInfoData.setParaphrase(qtiKeyManager.getParaphrase());
				String correctResponse = qtiKeyManager.getCorrectResponse();
				// A missing correct response becomes a single space, so the key built in
				// buildScoreData always has a value.
				if(correctResponse == null) {
					correctResponse = " ";
				}
				ScoringData scoringData = null;
				// buildScoreData reads item type and class, so those two setters above must run
				// before this call.
				if(qtiKeyManager.isScoredItem()) {
					scoringData = buildScoreData(itemInfoData,correctResponse);
				}
				itemInfoData.setItemScoreInfo(scoringData);
				itemInfoData.setMedia(qtiKeyManager.isHasMedia());
				itemInfoData.setCombinedSetLeader(qtiKeyManager.isCombinedSet());
				itemInfoData.setRationale(qtiKeyManager.isHasRational());
				itemInfoData.setItemDifficultyLevel(0L);
				itemInfoData.setItemName(qtiKeyManager.getItemName());
				itemInfoData.setSetLeaderDisplayAlone(qtiKeyManager.isDisplayAlone());
				itemInfoData.setItemChoiceCount(1);
				boolean isSortAllowed =  false;
				// Unscored items fall back to an empty key set with zero weights and sorting
				// disallowed.
				KeySet o = new ScoringKeySet(new Vector<Key>(),0,0,0);
				if(scoringData != null) {
					o = scoringData.getKeyset(0);
					isSortAllowed =  scoringData.isResponseSortAllowed();
				}
				DisplayerResponse dresp = new DisplayerResponse(o,qtiKeyManager.getResponseClass(),qtiKeyManager.getResponseType(),isSortAllowed);
				GenericItemResponse response = new GenericItemResponse(qtiKeyManager.getResponseClass(), qtiKeyManager.getResponseType(), false);
				// The correct response is rebuilt by copying each response out of the
				// DisplayerResponse into a GenericItemResponse of the same class and type.
				for (int i = 0; i < dresp.getResponseCount(); i++)
				response.addResponse(dresp.getResponse(i));
				itemInfoData.setCorrectResponse(response);
				itemInfoData.setTimerFlag(false);
				itemInfoData.setVideo(false);
				itemInfoData.setAudio(false);
				
				DisplayComp data = pane.getDisplayComp();
				displayCompMap.put(data.getParentId() + data.getCompId(), data);
				// On this path every type-110 pane is cached and displayed, with no combined-set
				// handling.
				CacheLoader.getInstance().getItemInfoCache(pkgId).addItemInfoCacheData(pane.getCompId(), itemInfoData);
				return;
			}
			ISetKeyManager isetBuilder = new ISetKeyManager(); 
			isetBuilder.getPartialIset(new ByteArrayInputStream(pane.getPaneData()));
			
			ItemInfoCacheData itemInfoData = new ItemInfoCacheData();
			itemInfoData.setItemClass(isetBuilder.getResponseClass());
			itemInfoData.setItemType(isetBuilder.getResponseType());
			itemInfoData.setHelpId(isetBuilder.getHelpId());
			itemInfoData.setParaphrase(isetBuilder.getItemParaphraseText());
			itemInfoData.setItemScoreInfo(isetBuilder.getScoringInformation());
			itemInfoData.setSetLeaderDisplayAlone(isetBuilder.isSetLeaderDisplayAlone());
			
			itemInfoData.setItemChoiceCount(isetBuilder.getChoiceCount());
			itemInfoData.setCorrectResponse(isetBuilder.getCorrectItemResponse());
			itemInfoData.setTimerFlag(isetBuilder.isItemTimed());
			itemInfoData.setVideo(isetBuilder.hasVideo());
			itemInfoData.setAudio(isetBuilder.hasAudio());
			// Any audio file whose type is not in the supported set aborts the whole dependency
			// build; the exception passes unchanged through the DatabaseAccessException catch
			// below.
			if (isetBuilder.hasAudio()) {
				HashMap<String, String> map = (HashMap)isetBuilder.getAudioFileNameMap();
				if (map != null) {
					Set<String> typeSet = ServerProperties.getSupportedAudioType();
					for (String type : map.values()) {
						if (!typeSet.contains(type)) {
							Log.info("{} audio type = {}", compId, map);
							throw new DatabaseAccessException("Audio type \"" + type + "\" is not supported. " + compId);
						}
					}	
				}
				else Log.info("Supported Audio map = null");
			}
			
			itemInfoData.setMedia(isetBuilder.hasMedia());
			itemInfoData.setFormatFileName(isetBuilder.getFormatFileName());
			itemInfoData.setCombinedSetLeader(isetBuilder.isCombinedSet());
			itemInfoData.setRationale(isetBuilder.hasRationale());
			itemInfoData.setItemDifficultyLevel(isetBuilder.itemDifficultyLevel());
			itemInfoData.setItemName(isetBuilder.getItemName());
			
			// A matching 20-character prefix means this pane is the requested component itself
			// acting as a combined-set leader; it is then neither cached, displayed nor expanded.
			// Both ids need at least 20 characters, otherwise substring throws and the error is
			// rewrapped below.
			if (isetBuilder.isCombinedSet() && pane.getCompId().substring(0, 20).equals(compId.substring(0, 20))) {
				// Leader item
				return;
			}
			// Item info is added for non-combined-set items and combined set leaders reached as members
			CacheLoader.getInstance().getItemInfoCache(pkgId).addItemInfoCacheData(pane.getCompId(), itemInfoData);
			Log.debug("Item info is added to the cache: {}", pane.getCompId());
			
			// A combined-set leader adds no DisplayComp of its own; its member items are added
			// through the recursion below.
			if (!isetBuilder.isCombinedSet()) {
				
				DisplayComp data = pane.getDisplayComp();
				displayCompMap.put(data.getParentId() + data.getCompId(), data);
			}
			
			if (isetBuilder.isCombinedSet() && (isetBuilder.getCSLAccnums() != null)) {
				
				// Each member's CTL id is the first 6 characters of the leader id, then the
				// accession number, then "000CTL000"; for example "ABCDEF" and "1234567" give
				// "ABCDEF1234567000CTL000".
				String programTest = pane.getCompId().substring(0, 6);
				// orderIndex keeps counting across all accession numbers, so members without a
				// parent get positions 1, 2, 3 and so on in list order.
				int orderIndex = 1;
				for (Object obj : isetBuilder.getCSLAccnums()) {
					
					String accNum = (String)obj;
					String ctlId = programTest + accNum + "000CTL000";
					ArrayList<Panes> panesList = convertBlobToPanes(new ComponentKey(pkgId, ctlId));
					for (Panes p : panesList) {
						Log.info("buildDisplayComponent() CSL: compId = {}, parentId = {}", p.getCompId(), p.getParentId());
						// Members that already have a parent keep it and get no order index.
						if (p.getParentId() == null) {
							p.setParentId(compId);	// set the parentId to be the same as this leader item.
							p.setOrderIndex(orderIndex++);
							Log.info("buildDisplayComponent(): set the parentId for compId = {}, parentId = {}", p.getCompId(), p.getParentId());
						}
						// The recursion passes the original compId, so the leader check above
						// still compares each member with the component first requested.
						buildDisplayComponent(pkgId, compId, p, displayCompMap);
					}
				}
			}
		}
		catch (DatabaseAccessException e) {
			Log.info("buildDisplayComponent()", e);
			throw e;
		}
		catch (Exception e) {
			Log.info("buildDisplayComponent()", e);
			throw new DatabaseAccessException("buildDisplayComponent()", e);
		}
	}
	
	/**
	 * Builds one key set holding one key whose value is the correct response, worth score 1 and 1
	 * point, with key-set weight 1.0; item type and class come from itemInfoData.
	 */
	private ScoringData buildScoreData(ItemInfoCacheData itemInfoData,String correctResponse) {
		ScoringKeySet scoreKeySet;
		Key key;
		ScoringData scoringData;
		Vector<ScoringKeySet> keysets = new Vector<ScoringKeySet>(1);
		Vector<Key> keys = new Vector<Key> (1);
		// The key set is created over the keys vector before the key is added to that same vector
		// further down.
		scoreKeySet  =  new ScoringKeySet( keys, 1D, 1, 1);
		keysets.add(scoreKeySet);
		key = new Key(1, //int keyCount, 
				correctResponse, //String keyValue, 
				"0",     //String lowerValue, 
				"1",     //String upperValue, 
				' ',     //char operation, 
				false,   //boolean caseFold, 
				"-99",   //String category, 
				"-99",   //String min,
				(float) 1,  //float score,
				1,         //int points,
				(float) 0,    //float matchValue,
				null,        //String operator,
				false,       //boolean point,
				false,       //boolean partialCredit,
				false,       //boolean plusMinusCredit,
				false);      //boolean negativeCredit,
		keys.add(key);
		// There is exactly one weight because there is exactly one key set.
		double[] keysetWeight = new double[1];
		keysetWeight[0] = 1.00;
		scoringData = new ScoringData(keysets, //Vector <ScoringKeySet> scoringKeySets, 
				itemInfoData.getItemType(), //String responseType, 
				itemInfoData.getItemClass(), //String responseFormat, 
				false, //boolean partialCredit, 
				0, //int maxKeys,                                         
				(float) 0, //float maxScore,
				0D, //double minKeySetScore, 
				1D, //double maxKeySetScore,
				0D, //double minKeyScore,
				0D, //double maxKeyScore,
				0, //int minKeyCount,
				1, //int maxKeyCount, 
				true, //boolean totalScoreScaled,
				false, //boolean operationScaled,
				1D, //double scalableKeyWeight,
				0, //int keySetCount,
				1,//int keyCount, 
				0, //int maxMissingResponses,
				0.0D, //double lowestRawScore,
				false, //boolean weightedScore,
				1, //int layoutId,
				keysetWeight, //double[] keySetWeights,
				 0, //int combineScoreLevel,
				  "",// String characterID,
				 false,// boolean scoringSchemeMandatory,
				 false,// boolean scoreZeroFlag,
				 false,// boolean sectionScoringWithinItem,
				 false,// boolean sectionFullTally,
				 false,// boolean pointToPoint,
				 0,// int ptsClosed,
				 0,// int ptsAllowed,
				 0,                   // int lowestFrequencyOfResponse,
				0, // int highestFrequencyOfResponse,
				0.0F, //float minWordCount,
				0.0F, //(float maxWordCount,
				0,     //int LRLRFixedWidth,
				0,      //int LRLRScoreStyle,
				false //boolean scalableItem 
				);    
		return scoringData;
	}
	
	/**
	 * Returns null for an incomplete key or when no rows exist. Otherwise each row becomes a Panes
	 * carrying its accession name, type, bytes and compressed, uncompressed and encrypted sizes;
	 * DataResolverImpl later uses the compressed and uncompressed sizes to inflate the data.
	 */
	private ArrayList<Panes> convertBlobToPanes(ComponentKey compKey) {
		if ( (compKey == null) || (compKey.getPkgId() == null) || (compKey.getCompId() == null))
			return null;
		
		List<ComponentData> componentDataList = readCompDataXref(compKey);
		if (componentDataList.size() == 0)
			return null;
			
		ArrayList<Panes> panesList = new ArrayList<Panes>();
		
		for (ComponentData data : componentDataList) {
			
			Panes panes = new Panes();
			panes.setParentId(data.getParentId());
			panes.setCompId(data.getCompId());
			panes.setName(ServerUtility.getAccessionName(data.getCompId()));
			panes.setType(getType(data.getCompId()));
			panes.setPaneData(data.getData());
			panes.setCompressedSize(data.getCompressedSize());
			panes.setUnCompressedSize(data.getUnCompressedSize());
			panes.setEncryptedSize(data.getEncryptedSize());
			panesList.add(panes);
			// Each row's bytes are cached exactly as read, so compressed data stays compressed in
			// the ComponentCache.
			ComponentCache cache = CacheLoader.getInstance().getComponentCache(compKey.getPkgId()) ;
			cache.addComponent(data.getCompId(), data.getData());
		}
		
		return panesList;
	}
	
	protected String getLatestCompId(String pkgId, String compId) {
		// Only ids of at least 23 characters with "000" at positions 20 to 22 are looked up in the
		// latest-id cache; "001" there, shorter ids and null are returned unchanged.
		if(compId != null && compId.length() >= 23)
		{
			String uid = compId.substring(20, 23);							
			if(uid.equals("000"))
			{
				return CacheLoader.getInstance().getLatestCompIdCache(pkgId).getLatestCompId( compId);
			}			
		}
		return compId;
	}

	public ComponentData getBlob(String pkgId, String compId)	 {
		// Null and empty ids are both refused before any read.
		if(pkgId==null||pkgId.equals("")||compId==null||compId.equals("")) {
			throw new DatabaseAccessException(getClassName()+ ".getBlob(): empty argument(s)");
		}
		ComponentKey pkData = new ComponentKey(pkgId, compId);
		return readCompData(pkData);
			
	}
    /**
     * Get component Type
     * @param compId
     * @return
     */
    protected  String getType(String compId)
    {
        // With "XX" at positions 18 and 19, the type is the character at 17 followed by those at
        // 15 and 16: characters P, Q, R at 15 to 17 give "RPQ". Otherwise it is the three
        // characters at 17 to 19.
        if (compId!=null && compId.length()>=20) {
	        try {
		        if ("XX".equals(compId.substring(18,20) ) )  {
		            return compId.substring(17,18)+compId.substring(15,17);
		        }
		        else {
		            return compId.substring(17,20);
		        }
	        }
	        catch (StringIndexOutOfBoundsException exp) {
	        	Log.error("getType()",exp);
	        	return null;
	        }
        }
        else  {
        	return null;
        }
    }

    /**
     * Reads until len bytes are filled or the stream ends; any rest of the array stays zero. Errors
     * are raised as a DatabaseAccessException.
     */
    protected byte[] readBytes(int pos, ResultSet rs, int len) {
		// A len of zero gives an empty array; a negative len makes the array allocation throw
		// before the try block.
		byte[] byteArray = new byte[len];
		try {
			InputStream byteStream = rs.getBinaryStream(pos);
			int off = 0;
			int n;
			// The loop stops when the array is full or read returns 0 or -1; with len 10 and a
			// stream of 6 bytes, bytes 6 to 9 stay zero.
			while (off < len && (n = byteStream.read(byteArray, off, len - off)) > 0)
				off += n;
			byteStream.close();
		}
		catch (Exception e) {
			Log.error("readBytes()", e);
			throw new DatabaseAccessException(getClassName() + ".readBytes(): " + pos, e);
		}
		return byteArray;
	}
	/**
	 * Same filling rules as the overload above, with the column chosen by label instead of index.
	 */
	protected byte[] readBytes(String pos, ResultSet rs, int len) {
		byte[] byteArray = new byte[len];
		try {
			InputStream byteStream = rs.getBinaryStream(pos);
			int off = 0;
			int n;
			while (off < len && (n = byteStream.read(byteArray, off, len - off)) > 0)
				off += n;
			byteStream.close();
		}
		catch (Exception e) {
			Log.error("readBytes()", e);
			throw new DatabaseAccessException(getClassName() + ".readBytes(): " + pos, e);
		}
		return byteArray;
	}

}
