package org.synorel.iset.isetdisplayer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;

import org.synorel.iset.instructionset.GridChoiceCell;
import org.synorel.iset.instructionset.InstructionBase;

/**
 * A selectable cell of a choice grid, drawn as an oval or as an indicator
 * depending on its instruction.
 */

public class GridCell extends BaseCell implements ToggleState {
	private int cellId;
	private boolean selected;

	/**
	 * The fonts, polygon arrays and stroke are static and shared by every cell; setBaseFont must
	 * be called before any cell is sized or drawn.
	 */
	private static Font baseFont;

	private static Font boldFont;

	private static int[] polygonXs;

	private static int[] polygonYs;

	private static BasicStroke stroke;

	private Ellipse2D ovalShape;

	/**
	 * Constructor of the grid cell.
	 *
	 * @param offsetAdjust
	 *            the offset of this grid cell.
	 *
	 * @throws DisplayException
	 *             if there is an error in the display unit
	 */
	GridCell(final int offsetAdjust) throws DisplayException {
		super(offsetAdjust);
	}

	/**
	 * Returns the draw area width, which is the basic shape width plus the
	 * margins.
	 *
	 * @return the width of the draw area
	 */
	@Override
	public int getDrawAreaWidth() {
		return getShapeWidth() + getLeftMargin() + getRightMargin();
	}

	@Override
	public int getDrawAreaHeight() {
		return getShapeHeight() + getTopSpacing() + getBottomSpacing();
	}

	/**
	 * Checks if the basic shape contains the point.
	 *
	 * @param pos
	 *            the position in the grid
	 * @return true if the basic shape contains the given point
	 */
	public boolean containsPoint(final Point pos) {
		if (((GridChoiceCell) (Object) getInstruction()).isOval()) {
			// The oval shape exists only after the first draw, so before that no point hits an
			// oval cell.
			return (ovalShape != null) ? ovalShape.contains(pos.x, pos.y)
					: false;
		} else {
			return getBounds().contains(pos);
		}
	}

	/**
	 * Sets the based font for the intermediate canvas and derives bold style
	 * font from basefont.
	 *
	 * @param font
	 *            the font that is used as basefont
	 */
	static void setBaseFont(final Font font) {
		// the base font for the whole grid.
		baseFont = font;
		// should be different, so we derive it from the base font.
		boldFont = baseFont
				.deriveFont(Font.BOLD, baseFont.getSize() * 1.3f);
	}

	/**
	 * Checks if the grid cell can be toggled. The cell should be selectable to
	 * be toggled.
	 *
	 * @return true if the cell can be toggled
	 */
	public boolean canChangeState() {
		// this cell can change only if it is selectable
		if (((GridChoiceCell) (Object) getInstruction()).getSelectability()
				== SELECTABLE) {
			return true;

		} else {
			return false;
		}
	}

	/**
	 * Gets the basic shape width of the cell, which may vary and is based on
	 * the style attribute grid_indicator_type.
	 *
	 * @return the width of basic shape
	 */
	public int getShapeWidth() {
		int shapeWidth = 0;
		GridChoiceCell cell = (GridChoiceCell) (Object) getInstruction();
		FontMetrics fm = getParentPane().getFontMetrics(baseFont);
		if (cell.isOval()) {
			// An oval is 1.5 times as wide as it is tall, e.g. height 20 gives width 30.
			return getShapeHeight() * 3 / 2; /*
													 * Or it is better to keep
													 * the width and height of
													 * the original ellipse in
													 * case of scaling the
													 * shape.
													 */
		}
		switch (cell.getIndicatorType()) {
		case CELL_CHECK_MARK:
			shapeWidth = fm.getMaxAscent() + fm.getMaxDescent()
					+ fm.getLeading();
			break;
		case CELL_X:
			// bold font is used for drawing a X letter for the box style, so the
			// width will be a little bit wider than the based font.
			shapeWidth = getParentPane()
					.getFontMetrics(boldFont).charWidth('X');
			break;
		// This indicator type and unknown types have zero size, so only margins and spacing
		// remain.
		case CELL_FILL:
			break;
		default:
			break;
		}
		return shapeWidth;
	}

