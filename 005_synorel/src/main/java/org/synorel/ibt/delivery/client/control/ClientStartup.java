/*
 * Runs the delivery client's start sequence. It logs host details, sets the Swing look and feel,
 * authenticates with the server and configures the communication central, then builds controllers
 * and views. Next it waits for any LRC results upload, asks the server for a Startup instruction,
 * and installs the test state and its synchronizer. Finally it loads the initial item cache and,
 * after candidate confirmation, shows the item view and starts the test. All state it builds is
 * kept in AppCentral's static accessors, so each step relies on earlier ones: views need
 * controllers, the cache and synchronizer need the test state, and every server call needs the
 * communication central. Background threads are coordinated with the calling thread through a
 * shared lock object, using a time-limited wait paired with notifyAll.
 */
package org.synorel.ibt.delivery.client.control;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.UIManager;

import org.synorel.calculator.CalculatorEvent;
import org.synorel.calculator.CalculatorListener;
import org.synorel.ibt.delivery.client.cache.ClientCache;
import org.synorel.ibt.delivery.client.cache.ClientCacheManager;
import org.synorel.ibt.delivery.client.command.ClientCommandFactory;
import org.synorel.ibt.delivery.client.communication.CommunicationCentral;
import org.synorel.ibt.delivery.client.communication.CommunicationException;
import org.synorel.ibt.delivery.client.communication.CommunicationStatisticCollector;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.client.state.TestStateSynchronizer;
import org.synorel.ibt.delivery.client.view.AutoRunDriver;
import org.synorel.ibt.delivery.client.view.Client;
import org.synorel.ibt.delivery.client.view.ToolbarUtilities;
import org.synorel.ibt.delivery.client.view.TransitionController;
import org.synorel.ibt.delivery.client.view.View;
import org.synorel.ibt.delivery.client.wnative.Native;
import org.synorel.ibt.delivery.common.componentdata.ADAParameters;
import org.synorel.ibt.delivery.common.componentdata.AdminAlert;
import org.synorel.ibt.delivery.common.componentdata.ClientAuthenticatedResponse;
import org.synorel.ibt.delivery.common.componentdata.IbtStartParameters;
import org.synorel.ibt.delivery.common.componentdata.StatusAlert;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.Shutdown;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.Startup;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.Authenticate;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientStarted;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ExitOnConfirmation;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.LogEvent;
import org.synorel.ibt.plugin.client.FontNotFoundException;
import org.synorel.ibt.plugin.client.InputTextLocale;
import org.synorel.ibt.plugin.client.ItemDisplayView;
import org.synorel.ibt.plugin.client.ItemDisplayViewFactory;
import org.synorel.ibt.plugin.client.LocaleViewException;
import org.synorel.ibt.plugin.client.ProgressDisplayHandler;
import org.synorel.ibt.plugin.client.ToolbarView;
import org.synorel.ibt.plugin.client.ToolbarViewFactory;
import org.synorel.ibt.plugin.client.ViewContainer;
import org.synorel.ibt.plugin.client.ViewContainerFactory;
import org.synorel.ibt.plugin.client.ViewException;
import org.synorel.ibt.plugin.client.ViewService;
import org.synorel.ibt.plugin.client.ViewType;
import org.synorel.ibt.plugin.client.WarningDisplay;
import org.synorel.ibt.resultscollector.client.ResultsCollectorClient;
import org.synorel.ibt.resultscollector.client.ResultsCollectorClientInterface;
import org.synorel.speech.base.TTSException;
import org.synorel.speech.sapi51.SapiTTSEngine;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps no instance state of its own; everything it creates is stored in AppCentral, where later
 * steps and other classes read it back.
 */
public class ClientStartup 
{
  private static final Logger logger = LoggerFactory.getLogger(ClientStartup.class);

  public ClientStartup()
  {
  }

  /**
   * Runs the whole sequence on the calling thread. Failures before initializeCommunications
   * returns propagate unchanged, with no error display or notifications; this covers the host
   * lookup, the look and feel and authentication. Later failures go through the catch block below.
   * It returns normally both when the test starts and when a Shutdown reply or a rejected
   * candidate ends the session early.
   */
  public void startup() throws Exception
  {
    Thread.currentThread().setName("ClientStartupThread");

    logger.info("************************* CLIENT STARTING *************************");
    StringBuffer info = new StringBuffer("\nSystem Information: \n");
    info.append("\tJava properties:\n");
    info.append("\tos.name: ").append(System.getProperty("os.name")).append("\n");
    info.append("\tos.version: ").append(System.getProperty("os.version")).append("\n");
    info.append("\tos.arch: ").append(System.getProperty("os.arch")).append("\n");
    info.append("\tuser.name: ").append(System.getProperty("user.name")).append("\n");
    info.append("\tuser.country: ").append(System.getProperty("user.country")).append("\n");
    info.append("\tuser.language: ").append(System.getProperty("user.language")).append("\n");
    info.append("\tuser.timezone: ").append(System.getProperty("user.timezone")).append("\n");
    
    // InetAddress.getLocalHost can throw UnknownHostException, which leaves startup before any UI
    // or communication exists.
    InetAddress address = InetAddress.getLocalHost();
    info.append("\n\tLocal network:\n");
    info.append("\thost ip address: ").append(address.getHostAddress()).append("\n");
    info.append("\thostname: ").append(address.getHostName()).append("\n");
    info.append("\tcanonical hostname: ").append(address.getCanonicalHostName()).append("\n");

    logger.info(info.toString());

    try
    {
      logger.debug("Setting cross platform look & feel");
      // Any look-and-feel failure, including one from the scroll bar setting in the same block, is
      // rethrown as ViewException.
      UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
      
      // Set scroll bar width
      UIManager.put("ScrollBar.width", 16);

    }
    catch (Exception e)
    {
      throw new ViewException("Failed to set look & feel", e);
    }

    // AO stays blocked under this key until completeStartup calls allowAO on the
    // confirmed-candidate path; on every other exit it remains blocked.
    AppCentral.getAOController().blockAO(AOController.NO_AO_DURING_STARTUP);

    AppCentral.resetFlag(false);

    AppCentral.setTransitionController(new TransitionController());

    // Called outside the try, so a failed authentication skips the failure notifications and
    // communication shutdown below, which rely on a working communication central.
    initializeCommunications();

    try
    {

      ProgressDisplayHandler progressDisplayCtlr = beginStartupProgress();

      // Any value other than the exact string "false", including null, starts the driver: for
      // null, !"false".equals(null) is true. The driver then runs alongside the rest of startup.
      if (!"false".equals(ClientProperties.getInstance().getFullAutoMode()))
      {
        // Launch AutoRunDriver
        Thread autoThread = new Thread(new AutoRunDriver());
        autoThread.setName("AutoRunDriverThread");
        autoThread.start();
      }

      // Null here means the server replied with Shutdown and that command has already run, so
      // nothing is left to complete.
      Startup startupInstruction = initializeTestState(progressDisplayCtlr);

      // Finish off the startup
      if (startupInstruction != null)
        completeStartup(startupInstruction, progressDisplayCtlr);
    }
    catch (Exception e)
    {
      logger.warn("Exception thrown during startup after communications established.  "
        + "Client will exit based on the current mode.", e);

      logger.error("ClientStartup: Displaying error");
      // The error is shown before the shutdown check, so the user sees it even when a shutdown is
      // already under way.
      Client.displayShutdownError(e);

      // When AppCentral already reports a shutdown, failure notifications and the communication
      // shutdown are skipped.
      if (!AppCentral.isShutdown())
      {
        logger.error("ClientStartup: Sending failure notifications.");
        AppCentral.sendFailureNotifications("ClientStartup failure", e);

        try
        {
          logger.error("ClientStartup: Shutting down comm central");
          CommunicationCentral central = AppCentral.getCommunicationCentral();
          // Throwable is caught so that a failing communication shutdown cannot replace the
          // original exception, which is rethrown below.
          if (central != null) central.shutdown();
        }
        catch(Throwable t)
        {
          logger.warn("Could not shutdown comm central. Ignoring...", t);
        }
      }

      logger.error("ClientStartup: rethrowing exception");
      throw e;
    }
  }

