package org.synorel.ibt.resultscollector.collector;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/**
 * An exclusive lock on a file, so that only one program on this machine runs on the same data.
 */
public class FileLocker {

	private final File file;
	private RandomAccessFile raf;
	private FileChannel channel;
	private FileLock lock;

	public FileLocker(File file) {
		this.file = file;
	}

	/**
	 * @throws IOException when another program holds the lock or the file can't be opened
	 */
	public synchronized void obtainFileLock() throws IOException {
		raf = new RandomAccessFile(file, "rw");
		channel = raf.getChannel();
		lock = channel.tryLock();
		if (lock == null) {
			raf.close();
			throw new IOException("File is locked by another program: " + file.getAbsolutePath());
		}
	}

	public synchronized void releaseLock() throws IOException {
		if (lock != null) {
			lock.release();
			lock = null;
		}
		if (raf != null) {
			raf.close();
			raf = null;
		}
	}
}
