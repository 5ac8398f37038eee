package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Load parameters: program code, load time and last modify time of the files read.
 * 
 */
public class LoadParam implements Serializable
{
	private static final long serialVersionUID = 8698109289580153239L;

	private String programCode;
	/**
	 * A load time of -1 marks one that was never set; zero is a valid time and cannot serve as
	 * that mark.
	 */
	private long loadTime = -1L;
	/**
	 * The last modify time defaults to zero until setLastModifyTime is called, so zero cannot tell
	 * an unset time from a read one.
	 */
	private long lastModifyTime;
	/**
	 * The files the data was read from.
	 */
	private List<File> fileNameList = new ArrayList<File>();

	public LoadParam(String programCode)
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
	 * @param loadTime the loadTime to set
	 */
	public void setLoadTime(long loadTime)
	{
		this.loadTime = loadTime;
	}


	/**
	 * @return the lastModifyTime
	 */
	public long getLastModifyTime()
	{
		return lastModifyTime;
	}

	/**
	 * @param lastModifyTime the lastModifyTime to set
	 */
	public void setLastModifyTime(long lastModifyTime)
	{
		this.lastModifyTime = lastModifyTime;
	}

	/**
	 * @param file a file the data was read from
	 */
	public void addFileName(File file)
	{
		fileNameList.add(file);
	}

	/**
	 * @param fileNameList the files the data was read from
	 */
	public void setFileNameList(List<File> fileNameList)
	{
		this.fileNameList = fileNameList;
	}
}
