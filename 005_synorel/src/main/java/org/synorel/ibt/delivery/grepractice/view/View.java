/*
 * Builds the application's fixed-size main window and runs the flow around an external test
 * client. A static block chooses a font size from the screen size and stages look-and-feel
 * overrides, which the constructor installs before laying out a header, a scrolling card area and
 * a footer, then adding three named cards. checkExistenceAndCreateIfNecessary loads saved
 * registration data or fills in placeholders. launch puts settings into system properties and
 * launch parameters, starts the client on its own thread and waits on the client object. It then
 * calls controlRegained to re-apply the overrides and show the end-of-test card.
 */
package org.synorel.ibt.delivery.grepractice.view;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import org.synorel.ibt.delivery.client.wnative.Native;
import org.synorel.ibt.delivery.grepractice.Launcher;
import org.synorel.ibt.delivery.grepractice.Registration;
import org.synorel.ibt.delivery.grepractice.VTool;
import org.synorel.ibt.delivery.grepractice.utils.Utility;
import org.synorel.ibt.delivery.grepractice.view.screens.EndOfTestScreen;
import org.synorel.ibt.delivery.grepractice.view.screens.MessagePanel;
import org.synorel.ibt.delivery.grepractice.view.screens.ScreenOne;
import org.synorel.ibt.external.services.prometric.POSTParameter;
import org.synorel.ibt.external.services.prometric.TestLaunchService;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.ats.ATSExtraRegData;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * iBT GRE Practice Test
 *
 * Launches the client, and provides a cover page
 * for the application
 *
 */
@SuppressWarnings("serial")
public class View extends JFrame {
	
	private static final Logger LOG = LoggerFactory.getLogger(View.class);

	// UI Stuff
	private static final Color WHITE_TOP = new Color(255,255,255);
	/**
	 * Top and bottom colours for the background GradientPanel; the two values are equal.
	 */
	private static final Color WHITE_BOTTOM = new Color(255,255,255);
	private static final Color WHITE_PANEL = new Color(255,255,255);
	/**
	 * Public so other classes can reuse it; here it is also installed as the default button
	 * background through uiOverrides.
	 */
	public static final Color GRE_BLUE_BUTTON = new Color(77,110,167);
	public static final Color GRE_BLUE_BG = new Color(0,48,130);
	public static final Color GRE_ORANGE_BG = new Color(204,104,19);

	public static final String ETS_INTL_LOGO_NAME = "ets_intl_logo.gif";
	public static final String ETS_LLL_LOGO_NAME = "ets_lll_logo.gif";
	public static final String ETS_PP_GRE_ICON_MAC = "gre_pp_icon_mac.jpg";
	public static final String ETS_PP_GRE_ICON_PC = "gre_pp_icon_pc.jpg";
	public static final String ETS_LOGO_NAME = "ets_logo.jpg";
	public static final String GRE_LOGO_NAME = "gre_logo.jpg";
	
	/**
	 * Constraint names for the CardLayout; prepareCards registers the cards under these strings
	 * and show() must be given the same ones.
	 */
	public static final String PANEL_ONE = "Panel1";
	public static final String PANEL_EOT = "EndOfTest";
	public static final String PANEL_MESSAGE = "MessagePanel";

	/**
	 * Chosen once at class load by the static block and read through getPointSizeUsed.
	 */
	private static int pointSize;
	
	/**
	 * UIManager keys mapped to their replacement values; filled only by the static block.
	 */
	private static Hashtable<Object, Object> uiOverrides = new Hashtable<Object, Object>();
	/**
	 * Original UIManager values saved while the overrides are installed; being non-empty is the
	 * only marker that overrides are active, and both modifyUIDefaults and
	 * restoreOriginalUIDefaults test it.
	 */
	private static Hashtable<Object, Object> savedDefaults = new Hashtable<Object, Object>();

	private JPanel mainPanel;
	private CardLayout cardLayout;
	
	private Launcher launcher;
	private Registration reg;
	/**
	 * Last card name passed to show(); it stays null until show() is first called, and
	 * controlRegained shows it again.
	 */
	private String currentScreen;
	private String selectedPackage;
	private String previewTestPkgID;
	private MessagePanel messagePanel;
	private boolean recoverable;
	private boolean reviewable;
	/**
	 * Set through setReview; launch sends it to the client as reviewLaunch, and controlRegained
	 * deletes the review results directory when it is true.
	 */
	private boolean bReview;
	private boolean bStartNewTest;
	private boolean bIsDemoTest;
	/**
	 * Cached contents of client.properties; reloadClientProps marks the cache stale and
	 * loadClientProps clears the mark.
	 */
	private Properties clientProps;
	private boolean reloadClientProps;
	
