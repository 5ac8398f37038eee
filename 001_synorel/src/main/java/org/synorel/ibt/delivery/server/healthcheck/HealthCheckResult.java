/*
 * Gathers a snapshot of server statistics into a map keyed by name, then tests configured boolean
 * conditions against that snapshot through a script engine. reloadStatistics clears the previous
 * result and refills the map from several sources: host info, JVM memory and thread counts, and
 * the counters and moving-average tables of the candidate, request, service and external client
 * monitors. evaluateAllExpressions reads a numbered list of condition strings from the
 * "health-check" configuration section. For each condition it binds the referenced statistics into
 * the engine, evaluates it, and records the condition in the full list and, if true, in the
 * triggered list. The overall flag ends true when at least one condition held. Reload must run
 * before evaluation, because evaluation reads the map and appends to lists that only clearResult
 * empties.
 */
package org.synorel.ibt.delivery.server.healthcheck;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import javax.script.ScriptEngine;

import org.synorel.ibt.cf.server.CFRequestManager;
import org.synorel.ibt.cf.server.service.CFServiceServerManager;
import org.synorel.ibt.delivery.common.stats.UnifyStatistic;
import org.synorel.ibt.delivery.server.config.ConfigParamCache;
import org.synorel.ibt.delivery.server.controller.candidate.ActiveCandidateProcess;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateCFHandlerEJB;
import org.synorel.ibt.delivery.server.model.xmlwriter.CustomerResults;
import org.synorel.ibt.delivery.server.status.ServiceStatusMonitor;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.external.clients.crds.CRDSWebService;
import org.synorel.ibt.external.clients.iser.StatusUpdateClient;
import org.synorel.ibt.external.clients.prometric.PrometricNotifier;
import org.synorel.ibt.registration.RegSystemData;
import org.synorel.util.statistics.MovingAverageDoubleStatistic;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the state of one check run. The two thread counters are static, so every instance shares
 * them and the last reload to run sets them.
 */
public class HealthCheckResult
{
    
    /**
     * The logger is created for HealthChecker rather than this class, so entries written from here
     * appear under HealthChecker's logger name.
     */
    private static final Logger LOG = LoggerFactory.getLogger(HealthChecker.class);
    
    /**
     * This variable is used to maintain all the system statistics 
     */
    private Map<String, UnifyStatistic> mapStatistics = new HashMap<>();
    
    /**
     * This list maintains all the evaluated health checks
     */
    private List<HealthCheckExpression> listAllExpressions = new ArrayList<>();
    
    /**
     * This list maintains only the expressions which are evaluated true
     */
    private List<HealthCheckExpression> listTriggeredExpressions = new ArrayList<>();
    
    /**
     * This boolean indicates whether any health condition met or not 
     */
    private boolean anyConditionMet = false;

    /**
     * This variables keeps track of current alive threads in system at any given point of time 
     */
    private static long aliveThreadCount;
    
    /**
     * This variable keeps track of total active threads in system at any given point of time
     */
    private static long totalThreadCount;
    
    
    
    /**
     * Returns the live map, not a copy, so changes made by a caller alter what evaluateExpression
     * later looks up by name.
     */
    public Map<String, UnifyStatistic> getMapStatistics()
    {
        return mapStatistics;
    }

    /**
     * Only swaps the reference. A later clearResult or reloadStatistics then clears and refills
     * whatever map was passed in here.
     */
    public void setMapStatistics(Map<String, UnifyStatistic> mapStatistics)
    {
        this.mapStatistics = mapStatistics;
    }

    /**
     * Holds the outcome of the last evaluateAllExpressions that got past reading its
     * configuration. clearResult does not reset it. A run that stops on missing configuration or
     * an exception leaves the earlier value in place.
     */
    public boolean isAnyConditionMet()
    {
        return anyConditionMet;
    }

    public void setAnyConditionMet(boolean anyConditionMet)
    {
        this.anyConditionMet = anyConditionMet;
    }
    
    /**
     * Empties the statistics map and both expression lists in place, so references already handed
     * out by the getters see the empty collections. The anyConditionMet flag is deliberately left
     * as it is.
     */
    public void clearResult()
    {
        mapStatistics.clear();
        listAllExpressions.clear();
        listTriggeredExpressions.clear();
    }

    /**
     * Live list in configuration order, holding triggered and untriggered conditions alike;
     * callers can modify it directly.
     */
    public List<HealthCheckExpression> getListAllExpressions()
    {
        return listAllExpressions;
    }

    /**
     * Replaces the list reference; evaluateAllExpressions then appends to the list supplied here.
     */
    public void setListAllExpressions(List<HealthCheckExpression> listAllExpressions)
    {
        this.listAllExpressions = listAllExpressions;
    }
    

