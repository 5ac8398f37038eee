/*
 * Shows the appointment roster in a table with a row of buttons above it. setRosterData keeps only
 * rows with a status code below 20, sorts them by candidate id and stores them in data.
 * refreshTable builds a fresh model and table from whatever array it is given. The admin-code
 * combo box narrows data into a separate array without changing data itself, while Refresh Roster
 * fetches a new roster from the launcher's launch service and runs the full update. The capture
 * button reads the selected row from the current model and passes it to the launcher to show the
 * webcam panel.
 */
package org.synorel.ibt.delivery.client.disconnected.imagecapture;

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
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

import org.synorel.ibt.delivery.common.disconnected.DisconnectedLaunchCandData;

/**
 * The panel that lists the appointment roster as well as the buttons to 
 * go to image capture.
 */
@SuppressWarnings("serial")
class ICRosterPanel extends JPanel 
{
	// data members**************************************************************
	private final ICLauncher parent;

	
	private JPanel jPanelButtons;
	private JButton jButtonCapturePhoto;
	private JButton jButtonRefreshRoster;
	
	/**
	 * Roster after the status filter and candidate-id sort; the admin filter always selects from
	 * this array, never from the rows currently on screen.
	 */
	private DisconnectedLaunchCandData[] data;
	private JPanel jPanelTablePanel;
	/**
	 * Both table and tableModel are replaced on every refreshTable call, so getSelectedRowData
	 * always reads the table currently shown.
	 */
	private ICRosterTable table;
	private ICRosterTableModel tableModel;
	
	private JComboBox jComboBoxFilterAdmins;
	
	// constructors**************************************************************
	ICRosterPanel(ICLauncher parent, DisconnectedLaunchCandData[] datas)
	{
		this.parent = parent;
		
		// Must run before initLayout, which builds the table and fills the admin filter from data.
		setRosterData(datas);
		
		initLayout();
	}
	
// ------------------- Private methods ----------------------------------------
	
	/**
	 * Initializes the frame by adding the components;
	 */
	private void initLayout()
	{
		JLabel jLabelListMannagerLabel = new JLabel();
		jLabelListMannagerLabel.setText("  Appointment Roster");
		jLabelListMannagerLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		jLabelListMannagerLabel.setHorizontalAlignment(SwingConstants.LEFT);
		
		setLayout(new BorderLayout());
		setSize(780, 500);
		
		JPanel northPanel = new JPanel(new BorderLayout());
		northPanel.add(createButtonPanel(), BorderLayout.SOUTH);
		northPanel.add(jLabelListMannagerLabel, BorderLayout.NORTH);
		
		add(northPanel, BorderLayout.NORTH);
		
		// Created once here; refreshTable empties and refills this panel rather than replacing it.
		jPanelTablePanel = new JPanel(new BorderLayout());
		
		refreshTable(data);
	}
	
	private void refreshTable(DisconnectedLaunchCandData[] datas)
	{
		// Clearing first drops the previous scroll pane and table, so only one table is ever
		// shown.
		jPanelTablePanel.removeAll();
		
		tableModel = new ICRosterTableModel(datas);
		table = new ICRosterTable(tableModel);
		table.setVisible(true);
		JScrollPane scroller = new JScrollPane(table);
		scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		jPanelTablePanel.add(scroller, BorderLayout.CENTER);
	
		// BorderLayout keeps one component per region, so adding the same panel to CENTER on every
		// call still leaves a single table area.
		add(jPanelTablePanel, BorderLayout.CENTER);
		
		jPanelTablePanel.validate();
	}		
	
	/**
	 * Initializes the button panel
	 */
	private JPanel createButtonPanel()
	{
        // Built once on first call; later calls return the same panel.
        if (jPanelButtons == null)
        {
            jPanelButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
            jPanelButtons.setBorder(new EtchedBorder());
            jPanelButtons.add(createCapturePhotoButton());
            jPanelButtons.add(createRefreshButton());
            jPanelButtons.add(new JLabel("Filter by admin code:"));
            jPanelButtons.add(createAdminFilterComboBox());
        }
        return jPanelButtons;
    }
    
    private JComboBox createAdminFilterComboBox()
    {
        if (jComboBoxFilterAdmins == null)
        {
        	jComboBoxFilterAdmins = new JComboBox(); 
            // Filled before the listener is attached, so the initial selection of All Admins
            // triggers no filter event.
            populateAdminFilter();
            
            jComboBoxFilterAdmins.addItemListener(new ItemListener()
            {
				public void itemStateChanged(ItemEvent event) 
				{
					// Only the SELECTED half of a selection change acts, so the table is rebuilt
					// once per choice rather than again for the DESELECTED event.
					if (event.getStateChange() == ItemEvent.SELECTED)
					{
						String adminCode = (String)jComboBoxFilterAdmins.getSelectedItem();
						ArrayList newRows = new ArrayList();
						DisconnectedLaunchCandData[] newData = null;

						// All Admins shows data unfiltered; any other entry keeps only rows whose
						// admin code equals it, e.g. choosing B from rows coded A, B, B shows the
						// two B rows.
						if ("All Admins".equals(adminCode))
						{
							newData = data;
						}
						else
						{
							for (DisconnectedLaunchCandData datum : data)
							{
								if (adminCode.equals(datum.getAdminCode()))
								{
									newRows.add(datum);
								}
							}
							if (newRows.size() > 0)
							{
								newData = (DisconnectedLaunchCandData[])newRows.toArray(new DisconnectedLaunchCandData[newRows.size()]);
							}
						}
						
						refreshTable(newData);
					}
				}
            });
        }
        return jComboBoxFilterAdmins;
    }
	
