/*
 * Turns JAXB objects unmarshalled from package XML into the delivery server's component, message,
 * help, review and direction data. Each subclass is built with a package id and an XML string and
 * implements parseXML. It can call initial to unmarshal that string and then hand the resulting
 * objects to the construct and parseChildComponent helpers. Static lookup tables, filled once when
 * the class loads and only read afterwards, map the package's text labels to integer codes and
 * help button indexes to toolbar buttons. constructButton is the shared step that pairs an icon's
 * four image ids with a toolbar button, and parseChildComponent picks the data class for each
 * component type and links it to its parent.
 */
package org.synorel.ibt.delivery.server.model.xmlparse;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.state.ReviewParameter;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.common.cachedata.MessageCacheData;
import org.synorel.ibt.delivery.server.common.componentdata.BreakUnitData;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.DirectionData;
import org.synorel.ibt.delivery.server.common.componentdata.GisData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemBlockData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemBlockSetData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemTableData;
import org.synorel.ibt.delivery.server.common.componentdata.ItemTableSetData;
import org.synorel.ibt.delivery.server.common.componentdata.MSTData;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.ScoreReportData;
import org.synorel.ibt.delivery.server.common.componentdata.SectionData;
import org.synorel.ibt.delivery.server.common.componentdata.SessionData;
import org.synorel.ibt.delivery.server.common.componentdata.TestCompSetData;
import org.synorel.ibt.delivery.server.common.componentdata.TestData;
import org.synorel.ibt.delivery.server.common.componentdata.TestSetData;
import org.synorel.ibt.delivery.server.common.exception.XMLParseException;
import org.synorel.ibt.delivery.server.common.paramdata.HelpLookupData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpScreenData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpSuppressedData;
import org.synorel.ibt.delivery.server.model.xmlparser.BasicItemTable;
import org.synorel.ibt.delivery.server.model.xmlparser.BreakUnit;
import org.synorel.ibt.delivery.server.model.xmlparser.BtnFunction;
import org.synorel.ibt.delivery.server.model.xmlparser.BtnIcon;
import org.synorel.ibt.delivery.server.model.xmlparser.ChildComponentObject;
import org.synorel.ibt.delivery.server.model.xmlparser.ComponentType;
import org.synorel.ibt.delivery.server.model.xmlparser.Directions;
import org.synorel.ibt.delivery.server.model.xmlparser.GisUnit;
import org.synorel.ibt.delivery.server.model.xmlparser.HelpButton;
import org.synorel.ibt.delivery.server.model.xmlparser.HelpButtons;
import org.synorel.ibt.delivery.server.model.xmlparser.HelpItem;
import org.synorel.ibt.delivery.server.model.xmlparser.HelpSelection;
import org.synorel.ibt.delivery.server.model.xmlparser.MessageButton;
import org.synorel.ibt.delivery.server.model.xmlparser.MessageButtons;
import org.synorel.ibt.delivery.server.model.xmlparser.MessageDismissal;
import org.synorel.ibt.delivery.server.model.xmlparser.PackagingMessage;
import org.synorel.ibt.delivery.server.model.xmlparser.PackagingMessages;
import org.synorel.ibt.delivery.server.model.xmlparser.ReturnButton;
import org.synorel.ibt.delivery.server.model.xmlparser.Review;
import org.synorel.ibt.delivery.server.model.xmlparser.ReviewTestingTool;
import org.synorel.ibt.delivery.server.model.xmlparser.ReviewTestingTools;
import org.synorel.ibt.delivery.server.model.xmlparser.ScoreUnit;
import org.synorel.ibt.delivery.server.model.xmlparser.TitlePositionSize;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ParseXMLBase implements Serializable 
{

	private static final long serialVersionUID = 1007453588194643796L;
	/**
	 * Package id that parseChildComponent copies onto every component it creates.
	 */
	private String pkgId;
	/**
	 * Raw XML text that subclasses read through getXML and pass to initial.
	 */
	private String xml;

	private static final Logger logger = LoggerFactory
			.getLogger(ParseXMLBase.class);
	/**
	 * Label-to-code tables read by constructMessage; a label missing from a table yields null from
	 * get, and that null is passed to the setter as is.
	 */
	private static Map<String, Integer> deliveryModes = new HashMap<String, Integer>();
	private static Map<String, Integer> destinations = new HashMap<String, Integer>();
	private static Map<String, Integer> sizes = new HashMap<String, Integer>();
	private static Map<String, Integer> positions = new HashMap<String, Integer>();
	/**
	 * Help button index to toolbar button, used by constructHelpScreen; an index outside 1 to 8
	 * gives null, and constructButton then returns null.
	 */
	private static Map<Integer, ToolbarButton> toolbarButtonsByIndex = new HashMap<Integer, ToolbarButton>();

	static {
		deliveryModes.put("Once", 0);
		deliveryModes.put("Always", 1);
		deliveryModes.put("Suppress", 2);
		// An empty display mode is treated the same as Always, both giving 1.
		deliveryModes.put("", 1);

		destinations.put("None", 0);
		destinations.put("Test Station", 1);
		destinations.put("Administrator", 2);
		destinations.put("Both", 3);

		sizes.put("Full Size", 1);
		sizes.put("Small", 2);

		positions.put("Centered", 12);
		positions.put("Upper Left", 13);
		positions.put("Upper Right", 14);
		positions.put("Lower Left", 15);
		positions.put("Lower Right", 16);

		toolbarButtonsByIndex.put(1, ToolbarButton.DIRECTION_QUESTION);
		toolbarButtonsByIndex.put(2, ToolbarButton.DIRECTION_SECTION);
		toolbarButtonsByIndex.put(3, ToolbarButton.DIRECTION_GENERAL);
		toolbarButtonsByIndex.put(4, ToolbarButton.DIRECTION_HOW_TO_SCROLL);
		toolbarButtonsByIndex.put(5, ToolbarButton.DIRECTION_TESTING_TOOL);
		toolbarButtonsByIndex.put(6, ToolbarButton.DIRECTION_HOW_TO_ANSWER);
		toolbarButtonsByIndex.put(7, ToolbarButton.DIRECTION_ITEM_SET);
		toolbarButtonsByIndex.put(8, ToolbarButton.DIRECTION_MORE_INFORMATION);
	}

	protected ParseXMLBase(String id, String xml) 
	{
		this.pkgId = id;
		this.xml = xml;
	}
	
	public String getPkgId() 
	{
		return pkgId;
	}

	public String getXML() {
		return this.xml;
	}
	
	/**
	 * Fills data from the XML held by this object; each implementation decides which root type it
	 * expects back from initial.
	 */
	abstract public void parseXML(NodeCompDataBase data) throws XMLParseException;
	
	
	/**
	 * Returns null when either the icon or the toolbar button is missing; otherwise copies the
	 * normal, grayed, rollover and pressed image ids onto a new ButtonAttributes for that button.
	 * Image ids are copied as given, so empty ones pass through and are only reported by callers
	 * such as constructMessage.
	 */
	public ButtonAttributes constructButton(BtnIcon icon, ToolbarButton button) {
		if (icon == null || button == null)
			return null;
		
		ButtonAttributes btnAttr = new ButtonAttributes(button);
		btnAttr.setIconID(icon.getBtnNormalId());
		btnAttr.setIconIDGray(icon.getBtnGrayedId());
		btnAttr.setIconIDOver(icon.getBtnRolloverId());
		btnAttr.setIconIDPressed(icon.getBtnDownId());
		
		return btnAttr;
	}
	
	/**
	 * Builds one MessageCacheData per packaging message, in document order; a null argument or
	 * null message list yields an empty list, never null. Title, size and position are set only
	 * when the message has a TitlePositionSize, and delivery type and destination only when their
	 * labels are present.
	 */
	public ArrayList<MessageCacheData> constructMessage(
			PackagingMessages messages) 
	{
		ArrayList<MessageCacheData> list = new ArrayList<MessageCacheData>();
		if (messages == null) {
			return list;
		}
		
		List<PackagingMessage> messageList = messages.getMessage();
		if (messageList != null) {
			for (PackagingMessage message : messageList) {
				MessageCacheData data = new MessageCacheData(
						message.getComponentId(), message.getMessageId());
				// The entry is added before it is filled, so it is in the result even if no later
				// step sets anything on it.
				list.add(data);

				data.setDescription(message.getDesc());
				data.setContent(message.getDefaultContent());
				TitlePositionSize pts = message.getTitlePositionSize();
				if (pts != null) {
					data.setTitle(pts.getTitle());
					data.setDisplaySize(sizes.get(pts.getSize()));
					data.setPosition(positions.get(pts.getPosition()));
				}
				String delivery = message.getDisplayMode();
				if (delivery != null) {
					data.setMsgDeliveryType(deliveryModes.get(delivery));
				}

				String destination = message.getDestination();
				if (destination != null) {
					data.setMsgDestination(destinations.get(destination));
				}

				MessageDismissal dismissal = message.getDismissal();
				if (dismissal != null) {
					// Dismissal flags are tested independently: VIA_BUTTON_SELF_TIME matches both
					// the timer branch and the button branch, so such a message gets a time limit
					// and buttons, while ADMIN_OVERRIDE only sets the admin flag.
					if (dismissal.getDismissalMode().value().equals(
							"ADMIN_OVERRIDE")) {
						data.setAdminAllowed(true);
					}

					if (dismissal.getDismissalMode().value().equals(
							"SELF_TIME")
							|| dismissal
									.getDismissalMode()
									.value()
									.equals("VIA_BUTTON_SELF_TIME")) {
						data.setTimerDismissed(true);
						data.setTimeLimit(dismissal.getMessageTime());
					}

					if (dismissal.getDismissalMode().value()
							.equals("VIA_BUTTON")
							|| dismissal
									.getDismissalMode()
									.value()
									.equals("VIA_BUTTON_SELF_TIME")) {
						data.setBtnDismissed(true);

						MessageButtons tempButtons = dismissal
								.getMessageButtons();
						// Buttons are read only when the declared button count is above zero; that
						// count comes from the XML, not from the list size.
						if (tempButtons != null
								&& tempButtons.getNumberOfButtons() > 0) {
							List<MessageButton> buttonList = tempButtons
									.getMessageButton();
							for (MessageButton button : buttonList) {
								BtnFunction function = button.getBtnFunction();
								// findByID may find no button, in which case constructButton
								// returns null and the button is skipped.
								ButtonAttributes buttonAttribute = constructButton(
										button.getBtnIcon(),
										ToolbarButton.findByID(function.getId()));
								if (buttonAttribute == null) {
									logger.info("Message {}: button without icon or function skipped",
											message.getComponentId());
									continue;
								}
								// A button with any blank image id is only logged, not dropped; it
								// still gets its text and instruction and is added below.
								if (buttonAttribute.getIconID() == null
										|| buttonAttribute.getIconID().length() == 0
										|| buttonAttribute.getIconIDGray() == null
										|| buttonAttribute.getIconIDGray()
												.length() == 0
										|| buttonAttribute.getIconIDOver() == null
										|| buttonAttribute.getIconIDOver()
												.length() == 0
										|| buttonAttribute.getIconIDPressed() == null
										|| buttonAttribute.getIconIDPressed()
												.length() == 0) {
									logger.info(
											"Message {}: one of image = null\n{}",
											message.getComponentId(),
											buttonAttribute);
								}

								// The label comes from the function name, and the action is
								// derived from the same function id that picked the toolbar
								// button.
								buttonAttribute.setText(function.getFunction());
								buttonAttribute.setInstruction(MessageCacheData
										.mapAction(function.getId()));

								data.addMsgButton(buttonAttribute);
							}
						}
					}
				}
			}
		}
		return list;
	}

	/**
	 * Maps each help item to a HelpLookupData; helpId is the item id minus one while the tool is
	 * looked up by the unchanged id, so an item with id 3 gets helpId 2 and the toolbar button at
	 * package position 3. A null selection or item list gives an empty list.
	 */
	public ArrayList<HelpLookupData> constructHelpLookupData(HelpSelection selection) 
	{
		ArrayList<HelpLookupData> list = new ArrayList<HelpLookupData>();
		if (selection != null) {
			List<HelpItem> helpItems = selection.getHelpItem();
			if (helpItems != null) {
				for (HelpItem item : helpItems) {
					HelpLookupData data = new HelpLookupData();
					data.setCompId(item.getComponentId());
					data.setType(item.getTypeId());
					data.setHelpId(item.getId() - 1);
					data.setTool(ToolbarButton.findByPackagePosition(item
							.getId()));
					list.add(data);
				}
			}
		}

		return list;
	}

	/**
	 * Builds help screen entries from help buttons, resolving each button index through
	 * toolbarButtonsByIndex, then appends the return button if present. An unmapped index gives a
	 * null ButtonAttributes, but the entry is still created and added.
	 */
	public ArrayList<HelpScreenData> constructHelpScreen(HelpButtons buttons)
	{
		ArrayList<HelpScreenData> list = new ArrayList<HelpScreenData>();
		if (buttons != null) {
			List<HelpButton> buttonList = buttons.getHelpButton();
			if (buttonList != null) {
				for (HelpButton button : buttonList) {
					ButtonAttributes buttonAttribute = constructButton(
							button.getBtnIcon(),
							toolbarButtonsByIndex.get(button.getIndex()));

					HelpScreenData data = new HelpScreenData(buttonAttribute,
							button.getTabOrder());
					data.setDescription(button.getDesc());
					// Suppressed only for the values true or yes in any letter case; null or any
					// other text means not suppressed.
					data.setSuppressed(button.getSuppress() != null
							&& (button.getSuppress().equalsIgnoreCase("true") || button
									.getSuppress().equalsIgnoreCase("yes")));
					// A default selection gets display priority 0; other buttons keep whatever
					// priority HelpScreenData starts with.
					if (button.isDefaultSelection()) {
						data.setDisplayPriority(0);
					}
					list.add(data);
				}
			}

			ReturnButton returnBtn = buttons.getReturnButton();
			if (returnBtn != null) {
				ButtonAttributes buttonAttribute = constructButton(returnBtn,
						ToolbarButton.DIRECTION_RETURN_TO_WHERE_I_WAS);
				// The return button always comes last in the list and gets the fixed value 999 in
				// the slot where the loop passes each button's tab order.
				HelpScreenData data = new HelpScreenData(buttonAttribute, 999);
				data.setDescription(returnBtn.getDesc());
				list.add(data);
			}
		}

		return list;
	}

	/**
	 * selection is dereferenced without a check, so callers must pass a non-null HelpSelection.
	 */
	public HelpSuppressedData constructHelpSuppressedData(HelpSelection selection) 
	{
		HelpSuppressedData suppressed = new HelpSuppressedData();
		suppressed.setAudioSuppressed(selection.isSupressAudio());
		
		return suppressed;
	}
	
	/**
	 * Differs from constructHelpScreen in several ways. The index is resolved with
	 * ToolbarButton.findByID instead of toolbarButtonsByIndex, tab order is set through setOrder,
	 * no description is copied and no return button is added. A null argument or null button list
	 * gives an empty list.
	 */
	public ArrayList<HelpScreenData> constructHelpScreenData(HelpButtons buttons) 
	{
		ArrayList<HelpScreenData> data = new ArrayList<HelpScreenData>();
		if (buttons != null && buttons.getHelpButton() != null) {
			List<HelpButton> buttonList = buttons.getHelpButton();
			for (HelpButton button : buttonList) {
				ButtonAttributes attributes = constructButton(button.getBtnIcon(), 
						ToolbarButton.findByID(button.getIndex()));
				HelpScreenData screenData = new HelpScreenData(attributes);
				screenData.setSuppressed(button.getSuppress() != null
						&& (button.getSuppress().equalsIgnoreCase("true")
						|| button.getSuppress().equalsIgnoreCase("yes")));
				screenData.setOrder(button.getTabOrder());
				if (button.isDefaultSelection()) {
					screenData.setDisplayPriority(0);
				}
				data.add(screenData);
			}

		}
		
		return data;
	}
	
	/**
	 * Returns null when review is null; otherwise copies the show and sort flags and adds one
	 * review button per testing tool, so a tool with id 3 is looked up as 403. That button is null
	 * when constructButton finds no icon or no toolbar button.
	 */
	public ReviewParameter constructReview(Review review) 
	{
		ReviewParameter reviewParameter = null;
		if (review != null) {
			reviewParameter = new ReviewParameter();
			reviewParameter.setCompId(review.getReviewCompntId());
			reviewParameter.setShowAll(review.isShowAll());
			reviewParameter.setShowAnswered(review.isShowAnswered());
			reviewParameter.setShowNotAnswered(review.isShowNotAnswered());
			reviewParameter.setShowNotSeen(review.isShowNotSeen());
			reviewParameter.setShowIncompleted(review.isShowIncomplete());
			reviewParameter.setShowMarked(review.isShowMarked());
			
			reviewParameter.setNotSeenSelectable(review.isShowNotSeenSelectable());
			reviewParameter.setAllowSort(review.isAllowSorting());

			ReviewTestingTools tools = review.getReviewTestingTools();
			if (tools != null) {
				List<ReviewTestingTool> toolList = tools
						.getReviewTestingTool();
				for (ReviewTestingTool tool : toolList) {
					// review tool buttons are numbered from 400 in ToolbarButton
					reviewParameter.addReviewButton(constructButton(tool
							.getBtnIcon(), ToolbarButton.findByID(tool.getId() + 400)));
				}
			}	
		}
		
		return reviewParameter;
	}

	/**
	 * Convenience overloads that unpack the type and four attributes from a child object or a
	 * basic item table, with the item table taking its comp id separately.
	 */
	public CompDataBase parseChildComponent(NodeCompDataBase nodeData,
			ChildComponentObject childData) 
	{
		return parseChildComponent(nodeData, childData.getComponentId(), childData.getType()
				, childData.getAttrib1(), childData.getAttrib2(), childData.getAttrib3(), childData.getAttrib4());
	}

	public CompDataBase parseChildComponent(NodeCompDataBase nodeData,
			String compId, BasicItemTable basicTable)
	{
		return parseChildComponent(nodeData, compId, basicTable.getType()
				, basicTable.getAttrib1(), basicTable.getAttrib2(), basicTable.getAttrib3(), basicTable.getAttrib4());
	}
	
	/**
	 * Creates the data object for one component type and links it to nodeData as parent; an
	 * unsupported type is logged and null is returned. type and nodeData must be non-null since
	 * both are dereferenced.
	 */
	public CompDataBase parseChildComponent(NodeCompDataBase nodeData,
			String compId, ComponentType type, String att1, String att2,
			String att3, String att4) 
	{
		CompDataBase data = null;
		if (type.equals(ComponentType.SES)) {
			data = new SessionData();
		} else if (type.equals(ComponentType.MST)) {
			data = new MSTData();
			// Types MST, IBS, IBK, ITS and ITB get an empty class name; the other types keep their
			// default.
			data.setCompClassName("");
		} else if (type.equals(ComponentType.TSS)) {
			// A test set belongs to the session that is its parent node.
			data = new TestSetData();
			((TestSetData) data).setSessionCompId(nodeData.getCompId());
		} else if (type.equals(ComponentType.TST)
				|| type.equals(ComponentType.ECS)) {
			data = new TestData();

			// A test under a session takes that session's id; under a test set it inherits the
			// set's session id and records the set as well. Under any other parent neither id is
			// set.
			if (nodeData instanceof SessionData) {
				((TestData) data).setSessionCompId(nodeData.getCompId());
			} else if (nodeData instanceof TestSetData) {
				((TestData) data).setSessionCompId(((TestSetData) nodeData)
						.getSessionCompId());
				((TestData) data).setTestSetCompId(nodeData.getCompId());
			}
		} else if (type.equals(ComponentType.TCS)) {
			data = new TestCompSetData();
		} else if (type.equals(ComponentType.TSP)
				|| type.equals(ComponentType.ECP)) {
			data = new SectionData();
			// Sections copy session, test set and test ids from a TestData parent; any other
			// parent leaves them unset.
			if (nodeData instanceof TestData) {
				TestData ndata = (TestData) nodeData;
				SectionData data0 = (SectionData) data;
				data0.setSessionCompId(ndata.getSessionCompId());
				data0.setTestSetCompId(ndata.getTestSetCompId());
				data0.setTestCompId(ndata.getCompId());
			}
		} else if (type.equals(ComponentType.IBS)) {
			data = new ItemBlockSetData();
			data.setCompClassName("");
		} else if (type.equals(ComponentType.IBK)) {
			data = new ItemBlockData();
			data.setCompClassName("");
		} else if (type.equals(ComponentType.ITS)) {
			data = new ItemTableSetData();
			data.setCompClassName("");
		} else if (type.equals(ComponentType.ITB)) {
			data = new ItemTableData();
			data.setCompClassName("");
		} else if (type.equals(ComponentType.GIS)) {
			data = new GisData();
		} else if (type.equals(ComponentType.CTL)) {
			data = new ItemData();
		} else if (type.equals(ComponentType.BRK)) {
			data = new BreakUnitData();
		} else if (type.equals(ComponentType.SCR)) {
			data = new ScoreReportData();
		} else {
			logger.info("Unsupported Component: type = {}, Id = {}", type,
					compId);
		}

		// Common ids are set only on a created object, so null comes back untouched for
		// unsupported types.
		if (data != null) {
			data.setPkgId(this.getPkgId());
			data.setParentCompId(nodeData.getCompId());
			data.setCompId(compId);

			// Keeps only non-blank attributes in their original order, untrimmed: att1 A, att2
			// blank, att3 null and att4 D give [A, D]. When all four are blank setAttribute is not
			// called at all.
			ArrayList<String> att = new ArrayList<String>();
			if (att1 != null && att1.trim().length() > 0)
				att.add(att1);
			if (att2 != null && att2.trim().length() > 0)
				att.add(att2);
			if (att3 != null && att3.trim().length() > 0)
				att.add(att3);
			if (att4 != null && att4.trim().length() > 0)
				att.add(att4);

			if (att.size() > 0) {
				String[] attributes = new String[att.size()];
				att.toArray(attributes);
				data.setAttribute(attributes);
			}
		}

		return data;
	}

	/**
	 * Returns null when the direction or its component id is missing or blank; otherwise copies
	 * timing and dismissal settings and builds the dismiss button, which is null when there is no
	 * icon.
	 */
	public DirectionData constructDirection(Directions direction)
	{
		DirectionData directionData = null;
		if (direction != null
				&& direction.getDirCompntId() != null
				&& direction.getDirCompntId().trim().length() > 0) {
			directionData = new DirectionData(direction.getDirCompntId(), "12");
			directionData.setTimeLimit(direction.getDismissalTimeSecs());
			directionData.setFloatTime(direction.getDirectionFloatTimeSecs());

			directionData.setAutoDismiss(direction.isAutoDismiss());
			directionData.setEarlyExit(direction.isEarlyExit());
			directionData.setShowDismissButton(direction
					.isShowDismissalButtons());
			directionData.setDismissButton(constructButton(
					direction.getDismissalBtnIcon(),
					ToolbarButton.DIRECTION_DISMISS));
		}

		return directionData;
	}

	/**
	 * Unmarshals xml with JAXB over the xmlparser package, encoding it first with the configured
	 * package string encoding and reading it through a StAX reader, and returns the root element's
	 * value. Any failure, including a root that is not a JAXBElement, is logged with at most the
	 * first 50 characters of the XML and rethrown as XMLParseException.
	 */
	public Object initial(String xml) throws XMLParseException
	{
		try {
			// create XML context
			JAXBContext context = JAXBContext
					.newInstance("org.synorel.ibt.delivery.server.model.xmlparser");
			Unmarshaller unmarshaller = context.createUnmarshaller();
			byte[] xmlString = xml.getBytes(ServerProperties
					.getStringEncodingNameIPackage());

			// external entities are not resolved
			XMLInputFactory inputFactory = XMLInputFactory.newFactory();
			inputFactory.setProperty(
					XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			XMLStreamReader reader = inputFactory
					.createXMLStreamReader(new ByteArrayInputStream(xmlString));

			// The cast requires the unmarshaller to return the root wrapped in a JAXBElement.
			JAXBElement<?> xmlRoot = (JAXBElement<?>) unmarshaller
					.unmarshal(reader);

			return xmlRoot.getValue();
		} catch (Exception e) {
			logger.error("XML = {}", xml.substring(0, Math.min(50, xml.length())), e);
			throw new XMLParseException("ParseXMLPackage initial exception", e);
		}
	}
	
	/**
	 * The dismiss button is replaced only when the unit has an icon; otherwise data keeps its
	 * previous button.
	 */
	public void constructGis(GisData data, GisUnit unit) {
		data.setTimeLimit(unit.getTimeLimitSecs());
		data.setDismissType(unit.getDismissalType());
		if (unit.getBtnIcon() != null) {
			data.setDismissButton(constructButton(unit.getBtnIcon(), ToolbarButton.GIS_DISMISS));
		}
	}

	/**
	 * Copies score display, cancel permission, timeout and dismissal type straight from the unit;
	 * unit must be non-null.
	 */
	public void constructScoreReport(ScoreReportData data, ScoreUnit unit) {
		data.setDisplay(unit.isDisplayScores());
		data.setAllowCancel(unit.isAllowCancellationOfScores());
		data.setTimeout(unit.getTimeoutSecs());
		data.setCancelOption(unit.getScoreDismissalType());
	}

	/**
	 * Overwrites the comp id with the break unit's own component id, replacing any id set earlier
	 * by parseChildComponent.
	 */
	public void constructBreak(BreakUnitData data, BreakUnit unit) {
		data.setCompId(unit.getComponentId());
		data.setMandatory(unit.isMandatory());
		data.setTimeLimit(unit.getTimeLimitSecs());
	}
}
