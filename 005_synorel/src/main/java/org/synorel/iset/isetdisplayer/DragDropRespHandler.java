package org.synorel.iset.isetdisplayer;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DragSource;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.common.ItemResponse;
import org.synorel.iset.instructionset.ItemInfoData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Response handler for drag and drop with multiple drop targets.
 *
 * Each source object element is represented by a Source data object, and each target
 * object element is represented by a Target data object.
 *
 * The class holds a Vector of Source objects and another vector of Target objects.
 * The Source and Target objects physically lie in two separate containers.
 *
 * The Source objects hold the source components that are displayed in the display
 * pane. The Target object holds the target components that are also physically
 * displayed in their own container.
 *
 * The width of the target components is fixed to the widest source component.
 */
public class DragDropRespHandler extends BaseRespHandler {

	private DragDropGlassPane glassPane;

	private SourceListDraw sourceListDraw;

	private TableGridDraw targetListDraw;

	private int   scrollIndex;

	/** List of Target objects */
	private Vector<Target> targets = new Vector<Target>();

    /** List of Source objects */
    private Vector<Source> sources = new Vector<Source>();

    /** Currently dragged source */
    private Source      hotSource;

    /** Hot target currently because of the mouse hovering */
    private Target      hotTarget;

    /** Previous glass panel used by the root pane */
    private Component   prevGlassPane;

    /** Starting offset point of the source component when the drag starts */
    private Point       glassOffset = new Point( 0, 0 );

    /** Target width for all target components so that they have identical fixed width */
    private int         targetWidth = 100;

    private boolean        isOrderMatch=false;

    private boolean        reusePermitted=false;

    private boolean isMatchItem=false; //In case of match item the response is a list of n-n

    private boolean isTargetReused=false;

    private static int currentTargetStatus;

    private static ArrayList<String> allResponses;

    private String partId;

    private int partRespClass;

    private static HashMap sourcePoints=new HashMap<String, ArrayList<Point>>();

    private int scrollYOffset=180;

    private int scrollXOffset=100;

    /**
     * Contructor for the drag/drop response handler
     *
     * @param itemInfoData  ItemInfoData
     */
    public DragDropRespHandler( ItemInfoData itemInfoData ) {
        super( itemInfoData );
    }

    /**
     * Method to get the hot source object
     *
     * @return Source
     */
    public Source getHotSource()
    {
        return hotSource;
    }

    /**
     * Method to get the previous container's glass pane
     *
     * @return Component
     */
    public Component getPrevGlassPane()
    {
        return prevGlassPane;
    }

    /**
     * Method to store the previous container's glass pane
     *
     * @param comp Component
     */
    public void setPrevGlassPane( Component comp )
    {
        prevGlassPane = comp;
    }

    /**
     * Method to store the hot source object
     *
     * @param source Source
     */
    public void setHotSource( Source source )
    {
        hotSource = source;
    }

    /**
     * Method to get the target that is currently hot
     *
     * @return  Target
     */
    public Target getHotTarget()
    {
        return hotTarget;
    }

    /**
     * Method that returns the fixed width of the targets that are displayed
     *
     * @return int
     */
    public int getTargetWidth()
    {
        return targetWidth;
    }

    /**
     * Method that returns the index of the currently dropped choice in
     * responses
     *
     * @return int
     */
    public int getCurrentTargetStatus()
    {
        return currentTargetStatus;
    }

    /**
     * Method that returns the list of all responses
     *
     * @return ArrayList<String>
     */
    public ArrayList<String> getAllResponses()
    {
        return allResponses;
    }

    /**
     * Method to set the hot target
     *
     * @param targ Target
     */
    public void setHotTarget( Target targ )
    {
        hotTarget = targ;
    }

    /**
     * This method is called after the execution
     * of the item rendering logic has completed.
     */
    public void itemExecutionCompleted()
    {
        Vector sourceList = getSourceList();
        int maxSourceWidth = 100;

        //find max source option widths so that we can setup fixed width targets
        for ( int i = 0; i < sourceList.size(); i++ )
        {
        	Source currentSource = (Source) sourceList.get( i );
            int margins =
    			( (SourceCell) currentSource.getContainer() ).getLeftMargin()
    			+ ( (SourceCell) currentSource.getContainer() ).getRightMargin();

            maxSourceWidth = Math.max( currentSource.getContainer().getWidth(), maxSourceWidth );
        }
        //set the target width to the maximum source option width
        targetWidth = maxSourceWidth;
        //resize targets only after the source width is known so they match the source cells
        Vector targetList = getTargetList();
        for ( int i = 0; i < targetList.size(); i++ )
        {
            Target currentTarget = (Target) targetList.get( i );
            currentTarget.getContainer().resize();
        }
        super.itemExecutionCompleted();
    }