    /**
     * Starts with clearResult, so the previous run's expressions are dropped together with the old
     * statistics. Each statistic is put under its own name, and a later put with the same name
     * overwrites the earlier one. The whole body sits in one try that catches Throwable. If any
     * source fails partway, the statistics gathered up to that point stay in the map, the rest are
     * missing, and the error is only logged. Any condition that names a missing statistic then
     * makes evaluateExpression throw.
     */
    public void reloadStatistics()
    {
        UnifyStatistic stat = null;

        try
        {
            clearResult();
            
            // Host name and address come from the local host lookup. If that lookup fails, the
            // catch is reached before any other statistic has been added, leaving the map empty.
            stat = new UnifyStatistic("host.name",String.class, InetAddress.getLocalHost().getHostName()); 
            mapStatistics.put(stat.getName(), stat);
            
            stat = new UnifyStatistic("host.address",String.class, InetAddress.getLocalHost().getHostAddress()); 
            mapStatistics.put(stat.getName(), stat);
            
            // These counts come from static accessors, so they describe the whole server rather
            // than anything held by this instance.
            stat = new UnifyStatistic("candidate.active.count", Integer.class, ActiveCandidateProcess.getActiveCandidateCount());
            mapStatistics.put(stat.getName(), stat);

            stat = new UnifyStatistic("candidate.processing.count", Integer.class, CandidateCFHandlerEJB.getProcessingCount());
            mapStatistics.put(stat.getName(), stat);

            // getTotalActiveThreadCount must run before the next statistic is built, because it is
            // the call that stores the static totalThreadCount read there. Swapping the two would
            // publish the total from the previous reload.
            stat = new UnifyStatistic("thread.alive.count", Long.class, getTotalActiveThreadCount());
            mapStatistics.put(stat.getName(), stat);

            stat = new UnifyStatistic("thread.total.count", Long.class, totalThreadCount);
            mapStatistics.put(stat.getName(), stat);

            // Used memory is total minus free. For example, 512 MB total and 200 MB free give 312
            // MB. Each Runtime value is read by a separate call, so the four memory figures can
            // come from slightly different moments.
            stat = new UnifyStatistic("memory.used", Long.class, (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));
            mapStatistics.put(stat.getName(), stat);
            
            stat = new UnifyStatistic("memory.free", Long.class, (Runtime.getRuntime().freeMemory()));
            mapStatistics.put(stat.getName(), stat);

            stat = new UnifyStatistic("memory.total", Long.class, (Runtime.getRuntime().totalMemory()));
            mapStatistics.put(stat.getName(), stat);

            stat = new UnifyStatistic("memory.max", Long.class, (Runtime.getRuntime().maxMemory()));
            mapStatistics.put(stat.getName(), stat);
            
            //
            // This is the portion where we get statistics about stats from server utility service
            //
            ServiceStatusMonitor serverUtilityMonitor = ServerUtility.getServiceMonitor();
            
            // A raw Hashtable whose keys are cast to String and whose values are cast to
            // MovingAverageDoubleStatistic on each access. A value of another type raises
            // ClassCastException, which ends the whole reload through the catch.
            Hashtable utilityMethodTable = serverUtilityMonitor.getMethodStatsTable();
            Enumeration methodEnum = utilityMethodTable.keys();
            while (methodEnum.hasMoreElements()) 
            {
                String method = (String)methodEnum.nextElement();
                // Every stats array in this method is read in the same order: index 0 is the rate,
                // 1 the minimum, 2 the average and 3 the maximum.
                double[] methodStats = ((MovingAverageDoubleStatistic)utilityMethodTable.get(method)).getStats();
                
                // This queue statistic does not depend on the loop variable, so each pass puts it
                // again under the same key. It only appears in the map when the method table has
                // at least one entry.
                stat = new UnifyStatistic("ServerUtility.database.results1.queue", Integer.class, serverUtilityMonitor.getMethodServicingCount("database.result1"));
                mapStatistics.put(stat.getName(), stat);

                stat = new UnifyStatistic("ServerUtility." + method + ".rate", Double.class, methodStats[0]);
                mapStatistics.put(stat.getName(), stat);
                
                stat = new UnifyStatistic("ServerUtility." + method + ".min", Double.class, methodStats[1]);
                mapStatistics.put(stat.getName(), stat);
    
                stat = new UnifyStatistic("ServerUtility." + method + ".avg", Double.class, methodStats[2]);
                mapStatistics.put(stat.getName(), stat);
    
                stat = new UnifyStatistic("ServerUtility." + method + ".max", Double.class, methodStats[3]);
                mapStatistics.put(stat.getName(), stat);

                // The servicing count is recorded with Double type, so evaluateExpression binds it
                // through getDoubleValue rather than as an integer.
                stat = new UnifyStatistic("ServerUtility." + method + ".servicingCount", Double.class, serverUtilityMonitor.getMethodServicingCount(method));
                mapStatistics.put(stat.getName(), stat);
            }

            //
            // Statistics information from candidate manager
            //
            double[] clientStartedStat = CandidateCFHandlerEJB.getClientStartStat();
            // Client-start, non-client-start and combined figures come as three separate
            // four-element arrays, each stored with the rate, min, avg and max suffixes.
            stat = new UnifyStatistic("stats.CandidateManager.ClientStart.rate", Double.class, clientStartedStat[0]);
            mapStatistics.put(stat.getName(), stat);
            stat = new UnifyStatistic("stats.CandidateManager.ClientStart.min", Double.class, clientStartedStat[1]);
            mapStatistics.put(stat.getName(), stat);
            stat = new UnifyStatistic("stats.CandidateManager.ClientStart.avg", Double.class, clientStartedStat[2]);
            mapStatistics.put(stat.getName(), stat);
            stat = new UnifyStatistic("stats.CandidateManager.ClientStart.max", Double.class, clientStartedStat[3]);
            mapStatistics.put(stat.getName(), stat);

            double[] regularStat = CandidateCFHandlerEJB.getRegularStat();
            stat = new UnifyStatistic("stats.CandidateManager.NonClientStart.rate", Double.class, regularStat[0]);
            mapStatistics.put(stat.getName(), stat);
            stat = new UnifyStatistic("stats.CandidateManager.NonClientStart.min", Double.class, regularStat[1]);
            mapStatistics.put(stat.getName(), stat);
            stat = new UnifyStatistic("stats.CandidateManager.NonClientStart.avg", Double.class, regularStat[2]);
            mapStatistics.put(stat.getName(), stat);
            stat = new UnifyStatistic("stats.CandidateManager.NonClientStart.max", Double.class, regularStat[3]);
            mapStatistics.put(stat.getName(), stat);

            double[] overallStat = CandidateCFHandlerEJB.getOverallStat();
            stat = new UnifyStatistic("stats.CandidateManager.combined.rate", Double.class, overallStat[0]);
            mapStatistics.put(stat.getName(), stat);
            stat = new UnifyStatistic("stats.CandidateManager.combined.min", Double.class, overallStat[1]);
            mapStatistics.put(stat.getName(), stat);
            stat = new UnifyStatistic("stats.CandidateManager.combined.avg", Double.class, overallStat[2]);
            mapStatistics.put(stat.getName(), stat);
            stat = new UnifyStatistic("stats.CandidateManager.combined.max", Double.class, overallStat[3]);
            mapStatistics.put(stat.getName(), stat);

            // The active candidate count is read again here, so it can differ from the earlier
            // candidate.active.count if candidates changed in between.
            int candidateCount = ActiveCandidateProcess.getActiveCandidateCount();
            // The interval is the active candidates divided by the non-client-start rate; for
            // example, 50 candidates at a rate of 10.0 give 5.0. A rate of exactly zero yields 0
            // instead of an infinite or NaN result.
            stat = new UnifyStatistic("stats.CandidateManager.call.average.interval", Double.class, (regularStat[0] == 0 ? 0 : candidateCount/regularStat[0] ));
            mapStatistics.put(stat.getName(), stat);
            
            //
            // Statistics information from CFRequestManager
            //
            double[] cfprocessing = CFRequestManager.getProcessingPerformanceStats();
            // Processing and overall performance arrays are fetched together before any of their
            // statistics are stored.
            double[] cfoverall = CFRequestManager.getOverallPerformanceStats();

            stat = new UnifyStatistic("stats.cf.processing.rate", Double.class, cfprocessing[0]);
            mapStatistics.put(stat.getName(), stat);
            stat = new UnifyStatistic("stats.cf.processing.min", Double.class, cfprocessing[1]);
            mapStatistics.put(stat.getName(), stat);
            stat = new UnifyStatistic("stats.cf.processing.avg", Double.class, cfprocessing[2]);
            mapStatistics.put(stat.getName(), stat);
            stat = new UnifyStatistic("stats.cf.processing.max", Double.class, cfprocessing[3]);
            mapStatistics.put(stat.getName(), stat);

            stat = new UnifyStatistic("stats.cf.overall.rate", Double.class, cfoverall[0]);
            mapStatistics.put(stat.getName(), stat);
            stat = new UnifyStatistic("stats.cf.overall.min", Double.class, cfoverall[1]);
            mapStatistics.put(stat.getName(), stat);
            stat = new UnifyStatistic("stats.cf.overall.avg", Double.class, cfoverall[2]);
            mapStatistics.put(stat.getName(), stat);
            stat = new UnifyStatistic("stats.cf.overall.max", Double.class, cfoverall[3]);
            mapStatistics.put(stat.getName(), stat);

            // The processing count is stored with Double type, like the ServerUtility servicing
            // counts.
            stat = new UnifyStatistic("stats.cf.processing.count", Double.class, CFRequestManager.getProcessingCount());
            mapStatistics.put(stat.getName(), stat);

            // Each handler key becomes part of the statistic name; a handler "x" produces
            // "stats.cf.handlers.x.rate" through "stats.cf.handlers.x.max".
            Hashtable cfstatsTable = CFRequestManager.getHandlerStats();
            Enumeration handlerEnum = cfstatsTable.keys();
            while (handlerEnum.hasMoreElements()) 
            {
                String handler = (String)handlerEnum.nextElement();
                MovingAverageDoubleStatistic stats = (MovingAverageDoubleStatistic)cfstatsTable.get(handler);
                double[] handlerStats = stats.getStats();

                stat = new UnifyStatistic("stats.cf.handlers." + handler + ".rate", Double.class, handlerStats[0]);
                mapStatistics.put(stat.getName(), stat);
                stat = new UnifyStatistic("stats.cf.handlers." + handler + ".min", Double.class, handlerStats[1]);
                mapStatistics.put(stat.getName(), stat);
                stat = new UnifyStatistic("stats.cf.handlers." + handler + ".avg", Double.class, handlerStats[2]);
                mapStatistics.put(stat.getName(), stat);
                stat = new UnifyStatistic("stats.cf.handlers." + handler + ".max", Double.class, handlerStats[3]);
                mapStatistics.put(stat.getName(), stat);
            }
            
            //
            // Statistics information from CFServiceServerManager
            //
            Hashtable svcStatsTable = CFServiceServerManager.getServiceStats();
            // Service-level entries carry an extra ".overall" segment. This keeps them apart from
            // the method-level entries below, even when both tables use the same key.
            Enumeration svcStatsEnum = svcStatsTable.keys();
            while (svcStatsEnum.hasMoreElements()) 
            {
                String handler = (String)svcStatsEnum.nextElement();
                MovingAverageDoubleStatistic stats = (MovingAverageDoubleStatistic)svcStatsTable.get(handler);
                double[] handlerStats = stats.getStats();

                stat = new UnifyStatistic("stats.cf.services." + handler + ".overall.rate", Double.class, handlerStats[0]);
                mapStatistics.put(stat.getName(), stat);
                stat = new UnifyStatistic("stats.cf.services." + handler + ".overall.min", Double.class, handlerStats[1]);
                mapStatistics.put(stat.getName(), stat);
                stat = new UnifyStatistic("stats.cf.services." + handler + ".overall.avg", Double.class, handlerStats[2]);
                mapStatistics.put(stat.getName(), stat);
                stat = new UnifyStatistic("stats.cf.services." + handler + ".overall.max", Double.class, handlerStats[3]);
                mapStatistics.put(stat.getName(), stat);
            }
            
            // Method-level entries use "stats.cf.services." plus the key with no ".overall"
            // segment, so a key "x" yields "stats.cf.services.x.rate".
            Hashtable mthStatsTable = CFServiceServerManager.getMethodStats();
            Enumeration mthStatsEnum = mthStatsTable.keys();
            while (mthStatsEnum.hasMoreElements()) 
            {
                String handler = (String)mthStatsEnum.nextElement();
                MovingAverageDoubleStatistic stats = (MovingAverageDoubleStatistic)mthStatsTable.get(handler);
                double[] handlerStats = stats.getStats();

                stat = new UnifyStatistic("stats.cf.services." + handler + ".rate", Double.class, handlerStats[0]);
                mapStatistics.put(stat.getName(), stat);
                stat = new UnifyStatistic("stats.cf.services." + handler + ".min", Double.class, handlerStats[1]);
                mapStatistics.put(stat.getName(), stat);
                stat = new UnifyStatistic("stats.cf.services." + handler + ".avg", Double.class, handlerStats[2]);
                mapStatistics.put(stat.getName(), stat);
                stat = new UnifyStatistic("stats.cf.services." + handler + ".max", Double.class, handlerStats[3]);
                mapStatistics.put(stat.getName(), stat);
            }
            
            //
            // Statistics information from CRDS Service
            //
            
            // Last call status
            ServiceStatusMonitor crdsMonitor = CRDSWebService.getStatusMonitor();
            // The CRDS, ISER, Prometric and audio conversion blocks all follow the same pattern.
            // Each reads the last-call outcome and time, the call counters, and a four-element
            // response-time array from that service's status monitor.
            double[] crdsStats = crdsMonitor.getServiceResponseTimeStats();

            stat = new UnifyStatistic("CRDS.lastCall.success", Boolean.class, crdsMonitor.isLastCallSuccessful());
            mapStatistics.put(stat.getName(), stat);
                        
            // Last call time
            stat = new UnifyStatistic("CRDS.lastCall.time", Date.class, new Date(crdsMonitor.getLastCallTime()));
            // The Date is built with the long constructor, so getLastCallTime is taken as
            // milliseconds since the epoch.
            mapStatistics.put(stat.getName(), stat);

            stat = new UnifyStatistic("CRDS.completedCount", Integer.class, crdsMonitor.getCompletedCount());
            mapStatistics.put(stat.getName(), stat);

            stat = new UnifyStatistic("CRDS.servicingCount", Integer.class, crdsMonitor.getServicingCount());
            mapStatistics.put(stat.getName(), stat);

            stat = new UnifyStatistic("CRDS.successCount", Integer.class, crdsMonitor.getSuccessCount());
            mapStatistics.put(stat.getName(), stat);

            stat = new UnifyStatistic("CRDS.failedCount", Integer.class, crdsMonitor.getFailedCount());
            mapStatistics.put(stat.getName(), stat);

            stat = new UnifyStatistic("stats.CRDS.response.rate", Double.class, crdsStats[0]);
            mapStatistics.put(stat.getName(), stat);
            
            stat = new UnifyStatistic("stats.CRDS.response.min", Double.class, crdsStats[1]);
            mapStatistics.put(stat.getName(), stat);

            stat = new UnifyStatistic("stats.CRDS.response.avg", Double.class, crdsStats[2]);
            mapStatistics.put(stat.getName(), stat);

            stat = new UnifyStatistic("stats.CRDS.response.max", Double.class, crdsStats[3]);
            mapStatistics.put(stat.getName(), stat);

            //
            // ISER Services - Locators
            //
            RegSystemData[] regData = RegSystemData.getRegSystemList();
            // For each registration system, the program code is looked up before the null check on
            // the id. Entries with a null id, or with no default StatusUpdateClient, are skipped,
            // so their locator statistics are absent from the map.
            for(int i = 0; i < regData.length; i++){
            	String id = regData[i].getRegistrationSystemId();
            	String progCode = RegSystemData.getProgNameFromRegSysId(id);
            	if(id != null){
                	StatusUpdateClient statusUpdateClient = StatusUpdateClient.getDefaultInstance(progCode, id);
                	if(statusUpdateClient != null){
                		// The registration system id is embedded in the name, giving a separate
                		// max and free locator pair per system.
                		stat = new UnifyStatistic("regsys." + id + ".IBTServicesLocator.max", Integer.class, statusUpdateClient.getMaxLocators());
                		mapStatistics.put(stat.getName(), stat);
                		stat = new UnifyStatistic("regsys." + id + ".IBTServicesLocator.free", Integer.class, statusUpdateClient.getFreeLocatorCount());
                		mapStatistics.put(stat.getName(), stat);
   
                	}
            	}
            }
            
            //
            // Statistics information from ISER Services
            //
            ServiceStatusMonitor iserMonitor = StatusUpdateClient.getStatusMonitor();
            // Unlike the locator loop above, these figures come from one monitor shared by
            // StatusUpdateClient, not from each registration system.
            double[] iserStats = iserMonitor.getServiceResponseTimeStats();

            // Last call status
            stat = new UnifyStatistic("ISER.lastCall.success", Boolean.class, iserMonitor.isLastCallSuccessful());
            mapStatistics.put(stat.getName(), stat);

            // Last call time
            stat = new UnifyStatistic("ISER.lastCall.time", Date.class, new Date(iserMonitor.getLastCallTime()));
            mapStatistics.put(stat.getName(), stat);

            stat = new UnifyStatistic("ISER.completedCount", Integer.class, iserMonitor.getCompletedCount());
            mapStatistics.put(stat.getName(), stat);

            stat = new UnifyStatistic("ISER.servicingCount", Integer.class, iserMonitor.getServicingCount());
            mapStatistics.put(stat.getName(), stat);

            stat = new UnifyStatistic("ISER.successCount", Integer.class, iserMonitor.getSuccessCount());
            mapStatistics.put(stat.getName(), stat);

            stat = new UnifyStatistic("ISER.failedCount", Integer.class, iserMonitor.getFailedCount());
            mapStatistics.put(stat.getName(), stat);

            stat = new UnifyStatistic("stats.ISER.response.rate", Double.class, iserStats[0]);
            mapStatistics.put(stat.getName(), stat);
            
            stat = new UnifyStatistic("stats.ISER.response.min", Double.class, iserStats[1]);
            mapStatistics.put(stat.getName(), stat);

            stat = new UnifyStatistic("stats.ISER.response.avg", Double.class, iserStats[2]);
            mapStatistics.put(stat.getName(), stat);

            stat = new UnifyStatistic("stats.ISER.response.max", Double.class, iserStats[3]);
            mapStatistics.put(stat.getName(), stat);

            //
            // Statistics information from PrometricNotifier Service
            //
            ServiceStatusMonitor pnMonitor = PrometricNotifier.getServiceStatusMonitor();
            // Besides the overall figures, the Prometric monitor also provides a per-URL table,
            // which is handled after the counters.
            double[] pnStats = pnMonitor.getServiceResponseTimeStats();

            // Last call status
            stat = new UnifyStatistic("PROMETRIC.lastCall.success", Boolean.class, pnMonitor.isLastCallSuccessful());
            mapStatistics.put(stat.getName(), stat);
                        
            // Last call time
            stat = new UnifyStatistic("PROMETRIC.lastCall.time", Date.class, new Date(pnMonitor.getLastCallTime()));
            mapStatistics.put(stat.getName(), stat);

            stat = new UnifyStatistic("PROMETRIC.completedCount", Integer.class, pnMonitor.getCompletedCount());
            mapStatistics.put(stat.getName(), stat);

            stat = new UnifyStatistic("PROMETRIC.successCount", Integer.class, pnMonitor.getSuccessCount());
            mapStatistics.put(stat.getName(), stat);

            stat = new UnifyStatistic("PROMETRIC.servicingCount", Integer.class, pnMonitor.getServicingCount());
            mapStatistics.put(stat.getName(), stat);

            stat = new UnifyStatistic("PROMETRIC.failedCount", Integer.class, pnMonitor.getFailedCount());
            mapStatistics.put(stat.getName(), stat);

            stat = new UnifyStatistic("stats.PROMETRIC.overall.rate", Double.class, pnStats[0]);
            mapStatistics.put(stat.getName(), stat);
            
            stat = new UnifyStatistic("stats.PROMETRIC.overall.min", Double.class, pnStats[1]);
            mapStatistics.put(stat.getName(), stat);

            stat = new UnifyStatistic("stats.PROMETRIC.overall.avg", Double.class, pnStats[2]);
            mapStatistics.put(stat.getName(), stat);

            stat = new UnifyStatistic("stats.PROMETRIC.overall.max", Double.class, pnStats[3]);
            mapStatistics.put(stat.getName(), stat);

            // Keys of this table are URLs; each one yields four statistics under a name derived
            // from it.
            Hashtable prometricUrlStatTable = pnMonitor.getMethodStatsTable();
            Enumeration prometricUrlEnum = prometricUrlStatTable.keys();
            while (prometricUrlEnum.hasMoreElements()) 
            {
                String url = (String)prometricUrlEnum.nextElement();
                double[] urlStats = ((MovingAverageDoubleStatistic)prometricUrlStatTable.get(url)).getStats();
                
                // The key goes through StringHelper.replace from "." to "_" before it is used in
                // the statistic name, so the name is built from the transformed text rather than
                // the raw URL.
                String tUrl = StringHelper.replace(url, ".", "_");
                stat = new UnifyStatistic("stats.PROMETRIC." + tUrl + ".rate", Double.class, urlStats[0]);
                mapStatistics.put(stat.getName(), stat);
                
                stat = new UnifyStatistic("stats.PROMETRIC." + tUrl + ".min", Double.class, urlStats[1]);
                mapStatistics.put(stat.getName(), stat);
    
                stat = new UnifyStatistic("stats.PROMETRIC." + tUrl + ".avg", Double.class, urlStats[2]);
                mapStatistics.put(stat.getName(), stat);
    
                stat = new UnifyStatistic("stats.PROMETRIC." + tUrl + ".max", Double.class, urlStats[3]);
                mapStatistics.put(stat.getName(), stat);
            }

            //
            // Statistics information from Audio conversion service
            //
            ServiceStatusMonitor audioConversionMonitor = CustomerResults.getAudioConversionMonitor();
            // Unlike the CRDS, ISER and Prometric blocks, this one records no servicing count.
            double[] audioConversionStats = audioConversionMonitor.getServiceResponseTimeStats();

            // Last call status
            stat = new UnifyStatistic("AudioConversion.lastCall.success", Boolean.class, audioConversionMonitor.isLastCallSuccessful());
            mapStatistics.put(stat.getName(), stat);
                        
            // Last call time
            stat = new UnifyStatistic("AudioConversion.lastCall.time", Date.class, new Date(audioConversionMonitor.getLastCallTime()));
            mapStatistics.put(stat.getName(), stat);

            stat = new UnifyStatistic("AudioConversion.completedCount", Integer.class, audioConversionMonitor.getCompletedCount());
            mapStatistics.put(stat.getName(), stat);

            stat = new UnifyStatistic("AudioConversion.successCount", Integer.class, audioConversionMonitor.getSuccessCount());
            mapStatistics.put(stat.getName(), stat);

            stat = new UnifyStatistic("AudioConversion.failedCount", Integer.class, audioConversionMonitor.getFailedCount());
            mapStatistics.put(stat.getName(), stat);

            stat = new UnifyStatistic("stats.AudioConversion.overall.rate", Double.class, audioConversionStats[0]);
            mapStatistics.put(stat.getName(), stat);
            
            stat = new UnifyStatistic("stats.AudioConversion.overall.min", Double.class, audioConversionStats[1]);
            mapStatistics.put(stat.getName(), stat);

            stat = new UnifyStatistic("stats.AudioConversion.overall.avg", Double.class, audioConversionStats[2]);
            mapStatistics.put(stat.getName(), stat);

            stat = new UnifyStatistic("stats.AudioConversion.overall.max", Double.class, audioConversionStats[3]);
            mapStatistics.put(stat.getName(), stat);

        } catch (Throwable t) {
            // Any failure anywhere in the reload ends up here; the statistics gathered so far are
            // kept and nothing is rethrown.
            LOG.error("HealthChecker.createStatisticsMap() - Failed.  Error = {}", t);
        }
    }    
    
    
    /**
     * Climbs from the current thread's group to the root group, the one with no parent. It then
     * copies every thread in it and all subgroups into a fixed array of 10000 slots.
     * Thread.enumerate copies at most as many threads as the array holds, so counts above 10000
     * are capped. As a side effect it sets both static counters, and it returns the number of
     * copied threads that are still alive.
     */
    private static long getTotalActiveThreadCount()
    {
        ThreadGroup root;
        Thread[] allThreads = new Thread[10000];
        
        /* Get the root thread group */
        for(root = Thread.currentThread().getThreadGroup().getParent(); root.getParent() != null; root = root.getParent()) { } 
        // Passing true makes the enumeration recurse into subgroups, so threads of every group
        // under the root are included.
        int activeCount = root.enumerate(allThreads, true);
        // This static value is what reloadStatistics later reports as thread.total.count.
        totalThreadCount = activeCount;

        int aliveCount = 0;
        for (int i = 0; i < activeCount; i++)
        {
            // A thread can finish between being copied and being checked here, so the alive count
            // can come out below the total.
            if (allThreads[i].isAlive())
            {
                aliveCount = aliveCount + 1;
            }
            
        }
        // Stored for sharing across instances; the same value is also returned to the caller.
        aliveThreadCount = aliveCount;

        return aliveCount;
    }
    
