package org.synorel.ibt.cf.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * A table in use drops its timed out entries; a table no longer used ends its sweep thread.
 */
class TimeoutHashtableTest {

    private static Set<Thread> timerThreads() {
        Set<Thread> threads = new HashSet<>(Thread.getAllStackTraces().keySet());
        threads.removeIf(t -> !t.getName().startsWith("Timer-"));
        return threads;
    }

    @Test
    void discardedTableEndsItsSweepThread() throws Exception {
        Set<Thread> before = timerThreads();
        TimeoutHashtable<String, String> table = new TimeoutHashtable<>(10, 10);
        Set<Thread> sweepers = timerThreads();
        sweepers.removeAll(before);
        assertEquals(1, sweepers.size());
        Thread sweeper = sweepers.iterator().next();

        table.put("key", "value");
        for (int i = 0; i < 50 && !table.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(0, table.size());

        table = null;
        for (int i = 0; i < 50 && sweeper.isAlive(); i++) {
            System.gc();
            sweeper.join(100);
        }
        assertFalse(sweeper.isAlive());
    }
}
