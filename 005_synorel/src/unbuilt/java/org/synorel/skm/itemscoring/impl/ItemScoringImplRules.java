package org.synorel.skm.itemscoring.impl;

import java.io.PrintWriter;
import java.util.Vector;

import org.synorel.skm.itemscoring.ItemScore;
import org.synorel.skm.itemscoring.ItemScoringBlocking;
import org.synorel.skm.itemscoring.ItemScoringException;
import org.synorel.skm.itemscoring.ScoringKeys;
import org.synorel.skm.itemscoring.TCAConstants;
import org.synorel.skm.javaUtil.Utilities;
import org.synorel.skm.qti2scoring.ScoringAccess;
import org.synorel.skm.qti2scoring.ScoringException;
import org.synorel.skm.qti2scoring.ScoringRule;
import org.synorel.skm.qti2scoring.ValueObject;

/**
 * <b>Subclass</b> of the ItemScoringImplSKM class which scores items with XCR scoring rules.<p>
 * Falls back to the ItemScoringImplSKM scoring when no rule is defined.
 *
 */
public class ItemScoringImplRules extends ItemScoringImplSKM implements ScoringAccess {
    /**
     * Rule name set by setRules; while it is null, scoreItem falls back to the superclass scoring,
     * or throws when useXCROnly is true.
     */
    private String ruleName;
    // Scoring Rule Engine
    private ScoringRule scoringRule;
    /**
     * Rater data of the call in progress, kept in fields so the rule engine can read it back
     * through getScore while processRule runs.
     */
    private String[] raterIDs;
    private String[] raterScores;
    private String[] raterScoreCodes;
    /**
     * Outputs written by the rule engine through setScore during processRule; they are read
     * straight after each processRule call.
     */
    private float outcomeScore;
    /**
     * Reset to an empty string at the start of each scoreItem, so a rule that never sets
     * PRECISE_SCORE gives an empty precise score, not the one from the previous item.
     */
    private String outcomePreciseScore = "";
    /**
     * Reset to 0 at the start of each scoreItem, so an edit code that a rule does not set does not
     * keep the value from an earlier item scored by this object.
     */
    private int outcomeEditCode;
    /**
     * Index of the comma-separated interpretation being scored; -1 means the rater scores are used
     * whole.
     */
    private int interPretationPos = -1;
    private String scoringCode = "";
    private boolean useXCROnly = false;

    // Rule Scoring Log
    static class Log {

        /**
         * Shared by every instance because the Log is static; the counters are updated without
         * synchronization.
         */
        long count = 0;
        long noRuleCount = 0;
        //true means to log scoring result comparisons
        //false disables this facility
        boolean enabled = false;
        /**
         * Nothing in this class assigns the writer; while it stays null, write drops every line
         * even when logging is enabled.
         */
        PrintWriter writer = null;

        void write(String l) {
            if (writer != null) {
                writer.println(l);
            }
        }
    }
    /**
     * One log for all instances, so enabling it turns on logging and the comparison scoring for
     * every ItemScoringImplRules object.
     */
    private static Log log = new Log();

    /**
     * ItemScoring default constructor.
     * Calls Super() constructor.
     */
    public ItemScoringImplRules() {
    }

    /**
     * Create an Item Scoring objects with blocking definitions.
     *
     * @param blocking specifies the Scoring Blocking parameters to be assigned.
     *
     */
    public ItemScoringImplRules(ItemScoringBlocking blocking) {
        super(blocking);
    }

    /**
     * Create the Scoring Rule for a item.
     *
     * @param scoringRuleName The rule name for created the scoring rule.
     * @param scoringRuleDescription The xml rule description used creating the scoring rule.
     * @throws ItemScoringException When exception is found on ScoringRule creation.
     */
    public void setRules(String scoringRuleName, byte[] scoringRuleDescription) throws ItemScoringException {
        // The name is stored before the rule is built, so if getScoringRule throws, ruleName is
        // non-null but scoringRule keeps its earlier value, which may be null.
        ruleName = scoringRuleName;
        try {
            scoringRule = ScoringRule.getScoringRule(scoringRuleName, false, scoringRuleDescription);
        } catch (ScoringException ex) {
            throw new ItemScoringException("Could not create ScoringRule object: " + ex.toString());
        }
    }

