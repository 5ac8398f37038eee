/*
 * Keeps one process-wide holder, created when the class loads, for the current interactive player,
 * an HTML5 mode flag and the WebBrowser, so separate parts of the viewer share them through
 * object().
 */
package org.synorel.isetviewer.video;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InteractivesHouse {
	
    private static final InteractivesHouse instance = new InteractivesHouse();
    private IETSFlashPlayer interactivePanel;
    private boolean html5;
    private WebBrowser browser;
    
    private final static Logger log = LoggerFactory.getLogger(InteractivesHouse.class);
    
    public static InteractivesHouse object() {
   	 return instance;
   }

    private InteractivesHouse() {
    	// During the static initialiser's own call instance is still null, so this log fires only
    	// if the constructor runs again later.
    	if(instance != null){
        log.info("SINGLETON constructor "+instance.hashCode());
    	}
    }

    public IETSFlashPlayer getInteractivePanel() {
        return interactivePanel;
    }

    public void setInteractivePanel(IETSFlashPlayer ip) {
        this.interactivePanel = ip;
    }

	public boolean isHTML5() {
		return html5;
	}

	public void setHTML5(boolean html5) {
		this.html5 = html5;
	}

	/**
	 * @return the browser
	 */
	public WebBrowser getBrowser() {
		return browser;
	}

	/**
	 * @param browser the browser to set
	 */
	public void setBrowser(WebBrowser browser) {
		this.browser = browser;
	}

}
