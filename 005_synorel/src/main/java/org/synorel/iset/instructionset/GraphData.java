package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Graph settings that the constructor does not set: titles, size, per-axis tick settings, tick
 * labels and graph objects. They are filled in afterwards through the setters and stay null or
 * zero until then.
 */
public class GraphData extends InstructionBox {

    private String title;
    private String subTitle;
    private int height;
    private int width;

    //Horizontal Tick values
    private int hTicSpacing;
    private int hTicCount;
    private float hTicStep;
    private float hTicMinValue;
    private int hTicOrigin;
    private String hLabel;
    private ArrayList<String> hTicLabels;

    //Vertical Tick values
    private int vTicSpacing;
    private int vTicCount;
    private float vTicStep;
    private float vTicMinValue;
    private int vTicOrigin;
    private String vLabel;
    private ArrayList<String> vTicLabels;

    private ArrayList<GraphObject> graphObjectList;

    public GraphData(int nNumericID, Vector vtChildren, Color foreColor,
                     Color backColor, ItemFont fontTitle, boolean bVisible,
                     int nLeft, int nTop, Color borderColor, int nWidth,
                     int nHeight, float nMarginLeft, float nMarginTop,
                     float nMarginRight, float nMarginBottom, boolean bBordered,
                     boolean bShaded, boolean bCentered, boolean bUnderlined,
                     float nXSpacing, float nYSpacing, int nCellWidth,
                     int nCellHeight, String strCaption) {

        super(nNumericID, vtChildren, foreColor, backColor, fontTitle, bVisible,
                nLeft, nTop, borderColor, nWidth, nHeight, nMarginLeft,
                nMarginTop, nMarginRight, nMarginBottom, bBordered, bShaded,
                bCentered, bUnderlined, nXSpacing, nYSpacing, nCellWidth,
                nCellHeight, strCaption);
    }

    /**
     * No graph-specific field is compared, so two graphs whose superclass state matches are equal
     * even when their titles, ticks, labels or objects differ.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!super.equals(o)) return false;
        // A subclass instance is never equal to a plain GraphData here, even when the superclass
        // says it is.
        if (getClass() != o.getClass()) return false;
        // After the getClass check this instanceof test always passes.
        if (!(o instanceof GraphData)) return false;
        return true;
    }

    public int hashCode() {
        // equals compares only the superclass state, so the superclass hash is used.
        return super.hashCode();
    }

    /**
     * @return Returns the title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title The title to set.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return Returns the subTitle.
     */
    public String getSubTitle() {
        return subTitle;
    }

    /**
     * @param subTitle The subTitle to set.
     */
    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    /**
     * @return Returns the height.
     */
    public int getHeight() {
        return height;
    }

    /**
     * @param height The height to set.
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * @return Returns the width.
     */
    public int getWidth() {
        return width;
    }

    /**
     * @param width The width to set.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * @return Returns the hTicSpacing.
     */
    public int gethTicSpacing() {
        return hTicSpacing;
    }

    /**
     * @param hTicSpacing The hTicSpacing to set.
     */
    public void sethTicSpacing(int hTicSpacing) {
        this.hTicSpacing = hTicSpacing;
    }

    /**
     * @return Returns the hTicCount.
     */
    public int gethTicCount() {
        return hTicCount;
    }

    /**
     * @param hTicCount The hTicCount to set.
     */
    public void sethTicCount(int hTicCount) {
        this.hTicCount = hTicCount;
    }

    /**
     * @return Returns the hTicStep.
     */
    public float gethTicStep() {
        return hTicStep;
    }

    /**
     * @param hTicStep The hTicStep to set.
     */
    public void sethTicStep(float hTicStep) {
        this.hTicStep = hTicStep;
    }

    /**
     * @return Returns the hTicMinValue.
     */
    public float gethTicMinValue() {
        return hTicMinValue;
    }

    /**
     * @param hTicMinValue The hTicMinValue to set.
     */
    public void sethTicMinValue(float hTicMinValue) {
        this.hTicMinValue = hTicMinValue;
    }