    /**
     * Scores an Item.
     * No rater score codes are passed to the scoring.
     *
     * @param itemScoringKey Scoring Keys for the item.
     * @param initializeResponse Initialization response for the item scoring key.
     * @param raterIDs List of rater ids for the scoring process <br>
     * Each element of this array is a constant defined in TCAConstant
     * @param raterScores List of rater scores for the scoring process <br>
     * Each element of this array is a string representation of the actual score
     * @return <code>ItemScore</code>
     * @throws ItemScoringException ItemScoringException
     *
     */
    @Override
    public ItemScore scoreItem(ScoringKeys itemScoringKey,
            double initializeResponse, String[] raterIDs, String[] raterScores)
            throws ItemScoringException {
        // A null score-code array is passed; getScore reads codes only for E_SCORE, so an E_SCORE
        // rater scored through this overload fails inside getScore.
        return scoreItem(itemScoringKey, initializeResponse, raterIDs, raterScores, null);
    }

    /**
     * Scores an Item.
     *
     * @param itemScoringKey Scoring Keys for the item.
     * @param initializeResponse Initialization response for the item scoring key.
     * @param raterIDs List of rater ids for the scoring process <br>
     * Each element of this array is a constant defined in TCAConstant
     * @param raterScores List of rater scores for the scoring process <br>
     * Each element of this array is a string representation of the actual score
     * @param scores List of rater score codes for the scoring process, may be null.
     * @return <code>ItemScore</code>
     * @throws ItemScoringException ItemScoringException
     */
    @Override
    public ItemScore scoreItem(ScoringKeys itemScoringKey,
            double initializeResponse, String[] raterIDs, String[] raterScores, String[] scores)
            throws ItemScoringException {

        // Copy script engine scoring parameters
        this.raterIDs = raterIDs;
        // These arrays are stored before validation, so a call that fails validation still leaves
        // them in place for getScore.
        this.raterScores = raterScores;
        this.raterScoreCodes = scores;
        this.outcomePreciseScore = "";
        this.outcomeEditCode = 0;
        this.outcomeScore = 0;
        this.scoringCode = "";

        // Scoring Log with Rules
        if (log.enabled) {
            log.count++;
            // Progress line every tenth call, e.g. after calls 10, 20 and 30.
            if (log.count % 10 == 0) {
                log.write("-- Number of processed records: " + Long.toString(log.count) + " ..... with no rule defined: " + Long.toString(log.noRuleCount));
            }
        }

        // Validate Arguments
        if (itemScoringKey == null) {
            if (log.enabled) {
                log.write("Null Scoring Keys");
            }
            throw new ItemScoringException("Null Scoring Keys");
        }
        else if (raterIDs == null) {
            if (log.enabled) {
                log.write("Null Rater Id Array for Item " + itemScoringKey.getItemAccessionId8());
            }
            throw new ItemScoringException("Null Rater Id Array for Item " + itemScoringKey.getItemAccessionId8());
        }
        else if (raterScores == null) {
            if (log.enabled) {
                log.write("Null Rater Score Array for Item " + itemScoringKey.getItemAccessionId8());
            }
            throw new ItemScoringException("Null Rater Score Array for Item " + itemScoringKey.getItemAccessionId8());
        }
        else if (raterIDs.length != raterScores.length) {
            if (log.enabled) {
                log.write("Rater Id and Rater Scores Arrays do not match for Item " + itemScoringKey.getItemAccessionId8());
            }
            throw new ItemScoringException("Rater Id and Rater Scores Arrays do not match for Item " + itemScoringKey.getItemAccessionId8());
        }
        else {
            // An empty pair of arrays passes all checks and goes on to scoring.
            for (int c = 0; c < raterIDs.length; c++) {
                if (raterIDs[c] == null) {
                    if (log.enabled) {
                        log.write("Null Rater Id for Item " + itemScoringKey.getItemAccessionId8());
                    }
                    throw new ItemScoringException("Null Rater Id for Item " + itemScoringKey.getItemAccessionId8());
                }
                else if (raterScores[c] == null) {
                    if (log.enabled) {
                        log.write("Null Rater Score for Item " + itemScoringKey.getItemAccessionId8());
                    }
                    throw new ItemScoringException("Null Rater Score for Item " + itemScoringKey.getItemAccessionId8());
                }
                else if (!raterIDs[c].equalsIgnoreCase(TCAConstants.RATER_ID1)
                        && !raterIDs[c].equalsIgnoreCase(TCAConstants.RATER_ID2)
                        && !raterIDs[c].equalsIgnoreCase(TCAConstants.RATER_ID3)
                        && !raterIDs[c].equalsIgnoreCase(TCAConstants.ADJUDICATED_RATER_ID)
                        && !raterIDs[c].equalsIgnoreCase(TCAConstants.CONFIRM_RATER_ID1)
                        && !raterIDs[c].equalsIgnoreCase(TCAConstants.CONFIRM_RATER_ID2)
                        && !raterIDs[c].equalsIgnoreCase(TCAConstants.CONFIRM_RATER_ID3)
                        && !raterIDs[c].equalsIgnoreCase(TCAConstants.OVERRIDE_RATER_ID1)
                        && !raterIDs[c].equalsIgnoreCase(TCAConstants.OVERRIDE_RATER_ID2)
                        && !raterIDs[c].equalsIgnoreCase(TCAConstants.OVERRIDE_RATER_ID3)
                        && !raterIDs[c].equalsIgnoreCase(TCAConstants.ERATER_ID1)
                        && !raterIDs[c].equalsIgnoreCase(TCAConstants.ERATER_ID2)
                        && !raterIDs[c].equalsIgnoreCase(TCAConstants.E_SCORE)
                        && !raterIDs[c].equalsIgnoreCase(TCAConstants.FINAL_RATING)) {
                    if (log.enabled) {
                        log.write(itemScoringKey.getItemAccessionId8() + " has unknown Rater Identifier " + raterIDs[c]);
                    }
                    throw new ItemScoringException(itemScoringKey.getItemAccessionId8() + " has unknown Rater Identifier " + raterIDs[c]);
                }
            }
        }

        // Scoring State Verification
        if (itemBlocking != null) {
            // Blocking types 1 to 3 return a blocked score with edit code -87, -84 or -81 before
            // any rule runs; any other value goes on to normal scoring.
            switch (itemBlocking.getScoreBlockingType(itemScoringKey.getItemAccessionId8())) {

                case 1: {
                    // Create a Blocked Unit Item Score
                    return createBlockedScore(0.0, -87);
                }

                case 2: {
                    // Create a Blocked Unit with initialization response
                    return createBlockedScore(initializeResponse, -84);
                }

                case 3: {
                    // Create a Blocked Unit with initialization response
                    return createBlockedScore(initializeResponse, -81);
                }

                default: {
                    // Scoring Proceed
                    break;
                }
            }
        }

        // No rule was set, so normal XCR scoring cannot run.
        if (ruleName == null) {
            // Use super default case scoring
            if (log.enabled) {
                // Counted only while logging is enabled; this figure is reported in the progress
                // line.
                log.noRuleCount++;
            }
            if (isUseXCROnly()) {
                throw new ItemScoringException("XCR Scoring Rule not Found.");
            }
            else {
                return super.scoreItem(itemScoringKey, initializeResponse, raterIDs, raterScores);
            }
        }
        // Scoring Rules for Raters Responses
        Object result = null;
        String scoringError = null;
        try {
            // A comma in the first rater score means every score holds several interpretations,
            // and the rule runs once per interpretation. Only element 0 is checked, so the other
            // scores must follow the same layout.
            if (this.raterScores != null && this.raterScores.length > 0 && this.raterScores[0].indexOf(',') >= 0) {
                // Example: "2,3,1" gives three interpretations, so processRule runs three times
                // with interPretationPos set to 0, 1 and 2.
                String[] rateInterPreted = this.raterScores[0].split(",");
                int interpretationLengh = rateInterPreted.length;
                interPretationPos = 0;
                while (interPretationPos < interpretationLengh) {
                    scoringRule.processRule(this);
                    if (result == null) {
                        // The first run creates the score with room for all interpretations; later
                        // runs fill slot interPretationPos.
                        result = new ItemScoreImpl(outcomeScore, outcomeEditCode, scoringCode, interpretationLengh);
                    }
                    else {
                        ((ItemScoreImpl) result).setScore(interPretationPos, outcomeScore, outcomeEditCode, scoringCode);
                    }
                    // interPretationPos is left equal to the count afterwards, and the
                    // single-score branch sets it back to -1 before its run.
                    ++interPretationPos;
                }
            }
            else {
                // -1 makes getScore hand the engine the whole rater score string.
                interPretationPos = -1;
                scoringRule.processRule(this);
                result = new ItemScoreImpl(outcomePreciseScore, outcomeScore, outcomeEditCode, scoringCode, 1);
            }
        } catch (ScoringException ex) {
            // The error is held, not thrown at once, so the logged comparison with the superclass
            // score can still run.
            scoringError = ex.toString();
        }
        // Scoring comparision with super default case
        if (log.enabled) {
            // Scores the item a second time with the superclass, only to log any difference from
            // the rule score.
            ItemScore superScore = null;
            String superScoreErr = null;
            try {
                // Failures are caught and logged, so they never change the returned result.
                superScore = super.scoreItem(itemScoringKey, initializeResponse, raterIDs, raterScores);
            } catch (Exception ex) {
                superScoreErr = ex.toString();
            }
            logComparison(itemScoringKey.getItemAccessionId8(), this.raterIDs, this.raterScores, (ItemScore) result, superScore, scoringError, superScoreErr);
        }
        if (scoringError != null) {
            throw new ItemScoringException(scoringError);
        }
        else {
            return (ItemScore) result;
        }
    }

