/*
 * Models a country with a code, a name and a sorted list of states, built either from fields or
 * from a CSV line. Lists of countries sort by name ignoring case, with names containing United
 * States placed first. Equality and hashing both derive from the full printed form, states
 * included.
 */
package org.synorel.ibt.plugin.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.StringTokenizer;

import org.synorel.util.str.StringHelper;

public class Country implements Serializable, Comparable<Country> {
    private String countryName;
    private String countryCode;
    private ArrayList<State> stateList = new ArrayList<State>();

    public Country() {
    }

    public Country(String countryCode, String countryName) {
        this.countryCode = countryCode;
        this.countryName = countryName;
        if ( this.countryName == null ) throw new IllegalArgumentException( "Country name is null" );
        if ( this.countryCode == null ) throw new IllegalArgumentException( "Country code is null" );
    }

    /**
     * Takes the first two comma-separated tokens as code and name; any remainder is appended to
     * the name starting with its comma, so "US,United States,of America" gives the name "United
     * States,of America". A line with fewer than two tokens throws NoSuchElementException.
     */
    public Country(String line) {
        StringTokenizer stringTokenizer = new StringTokenizer( line, "," );
        countryCode = stringTokenizer.nextToken();
        countryName = stringTokenizer.nextToken();
        if ( stringTokenizer.hasMoreTokens() ) countryName += stringTokenizer.nextToken( "" );
        if ( this.countryName == null ) throw new IllegalArgumentException( "Country name is null" );
        if ( this.countryCode == null ) throw new IllegalArgumentException( "Country code is null" );
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public ArrayList<State> getStateList() {
        return stateList;
    }

    /**
     * Re-sorts after each insertion using State's natural order, so the list stays ordered for
     * callers; setStateList installs a list as given, without sorting.
     */
    public void addStateToList(State state) {
        stateList.add( state );
        Collections.sort( stateList );
    }

    public void setStateList(ArrayList<State> stateList) {
        this.stateList = stateList;
    }

    public String toCsvLine() {
        return countryCode + "," + countryName;
    }

    /**
     * Linear scan by exact code that skips null entries; returns null for an empty or null list or
     * when nothing matches, and a null code throws NullPointerException once a non-null state is
     * reached.
     */
    public State findStateByCode(String stateCode) {
        if ( stateList == null || stateList.size() == 0 ) return null;
        for ( State state : stateList ) {
            if ( state != null ) {
                if ( stateCode.equals( state.getCode() ) ) {
                    return state;
                }

            }
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append( "\tcountryName = " ).append( countryName ).append( "\n" );
        sb.append( "\tcountryCode = " ).append( countryCode ).append( "\n" );
        sb.append( "\t" ).append( StringHelper.listToString( "stateList", stateList ) ).append( "\n" );
        return sb.toString();
    }

    public boolean equals(Object o) {
        return o instanceof Country && (o != null) && (o.toString().compareTo( toString() )) == 0;
    }

    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public int compareTo(Country country) {
        // A null argument sorts after this country.
        if ( country == null ) return -1;
        // Any name containing "United States" sorts before everything else; two such names sort
        // alphabetically between themselves.
        if(this.getCountryName().contains( "United States" ) && !country.getCountryName().contains( "United States" )){
            return -1;
        }
        if(country.getCountryName().contains( "United States" ) && !this.getCountryName().contains( "United States" )){
            return 1;
        }
        return this.getCountryName().compareToIgnoreCase( country.getCountryName() );
    }
}
