package org.synorel.iset.instructionset;

import java.awt.Color;
import java.util.Vector;

/**
 * This class is used to render the term response image coordinate diagram on the preview panel.
 * 
 * @see InstructionBase
 * @see InstructionBoxBase
 * @see TermResponseImageData
 */
public class TermResponseImageMapData extends InstructionBoxBase {

	 /**
	  * Shared defaults used by every map instance; because they are static and not final, changing
	  * one affects all maps built afterward.
	  */
	 private static Color defaultForeColor = Color.black;
	 private static Color defaultBackColor = Color.white;
	 /**
	  * This font is never assigned here, so the superclass receives null as the item font.
	  */
	 private static ItemFont defaultItemFont;
	 private static boolean defaultBackColorTransparent = true;
	 private static int defaultBorderType = 1;
	 private static int defaultBorderWidth = 1;
	 private static Color defaultBorderColor = Color.black;	 
 
	 /**
	 * This method is a constructor for the Term Response Image Map Data with the following arguments.
	 * @param	nTask	the value of the rendering task of the preview pane
	 * @param	vData	the value of the proprietary tags that describe the item
	 */
	public TermResponseImageMapData (int nTask, Vector vData) {
		// Only the task and data vary between maps; every style argument comes from the static
		// defaults and the bookmark is null.
		super (nTask, vData, defaultForeColor, defaultBackColor, defaultItemFont,
				defaultBackColorTransparent, defaultBorderType, defaultBorderWidth,
				defaultBorderColor, null);
	}
	
	
}
