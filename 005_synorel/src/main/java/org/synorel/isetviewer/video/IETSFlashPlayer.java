/*
 * Declares what callers need from a Flash player wrapper: the native component and its preloader
 * panel, loading state and close. It also covers per-video state such as the draw area, interrupt
 * flag, replay count, video name and saved replay state. ETSFlashPlayer implements it.
 */
package org.synorel.isetviewer.video;

import chrriis.dj.nativeswing.swtimpl.components.JFlashPlayer;

import javax.swing.JPanel;

import org.synorel.iset.isetdisplayer.RootItemDrawArea;

public interface IETSFlashPlayer {
    JFlashPlayer getJFlashPlayer();

    JPanel getPreloader();

    boolean isLoading();

    boolean close();

    void setRootItemDrawArea(RootItemDrawArea rootItemDrawArea);
    /**
     * Only the setter is part of the contract; reading the flag needs the concrete class.
     */
    void setNeedToSendInterrupt(boolean needToSendInterrupt);
    
    void setVideoReplaycount(int videoReplaycount);
    int getVideoReplaycount();

    String getVideoName();
	void setVideoName(String videoName);
	
	String getSavedVideoReplayItemState();
	void setSavedVideoReplayItemState(String savedVideoReplayItemState);
		
	RootItemDrawArea getRootItemDrawArea();
}
