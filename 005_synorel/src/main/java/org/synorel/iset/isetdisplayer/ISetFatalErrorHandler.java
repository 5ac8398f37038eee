package org.synorel.iset.isetdisplayer;

/**
 * Callback for reporting errors during processing; fatal variants are for errors after which
 * processing should not go on.
 */
public interface ISetFatalErrorHandler {
    /**
     * method to handle a fatal error during processing
     *
     * @param msg - the error message
     */
    public void fatalError(String msg);

    /**
     * method to handle a fatal error during processing
     *
     * @param msg - the error message
     * @param t - the cause of the error
     */
    public void fatalError(String msg, Throwable t);

    /**
     * method to handle a error during processing
     *
     * @param msg - the error message
     */
    public void error(String msg);

    /**
     * method to handle a error during processing
     *
     * @param msg - the error message
     * @param t - the cause of the error
     */
    public void error(String msg, Throwable t);
}
