package org.synorel.ibt.delivery.server.common.paramdata;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Program specific screen data. The data includes screen identifiers and load parameters
 * holding a checksum value.
 * 
 */
public class ProgramSpecificScreenData implements Serializable
{
	private static final long serialVersionUID = 8110516198519356061L;

	/**
	 * Only this screen type is named here; the constructor accepts any string as the type.
	 */
	public static final String SCREEN_TYPE_POLICY = "Policy Screen";
	private String programCode;
	private String screenType;
	private LoadParam loadParam;
	/**
	 * The map is returned and replaced by reference, so callers that change it change this
	 * object's screens, and setScreens may leave it null.
	 */
	private Map<Integer, String> screenMap = new HashMap<Integer, String>();

	public ProgramSpecificScreenData(String programCode, String screenType)
	{
		this.programCode = programCode;
		this.screenType = screenType;
	}

	/**
	 * @return the programCode
	 */
	public String getProgramCode()
	{
		return programCode;
	}

	/**
	 * @return the screenType
	 */
	public String getScreenType()
	{
		return screenType;
	}

	/**
	 * @return the screenMap
	 */
	public Map<Integer, String> getScreens()
	{
		return screenMap;
	}

	/**
	 * @param screenMap the screenMap to set
	 */
	public void setScreens(Map<Integer, String> screenMap)
	{
		this.screenMap = screenMap;
	}

	/**
	 * @return the loadParam
	 */
	public LoadParam getLoadParam()
	{
		return loadParam;
	}

	/**
	 * @param loadParam the loadParam to set
	 */
	public void setLoadParam(LoadParam loadParam)
	{
		this.loadParam = loadParam;
	}

	/**
	 * Load parameters: program code, load time and checksum.
	 * 
	 */
	public static class LoadParam implements Serializable
	{
		private static final long serialVersionUID = 8698109289580153239L;

		private String programCode;
		/**
		 * A load time of -1 marks one that was never set; zero is a valid time and cannot serve as
		 * that mark.
		 */
		private long loadTime = -1L;
		/**
		 * The checksum defaults to zero until setChecksum is called, so zero cannot tell an unset
		 * checksum from a computed one.
		 */
		private long checksum;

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
		 * @return the checksum
		 */
		public long getChecksum()
		{
			return checksum;
		}

		/**
		 * @param checksum the checksum to set
		 */
		public void setChecksum(long checksum)
		{
			this.checksum = checksum;
		}
	}
	
}
