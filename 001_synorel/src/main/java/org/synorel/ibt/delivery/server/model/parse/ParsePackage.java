/*
 * Reads a package unit from a tagged byte buffer into PackageData. isValidData checks the opening
 * tag. parseTagData collects the child component units found under tag 210. parseTagParam fills in
 * the package settings: title, restart flag, message and help overrides, help screens, toolbar
 * buttons and their images. Both parse methods stop at the size read from the section header, so
 * every branch must consume its section before the loop can end. Button image sections name no
 * owner of their own, so parseTagParam sends each one to the button whose tag was read last.
 */
package org.synorel.ibt.delivery.server.model.parse;

import java.util.ArrayList;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.state.ReviewParameter;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.PackageData;
import org.synorel.ibt.delivery.server.common.exception.InvalidDataException;
import org.synorel.ibt.delivery.server.common.paramdata.HelpLookupData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpScreenData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parse Package Component
 */
public class ParsePackage extends ParseNodeBase
{
    private static final Logger    Log              = LoggerFactory.getLogger( ParsePackage.class );

    private static final long serialVersionUID = 8923194801406178275L;

    /**
     * Stores the package id through the base class and keeps the raw unit bytes that the parse
     * methods read from.
     */
    public ParsePackage( String pkgId, byte[] data )
    {
        super(pkgId);
        setRawData( data );
    }

    /**
     * Reads the opening value with parseInt, then moves the position two bytes forward to pass the
     * unit length without reading it. Any value other than 2 rejects the unit with
     * InvalidDataException.
     */
    @Override
    protected void isValidData() throws InvalidDataException
    {
        // Get Package Tag
        int tag = parseInt();
        setCurrentPosition( getCurrentPosition() + 2 ); // Skip the unit length

        // Ensure Package Tag was parsed correctly
        if ( tag != 2 )
        {
            throw new InvalidDataException( "Invalid Package Tag: " + tag );
        }
    }

    /**
     * Collects the child units listed under tag 210 in the order they appear. A null result from
     * parseCompUnit is dropped rather than stored, and any other tag is skipped whole.
     */
    @Override
    protected void parseTagData()
    {
        int tag;
        setRawDataSize( parseTagSize() );

        ArrayList<CompDataBase> compList = new ArrayList<CompDataBase>();
        while ( getRawDataSize() > 0 )
        {
            tag = parseTag();
            switch ( tag )
            {
            case 210:
                CompDataBase compDataUnit = parseCompUnit( this );
                if ( compDataUnit != null )
                {
                    compList.add( compDataUnit );
                }
                break;
            default:
                // Skip parsing of Unknown Node
                skipUnknowSection();
                break;
            }
        }

        // The list is handed over even when it is empty, so a package with no 210 entries ends
        // with an empty component list.
        getCompData().setCompList( compList );
    }

