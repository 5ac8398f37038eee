/*
 * Identifies a component by package id and component id, for use as a hash key. Two keys are equal
 * when both ids match. Their hash comes from the toString text, which holds both ids, so equal
 * keys always hash alike.
 */
package org.synorel.ibt.delivery.server.model.common;

import java.io.Serializable;

public class ComponentKey implements Serializable
{
    private static final long serialVersionUID = 1116175665090290352L;

    private String pkgId;
    private String compId;

    public ComponentKey(String pkgId, String compId)
    {
        this.pkgId = pkgId;
        this.compId = compId;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof ComponentKey))
        {
            return false;
        }

        ComponentKey key = (ComponentKey)obj;

        return (this.pkgId.equals(key.getPkgId())) && (this.compId.equals(key.getCompId()));
    }

    public String getCompId()
    {
        return this.compId;
    }

    public String getPkgId()
    {
        return this.pkgId;
    }

    @Override
    public int hashCode()
    {
        // For example, "P1" and "C7" hash the string "ComponentKey: P1, C7".
        return this.toString().hashCode();
    }

    /**
     * Changing either id changes the hash, so a key must not be changed while it sits in a
     * hash-based map.
     */
    public void setCompId(String compId)
    {
        this.compId = compId;
    }

    public void setPkgId(String pkgId)
    {
        this.pkgId = pkgId;
    }

    @Override
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("ComponentKey: ").append(this.pkgId).append(", ").append(this.compId);
        return buf.toString();
    }
}
