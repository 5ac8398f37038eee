package org.synorel.iset.isetdisplayer;

import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.LookupOp;
import java.awt.image.ShortLookupTable;
import java.io.InputStream;
import java.util.Vector;

import javax.swing.ImageIcon;

import org.synorel.iset.common.IsetUtil;
import org.synorel.iset.instructionset.DataResolver;
import org.synorel.iset.instructionset.GraphicData;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBox;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * This class implements the base display functionality for all Graphic Objects
 * Supports the presentation of 'GraphicDraw' instruction objects.
 * </p>
 */

public class GraphicDraw extends BoxDraw {

	/**
	 * Twips per pixel, used to convert offsets to pixels
	 */
	static private float twipsPerPixel;

	/**
	 * Stores the icon width - This is needed to compute the total width of the
	 * draw area
	 */
	private int iconWidth;

	/**
	 * Stores the icon height - This is needed to compute the total height of
	 * the draw area
	 */
	private int iconHeight;

	/**
	 * stores the title draw object
	 */
	private BoxDraw titleDraw;

	private Image invertedImage;

	private Point startPoint = new Point();
	/**
	 * Stores the image rendering of this text
	 */
	private Image itemImage;

	/**
	 * Spacing between image and associated boxes
	 */
	private int gap;

	/**
	 * List of vertical boxes. These are boxes that have a VERTICAL alignment.
	 */
	private Vector<BoxDraw> verticalBoxes;

	/**
	 * Voice over object
	 */
	private ItemDraw voiceObject;

	/**
	 * Where the base line of the image will begin
	 */
	private int stdImageBaseLine;

	/**
	 * height of the image itself, without padding
	 */
	private int imageHeight;

	private int imagePosition;
	/** logger for this class instance */
	private static final Logger logger = LoggerFactory
			.getLogger(GraphicDraw.class);

	static {
		logger.debug("loading toolkit");
		// 1440 twips per inch over 96 pixels per inch gives 15 twips per pixel.
		twipsPerPixel = ((float) 1440 / 96);
		logger.debug("toolkit load done");
	}

	public GraphicDraw() {

	}

	/**
	 * Constructs the GraphicDraw object, given the offset of the text object
	 *
	 * @param offsetAdjust
	 *            the offset of this text object
	 * @throws DisplayException
	 *             if there is an error in the display unit
	 */
	public GraphicDraw(int offsetAdjust) throws DisplayException {
		super(offsetAdjust);

	}

	/**
	 * Constructs the GraphicDraw object, given the ImageIcon.
	 *
	 * @param imageIcon
	 *            ImageIcon that will be part of this object
	 * @param offsetAdjust
	 *            the offset of this graphic object
	 * @throws DisplayException
	 *             if there is an error in the display unit
	 */

	public GraphicDraw(ImageIcon imageIcon, int offsetAdjust)
			throws DisplayException {
		super();
		// This constructor takes its size and image from the icon; the other constructors leave
		// them at zero and null until executeInstruction loads an image.
		iconWidth = imageIcon.getIconWidth();
		iconHeight = imageIcon.getIconHeight();
		itemImage = imageIcon.getImage();

	}

	/**
	 * Gets the voice File associated with this Image
	 */
	public ItemDraw getVoiceObject() {
		return voiceObject;
	}

	/**
	 * Gap between graph
	 */
	public void setGap(int gap) {
		this.gap = gap;
	}

	/**
	 * Bounds of the graph.
	 */
	public Rectangle getGraphBounds() {

		int x = startPoint.x;
		int y = startPoint.y;

		return new Rectangle(x, y, iconWidth, iconHeight);

	}

	@Override
	public void invertColor(boolean invert) {
		setInvertColor(invert);
	}

	/**
	 * Creates a color-inverted RGB copy of the given image.
	 */
	static Image invertImage(Image img, Container obs) {
		BufferedImage buff;
		int w = img.getWidth(obs), h = img.getHeight(obs);
		// The copy is TYPE_INT_RGB, so any transparency in the source becomes opaque before
		// inversion.
		buff = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		buff.getGraphics().drawImage(img, 0, 0, obs);

		// The table maps each channel value v to 255 - v, e.g. 200 becomes 55; offset 0 means the
		// table is indexed straight by the sample value.
		short[] invert = new short[256];
		for (int i = 0; i < 256; i++)
			invert[i] = (short) (255 - i);

		LookupOp invertOp = new LookupOp(new ShortLookupTable(0, invert),
				null);

		return invertOp.filter(buff, null);
	}

