package org.synorel.ibt2.common.util;

import java.io.IOException;

/**
 * Reads back objects written with Java serialization.
 */
public class Serializer {

	public Object deserialize(byte[] data) throws IOException, ClassNotFoundException {
		return SerializationUtil.deSerialize(data);
	}
}