  /*
   * Begin displaying progress, set progress display visible and initialize some of the UI.
   */
  private ProgressDisplayHandler beginStartupProgress() throws ViewException
  {
    // Clears the shutdown flag first so that later isShutdown checks start from a fresh state,
    // such as the cache wait loop and the error handler in startup. Controllers are created before
    // views because createViews reads them from AppCentral. The progress handler is only available
    // after createViews has set the view service.
    AppCentral.resetShutdown();

    initializeControllers();

    createViews();

    ProgressDisplayHandler progressDisplayCtlr =
      AppCentral.getViewService().getStartupProgressDisplayHandler();

    progressDisplayCtlr.setProgressDisplayVisible(true);
    // Progress is raised in fixed steps: +5 here, then +2, +5 and +1 in initializeTestState, +5
    // and +1 in completeStartup, and +1 in waitForInitialCacheLoad. Starting from 0, the bar reads
    // 20 when the cache wait begins, and the rest up to 100 is spread over the initial items.
    progressDisplayCtlr.setValue(progressDisplayCtlr.getValue() + 5);

    return progressDisplayCtlr;
  }

  /*
   * Retrieve any previous test state and data from the server. Synchronize with the server if necessary.
   */
  private Startup initializeTestState(ProgressDisplayHandler progressDisplayCtlr) throws Exception
  {
    // Wait for LRC server to complete any uploads.
    waitForLrcUpload();

    progressDisplayCtlr.setValue(progressDisplayCtlr.getValue() + 2);

    // Only reached when waitForLrcUpload returns, which happens only after a successful upload or
    // when no LRC is available; any other outcome throws first.
    Startup startupInstruction = requestStartupInstruction();

    // A null instruction means the server answered with a shutdown, which has already been carried out.
    if (startupInstruction == null)
      return null;

    // Let's stop the show if startup instruction has null teststate
    if (startupInstruction.getTestState() == null)
      throw new RuntimeException("Startup instruction contains null teststate!");

    // Set the testState from the startup instruction
    AppCentral.setTestState(startupInstruction.getTestState());
    // The test state must be in AppCentral before initialize() and before the synchronizer below
    // reads it back.
    progressDisplayCtlr.setValue(progressDisplayCtlr.getValue() + 5);

    AppCentral.getTestState().initialize();
    progressDisplayCtlr.setValue(progressDisplayCtlr.getValue() + 1);

    // Values are boxed explicitly because this slf4j call takes Object arguments.
    logger.info("Initializing batch buffering, buffer size:{}, starting sequence number:{}",
        new Integer(startupInstruction.getNumBatchSaved()),
        new Integer(startupInstruction.getBatchStartSeq()));

    // Set up batch buffering
    AppCentral.getCommunicationCentral().getStateCommunication().initializeBatchBuffering(
        startupInstruction.getNumBatchSaved(), startupInstruction.getBatchStartSeq());

    // Start the state synchronizer
    AppCentral.setTestStateSynchronizer(
        new TestStateSynchronizer(AppCentral.getTestState(),
            AppCentral.getCommunicationCentral().getStateCommunication()));    
    // Batch buffering is set up with the server's buffer size and starting sequence number before
    // the synchronizer starts. The synchronizer shares the same state communication object.
    AppCentral.getTestStateSynchronizer().startup();

    return startupInstruction;
  }

