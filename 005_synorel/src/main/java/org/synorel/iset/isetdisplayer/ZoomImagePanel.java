/*
 * Shows one image in a floating, always-on-top dialog that the user can zoom and resize. A single
 * shared instance is created or re-initialised through getInstance with an image, a zoom id, a
 * caption and a parent frame. init measures the parent, picks a starting scale and resamples the
 * source into the rescaled buffer that paintComponent draws. run then builds the dialog around
 * this panel and must follow init, because it reads the fit sizes and the zoom limit. Zoom button
 * clicks and dialog resizes both resample src again and update the panel's preferred size, sharing
 * scale, cons and the fit sizes.
 */
package org.synorel.iset.isetdisplayer;

import com.mortennobel.imagescaling.AdvancedResizeOp;
import com.mortennobel.imagescaling.DimensionConstrain;
import com.mortennobel.imagescaling.ResampleOp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Creating an Expandable Image Window with zooming capability
 * via buttons
 *
 *
 */
public class ZoomImagePanel extends javax.swing.JPanel implements Runnable {

    /**
     * Shared by both getInstance methods; stays null until the four-argument overload first runs.
     */
    private static ZoomImagePanel instance = null;
    /**
     * src is the original image and is never replaced by zooming; rescaled is the resampled copy
     * that paintComponent draws and is rebuilt on each zoom or resize; resize is not read here.
     */
    private BufferedImage src, rescaled,resize;
    private JScrollPane jscrollPane;
    private String captionText;
    /**
     * Numeric zoom limit after init maps the id; 0.0 means no zoom buttons and a fixed 100% scale.
     */
    private double zoomAllowed = 2.0;
    /**
     * Room left for the image: three quarters of the parent size minus window padding at init,
     * then the dialog's inner size after each resize.
     */
    private int zoomToFitWidth;
    private int zoomToFitHeight;
    /**
     * Caps used by the resize handler to limit how far the window can grow; both are 0 when zoom
     * is off.
     */
    private int maxWidth;
    private int maxHeight;
    private double imageHeight;
    private double imageWidth;
    private double newImageHeight;
    private double newImageWidth;
    /**
     * Despite the names, init fills these from the parent frame's size, not the display.
     */
    private double screenWidth;
    private double screenHeight;
    /**
     * Kept in step by the window listener added in run; close only disposes the dialog while this
     * is true.
     */
    private boolean zoomWindowOpened;
    private double imageAspectRatio;
    private Point location;
    private JFrame parent;
    private JDialog zoomWindow;

    /**
     * Getting/creating single instance of ZoomImagePanel Should created
     * when using the panel ONLY
     *
     * @return
     * @throws Exception
     */
    public static ZoomImagePanel getInstance() throws Exception {
        // Returns null until the four-argument overload has built the instance.
        return instance;
    }
    /**
     * Reuses the single instance, so a later call swaps in the new image and caption after
     * disposing any earlier dialog. The new dialog appears only when run is called again. A zoom
     * id outside 0 to 5 makes init throw.
     */
    public static ZoomImagePanel getInstance(BufferedImage src, int zoomAllowed, String captionText, JFrame parent) throws Exception {
        if (instance == null) {
            instance = new ZoomImagePanel(src, zoomAllowed, captionText, parent);
        } else {
            //previous zoomWindow is not closed, when new picture is selected
            if (instance.zoomWindow != null) {
                instance.zoomWindow.dispose();
            }
            instance.init(src, zoomAllowed, captionText, parent);
        }
        return instance;
    }
    /**
     * Constructor
     *
     * @param src BufferredImage
     * @param zoomAllowed
     * @param captionText
     * @param parent
     * @throws Exception
     */
    private ZoomImagePanel(BufferedImage src, int zoomAllowed, String captionText, JFrame parent) throws Exception {
        init(src, zoomAllowed, captionText, parent);
    }

