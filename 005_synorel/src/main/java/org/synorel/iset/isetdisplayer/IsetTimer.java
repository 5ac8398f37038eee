/*
 * Counts down whole seconds with a Swing timer that fires every 1000 ms on the event dispatch
 * thread, and reports each remaining value to an optional listener. The running and completed
 * flags are changed under the object's lock, and every change wakes threads waiting in
 * blockUntilFinish.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public class IsetTimer implements ActionListener {

    private int secondsRemaining;
    private boolean completed;

    private Timer swingTimer;
    private boolean running;

    private TimerUpdateListner listener;

    /**
     * The timer is created but not started. With 3 seconds the listener sees 3 at start, then 2, 1
     * and 0 on later ticks, followed by timerCompleted.
     */
    public IsetTimer(int seconds, TimerUpdateListner list) {
        secondsRemaining = seconds;
        swingTimer = new Timer(1000,this);
        listener = list;
    }

    public synchronized boolean isAlive() {
        return running;
    }

    public synchronized boolean isTimerCompleted() {
        return completed;        
    }

    /**
     * Does nothing while running. After a finished run secondsRemaining stays 0, so a restart
     * reports 0 and completes on the next tick.
     */
    public synchronized void startTimer() {
        if(!running) {
            running = true;
            completed = false;
            if(listener != null) {
                listener.timeUpdate(secondsRemaining);
            }
            swingTimer.start();
        }
    }

    /**
     * Stops without setting completed, so woken waiters find isTimerCompleted false.
     */
    public synchronized void endTimer() {
        if(running) {
            running = false;
            if(swingTimer.isRunning()) {
                swingTimer.stop();
            }
            notifyAll();
        }
    }

    /**
     * Returns on completion, on endTimer or on interruption, and the interrupt is not restored.
     * Ticks arrive on the event dispatch thread, so waiting there blocks them.
     */
    public synchronized void blockUntilFinish() {
        while(!completed && running) {
            try {
                wait();
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    public synchronized void timerCompleted() {
        if(swingTimer.isRunning()) {
            swingTimer.stop();
        }
        completed = true;
        running = false;
        notifyAll();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if(!isAlive()) {
            return;
        }
        secondsRemaining--;
        if(secondsRemaining > 0) {
            if(listener != null) {
                listener.timeUpdate(secondsRemaining);
            }
        }
        else {
            // The value is clamped to 0; the listener hears 0 and then completion before waiters
            // are woken.
            secondsRemaining = 0;
            if(listener != null) {
                listener.timeUpdate(0);
                listener.timerCompleted();
            }
            timerCompleted();
        }
    }

    public interface TimerUpdateListner {
        public void timeUpdate(int seconds);
        public void timerCompleted();
    }

}
