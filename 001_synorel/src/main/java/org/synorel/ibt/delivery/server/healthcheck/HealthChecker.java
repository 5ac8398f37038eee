package org.synorel.ibt.delivery.server.healthcheck;

import java.net.Inet4Address;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.synorel.ibt.delivery.common.stats.UnifyStatistic;
import org.synorel.ibt.delivery.server.config.ConfigParamCache;
import org.synorel.ibt.delivery.server.controller.common.EmailAlertData;
import org.synorel.ibt.delivery.server.utility.SchedulerService;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt2.cloud.common.util.Ibt2S3KeyUtil;
import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Periodically checks the given server's health statistics based on Health Check configurations
 * and
 * • Sends alert email if health status changes from previous state
 * 							OR
 * Does NOT send alert email if health status has not changed from previous state
 */
public class HealthChecker {
	
	private static final Logger LOG = LoggerFactory.getLogger(HealthChecker.class);
	
	// singleton instance for runtime check
	private static HealthChecker uniqueInstance = null;
	
	private boolean healthy = true; // by default it is healthy
	private boolean disabledForUnhealthy = false; // by default it is NOT disabled
	private String serverName = null;
	private String hostName = null;
	private String port = null;
	private String serverMode = null;
	private String regionName = null; 
	private String versionNumber = null;
	
	// constants for leverage
	public static final Pattern VARIABLES_REGEX= Pattern.compile("\\$(.+?)\\$", Pattern.DOTALL);
	public static final String JAVASCRIPT_CODE = "var exp = ($expression$);result = exp;";
	private static final String TEXT_NEW_LINE = "\r\n";
		
	// Scheduler service
	private SchedulerService schedulerService = null;
	
	// JavaScript engine
	private ScriptEngineManager scriptManager = new ScriptEngineManager();
	private ScriptEngine scriptEngine = null;
	
	// holds last unhealthy statistics
	private List<HealthCheckExpression> lastUnhealthyTriggeredExpression = null;
	
	// last evaluated statistics 
	private Map<String, UnifyStatistic> lastMapStatistics = null;
	
	/**
	 * Returns singleton instance of this class
	 * @return the singleton instance
	 */
	public static synchronized HealthChecker getInstance() {
		// A failed constructor, such as one with a bad server name, is rethrown wrapped, and
		// uniqueInstance stays null so the next call retries.
		try {
			if(uniqueInstance == null) {
				LOG.info("HealthChecker create instance ...");
				uniqueInstance = new HealthChecker();
			}
		} catch (Throwable t) {
			throw new RuntimeException("Error while creating 'HealthChecker'.  Error = ", t);
		}
		return uniqueInstance;
	}
	
	// internal class constructor
	private HealthChecker() {
		
		// Following fields are computed / initialized in the constructor and 
		// these values never change, so use them whenever or wherever needed 
		this.serverName = ServerProperties.getServerName();
		
		// The name must contain an underscore because it is split into host and port; "web01_8080"
		// gives host "web01" and port "8080".
		if(this.serverName == null || this.serverName.length() <= 0 || serverName.indexOf("_") == -1) {
			throw new RuntimeException("Server Name is empty or invalid");
		}
		
		// Only the first underscore splits, so "a_b_9" gives host "a" and port "b_9".
		int indexSep = serverName.indexOf("_");
		this.hostName = serverName.substring(0, indexSep);
		this.port = serverName.substring(indexSep+1); // port is after underscore sign
		
		this.serverMode = System.getProperty("server.mode");
		if(this.serverMode == null || this.serverMode.length() <= 0) {
			this.serverMode = "UNKNOWN";
		}
		
		// Any failure looking up the region, including errors, falls back to "US-East" so
		// construction still succeeds.
		try {
			this.regionName = Ibt2S3KeyUtil.getRegionName();
		} catch(Throwable t) {
			LOG.debug("Region name can not be found", t);
			this.regionName = "US-East";
		}
		
		this.versionNumber = System.getProperty("ibt.version.number");
		if(this.versionNumber == null || this.versionNumber.length() <= 0) {
			this.versionNumber = "UNKNOWN";
		}		
	}
	
	/**
	 * Starts health checker and all internal components
	 * such as schedulers, threads etc
	 */
	public synchronized void start() {
		
		LOG.info("HealthChecker.start() - Initialized and started ...");
		
		// schedule the scheduler
		long delay = Long.parseLong(ConfigParamCache.getInstance().getParamValue("health-check", "monitor-initial-delay"));
		// Both values are read as milliseconds or whatever unit SchedulerService expects; a
		// missing or non-numeric value throws here and the scheduler never starts.
		long interval = Long.parseLong(ConfigParamCache.getInstance().getParamValue("health-check", "monitor-interval"));	
		
		// health checker schedule call is defined
		Runnable taskMethod =  new Runnable() {
			    public void run() {
					doPeriodicHealthCheckScheduled();
			    }
			};
		
		// create java script engine
		this.scriptEngine  = this.scriptManager.getEngineByName("JavaScript");
			
		// create scheduler	
		schedulerService = new SchedulerService("health-check-task", taskMethod, delay, interval);
		
		// initialize and schedule task
		schedulerService.scheduleTask();	
	}
	
