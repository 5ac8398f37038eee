package org.synorel.iset.isetdisplayer;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import org.synorel.iset.instructionset.HyperlinkData;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.TextData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to hold the hyper link instruction. It's subtype from
 * ItemDraw as hyperLink object can be part of the composite items such as
 * stemexhibitpane, graphicpanel ( may be part of AreaBox within a Graphic ), etc.
 * It therefore may get added as children within MultiLine item of the parent
 * draw area 
 */

public class HyperLinkDraw extends ItemDraw {

    private HyperlinkData hyperlinkData;
    private TextData textData;

    private String footnoteText;

    /**
     * One handler instance is shared so the same object can be added and later removed from the
     * parent pane.
     */
    private HyperLinkMouseHandler mouseHandler = new HyperLinkMouseHandler();
    private LineDraw lineDraw;
    private Cursor savedCursor;
    private Font footnoteFont;

    private int footnoteBaseline;

    private int ascent;
    private int descent;

    private int drawWidth;

    /**
     * default constructor
     */
    public HyperLinkDraw() {
        super();
    }

    /**
     * static variable used to log info
     */
    private static final Logger logger = LoggerFactory.getLogger(HyperLinkDraw.class);
    
    /**
     * Overloaded constructor
     */
    public HyperLinkDraw(int nItemNumber) throws DisplayException {
        super(nItemNumber);
    }


    /**
     * method to get the pane number
     *
     * @return the integer pane number for this draw object
     */
    public int getPaneNumber() {
        return ((ItemDrawPanel) getParentPane()).getParentPanel().getPaneNumber();
    }
    
	/**
	 * If our hyperLinkData is NOT interactive, remove the mouse listeners
	 * that were installed, then call the super version of this method.
	 */
     
	public void resetDrawArea(){

			if (hyperlinkData!=null){
			
				// Listeners are added only for non-interactive hyperlinks, so removal follows the
				// same test to undo exactly that.
				if(!hyperlinkData.isInteractive()){
					    getParentPane().removeMouseListener(mouseHandler);
                        getParentPane().removeMouseMotionListener(mouseHandler);
					
				} // End if 
				
			} // End if 
			
		 super.resetDrawArea();
		 
	} // End resetDrawArea()       

     class HyperLinkMouseHandler extends MouseAdapter implements MouseMotionListener {

         public void mouseMoved(MouseEvent me) {

            // The hand cursor is shown while the pointer is over this link; the pane's previous
            // cursor is saved once and restored on leaving.
            if (getBounds().contains(me.getPoint())) {
                // Change cursor to a hand
                if (savedCursor == null) {
                    savedCursor = getParentPane().getCursor();
                }

                if (getParentPane().getCursor() != Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) ) {
                    getParentPane().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                }

            }
            else {
                if (savedCursor != null) {
                    getParentPane().setCursor(savedCursor);
                    savedCursor = null;
                }
                
            }



        }

        public void mouseDragged(MouseEvent me) {
        }

