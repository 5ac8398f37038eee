/*
 * Keeps process-wide counters for each named score operation type, split into legacy and
 * non-legacy, of how many definitions are held in the cache and how many executions ran. Nothing
 * is counted until setScoreOperationStatisticsRecordingOn fills the name table, so that call must
 * come first. The position of a name in scoreTypes is also its position in all four counter
 * arrays. While recording is off, the increment methods do nothing and the array getters return
 * null.
 */
package org.synorel.skm.dbcache;

import java.io.Serializable;

/**
 * Statistics class for score operations which stores information about the number of a 
 * particular operation type stored in the cache and the number of executions of 
 * that operation.
 * 
 */

public class ScoreOperationStatistics implements Serializable 
{

		/**
		 * Gates every increment and getter; no method here sets it back to false.
		 */
		private static boolean recordingOn = false;
		/**
		 * All arrays below take their size from this value when the class initializes, and the
		 * name table fills indices 0 to 29, so it must stay at least 30.
		 */
		static int MAX_SCORE_OPERATION_TYPES = 30;
		private static String scoreTypes[] = new String[MAX_SCORE_OPERATION_TYPES];
		private static int definedInCache[] = new int[MAX_SCORE_OPERATION_TYPES];
		private static int operationsExecuted[] = new int[MAX_SCORE_OPERATION_TYPES];
		private static int legacyDefinedInCache[] = new int[MAX_SCORE_OPERATION_TYPES];
		private static int legacyOperationsExecuted[] = new int[MAX_SCORE_OPERATION_TYPES];
		private static boolean legacyIncluded = false;

		public static synchronized void setScoreOperationStatisticsRecordingOn ()
		{
			if (recordingOn ==false)
			{
				// The flag is checked and set inside a synchronized method, so the name table is
				// filled only once even when several threads call this.
				recordingOn = true;  // only initialize once that means the first time this method is called
								     //  is entered by one thread.
				
				scoreTypes[0]="ArpeggioFastClassifier";
				scoreTypes[1]="Conversion";
				scoreTypes[2]="Diff2";
				scoreTypes[3]="Div";
				scoreTypes[4]="FormulaScore";
				scoreTypes[5]="Max2";
				scoreTypes[6]="Min2";
				scoreTypes[7]="Mult2";
				scoreTypes[8]="NumberAnswered";
				scoreTypes[9]="NumberIntended";
				scoreTypes[10]="NumberNotSeen";
				scoreTypes[11]="NumberOmit";
				scoreTypes[12]="NumberRight";
				scoreTypes[13]="NumberSeen";
				scoreTypes[14]="NumberWrong";
				scoreTypes[15]="PartialCredit";
				scoreTypes[16]="PercentAnswered";
				scoreTypes[17]="PercentNotSeen";
				scoreTypes[18]="PercentOmit";
				scoreTypes[19]="PercentRight";
				scoreTypes[20]="PercentSeen";
				scoreTypes[21]="PercentWrong";
				scoreTypes[22]="ProportionalAdjustment";
				scoreTypes[23]="Rounding";
				scoreTypes[24]="Sum2";
				scoreTypes[25]="ThetaBF";
				scoreTypes[26]="ThetaCLEP";
				scoreTypes[27]="ThetaETS";
				scoreTypes[28]="WeightedSum";
				scoreTypes[29]="ExternalAnalysis";
				
			}
		}

		public static synchronized void incrementScoreDefinedInCache (String operationType, boolean legacy)
		{
			if (recordingOn == false)
			{
			    return;
			}
			else
			{
				for (int i=0; i<MAX_SCORE_OPERATION_TYPES; i++)
				{
					if (scoreTypes[i] != null)
					{
						// Names are compared trimmed and ignoring case, so " numberright" counts
						// under index 12. An unknown name changes no counter, and a null
						// operationType throws NullPointerException while recording is on.
						if (scoreTypes[i].trim().equalsIgnoreCase(operationType.trim()))
                        {
                            if (legacy)
                                ++legacyDefinedInCache[i];
                            else
						        ++definedInCache[i];
						    // Stops at the first matching name, so each call adds exactly one to
						    // one counter.
						    break;
						} 				
					}
				}
			}
		}

		/**
		 * Uses the same name matching as incrementScoreDefinedInCache but counts executions
		 * instead of cached definitions.
		 */
		public static synchronized void incrementOperationsExecutedStatistics(String operationType, boolean legacy)
		{
			if (recordingOn == false)
			{
			    return;
			}
			else
			{
				for (int i=0; i<MAX_SCORE_OPERATION_TYPES; i++)
				{
					if (scoreTypes[i] != null)
					{
						if (scoreTypes[i].trim().equalsIgnoreCase(operationType.trim()))
                        {
                            if (legacy)
                                ++legacyOperationsExecuted[i];
                            else
						        ++operationsExecuted[i];
                            break;
						} 				
					}
				}
			}
		}
		
		/**
		 * This flag is independent of recordingOn and can be set whether or not recording is
		 * active.
		 */
		public static synchronized void setLegacyScoreSpecsIncluded()
		{
			legacyIncluded = true;
		}

		public static int getMaxScoreOperations ()
		{
			return MAX_SCORE_OPERATION_TYPES;
		}

		public static boolean isScoreOperationStatisticsRecordingOn ()
		{
			return recordingOn;
		}

		public static boolean isLegacyScoreSpecsIncluded ()
		{
			return legacyIncluded;
		}

		/**
		 * Returns the stored array itself rather than a copy, so callers see later increments, and
		 * any write through it changes the shared statistics.
		 */
		public static String[] getScoreTypes()
		{
			if (recordingOn ==false)
			{
				return null;
			}
			else
				return scoreTypes;
		}

		public static int[] getNumberDefinedinCache()
		{
			if (recordingOn ==false)
			{
				return null;
			}
			else
				return definedInCache;
		}

		public static int[] getNumberOperationsExecuted()
		{
			if (recordingOn ==false)
			{
				return null;
			}
			else
				return operationsExecuted;
		}

		public static int[] getLegacyNumberDefinedinCache()
		{
			if (recordingOn ==false)
			{
				return null;
			}
			else
				return legacyDefinedInCache;
		}

		public static int[] getLegacyNumberOperationsExecuted()
		{
			if (recordingOn ==false)
			{
				return null;
			}
			else
				return legacyOperationsExecuted;
		}
	}
