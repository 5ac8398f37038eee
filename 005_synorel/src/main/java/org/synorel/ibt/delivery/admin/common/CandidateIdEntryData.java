/*
 * Serializable triple of an ID type, its value and a country, set once in the constructor and
 * exposed only through getters. toString renders it on one bracketed line, e.g.
 * CandidateIdEntryData:[type=T;value=V;country=...], and prints null fields as the text null.
 */
package org.synorel.ibt.delivery.admin.common;

import java.io.Serializable;

public class CandidateIdEntryData implements Serializable {

    private String type;
    private String value;
    private CountryData country;

    private static final long serialVersionUID = -8314301894980720696L;

    public CandidateIdEntryData(String type, String value, CountryData country) {
        this.type = type;
        this.value = value;
        this.country = country;
    }

    public String getCandidateIdType() {
        return type;
    }

    public String getCandidateIdValue() {
        return value;
    }

    public CountryData getCandidateIdCountry() {
        return country;
    }

    public String toString() {

        StringBuffer buffer = new StringBuffer("CandidateIdEntryData:[");
        buffer.append("type=" + type);
        buffer.append(";value=" + value);
        buffer.append(";country=" + country);
        buffer.append("]");

        return buffer.toString();
    }

}
