/*
 * Describes one demographic field for check-in: where it is stored, how it is displayed and
 * filtered, whether it is visible, updatable or required, and its length and value limits, all set
 * through plain accessors. getDemographic converts the record into the
 * CIVerifyDemographics.Demographic form. Equality and hashing depend only on the name, so
 * collections of these treat same-named entries as the same field.
 */
package org.synorel.ibt.delivery.admin.common;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.adminsettings.CIVerifyDemographics;

/**
 * This class represents the demographics information.
 *
 */
public class DemographicsInfoData implements Serializable{

    private String name;
    private String desciption;
    private String tableName;
    private String columnName;
    private String typeName;
    private String displayType;
    private String filter;
    private boolean isVisible;
    private boolean isUpdatable;
    private boolean isRequired;
    private int minLength;
    private int maxLength;
    /**
     * minValue and maxValue are kept and printed by toString, but getDemographic does not pass
     * them on; only the length limits reach the Demographic.
     */
    private double minValue;
    private double maxValue;

    private static final long serialVersionUID = -3968576829758855774L;

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getDesciption() {
        return desciption;
    }
    public void setDesciption(String desciption) {
        this.desciption = desciption;
    }
    public String getTableName() {
        return tableName;
    }
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
    public String getColumnName() {
        return columnName;
    }
    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }
    public String getTypeName() {
        return typeName;
    }
    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
    public String getDisplayType() {
        return displayType;
    }
    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }
    public String getFilter() {
        return filter;
    }
    public void setFilter(String filter) {
        this.filter = filter;
    }
    public boolean isVisible() {
        return isVisible;
    }
    public void setVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }
    public boolean isUpdatable() {
        return isUpdatable;
    }
    public void setUpdatable(boolean isUpdatable) {
        this.isUpdatable = isUpdatable;
    }
    public boolean isRequired() {
        return isRequired;
    }
    public void setRequired(boolean isRequired) {
        this.isRequired = isRequired;
    }
    public int getMinLength() {
        return minLength;
    }
    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }
    public int getMaxLength() {
        return maxLength;
    }
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }
    public double getMinValue() {
        return minValue;
    }
    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }
    public double getMaxValue() {
        return maxValue;
    }
    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * Builds a new Demographic on every call. The name is looked up through
     * AdminUtilities.DEMOGRAPHICS_MAP rather than passed directly. The arguments pass maxLength
     * first, then minLength, so keep that order when editing the call. tableName, columnName,
     * typeName, displayType and filter are not carried over.
     */
    public CIVerifyDemographics.Demographic getDemographic() {
        return new CIVerifyDemographics.Demographic(AdminUtilities.DEMOGRAPHICS_MAP.get(name), desciption,
                maxLength, minLength, isRequired, isVisible, isUpdatable);
    }


    @Override
    public boolean equals(Object o) {
        // Null or an object of another class yields false. Otherwise only the names are compared,
        // so two entries with different limits or flags still match, and List.contains or indexOf
        // will find either one.
        if (o != null && (o instanceof DemographicsInfoData)) {
            return ((DemographicsInfoData)o).getName().equals(name);
        } else {
            return false;
        }
    }

    // equality is by name only, so the hash must be as well
    @Override
    public int hashCode () {
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public String toString() {
        // Writes a one-tab header followed by one two-tab-indented line per field, including the
        // value limits that getDemographic drops.
        StringBuffer buffer = new StringBuffer("\tDemographicsInfoData:\n");

        buffer.append("\t\tname = ").append(name).append("\n");

        buffer.append("\t\tdesciption = ").append(desciption).append("\n");
        buffer.append("\t\ttableName = ").append(tableName).append("\n");
        buffer.append("\t\tcolumnName = ").append(columnName).append("\n");
        buffer.append("\t\ttypeName = ").append(typeName).append("\n");
        buffer.append("\t\tdisplayType = ").append(displayType).append("\n");
        buffer.append("\t\tfilter = ").append(filter).append("\n");
        buffer.append("\t\tisVisible = ").append(isVisible).append("\n");
        buffer.append("\t\tisUpdatable = ").append(isUpdatable).append("\n");
        buffer.append("\t\tisRequired = ").append(isRequired).append("\n");
        buffer.append("\t\tminLength = ").append(minLength).append("\n");
        buffer.append("\t\tmaxLength = ").append(maxLength).append("\n");
        buffer.append("\t\tminValue = ").append(minValue).append("\n");
        buffer.append("\t\tmaxValue = ").append(maxValue).append("\n");

        return buffer.toString();
    }



}