    /**
     * Parse the rest of tags in the package
     */
    @Override
    protected void parseTagParam()
    {
        // Reads the package parameter tags. Review tags and button image tags are handled before
        // the main switch. The loop carries two pieces of state across tags: the last help screen
        // built by tag 945, and the last button tag seen, which decides where image sections go.
        int tag;
        PackageData pkgData = ( PackageData ) getCompData();
        setRawDataSize( parseTagSize() );
        
        // Set by tag 945 and read by tag 955 and by image sections that follow 955, so a 945 tag
        // must come before those.
        HelpScreenData helpScreen = null;

        // tag of the button whose images are being read
        int imageType = 0;

        while ( getRawDataSize() > 0 )
        {
            tag = parseTag();
            if ( isReviewParameter( tag ) )
            {
                // The review parameter is created on the first review tag only, so later review
                // tags add to the same object.
                if ( pkgData.getReviewParam() == null )
                {
                    pkgData.setReviewParam( new ReviewParameter() );
                }

                parseReviewParameter( tag, pkgData.getReviewParam() );
                continue;
            }
            else if ( tag >= 0x033D && tag <= 0x0340 )
            {
                // Tags 0x033D to 0x0340 (829 to 832) are images for the button named by the most
                // recent button tag. For example, 957 followed by 0x033D stores the image on the
                // ADA break button. An image section that comes before any button tag, while
                // imageType is still 0, is skipped.
                switch(imageType)
                {
                case 890:
                    // Uses the review parameter's process button, so a review tag must have
                    // created the review parameter before tag 890 appears.
                    parseButtonImages( tag, pkgData.getReviewParam().getProcessButton());
                    break;
                case 955:
                    parseButtonImages( tag, helpScreen.getButton() );
                    break;
                case 957:
                    parseButtonImages( tag, pkgData.getAdaBreakButton() );
                    break;
                case 961:
                    parseButtonImages( tag, pkgData.getAdaOptionButton() );
                    break;
                case 964:
                    parseButtonImages( tag, pkgData.getZoomLevelUpButton() );
                    break;
                case 965:
                    parseButtonImages( tag, pkgData.getZoomLevelDownButton() );
                    break;
                default:
                    skipUnknowSection();
                    break;
                }
                continue;
            }
            
            switch ( tag )
            {
            case 312:
                pkgData.addMessageOverride( parseMessageOverride() );
                break;
            case 313:
                pkgData.setTitle( parseStrDataSection().getData() );
                break;
            case 314:
                // Only the value 1 turns restart on; 0, 2 or any other value leaves it false.
                pkgData.setRestart( parseIntDataSection().getData() == 1 ? true : false );
                break;
            case 345:
                // Builds a help override that holds only a component id; its tool is filled in
                // after the loop.
                HelpLookupData data = new HelpLookupData();
                data.setCompId(parseStrDataSection().getData());
                pkgData.addHelpOverride(data);
                break;
            
            case 700:
                pkgData.addMessageOverride( parseExtMessageOverride() );
                break;
            case 890:
                // The value is read only to move past it. The tag's effect is to point later image
                // sections at the process button.
                parseIntDataSection();
                
                imageType = 890;
                break;
            case 900:
                pkgData.addHelpOverride( parseHelpOverride() );
                break;
            case 945:
                helpScreen = new HelpScreenData(new ButtonAttributes(ToolbarButton.findByID(parseIntDataSection().getData())));
                break;
            case 955:
                // Adds the help screen built by the last 945 tag, or null if no 945 came first,
                // and points later images at that screen's button.
                parseIntDataSection().getData();
                pkgData.addHelpScreen( helpScreen );
                
                imageType = 955;
                break;
                
            case 956:
                pkgData.setEtsLogoImageId( parseStrDataSection().getData() );
                break;
            case 969:
                pkgData.setButtonTextCompId( parseStrDataSection().getData() );
                break;  
                
            case 957:
                parseIntDataSection();
                
                imageType = 957;
                
                // A new button object is made each time this tag is read, and later image sections
                // go to it.
                pkgData.setAdaBreakButton(new ButtonAttributes(ToolbarButton.ADA_BREAK));
               break;

            case 961:
                parseIntDataSection();
                
                imageType = 961;
                
                pkgData.setAdaOptionButton(new ButtonAttributes(ToolbarButton.ADA_OPTIONS));
                break;
                
            case 962:
                pkgData.setVolumeSliderImagerId( parseStrDataSection().getData() );
                break;
            case 963:
                pkgData.setVolumeSliderKnobImagerId( parseStrDataSection().getData() );
                break; 
            
            case 964:
                parseIntDataSection();
                
                imageType = 964;
                
                pkgData.setZoomLevelUpButton( new ButtonAttributes(ToolbarButton.ZOOM_PLUS));
                break;
            case 965:
                parseIntDataSection();
                
                imageType = 965;
                
                pkgData.setZoomLevelDownButton(new ButtonAttributes(ToolbarButton.ZOOM_MINUS));
                break;
                
            default:
                 Log.debug("Unhandled tag = {}", tag);
                 skipUnknowSection();
                break;
            }
        }
        
        // Runs after the loop so that overrides from both tag 345 and tag 900 get their toolbar
        // button, which is looked up by using the help id as a package position.
        if(pkgData.hasHelpOverride())
        {
            for(HelpLookupData data : pkgData.getHelpOverride())
            {
                data.setTool(ToolbarButton.findByPackagePosition(data.getHelpId()));
            }
        }
    }
}
