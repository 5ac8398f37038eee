/*
 * Plain data holder, extending LeafCompDataBase, with an install path, a release number, chunk
 * size and current chunk counters, an executable command and its argument. Each field is only read
 * and written through its getter and setter with no checks, so strings start null and ints start
 * at zero.
 */
package org.synorel.ibt.delivery.server.common.componentdata;

public class TutorialData extends LeafCompDataBase
{
    private static final long serialVersionUID = -7357515502728973880L;
 
    private String installPath;
    private int releaseNo;
    /**
     * No link between chunkSize and currentChunk is enforced here.
     */
    private int chunkSize;
    private int currentChunk;
    private String exeCommand;
    private String argument;
    
    public String getInstallPath()
    {
        return installPath;
    }
    public void setInstallPath(String installPath)
    {
        this.installPath = installPath;
    }
    public int getReleaseNo()
    {
        return releaseNo;
    }
    public void setReleaseNo(int releaseNo)
    {
        this.releaseNo = releaseNo;
    }
    public int getChunkSize()
    {
        return chunkSize;
    }
    public void setChunkSize(int chunkSize)
    {
        this.chunkSize = chunkSize;
    }
    public int getCurrentChunk()
    {
        return currentChunk;
    }
    public void setCurrentChunk(int currentChunk)
    {
        this.currentChunk = currentChunk;
    }
    public String getExeCommand()
    {
        return exeCommand;
    }
    public void setExeCommand(String exeCommand)
    {
        this.exeCommand = exeCommand;
    }
    public String getArgument()
    {
        return argument;
    }
    public void setArgument(String argument)
    {
        this.argument = argument;
    }
}