    /*
    * Override the setResponse() method to verify we have not have duplicate responses.
    * The structure of an instance response of GenericItemResponse can not be verified
    * by the itemSpec because we do not have that style of verification predefined in the
    * spec. Add override in this handler
    * @param response ItemResponse
    */
    public void setResponse( ItemResponse response )
    {
    	// Validation runs only once item execution is complete, so responses set while the item is
    	// still rendering pass straight to the base class unchecked.
    	if( isItemExecutionComplete() )
    	{
    		GenericItemResponse genericResponse = (GenericItemResponse) response;
    		// Both arrays are sized to the response count, so each holds one id per record and
    		// cannot overflow in this loop.
    		int targetIds[] = new int[ genericResponse.getResponseCount() ];
    		int sourceIds[] = new int[ genericResponse.getResponseCount() ];
    		int targetIdsCount = 0;
    		int sourceIdsCount = 0;
    		for( int ir=0;ir<genericResponse.getResponseCount(); ir++ )
    		{
    			String record = genericResponse.getResponse( ir );
    			// Each record has the form "left,right". A record without a comma makes tokens[1]
    			// throw, and a non-numeric token makes parseInt throw NumberFormatException.
    			String tokens[] = record.split( "," );
    			int sourceId = Integer.parseInt( tokens[ 1 ] );
    			int targetId = Integer.parseInt( tokens[ 0 ] );

    			int sourceInd = 0;
	            int targetInd = 0;

    			// The left token is checked against the source ids and the right token against the
    			// target ids. For "3,7", source 3 and target 7 must both exist.
    			boolean bHasSource = hasSource( targetId );
		        boolean bHasTarget = hasTarget( sourceId );
		        //test for non-existent ids
		        if( !bHasSource ) {
		            throw new RuntimeException( "Some source ids do not exist" );
		        }
		        if( !bHasTarget ) {
		            throw new RuntimeException( "Some target ids do not exist" );
		        }

		        //test for duplicate ids
		        if (!isMatchItem)
		        {
		        	 // The right value seen so far must be unique. Two records "1,4" and "2,4"
		        	 // throw for id 4.
		        	 for( int i=0; i<targetIdsCount; i++ ) {
		     	        int targId = targetIds[ i ];
		     	        if( targId == sourceId ) {
		     	            throw new RuntimeException( "Duplicate target id found " + targId );
		     	        }
		     	    }
		        }

		        targetIds[ targetIdsCount ] = sourceId;
		        targetIdsCount++;

		        if (!isMatchItem)
		        {
		        	// The left value must also be unique. "3,1" followed by "3,2" throws for id 3.
		        	for( int i=0; i<sourceIdsCount; i++ ) {
		         	    int sourId = sourceIds[ i ];
		         	    if( sourId == targetId ) {
		         	        throw new RuntimeException( "Duplicate source id found " + sourId );
		         	    }
		         	}
		        }
		        sourceIds[ sourceIdsCount ] = targetId;
		        sourceIdsCount++;

			}
    	}
    		// Reached on every path. The base class always receives the response, whether or not
    		// it was checked.
    		super.setResponse( response );
    }

