package org.synorel.ibt.plugin.client;

/**
 * Enumeration-style constants for the program type; GRE and PRAXIS are the only named instances,
 * though the package-private constructors let classes in this package create others.
 */
public final class ProgramTypeConstant extends ConstantObject {

  /**
   * Constructor that is used to create constants. The only instances should be the constants
   * created in this class.
   * 
   * @param name instance name
   */
  ProgramTypeConstant(String name) {
    super(name);
  }

  /**
   * Creates a constant with an empty name.
   */
  ProgramTypeConstant() {
    // An instance built here carries an empty name, so it is not one of the named constants.
    super("");
  }

  public static final ProgramTypeConstant GRE = new ProgramTypeConstant("GRE");
  public static final ProgramTypeConstant PRAXIS = new ProgramTypeConstant("PRAXIS");

}
