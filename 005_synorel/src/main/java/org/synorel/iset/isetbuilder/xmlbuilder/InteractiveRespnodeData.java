package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Color;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.synorel.iset.isetbuilder.xmlbuilder.voice.SayAsElement;
import org.synorel.iset.isetbuilder.xmlbuilder.voice.XmlVoiceInstructionBase;

/**
 * Purpose of this class - This class mainly uses for updating all basic Text, Paragraph, List generation used in
 * Item Stem, Question and post stem element. Class also generate coding for images and basic responses.
 * 
 */
public class InteractiveRespnodeData extends InteractiveBaseData {
	private int nspaceSize;
	private int nUnits = 17001;
	private boolean brkspace;
	private TextData prevTextData;
	private HashMap<String, Integer> styleAttribMap;
	private int nCTLstyleType = 1;
	private int nlistPara;
	private int nlanguageType;
	private InteractiveRespnodeData simplifiedStemData;
	private InteractiveRespnodeData traditionalStemData;
	private boolean formattedTextUnderlined;
	private int fontStyle;
	private boolean bInheritWeight = true;
	private boolean bInheritStyle = true;
	private boolean bInheritName = true;
	private boolean formattedTextHighlighted;
	private String faceName;
	private String name;
	private int width;
	private int height;
	private String externalFilename;
	private String mimetype;
	private int timeduration;
	private String deliverymode;
	private Vector<InteractiveFile> vInteractiveFile;
	private Initialparameters initialParameters;





	/**
	 * Instantiates a new interactive respnode data.
	 * 
	 * @param data
	 *            the data
	 * @throws Exception
	 *             the exception
	 */
	public InteractiveRespnodeData(InteractiveRespnodeData data) throws Exception {
		super(data);
	}

	/**
	 * Instantiates a new interactive respnode data and reads its data from the source node.
	 * 
	 * @param parent
	 *            the parent
	 * @param node
	 *            the node
	 * @param imodel
	 *            the imodel
	 * @throws Exception
	 *             the exception
	 */
	public InteractiveRespnodeData(XmlInstructionBase parent, ItemNode node, ItemNode imodel) throws IOException, Exception {
		this.setParent(parent);
		// The task code identifies this object to the tree walks that look for a given task, such
		// as the search for 1002 in addTextToResponseObject.
		this.setInstructionTask(1168);
		this.updateData(node, imodel);
	}

	/**
	 * UpdateData() walks the child nodes of the source xml; no child tag is currently handled.
	 * 
	 * @param node
	 *            the node
	 * @param imodel
	 *            the imodel
	 * @throws Exception
	 *             the exception
	 */
	public void updateData(ItemNode node, ItemNode imodel) throws IOException, Exception {
		node.pushState();

		// No child tag is handled here, so this only walks the children and restores the node
		// state.
		boolean bNode = node.setToChild();
		while (bNode) {
			switch (node.getTagType()) {
			default:
				break;
			}
			bNode = node.setToNext();
		}
		node.popState();
	}

	/**
	 * checkListStyle() identifies the list style used in body text of item stem and post_stem.
	 * 
	 * @param node
	 *            the node
	 * @param imodel
	 *            the imodel
	 * @throws Exception
	 *             the exception
	 */
	public void checkListStyles(ItemNode node, ItemNode imodel) throws Exception {
		// The style is reset to 1 before the attributes are read, so a node without the style
		// attribute is checked as style 1 rather than keeping the value of an earlier call.
		nCTLstyleType = 1;

		node.setItemAttrib();
		ItemAttribute itemAttribute = node.getFirstAttribute();
		while (itemAttribute != null) {
			switch (itemAttribute.getTagType()) {
				case 2249:
					nCTLstyleType = this.readStyleAttribute(itemAttribute);
					break;

				default:
					break;
			}
			itemAttribute = node.getNextAttribute();
		}

		// A style of 0 skips the check, so no key lookup and no labeled-list match is required for
		// it.
		if (nCTLstyleType != 0) {
			String key = styleName(nCTLstyleType);
			// styleName never returns null and only returns an empty string if a map key is empty,
			// so this guard only fires for a custom map set through setStyleAttribMap.
			if (key.length() <= 0)
				throw new Exception("Style attribute is missing");
			if (imodel.getTagType() == 3440) {

				boolean bFound = imodel.setCurrentLabeledListProseStyleTag("labeledlistmodel", imodel.getParentNode().getCurrentNode(), key);
				if (!bFound)
					throw new Exception("Labeled List styles do not match");
			}
		}
	}

	/**
	 * styleName() returns the style key mapped to the given style value, or the value itself as text.
	 * 
	 * @param nStyle
	 *            the n style
	 * @return String
	 */
	private String styleName(int nStyle) {
		String key = null;
		if (styleAttribMap == null) {
			initStyleMap();
		}

		boolean iFound = false;
		Iterator<String> it = styleAttribMap.keySet().iterator();
		while (it.hasNext()) {
			String candidate = it.next().toString();
			// The whole key set is scanned and the last match wins; each value appears once in the
			// map, so at most one key matches. An unmapped style such as 12 comes back as the text
			// "12".
			if (styleAttribMap.get(candidate).intValue() == nStyle) {
				key = candidate;
				iFound = true;
			}
		}

		if (!iFound) {
			key = Integer.toString(nStyle);
		}

		return key;
	}

