/*
 * Lays out one or more item panes in a Swing panel with MultiTemplateLayout, using sizes, margins
 * and font metrics taken from the ItemInfoData. It routes instruction sets to the target panes,
 * shows a glossary pop-up near a chosen pane, and can render every pane into one framed JPEG under
 * the user's home directory. setBaseData must run first, because changeTemplate, loadInstructSet,
 * the margin getters and saving all read the stored itemInfo. A typical cycle is setBaseData, then
 * loadInstructSet, which executes the instructions, finishes each pane, adds the panes to this
 * panel and saves images when the save-all flag is set. The static lastSetAccNum and
 * maxScrollHeight are shared by every instance and carry state between saves.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import org.synorel.iset.instructionset.DisplayConstants;
import org.synorel.iset.instructionset.HyperlinkData;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.ItemInfoData;
import org.synorel.iset.instructionset.PaneTemplate;
import org.synorel.iset.instructionset.ParagraphData;
import org.synorel.iset.instructionset.SubPane;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages item panes.
 */
public final class ItemPanes extends JPanel implements DisplayConstants
{
	/**
	 * Pane count last read from the layout in createPanes; it can be smaller than panes.length
	 * because the array only grows.
	 */
	private int noOfPanes;
	/**
	 * Grows when a layout needs more panes and never shrinks, so panes past noOfPanes are kept for
	 * reuse and are still reset by resetPanes.
	 */
	private ItemPane panes[];
	
	private final RootItemDrawArea rootItemDrawArea;
	
	private final MultiTemplateLayout layout = new MultiTemplateLayout();
	private ItemInfoData itemInfo;
	
	private Font itemFont;
	private Dimension itemDimension;
	
	private GlossoryDraw glossory;
	
	private ItemPane itemPaneInstance;
	
	private boolean isChangeTemplate;
	private List instrs;
	
	/**
	 * Set accession number of the last set image written; while it is unchanged, further set
	 * members skip writing a second set-named copy.
	 */
	private static String lastSetAccNum = " ";
	/**
	 * Height cap read by renderComponent; saveImages recomputes it from the panes' end scroll
	 * values and changes it while rendering status bars.
	 */
	private static int maxScrollHeight = 20000;
	private static final Logger logger = LoggerFactory.getLogger(ItemPanes.class);

	/**
	 * Creates the item panes; the glossary pop-up is part of this drawing object.
	 * 
	 * @param rootArticleDrawArea Root item draw area.
	 */
	public ItemPanes(RootItemDrawArea rootArticleDrawArea)
	{
		this.rootItemDrawArea = rootArticleDrawArea;
		setLayout(layout);
		itemPaneInstance = new ItemPane();
	}
	
	public void setItemDimension(Dimension dimension)
	{
		// Keeps the caller's Dimension object itself, so the extra 2 pixels of height are added to
		// the caller's instance too, and passing the same object twice adds 4.
		this.itemDimension = dimension;
		
		if (itemDimension != null) this.itemDimension.height += 2;
	}
	
	private Dimension getItemDimension()
	{
		// Without an explicit dimension, the current component size is cached once; later resizes
		// are not seen until setItemDimension is called.
		if (itemDimension == null) {
			itemDimension = super.getSize();
		}
		
		return itemDimension;
	}

	private int getItemWidth()
	{
		return getItemDimension().width;
	}
	
	private int getItemHeight()
	{
		return getItemDimension().height;
	}


	/**
	 * Change template.
	 * 
	 * @param paneTemplate New single pane template type.
	 * @throws DisplayException Display error.
	 */
	public void changeTemplate(PaneTemplate paneTemplate) throws DisplayException
	{
		logger.info("Changing template");
		Vector vtPaneTemplate;
	
		// A given template replaces the layout with that single pane; null restores every template
		// of the current item, so itemInfo must already be set.
		if (paneTemplate != null) {
			vtPaneTemplate = new Vector();
			vtPaneTemplate.add(paneTemplate);
		}
		else {
			vtPaneTemplate = itemInfo.getPaneTemplates();
		}
		// applyLayoutSettings loads the item's full template list, so the override with
		// vtPaneTemplate has to come after it.
		applyLayoutSettings(itemInfo);
		// Clears the draw areas of the existing panes before the pane count and bounds change.
		resetPanes();
		layout.setPaneTemplates(vtPaneTemplate);
		layout.doLayout();
		// createPanes takes the pane count from the layout and setupPanes takes the bounds from
		// it, so both must follow doLayout.
		createPanes();
		setupPanes(itemInfo);
		
		isChangeTemplate = true;
		
		layoutPanes();
		logger.info("Changing template done..");
	}
	
