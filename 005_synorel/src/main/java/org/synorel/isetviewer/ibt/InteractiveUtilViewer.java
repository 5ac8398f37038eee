package org.synorel.isetviewer.ibt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.common.IsetUtil;
import org.synorel.iset.common.ItemResponse;
import org.synorel.iset.instructionset.InteractiveMediaNodeData;
import org.synorel.iset.instructionset.ItemInfoData;
import org.synorel.iset.instructionset.StimulusData;
import org.synorel.iset.instructionset.model.InteractiveFile;
import org.synorel.iset.isetdisplayer.DisplayException;
import org.synorel.isetviewer.video.InteractivesHouse;
import org.synorel.isetviewer.video.VideosHouse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides implementation of some of the methods for interactive
 * task in viewer.
 */
public final class InteractiveUtilViewer {

	/**
	 * The slf4j based logger for logging purpose.
	 */
	private static final Logger logger = LoggerFactory.getLogger(InteractiveUtilViewer.class);

	/**
	 * This methods gets the deliverymodeinfo string contained in String parameter
	 * ("Flash", "HTML5".. ) for given item data.
	 * @param itemdata Vector having StimulusData.
	 * @param mode "Flash/HTML5"
	 * @return Returns the deliverymodeinfo for mode "Flash", "HTML5" in a String format.
	 */
	public String getDeliverymodeinfoTo(final Vector itemdata, final String mode) {
		String deliverymodeinfoTo = "";
		try {
			StimulusData stimulusData = null;
			InteractiveMediaNodeData imnd = null;
			InteractiveFile interactiveFile = null;

           stimulusData = findStimulusData(itemdata);
			if(stimulusData==null) {
				logger.info("   --No StimulusData could be find");
				return deliverymodeinfoTo;
			}

			imnd = findInteractiveMediaNodeData(stimulusData.getInstructionData());
			if(imnd == null) {
				logger.info("   --- No InteractiveWithResponse object found [isTypeInteractiveWithResponse]. Could be null or empty");
				return deliverymodeinfoTo;
			}

			interactiveFile = findInteractiveFileByDeliveryMode(imnd.getInteractiveFileList(),mode);
			if(interactiveFile == null) {
				logger.info("   --- No InteractiveWithResponse object found. Could be null or empty.");
				return deliverymodeinfoTo;
			}
			// get deliverymodeinfo for interactive file.
			deliverymodeinfoTo = interactiveFile.getDeliveryModeInfo();
		} catch(Exception ex)	{
			logger.info("   getDeliverymodeinfoTo exception error - " + ex +", cannot find Deliverymodeinfo.");
		}
		return deliverymodeinfoTo;

	}

	/**
	 * This method gets the InteractiveFile object holding
	 * the deliverymodeinfo "Flash", "HTML5" etc., in the Vector.
	 * @param v The vector to be searched.
	 * @param str The deliverymodeinfo String to be searched.
	 * @return Returns the matching InteractiveFile, or null if none found.
	 */
	private InteractiveFile findInteractiveFileByDeliveryMode(final Vector<InteractiveFile> v, final String str) {
		InteractiveFile iFileObject = null;

		try {
			if ((v == null) || (v.size() <= 0)) {
				logger.info("   getInteractivWithDeliverymodeinfoTo() Vector is null");
				return null;
			} else {
				Enumeration e = v.elements();
				Object o;
				int i = 0;

				while (e.hasMoreElements()) {
					o = e.nextElement();
					if (o instanceof InteractiveFile ) {
						if ((((InteractiveFile)o).getDeliveryModeInfo() != null) && (((InteractiveFile)o).getDeliveryModeInfo().equals(str))) {
							logger.info("   String-"+str+" found at index - " + i);
							iFileObject = (InteractiveFile)o;
							return iFileObject;
						} else {
							logger.info("   " + str + " not found at " + i + ", or it could be null for initialparameters");
						}
					}
					i++;
				}
			}
		} catch(Exception ex) {
			logger.info("getInteractivWithDeliverymodeinfoTo exception error - " + ex);
		}

		return iFileObject;

	}


