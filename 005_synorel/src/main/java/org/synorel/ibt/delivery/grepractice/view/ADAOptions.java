/*
 * Holds the four accommodation settings a test taker can choose and renders them as HTML text for
 * a Swing label. Zero or negative numbers and false flags count as not chosen; when nothing is
 * chosen, toString yields the fixed EMPTY_ADA_OPTIONS text, and otherwise it builds one line per
 * chosen option and pads with extra line breaks.
 */
package org.synorel.ibt.delivery.grepractice.view;

public class ADAOptions {
	public static final String EMPTY_ADA_OPTIONS="<html>None.<br><br><br></html>";
	 
	private double additionalBreakTime;
	private double extendedTimeMult;
	private boolean adjustableColor;
	private boolean zoomText;
	

	/**
	 * The argument order is multiplier first, then break minutes, which differs from the order the
	 * fields are declared in.
	 */
	public ADAOptions(double extendedTimeMult, double additionalBreakTime,
			boolean adjustableColor, boolean zoomText) {
		super();
		this.extendedTimeMult = extendedTimeMult;
		this.additionalBreakTime = additionalBreakTime;
		this.adjustableColor = adjustableColor;
		this.zoomText = zoomText;
	}

	public boolean isAdjustableColor() {
		return adjustableColor;
	}

	public void setAdjustableColor(boolean adjustableColor) {
		this.adjustableColor = adjustableColor;
	}

	public boolean isZoomText() {
		return zoomText;
	}

	public void setZoomText(boolean zoomText) {
		this.zoomText = zoomText;
	}

	public double getAdditionalBreakTime() {
		return additionalBreakTime;
	}

	public void setAdditionalBreakTime(double additionalBreakTime) {
		this.additionalBreakTime = additionalBreakTime;
	}

	public double getExtendedTimeMult() {
		return extendedTimeMult;
	}

	public void setExtendedTimeMult(double extendedTimeMult) {
		this.extendedTimeMult = extendedTimeMult;
	}

	public String toString() {
		String adtBreakTimeStr = "";
		String extMultStr = "";
		String zoomStr = "";
		String colorStr = "";
		boolean setOptionText = false;
		// Starts as the empty text and is replaced only when at least one option is set.
		StringBuffer bufOptions = new StringBuffer(ADAOptions.EMPTY_ADA_OPTIONS);
		if (this.additionalBreakTime > 0) {
			setOptionText=true;
			adtBreakTimeStr = "Additional Break: <u>" + this.additionalBreakTime
					+ " minutes</u>";
		} 
		if (this.extendedTimeMult > 0) {
			setOptionText=true;
			extMultStr = "Extended Time Multiplier: <u>" + this.extendedTimeMult+"</u>";
		}
		if (this.zoomText) {
			setOptionText=true;
			zoomStr = "Screen Magnification: <u>On</u>";
		}
		if (this.adjustableColor) {
			setOptionText=true;
			colorStr  = "Adjustable Colors: <u>Enabled</u>";
		}
		// Counts which of the first three lines are absent and adds one br for each; the
		// adjustable-colors line is never padded. Example: only zoom on gives "<HTML>Screen
		// Magnification: <u>On</u><br><br><br></HTML>", which is one text line plus two empty
		// breaks.
		int emptyLineCnt=0;
		if(setOptionText){
			bufOptions = new StringBuffer("<HTML>");
			// A length above one tells a filled line apart from the empty string it started as.
			if (adtBreakTimeStr.length() > 1) {
				bufOptions.append(adtBreakTimeStr).append("<br>");
			}else{
				emptyLineCnt++;
			}
			if (extMultStr.length() > 1) {
				bufOptions.append(extMultStr).append("<br>");
			}else{
				emptyLineCnt++;
			}
			
			if (zoomStr.length() > 1) {
				bufOptions.append(zoomStr).append("<br>");
			}else{
				emptyLineCnt++;
			}
			
			if (colorStr.length() > 1) {
				bufOptions.append(colorStr).append("<br>");
			}
			while(emptyLineCnt>0){
				bufOptions.append("<br>");
				emptyLineCnt--;
			}
			bufOptions.append("</HTML>");
		}
		
		return bufOptions.toString();
	}

}
