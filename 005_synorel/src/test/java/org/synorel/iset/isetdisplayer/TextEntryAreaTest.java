package org.synorel.iset.isetdisplayer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class TextEntryAreaTest {

	@Test
	public void caretStaysAfterCharTypedInTheMiddle() throws Exception {
		TextEntryArea field = new TextEntryArea(10);
		field.setName("ResponseEntry1");
		field.setResponse("abcd");
		field.setCaretPosition(2);

		// The listener answers a keystroke by setting the new text back through setResponse.
		field.setResponse(field.processChar('x'));

		assertEquals("abxcd", field.getText());
		assertEquals(3, field.getCaretPosition());
	}
}