	/**
	 * This method gets the first StimulusData instance in the vector.
	 * @param v The vector containing objects to be searched for StimulusData type.
	 * @return Returns StimulusData instance if any in the vector.
	 */
	private StimulusData findStimulusData(final Vector v) {
		StimulusData sObject = null;
		try {
			if((v==null) || (v.size()<=0)) {
				return null;
			}	else {
				Enumeration e = v.elements();
				Object o;
				int i = 0;

				while (e.hasMoreElements()) {
					o = e.nextElement();
					if (o instanceof StimulusData) {
						sObject =(StimulusData)o;
						return sObject;
					}
					i++;
				}
				return sObject;
			}
		} catch(Exception e) {
			logger.info("getStimulusData exception error - could not find StimulusData "+e);
			return sObject;
		}

	}

	/**
	 * This method gets the first InteractiveMediaNodeData instance in the vector that is an interactive with response.
	 * @param v The vector containing objects to be searched for InteractiveMediaNodeData type.
	 * @return Returns InteractiveMediaNodeData instance if found in the vector otherwise null.
	 */
	private InteractiveMediaNodeData findInteractiveMediaNodeData(final Vector v) {
		InteractiveMediaNodeData iObject = null;
		try {
		     if((v==null) || (v.size()<=0)) {
				logger.info("   vector v1 is null or size == 0");
				return null;
		     } else{
				Enumeration e = v.elements();
				Object o;
				int i = 0;

				while (e.hasMoreElements()) {
					o = e.nextElement();
					if (o instanceof InteractiveMediaNodeData) {
						if(((InteractiveMediaNodeData)o).isTypeInteractiveWithResponse()) {
							iObject =(InteractiveMediaNodeData)o;
							return iObject;
						} else	{
							logger.info("   InteractiveMediaNodeData instance. but not isTypeInteractiveWithResponse");
						}
					}
					i++;
				}
				return iObject;
		    }

		} catch(Exception e) {
			logger.info("performCheckInteractiveInTaskData exception error - " + e +", cannot determine if task is interactive - RespAreaData.");
			return iObject;
		}

	}