    /**
     * Method to override setScoringResponse(): keeps only the first response
     * for each left value before setting the response.
     *
     * @param response ItemResponse
     */
    public void setScoringResponse( ItemResponse response )
    {
        // The map keeps the first right value seen for each left value. Later records with the
        // same left value are dropped.
        HashMap uniqueMap=new HashMap();
    	if( isItemExecutionComplete() )
    	{
    		GenericItemResponse genericResponse = (GenericItemResponse) response;
    		int targetIds[] = new int[ genericResponse.getResponseCount() ];
    		int sourceIds[] = new int[ genericResponse.getResponseCount() ];
    		int targetIdsCount = 0;
    		int sourceIdsCount = 0;
    		for( int ir=0;ir<genericResponse.getResponseCount(); ir++ )
    		{
    			String record = genericResponse.getResponse( ir );
    			String tokens[] = record.split( "," );
    			int sourceId = Integer.parseInt( tokens[ 1 ] );
    			int targetId = Integer.parseInt( tokens[ 0 ] );

    			// Example: "3,1", "3,2", "4,1" leave the pairs 3->1 and 4->1, and "3,2" is
    			// discarded.
    			if(!uniqueMap.containsKey(targetId))
                {
                    uniqueMap.put(targetId,sourceId);//Put the key value pair
                }

    			int sourceInd = 0;
	            int targetInd = 0;

    			// Existence is checked for every record, including the ones dropped as repeats, so
    			// an unknown id anywhere still throws.
    			boolean bHasSource = hasSource( targetId );
		        boolean bHasTarget = hasTarget( sourceId );
		        //test for non-existent ids
		        if( !bHasSource ) {
		            throw new RuntimeException( "Some source ids do not exist" );
		        }
		        if( !bHasTarget ) {
		            throw new RuntimeException( "Some target ids do not exist" );
		        }

		        targetIds[ targetIdsCount ] = sourceId;
		        targetIdsCount++;

		        sourceIds[ sourceIdsCount ] = targetId;
		        sourceIdsCount++;

			}
                // The response is rebuilt from the HashMap, so the original record order is not
                // preserved.
                Iterator it = uniqueMap.entrySet().iterator();
                // All records are removed before the unique pairs are added back. Without this,
                // the repeats would stay alongside them.
                genericResponse.removeAllResponses();
                while(it.hasNext())
                {
                    Map.Entry pair = (Map.Entry)it.next();
                    genericResponse.addResponse((pair.getKey()) + "," + pair.getValue());
                }
                response=genericResponse;
    	}
    		super.setResponse( response );
    }

    /**
     * Method to check if the target with the specified id exists in the list
     *
     * @param id int
     * @return   boolean
     */
    private boolean hasTarget( int id )
    {
    	boolean bFound = false;
        for( int i=0; i<targets.size(); i++ )
        {
        	Target tar = targets.get( i );
        	// Matches on the target index, which is the id used in the response records.
        	if( tar.getTargetIndex() == id )
        	{
        		bFound = true;
                break; //found target id
            }
        }
        return bFound;
    }

    /**
     * Method to check if the source with the specified id exists in the list
     *
     * @param id int
     * @return   boolean
     */
    private boolean hasSource( int id )
    {
    	boolean bFound = false;
    	for( int i=0; i<sources.size(); i++ )
        {
        	Source source = sources.get( i );
        	if( source.getSourceId() == id )
        	{
        		bFound = true;
        		break; //found source id
            }
        }
        return bFound;
    }

    /**
     * Returns the response pane for this handler, creating the glass pane
     * if it does not exist yet.
     *
     * @return ItemDrawPanel
     */
    public ItemDrawPanel getRespPane()
    {
    	boolean bIsInteractive = false;

    	if( getItemInfoData() != null )
    		if( getItemInfoData().isbInteractive() )
    			bIsInteractive = true;

    	ItemRespAreaDraw respAreaDraw = null;

    	if( bIsInteractive )
    	{
    		respAreaDraw = new InteractiveWithResponseDraw( this );
    	}
    	else
    		respAreaDraw = new ItemDragDropRespDraw( this );

    	setRespAreaDraw( respAreaDraw );

        // The glass pane is created once and reused by later calls, so drag state drawn on it
        // stays with this handler.
        if( getGlassPane() == null )
            setGlassPane( new DragDropGlassPane() );

        return respAreaDraw;
    }

    public void clearResponses()
    {
        //intentionally empty: the response choices are kept for this handler
    }

    /**
     * Method that is called to return the response pane instance
     * when scoring.
     *
     * @param isScoring boolean
     * @return ItemDrawPanel
     */
    public ItemDrawPanel getRespPane( boolean isScoring )
    {
        return null;
    }

