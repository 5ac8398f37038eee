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

/**
 * Stores values as serialized objects that are then compressed, so only Serializable objects can
 * go in.
 */
public class CompressedFileHashtable<K, V> extends FileHashtable<K, V>{
	
	private final static Logger logger = LoggerFactory.getLogger(CompressedFileHashtable.class);
	
	/**
	 * -1 means the ratio has not been read yet. It is resolved on the first uncompress and kept
	 * for the life of the instance.
	 */
	private int compressRatio = -1;
	/**
	 * Creates a new CompressedFileHashtable
	 * 
	 * @param f Path/filename used to back this Hashtable in memory
	 * 
	 * @throws IOException On IO failure
	 */
	public CompressedFileHashtable(File f) throws IOException
	{
		super(f);
	}
	
	/**
	 * Helper method to convert an Object to a compressed byte array. If the object has a
	 * non-Serializable field, it will throw an exception.
	 * 
	 * @param obj Object to convert to byte[]
	 * @return byte[] containing obj
	 */
	protected byte [] serialize(Object obj)
	{
		try
		{
			ByteArrayOutputStream bastream = new ByteArrayOutputStream();
			ObjectOutputStream objstream = new ObjectOutputStream(bastream);
			objstream.writeObject(obj);
			objstream.close();
			bastream.close();
			// The stream must be closed first so the serialized bytes are complete before they are
			// compressed.
			return ServerUtility.compressData(bastream.toByteArray());
		}
		catch (Exception e)
		{
			throw new RuntimeException("Failed to serialize object", e);
		}
	}

	/**
	 * Helper method to convert a compressed byte array back to an Object.
	 * 
	 * @param data compressed byte[] to convert
	 * @return the Object contained in data
	 */
	protected Object deserialize(byte [] data)
	{
		try
		{	
			
			ByteArrayInputStream bastream = new ByteArrayInputStream(uncompressData(data));
			ObjectInputStream objstream = new ObjectInputStream(bastream);
			Object obj = objstream.readObject();
			objstream.close();
			bastream.close();
			return obj;
		}
		catch (Exception e)
		{
			throw new RuntimeException("Failed to deserialize object", e);
		}
	}

	// The output buffer is sized as the input length times the compress ratio.
	private byte[] uncompressData(byte[] data) 
	{
		// The ratio is read once, from the "ibt.pbo.compressRatio" entry of the properties object
		// stored under "ibt.server.properties", and defaults to 25. A non-numeric value throws
		// NumberFormatException.
		if(compressRatio ==0 || compressRatio == -1){
			compressRatio = 25;
			Properties props = (Properties) System.getProperties().get("ibt.server.properties");
			
			if(props !=null && props.get("ibt.pbo.compressRatio")!=null){
				compressRatio = Integer.parseInt((String)props.get("ibt.pbo.compressRatio"));
				logger.debug("CompressedFileHashtable: compressing ratio is set to {} using property",compressRatio);
			}else{
				logger.debug("CompressedFileHashtable: compressing ratio is set to default {}",compressRatio);
			}
		}
		try{
			// The output buffer is input length times ratio; for example 1000 bytes at ratio 25
			// gives room for 25000. Inflate is repeated until the stream is finished, so larger
			// data is collected in several passes.
			byte[] buffer = new byte[ data.length * compressRatio];
	        Inflater decompresser = new Inflater();
	        decompresser.setInput(data);
	        ByteArrayOutputStream out = new ByteArrayOutputStream();
	        while(!decompresser.finished()){
	        	int n = decompresser.inflate(buffer);
	        	if(n == 0 && (decompresser.needsInput() || decompresser.needsDictionary())){
	        		break;
	        	}
	        	out.write(buffer, 0, n);
	        }
	        int len = out.size();
	        decompresser.end();
	        // Returns null when nothing is inflated, and the ObjectInputStream constructor then
	        // fails.
	        byte[] b = null;
	        if(len >0){
	        	b = out.toByteArray();
	        }
	        return b;
			
		}catch(Exception e){
			throw new RuntimeException("Failed to uncompress object", e);
		}
		
		
	}

}
