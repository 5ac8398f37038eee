package org.synorel.ibt2.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.util.Base64;

/**
 * Java serialization of the objects the services store: to bytes, and back from bytes or from
 * their Base64 text (as kept in DynamoDB). Failures are unchecked: UncheckedIOException, or
 * IllegalStateException for a class that is not on the class path.
 */
public class SerializationUtil {

	public static byte[] serialize(Object object) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(object);
		} catch (IOException e) {
			throw new UncheckedIOException("Serialization of " + (object == null ? null : object.getClass().getName()) + " failed", e);
		}
		return bytes.toByteArray();
	}

	public static Object deSerialize(byte[] data) {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
			return in.readObject();
		} catch (IOException e) {
			throw new UncheckedIOException("Deserialization failed", e);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("Deserialization failed: unknown class " + e.getMessage(), e);
		}
	}

	/** From the Base64 text of the serialized bytes. */
	public static Object deSerialize(String base64) {
		return deSerialize(Base64.getDecoder().decode(base64));
	}
}
