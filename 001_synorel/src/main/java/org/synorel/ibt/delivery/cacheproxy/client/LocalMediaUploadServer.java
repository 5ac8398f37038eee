/*
 * Stores one completed media upload as a serialized file under a candidate's result directory.
 * setup must run first to record the locator and media type, which processCompleted later uses to
 * build the target path and writes into the file. An existing file is renamed to a numbered
 * backup, never overwritten.
 */
package org.synorel.ibt.delivery.cacheproxy.client;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import org.synorel.ibt.cf.common.service.upload.CFDataUploadException;
import org.synorel.ibt.cf.server.service.upload.CFDataUploadServer;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.mediaserver.common.MediaDataType;
import org.synorel.ibt.mediaserver.common.MediaUploadException;
import org.synorel.ibt.mediaserver.common.MediaUploadService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalMediaUploadServer extends CFDataUploadServer implements MediaUploadService {
	private static Logger LOGGER = LoggerFactory.getLogger(LocalMediaUploadServer.class);
	private String locator;
	private MediaDataType mediaType;

	@Override
	public Object setup(String locator, MediaDataType mediadatatype) throws MediaUploadException, IOException {
		this.locator = locator;
		this.mediaType = mediadatatype;
		return locator;
	}

	@Override
	protected void processCompleted(byte[] whole) throws CFDataUploadException {

		File mediaFile = null;
		try {
			// Expects a locator with at least three '/'-separated parts, with a hyphen in the
			// second. For "x/R1-C7/photo", the registration system id is R1, the candidate id is
			// C7, and the file is photo.obj.
			String[] parts = locator.split("/");
			String[] idParts = parts[1].split("-");
			String regSysId = idParts[0];
			String candId = idParts[1];
			// Rejecting ".", ".." and separator characters keeps each part to a single path name.
			if (!isPathComponent(regSysId) || !isPathComponent(candId) || !isPathComponent(parts[2])) {
				throw new IOException("Invalid media locator " + locator);
			}

			String mediaFileName = parts[2] + ".obj";

			String candDataDir = ServerUtility.getResultDirectory(candId, regSysId);
			File candMediaDir = new File(candDataDir, "media");
			if (!candMediaDir.exists() && !candMediaDir.mkdirs()) {
				throw new IOException("Unable to create media dir " + candMediaDir.getAbsolutePath());
			}

			File targetFile = new File(candMediaDir, mediaFileName);
			// The canonical parent must be the media directory itself, so that the file cannot end
			// up anywhere else.
			File targetParent = targetFile.getCanonicalFile().getParentFile();
			if (targetParent == null || !targetParent.equals(candMediaDir.getCanonicalFile())) {
				throw new IOException("Invalid media locator " + locator);
			}
			mediaFile = targetFile;
			if (mediaFile.exists()) {
				int count = 0;
				File backupMediaFile = null;
				// Tries photo.obj.0, photo.obj.1 and so on, and takes the first name not yet
				// present.
				do {
					backupMediaFile = new File(candMediaDir, mediaFileName + "." + count++);
				} while (backupMediaFile.exists());

				if (!mediaFile.renameTo(backupMediaFile)) {
					LOGGER.error("LocalMediaUploadServer:Unable to backup file " + mediaFile.getAbsolutePath() + ".");
					throw new IOException("Failed to backup file " + mediaFile.getAbsolutePath() + ".");
				}

			}

			FileOutputStream fout = new FileOutputStream(mediaFile);
			ObjectOutputStream oout = new ObjectOutputStream(fout);
			// The file holds three objects in this order (locator, media type, bytes), and a
			// reader must read them in the same order.
			oout.writeObject(locator);
			oout.writeObject(mediaType);
			oout.writeObject(whole);
			oout.close();
			fout.close();
			LOGGER.info("LocalMediaUpload:media file saved to " + mediaFile.getAbsolutePath());

		} catch (IOException e) {
			// mediaFile is still null when the media directory could not be created
			String target = (mediaFile == null) ? "(unknown)" : mediaFile.getAbsolutePath();
			LOGGER.error("Failed to write " + locator + " to file " + target);
			throw new CFDataUploadException("Failed to write " + locator + " to file " + target);
		}
	}

	private static boolean isPathComponent(String name) {
		return !".".equals(name) && !"..".equals(name) && name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& name.indexOf(File.separatorChar) < 0;
	}
}
