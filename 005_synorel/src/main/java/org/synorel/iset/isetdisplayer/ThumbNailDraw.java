/*
 * Shows an image as a scaled-down thumbnail with a zoom button over its bottom-right corner, which
 * opens a zoom window on the full image. executeInstruction reads the zoom level, caption,
 * thumbnail size and image name from a ThumbnailData, loads the image through the root draw area's
 * DataResolver, builds the thumbnail and adds the button to the parent pane. draw then paints the
 * thumbnail and moves the button onto it, and resetDrawArea removes the button again. Size and
 * ascent come from the thumbnail, then the full image, then 0 before anything is loaded.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.synorel.iset.instructionset.DataResolver;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.ThumbnailData;

/**
 * Thumnail image viewer
 */
public class ThumbNailDraw extends BoxDraw implements InlineComponent
{

    /**
     * Scaled copy painted by draw and used for the area's size; null until an image has been read.
     */
    private BufferedImage	thumbnail;

    /**
     * Full-size image handed to the zoom window on each click.
     */
    private BufferedImage	image;

    private JButton			zoomButton	= new JButton();

    private int				maxZoom;

    private String			caption;

    /**
     * Created on the first click and reused for every later click.
     */
    private ZoomImagePanel	zoomPanel;

    private int				thumbWidth;

    private int				thumbHeight;

