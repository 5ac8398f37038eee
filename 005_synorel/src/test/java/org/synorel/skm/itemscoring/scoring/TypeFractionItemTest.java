package org.synorel.skm.itemscoring.scoring;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.synorel.skm.itemcache.ScoringKeysImpl;
import org.synorel.skm.itemscoring.ItemScore;
import org.synorel.skm.itemscoring.ScoringResponse;
import org.synorel.skm.itemscoring.impl.ItemScoringImplTCS;

class TypeFractionItemTest {

	/** Keys of a match-to-key fraction item (class 3, type 7) with the one key "1/2". */
	private static ScoringKeysImpl keys(boolean byValue) throws Exception {
		ScoringKeysImpl keys = new ScoringKeysImpl("12345678001");
		keys.setResponseClass(3);
		keys.setResponseType(7);
		keys.setKeySetCount(1);
		keys.setKeysetWeightFlag(false);
		keys.setEquivilentValueFlag(byValue);
		keys.setScoreMethod(0);
		keys.setRightWeight(1.0);
		keys.setWrongWeight(0.0);
		Vector<String> members = new Vector<String>();
		members.add("1/2");
		keys.addKeySet(1.0, "N", members);
		return keys;
	}

	private static ItemScore score(String answer, ScoringKeysImpl keys) throws Exception {
		return new ItemScoringImplTCS().scoreItem(new ScoringResponse() {
			public int getResponseCount() {
				return 1;
			}

			public String getResponse(int ix) {
				return answer;
			}
		}, keys);
	}

	@Test
	void validAnswerWithCommaOrDoubledSlashIsScoredAsValidated() throws Exception {
		ItemScore right = score("1,000/2000", keys(true));
		assertEquals(1.0, right.getScore());
		assertEquals(1, right.getEditCode());
		assertEquals(1, score("1//2", keys(false)).getEditCode());
	}
}
