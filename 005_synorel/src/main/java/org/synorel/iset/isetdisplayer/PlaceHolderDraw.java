/*
 * Renders a placeholder by resolving its token through the root draw area's token resolver and
 * building an inner draw object that does the real layout and painting. executeInstruction picks a
 * path by token ID: an HTML text pane for the score report, an image or boxed fallback text for
 * the photo, or formatted plain text for every other token. Size queries and draw delegate to that
 * inner draw when it exists, and otherwise fall back to the placeholder font's metrics and
 * declared width. draw can add an underline, and getVoiceText exposes the text built by the
 * plain-text path.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.ImageIcon;

import org.synorel.iset.common.IsetUtil;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InstructionBox;
import org.synorel.iset.instructionset.PlaceholderData;
import org.synorel.iset.instructionset.TextData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is to draw the placeholder data attaching to the strings to be replaced for display
 */
public class PlaceHolderDraw extends ItemDraw {
    /**
     * Holds what the last render path built; it stays null until a PAINT_PLACEHOLDER instruction
     * with a non-null token ID runs, and while null the sizing methods use their font-metric
     * fallbacks.
     */
    private ItemDraw innerDraw;
    /**
     * Set only by renderTokenText, so the photo and score report paths leave it as it was and
     * getVoiceText reports BLANK unless an earlier text render set it.
     */
    private String displayText;
	private static final Logger log;

    /**
     * The PlaceHolderDraw constructor
     */
    public PlaceHolderDraw() {
        super();
    }

    /**
     * The PlaceHolderDraw constructor
     */
    public PlaceHolderDraw(int nAvailableWidth) throws DisplayException {
        super(nAvailableWidth);
    }

    /**
     * return the formated time string
     * @param timeValue
     * @param displayType
     * @return String
     */
    private String formatDuration(int timeValue, int displayType) {
        // Splits the seconds count by displayType: 100 keeps all as seconds, 101 gives minutes and
        // seconds, and 102 gives hours, minutes and seconds. Any other type leaves all three at
        // zero and returns an empty string. For example, 3725 with type 102 gives 1 hour,
        // (3725-3600)/60 = 2 minutes and 3725-3600-120 = 5 seconds.
        int time_hours = 0;
        int time_minutes = 0;
        int time_seconds = 0;
        String time_text = "";
        if (displayType == 100)
            time_seconds = timeValue;
        if (displayType == 101) {
            time_minutes = (timeValue) / 60;
            time_seconds = timeValue - (60 * time_minutes);
        }
        if (displayType == 102) {
            time_hours = timeValue / 3600;
            time_minutes = (timeValue - (3600 * time_hours)) / 60;
            time_seconds = timeValue - (3600 * time_hours) - (60 * time_minutes);
        }
        // Each nonzero part is appended with a singular or plural unit and a trailing space, and
        // zero parts are skipped. The example above yields "1 Hour 2 Minutes 5 Seconds ", and an
        // input of 0 yields "".
        if (time_hours != 0) {
            time_text += String.valueOf(time_hours);
            if (time_hours > 1) {
                time_text += " Hours ";
            } else {
                time_text += " Hour ";
            }
        }
        if (time_minutes != 0) {
            time_text += String.valueOf(time_minutes);
            if (time_minutes > 1) {
                time_text += " Minutes ";
            } else {
                time_text += " Minute ";
            }
        }
        if (time_seconds != 0) {
            time_text += String.valueOf(time_seconds);
            if (time_seconds > 1) {
                time_text += " Seconds ";
            } else {
                time_text += " Second ";
            }
        }

        return time_text;
    }

