package org.synorel.skm.oasys.service.fieldscoring;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * The score of one item and its edit code.
 */
public class FieldItemScore implements Serializable {

	private static final long serialVersionUID = 1L;
	private final int editCode;
	private final BigDecimal score;

	public FieldItemScore(int editCode, BigDecimal score) {
		this.editCode = editCode;
		this.score = score;
	}

	public int getEditCode() {
		return editCode;
	}

	public BigDecimal getScore() {
		return score;
	}
}
