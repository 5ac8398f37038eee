/*
 * Holds a standalone image box: thumbnail size, zoom limit and caption come in through the
 * constructor, while title, subtitle, size, two axes of tick settings with their labels, a graph
 * object list and graphic data are filled in later through setters. Layout and style arguments
 * pass straight to InstructionBox. Equality and hashing rest on those inherited fields alone, so
 * two images that differ only in caption, axes or graph objects compare equal and hash alike.
 */
package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class StandAloneImage extends InstructionBox
{
	private String thumbNailSize;
	private int maxZoom;
	private String captionText;
	private String title;
	private String subTitle;
	private int height;
	private int width;
	/**
	 * Horizontal-axis tick settings; the vTic fields below mirror them for the vertical axis. The
	 * constructor sets none of them, so they read as zero or null until a setter runs.
	 */
	private int hTicSpacing;
	private int hTicCount;
	private float hTicStep;
	private float hTicMinValue;
	private int hTicOrigin;
	private String hLabel;
	private ArrayList<String> hTicLabels; 
	private int vTicSpacing;
	private int vTicCount;
	private float vTicStep;
	private float vTicMinValue;
	private int vTicOrigin;
	private String vLabel;	
	private ArrayList<String> vTicLabels; 
	private ArrayList<GraphObject> graphObjectList;
	private GraphicData graphicData;

	/**
	 * Passes the twenty-four layout and style arguments to InstructionBox in the same order and
	 * keeps the thumbnail size, zoom limit and caption here.
	 */
	public StandAloneImage (String thumbNailSize, int maxZoom, String captionText, 
            int id, Vector items, Color backgroundColor, Color borderColor, 
            ItemFont font, boolean bEnabled, int nTopSpacing, int nBottomSpacing, Color textColor, 
            int nLeftPadding, int nRightPadding, float fSpaceBefore, float fSpaceAfter,
            float fLeftIndent, float fRightIndent, boolean bBold, boolean bItalic, 
            boolean bUnderline, boolean bCentered, float fMinHeight, float fMaxHeight,
            int nAlignment, int nBorderStyle, String sName)
	{
		super(id, items, backgroundColor, borderColor, font, bEnabled, nTopSpacing, nBottomSpacing,
				  textColor, nLeftPadding, nRightPadding, fSpaceBefore, fSpaceAfter, fLeftIndent,
				  fRightIndent, bBold, bItalic, bUnderline, bCentered, fMinHeight, fMaxHeight,
				  nAlignment, nBorderStyle, sName);
		this.thumbNailSize = thumbNailSize;
		this.maxZoom = maxZoom;
		this.captionText = captionText;
		this.graphicData = graphicData;
	}

	/**
	 * Accepts the same reference; otherwise it requires InstructionBox equality and exactly the
	 * same runtime class, so a subclass instance never equals a plain StandAloneImage, even with
	 * identical inherited state.
	 */
	public boolean equals(Object o){
		if (this == o) {
			return true;
		}

		if (!super.equals(o)) {
			return false;
		}
		if (getClass() != o.getClass()) {
			return false;
		}

		if (!(o instanceof StandAloneImage)) {
			return false;
		}
        return true;
	}

	/**
	 * The hash comes from the superclass fields, the only ones equals compares.
	 */
	public int hashCode() {
		return super.hashCode();
	}
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	
	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int gethTicSpacing() {
		return hTicSpacing;
	}

	public void sethTicSpacing(int hTicSpacing) {
		this.hTicSpacing = hTicSpacing;
	}

	public int gethTicCount() {
		return hTicCount;
	}

	public void sethTicCount(int hTicCount) {
		this.hTicCount = hTicCount;
	}

	public float gethTicStep() {
		return hTicStep;
	}

	public void sethTicStep(float hTicStep) {
		this.hTicStep = hTicStep;
	}

	public float gethTicMinValue() {
		return hTicMinValue;
	}

	public void sethTicMinValue(float hTicMinValue) {
		this.hTicMinValue = hTicMinValue;
	}

	public int gethTicOrigin() {
		return hTicOrigin;
	}

	public void sethTicOrigin(int hTicOrigin) {
		this.hTicOrigin = hTicOrigin;
	}

	public String gethLabel() {
		return hLabel;
	}

	public void sethLabel(String hLabel) {
		this.hLabel = hLabel;
	}

	public int getvTicSpacing() {
		return vTicSpacing;
	}

	public void setvTicSpacing(int vTicSpacing) {
		this.vTicSpacing = vTicSpacing;
	}

	public int getvTicCount() {
		return vTicCount;
	}

	public void setvTicCount(int vTicCount) {
		this.vTicCount = vTicCount;
	}

	public float getvTicStep() {
		return vTicStep;
	}

	public void setvTicStep(float vTicStep) {
		this.vTicStep = vTicStep;
	}

	public float getvTicMinValue() {
		return vTicMinValue;
	}

	public void setvTicMinValue(float vTicMinValue) {
		this.vTicMinValue = vTicMinValue;
	}

	public int getvTicOrigin() {
		return vTicOrigin;
	}

	public void setvTicOrigin(int vTicOrigin) {
		this.vTicOrigin = vTicOrigin;
	}

	public String getvLabel() {
		return vLabel;
	}

	public void setvLabel(String vLabel) {
		this.vLabel = vLabel;
	}

	/**
	 * Stores and returns the caller's list without copying, unlike the tick-label setters.
	 */
	public ArrayList<GraphObject> getGraphObjectList() {
		return graphObjectList;
	}

	public void setGraphObjectList(ArrayList<GraphObject> graphObjectList) {
		this.graphObjectList = graphObjectList;
	}

	/**
	 * Returns the stored list itself, or null while no non-empty list has been set; changes made
	 * through it alter this object's labels.
	 */
	public List<String> gethTicLabels() {
		return hTicLabels;
	}

	/**
	 * Copies into a fresh ArrayList, so later changes to the caller's list do not reach this
	 * object; a null or empty argument is ignored, e.g. passing an empty list after ["0","5","10"]
	 * leaves those three labels in place.
	 */
	public void sethTicLabels(List<String> list){
		if (list != null && list.size() >0) {
			this.hTicLabels = new ArrayList<String>();
			this.hTicLabels.addAll(list);
		}
	}

	public List<String> getvTicLabels() {
		return vTicLabels;
	}

	/**
	 * Same rule as sethTicLabels: only a non-null, non-empty list replaces the vertical labels.
	 */
	public void setvTicLabels(List<String> list){
		if (list != null && list.size() >0) {
			this.vTicLabels = new ArrayList<String>();
			this.vTicLabels.addAll(list);
		}
	}

	public String getThumbNailSize() {
		return thumbNailSize;
	}

	public void setThumbNailSize(String thumbNailSize) {
		this.thumbNailSize = thumbNailSize;
	}

	public int getMaxZoom() {
		return maxZoom;
	}

	public void setMaxZoom(int maxZoom) {
		this.maxZoom = maxZoom;
	}

	public GraphicData getGraphicData() {
		return graphicData;
	}

	public void setGraphicData(GraphicData graphicData) {
		this.graphicData = graphicData;
	}

	public String getCaptionText() {
		return captionText;
	}

	public void setCaptionText(String captionText) {
		this.captionText = captionText;
	}
}