	/**
	 * UpdateParagraph creates new Paragraph entered in Item Stem or Post Stem.
	 * 
	 * @param node
	 *            the node
	 * @param imodel
	 *            the imodel
	 * @param bNonBreakable
	 *            the b non breakable
	 * @param paraData
	 *            the para data
	 * @return ParagraphData
	 * @throws Exception
	 *             the exception
	 */
	public ParagraphData updateParagraph(ItemNode node, ItemNode imodel, boolean bNonBreakable, ParagraphData paraData) throws IOException, Exception {
		if (imodel.setCurrentTag("itemstemmodel") == false) {
			throw new Exception(" Node Not Found itemstemmodel");
		}

		boolean bFound = false;
		bFound = imodel.setCurrentTag("itemparagraphmodel", imodel.getCurrentNode());
		// When no paragraph model is found under the stem, the default paragraph model is used;
		// its result is not checked.
		if (!bFound) {
			imodel.setCurrentTag("itemdefaultparagraphmodel");
		}

		paraData = new ParagraphData(this, node, imodel);
		int nCount = 0;
		int nIndex = 0;
		nCount = paraData.getInstructData().size();
		PlaceholderData placeholderData = new PlaceholderData(this, 1113, 17006, 4, true);
		// separate two adjacent interactive states by a space
		for (nIndex = 0; nIndex < nCount; nIndex++) {
			// The nCount - 1 bound keeps get(nIndex + 1) inside the list. nCount grows with each
			// insert, which shifts later entries, so after an insert at nIndex + 1 the
			// next pass sees the placeholder at that index and does not insert again for the same
			// pair.
			if (nIndex < (nCount - 1) && paraData.getInstructData().get(nIndex) instanceof InteractiveState
					&& (paraData.getInstructData().get(nIndex + 1)) instanceof InteractiveState) {
				// The same placeholder object is inserted at every gap, so for states A, B, C the
				// list becomes A, P, B, P, C with both P entries being one instance.
				paraData.addItemData(placeholderData, nIndex + 1);
				nCount++;
			}
		}
		this.addItemData(paraData);

		return paraData;
	}

	/**
	 * UpdateStandaloneStatement() updates Statemnent Tag in Item Stem or Post Stem.
	 * 
	 * @param node
	 *            the node
	 * @param imodel
	 *            the imodel
	 * @throws Exception
	 *             the exception
	 */
	public void updateStandaloneStatement(ItemNode node, ItemNode imodel) throws IOException, Exception {
		ParagraphData paraData = new ParagraphData(this, node, imodel);
		// When the model gives no paragraph model, the default paragraph model is used.
		if (((StemModel) this.getInstructModel()).getStandAloneStatementModel() == null) {
			paraData.setInstructModel(this.getDefaultParagraphModel());
		} else {
			paraData.setInstructModel(((StemModel) this.getInstructModel()).getStandAloneStatementModel());
		}
		this.addItemData(paraData);
	}

	/**
	 * UpdateStandaloneStatement() overload with a style type parameter.
	 * 
	 * @param node
	 *            the node
	 * @param imodel
	 *            the imodel
	 * @param nCTLstyleType
	 *            the n ctl style type
	 * @throws Exception
	 *             the exception
	 */
	public void updateStandaloneStatement(ItemNode node, ItemNode imodel, int nCTLstyleType) throws IOException, Exception {
		ParagraphData paraData = new ParagraphData(this, node, imodel);
		// Same fallback as the other overload, with the model chosen by style type.
		if (((StemModel) this.getInstructModel()).getStandAloneStatementModel(nCTLstyleType) == null) {
			paraData.setInstructModel(this.getDefaultParagraphModel());
		} else {
			paraData.setInstructModel(((StemModel) this.getInstructModel()).getStandAloneStatementModel(nCTLstyleType));
		}
		this.addItemData(paraData);
	}

	/**
	 * initStyleMap fills the map from style key to style value.
	 */
	private void initStyleMap() {
		styleAttribMap = new HashMap<String, Integer>(8);
		styleAttribMap.put("1", Integer.valueOf(1));
		styleAttribMap.put("2", Integer.valueOf(2));
		styleAttribMap.put("3", Integer.valueOf(3));
		styleAttribMap.put("4", Integer.valueOf(4));
		styleAttribMap.put("1b", Integer.valueOf(5));
		styleAttribMap.put("2b", Integer.valueOf(6));
		styleAttribMap.put("3b", Integer.valueOf(7));
		styleAttribMap.put("4b", Integer.valueOf(8));
	}

	/**
	 * readstyle Attribute method map value and key from itemattribute.
	 * 
	 * @param itemAttribute
	 *            the item attribute
	 * @return int
	 * @throws Exception
	 *             the exception
	 */
	private int readStyleAttribute(ItemAttribute itemAttribute) throws Exception {
		if (styleAttribMap == null)
			initStyleMap();
		String value = itemAttribute.getStringValue();
		if (styleAttribMap.get(value) == null)
			value = Integer.toString(itemAttribute.getIntValue());
		else
			value = styleAttribMap.get(value).toString();
		return Integer.parseInt(value);
	}

