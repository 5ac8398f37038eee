package org.synorel.ibt.delivery.common.font;

import java.awt.Font;
import java.util.Locale;

import org.synorel.ibt.plugin.client.FontNotFoundException;
import org.synorel.util.classutil.ClassUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Font Loader class and constants.
 */
public final class FontLoader {
  private static final Logger LOGGER = LoggerFactory.getLogger(FontLoader.class);
  /**
   * Both arrays are sized to match the 28 FontAvailable constants below; adding a constant without
   * raising this size makes class initialization fail with an ArrayIndexOutOfBoundsException.
   */
  private static final FontAvailable[] FONTS_AVAILABLE = new FontAvailable[28];
  private static final Font[] LOADED_FONTS = new Font[28];
  /**
   * Must be declared before the constants, since each FontAvailable constructor reads and
   * increments it during static initialization.
   */
  private static int fontCount = 0;
  public static final String FONT_LOCATION = "/resource/font/ibtview/";

  //Latin Fonts
  public static final FontAvailable ARIAL = new FontAvailable("Arial", "arial.ttf");
  public static final FontAvailable ARIAL_BLACK = new FontAvailable("ArialBlack", "ariblk.ttf");
  public static final FontAvailable ARIAL_BOLD = new FontAvailable("Arial Bold", "arialbd.ttf");
  public static final FontAvailable ARIAL_BOLD_ITALIC = new FontAvailable("Arial Bold Italic", "arialbi.ttf");
  static final FontAvailable ARIAL_ITALIC = new FontAvailable("Arial Italic", "ariali.ttf");
  public static final FontAvailable ARIAL_COMIC_SANS_SERIF = new FontAvailable("ComicSansSerif", "comic.ttf");
  public static final FontAvailable COURIER = new FontAvailable("Courier", "cour.ttf");
  public static final FontAvailable GEORGIA = new FontAvailable("Georgia", "georgia.ttf");
  public static final FontAvailable IMPACT = new FontAvailable("Impact", "impact.ttf");
  public static final FontAvailable TIMES_NEW_ROMAN = new FontAvailable("Times New Roman", "times.ttf");
  public static final FontAvailable TIMES_NEW_ROMAN_BOLD = new FontAvailable("Times New Roman Bold", "timesbd.ttf");
  public static final FontAvailable TIMES_NEW_ROMAN_BOLD_ITALIC =
        new FontAvailable("Times New Roman Bold Italic", "timesbi.ttf");
  public static final FontAvailable TIMES_NEW_ROMAN_ITALIC = new FontAvailable("Times New Roman Italic", "timesi.ttf");
  public static final FontAvailable TREBUCHET = new FontAvailable("Trebuchet", "trebuc.ttf");
  public static final FontAvailable VERDANA = new FontAvailable("Verdana", "verdana.ttf");
  public static final FontAvailable VERDANA_BOLD = new FontAvailable("Verdana Bold", "verdanab.ttf");
  public static final FontAvailable VERDANA_ITALIC = new FontAvailable("Verdana Italic", "verdanai.ttf");
  public static final FontAvailable VERDANA_BOLD_ITALIC = new FontAvailable("Verdana Bold Italic", "verdanaz.ttf");


  // Chinese and Japanese
  public static final FontAvailable SIMSUN = new FontAvailable("SimSun", null);
  public static final FontAvailable MSGOTHIC = new FontAvailable("MSGothic", null);
  public static final FontAvailable MSMINCHO = new FontAvailable("MSMincho", null);

  public static final FontAvailable CENTURY_GOTHIC = new FontAvailable("Century Gothic", "gothic.ttf");
  public static final FontAvailable CENTURY_GOTHIC_BOLD = new FontAvailable("Century Gothic Bold", "gothicb.ttf");
  public static final FontAvailable CENTURY_GOTHIC_ITALIC = new FontAvailable("Century Gothic Italic", "gothici.ttf");
  public static final FontAvailable CENTURY_GOTHIC_BOLD_ITALIC =
        new FontAvailable("Century Gothic Bold Italic", "gothicbi.ttf");
  public static final FontAvailable COURIER_BOLD_ITALIC 
        = new FontAvailable("Courier Bold Italic", "courbi.ttf");
  public static final FontAvailable COURIER_ITALIC = new FontAvailable("Courier Italic", "couri.ttf");
  public static final FontAvailable COURIER_BOLD = new FontAvailable("Courier Bold", "courbd.ttf");

  /**
   * Contains the name and location of a given available font.
   */
  public static class FontAvailable {
    private final String name;
    private final String fileName;
    private final int index;

    /**
     * FontAvailable Constructor.
     * @param name The name to register the font under.
     * @param loc The location of the file to use to load the font.
     */
    private FontAvailable(String name, String loc) {
      this.name = name;
      this.fileName = loc;
      // The index is the declaration order of the constant, so ARIAL is 0 and COURIER_BOLD is 27;
      // LOADED_FONTS uses the same slot.
      this.index = fontCount;
      FONTS_AVAILABLE[this.index] = this;
      fontCount++;
    }

    /**
     * The name of the font.
     */
    private String getName() {
      return name;
    }

