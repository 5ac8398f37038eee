/*
 * Shows the appointment roster in a table, filters it by admin code, and passes a launchable
 * selection on to the launch parameters panel. The candidate array is sorted by candidate ID and
 * stored before the widgets are built, because building the admin filter and the first table both
 * read it. Each refresh or filter change throws away the table and its model and builds new ones,
 * so getSelectedRowData always reads the current pair. Refresh Roster asks the parent's launch
 * service for new data and sends any failure to the parent's fatalError.
 */
package org.synorel.ibt.delivery.client.disconnected.launcher;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;

import org.synorel.ibt.delivery.common.disconnected.DisconnectedLaunchCandData;
import org.synorel.ibt.registration.StatusBroker;

class RosterPanel extends JPanel
{

	private final DisconnectedLauncher parent;
	private JPanel jPanelButtons = null;
	private JButton jButtonLaunchCandidate = null;
	private JButton jButtonRefreshRoster = null;
	/**
	 * Full sorted roster; the filter always selects from this array, not from what the table
	 * currently shows.
	 */
	private DisconnectedLaunchCandData[] data;
	private JPanel jPanelTablePanel = null;
	private RosterTable table;
	private RosterTableModel tableModel;
	private JComboBox jComboBoxFilterAdmins = null;
	
	RosterPanel(DisconnectedLauncher parent, DisconnectedLaunchCandData[] data)
	{
		super();
		this.parent = parent;
		// Must come before initialize, which builds the admin filter and the first table from this
		// data.
		storeSortedData(data);
		initialize();
	}

	private void initialize()
	{
		JLabel label = new JLabel();
		label.setText("  Appointment Roster");
		label.setHorizontalTextPosition(JLabel.LEFT);
		label.setHorizontalAlignment(JLabel.LEFT);
		this.setLayout(new BorderLayout());
		this.setSize(780, 500);
		
		JPanel tmp = new JPanel(new BorderLayout());
		tmp.add(getJPanelButtons(), BorderLayout.SOUTH);
		tmp.add(label, BorderLayout.NORTH);
		this.add(tmp, BorderLayout.NORTH);

		jPanelTablePanel = new JPanel(new BorderLayout());
		refreshTable(data);
	}
	
