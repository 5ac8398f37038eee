/*
 * Represents a department as a code and a free-text description, read from or written to one CSV
 * line; instances sort by description ignoring case, while equality also takes the code into
 * account.
 */
package org.synorel.ibt.plugin.client;

import java.io.Serializable;
import java.util.StringTokenizer;

public class Department implements Serializable, Comparable<Department> {
    private String code;
    private String description;

    public Department(String line) {
        StringTokenizer stringTokenizer = new StringTokenizer( line, "," );
        code = stringTokenizer.nextToken();
        // Switching the delimiter set to empty returns the whole rest of the line starting at its
        // comma, which substring(1) removes, so "MATH,Math, Applied" yields the description "Math,
        // Applied"; a line with no second field throws NoSuchElementException.
        description = stringTokenizer.nextToken( "" ).substring( 1 );
        if ( this.code == null ) throw new IllegalArgumentException( "Department code is null" );
        if ( this.description == null ) throw new IllegalArgumentException( "Department description is null" );
    }

    /**
     * Unlike the line parser, this constructor accepts null values unchecked.
     */
    public Department(String code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String toCsvLine() {
        return code + "," + description;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append( "\tcode = " ).append( code ).append( "\n" );
        sb.append( "\tdescription = " ).append( description ).append( "\n" );
        return sb.toString();
    }

    public boolean equals(Object o) {
        return o instanceof Department && (o != null) && (o.toString().compareTo( toString() )) == 0;
    }

    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public int compareTo(Department other) {
        if ( other == null ) return -1;
        return getDescription().compareToIgnoreCase( other.getDescription() );
    }


}
