/*
 * Runs the server startup sequence when a message arrives. It loads packages according to the
 * cache option, resets this server's appointments left in a running state, and logs the collected
 * status lines. It then starts periodic synchronization (SLAVE or BACKUP-MASTER with a positive
 * interval) or package polling (MASTER with a positive interval), and starts the STN data pull
 * where configured. A REMOTE instance preloads nothing; SLAVE and BACKUP-MASTER pull from remote
 * sites; any other option queues its configured preload packages, starts the loader with "LOCAL",
 * and waits for it. A static flag makes later calls skip loading.
 */
package org.synorel.ibt.delivery.server.controller.startup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.jms.Message;

import org.synorel.ibt.cacheserver.common.service.CacheServiceHandler;
import org.synorel.ibt.cacheserver.server.CacheDataManager;
import org.synorel.ibt.delivery.admin.server.cache.STNDataPull;
import org.synorel.ibt.delivery.server.common.beanbase.ClassBase;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.model.cache.CacheLoader;
import org.synorel.ibt.delivery.server.model.cache.CacheManager;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.StatusBroker;
import org.synorel.ibt.utilities.common.paramdata.URLData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to perform the following:
 * 
 *    . start preloading the packages;
 * 	  . Perform clean-up if this is a re-startup
 * 	  . Start data pulling for STN
 */
public class StartupProcessImpl extends ClassBase
{
    private static final Logger Log               = LoggerFactory.getLogger( StartupProcessImpl.class );

    private static final long   serialVersionUID  = 7258162282272183157L;
    /**
     * Once true, loadAllPackage loads nothing more and only reports the remote-site line. The flag
     * is static, so it is shared by every instance of this class.
     */
    private static boolean      isPackageLoaded   = false;

    @Override
    public void processMessage( Message message )
    {
        try
        {
            // Packages load before cleanup, and "Ready for business" is set only if both finish
            // without throwing.
            ArrayList<String> loadStatus = loadAllPackage();  // first thing first
            setInstanceStatus( "Starting to cleanup" );
            doCleanup();
            setInstanceStatus( "Done cleaning up" );
            // Three leading newlines set the report apart in the log, followed by one line per
            // status entry.
            StringBuffer ls = new StringBuffer();
            ls.append( "\n\n\n" );
            for ( String l : loadStatus )
            {
                ls.append( l ).append( "\n" );
            }
            Log.info( "{}", ls.toString() );
            // Set the server status to READY
            setInstanceStatus( "Ready for business" );
        }
        catch ( Error e )
        {
            // An Error is rethrown, so the synchronization, polling and STN start below are
            // skipped. An Exception is only logged, and startup continues to them.
            Log.error( "Error while pre-loading packages!", e );
            throw e;
        }
        catch ( Exception e )
        {
            // This also catches the CandidateProcessException from doCleanup; it must be
            // unchecked, since doCleanup declares no throws.
            Log.error( "Error while loading test code map!", e );
        }
        // Start cache synchronization or cache package polling.
        if ( ( ServerProperties.getCacheOption().equals( "SLAVE" ) ||
               ServerProperties.getCacheOption().equals( "BACKUP-MASTER" ) ) &&
             ServerProperties.getCacheSynchronizationInterval() > 0 )
        {
            // Slave or backup master instance is set to periodically check whether there is any new or changed packages on the 
            //     remote sites. If there is, the instance will load the package.
            CacheManager.getInstance().startPackageCacheSynchronization();
        }
        else if ( ServerProperties.getCacheOption().equals( "MASTER" ) &&
                  ServerProperties.getPackagePollingInterval() > 0 )
        {
            // Master instance is set to periodically check whether there is any new or changed packages
            CacheManager.getInstance().startPackagePolling();
        }
        // The STN pull runs only on LOCAL, MASTER or BACKUP-MASTER instances, never on SLAVE or
        // REMOTE.
        if ( ServerProperties.isLoadSTNData() &&
            ( ServerProperties.getCacheOption().equals( "LOCAL" ) ||
              ServerProperties.getCacheOption().equals( "MASTER" ) ||
              ServerProperties.getCacheOption().equals( "BACKUP-MASTER" ) ) )
        {
            STNDataPull.getInstance().start();
        }
        Log.info( "StartupProcessImpl: service initialization is completed" );
    }

