/*
 * Abstract base for parsers that turn one package's XML into delivery component data. initial
 * unmarshals an XML string with JAXB through a StAX reader that has external entities switched
 * off. Subclasses implement parseXML, and the construct methods turn the resulting JAXB objects
 * into cache, parameter and component data: buttons, messages, help screens, review settings,
 * directions, GIS, score and break units. Several construct methods delegate to constructButton,
 * which reads the package entry for pkgId from CacheLoader, so that package must already be
 * loaded. parseChildComponent picks a CompDataBase subclass per ComponentType and copies session,
 * test set and test ids down from the parent node.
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
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.model.cache.CacheLoader;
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

public abstract class ParseXMLBase implements Serializable {
	private static final long serialVersionUID = 1007453588194643796L;
	private static final Logger Log = LoggerFactory.getLogger(ParseXMLBase.class);
	
	/**
	 * Lookup tables from the display strings used in message settings to integer codes. Map.get
	 * returns null for any string not listed, so an unexpected value in the XML reaches the
	 * setters as null rather than failing here.
	 */
	private static Map<String, Integer> msgMode = new HashMap<>();
	private static Map<String, Integer> msgDestination = new HashMap<>();
	private static Map<String, Integer> msgSize = new HashMap<>();
	private static Map<String, Integer> msgPosition = new HashMap<>();
	/**
	 * Used only by constructHelpScreen. Help button indexes 1 to 8 are mapped here; any other
	 * index yields null, which makes constructButton return null.
	 */
	private static Map<Integer, ToolbarButton> helpScreenIndexMapping = new HashMap<>();
	static {
		//Delivery Mode
		msgMode.put("Only Once", 0);
		msgMode.put("Always", 1);
		msgMode.put("Suppress", 2);
		// An empty display mode gets the same code as "Always" (1). A missing mode skips the
		// lookup entirely in constructMessage.
		msgMode.put("", 1);
		//Message destination
		msgDestination.put("None", 0);
		msgDestination.put("Test Station", 1);
		msgDestination.put("Administrator", 2);
		msgDestination.put("Both", 3);
		//Message Size
		msgSize.put("Full Size", 1);
		msgSize.put("Small", 2);
		//Message Position
		msgPosition.put("Centered", 12);
		msgPosition.put("Upper Left", 13);
		msgPosition.put("Upper Right", 14);
		msgPosition.put("Lower Left", 15);
		msgPosition.put("Lower Right", 16);
		//Help screen index -> toolbar button
		helpScreenIndexMapping.put(1, ToolbarButton.DIRECTION_QUESTION);
		helpScreenIndexMapping.put(2, ToolbarButton.DIRECTION_SECTION);
		helpScreenIndexMapping.put(3, ToolbarButton.DIRECTION_GENERAL);
		helpScreenIndexMapping.put(4, ToolbarButton.DIRECTION_HOW_TO_SCROLL);
		helpScreenIndexMapping.put(5, ToolbarButton.DIRECTION_TESTING_TOOL);
		helpScreenIndexMapping.put(6, ToolbarButton.DIRECTION_HOW_TO_ANSWER);
		helpScreenIndexMapping.put(7, ToolbarButton.DIRECTION_ITEM_SET);
		helpScreenIndexMapping.put(8, ToolbarButton.DIRECTION_MORE_INFORMATION);
	}
	
	private String pkgId;
	private String xml;	
	
	/**
	 * pkgId is used for the CacheLoader lookup in constructButton and is stamped on every
	 * component built by parseChildComponent.
	 */
	protected ParseXMLBase(String pkgId, String xml) {
		this.pkgId = pkgId;
		this.xml = xml;
	}
	
	public String getPkgId() {
		return pkgId;
	}

	public String getXML() {
		return xml;
	}
	
	/**
	 * Implementations attach what they parse under the given parent node.
	 */
	public abstract void parseXML(NodeCompDataBase parendCompData) throws XMLParseException;
	
	/*
	 * construct methods
	 */
	
    public ButtonAttributes constructButton(BtnIcon xmlButton, ToolbarButton buttonId) {
        // Returns null when either argument is missing. constructMessage skips such buttons, but
        // constructHelpScreen, constructReview, constructDirection and constructGis pass the null
        // on.
        if (xmlButton == null || buttonId == null) {
            return null;
        }

        ButtonAttributes btn = new ButtonAttributes(buttonId);

        //Get packaging target system. As button icon is used by iBT only, so only need icon for iBT package.
    		PackageAdminData pkgAdminData = CacheLoader.getInstance().getLoadedPackage(pkgId);
    		// Icon ids are copied only when the loaded package's target system equals "iBT". For
    		// any other target the button carries the label and button id but none of the four
    		// icon ids.
    		if (pkgAdminData.getTargetSystem().equals("iBT")) {
    			//iBT package
    	        btn.setIconID(xmlButton.getBtnNormalId());
    	        btn.setIconIDGray(xmlButton.getBtnGrayedId());
    	        btn.setIconIDOver(xmlButton.getBtnRolloverId());
    	        btn.setIconIDPressed(xmlButton.getBtnDownId());
    		}
        btn.setText(xmlButton.getBtnLabel());

        return btn;
    }
	
	/**
	 * 
	 * @param pkgMessages
	 * @return MessageCacheData type of packageChild
	 */
    public ArrayList<MessageCacheData> constructMessage(PackagingMessages pkgMessages) {
		// Returns an empty list, never null, when there are no messages. Each PackagingMessage
		// yields exactly one MessageCacheData, added to the list before its fields are filled in,
		// since the list holds the same reference.
		ArrayList<MessageCacheData> msgDataList = new ArrayList<MessageCacheData>();
		if (pkgMessages == null) {
			return msgDataList;
		}
    	
		//compId
		List<PackagingMessage> msgList = pkgMessages.getMessage();
		if(msgList != null){
			for (PackagingMessage msg : msgList) {
				MessageCacheData msgData = new MessageCacheData(msg.getComponentId(), msg.getMessageId());
				msgDataList.add(msgData);
			    msgData.setDescription(msg.getDesc());
			    msgData.setContent(msg.getDefaultContent());
			    
				//Title, size, position
				TitlePositionSize title = msg.getTitlePositionSize();
				if(title != null){
					msgData.setTitle(title.getTitle());
					// Example: size "Small" gives 2 and position "Lower Right" gives 16. Strings
					// outside the tables give null.
					msgData.setDisplaySize(msgSize.get(title.getSize()));
					msgData.setPosition(msgPosition.get(title.getPosition()));
				}
				
				//Delivery
				String mode = msg.getDisplayMode();
				if(mode != null){
					msgData.setMsgDeliveryType(msgMode.get(mode));
				}
				String des = msg.getDestination();
				if(des != null){
					msgData.setMsgDestination(msgDestination.get(des));
				}
				
				//Medthod of Message Dismissal 
				MessageDismissal msgDismissal = msg.getDismissal();
				// The three dismissal checks are independent. "ADMIN_OVERRIDE" sets only the admin
				// flag, "SELF_TIME" only the timer, "VIA_BUTTON" only the button flag, and
				// "VIA_BUTTON_SELF_TIME" sets both the timer and the button flag.
				if(msgDismissal != null){
					//admin override
					if(msgDismissal.getDismissalMode().value().equals("ADMIN_OVERRIDE")){
						msgData.setAdminAllowed(true);
					}
					
					//self time (timer)
					if(msgDismissal.getDismissalMode().value().equals("SELF_TIME") || msgDismissal.getDismissalMode().value().equals("VIA_BUTTON_SELF_TIME")){
						msgData.setTimerDismissed(true);
						msgData.setTimeLimit(msgDismissal.getMessageTime());
					}
					
					//button
					if(msgDismissal.getDismissalMode().value().equals("VIA_BUTTON") || msgDismissal.getDismissalMode().value().equals("VIA_BUTTON_SELF_TIME")){
						msgData.setBtnDismissed(true);
						
						MessageButtons buttons = msgDismissal.getMessageButtons();
						// Buttons are read only when the declared button count is positive, even
						// if the button list itself has entries.
						if(buttons != null && buttons.getNumberOfButtons() > 0){
							List<MessageButton> msgButtons = buttons.getMessageButton();
							for (MessageButton msgBtn : msgButtons) {
								BtnFunction func = msgBtn.getBtnFunction();
								// The toolbar button is found by the button function id. If no
								// toolbar button matches, or the icon is absent, constructButton
								// returns null and the button is skipped.
								ButtonAttributes btn = this.constructButton(msgBtn.getBtnIcon(), ToolbarButton.findByID(func.getId()));
								if(btn == null){
									Log.debug("Message {}: button skipped, no icon or toolbar button", msg.getComponentId());
									continue;
								}
								// A button missing any of its four icon ids is only logged at
								// debug level and is still added.
								if(btn.getIconID()==null ||btn.getIconID().length()==0 ||btn.getIconIDGray()==null ||btn.getIconIDGray().length()==0 ||btn.getIconIDOver()==null ||btn.getIconIDOver().length()==0 ||btn.getIconIDPressed()==null ||btn.getIconIDPressed().length()==0){
									Log.debug("Message {}: one of image = null\n{}", msg.getComponentId(), btn);
								}

								// The action the button performs comes from the same function id
								// used to find the toolbar button.
								btn.setInstruction(MessageCacheData.mapAction(func.getId()));
								msgData.addMsgButton(btn);
							}	
						}	
					}
				}	
			}	
		}
		return msgDataList;
    }
    
    public ArrayList<HelpLookupData> constructHelpLookupData(HelpSelection helpSelection) {
    	ArrayList<HelpLookupData> helpDataList = new ArrayList<HelpLookupData>();
    	if (helpSelection != null){
    		List<HelpItem> helpItemList = helpSelection.getHelpItem();
    		if (helpItemList != null){
    			for (HelpItem helpItem : helpItemList){
    				HelpLookupData data = new HelpLookupData();
    				data.setCompId(helpItem.getComponentId());
    				data.setType(helpItem.getTypeId());
    				// The help id is zero-based while the XML id is one-based. For example, id 3
    				// gives helpId 2, while the toolbar lookup still uses the original 3 as a
    				// package position.
    				data.setHelpId(helpItem.getId()-1);
    				//Index <-> Position
            data.setTool(ToolbarButton.findByPackagePosition(helpItem.getId()));

    				helpDataList.add(data);
    			}
    		}
    	}
    	return helpDataList;
    }
    
	/**
	 * 
	 * @param helpButtons
	 * @return the list of HelpScreenData
	 */
    public ArrayList<HelpScreenData> constructHelpScreen(HelpButtons helpButtons) {
		ArrayList<HelpScreenData> helpDataList = new ArrayList<HelpScreenData>();
    	
		if (helpButtons == null){
			return helpDataList;
		}
	
		//01HelpButton List
		List<HelpButton> helpButtonList = helpButtons.getHelpButton();
		if(helpButtonList != null){
			for (HelpButton helpButton : helpButtonList) {
				// The button index goes through helpScreenIndexMapping, so index 4 gives
				// DIRECTION_HOW_TO_SCROLL. For an unmapped index btn is null, yet a HelpScreenData
				// is still created and added with it.
				ButtonAttributes btn = this.constructButton(helpButton.getBtnIcon(), helpScreenIndexMapping.get(helpButton.getIndex()));
				
				HelpScreenData data  = new HelpScreenData(btn, helpButton.getTabOrder());
				data.setDescription(helpButton.getDesc());
				//getSuppress: "true" or "yes" means suppressed
				data.setSuppressed((helpButton.getSuppress() != null) &&(helpButton.getSuppress().equalsIgnoreCase("true") || helpButton.getSuppress().equalsIgnoreCase("yes")));
				if(helpButton.isDefaultSelection()){
					// Priority 0 is set only for the default selection. Other entries keep
					// whatever priority HelpScreenData starts with.
					data.setDisplayPriority(0); //more important!
				}
				helpDataList.add(data);
			}
		}
		
		//02ReturnButton
		ReturnButton returnBtn = helpButtons.getReturnButton();
		if(returnBtn != null){
			ButtonAttributes btn = this.constructButton(returnBtn, ToolbarButton.DIRECTION_RETURN_TO_WHERE_I_WAS);
			// A tab order of 999 puts the return button after any help button whose tab order is
			// lower.
			HelpScreenData data  = new HelpScreenData(btn, 999); //at Last!
			data.setDescription(returnBtn.getDesc());
			helpDataList.add(data);
		}
		return helpDataList;
    }
    
    public HelpSuppressedData constructHelpSuppressedData(HelpSelection helpSelection) {
    	HelpSuppressedData suppressedData = new HelpSuppressedData();
		// Only the audio suppression flag is copied from the help selection.
		suppressedData.setAudioSuppressed(helpSelection.isSupressAudio());    	
		return suppressedData;
    }   
    
    /**
     * Unlike constructHelpScreen, this resolves the button index with ToolbarButton.findByID
     * instead of helpScreenIndexMapping. It sets the tab order through setOrder and adds neither
     * descriptions nor a return button.
     */
    public ArrayList<HelpScreenData> constructHelpScreenData(HelpButtons helpButtons) {
    	ArrayList<HelpScreenData> helpScreenList = new ArrayList<HelpScreenData>();
      	if (helpButtons != null && helpButtons.getHelpButton() != null) {
    		for (HelpButton helpBtn : helpButtons.getHelpButton()) {
    			//01Button
    			ButtonAttributes btn = this.constructButton(helpBtn.getBtnIcon(), ToolbarButton.findByID(helpBtn.getIndex()));
        		HelpScreenData helpScreenData = new HelpScreenData(btn);

    			//02Others
        		helpScreenData.setSuppressed((helpBtn.getSuppress() != null) &&(helpBtn.getSuppress().equalsIgnoreCase("true") || helpBtn.getSuppress().equalsIgnoreCase("yes")));
        		helpScreenData.setOrder(helpBtn.getTabOrder());
        		if(helpBtn.isDefaultSelection()){
        			helpScreenData.setDisplayPriority(0); //more important!
        		}
        		
        		helpScreenList.add(helpScreenData);
    		}
    	}
    	return helpScreenList;
    }
    
	/**
	 * 
	 * @param review 
	 * @return ReviewParameter
	 */
	public ReviewParameter constructReview(Review review) {
		// Returns null when there is no review element, so callers must handle a missing
		// ReviewParameter.
		ReviewParameter param = null;
		if(review != null){
			param = new ReviewParameter();

			param.setCompId(review.getReviewCompntId());
			
			param.setShowAll(review.isShowAll());
			param.setShowAnswered(review.isShowAnswered());
			param.setShowNotAnswered(review.isShowNotAnswered());
				
			//Session setting
			param.setShowNotSeen(review.isShowNotSeen());
			param.setShowIncompleted(review.isShowIncomplete());
			param.setShowMarked(review.isShowMarked());
				
			//Usage flag
			param.setNotSeenSelectable(review.isShowNotSeenSelectable());	
			param.setAllowSort(review.isAllowSorting());	
			    
			//Buttons
			ReviewTestingTools reviewTools = review.getReviewTestingTools();
			if(reviewTools != null){
				List<ReviewTestingTool> reviewTool = reviewTools.getReviewTestingTool();
				for (ReviewTestingTool reviewTool2 : reviewTool) {
					// Review tool ids are offset by 400 before the toolbar lookup, so tool id 2 is
					// looked up as 402. A null result from constructButton is still added to the
					// review buttons.
					ButtonAttributes btn = this.constructButton(reviewTool2.getBtnIcon(), ToolbarButton.findByID(reviewTool2.getId()+400));
					param.addReviewButton(btn);
				}	
			}
			
		}
		return param;
	}

	/**
	 * 
	 *  Description: Parse child Component
	 *      Create Component Object and Setup General Information
	 *      Parse Component Attribute Settings
	 * 
	 * @param parent
	 * @param component
	 *
	 * @return CompDataBase
	 */
    public CompDataBase parseChildComponent(NodeCompDataBase parent, ChildComponentObject component) {
    	// Unpacks the JAXB child element and defers to the seven-argument overload, which holds
    	// all the type handling.
    	return parseChildComponent(parent, component.getComponentId(), component.getType(), component.getAttrib1(), component.getAttrib2(), component.getAttrib3(), component.getAttrib4());
    }
    public CompDataBase parseChildComponent(NodeCompDataBase parent, String compId, BasicItemTable component) {
    	// Same as the overload above, except that the component id is supplied by the caller
    	// instead of being read from the element.
    	return parseChildComponent(parent, compId, component.getType(), component.getAttrib1(), component.getAttrib2(), component.getAttrib3(), component.getAttrib4());
    }

    /**
     * Returns null for any type not handled below, after logging it at info level. The caller must
     * also check the result for null.
     */
    public CompDataBase parseChildComponent(NodeCompDataBase parent, String compId, ComponentType type, String att1, String att2, String att3, String att4) {
    	CompDataBase compDataUnit = null;
    	
    	//Component Type
    	if(type.equals(ComponentType.SES))
    		compDataUnit = new SessionData();
    	else if(type.equals(ComponentType.MST))
    	{
    		compDataUnit = new MSTData();
    		compDataUnit.setCompClassName(""); //CompType.MST
    	}
    	else if(type.equals(ComponentType.TSS))
    	{
    		// For a test set, the parent is taken as the session: the parent's package id and
    		// component id become the set's package id and session id.
    		compDataUnit = new TestSetData();
    		TestSetData testSetData = (TestSetData)compDataUnit;
    		testSetData.setPkgId(parent.getPkgId());
    		testSetData.setSessionCompId(parent.getCompId());
    	}
    	else if(type.equals(ComponentType.TST) || type.equals(ComponentType.ECS))
    	{
    		compDataUnit = new TestData();
    		TestData testData = (TestData)compDataUnit;
    		// A test directly under a session records that session. A test under a test set
    		// inherits the set's session id and also records the set's id. Any other parent leaves
    		// both ids unset.
    		if(parent instanceof SessionData)
    			testData.setSessionCompId(parent.getCompId());
    		else if(parent instanceof TestSetData)
    		{
    			testData.setSessionCompId(((TestSetData) parent).getSessionCompId());
	    		testData.setTestSetCompId(parent.getCompId());
    		}
    	}
    	else if(type.equals(ComponentType.TCS))
    	{
    		compDataUnit = new TestCompSetData();
    	}
    	else if(type.equals(ComponentType.TSP) || type.equals(ComponentType.ECP)){    	
    		compDataUnit = new SectionData();
    		// Section ids are copied only when the parent is a TestData. For ECP sections the test
    		// set id is the literal "ECP" rather than the parent's test set id.
    		if (parent instanceof TestData){
    			TestData testData = (TestData)parent;
    			SectionData sectionData = (SectionData)compDataUnit;
    			sectionData.setSessionCompId(testData.getSessionCompId());
    			if(type.equals(ComponentType.ECP)){
    				sectionData.setTestSetCompId("ECP");
    			}else{
    				sectionData.setTestSetCompId(testData.getTestSetCompId());	
    			}
    			sectionData.setTestCompId(testData.getCompId());
    		}
    	}
    	else if(type.equals(ComponentType.IBS))
    	{
    		compDataUnit = new ItemBlockSetData();
    		compDataUnit.setCompClassName("");
    	}
    	else if(type.equals(ComponentType.IBK))
    	{
    		compDataUnit = new ItemBlockData();
    		compDataUnit.setCompClassName("");
    	}
    	else if(type.equals(ComponentType.ITS))
    	{
    		compDataUnit = new ItemTableSetData();
    		compDataUnit.setCompClassName("");
    	}
    	else if(type.equals(ComponentType.ITB))
    	{
    		compDataUnit = new ItemTableData();
    		compDataUnit.setCompClassName("");
    	}
    	else if(type.equals(ComponentType.GIS))
    	{
    		compDataUnit = new GisData();
    	}
    	else if(type.equals(ComponentType.CTL))
    	{
    		compDataUnit = new ItemData();
    	}
    	else if(type.equals(ComponentType.BRK))
    	{
    		compDataUnit = new BreakUnitData();
    	}
    	else if(type.equals(ComponentType.SCR))
    	{
    		compDataUnit = new ScoreReportData();
    	}
    	else{
    		//TODO:CTR
    		Log.info("Unsupported Component: type = {}, Id = {}", type, compId);
    	}
    	    	
    	//CompDataUnit General Information
    	if(compDataUnit != null){
        	// Every created unit gets the parser's pkgId, which replaces the one a test set took
        	// from its parent, plus the parent's component id and its own id.
        	compDataUnit.setPkgId(this.getPkgId());
        	compDataUnit.setParentCompId(parent.getCompId());    	
        	compDataUnit.setCompId(compId);
    	    	
	        //Attributes
			ArrayList<String> attributeList = new ArrayList<String>();
			// Null or blank attributes are dropped while the remaining ones keep their order. For
			// example, ("a", " ", null, "b") gives ["a", "b"].
			if(att1 != null && att1.trim().length() > 0)
				attributeList.add(att1);
			if(att2 != null && att2.trim().length() > 0)
				attributeList.add(att2);
			if(att3 != null && att3.trim().length() > 0)
				attributeList.add(att3);
			if(att4 != null && att4.trim().length() > 0)
				attributeList.add(att4);
			
			if(attributeList.size() > 0){
				if(type.equals(ComponentType.SES)){
					SessionData sessionData = (SessionData)compDataUnit;
					for (String att : attributeList) {
						// Only the first attribute starting with "locale" is consumed. Its value
						// is the text after the first "=", so "locale=en_US" gives "en_US", and
						// without "=" the whole string is used. The break is needed because
						// removing from the list inside a for-each loop would make the next
						// iteration throw ConcurrentModificationException.
						if(att.startsWith("locale")){
							String locale = att.substring(att.indexOf("=")+1);
							sessionData.setTargetLocale(locale);
							attributeList.remove(att);
							break;
						}
					}
				}
				
				// The size check above runs before the locale is removed. A session whose only
				// attribute is the locale therefore receives an empty array, not no array.
				String[] s = new String[attributeList.size()];
				attributeList.toArray(s);
				compDataUnit.setAttribute(s);
			}
    	}    	
    	return compDataUnit;
    }
    
    public DirectionData constructDirection(Directions direction) {
    	DirectionData directionData = null;
    	// A direction is built only when its component id is non-blank; otherwise null is
    	// returned.
    	if(direction != null && direction.getDirCompntId() != null && direction.getDirCompntId().trim().length() > 0){
    		directionData = new DirectionData(direction.getDirCompntId(), "12");
    		directionData.setTimeLimit(direction.getDismissalTimeSecs());
    		directionData.setFloatTime(direction.getDirectionFloatTimeSecs());
    		directionData.setAutoDismiss(direction.isAutoDismiss());
    		directionData.setEarlyExit(direction.isEarlyExit());
    		directionData.setShowDismissButton(direction.isShowDismissalButtons());
    		// The dismiss button is built whether or not showDismissalButtons is set, and it is
    		// null when the XML has no dismissal icon.
    		ButtonAttributes button = this.constructButton(direction.getDismissalBtnIcon(), ToolbarButton.DIRECTION_DISMISS);
    		directionData.setDismissButton(button);
    	}

    	return directionData;
    }
        
    public void constructGis(GisData gisData, GisUnit gisXML) {
    	gisData.setTimeLimit(gisXML.getTimeLimitSecs());
	    gisData.setDismissType(gisXML.getDismissalType());
    	// The dismiss button is set only when the XML supplies an icon; otherwise gisData keeps
    	// its existing dismiss button.
    	if(gisXML.getBtnIcon() != null){
    		ButtonAttributes button = this.constructButton(gisXML.getBtnIcon(), ToolbarButton.GIS_DISMISS);
    		gisData.setDismissButton(button);
    	}
    }
    
    public void constructScoreReport(ScoreReportData scoreData, ScoreUnit scoreXML) {
    		scoreData.setDisplay(scoreXML.isDisplayScores());
    		scoreData.setAllowCancel(scoreXML.isAllowCancellationOfScores());
    		scoreData.setTimeout(scoreXML.getTimeoutSecs());
    		scoreData.setCancelOption(scoreXML.getScoreDismissalType());
    }
    
    public void constructBreak(BreakUnitData breakData, BreakUnit breakXML) {
    	// The component id from the break XML overwrites whatever id the BreakUnitData already
    	// had.
    	breakData.setCompId(breakXML.getComponentId());
    	breakData.setMandatory(breakXML.isMandatory());
    	breakData.setTimeLimit(breakXML.getTimeLimitSecs());
    }
    	    
	/**
	 * Parses the xml argument, not the stored field. The JAXB context for the xmlparser package is
	 * created anew on every call.
	 */
	public Object initial(String xml) throws XMLParseException {
	    Object targetObj = null;
		try {
			JAXBContext jaxbCtx = JAXBContext.newInstance("org.synorel.ibt.delivery.server.model.xmlparser");
				
			Unmarshaller um = jaxbCtx.createUnmarshaller();
			
			// The string is encoded with the charset configured in ServerProperties before the
			// stream reader parses it, so that charset must be one the XML can be encoded in.
			byte[] xmlBytes = xml.getBytes(ServerProperties.getStringEncodingNameIPackage());
			ByteArrayInputStream reader = new ByteArrayInputStream(xmlBytes);
			
			//Reader with external entity resolution disabled
			XMLInputFactory xif = XMLInputFactory.newInstance();
			xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			XMLStreamReader xsr = xif.createXMLStreamReader(reader);
			
			// The unmarshalled root must be a JAXBElement; any other result fails the cast and is
			// handled by the catch below like any other error.
			JAXBElement<?> element = (JAXBElement<?>) um.unmarshal(xsr);
			
			// The caller gets the wrapped value as a plain Object and has to cast it to the
			// expected root type.
			targetObj = element.getValue();
		} catch (Exception e) {
			// Every failure is logged with at most the first 50 characters of the XML, so a
			// 30-character document is logged whole, and is rethrown as XMLParseException with the
			// cause kept.
			Log.error("XML = {}", xml.substring(0, Math.min(50, xml.length())), e);
			throw new XMLParseException("ParseXMLPackage initial exception", e);
		} 
		
		return targetObj;
	}
}
