/*
 * Runs a standalone Swing window that loads item control files or item accession lists (.ial),
 * either from local disk or from a URL codebase. It shows them through an ItemDisplayManager and
 * offers navigation, printing, JPEG capture, scoring and a batch "SaveAll" upload of captured
 * images to an IBIS host. The constructor parses the start name and builds the display manager
 * around an IBtInterfaceImpl wrapping this frame; initLayout then shows the frame and loads the
 * first item. The Prev and Next buttons, removeCurrentItem and SaveAll move through a list by
 * changing the combo box selection, whose listener resolves the file name and calls
 * loadCurrentItem or loadCurrentUrlItem. URL mode, codebase and session id live in static fields
 * shared by every instance.
 */
package org.synorel.isetviewer.tcs;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;

import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.plugin.client.ControllerException;
import org.synorel.ibt.plugin.client.ItemDisplayViewFactory;
import org.synorel.ibt.plugin.client.ReviewData;
import org.synorel.ibt.plugin.client.ToolbarElement;
import org.synorel.ibt.plugin.client.ToolbarException;
import org.synorel.ibt.plugin.client.ViewException;
import org.synorel.ibt.plugin.client.ViewType;
import org.synorel.iset.audio.AudioUtil;
import org.synorel.iset.common.EssayItemResponse;
import org.synorel.iset.common.IsetDump;
import org.synorel.iset.common.ItemResponse;
import org.synorel.iset.instructionset.AudioFile;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.ItemInfoData;
import org.synorel.iset.isetbuilder.ISetDataManager;
import org.synorel.iset.isetbuilder.scoring.ScoringData;
import org.synorel.iset.isetdisplayer.IsetTimer;
import org.synorel.iset.isetdisplayer.audio.AudioSingleton;
import org.synorel.iset.isetdisplayer.marker.MarkerController;
import org.synorel.isetviewer.ibt.ItemDisplayManager;
import org.synorel.isetviewer.ibt.ItemDisplayViewFactoryImpl;
import org.synorel.isetviewer.ibt.PopupDisplayManager;
import org.synorel.isetviewer.ibt.ToolbarControlImpl;
import org.synorel.isetviewer.video.VideoNativeSwingManager;
import org.synorel.util.gui.GUIUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Also implements Printable so that the print button can place the frame itself in a Book; print()
 * then draws the JPEG captured just before the print dialog opened.
 */
public class ItemDisplayerFrame extends javax.swing.JFrame implements Printable {
    /**
     * Start path given in file mode; saveAllItems looks for index_sl.ial in its folder. Being
     * static, it holds the value from the most recent file-mode construction.
     */
    private static String localCtlPath;

    public boolean isInterOver() {
        return interOver;
    }

    public void setInterOver(boolean interOver) {
        this.interOver = interOver;
    }

    private static final Logger log = LoggerFactory.getLogger(ItemDisplayerFrame.class);
    /**
     * System property name read through Boolean.getBoolean in shutdownDisplayerFrame; when it is
     * "true" the frame returns, or throws on an error code, instead of calling System.exit.
     */
    final static String SYS_PROP_BYPASS_SYSTEM_EXIT = "bypassSysExit";
    /**
     * Exit codes passed to shutdownDisplayerFrame; under the bypass property only the normal code
     * returns quietly.
     */
    final static int SYSTEM_EXIT_NORMAL = 0;
    final static int SYSTEM_EXIT_ERROR = -1;

    /**
     * Set by the constructor; decides whether the menu and toolbar are built and whether the frame
     * gets the extra height that initLayout adds for them.
     */
    private boolean isShowMenu;
    private boolean bDebug;
    private boolean bSystemExit;
    /**
     * Current control name in file mode. While an .ial list loads it holds a single space, so
     * onItemSelected's length test passes and the first entry normally compares unequal to it.
     */
    private String ctlFileName = "";
    /**
     * Part of a URL start name after the last slash; a non-zero length is what sends initLayout
     * down the URL path.
     */
    private String urlFileName = "";
    /**
     * URL-mode name of the current item; getFilenameFromCTLForUrl appends ".ctl" when the name
     * lacks a four-character extension.
     */
    private String urlCtlFileName = "";
    /**
     * Folder against which onItemSelected resolves combo entries; loadIalFile, buildIsetFromFile
     * and loadCurrentItem update it.
     */
    private String curDir = "";
    private JPanel contentPane;
    private JMenuBar jMenuBar1 = new JMenuBar();
    private JMenu jMenuFile = new JMenu();
    private JMenuItem jMenuFileExit = new JMenuItem();
    private JToolBar jToolBar = new JToolBar();
    private JButton jFileOpenButton = new JButton();
    private JButton jFilePrevButton = new JButton();
    private JButton jFileNextButton = new JButton();
    private JButton jFileSaveAllButton = new JButton();
    private JButton jFileScoreButton = new JButton();
    private JButton jAudioButton = new JButton();
    private JMenuItem jMenuFileNewItem = new JMenuItem();
    private JMenuItem jMenuReview = new JMenuItem();
    private JMenuItem jMenuFileRefresh = new JMenuItem();
    private JMenuItem jMenuMarker = new JMenuItem();
    private JMenuItem jMenuHelpToolSelection = new JMenuItem("Select Help Tools");
    private JMenuItem jMenuHelpVersion = new JMenuItem("Help");
    /**
     * URL mode flag, codebase (ending in its slash) and session id (starting at its semicolon),
     * all parsed in the constructor; isFileUrl and the static getters expose them without a frame
     * reference.
     */
    private static boolean urlBased;
    private static String urlCodebase;
    private static String urlSessionId;
    /**
     * Control file that loadCurrentItem shows; getFilenameFromCTL and the open dialogs replace it.
     */
    private File itemDataFile;
    /**
     * The .ial file last loaded; its parent folder resolves entries during navigation and SaveAll.
     */
    private File itemIalFile;
    /**
     * Entry names with any "_version" suffix removed; the list loaders fill it together with
     * ialForSP and the combo box, one element per line.
     */
    private Vector<String> ial = new Vector<String>();
    /**
     * Position of the shown entry in ial; navigation and onItemSelected keep it in step with the
     * combo selection.
     */
    private int ialIndex;
    private String ctlName;
    @SuppressWarnings("rawtypes")
    private Vector lastIset;
    /**
     * True while items are shown as reviews; reviewItem and any .rev name set it, openItem and
     * openItemChipmunk clear it.
     */
    private boolean isReview;
    private BorderLayout borderLayout1 = new BorderLayout();
    private JComboBox jComboBox1 = new JComboBox();
    private JLabel jTimerText = new JLabel();
    private JButton viewTextButton = new JButton();
    private JButton viewQuestionButton = new JButton();
    private JButton chTraditionalButton = new JButton("View Chinese Traditional");
    private JButton chSimplifiedButton = new JButton("View Chinese Simplified");
    private JTextField jTextField1 = new JTextField();
    /**
     * Scoring data kept from an item whose first instruction asks to toggle to its set leader;
     * scoreItem uses it while a view-text or view-question button is visible, and both loaders
     * reset it to null.
     */
    private ScoringData viewTextScoringInfo;
    private ItemDisplayManager displayManager;
    /**
     * After initLayout, screenSize is the same object as frameSize and resizeForItem resizes it in
     * place; originalScreenSize is a separate copy holding the start size to return to.
     */
    private Dimension screenSize;
    private Dimension originalScreenSize;
    private Dimension displayAreaSize;
    private Dimension frameSize;
    private Dimension contentPaneSize;
    /**
     * Builds instruction sets from files or URLs and supplies scoring data and the instruction
     * vector to scoreItem and showAudioInfo.
     */
    private ISetDataManager idm = new ISetDataManager(new FileDataResolver());
    private IBtInterfaceImpl iBtInterface;
    private HelpToolBean helpToolBean = new HelpToolBean();
    private JButton jFileOpenwChipMunkButton = new JButton();
    /**
     * Latest response per item id, filled by responseChanged; essay responses are stored fully
     * rebuilt rather than as deltas.
     */
    private HashMap<String, ItemResponse> responses = new HashMap<String, ItemResponse>();
    private JCheckBox jChipMunkCheckBox = new JCheckBox();
    private JCheckBox jMarkerCheckBox = new JCheckBox();
    private JCheckBox jEraserCheckBox = new JCheckBox();
    private JButton jPrintButton = new JButton();
    private JButton jSaveButton = new JButton();
    /**
     * Not placed in any container; saveAllItems triggers it with doClick for each entry to show
     * the short wait dialog.
     */
    private JButton jSaveButtonTemp = new JButton();
    /**
     * Assigned only in getData's local branch, to the requested name; print and save strip its
     * last four characters, e.g. "A1.ctl" gives "A1", so they need a local item to have been
     * requested first.
     */
    private String accessionId;
    /**
     * Capture written by the print button to the user's home folder; print() reads a file of the
     * same name from there.
     */
    private File itemImagefile;
    private FileInputStream fin;
    /**
     * One save chooser kept for the frame, so it reopens in the folder last used.
     */
    private JFileChooser fc;
    private JButton nextSLNButton = new JButton("Next Document");
    private JButton prevSLNButton = new JButton("Previous Document");
    /**
     * Item timer registered through setTimerObject; both loaders end it before the next item is
     * shown.
     */
    private IsetTimer isetTimer;
    private int versionIndex;
    /**
     * Raw list lines with any "_version" suffix kept, for SaveAll to split into name and version.
     */
    private Vector<String> ialForSP = new Vector<String>();
    /**
     * Set accession whose leader image the current SaveAll run has already sent; reset to a single
     * space when a run ends.
     */
    private static String currentSetAccession = " ";
    /**
     * Case variants built by getAllCaseCombinations; getData's URL retry reads it from the end
     * backwards.
     */
    private ArrayList combo = new ArrayList();
    private boolean interOver;

    public ItemDisplayManager getDisplayManager() {
        return displayManager;
    }

    public Vector getLastIset() {
        return lastIset;
    }

    public Vector getIal() {
        return ial;
    }

    public int getIalIndex() {
        return ialIndex;
    }

    /**
     * Only names the frame; no display manager or layout is built, so the loading methods need the
     * full constructor.
     */
    public ItemDisplayerFrame() {
        setName("TCSFrame");

    }

    /**
     * Chooses URL or file mode from the start name, creates the display manager through
     * ItemDisplayViewFactoryImpl, fixes the display panel to displayAreaSize, optionally sets the
     * audio level, and finishes in initLayout, which shows the frame and loads the start item.
     * screenSize starts as the display area and originalScreenSize as a copy of it.
     */
    public ItemDisplayerFrame(boolean isShowMenu, boolean wellFormed,
            String ctlFileName, Dimension displayAreaSize, boolean handWritten,
            boolean bSystemExit, boolean bDebug, boolean voicingRequired,
            boolean levelPlay) throws ViewException {
        setName("TCSFrame");
        urlBased = false;
        this.displayAreaSize = displayAreaSize;
        screenSize = displayAreaSize;
        originalScreenSize = new Dimension(screenSize);
        fc = new JFileChooser();
        // Turns on window-event delivery so processWindowEvent receives WINDOW_CLOSING even with
        // no listener attached.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        this.isShowMenu = isShowMenu;
        String str = ctlFileName.toLowerCase();

        // The scheme test uses the lower-cased copy. For a name ending in "/items/A1.ctl;sid=9",
        // urlCodebase becomes everything up to and including "/items/", urlSessionId becomes
        // ";sid=9" with its semicolon, and urlFileName becomes "A1.ctl".
        if (str.startsWith("http://") || str.startsWith("https://")) {
            int index = ctlFileName.lastIndexOf("/");
            int index2 = ctlFileName.indexOf(";");
            urlCodebase = ctlFileName.substring(0, index + 1);
            if(index2 != -1)
            	urlSessionId=ctlFileName.substring(index2, ctlFileName.length());
            urlBased = true;
            // With a session id the file name stops before the semicolon; without one it runs to
            // the end of the string.
            if(urlSessionId != null){
            	urlFileName = ctlFileName.substring(index + 1, index2);
                log.info("URL based item detected " + urlCodebase + " " + urlSessionId +" "+ ctlFileName);
            }else{
            	urlFileName = ctlFileName.substring(index + 1, str.length());
                log.info("URL based item detected " + urlCodebase + " " + ctlFileName);
            }
            
        } else {
            log.info("File based item detected " + ctlFileName);
            urlBased = false;
            this.ctlFileName = ctlFileName;       
            localCtlPath = ctlFileName;  //SET THE LOCAL FILE LOCATION FOR SAVEALL TO IBIS LOGIC
        }

        this.bDebug = bDebug;
        this.bSystemExit = bSystemExit;
        idm.setWellFormed(wellFormed);
        idm.setHandWritten(handWritten);
        // One IBtInterfaceImpl fills all three callback slots of the view factory, and it holds
        // this frame for calls back into it.
        ItemDisplayViewFactory idf = new ItemDisplayViewFactoryImpl();
        iBtInterface = new IBtInterfaceImpl(this);
        displayManager = (ItemDisplayManager) idf.create(ViewType.ITEM,
                iBtInterface,
                iBtInterface,
                iBtInterface, false);

        // The session id is forwarded only when the start name carried one; in file mode codebase
        // and session id are both null.
        if (urlBased) {
        	if(urlSessionId != null)
        		displayManager.setUrl(true, urlCodebase, urlSessionId);
        	else
        		displayManager.setUrl(true, urlCodebase, null);
        }
        else
            displayManager.setUrl(true, null, null);

        // Pinning minimum, maximum and preferred sizes to displayAreaSize keeps the panel at that
        // size through layout and pack().
        JComponent itemDisplayPanel = displayManager.getItemDisplayPanel();
        itemDisplayPanel.setSize(this.displayAreaSize);
        itemDisplayPanel.setMinimumSize(this.displayAreaSize);
        itemDisplayPanel.setMaximumSize(this.displayAreaSize);
        itemDisplayPanel.setPreferredSize(this.displayAreaSize);
        displayManager.setVisible(true);

        iBtInterface.setVoicingRequired(voicingRequired);

        // A failure to set the play level is printed and the frame still opens.
        if (levelPlay) {
			try {
				
				AudioUtil.setLevelPlay(70);

			} catch (AudioUtil.AudioUtilException e) {
				
				e.printStackTrace();
			}
        }
        // Runs last because it reads displayManager and the file names set above.
        initLayout(); 
    }

