/*
 * Keeps package content in a Redis cache through the Lettuce client, enabled only when the
 * constructor finds the configuration flag set to true and a server address present; otherwise the
 * client and shared connection stay null, readers yield null or false, and writers return at once.
 * The current loader stores a package as one hash named by its version id, with one field per
 * content entry plus a PACKAGE_LOADED flag written last, and isPackageECached checks that flag.
 * Single-field reads use one long-lived shared connection, while the loaders and the key dump open
 * a fresh connection per call and close it on exit. The deprecated variants store each entry as
 * its own string key instead, and close releases the shared connection and the client.
 */
package org.synorel.ibt.delivery.server.model.cache;

import io.lettuce.core.RedisClient;
import io.lettuce.core.RedisFuture;
import io.lettuce.core.TransactionResult;
import io.lettuce.core.api.StatefulRedisConnection;
import io.lettuce.core.api.async.RedisAsyncCommands;
import io.lettuce.core.api.sync.RedisCommands;
import io.lettuce.core.resource.DefaultClientResources;
import io.lettuce.core.resource.DirContextDnsResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.PreDestroy;

import org.apache.commons.lang3.StringUtils;
import org.synorel.ibt.delivery.server.config.ConfigParamCache;
import org.synorel.ibt2.cloud.common.util.Ibt2ApplicationUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Redis Connection Manager Service
 * 
 * Adds methods to support Single node and read as well
 */
@Service
public class ElastiCacheManagerSingleNodeImpl {


	private static final long serialVersionUID = 7403271687993332869L;

	private static final Logger logger = LoggerFactory
			.getLogger(ElastiCacheManagerSingleNodeImpl.class);
	
	/**
	 * Compared case-insensitively with both the configuration flag and the stored PACKAGE_LOADED
	 * value, and written as that flag's final value.
	 */
	private final String TRUE = "true";
	

	/**
	 * Redis URI taken from configuration; it stays null when caching is disabled.
	 */
	private String elasticCacheRedisServer;
	
	/**
	 * Client resources using a JNDI-based DNS resolver, passed to the client when it is created.
	 */
	private DefaultClientResources clientResources;
	
	// hash field flagging that a package was completely loaded into the cache
	private final String PACKAGE_LOADED_KEY = "PACKAGE_LOADED";

	/**
	 * Null unless the constructor connected; each method checks it, or the shared connection,
	 * before touching Redis, so a disabled cache does nothing instead of failing.
	 */
	private RedisClient redisClient;
	/**
	 * Shared connection opened once in the constructor, used only by
	 * readComponentElementFromCacheHash, and closed in close.
	 */
	private StatefulRedisConnection<String, Object> connection;

	
	/**
	 * Connects eagerly, so building the bean waits on the Redis connection, and an exception from
	 * connect makes construction fail. The time taken is logged in seconds.
	 */
	public ElastiCacheManagerSingleNodeImpl() {
		String elasticCacheEnabled = ConfigParamCache.getInstance().getParamValue("elastic.cache",  "package");
		if (TRUE.equalsIgnoreCase(elasticCacheEnabled)) {
			elasticCacheRedisServer = ConfigParamCache.getInstance().getParamValue("elastic.cache", "redis.cluster-wr.server");
			logger.info("************** from DynamoDB elasticCacheRedisServer URL : {}", elasticCacheRedisServer);
			// Both conditions must hold: the flag is "true" in any case and the address is not
			// blank; a blank address with the flag on leaves the client and connection null.
			if(StringUtils.isNotBlank(elasticCacheRedisServer)) {
				clientResources = DefaultClientResources.builder().dnsResolver(new DirContextDnsResolver()).build();
				redisClient = RedisClient.create(clientResources, elasticCacheRedisServer);
				final long start = System.currentTimeMillis();
				// Every connection in this class uses SerializedObjectCodec with String keys and
				// Object values, so values written by the loaders are decoded the same way on
				// read.
				connection = redisClient
						.connect(new SerializedObjectCodec());
				final long end = System.currentTimeMillis();
				final float sec = (end - start) / 1000F;
				logger.info(
						"CONSTRUCTOR Time taken to make connection to cache RedisClient : {} ",
						sec);
			}
		} else {
			logger.info("Elastic Cache flag in dynamo DB is not enabled, Redis connection will not be created. flag value is {}", ConfigParamCache.getInstance().getParamValue("elastic.cache",  "package"));
		}
	}


