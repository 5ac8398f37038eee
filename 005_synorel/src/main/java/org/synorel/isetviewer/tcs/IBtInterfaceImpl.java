/*
 * Connects a Swing item-displayer frame to the plugin client's data, item-display, toolbar-view
 * and utility interfaces. Most calls do nothing or return fixed answers. Data lookup, button
 * enabling, button text and visibility, and fatal errors are passed on to the ItemDisplayerFrame
 * given to the constructor. Item tokens resolve to placeholder values, and the help-screen tools
 * come from HelpToolBean flags. startItemTimer wires an IsetTimer whose ticks write the formatted
 * time into the timer toolbar element through setText.
 */
package org.synorel.isetviewer.tcs;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;

import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.plugin.client.AudioServices;
import org.synorel.ibt.plugin.client.ControllerException;
import org.synorel.ibt.plugin.client.DataFormat;
import org.synorel.ibt.plugin.client.DataServices;
import org.synorel.ibt.plugin.client.DesignatedInstitutionResponse;
import org.synorel.ibt.plugin.client.DumperServices;
import org.synorel.ibt.plugin.client.InputTextLocale;
import org.synorel.ibt.plugin.client.InstitutionResponse;
import org.synorel.ibt.plugin.client.ItemDisplayController;
import org.synorel.ibt.plugin.client.LanguageToolbarController;
import org.synorel.ibt.plugin.client.LogLevel;
import org.synorel.ibt.plugin.client.MajorFieldResponse;
import org.synorel.ibt.plugin.client.Response;
import org.synorel.ibt.plugin.client.ToolbarController;
import org.synorel.ibt.plugin.client.ToolbarElement;
import org.synorel.ibt.plugin.client.ToolbarElementAttributes;
import org.synorel.ibt.plugin.client.ToolbarException;
import org.synorel.ibt.plugin.client.ToolbarView;
import org.synorel.ibt.plugin.client.UtilityServices;
import org.synorel.ibt.plugin.client.ViewEvent;
import org.synorel.ibt.plugin.client.ViewException;
import org.synorel.ibt.plugin.client.ViewProperties;
import org.synorel.ibt.plugin.client.ViewType;
import org.synorel.iset.common.IsetUtil;
import org.synorel.iset.isetdisplayer.IsetTimer;
import org.synorel.isetviewer.ibt.ToolbarControlImpl;
import org.synorel.speech.base.TTSEngine;
import org.synorel.speech.base.TTSException;
import org.synorel.speech.sapi51.SapiTTSEngine;
import org.synorel.util.statistics.TimeElapsed;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One object serves all four roles, so getToolbarView hands back this same instance as the toolbar
 * view.
 */
public class IBtInterfaceImpl implements DataServices, ItemDisplayController, ToolbarView, UtilityServices
{
	private static final Logger logger = LoggerFactory.getLogger(IBtInterfaceImpl.class);
	
	/**
	 * Set by addToolbarController and cleared by removeToolbarController; null until the first
	 * add.
	 */
	private ToolbarController toolbarController;
	/**
	 * Every forwarding method dereferences this frame, so the constructor must receive a non-null
	 * frame.
	 */
	private ItemDisplayerFrame displayerFrame;
	/**
	 * Held as given and returned unchanged by getDisplayState; null until setDisplayState is
	 * called.
	 */
	private byte[] displayState;
	/**
	 * Created lazily on the first getTTSEngine call and reused on later calls.
	 */
	private SapiTTSEngine ttsEngine;
	/**
	 * Each startItemTimer replaces this with a new timer and also hands that timer to the frame.
	 */
	private IsetTimer itemTimer;
	/**
	 * Its flags alone decide which optional buttons getVisibleButtonsInGroup returns; this class
	 * creates it here and never replaces it.
	 */
	private HelpToolBean helpToolBean = new HelpToolBean();
        /**
         * Read live by each ViewProperties object from getViewProperty, so a later
         * setVoicingRequired call changes what an earlier-returned object reports.
         */
        private boolean voicingRequired;
	
	public IBtInterfaceImpl(ItemDisplayerFrame displayerFrame)
	{
		this.displayerFrame = displayerFrame;
	}
	
