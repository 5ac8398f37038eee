/*
 * Voices a tone as an inline segment: 300 ms of silence, a bookmark naming a tone file, then
 * another 300 ms of silence. When playback reports a bookmark that looks like a tone file name,
 * the file is loaded through the main item's data resolver and played as Vorbis audio. The tone
 * type chooses between tone1.ogg and tone2.ogg.
 */
package org.synorel.isetviewer.voice;

import java.io.IOException;
import java.io.InputStream;

import org.synorel.iset.audio.AudioUtil;
import org.synorel.iset.common.IsetUtil;
import org.synorel.iset.isetdisplayer.voice.VoiceTone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VoiceToneData extends BaseVoiceData {

	// Properties
    private VoiceTone tone;
    private static final Logger logger = LoggerFactory.getLogger(VoiceToneData.class);

    public VoiceToneData(VoiceData parent, VoiceDataManager vdm, VoiceTone tone) {
		super(parent, vdm);
        this.tone = tone;
	}
	/*
	* (non-Javadoc)
	* 
	* @see org.synorel.isetviewer.voice.VoiceData#getVoiceText()
	*/
	@Override
	public String getVoiceText() {
		String text = "<SILENCE MSEC='300'/>";
        // tone[0-9]+.ogg
        String toneFileName = getToneFileName();
		text += "<BOOKMARK MARK ='" + toneFileName
                + "'/>";
		text += "<SILENCE MSEC='300'/>";
		return text;
	}
	
	/**
	 * Get tone file name given type of the tone data.
	 * @return tone file name.
	 */
    private String getToneFileName() {
        // tone1.ogg is the fallback for any tone type other than paragraph.
        String toneFileName = "tone1.ogg";
        switch (tone.getToneType()) {
            case sentence: toneFileName = "tone1.ogg";
                    break;
            case paragraph:toneFileName = "tone2.ogg";
                break;
        };
        return toneFileName;
    }

    /*
	* 
	* (non-Javadoc)
	* 
	* @see org.synorel.isetviewer.voice.VoiceData#bookmarkEvent(java.lang.String)
	*/
	@Override
    public boolean bookmarkEvent(String bookmark) {
        logger.info("VoiceToneData.bookmarkEvent() " + bookmark);
        // Only bookmarks shaped like tone names, such as tone1.ogg or tone2.ogg, are played; other
        // bookmarks are just logged.
        if (bookmark.matches("tone[\\d].ogg")) {
            logger.info("Processing book Mark " + bookmark);
            try {
                // This lookup needs the manager's main item to be set.
                InputStream data = this.getVoiceDataManager().getMainItem().getDataResolver()
                        .getData(bookmark);
                if (data != null) {
                    byte toneData[] = IsetUtil.readAllData(data);
                    AudioUtil.play(AudioUtil.AudioDataFormat.VORBIS, toneData, null);
                } else {
                    logger.error("Cannot locate file " + getToneFileName());
                }
            } catch (IOException e) {
                logger.error("Unable to play tone file " + getToneFileName(), e);
            } catch (Exception ex){
				logger.error("Unable to play tone file " + getToneFileName(), ex);
			}
        }
		// Returns true for every bookmark, played or not, and any failure is only logged.
		return true;
	}
	/*
	 * (non-Javadoc)
	 * @see org.synorel.isetviewer.voice.VoiceData#getType()
	 */
	@Override
	public Type getType() {
		return Type.INLINE;
	}
	
}