  /*
   * Detection of the client by the candidate, continue with the client startup, apply previous test data if
   * necessary. Display Item View, hide progress display.
   */
  private void completeStartup(Startup startup, ProgressDisplayHandler progressDisplayCtlr) throws Exception
  {
    // The lock is a string literal, and the JVM interns literals, so any code synchronizing on an
    // equal literal shares this monitor. The confirmation thread receives it, and the wait below
    // waits on it.
    final Object candidateConfirmationCompleted = "candidate confirmation completed?";
    CandidateConfirmationThread candidateConfirmationThread = 
      new CandidateConfirmationThread(candidateConfirmationCompleted);
    // When confirmation is skipped the thread is built but never started, so isAlive() is false
    // and the wait below is bypassed.
    if (!AppCentral.getProperties().isCandidateConfirmationSkip())
    {
      candidateConfirmationThread.start();
    }

    // Initialize the communication central with the encryption password and LRC auth. token.
    AppCentral.getCommunicationCentral().setEncryptionPassword(
      AppCentral.getTestState().getCacheEncryptionPassword());
    // The encryption password and LRC token both come from the test state and are set before any
    // cache object is created or loaded.
    AppCentral.getCommunicationCentral().setLrcAuthToken(
      AppCentral.getTestState().getCacheAuthToken());

    // A cache already in AppCentral is kept. Otherwise a new manager is built from the cache
    // server URL, the test state's auth token and the item decryption password from the Startup
    // instruction.
    if (AppCentral.getClientCache() == null)
    {
      // Create the client cache implementation
      logger.debug("Creating client cache manager");
      AppCentral.setClientCache(new ClientCacheManager(
          AppCentral.getProperties().getCacheServerURL(),
          AppCentral.getTestState().getCacheAuthToken(),
          startup.getItemDecryptionPassword()));
    }
      
    progressDisplayCtlr.setValue(progressDisplayCtlr.getValue() + 5);

    // Set the cache start up data
    try
    {
      logger.debug("Setting cache startup data");
      // Any failure while seeding the cache or starting the initial loads becomes a
      // RuntimeException and ends startup through the handler in startup().
      AppCentral.getClientCache().setCacheStartupData(startup.getCacheData(), 
          AppCentral.getTestState().getCurrentItemIndex());

      // Start processing the list of initial item codes specified by the server.
      logger.info("Start loading initial cache list");
      AppCentral.getClientCache().startLoadingInitialItems();
    }
    catch (Exception e)
    {
      throw new RuntimeException("Failed to set cache startup data", e);
    }

    progressDisplayCtlr.setValue(progressDisplayCtlr.getValue() + 1);

    // Initialize ime support for first item.
    initializeImeSupport(startup.getInputTextLocale());

    // Cache loading and IME setup overlap candidate confirmation; this thread waits only if the
    // confirmation thread is still running at this point.
    if (candidateConfirmationThread.isAlive())
    {
      synchronized (candidateConfirmationCompleted)
      {
        // Wait for the candidate confirmation to complete
        long maxWaitTime = AppCentral.getProperties().getCandidateConfirmationMaxWaitTime();
        logger.info("Waiting for candidate confirmation. Max wait time is {}", maxWaitTime);
        // Object.wait returns on notify or after maxWaitTime milliseconds; a value of 0 means wait
        // until notified. stopWaiting is then called on the thread whichever way the wait ended.
        candidateConfirmationCompleted.wait(maxWaitTime);
        candidateConfirmationThread.stopWaiting();
      }
    }

    // Startup continues when confirmation was skipped or the thread reports a confirmation.
    // Otherwise the thread either recorded an error or the candidate was rejected.
    if (AppCentral.getProperties().isCandidateConfirmationSkip() ||
        candidateConfirmationThread.isConfirmed())
    {
      // The cache wait happens only on this path and before the progress display is hidden, so the
      // item view appears only once the initial items are loaded or a shutdown has begun.
      waitForInitialCacheLoad(progressDisplayCtlr);
      // Continue with startup.

      logger.info("Candidate was confirmed, continue with startup.");

      progressDisplayCtlr.setProgressDisplayVisible(false);

      AppCentral.getItemView().getContainer().setVisible(true);

      Native.setIMEWindowVisible(false); // After container shown

      // Now that the candidate has been confirmed we can allow AO.
      AppCentral.getAOController().allowAO(AOController.NO_AO_DURING_STARTUP);

      // Start the global timer
      AppCentral.getGlobalTimer().startTimeChangeDetector(
        AppCentral.getProperties().getSystemTimeCheckFrequencyMs(),
        AppCentral.getProperties().getSystemTimeToleranceBackwardsMs(),
        AppCentral.getProperties().getSystemTimeToleranceForwardsMs());

      // Both selections must be non-null, and they are compared case-insensitively. Any value
      // other than "Simplified" selects the traditional native charset. The display setting
      // follows the language selection, while the native IME charset follows the IME selection.
      // For example, language "simplified" with IME "Traditional" gives a simplified display and a
      // traditional IME.
      String ime = AppCentral.getTestState().getIMESelection();
      String charSet = AppCentral.getTestState().getLanguageSelection();
      
      if (ime != null && charSet != null)
      {
        boolean isSimplified = charSet.equalsIgnoreCase("Simplified");
        boolean imeSimplified = ime.equalsIgnoreCase("Simplified");
        
        AppCentral.getItemView().getItemDisplay().setChineseLanguageSettings(
          isSimplified, true, true);
        
        if (imeSimplified)
        {
          Native.changeChineseIMECharsetSimplified();
        }
        else
        {
          Native.changeChineseIMECharsetTraditional();
        }
      }

      // Start the load test driver thread
      if (ClientProperties.isLoadTest())
      {
        // The thread is stored in AppCentral before it starts, so other code can reach it from the
        // moment it runs.
        LoadTestDriverThread loadTestDriverThread = new LoadTestDriverThread();
        AppCentral.setLoadTestDriverThread(loadTestDriverThread);
        loadTestDriverThread.start();
      }

      // Start the test.
      TestStateNavigator.startTest();

      // Post the status alert
      AppCentral.getCommunicationCentral().getStatusAlertCommunication().postStatusAlert(
        StatusAlert.TEST_IN_PROGRESS);
      
      ToolbarUtilities.lockItemViewToolbar();

    } // candidate confirmed
    else
    {
      // Wrong candidate.
      if (candidateConfirmationThread.getError() != null)
      {
        // A recorded error ends startup with a RuntimeException. This happens even though no
        // rejection was reported.
        throw new RuntimeException("Error during candidate confirmation.",
            candidateConfirmationThread.getError());
      }
      else
      {
        // Candidate was rejected.
        logger.debug("Candidate not confirmed, sending wrong candidate notifications.");
        try
        {
          sendWrongCandidateNotifications();
        }
        catch (CommunicationException ce)
        {
          logger.error("Failed to send wrong candidate notifications.", ce);
          // A send failure is rethrown, so AppCentral.shutdown below is not reached and startup's
          // handler runs instead.
          throw ce;
        }

        logger.info("Shutting down as a result of wrong candidate.");
        // After this, startup() returns normally because no exception is raised on this path.
        AppCentral.shutdown();
      }
    }
  }