	/**
	 * UpdateResponseRequirement() update response requirement tags in source xml.
	 * 
	 * @param node
	 *            the node
	 * @param imodel
	 *            the imodel
	 * @param itemData
	 *            the item data
	 * @param paraData
	 *            the para data
	 * @throws Exception
	 *             the exception
	 */
	public void updateResponseRequirements(ItemNode node, ItemNode imodel, ListData itemData, ParagraphData paraData) throws IOException, Exception {
		node.pushState();

		boolean bFound = false;
		bFound = imodel.setCurrentTag("itemresponserequirementmodel");
		if (!bFound) {
			throw new Exception("Missing Required Tag: itemresponserequirementmodel");
		}

		bFound = node.setCurrentTag("requirements_list", node.getCurrentNode());

		// The node tag lookup result is not checked, so the list is built from the current node
		// either way.
		ListData respData = new ListData(this, node, imodel, new ListModel(imodel, this.getItemDataManager()));
		// The extra top spacing of 1.0 is only set when a paragraph comes before the list and the
		// list model has a box model.
		if (paraData != null) {
			if ((respData.getInstructModel() != null) && (((ListModel) respData.getInstructModel()).getBoxModel() != null)) {
				((ListModel) respData.getInstructModel()).getBoxModel().setOuterIsVerticalLineSpacing(true);
				((ListModel) respData.getInstructModel()).getBoxModel().setOuterTopSpacing(1.0F);
			}
		}

		this.addItemData(respData);
		node.popState();
	}

	/**
	 * UpdateDataSufficiencyList() creates items in Data Sufficiency List.
	 * 
	 * @param node
	 *            the node
	 * @param imodel
	 *            the imodel
	 * @throws Exception
	 *             the exception
	 */
	public void updateDataSufficiencyList(ItemNode node, ItemNode imodel) throws Exception {
		node.pushState();
		imodel.pushState();

		boolean bFound = false;
		bFound = imodel.setCurrentTag("datasufficiencymodel");
		if (!bFound) {
			throw new Exception("Missing tag: datasufficiencymodel");
		}

		ListModel r = new ListModel(imodel, true, this.getItemDataManager());
		r.setPunctuationType(10005);
		r.setBulletType(5);

		ListData respData = new ListData(this, node, imodel, r);
		((BoxInstructModel) respData.getInstructModel()).getBoxModel().getHorizontalAlignment().setAlignmentType(6002);
		((BoxInstructModel) respData.getInstructModel()).getBoxModel().setOuterVerticalSpacingType(6007);
		((BoxInstructModel) respData.getInstructModel()).getBoxModel().setOuterTopSpacing(1.5F);
		this.addItemData(respData);

		imodel.popState();
		node.popState();
	}

	/**
	 * AddStandAloneImage() tag handles standalone image tag from source xml.
	 * 
	 * @param node
	 *            the node
	 * @param imodel
	 *            the imodel
	 * @throws Exception
	 *             the exception
	 */
	public void addStandAloneImage(ItemNode node, ItemNode imodel) throws Exception {
		boolean bFound = false;

		bFound = imodel.setCurrentTag("itemstemmodel");
		if (!bFound) {
			throw new Exception(" Node Not Found itemstemmodel");
		}

		bFound = imodel.setCurrentTag("standalonegraphicmodel", imodel.getCurrentNode());
		if (!bFound) {
			throw new Exception(" Node Not Found standalonegraphicmodel within itemstemmodel");
		}

		StandAloneImage saImage = new StandAloneImage(this, node, imodel);
		this.addItemData(saImage.getGraphicData());
	}

	/**
	 * AddTextToResponseObject() adds text in Response Object.
	 * 
	 * @param insertData
	 *            the insert data
	 * @throws Exception
	 *             the exception
	 */
	public void addTextToResponseObject(Vector insertData) throws Exception {
		XmlInstructionBase rootItemData = this.getParent();
		// look up the enclosing item info
		while (rootItemData != null) {
			if (rootItemData.getInstructionTask() == 1002) {
				break;
			}
			rootItemData = rootItemData.getParent();
		}
		ItemInfoData itemInfo = (ItemInfoData) rootItemData;
		if (itemInfo != null && itemInfo.getResponseObject() instanceof InsertTextResponse) {
			((InsertTextResponse) itemInfo.getResponseObject()).setInsertTextData(insertData);
		}
	}

	/**
	 * UpdateScriptData() provides data in subscript tag and superscript tag in between any phrase.
	 * 
	 * @param instructTask
	 *            the instruct task
	 * @param node
	 *            the node
	 * @param imodel
	 *            the imodel
	 * @throws Exception
	 *             the exception
	 */
	@Override
	public void updateScriptData(int instructTask, ItemNode node, ItemNode imodel) throws Exception {

		node.pushState();

		if (node.setToChild()) {
			switch (node.getTagType()) {
				case 4003:
					TextData tData = new TextData(this, node, imodel);
					tData.setInstructionTask(instructTask);
					// With an empty list the script text is added directly to this object;
					// otherwise it is only added when it can be attached to a preceding entry.
					if (this.getInstructData().size() > 0) {
						Vector instructData = this.getInstructData();
						XmlInstructionBase data = (XmlInstructionBase) instructData.get(instructData.size() - 1);

						// The last entry is a placeholder, so the text is attached to the entry
						// just before it; with only one entry, or when that entry is of another
						// task, the text is added on its own.
						if (data.getInstructionTask() == 1113) {
							if (instructData.size() > 1) {
								data = (XmlInstructionBase) instructData.get(instructData.size() - 2);
								if (data.getInstructionTask() == 1008 
										|| data.getInstructionTask() == 1097) {
									data.addItemData(tData);
									// The parent is reset to the entry the text was added to,
									// because the TextData was built with this object as its
									// parent.
									tData.setParent(this.getInstructData().get(this.getInstructData().size() - 2));
								} else {
									this.addItemData(tData);
								}
							} else {
								this.addItemData(tData);
							}
						} else if (data.getInstructionTask() == 1008) {
							data.addItemData(tData);
							tData.setParent(this.getInstructData().get(this.getInstructData().size() - 1));
						} else {
							this.addItemData(tData);
						}
					} else {
						this.addItemData(tData);
					}
					break;
			}
		}
		node.popState();
	}

