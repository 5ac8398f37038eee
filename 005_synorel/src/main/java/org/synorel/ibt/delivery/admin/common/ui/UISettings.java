/*
 * Holds the shared sizes, colours and fonts for the admin screens, plus a table of Swing
 * look-and-feel overrides that is filled once by the static block. modifyUIDefaults writes those
 * overrides into UIManager's defaults and keeps each replaced original in savedDefaults.
 * restoreOriginalUIDefaults writes the originals back and empties savedDefaults. savedDefaults is
 * the only state the two methods share: while it is non-empty, a further modify call is ignored,
 * and while it is empty, a restore call is ignored.
 */
package org.synorel.ibt.delivery.admin.common.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class stores various constants that are specific to the UI.
 */
public class UISettings {
	
	private static final Logger LOG = LoggerFactory.getLogger(UISettings.class);

	public static final int WINDOW_WIDTH = 1000;
	public static final int WINDOW_HEIGHT = 700;
	public static final Dimension WINDOW_SIZE = new Dimension(WINDOW_WIDTH, WINDOW_HEIGHT);
	public static final Color BACKGROUND_COLOR = Color.WHITE;
	public static final Color ADMIN_TOOLBAR_COLOR = new Color(231, 193, 20); //very dark yellow
	public static final Color DEFAULT_BUTTON_BACKGROUND = new Color(51, 152, 152);
	public static final Color DEFAULT_BUTTON_FOREGROUND = Color.WHITE;

	public static final Color DEFAULT_DEV_BUTTON_BACKGROUND = Color.RED;
	public static final Color DEFAULT_DEV_BUTTON_FOREGROUND = Color.WHITE;
	
	/**
	 * Table headers reuse the button colours, so changing DEFAULT_BUTTON_BACKGROUND or
	 * DEFAULT_BUTTON_FOREGROUND also changes the header look.
	 */
	public static final Color DEFAULT_TABLE_HEADER_BACKGROUND = DEFAULT_BUTTON_BACKGROUND;
	public static final Color DEFAULT_TABLE_HEADER_FOREGROUND = DEFAULT_BUTTON_FOREGROUND;
	public static final LineBorder DEFAULT_TABLE_CELL_BORDER = new LineBorder(Color.GRAY, 1);
	
	public static final Font DEFAULT_FONT = new Font("Dialog", Font.PLAIN, 14);
	public static final Font SMALL_FONT = new Font("Dialog", Font.PLAIN, 13);
	public static final Font SMALL_BOLD_FONT = new Font("Dialog", Font.BOLD, 13);	
	public static final Font DEFAULT_BOLD_FONT = new Font("Dialog", Font.BOLD, 14);
	public static final Font LARGE_BOLD_FONT = new Font("Dialog", Font.BOLD, 18);
	
	/**
	 * Keys are Swing UIDefaults keys. A value is applied only if its key already has a value in
	 * the current look and feel.
	 */
	private static Hashtable<Object,Object> LOOK_AND_FEEL_DEFAULTS = new Hashtable<Object,Object>();
	
	/**
	 * Maps each key that modifyUIDefaults replaced to its value from before the replacement. Being
	 * non-empty also marks the overrides as applied.
	 */
	public static Hashtable<Object,Object> savedDefaults = new Hashtable<Object,Object>();
	
