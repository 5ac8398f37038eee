package org.synorel.ibt.delivery.common.instruction.stateinstruction;

import java.util.Properties;

/**
 * Records the candidate's answers to the demographic questions: the fields asked (separated by
 * commas) and the answer to each.
 */
public class SetDemographicResponse extends StateInstructionBase {

    private static final long serialVersionUID = 1L;

    private String fields;
    private Properties demographicValues = new Properties();

    public SetDemographicResponse() {
    }

    public SetDemographicResponse(String fields) {
        this.fields = fields;
    }

    /**
     * @return the fields asked; empty if none
     */
    public String[] getFields() {
        return (fields == null || fields.length() == 0) ? new String[0] : fields.split(",");
    }

    /**
     * @return the answer of each field, by field name
     */
    public Properties getDemographicValues() {
        return demographicValues;
    }

    public void setDemographicValues(Properties demographicValues) {
        this.demographicValues = demographicValues;
    }

    public int getType() {
        return 3042;
    }

    public String myServerInstructionToString() {
        return "\tfields = " + fields + "\n\tdemographicValues = " + demographicValues + "\n";
    }
}
