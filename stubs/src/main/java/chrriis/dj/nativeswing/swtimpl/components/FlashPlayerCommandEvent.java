/*
 * Stand-in for DJ Native Swing (chrriis.dj.nativeswing), which embeds a native web browser and
 * Flash player in Swing through SWT. That native library is not available, so this class only
 * provides the members the program calls; no browser or Flash content is shown.
 */
package chrriis.dj.nativeswing.swtimpl.components;

import java.util.EventObject;

/**
 * A command sent by the Flash content (sendCommand).
 */
public class FlashPlayerCommandEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String command;
    private final Object[] parameters;

    public FlashPlayerCommandEvent(JFlashPlayer flashPlayer, String command, Object[] parameters) {
        super(flashPlayer);
        this.command = command;
        this.parameters = parameters;
    }

    public String getCommand() {
        return command;
    }

    public Object[] getParameters() {
        return parameters;
    }
}