    /**
     * Writes one log line when the rule score and the superclass score differ, or when either one
     * failed.
     */
    private void logComparison(String itemID, String[] scoringRaterIDs, String[] scoringRaterScores,
            ItemScore ruleScore,
            ItemScore superScore,
            String ruleScoreErr,
            String superScoreErr) {
        // Equal score and edit code with no error means there is nothing to log.
        if (ruleScoreErr == null && superScoreErr == null
                && ruleScore.getScore() == superScore.getScore()
                && ruleScore.getEditCode() == superScore.getEditCode()) {
            // No message in exact comparisons
            return;
        }

        // Error or differentiation comparison want logging
        String textInfo = "Item " + itemID + "(";
        // Lists each rater as id=score, e.g. "Item X(R1=3, R2=4, ) ".
        for (int c = 0; c < scoringRaterIDs.length; c++) {
            textInfo = textInfo + scoringRaterIDs[c] + "=" + scoringRaterScores[c] + ", ";
        }
        textInfo = textInfo + ") ";
        String l = null;
        // Scoring comparison
        if (ruleScore != null && superScore != null) {
            // End Scoring Comparison
            l = textInfo
                    + "Scores: " + Float.toString((float) ruleScore.getScore()) + "/" + Float.toString((float) superScore.getScore())
                    + " Edit Code: " + Integer.toString(ruleScore.getEditCode()) + "/" + Integer.toString(superScore.getEditCode());
        }
        else {
            if (ruleScore != null) {
                l = textInfo + "New Score: " + Float.toString((float) ruleScore.getScore()) + ":" + Integer.toString(ruleScore.getEditCode()) + " ";
            }
            else {
                l = textInfo + "New Score Exception: " + ruleScoreErr + " ";
            }
            if (superScore != null) {
                l = l + "Old Score: " + Float.toString((float) superScore.getScore()) + ":" + Integer.toString(superScore.getEditCode());
            }
            else {
                l = l + "Old Score Exception: " + superScoreErr + " ";
            }
        }
        log.write(l);
    }

