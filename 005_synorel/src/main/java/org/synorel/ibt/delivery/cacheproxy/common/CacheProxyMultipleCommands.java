package org.synorel.ibt.delivery.cacheproxy.common;

import java.util.Vector;

/**
 * Several commands answered to one heartbeat; the proxy handles and executes each in order.
 */
public class CacheProxyMultipleCommands implements CacheProxyCommand {

    private static final long serialVersionUID = 1L;

    private Vector<CacheProxyCommand> commands = new Vector<CacheProxyCommand>();

    public void addCommand(CacheProxyCommand command) {
        commands.add(command);
    }

    public Vector<CacheProxyCommand> getCommands() {
        return commands;
    }

    /**
     * Has no effect; the receiver executes the commands it holds one by one.
     */
    @Override
    public void execute() {
        // Not used
    }
}
