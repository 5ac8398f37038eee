package org.synorel.ibt.delivery.cacheproxy.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CPDownloaderMainFrameTest {

    @TempDir
    Path home;

    private static JButton okButton(CPDownloaderMainFrame frame) throws Exception {
        Field field = CPDownloaderMainFrame.class.getDeclaredField("okButton");
        field.setAccessible(true);
        return (JButton) field.get(frame);
    }

    @Test
    void aFailedMigrationLeavesOkUsable() throws Exception {
        // No downloader behind the window: the migration throws.
        CPDownloaderMainFrame frame = new CPDownloaderMainFrame(null);
        try {
            JButton ok = okButton(frame);
            SwingUtilities.invokeAndWait(() -> ok.doClick(0));
            Thread.sleep(1000);
            SwingUtilities.invokeAndWait(() -> { });
            assertTrue(ok.isEnabled());
        } finally {
            frame.dispose();
        }
    }

    @Test
    void aSecondClickOnOkStartsNoSecondMigration() throws Exception {
        String userHome = System.getProperty("user.home");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setProperty("user.home", home.toString());
        Constructor<CPDownloader> constructor = CPDownloader.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        CPDownloader downloader = constructor.newInstance();
        Field mainFrame = CPDownloader.class.getDeclaredField("mainFrame");
        mainFrame.setAccessible(true);
        CPDownloaderMainFrame frame = (CPDownloaderMainFrame) mainFrame.get(downloader);
        try {
            System.setOut(new PrintStream(printed, true));
            JButton ok = okButton(frame);
            // No installer path is set, so each migration ends printing its download error.
            SwingUtilities.invokeAndWait(() -> {
                ok.doClick(0);
                ok.doClick(0);
            });
            Thread.sleep(1000);
            assertEquals(1, printed.toString().split("error while downloading unify cp installer", -1).length - 1);
        } finally {
            System.setOut(out);
            System.setProperty("user.home", userHome);
            frame.dispose();
        }
    }
}
