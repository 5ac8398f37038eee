/*
 * Wraps a native JFlashPlayer, keeps it hidden at first, and relays commands sent from the Flash
 * movie into the item's RootItemDrawArea. A sendData command carries the user response as its
 * first parameter and a new item state as its second; each non-null one is pushed into the draw
 * area. setRootItemDrawArea has to be called before Flash sends data. The remaining fields are
 * plain holders that other code reads and writes through IETSFlashPlayer to track the current
 * video, its replay count and saved state.
 */
package org.synorel.isetviewer.video;

import chrriis.dj.nativeswing.swtimpl.components.FlashPlayerCommandEvent;
import chrriis.dj.nativeswing.swtimpl.components.FlashPlayerListener;
import chrriis.dj.nativeswing.swtimpl.components.JFlashPlayer;

import java.io.IOException;

import javax.swing.JPanel;

import org.synorel.iset.isetdisplayer.RootItemDrawArea;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ETSFlashPlayer implements IETSFlashPlayer {
    private JFlashPlayer flashPlayer;

    private JPanel preloader = new PreloaderPanel();
    /**
     * Starts true and no method here changes it, so isLoading reports true for every instance.
     */
    private boolean loading=true;
    private RootItemDrawArea rootItemDrawArea;
    private boolean needToSendInterrupt;
    private int videoReplayCount;
    private String videoName;
    private String savedVideoReplayItemState;
    private final static Logger log = LoggerFactory.getLogger(ETSFlashPlayer.class);
    
    public ETSFlashPlayer(JFlashPlayer flashPlayer) throws IOException {
        this.flashPlayer = flashPlayer;
        this.flashPlayer.setVisible(false);
        
        flashPlayer.addFlashPlayerListener(new FlashPlayerListener() {

            // Any exception in the handler, such as a missing draw area or fewer than two
            // parameters, is logged and not propagated. A response already forwarded from the
            // first parameter stays applied.
            public void commandReceived(FlashPlayerCommandEvent e) {
            	log.info("--commandReceived from flash to java - ");
                try {
                    Object[] lObjects = e.getParameters();
                    StringBuffer lParamsAsString = new StringBuffer();

                    log.info(" flash sent ["+e.getCommand()+"],  "+lParamsAsString.toString()+" ");
                    if ("sendData".equals(e.getCommand()))
                    {
                    	if(lObjects[0] != null){
                    		log.info("   Response saved-"+lObjects[0].toString());
                    		rootItemDrawArea.getResponseHandler().userResponseChanged(lObjects[0]);
                    	}
                    	
                    	if(lObjects[1] != null){
                    		log.info("   ItemState modified with new "+lObjects[1].toString());
                    		// The state is stored under the savedItemState key before all event
                    		// states are saved, so the save includes the new value.
                    		rootItemDrawArea.setStateOfEvent("savedItemState",lObjects[1],true);
                    		rootItemDrawArea.saveStateOfEvents();
                    	}
                    }
                    if ("sendCommandTest".equals(e.getCommand()))
                    {
                    	log.info("   sendCommandTest not performing in listener");
                    }

                } catch (Exception e1) {
                   log.info("   commandReceived "+"ETSFlashPlayer exception "+e1);
                   
                }
            }
        });
    }
    
    @Override
	public JFlashPlayer getJFlashPlayer() {
        return flashPlayer;
    }

    public boolean close(){
    	log.info("ETSFlashPlayer.close");
    	flashPlayer.load("");
    	// Always reports success.
    	return true;
    }

    public JPanel getPreloader(){
    	return preloader;
    }

    public boolean isLoading(){
    	return loading;
    }

	@Override
	public RootItemDrawArea getRootItemDrawArea() {
		return rootItemDrawArea;
	}

	@Override
	public void setRootItemDrawArea(RootItemDrawArea rootItemDrawArea) {
		this.rootItemDrawArea = rootItemDrawArea;
		
	}
	
	public boolean isNeedToSendInterrupt() {
		return needToSendInterrupt;
	}

	@Override
	public void setNeedToSendInterrupt(boolean needToSendInterrupt) {
		this.needToSendInterrupt = needToSendInterrupt;
	}
	
	@Override
	public int getVideoReplaycount() {
		log.info(" getVideoReplaycount ... "+videoReplayCount);;
		return videoReplayCount;
	}

	@Override
	public void setVideoReplaycount(int videoReplaycount) {
		log.info(" setVideoReplaycount "+videoReplaycount);
		this.videoReplayCount = videoReplaycount;
	}
	
	@Override
	public String getVideoName() {
		return videoName;
	}

	@Override
	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}
	
	@Override
	public String getSavedVideoReplayItemState() {
		return savedVideoReplayItemState;
	}

	@Override
	public void setSavedVideoReplayItemState(String savedVideoReplayItemState) {
		this.savedVideoReplayItemState = savedVideoReplayItemState;
	}
}
