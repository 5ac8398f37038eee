/*
 * Reports the result of key validation as an integer edit code with its text description.
 */
package org.synorel.skm.itemscoring;

public interface ItemKeyDiagnostics{
    public int getEditCode();
    public String getEditCodeDesc();
    public boolean equals(Object other);
    public int hashCode();
}
