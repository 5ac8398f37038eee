package org.synorel.speech.base.util;

import java.text.BreakIterator;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.synorel.speech.base.TTSEngine;
import org.synorel.speech.base.TTSException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads a text aloud through a TTS engine and moves through it by character, word, line,
 * sentence or segment, as a screen reader does.
 * <p>
 * The text may hold engine markup (SILENCE, VOICE, emph, SPELL) and navigation markup:
 * {@code <segment name="...">...</segment>} names a part of the text, an empty tag such as
 * {@code <paragraph/>} starts a segment of that type, and {@code <BOOKMARK MARK='...'/>} is
 * reported to the listener when reading passes it. Offsets are those of the text without markup.
 * <p>
 * Readings run on a thread of their own, sentence by sentence, each sentence spoken once the
 * engine has finished the previous one; a new reading stops the one before.
 */
public class SpeechNavigator {

    private static final Logger LOG = LoggerFactory.getLogger(SpeechNavigator.class);

    private static final Pattern TAG = Pattern.compile("<(/?)([A-Za-z]+)([^>]*?)(/?)>");
    private static final Pattern ATTRIBUTE = Pattern.compile("(?:NAME|name|MARK|mark)\\s*=\\s*[\"']([^\"']*)[\"']");

    private static final String READ_CHARS = " \n\t.,;:?!'\"-()";
    private static final String[] READ_NAMES = { "space", "new line", "tab", "period", "comma", "semicolon",
        "colon", "question mark", "exclamation mark", "apostrophe", "quote", "dash", "left parenthesis",
        "right parenthesis" };

    private final String markup;
    private final TTSEngine engine;
    private final StringBuilder plain = new StringBuilder();
    /** Markup offset of each plain character, plus one entry for the end. */
    private final List<Integer> rawIndex = new ArrayList<Integer>();
    /** Named segments: name, then plain start and end. */
    private final List<Object[]> segments = new ArrayList<Object[]>();
    /** Empty marker tags and bookmarks: tag name (BOOKMARK:mark for bookmarks) and plain offset. */
    private final List<Object[]> markers = new ArrayList<Object[]>();

    private SpeechNavigatorListener listener;
    private volatile int position;
    private boolean fresh = true;
    private Thread reader;
    private volatile boolean cancelled;
    private int pausedStart = -1;
    private int pausedEnd;
    private boolean pausedIsSegment;

    public SpeechNavigator(String text, TTSEngine engine) {
        this.markup = text == null ? "" : text;
        this.engine = engine;
        parse();
        SpeechNavigatorManager.register(this);
    }

    public void setListener(SpeechNavigatorListener listener) {
        this.listener = listener;
    }

    /** Moves the reading point; the next "next" reading starts with the unit at this offset. */
    public void setCurrentPosition(int offset) {
        position = Math.max(0, Math.min(offset, plain.length()));
        fresh = true;
    }

    /**
     * @return how a typed character is spoken: its name for spaces and punctuation, else itself
     */
    public static String getReadString(char c) {
        int i = READ_CHARS.indexOf(c);
        return i >= 0 ? READ_NAMES[i] : String.valueOf(c);
    }

    /** Reads from the reading point to the end of the text. */
    public void speakAll() throws TTSException {
        fresh = false;
        startReading(position, plain.length(), false);
    }

    public void readNextChar() throws TTSException {
        readUnit(units("char"), true);
    }

    public void readPrevChar() throws TTSException {
        readUnit(units("char"), false);
    }

    public void readNextWord() throws TTSException {
        readUnit(units("word"), true);
    }

    public void readPrevWord() throws TTSException {
        readUnit(units("word"), false);
    }

    public void readNextLine() throws TTSException {
        readUnit(units("line"), true);
    }

    public void readPrevLine() throws TTSException {
        readUnit(units("line"), false);
    }

    /** Reads the line at the reading point again. */
    public void readCurrentLine() throws TTSException {
        for (int[] line : units("line")) {
            if (line[0] <= position && position < line[1]) {
                fresh = false;
                startReading(line[0], line[1], true);
                return;
            }
        }
    }

    public void readNextSentence() throws TTSException {
        readUnit(units("sentence"), true);
    }

    public void readPrevSentence() throws TTSException {
        readUnit(units("sentence"), false);
    }

    /** Reads the next segment of the type, e.g. "paragraph". */
    public void readNextSegment(String type) throws TTSException {
        readUnit(units(type), true);
    }

    public void readPrevSegment(String type) throws TTSException {
        readUnit(units(type), false);
    }

    /** Reads the named segment only. */
    public void readNamedSegment(String name) throws TTSException {
        Object[] segment = findSegment(name);
        if (segment != null) {
            fresh = false;
            startReading((Integer) segment[1], (Integer) segment[2], true);
        }
    }

    /** Reads from the start of the named segment to the end of the text. */
    public void readAllFromNamedSegment(String name) throws TTSException {
        Object[] segment = findSegment(name);
        if (segment != null) {
            fresh = false;
            startReading((Integer) segment[1], plain.length(), false);
        }
    }

