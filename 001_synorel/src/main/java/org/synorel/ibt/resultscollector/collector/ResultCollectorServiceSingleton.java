package org.synorel.ibt.resultscollector.collector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.synorel.ibt.delivery.common.componentdata.CandidateKey;
import org.synorel.ibt.delivery.common.componentdata.CandidateKeyFactory;
import org.synorel.ibt.resultscollector.common.ApointmentUploadStatus;
import org.synorel.ibt.resultscollector.common.ResultData;
import org.synorel.ibt.resultscollector.common.ResultsCollectorException;
import org.synorel.ibt.resultscollector.common.ResultsCollectorService;
import org.synorel.ibt.resultscollector.common.ServiceStatus;
import org.synorel.ibt.resultscollector.common.upload.ResultsCollectorCommunication;

/**
 * The local results collector (LRC) of a cache proxy. Clients save their results here; each
 * result is written to the results directory, in one folder per candidate
 * (&lt;regSysId&gt;-&lt;candidateId&gt;), and an upload thread sends the folders to the server
 * while uploading is allowed, then deletes them and reports the candidates uploaded.
 */
public class ResultCollectorServiceSingleton implements ResultsCollectorService {

	private static final Logger LOG = LoggerFactory.getLogger(ResultCollectorServiceSingleton.class);
	private static final long UPLOAD_INTERVAL = 10000L;

	private static ResultCollectorServiceSingleton instance;

	private final ResultsCollectorCommunication communication;
	private final File resultsDirectory;
	private final List<ResultsCollectorEventsListener> listeners = new CopyOnWriteArrayList<ResultsCollectorEventsListener>();
	private final AtomicLong fileCounter = new AtomicLong(System.currentTimeMillis());
	private volatile boolean okToUpload;
	private volatile boolean uploading;
	private Thread uploadThread;

	private ResultCollectorServiceSingleton(ResultsCollectorCommunication communication, String resultsDirectory) {
		this.communication = communication;
		this.resultsDirectory = new File(resultsDirectory);
	}

	public static synchronized void create(ResultsCollectorCommunication communication, String resultsDirectory)
			throws IOException {
		File dir = new File(resultsDirectory);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("Cannot create results directory " + dir.getAbsolutePath());
		}
		instance = new ResultCollectorServiceSingleton(communication, resultsDirectory);
	}

	public static ResultCollectorServiceSingleton getInstance() {
		return instance;
	}

	public void addEventListener(ResultsCollectorEventsListener listener) {
		listeners.add(listener);
	}

	@Override
	public void authenticate(String authKey) throws ResultsCollectorException {
		if (authKey == null || authKey.length() == 0) {
			throw new ResultsCollectorException("No authentication key");
		}
		for (ResultsCollectorEventsListener l : listeners) {
			l.authenticated(authKey);
		}
	}

	@Override
	public ServiceStatus getStatus() {
		return new ServiceStatus(okToUpload, countPending());
	}

	@Override
	public void saveResult(ResultData examResult) throws ResultsCollectorException {
		File dir = new File(resultsDirectory, examResult.getRegSysId() + "-" + examResult.getCandidateID());
		File file = new File(dir, String.format("%010d-%d.obj", examResult.getSequence(), fileCounter.incrementAndGet()));
		try {
			if (!dir.isDirectory() && !dir.mkdirs()) {
				throw new IOException("Cannot create " + dir.getAbsolutePath());
			}
			try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
				out.writeObject(examResult);
			}
		} catch (IOException e) {
			throw new ResultsCollectorException("Cannot save " + examResult + ": " + e, e);
		}
		for (ResultsCollectorEventsListener l : listeners) {
			l.resultsAdded(examResult);
		}
		synchronized (this) {
			notifyAll();
		}
	}

	@Override
	public void uploadAllResults(String examProgramCode, String testDeliveryId, Long cutOffTime)
			throws ResultsCollectorException {
		long end = System.currentTimeMillis() + cutOffTime;
		while (countPending() > 0) {
			uploadPending();
			if (System.currentTimeMillis() > end) {
				throw new ResultsCollectorException("Results of " + testDeliveryId + " not uploaded within " + cutOffTime + " ms");
			}
		}
	}

	public void setOkToUpload(boolean okToUpload) {
		this.okToUpload = okToUpload;
		synchronized (this) {
			notifyAll();
		}
	}

	public boolean isAnyCandidateDataOnDisk() {
		return countPending() > 0;
	}

	public synchronized void startup() {
		if (uploadThread != null) {
			return;
		}
		uploadThread = new Thread("ResultsCollectorUpload") {
			@Override
			public void run() {
				while (!isInterrupted()) {
					try {
						if (okToUpload) {
							uploadPending();
						}
						synchronized (ResultCollectorServiceSingleton.this) {
							ResultCollectorServiceSingleton.this.wait(UPLOAD_INTERVAL);
						}
					} catch (InterruptedException e) {
						return;
					} catch (Exception e) {
						LOG.error("Results upload failed: {}", e.toString(), e);
					}
				}
			}
		};
		uploadThread.setDaemon(true);
		uploadThread.start();
	}

	public synchronized void shutdown() {
		if (uploadThread != null) {
			uploadThread.interrupt();
			uploadThread = null;
		}
		communication.shutdown();
	}

	/** Waits while an upload is running. */
	public void waitForUploadsToEnd() throws InterruptedException {
		while (uploading) {
			Thread.sleep(200);
		}
	}

	/** The candidate folders (regSysId-candidateId) that hold results not uploaded yet; the cache proxy's own folders beside them are none. */
	private File[] candidateDirs() {
		File[] dirs = resultsDirectory.listFiles(f -> f.isDirectory() && f.getName().indexOf('-') > 0);
		return dirs == null ? new File[0] : dirs;
	}

	private int countPending() {
		int count = 0;
		for (File dir : candidateDirs()) {
			String[] files = dir.list();
			count += files == null ? 0 : files.length;
		}
		return count;
	}

	/** Uploads every candidate folder, then reports the candidates uploaded. */
	private synchronized void uploadPending() throws ResultsCollectorException {
		uploading = true;
		List<CandidateKey> uploaded = new ArrayList<CandidateKey>();
		try {
			for (File dir : candidateDirs()) {
				File[] files = dir.listFiles();
				if (files == null || files.length == 0) {
					continue;
				}
				Arrays.sort(files);
				ResultData[] datas = new ResultData[files.length];
				for (int i = 0; i < files.length; i++) {
					try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(files[i]))) {
						datas[i] = (ResultData) in.readObject();
					}
				}
				long pause = communication.uploadResultData(datas);
				for (File f : files) {
					f.delete();
				}
				dir.delete();
				uploaded.add(CandidateKeyFactory.buildKey(datas[0].getCandidateID(), datas[0].getRegSysId(), null));
				if (pause > 0) {
					Thread.sleep(pause);
				}
			}
			if (!uploaded.isEmpty()) {
				CandidateKey[] keys = uploaded.toArray(new CandidateKey[0]);
				uploaded.clear();
				communication.postUploadStatus(new ApointmentUploadStatus(keys,
						"Uploaded " + keys.length + " candidate(s)"));
			}
		} catch (Exception e) {
			if (!uploaded.isEmpty()) {
				try {
					communication.postUploadStatus(new ApointmentUploadStatus(uploaded.toArray(new CandidateKey[0]),
							"Uploaded " + uploaded.size() + " candidate(s)"));
				} catch (Exception e2) {
					e.addSuppressed(e2);
				}
			}
			throw new ResultsCollectorException("Results upload failed: " + e, e);
		} finally {
			uploading = false;
		}
	}
}
