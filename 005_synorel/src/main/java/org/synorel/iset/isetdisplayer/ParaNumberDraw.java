/*
 * Holds and paints paragraph-number labels, each a text and a top-left point, in black Verdana
 * sized from the line number data. Every label's text is the start number given to the
 * constructor, not the line number passed to addNumber. getNumberAreaWidth, the width of "00" plus
 * 2 pixels of spacing, is the gutter width NumberedParagraphDraw reserves.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Iterator;
import java.util.Vector;

import org.synorel.iset.instructionset.LineNumberData;

public class ParaNumberDraw extends ItemDraw {
   /**
    * Empty until addNumber runs; isEmpty lets the owner add labels only once per layout.
    */
   private Vector<NumberLabel> entries = new Vector<>();
   private int startNumber;
   private LineNumberData lineNumberData;

   public ParaNumberDraw(int startNumber) {
      this.startNumber = startNumber;
   }

   public String getVoiceText() {
      return null;
   }

   boolean isEmpty() {
      return this.entries.isEmpty();
   }

   void addNumber(int lineNumber, Point position) {
      this.formatNumber(lineNumber);
      int firstLine = 1;
      String text = String.valueOf(this.startNumber);
      if(lineNumber == firstLine && firstLine != 1) {
         FontMetrics fontMetrics = this.getParentPane().getFontMetrics(this.getFont());
         Point labelPosition = new Point(position.x, position.y - fontMetrics.getHeight());
         this.entries.add(this.new NumberLabel("Para 1", labelPosition));
      }

      // The stored text is the start number whatever lineNumber was passed.
      this.entries.add(this.new NumberLabel(text, position));
   }

   String formatNumber(int number) {
      return String.valueOf(number);
   }

   public void draw(Graphics graphics) {
      graphics.setColor(Color.black);
      graphics.setFont(this.getFont());
      Iterator iterator = this.entries.iterator();
      Object current = null;
      FontMetrics fontMetrics = this.getParentPane().getFontMetrics(this.getFont());
      int textWidth = this.getNumberAreaWidth() - this.getSpacing();

      while(iterator.hasNext()) {
         ParaNumberDraw.NumberLabel label = (ParaNumberDraw.NumberLabel)iterator.next();
         Point point = label.getPoint();
         int x = point.x;
         // Label points mark the top of a line, and adding the ascent gives the baseline that
         // drawString expects.
         int y = point.y + fontMetrics.getAscent();
         graphics.drawString(label.getText(), x, y);
      }

   }

   int getNumberWidth() {
      // Room for two digits in the current font.
      return this.getParentPane().getFontMetrics(this.getFont()).stringWidth("00");
   }

   int getSpacing() {
      int spacing = 1;
      if(spacing < 2) {
         spacing = 2;
      }

      return spacing;
   }

   /**
    * If "00" measures 14 pixels, the area is 14 plus spacing 2, so 16.
    */
   int getNumberAreaWidth() {
      int columns = 1;
      int width = 0;
      if(columns == 1) {
         width += this.getNumberWidth();
      }

      return width + this.getSpacing();
   }

   // Verdana at the line number font's size, capped at 16
   private Font getFont() {
      // Used as-is when there is no line number data or it has no font.
      Font font = new Font("Verdana", 0, 12);
      if(this.lineNumberData != null && this.lineNumberData.getFont() != null) {
         if(this.lineNumberData.getFont().getSize() < 16) {
            font = new Font("Verdana", 0, this.lineNumberData.getFont().getSize());
         } else {
            font = new Font("Verdana", 0, 16);
         }
      }

      return font;
   }

   public void setLineNumberData(LineNumberData lineNumberData) {
      this.lineNumberData = lineNumberData;
   }

   /**
    * Pairs a label's text with the point it was given; the point is stored as passed.
    */
   class NumberLabel {
      private String text;
      private Point position;

      NumberLabel(String text, Point position) {
         this.text = text;
         this.position = position;
      }

      Point getPoint() {
         return this.position;
      }

      String getText() {
         return this.text;
      }
   }
}
