package org.synorel.ibt2.ext.dto.acres;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Response of the ACRES essay scoring service: the scores and advisories of the essay, or an
 * error.
 */
public class GetAcresEssayScoreResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	private Error error;
	private Responses responses;

	/** The error of a failed request; null when the essay was scored. */
	public Error getError() {
		return error;
	}

	public void setError(Error error) {
		this.error = error;
	}

	public Responses getResponses() {
		return responses;
	}

	public void setResponses(Responses responses) {
		this.responses = responses;
	}

	/** The scores of the essay and the advisory codes raised on it. */
	public static class Responses implements Serializable {
		private static final long serialVersionUID = 1L;
		private List<String> advisories = new ArrayList<String>();
		private Scores scores;

		public List<String> getAdvisories() {
			return advisories;
		}

		public void setAdvisories(List<String> advisories) {
			this.advisories = advisories;
		}

		public Scores getScores() {
			return scores;
		}

		public void setScores(Scores scores) {
			this.scores = scores;
		}
	}

	/** The raw score and the raw score trimmed and rounded. */
	public static class Scores implements Serializable {
		private static final long serialVersionUID = 1L;
		private String raw;
		private String raw_trim_round;

		public String getRaw() {
			return raw;
		}

		public void setRaw(String raw) {
			this.raw = raw;
		}

		public String getRaw_trim_round() {
			return raw_trim_round;
		}

		public void setRaw_trim_round(String raw_trim_round) {
			this.raw_trim_round = raw_trim_round;
		}
	}

	/** An error code of the service and its message. */
	public static class Error implements Serializable {
		private static final long serialVersionUID = 1L;
		private double error_code;
		private String message;

		public double getError_code() {
			return error_code;
		}

		public void setError_code(double error_code) {
			this.error_code = error_code;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}
	}
}