    /**
     * This method will evaluate health check expressions
     * 
     * @param scriptEngine - Script engine used to evaluate the expressions
     * @return true if any of the expressions evaluated to true
     * @throws Throwable 
     */
    public boolean evaluateAllExpressions(ScriptEngine scriptEngine) throws Throwable
    {
        // This local flag shadows the field; the field is only updated once, through the setter
        // after the loop.
        boolean anyConditionMet = false;
        String expression = null;
        boolean expResult = false;

        // "total-stats" gives how many numbered condition entries to read.
        String totalStats = ConfigParamCache.getInstance().getParamValue("health-check", "total-stats");
        
        int totalStatus = 0;

        if (totalStats != null && totalStats.length() > 0)
        {
            // A non-numeric value raises NumberFormatException. It propagates to the caller before
            // any condition is evaluated.
            totalStatus = Integer.parseInt(totalStats);
        }
        else
        {
            LOG.error("HealthChecker.evaluateAllExpressions() - Config reading error");
            // Returns false without touching the field or the lists, so earlier results stay
            // visible through the getters.
            return anyConditionMet;
        }

        HealthCheckExpression hcExpression = null;
        
        // Entries are numbered from 1 to the configured total inclusive; a total of "3" reads
        // "stats.1", "stats.2" and "stats.3".
        for (int i = 1; i <= totalStatus; i++)
        {
            expression = ConfigParamCache.getInstance().getParamValue("health-check", "stats."+ Integer.toString(i));
            
            if(expression != null && expression.length() > 0)
            {
                //
                // Construct the health condition expression object
                //
                hcExpression = new HealthCheckExpression();
                // If evaluateExpression throws, the exception propagates out of this method.
                // Conditions already evaluated remain in the lists, but the flag is not updated.
                hcExpression.setInputExpression(expression);
                
                // Evaluate this expression
                expResult = evaluateExpression(scriptEngine, hcExpression);
                
                // A true condition goes into both lists, so listAllExpressions keeps configuration
                // order and the triggered list is an ordered subset of it.
                if (expResult)
                {
                    //
                    // Add it to the triggered list as well as to the list which maintains all the conditions
                    //
                    listTriggeredExpressions.add(hcExpression);
                    listAllExpressions.add(hcExpression);
                }
                else
                {
                    //
                    // Add it to the list which maintains all the conditions
                    //
                    listAllExpressions.add(hcExpression);
                }
                
                
                //
                // If any of the condition is triggered then we need to set the result flag to positive result
                //
                anyConditionMet = anyConditionMet || expResult;
                
                
            }
            else
            {
                // A missing or empty entry is logged and skipped while numbering continues, so
                // gaps in the numbered entries are tolerated.
                LOG.error("HealthChecker.evaluateAllExpressions() - Config reading error, expression = {}", expression);
            }
        }
        
        //
        // Update HealthCheckResult with anyConditionMet flag
        //
        setAnyConditionMet(anyConditionMet);

        // The info log uses toString, which lists every evaluated condition and the flag but not
        // the statistics.
        LOG.info("HealthChecker.evaluateAllExpressions() - health_check_result={}", this);
        
        return anyConditionMet;
    }
    
    
    /**
     * This method will validate each expression specified
     * 
     * @param scriptEngine - Invoked script engine
     * @param hcExpression - Input expression that needs to be evaluated
     * @return result of the evaluated expression
     * @throws Throwable 
     */
    private boolean evaluateExpression(ScriptEngine scriptEngine, HealthCheckExpression hcExpression) throws Throwable
    {
        // Throws RuntimeException when a referenced statistic is not in the map, and propagates
        // any script engine error.
        boolean result = false;
        // Two working copies are kept. One turns into script text using variable names, the other
        // into a readable form with the actual values in place of the tokens.
        String expression = hcExpression.getInputExpression();
        String evaluatedExpression = hcExpression.getInputExpression();
        // Names are returned in order of appearance, duplicates included. A repeated name is
        // simply bound again with the same value, and its second replace finds nothing left to
        // change.
        List<String> listVariables = getVariables(expression);
        
        String variable = null;
        
        UnifyStatistic stat = null;
        Boolean expressionResult = false;
        
        for (String param : listVariables)
        {
            // Dots become underscores because in script code "memory.used" would be read as
            // property access on a variable named memory; it becomes "memory_used" instead.
            variable = param.replace(".", "_");
            
            stat = mapStatistics.get(param);
            
            if(stat == null)
            {
                // One unknown statistic name aborts this condition and, through the caller, the
                // rest of the evaluation run.
                throw new RuntimeException("The given statistical parameter " + param + "not found");
            }
            
            LOG.debug("HealthChecker.evaluateExpression() - health_param={}, stat={}", param, stat);
            
            // The branch is chosen by exact class identity. A statistic whose type is none of
            // these six leaves its variable unbound in the engine.
            if (stat.getType() == Long.class)
            {
                scriptEngine.put(variable, stat.getLongValue());
            }
            else if (stat.getType() == Double.class)
            {
                scriptEngine.put(variable, stat.getDoubleValue());
            }
            else if (stat.getType() == String.class)
            {
                scriptEngine.put(variable, stat.getStringValue());
            }
            else if (stat.getType() == Integer.class)
            {
                scriptEngine.put(variable, stat.getIntegerValue());
            }
            else if (stat.getType() == Boolean.class)
            {
                scriptEngine.put(variable, stat.getBooleanValue());
            }
            else if (stat.getType() == Date.class)
            {
                scriptEngine.put(variable, stat.getDateValue());
            }
            
            // Only tokens written as the name between dollar signs are rewritten. For example,
            // "$memory.used$ > 1000000" becomes "memory_used > 1000000".
            expression = expression.replace("$" + param + "$", variable);
            
            // Expression with the actual statistic values substituted
            evaluatedExpression = evaluatedExpression.replace("$" + param + "$", stat.justValue());
        }

        // The engine is shared across all conditions of a run, so bindings from earlier conditions
        // remain. Resetting "result" to false keeps a previous condition's outcome from carrying
        // over.
        scriptEngine.put("result", expressionResult);

        // The condition is wrapped as an assignment, so the script's value is that of its final
        // statement. For example, "memory_used > 1000000" becomes "var exp = (memory_used >
        // 1000000);result = exp;".
        String javaScriptExpression = "var exp = ($expression$);result = exp;";

        javaScriptExpression = javaScriptExpression.replace("$expression$", expression);
        
        Boolean scriptResult = null;

        // The script must yield a Boolean. Any other value raises ClassCastException here, and a
        // null makes the unboxing on the next line throw NullPointerException.
        scriptResult = (Boolean) scriptEngine.eval(javaScriptExpression);
        
        result = scriptResult;

        // Update the condition's result
        hcExpression.setEvaluatedExpression(evaluatedExpression);
        // Both the substituted text and the outcome are stored on the expression object, where
        // toString and the result lists expose them.
        hcExpression.setEvaluationResult(result);
        
        LOG.debug("HealthChecker.evaluateExpression() - health_expression={}, evaluated_expression={}, result={}", hcExpression.getInputExpression(), hcExpression.getEvaluatedExpression(), result);
        
        return result;
    }


