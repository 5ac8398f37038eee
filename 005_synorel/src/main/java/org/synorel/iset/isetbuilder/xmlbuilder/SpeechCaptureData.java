/*
 * Builds the data for an audio response item from its XML node and the model node. The constructor
 * requires an itemaudioresponsemodel tag and builds an AudioResponseModel from it. updateData then
 * reads the profile flag, a stimulus replacement paragraph, the required resource text and
 * optional pre- and post-preparation directions. Last, the item is marked multimedia and addLabels
 * adds time labels and a timer applet taken from the model, so the model must be set before that
 * call.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.util.Vector;

public class SpeechCaptureData extends XmlInstructionBase
{
    private String requiredResource = null;
    private boolean profileCBT = true;
    //paragraph replacing the stimulus
    private ParagraphData stimulusReplacement = null;
    private DirectionData prePrepDirection = null;
    private DirectionData postPrepDirection = null;  
    
    /**
     * Constructor
     */    
    public SpeechCaptureData(XmlInstructionBase parent,ItemNode itemNodeSpeechCapture, ItemNode itemNodeModel) throws Exception
    {
        setParent(parent);        
        setInstructionTask(1054);
       
        itemNodeModel.pushState();
        // A missing model tag aborts construction with an exception. On success the pushed state
        // is popped, so updateData sees the model node at its original position.
        if (!itemNodeModel.setCurrentTag("itemaudioresponsemodel"))
            throw new Exception("Required Tag: <itemaudioresponsemodel> not found");
        setInstructModel(new AudioResponseModel(itemNodeModel));
        itemNodeModel.popState();

        updateData(itemNodeSpeechCapture, itemNodeModel);

		setIsMultiMedia(true);
        
        addLabels();
    }
    
    public void updateData(ItemNode itemNodeSpeechCapture, ItemNode itemNodeModel) throws Exception
    {
        itemNodeSpeechCapture.setItemAttrib();
		ItemAttribute tempItemAttrib = itemNodeSpeechCapture.getFirstAttribute();
		
		while (tempItemAttrib != null)
		{
			switch(tempItemAttrib.getTagType())
			{
                // profileCBT starts true and only value tag 2391 turns it off; when no attribute
                // matches, the default stays.
                case 2111:
                    switch(tempItemAttrib.getValueTagType()){
                        case 2390:
                            profileCBT = true; break;
                        case 2391:
                            profileCBT = false; break;
                }
                default:
			}
            tempItemAttrib = itemNodeSpeechCapture.getNextAttribute();
		}

        itemNodeSpeechCapture.pushState();
        boolean hasNode = itemNodeSpeechCapture.setToChild();
        while(hasNode)
        {
            switch (itemNodeSpeechCapture.getTagType())
            {
                // If several such children appear, the last one wins for both the replacement
                // paragraph and the required resource.
                case 2290:
                    stimulusReplacement = new ParagraphData(this, itemNodeSpeechCapture, itemNodeModel);
                    break;
                case 2112:
                    requiredResource = itemNodeSpeechCapture.getNodeValue();   
                    break;
            }
        hasNode = itemNodeSpeechCapture.setToNext();
        }
        itemNodeSpeechCapture.popState();
        // The direction lookups run after popState, so each searches from the speech capture
        // node's starting position and restores that position itself.
        updatePrePrepDirection(itemNodeSpeechCapture, itemNodeModel);
        updatePostPrepDirection(itemNodeSpeechCapture, itemNodeModel);
    }

    public String getRequiredResource()
    {
        return requiredResource;
    }

    public boolean isProfileCBT() {
        return profileCBT;
    }

    /**
     * Sets up the SpeechCaptureData's pre-preparation directions
     * @param itemNodeSpeechCapture the speech capture node
     * @param itemNodeModel the model node
     * @return the pre-preparation directions, or null if there are none
     * @throws Exception
     */
    DirectionData updatePrePrepDirection(ItemNode itemNodeSpeechCapture, ItemNode itemNodeModel) throws Exception
    {
        // Cleared first so that a repeated update without a preparation_direction tag leaves no
        // stale direction behind; hasPrePrepDirection reports on this field.
        prePrepDirection = null;
        //Grab directions for Pre Prep state
        itemNodeSpeechCapture.pushState();
        if (itemNodeSpeechCapture.setCurrentTag("preparation_direction"))
        {
            prePrepDirection = new DirectionData(this, itemNodeSpeechCapture, itemNodeModel);
        }
        itemNodeSpeechCapture.popState();
        return prePrepDirection;

    }

    /**
     * Sets up the SpeechCaptureData's post-preparation directions
     * @param itemNodeSpeechCapture the speech capture node
     * @param itemNodeModel the model node
     * @return the post-preparation directions, or null if there are none
     * @throws Exception
     */
    DirectionData updatePostPrepDirection(ItemNode itemNodeSpeechCapture, ItemNode itemNodeModel) throws Exception
    {    
        // Same pattern for the preparation_follow-up tag, which hasPostPrepDirection then reports
        // on.
        postPrepDirection = null;
        //Grab directions for Post Prep state
        itemNodeSpeechCapture.pushState();
        if (itemNodeSpeechCapture.setCurrentTag("preparation_follow-up"))
        {
            postPrepDirection = new DirectionData(this, itemNodeSpeechCapture, itemNodeModel);
        }                    
        itemNodeSpeechCapture.popState();
        return postPrepDirection;
    }

    /**
     * Adds one TimeLabel per label model in the model's list order, then the timer applet if the
     * model allows it. With no model set, nothing is added.
     */
    public void addLabels() throws Exception
    {
        if(getInstructModel()!=null){                
            Vector labelList = ((AudioResponseModel) getInstructModel()).getTimeLableModels();
            if(labelList!=null){
                for(int i=0;i<labelList.size();i++){
                    addItemData(new TimeLabel(this, (TimeLabelModel)labelList.get(i), (AudioResponseModel)getInstructModel()));
                }           
            }
            //Add the timer applet only when the model allows it
            if(((AudioResponseModel) getInstructModel()).canDisplayTimerApplet()){
                addItemData(new TimerAppletData(this, (AudioResponseModel) getInstructModel()));
            }
        } 
    }

    /**
     * The given paragraph is reparented to parentData rather than to this object, and passing null
     * clears the replacement.
     */
    public void setStimulusReplacement(XmlInstructionBase parentData, ParagraphData stimulusReplacementParagraph)
    {
        stimulusReplacement = stimulusReplacementParagraph;
        if (stimulusReplacement!= null)
        {
            stimulusReplacement.setParent(parentData);
        }
    }

    public ParagraphData getStimulusReplacement()
    {
        return stimulusReplacement;
    }

    public boolean hasPrePrepDirection()
    {
        return prePrepDirection != null;
    }

    public boolean hasPostPrepDirection()
    {
        return postPrepDirection != null;
    }

    public XmlInstructionBase getPrePrepDirection() {
        return prePrepDirection;
    }

    public XmlInstructionBase getPostPrepDirection() {
        return postPrepDirection;
    }
  
}
