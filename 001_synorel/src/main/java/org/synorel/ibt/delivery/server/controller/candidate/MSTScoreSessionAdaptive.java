/*
 * Supplies an MSTScoreSession that does no real scoring. The step and test lifecycle hooks do
 * nothing, and every item is scored as omitted with zero. The routing score is always "01", and
 * the other score and state queries return null. Only getTestInfo uses the package id and admin
 * code given at construction.
 */
package org.synorel.ibt.delivery.server.controller.candidate;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.synorel.skm.oasys.service.fieldscoring.FieldItemScore;
import org.synorel.skm.oasys.service.fieldscoring.FieldScoringEditCode;
import org.synorel.skm.oasys.service.fieldscoring.FieldScoringException;
import org.synorel.skm.oasys.service.fieldscoring.FieldScoringTestInfo;
import org.synorel.skm.oasys.service.fieldscoring.FieldTestScore;
import org.synorel.skm.oasys.service.fieldscoring.ScoreConfig;
import org.synorel.skm.oasys.service.fieldscoring.SessionState;
import org.synorel.skm.oasys.service.fieldscoring.mst.score.AuParam;
import org.synorel.skm.oasys.service.fieldscoring.mst.score.MSTScoreSession;

public class MSTScoreSessionAdaptive implements MSTScoreSession {
    private static final long serialVersionUID = 1739462266429665067L;
    private String pkgId;
    private String adminCode;
    
    /**
     * Values are stored as given; pkgId is only split later, in getTestInfo.
     */
    public MSTScoreSessionAdaptive(String pkgId, String adminCode){
        this.pkgId = pkgId;
        this.adminCode = adminCode;
    }

    @Override
    public void startDeliveringTestStep(int stepNum, List<AuParam> auParams) throws FieldScoringException {
    }

    @Override
    public void finishDeliveringTestStep() throws FieldScoringException {
    }

    @Override
    public FieldItemScore calculateItemScore(String itemId,
            List<String> responses, FieldScoringEditCode editCode) throws FieldScoringException {
        // Responses and the incoming edit code are ignored; the result always carries the OMIT
        // edit code and a zero score.
        return new FieldItemScore(FieldScoringEditCode.OMIT.getEditCode().value(), BigDecimal.ZERO);
    }

    @Override
    public FieldItemScore calculateItemScore(String itemId,
            Map<String, List<String>> responses, FieldScoringEditCode editCode) throws FieldScoringException {
        return new FieldItemScore(FieldScoringEditCode.OMIT.getEditCode().value(), BigDecimal.ZERO);
    }

    public String calculateRoutingScore(int stepNum) throws FieldScoringException {
        // Returns the same value for every step, so routing never depends on the candidate's
        // responses.
        return  "01";
    }
    
    public FieldTestScore getRoutingScore(int stepNum)
            throws FieldScoringException {
        // Always null, so a caller that reads fields from the result must check for null first.
        return null;
    }

    public List<String> retrievePossibleRoutingScoreValues(int stepNum) {
        return null;
    }

    @Override
    public void finishDeliveringTest() throws FieldScoringException {
    }

    @Override
    public List<FieldTestScore> calculateTestScores()
            throws FieldScoringException {
        return null;
    }

    @Override
    public void refreshScoreConfig(ScoreConfig scoreConfig)
            throws FieldScoringException {
    }

    @Override
    public <T extends SessionState> T getSessionState() {
        return  null;
    }

    @Override
    public FieldScoringTestInfo getTestInfo() {
        // Builds the info with fixed ids and versions. The program code is pkgId's first three
        // characters and the test code the next three, so "ABCDEF7" gives program ABC and test
        // DEF. A pkgId shorter than six characters throws StringIndexOutOfBoundsException.
        FieldScoringTestInfo.Builder builder = new FieldScoringTestInfo.Builder();
        builder.setId("1");
        builder.setProgramCode(pkgId.substring(0, 3));
        builder.setTestCode(pkgId.substring(3, 6));
        builder.setPackageCode(pkgId);
        builder.setAdminCode(adminCode);
        builder.setScoringVersion(1);
        builder.setFormatVersion(1);
        builder.setReleaseVersion("1");
        builder.setOriginatingServer("Dummy_Server");
        builder.setSuppressedScaleScores(true);
        return builder.build();
    }
}
