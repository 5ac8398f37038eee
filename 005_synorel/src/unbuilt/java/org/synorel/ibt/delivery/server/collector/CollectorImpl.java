/*
 * Writes each received payload's zip bytes to a file under a dated directory tree, records the
 * file in a per-day index, and may email a notice for problem payload types. storeImpl builds the
 * target path from the root directory property, the current day and the payload's key fields. It
 * refuses any path that resolves outside the day directory, then writes the zip and appends an
 * index line. After a successful write, notifyProblem checks the payload type against notify
 * properties and, when enabled, sendNotification mails on a background thread.
 */
package org.synorel.ibt.delivery.server.collector;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.synorel.ibt.delivery.common.collector.CollectorException;
import org.synorel.ibt.delivery.common.collector.FlushResult;
import org.synorel.ibt.delivery.common.collector.Payload;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.system.server.Mailer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collector implementation which stores data received from the Delivery Client in a set of files on
 * disk.
 * 
 */
public final class CollectorImpl extends Collector
{
	private static final Logger logger = LoggerFactory.getLogger(CollectorImpl.class);

	/**
	 * Cached by getRootDir for the life of this instance only.
	 */
	private String rootDir;

	public static final SimpleDateFormat DF_YEAR_MONTH_DAY = new SimpleDateFormat("yyyyMMdd");
	public static final String FILENAME_COLLECTOR_DAY_INDEX = "collectorDay.idx";
	public static final String IDX_FIELD_DELIM = "||";

	/**
	 * Read from ServerProperties by appendToDayIndex and shared by every instance; while it is
	 * null, each append reads it again.
	 */
	private static String serverId = null;

	@Override
	FlushResult storeImpl(final Payload payload)
	{
		File destFile = null;

		try
		{
			Date now = new Date();
			String dayDirStr = this.getRootDir() + File.separatorChar + DF_YEAR_MONTH_DAY.format(now);

			// The path below the day directory is regSysId/typeName/siteCode/candidateId/senderIP,
			// so each sender gets its own leaf directory.
			String infoKey = payload.getCandidateKey().getRegSysId() + File.separatorChar + payload.getType().getName()
					+ File.separatorChar + payload.getCandidateKey().getSiteCode() + File.separatorChar + payload.getCandidateKey().getCandidateId();

			String destDirStr = dayDirStr + File.separatorChar
					+ infoKey + File.separatorChar + payload.getReceivedFromIP();
			// Both paths are canonicalized before comparing, so '..' segments in the key fields or
			// IP are resolved first; a siteCode of '../../x' lands outside the day directory and
			// is rejected. The appended separator keeps '/r/dx' from matching day directory
			// '/r/d'.
			File destDir = new File(destDirStr).getCanonicalFile();
			File dayDir = new File(dayDirStr).getCanonicalFile();
			if (!destDir.getPath().startsWith(dayDir.getPath() + File.separator))
			{
				logger.error("Payload directory is outside the collector day directory: '{}' ", destDir.getAbsolutePath());
				return FlushResult.create(false, 0L, FlushResult.ClogCause.SERVER_SIDE_FAILURE);
			}

			if (!destDir.exists())
			{
				boolean success = destDir.mkdirs();
				if (!success)
				{
					logger.error("Failed to create sub-directory for payload: '{}' ", destDir.getAbsolutePath());
					return FlushResult.create(false, 0L, FlushResult.ClogCause.SERVER_SIDE_FAILURE);
				}
			}

			destFile = new File(destDir, payload.buildZipFileName());
			
			logger.debug("Collector writing payload (type: '{}]) to file: '{}'", payload.getType().getName(), destFile.getAbsolutePath());
			// The zip is written before the index entry. appendToDayIndex only logs its own
			// failures, so an index problem does not turn a written file into a failed store.
			payload.writeZipFileBytesToFile(destFile);

			// the index file lives in the day directory
			appendToDayIndex(dayDirStr, destFile);
		}
		catch (IOException e)
		{
			logger.error("Exception in storeImpl.", e);
			return FlushResult.create(false, 0L, FlushResult.ClogCause.SERVER_SIDE_FAILURE);
		}
		catch (CollectorException e)
		{
			logger.error("Exception in storeImpl.", e);
			return FlushResult.create(false, 0L, FlushResult.ClogCause.SERVER_SIDE_FAILURE);
		}

		// Success is fixed before notification: notifyProblem swallows its exceptions and mailing
		// runs on another thread, so neither can change this result.
		FlushResult flushResult = FlushResult.create(true, 0L, null);

		notifyProblem(payload, destFile);

		return flushResult;
	}

