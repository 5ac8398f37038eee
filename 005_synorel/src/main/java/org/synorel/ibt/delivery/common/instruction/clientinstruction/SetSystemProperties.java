package org.synorel.ibt.delivery.common.instruction.clientinstruction;

import java.util.Properties;

/**
 * Instructs the client to set and remove system properties.
 */
public class SetSystemProperties extends ClientInstructionBase {

    private static final long serialVersionUID = 1L;

    private Properties propertiesToSet;

    private Properties propertiesToRemove;

    public SetSystemProperties() {
    }

    public SetSystemProperties(Properties propertiesToSet, Properties propertiesToRemove) {
        this.propertiesToSet = propertiesToSet;
        this.propertiesToRemove = propertiesToRemove;
    }

    public Properties getPropertiesToSet() {
        return propertiesToSet;
    }

    public Properties getPropertiesToRemove() {
        return propertiesToRemove;
    }

    public int getType() {
        return 1057;
    }

    public String myToString() {
        return "\tpropertiesToSet = " + propertiesToSet + "\n\tpropertiesToRemove = " + propertiesToRemove + "\n";
    }
}
