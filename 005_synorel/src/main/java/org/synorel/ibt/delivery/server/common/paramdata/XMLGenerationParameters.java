/*
 * Resolves a fixed set of numeric engine settings, plus one list of ignore patterns, from server
 * properties into an instance that callers then read through getters. The constructor looks up
 * every key once through getLongProperty, which delegates to getProperty. getProperty tries the
 * key with the override rule code appended before the plain key. getLongProperty falls back to the
 * built-in default when no value is found or the text is not a valid long. After construction
 * nothing is looked up again: setters only overwrite the stored values, and changing the rule code
 * does not reload anything.
 */
package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.synorel.ibt.delivery.server.utility.ServerProperties;

/**
 * This is the settings class for defaulting different settings in the engine
 * and allows them to be overridden in the properties file.  Since the properties
 * settings can be overridden by rule this class is not static and requires instantiation.
 *
 */
public class XMLGenerationParameters 
             implements Serializable {
	
	/**
	 * Fixed serialization version; changing it makes instances serialized under the old value fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = 4517772676789046458L;
	
	/**
	 * Suffix tried on every property key before the plain key; null means only plain keys are
	 * consulted. It is only read while the constructor runs.
	 */
	private String overrideRuleCode;
	
	/**
	 * Unlike the other keys, this one is written with the prefix "XMLgeneration", and it is passed
	 * to the lookup exactly as written.
	 */
	public static final String XML_GEN_APPT_TIMEOUT_PROP = "ibt.delivery.server.XMLgeneration.appointment.timeout.minutes";
	private long appointmentTimeoutMinutes;
	
	public static final String XML_GEN_IDLE_DURATION_PROP = "ibt.delivery.server.XMLGeneration.idle.duration.minutes";
	private long idleDurationTimeMinutes;
	
	public static final String XML_GEN_IDLE_CHECK_FREQ_PROP = "ibt.delivery.server.XMLGeneration.idle.check.frequency.minutes";
	private long idleCheckFrequencyMinutes;
	
	public static final String XML_GEN_MAX_CANDIDATE_LOAD_PROP = "ibt.delivery.server.XMLGeneration.max.candidate.load";
	private long maxCandidateLoad;
	
	public static final String XML_GEN_MAX_WAIT_TIME_ON_STOP_PROP = "ibt.delivery.server.XMLGeneration.max.wait.on.stop.seconds";
	private long maxWaitOnStopSeconds;
	
	public static final String XML_GEN_POST_RETRY_TIME = "ibt.delivery.server.XMLGeneration.post.retry.time.minutes";
	private long postRetryTimeMinutes;
	
	public static final String XML_GEN_GENERATION_RETRY_TIME = "ibt.delivery.server.XMLGeneration.generation.retry.time.minutes";
	private long genRetryTimeMinutes;
	
	public static final String XML_GEN_FAILED_POSTS_BEFORE_ABORT = "ibt.delivery.server.XMLGeneration.failed.posts.before.abort";
	private long failedPostsBeforeAbort;
	
	public static final String XML_GEN_FAILED_GENS_BEFORE_ABORT = "ibt.delivery.server.XMLGeneration.failed.generations.before.abort";
	private long failedGensBeforeAbort;
	
	public static final String XML_GEN_INCOMPLETE_APPT_GEN_TIME = "ibt.delivery.server.XMLGeneration.incomplete.appt.generation.time.minutes";	
	private long incompleteApptGenTimeMinutes;
	
	public static final String XML_GEN_INCOMPLETE_APPT_GEN_TIME_DAYS_BUFFER = "ibt.delivery.server.XMLGeneration.incomplete.appt.generation.time.days.buffer";	
	private long incompleteApptGenerationTimeDaysBuffer;
	
	public static final String XML_GEN_RESULT_PENDING_APPT_GEN_TIME = "ibt.delivery.server.XMLGeneration.result.pending.appt.generation.time.minutes";
	private long resultPendingApptGenTimeMinutes;
	
	public static final String XML_GEN_TERMINATED_APPT_GEN_TIME = "ibt.delivery.server.XMLGeneration.terminated.appt.generation.time.minutes";
	private long terminatedApptGenTimeMinutes;
	
	public static final String XML_GEN_MAX_GENS_PER_BATCH = "ibt.delivery.server.XMLGeneration.max.generations.per.batch";
	private long maxGenerationsPerBatch;
	
	/**
	 * This key feeds pauseBetweeenGensSeconds, declared further down, not the field that directly
	 * follows the next key.
	 */
	public static final String XML_GEN_PAUSE_BETWEEN_GENS = "ibt.delivery.server.XMLGeneration.pause.between.generations.seconds";
	public static final String XML_GEN_INCOMPLETE_MULTIDAY_APPT_GEN_TIME = "ibt.delivery.server.XMLGeneration.incomplete.multiday.appt.generation.time.minutes";
	private long incompleteMultidayApptGenTimeMinutes;
	
	private long pauseBetweeenGensSeconds;
	
	/**
	 * Holds the comma-separated entries of the next key's property, in order; it stays empty when
	 * that lookup returns null.
	 */
	public static final String XML_GEN_REG_SYS_ID_IGNORE_PATTERNS = "ibt.delivery.server.XMLGeneration.regsyid.ignore.patterns";
	private ArrayList<String> regsysidIgnorePatterns = new ArrayList< String >();
	
	public static final String XML_GEN_PAUSE_BETWEEN_BATCHES = "ibt.delivery.server.XMLGeneration.pause.between.batch.duration.seconds";
	private long pauseBetweenBatchesSeconds;
	
    public XMLGenerationParameters() {
        // Delegates with a null rule code, so only the plain keys are read.
        this( null );
    }
	
    /**
     * Stores the rule code first because every lookup below reads it through getProperty. Each
     * field is then resolved exactly once, so property changes made later are not seen by this
     * instance. Passing null reads only the plain keys.
     */
    public XMLGenerationParameters( final String override_rule_code ) {
        overrideRuleCode = override_rule_code;
        appointmentTimeoutMinutes = getLongProperty( XML_GEN_APPT_TIMEOUT_PROP, 30 );
        idleCheckFrequencyMinutes = getLongProperty( XML_GEN_IDLE_CHECK_FREQ_PROP, 2 );
        idleDurationTimeMinutes = getLongProperty( XML_GEN_IDLE_DURATION_PROP, 5 );
        maxCandidateLoad = getLongProperty( XML_GEN_MAX_CANDIDATE_LOAD_PROP, 10 );
        maxWaitOnStopSeconds = getLongProperty( XML_GEN_MAX_WAIT_TIME_ON_STOP_PROP, 30 );
        postRetryTimeMinutes = getLongProperty( XML_GEN_POST_RETRY_TIME, 60 );
        genRetryTimeMinutes = getLongProperty( XML_GEN_GENERATION_RETRY_TIME, 30 );
        failedPostsBeforeAbort = getLongProperty( XML_GEN_FAILED_POSTS_BEFORE_ABORT, 5 );
        failedGensBeforeAbort = getLongProperty( XML_GEN_FAILED_GENS_BEFORE_ABORT, 5 );
        incompleteApptGenerationTimeDaysBuffer = getLongProperty( XML_GEN_INCOMPLETE_APPT_GEN_TIME_DAYS_BUFFER, 4 );
        // 240 * 60 gives a default of 14400 minutes; the next two settings share that default.
        incompleteApptGenTimeMinutes = getLongProperty( XML_GEN_INCOMPLETE_APPT_GEN_TIME, 240 * 60 );
        incompleteMultidayApptGenTimeMinutes = getLongProperty( XML_GEN_INCOMPLETE_MULTIDAY_APPT_GEN_TIME, 240 * 60 );
        resultPendingApptGenTimeMinutes = getLongProperty( XML_GEN_RESULT_PENDING_APPT_GEN_TIME, 240 * 60 );
        pauseBetweeenGensSeconds = getLongProperty( XML_GEN_PAUSE_BETWEEN_GENS, 1 );
        maxGenerationsPerBatch = getLongProperty( XML_GEN_MAX_GENS_PER_BATCH, 200 );
        // 8 * 60 gives 480 minutes here, and the same product, 480, is the seconds default on the
        // next line.
        terminatedApptGenTimeMinutes = getLongProperty( XML_GEN_TERMINATED_APPT_GEN_TIME, 8 * 60 );
        pauseBetweenBatchesSeconds = getLongProperty( XML_GEN_PAUSE_BETWEEN_BATCHES, 8 * 60 );
        // Read as plain text rather than through getLongProperty, so the same rule-code-then-plain
        // lookup applies but there is no default; a null result leaves the list empty.
        final String ignore_patterns = getProperty( XML_GEN_REG_SYS_ID_IGNORE_PATTERNS );
        if ( null != ignore_patterns ) {
        	// StringTokenizer skips empty tokens and does not trim, so "a,,b" gives the entries
        	// "a" and "b", while "a, b" gives "a" and " b" with the leading space kept. Repeated
        	// entries are all kept.
        	final StringTokenizer st = new StringTokenizer( ignore_patterns, "," );
        	while ( st.hasMoreTokens() ) {
        		regsysidIgnorePatterns.add( st.nextToken() );
        	}
        }
    }
	
    /**
     * Returns the parsed property or the default. A null lookup result makes Long.parseLong throw
     * NumberFormatException, so a missing key lands in the catch just like non-numeric text, text
     * with surrounding spaces, or a number outside the long range. For example, "45" gives 45,
     * while "45 " or "ten" gives the default.
     */
    private long getLongProperty( final String the_prop, final long the_default_value ) {
        long value = the_default_value;
        try {
            final String prop = getProperty( the_prop );
            value = Long.parseLong( prop );
        } catch ( NumberFormatException nfe ) {
            value = the_default_value;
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
	
	public long getIncompleteMultidayApptGenTimeMinutes() {
        return incompleteMultidayApptGenTimeMinutes;
    }
	
	public long getPauseBetweeenBatchesSeconds() {
        return pauseBetweenBatchesSeconds;
    }

	/**
	 * Setters overwrite the in-memory value only; they neither write back to the properties nor
	 * get re-read from them.
	 */
	public void setIncompleteMultidayApptGenTimeMinutes( final long the_incomplete_multiday_appt_gen_time_minutes ) {
        incompleteMultidayApptGenTimeMinutes = the_incomplete_multiday_appt_gen_time_minutes;
	}

	/**
	 * Get a property checking first by overrideRule then by generic
	 * (non rule-based) property
	 * 
	 * @param aProperty
	 * @return
	 */
	private String getProperty( final String aProperty ) {
		// For key K and rule code R the lookup order is "K.R" then "K". For example, the
		// appointment timeout with rule code X is first read from the key ending in "minutes.X".
		String prop = null;
		if ( overrideRuleCode != null ) {
			prop = ServerProperties.getInstanceProperty( aProperty + "." + overrideRuleCode );
			// Only a null result falls through to the plain key. A rule-specific value that exists
			// but is not a valid long is still returned here, and getLongProperty then uses the
			// built-in default rather than the plain key's value.
			if ( prop != null ) {
				return prop;
			}
		}
		// we didnt find an overridden value so return the global property:
		prop = ServerProperties.getInstanceProperty( aProperty );
		return prop;
	}

	/**
	 * Only the constructor performs lookups, so changing the rule code afterwards has no effect on
	 * values already stored; a new instance is needed to read settings under a different rule.
	 */
	public void setOverrideRuleCode( final String override_rule_code ) {
        overrideRuleCode = override_rule_code;
	}

	public void setAppointmentTimeoutMinutes( final long appointment_timeout_minutes ) {
        appointmentTimeoutMinutes = appointment_timeout_minutes;
	}

	public void setIdleDurationTimeMinutes( final long idle_duration_time_minutes ) {
        idleDurationTimeMinutes = idle_duration_time_minutes;
	}

	public void setIdleCheckFrequencyMinutes( final long idle_check_frequency_minutes ) {
        idleCheckFrequencyMinutes = idle_check_frequency_minutes;
	}

	public void setMaxCandidateLoad( final long max_candidate_load ) {
        maxCandidateLoad = max_candidate_load;
	}

	public void setMaxWaitOnStopSeconds( final long max_wait_on_stop_seconds ) {
        maxWaitOnStopSeconds = max_wait_on_stop_seconds;
	}

	public void setPostRetryTimeMinutes( final long post_retry_time_minutes ) {
        postRetryTimeMinutes = post_retry_time_minutes;
	}

	public void setGenRetryTimeMinutes( final long gen_retry_time_minutes ) {
        genRetryTimeMinutes = gen_retry_time_minutes;
	}

	public void setFailedPostsBeforeAbort( final long failed_posts_before_abort ) {
        failedPostsBeforeAbort = failed_posts_before_abort;
	}

	public void setFailedGensBeforeAbort( final long failed_gens_before_abort ) {
        failedGensBeforeAbort = failed_gens_before_abort;
	}

	public void setIncompleteApptGenTimeMinutes( final long incomplete_appt_gen_time_minutes ) {
        incompleteApptGenTimeMinutes = incomplete_appt_gen_time_minutes;
	}

	public void setIncompleteApptGenerationTimeDaysBuffer( final long incomplete_appt_gen_time_days_buffer ) {
        incompleteApptGenerationTimeDaysBuffer = incomplete_appt_gen_time_days_buffer;
	}

	public void setResultPendingApptGenTimeMinutes( final long result_pending_appt_gen_time_minutes ) {
        resultPendingApptGenTimeMinutes = result_pending_appt_gen_time_minutes;
	}

	public void setTerminatedApptGenTimeMinutes( final long terminated_appt_gen_time_minutes ) {
        terminatedApptGenTimeMinutes = terminated_appt_gen_time_minutes;
	}

	public void setMaxGenerationsPerBatch( final long max_generations_per_batch ) {
        maxGenerationsPerBatch = max_generations_per_batch;
	}

	public void setPauseBetweeenGensSeconds( final long the_pause_betweeen_gens_seconds ) {
        pauseBetweeenGensSeconds = the_pause_betweeen_gens_seconds;
	}
	
	public void setPauseBetweeenBatchesSeconds( final long the_pause_between_batches_seconds ) {
        pauseBetweenBatchesSeconds = the_pause_between_batches_seconds;
	}
	
	/**
	 * Returns the instance's own list rather than a copy, so changes made by a caller are seen by
	 * every later caller of this getter.
	 */
	public ArrayList<String> getRegsysidIgnorePatterns() {
        return regsysidIgnorePatterns;
    }

}