	/**
	 * Reads one entry stored by the deprecated string-key loaders, on a short-lived connection.
	 * The key joins appVersion, pkgId and compId with underscores, e.g. "3", "P1", "C7" gives
	 * "3_P1_C7", which matches a key written with pkgVersionId "3_P1_" and entry key "C7". Returns
	 * null when caching is off or the key is absent.
	 */
	@Deprecated
	public Object readComponentElementFromCache(String appVersion, String pkgId, String compId) {
		
		String cachekey = appVersion + "_"+ pkgId + "_" + compId;
		logger.info("get ELEMENT from cache appVersion :  {}  for pkgId : {} , component ID : {}", appVersion, pkgId, compId);
		Object element = null;
		final long start = System.currentTimeMillis();
		if (redisClient == null) {
			return null;
		}
		// A new connection per call, closed by try-with-resources, so this method neither uses nor
		// disturbs the shared connection.
		try(StatefulRedisConnection<String, Object> connection = redisClient
                .connect(new SerializedObjectCodec());) {
			RedisCommands<String, Object> commands = connection.sync();
			final long end = System.currentTimeMillis();
			final float sec = end - start;
			logger.info(
					"Time taken to get ELEMENT COMMAND from connection cache RedisClient :  {}  miliseconds for pkgId : {} , component ID : {}",
					sec, pkgId, compId);
			final long startGet = System.currentTimeMillis();
			element = commands.get(cachekey);
			final long endGet = System.currentTimeMillis();
			final float secGet = (endGet - startGet) / 1000F;
			logger.info(
					"Time taken to execute ELEMENT HGET : {} for cachekey : {}",
					secGet, cachekey);
		}
		logger.info("Returned elemennt is {} for cachekey : {} ", element, cachekey);
		return element;
	}
	
	/**
	 * Reads one field of a package hash through the shared connection. The hash key is appVersion
	 * + "_" + pkgId + "_" and compId names the field, e.g. ("3", "P1", "C7") reads field "C7" of
	 * hash "3_P1_"; it finds data only when the hash loader was called with that same
	 * pkgVersionId. isPackageECached passes the PACKAGE_LOADED field name as compId. Returns null
	 * when the shared connection was never opened or the field is absent.
	 */
	public Object readComponentElementFromCacheHash(String appVersion, String pkgId, String compId) {
		String cachekey = appVersion + "_" + pkgId + "_";
		logger.info("get Hash ELEMENT from cache appVersion :  {}  for pkgId : {} , component ID : {}", appVersion, pkgId, compId);
		Object element = null;
		final long start = System.currentTimeMillis();
		// The shared connection is checked here, not the client, since it is the one used below.
		if (connection == null) {
			return null;
		}
			RedisCommands<String, Object> commands = connection.sync();
			final long end = System.currentTimeMillis();
			final float sec = end - start;
			logger.info(
					"Time taken to get Hash ELEMENT COMMAND from connection cache RedisClient :  {}  miliseconds for pkgId : {} , component ID : {}",
					sec, pkgId, compId);
			final long startGet = System.currentTimeMillis();
			element = commands.hget(cachekey, compId);
			final long endGet = System.currentTimeMillis();
			final float secGet = (endGet - startGet) / 1000F;
			logger.info(
					"Time taken to execute Hash ELEMENT HGET : {} seconds for cacheHashkey : {} , key : {}",
					secGet, cachekey, compId);
			// The branch only avoids calling getClass on null; both paths just log.
			if(null != element) {
				logger.info("Returned elemennt class is  {} for cacheHashKey : {} and compId : {}", element.getClass().getName() , cachekey, compId);
			} else {
				logger.info("Returned elemennt class is  {} for cacheHashKey : {} and compId : {}", element, cachekey, compId);
			}
		return element;
	}
	
