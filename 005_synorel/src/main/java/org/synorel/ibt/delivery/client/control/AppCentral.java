/*
 * Holds the client's shared components in one lazily created static instance and exposes them
 * through static getters and setters, so any class in the client can reach the test state, views,
 * controllers, communication objects and timers without passing references. Startup and shutdown
 * calls are forwarded to the ClientStartup and ClientShutdown objects built in the private
 * constructor. Every accessor goes through getInstance, which builds a new instance when none is
 * set. The shutdown and completion queries check the field directly first, so a cleared instance
 * reads as shut down instead of being rebuilt. Failure reporting runs on its own thread and is
 * waited on for a bounded time.
 */
package org.synorel.ibt.delivery.client.control;

import java.util.List;

import org.synorel.ibt.delivery.client.cache.ClientCache;
import org.synorel.ibt.delivery.client.communication.AdminAlertCommunication;
import org.synorel.ibt.delivery.client.communication.CommunicationCentral;
import org.synorel.ibt.delivery.client.communication.ErrorCommunication;
import org.synorel.ibt.delivery.client.communication.StateCommunication;
import org.synorel.ibt.delivery.client.communication.StatusAlertCommunication;
import org.synorel.ibt.delivery.client.state.GlobalTimer;
import org.synorel.ibt.delivery.client.state.TestStateSynchronizer;
import org.synorel.ibt.delivery.client.view.TransitionController;
import org.synorel.ibt.delivery.client.view.View;
import org.synorel.ibt.delivery.common.componentdata.AdminAlert;
import org.synorel.ibt.delivery.common.componentdata.StatusAlert;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientFailed;
import org.synorel.ibt.delivery.common.state.TestState;
import org.synorel.ibt.plugin.client.DataServices;
import org.synorel.ibt.plugin.client.UtilityServices;
import org.synorel.ibt.plugin.client.ViewService;
import org.synorel.ibt.resultscollector.client.ResultsCollectorClientInterface;
import org.synorel.speech.base.TTSEngine;
import org.synorel.speech.base.TTSException;
import org.synorel.util.classutil.StackTraceUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Declared final with a private constructor, so the only instance is the one built by getInstance
 * or passed to setInstance.
 */
public final class AppCentral {
    
    private static final Logger logger = LoggerFactory.getLogger(AppCentral.class);
    
	/*****************************************************************
	 * Static Methods
	 *****************************************************************/

	// singleton instance of AppCentral for an application
	private static AppCentral instance;


	/**
	 * @return Returns the client application's AppCentral instance. If the instance has not yet been
	 * created, it is created here.
	 */
	private static AppCentral getInstance() {
		// The instance is created on first use by whichever accessor runs first; after
		// clearInstance, the next accessor call (other than the null-checking queries below)
		// builds a fresh instance with new properties, startup and shutdown objects.
		if (instance == null) {
			instance = new AppCentral();
            logger.debug("AppCentral instance created, hash: {}", instance.hashCode());
		}
		return instance;
	}

	/**
	 * Sets the client application's AppCentral instance.
	 * 
	 * @param instance the client application's AppCentral instance
	 * to set.
	 */
	static void setInstance(AppCentral instance) {
		// Passing null here is how clearInstance drops the instance; logging is skipped for null
		// because calling hashCode on it would throw.
		AppCentral.instance = instance;
		if(instance != null)
            logger.debug("setInstance() set new AppCentral, hash: {}", instance.hashCode());
	}
	
	/**
	 * @return true if the application's AppCentral instance is null
	 */
	static boolean isInstanceNull() {
		return AppCentral.instance == null;
	}

	/**
	 * Clears the reference to the client application's AppCentral instance
	 */
	static void clearInstance() {
		setInstance(null);
	}

	/*****************************************************************
	 * Static access to controlling components
	 *****************************************************************/

	public static void startup() throws Exception {
	    // Forwards to the ClientStartup built in the constructor, so calling startup before any
	    // other accessor also creates the instance.
	    getInstance().clientStartup.startup();
	}

