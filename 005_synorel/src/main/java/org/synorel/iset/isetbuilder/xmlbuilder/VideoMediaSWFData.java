/*
 * Parses and checks a video media element, then keeps a VideoMediaData built from the same node as
 * its graphic data. The attribute loop fills this object's own playback and size fields, and
 * validation then rejects bad replay counts, mimetypes, sizes and one autoplay and progress-bar
 * combination by throwing. The copy constructor duplicates these fields and marks the copy and its
 * parent as multimedia. The progress-bar getter supplies a default, and that default drives the
 * autoplay check.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.io.IOException;

public class VideoMediaSWFData extends
		org.synorel.iset.isetbuilder.xmlbuilder.XmlInstructionBoxBase {
	private org.synorel.iset.isetbuilder.xmlbuilder.VideoMediaData videographicData;
	private org.synorel.iset.isetbuilder.xmlbuilder.ItemEvent itemEvent;

	private String name;
	private String alternateText;
	private String externalFileName;
	private boolean replay;
	private String mimetype;
	private int height;
	private int width;
	private boolean autoplay;
	private int timeDuration;
	private int replayCount;
	private boolean mediaControls;
	private String progressBar;

	/**
	 * Copies the scalar and string fields, builds a new ItemEvent from the source's, and keeps the
	 * same VideoMediaData reference as the source. It then flags this object, and its parent when
	 * one is set, as multimedia.
	 */
	public VideoMediaSWFData(VideoMediaSWFData p) throws Exception {
		super(p);
		itemEvent = new ItemEvent(p.itemEvent);
		videographicData = p.videographicData;
		name = p.name;
		alternateText = p.alternateText;
		externalFileName = p.externalFileName;
		replay = p.replay;
		mimetype = p.mimetype;
		height = p.height;
		width = p.width;
		autoplay = p.autoplay;
		timeDuration = p.timeDuration;
		replayCount = p.replayCount;
		mediaControls = p.mediaControls;
		progressBar = p.progressBar;
		setIsMultiMedia(true);
		if (getParent() != null)
			getParent().setIsMultiMedia(true);
	}

	public VideoMediaSWFData(XmlInstructionBase p, ItemNode node,
			ItemNode styles) throws IOException, Exception {
		// setParent runs before parsing, so the VideoMediaData built inside updateData already
		// sees this object's parent; setInstructionTask runs only if updateData returns without
		// throwing.
		setParent(p);
		updateData(node, styles);
		setInstructionTask(1157);
	}

	public void updateData(ItemNode node, ItemNode styles) throws IOException,
			Exception {
		node.setItemAttrib();
		for (ItemAttribute itemAttribute = node.getFirstAttribute(); itemAttribute != null; itemAttribute = node
				.getNextAttribute())
			switch (itemAttribute.getTagType()) {
			case 2798:
				// As in VideoMediaData, yes-or-no attributes are true only when getNodeType maps
				// the string to 4004.
				setAutoplayinfo(getNodeType(itemAttribute.getStringValue()) == 4004);
				break;
			// replay attribute
			case 2048:
				setReplay(getNodeType(itemAttribute.getStringValue()) == 4004);
				break;
			case 2799:
				setExternalFileValue(itemAttribute.getStringValue());
				break;
			case 2800:
				setMimetype(itemAttribute.getStringValue());
				break;
			case 2801:
				replayCount = itemAttribute.getIntValue();
				break;
			case 2405:
				timeDuration = itemAttribute.getIntValue();
				break;
			case 2802:
				setMediacontrolsinfo(getNodeType(itemAttribute
						.getStringValue()) == 4004);
				break;
			case 2825:
				setProgressbarinfo(itemAttribute.getStringValue());
				break;
			case 4001:
				width = itemAttribute.getIntValue();
				break;// width
			case 4002:
				height = itemAttribute.getIntValue();
				break;// height
			case 4013:
				setNameValue(itemAttribute.getStringValue()); // Title

				break;
			}
		// The same node is read a second time into a VideoMediaData whose parent is this object
		// and whose styles are null; it is stored only after every check below passes.
		VideoMediaData multiMedia = new VideoMediaData(this, node, null);
		// A negative replay count from attribute 2801 stops the parse; zero and above pass.
		if (getReplaycountinfo() < 0)
			throw new Exception(
					"Input data error - replaycountinfo cannot be less than zero");
		// The mimetype must equal one of five names, ignoring case: "MP4" passes and "mov" throws.
		if (getMimetype().equalsIgnoreCase("swf")
				|| getMimetype().equalsIgnoreCase("flv")
				|| getMimetype().equalsIgnoreCase("webm")
				|| getMimetype().equalsIgnoreCase("ogg")
				|| getMimetype().equalsIgnoreCase("mp4")) {
		} else {
			throw new Exception(
					"Input data error - supported mimetype are: swf, flv, webm, ogg, mp4");
		}
		// Only upper bounds are checked here: a height of 681 or more throws, and below that a
		// width of 1025 or more throws.
		if (getHeight() > 680)
			throw new Exception(
					"height value should be in the range - 100 to 680");
		if (getWidth() > 1024)
			throw new Exception(
					"width value should be in the range - 100 to 1024");

		// getProgressbarinfo reports "hide" when no progress-bar attribute was given, so autoplay
		// false with no progress bar also throws; autoplay true passes with any progress bar.
		if (isAutoplayinfo() == false
				&& getProgressbarinfo().equalsIgnoreCase("hide"))
			throw new Exception(
					"Autoplay cannot be set to false with hidden progress bar.");

		setVideographicData(multiMedia);
	}

	private void setExternalFileValue(String externalValue) {
		this.externalFileName = externalValue;
	}

	private void setNameValue(String name) {
		this.name = name;
	}

	/**
	 * Forwards the time only when the first item in the instruction data is an AudioProgressBar;
	 * otherwise it does nothing.
	 */
	public void addDuration(int timeToAdd) {
		if (getInstructData().get(0) instanceof AudioProgressBar)
			((AudioProgressBar) getInstructData().get(0))
					.addDuration(timeToAdd);
	}

	/**
	 * The parsing constructor never assigns itemEvent, so this returns 0 until setItemEvent or the
	 * copy constructor supplies one.
	 */
	public int getMultiMediaPane() {

		if (itemEvent != null) {
			return itemEvent.getPaneNumber();
		} else {
			return 0;
		}
	}

	public VideoMediaData getVideographicData() {
		return videographicData;
	}

	public void setVideographicData(VideoMediaData videographicData) {
		this.videographicData = videographicData;
	}

	public ItemEvent getItemEvent() {
		return itemEvent;
	}

	public void setItemEvent(ItemEvent itemEvent) {
		this.itemEvent = itemEvent;
	}

	public String getAlternateTextinfo() {
		return alternateText;
	}

	public void setAlternateTextinfo(String alternateText) {
		this.alternateText = alternateText;
	}

	public String getExternalFileName() {
		return externalFileName;
	}

	public void setExternalFileName(String externalFileName) {
		this.externalFileName = externalFileName;
	}

	public boolean isReplay() {
		return replay;
	}

	public void setReplay(boolean replay) {
		this.replay = replay;
	}

	public String getMimetype() {
		return mimetype;
	}

	public void setMimetype(String mimetype) {
		this.mimetype = mimetype;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public boolean isAutoplayinfo() {
		return autoplay;
	}

	public void setAutoplayinfo(boolean autoplay) {
		this.autoplay = autoplay;
	}

	public int getTimedurationinfo() {
		return timeDuration;
	}

	public void setTimedurationinfo(int timeDuration) {
		this.timeDuration = timeDuration;
	}

	public int getReplaycountinfo() {
		return replayCount;
	}

	public void setReplaycountinfo(int replaycount) {
		this.replayCount = replaycount;
	}

	public boolean isMediacontrolsinfo() {
		return mediaControls;
	}

	public void setMediacontrolsinfo(boolean mediaControls) {
		this.mediaControls = mediaControls;
	}

	public String getName() {
		return name;
	}

	public String getProgressbarinfo() {
		// A missing progress bar reads as "hide", which the autoplay check in updateData relies
		// on.
		if (progressBar == null) {
			return "hide";
		} else {
			return progressBar;
		}

	}

	public void setProgressbarinfo(String progressBar) {
		this.progressBar = progressBar;
	}

}
