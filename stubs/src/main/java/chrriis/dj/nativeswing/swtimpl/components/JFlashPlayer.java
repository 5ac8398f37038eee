/*
 * Stand-in for DJ Native Swing (chrriis.dj.nativeswing), which embeds a native web browser and
 * Flash player in Swing through SWT. That native library is not available, so this class only
 * provides the members the program calls; no browser or Flash content is shown.
 */
package chrriis.dj.nativeswing.swtimpl.components;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import chrriis.dj.nativeswing.NSOption;

/**
 * A Flash player component, built on a JWebBrowser. This stand-in keeps what it is asked to load
 * and shows the browser's notice in place of the movie.
 */
public class JFlashPlayer extends JPanel {

    private static final long serialVersionUID = 1L;

    private final JWebBrowser webBrowser;
    private final List<FlashPlayerListener> listeners = new ArrayList<FlashPlayerListener>();
    private String loadedUrl;

    public JFlashPlayer(NSOption... options) {
        super(new BorderLayout());
        webBrowser = new JWebBrowser(options);
        add(webBrowser, BorderLayout.CENTER);
    }

    /** Option: JavaScript functions added to the page that holds the movie. */
    public static NSOption setCustomJavascriptDefinitions(String javascript) {
        return new NSOption("CustomJavascriptDefinitions", javascript);
    }

    public static NSOption destroyOnFinalization() {
        return JWebBrowser.destroyOnFinalization();
    }

    public static NSOption constrainVisibility() {
        return JWebBrowser.constrainVisibility();
    }

    public void addFlashPlayerListener(FlashPlayerListener listener) {
        listeners.add(listener);
    }

    /** Loads the movie at the URL; an empty URL unloads the current one. */
    public void load(String url) {
        load(url, null);
    }

    public void load(String url, FlashPluginOptions options) {
        loadedUrl = url;
    }

    /** Loads a movie found as a class path resource beside the class. */
    public void load(Class<?> clazz, String resourcePath) {
        java.net.URL url = clazz.getResource(resourcePath);
        load(url == null ? resourcePath : url.toExternalForm());
    }

    /**
     * Calls a function of the movie's ActionScript; with no movie running there is nothing to
     * call, and null is returned.
     */
    public Object invokeFlashFunction(String functionName, Object... args) {
        return null;
    }

    public String getLoadedUrl() {
        return loadedUrl;
    }

    public JWebBrowser getWebBrowser() {
        return webBrowser;
    }
}
