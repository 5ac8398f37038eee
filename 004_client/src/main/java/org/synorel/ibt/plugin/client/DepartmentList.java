/*
 * Holds the departments offered for lookup plus a separate list of default departments. The stream
 * constructor fills both from text lines, routing lines prefixed with DEFAULT: to the defaults,
 * and toCsvFile writes the same layout back. searchList filters the full list by description and
 * can append the defaults after the matches.
 */
package org.synorel.ibt.plugin.client;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DepartmentList implements Serializable {

    private static final Logger logger = LoggerFactory.getLogger( DepartmentList.class );
    private ArrayList<Department> fullList = new ArrayList<Department>();
    private ArrayList<Department> defaultDepartments = new ArrayList<Department>();

    public DepartmentList() {

    }
    
    /**
     * Keeps the caller's list itself as the defaults; the full list starts empty.
     */
    public DepartmentList(ArrayList<Department> defaultList){

        this.defaultDepartments = defaultList;
    }

    /**
     * Reads lines until end of stream; an empty stream or a blank first line raises IOException,
     * while a later blank line reaches the Department parser and fails there with
     * NoSuchElementException.
     */
    public DepartmentList(InputStream is) throws IOException {

        BufferedReader br = new BufferedReader( new InputStreamReader( is, "Cp1252" ) );
        logger.info( "Reading DepartmentList string in format = Cp1252 to avoid bad characters" );
        String firstLine = br.readLine();
        if ( firstLine == null ) {
            throw new IOException( "Department list stream is empty!" );
        }
        // Every line, the first included, is decoded as Cp1252 by the reader.
        String line = firstLine;
        if ( line.trim().length() == 0 ) {
            throw new IOException( "Department list stream is empty!" );
        }

        while ( line != null ) {
            if ( line.startsWith( "DEFAULT: " ) ) {
                line = line.replaceFirst( "DEFAULT: ", "" );
                Department department = new Department( line );
                this.defaultDepartments.add( department );
            } else {
                Department department = new Department( line );
                addDepartment( department );
            }

            line = br.readLine();
        }
        br.close();

        // Only the full list is sorted, by description; defaults keep the order they had in the
        // stream.
        Collections.sort( fullList );
    }

    /**
     * Appends without sorting, so departments added through this method stay in insertion order.
     */
    public void addDepartment(Department department) {
        fullList.add( department );
    }

    public ArrayList<Department> getFullList() {
        return fullList;
    }

    public ArrayList<Department> getDefaultDepartments() {
        return defaultDepartments;
    }

    public void setDefaultDepartments(ArrayList<Department> defaultDepartments) {
        this.defaultDepartments = defaultDepartments;
    }

    public void addDefaultDepartment(Department department) {
        this.defaultDepartments.add( department );
    }

    /**
     * Defaults come first, each prefixed with DEFAULT: , then the full list, one department per
     * line ending in a newline, matching the layout the stream constructor reads.
     */
    public void toCsvFile(File outFile) throws IOException {

        FileWriter fileWriter = new FileWriter( outFile );
        for ( Department department : defaultDepartments ) {
            fileWriter.append( "DEFAULT: " );
            fileWriter.append( department.toCsvLine() );
            fileWriter.append( "\n" );
        }
        for ( Department department : fullList ) {
            fileWriter.append( department.toCsvLine() );
            fileWriter.append( "\n" );
        }
        fileWriter.close();
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append( "\t" ).append( StringHelper.listToString( "defaultDepartments", defaultDepartments ) ).append( "\n" );
        sb.append( "\t" ).append( StringHelper.listToString( "fullList", fullList ) ).append( "\n" );
        return sb.toString();
    }

    public boolean equals(Object o) {
        return o instanceof DepartmentList && (o != null) && (o.toString().compareTo( toString() )) == 0;
    }

    public int hashCode() {
        return toString().hashCode();
    }

    /**
     * Matches departments whose description contains the search text ignoring case, so bio finds
     * Biology and Microbiology; an empty string matches all and null throws NullPointerException.
     * Only the matches are sorted; defaults are appended afterwards in their own order and may
     * repeat a match.
     */
    public ArrayList<Department> searchList(String stringToSearch, boolean includeDefaultsInAutocomplete) {
        ArrayList<Department> result = new ArrayList<Department>();
        String stringToSearchLowerCase = stringToSearch.toLowerCase();
        for ( Department department : fullList ) {
            if ( department.getDescription().toLowerCase().contains( stringToSearchLowerCase ) ) {
                result.add( department );
            }
        }

        Collections.sort( result );

        if (includeDefaultsInAutocomplete && defaultDepartments != null) {
            for (Department defaultDepartment : defaultDepartments) {
                result.add( defaultDepartment );
            }
        }
        return result;
    }

}