         public void mousePressed(MouseEvent me) {

             if (getBounds().contains(me.getPoint())) {
                 // A press inside the link opens its glossary entry for this pane.
                 getRootDrawArea().showGlossory(hyperlinkData, getPaneNumber());
             }
        }
    }

    /**
     * method to build the Hyperlink item into a graphical structure
     *
     * @param instruction - the top level instruction for this ItemDraw
     * @throws DisplayException if a problem occurs during the creation of
     *                the child draw objects
     */
    public void executeInstruction(InstructionBase instruction) throws DisplayException {
        FontMetrics fontMetrics;
        switch(instruction.getInstructionTask()) {


            case PAINT_HYPERLINK:
                setInstruction(instruction);
                hyperlinkData = (HyperlinkData) instruction;
                textData = hyperlinkData.getTerm();

                logger.info(" Is hyperLinkData interactive..." + hyperlinkData.isInteractive() );
                if(!hyperlinkData.isInteractive()) {
                    logger.info(" In !hyperLinkData.isInteractive()...now add mouse listeners...");

                    // Listeners go on the parent pane, so it must be set before this instruction
                    // runs.
                    getParentPane().addMouseListener(mouseHandler);
                    getParentPane().addMouseMotionListener(mouseHandler);
                    logger.info("added mouse listeners....");
                }

                if( textData != null ) {
                    Font textFont = textData.getFont();
                    fontMetrics = getParentPane().getFontMetrics(textFont);

                    if (hyperlinkData.isFootnote()) {
                        // Defaults to a single space when the footnote has no text.
                        footnoteText = " ";
                        //Get the footnote text
                        Vector instData = textData.getInstructionData();
                        if(instData != null && instData.size() > 0) {
                            footnoteText = ((TextData) instData.elementAt(0)).getString();
                        }
                        // footnote font is 73% of the text font, but at least 8
                        float size = (float)textFont.getSize() *0.73f;
                        if (size < 8) {
                            size = 8;
                        }
                        footnoteFont = textFont.deriveFont(size);
                        FontMetrics fMetricsFootnote = getParentPane().getFontMetrics(footnoteFont);

                        // The footnote is raised by 45 percent of the text ascent, e.g. ascent 20
                        // gives 9, and this lift is added to the ascent so the raised text fits.
                        footnoteBaseline = fontMetrics.getAscent() * 45/100;

                        ascent = fMetricsFootnote.getAscent() + footnoteBaseline;

                        drawWidth = fMetricsFootnote.stringWidth(footnoteText);
                    }

                    else {
                        // Unbounded width keeps the hyperlink term on a single line.
                        lineDraw = new LineDraw(Integer.MAX_VALUE);
                        lineDraw.setParentDrawArea(this);
                        lineDraw.setParentPanel(getParentPane());
						Vector instData = textData.getInstructionData();
						if(instData != null && instData.size() > 0){
							for(int jj = 0; jj < instData.size(); jj++){
								ItemDraw draw = ItemDrawFactory.createItemDraw((InstructionBase) instData.elementAt(jj), Integer.MAX_VALUE, this, getParentPane());

								draw.setTransparent(true);

								// Use the Line Draw's addItem method
								lineDraw.addInlineComponent(draw);
							} // End for jj
						} // End if

                        ascent = lineDraw.getAscent();
                        descent = lineDraw.getDescent();
                        drawWidth = lineDraw.getWidth();
                    }
                }
                addInstructionDraws();

                // We may have to update the ascent, descent values based on
                // maximum of ascent, descent of the inline items

                ascent = Math.max(ascent, ItemDrawUtil.getMaxAscentOf(this.getDrawObjects()));
                descent = Math.max(descent, ItemDrawUtil.getMaxDescentOf(this.getDrawObjects()));

                break;

            default:
                break;
        }
    }

    /**
     * create draw objects for the inline instructions of the hyperlink
     * and add them to the draw objects
     */
    protected void addInstructionDraws() throws DisplayException {
        Vector vInstructionData = hyperlinkData.getInstructionData();
        if (vInstructionData == null || vInstructionData.size() == 0) {
            return;
        }
        for (int nCount = 0; nCount< vInstructionData.size(); nCount++) {
            // Null draw objects are skipped.
            ItemDraw pd = constructDrawObject((InstructionBase)vInstructionData.get(nCount));
            if (pd != null) {
                getDrawObjects().add(pd);
            }
        }

    }
    
    private void drawInlineObjects(Graphics g, int x, int y){

        ItemDraw pd = null;
		
		for(int ii = 0; ii < getDrawObjects().size(); ii++){
			pd = (ItemDraw) getDrawObjects().get(ii);

			// align the item to the common baseline
			pd.setStartPoint(x, y + getAscent() - pd.getAscent());

			pd.draw(g);


			// Adjust the x for the next item
			x += pd.getDrawAreaWidth();

		} // End for

	}    

    /**
     * method to get the ascent of the drawing object 
     *
     * @return integer ascent
     */
    public int getAscent() {
        return ascent;
    }

    /**
     * method to get the descent of the drawing object
     *
     * @return integer descent
     */
    public int getDescent() {
        return descent;
    }

    /**
     * method to get the width of the drawing object
     *
     * @return integer width
     */
    public int getDrawAreaWidth() {
        // Width is the term plus all inline items drawn after it.
        return drawWidth + ItemDrawUtil.getTotalWidthOf(getDrawObjects());
    }

    /**
     * method to get the height of the drawing object
     *
     * @return integer height
     */
    public int getDrawAreaHeight() {
        return 0 +  (getAscent() + getDescent());
    }

    /**
     * method to draw the object
     *
     * @param g - the graphics object of this drawing class
     */
    public void draw(Graphics g) {
        boolean isBold = false;
        FontMetrics fMetricsFootnote = null;

        if(textData != null) {
            logger.info("Calling the first setDrawColor..after hyperLinkText != null.");
            applyTextColor(g);
            
            //Check if we should draw footnote text
            if (hyperlinkData.isFootnote()){
                g.setFont(footnoteFont);
                fMetricsFootnote = getParentPane().getFontMetrics(footnoteFont);
                
                isBold = footnoteFont.isBold();
                // The footnote is drawn raised: baseline sits footnoteBaseline above the common
                // baseline.
                g.drawString(footnoteText, getPtStartPoint().x, getPtStartPoint().y +getAscent() - footnoteBaseline);
            }
            else {
                fMetricsFootnote = getParentPane().getFontMetrics(textData.getFont());
                lineDraw.setStartPoint(getStartPoint().x, getStartPoint().y);
                lineDraw.draw(g);


                // If invert color flag is true, then set the color again
                if( isInvertColor() ) {
                    logger.info("Calling the second setDrawColor..isInvertColor() is TRUE.");
                    applyTextColor(g);
                }
            }

             // Draw the underline if necessary
            if( textData.isUnderline() ) {
                switch( textData.getUnderLineType() ) {
                    case UNDERLINE_STD:

                        // footnoteBaseline is zero for plain links, so the underline sits one
                        // pixel below the baseline; bold text gets a second line.
                        g.drawLine(getPtStartPoint().x, getPtStartPoint().y + getAscent() - footnoteBaseline + 1,
                                   getPtStartPoint().x + drawWidth,
                                   getPtStartPoint().y + getAscent() - footnoteBaseline + 1);
                        if( isBold ) {
                            g.drawLine(getPtStartPoint().x, getPtStartPoint().y + getAscent() - footnoteBaseline + 2,
                                       getPtStartPoint().x + drawWidth,
                                       getPtStartPoint().y + getAscent() - footnoteBaseline + 2);
                        }
                        break;
                    case UNDERLINE_LOWER:

                        // This underline uses footnote metrics for footnotes;
                        // for plain links they are the term font metrics.
                        g.drawLine(getPtStartPoint().x, getPtStartPoint().y + getAscent() - footnoteBaseline + fMetricsFootnote.getDescent(),
                                    getPtStartPoint().x + drawWidth,
                                    getPtStartPoint().y + getAscent() - footnoteBaseline + fMetricsFootnote.getDescent());
                        if( isBold ) {
                            g.drawLine(getPtStartPoint().x, getPtStartPoint().y + getAscent() - footnoteBaseline + fMetricsFootnote.getDescent() + 1,
                                        getPtStartPoint().x + drawWidth,
                                        getPtStartPoint().y + getAscent() - footnoteBaseline + fMetricsFootnote.getDescent() + 1);
                        }
                        break;
                    default:
                        break;
                }
            }


        }

        // Draw inlined objects AFTER drawing the main text data
        drawInlineObjects(g, getPtStartPoint().x + drawWidth, getPtStartPoint().y);

    }

     /**
     * getter method to get the voice while in tts
     *
     * @return string voice text
     */
    public String getVoiceText() {
        // Requires textData; a hyperlink without a term has none.
        return textData.getString();
    }
    
    
    private void applyTextColor(Graphics g) {
        if (isInvertColor()) {
            g.setColor(textData.getBackColor());
        }
        else {
            g.setColor(textData.getForeColor());
        }
    }
    
    
}
