package org.synorel.isetviewer.tcs;

/**
 * This is a Singleton class, holds the values passed in as input arguments when
 * IsetViewer is launched. Any new input argument needs to be added to this.
 */
public class InputArguments
{
	private boolean debug;
	private boolean showError;
	private boolean systemExit;
	private boolean showMenu;
	private boolean wellFormed;
	private int height;
	private int width;
	private String ibisUrl;
	/**
	 * Created eagerly when the class is loaded, so getInstance never returns null and needs no
	 * locking. Until setters run, the booleans are false, the sizes are 0 and ibisUrl is null.
	 */
	private static final InputArguments instance = new InputArguments();

	/**
	 * Private constructor to prevent others from creating objects of this
	 * class.
	 */
	private InputArguments()
	{
	}

	/**
	 * Returns the singleton instance of this class.
	 * 
	 * @return InputArguments
	 */
	public static InputArguments getInstance()
	{
		return instance;
	}

	/**
	 * @return Returns the debug.
	 */
	public boolean isDebug()
	{
		return this.debug;
	}

	/**
	 * @param debug
	 *            The debug to set.
	 */
	public void setDebug(boolean debug)
	{
		this.debug = debug;
	}

	/**
	 * @return Returns the showError.
	 */
	public boolean isShowError()
	{
		return this.showError;
	}

	/**
	 * @param showError
	 *            The showError to set.
	 */
	public void setShowError(boolean showError)
	{
		this.showError = showError;
	}

	/**
	 * @return Returns the systemExit.
	 */
	public boolean isSystemExit()
	{
		return this.systemExit;
	}

	/**
	 * @param systemExit
	 *            The systemExit to set.
	 */
	public void setSystemExit(boolean systemExit)
	{
		this.systemExit = systemExit;
	}

	/**
	 * @return Returns the showMenu.
	 */
	public boolean isShowMenu()
	{
		return this.showMenu;
	}

	/**
	 * @param showMenu
	 *            The showMenu to set.
	 */
	public void setShowMenu(boolean showMenu)
	{
		this.showMenu = showMenu;
	}

	/**
	 * Plain flag with no checks, like the other accessors. Setters store values as given, with no
	 * range or null validation.
	 */
	public boolean isWellFormed()
	{
		return this.wellFormed;
	}

	public void setWellFormed(boolean wellFormed)
	{
		this.wellFormed = wellFormed;
	}

	/**
	 * @return Returns the height.
	 */
	public int getHeight()
	{
		return this.height;
	}

	/**
	 * @param height
	 *            The height to set.
	 */
	public void setHeight(int height)
	{
		this.height = height;
	}

	/**
	 * @return Returns the width.
	 */
	public int getWidth()
	{
		return this.width;
	}

	/**
	 * @param width
	 *            The width to set.
	 */
	public void setWidth(int width)
	{
		this.width = width;
	}

	/**
	 * @return Returns the ibisUrl.
	 */
	public String getIbisURL()
	{
		return this.ibisUrl;
	}

	/**
	 * @param ibisUrl
	 *            The ibisUrl to set.
	 */
	public void setIbisURL(String ibisUrl)
	{
		this.ibisUrl = ibisUrl;
	}
}
