/*
 * Collects InstitutionResponse entries in insertion order; equality and hashing derive from the
 * printed list, so two responses match only when their entries print identically in the same
 * order.
 */
package org.synorel.ibt.plugin.client;

import java.io.Serializable;
import java.util.ArrayList;

import org.synorel.util.str.StringHelper;

public class DesignatedInstitutionResponse implements Serializable {

    private ArrayList<InstitutionResponse> diList = new ArrayList<InstitutionResponse>();

    public DesignatedInstitutionResponse() {
        super();
    }

    public void addInstitution(InstitutionResponse institutionResponse) {
        diList.add( institutionResponse );
    }

    /**
     * Returns the live list, so changes made through it alter this response.
     */
    public ArrayList<InstitutionResponse> getDiList() {
        return diList;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append( "\t" ).append( StringHelper.listToString( "diList", diList ) ).append( "\n" );
        return sb.toString();
    }

    public boolean equals(Object o) {
        return o instanceof DesignatedInstitutionResponse && (o != null) && (o.toString().compareTo( toString() )) == 0;
    }

    public int hashCode() {
        return toString().hashCode();
    }
}
