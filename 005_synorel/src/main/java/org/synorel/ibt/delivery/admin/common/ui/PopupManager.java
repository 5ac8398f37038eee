/*
 * Keeps a list of registered windows. On shutdown it first dismisses the two static dialogs and
 * then hides and disposes each registered window, logging any exception and continuing so that one
 * failure does not stop the rest.
 */
package org.synorel.ibt.delivery.admin.common.ui;

import java.awt.Window;
import java.util.ArrayList;

import org.synorel.ibt.plugin.client.Service;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tracks popup windows so they can be closed on shutdown.
 */
public class PopupManager implements Service
{
	private static final Logger logger = LoggerFactory.getLogger(PopupManager.class);
	
	private ArrayList<Window> popupWindows;

	public PopupManager()
	{
		popupWindows = new ArrayList<Window>();
	}

	public void registerPopupWindow(Window window)
	{
		// There is no duplicate check: a window registered twice stays listed until it is removed
		// twice, since remove drops one occurrence.
		popupWindows.add(window);
	}
	
	public void unregisterPopupWindow(Window window)
	{
		popupWindows.remove(window);
	}
	
	public void shutdown() throws Exception
	{
		try {AOPasswordDialog.dismissDialog();}
		catch (Exception e) {logger.error("Unable to dispose of ao dialog, continuing with shutdown:\n", e);}
		try {ProgramAdminSelectDialog.dismissDialog();}
		catch (Exception e) {logger.error("Unable to dispose of program admin selection, continuing with shutdown:\n", e);}

		for (Window window : popupWindows)
		{
			try
			{
				window.setVisible(false);
				window.dispose();
			}
			catch (Exception e)
			{
				logger.error("Unable to dispose of window '{}' continuing with shutdown:\n", window.getName(), e);
			}
			
		}
	}
}