	/**
	 * Returns the inverted image, creating it on first use.
	 */
	Image getInvertedImage() {
		if (invertedImage == null) {
			// The inverted copy is cached; it is not rebuilt if itemImage changes later.
			invertedImage = invertImage(itemImage, this.getParentPane());
		}

		return invertedImage;
	}

	/**
	 * <p>
	 * Resets this draw area and all children draw areas to the current
	 * dimentions of their parent draw areas.
	 * </p>
	 */
	@Override
	public void resetDrawArea() {

		super.resetDrawArea();
		if (titleDraw != null) {
			titleDraw.resetDrawArea();
		}

	} // resetDrawArea

	/**
	 * <p>
	 * Constructs the voice text for this image
	 * </p>
	 */
	@Override
	public String getVoiceText() {

		GraphicData gi = (GraphicData) getInstruction();
		String retval;

		retval = "image" + ":" + gi.getImageName();

		return retval;

	} // getVoiceText

	/**
	 * <p>
	 * Process the given sub-instruction.
	 * </p>
	 *
	 * @param subInstr
	 *            the instruction
	 * @throws DisplayException
	 *             if there is an error in the display unit
	 */
	@Override
	public void executeSubInstruction(final InstructionBase subInstr)
			throws DisplayException {
		ItemDraw newDraw;
		switch (subInstr.getInstructionTask()) {
		case PAINT_ATTRIBUTION:
			// Sub-boxes of this type are half the icon width and are forced to right alignment.
			newDraw = new BoxDrawEx(iconWidth / 2);
			((BoxDrawEx) newDraw).setEnableAlignment(false);

			((BoxDrawEx) newDraw).setHorzAlignment(RIGHT_ALIGN); // align right the
															// sub box

			break;
		case PAINT_TITLE:
			titleDraw = new TitleDraw(iconWidth);
			titleDraw.setParentDrawArea(this);
			titleDraw.setParentPanel(getParentPane());
			titleDraw.executeInstruction(subInstr);
			return;
		case PAINT_BLOCK:
			BoxDraw drawArea = new BoxDraw(iconWidth);
			drawArea.setParentDrawArea(this);
			drawArea.setParentPanel(getParentPane());
			drawArea.executeInstruction(subInstr);
			int vAlignType = ((InstructionBox) subInstr)
					.getVerticalAlignmentType();

			// Boxes with this vertical alignment are stacked between the title and the image; all
			// other boxes go below the image.
			if (vAlignType == TOP_ALIGN) {
				if (verticalBoxes == null) {
					verticalBoxes = new Vector<BoxDraw>();
				}
				verticalBoxes.add(drawArea);
			} else {
				getDrawObjects().add(drawArea);
			}

			return;
		case PAINT_VOICE_GRAPHIC_TEXT:
			this.voiceObject = ItemDrawFactory.createItemDraw(subInstr,
					1, this, getParentPane());

			return;
		default:
			return;
		} // end of switch

		// Set the parent for the new draw object
		if (newDraw != null) {
			newDraw.setParentDrawArea(this);
			newDraw.setParentPanel(getParentPane());
			newDraw.executeInstruction(subInstr);
			getDrawObjects().add(newDraw);
		} // if new draw object

	} // executeSubInstruction

	/**
	 * @return the image of this graphic
	 */
	public Image getItemImage() {
		return this.itemImage;
	}

