/*
 * Shows the answer keys of a scored item one keyset at a time and pushes each keyset into the item
 * display as a response, so the item shows that key. createScoreDialog serves single items: it
 * builds one DisplayerResponse per keyset, applies the first, and its Prev/Next listeners move the
 * shared 1-based keysetCounter, redraw the key text and apply the matching response.
 * createCompositeScoring serves composite items: addCompositePart records a DisplayInfo and a
 * response vector for each part, then buildCompositeView lets the user pick a part and step
 * through that part's own keyset counter. Both paths write into the one shared text area through
 * buildKeyText.
 */
package org.synorel.isetviewer.tcs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import org.synorel.iset.common.DisplayerResponse;
import org.synorel.iset.isetbuilder.ISetDataManager;
import org.synorel.iset.isetbuilder.scoring.ScoringData;
import org.synorel.iset.isetdisplayer.BaseRespHandler;
import org.synorel.iset.isetdisplayer.CompositeCRRespHandler;
import org.synorel.iset.isetdisplayer.CompositeRespHandler;
import org.synorel.iset.isetdisplayer.DisplayException;
import org.synorel.isetviewer.ibt.ItemDisplayManager;

/**
 * Dialog displays readable keysets, including prev,next,close buttons.
 * 
 */

public class ItemScoreDialog extends JFrame {
   private JPanel contentPane;
   /**
    * Current response per item id; the old entry is removed and the new one put each time the
    * shown keyset changes.
    */
   private HashMap<String, DisplayerResponse> responses = new HashMap<String, DisplayerResponse>();
   /**
    * Composite responses keyed by item id, then by composite part id, holding one response per
    * keyset of that part, in keyset order.
    */
   private HashMap<String, HashMap<String, Vector<DisplayerResponse>>> compositeresponses = new HashMap<String, HashMap<String, Vector<DisplayerResponse>>>();

   /**
    * Shared by both dialog kinds; buildKeyText writes into it as a side effect, so the last call
    * decides what it shows.
    */
   private TextArea keytextArea = new TextArea();
   private JLabel label = new JLabel();
   private JButton jScorePrevButton;
   private JButton jScoreNextButton;
   private JButton jScoreCloseButton;
   private JDialog dialog;
   /**
    * 1-based position of the keyset shown in the single-item dialog; it ranges from 1 to the
    * keyset count and indexes the response vector as keysetCounter - 1.
    */
   private int keysetCounter = 1;
   /**
    * Passed to each JDialog as its modal flag, so it decides whether showing the dialog blocks the
    * caller until the dialog is closed.
    */
   private boolean dialogMode;
   /**
    * Composite part id to its display state, in insertion order, so the part combo lists parts in
    * the order addCompositePart saw them.
    */
   private LinkedHashMap<String, DisplayInfo> displayScoreMap = new LinkedHashMap<String, DisplayInfo>();

   private ArrayList<String> errorinfoList = new ArrayList<String>();

   public final static String SCORE_DIALOG = "Score Dialog";
   public final static String SCORE_LABEL = "Score label";
   public final static String SCORE_TEXTAREA = "Score Textarea";
   public final static String SCORE_CLOSE_BUTTON = "Score closebutton";
   public final static String SCORE_NEXT_BUTTON = "Score nextbutton";
   public final static String SCORE_PREV_BUTTON = "Score prevbutton";

   /**
    * Initialisation failures are rethrown unchecked, so a caller never gets a half-built window
    * back.
    */
   public ItemScoreDialog(boolean dialogMode) {
      this.dialogMode = dialogMode;

      try {
         initContentPane();
      } catch (Exception e) {
         throw new RuntimeException("Failed to construct score dialog", e);
      }
   }

   private void initContentPane() {
      contentPane = (JPanel) getContentPane();
   }

