/*
 * The voice node for one line of display. init builds a child for each inline draw object, and the
 * spoken text is the children's texts joined, ending with a newline when the delimiter flag is on.
 */
package org.synorel.isetviewer.voice;

import java.util.Vector;

import org.synorel.iset.isetdisplayer.InlineComponent;
import org.synorel.iset.isetdisplayer.LineDraw;

/**
 * Voice data corresponding to a LineDraw display object
 */
public class LineVoiceData extends BaseVoiceData {

    /**
     * This is null when the parent-only constructor is used, in which case init adds no children.
     */
    private LineDraw lineDraw;

    public LineVoiceData(LineDraw lineDraw, VoiceDataManager vdm, VoiceData parent) throws Exception {
        super(parent);
        this.lineDraw = lineDraw;
        setVoiceDataManager(vdm);
    }

    public LineVoiceData(VoiceData parent) {
        super(parent);
    }

    /**
     * creates the voice data tree, for the drawable objects of the line draw object
     * @throws Exception
     */
    @Override
    @SuppressWarnings("unchecked")
	public void init() throws Exception {
        super.init();
        if (lineDraw != null) {
            Vector v = lineDraw.getDrawObjects();
            for (int i = 0; i < v.size(); i++) {
                // Each draw object is cast to InlineComponent, so any other type throws out of
                // init.
                InlineComponent idraw = (InlineComponent) lineDraw.getDrawObjects().elementAt(i);
                VoiceData data = getVoiceDataManager().createVoiceData(idraw, this);
                if (data != null) {
                    // A line nested inside a line has its delimiter turned off, so only the outer
                    // line ends with the newline.
                    if (data instanceof LineVoiceData) {
                        ((LineVoiceData) data).setAddDelimeter(false);
                    }
                    addChild(data);
                }
            }
        }
        optimizeVoiceGenderAttribute();
    }

    @Override
    public String getVoiceText() {
        StringBuffer buffer = new StringBuffer();
        if (getChildCount() != 0) {
            for (int i = 0; i < getChildCount(); i++) {
                buffer.append(getChildAt(i).getVoiceTextComplete());
            }
        }
        if (isAddDelimeter()) {
            // The newline separates lines; ParagraphVoiceData copies its own flag onto each child
            // before reading it.
            buffer.append("\n");
        }
        return buffer.toString();
    }

    @Override
    public Type getType() {
        return Type.LINE;
    }
}
