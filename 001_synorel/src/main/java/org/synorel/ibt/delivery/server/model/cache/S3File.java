/*
 * Wraps a java.io.File path so callers can treat local files and S3 objects the same way. A path
 * beginning with "s3" switches the instance into S3 mode: the path is split into bucket and key,
 * and every method then calls an S3 client instead of the file system.
 */
package org.synorel.ibt.delivery.server.model.cache;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class S3File implements Serializable {
	private static final Logger Log = LoggerFactory.getLogger(S3File.class);
	private static final long serialVersionUID = -657350956718284932L;
	private File file;
	private AmazonS3 s3Client;
	private String bucketName;
	private String key;
	private boolean isS3;
	
	public S3File (File file) {
		this.file = file;
		if (file.getPath().startsWith("s3")) {
			isS3 = true;
			// For "s3:bkt/a/b", the text after the first colon is split at its first slash, giving
			// bucket "bkt" and key "a/b".
			String[] s = getLocationPath(file);
			bucketName = s[0];
			key = s[1];
			// Each S3-mode instance builds its own client with the default configuration.
			s3Client = AmazonS3ClientBuilder.defaultClient();
		}
	}

	public S3File (File dir, String name) {
		this(new File(dir, name));
	}

	public boolean exists () {
		if (isS3) {
			return s3Client.doesObjectExist(bucketName, key);
		}
		
		return file.exists();
	}

	/**
	 * In S3 mode this is true when any object key starts with this key. Locally it is true when
	 * any entry in the parent directory has a name containing this file's name.
	 */
	public boolean existsPrefix () {
		if (isS3) {
			ObjectListing listing = s3Client.listObjects(bucketName, key);
			return !listing.getObjectSummaries().isEmpty();
		}
		
		File dir = file.getParentFile();
		String prefix = file.getName();
		File[] fileList = dir.listFiles( (d, name) -> {
			return name.contains(prefix);
		});
		
		return (fileList != null && fileList.length > 0);
	}
	
	public long getFileSize () {
		if (isS3) {
			return s3Client.getObjectMetadata(bucketName, key).getContentLength();
		}
		
		return file.length();
	}
	
	public long lastModified() {
		if (isS3) {
			return s3Client.getObjectMetadata(bucketName, key).getLastModified().getTime();
		}
		
		return file.lastModified();
	}

	public boolean isDirectory () {
		if (isS3) {
			// In S3 mode the path counts as a directory only when more than one entry is listed
			// under its key.
			return listFiles(null).size() > 1;
		}
		
		return file.isDirectory();
	}

	/**
	 * In S3 mode the prefix is appended after a slash. Keys are cut at the next slash past that
	 * point and deduplicated through the map: with s = "d/p", "d/p_1.txt" stays whole and
	 * "d/p_x/y" becomes "d/p_x". Locally, any name containing the prefix matches.
	 */
	public List<S3File> listFiles (String prefix) {
		List<S3File> list = new ArrayList<S3File>();
		if (isS3) {
			String s = key + (prefix == null ? "" : "/" + prefix);
			ObjectListing listing = s3Client.listObjects(bucketName, s);
			Map<String, S3File> map = new HashMap<String, S3File>();
			for (S3ObjectSummary summary : listing.getObjectSummaries()) {
				String k = summary.getKey();
				int index = k.indexOf("/", s.length() + 1);
				if (index != -1) {
					k = k.substring(0, index);
				}
				
				File file = new File("s3:" + bucketName + "/" + k);
				map.put(k, new S3File (file));
			}
			
			if (!map.isEmpty()) {
				list.addAll(map.values());
			}
		} else {
			File[] files;
			if (prefix == null) {
				files = this.file.listFiles();
			} else {
				files = this.file.listFiles( (dir, name) -> {
					return name.contains(prefix);
				});
			}
			
			if (files != null) {
				for (File file : files) {
					list.add(new S3File (file));
				}
			}
		}
		
		return list;
	}
	
	/**
	 * On S3, renaming is a copy followed by a delete; any exception is logged and reported as
	 * false.
	 */
	public boolean renameTo (S3File newName) {
		if (isS3) {
			try {
				s3Client.copyObject(bucketName, key, newName.getBucketName(), newName.getKey());
				s3Client.deleteObject(bucketName, key);
				return true;
			} catch (Exception e) {  
				Log.error("Unable to rename a file. old = {}, new = {}", bucketName + "/" + key, newName.getBucketName() + "/" + newName.getKey());
				return false;
			}
		} 
		
		return file.renameTo(newName.getFile());
	}
	
	public String getName () {
		if (isS3) {
			// Drops the key up to its first slash only, so key "a/b/c" gives "b/c".
			int index = key.indexOf("/");
			return key.substring(index + 1);
		}
		
		return file.getName();
	}
	
	public InputStream getInputStream () throws Exception {
		if (isS3) {
			Log.info("S3File: creating the InputStream from s3. bucketName = {}, key = {}", bucketName, key);
			return ServerUtility.readS3InputStream(bucketName, key, s3Client);
		}
		
		return new FileInputStream(file);
	}
	
	public File getFile () {
		return file;
	}
	
	public String getBucketName () {
		return bucketName;
	}
	
	public String getKey () {
		return key;
	}
	
	public boolean isS3 () {
		return isS3;
	}
	
	public String getPath () {
		return file.getPath();
	}
	
	public AmazonS3 getS3Client () {
		return s3Client;
	}
	
	/**
	 * Backslashes are turned into slashes first. The path must contain a slash after its colon, or
	 * the substring call throws.
	 */
	private String[] getLocationPath (File location) {
		String[] s = new String[2];
		String path = location.getPath();
		path = replaceBackwardSlash(path);

		int index = path.indexOf(":"); 
		path = path.substring(index + 1);
		index = path.indexOf("/");
		s[0] = path.substring(0, index);
		s[1] = path.substring(index + 1);
		return s;
	} 
	
	/**
	 * Replaces one backslash per call and recurses until none remain.
	 */
	private String replaceBackwardSlash(String s) {
		int index = s.indexOf("\\");
		if (index == -1) {
			return s;
		}
		
		s = s.substring(0, index) + "/" + s.substring(index + 1);
		return replaceBackwardSlash (s);
	}
	
	@Override
	public String toString () {
		return file.getPath();
	}
}
