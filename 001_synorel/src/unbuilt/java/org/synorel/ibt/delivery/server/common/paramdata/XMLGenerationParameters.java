/*
 * Reads XML generation batch parameters from the server's instance properties in the constructor
 * and exposes them only through getters, with no setters. Lookups try the key with the override
 * rule code appended before the bare key. Numeric values fall back to built-in defaults when
 * absent or unparsable. It also builds a list of program names to skip from one comma-separated
 * property.
 */
package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.synorel.ibt.delivery.server.utility.ServerProperties;

public class XMLGenerationParameters implements Serializable
{
	private static final long serialVersionUID = 4517772676789046458L;
	private String overrideRuleCode;
	
	public static final String XML_GEN_IDLE_DURATION_PROP = "ibt.delivery.server.XMLGeneration.idle.duration.minutes";
	private long idleDurationTimeMinutes;	
	public static final String XML_GEN_IDLE_CHECK_FREQ_PROP = "ibt.delivery.server.XMLGeneration.idle.check.frequency.minutes";
	private long idleCheckFrequencyMinutes;
	public static final String XML_GEN_MAX_CANDIDATE_LOAD_PROP = "ibt.delivery.server.XMLGeneration.max.candidate.load";
	private long maxCandidateLoad;
	public static final String XML_GEN_MAX_WAIT_TIME_ON_STOP_PROP = "ibt.delivery.server.XMLGeneration.max.wait.on.stop.seconds";
	private long maxWaitOnStopSeconds;
	public static final String XML_GEN_FAILED_POSTS_BEFORE_ABORT = "ibt.delivery.server.XMLGeneration.failed.posts.before.abort";
	private long failedPostsBeforeAbort;
	public static final String XML_GEN_FAILED_GENS_BEFORE_ABORT = "ibt.delivery.server.XMLGeneration.failed.generations.before.abort";
	private long failedGensBeforeAbort;
	public static final String XML_GEN_INCOMPLETE_APPT_GEN_TIME_DAYS = "ibt.delivery.server.XMLGeneration.incomplete.appt.generation.time.days";
	private long incompleteApptGenTimeDays;
	public static final String XML_GEN_MAX_GENS_PER_BATCH = "ibt.delivery.server.XMLGeneration.max.generations.per.batch";
	private int maxGenerationsPerBatch;
	public static final String XML_GEN_PAUSE_BETWEEN_GENS = "ibt.delivery.server.XMLGeneration.pause.between.generations.seconds";
	private long pauseBetweeenGensSeconds;
	public static final String XML_GEN_PAUSE_BETWEEN_BATCHES = "ibt.delivery.server.XMLGeneration.pause.between.batch.duration.seconds";
	private long pauseBetweenBatchesSeconds;
	public static final String XML_GEN_PROGRAM_IGNORE_LIST = "ibt.delivery.server.XMLGeneration.program.ignore.list";
	private ArrayList<String> programIgnoreList;
	
	public XMLGenerationParameters()
	{
		this(null);
	}
	
	public XMLGenerationParameters(String p_ruleCode)
	{
		// Set first, because every lookup below reads it through findPropertyWithOverride.
		overrideRuleCode=p_ruleCode;
		idleCheckFrequencyMinutes=getLongProperty(XML_GEN_IDLE_CHECK_FREQ_PROP, 2);
		idleDurationTimeMinutes=getLongProperty(XML_GEN_IDLE_DURATION_PROP,5);
		maxCandidateLoad=getLongProperty(XML_GEN_MAX_CANDIDATE_LOAD_PROP,10);
		maxWaitOnStopSeconds=getLongProperty(XML_GEN_MAX_WAIT_TIME_ON_STOP_PROP,30);
		failedPostsBeforeAbort=getLongProperty(XML_GEN_FAILED_POSTS_BEFORE_ABORT,5);
		failedGensBeforeAbort=getLongProperty(XML_GEN_FAILED_GENS_BEFORE_ABORT,5);
		// The default here is 200, and this value is counted in days rather than minutes.
		incompleteApptGenTimeDays=getLongProperty(XML_GEN_INCOMPLETE_APPT_GEN_TIME_DAYS,200);
		pauseBetweeenGensSeconds=getLongProperty(XML_GEN_PAUSE_BETWEEN_GENS,1);
		// The long is cast to int by keeping its low 32 bits, so a configured value above
		// Integer.MAX_VALUE wraps; for example, 2147483648 becomes -2147483648.
		maxGenerationsPerBatch=(int)getLongProperty(XML_GEN_MAX_GENS_PER_BATCH, 200);
		// 60*8 gives a default pause of 480 seconds between batches.
		pauseBetweenBatchesSeconds=getLongProperty(XML_GEN_PAUSE_BETWEEN_BATCHES, 60*8);
		
		// comma-separated list of programs to skip
		programIgnoreList=new ArrayList<String>();
		// The list key uses the same override lookup; an override entry that is present but blank
		// yields an empty list, and the bare key is not consulted.
		String regSysListValue=findPropertyWithOverride(XML_GEN_PROGRAM_IGNORE_LIST);
		// Null or whitespace-only values leave the list empty, so getProgramIgnoreList never
		// returns null.
		if (regSysListValue!=null && regSysListValue.trim().length()>0)
		{
			// StringTokenizer treats consecutive commas as one separator and does not trim, so
			// "A,,B" gives [A, B] while "A, B" gives "A" and " B" with a leading space.
			StringTokenizer tokenizer=new StringTokenizer(regSysListValue,",");
			while (tokenizer.hasMoreElements())programIgnoreList.add(tokenizer.nextToken());
		}
	}
	private String findPropertyWithOverride(String prop)
	{
		if (overrideRuleCode!=null)
		{
			String value=ServerProperties.getInstanceProperty(prop+"."+overrideRuleCode);
			if (value!=null)return value;
		}
		return ServerProperties.getInstanceProperty(prop);
	}
	/**
	 * Missing keys return null, which Long.parseLong rejects with NumberFormatException, so both
	 * missing and malformed values produce defaultValue.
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
	public int getMaxGenerationsPerBatch()
	{
		return maxGenerationsPerBatch;
	}
	public long getFailedGensBeforeAbort() {
		return failedGensBeforeAbort;
	}
	public long getFailedPostsBeforeAbort() {
		return failedPostsBeforeAbort;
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
	public String getOverrideRuleCode() {
		return overrideRuleCode;
	}
	public long getIncompleteApptGenTimeDays()
	{
		return incompleteApptGenTimeDays;
	}
	public long getPauseBetweeenBatchesSeconds()
	{
		return pauseBetweenBatchesSeconds;
	}
	/**
	 * Returns the internal list itself, so changes a caller makes to it alter this object's ignore
	 * list.
	 */
	public ArrayList<String> getProgramIgnoreList()
	{
		return programIgnoreList;
	}	
}
