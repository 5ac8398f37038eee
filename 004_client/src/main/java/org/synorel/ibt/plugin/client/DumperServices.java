package org.synorel.ibt.plugin.client;

import java.io.File;

/**
 * Interface for Dumper Services.
 * This class resides on plugin to be called by server to start dumping files from datatemp to local harddrive.
 */
public interface DumperServices {
    /**
     * Dump files to specified hard drive
     *
     * @param targetFolderName target folder to create
     * @param hardDriveLetter hard drive letter
     * @param dataTempFiles files to dump
     * @throws ControllerException
     */
    public void dumpFiles( String targetFolderName, String hardDriveLetter, File dataTempFiles[] ) throws ControllerException;
    
    /**
     * Get the dumper listener to install on data stream.
     * 
     * @return an object implementing a listener for stream builder.
     * @throws ControllerException
     */
    public Object getDumperListener( int mode ) throws ControllerException;
}
