/*
 * Stand-in for DJ Native Swing (chrriis.dj.nativeswing), which embeds a native web browser and
 * Flash player in Swing through SWT. That native library is not available, so this class only
 * provides the members the program calls; no browser or Flash content is shown.
 */
package chrriis.dj.nativeswing.swtimpl.components;

/**
 * A Java function that the page's JavaScript can call by name.
 */
public abstract class WebBrowserFunction {

    private final String functionName;

    public WebBrowserFunction(String functionName) {
        this.functionName = functionName;
    }

    public String getFunctionName() {
        return functionName;
    }

    public abstract Object invoke(JWebBrowser webBrowser, Object... args);
}