    /**
     * @return the names of the segments around the reading point, outermost first; empty if none
     */
    public String[] getSegmentNames() throws TTSException {
        TreeMap<Long, String> found = new TreeMap<Long, String>();
        for (Object[] segment : segments) {
            int start = (Integer) segment[1];
            int end = (Integer) segment[2];
            if (start <= position && (position < end || position == plain.length() && position == end)) {
                // outer segments start earlier, or at the same offset and end later
                found.put(((long) start << 32) + (Integer.MAX_VALUE - end), (String) segment[0]);
            }
        }
        return found.values().toArray(new String[found.size()]);
    }

    /** Stops reading; resume() goes on from the sentence that was being read. */
    public synchronized void pause() throws TTSException {
        if (isSpeaking()) {
            stopReading();
            pausedStart = position;
        }
    }

    /** Goes on with the reading stopped by pause(); does nothing if none was paused. */
    public synchronized void resume() throws TTSException {
        if (pausedStart >= 0) {
            int start = pausedStart;
            pausedStart = -1;
            startReading(start, pausedEnd, pausedIsSegment);
        }
    }

    public synchronized boolean isSpeaking() {
        return reader != null && reader.isAlive();
    }

    private void readUnit(List<int[]> units, boolean forward) throws TTSException {
        int[] target = null;
        for (int[] unit : units) {
            if (forward && (fresh ? unit[1] > position : unit[0] > position)) {
                target = unit;
                break;
            }
            if (!forward && unit[0] < position) {
                target = unit;
            }
        }
        fresh = false;
        if (target == null) {
            if (listener != null && forward) {
                listener.endOfText();
            }
            return;
        }
        position = target[0];
        if (target[1] - target[0] == 1) {
            stopReading();
            engine.speak(getReadString(plain.charAt(target[0])));
        } else {
            startReading(target[0], target[1], true);
        }
    }

    /** Units of a kind, as [start, end) offsets in text order. */
    private List<int[]> units(String kind) {
        List<int[]> units = new ArrayList<int[]>();
        if ("char".equals(kind)) {
            for (int i = 0; i < plain.length(); i++) {
                units.add(new int[] { i, i + 1 });
            }
        } else if ("word".equals(kind) || "sentence".equals(kind)) {
            BreakIterator it = "word".equals(kind) ? BreakIterator.getWordInstance() : BreakIterator.getSentenceInstance();
            it.setText(plain.toString());
            for (int start = it.first(), end = it.next(); end != BreakIterator.DONE; start = end, end = it.next()) {
                if (hasText(start, end)) {
                    units.add(new int[] { start, end });
                }
            }
        } else {
            List<Integer> starts = new ArrayList<Integer>();
            starts.add(0);
            for (Object[] marker : markers) {
                if (kind.equals(marker[0])) {
                    starts.add((Integer) marker[1]);
                }
            }
            if (starts.size() == 1 && ("line".equals(kind) || "paragraph".equals(kind))) {
                for (int i = plain.indexOf("\n"); i >= 0; i = plain.indexOf("\n", i + 1)) {
                    starts.add(i + 1);
                }
            }
            starts.add(plain.length());
            for (int i = 0; i + 1 < starts.size(); i++) {
                if (hasText(starts.get(i), starts.get(i + 1))) {
                    units.add(new int[] { starts.get(i), starts.get(i + 1) });
                }
            }
        }
        return units;
    }

