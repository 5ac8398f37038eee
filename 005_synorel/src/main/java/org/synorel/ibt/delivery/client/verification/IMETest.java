/*
 * Checks, for each locale of the supplied input method options, whether a font for that locale is
 * available and whether an input method is supported. runTest first shows IMEPopupList, where
 * options can be unchecked. It then runs both checks for every locale of each option still
 * selected, and names each Result after the locale plus "-imefont" or "-imeavailable".
 * getDefaultFailedResults builds not-run results under the same names for all configured options.
 * In AUTO mode the popup is non-modal with disabled boxes and is hidden straight away, so every
 * option stays selected. verifyIMEEditor refuses AUTO mode and shows a modal typing box per
 * option, recording whether OK was pressed.
 */
package org.synorel.ibt.delivery.client.verification;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

import org.synorel.ibt.delivery.client.verification.VerificationTool.OpMode;
import org.synorel.ibt.delivery.common.componentdata.CandidateKey;
import org.synorel.ibt.delivery.common.font.FontLoader;
import org.synorel.ibt.delivery.common.verification.VerificationToolConstants.IMEOption;
import org.synorel.ibt.delivery.common.view.LocaleVerify;
import org.synorel.ibt.plugin.client.Progress;

/**
 * Verify Input Method Software Requirements Test
 * 
 */

@SuppressWarnings("serial")
public class IMETest extends BaseTest {
  /**
   * Options configured at construction; never null or empty once the constructor returns.
   */
  private final IMEOption[] _imeOptions;

  final static String MSG_NULL_IMEOPTIONS = "List of IMEOptions to validate must not be empty.";

  public IMETest(Progress progress, VerificationTool.OpMode _mode, CandidateKey candidateKey, IMEOption[] imeOptions) {
    super(" Verify Input Method Software Requirements ", "In order to deliver locale specific tests, iBT testing software"
        + " requires that the proper Input Method and Fonts be installed.\n\n", progress, false, _mode, candidateKey);

    // Rejects both null and a zero-length array with the same message, so runTest and
    // getDefaultFailedResults can rely on at least one option.
    if (imeOptions == null || imeOptions.length == 0) {
      throw new IllegalStateException(MSG_NULL_IMEOPTIONS);
    }

    this._imeOptions = imeOptions;
  }

  @Override
  protected Result[] getDefaultFailedResults() {
    // Two not-run entries per locale. For example, one option with locales ja_JP and ko_KR gives
    // "ja_JP-imeavailable", "ja_JP-imefont", "ko_KR-imeavailable" and "ko_KR-imefont".
    List<Result> r = new ArrayList<Result>();

    for (IMEOption io : _imeOptions)
      for (Locale l : io.getLocales()) {
        r.add(Result.notRunResult(l + "-imeavailable"));
        r.add(Result.notRunResult(l + "-imefont"));
      }
    return r.toArray(new Result[0]);
  }

  @Override
  public Result[] runTest() {
    appendStatus("\nPerforming check of Input Method functionality ...");
    // Blocks until OK or close when the dialog is modal. In AUTO mode it returns at once with
    // every option.
    IMEOption[] selectedOptions = showIMEListPopup();
    // TODO: could mark them all as fail since none were selected.
    if (selectedOptions.length == 0) {
      appendStatus("\nNo Input Methods were selected.");
      // Marks the test failed, then reports every configured locale as not run rather than
      // returning an empty array.
      fail();
      return (getDefaultFailedResults());
    } else {
      ArrayList<Result> results = new ArrayList<Result>();
      for (IMEOption io : selectedOptions) {
        for (Locale l : io.getLocales()) {
          boolean res;
          String message;
          // A check counts as passed when the call returns normally. Any Throwable, including
          // Errors, becomes a failed Result carrying its message, which may be null.
          try {
            appendStatus("\nChecking Font for: " + l.getDisplayName());
            FontLoader.isLocaleFontAvailable(l);
            res = true;
            message = "passed";
            appendStatus(" Passed.");
          } catch (Throwable t) {
            res = false;
            message = t.getMessage();
            appendStatus(" Failed: " + message);
          }
          // The font result is recorded before the input method result, so each locale contributes
          // two consecutive entries.
          results.add(new Result(l + "-imefont", res, message));

          try {
            appendStatus("\nChecking Input Method for: " + l.getDisplayName());
            LocaleVerify.isIMESupported(l);
            res = true;
            message = "passed";
            appendStatus(" Passed.");
          } catch (Throwable t) {
            res = false;
            message = t.getMessage();
            appendStatus(" Failed: " + message);
          }
          results.add(new Result(l + "-imeavailable", res, message));
        }
      }
      Result[] retval = results.toArray(new Result[0]);
      // One failing check on any locale fails the whole test.
      if (Result.isAllResultsPassed(retval))
        pass();
      else
        fail();
      return retval;
    } // end else
  }

