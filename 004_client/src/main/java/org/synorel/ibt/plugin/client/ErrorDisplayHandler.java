/*
 * Contract for showing a titled error message and supplying a progress display; both may throw
 * ViewException.
 */
package org.synorel.ibt.plugin.client;

public interface ErrorDisplayHandler {

    public void displayError( String title, String errorMessage ) throws ViewException;

    public ProgressDisplayHandler getErrorUploadProgressDisplayHandler() throws ViewException;
}
