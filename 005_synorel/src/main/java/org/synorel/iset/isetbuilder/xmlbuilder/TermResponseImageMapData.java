package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * @XmlInfo Textentry specific image data
 */
public class TermResponseImageMapData extends XmlInstructionBase
{

    /**
     * Constructor TermResponseImageMapData
     *
     * @param parent
     *            XmlDrawingElement
     * @param node
     *            ItemNode
     * @param model
     *            ItemNode
     * @throws Exception
     */
    public TermResponseImageMapData( XmlInstructionBase parent, ItemNode node, ItemNode model )
        throws Exception
    {
        setParent( parent );
        setInstructionTask( 1181 );

        // The model position is saved before setCurrentTag moves it, and it is restored after the
        // children are built.
        model.pushState();

        // The text entry model must contain an itemtextentryimgrespmodel tag
        if ( !model.setCurrentTag( "itemtextentryimgrespmodel" ) )
        {
            // Without this tag the constructor fails, so no image map object is built for the
            // node.
            throw new Exception( "Missing Required Tag: itemtextentryimgrespmodel" );
        }

        // Add sub data objects for this image map
        addImageData( node, model );
        model.popState();
    }

    /**
     * @XmlInfo Adds subdata objects for text entry image maps
     * @param node
     *            ItemNode
     * @param model
     *            ItemNode
     */
    private void addImageData( ItemNode node, ItemNode model ) throws Exception
    {
        // Both cursors are saved because the child constructors move them, and both are restored
        // in the same order at the end.
        node.pushState();
        model.pushState();

        node.setItemAttrib();
        for ( boolean nextNode = node.setToChild(); nextNode; nextNode = node.setToNext() )
        {
            switch ( node.getTagType() )
            {
                case 2121: // image data
                    // Might be empty image
                    if ( node.getCurrentNode().hasChildNodes() )
                    {
                        // This nested push and pop keeps the outer loop's position at the image
                        // data element, so setToNext goes on to its sibling.
                        node.pushState();

                        for ( boolean notDone = node.setToChild(); notDone; notDone = node
                            .setToNext() )
                        {
                            switch ( node.getTagType() )
                            {
                                case 4018: // graphic data
                                    GraphicData graphicData = new GraphicData( this, node, model );
                                    // Graphics in an image map are marked as not inline.
                                    graphicData.setIsInLine( false );
                                    addItemData( graphicData );
                                    break;
                                default:
                                    break;
                            }
                        }
                        node.popState();
                    }
                    break;

                case 2886: // term response
                    // Each term response child becomes its own TermResponseImageData, added in
                    // document order.
                    TermResponseImageData termResponseImageData = new TermResponseImageData( this,
                        node, model );
                    addItemData( termResponseImageData );
                    break;
                default:
                    break;
            }
        }

        node.popState();
        model.popState();
    }
}
