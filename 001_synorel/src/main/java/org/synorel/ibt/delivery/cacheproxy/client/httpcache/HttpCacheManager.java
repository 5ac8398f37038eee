/*
 * Keeps HTTP response metadata as Properties in memory, keyed by request URL, and mirrors each
 * entry to a serialized file when a usable directory is given. The body lives in a companion file
 * whose path ends in "_con". The constructor checks the directory and reloads metadata files,
 * deleting expired, future-dated or wrongly sized entries. setCacheContent stamps each entry with
 * an IBT-Cache-ts time. checkValid compares a HEAD response's Last-Modified-ms with the cached one
 * and refreshes that stamp, and isUpToDate tells whether the stamp is still within the confident
 * period.
 */
package org.synorel.ibt.delivery.cacheproxy.client.httpcache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Hashtable;
import java.util.Properties;

import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyConfiguration;
import org.synorel.util.logging.Log;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP Response Cache.
 */
class HttpCacheManager {
	
	private static Logger LOGGER = LoggerFactory.getLogger(HttpCacheManager.class);
	/**
	 * Hashtable rejects null keys and values, so every stored response needs a RequestUrl.
	 */
	private Hashtable<String, Properties> dataCache;
	
	/**
	 * Null means memory-only caching; writes and touches check it, but getCacheFile assumes it is
	 * set.
	 */
	private File cacheDirFile;
	
	/**
	 * -1 marks the period as not yet read; getCacheConfidentPeriod fills it on first use.
	 */
	private long cacheConfidentPeriod = -1;
	
	private static final String IBT_CACHE_TS_HEADER = "IBT-Cache-ts";
	private static final String HTTP_CACHE_CONFIDENT_PERIOD = "http.cache.confident.period.ms";
	/**
	 * 300000 ms is five minutes.
	 */
	private static final String HTTP_CACHE_CONFIDENT_PERIOD_DEFAULT = "300000";

