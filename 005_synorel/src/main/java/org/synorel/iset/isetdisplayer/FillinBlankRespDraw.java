package org.synorel.iset.isetdisplayer;

/**
 * <p>Title: FillinBlankRespDraw</p>
 *
 * <p>Description: Response area draw used for fill-in-the-blank items.</p>
 *
 */
public class FillinBlankRespDraw extends ItemRespAreaDraw{

    public FillinBlankRespDraw(BaseRespHandler resp){
        super(resp);
    }

    public FillinBlankRespDraw(int resptype) throws DisplayException{
        super(resptype);
    }

    public FillinBlankRespDraw(BaseRespHandler resp, String prompt){
        super(resp,prompt);
    }
}