	/**
	 * This method will be used to make the method calls from task
	 * panel to flash panel using the flash wrapper javascript functions
	 * for HTML5 and flash player API calls for flash.
	 *
	 * @param setMembers String representing setmembers in
	 * a mutual exclusive interactive set.
	 * @param strCurrItemId String representing current item id for the ctl files.
	 * @param strReqItemId String representing requested item id for the ctl file
	 * for which TP needs to be loaded.
	 * @return the name of the function called, or null if no call was made.
	 * @throws Exception for unexpected internal error.
	 */
	public String makeInteractivePanelCalls(final String setMembers, final String strCurrItemId, final String strReqItemId) throws Exception {

		int diff;
		int iCurrFlag = -1;
		int iReqFlag = -1;
		String functionCalled = null;
		ArrayList memberList;

		if ((setMembers == null) || (strCurrItemId == null) || (strReqItemId == null)) {
			logger.info("   makeInteractivePanelCalls input is null or size == 0");
			return null;
		}

		try {

			if (InteractivesHouse.object() == null) {
				logger.info("InteractivesHouse.object() is null");
			} else {
				if (InteractivesHouse.object().isHTML5()) {
					logger.info("InteractivesHouse.object is type isHTML5");
				} else {
					logger.info("InteractivesHouse.object is type not HTML5");
				}
			}
		} catch (Exception e1) {
			logger.info("Exception checking InteractivesHouse " + e1.getMessage());
		}

		// Members are split on single spaces after trimming, so two adjacent spaces yield an empty
		// entry that still takes a position in the list.
		String[] listMembers = setMembers.trim().split(" ");
		memberList = new ArrayList(Arrays.asList(listMembers));

		int count = memberList.size();

		// indexOfItemId returns a one-based position, so both flags share the same offset and only
		// their difference matters for choosing the call.
		iCurrFlag = indexOfItemId(memberList, strCurrItemId);
		iReqFlag = indexOfItemId(memberList, strReqItemId);


		if (iCurrFlag == -1) {
			logger.info(" ItemId - " + strCurrItemId + " could not be found in member list - " + setMembers + ". There is mismatch between ctl members and members inside flash or html5");
			return null;
		}

		if (iReqFlag == -1) {
			logger.info(" ItemID - " + strReqItemId + " could not be found in member list - " + setMembers + ". There is mismatch between ctl members and members inside flash or html5");
			return null;
		}

		// Worked example: with members "A B C D", current "B" at 2 and requested "D" at 4 give
		// diff 2, so gotoSeq(4) is called.
		diff = (iReqFlag - iCurrFlag);

		logger.info(" iCurrFlag - "+ iCurrFlag + " iReqFlag - " + iReqFlag + " diff - " + diff);

		// A diff of 0 matches no branch, so a request for the current item makes no call and
		// returns null.
		if (diff == 1) {
			logger.info(" Curr Item - " + strCurrItemId + " is  - " + iCurrFlag+"/"+count + " and Req Item is at - " + iReqFlag+"/"+count + " --> call doNext ");
			// InteractivesHouse.object() is dereferenced here without the null check above, so a
			// null house throws out of this method.
			if (InteractivesHouse.object().isHTML5()) {
				InteractivesHouse.object().getBrowser().executeJavascript("doNext();");
			} else {
                InteractivesHouse.object().getInteractivePanel().getJFlashPlayer().invokeFlashFunction("doNext", new Object[] { });
			}
			functionCalled = new String("doNext");
		} else if (diff == -1) {
			logger.info(" Curr Item - " + strCurrItemId + " is  - " + iCurrFlag+"/"+count + " and Req Item is at - " + iReqFlag+"/"+count + " --> call doPrev ");
			if (InteractivesHouse.object().isHTML5()) {
				InteractivesHouse.object().getBrowser().executeJavascript("doPrev();");
			} else {
                InteractivesHouse.object().getInteractivePanel().getJFlashPlayer().invokeFlashFunction("doPrev", new Object[] { });
			}
			functionCalled = new String("doPrev");
		} else if ((diff > 1) || (diff < -1)) {
			if (diff < 0) {
				int max = -1;
				max = (max * diff);
			}
			logger.info(" Curr Item - " + strCurrItemId + " is  - " + iCurrFlag+"/"+count + " and Req Item is at - " + iReqFlag+"/"+count + " --> call gotoSeq " + iReqFlag);
			if (InteractivesHouse.object().isHTML5())  {
				// gotoSeq receives the one-based position, not a zero-based index.
				InteractivesHouse.object().getBrowser().executeJavascript("gotoSeq("+iReqFlag+");");
			} else {
				  InteractivesHouse.object().getInteractivePanel().getJFlashPlayer().invokeFlashFunction("gotoSeq", new Object[] {iReqFlag});
			}
			functionCalled = new String("gotoSeq" + iReqFlag);
		}
		return functionCalled;
	}

	/**
	 * This method paints the response of the item back into the interactive panel
	 * using flash player API calls for flash.
	 *
	 * @param response response of the part that needs to be
	 * loaded back to the interactive panels on navigation.
	 */
	public void setResponseToInteractivePanels(final ItemResponse response) throws DisplayException {
		 String finalResponse = null;
		logger.info("is this instanceOf GenericItemResponse");
		if  (response instanceof GenericItemResponse) {
			logger.info("this is not instanceOf GenericItemResponse");
			GenericItemResponse giResponse = (GenericItemResponse)  response;
			ArrayList allResponse = giResponse == null ? null : giResponse.getAllResponses();

			if ((allResponse != null) && (allResponse.size() > 0)) {
				// Only the first response decides the branch: blank means nothing is painted, one
				// character is passed as is, and longer text joins every entry.
				if (((String) allResponse.get(0)).trim().length() == 0) {
					logger.info( "empty response");
					return;
				} else if (((String) allResponse.get(0)).trim().length() == 1) {
					logger.info( "response length 1");
					String strResponse = ((String) allResponse.get(0)).toString();
					finalResponse = strResponse;
				} else if (((String) allResponse.get(0)).trim().length() > 1) {
					logger.info( "multiple responses");
					StringBuilder sb = new StringBuilder();

					// Entries are joined with no separator, so "ab" and "c" become "abc".
					for (int index = 0; index <= (allResponse.size() - 1); index++) {
						String strResponse = (String) allResponse.get(index);
						logger.info("... " + strResponse);
						sb.append(strResponse);
					}
					finalResponse = sb.toString();
					logger.info(" ... response "+ finalResponse);
				}
			}
			if (finalResponse != null) {
				if (InteractivesHouse.object() == null) {
					logger.info("InteractivesHouse.object() is null - cannot paint response");
				} else {
					// Only the Flash panel is painted; the HTML5 branch logs and makes no call.
					if (InteractivesHouse.object().isHTML5()) {
						logger.info("InteractivesHouse.object is type isHTML5 - painting response");
					} else {
						logger.info("InteractivesHouse.object is type not_HTML5 - painting response - responseString : " + finalResponse);

						InteractivesHouse.object().getInteractivePanel().getJFlashPlayer().invokeFlashFunction("paintThisResponse", new Object[] { finalResponse } );
						logger.info("                                           - paintThisResponse done");
					}
				}
			} else {
				logger.info("response is null - cannot paint");
			}
		}
		return;
	}

