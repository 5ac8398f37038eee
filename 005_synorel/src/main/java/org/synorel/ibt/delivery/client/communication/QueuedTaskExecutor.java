package org.synorel.ibt.delivery.client.communication;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.synorel.ibt.delivery.client.control.ErrorHandler;

/**
 * Executes java.lang.Runnable tasks in a new thread.  Tasks are placed on a FIFO queue
 * and the next task is submitted when the current one completes.  See the
 * class documentation for LinkedBlockingQueue for further information
 * on the workings of the queue (FIFO).
 *
 */
public class QueuedTaskExecutor
{
  /**
   * FIFO queue holding the tasks waiting to be executed.
   */
  private LinkedBlockingQueue taskQueue;

  /**
   * The single-threaded ExecutorService that runs the queued tasks in order.
   */
  private ExecutorService executor;

  /**
   * When false, savedTasks stays null and execute(Runnable) does not record anything.
   */
  private boolean retainTasks;

  /** Tasks passed to execute(Runnable), kept only when retainTasks is set. */
  private ArrayList<Runnable> savedTasks;

  /**
   * No-arg constructor
   */
  public QueuedTaskExecutor()
  {
    // The queue is unbounded, so the single worker thread never rejects a task for lack of room;
    // tasks only wait their turn.
    taskQueue = new LinkedBlockingQueue();
    // Only one thread is going to be the executor
    executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, taskQueue);
  }

  /**
   * Constructor
   * @param retainTasks if true, then each task passed to the executor
   * will be stored for later retrieval, otherwise, tasks are not retained
   * and getSavedTasks() will return null.
   */
  public QueuedTaskExecutor(boolean retainTasks)
  {
    // Runs the no-arg constructor first so the queue and executor exist before the retain flag is
    // set.
    this();
    this.retainTasks = retainTasks;
    if(retainTasks)
    {
      savedTasks = new ArrayList<Runnable>();
    }
  }

  /**
   * Add the specified task to the queue and inform the executors of the queue.
   * Tasks are executed in the order they were added (FIFO).
   * @param task the task to add to the queue.
   */
  public void execute(Runnable task)
  {
    try
    {
      if(retainTasks)
      {
        // The task is recorded before it is submitted, so it stays in the history even when the
        // executor rejects it.
        savedTasks.add(task);
      }
      executor.execute(task);
    }
    catch(RejectedExecutionException e)
    {
      // Rejection happens once shutdown() has been called; a task submitted after shutdown becomes
      // a fatal error rather than being dropped silently.
      ErrorHandler.fatalError("Interrupted exception from alert executor", e);
    }
  }  

  /**
   * Will shutdown the task queue and stop accepting new tasks.
   */
  public void shutdown()
  {
    // shutdownNow interrupts the running task and drops the tasks still waiting in the queue, so
    // they never run.
    executor.shutdownNow();
  }

  /**
   * If the "retainTasks" boolean was set to true in the constructor, this method returns
   * a list of all of the Runnable tasks that have been assigned via the execute(Runnable) method.
   * Otherwise, this method returns null. This list is provided as a way to keep a
   * persistent history of tasks that have been assigned/executed.
   *
   * @return An ArrayList containing all of the tasks passed to the execute(Runnable) method
   * for the queued delivery engine. Otherwise, this method returns null if the "retainTask"
   * boolean was not set to true in the class constructor.
   */
  public ArrayList getSavedTasks()
  {
    return savedTasks;
  }

  /**
   * Returns the current size of the task queue
   */
  public int currentQueueSize()
  {
    // Counts only the tasks still waiting, not the one currently running.
    return taskQueue.size();
  }

  /**
   * Retrieves, but does not remove, the head of this queue,
   * or returns null if this queue contains no elements.
   *
   * @return the head of this queue, or null if this queue is empty
   */
  public Object peek()
  {
    return taskQueue.peek();
  }

  /**
   * True while a task is running as long as nothing else is waiting.
   */
  public boolean isEmpty()
  {
    return taskQueue.isEmpty();
  }
}
