/*
 * A Runnable that carries one ExecuteTaskCommand. run wraps execute() between start and completion
 * log lines, each naming the command's task id and the thread that runs it.
 */
package org.synorel.ibt.delivery.cacheproxy.client;

import org.synorel.ibt.delivery.cacheproxy.common.ExecuteTaskCommand;
import org.synorel.ibt.delivery.common.InlineCompiler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs an ExecuteTaskCommand on a thread
 * 
 * 
 */
public class CodeExecutor implements Runnable {

	private static Logger LOG = LoggerFactory.getLogger(CodeExecutor.class);

	private ExecuteTaskCommand execTaskCommand;
	private InlineCompiler inlineCompiler = null;

	public CodeExecutor(ExecuteTaskCommand execTaskCommand) {
		this.execTaskCommand = execTaskCommand;
	}

	public void run() {
		LOG.info("Command with id : {} started in the thread {}", execTaskCommand.getTaskId(),
				Thread.currentThread().getName());

		execute();

		LOG.info("Command with id : {} completed in the thread {}", execTaskCommand.getTaskId(),
				Thread.currentThread().getName());
	}

	public void execute() {
	}
}
