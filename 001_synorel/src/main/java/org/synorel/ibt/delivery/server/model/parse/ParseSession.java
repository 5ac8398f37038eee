/*
 * Reads a session unit (opening tag 3) into SessionData. parseTagData walks the child entries:
 * component units go to the component list, except MST components, which go to the session's MST
 * list. GIS, tutorial, break and score report entries are each parsed from their own sub-unit
 * bytes by a dedicated parser and get the session as parent. parseTagParam reads the session
 * settings, catching tool help overrides, review parameters and button images before its main
 * switch. setFinalSessionData then resolves the tools for help overrides and adds default help
 * screens when none were read.
 */
package org.synorel.ibt.delivery.server.model.parse;

import java.util.ArrayList;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.state.ReviewParameter;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.delivery.server.common.componentdata.BreakUnitData;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.GisData;
import org.synorel.ibt.delivery.server.common.componentdata.MSTData;
import org.synorel.ibt.delivery.server.common.componentdata.ScoreReportData;
import org.synorel.ibt.delivery.server.common.componentdata.SessionData;
import org.synorel.ibt.delivery.server.common.componentdata.TutorialData;
import org.synorel.ibt.delivery.server.common.exception.InvalidDataException;
import org.synorel.ibt.delivery.server.common.paramdata.HelpLookupData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpScreenData;
import org.synorel.ibt.delivery.server.model.cache.CacheLoader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parse Sessions Component
 */
public class ParseSession extends ParseNodeBase
{
    private static final Logger     Log             = LoggerFactory.getLogger( ParseSession.class );
    private static final long serialVersionUID = -7431261492223942088L;
    

    /**
     * Stores the package id through the base class and keeps the raw unit bytes that the parse
     * methods read from.
     */
    public ParseSession( String pkgId, byte[] data )
    {
        super(pkgId);
        setRawData( data );
    }

    /**
     * Reads the tag, skips the two-byte unit length, and rejects any tag other than 3.
     */
    @Override
    protected void isValidData() throws InvalidDataException
    {
        int tag = parseTag();
        setCurrentPosition( getCurrentPosition() + 2 ); // skip the unit length

        if ( tag != 3 )
            throw new InvalidDataException( "Invalid Session Tag" );
    }

    @Override
    protected void parseTagData() throws InvalidDataException
    {
        int tag;
        // Tutorial and break numbers each count from 1 and rise only on their own entries. The
        // third tutorial gets the part name SES003; a tenth would get SES0010, because the prefix
        // is fixed.
        int tutorialCount = 1;
        int breakCount = 1;
        CompDataBase compDataUnit = null;
        ArrayList<CompDataBase> compList = new ArrayList<CompDataBase>();

        // The cast requires the component data to be SessionData.
        SessionData sessionData = (SessionData) getCompData();
        setRawDataSize( parseTagSize() );
        while ( getRawDataSize() > 0 )
        {
            tag = parseTag();
            switch ( tag )
            {
            case 210:
               compDataUnit = parseCompUnit( this );
               if (compDataUnit != null)
               {
                   // MST components are kept on the session itself and never enter the component
                   // list.
                   if (compDataUnit instanceof MSTData)
                   {
                       Log.info("  MST Component = {}", compDataUnit.getCompId());
                       sessionData.addMSTComp((MSTData)compDataUnit);
                   }
                   else
                   {                       
                       compList.add(compDataUnit);
                   }
               }
               break;
            case 211:
                // GIS, tutorial, break and score report entries read their bytes through
                // getSubUnitData. Unlike 210 entries, they are added without a null check because
                // the object is created here before it is parsed.
                compDataUnit = new GisData();
                new ParseGis( getPkgId(), getSubUnitData() ).parseData((GisData)compDataUnit);
                compDataUnit.setParentCompId( getCompData().getCompId() );
                compList.add( compDataUnit );
                break;

            case 212:
                compDataUnit = new TutorialData();
                String tutorialPart = "SES00" + tutorialCount++;
                
                new ParseTutorial( getPkgId(), getSubUnitData(), tutorialPart ).parseData((TutorialData)compDataUnit);
                compDataUnit.setParentCompId( getCompData().getCompId() );
                compList.add( compDataUnit );
                break;
            case 213:
                compDataUnit = new BreakUnitData(false, 900 );
                String breakPart = "SES00" + breakCount++;
                
                new ParseBreak( getPkgId(), getSubUnitData(), breakPart ).parseData(( BreakUnitData ) compDataUnit);
                compDataUnit.setParentCompId( getCompData().getCompId() );
                compList.add( compDataUnit );
                break;
            case 216:
                compDataUnit = new ScoreReportData();
                new ParseScoreReport( getPkgId(), getSubUnitData() ).parseData( ( ScoreReportData ) compDataUnit );
                compDataUnit.setParentCompId( getCompData().getCompId() );
                compList.add( compDataUnit );
                break;
            case 219:
                // A new component, so that no earlier component is relabelled or added again.
                compDataUnit = new CompDataBase();
                // The section's bytes are skipped. Only an entry with a fixed id and an empty
                // class name records that a unit of this kind was present.
                compDataUnit.setCompId( "Rational Unit" );
                compDataUnit.setCompClassName( "" );
                skipUnknowSection();
                compDataUnit.setParentCompId( getCompData().getCompId() );
                compList.add( compDataUnit );
                break;
            default:
                Log.info("Skipping Unsupported Session Tag: {}", tag);
                // Unknown child tags are logged and skipped whole so the size-bounded loop can
                // still finish.
                skipUnknowSection();
                break;
            }
        }

        getCompData().setCompList( compList );
    }