	/**
	 * Gets the basic shape height of the grid cell, which may vary and is based
	 * on the style attribute grid_indicator_type.
	 *
	 * @return the height of basic shape
	 */
	public int getShapeHeight() {
		int shapeHeight = 0;
		GridChoiceCell cell = (GridChoiceCell) (Object) getInstruction();
		FontMetrics fm = getParentPane().getFontMetrics(baseFont);

		if (cell.isOval()) {
			return fm.getMaxAscent() + fm.getMaxDescent() + fm.getLeading();
		}
		switch (cell.getIndicatorType()) {
		case CELL_CHECK_MARK:
			shapeHeight = fm.getMaxAscent() + fm.getMaxDescent()
					+ fm.getLeading();
			break;
		case CELL_X:
			shapeHeight = getParentPane().getFontMetrics(boldFont).getHeight();
			break;
		case CELL_FILL:
			break;
		default:
			break;
		}
		return shapeHeight;
	}

	/**
	 * Executes the given instruction.
	 *
	 * @param instruction
	 *            the instruction
	 * @throws DisplayException
	 *             if there is an error in the display unit
	 */
	@Override
	public void executeInstruction(final InstructionBase instruction)
			throws DisplayException {

		setInstruction(instruction);
		// Only this selectability value starts the cell selected; the toggle methods below change
		// state only for the selectable value.
		selected = (((GridChoiceCell) (Object) instruction).getSelectability()
				== PRESELECTED) ? true
						: false;
		executeSubInstructions(instruction.getInstructionData());
	}

	/**
	 * Toggles the cell state.
	 */
	@Override
	public void toggleState() {
		if (canChangeState()) {
			selected = !selected;
		}
	}

	/**
	 * Get the state of the cell which indicates if the cell is selected.
	 *
	 * @return true if the cell is selected
	 */
	@Override
	public boolean getState() {
		return selected;
	}

	/**
	 * Set the state of the cell, which implement the interface ToggleState.
	 *
	 * @param state
	 *            the selection state of the cell, true is selected.
	 */
	@Override
	public void setState(final boolean state) {
		if (canChangeState()) {
			this.selected = state;
		}
	}

	/**
	 * Get the cell ID, taken from the numeric id of the cell's instruction.
	 *
	 * @return the cell id
	 */
	@Override
	public int getId() {
		return ((GridChoiceCell) (Object) getInstruction()).getNumericID();
	}

	/**
	 * Sets the cell Id.
	 *
	 * @param cellId
	 *            the Id of the cell.
	 */
	@Override
	public void setId(final int cellId) {
		this.cellId = cellId;
	}

