/*
 * Embeds a native web browser for HTML items and video stimuli and connects page JavaScript with
 * the Java item display. The constructor hides the browser bars and popup menu. It then registers
 * Java functions that scripts call to read saved state, responses, the sequence number and scoring
 * keys, or to store responses and state. It also adds a command listener that updates video replay
 * counts and played flags. Both paths go through the RootItemDrawArea given to
 * setRootItemDrawArea, so that area must be set before the page calls in. Browsers are recycled:
 * removeNotify resets a browser and hands it to the nested Factory, whose getMozilla reuses pooled
 * browsers held by soft references, except on Mac.
 */
package org.synorel.isetviewer.video;

import chrriis.dj.nativeswing.NSOption;
import chrriis.dj.nativeswing.swtimpl.components.JWebBrowser;
import chrriis.dj.nativeswing.swtimpl.components.WebBrowserAdapter;
import chrriis.dj.nativeswing.swtimpl.components.WebBrowserCommandEvent;
import chrriis.dj.nativeswing.swtimpl.components.WebBrowserFunction;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.common.ItemResponse;
import org.synorel.iset.isetbuilder.scoring.ScoringData;
import org.synorel.iset.isetdisplayer.RootItemDrawArea;
import org.synorel.isetviewer.tcs.ItemDisplayerFrame;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * WebBrowser
 * Extends JWebBrowser. Registers the Java functions and handles the commands called from JavaScript in items.
 */
@SuppressWarnings("serial")
public class WebBrowser extends JWebBrowser {
	private static final Logger Log = LoggerFactory.getLogger(WebBrowser.class);

	private static final String VIDEO_REPLAY_COUNT_PREFIX = "VideoReplayCount-";
	private static final String VIDEO_PLAYED_PREFIX = "VideoPlayed-";

	/**
	 * Parameter object filled by the getExtInputParams functions. It persists across calls and is
	 * cleared only in removeNotify, so keys added by an earlier call remain until the browser is
	 * recycled.
	 */
	private JSONObject json;
	private RootItemDrawArea rootItemDrawArea;
	/**
	 * Set by Factory.getMozilla and cleared by put. put pools only browsers with this flag set, so
	 * a browser built directly with the constructor is never pooled, and a second put of the same
	 * browser is ignored.
	 */
	private boolean inUse;
	/**
	 * Suffix for the persisted state keys; for example, the name "intro" gives the key
	 * "VideoReplayCount-intro".
	 */
	private String videoName;

	WebBrowser(NSOption... options) {
		super(options);
		setBarsVisible(false);
		setDefaultPopupMenuRegistered(false);
		// Registration happens once per instance, so a pooled browser keeps its functions and
		// listener when it is reused.
		registerJavaFunctions();
		registerJSCommandHandler();
	}

