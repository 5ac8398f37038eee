/*
 * Stand-in for DJ Native Swing (chrriis.dj.nativeswing), which embeds a native web browser and
 * Flash player in Swing through SWT. That native library is not available, so this class only
 * provides the members the program calls; no browser or Flash content is shown.
 */
package chrriis.dj.nativeswing.swtimpl;

/**
 * System properties read by the native interface.
 */
public final class NSSystemPropertySWT {

    /** Where the XULRunner runtime of the Mozilla browser is installed. */
    public static final NSSystemPropertySWT WEBBROWSER_XULRUNNER_HOME =
            new NSSystemPropertySWT("nativeswing.webbrowser.xulrunner.home");

    private final String name;

    private NSSystemPropertySWT(String name) {
        this.name = name;
    }

    /** Sets the system property; null clears it. */
    public void set(String value) {
        if (value == null) {
            System.clearProperty(name);
        } else {
            System.setProperty(name, value);
        }
    }

    public String get() {
        return System.getProperty(name);
    }
}
