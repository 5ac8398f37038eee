/*
 * Lists the essays of one writing section in response order, each with a label and either a save
 * button or a "Question was not answered" note. A save button opens a file chooser, asks for
 * confirmation before overwriting an existing file, and writes the response text to the chosen
 * file. Save failures are reported through the parent AllSectionsPanel's UtilityServices. The
 * JFileChooser is created on the first click and then shared by all the buttons in this panel.
 */
package org.synorel.ibt.delivery.client.view.sectionsummary;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.synorel.ibt.plugin.client.SectionSummary;

public class WritingSectionPanel extends JPanel {
  private AllSectionsPanel parent;
  private SectionSummary sectionData;
  /**
   * This field starts as null and is created lazily by the first save click. Later clicks reuse
   * the same chooser, so its settings carry over between saves within this section.
   */
  private JFileChooser fileChooser;
  
  public WritingSectionPanel(AllSectionsPanel parent, SectionSummary sectionData) {
    this.parent = parent;
    this.sectionData = sectionData;
    
    buildEssaySections();
  }
  
  private void buildEssaySections() {
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    setBackground(AllSectionsPanel.DEFAULT_BACKGROUND_COLOR);

    SectionSummary section = getSectionData();
    ArrayList<String> essays = section.getEssayResponses();
    String label = " Section " + section.getSectionNumber();
    String fileBaseName;

    // go through all the essays and pull out each panel
    int qNum = 1;
    // qNum counts from 1 in the order of getEssayResponses. For example, the second essay in
    // section 4 is labelled " Section 4, Essay Task 2 : " and defaults to the file name
    // essay_section_4_question_2.txt.
    for (String essayFromText : essays) {  
      // the section number and question number keep the default file names
      //  from conflicting.
      fileBaseName  = "essay_section_"+section.getSectionNumber()
               + "_question_" + qNum + ".txt";

      // label and save button for this essay
      EssaySavePanel essayPanel = new EssaySavePanel(label + ", Essay Task " + qNum + " : ",
                                    essayFromText, fileBaseName);
      qNum++;
      add(essayPanel);
    }
  }
  private class EssaySavePanel extends JPanel {
    private EssaySavePanel(String labelText, String essay, String fileBaseName) {
      super();
      

      setLayout(new FlowLayout(FlowLayout.LEFT));
      setBackground(AllSectionsPanel.DEFAULT_BACKGROUND_COLOR);
      Dimension size = new Dimension(400, 40);
      setPreferredSize(size);
      setMaximumSize(size);
      setAlignmentX(Component.LEFT_ALIGNMENT);
      add(new AllSectionsPanel.DefaultLabel(labelText));
      // A null response shows a note instead of a button, so the save code never receives null
      // text.
      if (essay != null) {
        add(new EssaySaveButton("Save Response to File", essay, fileBaseName));
      } else {
        add(new AllSectionsPanel.DefaultLabel("Question was not answered"));
      }
    }
  }

  private AllSectionsPanel getParentPanel() { return parent; }
  private SectionSummary getSectionData() { return sectionData; }
  private class EssaySaveButton extends JButton {
    private EssaySaveButton(String label, final String responseText,
                            final String fileName) {
      super(label);
      this.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          try {
            // null means create it
            if (fileChooser == null) {
              fileChooser = new JFileChooser();
              fileChooser.setDialogTitle("Save your essay");
              fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
              fileChooser.setApproveButtonText("Save");
            }
            // The default file name is reset on every click, so a name typed during an earlier
            // save does not carry over to a different essay.
            fileChooser.setSelectedFile(new File(fileName));
            int approved;
            File file = null;
            // The loop repeats until a file is chosen and either does not exist or its overwrite
            // is confirmed. An error from the chooser throws and reaches the catch block below.
            // Cancelling returns without writing anything. Any other result is treated as
            // approval.
            while (file == null) {
              approved = fileChooser.showDialog(getParentPanel(), "Save");
              switch (approved) {
              case JFileChooser.ERROR_OPTION:
                throw new Exception("Error choosing file to save essay " + fileName);
              case JFileChooser.CANCEL_OPTION:
                return;
              default:
                file = fileChooser.getSelectedFile();
                if (file.exists()) {
                  // confirm overwrite
                  int choice = JOptionPane.showConfirmDialog(getParentPanel(),
                      "File \"" + file.getName() + "\" already exists.\nDo you want to overwrite this file?",
                      "File already exists", JOptionPane.OK_CANCEL_OPTION);
                  // Anything other than an explicit OK, including closing the confirm dialog,
                  // reopens the chooser.
                  if (choice != JOptionPane.OK_OPTION) {
                    // Clearing the file sends the loop back to reopen the chooser rather than
                    // abandoning the save.
                    file = null;
                  }
                }
                break;
              }
            }

            FileOutputStream out = new FileOutputStream(file);
            // The text is encoded with the platform default charset and replaces any existing file
            // contents.
            out.write(responseText.getBytes());
            out.close();
          }
          catch (Exception exc) {
            // Any failure, whether from the chooser or from file I/O, goes to fatalError rather
            // than a local message.
            getParentPanel().getUtilityServices().fatalError("Unable to save essay", exc);
          }
        }
      });
    }
  }
}
