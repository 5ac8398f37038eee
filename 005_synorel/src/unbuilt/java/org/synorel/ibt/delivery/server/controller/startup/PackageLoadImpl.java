/*
 * Handles a message asking this instance to load queued packages, either from its own sources when
 * the message's "remoteURL" property is "LOCAL", or from another instance through a client
 * session. Packages are taken one at a time from the shared CacheLoader queue until
 * getNextPackageToLoad returns null. Each one gets a status string and is marked completed whether
 * it loaded or failed. A remote load first fetches the package data (a prebuilt object for
 * "Legacy" packages, otherwise admin data plus an ACD list), then either the full content or only
 * MD5 checksums, depending on ServerProperties. Progress is published through a JVM system
 * property.
 */
package org.synorel.ibt.delivery.server.controller.startup;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

import org.synorel.ibt.cacheserver.common.ContentParam;
import org.synorel.ibt.cf.client.CFClientSession;
import org.synorel.ibt.cf.client.CFClientSessionFactory;
import org.synorel.ibt.cf.common.CFAppException;
import org.synorel.ibt.delivery.server.common.beanbase.ClassBase;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.model.cache.CacheLoader;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.utilities.common.request.LoadAdminData;
import org.synorel.ibt.utilities.common.request.LoadContentCache;
import org.synorel.ibt.utilities.common.request.LoadContentMd5Checksum;
import org.synorel.ibt.utilities.common.request.LoadPackage;
import org.synorel.ibt.utilities.common.request.LoadPreBuiltObject;
import org.synorel.mst.cache.AdminCacheManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PackageLoadImpl extends ClassBase
{
    private static final Logger Log = LoggerFactory.getLogger( PackageLoadImpl.class );

    public static final String LOAD_SUCCESS = "LOAD SUCCESSFUL";

    private static final long serialVersionUID = -3408103642851551240L;

    @Override
    public void processMessage( Message message )
    {
        // Only the string property is read from the message; the object payload is never used.
        ObjectMessage msg = ( ObjectMessage ) message;
        try
        {
            String remoteURL = msg.getStringProperty( "remoteURL" );
            loadPackage( remoteURL );
        }
        catch ( JMSException e )
        {
            Log.error( "onMessage(): unable to get message", e );
        }
    }

    /**
     * The value must be non-null, because equals is called on it directly.
     */
    private void loadPackage( String remoteURL )
    {
        CFClientSession session = null;
        if ( !remoteURL.equals( "LOCAL" ) )
        {
            try
            {
                remoteURL = "http://" + remoteURL + "/ibt";
                session = CFClientSessionFactory.createSession( remoteURL, false );
                // 10 * 60 * 1000 ms is ten minutes for both timeouts, and a retry count of 0 means
                // the session makes only one attempt per request.
                session.setDefaultRequestTimeout( 10 * 60 * 1000L );
                session.setInactivityTimeout( 10 * 60 * 1000L );
                session.setSessionRetryCount( 0 );
            }
            catch ( Throwable e )
            {
                // Returning here takes nothing from the queue, so the queued packages stay for
                // another loader.
                Log.error( "PACKAGE CACHE: instance [{}] is not available", remoteURL, e );
                return;
            }
        }
        CacheLoader cacheLoader = CacheLoader.getInstance();
        PackageAdminData packageToLoad;
        // The flag passed tells the loader whether this is the local run; the loop ends only when
        // it has nothing more to hand out.
        while ( ( packageToLoad = cacheLoader.getNextPackageToLoad( remoteURL.equals( "LOCAL" ) ) ) != null )
        {
            Log.info( "PACKAGE CACHE: Starting to load package: [{}] from {}", packageToLoad.getPkgId(), remoteURL );
            setInstanceStatus( "Loading package - " + packageToLoad.getPkgId() );
            if ( remoteURL.equals( "LOCAL" ) )
            {
                try
                {
                    CacheLoader.getInstance().loadPackage( packageToLoad, false );
                    Log.info( "PACKAGE CACHE: Completed loading package: [{}] from {}", packageToLoad.getPkgId(), remoteURL );
                    setInstanceStatus( "Loading package completed - " + packageToLoad.getPkgId() );
                    // Local success and local failure both record a status and mark the package
                    // completed before moving on, so one failed local package never stops the
                    // loop.
                    cacheLoader.addPackageLoadStatus( packageToLoad.getPkgId(), "LOAD SUCCESSFUL FROM " + remoteURL );
                    cacheLoader.setPackageLoadCompleted( packageToLoad.getPkgId() );
                    continue;
                }
                catch ( Throwable t )
                {
                    Log.error( "PACKAGE CACHE: Error loading package: {}", packageToLoad.getPkgId() + " from " + remoteURL, t );
                    cacheLoader.addPackageLoadStatus( packageToLoad.getPkgId(), "LOAD FAILED FROM " + remoteURL );
                    cacheLoader.setPackageLoadCompleted( packageToLoad.getPkgId() );
                    continue;
                }
            }
            try
            {
                // A "BUSY" reply re-queues the package and waits 60 s; the same package can then
                // be handed out again, so the loop keeps retrying until the remote accepts it. An
                // interrupt during the sleep lands in the Throwable handler below.
                String p = ( String ) session.sendRequest( new LoadPackage( packageToLoad ) );
                if ( p.equals( "BUSY" ) )
                {
                    // put package in the list
                    Log.info( "PACKAGE CACHE: the remote [{}] is busy", remoteURL );
                    cacheLoader.addPackageToLoad( packageToLoad );

                    // give remote  instance a break
                    Thread.sleep( 60 * 1000L );
                    continue;
                }
                HashMap result = null;
                // Non-legacy packages return a two-element array: element 0 is the package map and
                // element 1 is the ACD list. The ACD is loaded into AdminCacheManager before any
                // content is stored.
                if ( packageToLoad.getPkgStructure().equals( "Legacy" ) )
                {
                    result = ( HashMap ) session.sendRequest( new LoadPreBuiltObject( packageToLoad.getPkgId() ) );
                }
                else
                {
                    // Get the package content and ACD
                    Object[] getResult = ( Object[] ) session.sendRequest( new LoadAdminData( packageToLoad.getAdminCodeList(), packageToLoad.getPkgId() ) );
                    // Extract the result
                    result = ( HashMap ) getResult[0];
                    List acd = ( List ) getResult[1];
                    // Load ACD
                    AdminCacheManager.getInstance().loadACD( acd );
                }
                // The "PACKAGE_INFO" entry receives its content file and ContentParam from the
                // next request before the map is handed to the loader.
                PackageAdminData pvo = ( PackageAdminData ) result.get( "PACKAGE_INFO" );
                // Keeping content fetches the whole content map, and the ContentParam is read from
                // that map. Otherwise only checksums are fetched, and the ContentParam comes as
                // the third element of the response.
                if ( ServerProperties.isKeepContentOnMaster() )
                {
                    List<Object> response = ( List<Object> ) session.sendRequest( new LoadContentCache( packageToLoad.getPkgId() ) );
                    Map content = ( Map ) response.get( 0 );
                    pvo.setContentFile( ( String ) response.get( 1 ) );
                    pvo.setContentParam( ( ContentParam ) content.get( "VER_TAG_PACKAGE_CONTENT_PARAM" ) );
                    cacheLoader.setPackage( result, content );
                }
                else
                {
                    List<Object> response = ( List<Object> ) session.sendRequest( new LoadContentMd5Checksum( packageToLoad.getPkgId() ) );
                    Map content = ( Map ) response.get( 0 );
                    pvo.setContentFile( ( String ) response.get( 1 ) );
                    pvo.setContentParam( ( ContentParam ) response.get( 2 ) );
                    cacheLoader.setPackageWithMd5Checksum( result, content );
                }
                // Production logs only the summary from getLogText; other modes log the whole
                // object via toString.
                if ( ServerProperties.isProduction() )
                {
                    Log.info( "PACKAGE CACHE: package from remote - {}", pvo.getLogText() );
                }
                else
                {
                    Log.info( "PACKAGE CACHE: package from remote - {}", pvo );
                }
                Log.info( "PACKAGE CACHE: Completed loading package: [{}] from {}", packageToLoad.getPkgId(), remoteURL );
                setInstanceStatus( "Loading package completed - " + packageToLoad.getPkgId() );
                cacheLoader.addPackageLoadStatus( packageToLoad.getPkgId(), "LOAD SUCCESSFUL from " + remoteURL );
                cacheLoader.setPackageLoadCompleted( packageToLoad.getPkgId() );
            }
            catch ( CFAppException e )
            {
                // An application error from the remote fails only this package, and the loop
                // continues with the next one.
                Log.error( "PACKAGE CACHE: Error loading package: {}", packageToLoad.getPkgId() + " from " + remoteURL, e );
                cacheLoader.addPackageLoadStatus( packageToLoad.getPkgId(), "LOAD FAILED from " + remoteURL );
                cacheLoader.setPackageLoadCompleted( packageToLoad.getPkgId() );
            }
            catch ( Throwable t )
            {
                // Any other failure marks the package failed and completed and stops this loader.
                // If the loader does not yet report completion, the package is queued again so
                // that it, and any packages still queued, stay for a later run.
                Log.error( "PACKAGE CACHE: Error loading package: {}", packageToLoad.getPkgId() + " from " + remoteURL, t );
                cacheLoader.addPackageLoadStatus( packageToLoad.getPkgId(), "LOAD FAILED from " + remoteURL );
                cacheLoader.setPackageLoadCompleted( packageToLoad.getPkgId() );
                if ( !cacheLoader.isPackageLoadCompleted() )
                {
                    // if loading is not completed, put the package back in the list
                    cacheLoader.addPackageToLoad( packageToLoad );
                }
                break;
            }
        }
    }

    /**
     * Writes a JVM-wide property that each call overwrites, e.g. "Server status set to [Loading
     * package - X] at [<date>]". StartupProcessImpl writes the same key.
     */
    private void setInstanceStatus( String status )
    {
        System.setProperty( "ibt.server.instance.status", "Server status set to [" + status + "] at " + "[" + new Date() + "]" );
    }

}
