/*
 * Writes one item's result to the result writer: a start element when result data exists, the item
 * result, each response between its own start and end, and a matching end. The essay entry mode
 * and termination code come from the current section, which the enclosing section registered when
 * it was initialized. Items of type 0 raise the process-wide audio or essay response counts, which
 * SessionXML later copies into the session result.
 */
package org.synorel.ibt.delivery.server.controller.component.xmlgenerator;

import java.util.List;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.ItemData;
import org.synorel.ibt.delivery.server.common.componentdata.SectionData;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.delivery.server.model.common.ItemResponseData;
import org.synorel.ibt.delivery.server.model.common.ItemResultData;
import org.synorel.ibt.delivery.server.model.common.SectionResultData;
import org.synorel.ibt.delivery.server.standalone.StandaloneUploadServer;

/**
 * ItemXML component to generate XML code for item component data.
 * 
 */
public class ItemXML extends LeafCompXMLBase implements WriteResultIF {
	private static final long serialVersionUID = 5637831676918113934L;

	/**
	 * Set by generateCompXMLStart, then read and cleared by generateCompXMLEnd, so the same
	 * instance must run both for the start and end elements to match.
	 */
	private boolean itemStartWritten = false;

	@Override
	public void compInitialization(CompIF parent, CandidateManagerProcessIF cmProcess, CompDataBase compData) {
		super.compInitialization(parent, cmProcess, compData);
	}

	@Override
	public void initializeResultData() {
		ItemData itemData = (ItemData) super.getCompData();
		// Builds the result from the candidate id, the item scoring and the current section's
		// essay entry mode; if no current section is registered, this call throws a
		// NullPointerException.
		itemData.initialResult(this.getProcessData().getCandidateId(), this.getCandidateManager().getItemScoring(), this.getProcessData().getCurrSectionData()
				.getEssEntryMode());
		ItemResultData itemResultdata = (ItemResultData) itemData.getResultData();
		// A delivery sequence of 0 counts as unset and takes the process's item count in the
		// section; a nonzero sequence is kept.
		if (itemResultdata.getItemDeliverySeq() == 0)
			itemResultdata.setItemDeliverySeq(this.getProcessData().getItemCountInSection());

	}

	@Override
	public void generateCompXMLStart() {
		ItemResultData itemResultdata = (ItemResultData) ((ItemData) super.getCompData()).getResultData();
		// The item start element is written only when result data exists, and the end element only
		// when a start was written, so a start is always paired with an end.
		itemStartWritten = itemResultdata != null;
		if (itemResultdata != null) {
			super.getCandidateManager().getResultWriter().writeItemStart();
		}
	}

	@Override
	public void generateCompXMLContent() {
		ItemData itemData = (ItemData) super.getCompData();
		itemData.initialResult(this.getProcessData().getCandidateId(), this.getCandidateManager().getItemScoring(), this.getProcessData().getCurrSectionData()
				.getEssEntryMode());
		// The result may be null: each result use below checks for that, but the response elements
		// further down are written either way.
		ItemResultData itemResultdata = (ItemResultData) itemData.getResultData();

		// Update the audio recording URL file location for container types 2, 3 and 4
		int containerType = getCandidateManager().getServerPropertyData().getCMPContainerType();
		if (itemResultdata != null && itemResultdata.getAudioFileURL() != null
				&& (containerType == 2 || containerType == 4 || containerType == 3)) {
			// The locator is rewritten from the registration system id and the candidate id, and
			// the new value replaces the URL on the result before it is written.
			String updateLocator = StandaloneUploadServer.updateLocator(itemResultdata.getAudioFileURL(), this.getProcessData().getRegistrationSystemId(), this
					.getProcessData().getCandidateId());
			itemResultdata.setAudioFileURL(updateLocator);
		}

		// Write ItemResult Data
		if (itemResultdata != null) {
			// If the section termination code is 9, set the item termination code to 9 as well
			SectionData currentSection = this.getProcessData().getCurrSectionData();
			// This reads the section's result data, which SectionXML sets up before its children
			// are written; SectionXML.generateCompXMLStart sets "9" when the section was
			// initialized only at write time.
			if (((SectionResultData) currentSection.getResultData()).getTerminationCode().equals("9"))
				itemResultdata.setTerminationCode("9");
			super.getCandidateManager().getResultWriter().writeItemResult(itemResultdata);
		}

		// Write ItemResponseResult Data
		List<ItemResponseData> itemResponseList = itemData.getItemRespData();
		// An empty list writes no response elements, and each response gets its own start and end
		// whether or not an item start was written.
		for (ItemResponseData itemResponseData : itemResponseList) {
			super.getCandidateManager().getResultWriter().writeItemResponseStart();
			super.getCandidateManager().getResultWriter().writeItemResponseResult(itemResponseData);
			super.getCandidateManager().getResultWriter().writeItemResponseEnd();
		}
		// Only items of type 0 with at least one response are counted, and only the first
		// response's type decides: 21 adds to the audio count, 6 to the essay count, anything else
		// to neither. For example, responses of types 6 then 21 count one essay.
		if (itemResultdata != null && itemResultdata.getItemType() == 0) {
			if (itemResponseList.size() > 0) {
				if (itemResponseList.get(0).getRespType() == 21)
					getProcessData().incAudioResponseCount();
				else if (itemResponseList.get(0).getRespType() == 6)
					getProcessData().incEssayResponseCount();
			}
		}
	}

	@Override
	public void generateCompXMLEnd() {
		// Clearing the flag before writing means a second end call without a new start writes
		// nothing.
		if (itemStartWritten) {
			itemStartWritten = false;
			super.getCandidateManager().getResultWriter().writeItemEnd();
		}
	}
}
