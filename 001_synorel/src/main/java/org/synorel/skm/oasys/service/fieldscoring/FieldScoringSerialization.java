package org.synorel.skm.oasys.service.fieldscoring;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The wire form of a score configuration: the serialized ScoreConfig, gzipped.
 */
public class FieldScoringSerialization {

	public static byte[] serialize(ScoreConfig scoreConfig) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(bytes))) {
			out.writeObject(scoreConfig);
		}
		return bytes.toByteArray();
	}

	public static ScoreConfig deserialize(byte[] data) throws IOException, ClassNotFoundException {
		try (ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(new ByteArrayInputStream(data)))) {
			return (ScoreConfig) in.readObject();
		}
	}
}
