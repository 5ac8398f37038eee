package org.synorel.ibt2.ext.eskm.client.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.synorel.ibt2.ext.eskm.client.response.dto.ScoreType;

/**
 * Part of the request of the eSKM essay combined score service (a QTI result report).
 */
public class OutcomesType implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<ScoreType> scoreOrGrade;

	public List<ScoreType> getScoreOrGrade() {
		if (scoreOrGrade == null) {
			scoreOrGrade = new ArrayList<>();
		}
		return scoreOrGrade;
	}

	public void setScoreOrGrade(List<ScoreType> scoreOrGrade) {
		this.scoreOrGrade = scoreOrGrade;
	}
}