  /**
   * Shows one checkbox per option in a single column with an OK button underneath. The index of
   * each box matches the index in _imeOptions, which getSelectedIMEOptions depends on.
   */
  final class IMEPopupList extends JDialog { // internal class for displaying popup of selectable IMEs
    public static final String IMEPOPUP_TITLE = "Input Methods";
    public static final String NAME_CHKBOX_PREFIX = "imeCheckBox-";
    public static final String NAME_OK_BUTTON = "btnOK";

    private final IMEOption[] _imeOptions; // IME to check
    private final JCheckBox[] checkBoxes;

    IMEPopupList(IMEOption[] imeOptions, boolean enabled) {
      // The enabled flag sets both modality and whether the boxes can be changed. Passing false
      // gives a non-modal dialog whose boxes cannot be unticked.
      super(JOptionPane.getFrameForComponent(IMETest.this), IMEPOPUP_TITLE, enabled); // true for modal

      // Closing with the window button only hides the dialog, which ends a modal setVisible(true)
      // the same way OK does.
      super.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
      this._imeOptions = imeOptions;

      GridLayout glayout = new GridLayout(0, 1);
      JPanel checkBoxPanel = new JPanel(glayout);
      checkBoxes = new JCheckBox[this._imeOptions.length];

      for (int i = 0; i < this._imeOptions.length; i++) {
        checkBoxes[i] = new JCheckBox(this._imeOptions[i].getDisplayText(), true); // all are checked by default
        // Indexed names such as "imeCheckBox-0" let each box be found by name.
        checkBoxes[i].setName(NAME_CHKBOX_PREFIX + i);
        checkBoxes[i].setEnabled(enabled);
        checkBoxPanel.add(checkBoxes[i]);
      }
      BorderLayout layout = new BorderLayout();
      JPanel postPanel = new JPanel(layout);
      postPanel.add(checkBoxPanel, BorderLayout.CENTER);
      JButton ok = new JButton("OK");
      ok.setName(NAME_OK_BUTTON);
      ok.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          setVisible(false);
        }
      });
      postPanel.add(ok, BorderLayout.SOUTH);
      // The 70-pixel gap together with the empty label in EAST pads the checkbox column on its
      // right side.
      layout.setHgap(70);
      postPanel.add(new JLabel(""), BorderLayout.EAST);
      super.getContentPane().add(postPanel);
      // Places the dialog 150 pixels right of and 120 pixels below the owner frame's top-left
      // corner.
      super.setLocation((int) (super.getParent().getLocation().getX() + 150), (int) (super.getParent().getLocation().getY() + 120));
      super.pack();
    }

    public IMEOption[] getSelectedIMEOptions() {
      ArrayList<IMEOption> stateList = new ArrayList<IMEOption>();
      // Keeps the original order and returns an empty array when nothing is ticked.
      for (int i = 0; i < checkBoxes.length; i++) {
        if (checkBoxes[i].isSelected()) {
          stateList.add(_imeOptions[i]);
        }
      }
      return stateList.toArray(new IMEOption[0]);
    }
  } // end Class

  IMEOption[] showIMEListPopup() {
    IMEPopupList dialog = new IMEPopupList(this._imeOptions, !OpMode.AUTO.equals(getMode())); // modal unless in auto mode
    try {
      dialog.setVisible(true);
      // If in full auto (test) mode, the dialog must be hidden by the code as there is no one to press button.
      if (OpMode.AUTO.equals(getMode())) {
        dialog.setVisible(false);
      }
      // Read after the dialog is hidden and before dispose, while the checkboxes still hold their
      // state.
      return dialog.getSelectedIMEOptions();
    } finally {
      dialog.dispose();
    }
  }

  /**
   * Pairs an option with whether the user confirmed that typing through its input method worked.
   */
  final static class IMEEditResult {
    private final IMEOption option;
    private final boolean working;

    private IMEEditResult(IMEOption opt, boolean isWorking) {
      this.option = opt;
      this.working = isWorking;
    }

    boolean getWorking() {
      return working;
    }
  }

  final class IMEEditorDialog extends JDialog { // internal class for displaying an editor box with the IME.
    public static final String IMEPOPUP_TITLE = "IME Editor";
    public static final String NAME_OK_BUTTON = "btnOK";
    public static final String NAME_CANCEL_BUTTON = "btnCancel";

    /**
     * Starts false and becomes true only through OK. Cancel or closing the window leaves it false.
     */
    private boolean _isWorking;

    IMEEditorDialog(IMEOption imeOption) {
      super(JOptionPane.getFrameForComponent(IMETest.this), IMEPOPUP_TITLE, true);
      super.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

      JPanel postPanel = new JPanel(new BorderLayout());

      postPanel.add(new JLabel(imeOption.getDisplayText()), BorderLayout.NORTH);
      JTextArea editor = new JTextArea(2, 0);
      // Lets the platform input method compose text in this field, so the user can try the
      // selected method.
      editor.enableInputMethods(true);
      postPanel.add(editor, BorderLayout.CENTER);

      JButton ok = new JButton("OK");
      ok.setName(NAME_OK_BUTTON);
      ok.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          _isWorking = true;
          setVisible(false);
        }
      });
      JButton cancel = new JButton("Cancel");
      cancel.setName(NAME_CANCEL_BUTTON);
      cancel.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          _isWorking = false;
          setVisible(false);
        }
      });
      JPanel buttonPanel = new JPanel(new GridLayout(1, 0));
      buttonPanel.add(ok);
      buttonPanel.add(cancel);
      postPanel.add(buttonPanel, BorderLayout.SOUTH);

      super.getContentPane().add(postPanel);
      super.setLocation((int) (super.getParent().getLocation().getX() + 150), (int) (super.getParent().getLocation().getY() + 120));
      super.pack();
    }

    boolean isIMEWorking() {
      return _isWorking;
    }

  }

  /**
   * Must not run in AUTO mode, because each modal editor waits for a button press.
   */
  IMEEditResult[] verifyIMEEditor(IMEOption[] imeOptions) {
    if (OpMode.AUTO.equals(getMode())) // do not show the editor
      throw new IllegalStateException("Can't run IMECharacterCheck in mode: " + getMode().getName());

    IMEEditResult[] retval = new IMEEditResult[imeOptions.length];
    int i = 0;
    for (IMEOption imeOpt : imeOptions) {
      IMEEditorDialog dialog = new IMEEditorDialog(imeOpt);
      try {
        dialog.setVisible(true);
        // setVisible(true) on the modal dialog returns only once OK, Cancel or close has hidden
        // it, so the flag read here is final. Each option gets a fresh dialog, so it starts at
        // false.
        retval[i++] = new IMEEditResult(imeOpt, dialog._isWorking);
      } finally {
        dialog.dispose();
      }
    }
    return retval;
  }

  /**
   * Unit test main(String[]).
   */
  public static void main(String[] argv) {
    System.setProperty("org.synorel.util.logging.impl", "org.synorel.ibt.UTestIbtLogImpl");

    // Built on the event thread: the status pane's styled document posts its updates there,
    // and showing the frame from main while they run deadlocks on the AWT tree lock.
    javax.swing.SwingUtilities.invokeLater(() -> {
      JFrame frame = new JFrame("IMETest");
      frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
      frame.setSize(640, 480);
      // Passes every IMEOption constant with a null progress and candidate key in FULL mode, so
      // the popup is modal and editable.
      IMETest t = new IMETest(null, OpMode.FULL, null, IMEOption.values());
      frame.add(t);
      frame.setVisible(true);
    });
  }
}
