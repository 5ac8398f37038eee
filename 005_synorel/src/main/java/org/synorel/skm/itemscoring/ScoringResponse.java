/*
 * Indexed read access to an item's response strings.
 */
package org.synorel.skm.itemscoring;

public interface ScoringResponse{
    int getResponseCount();
    String getResponse(int ix) throws IndexOutOfBoundsException;
}