	/**
	 * Writes each entry as a separate string key, pkgVersionId + entry key, sending deletes and
	 * sets on an async connection, then reads every key back and logs it. Lettuce sends commands
	 * on one connection in issue order and Redis runs them in that order, so the reads see the
	 * sets. A timeout, interruption or failure ends the read-back and is logged, not thrown.
	 */
	@Deprecated
	public void executeASynchronousSetElementObjectOperations(Map<String, Object> contentMap, String pkgVersionId) {
		if (redisClient == null) {
			return;
		}
		final Map<String, Object> cnteMap = contentMap;

		long startCon = System.currentTimeMillis();
		
		try (StatefulRedisConnection<String, Object> connection = redisClient.connect(new SerializedObjectCodec());) {

			long endCon = System.currentTimeMillis();
			float secCon = (endCon - startCon) / 1000F;
			logger.info("Time taken to make CONNECTION to cache RedisClient = {} seconds for {}", secCon, pkgVersionId);

			RedisAsyncCommands<String, Object> commands = connection.async();

			Set<Entry<String, Object>> entrySet = cnteMap.entrySet();
			// Removes the old value of each key about to be written; keys from an earlier load
			// that are not in this map are left in place.
			for (Entry<String, Object> entry : entrySet) {
				commands.del(pkgVersionId + entry.getKey());
			}
			List<String> keyList = new ArrayList<>();
			int cnt = 0;

			logger.info("Adding to cache =============== {}", pkgVersionId);
			final long start = System.currentTimeMillis();
			for (Entry<String, Object> entry : entrySet) {
				commands.set(pkgVersionId + entry.getKey(), entry.getValue());
				keyList.add(pkgVersionId + entry.getKey());
				logger.info("Key is : {} ",pkgVersionId + entry.getKey());
				cnt++;
			}
			final long end = System.currentTimeMillis();

			final float sec = (end - start) / 1000F;
			logger.info("Time taken to add in cache : {} seconds and CNT is {} for ()",sec, cnt, pkgVersionId);
			logger.info("========== READING ELEMENTS FROM cache =============== for {}", pkgVersionId);
			final long start2ndTime = System.currentTimeMillis();
			for (String mapkeyset : keyList) {
				RedisFuture<Object> futureObj = commands.get(mapkeyset);
				// Blocks this thread for up to 30 seconds per key, so with N keys the read-back
				// can wait up to N times 30 seconds.
				Object elementSet = futureObj.get(30, TimeUnit.SECONDS);
				logger.info("READING Key : {}  , value : {}", mapkeyset, elementSet);
			}
			final long end2ndTime = System.currentTimeMillis();
			final float sec2ndTime = (end2ndTime - start2ndTime) / 1000F;
			logger.info("Time taken to get ALL content from cache RedisClient member : {}  seconds for {} ", sec2ndTime, pkgVersionId);
			logger.info("************************************************************************************* {}", pkgVersionId);
		} catch(InterruptedException | ExecutionException | TimeoutException e) {
			logger.error("Error while loading content in Elastic Cache", e);
		}
	}


	
	/**
	 * Same string-key layout as the async variant but with blocking commands: each delete and set
	 * completes before the next is sent, and nothing is read back. Redis exceptions are not caught
	 * here and reach the caller.
	 */
	@Deprecated
	public void executeSynchronousSetElementObjectOperations(Map<String, Object> contentMap, String pkgVersionId) {
		if (redisClient == null) {
			return;
		}
		
		final Map<String, Object> cnteMap = contentMap;
		
		long startCon = System.currentTimeMillis();
		

		try (StatefulRedisConnection<String, Object> connection = redisClient.connect(new SerializedObjectCodec());) {

			long endCon = System.currentTimeMillis();
			RedisCommands<String, Object> commands = connection.sync();
			float secCon = endCon - startCon;
			logger.info("Time taken to make CONNECTION n get Commands to cache RedisClient = {} miliseconds for {}", secCon, pkgVersionId);
			Set<Entry<String, Object>> entrySet = cnteMap.entrySet();
			deleteAllKeysSync(pkgVersionId, commands, entrySet);
			List<String> keyList = new ArrayList<>();
			int cnt = 0;

			logger.info("Adding to cache =============== {}", pkgVersionId);
			final long start = System.currentTimeMillis();
			// Keys are pkgVersionId with the entry key appended directly, with no separator added.
			for (Entry<String, Object> entry : entrySet) {
				commands.set(pkgVersionId + entry.getKey(), entry.getValue());
				keyList.add(pkgVersionId + entry.getKey());
				cnt++;
			}
			final long end = System.currentTimeMillis();

			final float sec = (end - start);
			logger.info("Time taken to add in cache : {} miliseconds and CNT is {} for ", sec, cnt, pkgVersionId);
		} 
	}

	

