package org.synorel.iset.isetbuilder.xmlbuilder;

import java.io.IOException;

/**
 * Container of AssociateChoice entries, using the choice list model of the top-level response.
 */
public class AssociateChoiceListData extends XmlInstructionBoxBase{

	/** Constructor */
	public AssociateChoiceListData(XmlInstructionBase arContainerData, ItemNode pItemNode, ItemNode pModelNode) throws IOException, Exception {
		setInstructionTask(1187);
		setParent(arContainerData);
		//ChoiceList: setting up choice list model
		setInstructModel(findChoiceListModel());
		//begin setting up items, sources
		addChoices(pItemNode, pModelNode);
	}

	/**
	 * The pushed state is popped at the end of this method, so the node is restored to its position.
	 */
	private void addChoices(ItemNode pItemNode, ItemNode pModelNode) throws Exception {
		pItemNode.pushState();
		for(boolean fd=pItemNode.setToChild(); fd; fd = pItemNode.setToNext()){
			switch (pItemNode.getTagType()) {
			case 2902:
				addItemData(new AssociateChoice(this, pItemNode, pModelNode));
				break;
			}
		}
		pItemNode.popState();
	}

	/**
	 * Walks up the parent chain to the root, which is cast to ItemInfoData; the result is null
	 * unless the response class is 1 or 2.
	 */
	private ChoiceListModel findChoiceListModel() throws Exception{
		ChoiceListModel cLM = null;
		XmlInstructionBase iIC = this.getParent();
		XmlInstructionBase master = iIC;
		while (iIC.getParent()!=null){
			iIC = iIC.getParent();
			master = iIC;
		}		
			// A root that is not an ItemInfoData fails the cast with an exception.
			if ((((ItemInfoData)master).getResponseClass() == 1) ||(((ItemInfoData)master).getResponseClass() == 1) || (((ItemInfoData)master).getResponseClass() == 2)  ){
			cLM = ((MultiChoiceResponse)((ItemInfoData)master).getResponseObject()).getChoiceListModel();
		}	
		return cLM;		
	}
}
