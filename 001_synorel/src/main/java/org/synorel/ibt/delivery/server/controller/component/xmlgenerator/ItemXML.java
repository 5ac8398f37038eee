/*
 * Writes one item's result and responses through the candidate manager's result writer;
 * CompXMLBase.generateXMLResults calls generateCompXMLStart, generateCompXMLContent and
 * generateCompXMLEnd in that order. A flag pairs the end tag with the start tag, which is written
 * only when result data exists. Both result-building paths read the entry mode of the process
 * data's current section, so that section must be set first.
 */
package org.synorel.ibt.delivery.server.controller.component.xmlgenerator;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.ItemData;
import org.synorel.ibt.delivery.server.common.componentdata.SectionData;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.delivery.server.model.common.ItemResponseData;
import org.synorel.ibt.delivery.server.model.common.ItemResultData;
import org.synorel.ibt.delivery.server.model.common.SectionResultData;
import org.synorel.ibt.delivery.server.standalone.StandaloneUploadServer;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ItemXML extends LeafCompXMLBase implements WriteResultIF {

	private static final Logger Log = LoggerFactory.getLogger(ItemXML.class);
	private static final long serialVersionUID = 5637831676918113934L;

	/**
	 * Set by the start step and cleared by the end step, so the end tag is written only after a
	 * written start tag.
	 */
	private boolean itemStartWritten = false;

	@Override
	public void compInitialization(CompIF parent,
			CandidateManagerProcessIF candidateManager, CompDataBase initItemData) {
		super.compInitialization(parent, candidateManager, initItemData);
	}

	/**
	 * Builds the result from the candidate id, the scoring for the item's test-set component and
	 * the section entry mode, then defaults the delivery sequence.
	 */
	@Override
	public void initializeResultData() {
		ItemData itemData = (ItemData)super.getCompData();
		itemData.initialResult(getProcessData().getCandidateId(), getCandidateManager().getItemScoring(itemData.getTestSetCompId()),  getProcessData().getCurrSectionData().getEssEntryMode());
		ItemResultData itemResultData = (ItemResultData)itemData.getResultData();
		// A sequence of 0 counts as unset: with 7 items counted in the section it becomes 7, while
		// nonzero values stay.
		if (itemResultData.getItemDeliverySeq() == 0) {
			itemResultData.setItemDeliverySeq(getProcessData().getItemCountInSection());
		}		
	}

	@Override
	public void generateCompXMLStart() {
	    ItemData itemData = (ItemData)super.getCompData();
		ItemResultData itemResultData = (ItemResultData)itemData.getResultData();
		itemStartWritten = itemResultData != null;
		if( itemResultData!= null ) {
			super.getCandidateManager().getResultWriter().writeItemStart();
		};
	}

	@Override
	public void generateCompXMLContent() {
	    ItemData itemData = (ItemData)super.getCompData();
	    itemData.initialResult(getProcessData().getCandidateId(), getCandidateManager().getItemScoring(itemData.getTestSetCompId()),  getProcessData().getCurrSectionData().getEssEntryMode());
		ItemResultData itemResultData = (ItemResultData)itemData.getResultData();
		// rewrite the audio file locator for the supported container types
		int containerType = getCandidateManager().getServerPropertyData().getCMPContainerType();
		// Rewrites only a non-null locator and only for container types 2 to 5, using the
		// registration system id and candidate id; type 1 leaves it unchanged.
		if( (itemResultData != null  && itemResultData.getAudioFileURL()!=null) && ((containerType == 2) || (containerType == 4) || (containerType == 3) || (containerType == 5)) ) {
			itemResultData.setAudioFileURL(StandaloneUploadServer.updateLocator(itemResultData.getAudioFileURL(), getProcessData().getRegistrationSystemId(), getProcessData().getCandidateId()));
		}
		if( itemResultData!= null ) {
			final SectionData sectionData = getProcessData().getCurrSectionData();
			final SectionResultData sectionResultData = (SectionResultData)sectionData.getResultData();
			
			// A section termination code of 9 overrides the item's code; any other section code
			// leaves it as is.
			if(sectionResultData.getTerminationCode().equals("9"))
				itemResultData.setTerminationCode("9");
			getCandidateManager().getResultWriter().writeItemResult(itemResultData);
		};
		// Responses are written even without item result data, each between its own start and end
		// tag.
		List<ItemResponseData> itemResponses = itemData.getItemRespData();
		for( ItemResponseData data : itemResponses ) {
			getCandidateManager().getResultWriter().writeItemResponseStart();
			// Response type 6 with non-empty keystrokes gets a zipped keystroke attachment; this
			// reads the item result, so it applies only when result data exists.
			if( data.getRespType() == 6 && itemResultData != null && ( !(itemResultData.getKeystroke().isEmpty()))) {
				// The attachment is added only when the package's keystroke feature property is
				// exactly yes.
				if(ServerProperties.getIncludeKeystrokeFeature(getProcessData().getPackageAdminData(), "ibt2.server.xml.include.keystroke.").equals("yes") ) {
				data.setEssayKeystroke(buildZipContent(itemData.getCompId(),itemResultData.getKeystroke()));
				}
			}
			getCandidateManager().getResultWriter().writeItemResponseResult(data);
			getCandidateManager().getResultWriter().writeItemResponseEnd();

		}
		if (itemResultData != null) {
			// Only item type 0 is counted, by its first response alone: responses of types 21 then
			// 6 add one audio count and no essay count.
			if( (itemResultData.getItemType() == 0) && ( itemResponses.size() > 0) ) {
				if(itemResponses.get(0).getRespType() == 21)
					getProcessData().incAudioResponseCount();	
				if(itemResponses.get(0).getRespType() == 6)
					getProcessData().incEssayResponseCount();	
			
			}			
		 }
	}
	
	@Override
	public void generateCompXMLEnd() {
		// The end tag is written only when the start tag was, since the content pass may have
		// created the result after the start.
		if( itemStartWritten ) {
			itemStartWritten = false;
			super.getCandidateManager().getResultWriter().writeItemEnd();
		};
	}

	/**
	 * Packs the keystroke text as UTF-8 into one zip entry named from the component id's accession
	 * name; any failure is logged and rethrown as CandidateProcessException.
	 */
	private byte[] buildZipContent(String itemSetCompId, String keyStrokeContet) {
		try{
			ByteArrayOutputStream contentStream = new ByteArrayOutputStream();
			ZipOutputStream zipOut = new ZipOutputStream(contentStream);
			ZipEntry ze= new ZipEntry("keystroke_"+ServerUtility.getAccessionName(itemSetCompId)+".txt");
			zipOut.putNextEntry(ze);
			byte[] data = keyStrokeContet.getBytes("UTF-8");
			zipOut.write(data,0,data.length);
			zipOut.closeEntry();
			zipOut.flush();
			// Closing before toByteArray writes the zip's trailing directory; reading earlier
			// would return an incomplete archive.
			zipOut.close();
			contentStream.flush();
			contentStream.close();
			return(contentStream.toByteArray());
		} catch(Exception e){
			Log.error("buildZipContent()", e);
			throw new CandidateProcessException(e);
		}
	}
}
