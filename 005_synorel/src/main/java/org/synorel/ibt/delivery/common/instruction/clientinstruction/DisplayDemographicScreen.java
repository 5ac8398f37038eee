package org.synorel.ibt.delivery.common.instruction.clientinstruction;

/**
 * Instructs the client to show the demographic questions to the candidate: the fields asked,
 * and whether the native language and the country of birth are asked.
 */
public class DisplayDemographicScreen extends Displayable implements Indexical {

    private static final long serialVersionUID = 1L;

    private int index;
    private boolean displayNativeLanguage;
    private boolean displayBirthCountry;
    /** The fields asked, separated by commas. */
    private String fields;

    public DisplayDemographicScreen() {
    }

    public DisplayDemographicScreen(int index, boolean displayNativeLanguage, boolean displayBirthCountry, String fields) {
        this.index = index;
        this.displayNativeLanguage = displayNativeLanguage;
        this.displayBirthCountry = displayBirthCountry;
        this.fields = fields;
    }

    public int getIndex() {
        return index;
    }

    public boolean isDisplayNativeLanguage() {
        return displayNativeLanguage;
    }

    public boolean isDisplayBirthCountry() {
        return displayBirthCountry;
    }

    public String getFields() {
        return fields;
    }

    public int getType() {
        return 1079;
    }

    public String myToString() {
        return "\tindex = " + index + "\n\tfields = " + fields + "\n\tdisplayNativeLanguage = " + displayNativeLanguage
                + "\n\tdisplayBirthCountry = " + displayBirthCountry + "\n" + super.myToString() + "\n";
    }
}