	/**
	 * Set item info data.
	 * 
	 * @param aItemInfoData Article info data.
	 * @throws DisplayException Any display error.
	 */
	public void setBaseData(ItemInfoData aItemInfoData) throws DisplayException
	{
		// Panes are created and filled here, but they only become children of this panel later, in
		// layoutPanes.
		itemInfo = aItemInfoData;
		applyLayoutSettings(itemInfo);
		layout.doLayout();
		createPanes();
		setBackground(itemInfo.getBackColor());
		setForeground(itemInfo.getForeColor());
		setFont(itemInfo.getFont());
		setupPanes(itemInfo);
	}
	
	
	private void applyLayoutSettings(ItemInfoData aItemInfoData)
	{
		// A zero pane spacing becomes a fixed 2 pixels; otherwise it is in units, for example 3
		// units at item width 800 (unit width 8) gives 24 pixels.
		int paneSpaceWidth = aItemInfoData.getPaneSpaceWidth();
		
		itemFont = aItemInfoData.getFont();
		layout.setPaneTemplates(aItemInfoData.getPaneTemplates());
		// The margin getters used below read the itemInfo field, not the parameter, which is why
		// callers assign the field first.
		layout.setContainerHeight(getItemHeight());
		layout.setContainerWidth(getItemWidth());
		layout.setLeftSpace(getLeftSpace());
		layout.setRightSpace(getRightSpace());
		layout.setTopSpace(getTopSpace());
		layout.setBottomSpace(getBottomSpace());
		layout.setPaneSpaceWidth((paneSpaceWidth==0) ? 2 : (paneSpaceWidth * getUnitWidth()));
		// Line height is zero until a font is known; itemFont is set a few lines above, so it is
		// available here.
		layout.setLineHeight(getUnitLineHeight());
	}
	
	private void layoutPanes() throws DisplayException
	{
		// Rebuilds the child list: a side-by-side pane is added directly, any other pane is added
		// through its scroll pane.
		removeAll();

		initScrollPanes();

		for(int i=0; i<getNoOfPanes() ; i++) {
			if(panes[i].isShowingSideBySide())
				add(panes[i]);
			else
				add(panes[i].getScrollPane());
		}
			
		// During a save-all run validation is left to saveImages, which validates the panel itself
		// before rendering.
		if(!itemInfo.getSaveAllClicked())
			validate();

		// Scroll positions are reset after validation, so each pane starts at its top.
		for(int i=0; i<getNoOfPanes() ; i++)
			panes[i].setInitialScrollPosition(); //scroll up to top for all panes for whole item
		repaint();
	}

	
	public boolean saveAllImages()
	{
		// Saves only when the item's save-all flag is set; the return value reports whether a save
		// was attempted.
		boolean result = false; 
		if(itemInfo.getSaveAllClicked())
		{
			saveImages();
			result = true;
		} 
		return result;
	}
	
	public boolean saveAllImages(boolean setLeader)
	{
		// Always saves, whatever the flag and argument; true means an attempt was made, not that a
		// file was written.
		saveImages();
		return true;
	}
	
