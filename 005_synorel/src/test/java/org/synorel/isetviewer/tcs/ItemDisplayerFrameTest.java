package org.synorel.isetviewer.tcs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.synorel.iset.isetdisplayer.audio.AudioSingleton;

/**
 * Saving the item display (the frame and its dialogs need a display).
 */
class ItemDisplayerFrameTest {

	@Test
	void cancelledOverwriteKeepsTheExistingFile(@TempDir Path dir) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the frame needs a display");
		String userDir = System.getProperty("user.dir");
		File shots = new File("C:\\iBTBrowserScreenShots\\");
		boolean shotsThere = shots.exists();
		Path existing = Files.write(dir.resolve("kept.jpg"), "old".getBytes());
		String item = new File(ItemDisplayerFrameTest.class.getResource("/org/synorel/isetviewer/sample/SAMPLE01.ctl").toURI()).getPath();
		ItemDisplayerFrame[] frame = new ItemDisplayerFrame[1];
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					frame[0] = new ItemDisplayerFrame(true, true, item, new Dimension(800, 600), false, false, false, false, false);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			SwingUtilities.invokeLater(() -> components(frame[0]).stream()
					.filter(c -> c instanceof JButton && "Save".equals(((JButton) c).getText()))
					.forEach(c -> ((JButton) c).doClick()));

			JFileChooser chooser = (JFileChooser) await(JFileChooser.class);
			SwingUtilities.invokeAndWait(() -> {
				chooser.setSelectedFile(existing.toFile());
				chooser.approveSelection();
			});
			JOptionPane question = (JOptionPane) await(JOptionPane.class);
			SwingUtilities.invokeAndWait(() -> question.setValue(JOptionPane.CANCEL_OPTION));
			SwingUtilities.invokeAndWait(() -> { });

			assertArrayEquals("old".getBytes(), Files.readAllBytes(existing));
		} finally {
			if (frame[0] != null) {
				SwingUtilities.invokeAndWait(frame[0]::dispose);
			}
			System.setProperty("user.dir", userDir);
			if (!shotsThere && shots.exists()) {
				try (Stream<Path> files = Files.walk(shots.toPath())) {
					files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
				}
			}
		}
	}

	@Test
	void saveAllWhileAudioPlaysLoadsItemsOnTheEventThread() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the frame needs a display");
		String userDir = System.getProperty("user.dir");
		File today = new File(System.getProperty("user.home"), new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()));
		boolean todayThere = today.exists();
		String list = new File(ItemDisplayerFrameTest.class.getResource("/org/synorel/isetviewer/sample/samples.ial").toURI()).getPath();
		ItemDisplayerFrame[] frame = new ItemDisplayerFrame[1];
		List<Boolean> onEventThread = new java.util.Vector<>();
		// the audio plays on while the item list is loaded, until it is stopped below
		java.util.Observer keepPlaying = (o, arg) -> {
			if (!AudioSingleton.getInstance().isPlaying()) {
				AudioSingleton.getInstance().setPlaying(true, true, null);
			}
		};
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					frame[0] = new ItemDisplayerFrame(true, true, list, new Dimension(1024, 686), false, false, false, false, false);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				components(frame[0]).stream().filter(c -> c instanceof JComboBox).forEach(c -> ((JComboBox<?>) c)
						.addItemListener(e -> onEventThread.add(SwingUtilities.isEventDispatchThread())));
			});
			AudioSingleton.getInstance().addObserver(keepPlaying);
			AudioSingleton.getInstance().setPlaying(true, true, null);
			SwingUtilities.invokeAndWait(() -> components(frame[0]).stream()
					.filter(c -> c instanceof JButton && "SaveAll".equals(((JButton) c).getText()))
					.forEach(c -> ((JButton) c).doClick()));
			onEventThread.clear();
			AudioSingleton.getInstance().deleteObserver(keepPlaying);
			AudioSingleton.getInstance().setPlaying(false, true, null);
			for (int i = 0; i < 300 && onEventThread.size() < 6; i++) {
				Thread.sleep(100);
			}

			assertEquals(List.of(true, true, true, true, true, true), new ArrayList<>(onEventThread));
		} finally {
			AudioSingleton.getInstance().deleteObserver(keepPlaying);
			AudioSingleton.getInstance().setPlaying(false, true, null);
			if (frame[0] != null) {
				SwingUtilities.invokeAndWait(frame[0]::dispose);
			}
			System.setProperty("user.dir", userDir);
			if (!todayThere) {
				ItemDisplayerFrame.deleteDir(today);
			}
		}
	}

	/** Waits up to 30 seconds for a showing dialog that holds a component of the given type. */
	private static Component await(Class<?> type) throws Exception {
		for (int i = 0; i < 300; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					Optional<Component> found = components(w).stream().filter(type::isInstance).findFirst();
					if (found.isPresent()) {
						return found.get();
					}
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog with " + type.getSimpleName());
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