    /**
     * Returns the status lines for the startup report and always ends with the completion line.
     * Except for REMOTE and repeat calls, it sets the loaded flag even when loading failed.
     */
    private ArrayList<String> loadAllPackage()
    {
        // The data manager is registered on every call, including REMOTE and repeat calls.
        CacheServiceHandler.setDataManager( CacheDataManager.getInstance() );
        // If the cache is on a remote site, packages are not preloaded; mark them as loaded
        if ( ServerProperties.getCacheOption().equals( "REMOTE" ) )
        {
            // REMOTE skips preloading by simply setting the flag.
            isPackageLoaded = true;
        }
        ArrayList<String> loadStatus = new ArrayList<String>();
        if( isPackageLoaded )
        {
            loadStatus.add( "\n\n====== SERVER ACCESSES PACKAGES FROM THE REMOTE SITE [" + ServerProperties.getRemoteCacheURL() + "]" );
        }
        else
        {
            setInstanceStatus( "PACKAGE CACHE: Starting to load packages" );

            if ( ServerProperties.getCacheOption().equals( "SLAVE" ) ||
                 ServerProperties.getCacheOption().equals( "BACKUP-MASTER" ) )
            {
                // Slave instance is set to load the packages from remote servers.
                loadStatus.add( "\n\n====== SERVER LOADS PACKAGES FROM THE REMOTE SITES " + ServerProperties.getRemoteCacheURL() );
                Log.info( "PACKAGE CACHE: Loading packages from remote cache is started" );
                // The result maps each remote URL to whether its load succeeded. Program-specific
                // data and the test code map are then synced using that same map.
                Map<URLData, Boolean> loadRemote = CacheManager.getInstance().doCacheSynchronization();
                // Load the program specific data and data map with data from remote servers
                CacheManager.getInstance().synchProgramSpecificData( loadRemote );
                CacheManager.getInstance().synchTestCodeMap( loadRemote );

                // Check load status
                String loadSuccess = "";
                String loadFailed = "";
                for( URLData urlData : loadRemote.keySet() )
                {
                    Boolean loaded = loadRemote.get( urlData );
                    // A missing (null) result counts as a failure.
                    if( loaded == null || loaded == false )
                    {
                        loadFailed += urlData.getURL() + "; ";
                    }
                    else
                    {
                        loadSuccess += urlData.getURL() + "; ";
                    }
                }
                // This trims the trailing "; ", e.g. "a; b; " becomes "a; b". The length check
                // leaves an empty string untouched.
                if( loadSuccess.length() > 2 )
                {
                    loadSuccess = loadSuccess.substring( 0, loadSuccess.length() - 2 );
                }
                if( loadFailed.length() > 2 )
                {
                    loadFailed = loadFailed.substring( 0, loadFailed.length() - 2 );
                }
                // There are three outcomes: no failures, which includes an empty map; no
                // successes; or a mix. Only the mixed and all-failed cases set a cache source
                // message.
                if( loadFailed.length() == 0 )
                {
                    Log.info( "PACKAGE CACHE: Loading packages from remote cache is completed" );
                    loadStatus.add( "\n\n====== ALL PACKAGES ARE SUCCESSFULLY LOADED\n" );
                    loadStatus.add( "\n====== CANDIDATE TEST SESSIONS CAN BE STARTED\n\n" );
                    // If the backup master pulled data successfully, set it to allow data synchronizing from master to backup master.
                    if ( ServerProperties.getCacheOption().equals( "BACKUP-MASTER" ) )
                    {
                        // A backup master may synchronize only when every remote site loaded.
                        CacheManager.getInstance().setAllowSynchronize( true, "Startup" );
                    }
                }
                else if( loadSuccess.length() == 0 )
                {
                    CacheManager.getInstance().setCacheSourceMessage( "Loading remote cache from [" + loadFailed + "] is failed." );
                    Log.info( "PACKAGE CACHE: Loading remote cache is failed" );
                    loadStatus.add( "\n\n====== LOADING REMOTE CACHE IS FAILED\n" );
                }
                else
                {
                    CacheManager.getInstance().setCacheSourceMessage( "Loading remote cache: success = " + loadSuccess + "; failed = " + loadFailed );
                    Log.info( "PACKAGE CACHE: Loading remote cache: success = {}; failed = {}", loadSuccess, loadFailed );
                    loadStatus.add( "\n\n====== LOADING REMOTE CACHE: SUCCESS = " + loadSuccess + "; FAILED = " + loadFailed );
                }
            }
            else
            {
                // The preload list is chosen by instance id and is used without a null check.
                List<PackageAdminData> preload = ServerProperties.getPreloadPackage( ServerProperties.getInstanceId() );
                if( preload.size() > 0 )
                {
                    // Start loading packages
                    // Get the CacheLoader instance
                    CacheLoader cacheLoader = CacheLoader.getInstance();
                    for( PackageAdminData p : preload )
                    {
                        // All packages are queued before the loader starts, so it can drain the
                        // full list.
                        cacheLoader.addPackageToLoad( p );
                    }
                    ServerUtility.startLoadPackage( "LOCAL" );

                    // Wait for loading process completes
                    while( !cacheLoader.isPackageLoadCompleted() )
                    {
                        try
                        {
                            // Completion is detected by polling every ten seconds. An interrupt
                            // stops the wait early, and the checks below then run on whatever has
                            // loaded.
                            Thread.sleep( 10 * 1000L );
                        }
                        catch ( InterruptedException e )
                        {
                            Log.info( "Loading process is interrupted", e );
                            break;
                        }
                    }

                    // Check test code map
                    CacheManager.getInstance().checkTestCodeMap( "PACKAGE LOADING: loading" );

                    // Load program specific data
                    CacheManager.getInstance().checkProgramSpecificData( "PACKAGE LOADING: loading" );

                    if ( cacheLoader.isPackageLoadSuccess() )
                    {
                        loadStatus.add( "\n\n====== ALL PACKAGES ARE SUCCESSFULLY LOADED" );
                        loadStatus.add( "\n\n====== CANDIDATE TEST SESSIONS CAN BE STARTED" );
                        // The per-package status lines come after the headline in the success
                        // case, and between the two headlines otherwise.
                        loadStatus.addAll( cacheLoader.getAllPackageLoadStatus() );
                    }
                    else
                    {
                        loadStatus.add( "\n\n====== PACKAGES LOADED STATUS" );
                        loadStatus.addAll( cacheLoader.getAllPackageLoadStatus() );
                        loadStatus.add( "\n\n====== CANDIDATE TEST SESSIONS CAN BE STARTED FOR LOADED PACKAGES" );
                    }
                    // Allow the master instance to synchronize with remote servers
                    if ( ServerProperties.getCacheOption().equals( "MASTER" ) )
                    {
                        // A MASTER may synchronize after preloading even when some packages
                        // failed; a LOCAL instance is never given this permission here.
                        CacheManager.getInstance().setAllowSynchronize( true, "Startup" );
                    }
                }
                else
                {
                    // With an empty preload list, no loader is started and the test code map and
                    // program data checks are skipped.
                    loadStatus.add( "***** NO PACKAGE IS LOADED" );
                }
            }
            setInstanceStatus( "PACKAGE CACHE: Done loading packages" );
            // Set through the synchronized setter, so later calls of loadAllPackage skip all
            // loading.
            setPackageLoaded( true );
        }
        loadStatus.add( "\n\n====== SERVER STARTUP PROCESS COMPLETED" );
        return loadStatus;
    }

