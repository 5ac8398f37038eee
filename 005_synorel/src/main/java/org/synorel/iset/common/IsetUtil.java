/*
 * Static helpers for an instruction-set document model. They decode image bytes into AWT images,
 * read streams fully, and Java-serialise objects to and from bytes or streams. They also rebuild
 * InstructionBox, TextData, TargetData and ListData nodes with a new role, children, text or
 * alignment, copying all other properties from an existing node, and search a tree of instructions
 * by task ID. The methods share no state, and the variants that take a stream close it, so callers
 * hand the stream over.
 */
package org.synorel.iset.common;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.batik.transcoder.TranscoderException;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBox;
import org.synorel.iset.instructionset.ItemFont;
import org.synorel.iset.instructionset.ListData;
import org.synorel.iset.instructionset.TargetData;
import org.synorel.iset.instructionset.TextData;

public class IsetUtil {
	/**
	 * Toolkit.createImage returns at once and decodes lazily, so width and height may be unknown
	 * (-1) until the image is loaded or observed; any format the toolkit supports is accepted, not
	 * only GIF.
	 */
	public static Image readGif(byte [] bytes){
			return Toolkit.getDefaultToolkit().createImage(bytes);
	}
	
	public static Image readBmp(byte [] bytes) throws IOException{
		BitmapReader reader = new BitmapReader(bytes);
		// read() must run before createImage(), which builds the image from what the reader
		// parsed.
		reader.read();
		return reader.createImage();

}
	public static Image readSVG(String _svgfileName) throws IOException, TranscoderException{
		// The file name is resolved against the JVM's working directory, then turned into a URL
		// for SvgtoImg, whose createBufferedImage result is returned.
		String curDirectory = System.getProperty("user.dir");
		File svgFile = new File(curDirectory+"\\"+_svgfileName);
		SvgtoImg svgImg = new SvgtoImg(svgFile.toURL());
		Image  ret = null;
		return svgImg.createBufferedImage();
	}	
	
	public static byte[] readAllData(InputStream inputStream) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Copies in 1024-byte chunks until read returns -1; a 2500-byte stream arrives as 1024,
		// 1024 and 452 bytes, and an empty stream yields a zero-length array.
		byte[] chunk = new byte[1024];
		int length;
		while ((length = inputStream.read(chunk)) != -1) {
			buffer.write(chunk, 0, length);
		}