	protected HttpCacheManager(String cacheDir) throws HttpCacheException {
		
		if (cacheDir==null || cacheDir.length() ==0) {
			LOGGER.error("Http agent cache directory is null or empty, proceeding without persisting");
			cacheDirFile = null;
		} else {
			cacheDirFile = new File(cacheDir);
			if ((!cacheDirFile.exists()) && (!cacheDirFile.mkdirs())) {
				LOGGER.error("Cannot create http agent cache directory '{}', proceeding without persisting", cacheDir);
				cacheDirFile = null;
			} else {
				if (cacheDirFile.exists()) {
					if (!cacheDirFile.isDirectory()) {
						LOGGER.error("http agent cache directory '{}' is not a directory, proceeding without persisting", cacheDir);
						cacheDirFile = null;
					} else if (!cacheDirFile.canRead() || cacheDirFile.listFiles() == null) {
						LOGGER.error("http agent cache directory '{}' cannot be read, proceeding without persisting", cacheDir);
						cacheDirFile = null;
					} else if (!cacheDirFile.canWrite()) {
						LOGGER.error("http agent cache directory '{}' cannot be written, proceeding without persisting", cacheDir);
						cacheDirFile = null;
					}
				}
			}
		}
		
		// The map is created even when persisting is off, so lookups still work in memory.
		dataCache = new Hashtable<String,Properties>();

		if (cacheDirFile==null) {
			return;
		}
		File[] files = cacheDirFile.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					// Content files are skipped; each is handled together with its metadata file.
					if(!isCacheFileContent(file)){
						// An entry is dropped, with its content file, if it is older than the
						// configured life expectancy or dated in the future, for example after a
						// clock change.
						if ((System.currentTimeMillis() - file.lastModified() > CacheProxyConfiguration
								.getCacheFileLifeExpectancy())
								|| (file.lastModified() > System
										.currentTimeMillis())) {
							//delete the file from cache
							file.delete();
							File contentFile = new File(getCacehContentFile(file));
							contentFile.delete();
						} else {
							//check for size, if not same, delete the cache
							Properties response = readFile(file,true);
							if (response != null && response.getProperty("RequestUrl") != null){
								String expectedFileSize=response.getProperty("Content-Length");
								File contentFile = new File(getCacehContentFile(file));
								// A missing content file counts as size "0". So Content-Length
								// "1024" with a 1000-byte content file deletes both files, while
								// "0" with no content file keeps the entry.
								String realFileSize="0";
								if(contentFile.exists()){
									realFileSize=""+contentFile.length();
								}
								if (expectedFileSize!=null && !expectedFileSize.equals(realFileSize)){
									Log.info(file.getName()+" expectedFileSize = "+expectedFileSize+" & CacheFileSize = "+realFileSize+"  Deleting cache file as they are different");
									file.delete();
									contentFile.delete();
									continue;
								}
								String[] urlComponents = response.getProperty("RequestUrl")
								.split("/");
								String fileName = urlComponents[urlComponents.length - 1];
								// The entry is keyed by the RequestUrl stored inside the file, not
								// by the file name.
								dataCache.put(response.getProperty("RequestUrl"), response);
								}
						   }
						}
					}
				}
			}
		}

	/**
	 * Returns null on any failure. With metaOnly false it adds an open FileInputStream under
	 * "BinaryContent", which the caller must close; a missing content file makes the whole read
	 * return null.
	 */
	private Properties readFile(File file,boolean metaOnly) {
		ObjectInputStream objStream = null;
		try {

			LOGGER.debug("Reading file [{}]", file.getAbsolutePath());
			objStream = openCacheFile(file);
			Properties prop = (Properties) objStream.readObject();
			if(!metaOnly) {
				FileInputStream fis= new FileInputStream(getCacehContentFile(file));
				prop.put("BinaryContent", fis);
			}
			return prop;
		} catch (Exception e) {
			LOGGER.info("Failed to read file:" + file + ", ignoring", e);
			return null;
		} finally {
			if(objStream!=null) {
				try {
					objStream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private ObjectInputStream openCacheFile(File file) throws IOException {
		// Only Properties, Hashtable and String may be deserialized; any other class raises
		// InvalidClassException, which readFile turns into null.
		return new ObjectInputStream(new FileInputStream(file)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				if (!Properties.class.getName().equals(name)
						&& !Hashtable.class.getName().equals(name)
						&& !String.class.getName().equals(name)) {
					throw new InvalidClassException(name, "unexpected class in cache file");
				}
				return super.resolveClass(desc);
			}
		};
	}

	/*
	 * returns the cached metadata, or when metadataOnly is false the metadata
	 * read from disk together with a stream of the cached content
	 */
	public Properties getCacheContent(String urlPath,boolean metadataOnly) {
		// Metadata comes straight from memory and may be null. The full read needs a cached entry,
		// since an unknown URL throws NullPointerException, and it returns a fresh Properties
		// object from disk.
		Properties cachedContent=dataCache.get(urlPath);
		if(metadataOnly) {
			return cachedContent;
		}
		else{
			String url= cachedContent.getProperty("RequestUrl");
			File cacheFile = getCacheFile(url);
			return readFile(cacheFile,metadataOnly);
		}
	}
	
	public boolean isCached(String urlPath) {
		
		return dataCache.containsKey(urlPath);
		
	}

	public void setCacheContent(Properties getResponse) {
		String urlPath = getResponse.getProperty("RequestUrl");
		
		// Responses with Last-Modified-ms "0" are not cached; the property must be present.
		if(getResponse.getProperty("Last-Modified-ms").equals("0")){
			//Dont Cache, cache the file if last-modified is !=0 
			return;
		}
		// The stamp is set before storing, so isUpToDate counts from the moment of caching.
		getResponse.setProperty(IBT_CACHE_TS_HEADER, "" + System.currentTimeMillis());
		
		String[] urlComponents = urlPath.split("/");
		String fileName = urlComponents[urlComponents.length-1];

		LOGGER.info("Caching '{}'", fileName);
		// Memory is updated before the disk write, so a failed write, which is only logged, still
		// leaves the entry in memory.
		dataCache.put(urlPath, getResponse);
		
		if (cacheDirFile == null) {
			return;
		}
		
		File cacheFile = getCacheFile(urlPath);
		
		LOGGER.info("Writing '{}' to file '{}'", urlPath, cacheFile.getAbsolutePath());
		writeFile(cacheFile, getResponse);

	}

	/**
	 * Only the metadata object is serialized here; the content file is not written by this method.
	 */
	private void writeFile(File cacheFile, Properties getResponse) {
		try {
			// Write the object out to a file
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(cacheFile));
			out.writeObject(getResponse);
			out.close();
		} catch (Exception e) {
			LOGGER.info("Failed to write to cache file:" + cacheFile.getAbsolutePath(), e);
		}
	}
	
	private void touchFile(File cacheFile) {
		
		// Refreshing the modified time restarts the constructor's age check from the last
		// successful validation.
		cacheFile.setLastModified(System.currentTimeMillis());
		
	}

	public boolean checkValid(Properties headResponse) {

		String urlPath = headResponse.getProperty("RequestUrl");

		String[] urlComponents = urlPath.split("/");
		String fileName = urlComponents[urlComponents.length-1];

		Properties cached = getCacheContent(urlPath, true);
		
		// The timestamps are compared as strings, so they are ordered correctly only when both
		// have the same number of digits. On a hit, the entry's timestamp is refreshed, and so is
		// the file's modified time when persisting.
		if (cached != null && headResponse.getProperty("Last-Modified-ms").compareTo(cached.getProperty("Last-Modified-ms")) <= 0) {
			cached.setProperty(IBT_CACHE_TS_HEADER, ""+System.currentTimeMillis());
			if (cacheDirFile != null) {
				touchFile(getCacheFile(urlPath));
			}
			return true;
		} else {
			return false;
		}
	}

	public boolean isUpToDate(String urlPath) {

		String[] urlComponents = urlPath.split("/");
		String fileName = urlComponents[urlComponents.length-1];
		
		Properties cachedContent = getCacheContent(urlPath, true);
	
		// With the default period, a stamp of 1,000,000 checked at 1,250,000 gives 250,000 ≤
		// 300,000, so the entry is still up to date.
		if ((cachedContent!=null) && (System.currentTimeMillis() - Long.parseLong(cachedContent.getProperty(IBT_CACHE_TS_HEADER))
				<= getCacheConfidentPeriod())) {
			return true;
		} else {
			return false;
		}
	}
		
	public File getCacheFile(String urlPath) {
		// For example "a/b/c.js" maps to "a_b_c.js_cache", with content in "a_b_c.js_cache_con".
		return new File(cacheDirFile.getAbsolutePath() + File.separator + getCacheFileName(urlPath));
	}
	
	public String getCacehContentFile(File cacheFile) {
		return cacheFile.getAbsolutePath()+"_con";
	}
	
	private boolean isCacheFileContent(File cacheFile) {
		return cacheFile.getAbsolutePath().endsWith("_con");
	}
	
	private String getCacheFileName(String urlPath) {
		String fileName = StringHelper.replace(urlPath, "/", "_") + "_cache";
		return fileName;

	}
		
	private long getCacheConfidentPeriod() {
		
		if (cacheConfidentPeriod == -1) {
			// The system property is read once; later changes are ignored, and a non-numeric value
			// throws NumberFormatException.
			cacheConfidentPeriod = Long.parseLong(System.getProperty(
					HTTP_CACHE_CONFIDENT_PERIOD, 
					HTTP_CACHE_CONFIDENT_PERIOD_DEFAULT));
		}
		return cacheConfidentPeriod;
		
	}
	
}