	/**
	 * UpdatePostStemData() provides Text data from post stem tag from source xml file.
	 * 
	 * @param node
	 *            the node
	 * @param imodel
	 *            the imodel
	 * @throws Exception
	 *             the exception
	 */
	public void updatePostStemData(ItemNode node, ItemNode imodel) throws Exception {

		boolean bFound = false;
		bFound = imodel.setCurrentTag("itemstemmodel");
		if (!bFound) {
			throw new Exception(" Node Not Found itemstemmodel");
		}

		bFound = imodel.setCurrentTag("itemparagraphmodel", imodel.getCurrentNode());
		if (!bFound) {
			imodel.setCurrentTag("itemdefaultparagraphmodel");
		}

		ParagraphData paraData = new ParagraphData(this, node, imodel);
		BoxModel boxModel = ((ParagraphModel) paraData.getInstructModel()).getBoxModel();
		MarginModel spacingModel = null;
		if (boxModel.getMarginModel() == null) {
			boxModel.setMarginModel(new MarginModel());
		}
		spacingModel = boxModel.getMarginModel();
		// The margin is changed on the paragraph's own box model; a missing margin model is
		// created first so the increment has an object to act on.
		spacingModel.setVerticalSpacingType(101);
		spacingModel.setTopSpacing(spacingModel.getTopSpacing() + 1.0F);
		this.addItemData(paraData);

	}

	/**
	 * UpdateEmphasisData() adds the children of an emphasis-type node, applying the emphasis model of the node's tag.
	 * 
	 * @param node
	 *            the node
	 * @param imodel
	 *            the imodel
	 * @throws Exception
	 *             the exception
	 */
	public void updateEmphasisData(ItemNode node, ItemNode imodel) throws Exception {
		this.updateEmphasisData(node, imodel, false);
	}

	/**
	 * UpdateEmphasisData() adds the children of an emphasis-type node, applying the emphasis model of the node's tag.
	 * 
	 * @param node
	 *            the node
	 * @param imodel
	 *            the imodel
	 * @param bNonBreakable
	 *            the b non breakable
	 * @throws Exception
	 *             the exception
	 */
	public void updateEmphasisData(ItemNode node, ItemNode imodel, boolean bNonBreakable) throws Exception {
		int nCurrTag = node.getTagType();

		node.pushState();
		boolean bFound;
		bFound = node.setToChild();
		while (bFound) {
			switch (node.getTagType()) {
				case 2689:

					this.updateSpaceAttributes(node);

					PlaceholderData spacePlaceholder = null;
					// nUnits and nspaceSize are fields filled by updateSpaceAttributes; a unit
					// value set by an earlier space tag stays in effect for later spaces because
					// it is never reset to its start value.
					spacePlaceholder = new PlaceholderData(this, 1113, nUnits, nspaceSize, brkspace);

					// Space after formatted text should have same format(underline).
					if (prevTextData != null) {
						int underLine = ((TextModel) prevTextData.getInstructModel()).getUnderLineType();
						if (underLine == 13003 || underLine == 13034 || underLine == 13002) {
							spacePlaceholder.setUnderline(underLine);
						}
					}
					this.addItemData(spacePlaceholder);
					break;

				case 2704:
					SayAsElement sayAsElm = new SayAsElement(1116, this, node);
					if (getItemDataManager().getEmphasisModel(nCurrTag) != null) {
						TextModel emphasisModel = new TextModel(getItemDataManager().getEmphasisModel(nCurrTag).getTextModel());
						sayAsElm.getSayAsText().setInstructModel(emphasisModel);
					}
					addItemData(sayAsElm);
					break;

				case 2706:
					XmlVoiceInstructionBase voiceInstruct = new XmlVoiceInstructionBase(this, 1117);
					voiceInstruct.updateVoiceEmphasisData(node);
					for (int i = 0; i < voiceInstruct.getInstructData().size(); i++) {
						if (voiceInstruct.getInstructData().get(i).getInstructionTask() == 1008) {
							if (getItemDataManager().getEmphasisModel(nCurrTag) != null) {
								TextModel emphasisModel = new TextModel(getItemDataManager().getEmphasisModel(nCurrTag).getTextModel());
								voiceInstruct.getInstructData().elementAt(i).setInstructModel(emphasisModel);
							}
						}
					}
					addItemData(voiceInstruct);
					break;
				case 2712:
					XmlVoiceInstructionBase breakTime = new XmlVoiceInstructionBase(this, 1118);
					breakTime.updateBreakTimeAttributes(node);
					this.addItemData(breakTime);
					break;

				case 4078:
					PlaceholderData emphasisPlaceholder = null;
					emphasisPlaceholder = new PlaceholderData(this, 1113, 17006, 0, true);
					this.addItemData(emphasisPlaceholder);
					// The size taken before the recursive call tells whether the nested element
					// added anything; only then is the last entry treated as TextData and given
					// the underline and weight of the previous text.
					int nSize = this.getInstructData().size();
					updateEmphasisData(node, imodel);
					if (prevTextData != null && nSize < this.getInstructData().size()
							&& this.getInstructData().get(this.getInstructData().size() - 1) instanceof TextData) {
						int underLine = ((TextModel) prevTextData.getInstructModel()).getUnderLineType();
						if (underLine == 13003 || underLine == 13034 || underLine == 13002) {
							((TextModel) ((TextData) this.getInstructData().get(this.getInstructData().size() - 1))
									.getInstructModel()).setUnderLineModel(new UnderLineModel(underLine));
						}
						// The condition above ensures the last entry added by the recursion is
						// TextData; a nested element that ends with a placeholder or voice element
						// is skipped.
						ItemFont targetFont = ((TextModel) ((TextData) this.getInstructData().get(this.getInstructData().size() - 1)).getInstructModel())
								.getItemFont();
						ItemFont srcFont = ((TextModel) prevTextData.getInstructModel()).getItemFont();
						if (targetFont != null) {
							targetFont.setFontBold(srcFont.isBold());
						}
					}
					// The same placeholder instance is added before and after the nested content
					// so the content is enclosed on both sides.
					this.addItemData(emphasisPlaceholder);

					break;

				case 4003:
					TextData textData = null;
					textData = new TextData(this, node, imodel);
					if (getItemDataManager().getEmphasisModel(nCurrTag) != null) {
						TextModel m = new TextModel(this.getItemDataManager().getEmphasisModel(nCurrTag).getTextModel());
						ItemFont textFont = textData.getItemFont();

						if (m.getItemFont() != null) {
							// Members the emphasis model leaves to inheritance take the containing text's values
							if (m.getItemFont().isInheritFaceName()) {
								if (textFont.getFontName() != null) {
									m.getItemFont().setFontName(textFont.getFontName());
								} else {
									m.getItemFont().setInheritFaceName(true);
								}
							}

							if (m.getItemFont().isInheritSize()) {
								if (textFont.getSize() != -1) {
									m.getItemFont().setFontSize(textFont.getSize());
								} else {
									m.getItemFont().setInheritSize(true);
								}
							}
							if (m.getItemFont().isInheritStyle()) {
								m.getItemFont().setFontItalic(textFont.isItalic());
							}
							if (m.getItemFont().isInheritWeight()) {
								m.getItemFont().setFontBold(textFont.isBold());
							}
						}
						textData.setInstructModel(m);
					}
					this.addItemData(textData);
					// Text nested inside a 4078 element does not replace prevTextData, so the
					// underline and weight later copied in case 4078 still come from the text
					// before it.
					if (nCurrTag != 4078)
						prevTextData = textData;
					// For 4046 content each '.' is made non-breakable so the text is not split at
					// that character.
					if (bNonBreakable)
						textData.makeCharacterNonBreakable('.');
					break;

				default:
					break;
			}
			bFound = node.setToNext();
		}
		node.popState();

	}

