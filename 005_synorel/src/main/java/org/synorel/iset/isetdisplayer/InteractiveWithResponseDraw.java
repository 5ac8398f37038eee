/*
 * Shows an interactive with response on an item's drawing area, either in a Flash-style player or
 * in an embedded browser running HTML5 content. executeSubInstruction passes the matching task to
 * executeSubInstruct, which picks the CBT file, sizes the area, gathers start parameters (saved
 * response, sequence number, saved item state) and registers the file name under a generated key
 * in ETSWebServer's source map. The player is also stored in the object returned by
 * InteractivesHouse.object(). resetDrawArea uses that object to release the player and then
 * removes the key, so executeSubInstruct must run first for a key to exist.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Graphics;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InteractiveMediaNodeData;
import org.synorel.iset.instructionset.model.InteractiveFile;
import org.synorel.isetviewer.tcs.InputArguments;
import org.synorel.isetviewer.video.IETSFlashPlayer;
import org.synorel.isetviewer.video.InteractivesHouse;
import org.synorel.isetviewer.video.VideoNativeSwingManager;
import org.synorel.isetviewer.video.WebBrowser;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InteractiveWithResponseDraw extends ItemRespAreaDraw {
	/**
	 * Player area size in pixels, taken from the CBT file and reported as the draw area width and
	 * height.
	 */
	private int nImageWidth;
	private int nImageHeight;
	/**
	 * Holds the short-lived threads that reveal the Flash player after a short wait.
	 */
	private final ThreadGroup waitingThreadsGroup = new ThreadGroup( "InteractiveWithResponseDraw Waiting Threads Group" );
	/**
	 * Cached result of InteractivesHouse.object(), filled on first use by the panel getter or
	 * setter.
	 */
	private InteractivesHouse interactivesHouse;
	private WebBrowser browser;
	/**
	 * Set true only by the zip branch of executeSubInstruct; resetDrawArea uses it to choose
	 * between releasing the browser and closing the Flash panel.
	 */
	private boolean isHTML5;
	/**
	 * Key for this item's file in ETSWebServer's source map; the HTML5 page URL is built from it,
	 * and it is removed on reset.
	 */
	private String sourceKey;
	private String partID;

	private static final Logger logger = LoggerFactory
			.getLogger(InteractiveWithResponseDraw.class);
	
	public InteractiveWithResponseDraw() {
		logger.info("initializing InteractiveWithResponseDraw ..." );
	}
	
	public InteractiveWithResponseDraw(BaseRespHandler currentRespHandler) {
		super(currentRespHandler);
	}
	
	public InteractiveWithResponseDraw(BaseRespHandler responseData, String partXml) {
		super(responseData);
		partID = partXml;
	}
	
	@Override
	public void resetDrawArea() {
		logger.info("InteractiveWithResponseDraw.resetDrawArea()");
		// Clearing browser also cancels a navigation that is still queued, because that Runnable
		// checks browser for null before navigating.
		if (isHTML5){
			browser = null;			
			InteractivesHouse.object().setBrowser(null);
		}else{			
			if (getInteractivePanelFromClass() == null) {
				logger.info("**********InteractiveWithResponseDraw is null");				
			} else {
				logger.info("InteractiveWithResponseDraw");
				getInteractivePanelFromClass().close();
			}
		}
		ETSWebServer.getSourceMap().remove(sourceKey);
		logger.info("InteractiveWithResponseDraw.resetDrawArea() finish");
	}

	/**
	 * The panel is held by the shared InteractivesHouse object rather than by this instance, so
	 * the most recent panel set through it is what is returned and closed.
	 */
	public IETSFlashPlayer getInteractivePanelFromClass() {
		if(interactivesHouse == null ) {
			interactivesHouse = InteractivesHouse.object();
		}
		return interactivesHouse.getInteractivePanel();		
	}
	
	public void setInteractivePanelFromClass(IETSFlashPlayer interactivePanel) {
		if(interactivesHouse == null ) {
			interactivesHouse = InteractivesHouse.object();
		}
		interactivesHouse.setInteractivePanel(interactivePanel);
	}
	
	@Override
	public int getDrawAreaWidth() {
		return getnImageWidth();
	}
	
	@Override
	public int getDrawAreaHeight() {
		return getnImageHeight();
	}	
	
	@Override
	public void executeSubInstruction(InstructionBase instInteractive) throws DisplayException {
		int instructionTask = instInteractive.getInstructionTask();

		// Only INTERACTIVE_SIMULATION_WITH_RESPONSE_TASK is handled; any other task is ignored.
		switch (instructionTask) {
			case INTERACTIVE_SIMULATION_WITH_RESPONSE_TASK:
				executeSubInstruct(instInteractive);
			break;
			default:
			break;
		}
	}

	/**
	 * The instruction must be an InteractiveMediaNodeData. Nothing happens unless some file
	 * matches delivery mode CBT or carries the ABCThisSetisAlreadyProcessed marker, and all the
	 * work is inside that branch.
	 */
	public void executeSubInstruct(InstructionBase instData) throws DisplayException {
		InteractiveMediaNodeData instInteractive = (InteractiveMediaNodeData) instData;
		boolean blnCBTYesOrNo = false;

		if (this.containsDeliveryMode(instInteractive.getInteractiveFileList(), "CBT")) {
			blnCBTYesOrNo = true;
		}
		String strDeliveryModeInfo = "";
		String  strTimeDurationInfo = "";
		String strMimetype = "";
		String strInteractiveDescWidth = "";
		String strInteractiveStdImageWidth = "600";
		String strInteractiveStdImageHeight = "400";
		String strInteractiveHeight = "400";
		String strInteractiveFileName = "400";
		String strPathOfTheFile = "400";
		String strRuntimeErroMessage = "400";
		int blnEnableDesc = 0;
		
		InteractiveFile   fileInfo = null;		

		logger.info("blnCBTYesOrNo is contained : " + blnCBTYesOrNo);  
		if (blnCBTYesOrNo) {
			// This uses the same test as containsDeliveryMode, so once the flag is set it returns
			// the first matching file rather than null.
			fileInfo = this.findFileByDeliveryMode(instInteractive.getInteractiveFileList(), "CBT");
			strInteractiveStdImageWidth = fileInfo.getWidth() + "";
			strInteractiveStdImageHeight = fileInfo.getHeight() + "";		
			strInteractiveFileName = fileInfo.getName();
			
			strTimeDurationInfo = fileInfo.getTimeDurationInfo() + "";
			// Concatenation turns a null mimetype into the text "null", which is not zip and so
			// takes the Flash branch.
			strMimetype = fileInfo.getMimetype() + "";
			strInteractiveDescWidth = fileInfo.getWidth()  + "";
			strInteractiveHeight = fileInfo.getHeight()  + "";
			int runTimeErrorFlag = 0;
			// The run mode handed to either player is "1" when errors are to be shown and "0"
			// otherwise.
			runTimeErrorFlag = (InputArguments.getInstance().isShowError()) ? 1 : 0;
			strRuntimeErroMessage = runTimeErrorFlag+"";
			
			setnImageWidth(Integer.parseInt(strInteractiveStdImageWidth));
			setnImageHeight(Integer.parseInt(strInteractiveStdImageHeight));
			
			// A zero size falls back to 100. For example, a file width of 0 first sets the area
			// width to 0, then to 100, and 100 is also passed as the description width.
			if(strInteractiveDescWidth.equals("0")){
				 setnImageWidth(100);
				 strInteractiveDescWidth = "100";
			 }
			 if(strInteractiveHeight.equals("0")){
				 setnImageHeight(100);
				 strInteractiveHeight = "100";
			 }
			 VideoNativeSwingManager.getInstance().setStrMimetype(strMimetype);

			HashMap initialParameterSettings = null;
			try{
				if (instInteractive.doesHaveInitialParameters()){
					initialParameterSettings = instInteractive.getInteractiveParameters();					
				}
			}catch(Exception ex){
				// A failure reading the parameters is reported as fatal but loading goes on; the
				// map stays null and may be created below.
				getRootDrawArea().fatalError("Unable to read and send the initial parameters", ex);
			}
			
			try{				
				ETSWebServer.setDataResolver(getRootDrawArea().getDataResolver()); 
				// Any mimetype other than zip, in any letter case, loads the Flash-style panel;
				// zip loads the HTML5 browser.
				if(strMimetype==null||strMimetype.equalsIgnoreCase("zip")==false){ 
					InteractivesHouse.object().setHTML5(false);
					sourceKey = ETSWebServer.genSourceKey("flash_interactive");
					ETSWebServer.getSourceMap().put(sourceKey,fileInfo.getName()); 					
					
					String strgetItemInfoData = "";					
					GenericItemResponse gir = null;
					if(getRespHandler() != null) {
						// When either handler type has a current response, the response is read
						// through the root draw area's response handler.
						if (getRespHandler() instanceof GenericRespHandler  && ((GenericRespHandler )getRespHandler()).getCurrentResponse() != null) {
							logger.info(">>  GenericRespHandler");
							gir = (GenericItemResponse)getRootDrawArea().getResponseHandler().getCurrentResponse();
						}

						if (getRespHandler() instanceof MultiChoiceRespHandler && ((MultiChoiceRespHandler)getRespHandler()).getCurrentResponse() != null) {
							logger.info(">>  MultiChoiceRespHandler");
							gir = (GenericItemResponse)getRootDrawArea().getResponseHandler().getCurrentResponse();
						}
						// Whenever a response handler exists, the map is created here, so a saved
						// response can always be stored.
						if( initialParameterSettings == null){
							initialParameterSettings = new HashMap();
							logger.info(">>  Created interactiveParameters");
						}
						// Only the first response of an answered item is passed back, as
						// savedResponse.
						if (gir != null && gir.isAnswered()
								&& gir.getResponse(0) != null && initialParameterSettings != null) {
							initialParameterSettings.put("savedResponse", gir.getResponse(0));
							logger.info(">>   response-" + gir.getResponse(0)); 
						}
					}
					if(getRootDrawArea()!= null && getRootDrawArea().getResponseHandler()!= null){
						strgetItemInfoData = getRootDrawArea().getResponseHandler().getItemInfoData().getMemberSeqNo();
						logger.info(">>   strgetItemInfoData - " + strgetItemInfoData);
						// The map is created here when neither the response handler branch above
						// nor the initial parameters supplied it.
						if(strgetItemInfoData != null ){
							if( initialParameterSettings == null){
								initialParameterSettings = new HashMap();
							}
							initialParameterSettings.put("sequenceNo", strgetItemInfoData);
						}
					} 
					try{
						// A failure reading the saved state is only logged, and the player still
						// loads without it.
						Object objecState = getRootDrawArea().getStateOfEvent("savedItemState");
						if (objecState != null) {
							logger.info(">> savedItemState-" + objecState.toString());
							if( initialParameterSettings == null){
								initialParameterSettings = new HashMap();
							}
							initialParameterSettings.put("savedItemState", objecState.toString());
						}
						objecState = null;						
					}catch(Exception ex){
						logger.info(">> Exception saved" + ex);
					}
					logger.info(">>   response");
					// The new panel becomes the shared one that getInteractivePanelFromClass
					// returns and resetDrawArea closes.
					setInteractivePanelFromClass(VideoNativeSwingManager.getInstance().getFlashPanelOnly(
							strInteractiveFileName,
							getnImageWidth(),
							getnImageHeight(),
							"no",
							"0",
							strTimeDurationInfo,
							false,
							strRuntimeErroMessage,
							"hide",
							"hide",
							strInteractiveDescWidth,
							strInteractiveHeight,
							initialParameterSettings, sourceKey, 0));	
					
					getInteractivePanelFromClass().setRootItemDrawArea(getRootDrawArea());
					// The preloader covers the area from the start point, while the player is
					// added hidden. Until it is made visible, only the preloader shows.
					this.add(getInteractivePanelFromClass().getPreloader());
					getInteractivePanelFromClass().getPreloader().setLocation(this.getPtStartPoint());
					getInteractivePanelFromClass().getPreloader().setSize(this.getDrawAreaWidth(), this.getDrawAreaHeight());
					getInteractivePanelFromClass().getJFlashPlayer().setVisible(false);
					this.add(getInteractivePanelFromClass().getJFlashPlayer());					
					
					// The player's location and size are set on the event dispatch thread, after
					// the events already queued there.
					SwingUtilities.invokeLater(new Runnable() {
				        public void run() {
							getInteractivePanelFromClass().getJFlashPlayer().setLocation(getPtStartPoint());
							getInteractivePanelFromClass().getJFlashPlayer().setSize(getDrawAreaWidth(), getDrawAreaHeight());
				        }
					});					
					
					// shows the flash player if no media-ready event has made it visible yet
					final Runnable waitForOneSeconds = new Runnable() {
						  // Waits up to 100 ms on the player's monitor, or less if another thread
						  // notifies it, then makes the player visible unless it already is.
						  public void run() {
							  synchronized(getInteractivePanelFromClass().getJFlashPlayer()){
								  try{
									  logger.info( "eventevent3 blnNeedToSendInterrupt - " +  getInteractivePanelFromClass().hashCode());
									  getInteractivePanelFromClass().getJFlashPlayer().wait(100);
								  } catch (InterruptedException ignore) {
									  logger.info( "InterruptedException ignore");
								  }
							  }
							  if( getInteractivePanelFromClass().getJFlashPlayer().isVisible() == false ){
								  getInteractivePanelFromClass().getJFlashPlayer().setVisible(true);
								  logger.info("No Media Ready Event Came. FlashPlayer became visible after 15 seconds wait..");
							  }
						  }
					};					 
					// The wait runs on its own thread in waitingThreadsGroup, so
					// executeSubInstruct returns without waiting.
					new Thread(waitingThreadsGroup, waitForOneSeconds, "xx seconds Waiting Thread").start( );
				}else{
					sourceKey = ETSWebServer.genSourceKey("html5_interactive");
					ETSWebServer.getSourceMap().put(sourceKey, fileInfo.getName()); 					
					isHTML5 = true;					
					
					// The browser takes the same position and size the Flash player would, and is
					// added directly with no preloader.
					this.browser = VideoNativeSwingManager.getInstance().getMozillaBrowser();
					this.browser.setLocation(this.getPtStartPoint());
					this.browser.setSize(this.getDrawAreaWidth(), this.getDrawAreaHeight());
					this.browser.setRootItemDrawArea(this.getRootDrawArea());
					
					this.add(this.browser);										
					// The page receives runMode, the area size and then every initial parameter. A
					// parameter named runMode, width or height replaces the earlier value, because
					// put overwrites keys.
					JSONObject json = new JSONObject();					
					json.put("runMode", strRuntimeErroMessage);
					json.put("width", getDrawAreaWidth());
					json.put("height", getDrawAreaHeight());
					
					if(initialParameterSettings != null && initialParameterSettings.size() > 0){
						Set<String> keys = initialParameterSettings.keySet();						
						for (String key: keys){
							json.put(key, initialParameterSettings.get(key));
						}						
					}					
					if(InputArguments.getInstance().isShowError()){
						json.put("showResponse", "1");
					}
					browser.setJson(json);					
					InteractivesHouse.object().setHTML5(true);		
					InteractivesHouse.object().setBrowser(this.browser);
					
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							// resetDrawArea may have cleared browser before this queued navigation
							// runs.
							if(browser == null){
								return;
							}
							browser.navigate(ETSWebServer.getDefaultWebServer().getResourcePathURL(sourceKey, "main.html"));
						}
					});								
				}
				
			}catch(Exception ex){
				// Any failure while building either player is reported as fatal and ends the
				// method.
				getRootDrawArea().fatalError(" Error getting interactivePanel ", ex);
				return;
			}

			StringBuilder sbEngine;
			String strWidgetDescription;
			int iIncrement = 0;
			int iStdImageCount = 1;	

			sbEngine = new StringBuilder("");
			sbEngine.append("]");
		}
	}

	/**
	 * A file matches when its delivery mode equals the requested mode or the
	 * ABCThisSetisAlreadyProcessed marker; a null mode never matches. The loop returns at the
	 * first match.
	 */
	private boolean containsDeliveryMode(Vector<InteractiveFile> files, String mode){
		for( InteractiveFile f : files){
			if(f.getDeliveryModeInfo() != null && (
					f.getDeliveryModeInfo().equals(mode) || (f.getDeliveryModeInfo().equals("ABCThisSetisAlreadyProcessed")))){
				return true;
			}
		}
		return false;
	}

	/**
	 * Same test as containsDeliveryMode; returns the first matching file, or null when none match.
	 */
	private InteractiveFile findFileByDeliveryMode(Vector<InteractiveFile> files, String mode){
		for( InteractiveFile f : files){
			if(f.getDeliveryModeInfo() != null && (
					f.getDeliveryModeInfo().equals(mode) || (f.getDeliveryModeInfo().equals("ABCThisSetisAlreadyProcessed")))){
				return f;
			}
		}
		return null;
	}

	/**
	 * These setters and draw do nothing; the area's visible content is the player component added
	 * in executeSubInstruct.
	 */
	public void setStdImageBaseLine(int iBaseLine) { /* Not used here */	}

	public void setImageHeight(int iAreaHeight) { /* Not used here */	}

	@Override
	public void setDrawAreaWidth(int iAreaWidth)	{/* Not used here  */}

	public void draw(Graphics ga) {
	}

	public int getnImageWidth() {
		return nImageWidth;
	}

	public void setnImageWidth(int nImageWidth) {
		this.nImageWidth = nImageWidth;
	}

	public int getnImageHeight() {
		return nImageHeight;
	}

	public void setnImageHeight(int nImageHeight) {
		this.nImageHeight = nImageHeight;
	}	
}
