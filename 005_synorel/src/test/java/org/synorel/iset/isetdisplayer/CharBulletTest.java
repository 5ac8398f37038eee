package org.synorel.iset.isetdisplayer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CharBulletTest {

	@Test
	void romanNumerals() {
		assertEquals("i", CharBullet.toRoman(1));
		assertEquals("iv", CharBullet.toRoman(4));
		assertEquals("ix", CharBullet.toRoman(9));
		assertEquals("xiv", CharBullet.toRoman(14));
		assertEquals("mcmxc", CharBullet.toRoman(1990));
		assertEquals("0", CharBullet.toRoman(0));
	}

	@Test
	void letters() {
		assertEquals("a", CharBullet.toLetters(1));
		assertEquals("z", CharBullet.toLetters(26));
		assertEquals("aa", CharBullet.toLetters(27));
		assertEquals("ab", CharBullet.toLetters(28));
	}

	@Test
	void labelsWithPunctuation() {
		CharBullet bullet = new CharBullet();
		bullet.setType(CharBullet.ROMAN);
		bullet.formatLabel(3, 10005, true);
		assertEquals("(III)", bullet.getLabel());

		bullet.setType(CharBullet.ALPHABETIC);
		bullet.formatLabel(2, 10003, false);
		assertEquals("b)", bullet.getLabel());

		bullet.setType(CharBullet.NUMERIC);
		bullet.formatLabel(12, 13028, false);
		assertEquals("12.", bullet.getLabel());
		bullet.formatLabel(7, 10001, false);
		assertEquals("[7]", bullet.getLabel());
	}
}
