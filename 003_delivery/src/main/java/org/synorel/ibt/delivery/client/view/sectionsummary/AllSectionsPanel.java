/*
 * Builds a fixed 1024x686 summary screen inside a vertical scroll pane. From top to bottom it
 * shows a heading, two score rows taken from the scores map, a SectionTable covering the
 * non-writing sections, one WritingSectionPanel for each writing section, and a footnote. The
 * constructor builds the whole layout at once, so sectionList and utilityServices must be non-null
 * when it is called; scores may be null. WritingSectionPanel calls back through getUtilityServices
 * to report a failed essay save.
 */
package org.synorel.ibt.delivery.client.view.sectionsummary;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.synorel.ibt.delivery.common.font.FontLoader;
import org.synorel.ibt.plugin.client.LogLevel;
import org.synorel.ibt.plugin.client.SectionSummary;
import org.synorel.ibt.plugin.client.SectionType;
import org.synorel.ibt.plugin.client.UtilityServices;

public class AllSectionsPanel extends JPanel {
  public static final Color DEFAULT_BACKGROUND_COLOR = Color.WHITE;
  /**
   * Both fonts use the same face and size and differ only in weight; the bold one is used for
   * section headings and the plain one for body text.
   */
  public static final Font DEFAULT_FONT = FontLoader.getFont(FontLoader.ARIAL,
      Font.PLAIN, FontLoader.getMSWordFontSize(12.0F));
  public static final Font DEFAULT_BOLD_FONT = FontLoader.getFont(FontLoader.ARIAL,
      Font.BOLD, FontLoader.getMSWordFontSize(12.0F));
  
  /**
   * Sets the width of the footnote text area; the section table sizes itself separately at 850
   * pixels wide.
   */
  public static final int MAX_COMPONENT_WIDTH = 900;
  
  private ArrayList<SectionSummary> sectionList;
  private UtilityServices utilityServices;
  private Map<String, String> scores;

  public AllSectionsPanel(ArrayList<SectionSummary> sectionList, Map<String, String> scores, UtilityServices utilityServices) {
    this.sectionList = sectionList;
    this.utilityServices = utilityServices;
    this.scores = scores;
    
    buildLayout();
  }
  
