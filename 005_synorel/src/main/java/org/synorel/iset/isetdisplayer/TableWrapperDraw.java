/*
 * Wraps a table and its attribution. A table instruction is rendered by CalsTableDraw into HTML
 * and shown in a TextPaneBoxDraw. Image tables are registered with HtmlJarManager and loaded by
 * key; other tables are set as text. An attribution becomes a right-aligned BoxDrawEx half as wide
 * as the widest existing object. The choice listener and style index from the second constructor
 * choose which text pane constructor is used; other subinstructions are ignored.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Point;
import java.util.Vector;

import org.synorel.iset.instructionset.InstructionBase;

public class TableWrapperDraw extends BoxDraw {

    private TextPaneBoxDraw textPane;
    private ToggleChoiceDraw.ChoiceMouseListener choiceStyle;
    private int styleIndex;
    private boolean multimedia;

    public TableWrapperDraw(int nAvailableWidth) throws DisplayException {
        super(nAvailableWidth);
    }

    public TableWrapperDraw(int width,
                            ToggleChoiceDraw.ChoiceMouseListener mouseListener, int styleIndex) throws DisplayException {
        super(width);
        this.choiceStyle = mouseListener;
        this.styleIndex = styleIndex;
    }
    public void executeInstruction(InstructionBase inst) throws DisplayException
    {
        setInstruction(inst);
        Vector instructionData = inst.getInstructionData();

        if (instructionData != null && instructionData.size() > 0)
            executeSubInstructions(instructionData);
    }

    public void executeSubInstruction(InstructionBase inst) throws DisplayException
    {
        switch (inst.getInstructionTask()) {
            case PAINT_ATTRIBUTION:

                // Measures only the objects added so far. An attribution after a table 400 wide
                // gets a box 200 wide; with nothing drawn yet it gets half the available width.
                int listWidth = ItemDrawUtil.getMaxWidthOf(getDrawObjects());

                ItemDraw box;
                if (listWidth > 0)
                {
                    box = new BoxDrawEx(listWidth / 2);
                }
                else
                {
                    box = new BoxDrawEx(getnAvailableWidth() / 2);
                }

                ((BoxDrawEx)box).setEnableAlignment(false);
                ((BoxDrawEx)box).setHorzAlignment(RIGHT_ALIGN);
                if (box != null)
                {
                    box.setParentDrawArea(this);
                    box.setParentPanel(getParentPane());
                    box.executeInstruction(inst);
                    getDrawObjects().add(box);
                }
                break;

            case PAINT_TABLE:

                CalsTableDraw calsDraw = new CalsTableDraw(getnAvailableWidth());
                // The shared accession string is handed to the table draw and read back below as
                // the key for image tables.
                calsDraw.setAccNumStr(HtmlJarManager.getInstance().getAccNumStr());
                calsDraw.setParentPanel(getParentPane());
                calsDraw.setParentDrawArea(this);
                calsDraw.executeInstruction(inst);

                // The multimedia flag reaches the pane only when no choice listener was given, so
                // setMultimedia must be called before the instruction runs.
                if (choiceStyle == null)
                    textPane = new TextPaneBoxDraw(getnAvailableWidth(), multimedia);
                else
                    textPane = new TextPaneBoxDraw(getnAvailableWidth(), choiceStyle, styleIndex);

                textPane.setParentPanel(getParentPane());
                textPane.setParentDrawArea(this);
                textPane.setContentType("text/html");

                String htmlString = calsDraw.getHTMLString();

                // An image table's HTML is stored under the accession key, allDone is called, and
                // the pane loads it by that key instead of receiving the text directly.
                if (calsDraw.isImageEntry())
                {
                    String hashStr = calsDraw.getAccNumStr();
                    HtmlJarManager.getInstance().addHtml(hashStr, htmlString);
                    HtmlJarManager.getInstance().allDone();
                    textPane.setUrlHtml(hashStr);
                }
                else
                    textPane.setText(htmlString);

                // The pane executes the same table instruction only after its content has been
                // set.
                textPane.executeInstruction(inst);
                getDrawObjects().add(textPane);

                break;

            default:
                break;
        }
    }

    public boolean containsPointInsideData(Point point)
    {
        // Hit testing uses the whole bounds of the wrapper, not just its content.
        return getBounds().contains(point);
    }

    public void setMultimedia(boolean multimedia) {
        this.multimedia = multimedia;
    }

    public int getDrawAreaWidth()
    {
        // the table is widened by 2 when it is the only object of a stimulus without left and right margins
        int width = super.getDrawAreaWidth();
        // For example, a super width of 500 becomes 502 when the stimulus holds only this object
        // and has zero left and right margins.
        if (getParentPane() instanceof ItemStimulusDraw)
        {
            ItemStimulusDraw stim = (ItemStimulusDraw)getParentPane();
            if (stim.getDrawObjects().size() == 1 && stim.getLeftMargin() == 0 && stim.getRightMargin() == 0)
                width += 2;
        }
        return width;
    }

}
