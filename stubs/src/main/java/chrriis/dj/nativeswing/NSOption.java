/*
 * Stand-in for DJ Native Swing (chrriis.dj.nativeswing), which embeds a native web browser and
 * Flash player in Swing through SWT. That native library is not available, so this class only
 * provides the members the program calls; no browser or Flash content is shown.
 */
package chrriis.dj.nativeswing;

/**
 * An option given when a native component is created.
 */
public class NSOption {

    private final String name;
    private final Object value;

    public NSOption(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