  /**
   * Does nothing when no communication central exists. Otherwise it posts the wrong-candidate
   * status alert, stops the state heartbeat without a final sync, and then sends
   * ExitOnConfirmation through the state communication. The synchronizer must already exist, which
   * initializeTestState ensures.
   */
  private void sendWrongCandidateNotifications() throws CommunicationException
  {
    if (AppCentral.getCommunicationCentral() != null)
    {
      // Inform the delivery server.
      logger.debug("Posting wrong candidate status alert.");
      AppCentral.getCommunicationCentral().getStatusAlertCommunication().postStatusAlert(
        StatusAlert.WRONG_CANDIDATE);

      // Stop state heart beat.
      AppCentral.getTestStateSynchronizer().syncAndShutdownHeartbeat(/* isSync */ false);

      // Instruct the delivery server to shutdown the test via the state communication.
      logger.debug("Sending exit on confirmation instruction to server.");
      AppCentral.getCommunicationCentral().getStateCommunication().sendState(
        new ExitOnConfirmation());
    }
  }

  /**
   * Sends ClientStarted and expects exactly one instruction back. A Startup is returned; a
   * Shutdown is executed on the spot and null is returned. An empty or null reply, more than one
   * instruction, or any other type raises a RuntimeException. For example, two instructions fail
   * even if the first is a Startup.
   */
  private Startup requestStartupInstruction() throws Exception
  {
    logger.info("Sending client started instruction");

    // Create the instruction to be sent
    DeliveryClientProperties properties = AppCentral.getProperties();
    
    IbtStartParameters startParameters =
      new IbtStartParameters(properties.getCandidateId(), properties.getRegistrationSystemId(),
        properties.getTestPackageCode(), false,
        null, properties.getPrebuiltObjectID(),
        properties.getPrebuiltObjectConstraint(), properties.getPrebuiltObjectAdminCode());

    startParameters.setReviewLaunch(properties.isReviewLaunch());
    startParameters.setExcludeForms(properties.getExcludeForms());
    // Tells the server whether an LRC is available, as determined by the communication central.
    startParameters.setLrcAvailable(AppCentral.getCommunicationCentral().isAvailableLRC());

    ClientStarted clientStarted = new ClientStarted(startParameters);
    clientStarted.resetTimestamp();

    // Send the instruction to the server
    ClientInstruction[] instructions = (ClientInstruction[]) AppCentral.getCommunicationCentral().
      getStateCommunication().sendClientStarted(clientStarted);
    if (instructions == null || instructions.length != 1)
    {
      throw new RuntimeException("The server did not send any instructions in response to"
        + " the client started instruction.");
    }

    Startup startupInstruction = null;
    if (instructions[0] instanceof Startup)
    {
      startupInstruction = (Startup) instructions[0];
    }
    else if (instructions[0] instanceof Shutdown)
    {
      // The Shutdown is carried out here as a command built from the instruction, using
      // executeWithoutFinalMove.
      ClientCommandFactory.buildCommand(instructions[0]).executeWithoutFinalMove();
    }
    else
    {
      throw new RuntimeException("The server sent an unsupported instruction in response"
        + " to the client started instruction: " + instructions[0].toString());
    }

    return startupInstruction;
  }

  /**
   * Hands the locale to the view service, then to the item display controller. The cast requires
   * that controller to be an ItemDisplayControllerImpl. Each of the two failure types posts its
   * own admin alert and is rethrown unchanged.
   */
  void initializeImeSupport(InputTextLocale locale) throws ViewException
  {
    try
    {
      logger.info("Initializing IME support:{}", locale);
      AppCentral.getViewService().initializeIMESupport(locale);

      // Set the item display controller's input text locale.
      ((ItemDisplayControllerImpl) AppCentral.getItemController().getItemDisplayController()).
        setInputTextLocale(locale);
    }
    catch (LocaleViewException lve)
    {
      logger.debug("Required IME not supported", lve);
      AppCentral.getCommunicationCentral().getAdminAlertCommunication().postAdminAlert(
        AdminAlert.IME_NOT_AVAILABLE);
      throw lve;
    }
    catch (FontNotFoundException fnfe)
    {
      logger.debug("Required font not supported", fnfe);
      AppCentral.getCommunicationCentral().getAdminAlertCommunication().postAdminAlert(
        AdminAlert.FONT_NOT_AVAILABLE);
      throw fnfe;
    }

  }

  /**
   * Only ever sets flags to true, so features the server leaves inactive keep whatever value the
   * properties already had. Voicing also forces the navigation menu on and creates the TTS engine,
   * which is where TTSException can come from. The unlimited-break case is only logged. The time
   * multiplier is applied whenever parameters are present; null parameters change nothing.
   */
  void applyAdaParameters(ADAParameters adaParams) throws TTSException
  {
    if (adaParams != null)
    {
      logger.info("ADA parameters sent from server:{}", adaParams);

      if (adaParams.isScreenMagnificationActive())
      {
        // Screen magnification allowed.
        logger.info("Setting ADA screen magnification allowed");
        AppCentral.getProperties().setScreenMagnificationAllowed(true);
      }

      if (adaParams.isColorFilteringActive())
      {
        // Color filtering allowed.
        logger.info("Setting ADA color filtering allowed");
        AppCentral.getProperties().setColorFilteringAllowed(true);
      }

      if (adaParams.isVoicingActive())
      {
        // Voicing is required.
        logger.info("Setting ADA voicing required");
        AppCentral.getProperties().setVoicingRequired(true);
        AppCentral.getProperties().setNavigationMenuRequired(true);

        // Creating a TTS engine
        logger.info("Creating TTS engine");
        AppCentral.setTTSEngine(SapiTTSEngine.getSapiTTSEngine());
      }

      if (adaParams.isUnlimitedUntimedBreakAllowed())
      {
        // Unlimited un-timed breaks allowed.
        logger.info("ADA unlimited un-timed break allowed");
        
      }

      AppCentral.getProperties().setTimeMultiplier(adaParams.getItemTimeMultiplier());
      logger.info("Setting ADA time multiplier to " + adaParams.getItemTimeMultiplier());
    }
    else
    {
      logger.debug("No ADA parameters");
    }
  }