    /**
     * execute the instruction
     * @param InstructionBase instruction
     * @return void
     */
    public void executeInstruction(InstructionBase instruction) throws DisplayException {
        // Only PAINT_PLACEHOLDER does any work; other tasks leave the instruction and the inner
        // draw unchanged.
        switch (instruction.getInstructionTask()) {
            case PAINT_PLACEHOLDER: {
                setInstruction(instruction);
                PlaceholderData pldata = (PlaceholderData)getInstruction();
                String tokenID = pldata.getTokenID();
                // A null token ID builds no inner draw, so the placeholder is later sized from its
                // font and declared width alone.
                if (tokenID != null) {
                    if (tokenID.equals("score_report")) {
                        renderScoreReport(tokenID, pldata);
                    } else if (tokenID.equals("examinee_photo")) {
                        renderPhotoOrText(tokenID, pldata);
                    } else {
                        renderTokenText(tokenID, pldata);
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Builds a text pane at the available width and lets it apply the placeholder instruction
     * first, then switches it to HTML and fills it with the resolved token string. When the
     * resolver has no value, a fixed HTML notice is shown instead and the gap is logged.
     */
    private void renderScoreReport(String tokenID, PlaceholderData pldata) throws DisplayException {
        Object tokDataObj = getRootDrawArea().getTokenResolver().getTokenValue(tokenID);
        TextPaneBoxDraw tpbd = new TextPaneBoxDraw(getnAvailableWidth(), false);
        tpbd.setParentPane(getParentPane());
        tpbd.setParentDrawArea(this);
        tpbd.executeInstruction(pldata);
        tpbd.setContentType("text/html");
        if (tokDataObj != null) {
            String tokenData = (String)tokDataObj;
            tpbd.setText(tokenData);
        } else {
            tpbd.setText("<FONT SIZE='5'><br><br>"
                +"<br><br><br><br><br><br><br><br>"
                +"<p align='center'><B>"
                +"&nbsp;&nbsp;&nbsp;"
                +"Your unofficial score report cannot be displayed at this time due to a problem with internet connectivity. <br>"
                +" Please notify the Test Center Administrator (TCA).<br> The TCA will print your report for you as soon as internet connectivity is restored."
                +"</b></B></p>"
                +"</FONT>"
            );
            log.info("Score Data/HTML Page is Null");
        }
        // getDrawAreaWidth reads this pane's width directly for the score report token.
        this.innerDraw = tpbd;
    }

    /**
     * A resolved value is treated as an ImageIcon and drawn as a graphic. Without one, the
     * placeholder's first instruction datum is drawn as text inside a box of width 320 that uses
     * the placeholder's back color, and that box replaces the text draw as the inner draw.
     */
    private void renderPhotoOrText(String tokenID, PlaceholderData pldata) throws DisplayException {
        Object tokDataObj = getRootDrawArea().getTokenResolver().getTokenValue(tokenID);
        if (tokDataObj != null) {
            ImageIcon image_data = (ImageIcon)tokDataObj;
            this.innerDraw = new GraphicDraw(image_data, getnAvailableWidth());
            this.innerDraw.setParentDrawArea(this);
            this.innerDraw.setParentPane(getParentPane());
        } else {
            TextData text_data = (TextData)pldata.getInstructionData().get(0);
            this.innerDraw = new TextDraw();
            this.innerDraw.setParentDrawArea(this);
            this.innerDraw.setParentPane(getParentPane());
            this.innerDraw.executeInstruction(text_data);
            InstructionBox ib = new InstructionBox(0, null, Color.black, pldata.getBackColor(), null, false, 15002, 2, Color.black,
                0, 0, 10, 10, 10, 10, false, true, false, true, 0, 0, 0, 0, null);
            BoxDraw bd = new BoxDraw(320);
            bd.setParentDrawArea(this);
            bd.setParentPane(getParentPane());
            bd.executeInstruction(ib);
            bd.appendComponent((InlineComponent)this.innerDraw);
            this.innerDraw = bd;
        }

    }

    private void renderTokenText(String tokenID, PlaceholderData pldata) throws DisplayException {
        String tokString;
        // The value must be a decimal integer string of seconds; Integer.parseInt throws
        // NumberFormatException for null or non-numeric text, and nothing here catches it.
        if (tokenID.equals("time_placeholder")) {
            tokString = (String)getRootDrawArea().getTokenResolver().getTokenValue(tokenID);
            int timeValue = Integer.parseInt(tokString);
            log.info("time placeholder "+timeValue);
            this.displayText  = formatDuration(timeValue, pldata.getTimeDisplayType());
        } else if (tokenID.equals("birth_date")) {// date setting needs to be done here;
            tokString=(String)getRootDrawArea().getTokenResolver().getTokenValue(tokenID);
            log.info("TokenID is "+tokenID+" and TokString is "+tokString);
            if (tokString != null && !tokString.equalsIgnoreCase("")) {
                String dateString=tokString.replaceAll("/","");// Format will be YYYY/MM/DD and we need to make the input string to YYYYMMDD format.
                // After the slashes are removed, year is characters 0-4, month is 4-6 and day is
                // the rest, so YYYY/MM/DD yields YYYY, MM and DD; at least six characters must
                // remain.
                String year=dateString.substring(0,4);
                String month=dateString.substring(year.length(),6);
                String date=dateString.substring(6,dateString.length());
                this.displayText =formatDate(year, month, date, pldata.getDateSeparator(), pldata.getDateFormat());
            } else {
                // An empty or missing birth date shows X repeated to the declared width, so width
                // 8 gives XXXXXXXX and width 0 gives an empty string.
                char[] fill = new char[pldata.getWidth()];
                for (int i = 0; i < fill.length; i++)
                    fill[i] = 'X';
                this.displayText = String.valueOf(fill);
            }
        } else {
            tokString = (String)getRootDrawArea().getTokenResolver().getTokenValue(tokenID);
            this.displayText = tokString;
            // Other tokens show their resolved string as is and get the same X fill only on null;
            // an empty string stays empty.
            if (tokString == null) {
                char[] fill = new char[pldata.getWidth()];
                for (int i = 0; i < fill.length; i++)
                    fill[i] = 'X';
                this.displayText = String.valueOf(fill);
            }
        }
        // The text is styled with the placeholder's font and colors, and the factory builds the
        // inner draw already attached to this draw area and pane.
        TextData text_data = IsetUtil.constructTextData(this.displayText, pldata.getItemFont(),
                pldata.getForeColor(), pldata.getBackColor());
        this.innerDraw = ItemDrawFactory.createItemDraw(text_data,
                getnAvailableWidth(), this, getParentPane());
    }

    /**
     * Formats the date as MMDDYY, MMDDYYYY or, by default, YYYYMMDD,
     * with the given separator between the parts.
     */
    private String formatDate(String year, String month, String date, String sep, String format) {
        // Format matching ignores case, and any other format falls through to year-first order.
        // With separator / and MMDDYY, the parts YYYY, MM and DD become MM/DD/YY, using the last
        // two year characters.
        String finalDate ="";
        if (format.equalsIgnoreCase("MMDDYY")) {
        	String yearString=year.substring(2,year.length());// get the last two characters of year.
           finalDate=month+sep+date+sep+yearString;
               
        } else if (format.equalsIgnoreCase("MMDDYYYY")) {
            finalDate =month+sep+date+sep+year;
        }else{
         finalDate =year+sep+month+sep+date;
        }

        return finalDate;
    }

    /**
     * Returns 0 without an inner draw; getDrawAreaWidth treats 0 as the cue to use the declared
     * width.
     */
    private int getInnerWidth() {
        int width = 0;
        if (this.innerDraw != null) {
            width = this.innerDraw.getDrawAreaWidth();
        }
        return width;
    }

    public int getAscent() {
        int ascent = 0;
        if (this.innerDraw != null) {
            ascent = this.innerDraw.getAscent();
        } else {
            PlaceholderData pldata = (PlaceholderData)getInstruction();
            ascent = getParentPane().getFontMetrics(pldata.getFont()).getMaxAscent();
        }
        return ascent;
    }

    /**
     * The fallback adds the font's leading to its maximum descent, so getDrawAreaHeight spans one
     * full line of the placeholder font.
     */
    public int getDescent() {
        int descent = 0;
        if(this.innerDraw == null) {
            PlaceholderData pldata = (PlaceholderData)getInstruction();
            FontMetrics fm=getParentPane().getFontMetrics(pldata.getFont());
            descent =fm.getMaxDescent()+fm.getLeading();
        }
        else{
        descent = this.innerDraw.getDescent();
        }
        return descent;
    }

    public int getDrawAreaHeight() {
        return getAscent() + getDescent();
    }

    public void resetDrawArea() {
        if(this.innerDraw != null) {
            this.innerDraw.resetDrawArea();
        }
    }

    /**
     * Outside the score report path, width is the inner width or, when that is 0, the width of '_'
     * times the declared width; for example, an 8-pixel underscore and width 10 give 80.
     */
    public int getDrawAreaWidth() {
        int width = 0;
        PlaceholderData pldata = (PlaceholderData)getInstruction();
        if(pldata.getTokenID() != null && pldata.getTokenID().equals("score_report")) {
            width = this.innerDraw.getDrawAreaWidth();
        }
        else{
            width = getInnerWidth();
            if(width == 0) {
                width = getParentPane().getFontMetrics(pldata.getFont())
                    .charWidth('_') * pldata.getWidth();
            }
        }
        return width;
    }

    /**
     * The inner draw is placed at the top-left start point, while the underline uses y moved down
     * by the ascent, which puts it on the baseline.
     */
    public void draw(Graphics gc) {
        PlaceholderData pldata = (PlaceholderData)getInstruction();
        int x = getPtStartPoint().x;
        int y = getPtStartPoint().y + getAscent();

        if(this.innerDraw != null) {
            this.innerDraw.setStartPoint(x, getPtStartPoint().y);
            this.innerDraw.draw(gc);
        }

        if (isInvertColor()) {
            gc.setColor(pldata.getBackColor());
        } else {
            gc.setColor(pldata.getForeColor());
        }
        switch(pldata.getType()) {
            case 15008:
                // underline
                gc.drawLine(x, y + 2, x + getDrawAreaWidth(), y + 2);
                break;
            default:
                // normal display
                break;
        }
    }

    public String getVoiceText() {
        return displayText == null ? "BLANK" : displayText;
    }
	static {
		log = LoggerFactory.getLogger(PlaceHolderDraw.class);
	}
}
