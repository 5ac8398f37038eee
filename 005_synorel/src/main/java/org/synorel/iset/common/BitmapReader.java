package org.synorel.iset.common;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Reads a Windows bitmap (BMP) held in memory: {@link #read()} decodes it, {@link #createImage()}
 * returns the decoded picture. Decoding is done by the image I/O BMP reader of the JDK.
 */
public class BitmapReader {

	private final byte[] data;
	private BufferedImage image;

	public BitmapReader(byte[] data) {
		this.data = data;
	}

	/**
	 * Decodes the bitmap.
	 *
	 * @throws IOException when the bytes are not a readable bitmap
	 */
	public void read() throws IOException {
		if (data == null) {
			throw new IOException("No bitmap data");
		}
		image = ImageIO.read(new ByteArrayInputStream(data));
		if (image == null) {
			throw new IOException("Not a readable bitmap (" + data.length + " bytes)");
		}
	}

	/** The picture decoded by {@link #read()}, or null before it. */
	public Image createImage() {
		return image;
	}

	public int getWidth() {
		return image == null ? 0 : image.getWidth();
	}

	public int getHeight() {
		return image == null ? 0 : image.getHeight();
	}
}
