/*
 * Supplies the runtime settings the DumperImpl base class uses to upload payloads, reading each
 * one from AppCentral on every call. Collector URLs and the upload switch come from properties,
 * local collector use comes from the communication central, and open rollback points gate
 * flushing. For mic-check uploads it returns a newly written info file naming the displayed item's
 * component id, followed by the current log file. That log file's directory also serves as the
 * local payload directory.
 */
package org.synorel.ibt.delivery.client.collector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.control.RollbackHandler;
import org.synorel.ibt.delivery.common.collector.CollectorException;
import org.synorel.ibt.delivery.common.collector.FlushResult;
import org.synorel.ibt.delivery.common.collector.Payload;
import org.synorel.util.logging.IbtLogUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a runtime specific implementation of the DumperImpl abstract class. It
 * allows for IBT to set the appropriate servlet URL, configuration switches, rollback
 * settings and result file directories
 */
@SuppressWarnings("PMD.ExcessiveClassLength")

public final class DumperImplIBT extends DumperImpl {

	private static final Logger logger = LoggerFactory.getLogger(DumperImplIBT.class);

	/**
	 * True only when a communication central exists and reports the local collector in use; a
	 * missing central gives false instead of an exception.
	 */
	@Override
 protected boolean isLocalCollectorPreferred() {
		return (AppCentral.getCommunicationCentral() != null
				&& AppCentral.getCommunicationCentral().isUseLRC()); }

	@Override
	protected String getServletUrl() {
		return AppCentral.getProperties().getCollectorServletURL();
	}

	@Override
	protected String getCommFrameworkUrl() {
		return AppCentral.getProperties().getCollectorCommFrameworkURL();
	}

	/**
	 * Two or more open rollback points block flushing, so 2 gives false and 1 gives true. A
	 * missing handler is logged as an error but still allows the flush.
	 */
	@Override
	protected boolean isRollbackAllowed() {
		final RollbackHandler rollbackHandler = AppCentral.getRollbackHandler();
		if (null != rollbackHandler) {
			final int numberOfOpenRollbackPoints = rollbackHandler.getNumberOfOpenRollbackPoints();
			if (2 <= numberOfOpenRollbackPoints) {
				logger.warn("Bypassing payload flush because RollbackPoints exist:{}", numberOfOpenRollbackPoints);
				return false;
			}
		} else {
			logger.error("Could not get AppCentral Rollback handler.");
		}
		return true;
	}

	@Override
	protected boolean isUploadDisabled() {
		return AppCentral.getProperties().isUploadDisabled();
	}

	@Override
	protected FlushResult flushToLocalCollector(final Payload payload) {
		return AppCentral.getCommunicationCentral().getErrorCommunication().sendToLocalCollector(payload);
	}

    /**
     * Returns whether the local results collector is available
     * @return indicates whether local results collector should be used for payload uploads
     */
    @Override
    protected boolean hasLocalResultsCollector() {
        return (AppCentral.getCommunicationCentral() != null 
            && AppCentral.getCommunicationCentral().isAvailableLRC());
    }

	/**
	 * Gets the current log file, plus a INFO file
	 * generated on-the-fly for MicCheck uploads.
	 * @return  File[]  Log Files if found in the Local Payload Directory.
	 * @throws CollectorException  Throws exception if unable to access local directory.
	 */
	@Override
	public File[] getLogFilesImpl() throws CollectorException {
		final File currentLogFile;
 // Runtime failures while locating the log file are rewrapped as CollectorException to match the
 // declared throws clause.
 try {
currentLogFile = IbtLogUtil.getCurrentLogFile();
} catch (final RuntimeException e) {
throw new CollectorException(e);
}
		final File parentFile = currentLogFile.getParentFile();
		final List<File> list = new ArrayList<File>(3);
		// The info file goes first and is never matched by the filter below.
		list.add(createInfoFile(parentFile));

		final FilenameFilter filter = new FilenameFilter() {
			@Override
			public boolean accept(final File dir, final String name) {
				if (currentLogFile.getName().equals(name)) {
					return true;
				}
				return false;
			}
		};

		// The filter matches only the current log file's own name, so this adds at most that one
		// file after the info file.
		list.addAll(Arrays.asList(parentFile.listFiles(filter)));
		return list.toArray(new File[0]);
	}

	/**
	 * Writes a properties file with a single componentid key into the given directory and returns
	 * it. The id comes from the popup's item display when the popup container is visible,
	 * otherwise from the main item view. A missing popup view or container, or a null item id,
	 * leaves the default value.
	 */
	private static File createInfoFile(final File parent) throws CollectorException {
		String componentId = "component-id-unknown000";
		final Properties properties = new Properties();
		if ((null != AppCentral.getPopupView()) && (null != AppCentral.getPopupView().getContainer())) {
			final String displayItemId;
			if (AppCentral.getPopupView().getContainer().isVisible()) {
				displayItemId = AppCentral.getPopupView().getItemDisplay().getItemId();
			} else {
				displayItemId = AppCentral.getItemView().getItemDisplay().getItemId();
			}
			if (null == displayItemId) {
				componentId = "component-id-unknown000";
			} else {
				componentId = displayItemId;
			}
		}
		properties.setProperty("componentid", componentId);

		FileOutputStream fileOutputStream = null;
		File file;
		try {
			// createTempFile picks a unique name on each call, so repeated dumps never overwrite
			// one another; the file is removed when the JVM exits.
			file = File.createTempFile("info", ".properties", parent);
			file.deleteOnExit();
			fileOutputStream = new FileOutputStream(file);

			properties.store(fileOutputStream, "Dumper Info File");

		} catch (final IOException e) {
			throw new CollectorException(e);
		} finally {
			// A close failure is ignored, so the created file is still returned.
			try {
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			} catch (final IOException e) {
				// Eat if exception occurs during close
			}
		}

		return file;
	}

	/**
	 * Uses the current log file's directory, the same one getLogFilesImpl scans and writes the
	 * info file into.
	 */
	@Override
	protected File getLocalPayloadDir() {
		File payloadDir = null;
		try {
			payloadDir = IbtLogUtil.getCurrentLogFile().getParentFile();
		} catch (final RuntimeException e) {
			throw new RuntimeException(e);
		}
		return payloadDir;
	}

}
