/*
 * Serializable holder for one component's byte payload together with its id and three recorded
 * sizes: compressed, uncompressed and encrypted. Nothing checks the sizes against the array or
 * against each other, and every field can be replaced through its setter.
 */
package org.synorel.ibt.delivery.server.model.common;

import java.io.Serializable;

public class ComponentData implements Serializable           
{
    private static final long serialVersionUID = 3720504086178651337L;

    private String            compId;
    private byte[]            data;
    private int               compressedSize;
    private int               unCompressedSize;
    private int               encryptedSize;

    /**
     * Stores the array reference as given, so later changes to the caller's array show through
     * getData.
     */
    public ComponentData(String compId,
                         byte[] data,
                         int compressedSize,
                         int unCompressedSize,
                         int encryptedSize)
    {
        this.compId = compId;
        this.data = data;
        this.compressedSize = compressedSize;
        this.unCompressedSize = unCompressedSize;
        this.encryptedSize = encryptedSize;
    }

    public String getCompId()
    {
        return this.compId;
    }

    public void setCompId(String compId)
    {
        this.compId = compId;
    }

    public int getCompressedSize()
    {
        return this.compressedSize;
    }

    public void setCompressedSize(int size)
    {
        this.compressedSize = size;
    }

    /**
     * Returns the stored array itself, so writes into it change this object's payload.
     */
    public byte[] getData()
    {
        return this.data;
    }

    public void setData(byte[] data)
    {
        this.data = data;
    }

    public int getEncryptedSize()
    {
        return this.encryptedSize;
    }

    public void setEncryptedSize(int encryptedSize)
    {
        this.encryptedSize = encryptedSize;
    }

    public int getUnCompressedSize()
    {
        return this.unCompressedSize;
    }

    public void setUnCompressedSize(int size)
    {
        this.unCompressedSize = size;
    }
}
