package org.synorel.ibt.delivery.cacheproxy.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import org.synorel.util.gui.GUIUtil;

/**
 * This is the frame that is displayed when the site being launched has not
 * been migrated to Unify on a computer with the Unify cache proxy installed.
 * 
 */
public class CacheProxyMigrationFrame extends JFrame
{
	private static final long serialVersionUID = 1L;
	private final static String migrationTitle = "Unify CP migration";

	public CacheProxyMigrationFrame()
	{
		super(migrationTitle);
		initialize();
	}

	/**
	 * Builds the content, centers the frame and shows it.
	 */
	private void initialize()
	{
		this.setVisible(false);
		this.setContentPane(getMigrationDialogContentPane());
		this.setSize(920, 300);
		// Closing the window does nothing; only the Close button ends the application.
		this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		GUIUtil.moveToScreenCenter(this);
		this.setVisible(true);
	}

	/**
	 * Returns the main content pane for the dialog
	 * 
	 * @return Container
	 */
	private static Container getMigrationDialogContentPane()
	{
		JPanel contentPane = new JPanel(new BorderLayout());
		contentPane.setBackground(Color.WHITE);
		contentPane.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));

		// bottom panel
		JPanel bottom = new JPanel();
		bottom.setBackground(Color.WHITE);

		JButton closeButton = new JButton("Close");
		closeButton.setPreferredSize(new Dimension(120, 40));
		closeButton.setFont(new Font("Arial", 0, 15));
		closeButton.setBackground(new Color(48, 114, 190));
		closeButton.setForeground(Color.WHITE);
		bottom.add(closeButton);

		contentPane.add(bottom, BorderLayout.SOUTH);
		// --

		// center panel
		JPanel center = new JPanel(new FlowLayout());
		center.setBackground(Color.WHITE);

		String cancelMessage = "<html>";
		cancelMessage += "<body style='background-color:white;font-family:Arial,Helvetica,sans-serif;line-height:160%'>";

		cancelMessage += "<p text-align=center style='color:#990000;font-size:20px;margin-top:10px;margin-bottom:5px'><span style='font-weight: bold'>Unable to Launch</span></p>";

		cancelMessage += "<p style='color:#990000;font-size:14px;margin-top:0px;margin-bottom:13px;font-weight:Normal'>The site ID you are trying to launch is not migrated to Unify and cannot be launched on this computer.</p>";
		cancelMessage += "<p style='font-size:11px;font-weight:normal;margin-top:0px;margin-bottom:4px'>This computer has the Unify cache proxy software installed. Please use a different computer to launch cache proxy for this site</p>";
		cancelMessage += "<p style='font-size:11px;font-weight:normal;margin-top:0px;'>or call helpdesk/technical support for assistance.</p>";

		cancelMessage += "</body></html>";
		JLabel cancelLabel = new JLabel(cancelMessage);
		cancelLabel.setBackground(Color.WHITE);
		// A new label is added here, so the white background set on cancelLabel is not applied.
		center.add(new JLabel(cancelMessage));
		// --

		contentPane.add(center, BorderLayout.CENTER);

		// add our events
		closeButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				@SuppressWarnings("rawtypes")
				SwingWorker worker = new SwingWorker()
				{
					@Override
					public Object doInBackground() throws Exception
					{
						// remove shortcut from desktop
						File desktop = new File(System.getProperty("user.home"), "Desktop");
						File cpShortcut = new File(desktop, "iBT - IAS Local Server.lnk");
						// Deletion failure is ignored; the result of delete() is not checked.
						cpShortcut.delete();

						// clear java caches as JWS still has the cp in its
						// cache and we need to remove the link
						Runtime rt = Runtime.getRuntime();
						// exec only starts the process, so System.exit may run before javaws has
						// finished.
						rt.exec("javaws -clearcache");

						// Ends the whole JVM from the worker thread; the return below is never
						// reached.
						System.exit(0);

						return null;
					}
				};
				worker.execute();
			}
		});

		return contentPane;
	}
}