  /**
   * Polls the cache every 500 ms until all initial items are loaded or a shutdown starts. It
   * spreads the remaining progress evenly over the items. For example, with the bar at 20 and 40
   * initial items, each item adds (100-20)/40 = 2.0, so 10 loaded items show 40 and all 40 show
   * 100. The remaining items start loading afterwards even when the loop ended because of a
   * shutdown.
   */
  private void waitForInitialCacheLoad(ProgressDisplayHandler progressDisplayCtlr) throws InterruptedException
  {
    logger.info("Waiting for initial cache list to be loaded");

    // Now wait for initial cache list to be loaded.
    progressDisplayCtlr.setValue(progressDisplayCtlr.getValue() + 1);
    int progressIndicatorValue = progressDisplayCtlr.getValue();
    int lastIndicatorValue = progressIndicatorValue;

    ClientCache clientCache = AppCentral.getClientCache();
    int initialItemCount = clientCache.getInitialItemCount();
    int numberOfItemsLoaded = 0;

    // Looking to fill the gap between the current indicator value and 100
    float adjustmentValue = (float)(100 - progressIndicatorValue) / (float)initialItemCount;

    while (!AppCentral.isShutdown() && numberOfItemsLoaded < initialItemCount)
    {
      // The bar is updated only when the truncated integer value changes. On the first pass
      // nothing is loaded, so the value equals the start and no update is made, but the loop still
      // sleeps once before the first count.
      if (lastIndicatorValue != progressIndicatorValue + (int)(adjustmentValue * numberOfItemsLoaded))
      {
        // Update the progress indicator value
        lastIndicatorValue = progressIndicatorValue + (int)(adjustmentValue * numberOfItemsLoaded);
        progressDisplayCtlr.setValue(lastIndicatorValue);
      }

      Thread.sleep(500);
      // Number of initial items loaded may still increase.
      numberOfItemsLoaded = clientCache.getNumberOfInitialItemsLoaded();
    }

    // The final value uses the current count, so after an early exit on shutdown the bar shows
    // partial progress.
    progressDisplayCtlr.setValue(
      progressIndicatorValue + (int)(adjustmentValue * clientCache.getNumberOfInitialItemsLoaded()));
    logger.info("Done loading initial cache list");

    clientCache.startLoadingRemainingItems();
  }

  /**
   * The whole authentication block runs only when no communication central exists yet. The server
   * URL setup and the statistics collector startup after it always run. A reply that is neither
   * ClientAuthenticatedResponse nor Shutdown matches neither branch, and startup goes on without
   * applying server properties or ADA parameters.
   */
  public void initializeCommunications()
          throws CommunicationException, TTSException, Authenticate.AuthenticateException
  {
    logger.info("Initializing communications.");

    if (AppCentral.getCommunicationCentral() == null)
    {
      // Create the communication central for the communication with the server.
      logger.info("Creating communication central to code base: " + AppCentral.getProperties().getCodeBase());
      AppCentral.setCommunicationCentral(new CommunicationCentral(
        AppCentral.getUtilityServices(), AppCentral.getProperties().getCodeBase()));

      // In test mode, each communication preset in AppCentral replaces the central's own one;
      // those left null keep the central's default.
      if (AppCentral.getProperties().isTestMode())
      {
        // In test mode, use any communications preset in AppCentral.
        if (AppCentral.getStateCommunication() != null)
        {
          AppCentral.getCommunicationCentral().setStateCommunication(
            AppCentral.getStateCommunication());
        }
        if (AppCentral.getErrorCommunication() != null)
        {
          AppCentral.getCommunicationCentral().setErrorCommunication(
            AppCentral.getErrorCommunication());
        }
        if (AppCentral.getAdminAlertCommunication() != null)
        {
          AppCentral.getCommunicationCentral().setAdminAlertCommunication(
            AppCentral.getAdminAlertCommunication());
        }
        if (AppCentral.getStatusAlertCommunication() != null)
        {
          AppCentral.getCommunicationCentral().setStatusAlertCommunication(
            AppCentral.getStatusAlertCommunication());
        }
      }

      logger.info("Authenticating token and processing properties.");

      // Authenticate the token, and configure client for authentication.
      String token = AppCentral.getProperties().getToken();

      Authenticate authenticate = new Authenticate(token);
      
      authenticate.setCandidateId(AppCentral.getProperties().getCandidateId());
      authenticate.setRegistrationSystemId(
          AppCentral.getProperties().getRegistrationSystemId());
      // Launch parameters are the system properties carrying the test-launch prefix, with the
      // prefix removed; see getLaunchParameters.
      authenticate.setLaunchParameters(getLaunchParameters());
      
      // The launch mode is sent only when Client has one; otherwise the Authenticate object keeps
      // its own default.
      if (Client.getIasLaunchMode() != null)
      {
        authenticate.setLaunchMode(Client.getIasLaunchMode());
      }
      
      authenticate.setReviewLaunch(AppCentral.getProperties().isReviewLaunch());

      Object response;
      try
      {
        response = AppCentral.getCommunicationCentral().getStateCommunication().sendAuthenticate(
          authenticate);
      }
      catch (CommunicationException ce)
      {
        // Catch any CommunicationException if it is using cache proxy specific URL
        if (AppCentral.getProperties().getCodeBase().startsWith("sock"))
        {
          throw new CommunicationException("Authentication failed to local cache proxy.\n"
              + "Please make sure your cache proxy is running before relaunching the test", ce);
        }

        throw ce;
      }

      // Server properties are applied before the ADA parameters. That step may replace them
      // through a dialog or exit the JVM.
      if (response instanceof ClientAuthenticatedResponse)
      {
        // Get the client properties sent from the server.
        applyServerProperties(
          ((ClientAuthenticatedResponse) response).getClientProperties());

        // Get the ADA parameters sent from the server.
        applyAdaParameters(
          ((ClientAuthenticatedResponse) response).getADAParameters());
      }
      else if (response instanceof Shutdown)
      {
        logger.error("Authentication failed, server returned:{}", response);
        // Authentication refused, stop the startup.
        throw new RuntimeException("Authentication failed : " + ((Shutdown) response).getShutdownMessage(),
          new Throwable(response.toString()));
      }
    }

    // The arguments are passed as an Object array because this slf4j call takes more than two
    // arguments.
    logger.info("Candidate '{}' of RegSysId '{}' is authenticated for test package '{}'",
                new Object[] { AppCentral.getProperties().getCandidateId(),
                               AppCentral.getProperties().getRegistrationSystemId(),
                               AppCentral.getProperties().getTestPackageCode() });

    // Configure the addresses of the delivery server.
    logger.debug("Setting server URLs in communication central");
    AppCentral.getCommunicationCentral().setCandidateID(AppCentral.getProperties().getCandidateId());
    AppCentral.getCommunicationCentral().setRegistrationSystemId(
        AppCentral.getProperties().getRegistrationSystemId());
    AppCentral.getCommunicationCentral().setPackageCode(AppCentral.getProperties().getTestPackageCode());
    AppCentral.getCommunicationCentral().setMediaServerURL(
      AppCentral.getProperties().getMediaServerURL());
    AppCentral.getCommunicationCentral().setErrorServerURL(
      AppCentral.getProperties().getCollectorCommFrameworkURL());
    // waitForLrcUpload later builds one results client per entry of getLrcURLs, so this
    // configuration must happen before the test state is initialized.
    AppCentral.getCommunicationCentral().setLrcURLs(
        AppCentral.getProperties().getResultsCollectorURL());
    AppCentral.getCommunicationCentral().setPostDirect(AppCentral.getProperties().isPostDirect());
    AppCentral.getCommunicationCentral().setPostDirectUAS(AppCentral.getProperties().isPostDirectUas());
    AppCentral.getCommunicationCentral().setAlertURL(AppCentral.getProperties().getAlertUrl());
    AppCentral.getCommunicationCentral().setStatusURL(AppCentral.getProperties().getStatusUrl());
    AppCentral.getCommunicationCentral().setPrintURL(AppCentral.getProperties().getPrintUrl());

    logger.debug("Initialize CommunicationStatisticCollector...");
    CommunicationStatisticCollector.startup();
  }