	private void saveImages()
	{
		// Renders each pane (with its status bar, if it has one) to an image, frames each image,
		// combines the images by template type, frames the result and writes it through
		// writeImageFile.
		logger.info("::Saving Images::" + itemInfo.getAccessionNumber());
		BufferedImage image = null;
		ArrayList tempImages = new ArrayList();
		DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		Date date = new Date();
		// Clearing lastSetAccNum makes the next set member write its set-named copy again, even if
		// the set number matches the earlier one.
		if(itemInfo.getResetSetAccNum())
			lastSetAccNum = " ";
		
		this.validate();

		try {
			File imageFile = new File(System.getProperty("user.home") + "\\"+dateFormat.format(date).toString()+"\\"+itemInfo.getAccessionNumber()+".jpg");
			// maxScrollHeight is static and is reset to 20000 at the start of each save. It
			// can only fall through Math.min. Once any pane has a non-positive end scroll value
			// the limit becomes 0, and min() keeps it at 0 for the rest of this loop.
			maxScrollHeight = 20000;
			for(int i=0;i<getNoOfPanes();i++) {
				if(panes[i].getEndScrollValue()>0)
					maxScrollHeight = Math.min(panes[i].getEndScrollValue(), maxScrollHeight);
				else maxScrollHeight = 0;
			}

			// Each pane is rendered at most maxScrollHeight + 20 pixels tall while the cap is
			// positive, for example 500 pixels for a cap of 480.
			for(int i=0;i<getNoOfPanes();i++) {

				image = null;
				image = renderComponent(panes[i], BufferedImage.TYPE_INT_RGB);

				// A status bar without a scroll-control marker turns the cap off, and it stays off
				// for the remaining panes of this save.
				if(panes[i].hasStatus() && !panes[i].hasScrollControlMarker())
				{
					BufferedImage statusImage;
					maxScrollHeight = 0;
					// Uses the pane's own scroll-status component when it has height; otherwise
					// builds a 20-pixel label with the status text, white on dark blue.
					if(panes[i].getScrollStatus().getHeight()>0) {
						statusImage = renderComponent(panes[i].getScrollStatus(), BufferedImage.TYPE_INT_RGB);
					}
					else {
						JLabel statusLabel = new JLabel(panes[i].getStatusMsgTxt());
						statusLabel.setSize(panes[i].getWidth(), 20);
						statusLabel.setOpaque(true);
						Color c = new Color(25,25,112);
						statusLabel.setForeground(Color.white);
						statusLabel.setBackground(c);
						statusImage = renderComponent(statusLabel, BufferedImage.TYPE_INT_RGB);
					}

					// Stacks the status bar on top of the pane image, so the canvas is the pane
					// height plus the status height.
					BufferedImage tempImage = new BufferedImage(panes[i].getWidth(), panes[i].getHeight()+(statusImage != null ? statusImage.getHeight() : 0), BufferedImage.TYPE_INT_RGB);
					Graphics2D g2 = tempImage.createGraphics();
					g2.drawImage(statusImage, 0, 0, null);
					if(statusImage != null)
						g2.drawImage(image, 0, statusImage.getHeight(), null);
					else
						g2.drawImage(image, 0, 1, null);
					g2.dispose();
					image = tempImage;
				}
				else if(panes[i].hasStatus() && panes[i].hasScrollControlMarker())
				{
					BufferedImage statusImage;
					if(panes[i].getScrollStatus().getHeight()>0) {
						int tmpMaxHeight = maxScrollHeight;
						maxScrollHeight = 0;
						statusImage = renderComponent(panes[i].getScrollStatus(), BufferedImage.TYPE_INT_RGB);
						maxScrollHeight = tmpMaxHeight;
					}
					else {
						JLabel statusLabel = new JLabel(panes[i].getStatusMsgTxt());
						statusLabel.setSize(panes[i].getWidth(), 20);
						statusLabel.setOpaque(true);
						Color c = new Color(25,25,112);
						statusLabel.setForeground(Color.white);
						statusLabel.setBackground(c);
						statusImage = renderComponent(statusLabel, BufferedImage.TYPE_INT_RGB);
					}

					BufferedImage tempImage = new BufferedImage(panes[i].getWidth(), maxScrollHeight+20, BufferedImage.TYPE_INT_RGB);;
					Graphics2D g2 = tempImage.createGraphics();
					g2.drawImage(statusImage, 0, 0, null);
					if(statusImage != null)
						g2.drawImage(image, 0, statusImage.getHeight(), null);
					else
						g2.drawImage(image, 0, 1, null);
					g2.dispose();
					image = tempImage;
				}

				// The black-filled canvas is 2 pixels wider, and drawing at (1,1) leaves a 1-pixel
				// black line on the left, top and right of each pane image.
				BufferedImage bufferdImage = new BufferedImage(image.getWidth()+2, image.getHeight(), BufferedImage.TYPE_INT_RGB);;
				Graphics g = bufferdImage.getGraphics();
				g.setColor(Color.black);
				g.fillRect(0,0,bufferdImage.getWidth(),bufferdImage.getHeight());
				g.drawImage(image, 1, 1, null);
				image = bufferdImage;
				bufferdImage = null;
				if(image != null)
					tempImages.add(image);
				// Rendering may have scrolled the pane, so it is returned to its top.
				panes[i].setInitialScrollPosition(); //scroll up to top for all panes for whole item
			}
			
			BufferedImage buf = null;
			// Several pane images are merged by template type, a single image is framed alone, and
			// with no images nothing is written.
			if(tempImages.size() > 1) {
				buf = combineImages(tempImages);
				// combineImages returns null when no three-pane arrangement fits, and then no file
				// is written.
				if (buf != null) {
					// Frame the combined image with a black border.
					BufferedImage bufferedImage = new BufferedImage(buf.getWidth()+2,buf.getHeight()+4, BufferedImage.TYPE_INT_RGB);
					Graphics g = bufferedImage.getGraphics();
					g.setColor(Color.black);
					g.fillRect(0,0,bufferedImage.getWidth(),bufferedImage.getHeight());
					g.drawImage(buf, 1, 1, null);
					buf = bufferedImage; //assign drawn image to buf
					writeImageFile(buf);
				}
			}
			else if(tempImages.size() > 0) {
				image = (BufferedImage)tempImages.get(0);
				// The final frame adds 1 pixel on each side and at the top and 3 pixels at the
				// bottom, since the canvas is 4 pixels taller and the image is drawn at y=1.
				BufferedImage bufferedImage = new BufferedImage(image.getWidth()+2, image.getHeight()+4, BufferedImage.TYPE_INT_RGB);
				Graphics g = bufferedImage.getGraphics();
				g.setColor(Color.black);
				g.fillRect(0,0,bufferedImage.getWidth(),bufferedImage.getHeight());
				g.drawImage(image, 1, 1, null);
				buf = bufferedImage;
				writeImageFile(buf);
			}
		} catch (Exception e) {
			// Any failure during rendering or writing is only logged, so saveAllImages still
			// returns true.
			logger.error("Image not created...");
			e.printStackTrace();
		}
	}

