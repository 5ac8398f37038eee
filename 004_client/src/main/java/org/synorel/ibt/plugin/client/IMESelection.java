/*
 * Mutable holder pairing a display character set name with a writing character set name; both
 * start null and are set and read independently.
 */
package org.synorel.ibt.plugin.client;

public class IMESelection {
    private String displayCharSet;
    private String writingCharSet;

    public void setDisplayCharSet(String displayCharSet) {
        this.displayCharSet = displayCharSet;
    }

    public void setWritingCharSet(String writingCharSet) {
        this.writingCharSet = writingCharSet;
    }

    public String getDisplayCharSet() {
        return displayCharSet;
    }

    public String getWritingCharSet(){
        return writingCharSet;
    }

}
