package org.synorel.iset.isetdisplayer;

/**
 * DisplayException is the base class of the exceptions that is thrown from the
 * displayer. The application that uses the displayer has to programmed to catch
 * DisplayException.
 * 
 */

public class DisplayException extends Exception {

    /**
     * Constructs a <code> DisplayException</code> exception with
     * the message specified by the <code>_strMess</code> parameter.
     * 
     * @param  _strMess is the string message provided with exception.
     */
    public DisplayException(String _strMess) {
        super(_strMess);
    }

    /**
     * Constructs a <code> DisplayException</code> exception on the
     * specified Throwable with the message specified by the
     * <code>_strMess</code> parameter.
     * 
     * @param _strMess is the string message provided with exception.
     * @param _throwable is the exception that is wrapped by the parent class.
     */
    public DisplayException(String _strMess, Throwable _throwable) {
        super(_strMess, _throwable);
    }
}