    /**
     * ScoringAccess required method.
     * Give access the the current rater results to the scoring process.
     * For a rate result not found it return a null ValueObject.
     *
     * @param responseId Rater Identifier of the requested score.
     * @param cardinality Cardinality of the returned ValueObject: single, multiple or ordered.
     * @param identifier Result identifier to be returned on the ValueObject
     * @return The rater score, or null if it is not found.
     * @throws ScoringException Invalid Cardinality for a Response Variable.
     *
     */
    @Override
    public ValueObject getScore(String responseId, String cardinality, String identifier) throws ScoringException {
        // Find score index
        int index = 0;
        // Exact, case-sensitive match on the rater id, while scoreItem checks ids ignoring case;
        // an id that differs only in case is accepted there but not found here.
        while (index < raterIDs.length && (raterIDs[index] == null || !raterIDs[index].equals(responseId))) {
            index++;
        }
        // A rater id not present in the call gives null, which the engine receives as a missing
        // value.
        if (index >= raterIDs.length) {
            return null;
        }
        // Return Score
        ValueObject valueObject = null;
        if (interPretationPos >= 0) {
            // Use a item interpretation
            String[] rateInterpreted = raterScores[index].split(",");
            // This rater has fewer interpretations than the first rater score, so the value at
            // this position is treated as missing.
            if (interPretationPos >= rateInterpreted.length) {
                return null;
            }
            valueObject = new ValueObject(identifier, rateInterpreted[interPretationPos]);
        }
        else {
            // Interpretation position no defined (-1)
            if ((raterIDs[index]).equals("E_SCORE")) {
                if (raterScoreCodes == null) {
                    throw new ScoringException("No rater score codes for Response variable: " + responseId);
                }
                valueObject = new ValueObject(identifier, raterScores[index] + " " + raterScoreCodes[index]);
            }
            else {
                valueObject = new ValueObject(identifier, raterScores[index]);
            }
        }
        // Any cardinality other than single, multiple or ordered throws.
        if (cardinality.equals("single")) {
            return valueObject;
        }
        if (cardinality.equals("multiple") || cardinality.equals("ordered")) {
            // create multiple value object
            boolean isOrdered = true;
            if (cardinality.equals("multiple")) {
                isOrdered = false;
            }
            // For multiple or ordered cardinality the single value is wrapped in a one-element
            // list.
            Vector<ValueObject> responseVector = new Vector<ValueObject>(1);
            responseVector.add(valueObject);
            return new ValueObject(identifier, responseVector, isOrdered);
        }
        throw new ScoringException("Cardinality '" + cardinality + "' not valid for Response variable: " + responseId);
    }

