/*
 * Serializable record linking one form to a related form within a package, program and test. The
 * relationship type is one of the three string constants. The creation time is kept as epoch
 * milliseconds. Identity for equals and hashCode rests only on formCode and relatedFormCode, so
 * records that differ in package, program, test, type or time still compare equal.
 */
package org.synorel.ibt.delivery.server.model.common;

import java.io.Serializable;
import java.sql.Timestamp;

public class FormRelationshipData implements Serializable
{
    /**
     * Stored as strings in relationshipType; setRelationshipType does not restrict values to these
     * three.
     */
    public static final String RELATIONSHIP_TYPE_CONTAIN    = "1";
    public static final String RELATIONSHIP_TYPE_EQUIVALENT = "2";
    public static final String RELATIONSHIP_TYPE_SIMILAR    = "3";

    private static final long serialVersionUID = -7523051868548778515L;

    private String pkgId;
    private String programCode;
    private String testCode;
    private String formCode;
    private String relatedFormCode;
    private String relationshipType;
    /**
     * Milliseconds since the epoch; 0 until set or when set from null.
     */
    private long createTime;

    public FormRelationshipData(String pkgId, String programCode, String testCode)
    {
        this.pkgId = pkgId;
        this.programCode = programCode;
        this.testCode = testCode;
    }

    public String getPkgId()
    {
        return this.pkgId;
    }

    public String getProgramCode()
    {
        return this.programCode;
    }

    public String getTestCode()
    {
        return this.testCode;
    }

    public String getFormCode()
    {
        return this.formCode;
    }

    public void setFormCode(String formCode)
    {
        this.formCode = formCode;
    }

    public String getRelatedFormCode()
    {
        return this.relatedFormCode;
    }

    public void setRelatedFormCode(String relatedFormCode)
    {
        this.relatedFormCode = relatedFormCode;
    }

    public String getRelationshipType()
    {
        return this.relationshipType;
    }

    public void setRelationshipType(String relationshipType)
    {
        this.relationshipType = relationshipType;
    }

    public long getCreateTime()
    {
        return this.createTime;
    }

    /**
     * Converts the Timestamp to milliseconds, and a null argument stores 0 rather than failing.
     */
    public void setCreateTime(Timestamp createTime)
    {
        if (createTime != null)
        {
            this.createTime = createTime.getTime();
        }
        else
        {
            this.createTime = 0L;
        }
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof FormRelationshipData))
        {
            return false;
        }

        FormRelationshipData frd = (FormRelationshipData)obj;

        // Both form codes must be set on both records before this is called, since they are
        // dereferenced directly.
        return (frd.getFormCode().equals(this.formCode) && frd.getRelatedFormCode().equals(this.relatedFormCode));
    }

    @Override
    public int hashCode()
    {
        // Combines the two code hashes bitwise, so pairs with the same codes give the same value,
        // as equals requires.
        return this.formCode.hashCode() & this.relatedFormCode.hashCode();
    }

    @Override
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("pkgId = ").append(this.pkgId).append("\n");
        buf.append("programCode = ").append(this.programCode).append("\n");
        buf.append("testCode = ").append(this.testCode).append("\n");
        buf.append("formCode = ").append(this.formCode).append("\n");
        buf.append("relatedFormCode = ").append(this.relatedFormCode).append("\n");
        buf.append("relationshipType = ").append(this.relationshipType).append("\n");
        // Rebuilds a Timestamp from the stored milliseconds, so an unset time prints as the epoch
        // instant.
        buf.append("createTime = ").append(new Timestamp(this.createTime));

        return buf.toString();
    }
}