  /**
   * The override dialog opens when the server sends exactly "true" for ibt.client.startupparams
   * outside test mode and load testing; in client-tester test mode it always opens. A null result
   * from the dialog ends the JVM with System.exit(0).
   */
  private void applyServerProperties(Properties serverProps)
  {
    // check if we wish to display a dialog and override configuration
    if ((("true".equals(serverProps.getProperty("ibt.client.startupparams")) &&
         !AppCentral.getProperties().isTestMode() &&
         !ClientProperties.isLoadTest())
         || AppCentral.getProperties().isTestModeClientTester()))
    {
      logger.info("Displaying configuration override dialog");
      serverProps = ConfigurationOverrideDialog.displayDialog(serverProps);

      if (serverProps == null)
      {
        logger.debug("Configuration override dialog returned no properties. Calling System.exit().");
        System.exit(0);
      }
    }

    Enumeration propNames = serverProps.keys();
    while (propNames.hasMoreElements())
    {
      String key = (String)propNames.nextElement();
      // Each server property is copied into the JVM-wide system properties and overwrites any
      // existing key; values are cast to String.
      System.getProperties().setProperty(key, (String)serverProps.get(key));
    }

    // Set the verbose logging of the state communication to false if load testing, true otherwise.
    logger.debug("Setting communication central verbose logging to '{}'", Boolean.valueOf(!ClientProperties.isLoadTest()));
    AppCentral.getCommunicationCentral().getStateCommunication().setVerboseLogging(!ClientProperties.isLoadTest());
  }

  /**
   * Returns at once when no LRC is available. Otherwise it uploads on a separate thread and waits
   * up to the minimum wait time. If the upload is still running with no outcome by then, it shows
   * a warning and joins the thread with no time limit. It throws unless the upload succeeded, and
   * closes every results client in the finally block, including ones preset in test mode.
   */
  void waitForLrcUpload() throws IOException
  {
    // An interned string literal serves as the monitor the upload thread notifies when it
    // finishes; see completeStartup for the same pattern.
    final Object lrcUploadCompleted = "upload completed?";
    
    logger.debug("If LRC is available, wait for it to upload any results for this candidate.");
    if (AppCentral.getCommunicationCentral().isAvailableLRC())
    {
      List resultsClients;
      // In test mode the preset collectors are used as given; otherwise one client is created for
      // each LRC URL after trimming whitespace.
      if (AppCentral.getProperties().isTestMode() && AppCentral.getResultsCollectors() != null)
        resultsClients = AppCentral.getResultsCollectors();
      else
      {  
        resultsClients = new ArrayList();
        for (String url : AppCentral.getCommunicationCentral().getLrcURLs()) {  
          resultsClients.add(
            new ResultsCollectorClient(url.trim()));      
        }
      }

      LrcUploadThread lrcUploadThread = new LrcUploadThread(resultsClients, lrcUploadCompleted);
      lrcUploadThread.start();

      LrcWarningThread warningThread = null;
      try
      {
        long minWaitTime = AppCentral.getProperties().getResultsCollectorUploadMinWaitTime();
        synchronized (lrcUploadCompleted)
        {
          logger.debug("Waiting for LRC upload to complete.");
          // Returns when the upload thread calls notifyAll or after minWaitTime milliseconds,
          // whichever comes first.
          lrcUploadCompleted.wait(minWaitTime);
        }
        
        // The warning is needed only while the thread is alive and has recorded neither success
        // nor an error.
        if (lrcUploadThread.isAlive() && !lrcUploadThread.isUploadSucceeded()
            && lrcUploadThread.getUploadError() == null)
        {
          logger.debug("LRC upload exceeded '{}'seconds, display warning", 
              Long.valueOf(minWaitTime/1000));
          warningThread = new LrcWarningThread();
          warningThread.start();

          if (warningThread.getError() != null)
          {
            logger.error("Failed to display LRC upload warning:{}", warningThread.getError());
            throw new RuntimeException(warningThread.getError());
          }
          
          // Wait for LRC upload to finish
          lrcUploadThread.join();
          // The overridden interrupt disposes the warning display before interrupting the thread.
          warningThread.interrupt();
        }
        
        if (!lrcUploadThread.isUploadSucceeded())
        {
          if (lrcUploadThread.getUploadError() != null)
          {
            logger.error("LRC upload failed.", lrcUploadThread.getUploadError());
            throw new RuntimeException(lrcUploadThread.getUploadError());
          }
          else
          {
            logger.error("LRC upload not completed, reason is unknown");
            throw new RuntimeException("LRC upload not completed, reason is unknown");
          }
        }
      }
      catch (InterruptedException e)
      {
        // Thread interrupted, clean up and cancel
        if (warningThread != null && warningThread.isAlive())
        {
          warningThread.interrupt();
        }

        // An interrupt while waiting closes any visible warning and ends startup with a
        // RuntimeException. The clients are still closed in the finally block.
        throw new RuntimeException("Failed during LRC upload", e);
      }
      finally
      {
        if (resultsClients != null)
        {
          for(Iterator iter = resultsClients.iterator(); iter.hasNext();)
          {
            ResultsCollectorClientInterface client = (ResultsCollectorClientInterface) iter.next();
            client.close();
          }
        }
      }
      logger.debug("LRC has finished uploading any results for this candidate.");
    }
  }


