package org.synorel.iset.isetdisplayer;

import java.awt.Rectangle;

import org.synorel.iset.instructionset.DisplayConstants;

/**
 * Splits the area of one pane template into the bounds of its panes. {@link MultiTemplateLayout}
 * stacks one of these per template, sets its width, height, gap and offset, and reads the pane
 * bounds back with {@link #getCells()}.
 * <p>
 * The left percentage is the share of the width given to the left column, the top percentage the
 * share of the height given to the top row (a value outside 1..99 means half). Panes are returned
 * in the order the item panes assume when they are painted side by side:
 * <ul>
 * <li>single pane (12001, also row/column exclusive): the whole area;</li>
 * <li>two panes left/right (12004): left, right; top/bottom (12005): top, bottom;</li>
 * <li>three panes, bottom split (12002): top, bottom right, bottom left;</li>
 * <li>left split (12003): right, left top, left bottom;</li>
 * <li>right split (12006): left, right top, right bottom;</li>
 * <li>top split (12007): top left, top right, bottom.</li>
 * </ul>
 * The gap is left between neighbouring panes.
 */
class TemplateLayout implements DisplayConstants {

	private final int templateType;
	private final int leftPercentage;
	private final int topPercentage;

	private int templateWidth;
	private int templateHeight;
	private int gap;
	private int offsetX;
	private int offsetY;

	TemplateLayout(int templateType, int leftPercentage, int topPercentage) {
		this.templateType = templateType;
		this.leftPercentage = leftPercentage;
		this.topPercentage = topPercentage;
	}

	int getTemplateType() {
		return templateType;
	}

	void setTemplateWidth(int width) {
		this.templateWidth = width;
	}

	int getTemplateWidth() {
		return templateWidth;
	}

	void setTemplateHeight(int height) {
		this.templateHeight = height;
	}

	int getTemplateHeight() {
		return templateHeight;
	}

	void setGap(int gap) {
		this.gap = Math.max(0, gap);
	}

	void setOffsetX(int x) {
		this.offsetX = x;
	}

	void setOffsetY(int y) {
		this.offsetY = y;
	}

	/** Number of panes of the template type. */
	int getCellCount() {
		switch (templateType) {
		case TWO_PANE_LEFT_RIGHT:
		case TWO_PANE_TOP_BOTTOM:
			return 2;
		case THREE_PANE_BOTTOM_SPLIT:
		case THREE_PANE_LEFT_SPLIT:
		case THREE_PANE_RIGHT_SPLIT:
		case THREE_PANE_TOP_SPLIT:
			return 3;
		default:
			return 1;
		}
	}

	private static int share(int total, int percentage) {
		int p = (percentage <= 0 || percentage >= 100) ? 50 : percentage;
		return (int) (total * p / 100.0f + 0.5f);
	}

	/** Bounds of the panes, in the order described in the class comment. */
	Rectangle[] getCells() {
		int x = offsetX;
		int y = offsetY;
		int w = templateWidth;
		int h = templateHeight;

		int leftW = share(w - gap, leftPercentage);
		int rightW = Math.max(0, w - gap - leftW);
		int rightX = x + leftW + gap;
		int topH = share(h - gap, topPercentage);
		int bottomH = Math.max(0, h - gap - topH);
		int bottomY = y + topH + gap;

		switch (templateType) {
		case TWO_PANE_LEFT_RIGHT:
			return new Rectangle[] { new Rectangle(x, y, leftW, h), new Rectangle(rightX, y, rightW, h) };
		case TWO_PANE_TOP_BOTTOM:
			return new Rectangle[] { new Rectangle(x, y, w, topH), new Rectangle(x, bottomY, w, bottomH) };
		case THREE_PANE_BOTTOM_SPLIT:
			return new Rectangle[] { new Rectangle(x, y, w, topH), new Rectangle(rightX, bottomY, rightW, bottomH),
					new Rectangle(x, bottomY, leftW, bottomH) };
		case THREE_PANE_LEFT_SPLIT:
			return new Rectangle[] { new Rectangle(rightX, y, rightW, h), new Rectangle(x, y, leftW, topH),
					new Rectangle(x, bottomY, leftW, bottomH) };
		case THREE_PANE_RIGHT_SPLIT:
			return new Rectangle[] { new Rectangle(x, y, leftW, h), new Rectangle(rightX, y, rightW, topH),
					new Rectangle(rightX, bottomY, rightW, bottomH) };
		case THREE_PANE_TOP_SPLIT:
			return new Rectangle[] { new Rectangle(x, y, leftW, topH), new Rectangle(rightX, y, rightW, topH),
					new Rectangle(x, bottomY, w, bottomH) };
		default:
			return new Rectangle[] { new Rectangle(x, y, w, h) };
		}
	}
}
