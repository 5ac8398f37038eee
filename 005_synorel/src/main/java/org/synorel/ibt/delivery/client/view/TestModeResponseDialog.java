/*
 * Builds a small test-mode dialog that shows the current item's component ID, response class,
 * response type and an input hint, collects typed answers in text fields, and hands them to the
 * item display as a response. The constructor first calls getTotalTextfields, which both sizes the
 * field array and sets the hint text as a side effect. The three panels are built only after that.
 * The Set Response button later runs buildResponse to turn the non-blank field contents into one
 * GenericItemResponse.
 */
package org.synorel.ibt.delivery.client.view;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.common.state.ResponseClass;
import org.synorel.ibt.delivery.common.state.ResponseType;
import org.synorel.iset.common.GenericItemResponse;
import org.synorel.util.gui.GUIUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* This dialog is called if we are running from TestMode and
* allows you to manually cause the response to be set.
*
*/
public class TestModeResponseDialog extends JDialog {

	private final static Logger logger = LoggerFactory.getLogger(TestModeResponseDialog.class);

	/**
	 * One field per answer value, sized by getTotalTextfields and filled by createInputPanel, so
	 * its length is always 1 or 10.
	 */
	private JTextField[] textInput;
	private JButton respBtn = new JButton("Set Response");
	private JButton cancelBtn = new JButton("Cancel");

    /**
     * Null until getTotalTextfields assigns it; createInfoPanel reads it.
     */
    private String howToAnswer;

	public TestModeResponseDialog(JFrame owner) {
		super(owner, "Response");

		this.setName("Response");
		this.respBtn.setName("TestModeRespButton");
		this.cancelBtn.setName("Cancel");

		// This call must come before the panels are built: createInputPanel fills this array and
		// createInfoPanel shows the hint this call sets.
		this.textInput = new JTextField[getTotalTextfields()];

		Container c = getContentPane();
		c.setLayout(new BorderLayout());
		c.add(createInfoPanel(), BorderLayout.NORTH);
		c.add(createInputPanel(), BorderLayout.CENTER);
		c.add(createButtonPanel(), BorderLayout.SOUTH);

		GUIUtil.moveToScreenCenter(this);

		respBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				GenericItemResponse r = buildResponse();
				try {
					AppCentral.getItemView().getItemDisplay().setResponse( r );
				} catch (Exception ex) {
					logger.error("Exception when setting response: {}", ex.getMessage());
					showErrorMessage("Invalid input");
				}
				// Runs whether or not setResponse threw, so after a failure the dialog still
				// closes once the modal error box has been dismissed.
				TestModeResponseDialog.this.dispose();
			}
		});

		cancelBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				TestModeResponseDialog.this.dispose();
			}
		});
	}

	private JPanel createButtonPanel() {
		JPanel p = new JPanel();
		p.add(respBtn);
		p.add(cancelBtn);
		return p;
	}

	private JPanel createInfoPanel() {
		// With a row count given, GridLayout ignores the column count: four labels in four rows
		// give (4 + 4 - 1) / 4 = 1 column, so the labels stack vertically.
		JPanel p = new JPanel(new GridLayout(4, 2, 0, 1));
		p.add(new JLabel("Component ID: " + AppCentral.getTestState().getCurrentItem().getComponentId()));
		p.add(new JLabel(AppCentral.getTestState().getCurrentItem().getResponseClass().toString()));
		p.add(new JLabel(AppCentral.getTestState().getCurrentItem().getResponseType().toString()));
		p.add(new JLabel(howToAnswer));
		return p;
	}

	private JPanel createInputPanel() {
		JPanel p = new JPanel();
		// Only multiple selection yields more than one field; ten fields in GridLayout(10, 2) also
		// resolve to one column, one field per row.
		if (textInput.length > 1) {
			p.setLayout(new GridLayout(textInput.length, 2));
			for (int i=0; i < textInput.length; i++) {
				textInput[i] = new JTextField(50);
				textInput[i].setName("textInput" + i);
				p.add(textInput[i]);
			}
		} else {
			// In the single-field case, placing the field at NORTH keeps it at its preferred
			// height instead of stretching it to fill the panel.
			p.setLayout(new BorderLayout());
			textInput[0] = new JTextField(50);
			textInput[0].setName("textInput" + 0);
			p.add(textInput[0], BorderLayout.NORTH);
		}
		return p;
	}

	private GenericItemResponse buildResponse() {

		GenericItemResponse r = new GenericItemResponse(AppCentral.getTestState().getCurrentItem().getResponseClass().getIsetConstantValue(),
				AppCentral.getTestState().getCurrentItem().getResponseType().getIsetConstantValue(),
				false);

		Object o = null;
		String s;
		// Fields are read in order and empty or whitespace-only ones are skipped, so values typed
		// only in the first and fourth boxes add exactly two values; if all are blank, the
		// response carries no values.
		for (int i=0; i < textInput.length;i++) {
			s = textInput[i].getText().trim();
			if (s.length() > 0) {
				logger.debug("Adding response value: {}", s);
				r.addResponse(s);
			}
		}
		logger.debug("Final response is {}", r.getDescription());
		return r;
	}

	public void showErrorMessage(String msg) {
		JOptionPane.showMessageDialog(this,
			msg,
			("Response Screen: "),
			JOptionPane.ERROR_MESSAGE);
	}


	public int getTotalTextfields() {

        int tt = AppCentral.getTestState().getCurrentItem().getResponseType().getIsetConstantValue();
        int tc = AppCentral.getTestState().getCurrentItem().getResponseClass().getIsetConstantValue();
        int totalTextFields = 1;

        logger.debug("TestModeResponseDialog: calculating total text fields.  Class = {}, Type = {}",
                            AppCentral.getTestState().getCurrentItem().getResponseClass().getName(),
                            AppCentral.getTestState().getCurrentItem().getResponseType().getName());

        // Default hint, kept for any response class other than multiple selection or free
        // response; those other classes also keep one field.
        howToAnswer = "Enter a valid number: Eg-> 1";

        if (tc == ResponseClass.MULTIPLE_SELECTION.getIsetConstantValue()) {
            if (tt == ResponseType.COMPLEX_TABLE_GRID.getIsetConstantValue()) {
                howToAnswer = "Enter a src & target in each box: Eg-> 1,1";
            } else {
                howToAnswer = "Enter a valid number in each box: Eg-> 1";
            }
            // Multiple selection gets a fixed ten fields whatever the response type; free response
            // keeps one field and only changes the hint.
            totalTextFields = 10;
        } else if (tc == ResponseClass.FREE_RESPONSE.getIsetConstantValue()) {
            if (tt == ResponseType.FRACTION.getIsetConstantValue()) {
                howToAnswer = "Enter a valid fraction: Eg-> 3/4";
            } else if (tt == ResponseType.NUMERIC_ENTRY.getIsetConstantValue()) {
                howToAnswer = "Enter a valid number: Eg-> 1, 2.5, -4.0";
            } else {
                howToAnswer = "Enter a valid response: Eg-> hello";
            }
        }
        logger.debug("totalTextFields = {}", totalTextFields);
        return totalTextFields;
    }

}
