package org.synorel.ibt.utilities.common.paramdata;

import java.io.Serializable;

/**
 *  ObjectIdData Class is for storing the object id and form.
 *  
 */
public class ObjectIdData implements Serializable
{
    private static final long serialVersionUID = 8768679374862349350L;

    private int tsoObjectId;
    private String form; 
    
    public ObjectIdData(int tsoObjectId, String form)
    {
        this.tsoObjectId = tsoObjectId;
        this.form = form;
    }

    /**
     * @return the objectId
     */
    public int getObjectId()
    {
        return tsoObjectId;
    }

    /**
     * Renders as "id / form", e.g. 42 and "A" give "42 / A".
     */
    public String toString()
    {
        return this.tsoObjectId + " / " + this.form;
    }
    
}