	/**
	 * Appends one line 'absolutePath||serverId' to collectorDay.idx in the given directory,
	 * creating the directory and file if absent. Errors are logged as warnings and never thrown.
	 */
	static void appendToDayIndex(String destDirStr, File zipFile)
	{
		File fileIndex = new File(destDirStr, FILENAME_COLLECTOR_DAY_INDEX);

		boolean indexExists = fileIndex.exists();

		if (!indexExists)
		{
			if (!fileIndex.getParentFile().exists())
			{
				fileIndex.getParentFile().mkdirs();
			}
			try
			{
				fileIndex.createNewFile();
			}
			catch (IOException e)
			{
				logger.warn("Error updating daily index file", e);
			}
		}

		if (serverId == null)
		{
			serverId = ServerProperties.getServerId();
		}

		try
		{
			FileOutputStream fos = new FileOutputStream(fileIndex, true);

			try
			{
				BufferedOutputStream bos = new BufferedOutputStream(fos);

				try
				{
					OutputStreamWriter osw = new OutputStreamWriter(bos);

					osw.write(zipFile.getAbsolutePath() + IDX_FIELD_DELIM + serverId + "\n");
					// Closing the writer flushes it and closes bos and fos; the finally blocks
					// still close them when write throws.
					osw.close();
				}
				finally
				{
					bos.close();
				}
			}
			finally
			{
				fos.close();
			}
		}
		catch (IOException e)
		{
			logger.warn("Error updating daily index file", e);
		}
	}

	/**
	 * Only the first branch whose type matches and whose notify.needed flag reads 'true' (case
	 * ignored) sends mail; a missing flag counts as false. If the flag is on but the list property
	 * is missing, getPropertyList throws and the catch below logs it.
	 */
	private static void notifyProblem(Payload payload, File file)
	{
		try
		{
			Payload.Type type = payload.getType();

			if (Payload.Type.AUDIO_PROBLEM_SEVERE.equals(type)

			&& Boolean.valueOf(getProperty("ibt.audiodetector.severe.notify.needed", (String) null)))
			{
				sendNotification(getPropertyList("ibt.audiodetector.severe.notify.list"), payload, file, readZipContents(payload));
			}
			else if (Payload.Type.AUDIO_PROBLEM_WARNING.equals(type)

			&& Boolean.valueOf(getProperty("ibt.audiodetector.warning.notify.needed", (String) null)))
			{
				sendNotification(getPropertyList("ibt.audiodetector.warning.notify.list"), payload, file, readZipContents(payload));
			}
			else if (Payload.Type.AUDIO_PROBLEM_NOT_AVAILABLE.equals(type)

			&& Boolean.valueOf(getProperty("ibt.audiodetector.notavailable.notify.needed", (String) null)))
			{
				sendNotification(getPropertyList("ibt.audiodetector.notavailable.notify.list"), payload, file, readZipContents(payload));
			}
			else if (Payload.Type.RESPONSE_ORDER.equals(type)

			&& Boolean.valueOf(getProperty("ibt.audiodetector.responseorder.notify.needed", (String) null)))
			{
				// Response-order notices carry a fixed text instead of the zip contents.
				sendNotification(getPropertyList("ibt.audiodetector.responseorder.notify.list"), payload, file, "<Response Order>"
						+ " problem detected. See Collector Utility" + " for client log.");
			}
		}

		catch (Exception ex)
		{
			logger.warn("Error during Collector notify", ex);
		}

	}

	/**
	 * Builds a text report of the payload's zip. Each non-directory entry adds 'Entry: name', then
	 * either the lines of a .txt entry plus a blank line or a note for other entries. Example:
	 * log.txt holding 'a', then b.bin, yields the lines 'Entry: log.txt', 'a', a blank line,
	 * 'Entry: b.bin' and 'non-text file excluded.'.
	 */
	private static String readZipContents(Payload payload) throws IOException
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(payload.getZipFileBytes());