    /**
     * Initializes the panel with the given image, zoom factor id and caption
     *
     * @param src
     * @param zoomAllowed
     * @param captionText
     * @param parent
     * @throws Exception
     */
    public void init(BufferedImage src, int zoomAllowed, String captionText, JFrame parent) throws Exception {
        // parent must be non-null; its size and location are read here and again in run.
        this.parent = parent;
        Dimension dimension = parent.getSize();
        location = parent.getLocation();
        screenWidth = dimension.getWidth();
        screenHeight = dimension.getHeight();
        // Worked: a 1280x1024 parent gives 1280*0.75-24 = 936 wide and 1024*0.75-90 = 678 high.
        zoomToFitWidth = (int) (screenWidth * 0.75 - this.getWindowPadding(2));
        zoomToFitHeight = (int) (screenHeight * 0.75 - this.getWindowPadding(1));

        //expandable content required with no zoom requested
        this.zoomAllowed = getZoomFactor(zoomAllowed);
        this.captionText = captionText;

        this.src = src;
        rescaled = this.src;
        imageHeight = this.src.getHeight();
        imageWidth = this.src.getWidth();  // Minimum scale to fit larger than half screen

        // minimumScale changes only when the image is larger than the parent in some direction;
        // otherwise it keeps its previous value, which is 1.0 on first use.
        if (imageHeight > this.screenHeight || imageWidth > this.screenWidth) { 
            
            if (imageHeight > screenHeight && imageWidth > screenWidth) {
                if (imageHeight > screenHeight) {
                    // Worked: a 2000-high image in a 1000-high parent gets a floor of 500/2000 =
                    // 0.25, so Zoom Out stops at quarter size.
                    minimumScale = (screenHeight /2)/ imageHeight;
                } else {
                    minimumScale = (screenWidth/2) / imageWidth;
                }
            } else if (imageHeight > screenHeight) {
                minimumScale = (screenHeight /2)/ imageHeight;
            } else if (imageWidth > screenWidth) {
                minimumScale = (screenWidth/2)/ imageWidth;
            } else {
                minimumScale = 1.0;
            }
        }

        // Rounded to two places so computeFitDimension can compare it with the ratio of a scaled
        // size; for example, 1600x1200 gives 1.33.
        imageAspectRatio = roundToHundredths(imageWidth / imageHeight);

        //initializing maxWidth & maxHeight if zoomAllowed is not 0 (no zoom i.e.
        //if Expandable static content is allowed)
        if (this.zoomAllowed != 0.0) {
            // Worked: a 400x300 image with zoom id 2 may grow to 800x600.
            this.maxWidth = (int) imageWidth * zoomAllowed;
            this.maxHeight = (int) imageHeight * zoomAllowed;
        } else {
            this.maxWidth = 0;
            this.maxHeight = 0;
        }

        Dimension zoomFitDimension = null;

        // Scale to fit the Dimension of JPanel        
        if (this.zoomAllowed == 0.0) {
            // With zoom off, the image keeps its 100% size, and cons is set to a relative 1.0
            // because the ResampleOp below needs it.
            scale = 1.0;
            this.cons = DimensionConstrain.createRelativeDimension((float) scale);
            zoomFitDimension = this.cons.getDimension(new Dimension((int) imageWidth, (int) imageHeight));
        } else {
            zoomFitDimension = computeFitDimension();
        }
        // cons has been set by whichever branch ran above.
        final ResampleOp resampleOp = new ResampleOp(this.cons);
        resampleOp.setUnsharpenMask(AdvancedResizeOp.UnsharpenMask.VerySharp);

        // Each axis is capped on its own at the fit area, so an image larger than that area is
        // reduced even when zoom is off.
        this.rescaled = resampleOp.doFilter(this.src, null, Math.min((int) zoomFitDimension.getWidth(), this.zoomToFitWidth),
                Math.min((int) zoomFitDimension.getHeight(), this.zoomToFitHeight));
    }
    
    
    /**
     * Works out one factor per axis that makes the image fill the fit area, caps both at
     * zoomAllowed, stores them in cons and a single level in scale, and returns the scaled size.
     * Worked: a 400x300 image in a 936x678 area gives 2.34 and 2.26; with zoom id 2 both cap to
     * 2.0, so scale is 2.0 and the result is 800x600.
     */
    private Dimension computeFitDimension() {
        double ZoomToFitWitdtnFactor = this.zoomToFitWidth / this.imageWidth;
        double ZoomToFitHeightFactor = this.zoomToFitHeight / this.imageHeight;

        // Only a positive limit caps the factors; with a 0 limit they stay uncapped.
        if (this.zoomAllowed > 0.0) {
            if (ZoomToFitWitdtnFactor > this.zoomAllowed) {
                ZoomToFitWitdtnFactor = this.zoomAllowed;
            }
            if (ZoomToFitHeightFactor > this.zoomAllowed) {
                ZoomToFitHeightFactor = this.zoomAllowed;
            }
        }
        // If one axis already fits at about 100%, the other axis's factor is used for both, which
        // keeps proportions. Otherwise the two factors stay separate, and scale records their mean
        // so the zoom buttons can step from it.
        if (roundToHundredths(ZoomToFitWitdtnFactor) == 1.0) {
            this.cons = DimensionConstrain.createRelativeDimension((float) ZoomToFitHeightFactor, (float) ZoomToFitHeightFactor);
            scale = ZoomToFitHeightFactor;
        } else if (roundToHundredths(ZoomToFitHeightFactor) == 1.0) {
            this.cons = DimensionConstrain.createRelativeDimension((float) ZoomToFitWitdtnFactor, (float) ZoomToFitWitdtnFactor);
            scale = ZoomToFitWitdtnFactor;
        } else {
            this.cons = DimensionConstrain.createRelativeDimension((float) ZoomToFitWitdtnFactor, (float) ZoomToFitHeightFactor);
            scale = (ZoomToFitWitdtnFactor + ZoomToFitHeightFactor) / 2;
        }

        Dimension zoomFactorDimension = this.cons.getDimension(new Dimension((int) imageWidth, (int) imageHeight));
        
        // zoomFactorDimension is zero means data is corrupted. 
        // In this case, show original size (100%) and let the scroll bar handle it.
        if (zoomFactorDimension.getWidth() <= 0 || zoomFactorDimension.getHeight() <= 0) {
            zoomFactorDimension = new Dimension((int) imageWidth, (int) imageHeight);
            return zoomFactorDimension;
        }        
        
        //if imported image is corrupt, then image may not come in same
        //dimension, setting aspect ratio to hundredth place, if its
        //not same and calculating dimension mapping that
        if (roundToHundredths(zoomFactorDimension.getWidth() / zoomFactorDimension.getHeight()) != this.imageAspectRatio) {
            double newImageWidth = 0, newImageHeight = 0;
            double scaledImgWidth = zoomFactorDimension.getWidth();
            double scaledImgHeight = zoomFactorDimension.getHeight();
            if (scaledImgWidth < scaledImgHeight) {
                newImageWidth = scaledImgWidth;
                newImageHeight = scaledImgWidth / this.imageAspectRatio;
            } else {
                newImageHeight = scaledImgHeight;
                newImageWidth = scaledImgHeight * this.imageAspectRatio;
            }
            zoomFactorDimension = new Dimension((int) newImageWidth, (int) newImageHeight);
        }
        return zoomFactorDimension;
    }

