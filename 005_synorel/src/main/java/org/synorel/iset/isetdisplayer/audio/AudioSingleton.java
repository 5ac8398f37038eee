/*
 * Holds one shared audio state for the whole program: whether sound is playing, whether it may be
 * interrupted, whether auto-play is on, and which SoundDraw owns it. It is an Observable, and
 * every owner change, including the one made by setPlaying, notifies observers with the previous
 * owner.
 */
package org.synorel.iset.isetdisplayer.audio;

import java.util.Observable;

import org.synorel.iset.isetdisplayer.SoundDraw;

public class AudioSingleton extends Observable {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static AudioSingleton instance = new AudioSingleton();

    private SoundDraw owner;

    private boolean autoPlaying;

    /**
     * Starts true and stays so until setInterruptible or setPlaying changes it.
     */
    private boolean interruptible = true;

    private boolean playing;

    private AudioSingleton() {

    }

    public static AudioSingleton getInstance() {
        return instance;
    }

    public boolean isPlaying() {
        return this.playing;
    }

    public void setPlaying(boolean playing, boolean interruptible,
            SoundDraw owner) {
        // The owner is set last, so observers notified from setOwner already see the new playing
        // and interruptible values.
        this.playing = playing;
        this.setInterruptible(interruptible);
        this.setOwner(owner);
    }

    public SoundDraw getOwner() {
        return this.owner;
    }

    /**
     * Sets the owner and notifies observers with the previous owner.
     */
    public void setOwner(SoundDraw owner) {
        SoundDraw oldOwner = this.owner;
        this.owner = owner;
        // notifyObservers does nothing unless setChanged is called first, so every call notifies,
        // even when the owner is unchanged.
        setChanged();
        notifyObservers(oldOwner);
    }

    public boolean isAutoPlaying() {
        return this.autoPlaying;
    }

    public void setAutoPlaying(boolean autoPlaying) {
        this.autoPlaying = autoPlaying;
    }

    public boolean isInterruptible() {
        return this.interruptible;
    }

    public void setInterruptible(boolean interruptible) {
        this.interruptible = interruptible;
    }

}
