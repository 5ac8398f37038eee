package org.synorel.ibt.delivery.common.font;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Font;

import org.junit.jupiter.api.Test;

/**
 * The views take every font from FontLoader: Arial, Verdana and Century Gothic in four styles,
 * from the files shipped under /resource/font/ibtview/.
 */
class FontLoaderTest {

    private static String face(Font font) {
        String name = font.getFontName();
        boolean bold = name.contains("Bold");
        boolean italic = name.contains("Italic") || name.contains("Oblique");
        return (bold ? "bold" : "") + (italic ? "italic" : "") + (bold || italic ? "" : "plain");
    }

    @Test
    void eachStyleComesFromItsOwnShippedFace() {
        FontLoader.FontAvailable[] families = { FontLoader.ARIAL, FontLoader.VERDANA, FontLoader.CENTURY_GOTHIC };
        for (FontLoader.FontAvailable family : families) {
            Font plain = FontLoader.getFont(family, Font.PLAIN, 16);
            assertEquals("plain", face(plain));
            assertEquals(16, plain.getSize());
            assertEquals("bold", face(FontLoader.getFont(family, Font.BOLD, 16)));
            assertEquals("italic", face(FontLoader.getFont(family, Font.ITALIC, 16)));
            assertEquals("bolditalic", face(FontLoader.getFont(family, Font.BOLD | Font.ITALIC, 16)));
        }
    }

    @Test
    void fontNamesResolveToTheSameFaces() {
        assertEquals(FontLoader.getFont(FontLoader.ARIAL, Font.PLAIN, 12).getFontName(),
                FontLoader.getFont("ArialMT", Font.PLAIN, 12).getFontName());
        assertEquals("bold", face(FontLoader.getFont("Arial Bold", Font.BOLD, 12)));
        assertThrows(IllegalArgumentException.class, () -> FontLoader.getFont("Wingdings", Font.PLAIN, 12));
    }
}
