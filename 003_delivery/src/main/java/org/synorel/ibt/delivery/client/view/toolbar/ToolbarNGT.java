/*
 * Builds the fixed-size toolbar panel of a Swing test delivery client and answers the toolbar
 * requests that the plugin interface defines. The constructor creates five sub-panels and lays
 * them out on a gradient GridBagLayout panel. Most of those sub-panels are Group instances bound
 * to ToolbarElement ids. The public methods then look groups and components up through
 * findComponent and change their visibility, enabled state, order or icons. The ADA control is
 * created on demand, either when the toolbar is shown with the navigation menu required or on
 * first use, and it is disposed at shutdown. The inner TimeElement owns the remaining-time label,
 * its Show/Hide buttons and menu items, and it can flash and voice the time.
 */
package org.synorel.ibt.delivery.client.view.toolbar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.synorel.ibt.delivery.common.view.AdvancedAction;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.plugin.client.ControllerException;
import org.synorel.ibt.plugin.client.DataServices;
import org.synorel.ibt.plugin.client.LogLevel;
import org.synorel.ibt.plugin.client.ToolbarController;
import org.synorel.ibt.plugin.client.ToolbarElement;
import org.synorel.ibt.plugin.client.ToolbarException;
import org.synorel.ibt.plugin.client.UtilityServices;
import org.synorel.ibt.plugin.client.ViewException;
import org.synorel.speech.base.TTSException;
import org.synorel.speech.base.util.SpeechNavigatorManager;
import org.synorel.util.gui.GradientPanel;
import org.synorel.util.gui.screenPainter.ScreenHandler;
import org.synorel.util.statistics.TimeElapsed;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*************************************************************************
 * The <code>ToolbarNGT</code> provides an implementation of a toolbar.
 *************************************************************************/
public final class ToolbarNGT extends ToolbarHelper {

	/**
	 * Only used for debug traces when the SET_LEADER element's visibility is changed in
	 * setVisible(ToolbarElement, boolean).
	 */
	private static final Logger LOG = LoggerFactory.getLogger(ToolbarNGT.class);

	/**
	 * Applied as preferred, minimum and maximum size of the root panel, so the surrounding layout
	 * can neither stretch nor shrink the 1024 by 82 pixel toolbar.
	 */
	private static final Dimension TOOLBAR_SIZE = new Dimension(1024,82); 
	/**
	 * The list of ToolbarButtons used by the help group. This list is used
	 * to indicate which buttons should be included in the help group and
	 * possibly other contexts. This array does not show the current order.
	 * To get the current order use the getButtonsInGroup() method.
	 */
	static final ToolbarButton[] HELP_BUTTONS = {
		ToolbarButton.DIRECTION_TESTING_TOOL, 
		ToolbarButton.DIRECTION_HOW_TO_ANSWER,
		ToolbarButton.DIRECTION_HOW_TO_SCROLL,
		ToolbarButton.DIRECTION_GENERAL,
		ToolbarButton.DIRECTION_SECTION,
		ToolbarButton.DIRECTION_QUESTION,
		ToolbarButton.DIRECTION_ITEM_SET,
		ToolbarButton.DIRECTION_MORE_INFORMATION
	};


	
	/**
	 * rootPanel is the parent for this component.  In other words all
	 * components of the toolbar are housed in this rootPanel attribute.
	 */
	private JPanel rootPanel;

	/**
	 * ADA options.
	 */
	private ADAControl adaControl; 


	/**------------------------------------------------------------------
	 * Creates an instance of <code>ToolbarNGT</code> with the current ToolbarController.
	 * 
	 * @throws ToolbarException
	 */
	public ToolbarNGT(final ToolbarController toolbarController, 
					  final UtilityServices utilityServices, 
					  final DataServices dataServices, 
					  final Font defaultButtonFont,
					  final Font defaultLabelFont, 
					  final Font defaultRadioFont, 
					  final Font defaultFlipperFont, 
					  final Font defaultComboFont,
					  final Color color1, 
					  final Color color2, 
					  final Color dashColor1,
					  final Color dashColor2) 
	throws ToolbarException
	{
		// The helper is initialised first because every panel builder below relies on its
		// services, font accessors and shadow setting.
		super(toolbarController, 
			  utilityServices,
			  dataServices, 
			  defaultButtonFont, 
			  defaultLabelFont, 
			  defaultRadioFont, 
			  defaultFlipperFont,
			  defaultComboFont, 
			  color1, 
			  color2, 
			  dashColor1, 
			  dashColor2);

		// GridBagLayout is needed because several sub-panels share grid cells and are separated
		// only by their anchors.
		rootPanel = new GradientPanel(new GridBagLayout(), color1, color2);
		rootPanel.setPreferredSize(TOOLBAR_SIZE);  
		rootPanel.setMaximumSize(TOOLBAR_SIZE);
		rootPanel.setMinimumSize(TOOLBAR_SIZE);

		// The builders pass this toolbar into each Group, and the variable named logoPanel
		// actually receives the time group from createTimePanel.
		JPanel leftPanel =    createLeftPanel();
		JPanel centerPanel =  createInfoPanel();
		JPanel rightPanel =   createToolsPanel();
		JPanel verticalPanel= createControlsPanel();
		JPanel logoPanel =    createTimePanel();

		// Row 0: the left panel spans columns 0 and 1 and takes all extra horizontal space
		// (weightx 1.0), so the right panel in columns 2 and 3 is pushed against the NORTHEAST
		// edge.
		rootPanel.add(leftPanel, 
					  new GridBagConstraints(0,0,2,1,1.0,1.0,
											 GridBagConstraints.NORTHWEST,
											 GridBagConstraints.NONE,
											 new Insets(0,0,0,0),0,0));
		rootPanel.add(rightPanel, 
					  new GridBagConstraints(2,0,2,1,0.0,1.0,
											 GridBagConstraints.NORTHEAST,
											 GridBagConstraints.NONE,
											 new Insets(0,0,0,0),0,0));
		// The controls panel spans rows 0 and 1 of column 0 and so overlaps the left panel's cell.
		// The SOUTHWEST anchor puts it at the bottom-left while the test name sits at the
		// top-left.
		rootPanel.add(verticalPanel,
					  new GridBagConstraints(0,0,1,2,0.0,0.0,
											 GridBagConstraints.SOUTHWEST,
											 GridBagConstraints.NONE,
											 new Insets(0,0,0,0),0,0));
		// Row 1 spans all four columns and is anchored SOUTH, so the question and help groups sit
		// centred on the bottom edge.
		rootPanel.add(centerPanel, 
					  new GridBagConstraints(0,1,4,1,1.0,0.0,
											 GridBagConstraints.SOUTH,
											 GridBagConstraints.NONE,
											 new Insets(0,0,0,0),0,0));
		// The time group overlaps columns 2 and 3 of row 1 and is pinned to the bottom-right
		// corner by the SOUTHEAST anchor.
		rootPanel.add(logoPanel, 
					  new GridBagConstraints(2,1,2,1,0.0,0.0,
											 GridBagConstraints.SOUTHEAST,
											 GridBagConstraints.NONE, 
											 new Insets(0,0,0,0),0,0));
		
		// This runs only after all sub-panels are in rootPanel, because addWhereAmIItem searches
		// getPanel() for the test, section and question labels.
		if (getUtilityServices().getViewProperty().isNavigationMenuRequired()) {
			addWhereAmIItem();
		}
		
		
	}
	