	/**
	 * addInsertText() method provides Inserttext Tag handling in source xml.
	 * 
	 * @param node
	 *            the node
	 * @param imodel
	 *            the imodel
	 * @throws Exception
	 *             the exception
	 */
	public void addInsertText(ItemNode node, ItemNode imodel) throws Exception {
		node.pushState();

		ParagraphData paraData = new ParagraphData(this, node, imodel);
		BoxModel boxModel = ((ParagraphModel) paraData.getInstructModel()).getBoxModel();
		MarginModel spacingModel = null;
		if (boxModel.getMarginModel() == null) {
			boxModel.setMarginModel(new MarginModel());
		}
		spacingModel = boxModel.getMarginModel();
		spacingModel.setVerticalSpacingType(101);
		spacingModel.setTopSpacing(spacingModel.getTopSpacing() + 1.0F);
		// Beyond the one-unit increase, two more values of the margin are raised by 2 each.
		spacingModel.setRightPoints(spacingModel.getRightPoints() + 2.0F);
		spacingModel.setLeftPoints(spacingModel.getLeftPoints() + 2.0F);

		// A paragraph with no content is neither passed to the response object nor added to this
		// object.
		if (paraData.getInstructData().size() > 0) {
			addTextToResponseObject(paraData.getInstructData());
			imodel.setCurrentTag("inserttextmodel");
			InsertTextModel insertTextDataModel = new InsertTextModel(imodel);
			Vector vec = null;
			for (int i = 0; i < paraData.getInstructData().size(); i++) {
				if (paraData.getInstructData().get(i) instanceof TextData) {
					paraData.getInstructData().get(i).setInstructModel(new TextModel(insertTextDataModel));
				}
				vec = paraData.getInstructData().get(i).getInstructData();
				if (vec != null) {
					for (int j = 0; j < vec.size(); j++) {
						// set the textbox model
						if (vec.get(j) instanceof TextData && ((TextModel) ((TextData) vec.get(j)).getInstructModel()).getItemFont() == null) {
							((TextData) vec.get(j)).setInstructModel(new TextModel(insertTextDataModel));
						}
						// in inserttext model for TextElement
						boolean bWeight = ((XmlInstructionBase) vec.get(j)).getItemFont().isInheritWeight();
						boolean bIsBold = insertTextDataModel.getItemFont().isBold();
						// Bold and italic are only ever turned on from the model, never off.
						if (bWeight && bIsBold && (!((XmlInstructionBase) vec.get(j)).getItemFont().isBold())) {
							((XmlInstructionBase) vec.get(j)).getItemFont().setFontBold(true);
						}
						boolean bIsStyle = ((XmlInstructionBase) vec.get(j)).getItemFont().isInheritStyle();
						boolean bIsItalic = insertTextDataModel.getItemFont().isItalic();
						if (bIsStyle && bIsItalic && (!((XmlInstructionBase) vec.get(j)).getItemFont().isItalic())) {
							((XmlInstructionBase) vec.get(j)).getItemFont().setFontItalic(true);
						}
						if (((XmlInstructionBase) vec.get(j)).getItemFont().isInheritFaceName()) {
							((XmlInstructionBase) vec.get(j)).getItemFont().setFontName(insertTextDataModel.getItemFont().getFontName());
						}
						if (((XmlInstructionBase) vec.get(j)).getItemFont().isInheritSize()) {
							((XmlInstructionBase) vec.get(j)).getItemFont().setFontSize(insertTextDataModel.getItemFont().getSize());
						}

					}
				}
			}//end for
			this.addItemData(paraData);
		}
		node.popState();
	}

