/*
 * Supplies layout values for a box instruction. Margins and inner spacing are fixed at zero. The
 * three border getters read the model's paragraph border first, then the box model's border, and
 * otherwise return a fixed default. hasBorder consults only the paragraph border.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;

public class ProseData extends XmlInstructionBoxBase {
	/**
	 * Copy constructor; it leaves the task code to whatever super(pb) sets, unlike the no-argument
	 * form.
	 */
	public ProseData(ProseData pb) throws Exception {
		super(pb);
	}

	public ProseData() {
		super();
		setInstructionTask(1142);
	}

	/**
	 * Return the top margin in points
	 * 
	 * @return float
	 */
	public float getTopMarginPoints() {
		return 0.0f;
	}

	/**
	 * Return the bottom margin in points
	 * 
	 * @return float
	 */
	public float getBottomMarginPoints() {
		return 0.0f;
	}

	/**
	 * Return the left margin in points
	 * 
	 * @return float
	 */
	public float getLeftMarginPoints() {
		return 0.0f;
	}

	/**
	 * Return the right margin in points
	 * 
	 * @return float
	 */
	public float getRightMarginPoints() {
		return 0.0f;

	}

	/**
	 * Inner spacing is zero and both spacing flags are false whatever the model holds.
	 */
	public float getInnerTopSpacing() {
		return 0.0f;
	}

	public float getInnerBottomSpacing() {
		return 0.0f;
	}

	// Spacing Methods
	public boolean isInnerPointSpacing() {
		return false;
	}

	public boolean isInnerLineSpacing() {
		return false;
	}

	/**
	 * When the paragraph border is null the same model is cast to BoxInstructModel, so it must be
	 * both kinds of model. With no model at all, DEFAULT_BACK_COLOR is returned.
	 */
	public Color getBorderColor() {
		if (getInstructModel() != null) {
			if (((ParagraphModel) getInstructModel()).getParagraphBorder() != null) {
				return ((ParagraphModel) getInstructModel()).getParagraphBorder().getColor();
			}
			BoxModel boxModel = ((BoxInstructModel) getInstructModel()).getBoxModel();
			if (boxModel != null && boxModel.getBoxBorder() != null) {
				return boxModel.getBoxBorder().getColor();
			}
		}
		return DEFAULT_BACK_COLOR;
	}

	public int getBorderWidth() {
		if (getInstructModel() != null) {
			if (((ParagraphModel) getInstructModel()).getParagraphBorder() != null) {
				return ((ParagraphModel) getInstructModel()).getParagraphBorder().getWidth();
			}
			BoxModel boxModel = ((BoxInstructModel) getInstructModel()).getBoxModel();
			if (boxModel != null && boxModel.getBoxBorder() != null) {
				return boxModel.getBoxBorder().getWidth();
			}
		}
		return 1;
	}

	public int getBorderType() {
		if (getInstructModel() != null) {
			if (((ParagraphModel) getInstructModel()).getParagraphBorder() != null) {
				return ((ParagraphModel) getInstructModel()).getParagraphBorder().getBorderType();
			}
			BoxModel boxModel = ((BoxInstructModel) getInstructModel()).getBoxModel();
			if (boxModel != null && boxModel.getBoxBorder() != null) {
				return boxModel.getBoxBorder().getBorderType();
			}
		}
		return 15001;
	}

	/**
	 * A box border alone makes this false, even though getBorderColor, getBorderWidth and
	 * getBorderType would report that box border's values.
	 */
	public boolean hasBorder() {
		if (getInstructModel() != null && ((ParagraphModel) getInstructModel()).getParagraphBorder() != null)
			return ((ParagraphModel) getInstructModel()).hasBorder();
		else
			return false;
	}

}