	/**
	 * Builds a new model and table each call, replacing whatever the scroll pane held before.
	 */
	private void refreshTable(DisconnectedLaunchCandData[] newData)
	{
		jPanelTablePanel.removeAll();
		tableModel = new RosterTableModel(newData);
		table = new RosterTable(tableModel);
		table.setVisible(true);
		JScrollPane tmp = new JScrollPane(table);
		tmp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		jPanelTablePanel.add(tmp, BorderLayout.CENTER);
		// Adding to CENTER again replaces the earlier centre component, so repeated calls leave a
		// single table panel.
		this.add(jPanelTablePanel, BorderLayout.CENTER);
		jPanelTablePanel.validate();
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
			jPanelButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
			jPanelButtons.setBorder(new EtchedBorder());
			jPanelButtons.add(getJButtonLaunchCandidate());
			jPanelButtons.add(getJButtonRefreshRoster());
			jPanelButtons.add(new JLabel("Filter by admin code:"));
			jPanelButtons.add(getJComboBoxFilterAdmins());
		}
		return jPanelButtons;
	}

	/**
	 * This method initializes jComboBoxFilterAdmins	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getJComboBoxFilterAdmins()
	{
		if (jComboBoxFilterAdmins == null)
		{
			jComboBoxFilterAdmins = new JComboBox();
			// Filled before the listener is attached, so the initial "All Admins" selection does
			// not trigger a table rebuild through it.
			populateAdminFilter();
			jComboBoxFilterAdmins.addItemListener(new ItemListener(){
				public void itemStateChanged(ItemEvent e)
				{
					if(e.getStateChange() == ItemEvent.SELECTED)
					{
						String filter = (String) jComboBoxFilterAdmins.getSelectedItem(); 
						ArrayList newDataList = new ArrayList();
						DisconnectedLaunchCandData[] newData = null;
						// "All Admins" shows the full roster; any other code keeps only the rows
						// whose admin code equals it exactly.
						if("All Admins".equals(filter))
							newData = data;
						else
						{
							for(DisconnectedLaunchCandData adminData : data)
							{
								if(filter.equals(adminData.getAdminCode()))
									newDataList.add(adminData);
							}
							// When no row matches, newData stays null and null is what reaches
							// refreshTable.
							if(newDataList.size() > 0)
								newData = (DisconnectedLaunchCandData[]) newDataList.toArray(
										new DisconnectedLaunchCandData[newDataList.size()]);
						}
						refreshTable(newData);
					}
				}
			});
		}
		return jComboBoxFilterAdmins;
	}

	/**
	 * Fills the admin filter with the sorted distinct admin codes,
	 * preceded by "All Admins", and selects "All Admins".
	 */
	private void populateAdminFilter()
	{
		ArrayList adminCodeList = new ArrayList();
		for(DisconnectedLaunchCandData adminData : data)
		{
			// Null codes are skipped and duplicates are kept out, so three rows with codes B, A, B
			// give the choices "All Admins", "A", "B".
			if(adminData.getAdminCode() != null && !adminCodeList.contains(adminData.getAdminCode()))
				adminCodeList.add(adminData.getAdminCode());
		}
		Collections.sort(adminCodeList);
		// Inserted after sorting so "All Admins" always stays first.
		adminCodeList.add(0, "All Admins");
		jComboBoxFilterAdmins.removeAllItems();
		for(String adminCode : (ArrayList<String>)adminCodeList)
		{
			jComboBoxFilterAdmins.addItem(adminCode);
		}
		adminCodeList.toArray();
		jComboBoxFilterAdmins.setSelectedItem("All Admins");
	}
	
	/**
	 * This method initializes jButtonLaunchCandidate	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonLaunchCandidate()
	{
		if (jButtonLaunchCandidate == null)
		{
			jButtonLaunchCandidate = new JButton();
			jButtonLaunchCandidate.setBackground(DisconnectedLauncher.COLOR_BUTTON_BACKGROUND);
			jButtonLaunchCandidate.setForeground(DisconnectedLauncher.COLOR_BUTTON_FOREGROUND);
			jButtonLaunchCandidate.setText("Launch Selected Appointment");
			jButtonLaunchCandidate.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e)
				{
					DisconnectedLaunchCandData selectedRowData = getSelectedRowData();

					if (selectedRowData != null)
					{
						String whyCantLaunch = null;
						// must not be in progress, finished, quit, or missing its package
						if (selectedRowData.getStatusCode() == StatusBroker.STATUS_CODE_TEST_RUNNING)
						{
							whyCantLaunch = "the test is already in progress on a different machine.";
						}
						else if (selectedRowData.getStatusCode() >= 500)
						{
							whyCantLaunch = "the test is already finished.";
						}
						else if (selectedRowData.getStatusCode() == StatusBroker.STATUS_CODE_EXAMINEE_TERMINATED_NOT_RESTARTABLE)
						{
							whyCantLaunch = "the test is has been quit by the candidate.";
						}
						else if (!selectedRowData.isPkgLoaded())
						{
							whyCantLaunch = "the test package is not loaded on the local server.";
						}

						if (whyCantLaunch != null)
						{
							JOptionPane.showMessageDialog(
									jPanelTablePanel,
									"Appointment cannot be launched because\n"
											+ whyCantLaunch,
									"Appointment cannot be launched",
									JOptionPane.ERROR_MESSAGE);
							// A blocked appointment never reaches the launch parameters panel.
							return;
						}

						parent.displayLaunchParamsPanel(selectedRowData);
					}
					else
					{
						JOptionPane.showMessageDialog(
								jPanelTablePanel,
								"No appointment selected.  "
										+ "Please select an appointment from the roster to launch.",
								"No selection", JOptionPane.ERROR_MESSAGE);
					}

				}
			});
		}
		return jButtonLaunchCandidate;
	}
	
	/**
	 * This method initializes jButtonRefreshRoster	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonRefreshRoster()
	{
		if (jButtonRefreshRoster == null)
		{
			jButtonRefreshRoster = new JButton();
			jButtonRefreshRoster.setBackground(DisconnectedLauncher.COLOR_BUTTON_BACKGROUND);
			jButtonRefreshRoster.setForeground(DisconnectedLauncher.COLOR_BUTTON_FOREGROUND);
			jButtonRefreshRoster.setText("Refresh Roster");
			jButtonRefreshRoster.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e)
				{
					try
					{
						// Any exception from fetching or applying the roster goes to the parent's
						// fatalError instead of being shown here.
						DisconnectedLaunchCandData[] newData = RosterPanel.this.parent.getLaunchService().getRoster();
						updateGUIWithNewData(newData);
					}
					catch (Exception anyE)
					{
						parent.fatalError("Unable to get new roster", anyE);
					}
				}
			});
		}
		return jButtonRefreshRoster;
	}
	
	/**
	 * @return the data of the selected roster row
	 */
	DisconnectedLaunchCandData getSelectedRowData()
	{
		// With no selection getSelectedRow returns -1, and that value is passed straight to
		// getRowData.
		return tableModel.getRowData(table.getSelectedRow());
	}

	/**
	 * Replaces the roster with the given data and rebuilds the table and admin filter.
	 * 
	 * @param newData
	 */
	public void updateGUIWithNewData(DisconnectedLaunchCandData[] newData)
	{
		// Sorts and stores first, so the rebuilt filter lists the codes found in the new data.
		storeSortedData(newData);
		refreshTable(newData);
		populateAdminFilter();
	}
	
	private void storeSortedData(DisconnectedLaunchCandData[] newData)
	{
		data = newData;
		// Arrays.sort works in place, so the caller's array is reordered too; a null array or a
		// null candidate ID throws.
		Arrays.sort(data, new Comparator(){
			public int compareCandIds(DisconnectedLaunchCandData first, DisconnectedLaunchCandData second)
			{
				return first.getCandId().compareTo(second.getCandId());
			}

			public int compare(Object o1, Object o2)
			{
				return compareCandIds((DisconnectedLaunchCandData) o1,
						(DisconnectedLaunchCandData) o2);
			}
		});
	}
}
