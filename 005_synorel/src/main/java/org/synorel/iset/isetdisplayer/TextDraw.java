/*
 * Splits text instructions into a row of inline components at line-break opportunities, so a
 * containing layout can wrap them, and then sizes, draws, colours and hit-tests those components.
 * For composite text, TextMapping joins the text of each child instruction into one string and
 * records each instruction's offsets in it. layoutComponents runs a line BreakIterator over that
 * string and maps each segment back to either a TextInlineComponent over part of one TextData or a
 * LineDraw spanning several instructions. For single text, addTextComponents slices the TextData
 * directly. When processInstruction meets an insert-text target, its components wait in
 * compositePart and are spliced in right after the next segment created.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.text.BreakIterator;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.PlaceholderData;
import org.synorel.iset.instructionset.TextData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class controls the display of the text objects and break the given text data in to smaller chunk(token) and stores it as an
 * inline component object. Drawing operations also performed by class
 */
public class TextDraw extends ItemDraw {
	// Twips per pixel at 96 dpi.
	public static final float TWIPSPERPIXELS = 1440f / 96f;

	/**
	 * Segments in creation order; this order is the drawing order and the index used by
	 * getInlineComponent.
	 */
	private Vector<InlineComponent> inlineComponents = new Vector<InlineComponent>();
	/**
	 * Set by processInstruction for an insert-text target and cleared once its components follow
	 * the next segment, so each pending part is spliced in once.
	 */
	private InsertTextTargetDraw compositePart;
	/**
	 * When non-null, passed as an extra argument to ItemDrawFactory for non-text inline
	 * instructions.
	 */
	private String compositePartID;
	/**
	 * Read once per instance; isMac looks for "mac" in this lowercased value.
	 */
	private String osName = System.getProperty("os.name").toLowerCase();

	/*
	 // Internal class for storing and manipulating mapping between text and instruction offsets. layoutComponents passes the
	 // indices of first and last tokens to createComponent and gets the corresponding component.
	 */
	class TextMapping {
		/**
		 * Child instructions of the composite text, indexed the same as both offset arrays.
		 */
		private Vector<InstructionBase> instructions;
		/**
		 * Inclusive end offset of each instruction's text in the joined string; an instruction
		 * with 3 characters starting at 5 gets start 5 and end 7.
		 */
		private int[] endOffsets;
		private int[] startOffsets;
		private String text;

		/**
		 * The mapping is built here, so text and offsets are ready before createComponent is
		 * called.
		 */
		public TextMapping(Vector<InstructionBase> instructionList) {
			this.instructions = instructionList;
			this.buildMapping();
		}

		public String getText() {
			return this.text;
		}

		/**
		 * Returns the characters an instruction contributes to the joined string. Inline items
		 * take one placeholder character, so each occupies exactly one offset. A null TextData
		 * string makes the instruction take no room.
		 */
		private String getInstructionText(InstructionBase instBase) {
			// Get text from instruction.
			String tempStr = null;
			switch (instBase.getInstructionTask()) {
				case PAINT_TEXT: {
					TextData textData = (TextData) instBase;
					tempStr = textData.getString();
				}
				break;

				case PAINT_TARGET:
				case PAINT_HYPERLINK:
				case PAINT_PLACEHOLDER:
				case PAINT_GRAPHIC:
				case PAINT_RUBY_TEXT: {
					// Inline components are represented by an "x" in the mapped text.
					tempStr = "x";
				}
				break;
				// A non-breaking space is written as U+00A0 so the break iterator will not break
				// there. In both cases the placeholder is recorded through setInstruction each
				// time this text is requested.
				case PAINT_SPACE: {
					tempStr = " ";
					PlaceholderData placeholderData = (PlaceholderData) instBase;
					if (!placeholderData.isNonBreakingSpace()) {
						setInstruction(placeholderData);
						break;
					} else {
						tempStr = "\u00A0";
						setInstruction(placeholderData);
						break;
					}
				}

				default: {
					tempStr = "x";
				}
			}

			return tempStr;
		}