    private boolean hasText(int start, int end) {
        for (int i = start; i < end; i++) {
            if (Character.isLetterOrDigit(plain.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    private Object[] findSegment(String name) {
        for (Object[] segment : segments) {
            if (segment[0].equals(name)) {
                return segment;
            }
        }
        LOG.warn("No segment named {}", name);
        return null;
    }

    /** Stops the current reading and reads [start, end) on a new thread. */
    private synchronized void startReading(final int start, final int end, final boolean segment)
            throws TTSException {
        stopReading();
        pausedEnd = end;
        pausedIsSegment = segment;
        cancelled = false;
        position = start;
        reader = new Thread("SpeechNavigator") {
            @Override
            public void run() {
                read(start, end, segment);
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    private synchronized void stopReading() throws TTSException {
        if (isSpeaking()) {
            cancelled = true;
            engine.cancelAll();
            reader.interrupt();
        }
    }

    /** Speaks [start, end) sentence by sentence, firing the listener's events on the way. */
    private void read(int start, int end, boolean segment) {
        int chars = 0;
        int words = 0;
        try {
            for (int[] unit : units("sentence")) {
                int from = Math.max(unit[0], start);
                int to = Math.min(unit[1], end);
                if (to <= from) {
                    continue;
                }
                for (Object[] marker : markers) {
                    int at = (Integer) marker[1];
                    String name = (String) marker[0];
                    if (name.startsWith("BOOKMARK:") && at > from && at < to) {
                        speak(from, at, chars, words);
                        chars += at - from;
                        from = at;
                        bookmark(name);
                    }
                }
                speak(from, to, chars, words);
                chars += to - from;
                words += plain.substring(from, to).trim().split("\\s+").length;
                for (Object[] marker : markers) {
                    if (((String) marker[0]).startsWith("BOOKMARK:") && (Integer) marker[1] == to) {
                        bookmark((String) marker[0]);
                    }
                }
            }
            if (segment) {
                // a unit read on its own leaves the reading point at its start, for navigation
                position = start;
            }
            if (listener != null) {
                if (segment) {
                    listener.endOfSegmentEvent();
                }
                if (end == plain.length()) {
                    listener.endOfText();
                }
            }
        } catch (InterruptedException e) {
            if (listener != null) {
                listener.cancelEvent();
            }
        } catch (TTSException e) {
            LOG.error("Speech failed", e);
            if (listener != null) {
                listener.errorEvent(e.getMessage());
            }
        }
    }

    private void bookmark(String marker) throws InterruptedException {
        checkCancelled();
        if (listener != null) {
            listener.bookmarkEvent(marker.substring("BOOKMARK:".length()));
        }
    }

    private void speak(int from, int to, int chars, int words) throws TTSException, InterruptedException {
        checkCancelled();
        if (!hasText(from, to)) {
            return;
        }
        position = from;
        if (listener != null) {
            listener.speakingWord(plain.substring(from, to), chars, words, from, to);
        }
        engine.speak(engineText(from, to));
        while (!engine.isQueueEmpty()) {
            Thread.sleep(50);
            checkCancelled();
        }
    }

    private void checkCancelled() throws InterruptedException {
        if (cancelled) {
            throw new InterruptedException("Reading stopped");
        }
    }

    /**
     * The markup of [from, to) for the engine: engine tags open at from are opened again and those
     * still open at to are closed; navigation tags are left out.
     */
    private String engineText(int from, int to) {
        int rawFrom = rawIndex.get(from);
        int rawTo = rawIndex.get(to);
        Deque<String[]> open = openBefore(rawFrom);
        StringBuilder out = new StringBuilder();
        for (Iterator<String[]> it = open.descendingIterator(); it.hasNext();) {
            out.append(it.next()[1]);
        }
        Matcher m = TAG.matcher(markup);
        m.region(rawFrom, rawTo);
        int copied = rawFrom;
        while (m.find()) {
            out.append(markup, copied, m.start());
            copied = m.end();
            String name = m.group(2);
            boolean empty = !m.group(4).isEmpty();
            if (name.equals("segment") || name.equals("BOOKMARK") || empty && !name.equals("SILENCE")) {
                continue;
            }
            out.append(m.group());
            if (!empty && m.group(1).isEmpty()) {
                open.push(new String[] { name, m.group() });
            } else if (!empty && !open.isEmpty() && open.peek()[0].equals(name)) {
                open.pop();
            }
        }
        out.append(markup, copied, rawTo);
        for (String[] tag : open) {
            out.append("</").append(tag[0]).append('>');
        }
        return out.toString();
    }

    /** The engine tags open at the markup offset, innermost first. */
    private Deque<String[]> openBefore(int rawOffset) {
        Deque<String[]> open = new ArrayDeque<String[]>();
        Matcher m = TAG.matcher(markup);
        while (m.find() && m.end() <= rawOffset) {
            String name = m.group(2);
            if (name.equals("segment") || name.equals("BOOKMARK") || !m.group(4).isEmpty()) {
                continue;
            }
            if (m.group(1).isEmpty()) {
                open.push(new String[] { name, m.group() });
            } else if (!open.isEmpty() && open.peek()[0].equals(name)) {
                open.pop();
            }
        }
        return open;
    }

    /** Splits the markup into the plain text, segments and markers. */
    private void parse() {
        Deque<Object[]> openSegments = new ArrayDeque<Object[]>();
        Matcher m = TAG.matcher(markup);
        int last = 0;
        while (m.find()) {
            appendText(last, m.start());
            last = m.end();
            String name = m.group(2);
            Matcher attribute = ATTRIBUTE.matcher(m.group(3));
            String value = attribute.find() ? attribute.group(1) : "";
            if (name.equals("segment")) {
                if (m.group(1).isEmpty()) {
                    openSegments.push(new Object[] { value, plain.length(), null });
                } else if (!openSegments.isEmpty()) {
                    Object[] segment = openSegments.pop();
                    segment[2] = plain.length();
                    segments.add(segment);
                }
            } else if (name.equals("BOOKMARK")) {
                markers.add(new Object[] { "BOOKMARK:" + value, plain.length() });
            } else if (!m.group(4).isEmpty()) {
                markers.add(new Object[] { name, plain.length() });
            }
        }
        appendText(last, markup.length());
        rawIndex.add(markup.length());
    }

    private void appendText(int from, int to) {
        for (int i = from; i < to; i++) {
            plain.append(markup.charAt(i));
            rawIndex.add(i);
        }
    }
}
