package org.synorel.iset.isetdisplayer;

/**
 * The timer "applet" box of a 1057 (TimerAppletData) instruction: a label band with the applet
 * text above a framed time readout. Speech capture counts the preparation and response phases in
 * it (text and alt text are the two phase labels); an event leader counts down the leader
 * preparation time. It looks and behaves like the video capture timer, {@link ElapsedTimeDraw}.
 */
class TimerAppletDraw extends ElapsedTimeDraw {

    TimerAppletDraw() {
        super();
    }
}
