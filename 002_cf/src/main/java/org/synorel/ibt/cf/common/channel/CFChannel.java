/*
 * Sends Java objects to a UDP multicast group and receives them from it, splitting each serialized
 * object into datagram-sized chunks. A send serializes the object, records its random id in
 * sentObjects, and emits each chunk with a header of magic bytes, topic, id and first/last flags.
 * The constructor starts a listen thread and a process thread. The listen thread queues raw
 * datagrams in receivedPackets. The process thread drains that queue, filters packets by magic,
 * topic and own id, and rebuilds chunks per id in chunkBuffers. It hands each completed object to
 * every registered listener. Both threads loop until shutdown sets closed.
 */
package org.synorel.ibt.cf.common.channel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.synorel.ibt.cf.common.util.TimeoutHashtable;
import org.synorel.ibt.cf.server.CFRequestManager;
import org.synorel.util.stream.StreamPump;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CFChannel {

	private static Logger LOG = LoggerFactory.getLogger(CFChannel.class);

	private int port;

	private String groupAddress;
	private ArrayList<CFChannelListener> listeners = new ArrayList<CFChannelListener>();

	private boolean closed;
	private ListenThread listenThread;

	private ProcessThread processThread;

	/**
	 * Magic bytes that start every chunk's header; handlePacket throws on any packet whose first
	 * bytes differ.
	 */
	protected static final byte[] CF_ID = { 'e', 't', 's', 'c', 'f' };

	/**
	 * Maximum payload bytes per datagram: an object that serializes to 9000 bytes goes out as
	 * three chunks of 4000, 4000 and 1000 bytes.
	 */
	protected static final int PACKET_SIZE = 4000;
	protected static final int RECIEVE_BUFFER_SIZE = 65535; // largest possible datagram

	protected static final int DEFAULT_CF_BROADCAST_PORT = 30001;
	protected static final String DEFAULT_CF_GROUP_ADDR = "230.0.1.1";
	/**
	 * A channel whose own topic is this value accepts packets of every topic; any other topic
	 * accepts only exact matches.
	 */
	protected static final String DEFAULT_CF_TOPIC = "NA";

	private String topic;

	public CFChannel() throws java.io.IOException {
		this(DEFAULT_CF_BROADCAST_PORT, DEFAULT_CF_GROUP_ADDR, DEFAULT_CF_TOPIC);
	}

	public CFChannel(String topic) throws java.io.IOException {
		this(DEFAULT_CF_BROADCAST_PORT, DEFAULT_CF_GROUP_ADDR, topic);
	}

	public CFChannel(int port, String address, String topic)
			throws java.io.IOException {
		this.port = port;
		groupAddress = address;
		this.topic = topic;

		// The threads start inside the constructor, so the channel receives from the group as soon
		// as it is built.
		startThreads();
	}

	private void startThreads() {
		listenThread = new ListenThread();
		listenThread.setDaemon(true);
		listenThread.setPriority(Thread.MAX_PRIORITY);
		listenThread.setName("CFChannel-ListenThread");
		listenThread.start();

		processThread = new ProcessThread();
		processThread.setDaemon(true);
		processThread.setName("CFChannel-ProcessThread");
		processThread.start();
	}

	/**
	 * Calling this again does nothing. Each thread is interrupted and waited for at most 500 ms
	 * before its reference is dropped.
	 */
	public void shutdown() {
		if (closed) {
			return;
		}
		closed = true;
		// Swapping in an empty list means no further objects are delivered to earlier listeners.
		listeners = new ArrayList<CFChannelListener>();

		if (listenThread != null) {
			listenThread.interrupt();
			try {
				listenThread.join(500);
			} catch (InterruptedException e) {
			}
			listenThread = null;
		}
		if (processThread != null) {
			processThread.interrupt();
			try {
				processThread.join(500);
			} catch (InterruptedException e) {
			}
			processThread = null;
		}
	}

	private static Random random = new Random();

	public void send(Object obj) throws IOException {
		DatagramSocket socket = new DatagramSocket();

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream obj_out = new ObjectOutputStream(baos);

		obj_out.writeObject(obj);
		obj_out.close();

		byte[] data = baos.toByteArray();
		int pos = 0;
		// nextInt(900000000) yields 0 to 899999999, so every id falls between 100000000 and
		// 999999999.
		int sendID = 100000000 + random.nextInt(900000000);

		// The id is stored before any chunk goes out, so this channel's own datagrams that come
		// back from the group are dropped in handlePacket.
		sentObjects.put(sendID, obj);

		while (pos < data.length) {
			ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
			ObjectOutputStream obj_out2 = new ObjectOutputStream(baos2);

			// A chunk is the last one when the remaining bytes fit in one packet; a 3000-byte
			// object gives a single chunk that is both first and last.
			boolean last = (data.length - pos) <= PACKET_SIZE;

			// write header
			obj_out2.write(CF_ID);
			// Every chunk uses its own ObjectOutputStream, so each datagram carries a complete
			// stream header and can be read on its own by a fresh ObjectInputStream.
			obj_out2.writeObject(topic);
			obj_out2.writeInt(sendID);
			obj_out2.writeBoolean(pos == 0);
			obj_out2.writeBoolean(last);

			int packetLength = Math.min(data.length - pos, PACKET_SIZE);
			obj_out2.write(data, pos, packetLength);

			obj_out2.close();
			byte[] packetData = baos2.toByteArray();

			DatagramPacket packet = new DatagramPacket(packetData, 0,
					packetData.length, InetAddress.getByName(groupAddress),
					port);

			socket.send(packet);
			pos += packetLength;
			try {
				// A 1 ms pause separates consecutive chunks; an interrupt during the pause is
				// ignored and sending continues.
				Thread.sleep(1);
			} catch (InterruptedException ignore) {
			}
		}
		socket.close();
	}

	/**
	 * Maps a sender id to the partly rebuilt bytes of a multi-chunk object; the first chunk stores
	 * the buffer and later chunks append to it.
	 */
	private TimeoutHashtable<Integer, ByteArrayOutputStream> chunkBuffers = new TimeoutHashtable<Integer, ByteArrayOutputStream>(
			10000);
	private TimeoutHashtable<Integer, Object> sentObjects = new TimeoutHashtable<Integer, Object>(
			10000);
	/**
	 * Hands packets from the listen thread to the process thread; it is also the monitor used for
	 * wait and notifyAll.
	 */
	private final ConcurrentLinkedQueue<DatagramPacket> receivedPackets = new ConcurrentLinkedQueue<DatagramPacket>();

	private class ListenThread extends Thread {

		public void run() {
			MulticastSocket sock = null;

			try {
				sock = new MulticastSocket(port);
				sock.joinGroup(InetAddress.getByName(groupAddress));

				while (!closed) {
					try {
						// A new buffer is needed for each receive because the queued packet keeps
						// a reference to its buffer.
						byte[] buffer = new byte[RECIEVE_BUFFER_SIZE];
						DatagramPacket packet = new DatagramPacket(buffer,
								buffer.length);
						sock.receive(packet);
						synchronized (receivedPackets) {
							receivedPackets.add(packet);
							receivedPackets.notifyAll();
						}
					}
					catch (Throwable t) {
						// Errors on a single receive are logged and the loop continues; only a
						// failure to open or join the socket ends the thread.
						LOG.error(
								"Exception in CFChannel listening broadcast messages:"
										+ t);// don't shutdown if something goes wrong
					}
				}// end while
				
			} catch (IOException e) {
				LOG.error("Exception with multicast listening socket:" + e);
			} finally {
				if (sock != null) {
					sock.close();
					sock = null;
				}
			}

		}// end run()
	}// end class ListenThread

	private class ProcessThread extends Thread {
		public void run() {
			while (!closed) {
				try {
					// The 1-second wait lets closed be rechecked even when no notification
					// arrives.
					while (receivedPackets.size() <= 0 && !closed) {
						// wait for something to enter the queue
						synchronized (receivedPackets) {
							try {
								receivedPackets.wait(1000);// wait one sec, but still wake up occasionally
							} catch (InterruptedException ignore) {
							}
						}
					}
					if (!closed) {
						// The loop above exits only on a non-empty queue or on closed, and closed
						// is ruled out here, so the queue holds a packet.
						DatagramPacket packet = receivedPackets.remove();
						handlePacket(packet);
					}
				} catch (Throwable e) {
					LOG.error("Exception while processing datagram:", e);
				}
			}
		}
	}

	private void handlePacket(DatagramPacket packet) throws Exception {
		// create a stream
		ByteArrayInputStream bais = new ByteArrayInputStream(
				packet.getData(), packet.getOffset(), packet.getLength());

		ObjectInputStream o_in = newObjectInputStream(bais);

		// read magic
		byte[] magic = new byte[CF_ID.length];
		o_in.read(magic);

		if (!Arrays.equals(magic, CF_ID)) {
			throw new IOException("Unknown Packet header, packet from "
					+ packet.getAddress().getHostAddress() + " size="
					+ packet.getLength());
		} else {
			String packetTopic = (String) o_in.readObject();
			if (!topic.equals(DEFAULT_CF_TOPIC)
					&& !packetTopic.equals(topic)) {
				return; // ignore packets with different topic
			}
			int sendID = o_in.readInt();

			// Ids present in sentObjects belong to this channel's own recent sends.
			if (sentObjects.containsKey(sendID)) {
				return; // ignore packets from myself.
			}

			boolean first = o_in.readBoolean();
			boolean last = o_in.readBoolean();

			ByteArrayOutputStream baos;

			if (first) {
				baos = new ByteArrayOutputStream();
			} else {
				// Later chunks rely on the first chunk of the same id having already stored its
				// buffer.
				baos = chunkBuffers.get(sendID);
			}

			// The datagram's bytes after the header are pumped into the buffer for this id.
			new StreamPump(baos, o_in).waitFor();
			o_in.close();

			// On the last chunk the whole byte sequence is deserialized, delivered to each
			// listener in turn, and its buffer is dropped.
			if (last) {
				baos.close();
				byte[] data = baos.toByteArray();
				ObjectInputStream ois = newObjectInputStream(
						new ByteArrayInputStream(data));

				Object obj = ois.readObject();
				for (CFChannelListener listener : listeners) {
					listener.receive(obj);
				}
				chunkBuffers.remove(sendID);
			} else {
				if (first) {
					chunkBuffers.put(sendID, baos);
				}
			}
		}
	}

	// Any host on the network can send to the group: only JDK and project classes are read from datagrams.
	private static ObjectInputStream newObjectInputStream(InputStream in) throws IOException {
		// A disallowed class name makes deserialization throw InvalidClassException; the process
		// thread logs it and moves on.
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if (!CFRequestManager.isAllowedClass(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "Unexpected class in channel datagram");
				}
				return super.resolveClass(desc);
			}
		};
	}

	public void addListener(CFChannelListener listener) {
		listeners.add(listener);
	}

	public void removeListener(CFChannelListener listener) {
		listeners.remove(listener);
	}

	public boolean isClosed() {
		return closed;
	}
}
