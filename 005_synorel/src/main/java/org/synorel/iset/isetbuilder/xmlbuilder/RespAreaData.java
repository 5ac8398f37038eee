/*
 * Builds a response-area box and walks its node's children, turning each recognised element into a
 * child item. Response elements become RespData, voice elements become voice instructions, and
 * interactive nodes become InteractivenodeData. The constructor chosen decides how RespData is
 * built: the keyed constructor passes its Response and key through, and the others pass the
 * alternate flag with a language or response type. The traditional and simplified RespAreaData
 * links are only stored and returned here, never filled by the walk.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.io.IOException;

import org.synorel.iset.instructionset.voice.VoiceInstructionBase;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceExplanatoryTextData;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceInstructionBase;

public class RespAreaData extends XmlInstructionBoxBase {
	/**
	 * Read by updateData for 2173 children; left at 0 unless the language constructor or
	 * setLanguageType sets it.
	 */
	private int languageType;
	private RespAreaData traditionalRespData;
	private RespAreaData simplifiedRespData;
	private boolean isAlternate;

	/**
	 * Persists across children and calls: a 2213, 2214 or 2335 element whose type value is not
	 * mapped reuses the previous element's value, starting from 0.
	 */
	private int responseType;
	private Response response;
	private String responseKey;

	/**
	 * Only the pane number is copied here; the private fields of this class keep their defaults,
	 * so updateData on a copy builds non-keyed RespData.
	 */
	public RespAreaData(RespAreaData pb) throws Exception {
		super(pb);
		setPaneNumber(pb.getPaneNumber());
	}

	public RespAreaData(XmlInstructionBase pb, ItemNode node, ItemNode modelNode) throws IOException, Exception {
		super();
		setParent(pb);
		setInstructionTask(1005);
		setInstructModel(new ResponseModel(modelNode, getItemDataManager(), getDefaultParagraphModel()));
		if (getInstructModel() != null)
			setPaneNumber(((ResponseModel) getInstructModel()).getPaneNumber());
		updateData(node, modelNode);
	}

	public RespAreaData(XmlInstructionBase pb, ItemNode node, ItemNode modelNode, Response response, String responseKey) throws IOException, Exception {
		super();
		setParent(pb);
		setInstructionTask(1005);
		// The response and key must be stored before updateData runs, because a non-null
		// responseKey is what makes it build keyed RespData for every response child.
		this.response = response;
		this.responseKey = responseKey;
		setInstructModel(new ResponseModel(modelNode, getItemDataManager(), getDefaultParagraphModel(), true, responseKey));
		if (getInstructModel() != null)
			setPaneNumber(((ResponseModel) getInstructModel()).getPaneNumber());
		updateData(node, modelNode);
	}

	public RespAreaData(XmlInstructionBase pb, ItemNode node, ItemNode modelNode, int langType, boolean isAlternate) throws IOException, Exception {
		super();
		setParent(pb);
		if (isAlternate) {
			setInstructionTask(1145);
		} else {
			setInstructionTask(1005);
		}

		this.languageType = langType;
		this.isAlternate = isAlternate;
		setInstructModel(new ResponseModel(modelNode, getItemDataManager(), getDefaultParagraphModel(), isAlternate));
		if (getInstructModel() != null)
			setPaneNumber(((ResponseModel) getInstructModel()).getPaneNumber());
		updateData(node, modelNode);
	}

	public void updateData(ItemNode node, ItemNode itemModelNode) throws IOException, Exception {
		node.pushState();
		for (boolean elemNode = node.setToChild(); elemNode; elemNode = node.setToNext()) {
			switch (node.getTagType()) {
			case 2173:
				if (responseKey != null) {
					addItemData(new RespData(this, node, itemModelNode, response, responseKey));
				} else {
					addItemData(new RespData(this, node, itemModelNode, isAlternate, languageType));
				}
				break;
			case 2213:
			case 2214:
			case 2335:
				node.setItemAttrib();
				for (ItemAttribute attr = node.getFirstAttribute(); attr != null; attr = node.getNextAttribute()) {
					switch (attr.getTagType()) {
					// Example: a type attribute whose value tag is 4085 sets responseType to
					// 190003, which the non-keyed branch below passes to RespData.
					case 4083:
						// Map the response type attribute value to its entry kind
						switch (attr.getValueTagType()) {
						case 4084:
							responseType = 190001;
							break;
						case 4085:
							responseType = 190003;
							break;
						case 4086:
							responseType = 190004;
							break;
						case 4088:
							responseType = 190002;
							break;
						case 4090:
							responseType = 190005;
							break;
						case 4092:
							responseType = 190006;
							break;
						}
					}
				}
				if (responseKey != null) {
					addItemData(new RespData(this, node, itemModelNode, response, responseKey));
				} else {
					addItemData(new RespData(this, node, itemModelNode, isAlternate, responseType));
				}
				break;
			case 2231:
				// The exception propagates out of the constructor, so no RespAreaData is produced
				// for such an item.
				throw new Exception("Cannot display <interactive> element under <item_response>");
			case 2714:
				addItemData(new XmlVoiceExplanatoryTextData(this, 1119, node));

				break;
			case 2698: {
				// startData only reads the voice attributes and is never added; one new item is
				// added for each of the three recognised genders, and any other gender adds
				// nothing.
				XmlVoiceInstructionBase startData = new XmlVoiceInstructionBase(this, 1115);
				startData.updateVoiceAttributes(node);
				if (startData.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.TestingVoice) {
					XmlVoiceInstructionBase newData = new XmlVoiceInstructionBase(this, 1125);
					addItemData(newData);
				} else if (startData.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.DirectionsVoice) {
					XmlVoiceInstructionBase newData = new XmlVoiceInstructionBase(this, 1126);
					addItemData(newData);
				} else if (startData.getVoiceGender() == VoiceInstructionBase.VoiceGenderEnum.AnswersChoiceVoice) {
					XmlVoiceInstructionBase newData = new XmlVoiceInstructionBase(this, 1127);
					addItemData(newData);

				}
				break;
			}
			case 2852:
				// The child construction is bracketed by its own pushState and popState, the same
				// pairing that surrounds the whole walk.
				node.pushState();
				InteractivenodeData elemData = new InteractivenodeData(this, node, itemModelNode);
				addItemData(elemData);
				node.popState();
				break;
			}
		}
		node.popState();
	}

	/**
	 * Both setters cast the model to ResponseModel, which all three node constructors install, and
	 * pass the number straight to that model.
	 */
	public void setInPaneSeqNumber(int seqNumber) {
		((ResponseModel) getInstructModel()).setSeqNumber(seqNumber);
	}

	public void setEventOrder(int num) throws Exception {
		((ResponseModel) getInstructModel()).setEventOrderNumber(num);
	}

	public void setLanguageType(int languageType) {
		this.languageType = languageType;
	}

	/**
	 * @return the simplifiedRespData
	 */
	public RespAreaData getSimplifiedRespData() {
		return simplifiedRespData;
	}

	/**
	 * @param simplifiedRespData
	 *            the simplifiedRespData to set
	 */
	public void setSimplifiedRespData(RespAreaData simplifiedRespData) {
		this.simplifiedRespData = simplifiedRespData;
	}

	/**
	 * @return the traditionalRespData
	 */
	public RespAreaData getTraditionalRespData() {
		return traditionalRespData;
	}

	/**
	 * @param traditionalRespData
	 *            the traditionalRespData to set
	 */
	public void setTraditionalRespData(RespAreaData traditionalRespData) {
		this.traditionalRespData = traditionalRespData;
	}

	/**
	 * @return the languageType
	 */
	public int getLanguageType() {
		return languageType;
	}

}
