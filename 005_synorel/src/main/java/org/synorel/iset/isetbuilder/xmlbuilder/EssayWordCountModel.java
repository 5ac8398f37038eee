/*
 * A toolbar button that also carries a word count setting. updateData runs the button parse first,
 * then sets sequence number and justification again through the parent's setters. It then walks
 * the children and builds a CountModel from a word count child. The copy constructor copies the
 * button fields and builds a new CountModel from the source's.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

public class EssayWordCountModel extends EssayButtonModel 
{
    /**
     * Stays null when the node has no child tagged 3196. With several such children, the last one
     * is kept.
     */
    private CountModel countModel;

    public EssayWordCountModel(EssayWordCountModel wordCountModel) 
        throws Exception
    {
        super(wordCountModel);
        countModel = new CountModel(wordCountModel.countModel);
    }

    public EssayWordCountModel(ItemNode itemNode) throws Exception
    {
        updateData(itemNode);
    }

    public void updateData(ItemNode itemNode) throws Exception
    {
        ItemAttribute attrib;
        
        // The parent parse already walks this node's children for button tags, before the loop
        // below walks them again for tag 3196.
        super.updateData(itemNode);
        itemNode.setItemAttrib();

        for (attrib = itemNode.getFirstAttribute(); 
            attrib != null; attrib = itemNode.getNextAttribute())
        {
            switch (attrib.getTagType())
            {
            case 4032: // sequence number
                setSequenceNumber(attrib.getIntValue());
                break;
            case 3216: // justification
                switch (attrib.getValueTagType())
                {
                case 4009:
                    setJustification(9007);
                    break;
                case 4010:
                    setJustification(9006);
                    break;
                case 4011:
                    setJustification(9008);
                    break;
                }
                break;
            }
        }
        
        itemNode.pushState();
        
        for (boolean childAcquired = itemNode.setToChild(); 
            childAcquired; childAcquired = itemNode.setToNext())
        {
            switch (itemNode.getTagType())
            {
            case 3196: // word count
                countModel = new CountModel(itemNode);
                break;
            }
        }

        itemNode.popState();
    }
    
    public int getPosition()
    {
        return getSequenceNumber();
    }

    public CountModel getCountModel()
    {
        return countModel;
    }


} // End of class
