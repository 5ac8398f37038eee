package org.synorel.ibt.delivery.cacheproxy.common;

import java.io.Serializable;

/**
 * Tells the primary cache proxy to run a task; the outcome is kept as the command's feedback.
 */
public class ExecuteTaskCommand implements CacheProxyCommand {

    private static final long serialVersionUID = 1L;

    private final String taskId;
    private Feedback feedback;

    public ExecuteTaskCommand(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }

    /** Null until the task has run. */
    public Feedback getFeedback() {
        return feedback;
    }

    public void setFeedback(Feedback feedback) {
        this.feedback = feedback;
    }

    /**
     * Has no effect; the receiver runs the task.
     */
    @Override
    public void execute() {
        // Not used
    }

    /** What a task reported when it ran. */
    public static class Feedback implements Serializable {

        private static final long serialVersionUID = 1L;

        private final Object executableFeedback;

        public Feedback(Object executableFeedback) {
            this.executableFeedback = executableFeedback;
        }

        public Object getExecutableFeedback() {
            return executableFeedback;
        }
    }
}
