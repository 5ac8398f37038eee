package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Parameters for loading the Institution list
 * 
 */
public class AIDIParam implements Serializable
{
    private String programCode;
    /**
     * -1 marks a load time that has never been set; a real load time would be a non-negative
     * value.
     */
    private long loadTime = -1;
    /**
     * Defaults to 0 until setChecksum is called.
     */
    private long checksum;
    /**
     * The files the lists were read from.
     */
    private List<File> fileNameList = new ArrayList<File>();

    /**
     * A new AIDIParam object with only a programCode.
     * 
     * @param programCode
     */
    public AIDIParam( String programCode )
    {
        this.programCode = programCode;
    }

    /**
     * @return the programCode
     */
    public String getProgramCode()
    {
        return programCode;
    }

    /**
     * @return the loadTime
     */
    public long getLoadTime()
    {
        return loadTime;
    }

    /**
     * @param loadTime
     *            the loadTime to set
     */
    public void setLoadTime( long loadTime )
    {
        this.loadTime = loadTime;
    }

    /**
     * @return the checksum
     */
    public long getChecksum()
    {
        return checksum;
    }

    /**
     * @param checksum
     *            the checksum to set
     */
    public void setChecksum( long checksum )
    {
        this.checksum = checksum;
    }

    /**
     * @param file
     *            a file the lists were read from
     */
    public void addFileName( File file )
    {
        fileNameList.add(file);
    }
}