    /**
     * Rounds to the nearest hundredth through an int; for example, 1.3333 becomes 133 and then
     * 1.33.
     */
    private double roundToHundredths(double val) {
        return (int) Math.round(val * 100) / 100.0;
    }
    
    /**
     * get Zoom factor for different Zoom factor id.
     *
     * @param zoomFactorId the Zoom factor index
     * @return double value of the zoom factor
     * @throws Exception
     */
    private double getZoomFactor(int zoomFactorId) throws Exception {
        // Maps ids 0 to 5 to the same numeric factor; any other id throws, which aborts init.
        switch (zoomFactorId) {
            case 0:
                return 0.0;
            case 1:
                return 1.0;
            case 2:
                return 2.0;                
            case 3:
                return 3.0;
            case 4:
                return 4.0;
            case 5:
                return 5.0;
            default:
                throw new Exception("not valid zoom");
        }
    }

    @Override
    public void paintComponent(Graphics g) {
        // The super call clears the background before the current rescaled image is drawn at the
        // top-left; the scroll pane scrolls it according to the preferred size set elsewhere.
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D) g;
        g2d.drawImage(this.rescaled, null, 0, 0);
    }

    /**
     * scale is the current zoom level, shared by the buttons and computeFitDimension; minimumScale
     * is the Zoom Out floor set in init.
     */
    private double scale = 1.0;
    private double minimumScale = 1.0;

    /**
     * Handles both zoom buttons in steps of 0.1, plus a "Zoom Fit" command; any other command only
     * revalidates.
     */
    private class ZoomButtonListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent event) {
            Dimension dimension = null;
            if (event.getActionCommand().equalsIgnoreCase("Zoom In")) {
                // Worked: with scale 1.95 and a limit of 2.0, Zoom In gives 2.05, which is clamped
                // to 2.0, and further clicks stay at 2.0.
                scale = scale + 0.1;
                scale = Math.max(minimumScale, scale) <= zoomAllowed ? scale : zoomAllowed;
                if (scale >= minimumScale && scale <= zoomAllowed) {
                    dimension = resizeToScale(scale);
                }
            } else if (event.getActionCommand().equalsIgnoreCase("Zoom Out")) {
                // Worked: with a floor of 0.25 and scale 0.3, Zoom Out gives about 0.2, which is
                // raised back to 0.25.
                scale = scale - 0.1;
                //scale will be minimumScale size on the dial
                scale = Math.min(minimumScale, scale) < minimumScale ? minimumScale : scale;
                if (scale >= minimumScale && scale <= zoomAllowed) {
                    dimension = resizeToScale(scale);
                }
            } else if (event.getActionCommand().equalsIgnoreCase("Zoom Fit")) {
                // Zoom Fit resamples at 100% rather than at the fit size from computeFitDimension,
                // and leaves scale unchanged.
                dimension = resizeToScale(1.0);
            }
            // This division needs a non-null dimension, so it runs inside the null check.
            if (dimension != null) {
                double rescaledAspectRatio = roundToHundredths(dimension.getWidth() / dimension.getHeight());
                double newImageAspectRatio = roundToHundredths(imageWidth / imageHeight);
                // The preferred size drives the scroll pane, so a larger image gets scroll bars
                // instead of enlarging the dialog.
                setPreferredSize(new Dimension((int) dimension.getWidth(), (int) dimension.getHeight()));
            }
            // Revalidating both the panel and the scroll pane lets the viewport pick up the new
            // preferred size.
            revalidate();
            repaint();
            jscrollPane.revalidate();
        }
    }
    /**
     * The constraint last chosen by init or computeFitDimension; the resize handler resamples with
     * it.
     */
    private DimensionConstrain cons;

    /**
     * Resamples the original src each time, not the previous rescaled image, so the result depends
     * only on scale. Worked: scale 1.5 on a 400x300 image gives 600x450, and the caller uses that
     * size as the preferred size.
     */
    private Dimension resizeToScale(double scale) {
        DimensionConstrain cons = DimensionConstrain.createRelativeDimension((float) scale);
        final ResampleOp resampleOp = new ResampleOp(cons);
        resampleOp.setUnsharpenMask(AdvancedResizeOp.UnsharpenMask.VerySharp);
        Dimension dimension = cons.getDimension(new Dimension((int) imageWidth, (int) imageHeight));
        rescaled = resampleOp.doFilter(src, null, (int) dimension.getWidth(), (int) dimension.getHeight());
        return dimension;
    }

    /**
     * Attached to the dialog in run. On a move it clamps the dialog to the screen and snaps it to
     * the screen edges; on a resize it refits the image.
     */
    private class ResizeAndSnapListener extends ComponentAdapter {

        /**
         * True only while this handler is itself calling setLocation; a componentMoved arriving in
         * that window returns at once.
         */
        private boolean moving;

        public ResizeAndSnapListener(int snapDistance) {
            this.snapDistance = snapDistance;
        }
        /**
         * Always overwritten by the constructor; run passes 50.
         */
        private int snapDistance = 50;

        @Override
        public void componentMoved(ComponentEvent event) {
            if (moving) {
                return;
            }
            // The snapping edges come from the full screen size reported by the toolkit, unlike
            // the rest of the class, which measures the parent frame.
            Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
            int x = event.getComponent().getX();
            int y = event.getComponent().getY();

            // Negative coordinates are first clamped to 0. The left, right and bottom edges have
            // snap zones; the top edge does not.
            if (x < 0) {
                x = 0;
            }
            if (y < 0) {
                y = 0;
            }

            // left of screen
            if (x < 0 + snapDistance) {
                x = 0;
            }
            // right of screen
            if (x > dimension.getWidth() - event.getComponent().getWidth() - snapDistance) {
                x = (int) dimension.getWidth() - event.getComponent().getWidth();
            }
            // bottom of screen
            if (y > dimension.getHeight() - event.getComponent().getHeight() - snapDistance) {
                y = (int) dimension.getHeight() - event.getComponent().getHeight();
            }
            moving = true;
            event.getComponent().setLocation(x, y);
            moving = false;
        }

        @Override
        public void componentResized(ComponentEvent event) {
            Dimension zoomFactorDimension = null;
            //changing the dimension of the rescaled Image window
            int offsetHeight = event.getComponent().getHeight();
            int offsetWidth = event.getComponent().getWidth();
            // The fit area becomes the dialog's inner size; a dialog under 24 wide or 90 high
            // stops here with nothing changed.
            zoomToFitHeight = offsetHeight - getWindowPadding(1);
            zoomToFitWidth = offsetWidth - getWindowPadding(2);
            if (zoomToFitHeight <= 0 || zoomToFitWidth <= 0) {
                return;
            }
            // As a side effect this updates cons and scale, so later zoom clicks step from the new
            // fit level.
            zoomFactorDimension = computeFitDimension();
            int zoomFitDimenWidth = (int) zoomFactorDimension.getWidth();
            int zoomFitDimenHeight = (int) zoomFactorDimension.getHeight();
            // Capped per axis at the new fit area, as in init.
            zoomFactorDimension.setSize(Math.min(zoomFitDimenWidth, zoomToFitWidth), Math.min(zoomFitDimenHeight, zoomToFitHeight));
            final ResampleOp resampleOp = new ResampleOp(cons);
            resampleOp.setUnsharpenMask(AdvancedResizeOp.UnsharpenMask.VerySharp);
            if (zoomFactorDimension != null && zoomFactorDimension.getHeight() != 0.0 && zoomFactorDimension.getWidth() != 0.0) {
                rescaled = resampleOp.doFilter(src, null, (int) zoomFactorDimension.getWidth(), (int) zoomFactorDimension.getHeight());
                int reScaledWidth = rescaled.getWidth();
                int reScaledHeight = rescaled.getHeight();
                setPreferredSize(new Dimension(reScaledWidth, reScaledHeight));

                //Setting the resized window size
                if (zoomAllowed > 0) {
                    if (zoomAllowed == 1.0 && (imageWidth < screenWidth && imageHeight < screenHeight)) {
                        zoomWindow.setSize(reScaledWidth + getWindowPadding(2), reScaledHeight + getWindowPadding(1));
                    } else {
                        //Setting TO fit size, but changing window size
                        //only if rescaled Image is increased
                        reScaledWidth = Math.min(Math.min(Math.min(reScaledWidth, maxWidth) + getWindowPadding(2), (int) screenWidth), zoomWindow.getWidth());
                        reScaledHeight = Math.min(Math.min(Math.min(reScaledHeight, maxHeight) + getWindowPadding(1), (int) screenHeight), zoomWindow.getHeight());
                        zoomWindow.setSize(reScaledWidth, reScaledHeight);
                    }
                } else {
                    reScaledWidth = Math.min(Math.min(reScaledWidth + getWindowPadding(2), (int) screenWidth), zoomWindow.getWidth());
                    reScaledHeight = Math.min(Math.min(reScaledHeight + getWindowPadding(1), (int) screenHeight), zoomWindow.getHeight());
                    zoomWindow.setSize(reScaledWidth, reScaledHeight);
                }
                revalidate();
                repaint();
                jscrollPane.revalidate();
                
                // Set the zoom window location to bottom left corner of the parent window.
                zoomWindow.setLocation(parent.getLocation().x, (int) (parent.getLocation().y + parent.getSize().getHeight() - zoomWindow.getHeight()));
                
                double rescaledAspectRatio = roundToHundredths(zoomFactorDimension.getWidth() / zoomFactorDimension.getHeight());
                double newImageAspectRatio = roundToHundredths(imageWidth / imageHeight);
            }
        }
    }

    /**
     * Custom panel for displaying the resize-resize icon at bottom-right
     * corner.
     *
     */
    private class ControlPanel extends JPanel {

        /**
         * Read once per panel from the classpath; if reading fails, the stack trace is printed and
         * this stays null.
         */
        private BufferedImage resizeImage;

        public ControlPanel() {
            try {
                resizeImage = ImageIO.read(ZoomImagePanel.class.getResource("/resources/images/resize.png"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void paintComponent(Graphics g) {
            super.paintComponents(g);
            // Draws the grip 20 pixels in from the bottom-right corner, so it follows the corner
            // as the dialog resizes.
            g.drawImage(resizeImage, this.getWidth() - 20, this.getHeight() - 20, null);
        }
    }

    @Override
    public void run() {
        // Builds and shows the dialog. The dialog is owned by a new frame rather than by parent,
        // so parent is used only for placement.
        zoomWindow = new JDialog(new JFrame(), "Expandable Image");        
        //setting listener for resizing and snapping the window
        zoomWindow.addComponentListener(new ResizeAndSnapListener(50));
        //For Image control - resizing image
        ControlPanel controlPanel = new ControlPanel();
        controlPanel.setLayout(new BorderLayout());
        JLabel jl = new JLabel(captionText);
        controlPanel.add(jl, BorderLayout.WEST);
        // Zoom buttons are added only when a non-zero zoom limit is set.
        if (this.zoomAllowed != 0.0) {
            JButton zoomIn = new JButton();
            zoomIn.setSize(40, 40);
            ImageIcon icon = loadImageIcon("/resources/images/zoomin.png");
            ImageIcon iconDown = loadImageIcon("/resources/images/zoomin_down.png");
            zoomIn.setIcon(icon);
            zoomIn.setPressedIcon(iconDown);
            zoomIn.setBorder(BorderFactory.createLineBorder((Color) null, 0));
            // These command strings must match the ones tested in ZoomButtonListener; no button
            // here sends "Zoom Fit".
            zoomIn.setActionCommand("Zoom In");
            JButton zoomOut = new JButton();
            zoomOut.setActionCommand("Zoom Out");
            ImageIcon icon2 = loadImageIcon("/resources/images/zoomout.png");;
            ImageIcon iconDown2 = loadImageIcon("/resources/images/zoomout_down.png");
            zoomOut.setIcon(icon2);
            zoomOut.setPressedIcon(iconDown2);
            zoomOut.setBorder(BorderFactory.createLineBorder((Color) null, 0));
            zoomOut.setSize(40, 40);
            ZoomButtonListener buttonListener = new ZoomButtonListener();
            zoomIn.addActionListener(buttonListener);
            zoomOut.addActionListener(buttonListener);

            JPanel jp = new JPanel();
            jp.add(zoomIn);
            jp.add(zoomOut);
            controlPanel.add(jp, BorderLayout.EAST);
        } //zoomAllowed !=0.0
        zoomWindow.setLayout(new BorderLayout());
        // Keeps zoomWindowOpened in step with the dialog, so close and isZoomWindowOpened report
        // the dialog's real state.
        zoomWindow.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosed(WindowEvent e) {
                zoomWindowOpened = false;
            }

            @Override
            public void windowClosing(WindowEvent e) {
                zoomWindowOpened = false;
            }

            @Override
            public void windowOpened(WindowEvent e) {
                zoomWindowOpened = true;
            }
        });
        zoomWindow.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        //adding components for Zoom Window
        jscrollPane = new JScrollPane();
        zoomWindow.add(jscrollPane, BorderLayout.CENTER);
        // The panel starts at the full fit area, and the image is drawn at its top-left inside the
        // scroll pane.
        setPreferredSize(new Dimension(zoomToFitWidth, zoomToFitHeight));
        jscrollPane.setViewportView(this);
        //control pane is required for resize, showing only expandable
        if ((captionText == null || "".equalsIgnoreCase(captionText)) && this.zoomAllowed == 0.0) {
            //do not add control image
        } else {
            zoomWindow.add(controlPanel, BorderLayout.PAGE_END);
        }
        zoomWindow.setLocationRelativeTo(parent);
        zoomWindow.setAlwaysOnTop(true);
        // pack runs before the explicit placement because the bottom-left position below needs the
        // packed height.
        zoomWindow.pack();
        // Set the zoom window location to bottom left corner of the parent window.
        zoomWindow.setLocation(parent.getLocation().x, (int) (parent.getLocation().y + parent.getSize().getHeight() - zoomWindow.getHeight()));
        // The final size is the fit area plus padding and overrides the packed size; for example,
        // a 936x678 fit area gives a 960x768 dialog.
        zoomWindow.setSize(new Dimension(zoomToFitWidth + getWindowPadding(2), zoomToFitHeight + getWindowPadding(1)));
        zoomWindow.setVisible(true);
    }

    /**
     * Fixed allowances for window chrome: index 1 gives 90 vertical pixels, index 2 gives 24
     * horizontal pixels, and any other index returns -1.
     */
    private int getWindowPadding(int pIdx) {
        int padding = -1;
        switch (pIdx) {
            case 1: // vertical
                padding = 60*1 + 30;
                break;
            case 2: // horizontal
                padding = 12*2;
                break;
        }
        return padding;
    }

    /**
     * Returns an ImageIcon, or null if the path was invalid.
     */
    private static ImageIcon loadImageIcon(String filePath) {
        // Looked up on the classpath relative to this class; a missing file is logged and yields
        // null, so the button shows no icon.
        URL imgURL = ZoomImagePanel.class.getResource(filePath);
        if (imgURL != null) {
            return new ImageIcon(imgURL);
        } else {
            System.err.println("Couldn't find file: " + filePath);
            return null;
        }
    }

    /**
     * @return the zoomAllowed
     */
    public double getZoomAllowed() {
        return zoomAllowed;
    }
    

    /**
     * @param zoomAllowed the zoomAllowed to set
     */
    public void setZoomAllowed(double zoomAllowed) {
        // Stores the raw factor without going through getZoomFactor; maxWidth, maxHeight and any
        // buttons already built stay as they are.
        this.zoomAllowed = zoomAllowed;
    }

    /**
     * @return the zoomWindowOpened
     */
    public boolean isZoomWindowOpened() {
        return zoomWindowOpened;
    }

    /**
     * Disposes the dialog only while the flag says it is open; the window listener then clears the
     * flag.
     */
    public void close() {
        if (this.isZoomWindowOpened()) {
        this.zoomWindow.dispose();
        }
        
    }
    /**
     * @param zoomWindowOpened the zoomWindowOpened to set
     */
    public void setZoomWindowOpened(boolean zoomWindowOpened) {
        // Overrides the flag that the window listener manages; close depends on it.
        this.zoomWindowOpened = zoomWindowOpened;
    }

    /**
     * @return the zoomWindow
     */
    public JDialog getZoomWindow() {
        return zoomWindow;
    }

    /**
     * @param zoomWindow the zoomWindow to set
     */
    public void setZoomWindow(JDialog zoomWindow) {
        this.zoomWindow = zoomWindow;
    }

    public String getCaptionText() {
        return captionText;
    }
    /**
     * @param captionText the captionText to set
     */
    public void setCaptionText(String captionText) {
        this.captionText = captionText;
    }
}
