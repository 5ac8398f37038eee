/*
 * Shows a table of launched test candidates, one row each, with buttons to refresh the rows, stop
 * the selected session and, in Mode 5 only, show the IAS setup menu URL. Refresh reads the
 * launched candidates from the local-server registration store. It merges each one with
 * active-candidate data, its status file, workstation status and upload status into a
 * TestStatusData row. The rows are sorted by appointment id and placed in a new
 * TestStatusSortableModel. Stop Session reads back through that model, so it only acts on rows
 * that a refresh has loaded.
 */
package org.synorel.ibt.delivery.cacheproxy.client.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.synorel.ibt.delivery.admin.common.StationStatusData;
import org.synorel.ibt.delivery.admin.cp.StationStatus;
import org.synorel.ibt.delivery.cacheproxy.client.CPFetchPanel;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxy;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.synorel.ibt.delivery.cacheproxy.client.LocalServerUploadManager;
import org.synorel.ibt.delivery.cacheproxy.client.localserver.Result1AccessRegistrationLocalServer;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.Shutdown;
import org.synorel.ibt.delivery.server.controller.candidate.ActiveCandidateProcess;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.CompleteRegistrationData;
import org.synorel.ibt.utilities.common.paramdata.ActiveCandidateData;
import org.synorel.util.gui.tablesort.JTableRowSorter;
import org.synorel.util.gui.tablesort.SortableTableModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestStatusPanel extends JPanel{
  private static Logger LOGGER = LoggerFactory.getLogger(TestStatusPanel.class);

  private JTable candidateTable = new JTable();
  private JButton stopSessionButton = new JButton("Stop Session");
  private JButton refreshButton = new JButton("Refresh");

  private JButton urlButton = new JButton("Disconnected Access");

  private CacheProxyMainFrame mainFrame;

  /**
   * Column order here must match the index checks in getValueAt and in the per-column comparators;
   * the array length also sets the column count and the comparator array size.
   */
  protected static final String[] COLUMN_LABELS = {"Appointment", "Registration", "First Name", "Last Name", "Package", "Updated", "Wks/Status", "Upload Status"};

  /*
  *  True means that this application is configured in Mode 5. 
  *  False, it is in default mode.
   */
  private boolean mode5displayMode;


  /**
   * Builds the layout with the table in the centre and the buttons along the bottom, then picks
   * the display mode. If the CacheProxy instance cannot be obtained, the constructor throws and no
   * panel is created.
   */
  public TestStatusPanel(CacheProxyMainFrame mainFrame) {
    super();
    this.mainFrame = mainFrame;
    setLayout(new BorderLayout());

    JScrollPane scrollPanel = new JScrollPane();
    add(scrollPanel, BorderLayout.CENTER);
    scrollPanel.getViewport().add(candidateTable, null);

    JPanel buttonPanel = new JPanel(new BorderLayout());
    JPanel buttonsLeft = new JPanel();
    JPanel buttonsRight = new JPanel();
    buttonPanel.add(buttonsLeft, BorderLayout.WEST);
    buttonPanel.add(buttonsRight, BorderLayout.EAST);
    add(buttonPanel, BorderLayout.SOUTH);

    buttonsRight.add(stopSessionButton);
    buttonsLeft.add(refreshButton);

    // Discover the configuration and appropriate functions
    // provided by the different modes of operation.
    CacheProxy instance = null;
    try {
        instance = CacheProxy.getInstance();
        // Only a CacheProxyMode5 instance turns the flag on; any other instance leaves it at its
        // default false.
        if ( instance instanceof CacheProxyMode5) mode5displayMode = true;
    } catch (Exception e) {
        throw new RuntimeException("Unable to get CP instance!");
    }

    // The URL button is renamed and placed on screen only in Mode 5; its listener below is
    // attached in every mode but cannot be clicked when the button is not shown.
    if ( mode5displayMode ) {
        urlButton.setText("IAS Setup Menu");
        buttonsLeft.add(urlButton);
    }


    stopSessionButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        stopSessionButtonActionPerformed();
      }
    });
    refreshButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        refreshButtonActionPerformed();
      }
    });


    urlButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        urlButtonActionPerformed();
      }
    });



    // The starting model holds zero rows and the eight labelled columns, so no row can be selected
    // before the first refresh.
    NonEditableModel tableModel = new NonEditableModel();
    candidateTable.setModel(tableModel);
    String[][] listData = new String[0][5];
    tableModel.setDataVector(listData, COLUMN_LABELS);

  }


  /**
   * Checks that a row is selected and that it is an active candidate, then asks for confirmation
   * before sending a shutdown. Because the starting model has no rows, the selection check returns
   * early until a refresh has installed a TestStatusSortableModel, which makes the cast below
   * hold.
   */
  private void stopSessionButtonActionPerformed() {
    int row = candidateTable.getSelectedRow();
    if( row == -1 ) {
      JOptionPane.showMessageDialog(this, "No test session is selected! ", "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }

    TestStatusSortableModel model = (TestStatusSortableModel)candidateTable.getModel();
    // The selected row index is used directly as an index into the model's sorted list.
    TestStatusData data = model.getTestStatusData(row);
    if( !data.isActiveCandidate() ) {
      JOptionPane.showMessageDialog(this, "Selected row does not represent an active candidate! ", "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }

    // Column 1 of the model holds the registration system id, which is passed together with the
    // appointment id to target the session.
    String regSysId = (String)candidateTable.getModel().getValueAt(row, 1);

    // Only a YES answer queues a single Shutdown instruction for this appointment and registration
    // pair; the table is not refreshed afterwards, so the row changes only on the next refresh.
    if( JOptionPane.showConfirmDialog(this, "Please confirm to stop the session for the\nappointment ["+data.getAppointmentId()+"]", "Warning", JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION ) {
      Shutdown inst = new Shutdown("TCA shutdowns the session", true);
      inst.setDisplayShutdownMessage(false);
      ActiveCandidateProcess.setInstruction(data.getAppointmentId(), regSysId, new ClientInstruction[] {inst} );
    }
  }

  /**
   * Looks up a Properties object stored as a value inside the system properties and shows the
   * configured IAS main page URL in an information dialog. The URL text is appended exactly as
   * getProperty returns it.
   */
  private void urlButtonActionPerformed() {
      Properties prp = (Properties) System.getProperties()
                                  .get("ibt.server.properties");
      if (mode5displayMode) {
        String title = "IAS Setup Menu";
        String message = "Use the URL below to access IAS installers,\nor to launch the IAS admin station or work station.\n\n";
        final String urlLabel = "IAS Setup Menu URL: ";
        message += (urlLabel +
         prp.getProperty("ibt.cp.ias.main.page.url") + "\n");
        JOptionPane.showMessageDialog
              (this, message, title, JOptionPane.INFORMATION_MESSAGE);

         }

  }

  /**
   * Builds a new row list from every launched candidate and installs it as a fresh model. The
   * model is replaced only after the loop finishes, so an exception at any step is logged and
   * leaves the table showing its previous rows.
   */
  private void refreshButtonActionPerformed() {
     try {
      HashMap<String, CompleteRegistrationData> regDataMap = ((Result1AccessRegistrationLocalServer)ServerUtility.getResult1AccessRegistration()).getLaunchedCandidates();
      ArrayList<TestStatusData> dataList = new ArrayList<TestStatusData>();
      TestStatusData data;

      CompleteRegistrationData regData;
      // Only the map values are used; the keys play no part in building rows.
      for (Iterator iterator = regDataMap.values().iterator(); iterator.hasNext(); ) {
        regData = (CompleteRegistrationData)iterator.next();
        data = new TestStatusData();
        data.setAppointmentId(regData.getRegData().getAppointmentId());
        data.setFirstName(regData.getRegData().getTestTakerName().getFirstName());
        data.setLastName(regData.getRegData().getTestTakerName().getLastName());
        data.setRegSysId(regData.getRegData().getRegistrationSystemId());
        data.setPkgId(regData.getRegData().getTestPackageCode());

        ActiveCandidateData activeCandidate = ActiveCandidateProcess.getActiveCandidateData(data.getAppointmentId(), data.getRegSysId());
        // An active candidate takes its active timestamp; otherwise the time comes from the
        // candidate's status file.
        long statusTS = activeCandidate != null ? activeCandidate.getActiveTimestamp() : Result1AccessRegistrationLocalServer.getStatusFileTimestamp(data.getRegSysId(), data.getAppointmentId());
        data.setUpdatedTimestamp(statusTS);

        // Stays -1 when reading the status fails, and getStatusName shows that as "Unable to
        // identify".
        int statusCode = -1;
        try {
          statusCode = ServerUtility.readStatusFromCandDir(data.getRegSysId(), data.getAppointmentId());
        } catch (Exception e) {
          LOGGER.error("Unable to read status ["+data.getAppointmentId()+", "+data.getRegSysId()+"]", e);
        }

        // The Wks/Status column shows a workstation for active candidates and a status name for
        // the others. For example, an inactive candidate with status code 500 shows "Completed".
        String wksId = "";
        if( activeCandidate != null ) {
          wksId = activeCandidate.getWorkstationId();
          if( wksId == null || wksId.equals("") ) {
            // In Mode 5, when the active candidate has no workstation id, every workstation is
            // scanned for one whose candidate id matches. The loop does not break, so the last
            // match supplies the IP address; if none match, the value stays as it was.
            if( CacheProxy.getInstance() instanceof CacheProxyMode5 ) {
              StationStatus stationStatus = CacheProxyMode5.getInstance().getStationStatus();
              for(Iterator ite = stationStatus.getAllWorkstation().iterator(); ite.hasNext(); ) {
                StationStatusData wks = (StationStatusData) ite.next();
                if( wks.getCandidateId().equals(data.getAppointmentId()) ) {
                  wksId = wks.getStationId().getIpAddress();
                  if (wksId.equals("local")) LOGGER.info(" wks station status local from wkstation Id ipAddress");
                }
              }
            }
          }
          else if (wksId.equals("local")) LOGGER.info(" wks station status local from activeCandidate");
        }
        else {
          // Render the status code as a string.
          wksId = getStatusName(statusCode);
          if (wksId.equals("local")) LOGGER.info(" wks station status local from status");
        }
        data.setWorkstation(wksId);
        // This flag is what Stop Session checks before it will send a shutdown.
        data.setActiveCandidate(activeCandidate != null);
        // Upload status is looked up per registration and appointment pair on every refresh.
        data.setUploadStatus(LocalServerUploadManager.getInstance().uploadStatus(data.getRegSysId(), data.getAppointmentId()));

        dataList.add(data);
      }
      // Constructing the model sorts dataList in place by appointment id, so a new refresh always
      // starts in that order.
      TestStatusSortableModel tableModel = new TestStatusSortableModel(dataList);
      candidateTable.setModel( tableModel );

      // The sorter is given the table and is not kept in a field after this line.
      JTableRowSorter sorter = new JTableRowSorter(candidateTable);
      tableModel.fireTableDataChanged();
    } catch (Exception e) {
      LOGGER.error("refresh button exception: ", e);
    }
  }

  /**
   * Summary of the status codes
   * @return String
   * @param status int
   */
  private static String getStatusName(int status) {
    // Maps a status code to its display label; any other code is shown with its number, so 7
    // becomes "Status 7".
    switch (status) {
        case(-1): return "Unable to identify";
        case (0): return "Not Started";
        case (500): return "Completed";
        case (33): return "Interrupted";
        case (31): return "Stopped by Admin";
        case (20): return "Not Restartable";
        case (51): return "Break time lockout expired - Not Restartable";
        case (52): return "Test Quit ï¿½ Not Restartable";

        default: return "Status " + status;
    }
  }

  /**
   * Rejects editing for every cell; it serves both as the empty starting model and as the base of
   * the sortable model.
   */
  static class NonEditableModel extends DefaultTableModel {
    public boolean isCellEditable(int rowIndex, int columnIndex) {
      return false;
    }
  }

  /**
   * Serves rows from its own TestStatusData list by overriding getValueAt, getRowCount and the
   * column methods, so the inherited data vector is not used. It supplies one comparator per
   * column for JTableRowSorter through the SortableTableModel methods.
   */
  static class TestStatusSortableModel extends NonEditableModel implements SortableTableModel {
    private ArrayList<TestStatusData> dataList;
    private Comparator[] columnComparators;

    public TestStatusSortableModel(ArrayList<TestStatusData> dataList) {
      // Sorts the caller's list itself, not a copy, in ascending appointment-id order.
      Collections.sort(dataList, new Comparator() {
        public int compare(Object o1, Object o2) {
          TestStatusData data1 = (TestStatusData)o1;
          TestStatusData data2 = (TestStatusData)o2;
          return data1.getAppointmentId().compareTo(data2.getAppointmentId());
        }
      });

      this.dataList = dataList;
      // Builds one comparator per column, each bound to its column index. Column 5 compares the
      // raw long timestamps, not the formatted text; the other columns compare strings in natural,
      // case-sensitive order, and an index outside 0 to 7 compares as equal.
      columnComparators = new Comparator[COLUMN_LABELS.length];
      for (int i = 0; i < COLUMN_LABELS.length; i++) {
        final int index = i;
        columnComparators[index] = new Comparator() {
          public int compare(Object o1, Object o2) {
            TestStatusData data1 = (TestStatusData) o1;
            TestStatusData data2 = (TestStatusData) o2;
            if( index == 0 )
              return data1.getAppointmentId().compareTo(data2.getAppointmentId());
            else if (index == 1)
              return data1.getRegSysId().compareTo(data2.getRegSysId());
            else if (index == 2)
              return data1.getFirstName().compareTo(data2.getFirstName());
            else if (index == 3)
              return data1.getLastName().compareTo(data2.getLastName());
            else if (index == 4)
              return data1.getPkgId().compareTo(data2.getPkgId());
            else if (index == 5)
              return new Long(data1.getUpdatedTimestamp()).compareTo(data2.getUpdatedTimestamp());
            else if (index == 6)
              return data1.getWorkstation().compareTo(data2.getWorkstation());
            else if (index == 7)
              return data1.getUploadStatus().compareTo(data2.getUploadStatus());
            else return 0;
          }
        };
      }
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
      return false;
    }

    public TestStatusData getTestStatusData(int rowIndex) {
      return dataList.get(rowIndex);
    }

    public List getData() {
      return dataList;
    }

    /**
     * The list passed in must be an ArrayList or the cast throws ClassCastException; it replaces
     * the rows without firing a change event.
     */
    public void setData(List list) {
      dataList = (ArrayList)list;
    }

    /**
     * The index must be within 0 to 7, the length of the comparator array.
     */
    public Comparator getRowComparator(final int i) {
      return columnComparators[i];
    }


    /**
     * Column 4 shows the masked package id while its comparator orders by the raw package id.
     * Column 5 formats a positive timestamp with Timestamp.toString and shows an empty string for
     * zero or negative values. Any column outside 0 to 7 returns an empty string.
     */
    public Object getValueAt(int rowIndex, int colIndex) {
      if( colIndex == 0 ) {
        return dataList.get(rowIndex).getAppointmentId();
      }
      else if( colIndex == 1 ) {
        return dataList.get(rowIndex).getRegSysId();
      }
      else if( colIndex == 2 ) {
        return dataList.get(rowIndex).getFirstName();
      }
      else if( colIndex == 3 ) {
        return dataList.get(rowIndex).getLastName();
      }
      else if( colIndex == 4 ) {
        return dataList.get(rowIndex).getMaskedPackageID();
      }
      else if( colIndex == 5 ) {
        long time = dataList.get(rowIndex).getUpdatedTimestamp();
        if( time > 0 ) {
          return (new Timestamp(time)).toString();
        }
        else {
          return "";
        }
      } else if (colIndex == 6) {
        return dataList.get(rowIndex).getWorkstation();
      }
      else if (colIndex == 7) {
        return dataList.get(rowIndex).getUploadStatus();
      }

      else return "";
    }

    /**
     * Left empty so that any edit attempt is dropped.
     */
    public void setValueAt(Object object, int rowIndex, int colIndex) {
    }

    public int getRowCount() {
      // Reports zero rows while the list is still null.
      if( dataList == null ) return 0;
      else return dataList.size();
    }

    public int getColumnCount() {
      return COLUMN_LABELS.length;
    }

    public String getColumnName(int column) {
      return COLUMN_LABELS[column];
    }

  }



  /**
   * Holds one table row as refresh builds it. The model reads it through getters and Stop Session
   * reads it through the active flag.
   */
  static class TestStatusData implements Serializable {
    private String appointmentId;
    private String firstName;
    private String lastName;
    private String regSysId;
    private String pkgId;
    private long updatedTimestamp;
    private String workstation;
    private boolean isActiveCandidate;
    private String uploadStatus;
    /**
     * Derived only inside setPkgId, so the package id must be set through that setter for the
     * Package column to show a value.
     */
    private String maskedPkgId;


    public TestStatusData() {
    }

    public String getAppointmentId() {
      return appointmentId;
    }

    public void setAppointmentId(String appointmentId) {
      this.appointmentId = appointmentId;
    }

    public String getFirstName() {
      return firstName;
    }

    public void setFirstName(String firstName) {
      this.firstName = firstName;
    }

    public String getLastName() {
      return lastName;
    }

    public void setLastName(String lastName) {
      this.lastName = lastName;
    }

    public String getRegSysId() {
      return regSysId;
    }

    public void setRegSysId(String regSysId) {
      this.regSysId = regSysId;
    }

    public String getPkgId() {
      return this.pkgId;
    }

    public String getMaskedPackageID() {
        return maskedPkgId;
    }

    public void setPkgId(String pkgId) {
      this.pkgId = pkgId;
      // Computes the masked form once, when the id is set, instead of on every table repaint.
      this.maskedPkgId = CPFetchPanel.PackageDetail.getMaskedPackageID(pkgId);
    }

    public long getUpdatedTimestamp() {
      return updatedTimestamp;
    }

    public void setUpdatedTimestamp(long updatedTimestamp) {
      this.updatedTimestamp = updatedTimestamp;
    }

    public String getWorkstation() {
      return workstation;
    }

    public void setWorkstation(String workstation) {
      this.workstation = workstation;
    }

    public boolean isActiveCandidate() {
      return isActiveCandidate;
    }

    public void setActiveCandidate(boolean activeCandidate) {
      isActiveCandidate = activeCandidate;
    }

    /**
     * Joins registration system id and appointment id with a dot, for example "R1.A7".
     */
    public String toString() {
      return regSysId + "." + appointmentId;
    }

    public String getUploadStatus() {
      return uploadStatus;
    }

    public void setUploadStatus(String uploadStatus) {
      this.uploadStatus = uploadStatus;
    }
  }
}
