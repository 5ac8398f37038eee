package org.synorel.ibt.plugin.client;

import java.io.OutputStream;

/**
 * Data Services.
 */
public interface DataServices {

    /**
     * The output data.
     */
    public static interface DataOutput {

        /**
         * Get the data ID of this output.
         *
         * @return the data ID
         */
        public Object getDataId();

        /**
         * Get the output stream to write to.
         *
         * @return the output stream
         */
        public OutputStream getOutputStream();
    }

    /**
     * Get the data associated with the specified ID.
     *
     * @param dataId data ID
     * @return the binary data
     */
    public byte[] getData( String dataId );

    /**
     * Open a data output.
     *
     * @param format the data format in the output stream
     * @return the data output
     */
    public DataOutput openDataOutput( DataFormat format );
}
