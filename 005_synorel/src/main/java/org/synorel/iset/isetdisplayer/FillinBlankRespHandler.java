/*
 * Collects fill-in-the-blank answers into one GenericItemResponse that has an entry per registered
 * set-response listener. Each edit arrives as an Object[] holding an Integer index and a String.
 * The handler pads the candidate response with empty entries up to the listener count, stores the
 * text at that index, and notifies response listeners and then set listeners. The panes it builds
 * are FillinBlankRespDraw instances, recorded through setRespAreaDraw.
 */
package org.synorel.iset.isetdisplayer;

import java.util.Vector;

import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.instructionset.ItemInfoData;

/**
 *
 * <p>Title: FillinBlankRespHandler</p>
 *
 * <p>Description: Response handler for fill-in-the-blank items; keeps one
 * response entry per registered set-response listener.</p>
 *
 */
public class FillinBlankRespHandler extends BaseRespHandler {

    public FillinBlankRespHandler(ItemInfoData iidata ){
        super(iidata);
    }

    public ItemDrawPanel getRespPane(){
        FillinBlankRespDraw respDraw=new FillinBlankRespDraw(this);
        this.setRespAreaDraw(respDraw);
        return respDraw;
    }

    public void userResponseChanged(Object respData){
        // Edits are dropped without any notification while the response is locked.
        if(isResponseLocked())
            return;
        Object[] arrData=(Object[])respData;
        int row=((Integer)arrData[0]).intValue();
        String rowStr=(String)arrData[1];
        Vector setListeners=super.getSetResponseListeners();
        GenericItemResponse cur=(GenericItemResponse)this.getCandidateResponse();
        int lstSize=setListeners.size();
        // Padding first gives setResponse a slot to write into: with three listeners and an empty
        // response, an empty entry is added for each index that is not yet valid, so
        // setResponse(1, "cat") then lands among existing entries.
        for(int i=0; i<lstSize; i++){
            if(!cur.isValidResponseIndex(i))
                cur.addResponse("");
        }
        cur.setResponse(row,rowStr);
        this.notifyResponseListeners(cur);
        this.notifySetListeners(cur);
    }

    public ItemDrawPanel getRespPane(boolean multiple_inputs){
        return null;
    }

    /**
     * @see BaseRespHandler#userResponseChanged(Object, String, int)
     **/
    public void userResponseChanged(Object respData,
                                    String URL,
                                    int row){
        if(isResponseLocked())
            return;
        // The URL and row arguments are not read here; the field index and text come from
        // respData, as in the one-argument variant.
        Object[] arrData=(Object[])respData;
        int field=((Integer)arrData[0]).intValue();
        String fieldVal=(String)arrData[1];
        Vector setListeners=super.getSetResponseListeners();
        GenericItemResponse cur=(GenericItemResponse)this.getCandidateResponse();
        int lstSize=setListeners.size();
        for(int i=0; i<lstSize; i++){
            if(!cur.isValidResponseIndex(i))
                cur.addResponse("");
        }
        cur.setResponse(field,fieldVal);
        this.notifyResponseListeners(cur);
        this.notifySetListeners(cur);
    }

    /**
     * @see BaseRespHandler#getRespPane(String)
     **/
    public ItemDrawPanel getRespPane(String URL){
        FillinBlankRespDraw respDraw=new FillinBlankRespDraw(this,URL);
        this.setRespAreaDraw(respDraw);
        return respDraw;
    }

    /**
     * @see BaseRespHandler#clearResponses()
     **/
    public void clearResponses(){
        Vector setListeners=super.getSetResponseListeners();
        // A new empty response replaces the candidate one and is padded to the listener count so
        // each listener gets an entry; only set listeners are told, not response listeners.
        GenericItemResponse cur=new GenericItemResponse(this.getItemInfoData().getResponseClass(),this.getItemInfoData().getResponseType(),false);
        int lstSize=setListeners.size();
        for(int i=0; i<lstSize; i++){
            if(!cur.isValidResponseIndex(i))
                cur.addResponse("");
        }
        this.notifySetListeners(cur);
    }

}
