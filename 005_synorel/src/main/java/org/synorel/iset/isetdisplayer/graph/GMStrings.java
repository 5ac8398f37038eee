/*
 * Defines string constants, one for each named setting: axis titles and fonts, arrowheads, title
 * positions, margins, grid lines and spacing, axis labels and origins, and flags such as
 * read-only, snap to grid and hidden buttons. After these come six keys for each of nine numbered
 * objects. The class holds only public static final String constants and has no behaviour. Keys
 * that come in X and Y pairs differ only in the leading letter of their value.
 */
package org.synorel.iset.isetdisplayer.graph;

public class GMStrings {

	/**
	 * Axis title style keys in X/Y pairs: title italics, then the font name, shape and size.
	 */
	public static final String PARAM_X_AXIS_TITLE_ITALICS = "XAxisTitleItalics";
	public static final String PARAM_Y_AXIS_TITLE_ITALICS = "YAxisTitleItalics";
	public static final String PARAM_X_AXIS_FONT_NAME = "XAxisFontName";
	public static final String PARAM_Y_AXIS_FONT_NAME = "YAxisFontName";
	public static final String PARAM_X_AXIS_FONT_SHAPE = "XAxisFontShape";
	public static final String PARAM_Y_AXIS_FONT_SHAPE = "YAxisFontShape";
	public static final String PARAM_X_AXIS_FONT_SIZE = "XAxisFontSize";
	public static final String PARAM_Y_AXIS_FONT_SIZE = "YAxisFontSize";
	/**
	 * The positive arrowhead values spell "positive" with a lower-case p, while the negative ones
	 * capitalize "Negative". Any text compared against these keys must match them exactly as
	 * written here.
	 */
	public static final String PARAM_X_AXIS_POSITIVE_ARROWHEAD = "XAxispositiveArrowhead";
	public static final String PARAM_Y_AXIS_POSITIVE_ARROWHEAD = "YAxispositiveArrowhead";
	public static final String PARAM_X_AXIS_NEGATIVE_ARROWHEAD = "XAxisNegativeArrowhead";
	public static final String PARAM_Y_AXIS_NEGATIVE_ARROWHEAD = "YAxisNegativeArrowhead";

	/**
	 * The X title has right and lower position keys, and the Y title has top and left ones.
	 */
	public static final String PARAM_X_TITLE_RIGHT_POSITION = "XTitleRightPosition";
	public static final String PARAM_X_TITLE_LOWER_POSITION = "XTitleLowerPosition";
	public static final String PARAM_Y_TITLE_TOP_POSITION = "YTitleTopPosition";
	public static final String PARAM_Y_TITLE_LEFT_POSITION = "YTitleLeftPosition";

	/**
	 * The item identifier and the four margin keys, one for each side.
	 */
	public static final String PARAM_ITEM_ID = "ItemID";
	public static final String PARAM_LEFT_MARGIN = "LeftMargin";
	public static final String PARAM_RIGHT_MARGIN = "RightMargin";
	public static final String PARAM_TOP_MARGIN = "TopMargin";
	public static final String PARAM_BOTTOM_MARGIN = "BottomMargin";
	/**
	 * These values spell "Gridlines" as one word with a lower-case l, unlike GRID_LINES in the
	 * constant names.
	 */
	public static final String PARAM_NUM_X_GRID_LINES = "NumXGridlines";
	public static final String PARAM_NUM_Y_GRID_LINES = "NumYGridlines";
	public static final String PARAM_X_GRID_SPACE = "XGridSpace";
	public static final String PARAM_Y_GRID_SPACE = "YGridSpace";
	public static final String PARAM_X_AXIS_TITLE = "XAxisTitle";
	public static final String PARAM_Y_AXIS_TITLE = "YAxisTitle";
	public static final String PARAM_X_AXIS_LABELS = "XAxisLabels";
	public static final String PARAM_Y_AXIS_LABELS = "YAxisLabels";
	/**
	 * Grid step and minimum, origin offset and centering, and axis offset, start label, centering
	 * and auto numbering, each as an X/Y pair.
	 */
	public static final String PARAM_X_GRID_STEP = "XGridStep";
	public static final String PARAM_Y_GRID_STEP = "YGridStep";
	public static final String PARAM_X_GRID_MINIMUM = "XGridMinimum";
	public static final String PARAM_Y_GRID_MINIMUM = "YGridMinimum";
	public static final String PARAM_X_ORIGIN_OFFSET = "XOriginOffset";
	public static final String PARAM_Y_ORIGIN_OFFSET = "YOriginOffset";
	public static final String PARAM_X_ORIGIN_CENTERED = "XOriginCentered";
	public static final String PARAM_Y_ORIGIN_CENTERED = "YOriginCentered";
	public static final String PARAM_X_AXIS_OFFSET = "XAxisOffset";
	public static final String PARAM_Y_AXIS_OFFSET = "YAxisOffset";
	public static final String PARAM_X_AXIS_START_LABEL = "XAxisStartLabel";
	public static final String PARAM_Y_AXIS_START_LABEL = "YAxisStartLabel";
	public static final String PARAM_X_AXIS_CENTERED = "XAxisCentered";
	public static final String PARAM_Y_AXIS_CENTERED = "YAxisCentered";
	public static final String PARAM_X_AXIS_AUTO_NUM = "XAxisAutoNum";
	public static final String PARAM_Y_AXIS_AUTO_NUM = "YAxisAutoNum";
	/**
	 * The value is the plural "LabelsOnAxes", although the constant name is singular.
	 */
	public static final String PARAM_LABEL_ON_AXES = "LabelsOnAxes";
	/**
	 * The value is "Readonly" with a lower-case o, the same suffix that the per-object read-only
	 * keys use.
	 */
	public static final String PARAM_READ_ONLY = "Readonly";
	public static final String PARAM_ROTATE_Y_AXIS_TITLE = "RotateYAxisTitle";
	public static final String PARAM_INITIAL_RESPONSE = "InitialResponse";
	public static final String PARAM_BACKGROUND_IMAGE = "BackgroundImage";
	public static final String PARAM_SNAP_TO_GRID = "SnapToGrid";
	public static final String PARAM_HIDE_BUTTONS = "HideButtons";