	/**
	 * Shutdowns health checker and all internal components
	 * such as schedulers, threads etc
	 */
	public synchronized void shutdown() {
		
		LOG.info("HealthChecker.shutdown() - shutdown ...");
		
		// shutdown scheduler
		schedulerService.shutdown();
	}
	
	/**
	 * Triggered by scheduler, and delegated call to actual do health check
	 */
	public synchronized void doPeriodicHealthCheckScheduled() {
		
		// Runs on the scheduler thread; synchronized with start/shutdown so the engine and
		// schedule are not swapped mid-check.
		LOG.debug("HealthChecker.doPeriodicHealthCheck() - Scheduled call");
		
		// initiate health check
		doHealthCheckNow();
		
		// schedule the scheduler
		long delay = Long.parseLong(ConfigParamCache.getInstance().getParamValue("health-check", "monitor-initial-delay"));
		// Re-read every run so changed delay or interval settings take effect without a restart.
		long interval = Long.parseLong(ConfigParamCache.getInstance().getParamValue("health-check", "monitor-interval"));
		this.schedulerService.updateSchedule(delay, interval);
	}
	
	/**
	 * Sends alert email to the subscribed users
	 * @param healthyNow
	 * @throws UnknownHostException
	 */
	private void sendAlertEmail(boolean healthyNow, String mailBodyAppend) throws UnknownHostException {
		
		// health status information
		String healthStatusNew = healthyNow ? "healthy" : "unhealthy" ;
		// this.healthy must still hold the old status here, which is why callers update it only
		// after sending.
		String healthStatusOld = this.healthy ? "healthy" : "unhealthy" ;
		LOG.debug("HealthChecker.doHealthCheckNow() - Sending email - previous_health_status={}, current_health_status={}", healthStatusOld, healthStatusNew);
		
		// populate email data
		EmailAlertData ead = new EmailAlertData();
		 
		String fromEmail = ConfigParamCache.getInstance().getParamValue("health-check", "email-sender");
		String toEmail = ConfigParamCache.getInstance().getParamValue("health-check", "email-receiver-list");
		
		// email address must be defined, otherwise no email is sent
		if(toEmail == null || toEmail.length() <= 0) {
			LOG.debug("HealthChecker.doHealthCheckNow() - Email address not configured, so not sending email");
			return;
		}
		
		String arrayToEmail[] = null;
		if(toEmail != null) {
			arrayToEmail = StringHelper.getArray(toEmail, ",");
		}
		
		ead.setToMailAddress(arrayToEmail);
		ead.setFromMailAddress(fromEmail);	
		ead.setHost(ServerProperties.getEmailHost());
		
		// build common subject prefix
		String subjectPrefix = "Environment: " + this.serverMode + " Region: " + this.regionName + " Version: " + this.versionNumber + " ";
		
		StringBuilder body = new StringBuilder();
		body.append("Server id = ").append(ServerProperties.getServerId()).append(TEXT_NEW_LINE);
		body.append("Host name = ").append(Inet4Address.getLocalHost().getHostName()).append(TEXT_NEW_LINE);
		body.append("previous_health_status = ").append(healthStatusOld).append(TEXT_NEW_LINE);
		body.append("current_health_status = ").append(healthStatusNew).append(TEXT_NEW_LINE);
		
		// set specific information in email body
		body.append(mailBodyAppend).append(TEXT_NEW_LINE);
		
		// The subject and body say DISABLED or ENABLED purely from the new status; this class
		// never changes disabledForUnhealthy itself.
		if(healthyNow == false) {
			body.append("Status = UNHEALTHY and DISABLED").append(TEXT_NEW_LINE);
			ead.setSubject(subjectPrefix + "Health Check Alert - from " + ServerProperties.getServerId() + " - Unhealthy - DISABLED");		
		} else {
			body.append("Status = HEALTHY and ENABLED").append(TEXT_NEW_LINE);
			ead.setSubject(subjectPrefix + "Health Check Alert - from " + ServerProperties.getServerId() + " - Healthy - ENABLED");			
		}
		
		ead.setEmailText(body.toString());
		ServerUtility.sendEmailAlert(ead);
	}
	
