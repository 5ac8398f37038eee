package org.synorel.skm.oasys.service.fieldscoring.mst.score;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.synorel.skm.oasys.service.fieldscoring.AbstractScoreSession;
import org.synorel.skm.oasys.service.fieldscoring.FieldItemScore;
import org.synorel.skm.oasys.service.fieldscoring.FieldScoringEditCode;
import org.synorel.skm.oasys.service.fieldscoring.FieldScoringException;
import org.synorel.skm.oasys.service.fieldscoring.FieldTestScore;
import org.synorel.skm.oasys.service.fieldscoring.ScoreConfig;
import org.synorel.skm.oasys.service.fieldscoring.ScoreConfigSession;
import org.synorel.skm.oasys.service.fieldscoring.SessionState;

/**
 * The score config session of a multistage test. The routing score that selects step n is the raw
 * score of the items of the steps before it, as two digits.
 */
public class MSTScoreConfigSession extends ScoreConfigSession {

	private static final long serialVersionUID = 1L;

	public MSTScoreConfigSession(ScoreConfig scoreConfig) {
		super(scoreConfig);
	}

	/**
	 * Starts the session of a candidate on a delivery template.
	 *
	 * @param deliveryTemplateId the delivery template
	 * @param augIds the assembler unit groups of the template
	 * @param candidateId the candidate
	 */
	public MSTScoreSession startSession(String deliveryTemplateId, List<?> augIds, String candidateId) {
		return new Session(scoreConfig, candidateId);
	}

	private static class Session extends AbstractScoreSession implements MSTScoreSession {

		private static final long serialVersionUID = 1L;
		private final MSTSessionState state = new MSTSessionState();
		private DeliveryStep current;

		Session(ScoreConfig scoreConfig, String candidateId) {
			super(scoreConfig, candidateId);
		}

		@Override
		public void startDeliveringTestStep(int stepNum, List<AuParam> auParams) throws FieldScoringException {
			current = new DeliveryStep(stepNum, auParams);
			state.getDeliverySteps().put(stepNum, current);
		}

		@Override
		public void finishDeliveringTestStep() throws FieldScoringException {
			if (current == null) {
				throw new FieldScoringException("No delivery step started");
			}
			current.setFinished(true);
		}

		@Override
		public FieldItemScore calculateItemScore(String itemId, List<String> responses,
				FieldScoringEditCode editCode) throws FieldScoringException {
			if (current != null && !current.getItemIds().contains(itemId)) {
				current.getItemIds().add(itemId);
			}
			return super.calculateItemScore(itemId, responses, editCode);
		}

		@Override
		public String calculateRoutingScore(int stepNum) throws FieldScoringException {
			return getRoutingScore(stepNum).getScoreValue();
		}

		@Override
		public FieldTestScore getRoutingScore(int stepNum) throws FieldScoringException {
			List<String> itemIds = new ArrayList<String>();
			for (DeliveryStep step : state.getDeliverySteps().values()) {
				if (step.getStepNum() < stepNum) {
					itemIds.addAll(step.getItemIds());
				}
			}
			BigDecimal raw = rawScore(itemIds);
			return new FieldTestScore("ROUTING", String.valueOf(stepNum), String.format("%02d", raw.intValue()));
		}

		@Override
		public List<String> retrievePossibleRoutingScoreValues(int stepNum) {
			return scoreConfig.getRoutingScoreValues().get(stepNum);
		}

		@SuppressWarnings("unchecked")
		@Override
		public <T extends SessionState> T getSessionState() {
			return (T) state;
		}
	}
}
