package org.synorel.ibt.plugin.client;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * Utility class to hold data about a location.
 * 
 */
public class State implements Serializable, Comparable<State> {

  private String code;
  private String name;
  private String abbreviation;
  private String countryCode;

  /**
   * Constructs an object with default values.
   */
  public State() {

  }

  /**
   * Constructs an object using the given values.
   * 
   * @param code the state code
   * @param name the state name
   * @param abbreviation the state abbreviation
   */
  public State(String code, String name, String abbreviation) {
    // Fields are assigned before the null checks, but a failed check throws, so no instance
    // escapes with a null code, name or abbreviation.
    this.code = code;
    this.name = name;
    this.abbreviation = abbreviation;
    if (this.code == null) {
      throw new IllegalArgumentException("State code is null");
    }
    if (this.name == null) {
      throw new IllegalArgumentException("State name is null");
    }
    if (this.abbreviation == null) {
      throw new IllegalArgumentException("State abbreviation is null");
    }
  }

  /**
   * Constructs an object using the given values.
   * 
   * @param code the state code
   * @param name the state name
   * @param abbreviation the state abbreviation
   * @param countryCode the State's country code
   */
  public State(String code, String name, String abbreviation, String countryCode) {
    // Unlike the three-argument form, this one also rejects a null country code, while
    // setCountryCode later accepts null.
    this(code, name, abbreviation);
    this.countryCode = countryCode;
    if (this.countryCode == null) {
      throw new IllegalArgumentException("Country code is null");
    }

  }

  /**
   * Constructs an object by parsing a CSV line in the following format:
   * <state code>,<state name>,<abbreviation>,<country code>. Any value in the CSV line of "null"
   * will set the corresponding value to null. All four values must be present.
   * 
   * @param line the CSV line containing state data
   */
  public State(String line) {
    // StringTokenizer skips empty fields, so "a,,b,c" yields three tokens; a line with fewer than
    // four tokens makes nextToken throw NoSuchElementException. Tokens after the fourth are
    // ignored.
    StringTokenizer tok = new StringTokenizer(line, ",");
    code = parseValue(tok.nextToken());
    name = parseValue(tok.nextToken());
    abbreviation = parseValue(tok.nextToken());
    // A literal "null" country code is allowed and stays null, since only the first three fields
    // are checked.
    countryCode = parseValue(tok.nextToken());

    if (this.code == null) {
      throw new IllegalArgumentException("State code is null");
    }
    if (this.name == null) {
      throw new IllegalArgumentException("State name is null");
    }
    if (this.abbreviation == null) {
      throw new IllegalArgumentException("State abbreviation is null");
    }
  }

  private String parseValue(String rawValue) {
    String result = rawValue;
    // Only the exact lowercase text "null" maps to null; "NULL" and " null" stay as they are.
    if ("null".equals(rawValue)) {
      result = null;
    }
    return result;
  }

  /**
   * Get the State code.
   * 
   * @return the State code
   */
  public String getCode() {
    return code;
  }

  /**
   * Get the State name.
   * 
   * @return the State name
   */
  public String getName() {
    return name;
  }

  /**
   * Get the State abbreviation.
   * 
   * @return the State abbreviation
   */
  public String getAbbreviation() {
    return abbreviation;
  }

  /**
   * Get the State's country code.
   * 
   * @return the State's country code
   */
  public String getCountryCode() {
    return countryCode;
  }

  /**
   * Set the State's country code.
   * 
   * @param countryCode the State's country code
   */
  public void setCountryCode(String countryCode) {
    this.countryCode = countryCode;
  }

  /**
   * Return this state data as a line of CSV.
   * 
   * @return the State data formatted in a comma separated listing
   */
  public String toCsvLine() {
    StringBuilder result = new StringBuilder();
    // A null field is written as "null", which the CSV constructor reads back as null. Values
    // holding commas would break that round trip.
    result.append(code).append(",");
    result.append(name).append(",");
    result.append(abbreviation).append(",");
    result.append(countryCode);
    return result.toString();
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("\tcode = ").append(code).append("\n");
    sb.append("\tabbreviation = ").append(abbreviation).append("\n");
    sb.append("\tname = ").append(name).append("\n");
    sb.append("\tcountryCode = ").append(countryCode).append("\n");
    return sb.toString();
  }

  @Override
  public boolean equals(Object o) {
    // Equality compares the toString text, so it covers all four fields, each compared
    // case-sensitively.
    return ((o instanceof State) && o != null && o.toString().compareTo(toString()) == 0);
  }

  @Override
  public int hashCode() {
    // Kept consistent with equals by hashing the same string.
    return toString().hashCode();
  }

  @Override
  public int compareTo(State otherState) {
    int result = 1;

    if (otherState == null) {
      result = -1;
    } else {
      // Ordering uses the name alone, ignoring case, so two states with different codes but names
      // differing only in case compare as 0 while not being equal. A null argument sorts after
      // this one.
      result = this.getName().compareToIgnoreCase(otherState.getName());
    }

    return result;
  }
}