    /**
     * This method is called when a user-selection makes a new response
     */
    public void userResponseChanged( Object data, String partid,int classifier)
    {
        // data must be an int array: [sourceId, targetId], optionally followed by a flag and a
        // drop point x, y.
        int responseCoordinates[] = (int[]) data;
        int flag=0;//This flag will be used to override isTargetReused flag
        int sourceId = responseCoordinates[0];
        int targetId = responseCoordinates[1];
        GenericItemResponse candidate = (GenericItemResponse) getCandidateResponse();
        // Looks up the record whose right value is the dragged source, which gives its current
        // placement or -1 if it is not placed.
        int targetInd = candidate.getResponseIndexWithRightValue( String.valueOf( sourceId ) );
        // Stored in a static field, so the value is shared by every handler instance.
        currentTargetStatus = targetInd;
        //if item is a match list : n-n response choices : we need to compute each time from scratch
        if ((isMatchItem)&&(partRespClass==1))
            candidate.removeAllResponses();

        // Default path: each source sits on at most one target. Any old pairing is removed before
        // the new one is added.
        if (!isMatchItem && !isTargetReused )
        {
            if( targetInd != - 1 )
                candidate.removeResponse( targetInd );

            // A targetId of 0 means the source was dropped outside any target. The old pairing is
            // removed and nothing is added.
            if( targetId != 0 )
                candidate.addResponse( String.valueOf( targetId ) + "," + String.valueOf( sourceId ) );

            setCandidateResponse( candidate );

            notifySetListeners(candidate);
        }
        else
        {
           // A third element of 1 marks a fresh drop onto a target. This routes removal through
           // the drop rectangle instead of the source id.
           if (responseCoordinates.length>2) //this flag is sent to confirm when fresh dropping of target is being made
                flag=responseCoordinates[2];
            //if responseClass is SC, we jst need one response in DndResponse, so remove k existing responses
            if (partRespClass==1)
            {
                // Response class 1 keeps only one pairing, so every existing record is cleared
                // before the new one is added.
                candidate.removeAllResponses();
            }
            else
            {
                if( targetInd != - 1 )
                    {
                        if (flag==1)//Means fresh dropping of target is being made
                        {
                        removeResponsesInRect(responseCoordinates,candidate);
                        }
                        else
                        {
                            // When targets may be reused, the earlier pairing of this source is
                            // kept, so one source can hold several targets.
                            if (!isTargetReused)
                               {
                                int ind=candidate.getResponseIndexWithRightValue( String.valueOf( responseCoordinates[0] ));
                                candidate.removeResponse( ind );
                               }
                        }
                     }
            }
            //add if the element is not already the part of the array
                if( targetId !=  0 &&
                !candidate.getAllResponses().contains( String.valueOf( targetId ) + "," + String.valueOf( sourceId ) ))
                candidate.addResponseAtBeginning( String.valueOf( targetId ) + "," + String.valueOf( sourceId ) );

            // allResponses is static and mirrors the last candidate updated by any handler
            // instance.
            allResponses=candidate.getAllResponses();
            setCandidateResponse( candidate );

            notifySetListeners(candidate);
        }
    }

    /**
     * Returns the response pane for the specified part id
     *
     * @param partid (String)
     *
     * @return ItemDrawPanel
     */
    public ItemDrawPanel getRespPane(String partid)
    {
        ItemDragDropRespDraw respAreaDraw = new ItemDragDropRespDraw( this,partid);

        this.partId=partid;

        setRespAreaDraw( respAreaDraw );

        if( getGlassPane() == null )
            setGlassPane( new DragDropGlassPane() );

        return respAreaDraw;
    }

    /**
     * This method is called when a user-selection makes a new response
     */
    public void userResponseChanged( Object data)
    {
        // The auto-scroll offsets restart from their initial values on each drop, so the next drag
        // scrolls from the same place.
        scrollYOffset=180;
        scrollXOffset=100;

        int responseCoordinates[] = (int[]) data;
        int flag=0;//This flag will be used to override isTargetReused flag
        int sourceId = responseCoordinates[0];
        int targetId = responseCoordinates[1];

        GenericItemResponse candidate = (GenericItemResponse) getCandidateResponse();
        int targetInd = candidate.getResponseIndexWithRightValue( String.valueOf( sourceId ) );
        currentTargetStatus = targetInd;
        //if item is a match list : n-n response choices : we need to compute each time from scratch
        if ((isMatchItem)&&(getResponseClass()==1))
            candidate.removeAllResponses();

        if (!isMatchItem && !isTargetReused )
        {
            if( targetInd != - 1 )
                candidate.removeResponse( targetInd );

            if( targetId != 0 )
                candidate.addResponse( String.valueOf( targetId ) + "," + String.valueOf( sourceId ) );

            setCandidateResponse( candidate );

            notifySetListeners(candidate);
        }
        else
        {
           if (responseCoordinates.length>2)
                flag=responseCoordinates[2];
            //if responseClass is SC, we jst need one response in DndResponse, so remove k existing responses
            if (getResponseClass()==1) 
            {
                candidate.removeAllResponses();
            }
            else
            {
                if( targetInd != - 1 )
                    {
                        if (flag==1){
                        removeResponsesInRect(responseCoordinates,candidate);
                        }
                        else{
                            if (!isTargetReused)
                               {
                                int ind=candidate.getResponseIndexWithRightValue( String.valueOf( responseCoordinates[0] ));
                                candidate.removeResponse( ind );
                               }
                        }
                     }
            }
            //add if the element is not already the part of the array
                if( targetId !=  0 &&
                !candidate.getAllResponses().contains( String.valueOf( targetId ) + "," + String.valueOf( sourceId ) ))
                candidate.addResponseAtBeginning( String.valueOf( targetId ) + "," + String.valueOf( sourceId ) );

            allResponses=candidate.getAllResponses();
            setCandidateResponse( candidate );

            notifySetListeners(candidate);
        }
    }