    /**
     * ScoringAccess required method.
     * Score data writen by the process of the rule engine.
     * Supports the PRECISE_SCORE, SCORE, EDIT_CODE and SCORING_CODE outcomes.
     *
     * @param outcomeName Output score to receive the rule engine output.
     * @param outcomeValue Score value received at the rule engine score output.
     * @throws ScoringException Invalid outcome type.
     *
     */
    @Override
    public void setScore(String outcomeName, ValueObject outcomeValue) throws ScoringException {
        // Outcome names are matched case-sensitively; unknown names are ignored without error.
        if (outcomeName.equals("PRECISE_SCORE")) {
            if (!outcomeValue.getType().equals("float")) {
                throw new ScoringException("Outcome type not valid for 'PRECISE_SCORE': " + outcomeValue.getType());
            }
            // Pads the float text to width 6 with '0'.
            outcomePreciseScore = Utilities.pad(String.valueOf(outcomeValue.getFloat()), '0', 6);
        }
        else if (outcomeName.equals("SCORE")) {
            // SCORE takes a float or an integer, and both are stored as a float through getFloat.
            if (!outcomeValue.getType().equals("float") && !outcomeValue.getType().equals("integer")) {
                throw new ScoringException("Outcome type not valid for 'SCORE': " + outcomeValue.getType());
            }
            outcomeScore = outcomeValue.getFloat();
        }
        else if (outcomeName.equals("EDIT_CODE")) {
            if (!outcomeValue.getType().equals("integer")) {
                throw new ScoringException("Outcome type not valid for 'SCORE_EDIT': " + outcomeValue.getType());
            }
            outcomeEditCode = outcomeValue.getInteger();
        }
        else if (outcomeName.equals("SCORING_CODE")) {
            if (!outcomeValue.getType().equals("string")) {
                throw new ScoringException("Outcome type not valid for 'SCORING_CODE': " + outcomeValue.getType());
            }
            // Extract Scoring Code
            scoringCode = outcomeValue.getString();
        }
        // No Actions
    }