  /**
   * Uploads the candidate's earlier results to each client in list order. The first failure stops
   * the loop and is kept as uploadError. notifyAll runs in finally under the shared lock, so the
   * waiting thread wakes on success and on failure. With an empty list the upload counts as
   * succeeded at once.
   */
  private class LrcUploadThread extends Thread
  {
    private List resultsClients;
    private boolean uploadSucceeded;
    private Throwable uploadError;
    private final Object lock;

    public LrcUploadThread(List resultsClients, Object lock)
    {
      this.resultsClients = resultsClients;
      this.lock = lock;
      setName("LrcUploadAtStartupThread");
    }

    public void run()
    {
      try
      {
        logger.info("There are '{}' possible LRC servers.", Integer.valueOf(this.resultsClients.size()));
        for (int i = 0; i < resultsClients.size(); ++i) {
        ResultsCollectorClientInterface resultClip = 
          (ResultsCollectorClientInterface) this.resultsClients.get(i);
        // Upload all results from any previous sessions for this candidate.
        logger.info("Start LRC upload of any results for this candidate, server:{}", Integer.valueOf(i));
        // The maximum wait time is read again for each server and passed to that server's upload
        // call.
        long maxWaitTime = AppCentral.getProperties().getResultsCollectorUploadMaxWaitTime();
        resultClip.uploadAllResults(AppCentral.getProperties().getCandidateId(),
          AppCentral.getProperties().getRegistrationSystemId(),
          maxWaitTime);
        }
        this.uploadSucceeded = true;
        logger.info("LRC done uploading any results for this candidate.");
      }
      catch (Throwable e)
      {
        this.uploadSucceeded = false;
        uploadError = e;
      }
      finally
      {
        synchronized (this.lock)
        {
          this.lock.notifyAll();
        }
      }
    }

    public boolean isUploadSucceeded()
    {
      return uploadSucceeded;
    }

    public Throwable getUploadError()
    {
      return uploadError;
    }
  }

  /**
   * Shows the upload warning from its own thread and keeps any creation failure in error instead
   * of throwing it.
   */
  private class LrcWarningThread extends Thread
  {
    private WarningDisplay warningDisplay;
    private Throwable error;

    public LrcWarningThread()
    {
      setName("LrcWarningAtStartupThread");
    }

    /**
     * If run has not yet created the display, only the thread interrupt happens.
     */
    public void interrupt()
    {
      if (warningDisplay != null)
      {
        warningDisplay.dispose();
      }
      super.interrupt();
    }

    public void run()
    {
      try
      {
        warningDisplay = AppCentral.getViewService().createWarningDisplay("Upload of local results " +
          "collector data is not complete.  Please wait until upload completes....", 
          0);

        warningDisplay.setVisible(true);
      }
      catch (Throwable e)
      {
        error = e;
      }
    }

    public Throwable getError()
    {
      return error;
    }
  }