	public void addToolbarController(ToolbarController toolbarController)
	{
		this.toolbarController = toolbarController;
	}

	/**
	 * Clears whatever controller is held, whichever controller is passed in.
	 */
	public void removeToolbarController(ToolbarController arg0)
	{
		this.toolbarController = null;
	}

	/**
	 * Events are only logged; nothing is forwarded to the controller or the frame.
	 */
	public void fireViewEvent(ViewEvent arg0) throws IllegalArgumentException, ControllerException
	{
		logger.info("Item Event ->" + arg0);
	}

	public ToolbarController getToolbarController()
	{
		return toolbarController;
	}

	/**
	 * Only logs; the array is not kept. Joining a byte array to a string prints its type and
	 * identity hash, not its contents.
	 */
	public void setItemState(byte[] arg0) throws ControllerException
	{
		logger.info("ItemState Recieved -> " + arg0);
	}

	/**
	 * Returns the very array stored by setDisplayState, so a caller that changes it also changes
	 * the stored state.
	 */
	public byte[] getDisplayState() throws ControllerException
	{
		logger.info("getDisplayState -> " + displayState);
		return displayState;
	}
	public void setDisplayState(byte[] displayState) throws ControllerException
	{
		logger.info("DisplayState Recieved -> " + displayState);
		this.displayState = displayState;
	}

	/**
	 * Always reports the US locale, whatever the item or settings.
	 */
	public InputTextLocale getInputTextLocale()
	{
		return InputTextLocale.US;
	}

	public String getCurrentComponentId()
	{
		return null;
	}

	public void aiResponseChanged(InstitutionResponse response)
	{
	}

	public void diResponseChanged(DesignatedInstitutionResponse response)
	{
	}

	public void majorResponseChanged(MajorFieldResponse response)
	{
	}