	private void writeImageFile(BufferedImage buffer)
	{
		DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		Date date = new Date();
		// The target is <home>\<yyyyMMdd>\<accession number>.jpg.
		File imageFile = new File(System.getProperty("user.home") + "\\"+dateFormat.format(date).toString()+"\\"+itemInfo.getAccessionNumber()+".jpg");
		try{
			// Writes only if today's date folder already exists; the folder is never created here.
			if((new File(System.getProperty("user.home") + "\\"+dateFormat.format(date).toString())).exists())
			{
				ImageIO.write(buffer, "jpg", imageFile);
				// A set member also writes a copy named by the set accession number, but only the
				// first time that set number is seen since the last reset.
				if(itemInfo.isSetMember()){
					if(!lastSetAccNum.equals(itemInfo.getSetAccessionNumber())) {
						lastSetAccNum = itemInfo.getSetAccessionNumber();
						itemInfo.setResetSetAccNum(false);
						imageFile = new File(System.getProperty("user.home") + "\\"+dateFormat.format(date).toString()+"\\"+lastSetAccNum+".jpg");
						ImageIO.write(buffer, "jpg", imageFile);
					}
				}
				else if(itemInfo.isSetLeader()) {
					lastSetAccNum = itemInfo.getSetAccessionNumber();
					itemInfo.setResetSetAccNum(false);
				}
			}
		} catch (Exception e) {
			// A write failure is logged and not passed on.
			logger.error("Dir not created.");
		}
	}

	/**
	 * Paints a component off-screen into a new image; double buffering is switched off so paint
	 * draws straight into the image's graphics.
	 */
	private static BufferedImage renderComponent(JComponent component, int imageType) {
		Dimension size = component.getSize();
		component.setDoubleBuffered(false);
		// addNotify and validate make the component lay out its children before it is measured and
		// painted.
		component.addNotify();
		component.validate();

		// A zero width or height gives null; callers either check for it or fold it into the
		// offsets they draw at.
		if(size.height == 0 || size.width == 0) return null;
		// Limit the image height to the common scroll extent.
		if(maxScrollHeight>0)
			size.height = maxScrollHeight+20;

		BufferedImage image = new BufferedImage(size.width, size.height, imageType);
		Graphics2D g2 = image.createGraphics();
		//Default the color to white i.e. image background to white.
		g2.setColor(Color.WHITE);
		g2.fillRect(0, 0, image.getWidth(), image.getHeight()); 
		component.paint(g2);
		g2.dispose();
		return image;
	}

