/*
 * Runs a daemon-less "Heartbeat" worker thread that, after each quiet wait of interval
 * milliseconds, calls trigger(true) on the given Triggerable while holding a ReentrantLock. Other
 * code in the package can take that lock to hold off a trigger during critical work. stop() and
 * restart() only flip the running flag, so the thread stays alive; restart also wakes the current
 * wait so a full new interval begins. kill() ends the thread and waits for it, and
 * setHeartbeatInterval kills the worker and starts a new one. Errors in the loop end the thread
 * and are reported through ErrorHandler.fatalError.
 */
package org.synorel.ibt.delivery.client.state;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import org.synorel.ibt.delivery.client.control.ErrorHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class HeartbeatTimer {
	private static final Logger LOG = LoggerFactory.getLogger(HeartbeatTimer.class);
	
    /**
     * Shortest interval in milliseconds the constructor accepts; 999 throws
     * IllegalArgumentException, 1000 is allowed.
     */
    public static final long MIN_INTERVAL = 1000;
    
	private Worker worker;
    private Triggerable triggerable;
    /**
     * Static, so shared by every HeartbeatTimer; it holds the exception that ended the most recent
     * worker loop.
     */
    private static Exception lastException;
    /**
     * Held by the worker around each trigger; each acquireLock or successful tryAcquireLock must
     * be paired with releaseLock on the same thread, as ReentrantLock requires.
     */
    private ReentrantLock lock;

    public HeartbeatTimer(long interval, Triggerable triggerable) {
        if (interval < MIN_INTERVAL) {
            throw new IllegalArgumentException(
                "Update interval is too short (" + interval + ")");
        } else if (triggerable == null) {
            throw new IllegalArgumentException("testStateSynchronizerIn is null");
        }
        
        this.lock = new ReentrantLock();

        startWorker(interval, triggerable);

        this.triggerable = triggerable;
    }
    
    private void startWorker(long interval, Triggerable triggerable) {
        this.worker = new Worker(interval, triggerable);
        this.worker.setName("Heartbeat");
        this.worker.start();
    }
    
    /** Locks this update thread during critical operations.
     * Has to be unlocked later with releaseLock().
     */
    void acquireLock() throws InterruptedException {
        lock.lock();
    }

    boolean tryAcquireLock(long timeout, TimeUnit unit) throws InterruptedException {
        return lock.tryLock(timeout, unit);
    }
    
    void releaseLock() {
        lock.unlock();
    }
    
    Worker getWorker() {
    	return worker;
    }
    
    public void stop() {
    	if (worker != null && worker.isAlive()) {
    		worker.setRunning(false);
    	}
    }

    void interruptWorker() {
    	if (worker != null && worker.isAlive()) {
    		worker.interrupt();
    	}
    }

    public void restart() {
    	if (worker != null && worker.isAlive()) {
    		worker.setRunning(true);
		    worker.wakeUp();
    	}
    }
    
	/**
	 * Returns true when there is no worker or its running flag is false; a worker thread that has
	 * died makes it throw instead.
	 */
	boolean isHealthy() {
		if (worker != null) {
			if (!worker.isAlive()) {
				// Detect if the worker thread died for some unforeseable reason
				throw new IllegalStateException("Can not check status of a dead thread.");
			}
		}
		return worker == null || !worker.running.get();
	}
	
    /**
     * stopWorker clears running before interrupting, so the interrupt ends the loop quietly rather
     * than as a fatal error; the reference is dropped after at most 5 seconds of waiting, whether
     * or not the thread has ended.
     */
    public void kill() {
    	if (worker != null && worker.isAlive()) {
    		worker.stopWorker();
    		try {
				worker.join(5000);
			} catch (InterruptedException e) {
				LOG.error("Kill heartbeat thread interrupted", e);
			}
    		worker = null;
    	}
    }
    
    boolean isWorkerRunning() {
    	return worker != null && worker.isAlive();
    }
    
	/**
	 * The old worker is killed first so it stops triggering before the replacement starts with the
	 * same triggerable.
	 */
	public void setHeartbeatInterval(long heartbeatInterval) {
		kill();
		startWorker(heartbeatInterval, getTriggerable());
	}

	private Triggerable getTriggerable() {
		return triggerable;
	}
	
	public long getHeartbeatInterval(){
		return worker.getInterval();
	}
	
	protected class Worker extends Thread {
        private Triggerable triggerable;
        private long interval;
        private AtomicBoolean running;
        private boolean looping;
        private AtomicBoolean signalled;
        
        private Worker(long interval, Triggerable triggerable) {
            running = new AtomicBoolean(true);
            looping = true;
            signalled = new AtomicBoolean(false);
            this.interval = interval;
            this.triggerable = triggerable;
        }
        
        @Override
        public void run() {
            while (looping) {

            	try {	           	
	            	synchronized (signalled) {
	            		// Cleared before each wait so that only a wakeUp during this wait counts;
	            		// a signalled round skips the trigger and the next round starts a fresh
	            		// full interval.
	            		signalled.set(false);
	
	            		signalled.wait(interval);
	            	}
	            	
	            	if (!signalled.get()) {
		            	if (running.get()) {
		            		acquireLock();
		            	
		            		try {
		            			// Checked again under the lock because stop() may have run while
		            			// this thread was blocked waiting for it.
		            			if (running.get()) {
		            				LOG.info("Triggering heartbeat synchronization");
	                        		triggerable.trigger(true);
		            			}
	                        }
	                        finally {
	                            releaseLock();
	                        }
	                    }

	                    Thread.yield();
	            	}
	            	// else signaled
                } catch (InterruptedException e) {
                	// While running is false the interrupt is ignored and the loop ends only if
                	// stopWorker cleared looping; with running still true it is treated as fatal.
                	if (running.get()) {
	                	looping = false;
	                	lastException = e;
	                    ErrorHandler.fatalError("Heartbeat was interrupted", e);
                	}
                }
                catch (Exception e) {
                	// Any other failure, including one thrown by trigger, ends the loop.
                	looping = false;
                	lastException = e;
                    ErrorHandler.fatalError("Failed executing heartbeat", e);
                }
            }
            
           	LOG.debug("Heartbeat thread terminated.");
		}
		
        private void setRunning(boolean running) {
			this.running.set(running);
		}
        
        private void wakeUp() {
        	synchronized (signalled) {
        		signalled.set(true);
        		
        		signalled.notifyAll();
			}
		}

		/**
         * Disables running and disables internal loop.
         * The running flag allows all operations with timer from paused and resumed without
         * canceling worker. Set to false finalizes work of the thread at the next iteration. 
         */
        private void stopWorker() {
            running.set(false);
            looping = false;
            interrupt();
        }
		
        private long getInterval() {
			return interval;
		}
    }
}
