/*
 * Reads component data through three subclass hooks and shapes it for callers. getComponent loads
 * and parses a node component's blob into a copy of the given prototype, then uses the package's
 * block cache to drop or mark referenced and child components, resolving each id to its latest
 * version first. buildDependencyData loads a leaf's related panes, records item details in the
 * item info cache and stores the displayable panes in the dependency cache, once per resolved id.
 * Helpers derive pane types from fixed id positions and read binary result set columns into
 * fixed-size arrays.
 */
package org.synorel.ibt.delivery.server.model.pkgreader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;

import javax.ejb.EJBException;

import org.synorel.ibt.delivery.common.componentdata.DependencyData;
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
import org.synorel.ibt.delivery.server.common.componentdata.PackageData;
import org.synorel.ibt.delivery.server.common.componentdata.SectionData;
import org.synorel.ibt.delivery.server.common.paramdata.CompBlockData;
import org.synorel.ibt.delivery.server.model.cache.CacheLoader;
import org.synorel.ibt.delivery.server.model.cache.CompBlockCache;
import org.synorel.ibt.delivery.server.model.cache.DependencyCache;
import org.synorel.ibt.delivery.server.model.common.ComponentData;
import org.synorel.ibt.delivery.server.model.common.ComponentKey;
import org.synorel.ibt.delivery.server.model.common.ComponentParserIF;
import org.synorel.ibt.delivery.server.model.common.Panes;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.iset.isetbuilder.ISetKeyManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ReaderBase - reads component data from the storage. 
 * 
 */
public abstract class ReaderBase extends DataBaseAccessBase {

	private static final Logger logger = LoggerFactory.getLogger(ReaderBase.class);
	private static final long serialVersionUID = 2021485877259566594L;
	
	/**
	 * Subclass hooks: readCompDataXref supplies the related component rows that loadPanes turns
	 * into panes, readCompData supplies one blob for getComponent and getBlob, and
	 * setPackageParameter is applied only when the parsed component is a PackageData.
	 */
	protected abstract ArrayList<ComponentData> readCompDataXref(ComponentKey compKey);
	protected abstract ComponentData readCompData(ComponentKey compKey);
	protected abstract void setPackageParameter(PackageData compData);
	