	static {
		uiOverrides.put("Panel.background", WHITE_PANEL);
		uiOverrides.put("CheckBox.background", WHITE_PANEL);
		uiOverrides.put("OptionPane.background", WHITE_PANEL);
		uiOverrides.put("Button.background", GRE_BLUE_BUTTON);
		uiOverrides.put("Button.foreground", Color.white);
		pointSize = 12;
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		// Thresholds one below the round sizes so that exact sizes qualify: 1920x1080 gives 18,
		// 1280x1024 gives 16, 1152x960 gives 14, 800x600 gives 10, and 1366x768 falls through
		// every branch (768 is under 1023 and 959) and keeps 12.
		if (d.width >= 1599)
			pointSize = 18;
		else if (d.width>=1279 && d.height>=1023)
			pointSize = 16;
		else if (d.width>=1151 && d.height>=959)
			pointSize = 14;
		else if (d.width<=800 && d.height<=600)
			pointSize = 10;

		// A single font instance is shared by every text component type listed below.
		Font font = new Font("SansSerif", Font.PLAIN, pointSize);
		uiOverrides.put("Label.font", font);
		uiOverrides.put("TextField.font", font);
		uiOverrides.put("EditorPane.font", font);
		uiOverrides.put("Button.font", font);
		uiOverrides.put("CheckBox.font", font);
		uiOverrides.put("ComboBox.font", font);
	}