    /**
     * The location of the font file, if needed.
     */
    private String getFileName() {
      return fileName;
    }

    /**
     * The array index of the font.
     */
    private int getIndex() {
      return index;
    }
  }

  /**
   * Gets the font we can use.
   *
   * @param name name of the font.
   * @return font name.
   * @exception IllegalArgumentException illegal exception
   */
  public static FontAvailable getFontAvailable(String name) throws IllegalArgumentException {
    try {

      // Scans all 28 slots; a null name never matches and ends in the IllegalArgumentException
      // below.
      for (int i = 0; i < FONTS_AVAILABLE.length; i++) {
        if (FONTS_AVAILABLE[i].getName().equals(name)) return FONTS_AVAILABLE[i];
      }
    } catch (Exception e) {
      // Any failure during the scan is only logged, so the caller still receives the
      // IllegalArgumentException.
      LOGGER.error("ERROR:Error while getting font:{}", e.getMessage(), e);
    }
    throw new IllegalArgumentException("Failed to find font " + name);
  }

  /**
   * Loads a font for use.
   * @param font - the FontAvailable service to use
   */
  public static void registerFont(FontAvailable font) {
    // Double-checked locking: the unsynchronized check skips the lock once a font is loaded, and
    // the second check inside the lock stops two threads from both loading the same slot.
    if (LOADED_FONTS[font.getIndex()] == null) {
      synchronized (LOADED_FONTS) {
        Font fontFile = null;
        if (LOADED_FONTS[font.getIndex()] == null) {
          try {
            if (font.getFileName() != null) {
              fontFile = ClassUtil.loadFont(FONT_LOCATION + font.getFileName());
              LOADED_FONTS[font.getIndex()] = fontFile;
            } else {
              // The registered names have no space, so they are mapped to the system family names
              // "MS Gothic" and "MS Mincho".
              if (font.name.equalsIgnoreCase("msgothic")) {
                fontFile = new Font("MS Gothic", Font.PLAIN, 12);
              } else if (font.name.equalsIgnoreCase("msmincho")) {
                fontFile = new Font("MS Mincho", Font.PLAIN, 12);
              } else {
                fontFile = new Font(font.name, Font.PLAIN, 12);
              }
              LOADED_FONTS[font.getIndex()] = fontFile;
            }
          } catch (Exception e) {
            // Load failures are rethrown unchecked, so getFont callers see a RuntimeException
            // rather than a checked exception.
            throw new RuntimeException("Could not load " + font.getName() + "font", e);
          }
        }
      }
    }
  }

  /**
   * Loads a font and returns it in a specified style and size.
   * @param font - the FontAvailable service to use
   * @param style - the Plain/Bold/Italic style to use
   * @param size - the size, in points, to use
   * @return A Font object in the specified Style and point size
   */
  public static Font getFont(FontAvailable font, int style, int size) {
    // Registration must come first, because deriveETSFont reads LOADED_FONTS directly and would
    // hit a null entry otherwise.
    registerFont(font);
    return deriveETSFont(font, style, size);
  }

  /**
   * Generates a ceFont with the specified TTF file loaded as a base.
   * @param font - the TTF font to use
   * @param style - the ceFont style to use (bold/ital/plain)
   * @param size - the point size to use
   * @return a new ceFont
   */
  public static Font deriveETSFont(FontAvailable font, int style, int size) {
    // For families that have separate style files, the matching styled file replaces the base font
    // so a real bold or italic face is used instead of a synthesized one; other fonts are styled
    // by deriveFont alone.
    if (font == TIMES_NEW_ROMAN) {
      switch (style) {
        case Font.BOLD:
          font = FontLoader.getFontAvailable(TIMES_NEW_ROMAN_BOLD.getName());
          FontLoader.registerFont(font);
          break;
        case Font.BOLD | Font.ITALIC:
          font = FontLoader.getFontAvailable(TIMES_NEW_ROMAN_BOLD_ITALIC.getName());
          FontLoader.registerFont(font);
          break;
        case Font.ITALIC:
          font = FontLoader.getFontAvailable(TIMES_NEW_ROMAN_ITALIC.getName());
          FontLoader.registerFont(font);
          break;
        default:
          break;
      }
    }
    if (font == ARIAL) {
      switch (style) {
        case Font.BOLD:
          font = FontLoader.getFontAvailable(ARIAL_BOLD.getName());
          FontLoader.registerFont(font);
          break;
        case Font.BOLD | Font.ITALIC:
          font = FontLoader.getFontAvailable(ARIAL_BOLD_ITALIC.getName());
          FontLoader.registerFont(font);
          break;
        case Font.ITALIC:
          font = FontLoader.getFontAvailable(ARIAL_ITALIC.getName());
          FontLoader.registerFont(font);
          break;
        default:
          break;
      }
    }
    if (font == CENTURY_GOTHIC) {
      switch (style) {
        case Font.BOLD:
          font = FontLoader.getFontAvailable(CENTURY_GOTHIC_BOLD.getName());
          FontLoader.registerFont(font);
          break;
        case Font.BOLD | Font.ITALIC:
          font = FontLoader.getFontAvailable(CENTURY_GOTHIC_BOLD_ITALIC.getName());
          FontLoader.registerFont(font);
          break;
        case Font.ITALIC:
          font = FontLoader.getFontAvailable(CENTURY_GOTHIC_ITALIC.getName());
          FontLoader.registerFont(font);
          break;
        default:
          break;
      }
    }

    if (font == VERDANA) {
      switch (style) {
        case Font.BOLD:
          font = FontLoader.getFontAvailable(VERDANA_BOLD.getName());
          FontLoader.registerFont(font);
          break;
        case Font.BOLD | Font.ITALIC:
          font = FontLoader.getFontAvailable(VERDANA_BOLD_ITALIC.getName());
          FontLoader.registerFont(font);
          break;
        case Font.ITALIC:
          font = FontLoader.getFontAvailable(VERDANA_ITALIC.getName());
          FontLoader.registerFont(font);
          break;
        default:
          break;
      }
    }

    if (font == COURIER) {
      switch (style) {
        case Font.BOLD:
          font = FontLoader.getFontAvailable(COURIER_BOLD.getName());
          FontLoader.registerFont(font);
          break;
        case Font.BOLD | Font.ITALIC:
          font = FontLoader.getFontAvailable(COURIER_BOLD_ITALIC.getName());
          FontLoader.registerFont(font);
          break;
        case Font.ITALIC:
          font = FontLoader.getFontAvailable(COURIER_ITALIC.getName());
          FontLoader.registerFont(font);
          break;
        default:
          break;
      }
    }

    // Only the families switched above are registered here, so a font passed in directly must
    // already be registered or this throws a NullPointerException.
    return LOADED_FONTS[font.getIndex()].deriveFont(style, size);
  }

