/*
 * Shared settings for the client cache: transfer rates, look-ahead size, the cache file name
 * prefix, timeouts and loader pacing. Every duration is in milliseconds.
 */
package org.synorel.ibt.delivery.client.cache;

public interface ClientCacheConstants {

	public static final int DEFAULT_CACHE_TRANSFER_RATE = 2500;
	public static final int DEFAULT_CACHE_TRANSFER_RATE_CP = 5000;

	public static final int DEFAULT_REDUCED_CACHE_RATE = 500;
	public static final int DEFAULT_REDUCED_CACHE_RATE_CP = 1000;

	/**
	 * The increased rate is the largest int value rather than a finite step.
	 */
	public static final int DEFAULT_INCREASED_CACHE_RATE = Integer.MAX_VALUE;
	
	public static final int DEFAULT_NUM_LOOK_AHEAD_ITEMS = 8;
	
	/**
	 * Cache files on disk are recognised only by this name prefix when a folder is scanned.
	 */
	public static final String CACHE_FILE_PREFIX = "ibt-c-tmp-";
	
	/**
	 * Computed in int arithmetic as 86,400,000, which fits without overflow.
	 */
	public static final long DEFAULT_EXPIRY_TIME = 1000 * 60 * 60 * 24; //24 hours
	
	public static final long DEFAULT_INACTIVITY_TIMEOUT = 1000 * 60 * 3; //3 minutes
	
	/**
	 * Integer.MAX_VALUE is widened to long, about 24.8 days in milliseconds.
	 */
	public static final long DEFAULT_CANDIDATE_WAIT_TIMEOUT = Integer.MAX_VALUE;

	//2 minutes
	public static final long DEFAULT_CANDIDATE_WAIT_TIMEOUT_GET_ITEM_NOW = 1000 * 60 * 2; 
	
	public static final String PRIMARYFETCH_THREADNAME = "PrimaryFetchThread";
	public static final String IMMEDIATEFETCH_THREADNAME = "ImmediateFetchThread";
	
	public static final int DEFAULT_ITEM_BATCH_COUNT = 1;
	
	public static final int DEFAULT_CACHE_LOADER_SLEEP_RATIO = 20;
	/**
	 * 120,000 milliseconds.
	 */
	public static final int DEFAULT_CACHE_LOADER_SLEEP_MAX = 2 * 60 * 1000; //2 minutes

}