	/**
	 * Returns placeholder values for the known tokens; any other token is
	 * returned unchanged.
	 */
	public Object getItemTokenValue(String token) throws ControllerException
	{
		// Branches are tested top to bottom and the first match wins. A null token throws
		// NullPointerException here. For total_set_count, nextInt(3) on a Random seeded with the
		// current time gives 0 to 2, and adding 1 yields "1", "2" or "3".
		if(token.equals("examinee_photo"))
		{
			byte[] dataBytes = null;
			// Any failure from getData is caught and logged, so a missing photo makes this method
			// return null rather than throw.
			try
			{
				dataBytes = getData("examinee_photo.jpg");
			}
			catch(Exception e)
			{
				logger.info("examinee_photo.jpg image not found.");
			}
			if(dataBytes != null)
			{
				// The bytes are decoded into an AWT Image by IsetUtil.readGif and wrapped in an
				// ImageIcon for Swing display.
				Image image = org.synorel.iset.common.IsetUtil.readGif(dataBytes);
		    	return new ImageIcon(image);
			}
			else
			{
				return null;
			}
		}
		else if(token.equals("time_placeholder"))
		{
			// These tokens return fixed strings built from constants, not values taken from any
			// real session.
			return String.valueOf(90);
		}
		else if(token.equals("number_of_items_placeholder"))
		{
			return String.valueOf(20);
		}
		else if(token.equals("birth_date"))
		{
			return "YYYY/MM/DD";
		}
		else if(token.equals("current_items_number"))
		{
			return String.valueOf(1);
		}
		else if(token.equals("total_set_count"))
		{   return String.valueOf(new Random(System.currentTimeMillis()).nextInt(3)+1);
		}
		else if(token.equals("first_set_member_pos"))
		{
			return "1";
		}
		else if(token.equals("total_set_count"))
		{
			return "3";
		}
		else if(token.equals("current_items_number"))
		{
			return "2";
		}
		else if(token.equals("VBL00RPT"))
		{
			// Each report code returns its own name, the same result the fallthrough at the end
			// would give.
			return "VBL00RPT";
		}
		else if(token.equals("QNT00RPT"))
		{
			return "QNT00RPT";
		}
		else if(token.equals("TOTAL_SS"))
		{
			return "TOTAL_SS";
		}
		else if(token.equals("READ_NRT"))
		{
			return "READ_NRT";
		}
		else if(token.equals("MATH_NRT"))
		{
			return "MATH_NRT";
		}
		else if(token.equals("SCIE_NRT"))
		{
			return "SCIE_NRT";
		}
		else if(token.equals("SOCI_NRT"))
		{
			return "SOCI_NRT";
		}
		else if(token.equals("ARTS_NRT"))
		{
			return "ARTS_NRT";
		}
		else if(token.equals("GENE_NRT"))
		{
			return "GENE_NRT";
		}
		else if(token.equals("current_items_number"))
		{
			return "2";
		}
		else if(token.equals("score_report"))
		{
			// A fixed HTML table of four domain rows, with NS in every count cell. The domain rows
			// alternate a grey background.
			return "<TABLE WIDTH=100%>\n" +
				"<TR><TD COLSPAN=3><HR></TD></TR>\n" +
				"<TR>\n" +
				"<TH ALIGN=LEFT>Preliminary Multiple-Choice Performance By Domain</TH>\n" +
				"<TH ALIGN=LEFT># Questions</TH>\n" +
				"<TH ALIGN=LEFT># Correct</TH>\n" +
				"</TR>\n" +
				"<TR><TD COLSPAN=3><HR></TD></TR>\n" +
				"<TR>\n" +
				"<TD ALIGN=LEFT><B>Total Scorable Multiple-Choice Questions</B></TD>\n" +
				"<TD ALIGN=CENTER><B>NS</B></TD>\n" +
				"<TD ALIGN=CENTER><B>NS</B></TD>\n" +
				"</TR>\n" +
				"<TR><TD COLSPAN=3><HR></TD></TR>\n" +
				"<TR>\n" +
				"<TD BGCOLOR=#AFAFAF  ALIGN=LEFT  >I. Designing Instruction and Assessment to Promote Student Learning</TD>\n" +
				"<TD BGCOLOR=#AFAFAF  ALIGN=CENTER>NS</TD>\n" +
				"<TD BGCOLOR=#AFAFAF  ALIGN=CENTER>NS</TD>\n" +
				"</TR>\n" +
				"<TR>\n" +
				"<TD ALIGN=LEFT  >II. Creating a Positive, Productive Classroom Environment</TD>\n" +
				"<TD ALIGN=CENTER>NS</TD>\n" +
				"<TD ALIGN=CENTER>NS</TD>\n" +
				"</TR>\n" +
				"<TR>\n" +
				"<TD BGCOLOR=#AFAFAF  ALIGN=LEFT  >III. Implementing Effective, Responsive Instruction and Assessment</TD>\n" +
				"<TD BGCOLOR=#AFAFAF  ALIGN=CENTER>NS</TD>\n" +
				"<TD BGCOLOR=#AFAFAF  ALIGN=CENTER>NS</TD>\n" +
				"</TR>\n" +
				"<TR>\n" +
				"<TD ALIGN=LEFT  >IV. Fulfilling Professional Roles and Responsibilities</TD>\n" +
				"<TD ALIGN=CENTER>NS</TD>\n" +
				"<TD ALIGN=CENTER>NS</TD>\n" +
				"</TR>\n" +
				"<TR><TD COLSPAN=3><HR></TD></TR>\n" +
				"</TABLE>";
		}
		// Unknown tokens come back unchanged; for example, "foo" returns "foo".
		return token;
	}

	public ToolbarView getToolbarView(ViewType arg0)
	{
		return this;
	}

	/**
	 * The help screen lists exactly the visible toolbar buttons. A ToolbarException is wrapped as
	 * a ControllerException that keeps the cause.
	 */
	public ToolbarElement[] getTestingToolsForHelpScreen() throws ControllerException
	{
		try
		{
			return getVisibleButtonsInGroup(null);
		}
		catch (ToolbarException e)
		{
			throw new ControllerException("Error ",e);
		}
	}

	public void responseChanged(String arg0, Response arg1) throws ControllerException
	{
	}

	public void flashElement(ToolbarElement arg0, int arg1) throws ToolbarException
	{
	}

	public void shutdown() throws ViewException
	{
	}

	public void startTransition() throws ViewException
	{
	}

	public void endTransition() throws ViewException
	{
	}

