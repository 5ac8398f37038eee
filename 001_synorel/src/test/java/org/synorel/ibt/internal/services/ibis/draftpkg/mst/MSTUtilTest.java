package org.synorel.ibt.internal.services.ibis.draftpkg.mst;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.util.Random;

import org.junit.jupiter.api.Test;

class MSTUtilTest {

	@Test
	void dataThatDoesNotCompressComesBackWhole() {
		byte[] data = new byte[100000];
		new Random(7).nextBytes(data);

		assertArrayEquals(data, MSTUtil.uncompressData(MSTUtil.compressData(data), data.length));
	}
}