    /**
     * Removes every record whose source rectangle strictly contains the drop point
     * (responseCoordinates[3], [4]).
     */
    private void removeResponsesInRect(int [] responseCoordinates,GenericItemResponse candidate)
    {
        // Indices 3 and 4 are read, so the array needs at least five elements whenever its length
        // is over 3.
        if (responseCoordinates.length>3) //i.e source cordinates in rectangle is known
        {
            HashMap map=getSourcePoints();
            Iterator it = map.keySet().iterator();
            // With no rectangles known, this falls back to removing the record for the dragged
            // source id.
            if (map.size()==0)
               candidate.removeResponse( candidate.getResponseIndexWithRightValue( String.valueOf( responseCoordinates[0] ) ));
            else
               {
                while(it.hasNext())
                {
                    String key = (String)it.next();
                    ArrayList<Point> points=(ArrayList<Point>) map.get(key);
                    // Each list must hold at least two points: the first is the top-left corner
                    // and the second the bottom-right.
                    Point p1=points.get(0);
                    Point p2=points.get(1);
                    // The bounds are strict, so a drop exactly on an edge removes nothing.
                    if ((responseCoordinates[3]>p1.x)&&(responseCoordinates[3]<p2.x)&&
                            (responseCoordinates[4]>p1.y)&&(responseCoordinates[4]<p2.y))
                    candidate.removeParticularResponse(key);
                }
            }
        }
    }

   /**
    * Method that returns the target instance associated with the specified
    * id.
    *
    * @param id int
    * @return Target
    */
   public Target getTarget( int id )
   {
       Target retTarg = null;
       for ( Target currentTarg : targets )
       {
           if ( currentTarg.getTargetIndex() == id ) {
               retTarg = currentTarg;
               break;
           }
       }
       return retTarg;
   }

   /**
    * Method that returns the source object associated with the specified
    * id.
    *
    * @param sourceId int
    * @return Source
    */
   public Source getSource( int sourceId )
   {
       Source retSource = null;
       for ( Source currentSource : sources )
       {
           if ( currentSource.getSourceId() == sourceId )
           {
               retSource = currentSource;
               break;
           }
       }
       return retSource;
   }

   /**
    * Method that returns the target object that currently holds the specified source.
    *
    * @param sourceId int
    * @return Target
    */
   public Target getTargetForSource( int sourceId )
   {
       Target retTarget = null;
       // Returns null when there is no candidate response, when the source is not placed, or when
       // the stored target id matches no target.
       if ( getCandidateResponse() != null ) 
       {
           int i = 0;
           // In records of the form "target,source", the left value returned here is the target
           // index.
           String targInd = ( (GenericItemResponse)
                              getCandidateResponse() ).getRightValue(
               String.valueOf( sourceId ) );
           if ( targInd != null ) {
               retTarget = getTarget( Integer.parseInt( targInd ) );
           }
       }
       return retTarget;
   }

   /**
    * Method that returns the source object that currently associated with the specified
    * target.
    *
    * @param targetId int
    * @return Source
    */
   public Source getSourceForTarget( int targetId )
   {
       Source retSource = null;
       if ( getCandidateResponse() != null ) 
       {
           int i = 0;
           String sourceInd = ( (GenericItemResponse) getCandidateResponse() ).getLeftValue(
                   String.valueOf( targetId ) );
           if ( sourceInd != null ) {
               retSource = getSource( Integer.parseInt( sourceInd ) );
           }
       }
       //refresh allResponses from the candidate response
       if ( getCandidateResponse() != null ) 
       {
           // Refreshes the shared static allResponses as a side effect of this lookup.
           allResponses=((GenericItemResponse) getCandidateResponse()).getAllResponses();
       }
       return retSource;
   }