	/**
	 * <p>
	 * Loads the image described by the given graphic instruction and lets the
	 * base class process the rest.
	 * </p>
	 *
	 * @param instruction
	 *            the instruction
	 * @exception DisplayException
	 */
	@Override
	public void executeInstruction(InstructionBase instruction)
			throws DisplayException {

		this.setInstruction(instruction);
		GraphicData graphicData = (GraphicData) instruction;

		try {
			// Failure to build the wrapped image, for example when the parent pane is not an
			// ItemDrawPanel, is ignored and the image is still loaded.
			imagePosition = graphicData.getImagePosition();
			this.setWrappedImage(new WrappedTextImage(this.imagePosition,
					graphicData.getImgWidth(), graphicData.getImgHeight(),
					((ItemDrawPanel) this.getParentPane()).getParentPanel()
							.getPaneNumber()));
		} catch (Exception e) {
			// ignored
		}
		DataResolver dataResolver = getRootDrawArea().getDataResolver();

		// Get the image as an input stream
		InputStream imageStream = null;
		String imageName = graphicData.getImageName();
		imageStream = dataResolver.getData(imageName);

		// Check image stream
		if (imageStream == null) {
			// A missing image stream stops processing before super.executeInstruction, so
			// sub-instructions are never run.
			getRootDrawArea().fatalError(
					"DataResolver failed to retrieve Image -> " + imageName,
					null);
			return; // Stop processing
		} // if

		// Create Image
		try {
			// Read image data
			byte[] imageData = null;
			imageData = IsetUtil.readAllData(imageStream);
			// Create image
			if (graphicData.getGraphicType() == 1) {
				itemImage = IsetUtil.readBmp(imageData);
			} else if (graphicData.getGraphicType() == 2) {

				// This type is read by image name, not from the bytes read above.
				itemImage = IsetUtil.readSVG(imageName);
			} else {
				itemImage = IsetUtil.readGif(imageData);
			}
		} catch (Exception e) {
			getRootDrawArea().fatalError("Unable to create Image", e);
			return; // Stop processing
		} // try

		// Get image width and height
		ImageIcon icon = new ImageIcon(itemImage);
		// The icon size is taken before super.executeInstruction because sub-instructions size
		// their boxes from iconWidth.
		iconWidth = icon.getIconWidth();
		iconHeight = icon.getIconHeight();

		// Let base class handle the rest
		super.executeInstruction(instruction);

	} // executeInstruction

	/**
	 * Gets the image base line
	 */
	private int getImageBaseLine() {

		int retval = 0;
		GraphicData gi = (GraphicData) getInstruction();

		if (gi != null) {

			retval = gi.getBaseLine() + getZeroOffset();

		}

		return retval;

	} // getImageBaseLine

	/**
	 * Gets the underline type, or -1 if there is no instruction
	 */
	private int getUnderLineType() {

		int retval = -1;
		GraphicData gi = (GraphicData) getInstruction();

		if (gi != null) {
			retval = gi.getNColumnNameUnderLineType();
		}

		return retval;
	} // getUnderLineType

	private int getZeroOffset() {
		// Always 0, because 0 divided by twipsPerPixel is 0.
		return (int) (0 / twipsPerPixel);
	} // getZeroOffset

	/**
	 * Sets the image base line.
	 *
	 * @param baseLine
	 */
	public void setStdImageBaseLine(int baseLine) {

		stdImageBaseLine = baseLine;

	} // setImageBaseLine

	/**
	 * Sets the image height.
	 *
	 * @param imHeight
	 *            height of the image itself
	 */
	public void setImageHeight(int imHeight) {

		imageHeight = imHeight;

	} // setImageHeight

	/**
	 * Gets the image base line.
	 */
	public int getStdImageBaseLine() {

		return stdImageBaseLine;

	} // getStdImageBaseLine

	/**
	 * Height of everything above and including the image.
	 */
	private int getTopHeight() {

		// Stacking order from the top: top spacing, title plus gap, vertical boxes plus gap, then
		// the icon.
		return 0 + getTopSpacing() + getTitleHeight()
				+ getVerticalBoxesHeight() + iconHeight;

	} // getTopHeight

	/**
	 * Height of everything below the image.
	 */
	private int getBottomHeight() {
		return 0 + getDrawObjectsHeight() + getBottomSpacing();

	} // getBottomHeight

