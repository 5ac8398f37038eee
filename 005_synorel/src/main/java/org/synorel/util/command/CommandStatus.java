package org.synorel.util.command;

import org.synorel.util.classutil.ConstantObject;

/**
 * How a {@link Command} finished.
 */
public final class CommandStatus extends ConstantObject {

    private static final long serialVersionUID = 1L;

    /** The command did all it had to do. */
    public static final CommandStatus FINISHED_NORMAL = new CommandStatus("FINISHED_NORMAL");

    /** The command stopped on a condition, e.g. it handed control to another action. */
    public static final CommandStatus FINISHED_CONDITIONAL = new CommandStatus("FINISHED_CONDITIONAL");

    private CommandStatus(String name) {
        super(name);
    }
}