	/**
	 * This method gets the index for the itemId from the list of members .
	 * @param setmembers arraylist of setmembers representing a mutual exclusive interactive set.
	 * @param itemid String representing itemid of the member for which index is required.
	 * @return Returns the one-based index of the itemid string in the setmembers, or -1 if not found.
	 */
	private int indexOfItemId(final ArrayList<String> setmembers, final String itemid) {

		String strMember = "";
		String strItemId  = "";

		logger.info(" Searching for "+itemid);
		// Ids longer than 20 characters are reduced to characters 6 to 13 before matching, so set
		// members must be listed in that short form.
		if (itemid.length() > 20) {
			strItemId  =itemid.substring(6,14);
			logger.info(" searching for "+ strItemId + " in " + itemid);
		} else {
			strItemId = itemid;
		}

		boolean found = false;
		int index =0;
		// The loop stops after the match, and index is incremented once more, which makes the
		// result one-based: the first member gives 1.
		for (Iterator it =setmembers.iterator(); it.hasNext() && !found;) {
			strMember = (String) it.next();
			if (strMember.equals(strItemId)) {
				found = true;
			}
			index++;
		}

		if (!found) {
			logger.info("   ItemId-["+strItemId+"] not found in list-["+setmembers.toString()+"]");
			index = -1;
		}
		return index;
	}

	/**
	 * This method gets the response type of the ItemInfoData in the vector.
	 * @param v The vector containing objects to be searched for ItemInfoData type.
	 * @return Returns the response type, or -1 if not available.
	 */
	public int getResponseTyp(final Vector v) {
		ItemInfoData infoDataObject = null;
		int iResponseTyp = -1;
		try {
			infoDataObject = findItemInfoData(v);
			if (infoDataObject == null) {
				logger.info("   No ItemInfoData could be find");
				return iResponseTyp;
			}
			iResponseTyp = readResponseType(infoDataObject);
		}	catch(Exception e) {
			logger.info("   getResponseTyp exception error - " + e +", cannot get response type for the member.");
		}
		return iResponseTyp;

	}


	/**
	 *  This methods gets the response class  if object instance of class supporting ItemInfoData interface exists
	 * in the Vector.
	 * @param v The vector containing objects to be searched for ItemInfoData type.
	 * @return Returns the response classs type for that particular element.
	 */
	public int getResponseClas(final Vector v) {
		ItemInfoData infoDataObject = null;
		int iResponseClas = -1;
		try	{
			infoDataObject = findItemInfoData(v);
			if(infoDataObject == null) {
				logger.info("   --No ItemInfoData could be find");
				return iResponseClas;
			}
			if (infoDataObject != null) {
				iResponseClas = infoDataObject.getResponseClass();
			}
		}	catch(Exception e)	{
			logger.info("   getResponseClas exception error - " + e +", cannot find Response class.");
		}
		return iResponseClas;
	}

	/**
	 * This method gets the response type for the ItemInfoData object.
	 * @param objectRef the ItemInfoData object.
	 * @return Returns the response type, or -1 if not available.
	 */
	private int readResponseType(final ItemInfoData objectRef) {
		int iResponseType = -1;
		ItemInfoData infoDataObject = null;
		try {
			infoDataObject = objectRef;
			logger.info("   getItemInfoRespTyp ItemInfoData - "+infoDataObject.getAccessionNumber());
			if (infoDataObject != null) {
				iResponseType = infoDataObject.getResponseType();
			}
		} catch(Exception e) {
			logger.info("getItemInfoRespTyp exception error - " + e + ", cannot get response type for the member.");
		}
		return iResponseType;
	}


