/*
 * Map whose entries live in a file, with only keys and record offsets kept in memory. Each put
 * serializes a key-value Entry and appends it as a record made of a 4-byte length, an active flag
 * and the serialized bytes, and the index maps the key to that record's start. Reads seek to the
 * offset and deserialize, so every get or value scan touches the file. Replaced or removed records
 * are only flagged inactive in place; once inactive records outnumber half the indexed keys,
 * load(true) moves live records toward the start and truncates the file. Nothing may be called
 * after close, which drops the index.
 */
package org.synorel.ibt.cf.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileHashtable<K, V>
    implements Map<K, V>
{
    private static Logger LOG = LoggerFactory.getLogger(FileHashtable.class);

    private File file;

    private RandomAccessFile raf;

    /**
     * Key to byte offset of that key's active record; rebuilt from the file by each load.
     */
    private Hashtable<K, Long> index;
    
    /**
     * Inactive records counted in the file since the last load; removeEntry compares it against
     * the index size to decide on compaction.
     */
    private int emptyCount;

    /**
     * Opens or creates the file and builds the index from the active records already in it,
     * without moving any.
     */
    public FileHashtable(File file)
        throws IOException
    {
        this.file = file;
        load(false);
    }

    /**
     * Scans records from offset 0 and adds each active one to a fresh index; with rewrite true it
     * also copies live records down over the gaps left by inactive ones.
     */
    private synchronized void load(boolean rewrite)
        throws IOException
    {
        index = new Hashtable<K, Long>();

        if (file.exists() && file.length() > 0L)
        {
            FileHashtable.LOG.debug("Initialize from file {}", file);
            // The open file handle is kept across loads, so compaction works on the same file.
            if (raf == null)
                raf = new RandomAccessFile(file, "rws");

            long pos = 0L;
            long spare = 0L;
            long writePos = 0;
            long fileLength = raf.length();

            boolean rewritten = false;
            int count = 0;
            int rewriteCount = 0;
            emptyCount = 0;
            
            while (pos < fileLength)
            {
                long entryStart = pos;
                FileHashtable.Entry<K, V> entry = readEntry(pos);
                // readEntry leaves the file pointer at the next record's start for active and
                // inactive records alike.
                pos = raf.getFilePointer();

                if (entry != null)
                {
                    long newPos = entryStart;

                    // Example: A live, B inactive, C live. A stays put and writePos ends at A's
                    // end; B is skipped; C's start differs from writePos, so C is rewritten at A's
                    // end.
                    if (rewrite && entryStart != writePos)
                    {
                        rewritten = true;
                        newPos = writePos;
                        writeEntry(entry, newPos);
                        rewriteCount++;
                        // writePos never passes pos, because a record is copied only to an offset
                        // at or below its own start, so unread records ahead are never
                        // overwritten; the copied entry is already in memory.
                        writePos = raf.getFilePointer();
                    }
                    else
                    {
                        // Nothing has moved yet, so the compacted data simply ends at this
                        // record's end.
                        writePos = pos;
                    }

                    count++;
                    // The offset stored is the new one when the record moved, so later reads find
                    // the copy.
                    index.put(entry.getKey(), newPos);
                }
                else
                {
                    // Inactive records are counted but not indexed; in rewrite mode later records
                    // are copied over them.
                    emptyCount++;
                }
            }

            // Truncate file length to current write position; Note, if the file
            // was rewritten, this will remove excess records from the end of
            // the file.
            if (rewritten)
            {
                // Every gap before writePos has been overwritten and the rest is cut off, so no
                // inactive records remain.
                emptyCount = 0;
                raf.setLength(writePos);
            }
            
            FileHashtable.LOG.debug("Initialize completed. Count:{}. Rewrite count:{}", new Object[] { count, rewriteCount });
        }
        else
        {
            FileHashtable.LOG.debug("Creating file {}", file);
            // Mode rws makes each write reach the storage device, content and metadata, before it
            // returns.
            raf = new RandomAccessFile(file, "rws");
        }

    }

    /**
     * Starts over by closing, deleting and reopening the file, then empties the index; an
     * IOException becomes a RuntimeException because Map.clear cannot throw it.
     */
    public void clear()
    {
        try
        {
            LOG.trace("Clear file " + file);
            raf.close();
            file.delete();
            raf = new RandomAccessFile(file, "rws");
            index.clear();
        }
        catch (IOException e)
        {
            throw new RuntimeException("Failed to clear map : " + e.toString());
        }
    }

    /**
     * Reads the int length and the active flag at pos, then deserializes that many bytes to an
     * Entry; an inactive record is skipped and gives null, which load counts as empty.
     */
    private synchronized FileHashtable.Entry<K, V> readEntry(long pos)
    {
        int unused = 0;
        try
        {
            raf.seek(pos);
            int len = raf.readInt();

            boolean active = raf.readBoolean();

            if (active)
            {
                byte[] bytes = new byte[len];
                raf.read(bytes);
                LOG.trace("Pos: {}  Len: {}", pos, bytes.length);
                return (FileHashtable.Entry<K, V>) deserialize(bytes);
            }
            else
            {
                raf.skipBytes(len);
            }
        }
        catch (IOException e)
        {
            throw new RuntimeException("Failed to read object : " + e.toString());
        }

        return null;
    }

    /**
     * New records always go at the current end of the file, so existing records are overwritten
     * only during compaction.
     */
    private synchronized long appendEntry(FileHashtable.Entry<K, V> entry)
    {
        try
        {
            return writeEntry(entry, raf.length());
        }
        catch (IOException e)
        {
            throw new RuntimeException("Failed to write object : " + e.toString());
        }
    }

    /**
     * Writes the layout readEntry expects and returns pos for the index; the file pointer ends
     * just past the record, which load uses as the next write position.
     */
    private synchronized long writeEntry(FileHashtable.Entry<K, V> entry, long pos)
    {
        try
        {
            raf.seek(pos);

            byte[] bytes = serialize(entry);
            raf.writeInt(bytes.length);
            raf.writeBoolean(true);
            raf.write(bytes);

            LOG.trace("writeEntry(): Pos:{}  Len:{}", pos, bytes.length);
            
            return pos;
        }
        catch (IOException e)
        {
            throw new RuntimeException("Failed to write object : " + e.toString());
        }
    }

    private synchronized void removeEntry(long pos)
    {

        try
        {
            LOG.debug("Removing entry at {}", pos);

            // Reading the length steps past it, so the following write overwrites only the flag
            // byte and the record keeps its size for later scans.
            raf.seek(pos);
            raf.readInt();
            raf.writeBoolean(false);
            emptyCount++;
            
            // With 4 keys indexed the threshold is 2.0, so the third inactive record (3 > 2.0)
            // triggers compaction.
            if (emptyCount > index.size() * 0.5)
            {
                // Compaction moves records, so any offset read before this call may no longer be
                // valid afterwards.
                compact();
            }
        }
        catch (IOException e)
        {
            throw new RuntimeException("Failed to write object : " + e.toString());
        }
    }

    private void compact()
        throws IOException
    {
        load(true);
    }

    protected byte[] serialize(Object value)
    {
        try
        {
            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
            ObjectOutputStream objOut = new ObjectOutputStream(bytesOut);
            objOut.writeObject(value);
            // Closing the ObjectOutputStream before toByteArray pushes its buffered data into the
            // byte array; a value that is not Serializable makes writeObject fail, which surfaces
            // as RuntimeException.
            objOut.close();
            bytesOut.close();
            return bytesOut.toByteArray();
        }
        catch (IOException e)
        {
            throw new RuntimeException("Failed to serialize object : " + e.toString());
        }
    }

    protected Object deserialize(byte[] bytes)
    {
        try
        {
            ByteArrayInputStream bytesIn = new ByteArrayInputStream(bytes);
            ObjectInputStream objIn = new ObjectInputStream(bytesIn);
            Object obj = objIn.readObject();
            objIn.close();
            bytesIn.close();
            return obj;
        }
        catch (Exception e)
        {
            throw new RuntimeException("Failed to deserialize object : " + e.toString());
        }
    }

    public synchronized boolean containsKey(Object key)
    {
        return index.containsKey(key);
    }

    /**
     * Deserializes each indexed record in turn and compares it with equals, so the cost grows with
     * the table size.
     */
    public synchronized boolean containsValue(Object value)
    {
        Enumeration enumeration = index.elements();

        while (enumeration.hasMoreElements())
        {
            if (readEntry(((Long) enumeration.nextElement()).longValue()).getValue().equals(value))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds a new set of freshly deserialized Entry copies; setValue on one changes only that
     * copy, never the file.
     */
    public synchronized Set<Map.Entry<K, V>> entrySet()
    {
        Enumeration enumeration = index.elements();
        HashSet set = new HashSet();

        while (enumeration.hasMoreElements())
        {
            set.add(readEntry(((Long) enumeration.nextElement()).longValue()));
        }

        return set;
    }

    public synchronized V get(Object key)
    {
        Long position = index.get(key);

        if (position != null)
        {
            return readEntry(position).getValue();
        }

        return null;
    }

    public synchronized boolean isEmpty()
    {
        return index.isEmpty();
    }

    /**
     * Returns the index's own key view rather than a copy, so it follows later puts and removes.
     */
    public synchronized Set<K> keySet()
    {
        return index.keySet();
    }

    /**
     * The old value is read first so it can be returned; the old record is then flagged inactive,
     * the new one is appended and the index points at it, and the old space comes back only
     * through compaction.
     */
    public synchronized V put(K key, V value)
    {
        V oldValue = get(key);

        Long position = index.get(key);

        if (position != null)
        {
            removeEntry(position);
        }

        long pos = appendEntry(new Entry<K, V>(key, value));

        index.put(key, pos);

        return oldValue;
    }

    public synchronized void putAll(Map<? extends K, ? extends V> map)
    {
        // Each pair goes through put, so every key appends one record.
        for (K key : map.keySet())
            put(key, map.get(key));
    }

    /**
     * Returns null and leaves the file unchanged when the key is absent.
     */
    public synchronized V remove(Object key)
    {
        V oldValue = get(key);

        Long position = index.remove(key);

        if (position != null)
        {
            removeEntry(position);
            emptyCount++;
        }

        return oldValue;
    }

    public synchronized int size()
    {
        return index.size();
    }

    /**
     * Built from entrySet, so each value is a deserialized copy held in a new list.
     */
    public synchronized Collection<V> values()
    {
        Set<Map.Entry<K, V>> set = entrySet();
        ArrayList values = new ArrayList<V>();

        for (Map.Entry<K, V> entry : set)
        {
            values.add(entry.getValue());
        }

        return values;
    }

    /**
     * The unit stored per record; it is serialized whole, so both key and value must be
     * Serializable.
     */
    public static class Entry<K, V>
        implements Serializable, Map.Entry<K, V>
    {
        private K key;

        private V value;

        public Entry(K key, V value)
        {
            this.key = key;
            this.value = value;
        }

        public K getKey()
        {
            return key;
        }

        public V getValue()
        {
            return value;
        }

        public V setValue(V value)
        {
            V previous = this.value;

            this.value = value;

            return previous;
        }
    }

    public int getEmptyCount()
    {
        return emptyCount;
    }

    public File getFile()
    {
        return file;
    }

    /**
     * Closes the file and drops the index and file reference; any later call that needs them
     * fails.
     */
    public void close()
    {
        try
        {
            raf.close();
            index = null;
            file = null;
            emptyCount = 0;
        }
        catch (IOException e)
        {
            throw new RuntimeException("Failed to close table : " + e.toString());
        }
    }

}
