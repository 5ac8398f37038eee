/*
 * Holds the layout and playback settings of a video media element read from an item node's
 * attributes. The main constructor sets the parent and task 1157, parses the attributes, then
 * forces inline and drawn-to-scale off. Each recognised attribute tag is stored in its own field,
 * and yes-or-no attributes become true only when their string maps to node type 4004. The
 * remaining members are plain accessors, apart from the horizontal alignment and outer spacing
 * overrides, which feed the inherited box layout.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

public class VideoMediaData extends
		org.synorel.iset.isetbuilder.xmlbuilder.XmlInstructionBoxBase {
	private boolean interactive;

	private String name;
	private boolean fixedSize;
	private int baseLine;
	private int leftMinSpacing;
	private int rightMinSpacing;
	private int topSpacing;
	private int bottomSpacing;
	/**
	 * -1 marks an alignment that was never set; getHorizontalAlignmentType then defers to the
	 * inherited value.
	 */
	private int horizAlignment = -1;
	private int vertAlignment;
	private boolean drawnToScale;
	private int width;
	private int height;
	private boolean inline;
	private int nColumnNameUnderLineType = -1;

	private boolean interruptTimedRequired;
	private boolean interruptTimedRequiredAndSent;
	/**
	 * -1 until updateData processes at least one attribute, then 0.
	 */
	private int newTemp = -1;

	private String externalFilename;
	private boolean replay;
	private String mimetype;
	private boolean autoplay;
	private int timeDuration;
	private int replayCount;
	private boolean mediaControls;
	private String progressBar;

	public VideoMediaData(XmlInstructionBase p, ItemNode node,
			ItemNode styles) throws Exception {
		_init(p, node, styles);
	}

	/**
	 * Leaves every field at its default: no parent or task, horizAlignment,
	 * nColumnNameUnderLineType and newTemp at -1, and every other field zero, false or null.
	 */
	public VideoMediaData(int instTask, ItemNode node)
			throws Exception {
	}

	private void _init(XmlInstructionBase p, ItemNode node,
			ItemNode styles) throws Exception {
		setParent(p);
		setInstructionTask(1157);
		updateData(node, styles);
		// These run after updateData, and updateData never sets either field, so both always end
		// false here.
		inline = false;
		drawnToScale = false;
	}

	public void updateData(ItemNode node, ItemNode styles)
			throws Exception {
		node.setItemAttrib();
		for (ItemAttribute itemAttribute = node.getFirstAttribute(); itemAttribute != null; itemAttribute = node
				.getNextAttribute()) {
			switch (itemAttribute.getTagType()) {
			// A yes-or-no attribute is true only when getNodeType maps its string to 4004; any
			// other string stores false.
			case 2798:
				setAutoplayxmlbuilder(getNodeType(itemAttribute
						.getStringValue()) == 4004);
				break;
			// replay attribute
			case 2048:
				setReplay(getNodeType(itemAttribute.getStringValue()) == 4004);
				break;
			case 2799:
				setExternalfilenamexmlbuilder(itemAttribute.getStringValue());
				break;
			case 2800:
				setMimetype(itemAttribute.getStringValue());
				break;
			case 2801:
				// The integer is stored as given, with no range check in this class.
				replayCount = itemAttribute.getIntValue();
				break;
			case 2405:
				timeDuration = itemAttribute.getIntValue();
				break;
			case 2802:
				setMediacontrolsxmlbuilder(getNodeType(itemAttribute
						.getStringValue()) == 4004);
				break;
			case 2825:
				setProgressbarxmlbuilder(itemAttribute.getStringValue());
				break;
			case 4001:
				width = itemAttribute.getIntValue();
				break;// width
			case 4002:
				height = itemAttribute.getIntValue();
				break;// height
			case 4013:
				// Unlike the other text attributes, the name is read through getFileName rather
				// than getStringValue.
				setName(itemAttribute.getFileName()); // Title

				break;
			}
			// These three calls sit inside the attribute loop, so they run once per attribute: any
			// attribute at all leaves interruptTimedRequired true, interruptTimedRequiredAndSent
			// false and newTemp 0, while an element with no attributes keeps false, false and -1.
			setInterruptTimedRequired(true);
			setInterruptTimedRequiredAndSent(false);
			setNewTemp(0);
		}

	}

	public boolean getInteractive() {
		return interactive;
	}

	public void setInteractive(boolean value) {
		interactive = value;
	}

	public void setName(String value) throws Exception {
		name = value;
	}

	public String getName() {
		return name;
	}

	public boolean getFixedSize() {
		return fixedSize;
	}

	public void setFixedSize(boolean value) {
		fixedSize = value;
	}

	public int getBaseLine() {
		return baseLine;
	}

	public void setBaseLine(int value) {
		baseLine = value;
	}

	public int getLeftMinSpacing() {
		return leftMinSpacing;
	}

	public void setLeftMinSpacing(int value) {
		leftMinSpacing = value;
	}

	public int getRightMinSpacing() {
		return rightMinSpacing;
	}

	public void setRightMinSpacing(int value) {
		rightMinSpacing = value;
	}

	public void setHorizAlignment(int horizAlignment) {
		this.horizAlignment = horizAlignment;
	}

	@Override
	public int getHorizontalAlignmentType() {

		// For example, after setHorizAlignment(2) this returns 2; while the field still holds -1
		// the superclass result is used.
		if (horizAlignment != -1) {
			return horizAlignment;
		} else {
			return super.getHorizontalAlignmentType();
		}
	}

	public void setVertAlignment(int value) {
		vertAlignment = value;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public boolean isInline() {
		return inline;
	}

	public void setIsInLine(boolean value) {
		inline = value;
	}

	public boolean isDrawnToScale() {
		return drawnToScale;
	}

	public void setDrawnToScale(boolean value) {
		drawnToScale = value;
	}

	public void setTopSpacing(int value) {
		topSpacing = value;
	}

	public void setBottomSpacing(int value) {
		bottomSpacing = value;
	}

	/**
	 * The int spacing is widened to float; it is 0 unless setTopSpacing was called, and the bottom
	 * spacing below works the same way.
	 */
	@Override
	public float getOuterTopSpacing() {
		return topSpacing;
	}

	@Override
	public float getOuterBottomSpacing() {
		return bottomSpacing;
	}

	public int getNColumnNameUnderLineType() {
		return nColumnNameUnderLineType;
	}

	public void setNColumnNameUnderLineType(int type) {
		nColumnNameUnderLineType = type;
	}

	public int getReplaycountxmlbuilder() {
		return replayCount;
	}

	public void setReplaycountxmlbuilder(int replaycount) {
		this.replayCount = replaycount;
	}

	public String getExternalfilenamexmlbuilder() {
		return externalFilename;
	}

	public void setExternalfilenamexmlbuilder(String externalfilename) {
		this.externalFilename = externalfilename;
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

	public boolean isAutoplayxmlbuilder() {
		return autoplay;
	}

	public void setAutoplayxmlbuilder(boolean autoplay) {
		this.autoplay = autoplay;
	}

	public int getTimedurationxmlbuilder() {
		return timeDuration;
	}

	public void setTimedurationxmlbuilder(int timeDuration) {
		this.timeDuration = timeDuration;
	}

	public boolean isMediacontrolsxmlbuilder() {
		return mediaControls;
	}

	public void setMediacontrolsxmlbuilder(boolean mediaControls) {
		this.mediaControls = mediaControls;
	}

	public String getProgressbarxmlbuilder() {
		return progressBar;
	}

	public void setProgressbarxmlbuilder(String progressBar) {
		this.progressBar = progressBar;
	}

	public boolean isInterruptTimedRequired() {
		return interruptTimedRequired;
	}

	public void setInterruptTimedRequired(boolean interruptTimedRequired) {
		this.interruptTimedRequired = interruptTimedRequired;
	}

	public boolean isInterruptTimedRequiredAndSent() {
		return interruptTimedRequiredAndSent;
	}

	public void setInterruptTimedRequiredAndSent(
			boolean interruptTimedRequiredAndSent) {
		this.interruptTimedRequiredAndSent = interruptTimedRequiredAndSent;
	}

	public int getNewTemp() {
		return newTemp;
	}

	public void setNewTemp(int newTemp) {
		this.newTemp = newTemp;
	}

}