    /**
     * The static synchronized accessors lock on the class object.
     */
    public synchronized static boolean isPackageLoaded()
    {
        return isPackageLoaded;
    }

    public synchronized static void setPackageLoaded( boolean isPackageLoaded )
    {
        StartupProcessImpl.isPackageLoaded = isPackageLoaded;
    }

    private void setInstanceStatus( String status )
    {
        // This writes the same system property key that PackageLoadImpl writes, so the most recent
        // writer's status is the one shown.
        System.setProperty( "ibt.server.instance.status", "Server status set to [" + status + "] at " + "[" + new Date() + "]" );
    }

    private void doCleanup()
    {
        // Looks up appointments recorded against this server id, and resets those with launch mode
        // 1 in two stores. A null result means nothing is done.
        Log.info( "Performing clean-up of appointments that were possibly left in running state ..." );
        // find running appointments of this server
        TestAppointmentData[] apts = ServerUtility.getResult1AccessUtilities()
                .getAppointmentByInstance( ServerUtility.getSystemVersionId(), ServerProperties.getServerId(), 
                    20 );

        if ( apts != null )
        {
            for ( TestAppointmentData apt : apts )
            {
                // Appointments with any other launch mode are left untouched.
                if ( apt.getLaunchMode() == 1 )
                {
                    try
                    {
                        // A failure here is only logged, and the second update is still attempted.
                        StatusBroker.getDefaultInstance().setTestDeliveryStatus( apt.getCandidateId(), apt.getRegistrationSystemId(),
                                33, "Server Down" );
                    }
                    catch ( Exception e )
                    {
                        Log.error( "Error in setting status {} for candidate [{},{}]",
                                33, apt.getCandidateId(), apt.getRegistrationSystemId() );
                    }

                    try
                    {
                        ServerUtility.getResult1AccessTestSession()
                                .updateAppointmentStatus( apt.getCandidateId(), apt.getRegistrationSystemId(),
                                        33, "Server Down", null,
                                        9 );
                    }
                    catch ( Exception e )
                    {
                        Log.error( "Error to set the iBT's status {} for candidate {}",
                                33, apt.getCandidateId() );
                        // A failure here stops the loop, so later appointments stay unchanged. The
                        // exception reaches processMessage, which logs it and continues startup.
                        throw new CandidateProcessException( "StartupProcessBean.doCleanup(): " + e );
                    }
                    // The log message does not include the registration system id.
                    Log.info( "StartupProcessBean.doCleanup() has set candidate {} to RESTARTABLE", apt.getCandidateId() );
                }
            }
        }
    }
}
