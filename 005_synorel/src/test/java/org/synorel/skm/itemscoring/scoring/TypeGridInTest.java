package org.synorel.skm.itemscoring.scoring;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.synorel.skm.itemcache.ScoringKeysImpl;
import org.synorel.skm.itemscoring.ItemScore;
import org.synorel.skm.itemscoring.ScoringResponse;
import org.synorel.skm.itemscoring.impl.ItemScoringImplSKM;

class TypeGridInTest {

	/** Keys of a type 50 grid-in item with one key, decimal or fraction required ("1" or "2"). */
	private static ScoringKeysImpl keys(String key, String decimalOrFraction) throws Exception {
		ScoringKeysImpl keys = new ScoringKeysImpl("12345678001");
		keys.setResponseClass(3);
		keys.setResponseType(50);
		keys.setKeySetCount(1);
		keys.setKeysetWeightFlag(false);
		keys.setEquivilentValueFlag(true);
		keys.setScoreMethod(0);
		keys.setRightWeight(1.0);
		keys.setOmitWeight(0.0);
		keys.setWrongWeight(0.0);
		keys.setResponseDecimalOrFraction(decimalOrFraction);
		keys.setRequiredNumberDecimalPlaces(2);
		Vector<String> members = new Vector<String>();
		members.add(key);
		keys.addKeySet(1.0, "N", members);
		return keys;
	}

	private static ItemScore score(String answer, ScoringKeysImpl keys) throws Exception {
		return new ItemScoringImplSKM().scoreItem(new ScoringResponse() {
			public int getResponseCount() {
				return 1;
			}

			public String getResponse(int ix) {
				return answer;
			}
		}, keys);
	}

	@Test
	void correctDecimalAnswerScoresRightWhenDecimalsAreRequired() throws Exception {
		ItemScore right = score("2.50", keys("2.50", "1"));
		assertEquals(1.0, right.getScore());
		assertEquals(1, right.getEditCode());
		assertEquals(95, score("5/2", keys("2.50", "1")).getEditCode());
		assertEquals(95, score("0.5", keys("1/2", "2")).getEditCode());
	}
}
