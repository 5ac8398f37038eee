package org.synorel.iset.isetdisplayer;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Renders two side-by-side passages, each ItemDrawPanel in its own scroll pane.
 *         More than two stimuli are rejected.
 * */

public class SidebySidePanel extends JPanel {

  private JScrollPane pane2 = null;
  private JScrollPane pane1 = null;

  private ScrollStatusPane scrollStatus2;
  private ScrollStatusPane scrollStatus1;

  private ItemPane parentPane;
  private ItemDrawPanel stimulusPanel1;
  private ItemDrawPanel stimulusPanel2;

  private static final Logger log = LoggerFactory.getLogger(SidebySidePanel.class);
  /** Creates a SidebySidePanel instance.
   * @param parentPane the ItempPane this object renders to
  *   */
  public SidebySidePanel(ItemPane parentPane) {
    this.parentPane = parentPane;
  }
  
  /** Sets the draw area to it's initial states
   * */

  public void resetDrawArea() {
		// Drops the panels and listeners so the next build creates fresh scroll panes instead of
		// reusing stale ones.
		if(pane2 != null) {
			if(stimulusPanel2 != null) {
				pane2.remove(stimulusPanel2);
			    }
			if(pane2.getVerticalScrollBar() !=null)
		    pane2.getVerticalScrollBar().removeAdjustmentListener(parentPane);
			stimulusPanel2 = null;
      pane2 = null;
			}
		if(pane1 != null) {
    if(stimulusPanel1 != null) {
    	pane1.remove(stimulusPanel1);
    }
	if(pane1.getVerticalScrollBar() !=null)
		pane1.getVerticalScrollBar().removeAdjustmentListener(parentPane);
    stimulusPanel1 = null;
    pane1 = null;	
		}
}
    
  /**
   * Initialize the scroll status panes when the pane has a status bar.
   * @throws DisplayException on display errors
   * */
  public void initStatusPane() throws DisplayException {
    if(pane1!=null) {
      // Status panes are only made for panes that exist at call time; call after the scroll panes
      // are built.
      if(parentPane.getPaneData().hasStatusBar()) {
			
        scrollStatus1 = new ScrollStatusPane(pane1);

      }
    }
    if(pane2!=null) {
      if(parentPane.getPaneData().hasStatusBar()) {

        scrollStatus2 = new ScrollStatusPane(pane2);

      }
    }
  }

  /**
   * Puts the stimulus draw panels into their scroll panes and adds those to this panel.
   * @param drawData the ISetData
   * @throws DisplayException if there are more than two passages
   * */

  public void build(ItemStimulusDraw drawData) throws DisplayException {
    log.info("========================>Loading side by side view \t");
    // Rejects more than two stimuli before adding anything, so the panel stays unchanged on error.
    if(drawData.getStimBlockDrawPanels().size() > 2){

    	JOptionPane.showMessageDialog(this, "Cannot display more than 2 passage", 
        "Side-by-side view", 
        JOptionPane.ERROR_MESSAGE);
    	
        throw new DisplayException("Error: Side by side view cannot display more than 2 passage ");
      }

	for (int count = 0; count < drawData.getStimBlockDrawPanels().size(); count++) {

      if (count == 0) {
        if(pane1 == null) {
          stimulusPanel1 = (ItemDrawPanel)drawData.getStimBlockDrawPanels().get(count);
          pane1 = new JScrollPane(stimulusPanel1);
        }else {
          // A reused pane shows the previous stimulusPanel1, not the panel passed in drawData.
          pane1.setViewportView(stimulusPanel1);
        }

        add(pane1); // adds to side-by-side panel

      } else if (count == 1) {

        if(pane2 == null) {
          stimulusPanel2 = (ItemDrawPanel)drawData.getStimBlockDrawPanels().get(count);
          pane2 = new JScrollPane(stimulusPanel2);
          // Run only once pane2 exists; it also sets pane1, which must already be built by the
          // first pass of the loop.
          initpane2();
        }else {
          pane2.setViewportView(stimulusPanel2);
        }

        if (parentPane.getPaneData().hasScrollStatus()) {
          // Status panes are created only after the second pane exists, so a single-stimulus build
          // gets no status bar here.
          initStatusPane();
          initScrollStatus();
         }

        add(pane2); // adds to side-by-side panel
      }
    }
  }

  void initpane2() throws DisplayException {
    if(pane2.getVerticalScrollBar()!=null)
    	pane2.getVerticalScrollBar().setUnitIncrement(parentPane.getUnitLineHeight());
    if(pane1.getVerticalScrollBar()!=null)
    	pane1.getVerticalScrollBar().setUnitIncrement(parentPane.getUnitLineHeight());
  }

  public void validatePane() {
    if (pane2 != null) {
      pane2.validate();
    }
    if (pane1 != null) {
      pane1.validate();    } 
  }
  /**
   * Initializes the scroll status values for the "Scroll for more".
   * */
  public void initScrollStatus() {
    if (scrollStatus2!=null){ 
       scrollStatus2.initScrollStatusText(ScrollStatusPane.POSITION_RIGHT, ScrollStatusPane.SCROLL_TOP, "Beginning");
       scrollStatus2.initScrollStatusText(ScrollStatusPane.POSITION_RIGHT, ScrollStatusPane.SCROLL_MIDDLE, "More Available");
       scrollStatus2.initScrollStatusText(ScrollStatusPane.POSITION_RIGHT, ScrollStatusPane.SCROLL_END, "End");
     }
    if (scrollStatus1!=null){
       scrollStatus1.initScrollStatusText(ScrollStatusPane.POSITION_RIGHT, ScrollStatusPane.SCROLL_TOP, "Beginning");
       scrollStatus1.initScrollStatusText(ScrollStatusPane.POSITION_RIGHT, ScrollStatusPane.SCROLL_MIDDLE, "More Available");
       scrollStatus1.initScrollStatusText(ScrollStatusPane.POSITION_RIGHT, ScrollStatusPane.SCROLL_END, "End");
     }
    }

  /**
   * @param str scroll indicator text to display
   * */
  public void initScrollStatusText(String str) {
    if (scrollStatus2!=null)
      scrollStatus2.initScrollStatusText(ScrollStatusPane.POSITION_LEFT, ScrollStatusPane.SCROLL_ALL, str);
    if (scrollStatus1!=null)
      scrollStatus1.initScrollStatusText(ScrollStatusPane.POSITION_LEFT, ScrollStatusPane.SCROLL_ALL, str);
  }

  public void setInitialScrollPositionofPanes() {
   	}

  public void adjustWidth() throws DisplayException {
    }

}
