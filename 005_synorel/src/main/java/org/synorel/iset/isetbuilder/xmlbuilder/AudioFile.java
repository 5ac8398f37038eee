package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * Audio source with playback options; replayCount -10 means no replay attribute was read, and -2
 * means it was empty.
 */
public class AudioFile extends XmlInstructionBoxBase{
	private String fileName; //complete audio file name
	private int audioFormat; //audio format of the associated media
	private boolean loopable;
	private boolean mediaControls;
	private boolean autoPlay;
	private int replayCount = -10;
	
	/**
	 * Make a copy of the AudioFile object.
	 */
	public AudioFile(AudioFile audioFileNode)throws Exception{
		// The copy takes the base data, the file name, format, flags and replay count.
		super(audioFileNode);
		fileName = audioFileNode.fileName;
		audioFormat = audioFileNode.audioFormat;
		loopable = audioFileNode.loopable;
		mediaControls = audioFileNode.mediaControls;
		autoPlay = audioFileNode.autoPlay;
		replayCount = audioFileNode.replayCount;
	}
	
	/** Constructor */
	public AudioFile(XmlInstructionBase dataParent, ItemNode pItemNode, ItemNode pModelNode) throws Exception{
		setParent(dataParent);
		// Attributes are read before the task and model are set; a source with an unknown
		// extension throws here.
		updateData(pItemNode);
		setInstructionTask(1016);
		setInstructModel(null);	    
	}
	
	public void updateData(ItemNode pItemNode) throws Exception{
		pItemNode.setItemAttrib();
		for (ItemAttribute pi=pItemNode.getFirstAttribute(); pi != null; pi = pItemNode.getNextAttribute() ) {
		switch (pi.getTagType()) {
			case 2048: //loopable
				String value = pi.getStringValue();
				int valueTagType = pi.getValueTagType();
				loopable = valueTagType == 4004;
				break;
			case 2160: //source
				 fileName = pi.getFileName();
				 audioFormat = getFormatCode(pi.getFileNotation());
				 if(audioFormat == -1)throw new Exception(pi.getFileNotation() + " is not a valid audio format");
				break;
			case 2802: //media controls
				mediaControls = pi.getValueTagType() == 4004;
				break;
			case 2798: //auto play
				autoPlay = pi.getValueTagType() == 4004;
				break;
			case 2801: //replay count
				String stringValue = pi.getStringValue();
				int  valueTag = pi.getValueTagType(); 
				// An empty value gives -2, and "0" or "no" give 0; any other non-number makes
				// parseInt throw NumberFormatException.
				if("".equals(stringValue))
					replayCount = -2;
				else if("0".equals(stringValue)||"no".equals(stringValue))
					replayCount = 0;
				else
					replayCount = Integer.parseInt(stringValue); 
					break;
			}
		}
	}
	
	/**
	 * Case-insensitive extension check; -1 marks an unsupported format.
	 */
	int getFormatCode(String fName) {  
		if(fName.equalsIgnoreCase("mp3")) {
			return 19006;
		}
		if(fName.equalsIgnoreCase("wav")) {
			return 19009;
		}
		if(fName.equalsIgnoreCase("au")) {
			return 19001;
		}
		if(fName.equalsIgnoreCase("ogg")) {
			return 19010;
		}
		return -1;
	}	
	
	public String getAudioFileName(){
		return fileName;
	}
	
	public int getDefaultVolume(){
		return 3;
	}
	
	public MultiMediaData getMultiMedia(){
		return null;
	}
	
	public int getPaneNumber(){
		if(getParent() != null){
			return getParent().getPaneNumber();
		}
		return 0;
	}

	/**
	 * @return Returns the audioFormat.
	 */
	public int getAudioFormat() {
		return audioFormat;
	}

	/**
	 * @return Returns the loopable.
	 */
	public boolean isLoopable() {
		return loopable;
	}

	public boolean isMediaControls() {
		return mediaControls;
	}

	public void setMediaControls(boolean mediaControls) {
		this.mediaControls = mediaControls;
	}

	public boolean isAutoPlay() {
		return autoPlay;
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	/**
	 * @see {@link #shouldIssueUntimedSectionEvent()}
	 */
	public int getReplayCount() {
		return replayCount;
	}

	public void setReplayCount(int replayCount) {
		this.replayCount = replayCount;
	}
	/*
	 * No untimed section event is issued when media controls are on,
	 * the audio does not play automatically and no replay count is given.
	 */
	
	public boolean shouldIssueUntimedSectionEvent() {
		// Example: controls on, no autoplay and a replay count of -2 or -10 give false; a count of
		// 0 gives true.
		if(mediaControls == false || autoPlay || ((replayCount != -2) && (replayCount != -10)))
			return true;
		return false;
	}
}