	public static void shutdown() {
        getInstance().clientShutdown.shutdownAndExit();
	}

	public static void shutdownFromError() {
        getInstance().clientShutdown.shutdownWithoutExit();
	}
	
	static void shutdownViews() {
        getInstance().clientShutdown.shutdownViews();
	}

	public static void setTestCompleted() {    
        getInstance().clientShutdown.setTestCompleted();
	}

	/**
	 * Resets the error handler and the shutdown state.
	 */
	static void resetShutdown() {
	    // Resets ErrorHandler first and then the ClientShutdown of the current instance, creating
	    // an instance if none exists.
	    ErrorHandler.reset();
        getInstance().clientShutdown.reset();
	}

	/**
	 * @return true if the client is in the process of shutting down
	 */
	public static boolean isShutdown() {
		// Checks the field directly instead of calling getInstance, so a cleared instance reports
		// true without creating a new one; for example, after clearInstance this returns true,
		// while getTestState would build a fresh instance and return null.
		if (instance == null){
		    AppCentral.logger.debug("isShutdown returning true because instance is null.");
		    return true;
		}	
		if (getInstance().clientShutdown.isShutdownStarted()){
			AppCentral.logger.debug("isShutdown returning true because shutdownAlreadyCalled is true. Instance Hash = {}", instance.hashCode());
			return true;
		}
		return false;
	}
	
	static void resetFlag(boolean x){}
	
	public static synchronized TTSEngine getTTSEngine() {
		return getInstance().ttsEngine;
	}

	static synchronized void setTTSEngine(TTSEngine ttsEngine) {
		getInstance().ttsEngine = ttsEngine;
	}

	static void shutdownTTSEngine() {
		// The engine reference is cleared in finally even when shutdown throws TTSException, so a
		// second call finds null and does nothing, and getTTSEngine returns null afterward.
		if(getInstance().ttsEngine != null) {
            AppCentral.logger.debug("Shutting down TTS engine");
			try {
				getInstance().ttsEngine.shutdown();	
			} catch (TTSException e) {
                AppCentral.logger.error("Failed to shutdown TTS engine", e);
			} finally {
			    getInstance().ttsEngine = null;
			}
		}
	}
    
	static ClientStartup getClientStartup() {
	    return getInstance().clientStartup;
	}
	
	/**
	 * @return true if there is no instance or the shutdown process has completed
	 */
	public static boolean isShutdownOver() {
		// Same null-first pattern as isShutdown; when an instance exists, the answer comes from
		// ClientShutdown.isReady.
		return ((instance==null) || getInstance().clientShutdown.isReady());
	}
	
	/****************************************************************/
	// managers and data modeling objects
	/****************************************************************/

	private TestStateSynchronizer testStateSynchronizer;
	public static TestStateSynchronizer getTestStateSynchronizer() {
		return getInstance().testStateSynchronizer;
	}
	static void setTestStateSynchronizer(TestStateSynchronizer sync) {
		getInstance().testStateSynchronizer = sync;
	}

	private TestState testState;
	public static TestState getTestState() {
		return getInstance().testState;
	}
	static void setTestState(TestState testState) {
		getInstance().testState = testState;
	}

	private DeliveryClientProperties properties;
	public static DeliveryClientProperties getProperties() {
		return getInstance().properties;
	}
	static void setProperties(DeliveryClientProperties properties) {
		getInstance().properties = properties;
	}

	
	/**
	 * @return true if the test was completed normally or abnormally. 
	 */
	public static boolean isTestCompleted() {
		// A missing instance counts as completed, so callers asking after clearInstance get true
		// without an instance being created.
		return (instance == null) || getInstance().clientShutdown.isTestCompleted();
	}

	/**
	 * Checks to see if the client has started up so far that an ItemView exists
	 * for the AppCentral instance.
	 * @return true if the view has started up.
	 */
	public static boolean doesItemViewExist() {
		// Reads the field directly rather than through getItemView, so this check never creates an
		// instance.
		return (instance != null) && (instance.itemView != null);
	}

