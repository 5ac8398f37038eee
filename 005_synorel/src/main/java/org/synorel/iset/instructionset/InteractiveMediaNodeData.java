/*
 * Describes a media or interactive item placed in an instruction box: its name, size, external
 * file name, MIME type, delivery mode text, autoplay flag, duration, file list, parameter map and
 * response flag. Unlike the box settings it inherits, every one of these values has a setter, so
 * callers may change them after construction. equals and hashCode come from InstructionBox and
 * read only the box, base and task fields, so changing any value here never alters them.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.HashMap;
import java.util.Vector;

import org.synorel.iset.instructionset.model.InteractiveFile;

public class InteractiveMediaNodeData extends InstructionBox
{
	private String name;
	private int width;
	private int height;
	private String externalfilename;
	private String mimetype;
	private String deliverymodeinfo;
	private boolean autoplayparameter;
	private int timeduration;

	private Vector<InteractiveFile> vInteractiveFileList;

	/**
	 * Parameter names mapped to values; it may be null, which doesHaveInitialParameters treats as
	 * having none.
	 */
	private HashMap<String, String> interactiveParameters;
	
	private boolean isTypeInteractiveWithResponse;
	
	/**
	 *
	 * Constructor for InteractiveMediaNodeData
	 */
	public InteractiveMediaNodeData(int nInstructionTask, Vector vInstructionData, Color backColor, Color borderColor, 
			Color foreColor, ItemFont itemFont, String bookMarkString,	boolean bInnerLineSpacing,	
			boolean bInnerPointSpacing,	boolean bOuterLineSpacing, boolean bOuterPointSpacing, 
			boolean bTransparentBackColor, float nInnerBottomSpacing,float nInnerTopSpacing, 
			float nLeftMarginPoints, float nOuterBottomSpacing, float nOuterTopSpacing, 
			float nRightMarginPoints, int nBorderType, int nBorderWidth, int nHorizontalAlignmentType, 
			int  nVerticalAlignmentType, int nOuterHrzLeftPointSpacing, int nOuterHrzRightPointSpacing, 
			int nSpare1, int nSpare2, HashMap<String, String> interactiveParameters,
			String externalfilename, String strSpare, String name,
			String deliverymodeinfo, Vector<InteractiveFile> vInteractiveFileList, int height, 
			int width, boolean autoplayparameter, String mimetype,boolean bSpare1,
			boolean bSpare2, boolean isTypeInteractiveWithResponse, boolean bSpare3,
			int nSpare3, int timeduration)
	{
		// Calls the 24-argument InstructionBox constructor, so the line indent stays 0 and the
		// omitted-line and indent-after-label flags stay false. The argument order here differs
		// from the parent's (back, border and fore colour first, bottom spacing before top,
		// horizontal alignment before vertical), so callers must follow this signature when
		// passing values.
		super(nInstructionTask, vInstructionData, foreColor, backColor,itemFont,bTransparentBackColor,
				nBorderType,nBorderWidth,borderColor,nVerticalAlignmentType,
				nHorizontalAlignmentType,nInnerTopSpacing,nInnerBottomSpacing,
				nRightMarginPoints,nLeftMarginPoints,bInnerLineSpacing,
				bInnerPointSpacing, bOuterLineSpacing,bOuterPointSpacing,
				nOuterTopSpacing,nOuterBottomSpacing,nOuterHrzRightPointSpacing,nOuterHrzLeftPointSpacing, 
				bookMarkString);

		this.timeduration = timeduration;
		this.mimetype = mimetype;
		this.externalfilename = externalfilename;
		this.deliverymodeinfo = deliverymodeinfo;
		this.height = height;
		this.autoplayparameter = autoplayparameter;
		this.width = width;
		this.name = name;
		// The vector and the map are kept by reference, as are those given to the setters, so
		// edits the caller makes through them show up here.
		this.vInteractiveFileList = vInteractiveFileList;
		this.interactiveParameters = interactiveParameters;
		this.isTypeInteractiveWithResponse = isTypeInteractiveWithResponse;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
	
	public int getWidth() 
	{
		return width;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public int getHeight()
	{
		return height;
	}

	public void setHeight(int height) 
	{
		this.height = height;
	}

	public String getExternalfilename()
	{
		return externalfilename;
	}

	public void setExternalfilename(String externalfilename)
	{
		this.externalfilename = externalfilename;
	}

	public String getMimetype() 
	{
		return mimetype;
	}

	public void setMimetype(String mimetype)
	{
		this.mimetype = mimetype;
	}

	public boolean isAutoplayparameter() 
	{
		return autoplayparameter;
	}

	public void setAutoplayparameter(boolean autoplayparameter) 
	{
		this.autoplayparameter = autoplayparameter;
	}

	public int getTimeduration()
	{
		return timeduration;
	}
	
	public void setTimeduration(int timeduration) {
		this.timeduration = timeduration;
	}

	/**
	 * Returns the stored vector itself, not a copy, so changes made through it alter this node.
	 */
	public Vector<InteractiveFile> getInteractiveFileList()
	{
		return this.vInteractiveFileList;
	}
	
	public void setInteractiveFileList(Vector<InteractiveFile> vInteractiveFileList)
	{
		this.vInteractiveFileList = vInteractiveFileList;
	}

	public String getDeliverymodeinfo() 
	{
		return deliverymodeinfo;
	}

	public void setDeliverymodeinfo(String deliverymodeinfo)
	{
		this.deliverymodeinfo = deliverymodeinfo;
	}

	public boolean isTypeInteractiveWithResponse() 
	{
		return isTypeInteractiveWithResponse;
	}

	public void setTypeInteractiveWithResponse(boolean isTypeInteractiveWithResponse)
	{
		this.isTypeInteractiveWithResponse = isTypeInteractiveWithResponse;
	}
	
	public HashMap<String, String> getInteractiveParameters() 
	{
		return interactiveParameters;
	}

	public void setInteractiveParameters(HashMap<String, String> interactiveParameters) 
	{
		this.interactiveParameters = interactiveParameters;
	}

	public boolean doesHaveInitialParameters() 
	{
		// True only for a non-null, non-empty map: null gives false, an empty map gives false, and
		// a map with one entry gives true.
		return ( interactiveParameters != null && interactiveParameters.size() > 0 );
	}
}