	/**------------------------------------------------------------------
	 * Returns the panel that houses all components of the toolbar.
	 * 
	 * @return the root panel
	 */
	@Override
	JPanel getPanel() {
		return rootPanel;
	}

	/**------------------------------------------------------------------
	 * When the toolbar is visible and the navigation menu is required we are
	 * required to force creation of the ADA options, so that the menu exists.
	 * 
	 * @param visible
	 */
	@Override
	public void setVisible(boolean visible) {
		// The ADA control is created here, after the toolbar is shown, rather than in the
		// constructor, because createAdaControl needs the window that contains the options button.
		// The null check makes the forced creation happen at most once. A failure goes to
		// fatalError because this override cannot throw ToolbarException.
		super.setVisible(visible);

		if (visible && 
			getUtilityServices().getViewProperty().isNavigationMenuRequired() && 
			adaControl == null) {

			getUtilityServices().log(LogLevel.DEBUG, "Forcing creation of ADA control panel now");

			try {
				adaControl = createAdaControl();
			} catch (ToolbarException e) {
				getUtilityServices().fatalError("Error forcing creation of ADA control panel", e);
			}
		}
	}

	@Override
	public void shutdown() throws ViewException {
		// Each cleanup step is guarded separately so that a failure in one still lets the later
		// steps run.
		super.shutdown();

		if (adaControl != null) {
			try {
				// A failed dispose is only logged at INFO level, so ADA deactivation and panel
				// cleanup still happen.
				adaControl.dispose();
			} catch (Throwable t) {
				getUtilityServices().log(LogLevel.INFO, "Failed to cleanup ADA control", t);
			}
		}

		try {
			// Any Throwable from deactivating ADA support is ignored so that the root panel is
			// still emptied.
			ADAActionHandlerFactory.getInstance().deactivateADASupport();
		} catch (Throwable t) {
		}

		// After this, getPanel() returns null. The null guard keeps a second shutdown call from
		// failing at this step.
		if (rootPanel != null) {
			rootPanel.removeAll();
			rootPanel = null;
		}	  
	}

	/**------------------------------------------------------------------
	 * Method to create the left side panel
	 *
	 * @return the definition of the left side panel
	 */
	private JPanel createLeftPanel() throws ToolbarException {
		// A BorderLayout places everything in its WEST slot, inside a left-aligned FlowLayout that
		// holds the test name panel followed by a second panel that is added empty.
		JPanel leftPanel = new JPanel(new BorderLayout(10,2));
		leftPanel.setOpaque(false);

		JPanel placeholderPanel1 = createTestNamePanel();
		JPanel placeholderPanel2 = new JPanel(new BorderLayout(2,2));
		placeholderPanel2.setOpaque(false);

		FlowLayout layout = new FlowLayout(FlowLayout.LEFT);
		JPanel wrapPanel = new JPanel(layout);
		wrapPanel.setOpaque(false);
		wrapPanel.add(placeholderPanel1);
		wrapPanel.add(placeholderPanel2);
		leftPanel.add(wrapPanel,BorderLayout.WEST);

		return leftPanel;
	}

	/**------------------------------------------------------------------
	 * Method to create the right side panel
	 *
	 * @return the definition of the tools panel
	 */
	private JPanel createToolsPanel() throws ToolbarException {
		// The JPanel default FlowLayout lines the groups up in this order: directions, message
		// tools, testing tools.
		JPanel rightPanel = new JPanel();
		rightPanel.setOpaque(false);
		rightPanel.add(createDirectionsGroup());
		rightPanel.add(createMessageToolsGroup());
		rightPanel.add(createTestingToolsGroup());
		rightPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		return rightPanel;
	}

	/**------------------------------------------------------------------
	 * Method to create the vertical side panel
	 *
	 * @return the panel holding the logo, ADA and test mode controls
	 */
	private JPanel createControlsPanel() throws ToolbarException {
		// The logo and ADA groups are always present. The test mode group is added only when the
		// view property asks for it.
		JPanel verticalPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		verticalPanel.setOpaque(false);
		verticalPanel.add(createLogoPanel());
		verticalPanel.add(createAdaPanel());

		if (getUtilityServices().getViewProperty().showTestModeGroup()) {
			verticalPanel.add(createTestModePanel());
		}

		return verticalPanel;
	}

