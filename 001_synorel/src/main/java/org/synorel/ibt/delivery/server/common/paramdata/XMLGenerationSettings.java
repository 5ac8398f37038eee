/*
 * Reads XML generation tuning values from the server's instance properties once, in the
 * constructor, and keeps them as plain long fields. Each value is looked up first under its key
 * with the override rule code appended, then under the bare key. A built-in default is used when
 * the text found is absent or not a valid long. After construction the getters only return the
 * stored fields and the setters only replace them; nothing re-reads the properties.
 */
package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;

import org.synorel.ibt.delivery.server.utility.ServerProperties;

public class XMLGenerationSettings implements Serializable
{
	/**
	 * Fixed serialization identifier; it must stay unchanged for serialized XMLGenerationSettings
	 * objects to keep deserializing.
	 */
	private static final long serialVersionUID = -5792354082825305342L;
	/**
	 * Suffix used to look up per-rule property keys; null means only the bare keys are consulted.
	 */
	private String overrideRuleCode;
	
	/**
	 * These key strings are the bare property names; when an override rule code is set, the lookup
	 * appends "." plus that code to each one.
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
	public static final String XML_GEN_PAUSE_BETWEEN_GENS = "ibt.delivery.server.XMLGeneration.pause.between.generations.seconds";
	private long pauseBetweeenGensSeconds;
	

	public XMLGenerationSettings()
	{
		// Delegates with a null rule code, so every value comes from the bare key or its default.
		this(null);
	}
	public XMLGenerationSettings(String p_ruleCode)
	{
		// Must be assigned before the loads below, because findPropertyWithOverride reads this
		// field to build the suffixed key.
		overrideRuleCode=p_ruleCode;
		appointmentTimeoutMinutes=getLongProperty(XML_GEN_APPT_TIMEOUT_PROP,30);
		idleCheckFrequencyMinutes=getLongProperty(XML_GEN_IDLE_CHECK_FREQ_PROP, 2);
		idleDurationTimeMinutes=getLongProperty(XML_GEN_IDLE_DURATION_PROP,5);
		maxCandidateLoad=getLongProperty(XML_GEN_MAX_CANDIDATE_LOAD_PROP,10);
		maxWaitOnStopSeconds=getLongProperty(XML_GEN_MAX_WAIT_TIME_ON_STOP_PROP,30);
		postRetryTimeMinutes=getLongProperty(XML_GEN_POST_RETRY_TIME,60);
		genRetryTimeMinutes=getLongProperty(XML_GEN_GENERATION_RETRY_TIME,30);
		failedPostsBeforeAbort=getLongProperty(XML_GEN_FAILED_POSTS_BEFORE_ABORT,5);
		failedGensBeforeAbort=getLongProperty(XML_GEN_FAILED_GENS_BEFORE_ABORT,5);
		// The days buffer defaults to 4 and is kept apart from the minutes-based generation time;
		// nothing in this class combines the two.
		incompleteApptGenerationTimeDaysBuffer=getLongProperty(XML_GEN_INCOMPLETE_APPT_GEN_TIME_DAYS_BUFFER,4);
		// 60*24*10 evaluates to 14400 minutes, and resultPendingApptGenTimeMinutes uses the same
		// default on the next line.
		incompleteApptGenTimeMinutes=getLongProperty(XML_GEN_INCOMPLETE_APPT_GEN_TIME,60*24*10);//10 days worth of minutes.
		resultPendingApptGenTimeMinutes=getLongProperty(XML_GEN_RESULT_PENDING_APPT_GEN_TIME,60*24*10);//10 days worth of minutes.
		pauseBetweeenGensSeconds=getLongProperty(XML_GEN_PAUSE_BETWEEN_GENS,1);
		maxGenerationsPerBatch=getLongProperty(XML_GEN_MAX_GENS_PER_BATCH, 200);
		terminatedApptGenTimeMinutes=getLongProperty(XML_GEN_TERMINATED_APPT_GEN_TIME,480); // 8 hours
	}	
	/**
	 * Returns the parsed property or defaultValue. A missing key gives null, and
	 * Long.parseLong(null) throws NumberFormatException, so absent keys also land on the default.
	 * For example, a value of "abc" or " 30" (leading space) for the max candidate load key yields
	 * 10.
	 */
	private long getLongProperty(String prop,long defaultValue)
	{
		try
		{
			return Long.parseLong(findPropertyWithOverride(prop));
		}
		catch (NumberFormatException e)
		{
			//just fall through and return default value.
		}
		return defaultValue;
	}

	public long getPauseBetweeenGensSeconds()
	{
		return pauseBetweeenGensSeconds;
	}

	public long getMaxGenerationsPerBatch()
	{
		return maxGenerationsPerBatch;
	}

	public long getTerminatedApptGenTimeMinutes()
	{
		return terminatedApptGenTimeMinutes;
	}

	public long getResultPendingApptGenTimeMinutes()
	{
		return resultPendingApptGenTimeMinutes;
	}

	public long getIncompleteApptGenerationTimeDaysBuffer()
	{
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
	/**
	 * Returns the value loaded from the incomplete appointment generation key: 14400 unless the
	 * properties or setIncompleteApptGenTimeMinutes supplied another.
	 */
	public long getIncompleteApptGenTimeMinutes()
	{
		return incompleteApptGenTimeMinutes;
	}
	
	
	/************************************************
	 * Property Manipulation Methods
	 ********************************************/
	
	private String findPropertyWithOverride(String prop)
	{
		// With rule code R, property P is read first as P.R, and only if that returns null as P.
		// An override that exists but does not parse still wins the lookup, so getLongProperty
		// falls back to the hardcoded default rather than to the bare key's value.
		if (overrideRuleCode!=null)
		{
			String value=ServerProperties.getInstanceProperty(prop+"."+overrideRuleCode);
			if (value!=null)return value;
		}
		return ServerProperties.getInstanceProperty(prop);
	}
	/**
	 * Only replaces the code; values already loaded in the constructor are not re-read, so a new
	 * code has no effect on the getters.
	 */
	public void setOverrideRuleCode(String overrideRuleCode) {
		this.overrideRuleCode = overrideRuleCode;
	}
	/**
	 * These setters overwrite loaded values in memory without touching ServerProperties and
	 * without range checks, so zero or negative numbers are accepted as given.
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
	public void setResultPendingApptGenTimeMinutes(long resultPendingApptGenTimeMinutes) {
		this.resultPendingApptGenTimeMinutes = resultPendingApptGenTimeMinutes;
	}
	public void setTerminatedApptGenTimeMinutes(long terminatedApptGenTimeMinutes) {
		this.terminatedApptGenTimeMinutes = terminatedApptGenTimeMinutes;
	}
	public void setMaxGenerationsPerBatch(long maxGenerationsPerBatch) {
		this.maxGenerationsPerBatch = maxGenerationsPerBatch;
	}
	public void setPauseBetweeenGensSeconds(long pauseBetweeenGensSeconds) {
		this.pauseBetweeenGensSeconds = pauseBetweeenGensSeconds;
	}
	
	
	
}