	/**
	 * Sends failure notifications in a separate thread in case this cannot return immediately due
	 * to communication trouble. An exception will be logged but no action will be taken on this
	 * if the send times out or another exception is thrown.
	 * 
	 * @param message an error message explaining the failure
	 * @param e the exception that occurred
	 */
	static void sendFailureNotifications(final String message, final Throwable e) {
		//Put in separate thread
		Thread failureNotifyThread = new Thread(new Runnable() {
			// Each send sits in its own try block, so a failure posting one alert still lets the
			// later ones run, in the order admin alert, status alert, then final synchronization
			// and ClientFailed.
			public void run() {
				AppCentral.logger.error("AppCentralFailureNotifyThread: starting to send failure notifications");
				// Alerts and state go through the CommunicationCentral's own getters, not the
				// separate communication fields on this class; if it is null, nothing is sent.
				if (getCommunicationCentral() != null) {
					AppCentral.logger.error("Sending failure notifications.");
					
					// send admin alert first
					try {
						AppCentral.logger.error("Sending fatal error admin alert.");
						getCommunicationCentral().getAdminAlertCommunication().postAdminAlert(AdminAlert.FATAL_ERROR);
					} catch (Throwable e1) {
						AppCentral.logger.error("Failed to post fatal error admin alert", e1);
					}
					
					// then send status alerts
					try {
						AppCentral.logger.error("Sending fatal error status alert.");
						getCommunicationCentral().getStatusAlertCommunication().postStatusAlert(StatusAlert.TEST_FATAL_ERROR);
					} catch (Throwable e1) {
						AppCentral.logger.error("Failed to post fatal error status alert", e1);
					}
					
					// send test state notifications if possible
					try {
						AppCentral.logger.error("Forcing final synchronization and shutdown of heartbeat.");
						// The heartbeat is synced and stopped only when a synchronizer exists and
						// reports alive; the false argument is passed through as given.
						if((getTestStateSynchronizer() != null) && getTestStateSynchronizer().isAlive()) {
							getTestStateSynchronizer().syncAndShutdownHeartbeat(false);
						}
						// The reason prefers the caller's message, then the exception's message,
						// and otherwise stays null; with message null and an exception whose
						// message is "timeout", the reason is "timeout".
						String mReason=null;
						if(message!=null)
							mReason=message;
						else if(e!=null)
							mReason=e.getMessage();
						
						AppCentral.logger.error("Sending ClientFailed state event to server.");
						// When no throwable is given, a new Exception with "Unknown Cause"
						// supplies the stack trace, so ClientFailed always carries one.
						getCommunicationCentral().getStateCommunication().sendState(
								new ClientFailed( mReason, StackTraceUtil.getStackTrace(e != null ? e : new Exception("Unknown Cause") ) ) );
					} catch (Throwable e1) {
						AppCentral.logger.error("Failed to send client failed instruction to the server", e1);
					}
					AppCentral.logger.error("Finished sending failure notifications.");
				}
				else {
					AppCentral.logger.error("Skipping send of failure notifications since there is no longer a communications central object.");
				}
				AppCentral.logger.error("AppCentralFailureNotifyThread: finished sending failure notifications");
			}
		}, "AppCentralFailureNotifyThread");
		try {
			// join returns once the timeout from properties has passed even if the thread is still
			// sending, so the caller continues. The thread is interrupted only when start or join
			// throws, for example an InterruptedException while waiting.
			AppCentral.logger.error("AppCentral.sendFailureNotifications(): sending failure notifications.  Joining to failureNotifyThread for {} ms", getProperties().getTimeoutDuringFailureNotify());
			failureNotifyThread.start();
			failureNotifyThread.join(getProperties().getTimeoutDuringFailureNotify());
		}
		catch (Exception e1) {
			AppCentral.logger.error("AppCentral.sendFailureNotifications(): problem sending failure notifications....ignoring error shutdown tasks can continue."
					+ "  The failureNotifyThread will be interrupted.", e1);
			try { failureNotifyThread.interrupt(); }
			catch (Exception e2) {
				AppCentral.logger.error("Unable to interrupt the failureNotifyThread.  Ignoring, but logging.", e2);
			}
		}
	}

	
	public static GlobalTimer getGlobalTimer() {
		// Created lazily on first request; after setGlobalTimer(null), the next call builds a new
		// timer.
		if (getInstance().globalTimer == null)
		    getInstance().globalTimer = new GlobalTimer();
		return getInstance().globalTimer;
	}
	public static void setGlobalTimer(GlobalTimer timer) {
	    getInstance().globalTimer = timer;
	}
	private GlobalTimer globalTimer;
	
