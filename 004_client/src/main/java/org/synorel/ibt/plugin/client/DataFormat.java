package org.synorel.ibt.plugin.client;

/**
 * The format for the data.
 */
public final class DataFormat extends ConstantObject {

    /**
     * The PCM format.
     */
    public static final DataFormat PCM = new DataFormat( "PCM" );

    /**
     * The VORBIS format.
     */
    public static final DataFormat VORBIS = new DataFormat( "VORBIS" );

    /**
     * The SPEEX format.
     */
    public static final DataFormat SPEEX = new DataFormat( "SPEEX" );

    /**
     * Private so the three constants are the only instances.
     */
    private DataFormat( String name ) {

        super( name );
    }
}