	/** Get a complete node component from the data storage... 
	 *  this method reads the data storage 
	 */
	public NodeCompDataBase getComponent(NodeCompDataBase compData, ComponentParserIF componentParser) {
		logger.debug("getComponent(NodeCompDataBase): starting...");
		
		// A null prototype is rejected before the try block, so this exception reaches the caller
		// unwrapped; later failures are wrapped by the catch below.
		if (compData == null) {
			throw new EJBException(getClassName() + ".getComponent(NodeCompDataBase) contains null" + " compData argument");
		}

		NodeCompDataBase compDataReturn = null;
		NodeCompDataBase compData2 = null;
		
		try {
			ComponentKey compKey = new ComponentKey(compData.getPkgId(), compData.getCompId());
			
			/* Load the blob for this component. */
			ComponentData cmpblob = readCompData(compKey);
			
			// A missing blob is raised inside the try, so the catch logs it and wraps it again in
			// a second EJBException.
			if (cmpblob == null) {
				throw new EJBException(getClassName() + ".getComponent(NodeCompDataBase): " 
						+ "the blob data is null - " + compData.getPkgId() + "/" + compData.getCompId());
			}
			
			// make copy of the CompData so that getComponent method will not change the CompData prototype object;
			compData2 = (NodeCompDataBase)compData.clone();
			
			// Parse the compData from the blob data
			if (!componentParser.parseCompData(compKey, cmpblob, compData2)) {
				// When the parser reports failure the method returns null, leaving the block cache
				// untouched and the caller's prototype unchanged.
				return compDataReturn;
			}

			// The block cache for the component's package is fetched once and reused for the
			// section, item set, item block and child lookups below.
			CompBlockCache compBlockCache = (CompBlockCache)CacheLoader.getInstance().getCompBlockCache(compData2.getPkgId());
			
			// apply package parameters and blocking information by component type
			if(compData2 instanceof PackageData) {
				setPackageParameter((PackageData) compData2);
			} else if(compData2 instanceof SectionData) {
				SectionData sd = (SectionData)compData2;
				
				// Both references are mapped to their latest ids before the block lookup, since
				// the lookup uses that id; a reference whose block type is 10 is then cleared to
				// null, while any other block type leaves it in place.
				String opCompId = getLatestCompId(compKey.getPkgId(), sd.getOperationalCompId());
				String nonOpCompId = getLatestCompId(compKey.getPkgId(), sd.getNonOpRef());
				
				CompBlockData compBlockData = compBlockCache.getCompBlockData(opCompId);
				if (compBlockData != null && compBlockData.getBlockType() == 10) {
					sd.setOperationalCompId(null);
				}
				
				compBlockData = compBlockCache.getCompBlockData(nonOpCompId);
				if (compBlockData != null && compBlockData.getBlockType() == 10) {
					sd.setNonOpRef(null);
				}

				// update blocking information on Direction component
				if (sd.getDirection() != null) {
					compBlockData = compBlockCache.getCompBlockData(getLatestCompId(compKey.getPkgId(), sd.getDirection().getCompId()));
					if (compBlockData != null && compBlockData.getBlockType() == 10) {
						sd.setDirection(null);
					}
				}
			} else if(compData2 instanceof ItemSetData) {
				ItemSetData isd = (ItemSetData)compData2;
				// update blocking information on Direction component
				if (isd.hasDirection()) {
					CompBlockData compBlockData = compBlockCache.getCompBlockData(getLatestCompId(compKey.getPkgId(), isd.getDirection().getCompId()));
					
					if (compBlockData != null && compBlockData.getBlockType() == 10) {
						isd.setDirection(null);
					}
				}
			} else if(compData2 instanceof ItemBlockSetData || 
					(compData2 instanceof ItemBlockData) ||
					(compData2 instanceof ItemTableSetData) ||
					(compData2 instanceof ItemTableData)) {
				// Item block and table components take block type and weight from their own block
				// entry; unlike the references above, nothing is nulled here, even for type 10.
				CompBlockData compBlockData = compBlockCache.getCompBlockData(getLatestCompId(compKey.getPkgId(), compData2.getCompId()));
				if (compBlockData != null) {
					compData2.setBlockType(compBlockData.getBlockType());
					compData2.setWeight(compBlockData.getWeight());
				}
			}
			
			// The children are copied into an ArrayList of the same objects, so id, block type and
			// weight changes made below show up in compData2's own list even when no child is
			// blocked.
			if (compData2.getCompList() != null) {
				// copy the component list
				ArrayList<CompDataBase> compList = new ArrayList<CompDataBase>(Arrays.asList(compData2.getCompList()));
				// if compData2 is an ItemTableData, the component list is item list,
				// the item should know where its location in the itemtable.
				if(compData2 instanceof ItemTableData) {
					// Item table numbers are the positions before blocked children are removed:
					// with items at 0, 1 and 2 and item 1 removed later, the last item keeps
					// number 2.
					for(int i=0; i<compList.size(); i++) {
						CompDataBase cdb = compList.get(i);
						if(cdb instanceof ItemData) {
							((ItemData)cdb).setItemTableNumber(i);
						}
					}
				}
				
				ArrayList<CompBlockData> blocks = new ArrayList<CompBlockData>();
				
				// retired components are removed, so the index only advances for kept ones
				for (int i = 0; i < compList.size();) {
					CompDataBase cmpData = compList.get(i);
					// Each child first inherits the parent's block type, then its own block entry,
					// if any, overrides the type and sets the weight.
					cmpData.setCompId(getLatestCompId(compKey.getPkgId(), cmpData.getCompId()));
					cmpData.setBlockType(compData2.getBlockType());
					CompBlockData compBlockData = compBlockCache.getCompBlockData(cmpData.getCompId());
					if (compBlockData != null) {
						blocks.add(compBlockData);
						logger.debug("  getComponent(NodeCompDataBase): {} is blocked; type = {}", 
								cmpData.getCompId(), CompBlockData.getBlockDesc(compBlockData.getBlockType()));
						// Removing at i shifts the next child into slot i: for children A, B, C
						// with B of type 10, B goes at i = 1 and C is checked next at i = 1.
						if (compBlockData.getBlockType() == 10) {
							compList.remove(i);
						} else {
							cmpData.setBlockType(compBlockData.getBlockType());
							cmpData.setWeight(compBlockData.getWeight());
							i++;
						}
					} else {
						i++;
					}
				}
				
				// The filtered list and the blocked entries, including removed ones, are stored
				// only when at least one child had a block entry.
				if (blocks.size() > 0) {
					CompBlockData[] blockList = new CompBlockData[blocks.size()];
					blocks.toArray(blockList);
					compData2.setBlockedCompList(blockList);
	
					compData2.setCompList(compList);
				}
			}
			
			compDataReturn = compData2;
			logger.debug("  getComponent(NodeCompDataBase): successful");
		} catch (Exception ex) {
			logger.error("getComponent(NodeCompDataBase): {}", compData.getCompId(), ex);
			// Every exception from the try, checked or not, leaves here as an EJBException
			// carrying the prototype's component id.
			throw new EJBException(getClassName() + ".getComponent(NodeCompDataBase): " + compData.getCompId(), ex);
		}
		return compDataReturn;
	}
	