	/**
	 * Each numbered object has the same six suffixes after "Obj" and its number: Label, Type,
	 * Color, Icon, Button and Readonly. Nothing here builds a key from a number, so code for a
	 * given object must name the constant for that number.
	 */
	public static final String PARAM_OBJ1_LABEL = "Obj1Label";
	public static final String PARAM_OBJ1_TYPE = "Obj1Type";
	public static final String PARAM_OBJ1_COLOR = "Obj1Color";
	public static final String PARAM_OBJ1_ICON = "Obj1Icon";
	public static final String PARAM_OBJ1_BUTTON = "Obj1Button";
	public static final String PARAM_OBJ1_READONLY = "Obj1Readonly";

	/**
	 * Object 2 uses the same six suffixes as object 1.
	 */
	public static final String PARAM_OBJ2_LABEL = "Obj2Label";
	public static final String PARAM_OBJ2_TYPE = "Obj2Type";
	public static final String PARAM_OBJ2_COLOR = "Obj2Color";
	public static final String PARAM_OBJ2_ICON = "Obj2Icon";
	public static final String PARAM_OBJ2_BUTTON = "Obj2Button";
	public static final String PARAM_OBJ2_READONLY = "Obj2Readonly";

	public static final String PARAM_OBJ3_LABEL = "Obj3Label";
	public static final String PARAM_OBJ3_TYPE = "Obj3Type";
	public static final String PARAM_OBJ3_COLOR = "Obj3Color";
	public static final String PARAM_OBJ3_ICON = "Obj3Icon";
	public static final String PARAM_OBJ3_BUTTON = "Obj3Button";
	public static final String PARAM_OBJ3_READONLY = "Obj3Readonly";

	public static final String PARAM_OBJ4_LABEL = "Obj4Label";
	public static final String PARAM_OBJ4_TYPE = "Obj4Type";
	public static final String PARAM_OBJ4_COLOR = "Obj4Color";
	public static final String PARAM_OBJ4_ICON = "Obj4Icon";
	public static final String PARAM_OBJ4_BUTTON = "Obj4Button";
	public static final String PARAM_OBJ4_READONLY = "Obj4Readonly";

	public static final String PARAM_OBJ5_LABEL = "Obj5Label";
	public static final String PARAM_OBJ5_TYPE = "Obj5Type";
	public static final String PARAM_OBJ5_COLOR = "Obj5Color";
	public static final String PARAM_OBJ5_ICON = "Obj5Icon";
	public static final String PARAM_OBJ5_BUTTON = "Obj5Button";
	public static final String PARAM_OBJ5_READONLY = "Obj5Readonly";

	public static final String PARAM_OBJ6_LABEL = "Obj6Label";
	public static final String PARAM_OBJ6_TYPE = "Obj6Type";
	public static final String PARAM_OBJ6_COLOR = "Obj6Color";
	public static final String PARAM_OBJ6_ICON = "Obj6Icon";
	public static final String PARAM_OBJ6_BUTTON = "Obj6Button";
	public static final String PARAM_OBJ6_READONLY = "Obj6Readonly";

	public static final String PARAM_OBJ7_LABEL = "Obj7Label";
	public static final String PARAM_OBJ7_TYPE = "Obj7Type";
	public static final String PARAM_OBJ7_COLOR = "Obj7Color";
	public static final String PARAM_OBJ7_ICON = "Obj7Icon";
	public static final String PARAM_OBJ7_BUTTON = "Obj7Button";
	public static final String PARAM_OBJ7_READONLY = "Obj7Readonly";

	public static final String PARAM_OBJ8_LABEL = "Obj8Label";
	public static final String PARAM_OBJ8_TYPE = "Obj8Type";
	public static final String PARAM_OBJ8_COLOR = "Obj8Color";
	public static final String PARAM_OBJ8_ICON = "Obj8Icon";
	public static final String PARAM_OBJ8_BUTTON = "Obj8Button";
	public static final String PARAM_OBJ8_READONLY = "Obj8Readonly";

	/**
	 * Object 9 is the last numbered object with keys defined here.
	 */
	public static final String PARAM_OBJ9_LABEL = "Obj9Label";
	public static final String PARAM_OBJ9_TYPE = "Obj9Type";
	public static final String PARAM_OBJ9_COLOR = "Obj9Color";
	public static final String PARAM_OBJ9_ICON = "Obj9Icon";
	public static final String PARAM_OBJ9_BUTTON = "Obj9Button";
	public static final String PARAM_OBJ9_READONLY = "Obj9Readonly";

}
