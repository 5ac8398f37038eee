package org.synorel.speech.sapi51;

import org.synorel.speech.base.TTSEngine;
import org.synorel.speech.base.TTSException;
import org.synorel.speech.base.TTSVoice;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the Windows SAPI 5.1 text-to-speech engine, which is native Windows code and is
 * not rebuilt here. It keeps the engine's settings and logs the text it is asked to speak instead
 * of sounding it, so the voicing features of the client run without a speech engine; its queue is
 * therefore always empty.
 */
public final class SapiTTSEngine implements TTSEngine {

    private static final Logger LOG = LoggerFactory.getLogger(SapiTTSEngine.class);

    private static SapiTTSEngine engine;

    private final TTSVoice[] voices = { new Voice("Default", "Default voice (no speech engine)") };
    private TTSVoice defaultVoice = voices[0];
    private int speakingRate;
    private boolean punctuationMode;

    private SapiTTSEngine() {
    }

    /** The engine; created on first call. */
    public static synchronized SapiTTSEngine getSapiTTSEngine() throws TTSException {
        if (engine == null) {
            engine = new SapiTTSEngine();
            LOG.info("No SAPI speech engine on this machine; speech is logged only");
        }
        return engine;
    }

    public void speak(String text) throws TTSException {
        LOG.info("Speak [{}]: {}", defaultVoice.getName(), text);
    }

    public void cancelAll() throws TTSException {
    }

    public boolean isQueueEmpty() throws TTSException {
        return true;
    }

    public TTSVoice[] getVoices() throws TTSException {
        return voices.clone();
    }

    public TTSVoice getDefaultVoice() throws TTSException {
        return defaultVoice;
    }

    public void setDefaultVoice(TTSVoice voice) throws TTSException {
        defaultVoice = voice;
    }

    public int getSpeakingRate() throws TTSException {
        return speakingRate;
    }

    public void setSpeakingRate(int rate) throws TTSException {
        if (rate < -20 || rate > 20) {
            throw new TTSException("Speaking rate out of range -20 to 20: " + rate);
        }
        speakingRate = rate;
    }

    public boolean isPunctuationMode() throws TTSException {
        return punctuationMode;
    }

    public void setPunctuationMode(boolean on) throws TTSException {
        punctuationMode = on;
    }

    public void shutdown() throws TTSException {
    }

    private static final class Voice implements TTSVoice {

        private final String name;
        private final String description;

        Voice(String name, String description) {
            this.name = name;
            this.description = description;
        }

        public String getName() {
            return name;
        }

        public String getVoiceDesc() {
            return description;
        }

        @Override
        public String toString() {
            return description;
        }
    }
}
