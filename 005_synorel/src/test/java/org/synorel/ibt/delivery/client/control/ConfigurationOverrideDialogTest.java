package org.synorel.ibt.delivery.client.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Launch in the operator's override dialog hands the client start the launch's appointment and package with the
 * admin code entered (the dialog needs a display).
 */
class ConfigurationOverrideDialogTest {

    @Test
    void launchHandsTheClientTheEnteredValues() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "the dialog needs a display");
        Properties launch = new Properties();
        launch.setProperty("ibt.testlaunch.param.apntmtID", "1234567812345678");
        launch.setProperty("ibt.client.test.package.code", "TELXMLDEMO0905000PKG005");
        CompletableFuture<Properties> started = CompletableFuture
                .supplyAsync(() -> ConfigurationOverrideDialog.displayDialog(launch));
        while (ConfigurationOverrideDialog.getDialog() == null || !ConfigurationOverrideDialog.getDialog().isShowing()) {
            Thread.sleep(100);
        }

        SwingUtilities.invokeAndWait(() -> {
            List<Component> all = components(ConfigurationOverrideDialog.getDialog().getContentPane());
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i) instanceof JLabel && "  Prebuilt Admin Code:".equals(((JLabel) all.get(i)).getText())) {
                    ((JTextField) all.get(i + 1)).setText("20240101A");
                }
            }
            all.stream().filter(c -> c instanceof JButton && "Launch".equals(((JButton) c).getText()))
                    .forEach(c -> ((JButton) c).doClick());
        });

        Properties client = started.get(30, TimeUnit.SECONDS);
        assertEquals("1234567812345678", client.getProperty("ibt.testlaunch.param.apntmtID"));
        assertEquals("TELXMLDEMO0905000PKG005", client.getProperty("ibt.client.test.package.code"));
        assertEquals("20240101A", client.getProperty("ibt.client.prebuilt.admin.code"));
    }

    @Test
    void launchKeepsTheOriginalFullScreenSetting() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "the dialog needs a display");
        Properties launch = new Properties();
        launch.setProperty("ibt.client.fullscreen", "true");
        CompletableFuture<Properties> started = CompletableFuture
                .supplyAsync(() -> ConfigurationOverrideDialog.displayDialog(launch));
        while (ConfigurationOverrideDialog.getDialog() == null || !ConfigurationOverrideDialog.getDialog().isShowing()) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(() -> components(ConfigurationOverrideDialog.getDialog().getContentPane()).stream()
                .filter(c -> c instanceof JButton && "Launch".equals(((JButton) c).getText()))
                .forEach(c -> ((JButton) c).doClick()));
        assertEquals("true", started.get(30, TimeUnit.SECONDS).getProperty("ibt.client.fullscreen"));
    }

    private static List<Component> components(Container container) {
        List<Component> all = new ArrayList<>();
        for (Component c : container.getComponents()) {
            all.add(c);
            if (c instanceof Container) {
                all.addAll(components((Container) c));
            }
        }
        return all;
    }
}