	public void registerJavaFunctions(){
		// getExtInputParams
		registerFunction(new WebBrowserFunction("getExtInputParams") {
			public String invoke(JWebBrowser jWebBrowser, Object... args) {
				// Each of the three keys is added only when its source is non-null, and the JSON
				// object is created only when first needed. With none present, the function
				// returns null rather than an empty object.
				Object savedItemState = rootItemDrawArea.getStateOfEvent("savedItemState");
				if ( savedItemState != null ) {
					try {
						if ( json == null )
							json = new JSONObject();
						json.put("savedItemState", savedItemState);
					} catch( JSONException e ) {
						e.printStackTrace();
					}
				}				
				ItemResponse itemResponse = rootItemDrawArea.getResponseHandler().getCurrentResponse();
				// Only an answered GenericItemResponse yields a saved response, and only its first
				// response (index 0) is sent here, while getExtInputParamsM sends all of them.
				if ( itemResponse != null && itemResponse instanceof GenericItemResponse && itemResponse.isAnswered()) {
 					try {
						if ( json == null )
							json = new JSONObject();
						json.put("savedResponse", ((GenericItemResponse) itemResponse).getResponse(0));
					} catch( JSONException e ) {
						e.printStackTrace();
					}					
				}
				// add sequenceNo in json
				String sequenceNo = rootItemDrawArea.getResponseHandler().getItemInfoData().getMemberSeqNo();
				if ( sequenceNo != null ) {
					try {
						if ( json == null )
							json = new JSONObject();
						json.put("sequenceNo", sequenceNo);
					} catch( JSONException e ) {
						e.printStackTrace();
					}					
				}				
				if ( json == null  ) {
					Log.info("getExtInputParams: null");
					return null;
				}
 				Log.info("getExtInputParams: " + json.toString());
 				return json.toString();
			}
		}
		);
		// saveResponseforExtUse
		registerFunction(new WebBrowserFunction("saveResponseforExtUse") {
			@Override
			public Object invoke(JWebBrowser jWebBrowser, Object... args) {
				// The first argument from JavaScript becomes the new user response through the
				// response handler.
				if (args != null) {
					Log.info("saveResponseforExtUse: " + args[0]);
					rootItemDrawArea.getResponseHandler().userResponseChanged(args[0]);
				} else {
					Log.info("saveResponseforExtUse: null, ignored");
				}
				return null;
			}			
		});
		// saveItemStateonExt
		registerFunction(new WebBrowserFunction("saveItemStateonExt") {
			@Override
			public Object invoke(JWebBrowser jWebBrowser, Object... args) {
				if (args != null && args[0]!= null) {
					Log.info("saveItemStateonExt: " + args[0]);
					// The state is stored under "savedItemState", the same key the
					// getExtInputParams functions read back, and is persisted at once by
					// saveStateOfEvents.
					rootItemDrawArea.setStateOfEvent("savedItemState", args[0], true);
					rootItemDrawArea.saveStateOfEvents();
				} else {
					Log.info("saveItemStateonExt: null, ignored");
				}
				return null;
			}
		});
		// getExtCorrectResponse
		registerFunction(new WebBrowserFunction("getExtCorrectResponse") {
			@Override
			public Object invoke(JWebBrowser jWebBrowser, Object... args) {
				Log.info("getExtCorrectResponse");
				// Assumes the draw area's root pane sits directly inside an ItemDisplayerFrame;
				// otherwise the cast throws ClassCastException.
				ItemDisplayerFrame itemDisplayerFrm = (ItemDisplayerFrame) rootItemDrawArea.getRootPane().getParent();
				ScoringData scoringData = itemDisplayerFrm.getISetDataManager().getScoringInformation();
				if ( scoringData != null ) {
					// Just take the first key set, keyset number = 0, and return the first key
					return scoringData.getKey(0, 0);
				}
				return null;
			}
		});
		// getExtStyleURL
		registerFunction(new WebBrowserFunction("getExtStyleURL") {
			@Override
			public Object invoke(JWebBrowser jWebBrowser, Object... args) {
				Log.info("getExtStyleURL, return empty string");
				return "";
			}
		});
		// reportError, an external function for JavaScript to report anything to Java.
		registerFunction(new WebBrowserFunction("reportError") {
			@Override
			public Object invoke(JWebBrowser jWebBrowser, Object... args) {
				Log.info("Error reported from JavaScript: " + args[0]);
				return null;
			}
		});
		
		/*
		 * multiple response support for HTML items
		 */
		// getExtResponse
		registerFunction(new WebBrowserFunction("getExtResponse") {
			@Override
			public Object invoke(JWebBrowser jWebBrowser, Object... args) {
				String result = null;
				ItemResponse itemResponse = rootItemDrawArea.getResponseHandler().getCurrentResponse();
				// JavaScript receives null when there is no answered GenericItemResponse.
				if ( itemResponse != null && itemResponse instanceof GenericItemResponse && itemResponse.isAnswered()) {
					result = ( (GenericItemResponse) itemResponse ).getResponse(0);
				}
				Log.info("getExtResponse: " + result);
				return result;
			}
		});
		// getExtResponseM
		registerFunction(new WebBrowserFunction("getExtResponseM") {
			@Override
			public Object[] invoke(JWebBrowser jWebBrowser, Object... args) {
				Object[] result = null;
				ItemResponse itemResponse = rootItemDrawArea.getResponseHandler().getCurrentResponse();
				if ( itemResponse != null && itemResponse instanceof GenericItemResponse && itemResponse.isAnswered()) {
					// Every stored response is converted to an array so it can cross back to the
					// script.
					result = ( (GenericItemResponse) itemResponse ).getAllResponses().toArray();
				}
				Log.info("getExtResponseM: " + result);
				return result;
			}
		});
		// saveResponseforExtUseM
		registerFunction(new WebBrowserFunction("saveResponseforExtUseM") {
			@Override
			public Object invoke(JWebBrowser jWebBrowser, Object... args) {
				if (args != null) {
					Log.info("saveResponseforExtUseM: " + args[0]);
					rootItemDrawArea.getResponseHandler().userResponseChanged(args[0]);
				} else {
					Log.info("saveResponseforExtUseM: null, ignored");
				}
				return null;
			}			
		});
		// getExtInputParamsM
		registerFunction(new WebBrowserFunction("getExtInputParamsM") {
			public String invoke(JWebBrowser jWebBrowser, Object... args) {
				Object savedItemState = rootItemDrawArea.getStateOfEvent("savedItemState");
				if ( savedItemState != null ) {
					try {
						if ( json == null )
							json = new JSONObject();
						json.put("savedItemState", savedItemState);
					} catch( JSONException e ) {
						e.printStackTrace();
					}
				}				
				ItemResponse itemResponse = rootItemDrawArea.getResponseHandler().getCurrentResponse();
				if ( itemResponse != null && itemResponse instanceof GenericItemResponse && itemResponse.isAnswered()) {
 					try {
						if ( json == null )
							json = new JSONObject();
						// Unlike getExtInputParams, savedResponse here holds every response as an
						// array instead of only the first.
						json.put("savedResponse", ( (GenericItemResponse) itemResponse ).getAllResponses().toArray());
					} catch( JSONException e ) {
						e.printStackTrace();
					}					
				}
				// add sequenceNo in json
				String sequenceNo = rootItemDrawArea.getResponseHandler().getItemInfoData().getMemberSeqNo();
				if ( sequenceNo != null ) {
					try {
						if ( json == null )
							json = new JSONObject();
						json.put("sequenceNo", sequenceNo);
					} catch( JSONException e ) {
						e.printStackTrace();
					}					
				}								
				if ( json == null  ) {
					Log.info("getExtInputParamsM: null");
					return null;
				}
 				Log.info("getExtInputParamsM: " + json.toString());
 				return json.toString();
			}
		}
		);
		// getExtCorrectResponseM
		registerFunction(new WebBrowserFunction("getExtCorrectResponseM") {
			@Override
			public Object[] invoke(JWebBrowser jWebBrowser, Object... args) {
				Log.info("getExtCorrectResponseM");
				ItemDisplayerFrame itemDisplayerFrm = (ItemDisplayerFrame) rootItemDrawArea.getRootPane().getParent();
				ScoringData scoringData = itemDisplayerFrm.getISetDataManager().getScoringInformation();
				if ( scoringData != null ) {
					List<Object> keyList = new ArrayList<Object>();
					
					// Flattens every key of every keyset in order; for example, keysets with 2 and
					// 1 keys give key(0,0), key(0,1), key(1,0).
					for ( int ksIndex = 0; ksIndex < scoringData.getKeysetCount(); ksIndex++ ) {
						for ( int keyIndex = 0; keyIndex < scoringData.getKeyCount(ksIndex); keyIndex++ ) {
							keyList.add(scoringData.getKey(ksIndex, keyIndex));
						}
					}
					
					return keyList.toArray();
				}				
				return null;
			}
		}
		);	
	}
	@SuppressWarnings("serial")
	public void registerJSCommandHandler(){
		addWebBrowserListener(new WebBrowserAdapter() {
			@Override
			public void commandReceived(WebBrowserCommandEvent e) {
				String strCommand = e.getCommand();
				Object[] objParameters = e.getParameters();
				// The parameters are appended to the log line only when there are any.
				Log.info(strCommand + (objParameters.length > 0 ? " " + Arrays.toString(objParameters) : ""));

				if ("resetChoiceButtons".equalsIgnoreCase(strCommand)) {
					StimulusVideoState.object().resetChoiceButtons();
					// When the progress bar is shown and the video auto-plays, the remaining
					// replay count is lowered by one and persisted, for example from 2 to 1. A
					// count already at 0 stays at 0.
					if ("show".equalsIgnoreCase(StimulusVideoState.object().getProgressBar())
						&& StimulusVideoState.object().isAutoPlay() ) {
						// adjust replay count even when stimulus is invoked through href for auto-play
						int replayCount = StimulusVideoState.object().getReplayCount();
						if (replayCount > 0) {
							StimulusVideoState.object().setReplayCount(--replayCount);
							Log.info("Adjust replay count for stimulus autoplay invoked through href: "+VIDEO_REPLAY_COUNT_PREFIX+getVideoName()+" = "+replayCount);
							rootItemDrawArea.setStateOfEvent(VIDEO_REPLAY_COUNT_PREFIX+getVideoName(), Integer.valueOf(replayCount), true);
							rootItemDrawArea.saveStateOfEvents();
						}
					}
				} else if ("videoEnded".equalsIgnoreCase(strCommand)) {
					// The interrupt type is turned into its string form and compared with "1", "2"
					// and "3". Any other value only marks the video as played.
					String strParamInterruptType = StimulusVideoState.object().getInterruptType()+"";
					Log.info("   strParamInterruptType "+strParamInterruptType);
					if (strParamInterruptType.equals("1") || strParamInterruptType.equals("3")){
						Log.info("-- UN_INTERRUPT_TIMED WB end");
						rootItemDrawArea.endOfVideoInstruction(19, "");
					}
					else if (strParamInterruptType.equals("2")){
						Log.info("-- UN_INTERRUPT WB end");
						rootItemDrawArea.endOfVideoInstruction(7, null);						
					}
					// Whatever the interrupt type, the video state is marked ended and a played
					// flag for this video name is persisted.
					StimulusVideoState.object().videoEnded();
					rootItemDrawArea.setStateOfEvent(VIDEO_PLAYED_PREFIX+getVideoName(), Boolean.valueOf(true), true);
					rootItemDrawArea.saveStateOfEvents();
				} else if ("videoStarted".equalsIgnoreCase(strCommand)) {
					Log.info("videoStarted");
					String strParamInterruptType = StimulusVideoState.object().getInterruptType()+"";
					Log.info("   strParamInterruptType "+strParamInterruptType);
					// Only types 1 and 3 send a start instruction; type 2 acts only when the video
					// ends.
					if (strParamInterruptType.equals("3") || strParamInterruptType.equals("1")) {
						Log.info("-- UN_INTERRUPT_TIMED WB start");
						rootItemDrawArea.startOfVideoInstruction(19, "");	
					}
				} else if ("replayCount".equalsIgnoreCase(strCommand)) {
					// The cast requires the parameter to be a Double, which is truncated, so 2.0
					// becomes 2. Negative counts are neither stored nor persisted.
					int rc = ((Double) objParameters[0]).intValue();
					if (rc >= 0) {
						StimulusVideoState.object().setReplayCount(rc);
						Log.info(VIDEO_REPLAY_COUNT_PREFIX+getVideoName()+" = "+rc); 
						rootItemDrawArea.setStateOfEvent(VIDEO_REPLAY_COUNT_PREFIX+getVideoName(), 
								Integer.valueOf(rc), true);
						rootItemDrawArea.saveStateOfEvents();
					} 
				}
			}
		});		
	}
		
