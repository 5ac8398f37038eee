package org.synorel.skm.oasys.service.fieldscoring;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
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
		try (ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(new ByteArrayInputStream(data))) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				Class<?> type = super.resolveClass(desc);
				Class<?> element = type;
				while (element.isArray()) {
					element = element.getComponentType();
				}
				if (!element.isPrimitive() && !isAllowedClass(element.getName())) {
					throw new InvalidClassException(desc.getName(), "class not allowed in a score configuration");
				}
				return type;
			}
		}) {
			return (ScoreConfig) in.readObject();
		}
	}

	private static boolean isAllowedClass(String name) {
		return name.startsWith("org.synorel.") || name.startsWith("java.lang.") || name.startsWith("java.util.")
				|| name.startsWith("java.math.") || name.startsWith("java.time.");
	}
}