    /**
     * @return Returns the hTicOrigin.
     */
    public int gethTicOrigin() {
        return hTicOrigin;
    }

    /**
     * @param hTicOrigin The hTicOrigin to set.
     */
    public void sethTicOrigin(int hTicOrigin) {
        this.hTicOrigin = hTicOrigin;
    }

    /**
     * @return Returns the hLabel.
     */
    public String gethLabel() {
        return hLabel;
    }

    /**
     * @param label The hLabel to set.
     */
    public void sethLabel(String label) {
        this.hLabel = label;
    }

    /**
     * @return Returns the vTicSpacing.
     */
    public int getvTicSpacing() {
        return vTicSpacing;
    }

    /**
     * @param vTicSpacing The vTicSpacing to set.
     */
    public void setvTicSpacing(int vTicSpacing) {
        this.vTicSpacing = vTicSpacing;
    }

    /**
     * @return Returns the vTicCount.
     */
    public int getvTicCount() {
        return vTicCount;
    }

    /**
     * @param vTicCount The vTicCount to set.
     */
    public void setvTicCount(int vTicCount) {
        this.vTicCount = vTicCount;
    }

    /**
     * @return Returns the vTicStep.
     */
    public float getvTicStep() {
        return vTicStep;
    }

    /**
     * @param vTicStep The vTicStep to set.
     */
    public void setvTicStep(float vTicStep) {
        this.vTicStep = vTicStep;
    }

    /**
     * @return Returns the vTicMinValue.
     */
    public float getvTicMinValue() {
        return vTicMinValue;
    }

    /**
     * @param vTicMinValue The vTicMinValue to set.
     */
    public void setvTicMinValue(float vTicMinValue) {
        this.vTicMinValue = vTicMinValue;
    }

    /**
     * @return Returns the vTicOrigin.
     */
    public int getvTicOrigin() {
        return vTicOrigin;
    }

    /**
     * @param vTicOrigin The vTicOrigin to set.
     */
    public void setvTicOrigin(int vTicOrigin) {
        this.vTicOrigin = vTicOrigin;
    }

    /**
     * @return Returns the vLabel.
     */
    public String getvLabel() {
        return vLabel;
    }

    /**
     * @param vLabel The vLabel to set.
     */
    public void setvLabel(String vLabel) {
        this.vLabel = vLabel;
    }

    /**
     * @return Returns the graphObjectList.
     */
    public ArrayList<GraphObject> getGraphObjectList() {
        // Returns the stored list itself, so changes made by the caller show up in this object.
        return graphObjectList;
    }

    /**
     * @param graphObjectList The graphObjectList to set.
     */
    public void setGraphObjectList(ArrayList<GraphObject> graphObjectList) {
        this.graphObjectList = graphObjectList;
    }

    /**
     * @return Returns the hTicLabels.
     */
    public List<String> gethTicLabels() {
        // Null until a non-empty list is set. The returned list is the internal copy, so it can be
        // modified through this reference.
        return hTicLabels;
    }

    /**
     * @param ticLabels The hTicLabels to set; ignored when null or empty.
     */
    public void sethTicLabels(List<String> ticLabels) {
        // A null or empty argument leaves the previous labels in place, so labels cannot be
        // cleared through this method.
        if (ticLabels != null && ticLabels.size() > 0) {
            // Copies the argument into a new list, so later changes to the caller's list do not
            // show up here.
            this.hTicLabels = new ArrayList<>();
            this.hTicLabels.addAll(ticLabels);
        }
    }

    /**
     * @return Returns the vTicLabels.
     */
    public List<String> getvTicLabels() {
        return vTicLabels;
    }

    /**
     * @param ticLabels The vTicLabels to set; ignored when null or empty.
     */
    public void setvTicLabels(List<String> ticLabels) {
        // Same rule as the horizontal labels: null or empty input is ignored and the old labels
        // are kept.
        if (ticLabels != null && ticLabels.size() > 0) {
            this.vTicLabels = new ArrayList<>();
            this.vTicLabels.addAll(ticLabels);
        }
    }
}