	/**
	 * The arrangement follows the first template's type; the caller passes at least two images, in
	 * pane order.
	 */
	private BufferedImage combineImages(ArrayList imageList) {
		// Only the first template is consulted, so the type of the template that holds the first
		// pane decides the whole arrangement.
		PaneTemplate paneTemp = (PaneTemplate)layout.getPaneTemplate().get(0);
		BufferedImage image = null;
		Graphics2D g2; 
		int height1,height2,height3;
		int width1,width2,width3;		
		width1 = ((BufferedImage)imageList.get(0)).getWidth();
		width2 = ((BufferedImage)imageList.get(1)).getWidth();
		height1 = ((BufferedImage)imageList.get(0)).getHeight();
		height2 = ((BufferedImage)imageList.get(1)).getHeight();

		if(imageList.size() > 2) {
			width3 = ((BufferedImage)imageList.get(2)).getWidth();
			height3 = ((BufferedImage)imageList.get(2)).getHeight();
			// Arrange the three pane images according to the template type.
			if(paneTemp.getPaneTemplateType() == THREE_PANE_LEFT_SPLIT) {

				if(height1 > height2+height3 || height1 == height2+height3) {
					image = new BufferedImage(width1+width2,height1,BufferedImage.TYPE_INT_RGB);
					g2 = image.createGraphics();
					g2.drawImage((BufferedImage)imageList.get(0),width2,0,null);	
					g2.drawImage((BufferedImage)imageList.get(1),0,0,null);
					g2.drawImage((BufferedImage)imageList.get(2),0,height2,null);
					g2.dispose();
				} else if(height2 > height1+height3 || height2 == height1+height3) {
					image = new BufferedImage(width1+width2,height2,BufferedImage.TYPE_INT_RGB);
					g2 = image.createGraphics();
					g2.drawImage((BufferedImage)imageList.get(0),0,0,null);	
					g2.drawImage((BufferedImage)imageList.get(1),width1,0,null);
					g2.drawImage((BufferedImage)imageList.get(2),0,height1,null);
					g2.dispose();
				} else if(height3 > height1+height2 || height3 == height1+height2) {
					image = new BufferedImage(width1+width3,height3,BufferedImage.TYPE_INT_RGB);
					g2 = image.createGraphics();
					g2.drawImage((BufferedImage)imageList.get(0),0,0,null);	
					g2.drawImage((BufferedImage)imageList.get(1),0,height1,null);
					g2.drawImage((BufferedImage)imageList.get(2),width1,0,null);
					g2.dispose();
				}
			}
			else if(paneTemp.getPaneTemplateType() == THREE_PANE_RIGHT_SPLIT) {

				if(height1 > height2+height3 || height1 == height2+height3) {
					image = new BufferedImage(width1+width3,height1,BufferedImage.TYPE_INT_RGB);
					g2 = image.createGraphics();
					g2.drawImage((BufferedImage)imageList.get(0),0,0,null);	
					g2.drawImage((BufferedImage)imageList.get(1),width1,0,null);
					g2.drawImage((BufferedImage)imageList.get(2),width1,height2,null);
					g2.dispose();
				} else if(height2 > height1+height3 || height2 == height1+height3) {
					image = new BufferedImage(width1+width2,height2,BufferedImage.TYPE_INT_RGB);
					g2 = image.createGraphics();
					g2.drawImage((BufferedImage)imageList.get(0),width2,0,null);	
					g2.drawImage((BufferedImage)imageList.get(1),0,0,null);
					g2.drawImage((BufferedImage)imageList.get(2),width2,height1,null);
					g2.dispose();
				} else if(height3 > height1+height2 || height3 == height1+height2) {
					image = new BufferedImage(width1+width3,height3,BufferedImage.TYPE_INT_RGB);
					g2 = image.createGraphics();
					g2.drawImage((BufferedImage)imageList.get(0),width3,0,null);	
					g2.drawImage((BufferedImage)imageList.get(1),width3,height1,null);
					g2.drawImage((BufferedImage)imageList.get(2),0,0,null);
					g2.dispose();
				}
			}
			else if(paneTemp.getPaneTemplateType() == THREE_PANE_BOTTOM_SPLIT) {
				image = new BufferedImage(width1,height1+height2,BufferedImage.TYPE_INT_RGB);
				g2 = image.createGraphics();
				g2.drawImage((BufferedImage)imageList.get(0),0,0,null);	
				g2.drawImage((BufferedImage)imageList.get(2),0,height1,null);
				g2.drawImage((BufferedImage)imageList.get(1),width2,height1,null);
				g2.dispose();

			}
			else if(paneTemp.getPaneTemplateType() == THREE_PANE_TOP_SPLIT) {
				image = new BufferedImage(width1+width3,height3,BufferedImage.TYPE_INT_RGB);
				g2 = image.createGraphics();
				g2.drawImage((BufferedImage)imageList.get(0),0,0,null);	
				g2.drawImage((BufferedImage)imageList.get(1),width1,0,null);
				g2.drawImage((BufferedImage)imageList.get(2),0,height1,null);
				g2.dispose();

			}
		}
		else {
			int height = 0;
			int width = 0;

			// Top-bottom stacks the images and takes the wider width; left-right places them side
			// by side and takes the taller height.
			if(paneTemp.getPaneTemplateType() == TWO_PANE_TOP_BOTTOM) {
				height = height1+height2;
				width = Math.max(width1,width2);
			}
			else if(paneTemp.getPaneTemplateType() == TWO_PANE_LEFT_RIGHT) {
				width = width1+width2;
				height = Math.max(height1, height2);
			}

			// Any other two-pane type leaves both sizes at 0, which BufferedImage rejects with an
			// exception that saveImages catches.
			image = new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB);
			g2 = image.createGraphics();
			// Gaps left by unequal sizes are filled with the graphics' current colour before
			// drawing; for left-right with heights 300 and 200, the strip under the second image
			// is width2 by 100.
			if(height1<height2) {
				g2.fill(new Rectangle(0,height1,width1,height2-height1));
			}
			else if(height1>height2) {
				g2.fill(new Rectangle(width1,height2,width2,height1-height2));
			}
			//gap fill right bottom.
			if(width1>width2) {
				g2.fill(new Rectangle(width2,height1,width1-width2,height2));
			}
			else if(width1<width2) {
				g2.fill(new Rectangle(width1,0,width2-width1,height1));
			}

			g2.drawImage((BufferedImage)imageList.get(0),0,0,null);

			if(paneTemp.getPaneTemplateType() == TWO_PANE_TOP_BOTTOM)
				g2.drawImage((BufferedImage)imageList.get(1),0,height1,null);
			else if(paneTemp.getPaneTemplateType() == TWO_PANE_LEFT_RIGHT)
				g2.drawImage((BufferedImage)imageList.get(1),width1,0,null);

			g2.dispose();
		}