    @Override
    protected void parseTagParam()
    {
        // Reads the session settings, and the order of checks matters. Tags in the tool help
        // override ranges, then review tags, then image tags 829 to 832 are caught before the
        // switch, so no tag in those ranges reaches it. For example, 945 lies just above the first
        // override range (925 to 944), so it reaches the switch and builds a help screen.
        SessionData sessionData = ( SessionData ) getCompData();
        setRawDataSize( parseTagSize() );
        
        // Set by tag 945 and used by tags 953, 958, 959 and 960 and by images after 838, so each
        // of these needs a 945 tag before it.
        HelpScreenData helpScreen = null;

        // tag of the button whose images are being read
        int imageType = 0;

        while ( getRawDataSize() > 0 )
        {
            int tag = parseTag();

            if ( isToolHelpOverride( tag ) )
            {
                // The override tag and its section are recorded on the session's help suppress
                // data.
                parseToolHelpOverride( tag, sessionData.getHelpSuppress() );
                continue;
            }
            else if ( isReviewParameter( tag ) )
            {
                // The review parameter is created on the first review tag only, so later review
                // tags add to the same object.
                if ( sessionData.getReviewParam() == null )
                {
                    sessionData.setReviewParam( new ReviewParameter() );
                }

                parseReviewParameter( tag, sessionData.getReviewParam() );
                continue;
            }
            else if ( tag >= 0x033D && tag <= 0x0340 )
            {
                // Image sections go to the button named by the last of tags 967, 968, 838 or 890;
                // any that come before one of those tags are skipped.
                switch(imageType)
                {
                case 967:
                    parseButtonImages( tag, sessionData.getButtonAttributes(ToolbarButton.TOOL_VIEW_CH_TRADITIONAL));
                    break;
                case 968:
                    parseButtonImages( tag, sessionData.getButtonAttributes(ToolbarButton.TOOL_VIEW_CH_SIMPLIFIED));
                    break;
                case 838:
                    parseButtonImages( tag, helpScreen.getButton() );
                    break;
                case 890:
                    // Requires a review tag to have created the review parameter before tag 890.
                    parseButtonImages( tag, sessionData.getReviewParam().getProcessButton());
                    break;
                default:
                    skipUnknowSection();
                    break;
                }
                continue;
            }
            
            switch ( tag )
            {
            case 311:
                // UI schema for the test
                sessionData.setUISchema( parseIntDataSection().getData() );
                break;
            case 312:
                sessionData.addMessageOverride( parseMessageOverride() );
                break;
            case 315:
                // The demo script, research and untimed flags are each true only for the value 1.
                sessionData.setDemoScript( parseIntDataSection().getData() == 1 );
                break;
            case 316:
                sessionData.setResearchInd( parseIntDataSection().getData() == 1 );
                break;
            case 344:
                sessionData.setUnTimedTest( parseIntDataSection().getData() == 1 );
                break;
            // parsed but ignored
            case 354:
            // These values are read only to move past them.
            case 419:
            case 423:
                parseIntDataSection();
                break;
            case 424:
            case 425:
                parseStrDataSection();
                // The timer value is read as a string and dropped, with a log note.
                Log.info("Session timer is not supported");
                break;
            // parsed but ignored
            case 637: 
                parseIntDataSection();
                break;
            case 410:
                int seatTimeVal = parseIntDataSection().getData();
                // Unlike in the score report parser, seat time is stored on the session here.
                sessionData.setSeatTime(seatTimeVal); 
                break;
                
            // Input type for this test
            case 374: 
                sessionData.setInputType( parseIntDataSection().getData());
                break;

            // Skip all tutorials configured in this test
            case 375: 
                // Skip-all is true only for the value 1; any other value gives false.
                sessionData.setSkipAllTutorial( parseIntDataSection().getData() == 1 ? true : false);                 
                break;
            case 313: // Test title
                sessionData.setTitle(parseStrDataSection().getData());
                break;
            // parsed but ignored
            case 600:
                parseStrDataSection();
                break;
            case 378: // User defined attributes for the test
                // The single string is wrapped in a one-element array before it is set.
                String[] s = {parseStrDataSection().getData()};
                sessionData.setAttribute( s );
                break;
            case 380:
                sessionData.setProgramDll( parseStrDataSection().getData() );
                break;
            case 426:
                sessionData.setLangCompID(parseStrDataSection().getData());
                break;
                
            case 967:
                parseIntDataSection();
                
                imageType = 967;
                
                // The button is added to the session's program-specific buttons before its images
                // arrive, so the image branch can look it up by its ToolbarButton.
                sessionData.addProgramSpecificButton(new ButtonAttributes(ToolbarButton.TOOL_VIEW_CH_TRADITIONAL));                 
                break;         
            case 968:
                parseIntDataSection();
                
                imageType = 968;
                
                sessionData.addProgramSpecificButton(new ButtonAttributes(ToolbarButton.TOOL_VIEW_CH_SIMPLIFIED));                 
                break;
            case 972:
                // Quitting is allowed only when the value is 1.
                sessionData.setAllowQuiteTest( parseIntDataSection().getData() == 1 ? true : false);
                break;
            case 628:
                sessionData.setPackageInfo(parseStrDataSection().getData());
                break;
            case 427:
                sessionData.addHelpOverride(parseHelp());
                break;
            case 700:
                sessionData.addMessageOverride( parseExtMessageOverride() );
                break;
            case 890:
                parseIntDataSection();
                
                imageType = 890;
                break;
            case 900:
                HelpLookupData helpData = parseHelpOverride();                
                sessionData.addHelpOverride(helpData);
                break;
                
            case 945:
                helpScreen = new HelpScreenData(new ButtonAttributes(ToolbarButton.findByID(parseIntDataSection().getData())));
                // The help screen is added to the session as soon as it is created, and later tags
                // 953 to 960 change that same object.
                sessionData.addHelpScreen(helpScreen);
                break;
            case 838:
                parseIntDataSection();
                
                imageType = 838;
                break;
                
            case 953:
                helpScreen.getButton().setIconID(parseStrDataSection().getData());
                              
                // After the icon id is set, the button text cache for this package is updated with
                // the button.
                CacheLoader.getInstance().getButtonTextCache(getPkgId()).setButtonText(helpScreen.getButton());
                break;
            case 958:
                helpScreen.setSuppressed(parseIntDataSection().getData() == 1? true: false);               
                break;
            case 959:
                // Only the value 1 sets display priority 0; any other value leaves the priority
                // unchanged.
                if(parseIntDataSection().getData() == 1)
                    helpScreen.setDisplayPriority(0);
                break;
                
            case 960:
                helpScreen.setOrder(parseIntDataSection().getData());
                break;                
                
            case 966: 
                sessionData.setProgramCode( parseIntDataSection().getData() );
                break;             
            case 625:
                // The package code is read as a long here, while tag 626 supplies it as a string.
                sessionData.setPkgCode( parseLongDataSection().getData() );
                break;
            case 626: 
                sessionData.setPkgCodeString( parseStrDataSection().getData() );
                break;
            case 620:
                sessionData.setAdminCode( parseStrDataSection().getData() );
                break; 
            case 395:
                sessionData.setSectionDispForm( parseIntDataSection().getData());
                break;
            // ets map file
            case 638:
                sessionData.setFormMapping( parseStrDataSection().getData() );
                break;                
            case 818:
                // The value is read only to move past it.
                parseIntDataSection();
                break; 
                
            default:
                 // Unknown parameter tags are logged and skipped whole so the loop still reaches
                 // the end of the section.
                 Log.info("Skipping Unsupported Session Tag: {}",tag);
                skipUnknowSection();
                break;
            }
        }
        
        // Runs once after the loop so that overrides from both tag 427 and tag 900 are present
        // when their tools are resolved.
        setFinalSessionData(sessionData);
    }
    