   /**
    * Method that adds a new target to the target list. If a target with the
    * same index is being dragged, its container is replaced instead.
    *
    * @param curInd int
    * @param compElem JComponent
    * @param targetcontainer TargetContainer
    * @param offsetInd int
    * @param bCorrectOnReplace boolean
    * @param bResponseExists boolean
    */
   public void addTarget( int curInd, JComponent compElem,
           Target.TargetContainer targetcontainer, int offsetInd, boolean bCorrectOnReplace,
           boolean bResponseExists )
   {
       Target newTarget=null;

       Target tarExisting = getTarget( curInd );
       // A duplicate index is allowed only while that target is being dragged. In that case only
       // its container is swapped, and no second Target is added.
       if ( tarExisting != null )
       {
       	  if(! tarExisting.isDragging() )
       	  	throw new RuntimeException("Target " + 	curInd + " already exists"  );
       	  else
       	  	tarExisting.setContainer( targetcontainer );
       }
       else
       {
           // When a part id has been set by getRespPane(String), new targets carry it.
           if(partId==null)
           {
               newTarget = new Target(curInd, targetcontainer, compElem, offsetInd, bCorrectOnReplace,
                       bResponseExists, this);
           }
           else
            {
                newTarget=new Target(curInd, targetcontainer, compElem, offsetInd, bCorrectOnReplace,
                        bResponseExists, this,partId);
            }
           targets.add( newTarget );
           logger.info("Added target : *********************************" + targets.size());
       }
   }

   /**
    * Method that removes the specified target from the target list.
    *
    * @param curInd int
    */
   public void removeTarget( int curInd )
   {
       Target targetFnd = getTarget( curInd ); // find target
       if ( targetFnd != null )
       {
       		// A target that is being dragged is not removed, so the drag in progress keeps its
       		// target.
       		if( !targetFnd.isDragging() )
       		{
           	 	targetFnd.unregisterListeners(); // remove targets listeners
           	 	targets.removeElement( targetFnd ); // remove from vector
       		}
       }
   }

   /**
    * Method that returns the source list
    *
    * @return Vector
    */
   public Vector getSourceList()
   {
       return sources;
   }

   /**
    * Method that adds source to the source list
    *
    * @param curInd int
    * @param choiceCell JComponent
    * @param cellCont Source.SourceContainer
    */
   public void addSource( int curInd, JComponent choiceCell,
                             Source.SourceContainer cellCont )
   {
       Source sour = getSource( curInd );

       // Source ids must be unique. Adding an existing id throws instead of replacing it.
       if( sour != null )
            throw new RuntimeException("Source " + curInd + " already exists");

       Source newSource = new Source(curInd, this,
                cellCont, choiceCell);
       sources.add( newSource );
   }

   /**
    * Method that removes source from source list
    *
    * @param curInd int
    */
   public void removeSource( int curInd )
   {
       Source sour = getSource( curInd );
       if ( sour != null )
       {
           sour.unregister();
           sources.remove( sour );
       }
   }

   /**
    * Method that stores the source list draw and syncs the target list draw
    * with it.
    *
    * @param srcDraw SourceListDraw
    * @throws DisplayException
    */
   public void setSourceListDraw( SourceListDraw srcDraw )
           throws DisplayException
   {
       storeSourceListDraw( srcDraw );
       // Syncing needs both draws. If the target draw arrives later, initTargetListDraw does the
       // sync from the other side.
       if ( targetListDraw != null && srcDraw != null )
           targetListDraw.syncWithTable( srcDraw );
       notifySetListeners( getCurrentResponse() );
   }

   /**
    * Method that stores the target list draw and syncs it with the
    * source list draw, if there is one.
    * @param targDraw TableGridDraw
    * @throws DisplayException
    */
   void initTargetListDraw( TableGridDraw targDraw )
           throws DisplayException
   {
       setTargetListDraw( targDraw );
       if ( getSourceListDraw() != null )
           targDraw.syncWithTable( getSourceListDraw() );
   }

   /**
    * Method to return the target list
    *
    * @return Vector
    */
   public Vector getTargetList()
   {
       return targets;
   }

