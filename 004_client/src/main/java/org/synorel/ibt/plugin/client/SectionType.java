package org.synorel.ibt.plugin.client;

/**
 * This class is used to implement the enumeration pattern. 
 */
public class SectionType extends ConstantObject {

  // the static constants below should be the only instances of this class
  public static final SectionType READING = new SectionType("Reading", true);
  /**
   * The second argument says whether sections of this type are scored automatically; Writing and
   * Speaking are not.
   */
  public static final SectionType LISTENING = new SectionType("Listening", true);
  public static final SectionType WRITING = new SectionType("Writing", false);
  public static final SectionType SPEAKING = new SectionType("Speaking", false);
  public static final SectionType VERBAL = new SectionType("Verbal Reasoning", true);
  public static final SectionType QUANTITATIVE = new SectionType("Quantitative Reasoning", true);
  
  /**
   * Indicates whether sections of this type are scored automatically.
   */
  private boolean automaticallyScored;
  
  /**
   * Constructor that is used to create constants. The only instances should be the constants
   * created in this class. Since the constructor is private only this class can invoke it.
   *
   * @param name instance name
   * @param automaticallyScored whether sections of this type are scored automatically
   */
  private SectionType(String name, boolean automaticallyScored) {
    // The private constructor means the constants above are the only instances.
    super(name);
    this.automaticallyScored = automaticallyScored;
  }
  
  /**
   * @return whether sections of this type are scored automatically
   */
  public boolean isAutomaticallyScored() {
    return automaticallyScored;
  }
  
}
