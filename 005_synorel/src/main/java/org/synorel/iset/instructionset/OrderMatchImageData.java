package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

/**
 * The Class OrderMatchImageData holds all the image drag and drop related
 * information. 
 */
public class OrderMatchImageData extends GridChoiceCell {


	/**
	 * Instantiates a new order match image data.
	 * 
	 * @param nType
	 *            the n type
	 * @param vecChoices
	 *            the vec choices
	 * @param clrBorder
	 *            the clr border
	 * @param clrFill
	 *            the clr fill
	 * @param itemFont
	 *            the item font
	 * @param bVisible
	 *            the b visible
	 * @param nTop
	 *            the n top
	 * @param nLeft
	 *            the n left
	 * @param textColor
	 *            the text color
	 * @param nCols
	 *            the n cols
	 * @param nRows
	 *            the n rows
	 * @param nMinCellWidth
	 *            the n min cell width
	 * @param nMinCellHeight
	 *            the n min cell height
	 * @param nCellPadX
	 *            the n cell pad x
	 * @param nCellPadY
	 *            the n cell pad y
	 * @param bHasHeader
	 *            the b has header
	 * @param bHasFooter
	 *            the b has footer
	 * @param bBorderVisible
	 *            the b border visible
	 * @param bGridVisible
	 *            the b grid visible
	 * @param nGapX
	 *            the n gap x
	 * @param nGapY
	 *            the n gap y
	 * @param nHeaderWidth
	 *            the n header width
	 * @param nRightMargin
	 *            the n right margin
	 * @param nHeaderTopMargin
	 *            the n header top margin
	 * @param nFooterBottomMargin
	 *            the n footer bottom margin
	 * @param nBorderWidth
	 *            the n border width
	 * @param bRuntimeSelectedState
	 *            the b runtime selected state
	 * @param bSelected
	 *            the b selected
	 * @param bAutoEVM
	 *            the b auto evm
	 * @param bListBoxIsRequired
	 *            the b list box is required
	 * @param imagepath
	 *            the imagepath
	 * @param bgFill
	 *            the bg fill
	 * @param strName
	 *            Name of the image
	 */
	public OrderMatchImageData(int nType, Vector vecChoices, Color clrBorder,
			Color clrFill, ItemFont itemFont, boolean bVisible, int nTop,
			int nLeft, Color textColor, int nCols, int nRows,
			float nMinCellWidth, float nMinCellHeight, float nCellPadX,
			float nCellPadY, boolean bHasHeader, boolean bHasFooter,
			boolean bBorderVisible, boolean bGridVisible, float nGapX,
			float nGapY, int nHeaderWidth, int nRightMargin,
			int nHeaderTopMargin, int nFooterBottomMargin, int nBorderWidth,
			boolean bRuntimeSelectedState, boolean bSelected, boolean bAutoEVM,
			boolean bListBoxIsRequired, Color imagepath, Color bgFill, String strName) {
		// Every argument is forwarded to the grid cell superclass, which holds all state; this
		// class adds no fields or behaviour of its own.
		super(nType, vecChoices, clrBorder, clrFill, itemFont, bVisible, nTop,
				nLeft, textColor, nCols, nRows, nMinCellWidth, nMinCellHeight,
				nCellPadX, nCellPadY, bHasHeader, bHasFooter, bBorderVisible,
				bGridVisible, nGapX, nGapY, nHeaderWidth, nRightMargin,
				nHeaderTopMargin, nFooterBottomMargin, nBorderWidth,
				bRuntimeSelectedState, bSelected, bAutoEVM,
				bListBoxIsRequired, imagepath, bgFill, strName);
	}
}