	public boolean isTransition()
	{
		return false;
	}

	/**
	 * A new anonymous object is built on each call. Its setters do nothing, so every property is
	 * fixed except isVoicingRequired.
	 */
	public ViewProperties getViewProperty()
	{
		return new ViewProperties () {
			public String getMonitorAllow(){return null;}
			public long getMonitorFrequency(){return 0l;}
			public String getMonitorKill(){return null;}
			public double getTimeMultiplier(){return 1.0d;}
			public boolean isFullScreen(){return false;}
			public boolean isKeyboardFilterActive(){return false;}
			public boolean isLocaleUS(){return false;}
			public boolean isTestMode(){return false;}
			public void setShowSilkModeGroup(boolean showSilkModeGroup){;}
			public boolean showSilkModeGroup(){return false;}
			public boolean isTimerPromptMode(){return false;}
			public void setFullScreen(boolean fullScreen){;}
			public void setShowStartupParameters(boolean showStartupParameters){;}
			public void setShowTestModeGroup(boolean showTestModeGroup){;}
			public void setTestMode(boolean testMode){;}
			public boolean showStartupParameters(){return false;}
			public boolean showTestModeGroup(){return false;}
			public String getProcessMonitorKillList(){return null;}
			public boolean isIMERequired(){return false;}
			public boolean isScreenMagnificationAllowed(){return false;}
			public boolean isColorFilteringAllowed(){return false;}
			public boolean isNavigationMenuRequired(){return false;}
			public boolean isVoicingRequired(){return voicingRequired;}
			public long getEssaySavePeriod(){return 20 * 1000;}
			@Override
			public boolean disableButtonsOnPopupDialogHide() 
			{
				// The only flag in this object that is hard-coded to true.
				return true;
			}
			
		};
	}

	public JComponent getComponent() throws ViewException
	{
		return null;
	}

	public ToolbarElement[] getButtonsInGroup(ToolbarElement arg0)
			throws ToolbarException
	{
		// Always an empty array, even though getVisibleButtonsInGroup does return buttons.
		return new ToolbarElement[]{};
	}

	public void resetLayoutOrderForGroup(ToolbarElement arg0,
			ToolbarElement[] arg1) throws ToolbarException
	{
	}

	public void setToolbarElementAttributes(ToolbarElementAttributes[] arg0)
			throws ToolbarException
	{
	}

	public ToolbarElement[] getVisibleButtonsInGroup(ToolbarElement arg0)
			throws ToolbarException
	{
		// The order of the adds below sets the order of buttons in the returned array; the group
		// argument is ignored.
		Vector elements = new Vector();
		if(helpToolBean.isQuitTest())
		{
			elements.add(ToolbarButton.TOOL_QUIT);
		}
		if(helpToolBean.isQuitWithSave())
		{
			elements.add(ToolbarButton.TOOL_SAVE);
		}
		if(helpToolBean.isExit())
		{
			elements.add(ToolbarButton.TOOL_EXIT);
		}
		if(helpToolBean.isTimer())
		{
			elements.add(ToolbarButton.TOOL_TIMER);
		}
		if(helpToolBean.isReview())
		{
			elements.add(ToolbarButton.TOOL_REVIEW);
		}
		if(helpToolBean.isMark())
		{
			elements.add(ToolbarButton.TOOL_CHECK);
		}
		if(helpToolBean.isErase())
		{
			elements.add(ToolbarButton.TOOL_ERASE);
		}
		if(helpToolBean.isCalculator())
		{
			elements.add(ToolbarButton.TOOL_CALCULATOR);
		}
		if(helpToolBean.isReference())
		{
			elements.add(ToolbarButton.TOOL_REFERENCE);
		}
		if(helpToolBean.isVolume())
		{
			elements.add(ToolbarButton.TOOL_VOLUME);
		}
		if(helpToolBean.isPlay())
		{
			elements.add(ToolbarButton.TOOL_PLAY);
		}
		if(helpToolBean.isPrevious())
		{
			elements.add(ToolbarButton.TOOL_PREVIOUS);
		}
		if(helpToolBean.isConfirm())
		{
			elements.add(ToolbarButton.TOOL_CONFIRM);
		}
		if(helpToolBean.isNext())
		{
			elements.add(ToolbarButton.TOOL_NEXT);
		}
		if(helpToolBean.isHelp())
		{
			elements.add(ToolbarButton.TOOL_HELP);
		}
                if(helpToolBean.isMyAnswer())
                {
                    elements.add(ToolbarButton.TOOL_VIEW_MY_ANSWER);
                }
                if(helpToolBean.isCorrectAnswer())
                {
                    elements.add(ToolbarButton.TOOL_VIEW_CORRECT_ANSWER);
                }
                // These two are appended after the optional buttons whatever the bean says, so the
                // result always has at least two entries. With every flag false it is
                // [TOOL_VIEW_QUESTION, TOOL_VIEW_TEXT].
                elements.add(ToolbarButton.TOOL_VIEW_QUESTION);
                elements.add(ToolbarButton.TOOL_VIEW_TEXT);
                
		// toArray copies into a typed array of exactly the collected size, so the cast to
		// ToolbarElement[] succeeds.
		return (ToolbarElement[]) elements.toArray(new ToolbarElement[elements.size()]);
	}

