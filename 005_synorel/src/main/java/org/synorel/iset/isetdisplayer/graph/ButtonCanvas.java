package org.synorel.iset.isetdisplayer.graph;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A canvas that draws an image and/or a text label.
 */

public class ButtonCanvas extends Canvas {
    private static final long serialVersionUID = 567516899987644422L;

    // image alignments
    public static final int ORIGINAL = 1;
    public static final int CENTER = 2;
    public static final int FULL = 3;
    
    /**
     * Text alignments. paint tests only LEFT_ALIGNMENT, so any other value centres the label.
     */
    public static final int LEFT_ALIGNMENT = 1;
    public static final int CENTER_ALIGNMENT = 2;
    public static final int RIGHT_ALIGNMENT = 3;

    private MediaTracker tracker;

    private Image image;

    private String label;

    private Font labelFont = new Font("SansSerif", Font.BOLD, 12);

    private Color labelColor = Color.yellow;

    private int alignment = CENTER;

    private int textAlignment = CENTER_ALIGNMENT;

    /**
     * Every image constructor leaves this true. Only the text-only constructor clears it, and
     * paint and getPreferredSize branch on it.
     */
    private boolean imageMode = true;

    private static final Logger logger = LoggerFactory.getLogger(ButtonCanvas.class);  

    /**
     * Creates a text-only button with no image
     */

    public ButtonCanvas(String label, int width, int height, int textAlignment) {
        super();
        this.label = label;
        this.textAlignment = textAlignment;
        imageMode = false;

        // A text-only button has no image to size from, so it takes an explicit size, which
        // getPreferredSize then returns.
        setSize(width, height);
    }

    /**
     * Create with image and no label
     */

    public ButtonCanvas(String imageName, int alignment) {
        super();
        setImageAndWait(loadImage(imageName));
        this.alignment = alignment;
    }

    /**
     * Create with image and label
     */

    public ButtonCanvas(String label, String imageName, int alignment) {
        super();

        this.label = label;
        setImageAndWait(loadImage(imageName));
        this.alignment = alignment;
    }

    /**
     * Create with image and no label
     */

    public ButtonCanvas(Image image, int alignment) {
        super();
        setImageAndWait(image);
        this.alignment = alignment;
    }

    /**
     * Create with image and label
     */

    public ButtonCanvas(String label, Image image, int alignment) {
        super();
        this.label = label;

        setImageAndWait(image);
        this.alignment = alignment;
    }

    /**
     * Initializes the image and waits for the image to load before returning
     */

    private void setImageAndWait(Image image) {
        this.image = image;
        // waitForAll blocks the calling thread until the image has loaded or failed, so paint and
        // getPreferredSize can read its width and height. If the wait is interrupted, the message
        // is printed and the caller carries on anyway.
        tracker = new MediaTracker(this);
        tracker.addImage(image, 0);
        try {
            tracker.waitForAll();
        } catch (InterruptedException e) {
            System.err.println("Image loading interrupted: " + e);
        }
    }

    /**
     * Load the image from a class path resource; returns null on failure
     */

    private Image loadImage(String imageName) {
        Image image = null;
        try {
            // A missing resource makes toLoad null. The resulting exception is caught below, so
            // the method returns null instead of throwing.
            InputStream toLoad = getClass().getResourceAsStream(imageName);
            byte[] data = new byte[toLoad.available()];
            for (int x = 0, sz = toLoad.available(); x < sz; x++)
                data[x] = (byte) toLoad.read();
            image = Toolkit.getDefaultToolkit().createImage(data);
        } catch (Exception e) {
            logger.info("Image could not be loaded " + e.getMessage());
            return null;
        }

        return image;
    }

    /**
     * Paint the image, if any, and draw the text label
     */

    public void paint(Graphics g) {
        if (imageMode) {
            // ORIGINAL draws at natural size from the top-left. FULL scales the image to the
            // canvas size, offset by 10 pixels. Any other value centres it. In the centred case, a
            // 60-wide image on a 100-wide canvas starts at x 20. A 140-wide image would start at
            // -20, which is clamped to 0.
            if (alignment == ORIGINAL) {
                g.drawImage(image, 0, 0, this);
            } else {
                if (alignment == FULL) {
                    g.drawImage(image, 10, 10, getSize().width,
                            getSize().height, this);
                } else {
                    int x = Math.max(
                            (getSize().width - image.getWidth(this)) / 2, 0);
                    int y = Math.max(
                            (getSize().height - image.getHeight(this)) / 2, 0);
                    g.drawImage(image, x, y, this);
                }
            }
        }

        if (label != null) { // if text label exist

            // The baseline sits at half the height. The centring width shrinks by the full height.
            // Example: a 200x40 canvas gives y 20 and width 160, so a 60-pixel string is drawn at
            // x (160-60)/2+8 = 58.
            int y = getSize().height / 2;
            int width = getSize().width - (2 * y);
            FontMetrics metrics = Toolkit.getDefaultToolkit().getFontMetrics(
                    labelFont);
            int stringWidth = metrics.stringWidth(label);

            g.setFont(labelFont);
            g.setColor(labelColor);

            // Only text-only buttons honour textAlignment. A label on an image button is always
            // centred.
            if (!imageMode) { // draw label
                if (textAlignment == LEFT_ALIGNMENT) {
                    g.drawString(label, 5, y + 5); // left
                } else {
                    g.drawString(label, ((width - stringWidth) / 2) + 8, y);
                }
            } else {

                g.drawString(label, ((width - stringWidth) / 2) + 8, y);
            }
        }
    }

    /**
     * Reset the image in the canvas with the supplied file name
     */

    public void resetImage(String imageName) {
        // Loads the image and waits for it before repainting, so the repaint never shows a
        // half-loaded image.
        setImageAndWait(loadImage(imageName));
        repaint();
    }

    /**
     * Reset the image in the canvas with the supplied image
     */

    public void resetImage(Image image) {
        setImageAndWait(image);
        repaint();
    }

    /**
     * Set the label text
     */

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Set the font used for the label
     */

    public void setLabelFont(Font labelFont) {
        this.labelFont = labelFont;
    }

    /**
     * Set the color used for the label
     */

    public void setLabelColor(Color labelColor) {
        this.labelColor = labelColor;
    }

    /**
     * Returns the image size in image mode, otherwise the current size
     */

    public Dimension getPreferredSize() {
        // In image mode the preferred size is the natural size of the image, whatever size the
        // canvas was given.
        if (imageMode) {
            return (new Dimension(image.getWidth(this), image.getHeight(this)));

        }
        return getSize();
    }
}