	/**
	 * Populates the admin filter combo box based on the candidates in the 
	 * roster.
	 */
	private void populateAdminFilter()
	{
		// Collects each non-null admin code once and sorts them, then puts All Admins at index 0
		// so it always heads the list.
		ArrayList adminCodes = new ArrayList();
		for (DisconnectedLaunchCandData datum : data)
		{
			if (datum.getAdminCode() != null && 
				!adminCodes.contains(datum.getAdminCode()))
			{
				adminCodes.add(datum.getAdminCode());
			}
		}
		Collections.sort(adminCodes);
		
		adminCodes.add(0, "All Admins");
		
		// After clearing, adding the first item makes the combo box select it; once the listener
		// exists, this fires a SELECTED event for All Admins that rebuilds the table from data.
		jComboBoxFilterAdmins.removeAllItems();
		for (String admin : (ArrayList<String>) adminCodes)
		{
			jComboBoxFilterAdmins.addItem(admin);
		}
		
		adminCodes.toArray();
		jComboBoxFilterAdmins.setSelectedItem("All Admins");
	}
	
	
	
    private JButton createCapturePhotoButton()
    {
        if (jButtonCapturePhoto == null)
        {
        	jButtonCapturePhoto = new JButton();
    		jButtonCapturePhoto.setBackground(ICLauncher.COLOR_BUTTON_BACKGROUND);
    		jButtonCapturePhoto.setForeground(ICLauncher.COLOR_BUTTON_FOREGROUND);
        	jButtonCapturePhoto.setText("Go To Image Capture");
        			
        	jButtonCapturePhoto.addActionListener(new java.awt.event.ActionListener()
        	{
        		public void actionPerformed(java.awt.event.ActionEvent e)
        		{ 
        			DisconnectedLaunchCandData rowData = getSelectedRowData();
        			// rowData is null when no row is selected, because getRowData maps the index
        			// -1 to null.
        			if (rowData == null)
        			{
        				JOptionPane.showMessageDialog(jPanelTablePanel, "No appointment selected.  Please select an appointment from the roster.", 
        					"No selection", JOptionPane.ERROR_MESSAGE);
        			}
        			else if (rowData.isPkgLoaded() == false)
        			{
        				JOptionPane.showMessageDialog(jPanelTablePanel, "Image cannot be captured for this candidate because\n" +
									"the test package is not loaded on the local server.", 
        					"Appointment cannot be launched", JOptionPane.ERROR_MESSAGE);
        			}
        			else
        			{
        				parent.displayWebCamPanel(rowData);
        			}
        		}
        	});
        }
        return jButtonCapturePhoto;
    }
	
    private JButton createRefreshButton()
    {
        if (jButtonRefreshRoster == null)
        {
        	jButtonRefreshRoster = new JButton();
    		jButtonRefreshRoster.setBackground(ICLauncher.COLOR_BUTTON_BACKGROUND);
    		jButtonRefreshRoster.setForeground(ICLauncher.COLOR_BUTTON_FOREGROUND);
        	jButtonRefreshRoster.setText("Refresh Roster");
        	
        	jButtonRefreshRoster.addActionListener(new java.awt.event.ActionListener()
        	{
				public void actionPerformed(ActionEvent event) 
				{
					try 
					{
						// Any exception while fetching or applying the roster goes to the
						// launcher's fatalError and is not shown here.
						DisconnectedLaunchCandData[] roster = parent.getLaunchService().getRoster();
						updateGUIWithNewData(roster);
					}
					catch (Exception e) 
					{
						parent.fatalError("Unable to get new roster", e);
					}
				}
        	});
        }
        return jButtonRefreshRoster;				
    }
	
// ------------------- Public methods --------------------------------------
    
    DisconnectedLaunchCandData getSelectedRowData()
    {
    	// getSelectedRow returns -1 when nothing is selected, and getRowData turns that into null.
    	return tableModel.getRowData(table.getSelectedRow());
    }
    
    /**
     * Updates GUI components with new roster data.
     * 
     * @param newData
     */
    public void updateGUIWithNewData(DisconnectedLaunchCandData[] newData)
    {
    	// setRosterData must replace data before the other two steps read it. refreshTable
    	// receives newData as given, before the status filter and sort, and the reselection of All
    	// Admins in populateAdminFilter then rebuilds the table from data.
    	setRosterData(newData);	// Get the new roster data
    	refreshTable(newData);	// Rebuild the roster table
    	populateAdminFilter();	// Fill the admin filter with all the new admin codes
    }
    
    private void setRosterData(DisconnectedLaunchCandData[] newData)
    {
    	// Include only rows whose status code is below 20.
		ArrayList rootChildren = new ArrayList();
		// A row with status code 19 is listed, while one with 20 or higher is dropped.
		for (DisconnectedLaunchCandData roster : newData)
		{
			if (roster.getStatusCode() < 20)
			{
				rootChildren.add(roster);
			}
		}

		this.data = (DisconnectedLaunchCandData[]) rootChildren.toArray(new DisconnectedLaunchCandData[rootChildren.size()]);
		
		// Sort the rows by candidate id.
		Arrays.sort(this.data, new java.util.Comparator()
		{
        	public int compareCandIds(DisconnectedLaunchCandData pc1, DisconnectedLaunchCandData pc2)
        	{
        		return pc1.getCandId().compareTo(pc2.getCandId());
        	}
		    // The raw Comparator casts both rows and delegates, so the order is ascending by the
		    // compareTo of getCandId.
		    public int compare(Object o1, Object o2)
		    {
		    	return compareCandIds((DisconnectedLaunchCandData)o1, (DisconnectedLaunchCandData)o2);
		    }
		});
    }
}
