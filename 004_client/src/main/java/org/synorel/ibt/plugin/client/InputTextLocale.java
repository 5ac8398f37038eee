package org.synorel.ibt.plugin.client;

/**
 * The constants for the locale of the input text.
 */
public final class InputTextLocale extends ConstantObject {

    /**
     * The US Locale.
     */
    public static final InputTextLocale US = new InputTextLocale( "US" );

    /**
     * The Chinese Locale.
     */
    public static final InputTextLocale CHINESE = new InputTextLocale( "CHINESE" );

    /**
     * The Japanese Locale.
     */
    public static final InputTextLocale JAPANESE = new InputTextLocale( "JAPANESE" );

    /**
     * The Spanish Locale.
     */
    public static final InputTextLocale SPANISH = new InputTextLocale( "SPANISH" );

    /**
     * The French Locale.
     */
    public static final InputTextLocale FRENCH = new InputTextLocale( "FRENCH" );

    /**
     * The German Locale.
     */
    public static final InputTextLocale GERMAN = new InputTextLocale( "GERMAN" );

    /**
     * The Russian Locale.
     */
    public static final InputTextLocale RUSSIAN = new InputTextLocale( "RUSSIAN" );

    /**
     * Private so the six constants are the only instances; equality goes through ConstantObject.
     */
    private InputTextLocale( String name ) {

        super( name );
    }
}
