/*
 * Builds the data object for a video-capture response item from an item node and a style node. The
 * constructor requires an itemvideoresponsemodel tag in the styles and wraps it in an
 * AudioResponseModel. It then reads the CBT flag, the required resource, an optional stimulus
 * paragraph and optional preparation and follow-up directions from the item node. Last, it adds
 * the time labels and the timer applet that the model asks for. The two node cursors are saved and
 * restored around each search, so every step starts from the same element.
 */
package org.synorel.iset.isetbuilder.xmlbuilder;

import java.util.Vector;

public class VideoCaptureData extends XmlInstructionBase{
    private String requiredResource;
    /**
     * Defaults to true; updateData clears it only when attribute 2111 carries value type 2391, so
     * a missing attribute or any other value keeps it true.
     */
    private boolean profileCBT = true;
    private ParagraphData stimulusReplacement;
    private DirectionData prePrepDirection;
    private DirectionData postPrepDirection;
    
    public VideoCaptureData(XmlInstructionBase instructionBase, ItemNode nodes, ItemNode styleNodes)
                           throws Exception{
        setParent(instructionBase);
        setInstructionTask(1183);
        // The style cursor is saved before the search for the response-model tag and restored
        // afterwards, so updateData gets styleNodes at its starting position; a missing tag throws
        // before any item data is read.
        styleNodes.pushState();
        if(styleNodes.setCurrentTag("itemvideoresponsemodel")){
            setInstructModel(new AudioResponseModel(styleNodes));
        }else{
            throw new Exception("Required Tag: <itemvideoresponsemodel> not found");
        }
        styleNodes.popState();
        updateData(nodes, styleNodes);
        setIsMultiMedia(true);
        // Runs after the model has been set, because the labels and the timer applet are built
        // from that model.
        addLabels();
        
    }
    

    
    public void updateData(ItemNode nodes, ItemNode styleNodes)
            throws Exception{
        nodes.setItemAttrib();
        for(ItemAttribute itemAttribute = nodes.getFirstAttribute(); itemAttribute != null; itemAttribute = nodes.getNextAttribute())
        switch(itemAttribute.getTagType()){
            default:
                break;
            // CBT profile flag
            case 2111:
                // Value types other than 2390 and 2391 fall through and leave the current flag
                // unchanged.
                switch(itemAttribute.getValueTagType()){
                
                case 2390:
                    profileCBT = true;
                    break;
                case 2391:
                    profileCBT = false;
                    break;
                }
                break;
                
        }
    
        // The child walk moves the cursor, and popping it puts nodes back on this element, so both
        // direction searches below start from the same place.
        nodes.pushState();
        
        for(boolean child = nodes.setToChild(); child; child = nodes.setToNext())
            switch(nodes.getTagType()){
            case 2112:
                // If several 2112 children appear, each overwrites the last, so the final one
                // wins.
                requiredResource = nodes.getNodeValue();
                break;
            case 2290: 
                // The paragraph gets this object as its parent; a later 2290 child replaces an
                // earlier one.
                stimulusReplacement = new ParagraphData(this, nodes, styleNodes); 
                break;
            default:
                break;

            }
        nodes.popState();
        prePrepDirection = parsePrePrepDirection(nodes, styleNodes);
        postPrepDirection = parsePostPrepDirection(nodes, styleNodes);
    
    
    
    }
    
    public String getRequiredResource() {
        return requiredResource;
    }



    public boolean isProfileCBT() {
        return profileCBT;
    }



    /**
     * Clears the field, then looks for preparation_direction under a saved cursor; it returns null
     * when the tag is absent, and the caller stores the returned value into the same field again.
     */
    DirectionData parsePrePrepDirection(ItemNode nodes, ItemNode styleNodes) throws Exception{
        prePrepDirection = null;
        nodes.pushState();

        if(nodes.setCurrentTag("preparation_direction")){
            prePrepDirection = new DirectionData(this, nodes, styleNodes);

        }
        nodes.popState();
        return prePrepDirection;
    }
    
    /**
     * Works like parsePrePrepDirection but for the preparation_follow-up tag.
     */
    DirectionData parsePostPrepDirection(ItemNode nodes, ItemNode styleNodes) throws Exception{
        postPrepDirection = null;
        nodes.pushState();

        if(nodes.setCurrentTag("preparation_follow-up")){
            postPrepDirection = new DirectionData(this, nodes, styleNodes);
        }
        nodes.popState();

        return postPrepDirection;
    }

    /**
     * Adds one TimeLabel per time-label model in list order, then a TimerAppletData if the model
     * allows it, so the timer comes after all labels; the casts rely on the constructor having set
     * an AudioResponseModel.
     */
    public void addLabels() throws Exception {
        if(getInstructModel() != null){
    
            Vector<TimeLabelModel> timeLabels = ((AudioResponseModel) getInstructModel()).getTimeLableModels();
            if (timeLabels != null) {
                for (int i = 0 ; i < timeLabels.size(); i++) {
                    addItemData(new TimeLabel(this, timeLabels.get(i), (AudioResponseModel) getInstructModel()));
               }
           }
           if (((AudioResponseModel) getInstructModel()).canDisplayTimerApplet()) {
               addItemData(new TimerAppletData(this, (AudioResponseModel) getInstructModel()));
           }
        }
     }

    /**
     * Replaces the paragraph and, when it is non-null, reparents it to parentData, which need not
     * be this object; passing null clears it.
     */
    public void setStimulusReplacement(XmlInstructionBase parentData, ParagraphData stimulusReplacement) {
        this.stimulusReplacement = stimulusReplacement;
        if(this.stimulusReplacement != null) {
            this.stimulusReplacement.setParent(parentData);
        }
    }
    
    public ParagraphData getStimulusReplacement() {
        return stimulusReplacement;
    }



    public boolean hasPrePrepDirection() {
        return prePrepDirection != null;
    }
    

    
    public boolean hasPostPrepDirection() {
        return postPrepDirection != null;
    }

    public XmlInstructionBase getPrePrepDirection() {
        return prePrepDirection;
    }




    
    
    public XmlInstructionBase getPostPrepDirection() {
        return postPrepDirection;
    }
    
}