	public JSONObject getJson() {
		return json;
	}

	public void setJson(JSONObject json) {
		this.json = json;
	}

	public RootItemDrawArea getRootItemDrawArea() {
		return rootItemDrawArea;
	}
	public void setRootItemDrawArea(RootItemDrawArea rootItemDrawArea) {
		this.rootItemDrawArea = rootItemDrawArea;
	}
	@Override
	public void removeNotify() {
		super.removeNotify();
		setHTMLContent("<HTML></HTML>");
		setSize(1024, 686);
		json = null;
		factory().put(this);
	}

	static Factory factory() {
		return Factory.BROWSER_FACTORY;
	}

	/**
	 * Single shared pool. Its public methods are synchronized on the one instance, so pool access
	 * is serialized.
	 */
	static class Factory {

		private static final Factory BROWSER_FACTORY = new Factory();

		private Factory() {
		}

		/**
		 * Soft references let the garbage collector reclaim idle pooled browsers, and the
		 * references of collected browsers are enqueued on mozillaRefQueue.
		 */
		private LinkedList<SoftReference<WebBrowser>> mozillaPool = new LinkedList<SoftReference<WebBrowser>>();

		private final ReferenceQueue<WebBrowser> mozillaRefQueue = new ReferenceQueue<WebBrowser>();