	/**
	 * This method gets the first ItemInfoData instance in the vector.
	 * @param v The vector containing objects to be searched for ItemInfoData type.
	 * @return Returns ItemInfoData object if found in the vector otherwise null.
	 */
	private ItemInfoData findItemInfoData(final Vector v) {
		ItemInfoData iObject = null;
		try {
			if ((v == null) || (v.size() <= 0)) {
				return null;
			} else {
				Enumeration e = v.elements();
				Object o;
				int i = 0;

				while (e.hasMoreElements()) {
					o = e.nextElement();
					if (o instanceof ItemInfoData) {
						iObject = (ItemInfoData)o;
						//return the instance of ItemInfoData
						return iObject;
					}
					i++;
				}
			}
		} catch(Exception e) {
			logger.info("getItemInfoDataObject exception error - could not find ItemInfoData "+ e);
		}
		return iObject;
	}

	/**
	 * This method gets the index of the MemberId from the set members string.
	 * @param setMembers String representing space separated Item members.
	 * @param memberId String representing Id of member for which index is required.
	 * @return Returns the zero-based index of the member in the set of members, or -1 if not found.
	 */
	public int getMemberIndexInSet(final String setMembers, final String memberId) {
		int tokenNumberLocation = -1;
		logger.info(" ***Searching for "+memberId + " in setMembersList " + setMembers);
		String strItemId  = "";

		if(memberId == null) {
			logger.info("   string is null");
			return -1;
		}

		// strip the file extension
		if(memberId.indexOf(".") > 0 ) {
			strItemId =memberId.substring(0,memberId.indexOf("."));
		} else {
			strItemId = memberId;
		}

		// Uses the same 6 to 14 short form as indexOfItemId, applied after the extension is
		// removed.
		if (strItemId.length()>20) {
			String strShortId = strItemId.substring(6,14);
			logger.info("   searching for " + strShortId + " in " + strItemId);
			strItemId = strShortId;
		}

		boolean found = false;
		StringTokenizer st =null;
		// StringTokenizer skips runs of spaces, so positions here can differ from the split-based
		// list in makeInteractivePanelCalls when members are separated by more than one space.
		st = new StringTokenizer(setMembers," ");
		// tokenNumberLocation starts at -1 and is raised once per token read, so this result is
		// zero-based: the first member gives 0, one less than indexOfItemId.
		while (st.hasMoreTokens()&&(!found)) {
			if (st.nextToken().equals(strItemId)) {
				found = true;
			}
			tokenNumberLocation++ ;
		}
		if(!found){
			logger.info("   member-["+strItemId+"] not found in list-["+setMembers+"]");
			tokenNumberLocation = -1;
		}
		return tokenNumberLocation;
	}


	/**
	 * This method checks if  content contained in byte[] data represent
	 * the ItemInfoData object that is interactive in nature. It will represent true only if the ItemInfoData
	 * instance is  interactive  for task with response regardless of it is interactive of flash/HTML5.
	 * @param content serialized Vector of item data
	 * @return true if the content represent ItemInfoData type that represent interactive task with response.
	 */
	protected boolean isInteractiveWithResponseData(final byte[] content) {
		ItemInfoData infoDataObject = null;
		try{
			// Only I/O and class-loading failures are caught; a payload that is not a Vector
			// throws out of this method.
			Vector test = (Vector)IsetUtil.unSerializeObject(content);
			if(test.size()>0){
				// The loop does not stop at the first match, so the last ItemInfoData in the
				// vector is the one checked.
				for (int i=0; i<test.size();i++){
					if (test.get(i) instanceof ItemInfoData) {
						infoDataObject = (ItemInfoData)test.get(i);
					}
				}
			}
		} catch(IOException e) {
			logger.info(" check IOException " +e);
			e.printStackTrace();
			return false;
		} catch(ClassNotFoundException e) {
			logger.info(" check ClassNotFoundException " +e);
			e.printStackTrace();
			return false;
		}
		if (infoDataObject == null) {
			return false;
		}else {
			return (checkInfoDataForInteractiveWithResp(infoDataObject));
		}
	}