	/**
	 * addText() call the text tag handling in source xml.
	 * 
	 * @param node
	 *            the node
	 * @param imodel
	 *            the imodel
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 * @throws Exception
	 *             the exception
	 */

	public void addText(ItemNode node, ItemNode imodel) throws IOException, Exception {
		node.pushState();
		PlaceholderData placeholderData;

		boolean bFound = false;
		bFound = node.setToChild();
		while (bFound) {
			switch (node.getTagType()) {

				case 4003:
					this.addItemData(new TextData(this, node, imodel));
					break;

				case 4019:
					updateScriptData(1037, node, imodel);
					break;

				case 4020:
					updateScriptData(1038, node, imodel);
					break;

				case 2276:
				case 2277:
				case 2278:
				case 2279:
				case 2280:
				case 2671:
					updateEmphasisData(node, imodel);
					break;

				case 4046:
					// A placeholder is added before the non-breakable content but not after it.
					placeholderData = new PlaceholderData(this, 1113, 17006, 0, true);
					this.addItemData(placeholderData);
					updateEmphasisData(node, imodel, true);

					break;

				case 2104:
					imodel.pushState();
					String currentTag = "itemstimulusmodel";
					imodel.setCurrentTag(currentTag);
					addItemData(new ListData(this, node, imodel, true, currentTag));
					imodel.popState();
					break;
				case 2105:
					imodel.pushState();
					currentTag = "itemstimulusmodel";
					imodel.setCurrentTag(currentTag);
					addItemData(new ListData(this, node, imodel, false, currentTag));
					imodel.popState();
					break;

				case 2199:
					updateInlineText(this, node, imodel);
					break;

				case 2196:
					updateInlineImage(node, imodel);
					break;

				case 4078:
					PlaceholderData emphasisPlaceholder = new PlaceholderData(this, 1113, 17006,
							0, true);
					this.addItemData(emphasisPlaceholder);
					updateEmphasisData(node, imodel);
					// The same placeholder instance is added again after the content so it appears
					// on both sides of the emphasis.
					this.addItemData(emphasisPlaceholder);
					break;

				default:
					break;
			}
			bFound = node.setToNext();
		}

		node.popState();
	}

	/**
	 * updateInlineText() tag handling for inline text in source xml.
	 * 
	 * @param imObject
	 *            the im object
	 * @param node
	 *            the node
	 * @param imodel
	 *            the imodel
	 * @throws Exception
	 *             the exception
	 */
	private void updateInlineText(InteractiveRespnodeData imObject, ItemNode node, ItemNode imodel) throws Exception {
		imodel.pushState();
		node.pushState();
		// Space separators are kept while inline children are read and turned back on afterwards;
		// an exception leaves them kept and the saved states not popped.
		node.ignoreSpaceSeperator(false);
		boolean bFound = false;
		bFound = node.setToChild();
		while (bFound) {
			switch (node.getTagType()) {
				case 2196:
					updateInlineImage(node, imodel);
					break;

				case 2745:
					updateFormattedText(node, imodel);
					break;

				case 4003:
					// bFound is reused here; setToNext below overwrites it before the loop test.
					bFound = imodel.setCurrentTag("inlinecodemodel");
					if (bFound) {
						TextModel inlineTextModel = new TextModel(imodel);
						TextData inlineTextData = new TextData(this, node, imodel);
						inlineTextData.setInstructModel(inlineTextModel);
						this.addItemData(inlineTextData);
					} else {
						throw new Exception(" Node Not Found inlinecodemodel");
					}
					break;

				default:
					break;
			}
			bFound = node.setToNext();
		}
		node.ignoreSpaceSeperator(true);
		node.popState();
		imodel.popState();
	}

	/**
	 * isResponse() always returns false.
	 * 
	 * @return boolean
	 */
	public boolean isResponse() {
		return false;
	}

	/**
	 * getItemFont() returns the item font of the base class.
	 * 
	 * @return ItemFont
	 */
	@Override
	public ItemFont getItemFont() {

		return super.getItemFont();
	}

	/**
	 * getItemFont() returns the item font of the base class for the given index.
	 * 
	 * @param nItemIndex
	 *            the n item index
	 * @return ItemFont
	 */

	@Override
	public ItemFont getItemFont(int nItemIndex) {

		return super.getItemFont(nItemIndex);
	}