    /**
     * This method will get all the '$' variables from the given input expression.
     * 
     * @param expression - Input expression
     * @return - Names of the variables found in the expression
     */
    private static List<String> getVariables(String expression)
    {
        // Each match contributes its first capture group, in order of appearance. An expression
        // with no matches gives an empty list and is then evaluated exactly as written.
        List<String> tagValues = new ArrayList<>();
        
        // The pattern is defined on HealthChecker, so it decides which parts of an expression are
        // treated as statistic names.
        final Matcher matcher = HealthChecker.VARIABLES_REGEX.matcher(expression);
        
        while (matcher.find())
        {
            tagValues.add(matcher.group(1));
        }
        
        return tagValues;
    }


    @Override
    public String toString()
    {
        // Leaves out the statistics map and the triggered list. The triggered conditions still
        // appear inside listAllExpressions.
        return "HealthCheckResult [listAllExpressions=" + listAllExpressions + ", anyConditionMet="
                + anyConditionMet + "]";
    }

    /**
     * Live list of only the conditions that evaluated true in the current run; it is emptied by
     * clearResult.
     */
    public List<HealthCheckExpression> getListTriggeredExpressions()
    {
        return listTriggeredExpressions;
    }

    /**
     * Replaces the reference; evaluateAllExpressions appends triggered conditions to whatever list
     * is set here.
     */
    public void setListTriggeredExpressions(List<HealthCheckExpression> listTriggeredExpressions)
    {
        this.listTriggeredExpressions = listTriggeredExpressions;
    }
}
