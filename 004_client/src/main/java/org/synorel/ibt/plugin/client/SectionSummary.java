/*
 * Tallies the questions of one test section for a summary display. The constructor fixes the
 * section's type, description and number. Each addQuestion or addEssayQuestion call then adds one
 * question to exactly one of the not-seen, omitted or answered counts, testing seen before
 * answered, and the getters read the running totals.
 */
package org.synorel.ibt.plugin.client;

import java.util.ArrayList;

/*
 * Class to contain information about a single section of a test as well as methods to get the data.
 */

public class SectionSummary {

  private SectionType type;
  private String description;
  private int sectionNumber;
  private int numQuestions;
  private int numAnswered;
  private int numCorrect;
  private int numIncorrect;
  private int numOmitted;
  private int numNotSeen;
  private ArrayList<String> essayResponses;

  public SectionSummary(SectionType type, String description, int sectionNumber) {
    essayResponses = new ArrayList<String>();
    this.type = type;
    this.description = description;
    this.sectionNumber = sectionNumber;
  }

  public SectionType getType() {
    return type;
  }

  public String getDescription() {
    return description;
  }

  public int getNumQuestions() {
    return numQuestions;
  }

  public int getNumAnswered() {
    return numAnswered;
  }

  public int getNumCorrect() {
    return numCorrect;
  }

  public int getNumIncorrect() {
    return numIncorrect;
  }

  public int getNumOmitted() {
    return numOmitted;
  }

  public int getNumNotSeen() {
    return numNotSeen;
  }
  
  public int getSectionNumber() {
    return sectionNumber;
  }

  /**
   * Correct and incorrect are counted only for seen, answered, scored questions. A seen, answered,
   * unscored question makes numAnswered 1 while numCorrect and numIncorrect stay 0, and an unseen
   * question counts as not seen even if answered is true.
   */
  public void addQuestion(boolean seen, boolean answered, boolean scored, boolean correct) {
    numQuestions++;
    if (!seen) {
      numNotSeen++;
    } else if (!answered) {
      numOmitted++;
    } else {
      numAnswered++;
      if (scored) {
        if (correct) {
          numCorrect++;
        } else {
          numIncorrect++;
        }
      }
    }
  }

  public void addEssayQuestion(boolean seen, boolean answered, String formattedResponse) {
    // The response is stored before any check, so unseen and omitted essays also add an entry,
    // keeping one entry per essay question.
    essayResponses.add(formattedResponse);
    numQuestions++;
    if (!seen) {
      numNotSeen++;
    } else if (!answered) {
      numOmitted++;
    } else {
      numAnswered++;
    }
  }

  /**
   * Return the list of essay responses.
   * 
   * @return the essay responses
   */
  public ArrayList<String> getEssayResponses() {
    // Returns the stored list itself, so a caller's changes alter this summary.
    return essayResponses;
  }

}