  private void buildLayout() {
    // The same size is used as the minimum, maximum and preferred size, and for the scroll
    // viewport, so a layout manager cannot resize the panel. Because the horizontal scrollbar is
    // disabled, anything wider than this is clipped rather than scrolled.
    Dimension preferredSize = new Dimension(1024,686);
  	utilityServices.log(LogLevel.DEBUG, "AllSectionsPanel: displaying " + sectionList.size() + " sections.");
    
    // setup the panel
    this.setSize(preferredSize);
    this.setMinimumSize(preferredSize);
    this.setMaximumSize(preferredSize);
    this.setPreferredSize(preferredSize);
    this.setBackground(DEFAULT_BACKGROUND_COLOR);

    // create panel to hold everything
    JPanel masterPanel = new JPanel();
    // A Y_AXIS BoxLayout stacks every child in the order it is added, so the order of the add
    // calls below is the order shown on screen.
    masterPanel.setLayout(new BoxLayout(masterPanel, BoxLayout.Y_AXIS));
    masterPanel.setBackground(DEFAULT_BACKGROUND_COLOR);
    
    // add top bar
    masterPanel.add(Box.createRigidArea(new Dimension(0, 10)));
    masterPanel.add(new DefaultLabel("  GRE\u00AE revised General Test Scores:", DEFAULT_BOLD_FONT));

    // add score area
    masterPanel.add(Box.createRigidArea(new Dimension(0, 8)));
    masterPanel.add(createScoresPanel());

    // add the section summary
    masterPanel.add(Box.createRigidArea(new Dimension(0, 8)));
    masterPanel.add(new DefaultLabel("  Section Summary:", DEFAULT_BOLD_FONT));
    // a little spacing
    masterPanel.add(Box.createRigidArea(new Dimension(0, 10))); 
    
    // build the actual table with the data from the sections
    masterPanel.add(new SectionTable(sectionList));

    // Place just the essay panels in the panel
    masterPanel.add(new DefaultLabel("  Analytical Writing Essay Responses:", DEFAULT_BOLD_FONT));
    // Writing sections are shown in list order, each preceded by 10 pixels of space; if there are
    // none, the essay heading is still shown with nothing beneath it.
    for (SectionSummary section : sectionList){
      if(section.getType() == SectionType.WRITING){
        // a little spacing
        masterPanel.add(Box.createRigidArea(new Dimension(0, 10))); 
        masterPanel.add(new WritingSectionPanel(this, section));
      }
    }

    // write the footer line
    masterPanel.add(Box.createRigidArea(new Dimension(0, 16)));
    // This footnote explains the asterisk on the "Not Answered*" column heading in SectionTable.
    masterPanel.add(new DefaultTextArea("   * Questions that are not answered are counted as incorrect in the scoring process.", new Dimension(MAX_COMPONENT_WIDTH, 20)));

    // create the scrollpane to hold the masterpanel
    JScrollPane scrollPane = new JScrollPane(masterPanel);
    scrollPane.setBackground(DEFAULT_BACKGROUND_COLOR);
    scrollPane.setBorder(new EmptyBorder(5, 5, 5, 5));
    scrollPane.setHorizontalScrollBarPolicy(
        JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    scrollPane.setVerticalScrollBarPolicy(
        JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    scrollPane.getViewport().setPreferredSize(preferredSize);

    // and add it to the actual panel
    this.add(scrollPane);
  }
  
/**
   * Creates the panel with the test scores on it in two rows.
   * @return the panel with the label fields on it
   */
  private JPanel createScoresPanel() {
    JPanel scoresPanel = new JPanel();
    scoresPanel.setLayout(new BoxLayout(scoresPanel, BoxLayout.Y_AXIS));
    Dimension dim = new Dimension(1024, 50);
    scoresPanel.setSize(dim);
    scoresPanel.setPreferredSize(dim);
    scoresPanel.setMaximumSize(dim);
    scoresPanel.setMinimumSize(dim);
    scoresPanel.setBackground(DEFAULT_BACKGROUND_COLOR);

    String verbalScore = "Test Not Scored";
    String quantScore = "Test Not Scored";
    // Scores are matched by key prefix, not by exact key, and values are shown exactly as stored.
    // A key starting with neither "V" nor "Q" is ignored. If several keys share a prefix, the last
    // one visited wins, and that order depends on the Map implementation. A row with no matching
    // key, or a null map, keeps "Test Not Scored".
    if(scores != null){
      for(String scoreQuestionID : scores.keySet()){
        if(scoreQuestionID.startsWith("V")) 
          verbalScore = scores.get(scoreQuestionID);
        if(scoreQuestionID.startsWith("Q"))
          quantScore = scores.get(scoreQuestionID);
      }
    }
    scoresPanel.add(new DefaultLabel("   Verbal Reasoning Score Range: " + verbalScore));
    scoresPanel.add(new DefaultLabel("   Quantitative Reasoning Score Range: " + quantScore));
    return scoresPanel;
  }
  
  public UtilityServices getUtilityServices(){
    return this.utilityServices;
  }
  
  /**
   * The one-argument constructor passes DEFAULT_FONT to the two-argument one and then sets left
   * alignment and background. A label built directly with an explicit font, as the bold headings
   * are, gets only the font and keeps JLabel's default alignment.
   */
  public static class DefaultLabel extends JLabel {
    public DefaultLabel(String text) {
      this(text, AllSectionsPanel.DEFAULT_FONT);
      setAlignmentX(Component.LEFT_ALIGNMENT);
      setHorizontalTextPosition(SwingConstants.LEFT);
      setHorizontalAlignment(SwingConstants.LEFT);
      setBackground(AllSectionsPanel.DEFAULT_BACKGROUND_COLOR);
    }
    public DefaultLabel(String text, Font font) {
      super(text);
      setFont(font);
    }
  }
  public static class DefaultTextArea extends JTextArea {
    /**
     * The minimum, preferred and maximum sizes are set to the same value so the vertical BoxLayout
     * keeps the footnote at exactly this size. It is not editable, so it acts as a multi-line
     * label.
     */
    public DefaultTextArea(String text, Dimension size) {
      super(text);
      setFont(AllSectionsPanel.DEFAULT_FONT);
      setAlignmentX(Component.LEFT_ALIGNMENT);
      setBackground(AllSectionsPanel.DEFAULT_BACKGROUND_COLOR);
      setWrapStyleWord(true);
      setMinimumSize(size);
      setPreferredSize(size);
      setMaximumSize(size);
      this.setEditable(false);
    }
  }
}
