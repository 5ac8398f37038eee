package org.synorel.speech.base.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.synorel.speech.base.TTSException;

/**
 * Keeps track of the program's speech navigators, so all reading can be paused for an
 * announcement (such as a time warning) and resumed after it.
 */
public final class SpeechNavigatorManager {

    private static final SpeechNavigatorManager MANAGER = new SpeechNavigatorManager();

    private final List<WeakReference<SpeechNavigator>> navigators = new ArrayList<WeakReference<SpeechNavigator>>();
    private final List<SpeechNavigator> paused = new ArrayList<SpeechNavigator>();

    private SpeechNavigatorManager() {
    }

    public static SpeechNavigatorManager getManager() {
        return MANAGER;
    }

    /** Called by each new navigator. */
    static void register(SpeechNavigator navigator) {
        synchronized (MANAGER) {
            MANAGER.navigators.add(new WeakReference<SpeechNavigator>(navigator));
        }
    }

    /** Pauses every navigator that is reading. */
    public synchronized void pauseAll() throws TTSException {
        for (Iterator<WeakReference<SpeechNavigator>> it = navigators.iterator(); it.hasNext();) {
            SpeechNavigator navigator = it.next().get();
            if (navigator == null) {
                it.remove();
            } else if (navigator.isSpeaking()) {
                navigator.pause();
                paused.add(navigator);
            }
        }
    }

    /** Resumes the navigators paused by pauseAll(). */
    public synchronized void resume() throws TTSException {
        for (SpeechNavigator navigator : paused) {
            navigator.resume();
        }
        paused.clear();
    }
}
