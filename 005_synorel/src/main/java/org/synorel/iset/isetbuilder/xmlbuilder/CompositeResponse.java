/*
 * Response subtype that adds no behaviour; its constructors forward to the matching Response copy,
 * default and node-reading constructors.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

public class CompositeResponse extends Response
{

    public CompositeResponse(Response response)
        throws Exception
    {
        super(response);
    }

    public CompositeResponse()
    {
    }

    public CompositeResponse(ItemNode itemNode, int paneNumber, int scoringGroupSize)
        throws Exception
    {
        super(itemNode, paneNumber, scoringGroupSize);
    }
}