	/**
	 * The question group and the help toggles sit side by side with no gaps.
	 */
	private JPanel createInfoPanel() throws ToolbarException {
		JPanel centerPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,0,0));
		centerPanel.setOpaque(false);
		centerPanel.add(createQuestionPanel());
		centerPanel.add(createHelpGroup());
		return centerPanel;
	}

	/**------------------------------------------------------------------
	 * Method to create the time panel
	 *
	 * @return the definition of the time panel
	 */
	private JPanel createTimePanel() throws ToolbarException {
		return createTimeGroup();
	}

	/**------------------------------------------------------------------
	 * Creates the tools group.
	 * 
	 * @return a group object for the testing tools
	 * @throws ToolbarException
	 */
	private Group createTestingToolsGroup() throws ToolbarException {
		// The score label is added first as a named element, then each tool button is registered
		// in the group by its ToolbarButton id, in the order listed here.
		Group testingTools = new Group(this, ToolbarButton.GROUP_TESTING_TOOLS);

		// create the element labelled Points
		testingTools.addNamedElement(createLabel(getSecondaryFont(),ToolbarButton.ELEMENT_SCORE, isShadowsEnabled()));

		testingTools.addButton(ToolbarButton.TOOL_VIEW_CORRECT_ANSWER);
		testingTools.addButton(ToolbarButton.TOOL_VIEW_MY_ANSWER);
		testingTools.addButton(ToolbarButton.TOOL_VIEW_CH_SIMPLIFIED);
		testingTools.addButton(ToolbarButton.TOOL_VIEW_CH_TRADITIONAL);
		testingTools.addButton(ToolbarButton.TOOL_VIEW_TEXT);   
		testingTools.addButton(ToolbarButton.TOOL_VIEW_QUESTION);
		testingTools.addButton(ToolbarButton.TOOL_QUIT);
		testingTools.addButton(ToolbarButton.TOOL_QUIT_WITH_SAVE);
		testingTools.addButton(ToolbarButton.TOOL_SAVE);
		testingTools.addButton(ToolbarButton.TOOL_EXIT);

		testingTools.addButton(ToolbarButton.TOOL_TIMER);

		testingTools.addButton(ToolbarButton.TOOL_REVIEW);

		testingTools.addButton(ToolbarButton.TOOL_MARK);
		testingTools.addButton(ToolbarButton.TOOL_CHECK);
		testingTools.addButton(ToolbarButton.TOOL_ERASE);
		testingTools.addButton(ToolbarButton.TOOL_CALCULATOR);

		testingTools.addButton(ToolbarButton.TOOL_REFERENCE);
		testingTools.addButton(ToolbarButton.TOOL_VOLUME);
		testingTools.addButton(ToolbarButton.TOOL_PLAY);
		testingTools.addButton(ToolbarButton.TOOL_HELP);
		testingTools.addButton(ToolbarButton.TOOL_PREVIOUS);
		testingTools.addButton(ToolbarButton.TOOL_CONFIRM);
		testingTools.addButton(ToolbarButton.TOOL_NEXT);
		testingTools.setAlignmentX(Component.LEFT_ALIGNMENT);
		return testingTools;
	}

	private Group createMessageToolsGroup() throws ToolbarException {
		// This group holds the dialog-response buttons, plus the review and directions return
		// buttons, GIS_DISMISS and SET_LEADER. SET_LEADER is the element whose visibility changes
		// are traced in setVisible.
		Group messageToolsGroup = new Group(this, ToolbarButton.GROUP_MESSAGE_TOOLS);

		messageToolsGroup.addButton(ToolbarButton.BTN_ID_BAD);
		messageToolsGroup.addButton(ToolbarButton.BTN_ID_RET_TO_DIR);
		messageToolsGroup.addButton(ToolbarButton.BTN_ID_RET_TO_WHERE);
		messageToolsGroup.addButton(ToolbarButton.BTN_ID_REVIEW);
		messageToolsGroup.addButton(ToolbarButton.BTN_ID_PROCEED);
		messageToolsGroup.addButton(ToolbarButton.BTN_ID_EXIT_SEC);
		messageToolsGroup.addButton(ToolbarButton.BTN_ID_QUIT_TST);
		messageToolsGroup.addButton(ToolbarButton.BTN_ID_RET_TO_QUEST);
		messageToolsGroup.addButton(ToolbarButton.BTN_ID_NEXT_QUEST);
		messageToolsGroup.addButton(ToolbarButton.BTN_ID_PROCEED_NO_PAUSE);
		messageToolsGroup.addButton(ToolbarButton.BTN_ID_YES_BRK);
		messageToolsGroup.addButton(ToolbarButton.BTN_ID_NO_CONTINUE);
		messageToolsGroup.addButton(ToolbarButton.BTN_ID_INFO_CORRECT);
		messageToolsGroup.addButton(ToolbarButton.BTN_ID_SAVE);
		messageToolsGroup.addButton(ToolbarButton.BTN_ID_REPLACE);
		messageToolsGroup.addButton(ToolbarButton.BTN_ID_ENTER);
		messageToolsGroup.addButton(ToolbarButton.BTN_ID_REPORT_SCR);
		messageToolsGroup.addButton(ToolbarButton.BTN_ID_CANCEL_SCR);
		messageToolsGroup.addButton(ToolbarButton.BTN_ID_RECORD_ANSW); 
		messageToolsGroup.addButton(ToolbarButton.BTN_ID_NOT_RECORD_ANSW); 
		messageToolsGroup.addButton(ToolbarButton.BTN_ID_EXT_RET_LATER); 
		messageToolsGroup.addButton(ToolbarButton.BTN_ID_EXIT);
		messageToolsGroup.addButton(ToolbarButton.BTN_ID_SKIP_ALL);
		messageToolsGroup.addButton(ToolbarButton.BTN_ID_VIEW);
		messageToolsGroup.addButton(ToolbarButton.BTN_ID_YES);
		messageToolsGroup.addButton(ToolbarButton.BTN_ID_NO);
		messageToolsGroup.addButton(ToolbarButton.BTN_ID_TYPE_ON_COMP);
		messageToolsGroup.addButton(ToolbarButton.BTN_ID_HNDWRT_ANSW);
		messageToolsGroup.addButton(ToolbarButton.BTN_ID_CANCEL_BRK);
		messageToolsGroup.addButton(ToolbarButton.BTN_ID_REMAIN_INROOM);
		messageToolsGroup.addButton(ToolbarButton.BTN_ID_LEAVE_ROOM);
		messageToolsGroup.addButton(ToolbarButton.BTN_ID_END_BRK);

		messageToolsGroup.addButton(ToolbarButton.REVIEW_RETURN_TO_WHERE_I_WAS);
		messageToolsGroup.addButton(ToolbarButton.REVIEW_GOTO_QUESTION);
		messageToolsGroup.addButton(ToolbarButton.DIRECTION_RETURN_TO_WHERE_I_WAS);
		messageToolsGroup.addButton(ToolbarButton.GIS_DISMISS);
		messageToolsGroup.addButton(ToolbarButton.SET_LEADER);
		return messageToolsGroup;
	}

	/**------------------------------------------------------------------
	 * Creates the global directions group.
	 * 
	 * @return a group object for the global directions group
	 * @throws ToolbarException
	 */
	private Group createDirectionsGroup() throws ToolbarException {
		// This group holds a single button, the one that dismisses directions.
		Group directions = new Group(this, ToolbarButton.GROUP_DIRECTIONS);
		directions.addButton(ToolbarButton.DIRECTION_DISMISS);
		return directions;
	}

	/**------------------------------------------------------------------
	 * Creates the time group.
	 * 
	 * @return a group object holding a TimeElement
	 * @throws ToolbarException
	 */
	private Group createTimeGroup() throws ToolbarException {
		// The TimeElement is registered under ELEMENT_TIME. flashElement relies on the component
		// found for its element being this TimeElement. The shadow setting is passed as
		// TimeElement's constructor flag and is forwarded to createLabel.
		Group time = new Group(this, ToolbarButton.GROUP_TIME, true);

		TimeElement timeElement = new TimeElement(isShadowsEnabled());

		timeElement.setOpaque(false);
		time.add(ToolbarButton.ELEMENT_TIME, timeElement);

		time.setOpaque(false);
		return time;
	}

	/**------------------------------------------------------------------
	 * Method to create the logo panel
	 *
	 * @return the definition of the logo panel
	 */
	private JPanel createLogoPanel() throws ToolbarException {

		// The label carries ELEMENT_LOGO's string as its name and has no icon here. An icon
		// arrives later through setIcon, which uses only the normal icon for labels.
		JLabel logoLabel = new JLabel();
		logoLabel.setName("" + ToolbarButton.ELEMENT_LOGO.toString());

		Group logoGroup = new Group(this,ToolbarButton.GROUP_LOGO,false );

		logoGroup.addNamedElement(logoLabel);
		logoGroup.setOpaque(false);
		return logoGroup;
	}

	/**------------------------------------------------------------------
	 * Method to create the question panel
	 *
	 * @return the definition of the question panel
	 */
	private JPanel createQuestionPanel() throws ToolbarException {
		// The question label uses the secondary font. It is wrapped in a centred FlowLayout with a
		// 1 pixel horizontal and 3 pixel vertical gap.
		Group questionGroup = new Group(this,ToolbarButton.GROUP_QUESTION,false);
		questionGroup.addNamedElement(createLabel(getSecondaryFont(),ToolbarButton.ELEMENT_QUESTION, isShadowsEnabled()));
		JPanel questionPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,1,3));
		questionPanel.setOpaque(false);
		questionPanel.add(questionGroup);
		return questionPanel;
	}

	/**------------------------------------------------------------------
	 * Creates the help group.
	 * 
	 * @return a group object with all of the buttons specified for the help group
	 * @throws ToolbarException
	 */
	private  Group createHelpGroup() throws ToolbarException {
		// Each help button becomes a toggle in its own GridBag column i on row 0, in HELP_BUTTONS
		// order. For example, DIRECTION_GENERAL lands in column 3. resetLayoutOrderForGroup
		// rebuilds the group the same way with a caller-given order.
		Group help = new Group(this, ToolbarButton.GROUP_HELP);

		for (int i = 0; i < HELP_BUTTONS.length; i++) {
			help.addToggle(HELP_BUTTONS[i], new GridBagConstraints(i,0,1,1,0.0,0.0,
																   GridBagConstraints.SOUTH, 
																   GridBagConstraints.NONE,
																   new Insets(0,0,0,0),0,0));
		}

		return help;
	}

	/**------------------------------------------------------------------
	 * Creates the test name and section panel.
	 * 
	 * @return a panel with the test name and test section groups
	 * @throws ToolbarException
	 */
	private  JPanel createTestNamePanel() throws ToolbarException {
		// The test name goes WEST and the section goes CENTER of a BorderLayout. Both labels are
		// left-aligned in the primary font.
		JPanel testNamePanel = new JPanel(new BorderLayout(4,1));
		testNamePanel.setOpaque(false);

		Group testName = new Group(this, ToolbarButton.GROUP_TEST_NAME, false);
		JLabel testNameLabel = createLabel(getPrimaryFont(), ToolbarButton.ELEMENT_TEST, isShadowsEnabled());
		testNameLabel.setHorizontalAlignment(JLabel.LEFT);
		testName.addNamedElement(testNameLabel);

		Group testSection = new Group(this, ToolbarButton.GROUP_TEST_SECTION, false);
		JLabel testSectionLabel = createLabel(getPrimaryFont(), ToolbarButton.ELEMENT_TEST_SECTION, isShadowsEnabled());
		testSectionLabel.setHorizontalAlignment(JLabel.LEFT);
		testSection.addNamedElement(testSectionLabel);

		testNamePanel.add(testName,BorderLayout.WEST);
		testNamePanel.add(testSection,BorderLayout.CENTER);

		return testNamePanel;
	}

	/**------------------------------------------------------------------
	 * Creates the ADA group with the break and options buttons.
	 * 
	 * @return a group object for the ADA buttons
	 * @throws ToolbarException
	 */
	private JPanel createAdaPanel() throws ToolbarException {
		// createAdaControl later looks up these two buttons by element and reuses their actions
		// for the ADA menu, so this group must exist first.
		Group adaGroup = new Group(this, ToolbarButton.GROUP_ADA, false);
		adaGroup.addButton(ToolbarButton.ADA_BREAK);
		adaGroup.addButton(ToolbarButton.ADA_OPTIONS);
		return adaGroup;
	}

	private Group createTestModePanel() throws ToolbarException
	{
		// One GridBagConstraints object is moved between calls. Row 0 holds show-info, exit and
		// next at gridx 0, 1 and 2. Row 1 holds set-response and invoke-AO at gridx 0 and 1.
		Group testMode = new Group(this, ToolbarButton.GROUP_TEST_MODE, false);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0; gbc.gridy = 0;
		testMode.addTestButton(ToolbarButton.TEST_SHOW_INFO, gbc);	
		gbc.gridx++;
		testMode.addTestButton(ToolbarButton.TEST_TOOL_EXIT, gbc);
		gbc.gridx++;
		testMode.addTestButton(ToolbarButton.TEST_TOOL_NEXT, gbc);

		gbc.gridx = 0;
		gbc.gridy++;
		testMode.addTestButton(ToolbarButton.TEST_TOOL_SET_RESPONSE, gbc);	
		gbc.gridx++;
		testMode.addTestButton(ToolbarButton.TEST_TOOL_INVOKE_AO, gbc);


		// The first three test buttons are always made visible. The other two follow the
		// showSilkModeGroup view property.
		testMode.setVisible(ToolbarButton.TEST_SHOW_INFO, true);
		testMode.setVisible(ToolbarButton.TEST_TOOL_EXIT, true);
		testMode.setVisible(ToolbarButton.TEST_TOOL_NEXT, true);

		if( getUtilityServices().getViewProperty().showSilkModeGroup() )
		{
			testMode.setVisible(ToolbarButton.TEST_TOOL_SET_RESPONSE, true);
			testMode.setVisible(ToolbarButton.TEST_TOOL_INVOKE_AO, true);
		}
		else {
			testMode.setVisible(ToolbarButton.TEST_TOOL_SET_RESPONSE, false);
			testMode.setVisible(ToolbarButton.TEST_TOOL_INVOKE_AO, false);
		}

		return testMode;
	}

	@Override
	public ToolbarElement[] getButtonsInGroup(ToolbarElement groupId) throws ToolbarException  {
		// groupId must resolve to a Group; any other component type fails the cast with a
		// ClassCastException.
		return ((Group) findComponent(groupId)).getButtonsInGroup();  
	}

	/**
	 * For groups that can change the order of their buttons, this method 
	 * allows the consumer to reset the order for the buttons accoring to the 
	 * specified button order. Only GROUP_HELP is supported.
	 *
	 *
	 * @param groupId
	 * @param buttonOrder
	 * @throws ToolbarException if an argument is null, if the groupId is not GROUP_HELP,
	 * or if the buttonOrder contains an element that is not a help button.
	 */
	@Override
	public void resetLayoutOrderForGroup(ToolbarElement groupId,
										 ToolbarElement[] buttonOrder) throws ToolbarException {
		// All arguments and entries are checked before the group is touched, so a rejected call
		// leaves the existing help layout as it was.
		if (groupId == null)  {
			throw new ToolbarException("groupId cannot be null in resetLayoutOrderForGroup"); 
		}
		if (buttonOrder == null)  {
			throw new ToolbarException("buttonOrder cannot be null in resetLayoutOrderForGroup"); 
		}
		if (groupId != ToolbarButton.GROUP_HELP) {
			throw new ToolbarException("resetLayoutOrderForGroup is currently only " +  
			" supported for GROUP_HELP"); 	
		}

		// buttonOrder need not list every help button. A help button left out is not added back
		// after removeAll, so it disappears from the group.
		for (ToolbarElement element : buttonOrder) {


			boolean found = false;
			for (ToolbarButton helpBtn : HELP_BUTTONS) {
				// Matching is by id rather than by identity, so any element whose id equals a help
				// button's id is accepted.
				if (element.getId() == helpBtn.getId() )  {
					found = true; 
					break;	
				}
			}

			if (!found) { 
				throw new ToolbarException("ToolbarElement "+element+" is not a valid help button");
			}
		}

		// The group's components and its help submenu entries are cleared before rebuilding, so
		// the old toggles and menu items do not remain next to the new ones.
		Group group = (Group) findComponent((ToolbarElement) ToolbarButton.GROUP_HELP);
		group.removeAll();
		clearSubMenu(ToolbarButton.GROUP_HELP);

		for (int i=0; i<buttonOrder.length; i++) {

			// The element's existing action is dropped before the toggle is added again. Column i
			// follows the new order: for example, {DIRECTION_QUESTION, DIRECTION_GENERAL} puts
			// QUESTION at gridx 0 and GENERAL at gridx 1.
			removeAction(buttonOrder[i]);

			group.addToggle((ToolbarButton) buttonOrder[i], 
							new GridBagConstraints(i, 0, 1, 1, 0.0, 0.0,
												   GridBagConstraints.SOUTH, 
												   GridBagConstraints.NONE,
												   new Insets(0,0,0,0),0,0));
		}	
	}   

	/**
	 * The enabled and visible bulk setters below act on every button of the group found for
	 * groupId. A non-Group component fails the cast.
	 */
	@Override
	public void setButtonsInGroupVisible(ToolbarElement groupId, boolean show) throws ToolbarException  {
		((Group) findComponent(groupId)).setVisibleAllButtons(show);  
	}

	@Override
	public void setButtonsInGroupEnabled(ToolbarElement groupId, boolean enable) throws ToolbarException  {
		( (Group) findComponent(groupId) ).setEnabledAllButtons(enable) ;  
	}

	@Override
	public ToolbarElement[] getVisibleButtonsInGroup(ToolbarElement groupId) throws ToolbarException  {
		// This keeps the group's own button order and filters it through the toolbar's isVisible
		// check. It returns an empty array when no button is visible.
		ToolbarButton[] buttons = ( (Group) findComponent(groupId) ).getButtonsInGroup();

		ArrayList list = new ArrayList();

		for (ToolbarButton button : buttons)  {
			if (this.isVisible(button))  {
				list.add(button); 
			}
		}

		ToolbarElement res[] = new ToolbarElement[list.size()];

		return (ToolbarElement[]) list.toArray(res);
	}

	@Override
	public void setVisible(ToolbarElement element, boolean show) throws ToolbarException  {
								       
		 // locate the group that holds the component
		 Component component = findComponent(element);
		 
		 // The loop climbs the parent chain from the element's component to the nearest Group. If
		 // the element is itself a group, the loop ends at once. It throws if the top of the
		 // hierarchy is reached without finding one.
		 while ( ! ( component instanceof Group) ) {
			 component = component.getParent();	

			 if (component == null) {
				 throw new ToolbarException("Could not locate the group for the component " + element); 
			 }
		 }
		 
		 Group group = (Group) component;

		 // These debug traces are emitted only for the SET_LEADER element.
		 if (element.getId() == ToolbarButton.SET_LEADER.getId()
			 
		 )  {
			 LOG.debug("ToolbarNGT.setVisible() (id = {} ): found group", element.getId());
		 }
		 
		 try {	

			// The element is matched to the group by comparing its string form with the group's
			// component name. A match means the whole group is shown or hidden. Otherwise the
			// group changes just that member.
			if (("" + element).equals(group.getName())) {
			// the element is the group itself
			
				if (element.getId() == ToolbarButton.SET_LEADER.getId())  {
					LOG.debug("ToolbarNGT.setVisible() (id = {} ): this is a group - " +
								  "setting visibility to {} ", element.getId(), show);
				}
				group.setVisible(show); 
			}
			else {
				try {
					if (element.getId() == ToolbarButton.SET_LEADER.getId()) {
						LOG.debug("ToolbarNGT.setVisible() (id = {} ): " +
										  "calling set visible on the group", element.getId());
					}
					
					
					// A failure here goes to fatalError instead of being thrown to the caller. The
					// outer catch does the same for any other exception.
					group.setVisible(element, show);  
					
				} catch (ToolbarException e) {
					getUtilityServices().fatalError("Failed working the toolbar.", e);
				}
			}

		}
		catch (Exception e) {
			getUtilityServices().fatalError("Failed to set visibility on a component", e);
		}
	 }


	/** {@inheritDoc} */
	@Override
	protected VolumeControl createVolumeControl() throws ToolbarException, ControllerException {

		// The volume control is built against the TOOL_VOLUME button and the window holding it. A
		// JFrame selects the frame constructor, and any other window is cast to JDialog.
		Component comp = findComponent((ToolbarElement)ToolbarButton.TOOL_VOLUME);
		Window w = SwingUtilities.windowForComponent(comp);
		if (w instanceof JFrame) {
			return new VolumeControl(this, getUtilityServices(), comp, 
									 (JFrame)w);
		}
		else {
			return new VolumeControl(this, getUtilityServices(), comp, 
									 (JDialog)w);
		}
	}

	@Override
	public void toggleADAControlDisplay()  throws ToolbarException, ControllerException {
		// The ADA control is created on first use through getAdaControl.
		getAdaControl().toggle();
	}

	/**
	 * This shares the adaControl field with setVisible and shutdown, so whichever path runs first
	 * creates the single control that the others reuse.
	 */
	private ADAControl getAdaControl() throws ToolbarException {
		if (this.adaControl == null) {
			this.adaControl = createAdaControl();
		}

		return this.adaControl;
	}


	/**
	 * Both callers in this class check that adaControl is null first, so this normally runs once
	 * per toolbar. Each run builds a new control and new ADA menu entries.
	 */
	protected ADAControl createAdaControl() throws ToolbarException {

		ADAControl control = null;

		AbstractButton breakButton =  (AbstractButton) 
		findComponent((ToolbarElement)ToolbarButton.ADA_BREAK); 

		AbstractButton optionsButton = (AbstractButton) 
		findComponent((ToolbarElement)ToolbarButton.ADA_OPTIONS);

		// The options button's window decides which ADAControl constructor is used. As in
		// createVolumeControl, anything that is not a JFrame is cast to JDialog.
		Window w = SwingUtilities.windowForComponent(optionsButton);

		if (w instanceof JFrame) {
			control = new ADAControl(this, (JFrame) w, optionsButton);
		}
		else {
			control = new ADAControl(this,  (JDialog) w, optionsButton );
		}

		// This builds the ADA menu under GROUP_ADA. Its Break item shares the break button's
		// action, and its Options submenu shares the options button's action.
		AdvancedAction adaMenuAction = new AdvancedAction();
		adaMenuAction.putValue(Action.NAME, ToolbarButton.GROUP_ADA.getText());

		JMenu menu = createMenu(ToolbarButton.GROUP_ADA, adaMenuAction);
		addMenuItem(ToolbarButton.GROUP_ADA, menu);

		// associate the Break Menu Item with the button
		JMenuItem item  = createMenuItem(ToolbarButton.ADA_BREAK, (AdvancedAction)breakButton.getAction());
		addSubMenuItem(ToolbarButton.GROUP_ADA,
		  ToolbarButton.ADA_BREAK, item);

		// associate the Options submenu with the ADAControl
		JMenu subMenu = createMenu(ToolbarButton.ADA_OPTIONS, (AdvancedAction)optionsButton.getAction());

		addSubMenuItem(ToolbarButton.GROUP_ADA, ToolbarButton.ADA_OPTIONS, subMenu);


		// The control fills the Options submenu with navigation entries and keyboard shortcuts, so
		// the submenu must already be registered under GROUP_ADA.
		control.setupNavigationSubMenuAndKeyboardShortcuts(subMenu);

		// The menu is explicitly shown and enabled only when the options button is visible.
		// Otherwise it keeps whatever state createMenu gave it.
		if (optionsButton.isVisible()) {
			menu.setVisible(true);
			menu.setEnabled(true);
		}

		return control;
	}

	@Override
	public void flashElement(ToolbarElement element, int times) throws ToolbarException {

		// The element must resolve to a TimeElement. A wrong type or any failure during flash is
		// wrapped in a ToolbarException.
		Component component = findComponent(element);
		try {
			((TimeElement)component).flash();
		}
		catch (Exception e) {
			throw new ToolbarException("Failed to flash component " + element,e);
		}

	}

	/** Sets the icons of a toolbar element.
	 *
	 * @param element the element we want to change
	 * @param icons the String array of icons to change. Order of icons should be icon, pressed, mouseover, 
	 * disabled.  You can see that for JButtons the last three can be null, for Labels only the first is used.
	 */
	@Override
	public void setIcon(ToolbarElement element, String icons[]) throws ToolbarException  {

		// A null icons array leaves the element unchanged.
		if (icons==null) return;

		// The volume slider and its knob take only the normal icon, read by name through
		// DataServices and passed to the helper's slider setters.
		if (element.getId() == ToolbarButton.VOLUME_SLIDER.getId()) {

			byte array[] = getDataServices().getData(icons[ICON_NORM]);

			setSliderIcon(new ImageIcon(array)); 

		}
		else if (element.getId() == ToolbarButton.VOLUME_SLIDER_KNOB.getId()) {

			byte array[] = getDataServices().getData(icons[ICON_NORM]);

			setKnobIcon(new ImageIcon(array)); 
		}
		else if (element.getId() == ToolbarButton.ZOOM_MINUS.getId() || 
				 element.getId() == ToolbarButton.ZOOM_PLUS.getId()) {
				 	
				 	// zoom buttons are located under the ADA control
				 	
				 	Component button = getAdaControl().getButtonComponent(element);
		        
				 	applyIcons(getDataServices(), button, icons, element);
		}

		else {
		

			Component component = findComponent(element);

			applyIcons(getDataServices(),component, icons, element);
		}
	}

	/**
	 * Each index of icons is optional, and a null entry is skipped. The array must be long enough
	 * for every ICON_ index read here. Buttons accept all four images, labels use only the normal
	 * one, and any other component type is rejected with a ToolbarException.
	 */
	static void applyIcons(DataServices dataServices, Component component, String[] icons, ToolbarElement element) throws ToolbarException{

		if (component instanceof AbstractButton) {
			AbstractButton button = (AbstractButton) component;

			// have icon - static text
			if (icons[ICON_NORM] != null) {
				Icon icon = new ImageIcon(dataServices.getData(icons[ICON_NORM]));
				// Text is cleared so the button shows only the image. The bounds are set to the
				// icon size at origin 0,0, so a 40 by 30 icon gives bounds 0, 0, 40, 30.
				button.setText(null);

				button.setBounds(new Rectangle(icon.getIconWidth(), icon.getIconHeight()));
				button.setIcon(icon);
			}


			// pressed icon
			if (icons[ICON_PRESS_DOWN] != null) {

				ImageIcon icon = new ImageIcon(dataServices.getData(icons[ICON_PRESS_DOWN]));

				button.setPressedIcon(icon);
				// The pressed image doubles as the selected image, so a toggle keeps looking
				// pressed while it is selected.
				button.setSelectedIcon(icon);
			}
			// rollover icon  
			if (icons[ICON_FLOAT_OVER] != null) {

				button.setRolloverIcon(new ImageIcon(dataServices.getData(icons[ICON_FLOAT_OVER])));

			}	

			// disabled icon

			if (icons[ICON_DISABLED] != null) {
				button.setDisabledIcon(new ImageIcon(dataServices.getData(icons[ICON_DISABLED])));

			}	
		}
		else if (component instanceof JLabel) {
			JLabel button = (JLabel) component;

			// have icon - static text
			if (icons[ICON_NORM] != null) {
				button.setIcon(new ImageIcon(dataServices.getData(icons[ICON_NORM])));
			}
		}
		else {
			throw new ToolbarException("Can not set an icon for " + element);
		}
	}
	
	/**
	 * When the navigation menu is required, one of the menu items must say where am I 
	 * and must bind to control-w.
	 * 
	 * @throws ToolbarException 
	 */
	private void addWhereAmIItem()  throws ToolbarException  {
		// The three labels are looked up once and captured by the listener, which reads their
		// current text each time the item fires.
		final JLabel testLabel  =  (JLabel) findComponent(ToolbarButton.ELEMENT_TEST, getPanel()); 		
		final JLabel sectionLabel =  (JLabel) findComponent(ToolbarButton.ELEMENT_TEST_SECTION, getPanel());		
		final JLabel questionLabel = (JLabel) findComponent(ToolbarButton.ELEMENT_QUESTION, getPanel());
		
		// create the where am I button
		AdvancedAction whereAmI = new AdvancedAction();
	
		
		whereAmI.putValue(Action.NAME, "Where am I?");
		// Ctrl+W triggers the item from the keyboard.
		whereAmI.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_MASK));
		
		whereAmI.setActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// Nothing happens unless voicing is required. Otherwise visible, non-null label
				// texts are trimmed and joined with spaces: test "Math", section " Part 1 " and an
				// empty question give "Math Part 1".
				if (getUtilityServices().getViewProperty().isVoicingRequired())  {
					StringBuffer buff = new StringBuffer(); 
					
					if (testLabel.isVisible() && testLabel.getText() != null) {
						buff.append(testLabel.getText().trim() + " "); 
					}
					if (sectionLabel.isVisible() && sectionLabel.getText() != null)  {
						buff.append(sectionLabel.getText().trim() + " "); 
					}
					if (questionLabel.isVisible() && questionLabel.getText() != null)  {
						buff.append(questionLabel.getText().trim() + " ");
					}	
					
					if (!buff.toString().trim().equals(""))  {
						try  {
							// Pending speech is cancelled so the location is voiced immediately,
							// and a beep replaces speech when every label is empty or hidden.
							getUtilityServices().getTTSEngine().cancelAll(); 
							getUtilityServices().getTTSEngine().speak(buff.toString().trim());
						}  catch (TTSException e) {
							getUtilityServices().fatalError("Error voicing location", e); 
						}
					}
					else {
						Toolkit.getDefaultToolkit().beep();	
					}
				}
			}
		});
		
		// The item is registered under ELEMENT_WHERE_AM_I and is forced visible and enabled.
		JMenuItem item  = createMenuItem(ToolbarButton.ELEMENT_WHERE_AM_I, whereAmI); 
		item.setVisible(true);
		item.setEnabled(true);
		addMenuItem(ToolbarButton.ELEMENT_WHERE_AM_I, item);	
	}

	/**------------------------------------------------------------------
	 * This item shows the time remaining.  Added to be what ToolbarElement.ELEMENT_TIME
	 * points at when attached to any menu.
	 */
	public final class TimeElement extends JPanel  {

		/**
		 * The text element that has the time in it
		 */
		private final JLabel timeText;


		/**
		 * The flag is passed to createLabel as the shadow setting. The label starts with the
		 * display form of zero elapsed time, built by TimeElapsed.
		 */
		TimeElement(final boolean font) throws ToolbarException {

			setOpaque(false); 

			timeText = createLabel(getQuaternaryFont(),"", font);

			setText(TimeElapsed.getTimeForDisplay(0, true));

			// Show and Hide share this toggle. If the time is visible, Hide becomes hidden, Show
			// becomes visible and the text is hidden; the reverse happens otherwise. A registered
			// action is preferred, and the button found by id inside this panel is the fallback.
			ActionListener timeActionListener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					try  {
						boolean isVisible = timeText.isVisible();

						if (getAction(ToolbarButton.TIME_HIDE) != null) {
							getAction(ToolbarButton.TIME_HIDE).setVisible(!isVisible);
						}
						else {
							getComponentByID(ToolbarButton.TIME_HIDE).setVisible(!isVisible);
						}

						if (getAction(ToolbarButton.TIME_SHOW) != null) {
							getAction(ToolbarButton.TIME_SHOW).setVisible(isVisible);
						}
						else {
							getComponentByID(ToolbarButton.TIME_SHOW).setVisible(isVisible);
						}

						timeText.setVisible(!isVisible);
					}
					catch (ToolbarException e) {
						getUtilityServices().fatalError("Failed to show TimeElement", e);	
					}
				}
			};


			JButton show = createButton(ToolbarButton.TIME_SHOW, ToolbarButton.TIME_SHOW.getText(), 
							 null, timeActionListener);

			JButton hide = createButton(ToolbarButton.TIME_HIDE, ToolbarButton.TIME_HIDE.getText(), 
							 null, timeActionListener);

			// The outer FlowLayout is right-aligned. The 1 by 2 GridLayout gives the buttons and
			// the time text equal-width cells, with the buttons on the left.
			setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));


			//now a panel for the buttons 

			JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 3));
			buttonPanel.setOpaque(false);
			buttonPanel.add(show);
			buttonPanel.add(hide);

			JPanel timePanel = new JPanel(new GridLayout(1, 2, 0, 0));     
			timePanel.setOpaque(false);
			timePanel.add(buttonPanel);
			timePanel.add(timeText);

			add(timePanel);


			// create Time Remaining menu
			AdvancedAction timeRemainingItem = new AdvancedAction();

			timeRemainingItem.putValue(Action.NAME, 
									   ToolbarButton.ELEMENT_TIME.getText());
			// Ctrl+T voices the remaining time. The menu item is created with no element of its
			// own and is filed under GROUP_TIME as ELEMENT_TIME.
			timeRemainingItem.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_MASK));

			timeRemainingItem.setActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					if (getUtilityServices().getViewProperty().isVoicingRequired())  {
						try {
							// Time is voiced only while the time group is visible; otherwise a
							// beep answers. Any Throwable, including a malformed time string, goes
							// to fatalError.
							if (ToolbarNGT.this.isVisible(ToolbarButton.GROUP_TIME)) {					      
								getUtilityServices().getTTSEngine().cancelAll(); 
								getUtilityServices().getTTSEngine().speak(getTimeAsTTSString());
							}
							else {
								Toolkit.getDefaultToolkit().beep();	
							}
						}  
						catch (Throwable e)  {
							getUtilityServices().fatalError("Error voicing time remaining", e); 
						}
					}
				}
			});

			JMenuItem item = createMenuItem(null, timeRemainingItem); 
			timeRemainingItem.setVisible(true);
			addSubMenuItem(ToolbarButton.GROUP_TIME, ToolbarButton.ELEMENT_TIME, item);


			// associate the show/hide Menu Item with the button
			item = 	createMenuItem(ToolbarButton.TIME_SHOW, (AdvancedAction)show.getAction());	
			// The Show and Hide menu items reuse the buttons' actions, so the menu and the buttons
			// trigger the same toggle.
			addSubMenuItem(ToolbarButton.GROUP_TIME, ToolbarButton.TIME_SHOW, item) ; 


			item = 	createMenuItem(ToolbarButton.TIME_HIDE, (AdvancedAction)hide.getAction());	
			addSubMenuItem(ToolbarButton.GROUP_TIME, ToolbarButton.TIME_HIDE, item) ; 

	
		}

		/**
		 * The label text must contain at least three colon-separated fields. For example, "
		 * 01:05:09 " becomes "There are 01 hours 05 minutes 09 seconds remaining."
		 */
		public String getTimeAsTTSString() {
			String text = timeText.getText();

			String[] parts = text.split(":");

			return "There are " + parts[0].trim() + " hours " +
			parts[1].trim() + " minutes " + parts[2].trim() + " seconds remaining.";
		}

		public void setText(String text) {
			// The text is padded with one space on each side, and getText trims it off again.
			// "01:05:09" is stored as " 01:05:09 ".
			timeText.setText(' ' + text + ' ');
		}

		String getText() {
			return timeText.getText().trim();
		}

		public void flash() {

			// This worker thread sleeps between steps so the blinking is timed off the event
			// dispatch thread.
			Thread t= new Thread() {

				@Override
				public void run()  {
					// The Swing changes are queued in order to the event dispatch thread; this thread
					// only keeps the timing.
					SwingUtilities.invokeLater(new Runnable() {

						@Override
						public void run() {
							try {
								if (getAction(ToolbarButton.TIME_HIDE) != null) {
									getAction(ToolbarButton.TIME_HIDE).setVisible(false);
								}
								else {
									getComponentByID(ToolbarButton.TIME_HIDE).setVisible(false);
								}

								if (getAction(ToolbarButton.TIME_SHOW) != null) {
									getAction(ToolbarButton.TIME_SHOW).setVisible(false);
								}
								else {
									getComponentByID(ToolbarButton.TIME_SHOW).setVisible(false);
								}

								// just to make sure it's shown
								timeText.setVisible(true);
							}
							catch (ToolbarException e) {
								getUtilityServices().fatalError("Failed to flash properly", e);	
							}
						}

					});

					try {

						// Even steps hide the text and odd steps show it. Twelve steps of 500 ms
						// give six blinks over about six seconds, ending with step 11 shown.
						for (int i=0; i<12;i++)  {
							final boolean shown = i%2 == 1;
							SwingUtilities.invokeLater(new Runnable() {

								@Override
								public void run() {
									timeText.setVisible(shown);
								}

							});
							sleep(500);
						}

					} catch (InterruptedException ie) {
					}

					// The time is left shown, so its Hide button comes back; Show stays hidden.
					SwingUtilities.invokeLater(new Runnable() {

						@Override
						public void run() {
							try {
								if (getAction(ToolbarButton.TIME_HIDE) != null) {
									getAction(ToolbarButton.TIME_HIDE).setVisible(true);
								}
								else {
									getComponentByID(ToolbarButton.TIME_HIDE).setVisible(true);
								}
							}
							catch (ToolbarException e) {
								getUtilityServices().fatalError("Failed to flash properly", e);
							}
						}

					});
				}

			};
			t.start();

			// The spoken warning runs on the calling thread while the blink thread is still
			// running. The speech navigator is paused around it and resumed after speak returns.
			if (getUtilityServices().getViewProperty().isVoicingRequired()) {

				SpeechNavigatorManager manager = null;

				try {

					manager = SpeechNavigatorManager.getManager();
					manager.pauseAll();

					getUtilityServices().getTTSEngine().cancelAll();
					getUtilityServices().getTTSEngine().speak("Attention! " + getTimeAsTTSString());

					manager.resume();

				}  catch (TTSException e) {
					getUtilityServices().fatalError("Failed to speak time remaining warning", e); 	
				}
			}
		}


		/**------------------------------------------------------------------
		 * Get ToolbarButton Component
		 */
		Component getComponentByID(ToolbarElement toolbarElement) throws ToolbarException  {

			// Search Container for Component by ID

			Component component = ScreenHandler.getComponentByName(TimeElement.this, ""+toolbarElement.getId());


			// The search is by name, equal to the element id as a string, and covers only this
			// TimeElement's own components.
			if (component == null) {
				throw new ToolbarException("Could not locate component with id: " + toolbarElement.getId());	
			}

			return component;
		}

		/**
		 * Overridden so that when the time element is asked to show itself it becomes
		 * necessary to make sure that the show button is blank and the hide button is visible.
		 */
		@Override
		public void setVisible(boolean visible)  {

			// Showing the element resets its controls: Hide becomes visible, Show becomes hidden
			// and the text is shown. Hiding leaves the buttons and text as they are.
			super.setVisible(visible);

			if (visible) {
				try {
					if (getAction(ToolbarButton.TIME_HIDE) != null) {
						getAction(ToolbarButton.TIME_HIDE).setVisible(true);
					}
					else {
						getComponentByID(ToolbarButton.TIME_HIDE).setVisible(true);
					}

					if (getAction(ToolbarButton.TIME_SHOW) != null) {
						getAction(ToolbarButton.TIME_SHOW).setVisible(false);
					}
					else {
						getComponentByID(ToolbarButton.TIME_SHOW).setVisible(false);
					}

					timeText.setVisible(true);
				} catch (ToolbarException e) {
					getUtilityServices().fatalError("Failed to show TimeElement", e);
				}
			}
		}
	}

}
