/*
 * Loads major field entries from a Cp1252 stream into a list sorted by description, with "DEFAULT:
 * " lines kept apart in file order. searchList filters the sorted list by a case-insensitive
 * substring of the description and can append the defaults after the matches. equals and hashCode
 * come from the toString text of both lists.
 */
package org.synorel.ibt.plugin.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MajorFieldList implements Serializable {

  private static final Logger logger = LoggerFactory.getLogger(MajorFieldList.class);

  private ArrayList<MajorField> fullList = new ArrayList<MajorField>();
  /**
   * Filled in file order and never sorted; searchList appends it unfiltered.
   */
  private ArrayList<MajorField> defaultMajors = new ArrayList<MajorField>();

  public MajorFieldList() {}

  public MajorFieldList(ArrayList<MajorField> defaultMajors) {
    // Stores the given list itself, so later changes to it by the caller show here.
    this.defaultMajors = defaultMajors;
  }

  public MajorFieldList(InputStream majorFieldStream) throws IOException {

    BufferedReader br = new BufferedReader(new InputStreamReader(majorFieldStream, "Cp1252"));

    logger.debug("Reading MajorFieldList string in format = Cp1252 to avoid bad characters");
    String firstLine = br.readLine();
    if (firstLine == null) {
      throw new IOException("Major field list stream is empty!");
    }
    // Every line, the first included, is decoded as Cp1252 by the reader.
    String line = firstLine;

    // Only the first line is checked for blankness. A later blank line is passed to
    // MajorField(String) and fails there.
    if(line.trim().length() == 0) {
      throw new IOException("Major field list stream is empty!");
    }

    MajorField major;
    while (line != null) {
      // Unlike the institution loader, every line is checked for the prefix, so defaults may
      // appear anywhere in the file.
      if (line.startsWith("DEFAULT: ")) {
        line = line.replaceFirst("DEFAULT: ", "");
        major = new MajorField(line);
        defaultMajors.add(major);
      } else {
        major = new MajorField(line);
        addMajorField(major);
      }

      line = br.readLine();
    }
    br.close();

    // Only fullList is sorted; addMajorField appends after this without re-sorting.
    Collections.sort(fullList);
  }

  public void addMajorField(MajorField major) {
    fullList.add(major);
  }

  public ArrayList<MajorField> getFullList() {
    return fullList;
  }

  /**
   * @return Returns the defaultMajors.
   */
  public ArrayList<MajorField> getDefaultMajors() {
    return defaultMajors;
  }

  /**
   * @param defaultMajors The defaultMajors to set.
   */
  public void setDefaultMajors(ArrayList<MajorField> defaultMajors) {
    this.defaultMajors = defaultMajors;
  }

  public String toString() {

    StringBuffer strBuff = new StringBuffer();

    strBuff.append("\t").append(StringHelper.listToString("defaultMajors", defaultMajors)).append(
        "\n");
    strBuff.append("\t").append(StringHelper.listToString("fullList", fullList)).append("\n");

    return strBuff.toString();
  }

  @Override
  public boolean equals(Object obj) {

    return obj instanceof MajorFieldList && obj != null && obj.toString().compareTo(toString()) == 0;
  }

  @Override
  public int hashCode() {

    return toString().hashCode();
  }

  /**
   * Search the current list for matches on the provided criteria and return the list of best matches
   * (sorted).
   */
  public ArrayList<MajorField> searchList(String nameCriteria, boolean includeDefault) {

    ArrayList<MajorField> resultsList = new ArrayList<MajorField>();

    String nameCriteriaLowerCase = null;
    // Requires a non-null criterion. It is lowercased but not trimmed, and an empty string matches
    // every entry, since every description contains it.
    nameCriteriaLowerCase = nameCriteria.toLowerCase();

    for (Iterator<MajorField> iter = fullList.iterator(); iter.hasNext();) {
      MajorField major = iter.next();

      if (major.getDescription().toLowerCase().contains((nameCriteriaLowerCase))) {
        resultsList.add(major);
      }
    }

    Collections.sort(resultsList);

    // Defaults are added after sorting, so they always follow the matches, in their stored order.
    if (includeDefault && defaultMajors != null) {
      for (Iterator<MajorField> iter = defaultMajors.iterator(); iter.hasNext();) {
        MajorField major = iter.next();
        resultsList.add(major);
      }
    }
    return resultsList;
  }
}