	public static AOController getAOController() {
		// Built lazily with AOController's package-private constructor; a controller passed to
		// setAOController replaces it together with its stack of block reasons.
		if (getInstance().aoController == null) {
		    getInstance().aoController = new AOController();
		}
		
		return getInstance().aoController;
	}
	static void setAOController(AOController newAOController) {
	    getInstance().aoController = newAOController;
	}
	private AOController aoController;
	
	public static RollbackHandler getRollbackHandler() {
		// The field is already initialized at declaration, before the constructor body runs, so
		// this branch only builds a new handler after setRollbackHandler(null).
		if (getInstance().rollbackHandler == null) {
            getInstance().rollbackHandler = new RollbackHandler();
		}
		return getInstance().rollbackHandler;
	}
	static void setRollbackHandler(RollbackHandler newHandler) {
        getInstance().rollbackHandler = newHandler;
	}
	private RollbackHandler rollbackHandler = new RollbackHandler();
	
	
	public static ClientCache getClientCache() {
	    return getInstance().clientCache;
	}
	static void setClientCache(ClientCache clientCache) {
	    getInstance().clientCache = clientCache;
	}
	private ClientCache clientCache;
	
	
	public static UtilityServices getUtilityServices() {
		// Lazy creation goes through setUtilityServices, so the default UtilityServicesImpl is
		// stored and reused on later calls.
		if (getInstance().utilityServices == null) 
			setUtilityServices(new UtilityServicesImpl());
		return getInstance().utilityServices;
	}
	static void setUtilityServices(UtilityServices utilServ) {
	    getInstance().utilityServices = utilServ;
	}
	private UtilityServices utilityServices;
	
	
	public static TransitionController getTransitionController() {
        return getInstance().transitionController;
	}
    public static void setTransitionController(TransitionController tc) {
        getInstance().transitionController = tc;
    }
    private TransitionController transitionController;
	
	public static Controller getItemController() {
	    return getInstance().itemController;
	}
	static void setItemController(Controller controller) {
	    getInstance().itemController = controller;
	}	
	private Controller itemController;
	
	public static Controller getPopupController() {
        return getInstance().popupController;
    }
    static void setPopupController(Controller controller) {
        getInstance().popupController = controller;
    }    
    private Controller popupController;

	public static View getItemView() {
        return getInstance().itemView;
	}
	static void setItemView(View view) {
	    getInstance().itemView = view;
	}	
	private View itemView;

    public static View getPopupView() {
        return getInstance().popupView;
    }
    static void setPopupView(View view) {
        getInstance().popupView = view;
    }
    private View popupView;
	
	
	public static ViewService getViewService() {
		return getInstance().viewService;
	}
	static void setViewService(ViewService viewService) {
		getInstance().viewService = viewService;
	}
    private ViewService viewService;
	
	
	public static CommunicationCentral getCommunicationCentral() {
        return getInstance().communicationCentral;
	}
	static void setCommunicationCentral(CommunicationCentral communicationCentral) {
	    getInstance().communicationCentral = communicationCentral;
	}
    private CommunicationCentral communicationCentral;
    
