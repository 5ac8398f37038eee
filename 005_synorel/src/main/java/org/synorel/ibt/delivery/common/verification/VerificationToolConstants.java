package org.synorel.ibt.delivery.common.verification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The option names of the verification tool's "options" argument, and the input method checks
 * it can run.
 */
public final class VerificationToolConstants {

    /** The options that each name one test other than an input method check. */
    public static final String[] VALID_OPTIONS_NON_IME = { "optenv", "optcomm", "optvideo", "audio", "audioplayonly",
            "optmultimedia", "ada" };

    /** Every option the verification tool recognizes. */
    public static final String[] VALID_OPTIONS;

    static {
        List<String> all = new ArrayList<String>(Arrays.asList(VALID_OPTIONS_NON_IME));
        for (IMEOption io : IMEOption.values()) {
            all.add(io.getParmValue());
        }
        VALID_OPTIONS = all.toArray(new String[all.size()]);
    }

    private VerificationToolConstants() {
    }

    /**
     * How the audio test runs: with recording and playback, or playback only.
     */
    public enum AudioTestOption {
        RECORD_AND_PLAY, PLAY_ONLY
    }

    /**
     * An input method check: the option that asks for it, the text shown to the user and the
     * locales whose font and input method are checked.
     */
    public enum IMEOption {
        CHINESE("imechinese", "Type some Chinese text with the Pinyin or New Phonetic input method:",
                Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE),
        JAPANESE("imejapanese", "Type some Japanese text with the Japanese input method:", Locale.JAPANESE);

        private final String parmValue;
        private final String displayText;
        private final Locale[] locales;

        private IMEOption(String parmValue, String displayText, Locale... locales) {
            this.parmValue = parmValue;
            this.displayText = displayText;
            this.locales = locales;
        }

        public String getParmValue() {
            return parmValue;
        }

        public String getDisplayText() {
            return displayText;
        }

        public Locale[] getLocales() {
            return locales;
        }

        /**
         * @param parmValues the values of the "options" argument; may be null
         * @return the input method checks named among them, in the order of this enum
         */
        public static IMEOption[] getIMEOptionsFromParmValues(String[] parmValues) {
            List<IMEOption> found = new ArrayList<IMEOption>();
            if (parmValues != null) {
                List<String> values = Arrays.asList(parmValues);
                for (IMEOption io : values()) {
                    if (values.contains(io.getParmValue())) {
                        found.add(io);
                    }
                }
            }
            return found.toArray(new IMEOption[found.size()]);
        }
    }
}