  /**
   * Loads three factories by class name from the properties. It builds the item view with a
   * calculator listener and the popup view without one, then picks a view service. It initializes
   * the item container, the popup container and ADA support in that order. The item-container and
   * ADA failures each post an admin alert first, which needs the communication central to exist.
   */
  private void createViews() throws ViewException
  {
    // Instantiate the view factory implementations and a view service.

    logger.debug("Create toolbar view factory");
    ToolbarViewFactory toolbarViewFactory = (ToolbarViewFactory) instantiateFactory(
      AppCentral.getProperties().getToolbarViewFactoryImplName());

    logger.debug("Create item display view factory");
    ItemDisplayViewFactory itemDisplayViewFactory = (ItemDisplayViewFactory)
      instantiateFactory(AppCentral.getProperties().getItemDisplayViewFactoryImplName());

    logger.debug("Create view container factory");
    ViewContainerFactory viewContainerFactory = (ViewContainerFactory) instantiateFactory(
      AppCentral.getProperties().getViewContainerFactoryImplName()); 

    logger.debug("Creating toolbar view");
    ToolbarView itemToolbarViewLocal = toolbarViewFactory.create(ViewType.ITEM,
      AppCentral.getItemController().getToolbarController(), AppCentral.getUtilityServices(),
      AppCentral.getDataServices());

    logger.debug("Creating item display view");
    ItemDisplayView itemDisplayView = itemDisplayViewFactory.create(ViewType.ITEM,
      AppCentral.getItemController().getItemDisplayController(),
      AppCentral.getUtilityServices(), AppCentral.getDataServices(),
      AppCentral.getProperties().isReviewLaunch());

    logger.debug("Creating view container with calculator");
    ViewContainer itemViewContainerLocal = viewContainerFactory.create(ViewType.ITEM, 
      AppCentral.getItemController().getViewContainerController(), itemToolbarViewLocal, itemDisplayView,
      AppCentral.getUtilityServices(), new CalculatorListener() {
        // Keeps the item display so calculator transfers reach the item view rather than the
        // popup.
        private final ItemDisplayView itemDisplay = itemDisplayView;

        public void eventOccurred(CalculatorEvent event, Object calculatorComponent)
        {
          logger.info("Calculator event: " + event);
          
          // TRANSFER hands the calculator component to the item display. SHOWN and HIDDEN queue a
          // LogEvent server instruction with the current item's component id; for that, the test
          // state and its synchronizer must exist when the event fires. DISMISSED does nothing.
          if (CalculatorEvent.TRANSFER.equals(event))
          {
            this.itemDisplay.transferCalculatorDisplay(calculatorComponent);
          }
          else if (CalculatorEvent.SHOWN.equals(event))
          {
            AppCentral.getTestStateSynchronizer().addServerInstruction(
              new LogEvent(13, AppCentral.getTestState().getCurrentItem().getComponentId()));
          }
          else if (CalculatorEvent.HIDDEN.equals(event))
          {
            AppCentral.getTestStateSynchronizer().addServerInstruction(
              new LogEvent(14, AppCentral.getTestState().getCurrentItem().getComponentId()));
          }
          else if (CalculatorEvent.DISMISSED.equals(event))
          {
            // Ignore value.
          }
        }
      });

    AppCentral.setItemView(new View(itemViewContainerLocal, itemToolbarViewLocal,
        itemDisplayView));

    logger.debug("Creating popup toolbar view");
    ToolbarView popupToolbarViewLocal = toolbarViewFactory.create(ViewType.POPUP,
        AppCentral.getPopupController().getToolbarController(), AppCentral.getUtilityServices(),
        AppCentral.getDataServices());

    logger.debug("Creating popup item display view");
    ItemDisplayView popupItemDisplayView = itemDisplayViewFactory.create(ViewType.POPUP,
        AppCentral.getPopupController().getItemDisplayController(), AppCentral.getUtilityServices(),
        AppCentral.getDataServices(), AppCentral.getProperties().isReviewLaunch());

    logger.debug("Creating popup view container");
    ViewContainer popupViewContainerLocal = viewContainerFactory.create(ViewType.POPUP,
      AppCentral.getPopupController().getViewContainerController(), popupToolbarViewLocal,
      popupItemDisplayView, AppCentral.getUtilityServices(), null);

    AppCentral.setPopupView(new View(popupViewContainerLocal, popupToolbarViewLocal, popupItemDisplayView));

    logger.debug("Creating view service");
    // The view service comes from the container factory, but in test mode a preset client view
    // service takes its place.
    ViewService viewService = viewContainerFactory.createViewService();

    if (AppCentral.getProperties().isTestMode() && AppCentral.getClientViewService() != null)
    {
      viewService = AppCentral.getClientViewService();
    }

    // beginStartupProgress reads the startup progress handler from this service, so this must be
    // set before that call.
    AppCentral.setViewService(viewService);

    // Clipboard actions are turned off during load testing and on otherwise.
    if (ClientProperties.isLoadTest()) Native.setClipboardActionsEnabled(false);
    else Native.setClipboardActionsEnabled(true);
    
    try
    {
      // Initialize the display.
      AppCentral.getItemView().getContainer().initialize();
    }
    catch (LocaleViewException lve)
    {
      AppCentral.getCommunicationCentral().getAdminAlertCommunication().postAdminAlert(
        AdminAlert.US_LOCALE_NOT_AVAILABLE);

      throw lve;
    }
    
    AppCentral.getPopupView().getContainer().initialize();

    try
    {
      AppCentral.getViewService().initializeADASupport();
    }
    catch (ViewException ve)
    {
      logger.debug("Failed to initialize ADA support", ve);

      AppCentral.getCommunicationCentral().getAdminAlertCommunication().postAdminAlert(
        AdminAlert.ZOOM_TEXT_ERROR);

      throw ve;
    }
    if (popupViewContainerLocal.getCalcWindowController() != null)
    {
      // Calculator transfer is turned off for the popup view only; setTranfserEnabled is called as
      // named.
      popupViewContainerLocal.getCalcWindowController().setTranfserEnabled(false);
    }
  }

  /**
   * An item controller already in AppCentral is kept, but the popup controller is always replaced
   * with a new one.
   */
  private void initializeControllers()
  {
    if (AppCentral.getItemController() == null)
    {
      AppCentral.setItemController(new Controller());
    }
    AppCentral.setPopupController(new Controller());
  }

  /**
   * Creates an instance through the class's public no-argument constructor. Any failure, including
   * a missing class, becomes a ViewException. A wrong type only fails at the caller's cast, as
   * ClassCastException.
   */
  private Object instantiateFactory(String clsName) throws ViewException
  {
    logger.debug("Instantiate factory class '{}'", clsName);
    try
    {
      return Class.forName(clsName).newInstance();
    }
    catch (Exception e)
    {
      throw new ViewException("Failed to instantiate view factory implementation", e);
    }
  }

  /**
   * Builds controllers and views like beginStartupProgress, but without resetting the shutdown
   * flag or showing progress.
   */
  void initializeUi() throws ViewException
  {
    initializeControllers();

    createViews();
  }

  /**
   * Collects system properties whose String keys start with the 21-character prefix and stores
   * them under the rest of the key. For example, ibt.testlaunch.param.mode=x becomes mode=x.
   * Non-String keys are skipped, and an empty result is returned when no key matches.
   */
  private Properties getLaunchParameters()
  {
    Properties props = new Properties();
    
    Enumeration propNames = System.getProperties().keys();
    String prefix = "ibt.testlaunch.param.";
    int lengthOfPrefix = prefix.length();
    
    while (propNames.hasMoreElements())
    {
      Object key = propNames.nextElement();
      
      if (key instanceof String)
      {
        String keyStr = (String) key;
        
        if (keyStr.startsWith(prefix))
        {
          logger.info("Launch Param: key = '{}', value = '{}'", 
              keyStr, System.getProperty(keyStr));
          props.put(keyStr.substring(lengthOfPrefix), System.getProperty(keyStr));
        }
      }
    }
    
    return props;
  }

}