	/**
	 * Writes entries as string keys inside a MULTI/EXEC transaction on an async connection. The
	 * deletes are sent before MULTI, outside the transaction, so old values are removed before the
	 * new ones are applied together at EXEC. Errors are logged rather than thrown.
	 */
	@Deprecated
	public void executeASynchronousSetElementTransactionObjectOperations(Map<String, Object> contentMap,
			String pkgVersionId) {
		if (redisClient == null) {
			return;
		}
		final Map<String, Object> cnteMap = contentMap;

		long startCon = System.currentTimeMillis();
		
		try (StatefulRedisConnection<String, Object> connection = redisClient.connect(new SerializedObjectCodec());) {
			long endCon = System.currentTimeMillis();
			float secCon = (endCon - startCon) / 1000F;
			logger.info("Time taken to make CONNECTION for ASYNC Transaction to cache RedisClient : " + secCon
					+ " seconds");
			RedisAsyncCommands<String, Object> asyncCommands = connection.async();
			Set<Entry<String, Object>> entrySet = cnteMap.entrySet();
			deleteAllKeysASync(pkgVersionId, asyncCommands, entrySet);
			// From here until exec or discard, Redis queues the commands sent on this connection
			// instead of applying them.
			asyncCommands.multi();
			List<String> keyList = new ArrayList<>();
			int cnt = 0;

			logger.info("Adding to cache in ASYNC TRANSACTION  ===============");
			final long start = System.currentTimeMillis();
			RedisFuture<TransactionResult> execResult = null;
			try {
				for (Entry<String, Object> entry : entrySet) {
					asyncCommands.set(pkgVersionId + entry.getKey(), entry.getValue());
					keyList.add(pkgVersionId + entry.getKey());
					logger.info("Key is : " + pkgVersionId + entry.getKey());
					cnt++;
				}
				execResult = asyncCommands.exec();
			} catch(Exception e) {
				logger.info("Exception while putting ASYNC TRANSACTION data in Elastic Cache, discarding partial data : " +e, e);
				// Drops the queued commands so no partial set of keys is applied.
				asyncCommands.discard();
			}
			final long end = System.currentTimeMillis();

			final float sec = (end - start) / 1000F;
			logger.info("Time taken to add in cache IN ASYNC TRANSACTION : " + sec + " seconds and CNT is " + cnt);
			logger.info("\n\n========== READING RESULT FROM cache ASYNC TRANS ===============");
			final long start2ndTime = System.currentTimeMillis();
			
			// execResult stays null when queuing failed and discard ran, so there is no
			// transaction result to inspect.
			if(execResult != null) {
				try {
					TransactionResult transactionResult = execResult.get();
					logger.info("size : " + transactionResult.size() + ", isEmpty : " + transactionResult.isEmpty()
							+ ", rolledBack : " + transactionResult.wasRolledBack() + " , wasDiscarded : "
							+ transactionResult.wasDiscarded()+ "\n\n");	
				} catch (Exception e) {
					logger.error("Error while getting ASYNC TRANS result info, deleting partial data in Elastic Cache: " +e, e);
					// Deletes the keys named in the map again when the transaction result cannot
					// be read.
					deleteAllKeysASync(pkgVersionId, asyncCommands, entrySet);
				}
			}
			
			final long end2ndTime = System.currentTimeMillis();
			final float sec2ndTime = (end2ndTime - start2ndTime) / 1000F;
			logger.info("ASYNC TRANS Time taken to get Result : " + sec2ndTime + " seconds");
			logger.info(
					"*********************** ASYNC TRANSACTION END **************************************************************");
		} catch (Exception e) {
			logger.error("Exception while loadng ASYNC TRANSACTION data in Elastic Cache : " + e, e);
		}
	}
	
