package org.synorel.ibt2.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;

/**
 * Java serialization of the objects the services store: to bytes, and back from bytes or from
 * their Base64 text (as kept in DynamoDB).
 */
public class SerializationUtil {

	public static byte[] serialize(Object object) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(object);
		}
		return bytes.toByteArray();
	}

	public static Object deSerialize(byte[] data) throws IOException, ClassNotFoundException {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
			return in.readObject();
		}
	}

	/** From the Base64 text of the serialized bytes. */
	public static Object deSerialize(String base64) throws IOException, ClassNotFoundException {
		return deSerialize(Base64.getDecoder().decode(base64));
	}
}
