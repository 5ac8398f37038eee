package org.synorel.ibt2.cloud.common.service.impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import io.lettuce.core.RedisClient;
import io.lettuce.core.api.StatefulRedisConnection;
import io.lettuce.core.api.sync.RedisCommands;
import io.lettuce.core.codec.RedisCodec;
import org.synorel.ibt2.cloud.common.exception.ETSElasticCacheException;
import org.synorel.ibt2.cloud.common.service.CacheTxResult;

/**
 * The content cache on AWS ElastiCache (Redis): each key holds a hash of field to value, values
 * in Java serialized form. Writes go to the primary endpoint, reads to the read-only one.
 */
public class AWSElastiCacheServiceImpl {

	private final RedisClient primaryClient;
	private final RedisClient readClient;
	private StatefulRedisConnection<String, Object> primary;
	private StatefulRedisConnection<String, Object> read;

	/**
	 * @param primaryUrl the primary (write) endpoint, host[:port]
	 * @param roUrl the read-only endpoint, host[:port]
	 */
	public AWSElastiCacheServiceImpl(String primaryUrl, String roUrl) {
		this.primaryClient = RedisClient.create("redis://" + primaryUrl);
		this.readClient = RedisClient.create("redis://" + roUrl);
	}

	private synchronized RedisCommands<String, Object> write() {
		if (primary == null) {
			primary = primaryClient.connect(CODEC);
		}
		return primary.sync();
	}

	private synchronized RedisCommands<String, Object> read() {
		if (read == null) {
			read = readClient.connect(CODEC);
		}
		return read.sync();
	}

	public void put(String key, Map<String, Object> map) {
		write().hset(key, map);
	}

	public void put(String key, Map<String, Object> map, ElasticCacheTxHandler tx) {
		tx.getConnection().sync().hset(key, map);
	}

	public void put(String key, String field, String value) {
		write().hset(key, field, value);
	}

	public void put(String key, String field, String value, ElasticCacheTxHandler tx) {
		tx.getConnection().sync().hset(key, field, value);
	}

	public Object getItemFromMap(String key, String field) throws ETSElasticCacheException {
		try {
			return read().hget(key, field);
		} catch (RuntimeException e) {
			throw new ETSElasticCacheException("Cannot read " + key + "/" + field, e);
		}
	}

	public Map<String, Object> getMapFromMap(String key) throws ETSElasticCacheException {
		try {
			return read().hgetall(key);
		} catch (RuntimeException e) {
			throw new ETSElasticCacheException("Cannot read " + key, e);
		}
	}

	public void deleteKey(String key) {
		write().del(key);
	}

	public void deleteKeyFieldFromMap(String key, String field) {
		write().hdel(key, field);
	}

	public List<String> getAllKeys() {
		return read().keys("*");
	}

	public long getNumberOfKeys() {
		return read().dbsize();
	}

	/** The bytes the key takes in the cache. */
	public long getMemoryUsage(String key) {
		Long used = read().memoryUsage(key);
		return used == null ? 0L : used;
	}

	/** Starts a transaction on a connection of its own. */
	public ElasticCacheTxHandler beginTx() {
		StatefulRedisConnection<String, Object> connection = primaryClient.connect(CODEC);
		connection.sync().multi();
		return new ElasticCacheTxHandler(connection);
	}

	public CacheTxResult commitTx(ElasticCacheTxHandler tx) {
		try {
			return new CacheTxResult(tx.getConnection().sync().exec());
		} finally {
			tx.getConnection().close();
		}
	}

	public void rollbackTx(ElasticCacheTxHandler tx) {
		try {
			tx.getConnection().sync().discard();
		} finally {
			tx.getConnection().close();
		}
	}

	/** Keys as UTF-8 text, values in Java serialized form. */
	private static final RedisCodec<String, Object> CODEC = new RedisCodec<String, Object>() {
		@Override
		public String decodeKey(ByteBuffer bytes) {
			return StandardCharsets.UTF_8.decode(bytes).toString();
		}

		@Override
		public Object decodeValue(ByteBuffer bytes) {
			byte[] data = new byte[bytes.remaining()];
			bytes.get(data);
			try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
				return in.readObject();
			} catch (IOException | ClassNotFoundException e) {
				throw new IllegalStateException("Cannot read cached value", e);
			}
		}

		@Override
		public ByteBuffer encodeKey(String key) {
			return StandardCharsets.UTF_8.encode(key);
		}

		@Override
		public ByteBuffer encodeValue(Object value) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				out.writeObject(value);
			} catch (IOException e) {
				throw new IllegalStateException("Cannot write cached value", e);
			}
			return ByteBuffer.wrap(bytes.toByteArray());
		}
	};
}