		/**
		 * Uses two passes, offsets first and then the joined text, and both call
		 * getInstructionText, so both must produce the same strings. Example: "Hi", a space and a
		 * graphic give "Hi x", with ranges 0..1, 2..2 and 3..3.
		 */
		private void buildMapping() {
			this.endOffsets = new int[this.instructions.size()];
			this.startOffsets = new int[this.instructions.size()];

			int textLength = 0;

			int prevSpaceIndex = -1;

			int curStartOffset = 0;
			for (int i = 0; i < this.instructions.size(); i++) {
				InstructionBase instBase = this.instructions.get(i);

				// prevSpaceIndex carries over from one instruction to the next and is never reset
				// to -1 inside this loop.
				prevSpaceIndex = this.adjustItalicSpacing(prevSpaceIndex, i);
				String tempStr = this.getInstructionText(instBase);
				// An instruction without text gets the previous end for both offsets; the first
				// instruction keeps 0 and 0.
				if (tempStr == null) {
					if (i != 0) {
						this.startOffsets[i] = this.endOffsets[i - 1];
						this.endOffsets[i] = this.endOffsets[i - 1];
					}
				} else {
					textLength = tempStr.length();

					this.startOffsets[i] = curStartOffset;
					// An empty string gives end = start - 1, e.g. start 4 and end 3, so no index
					// falls inside its range.
					this.endOffsets[i] = this.startOffsets[i] + textLength - 1;

					curStartOffset += textLength;
				}
			}

			// Build the actual text that will match with the offsets.
			StringBuffer strBuf = new StringBuffer(curStartOffset);
			Iterator<InstructionBase> iter = this.instructions.iterator();
			while (iter.hasNext()) {
				// Process the instruction.
				InstructionBase instBase = iter.next();

				// Get text from instruction and append to string buffer.
				String tempStr = this.getInstructionText(instBase);
				if (tempStr != null) {
					strBuf.append(tempStr);
				}
			}

			this.text = strBuf.toString();
		}