    /**
     * Returns the bytes for a requested name. Names ending in ctl, rev, hlp, dir, gis, biq or msg,
     * all lower or all upper case, are built into an instruction set; any other name, mixed-case
     * extensions included, is returned as raw bytes. URL mode reads from the codebase with the
     * session id appended, file mode from the folder in the user.dir property. Failures yield
     * null, except the set-leader error, which drops the entry and retries.
     */
    public byte[] getData(String apartheidName) {
        try {
            if (apartheidName.endsWith("ctl") || apartheidName.endsWith("CTL")
                    || apartheidName.endsWith("rev") || apartheidName.endsWith("REV")
                    || apartheidName.endsWith("hlp") || apartheidName.endsWith("HLP")
                    || apartheidName.endsWith("dir") || apartheidName.endsWith("DIR")
                    || apartheidName.endsWith("gis") || apartheidName.endsWith("GIS")
                    || apartheidName.endsWith("biq") || apartheidName.endsWith("BIQ")
                    || apartheidName.endsWith("msg") || apartheidName.endsWith("MSG")) {

                if (isFileUrl()) {
                    return buildIsetFromUrl(urlCodebase, apartheidName, urlSessionId);
                } else {
                	this.accessionId = apartheidName;
            		// loadCurrentItem points user.dir at the shown item's folder, so names resolve
            		// beside its control file.
            		String userDir = System.getProperty("user.dir");
                	File datafile = new File(userDir + File.separator + apartheidName);
                	return buildIsetFromFile(datafile);
                }
            } else {
                byte[] btarray = null;
                if (isFileUrl()) {

                    // The session id follows the file name, e.g. codebase + "NAME" + ";sid=9".
                    URL url;
                    if(urlSessionId != null){
                    	url = new URL(urlCodebase + apartheidName+urlSessionId);
                    } else {
                    	url = new URL(urlCodebase + apartheidName);
                    }
                    URLConnection urlC = url.openConnection();
                    // The reported content length sizes the buffer filled below.
                    int length = urlC.getContentLength();
                    InputStream bis = null;

                    try {
                        bis = new BufferedInputStream(urlC.getInputStream());
                    } catch (Exception e) {
                        // Retry with every upper/lower case spelling of the name
                        getAllCaseCombinations(apartheidName);
                        // Variants are tried from the end of the list backwards; for "ab" the list
                        // is ab, aB, Ab, AB, so AB is tried first. The first spelling whose stream
                        // opens ends the loop; if none opens, bis stays null.
                        int arrayListSize = combo.size();
                        while (arrayListSize > 0) {
                            try {
                                if(urlSessionId != null){
                                	url = new URL(urlCodebase + (String) combo.get(arrayListSize - 1)+urlSessionId);
                                }else{
                                	url = new URL(urlCodebase + (String) combo.get(arrayListSize - 1));
                                }
                                urlC = url.openConnection();
                                length = urlC.getContentLength();
                                bis = new BufferedInputStream(urlC.getInputStream());
                                break;
                            } catch (Exception ex) {
                                arrayListSize--;
                            }
                        }
                    }
                    // Reads until the reported length is filled or the stream ends; a short read
                    // raises an IOException that the outer catch absorbs, so the method returns
                    // null.
                    btarray = new byte[length];
                    int readSoFar = 0;
                    while (readSoFar < length) {
                        int chunkSize = bis.read(btarray, readSoFar, btarray.length - readSoFar);
                        if (chunkSize == -1) {
                            break;
                        }
                        readSoFar += chunkSize;
                    }
                    bis.close();
                    if (readSoFar != length) {
                        throw new IOException("Only read " + readSoFar + " bytes; Expected " + length + " bytes");
                    }

                } else {
                	// The buffer is sized from the file length and filled in the chunks
                	// available() reports until it reports zero.
                	String userDir = System.getProperty("user.dir");
                	File file = new File(userDir + File.separator + apartheidName);
                	btarray = new byte[(int) file.length()];
                	FileInputStream input = new FileInputStream(file);
                	int offset = 0;
                	int av = input.available();
                	while (av > 0) {
                		input.read(btarray, offset, av);
                		offset += av;
                		av = input.available();
                	}

                }
                return btarray;
            }

        } catch (Exception e) {
            // This exact message means a set leader cannot be shown without a member. While the
            // list combo is enabled the entry is removed and the request repeats with ctlName,
            // which removeCurrentItem sets from the new selection. Other exceptions with a message
            // are dropped silently, those without one are printed, and all of them end in null.
            if (e.getMessage() != null) {
                if (e.getMessage().equals("Display behavior does not allow set leader to be displayed without set member") && jComboBox1.isEnabled()) {
                    log.warn(e.getMessage());
                    removeCurrentItem();
                    return getData(ctlName);
                }
            } else {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Appends every upper/lower spelling of s to the combo field, 2^n entries for n characters,
     * e.g. 8 for three letters. Characters without case give the same character in both branches,
     * so "a.b" yields its four distinct spellings twice each.
     */
    public void getAllCaseCombinations(String s) {
        addCaseVariants(s, new char[s.length()], 0);
    }

    /**
     * Fills charArray one position at a time, first with the lower-case and then with the
     * upper-case form, and adds the finished string once index reaches the length; returns the
     * shared combo list.
     */
    private ArrayList addCaseVariants(String s, char[] charArray, int index) {
        if (index == s.length()) {
            String string = new String(charArray);
            combo.add(string);
        } else {
            char c = s.charAt(index);
            charArray[index] = Character.toLowerCase(c);
            addCaseVariants(s, charArray, index + 1);
            charArray[index] = Character.toUpperCase(c);
            addCaseVariants(s, charArray, index + 1);
        }
        return combo;
    }

    /**
     * Builds the File menu and the toolbar, wires all listeners through bindActions, and adds the
     * toolbar to the north edge of the content pane, so contentPane must already be set.
     * initLayout calls it only when menus are shown.
     */
    private void buildMenuAndToolbar() {
        jMenuBar1.setDoubleBuffered(true);
        jMenuBar1.setToolTipText("");
        jMenuFile.setBorder(new MatteBorder(null));
        // The menu strip is 17 pixels high and the toolbar below is 33; initLayout adds these
        // amounts to the frame height.
        Dimension dim = new Dimension((int) displayAreaSize.getWidth(), 17);
        jMenuFile.setPreferredSize(dim);
        jMenuFile.setMinimumSize(dim);
        jMenuFile.setMaximumSize(dim);
        jMenuFile.setSize(dim);
        jMenuFile.setBorderPainted(true);
        jMenuFile.setFocusPainted(true);
        jMenuFile.setDelay(0);
        viewTextButton.setText("ViewText");
        viewQuestionButton.setText("ViewQuestion");
        jMenuFile.setText("File");
        jMenuFileExit.setText("Exit");
        jFileOpenButton.setText("Open");
        jFileOpenButton.setToolTipText("Open File");
        jFileOpenwChipMunkButton.setText("Open File in Chipmunk Mode");
        jFileOpenwChipMunkButton.setToolTipText("Play audio in chipmunk mode");
        jPrintButton.setText("Print");
        jPrintButton.setToolTipText("Print the captured item display");
        jSaveButton.setText("Save");
        jSaveButton.setToolTipText("Saves the display as JPEG");
        jChipMunkCheckBox.setText("Chipmunk Mode");
        jChipMunkCheckBox.setToolTipText("Play audio in chipmunk mode");
        jChipMunkCheckBox.setBorderPainted(true);
        jChipMunkCheckBox.setBorder(BorderFactory.createEtchedBorder());
        jMarkerCheckBox.setText("Marker");
        jMarkerCheckBox.setToolTipText("Turn on/off Marker mode");
        jMarkerCheckBox.setBorderPainted(true);
        jMarkerCheckBox.setBorder(BorderFactory.createEtchedBorder());
        jEraserCheckBox.setText("Eraser");
        jEraserCheckBox.setToolTipText("Turn on/off Eraser mode");
        jEraserCheckBox.setBorderPainted(true);
        jEraserCheckBox.setBorder(BorderFactory.createEtchedBorder());
        jFilePrevButton.setText("Prev");
        jFilePrevButton.setToolTipText("Previous Item");
        jFileNextButton.setText("Next");
        jFileSaveAllButton.setText("SaveAll");
        jFileNextButton.setToolTipText("Next Item");
        jFileScoreButton.setText("Score");
        jFileScoreButton.setToolTipText("Score");
        jAudioButton.setText("Audio Info");
        jAudioButton.setText("Audio Info");
        jToolBar.setAlignmentX((float) 0.0);
        jMenuFileNewItem.setText("New Item");
        jMenuReview.setText("Review Item");
        jMenuFileRefresh.setText("Refresh");
        jMenuMarker.setText("Marker");

        bindActions(new JMenuItem("Serialize"));

        jMenuFile.add(jMenuFileNewItem);
        jMenuFile.add(jMenuReview);
        jMenuFile.add(jMenuFileRefresh);
        jMenuFile.add(jMenuMarker);
        jMenuFile.add(jMenuHelpToolSelection);
        jMenuFile.add(jMenuHelpVersion);
        jMenuFile.addSeparator();
        jMenuFile.add(jMenuFileExit);
        jMenuBar1.add(jMenuFile);
        setJMenuBar(jMenuBar1);

        Dimension dim2 = new Dimension((int) displayAreaSize.getWidth(), 33);
        jToolBar.setSize(dim2);
        jToolBar.setMinimumSize(dim2);
        jToolBar.setMaximumSize(dim2);
        jToolBar.setPreferredSize(dim2);
        jToolBar.add(jFileOpenButton);
        jToolBar.add(jPrintButton);
        jToolBar.add(jSaveButton);
        jToolBar.add(jFilePrevButton);
        jToolBar.add(jFileNextButton);
        jToolBar.add(jFileSaveAllButton);
        jToolBar.add(jFileScoreButton);
        jToolBar.addSeparator();
        jToolBar.add(jComboBox1);
        jToolBar.addSeparator();
        jToolBar.add(jChipMunkCheckBox);
        jToolBar.addSeparator();
        // The timer label gets a one-pixel black border; its text comes from setText and its
        // visibility from setVisible(ToolbarElement, boolean).
        jTimerText.setBorder(new LineBorder(Color.black, 1));
        jToolBar.add(jTimerText);
        jToolBar.addSeparator();
        jToolBar.add(jTextField1);
        // Disable the toolbar
        jToolBar.setEnabled(false);
        jToolBar.setFloatable(false);
        contentPane.add(jToolBar, BorderLayout.NORTH);
    }

    /**
     * Attaches every menu, button and checkbox listener. jf holds the frame because, inside the
     * anonymous listener classes, this refers to the listener, and the dialogs, screen capture and
     * Book page all need the frame.
     */
    private void bindActions(JMenuItem serializeItem) {
        final JFrame jf = this;
        serializeItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
            }
        });

        // Reloads whatever the current item fields point at, without choosing a new file.
        jMenuFileRefresh.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (isFileUrl()) {
                    loadCurrentUrlItem();
                } else {
                    loadCurrentItem();
                }
            }
        });
        jMenuFileNewItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openItem();
            }
        });
        jMenuReview.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                reviewItem();
            }
        });
        // The selector is filled from helpToolBean, shown, and its choices copied back into the
        // same bean once setVisible returns.
        jMenuHelpToolSelection.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                HelpToolSelector helpToolSelector = new HelpToolSelector();
                helpToolSelector.setData(helpToolBean);
                helpToolSelector.setSize(300, 300);
                helpToolSelector.setVisible(true);
                helpToolSelector.getData(helpToolBean);
                helpToolSelector.dispose();
            }
        });
        // Toggles the global marker mode held by MarkerController.INSTANCE, adding or removing the
        // Marker and Eraser checkboxes, then reloads the current item. Switching off also restores
        // the default cursor the checkboxes may have changed.
        jMenuMarker.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (!MarkerController.INSTANCE.getMarkerControl()) {
                    jToolBar.add(jMarkerCheckBox);
                    jToolBar.add(jEraserCheckBox);
                    MarkerController.INSTANCE.setMarkerControl(true);
                } else {
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    jToolBar.remove(jMarkerCheckBox);
                    jToolBar.remove(jEraserCheckBox);
                    MarkerController.INSTANCE.setMarkerControl(false);
                }
                if (isFileUrl()) {
                    loadCurrentUrlItem();
                } else {
                    loadCurrentItem();
                }
            }
        });
        // Reads MajorVersion and MinorVersion from the classpath resource; if loading fails the
        // trace is printed and the dialog shows null for both values.
        jMenuHelpVersion.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Properties prop = new Properties();
                try {
                    prop.load(getClass().getResourceAsStream("/resources/version.properties"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                JOptionPane.showMessageDialog(jf, "iBT Browser version: "
                        + prop.getProperty("MajorVersion") + " "
                        + prop.getProperty("MinorVersion"));
            }
        });
        // Code for Print button
        jPrintButton.addActionListener(new ActionListener() {
            // Captures the frame to the user's home folder as the item name plus ".jpg", then
            // prints one page through a Book whose Printable is this frame. The capture is deleted
            // after a successful print; a cancelled dialog leaves it in place.
            public void actionPerformed(ActionEvent e) {
                String itemName = accessionId.substring(0, accessionId.length() - 4);
                itemImagefile = new File(System.getProperty("user.home") + File.separator + itemName + ".jpg");
                GUIUtil.captureScreen(jf, itemImagefile);

                PrinterJob job = PrinterJob.getPrinterJob();
                PageFormat pageFormat = job.defaultPage();
                final Book book = new Book();
                book.append((ItemDisplayerFrame) jf, pageFormat);
                job.setPageable(book);

                if (job.printDialog()) {
                    try {
                        job.print();
                        if (itemImagefile != null) {
                            itemImagefile.delete();
                        }
                    } catch (PrinterException e1) {
                        System.out.println(e1);
                    }
                }
            }
        });

        // Code for Save button
        jSaveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String itemName = accessionId.substring(0, accessionId.length() - 4);
                // Captures go into a per-item folder under a screenshots root: the user's home
                // folder on Mac, a fixed folder on drive C otherwise. mkdir creates one level at a
                // time, which is why root and item folder are made separately.
                File testDir = new File(VideoNativeSwingManager.isMac()
                        ? System.getProperty("user.home") + "/iBTBrowserScreenShots/"
                        : "C:\\iBTBrowserScreenShots\\");
                if (!testDir.exists()) {
                    testDir.mkdir();
                }
                testDir = new File(testDir, itemName);
                if (!testDir.exists()) {
                    testDir.mkdir();
                }
                File saveImage = new File(testDir, itemName + ".jpg");

                // The candidate is renamed only while it exists. With A1.jpg and A11.jpg present
                // (two entries), pass 1 moves to A11.jpg, which exists, so pass 2 moves to
                // A12.jpg. The folder's entry count bounds the loop, and among that many plus one
                // candidate names at least one is unused.
                for (int i = 1; i <= testDir.list().length; i++) {
                    if (saveImage.exists()) {
                        saveImage = new File(testDir, itemName + i + ".jpg");
                    }
                }

                try {
                    GUIUtil.captureScreen(jf, saveImage);
                } catch (Exception ex) {
                    log.debug("Error while capturing the item display :" + ex);
                }

                // The chooser opens preset to the fresh capture, so approving it unchanged keeps
                // the capture where it is.
                fc.setSelectedFile(saveImage);
                if (fc.showSaveDialog(jf) == JFileChooser.APPROVE_OPTION) {
                    try {
                        String parentDir = fc.getSelectedFile().getAbsolutePath();
                        // When the chosen path differs from the capture, the capture is copied
                        // byte by byte to the new path. For an existing file the overwrite question
                        // is asked before the copy, so cancelling it leaves that file as it was and
                        // only deletes the original capture.
                        if (!parentDir.equalsIgnoreCase(saveImage.getAbsolutePath())) {

                            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(saveImage), 4096);
                            File par = new File(parentDir);
                            File[] fnames = fc.getCurrentDirectory().listFiles();
                            // Flag to see if the file exists already.
                            boolean found = false;
                            // The existing-file check compares names case-insensitively against
                            // the chooser's current folder.
                            for (File f : fnames) {
                                if (f.getName().equalsIgnoreCase(par.getName())) {
                                    found = true;
                                }
                            }
                            // The && short-circuits, so the overwrite question appears only when a
                            // matching name was found.
                            boolean overwrite = found && JOptionPane.showConfirmDialog(null, "Overwrite existing file?", "Confirm Overwrite", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION;
                            if (!found || overwrite) {
                                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(par), 4096);
                                int abyte;
                                // Copies one byte at a time through the two 4096-byte buffered
                                // streams.
                                while ((abyte = bis.read()) != -1) {
                                    bos.write(abyte);
                                }

                                bos.close();
                            }
                            bis.close();

                            if (!found) {
                                log.debug("File saved successfully.");
                                JOptionPane.showMessageDialog(jf, "Saved the item display to file: \n" + parentDir);
                            } else {
                                if (overwrite) {
                                    fc.approveSelection();
                                    log.debug("copy done!");
                                    JOptionPane.showMessageDialog(jf, "Saved the item display to file: \n" + par.getAbsolutePath());
                                    saveImage.delete();
                                } else {
                                    // Delete already captured image
                                    saveImage.delete();
                                    fc.cancelSelection();
                                }
                            }
                        } else {
                            // The chosen path equals the capture, so the capture itself is the
                            // saved file and nothing is copied.
                            log.debug("File saved successfully.");
                            JOptionPane.showMessageDialog(jf, "Saved the item display to file: \n" + saveImage.getAbsolutePath());
                        }
                    } catch (Exception ex) {
                        log.debug("Error while saving file :" + ex);
                        ex.printStackTrace();
                    }
                    // Focus returns to the frame whether the save succeeded or failed.
                    jf.requestFocus();
                } else {
                    // Delete already captured image
                    saveImage.delete();
                    jf.requestFocus();
                }
            }
        });

        // Hidden button that shows a short wait dialog.
        jSaveButtonTemp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jMenuTempButtonAction(jf);
            }
        });
        jFileOpenButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openItem();
            }
        });
        jFileOpenwChipMunkButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openItemChipmunk();
            }
        });
        jChipMunkCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onChipmunkToggled(e);
            }
        });
        jFilePrevButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showPrevItem();
            }
        });
        jFileNextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showNextItem();
            }
        });
        jFileSaveAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveAllItems();
            }
        });
        // Same path as closing the window: the display manager shuts down first, then the frame
        // with the normal exit code.
        jMenuFileExit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (getDisplayManager() != null) {
                    getDisplayManager().shutdown();
                }
                shutdownDisplayerFrame(bSystemExit, SYSTEM_EXIT_NORMAL);
            }
        });
        jFileScoreButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                scoreItem();
            }
        });
        jAudioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showAudioInfo();
            }
        });
        // One listener serves both checkboxes, told apart by label text. Selecting one clears the
        // other and sets a crosshair cursor for the marker or a hand cursor for the eraser;
        // clearing it restores the default cursor and blanks the tool name. The resulting name
        // goes to MarkerController on every click.
        ActionListener markerAction = new ActionListener() {
            private String activeTool;

            public void actionPerformed(final ActionEvent e) {
                final Object eventSrc = e.getSource();
                JCheckBox chkBox = (JCheckBox) eventSrc;

                if (chkBox.getText().equalsIgnoreCase("Marker")) {
                    if (chkBox.isSelected()) {
                        activeTool = "Marker";
                        if (jEraserCheckBox.isSelected()) {
                            jEraserCheckBox.setSelected(false);
                        }
                        setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
                    } else {
                        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        activeTool = "";
                    }
                } else if (((JCheckBox) eventSrc).getText().equalsIgnoreCase("Eraser")) {
                    activeTool = "Eraser";
                    if (chkBox.isSelected()) {
                        activeTool = "Eraser";
                        if (jMarkerCheckBox.isSelected()) {
                            jMarkerCheckBox.setSelected(false);
                        }
                        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    } else {
                        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        activeTool = "";
                    }
                }
                MarkerController.INSTANCE.buttonClicked(activeTool);

            }
        };
        jMarkerCheckBox.addActionListener(markerAction);
        jEraserCheckBox.addActionListener(markerAction);
    }

    /**
     * Sets up the content pane, combo box and counter field, builds menus only when isShowMenu is
     * set, sizes and shows the frame, then loads the start item. A URL name wins over a file name,
     * .ial names load a whole list, and with neither an empty frame is shown. It ends by binding
     * Shift+R to scoring and deleting today's temporary folder.
     */
    private void initLayout() {

        // These navigation and language buttons start hidden; setVisible(ToolbarElement, boolean)
        // adds them to the toolbar on request.
        viewTextButton.setVisible(false);
        viewQuestionButton.setVisible(false);
        chTraditionalButton.setVisible(false);
        chSimplifiedButton.setVisible(false);
        nextSLNButton.setVisible(false);
        prevSLNButton.setVisible(false);
        contentPane = (JPanel) getContentPane();
        getContentPane().setBackground(Color.white);
        setTitle("Browser Display - ");
        contentPane.setDoubleBuffered(false);
        contentPane.setLayout(borderLayout1);
        jComboBox1.setFont(new java.awt.Font("SansSerif", 0, 12));
        jComboBox1.setBorder(BorderFactory.createEtchedBorder());
        jComboBox1.setDoubleBuffered(true);
        jComboBox1.setMaximumSize(new Dimension(100, 23));
        jComboBox1.setMinimumSize(new Dimension(100, 23));
        // Prev, Next, removeCurrentItem and SaveAll change the selection, and this listener then
        // calls onItemSelected, which does the loading. Changes made while the combo is disabled
        // are ignored.
        jComboBox1.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (jComboBox1.isEnabled()) {
                    onItemSelected(e);
                }
            }
        });

        jTextField1.setBackground(Color.lightGray);
        jTextField1.setBorder(null);
        jTextField1.setMaximumSize(new Dimension(1000, 23));
        jTextField1.setVerifyInputWhenFocusTarget(false);
        jTextField1.setDisabledTextColor(Color.lightGray);
        jTextField1.setEditable(false);
        // Counter of the form "2 of 5", rewritten on each navigation step.
        jTextField1.setText("0 of 0");
        jTextField1.setHorizontalAlignment(SwingConstants.RIGHT);
        JComponent displayPanel = displayManager.getItemDisplayPanel();
        getContentPane().add(displayPanel);

        if (isShowMenu) {
            buildMenuAndToolbar();
        }

        // Without menus the open buttons are taken off and the menu bar removed; the toolbar
        // itself was never added to the content pane in that case.
        if (!isShowMenu) {
            jToolBar.remove(jFileOpenButton);
            jToolBar.remove(jFileOpenwChipMunkButton);
            setJMenuBar(null);
        }

        // Frame and content pane both start at the display area size.
        frameSize = new Dimension((int) screenSize.getWidth(), (int) screenSize.getHeight());
        contentPaneSize = new Dimension((int) screenSize.getWidth(), (int) screenSize.getHeight());

        if (isShowMenu) {
            // The 50 is the 17-pixel menu plus the 33-pixel toolbar; the content pane grows by the
            // toolbar alone. An 800x600 display area gives an 800x650 frame and an 800x633 content
            // pane.
            frameSize.height = frameSize.height + 50;
            contentPaneSize.height = contentPaneSize.height + 33;
        }
        setSize(frameSize);
        setResizable(false);
        getContentPane().setSize(contentPaneSize);
        getContentPane().setPreferredSize(contentPaneSize);
        getContentPane().setMinimumSize(contentPaneSize);
        getContentPane().setMaximumSize(contentPaneSize);
        // From here screenSize and frameSize are one object, so resizeForItem changes both;
        // originalScreenSize is a fresh copy of the start size.
        screenSize = frameSize;
        originalScreenSize = new Dimension(screenSize);
        // This is the override below, which packs the frame to the preferred sizes just set.
        setVisible(true);
        getContentPane().validate();
        // URL mode starts with next, previous, save and print disabled; nothing here turns save or
        // print back on, and accessionId, which they need, is set only for local names.
        if (urlFileName.length() > 0) {
            jFileNextButton.setEnabled(false);
            jFilePrevButton.setEnabled(false);
            jSaveButton.setEnabled(false);
            jPrintButton.setEnabled(false);
            jTextField1.setEnabled(false);
            // A list is read from the codebase; a single name gets ".ctl" appended when it lacks
            // an extension and is shown directly.
            if (isIalUrl(urlFileName)) {
                loadIalUrl(urlFileName);
            } else {
                getFilenameFromCTLForUrl(urlFileName);
                loadCurrentUrlItem();
            }
        } else if (ctlFileName.length() > 0) {
            // File mode uses the same choice: lists go through loadIalFile, single files through
            // the local or URL loader.
            itemDataFile = new File(ctlFileName);
            String itemName = itemDataFile.getName().toLowerCase();
            jFileNextButton.setEnabled(false);
            jFilePrevButton.setEnabled(false);
            jTextField1.setEnabled(false);
            if (itemName.endsWith(".ial")) {
                loadIalFile(itemDataFile);
            } else if (isFileUrl()) {
                loadCurrentUrlItem();
            } else {
                loadCurrentItem();
            }
        } else {
            getContentPane().validate();
            getContentPane().repaint();
        }

		// added for key stroke event call scoring
        for (Component item : getContentPane().getComponents()) {
            ((JComponent) item).getInputMap(
                    JComponent.WHEN_IN_FOCUSED_WINDOW)
                    .put(KeyStroke.getKeyStroke(KeyEvent.VK_R,
                    InputEvent.SHIFT_MASK), "score");
            ((JComponent) item).getActionMap().put(
                    "score",
                    new AbstractAction("score") {
                        // WHEN_IN_FOCUSED_WINDOW lets Shift+R trigger scoring from anywhere in the
                        // window; the binding sits on each direct child of the content pane, each
                        // cast to JComponent.
                        public void actionPerformed(ActionEvent arg0) {
                            scoreItem();
                        }
                    });
        }
 
        // delete the temporary sort and print directory
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date();
        // The folder is the user's home plus today's date as yyyyMMdd, the same folder
        // saveAllItems creates and reads images from, so images left from an earlier session that
        // day are removed.
        File file = new File(System.getProperty("user.home")+ File.separator+dateFormat.format(date).toString());
        if(file.exists()){
        	ItemDisplayerFrame.deleteDir(file);
        }
    
    }

    /**
     * Packs after every show or hide, so a size set just before showing is replaced by the packed
     * preferred size of the content.
     */
    public void setVisible(boolean b) {
        super.setVisible(b);
        pack();
    }

    /**
     * Deletes today's temporary folder, then, when bExit is set, disposes the frame and either
     * returns or throws under the bypass property, or calls System.exit when InputArguments allows
     * it. With bExit false, or exit not allowed, it falls through to System.gc() and the JVM keeps
     * running.
     */
    void shutdownDisplayerFrame(boolean bExit, int nExitCode) {
    	
        // delete the sort and print temporary files that were saved.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date();
        File file = new File(System.getProperty("user.home")+ File.separator+dateFormat.format(date).toString());
        if(file.exists()){
        	ItemDisplayerFrame.deleteDir(file);
        }
    
        if (bExit) {
            dispose();

            // Under the bypass an error code becomes a RuntimeException thrown to the caller, for
            // example out of fatalError.
            if (Boolean.getBoolean(SYS_PROP_BYPASS_SYSTEM_EXIT)) {
                if (nExitCode == SYSTEM_EXIT_NORMAL) {
                    return;
                } else {
                    throw new RuntimeException("Shutdown with abnormal exit code: " + nExitCode);
                }
            }

            if (InputArguments.getInstance().isSystemExit()) {
                System.exit(nExitCode);
            }
        }
        // Reached only when no exit happened and the bypass did not return.
        System.gc();
    }

    /**
     * Prints a single page: the captured JPEG, scaled down to the imageable width when the frame
     * is at least as wide, and never scaled up. A 936-pixel frame on a 468-point imageable width
     * gives scale 0.5.
     */
    @Override
    public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
        if (pageIndex != 0) {
            return NO_SUCH_PAGE;
        }

        Graphics2D g2 = (Graphics2D) g;
        double pWidth = pageFormat.getImageableWidth();
        double cWidth = getWidth();
        double scale = 1;
        if (cWidth >= pWidth) {
            scale = pWidth / cWidth;
        }

        g2.scale(scale, scale);
        // translate runs in the already scaled space, so the imageable origin is divided by the
        // scale to land at the right spot on the page.
        g2.translate(pageFormat.getImageableX() / scale, pageFormat.getImageableY() / scale);
        BufferedImage jpegImage = null;
        try {
            // Reads the capture back by name from the user's home folder, where the print button
            // wrote it; a read failure is only printed.
            jpegImage = ImageIO.read(new File(System.getProperty("user.home") + File.separator + itemImagefile.getName()));

        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        g2.drawImage(jpegImage, 0, 0, null);
        g2.dispose();
        return PAGE_EXISTS;
    }

    /**
     * Steps back one list entry, disabling Prev at the first entry and enabling Next. The item is
     * loaded by onItemSelected, which the combo fires when setSelectedIndex changes the selection.
     */
    private void showPrevItem() {
        if (ialIndex > 0) {
            ialIndex--;
            jFileNextButton.setEnabled(true);
            if (ialIndex == 0) {
                jFilePrevButton.setEnabled(false);
            }
            // ctlFileName takes the new entry here, before the combo changes, while showNextItem
            // sets it to the entry being left.
            ctlName = (ial.elementAt(ialIndex)).trim();
            if (ctlName != null) {
                ctlFileName = ctlName;
            }
            if (isFileUrl()) {
                getFilenameFromCTLForUrl(ctlFileName);
            } else {
                // File mode resolves entries in the folder of the loaded .ial file; URL mode only
                // fixes the extension of urlCtlFileName.
                getFilenameFromCTL(itemIalFile.getParent(), ctlName);
            }
            jTextField1.setText((ialIndex + 1) + " of " + ial.size());
            jComboBox1.setSelectedIndex(ialIndex);
        } else {
            jFilePrevButton.setEnabled(false);
        }
    }

    /**
     * Moves to the next entry and disables Next on the last one. With three entries at index 1,
     * the index becomes 2, Next is disabled and the counter reads "3 of 3"; the combo selection
     * change then loads the entry.
     */
    private void showNextItem() {
        // Reads the entry being left, so onItemSelected sees a different name when the new index
        // is selected.
        ctlName = (ial.elementAt(ialIndex)).trim();
        if (ctlName != null) {
            ctlFileName = ctlName;
        }
        if (ialIndex < (ial.size() - 1)) {
            jFilePrevButton.setEnabled(true);
            ialIndex++;
            if (ialIndex == (ial.size() - 1)) {
                jFileNextButton.setEnabled(false);
            } else {
                jTextField1.setText((ialIndex + 1) + " of " + ial.size());
            }
            if (isFileUrl()) {
                getFilenameFromCTLForUrl(ctlFileName);
            } else {
                getFilenameFromCTL(itemIalFile.getParent(), ctlName);
            }
            jFilePrevButton.setEnabled(true);
            jTextField1.setText((ialIndex + 1) + " of " + ial.size());
            jComboBox1.setSelectedIndex(ialIndex);
        } else {
            jFileNextButton.setEnabled(false);
        }
    }

    /**
     * Uploads a captured image for every list entry to IBIS. It flags the main item's info data as
     * a SaveAll run, reloads the first entry, reads the name-to-version table from index_sl.ial,
     * then walks the list. With no audio playing the walk runs right here on the event thread;
     * otherwise SaveAllWorker repeats it on a background thread, waiting for audio between
     * entries.
     */
    private void saveAllItems() {
        
    	System.err.println("::Save all clicked!!");
    	
    	SwingWorker worker = null;
        
    	DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date();
        
        HashMap versionInfoMap = new HashMap();
        // Dated folder under the user's home that the walk below reads images from and that
        // startup and shutdown delete.
        File sortdirectory = new File(System.getProperty("user.home")+ File.separator+dateFormat.format(date).toString());
        if(sortdirectory.exists()){
        	log.info("::Sort and Print Temp dir exists::");
        }else{
        	sortdirectory.mkdir();
        }
      
        //Setting this flag for SaveAll
        displayManager.getMainItemEx().getInfoData().setSaveAllClicked(true);
        
        // Returns the list to its first entry before the table is read and the walk starts.
        jComboBox1.setSelectedIndex(0);
        loadCurrentItem();
                
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
        URL url = null;
        
        // Each line NAME_VERSION maps NAME to VERSION, so "A1_3" maps A1 to 3; lines without an
        // underscore are skipped and lines with more than one throw IllegalArgumentException. This
        // URL branch catches only MalformedURLException and IOException, so that exception, or a
        // non-numeric version, leaves the method.
        if(ItemDisplayerFrame.urlBased) {
        	 try {
        		 
        		 if(urlSessionId != null){
        			 url = new URL(urlCodebase + "index_sl.ial"+urlSessionId);
        		 }else{
        			 url = new URL(urlCodebase + "index_sl.ial");
        		 }
        		 
        		 log.info("::URL is " + url.toString());
        		  
                 InputStream in = url.openStream();
                 BufferedReader br = new BufferedReader(new InputStreamReader(in));

                 String ctlElement;
                 while ((ctlElement = br.readLine()) != null) {
                 	if(ctlElement.contains("_")){
     					String[] ctlNamesofSLE = ctlElement.split("_");
     					if(ctlNamesofSLE.length == 2){
     						versionInfoMap.put(ctlNamesofSLE[0], Long.valueOf(ctlNamesofSLE[1]));
     					}else{
     						throw new IllegalArgumentException();
     					}
     				}
                 }
        	 } catch (MalformedURLException e) {
				 e.printStackTrace();
				  
        	 } catch (IOException e) {
				 e.printStackTrace();
				  
        	 }
        	 log.info("::::SL Info::::"+versionInfoMap.toString());
        } else {
        	// Read from index_sl.ial in the folder of localCtlPath; any failure, a malformed line
        	// included, is logged and keeps whatever part of the table was read.
        	int f = localCtlPath.lastIndexOf(File.separator);
    		 File file = new File(localCtlPath.substring(0,f+1)+"/"+"index_sl.ial");
    		 
    		 try {
    			 FileReader fileReader = null;
    			 fileReader = new FileReader(file);
  				 BufferedReader br = new BufferedReader(fileReader);
  				   
  				  
  				   while(br.ready()) {
  					   
  					   String ctlElement = br.readLine();
  					   if(ctlElement.contains("_")){
  						   String[] ctlNamesofSLE = ctlElement.split("_");
  						   if(ctlNamesofSLE.length == 2){
  							   versionInfoMap.put(ctlNamesofSLE[0], Long.valueOf(ctlNamesofSLE[1]));
  						   }else{
  							   throw new IllegalArgumentException();
  						   }
  					   }
  					  
  				   }
  				   
  				log.info(":::::Set Leader Ial file is "+file.getName()+"::"+versionInfoMap.toString());
  				   
    		 } catch (Exception k) {
  				log.info("Set Leader File Read Error for no audio.");   
  			}
        }
        
        // The progress dialog is switched to non-modal before setVisible, so showing it does not
        // block the loop that follows.
        if(!(AudioSingleton.getInstance().isPlaying())){
       	 System.out.println("::Sort and Print::No Audio::");
       	 
       	 final JOptionPane optionPane = new JOptionPane("Saving All to IBIS...", JOptionPane.INFORMATION_MESSAGE, -1, null, new Object[]{}, null);
        	final JDialog dialog = new JDialog();
        	dialog.setTitle("Save All");
        	dialog.setModal(true);
        	dialog.setContentPane(optionPane);
        	dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        	dialog.pack();
        	
        	Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        	dialog.setLocation((dim.width - dialog.getWidth()) / 2, (dim.height - dialog.getHeight()) / 2);
        	dialog.setModal(false);
        	dialog.setVisible(true);
        	dialog.setAlwaysOnTop(true);
        	 
        	//setCurrentIndexAtZero
        	jComboBox1.setSelectedIndex(0);
        	loadCurrentItem();
        	
        	// The loop bound comes from ial and the names from ialForSP, which the list loaders
        	// fill together one element per line.
        	for (int i = 0; i < ial.size(); i++) {
         	  long versionNumber = 1;
         		
         	  // "NAME_VERSION" splits into name and version; without a suffix the version stays 1.
         	  ctlName = (ialForSP.elementAt(i)).trim();
         		
         	  if(ctlName.contains("_")){
         		   String[] ctlNamesofSLE = ctlName.split("_");
         		   if(ctlNamesofSLE.length == 2){
         			   ctlName  = ctlNamesofSLE[0];
         			   versionNumber = Long.valueOf(ctlNamesofSLE[1]);
         		   } else {
         			   throw new IllegalArgumentException();
         		   }
         	   }
         		
         	   if (ctlName != null) {
         		   ctlFileName = ctlName;
         	   }
         	   
         	   // In file mode the entry resolves against the list's folder.
         	   if (isFileUrl()) {
         		   getFilenameFromCTLForUrl(ctlFileName);
         	   } else {
         		   getFilenameFromCTL(itemIalFile.getParent(), ctlName);
         	   }
         			
         		ialIndex++;
         		
         		jTextField1.setText((i + 1) + " of " + ial.size());
         		// Selecting index i loads the entry through onItemSelected; the doClick then shows
         		// the 1.5-second modal wait dialog, whose event loop keeps dispatching events
         		// before the image file is looked up.
         		jComboBox1.setSelectedIndex(i);
                 ialIndex = jComboBox1.getSelectedIndex();
                 jSaveButtonTemp.doClick();
                 
                 // A set member whose set differs from the one last handled first gets its set
                 // leader's image sent, named by the set accession and versioned from the table
                 // when listed.
                 if(displayManager.getMainItemEx().getInfoData().isSetMember()){
                	 if(!(ItemDisplayerFrame.currentSetAccession.equals(displayManager.getMainItemEx().getInfoData().getSetAccessionNumber()))){
                		 ItemDisplayerFrame.currentSetAccession = displayManager.getMainItemEx().getInfoData().getSetAccessionNumber();
                		 File file = new File(System.getProperty("user.home") + File.separator+dateFormat.format(date).toString()+File.separator+ItemDisplayerFrame.currentSetAccession+".jpg");
                        if (file.exists()) {
                        		BufferedImage bufferedImage = null;
                        		try {
                        			bufferedImage = ImageIO.read(file);
                        		} catch (IOException e1) {
                        			e1.printStackTrace();
                        		}
                     
                        	if(versionInfoMap.containsKey(ItemDisplayerFrame.currentSetAccession)){
                        		versionNumber = (Long)versionInfoMap.get(ItemDisplayerFrame.currentSetAccession);
                        	}

                        	log.info("Saving Leader Image :::CTL Name: "+ItemDisplayerFrame.currentSetAccession + " ::CTL Version:"+ versionNumber+":");
                        	sendImageToIbis(ItemDisplayerFrame.currentSetAccession, versionNumber, bufferedImage);
                        	// Stepping i back makes the next pass revisit this entry, now with a
                        	// matching set, so it takes the member branch. At i=4 the leader S is
                        	// sent, i becomes 3, the loop raises it to 4 and the member image goes
                        	// out. If the leader file is missing, no step back happens.
                        	i--;
                                  
                        } else {
                        	log.info("::No Audio case :::File not found "+ItemDisplayerFrame.currentSetAccession);
                        }
                       

                	 } else{
                		 // Member of the set already handled: its own image is sent, with the
                		 // table version overriding the list suffix when the name is listed.
                		 File file = new File(System.getProperty("user.home") + File.separator+dateFormat.format(date).toString()+File.separator+ctlName+".jpg");
                        if (file.exists()) {
                        	BufferedImage bufferedImage = null;
                        	try {
                        		bufferedImage = ImageIO.read(file);
                        	} catch (IOException e1) {
                        		e1.printStackTrace();
                        	}
                     
                        	if(versionInfoMap.containsKey(ctlName)){
                        		versionNumber = (Long)versionInfoMap.get(ctlName);
                        	}

                        	log.info("Saving Member Image :::CTL Name: "+ctlName + " ::CTL Version:"+ versionNumber+":");
                        	sendImageToIbis(ctlName, versionNumber, bufferedImage);
                        
                        } else {
                        	log.info(":::No Audio case :::File not found ::"+ctlName);
                        }
                        
                	 }
                 }else{
                	 // Items outside a set send their own image the same way.
                	 File file = new File(System.getProperty("user.home") + File.separator+dateFormat.format(date).toString()+File.separator+ctlName+".jpg");
                     if (file.exists()) {
                     	BufferedImage bufferedImage = null;
                     	try {
                     		bufferedImage = ImageIO.read(file);
                     	} catch (IOException e1) {
                     		e1.printStackTrace();
                     	}
                  
                     	if(versionInfoMap.containsKey(ctlName)){
                        		versionNumber = (Long)versionInfoMap.get(ctlName);
                        	}
                     	log.info("Saving Image :::CTL Name: "+ctlName + " ::CTL Version:"+ versionNumber+":");
                     	sendImageToIbis(ctlName, versionNumber, bufferedImage);
                     
                     } else {
                     	log.info(":::No Audio case :::File not found ::::"+ctlName);
                     }
                 }
         	}
        	// Clears the SaveAll flag, resets the remembered set to a single space, asks the info
        	// data to reset its set number, and returns the combo to the first entry.
        	displayManager.getMainItemEx().getInfoData().setSaveAllClicked(false);
        	currentSetAccession = " "; //resetting it.
        	
        	displayManager.getMainItemEx().getInfoData().setResetSetAccNum(true);
        	if(jComboBox1.getItemCount() > 0)
        		jComboBox1.setSelectedIndex(0);
        	
        	//release the dialog here
        	dialog.dispose();
            repaint();
       }else{
       	// The worker takes over while audio plays; this method returns at once after starting it.
       	worker = new SaveAllWorker();
     	  
       	worker.execute();
       	
       	repaint();   	  
       }
    }

	/**
	 * Background form of the SaveAll walk. It reads the same version table, polls AudioSingleton
	 * every 500 ms before each entry, selects and loads each entry on the event thread through
	 * invokeAndWait, then waits longer the more audio it has waited for before reading the image.
	 */
	class SaveAllWorker extends SwingWorker {
        private boolean saving;
        /**
         * Number of 500 ms audio polls over the whole run; it only grows, so later entries wait at
         * least as long as earlier ones.
         */
        private int audioWaitCount;

        /**
         * Runs on the worker thread; the walk's result, 100 on completion, is not read by done().
         */
        @Override
        protected Integer doInBackground() throws Exception {
            return saveAllInBackground();
        }

        /**
         * Only logs; an exception thrown by the walk is not retrieved here.
         */
        @Override
        protected void done() {
            try {
                log.info(":::::::Swing Worker Done");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        /**
         * Performs the walk; Swing changes go through invokeAndWait while the waits and the
         * uploads run on this thread.
         */
        protected Integer saveAllInBackground() throws Exception {

            URL url = null;

            HashMap versionInfoMap = new HashMap();
            
            // index_sl.ial file for version
            if (ItemDisplayerFrame.urlBased) {

                // The table follows the same NAME_VERSION rules as in saveAllItems, and again only
                // MalformedURLException and IOException are caught here.
                try {

                	if (ItemDisplayerFrame.urlSessionId != null) {
                		url = new URL(urlCodebase + "index_sl.ial" + ItemDisplayerFrame.urlSessionId);
                	} else {
                		url = new URL(urlCodebase + "index_sl.ial");
                	}

                	log.info("::URL is " + url.toString());

                	InputStream in = url.openStream();
                	BufferedReader br = new BufferedReader(new InputStreamReader(in));

                	String ctlElement;
                	while ((ctlElement = br.readLine()) != null) {
                		if (ctlElement.contains("_")) {
                			String[] ctlNamesofSLE = ctlElement.split("_");
                			if (ctlNamesofSLE.length == 2) {
                				versionInfoMap.put(ctlNamesofSLE[0], Long.valueOf(ctlNamesofSLE[1]));
                			} else {
                				throw new IllegalArgumentException();
                			}
                		}
                	}
                } catch (MalformedURLException e) {
                	e.printStackTrace();

                } catch (IOException e) {
                	e.printStackTrace();

                }
                log.info("::::SL File Info:::" + versionInfoMap.toString());
            } else {
            	// Local table read; any failure is logged and leaves the table as far as it got.
            	int f = localCtlPath.lastIndexOf(File.separator);
            	File file = new File(localCtlPath.substring(0, f + 1) + "/" + "index_sl.ial");

            	try {
            		FileReader fileReader = null;
            		fileReader = new FileReader(file);
            		BufferedReader br = new BufferedReader(fileReader);

            		while (br.ready()) {

            			String ctlElement = br.readLine();
            			if (ctlElement.contains("_")) {
            				String[] ctlNamesofSLE = ctlElement.split("_");
            				if (ctlNamesofSLE.length == 2) {
            					versionInfoMap.put(ctlNamesofSLE[0], Long.valueOf(ctlNamesofSLE[1]));
            				} else {
            					throw new IllegalArgumentException();
            				}
            			}
            		}
            		log.info(":::::Set Leader Ial file is " + file.getName() + "::" + versionInfoMap.toString());
            	} catch (Exception k) {
            		log.info("Set Leader File Read Error for no audio.");
            	}
            }

            // The dialog is created on this thread but shown and later disposed on the event
            // thread.
            JDialog dialog = new JOptionPane("Saving All...").createDialog(new JFrame(), "Saving All to IBIS");
            dialog.setModal(false);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    dialog.setVisible(true);
                }
            });

            DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            Date date = new Date();

            // Each entry waits for audio to stop, is selected and loaded, waits again, then sends
            // its image or that of its set leader.
            for (int i = 0; i < ial.size(); i++) {

                // Wait while audio is playing
                boolean playing = AudioSingleton.getInstance().isPlaying();
                // Polls every 500 ms until audio stops; saving marks that a wait occurred.
                while (playing) {
                    saving = true;
                    try {
                        Thread.sleep(500);
                        audioWaitCount++;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    playing = AudioSingleton.getInstance().isPlaying();
                }

                long versionNumber = 1;
                // Splits "NAME_VERSION" as in saveAllItems; a line with more than one underscore
                // throws out of the walk.
                ctlName = (ialForSP.elementAt(i)).trim();
                if (ctlName.contains("_")) {
                    String[] accVersion = ctlName.split("_");
                    if (accVersion.length == 2) {
                        ctlName = accVersion[0];
                        versionNumber = Long.valueOf(accVersion[1]);
                    } else {
                        throw new IllegalArgumentException();
                    }
                }

                // The item is selected and loaded on the event thread; this worker waits for it.
                final int index = i;
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        if (ctlName != null) {
                            ctlFileName = ctlName;
                        }
                        if (isFileUrl()) {
                            getFilenameFromCTLForUrl(ctlFileName);
                        } else {
                            getFilenameFromCTL(itemIalFile.getParent(), ctlName);
                        }
                        ialIndex++;
                        jTextField1.setText((index + 1) + " of " + ial.size());
                        jComboBox1.setSelectedIndex(index);
                        ialIndex = jComboBox1.getSelectedIndex();
                    }
                });
                // Sleeps 600 ms per audio poll counted so far: after 4 polls each entry waits 2.4
                // s here.
                Thread.sleep(audioWaitCount * 600);
                log.info("::Sort and Print with Audio - Accnum - " + displayManager.getMainItemEx().getInfoData().getAccessionNumber());

                // Same leader-then-member order as saveAllItems, but here the member branch sends
                // the list suffix version without consulting the table.
                if (displayManager.getMainItemEx().getInfoData().isSetMember()) {
                    if (!(ItemDisplayerFrame.currentSetAccession.equals(displayManager.getMainItemEx().getInfoData().getSetAccessionNumber()))) {

                    	ItemDisplayerFrame.currentSetAccession = displayManager.getMainItemEx().getInfoData().getSetAccessionNumber();
                    	File file = new File(System.getProperty("user.home") + File.separator
                    			+ dateFormat.format(date).toString() + File.separator
                    			+ ItemDisplayerFrame.currentSetAccession + ".jpg");

                    	if (file.exists()) {

                    		BufferedImage bufferedImage = null;
                    		try {
                    			bufferedImage = ImageIO.read(file);
                    		} catch (IOException e1) {
                    			e1.printStackTrace();
                    		}

                    		if (versionInfoMap.containsKey(ItemDisplayerFrame.currentSetAccession)) {
                    			versionNumber = (Long) versionInfoMap.get(ItemDisplayerFrame.currentSetAccession);
                    		}

                    		log.info("Saving Leader Image :::CTL Name: " + ItemDisplayerFrame.currentSetAccession + " ::CTL Version:" + versionNumber + ":");
                    		sendImageToIbis(ItemDisplayerFrame.currentSetAccession, versionNumber, bufferedImage);
                    		// Revisits this entry so that its member image follows its leader's.
                    		i--;
                    	} else {
                    		log.info("::::File doesnt exist:: " + ItemDisplayerFrame.currentSetAccession);
                    	}
                    } else { 
                        File file = new File(System.getProperty("user.home") + File.separator
                        	+ dateFormat.format(date).toString() + File.separator
                        	+ ctlName + ".jpg");
                    	
                        if (file.exists()) {
                        	
                        	BufferedImage bufferedImage = null;
                        	try {
                        		bufferedImage = ImageIO.read(file);
                        	} catch (IOException e1) {
                        		e1.printStackTrace();
                        	}

                        	log.info("Saving Member Image :::CTL Name: " + ctlName + " ::CTL Version:" + versionNumber + ":");
                        	sendImageToIbis(ctlName, versionNumber, bufferedImage);

                        } else {
                        	log.info(":::::::::::File doesnt exist :::::::"+ctlName);
                        }
                    }

                } else {
                	File file = new File(System.getProperty("user.home") + File.separator
                		+ dateFormat.format(date).toString() + File.separator
                		+ ctlName + ".jpg");
                    
                	if (file.exists()) {
                		
                		BufferedImage bufferedImage = null;
                		try {
                			bufferedImage = ImageIO.read(file);
                		} catch (IOException e1) {
                			e1.printStackTrace();
                		}
                    
                		// The table lookup uses the displayed item's accession number rather than
                		// ctlName.
                		if (versionInfoMap.containsKey(displayManager.getMainItemEx().getInfoData().getAccessionNumber())) {
                			versionNumber = (Long) versionInfoMap.get(displayManager.getMainItemEx().getInfoData().getAccessionNumber());
                		}

                		log.info("Saving Image :::CTL Name: " + ctlName + " ::CTL Version:" + versionNumber + ":");
                		sendImageToIbis(ctlName, versionNumber, bufferedImage);

                	} else {
                		log.info(":::::::::::File doesnt exist " + ctlName);
                	}
                }     
                // Between entries: 1 s once any audio wait has happened in the run, otherwise 5 s.
                if (audioWaitCount > 0)
                    Thread.sleep(1000);
                else
                    Thread.sleep(5000);
            }
            
            displayManager.getMainItemEx().getInfoData().setSaveAllClicked(false);
            ItemDisplayerFrame.currentSetAccession = " ";

            displayManager.getMainItemEx().getInfoData().setResetSetAccNum(true);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    if (jComboBox1.getItemCount() > 0)
                        jComboBox1.setSelectedIndex(0);

                    dialog.dispose();
                }
            });
            saving = false;
            return 100;
        }
    }

    // Sending the image to IBIS.
    private void sendImageToIbis(String ctlNametoIBIS, long version, BufferedImage outputImage) {
        // Waits one second, then, if InputArguments names an IBIS host, POSTs over https to its
        // SaveIbtPreviewSnapshot servlet. The body is the name, the version and the JPEG bytes
        // with no separators, and up to 30 reply bytes are logged. Every failure is printed, not
        // rethrown.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        DataInputStream ds = null;
        URL url;
        String saveTempFileServlet = "SaveIbtPreviewSnapshot";

        String ibisHost = InputArguments.getInstance().getIbisURL();
        log.info("::Trying to send image file to IBIS - SortAndPrint::" + ibisHost);

        if (ibisHost == null) {
            log.info("::IBIS URL Not Defined in JNLP File. Not Saving::");
        } else {
            String protocol = "https";
            try {

                url = new URL(protocol + "://" + ibisHost + "/IBIS/" + saveTempFileServlet);
                HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setDoInput(true);
                httpConn.setDoOutput(true);
                httpConn.setUseCaches(false);
                httpConn.setDefaultUseCaches(false);
                httpConn.setRequestProperty("Content-Type", "multipart/form-data");
                DataOutputStream dos = new DataOutputStream(httpConn.getOutputStream());

                // writeBytes keeps the low 8 bits of each char; writeLong adds the version as 8
                // big-endian bytes.
                dos.writeBytes(ctlNametoIBIS);
                dos.writeLong(version);

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // ImageIO.write rejects a null image with an exception, printed by the catch; that
                // happens when the image file could not be read.
                ImageIO.write(outputImage, "JPG", bos);
                log.info("Image bytes size ::: " + bos.size());
                dos.write(bos.toByteArray());
                dos.flush();

                dos.close();

                // A single read takes whatever reply bytes have arrived, up to 30.
                ds = new DataInputStream(httpConn.getInputStream());
                byte[] returnedData = new byte[30];
                ds.read(returnedData);
                log.info("Returned data from IBIS::: " + new String(returnedData));
            } catch (MalformedURLException mue) {
                mue.printStackTrace();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Shows a modal "Please Wait" dialog for 1.5 s. setVisible(true) blocks until the one-shot
     * Timer hides and disposes it, so callers such as the SaveAll loop pause here while the event
     * queue keeps running.
     */
    public void jMenuTempButtonAction(JFrame frame) {

        final JDialog dialog1 = new JDialog(frame, "Please Wait", true);

        // centers wait dialog in screen
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        dialog1.setLocation((dim.width - dialog1.getWidth()) / 2, (dim.height - dialog1.getHeight()) / 2);

        // Timer fires once on the event thread, which the modal dialog keeps dispatching.
        Timer t = new Timer(1500, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                dialog1.setVisible(false);
                dialog1.dispose();

            }
        });
        t.setRepeats(false);
        t.start();
        dialog1.setVisible(true);

    }

    // Recursively deletes the temporary sort and print directory.
    public static boolean deleteDir(File dir) {
    	log.info("::Deleting Temp Dir for SortAndPrint::");
        // Deletes children depth first and stops at the first failure, returning false and leaving
        // the rest; a plain file is deleted directly.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Stores the latest response for the item the display manager reports. Essay responses arrive
     * as deltas: each delta is applied to the complete text of the stored essay, and the rebuilt
     * essay replaces the entry. Other responses replace the entry as they are.
     */
    public void responseChanged(ItemResponse resp) {
        log.info("Adding response to ->" + displayManager.getItemId() + "resp " + resp);
        if (resp instanceof EssayItemResponse) {

            // No stored essay leaves key at its initial value, so the delta is applied with no
            // prior text.
            EssayItemResponse essayResponse = (EssayItemResponse) responses.get(displayManager.getItemId());
            EssayItemResponse newItemResp = null;

            String key = "";
            if (essayResponse != null) {
                key = essayResponse.getCompleteText();
            }

            EssayItemResponse.EssayDelta delta = ((EssayItemResponse) resp).getEssayDelta();
            try {
                newItemResp = EssayItemResponse.reconstructEssay(key, new EssayItemResponse.EssayDelta[]{delta});
                responses.put(displayManager.getItemId(), newItemResp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            responses.put(displayManager.getItemId(), resp);
        }
        log.info("Got Response changed ");
    }

    /**
     * Opens a chooser in the folder of the last item, or user.dir, with one filter per control
     * type and a combined default filter; returns null when cancelled.
     */
    private File chooseItemFile() {
        File startDir = null;
        if (itemDataFile != null) {
            startDir = new File(itemDataFile.getParent());
        } else {
            startDir = new File(System.getProperty("user.dir"));
        }
        final JFileChooser jfc = new JFileChooser(startDir);
        // The combined filter shows every control extension at once and is selected by default.
        ETSFileFilter filter = new ETSFileFilter("ctl,hlp,rev,msg,gis,biq,dir", "Item Control File");
        jfc.setDialogTitle("Select the Control data file");
        jfc.addChoosableFileFilter(new ETSFileFilter("ial", "Item Accession List  "));
        jfc.addChoosableFileFilter(new ETSFileFilter("ctl", "Item  "));
        jfc.addChoosableFileFilter(new ETSFileFilter("dir", "Direction  "));
        jfc.addChoosableFileFilter(new ETSFileFilter("msg", "Message  "));
        jfc.addChoosableFileFilter(new ETSFileFilter("hlp", "Help  "));
        jfc.addChoosableFileFilter(new ETSFileFilter("gis", "General Information Screen  "));
        jfc.addChoosableFileFilter(new ETSFileFilter("rev", "Review  "));
        jfc.addChoosableFileFilter(new ETSFileFilter("biq", "Background Information Question  "));
        jfc.addChoosableFileFilter(filter);
        jfc.setFileFilter(filter);
        if (jfc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
            return jfc.getSelectedFile();
        }
        return null;
    }

    /**
     * Marks review mode, then shows the chosen file with the loader for the current mode.
     */
    private void reviewItem() {
        isReview = true;
        File file = chooseItemFile();
        if (file != null) {
            itemDataFile = file;
            if (isFileUrl()) {
                loadCurrentUrlItem();
            } else {
                loadCurrentItem();
            }
        }
    }

    /**
     * Loads a chosen list or single item with fast playback off. In URL mode a chosen .ial is
     * fetched by its bare name from the codebase, while single files load from disk.
     */
    private void openItem() {
        isReview = false;
        File file = chooseItemFile();
        if (file != null) {
            if ((file.getName().toLowerCase()).endsWith(".ial")) {
                if (isFileUrl()) {
                    loadIalUrl(file.getName());
                    System.setProperty(AudioUtil.UTEST_FORCE_FAST_PLAYBACK, "false");
                } else {
                    loadIalFile(file);
                    System.setProperty(AudioUtil.UTEST_FORCE_FAST_PLAYBACK, "false");
                }
            } else {
                itemDataFile = file;
                System.setProperty(AudioUtil.UTEST_FORCE_FAST_PLAYBACK, "false");
                loadCurrentItem();
            }
        }
    }

    /**
     * Like openItem, but sets fast playback on at speed 2 and always reads from disk.
     */
    private void openItemChipmunk() {
        isReview = false;
        File file = chooseItemFile();
        if (file != null) {
            if ((file.getName().toLowerCase()).endsWith(".ial")) {
                loadIalFile(file);
                System.setProperty(AudioUtil.UTEST_FORCE_FAST_PLAYBACK, "true");
                System.setProperty(AudioUtil.UTEST_FAST_PLAYBACK_SPEED, "2");
            } else {
                itemDataFile = file;
                System.setProperty(AudioUtil.UTEST_FORCE_FAST_PLAYBACK, "true");
                System.setProperty(AudioUtil.UTEST_FAST_PLAYBACK_SPEED, "2");
                loadCurrentItem();
            }
        }
    }

    /**
     * Turning the box off clears only the fast-playback flag; the speed property keeps its last
     * value.
     */
    private void onChipmunkToggled(ActionEvent e) {
        AbstractButton abstractButton = (AbstractButton) e.getSource();
        boolean selected = abstractButton.getModel().isSelected();
        if (selected) {
            System.setProperty(AudioUtil.UTEST_FORCE_FAST_PLAYBACK, "true");
            System.setProperty(AudioUtil.UTEST_FAST_PLAYBACK_SPEED, "2");
        } else {
            System.setProperty(AudioUtil.UTEST_FORCE_FAST_PLAYBACK, "false");
        }
    }

    /**
     * Uses the kept viewTextScoringInfo while either view button is showing, otherwise the scoring
     * data of the current build.
     */
    private void scoreItem() {
        ScoringData scData = null;
        if (viewTextButton.isVisible() || viewQuestionButton.isVisible()) {
            scData = viewTextScoringInfo;
        } else {
            scData = idm.getScoringInformation();
        }

        // Response types 33 and 34 get a composite dialog over all scoring objects; the rest get a
        // single score dialog.
        if ((idm.getResponseType() == 34) || (idm.getResponseType() == 33)) {
            Vector allScData = idm.getScoringDataObjects();
            new ItemScoreDialog(true).createCompositeScoring(allScData, idm, displayManager);
        } else {
            new ItemScoreDialog(true).createScoreDialog(scData, idm, displayManager);
        }
    }

    /**
     * Lists every audio file named in the current instruction set, with format details taken from
     * the first 512 bytes of each file. Files resolve against user.dir, which loadCurrentItem sets
     * to the item's folder. Any failure, such as a missing file, shows one error dialog, and
     * nothing is shown when the set has no audio.
     */
    @SuppressWarnings("unchecked")
    private void showAudioInfo() {
        try {
            Vector audInfo = new Vector();
            collectAudioFileNames(idm.getIsetVector(), audInfo);
            if (audInfo.size() > 0) {
                StringBuffer audData = new StringBuffer("\n");
                String currPath = System.getProperty("user.dir");
                byte[] riffDescriptor = new byte[512];
                for (int i = 0; i < audInfo.size(); i++) {
                    audData.append(i + 1).append(": ").append((String) audInfo.get(i));
                    audData.append("\n");
                    FileInputStream in = new FileInputStream(currPath + File.separator + (String) audInfo.get(i));
                    in.read(riffDescriptor, 0, 512);
                    in.close();
                    audData.append("\t").append(AudioUtil.getAudioFormatInfo(riffDescriptor));
                    audData.append("\n\n");
                }
                JDialog audDlg = new JDialog(this, true);
                JScrollPane jsp = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                        JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                TextArea audFilesText = new TextArea(audData.toString());
                audFilesText.setEditable(false);
                audFilesText.setFont(new Font("Arial", 0, 12));
                audDlg.setBounds(150, 150, 450, 200);
                jsp.add(audFilesText);
                audDlg.getContentPane().add(audFilesText);
                audDlg.setTitle(idm.getItemAccessionNumber());
                audDlg.setVisible(true);
                audDlg.dispose();
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this.getContentPane(), "Invalid File: " + e.getMessage(), "Audio Info",
                    JOptionPane.ERROR_MESSAGE, null);
        }
    }

    /**
     * Builds the instruction set from a local control file, records its folder in curDir and its
     * vector in lastIset, and returns the serialized set, or null for a null file. A build failure
     * goes to fatalError; under the bypass property that throws from inside the catch, and with
     * exit off the method returns null.
     */
    private byte[] buildIsetFromFile(File f) throws Exception {
        byte[] iSetByteArray = null;
        if (f != null) {
            try {
                curDir = f.getParent();
                idm.setDataType(100);
                idm.buildIset(f);
                iSetByteArray = idm.getIsetByteArray();
                if (iSetByteArray != null) {
                    if (bDebug) {
                        IsetDump.dumpIset(idm.getIsetVector(), 0);
                    }
                    lastIset = idm.getIsetVector();
                    // The first element is cast to ItemInfoData, so a built vector must start with
                    // one.
                    if (((ItemInfoData) idm.getIsetVector().get(0)).isToggleToSetLeader()) {
                        viewTextScoringInfo = idm.getScoringInformation();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                fatalError(e.getMessage(), e);
                log.error(e.getMessage());
            }
        }
        return iSetByteArray;
    }

    /**
     * Same steps as buildIsetFromFile for a name under the codebase with the session id; returns
     * null when no codebase is set.
     */
    private byte[] buildIsetFromUrl(String urlCodebase, String apartheidName, String sessionId) throws Exception {
        byte[] iSetByteArray = null;
        if (urlCodebase != null) {
            try {
                idm.setDataType(100);
                idm.buildIsetForUrl(urlCodebase, apartheidName, sessionId);
                iSetByteArray = idm.getIsetByteArray();
                if (iSetByteArray != null) {
                    if (bDebug) {
                        IsetDump.dumpIset(idm.getIsetVector(), 0);
                    }
                    lastIset = idm.getIsetVector();
                    if (((ItemInfoData) idm.getIsetVector().get(0)).isToggleToSetLeader()) {
                        viewTextScoringInfo = idm.getScoringInformation();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                fatalError(e.getMessage(), e);
                log.error(e.getMessage());
            }
        }
        return iSetByteArray;
    }

    /**
     * Public entry that shows a given file with the loader for the current mode.
     */
    public void parseAndDisplay(File f) {
        this.itemDataFile = f;
        if (isFileUrl()) {
            loadCurrentUrlItem();
        } else {
            loadCurrentItem();
        }
    }

    /**
     * Shows itemDataFile: ends a running item timer and hides its toolbar display, then either
     * shows the item with any stored response or, in review mode, builds the set and shows a
     * review. The set-leader-without-member error drops the entry from the list; other errors with
     * a message shut down through fatalError.
     */
    private void loadCurrentItem() {
        viewTextScoringInfo = null;
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        curDir = itemDataFile.getParent();
        // Pointing user.dir at the item's folder is what lets getData and showAudioInfo resolve
        // bare names beside the control file.
        if (curDir != null) {
            System.setProperty("user.dir", curDir);
        }
        if (isetTimer != null && isetTimer.isAlive()) {
            isetTimer.endTimer();
            isetTimer = null;
            try {
                displayManager.getToolBar().setTimerVisible(false);
            } catch (ToolbarException e) {
                e.printStackTrace();
            } catch (ControllerException e) {
                e.printStackTrace();
            }
        }
        if (itemDataFile != null) {
            setTitle("Item Displayer - " + itemDataFile.getName());
            // A .rev name switches review mode on, and it stays on for later loads until openItem
            // or openItemChipmunk clears it.
            if (itemDataFile.getName().endsWith("rev") || itemDataFile.getName().endsWith("REV")) {
                isReview = true;
            }
            if (!isReview) {
                try {
                    resizeForItem();
                    // Stored responses are looked up by file name, e.g. "A1.ctl".
                    ItemResponse itemResp = responses.get(itemDataFile.getName());
                    displayManager.startTransition();
                    displayManager.showItem(itemDataFile.getName(), itemResp, null, false, -1);
                    // A simple message item replaces the window title with its own title.
                    String simpleMessageTitle = PopupDisplayManager.parseSimpleTitle(displayManager.getMainItem().getInstructSet());
                    if (simpleMessageTitle != null) {
                        setTitle("Message Title : " + simpleMessageTitle);
                    }
                } catch (Exception e) {
                    if (e.getMessage() == null) {
                        e.printStackTrace();
                    } else if (e.getMessage().equals("Display behavior does not allow set leader to be displayed without set member")) {
                        removeCurrentItem();
                        log.warn(e.getMessage());
                    } else {
                        fatalError("parseAndDisplay", e);
                    }
                }
            } else {
                try {
                    buildIsetFromFile(itemDataFile);
                    resizeForItem();
                    displayManager.showReview(itemDataFile.getName(), createReviewData());
                } catch (Exception e) {
                    fatalError("parseAndDisplay");
                }
            }
        }
    }

    /**
     * URL counterpart of loadCurrentItem, showing urlCtlFileName from the codebase with the
     * session id; the timer is ended whenever one is registered.
     */
    private void loadCurrentUrlItem() {
        viewTextScoringInfo = null;
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        if (isetTimer != null) {
            isetTimer.endTimer();
            isetTimer = null;
        }
        setTitle("Item Displayer - " + urlCtlFileName);
        // Same rule as the file loader: a .rev name turns review mode on.
        if (urlCtlFileName.endsWith("rev") || urlCtlFileName.endsWith("REV")) {
            isReview = true;
        }
        if (!isReview) {
            try {
                resizeForItem();
                ItemResponse itemResp = responses.get(urlCtlFileName);
                displayManager.startTransition();
                displayManager.showItemForUrl(urlCtlFileName, urlCodebase, urlSessionId, itemResp, null, false, -1);
                // for simple message display
                String simpleMessageTitle = PopupDisplayManager.parseSimpleTitle(displayManager.getMainItem().getInstructSet());
                if (simpleMessageTitle != null) {
                    setTitle("Message Title : " + simpleMessageTitle);
                }
            } catch (Exception e) {
                if (e.getMessage() == null) {
                    e.printStackTrace();
                } else if (e.getMessage().equals("Display behavior does not allow set leader to be displayed without set member")) {
                    removeCurrentItem();
                    log.warn(e.getMessage());
                } else {
                    fatalError("parseAndDisplay", e);
                }
            }
        } else {
            try {
                buildIsetFromFile(itemDataFile);
                resizeForItem();
                displayManager.showReviewForUrl(urlCtlFileName, createReviewData(), urlCodebase, urlSessionId);
            } catch (Exception e) {
                fatalError("parseAndDisplay");
            }
        }
    }

    /**
     * Resizes the window to the item's preferred popup size, adding the combo height when menus
     * are shown, e.g. 800x600 with a 23-pixel combo gives 800x623. Items without a preferred size
     * restore originalScreenSize. The display panel is taken out and put back around setSize while
     * the frame is hidden.
     */
    private void resizeForItem() {
        // Resize the window to the item's preferred popup size, or back to the original size
        if (idm.getPreferredPopupSize() != null) {
            // screenSize is mutated in place, so frameSize, the same object, changes with it.
            if (!idm.getPreferredPopupSize().equals(screenSize)) {
                if (isShowMenu) {
                    screenSize.setSize(idm.getPreferredPopupSize().getWidth(),
                            idm.getPreferredPopupSize().getHeight() + jComboBox1.getHeight());
                } else {
                    screenSize.setSize(idm.getPreferredPopupSize().getWidth(),
                            idm.getPreferredPopupSize().getHeight());
                }
                displayManager.clearDisplay();
                setVisible(false);
                getContentPane().remove(displayManager.getItemDisplayPanel());
                setSize(screenSize);
                getContentPane().add(displayManager.getItemDisplayPanel());
                setVisible(true);
            }
        } else if (!originalScreenSize.equals(screenSize)) {
            screenSize.setSize(originalScreenSize.getWidth(), originalScreenSize.getHeight());
            displayManager.clearDisplay();
            setVisible(false);
            getContentPane().remove(displayManager.getItemDisplayPanel());
            setSize(screenSize);
            getContentPane().add(displayManager.getItemDisplayPanel());
            setVisible(true);
        }

    }

    /**
     * Drops the selected entry, or the first when nothing is selected, from ial and the combo box,
     * then reselects the same position, which now holds the following entry. ctlName takes the
     * combo's selection after removal.
     */
    private void removeCurrentItem() {
        if (jComboBox1.isEnabled()) {
            int currIndex = jComboBox1.getSelectedIndex();
            if (currIndex < 0) {
                currIndex = 0;
            }
            ial.remove(currIndex);
            jComboBox1.removeItemAt(currIndex);
            ialIndex = currIndex;
            if (ial.size() > 0) {
                ctlName = (((String) jComboBox1.getSelectedItem())).trim();
                jComboBox1.setSelectedIndex(currIndex);
            }
        }
    }

    /**
     * Closing the window runs the same shutdown as the Exit menu item.
     */
    protected void processWindowEvent(WindowEvent e) {
        super.processWindowEvent(e);
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            if (getDisplayManager() != null) {
                getDisplayManager().shutdown();
            }
            shutdownDisplayerFrame(bSystemExit, SYSTEM_EXIT_NORMAL);
        }
    }

    /**
     * Loads the entry named by a combo change and then sets Prev and Next from the index. With
     * three entries, index 0 disables Prev and enables Next; index 2 enables Prev and disables
     * Next.
     */
    private void onItemSelected(ItemEvent e) {
        if ((e.getStateChange() == ItemEvent.SELECTED) || (e.getStateChange() == ItemEvent.DESELECTED)) {
            // A change to the current name is skipped; a deselect event updates the names but
            // loads nothing.
            if ((ctlFileName.length() > 0) && !ctlFileName.equalsIgnoreCase((String) e.getItem())) {
                ctlFileName = (String) e.getItem();
                getFilenameFromCTL(curDir, ctlFileName);
                if (e.getStateChange() != ItemEvent.DESELECTED) {
                    setTitle("Parsing..." + ctlFileName);
                    if (isFileUrl()) {
                        getFilenameFromCTLForUrl(ctlFileName);
                        loadCurrentUrlItem();
                    } else {
                        loadCurrentItem();
                    }
                }
                jTextField1.setText((jComboBox1.getSelectedIndex() + 1) + " of " + jComboBox1.getItemCount());
                ialIndex = jComboBox1.getSelectedIndex();
            }
            // Button states are adjusted even when no load happened.
            if (ialIndex == 0) {
                if (jFilePrevButton.isEnabled()) {
                    jFilePrevButton.setEnabled(false);
                }
            } else if (ialIndex > 0) {
                if (!jFilePrevButton.isEnabled()) {
                    jFilePrevButton.setEnabled(true);
                }
            }
            if (ialIndex == (ial.size() - 1)) {
                if (jFileNextButton.isEnabled()) {
                    jFileNextButton.setEnabled(false);
                }
            } else if (ialIndex < (ial.size() - 1)) {
                if (!jFileNextButton.isEnabled()) {
                    jFileNextButton.setEnabled(true);
                }
            }
        }
    }

    /**
     * Maps toolbar element ids to this frame's controls: view question, view text, the two Chinese
     * views, the timer label and set-leader next and previous. Buttons are added to or removed
     * from the toolbar together with their listener; the timer label only toggles visibility.
     * Unknown ids are ignored.
     */
    public void setVisible(ToolbarElement component, boolean argument) throws ToolbarException {
        int id = component.getId();
        if (id == ToolbarButton.TOOL_VIEW_QUESTION.getId()) {
            setToolbarButton(viewQuestionButton, argument, viewQuestionAction);
        }
        
        if (id == ToolbarButton.TOOL_VIEW_TEXT.getId()) {
            setToolbarButton(viewTextButton, argument, viewTextAction);
        }
        
        
        if (id == ToolbarButton.TOOL_VIEW_CH_SIMPLIFIED.getId()) {
            setToolbarButton(chSimplifiedButton, argument, viewChSimplified);
        }
        
        if (id == ToolbarButton.TOOL_VIEW_CH_TRADITIONAL.getId()) {
            setToolbarButton(chTraditionalButton, argument, viewChTraditional);
        }
        

        if (id == ToolbarButton.ELEMENT_TIME.getId()) {
            jTimerText.setVisible(argument);
            log.info("Timer Visible->" + argument);
        }
        if (id == ToolbarButton.TOOL_NEXT.getId()) {
            setToolbarButton(nextSLNButton, argument, nextSLNAction);
        }
        if (id == ToolbarButton.TOOL_PREVIOUS.getId()) {
            setToolbarButton(prevSLNButton, argument, prevSLNAction);
        }
    }

    /**
     * Only set-leader next, previous and the two Chinese view buttons react; other ids are
     * ignored.
     */
    public void setEnabled(ToolbarElement toolbarElement, boolean enabledFlag) throws ToolbarException {
        int id = toolbarElement.getId();
        if (id == ToolbarButton.TOOL_NEXT.getId()) {
            nextSLNButton.setEnabled(enabledFlag);
        }

        if (id == ToolbarButton.TOOL_PREVIOUS.getId()) {
            prevSLNButton.setEnabled(enabledFlag);
        }
        
        if (id == ToolbarButton.TOOL_VIEW_CH_SIMPLIFIED.getId()) {
        	chSimplifiedButton.setEnabled(enabledFlag);
        }
        
        if (id == ToolbarButton.TOOL_VIEW_CH_TRADITIONAL.getId()) {
        	chTraditionalButton.setEnabled(enabledFlag);
        }
    }

    /**
     * Ids not listed, next and previous included, report false.
     */
    public boolean isVisible(ToolbarElement component) throws ToolbarException {
        int id = component.getId();
        if (id == ToolbarButton.TOOL_VIEW_QUESTION.getId()) {
            return viewQuestionButton.isVisible();
        }
        if (id == ToolbarButton.TOOL_VIEW_TEXT.getId()) {
            return viewTextButton.isVisible();
        }
        if (id == ToolbarButton.ELEMENT_TIME.getId()) {
            return (jTimerText.isVisible());
        }
        if (id == ToolbarButton.TOOL_VIEW_CH_SIMPLIFIED.getId()) {
            return (chSimplifiedButton.isVisible());
        }
        if (id == ToolbarButton.TOOL_VIEW_CH_TRADITIONAL.getId()) {
            return (chTraditionalButton.isVisible());
        }
        return false;
    }

    /**
     * Clears both lists and the combo, reads one entry per line into ialForSP as written and into
     * ial without its "_version" suffix, and mirrors ial in the combo. Adding the first item to
     * the empty combo selects it, which fires onItemSelected while ctlFileName is a single space,
     * and that loads the first entry.
     */
    private void loadIalFile(File f) {
        ctlFileName = " ";
        ialIndex = 0;
        if (ial != null) {
            ial.removeAllElements();
            ialForSP.removeAllElements();
        }
        curDir = f.getParent();
        if ((f.getName().toLowerCase()).endsWith(".ial")) {
            itemIalFile = f;
            ialIndex = 0;
            jComboBox1.removeAllItems();
            try {
                FileReader iaFile = new FileReader(itemIalFile);
                BufferedReader br = new BufferedReader(iaFile);

                // A line with more than one underscore throws and ends the read; the catch prints
                // it and the entries read so far stay.
                while (br.ready()) {
                	String accessionNumber = br.readLine();
                	
                	ialForSP.add(accessionNumber);
                	if(accessionNumber.contains("_")){
                		String[] accVersion = accessionNumber.split("_");
                		if(accVersion.length == 2){
                			ial.add(accVersion[0]);
                		} else {
                			throw new IllegalArgumentException();
                		}
                	} else {
                		ial.add(accessionNumber);
                	}
                	
                	jComboBox1.getSize();
                	// The item count before the add equals the index of the entry just appended to
                	// ial, e.g. 0 for the first line.
                	jComboBox1.addItem(ial.get(jComboBox1.getItemCount()));
                }

                br.close();
                iaFile.close();

                // ialIndex is 0 here, so Next and the counter are enabled only for two or more
                // entries; three entries show "1 of 3".
                if ((ial.size() > 0) && (ialIndex < (ial.size() - 1))) {
                    jFileNextButton.setEnabled(true);
                    jTextField1.setText((ialIndex + 1) + " of " + ial.size());
                    jTextField1.setEnabled(true);
                } else {
                    jFileNextButton.setEnabled(false);
                    jFilePrevButton.setEnabled(false);
                }
                // An empty list makes elementAt(0) throw, which the catch prints.
                ctlName = ial.elementAt(0);
                ctlFileName = ctlName;
                getFilenameFromCTL(itemIalFile.getParent(), ctlName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * URL counterpart of loadIalFile, reading the list from the codebase with the session id
     * appended; a list of one entry also disables save and print. The first entry loads through
     * the same combo-selection path, and urlCtlFileName gets its ".ctl" name here.
     */
    private void loadIalUrl(String urlFileName) {
        ctlFileName = " ";
        ialIndex = 0;
        if (ial != null) {
            ial.removeAllElements();
            ialForSP.removeAllElements();
        }
        ialIndex = 0;
        jComboBox1.removeAllItems();
        try {
        	
        	URL url;
        	if(urlSessionId != null){
        		url = new URL(urlCodebase + urlFileName+urlSessionId);
        	}else{
        		url = new URL(urlCodebase + urlFileName);
        	}
            InputStream in = url.openStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(in));

            String ctlElement;
            // Same splitting rules as loadIalFile; readLine ends the loop at end of stream.
            while ((ctlElement = br.readLine()) != null) {
            	ialForSP.add(ctlElement);
            	if(ctlElement.contains("_")){
					String[] ctlNamesofSLE = ctlElement.split("_");
					if(ctlNamesofSLE.length == 2){
						ial.add(ctlNamesofSLE[0]);
					}else{
						throw new IllegalArgumentException();
					}
				}else{
					ial.add(ctlElement);
				}
                jComboBox1.getSize();
                jComboBox1.addItem(ial.get(jComboBox1.getItemCount()));
            }
            br.close();

            if ((ial.size() > 0) && (ialIndex < (ial.size() - 1))) {
                jFileNextButton.setEnabled(true);
                jTextField1.setText((ialIndex + 1) + " of " + ial.size());
                jTextField1.setEnabled(true);
            } else {
                jFileNextButton.setEnabled(false);
                jFilePrevButton.setEnabled(false);
                jSaveButton.setEnabled(false);
                jPrintButton.setEnabled(false);
            }
            ctlName = ial.elementAt(0);
            urlCtlFileName = ctlName;
            getFilenameFromCTLForUrl(ctlName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the lower-cased name, so ".IAL" also counts as a list.
     */
    private boolean isIalUrl(String name) {
        return (name.toLowerCase()).endsWith(".ial");
    }

    /**
     * Depth-first walk: each AudioFile adds its name and any element with nested instruction data
     * is walked too, so names come in document order. Every element is cast to InstructionBase.
     */
    @SuppressWarnings("unchecked")
    private void collectAudioFileNames(Vector si, Vector audioFiles) {
        for (int i = 0; i < si.size(); i++) {
            if (si.get(i) instanceof AudioFile) {
                audioFiles.add(((AudioFile) si.get(i)).getAudioFileName());
                System.out.println("Size: " + audioFiles.size());
            }
            if (((InstructionBase) si.get(i)).getInstructionData() != null) {
                collectAudioFileNames(((InstructionBase) si.get(i)).getInstructionData(), audioFiles);
            }
        }
    }

    /**
     * Bare ToolbarElement holding only an id, used for the elements this frame passes to the
     * toolbar controller.
     */
    private static class ViewToolbarElement implements ToolbarElement {

        private int elementId;

        public ViewToolbarElement(int eleId) {
            elementId = eleId;
        }

        public int getId() {
            return elementId;
        }
    }
    
    /**
     * Each of the listeners below forwards a click to the toolbar controller with its matching
     * element, does nothing while no controller is set, and logs controller errors.
     */
    private final ActionListener viewChTraditional = new ActionListener() {

        public void actionPerformed(ActionEvent arg0) {
            if (iBtInterface.getToolbarController() != null) {
                try {
                	 log.info(" Ch Traditional clicked");
                    iBtInterface.getToolbarController().actionPerformed(chTraditional);
                } catch (ControllerException e) {
                    log.error("exception ", e);
                }
            }

        }
    };

    private final ActionListener viewChSimplified = new ActionListener() {

        public void actionPerformed(ActionEvent arg0) {
            if (iBtInterface.getToolbarController() != null) {
                try {
                	 log.info("View Text Action");
                    iBtInterface.getToolbarController().actionPerformed(chSimplified);
                } catch (ControllerException e) {
                    log.error("exception ", e);
                }
            }

        }
    };
    
    private final ActionListener viewTextAction = new ActionListener() {

        public void actionPerformed(ActionEvent arg0) {
            if (iBtInterface.getToolbarController() != null) {
                try {
                	 log.info("View Text Action");
                    iBtInterface.getToolbarController().actionPerformed(viewText);
                } catch (ControllerException e) {
                    log.error("exception ", e);
                }
            }

        }
    };
    // Set leader navigation
     private final ActionListener nextSLNAction = new ActionListener() {

        public void actionPerformed(ActionEvent arg0) {
            if (iBtInterface.getToolbarController() != null) {
                try {
                	 log.info("nextSLNAction Action");
                    iBtInterface.getToolbarController().actionPerformed(nextSLNElement);
                } catch (ControllerException e) {
                    log.error("exception ", e);
                }
            }
        }
    };

     private final ActionListener prevSLNAction = new ActionListener() {

        public void actionPerformed(ActionEvent arg0) {
            if (iBtInterface.getToolbarController() != null) {
                try {
                	 log.info("prevSLNAction Action");
                    iBtInterface.getToolbarController().actionPerformed(prevSLNElement);
                } catch (ControllerException e) {
                    log.error("exception ", e);
                }
            }
        }
    };
    private final ActionListener viewQuestionAction = new ActionListener() {

        public void actionPerformed(ActionEvent arg0) {
            if (iBtInterface.getToolbarController() != null) {
                try {
                	 log.info("View Question Action");
                    iBtInterface.getToolbarController().actionPerformed(viewQuestion);
                } catch (ControllerException e) {
                    log.error("exception ", e);
                }
            }
        }
    };
    /**
     * Created once as final fields; the listeners above read them only when clicked, after
     * construction has run every field initialiser.
     */
    private final ToolbarElement viewText = new ViewToolbarElement(ToolbarButton.TOOL_VIEW_TEXT.getId());
    private final ToolbarElement viewQuestion = new ViewToolbarElement(ToolbarButton.TOOL_VIEW_QUESTION.getId());
    private final ToolbarElement chSimplified = new ViewToolbarElement(ToolbarButton.TOOL_VIEW_CH_SIMPLIFIED.getId());
    private final ToolbarElement chTraditional = new ViewToolbarElement(ToolbarButton.TOOL_VIEW_CH_TRADITIONAL.getId());
    private final ToolbarElement nextSLNElement = new ViewToolbarElement(ToolbarButton.TOOL_NEXT.getId());
    private final ToolbarElement prevSLNElement = new ViewToolbarElement(ToolbarButton.TOOL_PREVIOUS.getId());

    /**
     * Showing adds the button to the toolbar and attaches its listener; hiding detaches the
     * listener and removes the button, so a hidden button carries no handler.
     */
    private void setToolbarButton(JButton toolbarButton, boolean argument, ActionListener actionListener) {
        if (argument) {
            jToolBar.add(toolbarButton);
            toolbarButton.setVisible(argument);
            toolbarButton.addActionListener(actionListener);
            log.info("Showing " + toolbarButton.getText());
        } else {
            toolbarButton.removeActionListener(actionListener);
            toolbarButton.setVisible(argument);
            jToolBar.remove(toolbarButton);
            log.info("Hiding " + toolbarButton.getText());
        }
    }

    public ISetDataManager getISetDataManager() {
        return idm;
    }

    /**
     * Shows msg when InputArguments enables error display, logs it and shuts down with the error
     * code; whether the JVM exits is decided by shutdownDisplayerFrame.
     */
    public void fatalError(String msg) {
        if (InputArguments.getInstance().isShowError()) {
            JOptionPane.showMessageDialog(this, msg, "Error Message", JOptionPane.ERROR_MESSAGE);
        }
        log.error(msg);
        shutdownWithError();
    }

    /**
     * Shows the throwable's message rather than msg, and only when it has one.
     */
    public void fatalError(String msg, Throwable t) {
        if (InputArguments.getInstance().isShowError() && t.getMessage() != null) {
            JOptionPane.showMessageDialog(this, t.getMessage(), "Error Message", JOptionPane.ERROR_MESSAGE);
        }
        log.error(msg, t);
        shutdownWithError();
    }

    private void shutdownWithError() {
        shutdownDisplayerFrame(bSystemExit, ItemDisplayerFrame.SYSTEM_EXIT_ERROR);
    }

    /**
     * Sets and returns itemDataFile for a list entry: "A1" becomes folder/A1.ctl and "A1.rev" is
     * kept as written. The name must have at least four characters for the extension test.
     */
    public File getFilenameFromCTL(String curDir1, String ctlName1) {
        // 46 is the char code of '.', so this checks for a three-character extension.
        if ((ctlName1.charAt((ctlName1.length() - 4))) != 46) {
            itemDataFile = new File(curDir1 + File.separator + ctlName1 + ".ctl");
        }
        else {
            itemDataFile = new File(curDir1 + File.separator + ctlName1);
        }
        return itemDataFile;
    }

    /**
     * Same extension rule as getFilenameFromCTL, storing the result in urlCtlFileName instead of
     * building a File.
     */
    public void getFilenameFromCTLForUrl(String urlCtlFileName1) {
        if ((urlCtlFileName1.charAt((urlCtlFileName1.length() - 4))) != 46) {
            urlCtlFileName = urlCtlFileName1 + ".ctl";
        }
        else {
            urlCtlFileName = urlCtlFileName1;
        }
    }

    /**
     * Only the time element has text here; other ids are ignored.
     */
    public void setText(ToolbarElement component, String text) throws ToolbarException {
        if (component.getId() == ToolbarControlImpl.TIME_ELEMENT.getId()) {
            jTimerText.setText(text);
        }
    }

    /**
     * Delegates to HelpToolBean; both review loaders use it.
     */
    public static ReviewData createReviewData() {
        return HelpToolBean.createReviewData();
    }

    /**
     * Registers the item timer that both loaders end before the next item is shown.
     */
    public void setTimerObject(IsetTimer isetTimer) {
        this.isetTimer = isetTimer;
    }

    /**
     * True after a frame was constructed with an http or https start name; read statically
     * throughout, including inside SaveAllWorker.
     */
    public static boolean isFileUrl() {
        return urlBased;
    }

    public static String getFileUrlCodebase() {
        return urlCodebase;
    }

	public static String getFileUrlSessionId() {
		return urlSessionId;
	}

}
