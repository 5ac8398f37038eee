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
}