    /**
     * Each help override gets its toolbar button, looked up by using its help id as a package
     * position. If no help screen was read, eight default direction screens are added in a fixed
     * order. The null checks make a null session do nothing.
     */
    private void setFinalSessionData(SessionData sessionData)
    {       
        if(sessionData!=null&&sessionData.hasHelpOverride()){
            HelpLookupData[] help = sessionData.getHelpOverride();        
            for(HelpLookupData data:help)
            {
                data.setTool(ToolbarButton.findByPackagePosition(data.getHelpId()));
            }
        }
        // default help screens when none were configured
        if(sessionData!=null&&!sessionData.hasHelpScreen()){            
            sessionData.addHelpScreen(new HelpScreenData(new ButtonAttributes(ToolbarButton.DIRECTION_QUESTION)));
            sessionData.addHelpScreen(new HelpScreenData(new ButtonAttributes(ToolbarButton.DIRECTION_ITEM_SET)));
            sessionData.addHelpScreen(new HelpScreenData(new ButtonAttributes(ToolbarButton.DIRECTION_SECTION)));
            sessionData.addHelpScreen(new HelpScreenData(new ButtonAttributes(ToolbarButton.DIRECTION_GENERAL)));
            sessionData.addHelpScreen(new HelpScreenData(new ButtonAttributes(ToolbarButton.DIRECTION_HOW_TO_SCROLL)));
            sessionData.addHelpScreen(new HelpScreenData(new ButtonAttributes(ToolbarButton.DIRECTION_TESTING_TOOL)));
            sessionData.addHelpScreen(new HelpScreenData(new ButtonAttributes(ToolbarButton.DIRECTION_HOW_TO_ANSWER)));
            sessionData.addHelpScreen(new HelpScreenData(new ButtonAttributes(ToolbarButton.DIRECTION_RETURN_TO_WHERE_I_WAS)));
        }       
    }
    
    /**
     * True for 0x039D to 0x03B0 (925 to 944) and for 0x03B5 to 0x03B8 (949 to 952). The values 945
     * to 948 fall between the ranges, so tag 945, for example, is handled by the main switch.
     */
    private boolean isToolHelpOverride( int tag )
    {
        return ( tag >= 0x039D && tag <= 0x03B0 ) || ( tag >= 0x03B5 && tag <= 0x03B8 );
    }
}
