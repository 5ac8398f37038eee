package org.synorel.iset.isetbuilder.xmlbuilder;

/**
 * The words a timer uses for its units (tag timeinfomodel): singular and plural for hours,
 * minutes and seconds, and the separator between units.
 */
public class TimeInfoModel extends InstructModel {

    private String unitsSeparator = " ";
    private String singularHoursText = "hour";
    private String pluralHoursText = "hours";
    private String singularMinutesText = "minute";
    private String pluralMinutesText = "minutes";
    private String singularSecondsText = "second";
    private String pluralSecondsText = "seconds";

    public TimeInfoModel(ItemNode node) throws Exception {
        updateData(node);
    }

    @Override
    public void updateData(ItemNode node) throws Exception {
        node.setItemAttrib();
        for (ItemAttribute attr = node.getFirstAttribute(); attr != null; attr = node.getNextAttribute()) {
            if (attr.getTagType() == 3315) {
                unitsSeparator = attr.getStringValue();
            }
        }
        node.pushState();
        for (boolean more = node.setToChild(); more; more = node.setToNext()) {
            int tag = node.getTagType();
            if (tag != 3312 && tag != 3313 && tag != 3314) {
                continue;
            }
            node.setItemAttrib();
            for (ItemAttribute attr = node.getFirstAttribute(); attr != null; attr = node.getNextAttribute()) {
                boolean singular = attr.getTagType() == 3316;
                if (!singular && attr.getTagType() != 3317) {
                    continue;
                }
                String value = attr.getStringValue();
                if (tag == 3312) {
                    if (singular) singularHoursText = value; else pluralHoursText = value;
                } else if (tag == 3313) {
                    if (singular) singularMinutesText = value; else pluralMinutesText = value;
                } else {
                    if (singular) singularSecondsText = value; else pluralSecondsText = value;
                }
            }
        }
        node.popState();
    }

    public String getUnitsSeparator() {
        return unitsSeparator;
    }

    public String getSingularHoursText() {
        return singularHoursText;
    }

    public String getPluralHoursText() {
        return pluralHoursText;
    }

    public String getSingularMinutesText() {
        return singularMinutesText;
    }

    public String getPluralMinutesText() {
        return pluralMinutesText;
    }

    public String getSingularSecondsText() {
        return singularSecondsText;
    }

    public String getPluralSecondsText() {
        return pluralSecondsText;
    }
}
