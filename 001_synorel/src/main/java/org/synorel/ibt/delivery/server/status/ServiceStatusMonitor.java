package org.synorel.ibt.delivery.server.status;

import java.util.Hashtable;

import org.synorel.util.statistics.MovingAverageDoubleStatistic;
import org.synorel.util.str.StringHelper;

/**
 * Counts calls per service and per method and keeps one-minute moving averages of response time.
 * Writers are synchronized, but the plain getters are not, so a reader may see counts from
 * part-way through an update.
 */
public class ServiceStatusMonitor 
{
    private static final long DEFAULT_AVERAGE_WINDOW = 60000L;
    
    private int completedCount;
    private int successCount;
    private int failedCount;
    private int servicingCount;
    private long lastCallTime;
    private boolean lastCallSuccessful;
    /**
     * Keyed by thread, so a thread can track only one open request at a time. A second
     * requestStarted on the same thread before requestEnded replaces the first entry.
     */
    private Hashtable<Thread, String> activeRequestMap = new Hashtable<Thread, String>();
    private Hashtable<String,MovingAverageDoubleStatistic> methodStatsTable = new Hashtable<String,MovingAverageDoubleStatistic>();
    private Hashtable<String,Integer> methodServicingCount = new Hashtable<String,Integer>();
    private MovingAverageDoubleStatistic responseTimeStats ;
    private boolean keepMethodLevelStats;
    private String serviceName;
    private boolean standaloneservice;
    
    /**
     * Creates a service monitor for the specified service.
     *
     * @param serviceName a name for the service.
     */
    public ServiceStatusMonitor(String serviceName)
    {
        this(serviceName, false);
    }
    
    /**
     * Creates a service monitor for the specified service.
     *
     * @param serviceName a name for the service.
     * @param keepMethodLevelStats if true, additionally keep statistics for each method the service
     * exposes.
     */
    public ServiceStatusMonitor(String serviceName, boolean keepMethodLevelStats)
    {
       this.serviceName = serviceName;
       responseTimeStats = new MovingAverageDoubleStatistic(DEFAULT_AVERAGE_WINDOW);
       this.keepMethodLevelStats = keepMethodLevelStats;
    }
    
    /**
     * To be called whenever a new request is started involving a service method call (this
     * method should be called before remote calls to the service).
     *
     * @param methodName the name of the service method that was called (used for per-method
     * statistics only when keepMethodLevelStats is specified as true).
     */
    public synchronized void requestStarted(String methodName)
    {
        // Any failure is swallowed so that monitoring can never break the service call it wraps.
        try
        {
            // Incremented before the map entry is written, so it counts the call even if the put
            // throws. With no matching requestEnded it is never decremented.
            servicingCount++;
            
            // keep track of the thread, for simplicity we'll use a delimited string
            // of method name and start time
            activeRequestMap.put(Thread.currentThread(),
                                 methodName + "|" + System.currentTimeMillis());
            
            if (keepMethodLevelStats)
            {
                Integer currentCount = methodServicingCount.get(methodName);
                if (currentCount == null) 
                {
                    currentCount = 0;
                }
                currentCount = currentCount + 1;
                methodServicingCount.put(methodName, currentCount);
            }
        }
        catch (Throwable t) {}

    }
    