	/**
	 * This method checks if  the compoent represented by this ItemInfoData instance
	 * is interactive task with response, irrespective of its Flash/HTML5.
	 * @param infoData ItemInfoData that needs to be checked for iinteractive task .
	 * @return true if component is interactive and not null.
	 */
	public boolean checkInfoDataForInteractiveWithResp(final ItemInfoData infoData) {

		boolean interactiveWithResp = false;

		if (infoData == null) {
			interactiveWithResp = false;
			logger.info(" checkInfoDataForInteractiveWithResp check-1 ItemInfoData = null..."+interactiveWithResp);
			return interactiveWithResp;
		}
		String setMembers = infoData.getInteractiveMembersList();

		logger.info(" setMembers - [" + setMembers + "]" + " isInteractive - [" + infoData.isbInteractive() + "]" +
				" isSetLeader - [" + infoData.isSetLeader() + "]" + " isSetMember - [" + infoData.isSetMember() + "]" );
		// A task counts as interactive with response only when it is flagged interactive, has a
		// non-null member list, and is a set member or set leader.
		if ((infoData.isbInteractive()) && (setMembers != null) && (infoData.isSetMember() || infoData.isSetLeader())) {
			interactiveWithResp = true;
			logger.info(" *checkInfoDataForInteractiveWithResp check-1..."+interactiveWithResp);
			return interactiveWithResp;
		} else {
			interactiveWithResp = false;
			logger.info(" *checkInfoDataForInteractiveWithResp check-1..."+interactiveWithResp);
			return interactiveWithResp;
		}

	}

	/**
	 * This method controls the volume of the video plugin if task is interactive.
	 * @param iLevelPlay lelvel between 0-, 1 representing  0-no video, .5 half 1.0 full volume.
	 * String value to be passed as volume parameter from 0-1.0.
	 * @return "success", or "e" followed by the exception message on failure.
	 */
	public String makeVolumeForVideoPlugin(final double iLevelPlay) {
		try {
			logger.info("###############952-check1 4/5 makeVolumeForVideoPlugin iLevelPlay ["+iLevelPlay+"]");
			if (VideosHouse.object() == null) {
				logger.info("VideosHouse.object() is null");
				throw new Exception("VideosHouse is null - cannot process events");
			} else {
				if (VideosHouse.object().isHTML5()) {
					logger.info("VideosHouse.object is type isHTML5");
				} else {
					logger.info("VideosHouse.object is type not HTML5");
				}
			}

			if (VideosHouse.object().isHTML5()) {
				logger.info("isHTML5");
				// Double.toString gives the volume as text such as "0.5", which is inserted
				// directly into the script call.
				String strLevelPlay = new Double(iLevelPlay).toString();
				logger.info(" isHTML5 iLevelPlay " + iLevelPlay + ", isHTML5 strLevelPlay " + strLevelPlay);
				VideosHouse.object().getVideoBrowser().executeJavascript("_V_.volumeMute2(" + strLevelPlay + ");");
				logger.info("HTML5 video volume change called with volume level - ["+strLevelPlay+"]");
			} else {
				// These checks only log; a null panel or player still throws on the next
				// dereference and is reported through the catch.
				if (VideosHouse.object().getVideoPanel() == null) {
					logger.info("VideosHouse.object() getVideoPanel is null");
				}
				if (VideosHouse.object().getVideoPanel().getJFlashPlayer() == null) {
					logger.info("VideosHouse.object() getVideoPanel getJFlashPlayer is null");
				}

				final String strLevelPlay = new Double(iLevelPlay).toString();
				logger.info(" iLevelPlay " + iLevelPlay + ", strLevelPlay " + strLevelPlay);
				// The Flash call is queued on the Swing event thread, so "success" is returned
				// before the volume is applied and later failures are not reported here.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
				logger.info("##################952-check1 5/5 making the api call to volume - makeVolumeForVideoPlugin volumeMute2 - "+VideosHouse.object().getVideoPanel().getJFlashPlayer().hashCode());

				VideosHouse.object().getVideoPanel().getJFlashPlayer().invokeFlashFunction("volumeMute2", new Object[] {strLevelPlay });
				logger.info("Flash video volume change called with volume level - ["+strLevelPlay+"]");
					}
				});
			}
			return "success";
		} catch (Exception e) {
			logger.info(" Exception setting volume to video - "+e);
			// Failures are returned as "e" followed by the message, so callers must compare with
			// "success" rather than catch an exception.
			return ("e"+e.getMessage());
		}

	}

}