		buffer.close();
		// The input stream is closed here on success, so the caller cannot read from it
		// afterwards.
		inputStream.close();
		return buffer.toByteArray();
	}
	 
	public static TextData constructTextData(String itemString,ItemFont itemFont,Color foreColor,Color backColor ){
		// Builds a TextData with role 1008, no children and fixed literal values for every other
		// argument; only the text, font and the two colours come from the caller.
		return new  TextData(
    			1008, //role="1008"
    			null, 
    			foreColor,
    			backColor,
    			itemFont, 
    			true, 
    			15001, 
    			1, 
    			null,
    			itemString, 
    			0, 
    			13001,
    			false,
    			0,
    			null);

	}
	
	public static byte[] serializeObject(Object data) throws IOException{
		 ByteArrayOutputStream baos = new ByteArrayOutputStream();
	     ObjectOutputStream oos = new ObjectOutputStream(baos);
	     oos.writeObject(data);
	     // The ObjectOutputStream buffers block data, so it is flushed and closed before
	     // toByteArray, or the array could miss the end of the object graph; data and everything
	     // it references must be Serializable, otherwise writeObject throws
	     // NotSerializableException.
	     oos.flush();
	     oos.close();
	     baos.close();
	     return baos.toByteArray();
	}
	public static void serializeObject(Object data,OutputStream outStream) throws IOException{
		 ObjectOutputStream oos = new ObjectOutputStream(outStream);
	     oos.writeObject(data);
	     oos.flush();
	     oos.close();
	     // Closes the caller's stream too, so only one object can be written to it through this
	     // method.
	     outStream.close();

	}
	
	public static Object  unSerializeObject (byte[] byteData) throws IOException, ClassNotFoundException{
		// A null array gives null instead of an exception; an empty array still throws an
		// IOException because no stream header can be read.
		if (byteData == null){
			return null;
		}
		ObjectInputStream objectInputStream = null;
		Object obj = null;
		ByteArrayInputStream bais =  new ByteArrayInputStream(byteData);
		objectInputStream = new ObjectInputStream(bais);
	    obj = objectInputStream.readObject();
	    objectInputStream.close();
	    bais.close();
	    return obj;
	}
	public static Object  unSerializeObject (InputStream iStream) throws IOException, ClassNotFoundException{
		ObjectInputStream objectInputStream = null;
		Object obj = null;
		objectInputStream = new ObjectInputStream(iStream);
	    obj = objectInputStream.readObject();
	    objectInputStream.close();
	    // Closes the caller's stream, so only one object can be read from it through this method.
	    iStream.close();
	    return obj;
	}
	
	public static InstructionBox cloneInstructionBox(InstructionBox instructionBox,int role, Vector children){
		// The new box takes the given role and children, and each other property is copied from
		// the source by its getter in constructor order, so a new constructor parameter must also
		// be added here.
		return new InstructionBox(
    			role,
    			children, 
    			instructionBox.getForeColor(),
    			instructionBox.getBackColor(),
    			instructionBox.getItemFont(), 
    			instructionBox.isBackColorTransparent(), 
    			instructionBox.getBorderType(),
    			instructionBox.getBorderWidth(), 
    			instructionBox.getBorderColor(),
    			instructionBox.getVerticalAlignmentType(),
    			instructionBox.getHorizontalAlignmentType(),
    			instructionBox.getInnerTopSpacing(),
    			instructionBox.getInnerBottomSpacing(),
    			instructionBox.getRightMarginPoints(),
    			instructionBox.getLeftMarginPoints(),
    			instructionBox.isInnerLineSpacing(),
    			instructionBox.isInnerPointSpacing(),
    			instructionBox.isOuterLineSpacing(),
    			instructionBox.isOuterPointSpacing(),
    			instructionBox.getOuterTopSpacing(),
    			instructionBox.getOuterBottomSpacing(),
    			instructionBox.getOuterHrzRightPointSpacing(),
    			instructionBox.getOuterHrzLeftPointSpacing(),
    			instructionBox.getBookMarkString());

	}
	public static TextData cloneTextData(TextData textData,String replaceString){
		// Always creates a text node with role 1008 and no children, whatever the source's role,
		// and replaces its text with replaceString. The argument after the text is 0, as in
		// constructTextData, while styling, borders, underline, baseline offset and bookmark are
		// copied.
		return new  TextData(
    			1008, //role="1008"
    			null, 
    			textData.getForeColor(),
    			textData.getBackColor(),
    			textData.getItemFont(), 
    			textData.isBackColorTransparent(), 
    			textData.getBorderType(),
    			textData.getBorderWidth(), 
    			textData.getBorderColor(),
    			replaceString, 
    			0, 
    			textData.getUnderLineType(),
    			textData.isUnderline(),
    			textData.getBaseLineOffset(),
    			textData.getBookMarkString());

	}
	public static TargetData cloneCellData(TargetData cellData,int horizontalAlignmentType,Vector children){
		// Keeps the source's instruction task and its selection, indicator, border and colour
		// settings, substituting only the children and the horizontal alignment type.
		return new  TargetData(
    			cellData.getInstructionTask(),
    			children, 
    			cellData.getForeColor(),
    			cellData.getBackColor(),
    			cellData.getItemFont(), 
    			cellData.isBackColorTransparent(), 
    			cellData.getBorderType(),
    			cellData.getBorderWidth(), 
    			cellData.getBorderColor(),
    			cellData.getVerticalAlignmentType(),
    			horizontalAlignmentType,
    			cellData.getInnerTopSpacing(),
    			cellData.getInnerBottomSpacing(),
    			cellData.getRightMarginPoints(),
    			cellData.getLeftMarginPoints(),
    			cellData.isInnerLineSpacing(),
    			cellData.isInnerPointSpacing(),
    			cellData.isOuterLineSpacing(),
    			cellData.isOuterPointSpacing(),
    			cellData.getOuterTopSpacing(),
    			cellData.getOuterBottomSpacing(),
    			cellData.getOuterHrzRightPointSpacing(),
    			cellData.getOuterHrzLeftPointSpacing(),
    			cellData.getSelectability(),
    			cellData.getIndicatorType(),
    			cellData.getNumericID(),
    			cellData.isKey(),
    			cellData.isPreselected(),
    			cellData.isOval(),
    			cellData.isEmpty(),
    			cellData.getSelectColor(),
    			cellData.getUnselectColor(),
    			cellData.getSourceID(),
    			cellData.getMouseDeselectionType(),
    			cellData.getCellWidth(),
    			cellData.getIndicatorType(),
    			cellData.getHangingIndent(),
    			cellData.isReplacementAllowed(),
    			cellData.getAlignCharacter(),
  			    cellData.getTargetBorderType(),
			    cellData.getTargetBorderWidth(),
			    cellData.getTargetBorderColor(),
			    cellData.isTargetDragAllowed(),
			    cellData.getSourceShadeColor(),
			    cellData.getBookMarkString());
	
	}
	public static ListData cloneListData(ListData listData,int role,Vector children){
		// Copies the list's layout and styling and takes role and children from the caller. One
		// argument is fixed at 0, the run-time option data is reset to null, and the header and
		// response cell widths are cast to int.
		return new  ListData(
    			role, 
    			children, 
    			listData.getForeColor(),
    			listData.getBackColor(),
    			listData.getItemFont(), 
    			listData.isBackColorTransparent(), 
    			listData.getBorderType(),
    			listData.getBorderWidth(), 
    			listData.getBorderColor(),
    			listData.getVerticalAlignmentType(),
    			listData.getHorizontalAlignmentType(),
    			listData.getInnerTopSpacing(),
    			listData.getInnerBottomSpacing(),
    			listData.getRightMarginPoints(),
    			listData.getLeftMarginPoints(),
    			listData.isInnerLineSpacing(),
    			listData.isInnerPointSpacing(),
    			listData.isOuterLineSpacing(),
    			listData.isOuterPointSpacing(),
    			listData.getOuterTopSpacing(),
    			listData.getOuterBottomSpacing(),
    			listData.getOuterHrzRightPointSpacing(),
    			listData.getOuterHrzLeftPointSpacing(),
    			0,
				listData.getExclusivity(),
				(int)listData.getHeaderCellWidth(),
				(int)listData.getResponseCellWidth(), 
				listData.getHorizontalCellGap(),
				listData.getVeritcalCellGap(),
				listData.isBottom(),
				listData.hasBorder(),
				listData.isLeft(),
				listData.isRight(),
				null, //runTimeOptionData
				listData.getBulletType(), 
				listData.getPointGap(),
				listData.getLineSpacing(), 
				listData.getMinimumCellWidth(0),
				listData.getMinimumCellWidth(1),
				listData.getPunctuationType(),
				listData.getMinSpacing(),
				listData.getMinLongName(),
				listData.getLineLeadingSpacing(),
				listData.isUpperCase(),
				listData.isOrdered(),
				listData.isFilled(),
				listData.isAutoLineLeading(),
				listData.isEvenSpaceLineLeading(),
				listData.getPunctuationString(),
				listData.getColor(), 
				listData.isVariableCellHeight(),
				listData.getBookMarkString(),
				listData.getLabelPunctuationFont(),
				listData.getHangingIndent());
	}
	public static InstructionBox cloneInstructionBox(InstructionBox instructionBox,Vector children){
		// Convenience overload that reuses the box's own instruction task as the role.
		return cloneInstructionBox(instructionBox ,instructionBox.getInstructionTask(),children);
	}
	
	public static InstructionBase findInstruction(Vector cInstData,int instructionID){
		InstructionBase tempInstruction = null;
		// The search is depth-first and pre-order: each element is tested before its children from
		// getInstructionData, and the first match wins. For [A(task 5, children [B(task 9)]),
		// C(task 9)], searching 9 returns B, not C. A null vector ends a branch with null, and
		// every element must be an InstructionBase or the cast throws.
		if (cInstData == null){
			return null;
		}
	    InstructionBase data;
	    for (int i = 0; i < cInstData.size() ; ++ i){
	    	data = (InstructionBase)cInstData.elementAt(i);
            if (data.getInstructionTask() ==instructionID){
            	tempInstruction =  data;
            	break ;
            }else {
            	tempInstruction = findInstruction(data.getInstructionData(),instructionID);
            	if (tempInstruction != null){
            		break;
            	}
            }

	    }
	    return tempInstruction;
	}
	public static void showDialogBox(String displayString){
		// Shows a modal error dialog with no parent window and a fixed title; the call blocks
		// until the user dismisses it.
		JOptionPane.showMessageDialog(null, displayString, "Error on Video", JOptionPane.ERROR_MESSAGE);
	}
}