	static {
		LOOK_AND_FEEL_DEFAULTS.put("Panel.background", BACKGROUND_COLOR);
		LOOK_AND_FEEL_DEFAULTS.put("CheckBox.background", BACKGROUND_COLOR);
		LOOK_AND_FEEL_DEFAULTS.put("Label.background", BACKGROUND_COLOR);
		LOOK_AND_FEEL_DEFAULTS.put("RadioButton.background", BACKGROUND_COLOR);
		LOOK_AND_FEEL_DEFAULTS.put("Viewport.background", BACKGROUND_COLOR);
		LOOK_AND_FEEL_DEFAULTS.put("ComboBox.background", BACKGROUND_COLOR);
		LOOK_AND_FEEL_DEFAULTS.put("ScrollBar.background", BACKGROUND_COLOR);
		LOOK_AND_FEEL_DEFAULTS.put("Slider.background", BACKGROUND_COLOR);
		LOOK_AND_FEEL_DEFAULTS.put("ProgressBar.background", BACKGROUND_COLOR);
		LOOK_AND_FEEL_DEFAULTS.put("OptionPane.background", BACKGROUND_COLOR);
		
		LOOK_AND_FEEL_DEFAULTS.put("Button.background", DEFAULT_BUTTON_BACKGROUND);
		LOOK_AND_FEEL_DEFAULTS.put("Button.foreground", DEFAULT_BUTTON_FOREGROUND);
		
		LOOK_AND_FEEL_DEFAULTS.put("TableHeader.background", DEFAULT_TABLE_HEADER_BACKGROUND);
		LOOK_AND_FEEL_DEFAULTS.put("TableHeader.foreground", DEFAULT_TABLE_HEADER_FOREGROUND);
		
		LOOK_AND_FEEL_DEFAULTS.put("TabbedPane.background", ADMIN_TOOLBAR_COLOR);
		LOOK_AND_FEEL_DEFAULTS.put("TabbedPane.selected", Color.WHITE);
		LOOK_AND_FEEL_DEFAULTS.put("TabbedPane.contentAreaColor", Color.WHITE);
		
		LOOK_AND_FEEL_DEFAULTS.put("TextField.font", DEFAULT_FONT);
		LOOK_AND_FEEL_DEFAULTS.put("RadioButton.font", DEFAULT_FONT);
		LOOK_AND_FEEL_DEFAULTS.put("TextArea.font", DEFAULT_FONT);
		LOOK_AND_FEEL_DEFAULTS.put("EditorPane.font", DEFAULT_FONT);
		LOOK_AND_FEEL_DEFAULTS.put("Label.font", DEFAULT_FONT);
		LOOK_AND_FEEL_DEFAULTS.put("ComboBox.font", DEFAULT_FONT);
		LOOK_AND_FEEL_DEFAULTS.put("CheckBox.font", DEFAULT_FONT);
		LOOK_AND_FEEL_DEFAULTS.put("Table.font", DEFAULT_FONT);
		LOOK_AND_FEEL_DEFAULTS.put("TableHeader.cellBorder", DEFAULT_TABLE_CELL_BORDER);
	}

	/**
	 * Iterate through the contents of the LOOK_AND_FEEL_DEFAULTS object
	 * and replace the UI defaults for the specified keys with the values
	 * that are in the LOOK_AND_FEEL_DEFAULTS Hashtable.
	 */
	public static void modifyUIDefaults() {
		// If none of the keys existed in the current defaults, nothing is saved. In that case a
		// later call runs the whole loop again instead of being ignored.
		if (savedDefaults.size() > 0) {
			LOG.info("UISettings: ignoring call to modifyUIDefaults, since it has already been called");
			return;
		}
		LOG.info("UISettings: modifying UI defaults for IAS look and feel");
		// UIManager defaults are read when a component installs its UI, so components built before
		// this call keep their old look until their UI is reinstalled.
		UIDefaults defaults = UIManager.getDefaults();
		Enumeration keys = LOOK_AND_FEEL_DEFAULTS.keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			Object currentValue = defaults.get(key);
			// The logged current value can be null. Such keys are only logged and left unchanged.
			LOG.info("Replacing ["+key+"] whose current value is ["+currentValue+"]");
			// The referenced key may not exist, which means the current UI
			// doesn't support modifying it.						
			if (currentValue!=null) {
				// Save the current value
				savedDefaults.put(key, defaults.get(key));
				// And replace it with the new value
				defaults.put(key, LOOK_AND_FEEL_DEFAULTS.get(key));
			}				
		}
	}
	
	/**
	 * Puts back only the keys that were actually replaced. Keys the current look and feel never
	 * had are not touched.
	 */
	public static void restoreOriginalUIDefaults() {
		if (savedDefaults.size()==0) {
			LOG.info("UISettings: ignoring call to restoreOriginalUIDefaults, since there is nothing to restore");
			return;
		}
		LOG.info("UISettings: restoring original defaults");
		UIDefaults defaults = UIManager.getDefaults();
		Enumeration keys = savedDefaults.keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			defaults.put(key, savedDefaults.get(key));
			}
		// Clearing lets the next modifyUIDefaults call apply the overrides again. It also makes a
		// second restore call a no-op.
		savedDefaults.clear();
	}	
}