        /**
         * These four fields are kept apart from communicationCentral and are set and read only
         * through these package-private methods.
         */
        static void setStateCommunication(StateCommunication stateCommunication) {
            getInstance().stateCommunication = stateCommunication;
        }
        static void setErrorCommunication(ErrorCommunication errorCommunication) {
            getInstance().errorCommunication = errorCommunication;
        }
        static void setAdminAlertCommunication(AdminAlertCommunication adminAlertCommunication) {
            getInstance().adminAlertCommunication = adminAlertCommunication;
        }
        static void setStatusAlertCommunication(StatusAlertCommunication statusAlertCommunication) {
            getInstance().statusAlertCommunication = statusAlertCommunication;
        }
        static StateCommunication getStateCommunication() {
            return getInstance().stateCommunication;
        }
        static ErrorCommunication getErrorCommunication() {
            return getInstance().errorCommunication;
        }
        static AdminAlertCommunication getAdminAlertCommunication() {
            return getInstance().adminAlertCommunication;
        }
        static StatusAlertCommunication getStatusAlertCommunication() {
            return getInstance().statusAlertCommunication;
        }
        private StateCommunication stateCommunication;
        private ErrorCommunication errorCommunication;
        private AdminAlertCommunication adminAlertCommunication;
        private StatusAlertCommunication statusAlertCommunication;

	static void setResultsCollectors(List<ResultsCollectorClientInterface> resultsCollectors) {
	    getInstance().resultsCollectors = resultsCollectors;
	}
	
	static List<ResultsCollectorClientInterface> getResultsCollectors() {    
	    return getInstance().resultsCollectors;
	}
	private List<ResultsCollectorClientInterface> resultsCollectors;
	
	
	static DataServices getDataServices() {
		// Unlike the other lazy getters, this one does not store the default DataServicesImpl, so
		// each call made while no value is set returns a new object.
		if (getInstance().dataServices != null)
		    return getInstance().dataServices;
		return new DataServicesImpl();
	}
	static void setDataServices(DataServices dataServices) {
	    getInstance().dataServices = dataServices;
	}
	private DataServices dataServices;
	
	
	/**
	 * Held separately from viewService; the two ViewService values have independent setters and
	 * getters.
	 */
	static void setClientViewService(ViewService viewService) {
		getInstance().clientViewService = viewService;
	}
	static ViewService getClientViewService() {		
		return getInstance().clientViewService;
	}
	private ViewService clientViewService;
	

	/** Client Startup & Shutdown Components */
	private ClientStartup clientStartup;
	private ClientShutdown clientShutdown;

	private TTSEngine ttsEngine;
	
	public static LoadTestDriverThread getLoadTestDriverThread() {
		return getInstance().loadTestDriverThread;
	}
	public static void setLoadTestDriverThread(LoadTestDriverThread loadTestDriverThread) {
		getInstance().loadTestDriverThread = loadTestDriverThread;
	}
	private LoadTestDriverThread loadTestDriverThread;
	
	/*****************************************************************
	 * Constructor
	 *****************************************************************/
	
	private AppCentral() {
	    // Only these three are built eagerly; every other component stays null until it is set or
	    // until its getter creates it lazily.
	    properties = new DeliveryClientProperties();
        clientStartup = new ClientStartup();
        clientShutdown = new ClientShutdown();
		// DO NOT CREATE AN APPCENTRAL FROM WITHIN THE APPCENTRAL CONSTRUCTOR.
		// This causes an infinite loop
		// components should only be initialized here if they do not use
		// 	AppCentral in their constructors.
	}
	
	public static void notifyOnClientExit() {
        try {
        	// The key is looked up in the system Properties table, which, being a Hashtable, can
        	// hold a non-string object placed there with put; when present, that object is used as
        	// a monitor.
        	Object o =System.getProperties().get("ObjectToNotifyOnClientExit");
        	if(o != null) {
        		logger.info("Will notify [{}] that client is done ...", o);
        		// notify must be called while holding the object's monitor, otherwise it throws
        		// IllegalMonitorStateException; it wakes one thread waiting on that object.
        		synchronized (o) {
					o.notify();
				}
        	} else {
        		logger.info("No object found to notify");
        	}
        } catch (Throwable e) {
        	logger.error("Failure when notifying waiting object that client is done",e);
        }
        
	}
	
}