	/**
	 * Applies quality rendering hints to the Graphics2D environment.
	 *
	 * @param g2d
	 *            the graphics2D environment
	 */
	private void applyRenderingHints(final Graphics2D g2d) {
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_DITHERING,
				RenderingHints.VALUE_DITHER_ENABLE);
		g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
				RenderingHints.VALUE_STROKE_PURE);
	}

	/**
	 * Draws the grid cell, the basic shape is based on the style attribute
	 * grid_indicator_type.
	 *
	 * @param screen
	 *            the display device
	 */
	@Override
	public void draw(final Graphics screen) {
		Graphics stateGraphics;// the configurabe graphics for drawing on the
								// intermediate canvas
		GridChoiceCell cell = (GridChoiceCell) (Object) getInstruction();
		// Cells with this selectability value are not drawn at all.
		if ((cell.getSelectability() == NOT_SELECTABLE)) {
			return;
		}

		FontMetrics fm = getParentPane().getFontMetrics(baseFont);
		int shapeWidth = getShapeWidth();
		int shapeHeight = getShapeHeight();
		// draw point under which the cell is toggled or drawn
		int drawPointX = getPtStartPoint().x + (getCellWidth() - shapeWidth)
				/ 2;
		int drawPointY = getPtStartPoint().y
				+ (getCellHeight() - shapeHeight) / 2;

		if (cell.isEmpty()) {
			switch (cell.getIndicatorType()) {
			case CELL_CHECK_MARK:
				// painting only when the cell is selected.
				if (selected) {
					// use the difference between height and width for painting
					// the polygon
					int diff = 4;
					// The arrays are shared across all cells and overwritten on every draw, so
					// they are valid only during this call.
					if ((polygonXs == null) || (polygonYs == null)) {
						polygonXs = new int[6];
						polygonYs = new int[6];
					}

					polygonXs[5] = drawPointX;
					polygonXs[0] = polygonXs[5];
					polygonXs[4] = (int) (shapeWidth * 0.3) + drawPointX;
					polygonXs[1] = polygonXs[4];
					polygonXs[3] = shapeWidth + drawPointX;
					polygonXs[2] = polygonXs[3];

					// Y values are computed from shapeWidth rather than shapeHeight, e.g. width 16
					// puts the left point 8 below the top.
					polygonYs[0] = drawPointY + 1 * shapeWidth / 2;
					polygonYs[1] = drawPointY + shapeWidth - diff;
					polygonYs[2] = drawPointY;
					polygonYs[3] = polygonYs[2] + diff;
					polygonYs[4] = polygonYs[1] + diff;
					polygonYs[5] = polygonYs[0] + diff;
					// renders the graphics2D for better quality.
					stateGraphics = screen.create();
					applyRenderingHints((Graphics2D) stateGraphics);
					stateGraphics.setColor(cell.getSelectColor());
					Polygon markShape = new Polygon(polygonXs, polygonYs,
							polygonXs.length);

					// The shared stroke is created once by whichever branch runs first, so its cap
					// style depends on the first cell drawn.
					if (stroke == null) {
						stroke = new BasicStroke(1, BasicStroke.CAP_SQUARE,
								BasicStroke.JOIN_ROUND);
					}
					stateGraphics.setColor(cell.getSelectColor());
					Stroke dynamicStroke = ((Graphics2D) stateGraphics)
							.getStroke();
					((Graphics2D) stateGraphics).setStroke(stroke);
					((Graphics2D) stateGraphics).fill(markShape);

					((Graphics2D) stateGraphics).setStroke(dynamicStroke);

					stateGraphics.dispose();
				}
				break;
			case CELL_X:
				if (selected) {
					screen.setColor(cell.getSelectColor());

					FontMetrics fontMetrics = getParentPane()
							.getFontMetrics(boldFont);
					screen.setFont(boldFont);
					// drawString takes the baseline, so the ascent is added to put the glyph's top
					// at drawPointY.
					screen.drawString("X", drawPointX,
							drawPointY + fontMetrics.getAscent());
				}
				break;
			case CELL_FILL:
				if (selected) {
					screen.setColor(cell.getSelectColor());
				} else {
					screen.setColor(cell.getUnselectColor());
				}
				screen.fillRect(getPtStartPoint().x, getPtStartPoint().y,
						getCellWidth(), getCellHeight());
				break;
			default:
				break;
			}
		} else {

			if (stroke == null) {
				stroke = new BasicStroke(1, BasicStroke.CAP_ROUND,
						BasicStroke.JOIN_ROUND);
			}

			stateGraphics = screen.create();
			applyRenderingHints((Graphics2D) stateGraphics);

			// The ellipse is created at the first draw and its position and size are updated on
			// every later draw.
			if (ovalShape == null) {
				ovalShape = new Ellipse2D.Double(
						drawPointX, drawPointY, shapeWidth, shapeHeight);
			} else {
				ovalShape.setFrame(drawPointX, drawPointY, shapeWidth, shapeHeight);
			}
			if (selected) {
				stateGraphics.setColor(cell.getSelectColor());
			} else {
				stateGraphics.setColor(cell.getUnselectColor());
			}

			((Graphics2D) stateGraphics).fill(ovalShape);
			((Graphics2D) stateGraphics).setStroke(stroke);

			// The oval is filled first and then outlined in black, so the outline stays visible
			// over the fill.
			stateGraphics.setColor(Color.black);
			((Graphics2D) stateGraphics).draw(ovalShape);
			stateGraphics.dispose();
		}
	}
}
