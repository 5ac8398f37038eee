/*
 * Keeps component payloads in a map keyed by the first twenty characters of each id, and can check
 * each added payload against a table of MD5 hashes before storing it. Adds, lookups and removals
 * all trim the id the same way, so null ids and ids shorter than twenty characters are never
 * stored. While checksums are on, a hash table must be set through setMd5Hashes or
 * addAdditionalMd5Hashes before addComponent is called, or every add is rejected. Setting a table
 * also evicts cached entries that no longer agree with it.
 */
package org.synorel.ibt.delivery.client.cache;

import java.io.IOException;
import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.synorel.ibt.cacheserver.common.SerializeHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PackageDataCache{

	private static final Logger logger = LoggerFactory.getLogger(PackageDataCache.class);

	private Map<String, Object> cache;
	private Map<String, byte[]> md5Hashes;
	private boolean computeChecksum = true;
	/**
	 * Decides whether clean may clear the map. A map supplied by the caller is left to the caller.
	 */
	private boolean ownsMap = false;
	
	public PackageDataCache(){
		this(null);
	}
	
	/**
	 * Construct a PackageDataCache, if cache map is supplied, no new map is allocated & the caller is responsible for cleanup
	 */
	public PackageDataCache(Map<String, Object> cache){
		
		if (null!=cache) {
			ownsMap = false;
			this.cache = cache;
		} else {
			ownsMap = true;
			this.cache = new ConcurrentHashMap<String, Object>();
		}
	}
	
	
	public int getCount(){
		return this.cache.size();
	}
	
	public int size(){
		return this.cache.size();
	}
	
	/**
	 * The componentID is stored as 20 chars from beginning.
	 * @param componentId
	 * @param componentData
	 * @return
	 * @throws ComponentChecksumException 
	 */
	public Object addComponent(Object componentId, Object componentData) 
	throws ComponentChecksumException{
		// For example, "ABCDEFGHIJKLMNOPQRSTUV" is stored as "ABCDEFGHIJKLMNOPQRST". An id that is
		// not a String throws ClassCastException from the trimming.
		componentId = getTwentyCharID(componentId);
		if (componentId == null) return null;
		if (computeChecksum){
			// The payload is cast to Serializable for hashing, so a non-serializable payload
			// throws ClassCastException here.
			validateChecksum(componentId, (Serializable)componentData);
		}
		// Returns the value previously held under the trimmed key, or null.
		return this.cache.put((String)componentId, componentData);
	}
	
	private void validateChecksum(Object componentId, Serializable componentData) 
	throws ComponentChecksumException{
		// With no table set, every checked add fails before any hash is looked up.
		if (null==this.md5Hashes) {
			String errMessage = "Hashcodes not set. Cannot proceed with components.";
			logger.error("Hashcodes not set. Cannot proceed with components.");
			throw new ComponentChecksumException(errMessage);
		}
		try{
			// The expected hash is looked up by the trimmed id, so the table must be keyed the
			// same way.
			if (!SerializeHelper.checkChecksum(this.md5Hashes.get(componentId), componentData)){
				StringBuffer errMsg = new StringBuffer("Checksum failed comparision for ");
				errMsg
					.append(componentId).append(" Expected Checksum=").
					append(SerializeHelper.convertChecksumToString(this.md5Hashes.get(componentId)))
					.append(" Actual Checksum=")
					.append(SerializeHelper.convertChecksumToString(SerializeHelper.generateMD5CheckSum(componentData)));
				logger.error(errMsg.toString());
				throw new ComponentChecksumException(errMsg.toString());
			} else {
				logger.debug("Valid checksum for [{}], expected = {}, actual = {}", new Object[]{componentId, SerializeHelper.convertChecksumToString(this.md5Hashes.get(componentId)),
						SerializeHelper.convertChecksumToString(SerializeHelper.generateMD5CheckSum(componentData))});
			}
		} catch(NoSuchAlgorithmException e){
			logger.error("MD5 Alorithm not found while comparing check sum", e);
			throw new ComponentChecksumException("MD5 Alorithm not found", e);
		}catch(IOException ie){
			logger.error("IOException while comparing check sum", ie);
			throw new ComponentChecksumException("Serializing Issues!", ie);
		}
	}
	
	public Object getComponent(Object componentId){
		componentId = getTwentyCharID(componentId);
		if (componentId == null){
			return null;
		} else {
			return this.cache.get(componentId);
		}
	}
	
	public Set<String> getKeySet() {
		return this.cache.keySet();
	}

	/**
	 * A package content file may store its components under index keys, with the map of component
	 * id to index sealed under "COMP_INDEX" by the package key. This opens that map with the
	 * package's key password and stores each component under its (twenty character) id again.
	 * Without a "COMP_INDEX" entry nothing changes.
	 */
	@SuppressWarnings("unchecked")
	public void setComponentIndexMap(String pkgId, String keyPassword) {
		Object sealed = this.cache.get("COMP_INDEX");
		if (!(sealed instanceof javax.crypto.SealedObject)) {
			return;
		}
		try {
			Map<String, String> idToIndex = (Map<String, String>) org.synorel.util.encryption.EncryptionHelper
					.decryptObject((javax.crypto.SealedObject) sealed,
							org.synorel.util.encryption.EncryptionHelper.generateSecretKey(keyPassword));
			for (Map.Entry<String, String> e : idToIndex.entrySet()) {
				// Each index key's entry is moved to its component id. Indexes with no stored
				// entry are skipped.
				Object data = this.cache.remove(e.getValue());
				if (data != null) {
					// Moved entries bypass checksum validation.
					this.cache.put(getTwentyCharID(e.getKey()), data);
				}
			}
			this.cache.remove("COMP_INDEX");
			logger.info("Component/index map of {} applied to {} components", pkgId, idToIndex.size());
		} catch (Exception e) {
			// A failure part way through leaves the entries already moved under their new ids,
			// with COMP_INDEX still present.
			logger.error("Cannot open the component/index map of package {}", pkgId, e);
		}
	}
	
	
	public boolean hasComponent(Object componentId){
		componentId = getTwentyCharID(componentId);
		if (componentId == null) return false;
		return this.cache.containsKey(componentId);
	}
	
	public Object removeComponent(Object componentId){
		componentId = getTwentyCharID(componentId);
		if (componentId == null) return null;
		return this.cache.remove(componentId);
	}
	
	/**
	 * A supplied map is never cleared here.
	 */
	public void clean () {
		if (ownsMap) {
			this.cache.clear();
		}
	}
	
	/**
	 * Provides the first twenty chars of a component id; shorter or null ids yield null.
	 * @param componentId
	 * @return
	 */
	public static String getTwentyCharID (Object componentId) {
		try {
			if (null!= componentId) {
				String componentIdString = (String)componentId;
				// Strings shorter than twenty characters throw IndexOutOfBoundsException, which is
				// caught below and gives null. A 19-character id, for example, yields null.
				componentIdString = componentIdString.substring(0,20);
				return componentIdString;
			} else {
				logger.warn("Null component id");
				return null;
			}
		}
		catch (IndexOutOfBoundsException e) {
			logger.warn("Invalid component id: "+componentId);
			return null;
		}
	}

	public boolean isComputeChecksum() {
		return computeChecksum;
	}

	public void setComputeChecksum(boolean computeChecksum) {
		this.computeChecksum = computeChecksum;
	}

	public Map<String, byte[]> getMd5Hashes() {
		return md5Hashes;
	}

	/**
	 * Merges into the table currently held, which is the same map object passed earlier rather
	 * than a copy, and evicts nothing.
	 */
	public void addAdditionalMd5Hashes(Map<String, byte[]> additionalHashes) {
		if (this.md5Hashes != null) {
			this.md5Hashes.putAll(additionalHashes);
		} else {
			this.setMd5Hashes(additionalHashes);
		}
	}
	
	public void setMd5Hashes(Map<String, byte[]> md5Hashes) {
		if (this.computeChecksum) {
			// Against an existing table, each incoming id whose hash is new or differs from the
			// old one is removed from the cache. Ids found only in the old table are left alone.
			if(this.md5Hashes != null){
				logger.debug("PackageDataCache.setMd5Hashes:validating existing check sums...");
				for (String aComponentId:md5Hashes.keySet()){
					byte[] existing = this.md5Hashes.get(aComponentId);
					byte[] ours = md5Hashes.get(aComponentId);
					if (existing!=null && Arrays.equals(existing, ours)){
						//do nothing
					} else { 
						logger.debug("PackageDataCache.setMd5Hashes:unmatched check sum for comp {}", aComponentId);
						if (removeComponent(aComponentId) != null){
							logger.debug("PackageDataCache:removed {} for unmatched check sum", aComponentId);
						}
					}
				}
			} else {
				// Keys are copied first because entries are removed while looping, and a supplied
				// map may not allow that.
				List<String> keys = new ArrayList<String>(this.cache.keySet());
				for (String aKey:keys){
					byte[] theirKey = md5Hashes.get(aKey);
					 try {
						// Cached keys with no hash in the new table are kept unchecked.
						if (theirKey!=null && !SerializeHelper.checkChecksum(theirKey, (Serializable)this.cache.get(aKey))){
							 logger.debug("PackageDataCache.setMd5Hashes:unmatched check sum for comp  {}", aKey );
							 if (removeComponent(aKey) != null){
								 logger.debug("PackageDataCache:removed {} for unmatched check sum.", aKey);
							 }
						 }
					} catch (Exception e) { 
						logger.info("Failed to calculate check sum: {}", e.toString(), e);
						// Any hashing failure aborts with a RuntimeException before the new table
						// is stored, although earlier evictions stay.
						throw new RuntimeException("Failed to calculate check sum:"+e.toString());
					}
				}
			}
			// The table is kept by reference, so later changes to the caller's map are seen here.
			this.md5Hashes = md5Hashes;
			logger.debug("PackageDataCache.setMd5Hashes:new check sums set.");
		} else {
			// With checksums off, the table is dropped entirely, so a later addComponent performs
			// no check.
			logger.debug("Setting md5hashes in PackageDatacache: ignored as flag set to false.");
		}
	}

}