	/**
	 * Loads a package as one Redis hash named pkgVersionId, one field per map entry, inside
	 * MULTI/EXEC on a fresh async connection. The named fields and the flag are deleted first,
	 * outside the transaction; the transaction then sets PACKAGE_LOADED to "FALSE", writes every
	 * field and sets the flag to "true" last. Since EXEC applies the queued writes together,
	 * between the deletes and EXEC the flag is absent and isPackageECached reports false. Errors
	 * are logged, not thrown.
	 */
	public void executeASynchronousTransactionHashObjectOperations(Map<String, Object> contentMap, String pkgVersionId) {
		if (redisClient == null) {
			return;
		}
		final Map<String, Object> cnteMap = contentMap;

		long startCon = System.currentTimeMillis();
		
		try (StatefulRedisConnection<String, Object> connection = redisClient.connect(new SerializedObjectCodec());) {
			long endCon = System.currentTimeMillis();
			final float secCon = (endCon - startCon) / 1000F;
			logger.info("Time taken to make CONNECTION for ASYNC Transaction to Hash cache RedisClient : " + secCon
					+ " seconds");
			RedisAsyncCommands<String, Object> asyncCommands = connection.async();
			Set<Entry<String, Object>> entrySet = cnteMap.entrySet();
			// Fields of the hash that are not in this map survive a reload; only the named fields
			// and the flag are removed.
			deleteAllKeysASyncHash(pkgVersionId, asyncCommands, entrySet);
			asyncCommands.multi();
			List<String> keyList = new ArrayList<>();
			int cnt = 0;

			logger.info("Adding to cache in Hash ASYNC TRANSACTION  ===============");
			final long start = System.currentTimeMillis();
			RedisFuture<TransactionResult> execResult = null;
			try {
				asyncCommands.hset(pkgVersionId, PACKAGE_LOADED_KEY, "FALSE");
				for (Entry<String, Object> entry : entrySet) {
					asyncCommands.hset(pkgVersionId, entry.getKey(), entry.getValue());
					keyList.add(entry.getKey());
					logger.info("HashKey is : {} ,  cacheKey : {} ", pkgVersionId, entry.getKey());
					cnt++;
				}
				// Set the loaded flag last so readers can tell the package is fully cached
				asyncCommands.hset(pkgVersionId, PACKAGE_LOADED_KEY, TRUE);
				// Sends EXEC; the future completes with one reply per queued command, here the map
				// size plus the two flag writes.
				execResult = asyncCommands.exec();
			} catch(Exception e) {
				// Queuing failed, so the transaction is discarded and none of the hash writes,
				// flag included, are applied.
				logger.info("Exception while putting Hash ASYNC TRANSACTION data in Elastic Cache, discarding partial data : " +e, e);
				asyncCommands.discard();
			}
			final long end = System.currentTimeMillis();

			final float sec = (end - start);
			logger.info("Time taken to add in cache IN Hash ASYNC TRANSACTION : " + sec + " milliseconds and CNT is " + cnt);
			logger.info("\n\n========== READING RESULT FROM cache Hash ASYNC TRANS ===============");

			// When EXEC was not reached, execResult is null and this block is skipped.
			if(execResult != null) {
				try {
					TransactionResult transactionResult = execResult.get();
					logger.info("size : " + transactionResult.size() + ", isEmpty : " + transactionResult.isEmpty()
							+ ", rolledBack : " + transactionResult.wasRolledBack() + " , wasDiscarded : "
							+ transactionResult.wasDiscarded()+ "\n\n");	
				} catch (Exception e) {
					logger.error("Error while getting Hash ASYNC TRANS result info, deleting partial data in Elastic Cache: " +e, e);
					// Removes the fields and the flag when the EXEC result cannot be obtained, so
					// the package reads as not cached.
					deleteAllKeysASyncHash(pkgVersionId, asyncCommands, entrySet);
				}
			}
			
			// Runs only when debug logging is on; the hget replies are not awaited, and the logged
			// values come from the input map.
			if (logger.isDebugEnabled()) {
				logger.info("==== READING FROM CACHE after Hash ASYNC TRANSACTION ");
				final long start2ndTime = System.currentTimeMillis();
				int readCnt = 0;
				for (Entry<String, Object> readEntry : entrySet) {
					asyncCommands.hget(pkgVersionId, readEntry.getKey());
					logger.info("readCnt : " + ++readCnt + " , AFTER TRANSACTION READING Key : " + readEntry.getKey() + " , value : "
							+ readEntry.getValue());
				}
				final long end2ndTime = System.currentTimeMillis();
				float sec2ndTime = (end2ndTime - start2ndTime) / 1000F;
				logger.info("Hash ASYNC TRANS Time taken to get Result : " + sec2ndTime + " seconds");
			}
			logger.info(
					"*********************** Hash ASYNC TRANSACTION END **************************************************************");
		} catch (Exception e) {
			logger.error("Exception while loadng Hash ASYNC TRANSACTION data in Elastic Cache : " + e, e);
		}
	}
	
	
	/**
	 * Sends HDEL for each field named in the map and then for the flag, without waiting for
	 * replies; on this connection they run before any later MULTI.
	 */
	private void deleteAllKeysASyncHash(String pkgVersionId, RedisAsyncCommands<String, Object> asyncCommands,
			Set<Entry<String, Object>> entrySet) {
		logger.info("Deleting all keys Hash ASYNC from Elastic Cache for {}", pkgVersionId);
		for (Entry<String, Object> entry : entrySet) {
			asyncCommands.hdel(pkgVersionId, entry.getKey());
		}
		asyncCommands.hdel(pkgVersionId, PACKAGE_LOADED_KEY);
	}


