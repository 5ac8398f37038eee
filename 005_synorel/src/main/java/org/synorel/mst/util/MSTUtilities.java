/*
 * Static helpers shared across the program. They cover Java-serialization round trips (deep copy,
 * object to bytes and back), weighted random choice over WeightedIF items, Deflater compression,
 * time-zone shifting and formatting of millisecond timestamps, and heap logging. Every helper with
 * a failure path logs the failure and returns null instead of throwing. The serialization helpers
 * need every object in the graph to be Serializable.
 */
package org.synorel.mst.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.zip.Deflater;

import javax.xml.datatype.XMLGregorianCalendar;

import org.synorel.mst.cache.WeightedIF;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MSTUtilities
{
    private final static Logger Log = LoggerFactory.getLogger(MSTUtilities.class);
    /**
     * Equals 24 × 60 × 60 × 1000 milliseconds.
     */
    public static long ONE_DAY_MILLISECOND = 86400000;
    
    /**
     * Makes a deep copy by writing the object graph to bytes and reading it back, so the result
     * shares no mutable references with the source. A non-serializable member makes it log the
     * failure and return null.
     */
    public static Object clone(Serializable cloneSource)
    {
        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(cloneSource);
            out.close();
            
            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
            ObjectInputStream is = new ObjectInputStream(bis);
            Object result = is.readObject();
            is.close();
    
            return result;
        }
        catch(Exception ex)
        {
            Log.error("Unable to clone: {}", cloneSource, ex);
            return null;
        }
    }
    
    /**
     * Select data based on exposure rate
     * @param dataList the data list
     * @return the selected data
     */    
    public static WeightedIF randomSelection(List<? extends WeightedIF> dataList)
    {
        if (dataList == null || dataList.size() == 0)
        {
            return null;
        }
        else
        {
            Random rg = new Random();
            double range = 0;
            
            for (WeightedIF data: dataList)
            {
                range += data.getWeight();
            }
            
            double random = rg.nextDouble();
            double r = 0;
            
            for (WeightedIF data: dataList)
            {
                if (random >= r && random < r + (data.getWeight()/range))
                {
                    return data;
                }
                
                r += data.getWeight()/range;
            }
            
            // This is reached when no slice matched. For example, when all weights are zero, each
            // slice bound becomes NaN and every comparison is false.
            return null;            
        }
    }
    
    /**
     * Compresses the input with a default Deflater, producing the zlib format. A buffer of the
     * input length plus 20 bytes is reused as the chunk size until the deflater finishes. The
     * output is then copied into an exactly sized array, or null if it is empty.
     */
    public static byte[] compressData(byte[] data)
    {
        try
        {
            byte[] buffer = new byte[data.length + 20];
            Deflater def = new Deflater();
            def.setInput(data);
            def.finish();
            ByteArrayOutputStream baos = new ByteArrayOutputStream(buffer.length);
            while (!def.finished())
            {
                baos.write(buffer, 0, def.deflate(buffer));
            }
            def.end();
            buffer = baos.toByteArray();
            int actual = buffer.length;
            
            byte[] compressedData = null;
            
            if (actual > 0)
            {
                compressedData = new byte[actual];
                System.arraycopy(buffer, 0, compressedData, 0, actual);
            }
        
            return compressedData;
        }
        catch (Exception ex)
        {
            Log.error("Error while compressing", ex);
            return null;
        }
    }

    /**
     * Returns the Java-serialized bytes of obj. On failure it logs a message without the exception
     * and returns null.
     */
    public static byte[] convertObjectToByte(Object obj)
    {
        try
        {
            ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(byteArray);
            out.writeObject(obj);
            return byteArray.toByteArray();
        }
        catch(Exception ex)
        {
            Log.error("Error while convert object to byte array");
            return null;
        }
    }
    
    /**
     * Reverses convertObjectToByte. Incompatible class versions are logged separately from other
     * read failures, and both cases return null.
     */
    public static Object convertByteToObject(byte[] byteArray)
    {
        try
        {
            return new ObjectInputStream(new ByteArrayInputStream(byteArray)).readObject();
        }
        catch (InvalidClassException ex)
        {
            Log.error("Invalid serialized object", ex);
            return null;
        }
        catch(Exception ex)
        {
            Log.error("Error while convert byte array to object", ex);
            return null;
        }
    }

    /**
     * Shifts the instant by the default zone's raw offset, plus its DST offset when that instant
     * falls in daylight time. For example, a zone at +1 hour during DST adds 3,600,000 + 3,600,000
     * = 7,200,000 ms.
     */
    public static Timestamp convertTimestamp(XMLGregorianCalendar date)
    {
        GregorianCalendar g = date.toGregorianCalendar();
        
        Calendar calendar= Calendar.getInstance();
        calendar.setTimeInMillis(g.getTime().getTime());
       
        long zoneDiff = calendar.get(Calendar.ZONE_OFFSET);
        long timeSave = 0;
        
        if(TimeZone.getDefault().inDaylightTime(calendar.getTime()))
        {
            timeSave = calendar.get(Calendar.DST_OFFSET);
        }
       
        return new Timestamp(g.getTime().getTime() + (zoneDiff + timeSave));
    }

    /**
     * Applies the same shift to a raw millisecond value. For example, a default zone at −5 hours
     * outside DST gives 0 + (−18,000,000) = −18,000,000.
     */
    public static long convertToGMTTimestamp(long timestamp)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
       
        long zoneDiff = calendar.get(Calendar.ZONE_OFFSET);
        long timeSave = 0;
       
        if(TimeZone.getDefault().inDaylightTime(calendar.getTime()))
        {
            timeSave = calendar.get(Calendar.DST_OFFSET);
        }
       
        return timestamp + (zoneDiff + timeSave);
    }


   
    /**
     * A new SimpleDateFormat is created on each call, so callers on different threads never share
     * one formatter. The pattern ends with the zone's short name.
     */
    public static String formatTimestamp(long timestamp, TimeZone timeZone)
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss z");
        dateFormat.setTimeZone(timeZone);
        return dateFormat.format (new Date (timestamp));        
    }
   
    public static String formatTimestamp(long timestamp, TimeZone timeZone, String format)
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat (format);
        dateFormat.setTimeZone(timeZone);
        return dateFormat.format (new Date (timestamp));        
    }
  
    public static String formatTimestamp(long timestamp)
    {
        // With no zone given, the time is rendered in GMT.
        return formatTimestamp(timestamp, TimeZone.getTimeZone("GMT"));
    }

    public static void printMemoryInfo(String title)
    {
        Runtime runtime = Runtime.getRuntime();
        NumberFormat nf = NumberFormat.getNumberInstance();        
        
        double maxMem = runtime.maxMemory();
        double usedMem = runtime.totalMemory()-runtime.freeMemory();
        // This is the headroom left before maxMemory, not runtime.freeMemory(), which counts only
        // unused space in the heap already allocated.
        double freeMem = maxMem-usedMem;
        
        Log.info("{}", title + "; used = " + nf.format(usedMem) + "; free = " + nf.format(freeMem) + "; max = " + nf.format(maxMem));     
    }
}