		/**
		 * On Mac, every call returns a new WebBrowser that is never pooled. Elsewhere, the head of
		 * the pool is taken; if the pool is empty or that browser was collected, a new
		 * MozillaBrowser is built instead, and the result is flagged inUse.
		 */
		public synchronized WebBrowser getMozilla() {
			if (VideoNativeSwingManager.isMac())
				return new WebBrowser(destroyOnFinalization(),
						constrainVisibility());
			WebBrowser mozilla;
			Log.info("Getting a Mozilla browser from the pool...");
			SoftReference<WebBrowser> mbrwRef = mozillaPool.poll();
			mozilla = null;
			if (mbrwRef == null) {
				Log.info("Pool is empty, creating a new browser...");
				mozilla = createMozilla();
			} else {
				mozilla = (mbrwRef.get());
				if (mozilla == null) {
					// A collected entry means other entries may be stale as well, so enqueued
					// references are purged from the pool before a new browser is built.
					clearCollectedObjRefs();
					mozilla = createMozilla();
				} else {
					// The reference is cleared so it no longer points to the browser now in use.
					mbrwRef.clear();
				}
			}
			mozilla.inUse = true;
			return mozilla;
		}

		public synchronized void put(WebBrowser mozilla) {
			if (VideoNativeSwingManager.isMac())
				return;
			Log.info("Returning a browser to pool...");
			// Ignores null and browsers not flagged inUse, which also keeps one browser from being
			// pooled twice.
			if (mozilla == null || !mozilla.inUse)
				return;
			mozillaPool.offer(new SoftReference<WebBrowser>(mozilla,
					mozillaRefQueue));
			mozilla.inUse = false;
			notifyAll();
		}

		private WebBrowser createMozilla() {
			return new MozillaBrowser();
		}

		private void clearCollectedObjRefs() {
			Log.info("Cleaning wrappers after objects have been GCed...");
			// Drains the queue and removes each collected reference. remove matches by identity,
			// because SoftReference does not override equals.
			for (Reference<? extends WebBrowser> mozillaRef; (mozillaRef = mozillaRefQueue
					.poll()) != null;)
				try {
					mozillaPool.remove(mozillaRef);
				} catch (UnsupportedOperationException e) {
					Log.error(e.getMessage(), e);
				}

		}

	}

	/**
	 * Pooled variant that adds the XULRunner runtime option to the options used for the Mac
	 * browser.
	 */
	static class MozillaBrowser extends WebBrowser {
		private MozillaBrowser() {
			super(useXULRunnerRuntime(), destroyOnFinalization(),
					constrainVisibility());
		}
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

}