	/**
	 * constructor
	 * @param l
	 * 			instance of the launcher
	 */
	public View(Launcher l, String PreviewTestPkgID) {
		this.launcher = l;
		setPreviewTestPkgID(PreviewTestPkgID);
		modifyUIDefaults(); // Override UI options before any UI code runs
		
		try {
			// The icon file depends on the platform; any failure is only logged and the frame
			// keeps its default icon.
			ByteArrayOutputStream baos = Utility.extractResource(Launcher.isMac()?ETS_PP_GRE_ICON_MAC:ETS_PP_GRE_ICON_PC);
			ImageIcon logo = new ImageIcon (baos.toByteArray());
			this.setIconImage(logo.getImage());
		}
		catch (Exception e) {
			LOG.error("Error:\n", e);
		}
		
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		// Below 1024x768 on either axis the process shows an error dialog and exits with status -1
		// before the frame is ever made visible.
		if (d.getWidth() < 1024 ||
				d.getHeight() < 768) {

			String msg = "Screen resolution is too small for the iBT application.\n"+
					"Current dimensions:"+d.toString();
			LOG.warn(msg);
			JOptionPane.showMessageDialog(null, 
					"Screen resolution is too small for this application.\nMake sure the resolution is at least 1024x768", 
					"GRE Free Practice Test",
					JOptionPane.ERROR_MESSAGE);

			System.exit(-1);
		}

		// Integer arithmetic centres a frame of 70% by 90% of the screen: on 1920x1080 the frame
		// is 1344x972 at x = 1920*30/100/2 = 288, y = 1080*10/100/2 = 54.
		int frameWidth = d.width*70/100;
		int frameHeight = d.height*90/100;
		this.setBounds(d.width*30/100/2, d.height*10/100/2, // x,y
				frameWidth, frameHeight); 
		this.setTitle(this.launcher.getTitle());
		this.setResizable(false);
		// Closing the window does nothing by itself; the listener below routes every close request
		// to launcher.exitApplication.
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		this.getContentPane().setLayout(new BorderLayout(0,0));
		setBackground(Color.WHITE);

		addWindowListener (new WindowAdapter() {
			@Override
			public void windowClosing (WindowEvent e) {
				launcher.exitApplication();
			}
		});
		
		HeaderPanel headerPanel = new HeaderPanel(new BorderLayout(15, 0), getPointSizeUsed(), frameWidth);
		CopyrightPanel copyrightPanel = new CopyrightPanel(new BorderLayout(15, 0), frameWidth);
		
		// We use a transparent panel so the scroll pane's viewport is transparent
		JPanel contentPanel = new TransparentPanel();
		contentPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 2));
		JScrollPane scroller = new JScrollPane(contentPanel);
		scroller.setOpaque(false);
		scroller.getViewport().setOpaque(false);
		scroller.setBorder(null);
		add(scroller, BorderLayout.CENTER);
		
		// The card area is 90% by 65% of the frame, truncated: a 1344x972 frame gives 1209x631,
		// and the same size is passed to the first screen through prepareCards.
		int width = (int)(frameWidth*.9);
		int height = (int)(frameHeight*.65); 
		cardLayout = new CardLayout();
		mainPanel = new TransparentPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
		mainPanel.setName("MAINPANEL");
		// CardLayout replaces the FlowLayout given to the constructor, so one card at a time fills
		// the area; cardLayout is kept in a field so show() can switch cards.
		mainPanel.setLayout(cardLayout);
		mainPanel.setPreferredSize(new Dimension(width, height));
		
		contentPanel.add(mainPanel);
		
		// The scroller and default background should use a gradient,
		// so we place the scroller and background in a gradient panel
		TransparentPanel scrollerPanel = new TransparentPanel(new BorderLayout(2, 2));
		// A component can have only one parent, so adding the scroller here takes it out of the
		// content pane; its final place is the centre of this panel.
		scrollerPanel.add(scroller, BorderLayout.CENTER);
		GradientPanel backgroundPanel = new GradientPanel(WHITE_TOP, WHITE_BOTTOM);
		backgroundPanel.setLayout(new BorderLayout(0, 0));
		backgroundPanel.add(headerPanel, BorderLayout.NORTH);
		backgroundPanel.add(copyrightPanel, BorderLayout.SOUTH);
		backgroundPanel.add(scrollerPanel, BorderLayout.CENTER);
		getContentPane().add(backgroundPanel, BorderLayout.CENTER);
		
		// Cards must be added after mainPanel is built and before cardLayout.first, which shows
		// PANEL_ONE because it is added first.
		prepareCards(width, height);

		setVisible(true);
		cardLayout.first(mainPanel);
		// Forces the first loadClientProps call to read the file, so clientProps is populated
		// before launch uses it.
		reloadClientProps = true;
		loadClientProps();
	}

	/**
	 * Shows a message panel
	 * @param msg
	 * 		message to display
	 */
	public void showMessage (String msg) {
		// messagePanel is created in prepareCards, so this works only once the constructor has
		// finished.
		messagePanel.setMessage(msg);
		show(PANEL_MESSAGE);
	}

	
	/**
	 * displays a wizard card
	 * @param card 
	 * 		name of the card to display
	 */
	public void show(String card) {
		// The name is recorded even if no card matches it; in that case CardLayout.show leaves the
		// displayed card unchanged.
		setCurrentScreen (card);
		cardLayout.show(mainPanel, card);
	}
	
	/**
	 * install wizard cards
	 */
	public void prepareCards(int width, int height){
		mainPanel.add(new ScreenOne(this,width, height), PANEL_ONE);
		mainPanel.add(new EndOfTestScreen(this), PANEL_EOT);
		messagePanel = new MessagePanel(this);
		mainPanel.add(messagePanel, PANEL_MESSAGE);
	}
	
	/**
	 * Loads the existing registration, or creates placeholder registration data if none exists.
	 * @return true if an existing registration was loaded
	 */
	public boolean checkExistenceAndCreateIfNecessary() {
		// Returns true only when a saved registration exists and loadFromFile finishes; any
		// Throwable, including one from the Registration constructor, is logged and yields false.
		boolean flag = false;

		try {
			// System.getProperty returns null when the property is not set.
			String pkgId = System.getProperty("ibt.standalone.pkgId");

			reg = new Registration(pkgId);

			// The placeholders are set only in memory here; launch later calls reg.saveToFile.
			if (!reg.checkForExistence()) {
				reg.createEmptyDataObjects();
				RegData oRegData = this.reg.getRegData();
				oRegData.setAppointmentId(this.reg.getAppointmentNumber());
				oRegData.setRegistrationSystemId("CD");
				oRegData.setTestPackageCode(pkgId);
				oRegData.getTestTakerName().setFirstName("First");
				oRegData.getTestTakerName().setMiddleName("MI");
				oRegData.getTestTakerName().setLastName("Last");
				oRegData.setTestPackageCode(System.getProperty("ibt.standalone.pkgId"));
				oRegData.setAdministrationId(System.getProperty("ibt.standalone.pkgAdmcode"));
				RegData.TestCenterType tct = new RegData.TestCenterType();
				tct.setAddress(new String[] { "AP Center Location" });
				tct.setCity("Unknown");
				tct.setCountryCode("US");
				tct.setStateProvince("NJ");
				tct.setTestCenterCode("HOME");
				tct.setPostalCode("UNKNOWN");
				tct.setName("AP Center");
				tct.setTimeZone("EDT");
				oRegData.setTestCenter(tct);
				
				/* Set GRE Registration Information */
				ATSExtraRegData atsERD = this.reg.getGreExtraRegData();
				atsERD.setCustomerNumber("GRE Practice Test");
				Calendar oCal = Calendar.getInstance();
				// Calendar.MONTH is zero-based, hence the +1: January is read as 0 and passed as
				// 1, so the stored birth date is the current day.
				atsERD.setDOBData((oCal.get(Calendar.MONTH) + 1), 
						oCal.get(Calendar.DATE), 
						oCal.get(Calendar.YEAR));

			} else {
				reg.loadFromFile();
				flag = true;
			}

		} catch (Throwable e) {
			LOG.error("Error : ", e.getMessage());
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Shows a progress message and passes control to the client
	 * @param reg 
	 * 			registration manager
	 */
	public void launch(Registration reg) {
		// Blocks the calling thread until the client has finished or was never running; any
		// Throwable is logged and ends the method.
		try {
			showMessage ("Exam In Progress");
			setBusy(true);
			LOG.warn("Working Directory for Student: [{}]", reg.getDirname());
			LOG.warn("Exam to be administered: [{}]", reg.getPkgId());

			// Make sure the client has picked up the correct ADA settings.
			loadClientProps();

			// useADA is also the value written below as ibt.client.fullscreen, so full screen is
			// requested exactly when an adjustable-colour or zoom option is requested.
			String useADA = "false";
			if (isZoomTextInstalled()) {
				ADAOptions opt = getRegistration().getAdaOptionsFromRegData(isZoomTextInstalled());
				if (opt.isAdjustableColor() || opt.isZoomText()) {
					Native.setHookNotInstalled(false); 
					useADA = "true";
					VTool vt = new VTool(this);
					// If verification has not already passed and the check returns false, the
					// process exits with status -1.
					if(!vt.isPassedVerification()){
						if(!vt.runZTVerificationCheck(true)) {
							System.exit(-1);
						}
					}
				}
			}
			// Color filtering and screen magnification are always disabled
			System.setProperty("ibt.client.ada.color.filtering", "false");
			System.setProperty("ibt.client.ada.screen.magnification", "false");

			// The file is rewritten only when the stored value differs from useADA, ignoring case
			// ("FALSE" matches "false"); setting reloadClientProps makes the next loadClientProps
			// reread it.
			if (!clientProps.getProperty("ibt.client.fullscreen").equalsIgnoreCase(useADA)) {
				clientProps.setProperty("ibt.client.fullscreen", useADA);
				String AP_INSTALL_DIR = System.getProperty("ibt.standalone.installDir");
				FileOutputStream fos = new FileOutputStream(AP_INSTALL_DIR+"/ibt/cfg/client.properties");
				clientProps.store(fos, "");
				fos.flush();
				fos.close();
				reloadClientProps = true;
			}

			System.setProperty("ibt.testlaunch.param.apntmtID", reg.getAppointmentNumber());

			// Don't exit client
			System.setProperty("ibt.client.skip.client.shutdown.system.exit", "true");

			// The same "true" or "false" string goes both into the system property and into the
			// reviewLaunch parameter below.
			String isReviable = Boolean.toString(bReview);
			System.setProperty("ibt.testlaunch.param.reviewLaunch", isReviable);

			// The service's parameter objects are modified in place by exact name; names not
			// matched keep their existing values, and the pattern ^\S+$ allows only a non-empty
			// value with no whitespace.
			TestLaunchService tls = new TestLaunchService();
			Vector v = tls.getParameters();
			for (int i=0; i<v.size(); i++){
				POSTParameter param = (POSTParameter)v.elementAt(i);
				if (param.getParamName().equals("apntmtID")) {
					param.setParamValue(reg.getAppointmentNumber());
					param.setRegex("^\\S+$");
				}
				if (param.getParamName().equals("regSysID"))
					param.setParamValue("CD");
				if (param.getParamName().equals("sitecode"))
					param.setParamValue("HOME");
				if (param.getParamName().equals("labcode"))
					param.setParamValue("1");
				if (param.getParamName().equals("seatcode"))
					param.setParamValue("1");
				if (param.getParamName().equals("prometricToken"))
					param.setParamValue("1");
				if (param.getParamName().equals("logdir"))
					param.setParamValue(reg.getDirname());
				if (param.getParamName().equals("aopass")) {
					String password = "practice";
					// The value is stored as a hash from StringHelper.generatePasswordHash, not as
					// plain text.
					param.setParamValue(StringHelper.generatePasswordHash(password));
				}
				if (param.getParamName().equals("token")) {
					param.setParamValue("token");
					param.setRegex("^\\S+$");
				}
				if (param.getParamName().equals("alertURL"))
					param.setParamValue("NONE");
				if (param.getParamName().equals("statusURL"))
					param.setParamValue("NONE");
				if (param.getParamName().equals("printURL"))
					param.setParamValue("NONE");
				if (param.getParamName().equals("localMode"))
					param.setParamValue("true");
				if (param.getParamName().equals("reviewLaunch"))
					param.setParamValue(isReviable);
			}

			// Persists the registration, including any placeholders, before the client starts.
			reg.saveToFile();
			System.runFinalization();
			setBusy(false);

			// Registers the configured service under its own token.
			TestLaunchService.setTestLaunchData(tls.getToken(), tls);

			// Restores the original UI defaults before starting the client; if the client is
			// running afterwards, its object is published as the system property
			// ObjectToNotifyOnClientExit. Errors are only printed.
			Thread launcherThread = new Thread (){
				@Override
				public void run() {
					try {
						LOG.warn("View.launch() : LauncherThread : Restoring UI Defaults ...");
						restoreOriginalUIDefaults();
						LOG.warn("View.launch() : LauncherThread : Launching exam ...");
						launcher.launch(new String[0]);
						if (launcher.getIsClientRunning()) {
							System.getProperties().put("ObjectToNotifyOnClientExit", launcher.getIbtClient());
						}
					}
					catch (Throwable tErr) {
						tErr.printStackTrace();
					}
				}
			};
			launcherThread.start();

			// join makes sure launcher.launch has returned, so the getIsClientRunning check below
			// sees the state it produced.
			launcherThread.join();

			try {
				if (launcher.getIbtClient()!=null) {
					// wait() must be called while holding the object's monitor; it returns when
					// another thread calls notify or notifyAll on the client object.
					synchronized (launcher.getIbtClient()) {
						// The client is only told to notify this object when it is running.
						if (launcher.getIsClientRunning()) {
							LOG.warn("View.launch() : Waiting for client to be done ...");
							launcher.getIbtClient().wait();
						}
					}
				}

				// Runs whether or not a wait took place.
				controlRegained();
			}
			catch (Throwable th) {
				LOG.error("Error : ", th.getMessage());
			}		
		}
		catch (Throwable th) {
			LOG.error("Error : ", th.getMessage());
			th.printStackTrace();
		}
	}
	
	/**
	 * After the client return, calls this method.
	 */
	public void controlRegained(){
		// Re-acquire UI Preferences
		modifyUIDefaults();
		// Bring frame back
		this.setExtendedState(JFrame.NORMAL);
		// Shows the screen that was current before the launch, with a wait cursor for 2.5 seconds,
		// before moving to the end-of-test card.
		show(getCurrentScreen());
		// Show wait cursor
		setBusy(true);
		
		try {
			Thread.sleep(2500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if(isReview())
			this.getRegistration().deleteReviewResultsDir(); 
		// Clears the running flag and the selected package so a later test starts from a clean
		// state, and resets the time multiplier to 1.0.
		this.getLauncher().setClientRunning(false);
		setSelectedPackage(null);
			
		System.setProperty("ibt.client.ada.time.multiplier", "1.0");
		// Reset wait cursor
		setBusy(false);
		setExtendedState(JFrame.ICONIFIED);
		show(PANEL_EOT);
		setExtendedState(JFrame.NORMAL);
	}
	
	/**
	 * modify ui defaults
	 */
	public void modifyUIDefaults() {
		// Idempotent: while overrides are installed, savedDefaults is non-empty and further calls
		// return here. Each overridden key needs an existing default, because Hashtable rejects a
		// null value with NullPointerException.
		if (savedDefaults.size() > 0) {
			LOG.info("Ignoring call to modifyUIDefaults, since it has already been called");
			return;
		}
		UIDefaults uid = UIManager.getDefaults();
		for (Object key : uiOverrides.keySet()) {
			savedDefaults.put(key, uid.get(key));
			uid.put(key, uiOverrides.get(key));
		}
	}

	/**
	 * Restore the defaults
	 */
	public static void restoreOriginalUIDefaults() {
		// Static, so it runs without a View reference; clearing savedDefaults lets a later
		// modifyUIDefaults install the overrides again, as controlRegained does.
		if (savedDefaults.size() == 0) {
			LOG.info("Ignoring call to restoreOriginalUIDefaults, since there is nothing to restore");
			return;
		}
		LOG.info("UISettings: restoring original defaults");
		UIDefaults uid = UIManager.getDefaults();
		for (Object key : savedDefaults.keySet()) {
			uid.put(key, savedDefaults.get(key));
		}
		savedDefaults.clear();
	}


	public void setBusy (boolean isBusy) {
		if (isBusy)
			setCursor(new Cursor (Cursor.WAIT_CURSOR));
		else
			setCursor(new Cursor (Cursor.DEFAULT_CURSOR));
	}

	public boolean isRecoverable() {
		return recoverable;
	}
	
	public void setRecoverable(boolean recoverable) {
		this.recoverable = recoverable;
	}
	
	/**
	 * Get whether or not this is a demo test
	 */
	public boolean isDemoTest(){
		return bIsDemoTest;
	}
	
	/**
	 * Set whether or not this is a demo test
	 */
	public void setDemoTest(boolean isDemo){
		this.bIsDemoTest = isDemo;
	}
	
	public boolean isReviewable() {
		return reviewable;
	}
	
	public void setReviewable(boolean reviewable) {
		this.reviewable = reviewable;
	}
	
	public void setReview(boolean bReview) {
		this.bReview = bReview;
	}

	
	public boolean isReview() {
		return bReview;
	}

	
	public JPanel getMainPanel() {
		return mainPanel;
	}

	public Launcher getLauncher() {
		return launcher;
	}

	public Registration getRegistration() {
		return reg;
	}

	/**
	 * Reloads the client properties if they have been flagged for reloading,
	 * so the client ADA options are picked up.
	 */
	public void loadClientProps(){
		// The file is read from the ibt/cfg folder under the ibt.standalone.installDir property; a
		// read failure is only logged and leaves a new, possibly empty Properties. The flag is
		// cleared on every call, whether or not the file was read.
		if (reloadClientProps) {
			clientProps = new Properties();
			try {
				String AP_INSTALL_DIR = System.getProperty("ibt.standalone.installDir");
				FileInputStream fis = new FileInputStream(AP_INSTALL_DIR+"/ibt/cfg/client.properties");
				clientProps.load(fis);
				fis.close();
			} catch (IOException e) {
				LOG.error("Problem reading client properties.\n '{}'", e.toString());
			}
		}
		reloadClientProps = false;
	}

	public String getCurrentScreen() {
		return currentScreen;
	}

	public void setCurrentScreen(String currentScreen) {
		this.currentScreen = currentScreen;
	}

	public String getSelectedPackage() {
		return selectedPackage;
	}

	public void setSelectedPackage(String selectedPackage) {
		this.selectedPackage = selectedPackage;
	}

	public boolean isZoomTextInstalled(){
		return launcher.isZoomTextInstalled();
	}

	public void setStartNewTest(boolean bStartNewTest) {
		this.bStartNewTest = bStartNewTest;
	}

	public String getPreviewTestPkgID() {
		return previewTestPkgID;
	}

	public void setPreviewTestPkgID(String PreviewTestPkgID) {
		this.previewTestPkgID = PreviewTestPkgID;
	}

	/**
	 * Returns the static size chosen at class load, the same for every View.
	 */
	public int getPointSizeUsed(){
		return pointSize;
	}
}