    public ThumbNailDraw()
    {
    	super();
        zoomButton.setSize(30, 30);
        ImageIcon btnImage = loadIcon("/resources/images/zoomin.png");
        zoomButton.setIcon(btnImage);
        zoomButton.setBorder(BorderFactory.createLineBorder((Color) null, 0));
        // The first click builds the zoom panel and schedules it on the event thread; later clicks
        // re-initialise it with the current image, close an open window first, then schedule it
        // again. The parent of the root pane is cast to JFrame, and any exception is only printed.
        zoomButton.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    if (zoomPanel == null)
                    {
                        zoomPanel = ZoomImagePanel.getInstance(image, maxZoom, caption,
                                (JFrame)getRootDrawArea().getRootPane().getParent());
                        SwingUtilities.invokeLater(zoomPanel);
                    }
                    else
                    {
                        zoomPanel.init(image, maxZoom, caption,
                                (JFrame)getRootDrawArea().getRootPane().getParent());
                        if (zoomPanel.isZoomWindowOpened())
                            zoomPanel.close();
                        SwingUtilities.invokeLater(zoomPanel);
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public void resetDrawArea()
    {
        getParentPane().remove(zoomButton);
    }

    @Override
    public void executeInstruction(InstructionBase iBaseObj) throws DisplayException
    {
        ThumbnailData thumbData = (ThumbnailData) iBaseObj;
        iBaseObj.getInstructionData();
        setInstruction(thumbData);
        maxZoom = thumbData.getZoomLevel();
        caption = thumbData.getCaptionText();
        // Width and height come from the same call on the same size value, so they are always
        // equal.
        thumbWidth = ZoomImagePanelUtil.getWidthorHeight(thumbData.getThumbnailSize());
        thumbHeight = ZoomImagePanelUtil.getWidthorHeight(thumbData.getThumbnailSize());
        DataResolver dResolverObj = getRootDrawArea().getDataResolver();
        String srcImage = thumbData.getImageName();
        // On a missing stream the method reports a fatal error and returns before adding the
        // button, so the thumbnail stays null.
        InputStream isSrcImage = dResolverObj.getData(srcImage);
        if (isSrcImage == null)
        {
            getRootDrawArea().fatalError("DataResolver failed to retrieve Image -> " + srcImage, null);
            return;
        }
        try
        {
            image = ImageIO.read(isSrcImage);
            thumbnail = ZoomImagePanelUtil.getThumbnailImage(image, thumbWidth, thumbHeight);
        }
        catch (IOException e)
        {
            getRootDrawArea().fatalError("DataResolver failed to retrieve Image -> " + srcImage, e);
            return;
        }
        // The button joins the pane only after the image and thumbnail were both built.
        getParentPane().add(zoomButton);
    }

    /**
     * Same button setup as the no-argument constructor, plus the available width passed to
     * BoxDraw.
     */
    public ThumbNailDraw(int availWidth) throws DisplayException
    {
        super(availWidth);
        zoomButton.setSize(30, 30);
        ImageIcon btnImage = loadIcon("/resources/images/zoomin.png");
        zoomButton.setIcon(btnImage);
        zoomButton.setBorder(BorderFactory.createLineBorder((Color) null, 0));
        zoomButton.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    if (zoomPanel == null)
                    {
                        zoomPanel = ZoomImagePanel.getInstance(image, maxZoom, caption,
                                (JFrame)getRootDrawArea().getRootPane().getParent());
                        SwingUtilities.invokeLater(zoomPanel);
                    }
                    else
                    {
                        zoomPanel.init(image, maxZoom, caption,
                                (JFrame)getRootDrawArea().getRootPane().getParent());
                        if (zoomPanel.isZoomWindowOpened())
                            zoomPanel.close();
                        SwingUtilities.invokeLater(zoomPanel);
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getDrawAreaHeight()
    {
        if (thumbnail != null)
            return thumbnail.getHeight();
        if (image != null)
            return image.getHeight();
        return 0;
    }

    @Override
    public void setDrawAreaWidth(int nWidth)
    {
        setnAvailableWidth(nWidth);
    }

    @Override
    public int getDrawAreaWidth()
    {
        if (thumbnail != null)
            return thumbnail.getWidth();
        if (image != null)
            return image.getWidth();
        return 0;
    }

    /**
     * The top offset is just the top spacing.
     */
    private int computeTopOffset()
    {
        return 0 + getTopSpacing();
    }

    /**
     * Uses the instruction's baseline, or 0 when no instruction has been set yet.
     */
    private int computeBaseLine()
    {
        ThumbnailData thumbData = (ThumbnailData) getInstruction();
        if (thumbData != null)
            return thumbData.getBaseLine();
        else
            return 0;
    }

    @Override
    public void draw(Graphics g)
    {
        // The thumbnail is pushed down by the baseline less the top spacing, clamped at 0:
        // baseline 40 and spacing 10 give 30; baseline 5 and spacing 10 give -5, clamped to 0.
        int rect = computeBaseLine() - computeTopOffset();
        if (rect < 0)
            rect = 0;
        int topOffset = getPtStartPoint().y + rect;
        int leftOffset = getPtStartPoint().x + getLeftMargin();
        Graphics2D graphics2D = (Graphics2D) g;
        graphics2D.drawImage(thumbnail, leftOffset, topOffset, null);
        // Aligns the button's bottom-right corner with the thumbnail's: a 120x90 thumbnail at
        // (10,30) and a 30x30 button put the button at (100,90).
        zoomButton.setLocation(leftOffset + thumbnail.getWidth() - zoomButton.getWidth(), topOffset + thumbnail.getHeight()
                - zoomButton.getHeight());
    }

    /**
     * The whole height counts as ascent and descent is 0, so the image sits entirely above the
     * baseline.
     */
    @Override
    public int getAscent()
    {
        return getDrawAreaHeight();
    }

    @Override
    public int getDescent()
    {
        return 0;
    }

    public BufferedImage getImage()
    {
        return image;
    }

    public void setImage(BufferedImage image)
    {
        this.image = image;
    }

    /**
     * Looks the icon up on the class path; when it is missing the error goes to standard error and
     * the button gets a null icon.
     */
    private static ImageIcon loadIcon(String filename)
    {
        URL imgURL = ThumbNailDraw.class.getResource(filename);
        if (imgURL != null)
        {
            return new ImageIcon(imgURL);
        }
        else
        {
            System.err.println("Couldn't find file: " + filename);
            return null;
        }
    }

    public BufferedImage getThumbnail()
    {
        return thumbnail;
    }

    public void setThumbnail(BufferedImage thumbnail)
    {
        this.thumbnail = thumbnail;
    }

    public int getMaxZoom()
    {
        return maxZoom;
    }

    public void setMaxZoom(int maxZoom)
    {
        this.maxZoom = maxZoom;
    }
}
