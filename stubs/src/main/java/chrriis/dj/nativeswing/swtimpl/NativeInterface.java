/*
 * Stand-in for DJ Native Swing (chrriis.dj.nativeswing), which embeds a native web browser and
 * Flash player in Swing through SWT. That native library is not available, so this class only
 * provides the members the program calls; no browser or Flash content is shown.
 */
package chrriis.dj.nativeswing.swtimpl;

/**
 * The link to the native side; here it only records whether it is open.
 */
public final class NativeInterface {

    private static volatile boolean open;

    private NativeInterface() {
    }

    public static void open() {
        open = true;
    }

    public static void close() {
        open = false;
    }

    public static boolean isOpen() {
        return open;
    }

    /** Runs the native event loop; with no native side there are no native events to pump. */
    public static void runEventPump() {
    }
}
