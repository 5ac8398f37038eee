package org.synorel.ibt.registration;

/**
 * Used to report any errors encountered when adding, updating, and deleting registration records.
 *
 */
public class RegistrationException extends Exception
{
	/**
	 * Shared message texts, so callers report the same wording.
	 */
	public static final String REG_ALREADY_EXISTS = "Registration already exists.";
	public static final String REG_NOT_FOUND = "Registration not found.";

	public RegistrationException(String msg)
   {
      super(msg);
   }

   public RegistrationException(Exception e)
   {
      super(e);
   }
   
   public RegistrationException(String msg, Exception e) {
      super(msg, e);
   }
}