		ZipInputStream zis = new ZipInputStream(bais);

		try
		{
			ZipEntry zentry = null;

			String message = "";

			while ((zentry = zis.getNextEntry()) != null)
			{
				if (zentry.isDirectory())
				{
					continue;
				}
				message += "Entry: " + zentry.getName() + "\n";

				// Only entries ending in .txt are read as text.
				//
				if (zentry.getName().endsWith(".txt"))
				{
					// The reader stops at the end of the current entry because ZipInputStream
					// signals end of stream there. It is left unclosed because closing it would
					// close zis. Text is decoded with the platform default charset.
					BufferedReader reader = new BufferedReader(new InputStreamReader(zis));
					String line;
					while ((line = reader.readLine()) != null)
					{
						message += line + "\n";
					}
					message += "\n";
				}
				else
				{
					message += "non-text file excluded.\n";
				}
			}
			return message;
		}
		finally
		{
			zis.close();
		}
	}

	private static String[] getPropertyList(String propertyName)
	{
		String value = getProperty(propertyName, (String) null);

		if (value == null)
		{
			throw new IllegalArgumentException("Property must not be null: " + propertyName);
		}
		// StringTokenizer skips empty tokens and does not trim, so 'a,,b' gives [a, b] and 'a, b'
		// gives [a, ' b'].
		StringTokenizer st = new StringTokenizer(value, ",");
		List list = new ArrayList();

		while (st.hasMoreTokens())
		{
			list.add(st.nextToken());
		}

		return (String[]) list.toArray(new String[list.size()]);
	}

	private static void sendNotification(final String[] recipients, final Payload payload, final File file, final String message)
	{
		String hostName = "unknownHost";
		try
		{
			// getLocalHost runs as the default argument before the lookup. If it throws, the name
			// stays unknownHost even when the hostname property is set.
			hostName = getProperty("hostname", InetAddress.getLocalHost().getHostName());
		}
		catch (UnknownHostException ex)
		{
			logger.debug("couldn't read local host name", ex);
		}
		final String hostPort = hostName + ":" + getProperty("port", "unknownPort");
		final String subject = "Collector Problem Detector - " + payload.getType().getName() + " - " + hostPort;

		final String body = "Collector zipfile received:\n" + "" + file.getAbsolutePath() + "\n" + "\n" + payload.toString() + "\n\nMessage:\n"
				+ message;

		// The mail is sent on its own thread, so storeImpl returns without waiting for the mail
		// server; failures there are only logged.
		class CollectorNotifierThread extends Thread
		{
			CollectorNotifierThread()
			{
				super("CollectorNotifier");
			}

			@Override
			public void run()
			{

				try
				{
					Mailer.sendMail(ServerProperties.getEmailSender(), recipients, subject, body, "mailhost.example");

				}
				catch (Exception ex)
				{
					// Never ever propagate exceptions upward into the Collector.
					logger.warn("Collector notification failed.", ex);
					// log that we failed - but don't disrupt the collector
				}
			}
		}
		new CollectorNotifierThread().start();
	}

	private String getRootDir() throws CollectorException
	{
		if (rootDir == null)
		{
			rootDir = getProperty("ibt.collector.root.dir", (String) null);

			// A blank value is reset to null before throwing, so a later call on this instance
			// reads the property again.
			if ((rootDir == null) || rootDir.trim().equals(""))
			{
				rootDir = null;
				throw new CollectorException("ibt.collector.root.dir is undefined");
			}
		}

		return rootDir;
	}

	/**
	 * Lookup order is server properties, then system properties, then defaultValue; a blank value
	 * counts as missing at each step. Example: server value ' ' and system value 'x' yield 'x'.
	 */
	private static String getProperty(String propertyName, String defaultValue)
	{
		String propertyValue = null;

		Properties serverProperties = ServerProperties.getServerProperties();

		if (serverProperties != null)
		{
			propertyValue = serverProperties.getProperty(propertyName);
		}
		if ((propertyValue == null) || (propertyValue.trim().equals("")))
		{
			propertyValue = System.getProperty(propertyName);
			if ((propertyValue == null) || (propertyValue.trim().equals("")))
			{
				propertyValue = defaultValue;
			}
		}
		return propertyValue;
	}

}
