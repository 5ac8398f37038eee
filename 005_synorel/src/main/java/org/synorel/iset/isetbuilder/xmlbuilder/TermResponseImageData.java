package org.synorel.iset.isetbuilder.xmlbuilder;

import java.awt.Font;
import java.awt.Point;
import java.util.Vector;

/**
 * @XmlInfo Describes the locations of response text entries on image data. Found within
 *          itemimgrespmodel tag defined in TermResponseImageMapData
 */
public class TermResponseImageData extends XmlInstructionBase
{
    /**
     *
     * @XmlAttribute: nchars Number of characters in text field for the response. Note: This is
     *                number characters in a Font converted to pixels and scaled to 100 percent of
     *                the display.
     */
    private int numberOfChars;
    /**
     * @XmlInfo Active font used to draw text.
     */
    private ItemFont boldFont;
    /**
     *
     * @XmlAttribute: indentifier the numeric identifier associated with the response entry region
     */
    private int numericIdentifier;

    /**
     * @XmlInfo Stores coordinates for top left corners of entries, contains point objects not
     *          child XmlDrawingElement.
     */
    private Vector< Point > respEntryCoordinates = new Vector< Point >();

    /**
     * Constructor TermResponseImageData
     *
     * @param parent
     *            XmlDrawingElement
     * @param node
     *            ItemNode
     * @param model
     *            ItemNode
     * @throws Exception
     */
    public TermResponseImageData( XmlInstructionBase parent, ItemNode node, ItemNode model )
        throws Exception
    {
        // Read attributes
        readAttributes( node );

        // The parent is set before the instruction task and before updateData, so later lookups
        // that walk up the tree, such as getItemFont, can reach it.
        setParent( parent );
        setInstructionTask( 1182 );

        // Now model nodecan be popped since no further reading of attributes
        // needed.
        model.pushState();
        // The model state is pushed and popped straight away, so the model node is left where the
        // caller had it; no model attributes are read here.
        model.popState();

        // Attributes are read first from the node's own attribute list; updateData then walks its
        // children, restoring the node position when done.
        updateData( node, model );
    }

    /**
     * @XmlInfo Parses and reads required Attributes for itemimgrespmodel tag. Will either load
     *          defaults or not assign value if not found.
     * @param node
     *            ItemNode
     */
    private void readAttributes( ItemNode node )
    {
        // Attributes that are absent leave the fields at their Java default of zero.
        ItemAttribute tempAttrib = node.getFirstAttribute();

        // Loop through all expected that will be encountered in this tag
        while ( tempAttrib != null )
        {
            switch ( tempAttrib.getTagType() )
            {
                case 2304: // identifier
                    // A repeated attribute overwrites the earlier value, so the last one read
                    // wins.
                    setNumericIdentifier( tempAttrib.getIntValue() );
                    break;
                case 2870: // number of characters
                    setNumberOfChars( tempAttrib.getIntValue() );
                    break;
                default:
                    break;
            }
            // The loop ends only when getNextAttribute returns null, so an empty attribute list
            // leaves both fields unchanged.
            tempAttrib = node.getNextAttribute();
        }
    }

    /**
     * @XmlInfo Parses and reads data from XML document and updates data found in this page for
     *          itemimgrespmodel tag.
     * @param node
     *            ItemNode
     * @param model
     *            ItemNode
     */
    public void updateData( ItemNode node, ItemNode model )
    {
        // pushState and popState bracket the child walk, so the caller's node position is restored
        // afterwards.
        node.pushState();
        for ( boolean nextNode = node.setToChild(); nextNode; nextNode = node.setToNext() )
        {
            switch ( node.getTagType() )
            {
                // Points are appended in document order, so the vector index matches the order of
                // the response entries.
                case 2303: // response entry
                    // Note current implementation requires data be sequential
                    Point tempPoint = new Point();
                    // A missing x or y attribute leaves that coordinate at zero, since a new Point
                    // starts at the origin.
                    ItemAttribute tempAttrib = node.getFirstAttribute();

                    // Loop through all expected that will be encountered in this
                    // tag
                    while ( tempAttrib != null )
                    {
                        switch ( tempAttrib.getTagType() )
                        {
                            case 2300: // x
                                tempPoint.x = tempAttrib.getIntValue();
                                break;
                            case 2301: // y
                                tempPoint.y = tempAttrib.getIntValue();
                                break;
                            default:
                                // Ignoring unknown attributes
                                break;
                        }
                        tempAttrib = node.getNextAttribute();
                    }

                    // Adding new item to list
                    respEntryCoordinates.add( tempPoint );
                    break;
                default:
                    break;
            }
        }

        node.popState();
    }

    /**
     * @XmlInfo Sets value of numberOfChars for this object.
     * @param numCharacters
     *            int
     */
    public void setNumberOfChars( int numCharacters )
    {
        numberOfChars = numCharacters;
    }

    /**
     * @XmlInfo Sets value of numericIdentifier for this object.
     * @param num
     *            int
     */
    public void setNumericIdentifier( int num )
    {
        numericIdentifier = num;
    }

    /**
     * @XmlInfo Returns value of numberOfChars
     * @return int
     */
    public int getNumberOfChars()
    {
        return numberOfChars;
    }

    /**
     * @XmlInfo Returns value of numericIdentifier
     * @return int
     */
    public int getNumericIdentifier()
    {
        return numericIdentifier;
    }

    /**
     * @XmlInfo Returns vector of respEntryCoordinates
     * @return Vector
     */
    public Vector< Point > getRespEntryCoordinates()
    {
        // The live vector is returned, so changes made by callers change this object's
        // coordinates.
        return respEntryCoordinates;
    }

    /**
     * @XmlInfo This overridden method insures response text is bolded font
     * @return ItemFont
     */
    @Override
    public ItemFont getItemFont()
    {
        // The font is resolved once and cached, so later changes to the parent's font do not reach
        // this object.
        if ( boldFont == null )
        {
            if ( !super.getItemFont().isBold() )
            {
                // A bold copy is built from the inherited font's name and size, so response text
                // is always drawn bold without changing the shared font.
                boldFont = new ItemFont( super.getItemFont().getFontName(), Font.BOLD, super
                    .getItemFont().getSize() );
            }
            else
            {
                // An inherited font that is already bold is reused as is, so no copy is made.
                boldFont = super.getItemFont();
            }
        }

        return boldFont;
    }

}
