/*
 * A leaf voice node whose whole voice text is one string; it refuses children by throwing from
 * both addChild forms, and setText lets a placeholder be refilled after creation.
 */
package org.synorel.isetviewer.voice;

import org.synorel.iset.isetdisplayer.InlineComponent;

/**
 * Voice data holding a single inline text
 */
public class InlineVoiceData extends BaseVoiceData {

    private String text;

    public InlineVoiceData(InlineComponent info, VoiceData parent) throws Exception {
        super(parent);
        // When the component is null, the text stays null.
        if (info != null) {
            this.text = info.getVoiceText();
        }

    }

    public InlineVoiceData(VoiceData parent, VoiceDataManager vdm) {
        // The text stays null until setText is called.
        super(parent, vdm);
    }

    public InlineVoiceData(String text, VoiceData parent, VoiceDataManager vdm) throws Exception {
        super(parent);
        this.text = text;
        setVoiceDataManager(vdm);
    }

    @Override
    public void addChild(VoiceData vd) throws Exception {
        // Text is the only content, so any attempt to nest a node here fails at once.
        throw new Exception("Cannot accept child voice data");
    }

    @Override
    public void addChild(VoiceData vd, int index) throws Exception {
        throw new Exception("Cannot accept child voice data");
    }

    @Override
    public String getVoiceText() {
        return text;
    }

    /**
     * sets the voice text
     * @param text the new voice text
     */
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public Type getType() {
        return Type.INLINE;
    }
}