	/**
	 * Blocking counterpart of the string-key transaction loader: deletes each key, opens MULTI,
	 * queues one set per entry and calls exec, which returns the TransactionResult directly. A
	 * queuing error discards the transaction, and all errors are logged, not thrown.
	 */
	@Deprecated
	public void executeSynchronousSetElementTransactionObjectOperations(Map<String, Object> contentMap,
			String pkgVersionId) {
		if (redisClient == null) {
			return;
		}
		final Map<String, Object> cnteMap = contentMap;

		long startCon = System.currentTimeMillis();
		
		try (StatefulRedisConnection<String, Object> connection = redisClient.connect(new SerializedObjectCodec());) {
			long endCon = System.currentTimeMillis();
			float secCon = (endCon - startCon) / 1000F;
			logger.info("Time taken to make CONNECTION for SYNC Transaction to cache RedisClient : " + secCon
					+ " seconds");
			RedisCommands<String, Object> asyncCommands = connection.sync();
			Set<Entry<String, Object>> entrySet = cnteMap.entrySet();
			deleteAllKeysSync(pkgVersionId, asyncCommands, entrySet);
			asyncCommands.multi();
			List<String> keyList = new ArrayList<>();
			int cnt = 0;

			logger.info("Adding to cache in SYNC TRANSACTION  ===============");
			final long start = System.currentTimeMillis();
			TransactionResult execResult = null;
			try {
				for (Entry<String, Object> entry : entrySet) {
					asyncCommands.set(pkgVersionId + entry.getKey(), entry.getValue());
					keyList.add(pkgVersionId + entry.getKey());
					logger.info("Key is : " + pkgVersionId + entry.getKey());
					cnt++;
					if (cnt == 100) {
					}
				}
				// Sends EXEC and blocks until Redis replies with the result of every queued set.
				execResult = asyncCommands.exec();
			} catch(Exception e) {
				logger.info("Exception while putting SYNC TRANSACTION data in Elastic Cache, discarding partial data : " +e, e);
				asyncCommands.discard();
			}
			final long end = System.currentTimeMillis();

			final float sec = (end - start) / 1000F;
			logger.info("Time taken to add in cache IN SYNC TRANSACTION : " + sec + " seconds and CNT is " + cnt);
			logger.info("\n\n========== READING RESULT FROM cache SYNC TRANS ===============");
			final long start2ndTime = System.currentTimeMillis();
			
			if(execResult != null) {
				try {
					TransactionResult transactionResult = execResult;
					logger.info("SYNC size : " + transactionResult.size() + ", isEmpty : " + transactionResult.isEmpty()
							+ ", rolledBack : " + transactionResult.wasRolledBack() + " , wasDiscarded : "
							+ transactionResult.wasDiscarded()+ "\n\n");
				} catch (Exception e) {
					logger.error("Error while getting SYNC TRANS result info, deleting partial data in Elastic Cache: " +e, e);
					deleteAllKeysSync(pkgVersionId, asyncCommands, entrySet);
				}
			}
			
			final long end2ndTime = System.currentTimeMillis();
			final float sec2ndTime = (end2ndTime - start2ndTime) / 1000F;
			logger.info("SYNC TRANS Time taken to get Result: " + sec2ndTime + " seconds");
			logger.info(
					"*********************** SYNC TRANSACTION END **************************************************************");
		} catch (Exception e) {
			logger.error("Exception while loadng SYNC TRANSACTION data in Elastic Cache : " + e, e);
		}
	}
	
