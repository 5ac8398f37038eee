/*
 * Stacks a list of pane templates top to bottom inside a container and turns them into one flat
 * array of pane rectangles, which layoutContainer then hands to the container's children in order.
 * doLayout gives each template a TemplateLayout with the full inner width and a height resolved
 * from its unit type, then offsets the templates down the page and concatenates their cells. The
 * result is cached under layoutValid: setPaneTemplates and the sized getBoundsOfPanes clear it,
 * while the no-argument forms reuse it. Sizes and insets must be set before the first layout,
 * because a zero or negative inner area throws.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.Vector;

import org.synorel.iset.instructionset.DisplayConstants;
import org.synorel.iset.instructionset.PaneTemplate;

public class MultiTemplateLayout implements LayoutManager2, DisplayConstants {

	/**
	 * Cell rectangles of every template, in template order then cell order; index i is the bounds
	 * for the container's i-th child.
	 */
	private Rectangle[] paneBounds;

	private int containerWidth;
	private int containerHeight;

	private int topInset;
	private int bottomInset;
	private int leftInset;
	private int rightInset;
	private int paneSpaceWidth;

	private int templateCount;
	/**
	 * One TemplateLayout per template from the last doLayout; templateCount mirrors its length.
	 */
	private TemplateLayout paneGroups[];
	private int lineHeight;
	/**
	 * Once true, doLayout returns at once, so later changes to insets or gap take effect only
	 * after something clears this flag.
	 */
	private boolean layoutValid;
	private Vector<PaneTemplate> paneTemplates;

	public void setInsets(Insets insets) {
		this.leftInset = insets.left;
		this.rightInset = insets.right;
		this.topInset = insets.top;
		this.bottomInset = insets.bottom;
	}

	public void setPaneTemplates(Vector<PaneTemplate> paneTemplates) {
		this.paneTemplates = paneTemplates;
		layoutValid = false;
	}

	public Vector getPaneTemplate() {
		return paneTemplates;
	}

	private int countTemplates() {
		return paneTemplates.size();
	}

	/**
	 * Counts over the templates of the last layout, so before any layout, or after resetLayout, it
	 * returns 0.
	 */
	public int getNoOfPanes() {
		int paneCount = 0;
		for (int i = 1; i <= templateCount; i++)
			paneCount += paneGroups[i - 1].getCellCount();

		return paneCount;
	}

	// given template no. and pane no. within a template.
	// this method computes pane index of the pane no. within that
	// particular template and template no.
	public int getPaneIndex(int templateNo, int paneNoInTemplate) {
		// Template and pane numbers are 1-based and the result is 0-based: with cell counts 3 and
		// 2, template 2 pane 1 gives 3 + 0 = 3.
		int paneIndex = 0;
		for (int i = 1; i <= templateNo - 1; i++)
			paneIndex += paneGroups[i - 1].getCellCount();
		paneIndex += (paneNoInTemplate - 1);
		return paneIndex;
	}

	/**
	 * With cell counts 3 and 2, index 3 is not below 3 but is below 5, so it belongs to template
	 * 2; an index at or past the total throws.
	 */
	public int convertPaneIndexToTemplate(int panePosition) {
		if (panePosition >= getNoOfPanes())
			throw new RuntimeException("Invalid Pane Index");
		int panesPassed = 0;
		int templateNo = 0;
		for (int i = 1; i <= templateCount; i++) {
			panesPassed += paneGroups[i - 1].getCellCount();
			if (panePosition < panesPassed) {
				templateNo = i;
				break;
			}
		}
		return templateNo;
	}

	/**
	 * With cell counts 3 and 2, index 3 passes the first template (3 < 3 fails) and gives 3 - 3 +
	 * 1 = 1; an index past every template falls through and returns 0.
	 */
	public int convertPaneIndexToPaneNumber(int panePosition) {
		int panesPassed = 0;
		int paneNo = 0;
		for (int i = 1; i <= templateCount; i++) {
			int paneCount = paneGroups[i - 1].getCellCount();
			if (panePosition < (panesPassed + paneCount)) {
				paneNo = panePosition - panesPassed + 1;
				break;
			} else {
				panesPassed += paneCount;
			}
		}
		return paneNo;
	}

	public void setContainerHeight(int height) {
		this.containerHeight = height;
	}

	public void setContainerWidth(int width) {
		this.containerWidth = width;
	}

	public void setLineHeight(int height) {
		this.lineHeight = height;
	}

	/**
	 * Clears insets and sizes as well as the computed layout but keeps the templates, so the next
	 * doLayout needs new container sizes or it throws.
	 */
	public synchronized void resetLayout() {
		paneBounds = null;

		containerWidth = 0;
		containerHeight = 0;

		topInset = 0;
		bottomInset = 0;
		leftInset = 0;
		rightInset = 0;

		paneSpaceWidth = 0;

		templateCount = 0;
		paneGroups = null;
		lineHeight = 0;
		layoutValid = false;
	}

	/**
	 * Clears layoutValid so the new size always takes effect.
	 */
	public Rectangle[] getBoundsOfPanes(int containerWidth, int containerHeight) {
		this.containerWidth = containerWidth;
		this.containerHeight = containerHeight;

		layoutValid = false;
		doLayout();

		return paneBounds;
	}

	public Rectangle[] getBoundsOfPanes() {
		doLayout();

		return paneBounds;
	}

	/**
	 * With parent height 600 and 500 available, 20 under the first unit gives 120, 50 under the
	 * second gives 250, and 3 under the third with a line height of 20 gives 60; any other unit
	 * takes all the height still available.
	 */
	private int resolveHeight(int height, int heightUnitType, int parentHeight,
			int availableHeight) {
		int resolvedHeight;

		switch (heightUnitType) {
		case 17001: // % of container height
			resolvedHeight = (int) (height * parentHeight / 100.0F);
			break;
		case 17002: // % available height
			resolvedHeight = (int) (height * availableHeight / 100.0F);
			break;
		case 17003: // number of lines
			resolvedHeight = height * lineHeight;
			break;
		default:
			resolvedHeight = availableHeight;
		}

		return resolvedHeight;
	}

	/**
	 * While no templates are set this returns without touching paneBounds, so callers can get null
	 * back.
	 */
	public synchronized void doLayout() {
		if (layoutValid || paneTemplates == null)
			return;

		templateCount = countTemplates();
		paneGroups = new TemplateLayout[templateCount];

		// With an 800x600 container and 50-pixel insets on every side this leaves 700x500.
		int usefulWidth = containerWidth - leftInset - rightInset;
		int usefulHeight = containerHeight - topInset - bottomInset;

		int offsetX = leftInset;
		int offsetY = topInset;

		if (usefulWidth > 0 && usefulHeight > 0) {

			PaneTemplate curTemplate;
			int curTemplateHeight;
			int curTemplateHeightType;

			for (int i = 0; i < templateCount; i++) {
				// Checked at the start of each template, so it catches an overshoot by an earlier
				// template before the next one is sized.
				if (usefulHeight < 0) {
					throw new RuntimeException(
							"Problem in laying panes, available height is negative");
				}

				curTemplate = getTemplateAt(i);

				curTemplateHeightType = curTemplate.getHeightUnitType();
				curTemplateHeight = curTemplate.getHeight();
				paneGroups[i] = new TemplateLayout(curTemplate
						.getPaneTemplateType(), curTemplate.getLeftPercentage(),
						curTemplate.getTopPercentage());
				paneGroups[i].setTemplateWidth(usefulWidth);
				paneGroups[i].setGap(paneSpaceWidth);

				curTemplateHeight = resolveHeight(curTemplateHeight,
						curTemplateHeightType, containerHeight, usefulHeight);

				// Each template consumes its height, so available-height units of later templates
				// are measured against what earlier ones left.
				usefulHeight -= curTemplateHeight;

				paneGroups[i].setTemplateHeight(curTemplateHeight);

			}

			// All templates share the left inset, and each starts where the previous template's
			// height ends.
			for (int i = 0; i < templateCount; i++) {
				paneGroups[i].setOffsetX(offsetX);
				paneGroups[i].setOffsetY(offsetY);
				offsetY += paneGroups[i].getTemplateHeight();
			}

			// Set before sizing paneBounds because getNoOfPanes reads the paneGroups just built.
			layoutValid = true;

			paneBounds = new Rectangle[getNoOfPanes()];

			int k = 0;
			for (int i = 0; i < templateCount; i++) {
				Rectangle[] cells = paneGroups[i].getCells();
				int cellCount = paneGroups[i].getCellCount();
				for (int j = 0; j < cellCount; j++) {
					paneBounds[k++] = cells[j];
				}
			}
		} else
			throw new RuntimeException(
					"container available with or height is less than zero");
	}

	private PaneTemplate getTemplateAt(int index) {
		return paneTemplates.elementAt(index);
	}

	public void setLeftSpace(int space) {
		leftInset = space;
	}

	public void setRightSpace(int space) {
		rightInset = space;
	}

	public void setTopSpace(int space) {
		topInset = space;
	}

	public void setBottomSpace(int space) {
		bottomInset = space;
	}

	public void setPaneSpaceWidth(int space) {
		paneSpaceWidth = space;
	}

	// LayoutManager2 Interface Method
	public void addLayoutComponent(Component comp, Object constraints) {
		// Dummy Method
	}

	// LayoutManager2 Interface Method
	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	// LayoutManager2 Interface Method
	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}

	// LayoutManager2 Interface Method
	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	// LayoutManager2 Interface Method
	public void invalidateLayout(Container target) {
		// Dummy Method
	}

	// LayoutManager Interface Method
	public void addLayoutComponent(String name, Component comp) {
		// Dummy Method
	}

	// LayoutManager Interface Method
	public void removeLayoutComponent(Component comp) {
		// Dummy Method
	}

	// LayoutManager Interface Method
	public Dimension preferredLayoutSize(Container parent) {
		return new Dimension(containerWidth, containerHeight);
	}

	// LayoutManager Interface Method
	public Dimension minimumLayoutSize(Container parent) {
		return new Dimension(400, 300);
	}

	// LayoutManager Interface Method
	public synchronized void layoutContainer(Container container) {
		Component[] comp = container.getComponents();

		if (comp == null || comp.length == 0)
			return;

		doLayout();

		// Children beyond the number of panes keep their current bounds, and panes beyond the
		// number of children are left unused.
		if (paneBounds != null) {
			synchronized (paneBounds) {
				for (int i = 0; i < paneBounds.length; i++) {
					if (comp.length > i)
						comp[i].setBounds(paneBounds[i]);
				}
			}
		}
	}
}