		// On Mac, marks italic text whose spacing must be widened before following non-italic text.
		private int adjustItalicSpacing(int prevSpaceIndex, int i) {
			if (isMac()) {
				TextData td;
				if (this.instructions.get(i) instanceof TextData) {
					td = (TextData) this.instructions.get(i);
					if (td != null) {
						if (td.getFont().isItalic()) {
							int m = 0;
							for (int k = i + 1; m < 2 && k < this.instructions.size(); k++, m++) {
								InstructionBase instBase = this.instructions.get(k);
								if (instBase.getInstructionTask() == PAINT_SPACE && m == 0) {// takes
									// the
									// space
									// before
									// any
									// special
									// character
									prevSpaceIndex = k;
								}
								if (instBase.getInstructionTask() == PAINT_TEXT && m == 1) {
									TextData textdata = ((TextData) instBase);
									if (!textdata.getFont().isItalic()) {
										String tempStr = textdata.getString();
										String tempChar = null;
										StringTokenizer st = new StringTokenizer(tempStr, " ");
										if (st.hasMoreTokens()) {
											tempChar = st.nextToken();
											if (tempChar != null && tempChar.trim() != null && tempChar.trim().length() >= 1) {
												String str = tempChar.trim().substring(0, 1);
												if (prevSpaceIndex != -1) {
													if (!isSpacingCharacter(str)) {
														td.customizeSpace(true);
													} else {
														td.customizeSpace(false);
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			return prevSpaceIndex;
		}

		/**
		 * Returns true for the listed punctuation or for any string containing a no-break space;
		 * these leave the italic text's spacing uncustomized.
		 */
		private boolean isSpacingCharacter(String str) {
			if (str != null && (str.equals(",") || str.equals(";") || str.equals(':') || str.equals(":") || str.equals("(") || str.equals(")")
			        || str.equals("'") || str.equals("_") || str.contains("\u00A0"))) {
				return true;
			}
			return false;
		}

		/**
		 * Maps an inclusive range of the joined string back to instructions. It scans forward for
		 * the first instruction whose range holds startIndex and backward for the last whose range
		 * holds endIndex. Example on "Hi x": range 0..2 spans instructions 0 and 1, so it gives a
		 * LineDraw holding "Hi" and the space item.
		 */
		InlineComponent createComponent(int startIndex, int endIndex) throws DisplayException {
			// Find the first and last instruction corresponding to the first
			// and last indices.
			int firstInstIndex = 0;
			int lastInstIndex = 0;

			for (firstInstIndex = 0; firstInstIndex < this.startOffsets.length; firstInstIndex++) {
				if (startIndex >= this.startOffsets[firstInstIndex] && startIndex <= this.endOffsets[firstInstIndex]) {
					break;
				}
			}

			for (lastInstIndex = this.endOffsets.length - 1; lastInstIndex >= 0; lastInstIndex--) {
				if (endIndex >= this.startOffsets[lastInstIndex] && endIndex <= this.endOffsets[lastInstIndex]) {
					break;
				}
			}

			// If the component starts and ends within the same instruction, then
			// create a text inline component, else create a line draw.
			int tempStartIndex = startIndex - this.startOffsets[firstInstIndex];
			int tempEndIndex = endIndex - this.startOffsets[lastInstIndex];

			if (firstInstIndex == lastInstIndex) {
				InstructionBase instBase = this.instructions.get(firstInstIndex);
				if (instBase.getInstructionTask() == PAINT_TEXT) {
					return new TextInlineComponent((TextData) this.instructions.get(firstInstIndex), tempStartIndex, tempEndIndex);
				} else {
					// A range that covers one non-text instruction becomes that item's own draw
					// object, with compositePartID added when it is set.
					if (compositePartID == null) {
						return ItemDrawFactory.createItemDraw(instBase, Integer.MAX_VALUE, getParentDrawArea(), getParentPane());
					} else {
						return ItemDrawFactory.createItemDraw(instBase, Integer.MAX_VALUE, getParentDrawArea(), getParentPane(), compositePartID);
					}
				}
			} else {
				// Several instructions are wrapped in one LineDraw, so the segment is returned and
				// laid out as a single inline component.
				LineDraw ld = new LineDraw(Integer.MAX_VALUE);
				for (int i = firstInstIndex; i <= lastInstIndex; i++) {
					InstructionBase instBase = this.instructions.get(i);
					InlineComponent comp;
					if (instBase.getInstructionTask() == PAINT_TEXT) {
						int startPos = (i == firstInstIndex) ? tempStartIndex : 0;
						// -1 tells TextInlineComponent to run to the end of that instruction's
						// string; only the last instruction in the range is cut short.
						int endPost = (i == lastInstIndex) ? tempEndIndex : -1;
						comp = new TextInlineComponent((TextData) this.instructions.get(i), startPos, endPost);
					} else {
						if (compositePartID == null) {
							comp = ItemDrawFactory.createItemDraw(instBase, Integer.MAX_VALUE, getParentDrawArea(), getParentPane());
						} else {
							comp = ItemDrawFactory.createItemDraw(instBase, Integer.MAX_VALUE, getParentDrawArea(), getParentPane(), compositePartID);
						}
					}
					ld.addInlineComponent(comp);
				}

				return ld;
			}
		}
	}

	/**
	 * Each break position closes a segment that starts at the previous one. Example: breaks 3 and
	 * 4 on "Hi x" give segments 0..2 and 3..3.
	 */
	protected void layoutComponents(Vector instructionData) throws DisplayException {
		TextMapping textMap = new TextMapping(instructionData);

		int index = 0;
		// Find break opportunities in text.
		String text = textMap.getText();

		// A same-length, one-for-one replacement, so break positions still line up with the mapped
		// offsets.
		int positions[] = findBreakPositions(text.replace('\u2019', '\''));

		// Go through the components that start at each break opportunity and
		// create text components.
		for (int i = 0; i < positions.length; i++) {
			int linefeed = positions[i];

			// Calculate actual startIndex and endIndex after back mapping.
			InlineComponent comp = textMap.createComponent(index, linefeed - 1);

			// Add component to vector.
			this.inlineComponents.add(comp);

			// Components of a pending insert-text target go right after the segment just added,
			// then the pending part is dropped.
			if (compositePart != null) {
				for (int j = 0; j < compositePart.getNoOfComponents(); j++) {
					this.inlineComponents.add(compositePart.getInlineComponent(j));
				}
				compositePart = null;
			}

			index = linefeed;
		}
	}

	/**
	 * Counts boundaries first and then fills an array of that size, so the iterator is walked
	 * twice. Position 0 is not included, and the last entry equals the string length. An empty
	 * string yields an empty array and so no components.
	 */
	private int[] findBreakPositions(String str) throws DisplayException {

		BreakIterator b = null;
		int i = 0, j = 0;
		try {
			b = BreakIterator.getLineInstance();
			b.setText(str);
			while ((i = b.next()) != BreakIterator.DONE) {
				j++;
			}
			int[] positions = new int[j];
			// Rewinds to the start so the second pass sees the same boundaries the first pass
			// counted.
			b.first();
			i = 0;
			int k = 0;
			while ((i = b.next()) != BreakIterator.DONE) {
				positions[k++] = i;
			}
			return positions;
		} catch (Exception e) {
			throw new DisplayException("Exception in parsing text : " + str + "Current Index = " + i + " Current text " + b.getText(), e);
		}
	}

	public Vector<InlineComponent> getInlineComponents() {
		return this.inlineComponents;
	}

	/**
	 * One drawable piece of a TextData string, given by inclusive indices. The piece that ends the
	 * string also owns the TextData's nested instructions as sub-components, drawn right after its
	 * text.
	 */
	public class TextInlineComponent implements InlineComponent {
		/**
		 * Set by the enclosing layout through setStartPoint; draw and the hit tests read it.
		 */
		private Point startPoint = new Point();
		private String str;
		/**
		 * Pixel width of the text alone; getWidth adds padding and sub-component widths.
		 */
		private int width;
		private int ascent;
		private int descent;

		/**
		 * Built only for the piece ending its string; null otherwise or when there is no nested
		 * data.
		 */
		private Vector subComponents;
		private int subAscent;
		private int subDescent;
		private int startIndex;
		private int endIndex;

		private TextData data;
		private boolean inverted;
		private boolean transparent;
		private TextLayout layout;
		private Color imgColor;

		/**
		 * endIndex -1 means the end of the string, and the parameter is resolved before it is
		 * stored, so isLast sees the real index. Example: "Hello world" with 0..5 gives "Hello ".
		 */
		public TextInlineComponent(TextData data, int startIndex, int endIndex) throws DisplayException {
			this.data = data;

			String fullStr = data.getString();

			if (endIndex == -1) {
				endIndex = fullStr.length() - 1;
			}

			this.str = fullStr.substring(startIndex, endIndex + 1);

			// Because of the else-if chain, only the first of these three symbols found gets three
			// no-break spaces after each occurrence. This widens the drawn text but not startIndex
			// or endIndex, which still refer to the TextData string.
			if (str.contains("\u25b3")) {
				str = str.replaceAll("\u25b3", "\u25b3" + "\u00a0\u00a0\u00a0");
			}

			else if (str.contains("\u2220")) {
				str = str.replaceAll("\u2220", "\u2220" + "\u00a0\u00a0\u00a0");
			}

			else if (str.contains("\u2713")) {
				str = str.replaceAll("\u2713" , "\u2713"+"\u00a0\u00a0\u00a0");
			}

			// Identity transform with no anti-aliasing and no fractional metrics, so measurements
			// do not depend on the target Graphics.
			FontRenderContext frc = new FontRenderContext(null, false, false);

			this.layout = new TextLayout(str, data.getFont(), frc);
			Rectangle2D textBounds = this.layout.getBounds();
			// Starts from the right edge of the visual bounds, rounded up; the branches below use
			// the advance as well.
			this.width = (int) Math.ceil(textBounds.getX() + textBounds.getWidth());

			// Italic text with the browser flag set: when advance and bounds differ by more than
			// 5, the width is the advance minus the excess over 5, never below the bounds width.
			// Example: advance 40 and width 30 give diff 10, and max(40 - 5, 30) = 35.
			if (data.getFont().isItalic() && data.isBrowserVersionFound()) {
				if (this.str != null) {
					int diff = (int) Math.abs(layout.getAdvance() - width);
					if (diff > 5) {
						this.width = (int) Math.max((layout.getAdvance() - (diff - 5)), this.width);
					} else {
						this.width = (int) Math.max((layout.getAdvance()), this.width);
					}
				}

			}
			else {
				if (isMac()) {
					// get width according to Font style
					logger.info("Hardcoded space in MAC");
					if (this.str != null) {
						if (data.getFont().isItalic() && !data.isCustomizeSpace()) {
							System.err.println(this.str);
						}
						if (data.getFont().isItalic() && data.isCustomizeSpace()) {
							adjustWidth();
						} else {
							this.width = (int) Math.max((layout.getAdvance()), this.width);
						}
					}
				} else {
					this.width = (int) Math.max((layout.getAdvance()), this.width);
				}
			}
			this.ascent = (int) Math.ceil(this.layout.getAscent());
			// Leading is counted into the descent, so stacked lines keep the font's line gap.
			this.descent = (int) Math.ceil(this.layout.getDescent() + this.layout.getLeading());

			this.startIndex = startIndex;
			this.endIndex = endIndex;

			// Lower underline types add 2 or 3 pixels to the descent so the line drawn below the
			// text stays inside the bounds; other types add nothing.
			if (data.isUnderline()) {
				switch (data.getUnderLineType()) {
					case UNDERLINE_LOWER:
						this.descent += 2;
						break;

					case UNDERLINE_LOWER_1:
						this.descent += 3;
						break;
				}
			}

			// Load sub components if necessary.
			if (this.isLast()) {
				// Builds nested draw objects through the outer TextDraw, then caches their
				// combined ascent and descent for getAscent and getDescent.
				loadSubComponents();

				if (this.subComponents != null) {
					this.subAscent = ItemDrawUtil.getAscentOfInlineComponents(this.subComponents);
					this.subDescent = ItemDrawUtil.getDescentOfInlineComponents(subComponents);
				}
			}
		}

		/**
		 * Used for customized italic spacing on Mac. A diff of 3 gives advance + 5, a diff under 2
		 * gives advance + diff + 4, and anything else gives just the advance; the bounds width is
		 * always a lower limit. Example: advance 20 and width 19 give 20 + 1 + 4 = 25.
		 */
		private void adjustWidth() {
			int diff = (int) Math.abs(layout.getAdvance() - width);
			if (diff == 3) {
				this.width = (int) Math.max((layout.getAdvance() + (diff + (2))), this.width);
			} else if (diff < 2) {
				this.width = (int) Math.max((layout.getAdvance() + (diff + (4))), this.width);
			} else {
				this.width = (int) Math.max((layout.getAdvance()), this.width);
			}
		}

		/**
		 * Padding and the italic 2-pixel shift apply only to the piece that starts the string.
		 */
		private boolean isFirst() {
			return (this.startIndex == 0);
		}

		private boolean isLast() {
			return (this.endIndex == this.data.getString().length() - 1);
		}

		/**
		 * processInstruction appends to the outer TextDraw's shared draw-object list. Those
		 * objects are moved here and the list is emptied so the next caller starts clean.
		 * Insert-text targets go to compositePart instead of this list.
		 */
		private void loadSubComponents() throws DisplayException {
			Vector instructionData = data.getInstructionData();

			if (instructionData != null && instructionData.size() != 0) {

				this.subComponents = new Vector();

				// Process all the instructions and create draw objects.
				for (int i = 0; i < instructionData.size(); i++) {
					InstructionBase instBase = (InstructionBase) instructionData.get(i);
					processInstruction(instBase);
				}

				// Move the created draw objects into the sub components.
				this.subComponents.addAll(getDrawObjects());
				getDrawObjects().removeAllElements();
			}
		}

		public String getStr() {
			return this.str;
		}

		@Override
		public void drawBackground(Graphics g, int x, int y, int width, int height) {
			Color color;

			if (isFirst()) {
				x += data.getPadding();
			}

			if (data.getBackColor() == null || this.transparent) {
				// No background color present.
			} else {
				if (this.inverted) {
					color = data.getForeColor();
				} else {
					color = data.getBackColor();
				}

				if (color != null) {
					g.setColor(color);
					g.fillRect(x, y, width, height);
				}
			}

			// Handle sub components.
			if (this.isLast()) {
				// Draw background for sub components.
				drawSubBackgrounds(g, x + this.width, y, height);
			}
		}

		/**
		 * Lays the sub backgrounds left to right, each at its own width and at the full height.
		 */
		private void drawSubBackgrounds(Graphics g, int startX, int y, int height) {
			if (this.subComponents != null) {
				for (int i = 0; i < this.subComponents.size(); i++) {
					InlineComponent comp = (InlineComponent) this.subComponents.get(i);

					comp.drawBackground(g, startX, y, comp.getWidth(), height);
					startX += comp.getWidth();
				}
			}
		}

		@Override
		public void draw(Graphics g) {
			int startX = startPoint.x;
			int startY = startPoint.y + getAscent() - this.ascent;
			if (isFirst()) {
				if (data.getFont().isItalic() && data.getPadding() == 0) {
					startX += 2;
				} else {
					startX += data.getPadding();
				}

			}
			if (this.inverted) {
				if (data.getBackColor() == null) {
					g.setColor(this.imgColor);
				}

				else {
					g.setColor(data.getBackColor());
				}
			} else {
				g.setColor(data.getForeColor());
			}

			this.layout.draw((Graphics2D) g, startX, startY + this.ascent);

			drawUnderline(g, startX, startY, this.width);

			// Handle sub components.
			if (this.isLast()) {
				// Draw sub components.
				drawSubComponents(g, startX + this.width, startPoint.y + getAscent() - this.subAscent);
			}
		}

		/**
		 * Each sub component is shifted down by subAscent minus its own ascent, so all of them
		 * share one baseline.
		 */
		private void drawSubComponents(Graphics g, int startX, int startY) {
			if (this.subComponents != null) {
				for (int i = 0; i < this.subComponents.size(); i++) {
					InlineComponent comp = (InlineComponent) this.subComponents.get(i);

					comp.setStartPoint(startX, startY + this.subAscent - comp.getAscent());
					comp.draw(g);

					startX += comp.getWidth();
				}
			}
		}

		/**
		 * Takes metrics from the partner item's font for inline code partners, falling back to the
		 * data font. Bold text gets a second line one pixel lower. On the first italic piece the
		 * line reaches 2 pixels further left, matching the shift applied in draw.
		 */
		private void drawUnderline(Graphics g, int startX, int startY, int width) {

			Font f = data.getFont();
			boolean fontBold = data.getFont().isBold();
			if (data.isInlineCodePartner()) {
				f = data.getJFont(data.getPartneritemFont());
			}

			if (f == null) {
				f = data.getFont();
			}

			FontMetrics fm = getParentPane().getFontMetrics(f);
			int baseLine = startY + this.ascent;

			if (data.isUnderline()) {
				int offset = getUnderlineOffset(fm);

				g.drawLine(startX, baseLine + offset, startX + width, baseLine + offset);

				if (fontBold) {
					g.drawLine(startX, baseLine + offset + 1, startX + width, baseLine + offset + 1);
				}

				if (isFirst()) {
					if (data.getFont().isItalic()) {
						g.drawLine(startX - 2, baseLine + offset, startX + width, baseLine + offset);
					}
				}
			}
		}

		/**
		 * Distance below the baseline: the font descent, the descent plus 1, or 1 for any other
		 * type.
		 */
		private int getUnderlineOffset(FontMetrics fm) {
			int offSet;

			switch (data.getUnderLineType()) {
				case UNDERLINE_LOWER:
					offSet = fm.getDescent();
					break;

				case UNDERLINE_LOWER_1:
					offSet = fm.getDescent() + 1;
					break;

				default:
					offSet = 1;
					break;
			}

			return offSet;
		}

		@Override
		public int getAscent() {
			int _ascent = this.ascent;
			if (isLast()) {
				_ascent = Math.max(_ascent, this.subAscent);
			}
			return _ascent;
		}

		@Override
		public int getDescent() {
			int _descent = this.descent;
			if (isLast()) {
				_descent = Math.max(_descent, this.subDescent);
			}
			return _descent;
		}

		private int getSubComponentsWidth() {
			int w = 0;
			if (this.subComponents != null) {
				w = ItemDrawUtil.getTotalWidthOfInlineComponents(this.subComponents);
			}
			return w;
		}

		@Override
		public int getWidth() {
			int totalWidth = this.width;
			if (this.isLast()) {
				totalWidth += getSubComponentsWidth();
				totalWidth += data.getPadding();
			}

			if (isFirst()) {
				if (data.getFont().isItalic() && data.getPadding() == 0) {
					totalWidth += 2;
				} else {
					totalWidth += data.getPadding();
				}
			}

			return totalWidth;
		}

		@Override
		public void setStartPoint(int x, int y) {
			startPoint.x = x;
			startPoint.y = y;
		}

		@Override
		public Point getStartPoint() {
			return startPoint;
		}

		/**
		 * Passed on to sub components so nested backgrounds follow the same setting.
		 */
		@Override
		public void setTransparent(boolean transparent) {
			this.transparent = transparent;

			if (this.subComponents != null) {
				for (int i = 0; i < this.subComponents.size(); i++) {
					InlineComponent comp = (InlineComponent) this.subComponents.get(i);
					comp.setTransparent(transparent);
				}
			}
		}

		@Override
		public Rectangle getBounds() {
			return new Rectangle(startPoint.x, startPoint.y, getWidth(), getAscent() + getDescent());
		}

		@Override
		public void reset() {
			if (this.subComponents != null) {
				ItemDrawUtil.resetInlineComponents(this.subComponents);
			}

		}

		@Override
		public String getVoiceText() {
			return getComponentText(this);
		}

		@Override
		public void invertColor(boolean inverted) {
			this.inverted = inverted;

			if (this.subComponents != null) {
				for (int i = 0; i < this.subComponents.size(); i++) {
					InlineComponent comp = (InlineComponent) this.subComponents.get(i);
					comp.invertColor(inverted);
				}
			}
		}

		public void setImageColor(Color imgColor) {
			this.imgColor = imgColor;
		}

		/**
		 * Sub components get only the inverted flag, not imgColor.
		 */
		@Override
		public void invertColor(boolean inverted, Color imgColor) {
			this.inverted = inverted;
			this.imgColor = imgColor;

			if (this.subComponents != null) {
				for (int i = 0; i < this.subComponents.size(); i++) {
					InlineComponent comp = (InlineComponent) this.subComponents.get(i);
					comp.invertColor(inverted);
				}
			}
		}

		@Override
		public boolean containsPointInsideData(Point pt) {
			// Uses the full width, including padding and sub-components, so clicks on nested items
			// count as inside.
			return ItemDraw.containsPointInsideRect(startPoint.x, startPoint.y, getWidth(), getAscent() + getDescent(), pt);
		}
	}

	@Override
	public InlineComponent getInlineComponent(int index) {
		return this.inlineComponents.get(index);
	}

	/**
	 * Voice text is the piece's drawn string, including any inserted no-break spaces.
	 */
	protected String getComponentText(TextInlineComponent comp) {
		return comp.getStr();
	}

	@Override
	public int getNoOfComponents() {
		return this.inlineComponents.size();
	}

	@Override
	public int getAscent() {
		return ItemDrawUtil.getAscentOfInlineComponents(this.inlineComponents);
	}

	@Override
	public int getDescent() {
		return ItemDrawUtil.getDescentOfInlineComponents(this.inlineComponents);
	}

	@Override
	public int getDrawAreaWidth() {
		return ItemDrawUtil.getTotalWidthOfInlineComponents(this.inlineComponents);
	}

	@Override
	public int getDrawAreaHeight() {
		int height = 0;
		height += getAscent();
		height += getDescent();

		return height;
	}

	/**
	 * An insert-text target gets its own draw with the same parent area and pane and replaces any
	 * pending compositePart. Other instructions are added to the draw objects only when
	 * constructDrawObject returns non-null.
	 */
	protected void processInstruction(InstructionBase data) throws DisplayException {
		if (data.getInstructionTask() == PAINT_INSERT_TEXT_TARGET) {
			InsertTextTargetDraw draw = new InsertTextTargetDraw();
			draw.setParentDrawArea(getParentDrawArea());
			draw.setParentPane(this.getParentPane());
			draw.executeInstruction(data);
			compositePart = draw;
		} else {
			ItemDraw draw = constructDrawObject(data);
			if (draw != null) {
				// Add the draw object to the draw objects list.
				getDrawObjects().add(draw);
			}
		}
	}

	@Override
	public void executeInstruction(InstructionBase data) throws DisplayException {
		if (data.getInstructionTask() == PAINT_COMPOSITE_TEXT) {
			layoutComponents(data.getInstructionData());
		} else {
			addTextComponents(data);
		}
	}

	/**
	 * Splits one TextData with no mapping and records it first as this draw's instruction.
	 * Example: "ab cd" gives pieces 0..2 "ab " and 3..4 "cd".
	 */
	protected void addTextComponents(InstructionBase data) throws DisplayException {
		setInstruction(data);

		TextData textData = (TextData) data;

		BreakIterator b = BreakIterator.getLineInstance();

		String originalText = textData.getString();

		// A same-length replacement, so break indices are valid in originalText, which
		// TextInlineComponent slices.
		String str = originalText.replace('\u2019', '\''); // apostrophe

		b.setText(str);

		int i = 0;
		int j = 0;

		while ((j = b.next()) != BreakIterator.DONE) {
			// Add a text component from i to (j - 1).
			this.inlineComponents.add(new TextInlineComponent(textData, i, j - 1));

			if (compositePart != null) {
				for (int k = 0; k < compositePart.getNoOfComponents(); k++) {
					this.inlineComponents.add(compositePart.getInlineComponent(k));
				}

				compositePart = null;
			}

			i = j;
		}
	}

	/**
	 * Each draw object must be a TextDraw holding a TextData instruction, or the casts throw
	 * ClassCastException. Each one is split at line breaks just as addTextComponents does.
	 */
	protected void addDrawObjectComponents() throws DisplayException {
		// Iterate through a copy of the draw objects, since creating text components can modify the list.
		Vector<?> copy = new Vector<Object>(getDrawObjects());
		Iterator<?> iter = copy.iterator();

		// Go through all draw objects and create text components.
		while (iter.hasNext()) {
			TextDraw draw = (TextDraw) iter.next();
			TextData textData = (TextData) draw.getInstruction();

			BreakIterator b = BreakIterator.getLineInstance();

			String originalText = textData.getString();

			String str = originalText.replace('\u2019', '\''); // apostrophe

			b.setText(str);

			int i = 0;
			int j = 0;

			while ((j = b.next()) != BreakIterator.DONE) {
				// Add a text component from i to (j - 1).
				this.inlineComponents.add(new TextInlineComponent(textData, i, j - 1));

				if (compositePart != null) {
					for (int k = 0; k < compositePart.getNoOfComponents(); k++) {
						this.inlineComponents.add(compositePart.getInlineComponent(k));
					}

					compositePart = null;
				}

				i = j;
			}
		}
	}

	@Override
	public void drawBackground(Graphics g, int x, int y, int width, int height) {
		ItemDrawUtil.drawBackgroundForInlineComponents(this.inlineComponents, g, x, y, width, height);

	}

	@Override
	public void draw(Graphics g) {
		int startX = getStartPoint().x;
		int startY = getStartPoint().y + getAscent();

		ItemDrawUtil.drawinlineComponents(this.inlineComponents, g, startX, startY);

	}

	@Override
	public void invertColor(boolean invertColor) {
		ItemDrawUtil.invertColorInlineComponents(this.inlineComponents, invertColor);
	}

	@Override
	public void setTransparent(boolean transparent) {
		super.setTransparent(transparent);

		ItemDrawUtil.setTransperantInlineComponents(this.inlineComponents, transparent);
	}

	@Override
	public String getVoiceText() {
		StringBuffer sb = new StringBuffer(100);

		for (int i = 0; i < this.inlineComponents.size(); i++) {
			sb.append(this.inlineComponents.elementAt(i).getVoiceText());
		}

		return sb.toString();
	}

	@Override
	public boolean containsPointInsideData(Point pt) {
		return ItemDrawUtil.containsPointInsideInlineComponents(this.inlineComponents, pt);
	}

	private static final Logger logger = LoggerFactory.getLogger(TextDraw.class);

	/**
	 * Affects only components created afterwards, so it must be set before executeInstruction.
	 */
	public void setCompositePartID(String compositePartID) {
		this.compositePartID = compositePartID;
	}

	public boolean isMac() {
		return (this.osName.indexOf("mac") >= 0);
	}
}