    /**
     * Builds a score with the same value and block code in every interpretation slot, sized the
     * same way as the rule path in scoreItem.
     */
    private ItemScoreImpl createBlockedScore(double initResponse, int blockType) {
        ItemScoreImpl impl = null;
        int interpretationSize = 1;
        if (this.raterScores != null && this.raterScores.length > 0 && this.raterScores[0].indexOf(',') >= 0) {
            String[] rateInterpreted = this.raterScores[0].split(",");
            interpretationSize = rateInterpreted.length;
        }
        impl = new ItemScoreImpl(initResponse, blockType, interpretationSize);
        // Starts at 1 because the constructor fills slot 0.
        for (int c = 1; c < interpretationSize; c++) {
            impl.setScore(c, initResponse, blockType);
        }
        return impl;
    }

    /**
     * Get the scoring rule scoring dimension items.
     *
     * @return Scoring Dimensions array, or null when not defined.
     *
     */
    @Override
    public String[] getScoringDimension() {
        // XCR Template Definition Array Handling
        String[] scoringDimension = null;
        if (scoringRule != null) {
            try {
                // A missing or malformed DIMENSION_CODES default throws inside this block; the
                // exception is caught and null is returned.
                ValueObject result = scoringRule.getDefault("templateDeclaration",
                        "DIMENSION_CODES");
                if (result != null
                        && result.getItemList() != null
                        && result.getItemList().size() > 0) {
                    scoringDimension = new String[result.getItemList().size()];
                    for (int c = 0; c < scoringDimension.length; c++) {
                        scoringDimension[c] = ((ValueObject) result.getItemList().get(c)).getString();
                    }
                }
            } catch (Exception e) {
                // Return null when Scoring Dimension is not defined
                scoringDimension = null;
            }
        }
        return scoringDimension;
    }

    /**
     * Get the generated scoring code at the XCR scoring time.
     *
     * @return The SCORING_CODE variable set in the XCR
     *
     */
    public String getScoringCode() {
        return scoringCode;
    }

    /**
     * @return <b>true</b> whem only the new Scoring Rules are to b used.
     */
    public boolean isUseXCROnly() {
        return useXCROnly;
    }

    /**
     * @param useXCROnly set tu <b>true</b> to spupport exclusive use of XCR items.
     */
    public void setUseXCROnly(boolean useXCROnly) {
        this.useXCROnly = useXCROnly;
    }
}
