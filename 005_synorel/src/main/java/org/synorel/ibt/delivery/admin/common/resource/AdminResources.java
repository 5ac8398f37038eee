/*
 * Loads files bundled beside this class, images from images and documents from docs, through
 * extractResource, which reads a whole resource into memory. Callers get raw bytes, a Swing
 * ImageIcon, or a copy written to the system temp directory. Every method is static and they share
 * no state.
 */
package org.synorel.ibt.delivery.admin.common.resource;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import javax.swing.ImageIcon;

import org.synorel.ibt.delivery.common.componentdata.Program;

public class AdminResources {

	public static ImageIcon getEtsLogoIcon() throws Exception {
		return getImageIconForName("ets_logo.jpg");
	}

	public static ImageIcon getCalendarIcon() throws Exception {
		return getImageIconForName("calendar_icon.png");
	}

	public static byte[] getEtsLogoImageBytes() throws Exception {
		ByteArrayOutputStream b = extractResource("images/ets_logo.jpg");
		return b.toByteArray();
	}

	public static ImageIcon getImageIconForName(String rsrcName)
			throws Exception {
		ByteArrayOutputStream b = extractResource("images/" + rsrcName);
		return new ImageIcon(b.toByteArray());
	}

	public static File getConfidStatementFile(Program prog) throws Exception {
		// The name comes from the program, so name X with STN program code 7 looks for
		// X_7_Confidentiality_Statement.pdf under docs.
		return writeResourceToTempFile(prog.getName() + "_"
				+ prog.getSTNProgramCode() + "_Confidentiality_Statement.pdf");
	}

	public static File getScoreReportTemplate(Program prog) throws Exception {
		return writeResourceToTempFile("ScoreReportTemplate.pdf");
	}
	
	public static File getICISTemplate(Program prog) throws Exception {
		return writeResourceToTempFile("icisTemplate.pdf");
	}

	

	private static File writeResourceToTempFile(String rsrcName)
			throws Exception {
		ByteArrayOutputStream b = extractResource("docs/" + rsrcName);
		String tmpFolder = System.getProperty("java.io.tmpdir");
		// The copy keeps the resource's own name, so each call overwrites the same temp file
		// rather than making a new one.
		String tempFileName = tmpFolder + File.separator + rsrcName;
		File rsrcFile = new File(tempFileName);
		FileOutputStream fout = new FileOutputStream(rsrcFile);
		fout.write(b.toByteArray());
		fout.close();
		return rsrcFile;
	}

	public static ByteArrayOutputStream getFingerPrintTemplate()
			throws Exception {
		return AdminResources.extractResource("docs/"
				+ "FingerPrintInputTemplate.xml");
	}
	
	public static ByteArrayOutputStream extractResource(String rsrcName) throws Exception{
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		// A relative name resolves against this class's package; a missing resource is not checked
		// here and shows up as an exception once reading starts.
		InputStream instream = AdminResources.class.getResourceAsStream(rsrcName);
		BufferedInputStream buf = new BufferedInputStream(instream);
		byte[] bytes = new byte[10240];
		// Reads until read returns -1, so a 25000-byte resource might arrive as 10240, 10240 and
		// 4520 bytes.
		int bytesRead = buf.read(bytes);
		while (bytesRead != -1) {
			bOut.write(bytes, 0, bytesRead);
			bytesRead = buf.read(bytes);
		}
		bOut.flush();
		// Closing a ByteArrayOutputStream has no effect, so the caller can still call toByteArray
		// on the result.
		bOut.close();
		buf.close();
		return bOut;
	}
}
