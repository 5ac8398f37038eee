/*
 * Models an institution with a code, name, type and optional country and state codes, convertible
 * to and from a five-field CSV line. The literal text null in a line stands for a missing value,
 * which toCsvLine produces for null fields. Sorting is by name ignoring case, while equality and
 * hashing compare all five fields through the printed form.
 */
package org.synorel.ibt.plugin.client;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;

public class Institution implements Serializable, Comparable<Institution> {
    private String code;
    private String name;
    private String countryCode;
    private String stateCode;
    private String type;

    public Institution() {
    }

    public Institution(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public Institution(String code, String name, String countryCode, String stateCode) {
        this( code, name );
        this.countryCode = countryCode;
        this.stateCode = stateCode;
    }

    public Institution(String code, String name, String countryCode, String stateCode, String type) {
        this( code, name );
        this.countryCode = countryCode;
        this.stateCode = stateCode;
        this.type = type;
    }

    /**
     * Fields are read in the order code, name, type, country, state, unlike the constructor
     * argument order; splitting with limit -1 keeps trailing empty fields, so
     * "C1,College,PUBLIC,US," gives an empty state code rather than a missing field. Fewer than
     * five fields throw NoSuchElementException, and extra fields are ignored.
     */
    public Institution(String csvLine) {
        Iterator<String> stringTokenizer = Arrays.asList( csvLine.split( ",", -1 ) ).iterator();
        code = parseNull( parseNull( stringTokenizer.next() ) );
        name = parseNull( stringTokenizer.next() );
        type = parseNull( stringTokenizer.next() );
        countryCode = parseNull( stringTokenizer.next() );
        stateCode = parseNull( stringTokenizer.next() );
        // Code, name and type must be present, so the text null for any of them is rejected, while
        // country and state may be null.
        if ( this.code == null ) throw new IllegalArgumentException( "Institution code is null" );
        if ( this.name == null ) throw new IllegalArgumentException( "Institution name is null" );
        if ( this.type == null ) throw new IllegalArgumentException( "Institution type is null" );
    }

    // maps the literal text "null" written by toCsvLine back to a null value
    private String parseNull(String value) {
        if ( "null".equals(value) ) {
            return null;
        }
        return value;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStateCode() {
        return stateCode;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * String concatenation writes null fields as the text null, which the CSV constructor turns
     * back into null.
     */
    public String toCsvLine() {
        return code + "," + name + "," + type + "," + countryCode + "," + stateCode;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append( "\tcode = " ).append( code ).append( "\n" );
        sb.append( "\tname = " ).append( name ).append( "\n" );
        sb.append( "\tcountryCode = " ).append( countryCode ).append( "\n" );
        sb.append( "\tstateCode = " ).append( stateCode ).append( "\n" );
        sb.append( "\ttype = " ).append( type ).append( "\n" );
        return sb.toString();
    }

    public boolean equals(Object o) {
        return o instanceof Institution && (o != null) && (o.toString().compareTo( toString() )) == 0;
    }

    public int hashCode() {
        return toString().hashCode();
    }

    /**
     * A null argument sorts after this one; a null name on either side throws
     * NullPointerException.
     */
    @Override
    public int compareTo(Institution other) {
        if ( other == null ) return -1;
        return getName().compareToIgnoreCase( other.getName() );
    }


}