	/**
	 * For leaf component session bean created, during initialization process, add 
	 * the viewing data (item info and relationship with its pane) info a cache. 
	 * 
	 * @param packageId
	 * @param componentId
	 */
	public void buildDependencyData(String packageId, String componentId){
		// query cache loader for the dependency cache of the package
		DependencyCache dependencyCache = (DependencyCache)CacheLoader.getInstance().getDependencyCache(packageId);

		// The cache is checked with the resolved latest id, while the panes are loaded with the id
		// as given; an existing entry ends the call before any storage read.
		String compId = getLatestCompId(packageId, componentId);
		if (dependencyCache.isDependencyDataExist(compId)) {
			return;
		}
		
		try {
			// get all the panes belongs to that itemId, that includes the item itself
			ComponentKey itemId = new ComponentKey(packageId, componentId);
			ArrayList<Panes> panes = loadPanes(itemId);
			// With no panes nothing is cached, so a later call for the same component reads
			// storage again.
			if (panes == null || panes.size() == 0) {
				logger.debug("buildDependencyData(LeafCompDataBase): no data loaded");
				return;
			}
			
			ArrayList<Panes> newpanes = new ArrayList<Panes>();
			for (Panes pane : panes) {
				// Panes whose component type is 110 are parsed with ISetKeyManager from their
				// stored bytes; their details go to the package's item info cache under the pane's
				// own id.
				if (ServerUtility.getCompType(pane.getCompId()) == 110) {
					ISetKeyManager manager = new ISetKeyManager();
					manager.getPartialIset(new ByteArrayInputStream(pane.getPaneData()));
					
					// add to itemInfoCache
					ItemInfoCacheData itemInfo = new ItemInfoCacheData();
					itemInfo.setItemClass(manager.getResponseClass());
					itemInfo.setItemType(manager.getResponseType());
					itemInfo.setHelpId(manager.getHelpId());
					itemInfo.setParaphrase(manager.getItemParaphraseText());
					itemInfo.setItemScoreInfo(manager.getScoringInformation());
					itemInfo.setSetLeaderDisplayAlone(manager.isSetLeaderDisplayAlone());
					itemInfo.setItemChoiceCount(manager.getChoiceCount());
					itemInfo.setCorrectResponse(manager.getCorrectItemResponse());
					itemInfo.setTimerFlag(manager.isItemTimed());
					itemInfo.setVideo(manager.hasVideo());
					itemInfo.setAudio(manager.hasAudio());
					itemInfo.setMedia(manager.hasMedia());
					
					if (manager.isItemTimed()) {
						logger.info("{} - timer = {}", pane.getCompId(), manager.isItemTimed());
					}

					CacheLoader.getInstance().getItemInfoCache(packageId).addItemInfoCacheData(pane.getCompId(), itemInfo);

					// a set leader is only displayed when it is set to display alone
					if (!manager.isSetLeader() || (manager.isSetLeader() && manager.isSetLeaderDisplayAlone()))
						newpanes.add(pane.getDisplayComp());
					
					logger.debug("Item info is added to the cache: {}", pane.getCompId());
				} else if(!pane.getType().equalsIgnoreCase("FMT") && !pane.getType().equalsIgnoreCase("TTS")) {
					newpanes.add(pane.getDisplayComp());
				}
			}

			// The dependency entry is keyed by the resolved id, which the check at the start tests
			// on later calls.
			DependencyData vcd = new DependencyData(compId, newpanes);
			dependencyCache.addDependencyData(vcd);
		} catch (Exception ex) {
			logger.info("buildDependencyData(): {}", componentId, ex);
			throw new EJBException(getClassName() + ".buildDependencyData(): " + componentId, ex);
		}		
	}
	
	/**
	 * For leaf component session bean created, during initialization process, add 
	 * the viewing data (item info and relationship with its pane) info a cache. 
	 * 
	 * @param compData
	 */
	public void buildDependencyData(LeafCompDataBase compData) {
		// Null is rejected here; the package and component ids are then handled exactly as in the
		// two-argument form.
		if (compData == null) {
			throw new EJBException(getClassName() + ".buildDependencyData(LeafCompDataBase) " + "contains null compData argument");
		}
		
		buildDependencyData(compData.getPkgId(), compData.getCompId());
	}