	/**
	 * <p>
	 * Gets the ascent for this box. The ascent is the height above the displaye
	 * o the draw area, in twips.
	 * </p>
	 *
	 * @return the ascent
	 */
	@Override
	public int getAscent() {
		int ascentValue = 0;

		// A non-zero standard baseline set from outside takes precedence over the geometry of this
		// graphic.
		if (stdImageBaseLine != 0)
			ascentValue = super.getAscent() - stdImageBaseLine + 2;
		else {
			ascentValue = getTopHeight() - getImageBaseLine() - imageHeight;
			// Clamped at 0 so a baseline below the top content cannot give a negative ascent.
			if (ascentValue < 0)
				ascentValue = 0;
		}

		return ascentValue;
	} // getAscent

	/**
	 * <p>
	 * Gets the descent for this box. The descent is the height below the baseline
	 * the draw area, in twips.
	 * </p>
	 *
	 * @return the descent
	 */
	@Override
	public int getDescent() {
		int desc = getBottomHeight() + getImageBaseLine() + imageHeight
				+ stdImageBaseLine;

		if (desc < 0)
			desc = 0;

		return desc;
	}

	/**
	 * Gets the height of the draw area, which is the ascent plus the descent.
	 *
	 * @return the height
	 */
	@Override
	public int getDrawAreaHeight() {
		return getAscent() + getDescent();
	}

	/**
	 * Sets the available width.
	 */
	@Override
	public void setDrawAreaWidth(int width) {

		setnAvailableWidth(width);
	}

	/**
	 * Gets the width of the draw area.
	 */
	@Override
	public int getDrawAreaWidth() {

		// The widest part plus the left and right margins
		int maxValue = iconWidth;

		// Width is the widest of the icon, the title, the boxes below and the vertical boxes, plus
		// both margins.
		maxValue = Math.max(getTitleWidth(), maxValue);
		maxValue = Math.max(getDrawObjectsMaxWidth(), maxValue);
		maxValue = Math.max(getVerticalBoxesWidth(), maxValue);

		return maxValue + (getLeftMargin() + getRightMargin());

	} // getDrawAreaWidth

	int getTitleWidth() {

		int retVal = 0;

		if (titleDraw != null) {
			retVal = titleDraw.getDrawAreaWidth();
		}
		return retVal;

	} // getTitleWidth

	int getTitleHeight() {

		int height = 0;
		if (titleDraw != null)
			height = titleDraw.getDrawAreaHeight() + gap;
		return height;

	} // getTitleHeight

	int getDrawObjectsMaxWidth() {

		return ItemDrawUtil.getMaxWidthOf(this.getDrawObjects());

	} // getDrawObjectsMaxWidth

	int getVerticalBoxesHeight() {

		int height = 0;
		if (verticalBoxes != null)
			height = ItemDrawUtil.getTotalHeightOf(verticalBoxes) + gap;

		return height;

	} // getVerticalBoxesHeight

	int getVerticalBoxesWidth() {

		int width = 0;
		if (verticalBoxes != null)
			width = ItemDrawUtil.getMaxWidthOf(verticalBoxes);
		return width;

	} // getVerticalBoxesWidth

	int getDrawObjectsHeight() {

		int retVal = ItemDrawUtil.getTotalHeightOf(this.getDrawObjects());
		// The gap is added only when there are boxes below the image.
		if (retVal > 0)
			retVal += gap;

		return retVal;

	} // getDrawObjectsHeight

	/**
	 * <p>
	 * Determines if the point given is inside of the draw area.
	 * </p>
	 *
	 * @param pos
	 *            the position in the parent draw area
	 * @return true if the point is inside of the draw area
	 */
	@Override
	public boolean containsPointInsideData(Point pos) {

		return getGraphBounds().contains(pos);
	} // containsPointInsideData

	// ................................................................
	// Overriden methods from base class