  /**
   * Loads a font and returns it in a specified style and size.
   * @param fontName - the FontAvailable service to use
   * @param style - the Plain/Bold/Italic style to use
   * @param size - the size, in points, to use
   * @return A Font object in the specified Style and point size
   * @throws IllegalArgumentException if failed to find font by name
   */
  public static Font getFont(String fontName, int style, int size) throws IllegalArgumentException {
    String formattedName;
    // PostScript-style names are rewritten to the registered names, for example "ArialMT" becomes
    // "Arial", before the lookup.
    if (fontName.contains("ArialMT")) {
      formattedName = fontName.replaceAll("ArialMT", "Arial");
    } else if (fontName.contains("TimesNewRomanPSMT")) {
      formattedName = fontName.replaceAll("TimesNewRomanPSMT", "Times New Roman");
    } else {
      formattedName = fontName;
    }
    // Throws IllegalArgumentException when the rewritten name matches no registered font.
    FontAvailable font = getFontAvailable(formattedName);
    return getFont(font, style, size);
  }

  /**
   * Checks for optional fonts that are needed based on locale.
   * @param locale the selected locale
   */
  public static void isLocaleFontAvailable(Locale locale) throws FontNotFoundException {
    Font checkFont = null;
    if (locale.equals(Locale.TRADITIONAL_CHINESE)) {
      checkFont = new Font("SimSun", Font.PLAIN, 12);
      // AWT falls back to another family when the requested one is not installed, so a family
      // mismatch means the font is missing.
      if (!checkFont.getFamily(Locale.ENGLISH).equals("SimSun")) {
        throw new FontNotFoundException("Locale.TRADITIONAL_CHINESE selected, "
              + "but could not find SimSun font.");
      }
    } else if (locale.equals(Locale.SIMPLIFIED_CHINESE)) {
      checkFont = new Font("SimSun", Font.PLAIN, 12);
      if (!checkFont.getFamily(Locale.ENGLISH).equals("SimSun")) {
        throw new FontNotFoundException("Locale.SIMPLIFIED_CHINESE selected, "
              + "but could not find SimSun font.");
      }
    } else if (locale.equals(Locale.JAPANESE)) {
      //Need to check both MS Mincho and MS Gothic
      checkFont = new Font("MS Mincho", Font.PLAIN, 12);
      if (!checkFont.getFamily(Locale.ENGLISH).equals("MS Mincho")) {
        throw new FontNotFoundException("Locale.JAPANESE selected, "
              + "but could not find MS Mincho font.");
      }
      checkFont = new Font("MS Gothic", Font.PLAIN, 12);
      if (!checkFont.getFamily(Locale.ENGLISH).equals("MS Gothic")) {
        throw new FontNotFoundException("Locale.JAPANESE selected, "
              + "but could not find MS Gothic font.");
      }       
    } else {
      // Any other locale is reported as unsupported, even a locale that would need no extra fonts.
      throw new FontNotFoundException("Supported Locales: Locale.TRADITIONAL_CHINESE, "
          + "Locale.SIMPLIFIED_CHINESE, Locale.JAPANESE");
    }
  }

  /**
   * Returns a MS Word correct font size.
   * @param fontSize font size
   * @return the correct font size to use
   */
  public static int getMSWordFontSize(float fontSize) {
    // Converts points to pixels at 96 DPI and truncates, so 12f becomes 16 and 10f becomes 13.
    return (int) (fontSize * (96f / 72f));
  }
}
