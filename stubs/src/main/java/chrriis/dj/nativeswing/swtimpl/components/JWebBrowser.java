/*
 * Stand-in for DJ Native Swing (chrriis.dj.nativeswing), which embeds a native web browser and
 * Flash player in Swing through SWT. That native library is not available, so this class only
 * provides the members the program calls; no browser or Flash content is shown.
 */
package chrriis.dj.nativeswing.swtimpl.components;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import chrriis.dj.nativeswing.NSOption;

/**
 * A web browser component. This stand-in keeps the content, functions and listeners it is given
 * and shows a notice in place of the page.
 */
public class JWebBrowser extends JPanel {

    private static final long serialVersionUID = 1L;

    private final Map<String, WebBrowserFunction> functions = new LinkedHashMap<String, WebBrowserFunction>();
    private final List<WebBrowserListener> listeners = new ArrayList<WebBrowserListener>();
    private String htmlContent;

    public JWebBrowser(NSOption... options) {
        super(new BorderLayout());
        add(new JLabel("Web content cannot be shown: no native browser", SwingConstants.CENTER),
                BorderLayout.CENTER);
    }

    /** Option: use the XULRunner (Mozilla) runtime. */
    public static NSOption useXULRunnerRuntime() {
        return new NSOption("XULRunnerRuntime", Boolean.TRUE);
    }

    /** Option: dispose of the native peer when the component is garbage collected. */
    public static NSOption destroyOnFinalization() {
        return new NSOption("DestroyOnFinalization", Boolean.TRUE);
    }

    /** Option: clip the native peer to the component's visible area. */
    public static NSOption constrainVisibility() {
        return new NSOption("ConstrainVisibility", Boolean.TRUE);
    }

    public void setBarsVisible(boolean visible) {
    }

    public void setDefaultPopupMenuRegistered(boolean registered) {
    }

    public void registerFunction(WebBrowserFunction function) {
        functions.put(function.getFunctionName(), function);
    }

    public void addWebBrowserListener(WebBrowserListener listener) {
        listeners.add(listener);
    }

    /** Keeps the page; returns true as the content was accepted. */
    public boolean setHTMLContent(String html) {
        htmlContent = html;
        return true;
    }

    public String getHTMLContent() {
        return htmlContent;
    }

    /** Keeps the address; returns true as there is nothing to load it into. */
    public boolean navigate(String resourceLocation) {
        this.resourceLocation = resourceLocation;
        return true;
    }

    private String resourceLocation;

    public String getResourceLocation() {
        return resourceLocation;
    }

    /** There is no script engine to run the script in. */
    public void executeJavascript(String script) {
    }
}
