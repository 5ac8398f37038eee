/*
 * Loads fifteen numeric engine settings from server properties once, at construction, and exposes
 * them through getters and setters. Each value comes from getLongProperty, which asks getProperty
 * for the text and parses it. It falls back to the built-in default when nothing is found or the
 * text is not a valid long. getProperty tries the key with the override rule code appended before
 * the plain key. Setters and a later rule-code change only alter stored state; nothing is looked
 * up again after the constructor returns.
 */
package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;

import org.synorel.ibt.delivery.server.utility.ServerProperties;

/**
 * This is the settings class for defaulting different settings in the engine
 * and allows them to be overridden in the properties file.  Since the properties
 * settings can be overridden by rule this class is not static and requires instantiation.
 *
 */
public class XMLGenerationSettings 
             implements Serializable {
	
	/**
	 * Fixed serialization version; altering it breaks deserialization of instances written with
	 * the previous value.
	 */
	private static final long serialVersionUID = -5792354082825305342L;

	/**
	 * Suffix tried on each key before the plain key; null restricts lookups to plain keys. Read
	 * only during construction.
	 */
	private String overrideRuleCode;
	

	/**
	 * Written with the prefix "XMLgeneration", unlike the other keys here, and passed to the
	 * lookup exactly as written.
	 */
	public static final String XML_GEN_APPT_TIMEOUT_PROP = 
			"ibt.delivery.server.XMLgeneration.appointment.timeout.minutes";
	private long appointmentTimeoutMinutes;
	
	public static final String XML_GEN_IDLE_DURATION_PROP = 
			"ibt.delivery.server.XMLGeneration.idle.duration.minutes";
	private long idleDurationTimeMinutes;
	
	public static final String XML_GEN_IDLE_CHECK_FREQ_PROP = 
			"ibt.delivery.server.XMLGeneration.idle.check.frequency.minutes";
	private long idleCheckFrequencyMinutes;
	
	public static final String XML_GEN_MAX_CANDIDATE_LOAD_PROP = 
			"ibt.delivery.server.XMLGeneration.max.candidate.load";
	private long maxCandidateLoad;
	
	public static final String XML_GEN_MAX_WAIT_TIME_ON_STOP_PROP = 
			"ibt.delivery.server.XMLGeneration.max.wait.on.stop.seconds";
	private long maxWaitOnStopSeconds;
	
	public static final String XML_GEN_POST_RETRY_TIME = 
			"ibt.delivery.server.XMLGeneration.post.retry.time.minutes";
	private long postRetryTimeMinutes;
	
	public static final String XML_GEN_GENERATION_RETRY_TIME = 
			"ibt.delivery.server.XMLGeneration.generation.retry.time.minutes";
	private long genRetryTimeMinutes;
	
	public static final String XML_GEN_FAILED_POSTS_BEFORE_ABORT = 
			"ibt.delivery.server.XMLGeneration.failed.posts.before.abort";
	private long failedPostsBeforeAbort;
	
	public static final String XML_GEN_FAILED_GENS_BEFORE_ABORT = 
			"ibt.delivery.server.XMLGeneration.failed.generations.before.abort";
	private long failedGensBeforeAbort;
	
	public static final String XML_GEN_INCOMPLETE_APPT_GEN_TIME = 
			"ibt.delivery.server.XMLGeneration.incomplete.appt.generation.time.minutes";	
	private long incompleteApptGenTimeMinutes;
	
	public static final String XML_GEN_INCOMPLETE_APPT_GEN_TIME_DAYS_BUFFER = 
			"ibt.delivery.server.XMLGeneration.incomplete.appt.generation.time.days.buffer";	
	private long incompleteApptGenerationTimeDaysBuffer;
	
	public static final String XML_GEN_RESULT_PENDING_APPT_GEN_TIME = 
			"ibt.delivery.server.XMLGeneration.result.pending.appt.generation.time.minutes";
	private long resultPendingApptGenTimeMinutes;
	
	public static final String XML_GEN_TERMINATED_APPT_GEN_TIME = 
			"ibt.delivery.server.XMLGeneration.terminated.appt.generation.time.minutes";
	private long terminatedApptGenTimeMinutes;
	
	public static final String XML_GEN_MAX_GENS_PER_BATCH = 
	        "ibt.delivery.server.XMLGeneration.max.generations.per.batch";
	private long maxGenerationsPerBatch;
	
	public static final String XML_GEN_PAUSE_BETWEEN_GENS = 
	        "ibt.delivery.server.XMLGeneration.pause.between.generations.seconds";
	private long pauseBetweeenGensSeconds;
	
	public XMLGenerationSettings() {
		// Delegates with a null rule code, so only the plain keys are consulted.
		this( null );
	}
	
	/**
	 * The rule code is assigned before any lookup because getProperty reads it. Every field is
	 * then resolved a single time, so properties changed later do not reach this instance.
	 */
	public XMLGenerationSettings( String overrideRuleCode ) {
		this.overrideRuleCode = overrideRuleCode;
		appointmentTimeoutMinutes  = getLongProperty( XML_GEN_APPT_TIMEOUT_PROP, 30);
		idleCheckFrequencyMinutes  = getLongProperty( XML_GEN_IDLE_CHECK_FREQ_PROP, 2 );
		idleDurationTimeMinutes    = getLongProperty( XML_GEN_IDLE_DURATION_PROP, 5);
		maxCandidateLoad           = getLongProperty( XML_GEN_MAX_CANDIDATE_LOAD_PROP, 10);
		maxWaitOnStopSeconds       = getLongProperty( XML_GEN_MAX_WAIT_TIME_ON_STOP_PROP, 30);
		postRetryTimeMinutes       = getLongProperty( XML_GEN_POST_RETRY_TIME, 60);
		genRetryTimeMinutes        = getLongProperty( XML_GEN_GENERATION_RETRY_TIME, 30);
		failedPostsBeforeAbort     = getLongProperty( XML_GEN_FAILED_POSTS_BEFORE_ABORT, 5);
		failedGensBeforeAbort      = getLongProperty( XML_GEN_FAILED_GENS_BEFORE_ABORT, 5);
		// Default of 4, read from the days-buffer key, which is separate from the minutes key on
		// the next line.
		incompleteApptGenerationTimeDaysBuffer = getLongProperty( XML_GEN_INCOMPLETE_APPT_GEN_TIME_DAYS_BUFFER, 4);
		// 240*60 gives a default of 14400 minutes, shared by the result-pending setting on the
		// next line.
		incompleteApptGenTimeMinutes = getLongProperty( XML_GEN_INCOMPLETE_APPT_GEN_TIME, 240*60);
		resultPendingApptGenTimeMinutes = getLongProperty( XML_GEN_RESULT_PENDING_APPT_GEN_TIME, 240*60);
		pauseBetweeenGensSeconds = getLongProperty( XML_GEN_PAUSE_BETWEEN_GENS, 1 );
		// Default of 200 when neither the rule-specific key nor the plain key yields a valid long.
		maxGenerationsPerBatch = getLongProperty( XML_GEN_MAX_GENS_PER_BATCH, 200);
		// 8*60 gives a default of 480 minutes.
		terminatedApptGenTimeMinutes = getLongProperty( XML_GEN_TERMINATED_APPT_GEN_TIME, 8*60 );
	}
	
	/**
	 * Parses the looked-up text as a long. A null lookup makes Long.parseLong throw
	 * NumberFormatException, so a missing key, non-numeric text, padded text such as " 30" and
	 * values beyond the long range all yield theDefaultValue; "30" yields 30.
	 */
	private long getLongProperty(String theProp, long theDefaultValue) {
		long value = theDefaultValue;
		try {
			String prop = getProperty( theProp );
			value = Long.parseLong(prop);
		} catch(NumberFormatException nfe) {
			// Reassigning the default keeps the result equal to theDefaultValue whatever text was
			// rejected.
			value = theDefaultValue;
		}
		return value;
	}
			
	public long getPauseBetweeenGensSeconds() {
		return pauseBetweeenGensSeconds;
	}

	public long getMaxGenerationsPerBatch() {
		return maxGenerationsPerBatch;
	}

	public long getTerminatedApptGenTimeMinutes() {
        return terminatedApptGenTimeMinutes;
    }

    public long getResultPendingApptGenTimeMinutes() {
		return resultPendingApptGenTimeMinutes;
	}

	public long getIncompleteApptGenerationTimeDaysBuffer() {
		return incompleteApptGenerationTimeDaysBuffer;
	}

	public long getFailedGensBeforeAbort() {
		return failedGensBeforeAbort;
	}

	public long getFailedPostsBeforeAbort() {
		return failedPostsBeforeAbort;
	}

	public long getGenRetryTimeMinutes() {
		return genRetryTimeMinutes;
	}

	public long getPostRetryTimeMinutes() {
		return postRetryTimeMinutes;
	}

	public long getMaxWaitOnStopSeconds() {
		return maxWaitOnStopSeconds;
	}

	public long getMaxCandidateLoad() {
		return maxCandidateLoad;
	}

	public long getIdleCheckFrequencyMinutes() {
		return idleCheckFrequencyMinutes;
	}

	public long getIdleDurationTimeMinutes() {
		return idleDurationTimeMinutes;
	}

	public long getAppointmentTimeoutMinutes() {
		return appointmentTimeoutMinutes;
	}

	public String getOverrideRuleCode() {
		return overrideRuleCode;
	}

	public long getIncompleteApptGenTimeMinutes() {
		return incompleteApptGenTimeMinutes;
	}

	/**
	 * Get a property checking first by overrideRule then by generic
	 * (non rule-based) property
	 * 
	 * @param aProperty
	 * @return
	 */
	private String getProperty(String aProperty) {
		// Lookup order for key K and rule code R is "K.R" first, then "K"; with R null only "K" is
		// tried.
		String prop = null;
		if ( overrideRuleCode != null )  {
		    prop = ServerProperties.getInstanceProperty(aProperty+"."+overrideRuleCode);
		    // Any non-null rule-specific value wins, even one that will not parse; getLongProperty
		    // then returns its default instead of trying the plain key.
		    if ( prop != null ) {
		    	return prop;
		    }
		}
		// we didnt find an overridden value so return the global property:
		prop = ServerProperties.getInstanceProperty(aProperty);
		return prop;
	}

	/**
	 * Lookups only happen in the constructor, so a new rule code here does not reload any stored
	 * value; build a new instance to read settings under another rule.
	 */
	public void setOverrideRuleCode(String overrideRuleCode) {
		this.overrideRuleCode = overrideRuleCode;
	}

	/**
	 * Setters replace the in-memory value only; nothing is written to the properties source.
	 */
	public void setAppointmentTimeoutMinutes(long appointmentTimeoutMinutes) {
		this.appointmentTimeoutMinutes = appointmentTimeoutMinutes;
	}

	public void setIdleDurationTimeMinutes(long idleDurationTimeMinutes) {
		this.idleDurationTimeMinutes = idleDurationTimeMinutes;
	}

	public void setIdleCheckFrequencyMinutes(long idleCheckFrequencyMinutes) {
		this.idleCheckFrequencyMinutes = idleCheckFrequencyMinutes;
	}

	public void setMaxCandidateLoad(long maxCandidateLoad) {
		this.maxCandidateLoad = maxCandidateLoad;
	}

	public void setMaxWaitOnStopSeconds(long maxWaitOnStopSeconds) {
		this.maxWaitOnStopSeconds = maxWaitOnStopSeconds;
	}

	public void setPostRetryTimeMinutes(long postRetryTimeMinutes) {
		this.postRetryTimeMinutes = postRetryTimeMinutes;
	}

	public void setGenRetryTimeMinutes(long genRetryTimeMinutes) {
		this.genRetryTimeMinutes = genRetryTimeMinutes;
	}

	public void setFailedPostsBeforeAbort(long failedPostsBeforeAbort) {
		this.failedPostsBeforeAbort = failedPostsBeforeAbort;
	}

	public void setFailedGensBeforeAbort(long failedGensBeforeAbort) {
		this.failedGensBeforeAbort = failedGensBeforeAbort;
	}

	public void setIncompleteApptGenTimeMinutes(long incompleteApptGenTimeMinutes) {
		this.incompleteApptGenTimeMinutes = incompleteApptGenTimeMinutes;
	}

	public void setIncompleteApptGenerationTimeDaysBuffer(
			long incompleteApptGenerationTimeDaysBuffer) {
		this.incompleteApptGenerationTimeDaysBuffer = incompleteApptGenerationTimeDaysBuffer;
	}

	public void setResultPendingApptGenTimeMinutes(
			long resultPendingApptGenTimeMinutes) {
		this.resultPendingApptGenTimeMinutes = resultPendingApptGenTimeMinutes;
	}

	public void setTerminatedApptGenTimeMinutes(
            long terminatedApptGenTimeMinutes) {
        this.terminatedApptGenTimeMinutes = terminatedApptGenTimeMinutes;
    }

    public void setMaxGenerationsPerBatch(
            long maxGenerationsPerBatch) {
        this.maxGenerationsPerBatch = maxGenerationsPerBatch;
    }

    public void setPauseBetweeenGensSeconds(long pauseBetweeenGensSeconds) {
		this.pauseBetweeenGensSeconds = pauseBetweeenGensSeconds;
	}
	
}
