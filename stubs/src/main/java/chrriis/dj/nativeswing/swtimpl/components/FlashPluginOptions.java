/*
 * Stand-in for DJ Native Swing (chrriis.dj.nativeswing), which embeds a native web browser and
 * Flash player in Swing through SWT. That native library is not available, so this class only
 * provides the members the program calls; no browser or Flash content is shown.
 */
package chrriis.dj.nativeswing.swtimpl.components;

import java.util.HashMap;
import java.util.Map;

/**
 * The variables (flashvars) and object parameters a Flash movie is loaded with.
 */
public class FlashPluginOptions {

    private Map<String, String> variables = new HashMap<String, String>();
    private Map<String, String> parameters = new HashMap<String, String>();

    public void setVariables(Map<String, String> variables) {
        this.variables = variables;
    }

    public Map<String, String> getVariables() {
        return variables;
    }

    public void setParameters(Map<String, String> parameters) {
        this.parameters = parameters;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }
}