	public void setSelected(ToolbarElement arg0, boolean arg1)
			throws ToolbarException
	{
	}

	public boolean isSelected(ToolbarElement arg0) throws ToolbarException
	{
		return false;
	}

	public void setButtonsInGroupVisible(ToolbarElement arg0, boolean arg1)
			throws ToolbarException
	{
	}

	/**
	 * Enabling is passed to the frame, but isEnabled below does not ask the frame and always
	 * reports false.
	 */
	public void setEnabled(ToolbarElement element, boolean enabled)
			throws ToolbarException
	{
		displayerFrame.setEnabled(element, enabled);
	}

	public boolean isEnabled(ToolbarElement arg0) throws ToolbarException
	{
		return false;
	}

	public void setButtonsInGroupEnabled(ToolbarElement arg0, boolean arg1)
			throws ToolbarException
	{
	}

	/**
	 * Also the path displayTimerValue uses to write the clock text.
	 */
	public void setText(ToolbarElement element, String text)
			throws ToolbarException
	{
		displayerFrame.setText(element, text);
	}

	public void setIcon(ToolbarElement arg0, String arg1)
			throws ToolbarException
	{
	}

	public void setIcon(ToolbarElement arg0, String[] arg1)
			throws ToolbarException
	{
	}

	public void toggleVolumeControlDisplay() throws ToolbarException
	{
	}

	public void toggleADAControlDisplay() throws ToolbarException,
			ControllerException
	{
	}

	public void log(LogLevel arg0, String arg1)
	{
	}

	public void log(LogLevel arg0, String arg1, Throwable arg2)
	{
	}

	public void logToServer(String arg0) 
	{
		
	}

	public AudioServices getAudioServices()
	{
		return null;
	}

	public DumperServices getDumperServices()
	{
		return null;
	}

	/**
	 * If creation fails, the error is logged and a RuntimeException is thrown. The field stays
	 * null, so the next call tries again.
	 */
	public TTSEngine getTTSEngine()
	{
		if(ttsEngine == null)
		{
			try {
				ttsEngine = SapiTTSEngine.getSapiTTSEngine();
				return ttsEngine;
			} catch (TTSException e)
			{
				logger.info("error", e);
				throw new RuntimeException("Failed to initialize SAPI TTSEngine");
			}
		}
		return ttsEngine;
	}

	public void setIMEVisible(boolean arg0) throws ToolbarException
	{
		logger.info("SetIMEVisible " + arg0);		
	}

	public JMenu getNavigationMenu() throws ViewException
	{
		// The menu holds one Action whose methods do nothing and whose isEnabled returns false, so
		// choosing it has no effect.
		JMenu menu = new JMenu("Item Displayer Frame (Not Implemented)");
		menu.add(new Action(){

			public Object getValue(String arg0){return null;}
			public void putValue(String arg0, Object arg1){}
			public void setEnabled(boolean arg0){}
			public boolean isEnabled(){return false;}
			public void addPropertyChangeListener(PropertyChangeListener listener){}
			public void removePropertyChangeListener(PropertyChangeListener listener){}

			public void actionPerformed(ActionEvent event)
			{
			}
			
		});
		return menu;
	}