	/**
	 * Emails only on a status change: healthy to unhealthy lists current triggers, unhealthy to
	 * healthy lists the triggers saved from the failing check.
	 */
	private synchronized void doHealthCheckNow() {
		
		boolean healthyNow = true;
		boolean healthCheckTriggered = false;
		String healthStatusNew = "";
		String healthStatusOld = "";
		String healthCheckEnabled = null;
		
		// result object
		HealthCheckResult hcResult = new HealthCheckResult();
		
		try {
			// Statistics are refreshed before the enabled check so lastMapStatistics stays current
			// even while health checks are disabled.
			hcResult.reloadStatistics();
			
			// update one copy for leverage by others (example: service)
			this.lastMapStatistics = hcResult.getMapStatistics();
			
			// is health check enabled
			healthCheckEnabled = ConfigParamCache.getInstance().getParamValue("health-check", "health-check-enabled");
			
			// Only the exact text "false", in any case, disables checking; a missing value leaves
			// checking enabled.
			if(healthCheckEnabled != null && healthCheckEnabled.equalsIgnoreCase("false") == true) {
				LOG.info("HealthChecker.doHealthCheckNow() - Health Check is DISABLED, considering instance as healthy");
				// Forcing healthy while disabled means no recovery email is sent, and a later
				// unhealthy result is reported as a fresh change.
				this.healthy = true;
				return;
			}
			
			LOG.info("HealthChecker.doHealthCheckNow() - doing health check now for ENABLED instance");
			
			// Evaluate every expression as configured 
			healthCheckTriggered = hcResult.evaluateAllExpressions(this.scriptEngine);

			// determine healthy flag based the triggered result
			healthyNow = !healthCheckTriggered;
			
			// health status information
			healthStatusNew = healthyNow ? "healthy" : "unhealthy" ;
			healthStatusOld = this.healthy ? "healthy" : "unhealthy" ;
			LOG.debug("HealthChecker.doHealthCheckNow() - previous_health_status={}, current_health_status={}", healthStatusOld, healthStatusNew);
			
			// get list of triggered expressions
			List<HealthCheckExpression> listTriggeredExpressions = hcResult.getListTriggeredExpressions();
			
			// Equal statuses only log, so a persistent failure produces one email, not one per
			// run.
			if(this.healthy != healthyNow) {
				
				StringBuilder mailBodyAppend = null;
				
				// expression is triggered, that is health status is not healthy
				if(healthyNow == false) {
					
					mailBodyAppend = new StringBuilder();
					for(HealthCheckExpression healthCheckExpression : listTriggeredExpressions) {
						
						mailBodyAppend.append("Trigger condition = ").append(healthCheckExpression.getInputExpression()).append("--->").append(healthCheckExpression.getEvaluatedExpression());
						mailBodyAppend.append(TEXT_NEW_LINE);
					}
					
					// send alert email
					sendAlertEmail(healthyNow, mailBodyAppend.toString());
					
					// update health status
					this.healthy = false;
					
					// keep triggered expressions for the email sent on the next status change
					this.lastUnhealthyTriggeredExpression = listTriggeredExpressions;
				
					LOG.info("HealthChecker.doHealthCheckNow() - Health Check is ENABLED, status_change=true, health_status=unhealthy, faild_expressions={}", listTriggeredExpressions);
				} else {
					// Get the information from last failed expression
					mailBodyAppend = new StringBuilder();
					// Not null here: the status can only have become unhealthy through the branch
					// above, which saved the list, unless setHealthy(false) was called from
					// outside.
					for(HealthCheckExpression healthCheckExpression : this.lastUnhealthyTriggeredExpression) {
					
						mailBodyAppend.append("Last Error Trigger condition = ").append(healthCheckExpression.getInputExpression()).append("--->").append(healthCheckExpression.getEvaluatedExpression());
						mailBodyAppend.append(TEXT_NEW_LINE);
					}	
					
					// send email in which last failed expression information is available
					sendAlertEmail(healthyNow, mailBodyAppend.toString());
					
					// NOW update flag
					this.healthy = true;
					
					LOG.info("HealthChecker.doHealthCheckNow() - Health Check is ENABLED, status_change=true, health_status=healthy, last_faild_expressions={}", this.lastUnhealthyTriggeredExpression);
					
					// reset unhealthy triggered expressions since status change done
					this.lastUnhealthyTriggeredExpression = null;
				}
			} else {
				
				// LOG with information
				if(this.healthy == true) {
					LOG.info("HealthChecker.doHealthCheckNow() - Health Check is ENABLED, status_change=false, health_status=healthy, evaluated_expressions={}", hcResult.getListAllExpressions());
				} else {
					LOG.info("HealthChecker.doHealthCheckNow() - Health Check is ENABLED, status_change=false, health_status=unhealthy, faild_expressions={}", listTriggeredExpressions);
				}
			}
			
		} catch(Throwable e) {
			// Any failure, including script errors, is logged and leaves the previous status
			// unchanged; the scheduler keeps running.
			LOG.error("Error while doing health check.  Error = {}", e);
		}
	}

	public boolean isHealthy() {
		return healthy;
	}

	/**
	 * Changing this from outside affects whether the next check sees a status change and sends an
	 * email.
	 */
	public void setHealthy(boolean healthy) {
		this.healthy = healthy;
	}

	public boolean isDisabledForUnhealthy() {
		return disabledForUnhealthy;
	}

	public void setDisabledForUnhealthy(boolean disabledForUnhealthy) {
		this.disabledForUnhealthy = disabledForUnhealthy;
	}

	public Map<String, UnifyStatistic> getLastMapStatistics() {
		return lastMapStatistics;
	}

	public void setLastMapStatistics(Map<String, UnifyStatistic> lastMapStatistics) {
		this.lastMapStatistics = lastMapStatistics;
	}

	public ScriptEngine getScriptEngine() {
		return scriptEngine;
	}

	public void setScriptEngine(ScriptEngine scriptEngine) {
		this.scriptEngine = scriptEngine;
	}
}
