/*
 * Describes one demographic item: its name, description, the table and column it reads, its type
 * and an enum value, and a filter. Every field, including seqNo, is a String exposed through a
 * getter only.
 */
package org.synorel.ibt.delivery.admin.server.stndb.dto;

public class StnDemographicData {
  private String seqNo;

  private String name;

  private String desc;

  private String tableName;

  private String columnName;

  private String typeName;

  private String typeEnum;

  private String filterBy;

  public String getSeqNo() {
    return seqNo;
  }

  public String getName() {
    return name;
  }

  public String getDesc() {
    return desc;
  }

  public String getTableName() {
    return tableName;
  }

  public String getColumnName() {
    return columnName;
  }

  public String getTypeName() {
    return typeName;
  }

  public String getTypeEnum() {
    return typeEnum;
  }

  public String getFilterBy() {
    return filterBy;
  }

}
