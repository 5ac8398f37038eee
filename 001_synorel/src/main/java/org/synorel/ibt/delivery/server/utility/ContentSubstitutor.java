/*
 * Replaces delivered media bytes with sample files read from the configured substitute directory,
 * matching the original's size where possible. One shared instance comes from getInstance, and
 * initialize must run before getSubstituteMedia or getMediaExtMap, because it loads the extension
 * lists and the extension-to-file map those read. Audio is swapped whole for the named sample
 * file. Images become a sample PNG scaled to the original's dimensions, with a resized sample SVG
 * and then a sample GIF as fallbacks. With debug logging on, each original and its substitute are
 * written under a debug folder with a shared random suffix.
 */
package org.synorel.ibt.delivery.server.utility;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.apache.batik.anim.dom.SAXSVGDocumentFactory;
import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.bridge.DocumentLoader;
import org.apache.batik.bridge.EmbededExternalResourceSecurity;
import org.apache.batik.bridge.ExternalResourceSecurity;
import org.apache.batik.bridge.GVTBuilder;
import org.apache.batik.bridge.UserAgent;
import org.apache.batik.bridge.UserAgentAdapter;
import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.apache.batik.transcoder.svg2svg.SVGTranscoder;
import org.apache.batik.util.ParsedURL;
import org.apache.batik.util.XMLResourceDescriptor;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ContentSubstitutor {

	private static final Logger Log = LoggerFactory.getLogger(ContentSubstitutor.class);
	private static final String SUBS_IMAGE_EXT = "PNG";
	private static final String SUBS_IMAGE_FNAME = "sample.png";

	private static final String SUBS_DEFAULT_IMAGE_EXT = "GIF";
	private static final String SUBS_DEFAULT_IMAGE_FNAME = "sample.gif";

	/**
	 * rand and upperbound give a suffix from 0 to 49999 for debug file names. One draw per call is
	 * shared by the original and its substitute so the two files pair up.
	 */
	private Random rand = new Random();
	private int upperbound = 50000;

	private String isSubstitueEnabled;
	private String audioExts;
	private String imageExts;
	private String subsFExtName;
	private boolean isSubstituteMediaEnabled;

	/**
	 * Upper-cased extension mapped to a sample file name, built in initialize from the
	 * defaultFname property. Read by callers through getMediaExtMap.
	 */
	private Map<String, String> subsFExtNameMap;

	private static ContentSubstitutor uniqInstance;

	/**
	 * Lazily creates the instance under the class lock. Any failure during construction is
	 * rethrown wrapped in a RuntimeException.
	 */
	public static synchronized ContentSubstitutor getInstance() {
		try {
			if (uniqInstance == null) {
				Log.info(" ******** ContentSubstitutor created...");
				uniqInstance = new ContentSubstitutor();
			}
		} catch (Throwable t) {
			throw new RuntimeException("Error while creating 'ContentSubstitutor'.  Error = ", t);
		}
		return uniqInstance;
	}

	/**
	 * Reads four server properties and derives the enabled flag and the extension map. Calling it
	 * again rereads them.
	 */
	public synchronized void initialize() {
		Log.info("ContentSubstitutor Initializing ..............");
		isSubstitueEnabled = ServerProperties.getInstanceProperty("ibt.delivery.media.substitute.enabled");
		subsFExtName = ServerProperties
				.getInstanceProperty("ibt.delivery.media.substitute.file.ext.defaultFname");
		audioExts = ServerProperties
				.getInstanceProperty("ibt.delivery.audio.substitute.file.ext");
		imageExts = ServerProperties
				.getInstanceProperty("ibt.delivery.image.substitute.file.ext");

		// A missing property compares as false, so substitution stays off unless the value is
		// "true" in any letter case.
		isSubstituteMediaEnabled = "true".equalsIgnoreCase(isSubstitueEnabled);

		subsFExtNameMap = getMediaExtFNamePropertyInMap();
		Log.info(" isSubstitueEnabled Prop = {} , isSubstituteMediaEnabled = {}", isSubstitueEnabled,
				isSubstituteMediaEnabled);
		Log.info("subsFExtName = {}", subsFExtName);

		Log.info("audioExts = {} , imageExts = {} " , audioExts , imageExts);

		Log.info("ContentSubstitutor Initialized.");
	}

	public byte[] getSubstituteMedia(String pkgId, byte[] componentData, String ext, String subsFileName) {
		Log.info("Changing the MEDIA for ext={} with fileName = {} ", ext, subsFileName);
		byte[] bytes = null;

		// A substring test on the upper-cased list, so ext must already be upper case to match;
		// "mp3" never matches a list containing "MP3". When neither list matches, null is
		// returned.
		if (audioExts.toUpperCase().contains(ext)) {
			Log.info("Media is AUDIO/VIDEO with ext = {} and sampleFile = {}", ext, subsFileName);
			bytes = getSubstituteAudio(pkgId, componentData, ext, subsFileName);
		} else if (imageExts.toUpperCase().contains(ext)) {
			Log.info("Media is IMAGE with ext = {} and sampleFile = {}", ext, subsFileName);
			// The ext and file name passed in are ignored for images: every image is replaced
			// using the PNG sample and PNG encoding.
			bytes = getSubstituteImage(pkgId, componentData, SUBS_IMAGE_EXT, SUBS_IMAGE_FNAME);
		} 
		return bytes;
	}

	private byte[] getSubstituteAudio(String pkgId, byte[] componentData, String ext, String subsFileName) {
		Log.info("Changing the AUDIO/VIDEO for ext= {} with fileName = {} ", ext, subsFileName);
		int int_random = rand.nextInt(upperbound);
		byte[] bytes = null;

		try {
			// Save the original audio file if debug is enabled to check/compare with
			// substitute audio.
			if (Log.isDebugEnabled()) {
				saveByteArrayToFile(componentData, pkgId + "_Original_Audio", ext, int_random);
			}

			String substitueFilePath = ServerProperties.getSubstituteDirectory() + subsFileName;
			Path path = Paths.get(substitueFilePath);
			// Returns the sample file's bytes unchanged. On a read failure the error is logged and
			// null is returned.
			bytes = Files.readAllBytes(path);
			// Save the substitute audio if debug is enabled to check/compare with original
			// audio.
			if (Log.isDebugEnabled()) {
				saveByteArrayToFile(bytes, pkgId + "_Substituted_Audio", ext, int_random);
			}
		} catch (IOException e) {
			Log.error("Exception while substituting image. ", e);
		}
		return bytes;
	}

	/**
	 * Writes into a "debug" folder inside the substitute directory. A missing folder or write
	 * error only logs a warning, so substitution carries on.
	 */
	private void saveByteArrayToFile(byte[] data, String fName, String ext, int int_random) {
		String fileName = fName + int_random + "." + ext;
		File file = new File(ServerProperties.getSubstituteDirectory() + "debug/" + fileName);
		Log.debug("File is " + file.getAbsolutePath());
		try {
			Files.write(file.toPath(), data);
		} catch (IOException e) {
			Log.warn("Exception while saving byte array to file, check if folder named 'debug' exist in {}.",
					ServerProperties.getSubstituteDirectory(), e);
		}
	}

	private byte[] getSubstituteImage(String pkgId, byte[] componentData, String ext, String subsFileName) {
		Log.info("Changing the image for ext= {} with fileName = {} ", ext, subsFileName);
		int int_random = rand.nextInt(upperbound);
		byte[] bytes = null;

		try {
			BufferedImage oriBImage = null;
			// ImageIO.read returns null for formats it cannot decode. toBufferedImage then throws,
			// and control drops into the catch below.
			try (ByteArrayInputStream bis = new ByteArrayInputStream(componentData);) {
				Image originalImage = ImageIO.read(bis);
				oriBImage = toBufferedImage(originalImage);
			}

			int width = oriBImage.getWidth();
			int height = oriBImage.getHeight();
			Log.info("Original image width = {} and height= {}", width, height);

			// Save the original image
			if (Log.isDebugEnabled()) {
				saveImageToFile(pkgId + "_Original_Image", ext, int_random, oriBImage);
			}

			// The sample is scaled to the original's width and height, so the page layout keeps
			// its size.
			BufferedImage scaledBImage = getScaledBufferdImage(subsFileName, width, height);

			try (ByteArrayOutputStream bos = new ByteArrayOutputStream();) {
				ImageIO.write(scaledBImage, ext, bos);
				bytes = bos.toByteArray();
			}

			// Save the scaled image
			if (Log.isDebugEnabled()) {
				saveImageToFile(pkgId + "_Substituted_Image", ext, int_random, scaledBImage);
			}
		} catch (Exception npe) {
			String stacktrace = ExceptionUtils.getStackTrace(npe);
			Log.info("Ignoring Exception while substituting image to substitue with SVG: {}",
					stacktrace.substring(0, (stacktrace.length() > 2000 ? 2000 : stacktrace.length())));

			Log.info("Calling getSubstituteSVG from CATCH block");
			
			try {			  
			  bytes = getSubstituteSVG(pkgId, componentData, "SVG", "sample.svg");
			} catch (Exception e) {
			  String svgStacktrace = ExceptionUtils.getStackTrace(e);
			  Log.warn ("Exception. It seems that media types is not supported. Retruning the default "
			      + "sample.gif image. {}", svgStacktrace.substring(0, (svgStacktrace.length() > 2000 ? 2000 : svgStacktrace.length())));			  
			  try {
			    bytes = getDefaultSampleImage();
		    } catch (IOException e1) {
		      Log.error("Exception while substituting image. Please contact admin.", e1);
		    }
			}
		}
		return bytes;
	}

	/**
	 * Reads the GIF sample and re-encodes it as GIF. An IOException here is logged by the caller,
	 * which then returns null.
	 */
	private byte[] getDefaultSampleImage() throws IOException {
		Log.info("Returning Default Sample Image as {}" , SUBS_DEFAULT_IMAGE_EXT);
		byte[] bytes;
		String substitueFilePath = ServerProperties.getSubstituteDirectory() + SUBS_DEFAULT_IMAGE_FNAME;
		File subsFile = new File(substitueFilePath);
		BufferedImage defaultBImage = ImageIO.read(subsFile);
		try (ByteArrayOutputStream bos = new ByteArrayOutputStream();) {
			ImageIO.write(defaultBImage, SUBS_DEFAULT_IMAGE_EXT, bos);
			bytes = bos.toByteArray();
		}
		return bytes;
	}

	private BufferedImage getScaledBufferdImage(String subsFileName, int width, int height) throws IOException {
		// Read the sample Image from Disk
		String substitueFilePath = ServerProperties.getSubstituteDirectory() + subsFileName;
		File subsFile = new File(substitueFilePath);
		BufferedImage defaultBImage = ImageIO.read(subsFile);

		// Now scale up the image to match the original image size.
		Image changedImage = defaultBImage.getScaledInstance(width, height, Image.SCALE_SMOOTH);
		return toBufferedImage(changedImage);
	}

	private void saveImageToFile(String fName, String ext, int int_random, BufferedImage scaledBImage) {
		String fileName = fName + int_random + "." + ext;
		File file = new File(ServerProperties.getSubstituteDirectory() + "debug/" + fileName);
		Log.debug(fName + " image will be saved as {} at {}", fileName, file.getAbsolutePath());
		try {
			ImageIO.write(scaledBImage, ext, file);
		} catch (IOException e) {
			Log.warn("Exception while saving image to file, check if folder named 'debug' exist in {}.",
					ServerProperties.getSubstituteDirectory(), e);
		}
	}

	/**
	 * Returns a BufferedImage unchanged. Any other Image is drawn onto a new ARGB image of its
	 * reported size.
	 */
	private BufferedImage toBufferedImage(Image img) {
		if (img instanceof BufferedImage) {
			return (BufferedImage) img;
		}

		// Create a buffered image with transparency
		BufferedImage bimage = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);

		// Draw the image on to the buffered image
		Graphics2D bGr = bimage.createGraphics();
		bGr.drawImage(img, 0, 0, null);
		bGr.dispose();

		return bimage;
	}

	public Map<String, String> getMediaExtMap() {
		return subsFExtNameMap;
	}

	/**
	 * Splits the property on commas, then each entry on its first colon. For example,
	 * "mp3:a.mp3,wav:b.wav" gives {MP3=a.mp3, WAV=b.wav}. An entry without a colon throws
	 * ArrayIndexOutOfBoundsException. A repeated key throws IllegalStateException from toMap.
	 */
	private Map<String, String> getMediaExtFNamePropertyInMap() {
		Map<String, String> subsFExtNameMap = Arrays.stream(subsFExtName.split(","))
				.map(entry -> entry.split(":"))
				.collect(Collectors.toMap(parts -> parts[0].toUpperCase(), parts -> parts[1]));
		Log.info("subsFExtNameMap = {}", subsFExtNameMap);

		return Collections.unmodifiableMap(subsFExtNameMap);
	}

	public boolean isSubstitueMediaEnabled() {
		return isSubstituteMediaEnabled;
	}

	private byte[] getSubstituteSVG(String pkgId, byte[] componentData, String ext, String subsFileName)
			throws IOException {
		Log.info("Changing the SVG for ext= {} with fileName = {} ", ext, subsFileName);
		int int_random = rand.nextInt(upperbound);
		byte[] bytes = null;

		// Save the original svg file, if debug is true.
		if (Log.isDebugEnabled()) {
			Log.debug("SVG Original file name is " + pkgId + "_Original_SVG" + int_random + "." + ext);
			saveByteArrayToFile(componentData, pkgId + "_Original_SVG", ext, int_random);
		}

		// Parse the original SVG document from the component data.
		Document doc;

		try (InputStream inputStream = new ByteArrayInputStream(componentData);) {
			doc = getDocument(inputStream);
		}

		// Get dimensions of the original svg
		UserAgent agent = new UserAgentAdapter() {
			@Override
			public ExternalResourceSecurity getExternalResourceSecurity(ParsedURL resourceURL, ParsedURL docURL) {
				return new EmbededExternalResourceSecurity(resourceURL);
			}
		};
		DocumentLoader loader = new DocumentLoader(agent);
		BridgeContext context = new BridgeContext(agent, loader);
		context.setDynamic(false);
		GVTBuilder builder = new GVTBuilder();
		// The graphics tree is built only to measure the original drawing. Its primitive bounds
		// supply the width and height applied to the sample.
		GraphicsNode root = builder.build(context, doc);

		double width = root.getPrimitiveBounds().getWidth();
		double height = root.getPrimitiveBounds().getHeight();

		Log.info("Original SVG image width = {} and height= {}", width, height);

		// Get the substitute sample file path from configuration
		String substitueFilePath = ServerProperties.getSubstituteDirectory() + subsFileName;
		Path path = Paths.get(substitueFilePath);
		// Read the sample svg file content
		bytes = Files.readAllBytes(path);
		Document subsDoc;
		// Get the DOM object, so that we can set the width/height attribute at
		// element..
		try (InputStream subsStream = new ByteArrayInputStream(bytes);) {
			subsDoc = getDocument(subsStream);
		}

		Element svgElement = subsDoc.getDocumentElement();
		// The values are doubles, so an original measuring 200 by 100 gives width "200.0", height
		// "100.0" and viewBox "0 0 2000.0 1000.0". The viewBox is ten times the size in each
		// direction.
		svgElement.setAttributeNS(null, "width", width + "");
		svgElement.setAttributeNS(null, "height", height + "");
		svgElement.setAttributeNS(null, "viewBox", "0 0 " + 10 * width + " " + 10 * height);

		Log.info("Substitute SV image viewbox W = {} and height= {}", 10 * width, 10 * height);

		TranscoderInput input = new TranscoderInput(subsDoc);
		SVGTranscoder transcoder = new SVGTranscoder();
		transcoder.addTranscodingHint(PNGTranscoder.KEY_WIDTH, new Float(width));
		transcoder.addTranscodingHint(PNGTranscoder.KEY_HEIGHT, new Float(height));

		try (Writer writer = new StringWriter();) {
			TranscoderOutput output = new TranscoderOutput(writer);
			try {
				// A transcoding failure is only logged. Whatever the writer holds by then is still
				// returned as UTF-8 bytes.
				transcoder.transcode(input, output);
			} catch (TranscoderException e) {
				Log.error("Exception while transcoding SVG. ", e);
			}
			bytes = writer.toString().getBytes("UTF-8");
		}

		if (Log.isDebugEnabled()) {
			saveByteArrayToFile(bytes, pkgId + "_Substituted_SVG", ext, int_random);
		}

		return bytes;
	}

	/**
	 * Parses SVG with Batik's configured SAX parser into a DOM under the SVG namespace.
	 */
	private Document getDocument(InputStream inputStream) throws IOException {
		String parser = XMLResourceDescriptor.getXMLParserClassName();
		SAXSVGDocumentFactory f = new SAXSVGDocumentFactory(parser) {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
				InputSource source = super.resolveEntity(publicId, systemId);
				// When the default resolver finds nothing for an entity, an empty source is parsed
				// in its place.
				return source != null ? source : new InputSource(new StringReader(""));
			}
		};
		return f.createDocument("http://www.w3.org/2000/svg", inputStream);
	}
}
