/*
 * Shows one selected appointment's details and the editable launch settings, then turns them into
 * system properties before asking the parent launcher to start the test. loadNewdata must run
 * before the Launch Test button is used, because the button's handler reads the launchData it
 * stores and the labels it fills. The panel shares the parent DisconnectedLauncher with the roster
 * panel, which it calls to switch back to the roster or to launch. Each getter builds its widget
 * once and returns the same instance on later calls.
 */
package org.synorel.ibt.delivery.client.disconnected.launcher;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import org.synorel.ibt.delivery.client.view.Client;
import org.synorel.ibt.delivery.common.disconnected.DisconnectedLaunchCandData;
import org.synorel.util.gui.LimitingDocument;
import org.synorel.util.gui.SpringLayoutUtilities;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class LaunchParamsPanel extends JPanel
{

	private static final Logger logger =
			LoggerFactory.getLogger(LaunchParamsPanel.class);

/**
 * Owning launcher, used for switching back to the roster panel and for starting the launch.
 */
private final DisconnectedLauncher parent;
	private JPanel jPanelButtons = null;
	private JButton jButtonReturn = null;
	private JButton jButtonLaunchTest = null;
	private JPanel jPanelParams = null;
	private JPanel jPanelADAParams = null;
	private final JLabel jLabelApptId = new JLabel();
	private final JLabel jLabelAdminCode = new JLabel();
	private final JLabel jLabelAdminDate = new JLabel();
	private final JLabel jLabelFirstName = new JLabel();
	private final JLabel jLabelLastName = new JLabel();
	private final JLabel jLabelBirthDate = new JLabel();
	private final JTextArea jTextAreaADAAccomodations = new JTextArea();
	private final JTextField jTextFieldLabCode = new JTextField();
	private final JLabel jLabelLogDir = new JLabel();
	private final JTextField jTextFieldSeatCode = new JTextField();
	private final JLabel jLabelAlertURL = new JLabel();
	private final JLabel jLabelStatusURL = new JLabel();
	
	/**
	 * Candidate last passed to loadNewdata; it stays null until that first call, so the launch
	 * handler depends on it being set.
	 */
	private DisconnectedLaunchCandData launchData;
	
	public LaunchParamsPanel(DisconnectedLauncher parent)
	{
		super();
		this.parent = parent;
		initialize();
	}

	private void initialize()
	{
		JPanel tmp;
		JLabel label = new JLabel();
		label.setText("   IBT Launch Parameters");
		label.setHorizontalAlignment(JLabel.LEFT);
		// Title and buttons go in the north strip; the parameter grid sits above the ADA area,
		// which takes the remaining centre space.
		this.setSize(780, 500);
		this.setLayout(new BorderLayout());
		tmp = new JPanel(new BorderLayout());
		tmp.add(label, BorderLayout.NORTH);
		tmp.add(getJPanelButtons(), BorderLayout.SOUTH);
		this.add(tmp, BorderLayout.NORTH);
		tmp = new JPanel(new BorderLayout());
		tmp.add(getJPanelParams(), BorderLayout.NORTH);
		tmp.add(getJPanelADAParams(), BorderLayout.CENTER);
		this.add(tmp, BorderLayout.CENTER);
	}

	/**
	 * This method initializes jPanelButtons	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelButtons()
	{
		if (jPanelButtons == null)
		{
			jPanelButtons = new JPanel();
			jPanelButtons.setBorder(new EtchedBorder());
			jPanelButtons.setLayout(new FlowLayout(FlowLayout.LEFT));
			jPanelButtons.add(getJButtonLaunchTest(), null);
			jPanelButtons.add(getJButtonReturn(), null);
		}
		return jPanelButtons;
	}

	/**
	 * This method initializes jButtonReturn	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonReturn()
	{
		if (jButtonReturn == null)
		{
			jButtonReturn = new JButton();
			jButtonReturn.setBackground(DisconnectedLauncher.COLOR_BUTTON_BACKGROUND);
			jButtonReturn.setForeground(DisconnectedLauncher.COLOR_BUTTON_FOREGROUND);
			jButtonReturn.setText("Return To Roster");
			jButtonReturn.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e)
				{
					parent.displayRosterPanel();
				}
			});
		}
		return jButtonReturn;
	}

	/**
	 * This method initializes jButtonLaunchTest	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonLaunchTest()
	{
		if (jButtonLaunchTest == null)
		{
			jButtonLaunchTest = new JButton();
			jButtonLaunchTest.setBackground(DisconnectedLauncher.COLOR_BUTTON_BACKGROUND);
			jButtonLaunchTest.setForeground(DisconnectedLauncher.COLOR_BUTTON_FOREGROUND);
			jButtonLaunchTest.setText("Launch Test");
			jButtonLaunchTest.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e)
				{
					// copy the candidate's launch properties into the system properties
					Properties launchProperties = launchData.getLaunchProperties();
					// Values are cast to String, so any property holding a non-String value stops
					// the launch with a ClassCastException.
					if(launchProperties != null)
					{
						Enumeration enumeration = launchProperties.keys();
						while (enumeration.hasMoreElements())
						{
							String s = (String) enumeration.nextElement();
							System.getProperties().setProperty(s, (String) launchProperties.get(s));
						}
					}
					
					// set up launch parameters
					String token = jLabelApptId.getText();
					// The appointment label text is reused as the appointment ID and, further
					// down, as all three token properties.
					System.setProperty("ibt.testlaunch.param.apntmtID", token);
					System.setProperty("ibt.testlaunch.param.aopass", "");
					System.setProperty("ibt.testlaunch.param.alertURL", jLabelAlertURL.getText());
					System.setProperty("ibt.testlaunch.param.logdir", jLabelLogDir.getText());
					// The cache directory is set to the same path as the log directory.
					System.setProperty(
							"ibt.testlaunch.param.cachedir",
							jLabelLogDir.getText());

					System.setProperty(
					    "ibt.testlaunch.param.regSysID",
						launchData.getRegSysId());
					
					System.setProperty(
							"ibt.testlaunch.param.statusURL",
							jLabelStatusURL.getText());

					System.setProperty("ibt.testlaunch.param.excludeForms", "NA");
					String labCode = jTextFieldLabCode.getText();
					String seatCode = jTextFieldSeatCode.getText();
					// Blank or whitespace-only input falls back to "1", so "   " in the lab code
					// field is sent as "1".
					if(labCode == null || labCode.trim().equals(""))
						labCode = "1";
					if(seatCode == null || seatCode.trim().equals(""))
						seatCode = "1";
					System.setProperty("ibt.testlaunch.param.labcode", labCode);
					System.setProperty("ibt.testlaunch.param.seatcode", seatCode);
					System.setProperty("ibt.testlaunch.param.localMode", "false");
					System.setProperty("ibt.testlaunch.param.token", token);
					System.setProperty("ibt.testlaunch.param.prometricToken", token);
					System.setProperty("ibt.testlaunch.param.printURL", "disconnected_printurl");
					System.setProperty("ibt.testlaunch.param.postDirect", "disconnected_postAlertStatusDirect");
					System.setProperty("ibt.testlaunch.param.postDirectUAS", "disconnected_postAlertStatusDirectUAS");

					logger.info("Launching selected appointment:{}",jLabelApptId.getText());
					logger.info("Appointment will be launched with code.base = {}",System.getProperty("code.base"));
					// Every property above is set before this call.
					parent.launchCandidate();
				}
			});
		}
		return jButtonLaunchTest;
	}

	/**
	 * This method initializes jPanelParams	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelParams()
	{
		if (jPanelParams == null)
		{
			// Holds eleven caption/value pairs, 22 components in all, which is exactly what the
			// 11-row, 2-column compact grid below expects; adding or removing a pair means
			// changing the row count.
			jPanelParams = new JPanel();
			SpringLayout springLayout = new SpringLayout();
			jPanelParams.setLayout(springLayout);
			jPanelParams.add(new JLabel("Appointment:"));
			jPanelParams.add(jLabelApptId);
			jPanelParams.add(new JLabel("Admin Code:"));
			jPanelParams.add(jLabelAdminCode);
			jPanelParams.add(new JLabel("Admin Date:"));
			jPanelParams.add(jLabelAdminDate);
			jPanelParams.add(new JLabel("First Name:"));
			jPanelParams.add(jLabelFirstName);
			jPanelParams.add(new JLabel("Last Name:"));
			jPanelParams.add(jLabelLastName);
			jPanelParams.add(new JLabel("Birth Date:"));
			jPanelParams.add(jLabelBirthDate);
			jPanelParams.add(new JLabel("Lab Code:"));
			// lab and seat code textfields restricted to max length of 10
			jTextFieldLabCode.setDocument(new LimitingDocument(10));
			jTextFieldSeatCode.setDocument(new LimitingDocument(10));
			jPanelParams.add(jTextFieldLabCode);
			jPanelParams.add(new JLabel("Seat Code:"));
			jPanelParams.add(jTextFieldSeatCode);
			jPanelParams.add(new JLabel("Log Directory:"));
			jPanelParams.add(jLabelLogDir);
			jPanelParams.add(new JLabel("Alert URL:"));

			jPanelParams.add(jLabelAlertURL);
			jPanelParams.add(new JLabel("Status URL:"));
			jPanelParams.add(jLabelStatusURL);

			jPanelParams.setBorder(new EtchedBorder());
			
			// Lay out the panel.
	        SpringLayoutUtilities.makeCompactGrid(jPanelParams,
	                                        11, 2,        //rows, cols
	                                        5, 5,        //initX, initY
	                                        5, 5);       //xPad, yPad

		}
		return jPanelParams;
	}

	/**
	 * This method initializes jPanelADAParams	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelADAParams()
	{
		if (jPanelADAParams == null)
		{
			jPanelADAParams = new JPanel();
			jPanelADAParams.setBorder(new EmptyBorder(5,5,5,5));
			jPanelADAParams.setLayout(new BorderLayout());
			jPanelADAParams.add(new JLabel("ADA Accommodations:"), BorderLayout.NORTH);
			jTextAreaADAAccomodations.setBorder(new EmptyBorder(0,0,0,0));
			// Read-only, and given the panel's background and the label font so it reads as plain
			// text rather than an input box.
			jTextAreaADAAccomodations.setEditable(false);
			jTextAreaADAAccomodations.setWrapStyleWord(true);
			jTextAreaADAAccomodations.setBackground(jPanelADAParams.getBackground());
			jTextAreaADAAccomodations.setFont(jLabelApptId.getFont());
			JScrollPane tmp = new JScrollPane(jTextAreaADAAccomodations);
			tmp.setBorder(new EmptyBorder(0,0,0,0));
			jPanelADAParams.add(tmp, BorderLayout.CENTER);
		}
		return jPanelADAParams;
	}
	
	/**
	 * Shows the given candidate's data and resets the launch parameters,
	 * applying any overrides from its launch properties.
	 * 	
	 * @param newData
	 */
	public void loadNewdata(DisconnectedLaunchCandData newData)
	{
		// Stored here for the launch handler, which reads its launch properties and registration
		// system ID.
		launchData = newData;
		// The appointment label is filled from the candidate ID, and that text later becomes the
		// launch token.
		jLabelApptId.setText(newData.getCandId());
		jLabelAdminCode.setText(newData.getAdminCode());
		jLabelAdminDate.setText(RosterTableModel.DATE_FORMATTER.format(newData.getAdminDate()));
		jLabelFirstName.setText(newData.getFirstName());
		jLabelLastName.setText(newData.getLastName());
		jLabelBirthDate.setText(newData.getBirthDate());
		DisconnectedLaunchCandData.DLAdaParameter[] adaParams = newData.getAdaParameters();
		// A null array shows "\nNone"; otherwise each entry becomes "description (code)", one per
		// line after a leading newline, so two entries give "\nDescA (A1)\nDescB (B2)" and an
		// empty array gives just "\n".
		String adaInfoStr = "\nNone";
		if(adaParams != null)
		{
			adaInfoStr = "\n";
			for(int i = 0; i < adaParams.length; i++)
			{
				DisconnectedLaunchCandData.DLAdaParameter param = adaParams[i];
				adaInfoStr += param.getDescription() + " (" + param.getCode() + ")";
				if(i < adaParams.length-1)
					adaInfoStr += "\n";
			}
		}
		jTextAreaADAAccomodations.setText(adaInfoStr);
		// Moves the caret to the start so a long list is shown from its first line.
		jTextAreaADAAccomodations.setCaretPosition(0);
		
		// Defaults are reset on every load so values from the previous candidate never carry over;
		// the launch properties below can then override them.
		jTextFieldLabCode.setText("1");
		jTextFieldSeatCode.setText("1");
		
		jLabelLogDir.setText(Client.getDefaultLogDirectory());

		jLabelAlertURL.setText("");
		jLabelStatusURL.setText("");
		
		/* Check for overrides from the launch properties */
		Properties launchProperties = newData.getLaunchProperties();
		if(launchProperties != null)
		{
			logger.info("Printing override launch properties");
			Enumeration enumeration = launchProperties.keys();
			while (enumeration.hasMoreElements())
			{
				String s = (String) enumeration.nextElement();
				logger.info("Property: {} = {}", s, launchProperties.getProperty(s));
			}
			// Only these four keys are copied into the fields; other launch properties are just
			// logged here and reach the system properties when the test is launched.
			String labCode = launchProperties.getProperty("ibt.testlaunch.param.labcode");
			if(labCode != null)
				jTextFieldLabCode.setText(labCode);
			String seatCode = launchProperties.getProperty("ibt.testlaunch.param.seatcode");
			if(seatCode != null)
				jTextFieldSeatCode.setText(seatCode);
			String alertURL = launchProperties.getProperty("ibt.testlaunch.param.alertURL");
			if(alertURL != null)
				jLabelAlertURL.setText(alertURL);
			String statusURL = launchProperties.getProperty("ibt.testlaunch.param.statusURL");
			if(statusURL != null)
				jLabelStatusURL.setText(statusURL);
		}
		else
		{
			logger.error("Launch properties are null.");
		}

	}
	
	
}
