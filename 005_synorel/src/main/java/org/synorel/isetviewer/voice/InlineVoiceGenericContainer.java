/*
 * An inline voice node that turns each draw object of an ItemDraw into a child during init. Its
 * text is its children's complete texts joined in order.
 */
package org.synorel.isetviewer.voice;

import java.util.Vector;

import org.synorel.iset.isetdisplayer.InlineComponent;
import org.synorel.iset.isetdisplayer.ItemDraw;

public class InlineVoiceGenericContainer extends BaseVoiceData {

    /**
     * Only the three-argument constructor sets this; without it, init adds no children.
     */
    private ItemDraw draw;

    public InlineVoiceGenericContainer(VoiceData parent, VoiceDataManager vdm) {
        super(parent, vdm);
    }

    public InlineVoiceGenericContainer(ItemDraw draw, VoiceDataManager vdm, VoiceData parent) throws Exception {
        super(parent);
        this.draw = draw;
        setVoiceDataManager(vdm);
    }

    /**
     * creates the voice data tree, for the drawable objects of the item draw
     * object
     * @throws Exception
     */
    @Override
    @SuppressWarnings("unchecked")
	public void init() throws Exception {
        super.init();
        if (draw != null) {
            Vector v = draw.getDrawObjects();
            for (int i = 0; i < v.size(); i++) {
                // Every draw object is cast to InlineComponent, so any other type throws a
                // ClassCastException out of init.
                InlineComponent idraw = (InlineComponent) draw.getDrawObjects().elementAt(i);
                // Children are created with this container itself as
                // their parent.
                VoiceData data = getVoiceDataManager().createVoiceData(idraw, this);
                // Draw objects that yield no voice data are skipped.
                if (data != null) {
                    addChild(data);
                }
            }
        }
        optimizeVoiceGenderAttribute();
    }

    @Override
    public String getVoiceText() {
        if (getChildCount() != 0) {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < getChildCount(); i++) {
                buffer.append(getChildAt(i).getVoiceTextComplete());
            }
            return buffer.toString();
        }
        // Returns an empty string, not null, when there are no children.
        return "";
    }

    @Override
    public Type getType() {
        return Type.INLINE;
    }
}