   /**
    * Returns the dialog, or null when the item cannot be scored or any step fails. When dialogMode
    * is true the dialog is modal, so setVisible blocks, and the dialog is returned only after it
    * is closed.
    */
   public JDialog createScoreDialog(final ScoringData data, ISetDataManager idata,
         final ItemDisplayManager displayManager) {
      try {
         // Each refusal below shows an information message and returns null before any dialog or
         // response is made.
         if (data == null) {
            JOptionPane.showMessageDialog(getContentPane(),
                  "This item has no scoring information.", "Unscored Item",
                  JOptionPane.INFORMATION_MESSAGE, null);
            return null;
         }
         if (data.getResponseType() == 6) {
            JOptionPane.showMessageDialog(getContentPane(),
                  "Essay item has human scored keysets-cannot be scored.", "Unscored Item",
                  JOptionPane.INFORMATION_MESSAGE, null);
            return null;
         }
         if (data.getResponseType() == 21) {
            JOptionPane.showMessageDialog(getContentPane(),
                  "Speech Capture item has human scored keysets-cannot be scored.",
                  "Unscored Item", JOptionPane.INFORMATION_MESSAGE, null);
            return null;
         }
         if (data.getResponseType() == 36) {
            JOptionPane.showMessageDialog(getContentPane(),
                  "Video Response Capture item has human scored keysets-cannot be scored.",
                  "Unscored Item", JOptionPane.INFORMATION_MESSAGE, null);
            return null;
         }
         if (data.getResponseType() == 23
               || data.getResponseType() == 24) {
            JOptionPane.showMessageDialog(getContentPane(),
                  "FillinBlank/Short Answer item has human scored keysets-cannot be scored.",
                  "Unscored Item", JOptionPane.INFORMATION_MESSAGE, null);
            return null;
         }
         if (data.getResponseType() == 34
               || data.getResponseType() == 33) {
            JOptionPane.showMessageDialog(getContentPane(),
                  "Composite items scoring is not available.", "Unscored Item",
                  JOptionPane.INFORMATION_MESSAGE, null);

            return null;

         }

         // One response per keyset, in keyset order, so index i holds keyset i + 1. With no
         // keysets the get(0) below throws, and the outer catch reports it.
         Vector responseVector = new Vector(data.getKeysetCount());

         for (int i = 0; i < data.getKeysetCount(); i++) {
            responseVector.add(new DisplayerResponse(data.getKeyset(i), data.getResponseClass(),
                  data.getResponseType(), data.isResponseSortAllowed()));

         }

         responses.remove(displayManager.getItemId());
         // keysetCounter is 1-based, so the vector index is keysetCounter - 1. The dialog opens on
         // keyset 1, so the first keyset (index 0) is loaded before the counter is reset below.
         DisplayerResponse response = (DisplayerResponse) responseVector.get(0);
         responses.put(displayManager.getItemId(), response);

         // With no response handler on the main item, the key is only listed in the dialog and
         // nothing is sent to the display.
         if ((displayManager.getMainItem().getResponseHandler()) != null) {

            // The class is matched by its exact name, so only that class gets setScoringResponse
            // on this branch; a subclass would take the else branch.
            if ((displayManager.getMainItem().getResponseHandler()).getClass().getName().equals(
                  "org.synorel.iset.isetdisplayer.GraphRespHandler")) {
               displayManager.getMainItem().setScoringResponse(response);
            } else {

               // Response types 35 and 42 are also sent as scoring responses; every other type is
               // set as the main item's plain response.
               if (!(data.getResponseType() == 35) && !(data.getResponseType() == 42))
                  displayManager.getMainItem().setResponse(response);
               else
                  displayManager.getMainItem().setScoringResponse(response);
            }
         }

         // A new dialog is made on every call and stored in the field, so the Close listener
         // disposes of the latest one.
         dialog = new JDialog(this, dialogMode);

         dialog.setName(SCORE_DIALOG);

         // Reset here, after the first keyset has already been applied, so that enableButtons and
         // the label start at keyset 1 of N.
         keysetCounter = 1;
         dialog.setBounds(150, 150, 550, 300);
         GridBagLayout gridbag = new GridBagLayout();
         // One constraints object is reused for every component; setConstraints stores a copy, so
         // the fields left unchanged (gridwidth, fill, insets) carry over to the next component.
         GridBagConstraints constraints = new GridBagConstraints();
         JScrollPane jScrollPaneScoringData = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
               ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

         /* ---- jScorePrevButton ---- */
         jScorePrevButton = new JButton();
         formatPrevButton(jScorePrevButton);
         // Row 1 holds Prev, Next and Close in columns 1 to 3.
         constraints.gridx = 1;
         constraints.gridy = 1;
         constraints.gridwidth = 1;
         constraints.gridheight = 1;
         constraints.fill = GridBagConstraints.BOTH;
         constraints.insets = new Insets(2, 2, 2, 2);
         gridbag.setConstraints(jScorePrevButton, constraints);

         /* ---- jScoreNextButton ---- */
         jScoreNextButton = new JButton();
         formatNextButton(jScoreNextButton);
         constraints.gridx = 2;
         constraints.gridy = 1;
         gridbag.setConstraints(jScoreNextButton, constraints);

         /* ---- jScoreCloseButton ---- */
         jScoreCloseButton = new JButton();
         formatCloseButton(jScoreCloseButton);
         constraints.gridx = 3;
         constraints.gridy = 1;
         gridbag.setConstraints(jScoreCloseButton, constraints);

         /* ---- label ---- */
         label.setFont(new Font("Arial", Font.BOLD, 12));
         // The label takes row 2 and spans the three button columns.
         constraints.gridx = 1;
         constraints.gridy = 2;
         constraints.fill = GridBagConstraints.BOTH;
         constraints.insets = new Insets(4, 4, 2, 2); // top left bottom right
         constraints.gridwidth = 3;
         constraints.gridheight = 1;
         gridbag.setConstraints(label, constraints);

         /* ---- keytextArea ---- */
         formatTextArea(keytextArea);
         // The text area sits in row 4 and spans 5 columns, so it can be wider than the button
         // row.
         constraints.gridx = 1;
         constraints.gridy = 4;
         constraints.gridwidth = 5;
         constraints.gridheight = 1;
         constraints.anchor = GridBagConstraints.CENTER;
         constraints.fill = GridBagConstraints.BOTH;
         gridbag.setConstraints(keytextArea, constraints);
         dialog.getContentPane().setLayout(gridbag);

         // Must run after keysetCounter is reset, because the button states are read from it.
         enableButtons(data.getKeysetCount(), jScorePrevButton, jScoreNextButton);

         label.setText("Keyset Number: " + keysetCounter + " of " + data.getKeysetCount());

         // Fills the text area for keyset 1 and throws the returned string away.
         buildCurrentKeyText(data);

         dialog.getContentPane().add(jScorePrevButton);
         // Prev is only enabled when keysetCounter > 1, so the decrement keeps the counter at 1 or
         // above. This listener applies the key the same way as the first load.
         jScorePrevButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

               keysetCounter--;

               enableButtons(data.getKeysetCount(), jScorePrevButton, jScoreNextButton);

               label.setText("Keyset Number: " + keysetCounter + " of " + data.getKeysetCount());

               buildCurrentKeyText(data);
               responses.remove(displayManager.getItemId());
               // The counter was decremented first, so this fetches the response for the keyset
               // now shown, e.g. going from keyset 3 to 2 fetches index 1.
               DisplayerResponse response = (DisplayerResponse) responseVector
                     .get(keysetCounter - 1);
               responses.put(displayManager.getItemId(), response);
               // A failure to apply the response is shown as an error, but the counter, label and
               // text have already moved to the new keyset.
               try {

                  applyMainResponse(data, displayManager, response);
               } catch (Exception ex) {
                  JOptionPane.showMessageDialog(getContentPane(), "Invalid Response: "
                        + ex.getMessage(), "Score Item", JOptionPane.ERROR_MESSAGE, null);

               }

            }
         });

         dialog.getContentPane().add(jScoreNextButton);
         // Mirrors Prev: Next is enabled only while keysetCounter is below the count, so after the
         // increment the index keysetCounter - 1 stays inside the vector.
         jScoreNextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

               keysetCounter++;

               enableButtons(data.getKeysetCount(), jScorePrevButton, jScoreNextButton);

               label.setText("Keyset Number: " + keysetCounter + " of " + data.getKeysetCount());

               buildCurrentKeyText(data);
               responses.remove(displayManager.getItemId());
               DisplayerResponse response = (DisplayerResponse) responseVector
                     .get(keysetCounter - 1);
               responses.put(displayManager.getItemId(), response);
               try {

                  applyMainResponse(data, displayManager, response);
               } catch (Exception ex) {
                  JOptionPane.showMessageDialog(getContentPane(), "Invalid Response: "
                        + ex.getMessage(), "Score Item", JOptionPane.ERROR_MESSAGE, null);

               }

            }
         });

         dialog.getContentPane().add(jScoreCloseButton);
         // Close only disposes of the dialog; the response last applied to the item display stays
         // as it is.
         jScoreCloseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               dialog.dispose();

            }
         });

         // The text area is placed straight in the dialog's content pane below, not inside this
         // scroll pane.
         jScrollPaneScoringData.add(keytextArea);
         dialog.getContentPane().add(label);
         dialog.getContentPane().add(keytextArea);
         dialog.setResizable(true);
         // The title is the item's accession number from the data manager.
         dialog.setTitle(idata.getItemAccessionNumber());
         dialog.setVisible(true);
         return dialog;
      } catch (Exception rs) {
         JOptionPane.showMessageDialog(getContentPane(), "Invalid Response: " + rs.getMessage(),
               "Score Item", JOptionPane.ERROR_MESSAGE, null);
         rs.printStackTrace();
         return null;
      }
   }

   /**
    * Sets the Prev/Next state from keysetCounter. Example with 3 keysets: counter 1 leaves only
    * Next on, counter 2 turns both on, and counter 3 leaves only Prev on. With a single keyset
    * both are off.
    */
   public void enableButtons(int keycount, JButton prevbtn, JButton nxtbutton) {
      try {
         if (keycount == 1) {
            prevbtn.setEnabled(false);
            nxtbutton.setEnabled(false);
            return;

         }
         int maxcount = keycount;

         if (keysetCounter == 1) {

            prevbtn.setEnabled(false);
            nxtbutton.setEnabled(true);

         } else if (keysetCounter == maxcount) {
            nxtbutton.setEnabled(false);
            prevbtn.setEnabled(true);

         } else {
            prevbtn.setEnabled(true);
            nxtbutton.setEnabled(true);

         }

      } catch (Exception ex) {
         JOptionPane.showMessageDialog(getContentPane(), "Invalid keyset count: "
               + ex.getMessage(), "Score Item", JOptionPane.ERROR_MESSAGE, null);

      }

   }

   /**
    * The button passed in is not used; the jScorePrevButton field is styled, so the field must
    * already hold the new button. The name set last, SCORE_PREV_BUTTON, is the one that stays.
    */
   public void formatPrevButton(JButton prevButton) {
      jScorePrevButton.setText("Prev");
      jScorePrevButton.setMnemonic('P');
      jScorePrevButton.setName("scoreprevbutton");
      jScorePrevButton.setFont(new Font("Arial", Font.BOLD, 12));
      jScorePrevButton.setName(SCORE_PREV_BUTTON);

   }

   /**
    * Like formatPrevButton, this styles the jScoreNextButton field rather than its parameter, and
    * SCORE_NEXT_BUTTON ends up as the name.
    */
   public void formatNextButton(JButton nextButton) {
      jScoreNextButton.setText("Next");
      jScoreNextButton.setMnemonic('N');
      jScoreNextButton.setName("scorenextbutton");
      jScoreNextButton.setFont(new Font("Arial", Font.BOLD, 12));
      jScoreNextButton.setName(SCORE_NEXT_BUTTON);

   }

   /**
    * Styles the jScoreCloseButton field, so the field must be set before the call.
    */
   public void formatCloseButton(JButton closeButton) {
      jScoreCloseButton.setText("Close");
      jScoreCloseButton.setMnemonic('C');
      jScoreCloseButton.setFont(new Font("Arial", Font.BOLD, 12));
      jScoreCloseButton.setName(SCORE_CLOSE_BUTTON);
   }

   /**
    * Read-only with a white background, so the key text can be copied but not edited.
    */
   public void formatTextArea(TextArea keytextArea) {
      keytextArea.setEditable(false);
      keytextArea.setFont(new Font("Arial", Font.PLAIN, 12));
      keytextArea.setName(SCORE_TEXTAREA);
      keytextArea.setBackground(Color.white);

   }

   /**
    * Display state for one composite part: either an error message, or key text plus keyset
    * navigation state and the part's scoring data.
    */
   public final class DisplayInfo {
      private String keyInfo;
      private String errorInfo;
      private String partId;
      /**
       * Number of keysets in the part; it stays 0 for error entries, and the combo listener uses
       * that 0 to show the error text.
       */
      private int keysetcnt;
      /**
       * 1-based current keyset of this part, so each part remembers its own position when the user
       * switches parts.
       */
      private int keysetnumber;
      private ScoringData scoringInfo;

      /**
       * Used for parts that cannot be scored; the key text, scoring data and keyset count stay
       * unset.
       */
      public DisplayInfo(String err) {
         errorInfo = err;

      }

      /**
       * Starts the part at keyset 1; the label argument is not stored, and getLabel returns a
       * fixed text.
       */
      public DisplayInfo(String keylabel, String keyinfo) {
         keyInfo = keyinfo;
         keysetnumber = 1;

      }

      public int getKeysetnumber() {
         return keysetnumber;
      }

      public void setKeysetnumber(int ketsetnumber) {
         keysetnumber = ketsetnumber;
      }

      public void setScoreInfoObject(ScoringData scoreInfo) {
         scoringInfo = scoreInfo;
      }

      public ScoringData getScoringInfo() {
         return scoringInfo;
      }

      public String getPartId() {
         return partId;
      }

      public void setPartId(String part) {
         partId = part;
      }

      public String getErrorInfo() {
         return errorInfo;
      }

      public String getLabel() {
         return "Keyset Number";
      }

      public String getKeyInfo() {
         return keyInfo;
      }

      public int getKeysetcnt() {
         return keysetcnt;
      }

      public void setKeysetcnt(int kcnt) {
         keysetcnt = kcnt;
      }

      /**
       * Both counters return the new value, which the callers use straight away as the keyset
       * number to display; no bounds are checked here.
       */
      public int incrementKeysetCtr() {

         return ++keysetnumber;
      }

      public int decrementKeysetCtr() {

         return --keysetnumber;
      }

   }

   /**
    * Resets all composite state, collects every part, then builds the shared dialog. With a null
    * vector nothing is shown, and if no part produced an entry the dialog is made but never shown.
    */
   public void createCompositeScoring(Vector<ScoringData> compositescoringdata,
         ISetDataManager idata, final ItemDisplayManager displayManager) {

      // Clearing first makes each call start from an empty part list, so parts from an earlier
      // item are not mixed in.
      errorinfoList.clear();
      displayScoreMap.clear();
      compositeresponses.clear();

      if (compositescoringdata != null) {
         Iterator iterator = compositescoringdata.iterator();
         ScoringData data = null;
         while (iterator.hasNext()) {
            data = (ScoringData) iterator.next();
            addCompositePart(data, idata, displayManager);
         }
         // Made after all parts are added, so a failing part only loses its own entry, because
         // addCompositePart catches its own exceptions.
         dialog = new JDialog(this, dialogMode);
         dialog.setName(SCORE_DIALOG);

         // keysetCounter is not read on the composite path; each DisplayInfo keeps its own
         // position instead.
         keysetCounter = 1;

         // The Prev button made here is the one buildCompositeView wires up; the Next button is
         // replaced there by a fresh one.
         jScorePrevButton = new JButton();
         formatPrevButton(jScorePrevButton);
         jScoreNextButton = new JButton();
         formatNextButton(jScoreNextButton);
         if (displayScoreMap != null && displayScoreMap.size() > 0) {
            buildCompositeView(displayManager);

         }

      }

   }

   /**
    * Same rules as enableButtons, but driven by the part's own keyset number rather than
    * keysetCounter, e.g. with 4 keysets keyset 4 turns Next off and keeps Prev on.
    */
   public void enableButtonsForComposite(int keycount, int keysetNum, JButton prevbtn,
         JButton nxtbutton) {
      try {
         if (keycount == 1) {
            prevbtn.setEnabled(false);
            nxtbutton.setEnabled(false);
            return;

         }
         int maxcount = keycount;

         if (keysetNum == 1) {

            prevbtn.setEnabled(false);
            nxtbutton.setEnabled(true);

         } else if (keysetNum == maxcount) {
            nxtbutton.setEnabled(false);
            prevbtn.setEnabled(true);

         } else {
            prevbtn.setEnabled(true);
            nxtbutton.setEnabled(true);

         }

      } catch (Exception ex) {
         JOptionPane.showMessageDialog(getContentPane(), "Invalid keyset count: "
               + ex.getMessage(), "Score Item", JOptionPane.ERROR_MESSAGE, null);

      }

   }

   /**
    * Formats the key text for keyset keysetcnt (1-based, so index keysetcnt - 1), writes it into
    * the text area and returns it. The weight list is indexed by the key's position, not by
    * keyset.
    */
   private String buildKeyText(ScoringData citem, int keysetcnt) {
      String KeyText = null;

      // Types 22 and 35 read each key as a pair: character 0 is the source and character 2 is the
      // target. The pairs are sorted by target and listed with one line per distinct target.
      if (citem.getResponseType() == 22) {
         int pairs = citem.getKeyCount(keysetcnt - 1);

         StringBuffer b = new StringBuffer(1024);

         char srcval[] = new char[pairs];
         char tgtval[] = new char[pairs];
         for (int itr = 0; itr < pairs; itr++) {
            // Each key string must be at least 3 characters long, or charAt(2) throws.
            srcval[itr] = citem.getKey(keysetcnt - 1, itr).charAt(0);
            tgtval[itr] = citem.getKey(keysetcnt - 1, itr).charAt(2);
         }
         char tmp, tmp2;
         // Exchange sort on target that swaps the source in the same step, so each pair stays
         // together. Example: (A,2),(B,1),(C,2) becomes (B,1),(A,2),(C,2).
         for (int ii = 0; ii < tgtval.length; ii++) {
            for (int jj = ii; jj < (tgtval.length); jj++) {
               if (tgtval[jj] < tgtval[ii]) {
                  tmp = tgtval[ii];
                  tgtval[ii] = tgtval[jj];
                  tgtval[jj] = tmp;
                  tmp2 = srcval[ii];
                  srcval[ii] = srcval[jj];
                  srcval[jj] = tmp2;
               }
            }
         }

         // The first target starts the first group, so the keyset must hold at least one key here.
         // The example above gives one line "1 / B" and a second line "2 / A C".
         tmp = tgtval[0];
         b.append("\n\t value(target/sources):" + tmp + " / ");
         for (int j = 0; j < tgtval.length; j++) {

            // A new line starts only when the target changes, which works because equal targets
            // are next to each other after the sort.
            if (tmp == tgtval[j]) {
               b.append(srcval[j] + " ");

            } else {
               tmp = tgtval[j];
               b.append("\n\t value(target/sources):" + tmp + " / ");
               b.append(srcval[j] + " ");
               // A weight is added only on lines that start after the first one, using the sorted
               // position of the pair that opened that line, e.g. index 1 for the line "2 / A C".
               if (citem.getKeyWeights().size() > 0) {
                  b.append(" \tKey Weight : " + citem.getKeyWeights().get(j));

               }

            }

         }

         KeyText = "Key : " + b + "\n" + "\n" + "Max Points: " + citem.getMaxPoints() + "\n"
               + "Table Constant: " + citem.getTableConst();

      } else if (citem.getResponseType() == 35) {
         // Same pairing, sorting and grouping as type 22, differing only in the capitalised
         // heading.
         int pairs = citem.getKeyCount(keysetcnt - 1);

         StringBuffer b = new StringBuffer(1024);

         char srcval[] = new char[pairs];
         char tgtval[] = new char[pairs];
         for (int itr = 0; itr < pairs; itr++) {
            srcval[itr] = citem.getKey(keysetcnt - 1, itr).charAt(0);
            tgtval[itr] = citem.getKey(keysetcnt - 1, itr).charAt(2);
         }
         char tmp, tmp2;
         for (int ii = 0; ii < tgtval.length; ii++) {
            for (int jj = ii; jj < (tgtval.length); jj++) {
               if (tgtval[jj] < tgtval[ii]) {
                  tmp = tgtval[ii];
                  tgtval[ii] = tgtval[jj];
                  tgtval[jj] = tmp;
                  tmp2 = srcval[ii];
                  srcval[ii] = srcval[jj];
                  srcval[jj] = tmp2;
               }
            }
         }

         tmp = tgtval[0];
         b.append("\n\t value(Target/Source):" + tmp + " / ");
         for (int j = 0; j < tgtval.length; j++) {

            if (tmp == tgtval[j]) {
               b.append(srcval[j] + " ");

            } else {
               tmp = tgtval[j];
               b.append("\n\t value(Target/Source):" + tmp + " / ");
               b.append(srcval[j] + " ");

               if (citem.getKeyWeights().size() > 0) {
                  b.append(" \tKey Weight : " + citem.getKeyWeights().get(j));

               }
            }

         }

         KeyText = "Key : " + b + "\n" + "\n" + "Max Points: " + citem.getMaxPoints() + "\n"
               + "Table Constant: " + citem.getTableConst();

      } else if (citem.getResponseType() == 5 || citem.getResponseType() == 7) {

         // For types 5 and 7, a range keyset lists a min and max for each key; otherwise the keys
         // are listed as plain values.
         if (citem.isRangeKeyset(keysetcnt - 1)) {
            int keyCount = citem.getKeyCount(keysetcnt - 1);

            StringBuffer b = new StringBuffer(1024);

            // Key j of the keyset gives one min/max pair, and weight j is appended after it when
            // weights are present.
            for (int j = 0; j < keyCount; j++) {
               b.append("\n\t minvalue = " + citem.getKeyMinValue(keysetcnt - 1, j)
                     + "\n\t maxvalue = " + citem.getKeyMaxValue(keysetcnt - 1, j));
               if (citem.getKeyWeights().size() > 0) {
                  b.append(" \tKey Weight : " + citem.getKeyWeights().get(j));

               }
            }
            KeyText = " Range Key : " + b + "\n" + "\n" + " Max Points: " + citem.getMaxPoints();

         } else {

            int keyCount = citem.getKeyCount(keysetcnt - 1);

            StringBuffer b = new StringBuffer(1024);
            String key = null;

            for (int j = 0; j < keyCount; j++) {
               key = citem.getKey(keysetcnt - 1, j);
               b.append("\n\tvalue = " + key);
               if (citem.getKeyWeights().size() > 0) {
                  b.append(" \tKey Weight : " + citem.getKeyWeights().get(j));

               }
            }

            KeyText = "Key : " + b + "\n" + "\n" + " Max Points: " + citem.getMaxPoints();
         }
      } else {
         // All other types list each key of the keyset on its own "value =" line, followed by the
         // max points.
         int keyCount = citem.getKeyCount(keysetcnt - 1);

         StringBuffer b = new StringBuffer(1024);
         String key = null;

         for (int j = 0; j < keyCount; j++) {
            key = citem.getKey(keysetcnt - 1, j);
            b.append("\n\tvalue = " + key);
            if (citem.getKeyWeights().size() > 0) {
               b.append(" \tKey Weight : " + citem.getKeyWeights().get(j));

            }

         }
         KeyText = "Key : " + b + "\n" + "\n" + " Max Points: " + citem.getMaxPoints();

      }

      // The shared text area is overwritten on every call, including calls made only to collect
      // the text, such as in addCompositePart.
      keytextArea.setText(KeyText);
      return KeyText;

   }

   /**
    * Builds the composite layout: a part combo at the top, the scrollable key text in the centre,
    * and the buttons at the bottom. Selecting a part fills the text and sets which buttons show.
    */
   private void buildCompositeView(final ItemDisplayManager displayManager) {
      final JComboBox partsCombo = new JComboBox();

      // Combo items are the part ids in displayScoreMap order, so the selected item can be looked
      // up in that map again.
      Iterator itr = displayScoreMap.keySet().iterator();

      JPanel keyViewPanel = null;

      JScrollPane scroller = new JScrollPane(this.keytextArea);

      while (itr.hasNext()) {
         partsCombo.addItem(itr.next());
      }

      keyViewPanel = new JPanel(new GridLayout(1, 1));

      final JPanel buttonsPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));

      // A new Next button replaces the one from createCompositeScoring, while Prev keeps the
      // button created there, and the listeners below are attached to these two.
      jScoreNextButton = new JButton();
      formatNextButton(jScoreNextButton);
      buttonsPane.add(jScoreNextButton);

      buttonsPane.add(jScorePrevButton);
      jScoreCloseButton = new JButton();
      formatCloseButton(jScoreCloseButton);
      buttonsPane.add(jScoreCloseButton);
      jScoreCloseButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            dialog.dispose();

         }
      });

      // Steps the selected part back one keyset: it updates the buttons, shows the key text with
      // the part's ref and multiplier, then applies that keyset's response to the part's handler.
      jScorePrevButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            DisplayInfo di = displayScoreMap.get(partsCombo.getSelectedItem());

            // Prev is only enabled above keyset 1, so the new number stays at least 1; it is used
            // both for the text and, through getKeysetnumber, for the response index.
            int selectedScoreIndex = di.decrementKeysetCtr();
            enableButtonsForComposite(di.getKeysetcnt(), di.getKeysetnumber(), jScorePrevButton,
                  jScoreNextButton);

            buildKeyText(di.getScoringInfo(), selectedScoreIndex);
            ScoringData sdata = di.getScoringInfo();
            if (di.getScoringInfo() != null) {
               keytextArea.append("\nPart ID Ref :" + di.getScoringInfo().getPartIdRef());
               keytextArea.append("\nPart Multiplier :" + di.getScoringInfo().getPartMultiplier());
            }
            // Looks up the response vector by the part's composite id under the current item id.
            // Error parts are never shown with these buttons, because the combo removes them for
            // parts with one keyset or fewer.
            Vector<DisplayerResponse> respVector = compositeresponses
                  .get(displayManager.getItemId()).get(sdata.getCompositepartId());
            if (respVector != null)
               try {
                  applyPartResponse(sdata, displayManager, di, respVector);
               } catch (DisplayException dEx) {
                  JOptionPane.showMessageDialog(getContentPane(), "Invalid Response: "
                        + dEx.getMessage(), "Score Item", JOptionPane.ERROR_MESSAGE, null);
                  return;

               }

         }
      });

      // Mirror of Prev. Example: a part with 3 keysets at keyset 2 moves to 3, Next turns off, and
      // the response at index 2 is applied.
      jScoreNextButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            DisplayInfo di = displayScoreMap.get(partsCombo.getSelectedItem());

            int selectedScoreIndex = di.incrementKeysetCtr();
            enableButtonsForComposite(di.getKeysetcnt(), di.getKeysetnumber(), jScorePrevButton,
                  jScoreNextButton);
            buildKeyText(di.getScoringInfo(), selectedScoreIndex);
            ScoringData sdata = di.getScoringInfo();
            if (di.getScoringInfo() != null) {
               keytextArea.append("\nPart ID Ref :" + di.getScoringInfo().getPartIdRef());
               keytextArea.append("\nPart Multiplier :" + di.getScoringInfo().getPartMultiplier());
            }
            Vector<DisplayerResponse> respVector = compositeresponses
                  .get(displayManager.getItemId()).get(sdata.getCompositepartId());
            if (respVector != null)
               try {
                  applyPartResponse(sdata, displayManager, di, respVector);
               } catch (DisplayException dEx) {
                  JOptionPane.showMessageDialog(getContentPane(), "Invalid Response: "
                        + dEx.getMessage(), "Score Item", JOptionPane.ERROR_MESSAGE, null);
                  return;

               }

         }
      });

      // Runs on every selection: it picks which buttons show, redraws the text for the part's
      // remembered keyset and resizes the dialog to fit.
      partsCombo.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            DisplayInfo di = displayScoreMap.get(partsCombo.getSelectedItem());
            // Navigation buttons show only for parts with more than one keyset. Parts with one
            // keyset, and error parts whose count is 0, get only Close.
            if (di != null && di.getKeysetcnt() > 1) {
               buttonsPane.removeAll();
               buttonsPane.add(jScoreNextButton);
               buttonsPane.add(jScorePrevButton);
               buttonsPane.add(jScoreCloseButton);
            } else {
               buttonsPane.add(jScoreCloseButton);
               buttonsPane.remove(jScoreNextButton);
               buttonsPane.remove(jScorePrevButton);
            }
            if (di != null)
               enableButtonsForComposite(di.getKeysetcnt(), di.getKeysetnumber(), jScorePrevButton,
                     jScoreNextButton);
            buttonsPane.repaint();
            buttonsPane.revalidate();
            String KeyText = null;
            // A count of 0 marks an error entry, so the stored message is shown instead of
            // building key text.
            if (di.getKeysetcnt() == 0) {
               KeyText = di.getErrorInfo();

            } else {
               KeyText = buildKeyText(di.getScoringInfo(), di.getKeysetnumber());
            }
            keytextArea.setText("");

            keytextArea.setText(KeyText);
            if (di.getScoringInfo() != null) {
               keytextArea.append("\nPart ID Ref :" + di.partId);
               keytextArea.append("\nPart Multiplier :" + di.getScoringInfo().getPartMultiplier());
            }

            // The error text, when present, replaces everything written above it.
            String errInfo = di.getErrorInfo();
            if (errInfo != null) {
               keytextArea.setText(errInfo);

            }

            // Packing after the buttons change resizes the dialog to the new content.
            dialog.pack();

         }
      });

      dialog.getContentPane().setLayout(new BorderLayout());

      JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      JLabel compositePartLabel = new JLabel("Select Part ID: ");
      labelPanel.add(compositePartLabel);
      labelPanel.add(partsCombo);

      keyViewPanel.add(scroller);

      dialog.getContentPane().add(keyViewPanel, BorderLayout.CENTER);
      dialog.getContentPane().add(buttonsPane, BorderLayout.SOUTH);
      dialog.getContentPane().add(labelPanel, BorderLayout.NORTH);
      // Queued on the event thread, the selection of the first part runs the combo listener, which
      // does the first fill of the text and buttons.
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            partsCombo.setSelectedIndex(0);

         }
      });

      // When dialogMode is true this call blocks until the dialog is closed, and so does
      // createCompositeScoring.
      dialog.setVisible(true);

   }

   /**
    * Records one part. A part that cannot be scored gets an error entry; otherwise it gets key
    * text, navigation state and one response per keyset, and keyset 1 is applied right away.
    * Exceptions are printed and stop only this part.
    */
   private void addCompositePart(ScoringData citem, ISetDataManager idata,
         final ItemDisplayManager displayManager) {
      try {

         if (citem == null) {
            JOptionPane.showMessageDialog(getContentPane(),
                  "This item has no scoring information.", "Unscored Item",
                  JOptionPane.INFORMATION_MESSAGE, null);
         } else {
            String errorInfo = null;
            // The human-scored types each set their own message; types 34 and 33 skip this block,
            // so they get no error entry and go on to key building.
            if (citem.getResponseType() != 34
                  && citem.getResponseType() != 33) {
               if (citem.getResponseType() == 6) {
                  errorInfo = "Essay item has human scored keysets-cannot be scored.";
               }
               if (citem.getResponseType() == 21)
                  errorInfo = "Speech Capture item has human scored keysets-cannot be scored.";
               if (citem.getResponseType() == 36)
                  errorInfo = "Video Response Capture item has human scored keysets-cannot be scored.";
               if (citem.getResponseType() == 23
                     || citem.getResponseType() == 24)
                  errorInfo = "FillinBlank/Short Answer item has human scored keysets-cannot be scored.";
               if (citem.getResponseType() == 34
                     || citem.getResponseType() == 33)
                  errorInfo = "Composite items scoring is not available.";

            }

            // Entries are keyed by composite part id, so a second part with the same id replaces
            // the first one in the combo.
            if (errorInfo != null) {
               DisplayInfo info = new DisplayInfo(errorInfo);
               info.setPartId(citem.getCompositepartId());
               displayScoreMap.put(citem.getCompositepartId(), info);

            } else {
               // This writes into the shared text area and uses keyset 1, the part's starting
               // keyset.
               String keyInfo = buildKeyText(citem, 1);
               DisplayInfo info = new DisplayInfo("Keyset Number: ", keyInfo);
               // A nonzero count is what later marks this entry as scorable in the combo listener.
               info.setKeysetcnt(citem.getKeysetCount());
               info.setPartId(citem.getCompositepartId());
               info.setScoreInfoObject(citem);
               displayScoreMap.put(citem.getCompositepartId(), info);

               // Process Response for 0th index position

               Vector<DisplayerResponse> responseVector = new Vector<DisplayerResponse>(citem
                     .getKeysetCount());

               // One response per keyset in keyset order, matching the 1-based keyset number minus
               // one used by applyPartResponse.
               for (int i = 0; i < citem.getKeysetCount(); i++) {
                  responseVector.add(new DisplayerResponse(citem.getKeyset(i), citem
                        .getResponseClass(), citem.getResponseType(), citem
                        .isResponseSortAllowed()));

               }

               HashMap<String, Vector<DisplayerResponse>> compositePartMap = compositeresponses
                     .get(displayManager.getItemId());
               HashMap<String, Vector<DisplayerResponse>> compositeModifiedPartMap = new HashMap<String, Vector<DisplayerResponse>>();
               // keep the responses of the parts already collected for this item
               if (compositePartMap != null) {
                  compositeModifiedPartMap.putAll(compositePartMap);
               }
               compositeModifiedPartMap.put(citem.getCompositepartId(), responseVector);
               compositeresponses.put(displayManager.getItemId(), compositeModifiedPartMap);

               // The DisplayInfo starts at keyset 1, so this applies the response at index 0.
               applyPartResponse(citem, displayManager, info, responseVector);

            }

         }

      } catch (Exception ex) {
         ex.printStackTrace();

      }
   }

   /**
    * Applies the part's current keyset response through the part's own handler, which is taken
    * from the main item's composite handler. A non-composite parent handler, a missing part
    * handler or a part with no keysets applies nothing.
    */
   private void applyPartResponse(ScoringData citem, final ItemDisplayManager displayManager,
         DisplayInfo info, Vector<DisplayerResponse> responseVector) throws DisplayException {
      // Guards the index below: with no keysets there is no response to fetch.
      if (citem.getKeysetCount() > 0) {
         DisplayerResponse response = responseVector
               .get(info.getKeysetnumber() - 1);

         if ((displayManager.getMainItem().getResponseHandler()) != null) {

            BaseRespHandler parentHandler = displayManager.getMainItem().getResponseHandler();
            BaseRespHandler partHandler = null;

            // Both composite handler kinds give out a handler for each part by composite part id;
            // any other parent leaves partHandler null.
            if (parentHandler instanceof CompositeRespHandler) {
               partHandler = ((CompositeRespHandler) parentHandler).getPartRespHandler(citem
                     .getCompositepartId());
            } else if (parentHandler instanceof CompositeCRRespHandler) {
               partHandler = ((CompositeCRRespHandler) parentHandler).getPartRespHandler(citem
                     .getCompositepartId());
            }

            if (partHandler != null) {
               // Graph handlers and type 35 get setScoringResponse; all other part types get
               // setResponse. Type 42 is not special here, unlike on the single-item path.
               if (partHandler.getClass().getName().equals(
                     "org.synorel.iset.isetdisplayer.GraphRespHandler")) {
                  partHandler.setScoringResponse(response);
               } else {

                  if (citem.getResponseType() == 35)
                     partHandler.setScoringResponse(response);
                  else
                     partHandler.setResponse(response);
               }
            }

         }

      }

   }

   /**
    * Sends the key to the main item the same way as the first load in createScoreDialog.
    */
   private void applyMainResponse(ScoringData data, ItemDisplayManager displayManager,
         DisplayerResponse response) throws Exception {
      // The graph class is matched by exact name, and types 35 and 42 take the scoring route even
      // when the handler is null.
      BaseRespHandler handler = displayManager.getMainItem().getResponseHandler();
      if ((handler != null && handler.getClass().getName().equals(
            "org.synorel.iset.isetdisplayer.GraphRespHandler"))
            || data.getResponseType() == 35 || data.getResponseType() == 42)
         displayManager.getMainItem().setScoringResponse(response);
      else
         displayManager.getMainItem().setResponse(response);
   }

   /**
    * Formats the key for keysetCounter, so it must be called after the counter is updated.
    */
   private String buildCurrentKeyText(ScoringData data) {

      return buildKeyText(data, keysetCounter);
   }
}
