/*
 * Builds and drives the Swing main window of a cache proxy process. It shows cache, connection and
 * upload status, a sortable table of connected client sessions, and Stop Server and Disconnected
 * Password buttons. Other code pushes state in through the public setters, each of which hands its
 * change to the Swing dispatch thread. A background monitor thread watches the time since the last
 * mouse or key activity and, after a configured timeout, switches a CardLayout from the control
 * panel to a lock card. A native admin-override check lets a user lock the window or unlock it
 * with a password. A shared AtomicBoolean shutdown flag stops that monitor, turns the Stop Server
 * button into a no-op, and makes shutdownGUI run at most once per flag set.
 */
package org.synorel.ibt.delivery.cacheproxy.client.gui;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.table.AbstractTableModel;

import org.synorel.ibt.delivery.cacheproxy.client.CPDisconnectedPassword;
import org.synorel.ibt.delivery.cacheproxy.client.CPFetchPanel;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxy;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyConfiguration;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.synorel.ibt.delivery.cacheproxy.client.LocalServerUploadManager;
import org.synorel.ibt.delivery.cacheproxy.common.CacheProxyStatus;
import org.synorel.ibt.delivery.client.cache.communication.CacheCommunicationException;
import org.synorel.ibt.delivery.client.wnative.Native;
import org.synorel.ibt.delivery.localserver.common.LSMessageQueue;
import org.synorel.ibt.delivery.server.controller.candidate.ActiveCandidateListener;
import org.synorel.ibt.delivery.server.controller.candidate.ActiveCandidateProcess;
import org.synorel.ibt.resultscollector.collector.ResultCollectorServiceSingleton;
import org.synorel.ibt.resultscollector.collector.ResultsCollectorEventsListener;
import org.synorel.ibt.resultscollector.collector.gui.ResultsCollectorStatusPanel;
import org.synorel.ibt.resultscollector.common.ResultData;
import org.synorel.util.gui.GUIUtil;
import org.synorel.util.gui.tablesort.JTableRowSorter;
import org.synorel.util.gui.tablesort.SortableTableModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CacheProxyMainFrame extends JFrame {
    /**
     * Shared by the outer frame and the static nested LogScreenOutputStream, which is why it is
     * static.
     */
    private static Logger LOGGER = LoggerFactory.getLogger(CacheProxyMainFrame.class);

    public final static String STOP_SERVER_CONFIRMATION_TITLE = "Stop Server Confirmation";
    public final static String STOP_SERVER_NOT_ALLOWED_TITLE = "Stop Server Not Allowed";
    public final static String STOP_SERVER_BUTTON_NAME = "CPStopServerButton";

    private JPanel rootPane;

    private JPanel commandButtons;

    private JButton stopButton;

    private JButton passwdButton;

    private JTabbedPane tabbedPane;

    private JPanel sessionPanel;

    private JScrollPane sessionTableScrollPane;

    private JTable sessionTable;
    private SessionTableModel sessionModel;

    /**
     * Live sessions keyed by session id. Entries are added by sessionStarted, refreshed by
     * updateSession, and removed by sessionEnded or by the idle expiry in clearExpiredSession. The
     * table model only ever gets snapshot copies of the values.
     */
    private ConcurrentHashMap<String, SessionDetail> sessionMap = new ConcurrentHashMap<>();

    /**
     * Formats the Since and Last Request columns using the platform's default date-time style and
     * locale.
     */
    private DateFormat formatter = DateFormat.getDateTimeInstance();

    private CacheProxy proxy;

    private JLabel cpStatusLabel;
    private JLabel cpWarningLabel;

    private JPanel componentStatusPanel;

    private JPanel cpStatusPanel;

    private ResultsCollectorStatusPanel resultsCollectorStatusPanel;

    private TestStatusPanel testStatusPanel;

    private JLabel connectionStatusLabel;

    private JLabel uploadStatusLabel;

    private JLabel statusLabel;

    private JLabel shutdownMessageLabel;

    private CPFetchPanel cacheDetailsPanel;

    private JPanel cacheStatusPanel;

    /**
     * Shared by the session, results collector and cache details panels. It gives a 7-pixel empty
     * margin outside a lowered bevel.
     */
    private Border commonBorder =
            BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7), BorderFactory.createBevelBorder(BevelBorder.LOWERED));

    private JPanel mainPanel;

    private JPanel lockPanel;

    private JLabel lockedScreenLabel;

    /**
     * Holds this same frame so that anonymous listener and thread code can pass it as a dialog
     * parent.
     */
    private CacheProxyMainFrame thisFrame;

    /**
     * Epoch milliseconds of the last user activity. It is written by mouse and key listeners and
     * by a successful unlock, and read by the lock monitor thread.
     */
    private long lastActionTime = System.currentTimeMillis();

    /**
     * Once true it stays true. It ends the lock monitor loop, makes Stop Server clicks return at
     * once, and makes any later shutdownGUI call return early.
     */
    private AtomicBoolean shutdown = new AtomicBoolean(false);

    private JPanel statusesPanel;

    private JPanel shutdownMessagePanel;

    private JPanel statusPanel;

    /**
     * These indices assume the tab order in getTabbedPane. When disconnected mode is supported the
     * tabs are Cache Status, Connections and Test Status, in that order.
     */
    private static final int CACHE_STATUS_TAB_INDEX = 0;
    private static final int RESULTS_COLLECTOR_STATUS_TAB_INDEX = 1;
    private static final int CONNECTION_STATUS_TAB_INDEX = 2;
    private static final int TEST_STATUS_TAB_INDEX = 3;

    /**
     * The title is the site code in upper case inside brackets, with an extra word in front when
     * isUnifyCP is set. For site code "abc" it becomes "Cache Proxy [ABC]". initialize runs before
     * the lock monitor starts, so the CardLayout content pane already exists when the monitor
     * first calls lockGui.
     */
    public CacheProxyMainFrame(CacheProxy proxy) throws HeadlessException {
        super();
        String title = "Cache Proxy [" + proxy.getSitecode().toUpperCase() + "]";
        if (CacheProxyConfiguration.isUnifyCP()) {
            title = "Unify " + title;
        }
        this.setTitle(title);
        this.proxy = proxy;
        thisFrame = this;
        initialize();
        this.startGUILockMonitor();
    }

    /**
     * Polls every 500 ms on a named thread. On each tick it locks the window if the idle timeout
     * has passed, then checks for the admin override key sequence. The loop exits when the
     * shutdown flag is seen at the start of a tick or when the sleep is interrupted. While the
     * window stays idle, lockGui is called again on every tick and shows the same card again.
     */
    private void startGUILockMonitor() {
        Thread lockMonitorThread = new Thread() {
            @Override
            public void run() {
                while (true) {
                    try {
                        if (shutdown.get()) {
                            break;
                        }

                        if (isScreenLockTimeExcedded()) {
                            lockGui();
                        }
                        checkUnlockSequence();
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        };
        lockMonitorThread.setName("CacheProxyScreenLockMonitorThread");
        lockMonitorThread.start();
    }

    /**
     * Strictly greater than the timeout. With a 300000 ms timeout, 300000 ms of idleness is not
     * yet enough, but 300001 ms is.
     */
    boolean isScreenLockTimeExcedded() {
        return System.currentTimeMillis() - lastActionTime > CacheProxyConfiguration.getScreenLockTimeout();
    }

    /**
     * The content pane tree is built here through lazy getters. Stop Server and the status labels
     * that later setters use directly come into being during this call.
     */
    private void initialize() {

        this.setSize(640, 480);
        this.setContentPane(getMainContentPane());
        // Clicking the window's close button neither hides nor disposes the frame. Shutdown here
        // goes through the Stop Server path instead.
        this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addMouseMotionListener(new MouseMotionAdapter() {

            @Override
            public void mouseMoved(MouseEvent e) {
                setLastActionTime(System.currentTimeMillis());
            }
        });
    }

    public JPanel getRootPanel() {
        return rootPane;
    }

    public void setRootPanel(JPanel rootPane) {
        this.rootPane = rootPane;
    }

    /**
     * Built once. The card names "controlPanel" and "lockPanel" must match the strings that
     * lockGui and unlockGui pass to CardLayout.show. If setRootPanel supplies a panel first, that
     * panel is returned as is.
     */
    protected JPanel getMainContentPane() {
        if (rootPane == null) {
            rootPane = new JPanel();
            CardLayout cardLayout = new CardLayout();
            rootPane.setLayout(cardLayout);
            // The first card added is the one CardLayout shows at first, so the window opens
            // unlocked.
            rootPane.add(getMainPanel(), "controlPanel");
            rootPane.add(getLockPanel(), "lockPanel");
            rootPane.addMouseMotionListener(new MouseMotionAdapter() {

                @Override
                public void mouseMoved(MouseEvent e) {
                    setLastActionTime(System.currentTimeMillis());
                }
            });

        }
        return rootPane;
    }

    /**
     * Stacks three caption and value rows (connection, results upload, status upload) in one
     * GridBag column. The same constraints object is reused for each row, with only gridy moved
     * down.
     */
    private JPanel getStatusesPanel() {
        if (statusesPanel == null) {
            statusesPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

            JPanel gridBagPanel = new JPanel(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridwidth = 1;
            gbc.gridheight = 1;
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(0, 0, 0, 0);

            JPanel connectionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            connectionPanel.add(new JLabel("Connection : "));
            connectionPanel.add(getConnectionStatusLabel());

            JPanel uploadPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            uploadPanel.add(new JLabel("Results Upload : "));
            uploadPanel.add(getUploadStatusLabel());

            JPanel statusPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            statusPanel.add(new JLabel("Status Upload : "));
            statusPanel.add(getStatusLabel());

            gridBagPanel.add(connectionPanel, gbc);
            gbc.gridy++;
            gridBagPanel.add(uploadPanel, gbc);
            gbc.gridy++;
            gridBagPanel.add(statusPanel, gbc);

            statusesPanel.add(gridBagPanel);
        }
        return statusesPanel;
    }


    public JPanel getShutdownMessagePanel() {
        if (shutdownMessagePanel == null) {
            shutdownMessagePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

            shutdownMessagePanel.add(getShutdownMessageLabel());

        }
        return shutdownMessagePanel;
    }


    /**
     * Holds Stop Server and the Disconnected Password button. The password button starts hidden,
     * so at first only Stop Server is visible.
     */
    private JPanel getCommandButtonsPanel() {
        if (commandButtons == null) {
            commandButtons = new JPanel();
            commandButtons.setLayout(new FlowLayout(FlowLayout.CENTER));
            commandButtons.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
            commandButtons.add(getStopButton());
            commandButtons.add(getPasswdButton());
        }

        return commandButtons;
    }

    /**
     * Status rows go at the top, the shutdown message (hidden until setShutdownMessage) in the
     * middle, and the buttons at the bottom.
     */
    private JPanel getStatusPanel() {
        if (statusPanel == null) {
            statusPanel = new JPanel(new BorderLayout());
            statusPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
            statusPanel.add(getStatusesPanel(), BorderLayout.NORTH);
            statusPanel.add(getShutdownMessagePanel(), BorderLayout.CENTER);
            statusPanel.add(getCommandButtonsPanel(), BorderLayout.SOUTH);
        }
        return statusPanel;
    }


    /**
     * The fixed component name lets other code find this button by name.
     */
    private JButton getStopButton() {
        if (stopButton == null) {
            stopButton = new JButton();
            stopButton.setName(STOP_SERVER_BUTTON_NAME);
            stopButton.setText("Stop Server");
            stopButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // After shutdownGUI has set the flag, further clicks do nothing, even though
                    // the button may still look enabled until the queued disable runs.
                    if (shutdown.get()) {
                        return;
                    }

                    stopServerButtonAction();
                }

            });
        }
        return stopButton;
    }

    /**
     * Like the other tab selectors, this runs on the dispatch thread and selects a tab by its
     * fixed index constant.
     */
    public void setCacheStatusDisplayed() {
        GUIUtil.runOnDispatchThread(new Runnable() {

            @Override
            public void run() {
                tabbedPane.setSelectedIndex(CACHE_STATUS_TAB_INDEX);
            }
        });
    }

    public void setResultsCollectorStatusDisplayed() {
        GUIUtil.runOnDispatchThread(new Runnable() {

            @Override
            public void run() {
                tabbedPane.setSelectedIndex(RESULTS_COLLECTOR_STATUS_TAB_INDEX);
            }
        });
    }

    public void setConnectionStatusDisplayed() {
        GUIUtil.runOnDispatchThread(new Runnable() {

            @Override
            public void run() {
                tabbedPane.setSelectedIndex(CONNECTION_STATUS_TAB_INDEX);
            }
        });
    }

    /**
     * Looks up the test status tab by component rather than by a fixed index. If that tab was
     * never added, indexOfComponent returns -1 and the selection is left as it is.
     */
    public void setTestStatusDisplayed() {
        GUIUtil.runOnDispatchThread(new Runnable() {

            @Override
            public void run() {
                int index = tabbedPane.indexOfComponent(testStatusPanel);
                if (index >= 0) {
                    tabbedPane.setSelectedIndex(index);
                }
            }
        });
    }

    /**
     * Which tabs exist depends on CacheProxy.supportDisconnectedMode(). Without it the tabs are
     * Cache Status, Results Collector Status and Connections. With it, the Results Collector tab
     * is left out and Test Status is added last.
     */
    private JTabbedPane getTabbedPane() {
        if (tabbedPane == null) {
            tabbedPane = new JTabbedPane();
            tabbedPane.addTab("Cache Status", this.getCacheStatusPanel());
            if (!CacheProxy.supportDisconnectedMode()) {
                tabbedPane.addTab("Results Collector Status", this.getRCStatusPanel());
            }
            tabbedPane.addTab("Connections", this.getSessionPanel());

            if (CacheProxy.supportDisconnectedMode()) {
                tabbedPane.addTab("Test Status", this.getTestStatusPanel());
            }

            // Mouse movement over the tabs counts as user activity and pushes back the screen
            // lock.
            tabbedPane.addMouseMotionListener(new MouseMotionAdapter() {

                @Override
                public void mouseMoved(MouseEvent e) {
                    setLastActionTime(System.currentTimeMillis());
                }

            });
        }
        return tabbedPane;
    }

    public JPanel getSessionPanel() {
        if (sessionPanel == null) {
            sessionPanel = new JPanel();
            sessionPanel.setLayout(new BorderLayout());
            sessionPanel.setBorder(commonBorder);
            sessionPanel.add(getSessionTableScrollPane(), BorderLayout.CENTER);

        }
        return sessionPanel;
    }

    private JScrollPane getSessionTableScrollPane() {
        if (sessionTableScrollPane == null) {
            sessionTableScrollPane = new JScrollPane();
            sessionTableScrollPane.setViewportView(getSessionTable());
        }
        return sessionTableScrollPane;
    }

    /**
     * Expires idle sessions first, so the count reflects only sessions that are still within the
     * inactivity timeout.
     */
    public int getSessionCount() {
        clearExpiredSession();
        return sessionMap.size();
    }

    /**
     * The row sorter is created only for its effect on the table; the instance itself is not kept.
     */
    private JTable getSessionTable() {
        if (sessionTable == null) {
            sessionTable = new JTable(getSessionTableModel());
            new JTableRowSorter(sessionTable);
        }
        return sessionTable;
    }


    private SessionTableModel getSessionTableModel() {
        if (sessionModel == null) {
            sessionModel = new SessionTableModel();
        }
        return sessionModel;
    }

    /**
     * Walks the live key set of the concurrent map, so removing entries during the walk does not
     * throw. After the walk it posts a fresh snapshot of the remaining values to the table.
     */
    private void clearExpiredSession() {
        long now = System.currentTimeMillis();
        Iterator it = sessionMap.keySet().iterator();
        while (it.hasNext()) {
            Object key = it.next();
            SessionDetail sessionDetail = sessionMap.get(key);
            // For example, with a 60000 ms inactivity timeout, a session last seen 60001 ms ago is
            // removed. A last-request time ahead of now is moved back to now so that later idle
            // measurements start from the present.
            if (now - sessionDetail.getLastRequestDate().getTime() > CacheProxyConfiguration.getCandidateSessionInactivityTimeout()) {
                sessionMap.remove(key);
            } else if (now < sessionDetail.getLastRequestDate().getTime()) {
                // the last time is in the future! sync it with now.
                sessionDetail.setLastRequestTimestamp(now);
            }
        }

        // The model gets a new LinkedList copy rather than the map's view, so the rows stay stable
        // while the table reads them.
        GUIUtil.runOnDispatchThread(new Runnable() {

            @Override
            public void run() {
                getSessionTableModel().setData(new LinkedList(sessionMap.values()));
                getSessionTableModel().fireTableDataChanged();
            }

        });
    }


    /**
     * Ids with no entry in the map are ignored, so an update cannot bring back an ended or expired
     * session. A null request message keeps the previous request type but still refreshes the
     * timestamp.
     */
    public void updateSession(final String sessionId, final long timestamp, final String requestMsg) {
        GUIUtil.runOnDispatchThread(new Runnable() {

            @Override
            public void run() {
                SessionDetail sessionDetail = sessionMap.get(sessionId);
                if (sessionDetail != null) {
                    sessionDetail.setLastRequestTimestamp(timestamp);
                    // Only a non-null message replaces the stored type. Otherwise the Request Type
                    // column keeps its last value, or stays empty if no message has been recorded.
                    if (requestMsg != null) {
                        sessionDetail.setLastRequestType(requestMsg);
                    }

                    getSessionTableModel().setData(new LinkedList(sessionMap.values()));
                    getSessionTableModel().fireTableDataChanged();
                }
            }

        });
    }


    /**
     * A repeated session id replaces the earlier entry. Its Since time then restarts at the new
     * timestamp.
     */
    public void sessionStarted(final String sessionId, final String ipPort, final long timestamp) {

        GUIUtil.runOnDispatchThread(new Runnable() {

            @Override
            public void run() {
                // The created and last-request dates both start at the given timestamp.
                SessionDetail sessionDetail = new SessionDetail(sessionId, ipPort, timestamp);
                sessionMap.put(sessionId, sessionDetail);
                getSessionTableModel().setData(new LinkedList(sessionMap.values()));
                getSessionTableModel().fireTableDataChanged();
            }

        });

    }

    /**
     * Reads the map directly without expiring idle entries, so a session past its timeout still
     * counts as alive until clearExpiredSession or sessionEnded removes it.
     */
    public boolean isSessionAlive(String sessionId) {
        SessionDetail sessionDetail = sessionMap.get(sessionId);
        if (sessionDetail == null) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Runs on the dispatch thread. A null id is ignored because ConcurrentHashMap does not accept
     * null keys.
     */
    public void sessionEnded(final String sessionId) {
        GUIUtil.runOnDispatchThread(new Runnable() {

            @Override
            public void run() {
                if (sessionId != null) {
                    sessionMap.remove(sessionId);
                    getSessionTableModel().setData(new LinkedList(sessionMap.values()));
                    getSessionTableModel().fireTableDataChanged();
                }
            }

        });

    }


    /**
     * Stream sink that appends written text to a JTextArea on the dispatch thread and keeps the
     * text within a size limit. close and flush are no-ops because nothing is buffered.
     */
    protected static class LogScreenOutputStream extends OutputStream {
        private javax.swing.JTextArea textArea;


        protected LogScreenOutputStream(javax.swing.JTextArea textArea) {
            this.textArea = textArea;
        }

        @Override
        public void write(int b) throws IOException {
            // Decodes a single byte with the platform default charset.
            append(new String(new byte[]{(byte) b}));
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            append(new String(b, off, len));

        }

        /**
         * The trim and caret work runs in a Runnable queued with invokeLater. Concatenation and
         * trimming then happen on the dispatch thread against the text area's current contents.
         */
        private void append(String newString) throws IOException {
            final String stringToAppend = newString;
            Runnable runnable = new Runnable() {
                public void run() {
                    String text = textArea.getText() + stringToAppend;
                    final int maxTextLength = 20000;
                    // Cuts 3000 characters from the front until the text is at most 20000 long.
                    // For example, 21500 characters become 18500, and 24000 become 18000 after two
                    // cuts.
                    while (text.length() > maxTextLength) {
                        int startIndex = 3000;
                        text = text.substring(startIndex);
                    }
                    textArea.setText(text);
                    // Places the caret just after the last newline, which is position 0 when there
                    // is none, so the view follows the newest line.
                    textArea.setCaretPosition(text.lastIndexOf("\n") + 1);
                }
            };

            try {
                //use invokeLater to force this to be used later.
                SwingUtilities.invokeLater(runnable);
            } catch (Exception e) {
                LOGGER.error("Failed to append text to screen", e);
                throw new IOException("Exception:" + e);
            }
        }

        /**
         * The text area is not owned by this stream, so closing the stream leaves the text area
         * untouched.
         */
        @Override
        public void close() {
        }

        @Override
        public void flush() {
        }

        @Override
        public void write(byte[] b) throws IOException {
            write(b, 0, b.length);
        }
    }

    /**
     * Read-only table model over a snapshot list of SessionDetail, with four columns: IP address,
     * since, last request and request type. Sorting goes through getRowComparator on the raw
     * values rather than on the displayed strings.
     */
    private class SessionTableModel extends AbstractTableModel implements SortableTableModel {

        /**
         * Replaced wholesale by setData on each session change and never mutated in place.
         */
        private java.util.List data = new LinkedList();

        public SessionTableModel() {
        }

        @Override
        public int getRowCount() {
            return getData().size();
        }

        @Override
        public int getColumnCount() {
            return 4;
        }

        /**
         * Reports String for every column, including both date columns, because getValueAt returns
         * them already formatted.
         */
        @Override
        public Class getColumnClass(int col) {
            switch (col) {
                default:
                    return "abc".getClass();
            }
        }

        @Override
        public String getColumnName(int col) {
            switch (col) {
                case 0:
                    return "IP Address";
                case 1:
                    return "Since";
                case 2:
                    return "Last Request";
                case 3:
                    return "Request Type";
                default:
                    return "Unknown";

            }
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            return false;
        }

        /**
         * Dates are formatted on each read with the shared formatter. The sort comparator uses
         * their millisecond values instead, so date columns sort by time and not by text.
         */
        @Override
        public Object getValueAt(int row, int col) {
            // The row index is taken straight from the snapshot list, so it must be below
            // getRowCount() for the current data.
            SessionDetail sessionDetail = (SessionDetail) getData().get(row);

            switch (col) {
                case 0:
                    return sessionDetail.getIpPort();
                case 1:
                    return formatter.format(sessionDetail.getCreatedDate());
                case 2:
                    return formatter.format(sessionDetail.getLastRequestDate());
                case 3:
                    return sessionDetail.getLastRequestType();
                default:
                    return "Unknown";
            }
        }

        @Override
        public void setValueAt(Object value, int row, int col) {
        }

        public java.util.List getData() {
            return data;
        }

        public void setData(java.util.List list) {
            this.data = list;
        }


        /**
         * Returns a comparator for one column. IP and request type compare as strings, and Since
         * and Last Request compare as boxed epoch milliseconds.
         */
        public Comparator getRowComparator(final int column) {
            return new Comparator() {
                public int compare(Object o1, Object o2) {
                    SessionDetail d1 = (SessionDetail) o1;
                    SessionDetail d2 = (SessionDetail) o2;
                    Object val1 = "";
                    Object val2 = "";

                    // A column outside 0 to 3 leaves both values as empty strings, so every pair
                    // compares equal.
                    switch (column) {
                        case 0:
                            val1 = d1.getIpPort();
                            val2 = d2.getIpPort();
                            break;
                        case 1:
                            val1 = d1.getCreatedDate().getTime();
                            val2 = d2.getCreatedDate().getTime();
                            break;
                        case 2:
                            val1 = d1.getLastRequestDate().getTime();
                            val2 = d2.getLastRequestDate().getTime();
                            break;
                        case 3:
                            val1 = d1.getLastRequestType();
                            val2 = d2.getLastRequestType();
                            break;
                    }
                    // The type of val1 picks the comparison. For instance, 1000 against 2000 in
                    // column 1 gives a negative result, so the earlier session sorts first.
                    int rval = 0;
                    if (val1 instanceof String) {
                        rval = ((String) val1).compareTo((String) val2);
                    } else if (val1 instanceof Long) {
                        rval = ((Long) val1).compareTo((Long) val2);
                    }
                    return rval;
                }
            };
        }
    }

    /**
     * One row of the sessions table. The created and last-request dates are separate Date objects,
     * so refreshing the last request changes only that column.
     */
    private class SessionDetail {
        private String sessionID;
        private String ipPort;
        private Date createdDate;

        private Date lastRequestDate;

        private String lastRequestType;

        /**
         * The session id is stored but not shown in any column.
         */
        public SessionDetail(String sessionID, String ipPort, long createdTimestamp) {
            this.sessionID = sessionID;
            this.ipPort = ipPort;
            createdDate = new Date(createdTimestamp);
            lastRequestDate = new Date(createdTimestamp);
        }


        private Date getCreatedDate() {
            return createdDate;
        }

        private String getIpPort() {
            return ipPort;
        }

        private Date getLastRequestDate() {
            return lastRequestDate;
        }

        /**
         * Never returns null, so the string comparison in the sort comparator and the table cell
         * both see an empty string before the first request type arrives.
         */
        private String getLastRequestType() {
            return lastRequestType != null ? lastRequestType : "";
        }

        /**
         * Mutates the existing Date in place rather than replacing it.
         */
        private void setLastRequestTimestamp(long lastRequestTimestamp) {
            lastRequestDate.setTime(lastRequestTimestamp);
        }

        private void setLastRequestType(String lastRequestType) {
            this.lastRequestType = lastRequestType;
        }
    }

    private JLabel getConnectionStatusLabel() {
        if (connectionStatusLabel == null) {
            connectionStatusLabel = new JLabel();
            connectionStatusLabel.setText("unknown");
            connectionStatusLabel.setHorizontalAlignment(SwingConstants.CENTER);
        }
        return connectionStatusLabel;
    }

    private JLabel getUploadStatusLabel() {
        if (uploadStatusLabel == null) {
            uploadStatusLabel = new JLabel();
            uploadStatusLabel.setText("initializing");
            uploadStatusLabel.setHorizontalAlignment(SwingConstants.CENTER);
        }
        return uploadStatusLabel;
    }

    private JLabel getStatusLabel() {
        if (statusLabel == null) {
            statusLabel = new JLabel();
            statusLabel.setText("initializing");
            statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
        }
        return statusLabel;
    }


    private JLabel getShutdownMessageLabel() {
        if (shutdownMessageLabel == null) {
            shutdownMessageLabel = new JLabel();
            shutdownMessageLabel.setText("");
            shutdownMessageLabel.setHorizontalAlignment(SwingConstants.CENTER);
            shutdownMessageLabel.setVisible(false);
        }
        return shutdownMessageLabel;
    }


    private JLabel getCPStatusLabel() {
        if (cpStatusLabel == null) {
            cpStatusLabel = new JLabel();
            cpStatusLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            cpStatusLabel.setText("Cache Status : Unknown");
            cpStatusLabel.setHorizontalAlignment(SwingConstants.CENTER);
        }
        return cpStatusLabel;
    }

    /**
     * This label is added to the window only when the Windows 7 check in getCacheStatusPanel
     * passes. setWarning can still change its text when it is not shown.
     */
    private JLabel getCPWarningLabel() {
        if (cpWarningLabel == null) {
            cpWarningLabel = new JLabel();
            cpWarningLabel.setText("<html><br/>THIS APP WILL NOT LAUNCH ON WIN7 AFTER DEC 2021. UPGRADE ASAP!</html>");
            cpWarningLabel.setForeground(Color.red);
            cpWarningLabel.setHorizontalAlignment(SwingConstants.CENTER);
        }
        return cpWarningLabel;
    }

    /**
     * The message is wrapped in an html tag so that Swing renders any markup it contains and wraps
     * long text.
     */
    public void setWarning(final String warningMsg) {
        GUIUtil.runOnDispatchThread(new Runnable() {
            public void run() {
                getCPWarningLabel().setText("<html>" + warningMsg + "</html>");
            }
        });
    }

    public void setStatus(final String statusTag) {
        GUIUtil.runOnDispatchThread(new Runnable() {
            public void run() {
                getCPStatusLabel().setText("Cache Status : " + statusTag);
            }
        });
    }

    /**
     * true shows "online" in dark green (RGB 0,100,0), and false shows "offline" in red.
     */
    public void setConnectionStatus(final boolean connected) {
        GUIUtil.runOnDispatchThread(new Runnable() {
            public void run() {
                if (connected) {
                    getConnectionStatusLabel().setForeground(new Color(0, 100, 0));
                    getConnectionStatusLabel().setText("online");
                } else {
                    getConnectionStatusLabel().setForeground(Color.RED);
                    getConnectionStatusLabel().setText("offline");
                }
            }
        });
    }

    public void setUploadStatus(final boolean uploadCompleted) {
        GUIUtil.runOnDispatchThread(new Runnable() {
            public void run() {
                if (uploadCompleted) {
                    getUploadStatusLabel().setForeground(new Color(0, 100, 0));
                    getUploadStatusLabel().setText("complete");
                } else {
                    getUploadStatusLabel().setForeground(Color.RED);
                    getUploadStatusLabel().setText("pending");
                }
            }
        });
    }


    /**
     * Only exactly zero counts as complete. Any other value, negative ones included, shows the red
     * pending text; 3 gives "pending, 3 messages left." and is also logged.
     */
    public void setMessageStatus(final int pending) {

        GUIUtil.runOnDispatchThread(new Runnable() {
            public void run() {
                if (pending == 0) {
                    getStatusLabel().setForeground(new Color(0, 100, 0));
                    getStatusLabel().setText("complete");
                } else {
                    getStatusLabel().setForeground(Color.RED);
                    getStatusLabel().setText("pending, " + pending + " messages left.");
                    LOGGER.info(pending + " messages left.");
                }
            }
        });
    }


    /**
     * Uses the label field directly. That field is filled when the status panel is built during
     * initialize.
     */
    public void setShutdownMessage(final String shutdownMessage) {
        GUIUtil.runOnDispatchThread(new Runnable() {
            public void run() {
                shutdownMessageLabel.setText(shutdownMessage);
                shutdownMessageLabel.setVisible(true);
            }
        });
    }


    /**
     * Swaps the update area's content for the given component, first removing whatever it held. A
     * null component leaves the panel unchanged.
     */
    public void displayUpdate(final Component component) {

        GUIUtil.runOnDispatchThread(new Runnable() {
            public void run() {
                if (component != null) {
                    getUpdatePanel().removeAll();
                    getUpdatePanel().add(component, BorderLayout.CENTER);
                    getUpdatePanel().setVisible(true);
                }
            }
        });
    }

    /**
     * Hides the update area without removing its component, so a later displayUpdate replaces it.
     */
    public void hideUpdate() {
        GUIUtil.runOnDispatchThread(new Runnable() {

            public void run() {
                getUpdatePanel().setVisible(false);
            }

        });
    }

    private JPanel getUpdatePanel() {
        if (componentStatusPanel == null) {
            componentStatusPanel = new JPanel();
            componentStatusPanel.setLayout(new BorderLayout());
        }
        return componentStatusPanel;
    }


    private JPanel getCPStatusPanel() {
        if (cpStatusPanel == null) {
            cpStatusPanel = new JPanel();
            cpStatusPanel.setLayout(new BorderLayout());
        }
        return cpStatusPanel;
    }

    public ResultsCollectorStatusPanel getRCStatusPanel() {
        if (resultsCollectorStatusPanel == null) {
            resultsCollectorStatusPanel = new ResultsCollectorStatusPanel();
            resultsCollectorStatusPanel.setBorder(commonBorder);
        }
        return resultsCollectorStatusPanel;
    }

    public TestStatusPanel getTestStatusPanel() {
        if (testStatusPanel == null) {
            testStatusPanel = new TestStatusPanel(this);
        }
        return testStatusPanel;
    }

    /**
     * The status label goes to the center of the status strip. A warning label is added above it
     * only when the system property "OsName", not the standard os.name, starts with "Windows 7".
     */
    public JPanel getCacheStatusPanel() {
        if (cacheStatusPanel == null) {
            cacheStatusPanel = new JPanel(new BorderLayout());
            getCPStatusPanel().add(getCPStatusLabel(), BorderLayout.CENTER);

            String osName = System.getProperty("OsName");
            if (osName != null && osName.startsWith("Windows 7")) {
                getCPStatusPanel().add(getCPWarningLabel(), BorderLayout.NORTH);
            }

            cacheStatusPanel.add(getCPStatusPanel(), BorderLayout.NORTH);
            cacheStatusPanel.add(getCacheDetailsPanel(), BorderLayout.CENTER);
            cacheStatusPanel.add(getUpdatePanel(), BorderLayout.SOUTH);
        }
        return cacheStatusPanel;
    }

    public CPFetchPanel getCacheDetailsPanel() {
        if (cacheDetailsPanel == null) {
            cacheDetailsPanel = new CPFetchPanel();
            cacheDetailsPanel.setBorder(commonBorder);
        }
        return cacheDetailsPanel;
    }

    /**
     * Wires key presses and mouse movement on this panel to the activity timestamp. Key events
     * reach this listener only while the panel itself has keyboard focus.
     */
    protected JPanel getMainPanel() {

        if (mainPanel == null) {

            mainPanel = new JPanel();
            mainPanel.setLayout(new BorderLayout());
            mainPanel.setName("controlPanel");
            mainPanel.add(getTabbedPane(), BorderLayout.CENTER);
            mainPanel.add(getStatusPanel(), BorderLayout.SOUTH);

            mainPanel.addKeyListener(new KeyAdapter() {

                @Override
                public void keyPressed(KeyEvent e) {
                    setLastActionTime(System.currentTimeMillis());
                }

            });
            mainPanel.addMouseMotionListener(new MouseMotionAdapter() {

                @Override
                public void mouseMoved(MouseEvent e) {
                    setLastActionTime(System.currentTimeMillis());
                }
            });
        }
        return mainPanel;

    }

    /**
     * A one-row grid that fills the whole lock card with the centered "Screen Locked" label.
     */
    private JPanel getLockPanel() {
        if (lockPanel == null) {
            GridLayout gridLayout = new GridLayout();
            lockPanel = new JPanel();
            lockPanel.setLayout(gridLayout);
            lockPanel.setName("lockPanel");
            gridLayout.setRows(1);
            lockPanel.add(getLockedScreenLabel(), null);
        }
        return lockPanel;
    }

    public JLabel getLockedScreenLabel() {
        if (lockedScreenLabel == null) {
            lockedScreenLabel = new JLabel();
            lockedScreenLabel.setText("Screen Locked");
            lockedScreenLabel.setHorizontalAlignment(JLabel.CENTER);
        }
        return lockedScreenLabel;
    }

    protected void setLockPanel(JPanel lockPanel) {
        this.lockPanel = lockPanel;
    }

    /**
     * Set only by lockGui and unlockGui. The monitor thread reads it when deciding whether an
     * override means lock or unlock.
     */
    private boolean locked;

    public boolean isLocked() {
        return locked;
    }

    /**
     * Flips the root card back to the control panel. The caller is expected to have refreshed
     * lastActionTime first, or the monitor relocks on its next tick.
     */
    protected void unlockGui() {
        CardLayout cardLayout = (CardLayout) getMainContentPane().getLayout();
        cardLayout.show(getMainContentPane(), "controlPanel");
        locked = false;
    }

    protected void lockGui() {
        CardLayout cardLayout = (CardLayout) getMainContentPane().getLayout();
        cardLayout.show(getMainContentPane(), "lockPanel");
        locked = true;
    }

    /**
     * Runs on the lock monitor thread every tick. A native override result of 1 either asks for
     * the admin password, when locked, or asks whether to lock, when unlocked. The modal dialogs
     * block the monitor loop until they close, so no idle check happens meanwhile. Any exception
     * is logged and the loop carries on.
     */
    protected void checkUnlockSequence() {
        try {
            if (Native.checkForAdminOverride() == 1) {
                if (isLocked()) {
                    // prompt for password; unlock the screen if it is correct
                    CacheProxyLoginDialog loginDialog = new CacheProxyLoginDialog(thisFrame);
                    GUIUtil.moveToParentCenter(loginDialog, thisFrame);
                    loginDialog.setVisible(true);
                    // Unlocks only if OK was pressed and the entered password equals the
                    // configured one. Cancel and a wrong entry both keep the lock card and are
                    // logged the same way.
                    if (loginDialog.isOkPressed() && loginDialog.getPassword().equals(CacheProxyConfiguration.getAOPassword())) {
                        // Without resetting the activity time, the idle check on the next 500 ms
                        // tick would lock the window again at once.
                        lastActionTime = System.currentTimeMillis();
                        unlockGui();
                    } else {
                        LOGGER.info("Incorrect password entered.");
                    }
                } else {
                    // lock screen with a confirmation dialog
                    int rc =
                            JOptionPane.showConfirmDialog(thisFrame, "Do you want to lock the Cache Proxy GUI?", "ETS IBT Cache Proxy Service", JOptionPane.YES_NO_OPTION);
                    // Locking here shows the lock card but does not touch lastActionTime.
                    if (rc == JOptionPane.YES_OPTION) {
                        lockGui();
                    }
                }
            }
        } catch (Exception e1) {
            LOGGER.error("Failed to lock or unlock screen.", e1);
        }
    }


    public long getLastActionTime() {
        return lastActionTime;
    }

    /**
     * Plain field write with no synchronization; the monitor thread reads it on its next tick.
     */
    public void setLastActionTime(long lastActionTime) {
        this.lastActionTime = lastActionTime;
    }

    /**
     * Uses the stopButton field directly, so this must not be called before initialize has built
     * the command buttons.
     */
    public void enableStopServer(final boolean enabledFlag) {
        GUIUtil.runOnDispatchThread(new Runnable() {
            public void run() {
                stopButton.setEnabled(enabledFlag);
            }
        });
    }

    /**
     * Refuses to stop while any of three things is true: local candidate processes are active,
     * non-expired client sessions exist, or, when connected, the server reports active test
     * sessions at the site. Each refusal shows a warning and re-enables the button. If the user
     * confirms, shutdownGUI starts the shutdown and the button stays disabled. If they decline,
     * the button is re-enabled after the finally restores the cursor.
     */
    public void stopServerButtonAction() {

        // disable the stop server button
        enableStopServer(false);

        // The original cursor is saved so that the finally block can restore it on every exit
        // path, early returns included.
        Cursor cursor = this.getContentPane().getCursor();
        try {
            this.getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // check if there are active test sessions before shutting down the server
            int activeCandidateCount = ActiveCandidateProcess.getActiveCandidateCount();
            // The local active candidate check comes first, before the session table and any
            // remote call.
            if (activeCandidateCount > 0) {
                JOptionPane.showMessageDialog(this, "The server will not be stopped because there are active test running against this cache proxy.", STOP_SERVER_NOT_ALLOWED_TITLE, JOptionPane.WARNING_MESSAGE);
                enableStopServer(true);
                return;
            }

            // check if there are connections from sessions before shutting down the server
            if (getSessionCount() > 0) {
                JOptionPane.showMessageDialog(this, "The server will not be stopped because there are test sessions connected to the cache proxy.", STOP_SERVER_NOT_ALLOWED_TITLE, JOptionPane.WARNING_MESSAGE);
                enableStopServer(true);
                return;
            }

            // The remote check runs only while connected. A communication failure is logged and
            // the shutdown goes on rather than being blocked.
            try {
                // Ask the server if there are any test sessions active. If any then we need to wait until those are complete.
                if (proxy.isConnected()) {
                    if (proxy.areTestSessionsActiveAtSite()) {
                        JOptionPane.showMessageDialog(this, "The server will not be stopped because the site has test sessions in progress", STOP_SERVER_NOT_ALLOWED_TITLE,
                                JOptionPane.WARNING_MESSAGE);
                        enableStopServer(true);
                        return;
                    }
                }
            } catch (CacheCommunicationException e1) {
                // The log message records the reason for continuing.
                LOGGER.error("Failed to ask server about active test sessions, assuming network errors, so it is ok to continue with shutdown", e1);
            }

            // get confirmation to shutdown
            String confirmMsg = "Are you sure you want to shut down the Cache Proxy?";

            // Assigned in the pending-results branch but not read again in this method.
            boolean resultPending = false;
            try {
                int totalPending = LocalServerUploadManager.getInstance().totalPendingCount();
                // Pending uploads or candidate data still on disk pick the results warning text.
                // Only when neither is present does the status message queue get checked.
                if (totalPending > 0 || ResultCollectorServiceSingleton.getInstance().isAnyCandidateDataOnDisk()) {
                    resultPending = true;
                    confirmMsg =
                            "Results have not been completely uploaded to ETS.\nCandidates will receive their score reports only when these results are uploaded.\nAre you sure you want to shut down the Cache Proxy?\n\nIf yes, please ensure the results are not deleted and \nrestart the Cache Proxy as soon as possible to complete the results upload process.";
                } else {
                    // A non-empty status queue also pushes its size to the status label before
                    // choosing the status warning text.
                    if (LSMessageQueue.getInstance().getQueueSize() > 0) {
                        proxy.getMainFrame().setMessageStatus(LSMessageQueue.getInstance().getQueueSize());
                        confirmMsg =
                                "Status have not been completely uploaded to ETS.\nAre you sure you want to shut down the Cache Proxy?\n\nIf yes, please ensure the status are not deleted and \nrestart the Cache Proxy as soon as possible to complete the status upload process.";
                    }
                }
            } catch (Exception ex) {
                LOGGER.error("Unable to determine pending files count", ex);
            }

            // The confirmation is asked even when the pending counts could not be read. In that
            // case the plain question is shown.
            int result = JOptionPane.showConfirmDialog(this, confirmMsg, STOP_SERVER_CONFIRMATION_TITLE, JOptionPane.YES_NO_OPTION);
            if (result == JOptionPane.YES_OPTION) {
                LOGGER.info("Shutting down cache proxy from 'stop server' button");
                // The early return skips the re-enable at the end of the method, so the button
                // stays disabled once shutdown has begun.
                this.shutdownGUI();
                return;
            }
        } finally {
            // Restores the cursor saved before the checks.
            this.getContentPane().setCursor(cursor);
        }
        // reenable the stop server button
        enableStopServer(true);
    }

    /**
     * Sets the shared flag, which also ends the lock monitor and makes Stop Server clicks return
     * at once. It then disables the button on the dispatch thread and runs the proxy shutdown in a
     * SwingWorker, so the dispatch thread is not blocked.
     */
    public void shutdownGUI() {
        if (shutdown.get()) {
            return;
        }
        // Any call after the first returns at the check above, so the rest of this method runs
        // only for the first caller that finds the flag false.
        shutdown.set(true);

        GUIUtil.runOnDispatchThread(new Runnable() {
            public void run() {
                stopButton.setEnabled(false);
            }
        });

        // If the proxy has already started shutting down by another path, only the GUI state is
        // changed here.
        if (!proxy.isShutdownCalled()) {
            SwingWorker worker = new SwingWorker() {
                protected void done() {
                }

                protected Object doInBackground() throws Exception {
                    proxy.shutdown(CacheProxyStatus.STATUS_STOPPING_USER);
                    return "done";
                }
            };
            worker.execute();
        }

    }

    /**
     * Marks the upload status as pending whenever a candidate starts or a result is added. Neither
     * listener here sets it back to complete.
     */
    public void startUploadDataMonitor() {
        ActiveCandidateListener candListener = new ActiveCandidateListener() {

            @Override
            public void candidateStarted(String regSysId, String candId) {
                setUploadStatus(false);
            }

            @Override
            public void candidateEnded(String regSysId, String candId) {
            }

        };
        // Registration has no matching removal in this class, so each call adds another listener.
        ActiveCandidateProcess.addCandidateListener(candListener);

        ResultsCollectorEventsListener lrcEventListener = new ResultsCollectorEventsListener() {
            public void authenticated(String token) {
            }

            public void resultsAdded(ResultData resultData) {
                setUploadStatus(false);
            }
        };
        // Only resultsAdded affects the display. Authentication events are ignored.
        ResultCollectorServiceSingleton.getInstance().addEventListener(lrcEventListener);

    }

    public CacheProxy getCacheProxy() {
        return proxy;
    }


    /**
     * Created hidden, so some other code must make it visible. When clicked, it asks for the
     * disconnected-mode password until it is accepted or the dialog is cancelled. An accepted
     * password is stored on the proxy and, for a CacheProxyMode5 instance, passed on as described
     * below.
     */
    public JButton getPasswdButton() {
        if (passwdButton == null) {
            passwdButton = new JButton("Disconnected Password");
            // The info log records each time the hidden button is built.
            passwdButton.setVisible(false);
            LOGGER.info("Password button recreated with visible false");
            passwdButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {

                    CacheProxy cp = null;
                    try {
                        cp = CacheProxy.getInstance();
                    } catch (Exception ex1) {
                    }

                    // If a secured password is already held, the user is told so and no dialog
                    // opens.
                    if (cp.getSecuredDisconnectedPassword() != null) {
                        JOptionPane.showMessageDialog(CacheProxyMainFrame.this, "Password already entered");
                        return;
                    }

                    CPDisconnectedPassword loginDialog = new CPDisconnectedPassword(CacheProxyMainFrame.this);
                    GUIUtil.moveToParentCenter(loginDialog, CacheProxyMainFrame.this);
                    // The loop ends by break on success or on cancel. A wrong entry keeps loggedIn
                    // false and shows the dialog again.
                    boolean loggedIn = false;
                    while (!loggedIn) {
                        // Clears the OK state left from the previous pass, so a cancel after a
                        // failed attempt is not read as a new OK.
                        loginDialog.resetOkPressed();
                        loginDialog.setVisible(true);
                        loginDialog.getPasswordField().requestFocusInWindow();
                        if (loginDialog.isOkPressed()) {
                            // authenticate password
                            try {
                                String pwd = new String(loginDialog.getPasswordField().getPassword());
                                // Authentication is done by the local server manager. Its result
                                // decides between the retry path and the store path.
                                loggedIn = cp.getLocalServerManager().authenticateDisconnected(pwd);
                                if (!loggedIn) {
                                    JOptionPane.showMessageDialog(CacheProxyMainFrame.this, "Invalid Password");
                                    loginDialog.getPasswordField().setText("");
                                } else {
                                    // Stores the accepted password on the proxy before any mode-5
                                    // handling runs.
                                    cp.setSecuredDisconnectedPassword(pwd, true);

                                    if (cp instanceof CacheProxyMode5) {
                                        ((CacheProxyMode5) cp).sendSecurePasswdToSecondaries(pwd);

                                        // at this point check if this is mode 5 and staff checkin is enabled, then synchronize the AOAM password.
                                        if (((CacheProxyMode5) cp).oaamAuthenticated() && ((CacheProxyMode5) cp).isStaffCheckInEnabled()) {
                                            // if the aopwd is not null, no need to do anything.
                                            CacheProxyMode5 cpMode5 = ((CacheProxyMode5) cp);
                                            // When staff check-in is enabled on an authenticated
                                            // mode-5 proxy and no admin password is held yet, the
                                            // user is prompted for one. It is then set in memory,
                                            // persisted at once and sent to admins. An admin
                                            // password that already exists is left as it is.
                                            if (cpMode5.getAopwd() == null) {
                                                // prompt for password
                                                String aopwd = cpMode5.promptForAOPassword();
                                                cpMode5.setAopwd(aopwd);
                                                cpMode5.getPersistableObject().setAoPassword(aopwd);
                                                cpMode5.getPersistableObject().persistNow();
                                                cpMode5.sendOAPasswordToAdmins(aopwd);
                                            }
                                        }
                                    }

                                    // Leaves the retry loop after a successful login and any
                                    // mode-5 follow-up.
                                    break;
                                }
                            } catch (Exception ex) {
                                // Any exception during authentication or the follow-up work is
                                // reported to the user as an invalid password, and the field is
                                // cleared for another try.
                                JOptionPane.showMessageDialog(CacheProxyMainFrame.this, "Invalid Password");
                                loginDialog.getPasswordField().setText("");
                            }
                        } else {
                            // Cancelling or closing the dialog without OK exits the loop with
                            // nothing stored.
                            break;
                        }
                    }
                }
            });
        }
        return passwdButton;
    }


}
