package org.synorel.iset.isetdisplayer;

import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.instructionset.ItemInfoData;

/**
 *
 * Title:        Fraction Entry Response Handler
 *
 * Description:  The fraction entry respones handler manages the response field
 * (two input fields and a fraction bar) and the client response object during
 * interaction with the item.
 *
 * <p>this respose handler attempt to deal with the numerator and denominator independantly,
 * but if the user selects these fields directly the user should be allowed to do this.
 *
 *
 */


public class FractionEntryRespHandler extends BaseRespHandler{

    /**
     * Constructs a new FractionEntryRespHandler with the passed ItemInfoData
     * @param iidata - the ItemInfoData to associate with this FractionEntryRespHandler
     */
    public FractionEntryRespHandler(ItemInfoData iidata ){
        super( iidata );
    }

    /**
     * Returns the DrawPane associated with this response handler
     * @return ItemDrawPanel - the response field draw
     */
    public ItemDrawPanel getRespPane(){
        return new NumericRespDraw(this);
    }

    /**
     * will be invoked when the user enters something in a response area.
     * Note that response area corresponds to a FractionEntryResponse draw objects will be
     * rendered by a NumericRespDraw object
     *
     * @param respData - an Object[], with index 0 being an Integer (0=numerator, 1=denominator, -1=signchange)
     * and index 1 being a String (the new value in that field
     * @see FractionEntryDraw#keyPressed
     */
    public void userResponseChanged(Object respData){
        if(isResponseLocked())
            return;

        // pull the existing fraction from the response, build the new fraction, and submit it
        GenericItemResponse cur=(GenericItemResponse)this.getCandidateResponse();
        String n="", d="";
        boolean sign = false;
        if( cur.isValidResponseIndex( 0 ) ){
            String frac = (cur.getResponse( 0 ));
            String[] vals = frac.split("/");
            if( vals.length > 0 ){
                if( vals[0].length() > 0 ){
                    if( vals[0].charAt(0)=='-' ){ sign = true; vals[0] = vals[0].substring(1); }
                    n = vals[0];
                }
            }
            if(vals.length > 1)
                d = vals[1];
        }

        Object[] arrData=(Object[])respData;
        int field=((Integer)arrData[0]).intValue();

        if(field == -1){
            // signChanged
            sign = !sign;
        }else if(field == 0){
            n=(String)arrData[1];
        }else if(field == 1){
            d=(String)arrData[1];
        }

        String frac_val="";
        if(sign)
            frac_val+="-";

        if(n.length() > 0 || d.length() > 0){
            frac_val += n+"/"+d;
        }
        cur.removeAllResponses();
        cur.addResponse( frac_val );

        this.notifyResponseListeners(cur);
        this.notifySetListeners(cur);
    }

    /**
     * @see BaseRespHandler#clearResponses
     **/
    public void clearResponses(){
        this.notifySetListeners( new GenericItemResponse( this.getItemInfoData().getResponseClass(), this.getItemInfoData().getResponseType(), false ) );
    }

    /**
     * @see BaseRespHandler#getRespPane(boolean)
     **/
    public ItemDrawPanel getRespPane(boolean multiple_inputs){
        return new NumericRespDraw(this);
    }

    /**
     * @see BaseRespHandler#userResponseChanged
     **/
    public void userResponseChanged(Object respData, String URL, int response_id){
        if(isResponseLocked())
            return;

        // pull the existing fraction from the response, build the new fraction, and submit it
        GenericItemResponse cur=(GenericItemResponse)this.getCandidateResponse();
        String n="", d="";
        boolean sign = false;
        if( cur.isValidResponseIndex( 0 ) ){
            String frac = (cur.getResponse( 0 ));
            String[] vals = frac.split("/");
            if( vals.length > 0 ){
                if( vals[0].length() > 0 ){
                    if( vals[0].charAt(0)=='-' ){ sign = true; vals[0] = vals[0].substring(1); }
                    n = vals[0];
                }
            }
            if(vals.length > 1)
                d = vals[1];
        }

        Object[] arrData=(Object[])respData;
        int field=((Integer)arrData[0]).intValue();

        if(field == -1){
            // signChanged
            sign = !sign;
        }else if(field == 0){
            n=(String)arrData[1];
        }else if(field == 1){
            d=(String)arrData[1];
        }

        String frac_val="";
        if(sign)
            frac_val+="-";

        if(n.length() > 0 || d.length() > 0){
            frac_val += n+"/"+d;
        }
        cur.removeAllResponses();
        cur.addResponse( frac_val );

        this.notifyResponseListeners(cur);
        this.notifySetListeners(cur);
    }

    /**
     * @see BaseRespHandler#getRespPane(String)
     **/
    public ItemDrawPanel getRespPane(String URL){
        return new NumericRespDraw(this,URL);
    }


}
