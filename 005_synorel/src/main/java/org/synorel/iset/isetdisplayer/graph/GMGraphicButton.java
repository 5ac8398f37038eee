/*
 * Draws and drives a clickable AWT component made of an optional image, an optional text label, an
 * optional 3D border and, for a toggle button in its toggled state, black triangle markers at both
 * ends. Every constructor goes through init, which stores the settings, sizes the component
 * through setDimensions and registers the component as its own mouse listener. Each button leaves
 * init disabled, so mouse input is ignored until setEnabled(true) is called. The mouse handlers
 * update the shared mPressed, mSelected and mToggled flags and call repaint, and paint reads those
 * flags to choose the border style and the markers. A release that ends a press still inside the
 * bounds flips the toggle state and notifies the listeners added through addActionListener.
 */
package org.synorel.iset.isetdisplayer.graph;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;

import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A graphical button. This class creates a button that combines the interface
 * of a AWT/Swing button with a graphic. The button can be a toggle button
 * where black arrow pointers (triangles) toggle on/off on the left and right sides of the button.
 * The <code>GMGraphicButton</code> may also contain a text label.
 */
public class GMGraphicButton extends Component
		implements MouseListener, MouseMotionListener {
	/**
	 * Loads the image from a class path resource name and shows no label, so labelColor stays
	 * null.
	 */
	public GMGraphicButton(JPanel mApplet_, String buttonImageName_,
			boolean isToggleBtn_) {
		init(mApplet_, buttonImageName_, null, null, isToggleBtn_);
	}

	/**
	 * Same as the first constructor, but the label is drawn in labelColor_ while enabled and in
	 * the color from disabledColor while disabled.
	 */
	public GMGraphicButton(JPanel mApplet_, String buttonImageName_,
			String labelText_, Color labelColor_, boolean isToggleBtn_) {
		init(mApplet_, buttonImageName_, labelText_, labelColor_, isToggleBtn_);
	}

	/**
	 * Takes an image already in memory. It is stored before init so that the sizing inside
	 * setLabelText measures it. Unlike setImageFromSource, nothing waits here for the image to
	 * load, and Image.getWidth returns -1 while the width is still unknown.
	 */
	public GMGraphicButton(JPanel mApplet_, Image buttonImage_,
			String labelText_, Color labelColor_, boolean isToggleBtn_) {
		setImage(buttonImage_);
		init(mApplet_, null, labelText_, labelColor_, isToggleBtn_);
		setDimensions();
	}

	protected void init(JPanel mApplet_, String buttonImageName_, String labelText_,
			Color labelColor_, boolean mToggle_) {
		mApplet = mApplet_;
		mToggle = mToggle_;
		if (buttonImageName_ != null) {
			setImageFromSource(buttonImageName_);
		}
		// setLabelText also recomputes the size, so every constructor ends with the component
		// sized to its image and label.
		setLabelText(labelText_);
		setLabelColor(labelColor_);
		addMouseMotionListener(this);
		addMouseListener(this);
		// A Component starts enabled, so this call always changes the state and repaints; callers
		// must enable the button before clicks have any effect.
		setEnabled(false);
	}


	/**
	 * Loads the image of the given class path resource name, waits for it, then resizes. If the
	 * resource is missing, the error is logged, not thrown, and the image stays as it was.
	 */
	public void setImageFromSource(String buttonImageName_) {
		mWidth = 24;
		mHeight = 23;
		try {
			mButtonImage = Toolkit.getDefaultToolkit().getImage(getClass().getResource(buttonImageName_));
			// Wait for the button image to finish loading
			MediaTracker tracker = new MediaTracker(this);
			tracker.addImage(mButtonImage, 0);
			try {
				// Blocking here lets setDimensions read the real width and height instead of -1.
				tracker.waitForID(0);
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Throwable td) {
			logger.error("GraphicButton Exception: " + td.getMessage());
		}
		setDimensions();
	}

	/**
	 * The size is not recomputed here, so a new image of a different size keeps the old dimensions
	 * until setLabelText or setImageFromSource runs.
	 */
	public void setImage(Image mButtonImage_) {
		mButtonImage = mButtonImage_;
	}

	public void setLabelText(String labelText_) {
		labelText = labelText_;
		setDimensions();
	}

	public void setLabelColor(Color labelColor_) {
		labelColor = labelColor_;
		// disabledColor always returns gray, so the disabled label color does not depend on
		// labelColor_.
		labelDisabledColor = disabledColor(labelColor_);
	}

	@Override
	public void setBackground(Color mBackgroundColor_) {
		// paint fills the background from this field rather than from the component's own
		// background, so both are set together; the field starts out white.
		mBackgroundColor = mBackgroundColor_;
		super.setBackground(mBackgroundColor);
	}

	public void setDrawBorders(boolean mDrawBorders_) {
		mDrawBorders = mDrawBorders_;
	}

	// this eliminates erasing the previous image.
	@Override
	public void update(Graphics g_) {
		this.paint(g_);
	}

	@Override
	public void paint(Graphics g_) {
		Graphics2D g2d = (Graphics2D) g_;
		Rectangle r = g_.getClipBounds();
		int borderW;
		int x;
		int y;
		int x0;
		int[] ix;
		int[] iy;
		int xv;
		int yv;
		// The border spans at least the image, the gap, the label and two paddings, and it widens
		// to the clip width minus both markers and both paddings. Example: an image 20 wide and a
		// label 30 wide give 20+4+30+8 = 62, while a clip 100 wide gives 100-(24+8) = 68, so
		// borderW is 68.
		borderW = Math.max(mImgWidth + K_X_BORDER_WIDTH
				+ mLabelWidth + (2 * K_PADDING), r.width - (2 * K_MARKER_WIDTH + 2 * K_PADDING));
		// This is the right marker position when no border is drawn: 12+4+68+4 = 88 in the example
		// above.
		x0 = K_MARKER_WIDTH + K_PADDING + borderW + K_X_BORDER_WIDTH;
		// The clip may cover only part of the component, so the filled and centered area is
		// widened to at least the full size.
		r.width = Math.max(r.width, getSize().width);
		r.height = Math.max(r.height, getSize().height);
		g_.setColor(mBackgroundColor);
		g_.fillRect(r.x, r.y, r.width, r.height);
		yv = 0;
		FontMetrics fm = g_.getFontMetrics();
		if (mPressed)
			yv++;
		// Centers the mWidth by mHeight content box inside the painted area. When that area equals
		// the preferred size and the button is not pressed, x and y are both 4; a pressed button
		// shifts them by one pixel.
		x = K_X_BORDER_WIDTH + yv + ((r.width - mWidth) / 2);
		y = K_Y_BORDER_HEIGHT + yv + ((r.height - mHeight) / 2);
		// The border appears while the button is pressed, while the mouse highlights it
		// (mSelected), or after setDrawBorders(true).
		if (mPressed || mSelected || mDrawBorders) {
			x0 = K_MARKER_WIDTH + K_PADDING;
			xv = x0;
			g_.setColor(Color.gray);
			// The border is raised when the button is not pressed and sunken when it is pressed,
			// with a white outline one pixel inside the gray one.
			g_.draw3DRect(xv, 0, borderW - 1, r.height - 2, !mPressed);
			g_.setColor(Color.white);
			g_.draw3DRect(xv + 1, 1, borderW - 3, r.height - 4, !mPressed);
			// The right marker is placed just past the border, at the same place with or
			// without a border.
			x0 = xv + borderW + K_X_BORDER_WIDTH;
		}
		// The left marker is a triangle at the left edge pointing right, K_MARKER_WIDTH wide and
		// K_MARKER_HEIGHT tall.
		if (mToggle && mToggled) {
			ix = new int[3];
			iy = new int[3];
			ix[0] = 0;
			ix[1] = 0;
			ix[2] = K_MARKER_WIDTH;
			iy[0] = y;
			iy[1] = y + K_MARKER_HEIGHT;
			iy[2] = y + (K_MARKER_HEIGHT / 2);
			g_.setColor(Color.black);
			g_.fillPolygon(ix, iy, 3);
		}
		yv = 0;
		xv = x + K_MARKER_WIDTH + K_X_BORDER_WIDTH;
		if (mButtonImage != null) {
			// mImageVertOffset centers an image that is shorter than the label or the marker;
			// passing this as the observer lets the component repaint as image data arrives.
			g_.drawImage(mButtonImage, xv, y + mImageVertOffset, this);
			xv += mImgWidth + K_X_BORDER_WIDTH;
		}
		if (labelText != null) {
			if (isEnabled())
				g_.setColor(labelColor);
			else
				g_.setColor(labelDisabledColor);
			// Draws the label as a glyph vector with antialiasing on and fractional metrics off,
			// placing its baseline one font ascent below the content top y.
			g2d.drawGlyphVector(
					g_.getFont().createGlyphVector(
							new FontRenderContext(g2d.getTransform(), true,
									false), labelText), xv,
					(y + yv + fm.getAscent()));
			xv += mLabelWidth + K_X_BORDER_WIDTH;
		}
		// The right marker is a triangle pointing left, starting at x0.
		if (mToggle && mToggled) {
			ix = new int[3];
			iy = new int[3];
			ix[0] = x0;
			ix[1] = x0 + K_MARKER_WIDTH;
			ix[2] = x0 + K_MARKER_WIDTH;
			iy[0] = y + (K_MARKER_HEIGHT / 2);
			iy[1] = y;
			iy[2] = y + K_MARKER_HEIGHT;
			g_.setColor(Color.black);
			g_.fillPolygon(ix, iy, 3);
		}
	} // end of paint method

	@Override
	public Dimension getPreferredSize() {
		// Preferred and minimum size are the same, both taken from mWidth and mHeight as set by
		// setDimensions.
		return getMinimumSize();
	}

	@Override
	public Dimension getMinimumSize() {
		Dimension d;
		d = new Dimension(mWidth, mHeight);
		return d;
	}

	/**
	 * When highlights are off, mouseEntered and mouseExited do nothing, so hovering never draws
	 * the border.
	 */
	public void setDoHighlights(boolean mDoHighlights_) {
		mDoHighlights = mDoHighlights_;
	}

	public boolean getDoHightlights() {
		return mDoHighlights;
	}

	@Override
	public void setEnabled(boolean mEnabled_) {
		// Repaints only on a real change; the label color depends on this state.
		if (isEnabled() != mEnabled_) {
			super.setEnabled(mEnabled_);
			repaint();
		}
	}

	public void setPressed(boolean mPressed_) {
		// Sets the pressed look without firing an action event; only mouseReleased notifies
		// listeners.
		if (mPressed != mPressed_) {
			mPressed = mPressed_;
			repaint();
		}
	}

	public boolean isPressed() {
		return mPressed;
	}

	public void setToggled(boolean mToggled_) {
		if (mToggled != mToggled_) {
			mToggled = mToggled_;
			repaint();
		}
	}

	public boolean isToggled() {
		return mToggled;
	}

	public void setActionCommand(String btnLabel_) {
		// This string becomes the command of every ActionEvent fired on release, and it is null
		// until set.
		this.actionCommand = btnLabel_;
	}

	public void addActionListener(ActionListener l) {
		// AWTEventMulticaster chains the listeners into one object, so a single actionPerformed
		// call reaches each of them.
		mActionListener = AWTEventMulticaster.add(mActionListener, l);
		enableEvents(16);
	}

	public void removeActionListener(ActionListener l) {
		// Removing the last listener leaves mActionListener null, which mouseReleased checks
		// before firing.
		mActionListener = AWTEventMulticaster.remove(mActionListener, l);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		e.consume();
		if (!isEnabled())
			return;
		mPressed = true;
		repaint();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		e.consume();
		if (!isEnabled())
			return;
		// Fires only if mPressed is still set. A press that was dragged outside the bounds clears
		// mPressed, so releasing it there fires nothing.
		if (mPressed) {
			// Toggling buttons...
			if (!mToggle) {
				mPressed = false;
			} else {
				// The toggled state flips before the listeners run, so they see the new state.
				mToggled = !mToggled;
				mPressed = false;
			}
			repaint();
			if (mActionListener != null) {
				mActionListener.actionPerformed(new ActionEvent(this,
						ActionEvent.ACTION_PERFORMED, actionCommand));
			}
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		// Hover highlighting sets mSelected, which makes paint draw the raised border.
		if (!mDoHighlights || !isEnabled())
			return;
		mSelected = true;
		repaint();
	}

	@Override
	public void mouseExited(MouseEvent e) {
		if (!mDoHighlights || !isEnabled())
			return;
		mSelected = false;
		repaint();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		e.consume();
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (!isEnabled())
			return;
		// The bounds use the preferred size and include the edges: with mWidth 94, x = 94 counts
		// as inside and x = 95 as outside.
		if (e.getX() > mWidth || e.getX() < 0 || e.getY() > mHeight
				|| e.getY() < 0) {
			if (mPressed) {
				mPressed = false;
				repaint();
			}
		} else {
			// Dragging back inside restores the pressed look, so a release there still fires.
			if (!mPressed) {
				mPressed = true;
				repaint();
			}
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {
	}

	/**
	 * Derives mWidth, mHeight and mImageVertOffset from the sizes of the image and the label, then
	 * applies them with setSize.
	 */
	protected void setDimensions() {
		if (mButtonImage != null) {
			mImgWidth = mButtonImage.getWidth(this);
			mImgHeight = mButtonImage.getHeight(this);
		} else
			mImgWidth = mImgHeight = 0;

		// The font is reset to 12-point plain Dialog on every call, replacing any font set
		// earlier.
		Font f = new Font("Dialog", Font.PLAIN, 12);
		this.setFont(f);

		if (labelText != null) {
			FontMetrics fm = getFontMetrics(f);
			mLabelWidth = fm.stringWidth(labelText);
			mLabelHeight = fm.getHeight();
		} else
			mLabelWidth = mLabelHeight = 0;
		// Width is two markers, two paddings, the image, one gap, the label and two more paddings:
		// an image of 20 and a label of 30 give 24+8+20+4+30+8 = 94.
		mWidth = (2 * K_MARKER_WIDTH) + (2 * K_PADDING) + mImgWidth
				+ K_X_BORDER_WIDTH + mLabelWidth + (2 * K_PADDING);
		// Height is the tallest of the marker (12), the image and the label, plus a gap above and
		// below: an image of 16 and a label of 15 give 16+8 = 24.
		mHeight = Math.max(K_MARKER_HEIGHT, Math.max(mImgHeight, mLabelHeight))
				+ (2 * K_Y_BORDER_HEIGHT);
		// An image 8 tall beside a label 15 tall gets an offset of (15-8)/2 = 3.
		mImageVertOffset = (Math.max(Math.max(mImgHeight, mLabelHeight),
				K_MARKER_HEIGHT) - mImgHeight) / 2;
		setSize(mWidth, mHeight);
	}

	/**
	 * Builds mDisabledImage by redrawing the button image with each pixel that differs from
	 * mBackgroundColor replaced by disabledColor. Component.createImage returns null while the
	 * component is not displayable, so this must run after the button is shown.
	 */
	protected void createDisabledImage() {
		Color backgroundColor;
		Color pixelColor;
		Color colorOut;
		int[] pixels;
		PixelGrabber pg;
		int p;
		int h;
		int w;
		mDisabledImage = createImage(mButtonImage.getWidth(null),
				mButtonImage.getHeight(null));
		pixels = new int[mWidth * mWidth];
		pg = new PixelGrabber(mButtonImage, 0, 0, mWidth, mHeight, pixels, 0,
				mWidth);
		try {
			pg.grabPixels();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if ((pg.getStatus() & ImageObserver.ABORT) == 0) {
			p = pixels[0];
			backgroundColor = new Color(pixels[0]);
			// h and w are the row and column of the current pixel
			Graphics ig = mDisabledImage.getGraphics();
			ig.drawImage(mButtonImage, 0, 0, this);

			for (h = 0; h < mHeight; h++) {
				for (w = 0; w < mWidth; w++) {
					p = w + (h * mWidth);
					// new Color(int) sets alpha to 255, so the comparison is made against opaque
					// colors only.
					pixelColor = new Color(pixels[p]);
					if (!pixelColor.equals(mBackgroundColor)) {
						colorOut = disabledColor(pixelColor);
						ig.setColor(colorOut);
					} else {
						ig.setColor(pixelColor);
					}
					ig.drawLine(w, h, w, h);
				}
			}
			ig.dispose();
		}
	}

	/**
	 * Always returns gray, whatever the input; a subclass can override it to shade disabled labels
	 * and images differently.
	 */
	protected Color disabledColor(Color color_) {
		return Color.gray;
	}

	/**
	 * Pixel sizes shared by paint and setDimensions: the gaps beside the image and the label, the
	 * marker triangle size and the padding.
	 */
	protected static final int K_X_BORDER_WIDTH = 4;
	
	protected static final int K_Y_BORDER_HEIGHT = 4;
	
	protected static final int K_MARKER_WIDTH = 12;
	
	protected static final int K_MARKER_HEIGHT = 12;
	
	protected static final int K_PADDING = 4;
	private JPanel mApplet;
	private static final Logger logger = LoggerFactory.getLogger(GMGraphicButton.class);
	
	protected Color mBackgroundColor = Color.white;
	protected boolean mDrawBorders;
	protected boolean mPressed;
	protected boolean mSelected;
	/**
	 * These are the preferred size from setDimensions, and mouseDragged also uses them as its
	 * bounds.
	 */
	protected int mWidth;
	protected int mHeight;
	protected int mImgWidth;
	protected int mImgHeight;
	protected int mImageVertOffset;
	protected int mLabelWidth;
	protected int mLabelHeight;
	protected Image mButtonImage;
	protected String labelText;
	
	protected Color labelColor;
	
	protected Color labelDisabledColor;
	
	protected String actionCommand;
	/**
	 * Grayed-out copy of the button image, built by createDisabledImage.
	 */
	private Image mDisabledImage;
	private ActionListener mActionListener;
	/**
	 * Markers are drawn only when mToggle and mToggled are both true; mouse clicks flip mToggled
	 * only when mToggle is set.
	 */
	private boolean mToggle;
	private boolean mToggled;
	/**
	 * Hover highlighting stays on until setDoHighlights(false) is called.
	 */
	private boolean mDoHighlights = true;


	private static final long serialVersionUID = -2881411820473302455L;
}