	/**
	 * updateTwoQuantities() method provides quantity comparison list handling in source xml.
	 * 
	 * @param node
	 *            the node
	 * @param imodel
	 *            the imodel
	 * @throws Exception
	 *             the exception
	 */
	public void updateTwoQuantities(ItemNode node, ItemNode imodel) throws Exception {
		node.pushState();
		imodel.pushState();

		boolean bFound = false;
		bFound = imodel.setCurrentTag("quantitativecomparisonmodel");
		if (!bFound) {
			throw new Exception("Missing tag: quantitativecomparisonmodel");
		}

		TableGridChoiceList tblGChoiceList = new TableGridChoiceList(this, node, imodel);
		this.addItemData(tblGChoiceList);

		imodel.popState();
		node.popState();

	}

	/**
	 * updateSpaceAttributes() reads the space size, units and break space attributes of a space tag.
	 * 
	 * @param node
	 *            the node
	 */
	@Override
	public void updateSpaceAttributes(ItemNode node) {
		ItemAttribute component;

		// brkspace, nspaceSize and nUnits are reset per tag to their defaults.
		brkspace = false;
		nspaceSize = 0;
		nUnits = 17001;

		node.setItemAttrib();
		component = node.getFirstAttribute();

		while (component != null) {
			switch (component.getTagType()) {
				case 2690:
					nspaceSize = component.getIntValue();
					break;

				case 2691:
					if (component.getValueTagType() == 2692) {
						nUnits = 17006;
					}
					break;

				case 2694:
					brkspace = (component.getValueTagType() == 4004);
					break;

				default:
					break;
			}
			component = node.getNextAttribute();
		}
	}

	/**
	 * setLanguageType set language type CTL in source xml tags.
	 * 
	 * @param nLangType
	 *            the new language type
	 */
	public void setLanguageType(int nLangType) {
		nlanguageType = nLangType;
	}

	public InteractiveRespnodeData getSimplifiedStemData() {
		return simplifiedStemData;
	}

	public void setSimplifiedStemData(InteractiveRespnodeData simplifiedStem) {
		this.simplifiedStemData = simplifiedStem;
	}

	public InteractiveRespnodeData getTraditionalStemData() {
		return traditionalStemData;
	}

	public void setTraditionalStemData(InteractiveRespnodeData traditionalStem) {
		this.traditionalStemData = traditionalStem;
	}

	public int getLanguageType() {
		return nlanguageType;
	}

	private void updateFormattedText(ItemNode node, ItemNode imodel) throws Exception {
		// These fields are reset for every formatted text, but bInheritStyle, bInheritWeight and
		// bInheritName are not reset, so their values can carry over from an earlier formatted
		// text.
		formattedTextUnderlined = false;
		formattedTextHighlighted = false;
		fontStyle = 0;
		faceName = null;
		ItemAttribute itemAttribute = node.getFirstAttribute();
		while (itemAttribute != null) {
			switch (itemAttribute.getTagType()) {
				case 2746:
					if (!itemAttribute.getStringValue().equalsIgnoreCase("")) {
						if (itemAttribute.getStringValue().equalsIgnoreCase("underline")) {
							formattedTextUnderlined = true;
						}
					}
					break;
				case 2747:
					// italic adds 2 to the font style
					switch (itemAttribute.getValueTagType()) {
						case 3155:
							// fontStyle is a sum: italic adds 2 and bold adds 1, so 3 means both.
							// Value 3444 adds nothing but still turns inheritance off.
							fontStyle += 2;
							bInheritStyle = false;
							break;
						case 3444:
							fontStyle += 0;
							bInheritStyle = false;
							break;
					}
					// Inheritance is restored only when nothing has been added so far; an italic
					// attribute that comes after bold sees a fontStyle of 1 and keeps its explicit
					// setting.
					if (fontStyle == 0) {
						bInheritStyle = true;
					}
					break;
				case 2748:
					// bold adds 1 to the font style
					switch (itemAttribute.getValueTagType()) {
						case 3153:
							fontStyle++;
							bInheritWeight = false;
							break;
						case 3444:
							fontStyle += 0;
							bInheritWeight = false;
							break;
					}
					if (fontStyle == 0) {
						bInheritWeight = true;

					}
					break;
				case 2810:
					switch (itemAttribute.getValueTagType()) {
						case 2812:
							faceName = "Courier";
							bInheritName = false;
							break;
						case 2813:
							faceName = "Arial";
							bInheritName = false;
							break;
						case 2814:
							faceName = "Times New Roman";
							bInheritName = false;
							break;
					}
					break;
				case 2811:
					if (itemAttribute.getValueTagType() == 4004) {
						formattedTextHighlighted = true;
					}
					break;
				default:
					break;
			}
			itemAttribute = node.getNextAttribute();
		}

		// Construct the formatted text 
		node.pushState();
		// The result of setToChild is not checked, so the TextData is built from whatever node is
		// current after the call.
		node.setToChild();
		TextData textData = new TextData(this, node, imodel);
		TextModel textModel = new TextModel(imodel);
		// A new font is built from the text's name, style and size so the model can be changed
		// without touching the font of the TextData.
		ItemFont textFont = new ItemFont(textData.getItemFont().getFontName(), textData.getItemFont().getStyle(), textData.getItemFont().getSize());
		textModel.setItemFont(textFont);
		// A null font name makes the face name inherited even when the attributes gave a face
		// name.
		if (textModel.getItemFont().getFontName() == null) {
			textModel.getItemFont().setInheritFaceName(true);
		} else if (faceName != null) {
			textModel.getItemFont().setFontName(faceName);
			textModel.getItemFont().setInheritFaceName(false);
		}
		if (textModel.getItemFont().getSize() == -1)
			textModel.getItemFont().setInheritSize(true);
		if (bInheritStyle) {
			textModel.getItemFont().setFontItalic(textFont.isItalic());
		} else if (fontStyle == 2 || fontStyle == 3) {
			textModel.getItemFont().setFontItalic(true);
		}

		if (bInheritWeight) {
			textModel.getItemFont().setFontBold(textFont.isBold());

		} else if (fontStyle == 1 || fontStyle == 3) {
			textModel.getItemFont().setFontBold(true);
		}
		if (formattedTextUnderlined) {
			textModel.setUnderLineModel(new UnderLineModel(13002));
		}
		if (formattedTextHighlighted) {
			textModel.setBackColor(Color.LIGHT_GRAY);
		}

		textData.setInstructModel(textModel);
		this.addItemData(textData);
		node.popState();

	}

