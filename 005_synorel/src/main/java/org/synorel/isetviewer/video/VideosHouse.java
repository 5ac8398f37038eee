/*
 * Keeps, in one eagerly created instance, the state the viewer shares about video: the current
 * video panel, a map of all video players by String key, the HTML5 flag and the video browser.
 */
package org.synorel.isetviewer.video;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideosHouse {
 
 
  private static final VideosHouse instance = new VideosHouse();
  private IETSFlashPlayer videoPanel;
  private boolean html5;
  private WebBrowser videoBrowser;
 private  HashMap<String,IETSFlashPlayer> allVideos;
  private static final Logger logger = LoggerFactory.getLogger(VideosHouse.class);
  
  public static VideosHouse object() {
    return instance;
  }
  private VideosHouse() {
	  if(instance!=null)
	  	logger.info("SINGLETON constructor "+instance.hashCode());
  }
  
public IETSFlashPlayer getVideoPanel() {
	return videoPanel;
}
public void setVideoPanel(IETSFlashPlayer videoPanel) {
	this.videoPanel = videoPanel;
}
public boolean isHTML5() {
	return html5;
}
public void setHTML5(boolean html5) {
	this.html5 = html5;
}
public HashMap<String, IETSFlashPlayer> getHmAllVideos() {
	return allVideos;
}
/**
 * Stores the caller's map object itself, so later changes made through either reference are
 * shared.
 */
public void setHmAllVideos(HashMap<String, IETSFlashPlayer> hmAllVideos) {
	this.allVideos = hmAllVideos;
}
/**
 * Empties the map in place, so every holder of the same map sees it cleared; a null map is
 * skipped, and any exception is logged instead of thrown.
 */
public void clearAllVideos() {
	try {
 
 if(allVideos!=null)
	  allVideos.clear();
	 
} catch(Exception e) {
	logger.info("SINGLETON hmAllVideos.clear error - "+e);
}
}
public WebBrowser getVideoBrowser() {
	return videoBrowser;
}
public void setVideoBrowser(WebBrowser videoBrowser) {
	this.videoBrowser = videoBrowser;
}
 

}
