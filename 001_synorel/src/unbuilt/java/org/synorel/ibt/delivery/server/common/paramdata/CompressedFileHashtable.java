/*
 * Stores values in a file-backed hashtable as compressed Java serialization bytes. serialize
 * writes an object with ObjectOutputStream and passes the bytes to ServerUtility.compressData;
 * deserialize inflates them with java.util.zip.Inflater and reads the object back, so stored bytes
 * must be in a form Inflater accepts. The inflate buffer size depends on compressRatio, read
 * lazily from server properties on the first uncompress call and kept for later calls.
 */
package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Properties;
import java.util.zip.Inflater;

import org.synorel.ibt.cf.common.util.FileHashtable;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompressedFileHashtable<K, V> extends FileHashtable<K, V> {

    private static final Logger LOG = LoggerFactory.getLogger(CompressedFileHashtable.class);
    private int compressRatio = -1;

    public CompressedFileHashtable(File file) throws IOException {
        super(file);
    }

    protected byte[] serialize(Object obj) {
        try {
            ByteArrayOutputStream bufStream = new ByteArrayOutputStream();
            ObjectOutputStream objOut = new ObjectOutputStream(bufStream);
            objOut.writeObject(obj);
            // Closing before toByteArray flushes data the object stream still buffers; reading the
            // array first could give a truncated stream.
            objOut.close();
            bufStream.close();
            
            return ServerUtility.compressData(bufStream.toByteArray());
        }
        catch (Exception e) {
            // Any failure, including a value that is not Serializable, surfaces as an unchecked
            // RuntimeException carrying the cause.
            throw new RuntimeException("Failed to serialize object", e);
        }
        
    }

    protected Object deserialize(byte[] buf) {
        try {
            ByteArrayInputStream bufIn = new ByteArrayInputStream(uncompress(buf));
            ObjectInputStream oIn = new ObjectInputStream(bufIn);
            Object obj = oIn.readObject();
            oIn.close();
            bufIn.close();
            
            return obj;
        }
        catch (Exception e) {
            throw new RuntimeException("Failed to deserialize object", e);
        }
    }

    private byte[] uncompress(byte[] data)
    {
        // -1 marks the ratio as not yet loaded; 0 is also treated as unset, so the properties are
        // consulted again on a later call.
        if (compressRatio == 0 || compressRatio == -1)
        {    
            compressRatio = 25; // Default value
            Properties properties = (Properties) System.getProperties().get("ibt.server.properties");
            if (properties != null && properties.get("ibt.pbo.compressRatio") != null)
            {
                // A non-numeric value throws NumberFormatException here, outside the try below, so
                // this method does not catch it.
                compressRatio = Integer.parseInt((String) properties.get("ibt.pbo.compressRatio"));

                LOG.debug("CompressedFileHashtable: compressing ratio is set to {} using property", compressRatio);
            }
            else
            {
                LOG.debug("CompressedFileHashtable: compressing ratio is set to default {}", compressRatio);
            }
        }
        
        try
        {
            // The output buffer is the compressed length times the ratio, for example 1,000 bytes
            // at ratio 25 gives 25,000 bytes. Inflate is called repeatedly with this buffer until
            // the stream is finished, so data that expanded more than the ratio is read whole.
            byte[] uncompressed = new byte[data.length * compressRatio];
            Inflater inf = new Inflater();
            inf.setInput(data);
            ByteArrayOutputStream inflated = new ByteArrayOutputStream();
            while (!inf.finished()) {
                int n = inf.inflate(uncompressed);
                // With no bytes produced and the inflater waiting for more input or a preset
                // dictionary, further calls cannot progress, so the loop stops on truncated or
                // dictionary data instead of spinning.
                if (n == 0 && (inf.needsInput() || inf.needsDictionary())) {
                    break;
                }
                inflated.write(uncompressed, 0, n);
            }
            inf.end();
            int actual = inflated.size();
            uncompressed = inflated.toByteArray();
            byte[] unCompressedData = null;
            // An empty result gives null, which makes the ByteArrayInputStream in deserialize
            // throw; that is caught there and rethrown as a RuntimeException.
            if (actual > 0) {
                unCompressedData = new byte[actual];
                System.arraycopy(uncompressed, 0, unCompressedData, 0, actual);
            }
            
            return unCompressedData;
        }
        catch (Exception e)
        {
            throw new RuntimeException("Failed to uncompress object", e);
        }
    }
}