		return image;
	}

	/**
	 * Get unit width.
	 * 
	 * @return Unit Width.
	 */
	public int getUnitWidth()
	{
		// One unit is 1% of the item width, rounded half up: a width of 750 gives 7.5 + 0.5,
		// truncated to 8.
		return (int)(getItemWidth() / 100f + 0.5f);
	}

	/**
	 * Get unit line height.
	 * 
	 * @return Unit line height.
	 */
	public int getUnitLineHeight()
	{
		// Zero until applyLayoutSettings has taken a font from the item info.
		return (itemFont != null) ? getFontMetrics(itemFont).getHeight() : 0;
	}
	

	/**
	 * Get unit point height.
	 * 
	 * @return Unit point height.
	 */
	public int getUnitPointHeight()
	{
		// Unlike the unit width, this uses the panel's actual size: a height of 630 gives 6.8,
		// truncated to 6.
		return (int)(getSize().height / 100f + 0.5f);
	}
	
	private int adjustSpace(int space)
	{
		// A zero margin becomes 2 pixels only when a border is drawn, so the border does not touch
		// the panel edge.
		if (space == 0 && getBorderSpace() > 0) space = 2;
		
		return space;
	}
	
	private int getBorderSpace()
	{
		
		// No item info or an empty border gives 0; otherwise the border takes its width plus 2
		// pixels.
		if (itemInfo != null && itemInfo.getBorderType() != EMPTY_BORDER)
			return itemInfo.getBorderWidth() + 2;
		
		return 0;
	}
	
    /**
     * Show help glossary vocabulary words.
     * 
     * @param helpLinkData HyperlinkType data.
     * @param paneIndex Selected pane index.
     * @param parent Parent draw area.
     */
    public void showGlossory(HyperlinkData helpLinkData, int paneIndex, ItemDrawArea parent)
    {
    	// The glossary is placed over another pane, chosen by getGlossaryAnchorBounds, not over
    	// the pane that was clicked.
    	Rectangle anchorBounds = getGlossaryAnchorBounds(paneIndex);
    	
    	// Inset by 4 units on each side: with a unit width of 8 and an anchor width of 400, the
    	// content is 336 wide and starts 32 pixels in.
    	int contentWidth = anchorBounds.width - 2 * 4 * getUnitWidth();
    	
    	int contentStartX = anchorBounds.x + 4 * getUnitWidth();
    	// The top edge sits 4 text lines above the anchor pane's bottom.
    	int y = anchorBounds.y + anchorBounds.height - 4 * getUnitLineHeight();
    	
    	// One pop-up is reused while it exists; only its width is updated, and resetGlossory drops
    	// it.
    	if (glossory == null) {
    		glossory = new GlossoryDraw(contentWidth, parent, getRootPane());
    	}
    	else {
    		glossory.setAvailableWidth(contentWidth);
    	}
    	
    	glossory.setGlossoryData(helpLinkData);
    	
		// Pane bounds are relative to this panel, so this panel's position is added to get
		// coordinates in its parent.
		int px = contentStartX + getBounds().x;
		int py = y + getBounds().y;
    	glossory.showGlossary(new Point(px, py));
    }

		
	/**
	 * Get content bounds.
	 * 
	 * @return Content bounds.
	 */
	private Rectangle getContentBounds()
	{
		// The item rectangle minus the four margins; paintBorder draws the border just outside it.
		Rectangle bounds = new Rectangle(0, 0, getItemWidth(), getItemHeight());
		bounds.x += getLeftSpace();
		bounds.y += getTopSpace();
		bounds.width -= getLeftSpace() + getRightSpace();
		bounds.height -= getTopSpace() + getBottomSpace();
		
		return bounds;
	}
	
	/**
	 * Get item info data.
	 * 
	 * @return Item info data.
	 */
	private ItemInfoData getItemInfo()
	{
		return itemInfo;
	}
	
	private int getLeftSpace()
	{
		return adjustSpace(ItemDrawUtil.getLeftMargin(getItemInfo(), getUnitWidth()));
	}
	
	
	private int getRightSpace()
	{
		return adjustSpace(ItemDrawUtil.getRightMargin(getItemInfo(), getUnitWidth()));
	}
	
	private int getTopSpace()
	{
		return adjustSpace(ItemDrawUtil.getTopSpacing(getItemInfo(), getUnitPointHeight(), getUnitLineHeight()));
	}
	
	private int getBottomSpace()
	{
		return adjustSpace(ItemDrawUtil.getBottomSpacing(getItemInfo(), getUnitPointHeight(), getUnitLineHeight()));
	}
	
	
	/**
	 * Get draw area alignment.
	 * 
	 * @return Draw area alignment.
	 */
	public int getDrawAreaAlignment()
	{
		return itemInfo.getHorizontalAlignmentType();
	}
	
	
	/**
	 * Paint the item border.
	 * 
	 * @param g Use for painting graphics.
	 */
	@Override
	protected void paintBorder(Graphics g)
	{
		Rectangle bounds = getContentBounds();
		
		// With no border the method paints nothing.
		Border border = BorderFactory.buildBorder(itemInfo, getUnitWidth());
		
		int borderWidth = getBorderSpace();
		
		// The border is widened by the border space on every side: with content at x 10 and a
		// border space of 3, it starts at 7 and is 6 pixels wider.
		if (border != null)
			border.paintBorder(this, g, bounds.x - borderWidth, bounds.y - borderWidth,
					bounds.width + borderWidth * 2, bounds.height + borderWidth * 2);
	}


	/**
	 * Get no of panes.
	 * 
	 * @return No. of panes.
	 */
	public int getNoOfPanes()
	{
		return noOfPanes;
	}
	
	
	/**
	 * Get item panes.
	 * 
	 * @return Item panes.
	 */
	public ItemPane[] getItemPanes()
	{
		return panes;
	}

	
	
	private void createPanes()
	{
		// Must run after layout.doLayout, since the count comes from the layout.
		this.noOfPanes = layout.getNoOfPanes();
		
		if (this.panes == null) {
			panes = new ItemPane[noOfPanes];
		}
		else if (panes.length < noOfPanes) {
			ItemPane tempPanes[] = new ItemPane[noOfPanes];
			System.arraycopy(panes, 0, tempPanes, 0, panes.length);
			panes = tempPanes;
		}
		
		for (int paneIndex=0; paneIndex < noOfPanes; paneIndex++) {
			if (panes[paneIndex] == null) {
				panes[paneIndex] = new ItemPane();
			}	
			
			panes[paneIndex].setRootDrawArea(rootItemDrawArea);
			// Pane numbers are 1-based and follow array order.
			panes[paneIndex].setPaneNumber(paneIndex+1);
		}
	}

	private void initScrollPanes() throws DisplayException {
		for (int paneIndex=0; paneIndex<getNoOfPanes(); paneIndex++)
			panes[paneIndex].initScrollPane();
	}
	
	public void addEventSequencer(int paneNo, Vector<ChildSequence> sequencers)
	{
		ItemPane pane = getPane(paneNo);
		
		// paneNo goes straight to getPane, so here it is used as a zero-based index.
		for (ItemDrawPanel drawPanel : pane.getSubPaneList())
			sequencers.add(drawPanel.getEventSequencer());
	}
	
	/**
	 * Reset all panes including glossary.
	 */
	public void reset()
	{
		// Clears the pane contents, then the layout, then removes the child components, and hides
		// any open glossary.
		resetPanes();
		layout.resetLayout();
		removeAll();
		resetGlossory();
	}
	
	
	/**
	 * Reset glossary.
	 */
	public void resetGlossory()
	{
		if (glossory != null) {
			// The pop-up is hidden before the reference is dropped, so the next showGlossory
			// builds a new one.
			glossory.hideGlossary();
			glossory = null;
		}
	}
	/**
	 * Reset all panes.
	 */
	private void resetPanes()
	{
		if (panes != null) {
			// Covers the whole array, including panes beyond the current pane count.
			for (ItemPane pane : panes) {
				pane.resetDrawArea();
			}
		}
	}

	
	/**
	 * paneNo is 1-based; among the other panes it picks the one whose bottom edge is lowest, and
	 * on a tie it switches to a later pane only if that pane contains a response. For example,
	 * with bottoms 400 and 600 and pane 1 selected, pane 2 is chosen.
	 */
	private Rectangle getGlossaryAnchorBounds(int paneNo)
	{
		Rectangle panesBounds[] = layout.getBoundsOfPanes();
		Rectangle anchorBounds = null;
		
		for (int paneIndex=0; paneIndex<noOfPanes; paneIndex++) {
			if ((paneIndex + 1) != paneNo) {
				if (anchorBounds != null) {
					if (anchorBounds.y + anchorBounds.height < panesBounds[paneIndex].y + panesBounds[paneIndex].height) {
						anchorBounds = panesBounds[paneIndex];
					}
					else if (anchorBounds.y + anchorBounds.height == panesBounds[paneIndex].y + panesBounds[paneIndex].height) {
						if (panes[paneIndex].containsResponse()) {
							anchorBounds = panesBounds[paneIndex];
						}
					}
				}
				else {
					anchorBounds = panesBounds[paneIndex];
				}
			}
		}
		
		// With a single pane there is no other pane, so the selected pane itself anchors the
		// glossary.
		if (anchorBounds == null) {
			anchorBounds = panesBounds[0];
		}
		
		return anchorBounds;
	}
	
	/**
	 * Set up panes.
	 * 
	 * @param aItemInfoData Item info data.
	 * @throws DisplayException Any Display Exception.
	 */
	private void setupPanes(ItemInfoData aItemInfoData) throws DisplayException
	{
		// Each pane gets its bounds and the pane data found by its template and its pane number
		// within that template; any failure is wrapped in a DisplayException.
		Rectangle panesBounds[] = layout.getBoundsOfPanes();
		
		for (int paneIndex=0; paneIndex<noOfPanes; paneIndex++) {
			try {
				panes[paneIndex].setPaneNumber(paneIndex+1);
				panes[paneIndex].setDrawAreaWidth(panesBounds[paneIndex].width);
				panes[paneIndex].setItemInfo(aItemInfoData);
				panes[paneIndex].setPaneData(aItemInfoData
						.getPaneData(layout.convertPaneIndexToTemplate(paneIndex), 
																	 layout.convertPaneIndexToPaneNumber(paneIndex)));
				panes[paneIndex].setPaneBounds(panesBounds[paneIndex]);
			}
			catch (Exception e) {
				throw new DisplayException("Failed to initialize item panes",
						e);
			}
		}
	}


	/**
	 * Load instruct set.
	 * 
	 * @param instructSet Instruct set.
	 * @throws DisplayException Display error.
	 */
	public void loadInstructSet(Vector instructSet) throws DisplayException
	{
		int paneCount = getNoOfPanes();
				
		// -1 sends every instruction to its own target pane instead of filtering by one pane.
		executeInstructions(-1, instructSet);
		
		for (int paneIndex=0; paneIndex<paneCount; paneIndex++) {
			panes[paneIndex].instructionFinished();
		}
		
		isChangeTemplate = false;
		layoutPanes();		
		// Layout comes before saving because rendering needs the panes attached and sized.
		saveAllImages();
	}
	
	public boolean switchLanguage(int aSelectedLanguageType)
	{
		// Stops at the first pane that reports a switch.
		for (int paneIndex=0; paneIndex<getNoOfPanes(); paneIndex++) {
			if(panes[paneIndex].switchLanguage(aSelectedLanguageType, getNoOfPanes()))
				return true;
		}
		return false;	
	}
	
	
	public void replaceSetLeaderStimulusData(ParagraphData stimulusData) throws DisplayException
	{
		for (int paneIndex=0; paneIndex<getNoOfPanes(); paneIndex++) {
			// Only the first pane that accepts the stimulus gets it.
			if (panes[paneIndex].replaceSetleaderStimulus(stimulusData)) {
				break;
			}
		}
	}
	
	/**
	 * Execute instruction.
	 * 
	 * @param paneNo Specific pane number. If showing all panes, use -1 as pane
	 *        number. 
	 * @param instructSet Instruct set.
	 * @throws DisplayException Display error.
	 */
	private void executeInstructions(int paneNo, Vector instructSet) throws DisplayException
	{
		InstructionBase instruction;
		
		for (int index=0; index<instructSet.size(); index++) {
			instruction = (InstructionBase)instructSet.get(index);
			// A paint task is a wrapper: its child instructions are run one by one, and anything
			// else is run directly.
			switch (instruction.getInstructionTask()) {
				case PAINT_TASK:
					Vector instructions = instruction.getInstructionData();
					for (int childIndex=0; childIndex<instructions.size(); childIndex++) {
						executeInstruction((InstructionBase)instructions.get(childIndex), paneNo);
					}
					break;
				default:
					executeInstruction(instruction, paneNo);
					break;
			}
		}
	}
	
	
	public boolean[] executeSceneInstructions(List<SubPane> instructions) throws DisplayException
	{
		// One flag per pane, set for each pane touched by these scene instructions.
		boolean isExecuted[] = new boolean[getNoOfPanes()];
		
		for (int index=0; index<instructions.size(); index++) {
			SubPane subPane = instructions.get(index);
			
			int paneNo = layout.getPaneIndex(subPane.getPaneTemplate(), subPane.getPaneNumber()) + 1;
			
			if (paneNo > 0 && paneNo <= getNoOfPanes()) {
				// A pane is cleared only the first time it is hit in this call, so several
				// sub-panes aimed at the same pane build up on it.
				if (!isExecuted[paneNo - 1]) {
					panes[paneNo - 1].resetDrawArea();
				}
					
				isExecuted[paneNo - 1] = true;
				
				executeInstruction(subPane, paneNo);
			}
			else {
				// An invalid target stops the loop; panes handled before it keep their new
				// content.
				throw new DisplayException("Invalid pane number assigned for " + subPane.getInstructionTask());	
			}
		}
		
		for (int index=0; index<getNoOfPanes(); index++) {
			if (isExecuted[index]) {
				panes[index].instructionFinished();
				panes[index].setInitialScrollPosition();
				// A scroll-backed pane only gets its view refreshed, while each executed
				// side-by-side pane triggers a full layoutPanes.
				if(!panes[index].isShowingSideBySide())
					panes[index].getScrollPane().setViewportView(panes[index]);
				else
					layoutPanes();
			}
		}
		
		return isExecuted;
	}
	
	private void executeInstruction(InstructionBase instruction, int paneNo)
			throws DisplayException
	{
		// The instruction must be a SubPane; its template and pane number map to a 1-based pane.
		int toPaneIndex = layout.getPaneIndex(((SubPane)instruction).getPaneTemplate(), ((SubPane)instruction).getPaneNumber()) + 1;
		
		// An out-of-range target throws even when the paneNo filter would have skipped this
		// instruction.
		if (toPaneIndex > getNoOfPanes() || toPaneIndex <= 0) {
			throw new DisplayException("Invalid pane number->" + toPaneIndex);
		}
		
		// -1 runs every instruction; any other value runs only the instructions aimed at that
		// pane.
		if (paneNo == -1) {
			panes[toPaneIndex - 1].executeInstruction(instruction);
		}
		else {
			if (paneNo == toPaneIndex) {
				panes[toPaneIndex - 1].executeInstruction(instruction);
			}
		}
	}
	
	
	/**
	 * Get pane by index.
	 * 
	 * @param aPaneIndex Pane index. Pane index is not equal to pane number. 
	 * @return Item pane at the index.
	 */
	private ItemPane getPane(int aPaneIndex)
	{
		return panes[aPaneIndex];
	}
	
	
	public boolean hasScrollbar()
	{
		// True as soon as any pane has a scrollbar.
		for (int paneIndex=0; paneIndex<getNoOfPanes(); paneIndex++) {
			if (panes[paneIndex].hasScrollbar())
				return true;
		}

		return false;
	}
	
	public int getCurLanguageType()
	{
		// Returns the first pane language that is not -1, or -1 when no pane reports one or there
		// are no panes.
		int curlang = -1;
		for (int paneIndex=0; paneIndex<getNoOfPanes(); paneIndex++) {
			curlang = panes[paneIndex].getCurLanguage();
			if(curlang != -1)
				return curlang;
		}
		return curlang;
	}
}