   /**
    * Method to get the glass pane drawn on the root pane
    * @return DragDropGlassPane
    */
   DragDropGlassPane getGlassPane()
   {
       return glassPane;
   }

   /**
    * Method to set the glass pane drawn on the root pane
    * @param glass DragDropGlassPane
    */
   void setGlassPane( DragDropGlassPane glass )
   {
       glassPane = glass;
   }

   void setScrollIndex( int scroll )
   {
       scrollIndex = scroll;
   }

   /**
    * Method that returns the stored source list draw.
    *
    * @return TableGridChoiceDraw
    */
   TableGridChoiceDraw getSourceListDraw()
   {
       return sourceListDraw;
   }

   /**
    * Stores the source list draw
    * @param srcDraw SourceListDraw
    */
   void storeSourceListDraw( SourceListDraw srcDraw )
   {
       sourceListDraw = srcDraw;
   }

   /**
    * Method that set the targetDraw tables instance in
    * the responseHandler class
    * @param targDraw TableGridDraw
    */
   void setTargetListDraw( TableGridDraw targDraw )
   {
       targetListDraw = targDraw;
   }

   /**
    * Method to get the target that lies under the specified point
    *
    * @param p Point
    * @param jComponent JComponent
    * @return Target
    */
   Target getTargetAt( Point p, JComponent jComponent )
   {
       Vector targets = getTargetList();
       for ( int i = 0; i < targets.size(); i++ )
       {
           Target tempTarget = (Target) targets.get( i );
           // The point is converted into each target's own coordinates before the hit test.
           // Targets are tried in list order and the first hit wins.
           Point point = SwingUtilities.convertPoint( jComponent, p,
                   tempTarget.getComponent() );
           if ( tempTarget.hitTest( point ) ) {
               return tempTarget;
           }
       }
       return null;
   }

   /**
    * Method to delegate the mouse hover point to targets so that they
    * can all update their drawing based on the point.
    *
    * @param p Point
    * @param jComponent JComponent
    * @param sourceFrom Source
    */
   public void dragSourceToTargets( Point p, JComponent jComponent, Source sourceFrom )
   {
       Vector targets = getTargetList();
       Target  temp;

       // Every highlight is cleared first, so at most one target is highlighted after this call.
       int tarLen = targets.size();
       for ( int i = 0; i < tarLen; i++ )
       {
           temp = (Target) targets.elementAt( i );
           temp.setHighlighted( false );
       }

       Point point = SwingUtilities.convertPoint( jComponent, p, getGlassPane() );
       setHotTarget( getTargetAt( p, jComponent ) );

       // Over a target, the dragged cell snaps to the target's start point and the top-left offset
       // is reset to 0,0. Otherwise it follows the mouse at the offset captured at drag start.
       if( getHotTarget() != null )
       {
           getHotTarget().setHighlighted( true );

           // Requires a hot source, so initGlassPane must have run before dragging.
           BaseCell  sourceCell = (BaseCell) getHotSource().getContainer();
           Target hotTarget = getHotTarget();

           // point of the target component that the source component should be displayed at
           Point startPoint = hotTarget.getContainer().getTargetStartPoint( sourceCell );

           // convert the start point from the target component to the glass pane
           point = SwingUtilities.convertPoint( hotTarget.getComponent(), startPoint, getGlassPane() );
           getGlassPane().setTopLeft( 0, 0 );
       }
       else
           getGlassPane().setTopLeft( glassOffset.x, glassOffset.y );

       getGlassPane().setCursor( DragSource.DefaultCopyDrop );

       getGlassPane().setPoint( point );
       // Auto-scroll starts when the mouse passes 600 minus the component's y in height, or 1000
       // minus its x in width. Vertical scrolling takes precedence.
       int yVal=600-jComponent.getBounds().y;

       int xVal=10-jComponent.getBounds().y;

       int x=1000-jComponent.getBounds().x;

       if(p.y>yVal)
       {
           try {
               Rectangle rect = new Rectangle(0, scrollYOffset, jComponent.getWidth(), jComponent.getHeight());
               // Each drag event moves the scroll window 5 pixels further: down from 180, or left
               // from 100. For example, three events below the threshold scroll to 180, 185 and
               // 190.
               scrollYOffset+=5;
               ((PaneManager)((BaseRespHandler)this).getRespAreaDraw().getParentDrawArea().getRootDrawArea()).getPanes()[0]
                       .scrollRectToVisible(rect,true);
           }
           catch(Exception e){}
       }
       else if(p.x>x)
       {
           try {
               Rectangle rect = new Rectangle(scrollXOffset, 0, jComponent.getWidth(), jComponent.getHeight());
               scrollXOffset-=5;
               ((PaneManager)((BaseRespHandler)this).getRespAreaDraw().getParentDrawArea().getRootDrawArea()).getPanes()[0]
                       .scrollRectToVisible(rect,false);
           }
           catch(Exception e){}
       }

       getGlassPane().repaint();
   }

