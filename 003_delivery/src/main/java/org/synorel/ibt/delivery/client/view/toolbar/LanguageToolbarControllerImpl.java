/*
 * Keeps at most one language toolbar for a text component and controls its visibility. create
 * disposes any existing toolbar first. It then builds a new toolbar owned by the component's
 * window, using the colours and font passed to the constructor, and makes it visible through a
 * Runnable run via GUIUtil. destroy, setVisible and isVisible act on the current toolbar, and with
 * none present they do nothing or return false.
 */
package org.synorel.ibt.delivery.client.view.toolbar;

import java.awt.Color;
import java.awt.Font;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.synorel.ibt.plugin.client.InputTextLocale;
import org.synorel.ibt.plugin.client.LanguageToolbarController;
import org.synorel.ibt.plugin.client.ToolbarException;
import org.synorel.util.gui.GUIUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * This class handles creation and display of the language toolbar.
 */

public class LanguageToolbarControllerImpl implements LanguageToolbarController {

	private static final Logger LOGGER = LoggerFactory
			.getLogger(LanguageToolbarControllerImpl.class);

	private LanguageToolbar toolbar;

	private Color foregroundColor;
	private Color backgroundColor;
	private Font font;
	private Color highlightColor;

	public LanguageToolbarControllerImpl(Color foregroundColor,
			Color backgroundColor, Font font, Color highlightColor) {
		this.foregroundColor = foregroundColor;
		this.backgroundColor = backgroundColor;
		this.font = font;
		this.highlightColor = highlightColor;
	}

	public void create(final InputTextLocale locale,
			final JTextComponent component) throws ToolbarException {
		try {
			LOGGER.info("LanguageToolbarControllerImpl: creating toolbar for language "
					+ locale);
			// The old toolbar is disposed before the field is overwritten, so a replaced toolbar
			// window is not left open.
			if (toolbar != null) {
				LOGGER.info("LanguageToolbarControllerImpl: previous language toolbar exists, destroying.");
				destroy();
			}

			Window window = SwingUtilities.windowForComponent(component);
			if (window instanceof JFrame) {
				toolbar = new LanguageToolbar((JFrame) window, locale,
						component, foregroundColor, backgroundColor, font,
						highlightColor);
			} else {
				toolbar = new LanguageToolbar((JDialog) window, locale,
						component, foregroundColor, backgroundColor, font,
						highlightColor);
			}

			GUIUtil.runOnDispatchThreadAndWait(new Runnable() {
				@Override
				public void run() {
					LOGGER.info("LanguageToolbarControllerImpl: language toolbar instance created, setting visible");
					toolbar.setVisible(true);

				}
			});
		} catch (Exception e) {
			LOGGER.info("LanguageToolbarControllerImpl: Unable to create/display language toolbar",
					e);
			throw new ToolbarException(
					"Unable to create/display language toolbar", e);
		}
	}

	public void destroy() throws ToolbarException {
		if (toolbar != null) {
			LOGGER.info("LanguageToolbarControllerImpl: destroying previous instance");
			toolbar.dispose();
		}
		// The field is cleared even when it was already null, so destroy can be called repeatedly.
		toolbar = null;
	}

	@Override
	public void setVisible(boolean visible) {
		if (toolbar != null) {
			toolbar.setVisible(visible);
		}
	}

	public boolean isVisible() {
		if (toolbar != null) {
			return toolbar.isVisible();
		}
		return false;
	}
}
