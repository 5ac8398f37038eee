/*
 * Builds a filtered, sorted list of institutions from a CSV byte stream, along with the countries
 * and states those institutions use, and answers searches over it. The constructor loads the state
 * and country master maps first. It then reads institution lines through readInstitutionLine,
 * which rewrites bytes listed in a resource next to this class as numeric entities before
 * decoding. Each kept institution pulls its country from the master map into countryList, and
 * through that country its state. An optional leading "DEFAULT: " line becomes defaultInstitution,
 * which searches can append and toCsvFile writes back first.
 */
package org.synorel.ibt.plugin.client;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.synorel.util.str.StringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstitutionList implements Serializable {

  private static final Logger logger = LoggerFactory.getLogger(InstitutionList.class);

  /**
   * Institutions that passed the type filter. The list is sorted once the constructor ends, while
   * addInstitution appends without re-sorting.
   */
  private ArrayList<Institution> fullList = new ArrayList<>();
  /**
   * Kept apart from fullList, so searches never match it and only add it at the end when asked.
   */
  private Institution defaultInstitution;
  /**
   * Countries used by at least one kept institution, each held once and kept sorted by addCountry
   * and setCountryList.
   */
  private ArrayList<Country> countryList = new ArrayList<>();
  /**
   * Transient, and read only by the constructor, so it is null on a deserialized copy.
   */
  private transient InputStream institutionCsvStream;
  /**
   * Buffer for the line being assembled by readInstitutionLine; it is reset after every returned
   * line.
   */
  private transient ByteArrayOutputStream baos;
  private boolean addAttending;
  /**
   * Keyed by country code; a later row with the same code replaces the earlier one.
   */
  private HashMap<String, Country> countryMasterList;
  /**
   * Keyed by state code alone, across all countries, so a later row with the same code replaces
   * the earlier one.
   */
  private HashMap<String, State> statesMasterList;
  private int lineCount;
  /**
   * Byte values, read from specialChars.txt, that readInstitutionLine turns into "&#N;" entities.
   */
  private List<Integer> specialCharsList = new ArrayList<Integer>();

  public InstitutionList() {}

  public InstitutionList(Institution defaultInstitution) {
    this.defaultInstitution = defaultInstitution;
  }

  /**
   * Create an InstitutionList from the supplied stream representing the institution csv file and
   * the supplied streams representing the csv country and state files.
   */
  public InstitutionList(InputStream institutionStream, InputStream countryStream, InputStream stateStream, boolean addAttending)
      throws IOException {

    logger.info("InstitutionList constructor called....");

    // Must run before any institution line is read, since readInstitutionLine consults the list it
    // fills.
    loadSpecialChars();

    this.addAttending = addAttending;

    // Load the masterlists from streams passed into constructor
    Country country;
    String data = "";
    statesMasterList = new HashMap<String, State>();
    BufferedReader stateBufferedReader = new BufferedReader(new InputStreamReader(stateStream));

    // An empty state stream fails here, before the country stream is read at all.
    data = stateBufferedReader.readLine();
    if (data == null) {
      throw new IOException("State list stream is empty!");
    }

    while (data != null) {
      State state = new State(data);
      statesMasterList.put(state.getCode(), state);
      data = stateBufferedReader.readLine();
    }
    stateBufferedReader.close();

    countryMasterList = new HashMap<String, Country>();
    BufferedReader countryBufferedReader = new BufferedReader(new InputStreamReader(countryStream));

    data = countryBufferedReader.readLine();
    if (data == null) {
      throw new IOException("Country list stream is empty!");
    }

    while (data != null) {
      country = new Country(data);
      countryMasterList.put(country.getCountryCode(), country);
      data = countryBufferedReader.readLine();
    }
    countryBufferedReader.close();


    // Now load the List from the File stream
    this.institutionCsvStream = institutionStream;
    baos = new ByteArrayOutputStream();

    // States and countries are fully loaded before this point, because each institution line looks
    // them up.
    String line = readInstitutionLine();

    if (line == null) {
      throw new IOException("Institution list stream is empty!");
    }

    Institution list;
    // Only the first line is checked for the prefix; "DEFAULT: " on a later line is parsed as an
    // ordinary institution. The default is not type-filtered and is not added to fullList.
    if (line.startsWith("DEFAULT: ")) {
      line = line.replaceFirst("DEFAULT: ", "");
      defaultInstitution = new Institution(line);
      line = readInstitutionLine();
    }

    while (line != null) {
      list = new Institution(line);
      String typeOfInstitution = list.getType();
      // With addAttending the kept types are A and B, otherwise B, D and F. Matching ignores case,
      // so "b" is kept either way and "a" is dropped when addAttending is false. Rejected lines
      // also skip the country and state steps, so a country used only by them never reaches
      // countryList.
      if (addAttending) {
        /**
         * Only allow types A and B.
         */
        if (!("B".equalsIgnoreCase(typeOfInstitution)
            || "A".equalsIgnoreCase(typeOfInstitution))) {
          line = readInstitutionLine();
          continue;
        }
      } else {
        /**
         * Only allow B, D, and F. We don't want A
         */
        if (!("B".equalsIgnoreCase(typeOfInstitution) || "D".equalsIgnoreCase(typeOfInstitution)
            || "F".equalsIgnoreCase(typeOfInstitution))) {
          line = readInstitutionLine();
          continue;
        }
      }

      // A country is taken from the master map the first time it is seen, so countryList holds
      // each used country only once. A code missing from the master map yields null, which is
      // neither added nor used for states.
      country = findCountry(list.getCountryCode());
      if (country == null) {
        country = countryMasterList.get(list.getCountryCode());
        if (country != null) {
          addCountry(country);
        }
      }
      // A state code that is null, or the text "null" after trimming, adds no state.
      if (country != null && list.getStateCode() != null && !"null".equals(list.getStateCode().trim())) {
        // The state code has a value
        State state = country.findStateByCode(list.getStateCode().trim());
        if (state == null) {
          // This State has not been added to the list
          State stateFromMasterList = statesMasterList.get(list.getStateCode().trim());
          if (stateFromMasterList != null) {
            country.addStateToList(stateFromMasterList);
          }
        } // State not found on list
      } // END state exists
      fullList.add(list);

      line = readInstitutionLine();
    }
    baos.close();
    institutionCsvStream.close();

    // Sorting happens once, after filtering, by Institution's natural order.
    Collections.sort(fullList);
  }

  /**
   * Reads one byte at a time and returns the line without its trailing '\n'. Special bytes become
   * "&#N;", so a byte of 233 is returned as "&#233;". A final line with no newline is returned
   * as is; null is returned only when no bytes remain. A '\r' before the
   * newline is kept.
   */
  private String readInstitutionLine() throws IOException {
    int byteRead = 0;
    String entity = null;
    String line = "";
    while ((byteRead = institutionCsvStream.read()) != -1) {
      if (isSpecialChar(byteRead)) {
        logger.info("Special Char with Int value=[{}] found", byteRead);
        entity = "&#" + byteRead + ";";
        // The entity's bytes replace the original byte, so decoding never sees it. With 233
        // listed, the bytes 0x41 0xE9 become "A&#233;".
        baos.write(entity.getBytes(), 0, entity.length());
        logger.info("Byte O/P stream after special char inserted is = {}", baos.toString());
      } else {
        baos.write(byteRead);
      }
      // The newline has already been written to the buffer when this check runs, and the substring
      // below removes it.
      if (byteRead == (int) '\n') {
        // Decoded with the platform default charset.
        line = baos.toString();
        baos.reset();
        // Return all except the newline
        return line.substring(0, line.length() - 1);
      }
    }
    // Bytes left after the last newline form a final line.
    if (baos.size() > 0) {
      line = baos.toString();
      baos.reset();
      return line;
    }
    return null;
  }

  public void addInstitution(Institution institution) {
    fullList.add(institution);
  }

  public ArrayList<Institution> getFullList() {
    return fullList;
  }

  public Institution getDefaultInstitution() {
    return defaultInstitution;
  }

  /**
   * Re-sorts the whole list on every call, so callers always see countries in order.
   */
  public void addCountry(Country country) {
    countryList.add(country);
    Collections.sort(countryList);
  }

  public ArrayList<Country> getCountryList() {
    return countryList;
  }

  /**
   * Sorts the supplied list in place, so the caller's list is reordered too.
   */
  public void setCountryList(ArrayList<Country> countryList) {
    this.countryList = countryList;
    Collections.sort(this.countryList);
  }

  /**
   * Writes the default first, with the same "DEFAULT: " prefix the constructor looks for, then
   * every entry of fullList in its current order, each ended by "\n". Entities produced while
   * reading are written as the literal text "&#N;". FileWriter uses the platform default charset
   * and replaces any existing file.
   */
  public void toCsvFile(File file) throws IOException {
    FileWriter writer = new FileWriter(file);

    if (defaultInstitution != null) {
      writer.append("DEFAULT: ");
      writer.append(defaultInstitution.toCsvLine());
      writer.append("\n");
    }

    Institution l;
    for (Iterator<Institution> iter = fullList.iterator(); iter.hasNext();) {
      l = iter.next();
      writer.append(l.toCsvLine());
      writer.append("\n");
    }

    writer.close();
  }

  /**
   * Lists every field, including the transient stream and buffer; equals and hashCode are built on
   * this text.
   */
  public String toString() {

    StringBuffer strBuff = new StringBuffer();
    strBuff.append("\tdefaultInstitution = ").append(defaultInstitution).append("\n");
    strBuff.append("\tinstitutionCsvStream = ").append(institutionCsvStream).append("\n");
    strBuff.append("\tbaos = ").append(baos).append("\n");
    strBuff.append("\taddAttending = ").append(addAttending).append("\n");
    strBuff.append("\tcountryMasterList = ").append(countryMasterList).append("\n");
    strBuff.append("\tstatesMasterList = ").append(statesMasterList).append("\n");
    strBuff.append("\tlineCount = ").append(lineCount).append("\n");

    strBuff.append("\t").append(StringHelper.listToString("fullList", fullList)).append("\n");
    strBuff.append("\t").append(StringHelper.listToString("countryList", countryList)).append("\n");

    strBuff.append("\t").append(StringHelper.listToString("specialCharsList", specialCharsList))
        .append("\n");

    return strBuff.toString();
  }

  @Override
  public boolean equals(Object obj) {

    // Equality needs the whole toString output to match. The stream and buffer fields, the master
    // maps and lineCount all take part, and lists holding the same institutions in a different
    // order are not equal.
    return obj instanceof InstitutionList && obj != null && obj.toString().compareTo(toString()) == 0;
  }

  @Override
  public int hashCode() {

    return toString().hashCode();
  }

  /**
   * Search the current list for matches on the provided location criteria and return the list
   * of matches (sorted).
   */
  public ArrayList<Institution> searchByLocation(String countryCodeCriteria,
      String stateCodeCriteria, boolean includeDefault) {
    // Name and institution code are passed as null, so only the country and state criteria filter.
    return searchList(null, countryCodeCriteria, stateCodeCriteria, null, includeDefault);
  }

  /**
   * Search the current list for matches on the provided institution code and return the list
   * of matches (sorted).
   */
  public ArrayList<Institution> searchByInstCode(String codeCriteria, boolean includeDefault) {
    // Only the institution code filters, by exact, case-sensitive match against the trimmed code.
    return searchList(null, null, null, codeCriteria, includeDefault);

  }

  /**
   * Search the current list for matches on all of the provided (non-empty) criteria and return the
   * list of matches (sorted). Empty criteria are ignored.
   */
  public ArrayList<Institution> searchList(String nameCriteria, String countryCodeCriteria,
      String stateCodeCriteria, String codeCriteria, boolean includeDefault) {

    ArrayList<Institution> resultsList = new ArrayList<Institution>();

    boolean searchByName = false;
    String nameCriteriaLowerCase = null;
    // A blank criterion (null or only whitespace) turns its filter off; with all four off, every
    // institution matches.
    if (nameCriteria != null && nameCriteria.trim().length() > 0) {
      searchByName = true;
      // The criterion is lowercased but not trimmed, while the name is both trimmed and lowercased
      // before a substring test. So "STATE" matches "Ohio State University", but " state" with a
      // leading space does not match "State College".
      nameCriteriaLowerCase = nameCriteria.toLowerCase();
    }

    boolean searchByCountry = false;
    if (countryCodeCriteria != null && countryCodeCriteria.trim().length() > 0) {
      searchByCountry = true;
    }
    boolean searchByState = false;
    if (stateCodeCriteria != null && stateCodeCriteria.trim().length() > 0) {
      searchByState = true;
    }

    boolean searchByInstCode = false;
    if (codeCriteria != null && codeCriteria.trim().length() > 0) {
      searchByInstCode = true;
    }

    boolean nameMatch, countryMatch, stateMatch, instCodeMatch;

    // An institution must pass every active filter; the first one that fails skips it.
    for (Iterator<Institution> iter = fullList.iterator(); iter.hasNext();) {
      Institution inst = iter.next();

      nameMatch = false;
      if (searchByName) {
        if (inst.getName() != null) {
          if (inst.getName().trim().toLowerCase().contains(nameCriteriaLowerCase)) {
            nameMatch = true;
          }
        }
        if (!nameMatch) {
          logger.info("Name does not match for [{}]", inst.getName());
          logger.info("nameCriteriaLowerCase [{}]", nameCriteriaLowerCase);
          continue;
        }
      }

      countryMatch = false;
      // Country, state and code compare the criterion as given, without trimming or ignoring case,
      // to the institution's trimmed value. For example, "US" matches " US " but not "us".
      if (searchByCountry) {
        if (inst.getCountryCode() != null) {
          if (countryCodeCriteria.equals(inst.getCountryCode().trim())) {
            countryMatch = true;
            logger.debug("Match for countryCodeCriteria [{}]", countryCodeCriteria);
          }
        }
        if (!countryMatch) {
          continue;
        }
      }

      stateMatch = false;
      if (searchByState) {
        if (inst.getStateCode() != null) {
          if (stateCodeCriteria.equals(inst.getStateCode().trim())) {
            stateMatch = true;
          }
        }
        if (!stateMatch) {
          continue;
        }
      }

      instCodeMatch = false;
      if (searchByInstCode) {
        if (inst.getCode() != null) {
          if (codeCriteria.equals(inst.getCode().trim())) {
            instCodeMatch = true;
          }
        }
        if (!instCodeMatch) {
          continue;
        }
      }
      resultsList.add(inst);
    }

    // Sorted before the default is added, so the default, when included, is always last and is
    // never filtered.
    Collections.sort(resultsList);

    if (includeDefault && defaultInstitution != null) {
      resultsList.add(defaultInstitution);
    }
    return resultsList;
  }


  /**
   * Find the country with the matching code.
   */
  private Country findCountry(String code) {

    if (countryList == null) {
      return null;
    }

    Country country;
    for (Iterator<Country> iter = countryList.iterator(); iter.hasNext();) {
      country = iter.next();
      // A linear scan; a null code matches nothing and yields null.
      if (country.getCountryCode().equals(code)) {
        return country;
      }
    }
    return null;
  }

  /**
   * Set only through setLineCount; it is part of toString and so takes part in equality.
   */
  public int getLineCount() {
    return lineCount;
  }

  public void setLineCount(int lineCount) {
    this.lineCount = lineCount;
  }

  /**
   * byteVal is boxed and compared by value; an empty list makes every byte ordinary.
   */
  public boolean isSpecialChar(int byteVal) {

    boolean isSChar = false;

    if (specialCharsList.size() > 0) {
      if (specialCharsList.contains(byteVal)) {
        isSChar = true;
      }

    }
    return isSChar;
  }

  private void loadSpecialChars() {

    try {

      // Resolved relative to this class's package. A missing resource yields null, and the
      // NullPointerException on the next line is caught below.
      URL url = this.getClass().getResource("specialChars.txt");

      logger.info("url.getPath() = {}", url.getPath());

      InputStreamReader isr = new InputStreamReader(url.openStream());
      BufferedReader br = new BufferedReader(isr);
      String line;
      Integer intVal;
      logger.info("InstitutionList: Reading the special chars file");
      while ((line = br.readLine()) != null) {
        // Each line holds one decimal byte value.
        intVal = Integer.parseInt(line);
        specialCharsList.add(intVal);
      }
    } catch (Exception ex) {
      // Any failure, including a line that is not a number, is logged and stops loading. Values
      // read before it stay in the list, and construction carries on.
      logger.error("Error occurred reading the Special Characters file.  Message = {}",
          ex.getMessage());
    }
  }

}
