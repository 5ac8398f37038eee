/*
 * Stand-in for DJ Native Swing (chrriis.dj.nativeswing), which embeds a native web browser and
 * Flash player in Swing through SWT. That native library is not available, so this class only
 * provides the members the program calls; no browser or Flash content is shown.
 */
package chrriis.dj.nativeswing.swtimpl.components;

import java.util.EventListener;

/**
 * Receives the events of a JWebBrowser.
 */
public interface WebBrowserListener extends EventListener {

    void commandReceived(WebBrowserCommandEvent e);
}
