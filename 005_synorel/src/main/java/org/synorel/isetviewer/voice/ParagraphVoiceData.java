/*
 * A paragraph voice node built either from a box draw's inline components or from a ready list of
 * nodes; its text is its children's texts joined in order. Its delimiter flag does two things. It
 * puts a paragraph tag before its own pre-text, and it is copied onto every child each time the
 * text is read, so child lines end with a newline only when the paragraph has the flag.
 */
package org.synorel.isetviewer.voice;

import java.util.ArrayList;
import java.util.Vector;

import org.synorel.iset.isetdisplayer.BoxDraw;
import org.synorel.iset.isetdisplayer.InlineComponent;

/**
 * Paragraph Voice data
 */
public class ParagraphVoiceData extends BaseVoiceData {

    /**
     * This is null unless the box draw constructor was used, in which case init adds no children.
     */
    private BoxDraw boxDraw;

    public ParagraphVoiceData(VoiceData parent) {
        super(parent);
    }

    public ParagraphVoiceData(BoxDraw boxDraw, VoiceDataManager vdm, VoiceData parent) throws Exception {
        super(parent);
        this.boxDraw = boxDraw;
        setVoiceDataManager(vdm);
    }

    public ParagraphVoiceData(ArrayList<VoiceData> voiceDataList, VoiceDataManager vdm, VoiceData parent) throws Exception {
        super(parent);
        for (int i = 0; i < voiceDataList.size(); i++) {
            VoiceData vd = voiceDataList.get(i);
            // Null entries in the list are dropped.
            if (vd != null) {
                addChild(vd);
            }
        }
        setVoiceDataManager(vdm);
    }

    /**
     * creates the voice data tree, for the drawable objects of the box draw object
     * @throws Exception
     */
    @Override
    @SuppressWarnings("unchecked")
	public void init() throws Exception {
        super.init();
        if (boxDraw != null) {
            Vector v = boxDraw.getDrawObjects();
            for (int i = 0; i < v.size(); i++) {
                // Draw objects that are not inline components are skipped without error.
                if (boxDraw.getDrawObjects().elementAt(i) instanceof InlineComponent) {
                    InlineComponent idraw = (InlineComponent) boxDraw.getDrawObjects().elementAt(i);
                    addChild(getVoiceDataManager().createVoiceData(idraw, this));
                }
            }
        }
        optimizeVoiceGenderAttribute();
    }

    public void addChildToLine(int index, VoiceData vd) throws Exception {
        // The child at index must be a LineVoiceData, and the new node is placed first on that
        // line.
        LineVoiceData line = (LineVoiceData) getVoiceChildren().get(index);
        line.addChild(vd, 0);

    }

    @Override
    public String getPreTextComplete() {
        String preText = "";
        if (isAddDelimeter()) {
            preText += "<paragraph/>";
        }
        return preText + super.getPreTextComplete();
    }

    @Override
    public String getVoiceText() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < getChildCount(); i++) {
            VoiceData data = getChildAt(i);
            // This overwrites each child's own delimiter flag on every read, including a flag set
            // earlier by LineVoiceData.init.
            data.setAddDelimeter(isAddDelimeter());
            buffer.append(data.getVoiceTextComplete());
        }
        return buffer.toString();
    }

    @Override
    public Type getType() {
        return Type.PARAGRAPH;
    }
}
