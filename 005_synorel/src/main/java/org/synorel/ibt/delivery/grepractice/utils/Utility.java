/*
 * Loads a bundled resource from the res folder beside the Launcher class into memory and returns
 * its bytes as a ByteArrayOutputStream.
 */
package org.synorel.ibt.delivery.grepractice.utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.synorel.ibt.delivery.grepractice.Launcher;

public class Utility {
	public static ByteArrayOutputStream extractResource(String fileID)
			throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		InputStream is = Launcher.class
				.getResourceAsStream("res/" + fileID);
		BufferedInputStream bis = new BufferedInputStream(is);
		byte[] bb = new byte[10240];

		int size;
		// Copies 10 KB at a time until read returns -1; closing the byte stream afterwards does
		// not clear it, so callers can still call toByteArray.
		while (-1 != (size = bis.read(bb))) {
			bos.write(bb, 0, size);
		}
		bos.flush();
		bos.close();
		bis.close();
		return bos;

	}

}
