/*
 * BoxModel subtype with a copy constructor and one that fills itself from an item node through
 * BoxModel.updateData.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

public class CountModel extends BoxModel
{

    public CountModel(CountModel countModel)
        throws Exception
    {
        super(countModel);
    }

    public CountModel(ItemNode itemNode)
        throws Exception
    {
        super.updateData(itemNode);
    }
}