	/**
	 * Blocking delete of pkgVersionId + entry key for each entry; each call returns before the
	 * next starts.
	 */
	private void deleteAllKeysSync(String pkgVersionId, RedisCommands<String, Object> commands,
			Set<Entry<String, Object>> entrySet) {
		for (Entry<String, Object> entry : entrySet) {
			commands.del(pkgVersionId + entry.getKey());
		}
	}



	/**
	 * Non-blocking delete of the same keys; replies are not awaited, but issue order on the
	 * connection places them before later commands.
	 */
	private void deleteAllKeysASync(String pkgVersionId, RedisAsyncCommands<String, Object> commands,
			Set<Entry<String, Object>> entrySet) {
		logger.info("Deleting all keys ASYNC from Elastic Cache for {}", pkgVersionId);
		for (Entry<String, Object> entry : entrySet) {
			commands.del(pkgVersionId + entry.getKey());
		}

	}
	
	/**
	 * Spring calls this when the bean is destroyed; the shared connection is closed before the
	 * client shuts down. Connections opened per call are already closed by their own try blocks.
	 */
	@PreDestroy
	public void close() {
		// nothing was opened when the cache flag is disabled
		if (connection != null) {
			connection.close();
		}
		if (redisClient != null) {
			redisClient.shutdown();
		}
	}

	/**
	 * Reports whether the package hash holds PACKAGE_LOADED equal to "true" in any case. Note the
	 * argument order is the reverse of readComponentElementFromCacheHash; e.g. ("P1", "3") checks
	 * field PACKAGE_LOADED of hash "3_P1_". A missing hash, a flag of "FALSE" or a disabled cache
	 * gives false.
	 */
	public boolean isPackageECached(String pkgId, String applicationVersion) {
		boolean isLoaded = false;
		String pkgVersionId = applicationVersion + "_"+ pkgId+"_";
		logger.info("isPackageECached pkgVersionId : {} ", pkgVersionId);
		// The cast expects the stored flag to be a String, as the hash loader writes it.
		String isPackageLoaded = (String)this.readComponentElementFromCacheHash(applicationVersion, pkgId, PACKAGE_LOADED_KEY);
		// equalsIgnoreCase returns false for null, so a missing flag reads as not cached.
		isLoaded = TRUE.equalsIgnoreCase(isPackageLoaded);
		logger.info("isPackageECached isLoaded : {} for pkgVersionId : {} and meta key value is {}", isLoaded, pkgVersionId, isPackageLoaded);
		return isLoaded;
	}
	
	/**
	 * Uses the running application's version, converted with String.valueOf, as the version part
	 * of the hash key.
	 */
	public boolean isPackageECached(String pkgId) {
		String pkgVersionSubVersion = String.valueOf(Ibt2ApplicationUtil.getApplicationVersion());
		logger.info("isPackageECached pkgId : {} , pkgVersionId : {} ", pkgId, pkgVersionSubVersion);
		return isPackageECached(pkgId, pkgVersionSubVersion);
	}
	
	// Logs every field stored in the package hash
	public void printElasticCacheKeys(String pkgId, String applicationVersion) {
		// Uses a fresh connection rather than the shared one, and returns without logging when
		// caching is off.
		if (redisClient == null) {
			return;
		}
		String pkgVersionId = applicationVersion + "_"+ pkgId+"_";
		logger.info("printElasticCacheKeys pkgVersionId : {} ", pkgVersionId);
		try(StatefulRedisConnection<String, Object> connection = redisClient
                .connect(new SerializedObjectCodec());) {
			RedisCommands<String, Object> syncCommands = connection.sync();
			// HGETALL returns every field, PACKAGE_LOADED included, or an empty map when the hash
			// does not exist, in which case nothing is logged.
			Map<String, Object> record = syncCommands.hgetall(pkgVersionId);
			Set<String> recordKeys = record.keySet();
			for(String key : recordKeys) {
				logger.info("pkgVersionId : {} , KEY : {}", pkgVersionId, key);
			}
		}
		
	}
}