	/**
	 * Returns null when the key or either of its ids is null or when the cross reference is empty;
	 * otherwise one pane per row, with name and type derived from the row's component id and data
	 * and size fields copied as stored.
	 */
	private ArrayList<Panes> loadPanes(ComponentKey compKey) {
		ArrayList<Panes> panes = null;
		
		if (compKey != null && compKey.getPkgId() != null && compKey.getCompId() != null) {
			ArrayList<ComponentData> cdataList = readCompDataXref(compKey);
			
			if (cdataList.size() == 0) {
				return null;
			}

			panes = new ArrayList<Panes>();
			
			for (ComponentData cdata : cdataList) {
				Panes newpane = new Panes();
				newpane.setCompId(cdata.getCompId());
				newpane.setName(ServerUtility.getAccessionName(cdata.getCompId()));
				newpane.setType(getType(cdata.getCompId()));
				newpane.setPaneData(cdata.getData());
				newpane.setCompressedSize(cdata.getCompressedSize());
				newpane.setUnCompressedSize(cdata.getUnCompressedSize());
				newpane.setEncryptedSize(cdata.getEncryptedSize());
				panes.add(newpane);
			}
		}
		
		return panes;
	}
	
	/**
	 * Only ids at least 23 characters long with 000 at indexes 20 to 22 are looked up in the
	 * latest-id cache; an id with 001 there, a shorter id or null is returned as is.
	 */
	protected String getLatestCompId(String packageId, String originalId) {
		if (originalId != null && originalId.length() >= 23 && originalId.substring(20, 23).equals("000")) {
			return CacheLoader.getInstance().getLatestCompIdCache(packageId).getLatestCompId(originalId);
		}
		
		return originalId;
	}
	
	public ComponentData getBlob(String pkgId, String compId) {
		// Null or empty ids raise an EJBException; otherwise the blob comes straight from
		// readCompData with no parsing or block handling.
		if (pkgId == null || pkgId.equals("") || compId == null || compId.equals("")) {
			throw new EJBException(getClassName() + ".getBlob(): empty argument(s)");
		}
		
		ComponentKey compKey = new ComponentKey(pkgId, compId);
		return readCompData(compKey);
	}
	
	protected String getType(String paneId) {
		String type = null;
		
		try {
			// Ids shorter than 20 characters give null. When indexes 18 and 19 hold XX the type is
			// index 17 followed by indexes 15 and 16, so ABCXX at indexes 15 to 19 gives CAB;
			// otherwise indexes 17 to 19 are used, so ABCDE gives CDE.
			if (paneId != null && paneId.length() >= 20) {
				if ("XX".equals(paneId.substring(18, 20))) {
					type = paneId.substring(17, 18) + paneId.substring(15, 17);
				} else {
					type = paneId.substring(17, 20);
				}
			}
		} catch (StringIndexOutOfBoundsException ex) {
			logger.error("getType()", ex);
		}
	
		return type;
	}
	
	/**
	 * Read a data from Db as a byte[] column
	 * 
	 * @param columnIndex, the data column index.
	 * @param result, the result set to read from.
	 * @param length, the column data length.
	 * @return cdata, the column data in byte[].
	 */
	protected byte[] readBytes(int columnIndex, ResultSet result, int length) {
		// Reads until length bytes or the end of the stream; errors are raised as an EJBException.
		byte[] cdata = new byte[length];
		
		// The array is always length bytes long; if the column holds fewer, the rest stays zero,
		// and a SQL NULL column, for which getBinaryStream returns null, fails in readFully and is
		// wrapped.
		try {
			InputStream in = result.getBinaryStream(columnIndex);
		    readFully(in, cdata);
		    in.close();
		} catch(Exception ex) {
			logger.error("readBytes()", ex);
			throw new EJBException(getClassName() + ".readBytes(): " + columnIndex, ex);
		}

		return cdata;
	}
	
	protected byte[] readBytes(String columnName, ResultSet result, int length) {
		byte[] cdata = new byte[length];
		
		// Same as the index form, but the column is found by name and the name goes into the
		// exception message.
		try {
			InputStream in = result.getBinaryStream(columnName);
		    readFully(in, cdata);
		    in.close();
		} catch(Exception ex) {
			logger.error("readBytes()", ex);
			throw new EJBException(getClassName() + ".readBytes(): " + columnName, ex);
		}

		return cdata;
	}

	/**
	 * read may return fewer bytes than asked, so the loop keeps filling from off: with 10 wanted
	 * and a stream giving 4 then 6, two reads fill the array; a stream of 7 bytes stops at -1 with
	 * indexes 7 to 9 left zero.
	 */
	private static void readFully(InputStream in, byte[] cdata) throws java.io.IOException {
		int off = 0;
		while (off < cdata.length) {
			int n = in.read(cdata, off, cdata.length - off);
			if (n < 0) {
				break;
			}
			off += n;
		}
	}
}