    /**
     * To be called whenever a new request is ended involving a service method call (this
     * method should be called whenever a remote service call ends, successfully or otherwise).
     *
     * @param successful true if the service call completed successfully, false if it failed.
     */
    public synchronized void requestEnded(boolean successful)
    {
        try
        {
            // The last-call fields are written before the lookup, so they change even when the
            // lookup below fails.
            lastCallTime = System.currentTimeMillis();
            lastCallSuccessful = successful;
            
            // If this thread never called requestStarted, value is null and parsing below throws.
            // The catch then skips every counter, so servicingCount is not decremented and
            // completedCount is not incremented.
            String value = activeRequestMap.remove(Thread.currentThread());
            String[] parts = StringHelper.getArray(value, "|");
            String methodName = parts[0];
            long startTime = Long.parseLong(parts[1]);
            // Elapsed time is the gap from the recorded start to now, in milliseconds. For
            // example, a start of 1000 and a current time of 1250 gives 250.
            long elapsedTime = (System.currentTimeMillis() - startTime);
             
            servicingCount--;
            completedCount++;
            
            if (successful)
            {
                successCount++;
            }
            else
            {
                failedCount++;
            }
            
            // Per-method statistics are created on first completion, so a method that has only
            // started and never ended has no entry in the table.
            if (keepMethodLevelStats)
            {
                MovingAverageDoubleStatistic methodStats = methodStatsTable.get(methodName);
                if (methodStats == null )
                {
                    methodStats = new MovingAverageDoubleStatistic(DEFAULT_AVERAGE_WINDOW);
                    methodStatsTable.put(methodName, methodStats);
                }
                methodStats.addEntry((double)elapsedTime);
                
                Integer currentCount = methodServicingCount.get(methodName);
                // A null means no matching start was counted for this method, so there is nothing
                // to decrement.
                if (currentCount != null) 
                {
                    currentCount = currentCount - 1;
                    methodServicingCount.put(methodName, currentCount);
                }
            }

            responseTimeStats.addEntry((double)elapsedTime);
        }
        catch (Throwable t) {}
    }
    
    /**
     * Returns the time of the last call.
     * @return    long time in msec since the epoch.
     */
    public long getLastCallTime()
    {
        return lastCallTime;
    }
    
    /**
     * Returns true if the last call was successful, false otherwise.
     * @return    true if the last call was successful, false otherwise.
     */
    public boolean isLastCallSuccessful()
    {
        return lastCallSuccessful;
    }
    
    /**
     * Returns the response time statistics for the service.
     * @return    the statistics computed by the service's MovingAverageDoubleStatistic.
     */
    public double[] getServiceResponseTimeStats()
    {
        return responseTimeStats.getStats();
    }
    
    /**
     * Returns the method statistics hashtable. In parituclar this returns a hashtable 
     * indexed by method name with as a value a MovingAverageDoubleStaticstic object.
     *
     * @return    a non-null hashtable that maps method names to MovingAverageDooubleStatistic objects.
     */
    public Hashtable<String,MovingAverageDoubleStatistic> getMethodStatsTable()
    {
        // This returns the live table rather than a copy, and it is still updated under this
        // monitor's lock.
        return methodStatsTable;
    }
    
    /**
     * Returns the total number of completed service calls.
     *
     * @return    an int containing the total number of completed service calls.
     */
    public int getCompletedCount()
    {
        return completedCount;
    }
    
    /**
     * Returns the total number of failed service calls.
     *
     * @return    an int containing the total number of failed service calls.
     */
    public int getFailedCount()
    {
        return failedCount;
    }
    
    /**
     * Returns the total number of in-progress service calls.
     *
     * @return    an int containing the total number of in progress active service calls.
     */
    public int getServicingCount()
    {
        return servicingCount;
    }
    
    /**
     * Returns the total number of in progress calls for a method.
     *
     * @return    an int containing the total number of in progress active calls for a method
     */
    public int getMethodServicingCount(String methodName)
    {
        Integer currentCount = methodServicingCount.get(methodName);
        return (currentCount != null ? currentCount.intValue() : 0);
    }
    
    /**
     * Returns the total number of successful service calls.
     *
     * @return    an int containing the total number of successful service calls.
     */
    public int getSuccessCount()
    {
        return successCount;
    }
    
    /**
     * Returns the service name
     *
     *@return    the name given to the service.
     */
    public String getServiceName()
    {
    	return this.serviceName;
    }
    
    /**
     * This flag is only stored and returned here; the monitor's own logic never reads it.
     */
    public boolean isStandaloneservice() {
    	return standaloneservice;
    }
    
    public void setStandaloneservice(boolean standaloneservice) {
    	this.standaloneservice = standaloneservice;
    }

}