	@Override
	public int getNspaceSize() {
		return this.nspaceSize;
	}

	public void setNspaceSize(int nspaceSize) {
		this.nspaceSize = nspaceSize;
	}

	@Override
	public int getnUnits() {
		return this.nUnits;
	}

	public void setnUnits(int nUnits) {
		this.nUnits = nUnits;
	}

	@Override
	public boolean isBrkspace() {
		return brkspace;
	}

	public void setBrkspace(boolean brkspace) {
		this.brkspace = brkspace;
	}

	public TextData getPrevTextData() {
		return this.prevTextData;
	}

	public void setPrevTextData(TextData prevTextData) {
		this.prevTextData = prevTextData;
	}

	public HashMap<String, Integer> getStyleAttribMap() {
		return styleAttribMap;
	}

	public void setStyleAttribMap(HashMap<String, Integer> styleAttribMap) {
		this.styleAttribMap = styleAttribMap;
	}

	public int getnCTLstyleType() {
		return nCTLstyleType;
	}

	public void setnCTLstyleType(int nCTLstyleType) {
		this.nCTLstyleType = nCTLstyleType;
	}

	public int getNlistPara() {
		return this.nlistPara;
	}

	public void setNlistPara(int nlistPara) {
		this.nlistPara = nlistPara;
	}

	public int getNlanguageType() {
		return this.nlanguageType;
	}

	public void setNlanguageType(int nlanguageType) {
		this.nlanguageType = nlanguageType;
	}

	public boolean isFormattedTextUnderlined() {
		return formattedTextUnderlined;
	}

	public void setFormattedTextUnderlined(boolean formattedTextUnderlined) {
		this.formattedTextUnderlined = formattedTextUnderlined;
	}

	public int getFontStyle() {
		return this.fontStyle;
	}

	public void setFontStyle(int fontStyle) {
		this.fontStyle = fontStyle;
	}

	public boolean isbInheritWeight() {
		return this.bInheritWeight;
	}

	public void setbInheritWeight(boolean bInheritWeight) {
		this.bInheritWeight = bInheritWeight;
	}

	public boolean isbInheritStyle() {
		return this.bInheritStyle;
	}

	public void setbInheritStyle(boolean bInheritStyle) {
		this.bInheritStyle = bInheritStyle;
	}

	public boolean isbInheritName() {
		return this.bInheritName;
	}

	public void setbInheritName(boolean bInheritName) {
		this.bInheritName = bInheritName;
	}

	public boolean isFormattedTextHighlighted() {
		return formattedTextHighlighted;
	}

	public void setFormattedTextHighlighted(boolean formattedTextHighlighted) {
		this.formattedTextHighlighted = formattedTextHighlighted;
	}

	public String getFaceName() {
		return faceName;
	}

	public void setFaceName(String faceName) {
		this.faceName = faceName;
	}

    public void addToVector(InteractiveFile intfile) {
        // The vector is created on first add, so getvInteractiveFile returns null until a file has
        // been added.
        if (vInteractiveFile == null) {
        	vInteractiveFile = new Vector<InteractiveFile>();
}
        vInteractiveFile.add(intfile);
    }

    public Vector<InteractiveFile> getvInteractiveFile() {
        return vInteractiveFile;
    }

    public void setvInteractiveFile(Vector<InteractiveFile> vInteractiveFile) {
        this.vInteractiveFile = vInteractiveFile;
    }

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getExternalfilename() {
		return externalFilename;
	}

	public void setExternalfilename(String externalfilename) {
		this.externalFilename = externalfilename;
	}

	public String getMimetype() {
		return mimetype;
	}

	public void setMimetype(String mimetype) {
		this.mimetype = mimetype;
	}

	public int getTimeduration() {
		return timeduration;
	}

	public void setTimeduration(int timeduration) {
		this.timeduration = timeduration;
	}

	public boolean getInteractive() {
		// always false
		return false;
	}

	public boolean isInline() {
		return false;
	}

	public int getBaseLine() {
		return 0;
	}

	public int getNColumnNameUnderLineType() {
		return 0;
	}

	public boolean isAutoplayxmlbuilder() {
		return false;
	}

	public int getReplaycountxmlbuilder() {
		return 0;
	}

	public boolean isMediacontrolsxmlbuilder() {
		return false;
	}

	public String getDeliverymode() {
		return this.deliverymode;
	}

	public void setDeliverymode(String deliverymode) {
		this.deliverymode = deliverymode;
	}

	public Initialparameters getInitialparameters() {
		return initialParameters;
	}

	public void setInitialparameters(Initialparameters initialparameters) {
		this.initialParameters = initialparameters;
	}

}