   // Free the glass pane, free the source, set the root pane drawing back to the previous display
   public void restoreGlassPane( JRootPane rootPane )
   {
       // Undoes initGlassPane in reverse order: the drawn source is cleared and the glass pane
       // hidden before the previous one is put back on the root pane.
       getGlassPane().setSource( null ); //free the drawable source
       getGlassPane().setVisible( false );
       rootPane.setGlassPane( getPrevGlassPane() );
       // The hot source and hot target are cleared last, so the next drag starts without a stale
       // source or highlight.
       if ( hotSource != null )    {
           ( (SourceCell) hotSource.getContainer() ).setForceDraw( false );
           setHotSource( null );
       }
       if( getHotTarget() != null )
           getHotTarget().setHighlighted( false );
       setHotTarget( null );
   }

   /**
    * Method to initite the glass pane when the source drag starts.
    * The source object is drawn on the glass pane at the mouse position.
    *
    * @param p Point
    * @param jComponent JComponent
    * @param sourceFrom Source
    * @param position Point
    */
   public void initGlassPane( Point p, JComponent jComponent, Source sourceFrom, Point position )
   {
       // The previous glass pane must be saved before it is replaced, so restoreGlassPane can put
       // it back.
       setPrevGlassPane( jComponent.getRootPane().getGlassPane() ); //remember the previous glass pane, we will put it back
       jComponent.getRootPane().setGlassPane( getGlassPane() ); //put in our drag/drop glass pane

       getGlassPane().setVisible(true);

       // glassOffset is the cell's top-left corner relative to the mouse. A press at 40,20 on a
       // cell at 30,10 gives -10,-10, so the cell keeps its grab point while it moves.
       Point glassPosition = SwingUtilities.convertPoint( jComponent, p, getGlassPane() );
       Point startPoint = SwingUtilities.convertPoint( jComponent, position, getGlassPane() );
       startPoint.translate( -glassPosition.x, -glassPosition.y );
       glassOffset.x = startPoint.x;
       glassOffset.y = startPoint.y;
       getGlassPane().setTopLeft( glassOffset.x, glassOffset.y );
       getGlassPane().setPoint( glassPosition );
       getGlassPane().setSource( (SourceCell) sourceFrom.getContainer() ); //set the drawable source
       getGlassPane().setCursor( DragSource.DefaultCopyDrop );

       // The forced-draw flag is reset in restoreGlassPane.
       setHotSource( sourceFrom );//set to fixed value
       ( (SourceCell) sourceFrom.getContainer() ).setForceDraw( true );
   }

            public void setIsOrderMatch(boolean val)
            {
                this.isOrderMatch=val;
            }

            public void setIsReusePermitted(boolean val)
            {
                this.reusePermitted=val;
            }

            public boolean getIsOrderMatch()
            {
                return this.isOrderMatch;
            }

            public boolean getReusePermitted()
            {
                return this.reusePermitted;
            }

            //setter method for isMatchItem
            public void setIsMatchItem(boolean val)
            {
                this.isMatchItem=val;
            }

            //setter method for Is reusedTarget permitted
            public void setIsTargetReused(boolean val)
            {
                this.isTargetReused=val;
            }
            
            public void setPartRespClass(int val)
            {
                this.partRespClass=val;
            }
            //getter method for Is reusedTarget permitted
            public boolean getIsTargetReused()
            {
                return this.isTargetReused;
            }

            public boolean isMatchItem() {
        return isMatchItem;
    }


            /**
             * The map is static, so setting it replaces the source rectangles for every handler
             * instance.
             */
            public void setSourcePoints(HashMap<String,ArrayList< Point>> sourcePointsMap)
            {
                DragDropRespHandler.sourcePoints=sourcePointsMap;
            }

            private HashMap getSourcePoints()
            {
                return DragDropRespHandler.sourcePoints;
            }

            private static final Logger logger = LoggerFactory.getLogger(DragDropRespHandler.class);
}
