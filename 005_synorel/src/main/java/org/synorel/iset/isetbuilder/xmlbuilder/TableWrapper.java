/*
 * Builds a table wrapper (task 1138) from an item tree. The constructor saves the data cursor,
 * copies the parent's pane number and walks the children of currentNode once in addBlocks.
 * Attribution and CalsTableData children are added to this wrapper as they are met. Children of
 * the block-producing tag types become BlockData objects held in a private list, and at the end
 * that list is appended to the CalsTableData's own data, so those blocks follow the table
 * contents. Both ItemNode cursors are pushed before the walk and popped after it, so callers see
 * them where they were.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.util.Vector;

public class TableWrapper extends XmlInstructionBoxBase{
    /**
     * Blocks gathered during addBlocks; they are moved into the table data only at the end of the
     * walk and otherwise stay here.
     */
    private Vector<XmlInstructionBase> blocks = new Vector<XmlInstructionBase>();
    /**
     * Set by each tag-2334 child; with several such children the last one wins and alone receives
     * the collected blocks.
     */
    private CalsTableData calsTableData;
    /**
     * Scratch list for the credit-line blocks of one tag-2741 group; it is emptied after each
     * group is copied into blocks.
     */
    private Vector<XmlInstructionBase> creditBlocks = new Vector<XmlInstructionBase>();
    public TableWrapper(XmlInstructionBase parent, ItemNode currentNode, ItemNode dataNode) throws Exception
    {
        setInstructionTask(1138);
        // setParent must come before setPaneNumber, because the pane number is read from the
        // parent passed in.
        setParent(parent);
        // The saved state lets addBlocks move the data cursor freely; popState restores it for the
        // caller.
        dataNode.pushState();
        setPaneNumber(parent.getPaneNumber());
        addBlocks(currentNode, dataNode);
        dataNode.popState();
    }
    private void addBlocks(ItemNode currentNode, ItemNode dataNode) throws Exception
    {

        currentNode.setItemAttrib();

        ItemAttribute attrib = currentNode.getFirstAttribute();
        String langCode = null;
        while(attrib !=null){
            switch(attrib.getTagType()){
                case 4083:
                    switch(attrib.getValueTagType()){
                        case 4090:
                            langCode = "en";
                            break;
                        case 4088:
                            langCode = "ja";
                            break;
                        case 4084:
                        case 4085:
                        case 4086:
                            langCode = "zh";
                            break;
                    }
                    break;
            }
            attrib = currentNode.getNextAttribute();
        }
        // currentNode is pushed before descending to its children and popped at the end, so the
        // caller's position survives the child walk.
        currentNode.pushState();
        boolean haveNext = currentNode.setToChild();
        while(haveNext){
            
            switch(currentNode.getTagType()){
                case 2223:
                    ItemFont cFont;
                    // The block font defaults to this wrapper's font and is replaced by the
                    // mandatory credit line box model's font only when both the box model and its
                    // font exist.
                    BoxModel cltbm = this.getItemDataManager().getInfoModel().getItemDisplayModel().getMandatoryCreditLineModel().getBoxModel();
                    cFont = getItemFont();
                    if (cltbm!=null && cltbm.getItemFont()!=null) cFont = cltbm.getItemFont();
                    BlockData cbd = new BlockData(this, currentNode, dataNode, cFont);
                    cbd.setInstructModel(this.getItemDataManager().getInfoModel().getItemDisplayModel().getMandatoryCreditLineModel());
                    // A placement of 8006 sets the box model's vertical alignment to 6005, and any
                    // other placement sets it to 6006; the same rule repeats for each block kind
                    // below.
                    if(this.getItemDataManager().getInfoModel().getItemDisplayModel().getMandatoryCreditLineModel().getPlacement()== 8006)
                        cltbm.setVerticalAlignmentType(6005);
                    else cltbm.setVerticalAlignmentType(6006);
                    // The block is held back rather than added now, so it ends up after the table
                    // contents.
                    blocks.add(cbd);
                    break;
                case 2238:
                    ItemFont eFont;
                    BoxModel eltbm = this.getItemDataManager().getInfoModel().getItemDisplayModel().getExplanatoryTextModel().getBoxModel();
                    eFont = getItemFont();
                    if (eltbm!=null && eltbm.getItemFont()!=null) eFont = eltbm.getItemFont();
                    BlockData ebd = new BlockData(this, currentNode, dataNode, eFont);
                    ebd.setInstructModel(this.getItemDataManager().getInfoModel().getItemDisplayModel().getExplanatoryTextModel());
                    if(this.getItemDataManager().getInfoModel().getItemDisplayModel().getExplanatoryTextModel().getPlacement()== 8006)
                        eltbm.setVerticalAlignmentType(6005);
                    else eltbm.setVerticalAlignmentType(6006);
                    blocks.add(ebd);
                    break;
                case 2239:
                    // Attribution and table data go straight into this wrapper's data, in document
                    // order.
                    AttributionData ad = new AttributionData(this,currentNode,  dataNode);
                    addItemData(ad);
                    break;
                case 2334:
                    calsTableData = new CalsTableData(this, currentNode, dataNode);
                    addItemData(calsTableData);
                    break;
                case 2741:
                    // A 2741 group is walked one level deeper under its own saved state; only 2223
                    // children inside it produce blocks, and other children are skipped.
                    currentNode.pushState();
                    boolean haveNextCreditLine = currentNode.setToChild();
                    while(haveNextCreditLine){
                        switch(currentNode.getTagType()){
                            case 2223:
                                ItemFont cFont2;
                                BoxModel cltbm2 = this.getItemDataManager().getInfoModel().getItemDisplayModel().getMandatoryCreditLineModel().getBoxModel();
                                cFont2 = getItemFont();
                                if (cltbm2!=null && cltbm2.getItemFont()!=null) cFont2 = cltbm2.getItemFont();
                                BlockData cbd2 = new BlockData(this, currentNode, dataNode, cFont2);
                                cbd2.setInstructModel(this.getItemDataManager().getInfoModel().getItemDisplayModel().getMandatoryCreditLineModel());
                                if(this.getItemDataManager().getInfoModel().getItemDisplayModel().getMandatoryCreditLineModel().getPlacement()== 8006)
                                    cltbm2.setVerticalAlignmentType(6005);
                                else cltbm2.setVerticalAlignmentType(6006);
                                creditBlocks.add(cbd2);
                                break;
                        }
                        haveNextCreditLine = currentNode.setToNext();
                    }
                    // creditBlocks is cleared after each group, so only this group's blocks are
                    // added.
                    blocks.addAll(creditBlocks);
                    creditBlocks.clear();
                    currentNode.popState();
                    break;
                case 4023:
                    ItemFont cFont3;
                    BoxModel cltbm3 = this.getItemDataManager().getInfoModel().getItemDisplayModel().getCaptionModel().getBoxModel();
                    cFont3 = getItemFont();
                    // Unlike the other cases, the caption box model's font is taken whenever the
                    // box model exists, even if that font is null.
                    if ((cltbm3 !=null)) cFont3 = cltbm3.getItemFont();
                    BlockData cbd3 = new BlockData(this, currentNode, dataNode, cFont3);
                    cbd3.setInstructModel(this.getItemDataManager().getInfoModel().getItemDisplayModel().getCaptionModel());
                    if(this.getItemDataManager().getInfoModel().getItemDisplayModel().getCaptionModel().getPlacement()== 8006)
                        cltbm3.setVerticalAlignmentType(6005);
                    else cltbm3.setVerticalAlignmentType(6006);
                    blocks.add(cbd3);
                    break;
            }
            haveNext = currentNode.setToNext();
        }
        // the collected blocks are appended to the table's own data
        if(calsTableData != null){
            // Without a 2334 child the collected blocks are attached nowhere.
            calsTableData.getInstructData().addAll(blocks);
        }
        currentNode.popState();
    }
}