	public void setWindowPosition(int arg0, int arg1)
	{
	}

	/**
	 * Passed straight to the frame; getItemTokenValue uses this to load the examinee photo.
	 */
	public byte[] getData(String dataId)
	{
		return displayerFrame.getData(dataId);
	}

	/**
	 * Each call returns a new DataOutput with the fixed id "dummyID". Each getOutputStream call
	 * returns a fresh ByteArrayOutputStream, so this object keeps none of the written bytes.
	 */
	public DataOutput openDataOutput(DataFormat format){
		return new DataOutput(){

			public Object getDataId()
			{
				return "dummyID";
			}

			public OutputStream getOutputStream()
			{
				return new ByteArrayOutputStream();
			}	
		};
	}

	/**
	 * Formats the value with TimeElapsed.getTimeForDisplay and writes it into TIME_ELEMENT. A
	 * toolbar failure is logged and the value is still logged afterwards.
	 */
	private void displayTimerValue(long timerValue)
	{
		String timeVal = TimeElapsed.getTimeForDisplay(timerValue, true);
		try
		{
			setText(ToolbarControlImpl.TIME_ELEMENT, timeVal);	
		}
		catch(ToolbarException e)
		{
			logger.error("Error ",e);
		}
		logger.info("Timer value->" + timeVal);
	}

	/**
	 * Ticks are scaled by 1000 before formatting; for example, a tick of 90 is passed on as 90000.
	 */
	public void startItemTimer(int timerValue) throws ControllerException
	{
		IsetTimer.TimerUpdateListner timerListener = new IsetTimer.TimerUpdateListner() {
			public void timeUpdate(int time)
			{
				displayTimerValue(time * 1000);
				try {
					// Shown again on every tick, so the clock reappears even if something hid it
					// between ticks.
					displayerFrame.setVisible(ToolbarControlImpl.TIME_ELEMENT, true);
				}
				catch(ToolbarException e) {
					logger.debug("Error ", e);
				}
			}

			@Override
			public void timerCompleted() {
				try {
					// Hidden once the countdown completes; a failure is only logged at debug
					// level.
					displayerFrame.setVisible(ToolbarControlImpl.TIME_ELEMENT, false);
				}
				catch(ToolbarException e) {
					logger.debug("Error ", e);
				}
			}
		};

		// The timer is started before it is handed to the frame, so the first tick can arrive
		// before setTimerObject runs.
		itemTimer = new IsetTimer(timerValue, timerListener);
		itemTimer.startTimer();
		displayerFrame.setTimerObject(itemTimer);
	}
	
	public void setVisible(ToolbarElement element, boolean visible)
			throws ToolbarException
	{
		// Element visibility is passed to the frame, and isVisible below reads it back from the
		// frame.
		displayerFrame.setVisible(element, visible);
	}

	public boolean isVisible(ToolbarElement element) throws ToolbarException
	{
		return displayerFrame.isVisible(element);
	}

	/**
	 * Window-level visibility is not tracked: setVisible does nothing and isVisible always reports
	 * false.
	 */
	public void setVisible(boolean visible)
	{
	}

	public boolean isVisible()
	{
		return false;
	}

	public void fatalError(String message)
	{
		// Both overloads pass straight to the frame, which decides how the error is shown.
		displayerFrame.fatalError(message);
	}
	public void fatalError(String message, Throwable throwable)
	{
		displayerFrame.fatalError(message, throwable);
	}
	
	public LanguageToolbarController getLanguageToolbarController()
	{
		return null;
	}

	public void sendLogEventMessage(String arg0)
	{
	}
        
    public void setVoicingRequired(boolean voicingRequired)
    {
        // Takes effect through the ViewProperties returned by getViewProperty, which reads this
        // field on each call.
        this.voicingRequired = voicingRequired;
    }

	/**
	 * Unlike the one-argument overload, which logs, this one ignores both arguments.
	 */
	@Override
	public void setItemState(byte[] arg0, ArrayList<String> arg1) throws ControllerException {
	}
}
