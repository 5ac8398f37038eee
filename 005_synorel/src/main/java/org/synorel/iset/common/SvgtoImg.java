package org.synorel.iset.common;

import java.awt.image.BufferedImage;
import java.net.URL;

import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.ImageTranscoder;

/**
 * Renders an SVG document to a picture with Batik. The picture has the document's own size
 * unless {@link #setSize(float, float)} asks for another.
 */
public class SvgtoImg {

	private final URL svgUrl;
	private float width;
	private float height;

	public SvgtoImg(URL svgUrl) {
		this.svgUrl = svgUrl;
	}

	/** Requested size in pixels; 0 keeps the document's size for that side. */
	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Renders the document.
	 *
	 * @throws TranscoderException when the document cannot be read or rendered
	 */
	public BufferedImage createBufferedImage() throws TranscoderException {
		BufferedImageTranscoder transcoder = new BufferedImageTranscoder();
		if (width > 0) {
			transcoder.addTranscodingHint(ImageTranscoder.KEY_WIDTH, Float.valueOf(width));
		}
		if (height > 0) {
			transcoder.addTranscodingHint(ImageTranscoder.KEY_HEIGHT, Float.valueOf(height));
		}
		transcoder.transcode(new TranscoderInput(svgUrl.toExternalForm()), null);
		return transcoder.image;
	}

	/** Keeps the rendered picture instead of writing it out. */
	private static class BufferedImageTranscoder extends ImageTranscoder {
		private BufferedImage image;

		@Override
		public BufferedImage createImage(int w, int h) {
			return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		}

		@Override
		public void writeImage(BufferedImage img, TranscoderOutput output) {
			this.image = img;
		}
	}
}
