/*
 * Groups a doNotSend flag with a list of score recipients. The list starts empty and grows through
 * repeated addStandardRecipient calls, each wrapping an institution and its CompleteAddress in a
 * RecipientInfo.
 */
package org.synorel.ibt.delivery.admin.common.clep;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A data object to store ScoreRecipientInfo Information without dependency on the generated SOAP
 * web clients.
 */

public class CompleteScoreRecipientInfo implements Serializable
{
    private static final long serialVersionUID = -6428084817235776213L;
    private boolean doNotSend;
    /**
     * Created in the constructor, so it is never null. The getter returns this same list, and
     * changes made by callers alter this object.
     */
    private ArrayList<RecipientInfo> recipientList;

    public CompleteScoreRecipientInfo(boolean doNotSend)
    {
        super();
        this.doNotSend = doNotSend;
        this.recipientList = new ArrayList<RecipientInfo>();
    }

    /**
     * Takes institutionName first, while the RecipientInfo constructor takes customRecipient
     * first. There is no duplicate check, and doNotSend is not consulted.
     */
    public void addStandardRecipient(String institutionName, String institutionCode, boolean customRecipient,
                                     CompleteAddress address)
    {
        RecipientInfo recipient = new RecipientInfo(customRecipient, institutionName, institutionCode, address);
        recipientList.add(recipient);
    }

    public boolean getDoNotSend()
    {
        return doNotSend;
    }

    public ArrayList<RecipientInfo> getRecipientList()
    {
        return recipientList;
    }

    /**
     * A non-static inner class, so each instance holds a reference to its enclosing
     * CompleteScoreRecipientInfo. Serializing one recipient therefore also serializes the outer
     * object and its whole list.
     */
    public class RecipientInfo implements Serializable
    {
        private static final long serialVersionUID = 6877772337668848819L;
        private boolean customRecipient;
        private String institutionName;
        private String institutionCode;
        private CompleteAddress address;

        public RecipientInfo(boolean customRecipient, String institutionName, String institutionCode,
                             CompleteAddress address)
        {
            super();
            this.customRecipient = customRecipient;
            this.institutionName = institutionName;
            this.institutionCode = institutionCode;
            this.address = address;
        }

        public boolean isCustomRecipient()
        {
            return customRecipient;
        }

        public String getInstitutionName()
        {
            return institutionName;
        }

        public String getInstitutionCode()
        {
            return institutionCode;
        }

        public CompleteAddress getAddress()
        {
            return address;
        }
    }

}
