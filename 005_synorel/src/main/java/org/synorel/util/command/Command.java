package org.synorel.util.command;

import org.synorel.util.statistics.TimeElapsed;

/**
 * A unit of work run by {@link #execute()} in three steps: pre-execute, execute (timed) and
 * post-execute. Subclasses tell how the execute step finished through getFinishedStatus().
 */
public abstract class Command {

    private CommandStatus status;
    private TimeElapsed timeElapsedForExecuteStep;

    /**
     * Runs the three steps; the status is set when the execute step has finished, before the
     * post-execute step.
     */
    public void execute() throws Exception {
        commandSpecificPreExecute();
        timeElapsedForExecuteStep = new TimeElapsed();
        commandSpecificExecute();
        timeElapsedForExecuteStep.updateTime();
        status = getFinishedStatus();
        commandSpecificPostExecute();
    }

    protected abstract void commandSpecificPreExecute() throws Exception;

    protected abstract void commandSpecificExecute() throws Exception;

    protected abstract void commandSpecificPostExecute() throws Exception;

    /** How the execute step finished; normally, unless a subclass says otherwise. */
    protected CommandStatus getFinishedStatus() {
        return CommandStatus.FINISHED_NORMAL;
    }

    /** The status of the last execution, or null before one has finished its execute step. */
    public CommandStatus getStatus() {
        return status;
    }

    /** The time the last execute step took. */
    public TimeElapsed getTimeElapsedForExecuteStep() {
        return timeElapsedForExecuteStep;
    }
}
