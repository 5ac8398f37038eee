/*
 * Answers two questions about instruction vectors: whether an item is interactive with a response,
 * and whether any sub-pane holds a video in a known format. Both walk their vectors in order and
 * stop at the first qualifying element. An exception during the walk is logged and the answer is
 * false.
 */
package org.synorel.iset.isetdisplayer;

import java.util.Enumeration;
import java.util.Vector;

import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.InteractiveMediaNodeData;
import org.synorel.iset.instructionset.StimulusData;
import org.synorel.iset.instructionset.SubPane;
import org.synorel.iset.instructionset.VideoMediaData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InteractiveUtilDisplayer {
	private static final Logger logger = LoggerFactory.getLogger(InteractiveUtilDisplayer.class);

	/**
	 * The instruction must be a StimulusData because it is cast without a check; with no
	 * instruction data the answer is false.
	 */
	public boolean isItemInteractiveWithResponse(InstructionBase maInst) {
		boolean isInteractive = false;
		if (((StimulusData) maInst).getInstructionData() != null)
			isInteractive = hasInteractiveWithResponse(((StimulusData) maInst)
					.getInstructionData());

		return isInteractive;
	}

	/**
	 * Each element of instructSet is cast to SubPane. A failed cast is caught and gives false. The
	 * scan also returns false at once when a sub-pane has null or empty instruction data, without
	 * looking at later sub-panes.
	 */
	public boolean checkIfContainsVideo(Vector<Object> instructSet) {

		Object objSubScene = null;
		Object objMediaData = null;
		Vector vClosePaneInstruct = null;
		java.util.Enumeration en;
		SubPane pane;
		logger.info("  checkIfContainsVideo() ");
		if( instructSet == null ){
			logger.info("   input parameter instructSet is null returning false");
			return false;
		}
		try {
			
			for(int  j = 0; j < instructSet.size(); j++ ){
				objSubScene = instructSet.get(j);
				Vector subSceneInstructSet = ((SubPane)objSubScene).getInstructionData();

				if (subSceneInstructSet == null || subSceneInstructSet.size() <= 0) {
					logger.info("   checkIfContainsVideo() Vector is null");
					return false;
				} else {
					en = subSceneInstructSet.elements();
					int i = 0;
					while (en.hasMoreElements()) {
						logger.info("  checkIfContainsVideo loop i - " + i );
						objMediaData = en.nextElement();
						if (objMediaData instanceof VideoMediaData) {
							// A null mimetype is rejected first, so equalsIgnoreCase is never
							// called on null; flv, mp4, ogg and webm match in any letter case.
							if(((VideoMediaData) objMediaData).getMimetype() != null && 
									(((VideoMediaData) objMediaData).getMimetype().equalsIgnoreCase("flv")||
										((VideoMediaData) objMediaData).getMimetype().equalsIgnoreCase("mp4")||
										((VideoMediaData) objMediaData).getMimetype().equalsIgnoreCase("ogg")||
										((VideoMediaData) objMediaData).getMimetype().equalsIgnoreCase("webm")))
											 //instructionset type HTML5 or Flash video type
							{
								logger.info("  This is video - instructionset type HTML5 or Flash video type - " + i);
								logger.info("  Mimetype - " + ((VideoMediaData) objMediaData).getMimetype());
								return true;
							}
						}
						i++;
						objMediaData = null;
					}
				}
				objMediaData = null;
			} //for
		} catch (Exception ex) {
			logger.info("   checkIfContainsVideo - exception occured - " + ex.getMessage());
			return false;
		}

		return false;
	}

	/**
	 * Only the first InteractiveMediaNodeData found decides the result, and later ones are not
	 * inspected. A null vector, an empty vector or one with no such node gives false.
	 */
	private boolean hasInteractiveWithResponse(Vector instructSet) {

		Object objMediaData = null;
		int i;
		boolean isInteractiveType = false;
		java.util.Enumeration en;
		try {
			if (instructSet == null || instructSet.size() <= 0) {
				isInteractiveType = false;
			} else {
				en = instructSet.elements();
				i = 0;
				while (en.hasMoreElements()) {
					objMediaData = en.nextElement();
					if (objMediaData instanceof InteractiveMediaNodeData) {
						logger.info("   performCheckisTypeInteractiveWithResponse() yes instanceof InteractiveMediaNodeData");
						isInteractiveType = ((InteractiveMediaNodeData) objMediaData)
								.isTypeInteractiveWithResponse();
						return isInteractiveType;
					}
					i++;
					objMediaData = null;
				}
			}
		} catch (Exception ex) {
			logger.info("performCheckInteractiveInTaskData exception error - " +ex
				+ ", cannot determine if task is interactive - RespAreaData.");
		}
		return isInteractiveType;
	}
}