	/**
	 * <p>
	 * Draw the item.
	 * </p>
	 *
	 * @param screen
	 *            the display device
	 */
	@Override
	public void draw(Graphics screen) {

		// Check if the draw area is visible
		if (!canDraw())
			return;

		if (!isTransparent()) {
			drawBox((InstructionBox) this.getInstruction(), screen);
		}

		// position of the top-left corner of this object
		int y = getImageBaseLine() - getTopHeight();

		// Clamped so content never starts above the draw area's start point.
		if (y < 0)
			y = 0;

		int xBase = getPtStartPoint().y + y;

		// Add left margin
		int x = getPtStartPoint().x + getLeftMargin();

		// When the order must match the image, the recorded source image point replaces the
		// computed position.
		if (this.isOrderMatchImage()) {

			x = this.getSourceImagePoints().x;
			xBase = this.getSourceImagePoints().y;
		}

		xBase += getTopSpacing();

		// The title is centered within the width between the margins
		int availableWidth = getDrawAreaWidth() - getLeftMargin()
				- getRightMargin();

		// draw the title
		if (titleDraw != null) {
			titleDraw.setStartPoint(
					x + ((availableWidth - getTitleWidth()) / 2), xBase);
			titleDraw.draw(screen);
			xBase += getTitleHeight();
		} // if titleDraw

		// Draw vertical boxes
		if (verticalBoxes != null) {
			drawBoxes(verticalBoxes, x, xBase, screen);
			xBase += getVerticalBoxesHeight();
		}

		// Now, draw the image
		startPoint.y = xBase;
		try {
			// Placement needs the parent pane; an exception here leaves x unchanged.
			if (imagePosition == LEFT_ALIGN)
				x = super.getLeftMargin() + 10;
			else if (imagePosition == RIGHT_ALIGN)
				x = getParentPane().getWidth() - getDrawAreaWidth() - 10;
		} catch (Exception e) {
			// ignored
		}
		startPoint.x = x;

		if (!this.isInvertColor()) {

			if(super.getWrappedImage()!=null)
			super.getWrappedImage().setStartHeight(xBase);
			screen.drawImage(getItemImage(), x, xBase, this.getParentPane());
			screen.setColor(this.getParentPane().getForeground());
			if (getUnderLineType() != -1) {
				FontMetrics fm = this.getParentPane().getFontMetrics(
						this.getParentPane().getFont());
				// The result is unused; the underline is drawn at the draw area height below the
				// image top.
				getUnderLineDescent(fm);

				screen.drawLine(x, xBase + getDrawAreaHeight(), x
						+ availableWidth, xBase + getDrawAreaHeight());
			}
		} else {
			screen.drawImage(getInvertedImage(), x, xBase, this.getParentPane());
		}

		xBase = xBase + iconHeight + gap;
		// Boxes below are drawn at the image x, which may include the left/right placement shift.
		drawBoxes(this.getDrawObjects(), x, xBase, screen);

	} // draw

	/**
	 * Returns the descent used for the underline of the given type.
	 *
	 * @param fm
	 *            the font metrics of the parent pane
	 *
	 * @return the underline descent
	 */
	private int getUnderLineDescent(FontMetrics fm) {
		int retValue = 0;

		switch (((GraphicData) this.getInstruction())
				.getNColumnNameUnderLineType()) {

		case UNDERLINE_LOWER:
			retValue = fm.getDescent();
			break;
		case UNDERLINE_LOWER_1:
			retValue = fm.getDescent() + 1;
			break;
		default:
			retValue = 1;

		}

		return retValue;
	}

	/**
	 * Draws the vector of boxes
	 *
	 * @param boxes
	 * @param x
	 * @param y
	 * @param screen
	 */
	private void drawBoxes(Vector<BoxDraw> boxes, int x, int y, Graphics screen) {

		for (BoxDraw bdraw : boxes) {
			switch (bdraw.getDrawAreaAlignment()) {
			case CENTER_ALIGN:
				// centered under the image
				bdraw.setStartPoint(x
						+ ((iconWidth - bdraw.getDrawAreaWidth()) / 2), y);
				break;

			case RIGHT_ALIGN:
				// aligned to the right edge of the image
				bdraw.setStartPoint(
						x + ((iconWidth - bdraw.getDrawAreaWidth())), y);
				break;

			default:
				// LEFT is default.
				bdraw.setStartPoint(x, y);
				break;
			} // switch

			bdraw.draw(screen);
			y += bdraw.getDrawAreaHeight();
		}

	} // drawBoxes

} // class GraphicDraw
