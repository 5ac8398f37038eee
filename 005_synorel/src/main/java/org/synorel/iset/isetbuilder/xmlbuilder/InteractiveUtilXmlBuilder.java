/*
 * Answers yes/no questions about an item's content. It checks whether a DOM document holds a video
 * or audio_file element, whether an ItemBuilder's instruction tree holds playable video or an
 * audio file, and whether the stimulus or the first response area holds an interactive with a
 * response. It can also rewrite the delivery mode info of the first file of the first responding
 * interactive in the stimulus. The public methods return false for null inputs and also log and
 * return false when an exception occurs. The recursive instruction scans stop below depth 50 and
 * use buildIndent to indent their log lines by level; the class keeps no state beyond its static
 * logger.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class InteractiveUtilXmlBuilder 
{
	private static final Logger logger = LoggerFactory.getLogger(InteractiveUtilXmlBuilder.class);
	
	/**
	 * determineVideoContentFromStream
	 * If the document contains any <video> element return true.
	 * @param solpak
	 * @return boolean
	 */
	public boolean determineVideoContentFromStream(Document solpak) 
	{
		boolean retVal = false;
		try
		{
			if(solpak==null)
			{
				return false;
			}
			// The search starts at the root element's children, so a root element that is itself
			// named video is not matched. Names are compared ignoring case, so <VIDEO> also
			// counts.
			retVal = findElementByName(solpak, new ArrayList<String>(), solpak.getDocumentElement(),"video");
		}
		catch (Exception e)
		{
			logger.info("Exception - "+e);
		}
        return retVal;
	}
	
	
	/**
	 * determineAudioContentFromStream
	 * If the document contains any <audio_file> element return true.
	 * @param solpak
	 * @return boolean
	 */
	public boolean determineAudioContentFromStream(Document solpak) 
	{
		boolean retVal = false;
		try
		{
			if(solpak==null)
			{
				return false;
			}
			retVal = findElementByName(solpak, new ArrayList<String>(), solpak.getDocumentElement(),"audio_file");
		}
		catch (Exception e)
		{
			logger.info("Exception - "+e);
		}
        return retVal;
	}
	
	
	
	/* Recursively searches the child elements for one whose name matches (ignoring case). */
	private boolean findElementByName(Document doc,List<String>  paths, Element element, String nameToMatch)
	{
		// The search is depth-first and stops at the first match. doc and paths are only passed
		// down unchanged.
		NodeList children = element.getChildNodes();
		Element child;
		boolean foundMatch = false;
		for( int i = 0; i < children.getLength(); i++ )
		{
			Node node = children.item( i );
			// Text, comment and other non-element nodes are skipped. A non-matching element is
			// searched recursively before its next sibling.
			if( node.getNodeType() == Node.ELEMENT_NODE )
			{	
				if(node.getNodeName().equalsIgnoreCase(nameToMatch)) 
				{
					// matching node found.
					logger.info(nameToMatch +"- found in XML stream");
					foundMatch =  true;
					break;
				}
				else
				{
					child = (Element) node;
					foundMatch = findElementByName(doc, paths,child,nameToMatch);
					if (foundMatch)
					{
						return foundMatch;
					}
				}
			}
		}
		return foundMatch;
	}
	
	/**
	 * checkIfContainsVideo
	 * if flv, webm, ogg or mp4 video is present return true
	 * @param currentItemBuilder
	 * @return boolean
	 */
	public boolean checkIfContainsVideo(ItemBuilder currentItemBuilder) 
	{	
		boolean retVal = false;
		try
		{
			if(currentItemBuilder==null)
			{
				return false;
			}
			
			if(currentItemBuilder.getInstructions()==null)
			{
				return false;
			}
			// The scan starts at depth 0. The helper returns false for a missing vector and for
			// anything nested deeper than level 50.
			retVal = containsVideoData(currentItemBuilder.getInstructions(), 0);

		}
		catch (Exception e)
		{
			logger.info(" checkIfContainsVideo Exception Error - " + e + ", cannot determine if contains video.");	
		}
		return retVal;
	}
	
	
	
	/**
	 * checkIfContainsAudio
	 * if an audio file is present return true
	 * @param currentItemBuilder
	 * @return boolean
	 */
	public boolean checkIfContainsAudio(ItemBuilder currentItemBuilder) 
	{	
		boolean retVal = false;
		try
		{
			if(currentItemBuilder==null)
			{
				return false;
			}
			
			if(currentItemBuilder.getInstructions()==null)
			{
				return false;
			}
			// The inner catch logs a failure during the scan and leaves retVal false, so the outer
			// catch sees only failures from the null checks.
			try
			{
				logger.info(" scanning full Instructionset ");
				retVal = containsAudioData(currentItemBuilder.getInstructions(), 0);
			}
			catch (Exception e)
			{
				logger.info(" checkIfContainsAudio Exception Error - " + e);
			}
		}
		catch (Exception e)
		{
			logger.info(" checkIfContainsAudio Exception Error - " + e + ", cannot determine if contains audio.");	
		}
		return retVal;
	}
	
	
	/**
	 * if video content with an flv, webm, ogg or mp4 mimetype is present return true, 
	 * else return false
	 */
	private boolean containsVideoData(Vector<XmlInstructionBase> pinstruct, int numLoop)
	{
		Enumeration e;
		boolean retVal = false;
		Object iNode = null;
		String indent;
		
		if (pinstruct==null)
		{
			return false;
		}
		// At depth 51 the scan returns false without looking, so deeper video is reported as
		// absent.
		if (numLoop>50)
		{
			logger.info(" numLoop>50 ************************************ " );
			return retVal;
		}
		indent = this.buildIndent(numLoop);
	
		e = pinstruct.elements();
		while(e.hasMoreElements())
		{
			iNode = e.nextElement();
			if (iNode instanceof XmlInstructionBase)
			{
				// An XmlInstructionBase with non-empty instruction data is only recursed into and
				// is never itself tested as VideoMediaData. Only leaves, whose data is null or
				// empty, are tested. If the recursion finds nothing, the loop continues with the
				// next sibling.
				if ( (((XmlInstructionBase) iNode).getInstructData() != null) && (((XmlInstructionBase) iNode).getInstructData().size() > 0)){
					retVal = containsVideoData(((XmlInstructionBase) iNode).getInstructData(), numLoop + 1);
					if (retVal) {
						return true;
					}
				}
				else
				{
					// The mimetype must equal flv, webm, ogg or mp4, ignoring case. For example,
					// "MP4" matches but "video/mp4" does not.
					if (iNode instanceof VideoMediaData && ((VideoMediaData) iNode).getMimetype() != null
							&& ((((VideoMediaData) iNode).getMimetype().equalsIgnoreCase("flv"))
							|| ( ((VideoMediaData)iNode).getMimetype().equalsIgnoreCase("webm"))
							|| ( ((VideoMediaData)iNode).getMimetype().equalsIgnoreCase("ogg"))
							|| ( ((VideoMediaData)iNode).getMimetype().equalsIgnoreCase("mp4")))) {
						logger.info(indent + " ** found VideoMediaData");
						logger.info(indent + " VideoMediaData with getMimetype - "
								+ ((VideoMediaData) iNode).getMimetype());
						retVal = true;
						break;
					}
					logger.info(indent + iNode.getClass().toString() + " does not contain vector instruction data.");
				}
			}
			else
			{		
				// The vector is enumerated as plain Objects, so an element that is not an
				// XmlInstructionBase is tested by the same mimetype rule.
				if (iNode instanceof VideoMediaData && ((VideoMediaData) iNode).getMimetype() != null
						&& ((((VideoMediaData) iNode).getMimetype().equalsIgnoreCase("flv"))
						|| ( ((VideoMediaData)iNode).getMimetype().equalsIgnoreCase("webm"))
						|| ( ((VideoMediaData)iNode).getMimetype().equalsIgnoreCase("ogg"))
						|| ( ((VideoMediaData)iNode).getMimetype().equalsIgnoreCase("mp4")))) {
					logger.info(indent + " **else2 - found VideoMediaData");
					logger.info(indent + " VideoMediaData with getMimetype - "
							+ ((VideoMediaData) iNode).getMimetype());
					retVal = true;
					break;
				}
				logger.info(indent + " **not XmlInstructionBase and not VideoMediaData - " + iNode.getClass().toString());
			}
			iNode = null;
		}
		logger.info(indent + " -- returning ("+numLoop +") with ("+retVal +")") ;
		e = null;
		return retVal;
	}
	
	/**
	 * Builds a depth label followed by five spaces per level. For example, num=2 gives "level[2]-
	 * " plus 10 spaces. A depth above 5 only adds a log line; the result is built the same way.
	 */
	private String buildIndent(int num)
	{
		StringBuffer indent;
		if (num>5)
		{
			logger.info(" numLoop>5 ************************************ " );
		}
		
		indent = new StringBuffer();
		for (int i=0;i<(num*5);i++)
		{
			indent.append(" ");
		}
		return  "level["+num+"]- "+indent.toString() ;
	}
	
	/**
	 * Mirrors containsVideoData, with the same depth limit and the same rule that only leaves are
	 * tested. It matches any AudioFile, whatever its file name.
	 */
	private boolean containsAudioData(Vector<XmlInstructionBase> pinstruct, int numLoop)
	{
		Enumeration e;
		boolean retVal = false;
		Object iNode = null;
		String indent;
		
		if (pinstruct==null)
		{
			return false;
		}
		if (numLoop>50)
		{
			logger.info(" numLoop>50 ************************************ " );
			return retVal;
		}
		indent = this.buildIndent(numLoop);
	
		logger.info(indent + " functionLoop Vector size - " + pinstruct.size());
		e = pinstruct.elements();
		while(e.hasMoreElements())
		{
			iNode = e.nextElement();
			if (iNode instanceof XmlInstructionBase)
			{
				if ( (((XmlInstructionBase) iNode).getInstructData() != null) && (((XmlInstructionBase) iNode).getInstructData().size() > 0)){
					retVal = containsAudioData(((XmlInstructionBase) iNode).getInstructData(), numLoop + 1);
					if (retVal) {
						return true;
					}
				}
				else if (iNode instanceof AudioFile) {
								logger.info(indent + " ** found AudioFile");
								logger.info(indent + " AudioFile with getAudioFileName - "
										+ ((AudioFile) iNode).getAudioFileName());
								retVal = true;
								break;
						}
					else
					{
						logger.info(indent + iNode.getClass().toString() + " does not contain vector instruction data.");
					} 
			}
			else
			{		
				if (iNode instanceof AudioFile) {
					logger.info(indent + " **else2 - found AudioFile");
					logger.info(indent + " AudioFile with getAudioFileName - "
							+ ((AudioFile) iNode).getAudioFileName());
					retVal = true;
					break;
				}
				else
				{
					logger.info(indent + " **not XmlInstructionBase and not AudioFile - " + iNode.getClass().toString());
				}
			}
			iNode = null;
		}
		logger.info(indent + " -- returning ("+numLoop +") with ("+retVal +")") ;
		e = null;
		return retVal;
	}
	

	/**
	 * checkIfContainsInteractivesInStimulus
	 * if interactive found return true, else return false
	 * @param currentItemBuilder
	 * @return boolean
	 */
	public boolean checkIfContainsInteractivesInStimulus(ItemBuilder currentItemBuilder) 
	{	
		boolean retVal = false;
		try
		{
			if(currentItemBuilder==null)
			{
				return false;
			}
			
			if(currentItemBuilder.getStimulusData()==null)
			{
				return false;
			}
		
			// Only the stimulus's direct instruction data is checked, with no recursion into
			// nested instructions.
			retVal = containsInteractiveResponse(currentItemBuilder.getStimulusData().getInstructData());

		}
		catch (Exception e)
		{
			logger.info(" checkIfContainsInteractivesInStimulus Exception Error - " + e + ", cannot determine if leader is interactive.");	
		}
		return retVal;
	}
	
	/**
	 * performCheckInteractiveInTaskData
	 * Performs check to see if the first response area of the task data contains an interactive with a response
	 * @param currentItemBuilder Item Builder object
	 * @return boolean true if item contains any interactives, else false.
	 */
	public boolean performCheckInteractiveInTaskData(ItemBuilder currentItemBuilder) 
	{	
		boolean retVal = false;
		Enumeration e;
		try
		{
			if(currentItemBuilder==null)
			{
				return false;
			}
			
			if(currentItemBuilder.getTaskData()==null)
			{
				return false;
			}
			else
			{
				
				// A null instruction vector falls through and returns false, and an empty one
				// returns false directly.
				Vector<XmlInstructionBase> instData = currentItemBuilder.getTaskData().getInstructData();
				if (instData !=null)
				{
				  if (instData.size()>0)
				  {
					  e = instData.elements();
					  int cnt = 0;
					  while(e.hasMoreElements())
					  {
						  XmlInstructionBase iNode = (XmlInstructionBase) e.nextElement();
						  // Only the first RespAreaData is examined. The loop breaks on it even
						  // when its data is null, in which case the result stays false, and later
						  // response areas are never checked.
						  if (iNode instanceof RespAreaData)
						  {
							  if (iNode.getInstructData()!=null)
							  {
								  retVal = containsInteractiveResponse(iNode.getInstructData());
							  }
							  break;
						  }
						  cnt++;
						  iNode = null;
					  }
					  e=null;
				  
				  }
				  else
				  {
					// no Responsearea
					return false;
				  }
				}
			}
		}
		catch (Exception e1)
		{
			logger.info("performCheckInteractiveInTaskData Exception Error - " + e1 + ", cannot determine if task is interactive with response.");	
		}
		return retVal;
	}

	
	/*
	 * This calls to change DeliveryModeInfo value
	 */
	public boolean findAndUpdateDeliverymodeinfoTo(ItemBuilder currentItemBuilder, String newDMInfo) 
	{
		boolean retVal = false;
		InteractivenodeData temp =null;
		org.synorel.iset.instructionset.model.InteractiveFile iNode=null;
		String oldDMInfo;
		
		try
		{
			if(currentItemBuilder==null)
			{
				logger.info("    currentItemBuilder==null - return false");
				return false;
			}
			
			if(currentItemBuilder.getStimulusData()==null)
			{
				logger.info("    currentItemBuilder.StimulusData==null - return false");
				return false;
			}
			else 
			{
				// The target is the first top-level InteractivenodeData reporting a response, and
				// the first file in its list is the one updated. If fetching that file throws, the
				// catch logs it and false is returned.
				temp = this.findInteractiveResponseNode(currentItemBuilder.getStimulusData().getInstructData());
				if (temp !=null)
				{
					iNode = temp.getInteractiveFileList().get(0);
				}
				else
				{
					logger.info("    no InteractivenodeData type nore found - DeliveryModeInfo cannot be updated ");
				}
			}
				
			// True is returned only when a file was found and the setter ran. The new value is
			// written even if it equals the old one.
			if (iNode !=null)
			{
				oldDMInfo=iNode.getDeliveryModeInfo();
				iNode.setDeliveryModeInfo(newDMInfo);
				retVal = true;
				logger.info("    DeliveryModeInfo - [" + oldDMInfo + "] updated to new value - " + iNode.getDeliveryModeInfo());
			}
		}
		catch (Exception e)
		{
			logger.info("    UpdateDeliverymodeinfo Exception Error - " + e + ", could not udpate DeliveryModeInfo.");
		}
		temp = null;
		iNode = null;
		return retVal;
	}
	
	/**
	 * Scans only the direct elements and returns the first InteractivenodeData whose
	 * isContainsResponse is true. It returns null when the vector is null or nothing qualifies.
	 */
	private InteractivenodeData findInteractiveResponseNode(Vector<XmlInstructionBase> ppinstruct)
	{
		Enumeration e;
		int index = 0;
		InteractivenodeData ret = null;
		Object iNode = null;
		
		if (ppinstruct==null)
		{
			logger.info("    null ");
			return ret;
		}
	
		e = ppinstruct.elements();
		while(e.hasMoreElements())
		{
			iNode = e.nextElement();
			if (iNode instanceof InteractivenodeData)
			{
				   if (((InteractivenodeData)iNode).isContainsResponse())
				   {
					   ret = (InteractivenodeData)iNode;
					   break;
				   }
			}
			index++;
			iNode = null;
		}
		e = null;
		return ret;
	} 
	
	/**
	 * containsInteractiveResponse
	 * check if any element is an interactive node that contains a response
	 * @param ppinstruct
	 * @return boolean
	 */
	private boolean containsInteractiveResponse(Vector<XmlInstructionBase> ppinstruct)
	{
		// Uses the same top-level test as findInteractiveResponseNode but returns only whether a
		// match exists, stopping at the first one.
		boolean retVal = false;
		Enumeration e;
		int index = 0;
		Object iNode = null;
		
		if (ppinstruct==null)
		{
			return false;
		}
		e = ppinstruct.elements();
		
		while(e.hasMoreElements())
		{
			iNode = e.nextElement();
			if (iNode instanceof InteractivenodeData)
			{
				   if (((InteractivenodeData)iNode).isContainsResponse())
				   {
					   retVal = true;
					   break;
				   }
			}
			index++;
			iNode = null;
		}
		e = null;
		return retVal;
	} 
	
}
